/*
 * Shows one tweet passed in through intent extras (author, source, text with links, place and
 * time, optional image) and lets the user reply to it or retweet it. Both actions go through the
 * shared TwitterInstance: when no access token is stored, authorization is started with the tapped
 * button's id, and mTwLoginDialogListener resumes that action afterwards. Replies and retweets run
 * on background threads and post their result text to mHandler, which shows it as a Toast on the
 * UI thread. A bottom ad is requested with targeting built from the tracking URL extra; it is
 * hidden when it fails and shown when one arrives.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.R;
import com.selrano.noticias.gigya.TwitterInstance;
import com.selrano.noticias.util.DateUtil;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.TrackerUtil;

import java.util.Date;
import java.util.HashMap;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class TweetDetails extends Activity implements ImageDownloader.ImageReadyListener,AdMarvelView.AdMarvelViewListener{
    /**
     * Intent extra keys read by this activity; callers must put their values under these names.
     */
    public static final String FROM_USER = "fromUser";
    public static final String FROM_USER_ID = "fromUserId";
    public static final String ID = "_id";
    public static final String PLACE = "place";
    public static final String STREAM_ID = "streamId";
    public static final String TO_USER = "source";
    public static final String TWEET_CREATED_AT = "createdAT";
    public static final String TWEET_IMAGE_URL = "tweetImageUrl";
    public static final String TWEET_TEXT = "tweetText";
    // Tracking image URL used to build the ad target parameters
    public static final String TRACKING_PARAMETER_URL = "tracking_parameter_url";
    /**
     * Holds the tweet view and the reply form; respondToTweet advances it to the reply form.
     */
    private ViewFlipper viewFlipper;
    private ImageView objTweetImage;
    private ImageDownloader imageManager;
    /**
     * Ad targeting built by prepareAd: entries derived from the tracker, plus fixed SIZE and
     * CLIENT values.
     */
    private HashMap<String, String> targetParams;
    AdMarvelView adMarvelView;

    /**
     * Created with the activity on the main thread, so messages sent from the reply and retweet
     * threads are handled there, where a Toast can be shown. handleMessage displays msg.obj
     * whatever msg.what holds, so success (0) and failure (1) differ only in their text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            Toast.makeText(TweetDetails.this,text, Toast.LENGTH_SHORT).show();
        }
    };
    
	/**
	 * Builds ad targeting from the tracking image URL when one is given, and otherwise starts from
	 * an empty map. SIZE and CLIENT are put afterwards, so they replace any same-named values from
	 * the tracker. Any exception is only logged, so a failed ad setup does not stop createUi from
	 * building the rest of the screen.
	 */
	private void prepareAd(String trackerUrl) {
		try {
			if (trackerUrl != null && trackerUrl.length() > 0) {
				targetParams = TrackerUtil
						.getTargetParamsFromTrackingImage(trackerUrl);
			} else {
				targetParams = new HashMap<String, String>();
			}
			// Define ad size
			targetParams.put("SIZE", "BOT");
			// Client type
			targetParams.put("CLIENT", "ANDROID");

     		adMarvelView = (AdMarvelView) this.findViewById(R.id.tweet_detail_ad);
			adMarvelView.setVisibility(View.VISIBLE);
			adMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

    /**
     * Shared singleton; createUi sets this activity's listener on it, replacing whatever listener
     * was set before.
     */
    private TwitterInstance mTwitter;
    /**
     * Runs after authorization. resourceViewId carries the button id that was passed to authorize, so
     * the action the user tapped resumes. Any other value is ignored.
     */
    private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {
        @Override
        public void onComplete(String value,int resourceViewId) {
            switch(resourceViewId){
            case R.id.responder_button:
                respondToTweet();
                break;
                
            case R.id.retweet_button:
                reTweet();
                break;
                
            default:
            }
        }
        @Override
        public void onError(String value) {
            // A failed authorization leaves the tapped action undone; the user has to tap the
            // button again.
            Toast.makeText(TweetDetails.this, getString(R.string.twitter_connection_failed), Toast.LENGTH_LONG).show();
        }
    };    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweet_detail);
        imageManager = ImageDownloader.getInstance();
        createUi();
    }

    /**
     * Reads the intent extras and fills the views. The ad is requested first, and the Twitter
     * listener is set before the buttons are wired, so an authorization started from a button
     * reports back to this activity.
     */
    private void createUi() {
    	prepareAd(getIntent().getStringExtra(TRACKING_PARAMETER_URL));
        mTwitter = TwitterInstance.getInstance();
        mTwitter.setListener(mTwLoginDialogListener);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        objTweetImage = (ImageView) findViewById(R.id.tweet_image);
        String imageURL = getIntent().getStringExtra(TWEET_IMAGE_URL);
        if (imageURL != null) {
            // The downloader receives this activity as its ImageReadyListener, so the bitmap
            // returned here can be replaced later through imageReady once the download completes.
            objTweetImage.setImageBitmap(imageManager.getImage(imageURL, this));
        }
        TextView objFromUser = (TextView) findViewById(R.id.tweet_header);
        String tweetHeader = getIntent().getStringExtra(FROM_USER);
        objFromUser.setText(tweetHeader);
        String source = getIntent().getStringExtra(TO_USER);
        TextView objSource = (TextView) findViewById(R.id.tweet_subheader);
        objSource.setText(source);

        TextView objTweetText = (TextView) findViewById(R.id.tweet_detail_text);
        String detailText = getIntent().getStringExtra(TWEET_TEXT);
        objTweetText.setText(detailText);
        Linkify.addLinks(objTweetText, Linkify.ALL);

        TextView objCreatedAt = (TextView) findViewById(R.id.created_at);
        String place = getIntent().getStringExtra(PLACE);
        // With place "Lima" the line reads "Lima * " followed by the formatted date; without a
        // place, only the date is shown.
        String tweetDetail = "";
        if(place!=null){
            tweetDetail += place + " * ";
        }
        String createdAt = getIntent().getStringExtra(TWEET_CREATED_AT);
        // The extra is parsed with Twitter's created_at layout (for example "Wed Aug 27 13:08:45
        // +0000 2008") and rewritten as month/day/year with a 12-hour time.
        tweetDetail += DateUtil.dateFormatter(createdAt, "E MMM dd HH:mm:ss z yyyy", "MM/dd/yy hh:mm a");
        objCreatedAt.setText(tweetDetail);

        Button objRepsonderButton = (Button) findViewById(R.id.responder_button);
        objRepsonderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // With a stored token the reply form opens at once. Otherwise authorize
                    // carries the button id, so the listener can open the reply form after login.
                    if(mTwitter.hasAccessToken()) {
                        respondToTweet();
                    } else {
                        mTwitter.authorize(TweetDetails.this, R.id.responder_button);
                    }
                } catch (Exception error) {
                    Log.e("Twitter exception - ",error.toString());
                }
            }
            
        });
        
        Button objRetweetButton = (Button) findViewById(R.id.retweet_button);
        objRetweetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    if(mTwitter.hasAccessToken()) {
                        reTweet();
                    } else {
                        mTwitter.authorize(TweetDetails.this, R.id.retweet_button);
                    }
                } catch (Exception error) {
                    Log.e("Twitter exception - ",error.toString());
                }
            }
        });
    }

    /**
     * Offers three choices: the first retweets the status unchanged, the second opens the share
     * dialog with the tweet quoted for the user to comment on, and the third only closes the
     * dialog.
     */
    protected void reTweet() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.retweet_dialog_title));
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage(getString(R.string.retweet_dialog_message));
        alert.setPositiveButton(getString(R.string.retweet_dialog_first_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                reTweetToTwitter();
                dialog.dismiss();
            }
        });
        alert.setNeutralButton(getString(R.string.retweet_dialog_second_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Bundle objBundle = new Bundle();
                String commentText = "";
                // With author "ana" and text "hola", the prefilled comment is "\"@ana: hola\" ",
                // quoted and ending in a space for the user's words. Without an author it stays
                // empty, even when text exists.
                if (getIntent().getStringExtra(FROM_USER) != null) {
                    commentText = "\""+"@"+getIntent().getStringExtra(FROM_USER)+": "+getIntent().getStringExtra(TWEET_TEXT)+"\" ";
                }
                objBundle.putString(Sharethisdialog.ARTICLE_NAME, commentText);
                SocialDialog objSocialDialog = new SocialDialog(TweetDetails.this,objBundle);
                objSocialDialog.getTwitterDialog().show();
            }
        });
        alert.setNegativeButton(getString(R.string.retweet_dialog_third_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Runs the network call off the UI thread. The status id comes from the ID extra, or 0 when
     * that extra is missing.
     */
    protected void reTweetToTwitter() {
        new Thread() {
            @Override
            public void run() {
                // what is 0 on success and 1 on failure. obj carries the localized message, with
                // Twitter's error text appended on failure.
                int what = 0;
                String obj = null;
                try {
                    mTwitter.getTwitter().retweetStatus(getIntent().getLongExtra(ID, 0));
                    obj = getString(R.string.twitter_message_shared_successfully);
                } catch (TwitterException e) {
                    what = 1;
                    obj = getString(R.string.twitter_message_error_in_sharing) + "\nReason - " + e.getErrorMessage();
                }
                TweetDetails.this.mHandler.sendMessage(TweetDetails.this.mHandler.obtainMessage(what, obj));
            }
        }.start();
    }

    /**
     * Switches the flipper to the reply form and fills its preview from the same extras the tweet
     * view uses.
     */
    protected void respondToTweet() {
        viewFlipper.showNext();
        TextView fieldText = (TextView) findViewById(R.id.fieldNameText);
        String tweetHeader = getIntent().getStringExtra(FROM_USER);
        fieldText.setText(tweetHeader);
        
        TextView previewText = (TextView) findViewById(R.id.fieldPreviewText);
        String detailText = getIntent().getStringExtra(TWEET_TEXT);
        previewText.setText(detailText);

        ImageView listIcon = (ImageView) findViewById(R.id.listItemIcon);
        String imageURL = getIntent().getStringExtra(TWEET_IMAGE_URL);
        if (imageURL != null) {
            listIcon.setImageBitmap(imageManager.getImage(imageURL, this));
        }
        String tweetCreatedAt = getIntent().getStringExtra(TWEET_CREATED_AT);
        // Parsed with the same created_at pattern as in createUi. The span is measured against the
        // current time with minute resolution, giving text such as "5 minutes ago".
        Date eDate = DateUtil.stringToDate(tweetCreatedAt, "E MMM dd HH:mm:ss z yyyy");
        long objCreatedDate = eDate.getTime();
        long currentDate = new Date().getTime();  
        String relativeTimeStanText = DateUtils.getRelativeTimeSpanString(objCreatedDate, currentDate, DateUtils.MINUTE_IN_MILLIS).toString();

        TextView timeText = (TextView) findViewById(R.id.min_text);
        timeText.setText(relativeTimeStanText);
        final EditText objTwitterRespondInput = (EditText) findViewById(R.id.twitter_respond_text_input);

        // The reply starts as "@author " with the cursor after it, so the user types after the
        // mention.
        if(getIntent().getStringExtra(FROM_USER) != null) {
            objTwitterRespondInput.setText("@"+getIntent().getStringExtra(FROM_USER)+" ");
            objTwitterRespondInput.setSelection(objTwitterRespondInput.getText().length());
            objTwitterRespondInput.requestFocus();
        }
        
        // Each call sets a new click listener on the send button, replacing the previous one; it
        // sends whatever the input field holds at click time.
        Button objRespondTweetButton = (Button)findViewById(R.id.respond_tweet_button);
        objRespondTweetButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                respondToTwitter(objTwitterRespondInput.getText().toString());
            }
            
        });
    }

    /**
     * The post is sent as a reply to the status id in ID. Empty input posts nothing and leaves obj
     * empty.
     */
    private void respondToTwitter(final String twitterRespondInput) {
        new Thread() {
            @Override
            public void run() {
                int what = 0;
                String obj = "";
                try {
                    if(twitterRespondInput.length() > 0) {
                        mTwitter.getTwitter().updateStatus(new StatusUpdate(twitterRespondInput).inReplyToStatusId(getIntent().getLongExtra(ID, 0)));
                        obj = getString(R.string.twitter_message_shared_successfully);
                        finish();
                    }
                } catch (TwitterException e) {
                    what = 1;
                    obj = getString(R.string.twitter_message_error_in_sharing) + "\nReason - " + e.getErrorMessage();
                }
                TweetDetails.this.mHandler.sendMessage(TweetDetails.this.mHandler.obtainMessage(what, obj));
            }
        }.start();
    }

    /**
     * Called by the downloader when a bitmap is ready. Only the main tweet image is updated, not
     * the reply preview icon, and a null bitmap keeps the current image.
     */
    public void imageReady(String sourceUrl, Bitmap imageBitmap) {
        if (imageBitmap != null) {
            objTweetImage.setImageBitmap(imageBitmap);
        }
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

	@Override
	public void onFailedToReceiveAd(AdMarvelView arg0, int arg1, Utils.ErrorReason arg2) {
		// Hides the ad slot when no ad is delivered, so it takes no space; onReceiveAd makes it
		// visible again.
		adMarvelView.setVisibility(View.GONE);
	}

	@Override
	public void onReceiveAd(AdMarvelView arg0) {
		adMarvelView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestAd(AdMarvelView arg0) {
	}
}
