/*
 * Handles an inventory query result. Response code 9 pauses the manager, and any other failure
 * reports result 3 with its code. On success it records each non-empty owned SKU that
 * GoogleBillingHandler reports as purchased, then tells IapController loading is done.
 */
package com.solsatra.android2d.iap.billing2;

import com.solsatra.android2d.iap.IapController;

import java.util.List;

final class InventoryQueryListener
        implements BillingCallback
{
  private GoogleBillingHandler manager;

  InventoryQueryListener(GoogleBillingHandler paramGoogleBillingHandler)
  {
    this.manager = paramGoogleBillingHandler;
  }

  public final void onResult(BillingResult paramBillingResult, Inventory paramInventory)
  {
    // Despite the indentation, the first else belongs to the inner if, so only failures other than
    // code 9 report an error.
    if (paramBillingResult.isFailure())
      if (paramBillingResult.responseCode == 9)
        this.manager.onPause();
    else
    {
      IapController.setResult(3);
      IapController.setErrorCode(paramBillingResult.responseCode);
    }
    else
    {
      List localList = paramInventory.getOwnedSkus();
      for (int i = 0; i < localList.size(); i++)
      {
        String str = (String)localList.get(i);
        if ((str == null) || (str.equals("")))
          continue;
        if (GoogleBillingHandler.isItemPurchased(str))
        {
          IapController.recordItemType(str);
          continue;
        }
      }
      IapController.onLoad();
    }
  }
}
