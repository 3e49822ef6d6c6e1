/*
 * Seeds the lamp table through LampSQLiteClass before MainActivity starts. It then drives the
 * favourites ListView and its dialogs as a user would: item clicks, a long press held past the
 * timeout, and typing one character at a time. rows() marks a checked row with "*" by its select
 * button's visibility, and storedNames() reads the table back. Each test can then compare the
 * list, the database and, once a lamp is connected, the frame sent.
 */
package com.velroto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.entity.Lamp;
import com.velroto.method.LampSQLiteClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The favourites list in MainActivity, its menu, rename, delete and add dialogs. */
public class FavouritesTest extends LampTestBase {

	/**
	 * Writes a row straight into the lamp table, and the database assigns its id; rows come back
	 * in the order stored.
	 */
	static void store(String name, int pattern, int white, int color, int red, int green, int blue) {
		Lamp lamp = new Lamp();
		lamp.setName(name);
		lamp.setLampPattern(pattern);
		lamp.setWhiteLampBrightness(white);
		lamp.setColorLampBrightness(color);
		lamp.setRed(red);
		lamp.setGreen(green);
		lamp.setBlue(blue);
		new LampSQLiteClass(RuntimeEnvironment.getApplication()).InsertLampState(lamp);
	}

	static List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		for (Lamp lamp : new LampSQLiteClass(RuntimeEnvironment.getApplication()).SelectLampState()) {
			names.add(lamp.getName());
		}
		return names;
	}

	static ListView list(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lv_collect);
		// Runs 100 ms of main-looper work so the list has laid out its rows before they are read.
		idleFor(100);
		return list;
	}

	static List<String> rows(MainActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.tv_collect_listview_name)).getText().toString();
			boolean checked = row.findViewById(R.id.bt_collect_listview_select).getVisibility() == View.VISIBLE;
			rows.add(checked ? name + "*" : name);
		}
		return rows;
	}

	static void tap(MainActivity activity, int position) {
		ListView list = list(activity);
		// The position is also passed as the row id to the click listener.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** A finger held on the row past the long-press timeout, then lifted. */
	static Dialog longPress(MainActivity activity, int position) {
		ListView list = list(activity);
		View row = list.getChildAt(position);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(ViewConfiguration.getLongPressTimeout() * 2);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static void type(EditText field, String text) {
		// Appending one character at a time runs the field's input filters and text watchers per
		// character, as typing does.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void storedStatesAreListedUnchecked() {
		// Stored rows start unchecked, in the order they were stored.
		store("Desk", 0, 80, 0, 0, 0, 0);
		store("Bed", 1, 0, 50, 10, 20, 30);
		assertEquals(List.of("Desk", "Bed"), rows(startMain()));
	}

	@Test
	public void tapChecksTheRowAndSendsItsState() {
		store("Desk", 0, 80, 0, 0, 0, 0);
		store("Bed", 1, 0, 50, 10, 20, 30);
		MainActivity activity = startMain();
		BluetoothGatt gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		// Bed has pattern 1, so its colour brightness 50 goes with its colour, and white stays at
		// the default 100.
		tap(activity, 1);
		assertEquals(List.of("Desk", "Bed*"), rows(activity));
		assertArrayEquals(frame(0xC0, 100, 50, 1, 10, 20, 30, 0, 0, 211, 0xCC), written(gatt));
		// Desk has pattern 0, so its white 80 is sent. The colour brightness 50 and colour
		// 10,20,30 from Bed stay, giving sum (80+50+0+10+20+30) mod 256 = 190.
		tap(activity, 0);
		assertEquals(List.of("Desk*", "Bed"), rows(activity));
		assertArrayEquals(frame(0xC0, 80, 50, 0, 10, 20, 30, 0, 0, 190, 0xCC), written(gatt));
	}

	@Test
	public void renameFromTheMenu() {
		store("Desk", 0, 80, 0, 0, 0, 0);
		MainActivity activity = startMain();
		// The long press opens the menu dialog, and its edit button opens the rename dialog.
		longPress(activity, 0).findViewById(R.id.bt_dialog_menu_edit).performClick();
		assertEquals("a long press doesn't tap the row", List.of("Desk"), rows(activity));
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText field = (EditText) edit.findViewById(R.id.et_dialog_menu_edit);
		assertEquals("Desk", field.getText().toString());
		View ok = edit.findViewById(R.id.bt_dialog_menu_edit_ok);
		// The clear button empties the field, which makes OK unclickable.
		edit.findViewById(R.id.bt_dialog_menu_edit_remov).performClick();
		assertEquals("", field.getText().toString());
		assertFalse("an empty name can't be confirmed", ok.isClickable());
		type(field, "Study");
		assertTrue(ok.isClickable());
		// OK closes the dialog and renames both the row and the stored state.
		ok.performClick();
		assertFalse(edit.isShowing());
		assertEquals(List.of("Study"), rows(activity));
		assertEquals(List.of("Study"), storedNames());
	}

	@Test
	public void deleteKeepsRowsAndStoredStatesAligned() {
		store("Desk", 0, 80, 0, 0, 0, 0);
		store("Bed", 0, 60, 0, 0, 0, 0);
		store("Hall", 1, 0, 40, 1, 2, 3);
		MainActivity activity = startMain();
		BluetoothGatt gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		// Deleting the middle row removes Bed from both the list and the table.
		longPress(activity, 1).findViewById(R.id.bt_dialog_menu_delete).performClick();
		assertEquals(List.of("Desk", "Hall"), rows(activity));
		assertEquals(List.of("Desk", "Hall"), storedNames());
		// Position 1 is now Hall, so its colour brightness 40 and colour 1,2,3 are sent, with
		// white at the default 100.
		tap(activity, 1);
		assertArrayEquals(frame(0xC0, 100, 40, 1, 1, 2, 3, 0, 0, 147, 0xCC), written(gatt));
	}

	@Test
	public void addStoresTheCurrentStateUnderATypedName() {
		store("Desk", 0, 80, 0, 0, 0, 0);
		MainActivity activity = startMain();
		// processLampRGB also sets pattern 1, which is what gets stored; the colour brightness
		// keeps its default 100.
		com.velroto.sdk.Query.getInstance().processLampRGB(9, 8, 7);
		activity.findViewById(R.id.bt_main_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		type((EditText) add.findViewById(R.id.et_dialog_menu_add), "Sofa");
		add.findViewById(R.id.bt_dialog_menu_add_ok).performClick();
		// The new favourite appears checked, after the stored ones.
		assertEquals(List.of("Desk", "Sofa*"), rows(activity));
		Lamp stored = new LampSQLiteClass(activity).SelectLampState().get(1);
		assertEquals("Sofa", stored.getName());
		assertEquals(1, stored.getLampPattern());
		assertEquals(100, stored.getColorLampBrightness());
		assertEquals(List.of(9, 8, 7), List.of(stored.getRed(), stored.getGreen(), stored.getBlue()));
		// SelectLampState(id) finds a row by its database id and gives null for an id with no row.
		assertEquals(stored.getName(), new LampSQLiteClass(activity).SelectLampState(stored.getId()).getName());
		assertNull(new LampSQLiteClass(activity).SelectLampState(stored.getId() + 1));
	}

	@Test
	public void emptyNamesAreNotStoredAndNamesStopAt20Bytes() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.bt_main_add).performClick();
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_add_ok);
		// With an empty field, OK is not clickable and performClick on it stores nothing.
		assertFalse("an empty name can't be confirmed", ok.isClickable());
		ok.performClick();
		assertEquals(List.of(), storedNames());
		assertEquals(List.of(), rows(activity));

		activity.findViewById(R.id.bt_main_add).performClick();
		EditText add = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_add);
		// Of 26 letters typed, 20 are kept, because the limit counts bytes and each ASCII letter
		// is one byte.
		type(add, "abcdefghijklmnopqrstuvwxyz");
		assertEquals("abcdefghijklmnopqrst", add.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_menu_add_ok).performClick();

		longPress(activity, 0).findViewById(R.id.bt_dialog_menu_edit).performClick();
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_menu_edit);
		edit.setText("");
		// Six 3-byte characters make 18 bytes; a seventh would make 21, over the 20-byte limit.
		type(edit, "\u706f\u706f\u706f\u706f\u706f\u706f\u706f");
		assertEquals("six 3-byte characters fit, the seventh doesn't", 6, edit.getText().length());
	}
}
