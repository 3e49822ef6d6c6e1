/*
 * Creates and versions the local "gps.db" SQLite database with two tables: gpsa, keyed by sid, and
 * connect, which has no key column. Both tables are rebuilt from scratch whenever the stored
 * version differs.
 */
package com.velroto.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Gpssqlite extends SQLiteOpenHelper {

	public Gpssqlite(Context context) {
		super(context, "gps.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String str = "CREATE TABLE gpsa ( "+
		        "sid  INT PRIMARY KEY,"+
		        "name  VARCHAR NOT NULL,"+
		        "site  VARCHAR NOT NULL,"+
		        "time  VARCHAR NOT NULL,"+
		        "jd VARCHAR)";
		db.execSQL(str);
		
		String str2 = "CREATE TABLE connect ( "+
		        "address  VARCHAR NOT NULL,"+
		        "site  VARCHAR NOT NULL,"+
		        "time  VARCHAR NOT NULL,"+
		        "jd VARCHAR)";
		db.execSQL(str2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping both tables discards every stored row before onCreate recreates the empty
		// schema.
		if (oldVersion!=newVersion) {
			db.execSQL("drop table if exists gpsa");
			db.execSQL("drop table if exists connect");
			onCreate(db);// 再次生成此表
		}
		
	}

}
