/*
 * Pairs a device id with a session id.
 */
package com.pelvara.app.oa.agora.model;

public class AcceptInfoModel {

    public String device;

    public String sessionId;
}
