/*
 * Drives MainActivity against Robolectric's Bluetooth shadows through LampTestBase. A scan result
 * stands for a lamp answering, answer() completes the GATT connection, and written() gives the
 * bytes last written. The tests check the status text for each search and connection state. They
 * also check the frame Query sends after each setter, which lamps get a frame, and how a touch on
 * the colour wheel becomes a frame.
 */
package com.velroto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velroto.sdk.BluetoothClass;
import com.velroto.sdk.Query;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Find, connect, control and hear from a lamp, and pick its colour. */
public class BluetoothTest extends LampTestBase {

	/**
	 * Reads the status line that MainActivity's callbacks write.
	 */
	static String state(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_main_state)).getText().toString();
	}

	@Test
	public void searchFindsAndConnectsALamp() {
		// startMain turns Bluetooth on, so onCreate has already begun a search.
		MainActivity activity = startMain();
		assertEquals("Searching", state(activity));
		// Calling searchAgainBluetooth during a running search leaves that search running.
		BluetoothClass.getBluetoothClass().searchAgainBluetooth();
		idle();
		assertEquals("a search started again while one runs goes on", "Searching", state(activity));
		BluetoothDevice device = lamp("AA:BB:CC:DD:EE:01");
		// The scan result makes MainActivity stop the search and connect, and answer() inside
		// findAndConnect completes the link.
		findAndConnect(device);
		assertEquals(BluetoothClass.STATE_SEARCH_OVER, BluetoothClass.getBluetoothClass().getBluetoothSearchState());
		assertEquals(BluetoothClass.STATE_CONNECTED, BluetoothClass.getBluetoothClass().getBluetoothConnectedState());
		assertEquals(device, BluetoothClass.getBluetoothClass().getDevice());
		assertEquals("Connected", state(activity));
	}

	@Test
	public void searchAndConnectionEndWithoutAnAnswer() {
		MainActivity activity = startMain();
		// No lamp answers, so within 12 s of simulated time the search ends by itself.
		idleFor(12000);
		assertEquals("Search over", state(activity));
		assertEquals(BluetoothClass.STATE_SEARCH_OVER, BluetoothClass.getBluetoothClass().getBluetoothSearchState());

		BluetoothClass.getBluetoothClass().connectBluetooth(lamp("AA:BB:CC:DD:EE:02"));
		idle();
		assertEquals("Connecting", state(activity));
		// The GATT never reports a connection, so after 10 s more the attempt counts as failed.
		idleFor(10000);
		assertEquals("Connection failed", state(activity));
	}

	@Test
	public void closedAndLostLinksAreTold() {
		MainActivity activity = startMain();
		BluetoothDevice device = lamp("AA:BB:CC:DD:EE:01");
		BluetoothGatt gatt = findAndConnect(device);
		// A link dropped by the lamp's side is reported as lost, unlike one the app closes itself.
		shadowOf(gatt).notifyDisconnection(device.getAddress());
		idle();
		assertEquals("Connection lost", state(activity));
		assertEquals(BluetoothClass.STATE_LOSE_CONNECTION, BluetoothClass.getBluetoothClass().getBluetoothConnectedState());

		BluetoothClass.getBluetoothClass().connectBluetooth(device);
		// Connecting the same device again creates a new GATT, and answer() always takes the
		// newest one.
		answer(device);
		assertEquals("Connected", state(activity));
		BluetoothClass.getBluetoothClass().disconnectBluetooth();
		idle();
		assertEquals("Disconnected", state(activity));
		// Disconnecting an already closed link by device leaves the text at Disconnected.
		BluetoothClass.getBluetoothClass().disconnectBluetooth(device);
		idle();
		assertEquals("Disconnected", state(activity));
	}

	@Test
	public void queryFramesReachTheLamp() {
		startMain();
		Query query = Query.getInstance();
		// This change comes before any lamp is connected, so the lamp never receives it; after
		// connecting, the same call does send.
		query.processLampRGB(255, 128, 0);
		BluetoothGatt gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		assertNull("nothing is sent before a lamp is connected", written(gatt));

		query.processLampRGB(255, 128, 0);
		// Expected frame fields in order: start byte, white brightness, colour brightness,
		// pattern, red, green, blue, a byte processDefaultStartSpc sets to 1, a byte set by
		// QueryState (1), QueryInfo (2) and QueryTime (3), a sum byte, end byte. The sum is the
		// low byte of the nine fields before it: 100+100+1+255+128+0 = 584, and 584 mod 256 = 72.
		assertArrayEquals(frame(0xC0, 100, 100, 1, 255, 128, 0, 0, 0, 72, 0xCC), written(gatt));
		query.processLampRGB_G(10);
		assertArrayEquals(frame(0xC0, 100, 100, 1, 255, 10, 0, 0, 0, 210, 0xCC), written(gatt));
		query.processColorLampBrightness(50);
		assertArrayEquals(frame(0xC0, 100, 50, 1, 255, 10, 0, 0, 0, 160, 0xCC), written(gatt));
		// In pattern 0 only the white brightness changes and the colour brightness stays 50. The
		// sum is (200+50+0+255+10) mod 256 = 3.
		query.processLampPattern(0);
		query.processWhiteLampBrightness(200);
		assertArrayEquals(frame(0xC0, 200, 50, 0, 255, 10, 0, 0, 0, 3, 0xCC), written(gatt));
		query.processLampPattern(2);
		// processLampBrightness sets white then colour brightness, here 30 and 40.
		query.processLampBrightness(30, 40);
		assertArrayEquals(frame(0xC0, 30, 40, 2, 76, 150, 28, 0, 0, 70, 0xCC), written(gatt));
		// In pattern 1, processLamp sets the colour brightness to 60 and leaves white at 200.
		query.processLamp(1, 60, 1, 2, 3);
		assertArrayEquals(frame(0xC0, 200, 60, 1, 1, 2, 3, 0, 0, 11, 0xCC), written(gatt));
		// This extra byte isn't kept: the QueryInfo frame after it has 0 there again.
		query.processDefaultStartSpc();
		assertArrayEquals(frame(0xC0, 200, 60, 1, 1, 2, 3, 1, 0, 12, 0xCC), written(gatt));
		query.QueryInfo();
		assertArrayEquals(frame(0xC0, 200, 60, 1, 1, 2, 3, 0, 2, 13, 0xCC), written(gatt));
		query.QueryTime();
		assertArrayEquals(frame(0xC0, 200, 60, 1, 1, 2, 3, 0, 3, 14, 0xCC), written(gatt));
	}

	@Test
	public void framesGoToTheCurrentLampOrToAll() {
		startMain();
		BluetoothDevice firstDevice = lamp("AA:BB:CC:DD:EE:01");
		// The scan reports the first lamp, and MainActivity connects it on its own.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(firstDevice, -50, new byte[0]);
		idle();
		BluetoothDevice device = lamp("AA:BB:CC:DD:EE:02");
		// The test connects a second lamp. Once both have answered, the second is the current
		// device.
		BluetoothClass.getBluetoothClass().connectBluetooth(device);
		BluetoothGatt first = answer(firstDevice);
		BluetoothGatt second = answer(device);
		Query.getInstance().QueryState();
		// Without setConnectedAll only the current device receives a frame.
		assertNull(written(first));
		assertArrayEquals(frame(0xC0, 100, 100, 0, 0, 0, 0, 0, 1, 201, 0xCC), written(second));

		BluetoothClass.getBluetoothClass().setConnectedAll(true);
		Query.getInstance().QueryInfo();
		assertArrayEquals(frame(0xC0, 100, 100, 0, 0, 0, 0, 0, 2, 202, 0xCC), written(first));
		assertArrayEquals(frame(0xC0, 100, 100, 0, 0, 0, 0, 0, 2, 202, 0xCC), written(second));
	}

	@Test
	public void lampNotificationsBatteryAndSignalReachMainActivity() {
		MainActivity activity = startMain();
		BluetoothGatt gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		BluetoothGattCharacteristic notify = gatt.getService(NOTIFY_SERVICE).getCharacteristic(NOTIFY);
		// A notification from the lamp reaches MainActivity.sendData.
		notify.setValue(new byte[] { 1, 2 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		idle();
		assertEquals("Received [1, 2]", state(activity));

		// 80 is the level answer() put in the battery characteristic.
		BluetoothClass.getBluetoothClass().readEle();
		idle();
		assertEquals("Battery 80", state(activity));

		shadowOf(gatt).setRssi(-61);
		BluetoothClass.getBluetoothClass().getRssi();
		idle();
		assertEquals("Signal -61", state(activity));

		// setIsAlam writes its bytes as given to the ALARM characteristic, not wrapped in a frame.
		BluetoothClass.getBluetoothClass().setIsAlam(new byte[] { 7 });
		assertArrayEquals(new byte[] { 7 }, shadowOf(gatt).getLatestWrittenBytes());
		assertArrayEquals(new byte[] { 7 }, gatt.getService(NOTIFY_SERVICE).getCharacteristic(ALARM).getValue());
	}

	@Test
	@Config(qualifiers = "h480dp")
	public void colourPickerSendsTheColourUnderTheFinger() {
		MainActivity activity = startMain();
		BluetoothGatt gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		// The touch lands at 0.225 of the screen height on both axes, a point on the wheel whose
		// colour is 255,128,0.
		float centre = activity.getWindowManager().getDefaultDisplay().getHeight() * 0.225f;
		touch(activity, centre, centre);
		assertArrayEquals(frame(0xC0, 100, 100, 1, 255, 128, 0, 0, 0, 72, 0xCC), written(gatt));

		// A QueryState frame repeats the current colour. If the outside touch sends nothing, the
		// latest write stays this frame, with 1 for the state query and sum 73.
		Query.getInstance().QueryState();
		// Lets the 10 ms send delay pass so the state frame is written before the next touch.
		written(gatt);
		touch(activity, centre * 3, centre);
		assertArrayEquals("a touch outside sends nothing", frame(0xC0, 100, 100, 1, 255, 128, 0, 0, 1, 73, 0xCC), written(gatt));

		// A touch on the wheel's right rim reads its last pixel and doesn't throw.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		touch(activity, (int) (height * 0.225) + (int) (height * 0.2), (int) (height * 0.225));
	}

	static void touch(MainActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched; the picker reads a colour from it alone.
		activity.findViewById(R.id.main_color_picker).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
