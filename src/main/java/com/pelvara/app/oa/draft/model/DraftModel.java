/*
 * Holds one saved draft of any work type as a serializable, JSON-annotated set of public fields,
 * and each work type fills only the fields it uses. Two helpers sort raw id lists into user and
 * group lists by looking each id up in ContactDoc. contentType is read and written through the
 * rich-text pair. toString renders the whole object as JSON through Convert.
 */
package com.pelvara.app.oa.draft.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class DraftModel implements Serializable{

    /**
     * Java serialization compares this number when reading a stored DraftModel back, so changing
     * it makes earlier serialized drafts unreadable.
     */
    private static final long serialVersionUID = 1891231698776165632L;

    public String annTypeId;
    public String annTypeName;
    public String chamberId;

    public String id;
    public String loc;
    public String dueDate;
    public RelateModel relate;
    public int priority;
    public List<CommonFileModel> attachments;
    /**
     * The draft list's attachment marker is driven by this list alone, not by attachments.
     */
    public List<CommonFileModel> newAttachments;
    public List<Long> notifyIds;
    public List<LabelModel> tagList;
    public List<ElementModel> templateFormattedContent;
    public ScheduleInvited invited;
    public String title;
    public String createdAt;
    public String createdById;
    public String updatedAt;
    public String workType;
    public String note;
    public int repeatStatus;
    public int repeatType;
    public int repeatFrequency;
    public String repeatFrequencyDetail;
    public long repeatEnd;
    public long repeatEndAt;
    public String repeatExclude;
    public String startDate;
    /**
     * 汇报中的日报、周报、月报会用到
     */
    public String type;
    /**
     * 汇报日期
     */
    public String reportDate;
    /**
     * A non-basic template makes an untitled report show the generic placeholder instead of a
     * daily, weekly or monthly name.
     */
    public Template reportTemplateDTO;
    public int forbidComment;
    public int alert;
    public String tags;
    public ArrayList<Long> userScope;
    public ArrayList<Long> groupScope;
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;
    /**
     * The draft list compares startAt and endAt as milliseconds, and a span over 86,400,000 is
     * shown as a two-date range.
     */
    public long startAt;
    public long endAt;
    public long alertTime;
    public BasicDetailModel.ElementsObject elementsObject;
    public String conferenceId;
    public String receiptRequired;
    public String coordinate;
    public ArrayList<Long> reportToIds;
    public long publicPeriodUntil;

    public ArrayList<Long> principalIds;
    public String templateId;
    public ParentId parent;

    // 帖子内容类型 0: plain 1: rich text
    public int contentType;
    // 内容
    public String content;

    /**
     * Runs only for a non-empty list, and then replaces both lists. An id that resolves to a valid
     * contact user goes to atUser, and every other id goes to atGroup, with duplicates kept. For
     * ids 7 and 42 where only 7 is a user, atUser becomes [7] and atGroup [42]. Null or empty
     * input keeps the old lists.
     */
    public void buildAtScope(List<Long> atIds) {
        if (atIds != null && !atIds.isEmpty()) {
            this.atUser = new ArrayList<>();
            this.atGroup = new ArrayList<>();

            for (Long atId : atIds) {
                UserObj user = ContactDoc.getInstance().getUser(atId);
                if (UserObj.isValidUser(user)) {
                    this.atUser.add(atId);
                } else {
                    this.atGroup.add(atId);
                }
            }
        }
    }

    /**
     * 按照 id 区分用户和部门
     *
     * @param ids ids
     */
    public void buildScope(@Nullable List<Long> ids) {
        // Uses the same split and null/empty rule as buildAtScope, but fills userScope and
        // groupScope.
        if (ids != null && !ids.isEmpty()) {
            this.userScope = new ArrayList<>();
            this.groupScope = new ArrayList<>();

            for (Long id : ids) {
                UserObj user = ContactDoc.getInstance().getUser(id);
                if (UserObj.isValidUser(user)) {
                    this.userScope.add(id);
                } else {
                    this.groupScope.add(id);
                }
            }
        }
    }

    /**
     * Any contentType other than 1, including the default 0, reads as plain text.
     */
    public boolean isRichText() {
        return contentType == 1;
    }

    public void setRichText(boolean richText) {
        this.contentType = richText ? 1 : 0;
    }

    @Override
    public String toString() {
        return Convert.toJson(this);
    }
}
