/*
 * Shows a list of content rows from a cursor, with one ad row placed at list position AD_POSITION
 * once the cursor holds more than AD_POSITION rows. getView picks the row type, inflates a new
 * layout each time, stores a holder in the view tag, moves the cursor to the matching row and then
 * calls bindView. bindView either requests an ad or fills an item row and wires its save toggle to
 * M3Manager. The adapter registers itself as M3Manager's transaction listener before each save or
 * delete, and keeps the progress dialog and holder of the latest request in fields so that
 * OnItemSaved and OnItemDeleted can dismiss the dialog and undo the toggle on failure.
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

import com.admarvel.android.ads.AdMarvelView;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.util.ImageDownloader;
import com.selrano.noticias.util.SaveDialogUtil;
import com.selrano.noticias.util.TrackerUtil;

import java.util.HashMap;
import java.util.Map;

public class ContentListWithAdCursorAdapter extends SimpleCursorAdapter implements M3Manager.MisNoticiasTransactionListener{
	
	/**
	 * Shared data manager used for checking saved state, the saved-item count, saving and
	 * deleting.
	 */
	private M3Manager MANAGER = M3Manager.getDataManagerInstance();
	
	/**
	 * List position taken by the ad row; rows at later positions read the cursor one row back.
	 */
	private static final int AD_POSITION = 3;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_AD = 1;
	private static final int NUM_TYPES = 2;
	
	/**
	 * Content-type codes from cursor column 5, each mapped to a type icon in bindView.
	 */
	private static final String ARTICLE_CONTENT_TYPE = "1008";
	private static final String PHOTOGALLERY_CONTENT_TYPE = "1011";
	private static final String VIDEO_CONTENT_TYPE = "1012";
	
	private Context m_context;
	private Cursor m_cursor;
	private LayoutInflater m_inflater;
	
	private String trackingImageURL;
	/**
	 * Progress dialog of the latest save or delete request; it is replaced on each click and
	 * dismissed by the transaction callbacks.
	 */
	private ProgressDialog m_processDialog;
	
	public class ViewHolder implements ImageDownloader.ImageReadyListener {
		TextView itemTitle;
		TextView itemSubLine;
		ImageView itemImage;
		ImageView itemTypeImage;
		ToggleButton itemSaveContent;
		
		/**
		 * Applies a downloaded image only if the ImageView is still tagged with the same URL, so a
		 * late download does not overwrite a row that now shows a different image.
		 */
		public void imageReady(String url, Bitmap image) {
			if (image != null) {
				if (((String) this.itemImage.getTag()).contentEquals(url)) {
					this.itemImage.setImageBitmap(image);
				}
			}
		}
	}
	
	/**
	 * Holder whose toggle the transaction callbacks revert; it always refers to the row of the
	 * most recent request.
	 */
	private ViewHolder m_savedItemHolder = null;

	public class AdMarvelViewHolder {
		AdMarvelView admarvelView;
	}
	public ContentListWithAdCursorAdapter(Context context, int layout, Cursor c, 
			String[] from, int[] to,String trackingImageURL) {

		super(context, layout, c, from, to);

		m_cursor = c;
		m_context = context;
		this.trackingImageURL = trackingImageURL;

		m_inflater = LayoutInflater.from(m_context);

	}

	@Override
	public void bindView(final View view, Context context, final Cursor cursor) {

		Object objView = view.getTag();
		
		ImageDownloader imDL = ImageDownloader.getInstance();
		

		// The view tag decides the branch: getView stores an AdMarvelViewHolder for the ad row and
		// a ViewHolder for item rows.
		if (objView instanceof AdMarvelViewHolder) {
			
			
			AdMarvelViewHolder adHolder = (AdMarvelViewHolder) view.getTag();
			Map<String, String> targetParams = null;
			// An empty or null tracking URL falls back to an empty map, so SIZE and CLIENT are
			// always sent.
			if(trackingImageURL !=null && trackingImageURL.length() >0){
				targetParams = TrackerUtil.getTargetParamsFromTrackingImage(trackingImageURL);
			}else{
				targetParams = new HashMap<String, String>();
			}
		    targetParams.put("SIZE", "MID");
		    targetParams.put("CLIENT", "ANDROID");
		    
			// No ad request is made while offline, so the ad view stays empty.
			if(NoticiasAppContext.checkInternetConnection()==true){
				adHolder.admarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", "YOUR_ADMARVEL_SITE_ID");
			}

		}
		else {
			
			
			final ViewHolder holder = (ViewHolder) view.getTag();
			// Cursor columns used here: 1 title, 2 sub line, 3 and 4 image URL parts, 5 content
			// type, 6 item id and 7 container id.
			holder.itemTitle.setText(cursor.getString(1));
			holder.itemSubLine.setText(cursor.getString(2));
			
			String imageUrl = "";
			if (!cursor.isNull(3)) {
				imageUrl = imageUrl + cursor.getString(3);
				if (!cursor.isNull(4)) {
					imageUrl = imageUrl + cursor.getString(4);
				}
			}
			
			// The tag must be set before getImage, because imageReady compares against it when the
			// download finishes.
			holder.itemImage.setTag(imageUrl);
			Bitmap img = imDL.getImage(imageUrl, holder);
			if (img != null) {
				holder.itemImage.setImageBitmap(img);
			}
			
			String contentType = cursor.getString(5);
			if (contentType.equals(ARTICLE_CONTENT_TYPE)) {
				holder.itemTypeImage.setImageResource(R.drawable.content_icon_article);
			}
			else if (contentType.equals(PHOTOGALLERY_CONTENT_TYPE)) {
				holder.itemTypeImage.setImageResource(R.drawable.content_icon_photo);
			}
			else if (contentType.equals(VIDEO_CONTENT_TYPE)) {
				holder.itemTypeImage.setImageResource(R.drawable.content_icon_video);
			}
			
			final Integer currItem = cursor.getInt(6);
			final Integer currContainer = cursor.getInt(7);
			
			// Only the saved state is set here; an unsaved item relies on the toggle starting
			// unchecked in the newly inflated layout.
			if(MANAGER.isItemSaved(currItem)) {
				holder.itemSaveContent.setChecked(true);
			}
			
			holder.itemSaveContent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The toggle has already flipped when onClick runs, so checked means the user
					// asked to save and unchecked means delete.
					if (holder.itemSaveContent.isChecked()) {

						// With 20 or more saved items the save is refused and the toggle is set
						// back to unchecked.
						if (MANAGER.getNumSavedItems()>= 20) {
							SaveDialogUtil objSaveDialogUtil = new SaveDialogUtil(m_context);
							objSaveDialogUtil.ShowSavedLimitDialog();
							holder.itemSaveContent.setChecked(false);
							
						}
						else if(SaveDialogUtil.isSavedDialogShow()){
							final SaveDialogUtil objSaveDialogUtil = new SaveDialogUtil(m_context);
							objSaveDialogUtil.ShowSavedDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									boolean isOkClicked = objSaveDialogUtil.isOkClick();
									if(isOkClicked){
										// The listener, dialog and holder must be set before
										// saveItem so the callback finds them when the save
										// completes.
										MANAGER.setMisNoticiasTransactionListener(ContentListWithAdCursorAdapter.this);
										m_processDialog = ProgressDialog.show(m_context, "",m_context.getString(R.string.please_wait), true);
										m_processDialog.setCancelable(false);
										m_savedItemHolder = holder;
										MANAGER.saveItem(currContainer, currItem);
									}
									else{
										holder.itemSaveContent.setChecked(false);
									}
								}
							});
						}
						else{
							MANAGER.setMisNoticiasTransactionListener(ContentListWithAdCursorAdapter.this);
							m_processDialog = ProgressDialog.show(m_context, "",m_context.getString(R.string.please_wait), true);
							m_processDialog.setCancelable(false);
							m_savedItemHolder = holder;
							MANAGER.saveItem(currContainer, currItem);
						}
					}
					else {
						MANAGER.setMisNoticiasTransactionListener(ContentListWithAdCursorAdapter.this);
						m_processDialog = ProgressDialog.show(m_context, "",m_context.getString(R.string.please_wait), true);
						m_processDialog.setCancelable(false);
						m_savedItemHolder = holder;
						MANAGER.deleteItem(currItem);
					}
				}
			});
		
		}
	}

	@Override
	public int getCount() {
		
		// Worked counts: 0 rows give 0, 3 rows give 3 with no ad, and 5 rows give 6, where
		// position 3 is the ad and position 5 shows cursor row 4.
		return  m_cursor.getCount() > 0 ? (m_cursor.getCount() > AD_POSITION ? m_cursor.getCount() + 1 : m_cursor.getCount()) : 0; //Allow the adapter to have an extra row for Ad if the resultset has more than AD_POSITION items. 
	}

	@Override
	public int getItemViewType(int position) {
		
		return position == AD_POSITION ? TYPE_AD : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		
		return NUM_TYPES;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		// Positions after the ad shift back by one; at the ad position the cursor moves to row 3,
		// but the ad binding does not read it.
		if (position > AD_POSITION) {
			m_cursor.moveToPosition(position - 1);
		}
		else {
			m_cursor.moveToPosition(position);
		}
		
	    // A new view is inflated for every call and convertView is ignored, so every row gets a
	    // new holder and a new click listener.
	    switch (type) {
	      case TYPE_ITEM:
	        convertView = m_inflater.inflate(R.layout.list_content_item_layout, parent, false);
	        ViewHolder holder = new ViewHolder();
	        holder.itemTitle = (TextView) convertView.findViewById(R.id.txtContentTitle);
	        holder.itemSubLine = (TextView) convertView.findViewById(R.id.txtContentSubLine);
	        holder.itemImage = (ImageView) convertView.findViewById(R.id.img_content);
	        holder.itemTypeImage = (ImageView) convertView.findViewById(R.id.contenttypeicon);
	        holder.itemSaveContent = (ToggleButton) convertView.findViewById(R.id.btnSaveContent);
	        convertView.setTag(holder);
	        break;
	      
	      case TYPE_AD:
	        convertView = m_inflater.inflate(R.layout.admarvel_adview, parent, false);
	        AdMarvelViewHolder adHolder = new AdMarvelViewHolder();
	        adHolder.admarvelView = (AdMarvelView) convertView.findViewById(R.id.ad);
	        convertView.setTag(adHolder);
	        break;
	    }

	    bindView(convertView, m_context, m_cursor);

	    return convertView;
	}

	@Override
	public void OnItemSaved(Boolean status) {
		Log.i("Loultimo list","Called Listener");
		
		if(m_processDialog!=null){
			m_processDialog.dismiss();
		}
		// A failed save unchecks the toggle of the row that started the request.
		if (status == false) {
			
			m_savedItemHolder.itemSaveContent.setChecked(false);
		}
		
	}

	@Override
	public void OnItemDeleted(Integer itemDeleted) {
		if(m_processDialog!=null){
			m_processDialog.dismiss();
		}
		// A result of zero or less is treated as no deletion and re-checks the toggle.
		if (itemDeleted <=0 ) {
		
			m_savedItemHolder.itemSaveContent.setChecked(true);
		}
		
	}
}
