/*
 * Shows a Google MapView with one marker for each stored GPS record, plus a position saved in the
 * "setting" preferences, and follows the device's network location. onCreateView sets the map up
 * only when Play Services reports success. It centers on the last known network fix and asks for
 * updates from the network provider. Each onResume rereads GpsDB, clears the map and redraws every
 * marker. Each location update moves the camera and stores the fix in the public fields; updates
 * are removed in onDestroy. getAddress reverse-geocodes a point into a single address line.
 */
package com.velroto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velroto.entity.Gps;
import com.velroto.helper.GpsDB;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LostGoogleMapFragment extends Fragment implements LocationListener {

	private MapView mMap;
	private SharedPreferences sp;
	/**
	 * Hold the latest fix from onLocationChanged; both stay 0 until a first fix arrives.
	 */
	public double longitude = 0;
	public double latitude = 0;
	public String mAddress = "";

	private String tag = "";
	/**
	 * Built during field initialization, so MainActivity.getInstance() must already return a
	 * context when this fragment is constructed.
	 */
	private Geocoder geocoder = new Geocoder(MainActivity.getInstance());
	private Activity activity;
	private LocationManager locationManager;
	private List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
	public GoogleMap googleMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.googlemap, container, false);
		mMap = (MapView) view.findViewById(R.id.mapview);
		// MapView needs the fragment lifecycle forwarded to it: onCreate here, and onResume,
		// onPause and onDestroy in the matching methods below.
		mMap.onCreate(savedInstanceState);
		mMap.onResume();

		MapsInitializer.initialize(getActivity());
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(MainActivity.getInstance());
		// Otherwise googleMap stays null, which is why onResume and showMarkerOptions check it
		// before drawing.
		if (errorCode == ConnectionResult.SUCCESS) {

			googleMap = mMap.getMap();
			if (googleMap != null) {
				googleMap.setMyLocationEnabled(true);

				// 获取LocationManager对象
				locationManager = (LocationManager) MainActivity.getInstance()
						.getSystemService(Context.LOCATION_SERVICE);
				// 创建一个Criteria对象
				Criteria criteria = new Criteria();
				// The returned provider name is ignored; the network provider is always used.
				locationManager.getBestProvider(criteria, true);
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					// Seeds the camera right away instead of waiting for the first update.
					onLocationChanged(location);
				}
				try {
					// 为获取地理位置信息时告诉LocationManager 每隔多长时间更新
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 1,this);
				} catch (Exception ee) {

				}
				googleMap.setOnMapClickListener(new OnMapClickListener() {

					@Override
					public void onMapClick(LatLng arg0) {
						Log.e("onMapClick", arg0.latitude + "--" + arg0.longitude);

					}
				});

			}
		}
		return view;
	}

	/**
	 * Stores the callback that MainMapActivity passes in.
	 */
	public void setLostAddree(LostAddress lostAddress){
		this.lostAddress = lostAddress;
		
	}
	
	@Override
	public void onPause() {
		Log.e("GoogleMapFragment", "onPause");
		super.onPause();
		mMap.onPause();

	}

	@Override
	public void onDestroy() {
		Log.e("GoogleMapFragment", "onDestroy()");
		super.onDestroy();
		mMap.onDestroy();
		if (locationManager != null) {
			// Stops the location manager from calling back into this destroyed fragment.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onResume() {
		// Read on every resume, so changed settings take effect the next time the fragment is
		// shown.
		sp = MainActivity.getInstance().getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		Log.e("GoogleMapFragment", "onResume()");
		super.onResume();
		mMap.setVisibility(View.VISIBLE);
		mMap.onResume();
		Cursor c=GpsDB.queryGpsAll(getActivity());
		markerOptions.clear();
		while (c.moveToNext()) {
			Gps gps = new Gps();
			MarkerOptions marker = new MarkerOptions();
			gps.setDeviceAddress(c.getString(1));
			gps.setLostAddress(c.getString(2));
			gps.setTime(c.getString(3));
			gps.setJindu(c.getString(4));
			// Column 4 holds "longitude,latitude", so index 1 comes first in LatLng: "113.2,23.1"
			// becomes LatLng(23.1, 113.2).
			String[] jingwei = c.getString(4).split(",");
			marker.position(new LatLng(Double.valueOf(jingwei[1]), Double.valueOf(jingwei[0])));
			// markerOptions is rebuilt on each resume and drawn once all rows are read.
			markerOptions.add(marker);
		}
		c.close();
		// The map keeps its markers across resumes: clear those added last time.
		if (googleMap != null) {
			googleMap.clear();
		}
		showMarkerOptions(markerOptions);

		// The setting defaults to "google". The saved marker is added only when neither coordinate
		// is the default "0", so latitude "0" with any longitude adds nothing.
		if (sp.getString("map", "google").equals("google")) {

			String latitude = sp.getString("latitude", "0");
			String longitude = sp.getString("longitude", "0");
			MarkerOptions marker = new MarkerOptions();
			if (!latitude.equals("0") && !longitude.equals("0")) {
				marker.position(new LatLng(Double.valueOf(latitude),
						Double.valueOf(longitude)));
				if (googleMap != null) {
					googleMap.addMarker(marker);
				}

			}

		}

	}

	/**
	 * Adds each marker in list order; with no map nothing is drawn.
	 */
	private void showMarkerOptions(List<MarkerOptions> markerOptions) {
		for (int i = 0; i < markerOptions.size(); i++) {
			 if (googleMap != null) {
			googleMap.addMarker(markerOptions.get(i));
			}

		}
	}

	/**
	 * Animates to zoom 10, then moves to the same point and animates to zoom 15, ending at 15. It
	 * runs only where googleMap was found non-null, since both the call and the registration sit
	 * inside that check.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// 在onLocationChanged()将新的位置移动上去.
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newLatLngZoom(
						new LatLng(location.getLatitude(), location
								.getLongitude()), 10); // 设置地图比例尺
		googleMap.animateCamera(cameraUpdate);

		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15F));

		longitude = location.getLongitude();
		latitude = location.getLatitude();

		Log.e("onLocationChanged", location.getLatitude() + "--" + location.getLongitude() + "--"
				+ location.getProvider());

	}

	/**
	 * Provider被disable时触发此函数，比如GPS被关闭
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Provider被enable时触发此函数，比如GPS被打开
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public String getAddress(double latitude, double longitude) {
		String str = "";
		try {
			List<Address> address = geocoder
					.getFromLocation(latitude,
							longitude, 1);
			// Takes the first result only, shows it as a toast, and returns its last address line;
			// no result or an IOException returns "".
			if (0 < address.size()) {
				Address a = address.get(0);
				// Keeps only the last line it visits; getMaxAddressLineIndex() is the index of the
				// last line, so include it.
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					str = a.getAddressLine(i);
				}
				Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
						.show();
				return str;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Callback that receives a location as longitude, latitude and address text.
	 */
	public static interface LostAddress {
		public void getLostAddress(double longitude, double latitude,
				String address);
	}

	private LostAddress lostAddress;

}
