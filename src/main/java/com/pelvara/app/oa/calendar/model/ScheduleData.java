/*
 * ScheduleData holds one calendar schedule entry and the repeat rules that go with it. It can be
 * parsed from JSON text, from a JSONObject, from a database cursor's "object" column, from a
 * draft, or copied from another entry. It can be written out as request JSON for create and update
 * calls, or as ContentValues for local storage. The repeat setters keep derived state in step with
 * the raw fields: end mode, end time and maximum count, per-weekday start times, and the parsed
 * exclusion list. setRepeatFrequencyDetail reads startAt, so startAt must be set first. The static
 * post builders map option 0, 1 or anything else to "", "today" or "later".
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance also serves as a Comparator; compare reads only its two arguments, never the
 * receiver's own fields.
 */
public class ScheduleData implements Serializable, Comparator<ScheduleData> {

    private static final long serialVersionUID = -7082457500243798519L;
    /**
     * Matches the "id" key that change2ContentValues writes into each stored row.
     */
    public static final String COLUMN_SCHEDULEID = "id";
    public static final String COLUMN_CREATORBYID = "createdById";

    private String tenantId; // 企业号
    private String id;      //日程唯一标识
    private long createdAt; //创建时间 精确到毫秒
    private String createdById; //创建人
    private UserMeta createdByIdInfo;
    private long updatedAt; //最后更新时间 精确到毫秒
    private String updatedById; //最后更新人
    private UserMeta updatedByIdInfo;
    private String ownerId; //负责人ID
    private UserMeta ownerIdInfo;
    private String content; //内容
    private long startAt; //开始时间
    private long endAt; //结束时间
    private long alertTime; //提醒时间
    private int alert;      //是否提醒 0不提醒 1提醒
    private String note;    //备注
    private String loc;     //地点
    private String coordinate;  //地理位置经纬度
    private List<String> attachments;  //附件ID列表
    private List<CommonFileModel> newAttachments; //附件对象列表
    private long noticedAt; //通知时间
    private int noticed; //是否通知 0没有通知 1已经通知
    private int inviteStatus; //邀请人是否接受日程 0默认 1接受 2拒绝
    private int commentCount; //评论数量
    private int likeCount; //点赞数量
    private ScheduleInvited invited; //邀请对象
    private int isInvited; //自己是否被邀请
    private String customerId; //关联客户id
    private CustomerModel associateCustomer; //关联客户
    private int repeatStatus; //是否重复日程 （0否 1是）
    private int repeatType;   //重复类型 0:不重复 1:日 2:周 3:月 4:年
    private int repeatFrequency;                    //重复频率
    private String repeatFrequencyDetail;           //重复频率详情,周的话图例[1-7]中以#分开,月的话为每月的几号
    private long repeatEnd;                         //大于100为重复结束时间,小于100为重复总次数,0为一直重复
    private long repeatEndAt;                       //总计重复时间
    private String repeatExclude;                   //重复日程中排除的时间点
    private RelateModel relate;
    private List<Long> notifyIds;                      // 通知人列表
    private List<UserMeta> notifyIdsInfo;               // 通知人信息
    private long now;           //当前系统时间
    private String chamberId; //会议室id

    private String conferenceId; //会议ID(全网通会议功能中使用)
    private int currentN;        //当前该日程为第N次重复的日程,0则为本身
    /**
     * Derived by setRepeatEnd as one of the REPEAT_END_TYPE_* values; do not set it directly, or
     * it will disagree with repeatEnd.
     */
    private int repeatEndType = 0;
    /**
     * Set only when setRepeatEnd picks the by-time mode: the given value plus one day minus one
     * second.
     */
    private long repeatEndTime;                     //日程结束重复时间
    /**
     * Set only when setRepeatEnd picks the by-count mode (1 to MAX_REPEAT_NUMS); otherwise it
     * keeps its previous value.
     */
    private int repeatMaxNums = 0;                  //日程重复最大次数
    /**
     * Filled together with repeatStartTimeNums by setRepeatFrequencyDetail, one entry per
     * non-empty '#' token, in the same order.
     */
    private List<Long> repeatStartTimeMills = new ArrayList<>();
    private List<Integer> repeatStartTimeNums = new ArrayList<>();
    /**
     * Parsed from repeatExclude by setRepeatExclude and extended by addRepeatExcludeTime;
     * isRepeatExclude looks values up here.
     */
    private List<Long> repeatExcludeTimeList = new ArrayList<Long>();
    public static final int SCHEDULE_STATUS_DELETED = 40012;


