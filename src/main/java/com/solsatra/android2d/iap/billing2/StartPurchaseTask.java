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
    // State 4 is set in both branches: outside crmMode the handler is reset, in crmMode only debug
    // is turned off.
    GoogleBillingHandler.setState(4);
    if (!IapController.crmMode)
    {
      this.manager.reset();
      return;
    }
    this.manager.setDebug(false);
  }
}
