/*
 * Drives the settings tab of MainActivity under Robolectric against the Recorder started by
 * HostTestBase with F100 firmware. Each job is judged by what the recorder holds afterwards: its
 * config bytes, its clock or its SD folders. openSettings, open, click, confirm and back move
 * through the screens. idle and waitUntil let the main looper run alongside the socket threads, so
 * replies arriving over TCP get handled. recorderGets changes the recorder over a second
 * connection, so the app must show values it did not send itself. The static helpers are reused by
 * SettingsR750WJobTest.
 */
package com.beltatia.w350.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanlevex.HostTestBase;
import com.lanlevex.MainActivity;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;

/** The settings jobs from MainActivity's settings tab against the recorder stand-in (F100 firmware). */
public class SettingsJobTest extends HostTestBase {
	// rows of the F100 layout (analysis/settings.md 0.2)
	static final int WIFI_PASSWORD = 1, SSID = 2, ADAS = 4, LDWS = 5, GREYED = 7, NORMAL_IMPACT = 9, DATE_TIME = 17,
			SD_FORMAT = 28, PARTITION = 29, FACTORY_RESET = 30, FIRMWARE = 32, APP_INFO = 33;

	@Test
	public void settingsLoadAndShowTheRecordersValues() throws IOException {
		// Set before the app connects, so the rows must show the recorder's values. Stored index 2
		// must show entry 2 of the string array.
		recorderGets(40864, index(2)); // normal impact
		recorderGets(40882, index(3)); // partition
		ListView list = list(openSettings());
		assertEquals(res().getStringArray(R.array.normal_impact_sensitivity)[2], subtitle(list, NORMAL_IMPACT));
		assertEquals(res().getStringArray(R.array.partition)[3], subtitle(list, PARTITION));
		// A hidden subtitle reads as null, so this checks that the greyed row shows no value.
		assertNull(subtitle(list, GREYED));
	}

	@Test
	public void valueChangedThroughSelectIsStoredAndShownOnReturn() {
		ActivitySetting setting = openSettings();
		ActivitySelect select = (ActivitySelect) open(setting, NORMAL_IMPACT);
		ListView options = (ListView) select.findViewById(R.id.setting_select_listview);
		click(options, 3);
		// Waits for the recorder's config int at offset 8 to become the clicked index 3, then for
		// the checkmark to move to option 3.
		assertTrue(waitUntil(() -> configInt(8) == 3, 3000));
		assertTrue(waitUntil(() -> checked(options, 3), 1000));
		// Back hands the select screen's result to the settings tab, which must then show entry 3
		// on the row.
		back(setting, select);
		assertEquals(res().getStringArray(R.array.normal_impact_sensitivity)[3], subtitle(list(setting), NORMAL_IMPACT));
	}

	@Test
	public void wifiPasswordChangedAndRefusedWhenShort() {
		Activity screen = open(openSettings(), WIFI_PASSWORD);
		// A 9-character password is accepted and lands in the 16 bytes at offset 124. The
		// 5-character one must be refused and leave those bytes unchanged.
		confirmText(screen, R.id.editTextPassword, "newpass99", R.string.setting_wifi_password_info);
		assertEquals("newpass99", configText(124, 16));
		confirmText(screen, R.id.editTextPassword, "short", R.string.setting_wifi_password_error);
		assertEquals("newpass99", configText(124, 16));
	}

	@Test
	public void ssidChanged() {
		Activity screen = open(openSettings(), SSID);
		confirmText(screen, R.id.editTextSSID, "Dashcam-2", R.string.setting_ssid_info);
		assertEquals("Dashcam-2", configText(196, 32));
	}

	@Test
	public void dateAndTimeSetOnTheRecorder() throws IOException {
		ActivitySetting setting = openSettings();
		// Unset CNSTime fields stay 0, so the recorder's clock is first put at midnight on the
		// second day of 2020. The check on clock()[0] shows that change took.
		MainProtocol.CNSTime old = new MainProtocol.CNSTime();
		old.setYear(2020);
		old.setMonth(1);
		old.setDay(2);
		recorderGets(40977, old.getBytes());
		assertEquals(2020, recorder.clock()[0]);
		Activity screen = open(setting, DATE_TIME);
		screen.findViewById(R.id.button_confirm).performClick();
		assertTrue(waitUntil(() -> text(R.string.setting_date_time_info).equals(shownAlertMessage()), 3000));
		int[] c = recorder.clock();
		LocalDateTime clock = LocalDateTime.of(c[0], c[1], c[2], c[3], c[4], c[5]);
		// After confirm, the recorder's clock must lie within 5 seconds of the test machine's
		// time, in either direction.
		assertTrue(clock.toString(), Duration.between(clock, LocalDateTime.now()).abs().getSeconds() < 5);
	}

