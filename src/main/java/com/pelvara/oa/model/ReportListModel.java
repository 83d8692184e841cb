/*
 * Builds a page of report items from JSON: the "total" value as a string and the "items" array
 * parsed through ReportMangerItemModel.buildList, with null input returning null.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ReportListModel
  implements Serializable
{
  public List<ReportMangerItemModel> items;
  public String total;
  
  public ReportListModel() {}
  
  public static ReportListModel builder(JSONObject json)
  {
    ReportListModel model;
    if (json == null) {
      model = null;
    } else {
      model = new ReportListModel();
      model.total = JsonUtils.getString(json, "total");
      model.items = ReportMangerItemModel.buildList(json, "items");
    }
    return model;
  }
}
