/*
 * Keeps one in-memory registry of publishing containers keyed by container ID, filled from the
 * content provider's container table on first access, plus an ordered cache of the item IDs held
 * in the SAVED static container. Callers select or create the current container through
 * fetchContainer or fetchContainerUrlRequest, get back a request URL that carries the cached
 * version, and pass the server's response stream to handleRequestResponse for parsing. Saving and
 * deleting run on AsyncTasks that dispatch by item type to Article, PhotoGallery or Video and
 * rewrite content list rows and the cache. When they finish they report to the two listeners, so
 * both listeners must be set before any save or delete completes.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.NoticiasAppContext.StaticContainer;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.parser.XMLM3Parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 
 * A class for handling the Mercury publishing platform.
 * 
 *
 */
public class M3Manager {
	/**
	 * Item IDs in the SAVED container, in item_order as loaded, with no duplicates; isItemSaved
	 * reads only this cache, and SaveItem and DeleteItems change it from their background threads.
	 */
	private ArrayList<Integer> m_savedItemList = new ArrayList<Integer>(25);
	/**
	 * Mirrors m_savedItemList.size() and is refreshed after each load, save and delete, so
	 * onPostExecute can pass it to the listener.
	 */
	private Integer m_numSavedItems = 0;
	
	public void setMisNoticiasNotificationListener(MisNoticiasNotificationListener listener) {
		m_listener = listener;
	}
	
	public void setMisNoticiasTransactionListener(MisNoticiasTransactionListener listener) {
		m_txListener = listener;
	}
	

	/**
	 * Receives the saved-items count after each save or delete task finishes.
	 */
	public interface MisNoticiasNotificationListener {
		public void guardadasUpdated(Integer numItems);
	}
	
	/**
	 * OnItemDeleted gets how many of the requested items were actually removed; OnItemSaved gets
	 * whether the save succeeded.
	 */
	public interface MisNoticiasTransactionListener {
		public void OnItemDeleted(Integer numItemsDeleted);
		public void OnItemSaved(Boolean saved);
	}
	
	public enum ResponseStatus {
		DELTA, 
		FULL,
		UNCHANGED,
		ERROR
	}
	
	// The singleton instance of the class M3Manager
	private static M3Manager m_manager = null;
	
	// Internal storage of all the Mercury Data
	HashMap<Integer, DataItem> m_itemList = null;

    /**
     * Set by fetchContainer and fetchContainerUrlRequest to the container whose request URL was
     * just built, and exposed through getCurrentContainer.
     */
    PublishingContainer m_currentContainer = null;

    private MisNoticiasNotificationListener m_listener = null;
    private MisNoticiasTransactionListener m_txListener = null;
	/**
	 * Constructor for the M3Manager class
	 */
	private M3Manager() {
		m_itemList = new HashMap<Integer, DataItem>();
		loadFromDatabase();
	}
	
	/**
	 * Static method to get the single instance of the manager
	 */
	public static M3Manager getDataManagerInstance() {
		// Created on the first call; every later call returns the same manager with its cached
		// containers and saved list.
		if (m_manager == null) {
			m_manager = new M3Manager();
		}
		return m_manager;
	}
	
	/**
	 * Method to create a new container
	 * @param parent
	 * @param itemID
	 */
	public DataItem newContainer(Integer parent, Integer itemID) {
		// Registers the container under itemID, replacing any entry already stored with that key.
		DataItem item = new PublishingContainer(parent, itemID);
		m_itemList.put(itemID, item);
		return item;
	}
	
	public Integer getNumSavedItems() {
		return m_numSavedItems;
	}

	/**
	 * Returns null for an unknown ID; generateRequestURL uses that null to choose the version it
	 * sends.
	 */
	public DataItem getContainer(Integer containerID) {
		DataItem container = null;		
		if (m_itemList.containsKey(containerID)) {
			container = m_itemList.get(containerID);
		}
		return container;
	}

