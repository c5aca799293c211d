package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.console.client.ConsoleView;


import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CON-15: the privileges of the user's group in the stand-in's user list switch the console's items:
 * an administrator (bookshelf privilege) has Help → Online Books on, an operator (without it) off.
 */
@Timeout(300)
class ConsolePrivilegesTest {

    @Test
    void administratorHasTheItemsAnOperatorLacks() throws Exception {
        assertEquals(true, items("admin"));
        assertEquals(false, items("operator"));
    }

    /** Whether Help → Online Books is on in the user's console. */
    private static boolean items(String user) throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", user, user)) {
            ConsoleView view = console.openConsole();
            JMenuItem books = ConsoleUnderTest.menuItem(view.getJMenuBar(), "Online Books");
            return onEdt(books::isEnabled);
        }
    }
}
