/*
 * Shows an entry screen with a title and up to three choices, then hands off to the attendance or
 * plan screen and closes itself. The three static launchers differ only in the extras they put on
 * the Intent. onCreate reads those extras, or a deep-link pattern, into isOutdoor, relateModel and
 * runType, and initView uses them to pick the close label and to decide whether mOutPlan is shown.
 * initView hides every view and waits for the first layout pass plus 300 ms before animateViews
 * brings the views in one by one. onClick sends each choice through ODAttendanceActivity's
 * launchers, or for deep links re-targets the Intent it received.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;

public class ODOutDoorEnterActivity extends BaseOrientationActivity implements View.OnClickListener {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.mOutDoor)
    View mOutDoor;
    @BindView(R.id.mOutIn)
    View mOutIn;
    @BindView(R.id.mOutPlan)
    View mOutPlan;
    @BindView(R.id.mCloseText)
    TextView mFabClose;
    @BindView(R.id.root_view)
    View mRootView;
    /**
     * Set from the "is_deep_link_flag" extra. When true, onCreate takes isOutdoor from the int
     * "pattern" extra, and onClick forwards the received Intent instead of calling the static
     * launchers.
     */
    private boolean isDeepLink;
    /**
     * When true, animateViews hides the plan option.
     */
    private boolean isOutdoor = false;
    private RelateModel relateModel;
    /**
     * initView compares this with 4369 to pick the close label. runActivity and runOutdoorActivity
     * leave the extra unset, so they fall back to 4369 and get the same label as
     * runRelateActivity.
     */
    private int runType = 4369;

    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODOutDoorEnterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets only "type", which onCreate reads into isOutdoor, so the plan option is hidden.
     */
    public static void runOutdoorActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODOutDoorEnterActivity.class);
        intent.putExtra("type", true);
        context.startActivity(intent);
    }

    /**
     * relateModel is passed through to the attendance launchers in onClick, and a non-null model
     * also hides the plan option.
     */
    public static void runRelateActivity(Context context, RelateModel relateModel) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODOutDoorEnterActivity.class);
        intent.putExtra("relateModel", relateModel);
        intent.putExtra("type", true);
        intent.putExtra("runType", 4369);
        context.startActivity(intent);
    }

    /**
     * Runs once, after the first layout. The plan view stays visible only when isOutdoor is false
     * and relateModel is null. Each visible view is hidden and then revealed after i * 50 ms, so
     * with four views the title starts at 0 ms and mOutPlan at 150 ms.
     */
    private void animateViews(final View[] views) {
        mTitle.setVisibility(View.VISIBLE);
        mOutDoor.setVisibility(View.VISIBLE);
        mOutIn.setVisibility(View.VISIBLE);
        mOutPlan.setVisibility(View.VISIBLE);
        if (!isOutdoor && relateModel == null) {
            mOutPlan.setVisibility(View.VISIBLE);
        } else {
            mOutPlan.setVisibility(View.GONE);
        }
        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            // mOutPlan is the last entry, so when it is GONE this return skips only that view.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    // The title fades in. The other views slide up from 2000 px below with a
                    // slight overshoot. Each animation lasts 300 ms.
                    if (view.getId() == R.id.title) {
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                        animatorY.setDuration(300);
                        animatorY.start();
                    } else {
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        animatorY.setDuration(300);
                        animatorY.setInterpolator(new OvershootInterpolator(1.2f));
                        animatorY.start();
                    }
                }
            }, i * 50);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_outdoor_activity);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            // Deep links carry an int instead of the boolean "type" extra. Only pattern 1 counts
            // as outdoor, and a missing extra defaults to 0.
            int pattern = getIntent().getIntExtra("pattern", 0);
            isOutdoor = pattern == 1 ? true : false;
        } else {
            isOutdoor = getIntent().getBooleanExtra("type", false);
        }
        // This is null when the extra is absent, as it is for runActivity and runOutdoorActivity.
        relateModel = (RelateModel) getIntent().getSerializableExtra("relateModel");
        runType = getIntent().getIntExtra("runType", 4369);
        initView();
    }

    private void initView() {
        mFabClose.setOnClickListener(this);
        mOutDoor.setOnClickListener(this);
        mOutIn.setOnClickListener(this);
        mOutPlan.setOnClickListener(this);

        if (runType == 4369) {
            mFabClose.setText("返回");
        } else {
            mFabClose.setText("关闭");
        }
        // Starting invisible keeps the views from showing in their final place before animateViews
        // slides them in.
        mTitle.setVisibility(View.INVISIBLE);
        mOutDoor.setVisibility(View.INVISIBLE);
        mOutIn.setVisibility(View.INVISIBLE);
        mOutPlan.setVisibility(View.INVISIBLE);
        //动画
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the animation runs only after the first layout
                // pass. removeOnGlobalLayoutListener exists from API 16, and older releases use
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViews(new View[]{mTitle, mOutDoor, mOutIn, mOutPlan});
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch finishes this screen, so it does not stay on the back stack after a choice.
        if (v.getId() == R.id.mCloseText) {
            finish();
        } else if (v.getId() == R.id.mOutDoor) {
            if (!isDeepLink) {
                ODAttendanceActivity.runOutDoorActivity(this, relateModel);
            } else {
                // Reusing the received Intent keeps every deep-link extra. Only the target class
                // and the deep_link_uri extra change.
                Intent intent = getIntent();
                intent.putExtra("deep_link_uri", "wbg://outdoor/signIn");
                intent.setClass(ODOutDoorEnterActivity.this, ODAttendanceActivity.class);
                // When this screen was started for a result, FORWARD_RESULT lets
                // ODAttendanceActivity reply to the original caller. setFlags replaces any flags
                // the incoming Intent carried.
                if (getCallingActivity() != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                startActivity(intent);
            }
            this.finish();
        } else if (v.getId() == R.id.mOutIn) {
            if (!isDeepLink) {
                ODAttendanceActivity.runOutInActivity(this, relateModel);
            } else {
                Intent intent = getIntent();
                intent.putExtra("deep_link_uri", "wbg://outdoor/signInOut");
                intent.setClass(ODOutDoorEnterActivity.this, ODAttendanceActivity.class);
                if (getCallingActivity() != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                startActivity(intent);
            }
            this.finish();
        } else if (v.getId() == R.id.mOutPlan) {
            // Opens the plan screen with the current time in milliseconds. This option is
            // reachable only when neither isOutdoor nor relateModel is set.
            ODPlanNewActivity.runActivity(this, System.currentTimeMillis());
            this.finish();
        }
    }
}
