/*
 * Stand-in for the phone's media store: a ContentProvider for authority "media" over one SQLite table of
 * pictures, doing query, insert and delete with the selection and sort order as the callers pass them.
 * Its Scanner stands for the media scanner's part: it adds the row of each file that it is asked to scan.
 */
package org.mortbay.ijetty;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
						+ " title TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER, date_added INTEGER,"
						+ " date_modified INTEGER, bucket_display_name TEXT, bucket_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("update");
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/** The media scanner's part: keeps one row for each file scanned. */
	public static class Scanner extends BroadcastReceiver
	{
		/** The type that the file's extension gives, or null. */
		static String mimeType(String name)
		{
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			File file = new File(intent.getData().getPath());
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			File folder = file.getParentFile();
			ContentValues values = new ContentValues();
			values.put("_data", file.getAbsolutePath());
			values.put("_display_name", name);
			values.put("title", dot < 0 ? name : name.substring(0, dot));
			values.put("mime_type", mimeType(name));
			values.put("_size", file.length());
			values.put("datetaken", file.lastModified());
			values.put("date_added", System.currentTimeMillis() / 1000);
			values.put("date_modified", file.lastModified() / 1000);
			values.put("bucket_display_name", folder.getName());
			values.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
			ContentResolver resolver = context.getContentResolver();
			Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			resolver.delete(images, "_data = ?", new String[] {file.getAbsolutePath()});
			resolver.insert(images, values);
		}
	}
}
