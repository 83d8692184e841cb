/*
 * Draws the action bar at the bottom of an approval detail screen in one of two forms. One is a
 * two-button bar; the other is an operate bar with separate layouts for approve, reject, depute,
 * copy, retract, more and comment. Callers choose through showRetract, showTwoBtnLayout or
 * showWithDetail, which switch sub-layouts on and give each shown button the same click listener,
 * so that listener must tell buttons apart by the clicked view. showWithDetail decides from the
 * detail's status, the current user's roles, the first category's commentable flag and "wck"
 * child, and isEntrust. A LayoutTransition animates the visibility changes.
 */
package com.pelvara.app.oa.approval.base;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalDetailFooterView extends FrameLayout {

    /**
     * Each action has a layout whose visibility is toggled and a text view inside it that takes
     * the click listener. The positive and negative text views also take their labels here.
     */
    private View mTwoBtnLayoutView;
    private TextView mPositiveOperate;
    private TextView mNegativeOperate;
    private View mApprovalOperateLayout;
    private View mPositiveLayout;
    private TextView mPositiveBtnTv;
    private View mNegativeLayout;
    private TextView mNegativeBtnTv;
    private View mDeputeLayout;
    private TextView mDeputeBtnTv;
    private View mCopyLayout;
    private TextView mCopyBtnTv;
    private View mRetractLayout;
    private TextView mRetractBtnTv;
    private View mMoreLayout;
    private TextView mMoreBtnTv;
    private View mCommentLayout;
    private TextView mCommentBtnTv;


    public ApprovalDetailFooterView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailFooterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this FrameLayout itself, so each lookup below searches the inflated children.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approval_detail_footer_view_layout, this, true);
        mTwoBtnLayoutView = findViewById(R.id.two_btn_layout);
        mApprovalOperateLayout = findViewById(R.id.approval_operate_layout);
        mPositiveLayout = findViewById(R.id.positive_layout);
        mNegativeLayout = findViewById(R.id.negative_layout);
        mCopyLayout = findViewById(R.id.copy_layout);
        mDeputeLayout = findViewById(R.id.depute_layout);
        mRetractLayout = findViewById(R.id.retract_layout);
        mPositiveBtnTv = findViewById(R.id.positive_btn);
        mNegativeBtnTv = findViewById(R.id.negative_btn);
        mRetractBtnTv = findViewById(R.id.retract_btn);
        mCopyBtnTv = findViewById(R.id.copy_btn);
        mDeputeBtnTv = findViewById(R.id.depute_btn);
        mPositiveOperate = findViewById(R.id.positive_operate);
        mNegativeOperate = findViewById(R.id.negative_operate);
        mMoreLayout = findViewById(R.id.more_layout);
        mCommentLayout = findViewById(R.id.comment_layout);
        mMoreBtnTv = findViewById(R.id.more_btn);
        mCommentBtnTv = findViewById(R.id.comment_btn);
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Returns true if the signed-in user may act for any approver on the detail. For type 6 or 15
     * the user must appear in mrMap's list under that approver's id; for type 2 the user must be
     * the approver. Example: approver {id "a", type 6} with mrMap {"a": ["u1","u2"]} and current
     * user "u2" gives true.
     */
    private boolean isEntrust(ApprovalDetailModel detailModel) {
        List<UserMeta> approvalListInfo = detailModel.approvalListInfo;
        Map<String, List<String>> mrMap = detailModel.mrMap;
        boolean isEntrust = false;

        //角色处理转审代审
        if (approvalListInfo == null) {
            // Without a list, the single approverInfo takes its place; with neither, the result is
            // false.
            UserMeta approverInfo = detailModel.approverInfo;
            if (approverInfo == null) {
                return false;
            } else {
                approvalListInfo = new ArrayList<>();
                approvalListInfo.add(approverInfo);
            }
        }

        //转审代审处理
        for (int i = 0; i < approvalListInfo.size(); i++) {
            UserMeta approvalInfo = approvalListInfo.get(i);
            String dealUserId = approvalInfo.id;
            int type = approvalInfo.type;

            if (type == 6 || type == 15) {
                List<String> userIdList = mrMap.get(dealUserId);
                if (userIdList != null && !userIdList.isEmpty()) {
                    // The loops don't stop at a match; any one match makes the result true.
                    for (int j = 0; j < userIdList.size(); j++) {
                        if (Account.getInstance().getUserId().equals(userIdList.get(j))) {
                            isEntrust = true;
                        }
                    }
                }
            } else if (type == 2) {
                if (Account.getInstance().getUserId().equals(dealUserId)) {
                    isEntrust = true;
                }
            }
        }
        return isEntrust;
    }

    /**
     * 显示追回按钮（待转交的待处理）
     */
    public void showRetract(ApprovalDetailModel detailModel, OnClickListener onClickListener) {
        // Only a processing detail gets the retract bar; any other status hides the whole footer.
        if (detailModel.isProcessing()) {
            mApprovalOperateLayout.setVisibility(VISIBLE);
            mTwoBtnLayoutView.setVisibility(GONE);
            //进行中才显示追回按钮
            mRetractLayout.setVisibility(VISIBLE);
            mCopyBtnTv.setOnClickListener(onClickListener);
            mRetractBtnTv.setOnClickListener(onClickListener);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 显示（已转交的）待处理
     */
    public void showTwoBtnLayout(String positiveString,
                                 String negativeString,
                                 int positiveBgResource, OnClickListener onClickListener) {
        // Hides the operate bar and shows the two-button bar. positiveBgResource is a drawable
        // resource id for the positive button's background.
        mApprovalOperateLayout.setVisibility(GONE);
        mTwoBtnLayoutView.setVisibility(VISIBLE);
        mPositiveOperate.setText(positiveString);
        mNegativeOperate.setText(negativeString);
        mPositiveOperate.setBackgroundResource(positiveBgResource);
        mPositiveOperate.setOnClickListener(onClickListener);
        mNegativeOperate.setOnClickListener(onClickListener);
    }

    /**
     * 显示除待转交、（已转交的）待处理状态下的footerLayout
     */
    public void showWithDetail(ApprovalDetailModel detailModel,
                               OnClickListener onClickListener) {
        // Reads only the first category, so categories must hold at least one entry. hasWCKItem is
        // true when any of that category's children has type "wck".
        ApprovalOptionsModel componentsModel = detailModel.categories.get(0);
        List<ApprovalOptionsModel> children = componentsModel.getChildren();
        boolean hasWCKItem = false;
        for (int i = 0; i < children.size(); i++) {
            ApprovalOptionsModel model = children.get(i);
            if (model.getType().equals("wck"))
                hasWCKItem = true;
        }
        //底部View显示
        setVisibility(VISIBLE);
        // The branches below only switch layouts to VISIBLE, so any button a branch leaves alone
        // keeps the visibility it had before this call.
        mApprovalOperateLayout.setVisibility(VISIBLE);
        boolean commentAble = componentsModel.isCommentAble();
        if (detailModel.isProcessing()) {
            boolean entrust = isEntrust(detailModel);
            // This branch covers a current user who is both operator and owner, has not yet
            // approved and passes isEntrust. It shows depute, approve ("批准") and reject ("驳回"),
            // plus one extra button: comment when commentable with a "wck" child, more when
            // commentable without one, and copy when there is neither.
            if (detailModel.currentUserIsOperater()
                    && detailModel.currentUserIsOwner()
                    && !detailModel.isApprovaled() && entrust) {
                mDeputeLayout.setVisibility(VISIBLE);
                mPositiveLayout.setVisibility(VISIBLE);
                mNegativeLayout.setVisibility(VISIBLE);
                mPositiveBtnTv.setText("批准");
                mNegativeBtnTv.setText("驳回");
                mDeputeBtnTv.setOnClickListener(onClickListener);
                mPositiveBtnTv.setOnClickListener(onClickListener);
                mNegativeBtnTv.setOnClickListener(onClickListener);
                if (hasWCKItem && commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(onClickListener);
                } else if (commentAble) {
                    mMoreLayout.setVisibility(VISIBLE);
                    mMoreBtnTv.setOnClickListener(onClickListener);
                } else if (!hasWCKItem) {
                    mCopyLayout.setVisibility(VISIBLE);
                    mCopyBtnTv.setOnClickListener(onClickListener);
                }
            } else if (detailModel.currentUserIsOperater()
                    && !detailModel.isApprovaled() && entrust) {
                mDeputeLayout.setVisibility(VISIBLE);
                mPositiveLayout.setVisibility(VISIBLE);
                mNegativeLayout.setVisibility(VISIBLE);
                mPositiveBtnTv.setText("批准");
                mNegativeBtnTv.setText("驳回");
                mDeputeBtnTv.setOnClickListener(onClickListener);
                mPositiveBtnTv.setOnClickListener(onClickListener);
                mNegativeBtnTv.setOnClickListener(onClickListener);
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(onClickListener);
                }
            } else if (detailModel.currentUserIsOwner()) {
                if (!hasWCKItem) {
                    mCopyLayout.setVisibility(VISIBLE);
                    mCopyBtnTv.setOnClickListener(onClickListener);
                }
                mRetractLayout.setVisibility(VISIBLE);
                mRetractBtnTv.setOnClickListener(onClickListener);
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(onClickListener);
                }
            } else if (commentAble) {
                mCommentLayout.setVisibility(VISIBLE);
                mCommentBtnTv.setOnClickListener(onClickListener);
            } else {
                setVisibility(GONE);
            }
        } else {
            //不能处理的待发和未批准的底部按钮
            if (detailModel.currentUserIsOwner() && detailModel.canReSubmit()) {
                if (!hasWCKItem) {
                    mCopyLayout.setVisibility(VISIBLE);
                    mCopyBtnTv.setOnClickListener(onClickListener);
                }
                mPositiveLayout.setVisibility(VISIBLE);
                mNegativeLayout.setVisibility(VISIBLE);
                mPositiveBtnTv.setText("提交");
                mNegativeBtnTv.setText("删除");
                mPositiveBtnTv.setOnClickListener(onClickListener);
                mNegativeBtnTv.setOnClickListener(onClickListener);
            } else if (detailModel.isAbolish() && detailModel.currentUserIsOwner()) {
                mTwoBtnLayoutView.setVisibility(GONE);
                if (!hasWCKItem) {
                    mCopyLayout.setVisibility(VISIBLE);
                    mCopyBtnTv.setOnClickListener(onClickListener);
                }
                mNegativeLayout.setVisibility(VISIBLE);
                mNegativeBtnTv.setOnClickListener(onClickListener);
            } else if (detailModel.currentUserIsOwner()) {
                if (!hasWCKItem) {
                    mCopyLayout.setVisibility(VISIBLE);
                    mCopyBtnTv.setOnClickListener(onClickListener);
                }
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(onClickListener);
                }
                // With a "wck" child and commenting off, neither copy nor comment was shown, so
                // the whole footer is hidden rather than showing an empty bar.
                if (hasWCKItem && !commentAble) {
                    setVisibility(GONE);
                }
            } else if (commentAble) {
                mCommentLayout.setVisibility(VISIBLE);
                mCommentBtnTv.setOnClickListener(onClickListener);
            } else {
                setVisibility(GONE);
            }
        }
    }

}
