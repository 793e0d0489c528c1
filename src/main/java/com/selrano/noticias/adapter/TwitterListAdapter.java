/*
 * Fills list rows from Tweet objects in one of two layouts, chosen once by the type passed to the
 * constructor. getView asks getItemViewType, which returns that same type for every position, and
 * hands off to the user-search or hashtag-search binder. Both binders inflate the one layout
 * resource on first use and cache its child views in a holder stored as the view's tag, so
 * recycled rows skip the lookups. User-search rows also ask the shared ImageDownloader for the
 * author's avatar, passing the holder as listener so an image that arrives later can still be
 * placed.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.util.DateUtil;
import com.selrano.noticias.util.ImageDownloader;

import java.util.Date;
import java.util.List;

import twitter4j.Tweet;

/**
 * An ArrayAdapter to display data in a ListView when retrieving data from
 * Twitter.
 */
public class TwitterListAdapter extends ArrayAdapter<Tweet> {

	/**
	 * Layout inflated for every row; a view id the chosen binder looks up but cannot find is
	 * skipped by the null checks below.
	 */
	private int listViewResource;
	private LayoutInflater layoutInflaterService;
	/**
	 * Row type for all rows: 0 selects the user-search binder, 1 the hashtag binder; it must stay
	 * below getViewTypeCount.
	 */
	private int twitterListType;
	
	ImageDownloader imageManager = null;
	/**
	 * Overwritten on each user-row bind and read only within that same bind.
	 */
	private Bitmap bitmap;
		
	public TwitterListAdapter(Context context, int listViewResourceId, List<Tweet> objects, int type) {
		
		super(context, listViewResourceId, objects);
		
		twitterListType = type;
		listViewResource = listViewResourceId;
		
		layoutInflaterService = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageManager = ImageDownloader.getInstance();

			 
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Tweet tweet = getItem(position);

		// Always the constructor's type, so every row of one adapter uses the same binder; a value
		// other than 0 or 1 matches no case and convertView is returned as received.
		int itemType = getItemViewType(position);
	
		// 0: search by user, 1: search by hashtag
		switch(itemType)
		{
		case 0:  
			
			convertView = getSearchByUserView(tweet, position, convertView, parent);
			
			break;
		
		case 1:  
		
			convertView = getSearchByHashTagView(tweet, position, convertView, parent);
			
			break;
		}
		
		return convertView;
	}

	

	private View getSearchByHashTagView(Tweet tweet, int position,	View convertView, ViewGroup parent) {
		
	TwitterSearchByHashTagItemHolder mViewHolderHashTag;
		
		
	    if(convertView == null){
	    
	    	// inflate the list item layout
	        convertView = layoutInflaterService .inflate(listViewResource, null);
	        
	        // initialize the view holder
	        mViewHolderHashTag = new TwitterSearchByHashTagItemHolder();
	        mViewHolderHashTag.tweetText = (TextView)convertView.findViewById(R.id.tweet_text);
	        mViewHolderHashTag.tweetTimestamp = (TextView)convertView.findViewById(R.id.tweet_timestamp);
			convertView.setTag(mViewHolderHashTag);	 
			
	    }
	    else
	    {
	    	mViewHolderHashTag = (TwitterSearchByHashTagItemHolder) convertView.getTag();
	    }

		
		if (mViewHolderHashTag.tweetText != null) {

			
			// The font tag colours the handle, so author abc with text hi renders as " @abc: hi"
			// with " @abc" in blue; Linkify then marks URLs, e-mail addresses, phone numbers and
			// map addresses in the result.
			String tweetHtml = "<font color='#1E6BD8'> @" + 
			 tweet.getFromUser() + "</font>: " + tweet.getText();
			
			mViewHolderHashTag.tweetText.setText(Html.fromHtml(tweetHtml));
			Linkify.addLinks(mViewHolderHashTag.tweetText, Linkify.ALL);
		}
		
		if (mViewHolderHashTag.tweetTimestamp != null) {
			
			// Date.toString() prints in the "E MMM dd HH:mm:ss z yyyy" shape, so the first pattern
			// parses it back and the second rewrites it as hour:minute, then weekday, month and
			// day.
			String datetimeStamp = DateUtil.dateFormatter(tweet.getCreatedAt().toString(), "E MMM dd HH:mm:ss z yyyy", "HH:mm E MMM dd");
			
			mViewHolderHashTag.tweetTimestamp.setText(getContext().getString(R.string.posted_at_string) +" "+ datetimeStamp);
		}
		
		
		

		return convertView;
	}


