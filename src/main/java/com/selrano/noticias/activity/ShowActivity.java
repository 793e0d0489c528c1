/*
 * Shows one show's detail screen with two tabs: a content list for the Lo Ultimo container, and a
 * Tu Opinion tab with a discussion question and tweets that match that question's title. onCreate
 * looks up the show row, its header image and its containers by name. It then asks DataDownloader
 * for each container's data and builds the Lo Ultimo cursor; dataReady refills whichever container
 * has arrived. Talentos items become image buttons in a horizontal strip. Tapping a video first
 * requests an interstitial ad, and the ad's close or failure callback calls playVideo with the ids
 * saved at tap time.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.adapter.SectionContentAdapter;
import com.selrano.noticias.adapter.TwitterListAdapter;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.gigya.TwitterInstance;
import com.selrano.noticias.util.DataDownloader;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.TrackerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Receives callbacks from the two bottom banner views, from the interstitial ads and from
 * DataDownloader, which calls dataReady with a container id once that container's fetch has ended.
 */
public class ShowActivity extends Activity implements AdMarvelView.AdMarvelViewListener,
		AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, DataDownloader.DataReadyListener {

	private final String TAG = "ShowActivity";

	/**
	 * Container names as stored in tbl_container_list. onCreate matches them exactly with equals
	 * to find each container's id, and LO_ULTIMO is also the first tab's tag.
	 */
	private static final String LO_ULTIMO = "Lo Ultimo";
	/**
	 * Used only to match the container name. The second tab's tag is the accented literal "Tu
	 * Opinión", and onTabChanged and onOptionsItemSelected compare against that literal instead.
	 */
	private static final String TU_OPINION = "Tu Opinion";
	private static final String TALENTOS = "Talentos";

	/**
	 * Intent extra key for the show's section id. When the extra is absent, onCreate reads the
	 * default 0.
	 */
	public static final String SELECTED_SHOW_ID = "selectedShowId";

	/**
	 * Hex colour that Color.parseColor turns into the background of the Talentos strip and its
	 * inner layout.
	 */
	private String ShowTint = "#333333";
	private TabHost m_tabHost;
	private Integer currSelectedShow = 0;
	/**
	 * Container ids start at 0. If onCreate finds no container with a matching name, its id stays
	 * 0 and that 0 is used in the queries and the dataReady comparisons.
	 */
	private Integer talentosContainer = 0;
	private String showHeader = "";
	private Cursor loUltimoCursor = null;
	private Integer loUltimoContainer = 0;
	/**
	 * Set when DataDownloader returns true for Lo Ultimo in onCreate. dataReady then requeries the
	 * existing cursor instead of building a new cursor and adapter.
	 */
	private Boolean loUltimoPopulated = false;
	private SectionContentAdapter mAdapter = null;
	private Integer tuOpinionContainer = 0;
	private String loUltimoTrackingImage;
	private String tuOpinionTrackingImage;
	private Cursor showCursor = null;
	private String asset_id;

	protected AdMarvelInterstitialAds adMarvelInterstitialAds;

	/**
	 * Blocks a second preroll request while one is pending. It is set on a video tap and cleared
	 * by the interstitial close or failure callbacks, or when the video has no tracking row.
	 */
	private boolean m_ShowVideoPreAdvertisement = false;
	/**
	 * Video id and container id taken from the tapped row; playVideo reads them after the ad flow
	 * ends.
	 */
	private int m_currentVideoid = 0;
	private int m_currentContainerid = 0;

	private AdMarvelView adMarvelTuopinionView;
	private AdMarvelView adMarvelloUltimoView;
	private ProgressDialog m_processDialog;
	/**
	 * Created during construction on the main thread, so runnables posted from tweetsSearchThread
	 * run on the thread that may touch views.
	 */
	Handler uiHandler = new Handler();
	private View loading_lo_tu_opinion_listview;
	private View loading_lo_ultimo_listView;
	private boolean isTuOpinionPopulated;
	/**
	 * Static, so every instance shares it. playVideo sets it to 1 and onResume sets it back to 0.
	 */
	private static int videoPlay = 0;
	private TwitterListAdapter adapter;
	private Thread tweetsSearchThread;
	private String showName;
	private String show_twitter_url;
	private TwitterInstance mTwitter;
	private String hashTags;
	private boolean talentosPopulated;
	/**
	 * Column order matters. createCursor's click handler reads index 5 as the item type, 6 as the
	 * item id and 7 as the publisher container id.
	 */
	private String[] listprojection = new String[] { "_id", "item_title", "item_subtitle", "item_img_baseurl", "item_img_url",
			"item_type_id", "item_id", "publisher_container_id" };

	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	private AdMarvelActivity adMarvelActivity = null;

	/**
	 * Side length in pixels of each square Talentos button. It stays 0 for any resolution label
	 * that onCreate does not match.
	 */
	private Integer talentosSize = 0;

	private ImageDownloader imgDL = ImageDownloader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shows_details);

		// Larger resolution labels get proportionally larger buttons: 87 and 116 are 1.5 and 2
		// times the HVGA size of 58.
		String resolution = NoticiasAppContext.getDeviceResolution();

		if (resolution.contentEquals("HVGA")) {
			talentosSize = 58;
		} else if (resolution.contentEquals("WVGA")) {
			talentosSize = 87;
		} else if (resolution.contentEquals("HVGA2x")) {
			talentosSize = 116;
		}

		mTwitter = TwitterInstance.getInstance();
		// Registers the login callback, so that after authorization onComplete can continue the
		// action tied to the view id passed to authorize.
		mTwitter.setListener(mTwLoginDialogListener);

		m_tabHost = (TabHost) findViewById(R.id.show_detail_tabhost);
		// A TabHost found by id must have setup called before addTab.
		m_tabHost.setup();

		loading_lo_ultimo_listView = this.findViewById(R.id.loading_lo_ultimo_listView);
		// Stays visible until dataReady hides it, either on Lo Ultimo data or on any failed fetch.
		loading_lo_ultimo_listView.setVisibility(View.VISIBLE);

		// Each tab's tag is the text passed here; the tab-change and refresh logic compare against
		// these tags.
		setupTab(getResources().getDrawable(R.drawable.section_tab_selector), LO_ULTIMO, R.id.lo_ultimo_tab_page);
		setupTab(getResources().getDrawable(R.drawable.section_tab_selector), "Tu Opinión", R.id.tu_opinion_tab_page);
		m_tabHost.setCurrentTab(0);

		// Video Preramp
		adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 0xFF00, 0);
		adMarvelInterstitialAds = new AdMarvelInterstitialAds(ShowActivity.this, 0, 7499117, 0xFF00, 0);

		adMarvelTuopinionView = (AdMarvelView) findViewById(R.id.shows_details_tuopinion_ad);
		adMarvelloUltimoView = (AdMarvelView) findViewById(R.id.shows_details_loultimo_ad);

		// Gets the section id selected by the user
		currSelectedShow = getIntent().getIntExtra(SELECTED_SHOW_ID, 0);

		// Get the section name according to the section id
		// which is selected by the user
		// Columns required for query
		String[] projection = new String[] { "_id", "section_name", "section_tint", "section_tracking_pixel_url",
				"section_twitter_url", "section_nav_img_id" };

		// WHERE clause
		String selection = "tbl_section_list.section_id=" + currSelectedShow;

		// Get the selected show
		showCursor = getContentResolver().query(ContentListMetaData.ContentList.SHOWS_URI, projection, selection, null, null);

		// Column 1 gives the header text and column 5 the asset id of the show's navigation image.
		// If no row matches, showHeader stays empty and asset_id stays null.
		if (showCursor.moveToFirst()) {

			showHeader = showCursor.getString(1);
			asset_id = showCursor.getString(5);
		}

		// Selects the asset whose id is the show's navigation image and whose parent is this show,
		// using bound arguments.
		selection = "tbl_asset_list.asset_id=? AND tbl_asset_list.asset_parent_id=?";

		// perform the ContentProvider query with the set selections
		Cursor showHeaderImageCursor = getContentResolver().query(ContentListMetaData.ContentList.ASSET_URI,
				new String[] { "asset_baseurl", "asset_url" },
				selection, new String[] { asset_id, String.valueOf(currSelectedShow) }, null);

		if (showHeaderImageCursor.moveToFirst()) {

			if (showHeaderImageCursor.getString(0) != null && showHeaderImageCursor.getString(1) != null) {

				// The full image URL is the base URL followed by the path, and is used only when
				// both parts are non-null.
				String imageURL = showHeaderImageCursor.getString(0) + showHeaderImageCursor.getString(1);

				final ImageView objHeaderImageView = (ImageView) this.findViewById(R.id.imgShowLogo);
				// The tag records the requested URL, so the asynchronous callback applies a bitmap
				// only if the view still expects that URL.
				objHeaderImageView.setTag(imageURL);

				ImageDownloader.getInstance().getImage(imageURL, new ImageDownloader.ImageReadyListener() {

					@Override
					public void imageReady(String imageUrl, Bitmap image) {

						if (image != null) {

							if (((String) objHeaderImageView.getTag()).contentEquals(imageUrl)) {

								objHeaderImageView.setImageBitmap(image);
							}
						}
					}
				});
			}
		}

		showHeaderImageCursor.close();

		// Column 4 is section_twitter_url. populateTuOpinionWithTwitter later takes the text after
		// its last slash as the user to look up.
		show_twitter_url = showCursor.getString(4);

		String[] containerProjection = new String[] { "_id", "container_id", "container_name", "container_tracking_img" };

		// WHERE clause
		String containerSelection = "tbl_container_list.container_parent_id=" + currSelectedShow;

		// Get a list of the containers in the chosen section elements
		Cursor containerCursor = getContentResolver().query(ContentListMetaData.ContentList.CONTAINER_URI, containerProjection, containerSelection,
				null, null);

		if (containerCursor != null) {

			if (containerCursor.moveToFirst()) {

				// Loop through all available containers in this section
				while (!containerCursor.isAfterLast()) {
					// Column 2 is the name, column 1 the id and column 3 the tracking image. A
					// later row with the same name overwrites the values from an earlier one.
					String containerName = containerCursor.getString(2);

					Log.i(TAG, "Currently selected Section : " + currSelectedShow + " and container id : "
							+ containerCursor.getString(1));

					if (containerName.equals(TALENTOS)) {
						talentosContainer = containerCursor.getInt(1);

					} else if (containerName.equals(LO_ULTIMO)) {

						loUltimoContainer = containerCursor.getInt(1);
						loUltimoTrackingImage = containerCursor.getString(3);

					} else if (containerName.equals(TU_OPINION)) {

						tuOpinionContainer = containerCursor.getInt(1);
						tuOpinionTrackingImage = containerCursor.getString(3);
					}
					containerCursor.moveToNext();
				}

				// A true result is treated as data that is already available, so the strip is
				// built at once. dataReady can rebuild it later when this container id arrives.
				if (DataDownloader.getInstance().getContainerData(currSelectedShow, talentosContainer, this)) {

					talentosPopulated = true;
					populateTalentosList();

				} // End of Talentos

				// For Lo Ultimo a true result only sets the flag; createCursor below builds the
				// list either way.
				if (DataDownloader.getInstance().getContainerData(currSelectedShow, loUltimoContainer, this)) {
					loUltimoPopulated = true;
				} // End of Lo Ultimo

			}

			containerCursor.close();

		} // End of null check

		// Populate Tu Opinion, when tab 2 is selected

		// Creates a cursor to display items in Lo Ultimo tab
		createCursor();

		// Lo Ultimo is the first tab shown, so its bottom ad is requested now. Tu Opinion's ad is
		// requested when that tab is selected.
		prepareBottomAd(loUltimoTrackingImage, adMarvelloUltimoView);

		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				System.out.println("Current tab id - " + tabId);

				// Each time the Tu Opinion tab is selected, its loader is shown, its ad is
				// requested again and its container data is requested again.
				if (tabId.equals("Tu Opinión")) {

					loading_lo_tu_opinion_listview = ShowActivity.this.findViewById(R.id.loading_lo_tu_opinion_listview);
					loading_lo_tu_opinion_listview.setVisibility(View.VISIBLE);

					prepareBottomAd(tuOpinionTrackingImage, adMarvelTuopinionView);

					if (DataDownloader.getInstance().getContainerData(currSelectedShow, tuOpinionContainer, ShowActivity.this)) {
						isTuOpinionPopulated = true;
						populateTuOpinion();
					}

				} else if (tabId.equals(LO_ULTIMO)) {
					prepareBottomAd(loUltimoTrackingImage, adMarvelloUltimoView);
				}

			}
		});

	}

	/**
	 * Login to twitter
	 */
	protected void loginToTwitter(final int resourceViewId) {
		// Passes the view id through, so the login listener knows which action to resume after
		// authorization.
		mTwitter.authorize(ShowActivity.this, resourceViewId);
	}

	/**
	 * Create the tab header
	 * 
	 * @param backgroundIcon
	 *            : Background drawable of the tab
	 * @param strSectionName
	 *            : Section Name
	 * @param tabPageResId
	 *            : Tab page resource id
	 */
	private void setupTab(final Drawable backgroundIcon, final String strSectionName, final int tabPageResId) {
		// The tab tag and the indicator text are both strSectionName.
		final View tabview = createTabView(m_tabHost.getContext(), backgroundIcon, strSectionName);
		final TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(strSectionName).setIndicator(tabview).setContent(tabPageResId);
		m_tabHost.addTab(tabSpec);
	}

	/**
	 * Set the drawable image and text for tab header
	 * 
	 * @param context
	 *            : Page context
	 * @param backgroundIcon
	 *            : Background drawable of the tab
	 * @param strSectionName
	 *            : Section Name
	 * @return The layout view
	 */
	private static View createTabView(final Context context, final Drawable backgroundIcon, final String strSectionName) {
		// Inflated with no parent; the TabHost attaches the view when the tab is added.
		final View view = LayoutInflater.from(context).inflate(R.layout.section_tabs_bg, null);
		final TextView objSectionTab = (TextView) view.findViewById(R.id.section_tab_text);
		objSectionTab.setText(strSectionName);
		objSectionTab.setTextColor(context.getResources().getColorStateList(R.drawable.section_tab_selector));
		objSectionTab.setBackgroundDrawable(backgroundIcon);
		return view;
	}

	/**
	 * Rebuilds the Talentos strip from the content provider, adding one ImageButton per row in
	 * item_order. Returns true only when the query found at least one row.
	 */
	private Boolean populateTalentosList() {

		Boolean populated = false;

		// Clears the old buttons first, so a second call from dataReady replaces the strip instead
		// of appending duplicates.
		if (talentosPopulated) {
			LinearLayout hscrollerLayout = (LinearLayout) this.findViewById(R.id.layoutTalentos);
			hscrollerLayout.removeAllViews();
		}

		// Get the Cursor for this container from the itemlist table
		Log.i(TAG, "In Populate Talentos... Container = " + talentosContainer);

		// Columns used by index: 1 is the image base URL, 2 the image path, 3 item_order and 4 the
		// item type.
		String[] projection = new String[] { "_id", "item_img_baseurl", "item_img_url", "item_order", "item_type_id" };

		// WHERE clause
		String selection = "tbl_content_list.publisher_container_id=? AND tbl_asset_list.asset_publisher_container_id=?";

		// Get the items of the Talentos container
		Cursor talentosCursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, projection, selection,
				new String[] { talentosContainer.toString(), talentosContainer.toString() }, "item_order");

		if (talentosCursor != null) {

			if (talentosCursor.moveToFirst()) {

				((HorizontalScrollView) this.findViewById(R.id.hscrollerTalentos)).setBackgroundColor(Color.parseColor(ShowTint));
				LinearLayout hscrollerLayout = (LinearLayout) this.findViewById(R.id.layoutTalentos);

				hscrollerLayout.setBackgroundColor(Color.parseColor(ShowTint));

				// Count of every row in the strip whatever its type. It is sent to the article
				// screen as the total number of articles.
				final Integer numArticles = talentosCursor.getCount();

				// Loop through all items in this container
				while (!talentosCursor.isAfterLast()) {

					String imageUrl = "";

					// A null base leaves the URL empty even when a path exists. A null path leaves
					// only the base.
					if (!talentosCursor.isNull(1)) {

						imageUrl += talentosCursor.getString(1);

						if (!talentosCursor.isNull(2)) {
							imageUrl += talentosCursor.getString(2);
						}
					}

					final TalentosImageHolder holder = new TalentosImageHolder(this);
					holder.imgBtnTalentos.setBackgroundResource(R.drawable.black_border_transparent_background);

					// Square buttons sized from talentosSize, with 10 px horizontal and 5 px
					// vertical margins.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(talentosSize, talentosSize);
					params.setMargins(10, 5, 10, 5);

					holder.imgBtnTalentos.setLayoutParams(params);
					holder.imgBtnTalentos.setScaleType(ImageView.ScaleType.FIT_XY);

					// item_order is kept in a view tag and read back in onClick, which subtracts
					// 1: order 3 is sent as selectedArticlePosition 2.
					holder.imgBtnTalentos.setTag(R.id.TAG_IMAGE_POSITION, talentosCursor.getInt(3));
					holder.imgBtnTalentos.setTag(R.id.TAG_IMAGE_URL, imageUrl);

					holder.talentosType = talentosCursor.getInt(4);

					// A non-null return is shown at once. The holder is also passed as the
					// listener, and its imageReady sets the bitmap when it is delivered.
					Bitmap img = imgDL.getImage(imageUrl, holder);

					if (img != null) {
						holder.imgBtnTalentos.setImageBitmap(img);
					}

					holder.imgBtnTalentos.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							int position = Integer.valueOf(((ImageButton) v).getTag(R.id.TAG_IMAGE_POSITION).toString()) - 1;

							Log.i(TAG, "clicked position=" + position);

							Intent intent;

							// Only type 1008 opens a screen; taps on buttons of any other type do
							// nothing.
							switch (holder.talentosType) {

								case 1008:

									intent = new Intent(ShowActivity.this, ArticleDetailsActivity.class);
									intent.putExtra("articleHeaderText", showHeader);
									intent.putExtra("sourceContainerID", talentosContainer);
									intent.putExtra("totalNoOfArticles", numArticles);
									intent.putExtra("selectedArticlePosition", position);
									startActivity(intent);
									break;

							}

						}
					});

					hscrollerLayout.addView(holder.imgBtnTalentos);

					talentosCursor.moveToNext();

				}

				populated = true;
			}
			talentosCursor.close();

		}

		return populated;
	}

	/**
	 * Shows the loading view and reads the first article of the Tu Opinion container. It displays
	 * that article's body as the question and starts a tweet search using its title.
	 */
	private Boolean populateTuOpinion() {

		loading_lo_tu_opinion_listview = this.findViewById(R.id.loading_lo_tu_opinion_listview);
		loading_lo_tu_opinion_listview.setVisibility(View.VISIBLE);
		DataDownloader.resetProgressBar(loading_lo_tu_opinion_listview, ShowActivity.this);

		Boolean populated = false;

		Log.i(TAG, "In Populate Tu Opinion... Container = " + tuOpinionContainer);

		// Columns required for query
		String[] projection = new String[] { "_id", "article_title", "article_body" };

		// WHERE clause
		String selection = "tbl_article_list.publisher_container_id=?";

		// Get the articles of the Tu Opinion container
		Cursor tuOpinionCursor = getContentResolver().query(ContentListMetaData.ContentList.ARTICLE_DISPLAY_URI, projection, selection,
				new String[] { tuOpinionContainer.toString() }, null);

		if (tuOpinionCursor != null) {

			if (tuOpinionCursor.moveToFirst()) {

				// Only the first row is read. Column 2 (article_body) becomes the question text
				// and column 1 (article_title) becomes the search query.
				String question = "Discusión: " + tuOpinionCursor.getString(2);
				((TextView) this.findViewById(R.id.txtQuestion)).setText(question);

				hashTags = tuOpinionCursor.getString(1);

				populateTuOpinionWithTwitter(hashTags);
			}
			tuOpinionCursor.close();

		}

		return populated;
	}

	private void populateTuOpinionWithTwitter(final String hashTags) {
		// The network calls run on a new thread, and each call starts another one. Results come
		// back to the UI through uiHandler.
		tweetsSearchThread = new Thread() {
			public void run() {

				try {
					// Takes the text after the last '/': a URL ending in "/abc" gives "abc". With
					// no slash, lastIndexOf returns -1 and the whole string is used.
					String showTwitterUser = show_twitter_url.substring(show_twitter_url.lastIndexOf('/') + 1);
					User user = mTwitter.getTwitter().showUser(showTwitterUser);
					// postComment puts an @ in front of this screen name.
					showName = user.getScreenName();

					// rpp(20) asks for up to 20 results per page.
					QueryResult result = mTwitter.getTwitter().search(new Query(hashTags).rpp(20));

					final List<Tweet> tweets = result.getTweets();
					uiHandler.post(new Runnable() {
						public void run() {
							updateUI(tweets);
						}
					});

				} catch (TwitterException te) {
					te.printStackTrace();
					System.out.println("Failed to search tweets: " + te.getMessage());
					uiHandler.post(new Runnable() {
						public void run() {
							displayNoTweetsMessage();
						}
					});
				}
			}
		};
		tweetsSearchThread.start();
	}

	/**
	 * Leaves the loading view visible but hides its progress bar and replaces its text, so the
	 * same view serves as the empty state.
	 */
	private void displayNoTweetsMessage() {

		LinearLayout loadingView = (LinearLayout) this.findViewById(R.id.loading_lo_tu_opinion_listview);

		loadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		((TextView) loadingView.findViewById(R.id.progressText)).setText(this.getString(R.string.tweets_not_available));
	}

	/**
	 * Runs on the UI thread. It hides the loader, wires the comment button and sets a new adapter
	 * over the fetched tweets.
	 */
	private void updateUI(List<Tweet> tweets) {
		loading_lo_tu_opinion_listview.setVisibility(View.GONE);
		final Button objCommentarButton = (Button) findViewById(R.id.comentar_button);
		objCommentarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without an access token, authorize is called with this button's id, and
				// mTwLoginDialogListener.onComplete then calls postComment.
				if (mTwitter.hasAccessToken()) {
					postComment();
				} else {
					loginToTwitter(R.id.comentar_button);
				}
			}
		});

		final ListView objListView = (ListView) this.findViewById(R.id.tu_opinion_listview);
		adapter = new TwitterListAdapter(ShowActivity.this, R.layout.twitter_list_hashtag_item_view, tweets, 1);
		objListView.setAdapter(adapter);
	}

	protected void postComment() {
		final Bundle objBundle = new Bundle();
		// Pre-fills the tweet as "@name title ". For example, showName "abc" and hashTags "#tag"
		// give "@abc #tag ".
		String commentText = "@" + showName + " " + hashTags + " ";
		objBundle.putString(Sharethisdialog.ARTICLE_NAME, commentText);

		final SocialDialog objSocialDialog = new SocialDialog(ShowActivity.this, objBundle);
		objSocialDialog.getTwitterDialog().show();
	}

	/**
	 * Creates cursor instance in order to display items in lo ultimo tab
	 */
	private void createCursor() {

		// Closes any previous open cursor before querying again, then hands the new cursor to a
		// new adapter.
		final ListView objListView = (ListView) this.findViewById(R.id.lo_ultimo_listview);

		// Keeps the Lo Ultimo container's rows whose joined asset belongs to the same container or
		// has a null base URL.
		String selection = "tbl_content_list.publisher_container_id=" + loUltimoContainer
				+ " AND (tbl_asset_list.asset_publisher_container_id=" + loUltimoContainer
				+ " OR tbl_asset_list.asset_baseurl IS NULL)";

		if (loUltimoCursor != null && !loUltimoCursor.isClosed()) {
			loUltimoCursor.close();
		}
		loUltimoCursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, listprojection, selection,
				null, "item_order");

		Log.i(TAG, "Num of columns : " + loUltimoCursor.getColumnCount());
		Log.i(TAG, "Num of rows : " + loUltimoCursor.getCount());

		String[] from = new String[] { "item_title", "item_subtitle" };
		int[] to = new int[] { R.id.txtContentTitle, R.id.txtContentSubLine };
		// Maps item_title and item_subtitle to the two text views of each row layout.
		mAdapter = new SectionContentAdapter(this, R.layout.list_content_item_layout, loUltimoCursor, from, to);

		objListView.setAdapter(mAdapter);

		objListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				System.out.println("Current Cursor Position - " + loUltimoCursor.getPosition());

				Intent intent;
				// Uses the tapped list position as the cursor position, then reads the item type
				// from column 5.
				loUltimoCursor.moveToPosition(position);
				switch (loUltimoCursor.getInt(5)) {

					case 1008:

						// Counts the type-1008 rows in the whole cursor, and among them the rows
						// before the tap, to give the tapped item's index among articles only. For
						// example, types [1011, 1008, 1012, 1008] with a tap at position 3 give
						// numArticles 2 and articleNum 1.
						Integer numArticles = 0, count = 0, articleNum = 0;

						// Get number of articles in current container
						loUltimoCursor.moveToFirst();
						// The loop leaves the cursor past the last row. Later taps move it with
						// moveToPosition before reading.
						while (!loUltimoCursor.isAfterLast()) {

							if (loUltimoCursor.getInt(5) == 1008) {
								numArticles++;
								count++;

								if (loUltimoCursor.getPosition() < position) {
									articleNum++;
								}
							}

							loUltimoCursor.moveToNext();
						}

						Log.i(TAG, "Num Articles : " + numArticles + "     Article Number : " + articleNum);

						intent = new Intent(ShowActivity.this, ArticleDetailsActivity.class);
						intent.putExtra("articleHeaderText", showHeader);
						intent.putExtra("sourceContainerID", loUltimoContainer);
						intent.putExtra("totalNoOfArticles", numArticles);
						intent.putExtra("selectedArticlePosition", articleNum);
						startActivity(intent);
						break;

					case 1011:

						// For a gallery, the item id (column 6) and the publisher container id
						// (column 7) are passed on.
						intent = new Intent(ShowActivity.this, Gallery.class);
						intent.putExtra("selectedGalleryID", loUltimoCursor.getInt(6));
						intent.putExtra("sourceContainerID", loUltimoCursor.getInt(7));
						startActivity(intent);
						break;

					case 1012:

						// A video needs a network connection; without one, only a toast is shown.
						if (!NoticiasAppContext.checkInternetConnection()) {
							Toast.makeText(ShowActivity.this, R.string.app_network_error, Toast.LENGTH_LONG).show();

						} else {

							// The guard ignores further video taps until an ad callback clears it.
							if (!m_ShowVideoPreAdvertisement) {
								m_ShowVideoPreAdvertisement = true;
								m_currentVideoid = loUltimoCursor.getInt(6);
								m_currentContainerid = loUltimoCursor.getInt(7);

								// The video's tracking image supplies the targeting parameters for
								// the preroll request.
								Cursor trkImgCursor = getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI,
										new String[] { "_id", "video_tracking_img" },
										"video_id=" + loUltimoCursor.getInt(6), null, null);

								if (trkImgCursor.moveToFirst()) {

									Map<String, String> targetParams = new HashMap<String, String>();
									targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trkImgCursor.getString(1));

									trkImgCursor.close();

									// SIZE and CLIENT are put after the tracking-image params, so
									// they replace any entries with the same keys.
									targetParams.put("SIZE", "VIDEOPRE");
									targetParams.put("CLIENT", "ANDROID");

									// The static listener is set before the request so the
									// interstitial callbacks below reach this activity.
									AdMarvelInterstitialAds.setListener(ShowActivity.this);
									adMarvelInterstitialAds.requestNewInterstitialAd(ShowActivity.this, targetParams,
											"YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");

								} else {
									// With no tracking row, no ad is requested and the guard is
									// cleared, so this tap starts no video.
									m_ShowVideoPreAdvertisement = false;
								}
								trkImgCursor.close();
							}
						}
						break;

				}

			}
		});

	}

	/**
	 * Callback for the Twitter login dialog.
	 */
	private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {

		@Override
		public void onComplete(String value, int resourceViewId) {
			// Dispatches on the view id that was passed to authorize. Only the comment button has
			// a follow-up action.
			switch (resourceViewId) {
				case R.id.comentar_button:
					postComment();
					break;
			}
		}

		@Override
		public void onError(String value) {
			// A login error also replaces the Tu Opinion loader with the no-tweets text.
			displayNoTweetsMessage();
			Toast.makeText(ShowActivity.this, getString(R.string.twitter_connection_failed), Toast.LENGTH_LONG).show();

		}
	};

	/**
	 * Called when a container's fetch ends; validData false means the fetch failed.
	 */
	@Override
	public void dataReady(Integer containerID, Boolean validData) {

		// On failure, the toast, hiding the Lo Ultimo loader and dismissing the dialog happen
		// whichever container failed. The container branches below still run, and the Tu Opinion
		// branch runs whatever validData is.
		if (!validData) {
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.app_network_error), Toast.LENGTH_LONG)
					.show();
			if (loading_lo_ultimo_listView != null)
				loading_lo_ultimo_listView.setVisibility(View.GONE);
			if (m_processDialog != null)
				m_processDialog.dismiss();

		}

		// Boxed Integer ids are compared with equals, because == would compare object identity
		// outside the small cached range.
		if (containerID.equals(talentosContainer)) {

			if (validData) {

				populateTalentosList();
			}

		} else if (containerID.equals(loUltimoContainer) && validData) {

			if (m_processDialog != null) {
				m_processDialog.dismiss();
			}

			if (loading_lo_ultimo_listView != null)
				loading_lo_ultimo_listView.setVisibility(View.GONE);

			// requery refreshes the cursor the adapter already holds. Otherwise a new cursor and
			// adapter are built.
			if (loUltimoPopulated) {

				loUltimoCursor.requery();

			} else {

				createCursor();
			}

		} else if (containerID.equals(tuOpinionContainer)) {

			if (isTuOpinionPopulated) {

				// When already populated, the old tweets are cleared and a new search starts. If
				// no adapter exists yet because no search has finished, nothing happens.
				if (adapter != null) {
					adapter.clear();
					populateTuOpinion();
					adapter.notifyDataSetChanged();
				}

			} else {
				populateTuOpinion();
			}

		}
	}

	/**
	 * Looks up the URL of the video saved at tap time and starts the player with it. If no row
	 * matches, nothing opens.
	 */
	private void playVideo() {
		videoPlay = 1;

		String[] videolistprojection = new String[] { "_id", "video_url" };

		String selection = "tbl_video_list.video_id = " + m_currentVideoid
				+ " AND tbl_video_list.video_publisher_container_id = " + m_currentContainerid;

		Cursor videocursor = getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI, videolistprojection, selection,
				null, null);

		if (videocursor != null) {

			if (videocursor.moveToFirst()) {

				Intent intent = new Intent(ShowActivity.this, VideoPlayerActivity.class);

				String url = videocursor.getString(1);

				intent.putExtra("videourl", url);
				intent.putExtra("videoid", m_currentVideoid);
				intent.putExtra("videocontainerid", m_currentContainerid);
				startActivity(intent);
			}

			videocursor.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the player resets the shared flag.
		if (videoPlay == 1) {
			videoPlay = 0;

		}

		// Requeries Lo Ultimo each time the screen comes back, so the list reflects changes made
		// while it was hidden.
		if (loUltimoCursor != null && !loUltimoCursor.isClosed()) {
			loUltimoCursor.requery();
		}
	}

	// Release all possible resources in Destroy
	@Override
	protected void onDestroy() {

		// Both long-lived cursors are closed here, before the superclass teardown.
		if (showCursor != null) {
			showCursor.close();
		}

		if (loUltimoCursor != null) {
			loUltimoCursor.close();
		}

		super.onDestroy();
	}

	// INTERSTITIAL CALLBACK FUNCTIONS //
	@Override
	public void onCloseInterstitialAd() {
		// Finishes whichever ad activity was recorded, then clears the guard and starts the video,
		// so closing the ad leads to playback.
		Log.e("admarvel", "onCloseInterstitialAd");

		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
		} else if (adMarvelVideoActivity != null) {
			adMarvelVideoActivity.finish();
		}
		m_ShowVideoPreAdvertisement = false;
		playVideo();
	}

	@Override
	public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherid, int errorCode,
			Utils.ErrorReason errorReason) {
		Log.e("admarvel", "onFailedToReceiveInterstitialAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
		// A failed ad request also clears the guard and still plays the video.
		m_ShowVideoPreAdvertisement = false;
		playVideo();
	}

	@Override
	public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity) {
		Log.e("admarvel", "onAdmarvelVideoActivityLaunched");
		// Kept so that onCloseInterstitialAd can finish the video ad activity.
		adMarvelVideoActivity = videoActivity;
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
		Log.e("admarvel", "onAdmarvelActivityLaunched");
		// Kept so that onCloseInterstitialAd can finish this ad activity; it is checked before the
		// video one.
		adMarvelActivity = activity;
	}

	@Override
	public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherid, AdMarvelAd adMarvelAd) {
		Log.e("admarvel", "onReceiveInterstitialAd");
		// Displays the ad as soon as it arrives; playback waits for the close callback.
		adMarvelInterstitialAds.displayInterstitial(ShowActivity.this, sdkAdNetwork, publisherid, adMarvelAd);

		sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL);

	}

	@Override
	public void onRequestInterstitialAd() {
		Log.e("admarvel", "onRequestInterstitialAd");
	}

	/**
	 * Option Menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Hides the share item, then lets MenuUtil prepare the rest of the menu.
		menu.findItem(R.id.share).setVisible(false);

		return MenuUtil.onPrepareOptionsMenu(menu, getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared menu resource used by MenuUtil.
		final MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuUtil handles the shared items first; refresh is then handled according to the
		// current tab.
		MenuUtil.processMenuSelection(item, this, null);

		if (item.getItemId() == R.id.refresh) {

			// Any tab other than the one tagged "Tu Opinión" refreshes the Lo Ultimo list.
			if (!m_tabHost.getCurrentTabTag().equals("Tu Opinión")) {
				refreshLoUltimoList();
			} else {

				if (adapter != null) {
					adapter.clear();
				}
				// The Tu Opinion refresh starts a new search directly instead of going through
				// DataDownloader.
				populateTuOpinion();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a dialog the user cannot cancel. dataReady dismisses it on Lo Ultimo success or on any
	 * failure.
	 */
	private void refreshLoUltimoList() {
		DataDownloader.getInstance().getContainerData(currSelectedShow, loUltimoContainer, this);

		m_processDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		m_processDialog.setCancelable(false);
	}

	/**
	 * Requests a bottom banner with targeting from the tracking image and keeps it hidden until
	 * onReceiveAd. It also resets the matching list's layout to no bottom margin. Any exception is
	 * only logged.
	 */
	private void prepareBottomAd(final String trackingImage, final AdMarvelView adMarvelView) {

		try {
			// Collect all our targeting parameters into one map.
			HashMap<String, String> targetParams;

			// A null or empty tracking image yields a map holding only SIZE and CLIENT.
			if (trackingImage != null && trackingImage.length() > 0) {
				targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingImage);

			} else {
				targetParams = new HashMap<String, String>();
			}

			targetParams.put("SIZE", "BOT");
			targetParams.put("CLIENT", "ANDROID");

			// Hidden until onReceiveAd makes it visible, so no empty banner area shows while the
			// request is pending.
			adMarvelView.setVisibility(View.GONE);
			adMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");

			adMarvelView.setListener(this);

			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			llp.setMargins(0, 0, 0, 0);

			// Replacing the layout params drops the rules set in XML, so the Tu Opinion list is
			// placed below its header again.
			if (adMarvelView.getId() == R.id.shows_details_tuopinion_ad) {
				llp.addRule(RelativeLayout.BELOW, ((RelativeLayout) this.findViewById(R.id.layoutTuOpinionHeader)).getId());
				((ListView) this.findViewById(R.id.tu_opinion_listview)).setLayoutParams(llp);
			} else if (adMarvelView.getId() == R.id.shows_details_loultimo_ad) {
				((ListView) this.findViewById(R.id.lo_ultimo_listview)).setLayoutParams(llp);
			}

		} catch (Exception e) {

			Log.e("admarvel", Log.getStackTraceString(e));

		}
	}

	// BOTTOM AD CALLBACK FUNCTIONS //
	@Override
	public void onClickAd(AdMarvelView adMarvelView, String url) {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onExpand() {

	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason) {

	}

	/**
	 * Once an ad loads, the matching list gets a bottom margin of HomepageActivity.MARGIN_50 to
	 * leave room for the banner, which is then shown.
	 */
	@Override
	public void onReceiveAd(AdMarvelView adMarvelView) {

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		llp.setMargins(0, 0, 0, HomepageActivity.MARGIN_50);

		if (adMarvelView.getId() == R.id.shows_details_tuopinion_ad) {
			llp.addRule(RelativeLayout.BELOW, ((RelativeLayout) this.findViewById(R.id.layoutTuOpinionHeader)).getId());
			((ListView) this.findViewById(R.id.tu_opinion_listview)).setLayoutParams(llp);
		} else if (adMarvelView.getId() == R.id.shows_details_loultimo_ad) {
			((ListView) this.findViewById(R.id.lo_ultimo_listview)).setLayoutParams(llp);
		}

		adMarvelView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onRequestAd(AdMarvelView adMarvelView) {

	}

	/**
	 * Image holder for displaying the images in Talentos and it implements image download listener to update ui when image is ready to be
	 * shown
	 */
	public class TalentosImageHolder implements ImageDownloader.ImageReadyListener {

		ImageButton imgBtnTalentos = null;
		Integer talentosType;

		public TalentosImageHolder(Context context) {
			imgBtnTalentos = new ImageButton(context);
		}

		/**
		 * Applies the bitmap only when it is non-null and the button's URL tag still equals the
		 * delivered URL.
		 */
		@Override
		public void imageReady(String imageUrl, Bitmap image) {

			if (image != null) {

				if (((String) imgBtnTalentos.getTag(R.id.TAG_IMAGE_URL)).contentEquals(imageUrl)) {

					imgBtnTalentos.setImageBitmap(image);
				}
			}
		}
	}

}
