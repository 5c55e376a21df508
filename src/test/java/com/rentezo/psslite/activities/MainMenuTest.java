package com.rentezo.psslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rentezo.psslite1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * One day in milliseconds, 86,400,000, used to back-date the first launch.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void disclaimerAndCompanyShowTheirTextsAndDoneCloses() throws Exception {
		MainActivity menu = Photos.menu();
		int[] buttons = { R.id.menu_dislaimer, R.id.menu_company };
		int[] texts = { R.string.DisclaimerText, R.string.CompanyText };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Robolectric keeps the most recently shown alert dialog, so each pass of the loop
			// reads the one its own click opened.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(menu.getString(texts[i]), shadowOf(dialog).getMessage().toString());

			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The button's dismissal runs through the main looper, so pending tasks are run before
			// isShowing is checked.
			Photos.idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aboutAndUserPicturesOpenTheBrowser() throws Exception {
		MainActivity menu = Photos.menu();
		menu.findViewById(R.id.menu_url).performClick();
		// getNextStartedActivity removes the intent it returns, so the second click is checked
		// against its own intent.
		assertView(menu.getString(R.string.AboutURL), shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.user_pictures).performClick();
		assertView(menu.getString(R.string.BefaftSiteURL), shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void fullVersionOpensTheOfferWhoseButtonOpensTheStorePage() throws Exception {
		MainActivity menu = Photos.menu();
		menu.findViewById(R.id.full_version).performClick();
		PropagandaActivity offer = Photos.next(menu, PropagandaActivity.class);

		offer.findViewById(R.id.get_full_version).performClick();

		assertView(offer.getString(R.string.FullVersionURL), shadowOf(offer).getNextStartedActivity());
	}

	@Test
	public void theRatePromptShowsOnTheLaunchAndDayItIsDueOnly() throws Exception {
		// The threshold comes from a string resource, so the stored counts follow it if it
		// changes.
		int launches = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.RaterLaunchesUntilPrompt));
		// due by the days, one launch before the count
		rater().edit().putLong("launch_count", launches - 2).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		Photos.menu();
		assertNull(ShadowDialog.getLatestDialog());
		// the launch that is due, but the days are not
		rater().edit().putLong("launch_count", launches - 1).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
		Photos.menu();
		assertNull(ShadowDialog.getLatestDialog());
		// both due
		rater().edit().putLong("launch_count", launches - 1).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		Photos.menu();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theRatePromptAnswers() throws Exception {
		// Rate: the store page, never again
		MainActivity menu = dueMenu();
		ShadowDialog.getLatestDialog().findViewById(R.id.RateDo).performClick();
		assertView("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity());
		assertTrue(rater().getBoolean("dontshowagain", false));
		// Rate both opens the store page and dismisses the prompt.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Later: the count goes back to 0
		rater().edit().clear().commit();
		dueMenu();
		ShadowDialog.getLatestDialog().findViewById(R.id.RateRemind).performClick();
		assertEquals(0, rater().getLong("launch_count", -1));
		assertFalse(rater().getBoolean("dontshowagain", false));

		// Never
		dueMenu();
		ShadowDialog.getLatestDialog().findViewById(R.id.RateCancel).performClick();
		assertTrue(rater().getBoolean("dontshowagain", false));
		// Forgets the dialog from the previous launch, so a null after the next launch means no
		// prompt was shown then.
		ShadowDialog.reset();
		Photos.menu();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static MainActivity dueMenu() throws Exception {
		int launches = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.RaterLaunchesUntilPrompt));
		// A first launch one millisecond after the epoch puts the days long past, so the count
		// alone decides, and it is set one below the threshold.
		rater().edit().putLong("launch_count", launches - 1).putLong("date_firstlaunch", 1).commit();
		MainActivity menu = Photos.menu();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return menu;
	}

	private static SharedPreferences rater() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Checks that an intent is a VIEW of exactly the given URL.
	 */
	private static void assertView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
