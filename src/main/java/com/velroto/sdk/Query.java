/*
 * Keeps one shared instance that turns lamp changes into an 11-byte command and sends it over the
 * current Bluetooth link. Each public process or Query method first updates the inherited
 * settings, then calls sendDataQuery(). That method masks every value to one byte, chooses the RGB
 * source by pattern, adds a checksum, frames the result as 0xC0 … 0xCC and sends it only while
 * BluetoothClass reports STATE_CONNECTED. spc and parameter last for one frame only: they are
 * reset after every frame, so only the frame built right after QueryInfo(), QueryState(),
 * QueryTime() or processDefaultStartSpc() carries them.
 */
package com.velroto.sdk;

public class Query extends Essential {

	private static Query query = null;

	private final int PARAMETER_NO = 0;
	private final int PARAMETER_STATE = 1;
	private final int PARAMETER_INFO = 2;
	private final int PARAMETER_TIME = 3;

	private int parameter;

	private final int SPC_default = 0;
	private final int SPC_Start = 1;

	private int spc;

	/**
	 * Query's own fields, holding the masked bytes of the last frame; the settings themselves live
	 * in Essential and are reached only through its getters.
	 */
	private int whiteLampBrightness;
	private int colorLampBrightness;
	private int lampPattern;
	private int red;
	private int green;
	private int blue;
	private int sum;

	/**
	 * Colour bytes sent in mixed pattern in place of the stored RGB.
	 */
	private int defaultRed = 76;
	private int defaultGreen = 150;
	private int defaultBlue = 28;

	private Query() {
		
		setWhiteLampBrightness(100);
		setColorLampBrightness(100);
		setLampPattern(LAMPPATTERN_WHITELAMP);
		setRed(255);
		setGreen(255);
		setBlue(255);
		setSpc(SPC_default);
		setParameter(PARAMETER_NO);
	}

	private Query(int white, int color, int lampPattern, int red, int green,
			int blue) {
		
		setWhiteLampBrightness(white);
		setColorLampBrightness(color);
		setLampPattern(lampPattern);
		setRed(red);
		setGreen(green);
		setBlue(blue);
		setSpc(SPC_default);
		setParameter(PARAMETER_NO);
	}

	public static Query getInstance() {
		if (query == null) {
			query = new Query();
		}
		return query;
	}
	
	/**
	 * The arguments are used only when no instance exists yet; later calls ignore them and return
	 * the existing instance unchanged.
	 */
	public static Query getInstance(int white, int color, int lampPattern,
		int red, int green, int blue) {
	if (query == null) {
		query = new Query(white, color, lampPattern, red, green, blue);
	}
	return query;
}

	public int getSpc() {
		return spc;
	}

	public void setSpc(int spc) {
		this.spc = spc;
	}

	public int getParameter() {
		return parameter;
	}

	public void setParameter(int parameter) {
		this.parameter = parameter;
	}


	public void QueryInfo() {
		setParameter(PARAMETER_INFO);
		sendDataQuery();
	}

	public void QueryState() {
		setParameter(PARAMETER_STATE);
		sendDataQuery();
	}

	public void QueryTime() {
		setParameter(PARAMETER_TIME);
		sendDataQuery();
	}

	/**
	 * In monochromatic pattern neither brightness changes, yet a frame is still sent.
	 */
	public void processWhiteLampBrightness(int brightness) {
		
		if (getLampPattern() == LAMPPATTERN_WHITELAMP) {
			setWhiteLampBrightness(brightness);
		} else if (getLampPattern() == LAMPPATTERN_MIXED) {
			setMixedLampBrightness(brightness);
		}
		
		sendDataQuery();

	}

	

	public void processColorLampBrightness(int brightness) {
		setColorLampBrightness(brightness);
		sendDataQuery();
	}
	
	
	
	public void processLampBrightness(int whiteLampBrightness,
			int colorLampBrightness) {
		
		if (getLampPattern() == LAMPPATTERN_WHITELAMP) {
			setWhiteLampBrightness(whiteLampBrightness);
		} else if (getLampPattern() == LAMPPATTERN_MIXED) {
			setMixedLampBrightness(whiteLampBrightness);
		}
		
		setColorLampBrightness(colorLampBrightness);
		sendDataQuery();
	}

	public void processLampPattern(int lampPattern) {
		setLampPattern(lampPattern);
		sendDataQuery();
	}

	/**
	 * Switches to monochromatic pattern first so that the stored colour is actually sent; the
	 * other two channels keep their stored values.
	 */
	public void processLampRGB_R(int R) {
		
		setLampPattern(LAMPPATTERN_MONOCHROMATIC);
		
		setRed(R);
		
		sendDataQuery();
		
	}

	public void processLampRGB_G(int G) {
		
		setLampPattern(LAMPPATTERN_MONOCHROMATIC);

		setGreen(G);
		
		sendDataQuery();
		
	}
	
	public void processLampRGB_B(int B) {
		
		setLampPattern(LAMPPATTERN_MONOCHROMATIC);

		setBlue(B);
		
		sendDataQuery();
		
	}

