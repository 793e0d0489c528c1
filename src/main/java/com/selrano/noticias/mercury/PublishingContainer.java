/*
 * Holds one publishing container from a server response and writes it into the app's content
 * provider tables. Child items are created through newItem and keyed by ID. Publish positions,
 * removed IDs and updated IDs are recorded as the response is read. updateRelations then links the
 * children using the manifest that loadData stored. The inner updater returned by getDBUpdater
 * reads those shared maps and lists in updateDatabase, so they must be filled before it runs, and
 * it clears the children when it finishes.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.database.DatabaseUpdater;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PublishingContainer extends DataItem {
	// Private class members
    // ---------------------

    private final String TAG = "PublishingContainer";

    private M3Manager.ResponseStatus m_responseStatus = M3Manager.ResponseStatus.FULL;
    /**
     * Kept in the raw form received; dateFormatter converts it only when the container row is
     * written.
     */
    private String m_expressedVersionDate = null;
    private String m_customIconFilename = "";
    private String m_publishingContainerLabel = "";
    private Integer m_parentID = null;
    /**
     * Stays false until setResponseStatus runs, even though the status defaults to FULL, so the
     * container row is saved only after a status is set.
     */
    private Boolean m_containerUpdated = false;
    /**
     * Filled by newItem and read by updateRelations and the updater; updateDatabase empties it at
     * its end.
     */
    private HashMap<Integer, DataItem> m_childrenItems = null;
    private HashMap<Integer, Integer> m_publishList = null;	// Relation between publisher container and its direct content
    /**
     * The delta pass deletes rows matching these IDs and drops each ID whose delete removed at
     * least one row.
     */
    private ArrayList<Integer> m_removeItemList = null;
    /**
     * Entries still present after the row scan are treated as new and inserted by
     * addNewItemsToDatabase, which then empties the list.
     */
    private ArrayList<Integer> m_updateItemList = null;
    /**
     * Stays null until loadData runs; updateRelations parses it.
     */
    private String m_manifestXML = null;
    private DatabaseUpdater m_dbUpdater = null;

    // Constructor
    // -----------
    public PublishingContainer(Integer parentID, Integer itemID) {
        super(itemID);

        // A parent ID of 0 is written as a NULL parent column when the container row is saved.
        m_parentID = parentID;
        m_itemType = ItemType.CONTAINER;

        m_publishList = new HashMap<Integer, Integer>();
        m_childrenItems = new HashMap<Integer, DataItem>();
        m_removeItemList = new ArrayList<Integer>();
        m_updateItemList = new ArrayList<Integer>();
        // The updater is an inner class, so it reads and clears this instance's maps and lists
        // directly.
        m_dbUpdater = new PCDatabaseUpdater();
    }

    // Accessors
    // ---------
    public Integer getParentID() {
        return m_parentID;
    }

    /**
     * Maps the numeric type code to a child class: for example, 1008 gives an Article and 24 a
     * ResizedImage. The child is stored under itemID, replacing any earlier child with that ID. An
     * unlisted code returns null and stores nothing.
     */
    public DataItem newItem(Integer itemID, Integer type) {
        DataItem item = null;
        switch (type) {
	        case 1008:
	        	item = new Article(this, itemID);
	        	m_childrenItems.put(itemID, item);
	            break;
	        case 1012:
	        	item = new Video(this, itemID);
	        	m_childrenItems.put(itemID, item);
	        	break;
	        case 1011:
	        	item = new PhotoGallery(this, itemID);
	        	m_childrenItems.put(itemID, item);
	        	break;
	        case 1013:
	        	item = new GalleryPhoto(this, itemID);
	        	m_childrenItems.put(itemID, item);
	        	break;
	        case 1009:
	        	item = new Section(this, itemID);
	        	m_childrenItems.put(itemID, item);
	        	break;
	        case 8:
            	item = new File(this, itemID);
        		m_childrenItems.put(itemID, item);
	            break;
	        case 24:
            	item = new ResizedImage(this, itemID);
        		m_childrenItems.put(itemID, item);
	            break;
	        default:
	            break;
        }
        return item;
    }

    public Boolean isContainerUpdated() {
    	return m_containerUpdated;
    }

    public void addToPublishList(Integer itemID, Integer position) {
    	m_publishList.put(itemID, position);
    }
    
    /**
     * Returns -1 for an item never added to the publish list, so callers can tell it apart from
     * position 0.
     */
    public Integer getPublishedPosition(Integer itemID) {
    	if (m_publishList.containsKey(itemID))
    	    return m_publishList.get(itemID);
    	else
    		return -1;
    }

    public DataItem getItem(Integer itemID) {
    	return (m_childrenItems.containsKey(itemID) ? m_childrenItems.get(itemID) : null);
    }

    public String getExpressedVersionDate() {
    	return m_expressedVersionDate;
    }
    
    public void setExpressedVersionDate(String m_expressedVersionDate) {
    	this.m_expressedVersionDate = m_expressedVersionDate;
    }
    
    public String getCustomIconFilename() {
    	return m_customIconFilename;
    }
    
    public void setCustomIconFilename(String m_customIconFileName){
    	this.m_customIconFilename = m_customIconFileName;
    }

    public String getPublishingContainerLabel() {
    	return m_publishingContainerLabel;
    }
    
    public void setPublishingContainerLabel(String m_publishingContainerLabel) {
    	this.m_publishingContainerLabel = m_publishingContainerLabel;
    }

    public M3Manager.ResponseStatus getResponseStatus() {
    	return m_responseStatus;
    }
    
    /**
     * FULL and DELTA mark the container as updated so its row is saved; UNCHANGED and ERROR leave
     * it unsaved. The same status later picks the branch taken in updateDatabase.
     */
    public void setResponseStatus(M3Manager.ResponseStatus m_responseStatus) {
    	this.m_responseStatus = m_responseStatus;
    	switch (m_responseStatus) {
	    	case FULL:
	    	case DELTA:
	    		m_containerUpdated = true;
	    		break;
	    	case UNCHANGED:
	    	case ERROR:
	    		m_containerUpdated = false;
	    		break;
    	}
    }
    
    /**
     * Splits on commas with no trimming, so "12,34" adds 12 and 34. Either "12, 34" or an empty
     * string makes Integer.valueOf throw NumberFormatException. A null argument adds nothing.
     */
    public void populateRemoveItemList(String items) {
    	if (items != null) {
	    	String[] obsoleteItemList = items.split(",");
	    	for (String obsoleteItem : obsoleteItemList) {
	    		m_removeItemList.add(Integer.valueOf(obsoleteItem));
	    	}
    	}
    }
    
    public void addItemForUpdation(Integer itemID) {
    	m_updateItemList.add(itemID);
    }

    /**
     * Reads each Relation element of the manifest: the IID item gets the AID and CID pair through
     * addChild, and the CID item gets IID as its parent ID. loadData must have set the manifest
     * and newItem must have created the children first, since every lookup goes through
     * m_childrenItems.
     */
    public void updateRelations() throws XmlPullParserException, IOException {
    	String tagName;
    	Integer itemIID, itemCID, itemAID;
    	PublishedItem currItem = null;
    	DataItem currChildItem = null;
    	
    	XmlPullParser mp = null;
    	try {
    		// If the parser can't be created, the stack trace is printed and the method returns
    		// with no relations set.
    		XmlPullParserFactory xppFactory = XmlPullParserFactory.newInstance();
    		xppFactory.setNamespaceAware(true);
    		mp = xppFactory.newPullParser();
    	} catch (XmlPullParserException ex) {
    		ex.printStackTrace();
    		return;
    	}
    	
    	Reader in = new StringReader(m_manifestXML);
    	mp.setInput(in);
    	
    	Boolean done = false;
    	// The loop stops only at the closing Manifest tag; every other end tag and any text event
    	// is passed over.
    	while (done == false) {
        	mp.next();
        	tagName = mp.getName();
        	switch (mp.getEventType()) {
	    		case XmlPullParser.END_TAG:
	    			if (tagName.contentEquals("Manifest"))
	    				done = true;
	    			break;
	    		case XmlPullParser.START_TAG:
	    			if (tagName.contentEquals("Items")) {}
		    		else if (tagName.contentEquals("Relations")) {}
		    		else if (tagName.contentEquals("Relation")) {
		    			// Each of the three attributes must be present and numeric, or
		    			// Integer.valueOf throws NumberFormatException and parsing stops.
		    			itemIID = Integer.valueOf(mp.getAttributeValue(null, "IID"));
		    			itemCID = Integer.valueOf(mp.getAttributeValue(null, "CID"));
		    			itemAID = Integer.valueOf(mp.getAttributeValue(null, "AID"));
		    			currItem =  (PublishedItem) m_childrenItems.get(itemIID);
		    			if (currItem != null)
		    				currItem.addChild(itemAID, itemCID);
		    			// ResizedImage children get their parent through their own type; any other
		    			// child is handled as a File. A CID with no stored child is a null lookup,
		    			// so nothing is set for it.
		    			if (m_childrenItems.get(itemCID) instanceof ResizedImage) {
		    				currChildItem =  m_childrenItems.get(itemCID);
		    				if (currChildItem != null)
		    					((ResizedImage) currChildItem).setParentItemID(itemIID);
		    			} else {
			    			currChildItem =  (File) m_childrenItems.get(itemCID);
			    			if (currChildItem != null)
			    				((File) currChildItem).setParentItemID(itemIID);
		    			}
		    			
		    		}
	    			break;
	    	}
    	}
    }

	public DatabaseUpdater getDBUpdater() {
		return m_dbUpdater;
	}
	
    // Public Static Methods
    // ---------------------
    public static Boolean deleteContainerData(Integer parentItemID) {
    	// Deletes every container row whose parent column equals parentItemID and reports whether
    	// at least one row was removed.
    	ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
    	Integer numRowsDeleted = 0;
    	String where = "tbl_container_list.container_parent_id = " + parentItemID;
    	
    	numRowsDeleted = cResolver.delete(ContentList.CONTAINER_URI, where, null);
    	
    	if (numRowsDeleted > 0) {
    		return true;
    	} else {
    		return false;
    	}
    }

    // Public Methods
    // --------------
    public void updatePublishedOrder(Integer itemID, Integer typeID) {
    	// Method to update only the display order of a published item in a container
    	String where;
    	// Articles, gallery photos and sections also keep their order in their own table, so those
    	// get a second update; videos and galleries have only the content list order. The order is
    	// read from m_publishList, so addToPublishList must already have run for the item.
    	ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
    	ContentValues values = new ContentValues();
    	
    	switch (typeID) {
	        case 1008:
	        	where = "tbl_article_list.article_id = " + itemID.toString() + " AND tbl_article_list.publisher_container_id = " + m_itemID;
	        	values.put("article_order", m_publishList.get(itemID));
	        	cResolver.update(ContentList.ARTICLE_URI, values, where, null);
	            break;
	        case 1012:
	        	break;
	        case 1011:
	        	break;
	        case 1013:
	        	where = "tbl_galleryphoto_list.photo_id = " + itemID.toString() + " AND tbl_galleryphoto_list.photo_publisher_container_id = " + m_itemID;
	        	values.put("photo_order", m_publishList.get(itemID));
	        	cResolver.update(ContentList.GALLERY_PHOTO_URI, values, where, null);
	        	break;
	        case 1009:
	        	where = "tbl_section_list.section_id = " + itemID.toString() + " AND tbl_section_list.section_publisher_container_id = " + m_itemID;
	        	values.put("section_order_by", m_publishList.get(itemID));
	        	cResolver.update(ContentList.SECTION_URI, values, where, null);
	        	break;
	        default:
	            break;
    	}
    	
    	where = "tbl_content_list.item_id = " + itemID.toString() + " AND tbl_content_list.publisher_container_id = " + m_itemID;
    	// Cleared so the type-specific order column is not sent to the content table.
    	values.clear();
    	values.put("item_order", m_publishList.get(itemID));
    	cResolver.update(ContentList.CONTENT_URI, values, where, null);
    }

    // Methods from DataItem
    // ---------------------
    @Override
    public void loadData(HashMap<String, String> attributes) {
        // Integer fields go through Integer.valueOf, so a missing or non-numeric StatusCode,
        // ExpressedVersionNumber or TtlSeconds throws NumberFormatException. The string fields
        // simply take null when absent.
        m_itemName = attributes.get("ItemName");
        m_statusCode = Integer.valueOf(attributes.get("StatusCode"));
        m_expressedVersionNumber = Integer.valueOf(attributes.get("ExpressedVersionNumber"));
        m_ttlSeconds = Integer.valueOf(attributes.get("TtlSeconds"));
        m_expressedVersionDate = attributes.get("ExpressedVersionDate");
        m_publishingContainerLabel = attributes.get("PublishingContainerLabel");
        m_customIconFilename = attributes.get("CustomIconFilename");
        m_manifestXML = attributes.get("ManifestXml");
    }

    @Override
    public void printData() {
        // After the base fields, logs each publish position with its item ID, then asks every
        // child to print itself.
        super.printData();
        Log.i(TAG, "Version Date : " + m_expressedVersionDate);
        Log.i(TAG, "Publishing Container Label : " + m_publishingContainerLabel);
        Set<Integer> pubSet = m_publishList.keySet();
        for (Integer key : pubSet)
        	Log.i(TAG, "Publish Item " + String.valueOf(m_publishList.get(key)) + " : " + key);
        Set<Integer> itemList = m_childrenItems.keySet();
        for (Integer item : itemList)
        	m_childrenItems.get(item).printData();
            
    }

    // Private Methods
    // ---------------
    private String dateFormatter(String date) {
    	// Converts a US-style 12-hour value with AM/PM into 24-hour, year-first text for the
    	// container_date column, so a time of 2:07:09 PM becomes 14:07:09. An unparsable value is
    	// logged and the fixed fallback string is returned instead.
    	SimpleDateFormat currFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
    	SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String formattedDate = "0001-01-01 01:01:01";
    	try {
    		Date parsedDate = currFormat.parse(date);
    		formattedDate = newFormat.format(parsedDate);
    	} catch(ParseException pe) {
    		pe.printStackTrace();
    	}
    	
    	return formattedDate;
    }

    // Private Class
    // -------------
    private class PCDatabaseUpdater implements DatabaseUpdater {
        /**
         * A container has no separate insert step; updateDatabase both updates and inserts.
         */
        @Override
        public void insertToDatabase() {}

        @Override
        public void updateDatabase() {
        	// Compares the rows already stored for this container with the new response. Every
        	// status ends the same way: the children are cleared, the container row is saved if
        	// the status marked it updated, and a change is signalled on the content URI so
        	// observers reload.
        	ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
        	String[] projection;
            String selection, sortOrder;
            Cursor qCursor;
        	Integer currItemID = -1;
        	
            Log.i(TAG, "Entered updateDatebase.");
		    switch (m_responseStatus) {
			    // A delta response names removed and updated items explicitly. Stored rows in
			    // neither list stay and only have their order refreshed.
			    case DELTA:
		    	    projection = new String[] { "item_id", "item_type_id", "item_title", "item_subtitle", "item_order"};
			        selection = "publisher_container_id=" + m_itemID.toString();
			        sortOrder = "item_order";
			        qCursor = cResolver.query(ContentList.CONTENT_URI, projection, selection, null, sortOrder);
			        
			        if (qCursor != null) {
			        	if (qCursor.moveToFirst()) {
			        		while (!qCursor.isAfterLast()) {
			        			currItemID = qCursor.getInt(0);
			        			// Example: stored rows 5, 6 and 7, with remove list [6] and update
			        			// list [7, 9], delete 6, rewrite 7, reorder 5, and leave 9 for
			        			// insertion after the scan.
			        			if (m_removeItemList.contains(currItemID)) {
			        				Integer numRowsDeleted = deletePublishedItem(currItemID, qCursor.getInt(1));
			        				// An ID leaves the remove list only when its content row
			        				// delete removed something. Any ID still listed after the
			        				// scan, whether never stored or not deleted, is passed on to
			        				// ResizedImage.deleteAssetsFromContainer.
			        				if (numRowsDeleted > 0)
			        					m_removeItemList.remove(currItemID);
			        			} else if (m_updateItemList.contains(currItemID)) {
			        				if (updatePublishedItem(currItemID, qCursor.getInt(1)))
			        					m_updateItemList.remove(currItemID);
			        			} else {
			        				// Item is present in the new manifest, hence only the published order would have changed.
			        				updatePublishedOrder(currItemID, qCursor.getInt(1));
			        			}
			        			qCursor.moveToNext();
			        		}
			        	}
			        	qCursor.close();
			        }
			        
			        // Delete all assets that were earlier linked to deleted items
			        if (m_removeItemList.size() > 0)
			        	ResizedImage.deleteAssetsFromContainer(m_itemID, m_removeItemList);
			        
			        // Insert all remaining items
			        if (m_updateItemList.size() > 0)
			        	addNewItemsToDatabase();

			        // Publish positions are cleared only after a delta; a full update keeps them.
			        m_publishList.clear();
			    	break;
			    // A full response lists every item to keep: a stored row in the update list is
			    // rewritten, and any other stored row is deleted.
			    case FULL:
			        Log.i(TAG, "FULL update");
			        projection = new String[] { "item_id", "item_type_id", "item_title", "item_subtitle", "item_order"};
			        selection = "publisher_container_id=" + m_itemID.toString();
			        sortOrder = "item_order";
			        qCursor = cResolver.query(ContentList.CONTENT_URI, projection, selection, null, sortOrder);
			        
			        if (qCursor != null) {
			        	if (qCursor.moveToFirst()) {
			        		while (!qCursor.isAfterLast()) {
			        			currItemID = qCursor.getInt(0);
			        			// Example: stored rows 5 and 6 with update list [6, 9] delete 5,
			        			// rewrite 6, then insert 9 after the scan.
			        			if (m_updateItemList.contains(currItemID)) {
			        				if(updatePublishedItem(currItemID, qCursor.getInt(1))) {
			        					Log.i(TAG, "Updated Item : " + currItemID);
			        					m_updateItemList.remove(currItemID);
			        				}
			        			} else {
			        				// Item isn't present in the new manifest, hence delete it.
			        				deletePublishedItem(currItemID, qCursor.getInt(1));
			        			}
			        			qCursor.moveToNext();
			        		}
			        	}
			        	qCursor.close();
			        }
			        
			        Log.i(TAG, "Process remaining item");
			        // Insert all remaining items
			        if (m_updateItemList.size() > 0) {
				        addNewItemsToDatabase();
				        // addNewItemsToDatabase empties the list, so this count is 0 once it
				        // returns.
				        Log.i(TAG, "NUMBER OF ITEMS YET TO BE INSERTED : " + m_updateItemList.size());
			        }
			        break;
				// No items are touched here, yet the container row step and the notification below
				// still run. The row itself is skipped because these statuses leave
				// m_containerUpdated false.
				case ERROR:
				case UNCHANGED:
				    break;
		    }
		    
		    // After this clear, a second updateDatabase call finds no items to write until newItem
		    // rebuilds them.
		    m_childrenItems.clear();
		    updateContainerDataToDatabase();
        	NoticiasAppContext.getAppContext().getContentResolver().notifyChange(ContentList.CONTENT_URI, null);
        }

        /**
         * Writes the container row as an upsert: it updates by container_id, then inserts when no
         * row matched. It does nothing unless the last status set was FULL or DELTA.
         */
        private void updateContainerDataToDatabase() {
        	ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
        	ContentValues values = new ContentValues();
        	
        	if (m_containerUpdated) {
	    		values.put("container_id", m_itemID);
	    		values.put("container_name", m_itemName);
	    		values.put("container_version", m_expressedVersionNumber);
	    		values.put("container_date", dateFormatter(m_expressedVersionDate));
	    		values.put("container_ttlseconds", m_ttlSeconds);
	    		
	    		// The tracking value is the label text before the first "&key", so "abc&key=1"
	    		// gives "abc". A label without "&key", or a null label, stores an empty string.
	    		String trackingParams = "";
	    		if (m_publishingContainerLabel != null) {
		    		int index = m_publishingContainerLabel.indexOf("&key");
		    		if (index != -1) {
		    			trackingParams = m_publishingContainerLabel.substring(0, index);
		    		}
	    		}
	    		values.put("container_tracking_img", trackingParams);
	    		if (m_parentID == 0)
	    			values.putNull("container_parent_id");
	    		else
	    			values.put("container_parent_id", m_parentID);
	    		
		    	// update container table
		    	String where = "container_id = " + m_itemID.toString();
		    	Integer numRowsUpdated = cResolver.update(ContentList.CONTAINER_URI, values, where, null);
		    	
		    	if (numRowsUpdated <= 0) {
		    		cResolver.insert(ContentList.CONTAINER_URI, values);
		    	} 
        	}
        }

        /**
         * Removes every content list row published in this container and leaves the type-specific
         * item tables untouched.
         */
        public void deleteFromDatabase() {
            ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
            
            cResolver.delete(ContentList.CONTENT_URI, "publisher_container_id=" + m_itemID.toString(), null);
        }
        
        /**
         * Deletes the item from its type's own table, then removes its content list row and
         * returns that row count, which the delta pass uses to decide whether the ID counts as
         * deleted. Sections are deleted by section_id alone. Other codes, such as 1013, 8 and 24,
         * lose only their content list row.
         */
        public Integer deletePublishedItem(Integer itemID, Integer typeID) {
			ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
			String where = null;
    	
			switch (typeID) {
			case 1008:	// Article
				Article.deleteFromDatabase(m_itemID, itemID);
				break;
			case 1012:	// Video
				Video.deleteFromDatabase(m_itemID, itemID);
				break;
			case 1011:	// PhotoGallery
				PhotoGallery.deleteFromDatabase(m_itemID, itemID);
				break;
			case 1009:	// Section
				where = "section_id = " + itemID.toString();
				cResolver.delete(ContentList.SECTION_URI, where, null);
				break;
			}
			where = "tbl_content_list.item_id = " + itemID.toString() + " AND tbl_content_list.publisher_container_id = " + m_itemID;
			return cResolver.delete(ContentList.CONTENT_URI, where, null);
        }
        
        /**
         * Writes each child named in the update list, in list order; published types first take
         * their position from m_publishList. IDs with no stored child are skipped, the list is
         * emptied regardless, and the result is always true.
         */
        public Boolean addNewItemsToDatabase() {
        	DataItem currItem = null;
        	
        	for (Integer itemId : m_updateItemList) {
        		currItem = m_childrenItems.get(itemId);
        		if (currItem != null) {
	        		switch (currItem.getItemType()) {
		        		case FILE:	((File) currItem).updateDatabase();
		        			break;
		        		case RESIZED_IMAGE:	((ResizedImage) currItem).updateDatabase();
		        			break;
		        		case VIDEO:	((PublishedItem) currItem)
		        						.setPublishedOrder(m_publishList.get(itemId));
		        					((Video) currItem).updateDatabase();
		        					updateContentList((PublishedItem) currItem);
		        			break;
		        		// Gallery photos get no content list row, unlike the other published types
		        		// handled here.
		        		case GALLERY_PHOTO:	((PublishedItem) currItem)
		        								.setPublishedOrder(m_publishList.get(itemId));
		        							((GalleryPhoto) currItem).updateDatabase();
		        			break;
		        		case GALLERY:	((PublishedItem) currItem)
		        							.setPublishedOrder(m_publishList.get(itemId));
		        						((PhotoGallery) currItem).updateDatabase();
		        						updateContentList((PublishedItem) currItem);
		        			break;
		        		case ARTICLE:	((PublishedItem) currItem)
											.setPublishedOrder(m_publishList.get(itemId));
		        						((Article) currItem).updateDatabase();
		        						updateContentList((PublishedItem) currItem);
		        			break;
		        		case SECTION:	((PublishedItem) currItem)
	        								.setPublishedOrder(m_publishList.get(itemId));
	        							((Section) currItem).updateDatabase();
	        							updateContentList((PublishedItem) currItem);
		        			break;
						default:
							break;
	        		}
        		}
        	}
        	
        	m_updateItemList.clear();
        	return true;
        }
        
        /**
         * Sets the published order, then writes the item according to its stored type code. Codes
         * 1013, 8 and 24 use insertToDatabase and count as updated at once. An unlisted code
         * returns false, so the ID stays in the update list and addNewItemsToDatabase handles it
         * again.
         */
        public Boolean updatePublishedItem(Integer itemID, Integer typeID) {
        	Boolean itemUpdated = false;
        	DataItem currItem =  m_childrenItems.get(itemID);
        	
        	Log.i(TAG, "To be updated " + itemID);
        	((PublishedItem) currItem)
				.setPublishedOrder(m_publishList.get(itemID));
        	
			switch (typeID) {
			case 1008:	// Article
				((Article) currItem).updateDatabase();
				itemUpdated = updateContentList((PublishedItem) currItem);
		    	break;
			case 1012:	// Video
				((Video) currItem).updateDatabase();
				itemUpdated = updateContentList((PublishedItem) currItem);
				break;
			case 1011:	// Gallery
				((PhotoGallery) currItem).updateDatabase();
				itemUpdated = updateContentList((PublishedItem) currItem);
				break;
			case 1013:	// GalleryPhoto
				((GalleryPhoto) currItem).insertToDatabase();
				itemUpdated = true;
				break;
			case 1009:	// Section
				((Section) currItem).updateDatabase();
				itemUpdated = updateContentList((PublishedItem) currItem);
				break;
			case 8:	// File
				((File) currItem).insertToDatabase();
				itemUpdated = true;
				break;
			case 24:	// ResizedImage
				((ResizedImage) currItem).insertToDatabase();
				itemUpdated = true;
				break;
			}
			
			return itemUpdated;
        }
	        
        /**
         * Upserts the item's content list row, keyed by item ID and this container: it updates
         * first and inserts when nothing matched. It always returns true, so callers treat every
         * published item that reaches here as updated.
         */
        public Boolean updateContentList(PublishedItem item) {
	    	ContentValues values = new ContentValues();
	    	ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
	    	Integer numRowsUpdated = 0;
	    	
    		values.put("item_id", item.getItemID());
    		values.put("item_type_id", item.getItemType().getTypeID());
    		values.put("item_title", item.getItemName());
    		values.put("item_subtitle", item.getSubTitle());
    		values.put("item_list_image_id", item.getImageID());
    		values.put("item_order", item.getPublishedOrder());
    		values.put("publisher_container_id", m_itemID);
	        	
    		// update content table
    		String where = "tbl_content_list.item_id = " + item.getItemID().toString() + " AND tbl_content_list.publisher_container_id = " + m_itemID;
    		numRowsUpdated = cResolver.update(ContentList.CONTENT_URI, values, where, null);

    		if (numRowsUpdated <= 0) {
    			cResolver.insert(ContentList.CONTENT_URI, values);
    		} 

    		return true;
        }
    }
}
