/*
 * Holds one group of search hits for a single document type, together with how many hits the group
 * has in total. The total comes from either numFound or matchesCnt. The two init methods build a
 * group locally from contacts: they keep only users or only groups, count every match, but store
 * at most limit entries. Each Elements entry is one hit. Its tag ids can be resolved against a
 * full label list with initTagList and then reordered to match a reference order with sortTagList.
 */
package com.pelvara.app.oa.search.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultGroupModel implements Serializable {
    private String numFound;
    private String matchesCnt;
    public String docTypeId;
    public ArrayList<Elements> elements;
    public List<ProjectModel> projectModelList;

    /**
     * numFound takes priority over matchesCnt, and 0 is returned only when both are null. The
     * string is converted with StringUtils.toInt.
     */
    public int getFoundNum() {
        if (numFound != null)
            return StringUtils.toInt(numFound);
        if (matchesCnt != null)
            return StringUtils.toInt(matchesCnt);
        return 0;
    }

    /**
     * Replaces any previous elements list. size counts every user contact, even past limit, so
     * numFound reports the full total while elements stays capped. Example: 10 contacts holding 7
     * users with limit 3 gives 3 elements and numFound "7". A limit of zero or less leaves
     * elements empty. contacts must not be null.
     */
    public void initFromUsers(List<Contact> contacts, int limit) {
        elements = new ArrayList<>();
        int size = 0;
        for (Contact contact : contacts) {
            if (contact.isUser()) {
                ++size;
                if (elements.size() < limit) {
                    Elements group = new Elements();
                    group.initFromContact(contact);
                    elements.add(group);
                }
            }
        }
        numFound = String.valueOf(size);
        // document type of contact users
        docTypeId = String.valueOf(102);
    }

    /**
     * Same counting and capping as initFromUsers, but it keeps only contacts whose isGroup() is
     * true.
     */
    public void initFromGroups(List<Contact> contacts, int limit) {
        elements = new ArrayList<>();
        int size = 0;
        for (Contact contact : contacts) {
            if (contact.isGroup()) {
                ++size;
                if (elements.size() < limit) {
                    Elements group = new Elements();
                    group.initFromContact(contact);
                    elements.add(group);
                }
            }
        }
        numFound = String.valueOf(size);
        // document type of contact groups
        docTypeId = String.valueOf(103);
    }

    public void setNumFound(String numFound) {
        this.numFound = numFound;
    }

    public static class Elements implements Serializable {
        public String brief;
        public String content;
        public String title;
        public String type;
        public String instance;
        public String docId;
        public String id;
        public String carrierDetail;
        public String carrierName;
        public String carrierPrice;
        public String dbId;
        public String approvalDbId;
        public String createAt;
        public UserMeta sourceIdInfo;
        public UserMeta instanceInfo;
        @SerializedName("createByInfo")
        public UserMeta userInfo;
        public long[] tags;
        public CarrierModel carrierModel;
        public CommonFileModel fileMeta;
        public int numFound;
        public ProjectModel projectModel;
        public List<BasicDetailModel> projectNews;
        public List<LabelModel> tagList = new ArrayList<>();

        public String getSingleChatContent(String keywords) {
            StringBuilder sb = new StringBuilder();
            // Every literal occurrence of keywords in the sender's full name is wrapped in em
            // tags. Example: fullname "Ann Lee" with keywords "Ann" and content "hi" gives
            // "<em>Ann</em> Lee: hi". With no sourceIdInfo the result starts with ": ". When
            // sourceIdInfo is set, both fullname and keywords must be non-null for replace.
            String userName = sourceIdInfo != null ? sourceIdInfo.fullname.replace(keywords, "<em>" + keywords + "</em>") : "";
            sb.append(userName).append(": ").append(content);
            return sb.toString();
        }

        public void initFromContact(Contact contact) {
            // The contact's SId serves as both docId and dbId.
            docId = contact.getSId();
            userInfo = new UserMeta();
            userInfo.initWithContact(contact);
            createAt = "";
            title = contact.getFullName();
            content = "";
            dbId = contact.getSId();
        }

        /**
         * Appends to tagList without clearing it, following the order of tags. Each id takes the
         * first label whose id matches, and ids with no match are skipped. allTags must be
         * non-null whenever tags is non-empty.
         */
        public void initTagList(List<LabelModel> allTags) {
            if (tags == null || tags.length == 0) {
                return;
            }
            for (long id : tags) {
                for (LabelModel model : allTags) {
                    if (id == model.getId()) {
                        tagList.add(model);
                        break;
                    }
                }
            }
        }

        public void sortTagList(List<LabelModel> tags) {
            if (tagList.isEmpty() || tags == null) {
                return;
            }
            // Walks the reference list from last to first and moves each found entry to the front.
            // The reference order then ends up at the head, and unmatched entries keep their
            // previous order behind it. Example: tagList [C,A,B] with reference [A,B] becomes
            // [B,C,A] and then [A,B,C]. Matching uses LabelModel.indexOf/equals.
            for (int i = tags.size() - 1; i >= 0; i--) {
                LabelModel labelModel = tags.get(i);
                int index = tagList.indexOf(labelModel);
                if (index != -1) {
                    LabelModel item = tagList.remove(index);
                    tagList.add(0, item);
                }
            }
        }
    }
}
