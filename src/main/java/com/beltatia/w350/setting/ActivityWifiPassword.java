package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.nio.charset.StandardCharsets;

/**
 * Screen for changing the recorder's Wi-Fi password. Confirm sends 41008 with the password as 16
 * ASCII bytes, zero padded. MainFreeView's receive thread hands the reply 41009 to onReceive.
 * ActivityChangeSSID is the same screen for the SSID.
 */
public class ActivityWifiPassword extends Activity {
	/**
	 * Static so the static onReceive and the handler reach the newest screen.
	 */
	private static Context mContext;
	private EditText mEditPassword;

	// ActivityChangeSSID sets its own: layout, text field, field size, request
	int mLayout = R.layout.activity_wifi_password;
	int mEditId = R.id.editTextPassword;
	int mSize = 16;
	int mCmd = 41008;

	/**
	 * msg.obj must be a String[] with the title at [0] and the message at [1]. Bound to the main
	 * looper, because this class may first load on the receive thread.
	 */
	static final Handler displayAlertHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String[] msgTexts = (String[]) msg.obj;
			displayInfoAlert(msgTexts[0], msgTexts[1]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(mLayout);
		mContext = this;

		mEditPassword = (EditText) findViewById(mEditId);
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mSize 바이트 ASCII, 나머지는 0
				byte[] password = new byte[mSize];
				byte[] text = mEditPassword.getText().toString().getBytes(StandardCharsets.US_ASCII);
				System.arraycopy(text, 0, password, 0, Math.min(text.length, password.length));
				Logger.d("#### " + getClass().getName() + "::onClick    confirm clicked!! ####");
				// The recorder checks the text; its verdict comes back as the request + 1.
				if (MainProtocol.send(mCmd, password, 3) < 0) {
					displayInfoAlert(getResources().getString(R.string.setting_title),
							getResources().getString(R.string.setting_save_error));
				}
			}
		});
	}

	/**
	 * Runs on the receive thread: the alert is posted to the main looper. Nothing is shown when
	 * this screen was never opened.
	 */
	public static void onReceive(int cmd, byte[] data) {
		displayReply(cmd, data, R.string.setting_wifi_password_title, R.string.setting_wifi_password_error,
				R.string.setting_wifi_password_info);
	}

	static void displayReply(int cmd, byte[] data, int title, int error, int info) {
		MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
		Log.d("ActivityWifiPassword", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
		if (mContext == null) {
			return;
		}
		String[] msgTexts = new String[2];
		msgTexts[0] = mContext.getResources().getString(title);
		msgTexts[1] = mContext.getResources().getString(result.getResult() < 0 ? error : info);
		Message msg = displayAlertHandler.obtainMessage();
		msg.obj = msgTexts;
		displayAlertHandler.sendMessage(msg);
	}

	public static void displayInfoAlert(String title, String message) {
		String confirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
}