    public PublishingContainer getCurrentContainer() {
        return m_currentContainer;
    }

    public void setCurrentContainer(PublishingContainer currentContainer) {
        this.m_currentContainer = currentContainer;
    }

	/**
	 * Print the relevant properties of the manager
	 */
	public void printManagerProperties()
	{
		Log.i("M3 Manager", "Number of Items : " + String.valueOf(m_itemList.size()));
		Integer count = 0;
		Set<Integer> st = m_itemList.keySet();
		for (Integer itemID : st) {
			count++;
			m_itemList.get(itemID).printData();
		}	
	}
	
	/**
	 * Generate the correct request URL to send the server 
	 * @param containerID
	 */
	public String generateRequestURL(Integer containerID)
	{
		String requestURL = "http://mobileapps.newsapp.example/Tallent.MFlow.WS/REST/Item.aspx?function=GetPublishingContainersItems";
		
		requestURL += "&ContainerIDList="  + containerID.toString();
		// A known container sends its cached expressed version so the server can answer with a
		// delta; for an unknown container 42 the URL ends in
		// ContainerIDList=42&ContainerVersion=0&Delta=true.
		if (getContainer(containerID) != null) {
			 requestURL += "&ContainerVersion=" + getContainer(containerID).getExpressedVersionNumber().toString();
		     requestURL += "&Delta=true";
         }else
         {
        	 requestURL += "&ContainerVersion=0";		
		     requestURL += "&Delta=true";
         }       
		return requestURL;
	}
	
	public String fetchContainerUrlRequest(Integer parentID, Integer containerID) {
				
    	// The cast holds for entries this class adds, since newContainer and loadFromDatabase
    	// store only PublishingContainer objects. A new container is registered before
    	// generateRequestURL runs, so it takes the known-container branch with whatever version
    	// the fresh PublishingContainer reports.
    	if (m_itemList.containsKey(containerID)) {
    		
    		m_currentContainer = (PublishingContainer)m_itemList.get(containerID);
    	} else {
    		m_currentContainer = (PublishingContainer)newContainer(parentID, containerID);
    	}

		return generateRequestURL(containerID);
	}
	
	/**
	 * Performs the same steps as fetchContainerUrlRequest: select or create the current container,
	 * then build its URL.
	 */
	public String fetchContainer(Integer parentID, Integer containerID) {
				
		if (m_itemList.containsKey(containerID)) {
    		
    		m_currentContainer = (PublishingContainer)m_itemList.get(containerID);
    	} else {
    		m_currentContainer = (PublishingContainer)newContainer(parentID, containerID);
    	}

		return generateRequestURL(containerID);
    }
	
	public void handleRequestResponse(InputStream in) {
		// A new parser is used for each response, and init, setInput and parse run in that order;
		// nothing is returned here, so any effect of the response comes from the parser itself.
		XMLM3Parser parser = new XMLM3Parser();
		parser.init();
		parser.setInput(in);
		parser.parse();
	}
	
	/**
	 * Builds one PublishingContainer per row of the container table, with its parent taken from
	 * container_parent_id, then loads the saved-item cache.
	 */
	private void loadFromDatabase() {

		Log.i("M3Manager", "Loading the Container list...");
		PublishingContainer currContainer;
		Integer currContainerID = 0;
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		Cursor qCursor;
		
		String[] projection = new String[] {
			"container_id",
			"container_name",
			"container_version",
			"container_date",
			"container_ttlseconds",
			"container_parent_id"
		};		
		
		// The column indexes read below (0 to 5) follow the order of the projection.
		qCursor = cResolver.query(ContentListMetaData.ContentList.CONTAINER_URI, projection, 
				null, null, null);
		if (qCursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
			// runs.
			qCursor.moveToFirst();
			while (!qCursor.isAfterLast())
			{
				currContainerID = qCursor.getInt(0);
				currContainer = new PublishingContainer(qCursor.getInt(5), currContainerID);				
				m_itemList.put(currContainerID, currContainer);
				currContainer.m_itemName = qCursor.getString(1);
				currContainer.m_expressedVersionNumber = qCursor.getInt(2);
				currContainer.setExpressedVersionDate(qCursor.getString(3));
				currContainer.m_ttlSeconds = qCursor.getInt(4);
				qCursor.moveToNext();
			}
			qCursor.close();			
		}

		// Runs after the containers are loaded, so one constructor call fills both caches.
		loadSavedItems();
	}
	
