package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.console.client.ConsoleView;


import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The privileges of the user's group in the stand-in's user list switch the console's items:
 * an administrator (bookshelf privilege) has Help → Online Books on, an operator (without it) off;
 * Tools → Announce Maintenance, configured for common:Administrator checked for any model
 * (any-access), is shown and on for the administrator, hidden and off for the operator. One console
 * per JVM: the operator's is in {@link ConsoleOperatorPrivilegesTest}.
 */
@Timeout(300)
class ConsolePrivilegesTest {

    @Test
    void administratorHasTheItemsAnOperatorLacks() throws Exception {
        assertEquals("books on, announce shown on", items("admin"));
    }

    /** Whether Help → Online Books is on, and Tools → Announce Maintenance shown and on, in the user's console. */
    static String items(String user) throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", user, user)) {
            ConsoleView view = console.openConsole();
            JMenuItem books = ConsoleUnderTest.menuItem(view.getJMenuBar(), "Online Books");
            JMenuItem announce = ConsoleUnderTest.menuItem(view.getJMenuBar(), "Announce Maintenance");
            return onEdt(() -> "books " + (books.isEnabled() ? "on" : "off")
                + ", announce " + (announce.isVisible() ? "shown " : "hidden ") + (announce.isEnabled() ? "on" : "off"));
        }
    }
}
