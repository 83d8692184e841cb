/*
 * Wraps an inflated attachment-row layout in a FrameLayout and exposes its attachment list, title
 * and bottom divider so a parent such as ApprovalCatogoryView can fill them in.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

public class ApprovalFileItemView extends FrameLayout {
    private static final int DEFAULT_RESID = R.layout.approval_file_item_view;
    private View mBottomLine;
    private LayoutInflater mInflater;
    private Context mContext;
    private TextView mTitleView;
    private AttachmentListView mFileView;

    public ApprovalFileItemView(Context context) {
        super(context);
        initView(context, DEFAULT_RESID);
    }

    /**
     * Lets a caller supply a different layout that has the same view ids.
     */
    public ApprovalFileItemView(Context context, int resId) {
        super(context);
        initView(context, resId);
    }

    public AttachmentListView getFileView() {
        return mFileView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void showBottomLine() {
        mBottomLine.setVisibility(VISIBLE);
    }

    public View getBottomLine() {
        return mBottomLine;
    }

    /**
     * Inflates the layout without a root, gives it match-parent width and wrap-content height, and
     * adds it as the only child. A custom resId must contain the same three ids, or the matching
     * getters return null.
     */
    private void initView(Context context, int resId) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = mInflater.inflate(resId, null);
        mFileView = headerView.findViewById(R.id.fun_approval_file_item);
        mTitleView = headerView.findViewById(R.id.fun_approval_file_item_title);
        mBottomLine = headerView.findViewById(R.id.view_approval_item_line);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(param);
        this.addView(headerView);
    }

}
