/*
 * Wraps one WebView for one Activity. setWebView must run first: it stores the WebView that every
 * other method uses, applies the settings, attaches the page and chrome clients with the progress
 * bar, and installs a touch listener that reports scroll direction. The owning activity then calls
 * pauseWebView and resumeWebView from its lifecycle, goBack for the back key, and destoryWebView
 * on teardown. Below Honeycomb, pause, resume and zoom-control hiding go through reflection.
 */
package org.evtenix.main.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.evtenix.main.client.CustomWebViewClient;
import org.evtenix.main.client.FullScreenAbleChromeClient;

/**
 * 处理webview的共用方法
 */

public class WebViewHelper {
    
    /**
     * Owning activity, used for isFinishing, finish, the chrome client and the cache directory.
     */
    private Activity context;
    
    private WebView mWebView;
    
    /**
     * Scroll Y at the previous finger lift, starting at 0. It is compared with the current scroll
     * to pick the direction.
     */
    private int lastPosition = 0;

    public WebViewHelper(Activity context) {
        super();
        this.context = context;
    }
    
    /**
     * 将webview置于后台，页面关闭时清空内容
     */
    public void pauseWebView() {
        // pauseTimers is process-wide: it pauses JavaScript timers for every WebView, not just
        // this one. resumeWebView undoes it.
        mWebView.pauseTimers();
        // When the activity is finishing, loading about:blank stops the current page.
        if (context.isFinishing()) {
            mWebView.loadUrl("about:blank");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        } else {
            // Before Honeycomb, onPause is reached by reflection, and any failure is only logged.
            callHiddenWebViewMethod("onPause");
        }
    }

    /**
     * webview重新开始
     */
    public void resumeWebView() {
        mWebView.resumeTimers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        } else {
            callHiddenWebViewMethod("onResume");
        }
    }
    
    /**
     * 销毁WebView
     */
    public void destoryWebView() {
        // After destroy the WebView must not be used again, so this call belongs to teardown only.
        // The app cache directory is then removed by a shell command.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.destroy();
        deleteCacheDir(context);
    }
    
    /**
     * 设置WebView
     */
    public void settingWebView(boolean blockLoadingNetworkImage) {
        // JavaScript and DOM storage are on, file access is off, and caching is disabled. Network
        // images are blocked when the flag is true, which setWebView always passes.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings()
                .setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //设置支持放大，去掉那个缩放UI控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        } else {
            setZoomControlHide();
        }
        //自适应屏幕  
        mWebView.getSettings().setUseWideViewPort(true);  
        mWebView.getSettings().setSupportZoom(true); // 设置出现缩放工具  
        mWebView.getSettings().setBuiltInZoomControls(true);  
        // An initial scale of 100 means 100 percent. It works together with the wide viewport and
        // overview mode set around it.
        mWebView.setInitialScale(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(blockLoadingNetworkImage);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setSaveEnabled(false);

    }
    
    /**
     * 去掉缩放工具条
     */
    public void setZoomControlHide() {
        try {  
            // getZoomButtonsController is looked up by reflection. Any failure just leaves the
            // zoom controls visible and prints the stack trace.
            Class webview = Class.forName("android.webkit.WebView");  
            Method method = webview.getMethod("getZoomButtonsController");  
            ZoomButtonsController zoom= (ZoomButtonsController)method.invoke(mWebView);  
            zoom.setVisible(false);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    
    /**
     * 监听滚动事件
     */
    public void lisentenerScroll() {
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Direction is judged only when the finger lifts. Example: lastPosition 200 and
                // scrollY 350 gives +150, reported as down; scrollY 200 gives 0, reported as up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((mWebView.getScrollY() - lastPosition) > 0) {
                        if(scrollListener != null){
                            scrollListener.onScrollDown(mWebView.getScrollY());
                        }
                    } else {
                        if(scrollListener != null){
                            scrollListener.onScrollUp(mWebView.getScrollY());
                        }
                    }

                    lastPosition = mWebView.getScrollY();
                }
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // work.
                return false;
            }
        });
        
    }
    
    /**
     * 统一的设置webview
     */
    public void setWebView(ProgressBar progress, WebView mWebView){
        this.mWebView = mWebView;
        // Network images are always blocked at setup.
        settingWebView(true);
        mWebView.setWebViewClient(new CustomWebViewClient(progress));
        mWebView.setWebChromeClient(new FullScreenAbleChromeClient(context, mWebView, true, progress));
        lisentenerScroll();
    }
    
    protected void deleteCacheDir(Context context) {
        Runtime runtime = Runtime.getRuntime();
        String path = context.getCacheDir().getAbsolutePath();
        // Removes the whole cache directory recursively through a shell process. The streams are
        // closed at once because the output is not read.
        String command = "rm -r " + path;
        Process process = null;
        try {
            process = runtime.exec(command);
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // Releases the process even when waitFor was interrupted.
                process.destroy();
            }
        }
    }
    
    /**
     * Calls a public no-argument WebView method by name, and does nothing until setWebView has
     * stored the WebView.
     */
    protected void callHiddenWebViewMethod(String name) {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            } catch (NoSuchMethodException e) {
                Log.i("",
                        "No such method: " + name + "---" + e.toString());
            } catch (IllegalAccessException e) {
                Log.i("",
                        "Illegal Access: " + name + "----" + e.toString());
            } catch (InvocationTargetException e) {
                Log.d("",
                        "Invocation Target Exception: " + name + "----"
                                + e.toString());
            }
        }
    }
    
    /**
     * Returns true after stepping back in history. With no history it finishes the activity and
     * returns false. With no WebView it returns false without finishing.
     */
    public boolean goBack() {
        if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }

            context.finish();
        }
        return false;
    }
    
    /**
     * Optional; the touch listener checks it for null before each call.
     */
    private onScrollListener scrollListener;
    public void setScrollListener(onScrollListener listener){
        this.scrollListener = listener;
    }
    
    public interface onScrollListener{
        public void onScrollUp(int scrollY);
        public void onScrollDown(int scrollY);
    }
    
}
