/*
 * Models a project as it is exchanged in JSON, with converters to and from the AssociateData form
 * used for associations. Two models are equal when their ids match, whatever their other fields
 * hold. getProjectFieldValue copies the project's field ids into a lazily created
 * ProjectFieldValue. The convertAssociate methods round-trip a model by storing its whole JSON in
 * AssociateData.meta and carrying id, title and the two flags separately.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class ProjectModel implements Serializable {
    /**
     * Kept fixed so that Java-serialized models stay readable after fields change; altering it
     * makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 354234659428207363L;
    public long id;
    public String title;
    public long projectState;
    public long projectCategory;
    public long projectStage;
    public long projectLevel;
    public long type;
    public int doneTasks;
    public int doingTasks;
    public int visible;
    public Long[] leaders;
    public Long[] participators;
    public String bgMiddleUrl;
    public String bgSmallUrl;
    public int bgType;
    public boolean attention;
    public String status;
    public long beginDate;
    public long dueDate;
    public String number;
    public String clientColor;
    public List<ProjectUserMeta> roleList;
    public ProjectFieldValue projectFieldValue;
    public int roleRange;
    public long updatedAt;
    public String typeName;
    public long userPermission;
    public boolean canEditType;
    @Expose
    public boolean isFromControl;
    //是否可以解除关联
    @Expose
    public boolean isCanDelete;
    public String description;
    public int contractApproved;
    public int contractApproving;
    public int contractDone;
    public long ownerId;
    public ArrayList<UserMeta> leadersInfo;
    public ArrayList<UserMeta> participatorsInfo;
    public String ownerTitle;
    public String taskProcessStat;
    public TaskStat taskStat;
    public RelateModel relate;
    public long groupChatId;
    public long createdAt;
    public String folderId;
    public Map<String, MemberProjectStatus> memberProjectStatus;
    public ProjectForwardConfig projectLinkConfigView;

    /**
     * Equality uses only id, so two copies of one project with different titles or states count as
     * the same element in sets and lists.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ProjectModel model = (ProjectModel) obj;
        return this.id == model.id;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits the same way Long.hashCode does, and stays consistent
        // with equals because it depends only on id.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isArchived() {
        // True only when status is exactly the string "4"; a null status gives false.
        return "4".equals(status);
    }

    /**
     * Returns the same instance on every call but overwrites its ids, type, name and permission
     * values from this model each time, so direct edits to it do not survive the next call;
     * fieldItemList is left as it is.
     */
    public ProjectFieldValue getProjectFieldValue() {
        if (projectFieldValue == null) {
            projectFieldValue = new ProjectFieldValue();
        }
        projectFieldValue.projectState = projectState;
        projectFieldValue.projectLevel = projectLevel;
        projectFieldValue.projectStage = projectStage;
        projectFieldValue.projectCategory = projectCategory;
        projectFieldValue.type = type;
        projectFieldValue.firstName = typeName;
        projectFieldValue.userPermission = userPermission;
        projectFieldValue.canEditType = canEditType;
        return projectFieldValue;
    }

    public static ProjectModel convertAssociate(AssociateData data) {
        ProjectModel model = new ProjectModel();
        // A null input gives a fresh model with default values rather than null.
        if (data == null) {
            return model;
        }
        String json = data.meta;
        if (json != null) {
            // The parsed object replaces the empty model, and the lines below then set id, title
            // and both flags from data, so those four win over whatever meta held.
            model = Convert.fromJson(json, ProjectModel.class);
        }
        model.id = StringUtils.toLong(data.id);
        model.title = data.title;
        model.isFromControl = data.isFromControl;
        model.isCanDelete = data.isCanDelete;
        return model;
    }

    /**
     * model must not be null, since its id is read at once; the whole model, including id and
     * title, also goes into meta.
     */
    public static AssociateData convertAssociate(ProjectModel model) {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(model.id);
        data.title = model.title;
        data.isFromControl = model.isFromControl;
        data.isCanDelete = model.isCanDelete;
        data.meta = Convert.toJson(model);
        return data;
    }

    /**
     * A separate name is needed because this method and the list overload below would have the
     * same erasure. A null list gives an empty list, and a null element turns into a default
     * model.
     */
    public static List<ProjectModel> convertAssociate2(List<AssociateData> list) {
        List<ProjectModel> data = new ArrayList<>();
        if (list != null) {
            for (AssociateData item : list) {
                data.add(ProjectModel.convertAssociate(item));
            }
        }
        return data;
    }

    public static List<AssociateData> convertAssociate(List<ProjectModel> list) {
        List<AssociateData> data = new ArrayList<>();
        if (list != null) {
            // Unlike the other list converter, a null element here fails inside convertAssociate
            // when it reads model.id.
            for (ProjectModel item : list) {
                data.add(ProjectModel.convertAssociate(item));
            }
        }
        return data;
    }

    @JsonSerializable
    public static class MemberProjectStatus implements Serializable {
        public int id;
        public String name;
        private static MemberProjectStatus sDefault;

        public MemberProjectStatus() {
        }

        /**
         * Created on the first call with id 0 and then shared, so a change to the returned object
         * changes the default that every later caller sees.
         */
        public static MemberProjectStatus getDefault(){
            if (sDefault == null) {
                sDefault = new MemberProjectStatus();
                sDefault.id = 0;
                sDefault.name = "无";
            }
            return sDefault;
        }
    }
}
