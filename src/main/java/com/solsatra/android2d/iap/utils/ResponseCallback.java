/*
 * Abstract receiver that a WebClient request calls with its answer packed in a Bundle.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

/**
 * Receives the answer of a WebClient request: "a4" the body, "a5" 1 for a 2xx status, 2 for
 * another status, 0 when no answer came, "a6" the status.
 */
public abstract class ResponseCallback {
    public abstract void onResponse(Bundle bundle);
}
