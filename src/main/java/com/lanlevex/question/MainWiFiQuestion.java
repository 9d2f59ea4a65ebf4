/*
 * Shows a scrollable screen from which both the wifi_back button and the hardware Back key open
 * MainWiFiList and finish this activity, so leaving goes to the list instead of back through the
 * activity stack.
 */
package com.lanlevex.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.lanlevex.R;
import com.lanlevex.wifi.MainWiFiList;

public class MainWiFiQuestion extends Activity implements View.OnClickListener {
	ScrollView mScrollV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		Log.e("MainWiFiQuestion","MainWiFiQuestion onCreate ");

		((Button)findViewById(R.id.wifi_back)).setOnClickListener(this);
		//Scroll Bar
		mScrollV = (ScrollView) findViewById(R.id.scrollview);
		// The scrollbar is drawn outside the padding, with a 10-pixel vertical fading edge and no
		// horizontal bar.
		mScrollV.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
		mScrollV.setVerticalFadingEdgeEnabled(true);
		mScrollV.setFadingEdgeLength(10);
		mScrollV.setHorizontalScrollBarEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wifi_back:
				Log.e("HAN2","wifi접속 화면 가기");
				startActivity(new Intent(MainWiFiQuestion.this, MainWiFiList.class));
				finish();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event ){
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			startActivity(new Intent(MainWiFiQuestion.this, com.lanlevex.wifi.MainWiFiList.class));
			finish();
		}
		// Back still reaches the default handling after finish(); other keys pass through
		// unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
