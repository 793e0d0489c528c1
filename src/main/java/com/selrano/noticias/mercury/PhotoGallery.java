/*
 * Represents a photo gallery item and stores it in the photogallery table through the content
 * resolver. loadData fills the fields from a parsed attribute map, and insertToDatabase and
 * updateDatabase write a row keyed by item ID and parent container. The static saveItem copies a
 * gallery row into the SAVED container together with its resized images and photos, first
 * downloading and parsing the gallery's own container when the container table lacks it.
 * deleteFromDatabase removes resized images, then gallery photos, then the gallery row, and also
 * the gallery's container data when the target is not SAVED.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.NoticiasAppContext.StaticContainer;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;
import com.selrano.noticias.httprestclient.HttpRestClient;
import com.selrano.noticias.httprestclient.HttpRestClient.RequestMethod;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 
 * Class to handle a gallery item from Mercury
 * 
 *
 */
public class PhotoGallery extends PublishedItem implements DatabaseUpdater {

	public final static String TAG = "PhotoGallery";
	public final static Integer COVER_IMAGE_ID = 10305;
	public final static Integer COVER_SMALL_IMAGE_ID= 10306;
	private Integer m_containerID = 0;
	private String m_caption = "";
	private String m_shareURL = "";
		
	/**
	 * Constructor	 
	 * @param parent
	 * @param itemID
	 */
	public PhotoGallery(PublishingContainer parent, Integer itemID) {
		super(parent, itemID);
		m_itemType = ItemType.GALLERY;
		
	}

	@Override
	public Integer getImageID() {
		// Looks up m_childrenItems under the COVER_SMALL_IMAGE_ID key and returns null when the
		// gallery has no such child.
		return m_childrenItems.containsKey(COVER_SMALL_IMAGE_ID)?m_childrenItems.get(COVER_SMALL_IMAGE_ID):null;
	}

	@Override
	public String getSubTitle() {		
		return m_caption;
	}

	/**
	 * Integer.valueOf throws NumberFormatException when StatusCode, ExpressedVersionNumber,
	 * TtlSeconds or ContainerID is missing or not numeric, so the parser must supply all four.
	 */
	@Override
	public void loadData(HashMap<String, String> attributes) {

		m_itemName = attributes.get("ItemName");
		m_statusCode = Integer.valueOf(attributes.get("StatusCode"));
		m_expressedVersionNumber = Integer.valueOf(attributes.get("ExpressedVersionNumber"));
		m_ttlSeconds = Integer.valueOf(attributes.get("TtlSeconds"));
		m_trackingImage = attributes.get("trackingImage");
		m_sectionTrackingURL = attributes.get("SectionTrackingURL");
		m_caption = attributes.get("Caption");
		m_containerID = Integer.valueOf(attributes.get("ContainerID"));		
		attributes.get("LastUpdated");
		m_shareURL = attributes.get("ShareURL");
	}
	
