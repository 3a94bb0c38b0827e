/*
 * Gives the close button a pressed look and closes the video when a touch is released over it. A
 * black SRC_ATOP filter with alpha 100 (about 39% dark, 100/255) is applied on press and while the
 * finger stays inside the view. It is cleared when the finger moves or lifts outside. A release
 * inside leaves the video screen by restoring the main view and calling the page's error callback.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class CloseButtonTouchListener implements View.OnTouchListener
{
    private PageFragment setup;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    CloseButtonTouchListener(PageFragment pg) {
        setup = pg;
    }

    //-------------------------------------------------------------------------
    // @see android.view.View.OnTouchListener#onTouch(android.view.View,
    // android.view.MotionEvent)
    //-------------------------------------------------------------------------
    public final boolean onTouch(View v, MotionEvent event) {
        boolean bResult = true;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Bounds are in the view's own coordinates, so x = -5 or x above getWidth()
                // removes the tint, and moving back inside restores it.
                if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())
                    ((ImageButton) v).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                else
                    ((ImageButton) v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                break;

            case MotionEvent.ACTION_DOWN:
                ((ImageButton) v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                break;

            case MotionEvent.ACTION_UP:
                if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight())
                    ((ImageButton) v).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                else {
                    // Only the flag, the content view and the error callback change here; the
                    // VideoView field is left as it is.
                    setup.jsInterface.videos.isPlayingVideo = false;
                    setup.jsInterface.videos.setContentView(setup.jsInterface.videos.mainView);
                    setup.jsInterface.videos.webView.loadUrl("javascript:" + setup.errorCallback + "()");
                }
                break;

            // Other actions, such as cancel, return false and leave the current tint in place.
            default:
                bResult = false;
                break;
        }
        return bResult;
    }
}//EOC
