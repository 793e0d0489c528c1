package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.selrano.noticias.R;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class CitySectionActivityTwitterTest {

	private final AndroidHost host = new AndroidHost();

	@Before
	public void newProcess() {
		AndroidHost.newProcess();
	}

	private void open(ListView list, String name) {
		assertTrue(host.runUntil(() -> TwitterFlow.filled(list), 15000));
		for (int i = 0; i < list.getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			if (name.equals(row.getString(row.getColumnIndexOrThrow("section_name")))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(name);
	}

	@Test
	public void seguirOnTheCityTwitterTabSignsInThenFollowsAndTurnsIntoSiguiendo() throws Exception {
		host.launch();
		assertTrue(host.runUntil(() -> host.current() instanceof HomepageActivity, 30000));
		Activity home = host.current();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Secciones");
		open((ListView) home.findViewById(R.id.seccioneslistview), "Noticias por Ciudad");
		assertTrue(host.runUntil(() -> host.current() instanceof SubSectionListActivity, 5000));
		open((ListView) host.current().findViewById(R.id.subsectionlistview), "Chicago");
		assertTrue(host.runUntil(() -> host.current() instanceof CitySectionActivity, 10000));
		Activity city = host.current();
		((TabHost) city.findViewById(R.id.city_sections_tabhost)).setCurrentTabByTag("Twitter");
		assertTrue(host.runUntil(() -> TwitterFlow.filled(city.findViewById(R.id.section_tweeter_listview)), 15000));

		Button seguir = (Button) city.findViewById(R.id.seguir_button);
		assertEquals("Seguir", seguir.getText().toString());
		seguir.performClick();
		TwitterFlow.allow(host);
		assertTrue(host.runUntil(() -> "Siguiendo".equals(seguir.getText().toString()), 10000));
		assertTrue(host.runUntil(() -> "Ahora sigues a Noticias Chicago".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// read again, signed in: the account's friendship is asked, and the follow was kept
		shadowOf(city).clickMenuItem(R.id.refresh);
		View loading = city.findViewById(R.id.loading_twitter);
		assertTrue(host.runUntil(() -> loading.getVisibility() == View.GONE, 15000));
		assertEquals("Siguiendo", seguir.getText().toString());
	}
}
