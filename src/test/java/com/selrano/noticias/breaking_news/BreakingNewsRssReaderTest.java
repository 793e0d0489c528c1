/*
 * Calls AndroidHost.server(), then checks that the breaking-news reader returns the first feed
 * item as a flat list of title, guid and publication date.
 */
package com.selrano.noticias.breaking_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class BreakingNewsRssReaderTest {

	@Test
	public void returnsTheLatestHeadlineFirst() {
		AndroidHost.server();
		List<String> items = BreakingNewsRssReader.getLatestRssFeed();
		// HomepageActivity reads title, guid and pubDate of the first item (stubs/server/data/breaking-news.txt)
		assertEquals("Aprueban el nuevo plan de transporte para el sur de la Florida", items.get(0));
		assertEquals("alerta-transporte-01", items.get(1));
		// Only the date's shape is checked: a three-letter day, a comma, a two-digit day, month,
		// four-digit year, a time and a zone. The actual string serves as the failure message.
		assertTrue(items.get(2), items.get(2).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} .+"));
	}
}
