/*
 * Holds the three text fields that BreakingNewsRSSHandler fills; a field stays null until its
 * setter runs, so an item without a guid element keeps a null guid.
 */
package com.selrano.noticias.breaking_news;

/**
 * One item of the breaking-news RSS feed.
 */
public class BreakingNews {
	private String m_title;
	private String m_guid;
	private String m_pubDate;

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getGuid() {
		return m_guid;
	}

	public void setGuid(String guid) {
		m_guid = guid;
	}

	public String getPubDate() {
		return m_pubDate;
	}

	public void setPubDate(String pubDate) {
		m_pubDate = pubDate;
	}
}
