package com.selrano.noticias.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ContentListMetaData {

	/**
	 * Single authority that every URI below is built from; changing it re-routes all of them at
	 * once, and it must match the authority the provider is registered under.
	 */
	public static final String AUTHORITY = "com.selrano.noticias.database.NoticiasContentProvider";

	/**
	 * Implements BaseColumns only to inherit _ID ("_id") and _COUNT; _ID is the key each
	 * projection map starts with.
	 */
	public static final class ContentList implements BaseColumns {

		/**
		 * Private so the constant holder cannot be instantiated.
		 */
		private ContentList() {
		}

		// URI definition
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/contentlist");

		/**
		 * The "/display/" prefix gives a second path to the same list, so the provider can tell a
		 * display query from a plain "/contentlist" one.
		 */
		public static final Uri CONTENT_DISPLAY_URI = Uri.parse("content://"
				+ AUTHORITY + "/display/contentlist");

		/**
		 * Nested under "/contentlist", so a path matcher has to tell "/contentlist/distinct" apart
		 * from the plain list path.
		 */
		public static final Uri CONTENT_URI_DISTINCT = Uri.parse("content://"
				+ AUTHORITY + "/contentlist/distinct");
		/**
		 * Plain and "/display/" paths for articles come in a pair, as for content, photo galleries
		 * and videos.
		 */
		public static final Uri ARTICLE_URI = Uri.parse("content://"
				+ AUTHORITY + "/articlelist");

		public static final Uri ARTICLE_DISPLAY_URI = Uri.parse("content://"
				+ AUTHORITY + "/display/articlelist");

		/**
		 * Only asset path with no "/display/" twin.
		 */
		public static final Uri ASSET_URI = Uri.parse("content://" + AUTHORITY
				+ "/asset");

		public static final Uri CONTAINER_URI = Uri.parse("content://"
				+ AUTHORITY + "/containerlist");

		public static final Uri PHOTOGALLERY_URI = Uri.parse("content://"
				+ AUTHORITY + "/photogallerylist");

		/**
		 * The "/display/" counterpart of PHOTOGALLERY_URI.
		 */
		public static final Uri PHOTOGALLERY_DISPLAY_URI = Uri
				.parse("content://" + AUTHORITY
						+ "/display/photogallerylist");

		/**
		 * Extends the photo gallery path with "/gallery", a separate path for the photos inside a
		 * gallery.
		 */
		public static final Uri GALLERY_PHOTO_URI = Uri.parse("content://"
				+ AUTHORITY + "/photogallerylist/gallery");

		public static final Uri VIDEO_URI = Uri.parse("content://" + AUTHORITY
				+ "/videolist");

		public static final Uri VIDEO_DISPLAY_URI = Uri.parse("content://"
				+ AUTHORITY + "/display/videolist");

		public static final Uri SECTION_URI = Uri.parse("content://"
				+ AUTHORITY + "/sectionlist");

		/**
		 * Uses the "/display/" form of the section path; ShowProjectionMap below is built on
		 * tbl_section_list.
		 */
		public static final Uri SHOWS_URI = Uri.parse("content://"
				+ AUTHORITY + "/display/sectionlist");

		/**
		 * The "#" segment is the UriMatcher wildcard for a run of digits, so this value reads as a
		 * match pattern; a concrete URI carries a numeric container id in that place.
		 */
		public static final Uri CONTENT_BY_CONTAINER_ID_URI = Uri
				.parse("content://" + AUTHORITY
						+ "/contentlist/container/#");

		// MIME types for a content list directory and a single item
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/contentlist";

		/**
		 * CURSOR_ITEM_BASE_TYPE is "vnd.android.cursor.item", giving
		 * "vnd.android.cursor.item/contentlist" for a single row.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/contentlist";

		// Table tbl_asset_list
		public static final String TBL_ASSET_LIST = "tbl_asset_list";
		/**
		 * Asset columns share the "asset_" prefix; the image URL and base URL columns here supply
		 * the image fields of all four projection maps.
		 */
		public static final String ASSET_ID = "asset_id";
		public static final String ASSET_TYPE_ID = "asset_type_id";
		public static final String ASSET_NAME = "asset_name";
		public static final String ASSET_CAPTION = "asset_caption";
		public static final String ASSET_CREDIT = "asset_credit";
		public static final String ASSET_LASTUPDATED = "asset_lastupdated";
		public static final String ASSET_URL = "asset_url";
		public static final String ASSET_BASEURL = "asset_baseurl";
		public static final String ASSET_PARENT_ID = "asset_parent_id";
		public static final String ASSET_HEIGHT = "asset_height";
		public static final String ASSET_WIDTH = "asset_width";
		public static final String ASSET_PROPERTY_TAG = "asset_property_tag";
		public static final String ASSET_PUBLISHER_CONTAINER_ID = "asset_publisher_container_id";

		// Table tbl_galleryphoto_list
		public static final String TBL_GALLERYPHOTO_LIST = "tbl_galleryphoto_list";
		/**
		 * Columns of one photo in a gallery; the photo projection map below takes its caption,
		 * credit and image URLs from tbl_asset_list, not from the matching names here.
		 */
		public static final String PHOTO_ID = "photo_id";
		public static final String PHOTO_IMAGE_ID = "photo_image_id";
		public static final String PHOTO_IMAGE_URL = "photo_image_url";
		public static final String PHOTO_IMAGE_BASEURL = "photo_image_baseurl";
		public static final String PHOTO_CAPTION = "photo_caption";
		public static final String PHOTO_CREDIT = "photo_credit";
		public static final String PHOTO_TRACKING_IMG = "photo_tracking_img";
		public static final String PHOTO_PARENT_GALLERY_ID = "photo_parent_gallery_id";
		public static final String PHOTO_ORDER = "photo_order";
		public static final String PHOTO_PUBLISHER_CONTAINER_ID = "photo_publisher_container_id";
		public static final String PHOTO_SECTION_TRACKING_URL = "photo_section_tracking_url";

		// Table tbl_content_list
		public static final String TBL_CONTENT_LIST = "tbl_content_list";
		/**
		 * The "CL_" constant names differ from the stored column names, which start "item_"; SQL
		 * and ContentValues use the string values.
		 */
		public static final String CL_ITEM_ID = "item_id";
		public static final String CL_ITEM_TID = "item_type_id";
		public static final String CL_ITEM_TITLE = "item_title";
		public static final String CL_ITEM_SUBTITLE = "item_subtitle";
		public static final String CL_ITEM_IMG_BASEURL = "item_img_baseurl";
		public static final String CL_ITEM_IMG_URL = "item_img_url";
		public static final String CL_ITEM_LIST_IMG = "item_list_image_id";
		public static final String CL_ITEM_ORDER = "item_order";
		/**
		 * Same string, "publisher_container_id", as AL_ARTICLE_PUBLISHER_CONTAINER_ID, so both
		 * tables share one column name.
		 */
		public static final String CL_ITEM_PUBLISHER_CONTAINER_ID = "publisher_container_id";

		/**
		 * Unqualified "item_order"; as a bare ORDER BY it sorts ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = CL_ITEM_ORDER;

		/**
		 * Maps each column name a caller may request to a table-qualified expression; with it, a
		 * caller asking for CL_ITEM_IMG_URL reads tbl_asset_list.asset_url.
		 */
		public static final HashMap<String, String> ContentListProjectionMap;
		static {
			ContentListProjectionMap = new HashMap<String, String>();
			// Qualified because a join with tbl_asset_list can bring in a second "_id" column, and
			// a bare "_id" would then be ambiguous.
			ContentListProjectionMap.put(_ID, TBL_CONTENT_LIST + "." + _ID);
			ContentListProjectionMap.put(CL_ITEM_ID, TBL_CONTENT_LIST + "."
					+ CL_ITEM_ID);
			ContentListProjectionMap.put(CL_ITEM_TID, TBL_CONTENT_LIST + "."
					+ CL_ITEM_TID);
			ContentListProjectionMap.put(CL_ITEM_TITLE, TBL_CONTENT_LIST + "."
					+ CL_ITEM_TITLE);
			ContentListProjectionMap.put(CL_ITEM_SUBTITLE, TBL_CONTENT_LIST
					+ "." + CL_ITEM_SUBTITLE);
			ContentListProjectionMap.put(CL_ITEM_ORDER, TBL_CONTENT_LIST + "."
					+ CL_ITEM_ORDER);
			// Both image columns come from tbl_asset_list, so the row read depends on how the
			// query joins assets to content items.
			ContentListProjectionMap.put(CL_ITEM_IMG_BASEURL,
					TBL_ASSET_LIST + "." + ASSET_BASEURL);
			ContentListProjectionMap.put(CL_ITEM_IMG_URL, TBL_ASSET_LIST + "."
					+ ASSET_URL);
			ContentListProjectionMap.put(CL_ITEM_PUBLISHER_CONTAINER_ID,
					TBL_CONTENT_LIST + "." + CL_ITEM_PUBLISHER_CONTAINER_ID);
		}

		// Table tbl_article_list
		public static final String TBL_ARTICLE_LIST = "tbl_article_list";
		/**
		 * Article columns; only some of them appear as keys in ArticleListProjectionMap below.
		 */
		public static final String AL_ARTICLE_ID = "article_id";
		public static final String AL_ARTICLE_TITLE = "article_title";
		public static final String AL_ARTICLE_SUBTITLE = "article_subtitle";
		public static final String AL_ARTICLE_SOURCE = "article_source";
		public static final String AL_ARTICLE_LEAD = "article_lead";
		public static final String AL_ARTICLE_BODY = "article_body";
		public static final String AL_ARTICLE_DATE = "article_date";
		public static final String AL_ARTICLE_INLINE_IMG_BASEURL = "article_inline_img_baseurl";
		public static final String AL_ARTICLE_INLINE_IMG_URL = "article_inline_img_url";
		/**
		 * Not a key in ArticleListProjectionMap, unlike AL_ARTICLE_ZOOM_IMG_ID.
		 */
		public static final String AL_ARTICLE_INLINE_IMG_ID = "article_inline_img_id";
		public static final String AL_ARTICLE_ZOOM_IMG_ID = "article_zoom_img_id";
		public static final String AL_ARTICLE_ORDER = "article_order";
		public static final String AL_ARTICLE_PUBLISHER_CONTAINER_ID = "publisher_container_id";
		public static final String AL_ARTICLE_TRACKING_IMG = "article_tracking_image";
		public static final String AL_ARTICLE_SECTION_TRACKING_URL = "article_section_tracking_url";
		public static final String AL_ARTICLE_SHARE_URL = "article_share_url";

		/**
		 * Article keys map to tbl_article_list, except the two inline-image URL keys, which read
		 * tbl_asset_list.
		 */
		public static final HashMap<String, String> ArticleListProjectionMap;
		static {
			ArticleListProjectionMap = new HashMap<String, String>();
			ArticleListProjectionMap.put(_ID, TBL_ARTICLE_LIST + "." + _ID);
			ArticleListProjectionMap.put(AL_ARTICLE_ID, TBL_ARTICLE_LIST + "."
					+ AL_ARTICLE_ID);
			ArticleListProjectionMap.put(AL_ARTICLE_TITLE, TBL_ARTICLE_LIST
					+ "." + AL_ARTICLE_TITLE);
			ArticleListProjectionMap.put(AL_ARTICLE_SUBTITLE, TBL_ARTICLE_LIST
					+ "." + AL_ARTICLE_SUBTITLE);
			ArticleListProjectionMap.put(AL_ARTICLE_SOURCE, TBL_ARTICLE_LIST
					+ "." + AL_ARTICLE_SOURCE);
			ArticleListProjectionMap.put(AL_ARTICLE_LEAD, TBL_ARTICLE_LIST
					+ "." + AL_ARTICLE_LEAD);
			ArticleListProjectionMap.put(AL_ARTICLE_BODY, TBL_ARTICLE_LIST + "."
					+ AL_ARTICLE_BODY);
			ArticleListProjectionMap.put(AL_ARTICLE_DATE, TBL_ARTICLE_LIST + "."
					+ AL_ARTICLE_DATE);
			// The keys keep article names while the values point at the shared asset columns
			// ASSET_BASEURL and ASSET_URL.
			ArticleListProjectionMap.put(AL_ARTICLE_INLINE_IMG_BASEURL,
					TBL_ASSET_LIST + "." + ASSET_BASEURL);
			ArticleListProjectionMap.put(AL_ARTICLE_INLINE_IMG_URL,
					TBL_ASSET_LIST + "." + ASSET_URL);
			ArticleListProjectionMap.put(AL_ARTICLE_ZOOM_IMG_ID,
					TBL_ARTICLE_LIST + "." + AL_ARTICLE_ZOOM_IMG_ID);
			ArticleListProjectionMap.put(AL_ARTICLE_ORDER, TBL_ARTICLE_LIST
					+ "." + AL_ARTICLE_ORDER);
			ArticleListProjectionMap.put(AL_ARTICLE_TRACKING_IMG,
					TBL_ARTICLE_LIST + "." + AL_ARTICLE_TRACKING_IMG);
			ArticleListProjectionMap.put(AL_ARTICLE_SECTION_TRACKING_URL,
					TBL_ARTICLE_LIST + "." + AL_ARTICLE_SECTION_TRACKING_URL);
			ArticleListProjectionMap.put(AL_ARTICLE_SHARE_URL,
					TBL_ARTICLE_LIST + "." + AL_ARTICLE_SHARE_URL);
		}

		// Table tbl_photogallery_list
		public static final String TBL_PHOTOGALLERY_LIST = "tbl_photogallery_list";
		/**
		 * Gallery columns use a "pg_" prefix, and the publisher container column drops "item_"
		 * ("pg_publisher_container_id").
		 */
		public static final String PG_ITEM_ID = "pg_item_id";
		public static final String PG_ITEM_NAME = "pg_item_name";
		public static final String PG_ITEM_SHARE_URL = "pg_item_share_url";
		public static final String PG_ITEM_CAPTION = "pg_item_caption";
		public static final String PG_ITEM_CONTAINER_ID = "pg_item_container_id";
		public static final String PG_ITEM_TRACKING_IMG = "pg_item_tracking_img";
		public static final String PG_ITEM_PUBLISHER_CONTAINER_ID = "pg_publisher_container_id";
		public static final String PG_ITEM_SECTION_TRACKING_URL = "pg_item_section_tracking_url";

		/**
		 * Despite its name this map is keyed by the photo columns of tbl_galleryphoto_list, with
		 * no tbl_photogallery_list column, so it serves queries over the photos of a gallery.
		 */
		public static final HashMap<String, String> PhotoGalleryProjectionMap;
		static {
			PhotoGalleryProjectionMap = new HashMap<String, String>();
			// Qualifying _ID with tbl_galleryphoto_list keeps it apart from the "_id" of the
			// joined asset table.
			PhotoGalleryProjectionMap.put(_ID, TBL_GALLERYPHOTO_LIST + "."
					+ _ID);
			PhotoGalleryProjectionMap.put(PHOTO_ID, TBL_GALLERYPHOTO_LIST + "."
					+ PHOTO_ID);
			// Base URL, URL, caption and credit all come from tbl_asset_list, so each photo row
			// takes these values from its joined asset.
			PhotoGalleryProjectionMap.put(PHOTO_IMAGE_BASEURL,
					TBL_ASSET_LIST + "." + ASSET_BASEURL);
			PhotoGalleryProjectionMap.put(PHOTO_IMAGE_URL, TBL_ASSET_LIST + "."
					+ ASSET_URL);
			PhotoGalleryProjectionMap.put(PHOTO_CAPTION, TBL_ASSET_LIST + "."
					+ ASSET_CAPTION);
			PhotoGalleryProjectionMap.put(PHOTO_CREDIT, TBL_ASSET_LIST + "."
					+ ASSET_CREDIT);
			// Order, tracking image, parent gallery and tracking URL stay on the photo table
			// itself.
			PhotoGalleryProjectionMap.put(PHOTO_ORDER, TBL_GALLERYPHOTO_LIST
					+ "." + PHOTO_ORDER);
			PhotoGalleryProjectionMap.put(PHOTO_TRACKING_IMG,
					TBL_GALLERYPHOTO_LIST + "." + PHOTO_TRACKING_IMG);
			PhotoGalleryProjectionMap.put(PHOTO_PARENT_GALLERY_ID,
					TBL_GALLERYPHOTO_LIST + "." + PHOTO_PARENT_GALLERY_ID);
			PhotoGalleryProjectionMap.put(PHOTO_SECTION_TRACKING_URL,
					TBL_GALLERYPHOTO_LIST + "." + PHOTO_SECTION_TRACKING_URL);
		}

		// Table tbl_container_list
		public static final String TBL_CONTAINER_LIST = "tbl_container_list";
		/**
		 * No projection map is defined for container columns, so container queries get no name
		 * translation from this class.
		 */
		public static final String CONTAINER_ID = "container_id";
		public static final String CONTAINER_NAME = "container_name";
		public static final String CONTAINER_PARENT_ID = "container_parent_id";
		public static final String CONTAINER_VERSION = "container_version";
		public static final String CONTAINER_DATE = "container_date";
		/**
		 * The "ttlseconds" name gives the unit as seconds.
		 */
		public static final String CONTAINER_TTLSECONDS = "container_ttlseconds";
		public static final String CONTAINER_TRACKING_IMG = "container_tracking_img";

		// Table tbl_video_list
		public static final String TBL_VIDEO_LIST = "tbl_video_list";
		public static final String VIDEO_ID = "video_id";
		public static final String VIDEO_TITLE = "video_title";
		public static final String VIDEO_SUBTITLE = "video_subtitle";
		public static final String VIDEO_COVER_SMALL_IMG_BASEURL = "video_cover_small_img_baseurl";
		public static final String VIDEO_COVER_SMALL_IMG_URL = "video_cover_small_img_url";
		public static final String VIDEO_WIDTH = "video_width";
		public static final String VIDEO_HEIGHT = "video_height";
		public static final String VIDEO_TRACKING_IMG = "video_tracking_img";
		public static final String VIDEO_URL = "video_url";
		public static final String VIDEO_BITRATE = "video_bitrate";
		public static final String VIDEO_DURATION = "video_duration";
		public static final String VIDEO_COVER_SMALL_IMG_ID = "video_cover_small_id";
		public static final String VIDEO_PUBLISHER_CONTAINER_ID = "video_publisher_container_id";
		public static final String VIDEO_SECTION_TRACKING_URL = "video_section_tracking_url";
		public static final String VIDEO_SHARE_URL = "video_share_url";

		/**
		 * Video keys map to tbl_video_list, except the two cover-image URL keys, which read
		 * tbl_asset_list.
		 */
		public static final HashMap<String, String> VideoProjectionMap;
		static {
			VideoProjectionMap = new HashMap<String, String>();
			VideoProjectionMap.put(_ID, TBL_VIDEO_LIST + "." + _ID);
			VideoProjectionMap.put(VIDEO_ID, TBL_VIDEO_LIST + "." + VIDEO_ID);
			VideoProjectionMap.put(VIDEO_TITLE, TBL_VIDEO_LIST + "."
					+ VIDEO_TITLE);
			VideoProjectionMap.put(VIDEO_SUBTITLE, TBL_VIDEO_LIST + "."
					+ VIDEO_SUBTITLE);
			VideoProjectionMap.put(VIDEO_DURATION, TBL_VIDEO_LIST + "."
					+ VIDEO_DURATION);
			// The cover image base URL and URL come from the joined asset row.
			VideoProjectionMap.put(VIDEO_COVER_SMALL_IMG_BASEURL,
					TBL_ASSET_LIST + "." + ASSET_BASEURL);
			VideoProjectionMap.put(VIDEO_COVER_SMALL_IMG_URL, TBL_ASSET_LIST
					+ "." + ASSET_URL);
			VideoProjectionMap.put(VIDEO_TRACKING_IMG, TBL_VIDEO_LIST + "."
					+ VIDEO_TRACKING_IMG);
			VideoProjectionMap.put(VIDEO_URL, TBL_VIDEO_LIST + "." + VIDEO_URL);
			VideoProjectionMap.put(VIDEO_PUBLISHER_CONTAINER_ID,
					TBL_VIDEO_LIST + "." + VIDEO_PUBLISHER_CONTAINER_ID);
			VideoProjectionMap.put(VIDEO_SECTION_TRACKING_URL, TBL_VIDEO_LIST
					+ "." + VIDEO_SECTION_TRACKING_URL);
			VideoProjectionMap.put(VIDEO_SHARE_URL, TBL_VIDEO_LIST + "."
					+ VIDEO_SHARE_URL);
		}

		// Table tbl_section_list
		public static final String TBL_SECTION_LIST = "tbl_section_list";
		/**
		 * Section columns; ShowProjectionMap below maps all of them except SECTION_GRID_IMG_ID.
		 */
		public static final String SECTION_ID = "section_id";
		public static final String SECTION_NAME = "section_name";
		public static final String SECTION_TINT = "section_tint";
		public static final String SECTION_GRID_IMG_BASEURL = "section_grid_img_baseurl";
		public static final String SECTION_GRID_IMG_URL = "section_grid_img_url";
		public static final String SECTION_GRID_IMG_ID = "section_grid_img_id";
		public static final String SECTION_ADPARAM_URL = "section_adparam_url";
		public static final String SECTION_TRACKING_PIXEL_URL = "section_tracking_pixel_url";
		public static final String SECTION_TWITTER_URL = "section_twitter_url";
		public static final String SECTION_ORDER_BY = "section_order_by";
		public static final String SECTION_PUBLISHER_CONTAINER_ID = "section_publisher_container_id";
		public static final String SECTION_NAVIMAGE_ID = "section_nav_img_id";
				
		/**
		 * Keyed by section columns and named for the "display/sectionlist" path behind SHOWS_URI.
		 */
		public static final HashMap<String, String> ShowProjectionMap;
		static {
			ShowProjectionMap = new HashMap<String, String>();
			ShowProjectionMap.put(_ID, TBL_SECTION_LIST + "." + _ID);
			ShowProjectionMap.put(SECTION_ID, TBL_SECTION_LIST + "."
					+ SECTION_ID);
			ShowProjectionMap.put(SECTION_NAME, TBL_SECTION_LIST + "."
					+ SECTION_NAME);
			ShowProjectionMap.put(SECTION_TINT, TBL_SECTION_LIST + "."
					+ SECTION_TINT);
			// The grid image base URL and URL come from tbl_asset_list; the other section keys
			// stay on tbl_section_list.
			ShowProjectionMap.put(SECTION_GRID_IMG_BASEURL,
					TBL_ASSET_LIST + "." + ASSET_BASEURL);
			ShowProjectionMap.put(SECTION_GRID_IMG_URL, TBL_ASSET_LIST + "."
					+ ASSET_URL);
			ShowProjectionMap.put(SECTION_ADPARAM_URL, TBL_SECTION_LIST + "."
					+ SECTION_ADPARAM_URL);
			ShowProjectionMap.put(SECTION_TRACKING_PIXEL_URL,
					TBL_SECTION_LIST + "." + SECTION_TRACKING_PIXEL_URL);
			ShowProjectionMap.put(SECTION_TWITTER_URL, TBL_SECTION_LIST + "."
					+ SECTION_TWITTER_URL);
			ShowProjectionMap.put(SECTION_ORDER_BY, TBL_SECTION_LIST + "."
					+ SECTION_ORDER_BY);
			ShowProjectionMap.put(SECTION_PUBLISHER_CONTAINER_ID,
					TBL_SECTION_LIST + "." + SECTION_PUBLISHER_CONTAINER_ID);
			// Last key; a section column left out of this map has no entry to translate it.
			ShowProjectionMap.put(SECTION_NAVIMAGE_ID, TBL_SECTION_LIST + "."
					+ SECTION_NAVIMAGE_ID);
		}
	}

}
