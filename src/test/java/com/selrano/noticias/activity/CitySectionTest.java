/*
 * Opens a city page through FromHome.city and checks its Lo Ultimo list: the weather row at
 * position 0 above the city's news, a video row whose video table row is missing, and a refresh
 * that must fetch the city's container again. Tests that need a changed state write it through the
 * city activity's ContentResolver. They then use the menu's refresh so the list reloads from it.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.ListView;

import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.mercury.M3Manager;

import start.AndroidHost;

/** A city's page (Lo Ultimo tab): weather row, the city's news, Refresh. */
@RunWith(RobolectricTestRunner.class)
public class CitySectionTest {

	private final AndroidHost host = new AndroidHost();

	@Test
	public void showsTheCitysWeatherAboveItsNews() {
		CitySectionActivity city = FromHome.city(host, "Miami");
		ListView list = FromHome.rows(host, city, R.id.city_section_listview, 3);
		// The weather text can arrive after the rows appear, so the test waits for a non-empty
		// location before asserting on row 0.
		assertTrue(host.runUntil(() -> FromHome.text(list, 0, R.id.txtLocation).length() > 0, 10000));
		assertEquals("Miami, FL", FromHome.text(list, 0, R.id.txtLocation));
		assertEquals("84°", FromHome.text(list, 0, R.id.listTxtTemp));
		assertEquals("Parcialmente Nublado", FromHome.text(list, 0, R.id.txtSkyStatus));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Abre un nuevo parque en la Pequeña Habana", FromHome.text(list, 1, R.id.txtContentTitle));
		assertEquals("Obras en la I-95 durante las noches", FromHome.text(list, 2, R.id.txtContentTitle));
	}

	@Test
	public void aVideoTappedWithoutItsVideoRowLeavesTheCityOpen() {
		CitySectionActivity city = FromHome.city(host, "Miami");
		FromHome.rows(host, city, R.id.city_section_listview, 3);
		// An item_order of 3 puts this item after the city's two news items. After the refresh it
		// is list position 3, behind the weather row at 0 and the news rows at 1 and 2.
		ContentValues video = new ContentValues(); // a video item of the city whose video table row is missing
		video.put("item_id", 1403);
		video.put("item_type_id", 1012);
		video.put("item_title", "Video de la ciudad");
		video.put("item_order", 3);
		video.put("publisher_container_id", 6861501);
		city.getContentResolver().insert(ContentList.CONTENT_URI, video);
		shadowOf(city).clickMenuItem(R.id.refresh);
		ListView list = FromHome.rows(host, city, R.id.city_section_listview, 4);
		assertEquals("Video de la ciudad", FromHome.text(list, 3, R.id.txtContentTitle));
		Screens.tapRow(host, list, 3);
		// A predicate that never holds just runs the looper for 500 ms. This gives any activity
		// start time to happen before the test checks that the city is still current.
		host.runUntil(() -> false, 500);
		assertSame(city, host.current());
	}

	@Test
	public void refreshFetchesTheCitysOwnContainerAgain() {
		CitySectionActivity city = FromHome.city(host, "Miami");
		ListView list = FromHome.rows(host, city, R.id.city_section_listview, 3);
		// The device holds an older copy of the city's container (6861501): only a fetch of that container brings
		// the server's title back.
		M3Manager.getDataManagerInstance().getContainer(6861501).setExpressedVersionNumber(0);
		ContentValues old = new ContentValues();
		old.put("item_title", "Titular viejo");
		city.getContentResolver().update(ContentList.CONTENT_URI, old, "item_id=1401", null);

		shadowOf(city).clickMenuItem(R.id.refresh);
		// The refresh shows this dialog and closes it when the fetch is done, so its closing is
		// the signal to read the list again.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(host.runUntil(() -> !loading.isShowing(), 15000));
		assertEquals("Abre un nuevo parque en la Pequeña Habana", FromHome.text(list, 1, R.id.txtContentTitle));
	}
}
