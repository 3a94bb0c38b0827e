/*
 * Response callback that sets ResolutionDispatch's screen-enabled flag from the bundle's status
 * and JSON body.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android.ANMP.GloftLBCR.ResolutionDispatch;
import com.solsatra.android2d.iap.utils.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class EnabledCallback extends ResponseCallback {

	EnabledCallback() {
		super();
	}

	public final void onResponse(Bundle bundle) {
		JSONObject json;
		// A status a5 of 1 means the JSON text in a4 is read; any other status disables the
		// screen.
		if (bundle.getInt("a5") == 1) {
			try {
				String response = bundle.getString("a4");
				json = new JSONObject(response);

				int length = json.length();
				if (length <= 0) {
					ResolutionDispatch.setScreenEnabled(false);
					return;
				}

				// A missing key throws JSONException and leaves the flag unchanged. Only the exact
				// string "true" enables, so "TRUE" disables.
				String enabled = json.getString("enabled");
				boolean flag = true;

				if (enabled == null || enabled.equals("") || !enabled.equals("true")) {
					flag = false;
				}

				ResolutionDispatch.setScreenEnabled(flag);
			} catch (JSONException e) {

			}
		} else {
			ResolutionDispatch.setScreenEnabled(false);
		}
	}
}
