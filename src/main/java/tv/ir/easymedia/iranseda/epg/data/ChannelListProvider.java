/*
 * Maps DownloadItem objects to rows of the downloads table and back. Each call opens its own
 * EpgDatabase and closes it before returning, so no connection is shared between calls. save picks
 * insert or update by item.id, and query is the single reader used by load, findByProgramId and
 * DownloadStore.
 */
package tv.ir.easymedia.iranseda.epg.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.ir.easymedia.iranseda.epg.DownloadItem;
import tv.ir.easymedia.iranseda.epg.db.EpgDatabase;

/**
 * The downloads table: one row per recording queued for download. The row id is both the item's
 * id and its downloadId.
 */
public final class ChannelListProvider
{
	/**
	 * All downloads, in the order they were queued.
	 */
	public final List load()
	{
		// A null selection reads all rows; query orders by _id, which AUTOINCREMENT makes the
		// insertion order.
		return query(null);
	}
	
	/**
	 * The download of that archive item, or null.
	 */
	public final DownloadItem findByProgramId(int programId)
	{
		// If several rows share the program id, only the one with the lowest _id is returned;
		// DownloadService.enqueue uses this lookup to avoid queuing a program twice.
		List items = query("program_id = ?", String.valueOf(programId));
		return items.isEmpty() ? null : (DownloadItem) items.get(0);
	}
	
	public final void deleteDownload(long downloadId, int programId)
	{
		EpgDatabase database = new EpgDatabase();
		// Both ids must match, so no row is deleted when the program id differs.
		database.getWritableDatabase().delete("downloads", "_id = ? AND program_id = ?",
				new String[] {String.valueOf(downloadId), String.valueOf(programId)});
		database.close();
	}
	
	/**
	 * Inserts a new download, which then gets its id, or updates a saved one.
	 */
	public final void save(DownloadItem item)
	{
		ContentValues values = new ContentValues();
		values.put("program_id", item.programId);
		values.put("quality", item.quality);
		values.put("size_bytes", item.sizeBytes);
		values.put("status", item.status);
		values.put("file_path", item.filePath);
		values.put("title", item.title);
		values.put("start_time", item.startTime);
		values.put("end_time", item.endTime);
		values.put("duration", item.duration);
		values.put("channel_name", item.channelName);
		values.put("thumbnail", item.thumbnail);
		values.put("download_url", item.downloadUrl);
		values.put("stream_url", item.streamUrl);
		EpgDatabase database = new EpgDatabase();
		SQLiteDatabase db = database.getWritableDatabase();
		// An id of 0 marks an unsaved item; rows start at 1, so a loaded item never has id 0.
		if (item.id == 0)
		{
			// insert returns the new row id, or -1 when the insert fails; both ids take that
			// value.
			item.downloadId = db.insert("downloads", null, values);
			// The cast keeps id and downloadId equal as long as row ids stay within int range.
			item.id = (int) item.downloadId;
		}
		else
		{
			// The update matches on _id only; program_id is rewritten from the item.
			db.update("downloads", values, "_id = ?", new String[] {String.valueOf(item.id)});
		}
		database.close();
	}
	
	/**
	 * Package-private so DownloadStore can run its own filters; selectionArgs fill the ? marks in
	 * order.
	 */
	static List query(String selection, String... selectionArgs)
	{
		EpgDatabase database = new EpgDatabase();
		// Null columns fetch every column; rows come sorted by _id.
		Cursor cursor = database.getReadableDatabase().query("downloads", null, selection, selectionArgs, null, null, "_id");
		List items = new ArrayList();
		while (cursor.moveToNext())
		{
			DownloadItem item = new DownloadItem();
			item.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			// downloadId mirrors the row id, as save sets it on insert.
			item.downloadId = item.id;
			item.programId = cursor.getInt(cursor.getColumnIndexOrThrow("program_id"));
			item.quality = cursor.getInt(cursor.getColumnIndexOrThrow("quality"));
			item.sizeBytes = cursor.getInt(cursor.getColumnIndexOrThrow("size_bytes"));
			item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
			item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
			item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			item.startTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
			item.endTime = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
			item.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
			item.channelName = cursor.getString(cursor.getColumnIndexOrThrow("channel_name"));
			item.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
			item.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
			item.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow("stream_url"));
			items.add(item);
		}
		// The cursor is closed before the database; an empty result still closes both and gives an
		// empty list.
		cursor.close();
		database.close();
		return items;
	}
}
