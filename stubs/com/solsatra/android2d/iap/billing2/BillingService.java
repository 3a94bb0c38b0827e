// Stand-in for the Google Play In-app Billing service (the store app's service a BillingHelper
// binds), which can't be had here. It keeps what the player owns in memory. Nobody pays here:
// a buy is answered "user canceled" (1) unless a test's own call to setPurchase said that the next
// buy of that SKU is paid.
package com.solsatra.android2d.iap.billing2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class BillingService
{
    /** Response codes of the service. */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's signing key; the app holds its public half (the developer key of its key file). */
    private static final String SIGNING_KEY =
        "MIICdIUNJCTODvsawotD9v4AXYOJVFFWFf8lxzBtHlULCfNONT06Ce7cEZq78aHY+iPTeHZCf1Z3m9yj0jQy7Jg5uayw1WIFVJ+V" +
        "gT+c2t9hKYnFdQfhmkTWw/R0Z2isQQgv0C1ov4C1BOcgYmIqmLji8wZfO4OlXLG8RG54TG+orhDBQPUyONEffSTXbPhiAW1RlFwc" +
        "PedHzD5utVnPUHLV3LgyEiBEFPCJzRZWtxRpBNpsyBhPk1wmmPUU6fUgX1Vm8yrRhD8jqc8Dfg1HLkfLM9pUPkZiiAffUTHAJRVz" +
        "IMASWqLFPVjBIgexf/BdHg+2gQIbq6wkLUBdKWffyei+Sw+W1aRk78OHPHt0xV1vHeFxNqODdWA420ZTxRU33UdwM+Bq0KM5LbK8" +
        "/wJBAO5rgF3AaTqUEy16S+3tvh99ckixI/ncPBo1+HFH28PJKSJ7IXbMPQzbvEWQwRlSkcyGFnOkG91Jld3bHmBHzR3PKJKN8pP6" +
        "nACznZbYllW1fdKhaXMJXs9BuNIqY1TNiwi3KQ58OSeFaWHnUJIxn/OH9ZzdYKMUQNEIdH8EhTL5FyGuYuSyqFxB07Cnbo0frRKt" +
        "K6KmI7u8ZPqiva7BljZoALlk+L8zz7wQecrdZ4NgreZSksqGkUSXMX9VuljlQPwtcm4FMtV+i+07TpG7C5FIcRz1UNpxBLjCCDrA" +
        "kRF9mI3qO5/Jr4I9REGlPRtUiP5vOEGSRjvGpbKBfIbXC8Wsp9I2/NlFKkP0ug1t73AN62AJip3pMP5KwGSB0xV2GiyMsa+Y9gmm" +
        "0eLPgcdyu79e6HSnIrqXqPoIkgl2W6/kgL/uIASFeioC";
    private static final Map<String, String> owned = new HashMap<String, String>();
    private static final Set<String> paid = new HashSet<String>();

    /** For tests only: the next buy of sku is paid. */
    public static synchronized void setPurchase(String sku)
    {
        paid.add(sku);
    }

    /**
     * Always OK here, with the package ignored; the real service also checks the API version and
     * item type.
     */
    int isBillingSupported(String packageName)
    {
        return RESULT_OK;
    }

    /** The purchase data of every owned item. */
    synchronized List<String> getPurchases()
    {
        // Only the data strings come back, without the item and signature lists the real service
        // returns in a Bundle.
        return new ArrayList<String>(owned.values());
    }

    /**
     * RESPONSE_CODE, and for a paid buy BUY_INTENT: the store's purchase page, which returns
     * itself as the result, holding RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE
     * (SHA1withRSA of the data, Base64).
     */
    synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) throws Exception
    {
        Bundle answer = new Bundle();
        if (owned.containsKey(sku))
        {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return answer;
        }
        if (!paid.remove(sku))
        {
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", UUID.randomUUID().toString());
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        // The item becomes owned here, before the purchase page returns, whereas the real store
        // records it only once the player completes the buy.
        owned.put(sku, purchase.toString());
        Intent page = new Intent("com.android.vending.billing.PURCHASE");
        page.putExtra("RESPONSE_CODE", RESULT_OK);
        page.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SIGNING_KEY, Base64.DEFAULT))));
        signature.update(purchase.toString().getBytes());
        page.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", page);
        return answer;
    }

    synchronized int consumePurchase(String sku)
    {
        // Consumption goes by SKU here; the real service consumes by purchase token.
        return owned.remove(sku) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
