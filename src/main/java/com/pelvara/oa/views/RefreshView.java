/*
 * Lays out a small spinner and a text label side by side, built in code, and uses the spinner's
 * visibility as its busy flag. A tap turns the spinner on and calls onLoadMore. The owner must
 * call close() when the load ends, or later taps stay ignored.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header row that loads older entries: a tap shows a spinner and asks the listener to load;
 * close() ends the spinner.
 */
public class RefreshView extends LinearLayout implements View.OnClickListener {

    private final TextView textView;
    private final ProgressBar progressBar;
    private LoadMoreListener listener;

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 10 dp in pixels, reused around the row and between the spinner and the text.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Starts hidden; GONE takes it out of the layout so the text sits centered alone.
        progressBar.setVisibility(GONE);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        setOnClickListener(this);
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setShowText(String text) {
        textView.setText(text);
    }

    public void close() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // A visible spinner means a load is under way, so repeated taps don't call onLoadMore
        // again.
        if (progressBar.getVisibility() == VISIBLE) {
            return;
        }
        // Shown even when no listener is set; then only close() hides it again.
        progressBar.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }
}
