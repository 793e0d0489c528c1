/*
 * Checks the Seguir button on Chicago's Twitter tab. The first click goes through the sign-in that
 * TwitterFlow.allow grants, after which the button reads Siguiendo and a toast confirms the
 * follow. A later menu refresh must still show Siguiendo once the tab has finished loading.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.selrano.noticias.R;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class CitySectionActivityTwitterTest {

	private final AndroidHost host = new AndroidHost();

	@Test
	public void seguirOnTheCityTwitterTabSignsInThenFollowsAndTurnsIntoSiguiendo() throws Exception {
		CitySectionActivity city = FromHome.city(host, "Chicago");
		((TabHost) city.findViewById(R.id.city_sections_tabhost)).setCurrentTabByTag("Twitter");
		// Waits for at least one tweet row, so the tab has loaded before the button's text is
		// read.
		FromHome.rows(host, city, R.id.section_tweeter_listview, 1);

		Button seguir = (Button) city.findViewById(R.id.seguir_button);
		assertEquals("Seguir", seguir.getText().toString());
		seguir.performClick();
		TwitterFlow.allow(host);
		assertTrue(host.runUntil(() -> "Siguiendo".equals(seguir.getText().toString()), 10000));
		assertTrue(host.runUntil(() -> "Ahora sigues a Noticias Chicago".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// read again, signed in: the account's friendship is asked, and the follow was kept
		shadowOf(city).clickMenuItem(R.id.refresh);
		View loading = city.findViewById(R.id.loading_twitter);
		// The loading view turning GONE marks the end of the refresh. Only after that does the
		// button's text show whether the follow state came back from the friendship check.
		assertTrue(host.runUntil(() -> loading.getVisibility() == View.GONE, 15000));
		assertEquals("Siguiendo", seguir.getText().toString());
	}
}