	private void loadSavedItems() {
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();		
		Integer contentListCnt = 0;
		
		String[] projection = new String[] {
				"_id",				
				"item_id",
				"item_order"
			};
		
		String selection = "tbl_content_list.publisher_container_id" + 
				" = " + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
		
		Cursor qCursor = cResolver.query(ContentListMetaData.ContentList.CONTENT_URI, projection, 
					selection, null, "item_order");
		if (qCursor != null) {
				// we got some items
				if (qCursor.moveToFirst()) {					
					while (!qCursor.isAfterLast()) {
						// Only rows with a positive item_order count as saved, and the query sorts
						// by item_order, so the cache keeps display order; an ID seen twice is
						// added once.
						if(qCursor.getInt(2) > 0){
							Log.e("m_savedItemList size"," " + m_savedItemList.size());
							if (!m_savedItemList.contains(qCursor.getInt(1))) 
							m_savedItemList.add(qCursor.getInt(1));						
						 }
						qCursor.moveToNext();
						contentListCnt++;
					}
				}
				qCursor.close();
		}
		
		m_numSavedItems = m_savedItemList.size();
	}
	
	/**
	 * can be used to save any item in the database
	 * this is the method that is called by controller classes
	 * @param containerID
	 * @param itemID
	 */
	public void  saveItem(Integer containerID, Integer itemID) {
		// Returns at once; the result arrives later through both listeners on the UI thread.
		new SaveItem(containerID, itemID).execute((Object[])null);
	}
	
	public void deleteItems(ArrayList<Integer> list) {
		new DeleteItems(list).execute((Object[])null);
	}
	
	/**
	 * Wraps the ID in a one-element list, so OnItemDeleted later reports 0 or 1.
	 */
	public void deleteItem(Integer itemID) {
		ArrayList<Integer> tmpList = new ArrayList<Integer>();
		tmpList.add(itemID);
		deleteItems(tmpList);
	}
	
	/**
	 * delete a saved item from the database
	 * do this in an AsycnTask
	 * @param itemID
	 * @return true if item was deleted
	 */
	public Boolean deleteSavedItem(Integer itemID) {
		// Looks up the item's row in the SAVED container to learn its type, deletes the
		// type-specific data, then deletes the content list row with the same selection. The cache
		// entry is removed only when that row deletion succeeds, and an unknown type leaves
		// everything unchanged and returns false. DeleteItems calls this from a background thread.
		Boolean deleted = false;
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		
		
		Cursor row;
		String selection = "";
		Integer numRowsDeleted = 0;
		Integer itemTID = 0;		
		
		// look through a container and find the item
		String[] projection = new String[] {
				"_id", 
				"item_type_id"
		};
		
		selection = "tbl_content_list.item_id" + " = " + itemID +
				" AND " + "tbl_content_list.publisher_container_id" + 
				" = " + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
		
		row = cResolver.query(ContentListMetaData.ContentList.CONTENT_URI, projection, 
				selection, null, null);
		
		// We found the row that matched
		if (row != null && row.moveToFirst()) {
			// get the Type ID
			itemTID = row.getInt(1);
			// The cursor is closed before the deletes because only the type ID is needed from it.
			row.close();
			switch (itemTID) {
			case 1008: // article
				Article.deleteItem(itemID);
				numRowsDeleted = cResolver.delete(ContentListMetaData.ContentList.CONTENT_URI, selection, null);
				if (numRowsDeleted > 0) {
					deleted = true;			
					if(m_savedItemList.contains(itemID)){m_savedItemList.remove(itemID);}
				} 
				break;
			case 1011: // photo gallery
				PhotoGallery.deleteItem(itemID);
				numRowsDeleted = cResolver.delete(ContentListMetaData.ContentList.CONTENT_URI, selection, null);
				if (numRowsDeleted > 0) {
					deleted = true;			
                    if(m_savedItemList.contains(itemID)){m_savedItemList.remove(itemID);}
				} 
				break;
			case 1012: // video
				Video.deleteItem(itemID);
				numRowsDeleted = cResolver.delete(ContentListMetaData.ContentList.CONTENT_URI, selection, null);
				if (numRowsDeleted > 0) {
					deleted = true;
                    if(m_savedItemList.contains(itemID)){m_savedItemList.remove(itemID);}					
				} 
				break;
			default:
				break;
			}
		} else if (row != null) {
			row.close();
		}
		// Refreshed on every path, including the not-found path, so the count always matches the
		// cache.
		m_numSavedItems = m_savedItemList.size();
		return deleted;
	}
	
