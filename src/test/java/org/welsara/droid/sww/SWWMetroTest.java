package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SWWMetroTest {

	@Test
	public void startLoadsHome() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.welsara.droid.sww");
		SWWMetro metro = Robolectric.buildActivity(SWWMetro.class, launch).setup().get();
		assertEquals(PrefManager.SWW_URL + "/home?app=1", shadowOf(metro.m_webView).getLastLoadedUrl());
	}
}
