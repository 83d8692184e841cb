/*
 * Maps a JSON object to a user entry holding a user id and a delayed flag, and builds a list of
 * such entries from a named JSON array.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCommittedUsersModel
  implements Serializable
{
  public boolean delayed;
  public String userId;
  
  public ReportCommittedUsersModel() {}
  
  public static ReportCommittedUsersModel builder(JSONObject json)
  {
    ReportCommittedUsersModel model;
    // Null input returns null, which buildList skips.
    if (json == null) {
      model = null;
    } else {
      model = new ReportCommittedUsersModel();
      model.userId = JsonUtils.getString(json, "userId");
      model.delayed = JsonUtils.getBoolean(json, "delayed");
    }
    return model;
  }
  
  public static List<ReportCommittedUsersModel> buildList(JSONObject json, String key)
  {
    // Never returns null: a null or empty array gives an empty list.
    ArrayList<ReportCommittedUsersModel> list = new ArrayList<ReportCommittedUsersModel>();
    JSONArray array = JsonUtils.getJSONArray(json, key);
    if ((array != null) && (array.length() > 0)) {
      for (int i = 0; i < array.length(); i++)
      {
        try
        {
          ReportCommittedUsersModel model = builder(array.getJSONObject(i));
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
