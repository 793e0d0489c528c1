/*
 * Exposes a SQLite database of eight news-content tables through an Android content provider,
 * mapping each supported URI path to one table or one table joined with the asset table. The
 * database is opened once in onCreate, and that handle is shared by every later delete, insert,
 * query and update call. Writes accept only the plain list paths. The "display/..." paths and
 * "contentlist/distinct" are read-only views that query serves by joining with tbl_asset_list or
 * by selecting distinct rows. The nested helper holds the schema and creates all tables when the
 * database file is first opened.
 */
package com.selrano.noticias.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class NoticiasContentProvider extends ContentProvider {

	/**
	 * Built once in the static block and shared by all instances; it maps an incoming URI to one
	 * of the integer codes below, or to UriMatcher.NO_MATCH (-1) when nothing matches.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Match codes returned by uriMatcher. Each code must stay unique, because every switch below
	 * picks its table by this value alone.
	 */
	private static final int CONTENT_LIST = 1;

	private static final int ARTICLE_LIST = 2;

	private static final int ASSET = 3;

	private static final int CONTENT_LIST_DISTINCT_TYPE = 4;

	private static final int CONTENT_LIST_DISPLAY = 5;

	private static final int ARTICLE_LIST_DISPLAY = 6;

	private static final int CONTAINER_LIST = 7;

	private static final int PHOTOGALLERY_LIST = 8;
	
	private static final int PHOTOGALLERY_DISPLAY = 9;
	
	private static final int VIDEO = 10;
	
	private static final int GALLERY = 11;
	
	private static final int VIDEO_DISPLAY = 12;
	
	private static final int SECTION = 13;
	
	private static final int SHOWS = 14;

	static {
		// The patterns registered below have no "#" or "*" wildcards, so only exact paths match.
		// For example, "contentlist/5" matches nothing, and delete, insert and update throw for
		// it.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"contentlist", CONTENT_LIST);

		// A separate exact path from "contentlist", so it gets its own code and query turns on
		// DISTINCT for it.
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"contentlist/distinct",
				CONTENT_LIST_DISTINCT_TYPE);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"articlelist", ARTICLE_LIST);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"asset", ASSET);

		// The "display/..." paths are handled only in query. The other three methods reach their
		// default branch for them and throw IllegalArgumentException.
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"display/contentlist",
				CONTENT_LIST_DISPLAY);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"display/articlelist",
				ARTICLE_LIST_DISPLAY);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"containerlist", CONTAINER_LIST);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"photogallerylist",
				PHOTOGALLERY_LIST);
		
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"display/photogallerylist",
				PHOTOGALLERY_DISPLAY);
		
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"videolist",
				VIDEO);

		// Maps to tbl_galleryphoto_list, which holds the photos of a gallery, while
		// "photogallerylist" maps to tbl_photogallery_list.
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"photogallerylist/gallery", GALLERY);

		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"display/videolist", VIDEO_DISPLAY);
		
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"sectionlist", SECTION);
		
		uriMatcher.addURI(ContentListMetaData.AUTHORITY,
				"display/sectionlist", SHOWS);		
	}

	/**
	 * The writable handle opened in onCreate. Every CRUD method uses it directly and never reopens
	 * it, so it must be set before any of them runs.
	 */
	private SQLiteDatabase m_db = null;
	private NoticiasDatabaseHelper dbHelper;

	/**
	 * Deletes the rows of the matched table that satisfy where and whereArgs, and returns how many
	 * were removed. Passing a null where makes SQLiteDatabase.delete remove every row in that
	 * table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		int delRowCount = 0;

		// Only the eight writable list codes have a case here, the same eight as in insert and
		// update.
		switch (uriMatcher.match(uri)) {
		case CONTENT_LIST:

			delRowCount = m_db.delete(
					"tbl_content_list",
					where, whereArgs);
			break;

		case ARTICLE_LIST:

			delRowCount = m_db.delete(
					"tbl_article_list",
					where, whereArgs);
			break;

		case ASSET:

			delRowCount = m_db.delete(
					"tbl_asset_list", where,
					whereArgs);
			break;

		case CONTAINER_LIST:

			delRowCount = m_db.delete(
					"tbl_container_list",
					where, whereArgs);
			break;
		case PHOTOGALLERY_LIST:

			delRowCount = m_db.delete(
					"tbl_photogallery_list",
					where, whereArgs);
			break;
			
		case VIDEO:

			delRowCount = m_db.delete(
					"tbl_video_list",
					where, whereArgs);
			break;
			
		case GALLERY:

			delRowCount = m_db.delete(
					"tbl_galleryphoto_list",
					where, whereArgs);
			break;
						
		case SECTION:

			delRowCount = m_db.delete(
					"tbl_section_list",
					where, whereArgs);
			break;			
			
		// Unmatched URIs, plus the distinct and display codes, end here.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		return delRowCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts values into the matched table and returns the URI of the new row. That URI is built
	 * from the ContentListMetaData constant for the table plus the new row id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// This method throws IllegalArgumentException if the URI is not known
		switch (uriMatcher.match(uri)) {
		case CONTENT_LIST:
			// SQLiteDatabase.insert returns -1 on failure, so the rowID > 0 check below sends
			// failed inserts to the SQLException at the end. For example, a new _id of 7 makes
			// withAppendedId return CONTENT_URI followed by "/7".
			long rowID = m_db.insert(
					"tbl_content_list",
					null, values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris.withAppendedId(
						ContentListMetaData.ContentList.CONTENT_URI,
						rowID);
			}
			// Falls out of the switch only when the insert failed. Every successful case has
			// already returned.
			break;

		case ARTICLE_LIST:
			rowID = m_db.insert(
					"tbl_article_list",
					null, values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris.withAppendedId(
						ContentListMetaData.ContentList.ARTICLE_URI,
						rowID);
			}
			break;

		case ASSET:
			rowID = m_db.insert(
					"tbl_asset_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris.withAppendedId(
						ContentListMetaData.ContentList.ASSET_URI,
						rowID);
			}
			break;

		case CONTAINER_LIST:
			rowID = m_db.insert(
					"tbl_container_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris
						.withAppendedId(
								ContentListMetaData.ContentList.CONTAINER_URI,
								rowID);
			}
			break;

		case PHOTOGALLERY_LIST:
			rowID = m_db.insert(
					"tbl_photogallery_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris
						.withAppendedId(
								ContentListMetaData.ContentList.PHOTOGALLERY_URI,
								rowID);
			}
			break;

		case VIDEO:
			rowID = m_db.insert(
					"tbl_video_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris
						.withAppendedId(
								ContentListMetaData.ContentList.VIDEO_URI,
								rowID);
			}
			break;

		case GALLERY:
			rowID = m_db.insert(
					"tbl_galleryphoto_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris
						.withAppendedId(
								ContentListMetaData.ContentList.GALLERY_PHOTO_URI,
								rowID);
			}
			break;
			
		case SECTION:
			rowID = m_db.insert(
					"tbl_section_list", null,
					values);
			// If record is added successfully
			if (rowID > 0) {
				return ContentUris
						.withAppendedId(
								ContentListMetaData.ContentList.SECTION_URI,
								rowID);
			}
			
			break;			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Reached by every known URI whose insert returned no positive row id. Unknown URIs throw
		// IllegalArgumentException before this point.
		throw new SQLException("Failed to insert row into " + uri);

	}

	/**
	 * Called once when the provider starts. Opening the writable database here triggers
	 * NoticiasDatabaseHelper.onCreate the first time, when the database file does not yet exist,
	 * which creates all eight tables.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new NoticiasDatabaseHelper(getContext());
		m_db = dbHelper.getWritableDatabase();
		// Returns true once a database handle was obtained, which tells the platform the provider
		// started.
		return (m_db == null) ? false : true;
	}

	/**
	 * Picks the tables, and for display URIs a projection map, from the URI, then runs the query
	 * with no GROUP BY or HAVING. The caller gets the cursor, or null if the query threw.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A fresh builder per call keeps the distinct flag and projection map of one request out
		// of the next.
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case CONTENT_LIST:
			qBuilder
					.setTables("tbl_content_list");
			Log.i("ContentProvider", "Entered Here!");
			break;

		case CONTENT_LIST_DISTINCT_TYPE:
			// With SELECT DISTINCT, a projection such as {"item_type_id"} returns one row per
			// distinct type id, not one per content row.
			qBuilder.setDistinct(true);
			qBuilder
					.setTables("tbl_content_list");
			break;

		case ARTICLE_LIST:
			qBuilder
					.setTables("tbl_article_list");
			break;

		case ASSET:
			qBuilder.setTables("tbl_asset_list");
			break;

		case CONTAINER_LIST:
			qBuilder
					.setTables("tbl_container_list");
			break;

		case PHOTOGALLERY_LIST:
			qBuilder
					.setTables("tbl_photogallery_list");
			break;
			
		case VIDEO:
			qBuilder
					.setTables("tbl_video_list");
			break;
		case GALLERY:
			qBuilder
					.setTables("tbl_galleryphoto_list");
			break;
			
		case SECTION:
			qBuilder
					.setTables("tbl_section_list");
			break;			

		// LEFT OUTER JOIN keeps content rows that have no matching asset_id, with null asset
		// columns. Because both tables have an _id column, the projection map is set to resolve
		// column names.
		case CONTENT_LIST_DISPLAY:
			qBuilder
					.setTables("tbl_content_list LEFT OUTER JOIN tbl_asset_list ON "
							+ "(tbl_content_list.item_list_image_id=tbl_asset_list.asset_id)");

			// Disambiguation of Columns(names) common to multiple tables
			qBuilder
					.setProjectionMap(ContentListMetaData.ContentList.ContentListProjectionMap);
			Log.i("NoticiasContentProvider",
							"ProjectionMap set for ContentListDisplay");
			break;

		case ARTICLE_LIST_DISPLAY:
			qBuilder
					.setTables("tbl_article_list LEFT OUTER JOIN tbl_asset_list ON "
							+ "(tbl_article_list.article_inline_img_id=tbl_asset_list.asset_id)");

			qBuilder
					.setProjectionMap(ContentListMetaData.ContentList.ArticleListProjectionMap);
			break;
			
		// Photo rows come from tbl_galleryphoto_list, each joined to the asset named by
		// photo_image_id.
		case PHOTOGALLERY_DISPLAY:
			qBuilder
					.setTables("tbl_galleryphoto_list LEFT OUTER JOIN tbl_asset_list ON "
							+ "(tbl_galleryphoto_list.photo_image_id=tbl_asset_list.asset_id)");

			qBuilder
					.setProjectionMap(ContentListMetaData.ContentList.PhotoGalleryProjectionMap);
			break;
	
		case VIDEO_DISPLAY:
			qBuilder
					.setTables("tbl_video_list LEFT OUTER JOIN tbl_asset_list ON "
							+ "(tbl_video_list.video_cover_small_id=tbl_asset_list.asset_id)");

			// Disambiguation of Columns(names) common to multiple tables
			qBuilder
					.setProjectionMap(ContentListMetaData.ContentList.VideoProjectionMap);
			Log.i("NoticiasContentProvider",
							"ProjectionMap set for Video Display");
			break;
	
		case SHOWS:
			qBuilder
					.setTables("tbl_section_list LEFT OUTER JOIN tbl_asset_list ON "
							+ "(tbl_section_list.section_grid_img_id=tbl_asset_list.asset_id)");

			// Disambiguation of Columns(names) common to multiple tables
			qBuilder
					.setProjectionMap(ContentListMetaData.ContentList.ShowProjectionMap);
			break;
		
		// No table is set for an unmatched URI, so the query below runs without a FROM table. The
		// exception it raises is caught, and null is returned.
		default:
			break;
		}

		// Stays null if qBuilder.query throws, and the caller then receives null.
		Cursor resultCursor = null;
		// Calling getCount in the log line makes the cursor run its query now, inside this try
		// block.
		try {
			resultCursor = qBuilder.query(m_db, projection, selection,
					selectionArgs, null, null, sortOrder);
			Log
					.d("NoticiasContentProvider", "Query Results: "
							+ resultCursor.getCount());

		} catch (Exception e) {
			// Any exception is caught here, including an unmatched URI or a column left out of a
			// projection map, and all of them log the same message.
			Log.e("ContentProvider", "No Table found");
		}

		return resultCursor;
	}

	/**
	 * Applies values to the rows of the matched table that satisfy selection and selectionArgs,
	 * and returns how many rows changed. It accepts the same eight list codes as delete and
	 * insert.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int updatedRowCount = 0;
		switch (uriMatcher.match(uri)) {
		case CONTENT_LIST:
			updatedRowCount = m_db.update(
					"tbl_content_list",
					values, selection, selectionArgs);
			break;

		case ARTICLE_LIST:
			updatedRowCount = m_db.update(
					"tbl_article_list",
					values, selection, selectionArgs);
			break;

		case ASSET:
			updatedRowCount = m_db.update(
					"tbl_asset_list", values,
					selection, selectionArgs);
			break;

		case CONTAINER_LIST:
			updatedRowCount = m_db.update(
					"tbl_container_list",
					values, selection, selectionArgs);
			break;

		case PHOTOGALLERY_LIST:
			updatedRowCount = m_db.update(
					"tbl_photogallery_list",
					values, selection, selectionArgs);
			break;

		case VIDEO:
			updatedRowCount = m_db.update(
					"tbl_video_list",
					values, selection, selectionArgs);
			break;
			
		case GALLERY:
			updatedRowCount = m_db.update(
					"tbl_galleryphoto_list",
					values, selection, selectionArgs);
			break;
		
		case SECTION:
			updatedRowCount = m_db.update(
					"tbl_section_list",
					values, selection, selectionArgs);
			break;
						
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		return updatedRowCount;
	}

	/**
	 * Owns the schema. SQLiteOpenHelper calls onCreate only when the database file does not exist
	 * yet, and compares DATABASE_VERSION with the stored version to decide whether to call
	 * onUpgrade.
	 */
	private static class NoticiasDatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. The
		 * onUpgrade below leaves the existing tables unchanged.
		 */
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "noticias.db";

		public NoticiasDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Each table has its own autoincrement _id, which insert uses for the returned row URI.
		 * Columns such as item_list_image_id hold an asset_id value used by the display joins.
		 */
		public static final String createContentListTableQueryString =

		"CREATE TABLE tbl_content_list ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "item_id INTEGER,"
				+ "item_type_id INTEGER,"
				+ "item_title TEXT,"
				+ "item_subtitle TEXT,"
				+ "item_list_image_id TEXT,"
				+ "item_order INTEGER,"
				+ "publisher_container_id INTEGER" + ")";

		public static final String createArticleListTableQueryString =

		"CREATE TABLE tbl_article_list ("
				+ "_id integer primary key autoincrement not null,"
				+ "article_id INTEGER,"
				+ "article_title TEXT,"
				+ "article_subtitle TEXT,"
				+ "article_source TEXT,"
				+ "article_lead TEXT,"
				+ "article_body TEXT,"
				+ "article_date TIMESTAMP,"
				+ "article_inline_img_id INTEGER,"
				+ "article_zoom_img_id INTEGER,"
				+ "article_order INTEGER,"
				+ "article_share_url TEXT,"
				+ "article_tracking_image TEXT,"
				+ "article_section_tracking_url TEXT,"
				+ "publisher_container_id INTEGER" + ")";

		/**
		 * asset_id, not _id, is the key that the display queries join on from the other tables.
		 */
		public static final String createAssetListTableQueryString =

		"CREATE TABLE tbl_asset_list ("
				+ "_id integer primary key autoincrement not null,"
				+ "asset_id INTEGER,"
				+ "asset_type_id INTEGER,"
				+ "asset_name TEXT,"
				+ "asset_property_tag TEXT,"
				+ "asset_url TEXT,"
				+ "asset_baseurl TEXT,"
				+ "asset_caption TEXT,"
				+ "asset_lastupdated TIMESTAMP,"
				+ "asset_credit TEXT,"
				+ "asset_width INTEGER,"
				+ "asset_height INTEGER,"
				+ "asset_parent_id INTEGER,"
				+ "asset_publisher_container_id INTEGER" + ")";

		public static final String createContainerListTableQueryString =

		"CREATE TABLE tbl_container_list ("
				+ "_id integer primary key autoincrement not null,"
				+ "container_id INTEGER,"
				+ "container_name TEXT,"
				+ "container_version INTEGER,"
				+ "container_date TIMESTAMP,"
				+ "container_ttlseconds INTEGER,"
				+ "container_tracking_img TEXT,"
				+ "container_parent_id INTEGER" + ")";

		public static final String createPhotoGalleryListTableQueryString =

		"CREATE TABLE tbl_photogallery_list ("
				+ "_id integer primary key autoincrement not null,"
				+ "pg_item_id INTEGER,"
				+ "pg_item_name TEXT,"
				+ "pg_item_caption TEXT,"
				+ "pg_item_container_id INTEGER,"
				+ "pg_item_share_url TEXT,"
				+ "pg_item_tracking_img TEXT,"
				+ "pg_item_section_tracking_url TEXT,"
				+ "pg_publisher_container_id INTEGER" + ")";

		public static final String createVideoListTableQueryString =

			"CREATE TABLE tbl_video_list ("
					+ "_id integer primary key autoincrement not null,"
					+ "video_id INTEGER,"
					+ "video_title TEXT,"
					+ "video_subtitle TEXT,"
					+ "video_duration INTEGER,"
					+ "video_url TEXT,"
					+ "video_width TEXT,"
					+ "video_height TEXT,"
					+ "video_bitrate TEXT,"
					+ "video_cover_small_id INTEGER,"
					+ "video_tracking_img TEXT,"
					+ "video_section_tracking_url TEXT,"
					+ "video_share_url TEXT,"
					+ "video_publisher_container_id INTEGER" + ")";		

		public static final String createGalleryPhotoListTableQueryString =

		"CREATE TABLE tbl_galleryphoto_list ("
				+ "_id integer primary key autoincrement not null,"
				+ "photo_id INTEGER,"
				+ "photo_image_id INTEGER,"
				+ "photo_tracking_img TEXT,"
				+ "photo_order INTEGER,"
				+ "photo_section_tracking_url TEXT,"
				+ "photo_parent_gallery_id INTEGER,"
				+ "photo_publisher_container_id INTEGER" + ")";

		
		public static final String createSectionListTableQueryString =

			"CREATE TABLE tbl_section_list ("
					+ "_id integer primary key autoincrement not null,"
					+ "section_id INTEGER,"
					+ "section_name TEXT,"
					+ "section_tint TEXT,"
					+ "section_grid_img_id INTEGER,"
					+ "section_nav_img_id INTEGER,"
					+ "section_adparam_url TEXT,"
					+ "section_tracking_pixel_url TEXT,"
					+ "section_twitter_url TEXT,"
					+ "section_order_by INTEGER,"
					+ "section_publisher_container_id INTEGER" + ")";		
	
		
		/**
		 * Runs once, on the first open of a new database file. The eight tables do not reference
		 * each other by constraint, so the order of these statements has no effect.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createContentListTableQueryString);
			db.execSQL(createArticleListTableQueryString);
			db.execSQL(createAssetListTableQueryString);
			db.execSQL(createContainerListTableQueryString);
			db.execSQL(createPhotoGalleryListTableQueryString);
			db.execSQL(createGalleryPhotoListTableQueryString);
			db.execSQL(createVideoListTableQueryString);
			db.execSQL(createSectionListTableQueryString);
		}

		/**
		 * Runs when DATABASE_VERSION is higher than the stored version. With an empty body, the
		 * tables keep their old columns.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			/*
			 * This method will be run if the database already exists but the
			 * version has been updated
			 */
		}
	}
}
