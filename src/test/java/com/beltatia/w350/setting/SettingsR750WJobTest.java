package com.beltatia.w350.setting;

import static com.beltatia.w350.setting.SettingsJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanlevex.HostTestBase;
import com.lanlevex.R;

import org.junit.Test;

/** The settings job only a non-F100 recorder offers: video quality, which restarts the recorder. */
public class SettingsR750WJobTest extends HostTestBase {
	@Override
	protected String firmware() {
		return "R750W_FH_V1.0.0";
	}

	@Test
	public void videoQualityChangedWithRebootNotice() {
		ActivitySetting setting = openSettings();
		ListView options = (ListView) open(setting, 5).findViewById(R.id.setting_select_listview); // video quality
		click(options, 1);
		confirm(R.string.setting_recorder_quality_info);
		assertTrue(waitUntil(() -> text(R.string.blackbox_reboot_info).equals(shownAlertMessage()), 3000));
		assertEquals(1, recorder.config()[0]); // nRecordQuality, the little-endian int at 0
	}
}
