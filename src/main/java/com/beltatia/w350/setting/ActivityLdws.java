/*
 * Lets the user choose two values, shown as "L" and "R" on two number pickers, and stores them
 * packed in one int field of the configuration it receives. onCreate reads the config from the
 * launching Intent, splits uLDWS into its left and right bytes and loads them into the pickers.
 * Picker changes update the left and right fields. On confirm the two are packed back into an int,
 * written to the config, returned as the activity result and sent through MainProtocol before the
 * activity closes. Static helpers handle app shutdown, incoming replies and info alerts, using a
 * context kept from the last onCreate.
 */
package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Several fields are static, so they are shared by every instance and hold whatever the most
 * recently created activity set.
 */
public class ActivityLdws extends Activity {
	/**
	 * Set in onCreate and used by displayInfoAlert to load strings and build its dialog, so alerts
	 * need onCreate to have run first.
	 */
	private static Context mContext;
	private int mMunuPostion;
	private Button mButtonCancel;
	private static Button mButtonConfirm;
	private TextView tv;
	private TextView tv1;
	private int optPos;
	/**
	 * Packed value: the left choice fills the upper 16 bits and the right choice the lower 16
	 * bits, as built in the confirm handler.
	 */
	private static int mSelectedOpt;

	/**
	 * Current left and right choices; onCreate decodes them and only the picker listeners change
	 * them afterwards, so an untouched picker keeps the decoded value.
	 */
	private int mSelectedOpt_L;
	private int mSelectedOpt_R;
	/**
	 * 16-bit copies made just before packing, so each side takes exactly two bytes of the result.
	 */
	private short mSelectedOpt_LShort;
	private short mSelectedOpt_RShort;

	
	/**
	 * Values used only to fill the pickers and labels once at setup.
	 */
	private int mSelectedOpt_L_Picker;
	private int mSelectedOpt_R_Picker;
	private static int mCheckBoxOpt;
	private static ProgressDialog mProgressDialog;
	private static CNSConfig mConfig;
	private LinearLayout mBottomLinearLayout;
	private LinearLayout mBottomLinearLayout1;
	private LinearLayout mBottomLinearLayout2;
	private LinearLayout mBottomLinearLayout3;
	/**
	 * Cleared by the first QuitApp call, so the shutdown sequence runs at most once per process.
	 */
	static boolean bQuitAppFirst = true;
	static WifiManager wifiManager;
	

	/**
	 * handleMessage treats msg.obj as a String array and reads element 0 as the title and element
	 * 1 as the message, so senders must supply at least two strings.
	 */
	static final Handler displayAlertHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String[] message = (String[]) msg.obj;
			displayInfoAlert(message[0], message[1]);
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_cancel:
				Log.e("ActivityLdws","ActivityLdws button_cancel ");
				Logger.d("#### " + getClass().getName() + "::onClick    cancel clicked!! ####");
				ActivityLdws.this.finish();
				break;
			case R.id.button_confirm:
				Logger.d("#### " + getClass().getName() + "::onClick    confirm clicked!! ####");
				Log.e("ActivityLdws","ActivityLdws button_confirm ");

				
				// Packing: each short is written big-endian and the left bytes go first, so the
				// int read back has left in bytes 0-1 and right in bytes 2-3.
				mSelectedOpt_LShort = (short) mSelectedOpt_L;
				mSelectedOpt_RShort = (short) mSelectedOpt_R ;
				Logger.e("Taeho ldws mClickListener L:" + mSelectedOpt_L);
				Logger.e("Taeho ldws mClickListener R:" + mSelectedOpt_R);
				byte[] bytes_L = shortTobyte(mSelectedOpt_LShort);
				byte[] bytes_R = shortTobyte(mSelectedOpt_RShort);
				byte[] bytes = new byte[bytes_L.length + bytes_R.length];
				System.arraycopy(bytes_L, 0, bytes, 0, bytes_L.length);
				System.arraycopy(bytes_R, 0, bytes, bytes_L.length, bytes_R.length);
				// Example: L=3, R=2 gives the bytes 00 03 00 02, which read as the int 0x00030002
				// = 196610; onCreate's decode then finds 3 in byte 1 and 2 in byte 3.
				mSelectedOpt = java.nio.ByteBuffer.wrap(bytes).getInt();				
				System.out.println(mSelectedOpt);
				Logger.e("Taeho ldws" + mSelectedOpt);
				// The config object passed in by the caller is changed in place and then sent back
				// in the result Intent.
				mConfig.uLDWS = mSelectedOpt;
		
			/* return the updated config to the caller */
				Intent intent = new Intent();
				intent.putExtra("beltatia.w350.config", mConfig);
				intent.putExtra("beltatia.w350.enable", true);
				// Only confirm sets a result; cancel just finishes, so the caller then gets
				// Android's default RESULT_CANCELED.
				setResult(Activity.RESULT_OK, intent);
				final MainProtocol.CNSSimpleIndex command = new MainProtocol.CNSSimpleIndex();
				command.setIndex(mSelectedOpt);
				Logger.e("Taeho NAT_CMD_FSS_LWDS 111 ");
				// The packed int goes out as the index of a simple-index command with code 41081.
				MainProtocol.send(41081, command.getBytes(), 3);
				Logger.e("Taeho NAT_CMD_FSS_LWDS 222 ");
			/* disable button */
				mButtonConfirm.setEnabled(false);
			
