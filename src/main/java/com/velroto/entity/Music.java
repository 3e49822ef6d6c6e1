/*
 * Plain value holder for one track: title, artist, duration as a long and url, each read and set
 * through a getter and setter pair with no checks.
 */
package com.velroto.entity;

/**
 * One track of the device's music.
 */
public class Music {

	private String title;
	private String artist;
	private long duration;
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
