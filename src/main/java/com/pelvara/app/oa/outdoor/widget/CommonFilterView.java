/*
 * A full-width popup filter panel with a people row, an OK button and a reset button, each of
 * which reports to a single FilterCallBack. The caller sets the people text through setPeopleText,
 * and a text watcher hides that text view whenever its text is empty. OK also closes the window,
 * while the people row and reset leave it open.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class CommonFilterView extends PopupWindow {

    @BindView(R.id.mPeopleTV)
    TextView mPeopleTV;
    @BindView(R.id.mPeopleView)
    View mPeopleView;
    @BindView(R.id.mOkBtn)
    TextView mOkBtn;
    @BindView(R.id.mResetBtn)
    TextView mResetBtn;
    private Context context;
    private FilterCallBack filterCallBack;

    public CommonFilterView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Shows its TextView only while the view holds text. It reacts after every change, including
     * setText called from code.
     */
    private static class FilterTextWatcher implements TextWatcher {

        // 将要监听的文本View
        private TextView textView;

        public FilterTextWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(TextUtils.isEmpty(s)){
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with setOutsideTouchable, a background drawable, here fully transparent, lets a
        // touch outside the window dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        // Inflated with no parent, so the root's layout params are not applied and the window's
        // own width and height settings govern its size.
        View view = LayoutInflater.from(context).inflate(R.layout.od_common_filter_view, null);
        setContentView(view);
        ButterKnife.bind(this, view);

        mPeopleTV.addTextChangedListener(new FilterTextWatcher(mPeopleTV));
        mPeopleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (filterCallBack != null) {
                    filterCallBack.onPeopleClick();
                }
            }
        });
        mOkBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (filterCallBack != null) {
                    filterCallBack.onOk();
                }
                // dismiss runs after onOk whether or not a callback is set.
                dismiss();
            }
        });
        mResetBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (filterCallBack != null) {
                    filterCallBack.onReset();
                }
            }
        });
    }

    public void setFilterCallBack(FilterCallBack filterCallBack) {
        this.filterCallBack = filterCallBack;
    }

    public interface FilterCallBack {
        void onPeopleClick();

        void onOk();

        void onReset();
    }

    /**
     * Null or empty text becomes "", which the watcher turns into a hidden row. requestLayout lets
     * the wrap_content window resize to fit the changed row.
     */
    public void setPeopleText(String peopleText){
        if(!TextUtils.isEmpty(peopleText)){
            mPeopleTV.setText(peopleText);
        }else{
            mPeopleTV.setText("");
        }

        getContentView().requestLayout();
    }
}