    /**
     * Sent as the "from" key by buildCreateJSON.
     */
    private String from;

    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Upper bound of the count mode in setRepeatEnd: 100 itself is still read as a count, and 101
     * is read as a time.
     */
    public static final int MAX_REPEAT_NUMS = 100;

    private String title;

    private int type;           //  日程类型

    /**
     * Filled only by the title constructors; the copy builder leaves it at 0.
     */
    private long dateTimes;              //  生日日程携带月份时间  便于排序
    private int dayType = DAY_TYPE_DEFAULT;          //  生日日程类型  0 普通日程 1 开始时间 2 结束时间 3 全天
    public static final int DAY_TYPE_DEFAULT = 0;
    public static final int DAY_TYPE_BEGIN = 1;
    public static final int DAY_TYPE_END = 2;
    public static final int DAY_TYPE_ALL_DAY = 3;
    /**
     * 24 * 3600 * 1000 milliseconds; setRepeatEnd uses it to stretch an end date to the close of
     * that day.
     */
    public static final long DAY_MILLS = 86400000;

    /**
     * Builds a light entry that carries only a title and a time value; every repeat field keeps
     * its default and no repeat setter runs.
     */
    public ScheduleData(String title, long dateTimes) {
        this.title = title;
        this.dateTimes = dateTimes;
    }

    public ScheduleData(String title, long dateTimes, int type) {
        this.title = title;
        this.dateTimes = dateTimes;
        this.type = type;
    }

    public static final int REPEAT_TYPE_NONE = 0;
    public static final int REPEAT_TYPE_DAY = 1;
    public static final int REPEAT_TYPE_WEEK = 2;
    public static final int REPEAT_TYPE_MONTH = 3;
    public static final int REPEAT_TYPE_YEAR = 4;

    public static final int REPEAT_END_TYPE_FOREVER = 0;
    public static final int REPEAT_END_TYPE_BY_TIME = 1;
    public static final int REPEAT_END_TYPE_BY_NUMS = 2;

    public static final int REPEAT_STATUS_NO = 0;
    public static final int REPEAT_STATUS_YES = 1;

    public static final int INVITED_STATUS_DEFAULT = 0; // 默认无状态
    public static final int INVITED_STATUS_ACCEPT = 1; // 接受
    public static final int INVITED_STATUS_REFUSE = 2; // 拒绝
    public static final int INVITED_STATUS_CUSTOMER = 3; // 邀请了客户

    /**
     * 用于将字符串转为ScheduleData对象
     *
     * @param cursor 查询游标
     * @return 日程data
     */
    public static ScheduleData builder(Cursor cursor) {
        // Returns null for a missing or closed cursor. Otherwise it reads the "object" column,
        // which change2ContentValues fills with the whole entry as JSON, so stored rows come back
        // complete.
        if (cursor == null || cursor.isClosed())
            return null;
        return builder(cursor.getString(cursor.getColumnIndex("object")));
    }

    public static ScheduleData builder(JSONObject jsonObject) {
        // Unlike the string and cursor overloads, a null JSONObject gives an empty entry rather
        // than null.
        if (jsonObject == null)
            return new ScheduleData();
        return builder(jsonObject.toString());
    }

    public static ScheduleData builder(String dataString) {
        // A null or empty string gives null. Otherwise the text is converted and then passed
        // through buildData so the derived repeat state is rebuilt.
        if (TextUtils.isEmpty(dataString))
            return null;
        ScheduleData scheduleData = Convert.fromJson(dataString, ScheduleData.class);
        return buildData(scheduleData);
    }

