package com.lanlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The phone-files tab (MainFileListView1 and its four MainFileListView2 lists over
 * BELTATIA/NORMAL, EVENT, PARK, PHOTO) and the live view's Wi-Fi dialog. The phone files need no
 * recorder, so the phone is off its Wi-Fi here and the live view stays idle behind its dialog.
 */
public class PhoneFilesJobTest extends HostTestBase {
	private static final String NORMAL_1 = "20240105_083000_NA.mp4", NORMAL_2 = "20240105_090000_NA.mp4",
			EVENT = "20240105_084512_EA.mp4", PARK = "20240104_220000_PA.mp4", PHOTO = "20240105_085000_FA.jpg";
	private File beltatia;

	@Before
	public void phoneFiles() throws IOException {
		// Cleared here too, since another test class may have left a share flag set.
		noShare();
		// FileProvider keeps the roots it read per authority; each test's storage folder is new
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		onRecorderWifi(false);
		beltatia = new File(Environment.getExternalStorageDirectory(), "BELTATIA");
		// NORMAL_2 is copied first, so the expected NORMAL_1, NORMAL_2 listing cannot simply
		// reflect copy order.
		put("NORMAL", NORMAL_2, NORMAL_1);
		put("EVENT", EVENT);
		put("PARK", PARK);
		put("PHOTO", PHOTO);
	}

	@After
	public void noShare() {
		MainFileListView2.mShareValue_I = MainFileListView2.mShareValue_E = MainFileListView2.mShareValue_P = 0;
	}

	/** Copies of the recorder's sample clip or photo, under the names the downloads leave. */
	private void put(String folder, String... names) throws IOException {
		File dir = new File(beltatia, folder);
		dir.mkdirs();
		for (String name : names) {
			// Names ending in .jpg get the sample photo; every other name, leftovers included,
			// gets the sample clip's bytes.
			String sample = name.endsWith(".jpg") ? "PHOTO/20240105_085000_FA.jpg" : "NORMAL/20240105_083000_NA.avi";
			Files.copy(new File(sd, sample).toPath(), new File(dir, name).toPath());
		}
	}

