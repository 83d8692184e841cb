/*
 * Describes one filter condition: its field, how its value is entered, the choices offered and
 * what the user picked. The item lists are created with the object and the setters refill them in
 * place. copy builds a filter whose lists and member array can change without touching the
 * original.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;

import java.util.ArrayList;
import java.util.List;

public class ProjectFilter {

    //文本
    public static final int FORMAT_TYPE_TEXT = 1;
    //数字
    public static final int FORMAT_TYPE_NUMBER = 2;
    //日期
    public static final int FORMAT_TYPE_DATE = 3;
    //单选
    public static final int FORMAT_TYPE_SINGLE = 4;
    //多选
    public static final int FORMAT_TYPE_MULTI = 5;
    //项目成员
    public static final int FORMAT_TYPE_MEMBER = 6;

    //基础字段
    public static final int FIELD_TYPE_BASIC = 1;
    //半自定义的字段
    public static final int FIELD_TYPE_HALF_CUSTOM = 2;
    //全自定义的字段
    public static final int FIELD_TYPE_FULL_CUSTOM = 3;

    /**
     * The annotation has no body and no list of allowed values, so it marks ints as format types
     * without checking them; the same holds for FieldType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FieldType {
    }

    public String id;
    @FormatType
    public int formatType;
    @FieldType
    public int fieldType;
    public String title;
    public String keyName;
    public String desc;
    public String value;
    public List<MutiSelectModel> allItems = new ArrayList<>();
    public List<MutiSelectModel> selectedItems = new ArrayList<>();
    /**
     * Days picked in a date filter of the work report search; never null.
     */
    public ArrayList<DayInfo> selectDays = new ArrayList<>();
    /**
     * Members picked in a member filter; null when none is picked.
     */
    public Long[] principalIds;

    /**
     * The field is never reassigned; its list is cleared and then refilled by CollectionUtils.addAll from
     * the argument, so references to allItems stay valid.
     */
    public void setAllItems(final List<MutiSelectModel> allItems) {
        this.allItems.clear();
        CollectionUtils.addAll(this.allItems, allItems);
    }

    /**
     * Same in-place refill as setAllItems; passing the list this field already holds leaves it
     * empty, since clear runs before the copy.
     */
    public void setSelectedItems(final List<MutiSelectModel> selectedItems) {
        this.selectedItems.clear();
        CollectionUtils.addAll(this.selectedItems, selectedItems);
    }

    public ProjectFilter() {
    }

    /**
     * formatType takes a FORMAT_TYPE_* value and fieldType a FIELD_TYPE_* value. allItems goes
     * through setAllItems, so the list created with the field is kept and filled. desc, value and
     * principalIds start null, and the other lists start empty.
     */
    public ProjectFilter(String id, @FormatType int formatType, @FieldType int fieldType, String title, String keyName, List<MutiSelectModel> allItems) {
        this.id = id;
        this.formatType = formatType;
        this.fieldType = fieldType;
        this.title = title;
        this.keyName = keyName;
        setAllItems(allItems);
    }

    /**
     * The copy's lists are new, but they hold the same MutiSelectModel and DayInfo objects, so a
     * change to an item itself shows in both filters.
     */
    public ProjectFilter copy() {
        ProjectFilter filter = new ProjectFilter();
        filter.formatType = this.formatType;
        filter.fieldType = this.fieldType;
        filter.id = this.id;
        filter.title = this.title;
        filter.keyName = this.keyName;
        filter.desc = this.desc;
        filter.value = this.value;
        filter.setAllItems(allItems);
        filter.setSelectedItems(selectedItems);
        filter.selectDays.addAll(selectDays);
        // Cloning gives the copy its own array, so replacing an id in one filter leaves the other
        // unchanged; a null array stays null.
        filter.principalIds = principalIds == null ? null : principalIds.clone();
        return filter;
    }

}
