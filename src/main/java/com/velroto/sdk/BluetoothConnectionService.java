/*
 * Manages one BLE GATT connection and turns its callbacks into messages on the given Handler.
 * connection() posts a 10-second timeout and opens GATT with a BluetoothLeGattCallback. That
 * callback cancels the timeout once the link connects or discovery finishes, then caches the
 * characteristics that write() and setAlam() use. isBluetoothThread is shared by close() and the
 * disconnect callback and decides whether a disconnect is reported as lost. rs holds the latest
 * RSSI, which onReadRemoteRssi fills in asynchronously.
 */
package com.velroto.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.UUID;

/**
 * Wraps one BLE GATT link and reports its progress to the handler by BluetoothClass's message
 * codes: STATE_DISCONNECT after close, STATE_CONNECTED once services are discovered,
 * STATE_LOSE_CONNECTION on an unexpected disconnect, STATE_CONNECTION_FAILED when the connect
 * timeout fires, READ_ELECTRICITY for a battery read, READ_RSSI for RSSI and RECEIVE_DATA for
 * notifications.
 */
public class BluetoothConnectionService {

	Context context;
	Handler handler;
	BluetoothAdapter bluetoothAdapter;
	BluetoothLeGattCallback bluetoothLeGattCallback;

	public BluetoothDevice bluetoothDevice;
	BluetoothSocket bluetoothSocket;

	/**
	 * Current GATT client, set by connection(); close() and the timeout close it and set it to
	 * null, and most methods check it before use.
	 */
	BluetoothGatt bluetoothGatt;
	/**
	 * Write target cached by onServicesDiscovered; it stays null until discovery finds it, and
	 * write() does nothing while it is null.
	 */
	BluetoothGattCharacteristic bluetoothGattCharacteristic;

	/**
	 * Standard Alert Level characteristic, looked up inside the Immediate Alert service declared
	 * below.
	 */
	final UUID UUID_BAOJIN_CHARACTERISTICS = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");

	final UUID UUID_BAOJIN_SERVICE = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");

	final UUID UUID_NOTIFY_CHARACTERISTICS = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	final UUID UUID_NOTIFY_SERVICE = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

	final UUID UUID_NOTIFY1_CHARACTERISTICS = UUID
			.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

	/**
	 * Standard Battery Service and Battery Level characteristic, read by readElectricity().
	 */
	private UUID UUID_SERVICE_ELECTRICITY = UUID
			.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private UUID UUID_CHARACTERISTICS_ELECTRICITY = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	final UUID MY_UUID_INSECURE = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	final UUID UUID_NOTIFY2 = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

	final UUID UUID_NOTIFY = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	final UUID UUID_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	final UUID UUID_SLEEP_NOTIFY = UUID
			.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

	final UUID UUID_SLEEP_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");


	/**
	 * Standard Client Characteristic Configuration descriptor UUID.
	 */
	final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	String string = null;
	StringBuffer sb = new StringBuffer();
	/**
	 * Second characteristic of the notify service, cached at discovery and written only by
	 * setAlam().
	 */
	BluetoothGattCharacteristic isAlarm;

	Feedback feedback;

	/**
	 * Last RSSI delivered to onReadRemoteRssi; it is 0 until the first read completes.
	 */
	public int rs = 0;

	/**
	 * Cancelled on close, on timeout and on lost connection; a java.util.Timer cannot accept new
	 * tasks once cancelled.
	 */
	public Timer timer = new Timer();

	InputStream inputStream;
	OutputStream outputStream;
	Message msg;
	boolean isBluetoothLe;

	public BluetoothConnectionService(Context context, Handler handler,
			BluetoothAdapter bluetoothAdapter) {
		this.context = context;
		this.handler = handler;
		this.bluetoothAdapter = bluetoothAdapter;
	}

