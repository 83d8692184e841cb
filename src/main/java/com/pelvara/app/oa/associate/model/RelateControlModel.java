/*
 * Holds seven integer settings, one per related-record category, and sorts them into groups by
 * their value. setDistributeTypes turns each setting into a Type holding a display label, a key
 * and the value. It places each Type in the zero, one or two list according to its value, and in
 * totalTypes under its key. The list and map getters call it whenever their collection is null or
 * empty. The int setters do not rebuild the groups, so after changing a setting the caller must
 * call setDistributeTypes for the derived collections to follow. copy produces a separate model
 * with cloned Type entries.
 */
package com.pelvara.app.oa.associate.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelateControlModel implements Serializable {

    /**
     * Each setting's value picks its group in add: 0, 1 or 2 go to the matching list, and any
     * other value places the category only in totalTypes.
     */
    @Expose
    private int approval;

    @Expose
    private int contract;

    @Expose
    private int customer;

    @Expose
    private int outdoor;

    @Expose
    private int project;

    @Expose
    private int report;

    @Expose
    private int task;

    /**
     * Starts at -1; copy carries it over to the new model.
     */
    private int max = -1;

    /**
     * Derived from the settings and filled only by setDistributeTypes, which replaces all four
     * collections together.
     */
    private List<Type> one;
    private LinkedHashMap<String, Type> totalTypes;
    private List<Type> two;
    private List<Type> zero;

    /**
     * Builds one entry and records it twice, in the list matching value and under key in
     * totalTypes, so within one build the list and the map hold the same Type instance.
     */
    private void add(String name, String key, int value) {
        Type newType = new Type(name, key, value);
        switch (value) {
            case 0:
                this.zero.add(newType);
                break;
            case 1:
                this.one.add(newType);
                break;
            case 2:
                this.two.add(newType);
                break;
        }
        this.totalTypes.put(key, newType);
    }

    public static RelateControlModel copy(RelateControlModel model) {
        if (model == null) {
            return null;
        }
        RelateControlModel result = new RelateControlModel();
        result.approval = model.approval;
        result.contract = model.contract;
        result.customer = model.customer;
        result.outdoor = model.outdoor;
        result.project = model.project;
        result.report = model.report;
        result.task = model.task;
        result.max = model.max;
        // Each Type is cloned separately for the map and for each list, so in the copy the map
        // entry and the list entry of a category are distinct objects; null collections in the
        // source become empty ones.
        LinkedHashMap typesMap = new LinkedHashMap();
        if (model.totalTypes != null) {
            Iterator entryIterator = model.totalTypes.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                typesMap.put(entry.getKey(), ((Type) entry.getValue()).clone());
            }
        }
        result.totalTypes = typesMap;
        ArrayList zeroList = new ArrayList();
        if (model.zero != null) {
            Iterator zeroIterator = model.zero.iterator();
            while (zeroIterator.hasNext()) {
                zeroList.add(((Type) zeroIterator.next()).clone());
            }
        }
        result.zero = zeroList;
        ArrayList oneList = new ArrayList();
        if (model.one != null) {
            Iterator oneIterator = model.one.iterator();
            while (oneIterator.hasNext()) {
                oneList.add(((Type) oneIterator.next()).clone());
            }
        }
        result.one = oneList;
        ArrayList twoList = new ArrayList();
        if (model.two != null) {
            Iterator twoIterator = model.two.iterator();
            while (twoIterator.hasNext()) {
                twoList.add(((Type) twoIterator.next()).clone());
            }
        }
        result.two = twoList;
        return result;
    }

    public int getApproval() {
        return this.approval;
    }

    public int getContract() {
        return this.contract;
    }

    public int getCustomer() {
        return this.customer;
    }

    /**
     * An empty list also means no setting equals 1, so in that case every call rebuilds and
     * replaces all four collections, and lists returned earlier are no longer the model's own.
     */
    public List<Type> getOne() {
        if ((this.one == null) || (this.one.isEmpty()))
            setDistributeTypes();
        return this.one;
    }

    public int getOutdoor() {
        return this.outdoor;
    }

    public int getProject() {
        return this.project;
    }

    public int getReport() {
        return this.report;
    }

    public int getTask() {
        return this.task;
    }

    public LinkedHashMap<String, Type> getTotalTypes() {
        if ((this.totalTypes == null) || (this.totalTypes.isEmpty()))
            setDistributeTypes();
        return this.totalTypes;
    }

    public List<Type> getTwo() {
        if ((this.two == null) || (this.two.isEmpty()))
            setDistributeTypes();
        return this.two;
    }

    /**
     * Returns null when key is not one of the seven category keys added in setDistributeTypes.
     */
    public Type getType(String key) {
        if ((this.totalTypes == null) || (this.totalTypes.isEmpty()))
            setDistributeTypes();
        return this.totalTypes.get(key);
    }

    public List<Type> getZero() {
        if ((this.zero == null) || (this.zero.isEmpty()))
            setDistributeTypes();
        return this.zero;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }

    public void setContract(int contract) {
        this.contract = contract;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    /**
     * Refills from the current setting values; the call order fixes the iteration order of
     * totalTypes and of each list as approval, contract, customer, outdoor, project, report, task.
     */
    public void setDistributeTypes() {
        this.totalTypes = new LinkedHashMap();
        this.one = new ArrayList();
        this.two = new ArrayList();
        this.zero = new ArrayList();
        add("审批", "approval", this.approval);
        add("合同", "contract", this.contract);
        add("客户", "customer", this.customer);
        add("外勤", "outdoor", this.outdoor);
        add("项目", "project", this.project);
        add("汇报", "report", this.report);
        add("任务", "task", this.task);
    }

    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public void setTask(int task) {
        this.task = task;
    }

    /**
     * Non-static inner class, so every instance is tied to an enclosing model.
     */
    public class Type implements Serializable, Cloneable {
        public String name;
        public String type;
        public int value;

        public Type() {
        }

        public Type(String name, String type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        @Override
        @NonNull
        protected Type clone() {
            // Copies field by field instead of calling super.clone, so no
            // CloneNotSupportedException can arise; because Type is inner, the new instance shares
            // the enclosing model of the instance being cloned.
            Type type = new Type();
            type.name = this.name;
            type.type = this.type;
            type.value = this.value;
            return type;
        }
    }
}
