/*
 * WebView that intercepts gamepad buttons before the input method sees them and hands their down
 * and up events to AdServerVideos.onKeyDown and onKeyUp; every other key follows WebView's normal
 * pre-IME path.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

final class KeyForwardingWebView extends WebView
{
    private AdServerVideos videos;

    //-------------------------------------------------------------------------
    public KeyForwardingWebView(AdServerVideos videos, Context context) {
        super(context);
        this.videos = videos;
    }

    //-------------------------------------------------------------------------
    @Override
    public final boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result = false;
        switch (event.getKeyCode()) {
            case 100: // Y button
            case 103: // right shoulder button
            case 96:  // A button
            case 97:  // B button
            case 108: // start button
            case 109: // select button
            case 102: // left shoulder button
            case 99:  // X button
                // Actions other than down and up reach neither handler but are still consumed.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                    videos.onKeyDown(event.getKeyCode(), event);
                else if( event.getAction() == KeyEvent.ACTION_UP )
                    videos.onKeyUp(event.getKeyCode(), event);
                // Returning true stops these buttons from reaching the IME or the page.
                result = true;
                break;
            default:
                result = super.dispatchKeyEventPreIme(event);
                break;
        }
        return result;
    }

}//EOC
