/*
 * Lets a user grant, change or remove another user's admin role and the departments it covers.
 * onCreate reads the target user id from the intent and starts two requests. loadManagedDeparts
 * turns the list from security/dept/manager/my into a parent-keyed map (departsByParent) and then
 * a flattened, indented tree (allDeparts). loadManageRange fills selectedDeparts and the label
 * with the user's current range. The range row hands allDeparts and the chosen ids to
 * ChooseParentOrgActivity, whose callback replaces selectedDeparts. The toolbar action then saves,
 * using hasManageRange (set only by updateManageLabel) to choose between PUT and POST.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSetAdminActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_USER = "user";

    /**
     * Maps a parent department id to its direct children. It stays null until groupDepartsByParent
     * runs, and getChildDeparts guards against that.
     */
    LongSparseArray<ArrayList<DepartObj>> departsByParent;

    /**
     * True once the server holds a range for this user, from loadManageRange or a successful save.
     * saveAdminRoles then sends PUT to the range URL instead of POST.
     */
    private boolean hasManageRange;
    private View rangeRow;
    private TextView nameText;
    private View cancelRow;
    private TextView manageLabel;
    private View cancelAdmin;
    private UserObj user;
    /**
     * Flattened, weight-sorted tree offered in the picker. It is null until loadManagedDeparts
     * succeeds, and onClick refuses to open the picker until then.
     */
    private ArrayList<DepartObj> allDeparts;
    /**
     * Departments in the chosen range. Null means no range, and saveAdminRoles then refuses to
     * save. A picker result with no ids leaves an empty list, which is sent as an empty roleRanges
     * array.
     */
    private ArrayList<DepartObj> selectedDeparts;

    /**
     * Only one root is tried. If any department has parent id 0, the tree starts there; otherwise
     * it starts under the account's organization id. Departments under any other parent are left
     * out of the result.
     */
    private ArrayList<DepartObj> buildRootDepartList() {
        Long rootParentId = StringUtils.toLong(Account.getInstance().getOrganizationId());
        if (departsByParent.indexOfKey(0L) >= 0) {
            return flattenDepartTree(0L, 0);
        }
        return flattenDepartTree(rootParentId, 0);
    }

    /**
     * Depth-first preorder: each child is followed by its whole subtree, and nLevel records its
     * depth. For example, with 0→[A], A→[B,C] and B→[D], the result is A(0), B(1), D(2), C(1). The
     * sort runs on the lists stored in departsByParent, so it reorders them in place.
     */
    private ArrayList<DepartObj> flattenDepartTree(Long parentId, int nLevel) {
        ArrayList<DepartObj> arRet = new ArrayList<>();
        ArrayList<DepartObj> subItems = getChildDeparts(parentId);
        Contact.sortDepartByWeight(subItems);
        for (int i = 0; i < subItems.size(); i++) {
            DepartObj dept = subItems.get(i);
            dept.nLevel = nLevel;
            arRet.add(dept);
            arRet.addAll(flattenDepartTree(dept.getId(), nLevel + 1));
        }
        return arRet;
    }

    /**
     * Sends roleTemplate 1 with no roleRanges to security/employee/role. On success the label is
     * cleared and hasManageRange becomes false. On failure it shows the error and closes the
     * screen.
     */
    private void cancelAdmin() {
        App.showLoading("请稍候");
        PelvaraRestClient.IHttpResult cb = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray responseArray, String tag) {
                App.hideLoading();
                if (error == null) {
                    updateManageLabel(false, null);
                } else {
                    App.showToast(error);
                    finish();
                }
            }
        };

        String dataStr = String.format("{\n" +
                "    \"userIds\": [%d],\n" +
                "    \"roleTemplate\": 1\n" +
                "  }", user.getId());

        PelvaraRestClient.put(this, "security/employee/role", null, dataStr, cb);
    }

    /**
     * Rebuilds the map from scratch on each call. Children keep the order they had in the input;
     * sorting by weight happens later in flattenDepartTree.
     */
    private void groupDepartsByParent(List<DepartObj> depts) {
        departsByParent = new LongSparseArray<>();
        for (DepartObj dept : depts) {
            Long parentId = dept.getParentId();
            if (departsByParent.indexOfKey(parentId) >= 0) {
                ArrayList<DepartObj> departs = departsByParent.get(parentId);
                departs.add(dept);
            } else {
                ArrayList<DepartObj> arDepts = new ArrayList<>();
                arDepts.add(dept);
                departsByParent.put(parentId, arDepts);
            }
        }
    }

    /**
     * The body lists the chosen ids joined by commas. For example, departments 12 and 34 give
     * "roleRanges": [12,34]. Both branches build the same body; only the HTTP verb and URL differ.
     */
    private void saveAdminRoles() {
        if (user == null)
            return;

        if (selectedDeparts == null) {
            App.showToast("请选择管理范围");
            return;
        }

        App.showLoading("请稍候");
        PelvaraRestClient.IHttpResult cb = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray responseArray, String tag) {
                App.hideLoading();
                if (error == null) {
                    // Marks the range as stored on the server, so a later save on this screen
                    // takes the PUT branch.
                    updateManageLabel(true, selectedDeparts);
                    App.showToast("设置成功");
                } else {
                    // Errors appear in a one-button dialog, and the screen stays open so the user
                    // can retry.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(ContactSetAdminActivity.this);
                    builder.content(error);
                    builder.negativeText("");
                    builder.positiveText("我知道了");
                    builder.build().show();
                }
            }
        };

        StringBuilder strRanges = new StringBuilder();

        for (DepartObj dept : selectedDeparts) {
            if (strRanges.length() > 0) {
                strRanges.append(",");
            }
            strRanges.append(dept.getId());
        }

        String dataStr;
        String url;
        if (hasManageRange) {
            dataStr = String.format("{\n" +
                    "        \"userIds\": [%d],\n" +
                    "        \"roleRanges\": [%s],\n" +
                    "        \"roleTemplate\": 1\n" +
                    "    }", user.getId(), strRanges.toString());
            url = "security/employee/role/range";
            PelvaraRestClient.put(this, url, null, dataStr, cb);
        } else {
            dataStr = String.format("{\n" +
                    "        \"userIds\": [%d],\n" +
                    "        \"roleRanges\": [%s],\n" +
                    "        \"roleTemplate\": 1\n" +
                    "    }", user.getId(), strRanges.toString());
            url = "security/employee/role";
            PelvaraRestClient.post(this, url, null, dataStr, cb);
        }
    }

    /**
     * Returns the list stored in the map, so callers that change it change the map. A fresh empty
     * list is returned for leaf departments or before the map exists.
     */
    private ArrayList<DepartObj> getChildDeparts(Long parentId) {
        if (departsByParent != null && departsByParent.indexOfKey(parentId) >= 0)
            return departsByParent.get(parentId);

        return new ArrayList<>();
    }

    /**
     * Shows a loading indicator. On success it replaces both departsByParent and allDeparts; on
     * error it shows a toast and closes the screen.
     */
    private void loadManagedDeparts() {
        App.showLoading("请稍候");
        PelvaraRestClient.IHttpResult cb = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray responseArray, String tag) {
                App.hideLoading();
                if (null == error) {
                    ArrayList<DepartObj> depts = new ArrayList<>();
                    JSONArray items = JsonHelp.getJSONArray(response, "items");
                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = JsonHelp.getJSONObject(items, "" + i);
                        // Each item goes through its JSON string into AddressBookModel, so
                        // DepartObj.initWithData can read parentId, weight and the other fields.
                        AddressBookModel model = Convert.fromJson(item.toString(), AddressBookModel.class);
                        final DepartObj dept = new DepartObj();
                        dept.initWithData(model);
                        depts.add(dept);
                    }
                    groupDepartsByParent(depts);
                    allDeparts = buildRootDepartList();
                } else {
                    App.showToast(error);
                    finish();
                }
            }
        };

        JSONObject jsData = new JSONObject();
        JSONArray arViewRoles = new JSONArray();
        JsonHelp.append(arViewRoles, 1);
        JsonHelp.put(jsData, "viewRoles", arViewRoles);
        String str = jsData.toString();

        String url = "security/dept/manager/my";
        PelvaraRestClient.post(this, url, null, str, cb);
    }

    /**
     * Runs in parallel with loadManagedDeparts and shows no loading indicator. On error it only
     * shows a toast and leaves the screen open.
     */
    private void loadManageRange() {
        PelvaraRestClient.IHttpResult cb = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray responseArray, String tag) {
                if (null == error) {
                    ArrayList<DepartObj> depts = new ArrayList<>();
                    JSONArray items = JsonHelp.getJSONArray(response, "items");
                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject item = JsonHelp.getJSONObject(items, "" + i);
                        AddressBookModel model = Convert.fromJson(item.toString(), AddressBookModel.class);
                        final DepartObj dept = new DepartObj();
                        dept.initWithData(model);
                        depts.add(dept);
                    }

                    // Assigned before updateManageLabel runs. For an empty result,
                    // updateManageLabel(false, null) resets this field to null again.
                    selectedDeparts = depts;
                    if (depts.size() > 0) {
                        updateManageLabel(true, depts);
                    } else {
                        updateManageLabel(false, null);
                    }
                } else {
                    App.showToast(error);
                }
            }
        };

        String data = "{\"viewRoles\": [1]}";
        String url = "security/dept/manager/range/" + user.getId();
        PelvaraRestClient.post(this, url, null, data, cb);
    }

    /**
     * When hasRange is true, depts must be non-null; the names are joined with "、". When it is
     * false, the selection is dropped and the cancel row is hidden.
     */
    private void updateManageLabel(boolean hasRange, List<DepartObj> depts) {
        hasManageRange = hasRange;
        if (hasRange) {
            cancelRow.setVisibility(View.VISIBLE);
            StringBuilder strRet = new StringBuilder();
            for (DepartObj dept : depts) {
                if (strRet.length() > 0) {
                    strRet.append("、");
                }

                strRet.append(dept.getFullName());
            }
            manageLabel.setText(strRet.toString());
        } else {
            selectedDeparts = null;
            // INVISIBLE rather than GONE, so the row keeps its space and the layout does not
            // shift.
            cancelRow.setVisibility(View.INVISIBLE);
            manageLabel.setText("");
        }
    }

    private void initView() {
        setTitle("资料设置");
        rangeRow = findViewById(R.id.range_row);
        cancelRow = findViewById(R.id.cancelRow);
        cancelAdmin = findViewById(R.id.cancel_admin);
        nameText = findViewById(R.id.name);
        manageLabel = findViewById(R.id.manageLabel);
        rangeRow.setOnClickListener(this);
        cancelAdmin.setOnClickListener(this);
    }

    /**
     * The id travels as a String extra, and onCreate casts getSerializableExtra back to String.
     */
    public static void runActivity(Context context, String sid) {
        Intent it = new Intent(context, ContactSetAdminActivity.class);
        it.putExtra(INTENT_USER, sid);
        context.startActivity(it);
    }

    @Override
    public void onClick(View view) {
        if (view == rangeRow) {
            if (allDeparts == null) {
                App.showToast("正在获取部门数据，请稍后...");
                return;
            }
            ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
            param.departs = allDeparts;
            param.multiSelect = true;

            // Preselection uses ids only, so departments loaded by loadManageRange match the
            // separate objects in allDeparts.
            if (selectedDeparts != null) {
                ArrayList<Long> preselectedIds = new ArrayList<>();
                for (DepartObj dept : selectedDeparts) {
                    preselectedIds.add(dept.getId());
                }
                param.preselectedIds = preselectedIds;
            }

            // Maps the returned ids back to objects in allDeparts, in the order the ids arrive;
            // ids with no match are skipped. hasManageRange is not changed here, so the save verb
            // still follows what the server last reported.
            param.callback = new ChooseParentOrgActivity.ISelectDeparts() {
                @Override
                public boolean onSelected(List<Long> ids) {
                    selectedDeparts = new ArrayList<>();
                    StringBuilder strLabel = new StringBuilder();
                    for (Long id : ids) {
                        for (DepartObj dept : allDeparts) {
                            if (dept.getId() == id) {
                                selectedDeparts.add(dept);

                                if (strLabel.length() > 0) {
                                    strLabel.append("、");
                                }

                                strLabel.append(dept.getFullName());
                                break;
                            }
                        }
                    }

                    manageLabel.setText(strLabel.toString());
                    return true;
                }
            };

            ChooseParentOrgActivity.runActivity(this, param);
        } else if (view == cancelAdmin) {
            cancelAdmin();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_set_admin);
        initToolbar();
        initView();

        // The user object is used right away with no null check, so a valid id is expected in the
        // intent.
        user = UserObj.fromUserId((String) getIntent().getSerializableExtra(INTENT_USER));
        nameText.setText(user.getFullName());
        loadManagedDeparts();
        loadManageRange();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving starts a request and the screen stays open; the event still passes on to the
        // superclass.
        if (item.getItemId() == R.id.next_step) {
            saveAdminRoles();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title is set each time the menu is prepared, replacing the one from the inflated
        // menu.
        menu.findItem(R.id.next_step).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }
}
