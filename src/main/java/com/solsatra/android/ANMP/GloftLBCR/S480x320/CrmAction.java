/*
 * Turns one JSON action definition into a numeric action type and a params JsonObject holding the
 * fields that type needs, returning 0, or -34 when a required field is missing or malformed. parse
 * must run first, because saveImpressions and loadImpressions key their records on values parse
 * stores in params: popup_id for type 6, the joined tags for types 7 and 8, and id for type 9. The
 * impressions list holds Long timestamps.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class CrmAction
{
  /**
   * Set from the type string to a code from 6 to 12; an unrecognized type keeps the current value,
   * which is 0 on a new object.
   */
  int actionType;
  private String type;
  private Vector limits = new Vector();
  private Vector impressions = new Vector();
  private boolean enabled = false;
  private String id = "";
  JsonObject params = new JsonObject();

  public CrmAction()
  {
    limits.removeAllElements();
  }

  public final int parse(JsonObject json)
  {
    // Fields are stored as they are read, so a -34 return can leave id, type and params partly
    // filled.
    if (!json.has("id"))
      return -34;
    id = json.get("id").toString();
    if (!json.has("type"))
      return -34;
    type = json.get("type").toString();
    if (type.equals("popup"))
      actionType = 6;
    else if (type.equals("ad_non_game_popups"))
      actionType = 7;
    else if (type.equals("ad_3rd_party"))
      actionType = 8;
    else if (type.equals("give_object"))
      actionType = 9;
    else if (type.equals("launch_url"))
      actionType = 10;
    else if (type.equals("launch_store"))
      actionType = 11;
    else if (type.equals("log_event"))
      actionType = 12;
    params.putInt("crm_action_type", actionType);
    if (!json.has("frequency"))
      return -34;
    String frequency = json.get("frequency").toString();
    // The frequency must consist of digits with at most one decimal point
    boolean numeric;
    if (frequency.length() > 0)
    {
      int dots = 0;
      int digits = 0;
      for (int k = 0; k < frequency.length(); k++)
      {
        if ((frequency.charAt(k) >= '0') && (frequency.charAt(k) <= '9'))
          digits++;
        else if (frequency.charAt(k) == '.')
          dots++;
      }
      // Example: "1.5" gives digits 2 and dots 1, summing to its length 3, so it passes; "1.2.3"
      // fails on dots, and "-1" fails because the minus sign is counted in neither total.
      numeric = (dots <= 1) && (dots + digits == frequency.length());
    }
    else
    {
      numeric = false;
    }
    if (!numeric)
      return -34;
    Double.parseDouble(json.get("frequency").toString());
    // limit is optional, but each entry needs numeric max and interval or the whole parse returns
    // -34; limits is cleared only in the constructor, so a second parse appends to the first one's
    // entries.
    if ((json.has("limit")) && (json.isObjectArray("limit")))
    {
      try
      {
        JsonObject[] limitList = json.getObjectArray("limit");
        for (int k = 0; k < limitList.length; k++)
        {
          if ((!limitList[k].has("max")) || (!limitList[k].isNumber("max")) || (!limitList[k].has("interval")) || (!limitList[k].isNumber("interval")))
            return -34;
          FrequencyLimit limit = new FrequencyLimit(this);
          Long.parseLong(limitList[k].get("interval").toString());
          Long.parseLong(limitList[k].get("max").toString());
          limits.addElement(limit);
        }
      }
      catch (Exception e)
      {
        return -34;
      }
    }
    switch (actionType)
    {
    case 6:
      if (!json.has("popup_id"))
        return -34;
      params.put("popup_id", json.get("popup_id").toString());
      break;
    case 7:
    {
      if (!json.has("tags"))
        return -34;
      String[] tags;
      try
      {
        tags = json.getStringArray("tags");
      }
      catch (Exception e)
      {
        return -34;
      }
      int count = tags.length;
      // Example: tags ["a","b"] give "tags_a-b" here and "a-b" for type 8; an empty array gives
      // "tags_" and "".
      String joined = "tags_";
      for (int n = 0; n < count; n++)
      {
        if (n != 0)
          joined = new StringBuffer().append(joined).append("-").toString();
        joined = new StringBuffer().append(joined).append(tags[n]).toString();
      }
      params.put("tags", joined);
      break;
    }
    case 8:
    {
      if (!json.has("tags"))
        return -34;
      String[] tags;
      try
      {
        tags = json.getStringArray("tags");
      }
      catch (Exception e)
      {
        return -34;
      }
      int count = tags.length;
      String joined = "";
      for (int n = 0; n < count; n++)
      {
        if (n != 0)
          joined = new StringBuffer().append(joined).append("-").toString();
        joined = new StringBuffer().append(joined).append(tags[n]).toString();
      }
      params.put("tags", joined);
      break;
    }
    case 9:
      if (!json.has("item"))
        return -34;
      params.put("item", json.get("item").toString());
      // The break sits inside this branch, so a missing or non-numeric quantity falls through to
      // -34.
      if ((json.has("quantity")) && (json.isNumber("quantity")))
      {
        params.put("quantity", new Integer(Integer.parseInt(json.get("quantity").toString())));
        break;
      }
      return -34;
    case 10:
      if (!json.has("url"))
        return -34;
      params.put("url", json.get("url").toString());
      break;
    default:
      break;
    }
    // pointcuts is optional and only checked for being readable as an object array.
    if ((json.has("pointcuts")) && (json.isObjectArray("pointcuts")))
    {
      try
      {
        json.getObjectArray("pointcuts");
      }
      catch (Exception e)
      {
        return -34;
      }
    }
    return 0;
  }

  /**
   * -33 means the incoming id does not match this action's key; the match is checked only when the
   * JSON has an id and this action's id is non-empty, and types 10 to 12 skip it.
   */
  public final int saveImpressions(JsonObject json)
  {
    int result = -33;
    if ((json.has("id")) && (id.length() > 0))
    {
      switch (actionType)
      {
      case 6:
        if (!params.get("popup_id").toString().equals(json.get("id").toString()))
          return result;
        break;
      case 7:
        if (!params.get("tags").toString().equals(json.get("id").toString()))
          return result;
        break;
      case 8:
        if (!params.get("tags").toString().equals(json.get("id").toString()))
          return result;
        break;
      case 9:
        if (!id.equals(json.get("id").toString()))
          return result;
        break;
      default:
        break;
      }
    }
    // Emptied before reading, so a record with no readable impressions long array leaves the list
    // empty and still returns 0.
    while (!impressions.isEmpty())
      impressions.removeElementAt(0);
    if ((json.has("impressions")) && (json.isLongArray("impressions")))
    {
      try
      {
        long[] times = json.getLongArray("impressions");
        for (int j = 0; j < times.length; j++)
          impressions.addElement(new Long(times[j]));
      }
      catch (Exception e)
      {
      }
    }
    result = 0;
    return result;
  }

  public final JsonObject loadImpressions()
  {
    // null means nothing to save; for types 10 to 12 the result has no id key.
    if (impressions.size() == 0)
      return null;
    JsonObject json = new JsonObject();
    switch (actionType)
    {
    case 6:
      json.put("id", params.get("popup_id").toString());
      break;
    case 7:
      json.put("id", params.get("tags").toString());
      break;
    case 8:
      json.put("id", params.get("tags").toString());
      break;
    case 9:
      json.put("id", id);
      break;
    default:
      break;
    }
    int size = impressions.size();
    long[] times = new long[size];
    // Taking from the front while filling times keeps the order, and re-adding restores the list:
    // [5, 7] gives times [5, 7] and leaves the list as [5, 7].
    for (int j = 0; j < size; j++)
    {
      times[j] = Long.parseLong(impressions.firstElement().toString());
      impressions.removeElementAt(0);
    }
    for (int k = 0; k < times.length; k++)
      impressions.addElement(new Long(times[k]));
    json.put("impressions", times);
    return json;
  }
}
