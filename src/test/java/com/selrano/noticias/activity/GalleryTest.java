/*
 * Opens Gallery from row 5 of Lo Ultimo and checks the PhotoGallery. Each swipe shows the next
 * photo's counter, caption and source. The page after the last photo holds a grid of related
 * galleries, and tapping one loads that gallery at its first photo. A second test counts swipes up
 * to the interstitial ad.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.widgets.PhotoGallery;

import start.AndroidHost;

/** Gallery as Lo Ultimo opens it (gallery 1005: 3 photos, then the page of the container's other galleries). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private final AndroidHost host = new AndroidHost();
	private Gallery gallery;
	private PhotoGallery photos;

	private void open() {
		HomepageActivity home = Screens.home(host);
		Screens.tapRow(host, (ListView) home.findViewById(R.id.listview), 5);
		assertTrue(host.runUntil(() -> host.current() instanceof Gallery, 5000));
		gallery = (Gallery) host.current();
		photos = gallery.findViewById(R.id.PhotoGallery);
		assertTrue(host.runUntil(() -> photos.getSelectedView() != null, 10000));
	}

	/**
	 * Reads from the currently selected view, so it only works once open has waited for
	 * getSelectedView to be non-null.
	 */
	private String shown(int id) {
		return ((TextView) photos.getSelectedView().findViewById(id)).getText().toString();
	}

	/**
	 * Fails unless the selected position changes within 3000 ms, so a swipe that does not move the
	 * gallery cannot count toward a later check.
	 */
	private void swipe(boolean toNext) {
		int before = photos.getSelectedItemPosition();
		Screens.swipe(host, photos, toNext);
		assertTrue(host.runUntil(() -> photos.getSelectedItemPosition() != before, 3000));
	}

	@Test
	public void swipingShowsEachPhotoWithItsCaptionThenTheRelatedGalleries() {
		open();
		assertEquals("Foto 1 de 3", shown(R.id.photo_counter));
		assertEquals("Una comparsa recorre la Calle Ocho", shown(R.id.photo_caption));
		assertEquals("Foto: Ana Ríos", shown(R.id.photo_source));
		swipe(true);
		assertEquals("Foto 2 de 3", shown(R.id.photo_counter));
		assertEquals("Músicos tocan salsa en una tarima", shown(R.id.photo_caption));
		swipe(true);
		swipe(true);
		// After the third swipe the position is 3, one past the three photos, which is the page of
		// related galleries holding a single grid item.
		GridView related = photos.getSelectedView().findViewById(R.id.mainGrid);
		assertTrue(host.runUntil(() -> related.getChildCount() == 1, 3000));
		assertEquals("Así se vivió la tormenta de nieve en Chicago",
				((TextView) related.getChildAt(0).findViewById(R.id.grid_item_text)).getText().toString());

		related.performItemClick(related.getChildAt(0), 0, related.getItemIdAtPosition(0));
		// The condition checks the selected view and its caption view before comparing text,
		// because the views can be missing while the tapped gallery loads.
		assertTrue(host.runUntil(() -> photos.getSelectedView() != null
				&& photos.getSelectedView().findViewById(R.id.photo_caption) != null
				&& shown(R.id.photo_caption).equals("Calles cubiertas de nieve en el centro"), 10000));
		assertEquals("Foto 1 de 3", shown(R.id.photo_counter));
	}

	@Test
	public void theTenthSwipeRequestsAnInterstitial() {
		open();
		for (int i = 0; i < 9; i++) {
			// Trace: i from 0 to 8 gives three swipes forward (0→3), three back (3→0) and three
			// forward (0→3). The tenth swipe, back to 2, must be the one that creates the ad.
			// Every swipe stays within positions 0 to 3.
			swipe(i % 6 < 3);
		}
		assertNull(gallery.adMarvelInterstitialAds);
		swipe(false);
		assertNotNull(gallery.adMarvelInterstitialAds);
	}
}
