/*
 * Fills a rounded card header for an approval detail from an ApprovalDetailModel. Every
 * constructor inflates the header layout into the card and caches its child views. showWithDetail
 * then sets the submitter's name, avatar, department, number, time, reimbursement amount, state
 * badges and exception message. The embedded ApprovalDetailStatusView is only handed out through
 * getApprovalDetailStatusView, so callers fill it themselves. showWithDetail can be called again;
 * it resets visibilities and replaces the avatar click listener each time.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.design.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

import java.text.DecimalFormat;

public class ApprovalDetailHeaderView extends CardView {

    private TextView mReimburseTotalMoney;
    private TextView mNumberTv;
    private View mPaidIcon;
    private View mDelIcon;
    private View mProcessedIcon;
    private TextView mExceptionMsgTv;
    private TextView mTimeTv;
    private TextView mNameTv;
    private TextView mUserDepartment;
    private SimpleDraweeView mAvatarView;
    /**
     * Cached from the inflated layout; this class never fills it, only returns it to callers.
     */
    private ApprovalDetailStatusView mStatusView;; //审批报告页（流程、审批意见）

    public ApprovalDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become direct children of this card and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.approval_detail_header, this,true);
        mPaidIcon = findViewById(R.id.paid_icon);
        mDelIcon = findViewById(R.id.del_icon);
        mProcessedIcon = findViewById(R.id.dealt_icon);
        mNumberTv = findViewById(R.id.number_title);
        mExceptionMsgTv = findViewById(R.id.approval_exception);
        mAvatarView = findViewById(R.id.approver_image);
        mNameTv = findViewById(R.id.commiter_name);
        mTimeTv = findViewById(R.id.commiter_time);
        mReimburseTotalMoney = findViewById(R.id.reimburse_total_money);
        mUserDepartment = findViewById(R.id.user_department);
        mStatusView = findViewById(R.id.approval_status_view);
        // Gives the card a 5 dp corner radius, converted to pixels for the current screen density.
        setRadius(Utils.dp2px(5));
    }

    public ApprovalDetailStatusView getApprovalDetailStatusView(){
        return mStatusView;
    }

    public void showWithDetail(final ApprovalDetailModel detail) {
        // A null detail returns before any view is touched, so whatever the header showed before
        // stays on screen.
        if (detail == null) {
            return;
        }
        if ("reimburse".equals(detail.type)) {
            mReimburseTotalMoney.setVisibility(VISIBLE);
            // The amount must parse as a double; parseDouble throws on null or non-numeric text.
            // For example, "1234.5" shows as "￥1234.50" and "0.5" as "￥0.50". This branch only
            // switches the view on; other types hide it.
            mReimburseTotalMoney.setText("￥" + new DecimalFormat("#0.00").format(Double.parseDouble(detail.amount)));
        } else {
            mReimburseTotalMoney.setVisibility(GONE);
        }
        // The department line comes from persistOwner when that map has a "directDepartmentStr"
        // key. Otherwise it comes from the contact directory's departments for the owner. If
        // neither source applies, the line is set to empty text, which clears any earlier value.
        StringBuilder builder = new StringBuilder();
        if(detail.persistOwner != null && detail.persistOwner.containsKey("directDepartmentStr")) {
            builder.append(detail.persistOwner.get("directDepartmentStr"));
            if (!TextUtils.isEmpty((String) detail.persistOwner.get("sn"))) {
                // The serial number follows the department after three spaces; for example,
                // "Sales" with sn "A12" becomes "Sales   A12".
                builder.append("   " + detail.persistOwner.get("sn"));
            }
        } else if(detail.ownerInfo != null) {
            UserObj owner = UserObj.fromUserId(detail.ownerInfo.id);
            // Departments are looked up only when UserObj judges the owner valid; otherwise the
            // line stays empty.
            if (UserObj.isValidUser(owner)) {
                builder.append(Contact.buildContactsString(ContactDoc.getInstance().getDepartsContaining(StringUtils.toLong(detail.ownerInfo.id))));
            }
        }
        mUserDepartment.setText(builder.toString());
        mNameTv.setText(detail.getOwnerInfo().fullname);

        // If building the image request fails, the error is logged and the remaining fields are
        // still filled.
        try {
            mAvatarView.setImageURI(ImageUtil.resolveUrl(detail.getOwnerInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } catch (ImageRequestBuilder.BuilderException e) {
            Log.e("ApprovalDetailHeader",e.getMessage());
        }

        // For example, number "42" is shown as "No.42".
        mNumberTv.setText(String.format("No.%s", detail.number));
        mTimeTv.setText(DateUtils.formatTime(detail.startTime));
        // The paid, abolished and processed badges are decided independently, so more than one can
        // show at the same time.
        mPaidIcon.setVisibility(detail.isPaid() ? VISIBLE : GONE);
        mDelIcon.setVisibility(detail.isAbolish() ? VISIBLE : GONE);
        mProcessedIcon.setVisibility(detail.dealingMark ? VISIBLE : GONE);
        // Setting a new listener on each call means a click always opens the owner of the detail
        // shown most recently.
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(getContext(), detail.getOwnerInfo().id);
            }
        });
        // The exception message is shown only when non-empty and is hidden otherwise.
        if(!TextUtils.isEmpty(detail.NCcomment)){
            mExceptionMsgTv.setVisibility(VISIBLE);
            mExceptionMsgTv.setText(detail.NCcomment);
        } else {
            mExceptionMsgTv.setVisibility(GONE);
        }
    }
}