	private View getSearchByUserView(Tweet tweet, int position,View convertView, ViewGroup parent) {
		
		TwitterSearchByUserItemHolder mViewHolder;
		
	    if(convertView == null){
	    
	    	// inflate the list item layout
	        convertView = layoutInflaterService .inflate(listViewResource, null);
	        
	        // initialize the view holder
	        mViewHolder=new TwitterSearchByUserItemHolder();		
	        mViewHolder.fieldText = (TextView)convertView.findViewById(R.id.fieldNameText);
	        mViewHolder.previewText=(TextView)convertView.findViewById(R.id.fieldPreviewText);
			mViewHolder.listIcon=(ImageView)convertView.findViewById(R.id.listItemIcon);
			convertView.setTag(mViewHolder);		    	
	 
			
			mViewHolder.timeText=(TextView)convertView.findViewById(R.id.min_text);
			convertView.setTag(mViewHolder);
			
	    }
	    else
	    {
	    	mViewHolder = (TwitterSearchByUserItemHolder) convertView.getTag();
	    }


	    // if we have a textview to use
		if (mViewHolder.fieldText != null) {
			mViewHolder.fieldText.setText("@"+tweet.getFromUser());
		}
		
		// if we have a textview to use
		if (mViewHolder.previewText != null) {
		
			mViewHolder.previewText.setText(tweet.getText());
		}
		
		// if we have an imageview to use
		if (mViewHolder.listIcon != null) {
		
		
			// set tag
			String profileImageUrl = tweet.getProfileImageUrl();
			
			// The URL is stored on the icon before the request so imageReady can tell whether this
			// row still wants the image when it arrives.
			mViewHolder.listIcon.setTag(profileImageUrl);
			
			// get the image if it is already available, else the holder is notified later
			bitmap = imageManager.getImage(profileImageUrl, mViewHolder);
			
			// Null means the image is not yet available; the placeholder replaces any avatar a
			// recycled row still shows from its previous tweet until imageReady sets the
			// downloaded one.
			if (bitmap != null) {
			
				// set Image as icon
				 mViewHolder.listIcon.setImageBitmap(bitmap);
				
			} else {
			
				// set placeholder
				mViewHolder.listIcon.setImageResource(R.drawable.img_placeholder);
			}
			
		}
		
		// if we have a textview to use
		if (mViewHolder.timeText != null) {
 
			long createdTime  = tweet.getCreatedAt().getTime();
		    long now = new Date().getTime();

			// Rounded to whole minutes, so a tweet created 300000 ms before now reads as "5
			// minutes ago".
			String relativeTime = DateUtils.getRelativeTimeSpanString(createdTime, now, DateUtils.MINUTE_IN_MILLIS).toString();

			mViewHolder.timeText.setText(relativeTime);
		}
		

		return convertView;
	}

	


	   @Override
		public boolean isEnabled(int position) {
			return true;
		}
	
		/**
		 * False makes ListView ask isEnabled row by row instead of assuming every row is enabled.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public int getItemViewType(int position) {
			return twitterListType;
		}

		/**
		 * ListView keeps one recycle pool per type and needs each type from getItemViewType below
		 * this count, so types 0 to 2 are accepted.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}	
			
		
		/**
		 * holds the views of a list item.
		 */
		 static class TwitterSearchByUserItemHolder implements ImageDownloader.ImageReadyListener
		{

			TextView fieldText;
			TextView previewText;
			ImageView listIcon;
			public TextView timeText;
			// shows the image only if this view still expects it
			@Override
			 public void imageReady(String tweetThumbnailUrl, Bitmap tweetThumbnailImage) {
				 // The tag holds the URL of the row's latest bind; the image is shown only when
				 // that tag is the same String object given with the callback, so a row reused for
				 // another tweet ignores the late image.
				 if (tweetThumbnailImage != null && listIcon.getTag() == tweetThumbnailUrl)
				 {
					 listIcon.setImageBitmap(tweetThumbnailImage);
				 }
		
			 }
		}	
		
		/**
		 * Holds the text and timestamp views of a hashtag row; it has no icon, so it does not
		 * listen for images.
		 */
		static class TwitterSearchByHashTagItemHolder
		{
			TextView tweetText;
			TextView tweetTimestamp;
			
		}
}
