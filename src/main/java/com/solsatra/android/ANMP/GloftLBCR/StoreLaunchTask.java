/*
 * Handles "skt:" links from the ad WebView on a new thread. It removes the prefix, asks the ad for
 * a store intent, and either starts it or shows a toast when none exists. The ad closes in both
 * cases.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.content.Intent;

final class StoreLaunchTask implements Runnable {

    private AdWebViewClient client;
    private String url;
    
    StoreLaunchTask(AdWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }
    
    public final void run() {
        Intent i = this.client.ad.getStoreIntent(this.client.ad, url.replace("skt:", ""));
        if (i != null) {
            this.client.ad.startActivity(i);
        } else {
            this.client.ad.showToast("T store application not installed...");
        }
        this.client.ad.close();
    }
}
