/*
 * Runnable that replaces the activity's content with a full-screen video player for one URL. run()
 * builds a RelativeLayout holding a VideoView and shows a cancelable loading dialog. It wires up
 * PreparedListener, ErrorListener, CompletionListener and BackKeyListener, each given this object
 * and reading the shared fields on jsInterface.videos. Those listeners, and
 * CloseButtonTouchListener for the optional close button, switch back to mainView and call
 * errorCallback or completionCallback in the WebView. Because run() creates views and calls
 * setContentView, it needs to execute on the UI thread.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

final class PageFragment implements Runnable
{
    /** this outer class */
    final AdServerVideos$JSInterface jsInterface;
    private String url;
    /**
     * errorCallback and completionCallback hold JavaScript function names that the listeners call
     * as "javascript:" + name + "()".
     */
    final String errorCallback;
    final String completionCallback;
    private Bitmap closeButtonBitmap;

    //-------------------------------------------------------------------------
    // constructors
    //-------------------------------------------------------------------------
    PageFragment(AdServerVideos$JSInterface jsi,
                 String url,
                 String errorCallback,
                 String completionCallback,
                 Bitmap closeButtonBitmap) {
        jsInterface = jsi;
        this.url = url;
        this.errorCallback = errorCallback;
        this.completionCallback = completionCallback;
        this.closeButtonBitmap = closeButtonBitmap;
    }

    //-------------------------------------------------------------------------
    public final void run() {

        // Set first so ResumeTask will resume this video if the keyguard interrupts it.
        jsInterface.videos.isPlayingVideo = true;

        jsInterface.videos.videoLayout = new RelativeLayout(jsInterface.context);

        jsInterface.videos.setContentView(jsInterface.videos.videoLayout);

        jsInterface.videos.videoView = new VideoView(jsInterface.context);

        // The VideoView fills the layout and is centered within it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        jsInterface.videos.videoLayout.addView(jsInterface.videos.videoView, params);

        // The message text comes from AdServerVideos.access$2900 with the key "loading"; the same
        // dialog is given to the three MediaPlayer listeners so whichever fires first can dismiss
        // it.
        ProgressDialog downloadProgressDialog = ProgressDialog.show(jsInterface.videos, null, AdServerVideos.access$2900(jsInterface.videos, "loading"));
        downloadProgressDialog.setCancelable(true);

        // With a null controller no playback controls are shown, so back and the close button are
        // the ways out.
        jsInterface.videos.videoView.setMediaController(null);

        jsInterface.videos.videoView.setVideoURI(Uri.parse(url));
        jsInterface.videos.videoView.requestFocus();

        // PreparedListener, not this method, calls start(), so playback begins only once the
        // stream is ready.
        jsInterface.videos.videoView.setOnPreparedListener(new PreparedListener(this, downloadProgressDialog));

        jsInterface.videos.videoView.setOnErrorListener(new ErrorListener(this, downloadProgressDialog));

        jsInterface.videos.videoView.setOnCompletionListener(new CompletionListener(this, downloadProgressDialog));

        jsInterface.videos.videoView.setOnKeyListener(new BackKeyListener(this));

        // A null bitmap means no close button; the video then ends only through completion, error
        // or back.
        if (closeButtonBitmap != null) {
            ImageButton closeButton = new ImageButton(jsInterface.context);

            closeButton.setImageBitmap(closeButtonBitmap);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            closeButton.setPadding(0, 0, 0, 0);

            // 70 dp is converted to pixels for the current density and truncated to int, e.g. 70 ×
            // 1.5 = 105 px on a 1.5 density screen; the button is square at that size.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, jsInterface.videos.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(sizeInPixels, sizeInPixels);
            layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Added after the VideoView, so it is drawn on top of the video in the top-right
            // corner.
            jsInterface.videos.videoLayout.addView(closeButton, layoutParameters);

            closeButton.setOnTouchListener(new CloseButtonTouchListener(this));
        }
    }
}//EOC
