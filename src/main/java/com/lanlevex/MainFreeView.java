/*
 * Runs the live preview screen for a recorder reached over Wi-Fi. When the phone's DHCP gateway
 * equals MainProtocol.SERVERIP, onResume opens one TCP socket kept in MainProtocol's static fields
 * and starts the mCheckRecv thread. That thread splits the stream into framed messages and routes
 * each by opcode, either to onReceive here or to other screens chosen by
 * MainProtocol.targetActivity. Startup is a chain of replies: 41022 gets 41023, whose success
 * sends 41012; the 41013 config reply sends 8193; the 8193 reply sends 511, and one second later
 * screen_mode starts the native decoder and a render thread. The render thread fills the shared
 * backbit bitmap through renderFrame and posts to handler, which shows it in tmpIv, mirrored for
 * the rear camera when chosen; the static freeviewstop_flag stops it. Handler fields carry work
 * from the receive, render and timer threads back to the thread that built them, and the error
 * alerts close the socket, switch Wi-Fi off and kill the process when confirmed.
 */
package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatia.w350.setting.ActivityAdas;
import com.beltatia.w350.setting.ActivityChangeSSID;
import com.beltatia.w350.setting.ActivityDateAndTime;
import com.beltatia.w350.setting.ActivityPartitionSelect;
import com.beltatia.w350.setting.ActivitySelect;
import com.beltatia.w350.setting.ActivitySetting;
import com.beltatia.w350.setting.ActivityWifiPassword;
import com.beltatia.w350.setting.CNSConfig;
import com.beltatia.w350.utils.Logger;
import com.beltatia.w350.utils.Utils;
import com.lanlevex.intro.MainIntro;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

//라이브뷰화면: 녹음버튼,사진,캠전환,전체화면등을조작함
public class MainFreeView extends Activity implements View.OnClickListener {
	/**
	 * Holds the last instance that went through onCreate; the static alert methods and static
	 * handlers build dialogs and read resources through it, so none of them works before onCreate
	 * has run.
	 */
	private static Context mContext;

	private Handler mHandler;

	/**
	 * Shared "preparing" dialog: ViewDialog, FileDownDialog and preparingDialogHandler each
	 * replace it, and the first shown frame, failure replies and the watchdog dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set once the 2-second setTime post has run, so later 8193 replies in the same instance do
	 * not send the phone time again.
	 */
	private boolean mIsTimeSaved;

	/**
	 * The buttons are static so the static update handlers can change their backgrounds and
	 * enabled state.
	 */
	private static Button mButtonVoiceRecord;
	private static Button mButtonCamReversed;
	private static Button mButtonFullScreen;
	private static Button mButtonPhoto;

	/**
	 * Mirrors the recorder's mute setting from the 41013 reply and flips on each successful 40974
	 * reply; true picks index 0 for the next 40973 request and the sound-off icon.
	 */
	private boolean mVoiceRecordState;

	private SurfaceView mSurfaceView;

	private RelativeLayout mTopRelativeLayout;
	private RelativeLayout mRelativeLayout;

	private LinearLayout linearLayoutMainBottom;
	private LinearLayout mBottomLinearLayout;
	private LinearLayout mBottomLinearLayout_1;

	String mRecvData = "";
	/**
	 * Frame bitmap written by renderFrame on the render thread and read by handler on the UI
	 * thread; it is replaced whenever the frame size changes or rendering stops.
	 */
	public Bitmap backbit = null;
	private FrameLayout mFrameLayout;
	Matrix sideInversion;//좌우반전
	Bitmap sideInversionImg;
	int width;
	int height;
	/**
	 * Scale factors from video size to screen size; the sizes computed from them are overwritten
	 * by fixed values before use.
	 */
	float widthScaledRatio;
	float heightScaledRatio;
	/**
	 * Video size from naGetVideoRes, read as width at index 0 and height at index 1.
	 */
	int[] res;
	/**
	 * Dotted gateway address computed in onResume; every button and the voltage poll compare it
	 * with MainProtocol.SERVERIP to tell whether the phone is on the recorder's network.
	 */
	String ipAddress;
	/**
	 * One character of the last file list reply, taken at offset 24.
	 */
	String file_stae;

	byte[] readsize = new byte[1024];

	byte[] readchannle = new byte[1024];
	int data_size = 0;
	int db_ch = 0;

	boolean thread_start_flag = true;
	/**
	 * Starts true; SocKetConnect sets it false when the connect throws and true after a fresh
	 * connect, and the follow-up 41022 and 41018 requests are sent only while it is true.
	 */
	boolean wifi_connecterror_flag = true;
	/**
	 * Becomes true when the first frame is shown while the preparing dialog is up; the 20-second
	 * watchdog in WiFiLevelCheck fails the preview if it is still false.
	 */
	boolean wifi_level_flag = false;
	/**
	 * Runs the 20-second watchdog; onPause removes the pending check.
	 */
	Handler WiFiLevelUpdateHandler = null;

	DialogInterface mPopupDlg = null;
	int count = 0;
	/**
	 * Running count of file list entries handed to the list screens, passed along with each
	 * liststart call.
	 */
	int count_filedonw = 0;
	/**
	 * Static render switch: at 0 the render loop keeps going, at 1 it clears the image, calls
	 * naStop and exits. onPause, a render timeout and the 40888 message set it to 1.
	 */
	public static int freeviewstop_flag = 0;
	/**
	 * Set to 1 when screen_mode starts rendering.
	 */
	public static int freeviewstop_flag2 = 0;
	public static int flag_all = 0;
	public static String filechannele;
	public static String filename2;
	/**
	 * At 1 the rear camera is shown as received, at 2 it is mirrored left to right; the value is
	 * saved under "seve_camreversed" and read back in onCreate.
	 */
	int camreversed_flag = 1;
	/**
	 * 1 selects the 780x560 portrait frame, 2 the 1280x720 full-screen frame; the render thread
	 * and handler pick the bitmap size from it.
	 */
	int ORIENTATION_FLAG = 1;
	/**
	 * Static camera selection, 1 for front and 2 for rear; only a successful 41015 reply toggles
	 * it.
	 */
	public static int flag_CH = 1;
	int first_flag = 1;
	/**
	 * 0 while the normal layout is shown and 1 in full screen; the full-screen button toggles it.
	 */
	int fullScreenFlag = 0;

	/**
	 * Screen size in pixels from getScreenRes, width at index 0 and height at index 1.
	 */
	int[] screenRes;

	ImageView iv_rec;
	/**
	 * The one message code used for every voltage poll message, so hasMessages and removeMessages
	 * with it find and cancel the pending poll.
	 */
	private int mwhat = 0;
	/**
	 * Voltage poll balance: each poll subtracts one and each good 40909 reply adds one, so it
	 * stays at 0 while every request is answered.
	 */
	private int mcount = 0;
	/**
	 * Set when the poll is cancelled; a queued poll then returns without sending or rescheduling
	 * only once mcount has reached 10.
	 */
	private boolean isStop = false;

	TextView tvSsid;
	static TextView tvCh;
	static TextView tvVolt;

	static WifiManager wifiManager2;

	private CustomDialog mCustomDialog;
	StringTokenizer st;
	/**
	 * Set to 1 once the receive thread has read a whole header.
	 */
	public static int m_WiFiTrue = 0;

	public static Activity AActivity;

	Thread t;

	/**
	 * 1 while a 40908 voltage request waits for its reply; meanwhile a 65535 reply is dropped
	 * instead of reaching ActivitySelect.
	 */
	public static int UnExtVolt = 0;
	/**
	 * 0 after a photo request and 1 once a successful 40905 reply arrives; the 2-second timer in
	 * onClick reads it.
	 */
	int m_photo = 0;
	/**
	 * Set to 1 when the 41023 reply reports another phone connected, so the watchdog does not
	 * stack a second failure alert on top of that error.
	 */
	int mAnotherPhone = 0;

