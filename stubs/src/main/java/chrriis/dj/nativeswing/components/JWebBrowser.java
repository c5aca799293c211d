/*
 * Stand-in for JWebBrowser of DJ Native Swing (chrriis.dj.nativeswing.components, the API before
 * "swtimpl"), which no reachable registry serves. Instead of a native browser it shows the page of
 * a URL in a JEditorPane (HTML 3.2 and plain text, no scripts), keeps a back/forward history,
 * follows clicked links and fires the navigation events listeners wait for.
 */
package chrriis.dj.nativeswing.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import chrriis.dj.nativeswing.NativeInterface;

/**
 * Each load runs on its own daemon thread and then passes the fetched text to the event thread.
 * There, show drops the result if a later load, stop or setHTMLContent has changed the count.
 * Otherwise it records history only for new navigations and fires urlChanging, then urlChanged or
 * urlChangeCanceled. The real library instead relays these events from its native browser.
 */
public class JWebBrowser extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String BLANK = "about:blank";

    private final JEditorPane pane = new JEditorPane();
    private final JTextField locationBar = new JTextField();
    private final JLabel statusBar = new JLabel(" ");
    private final List<WebBrowserListener> listeners = new CopyOnWriteArrayList<WebBrowserListener>();
    private final List<String> history = new ArrayList<String>();
    private int position = -1;
    private String url = BLANK;
    private String title = "";
    private String status = "";
    /** Counts started loads; a load whose number is no longer the latest is dropped. */
    private int loads;
    private boolean loading;

    public JWebBrowser() {
        super(new BorderLayout());
        if (!NativeInterface.isOpen()) {
            throw new IllegalStateException("NativeInterface.open() must be called before a JWebBrowser is made");
        }
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                String target = e.getURL() != null ? e.getURL().toString() : e.getDescription();
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    setURL(target);
                } else {
                    setStatus(e.getEventType() == HyperlinkEvent.EventType.ENTERED ? target : "");
                }
            }
        });
        locationBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setURL(locationBar.getText());
            }
        });
        add(locationBar, BorderLayout.NORTH);
        add(new JScrollPane(pane), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    public void setBarsVisible(boolean visible) {
        locationBar.setVisible(visible);
        statusBar.setVisible(visible);
    }

    public void addWebBrowserListener(WebBrowserListener listener) {
        listeners.add(listener);
    }

    public void removeWebBrowserListener(WebBrowserListener listener) {
        listeners.remove(listener);
    }

    /** The location shown, or about:blank for content set with setHTMLContent. */
    public String getURL() {
        return url;
    }

    /** Starts loading the page; listeners hear urlChanged once it shows, or urlChangeCanceled. */
    public void setURL(String resourceLocation) {
        load(resourceLocation, true);
    }

    public boolean isGoBackEnabled() {
        return position > 0;
    }

    public boolean isGoForwardEnabled() {
        return position < history.size() - 1;
    }

    public void goBack() {
        if (isGoBackEnabled()) {
            position--;
            load(history.get(position), false);
        }
    }

    public void goForward() {
        if (isGoForwardEnabled()) {
            position++;
            load(history.get(position), false);
        }
    }

    public void refresh() {
        if (!BLANK.equals(url)) {
            load(url, false);
        }
    }

    /** Drops the page being loaded, if any. */
    public void stop() {
        if (loading) {
            loads++;
            loading = false;
            fireNavigation(2, url);
        }
    }

    /** There is no script engine behind this stand-in: the script is not run. */
    public void executeJavascript(String javascript) {
    }

    public String getHTMLContent() {
        return pane.getText();
    }

    public boolean setHTMLContent(String html) {
        loads++;
        loading = false;
        pane.setContentType("text/html");
        pane.setText(html);
        pane.setCaretPosition(0);
        url = BLANK;
        locationBar.setText(url);
        setTitle(documentTitle());
        // Always true in this stub, since JEditorPane takes any text, whereas the real method
        // reports through its result whether the native browser accepted the content.
        return true;
    }

    public String getPageTitle() {
        return title;
    }

    public String getStatusText() {
        return status;
    }

    /** Shows in target what source shows. */
    public static void copyContent(JWebBrowser source, JWebBrowser target) {
        if (BLANK.equals(source.getURL())) {
            target.setHTMLContent(source.getHTMLContent());
        } else {
            target.setURL(source.getURL());
        }
    }

    private void load(final String location, final boolean record) {
        final int id = ++loads;
        loading = true;
        fireNavigation(0, location);
        Thread t = new Thread(new Runnable() {
            public void run() {
                String type = null;
                String text = null;
                IOException failure = null;
                try {
                    URLConnection c = new URL(location).openConnection();
                    try (InputStream in = c.getInputStream()) {
                        type = c.getContentType();
                        text = new String(in.readAllBytes(), charset(type));
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final String pageType = type;
                final String pageText = text;
                final IOException pageFailure = failure;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        show(id, location, record, pageType, pageText, pageFailure);
                    }
                });
            }
        }, "JWebBrowser-load");
        t.setDaemon(true);
        t.start();
    }

    private void show(int id, String location, boolean record, String type, String text, IOException failure) {
        if (id != loads) {
            return;
        }
        loading = false;
        if (failure != null) {
            setStatus(String.valueOf(failure.getMessage()));
            fireNavigation(2, location);
            return;
        }
        boolean html = type != null ? type.startsWith("text/html")
                : location.toLowerCase().matches(".*\\.html?([?#].*)?");
        try {
            if (html) {
                pane.setContentType("text/html");
                HTMLEditorKit kit = (HTMLEditorKit) pane.getEditorKit();
                HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
                doc.setBase(new URL(location));
                doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
                kit.read(new StringReader(text), doc, 0);
                pane.setDocument(doc);
            } else {
                pane.setContentType("text/plain");
                pane.setText(text);
            }
        } catch (Exception e) {
            setStatus(String.valueOf(e.getMessage()));
            fireNavigation(2, location);
            return;
        }
        pane.setCaretPosition(0);
        if (record) {
            while (history.size() > position + 1) {
                history.remove(history.size() - 1);
            }
            history.add(location);
            position++;
        }
        url = location;
        locationBar.setText(location);
        setTitle(documentTitle());
        fireNavigation(1, location);
        for (WebBrowserListener l : listeners) {
            l.loadingProgressChanged(new WebBrowserEvent(this));
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private String documentTitle() {
        Object t = pane.getDocument().getProperty(Document.TitleProperty);
        return t == null ? "" : t.toString();
    }

    private void setTitle(String newTitle) {
        if (!newTitle.equals(title)) {
            title = newTitle;
            for (WebBrowserListener l : listeners) {
                l.titleChanged(new WebBrowserEvent(this));
            }
        }
    }

    private void setStatus(String newStatus) {
        status = newStatus;
        statusBar.setText(newStatus.isEmpty() ? " " : newStatus);
        for (WebBrowserListener l : listeners) {
            l.statusChanged(new WebBrowserEvent(this));
        }
    }

    /** kind 0: changing, 1: changed, 2: canceled. */
    private void fireNavigation(int kind, String location) {
        WebBrowserNavigationEvent e = new WebBrowserNavigationEvent(this, location);
        for (WebBrowserListener l : listeners) {
            if (kind == 0) {
                l.urlChanging(e);
            } else if (kind == 1) {
                l.urlChanged(e);
            } else {
                l.urlChangeCanceled(e);
            }
        }
    }
}