	/**
	 * Starts an asynchronous RSSI read and returns the value from the previous read, so the result
	 * lags one request behind; the fresh value arrives later as READ_RSSI.
	 */
	public int getrssi() {
		if (bluetoothGatt != null) {
			bluetoothGatt.readRemoteRssi();
		}
		return rs;
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			bluetoothGatt.readRemoteRssi();

		}
	};

	/**
	 * Connect timeout posted by connection(): if no connected state or discovery arrives within 10
	 * s, the link is torn down and STATE_CONNECTION_FAILED is sent.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			Log.e("run", String.valueOf(bluetoothGatt != null));
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
				bluetoothGatt = null;
			}
			// Cancelled here as well, so a timed-out service cannot use its timer again.
			timer.cancel();
			msg = new Message();
			msg.what = BluetoothClass.STATE_CONNECTION_FAILED;
			msg.obj = bluetoothDevice;
			handler.sendMessage(msg);
			// Removes any other pending copy of this timeout, for example one posted by a repeated
			// connection() call.
			handler.removeCallbacks(run);
			
		}
	};

	boolean isBluetoothThread = false;

	public void connection(BluetoothDevice device) {
		

		// Posted before connectGatt so that a connect that never calls back at all is still
		// reported as failed.
		handler.postDelayed(run, 10000);

		// Set before connecting so that a disconnect that arrives during connection is reported as
		// STATE_LOSE_CONNECTION.
		isBluetoothThread = true;


		// Resolves the device by address through this adapter; this is the device sent as obj in
		// every message.
		bluetoothDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());

		bluetoothLeGattCallback = new BluetoothLeGattCallback();
		// autoConnect false asks for a direct connection attempt instead of waiting in the
		// background for the device to appear.
		bluetoothGatt = bluetoothDevice.connectGatt(context, false, bluetoothLeGattCallback);

	}

	/**
	 * Sets the bytes and queues an asynchronous write. Its result comes to onCharacteristicWrite,
	 * which only logs it.
	 */
	public void write(byte buffer[]) {

		if (bluetoothGattCharacteristic != null && bluetoothGatt != null) {
			bluetoothGattCharacteristic.setValue(buffer);
			bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
		}
		System.out.println(bluetoothDevice.getAddress() + "--写入数据了");
	}

	/**
	 * Same as write() but targets isAlarm, so it needs the notify service to have been found at
	 * discovery.
	 */
	public void setAlam(byte buffer[]) {

		if (isAlarm != null && bluetoothGatt != null) {
			isAlarm.setValue(buffer);
			bluetoothGatt.writeCharacteristic(isAlarm);
		}
		System.out.println(bluetoothDevice.getAddress() + "--写入数据了");
	}

	/**
	 * The result arrives later in onCharacteristicRead as READ_ELECTRICITY; nothing happens if the
	 * service or characteristic is missing.
	 */
	public void readElectricity() {
		Log.e("readElectricity","readElectricity");
		if (bluetoothGatt != null) {
			BluetoothGattService service = bluetoothGatt
					.getService(UUID_SERVICE_ELECTRICITY);
			if (service != null) {
				BluetoothGattCharacteristic characteristic = service
						.getCharacteristic(UUID_CHARACTERISTICS_ELECTRICITY);
				if (characteristic != null) {
					bluetoothGatt.readCharacteristic(characteristic);
				}
			}
		}
	}

	/**
	 * Clearing the flag first means the disconnect callback that follows sends no
	 * STATE_LOSE_CONNECTION, so only STATE_DISCONNECT reports this close.
	 */
	public void close() {
		isBluetoothThread = false;
		timer.cancel();
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			bluetoothGatt = null;

		}
		// STATE_DISCONNECT is sent even when no link was open.
		msg = new Message();
		msg.obj = bluetoothDevice;
		msg.what = BluetoothClass.STATE_DISCONNECT;
		handler.sendMessage(msg);

	}

	/**
	 * Handles GATT events for the link opened in connection() and forwards them through handler,
	 * reading and updating the outer fields.
	 */
	public class BluetoothLeGattCallback extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				final int newState) {
			Log.e("onConnectionStateChange", status + "---" + newState);
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// STATE_CONNECTED is sent only from onServicesDiscovered. The timeout is removed
				// right here, so a discovery that never completes is not reported as a connection
				// failure.
				gatt.discoverServices();
				handler.removeCallbacks(run);
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				Log.e("BluetoothGatt", gatt.getDevice().getAddress() + "--"
						+ gatt.getDevice().getName());

				// STATE_LOSE_CONNECTION is sent only when close() did not clear the flag first. The
				// flag is set again afterwards so that the next disconnect is reported.
				if (isBluetoothThread) {
					gatt.close();
					// This clears only the local parameter; the outer bluetoothGatt field keeps
					// its reference.
					gatt = null;
					timer.cancel();
					Message msg = new Message();
					msg.obj = bluetoothDevice;
					msg.what = BluetoothClass.STATE_LOSE_CONNECTION;
					handler.sendMessage(msg);
					handler.removeCallbacks(run);

				}
				isBluetoothThread = true;


			}

			super.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e("onCharacteristicWrite", gatt.getDevice().getName());
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				if (characteristic.getUuid().equals(
						UUID_CHARACTERISTICS_ELECTRICITY)) {
					// Joins the signed byte values with commas: a one-byte value 87 gives "87",
					// and bytes {1, -1} give "1,-1", because Java shows bytes above 127 as
					// negative.
					byte[] data = characteristic.getValue();
					StringBuffer sb = new StringBuffer();
					for(int i = 0;i < data.length;i++) {
						sb.append(data[i]);
						if (i != data.length - 1) {
							sb.append(",");
						}	
					}
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("ele", sb.toString());
					msg.setData(bundle);
					msg.what = BluetoothClass.READ_ELECTRICITY;
					handler.sendMessage(msg);
					Log.e("READ_ELECTRICITY", sb + "--" + data.length + "---"
							+ characteristic.getUuid());

				}

			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Updated whatever the status is, so a failed read also overwrites the last value.
			rs = rssi;

			Log.e("onReadRemoteRssi", String.valueOf(rs));
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("rssi", rssi);
			msg.setData(bundle);
			msg.what = BluetoothClass.READ_RSSI;
			handler.sendMessage(msg);

			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// With no device name, no characteristics are looked up, yet STATE_CONNECTED is
				// still sent and write() and setAlam() do nothing.
				if (bluetoothDevice.getName() != null) {
					BluetoothGattService gattService = gatt
							.getService(UUID_BAOJIN_SERVICE);
					if (gattService != null) {
						// Stays null if the service lacks this characteristic.
						bluetoothGattCharacteristic = gattService
								.getCharacteristic(UUID_BAOJIN_CHARACTERISTICS);
					}

					gattService = gatt.getService(UUID_NOTIFY_SERVICE);
					if (gattService != null) {
						BluetoothGattCharacteristic characteristic = gattService
								.getCharacteristic(UUID_NOTIFY_CHARACTERISTICS);
						// Registers locally for notifications on this characteristic; changes then
						// arrive in onCharacteristicChanged.
						gatt.setCharacteristicNotification(characteristic, true);

						isAlarm = gattService
								.getCharacteristic(UUID_NOTIFY1_CHARACTERISTICS);

					}

				}
				Message msg = new Message();
				msg.what = BluetoothClass.STATE_CONNECTED;
				msg.obj = bluetoothDevice;
				handler.sendMessage(msg);
				// The timeout is removed again in case discovery finishes before the connected
				// state was handled.
				handler.removeCallbacks(run);
			}
			super.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			byte[] data = characteristic.getValue();
			Log.e("onCharacteristicChanged", data[0] + "--" + characteristic.getUuid());

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			// Name, address and raw bytes go in the bundle and the device goes in obj, so the
			// receiver can tell which link sent the data.
			bundle.putString("name", gatt.getDevice().getName());
			bundle.putString("address", gatt.getDevice().getAddress());
			bundle.putByteArray("data", data);
			msg.setData(bundle);
			msg.obj = bluetoothDevice;
			msg.what = BluetoothClass.RECEIVE_DATA;
			handler.sendMessage(msg);


			super.onCharacteristicChanged(gatt, characteristic);
		}

	}

}
