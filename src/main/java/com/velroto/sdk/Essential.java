/*
 * Holds the lamp settings a command frame is built from: white, colour and mixed brightness, the
 * lamp pattern and one RGB colour. The accessors do no checks; Query extends this class and reads
 * the values through the getters when it builds a frame.
 */
package com.velroto.sdk;

public class Essential {

	private int whiteLampBrightness;
	
	private int colorLampBrightness;
	
	private int mixedLampBrightness;
	
	public static final int LAMPPATTERN_WHITELAMP = 0;
	public static final int LAMPPATTERN_MONOCHROMATIC = 1;
	public static final int LAMPPATTERN_MIXED = 2;
	/**
	 * Meant to hold one of the three LAMPPATTERN constants, but any int is stored as given.
	 */
	private int lampPattern;
	
	private int red;
	private int green;
	private int blue;
	
	public int getWhiteLampBrightness() {
		return whiteLampBrightness;
	}
	public void setWhiteLampBrightness(int whiteLampBrightness) {
		this.whiteLampBrightness = whiteLampBrightness;
	}
	public int getColorLampBrightness() {
		return colorLampBrightness;
	}
	public void setColorLampBrightness(int colorLampBrightness) {
		this.colorLampBrightness = colorLampBrightness;
	}
	public int getMixedLampBrightness() {
		return mixedLampBrightness;
	}
	public void setMixedLampBrightness(int mixedLampBrightness) {
		this.mixedLampBrightness = mixedLampBrightness;
	}
	public int getLampPattern() {
		return lampPattern;
	}
	public void setLampPattern(int lampPattern) {
		this.lampPattern = lampPattern;
	}
	public int getRed() {
		return red;
	}
	public void setRed(int red) {
		this.red = red;
	}
	public int getGreen() {
		return green;
	}
	public void setGreen(int green) {
		this.green = green;
	}
	public int getBlue() {
		return blue;
	}
	public void setBlue(int blue) {
		this.blue = blue;
	}
	
}
