/*
 * Shows a full-screen popup with a title and six "create" entries. The entries slide up one by one
 * when the popup is shown and slide away in reverse order when it is closed. Tapping an entry
 * zooms it and fades it out while the other views shrink. When that 100 ms animation ends, the
 * popup either opens a page directly or runs a server precheck whose callback opens the page, and
 * then it resets and dismisses. The ordered list mContentViews is shared by the click, reset, show
 * and close routines and sets the stagger order. The entry animation runs only when the popup is
 * shown through showAtLocation.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 平台创建(提供创建客户、联系人、商机、合同、待办事项、退款的入口)
 */

public class CrmPlatformCreatePopupWindow extends PopupWindow {

    /**
     * Used to start the target pages and, when it is a RootActivity, to show and hide its loading
     * indicator.
     */
    private Context mContext;
    /**
     * Title first, then the six entries. The index sets each view's show delay (i * 50 ms) and
     * close delay ((count - i - 1) * 30 ms).
     */
    private List<View> mContentViews;
    /**
     * Bound to the looper of the thread that builds the popup. It runs the staggered show and
     * close steps and the delayed dismiss.
     */
    private Handler mHandler = new Handler();

    public CrmPlatformCreatePopupWindow(Context context) {
        this.mContext = context;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform_create, null);

