package com.pelvara.app.oa.agora.model;

import java.util.ArrayList;
import java.util.List;

/**
 * userIds holds every user to call, and targetIds only those called in this round. Both start as
 * empty lists.
 */
public class InviteInfoModel {

    public String chatType; // "agora_chat " 常量
    public String action; // "INVITE_TO_CHAT"
    public List<String> userIds = new ArrayList<>(); // 所有需要呼叫的用户
    public String sessionId; // session id
    public String sessionType; // "agora_chat" 常量
    public String invitedById; // 邀请人
    public String device; // 设备id
    public String chatId; // channel id
    public List<String> targetIds = new ArrayList<>();// 当前需要呼叫的用户
}
