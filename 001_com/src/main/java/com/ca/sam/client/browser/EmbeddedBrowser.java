/*
 * Wraps one DJ NativeSwing JWebBrowser. The constructor opens the native interface, then creates
 * the browser with its bars hidden. The instance methods pass navigation, script, title, status
 * and HTML calls straight to that browser. Only loadURL is deferred to the Swing event queue; the
 * others run on the caller's thread. The static stopPeerJVM closes the native interface that the
 * constructor opens.
 */
package com.ca.sam.client.browser;

import chrriis.dj.nativeswing.NativeInterface;
import chrriis.dj.nativeswing.components.JWebBrowser;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Thin wrapper around a DJ NativeSwing <code>JWebBrowser</code> with its bars hidden.
 */
public class EmbeddedBrowser {

    private JWebBrowser browser = null;

    public EmbeddedBrowser() {
        // The native interface has to be open before a JWebBrowser can be created, and every new
        // instance calls open again.
        NativeInterface.open();
        browser = new JWebBrowser();
        browser.setBarsVisible(false);
    }

    public JWebBrowser getJWebBrowser() {
        return browser;
    }

    public void loadURL(final String urlStr) {
        // setURL is queued on the event thread, so loadURL returns before the URL is applied, let
        // alone loaded.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                browser.setURL(urlStr);
            }
        });
    }

    public Component getComponent() {
        return browser;
    }

    public boolean canGoForwad() {
        return browser.isGoForwardEnabled();
    }

    public void goForward() {
        browser.goForward();
    }

    public boolean canGoBack() {
        return browser.isGoBackEnabled();
    }

    public void goBack() {
        browser.goBack();
    }

    public void refresh() {
    	browser.refresh(); 
    }

    public void stop() {
        browser.stop();
    }

    public void runJavascript(String script) {
        browser.executeJavascript(script);
    }

    public String getPageTitle() {
        return browser.getPageTitle();
    }

    public String getStatusText() {
        return browser.getStatusText();
    }

    public String getHTMLContent() {
        return browser.getHTMLContent();
    }

    public boolean setHTMLContent(String html) {
        return browser.setHTMLContent(html);
    }

    /**
     * Closes the native interface used by the embedded browsers.
     */
    public static void stopPeerJVM() {
        NativeInterface.close();
    }
}
