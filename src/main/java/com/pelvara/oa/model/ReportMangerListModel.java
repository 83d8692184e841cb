/*
 * Holds a manager's report view: uncommitted users as a string array, committed users and report
 * pages as lists, with plain getters and setters that store and return the given references.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ReportMangerListModel
  implements Serializable
{
  private List<ReportCommittedUsersModel> committedUsers;
  private List<ReportListModel> reportList;
  private String[] uncommittedUsers;
  
  public ReportMangerListModel() {}
  
  public String[] getUncommittedUsers()
  {
    return this.uncommittedUsers;
  }
  
  public void setUncommittedUsers(String[] uncommittedUsers)
  {
    this.uncommittedUsers = uncommittedUsers;
  }
  
  public List<ReportCommittedUsersModel> getCommittedUsers()
  {
    return this.committedUsers;
  }
  
  public void setCommittedUsers(List<ReportCommittedUsersModel> committedUsers)
  {
    this.committedUsers = committedUsers;
  }
  
  public List<ReportListModel> getReportList()
  {
    return this.reportList;
  }
  
  public void setReportList(List<ReportListModel> reportList)
  {
    this.reportList = reportList;
  }
  
  @Override
  public String toString()
  {
    // Arrays.toString prints the array's elements, or "null" for a null array, where plain
    // concatenation would print only its identity; the lists print through their own toString.
    return "ReportMangerListModel{uncommittedUsers=" + Arrays.toString(this.uncommittedUsers) + ", committedUsers=" + this.committedUsers + ", reportList=" + this.reportList + '}';
  }
}
