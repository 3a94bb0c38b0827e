/*
 * Sleeps three seconds on its own thread, ignoring interruption, then resets the handler's
 * GoogleBillingHandler.
 */
package com.solsatra.android2d.iap.billing2;

final class RetryTask
  implements Runnable
{
  private PurchaseResponseHandler handler;

  RetryTask(PurchaseResponseHandler paramHandler)
  {
    this.handler = paramHandler;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(3000L);
    }
    catch (Exception localException)
    {
    }
    this.handler.manager.reset();
  }
}
