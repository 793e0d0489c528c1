/*
 * Checks the screen listing a show account's tweets, reached through TwitterFlow, and the details
 * screen of its first tweet. The first test checks the intent extras, the header, the button
 * labels and the two listed tweets. It then checks the tweet's id, author, text and the created_at
 * line's format. The second test taps Enviar mensaje, signs in, posts, and confirms that a search
 * through the app's client finds the status.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.selrano.noticias.R;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ShowTwitterListActivityTest {

	private final AndroidHost host = new AndroidHost();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTwitterRowListsTheAccountsTweetsAndATweetOpensWithItsDetails() {
		ShowTwitterListActivity list = TwitterFlow.openShowTweets(host);
		assertEquals("DespiertaYaTV", list.getIntent().getStringExtra("showName"));
		// Only the tracking address's prefix is fixed, so any query parameters after CHANNEL=SHOWS
		// may vary.
		assertTrue(list.getIntent().getStringExtra("trackingPixelUrl").startsWith("http://track.newsapp.example/p.gif?CHANNEL=SHOWS"));
		assertEquals("DespiertaYaTV", text(list, R.id.single_tweet_header_text));
		assertEquals("@Despierta Ya", text(list, R.id.tweet_status_text));
		assertEquals("Seguir", text(list, R.id.seguir_button));
		assertEquals("Enviar mensaje", text(list, R.id.enviar_mensaje_button));
		assertEquals(2, ((ListView) list.findViewById(R.id.section_tweeter_listview)).getCount());

		TweetDetails details = TwitterFlow.openFirstTweet(host, list);
		// The first tweet's id reaches TweetDetails as the long extra under TweetDetails.ID.
		assertEquals(1000007L, details.getIntent().getLongExtra(TweetDetails.ID, 0));
		assertEquals("DespiertaYaTV", text(details, R.id.tweet_header));
		assertTrue(text(details, R.id.tweet_detail_text).startsWith("Hoy hablamos de los planes"));
		// The pattern wants the place, a literal asterisk, a two-digit date in three parts, a
		// time, and then any text. The actual value is the failure message.
		assertTrue(text(details, R.id.created_at), text(details, R.id.created_at).matches("Miami, FL \\* \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d .+"));
	}

	@Test
	public void enviarMensajeSignsInThenPostsAStatusTheNextSearchFinds() throws Exception {
		ShowTwitterListActivity list = TwitterFlow.openShowTweets(host);
		list.findViewById(R.id.enviar_mensaje_button).performClick();
		TwitterFlow.allow(host);
		// The box comes prefilled with the account handle and a space, and the message is appended
		// to it.
		TwitterFlow.post(host, "@DespiertaYaTV ", "saludos desde la app");
		assertEquals("@DespiertaYaTV saludos desde la app", TwitterFlow.search("saludos").get(0).getText());
	}
}
