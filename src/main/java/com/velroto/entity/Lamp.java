package com.velroto.entity;

import com.velroto.sdk.Essential;

/**
 * A stored lamp state: the lamp settings of Essential under a name, with its database id.
 */
public class Lamp extends Essential {

	/**
	 * The lamp table's AUTOINCREMENT id; zero until set.
	 */
	private int id;
	private String name;
	private int state;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

}
