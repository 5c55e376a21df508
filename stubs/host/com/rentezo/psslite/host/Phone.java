/*
 * Stand-in for the phone that runs the app (Robolectric is the host): a device with a camera, a
 * mounted SD card and the media store stand-in. Its start() launches the manifest's launcher
 * activity, prints the texts on the screen and writes a PNG of it under target/.
 * Run it with: mvn -q test -Dtest=Phone
 */
package com.rentezo.psslite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	/**
	 * Makes the device: a camera, a mounted SD card and the media store, if it has none yet.
	 */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreStandIn)) {
			Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		}
		return app;
	}

	/**
	 * Launches the manifest's launcher activity on the device, as the home screen does.
	 */
	public static Activity launch() throws ClassNotFoundException {
		Application app = device();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * Prints the texts that show on the screen, then writes a PNG of it.
	 */
	public static void show(Activity activity, String png) throws Exception {
		View screen = activity.getWindow().getDecorView();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println((view.isEnabled() ? "[ " : "[ (disabled) ") + ((TextView) view).getText() + " ]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getClass().getSimpleName() + " started");
		show(activity, "target/" + activity.getClass().getSimpleName() + ".png");
	}
}
