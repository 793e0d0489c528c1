/*
 * Launches the app and checks the homepage sync end to end. The files img2001.png to img2006.png
 * must appear in the cache directory. The content provider must then list the container's six
 * items in publish order, each with its image URL.
 */
package com.selrano.noticias.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.database.Cursor;

import com.selrano.noticias.database.ContentListMetaData.ContentList;

import start.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ListImageServiceTest {

	// stubs/server/data/m3/6167881.xml, in publish order; item 100N has list image 200N
	private static final String[] TITLES = { "Aprueban el plan de transporte del sur de la Florida",
			"La selección prepara su debut en la copa", "Festival de cine latino abre con récord de público",
			"Resumen de noticias del día", "El Carnaval de la Calle Ocho en fotos",
			"Así se vivió la tormenta de nieve en Chicago" };

	@Before
	public void newProcess() {
		AndroidHost.newProcess();
	}

	@Test
	public void splashScreenStartsTheSyncOfTheHomepageIntoTheProviderAndTheImageCache() {
		AndroidHost host = new AndroidHost();
		host.launch();
		Application app = RuntimeEnvironment.getApplication();
		// Polls until every file img2001.png through img2006.png exists in the cache directory;
		// the assertion fails if the 60000 limit passes first.
		assertTrue(host.runUntil(() -> IntStream.rangeClosed(2001, 2006)
				.allMatch(image -> new File(app.getCacheDir(), "img" + image + ".png").exists()), 60000));

		// The asset condition drops rows joined to another container's asset but keeps items that
		// have no asset at all.
		Cursor c = app.getContentResolver().query(ContentList.CONTENT_DISPLAY_URI,
				new String[] { "item_title", "item_order", "item_img_baseurl", "item_img_url" },
				"tbl_content_list.publisher_container_id=6167881 AND (tbl_asset_list.asset_publisher_container_id=6167881"
						+ " OR tbl_asset_list.asset_baseurl IS NULL)", null, "item_order");
		assertEquals(TITLES.length, c.getCount());
		// Row i, counting from 0, must hold TITLES[i], item_order i+1 and image 2001+i; the third
		// row, for example, has order 3 and img2003.png.
		for (int i = 0; c.moveToNext(); i++) {
			assertEquals(TITLES[i], c.getString(0));
			assertEquals(i + 1, c.getInt(1));
			assertEquals("http://images.newsapp.example/img/img" + (2001 + i) + ".png", c.getString(2) + c.getString(3));
		}
		c.close();
	}
}
