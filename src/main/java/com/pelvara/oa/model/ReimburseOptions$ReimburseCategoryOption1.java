/*
 * Parses one top-level reimbursement category from JSON ("id", "name", "children"), building a
 * second-level option for each child with the same ReimburseOptions owner. A JSONException is
 * printed and swallowed, so fields read after the failing key stay unset.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseOptions$ReimburseCategoryOption1
  implements Serializable
{
  String typeString;
  /**
   * Set before the try so this final field is assigned even when parsing fails.
   */
  final ReimburseOptions owner;
  String versionString;
  String idString;
  String nameString;
  ArrayList<ReimburseOptions$ReimburseCategoryOption2> option2s;
  {
    this.versionString = "1";
  }
  
  public ReimburseOptions$ReimburseCategoryOption1(ReimburseOptions options, JSONObject json)
  {
    this.owner = options;
    try
    {
      this.idString = json.getString("id");
      this.nameString = json.getString("name");
      // Created before "children" is read, so a missing children array leaves an empty list, which
      // ReimburseOptions then filters out.
      this.option2s = new ArrayList<ReimburseOptions$ReimburseCategoryOption2>();
      JSONArray children = json.getJSONArray("children");
      for (int i = 0; i < children.length(); i++)
      {
        JSONObject child = children.getJSONObject(i);
        // Added even if its own parsing failed, since that constructor swallows its exception.
        ReimburseOptions$ReimburseCategoryOption2 option2 = new ReimburseOptions$ReimburseCategoryOption2(options, child);
        this.option2s.add(option2);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public String getNameString()
  {
    return this.nameString;
  }
  
  public ArrayList<ReimburseOptions$ReimburseCategoryOption2> getOption2s()
  {
    return this.option2s;
  }
  
  public String getIdString()
  {
    return this.idString;
  }
  
  public String getTypeString()
  {
    return this.typeString;
  }
  
  public void setNameString(String nameString)
  {
    this.nameString = nameString;
  }
  
  public void setOption2s(ArrayList<ReimburseOptions$ReimburseCategoryOption2> option2s)
  {
    this.option2s = option2s;
  }
  
  public void setIdString(String idString)
  {
    this.idString = idString;
  }
}
