/*
 * Launches the app through the host and checks each homepage tab: the Lo Ultimo rows and what a
 * tapped article, gallery or video row opens; the Shows banners and their Twitter tab; the
 * Secciones list; the breaking-news bar; and the menu refresh. Each test starts from Screens.home,
 * which opens a new process and waits for Lo Ultimo to show rows. Tabs are switched through
 * FromHome.tab, and the looper is run with host.runUntil until a condition holds. Where a test
 * needs a different state, it writes to the content provider or to M3Manager's container before
 * acting.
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
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.widgets.SwipeView;

import start.AndroidHost;

/** The homepage as the launcher opens it (through the splash screen), on the stub server's containers. */
@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {

	private final AndroidHost host = new AndroidHost();

	/**
	 * Looks up the TextView with the given id under parent and returns its text as a String.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void loUltimoListsTheHomepageItemsAndATappedArticleOpensAtThatArticle() {
		HomepageActivity home = Screens.home(host);
		ListView list = home.findViewById(R.id.listview);
		assertEquals(7, list.getAdapter().getCount()); // the container's 6 items and the ad row after the third
		assertEquals("La selección prepara su debut en la copa", text(Screens.row(host, list, 1), R.id.txtContentTitle));
		// With the ad row at position 3, list position 4 holds the container's fourth item.
		assertEquals("Resumen de noticias del día", text(Screens.row(host, list, 4), R.id.txtContentTitle));

		// Position 2 is the third of the three articles, so the details screen opens at "Artículo
		// 3 de 3" and the pager's child 2 is that article's page.
		Screens.tapRow(host, list, 2);
		ArticleDetailsActivity article = FromHome.next(host, ArticleDetailsActivity.class);
		assertEquals("Artículo 3 de 3", text(article.getWindow().getDecorView(), R.id.article_counter));
		View page = ((SwipeView) article.findViewById(R.id.scrollView)).getChildContainer().getChildAt(2);
		assertEquals("Festival de cine latino abre con récord de público", text(page, R.id.activity_detail_title));
	}

	@Test
	public void aTappedGalleryRowOpensThatGallery() {
		HomepageActivity home = Screens.home(host);
		// Position 6 is the container's sixth item. The Gallery intent must carry that gallery's
		// id and the homepage container 6167881 as its source.
		Screens.tapRow(host, (ListView) home.findViewById(R.id.listview), 6);
		Intent opened = FromHome.next(host, Gallery.class).getIntent();
		assertEquals(1006, opened.getIntExtra("selectedGalleryID", 0));
		assertEquals(6167881, opened.getIntExtra("sourceContainerID", 0));
	}

	@Test
	public void aTappedVideoRowPlaysThatVideoAfterThePreRoll() {
		HomepageActivity home = Screens.home(host);
		// Position 4 is the video row. Screens.player waits for VideoPlayerActivity and checks
		// that its URL names video 1004.
		Screens.tapRow(host, (ListView) home.findViewById(R.id.listview), 4);
		Screens.player(host, home, "1004"); // the stand-in answers the pre-roll request "no ad"
	}

	@Test
	public void aVideoTappedWithoutItsVideoRowLeavesTheNextTapPlaying() {
		HomepageActivity home = Screens.home(host);
		// The helper renumbers video 1004 in the video table, taps the row, restores the number
		// and taps again. The test passes only if the second tap starts the player.
		Screens.tapVideoWithoutItsRowThenWithIt(host, home, home.findViewById(R.id.listview), 4, 1004);
	}

	@Test
	public void showsTabListsTheShowBannersAndATappedBannerOpensThatShow() {
		HomepageActivity home = Screens.home(host);
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		ListView shows = home.findViewById(R.id.shows_listview);
		// Waiting for the first banner's drawable, not just for a child view, covers the image
		// loading after the row is created.
		assertTrue(host.runUntil(() -> shows.getChildCount() > 0
				&& ((ImageView) shows.getChildAt(0).findViewById(R.id.imgShowBanner)).getDrawable() != null, 15000));
		assertEquals(2, shows.getAdapter().getCount());
		// The banner's tag holds its image URL. Screens.row scrolls so the second row exists as a
		// child before its tag is read.
		assertTrue(((String) shows.getChildAt(0).findViewById(R.id.imgShowBanner).getTag()).endsWith("img4001.png"));
		assertTrue(((String) Screens.row(host, shows, 1).findViewById(R.id.imgShowBanner).getTag()).endsWith("img4011.png"));

		Screens.tapRow(host, shows, 0);
		assertEquals(3001, FromHome.next(host, ShowActivity.class).getIntent().getIntExtra("selectedShowId", 0));
	}

	@Test
	public void showsTabShownAgainListsTheShowsWhenItsContainerIsFetchedAgain() {
		HomepageActivity home = Screens.home(host);
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		ListView shows = FromHome.rows(host, home, R.id.shows_listview, 2);
		FromHome.tab(home, android.R.id.tabhost, 0, "Lo Ultimo"); // shown again: from the device's copy
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		assertTrue(host.runUntil(() -> shows.getAdapter().getCount() == 2, 15000));
		ContentValues version = new ContentValues();
		version.put("container_version", 0); // the device's copy of the Shows container must be fetched again
		home.getContentResolver().update(ContentList.CONTAINER_URI, version, "container_id=6626982", null);
		// After the container version is zeroed, leaving and re-entering the Shows tab should
		// fetch the container again. The list must still end up with both banners and drawn rows.
		FromHome.tab(home, android.R.id.tabhost, 0, "Lo Ultimo");
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		assertTrue(host.runUntil(() -> shows.getAdapter().getCount() == 2 && shows.getChildCount() > 0, 15000));
	}

	@Test
	public void showsTwitterTabListsTheLatestTweetOfEachShowThatHasTweets() {
		HomepageActivity home = Screens.home(host);
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		FromHome.rows(host, home, R.id.shows_listview, 2);
		ContentValues account = new ContentValues();
		account.put("section_twitter_url", "http://twitter.com/SinTweetsTV"); // an account that has tweeted nothing
		home.getContentResolver().update(ContentList.SECTION_URI, account, "section_id=3002", null);
		((TabHost) home.findViewById(R.id.shows_tabhost)).setCurrentTab(1);
		ListView tweets = FromHome.rows(host, home, R.id.section_tweeter_listview, 1);
		// Two shows are listed, but only one tweet row appears because show 3002 now points at an
		// account with no tweets.
		assertEquals(1, tweets.getAdapter().getCount());
	}

	@Test
	public void seccionesListsTheSectionsAfterNoticiasPorCiudad() {
		HomepageActivity home = Screens.home(host);
		FromHome.tab(home, android.R.id.tabhost, 2, "Secciones");
		ListView sections = home.findViewById(R.id.seccioneslistview);
		// Waits for exactly three child rows, so Noticias por Ciudad must come first, ahead of the
		// two sections.
		assertTrue(host.runUntil(() -> sections.getChildCount() == 3, 15000));
		assertEquals("Noticias por Ciudad", text(sections.getChildAt(0), R.id.txtSectionName));
		assertEquals("Deportes", text(sections.getChildAt(1), R.id.txtSectionName));
		assertEquals("Entretenimiento", text(sections.getChildAt(2), R.id.txtSectionName));
	}

	@Test
	public void breakingNewsBarShowsTheFeedsHeadline() {
		HomepageActivity home = Screens.home(host);
		View bar = home.findViewById(R.id.rel_breaking_news);
		assertTrue(host.runUntil(() -> bar.getVisibility() == View.VISIBLE, 10000));
		assertEquals("Última Hora: Aprueban el nuevo plan de transporte para el sur de la Florida", text(bar, R.id.txtNews));
	}

	/** Lo Ultimo; the Shows tab's refresh takes the same path (DataDownloader, then dataReady closes the dialog). */
	@Test
	public void menuRefreshFetchesTheTabsContainerAgain() {
		HomepageActivity home = Screens.home(host);
		// The device holds an older copy of the homepage container: only a new fetch brings the server's title back.
		M3Manager.getDataManagerInstance().getContainer(6167881).setExpressedVersionNumber(0);
		ContentValues old = new ContentValues();
		old.put("item_title", "Titular viejo");
		home.getContentResolver().update(ContentList.CONTENT_URI, old, "item_id=1001", null);

		shadowOf(home).clickMenuItem(R.id.refresh);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(host.runUntil(() -> !loading.isShowing(), 10000));
		// The query reads item 1001 straight from the database, limited to the homepage container,
		// to check that the refresh rewrote that row.
		Cursor c = home.getContentResolver().query(ContentList.CONTENT_URI, new String[] { "item_title" },
				"item_id=1001 AND publisher_container_id=6167881", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Aprueban el plan de transporte del sur de la Florida", c.getString(0));
		c.close();
	}
}
