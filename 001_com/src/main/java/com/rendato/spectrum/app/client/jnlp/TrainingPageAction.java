/*
 * Opens a training page in the system browser. The URL is read from resources and parsed once in
 * the constructor; if parsing fails, the error is printed and the action does nothing. Errors
 * while opening are shown in a dialog.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * A common action for displaying the Training page.
 */
public class TrainingPageAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static String packageName = "com.rendato.spectrum.app.client.jnlp.";

    /** The url of the training page. */
    private URL trainingPage;

    /**
     * Uses "Training" as the label.
     */
    public TrainingPageAction() {
        this("Training");
    }

    public TrainingPageAction(String label) {
        super(label);

        // A malformed URL string leaves trainingPage null instead of failing construction.
        try {
            trainingPage = new URL(ResourceManager.getString(
                packageName + "RegisteredSpectrumApplicationWindow.TrainingPageURL"));
        } catch (MalformedURLException me) {
            // don't blow up if bad url string - just print an error message
            System.err.println(ResourceManager.getString(
                packageName + "RegisteredSpectrumApplicationWindow.BadTrainingURL"));
            me.printStackTrace();
        }

    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing when the URL could not be parsed.
        if (trainingPage != null) {
            try {
                BrowserLauncher.openURL(trainingPage.toString());
            } catch (Throwable ex) {
                // The event source must be a Component; the error dialog is parented to its frame
                // and shows both the URL and the exception text.
                WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent((Component)e.getSource()),
                    ResourceManager.formatString("com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
                    new Object[] {trainingPage,ex.toString()}), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
