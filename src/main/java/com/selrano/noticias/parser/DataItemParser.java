/*
 * Contract for reading one item from an XmlPullParser, passing on parse and I/O errors.
 */
package com.selrano.noticias.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface DataItemParser {

    public void parseItem(XmlPullParser xpp) throws XmlPullParserException ,IOException;
}
