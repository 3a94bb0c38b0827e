/*
 * Sleeps five seconds on its own thread, ignoring interruption, then resets the handler's
 * GoogleBillingHandler.
 */
package com.solsatra.android2d.iap.billing2;

final class ReconnectTask
  implements Runnable
{
  private PurchaseResponseHandler handler;

  ReconnectTask(PurchaseResponseHandler paramHandler)
  {
    this.handler = paramHandler;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(5000L);
    }
    catch (Exception localException)
    {
    }
    this.handler.manager.reset();
  }
}
