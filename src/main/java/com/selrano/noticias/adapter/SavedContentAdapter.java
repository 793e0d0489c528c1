/*
 * Binds saved-content cursor rows to list items showing a title, a subline, a downloaded thumbnail
 * and a content-type icon, plus a checkbox per row in selection mode. getView inflates a new row
 * every time, fills a ViewHolder, and calls bindView on the cursor moved to that position.
 * Checkbox and row clicks add or remove the row's item id in a shared deletion list. After each
 * change, the whole list is passed to the registered SavedContentDeletionListener. The list lives
 * as long as the adapter, so rebinding a row restores its checked state from it.
 */
package com.selrano.noticias.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selrano.noticias.R;
import com.selrano.noticias.util.ImageDownloader;

import java.util.ArrayList;

public class SavedContentAdapter extends SimpleCursorAdapter  {
	private Cursor m_cursor;
	private Context m_context;
	private LayoutInflater m_inflater;
	private ImageDownloader imDL;
	private int m_mode = 0;
	private SavedContentDeletionListener m_listener;
	/**
	 * Item ids (cursor column 6) the user has checked. bindView reads it to restore checkbox
	 * state, and both click handlers change it.
	 */
	private ArrayList <Integer> m_deleteList = new ArrayList<Integer>();

	
	/**
	 * Receives the full current deletion list after every toggle, not just the id that changed.
	 */
	public interface SavedContentDeletionListener {
		public void processDeletionList(ArrayList <Integer> deletionList);
	}
	
	private static final String VIDEO_CONTENT_TYPE = "1012";
	private static final String ARTICLE_CONTENT_TYPE = "1008";
	private static final String PHOTOGALLERY_CONTENT_TYPE = "1011";
	

	/**
	 * Also serves as the download callback, so a late bitmap is applied only if the ImageView's
	 * tag still holds the same URL.
	 */
	public class ViewHolder implements ImageDownloader.ImageReadyListener{
		TextView itemTitle;
		TextView itemSubLine;
		ImageView itemImage;
		ImageView itemTypeImage;
		CheckBox  itemSelector;

		@Override
		public void imageReady(String sourceUrl, Bitmap imageBitmap) {
			if(imageBitmap != null){
				if(((String)itemImage.getTag()).contentEquals(sourceUrl))
				{
					itemImage.setImageBitmap(imageBitmap);
				}
			}
		}
	}


	public SavedContentAdapter(Context context, int layout, Cursor c, String [] from, 
			int[] to, int mode) 
	{
		super(context, layout, c, from, to);
		m_cursor = c; 
		m_context = context;
		m_mode = mode;
		m_inflater = LayoutInflater.from(m_context);
		imDL = ImageDownloader.getInstance();
	}
	
	/**
	 * Must be set before any row is clicked in a checkbox-visible mode, because both click
	 * handlers call the listener without a null check.
	 */
	public void setDeletionListListener(SavedContentDeletionListener listener) {
		m_listener = listener;
	}

	@Override
	public int getCount() {
		return m_cursor.getCount();
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		holder.itemTitle.setText(cursor.getString(1));
		holder.itemSubLine.setText(cursor.getString(2));
		// The URL is column 3 followed by column 4; for example "img/" and "a.jpg" give
		// "img/a.jpg". Column 4 is ignored when column 3 is null.
		String imageURL="";
		if (!cursor.isNull(3))
		{
			imageURL+=cursor.getString(3);
			if(!cursor.isNull(4))
			{
				imageURL += cursor.getString(4);
			}
		}
		
		// The tag is set before the request so imageReady can match the URL. A cached bitmap is
		// shown at once; otherwise the holder is called back later.
		holder.itemImage.setTag(imageURL);
		Bitmap img=imDL.getImage(imageURL, holder);
		if(img!=null){
			holder.itemImage.setImageBitmap(img);
		}
		
		// Type ids other than the three constants leave the icon as inflated.
		String typeId=cursor.getString(5);	
		if(typeId.equals(ARTICLE_CONTENT_TYPE)){//Articulo
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_article);
		}
		else if(typeId.equals(PHOTOGALLERY_CONTENT_TYPE)){//Photo gallery
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_photo);
		}else if(typeId.equals(VIDEO_CONTENT_TYPE)){//Video
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_video);
		}
		
		final Integer currItem = cursor.getInt(6);
		// Selection is restored from the list because every bind starts from a freshly inflated
		// view.
		if (m_deleteList.contains(currItem))
		{
			holder.itemSelector.setChecked(true);
		}
		else
		{
			holder.itemSelector.setChecked(false);
		}
		
		// Only mode 1 makes the whole row toggle. Other non-zero modes show the checkbox, but only
		// the checkbox itself responds to taps.
		if(m_mode == 1)
		{
			view.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) 
				{
					ViewHolder holder = (ViewHolder) view.getTag();

					if(holder.itemSelector.isChecked())
					{
						holder.itemSelector.setChecked(false);
					}
					else 
					{
						holder.itemSelector.setChecked(true);
					}

					if(holder.itemSelector.isChecked())
					{
						m_deleteList.add(currItem);
					}
					else
					{
						// currItem is an Integer, so this calls remove(Object) and deletes the id
						// itself, not the element at index currItem.
						m_deleteList.remove(currItem);
					}
					m_listener.processDeletionList(m_deleteList);
				}
			});
		}

		// A direct tap has already flipped the checkbox, so its new state decides whether to add
		// or remove.
		holder.itemSelector.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(holder.itemSelector.isChecked())
				{
					m_deleteList.add(currItem);
				}
				else
				{
					m_deleteList.remove(currItem);
				}
				m_listener.processDeletionList(m_deleteList);
				
			}
		});
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		m_cursor.moveToPosition(position);
		View view=m_inflater.inflate(R.layout.guardadas_list_item, parent, false);
		ViewHolder holder=new ViewHolder();
		holder.itemTitle=(TextView)view.findViewById(R.id.txtGuardItemTitle);
		holder.itemSubLine=(TextView)view.findViewById(R.id.txtGuardSubLine);
		holder.itemImage=(ImageView)view.findViewById(R.id.imgGuardItemImage);
		holder.itemTypeImage=(ImageView)view.findViewById(R.id.imgGuardContentType);
		holder.itemSelector=(CheckBox)view.findViewById(R.id.chkBxGuardItem);
		// In mode 0 the checkbox is gone, so nothing can be selected.
		if (m_mode == 0)
		{
			holder.itemSelector.setVisibility(View.GONE);
		}
		else
		{
			holder.itemSelector.setVisibility(View.VISIBLE);
		}
		view.setTag(holder);
		bindView(view, m_context, m_cursor);
		return view;
	}

}
