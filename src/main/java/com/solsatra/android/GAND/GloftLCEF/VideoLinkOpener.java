/*
 * Runnable that opens a link for ExitDialog through its AdServerVideos: the link goes through
 * access$3800, is kept as is when that returns null, has "link:" stripped and is passed to
 * access$3400.
 */
package com.solsatra.android.GAND.GloftLCEF;

//=========================================================================================================
//                                    CLASS VideoLinkOpener
//=========================================================================================================
final class VideoLinkOpener implements Runnable
{
    private ExitDialog exitDialog;
    private String link;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    VideoLinkOpener(ExitDialog exitDialog, String link)
    {
        this.exitDialog = exitDialog;
        this.link = link;
    }

    //-------------------------------------------------------------------------
    // open the link
    //-------------------------------------------------------------------------
    public final void run()
    {
        // A null result falls back to the raw link, so a link that access$3800 does not map is
        // still opened.
        String delinkedLink = AdServerVideos.access$3800(exitDialog.videos, link);
        if (delinkedLink == null) {
            delinkedLink = link;
        }
        // As in SplashLinkOpener, every "link:" is removed, e.g. "link:abc" is passed on as "abc".
        AdServerVideos.access$3400(exitDialog.videos, delinkedLink.replace("link:", ""));
    }

}//EOC
