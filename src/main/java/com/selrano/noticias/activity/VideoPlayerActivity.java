/*
 * Plays one video full-screen in landscape and, when it ends, can hand off to a details screen.
 * onCreate reads the launching Intent, picks one of up to two URLs from the VIDEO_URL extra based
 * on whether Wi-Fi is connected, and gives it to the VideoView. The activity registers itself as
 * the player's prepared, error and completion listener. The first two hide the loading indicator,
 * and completion decides whether to open VideoDetailsActivity before finishing. The lifecycle
 * callbacks pause, restart or stop the VideoView alongside the activity.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;

/**
 * This activity plays a video from a specified URI.
 */
public class VideoPlayerActivity extends Activity implements OnCompletionListener, OnPreparedListener, OnErrorListener {

    /**
     * Intent extra keys the caller uses to pass the URL string and the two numeric ids.
     */
    public static final String VIDEO_URL = "videourl";
    public static final String VIDEO_ID = "videoid";
    public static final String VIDEO_CONTAINER_ID = "videocontainerid";

    private VideoView videoView;
    private TextView progressText;
    private ProgressBar progress;
    private MediaController mediaController;
    private String videoURL = "";
    /**
     * Zero for either id means there is no details screen to return to; see onCompletion.
     */
    private Integer videoID = 0;
    private Integer videoContainerID = 0;

    private ProgressDialog progressDialog;
    
    private ImageView imgPicture;

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate(bundle);
        // The orientation is fixed before the layout is inflated, and the screen is kept on for
        // the whole playback.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen from turning off
        setContentView(R.layout.video_activity);

        // Make a reference to the VideoView
        videoView = (VideoView) findViewById(R.id.videoView);
        
        // Register new listeners
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        
        // use mediacontroller
        mediaController = new MediaController(this);
        // The controller supplies the on-screen play, pause and seek bar and attaches itself to
        // the VideoView.
        videoView.setMediaController(mediaController);
        videoView.requestFocus();

        imgPicture = (ImageView) findViewById(R.id.imgPicture);
        imgPicture.setScaleType(ImageView.ScaleType.CENTER);
        
        progress = (ProgressBar) findViewById(R.id.progress_loading);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setText(R.string.loading);
        // The loading bar and text stay visible until onPrepared, onError or onPause hides them.
        progress.setVisibility(View.VISIBLE);
        
        //get the URL of video to play
        videoID = getIntent().getIntExtra(VIDEO_ID, 0);
        videoContainerID = getIntent().getIntExtra(VIDEO_CONTAINER_ID, 0);
        
        // The extra holds "mobileUrl|wifiUrl"; the second one is used on Wi-Fi when present
        videoURL = getIntent().getStringExtra(VIDEO_URL);
        // String.split drops trailing empty pieces, so "a.mp4|" gives a length-1 array. An extra
        // with no "|" also yields one element.
        String[] videoURLs = videoURL.split("\\|");
        
        if (NoticiasAppContext.checkWifiConnected(this)) {
	        // The second URL is chosen only on Wi-Fi and only if it is non-empty. For example,
	        // "a.mp4|b.mp4" plays b.mp4 on Wi-Fi and a.mp4 otherwise.
	        if (videoURLs.length > 1 && videoURLs[1] != null && videoURLs[1].length() > 0) {
		       	videoURL = videoURLs[1];
	        } else {
	        	videoURL = videoURLs[0];
	        }
	        
        } else {
        	videoURL = videoURLs[0];
        }
        
        videoView.setVideoURI(Uri.parse(videoURL));
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        imgPicture.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);

        // Pauses only an active player, and hides the loading views so they are not left on screen
        // while the activity is in the background.
        if (videoView != null && videoView.isPlaying()) videoView.pause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (videoView != null) {
        	// onResume also runs right after onCreate, so this call is what starts the initial
        	// playback as well as resuming after a pause.
        	videoView.start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (videoView != null && videoView.isPlaying()) videoView.stopPlayback();
    }

    @Override
    public void onCompletion( MediaPlayer mediaplayer )
    {
        // Opens the details screen if either id is non-zero, passing both ids under the keys that
        // VideoDetailsActivity reads. The player finishes in every case, so Back does not return
        // to it.
        if (videoID != 0 || videoContainerID != 0) {
	    	Intent videoIntent = new Intent(this, VideoDetailsActivity.class);
	    	videoIntent.putExtra("selectedVideoID", videoID);
	        videoIntent.putExtra("sourceContainerID", videoContainerID);
	
	        startActivity(videoIntent);
        }
        
        finish();
    }
    
	@Override
	public void onPrepared(MediaPlayer mp) {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Once the stream is ready, playback begins and the placeholder image and loading
        // indicator are removed.
        imgPicture.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
        if ( progressDialog != null ) {
	       progressDialog.dismiss();
	       progressDialog = null;
	    }
		
        imgPicture.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        
		// Returning false tells the player the error was not handled. Under the MediaPlayer
		// contract this leads to onCompletion, so the activity still closes or moves on to the
		// details screen.
		return false;
	}

}
