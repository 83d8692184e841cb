/*
 * Builds option lists for single-choice and multi-choice pickers and opens ProjectSingleActivity
 * or ProjectMutiSelectActivity with them, one public method per field being edited. Each list is
 * wrapped with a title and the current selection in a SelectData and launched under a fixed
 * request code (4096, 4097, 4104, 4105, 100, 102 to 105, 107, 109), except the dictionary picker,
 * whose code comes from the caller. Some pickers are built from fixed local options. Others first
 * fetch data through ProjectDataSourceImpl or a PelvaraRestClient GET request and open the picker
 * from the success callback. One lazily created instance is reached through getInstance.
 */
package com.pelvara.app.oa.projects.utils;

import android.app.Activity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类说明：编辑项目配置
 */
public class ProjectSingleHelper {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    public static ProjectSingleHelper instance;

    private ProjectSingleHelper() {
    }

    /**
     * A null model does nothing. A non-null boards list, even an empty one, opens the picker
     * without a network call; only a null list triggers loading.
     */
    public void selectBoard(Activity activity, SelectProjectModel model) {
        if (model != null) {
            if (model.boards != null) {
                showBoardSelect(activity, model);
            } else {
                loadBoardsAndShow(activity, model);
            }
        }
    }

    private void showBoardSelect(Activity activity, SelectProjectModel model) {
        // With no current board the selection is "0"; otherwise it is the board id as text, for
        // example board id 12 gives "12".
        SelectData data = new SelectData("所属任务版", convertBoards(model.boards)
                , (model.board != null ? String.valueOf(model.board.id) : "0"));
        ProjectSingleActivity.startAction(activity, data, 4105);
    }

