package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Ranking row of one principal; StatisticRankItemTypeAdapter maps it field by field.
 */
@JsonSerializable
public class StatisticRankItem implements Serializable {
    public int principalId;
    public UserMeta principalIdInfo;
    public int count;
    public String amount;
    public int rating;
    public int index;
}
