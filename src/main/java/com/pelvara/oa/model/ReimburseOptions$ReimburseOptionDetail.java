/*
 * Parses the leaf of the reimbursement tree: id, name and type, plus optional "items" and
 * "required" strings from a nested "properties" object.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseOptions$ReimburseOptionDetail
  implements Serializable
{
  /**
   * Set before the try so this final field is assigned even when parsing throws.
   */
  final ReimburseOptions owner;
  public String versionString;
  public String idString;
  public String nameString;
  public String typeString;
  public String itemsString;
  public String requiredString;
  
  {
    this.versionString = "1";
  }
  
  public ReimburseOptions$ReimburseOptionDetail(ReimburseOptions options, JSONObject json)
  {
    this.owner = options;
    try
    {
      this.idString = json.getString("id");
      this.nameString = json.getString("name");
      this.typeString = json.getString("type");
      JSONObject properties = json.getJSONObject("properties");
      // Keys missing from properties become null instead of throwing, so only id, name, type and
      // properties itself are required.
      if (properties.has("items")) {
        this.itemsString = properties.getString("items");
      } else {
        this.itemsString = null;
      }
      if (properties.has("required")) {
        this.requiredString = properties.getString("required");
      } else {
        this.requiredString = null;
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
