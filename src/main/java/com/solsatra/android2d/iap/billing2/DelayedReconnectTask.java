/*
 * Waits five seconds on its own thread, ignoring interruption, then calls onResume on the manager
 * of the ServiceResponseHandler that started it.
 */
package com.solsatra.android2d.iap.billing2;

final class DelayedReconnectTask
  implements Runnable
{
  private ServiceResponseHandler handler;

  DelayedReconnectTask(ServiceResponseHandler serviceResponseHandler)
  {
    this.handler = serviceResponseHandler;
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
    this.handler.manager.onResume();
  }
}
