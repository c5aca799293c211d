/*
 * Shows one shared modal About dialog. The private constructor builds an HTML page from
 * VersionResource values and localized strings, puts it in a scrolling pane that follows links,
 * and adds a centered Close button. getInstance builds the dialog on first use and returns the
 * cached one after that. closeDialog disposes the dialog and clears the static reference, so the
 * next getInstance call builds a new one.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.util.DefaultHyperlinkListener;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class AboutDialog extends DDialog implements ActionListener {
    
    private static final long serialVersionUID = 1L;

    private static final Border border = BorderFactory.createEmptyBorder(15,15,15,15);

    private JButton closeButton;
    
    private static AboutDialog instance =null;
    
    /**
     * Construct a / get the instance of the AboutDialog
     * @param frame - the parent Frame
     * @param appName The displayed application name.
     * @param locale the language to display in
     */
    public static AboutDialog getInstance (Frame frame, String appName, Locale locale) {
        // The frame, name and locale are used only when a new dialog is built; while an instance
        // exists, different arguments have no effect.
        if (instance == null) {
        	//Synchronize on the Class
        	synchronized (AboutDialog.class) { 
        		instance = new AboutDialog(frame,appName,locale);
        	}
        }
    	return instance;
    }
    
    private AboutDialog(Frame frame, String appName, Locale locale) {
        // DDialog turns modal true into DOCUMENT_MODAL and its setTitle appends " - " and the
        // product full name to the localized title.
        super(frame, ResourceManager.getString("com.rendato.spectrum.app.swing.window.menu.About", locale), true /* modal */);

        // create a panel with a vertical layout
        JPanel sourcePane = new JPanel();
        // The same color goes on the panel, the HTML pane, the scroll pane and its viewport,
        // because the viewport paints its own background around content smaller than the view.
        final Color bgColor = ColorMap.getColor("light_background_color");
        sourcePane.setBackground(bgColor);
        sourcePane.setLayout(new BoxLayout(sourcePane, BoxLayout.Y_AXIS));
        setContentPane(sourcePane);

        String version = ResourceManager.getString("com.rendato.spectrum.app.swing.window.Version", locale);
        String allRightsReserved = ResourceManager.getString("com.rendato.spectrum.app.swing.window.AllRightsReserved", locale);

        StringBuffer sb = new StringBuffer(2000);
        sb.append("<center><h2>")
          .append(VersionResource.getProductFullName())
          .append("<br>")
          .append(version)
          .append(" ")
          .append(VersionResource.getAppVersion())
          .append("</h2></center>")
          .append("<table border=\"0\" width=\"100%\">")
          .append("<tr>")
          .append("<td>")
          .append("<a href=\"http://").append(VersionResource.getCompanyURL()).append("\">")
          .append(VersionResource.getCompanyName()).append("</a><br>")
          .append(VersionResource.getCompanyStreetAddress()).append("<br>")
          .append(VersionResource.getCompanyCityAddress())
          .append("<br></td><td align=\"right\"> ")
          .append(VersionResource.getCopyright()).append("<br>")
          .append(allRightsReserved).append("<br>")
          .append("<a href=\"http://").append(VersionResource.getSupportURL()).append("\">")
          .append(StandardLabels.CONTACT_SUPPORT).append("</a><br></td></tr></table><hr><br>")
          .append("<center><table><tr><td>")
          .append(VersionResource.getStartupLicense())
          .append("</td></tr></table></center><br><hr>");

        JHTMLPane aboutInfoPane = new JHTMLPane();
        aboutInfoPane.setBackground(bgColor);
        aboutInfoPane.setText(sb.toString());
        // The listener handles clicks on the company and support links in the page.
        DefaultHyperlinkListener hyperlinkListener = new DefaultHyperlinkListener();
        aboutInfoPane.addHyperlinkListener(hyperlinkListener);

        JScrollPane scrollPane = new JScrollPane(aboutInfoPane);
        scrollPane.setBorder(border);
        scrollPane.setBackground(bgColor);
        scrollPane.getViewport().setBackground(bgColor);
        sourcePane.add(scrollPane);

        closeButton = new JButton(StandardLabels.CLOSE);
        closeButton.addActionListener(this);
        sourcePane.add(closeButton);
        // An X alignment of 0.5 centers the button in the vertical BoxLayout.
        closeButton.setAlignmentX(0.5f);

        // add a space below the button
        Dimension box = new Dimension(5,5);
        // A fixed 5x5 filler, with equal minimum, preferred and maximum sizes, keeps the gap the
        // same when the dialog is resized.
        sourcePane.add(new Box.Filler(box, box, box));
    }

    protected void processWindowEvent(WindowEvent e) {
        // Calling super first keeps DDialog's close handling. On WINDOW_CLOSING it asks okToClose
        // and then calls closeDialog, which resolves to the override below.
        super.processWindowEvent(e);
        // Focus to the close button when the window gets activated.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            closeButton.requestFocusInWindow();
        }
    }

    /**
     * ActionListener implementation
     */
    // Use closeDialog as the listener for the Close button.
    public void actionPerformed(ActionEvent e) {
        closeDialog();
    }
    
    /**
     * Overridden to set static AboutDialog instance back to null.
     */
    protected void closeDialog() {
    	// This override skips DDialog's disposeOnClose check and always disposes. Clearing the
    	// instance keeps getInstance from returning a disposed dialog.
    	Disposer.dispose(this);
    	instance = null;
    }
}
