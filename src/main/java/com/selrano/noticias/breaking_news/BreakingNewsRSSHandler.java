/*
 * Turns an RSS feed stream into a list of BreakingNews with a SAX parser. getLatestArticles resets
 * the shared state and runs the parser with this object as handler. The callbacks then build one
 * item at a time in m_currentArticle, gathering element text in m_text. An item goes into
 * m_articles when its closing item tag is reached.
 */
package com.selrano.noticias.breaking_news;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the items (title, guid, pubDate) of an RSS 2.0 feed.
 */
public class BreakingNewsRSSHandler extends DefaultHandler {

	private List<BreakingNews> m_articles = new ArrayList<BreakingNews>();
	private BreakingNews m_currentArticle = null;
	private StringBuilder m_text = new StringBuilder();

	/**
	 * Parses the feed; returns the items read so far, never null.
	 */
	public List<BreakingNews> getLatestArticles(InputStream in) {
		// A new list on each call, so a list returned earlier is not changed by a later parse.
		m_articles = new ArrayList<BreakingNews>();
		m_currentArticle = null;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} catch (Exception e) {
			Log.e("BreakingNewsRSSHandler", "Parsing the feed failed - " + e.toString());
		}
		return m_articles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		// Clearing at every start tag keeps only the text after the current element's own start
		// tag.
		m_text.setLength(0);
		if (name.equals("item")) {
			m_currentArticle = new BreakingNews();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		m_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		// Elements outside an item, such as the channel's own title, are skipped because no
		// article is open there.
		if (m_currentArticle != null) {
			String text = m_text.toString().trim();
			if (name.equals("title")) {
				m_currentArticle.setTitle(text);
			} else if (name.equals("guid")) {
				m_currentArticle.setGuid(text);
			} else if (name.equals("pubDate")) {
				m_currentArticle.setPubDate(text);
			} else if (name.equals("item")) {
				m_articles.add(m_currentArticle);
				m_currentArticle = null;
			}
		}
		m_text.setLength(0);
	}

	private static String elementName(String localName, String qName) {
		// Falls back to qName when the parser gives a null or empty localName.
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
