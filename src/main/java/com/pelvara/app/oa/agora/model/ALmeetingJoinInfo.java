/*
 * Bean for the join details the server returns: meeting code, member and meeting UUIDs, client and
 * meeting app ids, token, domain, and a nested block of log-service settings.
 * AlMeetingManager.joinMeeting receives it as the payload of an ALMeetingResponse and passes the
 * code, meeting app id, token, domain, meeting UUID and member UUID on to launchMeetingUi;
 * clientAppId and slsInfo are not read on that path. Getters return the stored values unchanged,
 * so a field left unset stays null.
 */
package com.pelvara.app.oa.agora.model;

public class ALmeetingJoinInfo {
    private String meetingCode;
    private String memberUUID;
    private String clientAppId;
    private String meetingUUID;
    private String meetingAppId;
    private String meetingToken;
    private String meetingDomain;
    /**
     * Nested log-service block; null unless it is set.
     */
    private ALmeetingJoinInfo.SlsInfoBean slsInfo;

    public ALmeetingJoinInfo() {
    }

    public String getMeetingDomain() {
        return this.meetingDomain;
    }

    public void setMeetingDomain(String meetingDomain) {
        this.meetingDomain = meetingDomain;
    }

    public String getMeetingToken() {
        return this.meetingToken;
    }

    public void setMeetingToken(String meetingToken) {
        this.meetingToken = meetingToken;
    }

    public String getMeetingCode() {
        return this.meetingCode;
    }

    public void setMeetingCode(String meetingCode) {
        this.meetingCode = meetingCode;
    }

    public String getMemberUUID() {
        return this.memberUUID;
    }

    public void setMemberUUID(String memberUUID) {
        this.memberUUID = memberUUID;
    }

    public String getClientAppId() {
        return this.clientAppId;
    }

    public void setClientAppId(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    public String getMeetingUUID() {
        return this.meetingUUID;
    }

    public void setMeetingUUID(String meetingUUID) {
        this.meetingUUID = meetingUUID;
    }

    public String getMeetingAppId() {
        return this.meetingAppId;
    }

    public void setMeetingAppId(String meetingAppId) {
        this.meetingAppId = meetingAppId;
    }

    public ALmeetingJoinInfo.SlsInfoBean getSlsInfo() {
        return this.slsInfo;
    }

    public void setSlsInfo(ALmeetingJoinInfo.SlsInfoBean slsInfo) {
        this.slsInfo = slsInfo;
    }

    /**
     * Holds a log-service endpoint, project and logstore name; being a static nested class, it can
     * be created without an enclosing join-info object.
     */
    public static class SlsInfoBean {
        private String logServiceEndpoint;
        private String logstore;
        private String project;

        public SlsInfoBean() {
        }

        public String getLogServiceEndpoint() {
            return this.logServiceEndpoint;
        }

        public void setLogServiceEndpoint(String logServiceEndpoint) {
            this.logServiceEndpoint = logServiceEndpoint;
        }

        public String getLogstore() {
            return this.logstore;
        }

        public void setLogstore(String logstore) {
            this.logstore = logstore;
        }

        public String getProject() {
            return this.project;
        }

        public void setProject(String project) {
            this.project = project;
        }
    }
}
