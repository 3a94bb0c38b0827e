/*
 * Chooses the proxy through which NetworkRequest opens its connections, and installs a
 * process-wide cookie store.
 */
package com.solsatra.android2d.iap.utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * How a NetworkRequest connects: directly, or through the HTTP proxy of a billing profile.
 */
public final class ConnectionSettings {
    final Proxy proxy;

    public ConnectionSettings() {
        this(null, null);
    }

    /** An empty or unreadable server or port means no proxy. */
    public ConnectionSettings(String proxyServer, String proxyPort) {
        // Starts from NO_PROXY, so any failure below leaves a direct connection. For example, a
        // server "host" with port " 8080 " gives an HTTP proxy on port 8080, while a null or
        // non-numeric port throws and the exception is swallowed.
        Proxy chosen = Proxy.NO_PROXY;
        try {
            if (proxyServer != null && proxyServer.length() > 0) {
                chosen = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, Integer.parseInt(proxyPort.trim())));
            }
        } catch (Exception e) {
        }
        this.proxy = chosen;
    }

    /** Keeps the shop servers' cookies between requests. */
    public static void initialize() {
        // A CookieManager is only installed when no default handler exists, so a handler set
        // elsewhere is kept and repeated calls change nothing.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
