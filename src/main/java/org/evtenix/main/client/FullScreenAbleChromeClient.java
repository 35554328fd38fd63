/*
 * Hooks a WebView's chrome events. Load progress fills the given bar and hides it at 100. A page's
 * request for a custom view is either refused at once or answered by laying that view over the
 * window's decor view. customView, fullScreenContainer and customViewCallback are set together in
 * onShowCustomView and cleared together in onHideCustomView, so a non-null customView marks the
 * full-screen state.
 */
package org.evtenix.main.client;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Drives the page's progress bar from the load progress, and, when full screen is allowed, shows
 * a page's full-screen view (a playing video) over the whole window until the page or the user
 * leaves it.
 */
public class FullScreenAbleChromeClient extends WebChromeClient {
	private Activity activity;
	private WebView webView;
	private boolean fullScreenAble;
	private ProgressBar progress;

	private View customView;
	private FrameLayout fullScreenContainer;
	private CustomViewCallback customViewCallback;

	public FullScreenAbleChromeClient(Activity activity, WebView webView, boolean fullScreenAble,
			ProgressBar progress) {
		this.activity = activity;
		this.webView = webView;
		this.fullScreenAble = fullScreenAble;
		this.progress = progress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The bar is optional; with a null bar, progress updates are ignored.
		if (progress != null) {
			progress.setProgress(newProgress);
			// Once the bar is hidden at 100, nothing in this class makes it visible again for a
			// later load.
			if (newProgress >= 100) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// 不允许全屏, 或已有全屏视图时, 立即退出
		if (!fullScreenAble || customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		fullScreenContainer = new FrameLayout(activity);
		fullScreenContainer.setBackgroundColor(Color.BLACK);
		fullScreenContainer.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Adding to the decor view puts the black container above the whole content area, not just
		// the web view's parent.
		decor.addView(fullScreenContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		customView = view;
		customViewCallback = callback;
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hiding the WebView keeps it from showing through; onHideCustomView makes it visible
		// again.
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// With no view shown there is nothing to remove, so repeated calls do nothing.
		if (customView == null) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.removeView(fullScreenContainer);
		fullScreenContainer = null;
		customView = null;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView.setVisibility(View.VISIBLE);
		// The page is told only after the layout is restored, and the callback is cleared so the
		// next onShowCustomView starts clean.
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}
}
