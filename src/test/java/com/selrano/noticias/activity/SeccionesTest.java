/*
 * Drives the homepage's Secciones tab through the app's activities and checks what each kind of
 * section row opens. Deportes opens its item list directly, Entretenimiento opens a list of its
 * containers first, and Noticias por Ciudad lists cities whose rows open a city page. Every test
 * starts from the homepage through the shared host and goes screen by screen, asserting header
 * captions and row titles. Two tests change the content provider before acting. One deletes a
 * video row, and the other puts a stale title in place, so the assertions observe how the app
 * copes with each change.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.mercury.M3Manager;

import start.AndroidHost;

/** The Secciones tab: each kind of section opens the screen that lists it; a section's Refresh. */
@RunWith(RobolectricTestRunner.class)
public class SeccionesTest {

	/**
	 * JUnit builds a new test object for each test method, so every test gets its own host.
	 */
	private final AndroidHost host = new AndroidHost();

	/**
	 * The Secciones tab is the third tab (index 2), and its title must read "Secciones"; the list
	 * is expected to hold three section rows.
	 */
	private ListView secciones() {
		HomepageActivity home = FromHome.open(host);
		FromHome.tab(home, android.R.id.tabhost, 2, "Secciones");
		return FromHome.rows(host, home, R.id.seccioneslistview, 3);
	}

	/**
	 * Tapping Deportes goes straight to a SectionActivity and skips the sub-section list, so two
	 * tests use it as the section with one container.
	 */
	private SectionActivity deportes() {
		FromHome.tap(secciones(), R.id.txtSectionName, "Deportes");
		return FromHome.next(host, SectionActivity.class);
	}

	/** Taps the named row of Secciones; returns the list it opens, once its header and its two rows are checked. */
	private ListView subSections(String name, String first, String second) {
		FromHome.tap(secciones(), R.id.txtSectionName, name);
		SubSectionListActivity list = FromHome.next(host, SubSectionListActivity.class);
		// The header must equal the tapped row's label, because the same name serves as both.
		assertEquals(name, ((TextView) list.findViewById(R.id.txtSubSectionHeader)).getText().toString());
		ListView rows = FromHome.rows(host, list, R.id.subsectionlistview, 2);
		// Asserts exactly two rows on the adapter, so an extra container would fail the test.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(first, FromHome.text(rows, 0, R.id.txtSectionName));
		assertEquals(second, FromHome.text(rows, 1, R.id.txtSectionName));
		return rows;
	}

	@Test
	public void aSectionWithOneContainerOpensItsItems() {
		SectionActivity section = deportes();
		assertEquals("Deportes", ((TextView) section.findViewById(R.id.txtSectionHeaderCaption)).getText().toString());
		ListView items = FromHome.rows(host, section, R.id.section_listview, 2);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("El equipo local gana el clásico", FromHome.text(items, 0, R.id.txtContentTitle));
		assertEquals("Maratón de Miami bate su récord de inscritos", FromHome.text(items, 1, R.id.txtContentTitle));
	}

	@Test
	public void aSectionWithSeveralContainersListsThemAndOneOpensItsItems() {
		// Entretenimiento lists Cine and then Música; this test goes on with the second row.
		ListView containers = subSections("Entretenimiento", "Cine", "Música");

		FromHome.tap(containers, R.id.txtSectionName, "Música");
		SectionActivity section = FromHome.next(host, SectionActivity.class);
		assertEquals("Música", ((TextView) section.findViewById(R.id.txtSectionHeaderCaption)).getText().toString());
		ListView items = FromHome.rows(host, section, R.id.section_listview, 2);
		assertEquals("Gira de reguetón pasa por Chicago", FromHome.text(items, 0, R.id.txtContentTitle));
	}

	@Test
	public void aVideoTappedWithoutItsVideoRowLeavesTheNextVideoPlaying() {
		// Cine's list holds five items, and the test taps positions 2 and 3 below.
		FromHome.tap(subSections("Entretenimiento", "Cine", "Música"), R.id.txtSectionName, "Cine");
		SectionActivity section = FromHome.next(host, SectionActivity.class);
		ListView items = FromHome.rows(host, section, R.id.section_listview, 5);
		// Removes the video row for 1313, the video at position 2, so that position's item has no
		// video behind it. The tap on position 3 must still start the player on 1314.
		section.getContentResolver().delete(ContentList.VIDEO_URI, "video_id=1313", null);
		Screens.tapRow(host, items, 2);
		Screens.tapRow(host, items, 3);
		Screens.player(host, section, "1314");
	}

	@Test
	public void noticiasPorCiudadListsTheCitiesAndACityOpensItsPage() {
		ListView cities = subSections("Noticias por Ciudad", "Miami", "Chicago");

		FromHome.tap(cities, R.id.txtSectionName, "Chicago");
		// A city row opens a CitySectionActivity, not the SectionActivity that other containers
		// open.
		CitySectionActivity city = FromHome.next(host, CitySectionActivity.class);
		assertEquals("Chicago", ((TextView) city.findViewById(R.id.city_section_header_caption)).getText().toString());
	}

	@Test
	public void refreshFetchesTheSectionsOwnContainerAgain() {
		SectionActivity section = deportes();
		ListView items = FromHome.rows(host, section, R.id.section_listview, 2);
		// The device holds an older copy of the section's container (6861401): only a fetch of that container
		// brings the server's title back.
		M3Manager.getDataManagerInstance().getContainer(6861401).setExpressedVersionNumber(0);
		// Overwrites item 1301's stored title, so a refresh that skipped the fetch would leave
		// "Titular viejo" on screen.
		ContentValues old = new ContentValues();
		old.put("item_title", "Titular viejo");
		section.getContentResolver().update(ContentList.CONTENT_URI, old, "item_id=1301", null);

		// Refresh shows a loading dialog. The test waits up to 15 seconds for it to close, which
		// marks the end of the fetch.
		shadowOf(section).clickMenuItem(R.id.refresh);
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(host.runUntil(() -> !loading.isShowing(), 15000));
		// Reads the same ListView obtained before the refresh, so the new title must reach the
		// list already on screen.
		assertEquals("El equipo local gana el clásico", FromHome.text(items, 0, R.id.txtContentTitle));
	}
}
