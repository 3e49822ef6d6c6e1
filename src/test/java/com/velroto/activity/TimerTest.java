/*
 * Drives TimingActivity after a lamp is connected. Each test opens it from MainActivity's timing
 * button and sets the time picker relative to the activity's own Hour and Minute. It then compares
 * the frames written through the lamp's GATT connection and the wait that is shown. Connecting,
 * frame building and reading back are inherited from LampTestBase.
 */
package com.velroto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velroto.sdk.Query;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** TimingActivity, opened from MainActivity, sets, cancels and asks for the lamp's timer. */
public class TimerTest extends LampTestBase {

	/**
	 * Set by openTimer; the frame checks read what was written to the lamp through it.
	 */
	BluetoothGatt gatt;

	ActivityController<TimingActivity> openTimer() {
		MainActivity main = startMain();
		gatt = findAndConnect(lamp("AA:BB:CC:DD:EE:01"));
		main.findViewById(R.id.bt_main_timing).performClick();
		// A Robolectric click only records the intent MainActivity starts, so the timer activity
		// is built from that intent here.
		return Robolectric.buildActivity(TimingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Picks the time that lies the given minutes from the activity's current minute. */
	static void pick(TimingActivity timing, int minutesFromNow) {
		// Minutes since midnight, wrapped into 0..1439. Java's % keeps the sign, so the added 1440
		// and second % keep a negative offset in range: at 0:10 with -30, -20 becomes 1420, that
		// is 23:40.
		int target = ((timing.Hour * 60 + timing.Minute + minutesFromNow) % 1440 + 1440) % 1440;
		TimePicker picker = (TimePicker) timing.findViewById(R.id.tp_timing);
		picker.setCurrentHour(target / 60);
		picker.setCurrentMinute(target % 60);
	}

	static String wait(TimingActivity timing) {
		// The two views carry their own spacing, so a wait of 90 minutes reads " 1 h 30 min".
		return ((TextView) timing.findViewById(R.id.tv_timing_hour)).getText() + "h"
				+ ((TextView) timing.findViewById(R.id.tv_timing_minute)).getText() + "min";
	}

	@Test
	public void opensWithTheLampAtTheCurrentTime() {
		TimingActivity timing = openTimer().get();
		assertEquals("Lamp 01", ((TextView) timing.findViewById(R.id.tv_timing_name)).getText().toString());
		TimePicker picker = (TimePicker) timing.findViewById(R.id.tp_timing);
		assertEquals(timing.Hour, (int) picker.getCurrentHour());
		assertEquals(timing.Minute, (int) picker.getCurrentMinute());
		// Moving five minutes on and then back leaves the picker at the current time, where the
		// wait shows dashes and neither unselect button can be clicked.
		pick(timing, 5);
		pick(timing, 0);
		assertEquals(" - h - min", wait(timing));
		assertFalse(timing.findViewById(R.id.bt_timing_off_unselect).isClickable());
		assertFalse(timing.findViewById(R.id.bt_timing_on_unselect).isClickable());
	}

	@Test
	public void offSendsTheTimedOffFrameAndClosingAsksForTheTimer() {
		ActivityController<TimingActivity> controller = openTimer();
		TimingActivity timing = controller.get();
		pick(timing, 90);
		assertEquals(" 1 h 30 min", wait(timing));
		assertTrue(timing.findViewById(R.id.bt_timing_off_unselect).isClickable());
		timing.findViewById(R.id.bt_timing_off_unselect).performClick();
		// In each expected frame, the value before the last is the sum of those after the first: 1
		// + 30 = 31 here, and 60 + 1 + 10 + 20 + 30 + 23 + 30 = 174 below.
		assertArrayEquals(frame(0xB0, 0, 0, 0, 0, 0, 0, 1, 30, 31, 0xBB), written(gatt));
		assertTrue(timing.isFinishing());
		// Going through pause, stop and destroy writes one more frame.
		controller.pause().stop().destroy();
		assertArrayEquals(frame(0xC0, 100, 100, 0, 0, 0, 0, 0, 3, 203, 0xCC), written(gatt));
		// Hour is set after destroy; a clock still running over the next two seconds would
		// overwrite it.
		timing.Hour = -1;
		idleFor(2000);
		assertEquals("the clock stops with the activity", -1, timing.Hour);
	}

	@Test
	public void onSendsAColourLampsStateAndAnEarlierTimeWrapsToTomorrow() {
		Query.getInstance().processLamp(1, 60, 10, 20, 30);
		TimingActivity timing = openTimer().get();
		// Thirty minutes back lies before now, so the wait runs to that time tomorrow.
		pick(timing, -30);
		assertEquals(" 23 h 30 min", wait(timing));
		timing.findViewById(R.id.bt_timing_on_unselect).performClick();
		assertArrayEquals(frame(0xB0, 0, 60, 1, 10, 20, 30, 23, 30, 174, 0xBB), written(gatt));
		assertTrue(timing.isFinishing());
	}

	@Test
	public void deleteCancelsAndStaysOpenCloseCloses() {
		TimingActivity timing = openTimer().get();
		timing.findViewById(R.id.bt_timing_delete).performClick();
		assertArrayEquals(frame(0xB0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xBB), written(gatt));
		assertFalse(timing.isFinishing());
		timing.findViewById(R.id.bt_timing_close).performClick();
		assertTrue(timing.isFinishing());
	}
}
