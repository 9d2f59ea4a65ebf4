/*
 * Builds a two-tab screen whose first tab hosts MainFileListView1 and second hosts
 * MainFileListView_blackbox1, then greys parts of the tab bar unless the Wi-Fi gateway address
 * equals MainProtocol.SERVERIP. A sort button stays hidden until onTabChanged sees the second tab
 * selected. Each click flips a 0/1 order flag stored under the key "save_edit" in the preferences
 * file of the same name. The click reads flag_black from a new MainFileListView_blackbox1 instance
 * to pick which of the blackbox2 to blackbox5 classes gets FileList called, then swaps the
 * button's drawable by locale and writes the flipped flag back.
 */
package com.lanlevex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

public class MainFileListView extends TabActivity implements TabHost.OnTabChangeListener{
	
	/**
	 * Country code of the current locale, refreshed on each click; only "KR" selects the Korean
	 * drawables, and any other value, including an empty code, picks the _eng ones.
	 */
	private String country;	
    
    int button_click_flag2=0;

	int button_click_flag3=0;
	
	int button_click_flag4=0;
	
	int button_click_flag5=0;
	
	/**
	 * Static; assigned from R.id.btn_descend in onCreate and again in the else branch of
	 * onTabChanged, and read by the click handler to change its background.
	 */
	public static Button btn_descend;
	
	/**
	 * Sort direction, 0 or 1; the click handler overwrites it from preferences before each toggle,
	 * so the stored value, not this field's previous value, decides the next direction.
	 */
	int up_down_flag=0;
	
