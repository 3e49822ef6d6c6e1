/*
 * Runs a legacy BLE scan through the adapter and passes each newly seen device, with its RSSI, to
 * the BluetoothSearchible given to searchBluetooth(). Each call starts a fresh list, so devices
 * found in an earlier scan are reported again. The one callback object is reused, so
 * stopSearchBluetooth() stops the same scan it started.
 */
package com.velroto.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;

public class BluetoothSearchService {

	private BluetoothAdapter bluetoothAdapter;
	ScanCallback scanCallback;
	private BluetoothClass.BluetoothSearchible searchible;
	private ArrayList<BluetoothDevice> list;
	
	public BluetoothSearchService(BluetoothAdapter bluetoothAdapter) {
		this.bluetoothAdapter = bluetoothAdapter;
	}

	public void searchBluetooth(BluetoothClass.BluetoothSearchible searchible) {
		Log.e("searchBluetooth", "searchBluetooth");
		this.searchible = searchible;
		list = new ArrayList<BluetoothDevice>();

		if (scanCallback == null) {
			scanCallback = new ScanCallback();
		}
		bluetoothAdapter.startLeScan(scanCallback);
	}

	public void stopSearchBluetooth() {
		bluetoothAdapter.stopLeScan(scanCallback);
	}

	
	@SuppressWarnings("deprecation")
	public class ScanCallback extends Activity implements BluetoothAdapter.LeScanCallback {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					System.out.println("Le蓝牙设备名称" + device.getName());
					System.out.println("Le蓝牙设备地址" + device.getAddress());


					// Both branches add and report a device only if it is not yet in the list.
					// BluetoothDevice equality compares addresses, so a device that advertises
					// many times is reported once per scan.
					if (list.size()>0) {
						if (!list.contains(device)) {
							list.add(device);
							searchible.BluetoothDevices(device,rssi);
						}
					}else {
						list.add(device);
						searchible.BluetoothDevices(device,rssi);
					}
				
				
				}
			});
		}

	}

}
