/*
 * Lazily created singleton that starts a purchase by building a BillingRequest from the bill id
 * and keeping the object it returns for "iap"; startPurchase returns 0 if that object exists, else
 * a nonzero error code.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class BillingManager
{
    private static BillingManager instance = null;
    private boolean started;
    private BillingRequest request;

    public BillingManager()
    {
        request = null;
        started = false;
    }

    public static BillingManager getInstance()
    {
        if ( instance == null )
        {
            instance = new BillingManager();
        }
        return instance;
    }

    public final int startPurchase( String billId )
    {
        started = true;
        request = ( BillingRequest ) ( new BillingRequest( billId ) ).getValue( "iap" );
        return request == null ? 0x8000001a : 0;
    }

    public final void onResult( int result )
    {
    }
}
