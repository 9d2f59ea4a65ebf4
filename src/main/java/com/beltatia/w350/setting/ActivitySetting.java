/*
 * Shows the device's settings as a list and opens an editor screen for the entry the user taps,
 * keeping the device configuration in one static CNSConfig. onCreate builds the rows from
 * settingDefs, but only when MainFreeView.m_WiFiTrue is 1. It also shows a short progress dialog
 * when the Wi-Fi gateway matches MainProtocol.SERVERIP. onResume sends command 41012 unless the
 * user is coming back from a child screen. Replies arrive through the static onReceive, which
 * fills mConfig, switches the adapter's enable flag and posts to static handlers that redraw the
 * list, show alerts or start the reboot sequence. Row styling, subtitles and click targets all
 * depend on MainProtocol.VER_CHECK, with one position table for the value 13 and a second table,
 * shifted by two, for every other value.
 */
package com.beltatia.w350.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainActivity;
import com.lanlevex.MainFreeView;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Several fields are static so that the static onReceive and the static handlers can reach them,
 * and each onCreate overwrites them with the newest instance's objects.
 */
public class ActivitySetting extends Activity {
	
	/**
	 * The single configuration object: onReceive fills it from raw bytes, child screens get it as
	 * an intent extra, and onActivityResult merges their edited copy back into it.
	 */
	private static CNSConfig		mConfig;
	private ArrayList<SettingItem>	mAlSettingList;
	/**
	 * Static so that onReceive and the handlers can change its enable flag and redraw it; a new
	 * adapter replaces the old one on each onCreate.
	 */
	private static SettingListviewAdapter mSettingAdapter;
	/**
	 * Read by the adapter and the click listener for the CELL_* constants and the label arrays, so
	 * it must exist before any row is built or tapped.
	 */
	public static SettingDefs 		settingDefs;
	
	/**
	 * Shared by displayProgress and the reboot handler; each assignment replaces the previous
	 * dialog reference.
	 */
	private static ProgressDialog mProgressDialog;
	
 	/**
 	 * The most recently created instance; static code uses it to build dialogs and to load string
 	 * resources.
 	 */
 	public static Context 	mContext;
 	
	private ListView mListView;
	/**
	 * Set to true just before a child screen is launched, so the next onResume does not request
	 * the configuration again; onResume clears it.
	 */
	private boolean mGoingForwards; 
	/**
	 * A single Toast is reused, so a new message replaces the visible text instead of queuing
	 * another toast.
	 */
	private Toast mToast = null;
	private Handler mHandler;
	public static boolean ver_check = false;
	private static int m_GPS_TrueSpeed = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		MainFreeView.freeviewstop_flag = 1;
		
		mContext = this;

		// Must run before getSettingListItems, which reads SETTING_LIST and CELL_TYPE from it.
		settingDefs = new SettingDefs(this);
		
		mConfig = new CNSConfig();

		mListView = (ListView) findViewById(R.id.setting_listview);
		mAlSettingList = getSettingListItems();
		// The adapter starts disabled, so sub rows show no subtitle and taps show setting_error
		// until a config reply enables it.
		mSettingAdapter = new SettingListviewAdapter(this, mAlSettingList, mConfig, false);
		mListView.setAdapter(mSettingAdapter);
		mListView.setOnItemClickListener(ibSettingListviewClickListener);
		
		mGoingForwards = false;
		
		WifiManager  wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    DhcpInfo info = wifiManager.getDhcpInfo();

		    int ip = info.gateway; 
		    
		    String clientip = String.format("%d.%d.%d.%d", (ip & 0xff), ( ip >>8 & 0xff), ( ip >>16 & 0xff), ( ip >>24 & 0xff));
		    Logger.e("mainFREEviw ipAddress ="+clientip);
			
