/*
 * Lists the files held on a device reached over Wi‑Fi and lets the user play or download each one
 * by camera channel. onCreate checks that the Wi‑Fi gateway equals MainProtocol.SERVERIP, shows a
 * loading dialog, then posts RecordOnOff after about 1.5 s and FileList after about 2 s. Rows
 * arrive through the static liststart and addItems path into the shared marItem list behind
 * MyListAdapter. Tapping a row opens a playback picker that starts MainFileFreeView. A row's
 * button opens a download picker that sends Filedown on the control stream and then starts
 * TCPclient, which pulls video and, through TCPclient_audio, audio on separate sockets.
 */
package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatia.w350.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Much of the state is static (marItem, mMyAdapte, mListView, mContext, file_flag) so the static
 * addItems can reach it; each onCreate rebinds these to the newest instance.
 */
public class MainFileListView_blackbox3 extends Activity {

	MainProtocol mprotocol;
	/**
	 * Row count of the adapter, refreshed on every getView call and used to mirror a position into
	 * a device index when the list is shown reversed.
	 */
	int total_filecount;
	/**
	 * Channel chosen in the last picker: 0 for front, 1 to 3 for rear cameras. Dialog clicks write
	 * it and the delayed Filedown and TCPclient runnables read it when they fire, so they use
	 * whatever value it holds at that moment.
	 */
	int download_ch;
	/**
	 * Text of the last tapped row: name part followed by channel part, as joined by
	 * MyListAdapter.getItem; the SetupList_4ch and SetupList_mk3w pickers slice it again.
	 */
	String file_vo;
	public static MyItem items;
	/**
	 * Orders rows by their order field, smallest first; addItems reverses the list after sorting,
	 * so the largest order ends up on top.
	 */
	private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
		private final Collator collator = Collator.getInstance();

