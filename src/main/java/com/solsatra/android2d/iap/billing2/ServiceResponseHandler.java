/*
 * Reads action a5 from a service reply Bundle. Action 1 needs no further work. Any other value
 * starts a DelayedReconnectTask, which calls the manager's onResume five seconds later.
 */
package com.solsatra.android2d.iap.billing2;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.ResponseCallback;

final class ServiceResponseHandler extends ResponseCallback
{
  final GoogleBillingHandler manager;

  ServiceResponseHandler(GoogleBillingHandler googleBillingHandler)
  {
    this.manager = googleBillingHandler;
  }

  @Override
  public final void onResponse(Bundle data)
  {
    int action = data.getInt("a5");
    if (action == 1)
    {
      data.getString("a4");
      return;
    }
    
    //reconnect to billing service 
    data.getInt("a6");
    new Thread(new DelayedReconnectTask(this)).start();
  }
}
