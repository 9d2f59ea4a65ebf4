/*
 * Hosts four file-list screens, each its own activity class, as tabs of one TabActivity, plus one
 * shared button that switches the list order between two states. onTabChanged stores the showing
 * tab in the static flag_black as 2 to 5. It also locks the other tabs for three seconds, after
 * which splashhandler unlocks all four. A click reads the last order from the "save_edit"
 * preferences and calls FileList with 1 or 0 on a new instance of the class whose number matches
 * flag_black. It then sets the button image for that order and the device country, and writes the
 * new order back. onCreate must add all tabs before it registers the listener and resizes titles,
 * because both reach tab children by index 0 to 3.
 */
package com.lanlevex;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

/**
 * The activity is its own OnTabChangeListener, so onCreate registers this instance and tab changes
 * arrive in onTabChanged below.
 */
public class MainFileListView_blackbox1 extends TabActivity implements
		TabHost.OnTabChangeListener

{

	/**
	 * Assigned from getTabHost() in onCreate. Both onTabChanged and splashhandler reach the tab
	 * views through it, so neither may run before onCreate has filled it.
	 */
	TabHost tabHost;

	/**
	 * Holds only 0 or 1. It is reloaded from preferences at the start of every click, so the
	 * stored value, not what this field held before, decides the next order. All four tabs share
	 * this one value.
	 */
	int up_down_flag = 0; // 화살표버튼 flag

	int button_click_flag2 = 0;
	int button_click_flag3 = 0;
	int button_click_flag4 = 0;
	int button_click_flag5 = 0;
	/**
	 * Static, so it points at the button of the most recently created instance. The click handler
	 * changes its background on every press that matches a tab.
	 */
	public static Button btn_descend;
	/**
	 * The selected tab as 2, 3, 4 or 5 for tab indices 0 to 3, matching the suffix of the list
	 * class the button drives. For example, choosing the third tab sets 4, so the next click calls
	 * FileList on MainFileListView_blackbox4. Any other value makes a click read the locale and
	 * preferences but leave the list, the image and the stored order alone.
	 */
	public static int flag_black = 2;
	/**
	 * Country code of the current configuration locale, refreshed on each click before any image
	 * is picked. Any code not checked by name gets the English images.
	 */
	private String country;
	/**
	 * Set to 1 on every tab change; this class never clears or reads it.
	 */
	public static int flag_image_button;

	/**
	 * Builds four tabs in a fixed order: index 0 runs blackbox2, 1 runs blackbox3, 2 runs
	 * blackbox4 and 3 runs blackbox5. onTabChanged and splashhandler address tabs by these
	 * indices, and flag_black values 2 to 5 follow the same order. Reordering the addTab calls
	 * therefore means changing all three places.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView, so the layout inflated next is built with
		// it.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox1);

		Resources res = getResources();

		// The button must be found here, before the click listener is attached to it further down.
		btn_descend = (Button) findViewById(R.id.btn_descend);

		Log.e("han", "1111");
		// create tab host
		tabHost = getTabHost();
		// Each tab's content is an activity started from an intent. Only this first intent carries
		// the extra "listViewOptionbb", set to 0.
		Intent normalIntent = new Intent().setClass(
				MainFileListView_blackbox1.this,
				MainFileListView_blackbox2.class);
		normalIntent.putExtra("listViewOptionbb", 0);

		// These localized titles also serve as tab ids. onTabChanged compares the id it receives
		// against the same four strings, so the four must stay distinct; if two were equal, the
		// earlier branch there would always win.
		String string_txt_normal = getResources().getString(R.string.tab_normal);
		String string_txt_event = getResources().getString(R.string.tab_event);
		String string_txt_park = getResources().getString(R.string.tab_park);
		String string_txt_photo = getResources().getString(R.string.tab_photo);

		Log.e("han", "2222");
		// tab add
		TabHost.TabSpec tabNormal = tabHost.newTabSpec(string_txt_normal);

		tabNormal.setIndicator(string_txt_normal,
				res.getDrawable(android.R.drawable.ic_menu_agenda));

		tabNormal.setContent(normalIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Adding the first tab selects it; the listener is not attached yet at this point.
		tabHost.addTab(tabNormal);

		Log.e("HAN3", "여기 타니?");

		Intent eventIntent = new Intent().setClass(
				MainFileListView_blackbox1.this,
				MainFileListView_blackbox3.class);

		TabHost.TabSpec tabEvent = tabHost
				.newTabSpec(string_txt_event)
				.setIndicator(string_txt_event,
						res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tabEvent);

		Log.e("han", "3333");
		Intent parkIntent = new Intent().setClass(
				MainFileListView_blackbox1.this,
				MainFileListView_blackbox4.class);

		TabHost.TabSpec tabPark = tabHost
				.newTabSpec(string_txt_park)
				.setIndicator(string_txt_park,
						res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(parkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tabPark);

		Intent photoIntent = new Intent().setClass(
				MainFileListView_blackbox1.this,
				MainFileListView_blackbox5.class);

		TabHost.TabSpec tabPhoto = tabHost
				.newTabSpec(string_txt_photo)
				.setIndicator(string_txt_photo,
						res.getDrawable(android.R.drawable.ic_menu_edit))
				.setContent(photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tabPhoto);

		// The listener is attached only after all four tabs exist, so the initial selection of the
		// first tab does not reach onTabChanged; flag_black is set to 2 for that first tab here,
		// since the static keeps the tab of an earlier screen.
		flag_black = 2;
		tabHost.setOnTabChangedListener(this);

		// 탭 타이틀 글씨크기 줄이기
		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		// Indices 0 to 3 assume four tabs were added. With a missing tab, getChildAt returns null
		// and the findViewById call on it throws.
		TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
				.findViewById(android.R.id.title);
		TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
				.findViewById(android.R.id.title);

		// One dimension value is applied to all four tab titles; getDimension gives pixels.
		float TextSize = getResources().getDimension(
				R.dimen.main_black_tab_text_size);

		// getDimension has already converted the resource to pixels, so the unit is
		// COMPLEX_UNIT_PX. Passing the default sp unit would scale the size a second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);

		// Each press toggles the order. A stored 0 calls FileList(1) and stores 1; a stored 1
		// calls FileList(0) and stores 0. For example, two presses on a new install give
		// FileList(1) then FileList(0). The four tab blocks differ only in which class receives
		// the FileList call.
		btn_descend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// /////////////////국가 정보를 불러옴//////////////////////
				Locale systemLocale = getResources().getConfiguration().locale;
				// Read on every click rather than once in onCreate, and before any branch picks an
				// image.
				country = systemLocale.getCountry();

				// //////////////// 프리퍼런스 = 전체 앱의 bx파일의 up-down_flag 되어있는지 여부///////////////////
				SharedPreferences ScorePref = getSharedPreferences("save_edit",
						MODE_PRIVATE);
				if (ScorePref != null) {
					// The default 0 applies when nothing is stored yet, so the first press on a
					// new install takes the FileList(1) branch. The same file name and key, both
					// "save_edit", are used for reading here and for every write below.
					up_down_flag = ScorePref.getInt("save_edit", 0);
					Log.e("HAN7", "up_down_flag =" + up_down_flag);

				}

				new MainFileListView_blackbox1();

				Log.e("HAN3", "blackbox1.flag_black =" + flag_black);

				// At most one of the four flag_black checks matches, since nothing inside them
				// changes flag_black.
				if (flag_black == 2) {
					MainFileListView_blackbox2 myFileList = new MainFileListView_blackbox2();

					Log.e("HAN3", "button_click_flag2 =" + button_click_flag2);

					// 최신버튼 눌렀을때
					if (up_down_flag == 0) {
						// FileList gets 1 here and 0 in the else branch. It is called on a newly
						// constructed object, not on the activity shown in the tab.
						myFileList.FileList(1);
						up_down_flag = 1;

						// Images are chosen in order. KR gets its own image and every other
						// country gets the English one; the later checks for TW/HK/CN, VN, JP and
						// IL then replace that English image. For example, JP first sets
						// updown_down_eng, then updown_down_ja.
						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_eng);
						}

						if (country.equals("TW")
								|| country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_chn);
						}
						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_iw);
						}

						Log.e("HAN7", "2222222222button_click_flag2 ="
								+ button_click_flag2);

						// //다운상태 내림차순 저장시작
						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							// commit writes synchronously, so the new value is stored before the
							// next click reads it at the top of the handler.
							editor.commit();
						}
						// //다운상태 내림차순 저장끝
					}
					// 과거버튼 눌렀을때
					else {
						up_down_flag = 0;
						myFileList.FileList(0);

						// Same country order as the other branch, using the updown_up images.
						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_eng);
						}

						if (country.equals("TW") || country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_chn);
						}

						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_iw);
						}

						// //업상태 저장시작
						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							// Stores 0, so the next press takes the FileList(1) branch again.
							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}
						// //업상태 저장끝
					}
				}

				// /////////////////////////////////두번째 탭 오름,내림차순 시작(이벤트주행)
				if (flag_black == 3) {
					// Event tab, index 1. The toggle is the same as in the first tab, with
					// MainFileListView_blackbox3 receiving FileList.
					MainFileListView_blackbox3 myFileList = new MainFileListView_blackbox3();

					Log.e("HAN3", "button_click_flag3 =" + button_click_flag3);

					// 최신버튼 눌렀을때
					if (up_down_flag == 0) {
						myFileList.FileList(1);
						up_down_flag = 1;

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_eng);
						}

						if (country.equals("TW")
								|| country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_chn);
						}
						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}

					}

					// 과거버튼 눌렀을때
					else {
						up_down_flag = 0;
						myFileList.FileList(0);

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_eng);
						}

						if (country.equals("TW") || country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_chn);
						}

						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}
					}
				}
				// /////////////////////////////////두번째 탭 오름,내림차순 끝(이벤트주행)

				// /////////////////////////////////세번째 탭 오름,내림차순 시작(주차주행)
				if (flag_black == 4) {
					// Park tab, index 2. The toggle is the same, with MainFileListView_blackbox4
					// receiving FileList.
					MainFileListView_blackbox4 myFileList = new MainFileListView_blackbox4();

					Log.e("HAN3", "button_click_flag4 =" + button_click_flag4);

					// 최신버튼 눌렀을때
					if (up_down_flag == 0) {
						myFileList.FileList(1);
						up_down_flag = 1;

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_eng);
						}

						if (country.equals("TW")
								|| country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_chn);
						}
						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}

					}

					// 과거버튼 눌렀을때
					else {
						up_down_flag = 0;
						myFileList.FileList(0);

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_eng);
						}

						if (country.equals("TW") || country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_chn);
						}

						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}
					}
				}
				// /////////////////////////////////세번째 탭 오름,내림차순 끝(주차주행)

				// /////////////////////////////////네번째 탭 오름,내림차순 시작(수동촬영)
				if (flag_black == 5) {
					// Photo tab, index 3. The toggle is the same, with MainFileListView_blackbox5
					// receiving FileList.
					MainFileListView_blackbox5 myFileList = new MainFileListView_blackbox5();

					Log.e("HAN3", "button_click_flag5 =" + button_click_flag5);

					// 최신버튼 눌렀을때
					if (up_down_flag == 0) {
						myFileList.FileList(1);
						up_down_flag = 1;

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_eng);
						}

						if (country.equals("TW")
								|| country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_chn);
						}
						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_down_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}

					}

					// 과거버튼 눌렀을때
					else {
						up_down_flag = 0;
						myFileList.FileList(0);

						if (country.equals("KR")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up);
						} else {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_eng);
						}

						if (country.equals("TW") || country.equals("HK")
								|| country.equals("CN")) // 대만 홍콩중국 같이 나오는 부분
						{
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_chn);
						}

						if (country.equals("VN")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_viet);
						}
						if (country.equals("JP")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_ja);
						}
						if (country.equals("IL")) {
							btn_descend
									.setBackgroundResource(R.drawable.updown_up_iw);
						}

						SharedPreferences ScorePref2 = getSharedPreferences(
								"save_edit", MODE_PRIVATE);
						if (ScorePref2 != null) {
							SharedPreferences.Editor editor = ScorePref2.edit();

							editor.putInt("save_edit", up_down_flag);
							editor.commit();
						}
					}
				}
				// /////////////////////////////////네번째 탭 오름,내림차순 끝(수동촬영)
			}
		});

	}

	/**
	 * Maps the tab id to flag_black and disables the three other tabs, so another tab cannot be
	 * chosen for three seconds. An id equal to none of the four titles leaves flag_black and all
	 * tab views as they were.
	 */
	@Override
	public void onTabChanged(String tabId)

	{

		Log.e("HAN3", "여기 타니 = " + tabId);

		// The titles are read again here rather than kept from onCreate. They must equal the ids
		// passed to newTabSpec for any branch to match.
		String string_txt_normal = getResources().getString(R.string.tab_normal);
		String string_txt_event = getResources().getString(R.string.tab_event);
		String string_txt_park = getResources().getString(R.string.tab_park);
		String string_txt_photo = getResources().getString(R.string.tab_photo);

		// Set before the id is matched, so it becomes 1 even when no branch applies.
		flag_image_button = 1;
		// 선택된 탭 외의 탭들을 3초 동안 비활성화
		if (tabId.equals(string_txt_normal)) {
			// getChildTabViewAt indices follow addTab order. Only the chosen tab, index 0 in this
			// branch, stays enabled.
			View tabview1 = tabHost.getTabWidget().getChildTabViewAt(1);
			tabview1.setEnabled(false);
			tabview1.setClickable(false);

			View tabview2 = tabHost.getTabWidget().getChildTabViewAt(2);
			tabview2.setEnabled(false);
			tabview2.setClickable(false);

			View tabview3 = tabHost.getTabWidget().getChildTabViewAt(3);
			tabview3.setEnabled(false);
			tabview3.setClickable(false);
			// The Handler binds to the looper of the thread running this callback, so
			// splashhandler runs on that thread after 3000 ms. Each tab change posts its own
			// runnable.
			new Handler().postDelayed(new splashhandler(), 3000);

			// 2 pairs the first tab with MainFileListView_blackbox2 in the click handler.
			flag_black = 2;
		}

		else if (tabId.equals(string_txt_event)) {

			View tabview0 = tabHost.getTabWidget().getChildTabViewAt(0);
			tabview0.setEnabled(false);
			tabview0.setClickable(false);

			View tabview2 = tabHost.getTabWidget().getChildTabViewAt(2);
			tabview2.setEnabled(false);
			tabview2.setClickable(false);

			View tabview3 = tabHost.getTabWidget().getChildTabViewAt(3);
			tabview3.setEnabled(false);
			tabview3.setClickable(false);

			new Handler().postDelayed(new splashhandler(), 3000);

			// 3 pairs index 1 with MainFileListView_blackbox3.
			flag_black = 3;

		} else if (tabId.equals(string_txt_park)) {

			View tabview0 = tabHost.getTabWidget().getChildTabViewAt(0);
			tabview0.setEnabled(false);
			tabview0.setClickable(false);

			View tabview1 = tabHost.getTabWidget().getChildTabViewAt(1);
			tabview1.setEnabled(false);
			tabview1.setClickable(false);

			View tabview3 = tabHost.getTabWidget().getChildTabViewAt(3);
			tabview3.setEnabled(false);
			tabview3.setClickable(false);

			new Handler().postDelayed(new splashhandler(), 3000);
			// 4 pairs index 2 with MainFileListView_blackbox4.
			flag_black = 4;

		} else if (tabId.equals(string_txt_photo)) {
			View tabview0 = tabHost.getTabWidget().getChildTabViewAt(0);
			tabview0.setEnabled(false);
			tabview0.setClickable(false);

			View tabview1 = tabHost.getTabWidget().getChildTabViewAt(1);
			tabview1.setEnabled(false);
			tabview1.setClickable(false);

			View tabview2 = tabHost.getTabWidget().getChildTabViewAt(2);
			tabview2.setEnabled(false);
			tabview2.setClickable(false);

			new Handler().postDelayed(new splashhandler(), 3000);

			// 5 pairs index 3 with MainFileListView_blackbox5.
			flag_black = 5;

		}
	}

	// //////////////////////////////////탭위젯 다시 활성화//////////////////////////

	class splashhandler implements Runnable {

		/**
		 * Re-enables all four tab views, including the chosen one that was never disabled, so it
		 * need not know which tab was picked. It expects tabHost to still hold four tabs when the
		 * delay ends.
		 */
		@Override
		public void run() {

			View tabview1 = tabHost.getTabWidget().getChildTabViewAt(1);
			tabview1.setEnabled(true);
			tabview1.setClickable(true);

			View tabview2 = tabHost.getTabWidget().getChildTabViewAt(2);
			tabview2.setEnabled(true);
			tabview2.setClickable(true);

			View tabview3 = tabHost.getTabWidget().getChildTabViewAt(3);
			tabview3.setEnabled(true);
			tabview3.setClickable(true);

			View tabview0 = tabHost.getTabWidget().getChildTabViewAt(0);
			tabview0.setEnabled(true);
			tabview0.setClickable(true);

		}

	}
}
