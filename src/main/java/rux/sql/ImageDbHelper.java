/*
 * Creates and versions the SQLite file that caches images as blobs.
 */
package rux.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The image cache's database: one table "image" keyed by the image id.
 */
public class ImageDbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "images.db";
	private static final int DATABASE_VERSION = 1;

	public ImageDbHelper (Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate (SQLiteDatabase db)
	{
		// image_id INTEGER PRIMARY KEY aliases SQLite's rowid, so each id holds at most one row.
		db.execSQL("CREATE TABLE image (image_id INTEGER PRIMARY KEY, image_data BLOB, created_date TEXT)");
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change drops the table, so every cached image is lost.
		db.execSQL("DROP TABLE IF EXISTS image");
		onCreate(db);
	}
}
