/*
 * Represents one file asset that belongs to a publishing container, and stores it as a row in the
 * asset table. loadData fills the fields from a parsed attribute map, and then insertToDatabase or
 * updateDatabase writes them through the app's content resolver. The parent container must be set
 * before either write, because its item ID goes into the row and into the update filter; if it is
 * null, getItemID() throws a NullPointerException.
 */
package com.selrano.noticias.mercury;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.database.DatabaseUpdater;

import java.util.HashMap;

public class File extends DataItem implements DatabaseUpdater
{
	private PublishingContainer m_parent	=	null;
	/**
	 * Stays 0 until setParentItemID is called, and is written as asset_parent_id.
	 */
	private Integer		  m_parentItemID		=	0;
	private String				m_fileName			=	"";
	private String			  m_baseURL				=	"";
	private String			  m_filePropertyTag	=	"";

	public File(PublishingContainer parent, Integer itemID)
	{
		super(itemID);
		m_parent		=	parent;
		m_itemType	=	ItemType.FILE;
	}

	public PublishingContainer getParent()
	{
		return m_parent;
	}
	public void setParent(PublishingContainer parent)
	{
		m_parent	=	parent;
	}

	public void setParentItemID(Integer parent)
	{
		m_parentItemID		=	parent;
	}
	
	public void loadData(HashMap<String, String> attributes)
	{
		m_itemName					=				attributes.get("ItemName");
		// Integer.valueOf throws NumberFormatException if either numeric attribute is missing or
		// not a number.
		m_statusCode				=				Integer.valueOf(attributes.get("StatusCode"));
		m_expressedVersionNumber	=				Integer.valueOf(attributes.get("ExpressedVersionNumber"));
		m_fileName					=				attributes.get("Filename");

		String fullURL				=				attributes.get("FullURL");
		// Keeps everything up to and including the last slash, so "a/b/c.png" gives "a/b/". With
		// no slash, lastIndexOf returns -1 and the result is empty. A missing FullURL throws a
		// NullPointerException here.
		m_baseURL					=				fullURL.substring(0, fullURL.lastIndexOf("/")+1);
		m_filePropertyTag			=				attributes.get("Type");
	}
	
	public void insertToDatabase()
	{
		ContentResolver cResolver	=			NoticiasAppContext.getAppContext().getContentResolver();
		ContentValues values		=   		new ContentValues();

		values.put("asset_id",							m_itemID);
		values.put("asset_type_id",			 	m_itemType.getTypeID());
		values.put("asset_name",							m_fileName);
		values.put("asset_property_tag",		m_filePropertyTag);
		// asset_url gets the file name, the same as asset_name; the base part is stored separately
		// in asset_baseurl.
		values.put("asset_url",				  		m_fileName);
		values.put("asset_baseurl",						m_baseURL);
		values.putNull("asset_caption");
		values.putNull("asset_lastupdated");
		values.putNull("asset_credit");
		values.putNull("asset_width");
		values.putNull("asset_height");
		values.put("asset_parent_id",				m_parentItemID);
		values.put("asset_publisher_container_id",m_parent.getItemID());

		cResolver.insert(ContentListMetaData.ContentList.ASSET_URI, values);

		return;
	}
	
	public void updateDatabase()
	{
		ContentResolver cResolver	=			NoticiasAppContext.getAppContext().getContentResolver();
		Integer numRowsUpdated = 0;
		ContentValues values		=   		new ContentValues();

		values.put("asset_id",							m_itemID);
		values.put("asset_type_id",			 	m_itemType.getTypeID());
		values.put("asset_name",							m_fileName);
		values.put("asset_property_tag",		m_filePropertyTag);
		values.put("asset_url",				  		m_fileName);
		values.put("asset_baseurl",						m_baseURL);
		values.putNull("asset_caption");
		values.putNull("asset_lastupdated");
		values.putNull("asset_credit");
		values.putNull("asset_width");
		values.putNull("asset_height");
		values.put("asset_parent_id",				m_parentItemID);
		values.put("asset_publisher_container_id",m_parent.getItemID());

		// Matches the same asset ID only within this parent container, so the same asset in
		// another container is a separate row that is left untouched.
		String where 	=  "tbl_asset_list.asset_id" +
	  									" = " + m_itemID.toString() + " AND " +
	  									"tbl_asset_list.asset_publisher_container_id" +
	  									" = " + m_parent.getItemID();
		numRowsUpdated	 		= cResolver.update( ContentListMetaData.ContentList.ASSET_URI, values, where, null);
		// When no row matched, the same values are inserted instead, so a call always leaves one
		// row for this asset and container.
		if(numRowsUpdated <= 0)
		{
		cResolver.insert(ContentListMetaData.ContentList.ASSET_URI, values);
		}

		return;
	}

}