	@Test
	public void partitionChangedWithRebootNotice() {
		Activity screen = open(openSettings(), PARTITION);
		ListView options = (ListView) screen.findViewById(R.id.setting_select_listview);
		click(options, 3);
		confirm(R.string.setting_partition_info);
		assertTrue(waitUntil(() -> text(R.string.blackbox_reboot_info).equals(shownAlertMessage()), 3000));
		// Config offset 60 holds the partition index, and the option list keeps 3 checked after
		// the reboot notice.
		assertEquals(3, configInt(60));
		assertTrue(checked(options, 3));
	}

	@Test
	public void rebootNoticeShowsOnTheSettingsScreenWhenBackClosedThePartitionScreen() {
		ActivitySetting setting = openSettings();
		Activity screen = open(setting, PARTITION);
		click((ListView) screen.findViewById(R.id.setting_select_listview), 3);
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // sends 40882 when the looper runs
		// Back runs next on the looper, before the reply is handled
		new Handler(Looper.getMainLooper()).post(() -> {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
		assertTrue(waitUntil(() -> text(R.string.blackbox_reboot_info).equals(shownAlertMessage()), 3000));
		assertTrue(screen.isFinishing());
		// AlertDialog wraps its context in a theme wrapper, so the base context is compared. The
		// notice must belong to the settings screen, not the finishing partition screen.
		assertSame(setting, ((ContextWrapper) shownAlert().getContext()).getBaseContext());
	}

	@Test
	public void backThenNoKeepsTheSettingsScreen() {
		ActivitySetting setting = openSettings();
		backThenNo(setting);
		assertFalse(setting.isFinishing());
	}

	@Test
	public void adasMaskStoredOnF100() {
		ActivitySetting setting = openSettings();
		Activity adas = open(setting, ADAS);
		// Boxes 1 and 3 make mask 5, which is bit 0 plus bit 2 (1 + 4). Reopening must check boxes
		// 1 and 3 but not box 2.
		adas.findViewById(R.id.checkBox1).performClick();
		adas.findViewById(R.id.checkBox3).performClick();
		back(setting, adas);
		assertTrue(waitUntil(() -> configInt(152) == 5, 3000));
		Activity again = open(setting, ADAS);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox3)).isChecked());
	}

	@Test
	public void ldwsStoredOnF100() {
		Activity ldws = open(openSettings(), LDWS);
		pick((NumberPicker) ldws.findViewById(R.id.npId), 2);
		pick((NumberPicker) ldws.findViewById(R.id.npId11), 3);
		assertEquals("L2", ((TextView) ldws.findViewById(R.id.tvId)).getText().toString());
		ldws.findViewById(R.id.button_confirm).performClick();
		// The first picker goes in the high half and the second in the low half: 2 << 16 | 3 is
		// 131075.
		assertTrue(waitUntil(() -> configInt(232) == (2 << 16 | 3), 3000));
		assertTrue(waitUntil(ldws::isFinishing, 1000));
	}

	@Test
	public void sdFormatErasesAndShowsRebootNotice() {
		// The copied sample SD must hold recordings, or the emptiness checks below would prove
		// nothing.
		assertTrue(new File(sd, "NORMAL").list().length > 0);
		ActivitySetting setting = openSettings();
		click(list(setting), SD_FORMAT);
		confirm(R.string.setting_sdcard_format_info);
		assertTrue(waitUntil(() -> text(R.string.blackbox_reboot_info).equals(shownAlertMessage()), 3000));
		for (String folder : new String[] { "NORMAL", "EVENT", "PARK", "PHOTO" }) {
			assertEquals(folder, 0, new File(sd, folder).list().length);
		}
		// After the format the rows stay hidden, so the subtitle reads null.
		assertNull(subtitle(list(setting), NORMAL_IMPACT)); // the list is locked
	}

	@Test
	public void factoryResetRestoresDefaultsAndShowsRebootNotice() throws IOException {
		// Normal impact is moved off its default first, so seeing 5 at offset 8 shows the reset
		// restored it.
		recorderGets(40864, index(2));
		click(list(openSettings()), FACTORY_RESET);
		confirm(R.string.setting_factory_format_info);
		assertTrue(waitUntil(() -> text(R.string.blackbox_reboot_info).equals(shownAlertMessage()), 3000));
		assertEquals(5, configInt(8));
	}

	@Test
	public void firmwareAndAppInfoShowTheirTexts() {
		ActivitySetting setting = openSettings();
		TextView firmware = (TextView) open(setting, FIRMWARE).findViewById(R.id.textViewFirmware);
		// Both texts are formatted from resource strings with the firmware name the recorder
		// reports and the app version.
		assertEquals(res().getString(R.string.setting_firmware_version, "F100_FH_V1.0.0"), firmware.getText().toString());
		TextView app = (TextView) open(setting, APP_INFO).findViewById(R.id.textViewAppInfo);
		assertEquals(res().getString(R.string.setting_app_version, "1.0.0"), app.getText().toString());
	}

	// ---- shared with SettingsR750WJobTest

	/**
	 * Starts MainActivity and waits until the live view tab has connected, received the config and
	 * set the recorder's clock (2 s after the preview starts; its target 0 would otherwise land amid
	 * the settings requests); then opens the settings tab and waits until its rows show the values.
	 */
	static ActivitySetting openSettings() {
		MainActivity main = startMain();
		Activity live = main.getLocalActivityManager().getCurrentActivity();
		// mIsTimeSaved is private to the live view, so it is read by reflection. 15 s allows for
		// connecting and loading the config.
		assertTrue("live view connected", waitUntil(() -> ReflectionHelpers.<Boolean>getField(live, "mIsTimeSaved"), 15000));
		ActivitySetting setting = (ActivitySetting) tab(main, 3);
		// row 9 is a sub row shown on F100 and R750W alike
		assertTrue("settings loaded", waitUntil(() -> subtitle(list(setting), 9) != null, 5000));
		return setting;
	}

	static ListView list(ActivitySetting setting) {
		return (ListView) setting.findViewById(R.id.setting_listview);
	}

	static void click(ListView list, int position) {
		// The row view is built afresh from the adapter. The idle lets the click's handlers and
		// any socket reply run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle(100);
	}

	/** Clicks a row of the settings list and returns the screen it starts, its extras parcelled as Android does. */
	static Activity open(ActivitySetting setting, int position) {
		click(list(setting), position);
		// Fails with the row number if the click started nothing.
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertTrue("row " + position + " opens a screen", next != null);
		try {
			// setup runs create, start and resume. A component class that cannot be loaded turns
			// into a test failure.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), parcelled(next)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// The parcel has to be rewound to 0 before reading back what was just written.
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			// Recycling in finally returns the parcel even when reading fails.
			parcel.recycle();
		}
	}

	/** The subtitle a row shows, or null while it is hidden. */
	static String subtitle(ListView list, int position) {
		TextView sub = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textViewSubTitle);
		// GONE and INVISIBLE both count as hidden.
		return sub.getVisibility() == View.VISIBLE ? sub.getText().toString() : null;
	}

	static boolean checked(ListView options, int position) {
		// An option counts as checked when its accept image is visible.
		return options.getAdapter().getView(position, null, options)
				.findViewById(R.id.imageViewNavigationAccept).getVisibility() == View.VISIBLE;
	}

	/** Asserts the confirm dialog shows and presses its confirm button. */
	static void confirm(int info) {
		AlertDialog dialog = shownAlert();
		// The dialog must show the expected confirm text before its positive button is pressed.
		assertEquals(text(info), shownAlertMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** Presses Back on a screen started for a result and hands its result to the settings tab. */
	static void back(ActivitySetting setting, Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// Request code 0 is passed. The result intent is parcelled like the extras in open.
		shadowOf(setting).callOnActivityResult(0, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
		idle(100);
	}

	static Resources res() {
		return RuntimeEnvironment.getApplication().getResources();
	}

	static String text(int id) {
		return res().getString(id);
	}

	// ---- this class only

	private int configInt(int offset) {
		// Reads 4 bytes at offset as little-endian: 03 00 00 00 gives 3.
		return ByteBuffer.wrap(recorder.config(), offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private String configText(int offset, int size) {
		// Text fields are NUL-padded to their size, and the padding is stripped before comparing.
		return new String(recorder.config(), offset, size, StandardCharsets.US_ASCII).replace("\0", "");
	}

	private void confirmText(Activity screen, int field, String value, int expected) {
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(R.id.button_confirm).performClick();
		assertTrue(waitUntil(() -> text(expected).equals(shownAlertMessage()), 3000));
	}

	/** Turns a picker as the user's scroll ends: value set, its listener told. */
	private static void pick(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		// setValue does not notify the listener, so it is called by hand with the old and new
		// values, as a finished scroll would.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	private static byte[] index(int value) {
		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
		index.setIndex(value);
		// The index is encoded as 4 little-endian bytes.
		return index.getBytes();
	}

	/** Changes the recorder's state over a connection of its own, as another phone would. */
	private void recorderGets(int op, byte[] payload) throws IOException {
		byte[] f = new byte[9 + payload.length];
		f[0] = 2;
		f[1] = (byte) (op >> 8);
		f[2] = (byte) op;
		// Only the low byte of the little-endian length is written, so payloads must be under 256
		// bytes. The 4-byte index and 24-byte CNSTime fit.
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 7, payload.length);
		f[7 + payload.length] = 3;
		// The last byte is the XOR of every byte before it, as in MainProtocol.write.
		for (int i = 0; i < 8 + payload.length; i++) {
			f[8 + payload.length] ^= f[i];
		}
		try (Socket s = new Socket(LOCALHOST, recorder.controlPort())) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(f);
			// Blocking on the answer means the recorder has applied the change before this
			// returns. The 5 s timeout turns a silent recorder into an exception.
			new DataInputStream(s.getInputStream()).readFully(new byte[26]); // 40886, then the reply
		}
	}
}
