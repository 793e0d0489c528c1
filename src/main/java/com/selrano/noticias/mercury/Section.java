/*
 * Models a news section. loadData copies its attributes and at once writes the article containers
 * listed in its JSON into the container table. insertToDatabase or updateDatabase then write the
 * section row itself. Grid and navigation image IDs come from the child map inherited from
 * PublishedItem, keyed by the attribute ID constants, and the device resolution picks which pair
 * is used. The parent container supplies the publisher container ID, so it must be set before any
 * write.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section extends PublishedItem implements DatabaseUpdater {
	
	/**
	 * Attribute IDs used as keys into m_childrenItems. The 2X variants are chosen for every device
	 * resolution other than HVGA.
	 */
	public final static Integer GRID_IMAGE_ID = 10289;
	public final static Integer GRID_IMAGE2X_ID = 10290;
	public final static Integer NAVIGATION_IMAGE_ID = 10291;
	public final static Integer NAVIGATION_IMAGE2X_ID = 10292;
	
	private String m_parentSection;
	private String m_tintColor;
	private String m_adParameters;
	private String m_trackingPixelURL;
	private String m_twitterURL;
	private String m_mixedContainers; 
	
	private JSONObject containersJson;
	
	public Section(PublishingContainer parent, Integer itemID) {
		super(parent, itemID);
		m_itemType = ItemType.SECTION;
		m_parentSection = "";
		m_tintColor = "";
		m_adParameters = "";
		m_trackingPixelURL = "";
		m_twitterURL = "";
		m_mixedContainers = "";
	}
	
	public String getSubTitle() {
		return "";
	}
	
	/**
	 * Returns only the grid image child, and returns null rather than the base class's 0 when that
	 * child is absent.
	 */
	public Integer getImageID() {
		if(m_childrenItems.containsKey(GRID_IMAGE_ID)) {
			return m_childrenItems.get(GRID_IMAGE_ID);
		} else {
			return null;
		}
	}
	
	public String getParentSection() {
		return m_parentSection;
	}
	
	public void setParentSection(String p) {
		m_parentSection = p;
	}
	
	public void loadData(HashMap<String, String> attributeMap) {
		m_itemName = attributeMap.get("ItemName");		
		m_statusCode = Integer.valueOf(attributeMap.get("StatusCode"));
		m_expressedVersionNumber = Integer.valueOf(attributeMap.get("ExpressedVersionNumber"));
		m_ttlSeconds = Integer.valueOf(attributeMap.get("TtlSeconds"));
		
		m_tintColor = attributeMap.get("TintColor");
		m_adParameters = attributeMap.get("AdParameters");
		m_trackingPixelURL = attributeMap.get("TrackingPixelURL");
		m_twitterURL = attributeMap.get("TwitterURL");
		m_mixedContainers = attributeMap.get("ArticleContainers");

		// Containers are written to the database as soon as the section is loaded, before the
		// section row itself.
		parseContainerData();
		
	}
	
	private void parseContainerData() {
		
		if(!m_mixedContainers.contentEquals("")) 
		{
			ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
			ContentValues values = new ContentValues();
			Integer numRowsUpdated = 0;
			
			try {
				// Expects an object whose containers array holds entries with containerID, title
				// and trackingURL. A JSONException at any entry stops the loop, and the entries
				// before it stay written.
				containersJson = new JSONObject(m_mixedContainers);
				JSONArray containerList = containersJson.getJSONArray("containers");
				
				for(int i = 0; i < containerList.length(); i++) {
					// The same ContentValues object is reused, so it is cleared on each pass and
					// every write starts empty.
					values.clear();
					Integer containerId = containerList.getJSONObject(i).getInt("containerID");
					values.put("container_name", containerList.getJSONObject(i).getString("title"));
					values.put("container_id", containerId);
					// Version -1 is written on both update and insert, so an existing container's
					// version is reset as well.
					values.put("container_version", -1);
					values.put("container_tracking_img", containerList.getJSONObject(i).getString("trackingURL"));
					values.put("container_parent_id", m_itemID);
					
					// Find row and update it
					String where = "container_id = " + containerId.toString();
					
					numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.CONTAINER_URI, values, where, null);
					
					// If nothing was found, then we must insert row...
					if (numRowsUpdated <= 0)
					{
						cResolver.insert(ContentListMetaData.ContentList.CONTAINER_URI, values);			
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void insertToDatabase() {
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values = new ContentValues();
		
		values.put("section_id",m_itemID);
		values.put("section_name",m_itemName);
		values.put("section_tint",m_tintColor);
		putImageIds(values);
		values.put("section_adparam_url", m_adParameters);
		values.put("section_tracking_pixel_url", m_trackingPixelURL);
		values.put("section_twitter_url", m_twitterURL);
		values.put("section_order_by", m_publishedOrder);
		values.put("section_publisher_container_id", m_parent.getItemID());
		
		cResolver.insert(ContentListMetaData.ContentList.SECTION_URI, values);
	}

	/**
	 * Puts the ids of the grid and navigation images for this device's resolution.
	 */
	private void putImageIds(ContentValues values) {
		// HVGA takes the plain grid and navigation IDs, and every other resolution takes the 2X
		// ones. A missing key stores null.
		if(NoticiasAppContext.getDeviceResolution().equals("HVGA")) {
			values.put("section_grid_img_id", m_childrenItems.get(GRID_IMAGE_ID));
			values.put("section_nav_img_id", m_childrenItems.get(NAVIGATION_IMAGE_ID));
		} else {
			values.put("section_grid_img_id", m_childrenItems.get(GRID_IMAGE2X_ID));
			values.put("section_nav_img_id", m_childrenItems.get(NAVIGATION_IMAGE2X_ID));
		}
	}

	@Override
	public void updateDatabase() {
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		Integer numRowsUpdated = 0;
		
		ContentValues values = new ContentValues();
		
		// Update the data
		values.put("section_id",m_itemID);
		values.put("section_name",m_itemName);
		values.put("section_tint",m_tintColor);
		
		putImageIds(values);
		
		values.put("section_adparam_url", m_adParameters);
		values.put("section_tracking_pixel_url", m_trackingPixelURL);
		values.put("section_twitter_url", m_twitterURL);
		values.put("section_order_by", m_publishedOrder);
		values.put("section_publisher_container_id", m_parent.getItemID());
		
		// Find row and update it
		String where = "tbl_section_list.section_id = " + m_itemID.toString() + " AND " +
					   "tbl_section_list.section_publisher_container_id = " + m_parent.getItemID();

		numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.SECTION_URI, values, where, null); 
		
		// If nothing was found, then we must insert row...
		if (numRowsUpdated <= 0)
		{
			cResolver.insert(ContentListMetaData.ContentList.SECTION_URI, values);			
		}		
	}
	
}
