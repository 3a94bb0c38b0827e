/*
 * Runs a Google billing purchase through a shared BillingHelper and a CRM server exchange.
 * processPurchase leads to startBillingFlow, and onPause follows the same path: each sets up the
 * static billingHelper when billing is not ready, otherwise it queries inventory through one of
 * the listener fields. A finished purchase arrives at onPurchaseResult, which checks its
 * signature, stores uid, token and data in SettingsStore and starts StartPurchaseTask on a new
 * thread. getStatusCode and setDebug send pre-transaction and transaction requests, block while
 * polling every 50 ms, check the response signature against the CRM key and report through
 * IapController result and error codes. Offline item records live as a JSON array in SettingsStore
 * entry 35, keyed by uid.
 */
package com.solsatra.android2d.iap.billing2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.ConnectionSettings;
import com.solsatra.android2d.iap.utils.CryptoUtils;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.NetworkRequest;
import com.solsatra.android2d.iap.utils.PurchaseInfo;
import com.solsatra.android2d.iap.utils.ResourceUtils;
import com.solsatra.android2d.iap.utils.SettingsStore;
import com.solsatra.android2d.iap.utils.WebClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleBillingHandler extends PurchaseProfile {
    /**
     * Shared by all instances. When true, startBillingFlow and onPause skip setup and query
     * inventory on the existing billingHelper.
     */
    static boolean billingReady = false;
    /**
     * Static, so every handler instance drives the same helper. onDestroy sets it to null, and a
     * later startBillingFlow or onPause builds a new one.
     */
    static BillingHelper billingHelper;
    static int billingState = 0;
    /**
     * Filled from messageId in processPurchase before the billing flow starts.
     */
    String pendingTransactionId = null;
    /**
     * Each listener is built with this handler. inventoryCallback is used by startBillingFlow and
     * restoreCallback by onPause.
     */
    BillingCallback inventoryCallback = new QueryInventoryListener(this);
    RestoreHandler restoreHandler = new RestoreHandler(this);
    QueryHandler queryHandler = new QueryHandler(this);
    BillingCallback restoreCallback = new InventoryQueryListener(this);

    public GoogleBillingHandler() {
        billingType = ResourceUtils.getString(R.string.k_GoogleBilling);
    }

    /**
     * Passes the activity result to the helper without a null check, so it needs a helper created
     * by startBillingFlow or onPause and not yet cleared by onDestroy.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Joins the items, each followed by ";", so {"a","b"} becomes "a;b;" and null gives "".
     * removeOfflineItem later splits on ";", and String.split drops the trailing empty piece,
     * which yields {"a","b"} again.
     */
    private static JSONObject buildOfflineItem(String uid, String amount, String[] offlineItems) {
        HashMap data = new HashMap();
        String item = "";
        if (offlineItems != null) {
            for (int j = 0; j < offlineItems.length; j++) {
                item = item + offlineItems[j] + ";";
            }
        }
        data.put("uid", uid);
        data.put("amount", amount);
        data.put("offline-items", item);
        return new JSONObject(data);
    }

    /**
     * Returns false for every product id.
     */
    public static boolean isConsumableItem(String proId) {
        return false;
    }

    /**
     * Counts an item as purchased only when the store has it and its status string is exactly "1".
     * An unknown id gives false.
     */
    public static boolean isItemPurchased(String proId) {
        PurchaseInfo info = IapController.getStore().getItem(proId);
        return info != null && info.getStatus().equals("1");
    }

    /**
     * Searches entry 35 for the first record whose uid matches. With rewardItem set, it credits
     * that record's amount and items before removing the record. Returns false for an empty or
     * missing entry, for no match, or on any JSON error, and leaves the entry unchanged in those
     * cases.
     */
    public static boolean removeOfflineItem(String uid, boolean rewardItem) {
        try {
            String result = SettingsStore.getEntry(35);
            if (result != null && !result.equals("")) {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("uid").equals(uid)) {
                        if (rewardItem) {
                            SettingsStore.addAmount(obj.getString("amount"));
                            SettingsStore.addItems(obj.getString("offline-items").split(";"));
                        }
                        ArrayList offList = new ArrayList();
                        for (int j = 0; j < array.length(); j++) {
                            offList.add(array.getJSONObject(j).toString());
                        }
                        // i is an int, so this calls remove(int index) and drops the matched
                        // position, not an equal object.
                        offList.remove(i);
                        // Writes the shortened list back to entry 35, then returns at once, so
                        // only the first match is handled.
                        SettingsStore.putEntry(new JSONArray(offList).toString(), 35);
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Marks setup as not done and, when a service connection exists, unbinds it if a context is
     * set and drops the service and purchase listener. billingHelper becomes null in every case,
     * so the next setup path creates a new helper.
     */
    public static void onDestroy() {
        if (billingHelper != null) {
            BillingHelper billingInstance = billingHelper;
            boolean toDebug = billingInstance.debugLogging;
            billingInstance.setupDone = false;
            if (billingInstance.serviceConnection != null) {
                toDebug = billingInstance.debugLogging;
                if (billingInstance.mContext != null) {
                    billingInstance.mContext.unbindService(billingInstance.serviceConnection);
                }
                billingInstance.serviceConnection = null;
                billingInstance.billingService = null;
                billingInstance.purchaseListener = null;
            }
        }
        billingHelper = null;
    }

    public static boolean isBillingReady() {
        return billingReady;
    }

    /**
     * Builds the header set as one JSON string. A missing GGI becomes "0". Credentials that are
     * empty or "null:null" become "". An empty federation client id becomes "0". The device id
     * header is left out when the platform level is 2, and HDIDFV is left out when it is 0, so
     * level 1 sends both. Returns null if any put throws JSONException.
     */
    private static String buildRequestHeaders() {
        JSONObject headerJson = new JSONObject();
        String ggi = ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADGameGGI));
        String headers = null;
        if (ggi == null) {
            ggi = "0";
        }
        try {
            headerJson.put(ResourceUtils.getString(R.string.k_headerGGI), ggi);
            headerJson.put(ResourceUtils.getString(R.string.k_headerGameCode), IapController.getGameCode());
            String key = ResolutionDispatch.getCredentials();
            if (TextUtils.isEmpty(key) || key.equalsIgnoreCase("null:null")) {
                key = "";
            }
            headerJson.put(ResourceUtils.getString(R.string.k_headerCredential), key);
            key = IapController.getAnonCredentials();
            if (TextUtils.isEmpty(key) || key.equalsIgnoreCase("null:null")) {
                key = "";
            }
            headerJson.put(ResourceUtils.getString(R.string.k_headerGLAnonCredentials), key);
            key = ResolutionDispatch.getFedClientId();
            if (TextUtils.isEmpty(key)) {
                key = "0";
            }
            headerJson.put(ResourceUtils.getString(R.string.k_headerFedClientID), key);
            key = ResolutionDispatch.getFederationDc();
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            headerJson.put(ResourceUtils.getString(R.string.k_headerFederationDC), key);
            if (IapController.getPlatformLevel() != 2) {
                headerJson.put(ResourceUtils.getString(R.string.k_headerIMEI), DeviceInfo.getDeviceId());
            }
            if (IapController.getPlatformLevel() != 0) {
                headerJson.put(ResourceUtils.getString(R.string.k_headerHDIDFV), DeviceInfo.getId("HDIDFV"));
            }
            headerJson.put(ResourceUtils.getString(R.string.k_headerUserAgent), DeviceInfo.getUserAgent());
            headerJson.put(ResourceUtils.getString(R.string.k_headerBuildModel), Build.MODEL);
            headerJson.put(ResourceUtils.getString(R.string.k_headerAccept), ResourceUtils.getString(R.string.k_acceptheaderec13));
            headerJson.put(ResourceUtils.getString(R.string.k_headerSubno), DeviceInfo.getSubscriberNumber());
            headers = headerJson.toString();
        } catch (JSONException e) {
        }
        return headers;
    }

    /**
     * Sends a transaction request with restore set to 0 and blocks the calling thread until it is
     * done. A non-zero status sets result 3 and error -1. A valid signature sets result 7, sends
     * an end-transaction request without waiting for it, clears the purchase token and uid, and
     * stores the current item index and the returned transaction id in entry 39. A bad signature
     * sets result 3 and error -5.
     */
    @Override
    public final void setDebug(boolean toDebug) {
        NetworkRequest nr = new NetworkRequest(new ConnectionSettings(SettingsStore.getEntry(24), SettingsStore.getEntry(25)), false);
        String url = ResolutionDispatch.getServerUrl();
        // An empty or null server URL falls back to the CRM URL. The same rule is applied again
        // before the end-transaction request.
        if (url == null || url.equals("")) {
            url = IapController.getCrmUrl();
        }
        String body = ResourceUtils.getString(R.string.k_getParamActionTransaction) + "&" + ResourceUtils.getString(R.string.k_getParamShop) + "=" + ResourceUtils.getString(R.string.k_GoogleBillingCRM) + "&" + ResourceUtils.getString(R.string.k_getParamToken) + "=" + WebClient.urlEncode(ResolutionDispatch.getAccessToken()) + "&" + ResourceUtils.getString(R.string.k_getParamFCId) + "=" + WebClient.urlEncode(ResolutionDispatch.getFedClientId()) + "&" + ResourceUtils.getString(R.string.k_getParamCId) + "=" + SettingsStore.getContentId() + "&" + ResourceUtils.getString(R.string.k_getParamRData) + "=" + SettingsStore.getRData() + "&" + ResourceUtils.getString(R.string.k_getParamFederationDC) + "=" + (ResolutionDispatch.getFederationDc() == null ? "" : ResolutionDispatch.getFederationDc()) + "&" + ResourceUtils.getString(R.string.k_getParamFederationOffline) + "=" + (ResolutionDispatch.isFederationOnline() ? "0" : "1") + "&" + ResourceUtils.getString(R.string.k_getParamFederationCredentials) + "=" + WebClient.urlEncode(ResolutionDispatch.getCredentials()) + "&" + ResourceUtils.getString(R.string.k_getParamAnonCredentials) + "=" + WebClient.urlEncode(IapController.getAnonCredentials()) + "&" + ResourceUtils.getString(R.string.k_getParamDeviceId) + "=" + ResolutionDispatch.getDeviceId() + "&" + ResourceUtils.getString(R.string.k_getParamRestore) + "=0&" + ResourceUtils.getString(R.string.k_getParamGPToken) + "=" + WebClient.urlEncode(SettingsStore.getGpToken()) + "&" + ResourceUtils.getString(R.string.k_getParamAndroidDevice) + "=";
        // NetworkRequest.getDeviceInfo is called before each DeviceInfo read, so keep each call
        // just ahead of the read that follows it.
        NetworkRequest.getDeviceInfo();
        body = body + WebClient.urlEncode(DeviceInfo.getDeviceName()) + "&" + ResourceUtils.getString(R.string.k_getParamAndroidModel) + "=";
        NetworkRequest.getDeviceInfo();
        body = body + WebClient.urlEncode(DeviceInfo.getDeviceModel());
        nr.setExtraHeader(buildRequestHeaders());
        nr.send(url, body, 1);
        // Poll until the request has completed
        while (!nr.isDone(ResourceUtils.getString(R.string.k_getParamActionTransaction))) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        // Status 0 is the only success path, and the reply must also pass signature verification
        // before anything is stored.
        if (nr.getStatus() != 0) {
            IapController.setResult(3);
            IapController.setErrorCode(-1);
        } else if (CryptoUtils.verifySignature(nr.getResponseBody(), nr.getResponseSignature(), nr.getResponseDate(), IapController.getCrmKey())) {
            IapController.setResult(7);
            url = ResolutionDispatch.getServerUrl();
            if (url == null || url.equals("")) {
                url = IapController.getCrmUrl();
            }
            String responseString = nr.getResponseBody();
            String endTransactionBody = ResourceUtils.getString(R.string.k_getParamActionEndTransaction) + "&" + ResourceUtils.getString(R.string.k_getParamShop) + "=" + ResourceUtils.getString(R.string.k_GoogleBillingCRM) + "&" + ResourceUtils.getString(R.string.k_getParamToken) + "=" + WebClient.urlEncode(ResolutionDispatch.getAccessToken()) + "&" + ResourceUtils.getString(R.string.k_getParamFCId) + "=" + WebClient.urlEncode(ResolutionDispatch.getFedClientId()) + "&" + ResourceUtils.getString(R.string.k_getParamContent_Id) + "=" + SettingsStore.getContentId() + "&" + ResourceUtils.getString(R.string.k_getParamRData) + "=" + SettingsStore.getRData() + "&" + ResourceUtils.getString(R.string.k_getParamFederationDC) + "=" + (ResolutionDispatch.getFederationDc() == null ? "" : ResolutionDispatch.getFederationDc()) + "&" + ResourceUtils.getString(R.string.k_getParamFederationOffline) + "=" + (ResolutionDispatch.isFederationOnline() ? "0" : "1") + "&" + ResourceUtils.getString(R.string.k_getParamFederationCredentials) + "=" + WebClient.urlEncode(ResolutionDispatch.getCredentials()) + "&" + ResourceUtils.getString(R.string.k_getParamDeviceId) + "=" + ResolutionDispatch.getDeviceId();
            // Uses the same connection settings and headers as the first request. Nothing waits on
            // endTR, so the results below are stored whether or not it succeeds.
            NetworkRequest endTR = new NetworkRequest(new ConnectionSettings(SettingsStore.getEntry(24), SettingsStore.getEntry(25)), false);
            endTR.setExtraHeader(buildRequestHeaders());
            endTR.send(url, endTransactionBody, 1);
            // Stays "" when the response is not JSON or has no transaction_id, and that empty
            // value is then written to entry 39.
            String trsID = "";
            try {
                trsID = new JSONObject(responseString).getString("transaction_id");
            } catch (JSONException e2) {
            }
            SettingsStore.setPurchaseToken("");
            SettingsStore.setUid("");
            SettingsStore.setCurrentItem("" + IapController.getCurrentItemIndex());
            SettingsStore.putEntry(trsID, 39);
        } else {
            IapController.setResult(3);
            IapController.setErrorCode(-5);
        }
    }

    /**
     * When the signature check passes, the product id is set first. Then any offline record with
     * this uid is credited and removed, and uid, token and purchase data are saved.
     * StartPurchaseTask starts on its own thread only after all of these are stored. On a mismatch
     * the result is 3 and nothing is stored.
     */
    final void processPurchaseResult(PurchaseData purchaseData) {
        // The decrypted signature must match the uid followed by the key
        if (!CryptoUtils.decrypt(purchaseData.signature, ResourceUtils.getString(R.string.k_ExtraKey3)).equals(purchaseData.uid + ResourceUtils.getString(R.string.k_ExtraKey3))) {
            IapController.setResult(3);
        } else {
            IapController.setProductId(purchaseData.productId);
            removeOfflineItem(purchaseData.uid, true);
            SettingsStore.setUid(purchaseData.uid);
            SettingsStore.setPurchaseToken(purchaseData.purchaseToken);
            SettingsStore.setPurchaseData(purchaseData.purchaseData);
            new Thread(new StartPurchaseTask(this)).start();
        }
    }


    /**
     * Adds an offline record for uid, with itemList stored as its amount. An empty entry 35 starts
     * a new array. If a record with the same uid already exists, the call returns without writing,
     * so the first record for a uid is kept. JSON errors are ignored and leave the entry as it
     * was.
     */
    public final void saveOfflineItem(String uid, String itemList, String[] items) {
        try {
            String result = SettingsStore.getEntry(35);
            if (result == null || result.equals("")) {
                JSONArray array = new JSONArray();
                array.put(buildOfflineItem(uid, itemList, items));
                SettingsStore.putEntry(array.toString(), 35);
                return;
            }
            JSONArray array2 = new JSONArray(result);
            for (int i = 0; i < array2.length(); i++) {
                if (array2.getJSONObject(i).getString("uid").equals(uid)) {
                    return;
                }
            }
            array2.put(buildOfflineItem(uid, itemList, items));
            SettingsStore.putEntry(array2.toString(), 35);
        } catch (JSONException ex) {
        }
    }

    /**
     * Passes straight to processPurchaseResult, which does the signature check and storage.
     */
    public final void onPurchaseResult(PurchaseData purchaseData) {
        processPurchaseResult(purchaseData);
    }

    /**
     * Sends a pre-transaction request carrying the item's content info as Base64, through the
     * proxy in the item's profile. It blocks until the request is done. It returns 0 for status 0
     * with a valid signature. For 403 or 429 it copies code, message and next-transaction timing
     * into the controller and returns that status. Every other outcome sets result 3 and error -5
     * and returns -1000.
     */
    @Override
    public final int getStatusCode(PurchaseInfo purchaseInfo) {
        String serverURL = ResolutionDispatch.getServerUrl();
        if (serverURL == null || serverURL.equals("")) {
            serverURL = IapController.getCrmUrl();
        }
        String purchaseDataString = purchaseInfo.getContentInfo();
        String purchaseDataB64 = "";
        int responseStatusCode = -1000;
        try {
            // NO_WRAP keeps line breaks out of the form body. UTF-8 is always supported by Java,
            // so the catch leaves purchaseDataB64 empty only in theory.
            purchaseDataB64 = Base64.encodeToString(purchaseDataString.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
        }
        String body = ResourceUtils.getString(R.string.k_getParamActionPreTransaction) + "&" + ResourceUtils.getString(R.string.k_getParamShop) + "=" + ResourceUtils.getString(R.string.k_GoogleBillingCRM) + "&" + ResourceUtils.getString(R.string.k_getParamToken) + "=" + WebClient.urlEncode(ResolutionDispatch.getAccessToken()) + "&" + ResourceUtils.getString(R.string.k_getParamCInfo) + "=" + purchaseDataB64 + "&" + ResourceUtils.getString(R.string.k_getParamFCId) + "=" + WebClient.urlEncode(ResolutionDispatch.getFedClientId()) + "&" + ResourceUtils.getString(R.string.k_getParamFederationDC) + "=" + (ResolutionDispatch.getFederationDc() == null ? "" : ResolutionDispatch.getFederationDc()) + "&" + ResourceUtils.getString(R.string.k_getParamFederationOffline) + "=" + (ResolutionDispatch.isFederationOnline() ? "0" : "1") + "&" + ResourceUtils.getString(R.string.k_getParamFederationCredentials) + "=" + WebClient.urlEncode(ResolutionDispatch.getCredentials()) + "&" + ResourceUtils.getString(R.string.k_getParamDeviceId) + "=" + ResolutionDispatch.getDeviceId();
        PurchaseProfile proxySettings = purchaseInfo.getProfile();
        NetworkRequest networkRequest = new NetworkRequest(new ConnectionSettings(proxySettings.proxyServer, proxySettings.proxyPort), false);
        networkRequest.setExtraHeader(buildRequestHeaders());
        networkRequest.send(serverURL, body, 1);
        // Poll until the request has completed
        while (!networkRequest.isDone(ResourceUtils.getString(R.string.k_getParamActionPreTransaction))) {
            try {
                Thread.sleep(50);
            } catch (Exception e2) {
            }
        }
        if (networkRequest.getStatus() == 0) {
            if (!CryptoUtils.verifySignature(networkRequest.getResponseBody(), networkRequest.getResponseSignature(), networkRequest.getResponseDate(), IapController.getCrmKey())) {
                IapController.setResult(3);
                IapController.setErrorCode(-5);
                return responseStatusCode;
            }
            responseStatusCode = 0;
        } else if (networkRequest.getStatus() == 403 || networkRequest.getStatus() == 429) {
            ResolutionDispatch.setScreenName(networkRequest.getResponseField("code"));
            IapController.setErrorMessage(networkRequest.getResponseField("message"));
            IapController.setNextTransactionTime(networkRequest.getResponseField("next_transaction_time"));
            IapController.setSecondsBeforeNextTransaction(networkRequest.getResponseField("seconds_before_next_transaction"));
            return networkRequest.getStatus();
        } else {
            IapController.setResult(3);
            IapController.setErrorCode(-5);
            return responseStatusCode;
        }
        return responseStatusCode;
    }

    /**
     * Errors from refreshState are ignored and the current iap_state is used. State 1 gives result
     * 3 and starts nothing. Otherwise the message id is recorded, retries are enabled, the result
     * is set to 1 and the abort flag is cleared, and all of this happens before startBillingFlow
     * so the listeners see that state.
     */
    @Override
    public final void processPurchase(String order) {
        try {
            IapController.refreshState();
        } catch (Exception e) {
        }
        if (IapController.iap_state == 1) {
            IapController.setResult(3);
        } else {
            this.pendingTransactionId = messageId;
            NetworkRequest.retryEnabled = true;
            IapController.setResult(1);
            IapController.purchaseAborted = false;
            startBillingFlow();
        }
    }

    /**
     * Sets result 1, then builds a pipe-separated content-purchase request followed by a
     * confirm-delivery parameter. It posts this with the standard headers to the URL in entry 22,
     * and PurchaseResponseHandler handles the reply.
     */
    @Override
    public final void reset() {
        IapController.setResult(1);
        WebClient webClient = WebClient.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append(ResourceUtils.getString(R.string.k_getParamContentPurchase));
        sb.append("|").append(SettingsStore.getEntry(23));
        sb.append("|").append(WebClient.urlEncode(SettingsStore.getPurchaseId()));
        sb.append("|").append(WebClient.urlEncode(SettingsStore.getEntry(21)));
        sb.append("|").append(IapController.getShopId());
        sb.append("|").append(WebClient.urlEncode(SettingsStore.getRData()));
        sb.append("|").append(WebClient.urlEncode(SettingsStore.getGpToken()));
        sb.append("&").append(ResourceUtils.getString(R.string.k_getParamConfirmDelivery));
        // The injected IGP and serial key come from JVM system properties and are appended only
        // when they are non-empty.
        String injectedIGP = System.getProperty("injectedigp");
        if (!TextUtils.isEmpty(injectedIGP)) {
            sb.append("&" + (ResourceUtils.getString(R.string.k_getParamInjectedIGP) + "=" + injectedIGP));
        }
        String key = System.getProperty("injectedserialkey");
        if (!TextUtils.isEmpty(key)) {
            sb.append("&" + (ResourceUtils.getString(R.string.k_getParamD) + "=" + key));
        }
        webClient.postWithHeaders(SettingsStore.getEntry(22), sb.toString(), buildRequestHeaders(), new PurchaseResponseHandler(this));
    }

    /**
     * True only when rData is non-empty and the GP token is non-null. An empty token still counts.
     */
    @Override
    public final boolean isSmsEnabled() {
        String rData = SettingsStore.getRData();
        String rToken = SettingsStore.getGpToken();
        return rData != null && !rData.equals("") && rToken != null;
    }

    @Override
    public final boolean isAutoConfirm() {
        return false;
    }

    /**
     * Posts an item-delivered notice for the stored rData to the freemium delivery URL, and only
     * when rData is non-empty. ServiceResponseHandler receives the reply.
     */
    @Override
    public final void onResume() {
        String rData = SettingsStore.getRData();
        if (!TextUtils.isEmpty(rData)) {
            WebClient.getInstance();
            StringBuffer sb = new StringBuffer();
            sb.append(ResourceUtils.getString(R.string.k_getParamItemDelivered));
            sb.append("|").append(WebClient.urlEncode(rData));
            sb.append("|").append(ResourceUtils.getString(R.string.k_PortalIdAMP));
            String freemiumURL = ResourceUtils.getString(R.string.k_FreemiumDeliveryURL);
            String data = sb.toString();
            WebClient.getInstance().post(freemiumURL, data, new ServiceResponseHandler(this));
        }
    }

    /**
     * Uses the same iap_state gate as processPurchase, but on the restore path. When billing is
     * ready it queries inventory with restoreCallback. Otherwise it builds a new helper and starts
     * setup with PurchaseCompletedListener.
     */
    @Override
    public final void onPause() {
        try {
            IapController.refreshState();
        } catch (final Exception e) {
        }
        if (IapController.iap_state == 1) {
            IapController.setResult(3);
        } else if (billingReady) {
            billingHelper.queryInventory(restoreCallback);
        } else {
            String key = IapController.getGoogleDeveloperKey();
            if (key == null || key == "") {
                IapController.setResult(3);
                // The result is set to 3 before the exception, so a caller that catches it still
                // sees a failed state.
                throw new RuntimeException("The public key is invalid.");
            }

            // The resource context must be an Activity, or this cast throws ClassCastException.
            billingHelper = new BillingHelper((Activity) ResourceUtils.getContext(), key);

            billingHelper.debugLogging = true;
            billingHelper.startSetup(new PurchaseCompletedListener(this));
        }
    }

    /**
     * When billing is ready it queries inventory with inventoryCallback. Otherwise it replaces the
     * static helper with a new one for the developer key and starts setup with ConsumeListener. A
     * missing key sets result 3 and throws RuntimeException.
     */
    public final void startBillingFlow() {
        if (billingReady) {
            billingHelper.queryInventory(this.inventoryCallback);
        } else {
            String key = IapController.getGoogleDeveloperKey();
            if (key == null || key == "") {
                IapController.setResult(3);
                throw new RuntimeException("The public key is invalid.");
            }
            billingHelper = new BillingHelper((Activity) ResourceUtils.getContext(), key);

            billingHelper.debugLogging = true;
            billingHelper.startSetup(new ConsumeListener(this));
        }
    }
}
