/*
 * Runs the app's four-tab home screen: a latest-news list, a shows list with a Twitter sub-tab, a
 * sections list and a saved-items list, each filled from content-provider cursors over the local
 * database. Container data is fetched through DataDownloader, whose dataReady callback builds or
 * requeries the section and show cursors once their data is in, while a ContentObserver requeries
 * the homepage cursor whenever CONTENT_URI changes. Banner and interstitial ads are requested per
 * tab, with targeting parsed from each container's tracking image, and interstitial callbacks
 * decide when a video or a section screen opens. A Timer task polls a breaking-news feed off the
 * UI thread and shows or hides a ticker bar on the UI thread, while a separate thread gathers the
 * latest tweet of each show.
 */
package com.selrano.noticias.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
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
import com.selrano.noticias.NoticiasAppContext.StaticContainer;
import com.selrano.noticias.R;
import com.selrano.noticias.adapter.ContentListWithAdCursorAdapter;
import com.selrano.noticias.adapter.SavedContentAdapter;
import com.selrano.noticias.adapter.SeccionesCursorAdapter;
import com.selrano.noticias.adapter.ShowsCursorAdapter;
import com.selrano.noticias.adapter.ShowsTwitterItem;
import com.selrano.noticias.adapter.ShowsTwitterListAdapter;
import com.selrano.noticias.breaking_news.BreakingNewsRssReader;
import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.gigya.GigyaManager;
import com.selrano.noticias.gigya.TwitterInstance;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.mercury.PublishingContainer;
import com.selrano.noticias.mercury.Section;
import com.selrano.noticias.service.ListImageService;
import com.selrano.noticias.util.Constants;
import com.selrano.noticias.util.DataDownloader;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.TrackerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.TwitterException;

/**
 * Implements the ad, download and saved-item listener interfaces so those callbacks arrive on this
 * activity; section interstitials are routed to a separate inner listener instead.
 */
