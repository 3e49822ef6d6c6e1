package com.velroto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.velroto.entity.MusicClass;
import com.velroto.sdk.BluetoothClass;
import com.velroto.sdk.Query;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

/**
 * Starts the app as Android does and plays a lamp with Robolectric's Bluetooth shadows. The app's
 * singletons outlive a test in Robolectric's sandbox, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LampTestBase {

	static final UUID SERVICE = uuid("1802"), WRITE = uuid("2a06"), NOTIFY_SERVICE = uuid("ffe0"),
			NOTIFY = uuid("ffe1"), ALARM = uuid("ffe2"), BATTERY_SERVICE = uuid("180f"), BATTERY = uuid("2a19");

	/**
	 * Expands a 16-bit id over the Bluetooth base UUID, e.g. "2a19" gives
	 * 00002a19-0000-1000-8000-00805f9b34fb.
	 */
	static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}

	@Before
	public void resetSingletons() throws Exception {
		// Only fields of the class's own type are cleared, so other statics keep their values;
		// such a field must be static, since set(null, ...) on an instance field throws.
		for (Class<?> c : new Class<?>[] { BluetoothClass.class, Query.class, MusicClass.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** MainActivity as the launcher starts it, with Bluetooth on. */
	static MainActivity startMain() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static BluetoothDevice lamp(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// On an address like "AA:BB:CC:DD:EE:01", substring(15) keeps the last two digits, giving
		// "Lamp 01".
		shadowOf(device).setName("Lamp " + address.substring(15));
		return device;
	}

	/** The lamp answers the search; MainActivity connects it and it shows its services. */
	static BluetoothGatt findAndConnect(BluetoothDevice device) {
		// Feeds the lamp into the one LE scan MainActivity started, with rssi -50 and an empty
		// scan record.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		idle();
		return answer(device);
	}

	/** The lamp that MainActivity or a test asked to connect answers with its services. */
	static BluetoothGatt answer(BluetoothDevice device) {
		java.util.List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// The newest GATT belongs to the latest connect call, so a reconnect is answered on its
		// own GATT.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
		notify.addCharacteristic(new BluetoothGattCharacteristic(ALARM, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ, 0);
		// Battery level 80 percent.
		level.setValue(new byte[] { 80 });
		battery.addCharacteristic(level);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).addDiscoverableService(notify);
		shadowOf(gatt).addDiscoverableService(battery);
		// Services are added before the connection is reported, so a discovery started on
		// connection finds all three.
		shadowOf(gatt).notifyConnection(device.getAddress());
		idle();
		return gatt;
	}

	/** Lets BluetoothClass's 10 ms send delay pass and gives what the lamp last got, or null. */
	static byte[] written(BluetoothGatt gatt) {
		// Waiting less than the 10 ms send delay would give the frame before.
		idleFor(10);
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	static byte[] frame(int... fields) {
		byte[] frame = new byte[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// Values over 127, such as 0xBB, keep their low 8 bits as a negative byte.
			frame[i] = (byte) fields[i];
		}
		return frame;
	}
}
