/*
 * Drives the main activity as the launcher intent starts it and checks which URL its WebView loads
 * in each case. The cases are a fresh start, a stored hometown with or without its setting, the
 * Home entries, link taps, Back after a load error and a restart. launch, turnOn and url are
 * shared helpers that the other screen tests reuse to start the app, flip a boolean setting and
 * read the shown page.
 */
package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main screen as the launcher starts it: start page, menu, links and restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SWWMetroTest {

	/**
	 * The start page expected when no hometown is to be opened; the other tests compare against it
	 * too.
	 */
	static final String HOME = "http://droid.metro-maps.example/home?app=1";

	/**
	 * Uses the package's real launch intent, so the activity gets the same intent as a start from
	 * the launcher; setup brings it to resumed and visible.
	 */
	static ActivityController<SWWMetro> launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.welsara.droid.sww");
		return Robolectric.buildActivity(SWWMetro.class, launch).setup();
	}

	static void turnOn(String key) {
		// commit writes synchronously, so the value is in place before the next activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
	}

	static String url(SWWMetro metro) {
		// Reads the last URL passed to the WebView's load, not where a real page would have
		// navigated.
		return shadowOf(metro.m_webView).getLastLoadedUrl();
	}

	@Test
	public void startLoadsHomePage() {
		assertEquals(HOME, url(launch().get()));
	}

	@Test
	public void startOpensStoredHometownOnlyWhenAskedTo() {
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "Paris", "paris");
		// A stored hometown alone changes nothing; only with checkUseHownTown on does a start open
		// the city page, and the clear code counts as no hometown.
		assertEquals(HOME, url(launch().get()));
		turnOn("checkUseHownTown");
		assertEquals("http://droid.metro-maps.example/city/paris", url(launch().get()));
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "No hometown", SWWCityList.HOMETOWN_CLEAR_CITY_CODE);
		assertEquals(HOME, url(launch().get()));
	}

	@Test
	public void homeMenuAndHomeButtonGoHomeWithHistoryCleared() {
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "Rome", "rome");
		SWWMetro metro = launch().get();
		// The flag is set after launch, yet both buttons open the hometown, so the setting is read
		// when the button is pressed, not at start.
		turnOn("checkUseHownTown");
		for (int id : new int[] { R.id.m_main_home, android.R.id.home }) {
			// Another page is loaded first so that the return to the hometown, and the history
			// clearing, show up on each pass.
			metro.m_webView.loadUrl("http://droid.metro-maps.example/line/1");
			ShadowWebView web = shadowOf(metro.m_webView);
			assertTrue(shadowOf(metro).clickMenuItem(id));
			assertEquals("http://droid.metro-maps.example/city/rome", web.getLastLoadedUrl());
			assertTrue(web.wasClearHistoryCalled());
		}
	}

	@Test
	public void settingsOpensPrefsAndExitFinishes() {
		SWWMetro metro = launch().get();
		shadowOf(metro).clickMenuItem(R.id.m_main_prefs);
		assertEquals(SWWPrefs.class.getName(), shadowOf(metro).getNextStartedActivity().getComponent().getClassName());
		assertFalse(metro.isFinishing());
		shadowOf(metro).clickMenuItem(R.id.m_main_exit);
		assertTrue(metro.isFinishing());
	}

	@Test
	public void siteLinksStayOtherLinksGoToAnotherApp() {
		SWWMetro metro = launch().get();
		WebViewClient client = shadowOf(metro.m_webView).getWebViewClient();
		// A link on the site is loaded in the WebView and reported as handled.
		assertTrue(client.shouldOverrideUrlLoading(metro.m_webView, "http://droid.metro-maps.example/city/rome"));
		assertEquals("http://droid.metro-maps.example/city/rome", url(metro));
		// A foreign link becomes an ACTION_VIEW intent for another app while the WebView keeps its
		// page.
		assertTrue(client.shouldOverrideUrlLoading(metro.m_webView, "http://other.example.org/page"));
		Intent view = shadowOf(metro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://other.example.org/page", view.getDataString());
		assertEquals("http://droid.metro-maps.example/city/rome", url(metro));
		// A link that no app handles is ignored.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(metro.m_webView, "unknown:page"));
		assertEquals("http://droid.metro-maps.example/city/rome", url(metro));
	}

	@Test
	public void backWalksHistoryUntilALoadError() {
		SWWMetro metro = launch().get();
		WebView web = metro.m_webView;
		// The shadow's back history is faked so that Back is consumed by goBack rather than
		// finishing the screen.
		shadowOf(web).setCanGoBack(true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(metro.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// After a load error the error page from assets is shown and Back stops walking history,
		// so the goBack count stays at one.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url(metro));
		assertEquals("file:///android_asset/no_network.html", url(metro));
		metro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void restartReloadsTheShownPage() {
		ActivityController<SWWMetro> controller = launch();
		// recreate destroys and rebuilds the activity, and the new one shows the page the old one
		// had.
		controller.get().m_webView.loadUrl("http://droid.metro-maps.example/city/rome");
		controller.recreate();
		assertEquals("http://droid.metro-maps.example/city/rome", url(controller.get()));
	}
}
