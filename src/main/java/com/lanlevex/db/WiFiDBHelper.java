/*
 * Creates and opens a version-1 SQLite database holding one table, wifilist, of auto-numbered rows
 * with text ssid and password columns.
 */
package com.lanlevex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WiFiDBHelper extends SQLiteOpenHelper
{
	public WiFiDBHelper(Context context)
	{
		super(context, "WiFiDBHelper3.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.e("WiFiDBHelper","WiFiDBHelper onCreate ");
		db.execSQL("create table wifilist(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,password TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < newVersion){
			Log.e("WiFiDBHelper","WiFiDBHelper onUpgrade ");
			// Upgrading drops the table before recreating it, so every saved row is lost.
			db.execSQL("DROP TABLE IF EXISTS wifilist");
			onCreate(db);
		}
	}
}
