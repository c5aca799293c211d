/*
 * Hosts an EmbeddedBrowser in the centre of a BorderLayout, with an optional toolbar of back,
 * forward and refresh buttons above it. initBrowser creates the browser lazily on the first
 * loadURL, setHTMLContent or copyContent call. clear tears it down, and clear also runs when the
 * native window closes. removeNotify saves the current URL, or the HTML when the page is blank,
 * and the next addNotify rebuilds the browser and reloads what was saved. A BrowserListener,
 * created only when navigation buttons are shown, keeps back and forward in step with the browser
 * history.
 */
package com.ca.sam.client.browser;

import chrriis.dj.nativeswing.components.JWebBrowser;
import chrriis.dj.nativeswing.components.WebBrowserEvent;
import chrriis.dj.nativeswing.components.WebBrowserListener;
import chrriis.dj.nativeswing.components.WebBrowserNavigationEvent;
import chrriis.dj.nativeswing.components.WebBrowserWindowOpeningEvent;
import chrriis.dj.nativeswing.components.WebBrowserWindowWillOpenEvent;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for embedding the embedded browser. An embedded browser
 * window has a toolbar with some convenience buttons for retreating etc.
 * <p/>
 * The toolbar consists of up to 3 buttons. One for going back. One for going forward
 * and one for reloading the URL content.
 */

public class EmbeddedBrowserPanel extends JPanel implements Disposable {

    private static final long serialVersionUID = 1L;
    private static final String BACK = "back";
    private static final String FORWARD = "forward";

    private BrowserToolBar toolBar;
    private EmbeddedBrowser browser;
    private BrowserListener listener;
    /**
     * Set by removeNotify and reset by the next addNotify, which restores the page only while this
     * is true.
     */
    private boolean wasRemoved;
    /**
     * URL saved at removal, or null when the page was blank; in that case prevContent holds the
     * page HTML instead.
     */
    private String prevURL;
    private String prevContent;
	/**
	 * Set when the native window closes. While it is set, updateNavButtons leaves the buttons
	 * alone; initBrowser resets it and turns refresh back on.
	 */
	private boolean browserWindowClosed;

    /**
     * Private class used to override the actionPerformed handler in
     * the base class to dispatch the toolbar commands.
     */
    private class BrowserToolBar extends AbstractToolBar {

        private static final long serialVersionUID = 1L;

        /**
         * Does nothing before a browser exists or after clear has dropped it. After back or
         * forward, both nav buttons are recomputed from the browser history.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (browser == null)
                return;
            
			if (e.getActionCommand() == StandardLabels.REFRESH) {
                browser.refresh();
            } else if (e.getActionCommand() == BACK) {
                browser.goBack();
                updateNavButtons();
            } else if (e.getActionCommand() == FORWARD) {
                browser.goForward();
                updateNavButtons();
            }
        }
    }

    private class BrowserListener implements WebBrowserListener {

        public void windowWillOpen(WebBrowserWindowWillOpenEvent e) {
        }

        public void windowOpening(WebBrowserWindowOpeningEvent e) {
        }

        public void windowClosing(WebBrowserEvent e) {
            // The closing event is handled on the event queue: the flag is set, every toolbar
            // button is disabled, and clear disposes the browser so that the next load builds a
            // new one.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    browserWindowClosed = true;
                    disableNavButtons();
                    if (toolBar != null) {
                    	toolBar.setEnabled(StandardLabels.REFRESH, false);
                    }

                    clear();
                }
            });
        }

        public void titleChanged(WebBrowserEvent e) {
        }

        public void statusChanged(WebBrowserEvent e) {
        }

        public void commandReceived(WebBrowserEvent e, String command, String[] params) {
        }

        public void loadingProgressChanged(WebBrowserEvent e) {
        }

        public void urlChanging(WebBrowserNavigationEvent e) {
        }

        public void urlChangeCanceled(WebBrowserNavigationEvent e) {
        }

        /**
         * A navigation changes whether back or forward is possible, so the buttons are recomputed
         * after each URL change.
         */
        public void urlChanged(WebBrowserNavigationEvent e) {
            updateNavButtons();
        }
    }

