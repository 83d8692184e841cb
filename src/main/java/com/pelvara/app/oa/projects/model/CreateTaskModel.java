/*
 * Task-creation payload that adds dates, priority, principal ids and a parent reference to the
 * BasicCreateModel fields.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class CreateTaskModel extends BasicCreateModel {

  public String dueDate;
  public int priority;
  public String startDate;
  public List<Long> principalIds;
  public ParentId parent;
}
