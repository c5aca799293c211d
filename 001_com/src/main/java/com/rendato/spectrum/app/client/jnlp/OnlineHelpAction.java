package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class OnlineHelpAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
/**
   * URL of the help document to open
   */
  private URL manuals = null;
  /**
   * Placed here to avoid a hardcoded portion of a message key.
   */
  private static String packageName = "com.rendato.spectrum.app.client.jnlp.";

  /**
   * Builds the help URL from the HTTP URL base and the given document name.
   *
   * @param name The document name, also displayed in the UI (Help menu).
   */
  public OnlineHelpAction(String name) {
    super(name);
    try {
      manuals = new URL(HttpMethod.getURLBase()+"help/"+name);
    } catch (MalformedURLException me) {
      System.err.println(ResourceManager.getString(packageName + "RegisteredSpectrumApplicationWindow.BadURL"));
      me.printStackTrace();
    }
  }

  /**
   * Opens the help URL in the web browser, showing an error dialog if that fails.
   * @param e The event that triggered this action.
   */
  public void actionPerformed(ActionEvent e) {
    if (manuals != null) {
      try {
        BrowserLauncher.openURL(manuals.toString());
      }
      catch ( Throwable ex )
      {
        WindowUtils.showMessageDialog( JOptionPane.getFrameForComponent( (Component)e.getSource() ),
          ResourceManager.formatString(
            "com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
            new Object[] {manuals,ex.toString()} ),
          StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE );
      }
    }
  }
}
