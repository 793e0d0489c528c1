/*
 * Fills the grid of suggested galleries on the photo gallery's last page, with each cell showing a
 * title and a thumbnail. getView moves the shared cursor to the requested row, reuses or creates a
 * cell with a ViewHolder in its tag, and then calls bindView, which reads that current row. The
 * thumbnail loads through ImageDownloader, and a late image is applied only if the cell still
 * shows the same URL.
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

public class PhotoGallerySuggestionItemAdapter extends SimpleCursorAdapter {
	
	private Context m_context;
	private Cursor m_cursor;
	private LayoutInflater m_inflater;
	
	private ImageDownloader imDL;
	
	public PhotoGallerySuggestionItemAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		
		super(context, layout, c, from, to);
		
		m_cursor = c;
		m_context = context;
		
		m_inflater = LayoutInflater.from(context);
		imDL = ImageDownloader.getInstance();
		
	}
	
	public class ViewHolder implements ImageDownloader.ImageReadyListener {
		
		TextView itemText;
		ImageView itemImage;
		
		public void imageReady(String url, Bitmap image) {
			if (image != null) {
				if (((String) this.itemImage.getTag()).contentEquals(url)) {
					this.itemImage.setImageBitmap(image);
				}
			}
		}
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// The title is read from m_cursor, which getView passes in as cursor, so both refer to the
		// row positioned in getView.
		holder.itemText.setText(m_cursor.getString(2));
		// The thumbnail URL is columns 3 and 4 joined, and it is stored in the tag for the check
		// in imageReady.
		String imageUrl = cursor.getString(3) + cursor.getString(4);
		holder.itemImage.setTag(imageUrl);
		
		Bitmap img = imDL.getImage(imageUrl, holder);
		if (img != null) {
			holder.itemImage.setImageBitmap(img);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cursor must be positioned before bindView, because bindView reads whichever row is
		// current.
		m_cursor.moveToPosition(position);
		
		ViewHolder holder;
		
		if (convertView == null) {

			convertView = m_inflater.inflate(R.layout.photogallery_suggestion_item, parent, false);
			holder = new ViewHolder();
	        holder.itemImage = (ImageView) convertView.findViewById(R.id.grid_item_image);
	        holder.itemText = (TextView) convertView.findViewById(R.id.grid_item_text);
			convertView.setTag(holder);
		
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(convertView, m_context, m_cursor);
		
		return convertView;
	}

}
