package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JOptionPane;

/**
 * A hyperlink handler that launches a browser. The URL set on this handler
 * is appended to the base URL given by {@link HttpMethod#getURLBase()}.
 */
public class LaunchURLHyperlinkHandler implements HyperlinkHandler {
   /**
	* Construct an empty handler. The URL must be set later via {@link #setUrl(String)}.
	*/
   public LaunchURLHyperlinkHandler() {
      // Intentionally blank.
   }

   /**
	* Launch a browser, using the URL passed via {@link #setUrl(String)}, when this hyperlink was activated.
	* An error dialog is shown if the browser cannot be launched.
	*/
   @Override
	public void hyperlinkActivated(Component source, RenderContext context, Point point) {
      // The URL is appended to the base exactly as set; no separator is added.
      String launch = HttpMethod.getURLBase() + url;

      try {
         // Every Throwable is caught, so a launch failure shows an error dialog naming the full
         // URL and the exception instead of leaving the mouse handler.
         BrowserLauncher.openURL(launch);

      } catch (Throwable t) {
         WindowUtils
               .showMessageDialog(
                     JOptionPane.getFrameForComponent(source),
                     ResourceManager
                           .formatString(
                                 "com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
                                 new Object[] { launch, t.toString() }),
                     StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
	* Set the URL to launch.
	*/
   public void setUrl(String text) {
      url = text;
   }

   /**
	* Return the URL to launch.
	*/
   public String getUrl() {
      return url;
   }

   /**
	* The url to launch
	*/
   private String url;
}
