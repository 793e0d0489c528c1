/*
 * Shows one city's section screen: a header with the section name, a "Lo Ultimo" tab listing the
 * city's content rows and a "Twitter" tab of tweets, with the current weather as the list's first
 * row and bottom banner ads on both tabs. onCreate reads the section, its tracking image and its
 * first child container from the content provider, then asks DataDownloader for that container's
 * data. If the data comes back at once the list is built straight away; otherwise dataReady builds
 * it when the download ends. Tapping a video item first requests a pre-roll interstitial, and the
 * video only starts from the interstitial close or failure callbacks, using the ids stored at tap
 * time. The cursor field is shared by the adapter, the click handler, onResume, dataReady and
 * onDestroy.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.util.DataDownloader;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.MenuUtil;
import com.selrano.noticias.util.StringUtil;
import com.selrano.noticias.util.TrackerUtil;
import com.selrano.noticias.util.TwitterUtil;
import com.selrano.noticias.weather.WeatherCurrent;
import com.selrano.noticias.weather.WeatherManager;

import java.util.HashMap;

// **********************************************************************************************************************************
//  City Section Activity will display Lo Ultimo list and tweets for a specified city along with weather details
// **********************************************************************************************************************************
public class CitySectionActivity extends Activity implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, ImageDownloader.ImageReadyListener, DataDownloader.DataReadyListener, AdMarvelView.AdMarvelViewListener
{
    /**
     * Shown only by refreshLoUltimoList and dismissed in dataReady, so it stays null until the
     * user first asks for a refresh.
     */
    private ProgressDialog m_processDialog;  
    private final String TAG = "CitySectionActivity";
    private ImageView m_objUserImage;

    private String twitterUser ;
    private TwitterUtil objTwitterUtil;
    private TabHost m_tabHost;
    private String section_header;
    private String twitter_Url;
    private View loading_twitter;
    private View loading_section;
    private Cursor cursor ;
    /**
     * Column order matters: the click handler reads by index, 3 and 4 as the image URL parts, 5 as
     * the item type, 6 as the item id and 7 as the publisher container id.
     */
    private String[] listprojection = new String[]{ "_id","item_title", "item_subtitle", "item_img_baseurl", "item_img_url", "item_type_id", "item_id", "publisher_container_id"};
    Handler objHandler = new Handler();

    private SectionContentAdapter mAdapter = null;

    /**
     * Read from the launching intent and falls back to 0 when the extra is missing.
     */
    private Integer currSelectedSection = 0;
    /**
     * Holds the container_id of the first child container of the section; every content query and
     * refresh uses it.
     */
    private Integer currSelectedContainer = 0;
    /**
     * Set to true only when onCreate could build the list from data already returned; dataReady
     * reads it to choose between requerying the cursor and building the list.
     */
    private Boolean activitySetUp = false;
    private int m_currentVideoid = 0;
    private int m_currentContainerid = 0;
    /**
     * Static, so its value is shared by every instance of this activity: playVideo sets it to 1
     * and onResume resets it to 0.
     */
    private static int videoPlay = 0;
    private AdMarvelVideoActivity adMarvelVideoActivity=null;
    private AdMarvelActivity adMarvelActivity=null;
    protected AdMarvelInterstitialAds adMarvelInterstitialAds;
    private String zipcode = "";
    private ListView loultimoListView = null;
    private View cityWeatherHeader = null;
    private WeatherCurrent currentWeather = null;
    private AdMarvelView adMarvelCitySectionAdView;
    private AdMarvelView adMarvelCityTwitterListAdView;
    AdMarvelView adMarvelView;
    /**
     * Set to true while a pre-roll interstitial request is pending, so repeated taps on video
     * items don't send a second request; the close and failure callbacks clear it.
     */
    private boolean m_citySectionVideoIntAdvertisement = false;
    /**
     * Stays empty when the container row has no tracking image, in which case the ads are
     * requested with only the SIZE and CLIENT parameters.
     */
    private String trackingPixelURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_section_details);

        // Add the tab host and the two tabs to it
        m_tabHost = (TabHost) findViewById(R.id.city_sections_tabhost);
        m_tabHost.setup();

        // The tab tags "Lo Ultimo" and "Twitter" are also the tab ids compared in onTabChanged and
        // onOptionsItemSelected, so a rename must be made in all three places.
        setupTab(getResources().getDrawable(R.drawable.section_tab_selector), "Lo Ultimo", R.id.lo_ultimo_button);
        setupTab(getResources().getDrawable(R.drawable.section_tab_selector), "Twitter", R.id.twitter_button);
        m_tabHost.setCurrentTab(0);
        
        // Created once and reused for every video tap in this activity.
        adMarvelInterstitialAds = new AdMarvelInterstitialAds(this,0,7499117,65280,0);

        loading_section = findViewById(R.id.loading_section);
        loading_section.setVisibility(View.VISIBLE);
        currSelectedSection = getIntent().getIntExtra("selectedSectionId", 0);

        final String projection[] = {"_id", "section_name", "section_tint", "section_tracking_pixel_url","section_twitter_url"};
        // The id is an int, so it is concatenated into the selection without quoting.
        String selection = "tbl_section_list.section_id="+currSelectedSection;
        Cursor sectioncursor = getContentResolver().query(ContentListMetaData.ContentList.SECTION_URI, projection, selection, null, null);
        // With no matching row, section_header and twitter_Url stay null, and section_header is
        // then used for the zip code lookup and the weather fetch.
        if(sectioncursor.moveToFirst())
        {
            section_header = sectioncursor.getString(1);
            TextView txtHeader=  (TextView) findViewById(R.id.city_section_header_caption);
            txtHeader.setText(section_header);

            // Column 4 is section_twitter_url in the projection above; displayTwitterTweets later
            // takes the last path segment of it.
            twitter_Url = sectioncursor.getString(4);
        }
        sectioncursor.close();
        
     // get tracking image
        selection = "tbl_container_list.container_id="+currSelectedSection;
        Cursor containercursor = getContentResolver().query(ContentListMetaData.ContentList.CONTAINER_URI, new String[]{"_id","container_tracking_img"}, selection, null, null);
        if(containercursor.moveToFirst())
        {
          trackingPixelURL = containercursor.getString(1);
        }
        containercursor.close();

        //Banner Ad Integration
        adMarvelCitySectionAdView= (AdMarvelView) findViewById(R.id.city_section_ad);
        adMarvelCityTwitterListAdView= (AdMarvelView) findViewById(R.id.ad_twitter_list);
        // Only the Lo Ultimo banner is requested at start; the Twitter banner is requested when
        // that tab opens.
        prepareBottomAd(trackingPixelURL, adMarvelCitySectionAdView);


        //Setup Lo Ultim List
         loultimoListView = (ListView) findViewById(R.id.city_section_listview);
        // The header is added before createCursor calls setAdapter, and it takes list position 0,
        // which is why the click handler subtracts one to get the cursor row.
        cityWeatherHeader = LayoutInflater.from(this).inflate(R.layout.weather_listview_row, null);
         loultimoListView.addHeaderView(cityWeatherHeader);
         zipcode = NoticiasAppContext.getZipCode(section_header);
        // start weather loading thread
        CurrentWeatherFetcher fetcher = new CurrentWeatherFetcher(section_header, zipcode);
        fetcher.execute((Object[]) null);


        //Get City Section data from DB and start downloading them ( if necessary )
        String list_projection[] = {"_id", "container_id", "container_name"};
        // Selects the children of the section, but only the first row is used as the container
        // shown.
        selection = "tbl_container_list.container_parent_id=" + currSelectedSection;
        Cursor childContainerCursor = getContentResolver().query(ContentListMetaData.ContentList.CONTAINER_URI, list_projection, selection, null, null);

        if (childContainerCursor.moveToFirst())
        {
            currSelectedContainer = childContainerCursor.getInt(1);
            
            Log.i(TAG, "Currently selected Section : "+currSelectedSection+" and container id : "+childContainerCursor.getString(1));
            
            //try downloading section data
            if( DataDownloader.getInstance().getContainerData(currSelectedSection, currSelectedContainer, this) != null)
            {
                setupActivity();
                activitySetUp = true;
            }
        }
        childContainerCursor.close();
        
        // Every switch to the Twitter tab reloads the tweets and its banner, and every switch back
        // requests a new section banner.
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) 
            {
                System.out.println("Current tab id - "+tabId) ;
                if(tabId.equals("Twitter"))
                {
                    displayTwitterTweets();
                }
                else
                {
                  prepareBottomAd(trackingPixelURL, adMarvelCitySectionAdView);
                }
             }
        });
        
    }

    private void setupActivity()
    {
        initializeList();
    }

    /**
     * Does nothing until the weather fetcher has set currentWeather. It is called from both
     * onResume and onPostExecute, so the header is filled whichever of the two runs last.
     */
    private void displayCurrentWeather()
    {
        if( currentWeather != null)
        {
            String location = currentWeather.getCity() + ", " + currentWeather.getState();
            ((TextView)cityWeatherHeader.findViewById(R.id.txtLocation)).setText(location);

            // Appends the degree sign to the temperature value.
            String temp = currentWeather.getTemperature().toString() + (char)0x00B0;
            ((TextView)cityWeatherHeader.findViewById(R.id.listTxtTemp)).setText(temp);

            ((TextView)cityWeatherHeader.findViewById(R.id.txtSkyStatus)).setText(StringUtil.capitalizeAll(currentWeather.getSky()));

            ((ImageView)cityWeatherHeader.findViewById(R.id.listImgForecast)).setImageResource(currentWeather.getIconSmallDrawable());
        }
    }

    @Override
    protected void onDestroy()
    {
	    // The list cursor belongs to this activity, so it is closed here once the screen is
	    // destroyed.
	    if(cursor != null && !cursor.isClosed())
	    {
	        cursor.close();
	    }
        super.onDestroy();
    }

    /**
     * Each call shows the loading view, requests the Twitter banner and builds a new TwitterUtil
     * for the account.
     */
    protected void displayTwitterTweets()
    {
        loading_twitter = findViewById(R.id.loading_twitter);
        loading_twitter.setVisibility(View.VISIBLE);
        prepareBottomAd(trackingPixelURL, adMarvelCityTwitterListAdView);
        // Takes the text after the last '/', e.g. "a/b/name" gives "name"; a URL with no '/' is
        // used whole, because lastIndexOf returns -1 and the substring starts at 0.
        twitterUser = twitter_Url.substring(twitter_Url.lastIndexOf('/')+1);
        objTwitterUtil = new TwitterUtil(CitySectionActivity.this,twitterUser,loading_twitter,trackingPixelURL);
    }

    /**
     * The tag serves as both the tab id and the indicator text, and viewId names the content view
     * shown for the tab.
     */
    private void setupTab(final Drawable icon, final String tag, final int viewId)
    {
        View tabview = createTabView(m_tabHost.getContext(), icon, tag);
        TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(tag).setIndicator(tabview).setContent(viewId);
        m_tabHost.addTab(tabSpec);
    }
    
    /**
     * The same selector resource is used as the text color state list, and the icon passed in
     * becomes the tab background.
     */
    private static View createTabView(final Context context, final Drawable icon, final String text) 
    {
        // inflate the layout
        View view = LayoutInflater.from(context).inflate(R.layout.section_tabs_bg, null);

        // populate the view
        TextView objSectionTab = (TextView) view.findViewById(R.id.section_tab_text);
        objSectionTab.setText(text);
        objSectionTab.setTextColor(context.getResources().getColorStateList(R.drawable.section_tab_selector));
        objSectionTab.setBackgroundDrawable(icon);
        return view;
    }

    private void initializeList()
    {
        createCursor();
    }

    /**
     * Builds the Lo Ultimo cursor. The selection keeps content rows of the current container whose
     * asset belongs to the same container or whose asset base URL is null, and the rows are
     * ordered by item_order. The cursor stays open for the adapter and is requeried in onResume
     * and dataReady.
     */
    private void createCursor()
    {
        String selection = "tbl_content_list.publisher_container_id=" + currSelectedContainer + " AND (tbl_asset_list.asset_publisher_container_id=" + currSelectedContainer
                + " OR tbl_asset_list.asset_baseurl IS NULL)";

        cursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, listprojection, selection, null, "item_order");
        
        Log.i(TAG, "Num of columns : "+cursor.getColumnCount());
        Log.i(TAG, "Num of rows : "+cursor.getCount());
        
        String[] from = new String[] { "item_title", "item_subtitle" };
        int[] to = new int[] { R.id.txtContentTitle, R.id.txtContentSubLine };

        // now create a new list adapter bound to the cursor
        mAdapter = new SectionContentAdapter(this, R.layout.list_content_item_layout, cursor, from, to);
        loultimoListView.setAdapter(mAdapter);

        loultimoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) 
            {
                System.out.println("Current Cursor Position - "+cursor.getPosition());

                // Position 0 is the weather header row, which opens the weather details for this
                // city and zip code.
                if( position == 0)
                {
                    // Weather header clicked - forward the request to Weather Detail Activity
                    Intent intent = new Intent(CitySectionActivity.this, WeatherDetailActivity.class);
                    intent.putExtra("city_name", section_header);
                    intent.putExtra("zip_code", zipcode);
                    startActivity(intent);
                }
                else
                {
                    // normally a list item in the content of this city selected - so get the selected item position and use accordingly
                    // if a Video item is clicked, then play the clicked video, image - Display the clicked image in gallery etc
                    // Get the details of the item clicked in Lo Ultimo
                    int clickPosi = position - 1;
                    cursor.moveToPosition(clickPosi);

                    // 1011 = gallery, 1012 = video, 1008 = article
                    switch (cursor.getInt(5))
                    {
                        case 1011:
                            //Image Gallery clicked -  display the clicked image in the gallery
                            Intent intent = new Intent(CitySectionActivity.this, com.selrano.noticias.activity.Gallery.class);
                            intent.putExtra("selectedGalleryID", cursor.getInt(6));
                            intent.putExtra("sourceContainerID", cursor.getInt(7));
                            // The full image URL is the base URL (column 3) followed by the image
                            // path (column 4).
                            intent.putExtra("galleryImageURL", cursor.getString(3) + cursor.getString(4));
                            startActivity(intent);
                            break;

                        case 1012:

                   	       	// Request a pre-roll interstitial ad; the video is played once the ad closes or fails
                        	if (!NoticiasAppContext.checkInternetConnection())
        					{
        						Toast.makeText(CitySectionActivity.this, R.string.app_network_error, Toast.LENGTH_LONG).show();
        					}
                        	else if( !m_citySectionVideoIntAdvertisement)
                        	{
                        		m_citySectionVideoIntAdvertisement = true;	
                        		HashMap<String, String> admarvelParams = new HashMap<String, String>();
                        		// Column 6 is the video id; its tracking image, if one is found,
                        		// seeds the targeting map, otherwise the map stays empty.
                        		Cursor trkImgCursor= getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI, new String[]{"_id","video_tracking_img"}, "video_id="+ cursor.getInt(6), null, null);
                        		if (trkImgCursor.moveToFirst())
                        			admarvelParams = TrackerUtil.getTargetParamsFromTrackingImage(trkImgCursor.getString(1));
                        		trkImgCursor.close();
                        		// SIZE "VIDEOPRE" asks for a pre-roll ad, in contrast to the "BOT"
                        		// banners.
                        		admarvelParams.put("SIZE", "VIDEOPRE");
                        		admarvelParams.put("CLIENT", "ANDROID");
                        		
                        		// The listener is set through a static method, which routes the
                        		// interstitial callbacks to this activity.
                        		AdMarvelInterstitialAds.setListener(CitySectionActivity.this);
            					Log.i(TAG, "Requesting for the interstitial ads");
            					adMarvelInterstitialAds.requestNewInterstitialAd(CitySectionActivity.this, admarvelParams,
            							"YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");

            					// Stored so that playVideo, called later from the ad callbacks,
            					// knows which video and container to look up.
            					m_currentVideoid = cursor.getInt(6);
                                m_currentContainerid = cursor.getInt(7);
                        	}
                            break;

                        case 1008:

                            //Count the total number of articles in the Lo Ultimo
                            Integer numArticles = 0;
                            Integer count = 0;
                            Integer articleNum = 0;
                            // The walk moves the cursor off the tapped row; only the two counts
                            // and the container id go into the intent, so nothing is read from the
                            // cursor afterwards.
                            cursor.moveToFirst();
                            while ( !cursor.isAfterLast())
                            {
                                if( cursor.getInt(5) == 1008 )
                                {
                                    numArticles++;
                                    count++;
                                    if( cursor.getPosition() < clickPosi)
                                    {
                                        articleNum++;
                                    }
                                }
                                cursor.moveToNext();
                            }

                            Log.i(TAG, "Num Articles : "+numArticles+"     Article Number : "+articleNum);

                            // Click on a Article in Lo Ultimo List
                            Intent articleintent = new Intent(CitySectionActivity.this, ArticleDetailsActivity.class);
                            articleintent.putExtra("articleHeaderText", section_header);
                            articleintent.putExtra("sourceContainerID", currSelectedContainer);
                            articleintent.putExtra("totalNoOfArticles", numArticles);
                            articleintent.putExtra("selectedArticlePosition", articleNum);
                            startActivity(articleintent);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClickAd(AdMarvelView adMarvelView, String clickUrl) {
        
    }

    @Override
    public void onClose() {
        
    }

    @Override
    public void onExpand() {
        
    }

    /**
     * A banner that fails to load is hidden, and the list keeps the zero margin set in
     * prepareBottomAd.
     */
    @Override
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int resid,
            Utils.ErrorReason errorReason) {
        adMarvelView.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveAd(AdMarvelView adMarvelView) 
    {
        // Once an ad arrives, the list on the same tab gets a bottom margin of MARGIN_50 so the
        // banner doesn't cover its last rows; the view id decides which list that is.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 0, 0, HomepageActivity.MARGIN_50);
        if(adMarvelView.getId() == R.id.city_section_ad)
        {
            ListView listView = (ListView) findViewById(R.id.city_section_listview);
            listView.setLayoutParams(llp);            
        }
        else if(adMarvelView.getId() == R.id.ad_twitter_list)
        {
            RelativeLayout twitterListWrapper = (RelativeLayout) findViewById(R.id.twitter_list_layout);
            ListView listView = (ListView) twitterListWrapper.findViewById(R.id.section_tweeter_listview);     
            listView.setLayoutParams(llp);
        }
        adMarvelView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestAd(AdMarvelView adMarvelView) {
        
    }

    
    
    /**
     * Hides the banner, builds the targeting map from the tracking image (or an empty map),
     * requests a "BOT" ad and resets the list margin to 0 until onReceiveAd sets it again. Any
     * exception is logged and swallowed, so an ad problem doesn't stop the screen from loading.
     */
    private void prepareBottomAd(String trackingImage, AdMarvelView admarvelView)
    {
        try{
            
            HashMap<String, String> targetParams = null;
            if(trackingImage != null && trackingImage.length()>0)
            {
               targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingImage); 
            }
            else
            {
                targetParams = new HashMap<String, String>();
            }
            
            targetParams.put("SIZE", "BOT");
            targetParams.put("CLIENT", "ANDROID");
            admarvelView.setVisibility(View.GONE);
            admarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
            admarvelView.setListener(this);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            if(admarvelView.getId() == R.id.city_section_ad)
            {
                ListView listView = (ListView) findViewById(R.id.city_section_listview);
                listView.setLayoutParams(llp);
            }
            else if(admarvelView.getId() == R.id.ad_twitter_list)
            {
                RelativeLayout twitterListWrapper = (RelativeLayout) findViewById(R.id.twitter_list_layout);
                ListView listView = (ListView) twitterListWrapper.findViewById(R.id.section_tweeter_listview);     
                listView.setLayoutParams(llp);
            }
        }
        catch(Exception e)
        {
            Log.e("admarvel", Log.getStackTraceString(e));
        }
    }
 
    
    /**
     * Called by DataDownloader when a container download ends. Invalid data only adds a
     * network-error toast; the loading view and dialog are still cleared and the list is still
     * refreshed or built.
     */
    @Override
    public void dataReady(Integer containerID, Boolean validData)
    {
        loading_section.setVisibility(View.GONE);

        if( !validData )
        {
            Toast.makeText(this.getApplicationContext(), this.getApplicationContext().getString(R.string.app_network_error), Toast.LENGTH_LONG).show();
        }

        if( m_processDialog != null )
        {
            m_processDialog.dismiss();
        }

        if( activitySetUp )
        {
            // refresh existing screens
            if( cursor.requery())
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            setupActivity();
        }
        
    }

    /**
     * Looks up the URL of the video whose ids were stored at tap time and opens the player; if no
     * row matches, nothing is launched.
     */
    private void playVideo()
    {
            videoPlay = 1;  
            String[] videolistprojection = {"_id", "video_url"};
            String selection = "tbl_video_list.video_id = "+ m_currentVideoid+" AND tbl_video_list.video_publisher_container_id = "+ m_currentContainerid;
            Cursor videocursor = getContentResolver().query(ContentListMetaData.ContentList.VIDEO_URI, videolistprojection, selection, null,null); 
            if(videocursor!=null)
            {
                if(videocursor.moveToFirst())
                {       
                    Intent intent = new Intent(CitySectionActivity.this, VideoPlayerActivity.class);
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
    protected void onResume()
    {
        super.onResume();
        // Clears the flag when returning to this screen, e.g. after the player closes.
        if(videoPlay==1)
        {
            videoPlay=0;
        }

        // Requeried on each resume so the list shows data that changed while the screen was in the
        // background; the null check covers a resume before the list is built.
        if( cursor != null && !cursor.isClosed())
        {
            cursor.requery();
        }

        displayCurrentWeather();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) 
    {
        // Sharing is hidden on this screen; MenuUtil then decides the rest of the menu.
        super.onPrepareOptionsMenu(menu);
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        shareMenuItem.setVisible(false);
        return MenuUtil.onPrepareOptionsMenu(menu, this.getApplicationContext());
    }
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) 
    {
        MenuInflater mInflater = new MenuInflater(this.getApplication());
        mInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) 
    {
        // MenuUtil handles the shared menu items first; only refresh gets extra handling here, and
        // that depends on the current tab.
        MenuUtil.processMenuSelection(item, CitySectionActivity.this, null);
        if( item.getItemId() == R.id.refresh )
        {
            if( !m_tabHost.getCurrentTabTag().equals("Twitter") )
            {
                //force update from cities parent container and this should update all the list including current screen
                refreshLoUltimoList();
            }
            else
            {
                //Refresh Twitter List in background
                if(objTwitterUtil.getAdapter() != null)
                {
                    objTwitterUtil.getAdapter().clear();
                }    
                displayTwitterTweets();
            }
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a new download of the container; the dialog can't be cancelled and stays up until
     * dataReady dismisses it.
     */
    private void refreshLoUltimoList()
    {
        DataDownloader.getInstance().getContainerData(currSelectedSection, currSelectedContainer, this);
        m_processDialog = ProgressDialog.show(CitySectionActivity.this, "", getString(R.string.loading), true);
        m_processDialog.setCancelable(false);
    }
    
    /**
     * Finishes whichever ad activity was launched, clears the pending flag and starts the stored
     * video; together with the failure callback, this means the video is played whether or not an
     * ad is shown.
     */
    @Override
    public void onCloseInterstitialAd() {
        Log.e("admarvel","onCloseInterstitialAd");
        if(adMarvelActivity!=null)
              adMarvelActivity.finish();
          else if(adMarvelVideoActivity!=null)
                    adMarvelVideoActivity.finish();  
        m_citySectionVideoIntAdvertisement = false;
        playVideo();
    }

    @Override
    public void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork,
            String publisherid, int errorCode, Utils.ErrorReason errorReason) {
          Log.e("admarvel","onFailedToReceiveInterstitialAd; errorCode: " + errorCode +" errorReason: "+ errorReason.toString());
          m_citySectionVideoIntAdvertisement = false;
          playVideo();

    }

    @Override
    public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity) {
        Log.e("admarvel","onAdmarvelVideoActivityLaunched");
        // Kept so that onCloseInterstitialAd can finish the video ad screen.
        adMarvelVideoActivity=activity;
    }

    @Override
    public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
        Log.e("admarvel","onAdmarvelActivityLaunched");
        // Kept so that onCloseInterstitialAd can finish the ad screen.
        adMarvelActivity=activity;
    }

    @Override
    public void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork,
            String publisherid, AdMarvelAd adMarvelAd) {
        Log.e("admarvel","onReceiveInterstitialAd");
        // The ad is shown as soon as it arrives; the video waits for onCloseInterstitialAd.
        adMarvelInterstitialAds.displayInterstitial(this, sdkAdNetwork,publisherid,adMarvelAd);
          if(sdkAdNetwork.equals(SDKAdNetwork.ADMARVEL)){
       
          }
    }

    @Override
    public void onRequestInterstitialAd() {
        Log.e("admarvel","onRequestInterstitialAd");
    }
    
    /**
     * Shows the downloaded image in m_objUserImage; a null bitmap is ignored.
     */
    @Override
    public void imageReady(String sourceUrl, Bitmap imageBitmap) 
    {
        // Once the image is ready for an old message display it immediately
        if (imageBitmap != null) 
        {
            m_objUserImage.setImageBitmap(imageBitmap);
        }
    }

    /**
     * An inner (non-static) task, so it can write currentWeather and refresh the header from
     * onPostExecute on the UI thread.
     */
    private class CurrentWeatherFetcher extends AsyncTask<Object, String, WeatherCurrent>
    {
        private String m_city = "";
        private String m_zipCode = "";
        public CurrentWeatherFetcher(String city, String zipCode)
        {
            m_city = city;
            m_zipCode = zipCode;
        }

        @Override
        protected WeatherCurrent doInBackground(Object... params)
        {
            return WeatherManager.getInstance().getWeatherCurrent(m_city, m_zipCode);
        }

        @Override
        protected void onPostExecute(WeatherCurrent weatherUpdate)
        {
            // A null result leaves the header as it was.
            if( weatherUpdate != null )
            {
                currentWeather = weatherUpdate;
                displayCurrentWeather();
            }

            super.onPostExecute(weatherUpdate);
        }
    }

}
