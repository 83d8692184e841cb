/*
 * Holds one quick or workbench app record whose fields are marked @Expose for Gson. It carries a
 * nested MoblieStatus with per-workbench flags and orders, and an AppExtend with launch details.
 * The init methods copy one workbench's values out of moblie into the flat order and status
 * fields, chosen by a type code from 2 to 5, so moblie must be set before any of them runs.
 * typeView is a local view type held apart from the exposed fields. The short constructors build
 * placeholder entries from only a name and a category.
 */
package com.pelvara.app.oa.work.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 快捷应用
 */

public class QuickEntity implements Serializable {

    /**
     * Pins the serialization version so stored instances stay readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -3737481515975L;
    @Expose
    private String approvalCategoryId;
    @Expose
    private String category;
    @Expose
    private String categoryName;
    @Expose
    private String icon;
    @Expose
    private String id;
    @Expose
    private int isWeb;
    @Expose
    private int isMoblie;
    @Expose
    private String marker;
    @Expose
    private String markerSchema;
    /**
     * Source for all three init methods; if it is null, any of them throws NullPointerException
     * when given a type from 2 to 5.
     */
    @Expose
    private MoblieStatus moblie;
    @Expose
    private String moduleMarker;
    @Expose
    private String moduleName;
    @Expose
    private String name;
    @Expose
    private int order;
    @Expose
    private int status;
    @Expose
    private String templateId;
    @Expose
    private String tenantId;
    @Expose
    private int type;
    @Expose
    private String typeName;
    @Expose
    private String userId;
    @Expose
    private String value;
    @Expose
    private int version;
    @Expose
    private AppExtend extend;

    private int typeView = 2;//应用类型

    public String getApprovalCategoryId() {
        return approvalCategoryId;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public AppExtend getExtend() {
        return extend;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getIsMoblie() {
        return isMoblie;
    }

    public int getIsWeb() {
        return isWeb;
    }

    public String getMarker() {
        return marker;
    }

    public String getMarkerSchema() {
        return markerSchema;
    }

    public MoblieStatus getMoblie() {
        return moblie;
    }

    public String getModuleMarker() {
        return moduleMarker;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeView() {
        return typeView;
    }

    public String getUserId() {
        return userId;
    }

    public String getValue() {
        return value;
    }

    public int getVersion() {
        return version;
    }

    // type: 2 speed, 3 personnel, 4 project, 5 sale
    public void initAppOrder(int type) {
        // With type 3, order is set from moblie.personnelAppOrder. A type outside 2 to 5 leaves
        // order unchanged and never touches moblie.
        if (2 == type) {
            order = moblie.speedAppOrder;
        } else if (3 == type) {
            order = moblie.personnelAppOrder;
        } else if (4 == type) {
            order = moblie.projectAppOrder;
        } else if (5 == type) {
            order = moblie.saleAppOrder;
        }
    }

    /**
     * Writes the same status field as initQuickStatus, so when both run, the later call decides
     * the value. Types outside 2 to 5 leave status as it was.
     */
    public void initAppStatus(int type) {
        if (2 == type) {
            status = moblie.speedApp;
        } else if (3 == type) {
            status = moblie.personnelApp;
        } else if (4 == type) {
            status = moblie.projectApp;
        } else if (5 == type) {
            status = moblie.saleApp;
        }
    }

    /**
     * Reads the quick flags instead of the app flags: with type 5, for example, status is copied
     * from moblie.quickSale.
     */
    public void initQuickStatus(int type) {
        if (2 == type) {
            status = moblie.quickSpeed;
        } else if (3 == type) {
            status = moblie.quickPersonnel;
        } else if (4 == type) {
            status = moblie.quickProject;
        } else if (5 == type) {
            status = moblie.quickSale;
        }
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMoblie(int isMoblie) {
        this.isMoblie = isMoblie;
    }

    public void setIsWeb(int isWeb) {
        this.isWeb = isWeb;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setMoblie(MoblieStatus moblie) {
        this.moblie = moblie;
    }

    public void setModuleMarker(String moduleMarker) {
        this.moduleMarker = moduleMarker;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public QuickEntity() {
    }

    /**
     * Placeholder constructors: only name and category are set, moblie and extend stay null, and
     * typeView stays 2 unless it is passed in.
     */
    public QuickEntity(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public QuickEntity(String name, String category, int typeView) {
        this.name = name;
        this.category = category;
        this.typeView = typeView;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing QuickEntity. For each
     * workbench type it groups a visibility flag, an order, a quick flag and a quick order. Its
     * private fields are read directly by the outer init methods.
     */
    public class MoblieStatus implements Serializable {
        @Expose
        private int isModify;

        @Expose
        private int speedApp;
        @Expose
        private int personnelApp;
        @Expose
        private int projectApp;
        @Expose
        private int saleApp;

        @Expose
        private int speedAppOrder;
        @Expose
        private int personnelAppOrder;
        @Expose
        private int projectAppOrder;
        @Expose
        private int saleAppOrder;

        @Expose
        private int quickSpeed;
        @Expose
        private int quickPersonnel;
        @Expose
        private int quickProject;
        @Expose
        private int quickSale;

        @Expose
        private int quickSpeedOrder;
        @Expose
        private int quickPersonnelOrder;
        @Expose
        private int quickProjectOrder;
        @Expose
        private int quickSaleOrder;
        @Expose
        public String icon;
    }

    /**
     * Static nested holder of launch details such as code, URL, h5 page and schema; unlike
     * OfficeAppItem, it keeps scope as a single String.
     */
    public static class AppExtend implements Serializable {
        @Expose
        private int code;
        @Expose
        private String title;
        @Expose
        private String displayTitle;
        @Expose
        private String url;
        @Expose
        private String h5;
        @Expose
        private String schema;
        @Expose
        private int useWbgSdk;
        @Expose
        private int isCustom;
        @Expose
        private long tenantId;
        @Expose
        private String brief;
        @Expose
        private int minSupportVersion;
        @Expose
        private int maxRecommendVersion;
        @Expose
        private int isNew;
        @Expose
        private String groupId;
        @Expose
        private String groupName;
        @Expose
        private int enabled;
        @Expose
        public String id;
        @Expose
        public String name;
        @Expose
        public String icon;
        @Expose
        private String mobileUrl;
        @Expose
        public String templateClass;
        @Expose
        public String type;

        public boolean usable = true;
        @Expose
        private String scope;
        @Expose
        private int isSinglePoint;

        public int getCode() {
            return code;
        }

        /**
         * Falls back to title when displayTitle is null or empty, the same rule OfficeAppItem
         * uses.
         */
        public String getDisplayTitle() {
            return TextUtils.isEmpty(displayTitle) ? title : displayTitle;
        }

        public String getH5() {
            return h5;
        }

        public String getMobileUrl() {
            return mobileUrl;
        }

        public String getSchema() {
            return schema;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Only 1 gives true; isSinglePoint below follows the same rule.
         */
        public boolean getUseWbgSdk() {
            return useWbgSdk == 1;
        }

        public boolean isSinglePoint() {
            return isSinglePoint == 1;
        }

    }
}
