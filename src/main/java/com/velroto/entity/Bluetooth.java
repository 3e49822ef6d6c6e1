package com.velroto.entity;

import com.velroto.sdk.Essential;

/**
 * The connected lamp's name with its lamp settings.
 */
public class Bluetooth extends Essential {

	/**
	 * Null until setName is called.
	 */
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
