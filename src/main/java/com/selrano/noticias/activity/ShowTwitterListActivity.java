/*
 * Shows a list of tweets for the show name passed in the launching intent, with a bottom banner
 * ad. onCreate builds the screen once through getShowTwitterList, which reads the intent extras,
 * shows the loading view, requests the ad and hands the loading view to a new TwitterUtil. The ad
 * callbacks then reshape the tweet list. After prepareBottomAd the list has no bottom margin and
 * the ad is hidden, and onReceiveAd adds a HomepageActivity.MARGIN_50 bottom margin and shows the
 * ad. The refresh menu item clears the current adapter and runs the same setup again.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.R;
import com.selrano.noticias.util.DataDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.TrackerUtil;
import com.selrano.noticias.util.TwitterUtil;

import java.util.HashMap;

public class ShowTwitterListActivity extends Activity implements
		AdMarvelView.AdMarvelViewListener {

	/**
	 * Intent extra key for the account whose tweets are listed; read in getShowTwitterList.
	 */
	protected static final String SHOW_NAME = "showName";
	/**
	 * Intent extra key for a tracking image URL, which feeds both the ad targeting and
	 * TwitterUtil.
	 */
	protected static final String TRACKING_PIXEL_URL = "trackingPixelUrl";
	private TwitterUtil objTwitterUtil;
	private String getTweetsOfUser;
	private View loading_show_twitter_details;
	private AdMarvelView adMarvelTwitterListAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shows_twitter_list);
		getShowTwitterList();

	}

	/**
	 * Runs from onCreate and again on refresh, so each call requests a new ad and builds a new
	 * TwitterUtil that replaces objTwitterUtil.
	 */
	private void getShowTwitterList() {
		getTweetsOfUser = getIntent().getStringExtra(SHOW_NAME);
		loading_show_twitter_details = findViewById(R.id.loading_twitter);
		loading_show_twitter_details.setVisibility(View.VISIBLE);

		String trackingPixelUrl = getIntent().getStringExtra(
				TRACKING_PIXEL_URL);
		DataDownloader.resetProgressBar(loading_show_twitter_details, this);
		adMarvelTwitterListAdView = (AdMarvelView) findViewById(R.id.ad_twitter_list);
		prepareBottomAd(trackingPixelUrl, adMarvelTwitterListAdView);
		objTwitterUtil = new TwitterUtil(ShowTwitterListActivity.this,
				getTweetsOfUser, loading_show_twitter_details, trackingPixelUrl);
	}

	/**
	 * Requests the bottom ad with targeting taken from the tracking image, hides the view until
	 * onReceiveAd shows it, and resets the tweet list to zero bottom margin. Any exception is only
	 * logged, so the rest of getShowTwitterList still runs.
	 */
	private void prepareBottomAd(String trackingImage,
			AdMarvelView adViewBottom) {
		try {
			HashMap<String, String> targetParams;
			// A null or empty tracking image gives a map holding only the SIZE and CLIENT entries.
			if (trackingImage != null && trackingImage.length() > 0) {
				targetParams = TrackerUtil
						.getTargetParamsFromTrackingImage(trackingImage);
			} else {
				targetParams = new HashMap<String, String>();
			}
			// These are put after the parsed params, so they overwrite any SIZE or CLIENT key that
			// came from the tracking image.
			targetParams.put("SIZE", "BOT");

			// add client param
			targetParams.put("CLIENT", "ANDROID");

			// Stays hidden until onReceiveAd; onFailedToReceiveAd keeps it gone.
			adViewBottom.setVisibility(View.GONE);
			adViewBottom.requestNewAd(targetParams,
					"YOUR_ADMARVEL_PARTNER_ID",
					"YOUR_ADMARVEL_SITE_ID");
			// Registers this activity for the callbacks below that show or hide the ad and resize
			// the list.
			adViewBottom.setListener(this);

			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, 0, 0, 0);
			// Only the tweet list's own ad view changes the list layout.
			if (adViewBottom.getId() == R.id.ad_twitter_list) {
				View twitterListLayout = findViewById(R.id.twitter_list_layout);
				ListView listViewTweets = (ListView) twitterListLayout
						.findViewById(R.id.section_tweeter_listview);
				listViewTweets.setLayoutParams(llp);
			}
		} catch (Exception e) {
			Log.e("admarvel",
					Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The share item is hidden on this screen before the shared MenuUtil logic decides the
		// rest of the menu.
		menu.findItem(R.id.share).setVisible(false);
		return MenuUtil.onPrepareOptionsMenu(menu,
				getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		new MenuInflater(getApplication()).inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handling runs for every item first, and refresh then also reloads here.
		MenuUtil.processMenuSelection(item,
				ShowTwitterListActivity.this, null);
		switch (item.getItemId()) {
		case R.id.refresh:
			// getAdapter may return null; when it does not, clearing empties the old tweets before
			// getShowTwitterList starts a new load.
			if (objTwitterUtil.getAdapter() != null) {
				objTwitterUtil.getAdapter().clear();
			}
			getShowTwitterList();
			break;
		}
		return (super.onOptionsItemSelected(item));
	}

	@Override
	public void onRequestAd(AdMarvelView adMarvelView) {
	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
			Utils.ErrorReason errorReason) {
		adMarvelView.setVisibility(View.GONE);

	}

	@Override
	public void onReceiveAd(AdMarvelView adMarvelView) {
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin leaves room under the list for the ad that is made visible next.
		llp.setMargins(0, 0, 0, HomepageActivity.MARGIN_50);
		if (adMarvelView.getId() == R.id.ad_twitter_list) {
			View twitterListLayout = findViewById(R.id.twitter_list_layout);
			ListView listViewTweets = (ListView) twitterListLayout
					.findViewById(R.id.section_tweeter_listview);
			listViewTweets.setLayoutParams(llp);
		}
		adMarvelView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClickAd(AdMarvelView arg0, String arg1) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onExpand() {
	}
}
