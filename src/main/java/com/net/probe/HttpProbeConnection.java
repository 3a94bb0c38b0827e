package com.net.probe;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import com.http.request.ProbeBase;
import com.http.request.RequestException;
import com.http.request.ResponseInfo;

public final class HttpProbeConnection extends ProbeBase {
	public ResultCode resultCode = ResultCode.THM_OK;
	public boolean hostVerificationFailed = false;

	private SslHostVerifier verifier = new SslHostVerifier(this);

	@Override
	public final boolean checkResponse(RequestException ex) {
		ResponseInfo res = ex.getResponse();
		ex.printStackTrace();
		// No response or a non-positive status means no HTTP answer arrived. A host verification
		// failure takes precedence over the cause's exception type.
		if (res == null || res.status <= 0) {
			if (hostVerificationFailed) {
				resultCode = ResultCode.THM_HostVerification_Error;
			} else if (ex.getCause() instanceof UnknownHostException) {
				resultCode = ResultCode.THM_HostNotFound_Error;
			} else if (ex.getCause() instanceof SocketTimeoutException) {
				resultCode = ResultCode.THM_NetworkTimeout_Error;
			} else {
				resultCode = ResultCode.THM_Connection_Error;
			}
			return false;
		}
		return true;
	}

	@Override
	public final HttpURLConnection openConnection(String url)
			throws IOException {
		final URL apiUrl = new URL(url);
		final HttpURLConnection connection = (HttpURLConnection) apiUrl
				.openConnection();
		// Only HTTPS connections get the host verifier; plain HTTP connections are returned
		// unchanged.
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
			secureConnection.setHostnameVerifier(verifier);
		}
		return connection;
	}

}