	public void processLampRGB(int R, int G, int B) {
		
		setLampPattern(LAMPPATTERN_MONOCHROMATIC);
		
		setRed(R);
		setGreen(G);
		setBlue(B);
		
		sendDataQuery();
	}

	public void processDefaultStartSpc() {
		setSpc(SPC_Start);
		sendDataQuery();
	}

	public void processDefaultStartSpc(int pattern, int R, int G, int B,
			int brightness) {
		
		setLampPattern(pattern);
		
		if (pattern == LAMPPATTERN_WHITELAMP) {
			setWhiteLampBrightness(brightness);
		} else if (pattern == LAMPPATTERN_MONOCHROMATIC) {
			setColorLampBrightness(brightness);
			setRed(R);setGreen(G);setBlue(B);
		} else {
			setMixedLampBrightness(brightness);
		}
		
		setSpc(SPC_Start);
		sendDataQuery();
	}

	public void processLamp(int pattern, int brightness) {
		
		setLampPattern(pattern);
		
		if (pattern == LAMPPATTERN_WHITELAMP) {
			setWhiteLampBrightness(brightness);
		} else if (pattern == LAMPPATTERN_MONOCHROMATIC) {
			setColorLampBrightness(brightness);
		} else {
			setMixedLampBrightness(brightness);
		}
		
		sendDataQuery();
		
	}

	/**
	 * The colour is stored only in monochromatic pattern; in mixed pattern the frame carries the
	 * default colour instead.
	 */
	public void processLamp(int pattern, int R, int G, int B) {
		
		setLampPattern(pattern);
		
		if (pattern == LAMPPATTERN_MONOCHROMATIC) {
			setRed(R);setGreen(G);setBlue(B);
		}
			
		sendDataQuery();
		
	}

	public void processLamp(int pattern, int brightness, int R, int G,
			int B) {
		
		setLampPattern(pattern);
		
		if (pattern == LAMPPATTERN_WHITELAMP) {
			setWhiteLampBrightness(brightness);
		} else if (pattern == LAMPPATTERN_MONOCHROMATIC) {
			setColorLampBrightness(brightness);
			setRed(R);setGreen(G);setBlue(B);
		} else {
			setMixedLampBrightness(brightness);
		}
		
		sendDataQuery();
		
	}

	private void sendDataQuery() {
		
		// In mixed pattern the first data byte carries the mixed brightness instead of the white
		// one.
		whiteLampBrightness = (getWhiteLampBrightness()) & 0xff;
		if (getLampPattern() == LAMPPATTERN_MIXED) {
			whiteLampBrightness = (getMixedLampBrightness()) & 0xff;
		}
		
		colorLampBrightness = (getColorLampBrightness()) & 0xff;
		
		lampPattern = (getLampPattern()) & 0xff;
		
		// In white pattern red, green and blue are not reassigned, so the frame repeats the colour
		// bytes of the previous frame, which are 0 before the first frame.
		if (getLampPattern() == LAMPPATTERN_MONOCHROMATIC) {
			red = (getRed()) & 0xff;
			green = (getGreen()) & 0xff;
			blue = (getBlue()) & 0xff;
		} else  if(getLampPattern() == LAMPPATTERN_MIXED) {
			red = (defaultRed) & 0xff;
			green = (defaultGreen) & 0xff;
			blue = (defaultBlue) & 0xff;
		}
		
		spc = (getSpc()) & 0xff;
		parameter = (getParameter()) & 0xff;
		
		// Low byte of the sum of the eight data bytes. Right after getInstance(), QueryInfo()
		// gives 100+100+0+0+0+0+0+2 = 202, so the frame is C0 64 64 00 00 00 00 00 02 CA CC. In
		// monochromatic pattern with brightness 100/100 and RGB 255,255,255, the sum is 966, which
		// masks to 198.
		sum = (whiteLampBrightness + colorLampBrightness + lampPattern + red
				+ green + blue + spc + parameter) & 0xff;
			     
		System.out.println("C0 " + whiteLampBrightness + " "
				+ colorLampBrightness + " " + lampPattern + " " + red + " "
				+ green + " " + blue + " " + spc + " " + parameter + " " + sum
				+ " CC");

		// Casting to byte keeps the low 8 bits, so values 128 to 255 become negative Java bytes
		// but go out on the wire unchanged.
		byte[] buffer = { (byte) 0xC0, (byte) whiteLampBrightness,
				(byte) colorLampBrightness, (byte) lampPattern,
				(byte) red, (byte) green, (byte) blue, (byte) spc,
				(byte) parameter, (byte) sum, (byte) 0xCC, };
		// only send while connected
		if (BluetoothClass.getBluetoothClass() != null) {
			if (BluetoothClass.getBluetoothClass().getBluetoothConnectedState() == BluetoothClass.STATE_CONNECTED) {
				BluetoothClass.getBluetoothClass().sendData(buffer);
			}
		}

		// The one-frame fields are reset even when nothing was sent because the link was down.
		setSpc(SPC_default);
		setParameter(PARAMETER_NO);
	}
}
