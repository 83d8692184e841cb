/*
 * Bundles a channel's log entries with its tenant and channel ids.
 */
package com.pelvara.app.oa.agora.model;

import java.util.ArrayList;

public class LogMessageModel {
    public ArrayList<LogModel> logs;
    public String tenantId;
    public String channelId;
}
