/*
 * Loads a Twitter account's profile and recent tweets on a worker thread, then fills the
 * activity's header views, follow and message buttons and tweet list on the thread that built this
 * object. The constructor starts the load at once unless the account name is empty, in which case
 * only the "tweets not available" message is shown and no Twitter instance is fetched. Background
 * threads never touch views directly: they post Runnables to uiHandler, or send a Message to
 * mHandler for the follow result toast. When the user has no access token, a button click calls
 * authorize with that button's view id, and the login listener's onComplete switches on the same
 * id to resume following or messaging. The worker thread sets userScreenname, and updateUI sets
 * userId, seguirButton and m_userImage; the later click, login and follow code reads these fields.
 */
package com.selrano.noticias.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrano.noticias.R;
import com.selrano.noticias.activity.Sharethisdialog;
import com.selrano.noticias.activity.SocialDialog;
import com.selrano.noticias.activity.TweetDetails;
import com.selrano.noticias.adapter.TwitterListAdapter;
import com.selrano.noticias.gigya.TwitterInstance;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterUtil {

    /**
     * Shared instance from TwitterInstance.getInstance(); it is assigned only when the account
     * name is non-empty, so every method that uses it relies on that path having run.
     */
    private TwitterInstance mTwitter;
    private Thread tweetsThread;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * Runnables posted by the worker threads run on that thread.
     */
    private Handler uiHandler = new Handler();
    private String twitterAccount, userScreenname;
    private ImageView m_userImage;
    /**
     * Set by updateUI from the fetched profile and read later by the follow click and by the login
     * listener when it resumes a follow.
     */
    private long userId;
    private View loadingView;
    private Button seguirButton;
    private Activity activity;
    private TwitterListAdapter adapter;
    private String trackingParameterUrl;

    public TwitterUtil(Activity activity, String twitterAccount, View loadingView, String trackingParameterUrl) {
        this.twitterAccount = twitterAccount;
        this.activity = activity;
        this.loadingView = loadingView;
        this.trackingParameterUrl = trackingParameterUrl;
        // The progress view is reset before either branch, so an empty account name still leaves
        // it in its reset state before the message is written into it.
        DataDownloader.resetProgressBar(loadingView, activity);
        if (twitterAccount.length() == 0) {
            displayNoTweetsMessage();
        } else {
            mTwitter = TwitterInstance.getInstance();
            // The listener is registered before any authorize call, so a login started from either
            // button reports back to mTwLoginDialogListener.
            mTwitter.setListener(mTwLoginDialogListener);
            getTweets();
        }
    }

    // GET TWEETS LIST
    private void getTweets() {
        tweetsThread = new Thread() {
            // Stays false when there is no access token, so the follow button keeps its "follow"
            // label and stays clickable.
            boolean existsFriendship;

            @Override
            public void run() {
                try {
                    final User user = mTwitter.getTwitter().showUser(twitterAccount);
                    userScreenname = user.getScreenName();
                    // The friendship check needs the logged-in user's screen name, so it runs only
                    // with an access token.
                    if (mTwitter.hasAccessToken()) {
                        String loggedInUser = mTwitter.getTwitter().getScreenName();
                        existsFriendship = mTwitter.getTwitter().existsFriendship(loggedInUser, userScreenname);
                    }
                    // Searches for tweets whose author is the account, asking for 20 results per
                    // page.
                    QueryResult result = mTwitter.getTwitter().search(
                            new Query("from:" + twitterAccount).rpp(20));
                    final List<Tweet> tweets = result.getTweets();
                    // The views can only be changed on the UI thread, so the results are handed
                    // over through uiHandler.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateUI(tweets, user, existsFriendship);

                        }
                    });
                } catch (TwitterException te) {
                    // Both catch branches end the same way: the loading view shows the "not
                    // available" message instead of the list.
                    te.printStackTrace();
                    System.out.println("Failed to search tweets: " + te.getMessage());
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Display message on screen.
                            displayNoTweetsMessage();
                        }
                    });

                } catch (Exception e) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Display message on screen.
                            displayNoTweetsMessage();
                        }
                    });
                }
            }
        };
        tweetsThread.start();
    }

    // UPDATE THE UI - DISPLAY TWEETS IN LISTVIEW
    private void updateUI(final List<Tweet> tweets, User user, boolean existsFriendship) {
        // An empty result shows the message and returns before any button, header or list is set
        // up, so seguirButton and adapter stay unset.
        if (tweets.size() == 0) {
            displayNoTweetsMessage();
        } else {
            ListView tweetsListView = (ListView) activity.findViewById(R.id.section_tweeter_listview);
            userId = user.getId();
            seguirButton = (Button) activity.findViewById(R.id.seguir_button);
            seguirButton.setText(R.string.follow);
            seguirButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        // The token is checked at click time; without one, the button's own id
                        // goes to authorize so that onComplete can resume this exact action after
                        // login.
                        if (mTwitter.hasAccessToken()) {
                            followUser(userId);
                        } else {

                            loginToTwitter(R.id.seguir_button);
                        }
                    } catch (Exception e) {
                        Log.e("Twitter exception - ", e.toString());
                    }
                }
            });
            // Runs after the label was set to "follow", so an existing friendship overrides it
            // with "following" and disables clicks.
            updateFriendShipStatus(existsFriendship);
            // The "@" label is built from the display name, while the header shows the screen
            // name; this local userScreenname hides the field and leaves it unchanged.
            String username = "@" + user.getName();
            String userScreenname = user.getScreenName();
            ImageDownloader imageManager = ImageDownloader.getInstance();
            m_userImage = (ImageView) activity.findViewById(R.id.listItemIcon);
            // A non-null return is shown at once; TwitterImageDownload also sets the image
            // whenever the downloader reports it ready.
            Bitmap bitmap = imageManager.getImage(user.getProfileImageURL().toString(),
                    new TwitterImageDownload());
            if (bitmap != null) {
                m_userImage.setImageBitmap(bitmap);
            }

            TextView screenNameView = (TextView) activity.findViewById(R.id.single_tweet_header_text);
            TextView userNameView = (TextView) activity.findViewById(R.id.tweet_status_text);

            screenNameView.setText(userScreenname);
            userNameView.setText(username);
            Button enviarMensajeButton = (Button) activity.findViewById(R.id.enviar_mensaje_button);
            enviarMensajeButton.setText(R.string.send_message);
            enviarMensajeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        if (mTwitter.hasAccessToken()) {

                            displayInputDialog();
                        } else {
                            loginToTwitter(R.id.enviar_mensaje_button);
                        }
                    } catch (Exception e) {
                        Log.e("Twitter exception - ", e.toString());
                    }
                }
            });

            adapter = new TwitterListAdapter(activity, R.layout.twitter_list_item_view, tweets, 0);
            tweetsListView.setAdapter(adapter);

            tweetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list that was handed to the adapter, so the
                    // clicked row and the tweet match.
                    Tweet tweet = tweets.get(position);
                    Intent tweetDetailsIntent = new Intent(activity, TweetDetails.class);
                    tweetDetailsIntent.putExtra("_id", tweet.getId());
                    tweetDetailsIntent.putExtra("fromUserId", tweet.getFromUserId());
                    tweetDetailsIntent.putExtra("fromUser", tweet.getFromUser());
                    tweetDetailsIntent.putExtra("source", tweet.getToUser());
                    // The place is optional, so a null place sends a null extra rather than
                    // calling getFullName on null.
                    tweetDetailsIntent.putExtra("place", tweet.getPlace() != null ? tweet.getPlace().getFullName() : null);
                    tweetDetailsIntent.putExtra("tweetText", tweet.getText());
                    tweetDetailsIntent.putExtra("tweetImageUrl", tweet.getProfileImageUrl());
                    tweetDetailsIntent.putExtra("createdAT", tweet.getCreatedAt().toString());
                    tweetDetailsIntent.putExtra("tracking_parameter_url", trackingParameterUrl);

                    activity.startActivity(tweetDetailsIntent);
                }
            });
            // The loading view is hidden only on this success path; every failure path keeps it
            // visible to hold the message.
            loadingView.setVisibility(View.GONE);
        }
    }

    public void displayInputDialog() {
        Bundle bundle = new Bundle();
        // Prefills the dialog text with "@", the screen name set by the worker thread and a
        // trailing space.
        bundle.putString(Sharethisdialog.ARTICLE_NAME, "@" + userScreenname + " ");
        SocialDialog socialDialog = new SocialDialog(activity, bundle);
        socialDialog.getTwitterDialog().show();
    }

    // SHOWS THE RESULT OF FOLLOWING A USER
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    };

    // ////// TWITTER DIALOG LISTENER
    private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {

        @Override
        public void onComplete(String value, int resourceViewId) {
            // The id is the one passed to loginToTwitter, so a login from the follow button
            // resumes the follow and a login from the message button opens the message dialog;
            // other ids do nothing.
            switch (resourceViewId) {

                case R.id.seguir_button:
                    followUser(userId);
                    break;

                case R.id.enviar_mensaje_button:
                    displayInputDialog();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onError(String value) {
            // A failed login writes the "not available" message into the loading view and also
            // shows a long toast.
            displayNoTweetsMessage();
            Toast.makeText(activity, activity.getString(R.string.twitter_connection_failed), Toast.LENGTH_LONG)
                    .show();
        }

    };

    // FOLLOW THE USER
    protected void followUser(final long userId) {

        // createFriendship is a network call, so it runs on its own thread; the result comes back
        // through uiHandler and mHandler.
        new Thread() {
            @Override
            public void run() {
                // what becomes 0 on success and 1 on TwitterException, and message is assigned on
                // both paths before it is sent.
                int what = 0;
                String message;
                try {
                    User followedUser = mTwitter.getTwitter().createFriendship(userId, true);
                    String user = followedUser.getName();
                    message = activity.getString(R.string.following_user_successfully) + " " + user;
                    // After a successful follow, the button is switched to "following" on the UI
                    // thread, separately from the toast.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateFriendShipStatus(true);

                        }
                    });

                } catch (TwitterException e) {
                    // The failure text adds Twitter's error message after a line break, for
                    // example "<error text>\nReason - <Twitter message>".
                    String msg = activity.getString(R.string.error_in_following_user) + "\nReason - "
                            + e.getErrorMessage();
                    what = 1;
                    message = msg;
                }
                mHandler.sendMessage(mHandler.obtainMessage(what, message));
            }
        }.start();
    }

    // CHANGE FRIENDSHIP BUTTON STATUS
    private void updateFriendShipStatus(boolean existsFriendship) {
        // Only a true value changes the button; false leaves its label and clickability as they
        // already are.
        if (existsFriendship) {
            seguirButton.setText(R.string.following);
            seguirButton.setClickable(false);
        }
    }

    // LOGIN
    protected void loginToTwitter(int resourceId) {
        // resourceId travels through authorize and comes back as the resourceViewId argument of
        // onComplete.
        mTwitter.authorize(activity, resourceId);
    }

    /**
     * Sets the bitmap on m_userImage, which updateUI assigns before it asks the downloader for the
     * image.
     */
    class TwitterImageDownload implements ImageDownloader.ImageReadyListener {

        @Override
        public void imageReady(String sourceUrl, Bitmap imageBitmap) {
            if (imageBitmap != null) {
                m_userImage.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * Returns null until updateUI has shown a non-empty tweet list.
     */
    public TwitterListAdapter getAdapter() {
        return adapter;
    }

    // METHOD TO DISPLAY MESSAGE
    private void displayNoTweetsMessage() {
        // The spinner is hidden but loadingView itself stays visible, so the message appears in
        // its progressText view.
        loadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((TextView) loadingView.findViewById(R.id.progressText)).setText(activity
                .getString(R.string.tweets_not_available));
    }
}
