/*
 * Decides on start-up whether the phone already uses the recorder's network, by comparing the DHCP
 * gateway with MainProtocol.SERVERIP. If not, it lists scanned SSIDs, and a tap runs a password
 * dialog. That dialog prefills from the wifilist table, saves what was typed, adds and enables a
 * WPA network, and moves on. Every path that leaves for MainActivity goes through
 * GotoMainActivity, which finishes this screen.
 */
package com.lanlevex.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.beltatia.w350.utils.Logger;
import com.lanlevex.MainActivity;
import com.lanlevex.MainProtocol;
import com.lanlevex.R;
import com.lanlevex.db.WiFiDBHelper;
import com.lanlevex.question.MainWiFiQuestion;

import java.util.ArrayList;

/**
 * Wi-Fi connection screen, opened by the intro. On the recorder's Wi-Fi already (gateway equals
 * MainProtocol.SERVERIP) it goes straight on to MainActivity. Otherwise it lists the networks the
 * phone sees; choosing one asks for its password (remembered in WiFiDBHelper's wifilist),
 * connects and goes on to MainActivity with wifi_forward 1.
 */
public class MainWiFiList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private WifiManager mWifiManager;
	private ArrayList<String> mSsidList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e("#### " + getClass().getName() + "::onCreate ####");

		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// The gateway int holds the address's first byte in its lowest bits. 0x0100007F splits as
		// 0x7F, 0, 0, 0x01 and formats as 127.0.0.1.
		int ip = mWifiManager.getDhcpInfo().gateway;
		String ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
		Logger.d("ipAddress = " + ipAddress);

		// 이미 블랙박스 Wi-Fi에 연결되어 있으면 바로 메인 화면으로
		if (ipAddress.equals(MainProtocol.SERVERIP)) {
			// Returning before setContentView means no layout or list is built when the screen
			// forwards at once.
			GotoMainActivity();
			return;
		}

		setContentView(R.layout.activity_wifilist);
		((Button) findViewById(R.id.wifi_help)).setOnClickListener(this);

		// Scan results are added in the order returned, with no dedup or filtering. mSsidList also
		// backs the adapter, so a clicked position indexes it directly.
		for (ScanResult result : mWifiManager.getScanResults()) {
			mSsidList.add(result.SSID);
		}
		ListView listView = (ListView) findViewById(R.id.wifi_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSsidList));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wifi_help:
				// 도움말 화면, 그 화면의 뒤로 버튼이 이 화면을 다시 연다
				startActivity(new Intent(MainWiFiList.this, MainWiFiQuestion.class));
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String ssid = mSsidList.get(position);
		final EditText passwordEdit = (EditText) getLayoutInflater().inflate(R.layout.wifi_password, null);
		// A remembered password fills the field. Otherwise the field starts empty.
		passwordEdit.setText(getSavedPassword(ssid));

		AlertDialog.Builder builder = new AlertDialog.Builder(MainWiFiList.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(ssid);
		builder.setMessage(R.string.wifi_password_quest);
		builder.setView(passwordEdit);
		builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordEdit.getText().toString();
				// AlertDialog buttons close the dialog by default, so an empty password shows the
				// toast, closes the dialog and saves nothing.
				if (password.length() == 0) {
					Toast.makeText(MainWiFiList.this, R.string.wifi_password_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// The password is stored before connecting. MainActivity is started right after
				// enableNetwork, without waiting for the connection to come up.
				savePassword(ssid, password);
				connect(ssid, password);
				GotoMainActivity();
			}
		});
		builder.setNegativeButton(R.string.action_cancel, null);
		builder.show();
	}

	// 저장된 비밀번호, 없으면 빈 문자열
	private String getSavedPassword(String ssid) {
		WiFiDBHelper helper = new WiFiDBHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The SSID is passed as a bound argument, so quotes in a network name do not break the
		// query.
		Cursor cursor = db.rawQuery("select password from wifilist where ssid = ?", new String[] { ssid });
		// With no row, moveToFirst is false and the result is the empty string.
		String password = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		helper.close();
		return password;
	}

	// 같은 ssid가 있으면 바꾸고, 없으면 넣는다
	private void savePassword(String ssid, String password) {
		WiFiDBHelper helper = new WiFiDBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("password", password);
		// update returns the number of rows changed. A first save for an SSID changes 0 rows and
		// inserts; later saves overwrite that row.
		if (db.update("wifilist", values, "ssid = ?", new String[] { ssid }) == 0) {
			db.insert("wifilist", null, values);
		}
		helper.close();
	}

	private void connect(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects SSID and pre-shared key wrapped in double quotes when given as
		// plain text.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// addNetwork returns the id that enableNetwork needs. Passing true also disables the other
		// configured networks so this one is tried.
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
		Logger.d("ssid = " + ssid + " netId = " + netId);
	}

	private void GotoMainActivity() {
		Intent intent = new Intent(MainWiFiList.this, MainActivity.class);
		intent.putExtra("wifi_forward", 1);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
}