	/**
	 * check the local cache by item ID
	 * if we have an entry then assume save == true
	 * @param itemID
	 */
	public Boolean isItemSaved(Integer itemID) {	
		
		// Answers from memory only, without a database query.
		return m_savedItemList.contains(itemID)?true:false;		
	}

/**
 * Deletes each listed saved item, then renumbers the remaining saved rows so item_order stays
 * 1..n.
 */
private class DeleteItems extends AsyncTask<Object, String, Integer> {

	private ArrayList<Integer> m_deletionList;
	
	public DeleteItems(ArrayList<Integer> list) {
		m_deletionList = list;
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		
	
		Integer numItemsDeleted = 0;
		
		// delete each item, one by one
		for (int i = 0; i < m_deletionList.size(); i++) {			
			if (deleteSavedItem(m_deletionList.get(i))) {
				numItemsDeleted++;
			}
		} 
		
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values = new ContentValues();
		
		Integer rowOrderID = 0;			
		
		// Update the order of the remaining saved items
		Log.i("M#", "Size of Saved Item List is "+ m_savedItemList.size());
		// For example, remaining cache [7, 3, 9] gets item_order 1, 2, 3 in that order. Keeping
		// the order contiguous lets SaveItem append at m_numSavedItems + 1.
		for(int i = 0 ; i < m_savedItemList.size() ; i++){
			values.clear();
			rowOrderID = i+1;
			values.put("item_order", rowOrderID);
			
			Integer itemID = m_savedItemList.get(i).intValue();
			String where = "tbl_content_list.item_id" + " = " + itemID +
					" AND " + "tbl_content_list.publisher_container_id" + 
					" = " + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
			
			Integer numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.CONTENT_URI, values, where, null);
			if (numRowsUpdated > 0) {
				Log.i("M#", "Updated the Order!");
			}
			values.clear();
			// The same order is written to the article table; rows for non-article items match
			// nothing there, so that update changes zero rows.
			values.put("article_order", rowOrderID);
			
			where = "tbl_article_list.article_id" + " = " + itemID +
					" AND " + "tbl_article_list.publisher_container_id" + 
					" = " + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
			
			numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.ARTICLE_URI, values, where, null);
			if (numRowsUpdated > 0) {
				Log.i("M#", "Updated the Order in Article table!");
			}			
		}
		
		return numItemsDeleted;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread and dereferences both listeners, which must have been set.
		m_listener.guardadasUpdated(m_numSavedItems);
		m_txListener.OnItemDeleted(result);
		super.onPostExecute(result);
	}
}

/**
 * Copies an item from its source container into the SAVED container: type-specific data first,
 * then the content list row, then the cache.
 */
