/*
 * Shows what lies under one section, chosen by the intent extra, and opens the next screen only
 * after an interstitial ad has run. If more than one container has that section as parent, it
 * lists those containers; otherwise it lists the sections published under it. A tap stores the
 * row's ids and requests an interstitial. When that ad closes, or fails to arrive, a section row
 * opens CitySectionActivity and a container row opens SectionActivity. One boolean flag per list
 * blocks further requests until its callback clears it. The shared cursor backs the list and is
 * closed in onDestroy, and a bottom banner ad is requested as well.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelInterstitialAds.AdMarvelInterstitialAdListener;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils.ErrorReason;
import com.selrano.noticias.R;
import com.selrano.noticias.adapter.SeccionesCursorAdapter;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubSectionListActivity extends Activity
		implements AdMarvelViewListener,AdMarvelInterstitialAdListener{

	/**
	 * Static, so it is shared by every instance; the handler sets it once the MEDIALETS network
	 * reports that it has initialized.
	 */
	private static AtomicBoolean medialetsInitialized = new AtomicBoolean(false);
	AdMarvelInitializedHandler handler;
	private Cursor cursor = null;
	HashMap<String, String> targetParams = null;
	public static final String SELECTED_SECTION_ID  =  "selectedSectionId";
	private AdMarvelView adMarvelView;
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private AdMarvelActivity adMarvelActivity;
	private AdMarvelVideoActivity adMarvelVideoActivity;
	/**
	 * Read from the first row of whichever list is built, and used for the targeting parameters of
	 * the banner and of both interstitial paths; it stays null when no row is found.
	 */
	private String trackingURL;
	/**
	 * True from a section-row interstitial request until its close or failure callback; taps in
	 * between only update m_currClickedSection.
	 */
	private boolean m_SectionIntAdvertisement = false;
	private Integer selectedSection = 0; 

	/**
	 * section_id of the last tapped section row, passed to CitySectionActivity.
	 */
	private Integer m_currClickedSection = 0;
	
	/**
	 * Same guard as m_SectionIntAdvertisement, but for the container list.
	 */
	private boolean m_SectionCountryIntAdvertisement = false;
	
	/**
	 * container_parent_id of the last tapped container row, sent as SELECTED_SECTION_ID.
	 */
	private Integer m_currClickedCitySection = 0;
	/**
	 * container_id of the last tapped container row, sent as "selectedSectionContainerId".
	 */
	private Integer m_currClickedCitySectionContainer = 0;
	/**
	 * Owns its own AdMarvelInterstitialAds, so container-row callbacks go to SectionActivity
	 * instead of this activity's callbacks; it is built during field initialization with this
	 * activity as context.
	 */
	private SubSectionListActivity.AdMarvelSectionInterstitialAdListener objSectionInterstitialAdListener = new AdMarvelSectionInterstitialAdListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_section_list);
		
		// Falls back to 0 when the extra is absent.
		selectedSection = getIntent().getIntExtra(SubSectionListActivity.SELECTED_SECTION_ID, 0);		
		String[] projection = new String[]{"_id" ,	"section_name"};	
		String selection = "tbl_section_list.section_id=" + selectedSection;
		
		// Used only to fill the header; index 1 is section_name in the projection above.
		Cursor tmpCursor = getContentResolver().query(com.selrano.noticias.database.ContentListMetaData.ContentList.SECTION_URI, projection,	selection,	null, null);
		
		if (tmpCursor.moveToFirst()) {
			((TextView)findViewById(R.id.txtSubSectionHeader)).setText(tmpCursor.getString(1));
		}
		tmpCursor.close();
		
		// Counts the containers whose parent is the selected section, to choose which list to
		// build.
		selection = "tbl_container_list.container_parent_id=" + selectedSection;
		
		Cursor containers = getContentResolver().query(com.selrano.noticias.database.ContentListMetaData.ContentList.CONTAINER_URI, new String[]{"_id"}, selection, null, null);
		
		// If the query returns null, no list is built and trackingURL stays null.
		if(containers!=null){
			Integer numContainers =  containers.getCount();			
			// For example, 3 child containers list the containers, while 0 or 1 lists the sections
			// instead.
			if(numContainers >1){
				createCursorFromContainers();
			}else{
				createCursorFromSection();
			}
			containers.close();
		}
		
		// trackingURL is set only inside createCursorFromContainers or createCursorFromSection, so
		// this must run after them; without rows it falls back to an empty map.
		if (trackingURL != null && trackingURL.length() > 0) {
			targetParams = com.selrano.noticias.util.TrackerUtil
					.getTargetParamsFromTrackingImage(trackingURL);
		} else {
			targetParams = new HashMap<String, String>();
		}
		handler = new AdMarvelInitializedHandler();
		// "BOT" marks the banner; the interstitial requests put "INT" instead.
		targetParams.put("SIZE", "BOT");
		targetParams.put("CLIENT", "ANDROID");

		adMarvelView = (AdMarvelView) findViewById(R.id.ad_subsectionList);
		
		// The ad is requested only when online, but the view is still set up and shown;
		// onFailedToReceiveAd hides it again.
		if (com.selrano.noticias.NoticiasAppContext.checkInternetConnection()) {
			adMarvelView.requestNewAd(targetParams, "0efc15124384111f", "22350");
		}
		adMarvelView.setEnableClickRedirect(true);
		adMarvelView.setDisableAnimation(false);		
		adMarvelView.setVisibility(View.VISIBLE);
		adMarvelView.setListener(this);		
		
		// Used by the section-row path; the container path uses the listener's own instance.
		adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 65280, 0);
	}
	
	/***
	 * Lists the sections published under the selected section
	 */
	private void createCursorFromSection() {
		ListView listsubSection = (ListView) findViewById(R.id.subsectionlistview);
		
		String[] projection = new String[] { 
											"_id" ,
											"section_id",
											"section_name",
											"section_order_by",
											"section_tracking_pixel_url" };
			    		
		String selection = "tbl_section_list.section_publisher_container_id=" + selectedSection;
		
		cursor = getContentResolver().query(
				com.selrano.noticias.database.ContentListMetaData.ContentList.SECTION_URI,
				projection, selection, null,
				"section_order_by");
		// An empty result leaves the list with no adapter and no click handler, while the cursor
		// stays in the field until onDestroy.
		if (cursor.moveToFirst()) {
			// Index 4 is section_tracking_pixel_url.
			trackingURL = cursor.getString(4);
			String[] mSectionsColumns = new String[] { "section_name" };
			int[] mSectionIds = new int[] {R.id.txtSectionName};
			SeccionesCursorAdapter adapter = new SeccionesCursorAdapter(this,R.layout.section_list_item_layout, cursor, mSectionsColumns,mSectionIds);
			listsubSection.setAdapter(adapter);
			listsubSection.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {					
					// The list position matches the cursor row because the adapter is built on
					// this same cursor.
					cursor.moveToPosition(position);
					// Stored before the flag check, so the latest tap is the one opened when the
					// ad callback fires.
					m_currClickedSection =  cursor.getInt(1);
					if (m_SectionIntAdvertisement == false) {
						m_SectionIntAdvertisement = true;
						HashMap<String, String> targetParams;
						if (trackingURL != null && trackingURL.length() > 0) {
							targetParams = com.selrano.noticias.util.TrackerUtil
									.getTargetParamsFromTrackingImage(trackingURL);
						} else {
							targetParams = new HashMap<String, String>();
						}
						targetParams.put("SIZE", "INT");
						targetParams.put("CLIENT", "ANDROID");
						// setListener is called on the class, so whichever path set it last
						// receives the next callbacks; each path sets its own listener right
						// before requesting.
						AdMarvelInterstitialAds
								.setListener(SubSectionListActivity.this);
						adMarvelInterstitialAds.requestNewInterstitialAd(
								SubSectionListActivity.this, targetParams,
								"0efc15124384111f", "22350");
					}
				}
			});
		}
	}
	
	//Lists the child containers of the selected section
	private void createCursorFromContainers(){
		ListView listsubSection = (ListView) findViewById(R.id.subsectionlistview);
		
		String[] projection = new String[] { 
											"_id" ,
											"container_id",
											"container_name",
											"container_parent_id",
											"container_tracking_img"};
			    		
		String selection = "tbl_container_list.container_parent_id=" + selectedSection;
		
		// Ordered by _id, so rows keep their insertion order.
		cursor = getContentResolver().query(com.selrano.noticias.database.ContentListMetaData.ContentList.CONTAINER_URI, projection, selection, null,"_id");
		if (cursor.moveToFirst()) {
			trackingURL = cursor.getString(4);
			String[] mSectionsColumns = new String[] { "container_name" };
			int[] mSectionIds = new int[] {R.id.txtSectionName};
			SeccionesCursorAdapter adapter = new SeccionesCursorAdapter(this,R.layout.section_list_item_layout, cursor, mSectionsColumns,mSectionIds);
			listsubSection.setAdapter(adapter);
			listsubSection.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {										
					// The position matches the row for the same reason as in the section list.
					cursor.moveToPosition(position);
					// Index 1 is container_id and index 3 is container_parent_id; given the
					// selection, the parent always equals selectedSection.
					Integer currClickedSectionContainer =  cursor.getInt(1);
					Integer currClickedSection =  cursor.getInt(3);
					m_currClickedCitySection=currClickedSection;
					m_currClickedCitySectionContainer=currClickedSectionContainer;
					if (m_SectionCountryIntAdvertisement == false) {
						m_SectionCountryIntAdvertisement = true;
						HashMap<String, String> targetParams;
						if (trackingURL != null && trackingURL.length() > 0) {
							targetParams = com.selrano.noticias.util.TrackerUtil
									.getTargetParamsFromTrackingImage(trackingURL);
						} else {
							targetParams = new HashMap<String, String>();
						}
						targetParams.put("SIZE", "INT");
						targetParams.put("CLIENT", "ANDROID");
						AdMarvelInterstitialAds.setListener(objSectionInterstitialAdListener);
						objSectionInterstitialAdListener.adMarvelsectionInterstitialAds.requestNewInterstitialAd(SubSectionListActivity.this, targetParams, "0efc15124384111f", "22350");
					}					
				}
			});
		}							
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The cursor is null when neither list query ran, so it is checked before closing.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
	}

	private class AdMarvelInitializedHandler implements
			AdMarvelInitializeListener {
		public void onInitialized(SDKAdNetwork adnetwork) {
			if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
				medialetsInitialized.set(true);
			}
		}
	}

	public void onClickAd(AdMarvelView arg0, String arg1) {

	}

	public void onClose() {

	}

	public void onExpand() {

	}

	/**
	 * Hides the banner slot when no ad arrives.
	 */
	public void onFailedToReceiveAd(AdMarvelView arg0, int arg1, ErrorReason arg2) {
		adMarvelView.setVisibility(View.GONE);
	}

	public void onReceiveAd(AdMarvelView arg0) {
		adMarvelView.setVisibility(View.VISIBLE);
	}

	public void onRequestAd(AdMarvelView arg0) {

	}

	@Override
	public void onAdMarvelVideoActivityLaunched(
			AdMarvelVideoActivity adMarvelVideoActivity) {
		// Kept so onCloseInterstitialAd can finish the ad screen.
		this.adMarvelVideoActivity = adMarvelVideoActivity;
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
		this.adMarvelActivity = adMarvelActivity;
	}

	@Override
	public void onCloseInterstitialAd() {
		Log.e("admarvel", "Marco *****onCloseInterstitialAd");
		// Finishes at most one ad screen, preferring the non-video activity.
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
			adMarvelActivity = null;
		} else if (adMarvelVideoActivity != null) {
			adMarvelVideoActivity.finish();
			adMarvelVideoActivity = null;
		}
		// The next screen opens only once the ad is dismissed.
		Intent intent = new Intent(this,CitySectionActivity.class);
		intent.putExtra(SELECTED_SECTION_ID, m_currClickedSection);
		startActivity(intent);
		m_SectionIntAdvertisement = false;
	}

	@Override
	public void onFailedToReceiveInterstitialAd(SDKAdNetwork arg0, String arg1,
			int arg2, ErrorReason arg3) {
		// A failed ad still opens the next screen, so a tap never dead-ends.
		Intent intent = new Intent(this,CitySectionActivity.class);
		intent.putExtra(SELECTED_SECTION_ID, m_currClickedSection);
		startActivity(intent);
		m_SectionIntAdvertisement = false;
	}

	@Override
	public void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String arg1,
			AdMarvelAd adInfo) {
		Log.e("admarvel", "Marco *****onReceiveInterstitialAd");
		// Displayed through the same instance that made the request.
		adMarvelInterstitialAds.displayInterstitial(this, adNetwork, arg1,
				adInfo);
		if (adNetwork.equals(SDKAdNetwork.ADMARVEL)) {
		}
	}
	
	@Override
	public void onRequestInterstitialAd() {
	}
	
	/**
	 * Handles the same callbacks as the outer activity, but for the container list, and leads to
	 * SectionActivity with two extras.
	 */
	private class AdMarvelSectionInterstitialAdListener
	implements AdMarvelInterstitialAdListener {
		private AdMarvelVideoActivity adMarvelsectionVideoActivity;
		private AdMarvelActivity adMarvelsectionActivity;
		
		private Context m_context;
		private AdMarvelInterstitialAds adMarvelsectionInterstitialAds;
		public AdMarvelSectionInterstitialAdListener(Context ctx){
			m_context = ctx;
			adMarvelsectionVideoActivity = null;
			adMarvelsectionActivity = null;
			// Takes the same constructor arguments as the outer instance, but is kept separate
			// from it.
			adMarvelsectionInterstitialAds = new AdMarvelInterstitialAds(m_context,0, 7499117, 65280, 0);
		
		}
		@Override
		public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity arg0) {
			Log.e("admarvel", "Marco *****onAdMarvelVideoActivityLaunched");
			adMarvelsectionVideoActivity = arg0;
			
		}

		@Override
		public void onAdmarvelActivityLaunched(AdMarvelActivity arg0) {
			Log.e("admarvel", "Marco *****onAdmarvelActivityLaunched");
			this.adMarvelsectionActivity = arg0;
		
		}

		@Override
		public void onCloseInterstitialAd() {
			Log.e("admarvel", "Marco *****onCloseInterstitialAd");
			if (adMarvelsectionActivity != null) {
				adMarvelsectionActivity.finish();
				adMarvelsectionActivity = null;
			} else if (adMarvelsectionVideoActivity != null) {
				adMarvelsectionVideoActivity.finish();
				adMarvelsectionVideoActivity = null;
			}
			
			Intent intent = new Intent(SubSectionListActivity.this,SectionActivity.class);
			intent.putExtra(SELECTED_SECTION_ID, m_currClickedCitySection);
			intent.putExtra("selectedSectionContainerId", m_currClickedCitySectionContainer);		
			SubSectionListActivity.this.startActivity(intent);
			// Cleared only after navigation, so taps made while the ad was pending start no second
			// request.
			m_SectionCountryIntAdvertisement = false;		
		
		}

		@Override
		public void onFailedToReceiveInterstitialAd(SDKAdNetwork arg0,
				String arg1, int arg2, ErrorReason arg3) {
			Log.e("admarvel", "Marco *****onFailedToReceiveInterstitialAd");
			Intent intent = new Intent(SubSectionListActivity.this,SectionActivity.class);
			intent.putExtra(SELECTED_SECTION_ID, m_currClickedCitySection);
			intent.putExtra("selectedSectionContainerId", m_currClickedCitySectionContainer);		
			SubSectionListActivity.this.startActivity(intent);
			// On failure it navigates just as on close, then allows new requests.
			m_SectionCountryIntAdvertisement = false;			
		
		}

		@Override
		public void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String arg1,
				AdMarvelAd arg2) {
			Log.e("admarvel", "Marco *****onReceiveInterstitialAd");
			// m_context is this activity, passed in through the field initializer.
			adMarvelsectionInterstitialAds.displayInterstitial(m_context,
					adNetwork, arg1, arg2);
			if (adNetwork.equals(SDKAdNetwork.ADMARVEL)) {
			}
		}
		@Override
		public void onRequestInterstitialAd() {
		}
		
		
	}

}
