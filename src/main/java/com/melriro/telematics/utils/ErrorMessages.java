/*
 * Shows and hides one banner inside a container view, used for the no-connection notice and for
 * other on-screen messages. The banner starts as a ViewStub that findNoConnectionView inflates the
 * first time a message is shown. Hiding never inflates it, so hiding before any show returns null.
 * The public show methods all lead to showMessageInternal, which fills the banner text, either
 * plain or parsed as HTML, and makes the banner visible; showNoConnectionBanner also makes a click
 * open the system settings screen.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melriro.telematics.ViewIds;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.views.widgets.StatusBannerView;

/**
 * Class to display the no connection banner
 */
public class ErrorMessages
{
    /**
     * Returns the banner and inflates it on first use. Once inflated, the stub is replaced in the
     * hierarchy and its id no longer resolves, so later calls find the banner through
     * view_no_connection. Returns null only for a null container or when neither id is found.
     */
    static View findNoConnectionView(View view)
    {
        if (view != null)
        {
            View viewErrorMsg = view.findViewById(ViewIds.viewstub_no_connection);

            if (viewErrorMsg == null)
            {
                //no connection banner already inflated (otherwise viewstub would be non-null)
                viewErrorMsg = view.findViewById(ViewIds.view_no_connection);
            }
            else //no connection banner not yet inflated, do it now
            {
                viewErrorMsg = ((ViewStub) viewErrorMsg).inflate();
            }
            return viewErrorMsg;
        }
        return null;
    }

    public static View hideNoConnectionView(View view)
    {
        if (view != null)
        {
            // Looks up only the inflated id, so a banner that was never shown stays uninflated and
            // this returns null.
            View viewErrorMsg = view.findViewById(ViewIds.view_no_connection);
            if (viewErrorMsg != null)
            {
                // Clears any settings click listener that showNoConnectionBanner set, so a message
                // shown later through showMessage is not clickable.
                viewErrorMsg.setOnClickListener(null);
                viewErrorMsg.setVisibility(View.GONE);
            }
            return viewErrorMsg;
        }
        return null;
    }

    public static View showMessage(View containerview, CharSequence onScreenMessage, boolean show)
    {
        return showMessageInternal(containerview, onScreenMessage, show, false);
    }

    protected static View showMessageInternal(View containerview, CharSequence onScreenMessage, boolean show, boolean fromHtml)
    {
        View viewErrorMsg = null;

        if (show)
        {
            // Inflates the banner if needed; a container without the stub or the banner gives
            // null, and nothing is shown.
            viewErrorMsg = findNoConnectionView(containerview);

            if (viewErrorMsg == null)
            {
                return null;
            }

            // A banner without a banner_txt TextView is still made visible, keeping whatever text
            // it had.
            TextView errorText = (TextView) viewErrorMsg.findViewById(ViewIds.banner_txt);

            if (errorText != null)
            {
                if (fromHtml)
                {
                    // toString drops any styling already on the message before parsing. For
                    // example, the text Check <b>settings</b> ends up with settings in bold, but a
                    // Spanned that was already bold loses its bold.
                    errorText.setText(Html.fromHtml(onScreenMessage.toString()));
                }
                else
                {
                    errorText.setText(onScreenMessage);
                }
            }
            viewErrorMsg.setVisibility(View.VISIBLE);

        }
        else
        {
            // Returns the banner if it exists, otherwise null.
            viewErrorMsg = hideNoConnectionView(containerview);
        }
        return viewErrorMsg;
    }

    /**
     * A form's validation message, in the same banner as showMessage.
     */
    public static View showValidationMessage(View containerview, CharSequence onScreenMessage, boolean show)
    {
        return showMessage(containerview, onScreenMessage, show);
    }

    public static View showHtmlMessage(View containerview, CharSequence onScreenMessage, boolean show)
    {
        return showMessageInternal(containerview, onScreenMessage, show, true);
    }

    public static View showNoConnectionBannerIfOffline(final Context context, final View containerView)
    {
        // The connectivity check uses the application context; the banner is shown when offline
        // and hidden when online.
        return showNoConnectionBanner(context, containerView, !NetworkUtils.isConnected(context.getApplicationContext()));
    }

    /**
     * Display the no connection banner
     *
     * @param context              context of activity
     * @param containerView        view that that hosts no connection layout compound
     * @param showNoConnectionView indicates to hide or show the view
     * @return the banner view, or null if it was not found.
     */
    public static View showNoConnectionBanner(final Context context, final View containerView, final boolean showNoConnectionView)
    {
        // The string resource is parsed as HTML here and then passed through the plain-text path,
        // so its markup survives as styling.
        View noConnectionBanner = showMessage(containerView, Html.fromHtml(context.getString(StringResources.no_connection_check_settings)), showNoConnectionView);

        if (noConnectionBanner != null && showNoConnectionView)
        {
            // Set only when showing; the hide path clears it again through hideNoConnectionView.
            noConnectionBanner.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
        }
        return noConnectionBanner;
    }

    /**
     * Banner view that passes onboarding_error_view as its layout to StatusBannerView. The
     * two-argument constructor is the one the layout inflater calls for XML declarations.
     */
    public static class ErrorMessageView extends StatusBannerView
    {

        public ErrorMessageView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public ErrorMessageView(Context context, AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr, LayoutIds.onboarding_error_view);
        }
    }
}
