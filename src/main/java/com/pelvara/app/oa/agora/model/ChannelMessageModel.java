/*
 * Pairs one channel's info with the status entry of each participant.
 */
package com.pelvara.app.oa.agora.model;

import java.util.List;

public class ChannelMessageModel {
    public ChannelInfoModel channel;
    public List<UserStatusModel> principals;
}
