package com.pelvara.design.widget.refreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * Footer row of a paged list: hidden while more can be loaded, a spinner while loading, and a
 * line of text at the end of the list or after a failed load.
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        /** More can be loaded; the footer is hidden. */
        Normal,
        /** Nothing more to load. */
        TheEnd,
        /** A page is loading. */
        Loading,
        /** The last load failed; a tap loads again. */
        NetWorkError
    }

    private State mState = State.Normal;

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        mTextView = new TextView(context);
        mTextView.setPadding(padding, 0, 0, 0);
        addView(mTextView);
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mTextView.setText(R.string.list_footer_loading);
                break;
            case TheEnd:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mTextView.setText(R.string.list_footer_end);
                break;
            case NetWorkError:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mTextView.setText(R.string.list_footer_network_error);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
