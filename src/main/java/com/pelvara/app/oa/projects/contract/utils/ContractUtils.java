/*
 * Stateless helpers for the contract screens. They test bits in permission and status ints, work
 * out a progress percentage with overdue colouring, and format dates and amounts to two decimals.
 * They also pick string, colour and drawable resources from type, orderType and status codes. Most
 * label methods choose between two resources on type == 2, and several first branch on orderType 3
 * or 8. Nothing is cached, and each call reads from the Resources or Activity it is given.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.DecimalFormat;

public class ContractUtils {


    /**
     * True when bit 3 (value 8) is set in permission. For example, 12 (binary 1100) gives true and
     * 4 gives false.
     */
    public static boolean isType3A(int permission) {
        return hasFlagBit(permission, 3);
    }

    /**
     * Runs the same bit-3 test as isType3A, so both always return the same result for the same
     * input.
     */
    public static boolean isType3B(int permission) {
        return hasFlagBit(permission, 3);
    }

    /**
     * True when bit 2 (value 4) is set. For example, permission 5 (binary 101) gives true and 8
     * gives false. isType2B below runs the identical test.
     */
    public static boolean isType2A(int permission) {
        return hasFlagBit(permission, 2);
    }

    public static boolean isType2B(int permission) {
        return hasFlagBit(permission, 2);
    }


    /**
     * Writes a whole percentage of finishAmount over amount into the label. For example, amount
     * "200" and finishAmount "50" give "25%", and a ratio of 0.999 truncates to "99%". The label
     * is red when the finish day has passed and green otherwise.
     */
    public static void setProgressText(Resources res, TextView tvProgressLabel, String amount, String finishAmount, long epFinishTime) {
        int percent = 0;
        double amountDouble = StringUtils.toDouble(amount);
        // A zero amount leaves percent at 0 instead of dividing by zero, so the label shows "0%".
        if (amountDouble != 0)
            percent = (int) (StringUtils.toDouble(finishAmount)
                    / StringUtils.toDouble(amount) * 100);
        // Uses the device clock, so the same data can switch from green to red across midnight.
        boolean isOverdue = isOverdue(System.currentTimeMillis(), epFinishTime);
        if (isOverdue) {
            tvProgressLabel.setTextColor(res.getColor(R.color.color_FF5757));
        } else {
            tvProgressLabel.setTextColor(res.getColor(R.color.project_green));
        }
        tvProgressLabel.setText(percent + "%");
    }

    /**
     * Fills the single format argument of the contract_toast string with name.
     */
    public static String getToastText(Resources res, String name) {
        return res.getString(R.string.contract_toast, name);

    }

    /**
     * Tests bit 5 (value 32), not equality with 5. Status 32 or 40 gives true, while status 5
     * (binary 101) gives false.
     */
    public static boolean isRejected(int status) {
        return hasFlagBit(status, 5);
    }


    /**
     * Both timestamps go through DateUtils.getDayStart before a strict greater-than test, so equal
     * reduced values count as not overdue.
     */
    public static boolean isOverdue(long currentTime, long epFinishTime) {
        long curDate = DateUtils.getDayStart(currentTime);
        long finishDate = DateUtils.getDayStart(epFinishTime);
        return curDate > finishDate;
    }


    /**
     * A zero timestamp is treated as "no date" and yields an empty string rather than a formatted
     * epoch date.
     */
    public static String formatDate(long timestamp) {
        if (timestamp == 0) return "";
        return DateUtils.formatDate(timestamp);
    }

    /**
     * The pattern has no grouping separator, so 1234.5 becomes "1234.50" and -3 becomes "-3.00".
     */
    public static String formatAmount(double amount) {
        if (amount == 0) return "0.00";
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(amount);
    }

    /**
     * Keeps only the part before the first "%", so "12.5%" becomes "12.50". Null or empty input
     * returns "0.00", and so does any exception. For example, "%" alone splits into an empty array
     * and the index throws.
     */
    public static String formatAmountText(String text) {
        if (TextUtils.isEmpty(text)) return "0.00";
        try {
            String amountText = text;
            if (text.contains("%")) {
                amountText = text.split("%")[0];
            }
            DecimalFormat format = new DecimalFormat("0.00");
            return format.format(StringUtils.toDouble(amountText));
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }

    }

    /**
     * Appends a percent sign, so "30" becomes "30%". A null raw becomes "null%" because
     * StringBuilder appends null as the text "null".
     */
    public static String appendPercent(String raw) {
        StringBuilder builder = new StringBuilder();
        builder.append(raw);
        builder.append("%");
        return builder.toString();
    }


    /**
     * These single-argument label pickers all follow one rule: type 2 selects the receive/income
     * resource, and every other type value, including 0, selects the payment/outgoing one.
     */
    public static String getAmountLabel(Activity activity, int type) {
        return activity.getString(type == 2 ? R.string.contract_amount_in : R.string.contract_amount_out);
    }

    public static String getWayLabel(Activity activity, int type) {
        return activity.getString(type == 2 ? R.string.contract_way_in : R.string.contract_way_out);
    }

    public static String getPlanTitle(Activity activity, int type) {
        return activity.getString(type == 2 ? R.string.contract_receive_plan_title : R.string.contract_payment_plan_title);
    }

    public static String getRecordLabel(Resources resources, int type) {
        return resources.getString(type == 2 ? R.string.contract_receive_record : R.string.contract_payment_record);
    }

    public static String getTimeLabel(Activity activity, int type) {
        return activity.getString(type == 2 ? R.string.contract_receive_time : R.string.contract_payment_time);
    }

    public static String getGatheringLabel(Activity activity, int type) {
        return activity.getString(type == 2 ? R.string.contract_gathering_str : R.string.contract_payment_str);
    }

    /**
     * For this group of pickers, orderType 3 uses the receive/payment wording, and every other
     * orderType uses invoice/debit wording. Within each branch the type == 2 rule still applies,
     * except where a branch has a single fixed string.
     */
    public static String getAmountTitle(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(type == 2 ? R.string.contract_amount_in : R.string.contract_amount_out);
        } else {
            return activity.getString(type == 2 ? R.string.contract_invoice_amount : R.string.contract_debit_amount);
        }

    }

    public static String getTermsLabel(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(R.string.contract_terms11);
        } else {
            return activity.getString(type == 2 ? R.string.contract_invoice_dk : R.string.contract_invoice_ds);
        }

    }

    public static String getDateLabel(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(type == 2 ? R.string.contract_receive_date : R.string.contract_payment_date);
        } else {
            return activity.getString(type == 2 ? R.string.contract_invoice_date : R.string.contract_debit_date);
        }

    }

    public static String getDebitLabel(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(type == 2 ? R.string.contract_amount_in : R.string.contract_amount_out);
        } else {
            return activity.getString(type == 2 ? R.string.contract_debited : R.string.contract_invoiced);
        }

    }

    public static String getWayTypeLabel(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(type == 2 ? R.string.contract_way_in : R.string.contract_way_out);
        } else {
            return activity.getString(R.string.contract_invoiced_type);
        }

    }

    public static String getTimeHintLabel(Activity activity, int type, int orderType) {
        if (orderType == 3) {
            return activity.getString(type == 2 ? R.string.contract_receive_date : R.string.contract_payment_date);
        } else {
            return activity.getString(type == 2 ? R.string.contract_invoice_time : R.string.contract_debit_time);
        }

    }

    /**
     * Order type 8 always shows the contract status label, whatever the type. Other order types
     * pick the receive or payment status label by type == 2.
     */
    public static String getStatusLabel(Activity activity, int type, int orderType) {
        if (orderType == 8) {
            return activity.getString(R.string.contract_status);//合同状态
        } else {
            return activity.getString(type == 2 ? R.string.contract_amount_status : R.string.contract_payment_status);
        }

    }


    /**
     * Only status 2 gets the second colour, and every other status, including unknown values, gets
     * the first. The two methods below use the same split.
     */
    public static int getStatusColor(Resources res, int status) {
        int color;
        if (status != 2) {
            color = res.getColor(R.color.color_2cb694);
        } else {
            color = res.getColor(R.color.color_e18b4f);
        }
        return color;
    }

    public static int getStatusTextColor(Resources res, int status) {
        int color;
        if (status != 2) {
            color = res.getColor(R.color.project_green);
        } else {
            color = res.getColor(R.color.color_ff6324);
        }
        return color;
    }

    /**
     * Returns the same two colour resources as getStatusTextColor, but as a ColorStateList for
     * APIs that need one.
     */
    public static ColorStateList getStatusColorStateList(Resources res, int status) {
        ColorStateList color;
        if (status != 2) {
            color = res.getColorStateList(R.color.project_green);
        } else {
            color = res.getColorStateList(R.color.color_ff6324);
        }
        return color;
    }

    /**
     * Masks the single bit at position bit. For example, bit 3 gives mask 8, and p = 10 (binary
     * 1010) & 8 = 8, so the result is true. Java uses only the low five bits of the shift, so bit
     * must stay within 0..31.
     */
    private static boolean hasFlagBit(int p, int bit) {
        return (p & (1 << bit)) != 0;
    }

    /**
     * Status 3 and status 4 share the pass icon. Status 1, status 5 and any unlisted value fall
     * back to the draft icon.
     */
    public static int getStatusIcon(int status) {
        int resId = R.drawable.contract_status_draft_icon;
        switch (status) {
            case 2:
                resId = R.drawable.contract_status_approvaling_icon;
                break;
            case 3:
                resId = R.drawable.contract_approval_pass;
                break;
            case 4:
                resId = R.drawable.contract_approval_pass;
                break;
            case 6:
                resId = R.drawable.contract_approval_abolish;
                break;
        }
        return resId;
    }

    /**
     * Unlike getStatusIcon, this method has its own text for status 5. Any value not listed, such
     * as 1, falls back to the default text.
     */
    public static String getStatusText(int status) {
        String statusStr = "未提交";
        switch (status) {
            case 2:
                statusStr = "审批中";
                break;
            case 3:
                statusStr = "已通过";
                break;
            case 4:
                statusStr = "已完成";
                break;
            case 6:
                statusStr = "已作废";
                break;
            case 5:
                statusStr = "被驳回";
                break;
        }
        return statusStr;
    }

    /**
     * Only statuses 2, 3 and 5 get their own colour resource, and 4, 6 and any other value stay on
     * the grey default.
     */
    public static int getStatusColorRes(int status) {
        int color = R.color.color_999999;
        switch (status) {
            case 2:
                color = R.color.official_blue;
                break;
            case 3:
                color = R.color.project_green;
                break;
            case 5:
                color = R.color.color_FF5757;
                break;

        }
        return color;
    }


    /**
     * Collapses order types into two contract types. Order types 1, 2, 5 and 8 give 1, and
     * everything else, such as 3, 10 or 0, gives 2.
     */
    public static int getContractType(int orderType) {
        if (orderType == 1 || orderType == 5 || orderType == 8 || orderType == 2) {
            return 1;
        } else {
            return 2;
        }

    }
}
