/*
 * Calls DataDownloader for real containers and checks both what the listener hears and what lands
 * in the content provider. The listener records each callback as container id, validity flag and
 * whether it ran on the main looper. fetch() starts one request and waits until the record reaches
 * an expected total, so answers pile up across calls within one test. items() lists a container's
 * rows as id and title in item_order.
 */
package com.selrano.noticias.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.os.Looper;

import com.selrano.noticias.database.ContentListMetaData.ContentList;
import com.selrano.noticias.util.DataDownloader.DataReadyListener;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {

	private final List<String> ready = new ArrayList<String>();
	/**
	 * Recording the thread lets the tests require main-thread delivery, as in "6861401 true main".
	 */
	private final DataReadyListener listener = (id, valid) -> ready
			.add(id + " " + valid + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));

	@Before
	public void newProcess() {
		AndroidHost.newProcess();
	}

	private void fetch(int parent, int container, int answers) {
		DataDownloader.getInstance().getContainerData(parent, container, listener);
		// answers is the running total in ready, not the count for this call, which is why the
		// first test passes 1 and then 2.
		assertTrue(new AndroidHost().runUntil(() -> ready.size() == answers, 60000));
	}

	private static String items(int container) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentList.CONTENT_DISPLAY_URI,
				new String[] { "item_id", "item_title" }, "tbl_content_list.publisher_container_id=" + container, null,
				"item_order");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getInt(0)).append(' ').append(c.getString(1)).append('\n');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void fetchesASectionAndAShowContainerAndTellsTheListenerOnTheMainThread() {
		fetch(3101, 6861401, 1); // Deportes' list (SectionActivity)
		fetch(3001, 6627001, 2); // "Lo Ultimo" of Despierta Ya (ShowActivity)
		assertEquals("[6861401 true main, 6627001 true main]", ready.toString());
		assertEquals("1301 El equipo local gana el clásico\n1302 Maratón de Miami bate su récord de inscritos\n",
				items(6861401));
		assertEquals("1201 Receta del día: arepas rellenas\n1202 Consejos para ahorrar en la compra\n"
				+ "1203 Lo mejor del programa de hoy\n", items(6627001));
	}

	@Test
	public void aFailedRequestGivesTheListenerInvalidData() {
		// A failed request still calls the listener, with valid false, and leaves no rows for that
		// container.
		fetch(3101, 6861499, 1); // a container the server doesn't have: HTTP 404
		assertEquals("[6861499 false main]", ready.toString());
		assertEquals("", items(6861499));
	}
}
