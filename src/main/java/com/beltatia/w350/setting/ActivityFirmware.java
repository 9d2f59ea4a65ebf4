package com.beltatia.w350.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanlevex.R;

/**
 * Shows the recorder's firmware version that ActivitySetting passes in.
 */
public class ActivityFirmware extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_firmware);

		// The 20 config bytes arrive with their NUL padding; trim drops it.
		String version = getIntent().getStringExtra("beltatia.w350.firmware.version");
		TextView textFirmware = (TextView) findViewById(R.id.textViewFirmware);
		textFirmware.setText(getResources().getString(R.string.setting_firmware_version, version.trim()));
	}
}