		// The wait dialog appears only when the phone's gateway equals the address that
		// MainProtocol connects to.
		if(clientip.equals(MainProtocol.SERVERIP)){	
			displayProgress(); 
		}
	}
	
	
	//********* 현재 화면의 OS 생명주기가 바뀔때 호출되는 메소드 **************//
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	protected void onRestart(){
		super.onRestart();
	}
		
	@Override
	protected void onResume(){
		// onResume also runs right after onCreate, with the flag still false, so the first display
		// always sends the request. Returning from a child screen skips it, and the list keeps the
		// config that onActivityResult merged.
		if(mGoingForwards) {
			mGoingForwards = false;
		} else {
			// A negative return from send disables the adapter and redraws it. This hides the
			// subtitles and makes taps report setting_error.
			if( MainProtocol.send(41012, null, 2) < 0 ){
				mSettingAdapter.setEnable(false);
				mSettingAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	
	
	/**
	 * Builds one row per SETTING_LIST entry and takes the cell type from CELL_TYPE at the same
	 * index, so CELL_TYPE must be at least as long as SETTING_LIST. A row's list index is the
	 * position that getView, getSubTitle and the click listener test against. If m_WiFiTrue is not
	 * 1, the method shows a toast and returns an empty list, so the screen shows no rows.
	 */
	public ArrayList<SettingItem> getSettingListItems() {
		ArrayList<SettingItem> alSettingItem = new ArrayList<SettingItem>();
		
		if(MainFreeView.m_WiFiTrue==1){		
			for (int i = 0; i < (settingDefs.SETTING_LIST.length); i++) {
				SettingItem stItem = new SettingItem();
				
				stItem.setCellType(settingDefs.CELL_TYPE[i]);
				stItem.setTitle(settingDefs.SETTING_LIST[i]);
				stItem.setSubTitle("");
				
				alSettingItem.add(stItem);
			}
		}else{
			Toast.makeText(this, this.getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();			
		}
		return alSettingItem;
	}
	
	/**
	 * A plain row model. getSettingListItems sets the cell type, the title and an empty subtitle,
	 * and leaves nIndex at 0.
	 */
	public class SettingItem {
		private int nIndex;
		private int nCellType;
		private String strTitle;
		private String strSubTitle;
		
		public void setIndex(int n) { this.nIndex = n; }
		public int getIndex() { return this.nIndex; }
		public void setCellType(int n) { this.nCellType = n; }
		public int getCellType() { return this.nCellType; }
		public void setTitle(String s) { this.strTitle = s; }
		public String getTitle() { return this.strTitle; }
		public void setSubTitle(String s) { this.strSubTitle = s; }
		public String getSubTitle() { return this.strSubTitle; }
	}
	
	/**
	 * Renders the rows and decides per position whether a row is greyed out. mEnable controls
	 * whether sub rows show their current value, taken from the shared CNSConfig.
	 */
	public class SettingListviewAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<SettingItem> item;
		private boolean mEnable;
		private CNSConfig mConfig;

		public SettingListviewAdapter(Context context, ArrayList<SettingItem> item, CNSConfig cnsconfig, boolean enable) {
			this.context = context;
			this.item = item;
			this.mConfig = cnsconfig;
			this.mEnable = enable;
		}
		
		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int index) {
			return item.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener works only from the position.
			return 0;
		}

		/**
		 * Caches the row's text views. It is stored as a view tag keyed by the layout resource id,
		 * so a recycled view tells which layout it was inflated from.
		 */
		public class ViewHolder {
			 TextView tvTitle;
	         TextView tvSubTitle;
		}
		

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if(MainProtocol.VER_CHECK ==13){
			
			 int cellType = item.get(position).getCellType();
	         // A holder built here for a fresh inflation has null fields, which is why each
	         // cell-type block below reassigns tvTitle and tvSubTitle with findViewById.
	         ViewHolder holder = new ViewHolder();
	        		        
	         if (convertView == null)
	         {
	        	 LayoutInflater vi = LayoutInflater.from(context);
	        	 	        	
	        	 if(cellType == settingDefs.CELL_SECTION) {
	        		 v = vi.inflate(R.layout.setting_listview_item_section, parent, false);
	        		 v.setTag(R.layout.setting_listview_item_section, holder);
	        	 } 
	        	 else if(cellType == settingDefs.CELL_TITLE) {
	        		 v = vi.inflate(R.layout.setting_listview_item_title, parent, false);
	        		 v.setTag(R.layout.setting_listview_item_title, holder);
	        	 } 
	        	 else {
	        		 v = vi.inflate(R.layout.setting_listview_item_sub, parent, false);
	        		 v.setTag(R.layout.setting_listview_item_sub, holder);
	        	 }
	         }
	         else
	         {
	        	 // ListView may hand back a view inflated for another cell type, so the tag lookup
	        	 // for this type's layout decides between reuse and a new inflation.
	        	 if(cellType == settingDefs.CELL_SECTION) {
	        		 if(convertView.getTag(R.layout.setting_listview_item_section) == null) {
	        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_section, parent, false);
	        			 holder = new ViewHolder();
	        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        			 v.setTag(R.layout.setting_listview_item_section, holder);
	        		 } else {
	        			 v = convertView;
	        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_section);
	        		 }
	        	 } 
	        	 else if(cellType == settingDefs.CELL_TITLE) {
	        		 if(convertView.getTag(R.layout.setting_listview_item_title) == null) {
	        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_title, parent, false);
	        			 holder = new ViewHolder();
	        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        			 v.setTag(R.layout.setting_listview_item_title, holder);
	        		 } else {
	        			 v = convertView;
	        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_title);
	        		 }
	        	 } 
	        	 else {
	        		 if(convertView.getTag(R.layout.setting_listview_item_sub) == null) {
	        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_sub, parent, false);
	        			 holder = new ViewHolder();
	        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        			 holder.tvSubTitle = (TextView)v.findViewById(R.id.textViewSubTitle);
	        			 v.setTag(R.layout.setting_listview_item_sub, holder);
	        		 } else {
	        			 v = convertView;
	        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_sub);
	        		 }
	        	 }
	         }

	        
	          // Reassigning from the view keeps the holder's fields valid whether the holder came
	          // from a tag or was just created.
	          if(cellType == settingDefs.CELL_SECTION) {
	        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        	  holder.tvTitle.setText(item.get(position).getTitle());
	          }
	          else if(cellType == settingDefs.CELL_TITLE) {	  
	        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        	  holder.tvTitle.setText(item.get(position).getTitle());
	        	  // Title row 2 is grey for versions other than VER_R910 and VER_R750. The check
	        	  // below it always matches inside this branch, so in this table row 2 ends up
	        	  // black.
	        	  if((MainProtocol.VER_CHECK!=CNSConfig.VER_R910)&&(MainProtocol.VER_CHECK!=CNSConfig.VER_R750)){
		        	  if(position == 2){
		        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
		        	  }else{
		        		  holder.tvTitle.setTextColor(Color.parseColor("#000000"));
		        	  }
	        	  }
	        	  if(MainProtocol.VER_CHECK == 13){
	        		  if(position == 2){
	        			  holder.tvTitle.setTextColor(Color.parseColor("#000000"));
	        		  }
	        	  }
	          }
	          else 
	          {
	        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
	        	  holder.tvSubTitle = (TextView)v.findViewById(R.id.textViewSubTitle);
	        	  
	        	  holder.tvTitle.setText(item.get(position).getTitle());
	        	  
	        	  Log.d("CNSLINK", "POSITION = "+position+" Enable = "+mEnable);
	        	  
	        	 // Only when enabled do sub rows get black text and a visible value from
	        	 // getSubTitle; otherwise the value is hidden and the title keeps whatever colour
	        	 // the recycled view had.
	        	 if(mEnable){
	        		 holder.tvTitle.setTextColor(Color.parseColor("#000000"));
	        		 holder.tvSubTitle.setText(getSubTitle(position));
	        		 holder.tvSubTitle.setVisibility(View.VISIBLE);
	        	  }else{
	        		  holder.tvSubTitle.setVisibility(View.GONE);
	        	  }
	        	 
	        	 // The first matching version test decides which positions are unsupported. Such
	        	 // rows get a grey title and a hidden value and return at once, skipping the
	        	 // colour step below.
	        	 if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
	        		 
	      		  	if(position == 24){
	      		  	 Logger.i("position = "+position);
	      		  	  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
	      		  	  holder.tvSubTitle.setVisibility(View.GONE);
	      		  	  return v;
	      		  	} 
	        	 }else if(MainProtocol.VER_CHECK == 13){		        	  
	        		  // In this table the unsupported positions are 4, 7, 8, 13, 14, 15, 24 and
	        		  // 27. Position 7, for example, returns here with no value shown.
	        		  if((position == 4)||(position == 7)||(position == 8)||(position == 13)||(position == 14)||(position == 15)||(position == 24)||(position == 27)){
	 		        	 
	 		         Logger.i("position = "+position);
	 		        	  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
	 		        	  holder.tvSubTitle.setVisibility(View.GONE);
	 		        	  return v;
	        		  }		        	  	        	  
	        	  }else{
	        		  if(position == 4||position == 8 ||position == 12||position == 16 ||position == 24 ||position == 25){
	        		    
	        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
	        		  holder.tvSubTitle.setVisibility(View.GONE);
	        		  return v;
	        		  }		        	 
	        	  }	        	  
	        	  // A second, per-model pass. It greys positions 26 and 27 for VER_UNKNOWN,
	        	  // VER_DEFAULT and VER_R900_OLD, and only 27 for VER_R900_EXTBAT, without
	        	  // returning early. Every other row is set back to black, which undoes grey left
	        	  // on a recycled view.
	        	  if((MainProtocol.VER_CHECK == CNSConfig.VER_UNKNOWN)||(MainProtocol.VER_CHECK == CNSConfig.VER_DEFAULT)||(MainProtocol.VER_CHECK == CNSConfig.VER_R900_OLD)){
			        	if((position == 26)||(position == 27)){		        		  
			        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
			        		  holder.tvSubTitle.setVisibility(View.GONE);	
			        		 
			        	}else{
			        		holder.tvTitle.setTextColor(Color.parseColor("#000000"));
			        	}       	        		
			        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R900_EXTBAT){	        	
			        	if(position == 27){			        		 
			        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
			        		  holder.tvSubTitle.setVisibility(View.GONE);	
			        	}else{
			        		holder.tvTitle.setTextColor(Color.parseColor("#000000"));
			        	}
			        	
			        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
			        	holder.tvTitle.setTextColor(Color.parseColor("#000000"));
	  	      		  	
			        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R910){
			        	holder.tvTitle.setTextColor(Color.parseColor("#000000"));
	  	      		  	
			        }	
	          }
	          return v;
			}else{

		         // The same recycling scheme as the branch above, for the shorter table: each
		         // setting sits two positions earlier, so partition select is at 27 instead of 29.
		         int cellType = item.get(position).getCellType();
		         ViewHolder holder = new ViewHolder();
	        		        
		         if (convertView == null)
		         {
		        	 LayoutInflater vi = LayoutInflater.from(context);
		        	 	        	
		        	 if(cellType == settingDefs.CELL_SECTION) {
		        		 v = vi.inflate(R.layout.setting_listview_item_section, parent, false);
		        		 v.setTag(R.layout.setting_listview_item_section, holder);
		        	 } 
		        	 else if(cellType == settingDefs.CELL_TITLE) {
		        		 v = vi.inflate(R.layout.setting_listview_item_title, parent, false);
		        		 v.setTag(R.layout.setting_listview_item_title, holder);
		        	 } 
		        	 else {
		        		 v = vi.inflate(R.layout.setting_listview_item_sub, parent, false);
		        		 v.setTag(R.layout.setting_listview_item_sub, holder);
		        	 }
		         }
		         else
		         {
		        	 if(cellType == settingDefs.CELL_SECTION) {
		        		 if(convertView.getTag(R.layout.setting_listview_item_section) == null) {
		        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_section, parent, false);
		        			 holder = new ViewHolder();
		        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        			 v.setTag(R.layout.setting_listview_item_section, holder);
		        		 } else {
		        			 v = convertView;
		        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_section);
		        		 }
		        	 } 
		        	 else if(cellType == settingDefs.CELL_TITLE) {
		        		 if(convertView.getTag(R.layout.setting_listview_item_title) == null) {
		        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_title, parent, false);
		        			 holder = new ViewHolder();
		        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        			 v.setTag(R.layout.setting_listview_item_title, holder);
		        		 } else {
		        			 v = convertView;
		        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_title);
		        		 }
		        	 } 
		        	 else {
		        		 if(convertView.getTag(R.layout.setting_listview_item_sub) == null) {
		        			 v = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_sub, parent, false);
		        			 holder = new ViewHolder();
		        			 holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        			 holder.tvSubTitle = (TextView)v.findViewById(R.id.textViewSubTitle);
		        			 v.setTag(R.layout.setting_listview_item_sub, holder);
		        		 } else {
		        			 v = convertView;
		        			 holder = (ViewHolder) convertView.getTag(R.layout.setting_listview_item_sub);
		        		 }
		        	 }
		         }

		        
		          if(cellType == settingDefs.CELL_SECTION) {
		        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        	  holder.tvTitle.setText(item.get(position).getTitle());
		          }
		          else if(cellType == settingDefs.CELL_TITLE) {	  
		        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        	  holder.tvTitle.setText(item.get(position).getTitle());
		        	  // There is no override for row 2 here, so for versions other than VER_R910
		        	  // and VER_R750 that title stays grey.
		        	  if((MainProtocol.VER_CHECK!=CNSConfig.VER_R910)&&(MainProtocol.VER_CHECK!=CNSConfig.VER_R750)){
			        	  if(position == 2){
			        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
			        	  }else{
			        		  holder.tvTitle.setTextColor(Color.parseColor("#000000"));
			        	  }
		        	  }
		          }
		          else 
		          {
		        	  holder.tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
		        	  holder.tvSubTitle = (TextView)v.findViewById(R.id.textViewSubTitle);
		        	  
		        	  holder.tvTitle.setText(item.get(position).getTitle());
		        	  
		        	  Log.d("CNSLINK", "POSITION = "+position+" Enable = "+mEnable);
		        	  
		        	 if(mEnable){
		        		 holder.tvTitle.setTextColor(Color.parseColor("#000000"));
		        		 holder.tvSubTitle.setText(getSubTitle(position));
		        		 holder.tvSubTitle.setVisibility(View.VISIBLE);
		        	  }else{
		        		  holder.tvSubTitle.setVisibility(View.GONE);
		        	  }
		        	 
		        	 // In this table VER_R750 greys out position 22, while the default case greys
		        	 // out positions 4, 6, 10, 14, 22 and 23.
		        	 if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
		        		 
		      		  	if(position == 22){
		      		  	 Logger.i("position = "+position);
		      		  	  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
		      		  	  holder.tvSubTitle.setVisibility(View.GONE);
		      		  	  return v;
		      		  	} 
		        	 }else if(MainProtocol.VER_CHECK == 13){
			        	  
		        		  if(position == 4||position ==5||position ==6||position ==10||position ==11||position ==12||position ==13||position ==14||position ==22||position ==23||position ==25){
		        		  Logger.i("position = "+position);
		        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
		        		  holder.tvSubTitle.setVisibility(View.GONE);
		        		  return v;
		        		  }
		        		  
		        	  }else{
		        		  Logger.i("position 910들오나= "+position);
		        		  if(position == 4||position == 6 ||position == 10||position == 14 ||position == 22 ||position == 23){
		        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
		        		  holder.tvSubTitle.setVisibility(View.GONE);
		        		  Log.d("CNSLINK", "POSITION = "+position);
		        		  return v;
		        		  }
		        		 
		        	  }
		        	  
		        	  // The per-model greying uses positions 24 and 25 here, again two lower than
		        	  // in the first table, with 25 alone for VER_R900_EXTBAT.
		        	  if((MainProtocol.VER_CHECK == CNSConfig.VER_UNKNOWN)||(MainProtocol.VER_CHECK == CNSConfig.VER_DEFAULT)||(MainProtocol.VER_CHECK == CNSConfig.VER_R900_OLD)){
				        	if((position == 24)||(position == 25)){		        		  
				        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
				        		  holder.tvSubTitle.setVisibility(View.GONE);		        		  
				        	}else{
				        		holder.tvTitle.setTextColor(Color.parseColor("#000000"));
				        	}       		
				        	
				        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R900_EXTBAT){		        		 
				        	if(position == 25){			        		 
				        		  holder.tvTitle.setTextColor(Color.parseColor("#888888"));
				        		  holder.tvSubTitle.setVisibility(View.GONE);		        		  
				        	}else{
				        		holder.tvTitle.setTextColor(Color.parseColor("#000000"));
				        	}				        	
				        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
				        	holder.tvTitle.setTextColor(Color.parseColor("#000000"));
		  	      		  	
				        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R910){
				        	holder.tvTitle.setTextColor(Color.parseColor("#000000"));
		  	      		  	
				        }		        	  
		          }
		          return v;
			}
		}

		/**
		 * Changing the flag does not redraw anything. Callers follow it with notifyDataSetChanged,
		 * directly or through listUpdateHandler.
		 */
		public void setEnable(boolean enalbe) {
			this.mEnable = enalbe;
		}
		
		public boolean getEnable() {
			return this.mEnable;
		}
		
		/**
		 * This only replaces the list reference; the caller must call notifyDataSetChanged for the
		 * rows to change.
		 */
		public void invalidateAdapterItems(ArrayList<SettingItem> items) {
			this.item = items;
		}

		/**
		 * Turns a row position into the label for its current value. It indexes the settingDefs
		 * array for that setting with the matching mConfig field, so every config value must be a
		 * valid index or the lookup throws ArrayIndexOutOfBoundsException. Title rows and rows
		 * without a value return the empty string. For example, in the second table position 7
		 * with nNormalImpactSensitivity = 2 returns NORMAL_IMPACT_SENSITIVITY[2].
		 */
		public String getSubTitle(int index) {
			String subTitle = "";
			// Inside this switch each nested VER_CHECK == 13 test is true. Positions 4, 5, 6 and
			// 12 therefore get labels, while 7, 8, 13, 14 and 15 return empty.
			if(MainProtocol.VER_CHECK == 13){
			switch( index )
			{
				case 0 :
				case 1 :
				case 2 :
				case 3 :
				case 17 :
				case 24:
				case 28:
				case 30:
				case 31:
			    case 32:
			    case 33:
						break;
				case 4 : // "ADAS"
					if(MainProtocol.VER_CHECK == 13){
						subTitle = settingDefs.ADAS[mConfig.uAdas];
					}
					break;
				case 5 : // "LDWS"
					if(MainProtocol.VER_CHECK == 13){
						subTitle = settingDefs.LDWS[mConfig.uLDWS];
					}
					break;
				case 6 : // "Timelapse"
					if(MainProtocol.VER_CHECK == 13){
						subTitle = settingDefs.TIMELAPSE[mConfig.uTimelapse];
					}
					break;
				case 7 : // "VIDEO QUALITY"
					if(MainProtocol.VER_CHECK == 13){
					}else{
						subTitle = settingDefs.RECORD_QUALITY[mConfig.nRecordQuality];}
					break;
				case 8 :// "bitrate"
					if(MainProtocol.VER_CHECK == 13){
					}else{
					subTitle = settingDefs.BITRATE[mConfig.uBitrate];}
					break;
				case 9 : // "normal impact"
					subTitle = settingDefs.NORMAL_IMPACT_SENSITIVITY[mConfig.nNormalImpactSensitivity];
					break;
				case 10  : // "voice volume"
					subTitle = settingDefs.VOICE_VOLUME[mConfig.nVoiceVolume];
					break;
				case 11 : // "voice record"
					subTitle = settingDefs.VOICE_RECORD[mConfig.nMute];
					break;
				case 12 : // "LCD Brightness"
					if(MainProtocol.VER_CHECK == 13){
						subTitle = settingDefs.LCD_BRIGHTNESS[mConfig.nLCDBrightness];
					}
					break;
				case 13 : // "white balance"
					if(MainProtocol.VER_CHECK == 13){
					}else{
					subTitle = settingDefs.WHITE_BALANCE[mConfig.nWhiteBalance];}
					break;
				case 14 : // "CONTRAST"
					if(MainProtocol.VER_CHECK == 13){
					}else{
					subTitle = settingDefs.CONTRAST[mConfig.nContrast];}
					break;
				case 15 : // "EXPOSURE"
					if(MainProtocol.VER_CHECK == 13){
					}else{
					subTitle = settingDefs.EXPOSURE[mConfig.nExposure];}
					break;
				case 16 : // "switch screen"
					subTitle = settingDefs.SWITCH_SCREEN[mConfig.nSwitchScreen];
				break;
				case 18 : // "crash event alarm"
					subTitle = settingDefs.CRASH_EVENT_ALARM[mConfig.nCrashEventAlarm];
					break;
				case 19 : // "parking low power"
					subTitle = settingDefs.PARKING_LOW_POWER[mConfig.nParkingLowPower];
					break;
				case 20 : // "park impact" 
					subTitle = settingDefs.PARK_IMPACT_SENSITIVITY[mConfig.nParkImpactSensitivity];
					break;
				case 21 : // "parking optime" 
					subTitle = settingDefs.PARKING_OPTIME[mConfig.nParkingOPTime];
					break;
				case 22: // "TIME ZONE"
					subTitle = settingDefs.TIME_ZONE[mConfig.nTimeZone];					
					break;
				case 23: // "voice guide"
					subTitle = settingDefs.VOICE_GUIDE[mConfig.nVoiceGuide];					
					break;
				case 25 : // "LED"
					subTitle = settingDefs.LED[mConfig.uLed];
					break;
				case 26 : // "EXTERNAL BATTERY 	THRESHOLD"
					subTitle = settingDefs.EXTERNAL_BATTERY[mConfig.uExtBat];
					break;
				case 27 : // "Speed Unit"
					subTitle = settingDefs.GPS_SPEED[mConfig.uConvertGPSSpeed];
					break;
				case 29: // partition select
					subTitle = settingDefs.PARTITION[mConfig.nPartition];					
					break;
				// Any position not listed is logged and returns empty.
				default:
					Logger.d("what????????");
					break;
			}
			}else{
			// In this table the nested VER_CHECK == 13 tests are false, so their else parts fill
			// in the labels for positions 4, 5, 6, 11, 12 and 13.
			switch( index )
			{
				case 0 :
				case 1 :
				case 2 :
				case 3	: 
					case 10 :
					case 15  :
					case 22 :
					case 26 :
					case 28:
					case 29 :
					case 30 :
					case 31 : // APP INFO
							break;
						case 4 : // "ADAS"
							if(MainProtocol.VER_CHECK == 13){	
							}else{
							subTitle = settingDefs.ADAS[mConfig.uAdas];}
							break;
						case 5 : // "VIDEO Resolution"
							if(MainProtocol.VER_CHECK == 13){	
							}else{
							subTitle = settingDefs.RECORD_QUALITY[mConfig.nRecordQuality];}
							break;
						case 6 : // "bitrate"
							if(MainProtocol.VER_CHECK == 13){	
							}else{
							subTitle = settingDefs.BITRATE[mConfig.uBitrate];}
							break;
						case 7 : // "normal impact"
							subTitle = settingDefs.NORMAL_IMPACT_SENSITIVITY[mConfig.nNormalImpactSensitivity];
							break;
						case 8  : // "voice volume"
							subTitle = settingDefs.VOICE_VOLUME[mConfig.nVoiceVolume];
							break;
						case 9 : // "voice record"
							subTitle = settingDefs.VOICE_RECORD[mConfig.nMute];
							break;
						case 11 : // "white balance"
							if(MainProtocol.VER_CHECK == 13){
							}else{
							subTitle = settingDefs.WHITE_BALANCE[mConfig.nWhiteBalance];}
							break;
						case 12 : // "CONTRAST"
							if(MainProtocol.VER_CHECK == 13){
							}else{
							subTitle = settingDefs.CONTRAST[mConfig.nContrast];}
							break;
						case 13 : // "EXPOSURE"
							if(MainProtocol.VER_CHECK == 13){
							}else{
							subTitle = settingDefs.EXPOSURE[mConfig.nExposure];}
							break;
						case 14 : // "switch screen"
							subTitle = settingDefs.SWITCH_SCREEN[mConfig.nSwitchScreen];
						break;
						case 16 : // "crash event alarm"
							subTitle = settingDefs.CRASH_EVENT_ALARM[mConfig.nCrashEventAlarm];
							break;
						case 17 : // "parking low power"
							subTitle = settingDefs.PARKING_LOW_POWER[mConfig.nParkingLowPower];
							break;
						case 18 : // "park impact" 
							subTitle = settingDefs.PARK_IMPACT_SENSITIVITY[mConfig.nParkImpactSensitivity];
							break;
						case 19 : // "parking optime" 
							subTitle = settingDefs.PARKING_OPTIME[mConfig.nParkingOPTime];
							break;
						case 20: // "TIME ZONE"
							subTitle = settingDefs.TIME_ZONE[mConfig.nTimeZone];					
							break;
						case 21: // "voice guide"
							subTitle = settingDefs.VOICE_GUIDE[mConfig.nVoiceGuide];					
							break;
						case 23 : // "LED"
							subTitle = settingDefs.LED[mConfig.uLed];
							break;
						case 24 : // "EXTERNAL BATTERY 	THRESHOLD"
							subTitle = settingDefs.EXTERNAL_BATTERY[mConfig.uExtBat];
							break;
						case 25 : // "Speed Unit"
							subTitle = settingDefs.GPS_SPEED[mConfig.uConvertGPSSpeed];
							break;
						case 27: // partition select
							subTitle = settingDefs.PARTITION[mConfig.nPartition];					
							break;
						default:
							Logger.d("what????????");
							break;
			}
			
			}
		
			return subTitle;
		}
		
	}
	
	/**
	 * Routes a tap using the same two position tables as getView, chosen by VER_CHECK. Title rows
	 * open fixed screens or confirmation dialogs. Sub rows open a value picker with the row
	 * position and mConfig as extras, after the version checks let them through. Every launch
	 * first sets mGoingForwards and clears MainProtocol.OnStopFlag.
	 */
	AdapterView.OnItemClickListener ibSettingListviewClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			Logger.e("setting pos = "+position);
			
			if(MainProtocol.VER_CHECK == 13){ 
				
			// The cell type comes from the adapter's item at the tapped position, so the list and
			// the position tables must stay aligned.
			int nCellType = ((SettingItem) mSettingAdapter.getItem(position)).getCellType();
			
			
			if(nCellType == settingDefs.CELL_TITLE) {
				
				if(!mSettingAdapter.getEnable()) {	// 상세설정을 불러오지 못 했을때
					String strInfo = getResources().getString(R.string.setting_error);
					displayInfoToast(strInfo);
					return;
				}
				
				
				// Title positions without a case here, such as 0 and 3, do nothing when tapped.
				switch( position )
				{
				case 1 : {// wifi password
					Intent intent = new Intent(ActivitySetting.this, ActivityWifiPassword.class); 
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivity(intent);
					break;
				     }
				case 2 : {// change SSID
						// Only VER_R910, VER_R750 or 13 may open the SSID screen; any other
						// version gets the setting_error_ver toast.
						if(MainProtocol.VER_CHECK == CNSConfig.VER_R910 || MainProtocol.VER_CHECK == CNSConfig.VER_R750 || MainProtocol.VER_CHECK == 13){
					Intent intent = new Intent(ActivitySetting.this, ActivityChangeSSID.class); 
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivity(intent);
						}else{
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
					}
					break;
				     }
				case 4 :{ // ADAS

					// Inside this branch the test is always true, so ADAS opens for a result with
					// request code 0. onActivityResult reads the edited config back.
					if(MainProtocol.VER_CHECK == 13){
					Intent intent = new Intent(ActivitySetting.this, ActivityAdas.class); 
					intent.putExtra("beltatia.w350.menu.position", position);
					intent.putExtra("beltatia.w350.config", mConfig);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivityForResult(intent, 0);
					}else{
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;	
						}
					break;
					}
				case 5 :{ // LDWS

					if(MainProtocol.VER_CHECK == 13){

					Intent intent = new Intent(ActivitySetting.this, ActivityLdws.class); 
					intent.putExtra("beltatia.w350.menu.position", position);
					intent.putExtra("beltatia.w350.config", mConfig);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivityForResult(intent, 0);
					}else{
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;	
						}
					break;
					}
				case 17 : { // DATE/TIME
					Intent intent = new Intent(ActivitySetting.this, ActivityDateAndTime.class); 
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivity(intent);
					break;
				 }
				case 28 : {// SD card format
					displaySDCardFormatAlert();
					
					break;
				     }
				case 30 : {// factory reset
					displayFactoryResetAlert();
					
					break;
				     }
				case 32 : {// firmware update
					// The version string is decoded from the whole byte array with the platform
					// default charset, so any trailing zero bytes stay in the string passed to the
					// firmware screen.
					String version = new String(mConfig.byteProductFWVersion, 0, mConfig.byteProductFWVersion.length);
					Intent intent = new Intent(ActivitySetting.this, ActivityFirmware.class); 
					intent.putExtra("beltatia.w350.firmware.version", version);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivity(intent);
					break;
				     }
				case 33 : {// APP INFO
					Intent intent = new Intent(ActivitySetting.this, ActivityAppInfo.class); 
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					startActivity(intent);
					break;
				     }
				}
			}else if(nCellType == settingDefs.CELL_SUB) {
				
			
				if(MainProtocol.VER_CHECK == 13){
			String strText = "";
			
          	  if( mConfig.nLCDBrightness >= 0 ) { strText = settingDefs.LCD_BRIGHTNESS[mConfig.nLCDBrightness]; }
          	  if( mConfig.nSwitchScreen >= 0 ) { strText = settingDefs.SWITCH_SCREEN[mConfig.nSwitchScreen]; }
          	  if( mConfig.uLed >= 0 ) { strText = settingDefs.LED[mConfig.uLed]; }
        	  if( mConfig.uTimelapse >= 0 ) { strText = settingDefs.TIMELAPSE[mConfig.uTimelapse]; }
			}
			
			// Sub rows cannot open until a config reply has enabled the adapter.
			if(!mSettingAdapter.getEnable()) {	// 상세설정을 불러오지 못 했을때
				String strInfo = getResources().getString(R.string.setting_error);
				displayInfoToast(strInfo);
				return;
			}

				// These position sets match the rows that getView greys out. Tapping a greyed row
				// shows setting_error_ver, which keeps taps in line with the display.
				if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
					if(position == 24){
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}else if(MainProtocol.VER_CHECK == 13){
				if((position == 7)||(position == 8)||(position == 13)||(position == 14)||(position == 15)||(position == 24)||(position == 27)){
					String strInfo = getResources().getString(R.string.setting_error_ver);
					displayInfoToast(strInfo);
					return;
				}
				}else{
				if(position == 4||position == 8 ||position == 12||position == 16 ||position == 24 ||position == 25){
					String strInfo = getResources().getString(R.string.setting_error_ver);
					displayInfoToast(strInfo);
					return;
				}
				}
				
				// The per-model blocks also match getView: positions 26 and 27 for the older
				// models, and 27 for VER_R900_EXTBAT.
				if((MainProtocol.VER_CHECK == CNSConfig.VER_UNKNOWN)||(MainProtocol.VER_CHECK == CNSConfig.VER_DEFAULT)||(MainProtocol.VER_CHECK == CNSConfig.VER_R900_OLD)){
		        	if((position == 27)||(position == 26)){
		        	
		        	String strInfo = getResources().getString(R.string.setting_error_ver);
					displayInfoToast(strInfo);
		        	return;
		        	}
		        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R900_EXTBAT){	        	
		        	if(position == 27){
		        	String strInfo = getResources().getString(R.string.setting_error_ver);
					displayInfoToast(strInfo);
		        	return;
		        	}
		        }
				
				// Partition select has its own screen; every other value row uses ActivitySelect,
				// which receives the position to know which setting it edits.
				if(position==29){

					Intent intent = new Intent(ActivitySetting.this, ActivityPartitionSelect.class); 
					intent.putExtra("beltatia.w350.menu.position", position);
					intent.putExtra("beltatia.w350.config", mConfig);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					
					startActivityForResult(intent, 0);
				}else{

					Intent intent = new Intent(ActivitySetting.this, ActivitySelect.class); 
					intent.putExtra("beltatia.w350.menu.position", position);
					intent.putExtra("beltatia.w350.config", mConfig);
					mGoingForwards = true;
					MainProtocol.OnStopFlag = false;
					
					startActivityForResult(intent, 0);
				}
			}
			}else{

				// The same routing with positions two lower: date/time is 15, SD format 26,
				// factory reset 28, firmware 30 and app info 31.
				int nCellType = ((SettingItem) mSettingAdapter.getItem(position)).getCellType();
				
				if(nCellType == settingDefs.CELL_TITLE) {
					
					if(!mSettingAdapter.getEnable()) {	// 상세설정을 불러오지 못 했을때
						String strInfo = getResources().getString(R.string.setting_error);
						displayInfoToast(strInfo);
						return;
					}
					
					
					switch( position )
					{
					case 1 : {// wifi password
						Intent intent = new Intent(ActivitySetting.this, ActivityWifiPassword.class); 
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(intent);
						break;
					     }
					case 2 : {// change SSID
							if(MainProtocol.VER_CHECK == CNSConfig.VER_R910 || MainProtocol.VER_CHECK == CNSConfig.VER_R750 || MainProtocol.VER_CHECK == 13){
						Intent intent = new Intent(ActivitySetting.this, ActivityChangeSSID.class); 
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(intent);
							}else{
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
							// Unlike the first table, this path returns before the break, which
							// makes no difference because nothing follows the switch.
							return;	
							}
						break;
					     }
					case 15 : { // DATE/TIME
						Intent intent = new Intent(ActivitySetting.this, ActivityDateAndTime.class); 
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(intent);
						break;
					 }
					case 26 : {// SD card format
						displaySDCardFormatAlert();
						
						break;
					     }
					case 28 : {// factory reset
						displayFactoryResetAlert();
						
						break;
					     }
					case 30 : {// firmware update
						String version = new String(mConfig.byteProductFWVersion, 0, mConfig.byteProductFWVersion.length);
						Intent intent = new Intent(ActivitySetting.this, ActivityFirmware.class); 
						intent.putExtra("beltatia.w350.firmware.version", version);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(intent);
						break;
					     }
					case 31 : {// APP INFO
						Intent intent = new Intent(ActivitySetting.this, ActivityAppInfo.class); 
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						startActivity(intent);
						break;
					     }
					}
				}else if(nCellType == settingDefs.CELL_SUB) {
					
				
					if(!mSettingAdapter.getEnable()) {	// 상세설정을 불러오지 못 했을때
						String strInfo = getResources().getString(R.string.setting_error);
						displayInfoToast(strInfo);
						return;
					}

					// These blocked positions match the greyed rows of the second table in
					// getView.
					if(MainProtocol.VER_CHECK == CNSConfig.VER_R750){
						if(position == 22){
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
							return;
						}
					}else if(MainProtocol.VER_CHECK == 13){
					if((position == 4)||(position == 5)||(position == 6)||(position == 10)||(position == 11)||(position == 12)||(position == 13)||(position == 14)||(position == 22)||(position == 23)||(position == 25)){
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
					}else{
					if(position == 4||position == 6 ||position == 10||position == 14 ||position == 22 ||position == 23){
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
					}
					
					if((MainProtocol.VER_CHECK == CNSConfig.VER_UNKNOWN)||(MainProtocol.VER_CHECK == CNSConfig.VER_DEFAULT)||(MainProtocol.VER_CHECK == CNSConfig.VER_R900_OLD)){
			        	if((position == 24)||(position == 25)){
			        	
			        	String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
			        	return;
			        	}
			        }else if(MainProtocol.VER_CHECK == CNSConfig.VER_R900_EXTBAT){	        	
			        	if(position == 25){
			        	String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
			        	return;
			        	}
			        }
					
					// Here partition select sits at 27, two below the first table's 29.
					if(position==27){

						Intent intent = new Intent(ActivitySetting.this, ActivityPartitionSelect.class); 
						intent.putExtra("beltatia.w350.menu.position", position);
						intent.putExtra("beltatia.w350.config", mConfig);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						
						startActivityForResult(intent, 0);
					}else{
						Intent intent = new Intent(ActivitySetting.this, ActivitySelect.class); 
						intent.putExtra("beltatia.w350.menu.position", position);
						intent.putExtra("beltatia.w350.config", mConfig);
						mGoingForwards = true;
						MainProtocol.OnStopFlag = false;
						
						startActivityForResult(intent, 0);
					}
					
				}
			}
			
			
		}
	};
	
	/**
	 * Called from onCreate, so the no-argument Handler binds to that thread's looper. The dialog
	 * is attached to MainActivity.context, not to this screen, and is dismissed after 1500 ms if
	 * it is still showing.
	 */
	public void displayProgress(){
		mHandler = new Handler();
    	runOnUiThread (new Runnable() {
    		public void run() {
    			String msg = mContext.getResources().getString(R.string.file_download_wait);
    			mProgressDialog = ProgressDialog.show(MainActivity.context , "", msg, true);
    			
    			mHandler.postDelayed(new Runnable(){

    				public void run(){
    					try{
    						if (mProgressDialog != null && mProgressDialog.isShowing()) {
    							mProgressDialog.dismiss();				    			
    						}
    					}catch(Exception E){
    						E.printStackTrace();
    					}
    				}
    			}, 1500);
    		}
    	});
    }
	
	/**
	 * Reusing the one Toast means rapid calls update its text in place instead of stacking toasts.
	 */
	public void displayInfoToast(String strInfo) {
		if(mToast == null) {
			mToast = Toast.makeText(mContext, strInfo, Toast.LENGTH_LONG);
		} else {
			mToast.setText(strInfo);
		}
		mToast.show();
		
	}
	
	/**
	 * Static so that displayAlertHandler and the confirm callbacks can call it. It builds the
	 * dialog on mContext, the newest instance, and its only button just closes it.
	 */
	public static void displayInfoAlert(String strTitle, String strInfo) {
		String msgConfirm = mContext.getResources().getString(R.string.action_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		builder.setMessage(strInfo).setCancelable(false).setPositiveButton(msgConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	
		AlertDialog alert = builder.create();
		alert.setTitle(strTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * On confirm, the dialog sends command 40991 carrying a default CNSSimpleIndex. Only a
	 * negative return from send is handled here: it disables and redraws the list and shows the
	 * error alert. The device's answer comes back as 40992 in onReceive.
	 */
	public void displaySDCardFormatAlert() {
		String msgTitle = getResources().getString(R.string.setting_sdcard_format_title);
		String msgInfo = getResources().getString(R.string.setting_sdcard_format_info);
		String msgConfirm = getResources().getString(R.string.action_confirm);
		String msgCancel = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				MainProtocol.CNSSimpleIndex stIndex = new MainProtocol.CNSSimpleIndex();
				byte[] byteIndex = stIndex.getBytes();
				
				if( MainProtocol.send(40991, byteIndex, 2) < 0 ) {
					
					String strInfo = getResources().getString(R.string.setting_sdcard_format_error);
					mSettingAdapter.setEnable(false);
					mSettingAdapter.notifyDataSetChanged();
					ActivitySetting.displayInfoAlert(msgTitle, strInfo);
				}
				
			}
		}).setNegativeButton(msgCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
		
	}
	
	/**
	 * Works the same way as the SD card dialog, with command 41044; its answer is handled as 41045
	 * in onReceive.
	 */
	public void displayFactoryResetAlert() {
		String msgTitle = getResources().getString(R.string.setting_factory_format_title);
		String msgInfo = getResources().getString(R.string.setting_factory_format_info);
		String msgConfirm = getResources().getString(R.string.action_confirm);
		String msgCancel = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(msgInfo).setCancelable(false).setPositiveButton(msgConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainProtocol.CNSSimpleIndex stIndex = new MainProtocol.CNSSimpleIndex();
				byte[] byteIndex = stIndex.getBytes();
				
				if( MainProtocol.send(41044, byteIndex, 2) < 0 ) {
					
					String strInfo = getResources().getString(R.string.setting_factory_format_error);
					mSettingAdapter.setEnable(false);
					mSettingAdapter.notifyDataSetChanged();
					ActivitySetting.displayInfoAlert(msgTitle, strInfo);
				}
				
			}
		}).setNegativeButton(msgCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
		
	}
	
	/**
	 * Only RESULT_OK is handled, and data must then carry the config extra. It is merged into the
	 * existing mConfig rather than replacing it, so the adapter's reference stays valid. The
	 * enable flag defaults to true when the child does not send it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("#### " + this.getClass().getName() + "::onActivityResult ####");
		
		if( resultCode == RESULT_OK ) {
			Logger.d("requestCode = "+requestCode + ", resultCode = "+resultCode);
			CNSConfig config = data.getParcelableExtra("beltatia.w350.config");
			
			Logger.d("adas= "+config.uAdas);
			
			boolean enable = data.getBooleanExtra("beltatia.w350.enable", true);
			
			mConfig.update(config);
			mSettingAdapter.setEnable(enable);
			mSettingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Static, so it acts on whatever the static fields currently hold. Drawing is not done here;
	 * it posts to the static handlers, which run on the looper of the thread that initialised this
	 * class.
	 */
	public static void onReceive(int fn, byte[] data) {
		Logger.d("#### onReceive cmd = "+fn+" ####");
		
		Message msg;
		
		switch(fn)
		{
			case 40992 : {		// SD card format response
				MainProtocol.CNSResult stResult = new MainProtocol.CNSResult(data);
				
				// A negative result shows the matching error alert. Otherwise the list is disabled
				// and the reboot handler starts.
				if( stResult.getResult() < 0 ) {
					String[] strTitleAndInfo = new String[2];
					strTitleAndInfo[0] = mContext.getResources().getString(R.string.setting_sdcard_format_title);
					strTitleAndInfo[1] = mContext.getResources().getString(R.string.setting_sdcard_format_error);
					
					msg = displayAlertHandler.obtainMessage();
					msg.obj = strTitleAndInfo;
					displayAlertHandler.sendMessage(msg);
				} else {
					mSettingAdapter.setEnable(false);
					msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
				break;
			} 
			case 41013 : {		// config data
				// The raw reply bytes overwrite mConfig through setBytes and the adapter is
				// enabled. The redraw comes from the message posted at the end of this method.
				mConfig.setBytes(data);
				mSettingAdapter.setEnable(true);

				break;
			}
		
			case 41045:{		// factory reset response
				MainProtocol.CNSResult stResult = new MainProtocol.CNSResult(data);
				Logger.d("#### factory reset resp = "+stResult.getResult() );
				
				if( stResult.getResult() < 0 ) {
					String[] strTitleAndInfo = new String[2];
					strTitleAndInfo[0] = mContext.getResources().getString(R.string.setting_factory_format_title);
					strTitleAndInfo[1] = mContext.getResources().getString(R.string.setting_factory_format_error);
					
					msg = displayAlertHandler.obtainMessage();
					msg.obj = strTitleAndInfo;
					displayAlertHandler.sendMessage(msg);
				} else {
					mSettingAdapter.setEnable(false);
					msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
				break;
			}
			default : Logger.d("what????????"); break;
		}
		
		// This runs for every command, including unknown ones, so each reply ends with a list
		// refresh.
		msg = listUpdateHandler.obtainMessage();
		listUpdateHandler.sendMessage(msg);
	}
	
	// Shows the reboot notice, then after a delay returns to the main screen and kills the process
	final static Handler handler = new Handler()  {
		public void handleMessage(Message msg)
		{
			String msgTitle = mContext.getResources().getString(R.string.blackbox_reboot_info);
			mProgressDialog = ProgressDialog.show(mContext, "", msgTitle, true);
			Handler mProgressHandler = new Handler();
			// The delay is 50000 ms, so the notice stays up for 50 seconds. After it, command
			// 41022 is sent with index 0 and the return value is ignored; the streams are closed
			// only when the socket is non-null.
			mProgressHandler.postDelayed( new Runnable() {
				public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();				    			
						}
						
						MainProtocol.CNSSimpleIndex stChannel = new MainProtocol.CNSSimpleIndex();
						stChannel.setIndex(0);
						
						MainProtocol.send(41022, stChannel.getBytes(), -1);
						
						Intent intent = new Intent(mContext, MainActivity.class);
						mContext.startActivity(intent);
						
						if( MainProtocol.mSock != null) {
			   				try {
								MainProtocol.mSock.close();
								MainProtocol.m_out_stream.close();
								MainProtocol.m_in_stream.close();
								Logger.e("소켓 클로즈");
							} catch (IOException e) {
								e.printStackTrace();
								Logger.e("소켓 클로즈 = "+e);
							}}
			   			
			   			android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 50000);	
		}
	};
	
	/**
	 * Redraws the rows from the current mEnable and mConfig; the message's content is not used.
	 */
	final static Handler listUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			mSettingAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Expects msg.obj to be a two-element String array holding the title and the message, as
	 * onReceive builds it.
	 */
	final static Handler displayAlertHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] strTitleAndInfo = (String[])msg.obj;
			displayInfoAlert(strTitleAndInfo[0], strTitleAndInfo[1]);
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	   switch(keyCode)
	   {
	      case KeyEvent.KEYCODE_BACK :
	      {
	    	  Logger.d("환경설정 종료???");
			  
				String strTitle = getResources().getString(R.string.app_exit);
				String strInfo = getResources().getString(R.string.app_exit_quest);
				String strOK = getResources().getString(R.string.action_yes);
				String strNO = getResources().getString(R.string.action_no);
				AlertDialog alert = new AlertDialog.Builder(MainActivity.context).setTitle(strTitle).setMessage(strInfo).setPositiveButton(strOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
	
						// 와이파이 설정 연결 끊기.
						WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
						int nRetVal = -1;
						
						MainProtocol.CNSSimpleIndex stChannel = new MainProtocol.CNSSimpleIndex();
						stChannel.setIndex(0);
						byte[] senddata = stChannel.getBytes();
						nRetVal = MainProtocol.send(41022, senddata, -1);
						
						if( nRetVal < 0 ) {
							Logger.d("환경설정 종료 실패");
						} else {
							Logger.d("환경설정  종료 성공");
						}
						try {
							// Only the socket is null-checked, so the streams are assumed to exist
							// whenever it does; an IOException from any close skips the closes
							// after it.
							if(MainProtocol.mSock!=null){
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						SystemClock.sleep(100);

						if( wifiManager.isWifiEnabled() ) {
							 wifiManager.setWifiEnabled( false );
						 }	
						finish();
					}
				}).setNegativeButton(strNO, null).show();

			// Consumed, so the default handling does not close the screen whatever the answer.
			return true;
			}
	 
	      // Home kills the whole process at once; no disconnect command is sent and no socket is
	      // closed first.
	      case KeyEvent.KEYCODE_HOME : { 
				android.os.Process.killProcess( android.os.Process.myPid() );
				break;
			}
	   }
	   // The parent onKeyDown still runs for every other key, Home included.
	   return super.onKeyDown(keyCode, event);
	}
	
	
}
