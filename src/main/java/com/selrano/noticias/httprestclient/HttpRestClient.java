package com.selrano.noticias.httprestclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client. The callers run it on a background thread.
 * Plain java.net, so the JVM proxy settings (http.proxyHost / http.proxyPort) apply.
 */
public class HttpRestClient {

	public enum RequestMethod {
		GET
	}

	private static final int TIMEOUT = 30 * 1000;

	private String m_url;
	private InputStream m_inputStream = null;
	private Bitmap m_bitmapImage = null;

	public HttpRestClient(String url) {
		m_url = url;
	}

	/**
	 * Runs the request. Throws IOException on a network failure or a non-2xx status;
	 * the body is then available from getInputStream().
	 */
	public void execute(RequestMethod method) throws Exception {
		m_inputStream = null;
		switch (method) {
		case GET:
			HttpURLConnection connection = openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				in.close();
				m_inputStream = new ByteArrayInputStream(body.toByteArray());
			} finally {
				connection.disconnect();
			}
			break;
		}
	}

	/**
	 * The response body of the last execute, or null if it failed.
	 */
	public InputStream getInputStream() {
		return m_inputStream;
	}

	/**
	 * Downloads the URL and decodes it as a bitmap (null if it can't be decoded).
	 */
	public void downloadBitmap() throws IOException {
		m_bitmapImage = null;
		HttpURLConnection connection = openConnection();
		try {
			InputStream in = connection.getInputStream();
			m_bitmapImage = BitmapFactory.decodeStream(in);
			in.close();
		} finally {
			connection.disconnect();
		}
	}

	public Bitmap getBitmapImage() {
		return m_bitmapImage;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + m_url);
		}
		return connection;
	}
}
