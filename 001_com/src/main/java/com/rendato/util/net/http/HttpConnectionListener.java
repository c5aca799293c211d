package com.rendato.util.net.http;

/**
 * Told when a connection to a web server is lost or made again.
 */
public interface HttpConnectionListener {

    public void connectionStatusChange(String host, int port, String statusText, String serverName, boolean connected);
}
