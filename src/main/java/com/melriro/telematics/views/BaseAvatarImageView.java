/*
 * Shows an avatar as a drawn initials circle, which the Ion library can replace with a loaded
 * picture. setAvatarProvider and setAvatar both end in setAvatar. setAvatar sets the initials
 * drawable at once and, only for a non-empty URL, asks Ion to load into this view with that same
 * drawable as placeholder and error image. The nested drawable scales its circle and text to its
 * bounds on every draw.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.koushikdutta.ion.Ion;

/**
 * A round avatar: the picture at the avatar URL when there is one, over the initials drawn in a
 * circle, which also show while the picture loads or when it cannot be loaded.
 */
public class BaseAvatarImageView extends AppCompatImageView {

    /**
     * Something that has an avatar: a user or a vehicle.
     */
    public interface AvatarProvider {
        String getAvatarUrl();

        String getInitials(Context context);
    }

    private static final String TAG = BaseAvatarImageView.class.getSimpleName();

    public BaseAvatarImageView(Context context) {
        super(context);
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatarProvider(Context context, AvatarProvider provider) {
        if (provider == null) {
            setAvatar(null, null);
        } else {
            setAvatar(provider.getAvatarUrl(), provider.getInitials(context));
        }
    }

    /**
     * Shows the initials at once, then the picture once loaded.
     */
    public void setAvatar(String avatarUrl, String initials) {
        // A new placeholder on each call means a null or empty URL still resets the view to just
        // the initials, clearing any earlier picture.
        InitialsDrawable placeholder = new InitialsDrawable(initials);
        setImageDrawable(placeholder);
        if (!TextUtils.isEmpty(avatarUrl)) {
            try {
                // Passing the placeholder as error image keeps the initials visible when the
                // download fails. A runtime failure while starting the load is logged and leaves
                // the initials shown.
                Ion.with(this).placeholder(placeholder).error(placeholder).load(avatarUrl);
            } catch (RuntimeException e) {
                Log.w(TAG, "Avatar not loaded", e);
            }
        }
    }

    /**
     * Up to two letters, white on a grey circle.
     */
    static class InitialsDrawable extends Drawable {
        private final String initials;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        InitialsDrawable(String initials) {
            // Null becomes an empty string, so draw shows a bare circle instead of failing.
            this.initials = initials == null ? "" : initials.trim();
            circle.setColor(Color.GRAY);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The radius follows the shorter side; for example, bounds of 100 by 60 give a radius
            // of 30, centered in the rectangle.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
            if (!initials.isEmpty()) {
                text.setTextSize(radius * 0.8f);
                // Ascent is negative and descent is positive, so subtracting their mean from the
                // center puts the vertical middle of the glyphs on the circle's center.
                float y = bounds.exactCenterY() - (text.descent() + text.ascent()) / 2f;
                canvas.drawText(initials.length() > 2 ? initials.substring(0, 2) : initials, bounds.exactCenterX(), y, text);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
