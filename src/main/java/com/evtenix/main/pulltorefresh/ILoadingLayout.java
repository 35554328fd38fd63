/*
 * Declares the setters a pull-to-refresh loading view offers: labels for pulling, release,
 * refreshing and last update, plus its loading image and text typeface.
 */
package com.evtenix.main.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable imageDrawable);

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);
    
    public void setTextTypeface(Typeface tf);

}
