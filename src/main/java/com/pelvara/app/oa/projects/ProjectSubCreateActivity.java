/*
 * Runs the project form as a copy screen: the copy options arrive as Intent extras, and saving
 * sends the form as JSON to presenter.copyProject. When basic info is not to be copied, most
 * callbacks that fill the form from the loaded project stop before reaching the base class, so the
 * user starts from an empty form. When basic info is copied, those callbacks fill the form but
 * lock the name, description and number fields. The flags read in setupFormMode decide which
 * callbacks go through, so setupFormMode must run before presenter.loadProject delivers results.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectForwardConfig;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSubCreateActivity extends ProjectActivity {

    /**
     * These flags make the first owner update and the first visibility update pass 0 instead of
     * the loaded value; later updates pass the real values.
     */
    protected boolean ownerFirstUpdate = true;
    protected boolean visibleFirstUpdate = true;
    boolean containBasicInfo;
    boolean containMembers;

    /**
     * Puts the source project id and all copy-option extras into the returned Intent; the copy
     * flags are read back from it in setupFormMode and in buildProjectJson.
     */
    public static Intent getIntent(Context context, String id, Bundle bundle) {
        Intent intent = new Intent(context, ProjectSubCreateActivity.class);
        intent.putExtra("project_id", id);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Serialises the form: optional keys (id, dates, field values, numberInfo) are omitted when
     * zero or absent, and the copy flags are read straight from the Intent. A JSONException is
     * only logged, so the string returned then holds the keys put before the failure. The method
     * also saves the project-type cache as a side effect.
     */
    @Override
    protected String buildProjectJson() {

        JSONObject object = new JSONObject();
        try {
            if (projectId != 0L) {
                object.put("id", String.valueOf(projectId));
            }
            object.put("title", nameEdit.getText().toString().trim());
            object.put("ownerId", ownerId);
            object.put("visible", visible);
            object.put("description", descEdit.getText().toString().trim());
            if (0 != startDate) {
                object.put("beginDate", startDate);
            }
            if (0 != endDate) {
                object.put("dueDate", endDate);
            }
            JSONArray memberArray = new JSONArray();
            if (memberIds.size() > 0) {
                for (int i = 0; i < memberIds.size(); i++) {
                    memberArray.put(i, memberIds.get(i));
                }
            }
            object.put("participators", memberArray);

            object.put("bgType", bgPicBean == null ? 0 : bgPicBean.bgType);

            if (fieldValue != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fieldItemList", JSONUtils.toJSONArray(Convert.toJson(fieldValue.fieldItemList)));
                object.put("projectFieldValue", jsonObject);
                object.put("projectState", fieldValue.projectState);
                object.put("projectLevel", fieldValue.projectLevel);
                object.put("projectStage", fieldValue.projectStage);
                object.put("projectCategory", fieldValue.projectCategory);
                object.put("type", fieldValue.type);
            }

            // 添加复制选项
            object.put("containTaskBoard", getIntent().getBooleanExtra("containTaskBoard", false));
            object.put("containMembers", getIntent().getBooleanExtra("containMembers", false));
            object.put("containOnlineDisk", getIntent().getBooleanExtra("containOnlineDisk", false));
            object.put("containTaskPrincipals", getIntent().getBooleanExtra("containTaskPrincipals", false));

            object.put("relate", JSONUtils.toJSONObject(Convert.toJson(associateProcessor.getCreateModel())));
            numberInfoParams = buildNumberInfo();
            // numberInfo is sent only for a selected type whose numberInfoType is non-zero;
            // refreshNumberState treats type 0 as a hand-edited number field.
            if (null != selectedType && selectedType.getNumberInfoType() != 0 && numberInfoParams != null) {
                object.put("numberInfo", new JSONObject(Convert.toJson(numberInfoParams)));
            }
            saveProjectTypeCache();
            object.put("enableChat", chatGroupEnabled ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * Reads the copy flags, hides the created and updated rows, then loads the source project,
     * whose callbacks are filtered by those flags.
     */
    @Override
    protected void setupFormMode() {
        fieldValue = new ProjectFieldValue();
        setTitle(getString(com.pelvara.app.oa.R.string.project_copy));
        // The extra key is read exactly as spelled here, so the caller must use the same key.
        containBasicInfo = getIntent().getBooleanExtra("containBasinInfo", false);
        containMembers = getIntent().getBooleanExtra("containMembers", false);
        if (!containMembers) {
            memberItem.setContent(getString(com.pelvara.app.oa.R.string.optional));
        }

        if (containBasicInfo) {
            mode = 2;
        } else {
            mode = 0;
            actionLabel = getString(com.pelvara.app.oa.R.string.project_copy_create);
            // These calls go to the base class directly, because this class's own overrides do
            // nothing while basic info is not included.
            super.updateOwnerView(ownerId, ownerName);
            super.updateVisibleView(visible);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().length());
        }
        createdAtItem.setVisibility(View.GONE);

        findViewById(com.pelvara.app.oa.R.id.divider_createAt).setVisibility(View.GONE);
        findViewById(com.pelvara.app.oa.R.id.divider_updateAt).setVisibility(View.GONE);
        findViewById(com.pelvara.app.oa.R.id.line).setVisibility(View.GONE);

        updatedAtItem.setVisibility(View.GONE);
        presenter.loadProject(projectId);
        typeItem.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectSingleHelper.getInstance().showProjectTypeSelect(ProjectSubCreateActivity.this, String.valueOf(fieldValue == null ? 0L : fieldValue.type), new Callback<List<AllTypeModel>>() {
                    @Override
                    public void call(List<AllTypeModel> result) {
                        typeList = result;
                    }
                });
            }
        });
        loadRoleData();
    }

    @Override
    public void finishSelf() {
        finish();
    }


    /**
     * Copying runs only after checkValue passes, and sends the id of the source project together
     * with the new JSON.
     */
    @Override
    protected void saveProject() {
        if (checkValue()) {
            presenter.copyProject(projectId, buildProjectJson());
        }
    }

    @Override
    public void finishSelf(ProjectModel projectModel) {
    }

    @Override
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (null == event) return;
        switch (event.type) {
            case OnProjectChangedEvent.PROJECT_DELETED:
                // Closes this screen only when the deleted project is the source being copied; a
                // copied-back event closes it unconditionally.
                if (event.projectId == projectId) {  //本条完成，直接关闭
                    finish();
                }

                break;

            case OnProjectChangedEvent.PROJECT_COPYED_BACK:
                finish();
                break;
        }
    }

    /**
     * Each override below forwards to the base class only when basic info is included, so data
     * loaded from the source project does not fill an empty copy form.
     */
    @Override
    public void resetModeToNormal(long projectId) {
        if (isBasicInfoContained()) {
            super.resetModeToNormal(projectId);
        }
    }

    protected boolean isBasicInfoContained() {
        return containBasicInfo;
    }

    @Override
    public void setCreatedAndUpdatedAt(long createdAt, long updatedAt) {
        if (isBasicInfoContained()) {
            super.setCreatedAndUpdatedAt(createdAt, updatedAt);
        }
    }

    @Override
    public void setDateSwitch(long start, long end) {
        if (isBasicInfoContained()) {
            super.setDateSwitch(start, end);
        }
    }

    @Override
    public void setForwardData(ProjectForwardConfig forwardData) {
        if (isBasicInfoContained()) {
            super.setForwardData(forwardData);
            forwardTxt.setVisibility(View.GONE);
            statisticsTxt.setVisibility(View.GONE);
            viewTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void setProjectBgImg(String bgImg, int bgType) {
        if (isBasicInfoContained()) {
            super.setProjectBgImg(bgImg, bgType);
        }
    }

    /**
     * With basic info included, this loads a project number when the type is 0 and otherwise hides
     * the number row. If the type cannot be edited, the field values and the type name are
     * cleared. refreshNumberState then sets the number row from the matching type definition.
     */
    @Override
    public void setProjectFieldValue(ProjectFieldValue valueBean) {
        if (isBasicInfoContained()) {
            super.setProjectFieldValue(valueBean);
            enterEditMode();
            if (0L == fieldValue.type) {
                loadProjectNumber();
            } else {
                numberLayout.setVisibility(View.GONE);
            }
            actionLabel = getString(com.pelvara.app.oa.R.string.project_copy_create);
            invalidateOptionsMenu();

            if (null != fieldValue && !fieldValue.canEditType) {
                fieldValue.clear();
                super.setProjectTypeName("");
            }
            refreshNumberState();
        }

    }

    /**
     * Fetches all project types and applies only the first type whose id matches fieldValue.type.
     * When the type's numberInfoType is 0, the number is entered by hand: the field is shown,
     * enabled, and filled if it is still empty. Otherwise the field is disabled and hidden. If no
     * type matches, or the request fails, the number row stays as it was.
     */
    private void refreshNumberState() {
        new ProjectDataSourceImpl(0L).loadAllTypes(new ProjectDataSource.LoadDataCallback<List<AllTypeModel>>() {
            @Override
            public void succeed(List<AllTypeModel> result) {
                typeList = result == null ? new ArrayList<AllTypeModel>() : result;
                for (AllTypeModel type : typeList) {
                    if (type.id != fieldValue.type) continue;
                    selectedType = type;
                    if (selectedType.getNumberInfoType() == 0) {
                        numberLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                                loadProjectNumber();
                        }
                        numberEdit.setEnabled(true);
                    } else {
                        numberEdit.setEnabled(false);
                        numberLayout.setVisibility(View.GONE);
                    }
                    refreshNumberElements(null);
                    break;
                }
            }

            @Override
            public void fail(String errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void setProjectMember(List<Long> ids) {
        // Members from the source project are added only when the copy includes members.
        if (containMembers) {
            addContacts(ids);
        }
    }

    @Override
    public void setAssociateView(RelateModel relateModels) {
    }

    @Override
    public void setProjectTypeName(String typeName) {
        if (isBasicInfoContained()) {
            super.setProjectTypeName(typeName);
        }
    }

    /**
     * The copied name, description and number are shown but locked, and the cursor is placed at
     * the end of the name.
     */
    @Override
    public void setTitleName(String title, String remark, String codeKey) {
        if (isBasicInfoContained()) {
            nameEdit.setEnabled(false);
            descEdit.setEnabled(false);
            numberEdit.setEnabled(false);
            nameEdit.setText(title);
            nameEdit.setSelection(title.length());
            descEdit.setText(remark);
        }
    }

    @Override
    public void updateOwnerView(long id, String name) {
        if (isBasicInfoContained()) {
            // The first owner update passes id 0 with the loaded name; every later update passes
            // the real id.
            super.updateOwnerView(ownerFirstUpdate ? 0l : id, name);
            ownerFirstUpdate = false;
        }
    }

    @Override
    public void updateVisibleView(int type) {
        if (isBasicInfoContained()) {
            // The first visibility update passes 0 instead of the loaded visibility type; later
            // updates pass the real type.
            super.updateVisibleView(visibleFirstUpdate ? 0 : type);
            visibleFirstUpdate = false;
        }
    }

}
