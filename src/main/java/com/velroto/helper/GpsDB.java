package com.velroto.helper;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads and deletes the lost-lamp records of Gpssqlite's gpsa table.
 */
public class GpsDB {

	/**
	 * All records, columns in table order: sid, name, site, time, jd.
	 */
	public static Cursor queryGpsAll(Context context) {
		// Each call opens a new Gpssqlite; the caller must close the returned cursor.
		return new Gpssqlite(context).getReadableDatabase().query("gpsa", null, null, null, null, null, null);
	}

	/**
	 * Deletes the record with the given sid.
	 */
	public static void deleteGps(Context context, String sid) {
		// A sid with no matching row deletes nothing.
		new Gpssqlite(context).getWritableDatabase().delete("gpsa", "sid=?", new String[]{sid});
	}

}
