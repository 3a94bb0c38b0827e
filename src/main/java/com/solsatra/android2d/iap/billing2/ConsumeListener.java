/*
 * Reacts to the end of a consume call. On failure it reports result 3 and the response code to
 * IapController. On success it marks billing ready and re-queries inventory with the manager's
 * inventoryCallback.
 */
package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

final class ConsumeListener
  implements ResultListener
{
  private GoogleBillingHandler manager;

  ConsumeListener(GoogleBillingHandler googleBillingHandler)
  {
    this.manager = googleBillingHandler;
  }

  public final void onResult(BillingResult result)
  {
    if (!result.isSuccess())
    {
      IapController.setResult(3);
      IapController.setErrorCode(result.responseCode);
      return;
    }
    GoogleBillingHandler.billingReady = true;
    GoogleBillingHandler.billingHelper.queryInventory(this.manager.inventoryCallback);
  }
}
