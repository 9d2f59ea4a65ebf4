/*
 * Robolectric tests of the app start: MainIntro runs, 1100 ms pass, and the test follows the
 * activity it opens. On the recorder Wi-Fi that activity is MainWiFiList, which finishes and
 * starts MainActivity with wifi_forward set to 1. With onRecorderWifi(false), the list instead
 * shows the shadow WifiManager's scan results. Tapping a row opens an alert with a password field,
 * and confirm presses its positive button. The password the app saves is read back from
 * WiFiDBHelper's wifilist table, so a later run of the intro can be checked against what an
 * earlier one stored.
 */
package com.lanlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevex.db.WiFiDBHelper;
import com.lanlevex.intro.MainIntro;
import com.lanlevex.question.MainWiFiQuestion;
import com.lanlevex.wifi.MainWiFiList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start through MainWiFiList, joining a network with its saved password, and the help page. */
public class WiFiListJobTest extends HostTestBase {

	private static WifiManager wifi() {
		// Each call asks the application for WIFI_SERVICE; shadowOf then gives the shadow whose
		// scan results and networks the tests set and read.
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
	}

	/** The networks the phone sees; MainWiFiList reads them as they are. */
	private static void sees(String... ssids) {
		List<android.net.wifi.ScanResult> results = new ArrayList<>();
		for (String ssid : ssids) {
			// The BSSID ends in the row index, so "CARCAM-1234" gets 02:00:00:00:00:00 and "Home"
			// gets 02:00:00:00:00:01; from the eleventh network on, the suffix has three digits.
			// Level -50 and frequency 2437 are the same for every result.
			results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK]", -50, 2437));
		}
		// Replaces any earlier scan results with exactly these.
		shadowOf(wifi()).setScanResults(results);
	}

	/** MainIntro as the launcher starts it, then the screen it opens after its second. */
	private static Activity fromIntro() {
		// setup() takes the intro through create, start and resume, as a launch would.
		Activity intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		idle(1100);
		// If the intro has not finished after 1100 ms, this assert fails before follow is reached.
		assertTrue(intro.isFinishing());
		return follow(intro);
	}

	private static void assertStartsMain(Activity list) {
		assertTrue(list.isFinishing());
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Intent main = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default of 0 makes a missing extra fail.
		assertEquals(1, main.getIntExtra("wifi_forward", 0));
	}

	/** Taps the network in row i and returns the password field of the dialog it opens. */
	private static EditText choose(Activity list, int i) {
		ListView networks = (ListView) list.findViewById(R.id.wifi_list);
		// Uses the laid-out child at i as the clicked view, so the rows must already be laid out.
		networks.performItemClick(networks.getChildAt(i), i, networks.getItemIdAtPosition(i));
		idle(40);
		return (EditText) shownAlert().findViewById(R.id.wifi_password);
	}

	private static void confirm() {
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(40);
	}

	private static String savedPassword(String ssid) {
		try (WiFiDBHelper helper = new WiFiDBHelper(RuntimeEnvironment.getApplication());
				Cursor row = helper.getReadableDatabase().rawQuery("select password from wifilist where ssid = ?", new String[] { ssid })) {
			// Gives null when no row has this ssid; when several rows match, the first is
			// returned.
			return row.moveToFirst() ? row.getString(0) : null;
		}
	}

	@Test
	public void onTheRecorderWifiTheStartGoesThroughTheListToMainActivity() {
		Activity list = fromIntro();
		assertTrue(list instanceof MainWiFiList);
		assertStartsMain(list);
	}

	@Test
	public void offItTheChosenNetworkIsJoinedWithAPasswordThatIsSavedAndOfferedAgain() {
		onRecorderWifi(false);
		sees("CARCAM-1234", "Home");
		Activity list = fromIntro();
		ListView networks = (ListView) list.findViewById(R.id.wifi_list);
		List<String> shown = new ArrayList<>();
		// Reads the children as laid out, each a TextView, in scan-result order.
		for (int i = 0; i < networks.getChildCount(); i++) {
			shown.add(((TextView) networks.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("CARCAM-1234", "Home"), shown);

		// an empty password is refused: nothing saved, joined or opened
		assertEquals("", choose(list, 0).getText().toString());
		confirm();
		assertEquals(list.getString(R.string.wifi_password_empty), ShadowToast.getTextOfLatestToast());
		assertNull(savedPassword("CARCAM-1234"));
		// getLastEnabledNetwork stays null while no network has been enabled.
		assertNull(shadowOf(wifi()).getLastEnabledNetwork());
		assertNull(shadowOf(list).getNextStartedActivity());

		choose(list, 0).setText("12345678");
		confirm();
		assertEquals("12345678", savedPassword("CARCAM-1234"));
		// The first element of the returned pair is the id of the network that was enabled.
		int netId = shadowOf(wifi()).getLastEnabledNetwork().first;
		WifiConfiguration joined = shadowOf(wifi()).getWifiConfiguration(netId);
		// The configuration keeps the SSID and the key inside double quotes, the form
		// WifiConfiguration uses for text values.
		assertEquals("\"CARCAM-1234\"", joined.SSID);
		assertEquals("\"12345678\"", joined.preSharedKey);
		assertTrue(shadowOf(wifi()).isNetworkEnabled(netId));
		assertStartsMain(list);

		// A fresh start from the intro must offer the saved password in the dialog for row 0.
		assertEquals("12345678", choose(fromIntro(), 0).getText().toString());
	}

	@Test
	public void theHelpPageOpensFromTheListAndItsBackButtonReturnsToIt() {
		onRecorderWifi(false);
		sees("CARCAM-1234");
		Activity list = fromIntro();
		list.findViewById(R.id.wifi_help).performClick();
		// Opening the help page finishes the list; the help page's back button then finishes it
		// and opens MainWiFiList again.
		assertTrue(list.isFinishing());
		Activity help = follow(list);
		assertTrue(help instanceof MainWiFiQuestion);
		help.findViewById(R.id.wifi_back).performClick();
		assertTrue(help.isFinishing());
		assertTrue(follow(help) instanceof MainWiFiList);
	}
}
