/*
 * A bottom-anchored, full-width dialog that lists ODOffsetInfo entries through ODOffsetAdapter,
 * starting from a given selection. The constructor copies the initial selection into the dialog's
 * own list. onCreate binds the views, gives the adapter the items and the selection, and shows the
 * empty view when there are no items. Confirm replaces the selection with the adapter's current
 * choice, hands it to CallBack and dismisses. summarize turns a selection into one line of text.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODOffsetAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择 ODOffsetInfo 的底部弹框
 */
public class ODOffsetDialog extends Dialog {
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.confirm_btn)
    TextView mConfirmBtn;
    private List<ODOffsetInfo> mOffsets;
    /**
     * Owned by the dialog. The same instance is given to the callback, and it is cleared and
     * refilled on each confirm.
     */
    private List<ODOffsetInfo> mSelected = new ArrayList<>();
    private Context mContext;
    private ODOffsetAdapter mAdapter;
    private CallBack mCallBack;

    public ODOffsetDialog(Context context, List<ODOffsetInfo> offsets, List<ODOffsetInfo> selected) {
        super(context, R.style.Theme_at_her);
        mContext = context;
        mOffsets = offsets;
        // Copies the given selection, so clearing mSelected later leaves the caller's list alone.
        // A null or empty selection starts empty.
        if (!CollectionUtils.isEmpty(selected)) {
            mSelected.clear();
            mSelected.addAll(selected);
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_offset_dialog);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the window to the bottom edge at full screen width.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        ButterKnife.bind(this);
        mAdapter = new ODOffsetAdapter(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(mOffsets);
        mAdapter.setOffsetInfos(mSelected);
        mConfirmBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Cleared first. If the adapter or its selection is null, the callback is skipped
                // and the dialog still closes.
                mSelected.clear();
                if (null != mAdapter && null != mAdapter.getOffsetInfos()) {
                    mSelected.addAll(mAdapter.getOffsetInfos());
                    if (null != mCallBack) {
                        mCallBack.onSelected(mSelected);
                    }
                }

                dismiss();
            }
        });
        // A null or empty item list hides the list and shows the empty view.
        if (!CollectionUtils.isEmpty(mOffsets)) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Exceptions from the platform show are printed and not thrown to the caller; dismiss
        // below does the same.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yields the first entry's formatted text, with "..." added when more entries follow. A list
     * of three gives formatOffsetInfo of the first plus "...". A single entry gives just its text,
     * and a null or empty list gives an empty string.
     */
    public static String summarize(List<ODOffsetInfo> offsets) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CollectionUtils.isEmpty(offsets)) {
            stringBuilder.append(ODOffsetAdapter.formatOffsetInfo(offsets.get(0)));
            if (offsets.size() > 1) {
                stringBuilder.append("...");
            }
        }
        return stringBuilder.toString();
    }

    public interface CallBack {
        void onSelected(List<ODOffsetInfo> offsetInfoList);
    }
}
