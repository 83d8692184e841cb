/*
 * Serializable parameters for a meeting: host, name, room number, participant, audience and
 * invited id lists, creator, set duration, device and raised-hand users. Fields are public boxed
 * types or lists, so any of them may be null; nothing here checks or fills them.
 */
package com.pelvara.app.oa.agora.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.List;

public class ALMeetingParams implements Serializable {
    /**
     * A fixed id lets serialized objects still read back after compatible field changes.
     */
    private static final long serialVersionUID = 5162972149462474342L;
    public Long principalId;         /*会议主持人id*/
    public String meetingName;       /*会议名称*/
    public String channelId;         /*会议保存的房间号*/
    public List<Long> userIds;       /*参与人的id*/
    public List<Long> audienceIds;   /*旁观人的id*/
    public Long channelCreator;      /*房间创建者*/
    public Long talkTime;            /*设置的会议时长*/
    public String device;            /*设备信息*/
    public List<Long> targetIds;     /*会议邀请成员id*/
    public Long afterLast;           /*离开会议后还在会议时间,毫秒为单位*/
    public List<Long> handUpList;        /*举手人员*/
    public List<UserMeta> handUpIdInfo;  /*举手人员详细信息*/

}
