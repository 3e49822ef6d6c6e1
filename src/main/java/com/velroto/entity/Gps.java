/*
 * Plain holder for one lost-lamp record, with a getter and setter each for the device address, the
 * place text, the time text and the jindu string. Nothing here checks or parses the values.
 */
package com.velroto.entity;

/**
 * One record of where a lamp was lost; jindu holds "longitude,latitude".
 */
public class Gps {

	private String deviceAddress;
	private String lostAddress;
	private String time;
	private String jindu;

	public String getDeviceAddress() {
		return deviceAddress;
	}
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
	public String getLostAddress() {
		return lostAddress;
	}
	public void setLostAddress(String lostAddress) {
		this.lostAddress = lostAddress;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getJindu() {
		return jindu;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

}
