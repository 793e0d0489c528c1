/*
 * Shows one video's title, description, cover image and duration in a header above a list of other
 * videos from the same container, and lets the user play, save or unsave it. onCreate reads the
 * video and container ids from the launching intent and queries that row through the content
 * resolver. It then fills the header, requests a banner ad and builds the suggestion list. Tapping
 * the cover or a suggestion stores a player intent in pendingIntent and requests a pre-roll
 * interstitial; the player starts when the interstitial fails, or in onResume after the ad closes.
 * The static videoPlay flag marks that the player was started, so the next onResume re-queries and
 * redraws the screen, while save and delete results come back through manager callbacks that close
 * the progress dialog and correct the toggle.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.adapter.VideoDetailCursorAdapter;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.SaveDialogUtil;
import com.selrano.noticias.util.TrackerUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for banner and interstitial ad events, for cover images that finish
 * downloading, and for save and delete results from the manager.
 */
public class VideoDetailsActivity extends Activity implements AdMarvelView.AdMarvelViewListener,
	AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, ImageDownloader.ImageReadyListener,M3Manager.MisNoticiasTransactionListener
{
	/**
	 * Intent extra keys; onCreate reads the same strings as literals, so a change here must be
	 * matched there.
	 */
	public static final String 		SELECTED_VIDEO_ID 			= "selectedVideoID";
	public static final String 		SOURCE_CONTAINER_ID 		= "sourceContainerID";
	/**
	 * Id of the video on display; a tap on a suggestion replaces it, and the next onResume
	 * re-queries with the new value.
	 */
	private Integer 				selectedItemId 				= 0;
	private Integer 				containerId 				= 0;
	/**
	 * Single-row cursor for the displayed video; createCursor leaves it on its first row, and
	 * every later getString or getInt call on it relies on that position.
	 */
	private Cursor					videoCursor						= null;
	/**
	 * Cursor behind the suggestion adapter; prepareList closes the previous one before each new
	 * query, and onDestroy closes the last one.
	 */
	private Cursor 					listCursor					= null;
	private ListView 				videoList 					= null;
	private View 					listHeader					= null;
	private ToggleButton 			btnSave 					= null;
	/**
	 * Static, so it is shared by every instance of this activity: 1 means the player was started
	 * and the next onResume must rebuild the screen, 0 means a pending player intent may still be
	 * fired.
	 */
	private static int 				videoPlay 					= 0;
	private final String 			TAG 						= "VideoDetailsActivity";
	/**
	 * True while a pre-roll request is in flight or its ad is showing; it blocks a second request
	 * from repeated taps and is reset when the ad closes or fails.
	 */
	private boolean 				m_videoDetailPrerollAdvertisement = false;
	private static AtomicBoolean 	medialetsInitialized 		= new AtomicBoolean(false);
	HashMap<String, String> 		targetParams 				= null;
	/**
	 * The manager holds one transaction listener, so this activity registers itself again before
	 * each save or delete.
	 */
	private M3Manager 				MANAGER 					= M3Manager.getDataManagerInstance();
	/**
	 * Player intent built on a tap and held until the interstitial closes or fails; it is cleared
	 * once started so it fires only once.
	 */
	private Intent 					pendingIntent 				= null;
	/**
	 * Other methods read these columns by index, as the trailing numbers show, so inserting or
	 * moving a column shifts every index use below.
	 */
	private String[] 				projection 					= new String[] { 
															"video_title",  					//0
															"video_subtitle",					//1
															"video_duration", 					//2
															"video_cover_small_img_url", 		//3
															"video_tracking_img", 				//4
															"video_url",						//5
															"video_cover_small_img_baseurl",	//6
															"video_share_url", 					//7
															"video_id", 						//8
															"video_publisher_container_id" };	//9
	
	/**
	 * Modal dialog shown during a save or delete; OnItemSaved and OnItemDeleted dismiss it.
	 */
	private ProgressDialog 			m_processDialog 			= null;
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	/**
	 * Ad activities reported by the ad library when an interstitial is displayed, kept so
	 * onCloseInterstitialAd can finish them.
	 */
	private AdMarvelVideoActivity 	adMarvelVideoActivity 		= null;
	private AdMarvelActivity 		adMarvelActivity 			= null;
	AdMarvelInitializedHandler 		handler 					= null;
		
/*************************************************************************************************
* TYPE 			:  Function 
* Description 	:  This function will be called when the activity is created.
*************************************************************************************************/
	
@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.video_detail_suggestion_list );
		
		// Inflate the list view and header view
		Log.i( TAG, "Begin Inflating...." );
		videoList = (ListView) findViewById( R.id.listVideoSuggestions );
		listHeader = LayoutInflater.from( VideoDetailsActivity.this ).inflate( R.layout.video_detail, null );
		// The detail layout is added as a list header rather than placed in the screen layout, so
		// it scrolls with the suggestions and shifts every list position by one.
		videoList.addHeaderView( listHeader );
		Log.i( TAG, "Finished Inflating...." );
		
		//Instantiate the interstitial ads
		adMarvelInterstitialAds = new AdMarvelInterstitialAds( this, Color.TRANSPARENT, 7499117,
						0x00FF00, Color.TRANSPARENT );
		
		// Registering here lets save or delete results reach this activity even before the user
		// touches the toggle.
		MANAGER.setMisNoticiasTransactionListener(this);
		selectedItemId = getIntent().getIntExtra( "selectedVideoID", 0 );
		containerId = getIntent().getIntExtra( "sourceContainerID", 0 );

		Log.i( "VideoGalleryActivity", "Selected Item = " + selectedItemId + "  Container : " + containerId );
		
		// Details and suggestions are built only when the requested row exists; otherwise the
		// header keeps its layout defaults.
		if( createCursor() )
		{
			displayVideoDetails();
			prepareList();
		}
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function creates a cursor
*************************************************************************************************/
	private Boolean createCursor()
	{
		Boolean videoFound = false;
		String selection, selectionArgs[];
		// Both ids are Integers, so they are appended straight into the selection and
		// selectionArgs stays null.
		selection = "tbl_video_list.video_id = " + selectedItemId 
										+ " AND tbl_video_list.video_publisher_container_id = " + containerId;
		selectionArgs = null;
		videoCursor = getContentResolver().query( ContentListMetaData.ContentList.VIDEO_DISPLAY_URI, projection, selection, selectionArgs, null );
		// moveToFirst returns false on an empty result, which gives false; on success the cursor
		// stays on that row for displayVideoDetails, prepareList and getSharingBundle.
		if ( videoCursor.moveToFirst() )
		{
			Log.i( TAG, "Video Title : " + videoCursor.getString( 0 ) );
			Log.i( TAG, "Video SubTitle : " + videoCursor.getString( 1 ) );
			Log.i( TAG, "Video Duration : " + videoCursor.getInt( 2 ) );
			videoFound = true;
		}
		return videoFound;
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function displays the video details to the user
*************************************************************************************************/
	private void displayVideoDetails()
	{
		((TextView)listHeader.findViewById( R.id.txtVideoTitle )).setText( videoCursor.getString( 0 ) );
		((TextView)listHeader.findViewById( R.id.txtVideoDescription )).setText( videoCursor.getString( 1 ) );
		
		//Calling the image downloader class
		Bitmap objGalleryBitmap = null;
		// The cover URL is the base URL (column 6) followed by the small image path (column 3); if
		// either is null no download is tried.
		if( videoCursor.getString( 6 ) != null && videoCursor.getString( 3 ) != null )
		{
			String imgUrl = videoCursor.getString( 6 ) + videoCursor.getString( 3 );
			Log.i( TAG, "ImageUrl : " + imgUrl );
			// The downloader may return null while it fetches in the background; this activity is
			// passed as listener so imageReady can set the bitmap later, and the placeholder fills
			// the view meanwhile.
			objGalleryBitmap = ImageDownloader.getInstance().getImage( imgUrl, this );
			if( objGalleryBitmap != null )
				((ImageView)listHeader.findViewById( R.id.imgVideoImage )).setImageBitmap( objGalleryBitmap );
		}
		if( objGalleryBitmap == null )
		{
			((ImageView)listHeader.findViewById( R.id.imgVideoImage )).setImageResource( R.drawable.img_placeholder );
		}
		
		//Set the click listener for the image so that user can click anywhere on the image
		final ImageView videoImage = (ImageView)listHeader.findViewById( R.id.imgVideoImage);
		videoImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The player is not started here; the intent waits in pendingIntent until the
				// interstitial closes or fails.
				pendingIntent = new Intent( VideoDetailsActivity.this, VideoPlayerActivity.class );
				String strVideoURL = videoCursor.getString( 5 );
				pendingIntent.putExtra( "videourl", strVideoURL);
				
				// Prevents a second interstitial request while one is pending, for example after a
				// double tap.
				if( !m_videoDetailPrerollAdvertisement )
				{
					m_videoDetailPrerollAdvertisement = true;
					HashMap<String, String> targetParams = new HashMap<String, String>();
					
					// Targeting values come from the tracking image field (column 4); the size and
					// client keys then mark the request as a video pre-roll.
					targetParams = 
						TrackerUtil.getTargetParamsFromTrackingImage(videoCursor.getString(4));
					targetParams.put("SIZE", "VIDEOPRE");
					targetParams.put("CLIENT", "ANDROID");
					
					AdMarvelInterstitialAds.setListener(VideoDetailsActivity.this);
					Log.i( TAG, "Requesting for the interstitial ads Point 1" );
					adMarvelInterstitialAds.requestNewInterstitialAd(VideoDetailsActivity.this, targetParams, 
							"YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID" );
				}
			}
		});
		
		//Set the duration text
		Integer iDuration = videoCursor.getInt( 2 );
		// Column 2 holds seconds: for 125 this gives 2 minutes and 5 seconds, formatted as
		// "(02:05)".
		Integer iMinutes = iDuration/60;
		Integer iSeconds = iDuration%60;
		String strDuration = String.format("(%02d:%02d)", iMinutes, iSeconds); 
		Log.i( TAG, "Time : " + strDuration );
		((TextView)listHeader.findViewById( R.id.txtVideoDuration )).setText( strDuration );
				
		btnSave = (ToggleButton)listHeader.findViewById(R.id.btnBookmark);
		// Items opened from the saved container are already saved, so the toggle is hidden there.
		if( containerId.equals( 
				NoticiasAppContext.getStaticContainerID( NoticiasAppContext.StaticContainer.SAVED ) ) ) 
		{
			//Do not show the save button
			btnSave.setVisibility( android.view.View.GONE );
		}
		else
		{
			// The toggle starts checked exactly when the manager reports this item as saved.
			btnSave.setVisibility( android.view.View.VISIBLE );
			//Find whether the item is saved or not and set its state based on that
			if( MANAGER.isItemSaved( selectedItemId ) )
			{
				btnSave.setChecked( true );
			}
			else
			{
				btnSave.setChecked( false );
			}
			btnSave.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick( View v ) 
				{
					// isChecked already holds the new state after the tap, so checked means save
					// and unchecked means delete.
					if( btnSave.isChecked() ) 
					{
						//If the item selected is check, show the save dialog
						if( MANAGER.getNumSavedItems() >= 20 )
						{
							//Show the user an error dialog
							SaveDialogUtil obSaveDialogUtil = new SaveDialogUtil( VideoDetailsActivity.this );
			                // At 20 or more saved items the save is refused: the limit dialog is
			                // shown and the toggle goes back to unchecked.
			                obSaveDialogUtil.ShowSavedLimitDialog();
							btnSave.setChecked( false );
						}
						else
						{
							final SaveDialogUtil objSaveDialogUtil = 
									new SaveDialogUtil( VideoDetailsActivity.this );
							// When the confirmation dialog is enabled the save waits for the user;
							// otherwise it starts at once.
							if( SaveDialogUtil.isSavedDialogShow() )
							{
								//Show the user dialog
								Dialog objSaveDialog = objSaveDialogUtil.ShowSavedDialog();
								objSaveDialog.setOnDismissListener( new DialogInterface.OnDismissListener() 
								{
									@Override
									public void onDismiss( DialogInterface dialog ) 
									{
										// On dismiss, OK starts the save; any other way out of the
										// dialog undoes the check.
										boolean bOkClicked = objSaveDialogUtil.isOkClick();
								
										if( bOkClicked )
										{
											MANAGER.setMisNoticiasTransactionListener(VideoDetailsActivity.this);
											
									        // The non-cancelable dialog blocks the screen until
									        // OnItemSaved dismisses it.
									        m_processDialog = 
									        		ProgressDialog.show(VideoDetailsActivity.this, "", getString(R.string.please_wait), true);
									        m_processDialog.setCancelable(false);
									        // The result arrives later through OnItemSaved.
									        MANAGER.saveItem( containerId, selectedItemId );
										}
										else
											btnSave.setChecked( false );
									}
								} );
							}
							else
							{
								//Dialog not needed
								MANAGER.setMisNoticiasTransactionListener(VideoDetailsActivity.this);
								
						        m_processDialog = 
						        		ProgressDialog.show(VideoDetailsActivity.this, "", getString(R.string.please_wait), true);
						        m_processDialog.setCancelable(false);
						        MANAGER.saveItem( containerId, selectedItemId );
							}
						}
					} 
					else
					{
						//delete the saved item here...
						MANAGER.setMisNoticiasTransactionListener(VideoDetailsActivity.this);
						m_processDialog = 
								ProgressDialog.show(VideoDetailsActivity.this, "", getString(R.string.please_wait), true);
						m_processDialog.setCancelable(false);
						Log.i( TAG, "Deleted Item = " + selectedItemId + " Container = " + containerId );
						// OnItemDeleted reports the result and restores the check if nothing was
						// deleted.
						MANAGER.deleteItem( selectedItemId );
					}
				}
			});
		}	
		
		// The banner is targeted with the same tracking image field that the pre-roll requests
		// use.
		String trkImage = videoCursor.getString( 4 );
		prepareAd( trkImage );
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* @param trkImage	:  String
* Description 		:  This function prepares the ad and shows it
*************************************************************************************************/
	
	private void prepareAd( String trkImage )
	{
		// Any exception from building the targeting map or requesting the ad is logged, so a
		// failed ad does not stop the screen from loading.
		try
		{
			//Set the parameter table for targeting
			targetParams = TrackerUtil.getTargetParamsFromTrackingImage( trkImage );
			// "BOT" is the size sent for this banner, while the pre-roll requests send "VIDEOPRE".
			targetParams.put( "SIZE", "BOT" );
			targetParams.put( "CLIENT", "ANDROID" );	
			
			AdMarvelView adMarvelView = (AdMarvelView)listHeader.findViewById(R.id.ad_video);
			// Showing the view here is provisional: onFailedToReceiveAd hides it and onReceiveAd
			// shows it again.
			adMarvelView.setListener(this);
			adMarvelView.setVisibility(View.VISIBLE);
			
			adMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID");
		}
		catch ( Exception e )
		{
			//TODO :: Use proper logger
			Log.e( "admarvel", Log.getStackTraceString(e) );
		}
	}
		
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function will update the list containing the suggested videos
*					   from which the user can select any item and set up the transition
*************************************************************************************************/
	
	private void prepareList()
	{
		// Column 9 is the displayed video's container; videos from the saved container get no
		// suggestions.
		if( videoCursor.getInt( 9 ) != 
				NoticiasAppContext.getStaticContainerID( NoticiasAppContext.StaticContainer.SAVED ) )
		{
			// The adapter needs the "_id" column; the others are read by index in the click
			// handler, so their order matters.
			String[] projectionList = new String[] { "_id",
					"video_title", 
					"video_cover_small_img_baseurl",
					"video_cover_small_img_url",
					"video_id",
					"video_url",
					"video_tracking_img" };
			
			// Rows are the other videos (video_id differs from the current one) in the same
			// container, joined to assets from that container or with no asset base URL.
			String selection = "( tbl_video_list.video_id<>? AND tbl_video_list.video_publisher_container_id=?) AND "
										+ "(tbl_asset_list.asset_publisher_container_id=? OR tbl_asset_list.asset_baseurl IS NULL)";
			String[] selectionArgs = new String[]{ selectedItemId.toString(), containerId.toString(), containerId.toString() };
			if( listCursor != null && !listCursor.isClosed() )
				listCursor.close();
			listCursor = getContentResolver().query( ContentListMetaData.ContentList.VIDEO_DISPLAY_URI, projectionList, selection, selectionArgs, null) ;
			
			if( listCursor != null )
			{
				// With no other videos the suggestion section is hidden, but the empty adapter is
				// still set.
				if( listCursor.getCount() == 0 )
				{
					listHeader.findViewById( R.id.videodescription ).setVisibility( View.GONE );
				}
				else
					listHeader.findViewById( R.id.videodescription ).setVisibility( View.VISIBLE );
				
				Log.i( TAG, "Num of columns : " + listCursor.getColumnCount() );
				Log.i( TAG, "Num of rows : " + listCursor.getCount() );
				
				//Get the array adapter
				String fromColumns[] = { "video_title" };
				int toItems[] = { R.id.txtVideoTitle };
				// Only the title is bound through the from and to arrays; any other field in the
				// row layout is left to the adapter.
				VideoDetailCursorAdapter mAdapter = new VideoDetailCursorAdapter( this, 
						R.layout.video_suggestion_list_item_layout, 
						listCursor, 
						fromColumns, 
						toItems );
				videoList.setAdapter( mAdapter );
				
				//Set the click listener for the list
				videoList.setOnItemClickListener( new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick( AdapterView<?> parent, View listView, int position, long id )
					{
						Log.i( TAG, "Clicked on Position..... " + position + " Cursor position : " + listCursor.getPosition() );
						
						//Check for connection
						if( !NoticiasAppContext.checkInternetConnection() )
							Toast.makeText( VideoDetailsActivity.this, R.string.app_network_error, Toast.LENGTH_LONG ).show();
						else
						{
							pendingIntent = new Intent( VideoDetailsActivity.this, VideoPlayerActivity.class );
							// Position 0 is the header, so the cursor row is one less: tapping the
							// first suggestion gives position 1 and row 0.
							listCursor.moveToPosition( position - 1 );
							// Replacing the id makes the onResume after playback show the tapped
							// video in the header.
							selectedItemId = listCursor.getInt( 4 );
							String strVideoURL = listCursor.getString( 5 );
							pendingIntent.putExtra( "videourl", strVideoURL);
							
							if( !m_videoDetailPrerollAdvertisement )
							{
								m_videoDetailPrerollAdvertisement = true;
								HashMap<String, String> targetParams = new HashMap<String, String>();
								
								targetParams = 
									TrackerUtil.getTargetParamsFromTrackingImage(listCursor.getString(6));
								targetParams.put("SIZE", "VIDEOPRE");
								targetParams.put("CLIENT", "ANDROID");
								
								AdMarvelInterstitialAds.setListener(VideoDetailsActivity.this);
								Log.i( TAG, "Requesting for the interstitial ads Point 2" );
								adMarvelInterstitialAds.requestNewInterstitialAd(VideoDetailsActivity.this, targetParams, 
										"YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID" );
							}
						}
					}
				});
			}
		}
		else
		{
			// Clearing the adapter leaves only the header in the list.
			listHeader.findViewById( R.id.videodescription ).setVisibility( View.GONE );
			videoList.setAdapter( null );
		}
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function will be called when the activity is going to be paused
*************************************************************************************************/
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function will be called when the activity is going to be resumed
*************************************************************************************************/
	@Override
	protected void onResume()
	{
		Log.i( TAG, "Called on Resume..." );
		// videoPlay is 1 after the return from the player: reset it, reopen the cursor with the
		// current id and rebuild the header and list.
		if( videoPlay == 1 )
		{
			videoPlay = 0;
			if( videoCursor != null && !videoCursor.isClosed() )
				videoCursor.close();
			if( createCursor() )
			{
				displayVideoDetails();
				prepareList();
			}
		}
		else if( pendingIntent != null && videoPlay == 0 )
		{
			// A pending intent with no play yet means the interstitial has just closed, so the
			// player starts now.
			Log.i( TAG, "At 2..." );
			videoPlay =1;
			//Fire the transition
			startActivity( pendingIntent );
			// Cleared so a later resume cannot start the same video again.
			pendingIntent = null;
		}
		super.onResume();
	}
	