    public EmbeddedBrowserPanel(boolean showNavBtns, boolean showRefreshBtn) {

        super();
        setLayout(new BorderLayout(5, 5));

        // When both flags are false, no toolbar is built and toolBar stays null; the methods that
        // use it check for that first.
        if (showNavBtns || showRefreshBtn) {
            toolBar = new BrowserToolBar();
            toolBar.setBorderPainted(false);
            if (showNavBtns) {
				toolBar.addButton(BACK,
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrow.png"),
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrowRollover.png"),
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/leftArrowDisabled.png"),
                        StandardLabels.BACK, BACK, null, 0);
                toolBar.setEnabled(BACK, false);
                toolBar.addButton(FORWARD,
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrow.png"),
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrowRollover.png"),
                        MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/rightArrowDisabled.png"),
                        StandardLabels.NEXT, FORWARD, null, 0);
                toolBar.setEnabled(FORWARD, false);
                // The listener exists only with navigation buttons, so without them neither URL
                // changes nor window closing are observed.
                listener = new BrowserListener();
            }
            if (showRefreshBtn) {
				toolBar.addButton(StandardLabels.REFRESH, 
						StandardLabels.REFRESH_ICON,
						StandardLabels.REFRESH_ROLLOVER_ICON,
						StandardLabels.REFRESH_DISABLED_ICON, 
						StandardLabels.REFRESH,
						StandardLabels.REFRESH, 
						null, 
						0);
				toolBar.setEnabled(StandardLabels.REFRESH, true);
            }
            add(toolBar, BorderLayout.NORTH);
        }
    }

    private void initBrowser() {
        // An existing browser is reused, so repeated loads do not stack components.
        if (browser != null) {
            return;
        }

        browser = new EmbeddedBrowser();

        Component bc = browser.getComponent();
        if (bc instanceof JComponent) {
            ((JComponent) bc).setBorder(BorderFactory.createLoweredBevelBorder());
        }
        add(bc, BorderLayout.CENTER);

        if (listener != null) {
            browser.getJWebBrowser().addWebBrowserListener(listener);
        }

        // A browser built after the native window closed undoes what windowClosing did: the flag
        // is reset and refresh is enabled again.
        if (browserWindowClosed) {
            browserWindowClosed = false;
            if (toolBar != null) {
                toolBar.setEnabled(StandardLabels.REFRESH, true);
            }
        }

        // A fresh browser has no history, so back and forward start disabled.
        disableNavButtons();
    }

    public void loadURL(String urlStr) {
        initBrowser();
        browser.loadURL(urlStr);
    }

    public void setHTMLContent(String html) {
        initBrowser();
        browser.setHTMLContent(html);
    }

    public void copyContent(EmbeddedBrowserPanel p) {
        initBrowser();
        // initBrowser runs before the null check, so this panel gets a browser even when there is
        // nothing to copy.
        if (p == null || p.browser == null) {
            return;
        }
        JWebBrowser.copyContent(p.browser.getJWebBrowser(),
                browser.getJWebBrowser());
    }

    private void disableNavButtons() {
        if (toolBar != null) {
            toolBar.setEnabled(BACK, false);
            toolBar.setEnabled(FORWARD, false);
        }
    }

    private void updateNavButtons() {
        // If the history queries throw, back and forward stay false and both buttons end up
        // disabled.
        if (toolBar != null && !browserWindowClosed) {
            boolean back = false;
            boolean forward = false;
            try {
                back = browser.canGoBack();
                forward = browser.canGoForwad();
            } catch (Throwable e) {
                // ignored; the buttons stay disabled
            }
            toolBar.setEnabled(BACK, back);
            toolBar.setEnabled(FORWARD, forward);
        }
    }

    @Override
    public void addNotify() {

        super.addNotify();
        // Only a panel removed while it had a browser is restored. clear discards the old browser,
        // then loadURL or setHTMLContent builds a new one through initBrowser and reloads the
        // saved page.
        if (wasRemoved && browser != null) {

            //resuming loading HTML

            clear();

            if (prevURL != null) {
                loadURL(prevURL);
            } else if (prevContent != null) {
                setHTMLContent(prevContent);
            }
        }

        // Saved state is dropped on every add, so a later add without a removal never reloads
        // stale content.
        prevURL = null;
        prevContent = null;
        wasRemoved = false;
    }

    @Override
    public void removeNotify() {

        if (browser != null) {
            //saving current HTML content in order to be able to restore it
            prevURL = browser.getJWebBrowser().getURL();
            // A null or about:blank URL leaves nothing to reload, so the HTML is saved instead.
            // prevURL is set to null so that addNotify takes the content branch.
            if (prevURL == null || "about:blank".equals(prevURL)) {
                prevURL = null;
                prevContent = browser.getHTMLContent();
            }
        }
        // Set even when no browser exists; addNotify then only resets the saved state.
        wasRemoved = true;
        super.removeNotify();
    }

    public void clear() {
        if (browser != null) {

            // The listener is detached before disposal; initBrowser attaches it again to the next
            // browser.
            if (listener != null) {
                browser.getJWebBrowser().removeWebBrowserListener(listener);
            }

            remove(browser.getComponent());
            Disposer.dispose(browser.getComponent());
            browser = null;
        }
    }

    public void dispose() {
        // The toolbar reference is dropped before clear, so any later disableNavButtons or
        // updateNavButtons call skips the toolbar.
        toolBar = null;
        clear();
        Disposer.defaultDispose(this);
    }
}
