/*
 * Opens the SQLite file adCommon.db at schema version 1 and sends name/key/value settings reads
 * and writes to a SettingsDao. Each of getSettings, insertSetting and saveSetting is synchronized
 * on the helper, rejects empty arguments up front, opens the writable database and delegates to
 * the DAO. Any exception from these three becomes null or false. getInstance hands out one shared
 * helper built from the first caller's Context.
 */
package san.ar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Map;

public class AdDatabaseHelper extends SQLiteOpenHelper
{
	private SettingsDao        dao;

	private static volatile AdDatabaseHelper instance;

	public AdDatabaseHelper(Context context)
	{
		this(context, "adCommon.db", null, 1);
	}

	public AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		this.dao = new SettingsDao();
	}

	public synchronized Map<String, String> getSettings(String name)
	{
		Map<String, String> localMap = null;
		// A null or empty name returns null without touching the database.
		if (TextUtils.isEmpty(name))
			return localMap;
		try
		{
			// The first open of a missing file runs onCreate, so the settings table exists before
			// the DAO queries it.
			SQLiteDatabase db = getWritableDatabase();
			localMap = this.dao.getSettings(db, name);
		} catch (Exception err)
		{
		}
		return localMap;
	}

	public synchronized boolean insertSetting(String name, String key,
			String value)
	{
		// All three strings must be non-empty, or false is returned and nothing is written.
		if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(key))
				|| (TextUtils.isEmpty(value)))
			return false;
		try
		{
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			return this.dao.insertSetting(localSQLiteDatabase, name, key,
					value);
		} catch (Exception localException)
		{
		}
		return false;
	}

	public synchronized boolean saveSetting(String paramString1, String paramString2)
	{
		if ((TextUtils.isEmpty(paramString1)) || (TextUtils.isEmpty(paramString2)))
			return false;
		try
		{
			SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
			return this.dao.saveSetting(localSQLiteDatabase, paramString1, paramString2);
		} catch (Exception localException)
		{
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// IF NOT EXISTS keeps a rerun from failing; any error here is caught, so a failed
			// create shows up later only as null or false from the data methods.
			db.execSQL(SettingsSql.CREATE_TABLE);
		} catch (Exception localException1)
		{
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Double-checked locking: volatile makes other threads see a fully built helper. Later calls
	 * ignore their Context argument.
	 */
	public static AdDatabaseHelper getInstance(Context context)
	{
		if (instance == null)
			synchronized (AdDatabaseHelper.class)
			{
				if (instance == null)
					instance = new AdDatabaseHelper(context);
			}
		return instance;
	}
}
