/*
 * Stand-in for WebBrowserListener of DJ Native Swing (chrriis.dj.nativeswing.components), which no
 * reachable registry serves: told what a JWebBrowser does.
 */
package chrriis.dj.nativeswing.components;

import java.util.EventListener;

public interface WebBrowserListener extends EventListener {

    void windowWillOpen(WebBrowserWindowWillOpenEvent e);

    void windowOpening(WebBrowserWindowOpeningEvent e);

    void windowClosing(WebBrowserEvent e);

    void titleChanged(WebBrowserEvent e);

    void statusChanged(WebBrowserEvent e);

    void commandReceived(WebBrowserEvent e, String command, String[] args);

    void loadingProgressChanged(WebBrowserEvent e);

    void urlChanging(WebBrowserNavigationEvent e);

    void urlChangeCanceled(WebBrowserNavigationEvent e);

    void urlChanged(WebBrowserNavigationEvent e);
}
