/*
 * Serves as a single static front end for in-app purchases, backed by one shared instance and a
 * set of global flags. init loads decrypted keys, device, locale and order data, and the item
 * getters then read prices, names and texts from the StoreCatalog held in storeData. A purchase
 * goes through beginPurchase, which either posts confirmation dialog tasks to the UI thread or
 * calls launchBilling, which starts a BillingTask thread. Results move the shared state integer
 * through setResult, and the caller polls advanceState to consume finished states and clear
 * persisted pending-transaction data. The pending order id and billing flags are mirrored into
 * SettingsStore so they survive restarts, and refreshBillingFlags re-reads them. init must run
 * first, because nearly every method dereferences instance.storeData or instance.activity.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.billing2.GoogleBillingHandler;
import com.solsatra.android2d.iap.utils.ConnectionSettings;
import com.solsatra.android2d.iap.utils.CryptoUtils;
import com.solsatra.android2d.iap.utils.NetworkRequest;
import com.solsatra.android2d.iap.utils.PurchaseInfo;
import com.solsatra.android2d.iap.utils.ResourceUtils;
import com.solsatra.android2d.iap.utils.SettingsStore;
import com.solsatra.android2d.iap.utils.StoreCatalog;
import com.solsatra.android2d.iap.utils.StoreData;
import com.solsatra.android2d.iap.utils.WebClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapController implements IapStrings {
    private static String version;
    public static String gameId;
    public static boolean sandboxMode;
    public static String serverUrl;
    public static boolean firstRun;
    public static boolean creditCardFallback;
    public static boolean useIgp;
    public static boolean useUmp;
    public static boolean useShenzhoufu;
    public static boolean autoStarted;
    public static boolean tncAccepted;
    static boolean legacyMode;
    public static long startTimeMs;
    public static boolean pendingRefresh;
    public static String statusText;
    public static String contentType;
    public static String htmlContentType;
    public static boolean crmMode;
    public static boolean enabled;
    public static ArrayList<String> allowedHashes;
    public static int serviceCheckResult;
    public static String pendingData;
    public static boolean dialogShown;
    /**
     * Single shared object built in the static block; every static method reads and writes its
     * fields, so item choice, state and order id are process-wide.
     */
    static final IapController instance;
    /**
     * Value returned by the previous getRemainingWaitMs call, kept so clearPending runs once when
     * the countdown crosses from positive to zero or below, not on every later call.
     */
    private static long lastRemainingMs;
    static long waitDurationMs;
    static long waitStartMs;
    /**
     * Filled by init with decrypted key/value pairs and read only through getJadValue; stays empty
     * or partly filled if decryption fails partway.
     */
    private static JSONObject keyMap;
    private static String cachedValue;
    private static javax.microedition.c.e callback;
    private static String errorMessage;
    private static boolean betaEnabled;
    /**
     * Set by onPurchaseConfirmed and cleared by init, setLanguage and clearPending;
     * startPurchaseFlow and reset branch on it to choose between state 10 and a fresh start.
     */
    private static boolean purchaseStarted;
    /**
     * Guard that makes launchBilling start at most one BillingTask at a time; released by
     * setResult(2 or 10), advanceState on states 3 and 7, and resetBillingState.
     */
    private static boolean transactionInProgress;
    private static String userName;
    private static int platformLevel;
    private static boolean autoStart;
    private static String pendingUrl;
    /**
     * Reported by isSkipIntro; set from init's hasUI argument.
     */
    private boolean hasOwnUi;
    private boolean useDirectBilling;
    private boolean useWebBilling;
    private String localeString;
    private static String saltValue;
    /**
     * Replaced with a new StoreData on every init, so any catalog loaded before a re-init is
     * dropped.
     */
    StoreData storeData;
    Activity activity;
    javax.microedition.lcdui.n screen;

    String dynamicFeedUrl;
    private String deviceId;
    String itemType;
    /**
     * In-memory copy of the order id persisted under keyTable[1]; loadPendingOrder refreshes it
     * from storage before each SMS match.
     */
    private String pendingOrder;

    /**
     * Result code polled by callers; changed through setResult, except that advanceState writes 0
     * directly after consuming states 3, 7 and 11.
     */
    int state;
    /**
     * -1 means no item chosen yet, which makes getCurrentItemIndex fall back to the saved index.
     */
    int itemIndex;
    private int errorCode;
    private boolean initialized;
    private boolean billingActive;
    private boolean ccBillingActive;
    String language;
    private String platformId;
    private static int counter;
    /**
     * Written only by refreshState: 1 when either persisted billing flag is set, otherwise 0.
     */
    public static int iap_state;
    public static boolean purchaseAborted;
    private static String productId;
    private static String nextTransactionTime;
    private static String secondsBeforeNextTransaction;

    static {
        version = "IAP.Version: 1.2.0";
        sandboxMode = false;
        firstRun = false;
        creditCardFallback = false;
        purchaseStarted = false;
        transactionInProgress = false;
        useIgp = false;
        useUmp = false;
        useShenzhoufu = false;
        autoStart = false;
        autoStarted = false;
        tncAccepted = false;
        legacyMode = false;
        pendingRefresh = false;
        statusText = "";
        errorMessage = "";
        contentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
        htmlContentType = "text/html";
        crmMode = false;
        enabled = true;
        betaEnabled = false;
        allowedHashes = new ArrayList<>();
        serviceCheckResult = 0;
        pendingData = null;
        dialogShown = false;
        callback = null;
        pendingUrl = null;
        // Created after the fields above it have been assigned, and never replaced, so instance is
        // non-null for every static method that runs after class loading.
        instance = new IapController();
        platformLevel = 0;
        // With these starting values getRemainingWaitMs returns (-2000 - elapsed) + 2000, which
        // equals minus the elapsed time, so no wait is reported until the two values are set
        // elsewhere.
        waitDurationMs = -2000L;
        waitStartMs = 0L;
        lastRemainingMs = 0L;
    }

    /**
     * Starts with no chosen item (itemIndex -1), state 0 and empty strings, so getCurrentItemType
     * and getCurrentItemIndex can detect the unset case and load stored values.
     */
    private IapController() {
        this.platformId = "";
        this.state = 0;
        this.deviceId = "";
        this.itemIndex = -1;
        this.itemType = "";
        this.pendingOrder = "";
        this.errorCode = 0;
        this.initialized = false;
        this.dynamicFeedUrl = "";
        this.hasOwnUi = false;
        this.useDirectBilling = false;
        this.useWebBilling = false;
        this.language = "";
        this.localeString = "";
        this.billingActive = false;
        this.ccBillingActive = false;

    }

    /**
     * Returns the tnc field of the item's billing profile. Like the other item getters, it
     * lowercases the type to find the category, and any exception (catalog not loaded, unknown
     * type, null profile) turns into null.
     */
    public static String getItemCode(int index, String itemType2) {
        String contentUrl;
        try {
            contentUrl = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                contentUrl = info.getProfile().tnc;
            }
        } catch (Exception e2) {
            return null;
        }
        return contentUrl;
    }

    /**
     * Despite the method name, returns the profile's formattedPrice string, the already formatted
     * price text, and not the item name.
     */
    public static String getItemTitle(int index, String itemType2) {
        String formattedPrice;
        try {
            formattedPrice = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                formattedPrice = info.getProfile().formattedPrice;
            }
        } catch (Exception e2) {
            return null;
        }
        return formattedPrice;
    }

    /**
     * Cash and coin types delegate to the catalog's own index tables. For any other category the
     * id argument plays no part: the result is the itemIndexMap entry for key "<type>_0", for
     * example "pack_0" for type "Pack". A missing map entry makes intValue throw, and the catch
     * returns -1.
     */
    public static int getItemIndex(int id, String itemType2) {
        int resultIndex = -1;
        try {
            if (itemType2.equalsIgnoreCase(ResourceUtils.getString(R.string.k_ItemCash))) {
                return instance.storeData.catalog.getCashItemIndex(id);
            }
            if (itemType2.equalsIgnoreCase(ResourceUtils.getString(R.string.k_ItemCoin))) {
                return instance.storeData.catalog.getCoinItemIndex(id);
            }
            if (!instance.storeData.catalog.hasCategory(itemType2)) {
                return -1;
            }
            StoreCatalog store = instance.storeData.catalog;
            if (store.hasCategory(itemType2)) {
                resultIndex = ((Integer) store.itemIndexMap.get(itemType2.toLowerCase() + "_" + 0)).intValue();
            }
            return resultIndex;
        } catch (Exception e) {
            return resultIndex;
        }
    }

    /**
     * Three outcomes: -1 when the lookup throws, 0 when the category exists but holds no entry at
     * that index, otherwise the item's own expiry.
     */
    public static long getItemExpiry(int index, String itemType2) {
        long expiry;
        try {
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            expiry = -1;
            expiry = info != null ? info.getExpiry() : 0;
        } catch (Exception e) {
            return -1;
        }
        return expiry;
    }

    /**
     * Returns the item's option strings; null either for a missing item or after any failure.
     */
    public static String[] getItemOptions(int index, String itemType2) {
        String[] options;
        try {
            options = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                options = info.getOptions();
            }
        } catch (Exception e2) {
            return null;
        }
        return options;
    }

    /**
     * Returns the SKU string kept on the PurchaseInfo; null for a missing item or on any failure.
     */
    public static String getItemSku(int index, String itemType2) {
        String sku;
        try {
            sku = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                sku = info.getSku();
            }
        } catch (Exception e2) {
            return null;
        }
        return sku;
    }

    /**
     * Starts at -1, and that value comes back when the item is missing or either the lookup or
     * parseFloat throws, so callers cannot tell these cases from a stored price of -1.
     */
    public static float getItemPriceValue(int index, String itemType2) {
        float price = -1;
        try {
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                price = ResourceUtils.parseFloat(info.getProfile().price);
            }
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * -1 is returned both when the item has no old price (null or empty) and on failure, so
     * callers treat -1 as "no strike-through price".
     */
    public static float getItemOldPrice(int index, String itemType2) {
        float oldPrice = -1;
        try {
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                String oldPriceStr = info.getOldPrice();
                if (!(oldPriceStr == null || oldPriceStr.equals(""))) {
                    oldPrice = ResourceUtils.parseFloat(oldPriceStr);
                }
            }
            return oldPrice;
        } catch (Exception e) {
            return oldPrice;
        }
    }

    /**
     * Returns the display name from PurchaseInfo, null when the item is missing or the lookup
     * fails.
     */
    public static String getItemName(int index, String itemType2) {
        String name;
        try {
            name = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                name = info.getName();
            }
        } catch (Exception e2) {
            return null;
        }
        return name;
    }

    /**
     * UTF-8 form encoding. If encoding throws, the input comes back unchanged, and a null input
     * returns null.
     */
    private static String urlEncode(String unencodedUrl) {
        try {
            unencodedUrl = URLEncoder.encode(unencodedUrl, "UTF-8");
        } catch (Exception e) {
        }
        return unencodedUrl;
    }

    /**
     * Returns the item's detail text, or null when the item is missing or the lookup fails.
     */
    public static String getItemDetail(int index, String itemType2) {
        String details;
        try {
            details = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                details = info.getDetail();
            }
        } catch (Exception e2) {
            return null;
        }
        return details;
    }

    /**
     * Returns the item id. validatePurchase also uses this id as the first field of its post body.
     */
    public static String getItemId(int index, String itemType2) {
        String itemId;
        try {
            itemId = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                itemId = info.getId();
            }
        } catch (Exception e2) {
            return null;
        }
        return itemId;
    }

    /**
     * Blocking call that polls every 50 ms until the POST finishes, so it must run off the UI
     * thread. The result is 0 for status 0, -1000 for any other status except 403 or 429, and the
     * raw 403 or 429 after the response's code and message are stored.
     */
    public static int validatePurchase(PurchaseInfo pInfo) {
        String url = instance.storeData.catalog.validationUrl;
        // In beta mode the catalog's validation URL is replaced by the beta URL, the validation
        // query, and the device id as a URL-encoded parameter.
        if (betaEnabled) {
            url = ResourceUtils.getString(R.string.k_limitValidation_betaurl) + ResourceUtils.getValidationQuery() + "&" + ResourceUtils.getString(R.string.k_getParamD) + "=" + urlEncode(instance.deviceId);
        }
        PurchaseProfile profile = pInfo.getProfile();
        // Lowercased first, so the check below catches any case of "ar" and sends "EN" instead;
        // every other language is sent in lowercase.
        String lang = instance.language.toLowerCase(Locale.US);
        if (lang.equalsIgnoreCase("AR")) {
            lang = "EN";
        }
        // Pipe-delimited body with a leading pipe. For example id "A1", price "0.99", currency
        // "USD", language "fr" and order "X9" give "|A1|0.99|USD|fr|X9".
        String postData = "|" + pInfo.getId() + "|" + profile.price + "|" + profile.currency + "|" + lang + "|" + loadPendingOrder();
        NetworkRequest conn = new NetworkRequest(new ConnectionSettings(profile.proxyServer, profile.proxyPort), true);
        conn.post(url, postData);
        while (!conn.isPostFinished()) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        if (conn.getStatus() != 403 && conn.getStatus() != 429) {
            return conn.getStatus() != 0 ? -1000 : 0;
        }
        // Only limit responses reach here; the code field goes to ResolutionDispatch and the
        // message becomes what getErrorMessage returns.
        ResolutionDispatch.setScreenName(conn.getResponseField("code"));
        errorMessage = conn.getResponseField("message");
        conn.getResponseField("next_transaction_time");
        conn.getResponseField("seconds_before_next_transaction");
        return conn.getStatus();
    }

    /**
     * dialogType 0 gives the terms title and 5 the legal text, both catalog-wide. Types 1, 2 and 3
     * read confirm, ok and later texts from the item's profile, and any other type gives null. A
     * missing catalog, item or profile, or any exception, also yields null.
     */
    public static String getDialogText(int index, String itemType2, int dialogType) {
        String result;
        try {
            StoreCatalog store = instance.storeData.catalog;
            if (store == null) {
                return null;
            }
            if (dialogType == 0) {
                // Only Arabic prefers tnc_title_shop, and it falls back to tnc_title when that
                // text is absent or empty.
                if (!instance.language.equalsIgnoreCase("ar")) {
                    return store.getText("tnc_title");
                }
                result = store.getText("tnc_title_shop");
                if (result == null || result.equals("")) {
                    result = store.getText("tnc_title");
                }
                return result;
            } else if (dialogType == 5) {
                return store.getText("legal");
            } else {
                PurchaseProfile profile = ((PurchaseInfo) store.getItems(itemType2.toLowerCase()).get(index)).getProfile();
                if (profile == null) {
                    return null;
                }
                if (dialogType == 1) {
                    return profile.getText("purchase_confirm");
                }
                if (dialogType == 2) {
                    return profile.getText("ok");
                }
                if (dialogType == 3) {
                    return profile.getText("later");
                }
                return null;
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Must run before the purchase API is used. It stores the activity and callback, decrypts
     * keys, reads device, locale and order identity, copies the feature flags, and finally creates
     * a fresh StoreData.
     */
    public static void init(Activity activity, boolean hasUI, String appId, boolean igp, boolean directBilling, int directSubtype, boolean bool1, String serverUrl2, boolean bool2, boolean bool3, boolean igpEnabled, boolean incrementAlate, int platformLevel2, boolean legacy, boolean umpEnabled, boolean shenzhoufuEnabled, boolean auto, boolean log, javax.microedition.c.e listener, boolean crm) {
        platformLevel = platformLevel2;
        // On SDK levels above 22 the argument is overridden and the level is always 2.
        if (Build.VERSION.SDK_INT > 22) {
            platformLevel = 2;
        }
        ResourceUtils.setContext(activity);
        // The activity is read back from ResourceUtils after being stored there, so both hold the
        // same context.
        instance.activity = (Activity) ResourceUtils.getContext();
        instance.hasOwnUi = hasUI;
        // The igp argument sets useDirectBilling, and the directBilling argument sets
        // useWebBilling.
        instance.useDirectBilling = igp;
        instance.useWebBilling = directBilling;
        callback = listener;
        // Decrypt the bundled key file into keyMap
        try {
            keyMap = new JSONObject();
            String keysData = new String(ResourceUtils.readFile(ResourceUtils.getString(R.string.k_IAPKeysFile), true));
            // Two-stage decryption: the whole file is decrypted with a key derived from the game
            // product id with variant 2, then each value is decrypted again with variant 1. An
            // exception leaves in keyMap whatever entries were already added.
            JSONObject kMap = new JSONObject(CryptoUtils.decrypt(keysData, ResourceUtils.deriveKey(ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADGameProductId)), 2)));
            Iterator<?> it = kMap.keys();
            while (it.hasNext()) {
                String curKey = it.next().toString();
                String value = CryptoUtils.decrypt(kMap.getString(curKey), ResourceUtils.deriveKey(ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADGameProductId)), 1));
                keyMap.put(curKey, value);
            }
        } catch (Exception e) {
        }
        // Persisted billing flags are loaded before anything else, so a billing left pending by an
        // earlier run is visible at once.
        refreshBillingFlags();
        Locale locale = Locale.getDefault();
        instance.language = locale.getLanguage().toLowerCase(Locale.US);
        instance.localeString = locale.toString().toLowerCase(Locale.US);
        instance.dynamicFeedUrl = ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADDynamicFeedURL));
        instance.deviceId = ResourceUtils.getDeviceId();
        instance.platformId = ResourceUtils.getPlatformId();
        // Reuses the stored order id when there is one. Otherwise a new id is generated and
        // persisted immediately, so an SMS answer that arrives after a restart still matches the
        // same id.
        instance.pendingOrder = loadPendingOrder();
        if (instance.pendingOrder.equals("")) {
            instance.pendingOrder = ResourceUtils.generateOrderId();
            SettingsStore.setValue(keyTable[1], instance.pendingOrder);
        }
        gameId = appId;
        autoStart = log;
        autoStarted = false;
        sandboxMode = bool1;
        serverUrl = serverUrl2;
        firstRun = bool2;
        creditCardFallback = bool3;
        useIgp = igpEnabled;
        useUmp = umpEnabled;
        useShenzhoufu = shenzhoufuEnabled;
        // When credit card billing is not enabled in the properties, the argument values are
        // overridden: creditCardFallback is forced on and the IGP, UMP and Shenzhoufu channels are
        // forced off.
        if (!isCreditCardEnabled()) {
            creditCardFallback = true;
            useIgp = false;
            useUmp = false;
            useShenzhoufu = false;
        }
        String legacyFlag = ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_Legacy_Beta_Flag));
        // Beta mode only when the property is exactly "1"; a missing property leaves it off.
        betaEnabled = legacyFlag != null && legacyFlag.equals("1");
        // This only ever turns legacy mode on; a later init with legacy false does not clear it.
        if (legacy) {
            legacyMode = true;
        }
        instance.initialized = true;
        purchaseStarted = false;
        if (version != null) {
            version = version + "";
        }
        crmMode = crm;
        instance.storeData = new StoreData();
        // CRM mode switches both content types to the CRM variants; they are not switched back if
        // a later init passes crm false.
        if (crmMode) {
            contentType = "application/com.solsatra.ecomm.crm-v1.1+json";
            htmlContentType = "application/x-www-form-urlencoded";
        }
        ConnectionSettings.initialize();
    }

    /**
     * Serializes the parameter map into a JSON body and sends it with an empty second argument. If
     * serialization throws, an empty body is sent; ErrorCallback handles the reply.
     */
    public static void sendRequest(String url, HashMap<String, String> params) {
        WebClient client = WebClient.getInstance();
        String body = "";
        try {
            body = new JSONObject(params).toString();
        } catch (Exception e) {
        }
        client.send(url, "", body, new ErrorCallback());
    }

    /**
     * Routes the result to GoogleBillingHandler only outside legacy mode and only when the active
     * billing entry (the CRM entry in CRM mode, the normal one otherwise) uses that handler. Every
     * other case, including a missing storeData or entry, returns false.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (!legacyMode) {
                if (crmMode) {
                    if (instance.storeData.crmBillingEntry.handler instanceof GoogleBillingHandler) {
                        return GoogleBillingHandler.handleActivityResult(requestCode, resultCode, data);
                    }
                } else if (instance.storeData.billingEntry.handler instanceof GoogleBillingHandler) {
                    return GoogleBillingHandler.handleActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Picks the confirmation layout for the item's billing profile
    static int getConfirmationLayout(PurchaseInfo info) {
        // Precedence: the default layout; replaced by the direct-IAP layout when the flag is set
        // and not "0"; then profile state 2 or 5 overrides with the Germany layout, and state 17
        // with a non-empty purchase_confirm_below_buttons text overrides with the sp layout. For
        // example, flag "1" with state 5 gives the Germany layout.
        int layoutId = R.layout.iap_layout_osconfirmation;
        if (info != null) {
            PurchaseProfile profile = info.getProfile();
            int profileState = profile.state;
            String directIapFlag = info.getDirectIapFlag();
            if (directIapFlag != null && !directIapFlag.equals("0")) {
                layoutId = R.layout.iap_layout_osconfirmation_directiap;
            }
            if (profileState != 2 && profileState != 5) {
                if (profileState == 17 && ResourceUtils.hasText(profile.getText("purchase_confirm_below_buttons"))) {
                    layoutId = R.layout.iap_layout_osconfirmation_sp;
                }
            } else {
                layoutId = R.layout.iap_osconfirmation_germany;
            }
        }
        return layoutId;
    }

    /**
     * Records the chosen item and sets state 1, then either shows a confirmation dialog or goes
     * straight to launchBilling. Any exception, such as a missing item, ends in state 3.
     */
    public static void beginPurchase(int index, String itemType2, long timeOut) {
        try {
            setResult(1);
            instance.itemIndex = index;
            instance.itemType = itemType2;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(instance.itemType.toLowerCase()).get(instance.itemIndex);
            int state2 = info.getProfile().state;
            String category = getItemCategory(index, itemType2);
            boolean pendingTrx;
            // HTTP, SMS and the three WAP categories are the ones that can need a confirmation
            // dialog. A null category makes isWapBilling throw, which lands in the catch and gives
            // state 3.
            if (ResourceUtils.getString(R.string.k_HTTPBilling).equals(category) || ResourceUtils.getString(R.string.k_SMSBilling).equals(category) || isWapBilling(category)) {
                pendingTrx = true;
            } else {
                pendingTrx = false;
            }
            // The dialog is shown when the category qualifies, the profile state is not 255 (WAP
            // ignores this test), no credit card billing is active, and it is not WAP with
            // purchase mode 1. The dialog tasks then continue the flow, so this method returns
            // without launching billing.
            if (pendingTrx && (state2 != 255 || isWapBilling(category)) && !SettingsStore.isCcBillingActive() && (!isWapBilling(category) || info.getPurchaseMode() != 1)) {
                int billingType = instance.storeData.catalog.billingType;
                instance.activity.runOnUiThread(new DialogShowTask(index, itemType2, timeOut));
                instance.activity.runOnUiThread(new DialogReadyTask());
                return;
            }
            launchBilling(instance.itemIndex, instance.itemType, timeOut);
        } catch (Exception e) {
            setResult(3);
        }
    }

    /**
     * Returns the number of items in the lowercased category, 0 when the category or catalog is
     * missing.
     */
    public static int getItemCountFor(String itemType2) {
        int itemCount;
        try {
            itemCount = 0;
            itemCount = instance.storeData.catalog.getItems(itemType2.toLowerCase()).size();
        } catch (Exception e) {
            return 0;
        }
        return itemCount;
    }

    /**
     * Starts billing on a background BillingTask thread. A call made while a transaction is
     * already running does nothing, and the state is not changed.
     */
    public static void launchBilling(int index, String itemType2, long timeOut) {
        try {
            if (!transactionInProgress) {
                if (!SettingsStore.isCcBillingActive()) {
                    // The game is suspended for the purchase only on the 800x480 build and only
                    // when credit card billing is not active.
                    if (DeviceInfo.resolution.indexOf("800x480") >= 0) {
                        com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState.suspendForPurchase();
                    }
                }
                // Set before the thread starts, so a second call arriving during startup is
                // already rejected.
                transactionInProgress = true;
                if (ResourceUtils.getString(R.string.k_SMSBilling).equals(getItemCategory(index, itemType2)) || ResourceUtils.getString(R.string.k_HTTPBilling).equals(getItemCategory(index, itemType2))) {
                    // For SMS and HTTP categories, entry 44 is reset to "0" before the new billing
                    // runs.
                    SettingsStore.putEntry("0", 44);
                }
                setResult(1);
                new Thread(new BillingTask(itemType2, index, timeOut)).start();
            }
        } catch (Exception e) {
            setResult(3);
        }
    }

    /**
     * Changing to a different language, compared without case, clears purchaseStarted and sets
     * state 0, so the next startPurchaseFlow starts from scratch. The same language, or a null
     * current language, keeps the state.
     */
    public static void setLanguage(String lang) {
        if (!(instance.language == null || instance.language.equalsIgnoreCase(lang))) {
            purchaseStarted = false;
            setResult(0);
        }
        instance.language = lang;
    }

    /**
     * Null or empty input returns null. If no total spent is stored, the URL comes back unchanged.
     * Otherwise the encrypted, Base64-encoded total is appended, followed by either a profile-id
     * or an encrypted currency parameter.
     */
    public static String appendPaymentParams(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        String totalParsed = null;
        String currency = null;
        try {
            String total = SettingsStore.getTotalSpent();
            if (total != null) {
                totalParsed = CryptoUtils.encodeBase64(CryptoUtils.encrypt(total.getBytes(), getJadValue(ResourceUtils.getString(R.string.k_kcc))));
                url = url + "&" + ResourceUtils.getString(R.string.k_kCCTotalMoneyParamName) + totalParsed;
                String payMethod = SettingsStore.getValue(SettingsStore.keyTable[7]);
                if (payMethod != null) {
                    // 95 is '_', the separator that advanceState writes between total and
                    // currency. For example "12.5_USD" gives index 4 and currency "USD". A value
                    // that starts with '_' or has none leaves currency null.
                    int chanIdx = payMethod.indexOf(95);
                    if (chanIdx > 0) {
                        currency = payMethod.substring(chanIdx + 1);
                    }
                }
                // With no currency suffix, the stored currency is sent encrypted; otherwise the
                // suffix is sent as plain text under the profile-id parameter.
                if (currency == null || currency.equals("")) {
                    url = url + "&" + ResourceUtils.getString(R.string.k_kCCCurrencyParamName) + CryptoUtils.encodeBase64(CryptoUtils.encrypt(SettingsStore.getCurrency().getBytes(), getJadValue(ResourceUtils.getString(R.string.k_kcc))));
                } else {
                    url = url + "&" + ResourceUtils.getString(R.string.k_kCCProfileIdParamName) + currency;
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Posts the toast to the UI thread, so it can be called from billing threads; it requires init
     * to have set the activity.
     */
    public static void showToast(String message) {
        instance.activity.runOnUiThread(new ToastTask(message));
    }

    public static void setErrorMessage(String message) {
        errorMessage = message;
    }

    public static void onPaymentCancelled(String channel) {
    }

    public static void onPaymentFailed(String channel) {
    }

    /**
     * Looks up keys decrypted in init. Before init, or for an unknown key, the exception is
     * swallowed and null is returned.
     */
    public static String getJadValue(String key) {
        try {
            return keyMap.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void recordItemType(String itemType2) {
        try {
            if (instance.storeData.catalog != null && !instance.storeData.catalog.categories.isEmpty()) {
                // the set is null, so this always ends in the caught exception
                ((Set) null).add(instance.storeData.catalog.findCategory(itemType2).getType());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the event text in entry 47; getLastEvent reads the same slot.
     */
    public static void reportEvent(String eventData) {
        SettingsStore.putEntry(eventData, 47);
    }

    /**
     * Only SEND_SMS gets a message (denial text, newline, continue text); any other permission
     * shows an empty message. The dialog cannot be cancelled by touch or back, so the user must
     * pick settings or continue, and it has to be shown from the UI thread as Android dialogs
     * require.
     */
    public static void showPermissionDialog(String permission) {
        String str = "";
        if (permission.equals("android.permission.SEND_SMS")) {
            str = (str + ResourceUtils.getString(R.string.GP_DENY_SMS)) + '\n' + ResourceUtils.getString(R.string.GP_DESCRIPTION_CONTINUE);
        }
        AlertDialog dialog = new AlertDialog.Builder(ResourceUtils.getContext()).setNegativeButton(ResourceUtils.getString(R.string.GP_SETTING), new SettingsClickListener()).setPositiveButton(ResourceUtils.getString(R.string.GP_CONTINUE), new RetryClickListener()).setTitle(ResourceUtils.getString(R.string.GP_DENIED)).setMessage(str).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyDismissListener());
        dialog.show();
    }

    /**
     * Stores the id that getUserName and getAnonCredentials both return.
     */
    public static void setUserName(String id) {
        userName = id;
        if (userName != null) {
            userName.indexOf("anonymous");
        }
    }

    /**
     * Exact, case-sensitive comparison against the three WAP billing names; a null category throws
     * NullPointerException.
     */
    public static boolean isWapBilling(String itemCategory) {
        if (itemCategory.equals(ResourceUtils.getString(R.string.k_WAPCCBilling)) || itemCategory.equals(ResourceUtils.getString(R.string.k_WAPPayPalBilling)) || itemCategory.equals(ResourceUtils.getString(R.string.k_WAPAmazonBilling))) {
            return true;
        }
        return false;
    }

    /**
     * Matches an incoming SMS code against the order id freshly loaded from storage. On a match it
     * records the encoded code in entry 39 when state is 2 and the active billing is SMS, then
     * sets state 7 and resets, which issues a new order id so the same code cannot match twice. An
     * empty order id never matches.
     */
    public static boolean handleSmsResponse(String code) {
        boolean handled = false;
        instance.pendingOrder = loadPendingOrder();
        if (!(instance.pendingOrder == null || instance.pendingOrder.length() <= 0 || instance.pendingOrder == null)) {
            handled = ResourceUtils.matchesOrder(code, instance.pendingOrder);
        }
        if (handled) {
            if (instance.state == 2 && ResourceUtils.getString(R.string.k_SMSBilling).equals(SettingsStore.getEntry(20))) {
                SettingsStore.putEntry(ResourceUtils.encodeCode("" + code), 39);
            }
            setResult(7);
            resetBillingState();
        }
        return handled;
    }

    /**
     * Integer form of handleSmsResponse: the code is turned into a string before matching, with
     * the same state 7 and order-id reset on a match.
     */
    public static boolean handleSmsCode(int code) {
        boolean handled = false;
        instance.pendingOrder = loadPendingOrder();
        if (!(instance.pendingOrder == null || instance.pendingOrder.length() <= 0 || instance.pendingOrder == null)) {
            handled = ResourceUtils.matchesOrder(String.valueOf(code), instance.pendingOrder);
        }
        if (handled) {
            if (instance.state == 2 && ResourceUtils.getString(R.string.k_SMSBilling).equals(SettingsStore.getEntry(20))) {
                SettingsStore.putEntry(ResourceUtils.encodeCode(code + ""), 39);
            }
            setResult(7);
            resetBillingState();
        }
        return handled;
    }

    /**
     * Sets the code that getErrorCode returns. advanceState also reads it: state 3 with code -1
     * keeps the persisted pending-transaction data.
     */
    public static void setErrorCode(int code) {
        instance.errorCode = code;
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getLocale() {
        return instance.localeString;
    }

    /**
     * A null message shows nothing and clears dialogShown. Title and button must be non-null.
     * Every '|' is stripped, and the literal two-character sequence \n is turned into the platform
     * line separator.
     */
    public static void showAlert(String title, String message, String buttonText) {
        if (message == null) {
            dialogShown = false;
            return;
        }
        title = title.replace("|", "");
        buttonText = buttonText.replace("|", "");
        message = message.replace("|", "").replace("\\n", System.getProperty("line.separator"));
        AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtils.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DismissClickListener());
        builder.setOnKeyListener(new BackKeyListener());
        AlertDialog alertDialog1 = builder.create();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog1.getWindow().getAttributes());
        // -1 is MATCH_PARENT, so the dialog fills the window. The attributes are applied after
        // show, because the window is set up during show.
        params.width = -1;
        params.height = -1;
        alertDialog1.show();
        javax.microedition.c.e.auT = 1;
        alertDialog1.getWindow().setAttributes(params);
        alertDialog1.getWindow().setFlags(1024, 1024);
    }

    // 1 while a billing is still pending, so no other purchase starts
    public static void refreshState() {
        iap_state = refreshBillingFlags() ? 1 : 0;
    }

    public static String getAnonCredentials() {
        return userName;
    }

    public static String getShopId() {
        return serverUrl;
    }

    public static void setProductId(String id) {
        productId = id;
    }

    public static void setNextTransactionTime(String time) {
        nextTransactionTime = time;
    }

    public static void setSecondsBeforeNextTransaction(String seconds) {
        secondsBeforeNextTransaction = seconds;
    }

    // legacy mode: a button the legacy texts leave without a label is hidden
    static void prepareLegacyDialog() {
        // instance.screen must already hold a layout with both button ids, or findViewById fails
        // with an exception that is not caught here.
        int[] buttons = {R.id.button1, R.id.button2};
        for (int id : buttons) {
            android.widget.Button button = (android.widget.Button) instance.screen.findViewById(id);
            if (TextUtils.isEmpty(button.getText())) {
                button.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * billingActive is true only for an exact "1" under keyTable[0]. The result is true while
     * either that flag or the credit card billing flag is set; refreshState and several purchase
     * paths test it.
     */
    public static boolean refreshBillingFlags() {
        String val = SettingsStore.getValue(SettingsStore.keyTable[0]);
        instance.billingActive = val != null && val.equals("1");
        instance.ccBillingActive = SettingsStore.isCcBillingActive();
        return instance.billingActive || instance.ccBillingActive;
    }

    /**
     * Marks credit card billing active in memory and in keyTable[4] first. A stored error code
     * other than 7 sends the profile straight to processPurchase; code 7 sets state 1 and shows an
     * SMS confirmation dialog on the UI thread. A non-numeric stored code makes parseInt throw out
     * of this method.
     */
    public static void confirmSms() {
        instance.ccBillingActive = true;
        SettingsStore.setValue(keyTable[4], "1");
        PurchaseProfile profile = StoreData.getProfile(SettingsStore.getEntry(20));
        String errorCodeStr = SettingsStore.getEntry(40);
        int errorCodeInt = 0;
        if (errorCodeStr != "") {
            errorCodeInt = Integer.parseInt(errorCodeStr);
        }
        if (errorCodeInt != 7) {
            profile.processPurchase(null);
            return;
        }
        setResult(1);
        instance.activity.runOnUiThread(new SmsConfirmTask(profile));
        instance.activity.runOnUiThread(new SmsDialogReadyTask());
    }

    public static int getErrorCode() {
        return instance.errorCode;
    }

    /**
     * Issues and persists a new order id first, so a late answer for the previous order can no
     * longer match. It then zeroes the three persisted billing flags and releases the transaction
     * guard.
     */
    private static void resetBillingState() {
        instance.pendingOrder = ResourceUtils.generateOrderId();
        SettingsStore.setValue(keyTable[1], instance.pendingOrder);
        instance.billingActive = false;
        SettingsStore.setValue(keyTable[0], "0");
        instance.ccBillingActive = false;
        SettingsStore.setValue(keyTable[4], "0");
        SettingsStore.setValue(keyTable[5], "0");
        transactionInProgress = false;
    }

    /**
     * Hashtable enumeration order is unspecified, so "first" is whichever non-empty category key
     * comes up first. The result is the tnc of that category's first enumerated item; an empty
     * category is skipped.
     */
    public static String getFirstItemCode() {
        try {
            Hashtable<String, Hashtable<Integer, PurchaseInfo>> categoryTable = instance.storeData.catalog.categories;
            Enumeration<String> iter = categoryTable.keys();
            if (iter != null) {
                while (iter.hasMoreElements()) {
                    String key = iter.nextElement();
                    if (!(key == null || key.equals(""))) {
                        Enumeration<PurchaseInfo> infos = categoryTable.get(key).elements();
                        if (infos.hasMoreElements()) {
                            PurchaseInfo pInfo = infos.nextElement();
                            if (pInfo != null) {
                                return pInfo.getProfile().tnc;
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes through only billing types 16 and 17; any other value, or a catalog that is not
     * loaded, gives 0.
     */
    public static int getBillingType() {
        try {
            int billingType = instance.storeData.catalog.billingType;
            if (billingType == 17) {
                return 17;
            }
            if (billingType == 16) {
                return 16;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the state as it was on entry and then consumes it. States 3 and 7 go to 0 and
     * release the guard, 11 goes to 0, 0 clears flag [5], and every other state is left as is, so
     * the caller sees it again on the next poll. Before init nothing changes.
     */
    public static int advanceState() {
        int state = instance.state;
        if (instance.initialized) {
            refreshBillingFlags();
            if (state == 3 || state == 7) {
                instance.state = 0;
                SettingsStore.setValue(keyTable[5], "0");
                transactionInProgress = false;
                if (state == 7) {
                    try {
                        String newPrice = SettingsStore.getLastPrice();
                        // After a successful state 7 that was not credit card billing, the last
                        // price is added to the running total. For example total "10.0", last
                        // "2.5" and currency "EUR" store "12.5_EUR" under keyTable[7], which
                        // appendPaymentParams later splits.
                        if (!(newPrice == null || newPrice.equals("") || SettingsStore.getEntry(20).equals(ResourceUtils.getString(R.string.k_CCBilling)))) {
                            float newVal = ResourceUtils.parseFloat(newPrice);
                            float curVal = 0;
                            String oldPrice = SettingsStore.getTotalSpent();
                            if (oldPrice != null) {
                                curVal = ResourceUtils.parseFloat(oldPrice);
                            }
                            String newPrice2 = String.valueOf(curVal + newVal);
                            String oldCurrency = SettingsStore.getValue(SettingsStore.keyTable[9]);
                            if (oldCurrency == null) {
                                oldCurrency = "";
                            }
                            SettingsStore.setValue(SettingsStore.keyTable[7], newPrice2 + "_" + oldCurrency);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String activeBilling = SettingsStore.getEntry(20);
                        if (!TextUtils.isEmpty(activeBilling)) {
                            // Gives the active billing profile its onResume after a completed
                            // purchase; failures are ignored so the state reset above still
                            // stands.
                            StoreData.getProfile(activeBilling).onResume();
                        }
                    } catch (Exception e2) {
                    }
                }
                // Pending transaction id, receipt, signature, token and item id are cleared,
                // except after state 3 with error code -1, when they are left in storage.
                if (!(state == 3 && instance.errorCode == -1)) {
                    SettingsStore.setPendingTransactionId("");
                    SettingsStore.setPendingReceipt("");
                    SettingsStore.setValue(SettingsStore.keyTable[15], "");
                    SettingsStore.setPendingSignature("");
                    SettingsStore.setPendingToken("");
                    SettingsStore.setValue(SettingsStore.keyTable[16], "");
                    SettingsStore.setPendingItemId("");
                }
            } else if (state == 11) {
                instance.state = 0;
            } else if (state == 0) {
                SettingsStore.setValue(keyTable[5], "0");
            }
        }
        return state;
    }

    public static String getGoogleDeveloperKey() {
        return getJadValue(ResourceUtils.getString(R.string.k_GoogleDeveloperKey));
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPlaceholder() {
        return null;
    }

    public static boolean isLegacyMode() {
        return legacyMode;
    }

    /**
     * instance is assigned in the static block and never cleared, so the guard always passes and
     * platformLevel is returned.
     */
    public static int getPlatformLevel() {
        if (instance != null) {
            return platformLevel;
        }
        return 0;
    }

    /**
     * Entry point after init. Not initialized gives state 11 with error -8; a missing game code
     * gives 11 with -15. An already started session gives state 10, or 2 when billing is pending,
     * plus a refresh thread. A first call starts PurchaseCheckTask, starts the timeout monitor
     * once if auto start is on, and sets 9.
     */
    public static void startPurchaseFlow() {
        if (instance.initialized) {
            if (getGameCode() == null || getGameCode().equals("")) {
                setResult(11);
                instance.errorCode = -15;
            } else if (purchaseStarted) {
                setResult(10);
                instance.errorCode = 0;
                if (refreshBillingFlags()) {
                    setResult(2);
                }
                new Thread(new RefreshTask()).start();
            } else {
                statusText = "";
                startTimeMs = System.currentTimeMillis();
                new Thread(new PurchaseCheckTask(instance, (byte) 0)).start();
                if (autoStart && !autoStarted) {
                    new TimeoutMonitor().start();
                }
                setResult(9);
            }
        } else {
            setResult(11);
            instance.errorCode = -8;
        }
    }

    /**
     * Falls back to the saved index once; after that the cached value is used until beginPurchase
     * replaces it.
     */
    public static int getCurrentItemIndex() {
        if (instance.itemIndex == -1) {
            instance.itemIndex = SettingsStore.getSavedItemIndex();
        }
        return instance.itemIndex;
    }

    /**
     * Maps the stored item to a list position. For cash and coin it scans positions 0 to count-1
     * for the one whose catalog index equals the stored item; for example with 3 cash items, if
     * getCashItemIndex(1) matches, the result is 1. Other known categories return the stored value
     * unchanged, and unknown ones return -1.
     */
    public static int findItemIndex() {
        int currentItem = getCurrentItemIndex();
        String currentCategory = getCurrentItemType();
        if (currentItem == -1) {
            return -1;
        }
        int itemCount = getItemCountFor(currentCategory);
        int foundIndex;
        if (currentCategory.equalsIgnoreCase(ResourceUtils.getString(R.string.k_ItemCash))) {
            foundIndex = 0;
            while (foundIndex < itemCount) {
                if (instance.storeData.catalog.getCashItemIndex(foundIndex) == currentItem) {
                    return foundIndex;
                }
                foundIndex++;
            }
            return -1;
        } else if (currentCategory.equalsIgnoreCase(ResourceUtils.getString(R.string.k_ItemCoin))) {
            foundIndex = 0;
            while (foundIndex < itemCount) {
                if (instance.storeData.catalog.getCoinItemIndex(foundIndex) == currentItem) {
                    return foundIndex;
                }
                foundIndex++;
            }
            return -1;
        } else if (instance.storeData.catalog.hasCategory(currentCategory)) {
            return currentItem;
        } else {
            return -1;
        }
    }

    public static long getLastPurchaseTime() {
        return SettingsStore.getLastPurchaseTime();
    }

    public static String[] getPaymentMethods() {
        return SettingsStore.getPaymentMethods();
    }

    /**
     * Loads the type saved under keyTable[6] when none is set in memory. If storage is empty too,
     * the value stays "" and storage is read again on the next call.
     */
    public static String getCurrentItemType() {
        if (instance.itemType.equals("")) {
            String lastItemType = SettingsStore.getValue(SettingsStore.keyTable[6]);
            if (lastItemType == null) {
                lastItemType = "";
            }
            instance.itemType = lastItemType;
        }
        return instance.itemType;
    }

    public static void onPause() {
    }

    /**
     * Lets the next startPurchaseFlow do a full start again and blanks the status text;
     * getRemainingWaitMs calls it when the wait ends.
     */
    public static void clearPending() {
        purchaseStarted = false;
        statusText = "";
    }

    /**
     * A stored "1" under keyTable[5] counts as a completed SMS purchase: state 7, then
     * resetBillingState writes "0" back, so each pending flag is reported only once.
     */
    public static boolean checkPendingSms() {
        String smsStatus = SettingsStore.getValue(SettingsStore.keyTable[5]);
        boolean isPending = smsStatus != null && smsStatus.equals("1");
        if (isPending) {
            setResult(7);
            resetBillingState();
        }
        return isPending;
    }

    public static String getSupportUrl() {
        return instance.storeData.catalog.supportUrl;
    }

    public static String getSupportNumber() {
        return instance.storeData.catalog.supportNumber;
    }

    /**
     * remaining = duration - elapsed + 2000. For example a 5000 ms duration started 1000 ms ago
     * gives 6000. Only the transition from a positive previous value to a non-positive one calls
     * clearPending.
     */
    public static long getRemainingWaitMs() {
        long remaining = (waitDurationMs - (SystemClock.elapsedRealtime() - waitStartMs)) + 2000;
        if (lastRemainingMs > 0 && remaining <= 0) {
            clearPending();
        }
        lastRemainingMs = remaining;
        return remaining;
    }

    /**
     * Needs a stored item index of 0 or more and an active billing name. A profile that is not
     * auto-confirm and has SMS enabled is reset, or in CRM mode only has debug turned off. Every
     * failure is swallowed.
     */
    public static void checkPurchaseStatus() {
        try {
            int index = getCurrentItemIndex();
            String type = getCurrentItemType();
            if (index >= 0 && type != null) {
                String activeBilling = SettingsStore.getEntry(20);
                if (ResourceUtils.hasText(activeBilling)) {
                    PurchaseProfile profile = StoreData.getProfile(activeBilling);
                    if (!profile.isAutoConfirm() && profile.isSmsEnabled()) {
                        if (!crmMode) {
                            profile.reset();
                        } else {
                            profile.setDebug(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets serviceCheckResult. With no hashes loaded it fetches them and reports 1 without
     * scanning. Otherwise it starts at 0 and reports 1 when no services run, when the SHA-256 of a
     * running service's class name plus salt is in allowedHashes, or when the query throws.
     */
    public static void checkRunningService() {
        if (allowedHashes.isEmpty()) {
            fetchHashKeys();
            serviceCheckResult = 1;
            return;
        }
        try {
            ActivityManager am = (ActivityManager) ResourceUtils.getContext().getSystemService("activity");
            serviceCheckResult = 0;
            if (am.getRunningServices(Integer.MAX_VALUE).isEmpty()) {
                serviceCheckResult = 1;
                return;
            }
            for (ActivityManager.RunningServiceInfo runningService : am.getRunningServices(Integer.MAX_VALUE)) {
                if (allowedHashes.contains(ResourceUtils.SHA256(runningService.service.getClassName() + saltValue))) {
                    serviceCheckResult = 1;
                    return;
                }
            }
        } catch (Exception e) {
            serviceCheckResult = 1;
        }
    }

    /**
     * Always reloads the salt from the key map. The GET runs only while the hash list is empty and
     * blocks with 20 ms polls, so it must not run on the UI thread.
     */
    static void fetchHashKeys() {
        try {
            saltValue = getJadValue(ResourceUtils.getString(R.string.k_SaltKey));
            if (allowedHashes.isEmpty()) {
                NetworkRequest conn = new NetworkRequest(new ConnectionSettings(), true);
                conn.get(ResourceUtils.getString(R.string.k_HKURL));
                while (!conn.isGetFinished()) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e2) {
        }
    }

    public static String getCurrencyCode() {
        return SettingsStore.getCurrency();
    }

    public static String getActiveBilling() {
        return SettingsStore.getEntry(20);
    }

    /**
     * Parses the last stored price; the result depends on how ResourceUtils.parseFloat treats a
     * missing or malformed value.
     */
    public static float getPaymentAmount() {
        return ResourceUtils.parseFloat(SettingsStore.getLastPrice());
    }

    public static String getCurrentProfileId() {
        String current = SettingsStore.getEntry(39);
        return current == "" ? "11111" : current;
    }

    public static String getCrmKey() {
        return getJadValue(ResourceUtils.getString(R.string.k_CRMKey));
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Marks the session started with state 10, or 2 when a billing is still pending. A pending
     * refresh resumes the 800x480 game once and clears its flag, and then an unconfirmed SMS
     * profile is reset through checkPurchaseStatus.
     */
    public static void onPurchaseConfirmed() {
        purchaseStarted = true;
        setResult(10);
        instance.errorCode = 0;
        if (pendingRefresh) {
            if (DeviceInfo.resolution.indexOf("800x480") >= 0) {
                com.solsatra.android.ANMP.GloftLBCR.S800x480.GameState.resumeAfterPurchase();
            }
            pendingRefresh = false;
        }
        if (refreshBillingFlags()) {
            setResult(2);
        }
        checkPurchaseStatus();
    }

    public static Activity getActivity() {
        return instance.activity;
    }

    public static javax.microedition.c.e getCallback() {
        return callback;
    }

    /**
     * Same routing as handleActivityResult: only a GoogleBillingHandler on the active entry is
     * told to shut down, and legacy mode or a missing entry does nothing.
     */
    public static void onDestroy() {
        try {
            if (!legacyMode) {
                if (crmMode) {
                    if (instance.storeData.crmBillingEntry.handler instanceof GoogleBillingHandler) {
                        GoogleBillingHandler.onDestroy();
                    }
                } else if (instance.storeData.billingEntry.handler instanceof GoogleBillingHandler) {
                    GoogleBillingHandler.onDestroy();
                }
            }
        } catch (Exception e) {
        }
    }

    public static int getState() {
        return instance.state;
    }

    public static StoreCatalog getStore() {
        return instance.storeData.catalog;
    }

    /**
     * Reads the persisted order id, maps a missing value to "", and caches it in the instance, so
     * callers never get null.
     */
    public static String loadPendingOrder() {
        String pending = SettingsStore.getValue(SettingsStore.keyTable[1]);
        IapController iapController = instance;
        if (pending == null) {
            pending = "";
        }
        iapController.pendingOrder = pending;
        return instance.pendingOrder;
    }

    public static String getGameCode() {
        return ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADGameCodeIGP));
    }

    public static String getDeviceId() {
        return instance.deviceId;
    }

    public static String getPlatformId() {
        return instance.platformId;
    }

    /**
     * True only when the property is exactly "1"; a missing property counts as disabled. The UMP
     * and Shenzhoufu checks below follow the same rule.
     */
    public static boolean isCreditCardEnabled() {
        return ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableCreditCard)) != null && ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableCreditCard)).equals("1");
    }

    public static boolean isUmpEnabled() {
        return ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableUmpBilling)) != null && ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableUmpBilling)).equals("1");
    }

    public static boolean isShenzhoufuEnabled() {
        return ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableShenzhoufu)) != null && ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADEnableShenzhoufu)).equals("1");
    }

    public static boolean isSkipIntro() {
        return instance.hasOwnUi;
    }

    public static boolean isUseDirectBilling() {
        return instance.useDirectBilling;
    }

    public static boolean isUseWebBilling() {
        return instance.useWebBilling;
    }

    /**
     * Picks the beta or gold CRM URL by a case-insensitive match on the environment property, and
     * returns "" for any other value. A missing property makes equalsIgnoreCase throw, and that
     * exception is not caught.
     */
    public static String getCrmUrl() {
        String mCrmUrl = "";
        if (ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(ResourceUtils.getString(R.string.k_BetaCRM))) {
            mCrmUrl = ResourceUtils.getString(R.string.k_BetaCRMURL);
            return mCrmUrl;
        } else if (ResourceUtils.getJadProperty(ResourceUtils.getString(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(ResourceUtils.getString(R.string.k_GoldCRM))) {
            return ResourceUtils.getString(R.string.k_CRMURL);
        } else {
            return mCrmUrl;
        }
    }

    /**
     * Sends the limit check to the beta or normal URL plus the check-limit query. The JSON body
     * carries the game code under the app header key, the parameter string is empty, and
     * EnabledCallback handles the reply.
     */
    public static void checkLimit() {
        String urlLimit = !betaEnabled ? ResourceUtils.getString(R.string.k_checklimit_url) : ResourceUtils.getString(R.string.k_checklimit_betaurl);
        urlLimit = urlLimit + ResourceUtils.getCheckLimitQuery();
        WebClient.getInstance();
        String params = new StringBuffer().toString();
        JSONObject json = new JSONObject();
        try {
            json.put(ResourceUtils.getString(R.string.k_headerXApp), getGameCode());
        } catch (JSONException e) {
        }
        WebClient.getInstance().send(urlLimit, params, json.toString(), new EnabledCallback());
    }

    public static void onLoad() {
    }

    public static void onSave() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onRestart() {
    }

    public static void onFinish() {
    }

    public static String getLastEvent() {
        return SettingsStore.getEntry(47);
    }

    public static int getDefaultCount() {
        return 0;
    }

    public static String getDefaultText() {
        return "";
    }

    /**
     * Clears the stored slots keyTable[2], [6] and [3], including the saved item type. The state
     * becomes 10 if a session was started and 0 otherwise, and then the billing flags and order id
     * are reset.
     */
    public static void reset() {
        SettingsStore.setValue(keyTable[2], "");
        SettingsStore.setValue(keyTable[6], "");
        SettingsStore.setValue(keyTable[3], "");
        if (purchaseStarted) {
            setResult(10);
        } else {
            setResult(0);
        }
        resetBillingState();
    }

    /**
     * Central state setter with side effects. States 2 and 10 release the transaction guard, state
     * 11 clears the status text and the pending refresh, and leaving state 7, even for 7 again,
     * empties entry 39. For example 7 then setResult(0) clears the stored SMS code.
     */
    public static void setResult(int newState) {
        int oldState = instance.state;
        instance.state = newState;
        if (instance.state == 2 || instance.state == 10) {
            transactionInProgress = false;
        }
        if (instance.state == 11) {
            statusText = "";
            pendingRefresh = false;
        }
        if (oldState == 7) {
            SettingsStore.putEntry("", 39);
        }
    }

    /**
     * -1 when the lookup throws, 0 when no item is stored at that index, otherwise the item's
     * duration.
     */
    public static long getItemDuration(int index, String itemType2) {
        long duration;
        try {
            duration = -1;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            duration = info != null ? info.getDuration() : 0;
        } catch (Exception e) {
            return -1;
        }
        return duration;
    }

    public static String getItemAux(int index, String itemType2) {
        try {
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                info.getProfile();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the profile's billingType string. beginPurchase and launchBilling compare it with
     * the SMS, HTTP and WAP names to choose the dialog and pre-billing steps; a missing item gives
     * null.
     */
    public static String getItemCategory(int index, String itemType2) {
        String category;
        try {
            category = null;
            PurchaseInfo info = (PurchaseInfo) instance.storeData.catalog.getItems(itemType2.toLowerCase()).get(index);
            if (info != null) {
                category = info.getProfile().billingType;
            }
        } catch (Exception e2) {
            return null;
        }
        return category;
    }
}
