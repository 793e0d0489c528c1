package com.selrano.noticias.gigya;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.activity.TwitterDialog;
import com.selrano.noticias.util.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The app's one Twitter client (twitter4j) and its OAuth sign-in. The access token and secret are kept in
 * SharedPreferences, so a sign-in lasts until logoutfromTwitter. Sign-in runs through TwitterDialog; its
 * outcome goes to the one registered TwDialogListener, on the UI thread.
 */
public class TwitterInstance {

	/**
	 * Outcome of a sign-in. onComplete gets the id that was passed to authorize, so the caller can resume
	 * the action that needed the sign-in.
	 */
	public interface TwDialogListener {
		void onComplete(String value, int resourceViewId);

		void onError(String value);
	}

	private static final String CALLBACK_URL = "twitterapp://connect";
	private static final String PREFERENCES = "Twitter_Preferences";
	private static final String PREF_ACCESS_TOKEN = "access_token";
	private static final String PREF_ACCESS_TOKEN_SECRET = "access_token_secret";

	private static TwitterInstance m_instance;

	private final SharedPreferences m_preferences;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private volatile Twitter m_twitter;
	private TwDialogListener m_listener;

	public static synchronized TwitterInstance getInstance() {
		if (m_instance == null) {
			m_instance = new TwitterInstance();
		}
		return m_instance;
	}

	private TwitterInstance() {
		m_preferences = NoticiasAppContext.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		m_twitter = createTwitter();
		String token = m_preferences.getString(PREF_ACCESS_TOKEN, null);
		String secret = m_preferences.getString(PREF_ACCESS_TOKEN_SECRET, null);
		if (token != null && secret != null) {
			m_twitter.setOAuthAccessToken(new AccessToken(token, secret));
		}
	}

	private Twitter createTwitter() {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET);
		return twitter;
	}

	public Twitter getTwitter() {
		return m_twitter;
	}

	public boolean hasAccessToken() {
		return m_preferences.getString(PREF_ACCESS_TOKEN, null) != null;
	}

	public void setListener(TwDialogListener listener) {
		m_listener = listener;
	}

	/**
	 * Signs in: gets a request token, lets the user authorize it in TwitterDialog (context must be an
	 * Activity), then gets and stores the access token and calls onComplete(value, resourceViewId).
	 */
	public void authorize(final Context context, final int resourceViewId) {
		new Thread() {
			@Override
			public void run() {
				try {
					final RequestToken requestToken = m_twitter.getOAuthRequestToken(CALLBACK_URL);
					m_handler.post(new Runnable() {
						public void run() {
							new TwitterDialog(context, requestToken.getAuthorizationURL(), new TwDialogListener() {
								public void onComplete(String value, int unused) {
									getAccessToken(requestToken, value, resourceViewId);
								}

								public void onError(String value) {
									notifyError(value);
								}
							}).show();
						}
					});
				} catch (Exception e) {
					notifyError(e.getMessage());
				}
			}
		}.start();
	}

	// callbackUrl is twitterapp://connect?oauth_token=...&oauth_verifier=... (or ?denied=... when refused)
	private void getAccessToken(final RequestToken requestToken, final String callbackUrl, final int resourceViewId) {
		final String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		if (verifier == null) {
			notifyError("Authorization denied");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = m_twitter.getOAuthAccessToken(requestToken, verifier);
					m_twitter.setOAuthAccessToken(accessToken);
					m_preferences.edit()
							.putString(PREF_ACCESS_TOKEN, accessToken.getToken())
							.putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
							.commit();
					m_handler.post(new Runnable() {
						public void run() {
							if (m_listener != null) {
								m_listener.onComplete(callbackUrl, resourceViewId);
							}
						}
					});
				} catch (Exception e) {
					notifyError(e.getMessage());
				}
			}
		}.start();
	}

	private void notifyError(final String message) {
		m_handler.post(new Runnable() {
			public void run() {
				if (m_listener != null) {
					m_listener.onError(message);
				}
			}
		});
	}

	/** Forgets the stored token; a new client replaces the signed-in one. */
	public void logoutfromTwitter() {
		m_preferences.edit().remove(PREF_ACCESS_TOKEN).remove(PREF_ACCESS_TOKEN_SECRET).commit();
		m_twitter = createTwitter();
	}
}
