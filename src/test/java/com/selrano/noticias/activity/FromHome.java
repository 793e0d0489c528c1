package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrano.noticias.R;

import start.AndroidHost;

/** Test steps shared by the screen tests: the app from its launcher, and the taps a user makes. */
final class FromHome {

	private FromHome() {
	}

	/** Opens the app from its launcher, as a new process, and waits for the homepage. */
	static HomepageActivity open(AndroidHost host) {
		AndroidHost.newProcess();
		host.launch();
		assertTrue(host.runUntil(() -> host.current() instanceof HomepageActivity, 20000));
		return (HomepageActivity) host.current();
	}

	/** From the homepage: Secciones, "Noticias por Ciudad", then the city. */
	static CitySectionActivity city(AndroidHost host, String name) {
		HomepageActivity home = open(host);
		tab(home, android.R.id.tabhost, 2, "Secciones");
		tap(rows(host, home, R.id.seccioneslistview, 3), R.id.txtSectionName, "Noticias por Ciudad");
		SubSectionListActivity cities = next(host, SubSectionListActivity.class);
		tap(rows(host, cities, R.id.subsectionlistview, 2), R.id.txtSectionName, name);
		return next(host, CitySectionActivity.class);
	}

	/** Taps the indicator of tab index and checks that the tab tag shows. */
	static void tab(Activity a, int tabHostId, int index, String tag) {
		TabHost tabs = (TabHost) a.findViewById(tabHostId);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		assertEquals(tag, tabs.getCurrentTabTag());
	}

	/** Waits until the list shows at least count rows. */
	static ListView rows(AndroidHost host, Activity a, int listId, int count) {
		final ListView list = (ListView) a.findViewById(listId);
		assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count, 15000));
		return list;
	}

	/** The text that row position shows in the TextView textId. */
	static String text(ListView list, int position, int textId) {
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/** Taps the row that shows text in its TextView textId. */
	static void tap(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(list, i, textId))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		fail("no row " + text);
	}

	/** Waits until the app has opened an activity of the class, and returns it. */
	static <T extends Activity> T next(AndroidHost host, Class<T> cls) {
		assertTrue(cls.getSimpleName(), host.runUntil(() -> cls.isInstance(host.current()), 10000));
		return cls.cast(host.current());
	}
}