private class SaveItem extends AsyncTask<Object, String, Boolean> {

	private Integer m_containerID = 0;
	private Integer m_itemID = 0;
	
	public SaveItem(Integer containerID, Integer itemID) {
		m_containerID = containerID;
		m_itemID = itemID;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		Boolean saved = false;

		// An item already in the cache returns false without touching the database.
		if (m_savedItemList.contains(m_itemID) ){
			saved = false;
		}else{
		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		Integer itemTID = 0;
		// Appends after the last saved item; with 3 saved the new row gets item_order 4.
		Integer rowOrderID = m_numSavedItems + 1;
		
		
		String[] projection = new String[] {
			"_id", 
			"item_id",
			"item_type_id",
			"item_title",
			"item_subtitle",
			"item_list_image_id",
			"item_order",
			"publisher_container_id",
		};
		
		// Selects the item's row in its source container, which is the row copied below.
		String selection = "tbl_content_list.item_id" + " = " + m_itemID +
					" AND " + "tbl_content_list.publisher_container_id" + 
					" = " + m_containerID;		
		
		Cursor savedRow = cResolver.query(ContentListMetaData.ContentList.CONTENT_URI, projection, 
				selection, null, null);

		// We found the row that matched
		if (savedRow != null) {
			if (savedRow.moveToFirst()) {
				// get the Type ID
				ContentValues values = new ContentValues();
				itemTID = savedRow.getInt(2);
				// The content list row is written only if the type-specific save succeeded; any
				// other type ID leaves saved false.
				switch (itemTID) {
				case 1008: // article
					if (Article.saveItem(m_containerID, m_itemID)) {
						saved = true;
					}else
						{
						saved = false;
						}
					break;
				case 1011: // photo gallery
					if (PhotoGallery.saveItem(m_containerID, m_itemID)) {
						saved = true;
					}else
					{
					saved = false;
					}
					break;
				case 1012: // video
					if (Video.saveItem(m_containerID, m_itemID)) {
						saved = true;
					}else
					{
					saved = false;
					}
					break;
				default:
					break;
				}
				
				if (saved) {
					// Copies the source row, changing only item_order and the container to SAVED.
					values.put("item_id", savedRow.getInt(1));		
					values.put("item_type_id", savedRow.getInt(2));
					values.put("item_title", savedRow.getString(3));
					values.put("item_subtitle", savedRow.getString(4));
					values.put("item_list_image_id", savedRow.getString(5));
					values.put("item_order", rowOrderID);
					values.put("publisher_container_id", NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED));
					
					
					selection = "tbl_content_list.item_id" + " = " + m_itemID +
							" AND " + "tbl_content_list.publisher_container_id" + 
							" = " + NoticiasAppContext.getStaticContainerID(StaticContainer.SAVED);
					
					// Update-then-insert, so a row already present in SAVED for this item is
					// reused instead of duplicated.
					Integer numRowsUpdated = cResolver.update(ContentListMetaData.ContentList.CONTENT_URI, values, selection, null);
					if (numRowsUpdated <= 0) {
						// we were unable to update any rows
						// insert a new row
						Uri rowIdUri = cResolver.insert(ContentListMetaData.ContentList.CONTENT_URI, values);
						if (rowIdUri != null) {
							// we got a uri
							// we'll call this a success
							saved = true;
						} else {
							savedRow.close();							
							saved = false;
						}
					}
                    // The cache gains the ID only after the row was written, and never twice.
                    if(saved && !m_savedItemList.contains(m_itemID))
					m_savedItemList.add(m_itemID);
				}
			}
			savedRow.close();
			
		}
		m_numSavedItems = m_savedItemList.size();
		}
		return saved;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread after doInBackground, so the count passed here already includes
		// this save.
		m_listener.guardadasUpdated(m_numSavedItems);
		m_txListener.OnItemSaved(result);
	}
}
	
}
