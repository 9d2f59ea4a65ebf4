package com.lanlevex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanlevex.intro.MainIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import recorder.Recorder;

/**
 * The start example (not part of the test run): does the host's part and no more, then runs the app
 * from its launcher, MainIntro, against the recorder stand-in and prints what the screens show.
 * mvn -q test -Dtest=MainStart -Dseconds=20 [-Drecorder=<control>,<video>,<audio> of a running stand-in]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHostCallThrough.class, ShadowTabSpecCallThrough.class,
		ShadowTabActivityCallThrough.class, ShadowLocalActivityManagerHost.class })
public class MainStart {
	@Test
	public void start() throws Exception {
		Recorder recorder = null;
		String ports = System.getProperty("recorder");
		if (ports == null) {
			File sd = Files.createTempDirectory("sd").toFile();
			HostTestBase.copy(Paths.get("stubs/recorder/sd"), sd.toPath());
			recorder = new Recorder(sd, 0, 0, 0, System.getProperty("firmware", "F100_FH_V1.0.0"));
			recorder.start();
			HostTestBase.pointAt(recorder);
		} else {
			String[] port = ports.split(",");
			MainProtocol.SERVERIP = HostTestBase.LOCALHOST;
			MainProtocol.serverPort = Integer.parseInt(port[0]);
			MainProtocol.FILEDOWNPORT = Integer.parseInt(port[1]);
			MainProtocol.AUDIOPORT = Integer.parseInt(port[2]);
		}
		System.out.println("recorder at " + MainProtocol.SERVERIP + ":" + MainProtocol.serverPort);
		// The phone is put on the recorder's Wi-Fi, with storage mounted and both permissions
		// granted, before MainIntro starts.
		HostTestBase.onRecorderWifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);

		Activity screen = Robolectric.buildActivity(MainIntro.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// -Dseconds sets the run length, 20 by default.
		long end = Long.getLong("seconds", 20) * 1000;
		for (long t = 0; t < end; t += 200) {
			HostTestBase.idle(200);
			// A non-null result from follow becomes the screen to watch from then on.
			Activity next = HostTestBase.follow(screen);
			if (next != null) {
				screen = next;
				System.out.println("screen: " + screen.getClass().getSimpleName());
			}
		}
		print(screen);
		if (recorder != null) {
			recorder.stop();
		}
	}

	private static void print(Activity screen) {
		if (screen instanceof MainActivity) {
			TabWidget tabs = ((MainActivity) screen).getTabWidget();
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				titles.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			}
			System.out.println("tabs: " + titles);
			// On MainActivity the labels live in the current tab's activity, so printing moves on
			// to it.
			screen = ((MainActivity) screen).getLocalActivityManager().getCurrentActivity();
			System.out.println("tab: " + screen.getClass().getSimpleName());
		}
		text(screen, "SSID", R.id.main_ssid);
		text(screen, "camera", R.id.main_ch);
		text(screen, "voltage", R.id.main_volt);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				// Only an AlertDialog has a message to print; other dialogs print their title
				// alone.
				CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + message);
			}
		}
	}

	private static void text(Activity screen, String label, int id) {
		View view = screen.findViewById(id);
		if (view instanceof TextView) {
			System.out.println(label + ": " + ((TextView) view).getText());
		}
	}
}
