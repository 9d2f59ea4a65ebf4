/*
 * Builds the four-tab main screen, where each tab hosts its own activity through an intent, and
 * tears down the device connection when this activity stops. Switching tabs disables every other
 * tab, then posts splashhandler after a delay set per tab to re-enable all four. The tab ids are
 * the label strings, so onCreate and onTabChanged must read the same resources, and the tab
 * indices used throughout follow the addTab order. onStop acts only when MainProtocol.OnStopFlag
 * is set: onRestart sets it and MainFileDownView2 clears it, so stopping this activity to show
 * that viewer skips the teardown.
 */
package com.lanlevex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltatia.w350.setting.ActivitySetting;
import com.beltatia.w350.utils.Logger;

import java.io.IOException;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set in onCreate; onTabChanged and splashhandler reach its tab views by index 0 to 3.
	 */
	static TabHost tabHost;
	MainProtocol mprotocol;
	/**
	 * Holds this activity for process-wide use; assigned in onCreate.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		setContentView(R.layout.activity_main);

		context = MainActivity.this;
		
		Resources objResources = getResources(); // Resource 객체 얻어오기

		// Copy of the launching intent; wifi_forward defaults to 0 when the extra is absent and is
		// only logged here.
		Intent intent = new Intent(getIntent());
		int wifi_forward = intent.getIntExtra("wifi_forward", 0);
		Logger.d("wifi_forward = " + wifi_forward);

		tabHost = getTabHost();

		// Tab for LiveStream
		Intent intentLiveStream = new Intent().setClass(this, MainFreeView.class);
		// The live-stream activity is always started with wifi_forward set to 1.
		intentLiveStream.putExtra("wifi_forward", 1);
		String tab_live_stream = getResources().getString(R.string.tab_live_stream);

		// The label string doubles as the tab id, which onTabChanged compares against the same
		// resource.
		TabHost.TabSpec tabSpecLiveStream = tabHost
				.newTabSpec(tab_live_stream)
				.setIndicator(tab_live_stream,	objResources.getDrawable(android.R.drawable.ic_menu_agenda)).setContent(intentLiveStream);

		// Tab for FileList
		Intent intentFileList = new Intent().setClass(this, MainFileListView1.class);
		String tab_file_list = getResources().getString(R.string.tab_file_list);
		// CLEAR_TOP is added to the file list, car list and setting intents but not to the
		// live-stream intent.
		TabHost.TabSpec tabSpecFileList = tabHost
				.newTabSpec(tab_file_list)
				.setIndicator(tab_file_list, objResources.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(intentFileList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		// Tab for car file list
		Intent intentFileList_car = new Intent().setClass(this, MainFileListView_blackbox1.class);
		String tab_file_list_car = getResources().getString(R.string.tab_file_car_list);
		TabHost.TabSpec tabSpecCarList = tabHost
				.newTabSpec(tab_file_list_car)
				.setIndicator(tab_file_list_car, objResources.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(intentFileList_car.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		// Tab for tabSetting
		Intent intentSetting_j = new Intent().setClass(this, ActivitySetting.class);
		String tab_setting = getResources().getString(R.string.tab_setting);
		TabHost.TabSpec tabSpecSetting = tabHost
				.newTabSpec(tab_setting)
				.setIndicator(tab_setting, objResources.getDrawable(android.R.drawable.ic_menu_help))
				.setContent(intentSetting_j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		// Add
		tabHost.addTab(tabSpecLiveStream);
		// The order of these calls fixes the tab indices: 0 live stream, 1 file list, 2 car list,
		// 3 setting.
		tabHost.addTab(tabSpecFileList);
		tabHost.addTab(tabSpecCarList);
		tabHost.addTab(tabSpecSetting);

		tabHost.setOnTabChangedListener(this);

		// Indices 0 to 3 exist only because four tabs were just added; changing the tab count
		// means changing these lookups and the index lists in onTabChanged and splashhandler.
		TextView txt_tab1_title = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		TextView txt_tab2_title = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		TextView txt_tab3_title = (TextView)tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
		TextView txt_tab4_title = (TextView)tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
		txt_tab1_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		txt_tab2_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		txt_tab3_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		txt_tab4_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	}

	/**
	 * Returns 1 when isSoftkeyYn is true and 0 otherwise, logging the outcome under tag HAN3.
	 */
	private int checkLgPhone() {
		boolean Bnotlg = isSoftkeyYn(this);
		int notlg = Bnotlg ? 1 : 0;
		if(Bnotlg) {
			Log.i("HAN3", "LGphone");
		} else {
			Log.i("HAN3", "not LGphone");
		}
		
		Log.i("HAN3","notlg = " + notlg);
		
		return notlg;
	}
	
	public static boolean isSoftkeyYn(Context context){
        boolean result = false;

        // Before Ice Cream Sandwich the method always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            ViewConfiguration objViewcon = ViewConfiguration.get(context);
            //하드키 와 소프트 키 유무 확인
            boolean bolMenuPermanentyYn = objViewcon.hasPermanentMenuKey();
            boolean bolDeviceHasKeyYy = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // LG devices count as having soft keys only when both the permanent menu key and the
            // back key are absent; other makers need just one of them absent. A non-LG phone with
            // a back key but no permanent menu key gives true, while an LG phone with the same
            // keys gives false.
            if (Build.MANUFACTURER.equalsIgnoreCase("LGE"))
            {
                if (!bolMenuPermanentyYn && !bolDeviceHasKeyYy) { result = true;}
            }
            else if (!bolMenuPermanentyYn || !bolDeviceHasKeyYy) {result = true;}
        }
        return result;
    }
	
    public boolean hasSoftKeys(){
        // From API 17, compares the full physical screen size with the size available to the app;
        // a positive gap in either dimension means system bars take space. For example, a real
        // height of 1920 and a usable height of 1794 leave a gap of 126, so the method returns
        // true.
        if(android.os.Build.VERSION.SDK_INT >= 17){
            Display d = getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            
            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            return  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        }
        else{
            // Older devices count as having soft keys only when they have neither a permanent menu
            // key nor a back key.
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            
            if(!hasMenuKey && !hasBackKey){
                return true;
            }
        }
        return false;
    }

	@Override
	public void onTabChanged(String tabId) {
	
		Logger.e("여기 타니 = " + tabId);
		
		// An id that matches none of these four labels locks nothing and posts no unlock.
		String tab_live = getResources().getString(R.string.tab_live_stream);
		String tab_list = getResources().getString(R.string.tab_file_list);
		String tab_car_list = getResources().getString(R.string.tab_file_car_list);
		String tab_setting = getResources().getString(R.string.tab_setting);

		// Lock the other tabs for a while; splashhandler unlocks them again
		if(tabId.equals(tab_live)) {
			// The selected tab stays enabled while the other three are locked; for the live-stream
			// tab the unlock comes after 3000 ms.
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			// A Handler created here binds to the main thread's looper, so splashhandler runs on
			// the UI thread.
			new Handler().postDelayed(new splashhandler(), 3000);		
		
			Logger.e("onTabChanged 11111 ");
		} else if(tabId.equals(tab_list)) {
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			// The file list tab releases the lock after 1000 ms.
			new Handler().postDelayed(new splashhandler(), 1000);
			
			Logger.e("onTabChanged 22222 ");
		} 		
		else if(tabId.equals(tab_car_list)) {
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);			
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(false);
			// The car list tab holds the lock longest, 5000 ms.
			new Handler().postDelayed(new splashhandler(), 5000);	

			Logger.e("onTabChanged 33333 ");
		}
		else if(tabId.equals(tab_setting)) {
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(false);
			// The setting tab releases the lock after 1000 ms.
			new Handler().postDelayed(new splashhandler(), 1000);	

			Logger.e("onTabChanged 44444 ");
		}

	}

	/**
	 * Re-enables all four tab views whichever branch posted it, so when several runs are pending
	 * the earliest one ends the lock.
	 */
	class splashhandler implements Runnable {
		public void run() {
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(0).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(2).setClickable(true);
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
			tabHost.getTabWidget().getChildTabViewAt(3).setClickable(true);
			Logger.e("class splashhandler implements Runnable ");
		}
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Set before super.onRestart so that returning to this activity re-arms the teardown in
		// onStop, even after MainFileDownView2 cleared the flag.
		MainProtocol.OnStopFlag = true;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.e("#### " + this.getClass().getName() + "::onStop ####");
		// When the flag is false, for example while MainFileDownView2 is in front, the connection
		// and Wi-Fi are left as they are.
		if(MainProtocol.OnStopFlag) {

			Logger.e("죽자");
			// Sends message 41022 carrying index 0 through MainProtocol while the socket is still
			// open, before the closes below.
			MainProtocol.CNSSimpleIndex data = new MainProtocol.CNSSimpleIndex();
			data.setIndex(0);
			MainProtocol.send(41022,data.getBytes(),-1);

			try {

				// Only the socket is null-checked; both streams are closed right after it, and an
				// IOException from any close skips the remaining closes and is only printed.
				if(MainProtocol.mSock != null){
					MainProtocol.mSock.close();
					MainProtocol.m_out_stream.close();
					MainProtocol.m_in_stream.close();
				}

				Logger.d("MainProtocol.WIFI_SSID = " + MainProtocol.WIFI_SSID);

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Blocks the calling thread for 100 ms before Wi-Fi is switched off.
			SystemClock.sleep(100);
			
			WifiManager mainWifiObj = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			// Wi-Fi is turned off only if it is currently on.
			if(mainWifiObj.isWifiEnabled()){

				mainWifiObj.setWifiEnabled(false);
			}
			
			// If none of the three MainFileListView2 share values equals 1, the process is killed
			// at once; otherwise the activity finishes and the kill runs 1000 ms later from a
			// posted Runnable.
			if(!(1 == MainFileListView2.mShareValue_I) && !(1 == MainFileListView2.mShareValue_E) && !(1 == MainFileListView2.mShareValue_P)) {
				Logger.e("mShareValue 99999_I"+MainFileListView2.mShareValue_I);
				Logger.e("mShareValue 99999_E"+MainFileListView2.mShareValue_E);
				Logger.e("mShareValue 99999_P"+MainFileListView2.mShareValue_P);
				android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					Handler mHandler = new Handler();
					
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run(){
							Logger.e("mShareValue 101_I"+MainFileListView2.mShareValue_I);
							Logger.e("mShareValue 101_E"+MainFileListView2.mShareValue_E);
							Logger.e("mShareValue 101_P"+MainFileListView2.mShareValue_P);
							android.os.Process.killProcess(android.os.Process.myPid());
							Log.e("MainActivity", "MainActivity ew Handler().postDelayed(");
						}
					}, 1000);
					finish();
				}
			Logger.e("mShareValue 11111_I"+MainFileListView2.mShareValue_I);
		}else{
			Logger.e("죽지말자");
		}
		// Reached on the delayed-kill path and when the flag is false.
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
