/*
 * Runs one profile: doProfile resets the status, starts the handshake thread, then starts the
 * probe thread, and blocks on a latch of count one until the probe step counts it down. The probe
 * step calls runProfile, which fetches the probe page, joins the handshake thread, and only then
 * merges the results. A failure the handshake recorded through handshakeFailed therefore wins over
 * the connection's own code. status is volatile because the handshake thread, the probe thread and
 * the caller all read or write it.
 */
package com.net.probe;

import java.util.concurrent.CountDownLatch;

import com.http.request.ResponseInfo;

/**
 * Profiles a session against the profiling server: the handshake on the server's socket
 * (HandshakeTask) and, beside it, the HTTPS probe (ProbeTask), whose answer goes to the listener.
 * The result is THM_OK or the first failure: a failed handshake is a connection error, otherwise
 * the probe's own result code counts.
 */
public class ProbeController {
	private final static String TAG = ProbeController.class.getName();
	private final String host;
	private final int port;
	private final String orgId;
	private final int timeoutMillis;
	/**
	 * Created anew by each doProfile; runProfile reads its resultCode once the request has ended.
	 */
	HttpProbeConnection sslHandler;
	MessageListener listener;
	private String sessionId;
	/**
	 * Started by doProfile before the probe thread, so it always exists when runProfile joins it.
	 */
	private Thread handshake;
	private volatile ResultCode status = ResultCode.THM_OK;

	/**
	 * @param host the profiling server
	 * @param port the port of its HTTPS probe (the handshake uses 8080)
	 */
	public ProbeController(String host, int port, String orgId,
			int timeoutMillis, MessageListener listener) {
		this.host = host;
		this.port = port;
		this.orgId = orgId;
		this.timeoutMillis = timeoutMillis;
		this.listener = listener;
	}

	/**
	 * Runs a profile of the session and returns its result code.
	 */
	public ResultCode doProfile(String sessionId, String windowId)
			throws InterruptedException {
		this.sessionId = sessionId;
		// Reset before any thread starts, so a previous profile's failure does not make hasFailed
		// skip this one.
		status = ResultCode.THM_OK;
		sslHandler = new HttpProbeConnection();
		handshake = new Thread(new HandshakeTask(host, orgId, sessionId,
				windowId, timeoutMillis, this), TAG);
		handshake.start();
		CountDownLatch latch = new CountDownLatch(1);
		new Thread(new ProbeTask(this, this, latch), TAG).start();
		// Blocks until the probe step counts the latch down; status is then returned as the two
		// steps left it.
		latch.await();
		return status;
	}

	public ResultCode getStatus() {
		return status;
	}

	/**
	 * Called by the handshake when the server can't be reached or doesn't answer in time.
	 */
	void handshakeFailed() {
		status = ResultCode.THM_Connection_Error;
	}

	/**
	 * Whether the profile has already failed, so the probe is skipped.
	 */
	boolean hasFailed() {
		return status != ResultCode.THM_OK;
	}

	/**
	 * The HTTPS probe: asks the server's probe page about the session, then waits for the handshake.
	 */
	void runProfile(HttpProbeConnection sslHandler, MessageListener listener)
			throws InterruptedException {
		ResponseInfo response = sslHandler.get("https://" + host + ":" + port
				+ "/probe?org_id=" + orgId + "&session_id=" + sessionId, timeoutMillis);
		// Joining here makes the check below see any failure the handshake recorded, so a
		// handshake failure takes precedence over the connection's own code.
		handshake.join();
		// Only a clean handshake lets the connection's code count, e.g. a handshake error stays
		// THM_Connection_Error even if the probe reported a timeout.
		if (status == ResultCode.THM_OK) {
			status = sslHandler.resultCode;
		}
		// No answer (null) sends no message, and a null listener is allowed.
		if (response != null && listener != null) {
			listener.onMessage(response.body);
		}
	}
}
