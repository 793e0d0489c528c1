package com.selrano.unadobepass.adobepass.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view in which the chosen provider's login page is shown.
 */
public class MvpdAuthView extends WebView {

    public interface AuthWebViewListener {
        void onSuccess();

        void onError();
    }

    public MvpdAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, AuthWebViewListener listener) {
        loadUrl(url);
    }

    public void reset() {
        stopLoading();
        loadUrl("about:blank");
    }
}
