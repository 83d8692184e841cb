package com.pelvara.oa.model;

import java.util.List;

/**
 * total is an int here; ReportListModel stores it as a string.
 */
public class ReportMangerModel$ReportListEntity
{
  public List<ReportMangerModel$ReportListEntity$ItemsEntity> items;
  public int total;
  
  public ReportMangerModel$ReportListEntity() {}
}
