/*
 * Shows the articles of one content container as swipeable pages, each page filled from one row of
 * a single content-provider cursor ordered by article_order. onCreate inflates an empty page for
 * every article, runs the query and fills the selected page and its neighbours. Each swipe
 * refreshes the counter, fills the new page and its neighbours, and on every fifth swipe requests
 * an interstitial ad. Every filled page requests a banner ad and wires a save toggle whose saves
 * and deletes go through the shared M3Manager; its callbacks close the progress dialog and undo
 * the toggle on failure. The cursor position is shared state: updateViewDetails moves it, and the
 * zoom dialog, interstitial targeting and sharing bundle read whichever row it last landed on.
 */
package com.selrano.noticias.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.NoticiasAppContext.StaticContainer;
import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.mercury.M3Manager.MisNoticiasTransactionListener;
import com.selrano.noticias.util.DateUtil;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.ImageDownloader.ImageReadyListener;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.SaveDialogUtil;
import com.selrano.noticias.util.TrackerUtil;
import com.selrano.noticias.widgets.PageCounterView;
import com.selrano.noticias.widgets.SwipeView;
import com.selrano.noticias.widgets.SwipeView.OnPageChangedListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 * 
 * 
 * Shows the articles of a container as swipeable pages.
 * 
 */
public class ArticleDetailsActivity extends GlobalActivity implements AdMarvelViewListener, OnPageChangedListener, OnClickListener,ImageReadyListener,MisNoticiasTransactionListener{
   public static final String TAG ="ArticleDetailsActivity";
    
	
    ///for LOcal Ad Marvel AD View 
    private static AtomicBoolean medialetsInitialized = new AtomicBoolean(false);
	AdMarvelInitializedHandler handler;
	

	
    /**
     * Holds one child page per article; child index n shows cursor row n.
     */
    private SwipeView scroller;
    private PageCounterView indicator;
    /**
     * Taken from the intent; defaults to 0, which inflates no pages.
     */
    private int totalNoOfArticles;
    /**
     * Opened in onCreate and closed in onDestroy; each updateViewDetails call moves its position
     * to the page being filled.
     */
    private Cursor cursor;
    /**
     * Reused for every page, so it always points at the page filled most recently.
     */
    private View pageView;
    Hashtable<String, Bitmap> objArticleImages =new Hashtable<String, Bitmap>();
    private ImageDownloader objImageDownloader;
    /**
     * The image view of the most recently filled page; imageReady matches incoming bitmaps against
     * its tag and the zoom view's tag.
     */
    private ImageView articleImageView,zoomImageView;
    /**
     * Points at the toggle of the page filled last; OnItemSaved and OnItemDeleted change this
     * toggle.
     */
    private ToggleButton btnSave;
    private Dialog zoomDialog;
    private ProgressDialog m_processDialog;
    private M3Manager MANAGER = M3Manager.getDataManagerInstance();
    
    private Integer currContainerID;
    
    /**
     * Counts page changes since the last interstitial request; it wraps back to 0 at 5.
     */
    private int SwipeCountforInterstitialAd = 0;
    /**
     * Intent extra keys; the caller supplies the start page, the page count, the header text and
     * the container whose articles are listed.
     */
    public static final String SELECTED_ARTICLE_POSITION = "selectedArticlePosition";
    public static final String TOTAL_NO_OF_ARTICLES = "totalNoOfArticles";
    public static final String ARTICLE_HEADER_TEXT = "articleHeaderText";
    public static final String SOURCE_CONTAINER_ID = "sourceContainerID";
    
    /**
     * Column order matters: the getString/getInt indices below rely on it (1 title, 3 lead, 4
     * body, 5 date, 6 and 7 image URL parts, 8 source, 9 tracking image, 10 zoom asset id, 11
     * share URL, 12 article id).
     */
    String[] article_details_projection = { "_id", "article_title", "article_subtitle", "article_lead", "article_body", "article_date", "article_inline_img_baseurl", "article_inline_img_url", "article_source", "article_tracking_image", "article_zoom_img_id", "article_share_url", "article_id" };
    /**
     * Rebuilt for each filled page and passed as banner ad targeting.
     */
    HashMap<String, String> targetParams=null;
    
