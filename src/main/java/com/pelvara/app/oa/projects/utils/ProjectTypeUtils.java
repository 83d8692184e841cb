/*
 * Moves project form data between the on-screen field views, their ProjectTypeModel descriptions
 * and a ProjectFieldValue for saving. fillFieldValue walks the views in the given id order,
 * validates each through checkRequired, and writes level-2 fields into named properties and
 * level-0 fields into fieldItemList. restoreSelectData reverses this, rebuilding each model's
 * selectData or selectValue from those two places. Selected dictionary entries and members live in
 * each model's selectData. The join helpers turn that selection into comma-separated ids for
 * storage or "、"-separated names for display, and the parse helpers turn the stored ids back into
 * a selection.
 */
package com.pelvara.app.oa.projects.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.view.ProjectItemView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectTypeUtils {
    /**
     * Stops at the first required field that is empty, scrolls to that view, animates it and
     * returns false; fieldItemList then holds only the fields checked before it. Returns true when
     * every view passed. Views whose type model is null are skipped without validation.
     */
    public static boolean fillFieldValue(ProjectFieldValue value, List<String> ids,
                                         Map<String, ProjectItemView> viewMap, ProjectActivity activity) {
        // fieldItemList is emptied first so that calling this again for the same value does not
        // keep entries from an earlier pass.
        if (value.fieldItemList == null) {
            value.fieldItemList = new ArrayList<>();
        } else {
            value.fieldItemList.clear();
        }
        boolean isValid = true;
        for (String id : ids) {
            ProjectItemView itemView = viewMap.get(id);
            ProjectTypeModel model = itemView.getTypeModel();
            if (model == null) {
                continue;
            }
            isValid = checkRequired(itemView, model);
            if (!isValid) {
                activity.scrollView(itemView);
                itemView.startAnimator();
                break;
            }
            // Level 2 stores only the first selected id, in the property named by keyName. Level 0
            // becomes an ItemValue in fieldItemList. Models of any other level are validated but
            // not stored.
            if (model.level == 2) {
                if (model.selectData.size() > 0) {
                    value.setValueByFiledType(model.keyName, model.selectData.get(0).id);
                }
            } else if (model.level == 0) {
                ProjectFieldValue.ItemValue singleValue = new ProjectFieldValue.ItemValue();
                singleValue.id = model.id;
                singleValue.type = model.type;
                // Text and number are read live from the view's editor, dates from selectValue,
                // and the three choice types as joined ids such as "3,7". Any other type is added
                // with no value.
                if (model.type == ProjectTypeModel.DictType.TEXT.type
                        || model.type == ProjectTypeModel.DictType.NUMBER.type) {
                    singleValue.value = itemView.getEditContent();
                } else if (model.type == ProjectTypeModel.DictType.DATE.type) {
                    singleValue.value = model.selectValue;
                } else if (model.type == ProjectTypeModel.DictType.SINGLE.type
                        || model.type == ProjectTypeModel.DictType.MUTIL.type
                        || model.type == ProjectTypeModel.DictType.MEMBER.type) {
                    singleValue.value = joinSelectedIds(model);
                }
                value.fieldItemList.add(singleValue);
            }
        }
        return isValid;
    }

    /**
     * Marks every dictionary entry flagged isDefault == 1 as selected, for single and multi choice
     * fields only. It reads dictList for models and optionList for options. Entries are appended
     * to selectData, and whatever it already holds is kept.
     */
    public static void initDefaultSelection(List<ProjectTypeModel> models, List<ProjectTypeModel> options) {
        for (ProjectTypeModel model : models) {
            if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type) {
                if (CollectionUtils.isEmpty(model.dictList)) {
                    continue;
                }
                for (ProjectTypeModel.ProjectTypeDict dict : model.dictList) {
                    if (dict.isDefault == 1) {
                        model.selectData.add(dict);
                    }
                }
            }
        }
        for (ProjectTypeModel model : options) {
            if (model.type == ProjectTypeModel.DictType.SINGLE.type || model.type == ProjectTypeModel.DictType.MUTIL.type) {
                if (CollectionUtils.isEmpty(model.optionList)) {
                    continue;
                }
                for (ProjectTypeModel.ProjectTypeDict dict : model.optionList) {
                    if (dict.isDefault == 1) {
                        model.selectData.add(dict);
                    }
                }
            }
        }
    }

    /**
     * A null value leaves all models untouched. Fixed fields are read by keyName and parsed as
     * comma-separated dictionary ids whatever their type, while extended fields are matched by id
     * against fieldItemList.
     */
    public static void restoreSelectData(ProjectFieldValue value, List<ProjectTypeModel> projectTypeModels, List<ProjectTypeModel> extendModels) {
        if (value == null) {
            return;
        }
        if (projectTypeModels != null && projectTypeModels.size() > 0) {
            for (ProjectTypeModel model : projectTypeModels) {
                parseSelectData(String.valueOf(value.getValueByFiledType(model.keyName)), model);
            }
        }
        if (extendModels != null && extendModels.size() > 0) {
            for (ProjectTypeModel model : extendModels) {
                restoreFromItems(value.fieldItemList, model);
            }
        }
    }

    /**
     * 根据id填充字典名称
     */
    private static void fillDictName(DictModel model, ProjectTypeModel projectTypeModel) {
        // Looks in dictList first and falls back to optionList only when no entry matched. With no
        // match in either list, model.name keeps its previous value, and parseSelectData relies on
        // this to drop unknown ids.
        boolean isFind = false;
        if (projectTypeModel.dictList != null) {
            for (ProjectTypeModel.ProjectTypeDict dict : projectTypeModel.dictList) {
                if (dict.id == model.id) {
                    model.name = dict.name;
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind && projectTypeModel.optionList != null) {
            for (ProjectTypeModel.ProjectTypeDict dict : projectTypeModel.optionList) {
                if (dict.id == model.id) {
                    model.name = dict.name;
                    break;
                }
            }
        }
    }

    /**
     * Replaces the contents of models with one entry per dictionary item, using the numeric id as
     * a string for the id and the name as the title. A null argument on either side leaves models
     * unchanged.
     */
    public static void toMutiSelectModels(List<ProjectTypeModel.ProjectTypeDict> dicts, List<MutiSelectModel> models) {
        if (dicts == null || models == null) {
            return;
        }
        models.clear();
        for (DictModel dict : dicts) {
            MutiSelectModel model = new MutiSelectModel();
            model.setId(String.valueOf(dict.id));
            model.setTitle(dict.name);
            models.add(model);
        }
    }

    /**
     * Looks the member up in ContactDoc by the id parsed to a long, and returns "" when no contact
     * is found.
     */
    public static String getContactFullName(String contactId) {
        String memberName = "";
        Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(contactId));
        if (contact != null) {
            memberName = contact.getFullName();
        }
        return memberName;
    }

    /**
     * Full names of the picked members joined by "、", e.g. "甲、乙"; "" for none.
     */
    public static String getContactSelectDesc(List<Contact> contacts) {
        StringBuilder builder = new StringBuilder();
        if (contacts != null) {
            for (Contact contact : contacts) {
                // Null entries are skipped before the separator check, so they never leave a
                // doubled "、".
                if (contact == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('、');
                }
                builder.append(contact.getFullName());
            }
        }
        return builder.toString();
    }

    /**
     * Returns the first model whose role flag equals roleFlag. On an empty list or no match it
     * returns a fresh MutiSelectModel, so callers never receive null.
     */
    public static MutiSelectModel findByRoleFlag(List<MutiSelectModel> models, int roleFlag) {
        if (CollectionUtils.isEmpty(models)) {
            return new MutiSelectModel();
        }
        for (MutiSelectModel temp : models) {
            if (roleFlag == temp.getRoleFlag()) {
                return temp;
            }
        }
        return new MutiSelectModel();
    }

    /**
     * Appends "、" after every title and then drops the last character, so ["A", "B"] gives "A、B".
     * An empty or null list gives "".
     */
    public static String joinTitles(List<MutiSelectModel> models) {
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils.isEmpty(models)) {
            for (MutiSelectModel model : models) {
                builder.append(model.getTitle()).append("、");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Joins the ids with commas and no trailing separator, e.g. selected ids 3 and 7 give "3,7".
     * No selection gives "", which checkRequired treats as missing.
     */
    public static String joinSelectedIds(ProjectTypeModel model) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < model.selectData.size(); i++) {
            builder.append(model.selectData.get(i).id);
            if (i != model.selectData.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Uses the same format as joinSelectedIds, but takes the ids from MutiSelectModel entries; a
     * null list gives "".
     */
    public static String joinIds(List<MutiSelectModel> models) {
        StringBuilder builder = new StringBuilder();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                builder.append(models.get(i).getId());
                if (i != models.size() - 1) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Display counterpart of joinSelectedIds: it joins names with "、", e.g. "A、B".
     */
    public static String joinSelectedNames(ProjectTypeModel model) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < model.selectData.size(); i++) {
            builder.append(model.selectData.get(i).name);
            if (i != model.selectData.size() - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }

    /**
     * Dates are kept in selectValue as a numeric string; one that parses to 0 counts as unset and
     * shows as "". Types not listed below also show "".
     */
    public static String getDisplayValue(ProjectTypeModel model) {
        String value = "";
        if (model.type == ProjectTypeModel.DictType.DATE.type) {
            long time = StringUtils.toLong(model.selectValue);
            if (time != 0) {
                value = DateUtils.formatDate(time);
            }
        } else if (model.type == ProjectTypeModel.DictType.SINGLE.type
                || model.type == ProjectTypeModel.DictType.MUTIL.type
                || model.type == ProjectTypeModel.DictType.MEMBER.type) {
            value = joinSelectedNames(model);
        } else if (model.type == ProjectTypeModel.DictType.TEXT.type
                || model.type == ProjectTypeModel.DictType.NUMBER.type) {
            value = model.selectValue;
        }
        return value;
    }

    /**
     * memberIds is cleared first, so a null model or an empty selection leaves it empty rather
     * than holding earlier ids. memberIds itself must not be null.
     */
    public static void collectSelectedIds(ProjectTypeModel model, List<Long> memberIds) {
        memberIds.clear();
        if (model == null || model.selectData.size() <= 0) {
            return;
        }
        for (DictModel dict : model.selectData) {
            memberIds.add(dict.id);
        }
    }

    /**
     * An empty value clears the selection. Otherwise each comma-separated id is named through
     * fillDictName and kept only when a name was found, e.g. for "3,9", where only 3 exists in the
     * dictionary, just 3 is selected.
     */
    public static void parseSelectData(String value, ProjectTypeModel ptm) {
        if (TextUtils.isEmpty(value)) {
            ptm.selectData.clear();
            return;
        }
        String[] selIds = value.split(",");
        List<ProjectTypeModel.ProjectTypeDict> dicts = new ArrayList<>();
        for (String sId : selIds) {
            ProjectTypeModel.ProjectTypeDict dict = new ProjectTypeModel.ProjectTypeDict();
            dict.id = StringUtils.toLong(sId);
            fillDictName(dict, ptm);
            if (!TextUtils.isEmpty(dict.name)) {
                dicts.add(dict);
            }
        }
        setSelectData(dicts, ptm);
    }

    /**
     * Replaces the selection with dicts. A null list or a null model leaves the selection as it
     * was, while an empty list clears it.
     */
    public static void setSelectData(List<ProjectTypeModel.ProjectTypeDict> dicts, ProjectTypeModel ptm) {
        if (dicts == null || ptm == null) {
            return;
        }
        ptm.selectData.clear();
        ptm.selectData.addAll(dicts);
    }

    /**
     * Applies every ItemValue whose id matches the model, choosing by the stored item type. Plain
     * types restore selectValue, choice types go through parseSelectData, and member picks go
     * through parseMemberSelectData. A null model or an empty list changes nothing.
     */
    public static void restoreFromItems(List<ProjectFieldValue.ItemValue> values, ProjectTypeModel ptm) {
        if (ptm == null || values == null || values.size() <= 0) {
            return;
        }
        for (ProjectFieldValue.ItemValue itemValue : values) {
            if (itemValue.id == ptm.id) {
                if (itemValue.type == ProjectTypeModel.DictType.TEXT.type
                        || itemValue.type == ProjectTypeModel.DictType.NUMBER.type
                        || itemValue.type == ProjectTypeModel.DictType.DATE.type) {
                    ptm.selectValue = itemValue.value;
                } else if (itemValue.type == ProjectTypeModel.DictType.SINGLE.type) {
                    parseSelectData(itemValue.value, ptm);
                } else if (itemValue.type == ProjectTypeModel.DictType.MUTIL.type) {
                    parseSelectData(itemValue.value, ptm);
                } else if (itemValue.type == ProjectTypeModel.DictType.MEMBER.type) {
                    parseMemberSelectData(itemValue.value, ptm);
                }
            }
        }
    }

    /**
     * Unlike parseSelectData, every id is kept even when no contact is found; in that case its
     * name is "".
     */
    public static void parseMemberSelectData(String value, ProjectTypeModel ptm) {
        if (TextUtils.isEmpty(value)) {
            ptm.selectData.clear();
            return;
        }
        String[] selIds = value.split(",");
        List<ProjectTypeModel.ProjectTypeDict> dicts = new ArrayList<>();
        for (String sId : selIds) {
            ProjectTypeModel.ProjectTypeDict dict = new ProjectTypeModel.ProjectTypeDict();
            dict.id = StringUtils.toLong(sId);
            dict.name = getContactFullName(sId);
            dicts.add(dict);
        }
        setSelectData(dicts, ptm);
    }

    /**
     * Only fields whose view is marked necessary are checked; an empty one shows a toast naming
     * the field and returns false. Text and number check the view's editor, dates check
     * selectValue, and choice types check the joined selected ids; other types always pass.
     */
    public static boolean checkRequired(ProjectItemView itemView, ProjectTypeModel ptm) {
        boolean isValid = true;
        if (itemView.isNecessary()) {
            if (ptm.type == ProjectTypeModel.DictType.TEXT.type
                    || ptm.type == ProjectTypeModel.DictType.NUMBER.type) {
                if (TextUtils.isEmpty(itemView.getEditContent())) {
                    App.showToast(ptm.name + "为必填项,不能为空!");
                    isValid = false;
                }
            } else if (ptm.type == ProjectTypeModel.DictType.DATE.type) {
                if (TextUtils.isEmpty(ptm.selectValue)) {
                    App.showToast(ptm.name + "为必填项,不能为空!");
                    isValid = false;
                }
            } else if (ptm.type == ProjectTypeModel.DictType.SINGLE.type
                    || ptm.type == ProjectTypeModel.DictType.MUTIL.type
                    || ptm.type == ProjectTypeModel.DictType.MEMBER.type) {
                if (TextUtils.isEmpty(ProjectTypeUtils.joinSelectedIds(ptm))) {
                    App.showToast(ptm.name + "为必填项,不能为空!");
                    isValid = false;
                }
            }
        }
        return isValid;
    }
}
