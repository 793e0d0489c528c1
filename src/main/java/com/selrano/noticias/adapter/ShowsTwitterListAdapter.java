/*
 * Renders a list of ShowsTwitterItem entries, one row each with the show name, latest tweet,
 * profile icon and relative post time. getView reuses convertView when offered and caches its
 * child views in a TwitterShowsItemHolder tag. It then fills each view that the layout actually
 * contains. The holder also receives image download callbacks for the icon.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.util.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

public class ShowsTwitterListAdapter extends ArrayAdapter<ShowsTwitterItem> {
	/**
	 * Row layout passed to the constructor. Any of the five views may be absent from it, which is
	 * why getView null-checks each one.
	 */
	private int listViewResource;
	private LayoutInflater layoutInflaterService;
	private ImageDownloader imageManager;
	
	
	public ShowsTwitterListAdapter(Context context, int listViewResourceId,
			                       ArrayList<ShowsTwitterItem> data) {
		super(context, listViewResourceId, data);
		
		this.listViewResource = listViewResourceId;
		layoutInflaterService = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageManager = ImageDownloader.getInstance();	
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowsTwitterItem objShowsTwitterItem = getItem(position);
		TwitterShowsItemHolder holder;
		
		if (convertView == null) {
			// Inflated without a parent, so the root layout attributes from the XML are not
			// applied.
			convertView = layoutInflaterService.inflate(listViewResource, null);
			holder = new TwitterShowsItemHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.show_title);
			holder.fieldText = (TextView) convertView.findViewById(R.id.fieldNameText);
			holder.previewText = (TextView) convertView.findViewById(R.id.shows_status_text);
			holder.listIcon = (ImageView) convertView.findViewById(R.id.listItemIcon);
			
			convertView.setTag(holder);
			holder.timeText = (TextView)convertView.findViewById(R.id.min_text);
			
			convertView.setTag(holder);
		} else {
			holder = (TwitterShowsItemHolder) convertView.getTag(); 
		}
		
		if (holder.titleText != null) {
			holder.titleText.setText(objShowsTwitterItem.getShowName());
		}
		
		if (holder.fieldText != null) {
			// The field text shows the show name too, the same as the title.
			holder.fieldText.setText(objShowsTwitterItem.getShowName()); 
		}
		
		if (holder.previewText != null) {
			holder.previewText.setText(objShowsTwitterItem.getLatestTweetOfShow());
		}
		
		if (holder.listIcon != null)
		{
			
			String profileImageURL=objShowsTwitterItem.getProfileImageURL();
			// Tagging the icon with its URL lets the holder's callback apply only the bitmap this
			// row still wants. Until then, the placeholder is shown.
			holder.listIcon.setTag(profileImageURL);
			Bitmap bitmap=imageManager.getImage(profileImageURL, holder);
			if(bitmap!=null)
			{
				holder.listIcon.setImageBitmap(bitmap);
			}else
			{
				holder.listIcon.setImageResource(R.drawable.img_placeholder);
			}
		}
		// A non-null creation date is required whenever the layout has a time view.
		if(holder.timeText != null) {
		  long objCreatedDate = objShowsTwitterItem.getCreatedAt().getTime();
		  long currentDate = new Date().getTime();
		  
		  // Reported in whole minutes relative to now; for example, a tweet 90 seconds old reads
		  // as one minute ago in English.
		  String relativeTimeStanText = DateUtils.getRelativeTimeSpanString(objCreatedDate, currentDate, DateUtils.MINUTE_IN_MILLIS).toString();
		  holder.timeText.setText(relativeTimeStanText);
		}
		return convertView; 
	}
	
	/**
	 * Static holder that also serves as the icon's download listener. listIcon is the only view
	 * its callback updates.
	 */
	static class TwitterShowsItemHolder implements ImageDownloader.ImageReadyListener {
		TextView titleText;
	    TextView fieldText;
	    TextView previewText;
	    ImageView listIcon;
	    TextView timeText;
		@Override
		public void imageReady(String sourceUrl, Bitmap imageBitmap) {
			if (imageBitmap != null) {				
				if (listIcon.getTag() == sourceUrl)
				{
					listIcon.setImageBitmap(imageBitmap);
				}
			}
				
		}
	}

}
