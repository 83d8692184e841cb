/*
 * Shows one plan fetched from the server by id, and lets its owners start attendance and its
 * creator edit or delete it. onCreate binds the views, registers on the EventBus and builds the
 * read-only association view in initView. initData then requests outdoorPlan/{id}, and on success
 * bindPlan fills the views and works out isOwner and isCreator. Those flags decide the attend
 * button and, through invalidateOptionsMenu, the edit, delete and more menu items. A
 * PlanUpdateEvent with changed false reloads the plan, while a successful delete posts one with
 * changed true and closes the screen.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤计划
 */
public class ODPlanDetailActivity extends BaseOrientationActivity {

    @BindView(R.id.attachment_container)
    LinearLayout mAttachContainer;
    @BindView(R.id.text_view_work_title)
    TextView mTitleTV;
    @BindView(R.id.textview_more_createtime)
    TextView mCreateTimeTV;
    @BindView(R.id.textview_end_time)
    TextView mEndTimeTV;
    @BindView(R.id.text_view_work_content)
    TextView mContentTV;
    @BindView(R.id.address)
    TextView mAddressTV;
    @BindView(R.id.poi)
    TextView mPoiTV;
    @BindView(R.id.mStartAttendButton)
    Button mStartAttendButton;
    @BindView(R.id.mBottomLinear)
    View mBottomView;
    @BindView(R.id.ownerLinear)
    View mOwnerView;
    @BindView(R.id.mEndTimeLinear)
    View mEndTimeLinear;
    @BindView(R.id.address_entry)
    View mAddressView;
    @BindView(R.id.mCreatorTV)
    TextView mCreatorTV;
    @BindView(R.id.owner_people)
    TextView mOwnerPeopleTV;
    @BindView(R.id.text_view_work_associate)
    TextView mAssociateTV;
    @BindView(R.id.pic_default)
    ImageView mAddressPic;
    @BindView(R.id.mStartPointIV)
    ImageView mStartPointIV;
    @BindView(R.id.mEndPointIV)
    ImageView mEndPointIV;
    @BindView(R.id.right_arrow)
    ImageView mRightArrow;

    private String planId;
    /**
     * Set only by a load response; it stays null until then, and the click handlers check for
     * that.
     */
    private ODPlanModel plan;

    private AssociateProcessor associateProcessor;

    public static final int PLAN_UPDATE_REQUEST = 1001;

    private boolean isEdit = true;
    /**
     * Both flags start false, so the attend button and the creator menu items stay hidden until
     * bindPlan has a loaded plan.
     */
    private boolean isOwner = false;
    private boolean isCreator = false;

    /**
     * Returns silently on a null context. The id goes in the "planId" extra that onCreate reads.
     */
    public static void runActivity(Context context, String planId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        context.startActivity(intent);
    }


