/*
 * Typed manager report view that combines the report page, the committed-user entries and
 * uncommitted user ids as Integers, and toString prints all three through their own toString.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportMangerModel
  implements Serializable
{
  public List<ReportMangerModel$CommittedUsersEntity> committedUsers;
  public ReportMangerModel$ReportListEntity reportList;
  public ArrayList<Integer> uncommittedUsers;
  
  public ReportMangerModel() {}
  
  @Override
  public String toString()
  {
    return "ReportMangerModel{reportList=" + this.reportList + ", committedUsers=" + this.committedUsers + ", uncommittedUsers=" + this.uncommittedUsers + '}';
  }
}
