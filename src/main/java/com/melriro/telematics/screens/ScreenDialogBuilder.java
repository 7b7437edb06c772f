/*
 * Builds themed alert dialogs that are shown either directly or, when AppConfig enables fragment
 * dialogs, through SmallAlertDialogFragment. Each title, message and button setter forwards to
 * AlertDialog.Builder and, in fragment mode, also records the resolved text in an argument Bundle
 * that is handed to the fragment. A DialogCallback set before showing receives positive, negative
 * and cancel events on either path. On the direct path, show() installs the button listeners after
 * the dialog appears. The framework setters are overridden to pass through the recording setters,
 * so the Bundle stays in step with them.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.utils.SmallAlertDialogFragment;

public class ScreenDialogBuilder extends AlertDialog.Builder {

    /**
     * Receives the button and cancel events of a dialog built here. In fragment mode these events
     * come from the fragment listener; otherwise they come from the listeners that show()
     * installs.
     */
    public interface DialogCallback {
        void onNegative();

        void onPositive();

        void onCancel();
    }

    /**
     * Forwards each event to an optional delegate and does nothing when there is none, so it can
     * fill a required callback slot or be subclassed to handle only some events.
     */
    public static class OptionalDialogCallback implements DialogCallback {

        private final DialogCallback delegate;

        public OptionalDialogCallback() {
            this(null);
        }

        public OptionalDialogCallback(@Nullable final DialogCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPositive() {
            if (delegate != null) {
                delegate.onPositive();
            }
        }

        @Override
        public void onNegative() {
            if (delegate != null) {
                delegate.onNegative();
            }
        }

        @Override
        public void onCancel() {
            if (delegate != null) {
                delegate.onCancel();
            }
        }
    }

    /**
     * The listeners read this field when an event fires, not when they are created. The fragment
     * path therefore uses whichever callback was set last.
     */
    private DialogCallback callback;

    /**
     * True only while the positive button has its own listener; show() then leaves that listener
     * in place instead of routing the click to the callback. Any later positive setter without a
     * listener resets it.
     */
    private boolean customPositive;

    /**
     * Non-null only if fragment dialogs were enabled when the builder was constructed. A non-null
     * Bundle selects the fragment path in showWithCallback and makes each setter store its text
     * under the key title, message, positive or negative.
     */
    private final Bundle arguments;

    public ScreenDialogBuilder(final Context context) {
        super(context, StyleResources.CustomDialogTheme);
        arguments = AppConfig.getInstance(context).isFragmentDialogEnabled() ? new Bundle() : null;
    }

    /**
     * Goes through the recording setters, so the four texts reach the Bundle as well as the
     * dialog.
     */
    public ScreenDialogBuilder(final Context context, @StringRes int title,
                               @StringRes int message, @StringRes int positive, @StringRes int negative) {
        this(context);
        setTitleResource(title);
        setMessageResource(message);
        setPositiveButtonResource(positive);
        setNegativeButtonResource(negative);
    }

    /**
     * Calls the super method because the setCancelable override routes back here and would
     * recurse.
     */
    public ScreenDialogBuilder setDismissible(boolean dismissible) {
        super.setCancelable(dismissible);
        return this;
    }

    public ScreenDialogBuilder setDisconnectButtons() {
        setPositiveButtonResource(StringResources.disconnect);
        setNegativeButtonResource(StringResources.cancel);
        return this;
    }

    public ScreenDialogBuilder setIconDrawable(Drawable drawable) {
        super.setIcon(drawable);
        return this;
    }

    public ScreenDialogBuilder setCallback(final DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Like the other setters, this calls super rather than the overridden method to avoid looping
     * through the overrides. The resource is resolved to a string now because the Bundle stores
     * plain text.
     */
    public ScreenDialogBuilder setMessageResource(@StringRes int message) {
        super.setMessage(message);
        if (arguments != null) {
            arguments.putString("message", getContext().getString(message));
        }
        return this;
    }

    public ScreenDialogBuilder setMessageText(@Nullable CharSequence message) {
        super.setMessage(message);
        if (arguments != null) {
            arguments.putString("message", message != null ? message.toString() : null);
        }
        return this;
    }

    public ScreenDialogBuilder setNegativeButtonResource(@StringRes int negative) {
        // The null listener keeps the default click behaviour. When a callback is set, show()
        // replaces it after the dialog exists.
        super.setNegativeButton(negative, null);
        if (arguments != null) {
            arguments.putString("negative", getContext().getString(negative));
        }
        return this;
    }

    public ScreenDialogBuilder setNegativeButtonText(@Nullable CharSequence negative) {
        super.setNegativeButton(negative, null);
        if (arguments != null) {
            arguments.putString("negative", negative != null ? negative.toString() : null);
        }
        return this;
    }

    public ScreenDialogBuilder setOkButton() {
        setPositiveButtonResource(StringResources.button_OK);
        return this;
    }

    public ScreenDialogBuilder setOkCancelButtons() {
        setPositiveButtonResource(StringResources.OK);
        setNegativeButtonResource(StringResources.cancel);
        return this;
    }

    public ScreenDialogBuilder setPositiveButtonResource(@StringRes int positive) {
        super.setPositiveButton(positive, null);
        customPositive = false;
        if (arguments != null) {
            arguments.putString("positive", getContext().getString(positive));
        }
        return this;
    }

    public ScreenDialogBuilder setPositiveButtonText(@Nullable CharSequence positive) {
        super.setPositiveButton(positive, null);
        customPositive = false;
        if (arguments != null) {
            arguments.putString("positive", positive != null ? positive.toString() : null);
        }
        return this;
    }

    /**
     * A positive button with its own click listener, which runs instead of the callback.
     */
    public ScreenDialogBuilder setPositiveButtonText(@Nullable CharSequence positive, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(positive, listener);
        // A null listener sends the positive button back to the callback route.
        customPositive = listener != null;
        if (arguments != null) {
            arguments.putString("positive", positive != null ? positive.toString() : null);
        }
        return this;
    }

    public ScreenDialogBuilder setTitleResource(@StringRes int title) {
        super.setTitle(title);
        if (arguments != null) {
            arguments.putString("title", getContext().getString(title));
        }
        return this;
    }

    public ScreenDialogBuilder setTitleText(@Nullable CharSequence title) {
        super.setTitle(title);
        if (arguments != null) {
            arguments.putString("title", title != null ? title.toString() : null);
        }
        return this;
    }

    /**
     * Always shows directly through show(), never through the fragment, even when a Bundle is
     * being recorded.
     */
    public AlertDialog createWithCallback(final DialogCallback callback) {
        setCallback(callback);
        return show();
    }

    /**
     * Builds the dialog and shows it.
     */
    public AlertDialog build() {
        return show();
    }

    public void show(final FragmentManager manager, final String tag) {
        // Passes no callback, so a callback set earlier stays in effect.
        showWithCallback(manager, tag, null);
    }

    public void showWithCallback(final FragmentManager manager, final String tag, final DialogCallback callback) {
        // A null argument keeps the callback already set instead of clearing it.
        if (callback != null) {
            setCallback(callback);
        }

        if (arguments != null) {
            SmallAlertDialogFragment fragment = new SmallAlertDialogFragment();
            fragment.setArguments(arguments);
            // Checks for null when each event fires, so a fragment shown without a callback just
            // closes.
            fragment.setListener(new SmallAlertDialogFragment.DialogListener() {
                @Override
                public void onPositive() {
                    if (ScreenDialogBuilder.this.callback != null) {
                        ScreenDialogBuilder.this.callback.onPositive();
                    }
                }

                @Override
                public void onNegative() {
                    if (ScreenDialogBuilder.this.callback != null) {
                        ScreenDialogBuilder.this.callback.onNegative();
                    }
                }

                @Override
                public void onCancel() {
                    if (ScreenDialogBuilder.this.callback != null) {
                        ScreenDialogBuilder.this.callback.onCancel();
                    }
                }
            });
            fragment.show(manager, tag);
        } else {
            // Without a Bundle the dialog is shown in the builder's context, and manager and tag
            // go unused.
            show();
        }
    }

    /**
     * Redirects calls made through the AlertDialog.Builder type to the recording setters, so those
     * calls update the Bundle too.
     */
    @Override
    public AlertDialog.Builder setCancelable(boolean cancel) {
        return setDismissible(cancel);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        return setIconDrawable(icon);
    }

    @Override
    public AlertDialog.Builder setMessage(int message) {
        return setMessageResource(message);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(int title) {
        return setTitleResource(title);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }

    @Override
    public AlertDialog show() {
        // Set on the builder because super.show() creates the dialog from the builder's state; a
        // cancel after that would not be reported otherwise.
        if (callback != null) {
            setOnCancelListener(dialog -> callback.onCancel());
        }

        final AlertDialog dialog = super.show();

        // Buttons exist only after the dialog is shown, so their listeners are replaced here,
        // except a custom positive listener.
        // Custom listeners do not dismiss automatically, so each one dismisses after calling the
        // callback.
        if (callback != null) {
            if (!customPositive) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    callback.onPositive();
                    dialog.dismiss();
                });
            }
            // The negative click is routed to the callback and then dismisses the dialog
            // explicitly, just as the positive one does.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                callback.onNegative();
                dialog.dismiss();
            });
        }

        return dialog;
    }
}
