/*
 * Wraps a BillingResult in a checked exception. A failed billing step can then be thrown and
 * caught with its response code and text intact, optionally with a cause.
 */
package com.solsatra.android2d.iap.billing2;

public final class BillingException extends Exception
{
    private BillingResult result;

    public BillingException(int paramInt, String paramString)
    {
        this(new BillingResult(paramInt, paramString));
    }

    public BillingException(int paramInt, String paramString, Exception paramException)
    {
        this(new BillingResult(paramInt, paramString), paramException);
    }

    private BillingException(BillingResult paramBillingResult)
    {
        this(paramBillingResult, null);
    }

    private BillingException(BillingResult paramBillingResult, Exception paramException)
    {
        // The exception message is taken from the result, so getMessage and getResult agree.
        super(paramBillingResult.message, paramException);
        this.result = paramBillingResult;
    }

    public final BillingResult getResult()
    {
        return this.result;
    }
}
