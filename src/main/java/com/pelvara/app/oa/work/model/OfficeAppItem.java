/*
 * Describes one workbench application entry, made by the nested Builder or the no-arg constructor,
 * and answers display questions about it. Display getters fall back to defaults: an empty
 * displayTitle yields title, an empty groupId yields "0", an empty group name yields a fixed name,
 * and an empty brief yields a per-code string resource read through App.context. isSupported and
 * isNotSuggest compare the item's version bounds with the fixed GRID_VERSION. equals and hashCode
 * use the same fourteen fields, so items behave consistently as set members or map keys.
 */
package com.pelvara.app.oa.work.model;

import android.text.TextUtils;

import com.facebook.common.internal.DoNotStrip;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DoNotStrip
public class OfficeAppItem {

    /**
     * Fixed version the item is judged against: isSupported needs minSupportVersion at or below
     * it, and isNotSuggest fires only when a nonzero maxRecommendVersion is above it.
     */
    private static final int GRID_VERSION = 10;// Grid对应的版本号

    /**
     * Chained setters each return this; build then copies the values into a new item. Unset
     * builder fields stay at Java defaults and overwrite the item's own initialisers, so an item
     * built without a title gets null instead of the empty string.
     */
    public static class Builder {
        int code;
        String title;
        String icon;
        String url;
        String h5;
        String schema;
        int isCustom;
        long tenantId;
        List<Long> scope = new ArrayList<>();
        String brief;
        private int minVersion;
        private int maxVersion;
        int isNew;
        int isSinglePoint;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder h5(String h5) {
            this.h5 = h5;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder isCustom(int isCustom) {
            this.isCustom = isCustom;
            return this;
        }

        public Builder tenantId(long tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder scope(List<Long> scope) {
            this.scope = scope;
            return this;
        }

        public Builder brief(String brief) {
            this.brief = brief;
            return this;
        }

        public Builder minVersion(int minVersion) {
            this.minVersion = minVersion;
            return this;
        }

        public Builder maxVersion(int maxVersion) {
            this.maxVersion = maxVersion;
            return this;
        }

        public Builder isNew(int isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder isSinglePoint(int token) {
            this.isSinglePoint = token;
            return this;
        }

        /**
         * id, displayTitle, useWbgSdk, groupId, groupName and enabled are never set here, so built
         * items keep "", null, 0, "0", "" and 1 for them. The scope list reference is stored as
         * is, so the builder and the item share one list.
         */
        public OfficeAppItem build() {
            OfficeAppItem officeAppItem = new OfficeAppItem();
            officeAppItem.code = code;
            officeAppItem.title = title;
            officeAppItem.isNew = isNew;
            officeAppItem.icon = icon;
            officeAppItem.url = url;
            officeAppItem.h5 = h5;
            officeAppItem.schema = schema;
            officeAppItem.isCustom = isCustom;
            officeAppItem.tenantId = tenantId;
            officeAppItem.scope = scope;
            officeAppItem.brief = brief;
            officeAppItem.minSupportVersion = minVersion;
            officeAppItem.maxRecommendVersion = maxVersion;
            officeAppItem.isSinglePoint = isSinglePoint;
            return officeAppItem;
        }
    }

    private String id = "";
    private int code;
    private String title = "";
    private String displayTitle;
    private String icon = "";
    private String url = "";
    private String h5 = "";
    private String schema;
    private int useWbgSdk;
    private int isCustom;
    private long tenantId;
    private List<Long> scope = new ArrayList<>();
    private String brief = "";
    private int minSupportVersion;//实际最小支持版本，表示低于该版本的应该隐藏
    private int maxRecommendVersion;//该版本可能不够稳定，不推荐推送
    private int isNew;
    /**
     * The raw field may be null or empty while getGroupId reports "0"; equals and hashCode read
     * the raw field, so those two items differ.
     */
    private String groupId = "0";
    private String groupName = "";
    private int enabled = 1;
    private int isSinglePoint;

    public OfficeAppItem() {
    }

    /**
     * Compares raw fields, not the fallback getters, so a null displayTitle differs from one equal
     * to title. TextUtils.equals treats two nulls as equal. id, tenantId, scope, isNew and both
     * version bounds are ignored, so items that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OfficeAppItem item = (OfficeAppItem) o;
        return code == item.code &&
                TextUtils.equals(title, item.title) &&
                TextUtils.equals(displayTitle, item.displayTitle) &&
                TextUtils.equals(icon, item.icon) &&
                TextUtils.equals(url, item.url) &&
                TextUtils.equals(h5, item.h5) &&
                TextUtils.equals(schema, item.schema) &&
                isCustom == item.isCustom &&
                TextUtils.equals(brief, item.brief) &&
                enabled == item.enabled &&
                useWbgSdk == item.useWbgSdk &&
                TextUtils.equals(groupId, item.groupId) &&
                TextUtils.equals(groupName, item.groupName) &&
                isSinglePoint == item.isSinglePoint;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal items always share a hash code.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{code, title, displayTitle, icon, url, h5, schema,
                isCustom, brief, enabled, useWbgSdk, groupId, groupName, isSinglePoint});
    }

    /**
     * A null or empty brief falls back to the resource for code: with brief "" and code 6 this
     * returns approval_desc, and with an unlisted code such as 14 it returns no_desc.
     */
    public String getBrief() {
        if (TextUtils.isEmpty(brief)) {
            return getBrief(code);
        }
        return brief;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayTitle() {
        return TextUtils.isEmpty(displayTitle) ? title : displayTitle;
    }

    /**
     * Null or empty maps to "0", the same value the field starts with.
     */
    public String getGroupId() {
        return TextUtils.isEmpty(groupId) ? "0" : groupId;
    }

    public String getGroupName() {
        return TextUtils.isEmpty(groupName) ? "基础应用" : groupName;
    }

    public String getH5() {
        return h5;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getIsCustom() {
        return isCustom;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getMaxRecommendVersion() {
        return maxRecommendVersion;
    }

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public String getSchema() {
        return schema;
    }

    public List<Long> getScope() {
        return scope;
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the value 1 counts as true, and isSinglePoint follows the same rule.
     */
    public boolean getUseWbgSdk() {
        return useWbgSdk == 1;
    }

    /**
     * A maxRecommendVersion of 0 means unset and never flags. With GRID_VERSION at 10, a value of
     * 12 returns true and a value of 10 returns false.
     */
    public boolean isNotSuggest() {
        return maxRecommendVersion > 0 && GRID_VERSION < maxRecommendVersion;
    }

    public boolean isSinglePoint() {
        return isSinglePoint == 1;
    }

    /**
     * The default minSupportVersion of 0 always passes, 10 still passes, and 11 fails.
     */
    public boolean isSupported() {
        return GRID_VERSION >= minSupportVersion;
    }

    /**
     * This is the only setter, so h5 is the one field that can change after building.
     */
    public void setH5(String h5) {
        this.h5 = h5;
    }

    /**
     * Maps built-in app codes to description strings; Integer.MIN_VALUE has its own entry, and any
     * other code without a case gets no_desc. App.context must be ready, since every branch reads
     * resources from it.
     */
    private String getBrief(int code) {
        switch (code) {
            case 3:
                return App.context.getResources().getString(R.string.task_desc);
            case 4:
                return App.context.getResources().getString(R.string.crm_desc);
            case 5:
                return App.context.getResources().getString(R.string.schedule_desc);
            case 6:
                return App.context.getResources().getString(R.string.approval_desc);
            case 7:
                return App.context.getResources().getString(R.string.announcement_desc);
            case 8:
                return App.context.getResources().getString(R.string.netdisk_desc);
            case 9:
                return App.context.getResources().getString(R.string.email_desc);
            case Integer.MIN_VALUE:
                return App.context.getResources().getString(R.string.more_app_desc);
            case 10:
                return App.context.getResources().getString(R.string.vote_desc);
            case 11:
                return App.context.getResources().getString(R.string.attendance_desc);
            case 12:
                return App.context.getResources().getString(R.string.project_desc);
            case 13:
                return App.context.getResources().getString(R.string.hrm_desc);
            case 15:
                return App.context.getResources().getString(R.string.agora_desc);
            case 16:
                return App.context.getResources().getString(R.string.meeting_assistant_desc);
            case 2:
                return App.context.getResources().getString(R.string.report_desc);
            case 1:
                return App.context.getResources().getString(R.string.outdoor_desc);
            default:
                return App.context.getString(R.string.no_desc);
        }
    }
}
