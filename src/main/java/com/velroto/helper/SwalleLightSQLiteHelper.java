/*
 * Creates the lamp table the first time the database is opened, with one row per stored state:
 * name, mode, white and colour brightness, red, green, blue and state.
 */
package com.velroto.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the lamp table of stored lamp states; the database assigns each row its id.
 */
public class SwalleLightSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Name, factory and version go straight to SQLiteOpenHelper, which calls onCreate only when no
	 * database of that name exists yet.
	 */
	public SwalleLightSQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE lamp ( "+
		        "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
		        "lamp_name VARCHAR,"+
		        "lamp_mode INTEGER,"+
		        "lamp_white INTEGER,"+
		        "lamp_color INTEGER,"+
		        "lamp_red INTEGER,"+
		        "lamp_green INTEGER,"+
		        "lamp_blue INTEGER,"+
		        "state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
