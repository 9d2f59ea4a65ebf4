/*
 * Lists the recordings the connected device reports, and lets the user play a chosen channel in
 * MainFileFreeView or download it. onCreate first checks that the Wi-Fi gateway equals
 * MainProtocol.SERVERIP, then sends a record command and a list request; entries come back through
 * the static liststart/addItems pair, which fill the shared marItem list behind MyListAdapter. A
 * download picks a channel in a dialog and sends a checksummed request frame with Filedown;
 * TCPclient and TCPclient_audio then pull video and audio over separate sockets into external
 * storage, and MainMP4ParSer combines them. Progress dialogs, alerts and several counters live in
 * fields that these threads and static callbacks share.
 */
package com.lanlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import java.util.Locale;

//---MainFileListView_blackbox2---// 블랙박스 녹화 영상 리스트 
public class MainFileListView_blackbox2 extends Activity {
	
	/**
	 * Most recently built entry; addItems assigns it just before adding it to marItem.
	 */
	public static MyItem items;
	
	/**
	 * Backing list for MyListAdapter. It is static so the static addItems can append to it, and
	 * FileList clears it before each new request.
	 */
	public static ArrayList<MyItem> marItem;		
	public static ListView mListView;
	private LayoutInflater mInflater;
	/**
	 * Static so addItems, which has no instance, can call notifyDataSetChanged after appending.
	 */
	public static MyListAdapter mMyAdapte;		
	private static boolean mLockListView;
	
	Button button;
	
	public static TextView tvCustId2; 
	
	/**
	 * Channel chosen in the last channel dialog: 0 for the front label, then 1 to 3 for the rear
	 * labels. The delayed runnables read it when they fire, not when they are posted.
	 */
	int download_ch;
	/**
	 * Text of the tapped row as returned by MyListAdapter.getItem: the display name followed by
	 * the channel string. The playback dialogs slice it by fixed character offsets.
	 */
	String file_vo;
	/**
	 * Set to this activity in onCreate. Static code and worker threads use it to reach resources,
	 * while the dialogs themselves are built on MainActivity.context.
	 */
	private static Context mContext;
	
	private Handler mHandler;
	/**
	 * Indeterminate download spinner shown by FileDownDialog and closed by TCPclient or
	 * dismissProgress.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * List-loading spinner shown by FilListDialog; checkUpdate dismisses it once its tick count
	 * reaches five.
	 */
	public static ProgressDialog mProgressDialog2;
	
	MainProtocol mprotocol;
	
	private String country;
	
	/**
	 * Activity fields rather than locals, so the finally blocks in TCPclient and TCPclient_audio
	 * can close whatever stream their run opened.
	 */
	private InputStream in;
	private InputStream in_audio;
	private FileOutputStream out;
	private FileOutputStream out_audio;
	
	 byte[] 	readdata 	= new byte[8200-1];
     byte[] 	readsize 	= new byte[8200-1];
    
	Socket socket = null;
	

	/**
	 * Two-second tick count for checkUpdate. Nothing in this class resets it, so the timer runs
	 * once per instance.
	 */
	int time_sec = 0;
     
     
    /**
     * Sort mode passed to FileList. A non-zero value makes addItems keep the list in descending
     * order, and the value 1 makes taps map rows back to device indexes in reverse.
     */
    static int file_flag;

	ProgressDialog progressDialog;
	ProgressThread progressThread;
	static final int PROGRESS_DIALOG = 0;
    /**
     * Counts added entries: onCreate resets it to 1 and addItems increments it once per item.
     */
    static int flag_count = 1;
    
    /**
     * Bytes received so far by the running video download; ProgressThread copies this value into
     * the progress bar.
     */
    int max_downfilesize = 0;
    /**
     * Last progress value handled by handler, compared with max_filesize to decide when to close
     * the progress dialog.
     */
    int total = 0;
    
    /**
     * Device index of the row whose download button was tapped, after the reverse mapping in
     * getView.
     */
    int down_pos = 0;
    /**
     * Row count, refreshed on every getView call. It turns a row position into a device index when
     * the list is shown reversed; for example, with 10 rows, position 0 maps to 10 - 1 - 0 = 9.
     */
    int total_filecount;
    /**
     * Sort preference read from the save_edit preferences, 0 when absent. It picks the sort-button
     * artwork and is passed to FileList.
     */
    int up_down_flag = 0;
    
