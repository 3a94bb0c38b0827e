/*
 * Reads one CRM action record from a BillingRequest into a numeric action type plus the parameters
 * that type needs, and keeps the impression timestamps recorded for that action. parse must run
 * first, because it sets id, actionType and params. loadImpressions and exportImpressions then use
 * those fields to choose the identifier an impression record is checked against and saved under.
 * Each method returns 0 on success. A malformed record gives -34, and an impression record for
 * another action gives -33.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class CrmAction
{
  /**
   * One entry is added per valid element of the "limit" array; the entries store no values from
   * that element.
   */
  private Vector limits = new Vector();
  private Vector impressions = new Vector();
  private boolean ready = false;
  private String id = "";
  private String typeName;
  int actionType;
  /**
   * Holds crm_action_type plus the fields the chosen type needs, such as popup_id, tags, item and
   * quantity, or url.
   */
  BillingRequest params = new BillingRequest();
  
  public CrmAction()
  {
    limits.removeAllElements();
  }
  
  public final int parse(BillingRequest action)
  {
    if (!action.has("id")) {
      return -34;
    }
    id = action.get("id").toString();
    if (!action.has("type")) {
      return -34;
    }
    typeName = action.get("type").toString();
    // Type names map to 6 through 12. An unknown name leaves actionType at its previous value, 0
    // on a new object, and parsing goes on.
    if (typeName.equals("popup")) {
      actionType = 6;
    } else if (typeName.equals("ad_non_game_popups")) {
      actionType = 7;
    } else if (typeName.equals("ad_3rd_party")) {
      actionType = 8;
    } else if (typeName.equals("give_object")) {
      actionType = 9;
    } else if (typeName.equals("launch_url")) {
      actionType = 10;
    } else if (typeName.equals("launch_store")) {
      actionType = 11;
    } else if (typeName.equals("log_event")) {
      actionType = 12;
    }
    params.putInt("crm_action_type", actionType);
    if (!action.has("frequency")) {
      return -34;
    }
    String frequency = action.get("frequency").toString();
    // The frequency must be digits with at most one decimal point.
    int valid = 1;
    if (frequency.length() > 0)
    {
      int digits = 0;
      int dots = 0;
      for (int j = 0; j < frequency.length(); j++) {
        if ((frequency.charAt(j) >= '0') && (frequency.charAt(j) <= '9')) {
          digits++;
        } else if (frequency.charAt(j) == '.') {
          dots++;
        }
      }
      // Example: "2.5" has 2 digits and 1 dot, which sum to its length, so it is valid. "1.2.3"
      // has 2 dots and "." has no digits, so both fail. "-1" fails because '-' is not counted and
      // the sum 1 is short of the length 2.
      valid = (dots <= 1) && (digits > 0) && (dots + digits == frequency.length()) ? 1 : 0;
    }
    else
    {
      valid = 0;
    }
    if (valid == 0) {
      return -34;
    }
    Double.parseDouble(action.get("frequency").toString());
    // A limit list is optional, but when present every element needs numeric max and interval
    // values.
    if ((action.has("limit")) && (action.isObjectArray("limit"))) {
      try
      {
        BillingRequest[] limitList = action.getObjectArray("limit");
        for (int i = 0; i < limitList.length; i++)
        {
          if ((!limitList[i].has("max")) || (!limitList[i].isNumber("max")) || (!limitList[i].has("interval")) || (!limitList[i].isNumber("interval"))) {
            return -34;
          }
          ImpressionLimit limit = new ImpressionLimit(this);
          // Text that is not a whole number, such as "1.5", throws here and the catch returns -34;
          // limits added for earlier elements stay in the list.
          Long.parseLong(limitList[i].get("interval").toString());
          Long.parseLong(limitList[i].get("max").toString());
          limits.addElement(limit);
        }
      }
      catch (Exception e)
      {
        return -34;
      }
    }
    // Types 11 and 12, and an unknown type, need no extra fields.
    switch (actionType)
    {
    case 6: 
      if (!action.has("popup_id")) {
        return -34;
      }
      params.put("popup_id", action.get("popup_id").toString());
      
      break;
    case 7: 
    {
      if (!action.has("tags")) {
        return -34;
      }
      String[] tagList;
      try
      {
        tagList = action.getStringArray("tags");
      }
      catch (Exception e)
      {
        return -34;
      }
      // Example: tags ["a","b"] become "tags_a-b", and an empty list gives just "tags_".
      String tags = "tags_";
      for (int i = 0; i < tagList.length; i++)
      {
        if (i != 0) {
          tags = tags + "-";
        }
        tags = tags + tagList[i];
      }
      params.put("tags", tags);
      break;
    }
    case 8: 
    {
      if (!action.has("tags")) {
        return -34;
      }
      String[] tagList;
      try
      {
        tagList = action.getStringArray("tags");
      }
      catch (Exception e)
      {
        return -34;
      }
      // Same join as type 7 but without the prefix, so ["a","b"] become "a-b".
      String tags = "";
      for (int i = 0; i < tagList.length; i++)
      {
        if (i != 0) {
          tags = tags + "-";
        }
        tags = tags + tagList[i];
      }
      params.put("tags", tags);
      break;
    }
    case 9: 
      if (!action.has("item")) {
        return -34;
      }
      params.put("item", action.get("item").toString());
      if ((!action.has("quantity")) || (!action.isNumber("quantity"))) {
        return -34;
      }
      // The text goes through Integer.parseInt, which throws NumberFormatException on a fraction
      // such as "2.5"; no catch here handles it.
      params.put("quantity", new Integer(Integer.parseInt(action.get("quantity").toString())));
      
      break;
    case 10: 
      if (!action.has("url")) {
        return -34;
      }
      params.put("url", action.get("url").toString());
      break;
    }
    // Pointcuts are only read to check that they parse; a failure returns -34.
    if ((action.has("pointcuts")) && (action.isObjectArray("pointcuts"))) {
      try
      {
        action.getObjectArray("pointcuts");
      }
      catch (Exception e)
      {
        return -34;
      }
    }
    return 0;
  }
  
  public final int loadImpressions(BillingRequest data)
  {
    // The id is checked only when both the record and this action have one. It is compared against
    // the same key exportImpressions writes, and types 10 and up skip the check.
    if ((data.has("id")) && (id.length() > 0)) {
      switch (actionType)
      {
      case 6: 
        if (!params.get("popup_id").toString().equals(data.get("id").toString())) {
          return -33;
        }
        break;
      case 7: 
        if (!params.get("tags").toString().equals(data.get("id").toString())) {
          return -33;
        }
        break;
      case 8: 
        if (!params.get("tags").toString().equals(data.get("id").toString())) {
          return -33;
        }
        break;
      case 9: 
        if (!id.equals(data.get("id").toString())) {
          return -33;
        }
        break;
      }
    }
    // The old list is cleared first, so a load replaces the impressions instead of appending; if
    // reading the array fails, the list stays empty.
    while (!impressions.isEmpty()) {
      impressions.removeElementAt(0);
    }
    if ((data.has("impressions")) && (data.isLongArray("impressions"))) {
      try
      {
        long[] times = data.getLongArray("impressions");
        for (int i = 0; i < times.length; i++) {
          impressions.addElement(new Long(times[i]));
        }
      }
      catch (Exception e) {}
    }
    return 0;
  }
  
  public final BillingRequest exportImpressions()
  {
    // Returns null when there is nothing to save.
    if (impressions.size() == 0) {
      return null;
    }
    BillingRequest data = new BillingRequest();
    // Types 10 and up, and an unknown type, produce a record with no id.
    switch (actionType)
    {
    case 6: 
      data.put("id", params.get("popup_id").toString());
      
      break;
    case 7: 
      data.put("id", params.get("tags").toString());
      
      break;
    case 8: 
      data.put("id", params.get("tags").toString());
      
      break;
    case 9: 
      data.put("id", id);
      
      break;
    }
    long[] times = new long[impressions.size()];
    // Each timestamp is taken from the front and all are appended again afterward, so the vector
    // keeps its original order.
    for (int i = 0; i < times.length; i++)
    {
      times[i] = Long.parseLong(impressions.firstElement().toString());
      impressions.removeElementAt(0);
    }
    for (int i = 0; i < times.length; i++) {
      impressions.addElement(new Long(times[i]));
    }
    data.put("impressions", times);
    
    return data;
  }
}
