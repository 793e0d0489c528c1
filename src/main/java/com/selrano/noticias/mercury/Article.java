/*
 * Represents a news article filled from a map of string attributes and stored through the app's
 * content resolver in the article list table, where a row is identified by the pair of article ID
 * and publishing container ID. loadData fills the fields, then insertToDatabase or updateDatabase
 * writes them, looking up child image IDs by the image-role constants. Static helpers copy a
 * stored article into the saved container, or delete an article row together with its resized
 * images.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Article extends PublishedItem implements DatabaseUpdater
{
	/**
	 * Keys into m_childrenItems that pick a child image ID by its role; the grid key feeds
	 * getImageID, and the inline and zoom keys are written with each row.
	 */
	public static final Integer LIST_IMAGE_ID = 10264;
	public static final Integer GRID_IMAGE_ID = 10265;
	public static final Integer SECTION_FRONT_IMAGE_ID = 10266;
	public static final Integer INLINE_IMAGE_ID = 10267;
	public static final Integer ZOOM_IMAGE_ID = 10268;
	
	private String m_subTitle = "";
	private String m_source = "";
	private String m_lead = "";
	private String m_body = "";
	private String m_lastUpdated = "";
	private String m_shareURL = "";
	
	/**
	 * Fixes the item type to ARTICLE; the parent container's ID later forms part of every database
	 * key for this row.
	 */
	public Article(PublishingContainer parent, Integer itemID)
	{
		super(parent, itemID);
		m_itemType = ItemType.ARTICLE;
	}
	
	public String getSubTitle()
	{
		return m_subTitle;
	}
	
	public String getLead()
	{
		return m_lead;
	}
	
	public String getBody()
	{
		return m_body;
	}
	
	/**
	 * Returns the grid image's child ID, or null when the article has no child under
	 * GRID_IMAGE_ID.
	 */
	public Integer getImageID()
	{
		return m_childrenItems.containsKey(GRID_IMAGE_ID)?m_childrenItems.get(GRID_IMAGE_ID):null;
	}

	
	/**
	 * StatusCode, ExpressedVersionNumber and TtlSeconds must be present numeric strings, since
	 * Integer.valueOf throws NumberFormatException on null or non-numeric text; a missing text key
	 * sets its field to null.
	 */
	@Override
	public void loadData(HashMap<String, String> attributes)
	{
		m_itemName = attributes.get("ItemName");
		m_statusCode = Integer.valueOf(attributes.get("StatusCode"));
		m_expressedVersionNumber = Integer.valueOf(attributes.get("ExpressedVersionNumber"));
		m_ttlSeconds = Integer.valueOf(attributes.get("TtlSeconds"));
		m_trackingImage = attributes.get("trackingImage");
		m_sectionTrackingURL = attributes.get("SectionTrackingURL");
		
		m_subTitle = attributes.get("SubTitle");
		attributes.get("ByLine");
		m_source = attributes.get("Source");
		attributes.get("DateLine");
		m_lead = attributes.get("Lead");
		m_body = attributes.get("Body");
		m_lastUpdated = attributes.get("LastUpdated");
		m_shareURL = attributes.get("ShareURL");
	}
	
	@Override
	public void printData()
	{
		super.printData();
		
		Log.i("Article", "Sub Title : "+m_subTitle);
		Log.i("Article", "Source : "+m_source);
		Log.i("Article", "Lead : "+m_lead);
		Log.i("Article", "Content : "+m_body);

	}
	
	/**
	 * Turns the last-updated text from a US month/day/year 12-hour clock with AM/PM into a
	 * sortable year-month-day 24-hour form; on a parse failure the fixed placeholder value is
	 * returned, so the date column still gets a value.
	 */
	private String dateFormatter(String date){
		SimpleDateFormat currFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = "0001-01-01 01:01:01";
		try {
			Date parsedDate = currFormat.parse(m_lastUpdated);
			formattedDate = newFormat.format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Inserts without checking for an existing row; use updateDatabase when the article may
	 * already be stored in this container.
	 */
	@Override
	public void insertToDatabase() {
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put( "article_id", m_itemID );
		values.put( "article_title", m_itemName );
		values.put( "article_subtitle", m_subTitle );
		values.put( "article_source", m_source );
		values.put( "article_lead", m_lead );
		values.put( "article_body", m_body );
		values.put( "article_date", dateFormatter(m_lastUpdated) );
		// A missing child image makes get return null, which ContentValues stores as SQL NULL.
		values.put( "article_inline_img_id", m_childrenItems.get(INLINE_IMAGE_ID) );
		values.put( "article_zoom_img_id", m_childrenItems.get(ZOOM_IMAGE_ID) );
		values.put( "article_order", m_publishedOrder );
		values.put( "article_tracking_image", m_trackingImage );
		values.put( "publisher_container_id", m_parent.getItemID() );
		values.put( "article_section_tracking_url", m_sectionTrackingURL );
		values.put( "article_share_url", m_shareURL );
		
		cResolver.insert( ContentListMetaData.ContentList.ARTICLE_URI, values );
	}
	
	/**
	 * Update-then-insert keyed on article ID and parent container ID: a row is inserted only when
	 * the update matched none, so one article can have separate rows in different containers.
	 */
	@Override
	public void updateDatabase() {
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		
		Integer numRowsUpdated = 0;
		ContentValues values = new ContentValues();
		
		values.put( "article_id", m_itemID );
		values.put( "article_title", m_itemName );
		values.put( "article_subtitle", m_subTitle );
		values.put( "article_source", m_source );
		values.put( "article_lead", m_lead );
		values.put( "article_body", m_body );
		values.put( "article_date", dateFormatter(m_lastUpdated) );
		values.put( "article_inline_img_id", m_childrenItems.get(INLINE_IMAGE_ID) );
		values.put( "article_zoom_img_id", m_childrenItems.get(ZOOM_IMAGE_ID) );
		values.put( "article_order", m_publishedOrder );
		values.put( "article_tracking_image", m_trackingImage );
		values.put( "publisher_container_id", m_parent.getItemID() );
		values.put( "article_section_tracking_url", m_sectionTrackingURL );
		values.put( "article_share_url", m_shareURL );
		
		
		String whereClause = "tbl_article_list.article_id = " + m_itemID.toString() + 
								" AND tbl_article_list.publisher_container_id = " + m_parent.getItemID();
		numRowsUpdated = cResolver.update( ContentListMetaData.ContentList.ARTICLE_URI, values, whereClause, null );
		if(numRowsUpdated <= 0){
			cResolver.insert( ContentListMetaData.ContentList.ARTICLE_URI, values );
		}
		
	}
	
	/**
	 * Save an article by appending it to the end of the saved article list.
	 * @param containerID - container ID the article existed in.
	 * @param itemID - article item ID.
	 * @return Whether the save completed successfully or not.
	 */
	public static Boolean saveItem(Integer containerID, Integer itemID){
		
		Boolean saved = false;
		// Variable initializations
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		// The current saved-item count becomes the copy's order value, placing it after the
		// existing saved items; for example, with three saved articles the copy gets order 3.
		Integer orderID = M3Manager.getDataManagerInstance().getNumSavedItems();
		
		// The column order fixes the cursor indexes read below; order (index 10) and container
		// (index 14) are not copied but replaced.
		String[] projection = {"_id", "article_id", "article_title",
				"article_subtitle", "article_source", "article_lead",
				"article_body", "article_date",
				"article_inline_img_id", "article_zoom_img_id",
				"article_order",
				"article_tracking_image", "article_section_tracking_url", "article_share_url",
				"publisher_container_id"};
		
		String whereClause = "tbl_article_list.article_id = " + itemID + 
				" AND tbl_article_list.publisher_container_id = " + containerID;
		
		// Get the selected article from the database
		Cursor savedRow = cResolver.query( ContentListMetaData.ContentList.ARTICLE_URI, projection, whereClause, null, null);
		
		// Generate a ContentValues set with the same values as savedRow
		if (savedRow != null)
		{
			// An empty cursor means the article is not stored in the given container, so nothing
			// is copied and false is returned.
			if (savedRow.moveToFirst())
			{
				ContentValues values = new ContentValues();
				values.put( "article_id", savedRow.getInt(1) );
				values.put( "article_title", savedRow.getString(2) );
				values.put( "article_subtitle", savedRow.getString(3) );
				values.put( "article_source", savedRow.getString(4) );
				values.put( "article_lead", savedRow.getString(5) );
				values.put( "article_body", savedRow.getString(6) );
				values.put( "article_date", savedRow.getString(7) );
				values.put( "article_inline_img_id", savedRow.getInt(8) );
				values.put( "article_zoom_img_id", savedRow.getInt(9) );
				values.put( "article_order", orderID );
				values.put( "article_tracking_image", savedRow.getString(11) );
				values.put( "article_section_tracking_url", savedRow.getString(12) );
				values.put( "article_share_url", savedRow.getString(13) );
				// The copy is keyed by the static SAVED container's ID, so the source row stays as
				// it is.
				values.put( "publisher_container_id", NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED) );
				
				String whereClauseSaved = "tbl_article_list.article_id = " + itemID +
                        " AND tbl_article_list.publisher_container_id = " +
                        NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
                // The same update-then-insert pattern as updateDatabase, so saving an already
                // saved article refreshes its row and gives it the new order value instead of
                // adding a row.
                Integer numRowsUpdated = cResolver.update( ContentListMetaData.ContentList.ARTICLE_URI, values, whereClauseSaved, null );
                if(numRowsUpdated <= 0){
                    cResolver.insert( ContentListMetaData.ContentList.ARTICLE_URI, values );
                }
				
				// The result depends only on copying the resized images; the article row has been
				// written either way.
				if (ResizedImage.saveItems(itemID, containerID)) {
					saved = true;
				} else {
					saved = false;
				}
				
			}
			savedRow.close();
			
		}
		return saved;
	}
	
	/**
	 * Removes the article from the saved list only; rows in other containers stay.
	 */
	public static Boolean deleteItem(Integer itemID){
		Integer containerID = NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
		return deleteFromDatabase(containerID, itemID);
	}
	
	/**
	 * Deletes the article's resized images in this container first, then the article row; the
	 * result reflects only the row delete and is true when at least one row matched.
	 */
	public static Boolean deleteFromDatabase(Integer containerID, Integer itemID)
	{
		Boolean deleted = false;
		Integer numRowsDeleted = 0;
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		
		String whereClause = "tbl_article_list.article_id = " + itemID +
							 " AND tbl_article_list.publisher_container_id = " + containerID;
		
		// Delete associated images
		ResizedImage.deleteFromDatabase(containerID, itemID);
		
		numRowsDeleted = cResolver.delete( ContentListMetaData.ContentList.ARTICLE_URI, whereClause, null );
		if(numRowsDeleted > 0)
			deleted = true;
		else
			deleted = false;
		
		return deleted;
	}
	
}
