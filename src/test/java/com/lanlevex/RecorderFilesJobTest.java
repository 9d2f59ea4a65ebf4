/*
 * Robolectric tests of MainActivity's third tab, a MainFileListView_blackbox1 whose four inner
 * tabs are checked against the NORMAL, EVENT, PARK and PHOTO subfolders of sd. The setup opens
 * MainActivity and waits for tab 0's live image before taking tab 2. Each test then reaches an
 * inner list through list(kind), which switches the inner tab and polls until the row count equals
 * the folder's file count. Rows are read by having the adapter build each row view. Downloads
 * click row 0's sendBtn and then item 0 of the camera picker, and the result is looked for in the
 * phone's BELTATIA folder for that kind.
 */
package com.lanlevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * The jobs of MainActivity's recorder-files tab (MainFileListView_blackbox1 and its four lists) against
 * the recorder stand-in and its sample SD folder: list, sort, remote playback and download.
 */
public class RecorderFilesJobTest extends HostTestBase {
	/**
	 * The index serves as the inner tab number, as the folder name under sd and under BELTATIA,
	 * and as the assertion message.
	 */
	private static final String[] KINDS = { "NORMAL", "EVENT", "PARK", "PHOTO" };
	private MainActivity main;
	private MainFileListView_blackbox1 carList;

	@Before
	public void openCarList() {
		main = startMain();
		ImageView live = tab(main, 0).findViewById(R.id.musicimage);
		// The setup goes on only once tab 0's musicimage has a drawable within 15000 ms; otherwise
		// every test fails here.
		assertTrue("live view", waitUntil(() -> live.getDrawable() != null, 15000));
		carList = (MainFileListView_blackbox1) tab(main, 2);
	}

	@Test
	public void eachListShowsTheRecordersFilesOfItsKindAndDismissesItsSpinner() {
		// Suppliers put off reading each static mProgressDialog2 until after list(kind) has opened
		// that tab, rather than reading it when this list is built.
		List<Supplier<ProgressDialog>> spinners = Arrays.asList(() -> MainFileListView_blackbox2.mProgressDialog2,
				() -> MainFileListView_blackbox3.mProgressDialog2, () -> MainFileListView_blackbox4.mProgressDialog2,
				() -> MainFileListView_blackbox5.mProgressDialog2);
		for (int kind = 0; kind < 4; kind++) {
			Activity list = list(kind);
			List<String> files = recorderFiles(kind);
			assertEquals(KINDS[kind], files, rows(list));
			ProgressDialog spinner = spinners.get(kind).get();
			// The spinner must be dismissed within 1000 ms of the rows being complete.
			assertTrue(KINDS[kind], waitUntil(() -> !spinner.isShowing(), 1000));
		}
	}

	@Test
	public void sortButtonReversesTheOrder() {
		Activity list = list(0);
		List<String> reversed = recorderFiles(0);
		// recorderFiles builds a fresh list on each call, so reversing it changes nothing shared;
		// for names a, b, c the rows must become c, b, a.
		Collections.reverse(reversed);
		// btn_descend is read statically from the class, not through carList, and the next test
		// relies on this after the screen is opened again.
		MainFileListView_blackbox1.btn_descend.performClick();
		assertTrue(waitUntil(() -> reversed.equals(rows(list)), 5000));
	}

	@Test
	public void theSortButtonOfTheScreenOpenedAgainSortsItsFirstTab() {
		// Visits the PHOTO list, leaves for tab 0 and returns to tab 2, then reruns the sort check
		// on inner tab 0 with carList read anew.
		list(3);
		tab(main, 0);
		carList = (MainFileListView_blackbox1) tab(main, 2);
		sortButtonReversesTheOrder();
	}

	@Test
	public void backThenNoKeepsTheList() {
		Activity list = list(1);
		backThenNo(list);
		// After back and the "no" answer, the list activity must not be finishing.
		assertFalse(list.isFinishing());
	}