	static {
		// Runs once when the class is initialised, so the native methods below are bound before
		// any instance calls them; a library that cannot be loaded throws UnsatisfiedLinkError
		// here.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}

	BufferedWriter mWriter;
	BufferedReader mReader;
	TCPclient tp;

	MainProtocol mprotocol;
	AlertDialog.Builder alert;

	/**
	 * Preview image view, looked up in screen_mode; handler draws into it, so no frame message may
	 * be handled before screen_mode has run.
	 */
	public ImageView tmpIv;
	/**
	 * Pinch-zoom helper on tmpIv, rebuilt by viewzoom after each size change.
	 */
	PhotoViewAttacher mAttacher;

	/**
	 * Request flag for the render thread: when true it reallocates backbit for ORIENTATION_FLAG,
	 * calls naSetup with width and height and clears the flag, so bitmap and decoder sizes change
	 * on the same thread.
	 */
	Boolean bOrientation = false;

	/**
	 * Opens the native decoder; a negative result means failure, and screen_mode tries once more
	 * after one second.
	 */
	private static native int naInit(String w, String h, String filePath, int info);

	private static native int[] naGetVideoRes();

	private static native int naPlay();

	private static native int naPrepare(String w, String h, int port);

	private static native int naSetSurface(Surface surface);

	/**
	 * Gives the decoder the output size; screen_mode calls it before starting the render thread,
	 * and the render thread calls it again after each size change.
	 */
	private static native int naSetup(int w, int h);

	/**
	 * Fills the bitmap with the next decoded frame; a negative result is treated as a read timeout
	 * that ends the preview.
	 */
	private static native int renderFrame(Bitmap bitmap);

	/**
	 * Called by the render thread as it exits.
	 */
	private static native void naStop();

	private static native int naFileAvi();

	private static native int naIsFirstFrameReceived();

	/**
	 * Runs the same connect-then-announce sequence as the runnable posted in onResume:
	 * SocKetConnect, then 41022 after 500 ms and 41018 straight away, both only while
	 * wifi_connecterror_flag is true. Every exception is swallowed.
	 */
	private class TCPclient implements Runnable {

		@Override
		public void run() {
			try {
				SocKetConnect();

				if (wifi_connecterror_flag) {
					// 500ms후에 접속상태(41022) 전송
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The 41022 request carries two one-field messages, index 4 and index
							// 1, sent together with sendData.
							MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
							msg.index = 4;
							MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
							msg2.index = 1;
							if (MainProtocol.sendData(41022, msg.getBytes(), msg2.getBytes(), 0) >= 0) {
								Logger.d("#### " + getClass().getName() + "NAT_CMD_NET_CONNECT_STATE ??\u00b0\u0448");
							}
						}
					}, 500);

					MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
					msg.index = 1;
					if (MainProtocol.send(41018, msg.getBytes(), 0) >= 0) {
						Logger.d("#### " + getClass().getName() + "\u00b7\u2116\u0414\u042a?\u0435?\u0412 ??\u00b0\u0448");
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					t.interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Only sets up views, listeners and the saved mirror option; the connection and preview start
	 * in onResume, which also runs on first launch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//화면켜있게함
		setContentView(R.layout.activity_freeview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		//메인 스레드에서의 네트워크 사용 허용
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// With permitAll, socket connects and writes may run on the UI thread, as SocKetConnect in
		// onResume's posted runnable and the sends in click handlers and alerts do.
		StrictMode.setThreadPolicy(policy);

		mContext = this;

		mButtonVoiceRecord = (Button) findViewById(R.id.edit_button);
		mButtonVoiceRecord.setOnClickListener(this);
		// Stays disabled until buttonUpdateHandler handles the first 41013 or 40974 reply.
		mButtonVoiceRecord.setEnabled(false);
		mVoiceRecordState = true;

		mTopRelativeLayout = (RelativeLayout) findViewById(R.id.main_top_relativelayout);

		linearLayoutMainBottom = (LinearLayout) findViewById(R.id.main_bottom);
		mBottomLinearLayout = (LinearLayout) findViewById(R.id.main_bottom_linearlayout);
		mBottomLinearLayout_1 = (LinearLayout) findViewById(R.id.main_bottom_linearlayout_1);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.FrameLayout01);

		mIsTimeSaved = false;

		WiFiLevelUpdateHandler = new Handler();

		//캠버튼전환1,2
		Button buttonCamSwitch = (Button) findViewById(R.id.edit_button2);
		buttonCamSwitch.setOnClickListener(this);

		//캠버튼전환3
		mButtonCamReversed = (Button) findViewById(R.id.edit_button3);
		mButtonCamReversed.setOnClickListener(this);

		//전체화면버튼
		mButtonFullScreen = (Button) findViewById(R.id.btn_full_screen);
		mButtonFullScreen.setOnClickListener(this);

		//사진버튼
		mButtonPhoto = (Button) findViewById(R.id.edit_button4);
		mButtonPhoto.setOnClickListener(this);

		iv_rec = (ImageView) findViewById(R.id.live_rec);
		tvSsid = (TextView) findViewById(R.id.main_ssid);
		tvCh = (TextView) findViewById(R.id.main_ch);
		tvVolt = (TextView) findViewById(R.id.main_volt);
		// Static so the static alert confirm handlers can switch Wi-Fi off.
		wifiManager2 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		sideInversion = new Matrix();
		sideInversion.setScale(-1, 1); // 좌우반전

		//저장된 후방카메라 반전값 불러오기
		SharedPreferences cameraReversed = getSharedPreferences("seve_camreversed", 0);
		if (cameraReversed != null) {
			// Defaults to 1, unmirrored, when nothing has been saved yet.
			camreversed_flag = cameraReversed.getInt("seve_camreversed", 1);
		}
	}

	/**
	 * Handles the five buttons. Every action first requires the gateway to equal SERVERIP and
	 * otherwise shows a Wi-Fi required toast; requests go out here and their replies come back
	 * through mCheckRecv.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A second click in quick succession, as judged by Utils.duplicateClickCheck, is dropped.
		if (Utils.duplicateClickCheck()) {
			return;
		}
		//캠전환1
		if (id == R.id.edit_button2) {
			// ipAddress is set in onResume, which runs before any click can arrive.
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(4);

				MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
				msg2.setIndex(0);

				// Asks for a camera switch; flag_CH changes only when the 41015 reply reports
				// success, in onReceive.
				MainProtocol.sendData(41014, msg.getBytes(), msg2.getBytes(), 0);
			} else {
				Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
			}
		}
		//캠전환3
		if (id == R.id.edit_button3) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				//ipcam 모드
				if (flag_CH == 1) { //전방카메라
					// Mirroring applies only to the rear camera; on the front camera the button
					// just resets its icon to the unmirrored look.
					Toast.makeText(this, getResources().getString(R.string.preview_cam_revers), Toast.LENGTH_LONG).show();

					Message msg = buttonReversedUpdateHandler.obtainMessage();
					msg.obj = true;
					buttonReversedUpdateHandler.sendMessage(msg);
				} else {
					// Toggles between 1 and 2, updates the icon and saves the new value with
					// commit so the choice survives restarts; handler applies it to the next
					// frame.
					if (camreversed_flag == 1) {
						camreversed_flag = 2;
						Message msg = buttonReversedUpdateHandler.obtainMessage();
						msg.obj = false;
						buttonReversedUpdateHandler.sendMessage(msg);

						//옵션정보 저장
						SharedPreferences cameraReversed = getSharedPreferences("seve_camreversed", 0);
						if (cameraReversed != null) {
							SharedPreferences.Editor editCameraReversed = cameraReversed.edit();
							editCameraReversed.putInt("seve_camreversed", 2);
							editCameraReversed.commit();
						}
					} else {
						camreversed_flag = 1;
						Message msg = buttonReversedUpdateHandler.obtainMessage();
						msg.obj = true;
						buttonReversedUpdateHandler.sendMessage(msg);

						//옵션정보 저장
						SharedPreferences cameraReversed = getSharedPreferences("seve_camreversed", 0);
						if (cameraReversed != null) {
							SharedPreferences.Editor editCameraReversed = cameraReversed.edit();
							editCameraReversed.putInt("seve_camreversed", 1);
							editCameraReversed.commit();
						}
					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
			}
		}
		//전체화면
		else if (id == R.id.btn_full_screen) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				//ipcam 모드
				if (fullScreenFlag == 0) {
					// Full-screen changes are ignored while rendering is stopped.
					if (freeviewstop_flag == 0) {
						//라이브뷰영역 전체화면으로 하기
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

						mTopRelativeLayout.setVisibility(View.GONE);
						mBottomLinearLayout.setVisibility(View.GONE);
						mBottomLinearLayout_1.setVisibility(View.GONE);
						linearLayoutMainBottom.setVisibility(View.GONE);
						// Hides the tab bar through MainActivity's static tabHost, which must be
						// non-null here.
						MainActivity.tabHost.getTabWidget().setVisibility(View.GONE);

						tmpIv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

						// The ratios and sizes computed here are overridden below; width and
						// height end at 1280x720, matching the bitmap the render thread allocates
						// for ORIENTATION_FLAG 2.
						widthScaledRatio = screenRes[0] * 1.0f / res[0];
						heightScaledRatio = screenRes[1] * 1.0f / res[1];
						height = (int) (res[0] * widthScaledRatio);
						width = (int) (res[1] * heightScaledRatio);

						ORIENTATION_FLAG = 2;
						width = 1280;
						height = 720;
						// The render thread, not this click handler, reallocates backbit and calls
						// naSetup on its next pass.
						bOrientation = true;
						viewzoom(0);
						fullScreenFlag = 1;
					}
				} else if (fullScreenFlag == 1) {
					if (freeviewstop_flag == 0) {
						//라이브뷰영역 전체화면 해제하기
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

						mTopRelativeLayout.setVisibility(View.VISIBLE);
						mBottomLinearLayout.setVisibility(View.VISIBLE);
						mBottomLinearLayout_1.setVisibility(View.VISIBLE);
						linearLayoutMainBottom.setVisibility(View.VISIBLE);
						MainActivity.tabHost.getTabWidget().setVisibility(View.VISIBLE);

						// As in screen_mode, the computed sizes give way to the fixed 780x560
						// portrait frame.
						widthScaledRatio = screenRes[0] * 1.0f / res[0];
						heightScaledRatio = screenRes[1] * 1.0f / res[1] / 2;
						width = (int) (res[0] * widthScaledRatio);
						height = (int) (res[1] * heightScaledRatio);

						width = 780;
						height = 560;

						bOrientation = true;
						ORIENTATION_FLAG = 1;
						viewzoom(1);
						fullScreenFlag = 0;

					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
			}
		}
		//녹음버튼
		else if (id == R.id.edit_button) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {//ipcam 모드
				//버튼을 disable시킨다.
				mButtonVoiceRecord.setEnabled(false);

				// Index 0 is sent while mVoiceRecordState is true and 1 otherwise; the 40974 reply
				// flips the state.
				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				if (mVoiceRecordState) {
					msg.setIndex(0);
				} else {
					msg.setIndex(1);
				}

				// Only a failed send shows the alert here, and its OK re-enables the button; after
				// a successful send the button waits for the 40974 reply.
				if (MainProtocol.send(40973, msg.getBytes(), 0) < 0) {
					displayInfoAlert(getResources().getString(R.string.preview_voice_record_title), getResources().getString(R.string.preview_voice_record_error));
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
			}
		}
		//사진버튼
		if (id == R.id.edit_button4) {
			if (ipAddress.equals(MainProtocol.SERVERIP)) {//ipcam 모드
				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(4);

				MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
				msg2.setIndex(0);

				// Each request waits for its own 40905 reply.
				m_photo = 0;
				// The request carries index 4 and index 0, the same pair as the camera switch.
				MainProtocol.sendData(40904, msg.getBytes(), msg2.getBytes(), 0);

				//2초 후 사진촬영 응답 여부 확인
				Timer timer = new Timer();
				// After 2 seconds, checks on the UI thread whether onReceive has set m_photo to 1;
				// at 0 a toast reports the failure.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// The timer's thread ends with its one task.
						timer.cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (m_photo == 1) {
									Logger.e("m_photo ok: " + m_photo);
								} else {
									Logger.e("m_photo nonononononononono: " + m_photo);
									if (m_photo == 0) {
										String errorString = getResources().getString(R.string.setting_error_ver);
										Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
									}
								}

							}
						});
					}
				};
				timer.schedule(task, 2000);
			} else {
				String errorString = getResources().getString(R.string.wifi_connection_required);
				Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
			}
		}
	}

	//8193 수신시 AW_IOTYPE_USER_IPCAM_START(511) 전송

	Handler mReceiver = new Handler() {
		// Runs on the 8193 reply: sends 511 with no payload and, if that send succeeds, starts
		// screen_mode after 1 second and, once per instance, sends the phone time after 2 seconds.
		// Nothing further happens when the send fails.
		@Override
		public void handleMessage(Message msg) {
			Logger.d("MainFreeView# mReceiver \u0451\u00ae?\u0435 \u0417\u042a?\u0439\u00b7?");
			MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
			msg2.index = 0;
			if (MainProtocol.send(511, null, 0) >= 0) {
				//프리뷰 시작
				Logger.d("#### " + getClass().getName() + "AW_IOTYPE_USER_IPCAM_START  ??\u00b0\u0448");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						screen_mode();
					}
				}, 1000);

				if (!mIsTimeSaved) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setTime();
							mIsTimeSaved = true;
						}
					}, 2000);
				}

			}
		}
	};

	//스레드 수신부(초기)
	public void SocKetConnect() {
		// Reuses MainProtocol.mSock if it is already connected; otherwise connects to SERVERIP and
		// serverPort with a 3000 ms timeout, sets the shared streams and starts the receive
		// thread. Any exception posts an error alert whose text depends on MainIntro.mMobileData.
		try {

			WifiManager wifiManager2 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager2.getConnectionInfo();
			int ip = info.getIpAddress();

			// With a live socket the receive thread is already reading it, so no second reader is
			// started and wifi_connecterror_flag keeps its value.
			if (MainProtocol.mSock != null && MainProtocol.mSock.isConnected()) {
				// 커넥션이 있다면
				Logger.e("?\u00ad\u2116\u0446 \u0411??\u0423 \u0417\u042f?\u043e?\u0434");
			} else {
				MainProtocol.mSock = new Socket();
				MainProtocol.mSock.connect(new InetSocketAddress(MainProtocol.SERVERIP, MainProtocol.serverPort), 3000);
				// These static streams are shared: MainProtocol's send methods and PreViewOff
				// write to the output, and mCheckRecv reads the input.
				MainProtocol.m_out_stream = new BufferedOutputStream(MainProtocol.mSock.getOutputStream());
				// Both streams must be set before the receive thread starts, since its loop reads
				// m_in_stream at once; mCheckRecv is a single Thread object, so it can be started
				// once per instance.
				MainProtocol.m_in_stream = MainProtocol.mSock.getInputStream();

				//수신스레드 돌림
				mCheckRecv.start();
				wifi_connecterror_flag = true;
			}

		} catch (Exception e) {
			Logger.d("MainFreeView# Socket connect error = " + e);
			wifi_connecterror_flag = false;
			Logger.e("Haneul mMobileData = " + MainIntro.mMobileData);
			// 1 selects the mobile-data wording and any other value the plain connection error;
			// both alerts end the process on OK.
			if (MainIntro.mMobileData == 1) {
				String[] tmp = new String[] { mContext.getResources().getString(R.string.wifi_connect_error7), mContext.getResources().getString(R.string.wifi_connect_error8) };
				Message msg = displayErrorSocketAlertHandler.obtainMessage();
				msg.obj = tmp;
				displayErrorSocketAlertHandler.sendMessage(msg);

			} else {
				String[] tmp = new String[] { mContext.getResources().getString(R.string.wifi_connect_error5), mContext.getResources().getString(R.string.wifi_connect_error6) };
				Message msg = displayErrorSocketAlertHandler.obtainMessage();
				msg.obj = tmp;
				displayErrorSocketAlertHandler.sendMessage(msg);
			}
		}
	}

	//수신 중 에러가 발생하면 표시하는 다이얼로그창
	public void displayFileDownAlert(String title, String message) {
		// Built on MainActivity.context; confirming starts MainActivity, finishes this activity,
		// closes the socket and streams and then kills the process.
		String okText = MainActivity.context.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intent);
				((MainFreeView) mContext).finish();

				if (MainProtocol.mSock != null) {
					try {
						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();
						Logger.d("MainFreeView# socketclose");
					} catch (IOException e) {
						e.printStackTrace();
						Logger.d("MainFreeView# socketclose = " + e);
					}
				}
				Process.killProcess(Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	//해상도 구역산출
	private int[] getScreenRes() {
		// Returns the display size in pixels for the current orientation, width at index 0 and
		// height at index 1.
		int[] screenRes = new int[2];

		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		screenRes[0] = point.x;
		screenRes[1] = point.y;

		return screenRes;
	}

	//프리뷰함수(1단계)
	public void screen_mode() {
		// Starts the preview after the recorder has accepted 511: opens the decoder, sizes the
		// frame, prepares the image view and bitmap, configures the decoder, starts the render
		// thread, then the rec icon and voltage polling. tmpIv and backbit must exist before the
		// render thread posts its first frame.
		Logger.d("MainFreeView# ffmpeg start");
		int ret = naInit("abc", "abc", "a", 0);

		// One retry after a 1-second sleep on the calling thread; a second failure dismisses the
		// progress dialog and shows the play-failed alert, which ends the process.
		if (ret < 0) {
			SystemClock.sleep(1000);
			ret = naInit("abc", "abc", "a", 0);
			Logger.d("MainFreeView# nainit \u0410\u0437?\u0413\u0410\u042b");
		}
		Logger.d("MainFreeView# ret = " + ret);
		if (ret < 0) {
			Logger.d("MainFreeView# nainit failed!!");

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			displayPlayFailedAlert(mContext.getResources().getString(R.string.preview_error_title), mContext.getResources().getString(R.string.preview_error_play_failed));

			return;
		}

		res = naGetVideoRes();

		//해상도 구역산출
		screenRes = getScreenRes();

		// Example: a 1080x1920 screen and a 1280x720 video give ratios 0.84375 and 1920/720/2 =
		// 1.333, so 1080 by about 960; both are then replaced by the fixed 780x560 size.
		widthScaledRatio = screenRes[0] * 1.0f / res[0];
		heightScaledRatio = screenRes[1] * 1.0f / res[1] / 2;
		width = (int) (res[0] * widthScaledRatio);
		height = (int) (res[1] * heightScaledRatio);
		width = 780;
		height = 560;

		tmpIv = (ImageView) findViewById(R.id.musicimage);
		mAttacher = new PhotoViewAttacher(tmpIv);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

		// Allocated at the portrait size before naSetup, so renderFrame has a target of the size
		// the decoder is set to.
		backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		viewzoom(1);

		//프리뷰 수신시작
		ret = naSetup(width, height);

		// Clears the stop flag before the thread starts, so a stop left by an earlier onPause does
		// not end the new loop at once.
		freeviewstop_flag2 = 1;
		freeviewstop_flag = 0;
		onFreeView();

		// When FHD_CHECK equals VIDEO_RESOLUTION_FH the rec icon blinks, fading in over 1 second
		// and restarting forever; otherwise it is hidden.
		if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
			final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.RESTART);
			iv_rec.startAnimation(animation);
		} else {
			iv_rec.setVisibility(View.INVISIBLE);
		}
		// First voltage poll 500 ms from now; mHandler_volt then reschedules itself every 5
		// seconds.
		mHandler_volt.sendEmptyMessageDelayed(mwhat, 500);
	}

	//타임 세팅
	public void setTime() {
		// camera timer setting
		Calendar aCal = Calendar.getInstance();

		int year = aCal.get(Calendar.YEAR);
		// Calendar months start at 0, so January becomes 1.
		int month = aCal.get(Calendar.MONTH) + 1;
		int day = aCal.get(Calendar.DATE);
		int hour = aCal.get(Calendar.HOUR_OF_DAY);
		int min = aCal.get(Calendar.MINUTE);
		int second = aCal.get(Calendar.SECOND);
		// Only values inside these ranges are sent, years 2014 to 2037; a phone clock set to 2013
		// or 2038 sends nothing and only logs.
		if (year <= 2037 && year >= 2014 && month <= 12 && month >= 1 && day <= 31 && day >= 1 && hour <= 23 && hour >= 0 && min <= 59 && min >= 0 && second <= 59 && second >= 0) {
			MainProtocol.CNSTime msg = new MainProtocol.CNSTime();
			msg.setYear(year);
			msg.setMonth(month);
			msg.setDay(day);
			msg.setHour(hour);
			msg.setMinute(min);
			msg.setSecond(second);

			Logger.d("MainFreeView# #### Set Time = " + year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + second + " ####");

			MainProtocol.send(40977, msg.getBytes(), 0);
		} else {
			Logger.d("MainFreeView# get time failed");
		}
	}

	//프리뷰 시작(재생)
	protected void onFreeView() {

		// Render loop on its own thread: while freeviewstop_flag is 0 it renders one frame per
		// pass into backbit and posts it to handler; once the flag is 1 it posts a blank bitmap,
		// calls naStop and ends.
		Thread freeview = new Thread() {

			@Override
			public void run() {
				while (true) {
					try {
						if (freeviewstop_flag == 0) {
							// Size changes are applied here, so the bitmap swap and naSetup happen
							// between two renderFrame calls on the same thread.
							if (bOrientation) {
								if (ORIENTATION_FLAG == 1) {
									backbit = Bitmap.createBitmap(780, 560, Bitmap.Config.ARGB_8888);
								} else {
									backbit = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
								}
								naSetup(width, height);
								bOrientation = false;
							}

							// A negative result stops rendering through readFrameTimeoutProcess,
							// which sets the flag this loop checks on its next pass.
							if (renderFrame(backbit) < 0) {
								Logger.d("MainFreeView# read frame timeout.. stop rendering!!");

								// The timeout alert is skipped when the stop flag was set in the
								// meantime, for example by onPause.
								if (freeviewstop_flag == 0)
									readFrameTimeoutProcess();
							} else {
								handler.sendEmptyMessage(0);
							}
						} else {
							Logger.d("MainFreeView# ?\u0417?\u0413\u00b0? \u0410\u0437?\u044d renderFrame ??\u00b7\u2116?\u0435 \u0411?\u00b7\u0431");
							// A new ARGB_8888 bitmap starts fully transparent, so showing it
							// clears the last frame.
							backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							handler.sendEmptyMessage(0);
							naStop();
							if (backbit != null && !backbit.isRecycled()) {
								backbit = null;
							}
							break;
						}
					} catch (Exception e) {
						// An exception inside a pass is printed and the loop goes on with the next
						// pass.
						e.printStackTrace();
					}
				}
			}
		};

		freeview.start();
	}

	/**
	 * Called from the render thread: sets the stop flag, shows a cleared frame and posts the
	 * timeout alert, which ends the process on OK.
	 */
	public void readFrameTimeoutProcess() {
		freeviewstop_flag = 1;
		backbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		handler.sendEmptyMessage(0);
		displayRenderTimeoutAlertHandler.sendEmptyMessage(0);
	}

	// mProgressDialog
	public void ViewDialog() {
		// Shows the preparing dialog on the UI thread, so it can be called from any thread; the
		// dialog lands in mProgressDialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String progress_text = getResources().getString(R.string.preview_video_preparing);
				mProgressDialog = ProgressDialog.show(mContext, "", progress_text, true);
			}
		});
	}

	// mProgressDialog
	public void FileDownDialog() {
		// Same as ViewDialog but reads the text through mContext; onResume calls it before
		// connecting.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String progress_text = mContext.getResources().getString(R.string.preview_video_preparing);
				mProgressDialog = ProgressDialog.show(mContext, "", progress_text, true);
			}
		});
	}

	//SSID수신
	public void SsidInfo() {
		// Fills the SSID label and stores the name in MainProtocol.WIFI_SSID only when some
		// network is active; WIFI_SSID gets the name even when getSSID returns null.
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if (networkInfo != null) { //와이파이중

			String currentName = new String();
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			String wifiName = wifiInfo.getSSID();
			if (wifiName != null) {
				tvSsid.setText(wifiName);
			} else {
				String wifiSearch = getResources().getString(R.string.wifi_connection_required);
				tvSsid.setText(wifiSearch);
			}
			MainProtocol.WIFI_SSID = wifiName;
		}
	}

	/**
	 * Static handler so readFrameTimeoutProcess on the render thread can show the alert on the UI
	 * thread.
	 */
	final static Handler displayRenderTimeoutAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			displayRenderTimeoutAlert();
		}
	};

	/**
	 * On confirm, sends 41022 with index 0, closes the shared socket and streams, turns Wi-Fi off
	 * and kills the process; the two log lines only record whether the send worked.
	 */
	public static void displayRenderTimeoutAlert() {
		String okText = mContext.getResources().getString(R.string.action_confirm);
		String message = mContext.getResources().getString(R.string.preview_error_wifi_level_failed);
		String title = mContext.getResources().getString(R.string.preview_error_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(0);

				if (MainProtocol.send(41022, msg.getBytes(), -1) < 0) {
					Logger.d("MainFreeView# WIFI ??\u00b0\u0431\u0410\u041c \u0417\u041a?\u0434 \u0417\u0425?\u041f?\u0429. \u0411?\u00b7\u0431 ?\u0417\u0416\u0420");
				} else {
					Logger.d("MainFreeView# WIFI ??\u00b0\u0431\u0410\u041c \u0417\u041a?\u0434 \u0417\u0425?\u041f?\u0429. \u0411?\u00b7\u0431 ??\u00b0\u0448");
				}

				if (MainProtocol.mSock != null) {
					try {

						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (wifiManager2 != null && wifiManager2.isWifiEnabled()) {
					wifiManager2.setWifiEnabled(false);
				}
				Process.killProcess(Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * This and the next two handlers expect msg.obj to be a String array with the title at index 0
	 * and the message at index 1.
	 */
	final static Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] message = (String[]) msg.obj;
			displayInfoAlert(message[0], message[1]);
		}
	};

	final static Handler displayErrorAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] message = (String[]) msg.obj;
			displayErrorAlert(message[0], message[1]);
		}
	};

	final static Handler displayErrorSocketAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] message = (String[]) msg.obj;
			displayErrorSocketAlert(message[0], message[1]);
		}
	};

	/**
	 * Informational alert whose only effect on OK is to re-enable the voice button; onClick and
	 * onReceive use it for voice and camera-switch failures.
	 */
	public static void displayInfoAlert(String title, String message) {
		String okText = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mButtonVoiceRecord.setEnabled(true);
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * On OK, runs the same shutdown as the render timeout alert: 41022 with index 0, socket and
	 * streams closed, Wi-Fi off, process killed.
	 */
	public static void displayErrorAlert(String title, String message) {
		String okText = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(0);

				MainProtocol.send(41022, msg.getBytes(), -1);

				if (MainProtocol.mSock != null) {
					try {

						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (wifiManager2 != null && wifiManager2.isWifiEnabled()) {
					wifiManager2.setWifiEnabled(false);
				}
				Process.killProcess(Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Shown when the connect fails; OK runs the same shutdown as displayErrorAlert.
	 */
	public static void displayErrorSocketAlert(String title, String message) {
		String okText = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(0);

				MainProtocol.send(41022, msg.getBytes(), -1);

				if (MainProtocol.mSock != null) {
					try {

						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (wifiManager2 != null && wifiManager2.isWifiEnabled()) {
					wifiManager2.setWifiEnabled(false);
				}
				Process.killProcess(Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	//수신 에러 알림 핸들러
	Handler displayAlertFileDownFailHandler = new Handler() {
		// Lets the receive thread report a broken connection through displayFileDownAlert on the
		// UI thread.
		@Override
		public void handleMessage(Message msg) {
			String[] message = (String[]) msg.obj;
			displayFileDownAlert(message[0], message[1]);
		}
	};

	//프레임 표시 핸들러(후방카메라 반전 포함)
	private Handler handler = new Handler() {
		// Shows the current backbit in tmpIv for every frame message. The first message that finds
		// the preparing dialog up also sets wifi_level_flag, which satisfies the watchdog; with
		// the rear camera selected and camreversed_flag 2 a horizontally mirrored copy is shown
		// instead.
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				wifi_level_flag = true;
				Logger.d("MainFreeView# onFreeView WiFiLevelCheck true");
			}
			if (backbit != null) {
				if (flag_CH == 2) {
					if (camreversed_flag == 2) {
						if (ORIENTATION_FLAG == 1) {
							// In portrait the mirrored copy covers the fixed 780x560 area; in full
							// screen it takes the whole bitmap. createBitmap with sideInversion
							// flips the pixels about the vertical axis.
							sideInversionImg = Bitmap.createBitmap(backbit, 0, 0, 780, 560, sideInversion, false);
						} else {
							sideInversionImg = Bitmap.createBitmap(backbit, 0, 0, backbit.getWidth(), backbit.getHeight(), sideInversion, false);
						}
						tmpIv.setImageBitmap(sideInversionImg);
						tmpIv.invalidate();
						camreversed_flag = 2;
					} else {
						tmpIv.setImageBitmap(backbit);
						tmpIv.invalidate();
					}
				} else {
					tmpIv.setImageBitmap(backbit);
					tmpIv.invalidate();
				}
			}
		}
	};

	/**
	 * Shows the preparing dialog from a message, for callers that are not on the UI thread.
	 */
	final Handler preparingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String progress_text = getResources().getString(R.string.preview_video_preparing);
			mProgressDialog = ProgressDialog.show(mContext, "", progress_text, true);
		}
	};

	SurfaceHolder.Callback m_cbSurfaceHolder = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	//스레드 수신부(스레드)
	private Thread mCheckRecv = new Thread() {
		// Sole reader of the shared socket: reads a header, checks the lead byte, reads the
		// payload and trailer, then dispatches by opcode. Any exception ends the loop, posts the
		// connection-lost alert and closes the socket and streams.
		public void run() {
			try {
				// Each message starts with a 7-byte header: byte 0 is the lead code, bytes 1–2 are
				// the opcode (big-endian), and bytes 3–6 are the payload length (little-endian).
				// After the header come the payload and a 2-byte trailer. For example, 01 20 01 04
				// 00 00 00 gives cmd 0x2001 = 8193 and size 4. The loop ends when read returns 0
				// or -1 in a header; inside a payload, -1 is an EOFException.
				int headerLength;
				while ((headerLength = MainProtocol.m_in_stream.read(MainProtocol.readdata, 0, 7)) > 0) {
					// A header split across TCP segments is read to its end before it is parsed.
					while (headerLength < 7) {
						int headerBytes = MainProtocol.m_in_stream.read(MainProtocol.readdata, headerLength, 7 - headerLength);
						// The peer closed the stream mid-header; the thread ends without an alert.
						if (headerBytes < 0)
							return;
						headerLength += headerBytes;
					}
					// if recv data include leading code?
					m_WiFiTrue = 1;

					// A header with any other lead byte is skipped without reading a payload, and
					// the next 7 bytes are read as a new header.
					if (MainProtocol.readdata[0] == 1) {
						byte[] opcode = new byte[2];
						byte[] length = new byte[4];
						byte[] rear = new byte[2];

						System.arraycopy(MainProtocol.readdata, 1, opcode, 0, 2);
						System.arraycopy(MainProtocol.readdata, 3, length, 0, 4);

						int cmd = Utils.byteArrayToInt_Big(opcode);
						int size = Utils.byteArrayToInt_Little(length);

						Logger.e("MainFreeView# cmd = " + cmd + ", size = " + size + " ####");

						// A length above 100000 is treated as corrupt: the shared header buffer is
						// replaced with a new 8192-byte array and the next read starts a new
						// header, with no payload consumed.
						if (size > 100000) {
							Logger.d("MainFreeView# eroor?");
							MainProtocol.readdata = new byte[8192];
							continue;
						}

						//잘린 데이터 재조립
						Logger.d(" ?\u00ad\u2116\u0446???\u00ad \u0451\u042e?\u0413\u0411\u0446\u0451? ?\u0446?\u0415\u0417\u041f?\u0412 ??\u00b7\u2116?\u0435");
						// An empty message still ends with the 2-byte trailer, which is read and
						// dropped before the next header.
						if (size <= 0) {
							// 읽고
							MainProtocol.m_in_stream.read(rear, 0, 2);

							continue;
						}

						int recvLength = 0;

						int left_length = size;
						// Sized by the header, so at most 100000 bytes here.
						byte[] tempByte = new byte[size];

						// Example: size 100 arriving as 60 then 40 bytes gives recvLength 60 and
						// left_length 40 after the first read, a 25 ms sleep, then 100 and 0.
						while (recvLength < size) {
							//소켓 읽어들인다.
							int recvBytes = MainProtocol.m_in_stream.read(tempByte, recvLength, left_length);
							// The recorder closed the connection inside the frame; the catch
							// below reports it.
							if (recvBytes < 0)
								throw new EOFException();
							//읽힌 만큼
							recvLength += recvBytes;
							//빠진만큼
							left_length -= recvBytes;

							//아직 모자라다면 25ms 대기
							if (recvLength < size)
								sleep(25);
						}

						// Logs the payload as hex, one "0xNN " per byte.
						String str = "";
						for (int i = 0; i < size; i++)
							str += String.format("0x%02X ", tempByte[i]);
						Logger.e("result = " + str);

						// Reads and drops the 2-byte trailer so the next read starts on a header.
						MainProtocol.m_in_stream.read(rear, 0, 2);

						//ext volt
						if (UnExtVolt == 1 && cmd == 65535) {
							Logger.e("Haneul Volt Resp X, NAT_CMD_INVALID_CMD_RESP");
							continue;
						}

						Logger.e("MainProtocol.m_in_stream");
						switch (cmd) {
							// Reply to the 8193 request; mReceiver continues the startup on the UI
							// thread.
							case 8193:
								mReceiver.sendEmptyMessage(0);
								break;
							case 8201:
								// Several opcodes are routed only when MainProtocol.targetActivity
								// has a given value; here 10 sends 8201 to MainFileFreeView and
								// any other value drops it.
								if (MainProtocol.targetActivity == 10) {
									MainFileFreeView.onReceive(cmd, tempByte);
								}
								break;
							case 40865:
							case 40867:
							case 40869:
							case 40871:
							case 40873:
							case 40875:
							case 40877:
							case 40879:
							case 40881:
							case 40885:
							case 40891:
							case 40893:
							case 40962:
							case 40968:
							case 40970:
							case 40980:
							case 40982:
							case 40986:
							case 41074:
							case 41078:
							case 41087:
							case 65535: //NAT_CMD_INVALID_CMD_RESP
								// These replies go to ActivitySelect whatever screen is active,
								// including 65535 unless a voltage request is pending.
								ActivitySelect.onReceive(cmd, tempByte);
								break;
							case 40883:
								ActivityPartitionSelect.onReceive(cmd, tempByte);
								break;
							case 40886: {
								//heart bit 응답
								Logger.d("MainFreeView# HEART_BIT");
								// Answered at once with 40887 and no payload.
								MainProtocol.send(40887, null, -1);
							}
							break;
							case 40888: {
								// On 40888 the phone answers with 40889, shows the error alert
								// that ends the process on OK, and sets the stop flag so the
								// render thread ends.
								if (MainProtocol.send(40889, null, 0) < 0) {
									if (mProgressDialog != null)
										mProgressDialog.dismiss();
								}
								final String[] tmp = new String[] { mContext.getResources().getString(R.string.blackbox_error_title), mContext.getResources().getString(R.string.blackbox_error_stop) };

								Message msg = displayErrorAlertHandler.obtainMessage();
								msg.obj = tmp;
								displayErrorAlertHandler.sendMessage(msg);
								freeviewstop_flag = 1;
							}
							break;
							case 40905: //사진촬영 응답
								onReceive(cmd, tempByte);
								break;
							case 40909: //전압 응답
								onReceive(cmd, tempByte);
								break;
							case 40974:
								if (MainProtocol.targetActivity == 0) {
									onReceive(cmd, tempByte);
								} else if (MainProtocol.targetActivity == 3) {
									ActivitySelect.onReceive(cmd, tempByte);
								}
								break;
							case 40978:
								if (MainProtocol.targetActivity == 5) {
									ActivityDateAndTime.onReceive(cmd, tempByte);
								} else {
									Logger.d("MainFreeView# pass set time resp from preview");
								}
								break;
							// 40998 goes to onReceive whatever screen is active; onReceive
							// forwards the entries to list screens 6 to 9.
							case 40998: //파일 리스트 응답
								onReceive(cmd, tempByte);
								break;
							case 41009:
								ActivityWifiPassword.onReceive(cmd, tempByte);
								break;
							// With targetActivity 0 the config reply drives the preview startup in
							// onReceive; with 2 it goes to the settings screen; other values drop
							// it.
							case 41013:
								if (MainProtocol.targetActivity == 0) {
									onReceive(cmd, tempByte);
								} else if (MainProtocol.targetActivity == 2) {
									ActivitySetting.onReceive(cmd, tempByte);
								}
								break;
							case 41015: //카메라 전환 응답
								onReceive(cmd, tempByte);
								break;
							// Connection-state replies are handled only while targetActivity is 0.
							case 41023:
								if (MainProtocol.targetActivity == 0) {
									Logger.d("NAT_CMD_NET_CONNECT_STATE_RESP");
									onReceive(cmd, tempByte);
								}
								break;
							case 40992:
							case 41045:
								ActivitySetting.onReceive(cmd, tempByte);
								break;
							case 41076:
								ActivityChangeSSID.onReceive(cmd, tempByte);
								break;
							case 41080:
								// Forwarded only when MainProtocol.VER_CHECK is 13.
								if (MainProtocol.VER_CHECK == 13) {
									ActivityAdas.onReceive(cmd, tempByte);
								}
								break;
							default:
								break;
						}
					}
				}
			} catch (Exception e) {
				// EOF, read errors and a closed socket all end here; the alert's OK starts
				// MainActivity and kills the process.
				Logger.d("MainFreeView# Receive error = " + e);
				String[] tmp = new String[] { mContext.getResources().getString(R.string.file_list_title), mContext.getResources().getString(R.string.file_list_title2) };
				Message msg1 = displayAlertFileDownFailHandler.obtainMessage();
				msg1.obj = tmp;
				displayAlertFileDownFailHandler.sendMessage(msg1);

				try {
					if (MainProtocol.mSock != null) {
						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();

					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
	};

	/**
	 * Handles replies for this screen on the receive thread; view changes go through the handlers,
	 * since this thread may not touch views.
	 */
	public void onReceive(int what, byte[] buff) {
		Logger.d("sypark", "#### onReceive cmd = " + what + " ####");
		Logger.d("onReceive \u00b1\u0427\u00b7? ??\u00b1\u0434\u00b0??");
		switch (what) {
			//사진촬영 응답
			case 40905:
				// A non-negative result sets m_photo to 1 for the 2-second check in onClick; a
				// negative one leaves it at 0.
				MainProtocol.CNSResult result2 = new MainProtocol.CNSResult(buff);
				if (result2.getResult() < 0) {
					Logger.e("photo xxx");
				} else {
					Logger.e("photo ok");
					m_photo = 1;
					Logger.e("m_photo ok receiver: " + m_photo);
				}
				break;

			//음성녹음 관련 응답
			case 40974:
				// A negative result shows the voice alert, whose OK re-enables the button;
				// otherwise the state flips and buttonUpdateHandler shows the new icon and
				// re-enables the button.
				MainProtocol.CNSResult result = new MainProtocol.CNSResult(buff);

				if (result.getResult() < 0) {
					String[] tmp = new String[] { mContext.getResources().getString(R.string.preview_voice_record_title), mContext.getResources().getString(R.string.preview_voice_record_error) };

					Message msg = displayAlertHandler.obtainMessage();
					msg.obj = tmp;
					displayAlertHandler.sendMessage(msg);

				} else {

					if (mVoiceRecordState) {
						mVoiceRecordState = false;
					} else {
						mVoiceRecordState = true;
					}

					Message msg = buttonUpdateHandler.obtainMessage();
					msg.obj = mVoiceRecordState;
					buttonUpdateHandler.sendMessage(msg);
				}
				break;
			//전압 응답
			case 40909:
				// The voltage request is answered, so a later 65535 reply is not its own.
				UnExtVolt = 0;

				result2 = new MainProtocol.CNSResult(buff);
				Logger.d("NAT_CMD_SET_VOLT_RESP");
				Logger.d("result10 = " + result2.getResult());
				if (result2.getResult() >= 0) {

					// Cancels out the decrement made by the poll that sent this request, keeping
					// mcount at 0 while replies keep coming.
					mcount++;

					// The result is the voltage in tenths of a volt; VoltUpdateHandler shows 123
					// as 12.3V.
					int mVolt = result2.getResult();
					Logger.d("mVolt = " + mVolt);
					Message msg = VoltUpdateHandler.obtainMessage();
					msg.arg1 = mVolt;
					VoltUpdateHandler.sendMessage(msg);
				}
				break;
			//파일 리스트 응답(32바이트 단위 항목)
			case 40998:

				// Payload layout: bytes 0 to 3 hold total and bytes 4 to 7 current, both
				// little-endian, followed by 32-byte entries from offset 8. Names are cut from the
				// whole payload decoded with the platform charset.
				String tmpmessage = new String(buff);

				// Shorter payloads cannot hold the two counters, so they are dropped.
				if (buff.length < 8) {
					Logger.d("MainFreeView# file list resp too short = " + buff.length);
					break;
				}

				// The checks against tmpmessage.length() here and below keep substring inside the
				// decoded string, whose length can differ from buff.length.
				if (tmpmessage.length() >= 25) {
					file_stae = tmpmessage.substring(24, 25);
				}

				byte[] b_total = new byte[4];
				byte[] b_current = new byte[4];
				System.arraycopy(buff, 0, b_total, 0, 4);
				System.arraycopy(buff, 4, b_current, 0, 4);

				int total = Utils.byteArrayToInt_Little(b_total);
				int current = Utils.byteArrayToInt_Little(b_current);

				// Three entry layouts: text containing "JA" or "JB" has 21-character names and a
				// plain channel; VER_CHECK 13, 16, 19 or 20 has 22-character names with extra
				// bytes packed into arg1; any other has 22-character names and a plain channel.
				if (tmpmessage.contains("JA") || tmpmessage.contains("JB")) {
					// i steps by one, but each complete entry adds 31 more, so complete entries
					// are read every 32 bytes; past the last complete entry i runs on by one to
					// the end without a match.
					for (int i = 8; i < buff.length; i++) {
						if (i + 31 < buff.length && i + 21 <= tmpmessage.length()) {
							String filename3 = tmpmessage.substring(i, i + 21);
							Logger.e("Haneul filename3" + filename3);

							// The channel byte sits at entry offset 31; only names starting with
							// "2" are passed on, with channel 0 as arg1 1 and any other value as
							// 2.
							int file_cannel = buff[i + 31];
							String sub1 = filename3.substring(0, 1);
							Logger.e("Haneul filename3" + filename3);
							Logger.e("Haneul sub1" + sub1);

							//날짜 확인 후 리스트에 추가
							if (sub1.equals("2")) {
								Message msgListItem = fileListItemHandler.obtainMessage();
								msgListItem.obj = filename3;
								Logger.e("Haneul msgListItem.obj" + msgListItem.obj);

								if (file_cannel == 0) {
									msgListItem.arg1 = 1;
								} else {
									msgListItem.arg1 = 2;
								}
								Logger.e("Haneul msgListItem" + msgListItem);
								fileListItemHandler.sendMessage(msgListItem);
							}

							i += 31;
						}
					}
				} else {
					Log.e("Main Freeview", "Haneul 리스트 수정전 MainProtocol.VER_CHECK" + MainProtocol.VER_CHECK);
					if (MainProtocol.VER_CHECK == 13 || MainProtocol.VER_CHECK == 20 || MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19) {
						for (int i = 8; i < buff.length; i++) {
							if (i + 31 < buff.length && i + 22 <= tmpmessage.length()) {
								String filename2 = tmpmessage.substring(i, i + 22);
								int file_cannel = buff[i + 31];
								String sub1 = filename2.substring(0, 1);

								//날짜 확인 후 리스트에 추가
								if (sub1.equals("2")) {
									Message msgListItem = fileListItemHandler.obtainMessage();
									msgListItem.obj = filename2;
									Logger.e("Haneul:  " + buff[i + 28] + ":    " + buff[i + 29] + ":    " + buff[i + 30]);
									// arg1 packs channel+1 in the low bits, entry byte 28 shifted
									// by 24 and byte 29 by 16, plus byte 30 by 8 for VER_CHECK 13.
									// Example: channel 1, byte 28 = 1 and byte 29 = 2 give 2 +
									// 16777216 + 131072 = 16908290. Bytes are signed, so a byte of
									// 0x80 or above adds a negative term.
									if (MainProtocol.VER_CHECK == 20 || MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19) {
										msgListItem.arg1 = file_cannel + 1 + (buff[i + 28] << 24) + (buff[i + 29] << 16);
									} else {
										msgListItem.arg1 = file_cannel + 1 + (buff[i + 28] << 24) + (buff[i + 29] << 16) + (buff[i + 30] << 8);
									}
									Logger.e("Haneul NAT_CMD_GET_FILE_LIST_RESP msgListItem.arg1 : " + msgListItem.arg1 + "    file_channel: " + file_cannel + "   msgListItem.obj 파일이름 : " + msgListItem.obj);
									fileListItemHandler.sendMessage(msgListItem);
								}

								i += 31;
							}
						}
					} else {
						Log.e("Main Freeview", "Haneul 일반리스트");
						// Steps a fixed 32 bytes per entry.
						for (int i = 8; i < buff.length; i += 32) {
							if (i + 31 < buff.length && i + 22 <= tmpmessage.length()) {
								String filename3_2 = tmpmessage.substring(i, i + 22);
								int file_cannel = buff[i + 31];
								String sub1 = filename3_2.substring(0, 1);
								Logger.e("Haneul preview filename3_2 : " + filename3_2);

								//날짜 확인 후 리스트에 추가
								if (sub1.equals("2")) {
									Message msgListItem = fileListItemHandler.obtainMessage();
									msgListItem.obj = filename3_2;
									Logger.e("Haneul msgListItem.obj" + msgListItem.obj);
									if (file_cannel == 0) {
										msgListItem.arg1 = 1;
									} else {
										msgListItem.arg1 = 2;
									}
									Logger.e("Haneul file_channel : " + file_cannel);
									Logger.e("Haneul msgListItem" + msgListItem);
									fileListItemHandler.sendMessage(msgListItem);
								}
							}
						}
					}
				}

				//다 불러왔다면
				if (current + 1 >= total) {
					// When current + 1 reaches total, for example current 2 of total 3, the list
					// is complete and the progress dialog of the active list screen, 6 to 9, is
					// dismissed.
					Logger.d("MainFreeView# current = " + current + " total = " + total);

					if (MainProtocol.targetActivity == 6) {
						MainFileListView_blackbox2.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 7) {
						MainFileListView_blackbox3.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 8) {
						MainFileListView_blackbox4.mProgressDialog2.dismiss();
					} else if (MainProtocol.targetActivity == 9) {
						MainFileListView_blackbox5.mProgressDialog2.dismiss();
					}
				}
				break;

			//설정값 응답(음소거 상태) 후 프리뷰 시작 요청
			case 41013:
				// Reads the recorder config: its mute flag sets mVoiceRecordState, then 8193 with
				// index 4 is sent, and its reply continues the startup in mReceiver; the camera
				// label and reverse icon are set to match flag_CH.
				CNSConfig resMsg1 = new CNSConfig();
				resMsg1.setBytes(buff);

				mVoiceRecordState = resMsg1.getMute();
				Logger.e("1111111mVoiceRecordState = " + mVoiceRecordState);
				Message msg = buttonUpdateHandler.obtainMessage();
				msg.obj = mVoiceRecordState;
				buttonUpdateHandler.sendMessage(msg);

				MainProtocol.CNSSimpleIndex msg3 = new MainProtocol.CNSSimpleIndex();
				msg3.index = 4;
				if (MainProtocol.send(8193, msg3.getBytes(), 0) >= 0) {
					//프리뷰 시작
					Logger.d("#### " + getClass().getName() + "IpCamStart ??\u00b0\u0448");
				}

				//후면
				if (flag_CH == 2) {

					// When FHD_CHECK equals VIDEO_RESOLUTION_FH the label uses the blackbox_view_
					// strings, otherwise the blackbox_camera_ strings; the same choice recurs
					// below.
					if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_view_camera_rear);
						textViewUpdateHandler.sendMessage(msg2);
					} else {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_camera_rear);
						textViewUpdateHandler.sendMessage(msg2);
					}

					if (camreversed_flag == 2) {
						Message msg2 = buttonReversedUpdateHandler.obtainMessage();
						msg2.obj = false;
						buttonReversedUpdateHandler.sendMessage(msg2);
					} else {
						Message msg2 = buttonReversedUpdateHandler.obtainMessage();
						msg2.obj = true;
						buttonReversedUpdateHandler.sendMessage(msg2);
					}
				} else//전면카메라 상태로 UI를 변경한다.
				{
					if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
						textViewUpdateHandler.sendMessage(msg2);
					} else {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_camera_front);
						textViewUpdateHandler.sendMessage(msg2);
					}

					Message msg2 = buttonReversedUpdateHandler.obtainMessage();
					msg2.obj = true;
					buttonReversedUpdateHandler.sendMessage(msg2);
				}

				break;
			//카메라전환 응답
			case 41015:
				// On failure only the alert and the front-camera label change, and flag_CH stays;
				// on success flag_CH flips between 1 and 2 and the label and reverse icon follow.
				MainProtocol.CNSResult result12 = new MainProtocol.CNSResult(buff);
				if (result12.getResult() < 0) {// 실패

					String[] tmp = new String[] { mContext.getResources().getString(R.string.cam_change_title), mContext.getResources().getString(R.string.cam_change_error) };

					msg = displayAlertHandler.obtainMessage();
					msg.obj = tmp;
					displayAlertHandler.sendMessage(msg);

					//카메라 전환에 실패한경우는 에러 메시지창을 표시하고 UI만 전면카메라로 되돌린다.
					if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
						textViewUpdateHandler.sendMessage(msg2);
					} else {
						Message msg2 = textViewUpdateHandler.obtainMessage();
						msg2.obj = mContext.getResources().getString(R.string.blackbox_camera_front);
						textViewUpdateHandler.sendMessage(msg2);
					}

				} else {
					if (flag_CH == 1) {
						flag_CH = 2;

						if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
							Message msg2 = textViewUpdateHandler.obtainMessage();
							msg2.obj = mContext.getResources().getString(R.string.blackbox_view_camera_rear);
							textViewUpdateHandler.sendMessage(msg2);
						} else {
							Message msg2 = textViewUpdateHandler.obtainMessage();
							msg2.obj = mContext.getResources().getString(R.string.blackbox_camera_rear);
							textViewUpdateHandler.sendMessage(msg2);
						}

						if (camreversed_flag == 2) {
							Message msg2 = buttonReversedUpdateHandler.obtainMessage();
							msg2.obj = false;
							buttonReversedUpdateHandler.sendMessage(msg2);
						} else {
							Message msg2 = buttonReversedUpdateHandler.obtainMessage();
							msg2.obj = true;
							buttonReversedUpdateHandler.sendMessage(msg2);
						}
					} else {
						flag_CH = 1;

						if (MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH) {
							Message msg2 = textViewUpdateHandler.obtainMessage();
							msg2.obj = mContext.getResources().getString(R.string.blackbox_view_camera_front);
							textViewUpdateHandler.sendMessage(msg2);
						} else {
							Message msg2 = textViewUpdateHandler.obtainMessage();
							msg2.obj = mContext.getResources().getString(R.string.blackbox_camera_front);
							textViewUpdateHandler.sendMessage(msg2);
						}

						Message msg2 = buttonReversedUpdateHandler.obtainMessage();
						msg2.obj = true;
						buttonReversedUpdateHandler.sendMessage(msg2);
					}
				}

				break;

			// 접속 상태 응답
			case 41023:

				if (MainProtocol.targetActivity < 0) {
				} else {

					result12 = new MainProtocol.CNSResult(buff);

					// A negative result, 2 or 3 each dismiss the dialog and show an error alert
					// that ends the process on OK; 0 asks for the config with 41012, whose 41013
					// reply continues the startup; other values do nothing.
					if (result12.getResult() < 0) { // 다른 단말 접속 중
						Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 ?\u0417\u0416\u0420");

						if (mProgressDialog != null)
							mProgressDialog.dismiss();

						String[] tmp = new String[] { mContext.getResources().getString(R.string.preview_error_title), mContext.getResources().getString(R.string.preview_error_noentry_already_connected) };
						mAnotherPhone = 1;
						msg = displayErrorAlertHandler.obtainMessage();
						msg.obj = tmp;
						displayErrorAlertHandler.sendMessage(msg);
					} else if (result12.getResult() == 0) { // 처리 성공
						Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 ??\u00b0\u0448");

						MainProtocol.send(41012, null, 0);
					} else if (result12.getResult() == 2) { // 재생 중
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
						Logger.d("MainFreeView# NAT_CMD_NET_CONNECT_STATE3 \u0410\u0437?\u044d\u0411\u042f");

						String[] tmp = new String[] { mContext.getResources().getString(R.string.preview_error_title), mContext.getResources().getString(R.string.preview_error_noentry_playback) };

						msg = displayErrorAlertHandler.obtainMessage();
						msg.obj = tmp;
						displayErrorAlertHandler.sendMessage(msg);
					} else if (result12.getResult() == 3) {   // 사진보기 중
						if (mProgressDialog != null)
							mProgressDialog.dismiss();

						String[] tmp = new String[] { mContext.getResources().getString(R.string.preview_error_title), mContext.getResources().getString(R.string.preview_error_noentry_view_photo) };

						msg = displayErrorAlertHandler.obtainMessage();
						msg.obj = tmp;
						displayErrorAlertHandler.sendMessage(msg);
					}
				}
				break;
			default:
				Logger.d("MainFreeView# what????????");
				break;
		}
	}

	final static Handler VoltUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: 124 becomes 12.4 and is shown as "12.4V".
			int voltTenths = msg.arg1;
			Logger.e("obj = " + voltTenths);

			double div = voltTenths * 0.1;

			String strVolt = String.format("%2.1fV", div);
			tvVolt.setText(strVolt);
		}
	};

	final static Handler buttonUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// true selects the sound-off icon and false the sound-on icon; either way the button
			// is re-enabled after waiting for a reply.
			boolean voice = (Boolean) msg.obj;
			if (voice) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.icon_video_sound_off_normal);

				mButtonVoiceRecord.setBackground(d);

			} else {
				Drawable d = mContext.getResources().getDrawable(R.drawable.icon_video_sound_on_normal2);
				mButtonVoiceRecord.setBackground(d);
			}

			mButtonVoiceRecord.setEnabled(true);
		}
	};

	/**
	 * true shows the left-reversed icon, used for the front camera and the unmirrored rear camera;
	 * false shows the right-reversed icon for the mirrored rear camera.
	 */
	final static Handler buttonReversedUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean checked = (Boolean) msg.obj;
			if (checked) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.icon_cam_leftreversed);
				mButtonCamReversed.setBackground(d);
			} else {
				Drawable d = mContext.getResources().getDrawable(R.drawable.icon_cam_right_reversed);
				mButtonCamReversed.setBackground(d);
			}
		}
	};

	/**
	 * Sets the camera label text from msg.obj.
	 */
	final static Handler textViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			tvCh.setText(str);
		}
	};

	@Override
	protected void onStart() {
		Logger.d("#### " + getClass().getName() + "::onStart ####");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger.d("#### " + getClass().getName() + "::onRestart ####");
		super.onRestart();
	}

	//최초 실행했을 때도 이함수로 옴
	@Override
	protected void onResume() {
		// Runs on first start and on each return. It computes the gateway address; on the recorder
		// network it shows the preparing dialog, arms the 20-second watchdog and, 500 ms later,
		// connects, then sends 41022 after a further 1000 ms and 41018 after 1500 ms. Off that
		// network it shows the Wi-Fi required message and the settings dialog.
		Logger.d("#### " + getClass().getName() + "::onResume ####");
		super.onResume();

		MainProtocol.OnStopFlag = true;
		wifi_level_flag = false;

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		int ip = wifiManager.getDhcpInfo().gateway;
		// The gateway is a little-endian int printed lowest byte first; for example 0x0101A8C0
		// becomes 192.168.1.1.
		ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Logger.d("#### " + getClass().getName() + " ipAddress = " + ipAddress);

		SsidInfo();

		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		String currentName = new String();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiName = wifiInfo.getSSID();

		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			FileDownDialog();

			// If no frame has reached handler by then, WiFiLevelCheck shows the failure alert.
			WiFiLevelUpdateHandler.postDelayed(mWiFiLeVelUpdate, 20000);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SocKetConnect();

					if (wifi_connecterror_flag) {
						// 1000ms후에 접속상태(41022) 전송
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
								msg.index = 4;

								MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
								msg2.index = 1;
								if (MainProtocol.sendData(41022, msg.getBytes(), msg2.getBytes(), 0) >= 0) {
									Logger.d("#### " + getClass().getName() + "NAT_CMD_NET_CONNECT_STATE ??\u00b0\u0448");
								}
							}
						}, 1000);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
								msg.index = 1;
								if (MainProtocol.send(41018, msg.getBytes(), 0) >= 0) {
									Logger.d("#### " + getClass().getName() + " \u00b7\u2116\u0414\u042a?\u0435?\u0412 ??\u00b0\u0448");
								}
							}
						}, 1500);
					}
				}
			}, 500);
		} else {

			String noWiFi = getResources().getString(R.string.wifi_connection_required);
			tvSsid.setText(noWiFi);

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			Toast.makeText(this, noWiFi, Toast.LENGTH_SHORT).show();
			Logger.d("SSID ?\u042e\u00b6\u04431111111111");
			WiFi_Error_box();
		}
	}

	//프리뷰화면에서 다른곳으로 넘어갈때 실행함
	@Override
	protected void onPause() {
		Logger.d("#### " + getClass().getName() + "onPause");
		super.onPause();

		// The render thread stops at its next pass and calls naStop itself as it exits.
		freeviewstop_flag = 1;

		if (WiFiLevelUpdateHandler != null)
			WiFiLevelUpdateHandler.removeCallbacks(mWiFiLeVelUpdate);

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		int ip = wifiManager.getDhcpInfo().gateway;
		String ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

		//현재접속한 와이파이가 녹화기 와이파이 일경우 프리뷰 중지 명령을 보낸다.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			// On the recorder network: the PreViewOff frame after 500 ms, 41018 with index 0 now,
			// and the voltage poll cancelled if one is pending.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PreViewOff();
				}
			}, 500);

			MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
			msg.index = 0;
			if (MainProtocol.send(41018, msg.getBytes(), 0) >= 0) {
				Logger.e("\u00b7\u2116\u0414\u042a?\u0435 OFF ??\u00b0\u0448");
			}

			// Only a pending poll message is removed; isStop is set and mcount reset along with
			// it.
			if (mHandler_volt.hasMessages(mwhat)) {
				mHandler_volt.removeMessages(mwhat);
				isStop = true;
				mcount = 0;
			}
		}
	}

	@Override
	protected void onStop() {
		Logger.d("#### " + getClass().getName() + "::onStop ####");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.d("#### " + getClass().getName() + "::onDestroy ####");

		super.onDestroy();
	}

	/**
	 * Back and Home both end the process after sending 41022 with index 0; only Back asks first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				String exitString = getResources().getString(R.string.app_exit);
				String questionString = getResources().getString(R.string.app_exit_quest);
				String okString = getResources().getString(R.string.action_yes);
				String noString = getResources().getString(R.string.action_no);

				// Yes sends 41022 with index 0, closes the socket and streams, turns Wi-Fi off and
				// kills the process; No leaves everything running.
				new AlertDialog.Builder(MainActivity.context).setTitle(exitString).setMessage(questionString).setPositiveButton(okString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

						MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
						msg.setIndex(0);

						MainProtocol.send(41022, msg.getBytes(), -1);

						try {
							if (MainProtocol.mSock != null) {
								MainProtocol.mSock.close();

								MainProtocol.m_out_stream.close();
								MainProtocol.m_in_stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (wifiManager != null && wifiManager.isWifiEnabled() == true) {
							wifiManager.setWifiEnabled(false);
						}
						Process.killProcess(Process.myPid());

					}
				}).setNegativeButton(noString, null).show();
				// Consumed, so the default handling does not close the screen whatever the answer.
				return true;

			// Home ends the process at once, in the same order as the Back confirmation, as Home
			// does on the other screens. Other keys go to the default handling.
			case KeyEvent.KEYCODE_HOME:
				WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(0);

				MainProtocol.send(41022, msg.getBytes(), -1);

				try {
					if (MainProtocol.mSock != null) {
						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (manager.isWifiEnabled() == true) {
					manager.setWifiEnabled(false);
				}

				Process.killProcess(Process.myPid());
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Instance form of the shutdown alert, used for decoder failure and by the watchdog; OK sends
	 * 41022 with index 0, closes the socket and streams, turns Wi-Fi off and kills the process.
	 */
	public void displayPlayFailedAlert(String title, String message) {
		String okText = getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				MainProtocol.CNSSimpleIndex msg = new MainProtocol.CNSSimpleIndex();
				msg.setIndex(0);

				MainProtocol.send(41022, msg.getBytes(), -1);

				if (MainProtocol.mSock != null) {
					try {

						MainProtocol.mSock.close();

						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (wifiManager2 != null && wifiManager2.isWifiEnabled()) {
					wifiManager2.setWifiEnabled(false);
				}
				Process.killProcess(Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/*********************************************************
	 * WiFi_Error_box
	 *********************************************************/
	public void WiFi_Error_box() {
		String message = mContext.getResources().getString(R.string.preview_wifi_error_box_title);
		String yesText = "[?\u0429\u0410\u041c?\u0443\u00b7\u041e\u00b1\u0427 \u0411?\u0451\u0441]";

		// The left button opens the Wi-Fi settings and the right one closes the dialog.
		mCustomDialog = new CustomDialog(this, yesText, message, leftListener, rightListener);

		mCustomDialog.show();
	}

	//팝업창에서 "설정"버튼 눌렀을시
	private View.OnClickListener leftListener = new View.OnClickListener() {
		// Turns Wi-Fi on if it is off, clears MainProtocol.OnStopFlag, opens the system Wi-Fi
		// settings in a new task and closes the dialog.
		public void onClick(View v) {
			Logger.e("wifi ?\u0429\u0410\u041c?\u0443\u00b7\u041e\u00b1\u0427 ??\u00b0\u0431 \u2116\u0446\u0416\u00b0 \u0415?\u0451?");
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (wifiManager != null && wifiManager.isWifiEnabled() == false) {
				wifiManager.setWifiEnabled(true);
			}
			MainProtocol.OnStopFlag = false;

			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			MainFreeView.this.startActivity(intent);

			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
		}
	};

	//팝업창에서 "닫기"버튼 눌렀을시
	private View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			Logger.e("wifi ?\u0429\u0410\u041c?\u0443\u00b7\u041e\u00b1\u0427 \u0413\u043b?\u0422 \u2116\u0446\u0416\u00b0 \u0415?\u0451?");
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same settings jump as leftListener, for the view with id imageViewDialog.
			if (v.getId() == R.id.imageViewDialog) {
				alert.setNegativeButton(android.R.string.cancel, null);

				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				if (wifiManager != null && wifiManager.isWifiEnabled() == false) {
					wifiManager.setWifiEnabled(true);
				}
				MainProtocol.OnStopFlag = false;

				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				MainFreeView.this.startActivity(intent);
			}
		}
	};

	/**
	 * Posted 20 seconds after onResume on the recorder network.
	 */
	Runnable mWiFiLeVelUpdate = new Runnable() {

		@Override
		public void run() {
			WiFiLevelCheck();
		}
	};

	public void WiFiLevelCheck() {
		// wifi_level_flag is cleared in each onResume and set by the first frame shown while the
		// dialog is up.
		if (!wifi_level_flag) {
			Logger.d("#### " + getClass().getName() + " WiFiLevelCheck");

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// When another phone holds the connection its error alert is already showing, so only
			// a log line is written.
			if (mAnotherPhone != 1)
				displayPlayFailedAlert(mContext.getResources().getString(R.string.preview_error_title), mContext.getResources().getString(R.string.preview_error_wifi_level_failed));
			else
				Logger.e("mAnotherPhone" + mAnotherPhone);
		} else {
			Logger.d("#### " + getClass().getName() + " WiFiLevelCheck ??\u00b0\u0448");
		}
	}

	//파일 리스트 항목을 현재 파일리스트 화면(6~9)에 전달
	private Handler fileListItemHandler = new Handler() {
		// Passes one list entry to the list screen selected by targetActivity 6 to 9, with the
		// running count; entries for any other value are dropped and not counted.
		@Override
		public void handleMessage(Message msg) {
			String filename = (String) msg.obj;
			int file_channel = msg.arg1;
			Logger.e("filename = " + filename);

			if (filename != null) {
				Logger.e("Haneul MainProtocol.targetActivity :  " + MainProtocol.targetActivity);
				if (MainProtocol.targetActivity == 6) {
					count_filedonw++;

					MainFileListView_blackbox2.liststart(filename, file_channel, count_filedonw);
					Logger.e("Haneul filelist ACTIVITY_ID_FILELIST_REGULAR");
				} else if (MainProtocol.targetActivity == 7) {
					count_filedonw++;
					MainFileListView_blackbox3.liststart(filename, file_channel, count_filedonw);
				} else if (MainProtocol.targetActivity == 8) {
					count_filedonw++;
					MainFileListView_blackbox4.liststart(filename, file_channel, count_filedonw);
				} else if (MainProtocol.targetActivity == 9) {
					count_filedonw++;
					MainFileListView_blackbox5.liststart(filename, file_channel, count_filedonw);
				}
			}
		}
	};

	/**
	 * Writes a 9-byte frame straight to the shared stream rather than through MainProtocol.send.
	 * Byte 8 is the XOR of bytes 0 to 7: 2^32^2^4^0^0^0^3 = 39 (0x27). Write errors are printed
	 * and ignored.
	 */
	public void PreViewOff() {

		byte[] dataTx = new byte[256];

		dataTx[0] = 2;//1
		dataTx[1] = 32;//2
		dataTx[2] = 2;//3
		dataTx[3] = 4;//4

		dataTx[4] = 0;
		dataTx[5] = 0;
		dataTx[6] = 0;
		dataTx[7] = 3;//8
		int index;
		//체크섬: 0~7 바이트 XOR
		dataTx[8] = dataTx[0];
		for (index = 1; index < 8; index++) {
			dataTx[8] = (byte) (dataTx[8] ^ dataTx[index]);
		}

		try {
			MainProtocol.m_out_stream.write(dataTx, 0, 9);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.e("\u0417\u042a?\u0435\u0416\u0449 ?\u0443?\u0413 \u0417\u0411\u0451\u00ae?\u0434 \u0411\u00a4\u0411\u0446");

	}

	/**
	 * State 0 sets width and height to 1280x720 and any other value to 780x560; 250 ms later
	 * mAttacher is replaced by a new FIT_XY attacher on tmpIv. backbit is left alone; the render
	 * thread resizes it when bOrientation is set.
	 */
	public void viewzoom(int state) {
		if (state == 0) {
			width = 1280;
			height = 720;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

				}
			}, 250);
		} else {
			width = 780;
			height = 560;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);

				}
			}, 250);
		}
	}

	//5초마다 전압 요청(40908)
	Handler mHandler_volt = new Handler() {
		// Voltage poll. With every reply answered: mcount 0 drops to -1, a request goes out, the
		// reply brings it back to 0. With one reply missing: the next tick takes -1 to -2 and
		// sends nothing; the tick after reaches -3 and stops polling with isStop true and mcount
		// 0.
		@Override
		public void handleMessage(Message msg) {
			Logger.e("Haneul isStop: " + isStop + "   mcount: " + mcount);
			// After a stop, a queued poll returns early only once mcount has reached 10; below
			// that it runs as usual.
			if (isStop) {
				if (mcount >= 10) {
					return;
				}
			}

			Logger.e("Haneul mHandler_volt 여기는 언제 타는지?");
			Logger.e("Haneul 프리뷰 연동 완료 후");
			// Rescheduled before the checks, so every pass that gets past the isStop test queues
			// the next one 5 seconds later.
			mHandler_volt.sendEmptyMessageDelayed(mwhat, 5000);

			mcount--;
			Logger.e("mcount = " + mcount);

			if (ipAddress.equals(MainProtocol.SERVERIP)) {
				MainProtocol.CNSSimpleIndex msg2 = new MainProtocol.CNSSimpleIndex();
				msg2.setIndex(0);
				// A request goes out only while mcount is -1, meaning the previous one was
				// answered, and only while targetActivity is 0; UnExtVolt then marks it pending.
				if (mcount >= -1) {
					if (MainProtocol.targetActivity == 0) {
						MainProtocol.send(40908, msg2.getBytes(), 0);
						UnExtVolt = 1;
					}
				} else {
					UnExtVolt = 0;
				}
			}

			if (mcount == -3) {
				Logger.e("volt error");
				if (mHandler_volt.hasMessages(mwhat)) {
					mHandler_volt.removeMessages(mwhat);
					isStop = true;
					mcount = 0;
				}
			}
		}
	};
}
