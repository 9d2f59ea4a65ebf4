/*
 * Plays a recording from the recorder remotely. onCreate sends request 8200 for the chosen file,
 * and the reply 8201 reaches onReceive on the receive thread. playHandler then shows the duration,
 * sets up the native decoder and a bitmap of the video size, and starts a render thread. That
 * thread fills the shared static bitmap and posts frameHandler to show it, until Back sets
 * freeviewstop_flag or renderFrame fails. The state is static so the static receive path and the
 * handlers reach the newest screen.
 */
package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltatia.w350.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//녹화 파일 원격 재생: 8200 으로 파일을 요청하고 8201(크기, 재생시간)을 받으면 라이브뷰처럼 프레임을 그린다
public class MainFileFreeView extends Activity {

	private static Context mContext;
	private static ImageView tmpIv;
	private static TextView tvTime;
	private static Bitmap backbit;
	/**
	 * 0 while frames are rendered, 1 when stopped. It starts at 1, so the render loop runs only
	 * after playHandler clears it.
	 */
	private static int freeviewstop_flag = 1;

	static {
		// Same libraries, same order as MainFreeView.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}

	private static native int naInit(String w, String h, String filePath, int info);

	private static native int[] naGetVideoRes();

	private static native int naSetup(int w, int h);

	private static native int renderFrame(Bitmap bitmap);

	private static native void naStop();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filefreeview);

		mContext = this;
		MainProtocol.OnStopFlag = false;

		tmpIv = (ImageView) findViewById(R.id.musicimage);
		tvTime = (TextView) findViewById(R.id.tvPlayTime);

		Intent intent = getIntent();
		// Missing extras fall back to 0; file_stae is only logged here.
		int file_index = intent.getIntExtra("file_index", 0);
		String file_stae = intent.getStringExtra("file_stae");
		int file_ch = intent.getIntExtra("file_ch", 0);
		Logger.d("MainFileFreeView# file_index = " + file_index + " file_stae = " + file_stae + " file_ch = " + file_ch);

		// 8200: 종류(현재 탭 0 상시, 1 이벤트, 2 주차, 3 사진), 파일 번호, 채널. 응답 8201 은 target 10 으로 온다
		byte[] payload = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(MainFileListView_blackbox1.flag_black - 2).putInt(file_index).putInt(file_ch).array();
		MainProtocol.send(8200, payload, 10);
	}

	/**
	 * Called on MainFreeView's receive thread; UI work goes through the handlers.
	 */
	public static void onReceive(int cmd, byte[] data) {
		switch (cmd) {
		case 8201:
			MainProtocol.CNSResultFileStart result = new MainProtocol.CNSResultFileStart(data);
			Logger.d("MainFileFreeView# size = " + result.getFileSize() + " duration = " + result.getDuration());
			// A size of zero or less shows the error alert and playback never starts.
			if (result.getFileSize() <= 0) {
				displayErrorAlertHandler.sendEmptyMessage(0);
			} else {
				// The duration in seconds rides in arg1.
				playHandler.sendMessage(playHandler.obtainMessage(0, result.getDuration(), 0));
			}
			break;
		}
	}

	//재생시간 표시 후 프레임 수신 시작 (MainFreeView.screen_mode 와 같은 순서)
	final static Handler playHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int duration = msg.arg1;
			// For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, shown
			// as 01:02:05.
			tvTime.setText(String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));

			// A negative result shows the error alert, and no bitmap or render thread is created.
			if (naInit("abc", "abc", "a", 0) < 0) {
				Logger.d("MainFileFreeView# nainit failed!!");
				displayErrorAlert();
				return;
			}
			int[] res = naGetVideoRes();
			// res[0] is the width and res[1] the height, in the order naSetup takes them. The
			// render thread writes this one bitmap and the main thread displays it.
			backbit = Bitmap.createBitmap(res[0], res[1], Bitmap.Config.ARGB_8888);
			naSetup(res[0], res[1]);

			// The flag must be cleared before the thread starts, or the loop would end at once.
			freeviewstop_flag = 0;
			onFreeView();
		}
	};

	//프레임 표시 핸들러
	final static Handler frameHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each message redraws the same bitmap object with whatever frame it holds now.
			tmpIv.setImageBitmap(backbit);
			tmpIv.invalidate();
		}
	};

	// Renders until Back sets the stop flag or renderFrame fails, then stops the native player.
	private static void onFreeView() {
		new Thread() {
			@Override
			public void run() {
				// The flag is checked before every frame, so Back stops the loop after at most one
				// more frame.
				while (freeviewstop_flag == 0 && renderFrame(backbit) >= 0) {
					frameHandler.sendEmptyMessage(0);
				}
				// naStop runs on the render thread whichever way the loop ended.
				naStop();
				Logger.d("MainFileFreeView# renderFrame stop");
			}
		}.start();
	}

	final static Handler displayErrorAlertHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Shows the alert on the main looper, since onReceive runs on the receive thread.
			displayErrorAlert();
		}
	};

	// OK closes the screen
	public static void displayErrorAlert() {
		String okText = mContext.getResources().getString(R.string.action_confirm);
		String message = mContext.getResources().getString(R.string.file_playback_error);
		String title = mContext.getResources().getString(R.string.file_playback_error_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog cannot be cancelled, so only OK dismisses it, and OK also finishes the
		// screen.
		builder.setMessage(message).setCancelable(false).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((MainFileFreeView) mContext).finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * Back stops rendering and closes the screen, and still passes the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The render thread sees this value at its next check and stops the native player.
			freeviewstop_flag = 1;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