	/** Opens MainActivity's phone-files tab, then its inner tab for option, and waits for the rows. */
	private static MainFileListView2 list(MainActivity main, int option) {
		// Tab 1 of MainActivity is the phone-files tab, and option 0 to 3 picks NORMAL, EVENT,
		// PARK or PHOTO.
		MainFileListView1 files = (MainFileListView1) tab(main, 1);
		files.getTabHost().setCurrentTab(option);
		MainFileListView2 list = (MainFileListView2) files.getLocalActivityManager().getCurrentActivity();
		ListView rows = rows(list);
		// Rows are read from child views, so this waits until the list has an item and every item
		// has a laid-out child; a list that stays empty fails here after 2 s.
		assertTrue(waitUntil(() -> rows.getCount() > 0 && rows.getChildCount() == rows.getCount(), 2000));
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.moreList);
	}

	private static List<String> names(Activity list) {
		List<String> names = new ArrayList<>();
		ListView rows = rows(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvCoustId)).getText().toString());
		}
		return names;
	}

	private static void tap(Activity list, int row) {
		ListView rows = rows(list);
		// performItemClick runs the list's item-click listener as a real tap on that row would.
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
	}

	/** A finger drawn across the row, through the list's touch listener. */
	private static void swipe(Activity list, int row) {
		ListView rows = rows(list);
		View view = rows.getChildAt(row);
		// The finger runs along the row's vertical middle: down at x 5, moves every 20 px from x
		// 25, up 5 px short of the right edge.
		float y = view.getTop() + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int x = 25; x < rows.getWidth(); x += 20) {
			rows.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + rows.getWidth(), MotionEvent.ACTION_UP, rows.getWidth() - 5, y, 0));
		// The short idle lets the UI work the release triggers run.
		idle(40);
	}

	private String path(String folder, String name) {
		return new File(beltatia, folder + "/" + name).getPath();
	}

	@Test
	public void eachListShowsItsFolderAfterLeftoverRawAndPcmFilesAreRemoved() throws IOException {
		// Leftovers are a name without extension, its .pcm companion, and lone ones in EVENT and
		// PARK; the folder counts below show all four gone, with only the listed files left.
		put("NORMAL", "20240105_093000_NA", "20240105_093000_NA.pcm");
		put("EVENT", "20240105_091530_EA.pcm");
		put("PARK", "20240104_231500_PA");
		MainActivity main = startMain();
		assertEquals(Arrays.asList(NORMAL_1, NORMAL_2), names(list(main, 0)));
		assertEquals(Arrays.asList(EVENT), names(list(main, 1)));
		assertEquals(Arrays.asList(PARK), names(list(main, 2)));
		assertEquals(Arrays.asList(PHOTO), names(list(main, 3)));
		assertEquals(2, new File(beltatia, "NORMAL").list().length);
		assertEquals(1, new File(beltatia, "EVENT").list().length);
		assertEquals(1, new File(beltatia, "PARK").list().length);
	}

	@Test
	public void tappingARecordingPlaysItAndTappingAPhotoShowsIt() {
		MainActivity main = startMain();
		MainFileListView2 normal = list(main, 0);
		// Row 1 holds NORMAL_2, the later name, and the player must be handed its full path and
		// started.
		tap(normal, 1);
		Activity player = follow(normal);
		assertTrue(player instanceof MainFileDownView2);
		ShadowVideoView video = shadowOf((MyVideoView) player.findViewById(R.id.videoView1));
		assertEquals(path("NORMAL", NORMAL_2), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		MainProtocol.OnStopFlag = true; // as MainActivity.onRestart sets it on the way back
		MainFileListView2 photos = list(main, 3);
		tap(photos, 0);
		Activity viewer = follow(photos);
		assertTrue(viewer instanceof MainPhotoView);
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photoView1)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth()); // the sample photo is 64 x 36
		assertEquals(36, shown.getHeight());
		// otherwise MainActivity.onStop, as the photo covers it, would end the app
		assertFalse(MainProtocol.OnStopFlag);
	}

	@Test
	public void aPhotoWithAShortNameOpensAndIsShared() throws IOException {
		// A name without the dated pattern must still list, open and share.
		put("PHOTO", "IMG_0001.jpg");
		MainFileListView2 photos = list(startMain(), 3);
		// list() returns once a row is laid out; this waits for both photos, with the short name
		// as row 1.
		assertTrue(waitUntil(() -> rows(photos).getChildCount() == 2, 2000));
		tap(photos, 1);
		assertEquals(path("PHOTO", "IMG_0001.jpg"), follow(photos).getIntent().getStringExtra("filename"));
		assertTrue(rows(photos).getChildAt(1).performLongClick());
		// The long press starts a chooser wrapping a send intent with the image type and a URI
		// ending in the file name.
		Intent send = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("IMG_0001.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	@Test
	public void aLongPressSharesTheFileAndItsFlagLetsMainActivityStopInOrder() {
		// The controller lets the test drive pause and stop itself.
		ActivityController<MainActivity> controller = buildMain();
		MainActivity main = controller.get();
		MainFileListView2 events = list(main, 1);
		assertTrue(rows(events).getChildAt(0).performLongClick());
		Intent chooser = shadowOf(events).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		// The read grant lets the chosen app open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.lanlevex.fileprovider", uri.getAuthority());
		// Querying through the content resolver reaches the FileProvider, whose display name and
		// size must match the file on disk.
		try (Cursor shared = events.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(shared.moveToFirst());
			assertEquals(EVENT, shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(new File(path("EVENT", EVENT)).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
		}

		// the chooser covers MainActivity: its onStop finishes and ends the process a second later
		assertEquals(1, MainFileListView2.mShareValue_E);
		// isFinishing right after stop with no kill yet, then a kill once 1100 ms pass, pin down
		// the delay between the two.
		controller.pause().stop();
		assertTrue(main.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		idle(1100);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aSwipeAsksFirstAndOnlyRemoveDeletesTheFile() {
		MainActivity main = startMain();
		MainFileListView2 normal = list(main, 0);
		swipe(normal, 0);
		assertEquals(normal.getString(R.string.file_remove_quest), shownAlertMessage());
		// Cancel keeps the file, slides the row back to translation 0 and leaves both names
		// listed.
		shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(200);
		assertTrue(new File(path("NORMAL", NORMAL_1)).exists());
		assertEquals(0f, rows(normal).getChildAt(0).getTranslationX(), 0f);
		assertEquals(Arrays.asList(NORMAL_1, NORMAL_2), names(normal));

		swipe(normal, 0);
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Remove deletes the file, and the list must drop its row within 2 s.
		assertTrue(waitUntil(() -> names(normal).equals(Arrays.asList(NORMAL_2)), 2000));
		assertFalse(new File(path("NORMAL", NORMAL_1)).exists());
	}

	@Test
	public void offTheRecorderWifiTheLiveViewsDialogOpensTheWifiSettings() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the live view opens its CustomDialog as the app starts, with the Wi-Fi
		// error title as its message.
		wifi.setWifiEnabled(false);
		MainActivity main = startMain();
		Activity live = main.getLocalActivityManager().getCurrentActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		assertEquals(live.getString(R.string.preview_wifi_error_box_title),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

		// The left button must start the Wi-Fi settings screen, close the dialog and turn Wi-Fi
		// back on.
		dialog.findViewById(R.id.dialog_left).performClick();
		Intent settings = shadowOf(live).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		assertFalse(dialog.isShowing());
		assertTrue(wifi.isWifiEnabled());
		// the settings page covers MainActivity: its onStop must not end the app meanwhile
		assertFalse(MainProtocol.OnStopFlag);
	}
}