	/**
	 * Copies the gallery, its resized images and its photos into the saved items container,
	 * fetching the gallery's container from the server if it is not cached yet.
	 * @param containerID
	 * @param itemID
	 * @return true if the gallery was saved
	 */
	public static Boolean saveItem(Integer containerID, Integer itemID) {
		
		Boolean saved = false;
		Cursor savedRow;
		String where = "";
		Integer numRowsUpdated = 0;
		
		Cursor containerCursor;
		Integer galleryContainerID = 0;
		String request = "";
		InputStream responseInputStream = null;
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values;
		
		String[] projection = new String[] {
				"_id",
				"pg_item_id",		
				"pg_item_name",
				"pg_item_caption",
				"pg_item_container_id",
				"pg_item_tracking_img",
				"pg_publisher_container_id",
				"pg_item_section_tracking_url",
				"pg_item_share_url"
			};
		
		
		// select the gallery by item ID within the given container
		String selection = "tbl_photogallery_list.pg_item_id" + " = " + itemID +
			" AND " + "tbl_photogallery_list.pg_publisher_container_id" + " = " + containerID;
		
		savedRow = cResolver.query(ContentListMetaData.ContentList.PHOTOGALLERY_URI, projection, 
				selection, null, null);

		// We found the row that matched
		if (savedRow != null) {
			if (savedRow.moveToFirst()) {
							
				values = new ContentValues();
				// The gallery's own container, which holds its photos; it differs from
				// containerID, the container that lists the gallery.
				galleryContainerID = savedRow.getInt(4);
								
				values.put("pg_item_id", savedRow.getInt(1));
				values.put("pg_item_name", savedRow.getString(2));
				values.put("pg_item_caption", savedRow.getString(3));
				values.put("pg_item_container_id", savedRow.getInt(4));
				values.put("pg_item_tracking_img", savedRow.getString(5));
				values.put("pg_publisher_container_id", NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED));
				values.put("pg_item_section_tracking_url", savedRow.getString(7));
				values.put("pg_item_share_url", savedRow.getString(8));
				
				// update the saved copy of the record
				where = "tbl_photogallery_list.pg_item_id" + " = " + itemID +
					" AND " + "tbl_photogallery_list.pg_publisher_container_id" + " = " + 
					NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
				
				// Update-then-insert keeps a single SAVED row per gallery; the insert result is
				// not checked.
				numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.PHOTOGALLERY_URI, values, where, null);
				if (numRowsUpdated <= 0) {
					// we were unable to update any rows
					// insert a new row
					cResolver.insert(ContentListMetaData.ContentList.PHOTOGALLERY_URI, values);
				}
					
				// Resized images are copied using the original containerID.
				if (ResizedImage.saveItems(itemID, containerID)) {
					saved = true;
				} else {
					savedRow.close();
					saved = false;
					return saved;									
				}
										
				// If this query returns null, the photo step is skipped and the method still
				// returns true from the resized-image step.
				containerCursor = cResolver.query(ContentListMetaData.ContentList.CONTAINER_URI, 
						new String[] {"_id", "container_version"},
						"tbl_container_list.container_id" + " = " + galleryContainerID, null, null);
				if (containerCursor != null) {
					// With no container row yet, the gallery's container is registered with the
					// gallery as its parent, then downloaded and parsed synchronously so its
					// photos exist locally before GalleryPhoto.saveItem runs.
					if (!(containerCursor.getCount() > 0)) {
						request = M3Manager.getDataManagerInstance().fetchContainerUrlRequest(itemID, galleryContainerID);
						System.out.println("Generated Request - " + request);
			    		
			    		HttpRestClient httpClient = new HttpRestClient(request);
						
						try {
							// Any exception from the request ends the save with false.
							httpClient.execute(RequestMethod.GET);
			            } catch (Exception e) {
			            	System.out.println(" Exception - " + e);
			            	containerCursor.close();
			            	savedRow.close();
			            	saved = false;
			            	return saved;
			            }
						
						responseInputStream = httpClient.getInputStream();
			    		
						M3Manager.getDataManagerInstance().handleRequestResponse(responseInputStream);	    		
					}
					
					if (GalleryPhoto.saveItem(itemID, galleryContainerID)) {
						saved = true;
					} else {
						containerCursor.close();
						savedRow.close();
						saved = false;
		            	return saved;
					}					
					containerCursor.close();
				}
								
			}
			savedRow.close();
		}
		return saved;
	}

	@Override
	public void insertToDatabase() {
		
		// The publisher container column takes the parent's ID, so the same gallery can have one
		// row per listing container.
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values = new ContentValues();
		
		
		values.put("pg_item_id", m_itemID);
		values.put("pg_item_name", m_itemName);
		values.put("pg_item_caption", m_caption);
		values.put("pg_item_container_id", m_containerID);
		values.put("pg_item_tracking_img", m_trackingImage);
		values.put("pg_publisher_container_id", m_parent.getItemID());
		values.put("pg_item_section_tracking_url", m_sectionTrackingURL);
		values.put("pg_item_share_url", m_shareURL);
		
		cResolver.insert(ContentListMetaData.ContentList.PHOTOGALLERY_URI, values);		
	}

	@Override
	public void updateDatabase() {
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		Integer numRowsUpdated = 0;
		ContentValues values = new ContentValues();
		String where = "";
		
		values.put("pg_item_id", m_itemID);
		values.put("pg_item_name", m_itemName);
		values.put("pg_item_caption", m_caption);
		values.put("pg_item_container_id", m_containerID);
		values.put("pg_item_tracking_img", m_trackingImage);
		values.put("pg_publisher_container_id", m_parent.getItemID());
		values.put("pg_item_section_tracking_url", m_sectionTrackingURL);
		values.put("pg_item_share_url", m_shareURL);

		where = "tbl_photogallery_list.pg_item_id" + " = " + m_itemID.toString() + 
				" AND " + "tbl_photogallery_list.pg_publisher_container_id" + " = " + m_parent.getItemID();
		
		numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.PHOTOGALLERY_URI, values, where, null);
		if (numRowsUpdated <= 0) {
			// we were unable to update any rows
			// insert a new row
			cResolver.insert(ContentListMetaData.ContentList.PHOTOGALLERY_URI, values);
		}		
	}	
	
	public static Boolean deleteItem(Integer itemID) {
		// Deletes only the copy held in the SAVED container.
		Integer containerID = NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
		return deleteFromDatabase(containerID, itemID);
	}
	
	/**
	 * delete the item from the database
	 * @param containerID
	 * @param itemID
	 * @return true if the gallery row was deleted
	 */
	public static Boolean deleteFromDatabase(Integer containerID, Integer itemID) {
		Boolean deleted = false;
		Integer numRecordsDeleted = 0;
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		String selection = "";
		
		selection = "tbl_photogallery_list.pg_item_id" + " = " + itemID +
			" AND " + "tbl_photogallery_list.pg_publisher_container_id" + " = " + containerID;
		
		// delete any resized images first
		ResizedImage.deleteFromDatabase(containerID, itemID);
		// delete any galleryphotos
		GalleryPhoto.deleteFromDatabase(containerID, itemID);

		numRecordsDeleted = cResolver.delete(ContentListMetaData.ContentList.PHOTOGALLERY_URI, selection, null);
		if (numRecordsDeleted > 0) {
			// success
			Log.i(TAG, "Deleted Item : " + itemID);
			deleted = true;
		}							
		
		// we don't want to delete the gallery's container data if the containerID
		// belongs to the saved items list
		if (containerID != NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED)) {
			
			PublishingContainer.deleteContainerData(itemID);
		}
		// we signal a success if any rows were deleted
		return deleted;
	}
}
