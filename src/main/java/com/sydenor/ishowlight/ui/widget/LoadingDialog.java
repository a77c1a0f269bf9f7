/*
 * Wraps a spinner ProgressDialog that carries a custom layout with a tip string and can close
 * itself after a timeout. The dialog is built in the constructor, which also starts the timeout,
 * so the delay is counted from construction rather than from show. dismiss cancels the pending
 * timeout and clears the dialog reference, after which show does nothing.
 */
package com.sydenor.ishowlight.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydenor.ishowlight.R;

/**
 * 进度条
 */


public class LoadingDialog {
    private ProgressDialog mDialog;
    /**
     * A Handler made with no looper argument binds to the calling thread's looper, so the
     * constructor must run on a thread that has one, usually the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable mRunnable = this::dismiss;

    private LoadingDialog(Context context, int resId, int timeOut, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_progress, null);
        RelativeLayout rlDialogView = view.findViewById(R.id.rl_dialog_view);
        TextView tip = view.findViewById(R.id.tipTextView);
        tip.setText(resId);
        mDialog = new ProgressDialog(context, R.style.loading_dialog);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setOnCancelListener(onCancelListener);
        // ProgressDialog builds its own content when it is first shown, so it is shown once, given
        // the custom layout, and dismissed at once, leaving it ready for show.
        mDialog.show();
        mDialog.setContentView(rlDialogView);
        mDialog.dismiss();

        // A timeout of zero or less leaves the dialog up until dismiss is called.
        if (timeOut > 0) {
            handler.postDelayed(mRunnable, timeOut);
        }
    }

    public LoadingDialog(Context context, int resId, int timeOut, boolean cancelable) {
        this(context, resId, timeOut, cancelable, null);
    }

    public void show() {
        try {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            handler.removeCallbacks(mRunnable);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when dismissing throws, so every instance is single-use: later show and
            // dismiss calls find null and do nothing.
            mDialog = null;
        }
    }
}
