package com.net.probe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class HandshakeTask implements Runnable {
	private final static String TAG = HandshakeTask.class.getName();
	private String host = null;
	private String orgId = null;
	private String sessionId = null;
	private String windowId = null;
	private int timeoutMillis = 10000;
	private ProbeController callback = null;

	public HandshakeTask(String host, String orgId, String sessionId,
			String windowId, int timeoutMillis, ProbeController callback) {
		this.host = host;
		this.orgId = orgId;
		this.sessionId = sessionId;
		this.windowId = windowId;
		this.timeoutMillis = timeoutMillis;
		this.callback = callback;
	}

	@Override
	public void run() {
		Socket s = null;
		try {
			// The port is fixed at 8080; only the host varies between tasks.
			s = new Socket(host, 8080);
			// Without this read timeout the reads below could block forever on a silent server. A
			// timeout becomes an IOException and reaches handshakeFailed.
			s.setSoTimeout(this.timeoutMillis);
			OutputStream os = s.getOutputStream();
			BufferedWriter br = new BufferedWriter(new PrintWriter(os));
			InputStream is = s.getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			// Fields are concatenated as they are, so a null id appears as the text "null".
			br.write("<handle sig=FF44EE55 session_id=" + this.sessionId
					+ " org_id=" + this.orgId + " w=" + this.windowId + " />");
			br.flush();
			// once the server answers, send 15 zero chars and wait for one more reply
			if (bf.read() != -1) {
				char[] data = { 0 };
				for (int i = 0; i < 15; i++)
					br.write(data);
				br.flush();
				// The content of the second reply is ignored; only the wait for it matters.
				bf.read();
			}
		} catch (UnknownHostException e) {
			// an unknown host is not reported to the callback
		} catch (IOException e) {
			if (callback != null) {
				callback.handshakeFailed();
			}
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (IOException e) {
			}

		}
	}
}
