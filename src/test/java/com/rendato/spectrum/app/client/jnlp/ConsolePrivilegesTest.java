package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.console.client.ConsoleView;


import javax.swing.JMenu;
import javax.swing.JMenuBar;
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
            boolean books = onEdt(() -> {
                JMenuBar bar = view.getJMenuBar();
                for (int m = 0; m < bar.getMenuCount(); m++) {
                    JMenu menu = bar.getMenu(m);
                    for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
                        JMenuItem item = menu.getItem(i);
                        if (item != null && "Online Books".equals(item.getText())) {
                            return item.isEnabled();
                        }
                    }
                }
                throw new AssertionError("no Online Books item");
            });
            return books;
        }
    }
}
