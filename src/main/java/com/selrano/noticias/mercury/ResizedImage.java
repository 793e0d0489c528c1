/*
 * Models one image asset that belongs to a parent item and a publishing container, and stores it
 * as a row of the asset table through the app's ContentResolver. loadData fills the fields from a
 * parsed attribute map. It picks a resolution tag and dimensions that match the device, or splits
 * the full URL when no tag applies. insertToDatabase and updateDatabase then write those fields.
 * The static helpers work on asset rows directly: they delete rows by parent or by ID list, and
 * copy a parent's assets into the SAVED container.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ResizedImage extends DataItem implements DatabaseUpdater {

	public static final String TAG = "ResizedImage";
	
	/**
	 * Set only when loadData sees a non-empty Tags value; otherwise it stays empty, which changes
	 * how Dimensions entries are matched.
	 */
	private String devResolution ="";
	private PublishingContainer m_parent;
	/**
	 * Written to asset_parent_id; it stays 0 unless setParentItemID is called before a write.
	 */
	private Integer m_parentItemID;
	private Integer m_imageWidth = 0;
	private Integer m_imageHeight = 0;
	private String m_caption;
	private String m_fileName;
	private String m_baseURL;
	private String m_imagePropertyTag;
	private String m_lastUpdated;
	private String m_credit;

	public ResizedImage(PublishingContainer parent, Integer itemID) {
		super(itemID);
		this.m_parent = null;
		this.m_parentItemID = 0;
		this.m_fileName = "";
		this.m_baseURL = "";
		this.m_imagePropertyTag = "";
		this.m_caption = "";
		this.m_lastUpdated = "";
		this.m_credit = "";
		
		m_parent = parent;
		
		m_itemType = ItemType.RESIZED_IMAGE;
	}
	
	public PublishingContainer getParent() {
		return m_parent;
	}
	
	public void setParent(PublishingContainer p) {
		m_parent = p;
	}
	
	public void setParentItemID(Integer p) {
		m_parentItemID = p;
	}
	
	public String getBaseURL()
	{
		return m_baseURL;
	}
	
	/**
	 * With a property tag, the file sits under a folder named by the tag: tag WVGA and file a.jpg
	 * give WVGA/a.jpg. Without a tag, the bare file name is returned.
	 */
	public String getImageURL()
	{
		if (!m_imagePropertyTag.contentEquals(""))
		{
			return m_imagePropertyTag + "/" + m_fileName;
		}
		else
		{
			return m_fileName;
		}
	}
	
	public void loadData(HashMap<String, String> attributeMap) {
		m_itemName = attributeMap.get("ItemName");		
		// Integer.valueOf throws NumberFormatException when StatusCode, ExpressedVersionNumber or
		// TtlSeconds is missing or not numeric.
		m_statusCode = Integer.valueOf(attributeMap.get("StatusCode"));
		m_expressedVersionNumber = Integer.valueOf(attributeMap.get("ExpressedVersionNumber"));
		m_ttlSeconds = Integer.valueOf(attributeMap.get("TtlSeconds"));
		
		m_fileName = attributeMap.get("Filename");
		m_baseURL  = attributeMap.get("BaseURL");
		m_caption  = attributeMap.get("Caption");
		m_lastUpdated  = attributeMap.get("LastUpdated");
		m_credit  = attributeMap.get("Credit");

		String avlResolution = attributeMap.get("Tags");
		
		if (avlResolution != null)
		{
			if(!avlResolution.equals(""))
			{
				// the image has the property tags
				// Use the tag matching the device resolution if it is available,
				// otherwise fall back to the full URL.
				devResolution = NoticiasAppContext.getDeviceResolution();
				Boolean tagSet= false;
				// Tags holds resolution names separated by pipes, and the pipe is escaped because
				// split takes a regex. For Tags HVGA|WVGA on a WVGA device, the property tag
				// becomes WVGA.
				String [] avlResList = avlResolution.split("\\|");			
				for (String availableResolution: avlResList)
				{
					if (devResolution.contentEquals(availableResolution))
					{
						// We found the right resolution...
						m_imagePropertyTag = devResolution;
						tagSet = true;
						break;
					}						
				}
	
				if (!tagSet)
				{
					// If we didnt find the resolution then use the full URL
					String fullUrl = attributeMap.get("FullURL");
					int index = fullUrl.lastIndexOf("/");
					Log.i(TAG, "Index : " + index);
					m_fileName = fullUrl.substring(index+1);
					m_baseURL = fullUrl.substring(0, index+1);
				}
			}
			else
			{
				// Empty Tags use the same last-slash split. The property tag stays empty, so
				// getImageURL returns the bare file name.
				String fullUrl = attributeMap.get("FullURL");
				int index = fullUrl.lastIndexOf("/");
				m_fileName = fullUrl.substring(index+1);
				m_baseURL = fullUrl.substring(0, index+1);
			}	
		}
		else
		{
			// A missing Tags entry is handled the same way as an empty one.
			String fullUrl = attributeMap.get("FullURL");
			int index = fullUrl.lastIndexOf("/");
			m_fileName = fullUrl.substring(index+1);
			m_baseURL = fullUrl.substring(0, index+1);
		}
		
		String dimText = attributeMap.get("Dimensions");
		
		// Dimensions is a comma list of resolution|width|height entries. An entry matches when it
		// contains the device resolution followed by a pipe; with device WVGA, the entry
		// WVGA|480|800 sets width 480 and height 800. A later match overwrites an earlier one.
		// When devResolution is still empty, the search text is just a pipe, so every entry that
		// has one matches and the last one wins.
		String resolution = devResolution + "|";
		String [] tagList = dimText.split(",");
		for (String tag: tagList)
		{
			if (tag.contains(resolution.subSequence(0, resolution.length())))
			{
				String [] dimensions = tag.split("\\|");
				m_imageWidth = Integer.valueOf(dimensions[1]);
				m_imageHeight = Integer.valueOf(dimensions[2]);
			}
		}
	}

	
	public void printData() {
		super.printData();
		
		Log.i(TAG, "FileName : " + m_fileName);
		Log.i(TAG, "BaseURL : " + m_baseURL);
		Log.i(TAG, "Caption : " + m_caption);
		Log.i(TAG, "LastUpdated : " + m_lastUpdated);
		Log.i(TAG, "Credit : " + m_credit);

		Log.i(TAG, "Image Property : " + m_imagePropertyTag + " | " + m_imageWidth + " x " + m_imageHeight);
	}

	

	/**
	 * Parses m_lastUpdated with a US-locale 12-hour pattern and writes it back as yyyy-MM-dd
	 * HH:mm:ss, so an hour of 4 PM becomes 16. On a parse failure, the stack trace is printed and
	 * the fallback string set above is returned.
	 */
	private String dateFormatter (String date)
	{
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
	 * Delete the selected item from the database, remove it from the saved container.
	 * @param parentItemID
	 */
	public static Boolean deleteItem(Integer parentItemID)
	{
		// Parent asset rows are removed only from the SAVED static container. The result is true
		// when at least one row was deleted.
		Integer containerID = NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
	
		return deleteFromDatabase(containerID, parentItemID);		
	}
	
	/**
	 * 
	 * @param containerID Specifies the containerID associated with the items
	 * @param itemList	List of items to be deleted
	 * @return returns number of items deleted
	 */
	public static Integer deleteAssetsFromContainer(Integer containerID, ArrayList<Integer> itemList)
	{			
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();

		// IDs are joined with commas and no trailing comma, so the list 5, 7, 9 gives asset_id IN
		// (5,7,9). The method returns the row count that the resolver reports.
		String obsItems = "";
		Integer count = 0;
		for (Integer item : itemList)
		{
			obsItems += item;
			count ++;
			if (count < itemList.size())
				obsItems += ",";
		}
		
		String where = "tbl_asset_list.asset_publisher_container_id = " +
		  			   containerID + " AND " +
		  			   "asset_id IN (" + obsItems + ")";
		
		Integer numRowsDeleted = cResolver.delete(ContentListMetaData.ContentList.ASSET_URI, where, null);
		
		return numRowsDeleted;
	}


	
	/**
	 * Deletes item/s from the database.
	 * @param containerID Specifies the containerID associated with the items
	 * @param itemID Specifies the itemID that was passed in
	 * @return true if items were deleted
	 */
	public static Boolean deleteFromDatabase(Integer containerID, Integer itemID) 
	{
		Boolean deleted = false;
		Integer numRowsDeleted = 0;
	
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();

		// Matches every asset row of the given parent in the given container, so all of a parent's
		// images are deleted in one call.
		String selection = "tbl_asset_list.asset_parent_id = " + itemID + " AND " +
						   "tbl_asset_list.asset_publisher_container_id = " + containerID; 
				
		numRowsDeleted = cResolver.delete(ContentListMetaData.ContentList.ASSET_URI, selection, null);
		
		if (numRowsDeleted > 0)
		{
			Log.i(TAG, "Deleting Items : " + "Parent " + numRowsDeleted +  " : " + itemID);
			deleted = true;
		}
	
		return deleted;
	}

	/**
	 * Gets all the items from the database and saves it to the saved container
	 * @param parentItemID
	 * @param containerID
	 * @return true if successfully saved
	 */
	public static Boolean saveItems(Integer parentItemID, Integer containerID)
	{
		// Stays true when the query returns null or no rows, so an empty source counts as success.
		// It turns false only when an insert returns no URI, and that failure also stops the copy.
		Boolean saved = true;
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		String [] projection = new String [] {
				"_id",
				"asset_id",
				"asset_type_id",
				"asset_name",
				"asset_property_tag",
				"asset_url",
				"asset_baseurl",
				"asset_caption",
				"asset_lastupdated",
				"asset_credit",
				"asset_width",
				"asset_height",
				"asset_parent_id",
				"asset_publisher_container_id"
		};

		String selection = "tbl_asset_list.asset_parent_id = " + parentItemID + " AND " +
		  "tbl_asset_list.asset_publisher_container_id = " + containerID; 
		
		Cursor savedRow = cResolver.query(ContentListMetaData.ContentList.ASSET_URI, projection, selection, null, null);

		if (savedRow != null)
		{
			// Cursor column indexes follow the projection order. Index 0 is _id, which is not
			// copied.
			if (savedRow.moveToFirst())
			{
				while (!(savedRow.isAfterLast()))
				{
					ContentValues values = new ContentValues();
					
					// Update the data
					values.put("asset_id", savedRow.getInt(1));
					values.put("asset_type_id", savedRow.getInt(2));
					values.put("asset_name", savedRow.getString(3));
					values.put("asset_property_tag", savedRow.getString(4));
					values.put("asset_url", savedRow.getString(5));
					values.put("asset_baseurl", savedRow.getString(6));
					values.put("asset_caption", savedRow.getString(7));
					values.put("asset_lastupdated", savedRow.getString(8));
					values.put("asset_credit", savedRow.getString(9));
					values.put("asset_width", savedRow.getInt(10));
					values.put("asset_height", savedRow.getInt(11));
					values.put("asset_parent_id", savedRow.getInt(12));
					// Every copied column keeps its source value except the container ID, which is
					// replaced with the SAVED container's ID.
					values.put("asset_publisher_container_id", NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED));
					
					// Find row and update it
					String where = "tbl_asset_list.asset_id = " + savedRow.getInt(1) + " AND " + 
					  			   "tbl_asset_list.asset_parent_id = " + parentItemID + " AND " +
					  			   "tbl_asset_list.asset_publisher_container_id = " + 
							       NoticiasAppContext.getStaticContainerID(NoticiasAppContext.StaticContainer.SAVED);
		
					Integer numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.ASSET_URI, values, where, null); 
					
					// If nothing was found, then we must insert row...
					if (numRowsUpdated <= 0)
					{
						Uri url = cResolver.insert(ContentListMetaData.ContentList.ASSET_URI, values);
			
						if (url == null) 
						{
							saved = false;
							break;
						}
						else
						{
							saved = true;
						}
					}			
					savedRow.moveToNext();
				}
			}
			// Closed after the loop, including after the early break on a failed insert.
			savedRow.close();
		}
		
		return saved;
	}	
	

	/**
	 * Insert the image asset into the database
	 * */
	public void insertToDatabase() {
		// Inserts without checking for an existing row; updateDatabase is the variant that first
		// tries to overwrite a matching row.
		ContentResolver cResolver = 
			 NoticiasAppContext.getAppContext().getContentResolver();
		
		ContentValues values = new ContentValues();
				
		values.put("asset_id", m_itemID);
		values.put("asset_type_id", m_itemType.getTypeID());

		values.put("asset_name", m_fileName);
		values.put("asset_property_tag", m_imagePropertyTag);
		values.put("asset_url", this.getImageURL());
		values.put("asset_baseurl", m_baseURL);
		values.put("asset_caption", m_caption);
		// dateFormatter reads m_lastUpdated itself, so the stored text is the reformatted field or
		// the fallback string.
		values.put("asset_lastupdated", dateFormatter(m_lastUpdated));
		values.put("asset_credit", m_credit);
		values.put("asset_width", m_imageWidth);
		values.put("asset_height", m_imageHeight);

		values.put("asset_parent_id", m_parentItemID);
		// m_parent must be non-null here, because its ID ties the row to its container.
		values.put("asset_publisher_container_id", m_parent.getItemID());
		
		cResolver.insert(ContentListMetaData.ContentList.ASSET_URI, values);	
	}
	
	/**
	 * Update the database if the row exists, otherwise, insert new row.
	 */

	public void updateDatabase()
	{
		ContentResolver cResolver = 
			 NoticiasAppContext.getAppContext().getContentResolver();
		
		Integer numRowsUpdated = 0;
		
		ContentValues values = new ContentValues();
		
		// Update the data
		values.put("asset_id", m_itemID);
		values.put("asset_type_id", m_itemType.getTypeID());

		values.put("asset_name", m_fileName);
		values.put("asset_property_tag", m_imagePropertyTag);
		values.put("asset_url", this.getImageURL());
		values.put("asset_baseurl", m_baseURL);
		values.put("asset_caption", m_caption);
		values.put("asset_lastupdated", dateFormatter(m_lastUpdated));
		values.put("asset_credit", m_credit);
		values.put("asset_width", m_imageWidth);
		values.put("asset_height", m_imageHeight);

		values.put("asset_parent_id", m_parentItemID);
		values.put("asset_publisher_container_id", m_parent.getItemID());
		
		// Find row and update it
		String where = "tbl_asset_list.asset_id = " + m_itemID.toString() + " AND " +
					   "tbl_asset_list.asset_publisher_container_id = " + m_parent.getItemID();

		numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.ASSET_URI, values, where, null); 
		
		// If nothing was found, then we must insert row...
		if (numRowsUpdated <= 0)
		{
			cResolver.insert(ContentListMetaData.ContentList.ASSET_URI, values);			
		}		
	}
	


}
