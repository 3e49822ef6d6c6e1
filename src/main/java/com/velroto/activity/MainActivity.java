/*
 * Connects the main screen to the lamp. On create it registers itself as BluetoothClass's search
 * and connection listener and attaches the headless CollectFragment. It then starts a search, but
 * only if Bluetooth is on. The first lamp a search reports ends the search and is connected.
 * Search, connection, notification, battery and signal callbacks are written as text to
 * tv_main_state. Colour-wheel changes and favourites closed in CollectFragment go to the Query
 * singleton, whose current state the timing and add buttons read. The lost-lamp position from
 * GoogleMapFragment is saved in the "setting" preferences.
 */
package com.velroto.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velroto.entity.Lamp;
import com.velroto.sdk.BluetoothClass;
import com.velroto.sdk.Essential;
import com.velroto.sdk.Query;
import com.velroto.view.MainColorPickerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The launcher: the colour picker, the favourites list, the timer and map buttons, and the lamp's
 * state. It searches for a lamp, connects the first one found and sends it what is picked.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		BluetoothClass.BluetoothSearchible, BluetoothClass.BluetoothConnectible,
		CollectFragment.onCloseCollectFragment, MainColorPickerView.onColorChangedListener,
		GoogleMapFragment.LostAddress {

	/**
	 * Set in onCreate and never cleared, so getInstance gives the most recently created
	 * MainActivity, or null before one exists.
	 */
	private static MainActivity instance;
	TextView tv_main_state;
	MainColorPickerView main_color_picker;
	Button bt_main_timing, bt_main_map, bt_main_add;
	BluetoothClass bluetoothClass;
	CollectFragment collectFragment;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		tv_main_state = (TextView) findViewById(R.id.tv_main_state);
		main_color_picker = (MainColorPickerView) findViewById(R.id.main_color_picker);
		bt_main_timing = (Button) findViewById(R.id.bt_main_timing);
		bt_main_map = (Button) findViewById(R.id.bt_main_map);
		bt_main_add = (Button) findViewById(R.id.bt_main_add);
		main_color_picker.setColorChangedListener(this);
		bt_main_timing.setOnClickListener(this);
		bt_main_map.setOnClickListener(this);
		bt_main_add.setOnClickListener(this);

		// The listeners are set before searchBluetooth below, so the first search and scan
		// callbacks already reach this activity.
		bluetoothClass = BluetoothClass.Initialize(this);
		bluetoothClass.setBluetoothSearchible(this);
		bluetoothClass.setBluetoothConnectible(this);

		// CollectFragment has no view: it takes lv_collect and fl_collect_head from this layout.
		collectFragment = new CollectFragment();
		collectFragment.setonCloseCollectFragment(this);
		getSupportFragmentManager().beginTransaction().add(collectFragment, "collectFragment").commit();

		// With Bluetooth off no search starts and the state text stays as the layout sets it.
		if (bluetoothClass.isBluetoothOpen()) {
			bluetoothClass.searchBluetooth();
		}
	}

	@Override
	public void onClick(View v) {
		Query query = Query.getInstance();
		switch (v.getId()) {
		case R.id.bt_main_timing:
			// A null device sends an empty name rather than throwing.
			BluetoothDevice device = bluetoothClass.getDevice();
			Intent intent = new Intent(this, TimingActivity.class);
			intent.putExtra("name", device != null ? device.getName() : "");
			intent.putExtra("pattern", query.getLampPattern());
			// The brightness sent depends on the pattern, as brightness() below decides.
			intent.putExtra("brightness", brightness(query));
			intent.putExtra("red", query.getRed());
			intent.putExtra("green", query.getGreen());
			intent.putExtra("blue", query.getBlue());
			startActivity(intent);
			break;
		case R.id.bt_main_map:
			startActivity(new Intent(this, MainMapActivity.class));
			break;
		case R.id.bt_main_add:
			Lamp lamp = new Lamp();
			lamp.setLampPattern(query.getLampPattern());
			lamp.setWhiteLampBrightness(query.getWhiteLampBrightness());
			lamp.setColorLampBrightness(query.getColorLampBrightness());
			lamp.setRed(query.getRed());
			lamp.setGreen(query.getGreen());
			lamp.setBlue(query.getBlue());
			// The dialog belongs to CollectFragment; the snapshot of Query's current state is what
			// gets stored under the name typed there.
			collectFragment.dialog.dialogMenuAdd(getString(R.string.add), lamp);
			break;
		default:
			break;
		}
	}

	/** The white brightness for the white pattern, the colour brightness otherwise. */
	private static int brightness(Essential essential) {
		// Example: the white pattern with white 80 and colour 50 gives 80, and any other pattern
		// gives 50.
		if (essential.getLampPattern() == Essential.LAMPPATTERN_WHITELAMP) {
			return essential.getWhiteLampBrightness();
		}
		return essential.getColorLampBrightness();
	}

	@Override
	public void BluetoothDevices(BluetoothDevice device, int rssi) {
		// The search stops at the first lamp it reports, and that lamp is the one connected.
		bluetoothClass.stopSearchBluetooth();
		bluetoothClass.connectBluetooth(device);
	}

	@Override
	public void SearchState(int state) {
		// Any state other than STATE_SEARCH_IN shows as finished.
		tv_main_state.setText(state == BluetoothClass.STATE_SEARCH_IN ? "Searching" : "Search over");
	}

	@Override
	public void ConnectState(int state, BluetoothDevice device) {
		switch (state) {
		case BluetoothClass.STATE_CONNECTION:
			tv_main_state.setText("Connecting");
			break;
		case BluetoothClass.STATE_CONNECTED:
			tv_main_state.setText("Connected");
			break;
		case BluetoothClass.STATE_DISCONNECT:
			tv_main_state.setText("Disconnected");
			break;
		case BluetoothClass.STATE_LOSE_CONNECTION:
			tv_main_state.setText("Connection lost");
			break;
		case BluetoothClass.STATE_CONNECTION_FAILED:
			tv_main_state.setText("Connection failed");
			break;
		default:
			break;
		}
	}

	@Override
	public void sendData(byte[] dataObject, BluetoothDevice device) {
		// Lamp notifications arrive here; Arrays.toString renders the bytes 1, 2 as "[1, 2]".
		tv_main_state.setText("Received " + Arrays.toString(dataObject));
	}

	@Override
	public void getEle(String ele) {
		tv_main_state.setText("Battery " + ele);
	}

	@Override
	public void getrssi(int rssi) {
		tv_main_state.setText("Signal " + rssi);
	}

	@Override
	public void colorChanged(int r, int g, int b) {
		// Each wheel change goes to Query, which turns the colour into a frame for the lamp.
		Query.getInstance().processLampRGB(r, g, b);
	}

	@Override
	public void onCloseCollect(Lamp lamp) {
		// Lamp extends Essential, so brightness() picks the white or colour brightness by the
		// favourite's pattern. The other brightness in Query keeps its earlier value.
		Query.getInstance().processLamp(lamp.getLampPattern(), brightness(lamp), lamp.getRed(),
				lamp.getGreen(), lamp.getBlue());
	}

	@Override
	public void getLostAddress(double longitude, double latitude, String address) {
		// Longitude comes first in the arguments. The map screens show a marker at this latitude
		// and longitude with this time as its snippet. commit writes before returning.
		SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString("latitude", String.valueOf(latitude))
				.putString("longitude", String.valueOf(longitude))
				.putString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.commit();
	}
}