    /**
     * Sets up the list screen, the storage folder and the sort button. Only if the Wi-Fi gateway
     * equals MainProtocol.SERVERIP does it show the loading dialog and schedule RecordOnOff at 1.5
     * s and FileList at 2 s on the main thread. Those callbacks run after onCreate returns, so the
     * marItem list and the adapter created further down already exist when FileList clears the
     * list.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox2);
		
		// Stored statically so the static helpers and the worker threads can reach resources.
		mContext = this;
		
		getIntent();
		
		Log.e("HAN2", "MainFileListView_blackbox2 시작 블랙박스 상시");
		Log.e("MainFileListView_blackbox2", "MainFileListView_blackbox2 onCreate");
		
		// FOR threading
		if (Build.VERSION.SDK_INT > 9) {
			// Allows network I/O on the main thread. RecordOnOff, FileList and Filedown run from
			// main-thread Handler callbacks and write to the protocol socket directly.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		
		File sdCard = Environment.getExternalStorageDirectory();
		
		// SD card가 있는지 없는지 체크
		String ext = Environment.getExternalStorageState();

		// The download folder is only created when external storage is mounted. If it is not, the
		// FileOutputStream that TCPclient later opens there throws into its error branch.
		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			
			// Same NORMAL folder that TCPclient and TCPclient_audio write into; mkdirs also
			// creates any missing parent folders.
			String dirPath = sdCard + "/BELTATIA/NORMAL/";
			String dirPath2 = sdCard + "/BELTATIA/NORMAL/";
			
			Log.e("HAN", "MainFileListView_blackbox2 dirPath  = " + dirPath);
			
			File file = new File(dirPath);
			if ( !file.exists() )
			// 원하는 경로에 폴더가 있는지 확인
			{
				file.mkdirs();
				// Directory가 없으면 생성
			}
		} 
		
		Locale alllocale =  getResources().getConfiguration().locale;      
		country = alllocale.getCountry(); 
		Log.e("HAN", "country  = " + country);       
		
		// Reads the stored sort mode; getInt falls back to 0 when the key was never saved.
		SharedPreferences pref = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);
    	if( pref != null ) {
    		up_down_flag = pref.getInt("save_edit", 0);
    		Log.e("HAN7", "up_down_flag3 =" + up_down_flag);
    	}
    	
    	// Picks the up or down artwork for the sort button in MainFileListView_blackbox1 from
    	// up_down_flag and the locale country. The first if/else always sets either the KR image
    	// or the English one, and the independent ifs after it overwrite that for TW, HK, CN, VN,
    	// JP and IL. For example, country JP first gets updown_up_eng and ends with updown_up_ja.
    	if ( up_down_flag == 0 ) {
    		if(country.equals("KR")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up);
    		} else {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
    		} if(country.equals("TW") || country.equals("HK") || country.equals("CN")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_chn); 
    		} if(country.equals("VN")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_viet);
    		} if(country.equals("JP")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_ja);
    		} if(country.equals("IL")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_up_iw);
    		}
    	} else {
    		if(country.equals("KR")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down);
    		} else {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
    		} if(country.equals("TW") || country.equals("HK") || country.equals("CN")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_chn); 
    		} if(country.equals("VN")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_viet);
    		} if(country.equals("JP")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_ja);
    		} if(country.equals("IL")) {
    			MainFileListView_blackbox1.btn_descend.setBackgroundResource(R.drawable.updown_down_iw);
    		}
    	}
	
		// Starts the one-shot timer that closes the list-loading dialog about ten seconds later,
		// whether or not any entries have arrived.
		checkUpdate.start();	//상시 체크 쓰레드.......
		
		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;
		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
		
		//현재 connect 된 AP의 IP를 가져온다 
        WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo.gateway packs the IPv4 address with the first octet in the lowest byte, so each
        // octet is pulled out by shifting 0, 8, 16 and 24 bits.
        DhcpInfo dhcpInfo = manager.getDhcpInfo();
        int gateway = dhcpInfo.gateway;
        int i_test1 = ((gateway >> 8) & 0xFF); // first address of ip
        int i_test2 = ((gateway >> 16) & 0xFF); // second address of ip
        int i_test3 = ((gateway >> 24) & 0xFF); // third address of ip
        
        // Example: gateway 0x0101A8C0 yields the octets 0xC0, 0xA8, 0x01, 0x01, printed as
        // 192.168.1.1.
        String ipAddressi = (String.format("%d.%d.%d.%d", (gateway & 0xFF), i_test1, i_test2, i_test3));
        Log.e("HAN2", "ipAddress =" + ipAddressi);   
        
        // Only when the gateway address matches MainProtocol.SERVERIP does the screen request
        // anything. Otherwise it shows a toast and leaves the list empty.
        if(ipAddressi.equals(MainProtocol.SERVERIP)) {
        	FilListDialog();
        	
        	Handler delayHandler = new Handler();
            // RecordOnOff goes out 1.5 s after start and FileList 0.5 s after that, so the two
            // commands are not written back to back. Both run on the main thread's looper.
            delayHandler.postDelayed(new Runnable()
                 { 
                     public void run()
                     { 
                     	RecordOnOff();
                     }
                 }, 1500);
            
            Handler delayHandler2 = new Handler();
            delayHandler2.postDelayed(new Runnable()
                 { 
                     public void run()
                     {           
                    	 FileList(up_down_flag);
                     }
                 }, 2000);
        } else {
        	Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
        }
		
		mListView = (ListView) findViewById(R.id.moreList);

		// Created here, after the delayed requests were posted. Posted runnables cannot run before
		// onCreate returns, so FileList and addItems find this list already in place.
		marItem = new ArrayList<MyItem>();
		mLockListView = true;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter holds the marItem reference, so entries that addItems appends appear once
		// notifyDataSetChanged is called.
		mMyAdapte = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);
		mListView.setAdapter(mMyAdapte);

		// A tap plays a recording. The handler works out the device index and reads the state and
		// channel fields out of the row text. It then either opens a channel dialog or starts
		// MainFileFreeView straight on channel 0.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				Log.e("HAN2", "파일리스트 클릭");
				Log.e("HAN2", "file_flag =" + file_flag);
				
				int position2;
					
				// With file_flag 1 the rows are in descending order, so the row position is
				// mirrored to the device index; for example, with 5 rows, position 1 gives 5 - 1 -
				// 1 = 3. Any other flag value uses the position as is.
				if(file_flag == 1) {
					 position2 =  total_filecount - 1 - position;
					 Log.e("HAN2", "position =  " + position2); 
				 } else {
					 position2 =  position;
				 }
				
				Log.e("HAN2", "2position =  " + position2); 
				
				// getItem returns the display name concatenated with the channel string, not the
				// MyItem, so the fields below are read back by fixed character offsets.
				Object obj = parent.getAdapter().getItem(position);
				file_vo = (String)obj;
				
				Log.e("HAN2", "file_vo =" + file_vo);
				// Offset 16 holds the one-character state passed on as file_stae. These slices
				// need the row text to reach at least offset 22, or substring throws.
				Log.e("HAN2", "file_vo =" + file_vo.substring(21, 22));  
				
				// 파일상태
				String file_stae = file_vo.substring(16, 17);  		// file_state
				Log.e("HAN2", "file_stae =" + file_stae);  
								 
			
				 Log.e("HAN2", "11111111position =" + position2);  
				 
				 // For these VER_CHECK values the channel text is a packed integer: its lowest
				 // byte is the channel count and the three higher bytes are per-camera flags.
				 // Other versions store a single digit there.
				 if(MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19
						 || MainProtocol.VER_CHECK == 13
						 || MainProtocol.VER_CHECK == 20 ){
					// Everything from offset 22 on is the channel string that addItems stored via
					// String.valueOf.
					String result = file_vo.substring(22);
					Logger.e("wanjae result =" + result);

					int msg_byte = Integer.parseInt(result);

					// Big-endian split, so msg_header[3] is the lowest byte. Example: 16842755
					// (0x01010003) gives {1, 1, 0, 3}, meaning two rear cameras are flagged and
					// there are three channels.
					byte[] msg_header = intTobyte(msg_byte);

					int msg_ch = msg_header[3];
				     Logger.e("wanjae channel_count = " + msg_ch);
					 
					 // 현재 카메라 채널
					 
					 if (MainProtocol.VER_CHECK == 13 ){
						 Log.e("bb2" , "bb2 SetupList_4ch");
						 // VER_CHECK 13 gets the dialog with up to three rear cameras; the other
						 // three versions get the one with up to two.
						 SetupList_4ch(file_stae, msg_ch-1 , position2);  
					 }else{
						 Log.e("bb2" , "bb2 SetupList_mk3w");
						 SetupList_mk3w(file_stae, msg_ch-1 , position2);  
					 }
					
				 }else{
					 // 2채널 재생 알고싶다
					 String file_ch = file_vo.substring(22, 23);         //file_ch
					 Log.e("HAN2", "2채널 재생 알고싶다 =" + file_vo.substring(22, 23));   
					 // On other versions, a channel digit of 2 offers a choice between front and
					 // rear playback; any other digit plays channel 0 directly.
					 if(file_ch.equals("2")){
						 SetupList(file_stae, 1 , position2);  
						 Log.e("HAN2", "2채널 재생 file_vo =" + file_vo);   
					 } else {
						 Log.e("HAN2", "1채널 재생 file_vo =" + file_vo);   
						 Log.e("HAN2", "1채널 재생 file_vo MainProtocol.VER_CHECK =" +  MainProtocol.VER_CHECK);   
						 // MainFileFreeView receives the device index, the state character and the
						 // channel to play.
						 Intent intent = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);												
							intent.putExtra("file_index", position2);
							intent.putExtra("file_stae", file_stae);
							intent.putExtra("file_ch", 0);											  
							startActivity(intent);
					}
				 }
				
			}
		});
		
		// Disables the sort button in MainFileListView_blackbox1 while the list is dragged or
		// flung and re-enables it when scrolling stops, so the button can only be pressed while
		// the list is at rest.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        Log.d("namh", "scrollStateChanged = " + scrollState);
		        
		        int firstVisibleItem = mListView.getFirstVisiblePosition();
		        int visibleItem = mListView.getChildCount();
		        
		        switch( scrollState ) {
		        
		        case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
		            Log.d("namh", "SCROLL_STATE_FLING = " );
		            MainFileListView_blackbox1.btn_descend.setEnabled(false);
		        break;
		        
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
		            Log.d("namh", "스크롤 정지");		            
		            MainFileListView_blackbox1.btn_descend.setEnabled(true);
		        break;
		        
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
		            Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = " );
		            Log.d("namh", "스크롤 이동중");
		            MainFileListView_blackbox1.btn_descend.setEnabled(false);
		        break;
		        }
		     } 
		    @Override
		    public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
		    	
		    }
		});
		
	}
 
     
    /**
     * Background timer that sleeps 2 s per pass while time_sec is at most 5, so it makes six
     * passes, about 12 s, and then ends. From the fifth pass on, about 10 s after start, it
     * dismisses mProgressDialog2 if one was shown. An interrupt or any other exception ends the
     * loop early without a dismissal.
     */
    private Thread checkUpdate = new Thread(){
   	 
	    public void run() { 
	            try {
	                    // sleep 시간은 밀리초 단위 (1000은 1초) 
	                   while (time_sec <= 5) {
	                		   sleep(2000);
	                		   time_sec++;
	                		   
	                		   if(time_sec >= 5) {
	                			   if(mProgressDialog2 != null) mProgressDialog2.dismiss();
	                		   }

	                		   Logger.e("돌리기1");
	                	   } 
	              } catch (Exception e) {
	            	  Logger.e("돌리기2");
	              }
	        } 
    };
	

	/**
	 * Static entry point for list data. file_channel is stored as a string in sCustId2.
	 */
	public static void liststart(String filename, int file_channel, int position) {
		MainFileListView_blackbox2.addItems(filename, file_channel, position);
	}


	/**
	 * Sends a fixed 12-byte frame plus a checksum on the protocol stream. On a write failure it
	 * closes the download dialog and posts a connection-check alert through displayAlertHandler,
	 * so the alert is shown on the thread that owns that handler.
	 */
	public void wificon() {
		
		int index = 0;
		byte msgbuf[] = new byte[256];

		// Frame layout shared by the senders in this class: a 0x02 first byte, command and length
		// bytes, a 0x03 closing byte, then one checksum byte.
		msgbuf[index++] = (byte) (0xFF & 0x02);
		msgbuf[index++] = (byte) (0xFF & 0xA0);
		msgbuf[index++] = (byte) (0xFF & 0x3e);
		msgbuf[index++] = (byte) 0x04;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = (byte) (0x01);// my ID;
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;

		msgbuf[index++] = 0x03;

		// The checksum is the XOR of every byte before it: it starts from byte 0 and folds in
		// bytes 1 to index-1. Here index is 12 after the closing byte, so the checksum lands in
		// byte 12 and 13 bytes are sent.
		msgbuf[index] = msgbuf[0];
		for (int i = 1; i < index; i++) {
			msgbuf[index] ^= msgbuf[i];
		}
		// Counts the checksum byte so that write sends it too.
		index++;

		try {
			MainProtocol.m_out_stream.write(msgbuf, 0, index);
			MainProtocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();

			// The caller gets no error value back; the alert is the only signal of the failure.
			dismissProgress();
			
			String alertTitle    = "";
	 	    String alertMessage  = getResources().getString(R.string.network_check_connection);  //연결 상태를 확인해 주세요.
	 	     
		 	  String[] tempMsg = new String[2];
			  tempMsg[0] = alertTitle;
			  tempMsg[1] = alertMessage;
			  
			  Message msg = displayAlertHandler.obtainMessage();
			  msg.obj = tempMsg;
			  displayAlertHandler.sendMessage(msg);
			return;
		}
		Log.e("HAN2", "wifi접속 데이터 보내기");
	}
	
