/*
 * Hosts a map page and an address list page in one container and switches between them with a
 * radio group. Both fragments are created once in initData and swapped in with replace, so the
 * container holds one at a time. The map page is shown only when the map setting is not gaode.
 */
package com.velroto.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

public class LostActivity extends FragmentActivity {
	private RadioGroup rg;
	private RadioButton rb_map;
	private LinearLayout ll;
	private LostGoogleMapFragment lostGoogleMapFragment;
	private LostAddressListFragment lostListFragment;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lost);
		rg = (RadioGroup) findViewById(R.id.rg_group);
		rb_map = (RadioButton) findViewById(R.id.rb_map);
		ll = (LinearLayout) findViewById(R.id.ll_map);
		// initData runs before the listener is set, since the listener reads sp and both
		// fragments.
		initData();
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				switch (checkedId) {
				case R.id.rb_map:
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// With the setting gaode, choosing the map leaves the container unchanged.
					if(!sp.getString("map","google").equals("gaode")){
						transaction.replace(R.id.ll_map,lostGoogleMapFragment,"lostGoogleMapFragment").commit();
					}
					break;
				case R.id.rb_list:
					FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
					transaction1.replace(R.id.ll_map, lostListFragment,"lostListFragment").commit();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initData() {
		sp = getSharedPreferences("setting",Context.MODE_PRIVATE);
		lostGoogleMapFragment = new LostGoogleMapFragment();
		lostListFragment = new LostAddressListFragment();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume shows the map page again. If rb_map was not already checked, setChecked
		// fires the listener, which repeats the same replace.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(!sp.getString("map","google").equals("gaode")){
			transaction.replace(R.id.ll_map,lostGoogleMapFragment,"lostGoogleMapFragment").commit();
		}
		rb_map.setChecked(true);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
