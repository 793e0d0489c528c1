/*
 * Tests the reply and retweet buttons of a tweet's details screen, both of which require Twitter
 * sign-in first. The reply test shows that an empty reply brings one toast, posts nothing and
 * keeps the screen open. A reply with text then posts to the tweet's author and closes the screen.
 * The retweet test confirms a dialog and finds the RT. The last test cancels sign-in with Back and
 * then refuses it through the callback address, and both must show the connection-failed toast and
 * leave no token.
 */
package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.selrano.noticias.R;
import com.selrano.noticias.gigya.TwitterInstance;

import start.AndroidHost;
import twitter4j.Tweet;

@RunWith(RobolectricTestRunner.class)
public class TweetDetailsTest {

	private final AndroidHost host = new AndroidHost();

	private boolean toasted(String text) {
		// Waits up to 10 seconds for the latest toast to equal the given text.
		return host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void responderSignsInThenEmptyReplyPostsNothingAndAReplyWithTextPostsInReplyToTheTweet() throws Exception {
		TweetDetails details = TwitterFlow.openFirstTweet(host, TwitterFlow.openShowTweets(host));
		details.findViewById(R.id.responder_button).performClick();
		TwitterFlow.allow(host);
		EditText reply = (EditText) details.findViewById(R.id.twitter_respond_text_input);
		// After sign-in the reply box is prefilled with the author's handle and a space.
		assertTrue(host.runUntil(() -> "@DespiertaYaTV ".equals(reply.getText().toString()), 10000));
		// Counts the account's posts first, so the later equality proves the empty reply posted
		// nothing, even if other tests posted before.
		int posted = TwitterFlow.search("from:lector_demo").size();
		reply.setText("");
		// Resets the toast count to zero, so exactly one toast must follow the empty tap.
		ShadowToast.reset();
		details.findViewById(R.id.respond_tweet_button).performClick();
		assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
		assertFalse(details.isFinishing());
		assertEquals(posted, TwitterFlow.search("from:lector_demo").size());
		reply.setText("@DespiertaYaTV me apunto");
		details.findViewById(R.id.respond_tweet_button).performClick();
		assertTrue(toasted("Publicado en Twitter"));
		// A posted reply finishes the details screen.
		assertTrue(details.isFinishing());
		Tweet sent = TwitterFlow.search("apunto").get(0);
		assertEquals("@DespiertaYaTV me apunto", sent.getText());
		// The reply is addressed to the show's account.
		assertEquals("DespiertaYaTV", sent.getToUser());
	}

	@Test
	public void retweetSignsInThenRetweetsTheTweet() throws Exception {
		TweetDetails details = TwitterFlow.openFirstTweet(host, TwitterFlow.openShowTweets(host));
		details.findViewById(R.id.retweet_button).performClick();
		WebView page = TwitterFlow.signInPage(host);
		// the sign-in page may load its own address again (a redirect or a reload): it loads in the dialog
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl()));
		TwitterFlow.allow(host);
		// After sign-in, the retweet waits for a confirmation dialog.
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(toasted("Publicado en Twitter"));
		// The expected text is "RT @DespiertaYaTV: " followed by the tweet text the screen
		// received in its intent.
		assertEquals("RT @DespiertaYaTV: " + details.getIntent().getStringExtra(TweetDetails.TWEET_TEXT),
				TwitterFlow.search("from:lector_demo").get(0).getText());
	}

	@Test
	public void signInCancelledOrRefusedShowsConnectionFailedAndLeavesNoToken() throws Exception {
		TweetDetails details = TwitterFlow.openFirstTweet(host, TwitterFlow.openShowTweets(host));
		details.findViewById(R.id.responder_button).performClick();
		TwitterFlow.signInPage(host);
		// Back on the sign-in dialog cancels it.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(toasted("No se pudo conectar con Twitter"));

		// Clears the first toast, so the next wait cannot pass on it.
		ShadowToast.reset();
		details.findViewById(R.id.retweet_button).performClick();
		// Hands the page's client a callback address with a denied parameter, as when the user
		// refuses access.
		TwitterFlow.follow(TwitterFlow.signInPage(host), "twitterapp://connect?denied=rt");
		assertTrue(toasted("No se pudo conectar con Twitter"));
		// Neither a cancel nor a refusal may leave a token behind.
		assertFalse(TwitterInstance.getInstance().hasAccessToken());
	}
}
