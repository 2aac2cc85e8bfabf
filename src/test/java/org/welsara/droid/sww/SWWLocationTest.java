/*
 * Exercises the main screen's Location menu against Robolectric's location manager. Which provider
 * is on decides whether a progress dialog waits for a fix or a dialog offers the location
 * settings. A fix that arrives while the request is live loads the location page, while cancelling
 * the dialog or rebuilding the activity drops the request so a later fix changes nothing.
 * Returning from the settings retries the request.
 */
package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Menu Location on the main screen: the fix, the location-settings dialog and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class SWWLocationTest {

	/**
	 * The page expected for the simulated fix; it carries the same latitude and longitude that
	 * deliverFix sends.
	 */
	static final String FIX_URL = "http://droid.metro-maps.example?curloc=48.1;11.5";

	private ShadowLocationManager m_locman;

	@Before
	public void setUp() {
		// Both providers start off so each test turns on only the one it needs; with none on, the
		// screen asks to open the settings.
		m_locman = shadowOf((LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		m_locman.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		m_locman.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	private void deliverFix() {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(48.1);
		loc.setLongitude(11.5);
		// The fix goes to the registered listeners; idling the main looper then runs anything it
		// posted there before the test checks.
		m_locman.simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void cancel(Dialog dialog) {
		// Uses cancel, not dismiss, so the dialog's cancel handling runs.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstFixLoadsTheLocationPage() {
		m_locman.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SWWMetro metro = SWWMetroTest.launch().get();
		shadowOf(metro).clickMenuItem(R.id.m_main_location);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The network provider alone is enough to start waiting for a fix.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		deliverFix();
		assertEquals(FIX_URL, SWWMetroTest.url(metro));
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancelledRequestDropsTheFix() {
		m_locman.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SWWMetro metro = SWWMetroTest.launch().get();
		shadowOf(metro).clickMenuItem(R.id.m_main_location);
		cancel(ShadowDialog.getLatestDialog());
		deliverFix();
		// The fix after cancelling reaches no live request, so the start page stays.
		assertEquals(SWWMetroTest.HOME, SWWMetroTest.url(metro));

		// A restart drops a pending request with the old screen.
		ActivityController<SWWMetro> controller = SWWMetroTest.launch();
		shadowOf(controller.get()).clickMenuItem(R.id.m_main_location);
		controller.recreate();
		// Rebuilding leaves no registered listener behind.
		assertTrue(m_locman.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noProviderAsksToOpenTheSettingsAndRetriesOnReturn() {
		SWWMetro metro = SWWMetroTest.launch().get();
		shadowOf(metro).clickMenuItem(R.id.m_main_location);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Declining closes the dialog and starts nothing.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertEquals(null, shadowOf(metro).getNextStartedActivity());

		shadowOf(metro).clickMenuItem(R.id.m_main_location);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(metro).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		m_locman.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The retry follows the return itself, even with a cancelled result, and finds the
		// provider now on.
		shadowOf(metro).receiveResult(settings.intent, SWWMetro.RESULT_CANCELED, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		// Cancelling the retried request drops it too, and a new one can start.
		cancel(progress);
		deliverFix();
		assertEquals(SWWMetroTest.HOME, SWWMetroTest.url(metro));
		shadowOf(metro).clickMenuItem(R.id.m_main_location);
		// A fresh request after the cancelled retry works normally.
		deliverFix();
		assertEquals(FIX_URL, SWWMetroTest.url(metro));
	}

	@Test
	public void locationAtStartupStartsARequest() {
		m_locman.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With the prefGetLocation setting on, the start itself requests a fix, with no menu tap
		// needed.
		SWWMetroTest.turnOn("prefGetLocation");
		SWWMetro metro = SWWMetroTest.launch().get();
		deliverFix();
		assertEquals(FIX_URL, SWWMetroTest.url(metro));
	}
}
