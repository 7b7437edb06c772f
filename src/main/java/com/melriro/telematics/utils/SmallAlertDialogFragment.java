/*
 * Alert dialog fragment configured through its arguments bundle (title, message, positive and
 * negative texts) and through a DialogListener that hears positive, negative and cancel events.
 * Depending on AppConfig and whether the fragment has a context, show uses either the app's own
 * ScreenDialogBuilder dialog or a standard AlertDialog built in onCreateDialog. The standard path
 * shows the fragment one message later through a Handler and absorbs display errors. The fragment
 * is retained across configuration changes, and onDestroyView keeps its dialog from being
 * dismissed when the view is rebuilt.
 */
package com.melriro.telematics.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.screens.ScreenDialogBuilder;

public class SmallAlertDialogFragment extends DialogFragment
{
    /**
     * Filled only by setArguments; subclasses can read these fields in the setTitleText and
     * setMessageText hooks.
     */
    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;

    protected DialogListener listener;
    /**
     * Any non-zero value adds the progress layout to the standard dialog; the specific value is
     * not otherwise read.
     */
    private int progressStyle = 0;

    private Handler handler;

    public SmallAlertDialogFragment()
    {
        super();

        setRetainInstance(true);
        // new Handler() binds to the Looper of the thread that constructs the fragment, so
        // construction must happen on a thread that has one, normally the main thread.
        handler = new Handler();
    }

    /**
     * Used by the posted path in show; any exception from the fragment transaction is logged
     * instead of propagating.
     */
    private void showSafely(final FragmentManager manager, final String tag)
    {
        try
        {
            super.show(manager, tag);
        }
        catch (Exception e)
        {
            Log.e("SmallAlertDialog", "display alert error", e);
        }
    }

    protected void setMessageText(AlertDialog.Builder builder)
    {
        if (message != null)
        {
            // In this dialog the message is parsed as HTML, while the ScreenDialogBuilder path
            // passes the raw string.
            builder.setMessage(Html.fromHtml(message));
        }
    }

    protected void setTitleText(AlertDialog.Builder builder)
    {
        if (title != null)
        {
            builder.setTitle(title);
        }
    }

    /**
     * Calls the framework show directly, skipping both the custom dialog and the posted call. An
     * IllegalStateException, for example from showing after state was saved, reaches the caller;
     * other exceptions are only logged.
     */
    public void showDialog(final FragmentManager manager, final String tag)
    {
        try
        {
            super.show(manager, tag);
        }
        catch (IllegalStateException ise)
        {
            throw ise;
        }
        catch (Exception ex)
        {
            Log.e("SmallAlertDialog", "display alert error", ex);
        }
    }

    protected void onPositiveClicked(DialogInterface dialog)
    {
        if (listener != null)
        {
            listener.onPositive();
        }
        // Dismisses only after notifying, so the listener runs while the dialog is still showing.
        dialog.dismiss();
    }

    public void setProgressStyle(int progressStyle)
    {
        this.progressStyle = progressStyle;
    }


    public interface DialogListener
    {
        public void onPositive();
        public void onNegative();
        // called when the dialog is cancelled; not called after onNegative
        public void onCancel();
    }

    public void setListener(DialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null)
        {
            listener.onCancel();
        }

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog
                .THEME_HOLO_LIGHT);
        // The inflated progress layout becomes the dialog body; the title, message and buttons are
        // still added around it.
        if (progressStyle != 0)
        {
            builder.setView(getActivity().getLayoutInflater().inflate(LayoutIds.progress_alert_dialog, null));
        }

        if(positiveText != null)
        {
            // A positive button appears for any non-null text, even an empty one, while the
            // negative button below needs at least one character; both labels are shown in upper
            // case.
            builder.setPositiveButton(this.positiveText.toUpperCase(), new DialogInterface
                    .OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    onPositiveClicked(dialog);
                }
            });
        }

        if(negativeText != null && negativeText.length() > 0)
        {
            builder.setNegativeButton(this.negativeText.toUpperCase(), new DialogInterface
                    .OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only notifies the listener; AlertDialog closes itself after a button click.
                    if (listener != null)
                    {
                        listener.onNegative();
                    }
                }
            });
        }

        setTitleText(builder);
        setMessageText(builder);

        builder.setCancelable(false);
        final Dialog dlg = builder.create();
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onDestroyView()
    {
        // With a retained instance, a dialog that still has a dismiss message is dismissed as the
        // view is destroyed on rotation; clearing the message keeps the dialog for the recreated
        // activity.
        if (getDialog() != null && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle bundle)
    {
        // The four strings are read when the arguments are set, so the bundle must be in place
        // before show or onCreateDialog. A missing key leaves its field null, and that part of the
        // dialog is left out.
        super.setArguments(bundle);
        if (bundle != null)
        {
            title = bundle.getString("title");
            message = bundle.getString("message");

            positiveText = bundle.getString("positive");
            negativeText = bundle.getString("negative");
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag)
    {
        // getContext is null until the fragment is attached, so a fresh instance shown for the
        // first time takes the standard path below. The custom dialog is used only when the
        // fragment already has a context and AppConfig disables system dialogs.
        if (getContext() != null && !AppConfig.getInstance(getContext())
                .useSystemDialogs())
        {
            final ScreenDialogBuilder scb = new ScreenDialogBuilder(getContext());
            if (!TextUtils.isEmpty(title))
            {
                scb.setTitleText(title);
            }
            if (!TextUtils.isEmpty(message))
            {
                scb.setMessageText(message);
            }

            if (!TextUtils.isEmpty(positiveText))
            {
                scb.setPositiveButtonText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText))
            {
                scb.setNegativeButtonText(negativeText);
            }

            if (listener != null)
            {
                // Only onNegative and onPositive are forwarded here; without a listener the custom
                // dialog gets no callback.
                scb.setCallback(new ScreenDialogBuilder.OptionalDialogCallback()
                {
                    @Override
                    public void onNegative()
                    {
                        listener.onNegative();
                    }

                    @Override
                    public void onPositive()
                    {
                        listener.onPositive();
                    }
                });
            }

            scb.show();
        }
        else
        {
            // Posting runs the fragment transaction on the handler's thread after the current
            // message completes, not inside this call; errors are absorbed by showSafely.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showSafely(manager, tag);
                }
            });
        }
    }
}
