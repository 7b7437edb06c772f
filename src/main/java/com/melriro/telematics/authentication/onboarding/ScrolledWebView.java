package com.melriro.telematics.authentication.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling, so a screen can tell when the text has been read to the
 * end.
 */
public class ScrolledWebView extends WebView {

    public interface ScrollChangeListener {
        void onScrollChanged(int deltaX, int deltaY, int maxX, int maxY);
    }

    private ScrollChangeListener listener;
    private int maxScrollTop;
    private int maxScrollLeft;

    public ScrolledWebView(Context context) {
        super(context);
    }

    public ScrolledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrolledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnWebScrollChangedListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputes how far the content can scroll, from its current size.
     */
    public void updateScrollBounds() {
        maxScrollTop = Math.max(0, computeVerticalScrollRange() - getHeight());
        maxScrollLeft = Math.max(0, computeHorizontalScrollRange() - getWidth());
    }

    /**
     * The largest vertical scroll position, as of the last updateScrollBounds.
     */
    public int getMaxScrollTop() {
        return maxScrollTop;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            updateScrollBounds();
            listener.onScrollChanged(l - oldl, t - oldt, maxScrollLeft, maxScrollTop);
        }
    }
}
