/*
 * Creates the SQLite file with the epg and downloads tables on first open, and reads and writes
 * the cached guide. Each guide method closes the database after use, and the next call opens it
 * again. ErrorHelper.init must have run first, as the constructor takes its context.
 */
package tv.ir.easymedia.iranseda.epg.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.ir.easymedia.iranseda.ErrorHelper;
import tv.ir.easymedia.iranseda.epg.EpgRecord;

/**
 * The app's database: the cached programme guide, one row per channel, and the downloads table
 * that epg.data reads and writes.
 */
public final class EpgDatabase extends SQLiteOpenHelper
{
	public EpgDatabase()
	{
		// Version 1; onCreate runs only when the database file does not exist yet.
		super(ErrorHelper.getContext(), "iranseda.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The epg id is the channel id, so there is one row per channel.
		db.execSQL("CREATE TABLE epg (id INTEGER PRIMARY KEY, start_time TEXT, end_time TEXT, json TEXT, channel_name TEXT)");
		// AUTOINCREMENT never reuses a deleted _id, so an id handed to DownloadStore stays unique.
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, program_id INTEGER, quality INTEGER,"
				+ " size_bytes INTEGER, status INTEGER, file_path TEXT, title TEXT, start_time TEXT, end_time TEXT,"
				+ " duration TEXT, channel_name TEXT, thumbnail TEXT, download_url TEXT, stream_url TEXT)");
	}
	
	/**
	 * Runs only when the version in the constructor is raised above the stored one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * The saved guide of the channel, or null when none was saved.
	 */
	public EpgRecord getRecord(int channelId)
	{
		Cursor cursor = getReadableDatabase().query("epg", null, "id = ?", new String[] {String.valueOf(channelId)}, null, null, null);
		try
		{
			// No row for the channel returns null; the finally block still closes the cursor and
			// the database.
			if (!cursor.moveToFirst())
			{
				return null;
			}
			EpgRecord record = new EpgRecord();
			record.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			record.start = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
			record.end = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
			record.json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
			record.channelName = cursor.getString(cursor.getColumnIndexOrThrow("channel_name"));
			return record;
		}
		finally
		{
			cursor.close();
			// close() shuts this helper's database, so the next call opens it again.
			close();
		}
	}
	
	/**
	 * Replaces the channel's saved guide.
	 */
	public void saveRecord(EpgRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("id", record.id);
		values.put("start_time", record.start);
		values.put("end_time", record.end);
		values.put("json", record.json);
		values.put("channel_name", record.channelName);
		// CONFLICT_REPLACE deletes any row with the same id before inserting, so the channel keeps
		// a single saved guide.
		getWritableDatabase().insertWithOnConflict("epg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}
}
