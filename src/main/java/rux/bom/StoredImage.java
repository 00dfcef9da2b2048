/*
 * Keeps images in two places: a static in-memory map keyed by the image id's decimal string, and
 * an SQLite "image" table reached through ImageDbHelper. initDBConnection must run before any
 * database method, because every query goes through the shared helper it creates, and
 * closeDBConnection releases it. saveToDb fetches an image by id through WSHelper, stores its
 * bytes in the table and puts a rounded-corner copy into the map. getImage reads only the map and
 * getImageData only the table.
 */
package rux.bom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import rux.misc.Util;
import rux.sql.ImageDbHelper;
import rux.widget.ImageHelper;
import rux.ws.WSHelper;

public class StoredImage 
{
	/**
	 * Shared across callers for the life of the process; ids are stored as strings, so getImage
	 * must convert them the same way addImage does.
	 */
	static Map<String, Bitmap> images = new TreeMap<String, Bitmap>();
	private static ImageDbHelper mDbHelper;
	
	public static void initDBConnection(Context context)
	{
		mDbHelper = new ImageDbHelper(context);
	}
	
	public static void closeDBConnection()
	{
		mDbHelper.close();
	}
	 
	public static boolean isExistsInDb(long imageId)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] projection = { "image_id" };
		String selection = "image_id = ?";
		String[] selectionArgs = { String.valueOf(imageId) };

		Cursor cursor = db.query(
			    "image",   // The table to query
			    projection,             // The columns to return
			    selection,              // The columns for the WHERE clause
			    selectionArgs,          // The values for the WHERE clause
			    null,                   // don't group the rows
			    null,                   // don't filter by row groups
			    null               // The sort order
			    );
			    
		// The query is filtered by id, so any count above zero means the image is stored; the
		// cursor is closed on both paths.
		if(cursor.getCount() > 0)
		{
			cursor.close();
			return true;
		}

		cursor.close();
		return false;
	}
	
	public static byte[] getImageData(long imageId)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] projection = { "image_id", "image_data"};
		String selection = "image_id = ?";
		String[] selectionArgs = { String.valueOf(imageId) };
		Cursor cursor = db.query(
			    "image",   // The table to query
			    projection,             // The columns to return
			    selection,              // The columns for the WHERE clause
			    selectionArgs,          // The values for the WHERE clause
			    null,                   // don't group the rows
			    null,                   // don't filter by row groups
			    null               // The sort order
			    );
		try
		{
			if(cursor.getCount() > 0) 
			{
				 // Returns the blob of the first matching row; the finally block still closes the
				 // cursor after this return.
				 while (cursor.moveToNext()) 
				 {
				    return cursor.getBlob(cursor.getColumnIndexOrThrow("image_data"));
				 }
			}
			return null;
		}
		finally
		{
			cursor.close();
		}
	}
	
	public static void saveToDb(long imageId)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
	
		ContentValues values = new ContentValues();
		Bitmap bitmap = WSHelper.getPromotionImage(imageId);
		Log.d("Insert", "Inserting..." );
		
		values.put("image_id", imageId);
		// The table holds the fetched bitmap's bytes, while the map gets a copy with corners
		// rounded at radius 10, so the two stores do not hold the same picture.
		values.put("image_data", Util.convertBitmapToByteArray(bitmap));
		values.put("created_date", Calendar.getInstance().getTime().toString());
	
		Bitmap roundedCCBitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 10);
		addImage(imageId, roundedCCBitmap);
		// SQLiteDatabase.insert returns -1 when the row could not be inserted, which is what the
		// log branches test.
		long newRowId = db.insert("image",null,values);
	
		if(newRowId != -1)
		{
			Log.d("Inserted", "Row Id" + String.valueOf(newRowId));
		}
		else
		{
			Log.d("Insert Failed", "Insert Failed");
		}
	}
	
	public static void deleteFromDbNotInList(long[] imageIds)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// One placeholder is added per id, so ids {5, 9} give "image_id NOT IN (?,?)" with
		// arguments "5" and "9", and every row whose id is not in the array is deleted.
		String selection = "image_id NOT IN (";
		for(int i=0; i < imageIds.length; i++) 
		{
	        if(i == 0)
	            selection += "?";
	        else
	            selection += ",?";
	    }
		selection += ")";
		
		String[] strImageIds = new String[imageIds.length];
		for(int i=0; i < imageIds.length; i++) 
		{
			strImageIds[i] = String.valueOf(imageIds[i]);
	    }
		db.delete("image", selection, strImageIds);
	}

	public static void addImage(long imageId, Bitmap image)
	{
		images.put(String.valueOf(imageId), image);
	}
	
	public static Bitmap getImage(long imageId)
	{
		return images.get(String.valueOf(imageId));
	}
}
