/*
 * Drives ArticleDetailsActivity under Robolectric after opening it from the first Lo Ultimo row.
 * It checks the swipe pager with its counter text and indicator dot, the interstitial that appears
 * on the fifth swipe, the image zoom dialog, and the mail and SMS intents from the share chooser.
 * Each test calls open first, which sets the article and pages fields from the host that the test
 * owns. The helpers counter, pageCounterDot and share all read from that article, so they are only
 * valid after open.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.widgets.SwipeView;

import start.AndroidHost;

/** ArticleDetails as Lo Ultimo opens it (first row: the first of the homepage's 3 articles). */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsActivityTest {

	private final AndroidHost host = new AndroidHost();
	private ArticleDetailsActivity article;
	private SwipeView pages;

	/**
	 * Taps row 0 of the homepage list and waits up to 5000 ms for the current activity to become
	 * ArticleDetailsActivity, then keeps the SwipeView found under R.id.scrollView.
	 */
	private void open() {
		HomepageActivity home = Screens.home(host);
		Screens.tapRow(host, (ListView) home.findViewById(R.id.listview), 0);
		assertTrue(host.runUntil(() -> host.current() instanceof ArticleDetailsActivity, 5000));
		article = (ArticleDetailsActivity) host.current();
		pages = article.findViewById(R.id.scrollView);
	}

	private String counter() {
		return ((TextView) article.findViewById(R.id.article_counter)).getText().toString();
	}

	private int pageCounterDot() {
		// Reads the indicator's private m_currentPage field by reflection. The value is
		// zero-based, so "Artículo 2 de 3" must read 1.
		return ReflectionHelpers.getField(article.findViewById(R.id.indicator), "m_currentPage");
	}

	@Test
	public void swipingMovesThroughTheListsArticlesAndTheCounters() {
		open();
		assertEquals("Artículo 1 de 3", counter());
		Screens.swipe(host, pages, true);
		assertEquals("Artículo 2 de 3", counter());
		assertEquals(1, pageCounterDot());
		Screens.swipe(host, pages, true);
		Screens.swipe(host, pages, true); // past the last article: stays there
		assertEquals("Artículo 3 de 3", counter());
		assertEquals(2, pageCounterDot());
		Screens.swipe(host, pages, false);
		assertEquals("Artículo 2 de 3", counter());
		assertEquals(1, pageCounterDot());
	}

	@Test
	public void everyFifthSwipeRequestsAnInterstitial() {
		open();
		// Trace: these four swipes move the page 0→1→2→1→0 and none goes past an end, so only the
		// fifth swipe (0→1) may create adMarvelInterstitialAds.
		boolean[] toNext = { true, true, false, false };
		for (boolean next : toNext) {
			Screens.swipe(host, pages, next);
		}
		assertNull(article.adMarvelInterstitialAds);
		Screens.swipe(host, pages, true);
		assertNotNull(article.adMarvelInterstitialAds);
	}

	@Test
	public void ampliarShowsTheImageZoomDialogWithTheArticlesCaption() {
		open();
		// The zoom button is taken from child 0 of the swipe container, which is the page of the
		// article that open shows.
		pages.getChildContainer().getChildAt(0).findViewById(R.id.image_bottom_ampliar).performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom.isShowing());
		assertEquals("El condado destinará 2.000 millones de dólares a la obra.",
				((TextView) zoom.findViewById(R.id.image_caption)).getText().toString());
		assertEquals("Redacción Miami", ((TextView) zoom.findViewById(R.id.image_source)).getText().toString());
		zoom.findViewById(R.id.fullimage).performClick();
		assertFalse(zoom.isShowing());
	}

	/**
	 * Each call clicks the share menu item again and returns the newest AlertDialog. That is why
	 * the test calls share once for each row it clicks: every row click uses a freshly shown
	 * chooser.
	 */
	private AlertDialog share() {
		shadowOf(article).clickMenuItem(R.id.share);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		return chooser;
	}

	@Test
	public void menuShareOpensTheShareChooserWhoseMailAndSmsRowsSendTheArticle() {
		open();
		ListAdapter rows = share().getListView().getAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("Twitter", rows.getItem(0).toString());
		assertEquals("Facebook", rows.getItem(1).toString());
		assertEquals("Correo electrónico", rows.getItem(2).toString());
		assertEquals("Mensaje de texto (SMS)", rows.getItem(3).toString());
		// The first page's title is read before sharing because both the mail subject and the SMS
		// body must contain it.
		String title = ((TextView) pages.getChildContainer().getChildAt(0).findViewById(R.id.activity_detail_title)).getText().toString();

		shadowOf(share()).clickOnItem(2);
		// The mail row starts a chooser, so the ACTION_SEND intent is the one wrapped under
		// EXTRA_INTENT. The SMS row's intent is read directly from the started activity.
		Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Noticias para Android - " + title, mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(share()).clickOnItem(3);
		Intent sms = shadowOf(article).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith(title + ":http://"));
	}
}
