/*
 * Response callback that turns an error bundle into either a shown server message or result 3 with
 * an error code. It then clears the bundle on every path.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android2d.iap.utils.ResponseCallback;

import org.json.JSONObject;

final class ErrorCallback extends ResponseCallback {
	ErrorCallback() {
		super();
	}

	public final void onResponse(Bundle bundle) {
		if (bundle.getInt("a5") == 2) {
            // With a5 of 2, HTTP status a6 decides: 403 and 429 read the JSON body, and any other
            // status gives error -1.
            int status = bundle.getInt("a6");

            if (status != 403 && status != 429) {
            	IapController.setResult(3);
            	IapController.setErrorCode(-1);
            } else {
                String response = bundle.getString("a4");
                String message = "";
                String code = "";

                // Parsing stops at the first failure. For {"message":"Slow down"} with no code,
                // the toast still shows with an empty screen name. A bad body leaves message empty
                // and gives error -5.
                try {
                    JSONObject json = new JSONObject(response);
                    message = json.getString("message");
                    code = json.getString("code");
                } catch(Exception e) {
                }

                if (message != null && !message.equals("")) {
                	ResolutionDispatch.setScreenName(code);
                	IapController.showToast(message);
                } else {
                	IapController.setResult(3);
                	IapController.setErrorCode(-5);
                }
            }
        } else {
        	IapController.setResult(3);
        	IapController.setErrorCode(-5);
        }

		bundle.clear();
	}
}
