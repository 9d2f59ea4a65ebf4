package com.lanlevex.intro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.lanlevex.R;
import com.lanlevex.wifi.MainWiFiList;

import java.lang.reflect.Method;

/**
 * Intro screen. It records the mobile data state and checks storage and coarse location
 * permissions on API 23 and up. It then opens MainWiFiList after one second.
 */
public class MainIntro extends Activity
{
	/**
	 * Static so other screens can read it. It is 1 when mobile data is on, and 0 when it is off or
	 * the reflective lookup returns null.
	 */
	public static int mMobileData;

	private static final String TAG = "MainIntro";
	
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    private static final int ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE  = 2;
    
    private int m_AppAuthority;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG,"MainIntro onCreate ");
		super.onCreate(savedInstanceState);
		
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		setContentView(R.layout.mainintro);

		// Comparing with Boolean.TRUE treats a null result as off instead of throwing on unboxing.
		if (Boolean.TRUE.equals(isMobileDataEnabled())) {
			mMobileData = 1;
		}
		else {
			mMobileData = 0;
		}
		
		// Below API 23 permissions are granted at install, so the screen moves on without asking.
		if (Build.VERSION.SDK_INT >= 23) 
		{
			checkPermission();
			// Moves on here only when both permissions were already granted. Otherwise navigation
			// waits for onRequestPermissionsResult.
			if (m_AppAuthority == 1) GotoActivityWarningAndQuit();
		}
		else {
			GotoActivityWarningAndQuit();
		}
	}

	// 숨겨진 getMobileDataEnabled를 리플렉션으로 호출, 실패하면 null
	private Boolean isMobileDataEnabled() {

		boolean mobileDataEnabled;
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// The method is looked up on the runtime class of the service. Any exception,
			// including a missing method, falls through to return null.
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(cm);

			return mobileDataEnabled;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

    
	//Intro화면 1초 되고 WIFI List 화면을 부른다
	private void GotoActivityWarningAndQuit()
	{
		Handler handler = new Handler();
		// After 1000 ms MainWiFiList starts and this screen finishes, so Back does not return to
		// the intro. The version text below is set at once.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(MainIntro.this, MainWiFiList.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
		
		TextView firm_version = (TextView) findViewById(R.id.textview_firmware);
		firm_version.setText(getAppVersion());
	}
	
	 //-----앱 버젼 확인----------------------------
    private String getAppVersion(){
    	String uiVersion;
    	 try {
    	     PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		     // versionName "1.2" is shown as "V1.2". A failed package lookup shows an empty
		     // string.
		     uiVersion ="V" + pi.versionName;
  	        } catch (PackageManager.NameNotFoundException e) {
	   		uiVersion ="";
	   		e.printStackTrace();
	        } 
    	return uiVersion;
    }
	
	@Override
    protected void onStart() {
        super.onStart();        
    }
	
	@Override
    protected void onRestart() {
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
        super.onStop();

    }	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

    }
	
	/**
	 * Used when permission is denied. Confirming finishes the intro, so the app never reaches
	 * MainWiFiList without both permissions.
	 */
	private final Handler permissionDeniedHandler = new Handler() {
		public void handleMessage(Message msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(MainIntro.this);
		    builder.setPositiveButton(MainIntro.this.getResources().getString(R.string.action_confirm),new DialogInterface.OnClickListener(){
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {					
		    			finish();
		    		}
		    });		
			builder.setIcon(R.drawable.ic_launcher);		
			builder.setTitle(getResources().getString(R.string.App_authority));		
			builder.setMessage(getResources().getString(R.string.App_authority_content));
			builder.show();
		}	
	};
    
	private void requestPermission(){
		// 저장소와 위치 권한을 한 번에 요청
			 ActivityCompat.requestPermissions(MainIntro.this, 
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION}, 
						ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Sets m_AppAuthority to 1 only when both permissions are already granted. Otherwise it
	 * requests both under code 2, and the rationale branches only log.
	 */
	private void checkPermission() {
		// 현재 권한 상태 확인
		
		 if((MainIntro.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)||
		   (MainIntro.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)	)
		 {
			// The request is asynchronous, so the rationale checks below run before the user
			// answers.
			requestPermission();
					
			// 권한 요청하기 이유를 설명해야 하는지 확인
		    if (ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
		        ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.ACCESS_COARSE_LOCATION))
		    {
		        // 사용자가 다시 보지 않기에 체크를 하지 않고, 권한 거절한 이력이 있는 경우
		        Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, 권한 설정을 둘 다 거절한 이력이 있는 경우");	       
		    } 
		    else if (ActivityCompat.shouldShowRequestPermissionRationale(
		    		MainIntro.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
		    { 	
		    	Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, WRITE_EXTERNAL_STORAGE 권한 설정을 거절한 이력이 있는 경우");
		    } 
		    else if (ActivityCompat.shouldShowRequestPermissionRationale(
		    		MainIntro.this, Manifest.permission.ACCESS_COARSE_LOCATION)) 
		    { 	
		    	// 사용자가 다시 보지 않기에 체크를 하지 않고, ACCESS_COARSE_LOCATION 권한 설정을 거절한 이력이 있는 경우
		    	Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, ACCESS_COARSE_LOCATION 권한 설정을 거절한 이력이 있는 경우");
		    } 
		    else 
		    {
		    	// 사용자가 한번도 권한 설정을 보지 않은 경우(사용자가 최초로 사용할 때)
		    	Log.i("WAN1", "사용자가 최초로 사용할 때");
		    }
		 	}
		else 
		{
			Log.i("WAN1", "WRITE_EXTERNAL_STORAGE 접근 승낙 상태 일때");
			m_AppAuthority = 1;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode: 어떤 사유로 권한 요청하는 것인지
		// permissions: 요청하는 권한 목록
		// grantResults: 요청한 권한에 대한 결과(허용 or 거부)
		Log.i("WAN1", "case문  바깥");

		// This class only requests code 2. Codes 0 and 1 handle single-permission requests.
		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				// 권한을 허용한 경우
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Log.i("WAN1", "case문  WRITE_EXTERNAL_STORAGE 안 권한 허락");
					GotoActivityWarningAndQuit();
				}
				else
				{
					Message msg = permissionDeniedHandler.obtainMessage();
					permissionDeniedHandler.sendMessage(msg);
					Log.i("WAN1", "case문 WRITE_EXTERNAL_STORAGE 안 권한 거부");
				}
				break;
			}
			case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION:
			{
				// 권한을 허용한 경우
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Log.i("WAN1", "case문 ACCESS_COARSE_LOCATION 안 권한 허락");
					GotoActivityWarningAndQuit();
				}
				else
				{
					Message msg = permissionDeniedHandler.obtainMessage();
					permissionDeniedHandler.sendMessage(msg);
					Log.i("WAN1", "case문 ACCESS_COARSE_LOCATION 안 권한 거부");
				}
				break;
			}
			case ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE:
			{
				// 권한을 허용한 경우
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
				{
					Log.i("WAN1", "case문  안 권한 허락");
					GotoActivityWarningAndQuit();
				}
				else
				{
					Message msg = permissionDeniedHandler.obtainMessage();
					permissionDeniedHandler.sendMessage(msg);
					Log.i("WAN1", "case문 안 권한 거부");
				}
			}

		}
	}
	
}
