/*
 * A single callback that a profile hands text to, such as the body of the server's probe answer.
 */
package com.net.probe;

/**
 * Receives the messages of a profile: the profiling server's answer, or a page's JS alert
 * (JsAlertClient).
 */
public interface MessageListener {
	void onMessage(String message);
}
