/*
 * Shows one banner image per cursor row and hides a shared loading view once a banner is
 * available. getView inflates a fresh row, stores a ViewHolder and binds the cursor at that
 * position. bindView builds the URL from columns 3 and 4, then either shows a cached bitmap at
 * once or waits for the downloader callback.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.selrano.noticias.R;
import com.selrano.noticias.util.ImageDownloader;

public class ShowsCursorAdapter extends SimpleCursorAdapter {
	private Cursor m_cursor;
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Optional loading indicator that may be null. The first banner shown from cache, or the first
	 * download callback, hides it.
	 */
	private View loading_showsTab;
	
	
	public class ViewHolder 
	{
		ImageView imgShowBanner;
	}
	
	public ShowsCursorAdapter(Context context, int layout, Cursor c, String [] from,
			                  int[] to, View loading_showsTab) 
	{
		super(context, layout, c, from, to);
		m_cursor = c; 
		m_context = context;
		this.loading_showsTab=loading_showsTab;
		m_inflater = LayoutInflater.from(m_context);
		
		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		String imageURL=cursor.getString(3)+cursor.getString(4);
		holder.imgShowBanner.setTag(imageURL);
		// A new listener is created per bind; it captures this row's holder and compares against
		// the tag set just above.
		Bitmap img=ImageDownloader.getInstance().getImage(imageURL, new ImageDownloader.ImageReadyListener() {
			
			@Override
			public void imageReady(String sourceUrl, Bitmap imageBitmap) {
				if(imageBitmap != null){
					if(((String)holder.imgShowBanner.getTag()).contentEquals(sourceUrl))
					{
						holder.imgShowBanner.setImageBitmap(imageBitmap);
					}
				}
				// The loading view is hidden even when the bitmap is null, so a failed download
				// does not leave it visible.
				if(loading_showsTab!=null)
				{
					loading_showsTab.setVisibility(View.GONE);
				}
				
			}
		});
		
		if(img!=null)
		{
			holder.imgShowBanner.setImageBitmap(img);
			if(loading_showsTab!=null)
				loading_showsTab.setVisibility(View.GONE);
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		m_cursor.moveToPosition(position);
		View view=m_inflater.inflate(R.layout.shows_list_item, parent, false);
		ViewHolder holder=new ViewHolder();
		holder.imgShowBanner=(ImageView)view.findViewById(R.id.imgShowBanner);
		
		view.setTag(holder);
		
		bindView(view, m_context, m_cursor);
		return view;
	}
	
	

}
