/*
 * Base for parsed content items: holds the ID, name, status code, version number and time-to-live
 * shared by every kind, plus a type from ItemType. Subclasses override loadData to fill fields
 * from an attribute map and parseDataFromXML to read XML; the base versions do nothing or only
 * log.
 */
package com.selrano.noticias.mercury;

import android.util.Log;

import com.selrano.noticias.parser.DataItemParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DataItem {
	
	/**
	 * Each constant carries a numeric type ID returned by getTypeID; a subclass sets m_itemType,
	 * as Article's constructor sets ARTICLE.
	 */
	public enum ItemType
	{
		CONTAINER(5),
		FILE(8),
		RESIZED_IMAGE(24),
		ARTICLE(1008),
		SECTION(1009),
		GALLERY(1011),
		VIDEO(1012),
		GALLERY_PHOTO(1013);
		
		private int m_type;
		ItemType(int type)
		{
			m_type = type;
		}
		
		public int getTypeID()
		{
			return m_type;
		}
	}
	
	protected DataItemParser m_parser = null;
	protected Integer m_itemID = null;
	protected String m_itemName = "";
	/**
	 * Status and TTL default to -1 and version to 0 until loadData assigns real values.
	 */
	protected Integer m_statusCode = -1;
	protected Integer m_expressedVersionNumber = 0;
	protected Integer m_ttlSeconds = -1;
	protected ItemType m_itemType = null;
	
	public DataItem(Integer itemID)
	{
		m_itemID = itemID;
	}
	
	public DataItemParser getParser()
	{
		return m_parser;
	}
	
	public Integer getItemID()
	{
		return m_itemID;
	}
	
	public String getItemName()
	{
		return m_itemName;
	}
	
	public ItemType getItemType()
	{
		return m_itemType;
	}
	
	public void setItemName(String m_itemName) {
		this.m_itemName = m_itemName;
	}

	public Integer getExpressedVersionNumber() {
		return m_expressedVersionNumber;
	}

	public void setExpressedVersionNumber(Integer m_expressedVersionNumber) {
		this.m_expressedVersionNumber = m_expressedVersionNumber;
	}

	public Integer getTtlSeconds() {
		return m_ttlSeconds;
	}

	public void setTtlSeconds(Integer m_ttlSeconds) {
		this.m_ttlSeconds = m_ttlSeconds;
	}

	public void loadData(HashMap<String, String> attributes)
	{
		
	}
	
	public void printData()
	{
		Log.i("DataItem", "Item ID : "+m_itemID);
		Log.i("DataItem", "Item Name : "+m_itemName);
		Log.i("DataItem", "Version Number : "+m_expressedVersionNumber);
		Log.i("DataItem", "TTL Seconds : "+m_ttlSeconds);
	}
	
	/**
	 * Fallback that only logs and reads nothing from the parser; a subclass that reads XML must
	 * override it.
	 */
	public void parseDataFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		Log.i("DataItem", "Calling the wrong parser");
	}
	
}
