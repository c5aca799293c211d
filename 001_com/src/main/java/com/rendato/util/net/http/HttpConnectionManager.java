package com.rendato.util.net.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * a connection manager maintains a mapping between proxyHost:proxyPort 
 * and destHost:destPort and HttpConnections
 */
public class HttpConnectionManager {
    // system parameter for changing whether connections are reused or not
    // default is true(reuse).
    public static String REUSE_CONN_PROPERTY = "reuseConnections";

    // how long to keep unused connections in reusable connection map before purging them.
    private static String PURGE_CONNECTION_INTERVAL_PROPERTY = "purgeConnectionInterval";
    /**
     * Idle time in milliseconds after which a pooled connection is purged. An unparsable property
     * value is caught below, so this default stays.
     */
    private static int PURGE_CONNECTION_INTERVAL = 15000;

    // True means the HttpConnectionManager only maintains one connection per host. To get 
    // multiple connections to the same host query url using getNewConnection(URL) method 
    static private boolean cacheConnections = true;

    // should connections to same destination be reused (true) by default
    static boolean reuseConnections = true;

    // host_port -> HttpConnection
    private static HashMap<HttpConnection, HttpConnection> connectionMap;
    /**
     * Shared lookup probe, refilled before each get on connectionMap or listenerMap. It must only
     * be used under the class lock and never stored as a map key.
     */
    private static HttpConnection connKey;

    // listeners indexed by destination for which the listener is interested
    private static HashMap<HttpConnection, ArrayList<HttpConnectionListener>> listenerMap;

    // destination -> reusable connections
    private static Map<HttpConnection, IdentityHashMap<HttpConnection, HttpConnection>> reusableConnections;
    /**
     * Shared probe for reusableConnections, used only while holding the reusableConnections lock.
     */
    private static HttpConnection reusableConnKey;

    // task to purge connections which haven't been used for a long time
    static private Timer purgeConnTimer;

    // the proxy host and port to connect to
    private static String httpProxyHost;
    private static int httpProxyPort;
    private static boolean proxyInit;

    // set of hosts trusted to perform pipelined operations (POST, etc.)
    private static HashSet<String> trustedSet;

    static {
        try {
            String s = System.getProperty(REUSE_CONN_PROPERTY);
            // An empty property is ignored. Any value other than "true" in any case turns reuse
            // off.
            if (s != null && s.length() > 0)
                reuseConnections = s.equalsIgnoreCase("true") ? true : false;
        } catch (Throwable t) {
            System.err.println("HttpConnectionManager: could not obtain system property " + REUSE_CONN_PROPERTY + ": " + t);
        }

        try {
            String s = System.getProperty(PURGE_CONNECTION_INTERVAL_PROPERTY);
            if (s != null && s.length() > 0)
                PURGE_CONNECTION_INTERVAL = Integer.parseInt(s);
        } catch (Throwable t) {
            System.err.println("HttpConnectionManager: could not obtain system property " + PURGE_CONNECTION_INTERVAL_PROPERTY
                    + ": " + t);
        }
        connectionMap = new HashMap<HttpConnection, HttpConnection>();
        connKey = new HttpConnection();
        listenerMap = new HashMap<HttpConnection, ArrayList<HttpConnectionListener>>();
        reusableConnections = new HashMap<HttpConnection, IdentityHashMap<HttpConnection, HttpConnection>>();
        reusableConnKey = new HttpConnection();
        httpProxyPort = -1;
        proxyInit = false;
        trustedSet = new HashSet<String>();
    }

    /**
     * TimerTask to purge connections
     */
    private static class PurgeTask extends TimerTask {
        @Override
        public void run() {
            // Same lock that getNewConnection and addReusableConnection take, so pooled maps never
            // change during a sweep.
            synchronized (reusableConnections)// so we can modify collection
            {
                if (reusableConnections.size() == 0)
                    return; // nothing to purge

                // now, check for connections that haven't been used for PURGE_CONNECTION_INTERVAL millisecs
                long now = 0;
                Iterator<IdentityHashMap<HttpConnection, HttpConnection>> i = reusableConnections.values().iterator();
                while (i.hasNext()) {
                    IdentityHashMap<HttpConnection, HttpConnection> map = i.next();
                    if (map.size() <= 0)
                        continue;

                    // Read the clock at most once per run, and only if some destination has pooled
                    // connections.
                    if (now == 0)
                        now = System.currentTimeMillis();

                    // for this collection - remove all connections not used since now - PURGE_CONNECTION_INTERVAL
                    for (Iterator<HttpConnection> iter = map.keySet().iterator(); iter.hasNext();) {
                        HttpConnection conn = iter.next();
                        // With lastUsed 1000 and interval 15000, the connection goes once now
                        // exceeds 16000. The sweep runs every 7000 ms, so an idle connection
                        // closes 15 to about 22 s after last use.
                        if (conn.getLastUsed() + PURGE_CONNECTION_INTERVAL < now) {
                            if (HttpLog.modDebugOn())
                                HttpLog.log("Purging " + conn);
                            // Remove through the iterator before closing, so the map is never
                            // modified behind the loop.
                            iter.remove();
                            conn.closeSocketAndStreams();
                        }
                    }
                }
            }
        }
    }

