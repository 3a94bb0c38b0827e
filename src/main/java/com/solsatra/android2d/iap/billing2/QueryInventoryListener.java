/*
 * Runs on an inventory result before a purchase. Code 9 clears billingReady and restarts the
 * billing flow, and other failures report result 3. On success, a matching owned SKU is consumed
 * first. The purchase flow for pendingTransactionId launches only when no owned SKU matches.
 */
package com.solsatra.android2d.iap.billing2;

import android.app.Activity;

import com.solsatra.android.ANMP.GloftLBCR.R;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.iap.utils.ResourceUtils;
import com.solsatra.android2d.iap.utils.StringEncoder;

import java.util.List;

final class QueryInventoryListener
  implements BillingCallback
{
  private GoogleBillingHandler manager;

  QueryInventoryListener(GoogleBillingHandler googleBillingHandler)
  {
    this.manager = googleBillingHandler;
  }

  public final void onResult(BillingResult result, Inventory inventory) {
    if (result.isFailure())
    {
	     if (result.responseCode == 9)
	     {
	        GoogleBillingHandler.billingReady = false;
	
	        this.manager.startBillingFlow();
	
	        return;
	     }
	
	     IapController.setResult(3);
	     IapController.setErrorCode(result.responseCode);
	
	     return;
    }
    
    List localList = inventory.getOwnedSkus();
    // The loop has no condition. The exit check is the first step of each pass, so the launch runs
    // only after every owned SKU was skipped.
    for (int i = 0; ; i++){
	     if (i >= localList.size())
	     {
	        String developerPayload = StringEncoder.encode(this.manager.pendingTransactionId + ResourceUtils.getString(R.string.k_ExtraKey3), ResourceUtils.getString(R.string.k_ExtraKey3));
	        GoogleBillingHandler.billingHelper.launchPurchaseFlow((Activity)ResourceUtils.getContext(), 
	        		this.manager.pendingTransactionId, "inapp", 10001, 
	        		this.manager.restoreHandler, developerPayload);
	
	        break;
	     }
	
	     String str = (String)localList.get(i);
	     // A SKU is skipped if it is null, empty or already recorded as purchased.
	     if ((str == null) || (str.equals("")) || (GoogleBillingHandler.isItemPurchased(str)))
	        continue;
	     if ((str.equals(this.manager.pendingTransactionId)) || (GoogleBillingHandler.isConsumableItem(str)))
	     {
	        // Only the first SKU that is pending or consumable is consumed, and returning here
	        // means no purchase is launched in this call.
	        GoogleBillingHandler.billingHelper.consume(inventory.skuDetails.get(str), this.manager.queryHandler);
	        return;
	     }
    }
  }
}
