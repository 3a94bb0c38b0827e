/*
 * Builds the full-screen video player for AdServerVideos. It replaces the content view with a
 * RelativeLayout holding a centred VideoView and shows a cancelable loading dialog. It then
 * attaches prepared, error, completion and key listeners that share this task and the dialog.
 * Those listeners read errorCallback and completionCallback from here to call back into the page's
 * JavaScript. Everything here touches views, so it runs on the UI thread.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

final class VideoSetupTask implements Runnable {

	final AdServerVideos.JSInterface jsInterface;    
	private String url;
    final String errorCallback, completionCallback;
    private Bitmap buttonImage;
    
    VideoSetupTask(AdServerVideos.JSInterface jsInterface, String url, String errorCallback, String completionCallback, Bitmap buttonImage) {
        this.jsInterface = jsInterface;
        this.url = url;
        this.errorCallback = errorCallback;
        this.completionCallback = completionCallback;
        this.buttonImage = buttonImage;
    }

    public final void run() {       
    	// Set first; ResumeVideoTask resumes the VideoView only while this is true.
    	jsInterface.videos.videoPlaying = true;
        
        jsInterface.videos.videoLayout = new RelativeLayout(jsInterface.context);
        // Replaces the page's layout; the listeners put mainLayout back when playback ends, fails
        // or is backed out of.
        jsInterface.videos.setContentView(jsInterface.videos.videoLayout);
    	
        jsInterface.videos.videoView = new VideoView(jsInterface.context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        jsInterface.videos.videoLayout.addView(jsInterface.videos.videoView, videoParams);    
        
       	// Cancelling the dialog only closes it and does not stop loading, which is why each
       	// listener checks isShowing() before dismissing.
       	final ProgressDialog progress = ProgressDialog.show(jsInterface.videos, null, AdServerVideos.getLocalizedText(jsInterface.videos, "loading"));
        progress.setCancelable(true);
        
        // No media controller, so the only controls are the back key and the optional button.
        jsInterface.videos.videoView.setMediaController(null);
        jsInterface.videos.videoView.setVideoURI(Uri.parse(url));
        // Focus lets the VideoView receive key events, which VideoKeyListener needs to catch the
        // back key.
        jsInterface.videos.videoView.requestFocus();
        jsInterface.videos.videoView.setOnPreparedListener(new VideoPreparedListener(this, progress));
        jsInterface.videos.videoView.setOnErrorListener(new VideoErrorListener(this, progress));
        jsInterface.videos.videoView.setOnCompletionListener(new VideoCompletionListener(this, progress));
        jsInterface.videos.videoView.setOnKeyListener(new VideoKeyListener(this));
        
        // Without buttonImage, no overlay button is added, and only the back key ends playback
        // early.
        if (this.buttonImage != null) {
        	ImageButton btn = new ImageButton(jsInterface.context);
            btn.setImageBitmap(this.buttonImage);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setScaleType(ImageView.ScaleType.FIT_XY);
            btn.setPadding(0, 0, 0, 0);
            
            // Converts 70 dp to pixels: at density 2.0 the button is 140 px square, and at 1.5 it
            // is 105 px.
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, jsInterface.videos.getResources().getDisplayMetrics());
            LayoutParams buttonParams = new LayoutParams(w, w);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            jsInterface.videos.videoLayout.addView(btn, buttonParams);
            
            btn.setOnTouchListener(new TouchHighlightListener(this));
        }
    }
}
