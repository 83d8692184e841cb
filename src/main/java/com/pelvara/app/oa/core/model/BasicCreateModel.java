/*
 * Holds the fields sent when an item is created, and sorts id lists into user and group buckets by
 * looking each id up in ContactDoc. Ids that resolve to a valid user go to the user list, and
 * every other id goes to the group list. BasicCreateModelTypeAdapter reads and writes these fields
 * as JSON.
 */
package com.pelvara.app.oa.core.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class BasicCreateModel implements Serializable{
    private static final long serialVersionUID = -4498628306307046579L;
    public String title;
    public String content;
    public String tags;
    public int from;
    public int autoOpen;

    public List<Long> userScope;
    public List<Long> groupScope;
    public List<String> attachments;
    public List<CommonFileModel> newAttachments;
    public List<Long> atUser;
    public List<Long> atGroup;

    public BasicDetailModel.ElementsObject elementsObject;

    public RelateModel relate;

    /**
     * A null or empty scope leaves userScope and groupScope as they were, possibly null. Otherwise
     * both are rebuilt: [7, 9] with only 7 a valid user gives userScope [7] and groupScope [9].
     */
    public void buildScope(@Nullable List<Long> scope) {
        if (scope != null && !scope.isEmpty()) {
            userScope = new ArrayList<>();
            groupScope = new ArrayList<>();
            for (Long id : scope) {
                if (UserObj.isValidUser(ContactDoc.getInstance().getUser(id))) {
                    userScope.add(id);
                } else {
                    groupScope.add(id);
                }
            }
        }
    }

    public void buildAtScope(List<Long> list) {
        // Unlike buildScope, this always resets both lists first, so a null input still leaves
        // atUser and atGroup empty and non-null.
        atUser = new ArrayList<>();
        atGroup = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (Long id : list) {
                if (UserObj.isValidUser(ContactDoc.getInstance().getUser(id))) {
                    atUser.add(id);
                } else {
                    atGroup.add(id);
                }
            }
        }
    }
}
