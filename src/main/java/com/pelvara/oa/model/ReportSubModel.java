/*
 * Holds subordinate user ids and subordinate group ids as Integer lists. The setters keep the
 * caller's list itself without copying it, so later changes made by the caller show through the
 * getters.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.List;

public class ReportSubModel
  implements Serializable
{
  public List<Integer> subordinateGroups;
  public List<Integer> subordinates;
  
  public ReportSubModel() {}
  
  public void setSubordinates(List<Integer> subordinates)
  {
    this.subordinates = subordinates;
  }
  
  public void setSubordinateGroups(List<Integer> subordinateGroups)
  {
    this.subordinateGroups = subordinateGroups;
  }
  
  public List<Integer> getSubordinates()
  {
    return this.subordinates;
  }
  
  public List<Integer> getSubordinateGroups()
  {
    return this.subordinateGroups;
  }
}
