/*
 * Refreshes Mercury containers in the background through a lazily created singleton.
 * getContainerData first asks the content provider whether a stored copy exists, then starts a
 * ContainerDownloadTask. In the background, the task gets the container URL from M3Manager,
 * fetches it with HttpRestClient and passes the body to handleRequestResponse. The outcome reaches
 * DataReadyListener.dataReady on the UI thread.
 */
package com.selrano.noticias.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.database.ContentListMetaData;
import com.selrano.noticias.httprestclient.HttpRestClient;
import com.selrano.noticias.httprestclient.HttpRestClient.RequestMethod;
import com.selrano.noticias.mercury.M3Manager;

/**
 * Fetches Mercury containers in the background and tells the listener when they are stored.
 */
public class DataDownloader {

	/**
	 * validData is TRUE when the fetch and handleRequestResponse threw nothing, and FALSE
	 * otherwise.
	 */
	public interface DataReadyListener {
		void dataReady(Integer containerID, Boolean validData);
	}

	private static final String TAG = "DataDownloader";

	private static DataDownloader m_instance = null;

	private DataDownloader() {
	}

	public static DataDownloader getInstance() {
		if (m_instance == null) {
			m_instance = new DataDownloader();
		}
		return m_instance;
	}

	/**
	 * Starts a refresh of the container; listener.dataReady is called on the UI thread when it ends.
	 * @return TRUE if the container's data is already in the database
	 */
	public Boolean getContainerData(Integer parentID, Integer containerID, DataReadyListener listener) {
		// The check runs before the task starts, so it describes the database before this refresh;
		// the caller can show stored data at once and then wait for dataReady.
		Boolean dataExists = isContainerInDatabase(containerID);
		new ContainerDownloadTask(parentID, containerID, listener).execute();
		return dataExists;
	}

	private Boolean isContainerInDatabase(Integer containerID) {
		Boolean dataExists = Boolean.FALSE;
		String[] projection = { ContentListMetaData.ContentList.CONTAINER_ID };
		// A row with a version of 0 or lower counts as absent.
		String selection = ContentListMetaData.ContentList.CONTAINER_ID + " = ? AND "
				+ ContentListMetaData.ContentList.CONTAINER_VERSION + " > 0";
		Cursor cursor = NoticiasAppContext.getAppContext().getContentResolver().query(
				ContentListMetaData.ContentList.CONTAINER_URI, projection, selection,
				new String[] { containerID.toString() }, null);
		// A null cursor is treated as no stored data.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dataExists = Boolean.TRUE;
			}
			cursor.close();
		}
		return dataExists;
	}

	private class ContainerDownloadTask extends AsyncTask<Void, Void, Boolean> {
		private Integer m_parentID;
		private Integer m_containerID;
		private DataReadyListener m_listener;

		public ContainerDownloadTask(Integer parentID, Integer containerID, DataReadyListener listener) {
			m_parentID = parentID;
			m_containerID = containerID;
			m_listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				M3Manager manager = M3Manager.getDataManagerInstance();
				String url = manager.fetchContainer(m_parentID, m_containerID);
				HttpRestClient client = new HttpRestClient(url);
				client.execute(RequestMethod.GET);
				// execute throws on a non-2xx status, so a bad response ends in the catch and
				// yields FALSE.
				manager.handleRequestResponse(client.getInputStream());
				return Boolean.TRUE;
			} catch (Exception e) {
				Log.e(TAG, "Fetching container " + m_containerID + " failed - " + e.toString());
				return Boolean.FALSE;
			}
		}

		@Override
		protected void onPostExecute(Boolean validData) {
			// Runs on the UI thread; the listener must not be null.
			m_listener.dataReady(m_containerID, validData);
		}
	}

	/**
	 * Shows the progress bar and the "loading" text of a loading view again.
	 */
	public static void resetProgressBar(View loadingView, Context ctx) {
		// loadingView must contain views with the progressBar and progressText ids.
		loadingView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		((TextView) loadingView.findViewById(R.id.progressText)).setText(ctx.getString(R.string.loading));
	}
}
