/*
 * Parses one action description from a JsonNode into an id, a numeric type and a params node, then
 * checks later nodes against it and holds their impression timestamps. parseAction must run first,
 * because matchAction and toImpressionData read the popup_id or tags keys it writes into
 * actionParams, chosen by actionType. matchAction refills impressionTimes and toImpressionData
 * reads it back without emptying it, so that vector is the state the two share.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class CrmAction
{
  private boolean active;
  private String actionId;
  private String actionTypeName;
  /**
   * Set by parseAction from the type name, from popup as 6 through log_event as 12; an unknown
   * name keeps the previous value, which is 0 on a new object.
   */
  int actionType;
  /**
   * Receives crm_action_type plus the type-specific keys popup_id, tags, item, quantity or url.
   */
  JsonNode actionParams;
  private Vector impressionLimits;
  private Vector impressionTimes;

  public CrmAction()
  {
    this.impressionLimits = new Vector();
    this.impressionTimes = new Vector();
    this.active = false;
    this.actionId = "";
    this.actionParams = new JsonNode();
    this.impressionLimits.removeAllElements();
  }

  /**
   * Returns 0 when the node passes every check and -34 at the first failure; actionId, actionType
   * and any params already written stay set even when it fails.
   */
  public final int parseAction(JsonNode node)
  {
    int result = 0;
    if(node.has("id")){
      actionId = node.get("id").toString();
      if(node.has("type")){
        actionTypeName = node.get("type").toString();

        if( actionTypeName.equals("popup")){
          actionType = 6;
        }
        else if( actionTypeName.equals("ad_non_game_popups")){
          actionType = 7;
        }
        else if(actionTypeName.equals("ad_3rd_party")){
          actionType = 8;
        }
        else if(actionTypeName.equals("give_object")){
          actionType = 9;
        }
        else if(actionTypeName.equals("launch_url")){
          actionType = 10;
        }
        else if(actionTypeName.equals("launch_store")){
          actionType = 11;
        }
        else if(actionTypeName.equals("log_event")){
          actionType = 12;
        }

        // Written even for an unrecognised type name, so the params always record the numeric type
        // in use.
        actionParams.putInt("crm_action_type", actionType);

        boolean validDouble = false;

        if(node.has("frequency")){
          String frequency = node.get("frequency").toString();
          // An empty frequency skips the whole body and ends at the -34 below.
          if(frequency.length() > 0){
            int digitCount = 0;
            int pointCount = 0;
            // Counts digits and dots to accept only unsigned plain decimals: "1.5" has 2 digits
            // and 1 dot, summing to its length of 3, so it passes; "1.2.3" has two dots and "-1"
            // has an uncounted minus sign, so both fail.
            for (int c=0; c<frequency.length(); c++) {
              if (frequency.charAt(c) >= '0' && frequency.charAt(c) <= '9') {
                digitCount++;
              }
              else if(frequency.charAt(c) == '.') {
                pointCount++;
              }

            }
            if ((pointCount > 1) || ((pointCount + digitCount) != frequency.length())) {
              validDouble = false;
            }
            else {
              validDouble = true;
            }

            if(validDouble){
              Double.parseDouble(node.get("frequency").toString());

              // A missing or non-array limit is allowed and goes straight to the type checks.
              if(!node.has("limit") || !node.isArray("limit")){

              }
              else {
                try{
                  JsonNode[] imp = node.getNodeArray("limit");
                  ImpressionLimit il;
                  for(int i=0;i<imp.length;++i){
                    // Each entry needs numeric max and interval; the first entry without them ends
                    // the loop with -34, and entries before it stay in impressionLimits.
                    if(!imp[i].has("max") || !imp[i].isNumber("max") ||
                        !imp[i].has("interval") || !imp[i].isNumber("interval")){
                      result = -34;
                      break;
                    }
                    il = new ImpressionLimit(this, (byte) 0);
                    String temp = imp[i].get("interval").toString();
                    Long.parseLong(temp);
                    temp = imp[i].get("max").toString();
                    Long.parseLong(temp);
                    impressionLimits.addElement(il);
                  }

                }catch(Exception e){
                  // Any exception while reading or parsing the limits also gives -34.
                  result = -34;
                }
              }

              // Limit errors return here, before any type-specific params are written.
              if(result != 0){
                return result;
              }
              switch(actionType){
                case 6:
                  if(node.has("popup_id")){
                    actionParams.put("popup_id", node.get("popup_id").toString());
                    break;
                  }
                  else {
                    result = -34;
                    break;
                  }

                case 7:
                  if(node.has("tags")){
                    // Joins the tags with dashes after a tags_ prefix, so ["a","b"] becomes
                    // "tags_a-b" and an empty array becomes "tags_"; matchAction compares a node's
                    // id against this whole string.
                    String temp = "tags_";
                    try{
                      String[] tags = node.getStringArray("tags");
                      for(int i=0;i<tags.length;++i){
                        if(i != 0){
                          temp += "-";
                        }
                        temp += tags[i];
                      }
                      actionParams.put("tags", temp);
                      break;
                    }catch(Exception e){
                      result = -34;
                      break;
                    }
                  }
                  else {
                    result = -34;
                    break;
                  }

                case 8:
                  if(node.has("tags")){
                    // Same join without the prefix: ["a","b"] becomes "a-b".
                    String temp = "";
                    try{
                      String[] tags = node.getStringArray("tags");
                      for(int i=0;i<tags.length;++i){
                        if(i != 0){
                          temp += "-";
                        }
                        temp += tags[i];
                      }
                      actionParams.put("tags", temp);
                      break;
                    }catch(Exception e){
                      result = -34;
                      break;
                    }
                  }
                  else {
                    result = -34;
                    break;
                  }

                case 9:
                  if(node.has("item")){
                    // The item is stored before quantity is checked, so a missing or non-numeric
                    // quantity returns -34 with item already in actionParams.
                    actionParams.put("item", node.get("item").toString());
                    if(!node.has("quantity") || !node.isNumber("quantity")){
                      result = -34;
                      break;
                    }
                    Integer quantityValue = new Integer(Integer.parseInt(node.get("quantity").toString()));
                    actionParams.put("quantity", quantityValue);
                    break;
                  }
                  else {
                    result = -34;
                    break;
                  }

                case 10:
                  if(node.has("url")){
                    actionParams.put("url", node.get("url").toString());
                    break;
                  }
                  else {
                    result = -34;
                    break;
                  }

                case 11:
                case 12:
                default:
                  break;
              }
              if(result != 0){
                return result;
              }

              // Pointcuts are optional; when present they only have to be readable as a node
              // array.
              if(!node.has("pointcuts") || !node.isArray("pointcuts"))
              {
              }
              else {
                try{
                  node.getNodeArray("pointcuts");
                }catch(Exception e){
                  result = -34;
                }
              }
              return result;
            }
          }
        }

        // Reached when frequency is missing, empty or fails the decimal check.
        result = -34;
      } else {
        result = -34;
      }
      return result;
    } else
    {
      return -34;
    }
  }

  /**
   * Returns -33 when the node's id differs from the value this action is keyed by: popup_id for
   * type 6, the joined tags string for 7 and 8, actionId for 9. Other types, or a node without id,
   * skip the comparison. Otherwise it clears impressionTimes, reloads it from the node's
   * impressions long array and returns 0, even when that array is absent or cannot be read.
   */
  public final int matchAction(JsonNode node)
  {
    if(node.has("id") && actionId.length() > 0 )
    {
      switch(actionType){
        case 6:
          if( !actionParams.get("popup_id").toString().equals(node.get("id").toString()))
          {
            return -33;
          }
          else
          {
            break;
          }
        case 7:
          if(!actionParams.get("tags").toString().equals(node.get("id").toString()))
          {
            return -33;
          }
          else{
            break;
          }
        case 8:
          if ( !actionParams.get("tags").toString().equals(node.get("id").toString()))
          {
            return -33;
          }
          else
          {
            break;
          }
        case 9:
          if( !actionId.equals(node.get("id").toString()))
          {
            return -33;
          }
          else
          {
            break;
          }
      }
    }
    while( !impressionTimes.isEmpty() ) {
      impressionTimes.removeElementAt(0);
    }

    if( !node.has("impressions") || !node.isLongArray("impressions")){
    }
    else{

      try
      {
        long arr[] = node.getLongArray("impressions");
        for (int i = 0; i < arr.length; i++)
        {
          impressionTimes.addElement(new Long(arr[i]));
        }


      }catch(Exception e){
        {
        }

      }
    }

    return 0;
  }

  public final JsonNode toImpressionData()
  {
    if(impressionTimes.size() == 0){
      return null;
    }
    else
    {
      JsonNode result = new JsonNode();
      // Picks the id the same way matchAction compares it; types outside 6 to 9 produce a node
      // without an id.
      switch(actionType){
        case 6:
          result.put("id", actionParams.get("popup_id").toString());
          break;
        case 7:
          result.put("id", actionParams.get("tags").toString());
          break;
        case 8:
          result.put("id", actionParams.get("tags").toString());
          break;
        case 9:
          result.put("id", actionId);
          break;
      }
      long[] impressionArray = new long[impressionTimes.size()];
      // Drains the vector from the front into the array, then the next loop re-adds the values in
      // order, so [5, 7] ends as the array [5, 7] with the vector still holding 5 then 7.
      for( int i = 0; i < impressionArray.length; i++){
        impressionArray[i] = Long.parseLong(impressionTimes.firstElement().toString());
        impressionTimes.removeElementAt(0);
      }
      for( int i = 0; i < impressionArray.length; i++){
        impressionTimes.addElement(new Long(impressionArray[i]));
      }

      result.put("impressions", impressionArray);
      return result;
    }
  }
}
