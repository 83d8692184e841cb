/*
 * Shows a three-tab bar for sign date, amount and search, and reports taps to an
 * OnTabItemListener. Each tap first resets all tabs to their plain icon and unselected text, then
 * highlights the tapped one. Each sort tab keeps a flag that flips between 1 (ascending icon) and
 * 0 (descending icon) on every tap. Tapping one sort tab resets the other's flag to 1, so going
 * back to that tab starts again with 0. The search tab only highlights and notifies.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class ContractTabOptionView extends FrameLayout {

    ImageView signDateIcon;
    TextView signDateTxt;
    LinearLayout signDateLayout;
    ImageView contractAmountIcon;
    TextView contractAmountTxt;
    LinearLayout contractAmountLayout;
    ImageView contractSearchIcon;
    TextView contractSearchTxt;
    LinearLayout contractSearchLayout;

    /**
     * 1 shows the ascending icon and 0 the descending one; starting at 1 means the first tap
     * reports 0.
     */
    private int signDateSort = 1;
    private int amountSort = 1;

    private Context mContext;

    private OnTabItemListener onTabItemListener;
    /**
     * Each sort callback gets the flag after it has flipped, so always 0 or 1.
     */
    public interface OnTabItemListener{
        void onSignDateSortChanged(int paixu);
        void onAmountSortChanged(int paixu);
        void onSearchClick();
    }

    public void setOnTabItemListener(OnTabItemListener onTabItemListener) {
        this.onTabItemListener = onTabItemListener;
    }

    public ContractTabOptionView(Context context) {
        this(context, null);
    }

    public ContractTabOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addView(initView());
    }

    private View initView() {
        // Inflated without attaching, because the constructor adds the returned view as this
        // frame's only child.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.contract_list_tab_layout,this,false);
        signDateIcon = headerView.findViewById(R.id.sign_date_icon);
        signDateTxt = headerView.findViewById(R.id.sign_date_txt);
        signDateLayout = headerView.findViewById(R.id.sign_date_layout);
        contractAmountIcon = headerView.findViewById(R.id.contract_amount_icon);
        contractAmountTxt = headerView.findViewById(R.id.contract_amount_txt);
        contractAmountLayout = headerView.findViewById(R.id.contract_amount_layout);
        contractSearchIcon = headerView.findViewById(R.id.contract_search_icon);
        contractSearchTxt = headerView.findViewById(R.id.contract_search_txt);
        contractSearchLayout = headerView.findViewById(R.id.contract_search_layout);

        // The three tabs share one listener; it is already set here because field initializers run
        // before the constructor body.
        signDateLayout.setOnClickListener(onSingleClickListener);
        contractAmountLayout.setOnClickListener(onSingleClickListener);
        contractSearchLayout.setOnClickListener(onSingleClickListener);

        return headerView;
    }

    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        /**
         * 用户响应点击事件
         *
         * @param v
         */
        @Override
        public void onSingleClick(View v) {
            // Clearing every tab before the switch leaves at most one tab highlighted.
            recoverTabView();

            switch (v.getId()){
                case R.id.sign_date_layout:
                    // From 1 a tap gives 0 and the descending icon, and a second tap gives 1 and
                    // the ascending icon.
                    signDateSort = signDateSort == 1 ? 0 : 1;
                    signDateIcon.setImageResource(signDateSort == 1 ? R.drawable.contract_sign_date_asc_icon
                            : R.drawable.contract_sign_date_desc_icon);
                    signDateTxt.setSelected(true);
                    //金额复位
                    amountSort = 1;
                    if(onTabItemListener != null){
                        onTabItemListener.onSignDateSortChanged(signDateSort);
                    }
                    break;
                case R.id.contract_amount_layout:
                    // Resetting the date flag means the next date tap starts again from 0.
                    signDateSort = 1;
                    amountSort = amountSort == 1 ? 0 : 1;
                    contractAmountIcon.setImageResource(amountSort == 1 ? R.drawable.contract_amount_asc_icon
                            : R.drawable.contract_amount_desc_icon);
                    contractAmountTxt.setSelected(true);
                    if(onTabItemListener != null){
                        onTabItemListener.onAmountSortChanged(amountSort);
                    }
                    break;
                case R.id.contract_search_layout:
                    // The search tab stays highlighted until another tab is tapped, which clears
                    // it.
                    contractSearchTxt.setSelected(true);
                    contractSearchIcon.setImageResource(R.drawable.contract_search_selected_icon);
                    if(onTabItemListener != null){
                        onTabItemListener.onSearchClick();
                    }
                    break;
            }
        }
    };
    /**
     * 复位tab的样式
     * */
    private void recoverTabView() {
        // Returns before touching any tab when the inflated layout has no sign-date icon.
        if(signDateIcon == null){
            return;
        }
        signDateIcon.setImageResource(R.drawable.contract_sign_date_nomal_icon);
        contractAmountIcon.setImageResource(R.drawable.contract_amount_nomal_icon);
        contractSearchIcon.setImageResource(R.drawable.contract_search_nomal_icon);

        signDateTxt.setSelected(false);
        contractAmountTxt.setSelected(false);
        contractSearchTxt.setSelected(false);

    }

    /**
     * true removes the search tab from the layout with GONE rather than leaving an empty gap.
     */
    public void isHideRightTab(boolean isHide){
        if(contractSearchLayout != null){
            contractSearchLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The left tab is the sign-date text, and the middle tab is the amount text.
     */
    public void setLeftTabTitle(String title){
        if(signDateTxt != null){
            signDateTxt.setText(title);
        }
    }

    public void setMidTabTitle(String title){
        if(contractAmountTxt != null){
            contractAmountTxt.setText(title);
        }
    }
}
