/*
 * An abstract base for a purchase profile that holds one offer's settings, such as billing type,
 * price, currency, URL and proxy details, in string fields filled through final setters, plus two
 * key-value tables, one for properties and one for display texts. Concrete subclasses must supply
 * processPurchase and may override the hooks that return fixed defaults here, such as
 * getStatusCode, reset, isSmsEnabled, isAutoConfirm, onResume and onPause. The text getters each
 * look up a fixed key in the texts table through getText, so a text that was never added comes
 * back as null. toString joins the stored fields into one string.
 */
package com.solsatra.android2d.iap.billing;

import com.solsatra.android2d.iap.IapStrings;
import com.solsatra.android2d.iap.utils.PurchaseInfo;

import java.util.Hashtable;

public abstract class PurchaseProfile implements IapStrings {

    /**
     * Only putProperty writes here, and no shown method reads it back. Hashtable rejects null keys
     * and values, so the null check in putProperty avoids a NullPointerException.
     */
    private Hashtable<String, String> properties = new Hashtable<String, String>();
    /**
     * A static hook that does nothing at this level.
     */
    public static void prepare() {}

    /**
     * A null key or value is silently dropped, and a repeated key replaces the earlier value.
     */
    public final void putProperty(String key, String value) {
        if (key != null && value != null) {
            properties.put(key, value);
        }
    }

    public void setDebug(boolean isDevMode) {}

    /**
     * Returns null at this level, so callers must cope with no default source.
     */
    public static String getDefaultSource() { return null; }

    /**
     * Feeds getText and every fixed-key text getter, and addText fills it under the same null rule
     * as putProperty.
     */
    private Hashtable<String, String> texts = new Hashtable<String, String>();
    public final void addText(String key, String value) {
        if (key != null && value != null) {
            texts.put(key, value);
        }
    }

    /**
     * The one abstract method, through which each concrete profile decides how a purchase from the
     * given source is carried out.
     */
    public abstract void processPurchase(String source);
    /**
     * Yields -1 for any input unless a subclass overrides it.
     */
    public int getStatusCode(PurchaseInfo pInfo) { return -1; }

    /**
     * The public fields can also be assigned directly, bypassing the setters. They start as empty
     * strings, but the setters store null as given.
     */
    public String billingType = "";
    public final void setBillingType(String billingType) {
        this.billingType = billingType;
    }
    public String price = "";
    public final void setPrice(String price) {
        this.price = price;
    }
    public String currency = "";
    public final void setCurrency(String currency) {
        this.currency = currency;
    }
    public String tnc = "";
    public final void setTnc(String tnc) {
        this.tnc = tnc;
    }
    public String messageId = "";
    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final void setSender(String sender) {
    }
    public String promoCode = "";
    public final void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public final void setType(String type) {
    }
    public final void checkEnabled(String enabled) {
        // The result of the check is not stored
        if (enabled.trim().equals("1")) {
        }
    }

    public final void setMessage(String message) {
    }
    public String formattedPrice = "";
    public final void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
    public String url = "";
    public final void setUrl(String url) {
        this.url = url;
    }
    public final void setPhoneNumber(String phoneNumber) {
    }
    public final void setHintText(String hintText) {
    }
    /**
     * Private, and read only by toString.
     */
    private String serverNumber = "";
    public final void setServerNumber(String serverNumber) {
        this.serverNumber = serverNumber;
    }
    private String alias = "";
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final void setTitle(String title) {
    }
    public final void setButtonText(String buttonText) {
    }
    public final void setFooterText(String footerText) {
    }
    public final void setHeaderText(String headerText) {
    }

    public String operator = "";
    public final void setOperator(String operator) {
        this.operator = operator;
    }
    /**
     * Read back through getProfileId and by toString.
     */
    private String profileId = "";
    public final void setProfileId(String profileId) {
        this.profileId = profileId;
    }
    private String profileKey = "";
    public final void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }
    public String proxyServer = "";
    public final void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }
    public String proxyPort = "";
    public final void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * An empty table returns null before containsKey runs. Once any text is added, a null key
     * makes Hashtable.containsKey throw NullPointerException, and a missing key returns null.
     */
    public final String getText(String key) {
        if (!texts.isEmpty()) {
            if (texts.containsKey(key)) {
                return texts.get(key);
            }
        }
        return null;
    }

    public String serviceCode = "";
    public final void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
    /**
     * Starts at 0, and setState stores any int unchecked.
     */
    public int state = 0;
    public final void setState(int state) {
        this.state = state;
    }

    public void setTimeout(long timeout) {
    }

    /**
     * Callers of these fixed-key getters must handle null, because addText may never have stored
     * the key.
     */
    public final String getConfirmWp8Text() {
        return getText("confirm_wp8");
    }

    public final String getBackWp8Text() {
        return getText("back_wp8");
    }

    public final String getOkText() {
        return getText("ok");
    }

    public final String getLaterText() {
        return getText("later");
    }

    public final int getState() {
        return state;
    }

    /**
     * A no-op by default, so subclasses that hold purchase state must override it to clear that
     * state.
     */
    public void reset() {
   }

    /**
     * Returns false, as isAutoConfirm does, unless a subclass overrides it.
     */
    public boolean isSmsEnabled() {
        return false;
    }

    public boolean isAutoConfirm() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public String toString() {
        // For example, with profileId "p1", price "10" and the rest left empty, this starts
        // "ProfID: 'p1' BillingType: '' Price: '10' " and ends with a newline.
        String profile = "ProfID: '" + profileId + "' "
                + "BillingType: '" + billingType + "' "
                + "Price: '" + price + "' "
                + "Currency: '" + currency
                + "(' Formatted Price: '" + formattedPrice + ")' "
                + "TNC: '" + tnc + "' "
                + "URL: '" + url + "' "
                + "Proxy Server: '" + proxyServer + "' "
                + "Proxy Port: '" + proxyPort + "' "
                + "Alias: '" + alias + "' "
                + "ServerNumber: '" + serverNumber + "\n";
        return profile;
    }

    public final String getBillingType() {
        return billingType;
    }

    public final String getPrice() {
        return price;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final String getProfileId() {
        return profileId;
    }

    public final String getProfileKey() {
        return profileKey;
    }

    public final String getPurchaseConfirmText() {
        return getText("purchase_confirm");
    }

    public final String getDirectIapPurchaseConfirmText() {
        return getText("direct_iap_purchase_confirm");
    }

    public final String getPurchaseConfirmAboveButtonsText() {
        return getText("purchase_confirm_above_buttons");
    }

    public final String getPurchaseConfirmBelowButtonsText() {
        return getText("purchase_confirm_below_buttons");
    }

    public final String getHintWp8Text() {
        return getText("hint_wp8");
    }

    public final String getSendSmsWp8Text() {
        return getText("send_sms_wp8");
    }

    public final String getPhoneAccountNotificationWp8Text() {
        return getText("phone_account_notification_wp8");
    }
}