    /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);
        // To Set the Header Text
        TextView objHeaderText = (TextView) findViewById(R.id.activity_title_header);
        // Replaces the header text only when the extra is present; otherwise the layout's own text
        // stays.
        if (null != getIntent().getStringExtra(ARTICLE_HEADER_TEXT)) {
            objHeaderText.setText(getIntent().getStringExtra(ARTICLE_HEADER_TEXT));
        }
        objImageDownloader = ImageDownloader.getInstance();
        totalNoOfArticles = getIntent().getIntExtra(TOTAL_NO_OF_ARTICLES, 0);
        int selectedArticleNumber = getIntent().getIntExtra(SELECTED_ARTICLE_POSITION, 0);
        currContainerID = getIntent().getIntExtra(SOURCE_CONTAINER_ID, 0);
        scroller = (SwipeView) findViewById(R.id.scrollView);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every page is inflated up front but left empty; pages are filled only when they become
        // current or adjacent.
        for (int i = 0; i < totalNoOfArticles; i++) {
            pageView = layoutInflater.inflate(R.layout.article_detail_view, null);
            scroller.addView(pageView);
        }
        scroller.scrollToPage(selectedArticleNumber);
        scroller.addOnPageChangeListener(this);
        indicator = (PageCounterView) findViewById(R.id.indicator);
        indicator.setPageCount(this.totalNoOfArticles);
        indicator.setPager(scroller);
        indicator.setCurrentPage(selectedArticleNumber);
        // Both placeholders get the same container id, so only joined asset rows of this
        // container, or rows with no asset base URL, come back; sorting by article_order keeps row
        // n in line with page n.
        String selection = "tbl_article_list.publisher_container_id=? AND (tbl_asset_list.asset_publisher_container_id=? OR tbl_asset_list.asset_baseurl IS NULL)";
   		cursor = getApplicationContext().getContentResolver().query(ContentListMetaData.ContentList.ARTICLE_DISPLAY_URI, article_details_projection, selection, new String[] { currContainerID.toString(), currContainerID.toString() }, "article_order");
        
        // The neighbours are filled before the selected page so that the cursor ends on the
        // selected row, which the zoom dialog and sharing read.
        updatePageCount(selectedArticleNumber);
        this.loadAdjacentPages(selectedArticleNumber);
        updateViewDetails(selectedArticleNumber);
        
        SwipeCountforInterstitialAd = 0;
		this.handler = new AdMarvelInitializedHandler();
    }

    /**
     * Fills the page on each side only when it exists; at index 0 of 3 only page 1 is filled, and
     * on the last page only the one before it.
     */
    private void loadAdjacentPages(int selectedArticleNumber) {
        if (selectedArticleNumber - 1 >= 0) {
            updateViewDetails(selectedArticleNumber - 1);
        }
        if (selectedArticleNumber + 1 < totalNoOfArticles) {
            updateViewDetails(selectedArticleNumber + 1);
        }
    }

    private void updatePageCount(int selectedPageNumber) {
        TextView tv = (TextView) findViewById(R.id.article_counter);
        // Shows a 1-based position, so index 2 of 5 articles reads "Artículo 3 de 5".
        tv.setText(new StringBuilder().append("Art\u00edculo ").append(selectedPageNumber + 1).append(" de ").append(totalNoOfArticles).toString());
    }

    /**
     * Fills one page from the cursor row with the same index; it leaves the cursor there and
     * points pageView, btnSave and articleImageView at that page.
     */
    private void updateViewDetails(int selectedArticleNumber) {
    	pageView = scroller.getChildContainer().getChildAt(selectedArticleNumber);
        System.out.println("article id - " + selectedArticleNumber);
        cursor.moveToPosition(selectedArticleNumber);
        TextView tvTitle = (TextView) pageView.findViewById(R.id.activity_detail_title);
        tvTitle.setText(cursor.getString(1));
        String dateText = new StringBuilder().append("Fecha: ").toString();
        // Reformats the stored timestamp from yyyy-MM-dd HH:mm:ss to MM/dd/yy after the "Fecha: "
        // prefix.
        dateText = new StringBuilder().append(dateText).append(DateUtil.dateFormatter(cursor.getString(5),"yyyy-MM-dd HH:mm:ss","MM/dd/yy")).toString();
        TextView tvDate = (TextView) pageView.findViewById(R.id.article_detail_date);
        tvDate.setText(dateText);
        TextView tvSource = (TextView) pageView.findViewById(R.id.article_detail_source);
        tvSource.setText(cursor.getString(8));
        TextView tvSubtitle = (TextView) pageView.findViewById(R.id.activity_detail_description_title);
        tvSubtitle.setText(cursor.getString(3));
        String articleDescription = cursor.getString(4);
        if (articleDescription != null && articleDescription.length() > 0) {
           // The body is split on line breaks and used only when it gives at least three parts;
           // with fewer, both description views keep their earlier text.
           String[] separated = articleDescription.split("\r\n|\r|\n\r\n|\r|\n");
           if(separated.length>=3){
           TextView tvDescription = (TextView) pageView.findViewById(R.id.activity_detail_description);
           // The first and third parts form the main description; for "A\nB\nC\nD" this is
           // "A\n\nC\n".
           tvDescription.setText(separated[0] + "\n\n" +separated[2] + "\n");
           TextView tvsubDescription = (TextView) pageView.findViewById(R.id.activity_detail_subdescription);
           // The rest of the body is built by removing every occurrence of those two parts and
           // trimming; "A\nB\nC\nD" leaves "B\n\nD".
           String subDescription = articleDescription.replace(separated[0], "");
           subDescription = subDescription.replace(separated[2], "").trim();
           tvsubDescription.setText("\n" + subDescription);
        }}
        String trackingParameters = cursor.getString(9);
        // Targeting starts from the values parsed out of the tracking image, or from an empty map
        // when it is missing; SIZE and CLIENT are always put in, overwriting any parsed values.
        if (trackingParameters != null && trackingParameters.length() > 0) {
            targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingParameters);
        }
        else {
        	targetParams = new HashMap<String, String>();
        }
        targetParams.put("SIZE","MID");
        targetParams.put("CLIENT","ANDROID");
        AdMarvelView adMarvelView = (AdMarvelView) pageView.findViewById(R.id.article_ad);
        // A banner is requested only while online, but the view is still set up and listened to
        // either way.
        if (NoticiasAppContext.checkInternetConnection()) {
        	adMarvelView.requestNewAd(targetParams,  "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
        }
        
        adMarvelView.setEnableClickRedirect(true);
        adMarvelView.setVisibility(View.VISIBLE);
        adMarvelView.setDisableAnimation(false);
        adMarvelView.setListener(this);
        
        btnSave= (ToggleButton) pageView.findViewById(R.id.btnbookmark);
        // The article id from column 12 is the key for saving and deleting; the listener below
        // captures it.
        final Integer currItem= cursor.getInt(12);
        // Articles shown from the saved container itself get no save toggle.
        if(currContainerID == NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED))
        {
        	btnSave.setVisibility(View.GONE);
        }
        else
        {
        	btnSave.setVisibility(View.VISIBLE);
        
	        // The toggle starts out matching whether the manager already has this article saved.
	        if(MANAGER.isItemSaved(currItem))
	        {
	        	btnSave.setChecked(true);
	        }
	        else
	        {
	        	btnSave.setChecked(false);
	        }
	        
        
	        btnSave.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The toggle has already flipped when onClick runs, so checked means the
						// user asked to save and unchecked means to delete.
						if(btnSave.isChecked())
						{
							// At 20 or more saved items the save is refused, and the toggle is
							// reset after the limit dialog.
							if(MANAGER.getNumSavedItems()>=20)
							{
								   new SaveDialogUtil(ArticleDetailsActivity.this).ShowSavedLimitDialog();
								   { 
								   btnSave.setChecked(false);
								   }
							}
							else
							{
								Log.i(TAG,"Saved Item = " + String.valueOf(currItem)  + " Container = " + String.valueOf(currContainerID));
								
								 final SaveDialogUtil objSaveDialogUtil = new SaveDialogUtil(ArticleDetailsActivity.this);
								 // When the confirmation dialog is enabled, the save waits until
								 // it is dismissed, and it goes ahead only if OK was pressed; any
								 // other dismissal unchecks the toggle.
								 if (objSaveDialogUtil.isSavedDialogShow())
								   {
								     
									objSaveDialogUtil.ShowSavedDialog().setOnDismissListener(new OnDismissListener() {

										 
										 @Override
										 public void onDismiss(DialogInterface dialog) {
											 final boolean isOkClicked =objSaveDialogUtil.isOkClick();
											 if(isOkClicked)
											 {
												 // The listener is registered before saveItem so that
												 // OnItemSaved reaches this activity; the
												 // non-cancelable progress dialog stays up until that
												 // callback closes it.
												 MANAGER.setMisNoticiasTransactionListener(ArticleDetailsActivity.this);
											      m_processDialog = ProgressDialog.show(ArticleDetailsActivity.this, "", getString(R.string.please_wait), true);
											      m_processDialog.setCancelable(false);

										 		MANAGER.saveItem(currContainerID,currItem);
											 }
											 else 
												{
												 btnSave.setChecked(false);
												}										
										 }
									});
								   }
								 else
								 {
									    MANAGER.setMisNoticiasTransactionListener(ArticleDetailsActivity.this);
									    m_processDialog = ProgressDialog.show(ArticleDetailsActivity.this, "", getString(R.string.please_wait), true);
									    m_processDialog.setCancelable(false);

									 	MANAGER.saveItem(currContainerID,currItem);
								 }
							}
						}
						else
						{
							// Unchecking deletes the article; OnItemDeleted closes the progress
							// dialog and re-checks the toggle if nothing was deleted.
							MANAGER.setMisNoticiasTransactionListener(ArticleDetailsActivity.this);
							m_processDialog = ProgressDialog.show(ArticleDetailsActivity.this, "", getString(R.string.please_wait), true);
							m_processDialog.setCancelable(false);
							Log.i(TAG,"Deleted Item = " + String.valueOf(currItem)  + " Container = " + String.valueOf(currContainerID));
							MANAGER.deleteItem(currItem);
						}
					}
				});
        }
        articleImageView = (ImageView) pageView.findViewById(R.id.article_image);
        String url = cursor.getString(6);
        String imageName = cursor.getString(7);
        // An image is shown only when both URL parts are present; the full URL goes into the tag
        // first so that a later imageReady call can find this view.
        if (url != null && imageName != null) {
        	url =url + imageName;
        	articleImageView.setTag(url);
            // A non-null return is shown at once; a null leaves the view unchanged until
            // imageReady, if called, delivers a bitmap for this URL.
            Bitmap objBitmap =objImageDownloader.getImage(url, this);
            if (objBitmap != null) {
            	articleImageView.setImageBitmap(objBitmap);
            }
        }
        
        RelativeLayout objRelativeLayout= (RelativeLayout) pageView.findViewById(R.id.image_bottom_ampliar);
        // The click reads the cursor's current row, not the row this page was filled from.
        objRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayZoomImage();
			}
		});
       
    }

    /***
     * 
     * Display zoom image on Imageview click to meet the zoom functionality.
     */
    protected void displayZoomImage() {

        // A new dialog is built on each call; its image, caption and source all use this
        // activity's onClick, which dismisses it.
        zoomDialog = new Dialog(this, R.style.CustomDialogTheme);
		zoomDialog.setContentView(R.layout.custom_fullimage_dialog);
        zoomImageView = (ImageView) zoomDialog.findViewById(R.id.fullimage);
        zoomImageView.setScaleType(ScaleType.MATRIX);
        zoomImageView.setOnClickListener(this);
	
        String[] projection = { "_id", "asset_baseurl", "asset_url" };
        // The zoom asset is looked up by the id in column 10 of the cursor's current row; only the
        // first matching asset row is used.
        String selection = "asset_id=" + cursor.getInt(10);
        Cursor zoomImgCursor = getContentResolver().query(ContentListMetaData.ContentList.ASSET_URI, projection, selection, null, null);
        if (zoomImgCursor != null && zoomImgCursor.moveToFirst()) {
            String imageBaseUrl = zoomImgCursor.getString(1);
            String imageName = zoomImgCursor.getString(2);
            if (imageBaseUrl != null && imageName != null) {
                String url = imageBaseUrl + imageName;
                zoomImageView.setTag(url);
                Log.i(TAG,"ZOOM IMAGE URL : " + url);
                Bitmap objBitmap = objImageDownloader.getImage(url, this);
                if(objBitmap!=null)
                {
	                zoomImageView.setImageBitmap(objBitmap);
	  
                }
            }
        }
        zoomImgCursor.close();

        zoomDialog.getWindow().setGravity(Gravity.CENTER);
        // Touching outside the dialog also closes it.
        zoomDialog.setCanceledOnTouchOutside(true);
        TextView imageCaption=(TextView) zoomDialog.findViewById(R.id.image_caption);
		// The caption shows the article lead (column 3) and the source line shows column 8.
		imageCaption.setText(cursor.getString(3));
		imageCaption.setOnClickListener(this);
        
        TextView imageSource=(TextView) zoomDialog.findViewById(R.id.image_source);
		imageSource.setText(cursor.getString(8));
		imageSource.setOnClickListener(this);
        zoomDialog.show();

    }

    /*
    * (non-Javadoc)
    * 
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {
        // Shared by the zoom image, caption and source views, so tapping any of them closes the
        // dialog.
        zoomDialog.dismiss();
    }

    /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onDestroy()
    */
    @Override
    protected void onDestroy() {
        // The article cursor is closed before the superclass teardown; the ad references are then
        // dropped, and only one of the two ad activities is finished.
        if (null != cursor && !cursor.isClosed())
            cursor.close();
        super.onDestroy();
        if (adMarvelActivity != null) {
            adMarvelActivity.finish();
            adMarvelActivity = null;
        } else if (adMarvelVideoActivity != null) {
            adMarvelVideoActivity.finish();
            adMarvelVideoActivity = null;
        }
        if (adMarvelInterstitialAds != null) {
            adMarvelInterstitialAds = null;
        }

        if (pendingIntent != null) {
            pendingIntent = null;
        }
    }

    /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onStop()
    */
    @Override
    protected void onStop() {
        super.onStop();
        // Every stop uninitializes the ad SDK for this activity, passing an empty publisher-id
        // map.
        Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
        AdMarvelView.uninitialize(this, publisherIds);
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onClickAd(com.admarvel.android.ads.AdMarvelView, java.lang.String)
    */
    @Override
    public void onClickAd(AdMarvelView adMarvelView, String url) {
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onClose()
    */
    @Override
    public void onClose() {
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onExpand()
    */
    @Override
    public void onExpand() {
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onFailedToReceiveAd(com.admarvel.android.ads.AdMarvelView, int, com.admarvel.android.ads.Utils.ErrorReason)
    */
    @Override
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason) {
        Log.e("admarvel", "onFailedToReceiveAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
        // GONE hides a failed banner so that its slot takes no layout space.
        adMarvelView.setVisibility(View.GONE);
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onReceiveAd(com.admarvel.android.ads.AdMarvelView)
    */
    @Override
    public void onReceiveAd(AdMarvelView adMarvelView) {
        Log.e("admarvel", "onReceiveAd");
        // Shows the banner again, undoing an earlier GONE from a failed request.
        adMarvelView.setVisibility(View.VISIBLE);
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.admarvel.android.ads.AdMarvelView.AdMarvelViewListener#onRequestAd(com.admarvel.android.ads.AdMarvelView)
    */
    @Override
    public void onRequestAd(AdMarvelView adMarvelView) {
        Log.e("admarvel", "onRequestAd");
	
    }
  
    @Override
    public void onPageChange(SwipeView swipeView) {
    	System.out.println("Got page change event .....");
        Log.e("Jordan", "onPageCountChanged0");

    }

    @Override
    public void onPageCountChanged(int previousPageNumber, int nextPageNumber) {
        // The new page is filled after its neighbours, so the cursor ends on the current row used
        // below for interstitial targeting and later by sharing and zoom.
        updatePageCount(nextPageNumber);
        loadAdjacentPages(nextPageNumber);
        updateViewDetails(nextPageNumber);

        // Swipes one to four only count; the fifth resets the counter and requests an
        // interstitial, but only when adMarvelAd is null.
        SwipeCountforInterstitialAd = SwipeCountforInterstitialAd + 1;
        // An interstitial ad is requested on every fifth swipe
        if (SwipeCountforInterstitialAd == 5) {
            SwipeCountforInterstitialAd = 0;
            if (adMarvelAd == null) {

                Map<String, String> targetParams = new HashMap<String, String>();
             
                adMarvelInterstitialAds = new AdMarvelInterstitialAds(ArticleDetailsActivity.this, 0, 7499117, 65280, 0);

                // Targeting comes from the tracking image of the page just shown, with SIZE set to
                // INT for the interstitial.
                targetParams =TrackerUtil.getTargetParamsFromTrackingImage(cursor.getString(9));
                targetParams.put("SIZE","INT");
                targetParams.put("CLIENT","ANDROID");
                                
                // The listener is set through a static method, so it applies across the ad class
                // rather than to this instance alone.
                AdMarvelInterstitialAds.setListener(ArticleDetailsActivity.this);
                adMarvelInterstitialAds.requestNewInterstitialAd(ArticleDetailsActivity.this, targetParams,  "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");

            }

        }
    }

	
	/**
     * Prepare Options in the menu
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// Refresh is hidden on this screen; the visibility of the other items is left to MenuUtil.
    	menu.findItem(R.id.refresh).setVisible(false);
		return MenuUtil.onPrepareOptionsMenu(menu, this.getApplicationContext());
	}

    /**
     * Creates the menu to display on the navigation bar. Inflates the menu
     * 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = new MenuInflater(getApplication());
        // Inflates the same shared menu resource used elsewhere, through an inflater built on the
        // application context.
        menuInflater.inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * For Menu Selection
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The sharing data is rebuilt from the cursor's current row on every menu selection, so it
        // always describes the page last filled.
        Bundle sharingBundle = getSharingBundle();
        MenuUtil.processMenuSelection(item, this, sharingBundle);
        return super.onOptionsItemSelected(item);
    }
   /** Getting bundle(Subject,Body,Ariticle Heading,Short Description,Subheading,Description and Caption) for sharing.*/
    
    public Bundle getSharingBundle(){
        // Reads the cursor's current row; with no cursor it logs and returns null instead of a
        // bundle.
        Bundle bundle=new Bundle();
        if(null !=cursor){
        bundle.putString(Sharethisdialog.EMAIL_SUBJECT, "Noticias para Android - "+cursor.getString(1));
        // The email body is the lead, then a colon, then the share URL.
        bundle.putString(Sharethisdialog.EMAIL_BODY, cursor.getString(3)+":"+ cursor.getString(11));      
        
        bundle.putString(Sharethisdialog.ARTICLE_SUBJECT, cursor.getString(2));
        bundle.putString(Sharethisdialog.ARTICLE_BODY,  cursor.getString(3));
        bundle.putString(Sharethisdialog.ARTICLE_LINK, cursor.getString(11));
        bundle.putString(Sharethisdialog.ARTICLE_NAME, cursor.getString(1));
        bundle.putString(Sharethisdialog.ARTICLE_DESCRIPTION,cursor.getString(3));
        bundle.putString(Sharethisdialog.ARTICLE_CAPTION, cursor.getString(8));
        // The image URL is added only when both parts exist, joined exactly as the page image URL
        // is built.
        if(cursor.getString(6) != null&&cursor.getString(7)!=null){
            bundle.putString("imageURL",cursor.getString(6)+cursor.getString(7));
        
        }
        
        }
        else
        {
        	Log.e("Articledetails", "cursor error");
        	bundle=null;
        }
        return bundle;
    }
	
	/*
	 *(non-Javadoc)
	 * @see com.selrano.noticias.util.ImageDownloader.ImageReadyListener#imageReady(java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void imageReady(String sourceUrl, Bitmap imageBitmap) {
		// The zoom view is checked first; a bitmap goes to whichever view's tag equals its URL,
		// and a URL matching neither view is dropped.
		if(zoomImageView!=null && zoomImageView.getTag()!=null && zoomImageView.getTag().equals(sourceUrl))
		{
        	zoomImageView.setImageBitmap(imageBitmap);
		}
        else if(articleImageView!=null && articleImageView.getTag()!=null && articleImageView.getTag().equals(sourceUrl))
        {
        	articleImageView.setImageBitmap(imageBitmap);
        }

	}

	@Override
	public void OnItemSaved(Boolean status) {
		// The progress dialog is closed for either outcome; a failed save unchecks the toggle
		// again.
		if(m_processDialog!=null)
		m_processDialog.dismiss();
		
		if(!status)
		{
			btnSave.setChecked(false);
		}
	}

	@Override
	public void OnItemDeleted(Integer itemDeleted) {
		if(m_processDialog!=null)
		m_processDialog.dismiss();

		// A count of zero or less means nothing was deleted, so the toggle goes back to checked.
		if(itemDeleted<=0)
		{
			btnSave.setChecked(true);
		}
	}
	
	
	/**
	 * Instantiated at the end of onCreate; it reacts only to MEDIALETS, other networks are
	 * ignored, and nothing shown here sets the flag back to false.
	 */
	private class AdMarvelInitializedHandler implements AdMarvelInitializeListener {
	    public AdMarvelInitializedHandler(){
	    	    }

	    @Override
	    public void onInitialized(final SDKAdNetwork adnetwork) {
	    	   		
	    	if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
	    		medialetsInitialized.set(true);
	    		} 
	    	 
	        }
		    
	    }

}
