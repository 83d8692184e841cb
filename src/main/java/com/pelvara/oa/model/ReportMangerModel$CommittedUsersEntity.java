/*
 * Typed committed-user entry, with an int user id and a delayed flag, whose toString prints both
 * fields.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class ReportMangerModel$CommittedUsersEntity
  implements Serializable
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