			/* finish this activity after a short delay */
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ActivityLdws.this.finish();
					}
				}, 200L);
				break;
			default:
				Logger.d("what????????");
				break;
			}
		}
	};


	/**
	 * Shutdown: sends command 41022 with index 0, then one second later closes the protocol socket
	 * and streams, turns Wi-Fi off if it is on, and kills the process.
	 */
	static void QuitApp() {
		Log.e("ActivityLdws","ActivityLdws QuitApp ");
		Logger.e("QuitApp bFirst: " +bQuitAppFirst);
		if(bQuitAppFirst == false) {
			return;
		}
		bQuitAppFirst = false;
		final MainProtocol.CNSSimpleIndex command = new MainProtocol.CNSSimpleIndex();
		command.setIndex(0);
		MainProtocol.send(41022, command.getBytes(), -1);
		// A no-argument Handler binds to the calling thread's Looper, so QuitApp must be called
		// from a thread that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/* close socket and stream */
				try {
					// Each of the three resources is closed and nulled only when it is non-null;
					// an IOException skips the closes still to come but not the Wi-Fi step or the
					// kill.
					if (MainProtocol.mSock != null) {
						MainProtocol.mSock.close();
						MainProtocol.mSock = null;
					}
					if (MainProtocol.m_in_stream != null) {
						MainProtocol.m_in_stream.close();
						MainProtocol.m_in_stream = null;
					}
					if (MainProtocol.m_out_stream != null) {
						MainProtocol.m_out_stream.close();
						MainProtocol.m_out_stream = null;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// wifiManager stays null until some onCreate has run, and then this step is
				// skipped.
				if(wifiManager != null){
					if(wifiManager.isWifiEnabled()){
						wifiManager.setWifiEnabled(false);
					}
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 1000);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("ActivityLdws","ActivityLdws onCreate ");
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_ldws);
		mContext = this;
		// get data
		Intent intent = getIntent();
		mMunuPostion = intent.getIntExtra("beltatia.w350.menu.position", 0);
		mConfig = intent.getParcelableExtra("beltatia.w350.config");
		// Reading uLDWS assumes the Intent carries a config; without one, mConfig is null here.
		mSelectedOpt = mConfig.uLDWS;
	
		// byte 1 holds the left sensitivity, byte 3 the right one
		byte[] bytes = intTobyte(mSelectedOpt);
		System.out.println(" LDWS_LOG" + " byte[] bytes"+ " : " + bytes[1]);
		// Bytes are signed, so a stored byte above 127 turns into a negative int; for 0x00030002
		// the array is 00 03 00 02, giving L=3 and R=2.
		mSelectedOpt_L = bytes[1];
		mSelectedOpt_R = bytes[3];
		Logger.e("Taeho ldws bytes[1]: " + bytes[1]+"Taeho ldws bytes[3]: " +  bytes[3]);
		Logger.e("Taeho ldws OnCreate mSelectedOpt \uc804: " + mSelectedOpt_L);
		Logger.e("Taeho ldws OnCreate mSelectedOpt \uc804: " + mSelectedOpt_R);
		// set UI
		setupUI();
		setupUI11();
		Logger.e("Taeho ldws OnCreate mSelectedOpt \ud6c4: " + mSelectedOpt_L);
		Logger.e("Taeho ldws OnCreate mSelectedOpt \ud6c4: " + mSelectedOpt_R);
		/* button and linearlayout */
		mBottomLinearLayout = (LinearLayout)findViewById(R.id.main_bottom_linearlayout);
		mBottomLinearLayout1 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout1);
		mBottomLinearLayout2 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout2);		
		mButtonCancel = (Button)findViewById(R.id.button_cancel);
		
		mButtonConfirm = (Button)findViewById(R.id.button_confirm);
		mButtonCancel.setOnClickListener(mClickListener);
		mButtonConfirm.setOnClickListener(mClickListener);
		
		// When VER_CHECK is 13 or 20, three labels from Sensitive_f100_1..3 are added beneath the
		// pickers, to match their 1..3 range; in all other cases two labels, left and right, are
		// added.
		if ((MainProtocol.VER_CHECK == 13) || (MainProtocol.VER_CHECK == 20)) {
			mBottomLinearLayout3 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout3);
			TextView messageText = new TextView(this);
			messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			messageText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			messageText.setPadding(20, 10, 10, 10);
			messageText.setTextColor(Color.parseColor("#000000"));
			messageText.setTextSize(20.0f);
			messageText.setText(R.string.Sensitive_f100_1);
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomLinearLayout3.addView(messageText);

			TextView messageText2 = new TextView(this);
			messageText2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			messageText2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			messageText2.setPadding(20, 10, 10, 10);
			messageText2.setTextColor(Color.parseColor("#000000"));
			messageText2.setTextSize(20.0f);
			messageText2.setText(R.string.Sensitive_f100_2);
			messageText2.setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomLinearLayout3.addView(messageText2);
			
			TextView messageText3 = new TextView(this);
			messageText3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			messageText3.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			messageText3.setPadding(20, 10, 10, 10);
			messageText3.setTextColor(Color.parseColor("#000000"));
			messageText3.setTextSize(20.0f);
			messageText3.setText(R.string.Sensitive_f100_3);
			messageText3.setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomLinearLayout3.addView(messageText3);
		}
		else {
			mBottomLinearLayout3 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout3);
			TextView messageText = new TextView(this);
			messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			messageText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			messageText.setPadding(20, 10, 10, 10);
			messageText.setTextColor(Color.parseColor("#000000"));
			messageText.setTextSize(20.0f);
			messageText.setText(R.string.Sensitive_Left);
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomLinearLayout3.addView(messageText);

			TextView messageText2 = new TextView(this);
			messageText2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			messageText2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			messageText2.setPadding(20, 10, 10, 10);
			messageText2.setTextColor(Color.parseColor("#000000"));
			messageText2.setTextSize(20.0f);
			messageText2.setText(R.string.Sensitive_Right);
			messageText2.setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomLinearLayout3.addView(messageText2);
		}
		// Saved in a static field so that QuitApp can turn Wi-Fi off later.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * ByteBuffer writes big-endian by default, so index 0 holds the most significant byte of the
	 * int.
	 */
	public static byte[] intTobyte(int i){
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.putInt(i);
		System.out.println("intTobyte : " + buf);
	    return buf.array();
	}
	
	/**
	 * Returns the two bytes of the short, high byte first.
	 */
	public static byte[] shortTobyte(short i){
		ByteBuffer buf = ByteBuffer.allocate(2);
		buf.putShort(i);
		System.out.println("intTobyte : " + buf);
	    return buf.array();
	}
	
	/**
	 * Sets the picker range by VER_CHECK (1..3 or 1..5) before loading the decoded left value, and
	 * updates the label and mSelectedOpt_L on every change.
	 */
	public void setupUI() {
		tv = (TextView) findViewById(R.id.tvId);
		NumberPicker np = (NumberPicker) findViewById(R.id.npId);
		mSelectedOpt_L_Picker = mSelectedOpt_L;
		if ((MainProtocol.VER_CHECK == 13) || (MainProtocol.VER_CHECK == 20)) {
			np.setMaxValue(3);
			np.setMinValue(1);
		}
		else {
			np.setMaxValue(5);
			np.setMinValue(1);
		}
		
		tv.setText(String.valueOf("L"+mSelectedOpt_L_Picker));
		np.setValue(mSelectedOpt_L_Picker);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv.setText(String.valueOf("L"+newVal));
				// This is the only place the left choice changes after onCreate, so confirm sends
				// what was picked last.
				mSelectedOpt_L = newVal;	
			}
		});
	}
	
	/**
	 * Same as setupUI for the right side, using the tvId11 and npId11 views and the field
	 * mSelectedOpt_R.
	 */
	public void setupUI11() {
		
		tv1 = (TextView) findViewById(R.id.tvId11);
		NumberPicker np = (NumberPicker) findViewById(R.id.npId11);
		mSelectedOpt_R_Picker = mSelectedOpt_R;
		Log.e("ActivityLdws","ActivityLdws setupUI11 ");
		// The right picker allows 1..3 when VER_CHECK is 13 or 20, as the left one, and 1..5 otherwise.
		if ((MainProtocol.VER_CHECK == 13) || (MainProtocol.VER_CHECK == 20)) {
			np.setMaxValue(3);
			np.setMinValue(1);
		}
		else {
			np.setMaxValue(5);
			np.setMinValue(1);
		}
		
		tv1.setText(String.valueOf("R"+mSelectedOpt_R_Picker));
		np.setValue(mSelectedOpt_R_Picker);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv1.setText(String.valueOf("R"+newVal));
				mSelectedOpt_R = newVal;	
			}
		});
	}

	
	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only logs the command code and the result parsed from the data; no state or UI changes here.
	 */
	public static void onReceive(int cmd, byte[] data) {
		Logger.e("Taeho ldws onReceive 111");
		Log.d("jskim", "#### onReceive cmd = " + cmd + " result = " + new MainProtocol.CNSResult(data).getResult() + " ####");
		Log.e("ActivityLdws","ActivityLdws onReceive ");
		Logger.e("Taeho ldws onReceive 222");
		Log.d("jskim","what????????");
	}
	
	public static void displayInfoAlert(String title, String message) {
		String confirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog can't be dismissed by back or an outside tap; its only button, with the
		// action_confirm text, just closes it.
		builder.setMessage(message).setCancelable(false).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		/* launcher image */
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
}
