/*
 * Feeds hand-built container responses to M3Manager and checks the rows the content provider then
 * shows for that container. Each test starts in a fresh process, and most first load items 1 to 3
 * with a full answer. answer() registers the request with fetchContainer before handing the XML to
 * handleRequestResponse. rows() renders each row as order, item id and title, so a whole table
 * compares as one string.
 */
package com.selrano.noticias.mercury;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.selrano.noticias.database.ContentListMetaData.ContentList;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class M3ManagerTest {

	private static final int CONTAINER = 7000001;
	private M3Manager manager;

	@Before
	public void newProcess() {
		AndroidHost.newProcess();
		manager = M3Manager.getDataManagerInstance();
	}

	private static String att(String name, Object value) {
		return "<Att Name=\"" + name + "\">" + value + "</Att>";
	}

	private static String article(int id, String title) {
		return "<Item IID=\"" + id + "\" TID=\"1008\">" + att("ItemName", title) + att("StatusCode", 1)
				+ att("ExpressedVersionNumber", 1) + att("TtlSeconds", 120) + att("LastUpdated", "3/15/2012 4:05:06 PM")
				+ "</Item>";
	}

	/** Answers a request for the container, as DataDownloader does: fetchContainer, then the response. */
	private void answer(String rootAttributes, String content) {
		manager.fetchContainer(1, CONTAINER);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root " + rootAttributes + " ContainerID=\"" + CONTAINER
				+ "\">" + content + "</root>";
		InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		manager.handleRequestResponse(in);
	}

	/**
	 * publishList holds ids separated by spaces, and each run of digits becomes a PublishedItem
	 * element, so "3 1" publishes item 3 and then item 1; that order becomes their item_order.
	 */
	private static String content(int version, String publishList, String items) {
		return "<Containers><Item IID=\"" + CONTAINER + "\" TID=\"5\">" + att("StatusCode", 1)
				+ att("ExpressedVersionNumber", version) + att("TtlSeconds", 120)
				+ att("ExpressedVersionDate", "3/15/2012 4:05:06 PM") + att("ManifestXml", "<![CDATA[<Manifest/>]]>")
				+ publishList.replaceAll("(\\d+)", "<PublishedItem IID=\"$1\"/>") + "</Item></Containers><Items>" + items
				+ "</Items>";
	}

	private static String rows() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentList.CONTENT_DISPLAY_URI,
				new String[] { "item_order", "item_id", "item_title" },
				"tbl_content_list.publisher_container_id=" + CONTAINER, null, "item_order");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getString(2)).append('\n');
		}
		c.close();
		return s.toString();
	}

	private void full() {
		answer("status=\"full\"", content(1, "1 2 3", article(1, "Uno") + article(2, "Dos") + article(3, "Tres")));
		assertEquals("1 1 Uno\n2 2 Dos\n3 3 Tres\n", rows());
	}

	@Test
	public void aDeltaUpdatesReordersAndRemovesItems() {
		full();
		// The delta removes item 2 through RemovedItems, publishes 3 before 1, and sends only item
		// 1's new title. Item 3 keeps its title from the full answer while its order becomes 1.
		answer("status=\"delta\" RemovedItems=\"2\"", content(2, "3 1", article(1, "Uno bis")));
		assertEquals("1 3 Tres\n2 1 Uno bis\n", rows());
	}

	@Test
	public void anAnswerForAnUnknownContainerChangesNothing() {
		full();
		// Every quoted occurrence of the container id in the body is swapped for 7000002, and no
		// fetchContainer is made for it. Handling this answer must leave the rows of container
		// 7000001 untouched.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root status=\"full\" ContainerID=\"7000002\">"
				+ content(2, "1", article(1, "Otro")).replace("\"" + CONTAINER + "\"", "\"7000002\"") + "</root>";
		manager.handleRequestResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("1 1 Uno\n2 2 Dos\n3 3 Tres\n", rows());
	}

	@Test
	public void anUnchangedAnswerKeepsTheItems() {
		full();
		// An unchanged answer with an empty body names the version already held, and all three
		// rows must survive it.
		answer("status=\"unchanged\" ContainerVersion=\"1\"", "");
		assertEquals("1 1 Uno\n2 2 Dos\n3 3 Tres\n", rows());
	}

	@Test
	public void theServersEnglishDatesAreReadOnASpanishDevice() {
		Locale device = Locale.getDefault();
		// The full load runs under a Spanish default locale; the finally block restores the
		// previous locale even if full() throws, so other tests keep theirs.
		Locale.setDefault(new Locale("es", "ES"));
		try {
			full();
		} finally {
			Locale.setDefault(device);
		}
		Cursor a = RuntimeEnvironment.getApplication().getContentResolver().query(ContentList.ARTICLE_URI,
				new String[] { "article_date" }, "article_id=1", null, null);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentList.CONTAINER_URI,
				new String[] { "container_date" }, "container_id=" + CONTAINER, null, null);
		a.moveToFirst();
		c.moveToFirst();
		// "3/15/2012 4:05:06 PM" must be stored as 24-hour text, 2012-03-15 16:05:06, for both the
		// article date and the container date.
		assertEquals("2012-03-15 16:05:06 2012-03-15 16:05:06", a.getString(0) + " " + c.getString(0));
		a.close();
		c.close();
	}
}