	/**
	 * Same frame shape as wificon, with a different command byte and a zero ID byte. A write
	 * failure is only printed, with no alert.
	 */
	public void RecordOnOff() {
		
		int index = 0;
		byte msgbuf[] = new byte[256];

		msgbuf[index++] = (byte) (0xFF & 0x02);
		msgbuf[index++] = (byte) (0xFF & 0xA0);
		msgbuf[index++] = (byte) (0xFF & 0x3A);
		msgbuf[index++] = (byte) 0x04;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = (byte) (0x00);// my ID;
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		
		msgbuf[index++] = 0x03;

		msgbuf[index] = msgbuf[0];
		for (int i = 1; i < index; i++) {
			msgbuf[index] ^= msgbuf[i];
		}
		index++;

		try {
			MainProtocol.m_out_stream.write(msgbuf, 0, index);
			MainProtocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.e("HAN2", "블랙박스 상시 영상 온오프보내기");
	}
	
	/**
	 * Asks the device for its recording list. It remembers the sort mode, empties the current
	 * rows, then sends command 40997 with a 6-byte index payload of 0 through MainProtocol.send.
	 * Replies are not read here; rows appear as addItems is called.
	 */
	public void FileList(int file_flag) {
		MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
		simpleIndex.setIndex(0);
    	// Qualified because the parameter has the same name; this is the static field that
    	// addItems and the click handlers read.
    	MainFileListView_blackbox2.file_flag = file_flag;
    	// Cleared before sending, so rows from an earlier listing are not mixed with the new
    	// reply.
    	marItem.clear();
    	MainProtocol.send(40997, simpleIndex.getBytes(), 6);

		Log.e("HAN2", "파일 리스트");
	}
	
	/**
	 * Like wificon but without the third header byte: 10 header bytes and the closing byte put the
	 * checksum at byte 11, for 12 bytes in all. A write failure is only printed.
	 */
	public void FileListTrans() {

		int index = 0;
		byte msgbuf[] = new byte[256];

		msgbuf[index++] = (byte) (0xFF & 0x02);
		msgbuf[index++] = (byte) (0xFF & 0x20);
		msgbuf[index++] = (byte) 0x04;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = (byte) (0x01);// my ID;
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		
		msgbuf[index++] = 0x03;

		msgbuf[index] = msgbuf[0];
		for (int i = 1; i < index; i++) {
			msgbuf[index] ^= msgbuf[i];
		}
		index++;

		try {
			MainProtocol.m_out_stream.write(msgbuf, 0, index);
			MainProtocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일리스트 트렌");
	}
	

	    ///////////////////////////////////// 다운로드 다이얼로그 (F100 다채널)///////////////////////////////////////
	    public void SetupDownList_f100_Nch(final String fileroot3, final int file_ch3, final int file_pos3) {
	    	// Download channel picker for VER_CHECK 13 rows. file_ch3 is the packed channel value:
	    	// its lowest byte is the number of dialog entries, and bytes 0 to 2 flag rear cameras
	    	// 1 to 3. Picking an entry shows the download spinner, sends Filedown 500 ms later and
	    	// opens the video socket 2 s later, so the request is on the wire before TCPclient
	    	// connects.
	    	Logger.e("Wanjae SetupDownList");

	        // The caller passes the first 18 characters of the name; the first 17 become the base
	        // to which the channel letter is appended.
	        String file_root = fileroot3.substring(0, 17);

	        String title 		    = mContext.getResources().getString(R.string.file_download_title);
	        String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
	        String channel_list2    = mContext.getResources().getString(R.string.blackbox_camera_rear1);
	        String channel_list3    = mContext.getResources().getString(R.string.blackbox_camera_rear2);
	        String channel_list4    = mContext.getResources().getString(R.string.blackbox_camera_rear3);

	        int[] temp =  new int[3];
	        temp[0] = 0;
	        temp[1] = 0;
	        temp[2] = 0;

	     	// Built on MainActivity.context, so the dialog belongs to that activity's window
	     	// rather than this one.
	     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

	        byte[] msg_header = intTobyte(file_ch3);

	        temp[0] = msg_header[0];   //blackbox camera
	        temp[1] = msg_header[1];   //blackbox camera
	        temp[2] = msg_header[2];   //blackbox camera

	        int msg_ch = msg_header[3];   //채널

	        Log.d("REAR", "SetupDownList_f100_Nch: " + temp[0] + " " + temp[1] + " " + temp[2] + " " + msg_ch);

	       // Sized by the channel count from the lowest byte. Front is always entry 0 and each
	       // flagged rear camera fills the next slot, so the count is expected to be one more than
	       // the number of flags set.
	       CharSequence[] channel_list = new CharSequence[msg_ch];
	       channel_list[0] = channel_list1;
	    	int msg_num = 1;

	       if ( temp[0] == 1 ) {
	    	   channel_list[msg_num++] = channel_list2;
	       }
	       if ( temp[1] == 1) {
	    	   channel_list[msg_num++] = channel_list3;
	       }
	       if ( temp[2] == 1 ) {
	    	   channel_list[msg_num++] = channel_list4;
	       }

	        builder.setTitle(title)
	        .setIcon(R.drawable.ic_launcher)
	        .setItems(channel_list, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {

	            	// Entries are matched back to a channel by their label rather than their
	            	// position, because positions shift when a rear camera is missing. Example:
	            	// flags {0, 1, 0} with count 2 give the entries [front, rear2]; tapping entry
	            	// 1 sets download_ch to 2 and the file suffix to C.
	            	if (channel_list[item].toString().equals(channel_list1)) {
	            		download_ch = 0;
	            	} else if (channel_list[item].toString().equals(channel_list2)) {
	            		download_ch = 1;
	            	} else if (channel_list[item].toString().equals(channel_list3)) {
	            		download_ch = 2;
	            	} else if (channel_list[item].toString().equals(channel_list4)) {
	            		download_ch = 3;
	            	}

	            	Log.e("HAN2", "1채널 다운로드");

	            	// Shown first, so the spinner is already up while the request and the socket
	            	// wait out their delays.
	            	FileDownDialog();		     //로딩 다이얼로그 

	            	Handler delayHandler = new Handler();
	            	// Sends the download request for the device index and channel; download_ch is
	            	// read when this fires, 500 ms after the tap.
	            	delayHandler.postDelayed(new Runnable(){
	            		public void run( ){
	            			Filedown(file_pos3, download_ch);
	            			Log.e("HAN2", "file_pos3 " + file_pos3);
	            		}
	            	}, 500);

	            	Handler delayHandler1 = new Handler();
	            	// Two seconds after the tap, starts the video download on its own thread under
	            	// the base name plus A, B, C or D for channels 0 to 3. An unmatched channel
	            	// gives an empty name.
	            	delayHandler1.postDelayed(new Runnable(){
	            		public void run(){
	            			String filename;
	            			switch (download_ch) {
	            			case 0:
	            				filename = file_root + "A";
	            				break;
	            			case 1:
	            				filename = file_root + "B";
	            				break;
	            			case 2:
	            				filename = file_root + "C";
	            				break;
	            			case 3:
	            				filename = file_root + "D";
	            				break;
	            			default:
	            				filename = "";
	            				break;
	            			}
	            			Log.e("HAN2", "비디오 받기");
	            			Log.e("bb2 filename", "bb2 filename:" + filename);
	            			Log.e("bb2 download_ch", "bb2 download_ch:" + download_ch);
	            			TCPclient video_client = new TCPclient(filename, download_ch);
	            			new Thread(video_client).start();
	            		}
	            	}, 2000);
	            }
	    	}).show();
	    }

	    ///////////////////////////////////// 다운로드 다이얼로그 (MK3W 다채널)///////////////////////////////////////
	    public void SetupDownList_mk3w_Nch(final String fileroot3, final int file_ch3, final int file_pos3) {
	    	// Same flow as SetupDownList_f100_Nch, for VER_CHECK 16, 19 and 20 rows. Only bytes 0
	    	// and 1 are read as rear-camera flags, so there are at most three entries and the
	    	// suffixes run from A to C.
	    	Logger.e("Wanjae SetupDownList");

	        String file_root = fileroot3.substring(0, 17);

	        String title 		    = mContext.getResources().getString(R.string.file_download_title);
	        String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
	        String channel_list2    = mContext.getResources().getString(R.string.blackbox_camera_rear1);
	        String channel_list3    = mContext.getResources().getString(R.string.blackbox_camera_rear2);

	        int[] temp =  new int[2];
	        temp[0] = 0;
	        temp[1] = 0;

	     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

	        byte[] msg_header = intTobyte(file_ch3);

	        temp[0] = msg_header[0];   //blackbox camera
	        temp[1] = msg_header[1];   //blackbox camera

	        int msg_ch = msg_header[3];   //채널

	        Log.d("REAR", "SetupDownList_f100_Nch: " + temp[0] + " " + temp[1] + " " + msg_ch);

	       CharSequence[] channel_list = new CharSequence[msg_ch];
	       channel_list[0] = channel_list1;
	    	int msg_num = 1;

	       if ( temp[0] == 1 ) {
	    	   channel_list[msg_num++] = channel_list2;
	       }
	       if ( temp[1] == 1) {
	    	   channel_list[msg_num++] = channel_list3;
	       }

	        builder.setTitle(title)
	        .setIcon(R.drawable.ic_launcher)
	        .setItems(channel_list, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {

	            	if (channel_list[item].toString().equals(channel_list1)) {
	            		download_ch = 0;
	            	} else if (channel_list[item].toString().equals(channel_list2)) {
	            		download_ch = 1;
	            	} else if (channel_list[item].toString().equals(channel_list3)) {
	            		download_ch = 2;
	            	}

	            	Log.e("HAN2", "1채널 다운로드");

	            	FileDownDialog();		     //로딩 다이얼로그 

	            	Handler delayHandler = new Handler();
	            	delayHandler.postDelayed(new Runnable(){
	            		public void run( ){
	            			Filedown(file_pos3, download_ch);
	            			Log.e("HAN2", "file_pos3 " + file_pos3);
	            		}
	            	}, 500);

	            	Handler delayHandler1 = new Handler();
	            	delayHandler1.postDelayed(new Runnable(){
	            		public void run(){
	            			String filename;
	            			switch (download_ch) {
	            			case 0:
	            				filename = file_root + "A";
	            				break;
	            			case 1:
	            				filename = file_root + "B";
	            				break;
	            			case 2:
	            				filename = file_root + "C";
	            				break;
	            			default:
	            				filename = "";
	            				break;
	            			}
	            			Log.e("HAN2", "비디오 받기");
	            			TCPclient video_client = new TCPclient(filename, download_ch);
	            			new Thread(video_client).start();
	            		}
	            	}, 2000);
	            }
	    	}).show();
	    }