	/**
	 * Static reference to the latest instance, assigned in onCreate before the first tab is added.
	 */
	static Context mContext2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the layout inflates with it.
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview);
		
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Log.e("MainFileListView","MainFileListView onCreate ");
		
		// Create an Intent to launch an Activity for the tab
		Intent intent = new Intent().setClass(this, MainFileListView1.class);
		
		// These strings serve as both tab tags and labels; onTabChanged compares the incoming tag
		// with tab_download_blackbox, so changing a tag here changes which tab shows the sort
		// button.
		String tabspec_download_file = res.getString(R.string.tab_download_file);
		String tabspec_download_blackbox = res.getString(R.string.tab_download_blackbox);

		
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec(tabspec_download_file).setIndicator(tabspec_download_file,
				res.getDrawable(android.R.drawable.ic_menu_agenda))
				.setContent(intent);
		mContext2 = this;
		
		tabHost.addTab(spec);
		
		Intent blackbox_intent = new Intent().setClass(this, MainFileListView_blackbox1.class);
		spec = tabHost.newTabSpec(tabspec_download_blackbox).setIndicator(tabspec_download_blackbox,
				res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(blackbox_intent);
	
		
		tabHost.addTab(spec);
		
		// Children 0 and 1 exist only after both addTab calls above, so these lookups must come
		// after them.
		TextView txt1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		TextView txt2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		txt1.setTextSize(14);
		txt2.setTextSize(14);
		
				WifiManager wifiMan = (WifiManager) this
						.getApplicationContext().getSystemService(
								Context.WIFI_SERVICE);
	
							// The gateway address tells whether the device is connected to the camera
							DhcpInfo d = wifiMan.getDhcpInfo();
							
							// DhcpInfo packs the gateway with the first octet in the low byte, so
							// bytes are taken from low to high; for example 0x0101A8C0 gives
							// 192.168.1.1.
							String ipAddress = String.format("%d.%d.%d.%d", (d.gateway & 0xff),(d.gateway >> 8 & 0xff),(d.gateway >> 16 & 0xff),(d.gateway >> 24 & 0xff));
							
							Log.e("HAN2", "ipAddress ="+ipAddress);
	
							// Registered after both tabs are added, so only later selection
							// changes reach onTabChanged.
							tabHost.setOnTabChangedListener(this);
							
							// On a match the first tab is enabled and the second made clickable;
							// otherwise the first is disabled, the second made unclickable and its
							// title drawn in grey.
							if(ipAddress.equals(MainProtocol.SERVERIP)) {
							   tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
							   tabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);

						    }else {
						    	tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
						    	tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
						    	TextView txt_3 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
						    	txt_3.setTextColor(Color.parseColor("#999999"));
						    }
		
			LinearLayout main_linear = (LinearLayout) findViewById(R.id.main_linear);
			btn_descend = (Button) findViewById(R.id.btn_descend);
			
			// Hidden at start; only onTabChanged makes it visible, when the blackbox tab is
			// chosen.
			btn_descend.setVisibility(Button.GONE);
			btn_descend.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Country is read on each click, so a locale change made while the screen is
					// open applies at the next tap.
					Locale systemLocale = getResources().getConfiguration().locale;
					country = systemLocale.getCountry();
					
					SharedPreferences up_down_sp = getSharedPreferences(
							"save_edit", 0);

					// The stored flag defaults to 0 when the key is absent, so a first click ever
					// calls FileList(1).
					if (up_down_sp != null) {
						up_down_flag = up_down_sp.getInt(
								"save_edit", 0);
						Log.e("HAN7","up_down_flag ="+up_down_flag);
					}
					
					// A fresh instance is created only to read flag_black; values 2 to 5 each
					// select one blackbox list class, and any other value leaves the flag, the
					// drawable and the preferences unchanged.
					MainFileListView_blackbox1 black1 = new MainFileListView_blackbox1();
					Log.e("HAN3","blackbox1.flag_black ="+black1.flag_black);
					
					if(black1.flag_black ==2)
					{
						MainFileListView_blackbox2 black2 = new MainFileListView_blackbox2();
						
						Log.e("HAN3","button_click_flag2 ="+button_click_flag2);
						
						// Toggle: a stored 0 calls FileList(1), sets 1 and shows the down
						// drawable; any other stored value calls FileList(0), sets 0 and shows the
						// up drawable.
						if(up_down_flag==0)
						{

							black2.FileList(1);
							up_down_flag=1;
							
							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_down);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
							}

							Log.e("HAN7","2222222222button_click_flag2 ="+button_click_flag2);
							
							// commit writes synchronously, so the flipped value is saved before
							// the next click reads it at the top of the handler.
							SharedPreferences up_down_sp2 = getSharedPreferences(
									"save_edit", 0);
							
							if (up_down_sp2 != null) {

								SharedPreferences.Editor editor2 = up_down_sp2.edit();
								editor2.putInt("save_edit", up_down_flag);
								editor2.commit();
								
							}			
							
						}
						else
						{
							// Reset happens before FileList(0), but FileList gets a literal, so
							// the order of these two lines does not affect the call.
							up_down_flag=0;
							black2.FileList(0);
							
							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_up);
				
							}
							else
							{
								btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
							}
							
							
							SharedPreferences up_down_sp2 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp2 != null) {

								SharedPreferences.Editor editor2 = up_down_sp2.edit();
								editor2.putInt("save_edit", up_down_flag);
								editor2.commit();
								
							}
							

						}
					}	
					
					// Same toggle as the branch above with MainFileListView_blackbox3; only the
					// list class differs.
					if(black1.flag_black ==3)
					{
						MainFileListView_blackbox3 black3 = new MainFileListView_blackbox3();
						
						Log.e("HAN3","button_click_flag3 ="+button_click_flag3);
						
						if(up_down_flag==0)
						{
							black3.FileList(1);
							up_down_flag=1;
							
							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_down);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
							}

							SharedPreferences up_down_sp3 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp3 != null) {

								SharedPreferences.Editor editor3 = up_down_sp3.edit();
								editor3.putInt("save_edit", up_down_flag);
								editor3.commit();
								
							}							
						}
						else
						{
							up_down_flag=0;
							black3.FileList(0);

							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_up);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
							}
							
							
							
							SharedPreferences up_down_sp3 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp3 != null) {

								SharedPreferences.Editor editor3 = up_down_sp3.edit();
								editor3.putInt("save_edit", up_down_flag);
								editor3.commit();
								
							}							

						}
					}
					
					// Same toggle with MainFileListView_blackbox4.
					if(black1.flag_black ==4)
					{
						MainFileListView_blackbox4 black4 = new MainFileListView_blackbox4();
						
						Log.e("HAN3","button_click_flag4 ="+button_click_flag4);
						
						if(up_down_flag==0)
						{
							black4.FileList(1);
							up_down_flag=1;
							
							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_down);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
							}

							SharedPreferences up_down_sp4 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp4 != null) {

								SharedPreferences.Editor editor4 = up_down_sp4.edit();
								editor4.putInt("save_edit", up_down_flag);
								editor4.commit();
								
							}							
						}
						else
						{
							up_down_flag=0;
							black4.FileList(0);

							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_up);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
							}
							
							
							
							SharedPreferences up_down_sp4 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp4 != null) {

								SharedPreferences.Editor editor4 = up_down_sp4.edit();
								editor4.putInt("save_edit", up_down_flag);
								editor4.commit();
								
							}							

						}
					}
					
					// Same toggle with MainFileListView_blackbox5; this is the last value of
					// flag_black the handler acts on.
					if(black1.flag_black ==5)
					{
						MainFileListView_blackbox5 black5 = new MainFileListView_blackbox5();
						
						Log.e("HAN3","button_click_flag5 ="+button_click_flag5);
						
						if(up_down_flag==0)
						{
							black5.FileList(1);
							up_down_flag=1;
							
							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_down);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
							}

							SharedPreferences up_down_sp5 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp5 != null) {

								SharedPreferences.Editor editor5 = up_down_sp5.edit();
								editor5.putInt("save_edit", up_down_flag);
								editor5.commit();
								
							}							
						}
						else
						{
							up_down_flag=0;
							black5.FileList(0);

							if(country.equals("KR"))
							{
								btn_descend.setBackgroundResource(R.drawable.updown_up);	
							}
							else
							{				
								btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
							}
							
							
							
							SharedPreferences up_down_sp5 = getSharedPreferences(
									"save_edit", 0);

							if (up_down_sp5 != null) {

								SharedPreferences.Editor editor5 = up_down_sp5.edit();
								editor5.putInt("save_edit", up_down_flag);
								editor5.commit();
								
							}							

						}
					}
					
				}		
			});	
	}
	/**
	 * Called with the tag of the newly selected tab; the blackbox tag shows the sort button, and
	 * any other tag hides it after refreshing btn_descend from the layout.
	 */
	public void onTabChanged(String tabId) 
	{
		Resources res = getResources(); 
		
			if(tabId.equals(res.getString(R.string.tab_download_blackbox)))
			{
				Log.e("HAN3", "여기 타니 = "+tabId);
				
				LinearLayout main_linear = (LinearLayout) findViewById(R.id.main_linear);
				((Button) findViewById(R.id.btn_descend)).setVisibility(Button.VISIBLE);
			}
			else
			{
				Log.e("HAN3", "다운로드파일 리스트버튼 클릭");
				LinearLayout main_linear = (LinearLayout) findViewById(R.id.main_linear);
				btn_descend = (Button) findViewById(R.id.btn_descend);
				btn_descend.setVisibility(Button.GONE);	
	
			}
	}

}
