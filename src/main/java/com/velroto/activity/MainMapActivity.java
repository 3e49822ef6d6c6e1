/*
 * Hosts the map fragment chosen by the "map" setting, which defaults to "google". Each resume
 * checks the setting. For "google" it adds a GoogleMapFragment into R.id.map the first time,
 * passing MainActivity as its LostAddress callback. The "gaode" branch adds nothing.
 */
package com.velroto.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class MainMapActivity extends FragmentActivity {
	private SharedPreferences sp;
	private GoogleMapFragment googleMapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_map);
	}

	@Override
	protected void onResume() {
		sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		String map = sp.getString("map", "google");
		Log.e("map", map);
		if (map.equals("google")) {
			// The null check keeps later resumes from replacing the fragment again.
			if (googleMapFragment == null) {
				googleMapFragment = new GoogleMapFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.map, googleMapFragment,
						"googleMapFragment").commit();
				googleMapFragment.setLostAddree(MainActivity.getInstance());
			}
		} else if (map.equals("gaode")) {

		}

		super.onResume();
	}
}
