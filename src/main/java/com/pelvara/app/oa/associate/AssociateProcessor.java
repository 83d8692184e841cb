/*
 * Keeps an ordered map from type name to AssociateType and keeps a detail list view and a
 * selection view in step with it. Instances come only from Builder, whose build() subscribes the
 * processor to the default EventBus and draws the detail rows. After that, each AssociateEvent
 * posted on the bus replaces, merges or prunes one type's data and redraws the rows, unless
 * editing is off. Callers can also load a whole RelateModel, apply a RelateControlModel, or read
 * the state back as a RelateModel. unregisterBus must be called when done, because the bus keeps
 * the processor referenced until then.
 */
package com.pelvara.app.oa.associate;

import android.content.Context;

import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.view.AssociateDetailViewImpl;
import com.pelvara.app.oa.associate.view.AssociateSelectViewImpl;
import com.pelvara.app.oa.associate.view.IAssociateDetailView;
import com.pelvara.app.oa.associate.view.IAssociateSelectView;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssociateProcessor {
    private RelateControlModel controlModel;
    private IAssociateSelectView selectView;
    private IAssociateDetailView detailView;
    /**
     * The insertion order of this map sets the order of the detail rows. When no type list was
     * given, it also sets the order of the selection view. Putting an existing key again keeps its
     * original position.
     */
    private Map<String, AssociateType> types;
    private Context context;
    /**
     * Defaults to true. When false, bus events are ignored and the selection view is not shown.
     */
    private boolean editable = true;
    /**
     * Stays null until Builder.types is called. After that, showSelectView limits the selection
     * view to these names, in this order.
     */
    private String[] relateTypes;

    public static class Builder {
        private AssociateProcessor processor;

        public Builder(Context context) {
            processor = new AssociateProcessor(context);
        }

        /**
         * Call this last: it subscribes to the bus and builds a detail row for every type gathered
         * by the earlier builder calls.
         */
        public AssociateProcessor build() {
            processor.registerBus();
            processor.refreshViews();
            return processor;
        }

        /**
         * Names not yet in the map get a fresh type from RelateModel.createType. Names already
         * present, for example from an earlier addType, are kept.
         */
        public Builder types(String... types) {
            processor.initTypes(types);
            return this;
        }

        public Builder editable(boolean isEditable) {
            processor.editable = isEditable;
            return this;
        }

        /**
         * Stores the given object under its own name every time, replacing any entry with the same
         * name.
         */
        public Builder addType(AssociateType type) {
            processor.replaceType(type, false);
            return this;
        }
    }

    /**
     * With isNeedCheckType true and an entry already present, the existing object is kept, with
     * its cached row and control type, and only its data list is swapped for the incoming one. In
     * every other case the incoming object itself is stored.
     */
    private void replaceType(AssociateType type, boolean isNeedCheckType) {
        AssociateType realType = types.get(type.type);
        if (realType == null || !isNeedCheckType) {
            realType = type;
        }
        realType.data = type.data;
        types.put(realType.type, realType);
    }

    /**
     * Only the first incoming item is used, so the caller passes a non-empty list. Every stored
     * item loses its control flag and every deletable item is dropped. The incoming item is
     * appended unless it matched a non-deletable item, which takes over its control flag instead.
     * Example: stored [A deletable, B not deletable]; incoming B leaves [B] with B's flag copied,
     * while incoming A leaves [B, A].
     */
    private void mergeType(AssociateType type, boolean isNeedCheckType) {
        AssociateType realType = types.get(type.type);
        if (realType == null || !isNeedCheckType) {
            types.put(type.type, type);
        } else {
            boolean isContains = false;
            AssociateData associateData = type.data.get(0);
            Iterator<AssociateData> iterator = realType.data.iterator();
            while (iterator.hasNext()) {
                AssociateData realData = iterator.next();
                realData.isFromControl = false;
                if (realData.id.equals(associateData.id)) {
                    realData.isFromControl = associateData.isFromControl;
                    isContains = true;
                    // A deletable match is removed below, so it must count as absent for the
                    // incoming copy to be appended again.
                    if (realData.isCanDelete)
                        isContains = false;
                }
                if (realData.isCanDelete)
                    iterator.remove();
            }
            if (!isContains) {
                realType.data.add(associateData);
            }
        }
    }

    /**
     * Empties each type's list but keeps the type objects and their cached rows in the map.
     */
    private void clearAllData() {
        for (AssociateType associateType : types.values())
            associateType.data.clear();
    }

    /**
     * Rows are inflated once per type object and cached on it. So a newly stored type object gets
     * a new row, while replaceType with checking reuses the old row.
     */
    private void refreshViews() {
        detailView.clearAllViews();
        for (AssociateType type : types.values()) {
            // The row is built with the editable value in effect at that moment; later changes
            // reach it only through updateAssociateType.
            if (type.detailView == null)
                type.detailView = type.generateDetailView(context, editable);
            detailView.updateAssociateType(type, editable);
        }
    }

    private void initTypes(String... types) {
        this.relateTypes = types;
        for (String type : types) {
            if (this.types.get(type) == null) {
                this.types.put(type, RelateModel.createType(type));
            }
        }
    }

    /**
     * Clears the control flag on every item of the stored type and removes the deletable ones. An
     * unknown type name does nothing.
     */
    private void removeDeletableData(AssociateType type) {
        AssociateType realType = types.get(type.type);
        if (realType == null)
            return;
        Iterator<AssociateData> iterator = realType.data.iterator();
        while (iterator.hasNext()) {
            AssociateData data = iterator.next();
            data.isFromControl = false;
            if (data.isCanDelete)
                iterator.remove();
        }
    }

    /**
     * Type names not in the map are skipped.
     */
    private void applyControlType(String typeName, int controlType) {
        AssociateType type = getType(typeName);
        if (type != null)
            type.setControlType(controlType);
    }

    public IAssociateDetailView getDetailView() {
        return detailView;
    }

    public AssociateType getType(String typeName) {
        return types.get(typeName);
    }

    /**
     * Gives the same result as getCreateModelWithFlag(false).
     */
    public RelateModel getCreateModel() {
        RelateModel model = RelateModel.MapToRelatedModel(types);
        return model.buildCreateJson(false);
    }

    public RelateModel getCreateModelWithFlag(boolean isDelete) {
        RelateModel model = RelateModel.MapToRelatedModel(types);
        return model.buildCreateJson(isDelete);
    }

    public RelateControlModel getControlModel() {
        return controlModel;
    }

    /**
     * Also returns true when the map holds no types.
     */
    public boolean isAllDataEmpty() {
        for (AssociateType type : types.values()) {
            List<AssociateData> data = type.getData();
            if (!data.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * An unknown type name counts as empty.
     */
    public boolean isTypeEmpty(String associateType) {
        AssociateType type = getType(associateType);
        return type == null || type.getData().isEmpty();
    }

    /**
     * The check lets both build() and outside callers call this without registering twice.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus finds this method by its onEvent name. A remove event with no data prunes deletable
     * items, a remove event with data merges its first item, and any other event replaces the
     * type's data; each case then redraws. For example, new AssociateEvent(type) has isRemove
     * false, so it replaces.
     */
    public void onEvent(AssociateEvent event) {
        if (!editable)
            return;
        AssociateType type = event.getType();
        if (event.isRemove()) {
            List<AssociateData> data = type.getData();
            if (data == null || data.isEmpty())
                removeDeletableData(type);
            else {
                mergeType(type, true);
            }
        } else {
            replaceType(type, true);
        }
        refreshViews();
    }

    /**
     * Pairs with registerBus; the default bus keeps this processor reachable until this is called.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Private, so instances come only from Builder. The map starts empty and both views are
     * created at once.
     */
    private AssociateProcessor(Context context) {
        this.context = context;
        this.types = new LinkedHashMap<>();
        this.selectView = new AssociateSelectViewImpl(context);
        this.detailView = new AssociateDetailViewImpl(context);
    }

    /**
     * Always opens the type in edit state, whatever the editable field holds. Unknown names do
     * nothing.
     */
    public void clickType(String associateType) {
        AssociateType type = types.get(associateType);
        if (type != null)
            type.onClick(context, type, true);
    }

    /**
     * Redraws right away so the existing rows are updated with the new state.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        refreshViews();
    }

    /**
     * Types returned by RelatedModelToMap replace entries with the same name. Types it does not
     * return stay in the map, with their data already emptied by clearAllData.
     */
    public void loadModel(RelateModel model) {
        clearAllData();
        types.putAll(RelateModel.RelatedModelToMap(this, model));
        refreshViews();
    }

    /**
     * A null model is ignored and the previous one stays in place. Only the seven fixed names
     * below receive a control value, and each is skipped if it is not in the map.
     */
    public void setControlModel(RelateControlModel controlModel) {
        if (controlModel == null)
            return;
        this.controlModel = controlModel;
        applyControlType("approval", this.controlModel.getApproval());
        applyControlType("contract", this.controlModel.getContract());
        applyControlType("customer", this.controlModel.getCustomer());
        applyControlType("outdoor", this.controlModel.getOutdoor());
        applyControlType("project", this.controlModel.getProject());
        applyControlType("report", this.controlModel.getReport());
        applyControlType("task", this.controlModel.getTask());
        refreshViews();
    }

    /**
     * Changes the flag on the live items only; no redraw happens here.
     */
    public void setShowMeta(String associateType, boolean showMeta) {
        AssociateType type = getType(associateType);
        if (type != null) {
            Iterator<AssociateData> iterator = type.getData().iterator();
            while (iterator.hasNext()) {
                AssociateData data = iterator.next();
                data.showMeta = showMeta;
            }
        }
    }

    /**
     * Nothing is shown when editing is off.
     */
    public void showSelectView() {
        if (selectView != null && editable) {
            if (relateTypes == null) {
                selectView.showSelectTypes(types);
            } else {
                showSelectViewForTypes(relateTypes);
            }
        }
    }

    /**
     * The result follows the argument order and skips names not in the map. With editing off,
     * nothing is shown.
     */
    public void showSelectViewForTypes(String... typesToShow) {
        Map<String, AssociateType> typesToSet = new LinkedHashMap<>();
        for (String type : typesToShow)
            if (types.get(type) != null)
                typesToSet.put(type, types.get(type));
        if (selectView != null && editable) {
            selectView.showSelectTypes(typesToSet);
        }
    }
}
