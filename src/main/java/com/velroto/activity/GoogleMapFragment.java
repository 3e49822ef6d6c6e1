/*
 * Shows a map centred on the device's network location, follows location updates, and pins a
 * position saved in the settings preferences each time it resumes. The MapView's lifecycle is
 * forwarded by hand from the fragment's create, resume, pause and destroy callbacks. Location
 * updates are registered in onCreateView and removed in onDestroy. A tap anywhere on the map opens
 * LostActivity, and getAddress reverse-geocodes a point into one address line.
 */
package com.velroto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.List;

public class GoogleMapFragment extends Fragment implements LocationListener {
	private MapView mMap;
	public GoogleMap googleMap;
	/**
	 * Last fix from onLocationChanged; both stay 0 until one arrives.
	 */
	public double longitude = 0, latitude = 0;
	public String mAddress = "";
	private Geocoder geocoder;
	private LocationManager locationManager;
	private LostAddress lostAddress;
	public interface LostAddress{
		void getLostAddress(double longitude,double latitude,String address);
	}
	private SharedPreferences sp;
	/**
	 * The Geocoder is built from MainActivity's instance rather than the fragment's context, so
	 * that activity must exist when this fragment is constructed.
	 */
	public GoogleMapFragment() {

		geocoder = new Geocoder(MainActivity.getInstance());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.googlemap, container, false);
		mMap = (MapView) view.findViewById(R.id.mapview);
		// The MapView needs these lifecycle calls forwarded, and MapsInitializer must run before
		// CameraUpdateFactory is used in onLocationChanged.
		mMap.onCreate(savedInstanceState);
		mMap.onResume();
		MapsInitializer.initialize(getActivity());
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(MainActivity.getInstance());
		// Map setup, location tracking and click handling happen only when Play services report
		// SUCCESS and the map is non-null; otherwise googleMap stays null and the bare view is
		// returned.
		if (errorCode == ConnectionResult.SUCCESS) {
			googleMap = mMap.getMap();
			if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
				locationManager = (LocationManager) MainActivity.getInstance()
						.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				locationManager.getBestProvider(criteria, true);
				// Seeds the camera with the last known network fix, if any, before live updates
				// arrive.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					onLocationChanged(location);
				}
				try {
					// Asks for network updates at most every 15000 ms and after a move of 1 metre;
					// any exception here is dropped, leaving only the seed fix.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15*1000, 1, this);
				} catch (Exception e) {

				}
				// 地图点击时间，给个实现接口
				googleMap.setOnMapClickListener(new OnMapClickListener() {
					public void onMapClick(LatLng arg0) {
						Log.e("onMapClick", arg0.latitude + "--" + arg0.longitude);
						// Every tap opens LostActivity; the tapped point is only logged.
						MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), LostActivity.class));
					}
				});
			}
		}
		
		return view;
	}

	public void setLostAddree(LostAddress lostAddress){
		this.lostAddress = lostAddress;
	}

	@Override
	public void onPause() {
		Log.e("GoogleMapFragment","onPause");
		super.onPause();
		mMap.onPause();
	}

	@Override
	public void onDestroy() {
		Log.e("GoogleMapFragment","onDestroy()");
		super.onDestroy();
		mMap.onDestroy();
		if (locationManager != null) {
			// Unregisters this listener so no fix arrives after the map is destroyed.
			locationManager.removeUpdates(this);
		}
	}
	
	@Override
	public void onResume() {
		// Rereads preferences on each resume so a position saved elsewhere shows up on return.
		sp = MainActivity.getInstance().getSharedPreferences("setting",Context.MODE_PRIVATE);
		Log.e("GoogleMapFragment","onResume()");
		super.onResume();
		mMap.setVisibility(View.VISIBLE);
		mMap.onResume();
		
		// A marker is drawn only when the map setting is google, which is also the default, and
		// both stored coordinates differ from the string "0"; the stored time string becomes its
		// snippet.
		if(sp.getString("map","google").equals("google")){
			String latitude = sp.getString("latitude","0");
			String longitude = sp.getString("longitude","0");
			MarkerOptions op = new MarkerOptions();
			if(!latitude.equals("0")&&!longitude.equals("0")){
				op.position(new LatLng(Double.valueOf(latitude),Double.valueOf(longitude)));
				op.snippet(sp.getString("time",""));
				if(googleMap!=null){
					// The map keeps its markers across resumes: clear the one added last time.
					googleMap.clear();
					googleMap.addMarker(op);
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Animates to the new fix at zoom 10, then keeps the fix in the fields and moves to it at
		// zoom 15.
		CameraUpdate update  = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
		// googleMap is non-null here because both callers, the seed fix and the registered
		// updates, come after the null check in onCreateView.
		googleMap.animateCamera(update);
		
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		final LatLng latlng = new LatLng(latitude, longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		Log.e("onLocationChanged",location.getLatitude()+"--"+location.getLongitude()+"--"+location.getProvider());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	

	public String getAddress(double latitude, double longitude) {
		String result = "";
		List<Address> addList = null;
		try {
			addList = geocoder.getFromLocation(latitude, longitude, 1);
			if (addList.size() > 0) {
				Address address = addList.get(0);
				// getMaxAddressLineIndex() is the index of the last line, so include it
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					result = address.getAddressLine(i);
				}
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
