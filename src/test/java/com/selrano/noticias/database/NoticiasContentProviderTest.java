/*
 * Exercises the app's content provider through a ContentResolver. Three items go into the content
 * list and one row into the asset list, then the display URI is queried for one container. The
 * query must return only that container's items, sorted by item_order, and resolve each item's
 * list image to the asset's base URL and path.
 */
package com.selrano.noticias.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.selrano.noticias.database.ContentListMetaData.ContentList;

@RunWith(RobolectricTestRunner.class)
public class NoticiasContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private void insertItem(int itemId, int order, String imageId, int container) {
		ContentValues v = new ContentValues();
		v.put("item_id", itemId);
		v.put("item_type_id", 1008);
		v.put("item_title", "Titular " + itemId);
		v.put("item_list_image_id", imageId);
		v.put("item_order", order);
		v.put("publisher_container_id", container);
		resolver.insert(ContentList.CONTENT_URI, v);
	}

	@Test
	public void storesAContainersItemsAndReturnsThemInOrderWithTheirListImage() {
		// Items are inserted out of order, with a third in another container, so the count of 2
		// and the order checks test both the container filter and the sort.
		insertItem(2, 2, null, 6167881);
		insertItem(1, 1, "2001", 6167881);
		insertItem(3, 1, null, 6626982);
		ContentValues asset = new ContentValues();
		asset.put("asset_id", 2001);
		asset.put("asset_baseurl", "http://images.example/");
		asset.put("asset_url", "a.png");
		asset.put("asset_publisher_container_id", 6167881);
		resolver.insert(ContentList.ASSET_URI, asset);

		Cursor c = resolver.query(ContentList.CONTENT_DISPLAY_URI,
				new String[] { "_id", "item_id", "item_title", "item_img_baseurl", "item_img_url" },
				"tbl_content_list.publisher_container_id=6167881", null, "item_order");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(1));
		// Item 1's image id "2001" matches asset_id 2001, so base URL and path join into the full
		// URL; item 2 has no image id, so its path column comes back null.
		assertEquals("http://images.example/a.png", c.getString(3) + c.getString(4));
		c.moveToNext();
		assertEquals("Titular 2", c.getString(2));
		assertNull(c.getString(4));
		c.close();
	}
}
