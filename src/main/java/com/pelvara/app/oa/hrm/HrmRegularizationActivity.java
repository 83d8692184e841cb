/*
 * Shows one HR reminder passed in the launching intent and sends the admin's response to the
 * server. A contract-expiry reminder (remindType 2) is drawn straight from the intent copy, and
 * its "processed" button posts to remind/contractFinish and closes the screen. A probation
 * reminder (remindType 1) is first re-fetched from hrm/remind/{id}, and initView draws it only
 * after that fetch succeeds; initView also builds the date picker. Each of the three probation
 * actions (remind, change date, auto-regularize) ends in finishRemind with type 1, 2 or 3. Both
 * post paths broadcast a RegularizationEvent on EventBus, and remindItem is the state every
 * handler reads.
 */
package com.pelvara.app.oa.hrm;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the DatePickerDialog built in initView, which passes this
 * activity as its listener, reports the chosen day to onDateSet.
 */
public class HrmRegularizationActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{
    // Toast messages indexed by the finish type sent to the server
    private static final String[] resultMessages = new String[]{"", "提醒成功", "变更成功", "设置成功"};
    @BindView(R.id.regularization_main)
    RelativeLayout mainView;
    @BindView(R.id.tvData)
    TextView tvData;
    @BindView(R.id.rlUserLayout)
    LinearLayout rlUserLayout;
    @BindView(R.id.textview_create_name)
    TextView textview_create_name;
    @BindView(R.id.textview_more_creater)
    TextView tvMoreCreater;
    @BindView(R.id.textview_accepter)
    TextView textViewAcepter;
    @BindView(R.id.textview_more_accepter)
    TextView tvMoreAccepter;
    @BindView(R.id.tvKnown)
    TextView tvKnown;
    @BindView(R.id.tvProcessed)
    TextView tvProcessed;
    @BindView(R.id.regularization_process_layout)
    RelativeLayout regularizationProcessLayout;
    @BindView(R.id.layout_hide_info)
    RelativeLayout layoutHideInfo;
    @BindView(R.id.layout_more_info)
    LinearLayout layoutMoreInfo;
    @BindView(R.id.llContractLayout)
    RelativeLayout llContractLayout;
    @BindView(R.id.llHRMLayout)
    LinearLayout llHRMLayout;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.llInData)
    LinearLayout llInData;
    @BindView(R.id.llOutData)
    LinearLayout llOutData;
    @BindView(R.id.entry_date)
    TextView entryDate;
    @BindView(R.id.regularization_date)
    TextView regularizationDate;

    @BindView(R.id.regularization_alert_tv)
    TextView regularizationAlertTv;

    @BindView(R.id.regularization_alert_layout)
    LinearLayout regularizationLayout;

    /**
     * Stays null until initView runs, which happens only after the remindType 1 fetch succeeds;
     * the change-time confirm button checks for null before showing it.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Each dialog is built on its first click and then reused, so its message is formatted once
     * from the remindItem present at that moment.
     */
    AlertDialog remindDialog, changeTimeDialog, autoChangeDialog;

    RemindItem remindItem;

    /**
     * Reused by onDateSet, which clears it before setting the picked day so the hours and minutes
     * left by getInstance do not carry into the millis sent to the server.
     */
    Calendar calendar = Calendar.getInstance();

    // Guards against onDateSet being delivered more than once for one pick
    boolean dateChosen = false;

    /**
     * Posts only the reminder id to remind/contractFinish. Only a success callback is given, and
     * it closes the progress dialog, broadcasts the event so other screens can refresh, and
     * finishes this activity.
     */
    private void finishProcessed()
    {
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "id", remindItem.id);
        showDialog();
        PelvaraRestClient.postWithSuccess(this, "remind/contractFinish", null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack()
        {
            @Override
            public void onSuccessObject(String tag, JSONObject jsonObject)
            {
                super.onSuccessObject(tag, jsonObject);
                dismissDialog();
                EventBus.getDefault().post(new RegularizationEvent());
                App.showToast("处理完成");
                finish();
            }
        });
    }

    /**
     * Hides the HRM action buttons and shows the given text in the shared alert strip, so the same
     * action cannot be started twice from this screen.
     */
    private void showHrmAlert(String message)
    {
        llHRMLayout.setVisibility(View.GONE);
        regularizationLayout.setVisibility(View.VISIBLE);
        regularizationAlertTv.setText(message);
    }

    /**
     * Same swap as showHrmAlert, but it hides the contract action layout instead.
     */
    private void showContractAlert(String message)
    {
        llContractLayout.setVisibility(View.GONE);
        regularizationLayout.setVisibility(View.VISIBLE);
        regularizationAlertTv.setText(message);
    }

    /**
     * Sends id, type and changeDate to hrm/remind/finish; type is 1 for remind, 2 for a new date
     * and 3 for auto-regularize, and changeDate is 0 except for type 2. The success toast is
     * picked by indexing resultMessages with type, so type must stay within 0..3. Unlike
     * finishProcessed, the activity stays open afterwards.
     */
    private void finishRemind(final int type, final long changeDate)
    {
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "id", remindItem.id);
        JsonHelp.put(jsonObject, "type", type);
        JsonHelp.put(jsonObject, "changeDate", changeDate);
        showDialog();
        PelvaraRestClient.postWithSuccess(this, "hrm/remind/finish", null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack()
        {
            @Override
            public void onSuccessObject(String tag, JSONObject jsonObject)
            {
                super.onSuccessObject(tag, jsonObject);
                dismissDialog();
                EventBus.getDefault().post(new RegularizationEvent());
                App.showToast(resultMessages[type]);
            }
        });
    }

    /**
     * If the extra is missing or is not a RemindItem, remindItem stays null and no field is
     * filled. A remindType other than 1 or 2 also leaves the detail area untouched.
     */
    private void initData()
    {
        Serializable serializable;
        if (getIntent().hasExtra("_intent_remind_item") && ((serializable = getIntent().getSerializableExtra("_intent_remind_item")) instanceof RemindItem))
        {
            remindItem = (RemindItem) serializable;
        }

        if (remindItem != null)
        {
            textview_create_name.setText(remindItem.receiveUserName);
            tvMoreCreater.setText(remindItem.receiveUserName);
            textViewAcepter.setText(remindItem.remindUserName);
            tvMoreAccepter.setText(remindItem.remindUserName);
            tvData.setText(DateUtils.formatDateTime(String.valueOf(remindItem.updateTime)));
            int remindType = remindItem.remindType;
            // Contract reminders render from the intent copy alone; the entry and regularization
            // date rows are hidden because they do not apply.
            if (2 == remindType)
            {
                llContractLayout.setVisibility(View.VISIBLE);
                llInData.setVisibility(View.GONE);
                llOutData.setVisibility(View.GONE);
                name.setText(String.format("%s人事合同到期提醒", remindItem.remindUserName));
                tvContent.setText(String.format("亲爱的管理员，%s的人事合同即将在%s到期，请及时处理。",
                        remindItem.remindUserName, DateUtils.format(remindItem.contractEndDate, "MM月dd日")));
                // With status 2 the contract buttons are replaced by the alert text, so reopening
                // an answered reminder shows its result instead of the actions.
                if (2 == remindItem.status)
                {
                    showContractAlert(String.format(getResources().getString(R.string.regularization_alert_contract), remindItem.remindUserName));
                }
            } else if (1 == remindType)
            {
                // The progress dialog is shown before the request and closed in onFinish, which
                // runs on success and failure alike.
                showDialog();
                PelvaraRestClient.get(this, String.format("hrm/remind/%s", remindItem.id), null, new WbgResponseCallback<WbgResponse<RemindItem>>()
                {
                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<RemindItem> response)
                    {
                        super.onSuccess(response);
                        // The assignment replaces the intent copy with the server copy, so
                        // initView and every later dialog read the fetched values; a null payload
                        // keeps the old copy and skips initView.
                        if ((remindItem = response.data) != null)
                        {
                            initView();
                        }
                    }
                });
            }
        }
    }

    /**
     * LayoutTransition needs API 11, hence the annotation. The date picker starts at today's date,
     * and the HRM action buttons appear only when receiveType is 2.
     */
    @TargetApi(11)
    private void initView()
    {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mainView.setLayoutTransition(new LayoutTransition());
        if (2 == remindItem.receiveType)
        {
            llHRMLayout.setVisibility(View.VISIBLE);
        } else
        {
            llHRMLayout.setVisibility(View.GONE);
        }

        if (remindItem != null)
        {
            name.setText(String.format("%s试用期到期转正提醒", remindItem.remindUserName));
            tvContent.setText(String.format("亲爱的管理员，%s试用期时间即将在%s结束，请及时进行转正评估。",
                    remindItem.remindUserName, DateUtils.format(remindItem.contractEndDate, "MM月dd日")));
            entryDate.setText(DateUtils.formatDate(String.valueOf(remindItem.remindUserJoinAt)));
            regularizationDate.setText(DateUtils.formatDate(String.valueOf(remindItem.remindUserRegularDate)));

            // Status 2 means a response was already recorded, and type 1, 2 or 3 picks the same
            // alert text that the matching dialog sets, so the screen looks the same after a
            // reopen as right after the action.
            if (2 == remindItem.status)
            {
                switch (remindItem.type)
                {
                    case 1:
                        showHrmAlert(String.format(getResources().getString(R.string.regularization_alert),
                                remindItem.remindUserName));
                        break;
                    case 2:
                        showHrmAlert(getResources().getString(R.string.regularization_change_time_alert));
                        break;
                    case 3:
                        String accepterName = remindItem.finishUserName;
                        // When the current account is the one that finished the reminder, its name
                        // is replaced by a second-person word in the alert.
                        if (Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)))
                        {
                            accepterName = "你";
                        }
                        showHrmAlert(String.format(getResources().getString(R.string.regularization_auto_change_alert), accepterName));
                        break;
                }
            }
        }
    }

    /**
     * Puts the item into the extra read by initData; RemindItem must be Serializable for putExtra
     * to accept it.
     */
    public static void navHrmRegularizationActivity(Context context, RemindItem remindItem)
    {
        Intent intent = new Intent(context, HrmRegularizationActivity.class);
        intent.putExtra("_intent_remind_item", remindItem);
        context.startActivity(intent);
    }

    /**
     * Closes the screen without telling the server anything.
     */
    @OnClick(R.id.tvKnown)
    public void onClickKnown()
    {
        finish();
    }

    /**
     * Marks the contract reminder handled on the server.
     */
    @OnClick(R.id.tvProcessed)
    public void onClickProcessed()
    {
        finishProcessed();
    }

    /**
     * Swaps the collapsed info row for the expanded one; onClickTextViewHint undoes the swap.
     */
    @OnClick(R.id.textview_more_info)
    public void onClickTextViewOpen()
    {
        layoutHideInfo.setVisibility(View.GONE);
        layoutMoreInfo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.textview_hide_info)
    public void onClickTextViewHint()
    {
        layoutHideInfo.setVisibility(View.VISIBLE);
        layoutMoreInfo.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_regularization_alert)
    public void onClickAlert()
    {
        // Built once; the message uses remindItem.remindUserName as it is at first click.
        if (remindDialog == null)
        {
            remindDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format("提醒%s填写转正申请", remindItem.remindUserName))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // The alert is shown before the request returns, so the buttons
                            // disappear even if the post later fails.
                            showHrmAlert(String.format(getResources().getString(R.string.regularization_alert),
                                    remindItem.remindUserName));
                            finishRemind(1, 0);
                        }
                    })
                    .create();
        }
        if (!remindDialog.isShowing())
        {
            remindDialog.show();
        }
    }

    @OnClick(R.id.tv_regularization_auto_change)
    public void onClickAutoChange()
    {
        if (autoChangeDialog == null)
        {
            autoChangeDialog = new AlertDialog.Builder(this)
                    .setMessage("转正日到期将自动转正")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // This branch formats the alert with receiveUserName, while initView
                            // formats the same string with finishUserName.
                            showHrmAlert(String.format(getResources().getString(R.string.regularization_auto_change_alert),
                                    remindItem.receiveUserName));
                            finishRemind(3, 0);
                        }
                    })
                    .create();
        }
        if (!autoChangeDialog.isShowing())
        {
            autoChangeDialog.show();
        }
    }

    @OnClick(R.id.tv_regularization_alert_change_time)
    public void onClickChangeTime()
    {
        if (changeTimeDialog == null)
        {
            changeTimeDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format("重新设定%s的转正日期", remindItem.remindUserName))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // dateChosen is reset here so the next onDateSet call is accepted; the
                            // picker is shown only if initView has already built it.
                            if (datePickerDialog != null && !datePickerDialog.isShowing())
                            {
                                dateChosen = false;
                                datePickerDialog.show();
                            }
                        }
                    })
                    .create();
        }
        if (!changeTimeDialog.isShowing())
        {
            changeTimeDialog.show();
        }

    }

    /**
     * ButterKnife.bind must follow setContentView so the views exist, and initData runs last
     * because it writes into the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_regularization_activity_layout);
        initToolbar();
        ButterKnife.bind(this);
        setTitle("人事管理");
        initData();
    }

    /**
     * Only the first callback after each show is acted on, so a second delivery cannot send a
     * duplicate change. monthOfYear is zero-based like Calendar.MONTH, so picking the 5th of March
     * gives set(year, 2, 5) and sends midnight of that day, local time, in millis as changeDate
     * with type 2.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        if (!dateChosen)
        {
            dateChosen = true;
            showHrmAlert(getResources().getString(R.string.regularization_change_time_alert));
            calendar.clear();
            calendar.set(year, monthOfYear, dayOfMonth);
            finishRemind(2, calendar.getTimeInMillis());
        }
    }
}