public class HomepageActivity extends TabActivity implements
	AdMarvelView.AdMarvelViewListener,
	AdMarvelInterstitialAds.AdMarvelInterstitialAdListener,
	DataDownloader.DataReadyListener,
	SavedContentAdapter.SavedContentDeletionListener,
	M3Manager.MisNoticiasNotificationListener,
	M3Manager.MisNoticiasTransactionListener{
	
	private final String TAG = "HomePageActivity";
	/**
	 * Homepage cursor created in createCursor; it is shared by the list adapter, the item click
	 * handler, the observer and onResume, and it is closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Background worker that fetches show tweets; each refresh of the Twitter tab starts a new
	 * thread and replaces this reference.
	 */
	private Thread tweetsDownloadThread;
	private View loading_lo_ultimo_listView;
	/**
	 * Observer registered on CONTENT_URI in createCursor, unregistered in onPause and registered
	 * again in onResume.
	 */
	private ListCursorObserver objListCursorObserver;
	/**
	 * Created on the UI thread when the activity is constructed, so the observer's onChange is
	 * delivered on the main looper and may touch views.
	 */
	private Handler listHandler = new Handler() ;
	AdMarvelInitializedHandler handler;
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private AdMarvelActivity adMarvelActivity = null;
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	/**
	 * Section and container ids stored before a section interstitial request and read back by
	 * SectionInterstitialAdListener when the ad closes or fails.
	 */
	private int m_currentSectionid = 0;
	private int m_currentSectionContainerid = 0;
	/**
	 * Video ids stored before a pre-roll request or a saved-tab tap; playVideo reads them to find
	 * the video row.
	 */
	private int m_currentVideoid = 0;
	private int m_currentContainerid = 0;
	/**
	 * True while a section interstitial is pending, so further section taps do not issue a second
	 * request; the section listener clears it on close or failure.
	 */
	private boolean m_SectionIntAdvertisement = false;
	/**
	 * Same guard for the homepage video pre-roll; reset in onCloseInterstitialAd and
	 * onFailedToReceiveInterstitialAd.
	 */
	private boolean  m_HomepageVideoPreAdvertisement = false;
	/**
	 * Non-cancelable dialog shared by the refresh and delete flows; dataReady or OnItemDeleted
	 * dismisses it.
	 */
	private ProgressDialog m_processDialog;
	private TwitterInstance mTwitter;
	/**
	 * Main-thread handler that the tweet thread uses to hand its results and errors back to the
	 * UI.
	 */
	Handler uiHandler = new Handler();
	private TabHost m_tabHost;
	private TabHost m_showsTabHost;
	
	private AdMarvelView adMarvelView;
	private Cursor sectionCursor;
	private SeccionesCursorAdapter sectionAdapter = null;
	/**
	 * Set once the sections cursor exists; dataReady uses it to choose between building that
	 * cursor and requerying it.
	 */
	Boolean sectionCursorCreated = false;
	private Cursor showsCursor; 
	private ShowsCursorAdapter showsAdapter = null;
	/**
	 * Set once the shows cursor exists; dataReady also rebuilds when the cursor has been closed in
	 * the meantime.
	 */
	Boolean showsCursorCreated = false;
	
	private ListView listViewGuardadas =null;
	private Cursor savedContentCursor = null;
	private SavedContentAdapter savedContentAdapter = null;
	private Button btnDeleteGuardadasItem;
	/**
	 * Item ids marked for deletion; processDeletionList replaces it with the adapter's list, and
	 * it is emptied after a deletion completes or when the saved tab is reset.
	 */
	private ArrayList<Integer> savedContentDeletionList = new ArrayList<Integer>();
	private TextView notificationView;
	
	private AdMarvelView adMarvelShowsBotView;
	private AdMarvelView adMarvelShows_twitterBotView;
	private AdMarvelView adMarvelSectionsBotView;
	private AdMarvelView adMarvelMisNoticiasBotView;
	/**
	 * Separate listener with its own interstitial instance, so section ads keep no state in common
	 * with the video pre-roll.
	 */
	private SectionInterstitialAdListener objSectionInterstitialAdListener = new SectionInterstitialAdListener(this);
	/**
	 * Tracking image URLs read from each container row; they serve as ad targeting input and, for
	 * shows, as an extra passed to the tweet screen. Each stays empty until its container query
	 * finds a row.
	 */
	private String loUltimoTrackingImageURL ="";
	private String sectionTrackingImageURL ="";
	private String showsTrackingImageURL ="";
	
    /**
     * Pixel value of 50 density units, e.g. 75 at density 1.5; used as a list's bottom margin
     * while its bottom ad is visible.
     */
    public static int MARGIN_50; //for bottom ad top and bottom margin
    /**
     * Pixel value of 52 density units, e.g. 78 at density 1.5; the saved list keeps this top
     * margin in every mode.
     */
    public static int GUARDADAS_TOP_MARGIN; //for guardadas ad top margin
    
	/**
	 * Static, so the value outlives any single activity instance; only AdMarvelInitializedHandler
	 * sets it.
	 */
	private static AtomicBoolean medialetsInitialized = new AtomicBoolean(false);
    
    //Breaking news
	public List<String> mBreakingNews;
	/**
	 * Breaking-news poller; onDestroy cancels it and clears the reference.
	 */
	private Timer mTimer; 
	/**
	 * Static reference to the ticker text, written only from UI-thread runnables.
	 */
	public static TextView mBreakingNewsTextView;
	public RelativeLayout mRelBreakingNews;
	/**
	 * Whether the ticker is suppressed; written from the timer thread, read inside
	 * showNewsTicker's UI runnable, and persisted under BREAKING_NEWS_CANCEL.
	 */
	public Boolean CANCEL_BREAKING_NEWS = false;
	/**
	 * Set when a new feed GUID is seen during a NewsFetchTask run.
	 */
	public Boolean GUID_TAG_UPDATE =false;
	/**
	 * Assigned only inside NewsFetchTask, to the GUID_Preferences file; the ticker's close button
	 * writes through this same reference.
	 */
	SharedPreferences sharedPref;
	
	/**
	 * Static flag that is true from onReceiveAd for the saved-tab banner until the next
	 * prepareBottomAd on it; it decides the saved list's bottom margin in standard mode.
	 */
	public static Boolean isSaveADShown = false;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        loading_lo_ultimo_listView=findViewById(R.id.loading_lo_ultimo_tab);
        // The loading indicator stays visible until the homepage cursor has rows, the observer
        // fires, or a network-error broadcast arrives.
        loading_lo_ultimo_listView.setVisibility(View.VISIBLE);
        
      //Scale Ad dimensions
        MARGIN_50 = (int) (50 * NoticiasAppContext.getAppDisplayMetrics().density);
        GUARDADAS_TOP_MARGIN = (int) (52 * NoticiasAppContext.getAppDisplayMetrics().density);

        // Registering before the initial count is read means guardadasUpdated keeps the badge
        // current from here on.
        M3Manager.getDataManagerInstance().setMisNoticiasNotificationListener(this);
        notificationView = (TextView)findViewById(R.id.txt_misnoticias_notify);
        //set the count at first update
        notificationView.setText(M3Manager.getDataManagerInstance().getNumSavedItems().toString());
        notificationView.setVisibility(View.VISIBLE);
        
        // This local variable hides the sharedPref field and writes DO_NOT_SHOW_DIALOG as true
        // into a different preferences file each time the activity is created.
        SharedPreferences sharedPref = NoticiasAppContext.getAppContext().getSharedPreferences("Appication_Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("DO_NOT_SHOW_DIALOG", true);
        editor.commit();

        // Kept in a field; its onInitialized sets the static initialization flag.
        handler = new AdMarvelInitializedHandler();
        
        // Interstitial instance for the homepage video pre-roll; the section flow builds its own
        // inside SectionInterstitialAdListener.
        adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117, 65280, 0);
        adMarvelSectionsBotView=(AdMarvelView) findViewById(R.id.ad_sectiontab);
        adMarvelShowsBotView=(AdMarvelView) findViewById(R.id.ad_showstab);
        adMarvelShows_twitterBotView=(AdMarvelView) findViewById(R.id.ad_shows_twitter_tab);
        adMarvelMisNoticiasBotView=(AdMarvelView) findViewById(R.id.save_ad);

        // Tab tags double as identifiers: the change listener and onOptionsItemSelected compare
        // against these exact strings, so a renamed tag needs matching changes there.
        m_tabHost = (TabHost) findViewById(android.R.id.tabhost);
        setupMainTab(getResources().getDrawable(R.drawable.tab_lo_ultimo_selector) , "Lo Ultimo", R.id.tab1);
        setupMainTab(getResources().getDrawable(R.drawable.tab_shows_selector), "Shows", R.id.tab2);
        setupMainTab(getResources().getDrawable(R.drawable.tab_secciones_selector), "Secciones", R.id.tab3);
        setupMainTab(getResources().getDrawable(R.drawable.tab_mis_noticias_selector), "Mis Noticias", R.id.tab4);
        m_tabHost.setCurrentTab(0);
        
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	//m_tabHost.getCurrentTabTag() can be used to get the currentTab Id
                System.out.println("Current tab id - " + tabId);
                // Coming back to the latest tab requeries the cursor, so rows changed while
                // another tab was shown appear.
                if (tabId.equals("Lo Ultimo")){
                	if ((cursor != null) && (!cursor.isClosed())){
                		cursor.requery();
                	}
                	prepareSmallLogoAd(loUltimoTrackingImageURL);	
                } else if (tabId.equals("Secciones")){
                	showSections();
                }else if (tabId.equals("Shows")) {
                	showShows();
                } else if (tabId.equals("Mis Noticias")) {
               	      // The saved tab is rebuilt on every entry: controls go back to standard
               	      // mode, listeners are bound again, and the cursor is reopened in mode 0.
               	      resetGuardadasView();
                      setUpGuardadasView();
                      createGuardadasCursor(0);
                }
               
            }
        });
        
        m_showsTabHost = (TabHost) findViewById(R.id.shows_tabhost);
        // setup() is required on a TabHost found by id, rather than the activity's own tab host,
        // before tabs can be added to it.
        m_showsTabHost.setup();
        
        setupTabs(m_showsTabHost, getResources().getDrawable(R.drawable.section_tab_selector), "Shows", R.id.shows_tab_page);
        setupTabs(m_showsTabHost, getResources().getDrawable(R.drawable.section_tab_selector), "Twitter", R.id.twitter_tab_page);
        m_showsTabHost.setCurrentTab(0);
        m_showsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	//showsTabHost.getCurrentTabTag() can be used to get the currentTab Id
                System.out.println("Current tab id - " + tabId);
                // mTwitter must be assigned here before displayTweetsOfShows, because the download
                // thread reads it; the refresh menu path reaches the tweet download only when this
                // tab is already selected.
                if (tabId.equals("Twitter")) {
                	mTwitter = TwitterInstance.getInstance();
                	loading_showsTwitterTab = findViewById(R.id.loading_shows_twitter_tab);
                	loading_showsTwitterTab.setVisibility(View.VISIBLE);
                	DataDownloader.resetProgressBar(loading_showsTwitterTab,HomepageActivity.this);
                	prepareBottomAd(showsTrackingImageURL,adMarvelShows_twitterBotView);
                	displayTweetsOfShows();
                } else {
                	prepareBottomAd(showsTrackingImageURL,adMarvelShowsBotView);
                }
            }
        });
        
        // Starts the breaking-news timer and builds the homepage list.
        initializeList();
       
    }

    
    /**
     * Collects every show's Twitter URL, in section_order_by order, and passes them to
     * downloadTwitterFeeds. The array has one slot per show row; a row with a null URL leaves a
     * null slot that the download loop skips.
     */
    protected void displayTweetsOfShows() {
    	loading_showsTwitterTab = findViewById(R.id.loading_shows_twitter_tab);
		loading_showsTwitterTab.setVisibility(View.VISIBLE);
		DataDownloader.resetProgressBar(loading_showsTwitterTab,this);
		
		String selection = "tbl_section_list.section_publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS).toString();
		
        // Now create a new cursor.
        Cursor showsTwitterCursor = getContentResolver().query(ContentList.SHOWS_URI, new String []{"section_twitter_url"},
                selection, null,
                "section_order_by");
        
        String[] objTwitterURLs = new String[showsTwitterCursor.getCount()];

        int urlCount = 0;
		showsTwitterCursor.moveToFirst();
		while (!showsTwitterCursor.isAfterLast()) {
			String twitterURL = showsTwitterCursor.getString(0);
			if (twitterURL != null) {			
				objTwitterURLs[urlCount] = twitterURL;
			}
			// The increment sits outside the null check so each row keeps its own slot.
			urlCount++;
			showsTwitterCursor.moveToNext();
		}
		
		// The cursor is closed before the thread starts; only the copied strings reach the
		// background thread.
		showsTwitterCursor.close();
		downloadTwitterFeeds(objTwitterURLs);
    }
    
    /**************************************************************************
	 * This method starts a thread and runs it in background
	 * For each show's twitter account, request its latest tweet
	 * and display the collected tweets in UI
	 * **************************************************************************/
    private void downloadTwitterFeeds(final String[] objTwitterURLs) {

    	// The thread builds a private list and posts it to uiHandler only after the loop, so the
    	// adapter is changed only on the UI thread.
    	tweetsDownloadThread = new Thread() {
			@Override
			public void run() {
				try {
					final ArrayList<ShowsTwitterItem> twitterFeeds = new ArrayList<ShowsTwitterItem>();
					for (int tweet=0; tweet < objTwitterURLs.length;tweet++) {
						final ShowsTwitterItem objShowsTwitterItem=new ShowsTwitterItem();
						String user=objTwitterURLs[tweet];
						if (user != null) {
							// Keeps the text after the last slash as the account name, e.g.
							// '.../someshow' gives 'someshow'; a string with no slash is used
							// whole, because lastIndexOf returns -1.
							user = user.substring(user.lastIndexOf('/') + 1);
						
							QueryResult result;
							
							// rpp(1) asks for one result per page, so at most the newest tweet of
							// each account is read.
							try{
								//get latest tweets of a show each show
								result = mTwitter.getTwitter().search(new Query("from:" + user).rpp(1));
							}
						    catch (TwitterException e) {	    
						    	// A search failure for any one show ends the whole run: tweets
						    	// gathered so far are dropped and only the no-tweets message is
						    	// shown.
						    	uiHandler.post(new Runnable() {
					    			@Override
					    			public void run() {
					    				displayNoTweetsMessage();
					    			}
					    		});
						    	return;
						    }
						   
							List<Tweet> tweets = result.getTweets();
							// Accounts with no results are left out, so list positions need not
							// match show rows.
							if (!tweets.isEmpty()) {
								objShowsTwitterItem.setProfileImageURL(tweets.get(0).getProfileImageUrl());
								objShowsTwitterItem.setShowName(tweets.get(0).getFromUser());
								objShowsTwitterItem.setLatestTweetOfShow(tweets.get(0).getText());
								objShowsTwitterItem.setCreatedAt(tweets.get(0).getCreatedAt());
								twitterFeeds.add(objShowsTwitterItem);
							}
						}
					}
					uiHandler.post(new Runnable() {
		                @Override
		                public void run() {
		                    updateUI(twitterFeeds);		            
		                }
		            });
					
				} catch (Exception te) {
					// Any other exception raised in the loop also falls back to the no-tweets
					// message on the UI thread.
					te.printStackTrace();
					System.out.println("Failed to search tweets: " + te.getMessage());
					uiHandler.post(new Runnable() {
		                @Override
		                public void run() {
		                	
		                	displayNoTweetsMessage();
		                }
		            });

				}
			}
		};
		tweetsDownloadThread.start();
	}    
    
    /**************************************************************************************
	 * This method displays the Twitter feeds in List UI
	 *************************************************************************************/
	private void updateUI(final ArrayList<ShowsTwitterItem> twitterFeeds) {
		// Runs on the UI thread; each call builds a new adapter and keeps it in the adapter field
		// so a refresh can clear it.
		loading_showsTwitterTab.setVisibility(View.GONE);
        ListView objListView = (ListView) findViewById(R.id.section_tweeter_listview);
        adapter = new ShowsTwitterListAdapter(this, R.layout.twitter_shows_list_item_view, twitterFeeds);
        objListView.setAdapter(adapter);
       
        objListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// twitterFeeds is the same list the adapter shows, so the position indexes it
            	// directly.
            	ShowsTwitterItem objShowsTwitterItem = twitterFeeds.get(position);
            	String showName = objShowsTwitterItem.getShowName();
                final Intent objShowTwitterList = new Intent(HomepageActivity.this, ShowTwitterListActivity.class);
                objShowTwitterList.putExtra("showName", showName);
                objShowTwitterList.putExtra("trackingPixelUrl", showsTrackingImageURL);
                HomepageActivity.this.startActivity(objShowTwitterList);
            }
        });  
	}
    
    private void showSections() {
    	loading_sectionTab=findViewById(R.id.loading_section_tab);
        loading_sectionTab.setVisibility(View.VISIBLE);
        // Asks first for the cities container, passing the sections container as its parent. A
        // true result lets the code go on at once; otherwise the chain continues in dataReady when
        // the cities data arrives.
        Boolean dataExist = DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS),NoticiasAppContext.getStaticContainerID(StaticContainer.CITIES),this);
		if (dataExist){
			
			// Then asks for the sections container under its own parent; only when both calls
			// return true is the list built here, otherwise dataReady builds it.
			if (DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerParentID(StaticContainer.SECTIONS),NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS),this)){
				createSectionCursor();
				sectionCursorCreated = true;
					  	      
			}
        }
    }
    
	/**
	 * Requests a bottom banner for one tab and resets that tab's list to the no-ad layout. The
	 * view stays hidden, with zero bottom margin on the list, until onReceiveAd shows it and adds
	 * MARGIN_50. The view's id picks which list is adjusted.
	 */
	private void prepareBottomAd(String trackingparams, AdMarvelView view){
    	HashMap<String, String> targetParams = null;
		
		// Targeting pairs come from the tracking image URL when there is one; a null or empty URL
		// gives an empty map, so SIZE and CLIENT are the only keys.
		if (trackingparams != null && trackingparams.length() > 0){
			targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingparams);
		} else {
			targetParams = new HashMap<String,String>();
		}
		
		targetParams.put("SIZE","BOT");
		targetParams.put("CLIENT", "ANDROID");
    
        // Offline, no request is made, but the view is still configured and hidden.
        if (NoticiasAppContext.checkInternetConnection()){
        	view.requestNewAd(targetParams, "0efc15124384111f", "22350");
        }
        
        view.setEnableClickRedirect(true);
        view.setDisableAnimation(false);
        view.setVisibility(View.GONE);
        view.setListener(HomepageActivity.this);
        LayoutParams llp;
        llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

        if (view.getId() ==R.id.ad_showstab)
        {
        	llp.setMargins(0,0,0,0);
			ListView listShows = (ListView) findViewById(R.id.shows_listview);
			listShows.setLayoutParams(llp);
        } else if (view.getId() == R.id.ad_sectiontab){
        	llp.setMargins(0,0,0,0);
        	ListView listView = (ListView)findViewById(R.id.seccioneslistview);
        	listView.setLayoutParams(llp);
        } else if (view.getId() ==R.id.save_ad) {
        	// Cleared here and set in onReceiveAd, so it reflects whether the latest saved-tab
        	// request produced an ad.
        	isSaveADShown = false;
        	// The saved list keeps its top margin; only the bottom margin depends on the ad.
        	llp.setMargins(0,GUARDADAS_TOP_MARGIN,0,0);
			ListView guardadasList = (ListView)findViewById(R.id.guardadas_listview);
			guardadasList.setLayoutParams(llp);
			
        } else if (view.getId() ==R.id.ad_shows_twitter_tab) {           
        	llp.setMargins(0,0,0,0);
			ListView listViewTwitterTab = (ListView)findViewById(R.id.section_tweeter_listview);
			listViewTwitterTab.setLayoutParams(llp);
        }
    }
    
    private View loading_sectionTab;
    private View loading_showsTwitterTab;
    private View loading_showsTab;
    
    private void showShows(){
		    loading_showsTab=findViewById(R.id.loading_shows_tab);
	        loading_showsTab.setVisibility(View.VISIBLE);
	        // Closing the old cursor first makes dataReady's isClosed check rebuild the list
	        // rather than requery a cursor that is no longer shown.
	        if (showsCursor != null){
	        	if (!showsCursor.isClosed()){
					showsCursor.close();
				}
	        }
	        Boolean dataExist = DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerParentID(StaticContainer.SHOWS),NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS),this);
			if (dataExist){
				createShowsCursor();
				showsCursorCreated = true;        	      
			}
      }
    
     /**
      * Adds one top-level tab whose tag is the given label and whose content is the layout view
      * with viewId.
      */
     private void setupMainTab(Drawable icon, String tag, int viewId) {
    	
        View tabview = createMainTabView(m_tabHost.getContext(), icon, tag);
        TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(tag).setIndicator(tabview).setContent(viewId);
        m_tabHost.addTab(tabSpec);
    }
    
    private void setupTabs(TabHost tabHost, Drawable icon, String tag, int viewId) {
        View tabview = createTabView(tabHost.getContext(), icon, tag);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(viewId);
        tabHost.addTab(tabSpec);
    }

    /**
     * The main-tab indicator shows the icon as the image view's background.
     */
    private static View createMainTabView(final Context context, Drawable icon, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.tab_image);
        imgView.setBackgroundDrawable(icon);
        return view;
    }
    
    /**
     * Sub-tab indicator carrying the label text, whose colors come from the same selector resource
     * used for its background.
     */
    private static View createTabView(final Context context, Drawable icon, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.section_tabs_bg, null);
        
        TextView objSectionTab = (TextView) view.findViewById(R.id.section_tab_text);
        objSectionTab.setText(text);
        objSectionTab.setTextColor(context.getResources().getColorStateList(R.drawable.section_tab_selector));
        objSectionTab.setBackgroundDrawable(icon);
        
        return view;
    }    
    
    /**
     * Binds the saved tab's mode toggle and delete button and requests its ads. It runs on each
     * entry to the tab after resetGuardadasView, so listeners are replaced rather than stacked.
     */
    private void setUpGuardadasView(){
    	final ToggleButton btnGuardadasMode = (ToggleButton)findViewById(R.id.btnGuardadasMode);
    	final LinearLayout deleteGuardadasItemLayout = (LinearLayout)findViewById(R.id.deleteGuardadasItemLayout);
    	btnDeleteGuardadasItem = (Button)findViewById(R.id.btnDeleteGuardadasItem);
    	
    	prepareBottomAd("",adMarvelMisNoticiasBotView);
        prepareSmallLogoAd("");
        
        btnGuardadasMode.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int guardadasMode;
				btnDeleteGuardadasItem.setText("Eliminar");
				// Checked means delete mode (1): the delete bar shows, the banner is hidden, and
				// the list keeps a MARGIN_50 bottom margin.
				if(btnGuardadasMode.isChecked()){	
					// delete mode
					guardadasMode = 1;
					btnGuardadasMode.setTextColor(Color.WHITE);
					deleteGuardadasItemLayout.setVisibility(View.VISIBLE);
					adMarvelMisNoticiasBotView.setVisibility(View.GONE);
					LayoutParams llp;
		        	llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		        	llp.setMargins(0,GUARDADAS_TOP_MARGIN,0,MARGIN_50);
					ListView listViewGuardadas  =(ListView)findViewById(R.id.guardadas_listview);
					listViewGuardadas.setLayoutParams(llp);					
				} else {					
					// standard mode
					guardadasMode = 0;
					btnGuardadasMode.setTextColor(Color.BLACK);
					deleteGuardadasItemLayout.setVisibility(View.GONE);
					LayoutParams llp;
		        	llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		        	// Back in standard mode the bottom margin follows whether the last banner
		        	// request succeeded, and a new banner is requested.
		        	if (isSaveADShown){
			        	llp.setMargins(0,GUARDADAS_TOP_MARGIN,0,MARGIN_50);
			        } else
			        	llp.setMargins(0,GUARDADAS_TOP_MARGIN,0,0);
		        		        	
					ListView listViewGuardadas  =(ListView)findViewById(R.id.guardadas_listview);
					listViewGuardadas.setLayoutParams(llp);
					prepareBottomAd("",adMarvelMisNoticiasBotView);
				}				
				// Reopening the cursor with the new mode builds a new adapter, so rows and the
				// click listener match the mode.
				createGuardadasCursor(guardadasMode);
			}
		});
    	
    	btnDeleteGuardadasItem.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Registers for the completion callback before deleting; OnItemDeleted then
				// dismisses the dialog, clears the selection and requeries.
				M3Manager.getDataManagerInstance().setMisNoticiasTransactionListener(HomepageActivity.this);
				m_processDialog = ProgressDialog.show(HomepageActivity.this, "", getString(R.string.please_wait), true);
				m_processDialog.setCancelable(false);
				M3Manager.getDataManagerInstance().deleteItems(savedContentDeletionList);
			}
		});
    } 
    
    /**
     * Puts the saved tab back in standard mode without binding listeners, and clears any pending
     * selection so stale ids are not deleted later.
     */
    private void resetGuardadasView(){
    	ToggleButton btnGuardadasMode = (ToggleButton)findViewById(R.id.btnGuardadasMode);
    	LinearLayout deleteGuardadasItemLayout = (LinearLayout)findViewById(R.id.deleteGuardadasItemLayout);
    	Button btnDeleteGuardadasItem = (Button)findViewById(R.id.btnDeleteGuardadasItem);
    	
    	deleteGuardadasItemLayout.setVisibility(View.GONE);
		btnGuardadasMode.setChecked(false);
		btnGuardadasMode.setTextColor(Color.BLACK);
		savedContentDeletionList.clear();
		btnDeleteGuardadasItem.setText("Eliminar");
    }
    
    private void initializeList() {
    	
        mBreakingNews = new ArrayList<String>();
        mTimer = new Timer();
        // Runs NewsFetchTask at once and then every BREAKING_NEWS_INTERVAL milliseconds on the
        // timer's own thread.
        mTimer.scheduleAtFixedRate(new NewsFetchTask() ,0 ,  Constants.BREAKING_NEWS_INTERVAL);
        mRelBreakingNews = (RelativeLayout) findViewById(R.id.rel_breaking_news);      
        mBreakingNewsTextView = (TextView) mRelBreakingNews.findViewById(R.id.txtNews);
        
        ImageView imgBack = (ImageView) mRelBreakingNews.findViewById(R.id.cancel_image);
        // The close button hides the bar and persists the cancel flag.
        imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRelBreakingNews.setVisibility(View.GONE);
				CANCEL_BREAKING_NEWS = true;
				// sharedPref is assigned only by NewsFetchTask, so the flag lands in
				// GUID_Preferences, the file the task reads BREAKING_NEWS_CANCEL from on each run.
				SharedPreferences.Editor editor = sharedPref.edit();
	            editor.putBoolean("BREAKING_NEWS_CANCEL", CANCEL_BREAKING_NEWS);
	            editor.commit();
			}
		});
        
        createCursor();
    }
    
    /**
     * Static flag set when a video starts and cleared on the next onResume.
     */
    private static int videoPlay = 0;
    
  //Plays the video identified by m_currentVideoid and m_currentContainerid
  private void playVideo()
  {            
	  	  videoPlay =1;	  
		  String videolistprojection[] = {"_id", "video_url"}; //These need to match with column names in the SQLite database
		  
		  // Both ids must be set before this is called; they come from the tapped saved row or
		  // from the homepage row stored before its pre-roll request.
		  String selection = "tbl_video_list.video_id = " + m_currentVideoid + " AND tbl_video_list.video_publisher_container_id = " + m_currentContainerid;  
		  
		  Cursor videocursor = getContentResolver().query(ContentList.VIDEO_URI, videolistprojection, selection, null, null);
		  if(videocursor!=null)
		  {    
			  // When no row matches the two ids, no player is started.
			  if(videocursor.moveToFirst())
			  {  
			  	  Intent intent = new Intent(this, VideoPlayerActivity.class);
		          String url = videocursor.getString(1); //Video URL is index 1 in videoprojection array
		          intent.putExtra("videourl", url);
		          intent.putExtra("videoid", m_currentVideoid);
		          intent.putExtra("videocontainerid", m_currentContainerid);
		          startActivity(intent);
		          
			   }
			  videocursor.close(); //close to avoid memory leak
		 }	 
		      
    } 
    
	/**
	 * Builds the latest-news list: reads the homepage container's tracking image, requests the
	 * logo ad with it, opens the content cursor ordered by item_order, registers the change
	 * observer and binds item taps by item type.
	 */
	private void createCursor() {           
        //Set up the columns that I'm interested in
		String[] listprojection = {"_id", "item_title", "item_subtitle",
				"item_img_baseurl", "item_img_url",
				"item_type_id", "item_id", 
				"publisher_container_id"}; //These need to match with column names in the SQLite database
        
       	 ListView objListView = (ListView) findViewById(R.id.listview);
        
        // Now create a new cursor.
        String selection = "tbl_content_list.publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE).toString() + " AND (tbl_asset_list.asset_publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE).toString() + " OR tbl_asset_list.asset_baseurl IS NULL)";
        
        String trackingImageSelection = "tbl_container_list.container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE).toString();
        
        // Now create a new cursor.
        Cursor trackingImageCursor = getContentResolver().query(ContentList.CONTAINER_URI, new String []{"_id", "container_tracking_img"}, trackingImageSelection, null, null);
        
        // When the container row is missing, the tracking URL stays empty and the ad is requested
        // without targeting pairs.
        if(trackingImageCursor.moveToFirst())
        {
        	loUltimoTrackingImageURL = trackingImageCursor.getString(1);
        }
        trackingImageCursor.close();
        prepareSmallLogoAd(loUltimoTrackingImageURL);
        
        cursor = getContentResolver().query(ContentList.CONTENT_DISPLAY_URI, listprojection, selection, null,
                "item_order");
        // With no rows yet, the loading view stays up until the observer or the network-error
        // receiver hides it.
        if(cursor.getCount()>0){
        	loading_lo_ultimo_listView.setVisibility(View.GONE);
        }
        objListCursorObserver = new ListCursorObserver(listHandler); 
        // The true argument also watches URIs below CONTENT_URI.
        getApplicationContext().getContentResolver().registerContentObserver(ContentList.CONTENT_URI, true, objListCursorObserver);
                
        Log.i(TAG, "Num of columns : " + cursor.getColumnCount());
        Log.i(TAG, "Num of rows : " + cursor.getCount());
        
                
        //now create a simple cursor adapter and set it to display
        String[] columns = new String [] { "item_title", "item_subtitle" };
        int[] to = new int[] { R.id.txtContentTitle, R.id.txtContentSubLine };
        ContentListWithAdCursorAdapter mAdapter = 
        	new ContentListWithAdCursorAdapter(this, 
        			R.layout.list_content_item_layout , 
        			cursor, 
        			columns, 
        			to,
        			loUltimoTrackingImageURL);        
       objListView.setAdapter(mAdapter);
                    
       objListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	System.out.println("Current Cursor Position - "+ cursor.getPosition());
            	// List positions above 3 are one ahead of the cursor: position 5 reads row 4,
            	// while positions 3 and 4 both read row 3.
            	cursor.moveToPosition(position > 3 ? position - 1 : position);
                switch ( cursor.getInt(5) ) {

                    case 1008: //Articles

                    	   Integer numArticles = 0;
                    	   Integer count = 0;
                    	   Integer articleNum = 0;
                    	   // Counts all article rows and how many sit before the tapped position;
                    	   // e.g. with articles in rows 0, 1 and 2 and a tap on position 2,
                    	   // numArticles is 3 and articleNum is 2. The walk leaves the cursor past
                    	   // the last row.
                    	   cursor.moveToFirst();
                    	   while (!cursor.isAfterLast())
                    	   {
                    	       if(cursor.getInt(5)==1008)
                    	       {    
                                   numArticles = numArticles + 1;                     	       
                                   count = count + 1;
                                   if(cursor.getPosition() < position){                         	                                          
                                        articleNum = articleNum + 1;	    
                                   }
                                }    
                    	        cursor.moveToNext();	   
                    	   }
                    	   // Offsets comparing rows against the unshifted list position: a tap on
                    	   // position 6 reads row 5, rows 0 to 5 all count when they are articles,
                    	   // and subtracting 1 leaves 5, that row's zero-based article index.
                    	   if(position > 3){
                    		   articleNum = articleNum-1;
                    	   } 
                         	Log.i(TAG, "Num Articles : " + numArticles + "     Article Number : " + articleNum);   	    
                    	 
                                        
                        // Only the source container, the article total and the zero-based index
                        // are passed on.
                        Intent intent = new Intent(HomepageActivity.this, ArticleDetailsActivity.class);

                        intent.putExtra("sourceContainerID", NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE));                    	                       
                        intent.putExtra("totalNoOfArticles", numArticles);
                        intent.putExtra("selectedArticlePosition", articleNum);
                        
                        startActivity(intent);
                        break;

                    case 1011: //Gallery

                        Intent galleryIntent = new Intent(HomepageActivity.this, Gallery.class);

                        // Columns 6, 7 and 4 of the projection are item_id, publisher_container_id
                        // and item_img_url.
                        galleryIntent.putExtra("selectedGalleryID", cursor.getInt(6));                                            
                        galleryIntent.putExtra("sourceContainerID", cursor.getInt(7));
                        galleryIntent.putExtra("galleryImageURL", cursor.getString(4));
                        
                        startActivity(galleryIntent);
                        break;

                    case 1012: //Video
                    	
                    	// Offline, a toast is shown and neither an ad nor a video is requested.
                    	if (!NoticiasAppContext.checkInternetConnection()) {
                			Toast.makeText(HomepageActivity.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
                			break;
                		}
                    	// While a pre-roll is pending, further video taps do nothing.
                    	if (!m_HomepageVideoPreAdvertisement) {
        		        	m_HomepageVideoPreAdvertisement = true;
        		            Map targetParams = new HashMap();
                    		// Targeting comes from the video's own tracking image; with no video
                    		// row the map holds only SIZE and CLIENT.
                    		Cursor trkImgCursor = getContentResolver().query(ContentList.VIDEO_URI,new String[]{"_id","video_tracking_img"},"video_id="+cursor.getInt(6),null,null);
                    		if (trkImgCursor.moveToFirst())
                    			targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trkImgCursor.getString(1));
                    		trkImgCursor.close();
                    		
                    		targetParams.put("SIZE","VIDEOPRE");
                			targetParams.put("CLIENT", "ANDROID");
                		    // setListener is static and the section flow registers its own
                		    // listener through the same call, so it is set again right before each
                		    // request.
                		    AdMarvelInterstitialAds.setListener(HomepageActivity.this);
                		    adMarvelInterstitialAds.requestNewInterstitialAd(HomepageActivity.this, targetParams, "0efc15124384111f", "22350");
                		    
                		    // Stored for playVideo, which runs once the interstitial closes or
                		    // fails.
                		    m_currentVideoid = cursor.getInt(6);
                		    m_currentContainerid = cursor.getInt(7);		    
    		           }
                    	break;
                }
            } 
        });          
    }
    
    /**
     * Requests the top logo banner, targeted by a container's tracking image; called when a tab's
     * content is built or shown again, and with an empty URL for the saved tab.
     */
    private void prepareSmallLogoAd(String trackingImageURL){
    	HashMap<String, String> targetParams = null;
		
		if (trackingImageURL != null && trackingImageURL.length() > 0){
			targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingImageURL);
		} else {
			targetParams = new HashMap<String,String>();
		}
		
		targetParams.put("SIZE","LOGOSMALL");
		targetParams.put("CLIENT", "ANDROID");
		adMarvelView = (AdMarvelView) HomepageActivity.this.findViewById(R.id.ad_logo);
        if (NoticiasAppContext.checkInternetConnection()){
        	adMarvelView.requestNewAd(targetParams, "0efc15124384111f", "22350");
        }
        
        adMarvelView.setEnableClickRedirect(true);
        adMarvelView.setDisableAnimation(false);
    }
    
	/**
	 * Builds the sections list: closes any earlier cursor, reads the sections container's tracking
	 * image for the logo and bottom ads, then queries section rows ordered by section_order_by.
	 * Both showSections and dataReady call it.
	 */
	private void createSectionCursor() {           
		ListView listSection = (ListView) findViewById(R.id.seccioneslistview);
		
		String selection = "tbl_section_list.section_publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS).toString();
        if (sectionCursor != null){
			if (!sectionCursor.isClosed()){
				sectionCursor.close();
			}
		}
		
		String trackingImageSelection = "tbl_container_list.container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS).toString();
        
        // Now create a new cursor.
        Cursor trackingImageCursor = getContentResolver().query(ContentList.CONTAINER_URI, new String []{"_id", "container_tracking_img"}, trackingImageSelection, null, null);
        
        if(trackingImageCursor.moveToFirst())
        {
        	sectionTrackingImageURL = trackingImageCursor.getString(1);
        }
        trackingImageCursor.close();
        prepareSmallLogoAd(sectionTrackingImageURL);
        prepareBottomAd(sectionTrackingImageURL,adMarvelSectionsBotView);
        
        //Setup the columns that I'm interested in
        String[] projection = { "_id", "section_id",
        		"section_name", "section_order_by"}; //These need to match with column names in the SQLite database
        
        sectionCursor = getContentResolver().query(ContentList.SECTION_URI, projection,
				selection, null, "section_order_by");
        
        // With no rows no adapter or click listener is set, so the list keeps whatever it showed
        // before.
        if(sectionCursor.moveToFirst())
        {
        	
        	 //now create a simple cursor adapter and set it to display
        	 String[] columns = new String [] { "section_name"};
        	 int[] to = new int[] { R.id.txtSectionName};
        	 
        	 sectionAdapter = 
             	new SeccionesCursorAdapter(this, 
             			R.layout.section_list_item_layout , 
             			sectionCursor,                                               
             			columns, 
             			to);
        	 
             listSection.setAdapter(sectionAdapter);
        	
        	 listSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     			@Override
     			public void onItemClick(AdapterView<?> parent, View v,
     					int position, long id) {
     				
     				sectionCursor.moveToPosition(position);
     				// Column 1 of the projection is section_id.
     				Integer currClickedSection = sectionCursor.getInt(1);
                    Log.i(TAG, currClickedSection + ": = :" + NoticiasAppContext.getStaticContainerID(StaticContainer.CITIES) + ":");
     				//Check clicked section
     				if (currClickedSection.equals(NoticiasAppContext.getStaticContainerID(StaticContainer.CITIES))){
     					// The cities entry opens the subsection list directly.
     					Intent intent = new Intent(HomepageActivity.this, SubSectionListActivity.class);
     					intent.putExtra("selectedSectionId", currClickedSection);
     					startActivity(intent);
     					
     				} else {
     					// The section's child containers decide the target: more than one opens
     					// the subsection list, exactly one opens SectionActivity after an
     					// interstitial, and none opens nothing.
     					Cursor containerCursor = getContentResolver().query(ContentList.CONTAINER_URI, new String[]{"_id", "container_id"},"tbl_container_list.container_parent_id="+currClickedSection,null,null);
     					if (containerCursor != null){
     						containerCursor.moveToFirst();
     						if (containerCursor.getCount() > 1){			
     							Intent intent = new Intent(HomepageActivity.this,SubSectionListActivity.class);
     							intent.putExtra("selectedSectionId", currClickedSection);
     							startActivity(intent);
     						} else if (containerCursor.getCount() ==1){
     				        	// Stored before the request; if an interstitial is already
     				        	// pending, a later tap only updates these ids and the pending ad's
     				        	// callback opens the latest ones.
     				        	m_currentSectionid = currClickedSection;
     				        	m_currentSectionContainerid = containerCursor.getInt(1);
     				        	if (!m_SectionIntAdvertisement) {
     				        		m_SectionIntAdvertisement = true;
     				        	  		HashMap<String, String> targetParams = null;
     				        			if (sectionTrackingImageURL != null && sectionTrackingImageURL.length() > 0){
     				        				targetParams = TrackerUtil.getTargetParamsFromTrackingImage(sectionTrackingImageURL);
     				        			} else {
     				        				targetParams = new HashMap<String,String>();
     				        			}
     				        			
     				        			targetParams.put("SIZE","INT");
     				        		    targetParams.put("CLIENT","ANDROID");
     				        		    AdMarvelInterstitialAds.setListener(objSectionInterstitialAdListener);
     				        		    objSectionInterstitialAdListener.adMarvelsectionInterstitialAds.requestNewInterstitialAd(HomepageActivity.this, targetParams, "0efc15124384111f", "22350");
     				        				     				     
     				        	  } 
     			               
     						}
     						containerCursor.close();
     					}
     				}
     			}
     		});  
        }        
    }
	 /**
	  * Callback target for section interstitials. Whether the ad closes or fails to load, it opens
	  * SectionActivity with the stored section and container ids and clears
	  * m_SectionIntAdvertisement, so the next section tap can request again.
	  */
	 private class SectionInterstitialAdListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener{
 		private Context m_context;
 		private AdMarvelInterstitialAds adMarvelsectionInterstitialAds;
 		private AdMarvelVideoActivity adMarvelsectionVideoActivity = null;
 		private AdMarvelActivity adMarvelsectionActivity = null;

 		public SectionInterstitialAdListener(Context context) {
 			m_context= context;
 			adMarvelsectionVideoActivity = null;
 			adMarvelsectionActivity = null;
 		    adMarvelsectionInterstitialAds = new AdMarvelInterstitialAds(m_context, 0, 7499117, 65280, 0);
 		}
     	
 		@Override
 		public void onAdMarvelVideoActivityLaunched(
 				AdMarvelVideoActivity videoActivity) {
 			Log.e("admarvel","Marlo *****onAdMarvelVideoActivityLaunched");
 			adMarvelsectionVideoActivity = videoActivity;
 		}
 		@Override
 		public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
 			Log.e("admarvel","Marlo *****onAdmarvelActivityLaunched");
 			adMarvelsectionActivity = activity;
 		}
 		@Override
 		public void onCloseInterstitialAd() {
 			Log.e("admarvel","Marlo *****onCloseInterstitialAd");
        	// Finishes whichever ad screen was launched and drops its reference, so a later close
        	// does not finish it a second time.
        	if (adMarvelsectionActivity != null) {
        		adMarvelsectionActivity.finish();
        		adMarvelsectionActivity = null;
        	} else if (adMarvelsectionVideoActivity != null) {
        		adMarvelsectionVideoActivity.finish(); 
        		adMarvelsectionVideoActivity = null;
             }
   
	 	    Intent intent = new Intent(HomepageActivity.this, SectionActivity.class);
	 	    intent.putExtra("selectedSectionId", m_currentSectionid);
			intent.putExtra("selectedSectionContainerId", m_currentSectionContainerid);
			startActivity(intent);
			m_SectionIntAdvertisement = false;
 		}
 		@Override
 		public void onFailedToReceiveInterstitialAd(
 				SDKAdNetwork sdkAdNetwork, String publisherid, int errorCode,
 				Utils.ErrorReason errorReason) {
 			Intent intent = new Intent(HomepageActivity.this, SectionActivity.class);
        	intent.putExtra("selectedSectionId", m_currentSectionid);
 			intent.putExtra("selectedSectionContainerId", m_currentSectionContainerid);
 			startActivity(intent);
 			m_SectionIntAdvertisement = false;
 		}

 		@Override
 		public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork,
 				String publisherid, AdMarvelAd adMarvelAd) {
 			Log.e("admarvel","Marlo *****onReceiveInterstitialAd");
 			// Displays the ad through this listener's own interstitial instance and the context
 			// captured at construction.
 			adMarvelsectionInterstitialAds.displayInterstitial(m_context, sdkAdNetwork, publisherid, adMarvelAd);
 			if (sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL)) {
 				
 			}
 		}

 		@Override
 		public void onRequestInterstitialAd() {
 			
 		}

 		
 	}
 	
	
	/**
	 * Builds the shows list after prefetching grid images: reads the shows container's tracking
	 * image for both ads, queries show rows in section_order_by order, and opens ShowActivity with
	 * the row's section_id on tap.
	 */
	private void createShowsCursor() { 
		downloadShowsImages();
            
        final ListView listShows = (ListView) findViewById(R.id.shows_listview);
        
        //Setup the columns that I'm interested in
        String[] projection = { "_id", "section_id",
        		"section_name", "section_grid_img_baseurl","section_grid_img_url", "section_order_by", "section_twitter_url"}; //These need to match with column names in the SQLite database
        
        String selection = "tbl_section_list.section_publisher_container_id=" + 
        						NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS).toString();
        
        String trackingImageSelection = "tbl_container_list.container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS).toString();
        
        // Now create a new cursor.
        Cursor trackingImageCursor = getContentResolver().query(ContentList.CONTAINER_URI, new String []{"_id", "container_tracking_img"}, trackingImageSelection, null, null);
        
        if(trackingImageCursor.moveToFirst())
        {
        	showsTrackingImageURL = trackingImageCursor.getString(1);
        }
        trackingImageCursor.close();
        prepareSmallLogoAd(showsTrackingImageURL);
        prepareBottomAd(showsTrackingImageURL,adMarvelShowsBotView);
        showsCursor = getContentResolver().query(ContentList.SHOWS_URI, projection,
				selection, null, "section_order_by");
        
        if(showsCursor.moveToFirst())
        {        	
        	 //now create a simple cursor adapter and set it to display
        	 String[] columns = new String [] { "section_name"};
        	 int[] to = new int[] { R.id.txtSectionName};
 
        	 showsAdapter = 
             	new ShowsCursorAdapter(this, R.layout.shows_list_item , showsCursor, columns, to, loading_showsTab);
        	
             listShows.setAdapter(showsAdapter);
        	
        	listShows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     			@Override
     			public void onItemClick(AdapterView<?> parent, View v,
     					int position, long id) {
     				
     				showsCursor.moveToPosition(position);
     				Integer currClickedShow = showsCursor.getInt(1);
                   
                    Log.i(TAG, currClickedShow + ": = :" + NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS) + ":");
     			   
                   	Intent intent = new Intent(HomepageActivity.this, ShowActivity.class);
   					intent.putExtra("selectedShowId", currClickedShow);
   					startActivity(intent);
     			}
     		});  
        }        
    }
	
	/**
	 * Walks every show row and asks ImageDownloader for the base URL joined to the path, e.g. base
	 * 'img/' and path 'a.png' give 'img/a.png'; rows with either part null are skipped. The local
	 * cursor hides the showsCursor field and is closed here, leaving the field untouched.
	 */
	private void downloadShowsImages()
	{
		 String[] projection = { "_id", "section_grid_img_baseurl","section_grid_img_url"}; //These need to match with column names in the SQLite database
	        
	     String selection = "tbl_section_list.section_publisher_container_id=" + 
						NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS).toString();
	        
	        // Now create a new cursor.
	     Cursor showsCursor = getContentResolver().query(ContentList.SHOWS_URI, projection,
					selection, null, "section_order_by");	

	             
		 showsCursor.moveToFirst();
	      while( showsCursor.isAfterLast() == false ) 
	      {      		
       		if ( showsCursor.getString(1)!=null && showsCursor.getString(2) != null) 
       		{
       			ImageDownloader.getInstance().getImage(showsCursor.getString(1) + showsCursor.getString(2), null);
       		}
       		showsCursor.moveToNext();
 	     }
	        showsCursor.close();         
	}
	
	
	/**
	 * Builds the saved-items list for mode 0 (standard) or 1 (delete); called on tab entry and on
	 * each toggle, and OnItemDeleted requeries the cursor it leaves behind.
	 */
	private void createGuardadasCursor(final int mode){
		listViewGuardadas =  (ListView)findViewById(R.id.guardadas_listview);
		
		RelativeLayout emptyguardadas = (RelativeLayout)findViewById(R.id.layoutGuardadasEmpty);
		// The empty layout appears when the adapter is null or has no rows.
		listViewGuardadas.setEmptyView(emptyguardadas);
		
		
		//get the cursor for all the saved items
		String[] projection = { "_id", "item_title", "item_subtitle",
				"item_img_baseurl", "item_img_url",
				"item_type_id", "item_id", 
				"publisher_container_id", "item_order"}; 
		
		String selection = "tbl_content_list.publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED).toString() +
																 " AND (tbl_asset_list.asset_publisher_container_id=" + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED).toString() + " OR tbl_asset_list.asset_baseurl IS NULL)";
	
		// The earlier cursor is closed before a new one replaces it, since only one saved cursor
		// is kept.
		if (savedContentCursor != null){
			if (!savedContentCursor.isClosed()){
				savedContentCursor.close();
			}
		}
		
		savedContentCursor = getContentResolver().query(ContentList.CONTENT_DISPLAY_URI, projection, 
                selection, null, "item_order");
	        
		if (savedContentCursor!= null){
	        Log.i(TAG, "Num of columns : " + savedContentCursor.getColumnCount());
	     	Log.i(TAG, "Num of rows : " + savedContentCursor.getCount());
	     	
	     	// With no rows the adapter is removed, so the empty view appears.
	     	if (savedContentCursor.moveToFirst()){
	        	//now create a simple cursor adapter and set it to display
		        String[] columns = new String [] { "item_title", "item_subtitle" };
		        int[] to = {R.id.txtGuardItemTitle, R.id.txtGuardSubLine };
		    	savedContentAdapter = new SavedContentAdapter(this, R.layout.guardadas_list_item, savedContentCursor, columns, to, mode);
		    	
		    	savedContentAdapter.setDeletionListListener(this);
				listViewGuardadas.setAdapter(savedContentAdapter);
				listViewGuardadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				    	
				    	System.out.println("Current Cursor Position - "+ savedContentCursor.getPosition());
				    	
				        // items only open in standard mode, not in delete mode
				        if (mode != 1){
				        	savedContentCursor.moveToPosition(position);
				        	switch ( savedContentCursor.getInt(5) ) {
							
				        		case 1008: //Article
				        				Integer numArticles = 0;
				        				Integer count = 0;
				        				Integer articleNum = 0;
							        	// Same article counting as the homepage list, but here
							        	// list positions map one-to-one to rows, so articleNum
							        	// needs no correction.
							        	savedContentCursor.moveToFirst();
							        	
							        	while (!savedContentCursor.isAfterLast()){
							        		if (savedContentCursor.getInt(5) == 1008){
							        			numArticles = numArticles+1;
							        			count = count+1;
							        			if (savedContentCursor.getPosition() < position){
							        				articleNum = articleNum+1;
							        			}
							        		}
							        		savedContentCursor.moveToNext();
							        	}
							        	 
							        	 Log.i(TAG, "Num Articles : " + numArticles + "     Article Number : " + articleNum );
							        	 Intent intent = new Intent(HomepageActivity.this, ArticleDetailsActivity.class);
							        	 intent.putExtra("articleHeaderText","Guardadas");
							        	 intent.putExtra("sourceContainerID", NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED));
		                                 intent.putExtra("totalNoOfArticles", numArticles);
		                                 intent.putExtra("selectedArticlePosition", articleNum);
		                                 startActivity(intent);
							        	 break;
							        	 
							        case 1011: // Gallery
							        	 Intent galleryIntent = new Intent(HomepageActivity.this, Gallery.class);
							             galleryIntent.putExtra("selectedGalleryID", savedContentCursor.getInt(6));
		                                 galleryIntent.putExtra("sourceContainerID", savedContentCursor.getInt(7));
		                                 galleryIntent.putExtra("galleryImageURL", savedContentCursor.getString(4));                                            
		                                 startActivity(galleryIntent);
		                                 break;  
							        
							        case 1012: // Video
							        	if (!NoticiasAppContext.checkInternetConnection()) {
		                        			Toast.makeText(HomepageActivity.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
		                        			break;
		                        		}
							        	Log.i(TAG, "Clicked on a Video");
							        	m_currentVideoid = savedContentCursor.getInt(6);
		                		    	m_currentContainerid = savedContentCursor.getInt(7);
							        	// Saved videos play at once, with no pre-roll request.
							        	playVideo();
							        	break;
							        	
							        default:		     		 
				         }
				       }
					 }
					});
				} else {
					listViewGuardadas.setAdapter(null);
				}
		}
	}
	
    @Override
    protected void onDestroy() {
    	// The observer removal and social logouts share one try block; an exception in any step
    	// skips the steps after it and is ignored.
    	try {
    		if (objListCursorObserver != null) {
    			getContentResolver().unregisterContentObserver(objListCursorObserver); // unregister the observer registered in createCursor()
    		}
    		
    		if(GigyaManager.getGsFacebookAPI() != null) {
    			GigyaManager.getGsFacebookAPI().logout();
			}
			// FB session is not set
			GigyaManager.setFacebookSession(false);
			
			TwitterInstance.getInstance().logoutfromTwitter();
    		
    	} catch (Exception e) {
    		
    	}
    	// Cursors are closed after the observer is removed, so onChange no longer requeries them.
    	if (cursor != null) cursor.close();
    	if ((showsCursor != null) && (!showsCursor.isClosed())) showsCursor.close();
    	if ((sectionCursor != null) && (!sectionCursor.isClosed())) sectionCursor.close();
		if ((savedContentCursor != null) && (!savedContentCursor.isClosed()))  savedContentCursor.close();
    	//Stop the List Image Service in the background
    	getApplicationContext().stopService(new Intent(this, ListImageService.class));
        //Stop the breaking news timer
         if(null != mTimer) {
            // Cancelling stops further runs of NewsFetchTask; a run already in progress may still
            // post to the UI thread.
            mTimer.cancel();
            mTimer = null;
        }
        try
        {
        	// Wrapped because unregisterReceiver throws when the receiver is not registered.
        	unregisterReceiver(receiver);
        }catch (Exception e)
        {
        }
    	super.onDestroy();
    }
    
    
    @Override
    protected void onPause() 
    {
    	// Stops requeries while the activity is in the background; onResume registers again and
    	// requeries once to pick up missed changes.
    	try {
    		if (objListCursorObserver != null) {
    			getContentResolver().unregisterContentObserver(objListCursorObserver); // unregister the observer registered in createCursor()
    		}
    	} catch (Exception e) {
    		
    	}
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	if (objListCursorObserver != null) {
			getContentResolver().registerContentObserver(ContentList.CONTENT_URI, true, objListCursorObserver); // register again the observer created in createCursor()
		}
    	
    	if ((cursor != null) && (!cursor.isClosed())){
    		cursor.requery();
		}
    	
    	super.onResume();
    	
    	if(videoPlay == 1) {
    		videoPlay = 0;
    	}

    }
    
    @Override
    protected void onStart() {
        // The receiver is unregistered in onDestroy; it hides the homepage loading view and shows
        // a network-error toast.
        registerReceiver(receiver, new IntentFilter("com.selrano.noticias.ListImageService.NETWORK_EXCEPTION"));
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
      super.onStop();
      Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
      // Tears down the ad SDK's views with an empty publisher map each time the activity stops.
      AdMarvelView.uninitialize(this, publisherIds);

    }
    
    /**
     * Handles the network-error broadcast from the list image service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// consume messages from the service
			if(loading_lo_ultimo_listView!=null)
				loading_lo_ultimo_listView.setVisibility(View.GONE);
			Toast.makeText(HomepageActivity.this, getString(R.string.app_network_error), Toast.LENGTH_LONG).show();
						
		}
	};
	
	 @Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			// Share is hidden here before MenuUtil adjusts the rest, and MenuUtil's result decides
			// whether the menu shows.
			menu.findItem(R.id.share).setVisible(false);
			return MenuUtil.onPrepareOptionsMenu(menu,this.getApplicationContext());
	    }
	
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {

			MenuInflater inflater = new MenuInflater(getApplication());
			inflater.inflate(R.menu.menu, menu);
			return true;
		}
	 
	 
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// MenuUtil handles every item first; refresh then reloads only the visible list,
			// chosen by the outer and inner tab tags. Secciones and Mis Noticias have no refresh
			// action here.
			MenuUtil.processMenuSelection(item,this, null);
			
			if (item.getItemId() == R.id.refresh) {
				if (m_tabHost.getCurrentTabTag().equals("Lo Ultimo")){
					refreshList();
				} else if (m_tabHost.getCurrentTabTag().equals("Shows")) {
					if (m_showsTabHost.getCurrentTabTag().equals("Shows")){
						refreshShowsList();
					} else if (m_showsTabHost.getCurrentTabTag().equals("Twitter")) {
						if (adapter != null){
							// Clears the old tweets at once, so the list is empty while the new
							// thread runs.
							adapter.clear();
						}		
						displayTweetsOfShows();
					}
				}
			}
			return super.onOptionsItemSelected(item);
		}
	    
	    /**
	     * Requests fresh shows data behind a dialog that dataReady dismisses; dataReady then
	     * rebuilds or requeries the shows cursor.
	     */
	    private void refreshShowsList() {
	    	DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerParentID(StaticContainer.SHOWS),NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS),this);
			m_processDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			m_processDialog.setCancelable(false);		
	    }
	    
	    /**
	     * Refreshes the homepage container; dataReady has no homepage branch, so the list itself
	     * updates only through the observer.
	     */
	    private void refreshList() {
			DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerParentID(StaticContainer.HOMEPAGE),NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE),this);
			m_processDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			m_processDialog.setCancelable(false);		
		}

	@Override
	public void onRequestInterstitialAd() {
		Log.e("admarvel","onRequestInterstitialAd");
	}

	@Override
	public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherid,
			AdMarvelAd adMarvelAd) {
		Log.e("admarvel","onReceiveInterstitialAd");
		// Shows the loaded pre-roll; playback waits for onCloseInterstitialAd.
		adMarvelInterstitialAds.displayInterstitial(this, sdkAdNetwork, publisherid, adMarvelAd);
		if (sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL)) {
			
		}
	}

	@Override
	public void onCloseInterstitialAd() {
		Log.e("admarvel","onCloseInterstitialAd");
		// Closing the pre-roll finishes its ad screen, releases the guard and starts the stored
		// video.
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
		} else if (adMarvelVideoActivity!=null) {
			adMarvelVideoActivity.finish();
		}
		m_HomepageVideoPreAdvertisement = false;
		playVideo();
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
		Log.e("admarvel","onAdmarvelActivityLaunched");
		adMarvelActivity = activity;
	}

	@Override
	public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity) {
		Log.e("admarvel","onAdmarvelVideoActivityLaunched");
		adMarvelVideoActivity = videoActivity;
	}

	@Override
	public void onExpand() {
		Log.e("admarvel", "onExpand");
		
	}

	@Override
	public void onClose() {
		Log.e("admarvel", "onClose");
		
	}


	@Override
	public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork,
			String publisherid, int errorCode, Utils.ErrorReason errorReason) {
		Log.e("admarvel","onFailedToReceiveInterstitialAd; errorCode: "+errorCode+" errorReason: "+ errorReason.toString());
		// A failed pre-roll still plays the video, so ad failure does not block playback.
		m_HomepageVideoPreAdvertisement = false;
		playVideo();	
	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
			Utils.ErrorReason errorReason) {
		// Banner failures only log; a bottom banner stays hidden as prepareBottomAd left it.
		Log.e("admarvel","onFailedToReceiveAd; errorCode: "+errorCode+" errorReason: "+ errorReason.toString());
	}
	
	/**
	 * Flips the shared static flag when the reported network matches the one checked;
	 * AtomicBoolean makes the write visible to other threads.
	 */
	private class AdMarvelInitializedHandler implements
	AdMarvelInitializeListener {

		@Override
		public void onInitialized(SDKAdNetwork adnetwork) {

			if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
			    	medialetsInitialized.set(true);
			}
		}
	}

	/**
	 * Counterpart of prepareBottomAd: once a banner arrives, its list gets a MARGIN_50 bottom
	 * margin and the view becomes visible. The logo view matches no branch and is only made
	 * visible.
	 */
	@Override
	public void onReceiveAd(AdMarvelView adMarvelView) {
		Log.e("admarvel", "onReceiveAd");
	
		LayoutParams llp;
			llp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

			if (adMarvelView.getId() ==R.id.ad_showstab)
			{
				llp.setMargins(0,0,0,MARGIN_50);
				ListView listShows = (ListView) findViewById(R.id.shows_listview);
				listShows.setLayoutParams(llp);
			} else if (adMarvelView.getId() == R.id.ad_sectiontab){
				llp.setMargins(0,0,0,MARGIN_50);
				ListView listSection = (ListView) findViewById(R.id.seccioneslistview);
				listSection.setLayoutParams(llp);
			} else if (adMarvelView.getId() ==R.id.save_ad)
			{
				isSaveADShown = true;
				llp.setMargins(0,GUARDADAS_TOP_MARGIN,0,MARGIN_50);
				ListView guardadasList = (ListView)findViewById(R.id.guardadas_listview);
				guardadasList.setLayoutParams(llp);				
			} else if (adMarvelView.getId() ==R.id.ad_shows_twitter_tab) {
				llp.setMargins(0,0,0,MARGIN_50);
				ListView listViewTwitterTab = (ListView)findViewById(R.id.section_tweeter_listview);
				listViewTwitterTab.setLayoutParams(llp);				
			}
			
			adMarvelView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestAd(AdMarvelView adMarvelView) {
		Log.e("admarvel", "onRequestAd");
	}

	@Override
	public void onClickAd(AdMarvelView view, String url) {
	}
    
    /**
     * Completion callback from DataDownloader for one container. It dismisses any dialog and
     * reports failure, then continues the sections chain: cities data triggers the sections fetch,
     * and sections data adds a cities row and builds or requeries the list. Shows data rebuilds or
     * requeries the shows list.
     */
    public void dataReady(Integer containerID, Boolean validData){
		if ((m_processDialog != null)) {
			m_processDialog.dismiss();
		}
		// Failure hides both loading views and shows a network-error toast; the SHOWS branch below
		// still runs.
		if (!validData){
			if (loading_sectionTab!= null){
				loading_sectionTab.setVisibility(View.GONE);
			}
			if (loading_showsTab!= null){
				loading_showsTab.setVisibility(View.GONE);
			}
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.app_network_error), Toast.LENGTH_LONG).show();
		}
		
		Log.i("HomePageActivity", "Fetched Data for container " + containerID);
		if(containerID.equals(NoticiasAppContext.getStaticContainerID(StaticContainer.CITIES)) && validData){
			if (loading_sectionTab!= null){
				loading_sectionTab.setVisibility(View.GONE);
			}
			// Cities data is in; sections are fetched only if their list does not exist yet.
			if (!sectionCursorCreated){
				DataDownloader.getInstance().getContainerData(NoticiasAppContext.getStaticContainerParentID(StaticContainer.SECTIONS),NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS),this);
			
			}
		} else if (containerID.equals(NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS)) && validData){
			if (loading_sectionTab!= null){
				loading_sectionTab.setVisibility(View.GONE);
			}
			// Adds a 'Noticias por Ciudad' section to the sections container, with version, TTL
			// and label copied from that container.
			PublishingContainer city = (PublishingContainer) M3Manager.getDataManagerInstance().getContainer(NoticiasAppContext.getStaticContainerID(StaticContainer.SECTIONS));
	    	Section citySection = new Section(city,NoticiasAppContext.getStaticContainerID(StaticContainer.CITIES));
	    	HashMap<String,String> attributes = new HashMap<String,String>();
	    	attributes.put("ItemName","Noticias por Ciudad");
	    	attributes.put("StatusCode","1");
	    	attributes.put("ExpressedVersionNumber",city.getExpressedVersionNumber().toString());
	    	attributes.put("TtlSeconds",city.getTtlSeconds().toString());
	    	attributes.put("TintColor","");
	    	attributes.put("AdParamaters","");
	    	//Put the section tracking image into PublishingContainerLabel variable
	    	attributes.put("TrackingPixelURL",city.getPublishingContainerLabel());
	    	attributes.put("TwitterURL","");
	    	attributes.put("ArticleContainers","");
	    	// Order -1 places this row ahead of any section with a larger section_order_by, the
	    	// column the list sorts on.
	    	citySection.setPublishedOrder(-1);
	    	citySection.loadData(attributes);
	    	citySection.updateDatabase();
	    	if (!sectionCursorCreated){
            	createSectionCursor();
			} else {
				sectionCursor.requery();
			}            
       } else if (containerID.equals(NoticiasAppContext.getStaticContainerID(StaticContainer.SHOWS))){
       	
       		// Rebuilds when no cursor exists or showShows has closed it, otherwise requeries in
       		// place; this branch runs whether or not validData is true.
       		if (!showsCursorCreated || showsCursor.isClosed()){
       			createShowsCursor();
       		} else {
       			showsCursor.requery();
       			if (showsAdapter != null){
       				showsAdapter.notifyDataSetChanged();
       			}
       		}
       } 
	}
    
    /**
     * Requeries the homepage cursor on any change under CONTENT_URI and hides the loading view.
     */
    class ListCursorObserver extends ContentObserver  
	 { 
	  public ListCursorObserver(Handler handler) 
	  { 
	   super(handler); 
	  } 
	 
	   @Override 
	  public boolean deliverSelfNotifications() 
	  { 
	    // Returning true lets changes made by this app itself also trigger a requery.
	    return true; 
	  } 
	 
	  @Override 
	  public void onChange(boolean selfChange) 
	  { 
	    Log.i(TAG, "List has been refreshed! Requerying the database.");
	    loading_lo_ultimo_listView.setVisibility(View.GONE);
	    // Relies on createCursor having run, since it assigns both the cursor and this observer.
	    cursor.requery();
	    Log.i(TAG, "Requerying done!");
	    super.onChange(selfChange); 
	  } 
	} 
    
	/**
	 * Replaces the Twitter tab's spinner with the no-tweets text inside the same loading layout;
	 * it is reached through uiHandler, so it runs on the UI thread.
	 */
	private void displayNoTweetsMessage() {
		
		LinearLayout loadingView = (LinearLayout) findViewById(R.id.loading_shows_twitter_tab);
		loadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		((TextView)loadingView.findViewById(R.id.progressText)).setText(getString(R.string.tweets_not_available));
	}
	
	/**
	 * Adapter of the Twitter tab; refresh clears it before a new download.
	 */
	private ShowsTwitterListAdapter adapter;
    
    /**
     * Timer job: fetches the feed, records a new GUID and its time in GUID_Preferences, then uses
     * the saved time to decide whether the ticker shows.
     */
    private class NewsFetchTask extends TimerTask {
      
        public void run() {
            try
            {
            	// A failed fetch keeps the previous list; before any success the list is empty, so
            	// get(1) below throws and the run ends silently.
            	mBreakingNews = BreakingNewsRssReader.getLatestRssFeed();

            }
            catch (Exception e){

            }
            
            try {
            	// Index 0 is the text shown, 1 the GUID and 2 the time string.
            	if ((mBreakingNews.get(1) != null) && (mBreakingNews.get(2) != null)){
            	    final Date now = Calendar.getInstance().getTime();
                    
                    sharedPref = getSharedPreferences("GUID_Preferences", MODE_PRIVATE);
                    final String guidToken = sharedPref.getString("GUID_TAG",null);

                    // Reloads the cancel flag, so a close tap persisted by the button carries
                    // across runs.
                    CANCEL_BREAKING_NEWS = sharedPref.getBoolean("BREAKING_NEWS_CANCEL", false);
                    //Compare the saved GUID from shared preferences with the latest one. If different, update it. 
                    if((guidToken == null) || (!guidToken.equals(mBreakingNews.get(1)))){//a new GUID resets the cancel flag
                        CANCEL_BREAKING_NEWS = false;
                        GUID_TAG_UPDATE = true;
                        // Stores the GUID and its time, so the next run treats this item as
                        // already seen.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("BREAKING_NEWS_CANCEL", CANCEL_BREAKING_NEWS);
                        editor.putString("GUID_TAG", mBreakingNews.get(1));
                        editor.putString("BREAKING_NEWS_TIME", mBreakingNews.get(2));
                        editor.commit();
                    }
                    else if ((guidToken != null) && (guidToken.equals(mBreakingNews.get(1)))){
                         // A known GUID hides the ticker for now; the time check below may show it
                         // again.
                         hideNewsTicker(); //if guid is same then dont show news ticker
                         GUID_TAG_UPDATE = false;
                    }
                    //Compare the saved date with Update
                    final String timeToken = sharedPref.getString("BREAKING_NEWS_TIME",null);
                    // Reads fixed character ranges 5 to 7, 17 to 19 and 20 to 22 of the saved time
                    // as day, hour and minute, and compares them with today's day of month, hour
                    // and minute. A string too short or not numeric throws and ends the run.
                    int savePubDate = Integer.parseInt(timeToken.substring(5, 7).trim()); 
                    int currentPubDate = now.getDate();
                    int savePubHour = Integer.parseInt(timeToken.substring(17, 19).trim()); 
                    int currentPubHour = now.getHours();
                    int savePubMin = Integer.parseInt(timeToken.substring(20, 22).trim()); 
                    int currentPubMin = now.getMinutes();
   
                    // Trace with a saved 13:20 on the same day: at 13:25 the ticker shows, at
                    // 13:20 it hides, at 14:10 it shows, at 14:30 it hides, and at 15:00 or later
                    // it hides. Any different saved day also hides it.
                    if (savePubDate < currentPubDate){
                          	hideNewsTicker();
                          	 GUID_TAG_UPDATE = false;
                    }
                    else if ((currentPubHour - savePubHour) >= 0 && (savePubDate - currentPubDate == 0)){
                          if((currentPubHour-savePubHour) == 1){
                                if (savePubMin < currentPubMin){
                                     GUID_TAG_UPDATE = false;
                                     hideNewsTicker();
                                }
                                else			{
                                     showNewsTicker();
                                     GUID_TAG_UPDATE = false;
                                }
                          }
                    else {
                          if( savePubMin < currentPubMin && (currentPubHour-savePubHour) == 0){
                               GUID_TAG_UPDATE = false;
                               showNewsTicker();
                          }
                          else{
                               GUID_TAG_UPDATE = false;
                               hideNewsTicker();
                          }
                    }
                          
                    }
                    else	{
                          hideNewsTicker();
                          GUID_TAG_UPDATE = false;
                    }
                    if(GUID_TAG_UPDATE){
                          showNewsTicker();
                          GUID_TAG_UPDATE = false;
                    }
                    
            	}
            }catch (Exception e) {
            	
            }
        }
    } 
    
    /**
     * Posted to the UI thread because the timer thread calls it.
     */
    public void hideNewsTicker() {
    	runOnUiThread(new Runnable() {
        	public void run() {
        		mRelBreakingNews.setVisibility(View.GONE);
        	}
    	});
    } 
    
    
    /**
     * Shows the item text after a bold label unless the user has closed the bar; focus and
     * selection are requested on the text view each time it is shown.
     */
    public void showNewsTicker() {
    	runOnUiThread(new Runnable() {
       		public void run() {
       			
       			if(!CANCEL_BREAKING_NEWS){//the user has not closed the breaking news bar
       				String str = "<b>" + getString(R.string.breaking_news)+ "</b> " + mBreakingNews.get(0);
	            	mBreakingNewsTextView.setText(Html.fromHtml(str));
	            	mRelBreakingNews.setVisibility(View.VISIBLE);
	            	mBreakingNewsTextView.setFocusable(true);
            		mBreakingNewsTextView.setFocusableInTouchMode(true);
            		mBreakingNewsTextView.requestFocus();
            		mBreakingNewsTextView.setSelected(true);
					}
       		}
		});
    } 


	/**
	 * Called by SavedContentAdapter with its current selection; the field now refers to the
	 * adapter's list, and the button shows the count, e.g. three ids give 'Eliminar (3)'.
	 */
	public void processDeletionList(ArrayList<Integer> deleteList) {
		savedContentDeletionList = deleteList;
		Button btnDeleteGuardadasItem = (Button)findViewById(R.id.btnDeleteGuardadasItem);
		
		String btnText = "Eliminar (" + String.valueOf(savedContentDeletionList.size())+")"; 
		btnDeleteGuardadasItem.setText(btnText);
	} 
	
	@Override
	public void guardadasUpdated(final Integer numItems) {
        		// Updates the saved-items badge with the count M3Manager reports.
        		notificationView.setText(numItems.toString());
	}
	
	
	@Override
	public void OnItemSaved(Boolean status) {		
	}

	/**
	 * Completion of deleteItems: resets the button and the selection and requeries the saved
	 * cursor, which keeps its current mode.
	 */
	@Override
	public void OnItemDeleted(Integer itemDeleted) {
		//Disable deletion and dismiss the dialog once the deletion is complete
		
		if(m_processDialog!=null)
			m_processDialog.dismiss();
		btnDeleteGuardadasItem.setText("Eliminar");	
		savedContentDeletionList.clear();
		savedContentCursor.requery();		
	}

}
