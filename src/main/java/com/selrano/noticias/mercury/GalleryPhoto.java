/*
 * Represents one photo of a gallery and keeps its row in the gallery photo table. loadData fills
 * the fields, and insertToDatabase or updateDatabase writes a row tagged with the parent
 * container's ID. The static saveItem copies a gallery's photo rows from one container into the
 * SAVED static container and saves each photo's resized images with ResizedImage.saveItems.
 * deleteFromDatabase removes the resized images of each photo before it deletes the photo rows
 * themselves.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.util.HashMap;

public class GalleryPhoto extends PublishedItem implements DatabaseUpdater
{
	public static final String TAG							= "GalleryPhoto";
	/**
	 * Key in m_childrenItems under which the photo's image item ID is kept; getImageID and both
	 * write methods read it.
	 */
	private static final Integer PHOTO_IMG_ID   = 10316;

	public GalleryPhoto(PublishingContainer parent, Integer itemID)
	{
		super(parent, itemID);
		m_itemType	=	ItemType.GALLERY_PHOTO;
	}
	
	/**
	 * @return empty string
	 */
	@Override
	public String getSubTitle()
	{
		return "";
	}
	
	@Override
	public Integer getImageID()
	{
		// Returns null when no child is stored under the key, so callers must handle a missing
		// image.
		return (m_childrenItems.containsKey(PHOTO_IMG_ID))?
				m_childrenItems.get(PHOTO_IMG_ID) : null;
	}
	
	/**
	 * Load data into object
	 * @param attributes : Hash Map containing the item attributes
	 */
	public void	loadData(HashMap<String, String> attributes)
	{
		m_itemName					=				attributes.get("ItemName");
		m_statusCode				=				Integer.valueOf(attributes.get("StatusCode"));
		m_expressedVersionNumber	=				Integer.valueOf(attributes.get("ExpressedVersionNumber"));
		// All three numeric attributes must be present and numeric, or Integer.valueOf throws.
		m_ttlSeconds				=				Integer.valueOf(attributes.get("TtlSeconds"));
		m_trackingImage				=				attributes.get("trackingImage");
		m_sectionTrackingURL		=				attributes.get("SectionTrackingURL");
	}

	/**
	 * Copies every photo row of gallery parentID in container pubContainerID into the SAVED
	 * container, updating an existing copy or inserting a new one, and then saves that photo's
	 * resized images. It stops at the first photo whose images fail to save. It returns false if
	 * the query gives no cursor or no rows; otherwise it returns the image result of the last
	 * photo processed.
	 */
	public static Boolean saveItem(Integer parentID, Integer pubContainerID)
	{
		Boolean result							= false;
		Integer numRowsUpdated			= 0;

		ContentResolver cResolver   = NoticiasAppContext.getAppContext().getContentResolver();
    String cols[]               = new String[] {"_id",
    																						"photo_id",
    																						"photo_image_id",
    																						"photo_tracking_img",
    																						"photo_section_tracking_url",
    																						"photo_order",
    																						"photo_parent_gallery_id",
    																						"photo_publisher_container_id" };
    String selection            = "tbl_galleryphoto_list.photo_parent_gallery_id" +
    																	" = " + parentID + " AND " +
                                  "tbl_galleryphoto_list.photo_publisher_container_id" +
                                  " = " + pubContainerID;
    Cursor savedRow							= cResolver.query(ContentListMetaData.ContentList.GALLERY_PHOTO_URI,
    																											cols, 
    																											selection, 
    																											null, 
    																											null);
    
    if(null != savedRow)
    {
    	if(savedRow.moveToFirst())
    	{
    		while(savedRow.isAfterLast() == false)
    		{
    			ContentValues values		=  new ContentValues();
    			// Index 1 is photo_id because index 0 in cols is _id; the indices below follow the
    			// order of cols.
    			Integer currentItemID		=	savedRow.getInt(1);
    			
    			values.put("photo_id", savedRow.getInt(1));
    			values.put("photo_image_id", savedRow.getInt(2));
    			values.put("photo_tracking_img", savedRow.getString(3));
    			values.put("photo_section_tracking_url", savedRow.getString(4));
    			values.put("photo_order", savedRow.getInt(5));
    			values.put("photo_parent_gallery_id", savedRow.getInt(6));
    			// Only the container ID changes, which is what turns the row into a copy in the
    			// saved container.
    			values.put("photo_publisher_container_id", NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED));

    	  	// Targets the existing saved copy, so running the save again updates that copy instead
    	  	// of adding a duplicate.
    	  	String where 	= "tbl_galleryphoto_list.photo_id" +
    	  									" = " + currentItemID + " AND " +
    	  									"tbl_galleryphoto_list.photo_parent_gallery_id" +
    	  									" = " + parentID + " AND " +
    	  									"tbl_galleryphoto_list.photo_publisher_container_id" +
    	  									" = " + NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
    	  	numRowsUpdated	 		= cResolver.update( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, values, where, null);
    			if(numRowsUpdated <= 0)
    			{
    				cResolver.insert( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, values);
    			}
    			
    			// Overwritten for each photo, so only the last photo's image result is returned.
    			result	=	ResizedImage.saveItems(currentItemID, pubContainerID);
    	    
    	    if(result == false)
    	    {
    	    	break;
    	    }
    	    	
    	    savedRow.moveToNext();
    		}
    	}

    	savedRow.close();
    }
		return result;
	}
	
	public void insertToDatabase()
	{
		ContentResolver cResolver					=			NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values					= new ContentValues();
		values.put("photo_id",											m_itemID);
		values.put("photo_image_id", 								m_childrenItems.get(PHOTO_IMG_ID));
		values.put("photo_tracking_img",					m_trackingImage);
		values.put("photo_section_tracking_url",		m_sectionTrackingURL);
		values.put("photo_order",										m_publishedOrder);
		// The gallery ID comes from the parent's getParentID(), while the container ID comes from
		// the parent's own item ID.
		values.put("photo_parent_gallery_id",				m_parent.getParentID());
		values.put("photo_publisher_container_id",				m_parent.getItemID());
		cResolver.insert( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, values);
	}
	
	public void updateDatabase()
	{
		ContentResolver cResolver	=			NoticiasAppContext.getAppContext().getContentResolver();
		Integer numRowsUpdated = 0;

		ContentValues values		=   		new ContentValues();

		values.put("photo_id",											m_itemID);
		values.put("photo_image_id", 								m_childrenItems.get(PHOTO_IMG_ID));
		values.put("photo_tracking_img",					m_trackingImage);
		values.put("photo_section_tracking_url",		m_sectionTrackingURL);
		values.put("photo_order",										m_publishedOrder);
		values.put("photo_parent_gallery_id",				m_parent.getParentID());
		values.put("photo_publisher_container_id",				m_parent.getItemID());

		// The filter ignores the gallery ID, so it matches any row with this photo ID in the same
		// container.
		String where 	=  "tbl_galleryphoto_list.photo_id" +
  									" = " + m_itemID.toString() + " AND " +
  									"tbl_galleryphoto_list.photo_publisher_container_id" +
  									" = " + m_parent.getItemID();
		numRowsUpdated	 		= cResolver.update( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, values, where, null);
		if(numRowsUpdated <= 0)
		{
			cResolver.insert( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, values);
		}

		return;
	}
	
	/**
	 * Removes the saved copies of gallery parentItemID, meaning only the rows stored in the SAVED
	 * static container.
	 */
	public static Boolean deleteItem(Integer parentItemID)
	{
		Integer pubContID						=		NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
		
    return deleteFromDatabase(pubContID, parentItemID);
	}
	
	/**
	 * Returns true only when at least one photo row was deleted. If there is no cursor or no
	 * matching row, it returns false and attempts no delete.
	 */
	public static Boolean deleteFromDatabase(Integer pubContID, Integer parentItemID)
	{
		Boolean res 								= false;
		Integer numRowsDeleted      = 0;

		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
    String where              = "tbl_galleryphoto_list.photo_parent_gallery_id" +
    																	" = " + parentItemID + " AND " +
  																		"tbl_galleryphoto_list.photo_publisher_container_id" +
  																		" = " + pubContID;
    String cols[]             = new String[] {"photo_id"};
    // Photo IDs are read before any deletion, because resized images are deleted by photo ID, and
    // those IDs can no longer be queried once the photo rows are gone.
    Cursor photoCursor        = cResolver.query(ContentListMetaData.ContentList.GALLERY_PHOTO_URI,
    																						cols, 
    																						where, 
    																						null, 
    																						null);
    if(null != photoCursor)
    {
    	if(photoCursor.moveToFirst())
    	{
    		//Delete Images first
    		//Delete Images with this Photo ID
    		while(photoCursor.isAfterLast() == false)
    		{
    			ResizedImage.deleteFromDatabase(pubContID, photoCursor.getInt(0));
    			photoCursor.moveToNext();
    		}
    		
    		// One delete with the same filter removes every photo of the gallery in this container
    		// at once.
    		numRowsDeleted	 = cResolver.delete( ContentListMetaData.ContentList.GALLERY_PHOTO_URI, where, null);
    		if(numRowsDeleted > 0)
    		{
    			Log.i(TAG, "Deleting Items : Parent " + numRowsDeleted +  ":" + parentItemID);
    			res						 = true;
    		}
    	}
    	
    	photoCursor.close();
    }
    
    return res;
	}

}
