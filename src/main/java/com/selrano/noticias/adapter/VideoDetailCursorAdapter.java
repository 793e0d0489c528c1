/*
 * Shows video suggestions from a cursor as title-and-cover rows. getView moves the constructor's
 * cursor to the row, inflates a fresh view, tags it with a holder and calls bindView. bindView
 * reads the title from column 1, builds the cover URL from columns 2 and 3, and asks the shared
 * ImageDownloader for it, passing the holder so a late image can still be applied.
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
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.util.ImageDownloader;

public class VideoDetailCursorAdapter extends SimpleCursorAdapter {

	private Cursor m_cursor;
	private LayoutInflater m_inflater;
	private Context m_context;
	private ImageDownloader imDL;

	public class ViewHolder implements ImageDownloader.ImageReadyListener {
		TextView itemTitle;
		ImageView itemImage;

		@Override
		public void imageReady(String imageUrl, Bitmap image) {

			// Compares by content with the tag bindView set, so only an image for the row's
			// current URL is applied.
			if (image != null && ((String) itemImage.getTag()).contentEquals(imageUrl))
				itemImage.setImageBitmap(image);
		}
	}

	public VideoDetailCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_cursor = c;
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		imDL = ImageDownloader.getInstance();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();
		
		holder.itemTitle.setText(cursor.getString(1)); 
		
		// image URL is built from columns 2 and 3
		String imageUrl = "";
		// Column 3 is appended only after a non-null column 2: "base/" and "cover.jpg" give
		// "base/cover.jpg", while a null column 2 leaves the URL empty.
		if (!cursor.isNull(2)) {
			imageUrl += cursor.getString(2);
			
			if (!cursor.isNull(3)) {
				imageUrl += cursor.getString(3);
			}
		}
		
		holder.itemImage.setTag(imageUrl);
		Bitmap img = imDL.getImage(imageUrl, holder);
		if (img != null) {
			holder.itemImage.setImageBitmap(img);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		m_cursor.moveToPosition(position);

		// convertView is not reused, so every call builds a new row and holder.
		View view = m_inflater.inflate(R.layout.video_suggestion_list_item_layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.itemTitle = (TextView) view.findViewById(R.id.txtVideoTitle);
		holder.itemImage = (ImageView) view.findViewById(R.id.imgVideoCover);

		view.setTag(holder);
		bindView(view, m_context, m_cursor);
		return view;

	}
}
