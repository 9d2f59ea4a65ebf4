package com.beltatia.w350.setting;

import com.lanlevex.R;

/**
 * Screen for changing the recorder's Wi-Fi name (SSID): ActivityWifiPassword's screen with a
 * 32-byte field and request 41075. MainFreeView's receive thread hands the reply 41076 to onReceive.
 */
public class ActivityChangeSSID extends ActivityWifiPassword {
	public ActivityChangeSSID() {
		mLayout = R.layout.activity_change_ssid;
		mEditId = R.id.editTextSSID;
		mSize = 32;
		mCmd = 41075;
	}

	public static void onReceive(int cmd, byte[] data) {
		displayReply(cmd, data, R.string.setting_ssid_title, R.string.setting_ssid_error, R.string.setting_ssid_info);
	}
}
