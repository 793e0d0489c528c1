package start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import android.view.View;
import android.webkit.WebView;

/**
 * WebView's zoom controls as Android gives them while zoom is on (a plain View); Robolectric's WebView answers null,
 * which WebViewActivity would add to its content.
 */
@Implements(WebView.class)
public class AndroidWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected View getZoomControls() {
		return new View(real.getContext());
	}
}
