/*
 * Shows a swipeable photo gallery for the gallery item named in the launching intent, plus up to
 * four other galleries from the same container as suggestions. onCreate shows a cancellable
 * progress dialog and starts DownloadPhotoGalleryMetaDataTask. In the background the task looks up
 * the gallery's photo container and share details in the local gallery list, fetches that
 * container over HTTP and hands the response to the data manager. onPostExecute then queries the
 * stored photos and attaches an adapter to the gallery view. When the adapter reports a new
 * gallery, galleryChanged closes both cursors and reruns the same download. A swipe-count callback
 * requests an interstitial ad.
 */
package com.selrano.noticias.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.adapter.PhotoGalleryCursorAdapter;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.httprestclient.HttpRestClient;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.TrackerUtil;
import com.selrano.noticias.widgets.PhotoGallery;

import java.io.InputStream;
import java.util.HashMap;

public class Gallery extends GlobalActivity implements PhotoGalleryCursorAdapter.GalleryChangeListener, PhotoGallery.SwipeCountListener {
	final private String TAG = "Gallery";
	/**
	 * Item type id that selects photo-gallery rows from the content list in the suggestion query.
	 */
	private String	PHOTOGALLERY_TID	= "1011";
	/**
	 * Container the gallery was opened from, read from the intent; it scopes both the gallery
	 * lookup and the suggestion query, and galleryChanged keeps it.
	 */
	private Integer	m_sourceContainerId	= 0;
	private Integer	m_selectedGalleryId	= 0;
	/**
	 * Container that holds the gallery's photos, set from the first column of the lookup in
	 * doInBackground; createCursor filters on it, so it must be set before createCursor runs.
	 */
	private int 	m_photoGalleryContainerId = 	0;