/*************************************************************************************************
* TYPE 				:  Function
* Description 		:  This function will be called when the activity is going to be stopped
*************************************************************************************************/
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Both cursors belong to this activity and are closed here.
		if( videoCursor != null && !videoCursor.isClosed() )
			videoCursor.close();
		if( listCursor != null && !listCursor.isClosed() )
			listCursor.close();
		super.onDestroy();
	}
	
	/** 
	 * AdMarvel Methods **
	 * */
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
	public void onFailedToReceiveAd( AdMarvelView adMarvelView, int errorCode,
			Utils.ErrorReason errorReason) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onFailedToReceiveAd; errorCode: "+errorCode+" errorReason: "+errorReason.toString() );
		// A failed banner collapses its view, so no empty space stays in the header.
		adMarvelView.setVisibility(View.GONE);
	}

	@Override
	public void onReceiveAd(AdMarvelView adMarvelView) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onReceiveAd" );
		adMarvelView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestAd(AdMarvelView adMarvelView) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onRequestAd" );
	}

	@Override
	public void onRequestInterstitialAd() 
	{
		//TODO :: Use proper logger
		Log.e( "admarvel", "onRequestInterstitialAd" );
	}

	@Override
	public void onReceiveInterstitialAd( 
			SDKAdNetwork sdkAdNetwork, String publisherid, AdMarvelAd adMarvelAd ) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onReceiveInterstitialAd" );

		// The received ad is shown at once; the ad activity it opens is reported through the
		// launched callbacks.
		adMarvelInterstitialAds.displayInterstitial(this,
			sdkAdNetwork, publisherid, adMarvelAd);
		
		if (sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL)) {
		}
	}

	@Override
	public void onCloseInterstitialAd() 
	{
		//TODO :: Use proper logger
		Log.e( "admarvel", "onCloseInterstitialAd" );
		
		// If Ad has been displayed, finish that activity
		if( adMarvelActivity != null )
			adMarvelActivity.finish();
		else if( adMarvelVideoActivity != null )
			adMarvelVideoActivity.finish();
		// Resetting allows a new pre-roll on the next tap; a pending player intent is started by
		// onResume when this activity returns to the foreground.
		m_videoDetailPrerollAdvertisement = false;
		Log.i( TAG, "At 1...." );
	}

	@Override
	public void onAdMarvelVideoActivityLaunched(
			AdMarvelVideoActivity adMarvelVideoActivity) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onAdmarvelVideoActivityLaunched" );
		// Stored so onCloseInterstitialAd can finish it.
		this.adMarvelVideoActivity =  adMarvelVideoActivity;
		
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onAdmarvelActivityLaunched" );
		this.adMarvelActivity = adMarvelActivity;
	}

	@Override
	public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork,String publisherid, 
			int errorCode, Utils.ErrorReason errorReason) {
		//TODO :: Use proper logger
		Log.e( "admarvel", "onFailedToReceiveInterstitialAd; errorCode: "+errorCode+" errorReason: "+errorReason.toString() );
		
		//Fire the transition here
		if( pendingIntent != null && videoPlay == 0 )
		{
			//Fire the transition
			videoPlay =1;
			// With no ad to show, the player starts at once, and videoPlay is set so the return
			// from it rebuilds the screen.
			startActivity( pendingIntent );
			pendingIntent = null;
		}
		//Reset the variable
		m_videoDetailPrerollAdvertisement = false;
	}
	 
	
	/**
	 * Sets the static initialization flag only when the callback reports one particular ad
	 * network; all other networks are ignored.
	 */
	private class AdMarvelInitializedHandler implements AdMarvelInitializeListener {
		
		@Override
		public void onInitialized(SDKAdNetwork adnetwork) {

			if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
				medialetsInitialized.set(true);
			}
		}
	}

	@Override
	public void imageReady( String sourceUrl, Bitmap imageBitmap ) 
	{
		// Late download result: the bitmap is applied only when the view already holds a drawable,
		// which is the case once the placeholder has been set.
		if( ((ImageView)listHeader.findViewById( R.id.imgVideoImage )).getDrawable() != null )
        	((ImageView)listHeader.findViewById( R.id.imgVideoImage )).setImageBitmap( imageBitmap );
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Refresh has no use on this screen, so it is hidden before the shared menu logic runs.
        menu.findItem(R.id.refresh).setVisible(false);
        return MenuUtil.onPrepareOptionsMenu(menu, getApplicationContext());
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The bundle is null when the video cursor is empty, and it is passed on as it is.
		Bundle b = getSharingBundle();
		MenuUtil.processMenuSelection(item, this, b);
		return super.onOptionsItemSelected(item);
	}
	
	public Bundle getSharingBundle(){
		Bundle b = null;
		// Returns null when there is no video row; otherwise subject and name use the title
		// (column 0), caption, description and body use the subtitle (column 1), and the link uses
		// the share URL (column 7).
		if(videoCursor != null && videoCursor.getCount() > 0){
			b = new Bundle();
	        b.putString(Sharethisdialog.EMAIL_SUBJECT, "Selrano para Android - " + videoCursor.getString(0));
	        b.putString(Sharethisdialog.EMAIL_BODY, videoCursor.getString(1) + ":" + videoCursor.getString(7));
	        b.putString(Sharethisdialog.ARTICLE_NAME, videoCursor.getString(0));
	        b.putString(Sharethisdialog.ARTICLE_CAPTION, videoCursor.getString(1));
	        b.putString(Sharethisdialog.ARTICLE_DESCRIPTION, videoCursor.getString(1));
	        b.putString(Sharethisdialog.ARTICLE_LINK, videoCursor.getString(7));
	        b.putString("videoURL", videoCursor.getString(7));
	        // The preview image URL is added only when both parts of the cover URL exist, joined
	        // as in displayVideoDetails.
	        if((videoCursor.getString(6) != null) && (videoCursor.getString(3) != null))
	        	b.putString("videoPreviewImageURL", videoCursor.getString(6)+videoCursor.getString(3));
		  }else{
			  Log.e("Video Deatils","cursor error");
		  }
        return b;
    }

	@Override
	public void OnItemSaved(Boolean status) 
	{
		//dismiss the progressbar
		if(m_processDialog != null)
			m_processDialog.dismiss();		

		// A failed save unchecks the toggle so it matches the stored state.
		if(!status)
			btnSave.setChecked(false);
	}

	@Override
	public void OnItemDeleted(Integer itemDeleted) 
	{
		//dismiss the progressbar
		if(m_processDialog != null)
			m_processDialog.dismiss();		

		// A count of zero or less means nothing was deleted, so the toggle goes back to checked.
		if(itemDeleted <= 0)
		{
			btnSave.setChecked(true);
			
		}
	}

	
}
