/*
 * Tests the hometown picker reached from Settings: loading the city list on a background task,
 * showing it sorted with flags and country names, marking and storing the chosen hometown. It also
 * covers falling back to the bundled list when no downloaded list exists or it cannot be parsed.
 * Helpers open the picker through the real settings tap, can hold the background load until the
 * test releases it, and render each row fresh from the adapter into a comparable string.
 * writeCityList is shared with the download test to seed the app's citylist.xml.
 */
package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The hometown picker, opened from Settings, Hometown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SWWCityListTest {

	/**
	 * The bundled list as its rows render, city then country: the clearing entry first, then the
	 * cities sorted by name.
	 */
	static final List<String> BUNDLED = Arrays.asList("No hometown;Clears the hometown", "Berlin;Germany",
			"London;United Kingdom", "Madrid;Spain", "Montreal;Canada", "Moscow;Russia", "Munich;Germany",
			"New York;USA", "Paris;France", "Prague;Czech Republic", "Rome;Italy", "Tokyo;Japan", "Vienna;Austria");

	static ActivityController<SWWCityList> openPicker() {
		SWWPrefs prefs = SWWPrefsTest.openPrefs().get();
		// Row 2 of the settings list is the hometown entry; the picker is built from the intent
		// that tap started, so it sees the same extras.
		SWWPrefsTest.clickRow(prefs, 2);
		Intent intent = shadowOf(prefs).getNextStartedActivity();
		return Robolectric.buildActivity(SWWCityList.class, intent).setup();
	}

	/** Opens the picker and waits for its list to load. */
	static ActivityController<SWWCityList> openLoaded() throws Exception {
		ActivityController<SWWCityList> controller = openPicker();
		// get blocks until the background load finishes; idling the main looper then runs its
		// result step so the rows exist.
		controller.get().m_tsk.get();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Holds the list loads until the test runs them. */
	static PausedExecutorService holdLoads() {
		PausedExecutorService executor = new PausedExecutorService();
		// AsyncTask work goes to this executor and waits there until runAll, so a test can look at
		// the screen mid-load.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return executor;
	}

	static View row(SWWCityList list, int position) {
		// A null convertView makes the adapter build a new row, so each call reflects the current
		// data and checked state.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	/** Each row as "city;country", with ";checked" behind the checked one. */
	static List<String> rows(SWWCityList list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			View row = row(list, i);
			String text = ((TextView)row.findViewById(R.id.txtCityName)).getText() + ";"
					+ ((TextView)row.findViewById(R.id.txtCountryName)).getText();
			rows.add(((RadioButton)row.findViewById(R.id.radioHomeTown)).isChecked() ? text + ";checked" : text);
		}
		return rows;
	}

	static Bitmap flag(SWWCityList list, int position) {
		// The flag must be set as a BitmapDrawable; the cast throws otherwise.
		return ((BitmapDrawable)((ImageView)row(list, position).findViewById(R.id.imgFlag)).getDrawable()).getBitmap();
	}

	static List<String> checked(List<String> rows, int position) {
		// Works on a copy so the shared constant list is never changed.
		List<String> copy = new ArrayList<String>(rows);
		copy.set(position, copy.get(position) + ";checked");
		return copy;
	}

	@Test
	public void withoutDownloadedListShowsTheBundledOneSorted() throws Exception {
		PausedExecutorService loads = holdLoads();
		SWWCityList list = openPicker().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog stays up while the load is held and is gone once its result has run.
		assertTrue(progress.isShowing());
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		// With no hometown stored, the clearing entry is the checked one.
		assertEquals(checked(BUNDLED, 0), rows(list));

		// The clearing row shows the system delete icon and each city row the flag for its
		// country, so rows for different countries differ.
		assertTrue(flag(list, 0).sameAs(BitmapFactory.decodeResource(list.getResources(), android.R.drawable.ic_delete)));
		CountryFlags flags = new CountryFlags(list.getResources());
		assertTrue(flag(list, 1).sameAs(flags.getFlag("GERMANY")));
		assertTrue(flag(list, 2).sameAs(flags.getFlag("UNITED_KINGDOM")));
		assertFalse(flag(list, 1).sameAs(flag(list, 2)));
	}

	@Test
	public void storedHometownIsChecked() throws Exception {
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "Paris", "paris");
		// Paris sits at index 8 of the bundled list, so storing it checks that row.
		assertEquals(checked(BUNDLED, 8), rows(openLoaded().get()));
	}

	@Test
	public void okUpAndBackStoreTheTappedCityCancelDoesNot() throws Exception {
		SWWCityList list = openLoaded().get();
		// Tapping Madrid at index 3 only moves the check; Cancel finishes without storing, leaving
		// the code null.
		list.getListView().performItemClick(null, 3, 3);
		assertEquals(checked(BUNDLED, 3), rows(list));
		list.findViewById(R.id.btn_cancel).performClick();
		assertTrue(list.isFinishing());
		assertNull(PrefManager.getHomeTownCode(list));

		list = openLoaded().get();
		list.getListView().performItemClick(null, 3, 3);
		// OK stores both the city's code and its display name.
		list.findViewById(R.id.btn_ok).performClick();
		assertTrue(list.isFinishing());
		assertEquals("madrid", PrefManager.getHomeTownCode(list));
		assertEquals("Madrid", PrefManager.getHomeTownName(list));

		list = openLoaded().get();
		list.getListView().performItemClick(null, 10, 10);
		// The action-bar Home button stores the tapped city too, here Rome at index 10.
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
		assertEquals("rome", PrefManager.getHomeTownCode(list));

		list = openLoaded().get();
		list.getListView().performItemClick(null, 11, 11);
		// Back also stores the tapped city, here Tokyo at index 11.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("tokyo", PrefManager.getHomeTownCode(list));
	}

	@Test
	public void noHometownEntryClearsTheHometown() throws Exception {
		PrefManager.setHomeTownInfo(RuntimeEnvironment.getApplication(), "Paris", "paris");
		SWWMetroTest.turnOn("checkUseHownTown");
		SWWCityList list = openLoaded().get();
		// Row 0 is the clearing entry; choosing it removes the stored code, so a later start opens
		// the start page even with the hometown setting on.
		list.getListView().performItemClick(null, 0, 0);
		list.findViewById(R.id.btn_ok).performClick();
		assertNull(PrefManager.getHomeTownCode(list));
		assertEquals(SWWMetroTest.HOME, SWWMetroTest.url(SWWMetroTest.launch().get()));
	}

	@Test
	public void cancellingTheLoadShowsTheEmptyText() {
		PausedExecutorService loads = holdLoads();
		SWWCityList list = openPicker().get();
		// The dialog is cancelled before the held load runs, so when the load later completes the
		// screen still has no adapter and shows the empty text.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No cities to show.", ((TextView)list.findViewById(android.R.id.empty)).getText().toString());
		assertEquals(null, list.getListAdapter());
	}

	@Test
	public void restartKeepsTheListAndTheCheckedRow() throws Exception {
		ActivityController<SWWCityList> controller = openLoaded();
		controller.get().getListView().performItemClick(null, 5, 5);
		controller.recreate();
		// A restart after loading keeps the list and the checked row without starting a new task,
		// so the task field is null.
		assertNull(controller.get().m_tsk);
		assertEquals(checked(BUNDLED, 5), rows(controller.get()));

		// A restart while the list loads loads it again.
		PausedExecutorService loads = holdLoads();
		controller = openPicker();
		// runAll runs every held load, including any started by the rebuilt screen, before its
		// rows are read.
		controller.recreate();
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(checked(BUNDLED, 0), rows(controller.get()));
	}

	@Test
	public void downloadedListIsShownAndAMalformedOneFallsBack() throws Exception {
		// The downloaded list replaces the bundled one entirely; it is shown sorted, with country
		// names added and the clearing entry still first.
		writeCityList(new String(Files.readAllBytes(Paths.get("stubs/site/cities.xml")), "UTF-8"));
		assertEquals(Arrays.asList("No hometown;Clears the hometown;checked", "Berlin;Germany", "Lisbon;Portugal",
				"London;United Kingdom", "Paris;France", "Stockholm;Sweden", "Vienna;Austria"), rows(openLoaded().get()));
		// The city tag is never closed, so parsing fails and the bundled list is shown instead.
		writeCityList("<cities><city code=\"stockholm\" name=\"Stockholm\"></cities>");
		assertEquals(checked(BUNDLED, 0), rows(openLoaded().get()));
	}

	static void writeCityList(String xml) throws Exception {
		// Mode 0 is private, and without append the file is replaced, so each call leaves exactly
		// this XML.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("citylist.xml", 0);
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}
}