    /**
     * returns whether connections to the same destination are reused
     */
    public static boolean getReuseConnections() {
        return reuseConnections;
    }

    /**
     * sets value of cacheConnections and clears existing entries for false
     */
    public static synchronized void setCacheConnections(boolean value) {
        cacheConnections = value;
        // Dropped entries are not closed here; callers still holding them keep them.
        if (!cacheConnections)
            connectionMap.clear();
    }

    /**
     * returns an existing connection for the destination. adds a new
     * connection if there is no open connection
     * 
     * @param url
     * @return HttpConnection to reuse for the destination
     */
    public static synchronized HttpConnection getConnection(URL url) {
        HttpConnection conn = null;
        boolean isSecure = url.getProtocol().equalsIgnoreCase("https");
        if (cacheConnections) {
            connKey.setSecure(isSecure);
            connKey.setHost(url.getHost());
            connKey.setPort(url.getPort());
            connKey.setProxyHost(getProxyHost());
            connKey.setProxyPort(getProxyPort());
            conn = connectionMap.get(connKey);
            if (conn == null) {
                conn = createHttpConnection(url.getHost(), url.getPort(), isSecure);
                // The cached per-destination connection is marked not reusable.
                conn.setReusable(false);
                connectionMap.put(conn, conn);
                // Listeners registered before this connection existed are attached to it now.
                ArrayList list = listenerMap.get(connKey);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++)
                        conn.addListener((HttpConnectionListener) list.get(i));
                }
            }
        } else {
            // With caching off, every call gets a fresh connection that is not stored and gets no
            // stored listeners.
            conn = createHttpConnection(url.getHost(), url.getPort(), isSecure);
        }

        return conn;
    }

    /**
     * returns an existing reusable connection to same destination.
     * if no reusable connections then creates a new connection NOT assigned 
     * to connectionMap.
     * 
     * NOTE: this method ignores the HttpConnectionManager.cacheConnections parameter and 
     * always generates a new connection (if there isn't one in the reusableConnections map). 
     * 
     * @param url
     * @return HttpConnection to use for the destination
     */
    public static synchronized HttpConnection getNewConnection(URL url) {
        HttpConnection conn = null;
        boolean isSecure = url.getProtocol().equalsIgnoreCase("https");

        // Lock order is the class monitor, then reusableConnections. The purge task and
        // addReusableConnection take only the inner lock.
        synchronized (reusableConnections) {
            reusableConnKey.setSecure(isSecure);
            reusableConnKey.setHost(url.getHost());
            reusableConnKey.setPort(url.getPort());
            reusableConnKey.setProxyHost(getProxyHost());
            reusableConnKey.setProxyPort(getProxyPort());
            IdentityHashMap<HttpConnection, HttpConnection> connMap = reusableConnections.get(reusableConnKey);
            if (connMap != null && connMap.size() > 0) {
                // take any entry - the map has no defined order
                conn = connMap.keySet().iterator().next();
                // Taken out of the pool so that only one caller gets it.
                connMap.remove(conn); // remove so we aren't also using connection for new requests
                if (HttpLog.modDebugOn())
                    HttpLog.log("Got reusable connection: " + conn + ", # entries left: " + connMap.size());
            }
        }
        if (conn == null) {
            connKey.setSecure(isSecure);
            connKey.setHost(url.getHost());
            connKey.setPort(url.getPort());
            connKey.setProxyHost(getProxyHost());
            connKey.setProxyPort(getProxyPort());
            // Nothing pooled: copy the cached connection's settings if one exists, else build a
            // new one. Either way the result is not put in connectionMap.
            HttpConnection cachedConn = connectionMap.get(connKey);
            if (cachedConn != null)
                conn = new HttpConnection(cachedConn);
            else
                conn = createHttpConnection(url.getHost(), url.getPort(), isSecure);
        }

        conn.setLastUsed(); // prevent new connection from being closed by purge connection task.
        return conn;
    }

    /**
     * removes the connection from the connection collection for 
     * destination.
     * @param conn
     */
    static synchronized void removeConnection(HttpConnection conn) {
        if (conn != null) {
            // Closed before removal. Only connectionMap is touched; the reuse pool is not.
            conn.close();
            connectionMap.remove(conn);
        }
    }

    /**
     * adds a listener that should be called for events at the connection
     * destination. stores the listener
     * to be used if new connections are formed. 
     * @param host
     * @param port
     */
    public static synchronized void addConnectionListener(String host, int port, HttpConnectionListener l) {
        connKey.setHost(host);
        connKey.setPort(port);
        HttpConnection conn = connectionMap.get(connKey);
        if (conn != null)
            conn.addListener(l);

        ArrayList<HttpConnectionListener> list = listenerMap.get(connKey);
        if (list == null) {
            list = new ArrayList<HttpConnectionListener>();
            // A fresh key is stored because connKey is refilled on every call, which would corrupt
            // the stored key.
            listenerMap.put(new HttpConnection(host, port), list);
        }
        list.add(l);
    }

    /**
     * remove the listener from the connection
     * also removed from list of listeners saved to be used for future connections
     * @param host
     * @param port
     */
    public static synchronized void removeConnectionListener(String host, int port, HttpConnectionListener l) {
        connKey.setHost(host);
        connKey.setPort(port);
        HttpConnection conn = connectionMap.get(connKey);
        if (conn != null)
            conn.removeListener(l);

        ArrayList list = listenerMap.get(connKey);
        if (null != list) {
            list.remove(l);
        }
    }

    /** 
     * adds a connection that can be reused to the 
     * collection
     * @param conn
     */
    static void addReusableConnection(HttpConnection conn) {
        // With reuse off, the connection is simply not pooled. This method is not
        // class-synchronized; only the reusableConnections lock guards it.
        if (reuseConnections) {
            synchronized (reusableConnections) {
                IdentityHashMap<HttpConnection, HttpConnection> connMap = reusableConnections.get(conn);
                if (connMap == null) {
                    connMap = new IdentityHashMap<HttpConnection, HttpConnection>();

                    // create a new HttpConnection based on conn to serve as the map key
                    reusableConnections.put(new HttpConnection(conn.getProxyHost(), conn.getProxyPort(), conn.getHost(), conn
                            .getPort(), conn.isSecure()), connMap);
                }
                connMap.put(conn, conn);
                if (HttpLog.modDebugOn())
                    HttpLog.log("Added reusable connection: # entries: " + connMap.size() + ", map size: "
                            + reusableConnections.size());

                // Created on the first pooled connection. The daemon flag keeps it from holding
                // the JVM open. It first runs after 7 s, then every 7 s.
                if (purgeConnTimer == null) {
                    if (HttpLog.modDebugOn())
                        HttpLog.log("Starting purge connection timer");
                    purgeConnTimer = new Timer("Purge " + conn.getProxyHost() + ":" + conn.getProxyPort(), true);
                    purgeConnTimer.schedule(new PurgeTask(), 7000L, 7000L);
                }
            }
        }
    }

    /**
     * Creates an HttpConnection to host:port through the configured proxy, if any.
     * @param host 
     * @param port
     * @param secure
     * @return HttpConnection
     */
    private static HttpConnection createHttpConnection(String host, int port, boolean secure) {
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();

        if (HttpLog.modDebugOn()) {
            HttpLog.log("HttpConnection.createHttpConnection" + "\nproxyHost:proxyPort = " + proxyHost + ":" + proxyPort
                    + "\nhost:port = " + host + ":" + port + ", secure = " + secure);
        }

        return new HttpConnection(proxyHost, proxyPort, host, port, secure);
    }

    private static void initProxy() {
        if (!proxyInit) {
            // Set before the attempt, so detection runs once even if it fails; host then stays
            // null and port -1.
            proxyInit = true;

            try {
                ProxySelector ps = ProxySelector.getDefault();
                // If the URL base is still null on the first call, no proxy is ever detected.
                if (ps != null && HttpMethod.getURLBase() != null) {
                    List<Proxy> list = ps.select(HttpMethod.getURLBase().toURI());

                    if (list.size() > 0) {
                        // Only the first proxy the selector returns is used. A direct entry has a
                        // null address, which leaves no proxy set.
                        Proxy proxy = list.get(0);
                        InetSocketAddress sa = (InetSocketAddress) proxy.address();
                        if (sa != null) {
                            httpProxyHost = sa.getHostName();
                            httpProxyPort = sa.getPort();
                        }
                    }
                }
            } catch (Throwable t)
            // on failure no proxy host is set
            {
                t.printStackTrace();
            }
        }
    }

    public static String getProxyHost() {
        initProxy();
        return httpProxyHost;
    }

    public static int getProxyPort() {
        initProxy();
        return httpProxyPort;
    }

    /**
     * Determines the name of the web host (or proxy) that will be connected to
     * (useful for messages like "Unable to contact <web host name>")
     * @return web host name
     */
    public static String getWebHostName() {
        String hostname = HttpMethod.getURLBase().getHost();
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();

        if (proxyHost != null) {
            hostname = hostname + " via proxy " + proxyHost;

            // Port -1 means unset, giving "host via proxy p" without ":port".
            if (proxyPort >= 0)
                hostname += ":" + proxyPort;
        }

        return hostname;
    }

    /**
     * Add host to trustedSet - this will allow pipelined operations (POST, etc.) to be performed. 
     */
    public static void addTrustedHost(String hostname) {
        if (hostname != null)
            trustedSet.add(hostname.toLowerCase(Locale.ENGLISH));
    }

    /**
     * is hostname trusted to perform pipelined requests
     */
    public static boolean isTrustedHost(String hostname) {
        boolean rc = false;
        // Null is never trusted.
        if (hostname != null)
            rc = trustedSet.contains(hostname.toLowerCase(Locale.ENGLISH));

        return rc;
    }

    /**
     * remove hostname from set of trusted hosts
     */
    public static void removeTrustedHost(String hostname) {
        if (hostname != null)
            trustedSet.remove(hostname.toLowerCase(Locale.ENGLISH));
    }

}
