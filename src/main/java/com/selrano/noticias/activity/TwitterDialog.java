package com.selrano.noticias.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrano.noticias.R;
import com.selrano.noticias.gigya.TwitterInstance;

public class TwitterDialog extends Dialog {
    private static final String TAG = "Twitter-WebView";
    /**
     * Must be an Activity, because onPageStarted casts it to check whether the activity is
     * finishing.
     */
    private Context context;
    private String mUrl;
    private TwitterInstance.TwDialogListener mListener;
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private LinearLayout mContent;

    /**
     * Makes the WebView fill the dialog's vertical content layout.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;

    public TwitterDialog(Context context, String url,TwitterInstance.TwDialogListener listener) {
        super(context,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.context = context;
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getContext().getString(R.string.loading));
        
        // Cancelling the spinner during a page load aborts the whole flow, not just the spinner.
        mSpinner.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                mListener.onError("Operation cancelled");
                mSpinner.dismiss();
                TwitterDialog.this.dismiss();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                mListener.onError("Operation cancelled");
                // The spinner may be missing or hidden when the dialog itself is cancelled, so it
                // is dismissed only while it is showing.
                if(mSpinner != null && mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
                TwitterDialog.this.dismiss();
            }
        });

        // Runs on every dismissal, whether after success, error or cancel, so no WebView login
        // session is kept for the next dialog.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
        });

        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        setUpWebView();
        setContentView(mContent);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        // Form data, app cache and passwords are not stored, and nothing is read from cache, so
        // each login page is fetched fresh from the network.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mContent.addView(mWebView);
    }

    private class TwitterWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirecting URL " + url);
            boolean doReturn = false;
            // Returning true stops the WebView from loading a URL. The callback URL goes to the
            // listener with resource id 0, and the dialog closes.
            if (url.startsWith("twitterapp://connect")) {
                mListener.onComplete(url, 0);
                TwitterDialog.this.dismiss();
                doReturn = true;
            } else if (url.contains("authorize")) {
                doReturn = false;
            } else {
                doReturn = true;
            }
            return doReturn;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            // Any page error ends the flow: the listener receives the error description and the
            // dialog closes.
            Log.d(TAG, "Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(description);
            TwitterDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "Loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // When the activity is already finishing, the spinner is not shown, so no new window
            // is attached to it.
            if(!((Activity) context).isFinishing()) {
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
        }
    }

}