    /**
     * Same as the two-argument form, but also passes isEdit.
     */
    public static void runActivity(Context context, String planId, boolean isEdit) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_detail_activity);
        ButterKnife.bind(this);
        // Registers here so both onEventMainThread handlers receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Falls back to the field default of true when the caller used the two-argument
        // runActivity.
        isEdit = getIntent().getBooleanExtra("isEdit", isEdit);
        planId = getIntent().getStringExtra("planId");
        // initView must run before initData, because bindPlan uses associateProcessor, which
        // initView builds.
        initView();
        initData();
    }

    private void initData() {
        // With no plan id, nothing is requested, no progress dialog appears and the screen stays
        // unfilled.
        if (TextUtils.isEmpty(planId)) {
            return;
        }
        showDialog();
        BaseRequest request = PelvaraRestClient.get("outdoorPlan/" + planId);
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {
            @Override
            public void onError(String code, String desc) {
                super.onError(code, desc);
                Toast.makeText(ODPlanDetailActivity.this, desc, Toast.LENGTH_SHORT).show();
                // Every error shows the server description, but only these three codes close the
                // screen. Other codes leave it open with whatever was already bound.
                if ("40002".equals(code) || "40017".equals(code) || "40012".equals(code)) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress dialog opened before the request.
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                // A null response leaves plan and the views unchanged. A response with null data
                // sets plan to null, and bindPlan then returns early.
                if (response != null) {
                    plan = response.data;
                    bindPlan(plan);
                }
            }
        });
    }

    private void bindPlan(ODPlanModel planModel) {
        if (planModel == null) {
            return;
        }
        // Owner ids are compared as longs, so the account's string user id goes through
        // StringUtils.toLong before contains. An empty owner list leaves isOwner at its previous
        // value.
        if (!CollectionUtils.isEmpty(planModel.getOwner())) {
            isOwner = planModel.getOwner().contains(StringUtils.toLong(Account.getInstance().getUserId()));
        }
        if (!TextUtils.isEmpty(planModel.getCreatedById())) {
            // Both ids are converted with StringUtils.toLong, so the creator check is numeric, not
            // a string comparison.
            isCreator = StringUtils.toLong(planModel.getCreatedById()) == StringUtils.toLong(Account.getInstance().getUserId());
        }
        // Rebuilds the menu so onCreateOptionsMenu reads the new isCreator value.
        invalidateOptionsMenu();
        if (!TextUtils.isEmpty(planModel.getTitle())) {
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(planModel.getTitle());
        }
        if (!CollectionUtils.isEmpty(planModel.getOwnerInfo())) {
            // Owner full names are joined with the enumeration comma, so owners A and B show as
            // A、B.
            List<String> ownerInfoLists = new ArrayList<>();
            for (UserMeta meta : planModel.getOwnerInfo()) {
                ownerInfoLists.add(meta.fullname);
            }
            String ownwerStr = StringUtils.join(ownerInfoLists, "、");
            mOwnerPeopleTV.setText(ownwerStr);
        }

        UserMeta creator = planModel.getCreatedByIdInfo();
        if (creator != null) {
            mCreatorTV.setText(creator.fullname);
        }

        mCreateTimeTV.setVisibility(View.VISIBLE);
        // The array has at least two entries. A non-empty second entry means there is a separate
        // end time, shown in its own row with start and end markers; otherwise only the start text
        // is shown.
        String[] attendTimes = ODPlanUtils.splitDateRange(planModel.getStartAt(), planModel.getEndAt());
        if (!TextUtils.isEmpty(attendTimes[1])) {
            mStartPointIV.setVisibility(View.VISIBLE);
            mEndTimeLinear.setVisibility(View.VISIBLE);
            mCreateTimeTV.setText(attendTimes[0]);
            mEndTimeTV.setText(attendTimes[1]);
            mEndPointIV.setVisibility(View.VISIBLE);
        } else {
            mStartPointIV.setVisibility(View.GONE);
            mEndTimeLinear.setVisibility(View.GONE);
            mCreateTimeTV.setText(attendTimes[0]);
        }

        // Empty content shows a placeholder string in the lighter gray instead of the normal text
        // color.
        if (!TextUtils.isEmpty(planModel.getContent())) {
            mContentTV.setTextColor(getResources().getColor(R.color.color_333333));
            mContentTV.setText(planModel.getContent());
        } else {
            mContentTV.setText(getString(R.string.od_none_plan_content));
            mContentTV.setTextColor(getResources().getColor(R.color.color_999999));
        }
        mAddressView.setVisibility(View.VISIBLE);
        mAddressPic.setVisibility(View.VISIBLE);
        // A location needs both a coordinate and a place. If either is missing, the address line
        // and arrow are hidden, a no-location label is shown and the pin background is dimmed to
        // alpha 153 of 255. In that case no map click listener is attached.
        if (TextUtils.isEmpty(planModel.getCoordinate()) || TextUtils.isEmpty(planModel.getPlace())) {
            mRightArrow.setVisibility(View.GONE);
            mAddressTV.setVisibility(View.GONE);
            mPoiTV.setText("暂无地点");
            mPoiTV.setTextColor(getResources().getColor(R.color.color_999999));
            mAddressPic.getBackground().setAlpha(153);
        } else {
            mPoiTV.setText(planModel.getPoi());
            mAddressPic.getBackground().setAlpha(255);
            mAddressTV.setText(planModel.getPlace());
            mAddressTV.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Sends the plan field as it is at click time, with location type 102, to the
                    // map screen.
                    bundle.putSerializable("planModel", plan);
                    bundle.putSerializable("locationType", 102);
                    MapActivity.runOutdoorLocationActivity(ODPlanDetailActivity.this, bundle);
                }
            });

        }

        if (planModel.getRelate() != null && !planModel.getRelate().isEmpty()) {
            mAssociateTV.setVisibility(View.VISIBLE);
        } else {
            mAssociateTV.setVisibility(View.GONE);
        }
        mBottomView.setVisibility(View.VISIBLE);
        // Uses the plan field, which initData set to this same object just before calling
        // bindPlan.
        associateProcessor.loadModel(plan.getRelate());
        // Only owners get the start-attendance button; creators who are not owners do not.
        if (isOwner) {
            mStartAttendButton.setVisibility(View.VISIBLE);
        } else {
            mStartAttendButton.setVisibility(View.GONE);
        }
    }

    private void initView() {
        initToolbar();
        setTitle(getString(R.string.od_outdoor_plan));

        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
        builder.editable(false);
        associateProcessor = builder.build();
        mAttachContainer.addView(associateProcessor.getDetailView().getView());

        mStartAttendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a RelateModel that links this plan, plus the plan's related customer when
                // it has relations, and opens attendance entry with it.
                if (plan == null) {
                    return;
                }
                List<ODPlanModel> models = new ArrayList<>();
                models.add(plan);
                RelateModel relateModel = new RelateModel();
                relateModel.outdoorPlan = ODPlanModel.convertAssociate(models);
                if (plan.getRelate() != null) {
                    relateModel.customer = plan.getRelate().customer;
                }
                ODOutDoorEnterActivity.runRelateActivity(ODPlanDetailActivity.this, relateModel);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_outdoor, menu);
        // All three items follow isCreator. On the first inflation it is still false, so they stay
        // hidden until bindPlan calls invalidateOptionsMenu.
        MenuItem moreItem = menu.findItem(R.id.more);
        moreItem.setVisible(isCreator);
        MenuItem itemMenuEdit = menu.findItem(R.id.edit);
        itemMenuEdit.setVisible(isCreator);
        MenuItem itemMenuDelete = menu.findItem(R.id.delete);
        itemMenuDelete.setVisible(isCreator);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the processor's bus subscription along with this activity's own.
        associateProcessor.unregisterBus();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AssociateStatusEvent event) {
        // Only status 106 closes this screen; other association events are ignored.
        if (event != null && event.status == 106) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            // Opens the editor with PLAN_UPDATE_REQUEST. This item is visible only after a plan
            // has loaded and the user is its creator, so plan is non-null here.
            ODPlanNewActivity.runUpdateActivityForResult(this, plan, PLAN_UPDATE_REQUEST);
        } else if (id == R.id.delete) {
            showDeleteDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only from the confirmed delete dialog. Errors show the server description when there
     * is one. Success with a non-null plan shows a toast, posts PlanUpdateEvent with changed true
     * and finishes; onFinish hides the progress dialog either way.
     */
    private void deletePlan() {
        if (plan == null) {
            return;
        }
        showDialog();
        ODPlanDataUtil.getInstance().deletePlan(plan, new ODPlanDataUtil.NetCallback() {
            @Override
            public void onError(String code, String desc) {
                if (!TextUtils.isEmpty(desc)) {
                    Toast.makeText(ODPlanDetailActivity.this, desc, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ODPlanModel plan) {
                // A success callback with a null plan leaves the screen open without a message.
                if (plan != null) {
                    Toast.makeText(ODPlanDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(PlanUpdateEvent.withChanged(true));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });

    }


    /**
     * The delete runs only from the positive button; the negative button triggers nothing here.
     */
    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ODPlanDetailActivity.this);
        builder.content(R.string.od_plan_dialog_delete_content);
        builder.negativeText(R.string.od_plan_dialog_cancel);
        builder.positiveText(R.string.od_plan_dialog_delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deletePlan();
            }
        });
        builder.show();
    }

    /**
     * Reloads only for events with changed false. The changed-true event this screen posts on
     * delete is ignored, because the screen is already finishing.
     */
    public void onEventMainThread(PlanUpdateEvent event) {
        if (event != null && !event.changed) {
            initData();
        }
    }
}
