/*
 * Handles the end of a step that leads into a restore. A failed result is reported as result 3
 * with its code. Success sets billingReady and queries inventory with the manager's
 * restoreCallback.
 */
package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

final class PurchaseCompletedListener
        implements ResultListener
{
  private GoogleBillingHandler manager;

  PurchaseCompletedListener(GoogleBillingHandler paramGoogleBillingHandler)
  {
    this.manager = paramGoogleBillingHandler;
  }

  public final void onResult(BillingResult paramBillingResult)
  {
    if (!paramBillingResult.isSuccess())
    {
      IapController.setResult(3);
      IapController.setErrorCode(paramBillingResult.responseCode);
      return;
    }
    GoogleBillingHandler.billingReady = true;
    GoogleBillingHandler.billingHelper.queryInventory(this.manager.restoreCallback);
  }
}
