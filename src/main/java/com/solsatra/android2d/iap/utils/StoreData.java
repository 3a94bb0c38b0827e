/*
 * Downloads the shop feed synchronously and turns it into a new StoreCatalog. It creates one
 * billing profile per sold item and registers each profile in a static table by billing type. The
 * request is not threaded, so loadFeed blocks its caller for the whole download.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.billing2.GoogleBillingHandler;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the shop's feed into a StoreCatalog. The feed is a JSON object:
 * billing_type, validation_url, support_url, support_number, store_key, texts (name to text) and
 * items, each with id, type (category), index (in the game), name, detail, sku, billing (the
 * billing type that sells it), price, currency, formatted_price, old_price, tnc, url (where the
 * purchase is confirmed), state, direct_iap, purchase_mode, expiry, duration, options, payments,
 * status and texts. Items of a billing type this app has no profile for are left out.
 */
public final class StoreData {
    /** The profile that sells each billing type. */
    private static final Hashtable<String, PurchaseProfile> profiles = new Hashtable<String, PurchaseProfile>();

    public StoreCatalog catalog;
    /**
     * Both entries end up holding the profile of the last item loaded, and a feed with no sold
     * items leaves them as they were.
     */
    public final BillingEntry billingEntry = new BillingEntry();
    public final BillingEntry crmBillingEntry = new BillingEntry();

    /** The profile of a billing type, for the purchase in progress. */
    public static final class BillingEntry {
        public PurchaseProfile handler;
    }

    public static PurchaseProfile getProfile(String billingType) {
        return profiles.get(billingType);
    }

    /** Loads the feed at url; false when it can't be had or read. */
    public boolean loadFeed(String url) {
        // A non-threaded request runs inside get, so the status is final as soon as get returns.
        NetworkRequest request = new NetworkRequest(new ConnectionSettings(), false);
        request.get(url);
        // A non-2xx status or a missing answer gives false before any parsing.
        if (request.getStatus() != 0) {
            return false;
        }
        try {
            JSONObject feed = new JSONObject(request.getResponseBody());
            StoreCatalog store = new StoreCatalog();
            store.billingType = feed.optInt("billing_type");
            store.validationUrl = feed.optString("validation_url");
            store.supportUrl = feed.optString("support_url");
            store.supportNumber = feed.optString("support_number");
            store.storeKey = feed.optString("store_key");
            readTexts(feed, store.texts);
            JSONArray items = feed.optJSONArray("items");
            // Items are read in order, and a missing items array gives an empty catalogue.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                PurchaseProfile profile = newProfile(item.optString("billing"));
                // Skipped items still count toward the default index i, so later items keep their
                // place in the feed.
                if (profile == null) {
                    continue;
                }
                profile.setPrice(item.optString("price"));
                profile.setCurrency(item.optString("currency"));
                profile.setFormattedPrice(item.optString("formatted_price"));
                profile.setTnc(item.optString("tnc"));
                profile.setUrl(item.optString("url"));
                // The SKU also serves as the profile's message id.
                profile.setMessageId(item.optString("sku"));
                profile.setState(item.optInt("state"));
                Hashtable<String, String> texts = new Hashtable<String, String>();
                readTexts(item, texts);
                for (String key : texts.keySet()) {
                    profile.addText(key, texts.get(key));
                }
                // index defaults to the item's place in the feed array; for example, the fourth
                // item without an index gets 3.
                store.add(new PurchaseInfo(item, profile), item.optInt("index", i));
                // Profiles are keyed by their own billingType, so a later item of the same type
                // replaces an earlier one in this static table, which outlives each load.
                profiles.put(profile.billingType, profile);
                billingEntry.handler = profile;
                crmBillingEntry.handler = profile;
            }
            // Assigned only after every item has parsed, so an exception midway leaves catalog as
            // it was, though the static profiles and both entries may already have changed.
            catalog = store;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static PurchaseProfile newProfile(String billingType) {
        // Only the billing type named by the k_GoogleBilling resource gets a profile; any other
        // value, including "" for a missing field, yields null.
        if (billingType.equals(ResourceUtils.getString(R.string.k_GoogleBilling))) {
            return new GoogleBillingHandler();
        }
        return null;
    }

    private static void readTexts(JSONObject owner, Hashtable<String, String> texts) {
        JSONObject json = owner.optJSONObject("texts");
        // A missing texts object gives a null iterator, which ends the loop at once and leaves the
        // table unchanged.
        for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext();) {
            String key = keys.next();
            texts.put(key, json.optString(key));
        }
    }
}
