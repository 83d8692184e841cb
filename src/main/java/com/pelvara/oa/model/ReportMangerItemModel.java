/*
 * Maps a JSON object to one report item and turns a named JSON array into a list of them. Ids,
 * dates and counts are kept as strings, while type is an int and delayed a boolean, each read
 * through JsonUtils.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportMangerItemModel
  implements Serializable
{
  public String commentCount;
  public String content;
  public String createdAt;
  public String createdById;
  public boolean delayed;
  public String id;
  public String likeCount;
  public String title;
  public int type;
  
  public ReportMangerItemModel() {}
  
  public static ReportMangerItemModel builder(JSONObject json)
  {
    ReportMangerItemModel model;
    // Null input gives null, which buildList drops instead of adding.
    if (json == null) {
      model = null;
    } else {
      model = new ReportMangerItemModel();
      model.id = JsonUtils.getString(json, "id");
      model.createdById = JsonUtils.getString(json, "createdById");
      model.createdAt = JsonUtils.getString(json, "createdAt");
      model.commentCount = JsonUtils.getString(json, "commentCount");
      model.likeCount = JsonUtils.getString(json, "likeCount");
      model.title = JsonUtils.getString(json, "title");
      model.type = JsonUtils.getInt(json, "type");
      model.content = JsonUtils.getString(json, "content");
      model.delayed = JsonUtils.getBoolean(json, "delayed");
    }
    return model;
  }
  
  public static List<ReportMangerItemModel> buildList(JSONObject json, String key)
  {
    // The list is always returned, and it is empty when the array is null or has no elements.
    ArrayList<ReportMangerItemModel> list = new ArrayList<ReportMangerItemModel>();
    JSONArray array = JsonUtils.getJSONArray(json, key);
    if ((array != null) && (array.length() > 0)) {
      for (int i = 0; i < array.length(); i++)
      {
        try
        {
          ReportMangerItemModel model = builder(array.getJSONObject(i));
          if (model != null) {
            list.add(model);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    return list;
  }
}
