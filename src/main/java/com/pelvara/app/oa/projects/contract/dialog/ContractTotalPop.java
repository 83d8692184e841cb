/*
 * Shows a summary popup of receivable and payable contract totals, with two titles and ten amount
 * texts filled from a ContractTotal. Each title toggles a shared detail container and moves an
 * arrow under the tapped title. selectedTab records which title was last tapped (0 none, 1
 * receive, 2 payment), and dismiss resets it and hides the container, so each showing starts
 * collapsed. Tapping outside the inner panel, or tapping the close text, dismisses the popup.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.model.ContractTotalModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ContractTotalPop extends PopupWindow {
    private BaseActivity activity;
    //收款合同
    TextView receiveTitle;
    //付款合同
    TextView paymentTitle;
    //pop
    RelativeLayout container;
    //选中
    private int selectedTab=0;
    //选中三角
    TextView arrowTop;
    View arrowBottom;

    public ContractTotalPop(BaseActivity activity, ContractTotal total) {
        this(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, activity, total);
    }

    /**
     * width and height go straight to the PopupWindow; the shorter constructor passes match-parent
     * by wrap-content.
     */
    public ContractTotalPop(int width, int height, BaseActivity activity, ContractTotal total) {
        super(activity);
        this.activity = activity;
        this.activity = activity;
        setWidth(width);
        setHeight(height);
        setFocusable(true);//弹窗可获取焦点
        ColorDrawable cd = new ColorDrawable(0x00000000);
        setBackgroundDrawable(cd);//弹窗背景为全透明
        //获取弹窗布局页面
        View contentView = LayoutInflater.from(activity).inflate(R.layout.contract_project_money_total_pop, null);
        setContentView(contentView);

        receiveTitle = contentView.findViewById(R.id.contract_receive);
        paymentTitle = contentView.findViewById(R.id.contract_payment);
        TextView tv01 = contentView.findViewById(R.id.tv01_money);
        TextView tv02 = contentView.findViewById(R.id.tv02_money);
        TextView tv03 = contentView.findViewById(R.id.tv03_money);
        TextView tv04 = contentView.findViewById(R.id.tv04_money);
        TextView tv05 = contentView.findViewById(R.id.tv05_money);
        TextView tv06 = contentView.findViewById(R.id.tv06_money);
        TextView tv07 = contentView.findViewById(R.id.tv07_money);
        TextView tv08 = contentView.findViewById(R.id.tv08_money);
        TextView tv09 = contentView.findViewById(R.id.tv09_money);
        TextView tv10 = contentView.findViewById(R.id.tv10_money);

        // A null side leaves its title and its five amounts at the layout's defaults.
        ContractTotalModel receive = total.getReceivables();
        ContractTotalModel payment = total.getPay();

        if (receive != null) {
            receiveTitle.setText(buildBoldTitle("收款合同（" + receive.getContractCount() + "个）"));
            tv01.setText(formatMoney(receive.getAmount()));
            tv02.setText(formatMoney(receive.getSpecPay()));
            tv03.setText(formatMoney(receive.getSpecReceivable()));
            tv04.setText(formatMoney(receive.getInvoicePay()));
            tv05.setText(formatMoney(receive.getInvoiceReceivable()));
        }

        if (payment != null) {
            paymentTitle.setText(buildBoldTitle("付款合同（" + payment.getContractCount() + "个）"));
            tv06.setText(formatMoney(payment.getAmount()));
            tv07.setText(formatMoney(payment.getSpecPay()));
            tv08.setText(formatMoney(payment.getSpecReceivable()));
            tv09.setText(formatMoney(payment.getInvoicePay()));
            tv10.setText(formatMoney(payment.getInvoiceReceivable()));

        }

        contentView.findViewById(R.id.relative_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.relative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they don't reach the outer container
            }
        });

        contentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        container = contentView.findViewById(R.id.linear);
        arrowTop = contentView.findViewById(R.id.view01);
        arrowBottom = contentView.findViewById(R.id.view02);

        receiveTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If payment is open, the container stays open and only the arrow moves; if the
                // container is hidden, it opens under this title; if this title is already open,
                // it closes.
                if (selectedTab == 2 && container.getVisibility() == View.VISIBLE) {
                    alignArrowTo(ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12), receiveTitle);
                }else if (container.getVisibility() == View.INVISIBLE) {
                    container.setVisibility(View.VISIBLE);
                    alignArrowTo(ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12), receiveTitle);
                } else {
                    container.setVisibility(View.INVISIBLE);
                }

                selectedTab = 1;
            }
        });

        paymentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 1 && container.getVisibility() == View.VISIBLE){
                    // The arrow is placed from the right edge: a 400 px container and a 20 px
                    // arrow, with wh_12 at 12 px, give a left margin of 368.
                    alignArrowTo(container.getWidth() - arrowTop.getWidth() - ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),paymentTitle);
                } else if (container.getVisibility() == View.INVISIBLE) {
                    container.setVisibility(View.VISIBLE);
                    alignArrowTo(container.getWidth() - arrowTop.getWidth() - ContractTotalPop.this.activity.getResources().getDimensionPixelOffset(R.dimen.wh_12),paymentTitle);
                } else {
                    container.setVisibility(View.INVISIBLE);
                }
                selectedTab = 2;
            }
        });

    }

    @NonNull
    private SpannableStringBuilder buildBoldTitle(String source) {
        SpannableStringBuilder sb = new SpannableStringBuilder(source);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        sb.setSpan(boldSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * margin becomes the upper arrow's left margin. The lower indicator goes at the title's screen
     * x plus three fifths of its width, dividing first: a width of 248 gives 248/5 = 49, times 3 =
     * 147.
     */
    private void alignArrowTo(int margin, TextView view){
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) arrowTop.getLayoutParams();
        marginLayoutParams.leftMargin = margin;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ViewGroup.MarginLayoutParams sub = (ViewGroup.MarginLayoutParams
                ) arrowBottom.getLayoutParams();
        sub.leftMargin = location[0] + view.getWidth()/5 * 3;
        arrowBottom.setLayoutParams(sub);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        container.setVisibility(View.INVISIBLE);
        selectedTab = 0;
    }

    /**
     * Puts a yen sign in front of StringUtils' money formatting of source.
     */
    public String formatMoney(String source) {
        return "￥" + StringUtils.formatMoney(source);
    }
}
