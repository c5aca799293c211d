/*
 * Tests EmbeddedBrowser against HTML files written to a JUnit temporary directory. page writes a
 * small document and returns its file URI. listen attaches a dynamic proxy listener that turns
 * URL-changed and URL-change-canceled events into strings in a queue. Each test polls that queue
 * with a 10-second timeout before checking title, content and history, so the navigation events
 * are what hold the checks back until a load has ended.
 */
package com.ca.sam.client.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrriis.dj.nativeswing.components.WebBrowserListener;
import chrriis.dj.nativeswing.components.WebBrowserNavigationEvent;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmbeddedBrowserTest {

    /** Records "changed <url>" and "canceled <url>" navigation events. */
    private static BlockingQueue<String> listen(EmbeddedBrowser browser) {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // The proxy implements every listener method through one handler; any method not matched
        // by name falls through to the null return and is ignored.
        browser.getJWebBrowser().addWebBrowserListener((WebBrowserListener) Proxy.newProxyInstance(
                WebBrowserListener.class.getClassLoader(), new Class<?>[] { WebBrowserListener.class },
                (proxy, method, args) -> {
                    // The event is matched by method name, and the recorded string carries the new
                    // resource location.
                    if (method.getName().equals("urlChanged")) {
                        events.add("changed " + ((WebBrowserNavigationEvent) args[0]).getNewResourceLocation());
                    } else if (method.getName().equals("urlChangeCanceled")) {
                        events.add("canceled " + ((WebBrowserNavigationEvent) args[0]).getNewResourceLocation());
                    }
                    return null;
                }));
        return events;
    }

    private static String page(Path dir, String name, String title, String body) throws Exception {
        Path file = dir.resolve(name);
        // Title and body are inserted unescaped and written as UTF-8; for example, "Queue report"
        // becomes the document's title element.
        Files.write(file, ("<html><head><title>" + title + "</title></head><body><p>" + body + "</p></body></html>").getBytes("UTF-8"));
        // The tests compare this exact URI string with the location reported in each navigation
        // event.
        return file.toUri().toString();
    }

    @Test
    void showsLocalPagesAndGoesBackAndForward(@TempDir Path dir) throws Exception {
        String first = page(dir, "first.html", "Queue report", "Three alarms are open");
        String second = page(dir, "second.html", "Queue details", "Priority five");
        EmbeddedBrowser browser = new EmbeddedBrowser();
        BlockingQueue<String> events = listen(browser);

        browser.loadURL(first);
        // poll returns null if no event arrives within 10 seconds, which fails the equality check.
        assertEquals("changed " + first, events.poll(10, TimeUnit.SECONDS));
        assertEquals("Queue report", browser.getPageTitle());
        assertTrue(browser.getHTMLContent().contains("Three alarms are open"));
        assertFalse(browser.canGoBack());

        browser.loadURL(second);
        assertEquals("changed " + second, events.poll(10, TimeUnit.SECONDS));
        assertEquals("Queue details", browser.getPageTitle());
        assertTrue(browser.canGoBack());

        // goBack runs on the event dispatch thread, and the test waits for it before polling for
        // the change event.
        SwingUtilities.invokeAndWait(browser::goBack);
        assertEquals("changed " + first, events.poll(10, TimeUnit.SECONDS));
        assertEquals("Queue report", browser.getPageTitle());
        assertTrue(browser.canGoForwad());
        assertFalse(browser.canGoBack());
    }

    @Test
    void missingPageIsCanceledAndTheShownPageStays(@TempDir Path dir) throws Exception {
        String first = page(dir, "first.html", "Queue report", "Three alarms are open");
        // The file is never written, so this URI points at nothing.
        String missing = dir.resolve("missing.html").toUri().toString();
        EmbeddedBrowser browser = new EmbeddedBrowser();
        BlockingQueue<String> events = listen(browser);

        browser.loadURL(first);
        assertEquals("changed " + first, events.poll(10, TimeUnit.SECONDS));
        browser.loadURL(missing);
        // The failed load is reported as a cancel for the missing URI, not as a change.
        assertEquals("canceled " + missing, events.poll(10, TimeUnit.SECONDS));
        assertEquals("Queue report", browser.getPageTitle());
        assertEquals(first, browser.getJWebBrowser().getURL());
        // The canceled load added no history entry, so there is still nothing to go back to.
        assertFalse(browser.canGoBack());
    }
}
