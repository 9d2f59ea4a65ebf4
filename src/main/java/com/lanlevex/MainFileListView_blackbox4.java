package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatia.w350.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//주차 파일 리스트 (블랙박스 세번째 탭): 목록 요청 2 / target 8, 다운로드 종류 2, BELTATIA/PARK
public class MainFileListView_blackbox4 extends Activity {

	private static final String FILEFOLDER = "/BELTATIA/PARK/";

	int total_filecount;
	int time_sec = 0;
	int up_down_flag = 0;
	private ProgressDialog mProgressDialog;

	private static Context mContext;
	public static ProgressDialog mProgressDialog2;
	public static ListView mListView;
	public static MyListAdapter mMyAdapte;
	public static ArrayList<MyItem> marItem;
	static int file_flag;

	/**
	 * Ascending by order only; addItems reverses the result afterwards.
	 */
	private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
		public int compare(MyItem mine, MyItem mine2) {
			return mine.order < mine2.order ? -1 : mine.order > mine2.order ? 1 : 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox3);

		mContext = this;

		// permitAll lets this activity write to the control socket on the main thread
		// (RecordOnOff and Filedown run from Handler posts there).
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File direct = new File(Environment.getExternalStorageDirectory() + FILEFOLDER);
			if (!direct.exists()) {
				direct.mkdirs();
			}
		}

		// The sort direction is saved under "save_edit". 0 keeps device order with the "up" icon;
		// any other value reverses the list (see FileList and addItems).
		SharedPreferences pre = getSharedPreferences("save_edit", MODE_PRIVATE);
		up_down_flag = pre.getInt("save_edit", 0);

		// KR or the English default first, then TW/HK/CN, VN, JP and IL override it.
		String country = getResources().getConfiguration().locale.getCountry();
		int[] icons = up_down_flag == 0
				? new int[] { R.drawable.updown_up, R.drawable.updown_up_eng, R.drawable.updown_up_chn,
						R.drawable.updown_up_viet, R.drawable.updown_up_ja, R.drawable.updown_up_iw }
				: new int[] { R.drawable.updown_down, R.drawable.updown_down_eng, R.drawable.updown_down_chn,
						R.drawable.updown_down_viet, R.drawable.updown_down_ja, R.drawable.updown_down_iw };
		int icon = country.equals("KR") ? icons[0] : icons[1];
		if (country.equals("TW") || country.equals("HK") || country.equals("CN"))
			icon = icons[2];
		if (country.equals("VN"))
			icon = icons[3];
		if (country.equals("JP"))
			icon = icons[4];
		if (country.equals("IL"))
			icon = icons[5];
		MainFileListView_blackbox1.btn_descend.setBackgroundResource(icon);

		checkUpdate.start();

		MainFreeView.freeviewstop_flag = 1;

		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiMgr.getDhcpInfo();
		// DhcpInfo keeps the gateway's first octet in the lowest byte.
		String ipAddress = String.format("%d.%d.%d.%d", (dhcp.gateway & 0xff), (dhcp.gateway >> 8 & 0xff),
				(dhcp.gateway >> 16 & 0xff), (dhcp.gateway >> 24 & 0xff));

		// The recorder is asked only when the phone's gateway is the recorder: the loading dialog
		// now, RecordOnOff at 1.5 s, the list request at 2 s.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			FilListDialog();

			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					RecordOnOff();
				}
			}, 1500);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					FileList(up_down_flag);
				}
			}, 2000);
		} else {
			Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
		}

		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MyItem>();
		mMyAdapte = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);
		mListView.setAdapter(mMyAdapte);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long id) {
				// The device index counts in original order; with the reversed list, row 0 of 10
				// is index 9.
				int file_position = position;
				if (file_flag == 1) {
					file_position = total_filecount - 1 - position;
				}

				MyItem item = marItem.get(position);
				Logger.d("MainFileListView_blackbox4# play " + item.sCustId + " " + item.sCustId2);

				// Packed channel words and two-camera files ask for the camera; the rest play the
				// front camera directly.
				if (MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19
						|| MainProtocol.VER_CHECK == 13 || MainProtocol.VER_CHECK == 20
						|| item.sCustId2.equals("2")) {
					SetupList(false, item, file_position);
				} else {
					FilePlay(item.sCustId.substring(16, 17), file_position, 0);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			// btn_descend is disabled while the list moves and enabled again when it stops.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				MainFileListView_blackbox1.btn_descend
						.setEnabled(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		});
	}

	/**
	 * Camera picker for playback (down false) or download (down true). Versions 13, 16, 19 and 20
	 * pack the rear-camera flags into the channel word (bytes 0..2 for 13, 0..1 for the others);
	 * the other versions offer front and rear when the word is "2", else the front camera only.
	 */
	public void SetupList(final boolean down, final MyItem item, final int file_pos) {
		final ArrayList<Integer> chs = new ArrayList<Integer>();
		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		chs.add(0);
		items.add(getResources().getString(R.string.blackbox_camera_front));

		if (MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19
				|| MainProtocol.VER_CHECK == 13 || MainProtocol.VER_CHECK == 20) {
			int[] rear = { R.string.blackbox_camera_rear1, R.string.blackbox_camera_rear2, R.string.blackbox_camera_rear3 };
			byte[] flags = MainFileListView_blackbox3.intTobyte(Integer.parseInt(item.sCustId2));
			for (int i = 0; i < (MainProtocol.VER_CHECK == 13 ? 3 : 2); i++) {
				if (flags[i] == 1) {
					chs.add(i + 1);
					items.add(getResources().getString(rear[i]));
				}
			}
		} else if (item.sCustId2.equals("2")) {
			chs.add(1);
			items.add(getResources().getString(R.string.blackbox_camera_rear));
		}

		new AlertDialog.Builder(MainActivity.context)
				.setTitle(down ? R.string.file_download_title : R.string.file_playback_title)
				.setIcon(R.drawable.ic_launcher)
				.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (down) {
							FileDown(item.sCustId, file_pos, chs.get(which));
						} else {
							FilePlay(item.sCustId.substring(16, 17), file_pos, chs.get(which));
						}
					}
				}).show();
	}

	public void FilePlay(String file_stae, int file_pos, int file_ch) {
		Intent free_live = new Intent(MainFileListView_blackbox4.this, MainFileFreeView.class);
		free_live.putExtra("file_index", file_pos);
		free_live.putExtra("file_stae", file_stae);
		free_live.putExtra("file_ch", file_ch);
		startActivity(free_live);
	}

	/**
	 * Download of one camera, timed like the other lists: progress dialog now, request after
	 * 500 ms, data sockets after 2 s. The raw file is the first 17 characters plus A to D.
	 */
	public void FileDown(String name, final int file_pos, final int file_ch) {
		final String filename = name.substring(0, 17) + (char) ('A' + file_ch);

		FileDownDialog();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Filedown(file_pos, file_ch);
			}
		}, 500);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				new Thread(new TCPclient(filename, file_ch)).start();
			}
		}, 2000);
	}

	public static void liststart(String filename, int file_channel, int order) {
		addItems(filename, file_channel, order);
	}

	/**
	 * Queues one row, 100 ms later on the calling thread's Looper (MainFreeView calls it on the
	 * UI thread). With a non-zero sort flag the list is re-sorted by order and reversed.
	 */
	public static void addItems(final String fliename, final int file_ch, final int order) {
		Runnable run = new Runnable() {
			public void run() {
				marItem.add(new MyItem(fliename, String.valueOf(file_ch), order));
				if (file_flag != 0) {
					Collections.sort(marItem, myComparator2);
					Collections.reverse(marItem);
				}
				mMyAdapte.notifyDataSetChanged();
			}
		};

		Handler mHandler = new Handler();
		mHandler.postDelayed(run, 100);
	}

	// 상시 녹화 끄기 (41018, 0)
	public void RecordOnOff() {
		MainProtocol.CNSSimpleIndex deviceIndex = new MainProtocol.CNSSimpleIndex();
		deviceIndex.setIndex(0);
		MainProtocol.send(41018, deviceIndex.getBytes(), 8);
	}

	/**
	 * Touches only static state, so the sort button can call it on a bare instance. The flag is
	 * set before the list is cleared and the request is sent.
	 */
	public void FileList(int file_flag) {
		MainProtocol.CNSSimpleIndex deviceIndex = new MainProtocol.CNSSimpleIndex();
		deviceIndex.setIndex(2);
		MainFileListView_blackbox4.file_flag = file_flag;

		marItem.clear();
		MainProtocol.send(40997, deviceIndex.getBytes(), 8);
	}

	// 파일 요청 8200: 종류 2(주차), 파일 번호, 채널
	public void Filedown(int file_index, int file_ch) {
		byte[] payload = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(2).putInt(file_index).putInt(file_ch).array();
		MainProtocol.send(8200, payload, 8);
	}

	/**
	 * Closes only the download dialog; the list-loading dialog is mProgressDialog2.
	 */
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void FileDownDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = mContext.getResources().getString(R.string.file_downloading);
				mProgressDialog = ProgressDialog.show(MainActivity.context, "", msg, true);
			}
		});
	}

	public void FilListDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = getResources().getString(R.string.file_list_loading);
				mProgressDialog2 = ProgressDialog.show(MainActivity.context, "", msg, true);
			}
		});
	}

	/**
	 * Back asks before exiting; the event is consumed, so only Yes closes the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MainActivity.context)
					.setTitle(getResources().getString(R.string.app_exit))
					.setMessage(getResources().getString(R.string.app_exit_quest))
					.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

							// Disconnect (41022, 0), close the socket, then Wi-Fi off and exit.
							MainProtocol.CNSSimpleIndex deviceIndex1 = new MainProtocol.CNSSimpleIndex();
							deviceIndex1.setIndex(0);
							MainProtocol.send(41022, deviceIndex1.getBytes(), -1);
							try {
								if (MainProtocol.mSock != null) {
									MainProtocol.mSock.close();
									MainProtocol.m_out_stream.close();
									MainProtocol.m_in_stream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

							SystemClock.sleep(100);

							if (wm != null && wm.isWifiEnabled()) {
								wm.setWifiEnabled(false);
							}
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(getResources().getString(R.string.action_no), null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Dismisses the file list progress dialog after about ten seconds
	private Thread checkUpdate = new Thread() {
		public void run() {
			try {
				while (time_sec <= 5) {
					Thread.sleep(2000);
					time_sec++;
					if (time_sec >= 5 && mProgressDialog2 != null)
						mProgressDialog2.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * msg.obj is a String[] of title then message.
	 */
	Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] temp = (String[]) msg.obj;
			displayInfoAlert(temp[0], temp[1]);
		}
	};

	/**
	 * Same, but confirming restarts MainActivity, closes the shared socket and ends the process.
	 */
	Handler displayAlertFileDownFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] temp = (String[]) msg.obj;
			displayFileDownAlert(temp[0], temp[1]);
		}
	};

	public void displayInfoAlert(String title, String msg) {
		String current_yes = MainActivity.context.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.context);
		builder1.setMessage(msg).setCancelable(false).setPositiveButton(current_yes, null);

		AlertDialog info = builder1.create();
		info.setTitle(title);
		info.setIcon(R.drawable.ic_launcher);
		info.show();
	}

	public void displayFileDownAlert(String title, String msg) {
		String current_yes = MainActivity.context.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.context);
		builder1.setMessage(msg).setCancelable(false).setPositiveButton(current_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent mainActivity = new Intent(mContext, MainActivity.class);
				mContext.startActivity(mainActivity);
				((MainFileListView_blackbox4) mContext).finish();

				if (MainProtocol.mSock != null) {
					try {
						MainProtocol.mSock.close();
						MainProtocol.m_out_stream.close();
						MainProtocol.m_in_stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		AlertDialog info = builder1.create();
		info.setTitle(title);
		info.setIcon(R.drawable.ic_launcher);
		info.show();
	}

	private void PostAlert(Handler handler, int msgId) {
		String[] temp = { mContext.getResources().getString(R.string.file_download_title2),
				mContext.getResources().getString(msgId) };
		Message message = handler.obtainMessage();
		message.obj = temp;
		handler.sendMessage(message);
	}

	// 상대가 연결을 닫을 때(-1)까지 받아 파일로 저장
	static void Receive(Socket socket, String path) throws IOException {
		InputStream in = socket.getInputStream();
		FileOutputStream out = new FileOutputStream(path);
		try {
			byte[] buff = new byte[4096];
			int bytesRead;
			while ((bytesRead = in.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, bytesRead);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Downloads one recording into FILEFOLDER + filename: the video from FILEDOWNPORT, the audio
	 * from AUDIOPORT in parallel into filename + ".pcm"; then merges them into filename + ".mp4"
	 * and deletes the raw, .pcm and .aac files.
	 */
	private class TCPclient implements Runnable {
		private int file_ch;
		private String filename;

		public TCPclient(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
		}

		@Override
		public void run() {
			String rawfilepath = Environment.getExternalStorageDirectory() + FILEFOLDER + filename;
			try {
				Socket socket = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);
				new Thread(new TCPclient_audio(rawfilepath + ".pcm")).start();
				try {
					Receive(socket, rawfilepath);
				} finally {
					socket.close();
				}

				// Nothing waits on the audio thread; this 3 s pause is the only gap before the
				// parser reads the .pcm file.
				Thread.sleep(3000);
				MainMP4ParSer.MainMP4ParSer(rawfilepath, rawfilepath + ".pcm", file_ch);

				new File(rawfilepath).delete();
				new File(rawfilepath + ".pcm").delete();
				new File(rawfilepath + ".aac").delete();

				dismissProgress();
				PostAlert(displayAlertHandler, R.string.file_download_complete);
			} catch (Exception e) {
				Logger.e("MainFileListView_blackbox4# download error = " + e);
				dismissProgress();

				new File(rawfilepath).delete();
				new File(rawfilepath + ".pcm").delete();
				new File(rawfilepath + ".aac").delete();

				PostAlert(displayAlertFileDownFailHandler, R.string.file_download_error);
			}
		}
	}

	/**
	 * Writes the audio stream to path. Failures are only logged.
	 */
	private static class TCPclient_audio implements Runnable {
		private String path;

		public TCPclient_audio(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			try {
				Socket socket = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);
				try {
					Receive(socket, path);
				} finally {
					socket.close();
				}
			} catch (Exception e) {
				Logger.e("MainFileListView_blackbox4# audio error = " + e);
			}
		}
	}

	/**
	 * One list row: sCustId is the file name, sCustId2 the channel word as decimal text, order
	 * the sort key.
	 */
	public static class MyItem {
		int order = -1;
		String sCustId, sCustId2;

		MyItem(String id, String id2, int order) {
			this.order = order;
			sCustId = id;
			sCustId2 = id2;
		}
	}

	class MyListAdapter extends BaseAdapter {
		int layout;
		ArrayList<MyItem> alSrc;
		LayoutInflater lInflater;

		public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
			lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alSrc = aarSrc;
			layout = alayout;
		}

		@Override
		public int getCount() {
			return alSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return alSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null)
				view = lInflater.inflate(layout, parent, false);

			((TextView) view.findViewById(R.id.tvCoustId)).setText(alSrc.get(pos).sCustId);
			TextView ln2 = (TextView) view.findViewById(R.id.tvCoustId2);
			ln2.setText(alSrc.get(pos).sCustId2);
			ln2.setVisibility(View.GONE);

			// Keeps total_filecount equal to the list size for the reversed-index mapping.
			total_filecount = alSrc.size();

			Button send = (Button) view.findViewById(R.id.sendBtn);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is the row; with the reversed list it is mapped to the device index.
					int down_pos = pos;
					if (file_flag == 1) {
						down_pos = total_filecount - 1 - down_pos;
					}
					Logger.d("MainFileListView_blackbox4# download " + alSrc.get(pos).sCustId);
					SetupList(true, alSrc.get(pos), down_pos);
				}
			});

			return view;
		}
	}
}
