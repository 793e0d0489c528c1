/*
 * Shows a section's content items from a cursor with a save toggle per row, and turns toggle taps
 * into save or delete requests on the shared M3Manager instance. Checking a toggle asks for a
 * save, subject to a 20-item cap and an optional confirmation dialog; unchecking asks for a
 * delete. While a request runs, a non-cancelable progress dialog is shown and the row's holder is
 * kept in m_savedItemHolder. The manager reports back through OnItemSaved or OnItemDeleted. Both
 * dismiss the dialog and revert the toggle when the request failed.
 */
package com.selrano.noticias.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrano.noticias.R;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.SaveDialogUtil;

public class SectionContentAdapter extends SimpleCursorAdapter implements M3Manager.MisNoticiasTransactionListener{
	private Cursor m_cursor;
	private Context m_context;
	private M3Manager MANAGER = M3Manager.getDataManagerInstance();
	private LayoutInflater m_inflater;
	/**
	 * Created when a request starts and dismissed by the matching result callback.
	 */
	private ProgressDialog m_processDialog;
	private ImageDownloader imDL ;
	private static final String TAG = "SectionContentAdapter";


	/**
	 * Also the image callback: a bitmap is applied only while the ImageView's tag still holds the
	 * URL it was requested for.
	 */
	public class ViewHolder implements ImageDownloader.ImageReadyListener{
		TextView itemTitle;
		TextView itemSubLine;
		ImageView itemImage;
		ImageView itemTypeImage;
		ToggleButton itemSaveContent;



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

	private static final String VIDEO_CONTENT_TYPE = "1012";
	private static final String ARTICLE_CONTENT_TYPE = "1008";
	private static final String PHOTOGALLERY_CONTENT_TYPE = "1011";
	/**
	 * Holder of the row whose request is in flight. It is a single field, so it always refers to
	 * the most recent request; the modal progress dialog keeps the user from starting another
	 * meanwhile.
	 */
	private ViewHolder m_savedItemHolder = null;


	public SectionContentAdapter(Context context, int layout, Cursor c, String [] from, int[] to) {
		super(context, layout, c, from, to);
		m_cursor = c; 
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		// Registers for save and delete results. Each request registers again, so results come
		// back to the adapter that started it.
		MANAGER.setMisNoticiasTransactionListener(this);
		imDL = ImageDownloader.getInstance();
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		holder.itemTitle.setText(cursor.getString(1));
		holder.itemSubLine.setText(cursor.getString(2));
		// The URL is column 3, followed by column 4 only when column 3 is present.
		String imageURL="";
		if (!cursor.isNull(3))
		{
			imageURL+=cursor.getString(3);
			if(!cursor.isNull(4))
			{
				imageURL += cursor.getString(4);
			}
		}

		holder.itemImage.setTag(imageURL);
		Bitmap img=imDL.getImage(imageURL, holder);
		if(img!=null){
			holder.itemImage.setImageBitmap(img);
		}


		String typeId=cursor.getString(5);	
		if(typeId.equals(ARTICLE_CONTENT_TYPE)){//Articulo
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_article);
		}
		else if(typeId.equals(PHOTOGALLERY_CONTENT_TYPE)){//Photo gallery
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_photo);
		}else if(typeId.equals(VIDEO_CONTENT_TYPE)){//Video
			holder.itemTypeImage.setImageResource(R.drawable.content_icon_video);
		}
		// Column 6 is the item id used for both save and delete; column 7 is its container, needed
		// only for saving.
		final Integer currItem=cursor.getInt(6);
		final Integer currContainer = cursor.getInt(7);

		// This only ever sets the toggle to checked. An unsaved item relies on getView supplying a
		// freshly inflated toggle.
		if(MANAGER.isItemSaved(currItem))
		{
			holder.itemSaveContent.setChecked(true);
		}