    /**
     * Replays the repeat setters on a converted object so that the derived lists and end fields
     * are recomputed from the raw values, which the converter filled without using setters.
     */
    public static ScheduleData buildData(ScheduleData scheduleData) {
        // 做一次数据的规整化
        if (scheduleData == null) return null;
        // The order matters. If repeatType is 0, setRepeatType clears frequency, detail, end and
        // exclude before they are replayed. A status of 0 then forces type 0 again. In both cases
        // the entry ends with empty detail and exclude and repeatEnd 0.
        scheduleData.setRepeatType(scheduleData.getRepeatType());
        scheduleData.setRepeatStatus(scheduleData.getRepeatStatus());
        scheduleData.setRepeatEnd(scheduleData.getRepeatEnd());
        scheduleData.setRepeatFrequencyDetail(scheduleData.getRepeatFrequencyDetail());
        scheduleData.setRepeatExclude(scheduleData.getRepeatExclude());
        return scheduleData;
    }

    /**
     * Returns the text form of buildCreateJSON.
     */
    public static String buildCreateString(ScheduleData scheduleData) {
        return buildCreateJSON(scheduleData).toString();
    }

    /**
     * 构造创建日程的通用JSON
     */
    public static JSONObject buildCreateJSON(ScheduleData scheduleData) {
        // On Android, putting a null value removes the key, so null content, note or loc are
        // simply left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", scheduleData.getContent());
            jsonObject.put("from", scheduleData.getFrom());
            // startAt and endAt are sent as decimal strings, while alertTime and the other numbers
            // are sent as JSON numbers.
            jsonObject.put("startAt", "" + scheduleData.getStartAt());
            jsonObject.put("endAt", scheduleData.getEndAt() + "");
            jsonObject.put("alertTime", scheduleData.getAlertTime());
            jsonObject.put("alert", scheduleData.getAlert());
            jsonObject.put("note", scheduleData.getNote());
            jsonObject.put("loc", scheduleData.getLocation());
            // getCoordinate turns null into "", so this check leaves the key out for both null and
            // empty values.
            if (!TextUtils.isEmpty(scheduleData.getCoordinate()))
                jsonObject.put("coordinate", scheduleData.getCoordinate());

            // Requires invited to be non-null: getInvited returns the raw field, and its request
            // JSON is always added.
            ScheduleInvited invited = scheduleData.getInvited();
            JSONObject invitedJson = invited.toScheduleRequestJsonObject();
            jsonObject.put("invited", invitedJson);
            if (scheduleData.getRelate() != null)
                jsonObject.put("relate", new JSONObject(Convert.toJson(scheduleData.getRelate())));

            // repeatEndAt and repeatExclude are not part of the create body; buildUpdatePostString
            // adds repeatExclude itself.
            jsonObject.put("repeatStatus", scheduleData.getRepeatStatus()); // 是否为重复日程
            jsonObject.put("repeatType", scheduleData.getRepeatType()); // 重复类型
            jsonObject.put("repeatFrequency", scheduleData.getRepeatFrequency()); // 重复频率
            jsonObject.put("repeatFrequencyDetail", scheduleData.getRepeatFrequencyDetail()); // 详情
            jsonObject.put("repeatEnd", scheduleData.getRepeatEnd()); // 结束
            jsonObject.put("chamberId", scheduleData.getChamberId());
            jsonObject.put("conferenceId", scheduleData.getConferenceId());

            // Each of the three lists is left out entirely when null, but an empty list becomes an
            // empty array.
            if (scheduleData.getNotifyIds() != null) {
                JSONArray notifyIds = new JSONArray();
                for (Long userId : scheduleData.getNotifyIds()) {
                    notifyIds.put(userId);
                }
                jsonObject.put("notifyIds", notifyIds);
            }

            if (scheduleData.getAttachments() != null) {
                JSONArray attachments = new JSONArray();
                for (String id : scheduleData.getAttachments()) {
                    attachments.put(id);
                }
                jsonObject.put("attachments", attachments);
            }

            if (scheduleData.getNewAttachments() != null) {
                JSONArray attachments = new JSONArray();
                for (CommonFileModel f : scheduleData.getNewAttachments()) {
                    attachments.put(new JSONObject(Convert.toJson(f)));
                }
                jsonObject.put("newAttachments", attachments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies a draft into a new entry. setStartAt runs before setRepeatFrequencyDetail, as the
     * detail parsing requires.
     */
    public static ScheduleData builder(DraftModel draftModel) {
        ScheduleData data = new ScheduleData();
        data.setContent(draftModel.content);
        data.setLoc(draftModel.loc);
        data.setCoordinate(draftModel.coordinate);
        data.setStartAt(draftModel.startAt);
        data.setEndAt(draftModel.endAt);
        data.setAlertTime(draftModel.alertTime);
        data.setInvited(draftModel.invited);
        data.setNote(draftModel.note);
        data.setChamberId(draftModel.chamberId);
        data.setConferenceId(draftModel.conferenceId);
        // Each draft attachment is stored as a file URL from NetConstants.getFileUrl, not as a
        // bare id. The list is always non-null, even when the draft has none.
        List<String> attach_ids = new ArrayList<>();
        if (draftModel.attachments != null)
            for (CommonFileModel file : draftModel.attachments) {
                String url = NetConstants.getFileUrl(file.id);
                attach_ids.add(url);
            }
        data.setAttachments(attach_ids);
        if (draftModel.newAttachments != null)
            data.setNewAttachments(draftModel.newAttachments);

        int repeatType = draftModel.repeatType;
        // For type 0 this first resets the repeat fields; the setters below then overwrite those
        // defaults with the draft's own values.
        data.setRepeatType(repeatType);
        // The repeat status is derived from the type: 0 maps to REPEAT_STATUS_NO and any other
        // type maps to REPEAT_STATUS_YES.
        if (repeatType == REPEAT_TYPE_NONE) {
            data.setRepeatStatus(REPEAT_STATUS_NO);
        } else
            data.setRepeatStatus(REPEAT_STATUS_YES);
        data.setRepeatFrequency(draftModel.repeatFrequency);
        data.setRepeatFrequencyDetail(draftModel.repeatFrequencyDetail);
        data.setRepeatEnd(draftModel.repeatEnd);
        data.setRepeatEndAt(draftModel.repeatEndAt);
        data.setRepeatExclude(draftModel.repeatExclude);
        data.setRelate(draftModel.relate);
        data.setNotifyIds(draftModel.notifyIds);
        return data;
    }

    /**
     * Takes the create body and adds repeatExclude, updateStart and updateType. For example,
     * option 2 with startTime 1700000000000 gives updateStart 1700000000000 and updateType
     * "later".
     */
    public static String buildUpdatePostString(ScheduleData scheduleData, long startTime, int repeatUpdateOption) {
        JSONObject jsonObject = buildCreateJSON(scheduleData);
        try {
            jsonObject.put("repeatExclude", scheduleData.getRepeatExclude());
            String updateType = "";
            // Option 0 sends an empty type and also zeroes startTime, so the time passed in is
            // ignored.
            if (repeatUpdateOption == 0) {
                updateType = "";
                startTime = 0;
            } else if (repeatUpdateOption == 1) {
                updateType = "today";
            } else {
                updateType = "later";
            }
            jsonObject.put("updateStart", startTime);
            jsonObject.put("updateType", updateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same option mapping as the update body. Option 0 gives refuseType "" and
     * refuseStart 0, option 1 gives "today", and any other value gives "later".
     */
    public static String buildRefusePostString(int refOption, long refStart) {
        JSONObject jsonObject = new JSONObject();
        String refuseType = "";
        if (refOption == 0) {
            refuseType = "";
            refStart = 0;
        } else if (refOption == 1) {
            refuseType = "today";
        } else {
            refuseType = "later";
        }
        try {
            jsonObject.put("refuseStart", refStart);
            jsonObject.put("refuseType", refuseType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same option mapping for acceptance. Option 0 sends acceptStart 0 whatever accStart
     * was.
     */
    public static String buildAcceptPostString(int accOption, long accStart) {
        JSONObject jsonObject = new JSONObject();
        String accState = "";
        if (accOption == 0) {
            accState = "";
            accStart = 0;
        } else if (accOption == 1) {
            accState = "today";
        } else {
            accState = "later";
        }
        try {
            jsonObject.put("acceptStart", accStart);
            jsonObject.put("acceptType", accState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same option mapping as refuse and accept, and adds the deleteConference flag
     * unchanged.
     */
    public static String buildDeletePostString(int delOption, long delStart, boolean deleteConference) {
        JSONObject jsonObject = new JSONObject();
        String delState = "";
        if (delOption == 0) {
            delState = "";
            delStart = 0;
        } else if (delOption == 1) {
            delState = "today";
        } else {
            delState = "later";
        }
        try {
            jsonObject.put("deleteStart", delStart);
            jsonObject.put("deleteType", delState);
            jsonObject.put("deleteConference", deleteConference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The field initializers give the three derived lists as empty ArrayLists, which the repeat
     * setters clear and fill.
     */
    public ScheduleData() {
    }

    /**
     * 复制一份日程数据
     *
     * @param sourceScheduleData 源日程
     */
    public static ScheduleData builder(ScheduleData sourceScheduleData) {
        if (sourceScheduleData == null)
            return null;
        ScheduleData scheduleData = new ScheduleData();
        scheduleData.id = sourceScheduleData.id;
        scheduleData.title = sourceScheduleData.title;
        scheduleData.tenantId = sourceScheduleData.tenantId;
        scheduleData.createdAt = sourceScheduleData.createdAt;
        scheduleData.createdById = sourceScheduleData.createdById;
        scheduleData.createdByIdInfo = sourceScheduleData.createdByIdInfo;
        scheduleData.updatedAt = sourceScheduleData.updatedAt;
        scheduleData.updatedById = sourceScheduleData.updatedById;
        scheduleData.updatedByIdInfo = sourceScheduleData.updatedByIdInfo;
        scheduleData.ownerId = sourceScheduleData.ownerId;
        scheduleData.ownerIdInfo = sourceScheduleData.ownerIdInfo;
        scheduleData.content = sourceScheduleData.content;
        scheduleData.startAt = sourceScheduleData.startAt;
        scheduleData.endAt = sourceScheduleData.endAt;
        scheduleData.alertTime = sourceScheduleData.alertTime;
        scheduleData.alert = sourceScheduleData.alert;
        scheduleData.note = sourceScheduleData.note;
        scheduleData.loc = sourceScheduleData.loc;
        scheduleData.coordinate = sourceScheduleData.coordinate;
        scheduleData.attachments = sourceScheduleData.attachments;
        scheduleData.newAttachments = sourceScheduleData.newAttachments;
        scheduleData.noticedAt = sourceScheduleData.noticedAt;
        scheduleData.noticed = sourceScheduleData.noticed;
        scheduleData.inviteStatus = sourceScheduleData.inviteStatus;
        scheduleData.commentCount = sourceScheduleData.commentCount;
        scheduleData.likeCount = sourceScheduleData.likeCount;
        scheduleData.invited = sourceScheduleData.invited;
        scheduleData.isInvited = sourceScheduleData.isInvited;
        scheduleData.customerId = sourceScheduleData.customerId;
        scheduleData.associateCustomer = sourceScheduleData.associateCustomer;
        scheduleData.repeatStatus = sourceScheduleData.repeatStatus;
        scheduleData.repeatType = sourceScheduleData.repeatType;
        scheduleData.repeatFrequency = sourceScheduleData.repeatFrequency;
        scheduleData.repeatFrequencyDetail = sourceScheduleData.repeatFrequencyDetail;
        scheduleData.repeatEnd = sourceScheduleData.repeatEnd;
        scheduleData.repeatEndAt = sourceScheduleData.repeatEndAt;
        scheduleData.repeatExclude = sourceScheduleData.repeatExclude;
        scheduleData.relate = sourceScheduleData.relate;
        scheduleData.notifyIds = sourceScheduleData.notifyIds;
        scheduleData.notifyIdsInfo = sourceScheduleData.notifyIdsInfo;
        scheduleData.now = sourceScheduleData.now;
        scheduleData.chamberId = sourceScheduleData.chamberId;
        scheduleData.conferenceId = sourceScheduleData.conferenceId;

        scheduleData.dayType = sourceScheduleData.dayType;
        scheduleData.currentN = sourceScheduleData.currentN;
        scheduleData.repeatEndType = sourceScheduleData.repeatEndType;
        scheduleData.repeatEndTime = sourceScheduleData.repeatEndTime;
        scheduleData.repeatMaxNums = sourceScheduleData.repeatMaxNums;
        // The three derived lists are copied into new ArrayLists, so sorting or adding exclusions
        // on the copy leaves the source's lists unchanged.
        scheduleData.repeatStartTimeMills = new ArrayList<>();
        scheduleData.repeatStartTimeMills.addAll(sourceScheduleData.repeatStartTimeMills);
        scheduleData.repeatStartTimeNums = new ArrayList<>();
        scheduleData.repeatStartTimeNums.addAll(sourceScheduleData.repeatStartTimeNums);
        scheduleData.repeatExcludeTimeList = new ArrayList<>();
        scheduleData.repeatExcludeTimeList.addAll(sourceScheduleData.repeatExcludeTimeList);

        return scheduleData;
    }

    /**
     * 判断是否已过截止时间
     */
    public boolean isFinished() {
        // Compares endAt with the now field of this entry rather than the device clock. If now was
        // never set it is 0, so a positive endAt gives false.
        return now > endAt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    /**
     * Returns 0 when there is no invited object, and otherwise its total.
     */
    public int getInvitedSum() {
        if (invited == null) {
            return 0;
        }
        return invited.total;
    }

    /**
     * Parses the Gson text from toString back into a JSONObject. It returns null if that parse
     * fails.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Returns 0 when there is no invited object, and otherwise its accepted count.
     */
    public int getInvitedAcceptSum() {
        if (invited == null) {
            return 0;
        }
        return invited.accepted;
    }

    /**
     * The length in milliseconds. It is negative if endAt comes before startAt.
     */
    public long getScheduleDuration() {
        return endAt - startAt;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public int getRepeatEndType() {
        return repeatEndType;
    }


    /**
     * Writes flat columns for querying, plus "object" holding the whole entry as JSON, which
     * builder(Cursor) reads back. repeatExclude may be null here.
     */
    public ContentValues change2ContentValues() {
        ContentValues value = new ContentValues();
        value.put("id", id);
        value.put("alert", alert);
        value.put("noticedAt", noticedAt);
        value.put("noticed", noticed);
        value.put("createdAt", createdAt);
        value.put("startAt", startAt);
        value.put("endAt", endAt);
        value.put("repeatType", repeatType);
        value.put("repeatFrequency", repeatFrequency);
        value.put("repeatExclude", repeatExclude);
        value.put("repeatEndType", repeatEndType);
        value.put("repeatEndTime", repeatEndTime);
        value.put("repeatMaxNums", repeatMaxNums);
        value.put("currentN", currentN);
        value.put("object", Convert.toJson(this));
        return value;
    }

    /**
     * Sorts the internal list in place on every call and returns it, so a caller's changes go
     * straight into this entry's state.
     */
    public List<Integer> getRepeatStartTimeNums() {
        Collections.sort(repeatStartTimeNums);//顺序
        return repeatStartTimeNums;
    }

    public int getRepeatMaxNums() {
        return repeatMaxNums;
    }

    public List<Long> getRepeatStartTimeMills() {
        // Sorting this list and repeatStartTimeNums independently keeps them paired by index,
        // because each millisecond value grows with its day number.
        Collections.sort(repeatStartTimeMills);//顺序
        return repeatStartTimeMills;
    }

    public String getContent() {
        return content;
    }

    public int getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getRepeatFrequencyDetail() {
        return repeatFrequencyDetail;
    }

    public int getRepeatType() {
        return repeatType;
    }

    // 是否为重复日程
    public int getRepeatStatus() {
        return repeatStatus;
    }

    /**
     * value < 100  表示重复的天数或周数
     * value > 100  表示重复直到该值对应的日期
     *
     * @param value
     */
    public void setRepeatEnd(long value) {
        if (value == 0) {
            repeatEndType = REPEAT_END_TYPE_FOREVER;
        } else {
            if (value > 0 && value <= MAX_REPEAT_NUMS) {
                repeatEndType = REPEAT_END_TYPE_BY_NUMS;
                repeatMaxNums = (int) value;
            } else {
                repeatEndType = REPEAT_END_TYPE_BY_TIME;
                // For example, 1700000000000 becomes 1700000000000 + 86400000 - 1000 =
                // 1700086399000, one second before the next day starts.
                repeatEndTime = value + DAY_MILLS - 1000;
            }
        }
        repeatEnd = value;
    }

    public long getRepeatEnd() {
        return repeatEnd;
    }

    public long getRepeatEndAt() {
        return repeatEndAt;
    }

    public long getNoticedAt() {
        return noticedAt;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public long getEndAt() {
        return endAt;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getCreateAt() {
        return createdAt;
    }

    public String getCreateById() {
        return createdById;
    }

    public UserMeta getCreatedByIdInfo() {
        // Never returns null: a fresh UserMeta is returned when the field is missing, but it is
        // not stored.
        return createdByIdInfo == null ? new UserMeta() : createdByIdInfo;
    }

    public String getNote() {
        return note;
    }

    public String getLocation() {
        return loc;
    }

    /**
     * Turns a null or empty coordinate into "".
     */
    public String getCoordinate() {
        if (TextUtils.isEmpty(coordinate))
            return "";
        return coordinate;
    }

    public int getAlert() {
        return alert;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public String getChamberId() {
        return chamberId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public ScheduleInvited getInvited() {
        return invited;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public List<Long> getNotifyIds() {
        return notifyIds;
    }

    public List<UserMeta> getNotifyIdsInfo() {
        return notifyIdsInfo;
    }

    public String getRepeatExclude() {
        return repeatExclude;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getNewAttachments() {
        return newAttachments;
    }

    /**
     * Only the value 1 counts as invited; any other value gives false.
     */
    public boolean IsInvited() {
        return isInvited == 1;
    }

    /**
     * Marks which occurrence of a repeating entry this object represents; isRelateChamber reads
     * it.
     */
    public void setCurrentN(int currentN) {
        this.currentN = currentN;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public int getCurrentN() {
        return currentN;
    }

    /**
     * Reads repeatStatus only, not repeatType.
     */
    public boolean isRepeatSchedule() {
        return repeatStatus == REPEAT_STATUS_YES;
    }

    /**
     * Clears both derived lists, then maps each day number to a time in the same week as startAt.
     * For example, if startAt is on index 3, "1#3#5" gives startAt minus 2 days, startAt, and
     * startAt plus 2 days, with numbers [1, 3, 5].
     */
    public void setRepeatFrequencyDetail(String repeatFrequencyDetail) {
        repeatStartTimeMills.clear();
        repeatStartTimeNums.clear();
        if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
            String[] times = repeatFrequencyDetail.split("#");
            // This local shadows the currentN field, which is left unchanged.
            int currentN = ScheduleUtil.getDayOfWeekIndex(startAt);

            for (String time : times) {
                if (TextUtils.isEmpty(time))
                    continue;
                // The 1000L turns the product into a long. The day offset times 86400 stays a
                // small int, so nothing overflows for weekday values.
                long timeMills = startAt + (StringUtils.toInt(time) - currentN) * 24 * 3600 * 1000L;
                repeatStartTimeMills.add(timeMills);
                repeatStartTimeNums.add(StringUtils.toInt(time));
            }
        }
        this.repeatFrequencyDetail = repeatFrequencyDetail;
    }

    /**
     * A status of REPEAT_STATUS_NO forces type NONE together with its resets. REPEAT_STATUS_YES
     * leaves the type as it is.
     */
    public void setRepeatStatus(int repeatStatus) {
        this.repeatStatus = repeatStatus;
        if (repeatStatus == REPEAT_STATUS_NO) {
            setRepeatType(REPEAT_TYPE_NONE);
        }
    }

    /**
     * Type NONE resets frequency to 1, detail to "", repeatEnd to 0 (the forever mode) and exclude
     * to "". Other types only store the value.
     */
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
        if (repeatType == REPEAT_TYPE_NONE) {
            setRepeatFrequency(1);
            setRepeatFrequencyDetail("");
            setRepeatEnd(0);
            setRepeatExclude("");
        }
    }

    public void setRepeatFrequency(int repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatEndAt(long at) {
        repeatEndAt = at;
    }

    /**
     * Splits on '#' and skips empty and literal "null" tokens, so "1700000000000#null#" yields one
     * entry. Any other non-numeric token makes Long.valueOf throw NumberFormatException.
     */
    public void setRepeatExclude(String repeatExclude) {
        repeatExcludeTimeList.clear();
        if (!TextUtils.isEmpty(repeatExclude)) {
            for (String num : repeatExclude.split("#")) {
                if (TextUtils.isEmpty(num) || "null".equals(num))
                    continue;
                repeatExcludeTimeList.add(Long.valueOf(num));
            }
        }
        this.repeatExclude = repeatExclude;
    }

    /**
     * Needs an exact millisecond match against an entry of the parsed list.
     */
    public boolean isRepeatExclude(long time) {
        return repeatExcludeTimeList.contains(time);
    }

    /**
     * Appends without checking for duplicates, then rebuilds the string joined by '#'. For
     * example, a list [a, b] gives "a#b".
     */
    public void addRepeatExcludeTime(long time) {
        repeatExcludeTimeList.add(time);
        repeatExclude = "";
        int len = repeatExcludeTimeList.size();
        for (int i = 0; i < len; i++) {
            repeatExclude += repeatExcludeTimeList.get(i);
            if (i != (len - 1))
                repeatExclude += "#";
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * -1 means no alert, so alert becomes 0. Any other value, including 0, sets alert to 1. The
     * time is stored in both cases.
     */
    public void setAlertTime(long alertTime) {
        if (alertTime != -1)
            this.alert = 1;
        else
            this.alert = 0;
        this.alertTime = alertTime;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setNewAttachments(List<CommonFileModel> newAttachments) {
        this.newAttachments = newAttachments;
    }

    public void setNoticedAt(long noticedAt) {
        this.noticedAt = noticedAt;
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public void setNotifyIds(List<Long> notifyIds) {
        this.notifyIds = notifyIds;
    }

    public void setInvited(ScheduleInvited invited) {
        this.invited = invited;
    }

    public String getTitle() {
        return title;
    }

    public void setChamberId(String chamberId) {
        this.chamberId = chamberId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getDateTimes() {
        return dateTimes;
    }

    public int getDayType() {
        return dayType;
    }

    /**
     * Puts pending invitations (invited with status 0) first, then other invited entries, then the
     * rest. Ties are broken by earlier start, then earlier end, then earlier creation. For
     * example, an invited entry with status 1 comes after an invited entry with status 0.
     */
    @Override
    public int compare(ScheduleData lhs, ScheduleData rhs) {
        int ret = 0;
        boolean lhsNotFixed = lhs.IsInvited() && lhs.getInviteStatus() == 0;
        boolean rhsNotFixed = rhs.IsInvited() && rhs.getInviteStatus() == 0;
        if (lhsNotFixed != rhsNotFixed) {
            if (lhsNotFixed)
                ret = -1;
            else
                ret = 1;
        }
        if (ret == 0) {
            // Boolean ordering puts false before true, so negating IsInvited puts invited entries
            // ahead of the others.
            ret = Boolean.valueOf(!lhs.IsInvited()).compareTo(Boolean.valueOf(!rhs.IsInvited()));  // 被邀请的排在前面
            if (ret == 0) {
                ret = ((Long) lhs.getStartAt()).compareTo(rhs.getStartAt()); // 开始时间的排在前面
                if (ret == 0) {
                    ret = ((Long) lhs.getEndAt()).compareTo(rhs.getEndAt()); // 结束时间的排在前面
                    if (ret == 0)
                        ret = ((Long) lhs.getCreateAt()).compareTo(rhs.getCreateAt()); // 创建时间的排在前面
                }
            }
        }
        return ret;
    }

    /**
     * Returns false without a chamberId. It returns true for a non-repeating entry, and for a
     * repeating one only when currentN is 0.
     */
    public boolean isRelateChamber(){
        if (TextUtils.isEmpty(chamberId)) {
            return false;
        } else {
            if (!isRepeatSchedule()) {
                return true;
            } else {
                return currentN == 0;
            }
        }
    }

    /**
     * For example, "u" with startAt 1000 and endAt 2000 gives
     * "u?&startAt=1000&finishAt=2000&from=schedule".
     */
    public String buildMeetingRoomUrl(String url) {
        return url + "?&startAt=" + startAt + "&finishAt=" + endAt + "&from=" + "schedule";
    }

}
