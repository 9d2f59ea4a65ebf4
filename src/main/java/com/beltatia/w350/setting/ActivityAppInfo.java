/*
 * Reads the installed app's version name from the package manager and shows it in a text view,
 * using an empty version when the lookup fails.
 */
package com.beltatia.w350.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lanlevex.R;

/**
 * Shows the app's version name.
 */
public class ActivityAppInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so that the inflated layout takes this theme.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_app_info);

		//-----앱 버젼 확인----------------------------
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView textAppInfo = (TextView) findViewById(R.id.textViewAppInfo);
		// When the lookup fails, the empty version still fills the format argument of
		// setting_app_version.
		textAppInfo.setText(getResources().getString(R.string.setting_app_version, version));
	}
}
