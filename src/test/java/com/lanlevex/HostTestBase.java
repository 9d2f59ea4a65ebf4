package com.lanlevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import recorder.Recorder;

/**
 * The host's part for the job tests: the recorder stand-in on free ports of this machine with a copy
 * of its sample SD folder, MainProtocol and the phone's Wi-Fi gateway pointed at it, the permissions
 * a user grants, and the tab host shadows that run MainActivity's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHostCallThrough.class, ShadowTabSpecCallThrough.class,
		ShadowTabActivityCallThrough.class, ShadowLocalActivityManagerHost.class })
public abstract class HostTestBase {
	protected static final String LOCALHOST = "127.0.0.1";
	protected Recorder recorder;
	protected File sd;

	/** The firmware the recorder stand-in reports; F100 unless a test says otherwise. */
	protected String firmware() {
		return "F100_FH_V1.0.0";
	}

	@Before
	public void startRecorder() throws IOException {
		MainProtocol.mSock = null;
		MainProtocol.m_out_stream = null;
		MainProtocol.m_in_stream = null;
		MainProtocol.targetActivity = 0;
		MainProtocol.VER_CHECK = 0;
		MainProtocol.FHD_CHECK = 0;
		MainProtocol.OnStopFlag = true;

		sd = Files.createTempDirectory("sd").toFile();
		copy(Paths.get("stubs/recorder/sd"), sd.toPath());
		recorder = new Recorder(sd, 0, 0, 0, firmware());
		recorder.start();
		pointAt(recorder);
		onRecorderWifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopRecorder() throws IOException {
		recorder.stop();
		if (MainProtocol.mSock != null) {
			MainProtocol.mSock.close();
		}
	}

	static void pointAt(Recorder recorder) {
		MainProtocol.SERVERIP = LOCALHOST;
		MainProtocol.serverPort = recorder.controlPort();
		MainProtocol.FILEDOWNPORT = recorder.videoPort();
		MainProtocol.AUDIOPORT = recorder.audioPort();
	}

	/** The phone's Wi-Fi: the recorder's (its gateway 127.0.0.1), or another network's; mobile data off. */
	protected static void onRecorderWifi(boolean onRecorder) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = onRecorder ? 0x0100007F : 0x0101A8C0;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(onRecorder ? "Recorder" : "Home");
		shadowOf(wifi).setConnectionInfo(info);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
		shadowOf(phone).setDataEnabled(false);
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Builds MainActivity as MainWiFiList starts it; its tabs run through the host shadows. */
	protected static MainActivity startMain() {
		return buildMain().get();
	}

	protected static ActivityController<MainActivity> buildMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("wifi_forward", 1);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Selects tab i of MainActivity and returns its running activity. */
	protected static Activity tab(MainActivity main, int i) {
		TabHost host = main.getTabHost();
		host.setCurrentTab(i);
		idle(100);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper for about ms milliseconds of both clocks, while socket threads run. */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	/** Idles the main looper until the condition holds; false after timeoutMs. */
	protected static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 20) {
			if (condition.getAsBoolean()) {
				return true;
			}
			idle(20);
		}
		return condition.getAsBoolean();
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The newest alert still showing, or null. */
	protected static AlertDialog shownAlert() {
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() ? alert : null;
	}

	/** The message of the newest showing alert, or null. */
	protected static String shownAlertMessage() {
		AlertDialog alert = shownAlert();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/** Presses Back on a screen, sees the exit question and answers No. */
	protected static void backThenNo(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_exit_quest), shownAlertMessage());
		shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
	}

	/** Builds the activity that from started last, as Android would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
