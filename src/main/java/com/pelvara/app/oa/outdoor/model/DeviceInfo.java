/*
 * Serializable holder that pairs a person count with a list of outdoor list items.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 同一设备上的外勤记录: personCount 为用该设备签到的人数
 */
public class DeviceInfo implements Serializable {
    public int personCount;
    public List<OutdoorListItem> items;
}