        mContentViews = new ArrayList<>();
        // All six entries route to performClick, which chooses the action from the clicked view's
        // id.
        View v_customer = contentView.findViewById(R.id.tv_create_customer);
        v_customer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });

        View v_contact = contentView.findViewById(R.id.tv_create_contact);
        v_contact.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });

        View v_opportunity = contentView.findViewById(R.id.tv_create_opportunity);
        v_opportunity.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });

        View v_contract = contentView.findViewById(R.id.tv_create_contract);
        v_contract.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });


        View v_deal = contentView.findViewById(R.id.tv_create_deal);
        v_deal.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });

        View v_contract_refund = contentView.findViewById(R.id.tv_create_contract_refund);
        v_contract_refund.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v);
            }
        });


        // The title is added at index 0, so it appears first on show and disappears last on close.
        // With 7 views, its close step starts at 6 * 30 = 180 ms.
        View v_title = contentView.findViewById(R.id.tv_title);
        mContentViews.add(v_title);
        mContentViews.add(v_customer);
        mContentViews.add(v_contact);
        mContentViews.add(v_opportunity);
        mContentViews.add(v_contract);
        mContentViews.add(v_deal);
        mContentViews.add(v_contract_refund);

        // The close button is not in mContentViews, so it is not animated itself. It starts the
        // reverse animation, which dismisses the popup at the end.
        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        // Gives the window a non-null, empty background. PopupWindow relies on a background for
        // back-key and outside-touch dismissal on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * <触摸后:放大,渐变,>
     *
     * @param clickView
     */
    private void performClick(final View clickView) {
        // Every view except the tapped one shrinks to half size and fades to transparent over 100
        // ms. All of these run at the same time as the tapped view's animation.
        for (View v : mContentViews) {
            if (v != clickView) {
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", 1, 0.5f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.5f);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }

        // The tapped view grows to twice its size while fading out over the same 100 ms, so it
        // ends together with the others.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(clickView, "scaleX", 1, 2);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(clickView, "scaleY", 1, 2);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(clickView, "alpha", 1, 0);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(100);
        animatorSet.start();
        // The listener is added after start(). The empty start callback is missed, but
        // onAnimationEnd still fires.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Customer opens its page at once. Contact, opportunity and contract first fetch
                // data from the server. Deal and refund open the same approval form with the type
                // strings "DEAL" or "REFUND".
                if (clickView.getId() == R.id.tv_create_customer) {
                    CrmPageUtils.openCustomer(mContext);
                } else if (clickView.getId() == R.id.tv_create_contact) {
                    createContact();
                } else if (clickView.getId() == R.id.tv_create_opportunity) {
                    createOpportunity();
                } else if (clickView.getId() == R.id.tv_create_contract) {
                    createContract();
                } else if (clickView.getId() == R.id.tv_create_deal) {
                    mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "DEAL"));
                } else if (clickView.getId() == R.id.tv_create_contract_refund) {
                    mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "REFUND"));
                }
                // The reset and dismiss run right away, before any server precheck returns. The
                // precheck callbacks therefore run after the popup is gone and use mContext alone.
                reset();
                CrmPlatformCreatePopupWindow.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows loading, then requests contact creation data with id 0. On error the message is
     * toasted. On success the contact page gets the returned fields string and rules string.
     */
    private void createContact() {
        showLoading();
        ContactApiController.loadCreatePrecheck(mContext, 0L, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                // The results array must hold two Strings, fields first and rules second.
                // Otherwise the casts or the indexing throw.
                String jStrFields = (String) results[0];
                String jStrRules = (String) results[1];
                Intent intent = CrmContactActivity.getIntent(mContext, jStrFields, jStrRules);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Same flow as the contact entry, but the single result must be a PreModel, which is passed
     * whole to the opportunity page.
     */
    private void createOpportunity() {
        showLoading();
        OpportunityApiController.getCreatePre(mContext, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                PreModel preModel = (PreModel) result;
                Intent intent = CrmOpportunityActivity.getIntent(mContext, preModel);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The result map decides whether creation is allowed. With "isCreate" equal to 1, the contract
     * page opens with "customFieldView" and "fieldRule". Any other value toasts the map's
     * "message".
     */
    private void createContract() {
        showLoading();
        ContractApiController.loadCreateInfo(mContext, 0L, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                HashMap map = (HashMap) result;
                // Unboxing cast: "isCreate" must be present and hold an Integer, or this line
                // throws.
                int flag = (int) map.get("isCreate");
                if (flag == 1) {
                    String jStrFields = (String) map.get("customFieldView");
                    String jstrRules = (String) map.get("fieldRule");
                    mContext.startActivity(CrmContractActivity.buildIntent(mContext, jStrFields, jstrRules));
                } else {
                    String errMsg = (String) map.get("message");
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only a RootActivity context gets a loading indicator. For any other context this call and
     * dismissLoading do nothing.
     */
    private void showLoading() {
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).showLoading();
        }
    }

    private void dismissLoading() {
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).dismissLoading();
        }
    }

    /**
     * Animates scale and alpha back to 1 and hides every view. The next showAnimation then starts
     * from hidden, full-size views. translationY is left as is because showAnimation sets its
     * start value explicitly.
     */
    private void reset() {
        for (View v : mContentViews) {
            v.animate().scaleX(1).scaleY(1).alpha(1);
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is shown first so the animated views are attached when the staggered steps
        // run.
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * <一个一个往上弹>
     */
    private void showAnimation() {
        // Each view is hidden, then made visible after i * 50 ms. With 7 views the last entry
        // starts at 300 ms and settles at about 700 ms.
        int count = mContentViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);

                    // The title only fades in from 0 to 1 over 400 ms and returns early, so it
                    // never slides.
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                        translationY.setDuration(400);
                        translationY.start();
                        return;
                    }

                    // Entries start 400 dp below their place and overshoot back to 0 over 400 ms.
                    // Because the start value is explicit, this works even after a close left them
                    // offset.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationY", Utils.dp2px(400), 0);
                    translationY.setDuration(400);
                    translationY.setInterpolator(new OvershootInterpolator());
                    translationY.start();
                }
            }, i * 50);
        }
    }

    /**
     * <逆序消失>
     */
    private void closeAnimation() {
        // The reverse order comes from the delay (count - i - 1) * 30. With 7 views the last entry
        // starts at 0 ms, the first entry at 150 ms and the title at 180 ms.
        int count = mContentViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ensures the view shows during its exit even if it was still hidden from a
                    // show in progress.
                    child.setVisibility(View.VISIBLE);

                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "alpha", 1, 0);
                        translationY.setDuration(100);
                        translationY.start();
                        return;
                    }

                    // Entries slide 400 dp down over 200 ms. The title instead fades out over 100
                    // ms.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(child, "translationY", 0, Utils.dp2px(400));
                    translationY.setDuration(200);
                    translationY.setInterpolator(new OvershootInterpolator());
                    translationY.start();
                }
            }, (count - i - 1) * 30);
        }
        // Dismisses at 7 * 30 + 200 = 410 ms. The latest entry slide ends at 150 + 200 = 350 ms
        // and the title fade at 280 ms, so all exits finish first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }
}
