/*
 * Shows a customer's owner and joint follow-up users, and sends the requests that fetch the
 * people, add or remove joint users, or change the owner. The principal record comes from the
 * launching intent; when it is absent, a request is sent by customer id. ensureCoverLayout fills
 * the owner header from local user and organization data and passes the principal's id list to
 * showFollowUpUsers, which rebuilds the adapter's list and the title count. The static
 * deleteFollowUpUser and appendFollowUpUsers helpers act on a given activity instance, and picker
 * results arrive in onActivityResult. On back, the adapter's current users are written into the
 * principal and returned as the result.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.adapter.JointFollowUpAdapter;
import com.pelvara.oa.crm.model.CustomerPrincipal;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CrmNet.AddFollowUpPeopleApi;
import com.pelvara.oa.net.CrmNet.DeleteFollowUpPeopleApi;
import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerOwnerApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MyGridView;
import com.pelvara.uicomp.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// 合作负责人
public class JointFllowUpPeopleActivity extends RootActivity {

    /**
     * Customer whose people are shown. It is 0 when the intent lacks the extra, and it is sent
     * unchanged in each request this class makes.
     */
    long customerId;
    private ImageView ownerAvatarView;
    private TextView ownerNameView;
    private TextView departmentView;
    private TextView jointTitleView;
    private DisplayImageOptions displayOptions;

    View modifyOwnerView;
    JointFollowUpAdapter adapter;
    /**
     * Holds the owner, the joint-user ids and the permission flags. It is null until the intent or
     * the fetch supplies it, and showFollowUpUsers reads its owner field, so it must be set before
     * that method runs.
     */
    CustomerPrincipal customerPrincipal;

    /**
     * Request code checked in onActivityResult for the result that carries selectedContacts.
     */
    static final int CONACTS_REQUEST = 1000;
    private DialogClickListener ownerClickListener = new OwnerClickListener(this);

    /**
     * 删除联合跟进人
     */
    static void deleteFollowUpUser(JointFllowUpPeopleActivity activity, User user) {
        activity.showLoading();
        // The user id string is parsed to Long, so a non-numeric id throws here after the loading
        // indicator is already shown.
        DeleteFollowUpPeopleApi api = new DeleteFollowUpPeopleApi(activity.customerId, Long.valueOf(user.getUserId()));
        new PelvaraHttpResponseHandler(activity, api, new DeleteUserCallback(activity, user));
        PelvaraRestClient.execute(api);
    }

    /**
     * 追加联合跟进人
     */
    static void appendFollowUpUsers(JointFllowUpPeopleActivity activity, List<Integer> listIds) {
        // replace is false, so the ids are appended to the adapter's current users instead of
        // replacing them, and ids already listed are added again.
        activity.showFollowUpUsers(listIds, false);
    }

    public static Intent createIntent(Context context, long customerId, CustomerPrincipal customerPrincipal) {
        Intent intent = new Intent(context, JointFllowUpPeopleActivity.class);
        // These keys must match the ones read in onCreate.
        intent.putExtra("principal", customerPrincipal);
        intent.putExtra("customerid", customerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crm_jointfollowup_people);
        // 返回
        findViewById(R.id.titlebar_back_btn)
                     .setOnClickListener(new BackClickListener(JointFllowUpPeopleActivity.this));
        // 负责人数据
        customerPrincipal = (CustomerPrincipal) getIntent().getSerializableExtra("principal");
        customerId = getIntent().getLongExtra("customerid", 0);
        // Without a principal, the request starts before the view fields below are assigned, and
        // ensureCoverLayout then only sets the title.
        if (null == customerPrincipal) { // 网络读取
            showLoading();
            GetFollowUpPeopleApi api = new GetFollowUpPeopleApi(Long.toString(this.customerId));
            new PelvaraHttpResponseHandler(this, api, new FetchPrincipalsCallback(this));
            PelvaraRestClient.execute(api);
        }

        // 标题
        jointTitleView = (TextView) findViewById(R.id.activity_title);
        // 负责人头像
        ownerAvatarView = (ImageView) findViewById(R.id.crm_owner_avatar);
        // 负责人名称
        ownerNameView = (TextView) findViewById(R.id.crm_owner_name);
        // 负责人部门
        departmentView = (TextView) findViewById(R.id.crm_owner_department);
        // 修改负责人
        modifyOwnerView = findViewById(R.id.crm_customer_item_owner);
        modifyOwnerView.setOnClickListener(ownerClickListener);
        // 联合跟进人列表
        MyGridView jointFollowUpListView = findViewById(R.id.crm_joint_list);
        // The adapter gets owner id 0 when no principal is known yet.
        adapter = new JointFollowUpAdapter(this, customerPrincipal == null ? 0 : customerPrincipal.owner);
        jointFollowUpListView.setAdapter(adapter);
        final BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
        // A missing, failed or empty avatar URL shows the default people icon, and images are
        // cached in memory and on disk as RGB_565 bitmaps.
        displayOptions =
            new DisplayImageOptions.Builder().displayer(displayer)
                                             .showStubImage(R.drawable.icon_default_people)
                                             .showImageOnFail(R.drawable.icon_default_people)
                                             .showImageForEmptyUri(R.drawable.icon_default_people)
                                             .cacheInMemory()
                                             .cacheOnDisc()
                                             .bitmapConfig(Bitmap.Config.RGB_565)
                                             .build();
        // Runs last because it writes to the views and display options assigned above.
        ensureCoverLayout();
    }

    /**
     * 布局刷新
     */
    final void ensureCoverLayout() {
        // With no principal only the title is set, and it reads (1人) because the owner is always
        // counted.
        if (null == customerPrincipal) {
            updateTitleCount();
        } else {
            final UserModel userModel = UserModel.getInstance(this);
            final String ownerId = Integer.toString(customerPrincipal.owner);
            final User user = userModel.queryUserByUserId(ownerId);
            // avatar
            final String downloadUrl = (user == null) ? "" : user.getAvatar() + "/small";
            ImageLoader.getInstance().displayImage(downloadUrl, ownerAvatarView, displayOptions);
            // name
            final CharSequence ownerName = (null == user) ? "" : user.getFullname();
            ownerNameView.setText(ownerName);
            // department
            if (null != user && !TextUtils.isEmpty(user.getAllDepartmentIds())) {
                final StringBuilder builder = new StringBuilder();
                final String departmentIds = user.getAllDepartmentIds();
                try {
                    // departmentIds is a JSON array of ids. parseDepartments reduces it to the
                    // deepest departments, and only entries with a parent id are named, each
                    // followed by '、'. For example, departments A and B build "A、B、", and the
                    // trailing separator is removed below to give "A、B".
                    final JSONArray array = new JSONArray(departmentIds);
                    final List<Organization> organizationList = parseDepartments(array);
                    for (final Organization organization : organizationList) {
                        if (null != organization && !TextUtils.isEmpty(organization.getParentId())) {
                            builder.append(organization.getFullname()).append('、');
                        }
                    }
                }
                catch (JSONException e) {
                    // A malformed array leaves the builder empty, so the department text is set to
                    // an empty string.
                    e.printStackTrace();
                }
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '、') { // 最后一个逗号删掉
                    builder.deleteCharAt(builder.length() - 1);
                }
                departmentView.setText(builder.toString());
            }
            // modify owner
            modifyOwnerView.setVisibility((customerPrincipal.isModifyOwner == 1) ? View.VISIBLE : View.GONE);
            // users
            showFollowUpUsers(customerPrincipal.principals, true);
        }
    }

    /**
     * @param array
     *            部门ID实例
     *
     * @return 用户的部门实例
     *
     * @see Organization
     */
    private List<Organization> parseDepartments(final JSONArray array) {
        // For each id, every other id in the array that equals its parent id has its organization
        // added to deleteList. removeAll then drops entries equal to those parents, leaving the
        // deepest departments. Example: with ids ["10","20"] where 20's parent is 10, organization
        // 10 is collected and only 20 is kept.
        final int len = array.length();
        final List<Organization> departmentList = new ArrayList<Organization>(len);
        final List<Organization> deleteList = new ArrayList<Organization>(len);
        try {
            for (int i = 0; i < len; ++i) {
                final Organization organization =
                    OrganizationModel.getInstance(this).queryOrganization(array.getString(i));
                // A null lookup result is still added, and the caller skips null entries.
                departmentList.add(organization);
                for (int j = 0; j < len; ++j) {
                    if (j != i && null != organization && TextUtils.equals(organization.getParentId(), array.getString(j))) {
                        deleteList.add(OrganizationModel.getInstance(this).queryOrganization(array.getString(j)));
                    }
                }
            }
        }
        catch (JSONException e) {
            // A JSONException stops the scan but keeps the departments found so far.
            e.printStackTrace();
        }
        departmentList.removeAll(deleteList);

        return departmentList;
    }

    /**
     * 显示联合跟进人
     *
     * @param listIds
     *            联合跟进人ID
     * @param replace
     *            是否替换
     */
    final void showFollowUpUsers(final List<Integer> listIds, final boolean replace) {
        // The adapter's own list is cleared or extended in place, so the same list object is kept
        // unless it was null.
        ArrayList<User> userList = adapter.getUserList();
        if (null == userList) {
            userList = new ArrayList<User>();
        }
        else if (replace) {
            userList.clear();
        }
        if (null != listIds) {
            final UserModel model = UserModel.getInstance(this);
            for (final int id : listIds) {
                // Owner ids are skipped because the owner is shown in the header and counted
                // separately in the title. Ids with no local user are skipped too.
                if (id != customerPrincipal.owner) {
                    final User user = model.queryUserByUserId(Integer.toString(id));
                    if (null != user) {
                        userList.add(user);
                    }
                }
            }
        }
        adapter.setUserList(userList);
        adapter.isOwer = (customerPrincipal.isModifyJoint == 1);
        adapter.setListener(new AdapterListener(this));
        adapter.notifyDataSetChanged();
        // 更新UI
        updateTitleCount();
    }

    /**
     * 更新标题联合跟进人个数
     */
    final void updateTitleCount() {
        int count = 0;
        if (null != adapter && null != adapter.getUserList()) {
            count = adapter.getUserList().size();
        }
        // The owner adds one to the joint-user count, so three listed users give 联合跟进人(4人).
        CharSequence format = "联合跟进人(" + (count + 1) + "人)";
        jointTitleView.setText(format);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The selectedContacts result is converted to users and sent as an add request. resultCode
        // is not checked, only that data and its extras exist.
        if (requestCode == CONACTS_REQUEST && data != null) {
            if (null != data.getExtras()) {
                final ArrayList result = (ArrayList) data.getSerializableExtra("selectedContacts");
                final ArrayList<User> changedUsers =
                    UserModel.getInstance(JointFllowUpPeopleActivity.this).convertToUserList(result);
                showLoading();
                AddFollowUpPeopleApi api = new AddFollowUpPeopleApi(Long.toString(customerId), changedUsers);
                new PelvaraHttpResponseHandler(this, api, new AddPeopleCallback(this));
                PelvaraRestClient.execute(api);
            }
        }
        // Request code 4116 carries one chosen user in back_one_user, and that user's id is sent
        // as the new owner through UpdateCustomerOwnerApi.
        if (requestCode == 4116 && data != null && data.hasExtra("back_one_user")) {
            final User user = (User) data.getSerializableExtra("back_one_user");
            final Long newOwnerId = Long.valueOf(user.getUserId());
            showLoading();
            UpdateCustomerOwnerApi api = new UpdateCustomerOwnerApi(customerId, newOwnerId);
            new PelvaraHttpResponseHandler(this, api, new UpdateOwnerCallback(this));
            PelvaraRestClient.execute(api);
        }
    }

    @Override
    public void onBackPressed() {
        // The principal's id list is rebuilt from the adapter so the caller receives the users as
        // currently listed. A user id that is not numeric throws on Integer.valueOf.
        if (null != adapter && null != customerPrincipal) {
            final List<User> userList = adapter.getUserList();
            if (null != userList) {
                if (null == customerPrincipal.principals) customerPrincipal.principals = new ArrayList<Integer>(userList.size());
                customerPrincipal.principals.clear();
                for (final User user : userList) {
                    customerPrincipal.principals.add(Integer.valueOf(user.getUserId()));
                }
            }
        }
        final Intent data = new Intent();
        // With no principal, a null extra is returned with RESULT_OK.
        data.putExtra("principal", customerPrincipal);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

}
