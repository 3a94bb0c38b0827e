// Stand-in for the Google Play billing helper library (its in-app billing v3 helper), which
// can't be had here. It talks to the BillingService stand-in instead of the store app's service.
package com.solsatra.android2d.iap.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import org.json.JSONException;

public final class BillingHelper
{
    public boolean debugLogging;
    public boolean setupDone;
    /** Stays null: the stand-in service is not bound through Android. */
    public ServiceConnection serviceConnection;
    public Context mContext;
    public BillingService billingService;
    RestoreHandler purchaseListener;
    private final String publicKey;
    private int requestCode;

    public BillingHelper(Activity activity, String publicKey)
    {
        this.mContext = activity.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void startSetup(ResultListener listener)
    {
        // Unlike the billing helper, which binds the store's service and reports from the
        // connection callback, this stub answers synchronously inside startSetup.
        billingService = new BillingService();
        int code = billingService.isBillingSupported(mContext.getPackageName());
        setupDone = code == BillingService.RESULT_OK;
        listener.onResult(new BillingResult(code, setupDone ? "Setup successful." : "Billing unavailable."));
    }

    public void queryInventory(BillingCallback callback)
    {
        Inventory inventory = new Inventory();
        try
        {
            // The billing helper checks each owned purchase's signature and skips bad ones; this
            // stub puts all purchase data in without any check.
            for (String purchase : billingService.getPurchases())
            {
                SkuDetails details = new SkuDetails("inapp", purchase);
                inventory.skuDetails.put(details.productId, details);
            }
        }
        catch (JSONException e)
        {
            callback.onResult(new BillingResult(6, "Bad purchase data."), inventory);
            return;
        }
        callback.onResult(new BillingResult(BillingService.RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /** A paid buy opens the store's purchase page, whose result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, RestoreHandler listener, String developerPayload)
    {
        Bundle answer;
        try
        {
            // No setupDone or in-progress check comes first here, as it does in the billing
            // helper, so a call before startSetup hits a null service and ends as code 6.
            answer = billingService.getBuyIntent(mContext.getPackageName(), sku, developerPayload);
        }
        catch (Exception e)
        {
            answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 6);
        }
        int code = answer.getInt("RESPONSE_CODE");
        if (code != BillingService.RESULT_OK)
        {
            listener.onPurchaseResult(new BillingResult(code, "Unable to buy item."), null);
            return;
        }
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult((Intent) answer.getParcelable("BUY_INTENT"), requestCode);
    }

    public void consume(SkuDetails details, ResultListener listener)
    {
        int code = billingService.consumePurchase(details.productId);
        listener.onResult(new BillingResult(code, code == BillingService.RESULT_OK ? "Successful consume." : "Error consuming."));
    }

    /** False when the result is not of the purchase in progress. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        RestoreHandler listener = purchaseListener;
        purchaseListener = null;
        int code = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 6);
        if (resultCode != Activity.RESULT_OK || code != BillingService.RESULT_OK)
        {
            listener.onPurchaseResult(new BillingResult(code == 0 ? BillingService.RESULT_USER_CANCELED : code, "Purchase not made."), null);
            return true;
        }
        String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (!PurchaseVerifier.verifyPurchase(publicKey, purchase, data.getStringExtra("INAPP_DATA_SIGNATURE")))
        {
            listener.onPurchaseResult(new BillingResult(-1003, "Signature verification failed."), null);
            return true;
        }
        try
        {
            listener.onPurchaseResult(new BillingResult(code, "Success"), new PurchaseData(purchase));
        }
        catch (JSONException e)
        {
            listener.onPurchaseResult(new BillingResult(6, "Bad purchase data."), null);
        }
        return true;
    }
}
