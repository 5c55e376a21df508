/*
 * Checks that a launch goes through DefaultApplication onto the main menu with its camera and
 * gallery buttons usable, and that a device without a camera gets a disabled camera button.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.rentezo.psslite.host.Phone;
import com.rentezo.psslite1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theAppStartsThroughDefaultApplicationOnTheMainMenu() throws Exception {
		MainActivity menu = (MainActivity) Phone.launch();

		assertTrue(menu.getApplication() instanceof DefaultApplication);
		assertTrue(menu.findViewById(R.id.camera_picker).isEnabled());
		assertTrue(menu.findViewById(R.id.gallery_picker).isShown());
	}

	@Test
	public void withoutACameraTheCameraButtonIsDisabled() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, false);

		// The activity is built directly rather than through Phone.launch, whose device setup
		// would turn the camera feature back on.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertFalse(menu.findViewById(R.id.camera_picker).isEnabled());
	}
}
