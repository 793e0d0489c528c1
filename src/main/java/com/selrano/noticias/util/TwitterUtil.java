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

    private TwitterInstance mTwitter;
    private Thread objThread;
    private Handler objHandler = new Handler();
    private String getTweetsOfUser, userScreenname;
    private ImageView m_objUserImage;
    private long userId;
    private View loadingView;
    private Button objSeguirButton;
    private Activity objContext;
    private TwitterListAdapter adapter;
    private String tracking_parameter_url;

    public TwitterUtil(Activity objContext, String getTweetsOfUser, View loadingView, String tracking_parameter_url) {
        this.getTweetsOfUser = getTweetsOfUser;
        this.objContext = objContext;
        this.loadingView = loadingView;
        this.tracking_parameter_url = tracking_parameter_url;
        DataDownloader.resetProgressBar(loadingView, objContext);
        if (getTweetsOfUser.length() == 0) {
            displayNoTweetsMessage();
        } else {
            mTwitter = TwitterInstance.getInstance();
            mTwitter.setListener(mTwLoginDialogListener);
            getTweets();
        }
    }

    // GET TWEETS LIST
    private void getTweets() {
        objThread = new Thread() {
            boolean existsFriendship;

            @Override
            public void run() {
                try {
                    final User user = mTwitter.getTwitter().showUser(getTweetsOfUser);
                    userScreenname = user.getScreenName();
                    if (mTwitter.hasAccessToken()) {
                        String loggedInUser = mTwitter.getTwitter().getScreenName();
                        existsFriendship = mTwitter.getTwitter().existsFriendship(loggedInUser, userScreenname);
                    }
                    QueryResult result = mTwitter.getTwitter().search(
                            new Query("from:" + getTweetsOfUser).rpp(20));
                    final List<Tweet> tweets = result.getTweets();
                    objHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateUI(tweets, user, existsFriendship);

                        }
                    });
                } catch (TwitterException te) {
                    te.printStackTrace();
                    System.out.println("Failed to search tweets: " + te.getMessage());
                    objHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Display message on screen.
                            displayNoTweetsMessage();
                        }
                    });

                } catch (Exception e) {
                    objHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Display message on screen.
                            displayNoTweetsMessage();
                        }
                    });
                }
            }
        };
        objThread.start();
    }

    // UPDATE THE UI - DISPLAY TWEETS IN LISTVIEW
    private void updateUI(final List<Tweet> tweets, User user, boolean existsFriendship) {
        if (tweets.size() == 0) {
            displayNoTweetsMessage();
        } else {
            ListView objListView = (ListView) objContext.findViewById(R.id.section_tweeter_listview);
            userId = user.getId();
            objSeguirButton = (Button) objContext.findViewById(R.id.seguir_button);
            objSeguirButton.setText(R.string.follow);
            objSeguirButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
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
            updateFriendShipStatus(existsFriendship);
            String username = "@" + user.getName();
            String userScreenname = user.getScreenName();
            ImageDownloader imageManager = ImageDownloader.getInstance();
            m_objUserImage = (ImageView) objContext.findViewById(R.id.listItemIcon);
            Bitmap bitmap = imageManager.getImage(user.getProfileImageURL().toString(),
                    new TwitterImageDownload());
            if (bitmap != null) {
                m_objUserImage.setImageBitmap(bitmap);
            }

            TextView objuserStatus = (TextView) objContext.findViewById(R.id.single_tweet_header_text);
            TextView objuserDescription = (TextView) objContext.findViewById(R.id.tweet_status_text);

            objuserStatus.setText(userScreenname);
            objuserDescription.setText(username);
            Button objEnviarMensajeButton = (Button) objContext.findViewById(R.id.enviar_mensaje_button);
            objEnviarMensajeButton.setText(R.string.send_message);
            objEnviarMensajeButton.setOnClickListener(new View.OnClickListener() {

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

            adapter = new TwitterListAdapter(objContext, R.layout.twitter_list_item_view, tweets, 0);
            objListView.setAdapter(adapter);

            objListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tweet objTweet = tweets.get(position);
                    Intent tweetDetailsIntent = new Intent(objContext, TweetDetails.class);
                    tweetDetailsIntent.putExtra("_id", objTweet.getId());
                    tweetDetailsIntent.putExtra("fromUserId", objTweet.getFromUserId());
                    tweetDetailsIntent.putExtra("fromUser", objTweet.getFromUser());
                    tweetDetailsIntent.putExtra("source", objTweet.getToUser());
                    tweetDetailsIntent.putExtra("place", objTweet.getPlace() != null ? objTweet.getPlace().getFullName() : null);
                    tweetDetailsIntent.putExtra("tweetText", objTweet.getText());
                    tweetDetailsIntent.putExtra("tweetImageUrl", objTweet.getProfileImageUrl());
                    tweetDetailsIntent.putExtra("createdAT", objTweet.getCreatedAt().toString());
                    tweetDetailsIntent.putExtra("tracking_parameter_url", tracking_parameter_url);

                    objContext.startActivity(tweetDetailsIntent);
                }
            });
            loadingView.setVisibility(View.GONE);
        }
    }

    public void displayInputDialog() {
        Bundle bundle = new Bundle();
        bundle.putString(Sharethisdialog.ARTICLE_NAME, "@" + userScreenname + " ");
        SocialDialog objSocialDialog = new SocialDialog(objContext, bundle);
        objSocialDialog.getTwitterDialog().show();
    }

    // SHOWS THE RESULT OF FOLLOWING A USER
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            Toast.makeText(objContext, text, Toast.LENGTH_SHORT).show();
        }
    };

    // ////// TWITTER DIALOG LISTENER
    private final TwitterInstance.TwDialogListener mTwLoginDialogListener = new TwitterInstance.TwDialogListener() {

        @Override
        public void onComplete(String value, int resourceViewId) {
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
            displayNoTweetsMessage();
            Toast.makeText(objContext, objContext.getString(R.string.twitter_connection_failed), Toast.LENGTH_LONG)
                    .show();
        }

    };

    // FOLLOW THE USER
    protected void followUser(final long userId) {

        new Thread() {
            @Override
            public void run() {
                int what = 0;
                String obj;
                try {
                    User objUser = mTwitter.getTwitter().createFriendship(userId, true);
                    String user = objUser.getName();
                    obj = objContext.getString(R.string.following_user_successfully) + " " + user;
                    objHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateFriendShipStatus(true);

                        }
                    });

                } catch (TwitterException e) {
                    String msg = objContext.getString(R.string.error_in_following_user) + "\nReason - "
                            + e.getErrorMessage();
                    what = 1;
                    obj = msg;
                }
                mHandler.sendMessage(mHandler.obtainMessage(what, obj));
            }
        }.start();
    }

    // CHANGE FRIENDSHIP BUTTON STATUS
    private void updateFriendShipStatus(boolean existsFriendship) {
        if (existsFriendship) {
            objSeguirButton.setText(R.string.following);
            objSeguirButton.setClickable(false);
        }
    }

    // LOGIN
    protected void loginToTwitter(int resourceId) {
        mTwitter.authorize(objContext, resourceId);
    }

    class TwitterImageDownload implements ImageDownloader.ImageReadyListener {

        @Override
        public void imageReady(String sourceUrl, Bitmap imageBitmap) {
            if (imageBitmap != null) {
                m_objUserImage.setImageBitmap(imageBitmap);
            }
        }
    }

    public TwitterListAdapter getAdapter() {
        return adapter;
    }

    // METHOD TO DISPLAY MESSAGE
    private void displayNoTweetsMessage() {
        loadingView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((TextView) loadingView.findViewById(R.id.progressText)).setText(objContext
                .getString(R.string.tweets_not_available));
    }
}
