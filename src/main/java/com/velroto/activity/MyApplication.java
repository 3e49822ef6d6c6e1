package com.velroto.activity;

import android.app.Application;

public class MyApplication extends Application {

	/**
	 * Set in onCreate, which runs before any activity is created.
	 */
	private static MyApplication instance;
	/**
	 * When set, received lamp data goes to BluetoothClass's connectible1 instead of connectible.
	 */
	public boolean isCarmea = false;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