	private ProgressDialog					 m_processDialog		= null;
	private DownloadPhotoGalleryMetaDataTask m_downloadMetaTask		= null;
	private Cursor							 m_cursor				= null;
	private Cursor							 m_suggestionCursor		= null;
	/**
	 * Share fields stay empty until a lookup row is found; getSharingBundle reads them.
	 */
	private String shareGalleryURL = "";
	private String shareGalleryName = "";
	private String shareGalleryCaption = "";
	public static final String SELECTED_GALLERY_ID = "selectedGalleryID";
	public static final String SOURCE_CONTAINER_ID = "sourceContainerID";
	/**
	 * Static, so all instances share it; onCreate resets it so each new screen starts with the
	 * text shown.
	 */
	public static boolean mHideText = false;
	public static final String IMAGE_URL = "galleryImageURL";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);

		// Cancelling the dialog cancels the download and closes the screen instead of leaving it
		// empty.
		m_processDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		m_processDialog.setCancelable(true);
		m_processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (m_downloadMetaTask != null) {
					m_downloadMetaTask.cancel(true);
					Gallery.this.finish();
				}
			}
		});
		m_processDialog.show();

		mHideText = false;
		// A missing extra defaults to 0.
		m_selectedGalleryId = getIntent().getIntExtra(SELECTED_GALLERY_ID, 0);
		m_sourceContainerId = getIntent().getIntExtra(SOURCE_CONTAINER_ID, 0);
		Log.i(TAG, "Selected Item = " + m_selectedGalleryId + "  Container : "
				+ m_sourceContainerId);
		
		// onPostExecute rebuilds this cursor, and createSuggestionCursor closes the previous one
		// first, so calling it twice does not leave a cursor open.
		createSuggestionCursor();
		downloadPhotoGalleryMetaData();
	}

	protected void downloadPhotoGalleryMetaData() {
		m_downloadMetaTask = new DownloadPhotoGalleryMetaDataTask();
		m_downloadMetaTask.execute();
	}

	private class DownloadPhotoGalleryMetaDataTask extends
			AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Set when no lookup row exists or the HTTP call throws; onPostExecute checks it before
		 * anything else.
		 */
		private boolean isNetworkErrorOccured = false;
		public DownloadPhotoGalleryMetaDataTask()
		{
		}

		@Override
		protected Boolean doInBackground(Void... inputParams)
		{
			Boolean downloadData = false;
			// Look up the gallery's container id, which is needed to build the service request
			final String[] projection = {
					"pg_item_container_id",
					"pg_item_name",
					"pg_item_caption",
					"pg_item_share_url"
					};
			// For gallery 42 opened from container 7 this gives "tbl_photogallery_list.pg_item_id
			// = 42 AND tbl_photogallery_list.pg_publisher_container_id = 7".
			final String selection = "tbl_photogallery_list.pg_item_id = " + String.valueOf(m_selectedGalleryId)
			+ " AND tbl_photogallery_list.pg_publisher_container_id = " + String.valueOf(m_sourceContainerId);
			Cursor qCursor = getContentResolver()
					.query(ContentListMetaData.ContentList.PHOTOGALLERY_URI, projection,
							selection, null, null);
			// Only the first matching row is used.
			if (qCursor.moveToFirst()) {
				// ID of the container
				m_photoGalleryContainerId = qCursor.getInt(0);
				shareGalleryName = qCursor.getString(1);
				shareGalleryCaption = qCursor.getString(2);
				shareGalleryURL = qCursor.getString(3);
				// The request is built from the selected gallery id and the photo container id
				// just read.
				String request = M3Manager.getDataManagerInstance().fetchContainerUrlRequest(m_selectedGalleryId, qCursor.getInt(0));
				System.out.println("Generated Request - "+request);
				HttpRestClient client = new HttpRestClient(request);
				try {
					client.execute(HttpRestClient.RequestMethod.GET);
				} catch (Exception e) {
					m_processDialog.dismiss();
					System.out.println(" Exception - "+e);
					isNetworkErrorOccured = true;
				}
				InputStream responseInputStream = client.getInputStream();
				M3Manager.getDataManagerInstance().handleRequestResponse(responseInputStream);
				Log.i(TAG, "Data Downloaded for the new gallery");
				// This is true even after a caught exception, but onPostExecute tests the error
				// flag first, so an error still wins.
				downloadData = true;
			} else {
				Log.e(TAG,
						"Cursor is empty in downloading photogallery metadata...");
				isNetworkErrorOccured = true;
			}
			qCursor.close();
			return downloadData;
		}

		@Override
		protected void onPostExecute(Boolean dataDownloaded)
		{
			// Order of checks: error flag first, then both a finished download and a non-empty
			// photo cursor; anything else shows the same error toast and finishes.
			if(isNetworkErrorOccured){
				isNetworkErrorOccured = false;
				Toast.makeText(Gallery.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
				Gallery.this.finish();
			}else if (dataDownloaded && createCursor()){
				// Pairs the caption and credit columns with the two text views, by position.
				String[] from = {	"asset_caption",
						"asset_credit"};
				int[] to = {R.id.photo_caption, R.id.photo_source};
				final String[] projection = {
						"pg_item_tracking_img"
						};
				// Looks up the same gallery row again, this time for its tracking image URL;
				// trackurl stays empty if no row matches.
				final String selection = "tbl_photogallery_list.pg_item_id = " + String.valueOf(m_selectedGalleryId)
				+ " AND tbl_photogallery_list.pg_publisher_container_id = " + String.valueOf(m_sourceContainerId);
				String trackurl = "";
					Cursor qCursor = getContentResolver()
							.query(ContentListMetaData.ContentList.PHOTOGALLERY_URI, projection,
									selection, null, null);
					if (qCursor.moveToFirst()) {
						Log.e("VideoDetailsActivity", "Trackinguri Title : "+qCursor.getString(0)); 
						trackurl = qCursor.getString(0);
					}
					qCursor.close();
				PhotoGalleryCursorAdapter galleryAdapter;
				// With suggestions the adapter gets the suggestion cursor and the tracking URL;
				// without them it gets null for both.
				if (createSuggestionCursor())
				{
					galleryAdapter = new PhotoGalleryCursorAdapter(
							Gallery.this, R.layout.photo_detail_view, m_cursor, from, to, m_suggestionCursor, trackurl);
				}
				else 
				{
					galleryAdapter = new PhotoGalleryCursorAdapter(
							Gallery.this, R.layout.photo_detail_view, m_cursor, from, to, null, null);
				}
				galleryAdapter.setGalleryChangeListener(Gallery.this);
				PhotoGallery gallery = (PhotoGallery) findViewById(R.id.PhotoGallery);
				gallery.setAnimationDuration(100);
				gallery.setSwipeCountTrigger(10);
				gallery.setSwipeCountListener(Gallery.this);
				gallery.setAdapter(galleryAdapter);
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						// Tapping a photo flips the shared flag and shows or hides the counter,
						// caption and source of the adapter's current view holder, then asks the
						// adapter to redraw.
						if (mHideText)
						{
							mHideText = false;
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoCounter.setVisibility(View.VISIBLE);
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoCaption.setVisibility(View.VISIBLE);
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoSource.setVisibility(View.VISIBLE);
						}
						
						else
						{
							mHideText = true;
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoCounter.setVisibility(View.INVISIBLE);
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoCaption.setVisibility(View.INVISIBLE);
							PhotoGalleryCursorAdapter.mCurrentViewHolder.photoSource.setVisibility(View.INVISIBLE);
						}
						galleryAdapter.notifyDataSetChanged();
					}
				});
				// The dialog is dismissed only after the adapter and its listeners are attached.
				m_processDialog.dismiss();
			}else{
				m_processDialog.dismiss();
				Toast.makeText(Gallery.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
				Gallery.this.finish();
			}
		}
	}

	/**
	 * Queries the photos of m_photoGalleryContainerId in photo_order and stores the result in
	 * m_cursor. Returns true only if at least one row exists. swipesCompleted later reads column
	 * 5, the section tracking URL, from wherever this cursor is positioned.
	 */
	private Boolean createCursor()
	{
		Boolean created = false;
		Log.i(TAG, "Contianer ID = " + m_photoGalleryContainerId);

		// For container 7: "photo_publisher_container_id=7 AND
		// (tbl_asset_list.asset_publisher_container_id=7 OR tbl_asset_list.asset_baseurl IS
		// NULL)", which keeps photos whose asset is in the same container or that have no asset
		// base URL.
		String selection = "photo_publisher_container_id=" + m_photoGalleryContainerId
		+ " AND ("
		+ "tbl_asset_list.asset_publisher_container_id"
		+ "=" + m_photoGalleryContainerId + " OR "
		+ "tbl_asset_list.asset_baseurl IS NULL)";
        String[] projection = new String[] {BaseColumns._ID,
        									"photo_image_baseurl",
        									"photo_image_url",
        									"photo_caption",
        									"photo_credit",
        									"photo_section_tracking_url"
        									};
        
		m_cursor = getContentResolver().query(ContentListMetaData.ContentList.PHOTOGALLERY_DISPLAY_URI, projection, selection, null, "photo_order");
 
		if (m_cursor != null && m_cursor.moveToFirst()) {
			created = true;
		}

		return created;
	}
	/**
	 * Returns false without querying when the source is the saved container. Otherwise it loads
	 * the newest photo galleries of the source container, excluding the current one. The limit of
	 * four is appended to the sort string. Returns true only if a row exists; an empty result is
	 * closed.
	 */
	private Boolean createSuggestionCursor()
	{
		Boolean created = false;
		// Check for Saved Main Container for which suggestions are not updated
		if (m_sourceContainerId != NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED)) {
			String selection = "item_type_id=" + PHOTOGALLERY_TID
			+ " AND "
			+ "tbl_content_list.publisher_container_id"
			+ "=" + m_sourceContainerId
			+ " AND ("
	        + "tbl_asset_list.asset_publisher_container_id"
	        + "=" + m_sourceContainerId + " OR "
	        + "tbl_asset_list.asset_baseurl IS NULL) AND "
	        + "item_id<>" + m_selectedGalleryId;

	        
	        final String[] projection = {
	        		BaseColumns._ID,
	        		"item_id", 
	        		"item_title",
	        		"item_img_baseurl",
	        		"item_img_url",
	        		"publisher_container_id"
	        };
			// Closing before replacing matters because this method runs from both onCreate and
			// onPostExecute.
			if (m_suggestionCursor != null && !m_suggestionCursor.isClosed()) {
				m_suggestionCursor.close();
			}
			m_suggestionCursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, projection, selection, null, "tbl_content_list._id DESC  LIMIT 4");
			Log.i(TAG, "Query for suggestions : "+(m_suggestionCursor != null ? m_suggestionCursor.getCount() : 0));
			if (m_suggestionCursor != null) {
				if (m_suggestionCursor.moveToFirst()) {
					created = true;
				} else {
					m_suggestionCursor.close();
				}
			}
		}

		return created;
	}

	/**
	 * Closes both cursors, then finishes at most one ad activity held by the base class (the plain
	 * one takes precedence) and drops the ad and pending-intent references.
	 */
	@Override
	protected void onDestroy()
	{
		if (m_cursor != null && !m_cursor.isClosed()) {
			m_cursor.close();
		}
		if (m_suggestionCursor != null && !m_suggestionCursor.isClosed()) {
			m_suggestionCursor.close();
		}

		super.onDestroy();
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
		}
		else if (adMarvelVideoActivity != null) {
			adMarvelVideoActivity.finish();
		}

		if (adMarvelInterstitialAds != null) {
			adMarvelInterstitialAds = null;
		}

		if (pendingIntent != null) {
			pendingIntent = null;
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Called by the adapter when a suggestion is chosen. A fresh dialog replaces the field, and
	 * both cursors are closed before the task reruns. Because the lookup still filters on
	 * m_sourceContainerId, the new gallery must come from the same source container.
	 */
	public void galleryChanged(Integer selectedItem)
	{
		m_selectedGalleryId = selectedItem;
		m_processDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		m_processDialog.setCancelable(true);
		m_processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (m_downloadMetaTask != null) {
					m_downloadMetaTask.cancel(true);
					Gallery.this.finish();
				}
			}
		});
		m_processDialog.show();
		if (m_cursor != null && !m_cursor.isClosed()) {
			m_cursor.close();
		}
		if (m_suggestionCursor != null && !m_suggestionCursor.isClosed()) {
			m_suggestionCursor.close();
		}
		downloadPhotoGalleryMetaData();
	}
	
	/**
	 * Requests an interstitial only while no received ad is held; onCloseInterstitialAd clears
	 * adMarvelAd, which allows the next request. Targeting comes from the tracking URL in the
	 * photo cursor's current row, or an empty map; SIZE and CLIENT are then added. This activity
	 * is the listener, so the results arrive in GlobalActivity's callbacks.
	 */
	public void swipesCompleted(Integer count)
	{
		Log.e("NOTICIAS", "Sending the Interstitial Advertisement");
		if (adMarvelAd == null) {
			HashMap<String, String> targetParams;
			final String trackingURL = m_cursor.getString(5);
			if (trackingURL != null && trackingURL.length() > 0) {
				targetParams = TrackerUtil
						.getTargetParamsFromTrackingImage(trackingURL);
			} else {
				targetParams = new HashMap<String, String>();
			}
			targetParams.put("SIZE", "INT");
			targetParams.put("CLIENT", "ANDROID");
			adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0,
					0x726D6D, 0xFF00, 0x000000);
			adMarvelInterstitialAds.setListener(this);
			adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams,
					"YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
		}
	}
  
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){

		super.onPrepareOptionsMenu(menu);
		// Not needed for this view. Make it Gone for this.
		MenuItem refreshItem = menu.findItem(R.id.refresh);
		// Refresh is hidden on this screen before the shared menu logic runs.
		refreshItem.setVisible(false);
		return MenuUtil.onPrepareOptionsMenu(menu, getApplicationContext());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The bundle is null until a photo cursor has been queried; MenuUtil receives it as it is.
		Bundle bundle = getSharingBundle();
		MenuUtil.processMenuSelection(item, this, bundle);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the share data from the fields filled in doInBackground. The subject puts a fixed
	 * title before the gallery name, and the body is caption, colon, URL. The image URL is added
	 * only when the launching intent carried one.
	 */
	public Bundle getSharingBundle()
	{
		Bundle bundle = null;
		if (m_cursor != null)
		{
			bundle = new Bundle();
			bundle.putString(Sharethisdialog.EMAIL_SUBJECT, "ExampleNews para Android - "+shareGalleryName);
			bundle.putString(Sharethisdialog.EMAIL_BODY, shareGalleryCaption+":"+shareGalleryURL);
		
			bundle.putString(Sharethisdialog.ARTICLE_NAME, shareGalleryName); // assign gallery name
			bundle.putString(Sharethisdialog.ARTICLE_CAPTION, shareGalleryCaption);// assign gallery caption
			bundle.putString(Sharethisdialog.ARTICLE_DESCRIPTION, shareGalleryCaption);// assign gallery caption
			if (getIntent().getStringExtra(IMAGE_URL) != null)
				bundle.putString("imageURL", getIntent().getStringExtra(IMAGE_URL));
			bundle.putString(Sharethisdialog.ARTICLE_LINK, shareGalleryURL);
		}
		return bundle;
	}
}
