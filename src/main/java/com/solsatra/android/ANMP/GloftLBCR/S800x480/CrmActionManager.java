/*
 * Keeps one shared manager that reads a JSON configuration, turns its pointcut actions into
 * CrmAction objects and keeps the offline content they reference in step with what is stored on
 * the device. Each new configuration is compared with the id list saved under "CRMPopup": ids no
 * longer referenced are deleted through SplashBridge, the new list is saved, and any id not yet
 * available is requested for download. Impression data saved under "CRMActionData" is loaded back
 * into the new actions. A static flag lets a configuration be applied only once until flush saves
 * impressions and clears everything. Tag changes and callback payloads are passed on to
 * NativeBridge as numbered events.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android2d.bridge.NativeBridge;
import com.solsatra.android2d.splash.SplashBridge;

import java.util.Vector;

final class CrmActionManager
{
    /**
     * Set only after a configuration with pointcut actions is processed without error, and cleared
     * only by flush. While it is true, applyConfiguration does nothing and returns 0.
     */
    private static boolean initialized = false;
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static CrmActionManager instance = null;
    /**
     * CrmAction objects parsed from "pointcut_actions", kept in configuration order.
     */
    private Vector actions;
    /**
     * Ids referenced by the current configuration, with no duplicates: the "popup_id" of type 6
     * actions and the "tags" value of type 7 actions.
     */
    private Vector popupIds;
    /**
     * Ids read from the "CRMPopup" record. After processPointcutActions this field is the same
     * Vector object as popupIds.
     */
    private Vector cachedEntries;
    /**
     * Configuration tags joined with ", ". saveActions stores it under "tags". It is null until a
     * configuration with a non-empty tag list arrives.
     */
    private String tags;
    private static String popupStorageKey = "CRMPopup";
    /**
     * Static, so flush does not reset it. The campaign event is sent only when the joined tags
     * differ from this value.
     */
    private static String lastTags = "";
    private static String actionDataStorageKey = "CRMActionData";

    public CrmActionManager() {
        this.actions = new Vector();
        this.popupIds = new Vector();
        this.cachedEntries = new Vector();
    }

    /**
     * Asks SplashBridge to drop each listed id in list order. It returns 0 whatever the calls do.
     */
    private int deleteOfflineServices(final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            final String s = (String)vector.elementAt(i);
            GLLib.debugLog("Call function: DeleteOfflineWS. Param: " + s);
            // Each wrapper call is bracketed by state 0 before and state 1 after.
            SplashBridge.setMode(0);
            SplashBridge.setMessage(s);
            SplashBridge.setMode(1);
        }
        return 0;
    }

    /**
     * Returns -34 if the array or any element is null. Otherwise it returns the first non-zero
     * CrmAction.parse result or the download step's result. On success, popupIds holds the new id
     * set and the cache record has been rewritten.
     */
    private int processPointcutActions(final BillingRequest[] array) {
        if (array == null) {
            return -34;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                return -34;
            }
            final CrmAction crmAction = new CrmAction();
            // On a parse error, the actions already added stay in the list. No ids are deleted,
            // saved or downloaded.
            final int parse = crmAction.parse(array[i]);
            if (parse != 0) {
                return parse;
            }
            this.actions.addElement(crmAction);
            if (crmAction.actionType == 6) {
                final String s = (String)crmAction.params.get("popup_id");
                boolean b = false;
                for (int j = 0; j < this.popupIds.size(); ++j) {
                    if (((String)this.popupIds.elementAt(j)).equals(s)) {
                        b = true;
                    }
                }
                if (!b) {
                    this.popupIds.addElement(s);
                }
            }
            // Tag values share the popup id list, so they are cached, deleted and downloaded in
            // the same way as popups.
            if (crmAction.actionType == 7) {
                final String s2 = (String)crmAction.params.get("tags");
                boolean b2 = false;
                for (int k = 0; k < this.popupIds.size(); ++k) {
                    if (((String)this.popupIds.elementAt(k)).equals(s2)) {
                        b2 = true;
                    }
                }
                if (!b2) {
                    this.popupIds.addElement(s2);
                }
            }
        }
        // Entries cached from a previous configuration that are no longer referenced get deleted.
        final Vector<String> vector = new Vector<String>();
        // The return value is ignored. With no stored record, cachedEntries stays empty and
        // nothing is deleted.
        loadCachedEntries();
        for (int l = 0; l < this.cachedEntries.size(); ++l) {
            final String s3 = (String)this.cachedEntries.elementAt(l);
            boolean b3 = false;
            for (int n = 0; n < this.popupIds.size(); ++n) {
                if (s3.equals((String)this.popupIds.elementAt(n))) {
                    b3 = true;
                }
            }
            if (!b3) {
                vector.addElement(s3);
            }
        }
        deleteOfflineServices(vector);
        // After this assignment both fields point to one list, so later changes to either one
        // affect both. For example, new ids [A, B] with cached [B, C] delete C, save [A, B], then
        // check A and B.
        this.cachedEntries = this.popupIds;
        saveCachedEntries();
        // downloadMissingOfflineServices always returns 0, so success here is always 0.
        return downloadMissingOfflineServices(this.popupIds);
    }

    /**
     * Checks each id through updateProgress, where 1 means available. The unavailable ids are sent
     * in one comma-separated download request, or no request is sent if every id is available or
     * the list is empty.
     */
    private int downloadMissingOfflineServices(final Vector vector) {
        if (vector.size() > 0) {
            String string = "";
            for (int i = 0; i < vector.size(); ++i) {
                final String s = (String)vector.elementAt(i);
                GLLib.debugLog("Call function: IsOfflineWSAvailable. Param: " + s);
                SplashBridge.setMode(0);
                final boolean b = SplashBridge.updateProgress(s, 0) == 1;
                SplashBridge.setMode(1);
                if (!b) {
                    // The identity test against "" is true only while string still holds its
                    // initial literal, so no comma goes before the first id.
                    if (string == "") {
                        string += s;
                    }
                    else {
                        string = string + "," + s;
                    }
                }
            }
            // For example, ids A, B, C with only B available send "A,C".
            if (string.length() > 0) {
                GLLib.debugLog("Call function: DownloadOfflineWS. Param: " + string);
                SplashBridge.setMode(0);
                SplashBridge.setProgress(string, 0);
                SplashBridge.setMode(1);
            }
        }
        return 0;
    }

    /**
     * Writes {"data":[{"json":id},...]} under "CRMPopup" and returns -32 if building or saving
     * fails. An empty list writes nothing, so the record written last stays in place.
     */
    private int saveCachedEntries() {
        if (this.cachedEntries.size() > 0) {
            try {
                final BillingRequest billingRequest = new BillingRequest();
                final BillingRequest[] entries = new BillingRequest[this.cachedEntries.size()];
                for (int i = 0; i < this.cachedEntries.size(); ++i) {
                    (entries[i] = new BillingRequest()).putString("json", (String)this.cachedEntries.elementAt(i));
                }
                billingRequest.putObjectArray("data", entries);
                GLLib.saveRecord(CrmActionManager.popupStorageKey, billingRequest.toString().getBytes());
                return 0;
            }
            catch (Exception ex) {
                return -32;
            }
        }
        return 0;
    }

    /**
     * Appends each stored "json" value to cachedEntries without clearing it first. It returns -33
     * when no record exists. A "data" value that cannot be read as an object array is ignored, and
     * the method still returns 0.
     */
    private int loadCachedEntries() {
        final byte[] data = GLLib.loadRecord(CrmActionManager.popupStorageKey);
        if (data == null) {
            return -33;
        }
        final BillingRequest billingRequest = new BillingRequest(new String(data));
        if (billingRequest.has("data")) {
            BillingRequest[] entries = null;
            try {
                entries = billingRequest.getObjectArray("data");
            }
            catch (Exception ex) {}
            if (entries != null) {
                for (int i = 0; i < entries.length; ++i) {
                    final String s = (String)entries[i].get("json");
                    this.cachedEntries.addElement(s);
                }
            }
        }
        return 0;
    }

    /**
     * Stores the joined tags and every non-null export from the actions under "CRMActionData".
     * "data" is left out when no action exports anything. Nothing is written while the action list
     * is empty, and a save failure returns -32.
     */
    private int saveActions() {
        if (this.actions.size() > 0) {
            final BillingRequest billingRequest = new BillingRequest();
            final Vector<BillingRequest> vector = new Vector<BillingRequest>();
            billingRequest.putString("tags", this.tags);
            for (int i = 0; i < this.actions.size(); ++i) {
                final BillingRequest exportImpressions = ((CrmAction)this.actions.elementAt(i)).exportImpressions();
                if (exportImpressions != null) {
                    vector.addElement(exportImpressions);
                }
            }
            if (vector.size() > 0) {
                final BillingRequest[] entries = new BillingRequest[vector.size()];
                for (int j = 0; j < vector.size(); ++j) {
                    entries[j] = vector.elementAt(j);
                }
                billingRequest.putObjectArray("data", entries);
            }
            try {
                GLLib.saveRecord(CrmActionManager.actionDataStorageKey, billingRequest.toString().getBytes());
                return 0;
            }
            catch (Exception ex) {
                return -32;
            }
        }
        return 0;
    }

    /**
     * Needs the action list to be filled first, because stored entries are only handed to actions
     * that already exist. A missing record returns -33.
     */
    private int loadActions() {
        final byte[] data = GLLib.loadRecord(CrmActionManager.actionDataStorageKey);
        if (data == null) {
            return -33;
        }
        final BillingRequest billingRequest = new BillingRequest(new String(data));
        if (billingRequest.has("data")) {
            BillingRequest[] entries = null;
            try {
                entries = billingRequest.getObjectArray("data");
            }
            catch (Exception ex) {}
            if (entries != null) {
                // Each action receives every stored entry, so n actions and m entries make n times
                // m loadImpressions calls.
                for (int i = 0; i < this.actions.size(); ++i) {
                    final CrmAction crmAction = (CrmAction)this.actions.elementAt(i);
                    for (int j = 0; j < entries.length; ++j) {
                        crmAction.loadImpressions(entries[j]);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Only writes the payload to the debug log and always returns 0.
     */
    private static int logEvent(final BillingRequest billingRequest) {
        GLLib.debugLog("Call function: LogEventViaGLOT. Param: " + billingRequest.toString());
        return 0;
    }

    /**
     * Expects {"type":int,"data":object} and returns false if the bridge instance is null or if a
     * required key is missing in the outer object or in the case's data. Otherwise it sends one
     * NativeBridge event whose id is the type value itself and whose arguments are taken from data
     * in a fixed order.
     */
    private static boolean handleGlotCallback(final BillingRequest billingRequest) {
        GLLib.debugLog("Call function: GlotWrapperCallback. Param: " + billingRequest.toString());
        if (NativeBridge.getInstance() == null) {
            GLLib.debugLog("TrackingManager.GetManager(): null");
            return false;
        }
        if (!billingRequest.has("type")) {
            return false;
        }
        final int type = Integer.parseInt(billingRequest.get("type").toString());
        if (!billingRequest.has("data")) {
            return false;
        }
        final BillingRequest billingRequest2 = (BillingRequest)billingRequest.get("data");
        // A type not listed below sends no event and still returns true.
        switch (type) {
            case 51854: {
                if (!billingRequest2.has("click_type")) {
                    return false;
                }
                if (!billingRequest2.has("pointcut_id")) {
                    return false;
                }
                if (!billingRequest2.has("popup_id")) {
                    return false;
                }
                final NativeBridge peekInstance = NativeBridge.getInstance();
                final int n = type;
                final String[] array = new String[3];
                // Arguments are click type, pointcut id and popup id, and only the click type gets
                // the "INT:" prefix. For example, click_type 2 becomes "INT:2".
                array[0] = "INT:" + billingRequest2.get("click_type").toString();
                array[1] = billingRequest2.get("pointcut_id").toString();
                array[2] = billingRequest2.get("popup_id").toString();
                peekInstance.sendEvent(n, array);
                break;
            }
            case 51855: {
                if (!billingRequest2.has("pointcut_id")) {
                    return false;
                }
                if (!billingRequest2.has("reward_amount")) {
                    return false;
                }
                if (!billingRequest2.has("reward_name")) {
                    return false;
                }
                final NativeBridge peekInstance2 = NativeBridge.getInstance();
                final int n2 = type;
                final String[] array2 = new String[3];
                array2[0] = billingRequest2.get("pointcut_id").toString();
                // Here only the reward amount gets the "INT:" prefix, in the middle position.
                array2[1] = "INT:" + billingRequest2.get("reward_amount").toString();
                array2[2] = billingRequest2.get("reward_name").toString();
                peekInstance2.sendEvent(n2, array2);
                break;
            }
            case 51853: {
                if (!billingRequest2.has("pointcut_id")) {
                    return false;
                }
                if (!billingRequest2.has("popup_id")) {
                    return false;
                }
                NativeBridge.getInstance().sendEvent(type, new String[] { billingRequest2.get("pointcut_id").toString(), billingRequest2.get("popup_id").toString() });
                break;
            }
            case 51852: {
                if (!billingRequest2.has("campaign_list")) {
                    return false;
                }
                // An array is sent as it is, and any other value becomes a one-element array. The
                // tags string from applyConfiguration, such as "a, b", is sent as ["a, b"].
                if (billingRequest2.isArray("campaign_list")) {
                    try {
                        NativeBridge.getInstance().sendEvent(type, billingRequest2.getStringArray("campaign_list"));
                    }
                    catch (Exception ex) {
                        return false;
                    }
                    break;
                }
                NativeBridge.getInstance().sendEvent(type, new String[] { billingRequest2.get("campaign_list").toString() });
                break;
            }
        }
        return true;
    }

    public static CrmActionManager getInstance() {
        if (instance == null) {
            instance = new CrmActionManager();
        }
        return instance;
    }

    /**
     * Returns 0 at once when already applied. It returns -44 when "pointcut_actions" is missing,
     * and otherwise the processing result. The manager becomes initialized only on success, so a
     * failed call can be repeated.
     */
    public final int applyConfiguration(final String s) {
        if (!CrmActionManager.initialized) {
            final BillingRequest billingRequest = new BillingRequest(s);
            // Both id lists must start empty because processPointcutActions and loadCachedEntries
            // only append to them. cachedEntries gets a list of its own, as the last call left it
            // the same Vector as popupIds.
            this.popupIds.removeAllElements();
            this.cachedEntries = new Vector();
            logEvent(billingRequest);
            if (billingRequest.has("tags")) {
                String[] tagList = null;
                try {
                    tagList = billingRequest.getStringArray("tags");
                }
                catch (Exception ex) {}
                // With a missing, unreadable or empty tag list, this.tags keeps its earlier value
                // and no campaign event is sent.
                if (tagList != null && tagList.length > 0) {
                    this.tags = "";
                    // For example, ["x","y"] becomes "x, y".
                    for (int i = 0; i < tagList.length; ++i) {
                        if (i != 0) {
                            this.tags += ", ";
                        }
                        this.tags += tagList[i];
                    }
                    final String tags = this.tags;
                    boolean b;
                    if (CrmActionManager.lastTags.equals(tags)) {
                        b = false;
                    }
                    else {
                        CrmActionManager.lastTags = tags;
                        b = true;
                    }
                    if (b) {
                        final BillingRequest billingRequest2 = new BillingRequest();
                        billingRequest2.putInt("type", 51852);
                        final BillingRequest billingRequest3 = new BillingRequest();
                        billingRequest3.putString("campaign_list", this.tags);
                        billingRequest2.putObject("data", billingRequest3);
                        // Action type 12 goes straight to handleGlotCallback, which sends event
                        // 51852 with the joined tags as a single argument.
                        this.dispatchAction(12, true, billingRequest2);
                    }
                }
            }
            if (billingRequest.has("pointcut_actions")) {
                // Pointcut definitions are parsed but the result is not kept.
                new BillingRequest("{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}");
                // The action list is cleared here because an earlier failed call may have left
                // actions in it.
                this.actions.removeAllElements();
                BillingRequest[] entries = null;
                try {
                    // If the value cannot be read as an object array, entries stays null and
                    // processPointcutActions returns -34.
                    entries = billingRequest.getObjectArray("pointcut_actions");
                }
                catch (Exception ex2) {}
                final int processPointcutActions = this.processPointcutActions(entries);
                if (processPointcutActions != 0) {
                    return processPointcutActions;
                }
                // Runs only after the actions exist, so stored impressions can be applied to them.
                // Its -33 for a missing record is ignored.
                this.loadActions();
                CrmActionManager.initialized = true;
            }
            else {
                return -44;
            }
        }
        return 0;
    }

    /**
     * Action types 12 and 5 are treated as callback payloads and go to handleGlotCallback. Any
     * other type is wrapped as {"action_type":n,"data":payload}, logged, and reported to
     * GameState.onCrmAction.
     */
    final void dispatchAction(final int n, final boolean b, final BillingRequest billingRequest) {
        if (n == 12 || n == 5) {
            handleGlotCallback(billingRequest);
        }
        else {
            final BillingRequest billingRequest2 = new BillingRequest();
            billingRequest2.putInt("action_type", n);
            billingRequest2.putObject("data", billingRequest);
            logEvent(billingRequest2);
            GLLib gl = GLLib.instance;
            GameState.onCrmAction();
        }
    }

    public final void update(final long n) {
        if (CrmActionManager.initialized) {
            for (int i = 0; i < this.actions.size(); ++i) {
                final int actionType = ((CrmAction)this.actions.elementAt(i)).actionType;
            }
        }
    }

    /**
     * Does nothing unless a configuration has been applied. It then resets the manager so the next
     * applyConfiguration call parses again.
     */
    public final void flush() {
        if (CrmActionManager.initialized) {
            // Impressions must be saved before the action list is cleared, because clearing drops
            // them.
            this.saveActions();
            this.actions.removeAllElements();
            // These two fields are usually one shared list by now, so clearing either one empties
            // both.
            this.popupIds.removeAllElements();
            this.cachedEntries.removeAllElements();
            CrmActionManager.initialized = false;
        }
    }
}
