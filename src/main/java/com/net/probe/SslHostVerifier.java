/*
 * Checks the TLS peer by comparing the host name, ignoring case, with each subject alternative
 * name of the first certificate in the peer's chain. Every refusal, including a certificate
 * without such names or one that cannot be read, sets the connection's hostVerificationFailed flag
 * before returning false.
 */
package com.net.probe;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Accepts the server only when the host name is one of its certificate's names (DNS names and IP
 * addresses); a refusal is marked on the connection, which reports it as a host verification error.
 */
final class SslHostVerifier implements HostnameVerifier {
	private final HttpProbeConnection connection;

	SslHostVerifier(HttpProbeConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		try {
			// The first certificate of the chain is the peer's own.
			X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
			Collection<List<?>> names = certificate.getSubjectAlternativeNames();
			if (names != null) {
				for (List<?> name : names) {
					// Each entry is a pair of type and value; String.valueOf turns the value into
					// text so the host name can be compared with it.
					if (hostname.equalsIgnoreCase(String.valueOf(name.get(1)))) {
						return true;
					}
				}
			}
		} catch (SSLPeerUnverifiedException e) {
		} catch (CertificateParsingException e) {
		}
		// Reached on every path that did not find a match, so the flag is set whenever false is
		// returned.
		connection.hostVerificationFailed = true;
		return false;
	}
}
