/*
 * Feeds a photo gallery view where each cursor row is one photo page and, when a suggestion cursor
 * is given, one extra last page shows an ad and a grid of other galleries. Photo pages are reused
 * through a ViewHolder in the view tag and are filled by bindView, which loads the image through
 * ImageDownloader. Tapping a grid cell reports the chosen gallery id to the GalleryChangeListener.
 * The adapter listens to its own ad view so it can hide the ad on failure, and it shares state
 * through the static Gallery.mHideText flag and the static mCurrentViewHolder, which holds the
 * holder of the photo page bound most recently.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.R;
import com.selrano.noticias.activity.Gallery;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.TrackerUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoGalleryCursorAdapter extends SimpleCursorAdapter implements AdMarvelView.AdMarvelViewListener {

	private String TAG = "PhotoGalleryCursorAdapter";
	
	private Cursor m_cursor;
	private Context m_context;
	private Cursor m_suggestionCursor = null;
    private static AtomicBoolean medialetsInitialized = new AtomicBoolean(false);

	/**
	 * Set on every photo bind; it holds the last page bound, which is not always the page on
	 * screen.
	 */
	public static ViewHolder mCurrentViewHolder = null;

	private LayoutInflater m_inflater;
	private ImageDownloader imDL;

	public interface GalleryChangeListener {
		void galleryChanged(Integer galleryID);
	}

	private GalleryChangeListener m_listener = null;
	
	public class ViewHolder implements ImageDownloader.ImageReadyListener {
		public ImageView photo;
		public TextView photoCounter;
		public TextView photoCaption;
		public TextView photoSource;
		
		public void imageReady(String url, Bitmap image) {
			if (image != null) {
				if (((String) this.photo.getTag()).contentEquals(url)) {
					this.photo.setImageBitmap(image);
				}
			}
		}
	}
	 /**
	  * Handler for the ad network's initialization callback.
	  */
	 AdMarvelInitializedHandler handler;

	 private String m_Adtrackingurl;
	 HashMap<String, String> targetParams = null;

	public PhotoGalleryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Cursor suggestions, String AdTracker) {

		super(context, layout, c, from, to);
		
		m_cursor = c;
		m_suggestionCursor = suggestions;
		m_context = context;
		
		m_inflater = LayoutInflater.from(context);
		imDL = ImageDownloader.getInstance();
		m_Adtrackingurl = AdTracker;
		targetParams =  new HashMap<String, String>();

	}
	
	/**
	 * A null argument is ignored, so any listener set earlier stays in place.
	 */
	public void setGalleryChangeListener(GalleryChangeListener listener) {
		
		if (listener != null) {
			m_listener = listener;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Log.i("PhotoAdapter", "In Bindview...");
		
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Cursor columns: 1 and 2 are joined into the image URL, 3 is the caption and 4 is the
		// source.
		holder.photoCaption.setText(cursor.getString(3));
		holder.photoSource.setText(cursor.getString(4));
		String imageUrl = cursor.getString(1) + cursor.getString(2);
		holder.photo.setTag(imageUrl);
		
		Bitmap img = imDL.getImage(imageUrl, holder);
		if (img != null) {
			holder.photo.setImageBitmap(img);
		}

	}

	@Override
	public int getCount() {
		
		// The suggestion page adds one slot; for example, 10 photos plus suggestions give 11
		// pages, and page 10 is the suggestion page.
		if (m_suggestionCursor != null) {
			return m_cursor.getCount() + 1;
		}
		else {
			return m_cursor.getCount();
		}
		
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.i("PhotoAdapter", "Current Position : " + position);
		
		// The suggestion page is built only on the first inflate; a reused convertView is returned
		// as it is, with its grid and ad already set.
		if (position == m_cursor.getCount() && m_suggestionCursor != null) {
			
			//Show the Photo Gallery Suggestions
			
			if (convertView == null) {
				
				convertView = m_inflater.inflate(R.layout.photogallery_suggestion, parent, false);
			    GridView grid = (GridView) convertView.findViewById(R.id.mainGrid);
			    
			    
			    Log.i(TAG,"Got Cursor.... Count: " + m_suggestionCursor.getCount());
			    // Clears the shared hide flag so photo pages inflated afterwards show their text.
			    Gallery.mHideText = false;
			    
			    // Any failure while building the target parameters or requesting the ad is logged,
			    // and the grid is still set up below.
			    try{
						targetParams = TrackerUtil.getTargetParamsFromTrackingImage(m_Adtrackingurl);
						targetParams.put("SIZE", "BOT");
					    targetParams.put("CLIENT", "ANDROID");
						AdMarvelView adMarvelView = (AdMarvelView)convertView.findViewById(R.id.ad_photo);
						adMarvelView.setListener(this);
						adMarvelView.setVisibility(View.VISIBLE);
						adMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
			    }
			    catch(Exception e){
				    Log.e("admarvel", Log.getStackTraceString(e));
			    }	    
			    
			    // The grid is filled only when the suggestion cursor has at least one row;
			    // otherwise the page shows the ad and an empty grid.
			    if (m_suggestionCursor.moveToFirst()) {
			    	
			    	Log.i(TAG,"Good Cursor");
			    	
			    	String columns[] = { "item_title" };
			    	int to[] = { R.id.grid_item_text };
			    	PhotoGallerySuggestionItemAdapter adapter = new PhotoGallerySuggestionItemAdapter(m_context, R.layout.photogallery_suggestion_item, m_suggestionCursor, columns, to);
			    	grid.setAdapter(adapter);
			    	grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
							// The grid position is used as the suggestion cursor row, and column 1
							// of that row is passed on as the gallery id.
							m_suggestionCursor.moveToPosition(position);
							m_listener.galleryChanged(m_suggestionCursor.getInt(1));
							
						}
			    		
			    	});
			    	
			    }
			    
			}
			
		}
		else {
			//Show the Photo
			
			m_cursor.moveToPosition(position);
			
			ViewHolder holder;
			
			if (convertView == null) {
				
				convertView = m_inflater.inflate(R.layout.photo_detail_view, parent, false);
				
				holder = new ViewHolder();

				holder.photo = (ImageView) convertView.findViewById(R.id.article_image);
				holder.photoCounter = (TextView) convertView.findViewById(R.id.photo_counter);
				holder.photoCaption = (TextView) convertView.findViewById(R.id.photo_caption);
				holder.photoSource = (TextView) convertView.findViewById(R.id.photo_source);

				// Text visibility is fixed when the page is inflated; a reused view keeps whatever
				// visibility it had.
				if (Gallery.mHideText) {
					holder.photoCounter.setVisibility(View.INVISIBLE);
					holder.photoCaption.setVisibility(View.INVISIBLE);
					holder.photoSource.setVisibility(View.INVISIBLE);
				}
				else {
					holder.photoCounter.setVisibility(View.VISIBLE);
					holder.photoCaption.setVisibility(View.VISIBLE);
					holder.photoSource.setVisibility(View.VISIBLE);
				}
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindView(convertView, m_context, m_cursor);

			// The counter is one-based over photo rows only; for example, position 2 of 10 photos
			// reads "Foto 3 de 10".
			holder.photoCounter.setText(String.format("Foto %d de %d", position + 1, m_cursor.getCount()));
			mCurrentViewHolder = holder;
			
			
		}
		
		return convertView;
	}

	public Boolean createSuggestionCursor() {
		Boolean created = false;
		
		return created;
	}

    @Override
    public void onClickAd(AdMarvelView adView, String URL) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onFailedToReceiveAd(AdMarvelView adView, int errorCode, Utils.ErrorReason errorReason) {
        Log.e("admarvel", "onFailedToReceiveAd; errorCode: " + errorCode 
                + " errorReason: " + errorReason.toString());
       // GONE removes the failed ad from the layout so it takes no space; onReceiveAd makes it
       // visible again.
       adView.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveAd(AdMarvelView adView) {
        Log.e("admarvel", "onReceiveAd");
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestAd(AdMarvelView adView) {
    }

    private class AdMarvelInitializedHandler implements AdMarvelInitializeListener {
        @Override
        public void onInitialized(SDKAdNetwork adnetwork) {
        		//set the medialet initialized flag after the adnetwork is initialized.
            if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
            	medialetsInitialized.set(true);
            } 
        }
    }
}
