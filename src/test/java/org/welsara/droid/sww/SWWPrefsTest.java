/*
 * Opens the settings activity the way the main screen's menu does and checks its hometown row and
 * hometown checkbox. openPrefs and clickRow are reused by the picker tests to reach the settings
 * screen and tap a row by position.
 */
package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SWWPrefsTest {

	static ActivityController<SWWPrefs> openPrefs() {
		SWWMetro metro = SWWMetroTest.launch().get();
		shadowOf(metro).clickMenuItem(R.id.m_main_prefs);
		Intent intent = shadowOf(metro).getNextStartedActivity();
		return Robolectric.buildActivity(SWWPrefs.class, intent).setup();
	}

	static void clickRow(SWWPrefs prefs, int position) {
		ListView list = prefs.getListView();
		// Passes the row's own id so the click matches a real tap on the list.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void hometownShowsTheStoredNameAndOpensThePicker() {
		ActivityController<SWWPrefs> controller = openPrefs();
		SWWPrefs prefs = controller.get();
		// With nothing stored, the summary falls back to No hometown.
		assertEquals("No hometown", prefs.findPreference("selectHomeTown").getSummary());
		clickRow(prefs, 2);
		Intent picker = shadowOf(prefs).getNextStartedActivity();
		assertEquals(SWWCityList.class.getName(), picker.getComponent().getClassName());

		// The name changes while the screen is paused and the summary shows it after resume, so
		// the summary is refreshed there.
		controller.pause();
		PrefManager.setHomeTownInfo(prefs, "Vienna", "vienna");
		controller.resume();
		assertEquals("Vienna", prefs.findPreference("selectHomeTown").getSummary());

		shadowOf(prefs).clickMenuItem(android.R.id.home);
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void tickedHometownBoxMakesTheNextStartOpenTheHometown() {
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "Vienna", "vienna");
		// Row 1 is the checkbox; ticking it stores the flag that makes the next start open the
		// hometown.
		clickRow(openPrefs().get(), 1);
		assertEquals("http://droid.metro-maps.example/city/vienna", SWWMetroTest.url(SWWMetroTest.launch().get()));
	}
}
