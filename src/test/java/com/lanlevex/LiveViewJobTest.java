package com.lanlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.beltatia.w350.utils.Utils;
import com.lanlevex.intro.MainIntro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The live view's jobs (tab 0, MainFreeView) from MainActivity against the recorder and renderer stand-ins. */
public class LiveViewJobTest extends HostTestBase {
	/**
	 * Set by each test that starts the app; the tab and back-key steps reach the tab widget and
	 * window through it.
	 */
	private MainActivity main;

	@Before
	public void resetLiveView() throws Exception {
		// Static fields keep their values from one test to the next, so these are put back before
		// each start.
		MainFreeView.flag_CH = 1;
		MainIntro.mMobileData = 0;
		// Backdating the last click by 600 ms puts the first tap of each test outside Utils' 600
		// ms double-tap window.
		Field lastClick = Utils.class.getDeclaredField("mLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -600);
	}

	/** Stops the render thread and the receive thread. */
	@After
	public void stopLiveView() throws Exception {
		// The flag ends the render loop and closing the socket unblocks the receive thread's read,
		// so both threads can finish.
		MainFreeView.freeviewstop_flag = 1;
		if (MainProtocol.mSock != null) {
			MainProtocol.mSock.close();
		}
		// Only threads whose class is nested in MainFreeView (names starting with MainFreeView$)
		// are joined, each for up to 2 s, so none runs on into the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(MainFreeView.class.getName() + "$")) {
				thread.join(2000);
			}
		}
	}

	@Test
	public void startupRunsTheSequenceThenFramesCloseThePreparingDialogTheHeartbeatIsAnsweredTheClockSetAndTheVoltageShown() throws IOException {
		// The recorder's clock is first set to 1 January 2015 over a separate connection, so the
		// later clock check passes only if the app writes the current time itself.
		MainProtocol.CNSTime old = new MainProtocol.CNSTime();
		old.setYear(2015);
		old.setMonth(1);
		old.setDay(1);
		phone(40977, old.getBytes()).close();
		// Clearing the log drops that request, so ops() holds only the app's own.
		recorder.requests().clear();

		main = startMain();
		MainFreeView view = (MainFreeView) tab(main, 0);
		assertTrue(preparing().isShowing());
		assertTrue(waitUntil(() -> !preparing().isShowing(), 8000));
		List<Integer> sequence = Arrays.asList(41022, 41012, 8193, 511);
		// Filtering keeps every occurrence of the four ops in arrival order, so equality means
		// each was sent exactly once and in this order.
		assertEquals(sequence, ops().stream().filter(sequence::contains).collect(Collectors.toList()));
		ImageView frame = view.findViewById(R.id.musicimage);
		// The top-left pixel must match the expected frame colour, showing a received frame
		// reached the ImageView.
		assertEquals(0xFF204080, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0));
		assertTrue(ops().contains(40887));

		// The app must send 40977 by itself within 4 s, after which the recorder's clock lies
		// within 10 s of now instead of 2015.
		assertTrue(waitUntil(() -> ops().contains(40977), 4000));
		int[] c = recorder.clock();
		LocalDateTime clock = LocalDateTime.of(c[0], c[1], c[2], c[3], c[4], c[5]);
		assertTrue(Duration.between(clock, LocalDateTime.now()).abs().getSeconds() < 10);
		assertTrue(ops().contains(40908));
		assertEquals("12.4V", ((TextView) view.findViewById(R.id.main_volt)).getText().toString());
	}

	@Test
	public void recordButtonFollowsTheRecordersMuteStateAndTogglesIt() throws IOException {
		phone(40973, MainProtocol.littleInt(0)).close();
		MainFreeView view = live();
		View record = view.findViewById(R.id.edit_button);
		assertTrue(record.isEnabled());
		assertEquals(R.drawable.icon_video_sound_on_normal2, background(record));

		click(record);
		// Both conditions are awaited together, so the icon is read only once entry 16 of the
		// recorder's config is 1 and the button is enabled again.
		assertTrue(waitUntil(() -> recorder.config()[16] == 1 && record.isEnabled(), 3000));
		assertEquals(R.drawable.icon_video_sound_off_normal, background(record));
	}

	@Test
	public void cameraSwitchFlipsTheLabelAndTheRearMirrorButtonSavesItsChoice() {
		MainFreeView view = live();
		TextView label = view.findViewById(R.id.main_ch);
		View mirror = view.findViewById(R.id.edit_button3);
		assertEquals(text(R.string.blackbox_view_camera_front), label.getText().toString());

		click(view.findViewById(R.id.edit_button2));
		// One tap must switch the recorder to camera 1 and the label to rear, and the mirror
		// button then shows its left-reversed icon.
		assertTrue(waitUntil(() -> recorder.camera() == 1 && label.getText().toString().equals(text(R.string.blackbox_view_camera_rear)), 3000));
		assertEquals(R.drawable.icon_cam_leftreversed, background(mirror));

		click(mirror);
		assertEquals(R.drawable.icon_cam_right_reversed, background(mirror));
		// The read defaults to 1, so getting 2 shows the tap wrote the preference.
		assertEquals(2, view.getSharedPreferences("seve_camreversed", 0).getInt("seve_camreversed", 1));

		click(view.findViewById(R.id.edit_button2));
		assertTrue(waitUntil(() -> recorder.camera() == 0 && label.getText().toString().equals(text(R.string.blackbox_view_camera_front)), 3000));
	}

	@Test
	public void fullScreenAndBack() {
		MainFreeView view = live();
		View full = view.findViewById(R.id.btn_full_screen);
		View top = view.findViewById(R.id.main_top_relativelayout);
		TabWidget tabs = main.getTabWidget();

		click(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, view.getRequestedOrientation());
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, tabs.getVisibility());
		// backbit is polled because it is rebuilt after the tap: 1280 pixels wide in landscape,
		// 780 back in portrait.
		assertTrue(waitUntil(() -> view.backbit != null && view.backbit.getWidth() == 1280, 2000));

		click(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, view.getRequestedOrientation());
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.main_bottom_linearlayout_1).getVisibility());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertTrue(waitUntil(() -> view.backbit != null && view.backbit.getWidth() == 780, 2000));
	}

	@Test
	public void photoButtonMakesANewPhotoOnTheRecorderWithoutErrorToast() {
		MainFreeView view = live();
		File photos = new File(sd, "PHOTO");
		// A new file in the PHOTO folder of the recorder's sd directory shows the shot was taken.
		int before = photos.list().length;
		click(view.findViewById(R.id.edit_button4));
		assertTrue(waitUntil(() -> photos.list().length == before + 1, 3000));
		idle(2500); // the app checks for the reply 2 s after the tap
		assertFalse(ShadowToast.showedToast(text(R.string.setting_error_ver)));
	}

	@Test
	public void recorderShutdownShowsTheStopAlertAndStopsRendering() {
		live();
		// Stopping the recorder ends the app's connection; the stop alert must follow within 3 s,
		// and the flag is checked before the @After method sets it.
		recorder.stop();
		assertTrue(waitUntil(() -> text(R.string.blackbox_error_stop).equals(shownAlertMessage()), 3000));
		assertEquals(1, MainFreeView.freeviewstop_flag);
	}

	@Test
	public void aSecondPhoneGetsAlreadyConnected() throws IOException {
		// The first connection stays open for the whole test, so the app's connect finds the
		// recorder taken and must stop before 41012, the next op of the startup sequence.
		try (Socket first = phone(41022, MainProtocol.littleInt(1))) {
			main = startMain();
			assertTrue(waitUntil(() -> text(R.string.preview_error_noentry_already_connected).equals(shownAlertMessage()), 4000));
			assertFalse(preparing().isShowing());
			assertFalse(ops().contains(41012));
		}
	}

	@Test
	public void aRecorderThatRefusesTheConnectShowsTheSocketErrorAlert() throws IOException {
		// Binding port 0 picks a free port and closing it at once leaves nothing listening there,
		// so the app's connect is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			MainProtocol.serverPort = closed.getLocalPort();
		}
		main = startMain();
		assertTrue(waitUntil(() -> text(R.string.wifi_connect_error6).equals(shownAlertMessage()), 4000));
		assertEquals(text(R.string.wifi_connect_error5), shadowOf(shownAlert()).getTitle().toString());
	}

	@Test
	public void backAsksToExitAndYesDisconnectsAndClosesTheSocket() {
		live();
		// The back key goes through the decor view as a real press would, and the idle lets the
		// exit dialog show.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
		assertEquals(text(R.string.app_exit_quest), shownAlertMessage());

		shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(MainProtocol.mSock.isClosed());
		// The recorder must log a 41022 request whose second field is 0, where the second-phone
		// test connects with 1.
		assertTrue(waitUntil(() -> recorder.requests().stream().anyMatch(r -> r[0] == 41022 && r[1] == 0), 2000));
	}

	@Test
	public void otherKeysLeaveTheConnectionOpen() {
		live();
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle(100);
		assertFalse(MainProtocol.mSock.isClosed());
	}

	@Test
	public void aHeaderSplitAcrossSegmentsIsReadWhole() throws IOException {
		// Zeroing the shared receive buffer keeps bytes left from an earlier test from filling in
		// the split header.
		Arrays.fill(MainProtocol.readdata, (byte) 0);
		recorderSends(new byte[] { 1 }, new byte[] { (byte) 0x9F, (byte) 0xB8, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0 }); // 40888
		main = startMain();
		// The wait's result is ignored so that the next assertion fails with the actual message.
		waitUntil(() -> text(R.string.blackbox_error_stop).equals(shownAlertMessage()), 3000);
		assertEquals(text(R.string.blackbox_error_stop), shownAlertMessage());
	}

	@Test
	public void switchingTabsLocksTheOtherTabsUntilTheDelayPasses() {
		live();
		TabWidget tabs = main.getTabWidget();
		tab(main, 1); // phone files: 1000 ms
		idle(800);
		// At 800 ms tabs 0, 2 and 3 must still be disabled; 200 ms later all four must be enabled
		// again.
		for (int i : new int[] { 0, 2, 3 }) {
			assertFalse(tabs.getChildTabViewAt(i).isEnabled());
		}
		idle(200);
		for (int i = 0; i < 4; i++) {
			assertTrue(tabs.getChildTabViewAt(i).isEnabled());
		}
	}

	/** A recorder that sends these pieces on the phone's connection, 300 ms apart, then closes it. */
	private static void recorderSends(byte[]... pieces) throws IOException {
		// Port 0 gives a free port, and the app is pointed at it before it starts, so its
		// connection lands here.
		ServerSocket server = new ServerSocket(0);
		MainProtocol.serverPort = server.getLocalPort();
		new Thread(() -> {
			// Closing the phone's socket and then the server after the last piece means exactly
			// one connection is accepted.
			try (ServerSocket closing = server; Socket phone = server.accept()) {
				for (byte[] piece : pieces) {
					phone.getOutputStream().write(piece);
					phone.getOutputStream().flush();
					Thread.sleep(300);
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** Starts the app on its live view and waits until the renderer's frames close the "preparing" dialog. */
	private MainFreeView live() {
		main = startMain();
		MainFreeView view = (MainFreeView) tab(main, 0);
		assertTrue(waitUntil(() -> !preparing().isShowing(), 8000));
		return view;
	}

	/**
	 * Returns the first ProgressDialog shown in this test, showing or not, or null if none was.
	 */
	private static ProgressDialog preparing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}

	/** Another phone's raw connection: sends one request and reads the recorder's heartbeat and reply. */
	private Socket phone(int op, byte[] payload) throws IOException {
		Socket socket = new Socket(LOCALHOST, recorder.controlPort());
		// The 3 s read timeout turns a silent recorder into an exception instead of a hung test.
		socket.setSoTimeout(3000);
		// MainProtocol's static out stream is borrowed so send builds the frame, then set back to
		// null.
		MainProtocol.m_out_stream = socket.getOutputStream();
		MainProtocol.send(op, payload, 0);
		MainProtocol.m_out_stream = null;
		// readFully blocks until all 26 bytes arrive or the timeout fires, so the recorder has
		// answered before the caller goes on.
		new DataInputStream(socket.getInputStream()).readFully(new byte[26]);
		return socket;
	}

	private List<Integer> ops() {
		return recorder.requests().stream().map(r -> r[0]).collect(Collectors.toList());
	}

	/** Taps past Utils' 600 ms double-tap window. */
	private static void click(View view) {
		// Idling 600 ms before the tap and 100 ms after clears the double-tap window and lets the
		// tap's handlers run.
		idle(600);
		view.performClick();
		idle(100);
	}

	private static int background(View view) {
		// Icons are compared by the drawable resource id that Robolectric records for the inflated
		// background.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
