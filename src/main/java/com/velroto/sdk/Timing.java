/*
 * Builds an 11-byte timed switch-on command for a lamp and sends it over Bluetooth. Each public
 * sendTiming overload stores brightness, lamp pattern, colour and time through setters, then calls
 * sendDataTiming. That method reads every value back, trims each to one byte, adds a checksum and
 * writes the frame through the shared BluetoothClass instance. Values an overload does not take
 * keep whatever this object last held, so earlier calls on one instance shape later frames.
 */
package com.velroto.sdk;

import android.util.Log;

public class Timing extends Essential {
	private static final String TAG = "Timing";
	private int hour;
	private int minute;
	private int lampPattern;
	private int whiteLampBrightness;
	private int colorLampBrightness;
	private int red;
	private int green;
	private int blue;
	/**
	 * Checksum byte of the last frame: the low eight bits of the sum of the eight data bytes
	 * between the 0xB0 header and the 0xBB trailer.
	 */
	private int sum;

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * 暖光定时开：白光灯的亮度，时间小时，时间分钟
	 */
	public void sendTiming(int whiteLampBrightness, int Hour, int Min) {
		setWhiteLampBrightness(whiteLampBrightness);
		// The white lamp pattern. Colour brightness and RGB keep whatever values they last had and
		// are sent along with it.
		setLampPattern(LAMPPATTERN_WHITELAMP);
		// An hour outside 0 to 24 is only logged, and the hour stored before is sent unchanged; on
		// a new object that is 0.
		if (Hour >= 0 && Hour <= 24) {
			setHour(Hour);
		} else {
			Log.e(TAG,
					"\u0421\u02b1\ufffd\ufffd\u05b5\ufffd\u00f7\ufffd\u03a7\ufffd\ufffd\ufffd\u06b5\ufffd\ufffd\ufffd0\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\u06b5\ufffd\ufffd\ufffd24");
		}
		// The same rule applies to minutes: outside 0 to 60 the earlier minute is kept and sent.
		if (Min >= 0 && Min <= 60) {
			setMinute(Min);
		} else {
			Log.e(TAG,
					"\ufffd\ufffd\ufffd\u04f5\ufffd\u05b5\ufffd\u00f7\ufffd\u03a7\ufffd\ufffd\ufffd\ufffd0\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd60");
		}
		sendDataTiming();
	}

	/**
	 * 彩光定时开：彩光灯的亮度，RGB，时间小时，时间分钟
	 */
	public void sendTiming(int ColorLampBrightness, int R, int G, int B, int Hour, int Min) {
		setColorLampBrightness(ColorLampBrightness);
		// The colour lamp pattern. White brightness keeps its last value.
		setLampPattern(LAMPPATTERN_MONOCHROMATIC);
		setRed(R);
		setGreen(G);
		setBlue(B);
		if (Hour >= 0 && Hour <= 24) {
			setHour(Hour);
		} else {
			Log.e(TAG,
					"\u0421\u02b1\ufffd\ufffd\u05b5\ufffd\u00f7\ufffd\u03a7\ufffd\ufffd\ufffd\ufffd0\u0421\ufffd\ufffd24");
		}
		if (Min >= 0 && Min <= 60) {
			setMinute(Min);
		} else {
			Log.e(TAG,
					"\ufffd\ufffd\ufffd\u04f5\ufffd\u05b5\ufffd\u00f7\ufffd\u03a7\ufffd\ufffd\ufffd\ufffd0\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd60");
		}
		sendDataTiming();
	}

	/**
	 * 传输定时开命令
	 */
	private void sendDataTiming() {
		// 防止负数的出现
		whiteLampBrightness = getWhiteLampBrightness() & 0xFF;
		colorLampBrightness = getColorLampBrightness() & 0xFF;
		lampPattern = getLampPattern() & 0xFF;
		red = getRed() & 0xFF;
		green = getGreen() & 0xFF;
		blue = getBlue() & 0xFF;
		hour = getHour() & 0xFF;
		minute = getMinute() & 0xFF;
		// Example: if the eight data bytes add up to 300, the checksum byte is 300 & 0xFF = 44.
		sum = (whiteLampBrightness + colorLampBrightness + lampPattern + red + green + blue + hour + minute) & 0xFF;
		System.out.println("B0 " + whiteLampBrightness + " " + colorLampBrightness + " " + lampPattern + " " + red
				+ " " + green + " " + blue + " " + hour + " " + minute + " " + sum + " BB");
		// 设置命令内容
		byte[] dBuffer = new byte[] { (byte) 0xB0, (byte) whiteLampBrightness, (byte) colorLampBrightness,
				(byte) lampPattern, (byte) red, (byte) green, (byte) blue, (byte) hour, (byte) minute, (byte) sum,
				(byte) 0xBB };
		// 传输
		if (BluetoothClass.getBluetoothClass() != null
				&& BluetoothClass.getBluetoothClass().getBluetoothConnectedState() == BluetoothClass.STATE_CONNECTED) {
			// The frame goes out only when a BluetoothClass instance exists and reports
			// STATE_CONNECTED; otherwise it is dropped without any error.
			BluetoothClass.getBluetoothClass().sendData(dBuffer);
		}
	}
}
