/*
 * Handles the reply Bundle of a purchase-related network request. Action 1 carries a string whose
 * tokens give a status, a payload and an item. A failed status is retried while
 * GoogleBillingHandler.billingState is positive, otherwise the pending purchase data is cleared.
 * Other actions retry through ReconnectTask when the network is up, or report error -1.
 */
package com.solsatra.android2d.iap.billing2;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.iap.utils.SettingsStore;
import com.solsatra.android2d.iap.utils.NetworkUtils;
import com.solsatra.android2d.iap.utils.NetworkRequest;
import com.solsatra.android2d.iap.utils.ResponseCallback;

final class PurchaseResponseHandler extends ResponseCallback
{
  final GoogleBillingHandler manager;

  PurchaseResponseHandler(GoogleBillingHandler googleBillingHandler)
  {
    this.manager = googleBillingHandler;
  }

  @Override
  public final void onResponse(Bundle data) {
    int action = data.getInt("a5");
    if (action == 1)
    {
      String url = data.getString("a4");

      String statusCode = NetworkRequest.getToken(url, 0);
      NetworkRequest.getToken(url, 1);
      String payload = NetworkRequest.getToken(url, 2);
      String item = NetworkRequest.getToken(url, 3);

      if ((TextUtils.isEmpty(statusCode)) || ((statusCode.equals("FAILURE")))) 
      {
        // Each failure spends one retry. For example, with billingState at 4, four failures each
        // start a RetryTask and the fifth clears the pending data and reports -5.
        if (GoogleBillingHandler.billingState > 0) {
          GoogleBillingHandler.billingState -= 1;
          new Thread(new RetryTask(this)).start();
        } else {
          SettingsStore.setPendingId("");
          SettingsStore.setPendingPayload("");
          SettingsStore.setPendingSignature("");

          IapController.setResult(3);
          IapController.setErrorCode(-5);
        }
        return;
      }
      
      try
      {
      	SettingsStore.putEntry(item, 39);
        // The Bundle is cleared only if IapController accepts the payload and the status is
        // exactly SUCCESS. Exceptions in this block are swallowed.
        if ((IapController.handleSmsResponse(payload)) && (!TextUtils.isEmpty(statusCode)) && (statusCode.equals("SUCCESS")))
          data.clear();
      }
      catch (Exception localException)
      {
      }

    }
    else
    {
      data.getInt("a6");
      if (NetworkUtils.isNetworkAvailable())
      {
        new Thread(new ReconnectTask(this)).start();
        return;
      }
      IapController.setResult(3);
      IapController.setErrorCode(-1);
    }
  }
}