    private void loadBoardsAndShow(final Activity activity, final SelectProjectModel model) {
        try {
            // The loaded boards are stored back on model.boards, so a later selectBoard call on
            // the same model skips this request.
            new ProjectDataSourceImpl(model.id).loadTaskBoards(String.valueOf(model.id), new ProjectDataSource.LoadDataCallback<List<MutiSelectModel>>() {
                @Override
                public void succeed(List<MutiSelectModel> result) {
                    if (result != null) {
                        model.boards = convertToBoardModels(result);
                        showBoardSelect(activity, model);
                    } else {
                        // A null result shows a toast instead of opening the picker; an empty
                        // non-null list still opens it.
                        App.showToast("此项目无任务版");
                    }
                }

                @Override
                public void fail(String code, String errMsg) {
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the load are only printed, with no toast, so the
            // user sees no picker and no message.
            e.printStackTrace();
        }
    }

    /**
     * Converts picker entries back to boards, turning each text id into a long through
     * StringUtils.toLong.
     */
    private List<SelectProjectModel.Board> convertToBoardModels(List<MutiSelectModel> data) {
        List<SelectProjectModel.Board> boards = new ArrayList<>();
        for (MutiSelectModel model : data) {
            boards.add(new SelectProjectModel.Board(StringUtils.toLong(model.getId()), model.getTitle()));
        }
        return boards;
    }

    /**
     * Offers ids "0", "1" and "2" from buildPriorityOptions; the passed priority string is the
     * preselected id.
     */
    public void showPrioritySelect(Activity activity, String priority) {
        SelectData data = new SelectData(
                "优先级",
                buildPriorityOptions(),
                priority);
        ProjectSingleActivity.startAction(activity, data, 4104);
    }


    /**
     * Fetches second-level supplier dictionary entries for typeNum and opens the picker under
     * request code 103 with ids as the selection.
     */
    public void showSupplierDictSelect(final BaseActivity activity, final String ids, int typeNum, final String pageTitle) {
        // The dialog shown here is dismissed in onFinish, so it closes after success and after
        // error alike.
        activity.showDialog(300L);
        BaseRequest request = PelvaraRestClient.get("project/contract/supplier/getSecDict");
        request.param("typeNum", String.valueOf(typeNum));
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {

                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> result) {
                        SelectData data = new SelectData(pageTitle,
                                result.data, ids);
                        // result.data goes into the picker unchanged, so a null list is passed
                        // through as null.
                        ProjectSingleActivity.startAction(activity, data, 103);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> result) {
                        // Cached responses are handled exactly like fresh ones and also open the
                        // picker.
                        onSuccess(result);
                    }

                    @Override
                    public void onError(String error, String message) {
                        App.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                        super.onFinish();
                    }
                });

    }

    /**
     * Level 2 types list dictList and every other level lists optionList. dictTypeModel and its
     * selectData must be non-null, since both are dereferenced directly.
     */
    public void showProjectDictSelect(final Activity activity, ProjectTypeModel dictTypeModel, int reqCode) {
        List<MutiSelectModel> list = new ArrayList<>();
        if (dictTypeModel.level == 2) {
            list.addAll(convertDicts(dictTypeModel.dictList));
        } else {
            list.addAll(convertDicts(dictTypeModel.optionList));
        }
        // "-1" is the id convertDicts gives its leading none entry, so with an empty selectData
        // that entry is the preselected one. Only the first selected item counts: if selectData
        // holds ids 5 and 9, selectIds is "5".
        String selectIds = "-1";
        if (dictTypeModel.selectData.size() > 0) {
            selectIds = String.valueOf(dictTypeModel.selectData.get(0).id);
        }

        SelectData data = new SelectData(
                dictTypeModel.name,
                list,
                selectIds);
        ProjectSingleActivity.startAction(activity, data, reqCode);
    }

    /**
     * Unlike selectBoard, this does not cache the loaded boards, and it opens the multi-select
     * screen with mode value 1 and the caller's selectedData.
     */
    public void showTaskGroupSelect(Activity activity, final List<MutiSelectModel> selectedData, final long id) {
        try {
            new ProjectDataSourceImpl(id).loadTaskBoards(String.valueOf(id), new ProjectDataSource.LoadDataCallback<List<MutiSelectModel>>() {
                @Override
                public void succeed(List<MutiSelectModel> result) {
                    if (result != null) {
                        // Opens the multi-select screen with the raw loaded entries; no none entry
                        // is added.
                        ProjectMutiSelectActivity.startAction(activity, "选择任务分组", result, selectedData, 1);
                    } else {
                        App.showToast("此项目无任务版");
                    }
                }

                @Override
                public void fail(String code, String errMsg) {
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * visible picks the option set: true gives ids "2" and "1", false gives "0" and "1".
     * visibility should be one of those ids to be matched.
     */
    public void showVisibilitySelect(Activity activity, String visibility, boolean visible) {
        SelectData data = new SelectData(
                "可见性",
                buildVisibilityOptions(visible),
                visibility);
        data.pageDesc = "选择该项目的任务、文件、分享的可见范围和编辑权限";
        ProjectSingleActivity.startAction(activity, data, 4097);
    }

    public void showMemberSelect(Activity activity,
                                 List<MutiSelectModel> allMembers,
                                 List<MutiSelectModel> selectedMembers) {
        // Inserts into the caller's own list, so each call adds another "0" entry at the front of
        // allMembers.
        allMembers.add(0, new MutiSelectModel("0", "未分配"));
        ProjectMutiSelectActivity.startAction(activity,
                "选择负责人",
                allMembers,
                selectedMembers,
                2);
    }

    /**
     * Loads teams with a data source built for id 0 and opens the share picker with selectIds as
     * the current choice.
     */
    public void loadTeamsAndShareSelect(Activity activity, String selectIds) {
        try {
            new ProjectDataSourceImpl(0L).loadTeams(new ProjectDataSource.LoadDataCallback<List<TeamModel>>() {
                @Override
                public void succeed(List<TeamModel> result) {
                    // A null result becomes an empty list, so the picker still opens and shows
                    // only the none entry that showShareSelect adds.
                    if (result == null)
                        result = new ArrayList<>();
                    showShareSelect(activity, convertTeams(result), selectIds);
                }

                @Override
                public void fail(String code, String errMsg) {
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result must be mutable, because a none entry with id "0" is inserted at index 0;
     * convertTeams always returns an ArrayList.
     */
    private void showShareSelect(Activity activity, List<MutiSelectModel> result, String selectIds) {
        MutiSelectModel none = new MutiSelectModel();
        none.setId("0");
        none.setTitle("无");
        result.add(0,none);

        SelectData data = new SelectData(
                "共享给团队",
                result,
                selectIds);
        data.pageDesc = "选择该项目的所有者";
        ProjectSingleActivity.startAction(activity, data, 4096);
    }

    private List<MutiSelectModel> convertTeams(List<TeamModel> data) {
        List<MutiSelectModel> result = new ArrayList<>();
        // A null or empty team list yields an empty list rather than null.
        if (data != null && data.size() != 0) {
            MutiSelectModel paramsModel;
            for (TeamModel teamModel : data) {
                paramsModel = new MutiSelectModel();
                paramsModel.setId(String.valueOf(teamModel.id));
                paramsModel.setTitle(teamModel.title);
                result.add(paramsModel);
            }
        }
        return result;
    }

    /**
     * Loads the user's projects and opens the picker under request code 102 with defId
     * preselected. extras may be null and only customises the none label and the title.
     */
    public void showBelongProjectSelect(final BaseActivity activity, final String defId, final HashMap<String, String> extras) {
        activity.showDialog(300L);
        BaseRequest request = PelvaraRestClient.get("project/projects/query/self");
        // The cache key and cache mode are set before execute so the request runs under them;
        // onCacheSuccess then feeds cached data through the same path as a fresh response.
        request.cacheKey("projects/query/self11");
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {

                    @Override
                    public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        List<MutiSelectModel> data = response.data;
                        if (data == null){
                            data = new ArrayList<MutiSelectModel>();
                        }
                        // With extras null, the first entry is ("0", "无") and the title is "归属项目".
                        // With "default_data_str" set to "全部", the first entry becomes ("0",
                        // "全部").
                        if (extras != null
                                && extras.containsKey("default_data_str")){
                            // Inserting at index 0 needs a mutable list, and response.data is
                            // modified in place here.
                            data.add(0,new MutiSelectModel("0",extras.get("default_data_str")));
                        } else {
                            data.add(0,new MutiSelectModel("0","无"));
                        }
                        String title = "归属项目";
                        if (extras != null && extras.containsKey("target_page_title")){
                            title = extras.get("target_page_title");
                        }
                        SelectData data_ = new SelectData(title, data, defId);
                        ProjectSingleActivity.startAction(activity, data_, 102);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<MutiSelectModel>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(String error, String message) {
                        App.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * Hands the full list of loaded types to callback before opening the picker under request code
     * 100, so the caller can keep the models that the picker ids refer to.
     */
    public void showProjectTypeSelect(final BaseActivity activity, final String id, final Callback<List<AllTypeModel>> callback) {
        try {
            activity.showDialog(300L);
            new ProjectDataSourceImpl(0L).loadAllTypes(new ProjectDataSource.LoadDataCallback<List<AllTypeModel>>() {
                @Override
                public void succeed(List<AllTypeModel> result) {
                    // The dialog is dismissed on success, on failure and in the catch block, so
                    // every path closes it.
                    activity.dismissDialog();
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    // callback always receives a non-null list, since a null result was replaced
                    // above.
                    callback.call(result);
                    // The title comes from the project_type string resource, and the converted
                    // list starts with the "0" entry added by convertProjectTypes.
                    SelectData data = new SelectData(activity.getString(R.string.project_type), convertProjectTypes(result), id);
                    ProjectSingleActivity.startAction(activity, data, 100);
                }

                @Override
                public void fail(String code, String errMsg) {
                    App.showToast(errMsg);
                    activity.dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissDialog();
        }
    }

    /**
     * The first entry is always ("0", "其他"), followed by one entry per type in load order; two
     * types become three entries.
     */
    private List<MutiSelectModel> convertProjectTypes(List<AllTypeModel> data) {
        List<MutiSelectModel> result = new ArrayList<>();
        result.add(new MutiSelectModel("0", "其他"));
        for (AllTypeModel model : data) {
            result.add(new MutiSelectModel(String.valueOf(model.id), model.name));
        }
        return result;
    }

    /**
     * Adds a leading ("-1", "无") entry that matches the default selection in
     * showProjectDictSelect. selectDicts must be non-null, since it is iterated directly.
     */
    private List<MutiSelectModel> convertDicts(List<ProjectTypeModel.ProjectTypeDict> selectDicts) {
        List<MutiSelectModel> result = new ArrayList<>();
        result.add(new MutiSelectModel("-1", "无"));
        for (DictModel dict : selectDicts) {
            result.add(new MutiSelectModel(String.valueOf(dict.id), dict.name));
        }
        return result;
    }

    /**
     * Keeps board order; boards must be non-null, which selectBoard checks before this is reached.
     */
    private List<MutiSelectModel> convertBoards(List<SelectProjectModel.Board> boards) {
        List<MutiSelectModel> result = new ArrayList<>();
        for (SelectProjectModel.Board board : boards) {
            result.add(new MutiSelectModel(String.valueOf(board.id), board.title));
        }
        return result;
    }

    public List<MutiSelectModel> buildPriorityOptions() {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("0", "普通"));
        models.add(new MutiSelectModel("1", "紧急"));
        models.add(new MutiSelectModel("2", "非常紧急"));
        return models;
    }

    /**
     * 是否可见项目（选择项目可见性）
     */
    private List<MutiSelectModel> buildVisibilityOptions(boolean hasTeam){
        List<MutiSelectModel> models = new ArrayList<>();
        if (hasTeam){
            models.add(new MutiSelectModel("2", "团队项目", "团队成员可见该项目，仅项目成员可以编辑项目。"));
            models.add(new MutiSelectModel("1", "公开项目", "全公司可见该项目，仅项目成员可编辑项目。"));
        } else {
            models.add(new MutiSelectModel("0", "私有项目", "仅项目成员可见并编辑项目。"));
            models.add(new MutiSelectModel("1", "公开项目", "全公司可见该项目，仅项目成员可编辑项目。"));
        }

        return models;
    }

    /**
     * Static, unlike most other pickers here, and opens under request code 109 with data as the
     * preselected id.
     */
    public static void showPlanDateSelect(BaseActivity activity, String data, String pageTitle) {
        SelectData selectData = new SelectData(
                pageTitle,
                buildPlanDateOptions(activity),
                data);
        ProjectSingleActivity.startAction(activity, selectData, 109);

    }

    /**
     * Null or empty input gives an empty list. Each supplier's type is passed as the third
     * MutiSelectModel argument.
     */
    public static List<MutiSelectModel> convertSuppliers(List<SupplierCustomer> suppliers) {
        List<MutiSelectModel> response = new ArrayList<>();
        if (suppliers != null && suppliers.size() > 0) {
            for (SupplierCustomer model : suppliers) {
                response.add(new MutiSelectModel(model.id, model.name, model.supplierType));
            }
        }
        return response;
    }

    /**
     * Fixed two-option list with "1" for creating a project group and "0" for not creating one;
     * nothing here opens a picker with it.
     */
    public static List<MutiSelectModel> getCreateGroupOptions() {
        List<MutiSelectModel> response = new ArrayList<>();
        response.add(new MutiSelectModel("1", "创建项目群组"));
        response.add(new MutiSelectModel("0", "不创建项目群组"));
        return response;
    }

    /**
     * Payload for ProjectSingleActivity: title, optional description, options and current
     * selection. It is Serializable, so the MutiSelectModel entries in datas must also be
     * serializable whenever an instance is serialized.
     */
    public static class SelectData implements Serializable {
        /**
         * pageDesc is not set by the constructor and stays null unless a caller assigns it, as the
         * visibility and share pickers do.
         */
        public String pageTitle, pageDesc;
        public List<MutiSelectModel> datas;
        /**
         * Holds the preselected id as text, for example "0", "-1" or a single id from the source
         * model.
         */
        public String selectIds;

        public SelectData(String pageTitle, List<MutiSelectModel> datas, String selectIds) {
            this.pageTitle = pageTitle;
            this.datas = datas;
            this.selectIds = selectIds;
        }
    }

    /**
     * Source-retention annotation with no elements, so it cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DictType {
    }

    /**
     * Ids 0, 7, 15, 30 and -1 are turned into strings, and every label is read from string
     * resources through the activity.
     */
    private static List<MutiSelectModel> buildPlanDateOptions(Activity activity) {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel(String.valueOf(0), activity.getString(R.string.contract_plan_delay)));
        models.add(new MutiSelectModel(String.valueOf(7), activity.getString(R.string.contract_plan_recent_7_day)));
        models.add(new MutiSelectModel(String.valueOf(15), activity.getString(R.string.contract_plan_recent_15_day)));
        models.add(new MutiSelectModel(String.valueOf(30), activity.getString(R.string.contract_plan_recent_30_day)));
        models.add(new MutiSelectModel(String.valueOf(-1), activity.getString(R.string.contract_plan_recent_user_defined)));
        return models;
    }

    /**
     * Entries are in the order 0, 2, 1, so the display order does not follow id order.
     */
    private List<MutiSelectModel> buildContractTypeOptions() {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("0", "全部"));
        models.add(new MutiSelectModel("2", "收款合同"));
        models.add(new MutiSelectModel("1", "付款合同"));
        return models;
    }

    /**
     * type 11 gets its own list and returns early: ids 0, 1, 3, 2, where id 1 reads "收款中" when
     * planDataSelectType is 2 and "付款中" otherwise. Every other type gets ids 0, 1, 2, 3, 6, and
     * type 8 also gets id 4, giving six entries.
     */
    private List<MutiSelectModel> buildStatusOptions(int type, int planDataSelectType) {
        List<MutiSelectModel> models = new ArrayList<>();
        models.add(new MutiSelectModel("0", "全部"));
        if (type == 11) {
            models.add(new MutiSelectModel("1", planDataSelectType == 2 ? "收款中" : "付款中"));
            models.add(new MutiSelectModel("3", "已完成"));
            models.add(new MutiSelectModel("2", "逾期"));
            return models;
        }
        models.add(new MutiSelectModel("1", "未提交"));
        models.add(new MutiSelectModel("2", "审批中"));
        models.add(new MutiSelectModel("3", "已通过"));
        models.add(new MutiSelectModel("6", "已作废"));
        if (type == 8) {
            models.add(new MutiSelectModel("4", "已完成"));
        }
        return models;
    }

    /**
     * Null or empty input gives an empty list, so showContractSelect can open the picker with no
     * options.
     */
    private List<MutiSelectModel> convertContracts(List<ContractModel> contracts) {
        List<MutiSelectModel> result = new ArrayList<>();
        if (contracts != null && contracts.size() > 0) {
            for (ContractModel model : contracts) {
                result.add(new MutiSelectModel(model.id, model.name));
            }
        }
        return result;
    }

    public void showContractSelect(BaseActivity activity, List<ContractModel> contracts, String selectIds) {
        SelectData data = new SelectData("归属合同", convertContracts(contracts), selectIds);
        ProjectSingleActivity.startAction(activity, data, 107);
    }

    /**
     * getStatusLabel takes planDataSelectType before type, the reverse of buildStatusOptions, so
     * the two calls must keep their own argument orders.
     */
    public void showStatusSelect(BaseActivity activity, int type, int planDataSelectType, String selectIds) {
        SelectData data = new SelectData(ContractUtils.getStatusLabel(activity, planDataSelectType, type),
                buildStatusOptions(type, planDataSelectType), selectIds);
        ProjectSingleActivity.startAction(activity, data, 105);
    }

    /**
     * Opens under request code 104 with the "0", "2", "1" options; selectIds should be one of
     * those ids.
     */
    public void showContractTypeSelect(BaseActivity activity, String selectIds) {
        SelectData data = new SelectData("合同类型", buildContractTypeOptions(), selectIds);
        ProjectSingleActivity.startAction(activity, data, 104);
    }

    /**
     * Creates the instance lazily on first call with no locking and returns the same object on
     * every later call.
     */
    public static ProjectSingleHelper getInstance() {
        if (instance == null) {
            instance = new ProjectSingleHelper();
        }
        return instance;
    }

}
