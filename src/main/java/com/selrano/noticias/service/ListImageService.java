/*
 * Background service that keeps the homepage content list and its images up to date. onCreate
 * starts a thread that fetches the list once, reads the refresh period from the database and
 * schedules a fixed-rate timer. Each timer run downloads the list again, notifies content
 * observers, collects image URLs from the database and caches missing images as PNG files. Network
 * IO failures are reported through the BROADCAST_ACTION broadcast. onDestroy cancels the timer.
 */
package com.selrano.noticias.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.NoticiasAppContext.StaticContainer;
import com.selrano.noticias.activity.SplashScreenActivity;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.httprestclient.HttpRestClient;
import com.selrano.noticias.httprestclient.HttpRestClient.RequestMethod;
import com.selrano.noticias.mercury.M3Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ListImageService extends Service
{
	public static final String BROADCAST_ACTION = "com.selrano.noticias.ListImageService.NETWORK_EXCEPTION";
	private final IBinder mBinder = new ListImageServiceBinder();
	private Intent broadcast = new Intent(BROADCAST_ACTION);
	private Thread downloadThread;

	/**
	 * Used as the timer period whenever the stored TTL is 0, for example when no top-level
	 * container row exists.
	 */
	private static final long UPDATE_INTERVAL = 2*60*1000;          // 2 Minutes defined as default sync time.
	private Timer timer = new Timer();

	@Override
	public void onCreate()
	{
        super.onCreate();
		getTTLSeconds();
	}

	public void getTTLSeconds()
	{
		// Network and database work run on a separate thread, because onCreate runs on the main
		// thread.
		downloadThread = new Thread()
        {
            @Override
            public void run()
            {
        		String url = M3Manager.getDataManagerInstance().fetchContainerUrlRequest(0, NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE));
				downloadContentList(url);

				int ttlSeconds = getTTLFromDatabase();
				System.out.println("TTL seconds = "+ttlSeconds);
				// Converts seconds to the milliseconds that Timer expects; for example a TTL of
				// 300 gives a period of 300000 ms, which is five minutes.
				ttlSeconds = ttlSeconds * 1000;
         		downloadList(ttlSeconds);
            }
        };
        downloadThread.start();
	}

	private int getTTLFromDatabase()
	{
		int ttlSeconds=0;
		String[] projection = { "container_ttlseconds" };
		// Only top-level containers are read; if several rows match, the loop keeps the last row's
		// value. No row or a null cursor gives 0.
		String selection = "container_parent_id IS NULL";

		ContentResolver cResolver = NoticiasAppContext.getAppContext().getContentResolver();
		Cursor qCursor = cResolver.query(ContentListMetaData.ContentList.CONTAINER_URI, projection, selection, null, null);

		if(qCursor!=null)
		{
		      qCursor.moveToFirst();
		      while (!qCursor.isAfterLast())
		      {
		    	  ttlSeconds = qCursor.getInt(0);
		          qCursor.moveToNext();
		      }
		      qCursor.close();
		      return ttlSeconds;
	    }
		else
			return ttlSeconds;

	}

	public void downloadList(int ttlSeconds)
	{
		try
		{
			// The first delay is 0, so a download starts at once, right after the one already done
			// in getTTLSeconds.
			timer.scheduleAtFixedRate( new TimerTask()
			{
				public void run()
				{
					String url = M3Manager.getDataManagerInstance().fetchContainerUrlRequest(0, NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE));
					downloadContentList(url);

					// Observers are notified before the images are fetched so the list text can
					// show first; downloadImages notifies again when it has finished.
					NoticiasAppContext.getAppContext().getContentResolver().notifyChange(ContentListMetaData.ContentList.CONTENT_URI, null);

					ArrayList<String> imageDownloadList = prepareImageDownloadList();
					downloadImages(imageDownloadList);
				}
		    }, 0, (ttlSeconds == 0 || ttlSeconds == -1) ? UPDATE_INTERVAL: ttlSeconds);
		}
		catch(Exception e)
		{
			// A scheduling failure, such as an invalid period, is reported with the same network
			// exception broadcast.
			sendBroadcast(broadcast);
			Log.e(this.getClass().getSimpleName(), "Exception during timer scheduling - " + e.toString());
		}
		Log.w(this.getClass().getSimpleName(), "Current TTL seconds - " + ttlSeconds);
		Log.i(this.getClass().getSimpleName(), "ListImageService Timer started.");
	}

	/**
	 * An IOException broadcasts the network exception and sets the splash screen flag; other
	 * exceptions are only printed. In every case the client's response stream is still passed to
	 * M3Manager.
	 */
	protected void downloadContentList(String request)
	{
		final HttpRestClient client = new HttpRestClient(request);
		try
		{
			client.execute(RequestMethod.GET);
		}
		catch(IOException ioe)
		{
			sendBroadcast(broadcast);
			SplashScreenActivity.setNetworkException(true);
			System.out.println(" Exception - "+ioe);
		}
		catch(Exception e)
		{
			System.out.println(" Exception - "+e);
		}

		final InputStream responseInputStream = client.getInputStream();
		M3Manager.getDataManagerInstance().handleRequestResponse(responseInputStream);
	}

	protected void downloadImages(ArrayList<String> imageDownloadList)
	{
		final File cacheDir = getApplicationContext().getCacheDir();
		for(int image = 0; image < imageDownloadList.size(); image++)
		{
			try
			{
                final String    imageFilePath       = imageDownloadList.get(image);
				// The cache file name is the part after the last slash, so "a/b/photo.jpg" becomes
				// "photo.jpg"; two URLs with the same final name share one cache file.
				final String    imageFilename = imageFilePath.substring(imageFilePath.lastIndexOf('/') + 1);
				final File      imageFile   = new File(cacheDir, imageFilename);

				// An image already present in the cache directory is never downloaded again.
				boolean fileIsCached = imageFile.exists();

				if (!fileIsCached)
				{
					HttpRestClient  client   = new HttpRestClient(imageFilePath);
					client.downloadBitmap();
					final Bitmap bitmap   = client.getBitmapImage();

					// write the bitmap into the cache...
					try
					{
						final FileOutputStream      oStream        = new FileOutputStream(imageFile);
						// PNG is lossless, so the quality value 0 is ignored by compress.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, oStream);
						oStream.close();
						bitmap.recycle();		
					}
					catch(Exception e)
					{
						Log.e("ListImageService", "Exception attempting to write image to cache: " + e.toString());
					}
				} // if not found in cache, attempt to download...
			}
			catch(IOException ioe)
			{
				// Errors are caught per image, so one failed download does not stop the rest of
				// the list.
				ioe.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		NoticiasAppContext.getAppContext().getContentResolver().notifyChange(ContentListMetaData.ContentList.CONTENT_URI, null);
	}

	protected ArrayList<String> prepareImageDownloadList()
	{
		final ArrayList<String> imageUrls = new ArrayList<String>();

		// Keeps items of the homepage container whose asset rows belong to that container or have
		// no base URL.
		final String selection = "tbl_content_list.publisher_container_id=" +
				    NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE).toString() +
				    " AND (tbl_asset_list.asset_publisher_container_id=" +
				    NoticiasAppContext.getStaticContainerID(StaticContainer.HOMEPAGE).toString() +
				    " OR tbl_asset_list.asset_baseurl IS NULL)";

		final Cursor cursor = getContentResolver().query(ContentListMetaData.ContentList.CONTENT_DISPLAY_URI, 
														 new String[]{"item_img_baseurl",
														 "item_img_url"}, selection, null, null);

		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			// Rows missing either URL part are skipped; the full URL is the base URL followed by
			// the image URL.
			if(cursor.getString(0)!=null && cursor.getString(1)!=null)
				imageUrls.add(cursor.getString(0)+cursor.getString(1));

			cursor.moveToNext();
		}

		cursor.close();
		return imageUrls;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(timer!=null)
			timer.cancel();
		Log.i(this.getClass().getSimpleName(), "Timer stopped.");
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}
	
	/**
	 * Gives local clients that bind to the service direct access to the running instance.
	 */
	public class ListImageServiceBinder extends Binder 
	{
		public ListImageService getService()
		{
			return ListImageService.this;
		}
	}		
}
