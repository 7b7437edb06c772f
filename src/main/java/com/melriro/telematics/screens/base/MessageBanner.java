/*
 * Shows status messages in a banner view with a text view, which is set up through the fluent with
 * methods. When no text view is set, a message is shown as a toast instead, but only if the
 * context is an activity. Every view update is posted to the view's own queue so that it runs on
 * the UI thread. This lets callers use these methods from any thread.
 */
package com.melriro.telematics.screens.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.telematics.views.widgets.ToastHelper;

public class MessageBanner {

    private TextView messageText;
    private View bannerView;
    private View contentView;

    /**
     * With a text view set, null text clears and hides the banner; without one, null text shows
     * nothing.
     */
    private void displayMessage(Context context, boolean error, String text) {
        if (messageText != null) {
            setMessageText(text);
        } else if (text != null && context instanceof Activity) {
            ToastHelper.show((Activity) context, text);
        }
    }

    private void setMessageText(String text) {
        if (messageText != null) {
            messageText.post(new Runnable() {
                @Override
                public void run() {
                    messageText.setText(text);
                    if (bannerView != null) {
                        // Hiding the banner on null text is what makes clearMessage collapse it.
                        bannerView.setVisibility((text != null) ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    public void clearMessage() {
        setMessageText(null);
    }

    public void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setVisibility((visible) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setBannerExpanded(boolean expanded) {
        if (bannerView != null) {
            bannerView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = bannerView.getLayoutParams();
                    // Expanded makes the banner fill its parent's height; collapsed shrinks it to
                    // fit its content.
                    params.height = (expanded) ? ViewGroup.LayoutParams.MATCH_PARENT
                            : ViewGroup.LayoutParams.WRAP_CONTENT;
                    bannerView.setLayoutParams(params);
                }
            });
        }
    }

    public MessageBanner withContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public MessageBanner withBannerAndText(View bannerView, View textView) {
        this.bannerView = bannerView;
        // A view that is not a TextView leaves messageText null, so later messages fall back to
        // toasts.
        this.messageText = (textView instanceof TextView) ? (TextView) textView : null;
        return this;
    }

    public void showResourceError(Context context, int resource, Object... params) {
        if (resource != 0) {
            // A resource id of 0 is ignored; params are used as the arguments of the formatted
            // string.
            showError(context, context.getString(resource, params));
        }
    }

    public void showError(Context context, String text, Object... params) {
        // Formats only when params are given, so text containing % is shown as is when no params
        // are passed; for example, showError(ctx, "Code %d", 5) shows "Code 5".
        displayMessage(context, true, (params != null && params.length > 0) ? String.format(text, params) : text);
    }

    public void showInfo(Context context, String text, Object... params) {
        displayMessage(context, false, (params != null && params.length > 0) ? String.format(text, params) : text);
    }
}
