package com.melriro.telematics.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A banner whose content is a given layout, inflated into this view. Subclasses name the layout.
 */
public class StatusBannerView extends FrameLayout {

    public StatusBannerView(Context context, AttributeSet attrs, int defStyleAttr, int layoutId) {
        super(context, attrs, defStyleAttr);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
    }
}
