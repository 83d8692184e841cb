/*
 * Carries the records linked to an item as one list of AssociateData per relation category, and
 * converts between that form and per-category AssociateType objects. MapToRelatedModel and
 * RelatedModelToMap move lists between a category-keyed map of AssociateType and the fields. The
 * second of these takes handler instances from an AssociateProcessor where it has them. getData,
 * setData and isEmpty(String) reach the same fields through the RELATE_TYPE_ string keys.
 * buildCreateJson combines isEmpty(String) with toIds to produce a slimmed copy for submission.
 * copy and copyList clone each entry, and equals and hashCode compare all fourteen lists.
 */
package com.pelvara.app.oa.associate.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class RelateModel implements Serializable {

    /**
     * Category keys: getData, setData, isEmpty(String) and createType switch on them, and the two
     * map conversions use them as map keys; crm_contact addresses the crmContact field and llycrm
     * the llykcrm field.
     */
    public static final String RELATE_TYPE_CUSTOMER = "customer";
    public static final String RELATE_TYPE_CONTRACT = "contract";
    public static final String RELATE_TYPE_CRM_CONTACT = "crm_contact";
    public static final String RELATE_TYPE_APPROVAL = "approval";
    public static final String RELATE_TYPE_VOTE = "vote";
    public static final String RELATE_TYPE_PROJECT = "project";
    public static final String RELATE_TYPE_OUTDOOR = "outdoor";
    public static final String RELATE_TYPE_OUTDOORPLAN = "outdoorPlan";
    public static final String RELATE_TYPE_REPORT = "report";
    public static final String RELATE_TYPE_TASK = "task";
    public static final String RELATE_TYPE_SCHEDULE = "schedule";
    public static final String RELATE_TYPE_SHARE = "share";
    public static final String RELATE_TYPE_ANNOUNCE = "announce";
    public static final String RELATE_TYPE_LLYCRM = "llycrm";

    /**
     * Declared explicitly so Java serialization uses this value rather than one computed from the
     * class shape.
     */
    private static final long serialVersionUID = 2990114936851594041L;

    /**
     * Each list holds the linked records of one category; null means the category is absent, which
     * equals and RelatedModelToMap treat differently from an empty list.
     */
    @Expose
    public List<AssociateData> approval;

    @Expose
    public List<AssociateData> contract;

    @Expose
    public List<AssociateData> crmContact;

    @Expose
    public List<AssociateData> customer;

    @Expose
    public List<AssociateData> outdoor;

    @Expose
    public List<AssociateData> outdoorPlan;

    @Expose
    public List<AssociateData> project;

    @Expose
    public List<AssociateData> report;

    @Expose
    public List<AssociateData> task;

    @Expose
    public List<AssociateData> vote;

    @Expose
    public List<AssociateData> schedule;

    @Expose
    public List<AssociateData> share;

    @Expose
    public List<AssociateData> announce;

    @Expose
    public List<AssociateData> llykcrm;


    /**
     * Assigns each entry's data list by reference to the field for its key, so later changes to
     * that list show through the returned model; a null map throws NullPointerException at
     * entrySet.
     */
    public static RelateModel MapToRelatedModel(Map<String,  AssociateType> map) {
        RelateModel relateModel = new RelateModel();
        Iterator iterator = map.entrySet().iterator();
        // Leaves only through the return once the iterator is exhausted.
        while (true) {
            if (!iterator.hasNext())
                return relateModel;
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            AssociateType associateType = (AssociateType) entry.getValue();
            // Keys matching no case are ignored; a null key throws NullPointerException, since
            // switching on a null String does.
            switch (key) {
                case "customer":
                    relateModel.customer = associateType.data;
                    break;
                case "contract":
                    relateModel.contract = associateType.data;
                    break;
                case "crm_contact":
                    relateModel.crmContact = associateType.data;
                    break;
                case "approval":
                    relateModel.approval = associateType.data;
                    break;
                case "vote":
                    relateModel.vote = associateType.data;
                    break;
                case "project":
                    relateModel.project = associateType.data;
                    break;
                case "outdoor":
                    relateModel.outdoor = associateType.data;
                    break;
                case "outdoorPlan":
                    relateModel.outdoorPlan = associateType.data;
                    break;
                case "report":
                    relateModel.report = associateType.data;
                    break;
                case "task":
                    relateModel.task = associateType.data;
                    break;
                case "schedule":
                    relateModel.schedule = associateType.data;
                    break;
                case "share":
                    relateModel.share = associateType.data;
                    break;
                case "announce":
                    relateModel.announce = associateType.data;
                    break;
                case "llycrm":
                    relateModel.llykcrm = associateType.data;
                    break;
            }
        }

    }

    /**
     * Puts an entry in the map for each category whose list is non-null, even when empty. Map
     * order is customer, contract, crm_contact, approval, project, outdoor, outdoorPlan, vote,
     * report, task, llycrm; schedule, share and announce are not carried over. For each category
     * it asks processor for its AssociateType, falling back to a new subclass instance, then
     * passes the list through setDataList, so an instance held by the processor is updated in
     * place. A null model gives an empty map; processor must be non-null once any of these lists
     * is non-null.
     */
    public static Map<String,  AssociateType> RelatedModelToMap(AssociateProcessor processor, RelateModel model) {
        LinkedHashMap typeMap = new LinkedHashMap();
        if (model == null)
            return typeMap;
        if (model.customer != null) {
            // A null result means the processor has no handler for this key, so a default one of
            // the matching subclass is created.
            AssociateType associateType = processor.getType(RELATE_TYPE_CUSTOMER);
            if (associateType == null)
                associateType = new CustomerAssociateType();
            associateType.setDataList(model.customer);
            typeMap.put(RELATE_TYPE_CUSTOMER, associateType);
        }
        if (model.contract != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_CONTRACT);
            if (associateType == null)
                associateType = new ContractAssociateType();
            associateType.setDataList(model.contract);
            typeMap.put(RELATE_TYPE_CONTRACT, associateType);
        }
        if (model.crmContact != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_CRM_CONTACT);
            if (associateType == null)
                associateType = new CrmContactAssociateType();
            associateType.setDataList(model.crmContact);
            typeMap.put(RELATE_TYPE_CRM_CONTACT, associateType);
        }
        if (model.approval != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_APPROVAL);
            if (associateType == null)
                associateType = new ApprovalAssociateType();
            associateType.setDataList(model.approval);
            typeMap.put(RELATE_TYPE_APPROVAL, associateType);
        }
        if (model.project != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_PROJECT);
            if (associateType == null)
                associateType = new ProjectAssociateType();
            associateType.setDataList(model.project);
            typeMap.put(RELATE_TYPE_PROJECT, associateType);
        }
        if (model.outdoor != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_OUTDOOR);
            if (associateType == null)
                associateType = new OutdoorAssociateType();
            associateType.setDataList(model.outdoor);
            typeMap.put(RELATE_TYPE_OUTDOOR, associateType);
        }
        if (model.outdoorPlan != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_OUTDOORPLAN);
            if (associateType == null)
                associateType = new OutdoorPlanAssociateType();
            associateType.setDataList(model.outdoorPlan);
            typeMap.put(RELATE_TYPE_OUTDOORPLAN, associateType);
        }
        if (model.vote != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_VOTE);
            if (associateType == null)
                associateType = new VoteAssociateType();
            associateType.setDataList(model.vote);
            typeMap.put(RELATE_TYPE_VOTE, associateType);
        }
        if (model.report != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_REPORT);
            if (associateType == null)
                associateType = new ReportAssociateType();
            associateType.setDataList(model.report);
            typeMap.put(RELATE_TYPE_REPORT, associateType);
        }
        if (model.task != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_TASK);
            if (associateType == null)
                associateType = new TaskAssociateType();
            associateType.setDataList(model.task);
            typeMap.put(RELATE_TYPE_TASK, associateType);
        }
        if (model.llykcrm != null) {
            AssociateType associateType = processor.getType(RELATE_TYPE_LLYCRM);
            if (associateType == null)
                associateType = new LLYCRMAssociateType();
            associateType.setDataList(model.llykcrm);
            typeMap.put(RELATE_TYPE_LLYCRM, associateType);
        }
        return typeMap;
    }

    /**
     * Builds a new model whose fourteen lists each go through copyList, so null lists stay null
     * and non-null lists get cloned entries.
     */
    public static RelateModel copy(RelateModel model) {
        if (model == null)
            return null;
        RelateModel result = new RelateModel();
        result.customer = copyList(model.customer);
        result.contract = copyList(model.contract);
        result.crmContact = copyList(model.crmContact);
        result.approval = copyList(model.approval);
        result.project = copyList(model.project);
        result.report = copyList(model.report);
        result.task = copyList(model.task);
        result.schedule = copyList(model.schedule);
        result.vote = copyList(model.vote);
        result.outdoor = copyList(model.outdoor);
        result.outdoorPlan = copyList(model.outdoorPlan);
        result.share = copyList(model.share);
        result.announce = copyList(model.announce);
        result.llykcrm = copyList(model.llykcrm);
        return result;
    }

    /**
     * Returns a new ArrayList of clones in source order. An entry whose clone throws
     * CloneNotSupportedException is skipped, so the copy can be shorter than the source. A null
     * entry throws NullPointerException.
     */
    private static List<AssociateData> copyList(List<AssociateData> list) {
        if (list == null)
            return null;
        ArrayList result = new ArrayList();
        Iterator iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext())
                return result;
            AssociateData data = (AssociateData) iterator.next();
            try {
                AssociateData cloneData = data.clone();
                result.add(cloneData);
            } catch (CloneNotSupportedException e) {
            }
        }


    }

    /**
     * Maps a category key to a new AssociateType subclass. schedule, share, announce and any
     * unknown key give null. A null key throws NullPointerException at the switch.
     */
    public static AssociateType createType(String type) {
        AssociateType associateType = null;
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                associateType = new CustomerAssociateType();
                break;
            case RELATE_TYPE_CONTRACT:
                associateType = new ContractAssociateType();
                break;
            case RELATE_TYPE_CRM_CONTACT:
                associateType = new CrmContactAssociateType();
                break;
            case RELATE_TYPE_APPROVAL:
                associateType = new ApprovalAssociateType();
                break;
            case RELATE_TYPE_VOTE:
                associateType = new VoteAssociateType();
                break;
            case RELATE_TYPE_PROJECT:
                associateType = new ProjectAssociateType();
                break;
            case RELATE_TYPE_OUTDOOR:
                associateType = new OutdoorAssociateType();
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                associateType = new OutdoorPlanAssociateType();
                break;
            case RELATE_TYPE_REPORT:
                associateType = new ReportAssociateType();
                break;
            case RELATE_TYPE_TASK:
                associateType = new TaskAssociateType();
                break;
            case RELATE_TYPE_LLYCRM:
                associateType = new LLYCRMAssociateType();
                break;
        }
        return associateType;
    }

    /**
     * Returns fresh AssociateData objects carrying only id, title, isFromControl and isCanDelete,
     * plus type when needType is set and showMeta with meta when needMeta is set. Values are
     * assigned, not cloned, so reference fields are shared with the source entries. A null list
     * throws NullPointerException, and an empty list gives an empty result.
     */
    public static List<AssociateData> toIds(List<AssociateData> list, boolean needType, boolean needMeta) {
        List<AssociateData> ids = new ArrayList<>();
        for (AssociateData data : list) {
            AssociateData temp = new AssociateData();
            temp.id = data.id;
            temp.title = data.title;
            temp.isFromControl = data.isFromControl;
            temp.isCanDelete = data.isCanDelete;
            if (needType)
                temp.type = data.type;
            if (needMeta) {
                temp.showMeta = data.showMeta;
                temp.meta = data.meta;
            }
            ids.add(temp);
        }
        return ids;
    }

    /**
     * 构建提交所需的精简数据结构
     */
    public RelateModel buildCreateJson(boolean needMeta) {
        // Only categories with at least one entry are filled, and the rest stay null; approval is
        // the one category whose entries keep their type.
        RelateModel relateModel = new RelateModel();
        if (!isEmpty(RELATE_TYPE_CUSTOMER))
            relateModel.customer = toIds(customer, false, needMeta);
        if (!isEmpty(RELATE_TYPE_CONTRACT))
            relateModel.contract = toIds(contract, false, needMeta);
        if (!isEmpty(RELATE_TYPE_CRM_CONTACT))
            relateModel.crmContact = toIds(crmContact, false, needMeta);
        if (!isEmpty(RELATE_TYPE_APPROVAL))
            relateModel.approval = toIds(approval, true, needMeta);
        if (!isEmpty(RELATE_TYPE_VOTE))
            relateModel.vote = toIds(vote, false, needMeta);
        if (!isEmpty(RELATE_TYPE_PROJECT))
            relateModel.project = toIds(project, false, needMeta);
        if (!isEmpty(RELATE_TYPE_OUTDOOR))
            relateModel.outdoor = toIds(outdoor, false, needMeta);
        if (!isEmpty(RELATE_TYPE_OUTDOORPLAN))
            relateModel.outdoorPlan = toIds(outdoorPlan, false, needMeta);
        if (!isEmpty(RELATE_TYPE_REPORT))
            relateModel.report = toIds(report, false, needMeta);
        if (!isEmpty(RELATE_TYPE_SCHEDULE))
            relateModel.schedule = toIds(schedule, false, needMeta);
        if (!isEmpty(RELATE_TYPE_SHARE))
            relateModel.share = toIds(share, false, needMeta);
        if (!isEmpty(RELATE_TYPE_TASK))
            relateModel.task = toIds(task, false, needMeta);
        if (!isEmpty(RELATE_TYPE_ANNOUNCE))
            relateModel.announce = toIds(announce, false, needMeta);
        if (!isEmpty(RELATE_TYPE_LLYCRM)) {
            relateModel.llykcrm = toIds(llykcrm, false, needMeta);
        }
        return relateModel;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the fourteen lists in turn with List.equals, so entry order and
        // AssociateData.equals decide each match. A null list matches only a null list, and an
        // empty list does not match null. A null or non-RelateModel argument gives false.
        if (o instanceof RelateModel) {
            RelateModel model = (RelateModel) o;

            // Both-null passes this pair; a non-null list against null fails in the next check,
            // because List.equals(null) is false.
            if (customer == null && model.customer != null) {
                return false;
            }
            if (customer != null && !customer.equals(model.customer)) {
                return false;
            }

            if (contract == null && model.contract != null) {
                return false;
            }
            if (contract != null && !contract.equals(model.contract)) {
                return false;
            }

            if (crmContact == null && model.crmContact != null) {
                return false;
            }
            if (crmContact != null && !crmContact.equals(model.crmContact)) {
                return false;
            }

            if (approval == null && model.approval != null) {
                return false;
            }
            if (approval != null && !approval.equals(model.approval)) {
                return false;
            }

            if (project == null && model.project != null) {
                return false;
            }
            if (project != null && !project.equals(model.project)) {
                return false;
            }

            if (report == null && model.report != null) {
                return false;
            }
            if (report != null && !report.equals(model.report)) {
                return false;
            }

            if (task == null && model.task != null) {
                return false;
            }
            if (task != null && !task.equals(model.task)) {
                return false;
            }

            if (schedule == null && model.schedule != null) {
                return false;
            }
            if (schedule != null && !schedule.equals(model.schedule)) {
                return false;
            }

            if (vote == null && model.vote != null) {
                return false;
            }
            if (vote != null && !vote.equals(model.vote)) {
                return false;
            }

            if (outdoor == null && model.outdoor != null) {
                return false;
            }
            if (outdoor != null && !outdoor.equals(model.outdoor)) {
                return false;
            }

            if (outdoorPlan == null && model.outdoorPlan != null) {
                return false;
            }
            if (outdoorPlan != null && !outdoorPlan.equals(model.outdoorPlan)) {
                return false;
            }

            if (share == null && model.share != null) {
                return false;
            }
            if (share != null && !share.equals(model.share)) {
                return false;
            }

            if (announce == null && model.announce != null) {
                return false;
            }
            if (announce != null && !announce.equals(model.announce)) {
                return false;
            }

            if (llykcrm == null && model.llykcrm != null) {
                return false;
            }
            if (llykcrm != null && !llykcrm.equals(model.llykcrm)) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen lists that equals compares, so equal models give equal hashes;
        // a null list hashes like a null array element.
        return Arrays.hashCode(new Object[]{customer, contract, crmContact, approval, project, report,
                task, schedule, vote, outdoor, outdoorPlan, share, announce, llykcrm});
    }

    /**
     * Returns the stored list itself, so changes made through it alter this model; an unknown key
     * gives null.
     */
    public List<AssociateData> getData(String type) {
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                return customer;
            case RELATE_TYPE_CONTRACT:
                return contract;
            case RELATE_TYPE_CRM_CONTACT:
                return crmContact;
            case RELATE_TYPE_APPROVAL:
                return approval;
            case RELATE_TYPE_VOTE:
                return vote;
            case RELATE_TYPE_PROJECT:
                return project;
            case RELATE_TYPE_OUTDOOR:
                return outdoor;
            case RELATE_TYPE_OUTDOORPLAN:
                return outdoorPlan;
            case RELATE_TYPE_REPORT:
                return report;
            case RELATE_TYPE_TASK:
                return task;
            case RELATE_TYPE_SCHEDULE:
                return schedule;
            case RELATE_TYPE_SHARE:
                return share;
            case RELATE_TYPE_ANNOUNCE:
                return announce;
            case RELATE_TYPE_LLYCRM:
                return llykcrm;
        }
        return null;
    }

    /**
     * True when every one of the fourteen lists is null or has no entries.
     */
    public boolean isEmpty() {
        if ((customer == null || customer.size() == 0)
                && (contract == null || contract.size() == 0)
                && (crmContact == null || crmContact.size() == 0)
                && (approval == null || approval.size() == 0)
                && (vote == null || vote.size() == 0)
                && (project == null || project.size() == 0)
                && (outdoor == null || outdoor.size() == 0)
                && (outdoorPlan == null || outdoorPlan.size() == 0)
                && (report == null || report.size() == 0)
                && (schedule == null || schedule.size() == 0)
                && (share == null || share.size() == 0)
                && (task == null || task.size() == 0)
                && (announce == null || announce.size() == 0)
                && (llykcrm == null || llykcrm.size() == 0))
            return true;
        return false;
    }

    /**
     * Stores the given list reference in the field for type; an unknown key leaves the model
     * unchanged.
     */
    public void setData(String type, List<AssociateData> associateData) {
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                customer = associateData;
                break;
            case RELATE_TYPE_CONTRACT:
                contract = associateData;
                break;
            case RELATE_TYPE_CRM_CONTACT:
                crmContact = associateData;
                break;
            case RELATE_TYPE_APPROVAL:
                approval = associateData;
                break;
            case RELATE_TYPE_VOTE:
                vote = associateData;
                break;
            case RELATE_TYPE_PROJECT:
                project = associateData;
                break;
            case RELATE_TYPE_OUTDOOR:
                outdoor = associateData;
                break;
            case RELATE_TYPE_OUTDOORPLAN:
                outdoorPlan = associateData;
                break;
            case RELATE_TYPE_REPORT:
                report = associateData;
                break;
            case RELATE_TYPE_TASK:
                task = associateData;
                break;
            case RELATE_TYPE_SCHEDULE:
                schedule = associateData;
                break;
            case RELATE_TYPE_SHARE:
                share = associateData;
                break;
            case RELATE_TYPE_ANNOUNCE:
                announce = associateData;
                break;
            case RELATE_TYPE_LLYCRM:
                llykcrm = associateData;
                break;
        }
    }

    /**
     * Uses the same null-or-size-zero test as isEmpty(); an unknown key returns true, as if that
     * category had no entries.
     */
    public boolean isEmpty(String type) {
        switch (type) {
            case RELATE_TYPE_CUSTOMER:
                return customer == null || customer.size() == 0;
            case RELATE_TYPE_CONTRACT:
                return contract == null || contract.size() == 0;
            case RELATE_TYPE_CRM_CONTACT:
                return crmContact == null || crmContact.size() == 0;
            case RELATE_TYPE_APPROVAL:
                return approval == null || approval.size() == 0;
            case RELATE_TYPE_VOTE:
                return vote == null || vote.size() == 0;
            case RELATE_TYPE_PROJECT:
                return project == null || project.size() == 0;
            case RELATE_TYPE_OUTDOOR:
                return outdoor == null || outdoor.size() == 0;
            case RELATE_TYPE_OUTDOORPLAN:
                return outdoorPlan == null || outdoorPlan.size() == 0;
            case RELATE_TYPE_REPORT:
                return report == null || report.size() == 0;
            case RELATE_TYPE_TASK:
                return task == null || task.size() == 0;
            case RELATE_TYPE_SCHEDULE:
                return schedule == null || schedule.size() == 0;
            case RELATE_TYPE_SHARE:
                return share == null || share.size() == 0;
            case RELATE_TYPE_ANNOUNCE:
                return announce == null || announce.size() == 0;
            case RELATE_TYPE_LLYCRM:
                return llykcrm == null || llykcrm.size() == 0;
        }
        return true;
    }
}
