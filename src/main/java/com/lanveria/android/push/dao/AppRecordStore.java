/*
 * Keeps the registered apps and a single client id in a SQLite database opened through
 * ExternalStorageContext. Each public method opens the database itself, creates both tables if
 * they are absent, does its work and closes it, so no connection is held between calls. All of
 * these methods are static synchronized on the class, so calls from different threads run one at a
 * time. When opening fails, writers do nothing and readers return null.
 */
package com.lanveria.android.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.android.push.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that use the push SDK and the client id, kept in a database on external storage
 * (ExternalStorageContext). Readers get null where the database can't be opened.
 */
public class AppRecordStore
{
	private static final String DB_NAME = "lanveria_push.db";

	private static SQLiteDatabase open(Context context)
	{
		try
		{
			SQLiteDatabase db = new ExternalStorageContext(context).openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// package_name is the primary key, so the table holds one row per package, and save
			// depends on that key for its replace on conflict.
			db.execSQL("CREATE TABLE IF NOT EXISTS app_record (package_name TEXT PRIMARY KEY, app_id TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS client (cid TEXT)");
			return db;
		} catch (Exception e)
		{
			LogUtil.error("AppRecordStore open database failed: " + e);
			return null;
		}
	}

	public static synchronized void save(Context context, AppRecord record)
	{
		SQLiteDatabase db = open(context);
		if (db == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("package_name", record.getPackageName());
		values.put("app_id", record.getAppId());
		// CONFLICT_REPLACE makes a second save for the same package overwrite its app id instead
		// of adding a row.
		db.insertWithOnConflict("app_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public static synchronized void deleteAppRecord(Context context, AppRecord record)
	{
		SQLiteDatabase db = open(context);
		if (db == null)
		{
			return;
		}
		db.delete("app_record", "package_name = ?", new String[]{record.getPackageName()});
		db.close();
	}

	public static synchronized List<AppRecord> getAppRecords(Context context)
	{
		SQLiteDatabase db = open(context);
		if (db == null)
		{
			return null;
		}
		List<AppRecord> records = new ArrayList<>();
		Cursor cursor = db.query("app_record", new String[]{"package_name", "app_id"}, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			AppRecord record = new AppRecord();
			record.setPackageName(cursor.getString(0));
			record.setAppId(cursor.getString(1));
			records.add(record);
		}
		cursor.close();
		db.close();
		return records;
	}

	public static synchronized String getClientId(Context context)
	{
		SQLiteDatabase db = open(context);
		if (db == null)
		{
			return null;
		}
		String cid = null;
		Cursor cursor = db.query("client", new String[]{"cid"}, null, null, null, null, null);
		// Only the first row is read. An empty table yields null, the same result as a failed
		// open.
		if (cursor.moveToFirst())
		{
			cid = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return cid;
	}

	public static synchronized void saveClientId(Context context, String clientId)
	{
		SQLiteDatabase db = open(context);
		if (db == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("cid", clientId);
		// The table is cleared and then inserted into inside one transaction, which keeps it at a
		// single row; getClientId reads only that first row.
		db.beginTransaction();
		db.delete("client", null, null);
		db.insert("client", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
