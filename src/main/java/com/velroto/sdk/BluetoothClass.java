/*
 * Manages one process-wide Bluetooth session: scanning, connecting to one or more devices,
 * tracking each device's state, and routing data and readings between connection services and the
 * app's listeners. Every event passes through the handler, which each BluetoothConnectionService
 * receives when created. The handler updates the state maps and then calls the matching listener.
 * A connect first files its service in connectingServiceMap, and only STATE_CONNECTED moves it
 * into connectionServiceMap, which sends, reads and disconnects use. Listeners must be set before
 * searching or connecting, because the handler calls them without null checks.
 */
package com.velroto.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velroto.activity.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class BluetoothClass {

	/**
	 * All these codes share the handler's what values. Search states are negative, connection
	 * states are 0 to 4, battery and signal readings are 5 and 6, and incoming data is 10.
	 */
	public static final int STATE_SEARCH_OVER = -1;
	public static final int STATE_SEARCH_IN = -2;
	
	public static final int STATE_DISCONNECT = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_CONNECTION = 2;
	public static final int STATE_LOSE_CONNECTION = 3;
	public static final int STATE_CONNECTION_FAILED = 4;
	public static final int READ_ELECTRICITY = 5;
	public static final int READ_RSSI = 6;
	public static final int RECEIVE_DATA = 10;
	
	public BluetoothConnectionService connectionService;
	public BluetoothSearchible searchible;
	public BluetoothConnectible connectible;
	public BluetoothConnectible1 connectible1;
	
	Context context;
	/**需要的设备**/
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothManager bluetoothManager;
	private BluetoothSearchService searchService;
	/**蓝牙扫描状态**/
	private int bluetoothSearchState;
	/**蓝牙当前连接设备**/
	private BluetoothDevice device;
	
	Message msg;
	int bluetoothConnectedState = -1;
	/**针对连接蓝牙多台发送不同数据**/
	private boolean isConnectedAll = false;
	
	/**
	 * Holds STATE_CONNECTION or STATE_CONNECTED per device; the entry is removed on lost
	 * connection, disconnect or failure.
	 */
	private Map<BluetoothDevice,Integer> connectedStateMap;
	private Map<BluetoothDevice,BluetoothConnectionService> connectionServiceMap;
	/**The service that each device's latest connect started**/
	private Map<BluetoothDevice,BluetoothConnectionService> connectingServiceMap;
	
	
	private MyApplication application = MyApplication.getInstance();
	/**
	 * Built with no looper argument, so it is bound to the looper of the thread that first calls
	 * Initialize, and every listener callback runs on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Search messages carry no device, so this cast gives null for them.
			BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
			switch (msg.what) {
			case STATE_SEARCH_IN:
				bluetoothSearchState = STATE_SEARCH_IN;
				searchible.SearchState(STATE_SEARCH_IN);
				break;
			case STATE_SEARCH_OVER:
				bluetoothSearchState = STATE_SEARCH_OVER;
				searchible.SearchState(STATE_SEARCH_OVER);
				break;
			case STATE_CONNECTED:
				setDevice(bluetoothDevice);
				// The service that connectBluetooth started for this device becomes its active
				// service here. Before this message, the device cannot be written to or read.
				connectionServiceMap.put(bluetoothDevice, connectingServiceMap.get(bluetoothDevice));
				connectedStateMap.put(bluetoothDevice, STATE_CONNECTED);
				bluetoothConnectedState = STATE_CONNECTED;
				connectible.ConnectState(STATE_CONNECTED,bluetoothDevice);
				break;
			case STATE_LOSE_CONNECTION:
				connectedStateMap.remove(bluetoothDevice);
				connectionServiceMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_LOSE_CONNECTION;
				if (bluetoothDevice!=null) {
					connectible.ConnectState(STATE_LOSE_CONNECTION,bluetoothDevice);
				}
				
				break;
			case STATE_DISCONNECT:
				connectedStateMap.remove(bluetoothDevice);
				connectionServiceMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_DISCONNECT;
				connectible.ConnectState(STATE_DISCONNECT,bluetoothDevice);
				break;
			case STATE_CONNECTION_FAILED:
				connectedStateMap.remove(bluetoothDevice);
				bluetoothConnectedState = STATE_CONNECTION_FAILED;
				connectible.ConnectState(STATE_CONNECTION_FAILED,bluetoothDevice);
				break;		
			case STATE_CONNECTION:
				connectedStateMap.put(bluetoothDevice, STATE_CONNECTION);
				bluetoothConnectedState = STATE_CONNECTION;
				connectible.ConnectState(STATE_CONNECTION,bluetoothDevice);	
				break;		
			case READ_ELECTRICITY:
				Bundle b = msg.getData();
				String ele = b.getString("ele");
				connectible.getEle(ele);
				break;
			case READ_RSSI:
				Bundle bb = msg.getData();
				int rssi = bb.getInt("rssi");
				connectible.getrssi(rssi);
				break;
			case RECEIVE_DATA:
				Bundle buss = msg.getData();
				byte[] data = buss.getByteArray("data");
				// The application flag picks the listener: connectible1 gets the bytes without a
				// device; otherwise connectible gets them together with the sending device.
				if (application.isCarmea) {
					connectible1.sendData(data);
				}else {
					connectible.sendData(data,bluetoothDevice);
				}
				break;
			default:
				break;
			}
		}

	};
	/**蓝牙信号接口**/
	public interface BluetoothConnectible1{
		public void ConnectState(int state,BluetoothGatt bluetoothGatt);
		public void sendData(byte[] dataObject);
	}
	
	
	/**蓝牙信号接口**/
	public interface BluetoothConnectible{
		public void ConnectState(int state,BluetoothDevice device);
		public void sendData(byte[] dataObject,BluetoothDevice device);
		public void getEle(String ele);
		public void getrssi(int rssi);
	}
	/**蓝牙搜索到的设备**/
	public interface  BluetoothSearchible{
		public void BluetoothDevices(BluetoothDevice device, int rssi);
		public void SearchState(int state);
	}
	
	public BluetoothDevice getDevice() {
		return device;
	}
	/**
	 * Makes this device the target of sendData, readEle, getRssi and setIsAlam. If a state is
	 * known for it, that state is copied into bluetoothConnectedState.
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
		if (connectedStateMap.get(device)!=null) {
			this.bluetoothConnectedState = connectedStateMap.get(device);
		}
	}
	public void setIsAlam(byte[] data){
		BluetoothConnectionService connectionService = connectionServiceMap.get(device);
		if (connectionService!=null) {
			connectionService.setAlam(data);
		}
		
	}
	

	public int getBluetoothSearchState() {
		return bluetoothSearchState;
	}

	public int getBluetoothConnectedState() {
		return bluetoothConnectedState;
	}
	public void setBluetoothConnectedState(int bluetoothConnectedState) {
		this.bluetoothConnectedState = bluetoothConnectedState;
	}

	public boolean isConnectedAll() {
		return isConnectedAll;
	}

	public void setConnectedAll(boolean isConnectedAll) {
		this.isConnectedAll = isConnectedAll;
	}

	public Map<BluetoothDevice, Integer> getConnectedStateMap() {
		return connectedStateMap;
	}

	private static BluetoothClass bluetoothClass;
	public static BluetoothClass getBluetoothClass() {
		return bluetoothClass;
	}
	/**
	 * The first call creates the instance with its context; later calls ignore the argument and
	 * return the same object.
	 */
	public static BluetoothClass Initialize(Context context){
		if (bluetoothClass==null) {
			bluetoothClass = new BluetoothClass(context);
		}
		return bluetoothClass;
	}
	
	@SuppressLint("NewApi")
	private BluetoothClass(Context context) {
		this.context = context;
		//Default Initialize
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		searchService = new BluetoothSearchService(bluetoothAdapter);
		connectedStateMap = new HashMap<BluetoothDevice, Integer>();
		connectionServiceMap = new HashMap<BluetoothDevice, BluetoothConnectionService>();
		connectingServiceMap = new HashMap<BluetoothDevice, BluetoothConnectionService>();
	}
	
	public void setBluetoothSearchible(BluetoothSearchible searchible){
		this.searchible = searchible;
	}
	public void setBluetoothConnectible(BluetoothConnectible connectible){
		this.connectible = connectible;
	}
	public void setConnectible1(BluetoothConnectible1 connectible1){
		this.connectible1 = connectible1;
	}
	/**
	 * 判断蓝牙是否开放
	 * @return
	 */
	public boolean isBluetoothOpen(){
		if (bluetoothAdapter!=null&&bluetoothAdapter.isEnabled()) {
			return true;
		}
		return false;
	}
	/**
	 * 扫描设备
	 */
	public void searchBluetooth(){
		// The field starts at 0, not STATE_SEARCH_IN, so the first call always starts a scan;
		// further calls while a scan runs do nothing.
		if (bluetoothSearchState!=STATE_SEARCH_IN) {
			bluetoothSearchState = STATE_SEARCH_IN;
			msg = new Message();
			msg.what = STATE_SEARCH_IN;
			handler.sendMessage(msg);
			searchService.searchBluetooth(searchible);
			// Scanning stops by itself after 12 seconds unless stopSearchBluetooth removes this
			// timeout first.
			handler.postDelayed(run_search, 12000);
		}
	}
	/**
	 * 停止扫描
	 */
	public void stopSearchBluetooth(){
		if (bluetoothSearchState==STATE_SEARCH_IN) {
			handler.removeCallbacks(run_search);
			searchService.stopSearchBluetooth();
			bluetoothSearchState = STATE_SEARCH_OVER;
			msg = new Message();
			msg.what = STATE_SEARCH_OVER;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * 继续扫描设备
	 */
	public void searchAgainBluetooth(){
		// Stop sets the state to STATE_SEARCH_OVER at once, so the search that follows starts anew
		// with a fresh 12-second timeout.
		stopSearchBluetooth();
		searchBluetooth();
	}
	/**
	 * 连接设备
	 * @param device	要连接的设备
	 */
	public void connectBluetooth(BluetoothDevice device){
		System.err.println("");
		msg = new Message();
		msg.what = STATE_CONNECTION;
		msg.obj = device;
		handler.sendMessage(msg);
		// A new service is made for each connect, and a later connect to the same device replaces
		// that device's pending entry.
		connectionService = new BluetoothConnectionService(context,handler,bluetoothAdapter);
		connectingServiceMap.put(device, connectionService);
		connectionService.connection(device);
	}
	/**
	 * 断开设备
	 */
	public void disconnectBluetooth(){
		// Closes each active service; entries leave the maps only when the handler receives a
		// disconnect or lost-connection message.
		for (BluetoothDevice device:connectionServiceMap.keySet()) {
			BluetoothConnectionService connectionService = connectionServiceMap.get(device);
			connectionService.close();
		}
	}
	
	public void disconnectBluetooth(BluetoothDevice device){
		BluetoothConnectionService connectionService = connectionServiceMap.get(device);
		if (connectionService!=null) {
			connectionService.close();
		}
	}
	/**
	 * 数据发送
	 * @param buffer
	 */
	byte[] buffer;
	public void sendData(byte[] buffer){
		this.buffer = buffer;
		// Calls within 10 ms of each other merge. After calls at 0, 3 and 6 ms, only the third
		// buffer is written, about 16 ms after the first call.
		handler.removeCallbacks(run_data);
		handler.postDelayed(run_data, 10);
	}
	public void sendData1(byte[] buffer, BluetoothDevice device){
		// Writes at once to the given device, but also replaces the shared buffer, so a pending
		// delayed send will write this buffer instead.
		this.buffer = buffer;
		BluetoothConnectionService connectionService = connectionServiceMap.get(device);
		if (connectionService!=null) {
			connectionService.write(buffer);
		}
	
	}
	/**
	 * 当前设备的信号强度，未连接时为0
	 */
	public int getRssi(){
		int rssi = 0;
		BluetoothConnectionService connectionService = connectionServiceMap.get(device);
		if (connectionService!=null) {
			rssi = connectionService.getrssi();
		}
		return rssi;
	}
	
	public void readEle(){
		BluetoothConnectionService connectionService = connectionServiceMap.get(device);
		if (connectionService!=null) {
			connectionService.readElectricity();
		}
	}
	/**扫描超时**/
	Runnable run_search = new Runnable() {

		@Override
		public void run() {
			stopSearchBluetooth();
		}
	};
	/**数据发送延迟**/
	Runnable run_data = new Runnable() {

		@Override
		public void run() {
			// With isConnectedAll set, every active service gets the same bytes. Otherwise only
			// the current device's service gets them, and nothing happens if that device has no
			// active service.
			if (isConnectedAll) {
				for (BluetoothDevice device:connectionServiceMap.keySet()) {
					BluetoothConnectionService connectionService = connectionServiceMap.get(device);
					connectionService.write(buffer);
				}
			}else {
				BluetoothConnectionService connectionService = connectionServiceMap.get(BluetoothClass.this.device);
				if (connectionService!=null) {
					connectionService.write(buffer);
				}
			}
		}
	};
	
}
