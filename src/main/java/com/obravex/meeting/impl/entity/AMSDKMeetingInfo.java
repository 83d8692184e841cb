/*
 * Holds the details needed to enter a meeting: room and appointment ids, request and websocket
 * endpoints, ICE servers, zone, token, password and the joining member. It is Serializable and
 * implements AMSDKProguardKeep; all fields are public and set directly.
 */
package com.obravex.meeting.impl.entity;

import com.obravex.meeting.impl.utils.AMSDKProguardKeep;

import java.io.Serializable;
import java.util.List;

public class AMSDKMeetingInfo implements AMSDKProguardKeep, Serializable {

    public int roomid;                      //会议room ID
    public String apiBaseUrl;               //会中请求服务器
    public String signallingServerUrl;      //会中websocket Url
    public String rtcserverWsUrl;
    public String masterUserId;             //主持人ID
    public long appointmentId;              //预约会议ID
    public String masterMemberUUID;         //主持人UUID
    public User memberInfo;                 //用户信息
    public List<AMSDKIceServer> iceServers; //会中sdk中ice信息
    public String rtcZone;                  //会中sdk配置
    public String token;                    //会中rtoken
    public long mcuAppointmentId;
    public String passWord;                 //会议密码

    /**
     * User is a non-static inner class, so each instance belongs to an enclosing AMSDKMeetingInfo,
     * and serializing a User also writes that enclosing object; three string fields start empty
     * rather than null.
     */
    public class User implements Serializable {
        public String memberUUID = "";
        public String displayName = "";
        public String cellPhone;
        public long userId;
        public String empId = "";
        public String extensionPhone;
    }
}
