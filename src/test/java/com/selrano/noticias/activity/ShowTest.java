/*
 * Opens the first show of the Shows tab, which is checked to be show 3001, and tests its page. It
 * checks the Lo último list, the talent views and logo that load asynchronously, and the Tu
 * Opinión tab's question and hashtag tweets. It also covers posting a comment after Twitter
 * sign-in, recovering from a video row that has been removed, and a refresh whose fetch cannot
 * reach any server. Views filled in the background are awaited with host.runUntil before they are
 * read.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrano.noticias.R;

import start.AndroidHost;

/** A show's page, opened from the Shows tab: Despierta Ya (section 3001 in m3/6626982.xml). */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	private final AndroidHost host = new AndroidHost();

	private ShowActivity despiertaYa() {
		HomepageActivity home = FromHome.open(host);
		FromHome.tab(home, android.R.id.tabhost, 1, "Shows");
		ListView shows = FromHome.rows(host, home, R.id.shows_listview, 2);
		// Builds row 0's view through the adapter and passes it, with position 0 and that
		// position's item id, to performItemClick.
		shows.performItemClick(shows.getAdapter().getView(0, null, shows), 0, shows.getItemIdAtPosition(0));
		ShowActivity show = FromHome.next(host, ShowActivity.class);
		// Every test goes through this check, so all of them run on show 3001.
		assertEquals(3001, show.getIntent().getIntExtra("selectedShowId", 0));
		return show;
	}

	@Test
	public void showsTheLogoTheTalentsAndLoUltimo() {
		ShowActivity show = despiertaYa();
		ListView loUltimo = FromHome.rows(host, show, R.id.lo_ultimo_listview, 3);
		assertEquals(3, loUltimo.getAdapter().getCount());
		assertEquals("Receta del día: arepas rellenas", FromHome.text(loUltimo, 0, R.id.txtContentTitle));
		assertEquals("Lo mejor del programa de hoy", FromHome.text(loUltimo, 2, R.id.txtContentTitle));

		LinearLayout talents = (LinearLayout) show.findViewById(R.id.layoutTalentos);
		// Talent views are added later, so the test waits up to 10 seconds for exactly two
		// children.
		assertTrue(host.runUntil(() -> talents.getChildCount() == 2, 10000));
		ImageView logo = (ImageView) show.findViewById(R.id.imgShowLogo);
		assertTrue(host.runUntil(() -> logo.getDrawable() instanceof BitmapDrawable, 10000));
		// Once loaded, the logo holds a BitmapDrawable, and its tag carries the image address.
		assertEquals("http://images.newsapp.example/img/img4002.png", logo.getTag());
	}

	@Test
	public void tuOpinionShowsTheQuestionAndTheHashtagsTweets() {
		ShowActivity show = despiertaYa();
		// Tu Opinión is the second tab (index 1) of the show's own tab host.
		FromHome.tab(show, R.id.show_detail_tabhost, 1, "Tu Opinión");
		// the three tweets of twitter.txt with #DespiertaYa (and any that other tests posted to the stub server)
		ListView tweets = FromHome.rows(host, show, R.id.tu_opinion_listview, 3);
		assertEquals("Discusión: ¿Qué planes tienes para este fin de semana?",
				((TextView) show.findViewById(R.id.txtQuestion)).getText().toString());
		String all = "";
		// Joins every tweet's text with line breaks, so the checks below pass whatever the order
		// or number of tweets. The whole text also serves as the failure message.
		for (int i = 0; i < tweets.getAdapter().getCount(); i++) {
			all += FromHome.text(tweets, i, R.id.tweet_text) + "\n";
		}
		assertTrue(all, all.contains("@maria_fan: Me encantó la receta de hoy #DespiertaYa"));
		assertTrue(all, all.contains("@DespiertaYaTV: Hoy hablamos de los planes para el fin de semana."));
		// Tweets carrying another show's hashtag must not be listed.
		assertFalse(all, all.contains("#NocheDeEstrellas"));
	}

	@Test
	public void comentarSignsInThenTweetsToTheShowWithItsHashtags() throws Exception {
		ShowActivity show = despiertaYa();
		FromHome.tab(show, R.id.show_detail_tabhost, 1, "Tu Opinión");
		// Waits for the tweets to be listed before tapping Comentar.
		FromHome.rows(host, show, R.id.tu_opinion_listview, 3);
		show.findViewById(R.id.comentar_button).performClick();
		TwitterFlow.allow(host);
		// The box comes prefilled with the show's account and hashtag, ending in a space, and the
		// typed text is appended to it.
		TwitterFlow.post(host, "@DespiertaYaTV #DespiertaYa ", "arepas y playa");
		assertEquals("@DespiertaYaTV #DespiertaYa arepas y playa", TwitterFlow.search("arepas playa").get(0).getText());
	}

	@Test
	public void aVideoTappedWithoutItsVideoRowLeavesTheNextTapPlaying() {
		ShowActivity show = despiertaYa();
		// Gives Screens row position 2 and video 1203 for the tap-without-row-then-with-it
		// sequence.
		Screens.tapVideoWithoutItsRowThenWithIt(host, show, FromHome.rows(host, show, R.id.lo_ultimo_listview, 3), 2, 1203);
	}

	@Test
	public void aFailedRefreshClosesItsLoadingDialog() {
		ShowActivity show = despiertaYa();
		FromHome.rows(host, show, R.id.lo_ultimo_listview, 3);
		String port = System.getProperty("http.proxyPort");
		// Saves the proxy port and restores it in the finally block, so tests that run later in
		// the same JVM reach the server again.
		System.setProperty("http.proxyPort", "1"); // nothing answers there: the fetch fails
		try {
			shadowOf(show).clickMenuItem(R.id.refresh);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// The loading dialog must close even though the fetch failed.
			assertTrue(host.runUntil(() -> !loading.isShowing(), 10000));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
