/*
 * Base for items that sit in a PublishingContainer. It holds the parent, a published order that
 * starts at -1, and a map from attribute ID to child item ID that subclasses read. The image ID
 * and subtitle accessors return 0 and null here, and subclasses override them.
 */
package com.selrano.noticias.mercury;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PublishedItem extends DataItem {
		
	protected PublishingContainer m_parent = null;
	protected String m_trackingImage = "";
	protected String m_sectionTrackingURL = ""; 
	protected Integer m_publishedOrder = -1;
	protected HashMap<Integer, Integer> m_childrenItems = null;
	
	public PublishedItem(PublishingContainer parent, Integer itemID) {
		super(itemID);
		
		m_parent = parent;
		m_childrenItems = new HashMap<Integer, Integer>();
	}
	
	public Integer getImageID() {
		return 0;
	}
	
	public String getSubTitle() {
		return null;
	}
	
	public PublishingContainer getParent() {
		return m_parent;
	}
	
	public void setParent(PublishingContainer p) {
		m_parent = p;
	}
	
	public Integer getPublishedOrder() {
		return m_publishedOrder;
	}
	
	public void setPublishedOrder(Integer p) {
		m_publishedOrder = p;
	}
	
	/**
	 * Each Item should keep map of its children.
	 */

	public void addChild(Integer attID, Integer itemID) {
		// A repeated attribute ID replaces the earlier child item ID, so each attribute keeps at
		// most one child.
		m_childrenItems.put(attID, itemID);
	}

	@Override
	public void printData() {
		super.printData();
		
		// Children are logged after the superclass fields, one line per attribute ID and child ID
		// pair.
		if (m_childrenItems.size() > 0)
		{
			Log.i("DataItem", "List of Children IDs");
			Set<Integer> st = m_childrenItems.keySet();
			for (Integer attID : st)
			{
				Log.i("DataItem", attID + " : " + m_childrenItems.get(attID));
			}
		}
	}
	
	@Override
	public void parseDataFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Log.i("PublishedItem", "Calling the wrong parser");
	}
}
