/*
 * Holds one video item from a published container. loadData fills its fields from a parsed
 * attribute map, and insertToDatabase or updateDatabase writes them as a row of the video table
 * keyed by video ID and parent container ID. The static saveItem, deleteItem and
 * deleteFromDatabase methods work on rows already stored: they copy a row into the SAVED static
 * container or remove it from a container, and they also handle the video's resized images through
 * ResizedImage. The small cover image is kept as a child item under COVER_SMALL_IMAGE_ID, and that
 * ID is returned by getImageID and stored in the row.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.util.HashMap;

public class Video extends PublishedItem implements DatabaseUpdater {

	// variables to handle the cover art properties
	public static final Integer COVER_IMAGE_ID = 10325;
	/**
	 * Key into m_childrenItems for the small cover's item ID; the value is read by getImageID and
	 * written to the video_cover_small_id column.
	 */
	public static final Integer COVER_SMALL_IMAGE_ID = 10326;

	public static int VIDEO_URL_COUNT = 2;
	/**
	 * Position in the pipe-separated bit rate list of the entry chosen by loadData; the URL and
	 * height lists are read at this same position.
	 */
	private int m_selectedBitRateIndex;
	
	/**
	 * Caption text, returned as the subtitle and stored in the video_subtitle column.
	 */
	private String m_caption = "";
	private String m_shareURL = "";
	/**
	 * URL, height and bit rate each hold two pipe-joined parts: the first field of the incoming
	 * list, then the selected entry. The width is kept empty.
	 */
	private String m_videoURL = "";
	private String m_videoWidth = "";
	private String m_videoHeight = "";
	private String m_videoBitRate = "";
	private Integer m_videoDuration = 0;

  /**
   * Marks the item as VIDEO; its fields stay at their defaults until loadData runs.
   */
  public Video(PublishingContainer parent, Integer itemID) {
    super(parent, itemID);
    m_itemType = DataItem.ItemType.VIDEO;
  }

  @Override
  public String getSubTitle() {
  
    return m_caption;
  }

  @Override
  public Integer getImageID() {

    // Returns the item ID registered for the small cover, or null when no such child has been
    // added.
    if(m_childrenItems.containsKey(COVER_SMALL_IMAGE_ID))
      return m_childrenItems.get(COVER_SMALL_IMAGE_ID);

    return null;
  }

  @Override
  public void loadData(HashMap<String, String> attributes) {
  
      // Attributes are read by exact key; Integer.valueOf throws NumberFormatException when
      // StatusCode, ExpressedVersionNumber, TtlSeconds or Duration is missing or not a number,
      // leaving the object partly filled.
      m_itemName = attributes.get("ItemName");
	  
	  m_statusCode = Integer.valueOf(attributes.get("StatusCode"));
	  m_expressedVersionNumber = Integer.valueOf(attributes.get("ExpressedVersionNumber"));
	  m_ttlSeconds = Integer.valueOf(attributes.get("TtlSeconds"));
	  m_trackingImage = attributes.get("trackingImage");
	  m_sectionTrackingURL = attributes.get("SectionTrackingURL");    
      
	  m_caption = attributes.get("Caption");
      String lastUpdated = attributes.get("LastUpdated");
      m_shareURL = attributes.get("ShareURL");
      m_videoDuration = Integer.valueOf(attributes.get("Duration"));
      
      // The width is not taken from the attributes; it is always reset to empty here.
      m_videoWidth = "";
      
      String strVideoBitRates = attributes.get("VideoBitRates");
      // split takes a regular expression, so the pipe has to be escaped.
      String[] strTmpArray = strVideoBitRates.split("\\|");
      // The first field is always kept as a prefix, then the entry equal to 360 is appended; for
      // "3|240|360|720" the loop stops at index 2 and gives "3|360". With no 360 entry the string
      // stays "3|" and the index keeps its earlier value, which is 0 for a new Video.
      m_videoBitRate = strTmpArray[0] + "|";
      //Find the 360 bitrate and set that as the selected bitrate to download
      for(int jj = 0; jj < strTmpArray.length; jj++) {
    	  if(strTmpArray[jj] != null && strTmpArray[jj].equals("360")) {
    		  m_videoBitRate += strTmpArray[jj];
    		  m_selectedBitRateIndex = jj;
    		  break;
    	  }
      }
      
      String strVideoURL = attributes.get("VideoURLs");
      strTmpArray = strVideoURL.split("\\|");
      m_videoURL = strTmpArray[0] + "|";
      // The URL and height lists must list their entries in the same order as the bit rates; with
      // index 2 and "3|a|b|c" the URL becomes "3|b". A list shorter than that index throws
      // ArrayIndexOutOfBoundsException.
      m_videoURL += strTmpArray[m_selectedBitRateIndex];
      
      String strWidthHeight = attributes.get("VideoHeights");
      strTmpArray = strWidthHeight.split("\\|");
      m_videoHeight = strTmpArray[0] + "|";
      m_videoHeight += strTmpArray[m_selectedBitRateIndex];
  }

  /*
   * Copies a video row into the SAVED container.
   * @param containerID Container the video currently belongs to
   * @param itemID Video ID
   * @return true if the video and its resized images were saved into DB.
   */
  public static Boolean saveItem(Integer containerID, Integer itemID) {

    // Stays false when the query returns no cursor or no matching row.
    Boolean bResult = false;

      ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();

      // The values are read back below by position, so this column order fixes the indexes 0 to 13
      // used in getInt and getString.
      String[] copyColumns = { "_id", "video_id",
        "video_title", "video_subtitle",
        "video_duration", "video_url",
        "video_width", "video_height",
        "video_bitrate", "video_cover_small_id",
        "video_tracking_img", "video_section_tracking_url",
        "video_publisher_container_id", "video_share_url" };

      Cursor cursor = cResolver.query(ContentListMetaData.ContentList.VIDEO_URI, copyColumns,
          "tbl_video_list.video_id = "
              + itemID + " AND tbl_video_list.video_publisher_container_id = "
              + containerID,
          null, null);

      if(cursor != null) {
        if(cursor.moveToFirst()) {
          ContentValues values = new ContentValues();
          values.put("video_id", cursor.getInt(1));
          values.put("video_title", cursor.getString(2));
          values.put("video_subtitle", cursor.getString(3));
          values.put("video_duration", cursor.getInt(4));
          values.put("video_url", cursor.getString(5));
          values.put("video_width", cursor.getString(6));
          values.put("video_height", cursor.getString(7));
          values.put("video_bitrate", cursor.getString(8));
          values.put("video_cover_small_id", cursor.getInt(9));
          values.put("video_tracking_img", cursor.getString(10));
          values.put("video_section_tracking_url", cursor.getString(11));
          // Position 12 is not copied and position 0 (_id) is skipped, so the copy is placed in
          // the SAVED container and the source row is not changed here.
          values.put("video_publisher_container_id",
              NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED));
          values.put("video_share_url", cursor.getString(13));

          // An existing copy in SAVED is updated first and a row is inserted only when none
          // matched, so saving the same video again rewrites the copy instead of adding a row.
          Integer iResult = cResolver.update(ContentListMetaData.ContentList.VIDEO_URI, values,
              "tbl_video_list.video_id = "
                  + itemID + " AND tbl_video_list.video_publisher_container_id = "
                  + NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED),
              null);

          if(iResult <= 0) {
            cResolver.insert(ContentListMetaData.ContentList.VIDEO_URI, values);
          }

          // The result reflects only the resized image copy; the outcome of the video row update
          // or insert above does not affect it.
          if(ResizedImage.saveItems(itemID, containerID)) {
            bResult = true;
          }
          else {
            bResult = false;
          }
        }

          cursor.close();
      }

    return bResult;
  }

  @Override
  public void insertToDatabase() {

      // Always inserts without checking for an existing row; updateDatabase is the
      // update-or-insert variant.
      ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();

      ContentValues values = new ContentValues();
      values.put("video_id", m_itemID);
      values.put("video_title", m_itemName);
      values.put("video_subtitle", m_caption);
      values.put("video_duration", m_videoDuration);
      values.put("video_url", m_videoURL);
      values.put("video_width", m_videoWidth);
      values.put("video_height", m_videoHeight);
      values.put("video_bitrate", m_videoBitRate);
      // get returns null when no small cover child exists, and that null is put into the column.
      values.put("video_cover_small_id", m_childrenItems.get(COVER_SMALL_IMAGE_ID));
      values.put("video_tracking_img", m_trackingImage);
      values.put("video_section_tracking_url", m_sectionTrackingURL);
      values.put("video_publisher_container_id", m_parent.getItemID());
      values.put("video_share_url", m_shareURL);

      cResolver.insert(ContentListMetaData.ContentList.VIDEO_URI, values);
    
  }

  @Override
  public void updateDatabase()  {

    ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
      Integer iResult = 0;

      ContentValues values = new ContentValues();
      values.put("video_id", m_itemID);
      values.put("video_title", m_itemName);
      values.put("video_subtitle", m_caption);
      values.put("video_duration", m_videoDuration);
      values.put("video_url", m_videoURL);
      values.put("video_width", m_videoWidth);
      values.put("video_height", m_videoHeight);
      values.put("video_bitrate", m_videoBitRate);
      values.put("video_cover_small_id", m_childrenItems.get(COVER_SMALL_IMAGE_ID));
      values.put("video_tracking_img", m_trackingImage);
      values.put("video_section_tracking_url", m_sectionTrackingURL);
      values.put("video_publisher_container_id", m_parent.getItemID());
      values.put("video_share_url", m_shareURL);

      // Matches the row by video ID and the parent's container ID; when no row is updated, a new
      // row is inserted with the same values.
      iResult = cResolver.update(ContentListMetaData.ContentList.VIDEO_URI, values,
          "tbl_video_list.video_id = "
              + m_itemID.toString() + " AND tbl_video_list.video_publisher_container_id = "
              + m_parent.getItemID(),
          null);

      if(iResult <= 0) {
        cResolver.insert(ContentListMetaData.ContentList.VIDEO_URI, values);
      }
    
  }

  /*
   * Delete a video from the database which has the specified ID. This is mainly used for delete
   * a video from the SAVED category.
   *
   * @param itemID Video ID
   * @return TRUE if it is successfully delete from DB.
   */
  public static Boolean deleteItem(Integer itemID) {
    Boolean bResult = false;

    // Only the copy in the SAVED container is removed; rows for the same video in other containers
    // are left in place.
    Integer staticContainerID = NoticiasAppContext
        .getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);

    bResult = deleteFromDatabase(staticContainerID, itemID);

    return bResult;
  }

  /**
   * Delete a video from DB which has the specified containerID and itemID
   *
   * @param containerID Container ID that the video is currently assigned to in DB
   * @param itemID Video ID that need to be deleted
   * @return TRUE if it is successfully deleted from DB
   */
  public static Boolean deleteFromDatabase(Integer containerID, Integer itemID) {
    Boolean bResult = false;
    Integer iResult = 0;

    // Resized images are deleted before the video row and their result is ignored; only the video
    // row count decides the return value.
    ContentResolver cResolver = NoticiasAppContext.getAppContext()
        .getContentResolver();

    // Delete video from table
    String where = "tbl_video_list.video_id"
        + " = " + itemID + " AND "
        + "tbl_video_list.video_publisher_container_id = "
        + containerID;

    // Delete the child data of a video includes resized images from all
    // sizes
    ResizedImage.deleteFromDatabase(containerID, itemID);

    iResult = cResolver.delete(ContentListMetaData.ContentList.VIDEO_URI, where, null);

    // True when at least one video row was deleted.
    if(iResult > 0) {
      bResult = true;
    }

    return bResult;
  }
}
