/*
 * Runnable that opens one link on behalf of a LinkHandler: it resolves the link through the
 * handler's activity, falls back to the original text, strips the prefix and passes the result to
 * openLink.
 */
package com.solsatra.android.GAND.GloftLCEF;

//=========================================================================================================
//                                    CLASS SplashLinkOpener
//=========================================================================================================
final class SplashLinkOpener implements Runnable
{
    private LinkHandler owner;
    private String link;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    SplashLinkOpener(LinkHandler splasScreenActivity , String link) {
        owner = splasScreenActivity;
        this.link = link;
    }

    //-------------------------------------------------------------------------
    // open the link
    public final void run() {
        // resolveLink may return null, and the raw link is used then.
        String delinkedLink = owner.activity.resolveLink(link);
        if (delinkedLink == null)
            delinkedLink = link;
        owner.openLink(delinkedLink.replace("link:", ""));
    }

}//EOC
