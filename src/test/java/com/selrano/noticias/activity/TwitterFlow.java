package com.selrano.noticias.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.selrano.noticias.R;
import com.selrano.noticias.gigya.TwitterInstance;

import start.AndroidHost;
import twitter4j.Query;
import twitter4j.Tweet;

/** The user's way to the app's Twitter screens, and the user's answer on the Twitter sign-in page. */
final class TwitterFlow {

	/** From the launcher: Shows tab, its Twitter tab, the first show's row; returns the show's tweet list once listed. */
	static ShowTwitterListActivity openShowTweets(AndroidHost host) {
		HomepageActivity home = FromHome.open(host);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		FromHome.rows(host, home, R.id.shows_listview, 1);
		((TabHost) home.findViewById(R.id.shows_tabhost)).setCurrentTab(1);
		FromHome.rows(host, home, R.id.section_tweeter_listview, 1).performItemClick(null, 0, 0);
		ShowTwitterListActivity list = FromHome.next(host, ShowTwitterListActivity.class);
		FromHome.rows(host, list, R.id.section_tweeter_listview, 1);
		return list;
	}

	/** Taps the first tweet of the list; returns the TweetDetails it opens. */
	static TweetDetails openFirstTweet(AndroidHost host, Activity list) {
		((ListView) list.findViewById(R.id.section_tweeter_listview)).performItemClick(null, 0, 0);
		return FromHome.next(host, TweetDetails.class);
	}

	/** Waits for the sign-in dialog and follows the link of the page it shows (the stub's "Autorizar app"). */
	static void allow(AndroidHost host) throws Exception {
		WebView page = signInPage(host);
		String html;
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		follow(page, link.group(1).replace("&amp;", "&"));
	}

	/** The WebView of the sign-in dialog (TwitterDialog), once it is showing. */
	static WebView signInPage(AndroidHost host) {
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The page loads a URL, as when the user taps a link on it. */
	static void follow(WebView page, String url) {
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for SocialDialog's Twitter box, checks its prefilled text, adds the text and posts; waits for the "posted" toast. */
	static void post(AndroidHost host, String prefilled, String text) {
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) post.findViewById(R.id.twitter_text_input);
		assertEquals(prefilled, input.getText().toString());
		input.append(text);
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> "Publicado en Twitter".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** What a search on the stub Twitter finds now, through the app's client. */
	static List<Tweet> search(String query) throws Exception {
		return TwitterInstance.getInstance().getTwitter().search(new Query(query)).getTweets();
	}
}
