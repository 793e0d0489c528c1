/*
 * Shows one of two fixed legal pages in a WebView, with a progress bar while a page loads. The
 * byte extra "TERM_SERVIES" chooses between them. The WebViewClient keeps link navigation inside
 * this WebView and toggles the progress bar on page start and finish.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selrano.noticias.R;

public class WebViewActivity extends Activity {

    private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);
	 String mURL;
	 ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Only an extra equal to 0 selects the terms-of-use page. Any other value selects the
		// privacy page, including the default of -1 when the extra is missing.
		if (getIntent().getByteExtra("TERM_SERVIES", (byte) -1) == 0) mURL = "http://www.news-portal.example/Terminos-de-Uso.html?pid=2967";
		else mURL = "http://www.news-portal.example/Politica-Privacidad.html?pid=3227";

		setContentView(R.layout.setting_webview);
		WebView mWebView = (WebView) findViewById(R.id.Webview);
		
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
	
		FrameLayout mContentView = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);		
		View zoom = mWebView.getZoomControls();
        // The WebView's zoom controls are added to the window's content frame at the bottom and
        // then hidden immediately.
        mContentView.addView(zoom, ZOOM_PARAMS);
		zoom.setVisibility(View.GONE);		
		
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads any link the user follows in this same WebView, not in an external
				// browser.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar is shown when each page starts and hidden when it finishes,
				// including pages reached through links.
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
						
		});
		mWebView.loadUrl(mURL);		
	}
}
