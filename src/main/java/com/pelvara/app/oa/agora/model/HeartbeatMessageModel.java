/*
 * Wraps one HeartbeatInfoModel payload together with its action name.
 */
package com.pelvara.app.oa.agora.model;

public class HeartbeatMessageModel {

    public String action; // "USER_HEARTBEAT"
    public HeartbeatInfoModel content;
}
