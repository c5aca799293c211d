/*
 * Stand-in for WebBrowserNavigationEvent of DJ Native Swing (chrriis.dj.nativeswing.components),
 * which no reachable registry serves: a JWebBrowser goes, went or failed to go to a location.
 */
package chrriis.dj.nativeswing.components;

public class WebBrowserNavigationEvent extends WebBrowserEvent {

    private static final long serialVersionUID = 1L;

    private final String newResourceLocation;

    public WebBrowserNavigationEvent(JWebBrowser webBrowser, String newResourceLocation) {
        super(webBrowser);
        this.newResourceLocation = newResourceLocation;
    }

    public String getNewResourceLocation() {
        return newResourceLocation;
    }
}
