/*
 * Shows Android dialogs from any thread: each public method posts a Runnable to the main looper,
 * so the dialog work runs on the UI thread in the order the calls were made. One shared instance
 * holds at most one progress dialog, which ShowProgressDialog builds once and reuses and
 * DismissProgressDialog closes and forgets. ShowAlertDialog builds a fresh one-button alert on
 * every call and keeps no reference to it.
 */
package com.pellevo.pay.implement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBarDialog
{

    /**
     * Created lazily by getInstance; callers share it so that show and dismiss calls act on the
     * same dialog_.
     */
    private static ProgressBarDialog mInstance = null;

    /**
     * The progress dialog currently built, or null; it is read and written only inside runnables
     * posted to the main looper.
     */
    private AlertDialog dialog_ = null;

    /**
     * Looks a resource up by name in the app's own package; getIdentifier returns 0 when no such
     * resource exists.
     */
    private int getResourceId(final Activity activity, final String name, final String defType)
    {
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    public static ProgressBarDialog getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ProgressBarDialog();
        }

        return mInstance;
    }

    /**
     * The title and message are captured and used later, when the posted runnable builds the alert
     * on the UI thread.
     */
    public void ShowAlertDialog(final Activity activity, final String title, final String message)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Appending "" makes a null message show as the text "null"; the confirm label
                // comes from the string resource Google_Pay_confirm, which must exist, and its
                // empty click listener leaves closing the dialog to the button's default
                // behaviour.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message + "")
                    .setPositiveButton(activity.getResources().getString(getResourceId(activity, "Google_Pay_confirm", "string")),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                    .create()
                    .show();
            }
        };

        mainHandler.post(myRunnable);
    }

    public void ShowProgressDialog(final Activity activity, final String message)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is built only when none exists, so the message from a later call is
                // ignored until DismissProgressDialog resets dialog_ to null.
                if (dialog_ == null)
                {
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Padding is in pixels, 20 on each side of the spinner.
                    progressBar.setPadding(20, 20, 20, 20);
                    linearLayout.addView(progressBar);

                    // With a null message the dialog shows only the spinner.
                    if (message != null)
                    {
                        TextView textView = new TextView(activity);
                        textView.setText(message);
                        linearLayout.addView(textView);
                    }

                    dialog_ = new AlertDialog.Builder(activity).create();
                    dialog_.setView(linearLayout);
                    // Cancelling with the back key hides the dialog but leaves dialog_ set, so the
                    // next ShowProgressDialog shows the same dialog again.
                    dialog_.setCancelable(true);
                }

                // A hidden dialog is always shown; one already showing has show() called again
                // only while its window is active.
                if (!dialog_.isShowing() || dialog_.getWindow().isActive())
                {
                    dialog_.show();
                }

            }
        };

        mainHandler.post(myRunnable);

    }

    public void DismissProgressDialog()
    {
        // Because this is posted to the same main looper as ShowProgressDialog, a dismiss made
        // after a show runs after that show has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (dialog_ != null)
                {
                    dialog_.dismiss();
                    // Clearing the field makes the next ShowProgressDialog build a new dialog with
                    // its own message.
                    dialog_ = null;
                }
            }
        });
    }

}
