/*
 * Parses a second-level reimbursement option from JSON ("id", "name", "children"), turning each
 * child into an option detail that shares the ReimburseOptions owner. A JSONException is printed
 * and swallowed, so fields after the failing read stay unset.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseOptions$ReimburseCategoryOption2
  implements Serializable
{
  String nameString;
  final ReimburseOptions owner;
  String versionString;
  String idString;
  ArrayList<ReimburseOptions$ReimburseOptionDetail> details;
  {
    this.versionString = "1";
  }
  
  public ReimburseOptions$ReimburseCategoryOption2(ReimburseOptions options, JSONObject json)
  {
    // Assigned before the try so the final field is also set on the catch path.
    this.owner = options;
    try
    {
      this.idString = json.getString("id");
      setNameString(json.getString("name"));
      // Made before "children" is read, so a missing children array gives an empty details list.
      this.details = new ArrayList<ReimburseOptions$ReimburseOptionDetail>();
      JSONArray children = json.getJSONArray("children");
      for (int i = 0; i < children.length(); i++)
      {
        JSONObject child = children.getJSONObject(i);
        ReimburseOptions$ReimburseOptionDetail detail = new ReimburseOptions$ReimburseOptionDetail(options, child);
        this.details.add(detail);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public ArrayList<ReimburseOptions$ReimburseOptionDetail> getDetails()
  {
    return this.details;
  }
  
  public String getNameString()
  {
    return this.nameString;
  }
  
  public String getIdString()
  {
    return this.idString;
  }
  
  public void setDetails(ArrayList<ReimburseOptions$ReimburseOptionDetail> details)
  {
    this.details = details;
  }
  
  /**
   * Package-private, and the constructor uses it to store the parsed name.
   */
  void setNameString(String nameString)
  {
    this.nameString = nameString;
  }
  
  public void setIdString(String idString)
  {
    this.idString = idString;
  }
}
