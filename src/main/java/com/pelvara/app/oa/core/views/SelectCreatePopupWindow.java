/*
 * Shows a full-screen popup with a grid of quick-create shortcuts over a fading mask. The
 * constructor builds the item list, filtering entries by WorkbenchController codes and account
 * role, and feeds it to the grid through PlusAdapter and ViewHolder. The first layout pass then
 * starts the drop-in animation. A grid tap either shows a disabled-feature dialog or runs the
 * item's own action, which opens a screen and closes the popup at once. Calls to dismiss() and
 * taps on the content view run the reverse animation instead, and the window only really closes
 * when the mask has faded out.
 */
package com.pelvara.app.oa.core.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.libzxing.CaptureActivity;
import com.lanritor.module.FeatureDisableDialog;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectCreatePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Activity passed to the constructor, kept as a Context; item actions start activities and
     * routes from it, and the adapter inflates rows with it.
     */
    private Context context;
    /**
     * Shortcut entries in grid order, filled once by initPlusItems. Both the adapter and
     * onItemClick index this list by position, so the two stay aligned.
     */
    private ArrayList<PlusData> plusItems;
    private View contentView;
    private GridView gridView;
    /**
     * Backdrop view inside the inflated layout whose alpha fades in on show and out on dismiss;
     * the end of its fade-out is what closes the window.
     */
    private View masker;

    public SelectCreatePopupWindow(Activity context) {
        super(context);
        this.context = context;

        // Inflated without a parent because the PopupWindow hosts it as its own root.
        contentView = View.inflate(context, R.layout.plusentry, null);
        masker = contentView.findViewById(R.id.masker);
        gridView = contentView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        // Taps that land on the content view itself rather than on a grid cell start the animated
        // close.
        contentView.setOnClickListener(this);
        // Must run after gridView is looked up, because initPlusItems ends by attaching the
        // adapter to it.
        initPlusItems();

        setContentView(contentView);
        // Match-parent in both directions so the mask covers the whole window area.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A value of 0 switches off the window's built-in animation, leaving the ObjectAnimators
        // below as the only motion.
        setAnimationStyle(0);
        // A transparent background drawable lets outside touches and the back key reach
        // PopupWindow's dismissal on older platform versions, while the mask keeps its own look.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        // The grid has no height until it is laid out, and the drop-in offset is based on that
        // height, so the entrance waits for the first global layout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not replay the entrance.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startShowAnimation();
            }
        });
    }

    /**
     * Fades the mask in and slides the whole grid down from one grid height above its place, both
     * over 300 ms, then drops each created cell in one by one. Lifecycle callbacks of the grid
     * slide are forwarded to showListener when it is set.
     */
    private void startShowAnimation() {
        ObjectAnimator maskerAnimator = ObjectAnimator.ofFloat(masker, "alpha", 0, 1f);
        maskerAnimator.setDuration(300);
        ObjectAnimator gridAnimator = ObjectAnimator.ofFloat(gridView, "translationY", -gridView.getHeight(), 0);
        gridAnimator.setDuration(300);
        maskerAnimator.start();
        gridAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (showListener != null) {
                    showListener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (showListener != null) {
                    showListener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (showListener != null) {
                    showListener.onAnimationRepeat(animator);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (showListener != null) {
                    showListener.onAnimationStart(animator);
                }
            }
        });
        gridAnimator.start();

        // getChildCount counts only the cell views the grid has created, so cells that were never
        // laid out get no per-cell animation.
        int count = gridView.getChildCount();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        int h = gridView.getHeight();
        // Stagger: cell i starts 50 ms after cell i-1, beginning at 50 ms. With six cells, the
        // last one starts at 300 ms and lands at 550 ms, shortly after the 300 ms grid slide ends.
        long delay = 50;
        for (int i = 0; i < count; i++) {
            View child = gridView.getChildAt(i);
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", -h, 0);
            animator.setDuration(250);
            animator.setStartDelay(delay);
            // The overshoot makes each cell travel past its resting place and settle back.
            animator.setInterpolator(overshootInterpolator);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Forces each cell visible as its own drop begins.
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {


                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.start();
            delay += 50;
        }
    }

    /**
     * Optional observers for the grid's show and dismiss slide animations; each callback is
     * forwarded only when the matching field is non-null.
     */
    private AnimatorListener showListener;
    private AnimatorListener dismissListener;

    /**
     * Holds one grid cell's icon and label, bound by ButterKnife from the inflated item layout. It
     * is non-static so bindData can read plusItems from the enclosing popup.
     */
    public class ViewHolder {

        @BindView(R.id.iv_image)
        ImageView iv_image;
        @BindView(R.id.tv_text)
        TextView tv_text;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bindData(final int index) {
            PlusData data = plusItems.get(index);
            iv_image.setImageResource(data.icon);
            tv_text.setText(data.title);
        }

    }

    /**
     * Builds the shortcut list in fixed order: task, outdoor sign-in, report, approval, schedule,
     * announcement, then scan. Each entry gets its disabled flag from ProductVersionConfig but is
     * only added when WorkbenchController.containsCode returns true for its code. The announcement
     * also requires an announce-admin account, and scan is always added. Disabled entries still
     * appear and are intercepted in onItemClick.
     */
    private void initPlusItems() {
        plusItems = new ArrayList<>();
        Resources res = context.getResources();

        Account account = Account.getInstance();
        PlusData task = new PlusData();
        task.icon = R.drawable.plus_icon_task;
        task.title = res.getString(R.string.plus_task);
        task.disabled = ProductVersionConfig.isTaskDisable();
        // Each launching action follows the same steps: set BaseActivity.sNeedSpecAnim, start the
        // target screen, and post an OverridePendingTransitionEvent with the push_left_in and
        // no_anim animation ids on the default EventBus. It then records a statistics event and
        // closes the popup.
        task.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                TaskActivity.runActivity(context);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10546");
                // super.dismiss() skips this class's animated dismiss, so the popup disappears at
                // once while the new screen opens.
                SelectCreatePopupWindow.super.dismiss();
            }
        };
        if (WorkbenchController.containsCode(3)) {
            plusItems.add(task);
        }

        PlusData outdoor = new PlusData();
        outdoor.icon = R.drawable.plus_icon_business;
        outdoor.title = res.getString(R.string.plus_sign_outside);
        outdoor.disabled = ProductVersionConfig.isOutdoorDisable();
        outdoor.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                OutdoorModule.openEnter(context);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10051");
                SelectCreatePopupWindow.super.dismiss();
            }
        };
        if (WorkbenchController.containsCode(1)) {
            plusItems.add(outdoor);
        }

        PlusData report = new PlusData();
        report.icon = R.drawable.plus_icon_report;
        report.title = res.getString(R.string.plus_report);
        report.disabled = ProductVersionConfig.isReportDisable();
        report.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, report closes the popup before starting its screen;
                // the remaining steps are the same.
                SelectCreatePopupWindow.super.dismiss();

                BaseActivity.sNeedSpecAnim = true;
                SelectTemplateActivity.runActivity(context);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10052");
            }
        };
        if (WorkbenchController.containsCode(2)) {
            plusItems.add(report);
        }

        PlusData approval = new PlusData();
        approval.icon = R.drawable.plus_icon_approval;
        approval.title = res.getString(R.string.plus_approval);
        approval.disabled = ProductVersionConfig.isApprovalDisable();
        approval.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApprovalSelectListActivity.class);
                BaseActivity.sNeedSpecAnim = true;
                context.startActivity(intent);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10110");
                SelectCreatePopupWindow.super.dismiss();
            }
        };
        if (WorkbenchController.containsCode(6)) {
            plusItems.add(approval);
        }


        PlusData schedule = new PlusData();
        schedule.icon = R.drawable.plus_icon_schedule;
        schedule.title = res.getString(R.string.plus_schedule);
        schedule.disabled = ProductVersionConfig.isScheduleDisable();
        schedule.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                ScheduleCreateActivity.runActivity(context, System.currentTimeMillis());
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10535");
                SelectCreatePopupWindow.super.dismiss();
            }
        };
        if (WorkbenchController.containsCode(5)) {
            plusItems.add(schedule);
        }

        // For accounts that are not announce admins, the announcement entry is neither built nor
        // added, whatever the workbench codes say.
        if (account.isAnnounceAdmin()) {
            PlusData announce = new PlusData();
            announce.icon = R.drawable.plus_icon_annoucement;
            announce.title = res.getString(R.string.plus_placard);
            announce.disabled = ProductVersionConfig.isAnnounceDisable();
            announce.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.sNeedSpecAnim = true;
                    // Opened through the Router by URL rather than by activity class.
                    Router.Builder builder = Router.newBuilder(context);
                    builder.setUrl("wbg://announce/create");
                    builder.open();
                    EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                    PelvaraAgent.trackEvent("M10054");
                    SelectCreatePopupWindow.super.dismiss();
                }
            };
            if (WorkbenchController.containsCode(7)) {
                plusItems.add(announce);
            }
        }
        PlusData scan = new PlusData();
        scan.icon = R.drawable.plus_icon_qrcode;
        scan.title = res.getString(R.string.plus_qrcode);
        // Fixed to false, so the disabled-feature dialog never appears for scan.
        scan.disabled = false;
        scan.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.sNeedSpecAnim = true;
                context.startActivity(new Intent(context, CaptureActivity.class));
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("");
                SelectCreatePopupWindow.super.dismiss();
            }
        };
        //业务二维码始终显示
        plusItems.add(scan);
        // The adapter reads plusItems live, so the list must be complete before it is attached
        // here.
        PlusAdapter adapter = new PlusAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        startDismissAnimation();
    }

    @Override
    public void onClick(View v) {
        startDismissAnimation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlusData data = plusItems.get(position);
        if (data.disabled) {
            // A disabled entry only shows the notice dialog; the popup stays open and the entry's
            // action does not run.
            new FeatureDisableDialog(context).show();
        } else {
            data.clickListener.onClick(view);
        }
    }

    /**
     * Serves plusItems to the grid, using the position itself as the item id.
     */
    private class PlusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plusItems.size();
        }

        @Override
        public PlusData getItem(int position) {
            return plusItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are inflated once and reused; the ViewHolder travels in the view's tag, so
            // recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = View.inflate(SelectCreatePopupWindow.this.context, R.layout.pop_windown_work_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bindData(position);
            return convertView;
        }
    }

    /**
     * One shortcut: its drawable resource id, its label, the action run on tap, and whether the
     * product version blocks it.
     */
    private class PlusData {
        public int icon;
        public String title;
        public View.OnClickListener clickListener;
        public boolean disabled;
    }

    /**
     * Reverses the entrance over 200 ms: the mask fades to transparent and the grid slides up by
     * its own height. The real close is tied to the end of the mask animator, so both views finish
     * moving before the window goes. Grid slide callbacks go to dismissListener when it is set.
     */
    public void startDismissAnimation() {
        ObjectAnimator maskerAnimator = ObjectAnimator.ofFloat(masker, "alpha", 1f, 0);
        maskerAnimator.setDuration(200);
        maskerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls PopupWindow's dismiss directly, because calling this class's dismiss would
                // start the animation again.
                SelectCreatePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator gridAnimator = ObjectAnimator.ofFloat(gridView, "translationY", 0, -gridView.getHeight());
        gridAnimator.setDuration(200);
        maskerAnimator.start();
        gridAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                if (dismissListener != null) {
                    dismissListener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (dismissListener != null) {
                    dismissListener.onAnimationEnd(animator);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (dismissListener != null) {
                    dismissListener.onAnimationRepeat(animator);
                }

            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (dismissListener != null) {
                    dismissListener.onAnimationStart(animator);
                }

            }
        });
        gridAnimator.start();
    }

    /**
     * Mirrors the four Animator.AnimatorListener callbacks so callers can observe the grid's show
     * and dismiss slides.
     */
    public interface AnimatorListener {

        void onAnimationCancel(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationRepeat(Animator animation);

        void onAnimationStart(Animator animation);
    }
}
