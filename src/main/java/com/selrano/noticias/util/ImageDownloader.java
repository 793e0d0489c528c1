package com.selrano.noticias.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.httprestclient.HttpRestClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gives images from the file cache that ListImageService fills (cacheDir/<last path segment>, PNG)
 * or from memory; otherwise downloads them in the background and tells the listener.
 */
public class ImageDownloader {

	public interface ImageReadyListener {
		void imageReady(String sourceUrl, Bitmap imageBitmap);
	}

	private static final String TAG = "ImageDownloader";

	private static ImageDownloader m_instance = null;

	private LruCache<String, Bitmap> m_memoryCache;

	private ImageDownloader() {
		m_memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static ImageDownloader getInstance() {
		if (m_instance == null) {
			m_instance = new ImageDownloader();
		}
		return m_instance;
	}

	/**
	 * @return the cached bitmap, or null; then the image is downloaded and listener.imageReady
	 *         (url, bitmap or null on failure) is called on the UI thread. listener may be null.
	 */
	public Bitmap getImage(String url, ImageReadyListener listener) {
		Bitmap bitmap = null;
		if (url != null) {
			bitmap = m_memoryCache.get(url);
			if (bitmap == null) {
				File imageFile = getCacheFile(url);
				if (imageFile.isFile()) {
					bitmap = BitmapFactory.decodeFile(imageFile.getPath());
					if (bitmap != null) {
						m_memoryCache.put(url, bitmap);
					}
				}
			}
		}
		if (bitmap == null) {
			new ImageDownloadTask(url, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return bitmap;
	}

	// same file name as ListImageService.downloadImages
	private static File getCacheFile(String url) {
		String imageFilename = url.substring(url.lastIndexOf('/') + 1);
		return new File(NoticiasAppContext.getAppContext().getCacheDir(), imageFilename);
	}

	private class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private String m_url;
		private ImageReadyListener m_listener;

		public ImageDownloadTask(String url, ImageReadyListener listener) {
			m_url = url;
			m_listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				HttpRestClient client = new HttpRestClient(m_url);
				client.downloadBitmap();
				bitmap = client.getBitmapImage();
				if (bitmap != null) {
					// written beside and renamed, so that getImage never reads a half-written file
					File cacheFile = getCacheFile(m_url);
					File tmpFile = File.createTempFile("img", ".tmp", cacheFile.getParentFile());
					FileOutputStream oStream = new FileOutputStream(tmpFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, oStream);
					oStream.close();
					tmpFile.renameTo(cacheFile);
				}
			} catch (Exception e) {
				Log.e(TAG, "Image download failed for " + m_url + " - " + e.toString());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				m_memoryCache.put(m_url, bitmap);
			}
			if (m_listener != null) {
				m_listener.imageReady(m_url, bitmap);
			}
		}
	}
}