		holder.itemSaveContent.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// isChecked already reflects the tap, so a checked toggle means the user wants to
				// save.
				if(holder.itemSaveContent.isChecked()) 
				{
					// Cap check: with 20 items already saved, the 21st is refused, the limit
					// dialog is shown, and the toggle is turned back off.
					if (MANAGER.getNumSavedItems() >= 20)
					{
						new SaveDialogUtil(m_context).ShowSavedLimitDialog();
						holder.itemSaveContent.setChecked(false);
					}
					else 
					{
						// When the confirmation dialog is enabled, saving waits for it to be
						// dismissed. A dismissal without OK reverts the toggle instead.
						if(SaveDialogUtil.isSavedDialogShow()){
							final SaveDialogUtil objSaveDialogUtil = new SaveDialogUtil(m_context);			
							objSaveDialogUtil.ShowSavedDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {							
								@Override
								public void onDismiss(DialogInterface dialog) {
									boolean isOkClicked = objSaveDialogUtil.isOkClick();
									if(isOkClicked)
									{	
										MANAGER.setMisNoticiasTransactionListener(SectionContentAdapter.this);
										m_processDialog = ProgressDialog.show(m_context, "", 
												m_context.getString(R.string.please_wait), true);
										// Non-cancelable, so the dialog stays until OnItemSaved
										// dismisses it.
										m_processDialog.setCancelable(false);
										m_savedItemHolder = holder;
										MANAGER.saveItem(currContainer, currItem);
									}else{
										holder.itemSaveContent.setChecked(false);
									}						
								}
							});

						}else{
							MANAGER.setMisNoticiasTransactionListener(SectionContentAdapter.this);
							m_processDialog = ProgressDialog.show(m_context, "", 
									m_context.getString(R.string.please_wait), true);
							m_processDialog.setCancelable(false);
							m_savedItemHolder = holder;
							MANAGER.saveItem(currContainer, currItem);
						}					
					}
				}
				else 
				{
					// Unchecking deletes by item id alone. OnItemDeleted checks the toggle again
					// if nothing was removed.
					MANAGER.setMisNoticiasTransactionListener(SectionContentAdapter.this);
					m_processDialog = ProgressDialog.show(m_context, "", 
							m_context.getString(R.string.please_wait), true);
					m_processDialog.setCancelable(false);
					m_savedItemHolder = holder;
					Log.i(TAG, "Deleted Item = "+String.valueOf(currItem)+" Container = "+String.valueOf(currContainer));
					MANAGER.deleteItem(currItem);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return m_cursor.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		m_cursor.moveToPosition(position);
		View view=m_inflater.inflate(R.layout.list_content_item_layout, parent, false);
		ViewHolder holder=new ViewHolder();
		holder.itemTitle=(TextView)view.findViewById(R.id.txtContentTitle);
		holder.itemSubLine=(TextView)view.findViewById(R.id.txtContentSubLine);
		holder.itemImage=(ImageView)view.findViewById(R.id.img_content);
		holder.itemTypeImage=(ImageView)view.findViewById(R.id.contenttypeicon);
		holder.itemSaveContent=(ToggleButton)view.findViewById(R.id.btnSaveContent);
		view.setTag(holder);
		bindView(view, m_context, m_cursor);
		return view;
	}

	@Override
	public void OnItemSaved(Boolean status) 
	{
		 // Dismisses the wait dialog. A false status means the save failed, so the remembered
		 // row's toggle is unchecked again.
		 if (m_processDialog != null)
		    	m_processDialog.dismiss();
		    if (status == false)
		    {
		    	m_savedItemHolder.itemSaveContent.setChecked(false);
		    }
	}

	@Override
	public void OnItemDeleted(Integer itemDeleted) 
	{
		 // Dismisses the wait dialog. A result of zero or less is taken as no deletion, so the
		 // toggle is checked again.
		 if (m_processDialog != null)
		    	m_processDialog.dismiss();
		    if (itemDeleted <= 0)
		    {
		    	m_savedItemHolder.itemSaveContent.setChecked(true);
		    }
	}
}
