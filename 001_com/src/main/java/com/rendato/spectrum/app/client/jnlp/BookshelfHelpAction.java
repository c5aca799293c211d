package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.resource.ResourceManager;
import com.ca.soi.common.help.WikiUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Help action corresponding to a bookshelf document export.
 */
public class BookshelfHelpAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /**
     * Bookshelf export document URL.
     */
    private URL bookshelf;

    /**
     * Package prefix for resource keys.
     */
    private static String packageName = "com.rendato.spectrum.app.client.jnlp.";

    /**
     * Constructor for the BookshelfHelpAction object
     *
     * @param doc Bookshelf export document
     */
    public BookshelfHelpAction(String doc) {
        // The document title doubles as the action's name and is turned into a help URL below.
        super(doc);
        try {
            //Create URL for bookshelf document based on help page title
            String myURL = WikiUtilities.createURL(doc);
            //convert URL to Java URL Class and make visible to the class
            bookshelf = new URL(myURL);
        } catch (Exception me) {
            // Any failure while building the URL leaves bookshelf null, which makes
            // actionPerformed do nothing.
            System.err.println(ResourceManager.getString(packageName + "RegisteredSpectrumApplicationWindow.BadURL"));
            me.printStackTrace();
            bookshelf = null;
        }
    }

    /**
     * Opens a new browser window to the bookshelf export document.
     *
     * @param e the action event to be performed.
     */
    public void actionPerformed(ActionEvent e) {
        // Without a URL the action is a silent no-op; the error was already printed at
        // construction.
        if (bookshelf != null) {
            try {
                BrowserLauncher.openURL(bookshelf.toString());
            } catch (Throwable ex) {
                // The dialog's parent comes from the event source, so the source must be a
                // Component. The message receives the URL and the exception text.
                WindowUtils.
                        showMessageDialog(JOptionPane.getFrameForComponent((Component) e.getSource()),
                                ResourceManager.
                                        formatString("com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
                                                new Object[]{bookshelf,
                                                        ex.toString()}),
                                StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