		public int compare(MyItem mine, MyItem mine2) {

			return mine.order < mine2.order ? -1
					: mine.order > mine2.order ? 1 : 0;
		}
	};

	public static TextView tvCustId2;
	byte[] readdata = new byte[8199];
	byte[] readsize = new byte[8199];
	Socket socket = null;
	int time_sec = 0;
	public static ProgressDialog mProgressDialog2;
	/**
	 * Device file index for the last download button press, mirrored from the view position when
	 * file_flag is 1.
	 */
	int down_pos = 0;
	private LayoutInflater mInflater;
	/**
	 * Sort direction read from the save_edit preference; 0 selects the up arrow drawables and the
	 * value is handed to FileList, which stores it in file_flag.
	 */
	int up_down_flag = 0;

	private static Context mContext;
	/**
	 * Set while addItems has a row pending and cleared once that row is in the list and the
	 * adapter has been notified.
	 */
	private static boolean mLockListView;
	public static ListView mListView;
	public static MyListAdapter mMyAdapte;
	public static ArrayList<MainFileListView_blackbox3.MyItem> marItem;
	static int flag_count = 1;
	private FileOutputStream out;
	private FileOutputStream out_audio;
	private InputStream in;
	private InputStream in_audio;
	/**
	 * Nonzero keeps rows sorted in descending order and makes both click paths mirror the view
	 * position into a device index.
	 */
	static int file_flag;

	private Handler mHandler;
	private String country;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox3);

		// Kept static so the static addItems and the worker threads can reach this instance's
		// resources and cast it back to finish it.
		mContext = this;

		
		// The control writes in this class (RecordOnOff, Filedown and others) run on the main
		// thread from Handler callbacks; permitting everything keeps StrictMode from rejecting
		// that network use.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		File extern = Environment.getExternalStorageDirectory();

		String state = Environment.getExternalStorageState();
		String dirPath;
		// The folder is created only when external storage is mounted; mkdirs also creates any
		// missing parent folders.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			dirPath = extern + "/BELTATIA/EVENT/";

			String filename = extern + "/BELTATIA/EVENT/";
			File direct = new File(dirPath);

			if (!direct.exists()) {
				direct.mkdirs();
			}
		}

		// The locale's country code picks which localized arrow drawable is set on the sort button
		// below.
		country = getResources().getConfiguration().locale.getCountry();

		// A missing key yields 0, which is the up direction.
		SharedPreferences pre = getSharedPreferences("save_edit",
				MODE_PRIVATE);
		if (pre != null) {
			up_down_flag = pre.getInt("save_edit", 0);
			Log.e("HAN7", "up_down_flag3 =" + up_down_flag);
		}

		// KR gets its own art and every other country the English art first; the country checks
		// that follow replace the English art for TW, HK, CN, VN, JP and IL.
		if (up_down_flag == 0) {
			if (country.equals("KR")) {
				MainFileListView_blackbox1.btn_descend
						.setBackgroundResource(R.drawable.updown_up);
			} else {
				MainFileListView_blackbox1.btn_descend
						.setBackgroundResource(R.drawable.updown_up_eng);
			}

			
			  if (country.equals("TW") || country.equals("HK") ||
			  country.equals("CN")) { 
				  MainFileListView_blackbox1.btn_descend .setBackgroundResource(R.drawable.updown_up_chn); }
			 
			  if (country.equals("VN")) { 
				  MainFileListView_blackbox1.btn_descend .setBackgroundResource(R.drawable.updown_up_viet); }
			 
			  if (country.equals("JP")) { 
				  MainFileListView_blackbox1.btn_descend .setBackgroundResource(R.drawable.updown_up_ja); }
			 
			  if (country.equals("IL")) { MainFileListView_blackbox1.btn_descend
			  .setBackgroundResource(R.drawable.updown_up_iw); 
			  }
			 
		} else {
			// Same country selection as above, using the down arrow drawables for a nonzero
			// direction.
			if (country.equals("KR")) {
				MainFileListView_blackbox1.btn_descend
						.setBackgroundResource(R.drawable.updown_down);
			} else {
				MainFileListView_blackbox1.btn_descend
						.setBackgroundResource(R.drawable.updown_down_eng);
			}

			 
			 if (country.equals("TW") || country.equals("HK") || country.equals("CN")) {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn); }
			 if (country.equals("VN")) {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet); }
			 if (country.equals("JP")) {
				 MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja); }
			  
			 if (country.equals("IL")) {
				  MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_iw);
			 }
			 
		}

		// Started before the list dialog appears; it closes mProgressDialog2 about 10 s later
		// whether or not the list has arrived.
		checkUpdate.start();

		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;

		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);

		WifiManager wifiMgr = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		// DhcpInfo stores the gateway with the first octet in the lowest byte, so masking from the
		// low end upward yields dotted order; for example 0x0101A8C0 formats as 192.168.1.1.
		DhcpInfo dhcp = wifiMgr.getDhcpInfo();
		String ipAddress = String.format("%d.%d.%d.%d",
				(dhcp.gateway & 0xff), (dhcp.gateway >> 8 & 0xff),
				(dhcp.gateway >> 16 & 0xff), (dhcp.gateway >> 24 & 0xff));
		Log.e("HAN2", "ipAddress =" + ipAddress);

		// Only when the phone's gateway is the device address does the screen talk to it;
		// otherwise a toast is shown and the list stays empty.
		if (ipAddress.equals(MainProtocol.SERVERIP)) {

			FilListDialog();

			// Both posted runnables run on the main thread after onCreate has returned, so marItem
			// and the adapter created further down already exist when FileList clears the list.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {

					RecordOnOff();

				}

			}, 1500);

			Handler mHandler2 = new Handler();
			mHandler2.postDelayed(new Runnable() {
				public void run() {
					FileList(up_down_flag);
				}

			}, 2000);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.wifi_connection_required),
					Toast.LENGTH_LONG).show();
		}

		mListView = (ListView) findViewById(R.id.moreList);

		marItem = new ArrayList<MyItem>();

		mLockListView = true;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMyAdapte = new MyListAdapter(this,
				R.layout.activity_fileviewblackboc_item, marItem);
		mListView.setAdapter(mMyAdapte);

		// A tap plays the file: the device index comes from the position, and the row text decides
		// which picker, or direct playback, is used.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position,
					long id) {

				Log.e("HAN2", "파일리스트 클릭");

				String file_stae2;
				String filename, file_ch;

				// Index on the device counts from the other end when the list is shown reversed
				int file_position = position;
				if (file_flag == 1) {
					// Example: with 10 rows and file_flag 1, tapping position 0 gives device index
					// 9 and position 9 gives index 0.
					file_position = total_filecount - 1 - position;
				}
				
				ListAdapter listAdapter = (ListAdapter) av.getAdapter();
				// getItem returns name and channel text joined, so everything from index 22 on is
				// the channel part only when the name has exactly 22 characters.
				Object item = listAdapter.getItem(position);			
				file_vo = (String) item;

				Log.e("HAN2", "file_vo =" + file_vo);

				filename = file_vo.substring(21, 22);
				Log.e("HAN2", "file_vo =" + filename);

				// The character at index 16 is passed unchanged to the player as the file_stae
				// extra.
				file_stae2 = file_vo.substring(16, 17);

				// These VER_CHECK values carry a packed channel word; 13 goes to the picker that
				// reads three rear flags, the others to the one that reads two.
				if (MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19 
						|| MainProtocol.VER_CHECK == 13 || MainProtocol.VER_CHECK == 20) {
					file_ch = file_vo.substring(22);

					Logger.e("wanjae result =" + file_ch);
					// Byte 3 of the packed word is the channel count, so channel_count − 1 is the
					// number of rear cameras; the pickers decode the word from file_vo again to
					// learn which rear cameras are present.
					byte[] channel_bytes = intTobyte(Integer.parseInt(file_ch));

					int channel_count = channel_bytes[3];
					Logger.e("wanjae channel_count = "+ channel_count);
					if (MainProtocol.VER_CHECK == 13) {
						Log.e("bb3","bb3 SetupList_4ch");
						SetupList_4ch(file_stae2, (channel_count - 1), file_position);
					} else {
						Log.e("bb3","bb3 SetupList_mk3w");
						SetupList_mk3w(file_stae2, (channel_count - 1), file_position);
					}

					
				}
				else if (file_vo.substring(22, 23).equals("2")) {
					SetupList(file_stae2, 1, file_position);
				} else {
					Intent free_live = new Intent(MainFileListView_blackbox3.this ,MainFileFreeView.class);
					free_live.putExtra("file_index", file_position);
					free_live.putExtra("file_stae", file_stae2);
					free_live.putExtra("file_ch", 0);
					startActivity(free_live);
				}

			}
		});

		// btn_descend on MainFileListView_blackbox1 is disabled during touch scrolling and
		// flinging and enabled again once the list comes to rest.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("namh", "scrollStateChanged = " + scrollState);

				
				int position = mListView.getFirstVisiblePosition();
				int count = mListView.getChildCount();

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Log.d("namh", "스크롤 정지");
					MainFileListView_blackbox1.btn_descend.setEnabled(true);
				
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = ");
					Log.d("namh", "스크롤 이동중");
					MainFileListView_blackbox1.btn_descend.setEnabled(false);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Log.d("namh", "SCROLL_STATE_FLING = ");
					MainFileListView_blackbox1.btn_descend.setEnabled(false);
					break;
				}

			}
		});
	}

	
	/**
	 * Playback picker for the four-camera format. Bytes 0 to 2 of the packed word are 1 for each
	 * rear camera present, and byte 3 sizes the list. Example: word 16842755 is 0x01010003, so ch
	 * = {1, 1, 0}, the count is 3 and the list reads front, rear 1, rear 2.
	 */
	public void SetupList_4ch(final String file_stae3, final int file_ch3,
			final int file_pos3) {
		final int[] ch= {0,0,0};
		final int file_ch;

		final String channel_word;


		channel_word = file_vo.substring(22);
		Logger.e("Wanjae SetupList_4ch file_ch3: "+ channel_word);

		// Bytes 0..2 flag the rear cameras, byte 3 is the channel count
		byte[] channel_bytes = intTobyte(Integer.parseInt(channel_word));
		ch[0] = channel_bytes[0];
		ch[1] = channel_bytes[1];
		ch[2] = channel_bytes[2];
		file_ch = channel_bytes[3];
		
		final String liveviewtitle = getResources().getString(R.string.file_playback_title);
		final String frontchn = mContext.getResources().getString(R.string.blackbox_camera_front);
		final String rearchn1 = mContext.getResources().getString(R.string.blackbox_camera_rear1);
		final String rearchn2 = mContext.getResources().getString(R.string.blackbox_camera_rear2);
		final String rearchn3= mContext.getResources().getString(R.string.blackbox_camera_rear3);
				

		Logger.e("Wanjae SetupList_4ch: "+ ch[0] +" "+ch[1] +" "+ch[2]+ " " + file_ch);
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);
		// The array is sized by the count byte and filled front first, then each flagged rear
		// camera, so the count has to equal one plus the number of flags set.
		final CharSequence[] items = new CharSequence[file_ch];
		int cnt=0;


		items[cnt++] = frontchn;
		if (ch[0] == 1) {
			items[cnt++] = rearchn1;
		}
		
		if ( ch[1] == 1) {
			items[cnt++] = rearchn2;
		}
		if ( ch[2] == 1) {
			items[cnt++]= rearchn3;
		}


		Logger.e("Wanjae SetupDownList_mk3w_Nch 11 ");
		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					// The choice is mapped back through the label text, not the row index, so a
					// gap keeps camera numbers: with ch = {0, 1, 0} the list is front, rear 2, and
					// row 1 gives download_ch 2.
					public void onClick(DialogInterface dialog, int which) {
						if (items[which].toString().equals(frontchn)) {
							download_ch = 0;
						} else if (items[which].toString().equals(rearchn1)) {
							download_ch = 1;
						} else if (items[which].toString().equals(rearchn2)) {
							download_ch = 2;
						} else if (items[which].toString().equals(rearchn3)) {
							download_ch = 3;
						}

						// Every case starts MainFileFreeView with the same index and file_stae;
						// only file_ch differs, and it equals download_ch.
						switch (download_ch) {
						case 0:

							Log.e("HAN2", "1채널 재생");
							Intent liveviewActivirty = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty.putExtra("file_index", file_pos3);
							liveviewActivirty.putExtra("file_stae", file_stae3);
							liveviewActivirty.putExtra("file_ch", 0);

							Log.e("HAN2", "file_pos4 =" + file_pos3);
							Log.e("HAN2", "file_stae4 =" + file_stae3);
							Log.e("HAN2", "file_ch =" + 0);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty);
							break;

						case 1:
							Log.e("HAN2", "2채널 재생");
							Intent liveviewActivirty2 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty2.putExtra("file_index", file_pos3);
							liveviewActivirty2.putExtra("file_stae", file_stae3);
							liveviewActivirty2.putExtra("file_ch", 1);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty2);
							break;

						case 2:
							Log.e("HAN2", "3채널 재생");
							Intent liveviewActivirty3 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty3.putExtra("file_index", file_pos3);
							liveviewActivirty3.putExtra("file_stae", file_stae3);
							liveviewActivirty3.putExtra("file_ch", 2);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty3);
							break;

						case 3:
							Log.e("HAN2", "3채널 재생");
							Intent liveviewActivirty4 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty4.putExtra("file_index", file_pos3);
							liveviewActivirty4.putExtra("file_stae", file_stae3);
							liveviewActivirty4.putExtra("file_ch", 3);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty4);
							break;
						}
					}
				}).show();
	}
	
	
	/**
	 * Two-rear-camera version of SetupList_4ch: only bytes 0 and 1 are read as flags, and byte 3
	 * still sizes the list. Example: word 65538 is 0x00010002, so ch = {0, 1}, the count is 2, the
	 * list is front, rear 2, and picking rear 2 plays channel 2.
	 */
	public void SetupList_mk3w(final String file_stae3, final int file_ch3,
			final int file_pos3) {
		final int[] ch= {0,0};
		final int file_ch;

		final String channel_word;


		channel_word = file_vo.substring(22);
		Logger.e("Wanjae SetupDownList_mk3w_Nch file_ch3: "+ channel_word);

		byte[] channel_bytes = intTobyte(Integer.parseInt(channel_word));
		ch[0] = channel_bytes[0];
		ch[1] = channel_bytes[1];
		file_ch = channel_bytes[3];
		
		final String liveviewtitle = getResources().getString(
				R.string.file_playback_title);
		final String frontchn = mContext.getResources().getString(
				R.string.blackbox_camera_front);
		final String rearchn1 = mContext.getResources().getString(
				R.string.blackbox_camera_rear1);
		final String rearchn2 = mContext.getResources().getString(
				R.string.blackbox_camera_rear2);
				

		Logger.e("Wanjae SetupDownList_mk3w_Nch: "+ ch[0] +" "+ch[1] + " " + file_ch);
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = new CharSequence[file_ch];
		int cnt=0;


		items[cnt++] = frontchn;
		if (ch[0] == 1) {
			items[cnt++] = rearchn1;
		}
		if ( ch[1] == 1) {
			items[cnt++] = rearchn2;
		}


		Logger.e("Wanjae SetupDownList_mk3w_Nch 11 ");
		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (items[which].toString().equals(frontchn)) {
							download_ch = 0;
						} else if (items[which].toString().equals(rearchn1)) {
							download_ch = 1;
						} else if (items[which].toString().equals(rearchn2)) {
							download_ch = 2;
						}

						switch (download_ch) {
						case 0:

							Log.e("HAN2", "1채널 재생");
							Intent liveviewActivirty = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty.putExtra("file_index", file_pos3);
							liveviewActivirty.putExtra("file_stae", file_stae3);
							liveviewActivirty.putExtra("file_ch", 0);

							Log.e("HAN2", "file_pos3 =" + file_pos3);
							Log.e("HAN2", "file_stae3 =" + file_stae3);
							Log.e("HAN2", "file_ch =" + 0);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty);
							break;
							
						case 1:
							Log.e("HAN2", "2채널 재생");
							Intent liveviewActivirty2 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty2.putExtra("file_index", file_pos3);
							liveviewActivirty2.putExtra("file_stae", file_stae3);
							liveviewActivirty2.putExtra("file_ch", 1);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty2);
							break;

						case 2:
							Log.e("HAN2", "3채널 재생");
							Intent liveviewActivirty3 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty3.putExtra("file_index", file_pos3);
							liveviewActivirty3.putExtra("file_stae", file_stae3);
							liveviewActivirty3.putExtra("file_ch", 2);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty3);
							break;

						}
					}
				}).show();
	}

	static {
		// Loaded in this order when the class is first initialized; a library that cannot be found
		// throws UnsatisfiedLinkError and leaves the class unusable.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}

	private static native int naIsFirstFrameReceived();

	private static native int naSetup(int width, int height);

	private static native int naFileAvi();

	private static native int naPrepare(String dec0ChannelFileName,
			String dec1ChannelFileName, int tc);

	private static native int naInit(String connUrl0, String connUrl1,
			String connUrl2, int tc);

	private static native int naSetSurface(Surface surface);

	private static native int naPlay();

	private static native void naStop();

	private static native int renderFrame(Bitmap b);


	private static native int[] naGetVideoRes();

	/**
	 * Public entry for adding one row: order is the key myComparator2 sorts on, and file_channel
	 * becomes the row's channel text.
	 */
	public static void liststart(String filename, int file_channel, int order) {
		addItems(filename, file_channel, order);
	}

	/**
	 * ByteBuffer writes big‑endian by default, so element 0 is the most significant byte:
	 * 0x01000002 gives {1, 0, 0, 2}. The pickers depend on this to read rear flags from bytes 0 to
	 * 2 and the count from byte 3.
	 */
	public static byte[] intTobyte(int i) {
		ByteBuffer dbuf = ByteBuffer.allocate(4);
		dbuf.putInt(i);
		System.out.println("intTobyte : " + dbuf);
		return dbuf.array(); }

	
	
	/**
	 * Download channel picker for the four-camera format. file_ch3 is the packed channel value,
	 * decoded as in SetupList_4ch. filename_sub must be at least 17 characters long.
	 */
	public void SetupDownList_f100_Nch(final String filename_sub, final int file_ch3, final int file_pos3) {
		Logger.e("Wanjae SetupDownList");
		final int file_ch, ch[]={0,0,0};
		final String fileroot3;

		// The first 17 characters form the root; the saved file is named root plus A, B, C or D
		// according to the chosen channel.
		fileroot3 = filename_sub.substring(0, 17);

		final String liveviewtitle = mContext.getResources().getString(
				R.string.file_download_title);
		final String frontchn = mContext.getResources().getString(
				R.string.blackbox_camera_front);
		final String rearchn1 = mContext.getResources().getString(
				R.string.blackbox_camera_rear1);
		final String rearchn2 = mContext.getResources().getString(
				R.string.blackbox_camera_rear2);
		final String rearchn3 = mContext.getResources().getString(
				R.string.blackbox_camera_rear3);
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);
		// Here the packed word comes from the caller, which passes the row's channel text parsed
		// as an int, instead of being read from file_vo.
		byte[] channel_bytes = intTobyte(file_ch3);
		ch[0] = channel_bytes[0];
		ch[1] = channel_bytes[1];
		ch[2] = channel_bytes[2];
		file_ch = channel_bytes[3];

		

		Log.d("REAR", "SetupDownList_f100_Nch: "+ ch[0] +" "+ch[1]+" " +ch[2] + " " + file_ch);
		int cnt =0;
		final CharSequence[] items = new CharSequence[file_ch];
		
		items[cnt++] = frontchn;
		if (ch[0] == 1) {
			items[cnt++] = rearchn1;
		}
		if(ch[1] ==1) {
			items[cnt++] = rearchn2;
		}
		if(ch[2] ==1) {
			items[cnt++] = rearchn3;
		}
		
		
		
		
		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After a pick the progress dialog opens at once, the Filedown request
						// goes out 500 ms later, and the TCPclient thread starts at 2 s, so the
						// request is on the control stream before the data sockets connect.
						if (items[which].toString().equals(frontchn)) {
							download_ch = 0;
						} else if (items[which].toString().equals(rearchn1)) {
							download_ch = 1;
						} else if (items[which].toString().equals(rearchn2)) {
							download_ch = 2;

						} else if (items[which].toString().equals(rearchn3)) {
							download_ch = 3;
						}

						Log.e("HAN2", "1채널 다운로드");
						FileDownDialog();
						Handler mHandler2 = new Handler();
						mHandler2.postDelayed(new Runnable() {
							public void run() {
								Filedown(file_pos3, download_ch);
								Log.e("HAN2", "file_pos3 " + file_pos3);
							}
						}, 500);

						Handler mHandler4 = new Handler();
						mHandler4.postDelayed(new Runnable() {
							public void run() {
								String filename = "";
								switch (download_ch) {
								case 0:
									// Example: download_ch 2 saves the file as root + "C" and
									// download_ch 3 as root + "D".
									filename = fileroot3 + "A";
									break;
								case 1:
									filename = fileroot3 + "B";
									break;
								case 2:
									filename = fileroot3 + "C";
									break;
								case 3:
									filename = fileroot3 + "D";
									break;
								}

								Log.e("HAN2", "비디오 받기");
								Log.e("bb3 filename", "bb3 filename:" + filename);
								Log.e("bb3 download_ch", "bb3 download_ch:" + download_ch);
								final Thread TCPReadThread = new Thread(
										new TCPclient(filename, download_ch));
								TCPReadThread.start();
							}
						}, 2000);
					}
				}).show();
	}
	

	/**
	 * Two-rear-camera version of SetupDownList_f100_Nch: flags come from bytes 0 and 1 only, byte
	 * 3 sizes the list, and files are named root plus A, B or C, with the same 500 ms and 2 s
	 * timing.
	 */
	public void SetupDownList_mk3w_Nch(final String filename_sub, final int file_ch3, final int file_pos3) {
		Logger.e("Wanjae SetupDownList");
		final int file_ch, ch[]={0,0};
		final String fileroot3;

		fileroot3 = filename_sub.substring(0, 17);

		final String liveviewtitle = mContext.getResources().getString(
				R.string.file_download_title);
		final String frontchn = mContext.getResources().getString(
				R.string.blackbox_camera_front);
		final String rearchn1 = mContext.getResources().getString(
				R.string.blackbox_camera_rear1);
		final String rearchn2 = mContext.getResources().getString(
				R.string.blackbox_camera_rear2);

		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);
		byte[] channel_bytes = intTobyte(file_ch3);
		ch[0] = channel_bytes[0];
		ch[1] = channel_bytes[1];
		file_ch = channel_bytes[3];

		

		Log.d("REAR", "SetupDownList_f100_Nch: "+ ch[0] +" "+ch[1] + " " + file_ch);
		int cnt =0;
		final CharSequence[] items = new CharSequence[file_ch];
		
		items[cnt++] = frontchn;
		if (ch[0] == 1) {
			items[cnt++] = rearchn1;
		}
		if(ch[1] ==1) {
			items[cnt++] = rearchn2;
		}
		
		
		
		
		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (items[which].toString().equals(frontchn)) {
							download_ch = 0;
						} else if (items[which].toString().equals(rearchn1)) {
							download_ch = 1;
						} else if (items[which].toString().equals(rearchn2)) {
							download_ch = 2;

						}

						Log.e("HAN2", "1채널 다운로드");
						FileDownDialog();
						Handler mHandler2 = new Handler();
						mHandler2.postDelayed(new Runnable() {
							public void run() {
								Filedown(file_pos3, download_ch);
								Log.e("HAN2", "file_pos3 " + file_pos3);
							}
						}, 500);

						Handler mHandler4 = new Handler();
						mHandler4.postDelayed(new Runnable() {
							public void run() {
								String filename = "";
								switch (download_ch) {
								case 0:
									filename = fileroot3 + "A";
									break;
								case 1:
									filename = fileroot3 + "B";
									break;
								case 2:
									filename = fileroot3 + "C";
									break;
								}

								Log.e("HAN2", "비디오 받기");
								final Thread TCPReadThread = new Thread(
										new TCPclient(filename, download_ch));
								TCPReadThread.start();
							}
						}, 2000);
					}
				}).show();
	}
	
	/**
	 * The insert runs 100 ms later through a Handler created on the calling thread, so the caller
	 * needs a Looper; adding the row and notifying the adapter happen in the same runnable.
	 */
	public static void addItems(String fliename, int file_ch, int order) {
		mLockListView = true;


		Runnable run = new Runnable() {
			public void run() {

				items = new MyItem(fliename, String.valueOf(file_ch), order);
				marItem.add(items);
				// With reversed order on, the whole list is sorted by order and reversed on every
				// insert; rows added with orders 3, 1, 2 end up as 3, 2, 1.
				if (file_flag != 0) {
					Collections.sort(marItem, myComparator2);
					Collections.reverse(marItem);
				}

				// Counts rows added since onCreate reset it to 1.
				flag_count++;
				mMyAdapte.notifyDataSetChanged();
				mLockListView = false;
			}
		};

		Handler mHandler = new Handler();
		mHandler.postDelayed(run, 100);

	}
	
	/**
	 * Sends a fixed 13-byte frame: start byte 0x02, fixed bytes, the 0x03 end marker at index 11
	 * and the checksum at index 12. A failed write closes the download dialog and posts an alert
	 * through displayAlertHandler.
	 */
	public void wificon() {
		byte[] sendbuf = new byte[256];
		int i = 0;
		int length = 13;
		sendbuf[0] = 0x02;
		sendbuf[1] = (byte) 0xA0;
		sendbuf[2] = 0x3E;
		sendbuf[3] = 0x04;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x00;
		sendbuf[7] = 0x01;
		sendbuf[8] = 0x00;
		sendbuf[9] = 0x00;
		sendbuf[10] = 0x00;
		sendbuf[11] = 0x03;
		// The checksum slot starts as byte 0 and the loop folds in bytes 1 to length − 2, so it
		// ends as the XOR of every byte before it.
		sendbuf[12] = sendbuf[0];
		// Last byte is the XOR checksum of the packet
		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			this.dismissProgress();
			String[] temp = { "",
					this.getResources().getString(R.string.network_check_connection)
				};
			Message message = displayAlertHandler.obtainMessage();
			message.obj = temp;
			displayAlertHandler.sendMessage(message);

			return;
		}
		Log.e("HAN2", "블랙박스 3wifi접속 데이터 보내기");
	}
	
	
	/**
	 * Same 13-byte framing as wificon; the checksum works out to 0x02 ^ 0xA0 ^ 0x3A ^ 0x04 ^ 0x03
	 * = 0x9F. A failed write is only logged.
	 */
	public void RecordOnOff() {
		byte[] sendbuf = new byte[256];
		int i = 0;
		int length = 13;
		sendbuf[0] = 0x02;
		sendbuf[1] = (byte) 0xA0;
		sendbuf[2] = 0x3A;
		sendbuf[3] = 0x04;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x00;
		sendbuf[7] = 0x00;
		sendbuf[8] = 0x00;
		sendbuf[9] = 0x00;
		sendbuf[10] = 0x00;
		sendbuf[11] = 0x03;
		sendbuf[12] = sendbuf[0];
		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN3", "블랙박스 상시 영상 온오프보내기");

	}

	/**
	 * Shorter 9-byte frame with the end marker at index 7 and the checksum at index 8; here the
	 * XOR gives 0x02 ^ 0x20 ^ 0x02 ^ 0x04 ^ 0x03 = 0x27. Failures are only logged.
	 */
	public void PreViewOff() {
		byte[] sendbuf = new byte[256];
		int i = 0;
		int length = 9;
		sendbuf[0] = 0x02;
		sendbuf[1] = 0x20;
		sendbuf[2] = 0x02;
		sendbuf[3] = 0x04;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x00;
		sendbuf[7] = 0x03;
		sendbuf[8] = sendbuf[0];
		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "프리뷰 정지");

	}

	/**
	 * 12-byte frame with the end marker at index 10 and the checksum at index 11, which works out
	 * to 0x2F for these bytes. Failures are only logged.
	 */
	public void SdCardCheck() {
		byte[] sendbuf = new byte[256];
		int i = 0;
		int length = 12;
		sendbuf[0] = 0x02;
		sendbuf[1] = 0x2A;
		sendbuf[2] = 0x04;
		sendbuf[3] = 0x00;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x00;
		sendbuf[7] = 0x00;
		sendbuf[8] = 0x00;
		sendbuf[9] = 0x00;
		sendbuf[10] = 0x03;
		sendbuf[11] = sendbuf[0];
		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "sd체크 보내기");
	}

	/**
	 * Stores the direction in the static file_flag before any rows arrive, empties marItem, then
	 * asks for the list through MainProtocol.send with device index 1; rows added afterwards by
	 * addItems follow the new file_flag.
	 */
	public void FileList(int file_flag) {
		MainProtocol.CNSSimpleIndex deviceIndex = new MainProtocol.CNSSimpleIndex();
		deviceIndex.setIndex(1);
		MainFileListView_blackbox3.file_flag = file_flag;

		marItem.clear();
		MainProtocol.send(40997, deviceIndex.getBytes(), 7);

		Log.e("HAN2", "파일 리스트");
	}

	/**
	 * Same 12-byte framing as SdCardCheck with different fixed bytes; the checksum is 0x02 ^ 0x20
	 * ^ 0x04 ^ 0x01 ^ 0x03 = 0x24. Failures are only logged.
	 */
	public void FileListTrans() {

		byte[] sendbuf = new byte[256];
		int i = 0;
		int length = 12;
		sendbuf[0] = 0x02;
		sendbuf[1] = 0x20;
		sendbuf[2] = 0x04;
		sendbuf[3] = 0x00;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x01;
		sendbuf[7] = 0x00;
		sendbuf[8] = 0x00;
		sendbuf[9] = 0x00;
		sendbuf[10] = 0x03;
		sendbuf[11] = sendbuf[0];
		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("HAN2", "파일리스트 트렌");

	}
	
	
	/**
	 * Fixed two-entry playback picker: the row index is the channel, so row 0 plays the front
	 * camera and row 1 the rear one.
	 */
	public void SetupList(final String file_stae3, final int file_ch3,
			final int file_pos3) {

		final String liveviewtitle = getResources().getString(
				R.string.file_playback_title);
		final String frontchn = mContext.getResources().getString(
				R.string.blackbox_camera_front);
		final String rearchn = mContext.getResources().getString(
				R.string.blackbox_camera_rear);

		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);

		final CharSequence[] items = { frontchn, rearchn };

		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							Log.e("HAN2", "1채널 재생");
							Intent liveviewActivirty = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty.putExtra("file_index", file_pos3);
							liveviewActivirty.putExtra("file_stae", file_stae3);
							liveviewActivirty.putExtra("file_ch", 0);

							Log.e("HAN2", "file_pos3 =" + file_pos3);
							Log.e("HAN2", "file_stae3 =" + file_stae3);
							Log.e("HAN2", "file_ch =" + 0);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty);
							break;

						case 1:
							Log.e("HAN2", "2채널 재생");
							Intent liveviewActivirty2 = new Intent(
									MainFileListView_blackbox3.this,
									MainFileFreeView.class);
							liveviewActivirty2.putExtra("file_index", file_pos3);
							liveviewActivirty2.putExtra("file_stae", file_stae3);
							liveviewActivirty2.putExtra("file_ch", 1);

							MainFileListView_blackbox3.this
									.startActivity(liveviewActivirty2);
							break;

						}
					}
				}).show();
	}

	

	
	/**
	 * Two-camera download: front saves as root + "A" on channel 0, rear as root + "B" on channel
	 * 1, each with the 500 ms / 2 s timing. filename_sub must be at least 17 characters long.
	 */
	public void SetupDownList(final String filename_sub, final int file_ch3, final int file_pos3) {
		final String fileroot3;

		fileroot3 = filename_sub.substring(0, 17);

		final String liveviewtitle = mContext.getResources().getString(
				R.string.file_download_title);
		final String frontchn = mContext.getResources().getString(
				R.string.blackbox_camera_front);
		final String rearchn = mContext.getResources().getString(
				R.string.blackbox_camera_rear);

		Log.e("HAN2", "fileroot3 =" + fileroot3);
		Log.e("HAN2", "fileroot3 = " + fileroot3);

		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);

		final CharSequence[] items = { frontchn, rearchn };

		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("HAN2", "1채널 다운로드");
							FileDownDialog();
							Handler mHandler2 = new Handler();
							mHandler2.postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos3, 0);
									Log.e("HAN2", "file_pos3 " + file_pos3);
								}
							}, 500);

							Handler mHandler4 = new Handler();
							mHandler4.postDelayed(new Runnable() {
								public void run() {
									Log.e("HAN2", "비디오 받기");
									final Thread TCPReadThread = new Thread(
											new TCPclient(fileroot3 + "A", 0));
									TCPReadThread.start();
								}
							}, 2000);
							break;

						case 1:
							Log.e("HAN2", "2채널 다운로드");
							FileDownDialog();
							Handler mHandler3 = new Handler();
							mHandler3.postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos3, 1);
								}
							}, 500);
							Handler mHandler5 = new Handler();
							mHandler5.postDelayed(new Runnable() {
								public void run() {
									final Thread TCPReadThread = new Thread(
											new TCPclient(fileroot3 + "B", 1));
									TCPReadThread.start();
								}
							}, 2000);
							break;

						}


					}
				}).show();

	}
	

	/**
	 * Single-entry picker: it always asks the device for channel 0 and saves as root + "A", but
	 * hands the caller's file_ch3 to TCPclient, which forwards it to the audio thread and to
	 * MainMP4ParSer.
	 */
	public void SetupDownList2(final String filename_sub, final int file_ch3, final int file_pos3) {

		final String fileroot3;

		fileroot3 = filename_sub.substring(0, 17);


		final String liveviewtitle = mContext.getResources().getString(
				R.string.file_download_title);
		final String frontchn = mContext.getResources().getString(R.string.blackbox_camera_front);

		Log.e("HAN2", "fileroot3 =" + fileroot3);
		Log.e("HAN2", "fileroot3 = " + fileroot3);

		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = { frontchn };
		ad.setTitle(liveviewtitle).setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Log.e("HAN2", "1채널 다운로드");
							FileDownDialog();
							Handler mHandler2 = new Handler();
							mHandler2.postDelayed(new Runnable() {
								public void run() {
									Filedown(file_pos3, 0);
									Log.e("HAN2", "file_pos3 " + file_pos3);
								}
							}, 500);

							Handler mHandler4 = new Handler();
							mHandler4.postDelayed(new Runnable() {
								public void run() {
									final Thread TCPReadThread = new Thread(
											new TCPclient(fileroot3 + "A", file_ch3));
									TCPReadThread.start();
								}
							}, 2000);

							break;

						}
					}
				}).show();
	}

	
	/**
	 * Builds the 21-byte download request: file index in bytes 11 to 14, channel in byte 15, end
	 * marker at 19 and checksum at 20. A failed write is only logged, and the delayed TCPclient
	 * thread still starts.
	 */
	public void Filedown(int file_index, int file_ch3) {

		Log.e("HAN2", "충격 file_index =" + file_index);
		Log.e("HAN2", "충격 file_ch = " + file_ch3);

		byte[] sendbuf = new byte[256];
		int i = 0;

		int length = 21;
		sendbuf[0] = 0x02;
		sendbuf[1] = 0x20;
		sendbuf[2] = 0x08;
		sendbuf[3] = 0x0c;
		sendbuf[4] = 0x00;
		sendbuf[5] = 0x00;
		sendbuf[6] = 0x00;
		sendbuf[7] = 0x01;
		sendbuf[8] = 0x00;
		sendbuf[9] = 0x00;
		sendbuf[10] = 0x00;
		// File index, little endian
		sendbuf[11] = (byte) (file_index & 0xff);
		// Example: file_index 300 (0x012C) puts 0x2C, 0x01, 0x00, 0x00 in bytes 11 to 14.
		sendbuf[12] = (byte) (file_index >> 8 & 0xff);
		sendbuf[13] = (byte) (file_index >> 16 & 0xff);
		sendbuf[14] = (byte) (file_index >> 24 & 0xff);
		// Only the low byte of the channel is sent; the pickers pass 0 to 3.
		sendbuf[15] = (byte) file_ch3;
		sendbuf[16] = 0x00;
		sendbuf[17] = 0x00;
		sendbuf[18] = 0x00;
		sendbuf[19] = 0x03;
		sendbuf[20] = sendbuf[0];

		for (i = 1; i < (length - 1); i++)
			sendbuf[length - 1] ^= sendbuf[i];
		try {
			MainProtocol.m_out_stream.write(sendbuf, 0, length);
			MainProtocol.m_out_stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일다운로드");
	}

	
	/**
	 * Handles only the download dialog; the list dialog mProgressDialog2 is closed by checkUpdate.
	 * Does nothing when no download dialog exists or it is already closed.
	 */
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	
	
	/**
	 * runOnUiThread runs the body at once on the UI thread and queues it from any other thread.
	 * This show overload makes an indeterminate dialog that cannot be cancelled, so it stays until
	 * dismissProgress or TCPclient closes it.
	 */
	public void FileDownDialog() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String msg = mContext.getResources().getString(
						R.string.file_downloading);

				mProgressDialog = ProgressDialog
						.show(MainActivity.context, "", msg, true);
			}
		});

	}
	

	
	/**
	 * Same pattern for the list-loading dialog, kept in the static mProgressDialog2 so checkUpdate
	 * can close it.
	 */
	public void FilListDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String msg = getResources().getString(
						R.string.file_list_loading);

				mProgressDialog2 = ProgressDialog.show(MainActivity.context,
						"", msg, true);
			}
		});

	}
	
	/**
	 * Download dialog set by FileDownDialog and closed by dismissProgress or by TCPclient after a
	 * successful download.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Home ends the whole process at once, with no confirmation and no socket cleanup.
		case KeyEvent.KEYCODE_HOME:
			android.os.Process.killProcess(android.os.Process.myPid());

			break;

		// Back asks before exiting; the event is consumed, so only Yes closes the app.
		case KeyEvent.KEYCODE_BACK:

			String title = getResources().getString(R.string.app_exit);
			String message = getResources().getString(R.string.app_exit_quest);
			final String current_yes = getResources().getString(
					R.string.action_yes);
			final String current_no = getResources().getString(
					R.string.action_no);
			new AlertDialog.Builder(MainActivity.context)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(current_yes,
							new DialogInterface.OnClickListener() {
								// Exit path: sends a request with index 0 through
								// MainProtocol.send, closes the control socket and both streams,
								// pauses 100 ms, switches Wi‑Fi off if it is on, then kills the
								// process.
								public void onClick(DialogInterface dialog,
										int whichButton) {

									WifiManager wm = (WifiManager) getApplicationContext()
											.getSystemService(
													Context.WIFI_SERVICE);

									MainProtocol.CNSSimpleIndex deviceIndex1 = new MainProtocol.CNSSimpleIndex();
									deviceIndex1.setIndex(0);
									MainProtocol.send(
											41022,
											deviceIndex1.getBytes(),
											-1);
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
									
									android.os.Process
											.killProcess(android.os.Process.myPid());
								}
							}).setNegativeButton(current_no, null)
					.show();

			// Consumed, so the default handling does not close the screen whatever the answer.
			return true;

		}

		// Keys other than Home and Back keep the default behaviour.
		return super.onKeyDown(keyCode, event);

	}

	// Dismisses the file list progress dialog after about ten seconds
	private Thread checkUpdate = new Thread() {
		public void run() {

			try {
				while (true) {

					// time_sec rises by one every 2 s; the dialog is dismissed when it reaches 5
					// (about 10 s) and again at 6 (about 12 s), after which the loop stops. An
					// interrupt or any other exception ends the thread silently.
					if (time_sec > 5) {
						break;

					}
					Thread.sleep(2000);
					time_sec++;

					if (time_sec >= 5) {

						if (mProgressDialog2 != null)
							mProgressDialog2.dismiss();

					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Created with the Activity on the main thread, so messages sent from the download threads are
	 * handled on the UI thread; msg.obj must be a String array holding the title and then the
	 * message.
	 */
	Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] temp = (String[]) msg.obj;
			displayInfoAlert(temp[0], temp[1]);
		}
	};
	/**
	 * Same message contract as displayAlertHandler, but the alert it shows ends the session when
	 * confirmed.
	 */
	Handler displayAlertFileDownFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] temp = (String[]) msg.obj;
			displayFileDownAlert(temp[0], temp[1]);
		}
	};

	/**
	 * Alert that cannot be cancelled and whose confirm button only closes it; it is built on
	 * MainActivity.context instead of this Activity.
	 */
	public void displayInfoAlert(String title, String msg) {
		String current_yes = MainActivity.context.getResources().getString(
				R.string.action_confirm);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				MainActivity.context);
		builder1.setMessage(msg).setCancelable(false)
				.setPositiveButton(current_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog info = builder1.create();
		info.setTitle(title);
		info.setIcon(R.drawable.ic_launcher);
		info.show();
		
		
	}

	/**
	 * Confirming starts MainActivity, finishes this screen, closes the control socket and its
	 * streams, then kills the process, so nothing runs after this alert.
	 */
	public void displayFileDownAlert(String title, String msg) {
		String current_yes = MainActivity.context.getResources().getString(
				R.string.action_confirm);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				MainActivity.context);
		builder1.setMessage(msg).setCancelable(false)
				.setPositiveButton(current_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
						Intent mainActivity = new Intent(mContext,MainActivity.class);
						mContext.startActivity(mainActivity);
						((MainFileListView_blackbox3)mContext).finish();
						
						
						
						if (MainProtocol.mSock != null) {

							try {
								MainProtocol.mSock.close();
								MainProtocol.m_out_stream.close();
								MainProtocol.m_in_stream.close();

								Log.e("HAN", "소켓 클로즈");
							} catch (IOException e) {
							e.printStackTrace();
							Log.e("HAN", "소켓 클로즈 = "+e);
						}
					}
						android.os.Process
								.killProcess(android.os.Process.myPid());

					
					}
				});

		AlertDialog info = builder1.create();
		info.setTitle(title);
		info.setIcon(R.drawable.ic_launcher);
		info.show();

	}
	
	/**
	 * Downloads one file: connects to FILEDOWNPORT, starts TCPclient_audio on AUDIOPORT alongside,
	 * and copies the stream to FILEFOLDER + filename until the device closes it. It then passes
	 * video and audio to MainMP4ParSer and removes the intermediate files.
	 */
	private class TCPclient implements Runnable {
		private int file_ch;
		private String filename;

		public TCPclient(String filename, int file_ch) {
			super();
			this.filename = filename;
			this.file_ch = file_ch;
		}

		@Override
		public void run() {
			try {
				final File extern = Environment.getExternalStorageDirectory();
				final Socket socket = new Socket(MainProtocol.SERVERIP,
						MainProtocol.FILEDOWNPORT);

				final Thread TCPReadThread = new Thread(
						new TCPclient_audio(filename, file_ch));
				TCPReadThread.start();
				try {

					in = socket.getInputStream();
					Log.d("HAN3",
							"파일 다운로드 222 ="
									+ extern
									+ mprotocol.FILEFOLDER + filename);
					out = new FileOutputStream(extern + mprotocol.FILEFOLDER
							+ filename);
					BufferedOutputStream output = new BufferedOutputStream(out);
					int size = 4096;
					byte[] buff = new byte[size];
					int bytesRead = 0;

					long currentTimeMillisS = System.currentTimeMillis();
					
					// Each 4096-byte chunk is flushed to the file right away; the loop ends only
					// at end of stream, so the device closing the socket marks the download as
					// complete.
					while ((bytesRead = in.read(buff, 0, buff.length)) != -1)
					{
						output.write(buff, 0, bytesRead);
						output.flush();
					}
					if (bytesRead == -1) {

						Log.d("HAN3", "HAN5 = bytesRead == -1");
						output.close();
						out.close();
						Log.d("HNA5", "비디오 파일 받기 종료");
						long currentTimeMillisE = System.currentTimeMillis();
						Log.d("HAN3", "elapsedTime : " + (currentTimeMillisE-currentTimeMillisS));
						
						Log.d("HNA5", "sleep 2000초 시작");
						// The audio thread is never joined; this 3 s pause is the only wait
						// between the end of the video stream and the use of the .pcm file below.
						Thread.sleep(3000);
						Log.d("HNA5", "sleep 2000초 종료");
						
						String rawfilepath = extern + mprotocol.FILEFOLDER + filename+"";
						String audiofilepath = extern + mprotocol.FILEFOLDER + filename + ".pcm";
						// MainMP4ParSer gets the raw video path, the .pcm path and the channel;
						// after it returns, the raw file, the .pcm and a same-named .aac are
						// deleted.
						MainMP4ParSer.MainMP4ParSer(rawfilepath,audiofilepath,file_ch);
						
						
						String rawfilepath_org = extern + mprotocol.FILEFOLDER + filename;
						File Raw = new File(rawfilepath_org);
						File pcm = new File(audiofilepath);
						
						Raw.delete();
						pcm.delete();
						String audiofilepath_aac = extern + mprotocol.FILEFOLDER + filename + ".aac";
						File aac = new File(audiofilepath_aac);
						aac.delete();
						
						
						mProgressDialog.dismiss();
						String msg = mContext.getResources().getString(
								R.string.file_download_complete);
						String[] temp = {
								mContext.getResources().getString(R.string.file_download_title2),
								msg
							};
						// The completion alert goes through displayAlertHandler so it is shown on
						// the UI thread rather than this worker thread.
						Message message = displayAlertHandler.obtainMessage();
						message.obj = temp;
						displayAlertHandler.sendMessage(message);
						
						
					}
				} catch (Exception e) {
					// Any failure while reading, writing or parsing deletes whichever of the raw,
					// .pcm and .aac files exist and posts the failure alert, whose confirm button
					// ends the app.
					Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
					dismissProgress();
					
					String rawfilepath = extern + mprotocol.FILEFOLDER + filename;
					String audiofilepath = extern + mprotocol.FILEFOLDER + filename + ".pcm";
					String audiofilepath_aac = extern + mprotocol.FILEFOLDER + filename + ".aac";
					
					File Raw = new File(rawfilepath);
					File pcm = new File(audiofilepath);
					File aac = new File(audiofilepath_aac);
					
					if (Raw.exists())
						Raw.delete();
					if(pcm.exists())
						pcm.delete();
					if (aac.exists())
						aac.delete();
					
					String msg = mContext.getResources().getString(
							R.string.file_download_error);
					String[] temp = {
							mContext.getResources().getString(R.string.file_download_title2),
							msg
						};
					Message message = displayAlertFileDownFailHandler.obtainMessage();
					message.obj = temp;
					displayAlertFileDownFailHandler.sendMessage(message);
					
				} finally {
					Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
					// out is still null when the first download failed before opening it.
					if (out != null) {
						out.flush();
						out.close();
					}
					socket.close();
				}
			} catch (Exception e) {
				// Reached when the connection cannot be opened or the finally block throws; no
				// files are touched on this path.
				Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + e);
				
				dismissProgress();

				String msg = mContext.getResources().getString(R.string.file_download_error);
				String[] temp = {
						mContext.getResources().getString(R.string.file_download_title2),
						msg
					};
				Message message = displayAlertFileDownFailHandler.obtainMessage();
				message.obj = temp;
				displayAlertFileDownFailHandler.sendMessage(message);
						
				
			}
		}

	}

	/**
	 * Receives the audio for the same file from AUDIOPORT into filename + ".pcm" in 2048-byte
	 * chunks until end of stream. Errors are only logged; TCPclient is what reports success or
	 * failure to the user.
	 */
	private class TCPclient_audio implements Runnable 
	{
		private String filename;
		private int file_ch;

		public TCPclient_audio(String filename, int file_ch) {
			this.filename = filename;
			this.file_ch = file_ch;
		}

		@Override
		public void run() 
		{
			try {
				File extern = Environment.getExternalStorageDirectory();
				Socket socket = new Socket(MainProtocol.SERVERIP,
						MainProtocol.AUDIOPORT);

				try {
					
					in_audio = socket.getInputStream();
					
					Log.d("HAN3",
							"오디오도 받니?222 ="
									+ extern
									+ mprotocol.FILEFOLDER + filename+".pcm");
					out_audio = new FileOutputStream(extern + mprotocol.FILEFOLDER
							+ filename +".pcm");
					BufferedOutputStream output_audio = new BufferedOutputStream(out_audio);
					int size = 2048;
					byte[] buff = new byte[size];
					int bytesRead = 0;

					long currentTimeMillisS = System.currentTimeMillis();
					while ((bytesRead = in_audio.read(buff, 0, buff.length)) != -1)
					{
						output_audio.write(buff, 0, bytesRead);
						output_audio.flush();
					}
					if (bytesRead == -1) 
					{

						Log.d("HAN3", "HAN5 = audio bytesRead == -1");
						output_audio.close();
						out_audio.close();
						Log.d("HNA5", "오디오 파일 받기 종료");
						long currentTimeMillisE = System.currentTimeMillis();
						Log.d("HAN3", "elapsedTime : " + (currentTimeMillisE-currentTimeMillisS));
					} 

				} catch (Exception e) {
					Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
				} finally {
					socket.close();
					// A read or write that failed left the .pcm file open.
					if (out_audio != null) {
						out_audio.close();
					}
					
					Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
				}
			} catch (Exception e) {
				Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + e);
			}
		}
	}
	
	/**
	 * One list row: sCustId is the file name text, sCustId2 the channel value as text and order
	 * the sort key; the adapter and comparator read these package-private fields directly.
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
	
	/**
	 * Adapter over the shared marItem list; it reads alSrc directly, so rows added by addItems
	 * appear after notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		Context cContext;
		int layout;
		ArrayList<MyItem> alSrc;
		LayoutInflater lInflater;

		public MyListAdapter(Context context, int alayout,
				ArrayList<MyItem> aarSrc) {
			cContext = context;
			lInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alSrc = aarSrc;
			layout = alayout;
		}

		@Override
		public int getCount() {
			return alSrc.size();
		}

		@Override
		public Object getItem(int position) {
			// Joins name and channel text for the row click handler to slice by index; a
			// 22-character name with channel "2" gives a string whose index 22 holds "2".
			return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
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

			String kk = alSrc.get(pos).sCustId;
			TextView ln = ((TextView) (view.findViewById(R.id.tvCoustId)));
			ln.setText(alSrc.get(pos).sCustId);

			String kk2 = alSrc.get(pos).sCustId2;
			TextView ln2 = ((TextView) (view.findViewById(R.id.tvCoustId2)));
			ln2.setText(alSrc.get(pos).sCustId2);

			// The channel text is bound to its view but hidden, so only the file name is visible.
			view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);


			// Because this runs on each bind, total_filecount matches the adapter size once any
			// row has been drawn.
			total_filecount = alSrc.size();


			Button send = (Button) view.findViewById(R.id.sendBtn);

			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// pos is the view position captured when the row was bound; with file_flag 1
					// it is mirrored, so position 2 of 10 rows becomes index 7.
					down_pos = pos;

					Log.d("HAN3", "파일 다운로드  클릭");
					
					if(file_flag == 1)
					{
						down_pos = total_filecount-1-down_pos;
						Log.e("HAN2", "11111position =  " + down_pos);
					}

					String filename2;
					String filename = alSrc.get(pos).sCustId;
					String file_ch2 = alSrc.get(pos).sCustId2;
					Log.d("HAN3", "다운로드  filename =" + filename);
					// The first 18 characters are kept here and the download pickers cut them to
					// 17, so a name shorter than 18 characters throws
					// StringIndexOutOfBoundsException.
					filename2 = filename.substring(0, 18);
					Log.d("HAN3", "filename_sub =" + filename2);
					Log.d("HAN3", "file_ch=" + file_ch2);

					// The format picks the download dialog: 13 reads three rear flags, 16, 19 and
					// 20 read two, and other formats choose the two-camera or one-camera dialog by
					// the channel text "2". The text must be decimal digits for parseInt.
					if(MainProtocol.VER_CHECK == 13 )
					{ 
						Log.e("bb3","bb3 f100  file_ch :" + file_ch2);
						SetupDownList_f100_Nch(filename2, Integer.parseInt(file_ch2),down_pos);
					}
					else if(MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19 || MainProtocol.VER_CHECK == 20)
					{
						SetupDownList_mk3w_Nch(filename2, Integer.parseInt(file_ch2),down_pos);
					} 
					else 
					{
						if (file_ch2.equals("2"))
						{
							Log.e("v", "bb3 ile_ch.equals2  ");
							SetupDownList(filename2, 1,down_pos);
						}
						else
						{
							Log.e("bb3","bb3 ile_ch.equals2 else  ");
							SetupDownList2(filename2, 0,down_pos);
						}
					}

				}

			});

			return view;
		}
	}
}
