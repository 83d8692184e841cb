/*
 * Typed report page: the list of item entities and an int total.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.List;

public class ReportMangerModel$ReportListEntity
  implements Serializable
{
  public List<ReportMangerModel$ReportListEntity$ItemsEntity> items;
  public int total;
  
  public ReportMangerModel$ReportListEntity() {}
}
