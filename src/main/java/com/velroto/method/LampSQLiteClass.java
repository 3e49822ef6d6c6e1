/*
 * Stores, changes, removes and reads lamp settings in the "lamp" table of the SwalleLight.db
 * database. Each method builds its own helper for version 1 of that database, opens it, runs one
 * statement or query and closes it. So the helper and db fields only hold the most recent call's
 * objects, and no connection stays open between calls. Rows map one to one to Lamp fields: name,
 * mode, white and colour brightness, red, green, blue and state. The id column is the key for
 * delete, update and single lookup.
 */
package com.velroto.method;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velroto.entity.Lamp;
import com.velroto.helper.SwalleLightSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class LampSQLiteClass {

	Context context;
	SwalleLightSQLiteHelper helper;
	SQLiteDatabase db;
	public LampSQLiteClass(Context context) {
		this.context = context;
	}
	/**
	 * 插入灯的配置状态
	 * @param lamp
	 */
	public void InsertLampState(Lamp lamp){
		// The id column is not put, so the row's id is left to the table definition in the helper.
		ContentValues values = new ContentValues();
		values.put("lamp_name", lamp.getName());
		values.put("lamp_mode", lamp.getLampPattern());
		values.put("lamp_white", lamp.getWhiteLampBrightness());
		values.put("lamp_color", lamp.getColorLampBrightness());
		values.put("lamp_red", lamp.getRed());
		values.put("lamp_green", lamp.getGreen());
		values.put("lamp_blue", lamp.getBlue());
		values.put("state", lamp.getState());
		helper = new SwalleLightSQLiteHelper(context, "SwalleLight.db", null, 1);
		db = helper.getWritableDatabase();
		db.insert("lamp", null, values);
		db.close();
		System.out.println("");
	}
	/**
	 * 删除灯的配置状态
	 * @param id
	 */
	public void DeleteLampState(int id){
		helper = new SwalleLightSQLiteHelper(context, "SwalleLight.db", null, 1);
		db = helper.getWritableDatabase();
		// The id is passed as a bound argument; deleting an id that has no row changes nothing.
		db.delete("lamp", "id=?", new String[]{String.valueOf(id)});
		db.close();
		System.out.println("");
	}
	/**
	 * 修改灯具配置状态
	 * @param lamp
	 * @param id
	 */
	public void UpdateLampState(Lamp lamp,int id){
		ContentValues values = new ContentValues();
		values.put("lamp_name", lamp.getName());
		values.put("lamp_mode", lamp.getLampPattern());
		values.put("lamp_white", lamp.getWhiteLampBrightness());
		values.put("lamp_color", lamp.getColorLampBrightness());
		values.put("lamp_red", lamp.getRed());
		values.put("lamp_green", lamp.getGreen());
		values.put("lamp_blue", lamp.getBlue());
		values.put("state", lamp.getState());
		helper = new SwalleLightSQLiteHelper(context, "SwalleLight.db", null, 1);
		db = helper.getWritableDatabase();
		// Every listed column is overwritten from the given lamp, so settings meant to stay the
		// same must still be held on that lamp.
		db.update("lamp",values,"id=?",new String[]{String.valueOf(id)});
		db.close();
		System.out.println("");
	}
	/**
	 * 查询灯具配置状态
	 * @return
	 */
	public List<Lamp> SelectLampState(){
		List<Lamp> list = new ArrayList<Lamp>();
		helper = new SwalleLightSQLiteHelper(context, "SwalleLight.db", null, 1);
		db = helper.getReadableDatabase();
		// No selection or order is given, so all rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = db.query("lamp",null,null,null,null,null, null); 
		while (cursor.moveToNext()) {
			Lamp lamp = new Lamp();
			String lamp_name = cursor.getString(cursor.getColumnIndex("lamp_name"));
			int lamp_mode = cursor.getInt(cursor.getColumnIndex("lamp_mode"));
			int lamp_white = cursor.getInt(cursor.getColumnIndex("lamp_white"));
			int lamp_color = cursor.getInt(cursor.getColumnIndex("lamp_color"));
			int lamp_red = cursor.getInt(cursor.getColumnIndex("lamp_red"));
			int lamp_green = cursor.getInt(cursor.getColumnIndex("lamp_green"));
			int lamp_blue = cursor.getInt(cursor.getColumnIndex("lamp_blue"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			// Only this list version copies the row id onto the Lamp, which is the value callers
			// pass back to update, delete or the single lookup.
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			lamp.setId(id);
			lamp.setName(lamp_name);
			lamp.setLampPattern(lamp_mode);
			lamp.setWhiteLampBrightness(lamp_white);
			lamp.setColorLampBrightness(lamp_color);
			lamp.setRed(lamp_red);
			lamp.setGreen(lamp_green);
			lamp.setBlue(lamp_blue);
			lamp.setState(state);
			list.add(lamp);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 查询灯具配置状态
	 * @param id
	 * @return
	 */
	public Lamp SelectLampState(int id){
		// Stays null when no row has this id. If several rows matched, each pass replaces the
		// lamp, so the last one is returned. The returned lamp's id is not set from the row.
		Lamp lamp = null;
		helper = new SwalleLightSQLiteHelper(context, "SwalleLight.db", null, 1);
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("lamp",null,"id=?",new String[]{String.valueOf(id)},null,null, null); 
		while (cursor.moveToNext()) {
			lamp = new Lamp();
			String lamp_name = cursor.getString(cursor.getColumnIndex("lamp_name"));
			int lamp_mode = cursor.getInt(cursor.getColumnIndex("lamp_mode"));
			int lamp_white = cursor.getInt(cursor.getColumnIndex("lamp_white"));
			int lamp_color = cursor.getInt(cursor.getColumnIndex("lamp_color"));
			int lamp_red = cursor.getInt(cursor.getColumnIndex("lamp_red"));
			int lamp_green = cursor.getInt(cursor.getColumnIndex("lamp_green"));
			int lamp_blue = cursor.getInt(cursor.getColumnIndex("lamp_blue"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			lamp.setName(lamp_name);
			lamp.setLampPattern(lamp_mode);
			lamp.setWhiteLampBrightness(lamp_white);
			lamp.setColorLampBrightness(lamp_color);
			lamp.setRed(lamp_red);
			lamp.setGreen(lamp_green);
			lamp.setBlue(lamp_blue);
			lamp.setState(state);
		}
		cursor.close();
		db.close();
		return lamp;
	}
}
