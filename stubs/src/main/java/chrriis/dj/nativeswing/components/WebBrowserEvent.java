/*
 * Stand-in for WebBrowserEvent of DJ Native Swing (chrriis.dj.nativeswing.components), which no
 * reachable registry serves: an event of a JWebBrowser.
 */
package chrriis.dj.nativeswing.components;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public WebBrowserEvent(JWebBrowser webBrowser) {
        super(webBrowser);
    }

    public JWebBrowser getWebBrowser() {
        return (JWebBrowser) getSource();
    }
}
