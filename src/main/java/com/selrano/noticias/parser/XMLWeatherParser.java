/*
 * Reads a weather XML response with a pull parser and loads its values into the WeatherCurrent or
 * WeatherForecast objects that WeatherManager keeps for the location's "key" attribute. Callers
 * call setInput, which builds the parser on demand, and then parse. parse hands a status element
 * to getStatus, a currents element to parseCurrentWeather and a location element to
 * parseForecastWeather. All three helpers advance the same shared parser, so each one resumes
 * parse's loop just after the events it consumed.
 */
package com.selrano.noticias.parser;

import android.util.Log;

import com.selrano.noticias.weather.WeatherCurrent;
import com.selrano.noticias.weather.WeatherForecast;
import com.selrano.noticias.weather.WeatherManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLWeatherParser implements XMLParser{

    private final String TAG = "XMLWeatherParser";
    /**
     * Tags for which kind of response parse is reading; they decide which closing tag ends the
     * parse.
     */
    private static final Integer WEATHER_CURRENT = 0;
    private static final Integer WEATHER_FORECAST = 1;

	private XmlPullParserFactory xppFactory = null;
	private XmlPullParser xpp = null;
	private InputStream iStream = null;
    /**
     * Filled by getStatus with the text of the last status message element.
     */
    private String m_lastStatusMessage = "";

    private WeatherManager WEATHERMAN;

	public XMLWeatherParser (){

			WEATHERMAN = WeatherManager.getInstance();
	}

	@Override
	public void init() {
		try {
			xppFactory = XmlPullParserFactory.newInstance();
			xppFactory.setNamespaceAware(true);
			xpp = xppFactory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setInput(InputStream istream){
		if (istream != null)
		{
			iStream = istream;
			if (xpp == null) 
				this.init();
			try {
				// A null encoding lets the pull parser detect the encoding from the stream itself.
				xpp.setInput(iStream, null);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Boolean parse() {
		Boolean success = false;
		if ((xpp != null) && (iStream != null))
		{
		    Log.i(TAG, "In Parser");

            // Stays WEATHER_CURRENT unless a location start tag is met at this level, which marks
            // a forecast response.
            Integer queryType = WEATHER_CURRENT;

			// Parsing Logic
			try {
				while(xpp.next() != XmlPullParser.END_DOCUMENT)
				{
					String elementName = xpp.getName();
					
					switch(xpp.getEventType())
					{
					case XmlPullParser.START_TAG:
						Log.i(TAG, elementName);
                        //the order in which the status && one of the queries
                        //comes back determines which type of query is being parsed.
						if(elementName.contentEquals("status"))
                        {
                            // getStatus reads through to the closing status tag; a code of 0 means
                            // success and parsing goes on.
                            if (this.getStatus(xpp, this.m_lastStatusMessage) != 0)
                                return false;
                        }
                        else if(elementName.contentEquals("currents"))
                        {
                            if (!this.parseCurrentWeather(xpp))
                                return false;
                        }
						else if(elementName.contentEquals("location"))
                        {
                            // A location seen here (not nested in currents) is a forecast;
                            // parseForecastWeather stops at the closing days tag, so the closing
                            // location tag then comes back to this loop.
                            queryType = WEATHER_FORECAST;
                            if (!this.parseForecastWeather(xpp))
                                return false;
                        }

						break;
					case XmlPullParser.END_TAG:
						// parseCurrentWeather consumes the closing location inside currents, so
						// this loop ends on the closing currents tag; for a forecast it ends on
						// the closing location tag.
						if (queryType == WEATHER_FORECAST)
                        {
                            if (elementName.contentEquals("location"))
                                return true;
                        }
                        else if (queryType == WEATHER_CURRENT)
                        {
                            if (elementName.contentEquals("currents"))
                                return true;
                        }
						break;
					}
				}
			} catch (XmlPullParserException e) {
				success = false;
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	
	/**
	 * Expects the parser on a currents start tag and moves to its first child, which must be
	 * location. The location attributes and each child element's text are collected into one map.
	 * For example, a child holding the text 21 stores "21" under the child's name. The map is
	 * loaded into the WeatherCurrent for the key attribute.
	 */
	private  Boolean parseCurrentWeather(XmlPullParser xpp)  throws XmlPullParserException, IOException
	{
		Boolean done = false;
		HashMap<String, String> itemAttribs = new HashMap<String, String>();

        String zipCode = "";

		xpp.nextTag();
		if(xpp.getName().contentEquals("location"))
		{
			Integer numAttribs = xpp.getAttributeCount();
			for(int i = 0; i < numAttribs; i++)
			{
				String attKey = xpp.getAttributeName(i);
				String attValue = xpp.getAttributeValue(i);
                itemAttribs.put(attKey, attValue);

                // The "key" attribute selects which WeatherCurrent in WeatherManager receives the
                // data.
                if (attKey.contentEquals("key"))
                    zipCode = attValue;
			}

			while((done==false) && (xpp.next() != XmlPullParser.END_DOCUMENT))
			{
				String elementName = xpp.getName();
				switch(xpp.getEventType())
				{
				case XmlPullParser.START_TAG:
					String key = elementName;
					// Steps onto the element's text event; for an empty or nested element getText
					// may return null or whitespace, which is stored as is.
					xpp.next();
					String value = xpp.getText();
					itemAttribs.put(key, value);
					break;

				case XmlPullParser.END_TAG:
					// If WeatherManager has no WeatherCurrent for the key, nothing is loaded and
					// the loop reads on to the end of the document, returning false.
					if (elementName.contains("location"))
				    {
						WeatherCurrent currWeather = WEATHERMAN.getWeatherCurrent(zipCode);
						if (currWeather != null)
						{
							currWeather.loadData(itemAttribs);
	                		itemAttribs.clear();
	                		return true;
						}
					}
				break;
				}
			}
		}
		return false;
	}

	/**
	 * Starts on a location start tag that parse has already read. Day and forecast attributes are
	 * gathered per day and added to the WeatherForecast for the key attribute by day index. The
	 * location attributes are loaded once the closing days tag is reached.
	 */
	private Boolean parseForecastWeather(XmlPullParser xpp)  throws XmlPullParserException, IOException
	{
		Boolean done = false;
		HashMap<String, String> itemAttribs= new HashMap<String, String>();
		HashMap<String, String> dayAttribs = new HashMap<String, String>();
        String zipCode = "";
		Integer index = -1;

		if (xpp.getName().contentEquals("location"))
		{
			Integer numAttribs = xpp.getAttributeCount();
			for(int i = 0; i < numAttribs; i++)
			{
				String attKey = xpp.getAttributeName(i);
				String attValue = xpp.getAttributeValue(i);
				itemAttribs.put(attKey, attValue);
				if (attKey.contentEquals("key"))
					zipCode = attValue;
			}

			WeatherForecast forecast = WEATHERMAN.getWeatherForecast(zipCode);

			while((done==false) && (xpp.next() != XmlPullParser.END_DOCUMENT))
			{
				String elementName = xpp.getName();
				switch(xpp.getEventType())
				{
				case XmlPullParser.START_TAG:
					Log.i(TAG, elementName);
                    if(elementName.contentEquals("day"))
			        {
                        Integer attribCount = xpp.getAttributeCount();
                        for(int i = 0; i < attribCount; i++)
                        {
                            String attKey = xpp.getAttributeName(i);
                            String attValue = xpp.getAttributeValue(i);
                            dayAttribs.put(attKey, attValue);
                        }

                        // A day without an index attribute makes the whole parse fail; the value
                        // must be a decimal integer for Integer.valueOf.
                        if(dayAttribs.containsKey("index"))
                            index = Integer.valueOf(dayAttribs.get("index"));
                        else
                            return false;
                    }
                    else if(elementName.contentEquals("forecast"))
                    {
                        // Forecast attributes share the day's map, so a forecast attribute with
                        // the same name as a day attribute overwrites it.
                        Integer attribCount = xpp.getAttributeCount();
                        for(int i = 0; i < attribCount; i++)
                        {
                            String attKey = xpp.getAttributeName(i);
                            String attValue = xpp.getAttributeValue(i);
                            dayAttribs.put(attKey, attValue);
                        }
                    }
					break;

				case XmlPullParser.END_TAG:
			        if(elementName.contentEquals("day"))
			        {
                        // The map is cleared right after being handed over, so the next day starts
                        // empty and index is reset to -1.
                        forecast.addForecastItem(index, dayAttribs);
                        index = -1;
                        dayAttribs.clear();
			        }
					else if (elementName.contentEquals("days"))
					{
						// Only the location element's own attributes are loaded here; per-day data
						// has already gone through addForecastItem.
						forecast.loadData(itemAttribs);
                        itemAttribs.clear();
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the code and message children of a status element. The message text is written to
	 * m_lastStatusMessage.
	 */
	private int getStatus(XmlPullParser xpp, String statusMessage)  throws XmlPullParserException, IOException
	{
        Log.i(TAG, "In get Status!");
	    Boolean done = false;
        Boolean msgRead = false;
        // Defaults to 1, so a status without a code element counts as a failure in parse.
        int code = 1;
	    while((done == false) && (xpp.next() != XmlPullParser.END_DOCUMENT))
	    {
            String elementName = xpp.getName();
            switch(xpp.getEventType())
			{
                case XmlPullParser.START_TAG:
                    Log.i(TAG, elementName);
                    if(elementName.contentEquals("code"))
                    {
                        xpp.next();
                        code = Integer.valueOf(xpp.getText());
                    }
                    else if(elementName.contentEquals("message"))
                    {
                        xpp.next();
                        m_lastStatusMessage = xpp.getText();
                        msgRead = true;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Returns at the closing status tag only if a message was read; otherwise it
                    // reads on and returns the code at the end of the document.
                    if(elementName.contentEquals("status"))
                        if (msgRead)
                            return code;
                    break;
            }
	    }
	    return code;
	}
}
