package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.util.Calendar;

/**
 * Shows the phone's date and time; confirm sets the recorder's clock to it with 40977, as
 * MainFreeView.setTime does, but with target 5: MainFreeView hands the reply 40978 to onReceive
 * only for that target.
 */
public class ActivityDateAndTime extends Activity {
	/**
	 * Static so the static onReceive and the handler reach the newest screen.
	 */
	private static Context mContext;
	private TextView mTextDateTime;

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
		setContentView(R.layout.activity_date_and_time);
		mContext = this;

		mTextDateTime = (TextView) findViewById(R.id.textViewDateTime);
		mTextDateTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()));
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTime();
			}
		});
	}

	//타임 세팅
	private void setTime() {
		Calendar aCal = Calendar.getInstance();
		// the time that is sent is the one shown
		mTextDateTime.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", aCal));

		int year = aCal.get(Calendar.YEAR);
		int month = aCal.get(Calendar.MONTH) + 1;
		int day = aCal.get(Calendar.DATE);
		int hour = aCal.get(Calendar.HOUR_OF_DAY);
		int min = aCal.get(Calendar.MINUTE);
		int second = aCal.get(Calendar.SECOND);
		// Same range as MainFreeView.setTime. Out of range nothing is sent and the error is shown.
		int nRet = -1;
		if (year <= 2037 && year >= 2014 && month <= 12 && month >= 1 && day <= 31 && day >= 1 && hour <= 23 && hour >= 0 && min <= 59 && min >= 0 && second <= 59 && second >= 0) {
			MainProtocol.CNSTime msg = new MainProtocol.CNSTime();
			msg.setYear(year);
			msg.setMonth(month);
			msg.setDay(day);
			msg.setHour(hour);
			msg.setMinute(min);
			msg.setSecond(second);

			Logger.d("ActivityDateAndTime# #### Set Time = " + year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + second + " ####");

			nRet = MainProtocol.send(40977, msg.getBytes(), 5);
		}
		if (nRet < 0) {
			displayInfoAlert(getResources().getString(R.string.setting_date_time_title),
					getResources().getString(R.string.setting_date_time_error));
		}
	}

	/**
	 * Runs on the receive thread: the alert is posted to the main looper. Nothing is shown when
	 * this screen was never opened.
	 */
	public static void onReceive(int cmd, byte[] data) {
		MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
		Log.d("ActivityDateAndTime", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
		if (mContext == null) {
			return;
		}
		String[] msgTexts = new String[2];
		msgTexts[0] = mContext.getResources().getString(R.string.setting_date_time_title);
		if (result.getResult() < 0) {
			msgTexts[1] = mContext.getResources().getString(R.string.setting_date_time_error);
		} else {
			msgTexts[1] = mContext.getResources().getString(R.string.setting_date_time_info);
		}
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
