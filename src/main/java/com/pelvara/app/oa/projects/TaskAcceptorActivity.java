/*
 * Shows a task's current acceptor and lets a permitted user replace it. The caller passes the
 * current acceptor, task id, permission value and allowed member ids through the intent. onCreate
 * fills the header from that data and wires the update button to a single-select contact picker,
 * limited to the members when any are given. Picking someone leads to a confirmation dialog, then
 * a POST to the server. On a non-null response the header is refreshed, an OnTaskChangedEvent is
 * posted on the default EventBus, and the screen closes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class TaskAcceptorActivity extends BaseActivity {

    @BindView(R.id.mHeadIcon)
    SimpleDraweeView mHeadIcon;
    @BindView(R.id.mUserName)
    TextView mUserName;

    @BindView(R.id.bottom_bar)
    FrameLayout bottomBar;
    @BindView(R.id.btn_update)
    Button btnUpdate;

    private String taskId;
    /**
     * Current acceptor; set from the intent on create and replaced by the server's createdByIdInfo
     * after a successful update.
     */
    private UserMeta userMeta;
    /**
     * Ids that may be picked as acceptor; null or empty leaves the picker on its default contact
     * source.
     */
    private Long[] memberIds;

    /**
     * Builds and shows the confirmation dialog after a 100 ms delay instead of directly inside the
     * picker callback. Only the positive button has a callback, so cancelling sends nothing.
     */
    private void confirmAcceptor(final long userId) {
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(TaskAcceptorActivity.this);
                builder.content(getString(R.string.task_acceptor_toast));
                builder.positiveText(R.string.confirm);
                builder.negativeText(R.string.cancel);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateAcceptor(userId);
                    }
                });
                builder.build().show();
            }
        }, 100);
    }

    /**
     * Sends the task id as "id" and the chosen user as "createdById". A progress dialog is shown
     * first and dismissed in onFinish. Errors only show the server message as a toast and keep the
     * screen open.
     */
    final void updateAcceptor(long userId) {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", taskId);
            obj.addProperty("createdById", userId);
            showDialog();
            BaseBodyRequest request = PelvaraRestClient.post("project/projects/surveyor/update");
            request.body(obj.toString());
            ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
                @Override
                public void onSuccess(WbgResponse<BasicDetailModel> response) {
                    BasicDetailModel data = response.data;
                    // A success without data leaves the old acceptor displayed and does not finish
                    // or notify listeners.
                    if (data == null) {
                        return;
                    }
                    userMeta = data.createdByIdInfo;
                    setUserInfo();
                    // Only the task id is filled in the event, so listeners can reload that task.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(null, null, taskId));
                    finish();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    showToast(errMsg);
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when userMeta is null, so a missing "user_meta" extra leaves the header views
     * as the layout defines them.
     */
    private void setUserInfo() {
        if (userMeta != null) {
            mUserName.setText(userMeta.fullname);
            mHeadIcon.setImageURI(userMeta.avatar);
        }
    }

    /**
     * Entry point that packs the extras onCreate reads back. The key strings here must match the
     * ones used there.
     */
    public static void startAction(Context context, UserMeta userMeta, String taskId, int userPermission, Long[] members) {
        Intent intent = new Intent(context, TaskAcceptorActivity.class);
        intent.putExtra("user_meta", userMeta);
        intent.putExtra("taskId", taskId);
        intent.putExtra("userPermission", userPermission);
        // The Long[] is converted to a primitive long[] for the intent. onCreate converts it back
        // with CollectionUtils.toObject.
        intent.putExtra("members", CollectionUtils.toPrimitive(members));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_acceptor_activity);
        ButterKnife.bind(this);

        initToolbar();
        setTitle(getString(R.string.task_acceptor));
        taskId = getIntent().getStringExtra("taskId");
        // The extra is read as Serializable, so the UserMeta passed to startAction must travel
        // that way.
        userMeta = (UserMeta) getIntent().getSerializableExtra("user_meta");
        setUserInfo();
        memberIds = CollectionUtils.toObject(getIntent().getLongArrayExtra("members"));
        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam(getString(R.string.task_update_acceptor), new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int depID) {
                        // Only the first selected id is used. An empty or null selection closes
                        // the picker without any dialog.
                        if (ids != null && ids.size() > 0) {
                            confirmAcceptor(ids.get(0));
                        }
                        // Returning true regardless of the selection count.
                        return true;
                    }
                });
                if (memberIds != null && memberIds.length > 0) {
                    //参与人指定为特定的几个人
                    contactBookParam.sourceItems = ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(memberIds));
                }
                ContactBookActivity.runActivity(TaskAcceptorActivity.this, contactBookParam);
            }
        });
        // Defaults to 0 when the extra is absent. The bottom bar, which holds the update button,
        // is shown only when TaskUtils.isFlag21 accepts this value.
        int userPermission = getIntent().getIntExtra("userPermission", 0);
        bottomBar.setVisibility(TaskUtils.isFlag21(userPermission) ?
                View.VISIBLE : View.GONE);
    }
}
