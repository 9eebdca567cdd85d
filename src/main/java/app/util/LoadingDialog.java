/*
 * Wraps a spinner ProgressDialog showing the loading text and, depending on the constructor, ties
 * its closing to cancelling an AsyncTask, an AsyncHttpClient's requests, or nothing. Each
 * constructor stops touches outside from closing it and lets the cancelable flag decide whether
 * the back key does. Because dismiss() calls cancel on the dialog, which also dismisses it, the
 * dismiss listener runs on every close, whether from code or from the user.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calrerix.BigSchedules.R;
import com.loopj.android.http.AsyncHttpClient;

public class LoadingDialog {

    public ProgressDialog dialog;
    public AsyncTask<?, ?, ?> task;

    public LoadingDialog(Context context, AsyncTask<?, ?, ?> task, boolean cancelable) {
        this.task = task;
        this.dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getText(R.string.common_loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // cancel(false) does not interrupt a running doInBackground; it marks the task so
                // onCancelled runs instead of onPostExecute, and has no effect on a task that
                // already finished.
                task.cancel(false);
                LoadingDialog.this.dialog.cancel();
            }
        });
    }

    public LoadingDialog(Context context, boolean cancelable) {
        this.dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getText(R.string.common_loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LoadingDialog.this.dialog.cancel();
            }
        });
    }

    /**
     * On dismissal this calls callback.cancelRequests(context, true) instead of cancelling a task.
     */
    public LoadingDialog(Context context, final AsyncHttpClient callback, boolean cancelable) {

        this.dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getText(R.string.common_loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancels this client's requests tied to the same context, allowing running ones
                // to be interrupted.
                callback.cancelRequests(context, true);
                LoadingDialog.this.dialog.cancel();
            }
        });
    }

    /**
     * Does nothing if the dialog is not showing; any exception from closing is printed rather than
     * thrown.
     */
    public void dismiss() {
        try {
            if (dialog != null)
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from showing are printed and swallowed, so the caller carries on without a
     * visible dialog.
     */
    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
