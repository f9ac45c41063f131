/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, touch events are
 * neither handled nor intercepted, so drags do not change pages.
 */
package com.torlatra.torrent;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithStopPaging extends ViewPager{
	 
    private boolean isPagingEnabled = true;
 
    public ViewPagerWithStopPaging(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled ? super.onTouchEvent(event) : false;
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Declining to intercept lets child views keep receiving their touches while paging is
        // off.
        return isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }
 
    public void setPagingEnabled(boolean paging) {
        this.isPagingEnabled = paging;
    }
}
