/*
 * Shows the content list of one section container, read from a content provider, and routes a
 * tapped row by its item type to the article, gallery or video screens. onCreate reads the section
 * and container ids from the intent, looks up the container row, and asks DataDownloader for the
 * data; if it is available at once the list is built there, otherwise dataReady builds it later.
 * The shared cursor field backs both the adapter and the click handler, is requeried in onResume
 * and closed in onDestroy. A video tap stores its ids in fields and requests an interstitial ad;
 * closing that ad or failing to get one calls playVideo, which reads those fields.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.util.DataDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.TrackerUtil;

import java.util.HashMap;

public class SectionActivity extends Activity implements AdMarvelView.AdMarvelViewListener, AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, DataDownloader.DataReadyListener
{

	/**
	 * Container name, shown in the header and passed on to the article screen.
	 */
	private String section_header;
	private View loading_sectionDetails;
	private final String TAG = SectionActivity.class.getSimpleName();
	/**
	 * Column order matters: the click handler reads columns 3 and 4 by index for the image URL, 5
	 * for the item type, 6 for the item id and 7 for the container id.
	 */
	private String[] listprojection = new String[] { "_id", "item_title", "item_subtitle",
			"item_img_baseurl", "item_img_url", "item_type_id", "item_id", "publisher_container_id" };
	private Cursor cursor;
	private SectionContentAdapter mAdapter = null;

	/**
	 * Static, so it is shared by every instance; playVideo sets it to 1 and onResume sets it back
	 * to 0.
	 */
	private static int videoPlay = 0;
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	private AdMarvelActivity adMarvelActivity = null;
	protected AdMarvelInterstitialAds adMarvelInterstitialAds;
	private int m_currentVideoid;
	private int m_currentContainerid;
	/**
	 * Guards the interstitial request so a second video tap is ignored while one is pending; it is
	 * cleared on ad close, on ad failure, or when no tracking row is found.
	 */
	private boolean m_SectionVideoPreAdvertisement;
	private ProgressDialog m_processDialog;
	/**
	 * Both ids default to 0 when the intent lacks the extra.
	 */
	private Integer currSelectedSection = 0;
	private Integer currSelectedContainer = 0;
	/**
	 * True only when onCreate built the list itself; dataReady uses it to choose between
	 * requerying and building the list.
	 */
	private Boolean listInitialized = false;

	public static final String SELECTED_SECTION_ID = "selectedSectionId";
	public static final String SELECTED_SECTION_CONTAINER_ID = "selectedSectionContainerId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.section_details);

		m_SectionVideoPreAdvertisement = false;

		loading_sectionDetails = this.findViewById(R.id.loading_section_details);
		// The loading view stays visible until dataReady hides it.
		loading_sectionDetails.setVisibility(View.VISIBLE);

		/*
		 * Read the currently selected Section ID and reuse the data containers
		 * that has already been fetched before
		 */
		currSelectedSection = getIntent().getIntExtra(SELECTED_SECTION_ID, 0);
		currSelectedContainer = getIntent().getIntExtra(SELECTED_SECTION_CONTAINER_ID, 0);

		adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 65280, 0);

		String[] projection = new String[] { "_id", "container_id", "container_name", "container_tracking_img" };

		String selection = "tbl_container_list.container_id=" + currSelectedContainer;
		Cursor cursor_container = getContentResolver().query(ContentListMetaData.ContentList.CONTAINER_URI, projection, selection, null, null);
		String sectionTrackingImg = null;

		// With no container row, the header stays unset, no data is requested, and prepareAd gets
		// a null tracking URL.
		if (cursor_container.moveToFirst())
		{
			Log.i(TAG, "Currently selected Section : " + currSelectedSection + " and container id : " + cursor_container.getString(1));
			section_header = cursor_container.getString(2);
			sectionTrackingImg = cursor_container.getString(3);
			TextView textviewSectionHeader = (TextView) findViewById(R.id.txtSectionHeaderCaption);
			textviewSectionHeader.setText(section_header);

			// A true return means the stored data can be shown now; this activity is also passed
			// as the listener for dataReady.
			if (DataDownloader.getInstance().getContainerData(currSelectedSection, currSelectedContainer, this))
			{
				initializeList();
				listInitialized = true;
			}

		}
		cursor_container.close();

		// Runs even when no container row was found, so the banner is still requested with only
		// SIZE and CLIENT set.
		prepareAd(sectionTrackingImg);

	}

	private void initializeList()
	{
		createCursor();
	}

	private void createCursor()
	{
		ListView objListView = (ListView) findViewById(R.id.section_listview);

		// Keeps content rows of this container whose joined asset row is either from the same
		// container or has no base URL, so rows without an asset are still listed.
		String selection = "tbl_content_list.publisher_container_id=" + currSelectedContainer + " AND (tbl_asset_list.asset_publisher_container_id="
				+ currSelectedContainer + " OR tbl_asset_list.asset_baseurl IS NULL)";

		// Closes the old cursor before replacing it, because createCursor can run again from
		// dataReady.
		if (cursor != null && cursor.isClosed() == false)
		{
			cursor.close();
		}

		cursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, listprojection, selection, null, "item_order");

		// An empty result sets no adapter and no click listener.
		if (cursor.moveToFirst())
		{

			Log.i(TAG, "Num of columns : " + cursor.getColumnCount());
			Log.i(TAG, "Num of rows : " + cursor.getCount());

			String[] from = new String[] { "item_title", "item_subtitle" };

			int[] to = new int[] { R.id.txtContentTitle, R.id.txtContentSubLine };

			mAdapter = new SectionContentAdapter(this, R.layout.list_content_item_layout, cursor, from, to);

			objListView.setAdapter(mAdapter);

			objListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{

					System.out.println("Current Cursor Position - " + cursor.getPosition());

					// Point the cursor at the clicked row before reading its columns
					cursor.moveToPosition(position);

					// Column 5 holds the item type id
					switch (cursor.getInt(5))
					{
						case 1008:
							Integer numArticles = 0;		//Count of total No. of Articles in the current list
							Integer count = 0;
							Integer articleNum = 0;			//Position of the currently selected Article in the current list
							// Scans every row, counting type 1008 rows and how many of them come
							// before the tapped one; for example, types 1008, 1011, 1008, 1012,
							// 1008 with position 4 tapped give numArticles 3 and articleNum 2.
							cursor.moveToFirst();
							while (!cursor.isAfterLast())
							{
								if (cursor.getInt(5) == 1008)
								{
									numArticles++;
									count++;
									if (cursor.getPosition() < position)
										articleNum++;
								}
								cursor.moveToNext();
							}
							Log.i(TAG, "Num Articles : " + numArticles + "     Article Number : " + articleNum);
							Intent intent = new Intent(SectionActivity.this, ArticleDetailsActivity.class);
							//Send the currently modified list of Articles to display on clicking on individual Article
							intent.putExtra("articleHeaderText", section_header);
							intent.putExtra("sourceContainerID", currSelectedContainer);
							intent.putExtra("totalNoOfArticles", numArticles);
							intent.putExtra("selectedArticlePosition", articleNum);
							startActivity(intent);

							break;

						case 1011:
							Intent galleryIntent = new Intent(SectionActivity.this, Gallery.class);
							galleryIntent.putExtra("selectedGalleryID", cursor.getInt(6));
							galleryIntent.putExtra("sourceContainerID", cursor.getInt(7));
							// The gallery image URL is the base URL column joined directly to the
							// relative URL column.
							galleryIntent.putExtra("galleryImageURL", cursor.getString(3) + cursor.getString(4));
							startActivity(galleryIntent);

							break;

						case 1012:
							// Without a connection only a toast is shown, and no video ids are
							// stored.
							if (!NoticiasAppContext.checkInternetConnection())
								Toast.makeText(SectionActivity.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
							else
							{
								m_currentVideoid = cursor.getInt(6);
								m_currentContainerid = cursor.getInt(7);
								// Skipped while an earlier interstitial request is still pending.
								if (m_SectionVideoPreAdvertisement == false)
								{
									m_SectionVideoPreAdvertisement = true;

									// Create the Ad Targeting Parameters
									HashMap<String, String> targetParams = new HashMap<String, String>();

									// Read the Tracking Image URL from the
									// Video Table
									Cursor trkImgCursor = getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI, new String[] { "_id", "video_tracking_img" },
											"video_id=" + cursor.getInt(6), null, null);
									// If no tracking row is found, the flag is reset so a later
									// tap can try again; no ad is requested and playVideo is not
									// reached here.
									if (trkImgCursor.moveToFirst())
									{
										// Parse the Tracking Image URL and pull
										// out the complete set of Ad targeting
										// parameters
										targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trkImgCursor.getString(1));

										targetParams.put("SIZE", "VIDEOPRE");
										targetParams.put("CLIENT", "ANDROID");
										// The interstitial listener is set through a static method
										// before each request.
										AdMarvelInterstitialAds.setListener(SectionActivity.this);
										adMarvelInterstitialAds.requestNewInterstitialAd(SectionActivity.this, targetParams, "YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID");
									}
									else
										m_SectionVideoPreAdvertisement = false;
									trkImgCursor.close();
								}

							}
							break;
					}
				}
			});

		}
	}

	/**
	 * DataDownloader callback. It hides the loading view and any refresh dialog, and on invalid
	 * data shows a toast but still refreshes the list from whatever is stored.
	 */
	public void dataReady(Integer containerID, Boolean validData)
	{
		loading_sectionDetails.setVisibility(View.GONE);
		if (m_processDialog != null)
		{
			m_processDialog.dismiss();
		}
		if (validData == false)
		{
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.app_network_error), Toast.LENGTH_LONG).show();
		}
		// A list that is already built is requeried in place; otherwise the cursor, adapter and
		// click listener are created now.
		if (listInitialized)
		{
			cursor.requery();
		}
		else
		{
			initializeList();
		}		
	}

	/**
	 * Looks up the URL for the video and container ids saved by the click handler; with no
	 * matching row nothing is started.
	 */
	private void playVideo()
	{
		videoPlay = 1;
		String[] videolistprojection = new String[] { "_id", "video_url" };
		String selection = "tbl_video_list.video_id = " + m_currentVideoid + " AND tbl_video_list.video_publisher_container_id = " + m_currentContainerid;
		Cursor videocursor = getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI, videolistprojection, selection, null, null);
		if (videocursor != null)
		{
			if (videocursor.moveToFirst())
			{
				Intent playerIntent = new Intent(this, VideoPlayerActivity.class);

				String url = videocursor.getString(1);
				playerIntent.putExtra("videourl", url);
				playerIntent.putExtra("videoid", m_currentVideoid);
				playerIntent.putExtra("videocontainerid", m_currentContainerid);
				startActivity(playerIntent);
			}
			videocursor.close();
		}
	}

	protected void onResume()
	{
		super.onResume();

		if (videoPlay == 1)
			videoPlay = 0;
		// Requeries so the list reflects data changed while another screen was in front.
		if (cursor != null && cursor.isClosed() == false)
			cursor.requery();
	};

	protected void onDestroy()
	{
		// Closes the list cursor before the activity is torn down.
		if (cursor != null && cursor.isClosed() == false)
			cursor.close();
		super.onDestroy();
	};

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// Hide the Share option from Section menu
		MenuItem item = menu.findItem(R.id.share);
		// Share is hidden here; the rest of the menu state is left to MenuUtil.
		item.setVisible(false);

		return MenuUtil.onPrepareOptionsMenu(menu, getApplicationContext());
	};

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater infl = new MenuInflater(getApplication());
		infl.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every selection goes to MenuUtil first; Refresh also starts a new fetch.
		MenuUtil.processMenuSelection(item, this, null);

		// Handle Refresh menu selection
		if (item.getItemId() == R.id.refresh)
			refreshList();
		return super.onOptionsItemSelected(item);
	}

	private void refreshList()
	{

		// The fetch is requested first, then a non-cancelable dialog is shown, which dataReady
		// dismisses.
		DataDownloader.getInstance().getContainerData(currSelectedSection, currSelectedContainer, this);

		m_processDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		m_processDialog.setCancelable(false);
	}

	public void onCloseInterstitialAd()
	{
		Log.e("admarvel", "onCloseInterstitialAd");
		// Finishes whichever ad activity was recorded, checking the regular one first, then plays
		// the video that was waiting for the ad.
		if (adMarvelActivity != null)
		{
			adMarvelActivity.finish();
		}
		else if (adMarvelVideoActivity != null)
		{
			adMarvelVideoActivity.finish();
		}

		m_SectionVideoPreAdvertisement = false;
		playVideo();
	}

	public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode, Utils.ErrorReason errorReason)
	{
		// A failed ad still plays the video, so the tap is not lost.
		Log.e("admarvel", "onFailedToReceiveInterstitialAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
		m_SectionVideoPreAdvertisement = false;
		playVideo();
	}

	@Override
	public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity)
	{
		Log.e("admarvel", "onAdmarvelVideoActivityLaunched");
		// Kept so onCloseInterstitialAd can finish this activity.
		adMarvelVideoActivity = videoActivity;

	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity marvelActivity)
	{
		Log.e("admarvel", "onAdmarvelActivityLaunched");
		adMarvelActivity = marvelActivity;

	}

	@Override
	public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd marvelAd)
	{
		Log.e("admarvel", "onReceiveInterstitialAd");
		// The received ad is shown at once, with this activity as its host.
		adMarvelInterstitialAds.displayInterstitial(SectionActivity.this, sdkAdNetwork, publisherId, marvelAd);
		sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL);

	}

	@Override
	public void onRequestInterstitialAd()
	{
		Log.e("admarvel", "onRequestInterstitialAd");
	}

	private void prepareAd(String trackingImageURL)
	{
		try
		{
			// Create the Ad Targeting Parameters
			HashMap<String, String> targetParams = new HashMap<String, String>();
			// Targeting parameters come from the tracking image URL only when it is non-empty;
			// SIZE and CLIENT are set afterwards and replace any values parsed from it.
			if (trackingImageURL != null && trackingImageURL.length() > 0)
			{
				// Parse the Tracking Image URL and pull out the complete set of
				// Ad
				// targeting parameters
				targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingImageURL);
			}

			targetParams.put("SIZE", "BOT");
			targetParams.put("CLIENT", "ANDROID");

			AdMarvelView adNews = (AdMarvelView) findViewById(R.id.ad_SectionList);
			adNews.setVisibility(View.VISIBLE);
			adNews.requestNewAd(targetParams, "YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID");
			adNews.setListener(this);

			// Clears the list's margins until a banner arrives; onReceiveAd then sets the bottom
			// margin.
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, 0, 0, 0);
			ListView objListView = (ListView) findViewById(R.id.section_listview);
			objListView.setLayoutParams(llp);

		}
		catch (Exception e)
		{
			// Any failure while preparing the banner is logged and not rethrown, so the screen
			// still opens.
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	/**
	 * The banner callbacks below are part of the listener interface and do nothing here.
	 */
	public void onClickAd(AdMarvelView adMarvelView, String arg1)
	{

	}

	public void onClose()
	{
	}

	public void onExpand()
	{
	}

	public void onFailedToReceiveAd(AdMarvelView adMarvelView, int arg1, Utils.ErrorReason arg2)
	{

	}

	public void onReceiveAd(AdMarvelView adMarvelView)
	{
		// Only the section banner changes the layout; the list gets a bottom margin of
		// HomepageActivity.MARGIN_50 so the banner does not cover it.
		if (adMarvelView.getId() == R.id.ad_SectionList)
		{
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0, 0, 0, HomepageActivity.MARGIN_50);
			ListView objListView = (ListView) findViewById(R.id.section_listview);
			objListView.setLayoutParams(llp);
		}

		adMarvelView.setVisibility(View.VISIBLE);

	}

	public void onRequestAd(AdMarvelView adMarvelView)
	{
	}

}
