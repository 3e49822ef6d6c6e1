/*
 * Starts the app the way the launcher does, then checks that MainActivity comes up with its views,
 * its collect fragment and a Bluetooth instance, and saves a picture of the window.
 */
package com.velroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velroto.sdk.BluetoothClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's launcher entry opens MainActivity; its window is saved as
 * target/main.png.
 */
public class StartTest extends LampTestBase {

	@Test
	public void launcherOpensMainActivity() throws Exception {
		// The intent comes from the manifest's launcher entry; if no entry matched, launch would
		// be null and the next line would throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velroto.activity");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume and makes the window visible, so the views and
		// fragments checked below exist.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		for (int id : new int[] { R.id.tv_main_state, R.id.main_color_picker, R.id.bt_main_timing,
				R.id.bt_main_map, R.id.bt_main_add, R.id.lv_collect }) {
			assertNotNull(activity.findViewById(id));
		}
		assertNotNull(BluetoothClass.getBluetoothClass());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("collectFragment") instanceof CollectFragment);

		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws for a zero width or height, so this needs the decor view to
		// have a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if there is no
		// target directory.
		FileOutputStream out = new FileOutputStream(new File("target", "main.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
