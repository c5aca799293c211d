package com.rendato.spectrum.app.util.config;

import com.rendato.util.BrowserLauncher;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jdom.Element;

/**
 * A menu of online manuals. Each &lt;online-manuals&gt; entry of a sub-application configuration
 * adds its &lt;manual&gt; children:
 * <pre>
 * &lt;manual&gt;&lt;name&gt;resource tag&lt;/name&gt;&lt;url&gt;address&lt;/url&gt;&lt;/manual&gt;
 * </pre>
 * Choosing an item opens its address in the browser.
 */
public class OnlineHelpMenu extends JMenu {
  private static final long serialVersionUID = 1L;

  public OnlineHelpMenu(String title) {
    super(title);
  }

  /**
   * Adds the manuals of one &lt;online-manuals&gt; element. Manuals without a name or address are
   * left out.
   */
  public void parseHelpEntry(Element entry) {
    Iterator i = entry.getChildren().iterator();
    while (i.hasNext()) {
      Element manual = (Element) i.next();
      if (!"manual".equals(manual.getName())) {
        continue;
      }
      String nameTag = childText(manual, "name");
      final String url = childText(manual, "url");
      if (nameTag == null || url == null) {
        continue;
      }
      JMenuItem item = new JMenuItem(ResourceManager.getString(nameTag));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            BrowserLauncher.openURL(url);
          }
          catch (Exception ex) {
            ErrorLog.logException("Cannot open " + url + ": ", ex, true);
          }
        }
      });
      add(item);
    }
  }

  private static String childText(Element element, String name) {
    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      if (name.equals(child.getName())) {
        String text = child.getTextNormalize();
        return (text.length() > 0) ? text : null;
      }
    }
    return null;
  }
}