	@Test
	public void aRowPlaysTheFileUntilBack() {
		Activity list = list(0);
		ListView view = list.findViewById(R.id.moreList);
		// Clicks position 0 with no view and id 0; the camera picker that shows next is answered
		// with item 0.
		view.performItemClick(null, 0, 0);
		pickFrontCamera();
		Activity free = follow(list);
		assertTrue(free instanceof MainFileFreeView);
		TextView time = free.findViewById(R.id.tvPlayTime);
		ImageView image = free.findViewById(R.id.musicimage);
		// Playback counts as started once tvPlayTime reads 00:00:01 within 5000 ms.
		assertTrue("8201", waitUntil(() -> "00:00:01".equals(time.getText().toString()), 5000));
		assertTrue("frames", waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
		Bitmap frame = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Compares the whole ARGB value of the top-left pixel, alpha included.
		assertEquals("the renderer stand-in's colour", 0xFF204080, frame.getPixel(0, 0));

		// The back key is sent straight to onKeyDown instead of going through key dispatch.
		free.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(free.isFinishing());
		// Passes once no thread's stack holds a frame of MainFileFreeView or of its nested
		// classes.
		assertTrue("render thread stops", waitUntil(() -> !running(MainFileFreeView.class), 2000));
	}

	@Test
	public void aRecordingDownloadsAsAnMp4WithVideoAndAudio() throws Exception {
		File folder = download(2);
		assertEquals("download complete", string(R.string.file_download_complete), shownAlertMessage());
		// The PARK folder must hold exactly one file, the downloaded mp4.
		assertEquals(Collections.singletonList("20240104_220000_PA.mp4"), Arrays.asList(folder.list()));
		List<String> tracks = new ArrayList<>();
		try (IsoFile mp4 = new IsoFile(new File(folder, "20240104_220000_PA.mp4").getPath())) {
			for (TrackBox track : mp4.getMovieBox().getBoxes(TrackBox.class)) {
				tracks.add(track.getMediaBox().getHandlerBox().getHandlerType());
			}
		}
		// Sorting makes the check independent of the order of tracks in the file; "soun" sorts
		// before "vide".
		Collections.sort(tracks);
		assertEquals(Arrays.asList("soun", "vide"), tracks);
	}

	@Test
	public void aPhotoDownloadsAsTheRecordersJpeg() throws Exception {
		File folder = download(3);
		assertEquals(string(R.string.file_download_complete), shownAlertMessage());
		// The first row is the first name in ascending order, which is the order
		// eachListShowsTheRecordersFilesOfItsKindAndDismissesItsSpinner checks.
		String name = recorderFiles(3).get(0);
		assertEquals(Collections.singletonList(name), Arrays.asList(folder.list()));
		// The saved photo must match the sd copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(sd, "PHOTO/" + name).toPath()),
				Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void aDownloadFromClosedFilePortsShowsTheErrorAlert() throws Exception {
		Activity list = list(0);
		// Port 0 takes a free port from the OS, and the socket is closed when the try ends, so
		// nothing in this test listens on that port afterwards.
		try (ServerSocket free = new ServerSocket(0)) {
			// Both ports are static fields, so the download started next sees the change.
			MainProtocol.FILEDOWNPORT = MainProtocol.AUDIOPORT = free.getLocalPort();
		}
		downloadFirstRow(list);
		// Waits up to 8000 ms for the error alert.
		assertTrue(waitUntil(() -> string(R.string.file_download_error).equals(shownAlertMessage()), 8000));
	}

	/** Opens inner tab kind (0 normal .. 3 photo) and waits until its list has all the recorder's files. */
	private Activity list(int kind) {
		carList.getTabHost().setCurrentTab(kind);
		// Gives the tab switch 100 ms before the current activity is read.
		idle(100);
		Activity list = carList.getLocalActivityManager().getCurrentActivity();
		int count = recorderFiles(kind).size();
		// Waits up to 6000 ms; a count below the folder's keeps the wait going, so a partly filled
		// list is not taken.
		assertTrue(KINDS[kind] + " rows", waitUntil(() -> rows(list).size() == count, 6000));
		return list;
	}

	/** Downloads the first row's front camera from list kind; returns the phone's folder once the end alert shows. */
	private File download(int kind) {
		Activity list = list(kind);
		downloadFirstRow(list);
		// Either end message stops the wait; the callers then assert which one showed.
		List<String> ends = Arrays.asList(string(R.string.file_download_complete), string(R.string.file_download_error));
		assertTrue("alert", waitUntil(() -> ends.contains(shownAlertMessage()), 15000));
		// The folder is built from the kind name, so kind 2 gives BELTATIA/PARK under external
		// storage; it is returned even when the alert was the error.
		return new File(Environment.getExternalStorageDirectory(), "BELTATIA/" + KINDS[kind]);
	}

	private static void downloadFirstRow(Activity list) {
		ListView view = list.findViewById(R.id.moreList);
		// Builds row 0 through the adapter instead of relying on laid-out children, then clicks
		// its sendBtn.
		view.getAdapter().getView(0, null, view).findViewById(R.id.sendBtn).performClick();
		pickFrontCamera();
	}

	private static void pickFrontCamera() {
		idle(100);
		// An alert must be showing after 100 ms; item 0 of its list is clicked, then another 100
		// ms pass so the choice can take effect.
		assertNotNull("camera picker", shownAlert());
		shadowOf(shownAlert()).clickOnItem(0);
		idle(100);
	}

	private static List<String> rows(Activity list) {
		ListView view = list.findViewById(R.id.moreList);
		ListAdapter adapter = view.getAdapter();
		List<String> names = new ArrayList<>();
		// Each row is built by the adapter with no recycled view, so the read does not depend on
		// layout; the tvCoustId text is the row's name.
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, view).findViewById(R.id.tvCoustId)).getText().toString());
		}
		return names;
	}

	/** The recorder's files of a kind in its own (name) order: the 22-character names. */
	private List<String> recorderFiles(int kind) {
		List<String> names = new ArrayList<>();
		for (String name : new File(sd, KINDS[kind]).list()) {
			// Only names of exactly 22 characters count, so a 26-character name in the same folder
			// is skipped.
			if (name.length() == 22) {
				names.add(name);
			}
		}
		// Natural String order, the order in which rows are expected before any sort click.
		Collections.sort(names);
		return names;
	}

	private static boolean running(Class<?> type) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Prefix match on the binary class name, so a frame of
				// com.lanlevex.MainFileFreeView$1 also counts.
				if (frame.getClassName().startsWith(type.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
