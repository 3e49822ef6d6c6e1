/*
 * Runs the map screens from MainActivity with location permissions granted and a network fix
 * simulated through the LocationManager shadow. Lost records go straight into the gpsa table, and
 * the saved position goes into the "setting" preferences through MainActivity.getLostAddress. The
 * maps are inspected through GoogleMap's markers, cameraTarget and zoom fields, and the fragments'
 * geocoder is reached by reflection. The tests check where maps centre and which markers they
 * draw. They also check how the lost list deletes records, when no Google map appears and which
 * address line is used.
 */
package com.velroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velroto.helper.GpsDB;
import com.velroto.helper.Gpssqlite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The map, the lost records on a map and in a list, and the address of a place. */
public class MapTest extends LampTestBase {

	MainActivity main;

	@Before
	public void startWithANetworkFix() {
		// Location permissions are granted before MainActivity starts, and every test begins with
		// a fix at 22.5, 114.1.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION);
		main = startMain();
		locate(22.5, 114.1);
	}

	static void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries the current time, as a fresh one would.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle();
	}

	static void record(int sid, String name, String site, String time, String jd) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("name", name);
		values.put("site", site);
		values.put("time", time);
		values.put("jd", jd);
		// The columns are the ones GpsDB lists. jd holds longitude then latitude, so "116.4,39.9"
		// becomes a marker at 39.9,116.4.
		new Gpssqlite(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("gpsa", null, values);
	}

	static String markers(GoogleMap map) {
		List<String> markers = new ArrayList<String>();
		for (MarkerOptions marker : map.markers) {
			// Each marker reads "latitude,longitude", the reverse of the jd order.
			markers.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		return markers.toString();
	}

	MainMapActivity openMap() {
		main.findViewById(R.id.bt_main_map).performClick();
		// The map button only starts an intent, so the test builds the activity from it.
		return Robolectric.buildActivity(MainMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	LostActivity openLost() {
		GoogleMapFragment fragment = (GoogleMapFragment) openMap().getSupportFragmentManager().findFragmentByTag("googleMapFragment");
		// Clicking the map view is what opens the lost records.
		fragment.getView().findViewById(R.id.mapview).performClick();
		Intent lost = shadowOf(main).getNextStartedActivity();
		assertEquals(LostActivity.class.getName(), lost.getComponent().getClassName());
		return Robolectric.buildActivity(LostActivity.class, lost).setup().get();
	}

	static GoogleMap lostMap(LostActivity lost) {
		return ((LostGoogleMapFragment) lost.getSupportFragmentManager().findFragmentByTag("lostGoogleMapFragment")).googleMap;
	}

	static List<String> rows(LostActivity lost) {
		LinearLayout lin = (LinearLayout) lost.findViewById(R.id.lin);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lin.getChildCount(); i++) {
			View row = lin.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " " + ((TextView) row.findViewById(R.id.textView2)).getText()
					+ " " + ((TextView) row.findViewById(R.id.textView3)).getText());
		}
		return rows;
	}

	@Test
	public void mapFollowsTheNetworkFixShowsTheSavedPositionAndOpensLostRecords() {
		// Longitude comes first, so this saves latitude 22.6, longitude 113.9 and the current
		// time.
		main.getLostAddress(113.9, 22.6, "");
		String time = main.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("time", null);
		GoogleMap map = ((GoogleMapFragment) openMap().getSupportFragmentManager().findFragmentByTag("googleMapFragment")).googleMap;
		// The camera follows the network fix at zoom 15. The only marker is the saved position,
		// labelled with the saved time.
		assertEquals(22.5, map.cameraTarget.latitude, 0);
		assertEquals(114.1, map.cameraTarget.longitude, 0);
		assertEquals(15, map.zoom, 0);
		assertEquals("[22.6,113.9]", markers(map));
		assertEquals(time, map.markers.get(0).getSnippet());

		// 15 s later a new fix still moves the camera.
		idleFor(15000);
		locate(23.1, 113.3);
		assertEquals(23.1, map.cameraTarget.latitude, 0);
		openLost();
	}

	@Test
	public void lostMapShowsEachRecordAndTheSavedPositionOnce() {
		record(1, "Lamp 01", "Road 1", "2026-12-01 10:00", "116.4,39.9");
		record(2, "Lamp 02", "Road 2", "2026-12-02 11:00", "113.3,23.1");
		main.getLostAddress(113.9, 22.6, "");
		LostActivity lost = openLost();
		// Each record's marker appears in table order, and the saved position comes last.
		assertEquals("[39.9,116.4, 23.1,113.3, 22.6,113.9]", markers(lostMap(lost)));
	}

	@Test
	public void lostListDeletesTheCheckedRecords() {
		record(1, "Lamp 01", "Road 1", "2026-12-01 10:00", "116.4,39.9");
		record(2, "Lamp 02", "Road 2", "2026-12-02 11:00", "113.3,23.1");
		record(3, "Lamp 03", "Road 3", "2026-12-03 12:00", "113.9,22.6");
		LostActivity lost = openLost();
		// rb_list switches from the map to the list of records.
		lost.findViewById(R.id.rb_list).performClick();
		idle();
		// In the default locale the site column stays empty.
		assertEquals(List.of("Lamp 01 2026-12-01 10:00 ", "Lamp 02 2026-12-02 11:00 ", "Lamp 03 2026-12-03 12:00 "), rows(lost));

		// button1 enters select mode and shows a radio button on each row.
		lost.findViewById(R.id.button1).performClick();
		LinearLayout lin = (LinearLayout) lost.findViewById(R.id.lin);
		assertEquals(View.VISIBLE, lin.getChildAt(0).findViewById(R.id.radioButton).getVisibility());
		// Clicking row 0 selects it. Clicking row 1's radio twice leaves it unselected, so rows 0
		// and 2 are chosen.
		lin.getChildAt(0).performClick();
		View radio1 = lin.getChildAt(1).findViewById(R.id.radioButton);
		radio1.performClick();
		radio1.performClick();
		lin.getChildAt(2).findViewById(R.id.radioButton).performClick();
		// textView1 asks for confirmation, and its negative button is the one that deletes the
		// chosen rows from the list and from gpsa.
		lost.findViewById(R.id.textView1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("Lamp 02 2026-12-02 11:00 "), rows(lost));
		assertEquals(1, GpsDB.queryGpsAll(lost).getCount());
	}

	@Test
	public void mapsStopFollowingTheFixOnceDestroyed() {
		LostActivity lost = openLost();
		GoogleMap lostMap = lostMap(lost);
		// The lost map is hidden behind the list before the new fix arrives.
		lost.findViewById(R.id.rb_list).performClick();
		idle();
		ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
		GoogleMap map = ((GoogleMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("googleMapFragment")).googleMap;
		// This second map's activity runs through to destroy before the fix moves.
		controller.pause().stop().destroy();
		locate(23.1, 113.3);
		// Neither map moves from the first fix at 22.5.
		assertEquals(22.5, lostMap.cameraTarget.latitude, 0);
		assertEquals(22.5, map.cameraTarget.latitude, 0);
	}

	@Test
	public void siteShowsInChineseAndGaodeShowsNoMap() {
		record(1, "Lamp 01", "Road 1", "2026-12-01 10:00", "116.4,39.9");
		// With "map" set to "gaode", neither LostActivity nor MainMapActivity adds a Google map
		// fragment.
		main.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("map", "gaode").commit();
		// In the Chinese locale the list shows each record's site text.
		Locale.setDefault(Locale.CHINESE);
		LostActivity lost = Robolectric.buildActivity(LostActivity.class).setup().get();
		assertNull(lost.getSupportFragmentManager().findFragmentByTag("lostGoogleMapFragment"));
		lost.findViewById(R.id.rb_list).performClick();
		idle();
		assertEquals(List.of("Lamp 01 2026-12-01 10:00 Road 1"), rows(lost));
		assertNull(openMap().getSupportFragmentManager().findFragmentByTag("googleMapFragment"));
	}

	@Test
	public void addressIsTheLastLineOfTheGeocodersAnswer() throws Exception {
		record(1, "Lamp 01", "Road 1", "2026-12-01 10:00", "116.4,39.9");
		GoogleMapFragment map = (GoogleMapFragment) openMap().getSupportFragmentManager().findFragmentByTag("googleMapFragment");
		LostGoogleMapFragment lostMap = (LostGoogleMapFragment) openLost().getSupportFragmentManager().findFragmentByTag("lostGoogleMapFragment");
		Address address = new Address(Locale.ENGLISH);
		address.setAddressLine(0, "1 Harbour Road");
		address.setAddressLine(1, "Shenzhen");
		// With two address lines the last one, Shenzhen, is returned and shown as a toast.
		geocoder(map).setFromLocation(List.of(address));
		assertEquals("Shenzhen", map.getAddress(22.5, 114.1));
		assertEquals("Shenzhen", ShadowToast.getTextOfLatestToast());
		Address one = new Address(Locale.ENGLISH);
		one.setAddressLine(0, "Guangzhou");
		geocoder(lostMap).setFromLocation(List.of(one));
		assertEquals("Guangzhou", lostMap.getAddress(23.1, 113.3));
		// An empty geocoder result gives an empty string.
		geocoder(lostMap).setFromLocation(List.of());
		assertEquals("", lostMap.getAddress(23.1, 113.3));
	}

	static org.robolectric.shadows.ShadowGeocoder geocoder(Object fragment) throws Exception {
		// Both fragments keep their Geocoder in a field named geocoder, and its shadow sets what
		// it answers.
		Field field = fragment.getClass().getDeclaredField("geocoder");
		field.setAccessible(true);
		return shadowOf((Geocoder) field.get(fragment));
	}
}
