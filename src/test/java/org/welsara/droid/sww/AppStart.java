/*
 * Boots the app's launcher activity through the full Robolectric lifecycle, then prints the page
 * the first screen loaded and the menu entries it offers. This lets the running app be watched
 * without a device, and a system property can swap the site URL before the activity is built.
 */
package org.welsara.droid.sww;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as Android does, with Robolectric as its host: the launcher activity of the
 * packaged manifest goes through create, start, resume and visible, and the screen's URL and menu
 * titles are printed. -Dsww.url=http://127.0.0.1:8080 points the app at the site's stand-in in
 * stubs/. Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The override goes into the static field before the activity exists, so it is in place
		// when the screen starts; without the property the built-in value stays.
		String site = System.getProperty("sww.url");
		if (site != null) {
			PrefManager.SWW_URL = site;
		}
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the packaged manifest, so the activity started is
		// whichever one declares the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The component's class is loaded by name; asSubclass throws ClassCastException if it is
		// not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();

		WebView web = activity.findViewById(R.id.webview);
		// The shadow records the last URL handed to the WebView, or null if nothing was loaded.
		System.out.println("WebView: " + shadowOf(web).getLastLoadedUrl());
		// The window builds the options menu through onCreatePanelMenu.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}
}
