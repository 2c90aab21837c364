/*
 * Builds a white column with a title, a content line, a horizontal progress bar and one button,
 * each updated through its own setter while a task runs. The button starts without text and
 * without a listener, so callers set both, and nothing here dismisses the dialog.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A running task: title, file name, a progress bar (0-100) and one button.
 */
public class DTDownloadDialog extends DTDialog {

    private final TextView titleView, contentView;
    private final ProgressBar progressBar;
    private final Button button;

    public DTDownloadDialog(Context context) {
        super(context);
        LinearLayout layout = setColumn();
        titleView = new TextView(context);
        contentView = new TextView(context);
        // The horizontal style attribute makes it a bar rather than the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With max 100, setProgress takes a percentage; ProgressBar clamps values outside 0 to
        // 100.
        progressBar.setMax(100);
        button = new Button(context);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(progressBar);
        layout.addView(button);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a string resource id; the String overload sets the text directly.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    public void setBtnText(int resId) {
        button.setText(resId);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
