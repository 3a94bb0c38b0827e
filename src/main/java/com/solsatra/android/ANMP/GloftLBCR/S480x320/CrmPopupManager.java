/*
 * Keeps CRM popup actions in step with a JSON configuration and with what is stored on the device.
 * applyConfig does its work only while the static actionsLoaded flag is false. In that case it
 * reports changed tags through sendAction and WrapperCallback to NativeBridge, parses
 * pointcut_actions into CrmAction objects and collects their popup IDs. It then deletes stored IDs
 * that are no longer referenced, asks SplashBridge for IDs that are not yet available, and
 * restores saved impressions. reset writes impressions back through GLLib records and clears the
 * state, so the next applyConfig runs the whole sequence again.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android2d.splash.SplashBridge;
import com.solsatra.android2d.bridge.NativeBridge;

import java.util.Vector;

final class CrmPopupManager
{
    /**
     * CrmAction objects built by processPointcutActions. loadActions fills in their impressions,
     * and saveActions writes those impressions back.
     */
    private Vector actions = new Vector();
    private static int pendingCount = 0;
    /**
     * Static gate shared by every instance. While it is true, applyConfig returns 0 and does
     * nothing. Only a fully successful parse sets it, and only reset clears it.
     */
    private static boolean actionsLoaded = false;
    private static CrmPopupManager instance = null;
    /**
     * Record key under which saveJsonList writes the popup ID list and from which loadJsonList
     * reads it.
     */
    private static String POPUP_STORE_KEY = "CRMPopup";
    /**
     * Joined tag string from the last report. reset does not clear it, so the same tags are not
     * reported again after a reset.
     */
    private static String lastTags = "";
    /**
     * Record key for the per-action impression data that saveActions writes and loadActions reads.
     */
    private static String ACTION_DATA_KEY = "CRMActionData";
    /**
     * Tags from the last config that had a non-empty tag array, joined with ", ". saveActions also
     * writes it into the impression record.
     */
    private String tags;
    
    /**
     * IDs referenced by the current config's actions, with each value stored once.
     */
    private Vector popupIds = new Vector();
    /**
     * Filled with the stored IDs during reconciliation. Afterwards it refers to the same Vector as
     * popupIds.
     */
    private Vector pendingJSON = new Vector();
    
    public CrmPopupManager() {
    }
    
    /**
     * Only writes the event to the debug log and always returns 0.
     */
    private static int logEventViaGlot(final JsonObject event) {
        GLLib.debugLog("Call function: LogEventViaGLOT. Param: " + event.toString());
        return 0;
    }
    
    /**
     * Checks an event of the form {type, data} and forwards it to NativeBridge.dispatch with
     * string arguments chosen by type. It returns false when no NativeBridge instance exists, when
     * type or data is missing, or when a key that the case needs is absent. Any other event
     * returns true, including an unknown type, which dispatches nothing.
     */
    private static boolean WrapperCallback(final JsonObject from) {
        GLLib.debugLog("Call function: GlotWrapperCallback. Param: " + from.toString());
        boolean b;
        if (NativeBridge.peekInstance() == null) {
            GLLib.debugLog("TrackingManager.GetManager(): null");
            b = false;
        }
        else if (!from.has("type")) {
            b = false;
        }
        else {
            // A type that is not numeric throws NumberFormatException, and this method does not
            // catch it.
            final int eventType = Integer.parseInt(from.get("type").toString());
            if (!from.has("data")) {
                b = false;
            }
            else {
                // data must hold a JsonObject, or this cast throws.
                final JsonObject jsonObject = (JsonObject)from.get("data");
                switch (eventType) {
                    case 51852: {
                        if (!jsonObject.has("campaign_list")) {
                            return false;
                        }
                        // An array value sends each element as its own argument. Any other value
                        // is sent as one stringified argument. In the array branch, an exception
                        // returns false.
                        if (jsonObject.isArray("campaign_list")) {
                            try {
                                NativeBridge.peekInstance();
                                NativeBridge.dispatch(eventType, jsonObject.getStringArray("campaign_list"));
                                break;
                            }
                            catch (Exception ex) {
                                return false;
                            }
                        }
                        NativeBridge.peekInstance();
                        NativeBridge.dispatch(eventType, new String[] { jsonObject.get("campaign_list").toString() });
                        break;
                    }
                    case 51853: {
                        if (!jsonObject.has("pointcut_id")) {
                            return false;
                        }
                        if (!jsonObject.has("popup_id")) {
                            return false;
                        }
                        NativeBridge.peekInstance();
                        NativeBridge.dispatch(eventType, new String[] { jsonObject.get("pointcut_id").toString(), jsonObject.get("popup_id").toString() });
                        break;
                    }
                    case 51854: {
                        if (!jsonObject.has("click_type")) {
                            return false;
                        }
                        if (!jsonObject.has("pointcut_id")) {
                            return false;
                        }
                        if (!jsonObject.has("popup_id")) {
                            return false;
                        }
                        NativeBridge.peekInstance();
                        // click_type is sent with an "INT:" prefix. For example, click_type 2 with
                        // pointcut p and popup q dispatches ["INT:2", p, q].
                        NativeBridge.dispatch(eventType, new String[] { new StringBuffer().append("INT:").append(jsonObject.get("click_type").toString()).toString(), jsonObject.get("pointcut_id").toString(), jsonObject.get("popup_id").toString() });
                        break;
                    }
                    case 51855: {
                        if (!jsonObject.has("pointcut_id")) {
                            return false;
                        }
                        if (!jsonObject.has("reward_amount")) {
                            return false;
                        }
                        if (!jsonObject.has("reward_name")) {
                            return false;
                        }
                        NativeBridge.peekInstance();
                        // reward_amount gets the same "INT:" prefix. For example, amount 50 is
                        // sent as "INT:50" between the pointcut ID and the reward name.
                        NativeBridge.dispatch(eventType, new String[] { jsonObject.get("pointcut_id").toString(), new StringBuffer().append("INT:").append(jsonObject.get("reward_amount").toString()).toString(), jsonObject.get("reward_name").toString() });
                        break;
                    }
                    default: {
                        break;
                    }
                }
                b = true;
            }
        }
        return b;
    }
    
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static CrmPopupManager getInstance() {
        if (CrmPopupManager.instance == null) {
            CrmPopupManager.instance = new CrmPopupManager();
        }
        return CrmPopupManager.instance;
    }
    
    /**
     * Returns 0 when the actions are already loaded or when parsing succeeds. Returns -44 when
     * pointcut_actions is missing. Otherwise it returns the error from processPointcutActions. The
     * tag report and the lastTags update happen before the actions are parsed, so they stay in
     * effect even if parsing fails.
     */
    public final int applyConfig(final String s) {
        final int n = 0;
        int n2 = n;
        if (!CrmPopupManager.actionsLoaded) {
            final JsonObject jsonObject = new JsonObject(s);
            // These are emptied first so that IDs from an earlier failed call do not carry over.
            // loadJsonList later appends to the fresh pendingJSON.
            this.popupIds.removeAllElements();
            this.pendingJSON = new Vector();
            logEventViaGlot(jsonObject);
            if (jsonObject.has("tags")) {
                String[] tagList = null;
                try {
                    // If getStringArray rejects the value, tagList stays null. The tags are then
                    // skipped as if absent, and this.tags keeps its previous value.
                    tagList = jsonObject.getStringArray("tags");
                }
                catch (Exception ex) {}
                if (tagList != null && tagList.length > 0) {
                    this.tags = "";
                    // The join puts ", " before every element except the first. For example,
                    // ["a","b","c"] becomes "a, b, c".
                    for (int i = 0; i < tagList.length; ++i) {
                        if (i != 0) {
                            final CrmPopupManager crmPopupManager = this;
                            crmPopupManager.tags = new StringBuffer().append(crmPopupManager.tags).append(", ").toString();
                        }
                        final CrmPopupManager crmPopupManager2 = this;
                        crmPopupManager2.tags = new StringBuffer().append(crmPopupManager2.tags).append(tagList[i]).toString();
                    }
                    final String tags = this.tags;
                    boolean b;
                    if (CrmPopupManager.lastTags.equals(tags)) {
                        b = false;
                    }
                    else {
                        CrmPopupManager.lastTags = tags;
                        b = true;
                    }
                    // Report the campaign list only when the tags changed since the last call
                    if (b) {
                        final JsonObject fromData = new JsonObject();
                        fromData.putInt("type", 51852);
                        final JsonObject fromData2 = new JsonObject();
                        fromData2.putString("campaign_list", this.tags);
                        fromData.putObject("data", fromData2);
                        // Action type 12 goes to WrapperCallback instead of being logged. Event
                        // type 51852 with a single string takes the non-array campaign_list branch
                        // there.
                        this.sendAction(12, true, fromData);
                    }
                }
            }
            int processPointcutActions = n;
            if (jsonObject.has("pointcut_actions")) {
                new JsonObject("{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}");
                // Cleared before parsing because a failed earlier parse can leave partial actions
                // in the list while actionsLoaded stays false.
                this.actions.removeAllElements();
                JsonObject[] pointcutActions = null;
                try {
                    pointcutActions = jsonObject.getObjectArray("pointcut_actions");
                }
                catch (Exception ex2) {}
                processPointcutActions = this.processPointcutActions(pointcutActions);
                // loadActions runs only after every action is parsed, so impressions are matched
                // against the complete list. Its -33 result for a missing record is ignored, and
                // the flag is set anyway.
                if (processPointcutActions == 0) {
                    this.loadActions();
                    CrmPopupManager.actionsLoaded = true;
                    processPointcutActions = n;
                }
            }
            else {
                processPointcutActions = -44;
            }
            n2 = processPointcutActions;
        }
        return n2;
    }
    
    /**
     * Returns -34 for a null array or a null element, and returns the non-zero code of the first
     * action that fails to parse. In those cases the actions parsed before the failure stay in
     * actions. Reconciliation runs only when every element parses, and it then returns
     * downloadOfflineWs's result.
     */
    private int processPointcutActions(final JsonObject[] array) {
        int n = -34;
        if (array != null) {
            for (int n2 = 0; n2 < array.length; ++n2) {
                if (array[n2] == null) {
                    return n;
                }
                final CrmAction crmAction = new CrmAction();
                final int parse = crmAction.parse(array[n2]);
                if (parse != 0) {
                    return parse;
                }
                this.actions.addElement(crmAction);
                // Type 6 contributes its popup_id parameter and type 7 its tags parameter. Both go
                // into popupIds, and a linear scan skips duplicates.
                if (crmAction.actionType == 6) {
                    final String s = (String)crmAction.params.get("popup_id");
                    boolean b = false;
                    for (int i = 0; i < this.popupIds.size(); ++i) {
                        if (((String)this.popupIds.elementAt(i)).equals(s)) {
                            b = true;
                        }
                    }
                    if (!b) {
                        this.popupIds.addElement(s);
                    }
                }
                if (crmAction.actionType == 7) {
                    final String s2 = (String)crmAction.params.get("tags");
                    boolean b2 = false;
                    for (int j = 0; j < this.popupIds.size(); ++j) {
                        if (((String)this.popupIds.elementAt(j)).equals(s2)) {
                            b2 = true;
                        }
                    }
                    if (!b2) {
                        this.popupIds.addElement(s2);
                    }
                }
            }
            // Stored entries no longer referenced by any action get deleted
            final Vector idsToDelete = new Vector();
            // The stored IDs are appended to pendingJSON, which was just emptied. For example,
            // stored [A,B] with current [B,C] deletes A, stores [B,C], and then checks B and C for
            // download.
            this.loadJsonList();
            for (int k = 0; k < this.pendingJSON.size(); ++k) {
                final String s3 = (String)this.pendingJSON.elementAt(k);
                boolean b3 = false;
                for (int l = 0; l < this.popupIds.size(); ++l) {
                    if (s3.equals((String)this.popupIds.elementAt(l))) {
                        b3 = true;
                    }
                }
                if (!b3) {
                    idsToDelete.addElement(s3);
                }
            }
            this.deleteOfflineWs(idsToDelete);
            // After this assignment, both fields share one Vector, so clearing either one empties
            // both.
            this.pendingJSON = this.popupIds;
            this.saveJsonList();
            n = this.downloadOfflineWs(this.popupIds);
        }
        return n;
    }
    
    /**
     * Action types 12 and 5 are handed to WrapperCallback as already formed events, and its
     * boolean result is dropped. Every other type is wrapped as {action_type, data}, logged, and
     * then reported to GLLib.onCrmActionLogged.
     */
    final void sendAction(final int actionType, final boolean b, final JsonObject jsonObject) {
        if (actionType != 12 && actionType != 5) {
            final JsonObject fromData2 = new JsonObject();
            fromData2.putInt("action_type", actionType);
            fromData2.putObject("data", jsonObject);
            logEventViaGlot(fromData2);
            GLLib.onCrmActionLogged();
        }
        else {
            WrapperCallback(jsonObject);
        }
    }
    
    public final void tick(final long n) {
        if (CrmPopupManager.actionsLoaded) {
            for (int i = 0; i < this.actions.size(); ++i) {
                int evaluate = ((CrmAction)this.actions.elementAt(i)).actionType;
            }
        }
    }
    
    /**
     * Runs only when actions are loaded. Impressions are saved first, while the actions still
     * exist. Clearing the flag makes the next applyConfig do the full work again. tags and
     * lastTags are left unchanged.
     */
    public final void reset() {
        if (CrmPopupManager.actionsLoaded) {
            this.saveActions();
            this.actions.removeAllElements();
            this.popupIds.removeAllElements();
            this.pendingJSON.removeAllElements();
            CrmPopupManager.actionsLoaded = false;
        }
    }
    
    /**
     * Writes {tags, data:[...]} under ACTION_DATA_KEY. An action whose saveImpressions returns
     * null is skipped, and the data key is left out when no action has impressions. Returns -32 if
     * the write throws, and returns 0 otherwise, including when there are no actions and nothing
     * is written.
     */
    private int saveActions() {
        final int n = 0;
        int n2 = 0;
        if (this.actions.size() > 0) {
            final JsonObject fromData = new JsonObject();
            final Vector vector = new Vector();
            fromData.putString("tags", this.tags);
            for (int i = 0; i < this.actions.size(); ++i) {
                final JsonObject saveImpressions = ((CrmAction)this.actions.elementAt(i)).saveImpressions();
                if (saveImpressions != null) {
                    vector.addElement(saveImpressions);
                }
            }
            if (vector.size() > 0) {
                final JsonObject[] array = new JsonObject[vector.size()];
                for (int j = 0; j < vector.size(); ++j) {
                    array[j] = (JsonObject)vector.elementAt(j);
                }
                fromData.putObjectArray("data", array);
            }
            try {
                GLLib.writeRecord(CrmPopupManager.ACTION_DATA_KEY, fromData.toString().getBytes());
                n2 = n;
            }
            catch (Exception ex) {
                n2 = -32;
            }
        }
        return n2;
    }
    
    /**
     * Returns -33 when no record exists. Every stored entry is passed to every action, so 3
     * actions and 4 entries make 12 loadImpressions calls. Unreadable data makes no calls and
     * still returns 0.
     */
    private int loadActions() {
        int n2 = 0;
        final byte[] stored = GLLib.readRecord(CrmPopupManager.ACTION_DATA_KEY);
        if (stored == null) {
            n2 = -33;
        }
        else {
            final JsonObject jsonObject = new JsonObject(new String(stored));
            if (jsonObject.has("data")) {
                JsonObject[] entries = null;
                try {
                    entries = jsonObject.getObjectArray("data");
                }
                catch (Exception ex2) {}
                if (entries != null) {
                    for (int i = 0; i < this.actions.size(); ++i) {
                        final CrmAction crmAction = (CrmAction)this.actions.elementAt(i);
                        for (int j = 0; j < entries.length; ++j) {
                            crmAction.loadImpressions(entries[j]);
                        }
                    }
                }
            }
        }
        return n2;
    }
    
    /**
     * Checks each ID with queryStatus. IDs whose status is not 1 are joined with commas and sent
     * in a single notifyStatus call. For example, [A,B,C] with only B at status 1 sends "A,C". An
     * empty vector makes no bridge calls. Always returns 0.
     */
    private int downloadOfflineWs(final Vector vector) {
        if (vector.size() > 0) {
            String s = "";
            for (int i = 0; i < vector.size(); ++i) {
                String s2 = (String)vector.elementAt(i);
                GLLib.debugLog(new StringBuffer().append("Call function: IsOfflineWSAvailable. Param: ").append(s2).toString());
                SplashBridge.setMode(0);
                // Each SplashBridge call is wrapped in setMode(0) before and setMode(1) after.
                // deleteOfflineWs uses the same pattern.
                final boolean b = SplashBridge.queryStatus(s2, 0) == 1;
                SplashBridge.setMode(1);
                if (!b) {
                    if (s == "") {
                        s = new StringBuffer().append(s).append(s2).toString();
                    }
                    else {
                        s = new StringBuffer().append(new StringBuffer().append(s).append(",").toString()).append(s2).toString();
                    }
                }
            }
            if (s.length() > 0) {
                GLLib.debugLog(new StringBuffer().append("Call function: DownloadOfflineWS. Param: ").append(s).toString());
                SplashBridge.setMode(0);
                SplashBridge.notifyStatus(s, 0);
                SplashBridge.setMode(1);
            }
        }
        return 0;
    }
    
    /**
     * Makes one sendMessage call per ID, with the same mode wrapping, and always returns 0.
     */
    private int deleteOfflineWs(final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            final String s = (String)vector.elementAt(i);
            GLLib.debugLog(new StringBuffer().append("Call function: DeleteOfflineWS. Param: ").append(s).toString());
            SplashBridge.setMode(0);
            SplashBridge.sendMessage(s);
            SplashBridge.setMode(1);
        }
        return 0;
    }
    
    /**
     * Writes {data:[{json:id}, ...]} under POPUP_STORE_KEY. An empty list writes nothing, so the
     * previous record stays in storage. Returns -32 if serialising or writing throws.
     */
    private int saveJsonList() {
        if (this.pendingJSON.size() > 0) {
            try {
                final JsonObject fromData = new JsonObject();
                final JsonObject[] array = new JsonObject[this.pendingJSON.size()];
                for (int i = 0; i < this.pendingJSON.size(); ++i) {
                    array[i] = new JsonObject();
                    array[i].putString("json", (String)this.pendingJSON.elementAt(i));
                }
                fromData.putObjectArray("data", array);
                GLLib.writeRecord(CrmPopupManager.POPUP_STORE_KEY, fromData.toString().getBytes());
                return 0;
            }
            catch (Exception ex) {
                return -32;
            }
        }
        return 0;
    }
    
    /**
     * Appends to pendingJSON without clearing it first, so callers must empty it beforehand.
     * Returns -33 when the record is missing. Unreadable data adds nothing and still returns 0.
     */
    private int loadJsonList() {
        int n2 = 0;
        final byte[] stored = GLLib.readRecord(CrmPopupManager.POPUP_STORE_KEY);
        if (stored == null) {
            n2 = -33;
        }
        else {
            final JsonObject jsonObject = new JsonObject(new String(stored));
            if (jsonObject.has("data")) {
                JsonObject[] entries = null;
                try {
                    entries = jsonObject.getObjectArray("data");
                }
                catch (Exception ex2) {}
                if (entries != null) {
                    for (int i = 0; i < entries.length; ++i) {
                        final String s = (String)entries[i].get("json");
                        this.pendingJSON.addElement(s);
                    }
                }
            }
        }
        return n2;
    }
}
