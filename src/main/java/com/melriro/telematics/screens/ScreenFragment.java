/*
 * A base for map screens that adds a toolbar title, a status banner and screen tracking to
 * MapScreen. The constructor passes layout, map container, accuracy and permissions to MapScreen
 * and keeps the screen name, title and toolbar id. onCreateView makes the toolbar the activity's
 * action bar, and onStart and onResume report the screen name to Firebase Analytics and
 * ScreenTracker. The status methods all delegate to one MessageBanner that a subclass points at
 * its views.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melriro.telematics.screens.base.MapScreen;
import com.melriro.telematics.screens.base.MessageBanner;

import app.geocoding.LocationAccuracy;
import app.storage.ScreenTracker;

import java.util.EnumSet;

public abstract class ScreenFragment extends MapScreen {

    private static final String LOG_TAG = ScreenFragment.class.getSimpleName();

    /**
     * One final banner per fragment instance. It survives view recreation, so setStatusView must
     * rebind it to the new views.
     */
    @NonNull
    private final MessageBanner statusHelper = new MessageBanner();

    /**
     * A null name turns off both analytics reports.
     */
    protected final String screenName;
    protected final int titleRes, toolbarRes;

    public ScreenFragment(final String scrn, @StringRes int title, @IdRes int toolbar,
                          @LayoutRes int layout, @IdRes int mapContainer, @NonNull LocationAccuracy accuracy) {
        // Same as the full constructor with no extra permissions.
        this(scrn, title, toolbar, layout, mapContainer, accuracy, null);
    }

    public ScreenFragment(final String scrn, @StringRes int title, @IdRes int toolbar,
                          @LayoutRes int layout, @IdRes int mapContainer, @NonNull LocationAccuracy accuracy,
                          @Nullable EnumSet<Permission> permissions) {
        super(layout, mapContainer, accuracy, permissions);
        screenName = scrn;
        titleRes = title;
        toolbarRes = toolbar;
    }

    /**
     * The lifecycle reports read the name through this method, so a subclass can override it to
     * report another name, or null to skip reporting.
     */
    @Nullable
    protected String getScreenName() {
        return screenName;
    }

    /**
     * Only the content view is bound here; setStatusViewWithText also binds a banner and its text
     * view.
     */
    protected void setStatusView(@NonNull final View statusView) {
        statusHelper.withContentView(statusView);
    }

    protected void setStatusViewWithText(@NonNull final View statusView, @Nullable final TextView statusMessage) {
        statusHelper.withBannerAndText(statusView, statusMessage);
    }

    protected void setStatusLoading(boolean progress) {
        statusHelper.setBannerExpanded(progress);
    }

    /**
     * Does nothing while the fragment is detached, because the banner needs a Context to resolve
     * and format the string.
     */
    protected void showStatusResource(@StringRes final int resId, @Nullable Object... args) {
        if (getContext() != null) {
            statusHelper.showResourceError(getContext(), resId, args);
        }
    }

    /**
     * A null message clears the banner instead of showing an error. The args are passed to the
     * banner as format arguments.
     */
    protected void showStatusError(@Nullable final String message, @Nullable final Object... args) {
        if (getContext() != null) {
            if (message != null) {
                statusHelper.showError(getContext(), message, args);
            } else {
                statusHelper.clearMessage();
            }
        }
    }

    /**
     * Toggles the content view, whereas setStatusLoading expands or collapses the banner.
     */
    protected void setStatusProgress(boolean progress) {
        statusHelper.setContentVisible(progress);
    }

    /**
     * Same rules as showStatusError, but shows the text as information rather than as an error.
     */
    protected void showStatusMessage(@Nullable final String message, @Nullable final Object... args) {
        if (getContext() != null) {
            if (message != null) {
                statusHelper.showInfo(getContext(), message, args);
            } else {
                statusHelper.clearMessage();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is set up only if toolbarRes is nonzero, the inflated view contains it, and
        // getActivity() is non-null. Otherwise the view is returned untouched. The cast below requires getActivity()
        // to be an AppCompatActivity.
        if (view != null && toolbarRes != 0 && view.findViewById(toolbarRes) != null && getActivity() != null) {
            final Toolbar toolbar = view.findViewById(toolbarRes);
            toolbar.setTitle(getResources().getString(titleRes));

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the screen is tracked again.
        if (getScreenName() != null && getContext() != null) {
            ScreenTracker.getInstance().trackScreen(getContext(), getScreenName());
        }
    }

    @Override
    public void onStart() {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        String screen = getScreenName();

        // Sets the current screen before super.onStart, and only when the fragment is attached and
        // has a name.
        if (activity != null && context != null && screen != null) {
            FirebaseAnalytics.getInstance(context).setCurrentScreen(activity, screen, null);
        }

        super.onStart();
    }
}
