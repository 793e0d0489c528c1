/*
 * Reads an XML response with a pull parser and applies it to the containers held by the M3Manager
 * singleton. In parse, the root start tag sets the response status, Containers goes to
 * parseContainers, which selects the current container and gathers its attributes, and Items goes
 * to parseItems, which creates and loads one data item per Item element. The current container ID
 * and the container attribute map are fields shared by these steps, so Containers has to come
 * before Items. Only a FULL or DELTA response that reaches the closing root tag loads the
 * container, updates its relations and writes it to the database, and only that path returns true.
 */
package com.selrano.noticias.parser;

import android.util.Log;

import com.selrano.noticias.mercury.DataItem;
import com.selrano.noticias.mercury.M3Manager;
import com.selrano.noticias.mercury.PublishingContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLM3Parser implements XMLParser {

	/**
	 * The factory and parser are built by init, called directly or lazily from setInput.
	 */
	private XmlPullParserFactory xppFactory = null;
	private XmlPullParser xpp =  null;
	private InputStream iStream =  null;
    
    /**
     * Status from the root tag; it is copied into the container and decides at the closing root
     * tag whether anything is written.
     */
    private M3Manager.ResponseStatus m_status = null;
    /**
     * RemovedItems attribute, read only for delta responses and passed to the container.
     */
    private String m_removedItemList = null;
    
    /**
     * Set by parseContainers and read by parseItems and at the closing root tag.
     */
    private Integer m_currentContainer = 0;
    /**
     * Attributes of the container Item, filled in parseContainers and loaded into the container
     * when root closes; this map is never cleared, so a second parse on the same object keeps
     * earlier keys.
     */
    private HashMap<String, String> containerItemAttribs = new HashMap<String, String>();
    
	@Override
	public void init() {
		
		// On failure the error is only printed and xpp stays null, so parse later returns false.
		try {
			xppFactory = XmlPullParserFactory.newInstance();
			xppFactory.setNamespaceAware(true);
			xpp = xppFactory.newPullParser();
			
		} catch (XmlPullParserException e) {
		
			e.printStackTrace();
		}
	}
	
	@Override
	public void setInput(InputStream istream) {
		
		// A null stream is ignored and any earlier input is kept.
		if((istream != null)) {
			iStream = istream;
			if (xpp == null) {
				init();
			}
			try {
				// A null encoding lets the pull parser detect the encoding from the stream.
				xpp.setInput(iStream, null);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Boolean parse() {
		
		// Returns false when no stream was set or the parser could not be built.
		if((xpp == null) || (iStream == null)) {
			return false;
		}
		
		String elementName = "";
		int eventType;
		M3Manager MANAGER = M3Manager.getDataManagerInstance();
		
		try {
			while(xpp.next() != XmlPullParser.END_DOCUMENT) {
				
				// getName is null for text events, but it is read only in the tag cases below.
				elementName = xpp.getName();
				eventType = xpp.getEventType();
				switch(eventType) {
					case XmlPullParser.START_TAG: {
						if (elementName.contentEquals("root")) {
							// A root with exactly one attribute always ends parsing with false;
							// when that attribute is named root, the status is also set to ERROR.
							if (xpp.getAttributeCount() == 1) {
								if("root".equals(xpp.getAttributeName(0)))
									m_status = M3Manager.ResponseStatus.ERROR;
								return false;
							} else {
								// For other roots the status attribute picks the response kind; an
								// unrecognised value leaves m_status unchanged.
								String attStatus = xpp.getAttributeValue(null, "status");
								if(attStatus.contentEquals("unchanged")) {
									m_status = M3Manager.ResponseStatus.UNCHANGED;
								} else if(attStatus.contentEquals("delta")){
									m_status = M3Manager.ResponseStatus.DELTA;
									m_removedItemList = xpp.getAttributeValue(null, "RemovedItems");
									
								} else if(attStatus.contentEquals("full")){
									m_status = M3Manager.ResponseStatus.FULL;
								} 
							}
						} else if (elementName.contentEquals("Containers")) {
							// A false result, such as an unknown container or an unchanged version
							// number, stops the whole parse.
							if (!parseContainers(xpp))
								return false;
							
						} else if (elementName.contentEquals("Items")) {
							parseItems (xpp);
						} 
						break;
					}
					case XmlPullParser.END_TAG: {
						if (elementName.contentEquals("root")) {
							// UNCHANGED and any other status break out, and the loop runs on to
							// the end of the document, which returns false.
							switch (m_status) {
								case FULL:
								case DELTA:
									// Push the parsed container data to the current container and the database
									((PublishingContainer)MANAGER.getContainer(m_currentContainer)).loadData(containerItemAttribs);
									((PublishingContainer)MANAGER.getContainer(m_currentContainer)).updateRelations();
									((PublishingContainer)MANAGER.getContainer(m_currentContainer)).getDBUpdater().updateDatabase();
									return true;
								default:
									break;
							}
						}
						break;
					}
				}	
			}
		}catch (XmlPullParserException e) {
			// Malformed XML or a read failure is printed and reported as false.
			e.printStackTrace();
			return false;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// Reached when the document ends without a FULL or DELTA root closing.
		return false;
	}
	
	/**
	 * Consumes events until the closing Containers tag and returns true there; it returns false as
	 * soon as the container is unknown or its version matches the stored one.
	 */
	private Boolean parseContainers(org.xmlpull.v1.XmlPullParser xppRef) throws XmlPullParserException ,IOException  {
		Log.i("XML M3 Parser", "Parsing the Containers");
		Boolean done = false;
		String elementName = "";
		Integer elementType;
		// Publish order numbers start at 1 and increase in the document order of PublishedItem
		// tags.
		int publishOrderNum = 1;
		String attKey, attValue;
		
		PublishingContainer container = null;
		M3Manager MANAGER = M3Manager.getDataManagerInstance();
		HashMap<String,String> itemAttribs = new HashMap<String,String>();
		while(!done) {
			xppRef.next();
        	elementName = xppRef.getName();
			switch (xppRef.getEventType()) {
			case XmlPullParser.START_TAG: {
				if(elementName.contentEquals("Item")) {
					Integer eleID = Integer.valueOf(xppRef.getAttributeValue(null, "IID"));
					elementType = Integer.valueOf(xppRef.getAttributeValue(null, "TID"));	
					// Only type 5 Items select the container; other types are passed over.
					switch (elementType) {
						case 5:
							m_currentContainer = eleID;
							container = (PublishingContainer) MANAGER.getContainer(m_currentContainer);
							if(container == null) {
								Log.i("XMLM3 Parser", "Unknown container: nothing to update");
								return false;
							}
							// The manager and container are set here, before the attributes and
							// published items that follow, so later tags in this block refer to
							// this container.
							MANAGER.setCurrentContainer(container);
							container.setResponseStatus(m_status);
							container.populateRemoveItemList(m_removedItemList);
							break;
						}
					} else if(elementName.contentEquals("Att")) { // Got an attribute
						
						// Reads through the field xpp, which is the same parser that parse passes
						// in; the next event is taken as the attribute's text.
						attKey = xpp.getAttributeValue(null, "Name");
						xpp.next();
						attValue = xpp.getText();
						containerItemAttribs.put(attKey, attValue);
					} else if (elementName.contentEquals("PublishedItem")) {
						// PublishedItem entries rely on container having been set by an earlier
						// type 5 Item in this block.
						Integer pubItemID = Integer.valueOf(xppRef.getAttributeValue(null, "IID"));
						container.addToPublishList(pubItemID, publishOrderNum);
						publishOrderNum++;
					}
					break;
			}
			case XmlPullParser.END_TAG: {
				if(elementName.contentEquals("Containers")) // End parsing Containers
					return true;
				// Integer.valueOf throws NumberFormatException when ExpressedVersionNumber is
				// absent, and parse does not catch it.
				if(elementName.contentEquals("Item")) {
					Log.i("XML M3 Parser", "End Tag : " +elementName);
					Log.i("XML M3 Parser", "EVN current : " +itemAttribs.get("ExpressedVersionNumber") +"  EVN previous : "+ container.getExpressedVersionNumber());
					// Same version as the stored container: nothing to update
					if (Integer.valueOf(containerItemAttribs.get("ExpressedVersionNumber")) == container.getExpressedVersionNumber())
						return false;
				} 
				break;
			}
			
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * Consumes events up to the closing Items tag, creating one item per Item element in the
	 * current container and loading its collected attributes when that element closes.
	 */
	private void parseItems(org.xmlpull.v1.XmlPullParser xppRef) throws XmlPullParserException, IOException {
		
		Boolean done = false;
		String elementName = "";
		DataItem currItem = null;
		String attKey, attValue;
		M3Manager MANAGER = M3Manager.getDataManagerInstance();
		// Relies on m_currentContainer having been set by parseContainers earlier in the same
		// document.
		PublishingContainer container = (PublishingContainer)MANAGER.getContainer(m_currentContainer);
		HashMap<String,String> itemAttribs = new HashMap<String,String>();
		while(!done) {
			xppRef.next();
        	elementName = xppRef.getName();
			switch (xppRef.getEventType()) {
			case XmlPullParser.START_TAG: {
				if(elementName.contentEquals("Item")) {
					Integer itemID = Integer.valueOf(xppRef.getAttributeValue(null, "IID"));
					Integer itemType = Integer.valueOf(xppRef.getAttributeValue(null, "TID"));
					// If newItem returns null, the ID is still marked for update but the item's
					// attributes are discarded at its end tag.
					currItem = container.newItem(itemID, itemType);
					container.addItemForUpdation(itemID);
				} else if(elementName.contentEquals("Att")) { // Got an attribute
					
					// The key comes from Name and the value from the following text event, as in
					// parseContainers.
					attKey = xpp.getAttributeValue(null, "Name");
					xpp.next();
					attValue = xpp.getText();
					itemAttribs.put(attKey, attValue);
				}
				break;
		}
		case XmlPullParser.END_TAG: {
			// done becomes true only on the Items end tag, so the loop exits after this event.
			done = elementName.contentEquals("Items"); // End parsing Items
			if(elementName.contentEquals("Item")) {
				if (currItem != null) 
					currItem.loadData(itemAttribs);
				// Cleared after each item so that attributes do not carry over into the next one.
				itemAttribs.clear();
			} 
			break;
		}
		default: break;
		}		
	}
}
}
