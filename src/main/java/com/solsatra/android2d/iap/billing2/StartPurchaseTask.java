package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

final class StartPurchaseTask
  implements Runnable
{
  private GoogleBillingHandler manager;

  StartPurchaseTask(GoogleBillingHandler googleBillingHandler)
  {
    this.manager = googleBillingHandler;
  }

  public final void run()
  {
    // Up to 4 retries of the confirmation: outside crmMode the handler is reset, in crmMode only debug
    // is turned off.
    GoogleBillingHandler.billingState = 4;
    if (!IapController.crmMode)
    {
      this.manager.reset();
      return;
    }
    this.manager.setDebug(false);
  }
}
