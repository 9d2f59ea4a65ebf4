/*
 * Hosts four tabs that each launch MainFileListView2, told apart only by the integer extra
 * listViewOption, set to 0, 1, 2 and 3 in tab order. Tab tags and labels come from string
 * resources. After all tabs exist, their title text views are resized from a single dimension
 * resource. onTabChanged only logs.
 */
package com.lanlevex;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TabHost;
import android.widget.TextView;

public class MainFileListView1 extends TabActivity implements TabHost.OnTabChangeListener{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the layout inflates with it.
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview1);
		Resources res = getResources(); // Resource object to get Drawables
		
		Log.e("MainFileListView1","MainFileListView1 onCreate ");
		
		TabHost tabHost = getTabHost();  // The activity TabHost
		
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		
		
		// Create an Intent to launch an Activity for the tab
		Intent intent1 = new Intent().setClass(this, MainFileListView2.class);
		
		// MainFileListView2 receives 0 here; the other tabs pass 1 to 3, matching their position
		// in the tab bar.
		intent1.putExtra("listViewOption", 0);
		
		String tabspec_normal = getResources().getString(R.string.tab_normal);
		String tabspec_event = getResources().getString(R.string.tab_event);
		String tabspec_park = getResources().getString(R.string.tab_park);
		String tabspec_photo = getResources().getString(R.string.tab_photo);

		// addFlags returns the same intent, so the extra set above travels with it along with
		// FLAG_ACTIVITY_CLEAR_TOP.
		spec = tabHost.newTabSpec(tabspec_normal).setIndicator(tabspec_normal,
				res.getDrawable(android.R.drawable.ic_menu_agenda))
				.setContent(intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		tabHost.addTab(spec);
		
		Intent intent2 = new Intent().setClass(this, MainFileListView2.class);
		
		intent2.putExtra("listViewOption", 1);
		
		spec = tabHost.newTabSpec(tabspec_event).setIndicator(tabspec_event,
				res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	
		
		tabHost.addTab(spec);
		
		Intent intent3 = new Intent().setClass(this, MainFileListView2.class);
		
		intent3.putExtra("listViewOption", 2);
		
		spec = tabHost.newTabSpec(tabspec_park).setIndicator(tabspec_park,
				res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		tabHost.addTab(spec);
		
		Intent intent4 = new Intent().setClass(this, MainFileListView2.class);
		
		intent4.putExtra("listViewOption", 3);
		
		spec = tabHost.newTabSpec(tabspec_photo).setIndicator(tabspec_photo,
				res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		tabHost.addTab(spec);
		
		// Indices 0 to 3 follow the order of the addTab calls, so adding or reordering tabs means
		// updating these lookups too.
		TextView txt1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		TextView txt2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		TextView txt3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
		TextView txt4 = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);	
		
		// One dimension resource sizes all four titles; getDimension gives pixels.
		float temp_text_size = getResources().getDimension(R.dimen.main_black_tab_text_size);

		// Without the pixel unit, setTextSize would treat the value as sp and scale it a second
		// time.
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp_text_size);
		txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp_text_size);
		txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp_text_size);
		txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp_text_size);
		
	}
	/**
	 * Only logs the selection; TabHost itself switches the tab content.
	 */
	public void onTabChanged(String tabId) 
	{
		Log.e("HAN3", "다운로드 파일 클릭");
			
	}

}