	    ///////////////////////////////////// 재생하는 다이얼로그///////////////////////////////////////
	    public void SetupList_4ch(final String file_stae3, final int file_ch3, final int file_pos3) {
	   	 
	        // Playback channel picker for VER_CHECK 13. The channel value is reparsed from file_vo
	        // at offset 22 rather than taken from file_ch3, and it uses the same packed layout as
	        // the download picker: the lowest byte is the entry count and bytes 0 to 2 flag rear
	        // cameras 1 to 3.
	        String file_ch =file_vo.substring(22);
	        Logger.e("Wanjae SetupList_4ch file_ch3: " + file_ch);
	   	 
	        int[] temp =  new int[3];
	        temp[0] = 0;
	        temp[1] = 0;
	        temp[2] = 0;

	        int msg_byte = Integer.parseInt(file_ch);

	        byte[] msg_header = intTobyte(msg_byte);

	        temp[0] = msg_header[0];   //blackbox camera
	        temp[1] = msg_header[1];   //blackbox camera
	        temp[2] = msg_header[2];   //blackbox camera

	        int msg_ch = msg_header[3];   //채널

	        String title 		    = getResources().getString(R.string.file_playback_title);
	        String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
	        String channel_list2    = mContext.getResources().getString(R.string.blackbox_camera_rear1);
	        String channel_list3    = mContext.getResources().getString(R.string.blackbox_camera_rear2);
	        String channel_list4   = mContext.getResources().getString(R.string.blackbox_camera_rear3);
	       
	        Logger.e("Wanjae SetupList_4ch: " + temp[0] + " " + temp[1]+ " " + temp[2] + " " + msg_ch );
	       
	     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
	       
	       // Front is always entry 0; each flagged camera takes the next free slot.
	       CharSequence[] channel_list = new CharSequence[msg_ch];
	       channel_list[0] = channel_list1;
	    	int msg_num = 1;
	    	
	       if ( temp[0] == 1 ) {
	    	   channel_list[msg_num++] = channel_list2;
	       }
	       if ( temp[1] == 1) {
	    	   channel_list[msg_num++] = channel_list3;
	       }
	       if ( temp[2] == 1 ) {
	    	   channel_list[msg_num++] = channel_list4;
	       }
	       
	        Logger.e("Wanjae SetupDownList_mk3w_Nch 11 " );
	    
	        builder.setTitle(title)
	        .setIcon(R.drawable.ic_launcher)
	        .setItems(channel_list, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {

	            	// Label matching turns the tapped entry into a channel index, as in the
	            	// download dialogs, so a missing rear camera does not shift the channel
	            	// number.
	            	if (channel_list[item].toString().equals(channel_list1)) {
	            		download_ch = 0;
	            	} else if (channel_list[item].toString().equals(channel_list2)) {
	            		download_ch = 1;
	            	} else if (channel_list[item].toString().equals(channel_list3)) {
	            		download_ch = 2;
	            	} else if (channel_list[item].toString().equals(channel_list4)) {
	            		download_ch = 3;
	            	}
	            	
	            	// Every case starts MainFileFreeView with the same three extras; they differ
	            	// only in the channel value.
	            	switch (download_ch) {
	    			case 0:
	    				Log.e("HAN2", "1채널 재생");
	    				
		    			Intent intent = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
		    			intent.putExtra("file_index", file_pos3);
		    			intent.putExtra("file_stae", file_stae3);
		    			intent.putExtra("file_ch",  download_ch);	
		    			Log.e("HAN2", "file_pos4 =" + file_pos3);
		    			Log.e("HAN2", "file_stae4 =" + file_stae3);
		    			Log.e("HAN2", "file_ch =0");
		    			startActivity(intent);
	    				
	    				break;
	    			case 1:
	    				Log.e("HAN2", "2채널 재생");
	    				
		    			Intent intent1 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
		    			intent1.putExtra("file_index", file_pos3);
		    			intent1.putExtra("file_stae", file_stae3);
		    			intent1.putExtra("file_ch",  download_ch);	
		    			startActivity(intent1);
	    				break;
	    			case 2:
	    				Log.e("HAN2", "3채널 재생");
	    				
		    			Intent intent2 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
		    			intent2.putExtra("file_index", file_pos3);
		    			intent2.putExtra("file_stae", file_stae3);
		    			intent2.putExtra("file_ch",  download_ch);	
		    			startActivity(intent2);
	    				break;
	    			case 3:
	    				Log.e("HAN2", "3채널 재생");
	    				
		    			Intent intent3 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
		    			intent3.putExtra("file_index", file_pos3);
		    			intent3.putExtra("file_stae", file_stae3);
		    			intent3.putExtra("file_ch",  download_ch);	
		    			startActivity(intent3);
	    				break;
	    			}
	            }
	    	}).show();  
	       
	   }
	    
	    /**
	     * Playback picker for VER_CHECK 16, 19 and 20. It works like SetupList_4ch but reads only
	     * two rear-camera flags, offers up to three entries, and passes a literal 0, 1 or 2 as the
	     * channel.
	     */
	    public void SetupList_mk3w(final String file_stae3, final int file_ch3, final int file_pos3) {
		    	 
		        String file_ch =file_vo.substring(22);
		        Logger.e("Wanjae SetupDownList_mk3w_Nch file_ch3: " + file_ch);
		   	 
		        int[] temp =  new int[2];
		        temp[0] = 0;
		        temp[1] = 0;
		        int msg_byte = Integer.parseInt(file_ch);

		        byte[] msg_header = intTobyte(msg_byte);

		        temp[0] = msg_header[0];   //blackbox camera
		        temp[1] = msg_header[1];   //blackbox camera

		        int msg_ch = msg_header[3];   //채널

		        String title 		    = getResources().getString(R.string.file_playback_title);
		        String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
		        String channel_list2    = mContext.getResources().getString(R.string.blackbox_camera_rear1);
		        String channel_list3    = mContext.getResources().getString(R.string.blackbox_camera_rear2);
		       
		     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		       
		       CharSequence[] channel_list = new CharSequence[msg_ch];
		       channel_list[0] = channel_list1;
		       int msg_num = 1;
		    	
		       if ( temp[0] == 1 ) {
		    	   channel_list[msg_num++] = channel_list2;
		       }
		       if ( temp[1] == 1) {
		    	   channel_list[msg_num++] = channel_list3;
		       }

		        Logger.e("Wanjae SetupDownList_mk3w_Nch 11 " );
		    
		        builder.setTitle(title)
		        .setIcon(R.drawable.ic_launcher)
		        .setItems(channel_list, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {

		            	if (channel_list[item].toString().equals(channel_list1)) {
		            		download_ch = 0;
		            	} else if (channel_list[item].toString().equals(channel_list2)) {
		            		download_ch = 1;
		            	} else if (channel_list[item].toString().equals(channel_list3)) {
		            		download_ch = 2;
		            	} 
		            	
		            	switch (download_ch) {
		    			case 0:
		    				Log.e("HAN2", "1채널 재생");
		    				
			    			Intent intent = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
			    			intent.putExtra("file_index", file_pos3);
			    			intent.putExtra("file_stae", file_stae3);
			    			intent.putExtra("file_ch",  0);	
			    			Log.e("HAN2", "file_pos3 =" + file_pos3);
			    			Log.e("HAN2", "file_stae3 =" + file_stae3);
			    			Log.e("HAN2", "file_ch =0");
			    			startActivity(intent);
		    				break;
		    			case 1:
		    				Log.e("HAN2", "2채널 재생");
		    				
			    			Intent intent1 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
			    			intent1.putExtra("file_index", file_pos3);
			    			intent1.putExtra("file_stae", file_stae3);
			    			intent1.putExtra("file_ch",  1);	
			    			startActivity(intent1);
		    				break;
		    			case 2:
		    				Log.e("HAN2", "3채널 재생");
		    				
			    			Intent intent2 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
			    			intent2.putExtra("file_index", file_pos3);
			    			intent2.putExtra("file_stae", file_stae3);
			    			intent2.putExtra("file_ch",  2);	
			    			startActivity(intent2);
		    				break;
		    			}
		            }
		    	}).show();  	       
		   }
	    
	    

   ///////////////////////////////////// 재생하는 다이얼로그///////////////////////////////////////
    public void SetupList(final String file_stae3, final int file_ch3, final int file_pos3) {
   	         
        // Fixed two-entry playback picker used when a row's channel digit is 2. Here the entry
        // position is the channel: 0 for front and 1 for rear.
        String title = getResources().getString(R.string.file_playback_title);
        String channel_list1 = mContext.getResources().getString(R.string.blackbox_camera_front );
        String channel_list2 = mContext.getResources().getString(R.string.blackbox_camera_rear);
       
     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
       
       CharSequence[] channel_list = {channel_list1, channel_list2};
    
        builder.setTitle(title)
        .setIcon(R.drawable.ic_launcher)
        .setItems(channel_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch(item){
                case 0:
                    Log.e("HAN2", "1채널 재생");
                    
        			Intent intent = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
        			intent.putExtra("file_index", file_pos3);
        			intent.putExtra("file_stae", file_stae3);
        			intent.putExtra("file_ch",  0);	
        			Log.e("HAN2", "file_pos3 =" + file_pos3);  
        			Log.e("HAN2", "file_stae3 =" + file_stae3);
        			Log.e("HAN2", "file_ch =0");  
        			startActivity(intent);
        			
                    break;
                case 1:
                    Log.e("HAN2", "2채널 재생");
                    
        			Intent intent2 = new Intent(MainFileListView_blackbox2.this, MainFileFreeView.class);
        			intent2.putExtra("file_index", file_pos3);
        			intent2.putExtra("file_stae", file_stae3);
        			intent2.putExtra("file_ch",  1);	
        			startActivity(intent2);
                    break;
                }
            }
    	}).show();  	       
   }


   ///////////////////////////////////// 다운로드 다이얼로그///////////////////////////////////////
    public void SetupDownList(final String fileroot3, final int file_ch3, final int file_pos3) {

	       // Fixed two-entry download picker for rows whose channel digit is 2. Entry 0 downloads
	       // channel 0 into the base name plus A, and entry 1 downloads channel 1 into the base
	       // name plus B. Both use the same 500 ms request delay and 2 s socket delay as the
	       // multi-channel dialogs.
	       String file_root = fileroot3.substring(0, 17);
	    
	       String title 		= mContext.getResources().getString(R.string.file_download_title);
	       String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
	       String channel_list2    = mContext.getResources().getString(R.string.blackbox_camera_rear);
	       
	       Log.e("HAN2", "fileroot3 =" + file_root);
	       Log.e("HAN2", "fileroot3 = " + file_root);
	       
	     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
	       
	       CharSequence[] channel_list = {channel_list1, channel_list2};
	    
	        builder.setTitle(title)
	        .setIcon(R.drawable.ic_launcher)
	        .setItems(channel_list, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {

	                switch(item){
	                case 0:
	                    Log.e("HAN2", "1채널 다운로드");
	        			
	        			FileDownDialog();		     //로딩 다이얼로그 
	        			
	                    Handler delayHandler = new Handler();
	                        delayHandler.postDelayed(new Runnable(){ 
	                         public void run( ){ 
	                        	 Filedown(file_pos3, 0);
					        	 Log.e("HAN2", "file_pos3 " + file_pos3);
	                         }
	                        }, 500);

	            	    Handler delayHandler1 = new Handler();   
	            	    delayHandler1.postDelayed(new Runnable(){ 
	            			public void run(){ 
	            				Log.e("HAN2", "비디오 받기");
	            			   String filename = file_root + "A";
	            			   TCPclient video_client = new TCPclient(filename, 0);
	        				   new Thread(video_client).start();
	            			}
	            	    }, 2000);
	                    break;
	                case 1:
	                    Log.e("HAN2", "2채널 다운로드");
	        			
	        			FileDownDialog();		     //로딩 다이얼로그 
	                    Handler delayHandler5 = new Handler();
	                        delayHandler5.postDelayed(new Runnable(){  
	                         public void run( ){
	                        	 Filedown(file_pos3, 1);
	                         }
	                        }, 500);
	                        
	                        
	            	    Handler delayHandler6 = new Handler();   
	            	    delayHandler6.postDelayed(new Runnable(){ 
	            			public void run(){ 
	            			   String filename = file_root + "B";
	            			   TCPclient video_client = new TCPclient(filename, 1);
	        				   new Thread(video_client).start();
	            			}
	            	    }, 2000);
	                    break;
	                }
	            }
	    	}).show();  
   }

   ///////////////////////////////////// 다운로드 다이얼로그///////////////////////////////////////
    public void SetupDownList2(final String fileroot3, final int file_ch3, final int file_pos3) {

    	       // Single-entry download picker for one-channel rows. It sends Filedown for channel
    	       // 0 and saves under the base name plus A, but passes file_ch3 to TCPclient; getView
    	       // calls it with 0.
    	       String file_root = fileroot3.substring(0, 17);
    	    
    	       String title 		= mContext.getResources().getString(R.string.file_download_title);
    	       String channel_list1    = mContext.getResources().getString(R.string.blackbox_camera_front );
    	       
    	       Log.e("HAN2", "fileroot3 =" + file_root);
    	       Log.e("HAN2", "fileroot3 = " + file_root);
    	       
    	     	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
    	       
    	       CharSequence[] channel_list = {channel_list1};
    	    
    	        builder.setTitle(title)
    	        .setIcon(R.drawable.ic_launcher)
    	        .setItems(channel_list, new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int item) {

    	                switch(item){
    	                case 0:
    	                    Log.e("HAN2", "1채널 다운로드");
    	        			
    	        			FileDownDialog();		     //로딩 다이얼로그 
    	        			
    	                    Handler delayHandler = new Handler();
    	                        delayHandler.postDelayed(new Runnable(){
    	                        public void run( ){ 
    	                       	 Filedown(file_pos3, 0);
    					        	 Log.e("HAN2", "file_pos3 " + file_pos3);
    	                        }
    	                    }, 500);

    	            	    Handler delayHandler1 = new Handler();   
    	            	    delayHandler1.postDelayed(new Runnable(){ 
    	            			public void run(){ 
    	            			   String filename = file_root + "A";
    	            			   TCPclient video_client = new TCPclient(filename, file_ch3);
    	        				   new Thread(video_client).start();
    	            			}
    	            	    }, 2000);
    	                    break;
    	                }
    	            }
    	    	}).show();  
    }
   
    /**
     * Builds the download request: 11 header bytes, the device index as 4 little-endian bytes, the
     * channel in one byte followed by 3 zero bytes, the closing 0x03 and the XOR checksum, 21
     * bytes in all. A write failure is only printed.
     */
    public void Filedown(int file_index, int file_ch){
    	Log.e("HAN2", "상시 file_index =" + file_index);
    	Log.e("HAN2", "상시 file_ch = " + file_ch);
    	int index = 0;     	
		byte msgbuf[] = new byte[256];

		msgbuf[index++] = (byte) (0xFF & 0x02);
		msgbuf[index++] = (byte) (0xFF & 0x20);
		msgbuf[index++] = (byte) (0x08);
		msgbuf[index++] = (byte) 0x0C;		//패킷길이
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		msgbuf[index++] = (byte) (0x00);// my ID;
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = 0x00;
		msgbuf[index++] = 0x00;
		
		// Little-endian index; for example, file_index 300 (0x012C) is sent as 0x2C, 0x01, 0x00,
		// 0x00.
		msgbuf[index++] = (byte) (file_index & 0xFF); 			// index
		msgbuf[index++] = (byte) (file_index >> 8  & 0xFF); 	// index
		msgbuf[index++] = (byte) (file_index >> 16 & 0xFF); 	// index
		msgbuf[index++] = (byte) (file_index >> 24 & 0xFF); 	// index
		// Only the low 8 bits of the channel are sent.
		msgbuf[index++] = (byte) (file_ch& 0xFF); 	// channel
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = (byte) (0x00);
		msgbuf[index++] = (byte) (0x00);
		
		msgbuf[index++] = 0x03;

		// With index at 20 after the closing byte, the checksum is the XOR of bytes 0 to 19 and
		// goes into byte 20.
		msgbuf[index] = msgbuf[0];
		for (int i = 1; i < index; i++) {
			msgbuf[index] ^= msgbuf[i];
		}
		index++;

		try {
			MainProtocol.m_out_stream.write(msgbuf, 0, index);
			MainProtocol.m_out_stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("HAN2", "파일다운로드");
    }

    
    /**
     * Checks both for null and for isShowing, so any error path can call it even when no download
     * dialog was opened.
     */
    public void dismissProgress()  {  
         if (mProgressDialog != null && mProgressDialog.isShowing() ) {  
         	mProgressDialog.dismiss();
         }  
	}
    
    /**
     * Shows the indeterminate download spinner on the UI thread and stores it in mProgressDialog,
     * overwriting any earlier reference, so only the latest spinner can be dismissed through this
     * field.
     */
    public void FileDownDialog(){  
    	
          runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				String message = mContext.getResources().getString(R.string.file_downloading);
		        mProgressDialog = ProgressDialog.show(MainActivity.context, "", message, true );
			}
		});
    }
    
    /**
     * Like FileDownDialog but with a wait message, plus a dismissal scheduled through mHandler
     * 200000 ms (200 s) later if the dialog is still showing.
     */
    public void FileDownDialog2(){  
    	
        runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				String message = mContext.getResources().getString(R.string.file_download_wait);
		        mProgressDialog = ProgressDialog.show(MainActivity.context, "", message, true );
		        
		                 mHandler.postDelayed(new Runnable(){  
		                  public void run( ){  
		                      try {  
		                          if (mProgressDialog != null && mProgressDialog.isShowing( ) ) {  
		                          	mProgressDialog.dismiss( );
		                          }  
		                      } catch (Exception e) {  
		                          e.printStackTrace( );
		                      }  
		                  }  
		              }, 200000 );
			}
		});
    }
    
    /**
     * Shows the list-loading spinner and stores it in the static mProgressDialog2, which
     * checkUpdate closes about 10 s after onCreate.
     */
    public void FilListDialog(){  
        runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				String message = getResources().getString(R.string.file_list_loading);
				mProgressDialog2 = ProgressDialog.show(MainActivity.context, "", message, true );
			}
		});
    }
    
	/**
	 * HOME kills the process at once. BACK asks for confirmation and, on yes, tears down the
	 * device session and then the process; the key is consumed whatever the answer. All other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		switch(keyCode){
	       case KeyEvent.KEYCODE_HOME:{
	    	   android.os.Process.killProcess(android.os.Process.myPid());
	    	   break;
	       }     	
	       case KeyEvent.KEYCODE_BACK:{
	    	   // BACK
	    	   String title = getResources().getString(R.string.app_exit);
	    	   String message = getResources().getString(R.string.app_exit_quest);
	    	   String replay = getResources().getString(R.string.action_yes);
	           String end    = getResources().getString(R.string.action_no);
	           
	    	   new AlertDialog.Builder(MainActivity.context).setTitle(title).setMessage(message)
				.setPositiveButton(replay, new DialogInterface.OnClickListener() {
						// Shutdown order: send command 41022 while the socket is still open, close
						// the socket and both streams, pause 100 ms, switch Wi-Fi off if it is on,
						// then kill the process.
						public void onClick(DialogInterface dialog, int whichButton) {
							WifiManager wifiManager;

							wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							
							MainProtocol.CNSSimpleIndex simpleIndex = new MainProtocol.CNSSimpleIndex();
							simpleIndex.setIndex(0);
							MainProtocol.send(41022, simpleIndex.getBytes(), -1);
							
			    			// mSock is checked before closing. An IOException from any close skips
			    			// the remaining closes but not the rest of the shutdown.
			    			try {
			    				if(MainProtocol.mSock != null)
			    				{
			    					MainProtocol.mSock.close();
			    			        MainProtocol.m_out_stream.close();		
			    			        MainProtocol.m_in_stream.close();
			    				}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
			    			
			    			SystemClock.sleep(100);
									
							if ( wifiManager != null && wifiManager.isWifiEnabled()) {
								wifiManager.setWifiEnabled(false);
							}
								
			    			android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
						.setNegativeButton( end , null).show();
	    	   // Consumed, so the default handling does not close the screen whatever the answer.
	    	   return true;
	       }
		}
	    return super.onKeyDown(keyCode, event);
	}    
    
    /**
     * Non-cancelable message box on MainActivity.context whose confirm button only closes it;
     * displayAlertHandler feeds it.
     */
    public void displayInfoAlert(String alertTitle, String alertMessage) {
    	String confirmAction  = MainActivity.context.getResources().getString(R.string.action_confirm); 
    	
    	
    	AlertDialog.Builder alertInfo = new AlertDialog.Builder(MainActivity.context);            
    	alertInfo.setMessage(alertMessage).setCancelable(false).setPositiveButton(confirmAction, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
       
        AlertDialog alert = alertInfo.create();
        alert.setTitle(alertTitle);
        alert.setIcon(R.drawable.ic_launcher);	// Main Title icon
        alert.show(); 
    }
    
    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity,
     * which is the main thread. TCPclient threads and wificon post a {title, message} String array
     * here to get the alert shown on that thread.
     */
    Handler displayAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tempStrs[] = (String[])msg.obj;
            displayInfoAlert(tempStrs[0], tempStrs[1]);
        }
    };
    
    /**
     * Same hand-off as displayAlertHandler, but it shows the download-failure alert, whose confirm
     * button ends the app.
     */
    Handler displayAlertFileDownFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String tempStrs[] = (String[])msg.obj;
            displayFileDownAlert(tempStrs[0], tempStrs[1]);
        }
    };
     
    /**
     * Non-cancelable alert whose confirm button starts MainActivity, finishes this screen, and
     * closes the protocol socket and streams if the socket exists. It then kills the process,
     * which ends the app even though MainActivity was just started.
     */
    public void displayFileDownAlert(String alertTitle, String alertMessage) {
		
    	String confirmAction  = MainActivity.context.getResources().getString(R.string.action_confirm); 
    	AlertDialog.Builder alertInfo = new AlertDialog.Builder(MainActivity.context);    
    	
    	alertInfo.setMessage(alertMessage).setCancelable(false).setPositiveButton(confirmAction, new DialogInterface.OnClickListener() {    		
            public void onClick(DialogInterface dialog, int id) {
            	
            	Intent intent = new Intent(mContext, MainActivity.class);
    				mContext.startActivity(intent);
    				((MainFileListView_blackbox2) mContext).finish();
            	
            	if(MainProtocol.mSock != null)
				{
        			try {
        				MainProtocol.mSock.close();
        			    MainProtocol.m_out_stream.close();		
        			    MainProtocol.m_in_stream.close();
        			    Log.e("HAN","소켓 클로즈");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("HAN","소켓 클로즈 = " + e);
				}
				} 
    			
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
       
        AlertDialog alert = alertInfo.create();
        alert.setTitle(alertTitle);
        alert.setIcon(R.drawable.ic_launcher);	// Main Title icon
        alert.show(); 
    }  
     
    /**
     * Deletes a directory tree depth-first: files and subdirectories go first, then the directory
     * itself, because File.delete only removes empty directories. path must name an existing
     * directory, since the result of listFiles is iterated without a null check.
     */
    public static void removeDir(String path)
    { 
        File file = new File(path);
         File []childFileList = file.listFiles();
         for(File childFile : childFileList)
         {
            if(childFile.isDirectory() ) 
            {
                removeDir(childFile.getAbsolutePath());  //하위 디렉토리
            }
            else
            {
                childFile.delete();    //하위 파일
            }
         }
         file.delete();    //root 삭제
    }
    
    
    /**
     * Static callback for protocol replies. Only 0x2009 is handled; every other command is logged
     * and ignored. For 0x2009 it parses the file-start reply and keeps its file size in
     * max_filesize, the maximum that onCreateDialog gives the progress bar.
     */
    public static void onReceive(int _cmd, byte[] payload){
    	
    	Log.d("mhhan", "#### 파일 다운 onReceive cmd = " + _cmd + " size = " + payload.length + " ####"); 
        switch(_cmd)
        {
        //file play stuff
        case 0x2009:
    		MainProtocol.targetActivity = 2;
            MainProtocol.CNSResultFileStart resultFileStart = new MainProtocol.CNSResultFileStart(payload);
            Log.d("mhhan", "#### file size = " + resultFileStart.getFileSize() + " duration = " + resultFileStart.getDuration() + " ####");
            max_filesize = resultFileStart.getFileSize();
            
            break;
       }
    }
    
    /**
     * Set by onReceive; it stays 0 until a 0x2009 reply arrives.
     */
    static int max_filesize = 0;
    
    ////로딩 스레드 동작 
	@Override
	protected Dialog onCreateDialog(int id) {
 		// For PROGRESS_DIALOG, builds a horizontal progress bar whose maximum is max_filesize at
 		// creation time and starts a ProgressThread that reports into handler. Any other id yields
 		// no dialog.
 		switch(id) {
 		case PROGRESS_DIALOG:
 			 progressDialog = new ProgressDialog(MainActivity.context);
 			 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 			 progressDialog.setMessage("Loading...");
 			 progressThread = new ProgressThread(handler);
 			 progressDialog.setMax(max_filesize);
 			 progressThread.start();
 			 Logger.e("돌리기 onCreateDialog");
 			 return progressDialog;
 			}
 		return null;
 	}
 	//핸들러
 	final Handler handler = new Handler() {
 		// Runs on the main thread for each ProgressThread message. It copies the reported byte
 		// count into the activity field total and moves the bar. Once total reaches max_filesize,
 		// it closes the dialog and tells the thread to stop.
 		public void handleMessage(Message msg) {
 			// Get the current value of the variable total from the message data and update the progress bar.
 			total = msg.getData().getInt("total");
 			progressDialog.setProgress(total);
 			// While max_filesize is still 0, the first message already passes this test, so the
 			// dialog closes at once.
 			if (total >= max_filesize) {
 				dismissDialog(PROGRESS_DIALOG);
 				progressThread.setState(ProgressThread.STATE_DONE);
 			}
 			Logger.e("돌리기 Handler");
 		}
 	};
 	
 	/**
 	 * Polls every 100 ms. Instead of counting bytes itself, it reads the outer max_downfilesize
 	 * written by TCPclient; its own total field only carries that value into the message.
 	 */
 	private class ProgressThread extends Thread {
 		// Class constants defining state of the thread
 		final static int STATE_DONE = 0;
 		final static int STATE_RUNNING = 1;
 		Handler mHandler;
 		// Current state of the thread
 		int mState;
 		// Number of bytes downloaded so far
 		int total;
 		// Constructor with an argument that specifies Handler on main thread
 		// to which messages will be sent by this thread.
 		ProgressThread(Handler h) {
 			mHandler = h;
 		}
 		// Periodically sends the downloaded byte count to the Handler on the main UI thread,
 		// which updates the progress bar.
 		@Override
 		public void run() {
 			mState = STATE_RUNNING;
 			total = 0;
 			while (mState == STATE_RUNNING) {
 				// The method Thread.sleep throws an InterruptedException if Thread.interrupt() were to be issued
 				// while the thread is sleeping; the exception must be caught.
 				try {
 					// Control speed of update (but precision of delay not guaranteed)
 					Thread.sleep(100);
 				} catch (InterruptedException e) {
 				}
 				// Send message (with current value of total as data) to Handler on UI thread so that it can update the progress bar.
 				total = max_downfilesize;
 				Message msg = mHandler.obtainMessage();
 				Bundle b = new Bundle();
 				b.putInt("total", total);
 				msg.setData(b);
 				mHandler.sendMessage(msg);
 			} // end of while loop
 			Logger.e("돌리기 ProgressThread");
 		} 
 		
 		// Set current state of thread (use state=ProgressThread.STATE_DONE to stop thread)
 		public void setState(int state) {
 			mState = state;
 		}
 	}
 	
    @Override
	protected void onResume() {
    	Log.d("HAN4","#### " + getClass().getName() + "::onResume" + " ####");
		super.onResume();
	}
    
    /**
     * ByteBuffer is big-endian by default, so the most significant byte comes first; for example,
     * 3 gives {0, 0, 0, 3} and 0x01000002 gives {1, 0, 0, 2}. The callers read byte 3 as the
     * channel count and bytes 0 to 2 as camera flags.
     */
    public static byte[] intTobyte(int data){

    	//int를 byte로 변환 
        
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);

        byteBuffer.putInt(data);

        byte[] array = byteBuffer.array();

        System.out.println("intTobyte : " + byteBuffer);

        return array;

}
	

    
    /**
     * Receives one video file on FILEDOWNPORT into BELTATIA/NORMAL and starts a parallel audio
     * download under the same name plus ".pcm". When the video stream ends, both are handed to
     * MainMP4ParSer and the raw files are deleted.
     */
    private class TCPclient implements Runnable {

    	private String filename;
    	private int file_ch;
    	
        public TCPclient(String filename2, int file_ch2) {
        	this.filename = filename2;
        	this.file_ch = file_ch2;
        }
        
        @Override
        public void run() {

                try {                
                        
                        File sdCard = Environment.getExternalStorageDirectory();
                        
                        String ip = MainProtocol.SERVERIP; 		// server ip
                        int port = MainProtocol.FILEDOWNPORT;	// Port 번호
                        
                        // Connects to SERVERIP on FILEDOWNPORT. A connect failure skips the inner
                        // try and is reported by the outer catch, which deletes no files.
                        Socket socket = new Socket(ip, port);		 
                        
                        // Resets the shared counters that ProgressThread reads before any bytes
                        // arrive.
                        total = 0;
                        max_downfilesize = 0;
                        
                        //---오디오도 받는다---//
                        TCPclient_audio Audio_client = new TCPclient_audio(this.filename, this.file_ch);
						 // The audio download runs in parallel on its own socket and is never
						 // joined by this thread.
						 new Thread(Audio_client).start();
						 
                        try {
                               
                                
                                in = socket.getInputStream();
                                
                                String dirPath = String.valueOf(sdCard);
                                
                                Log.d("HAN3", "파일 다운로드 222 =" + dirPath + "/BELTATIA/NORMAL/" + filename);
                                
                                // Video is saved under the base name plus its channel letter, with
                                // no extension; an existing file of that name is overwritten.
                                out = new FileOutputStream(String.valueOf(dirPath+ "/BELTATIA/NORMAL/" + filename));
                                BufferedOutputStream BuffOutpt_stream = new BufferedOutputStream(out);

                                byte[] buffer = new byte[4096];
                                
                                int count;
                                
                                
                           ////////////////////////////////// 영상 받기 ///////////////////////////
                                long startTime;
                                long elapsedTime;
                              
                                startTime = System.currentTimeMillis();
                                
                                while (true) {
                                	// Reads until the device closes the stream and read returns
                                	// -1. Each chunk is written and flushed straight away, and
                                	// max_downfilesize grows by the count so the progress thread
                                	// can report it.
                                	count = in.read(buffer, 0, buffer.length);
                                	
                                	max_downfilesize += count;
                                	
                                	if(count == -1) {
										Log.d("HAN3", "HAN5 = bytesRead == -1");
										 break;
										}

                                	BuffOutpt_stream.write(buffer, 0, count);
                                	BuffOutpt_stream.flush();  
                                }
                                
                                BuffOutpt_stream.close();
								out.close();
								
								Log.d("HNA5", "비디오 파일 받기 종료");
								// execution time
								elapsedTime = (System.currentTimeMillis() - startTime);
								Log.d("HAN3", "elapsedTime : "+elapsedTime);
								  
								Log.d("HNA5", "sleep 2000초 시작");      		 
								
									// Fixed 3 s pause between the end of the video stream and
									// MainMP4ParSer; it is the only wait for the parallel audio
									// thread.
									Thread.sleep(3000);
								
								
								Log.d("HNA5", "sleep 2000초 종료");      		 

								String video_url = String.valueOf(sdCard + "/BELTATIA/NORMAL/" + filename);
								String audio_url = String.valueOf(sdCard + "/BELTATIA/NORMAL/" + this.filename + ".pcm");

								// Combines the raw video and the .pcm audio for the given channel.
								// After it returns, the raw files and a .aac file with the same
								// base name are deleted.
								MainMP4ParSer.MainMP4ParSer(video_url, audio_url, file_ch);

                                // mp4 임시 파일들을 지워준다 
                                File f1 = new File(String.valueOf(sdCard + "/BELTATIA/NORMAL/" + filename));
                                File f2 = new File(String.valueOf(sdCard + "/BELTATIA/NORMAL/" + this.filename + ".pcm"));
                                
                                f1.delete();
                                f2.delete(); 
                                
                                File f3 = new File(String.valueOf(sdCard + "/BELTATIA/NORMAL/" + this.filename + ".aac"));
                               
                    				f3.delete();
                                
                                // Called directly from this worker thread. The completion alert,
                                // by contrast, goes through displayAlertHandler so that it is
                                // shown on the main thread.
                                mProgressDialog.dismiss();
                               	
                                String alertTitle    = mContext.getResources().getString(R.string.file_download_title2);
                		 	    String alertMessage  = mContext.getResources().getString(R.string.file_download_complete);
                		 	     
                			 	  String[] tempMsg = new String[2];
                			 	  tempMsg[0] = alertTitle;
                			 	  tempMsg[1] = alertMessage;
                				  
                				  Message msg = displayAlertHandler.obtainMessage();
                				  msg.obj = tempMsg;
                				  displayAlertHandler.sendMessage(msg);
                                
                        } catch (Exception e) {
                        	Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
                        
                            // Any failure while receiving, writing or muxing lands here: it closes
                            // the spinner, removes whichever of the three files exist, and posts
                            // the failure alert whose confirm button ends the app.
                            dismissProgress();
                            
                            String dirPath = String.valueOf(sdCard);             
                            
                        	File f1 = new File(String.valueOf(dirPath + "/BELTATIA/NORMAL/" + filename));					
            				File f2 = new File(String.valueOf(dirPath + "/BELTATIA/NORMAL/" + this.filename + ".pcm"));
            				File f3 = new File(String.valueOf(dirPath + "/BELTATIA/NORMAL/" + this.filename + ".aac"));
            			
            				if(f1.exists()) {
            					f1.delete();
    						}
            				
            				if(f2.exists()) {
    							f2.delete();
    						}
            				
            				if(f3.exists()) {
    							f3.delete();
    						}
            				
                            String alertTitle2    =  mContext.getResources().getString(R.string.file_download_title2);
              		 	    String alertMessage2  =  mContext.getResources().getString(R.string.file_download_error);
              		 	     
              			 	  String[] tempMsg2 = new String[2];
              			 	  tempMsg2[0] = alertTitle2;
              			 	  tempMsg2[1] = alertMessage2;
              				  
              				  Message msg2 = displayAlertFileDownFailHandler.obtainMessage();
              				  msg2.obj = tempMsg2;
              				  displayAlertFileDownFailHandler.sendMessage(msg2);
                        }  finally {
                        	 Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");                 
                               // Runs on success too, after out was already closed. out is
                               // still null when the first download failed before opening it.
                               if (out != null) {
                                   out.flush();
                                   out.close();
                               }
                   			if ( socket != null) {
                   				socket.close();
                   			}
                        }
                } catch (Exception e){
                	// Reached when the socket cannot be opened or when closing in the finally
                	// block throws; it posts the same failure alert.
                	Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + e);
                
                    dismissProgress();
                    
                    String alertTitle3   =  mContext.getResources().getString(R.string.file_download_title2);
      		 	    String alertMessage3 =  mContext.getResources().getString(R.string.file_download_error);
      		 	     
      			 	  String[] tempMsg3 = new String[2];
      			 	  tempMsg3[0] = alertTitle3;
      			 	  tempMsg3[1] = alertMessage3;
      				  
      				  Message msg3 = displayAlertFileDownFailHandler.obtainMessage();
      				  msg3.obj = tempMsg3;
      				  displayAlertFileDownFailHandler.sendMessage(msg3);
                }
        }
    }
    
    /**
     * Receives the audio track for the same base name on AUDIOPORT into a .pcm file next to the
     * video. Unlike TCPclient, it reports nothing to the user: every error is only logged, and
     * TCPclient's cleanup removes the .pcm file after a failure.
     */
    private class TCPclient_audio implements Runnable {

    	private String filename;
    	private int file_ch;
    	
        public TCPclient_audio(String filename2, int file_ch2) {
        	this.filename = filename2;
        	this.file_ch = file_ch2;
        }

        @Override
        public void run() {

                try {
                        
                        File sdCard = Environment.getExternalStorageDirectory();
                        
                        String ip = MainProtocol.SERVERIP; 		// server ip
                        int port = MainProtocol.AUDIOPORT;	// Port 번호
                        
                        Socket socket = new Socket(ip, port);
                      
                        
                        try {
                               
                                
                                in_audio = socket.getInputStream();
                                
                                String dirPath = String.valueOf(sdCard);
                                
                                Log.d("HAN3", "오디오도 받니?222 =" + dirPath + "/BELTATIA/NORMAL/" + filename + ".pcm");
                                
                                // The name is the video base name plus .pcm, the same path that
                                // TCPclient hands to MainMP4ParSer.
                                out_audio = new FileOutputStream(String.valueOf(dirPath+ "/BELTATIA/NORMAL/" + filename + ".pcm"));
                                BufferedOutputStream BuffOutpt_stream = new BufferedOutputStream(out_audio);

                                byte[] buffer = new byte[2048];

                                int count;
                                
                                 
                           ////////////////////////////////// 오디오 받기 ///////////////////////////
                                long startTime;
                                long elapsedTime;
                              
                                startTime = System.currentTimeMillis();
                                
                                // Reads 2048-byte chunks until the device closes the stream;
                                // nothing here updates the progress counters.
                                while (true) {
                                	count = in_audio.read(buffer, 0, buffer.length);

									if(count == -1) {
										Log.d("HAN3", "HAN5 = audio bytesRead == -1");
										break;
                                      	}
									
                                	BuffOutpt_stream.write(buffer, 0, count);
                                	BuffOutpt_stream.flush();  
                                }
                                
                                BuffOutpt_stream.close();
								out_audio.close();
								
								Log.d("HNA5", "오디오 파일 받기 종료");
								// execution time
								elapsedTime = (System.currentTimeMillis() - startTime);
								Log.d("HAN3", "elapsedTime : "+elapsedTime);
                             
                        } catch (Exception e) {
                        	Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
                        
                        }  finally {
                   			if ( socket != null) {
                   				socket.close();
                   			}
                   			// A read or write that failed left the .pcm file open.
                   			if (out_audio != null) {
                   				out_audio.close();
                   			}
                        	 Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");                 
                        }
                } catch (Exception e){
                	Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + e);
                
                }
        }
    }
    
    
	static {
		// Loads the native libraries in the listed order when the class is initialised. If any is
		// missing, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
		// initialise.
		System.loadLibrary("avutil-54"); 
		System.loadLibrary("avcodec-56"); 
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		
		System.loadLibrary("tutorial02");
	}
	
	private native static int naInit(String user, String pass, String ip, int port);
	private native static int naSetup(int width, int height);
	private native static int naSetSurface(Surface surface);	
	private native static int naPrepare(String wfn, String rfn, int file_ch);	
	private native static int naPlay();	
	private native static void naStop();	
	private native static int renderFrame(Bitmap bmFrame);
	private native static int naFileAvi();	
	private native static int[] naGetVideoRes();	
	private native static int naIsFirstFrameReceived();
	
	/**
	 * Adapter over the shared marItem list. Besides rendering rows, it wires each row's download
	 * button to the channel dialogs, choosing the dialog from MainProtocol.VER_CHECK and the row's
	 * channel string.
	 */
	class MyListAdapter extends BaseAdapter {
		Context cContext;
		LayoutInflater lInflater;
		ArrayList<MyItem> alSrc;
		int layout;

		public MyListAdapter(Context context, int alayout, ArrayList<MyItem> as) {
			cContext = context;
			lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alSrc = as;
			layout = alayout;
		}

		public int getCount() {
			return alSrc.size();
		}

		/**
		 * Returns the name plus the channel string as one String, the form that the row click
		 * handler slices by offset.
		 */
		public Object getItem(int position) {
			return alSrc.get(position).sCustId+alSrc.get(position).sCustId2;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view when one is passed in, fills in the name and the hidden channel
		 * text, and updates total_filecount for the reverse index mapping.
		 */
		public View getView(final int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = lInflater.inflate(layout, parent, false);
			}
			
			final MainFileListView_blackbox2.MyItem myItem = alSrc.get(pos);
			
				String filename = myItem.sCustId;
				((TextView) view.findViewById(R.id.tvCoustId)).setText(alSrc.get(pos).sCustId);
				
				String file_ch = myItem.sCustId2;
				((TextView) view.findViewById(R.id.tvCoustId2)).setText(alSrc.get(pos).sCustId2);
				// The channel text stays in the row but is hidden; only the name is shown.
				view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
				
				total_filecount = alSrc.size();

			((Button) view.findViewById(R.id.sendBtn)).setOnClickListener(new View.OnClickListener( ) {
				
					// Download click: maps the row to a device index the same way the play click
					// does, trims the name to 18 characters, and picks a dialog. VER_CHECK 13 gets
					// the three-rear-camera picker, and 16, 19 and 20 get the two-rear-camera
					// picker. Other versions get a two-entry picker when the channel string is 2
					// and a one-entry picker otherwise.
					public void onClick( View v ) {
						
						down_pos = pos;
						
						Log.d("HAN3", "파일 다운로드  클릭 = " + down_pos);
						Log.d("HAN3", "파일 pos  클릭 = " + pos);
						// Example: with 4 rows, pos 3 becomes 4 - 1 - 3 = 0.
						if(file_flag == 1) {
							down_pos =  total_filecount - 1 - down_pos;
							 Log.e("HAN2", "11111position =  " + down_pos); 
						 } 
						
						String filename = alSrc.get(pos).sCustId;
						String file_ch = alSrc.get(pos).sCustId2;
						
						Log.d("HAN3", "다운로드  pos =" + down_pos); 
						Log.d("HAN3", "다운로드  filename =" + filename); 
						// Requires names of at least 18 characters; the dialogs then keep 17 of
						// them as the base of the saved file name.
						String filename_sub = filename.substring(0, 18);
						Log.d("HAN3", "filename_sub =" + filename_sub); 
						Log.d("HAN3", "file_ch=" + file_ch); 
						
						Log.e("bb2", "bb2 CNSConfig.VER_F100 6");
						if(MainProtocol.VER_CHECK == 13) {
							Log.e("bb2", "bb2 f100  ");
							Log.e("bb2", "bb2 f100  file_ch :" + file_ch);


							SetupDownList_f100_Nch(filename_sub, Integer.parseInt(file_ch) , down_pos);  

						} else if( MainProtocol.VER_CHECK == 16 || MainProtocol.VER_CHECK == 19
								|| MainProtocol.VER_CHECK == 20 ) {
                            SetupDownList_mk3w_Nch(filename_sub, Integer.parseInt(file_ch) , down_pos);

                        }else{
							Log.e("bb2", "bb2 f100  file_ch not f100 : " + file_ch);
							if(file_ch.equals("2")) {
								Log.e("bb2", "bb2 ile_ch.equals2  ");
								SetupDownList(filename_sub, 1, down_pos);
							} else {
								Log.e("bb2", "bb2 ile_ch.equals2 else  ");
								SetupDownList2(filename_sub, 0, down_pos);
							}
						}
					}
				}); 
			return view;
		}
	}

	/**
	 * One listing entry: the display name, the order used for sorting, and the channel value kept
	 * as a string.
	 */
	public static class MyItem {
		String sCustId;
		int order;
		String sCustId2;
		
		MyItem(String aCustId, String aCustId2, int aorder) {
			order = aorder;
			sCustId = aCustId;
			sCustId2 = aCustId2;
		}
	}

	
	/**
	 * Appends one listing entry 100 ms later on a Handler bound to the calling thread's Looper, so
	 * the caller must be on a thread that has a Looper. The posted runnable builds the item, keeps
	 * the list sorted in descending order when file_flag is non-zero, counts the item in
	 * flag_count and refreshes the adapter.
	 */
	public static void addItems(String filename, int file_ch, int order) { 

    	// Marked busy until the posted runnable has added the entry.
    	mLockListView = true;
		Runnable noti = new Runnable() {
			public void run() {
				items = new MyItem(filename, String.valueOf(file_ch), order);
				MainFileListView_blackbox2.marItem.add(items);
				// Sorting ascending and then reversing leaves the highest order on top; for
				// example, orders 0, 1 and 2 arriving in any sequence show as 2, 1, 0. With
				// file_flag 0, entries keep their arrival order.
				if ( file_flag != 0) {
					Collections.sort(marItem, myComparator2);
			        Collections.reverse(marItem);
				}
				flag_count++;
				mMyAdapte.notifyDataSetChanged();
				mLockListView = false;
			}
		};
		Handler h = new Handler();
		h.postDelayed(noti, 100);
	}
	
	
	/**
	 * Orders entries by the int order field alone, ascending. Explicit comparisons avoid the
	 * overflow that a subtraction could hit with large values of opposite sign.
	 */
	private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(MyItem object1, MyItem object2) {
			return object1.order < object2.order ? -1
					: object1.order > object2.order ? 1 : 0;
		}
	};

}
