package com.pelvara.oa.model;

/**
 * userId is an int here, while ReportCommittedUsersModel keeps it as a String.
 */
public class ReportMangerModel$CommittedUsersEntity
{
  public boolean delayed;
  public int userId;
  
  public ReportMangerModel$CommittedUsersEntity() {}
  
  @Override
  public String toString()
  {
    return "CommittedUsersEntity{userId=" + this.userId + ", delayed=" + this.delayed + '}';
  }
}
