/*
 * Stand-in for WebBrowserWindowOpeningEvent of DJ Native Swing (chrriis.dj.nativeswing.components),
 * which no reachable registry serves. Only a listener parameter type: this stand-in opens no
 * windows of its own, so it never fires it.
 */
package chrriis.dj.nativeswing.components;

public class WebBrowserWindowOpeningEvent extends WebBrowserEvent {

    private static final long serialVersionUID = 1L;

    public WebBrowserWindowOpeningEvent(JWebBrowser webBrowser) {
        super(webBrowser);
    }
}
