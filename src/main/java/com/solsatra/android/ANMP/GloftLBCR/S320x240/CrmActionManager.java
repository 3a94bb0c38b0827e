/*
 * Parses a JSON configuration once, turning each entry of "pointcut_actions" into a CrmAction and
 * collecting popup and tag ids from offline-WS and on-back actions. Those ids are compared with
 * the id list stored under the popup record: ids that were stored but are now absent are sent for
 * deletion through SplashBridge, the new list is saved, and ids the bridge does not report as
 * available are requested for download. Impression data saved by reset is matched back onto the
 * actions after each parse. A static loaded flag gates parseConfig, update and reset, and
 * sendAction routes event types 12 and 5 to glotCallback, which checks fields before dispatching
 * to NativeBridge.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import com.solsatra.android2d.splash.SplashBridge;
import com.solsatra.android2d.bridge.NativeBridge;

import java.util.Vector;

final class CrmActionManager {
  public static final int ACTION_OFFLINE_WS = 6;
  public static final int ACTION_ON_BACK = 7;
  /**
   * Comma-and-space joined tag list built by parseConfig and written into the saved action record.
   */
  private String tags;
  private Vector actions = new Vector();

  private static int actionId = 0;
  /**
   * Ids gathered by processActions, each kept once by a linear equality scan.
   */
  private Vector popupIds = new Vector();
  /**
   * Ids read from storage; after processActions it refers to the same Vector as popupIds, so
   * clearing one clears both.
   */
  private Vector pendingJson = new Vector();
  /**
   * Static, so it is shared by every instance; set only when parseConfig succeeds and cleared by
   * reset.
   */
  private static boolean loaded = false;
  private static CrmActionManager instance = null;
  private static String popupStoreKey = "CRMPopup";
  /**
   * Previous tags string; the campaign-list event is sent only when the joined tags differ from
   * it.
   */
  private static String lastTagsString = "";
  private static String actionDataKey = "CRMActionData";

  /**
   * Each id is sent while SplashBridge is switched to mode 0, and mode 1 is restored after every
   * id; the result is always 0.
   */
  private int deleteOfflineWs(Vector popupIds)
  {
    for (int i = 0; i < popupIds.size(); i++){
        String g = (String)popupIds.elementAt(i);
        GLLib.log("Call function: DeleteOfflineWS. Param: " + g);
        SplashBridge.setMode(0);
        SplashBridge.sendMessage(g);
        SplashBridge.setMode(1);
      }
      return 0;
  }

  /**
   * Returns -34 for a null array or a null element, or the first nonzero parseAction code; actions
   * parsed before a failure stay in actions and no storage step runs.
   */
  private int processActions(JsonNode[] jsArray)
  {
    if(jsArray != null)
    {
        boolean b;
        for(int i=0; i<jsArray.length; i++)
        {
            if(jsArray[i]==null)
              return -34;

            CrmAction newAction = new CrmAction();
            int er = newAction.parseAction(jsArray[i]);
            if (er!=0)
              return er;

            actions.addElement(newAction);

            // An offline-WS action contributes its popup_id param.
            if(newAction.actionType == ACTION_OFFLINE_WS)
            {
              String popVar = (String)newAction.actionParams.get("popup_id");
              b = false;

              for(int j = 0; j<popupIds.size(); j++)
              {
                if(((String) popupIds.elementAt(j)).equals(popVar))
                  b = true;
              }

              if(!b)
                popupIds.addElement(popVar);
            }
            // An on-back action contributes its "tags" param to the same id list.
            if (newAction.actionType == ACTION_ON_BACK){

                String str2 = (String)newAction.actionParams.get("tags");
                b = false;
                for (int j = 0;j<popupIds.size();j++){
                    if (((String)popupIds.elementAt(j)).equals(str2)){
                      b = true;
                    }
                }
                if (!b){
                  popupIds.addElement(str2);
                }
            }
         }
        Vector dif = new Vector();
        // Appends to a fresh pendingJson, kept apart from popupIds; with no stored
        // record nothing is deleted.
        pendingJson = new Vector();
        // Fills pendingJson from the popup record; a missing record leaves it empty, so nothing is
        // deleted.
        loadStoredJson();
        // For example, stored [a, b] and new [b, c] give dif = [a]; only a is deleted.
        for (int i = 0; i<pendingJson.size(); i++){
            String str1 = (String)pendingJson.elementAt(i);
            b = false;
            for (int j = 0; j<popupIds.size(); j++){
                if (str1.equals((String)popupIds.elementAt(j)))
                b = true;
            }
            if (!b)
            dif.addElement(str1);
        }

      deleteOfflineWs(dif);
      // Aliases the two Vectors so that saveStoredJson writes the current id list.
      pendingJson = popupIds;
      // An empty list writes nothing, so the previous record stays in storage.
      saveStoredJson();
      downloadOfflineWs(popupIds);
    }
    else
    {
      return -34;
    }
    return 0;
  }

  /**
   * Each id is checked with queryStatus in mode 0, and status 1 skips it. The rest are joined with
   * commas and sent in a single notifyStatus call: ids [x, y, z] with y reporting 1 give "x,z".
   */
  private int downloadOfflineWs(Vector popupIds)
  {
    if(popupIds.size()>0)
    {
      String g = "";
      for (int i = 0; i < popupIds.size(); i++)
      {
        String g2 = (String)popupIds.elementAt(i);
        GLLib.log("Call function: IsOfflineWSAvailable. Param: " + g2);
        boolean b = false;
        SplashBridge.setMode(0);
        if(SplashBridge.queryStatus(g2, 0) == 1)
          b = true;
        SplashBridge.setMode(1);

        if(!b)
        {
          if(g == "")
            g = g + g2;
          else{
             g = g + ",";
             g = g + g2;
            }
        }
      }

      if( g.length() > 0 ){
        GLLib.log("Call function: DownloadOfflineWS. Param: " + g);
        SplashBridge.setMode(0);
        SplashBridge.notifyStatus(g, 0);
        SplashBridge.setMode(1);
      }
    }
    return 0;
  }

  /**
   * The shared instance is created on the first call.
   */
  public static CrmActionManager getInstance(){
    if (instance==null){
      instance = new CrmActionManager();
    }
    return instance;
  }

  /**
   * Writes {"data":[{"json":id}, ...]} under popupStoreKey; any exception returns -32.
   */
  private int saveStoredJson(){
    if (pendingJson.size()>0){
      try{
          JsonNode jsonNode = new JsonNode();
          JsonNode[] dataArray = new JsonNode[pendingJson.size()];
          for (int i = 0; i < pendingJson.size(); i++)
          {
            dataArray[i]=new JsonNode();
            dataArray[i].put("json", (String)pendingJson.elementAt(i));
          }

        jsonNode.put("data", dataArray);
        byte[] actionDate = jsonNode.toString().getBytes();
        GLLib.saveRecord(popupStoreKey, actionDate);

      }catch(Exception ex){
          return -32;
      }
    }
    return 0;
  }

  /**
   * Returns -33 when no record exists; otherwise appends without clearing, and a missing or
   * unreadable "data" array adds nothing but still returns 0.
   */
  private int loadStoredJson(){
    byte[] actionData = GLLib.loadRecord(popupStoreKey);

    if(actionData==null)
      return -33;

    JsonNode jsonNode = new JsonNode(new String(actionData));

    if(jsonNode.has("data"))
    {
    JsonNode[] dataArray = null;
      try{
        dataArray = jsonNode.getArray("data");
      }catch (Exception ex){dataArray=null;}
      if (dataArray!=null){
        for (int i = 0;i < dataArray.length; i++){
            String popupStr = (String)dataArray[i].get("json");
            pendingJson.addElement(popupStr);
        }
      }
    }
    return 0;
  }

  /**
   * Saves {"tags":..., "data":[...]} with the impression node of each action; nulls are left out,
   * and "data" is omitted when none remain.
   */
  private int saveActions(){
    if (actions.size()>0){
      JsonNode jsonNode = new JsonNode();
      Vector dataVector = new Vector();
      jsonNode.put("tags", tags);

      for (int i = 0;i < actions.size(); i++)
      {
        JsonNode dataNode = ((CrmAction) actions.elementAt(i)).toImpressionData();
        if(dataNode != null) dataVector.addElement(dataNode);
      }

      if(dataVector.size()>0){
        JsonNode dataArray[] = new JsonNode[dataVector.size()];
        for (int i = 0; i < dataVector.size(); i++)
            dataArray[i] = (JsonNode)dataVector.elementAt(i);
        jsonNode.put("data", dataArray );
      }

      try{
        byte[] actionDate = jsonNode.toString().getBytes();
        GLLib.saveRecord(actionDataKey, actionDate);
      }catch(Exception ex){
        return -32;
      }
    }
    return 0;
  }
  /**
   * Offers every stored node to every current action through matchAction, so it must run after
   * processActions has rebuilt actions.
   */
  private int loadActions(){
    byte[] actionData = GLLib.loadRecord(actionDataKey);
    if(actionData==null)
      return -33;

    JsonNode jsonNode = new JsonNode(new String(actionData));

    if(jsonNode.has("data"))
    {
    JsonNode[] dataArray = null;
      try{
        dataArray = jsonNode.getArray("data");
      }catch (Exception ex){dataArray=null;}
      if (dataArray!=null){
        for (int i = 0;i < actions.size(); i++){
          CrmAction action = (CrmAction) actions.elementAt(i);
          for(int j=0; j<dataArray.length; j++)
            action.matchAction(dataArray[j]);
        }
      }
    }
    return 0;
  }

  /**
   * Only writes the event to the log, and always returns 0.
   */
  private static int logEvent(JsonNode jsonNode)
  {
    GLLib.log("Call function: LogEventViaGLOT. Param: " + jsonNode.toString());
    return 0;
  }

  /**
   * Returns false when no NativeBridge instance exists, when "type" or "data" is missing, or when
   * a required field for a known type is missing; unknown types return true without a dispatch.
   */
  private static boolean glotCallback(JsonNode jsonNode)
  {
    GLLib.log("Call function: GlotWrapperCallback. Param: " + jsonNode.toString());

    if( NativeBridge.peekInstance()==null )
    {
      GLLib.log("TrackingManager.GetManager(): null");
      return false;
    }

    if(!jsonNode.has("type"))
      return false;

    int type = Integer.parseInt(jsonNode.get("type").toString());

    if(!jsonNode.has("data"))
      return false;

    JsonNode jsdata = (JsonNode)jsonNode.get("data");

    switch(type)
    {
      case 51855:
      if(!jsdata.has("pointcut_id"))
        return false;
      if(!jsdata.has("reward_amount"))
        return false;
      if(!jsdata.has("reward_name"))
        return false;

      // Reward amount is sent with an "INT:" prefix; the other fields pass as plain strings.
      NativeBridge.peekInstance().dispatch(type, new String[]{
        jsdata.get("pointcut_id").toString(),
        "INT:" + jsdata.get("reward_amount").toString(),
        jsdata.get("reward_name").toString()});

      break;
      case 51853:
      if(!jsdata.has("pointcut_id"))
        return false;
      if(!jsdata.has("popup_id"))
        return false;

      NativeBridge.peekInstance().dispatch(type, new String[]{
        jsdata.get("pointcut_id").toString(),
        jsdata.get("popup_id").toString()});

      break;
      case 51854:
      if(!jsdata.has("click_type"))
        return false;
      if(!jsdata.has("pointcut_id"))
        return false;
      if(!jsdata.has("popup_id"))
        return false;

      // Click type carries the "INT:" prefix, and the pointcut and popup ids follow it.
      NativeBridge.peekInstance().dispatch(type, new String[]{
        "INT:" + jsdata.get("click_type").toString(),
        jsdata.get("pointcut_id").toString(),
        jsdata.get("popup_id").toString()});

      break;
      case 51852:
      if(!jsdata.has("campaign_list"))
        return false;

      // An array is dispatched as one string per campaign. parseConfig puts a single joined string
      // here, which is dispatched as a one-element array.
      if(jsdata.isArray("campaign_list"))
      {
        String strs[] = null;
        try
        {
              strs = jsdata.getStringArray("campaign_list");
              NativeBridge.peekInstance().dispatch(type, strs);
        }catch(Exception e){return false;}
      }
      else
      {
          NativeBridge.peekInstance().dispatch(type, new String[]{
            jsdata.get("campaign_list").toString()
          });
      }

      break;
      default:
      break;
    }
    return true;
  }

  /**
   * Returns 0 at once while loaded. Otherwise it returns -44 without "pointcut_actions", or the
   * processActions code on failure, and sets loaded only on success.
   */
  public final int parseConfig(String json){
    int result;

    if(loaded)
      return 0;

    JsonNode jsonNode = new JsonNode(json);

    // Clears the id lists so that ids from an earlier configuration do not carry over.
    popupIds.removeAllElements();
    pendingJson.removeAllElements();
    logEvent(jsonNode);

    if(jsonNode.has("tags"))
    {
    String[] opList = null;
      try{
        opList = jsonNode.getStringArray("tags");
      }
      catch (Exception e){opList = null;}

      if(opList != null && opList.length > 0)
      {
        // Tags ["a","b"] become "a, b".
        tags="";
        for (int i=0; i<opList.length; i++){
          if(i!=0) tags = tags + ", ";
          tags = tags + opList[i];
        }

          String temp = tags;

          boolean firstTime;

          // Because lastTagsString is static and reset leaves it unchanged, reloading the same
          // tags sends no new campaign event.
          if (lastTagsString.equals(temp))
            firstTime = false;
          else
          {
            lastTagsString = temp;
            firstTime = true;
          }

          if(firstTime)
          {
            JsonNode dataNode = new JsonNode();
            dataNode.putInt("type", 51852);
            JsonNode campNode = new JsonNode();
            campNode.put("campaign_list", tags);
            dataNode.put("data",campNode);
            // Type 12 makes sendAction hand this node to glotCallback, which takes the 51852
            // branch.
            sendAction(12, true, dataNode);
          }
      }
    }

    if(jsonNode.has("pointcut_actions"))
    {
      // The pointcut definitions are parsed but the result is not used
      new JsonNode("{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}");

      // Cleared so that a parse after reset does not append to the old actions.
      actions.removeAllElements();

      JsonNode[] jsArray = null;
      // If getArray fails, jsArray stays null and processActions returns -34.
      try{jsArray = jsonNode.getArray("pointcut_actions");} catch(Exception e){}
      result = processActions(jsArray);
      if(result != 0)
          return result;

      // The result is ignored, because a missing action record is not an error here.
      loadActions();

      loaded = true;
      result = 0;
    }
    else
    {
       result = -44;
    }
    return result;
  }

  /**
   * Types 12 and 5 go to glotCallback, and its boolean is discarded. Any other type is wrapped
   * with its action_type, logged, and followed by GLLib.handleCrmAction.
   */
  final void sendAction(int actionType, boolean firstTime ,JsonNode jsonData )
  {
    if(actionType == 12 || actionType == 5)
    {
      glotCallback(jsonData);
    }
    else
    {
      JsonNode jsonNode = new JsonNode();
      jsonNode.putInt("action_type", actionType);
      jsonNode.put("data", jsonData );
      logEvent(jsonNode);
        GLLib lib = GLLib.instance;
        GLLib.handleCrmAction();
    }
  }

  public final void update(long elapsedTime)
  {
    // Nothing runs until parseConfig has set loaded.
    if(!loaded)
      return;

    for (int i = 0;i < actions.size(); i++)
    {
      int actionType = ((CrmAction) actions.elementAt(i)).actionType;
    }
  }

  /**
   * Saves impression data before clearing, so a later parseConfig can restore it through
   * loadActions; it does nothing when not loaded.
   */
  public final void reset(){
    if(loaded){
      saveActions();
      actions.removeAllElements();
      popupIds.removeAllElements();
      pendingJson.removeAllElements();
      loaded = false;
    }
  }
}
