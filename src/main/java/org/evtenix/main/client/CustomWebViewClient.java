/*
 * Keeps link navigation inside the WebView and drives an optional progress bar, which is shown
 * when a link is followed and hidden when a page finishes.
 */
package org.evtenix.main.client;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CustomWebViewClient extends WebViewClient {
    private ProgressBar progress;
	public CustomWebViewClient(ProgressBar progress) {
		this.progress=progress;
	}
    @Override
    public void onLoadResource(final WebView view, final String url) {
       
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
    	if (progress!=null) {
			progress.setVisibility(View.GONE);
		}
    }

    /**
     * Cancels the load on any SSL certificate error, so such pages are never shown.
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        handler.cancel();
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        if (progress!=null) {
			progress.setVisibility(View.VISIBLE);
		}
        // Returning true tells the WebView the host handled the URL, since it was already loaded
        // above.
        return true;
    }
}
