/*
 * Window message that holds one XML view element and passes it to restoredView on
 * RestoredClonedViewListener instances; any other listener type is ignored.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

import org.jdom.Element;

public class RestoredClonedViewMessage implements WindowMessage {

  private Element viewElement = null;

  public RestoredClonedViewMessage(Element viewNode) {
    viewElement = viewNode;
  }

  public Object fireMessage(EventListener el) {
    if (el instanceof RestoredClonedViewListener) {
      RestoredClonedViewListener cvl = (RestoredClonedViewListener)el;
      cvl.restoredView(viewElement);
    }

    // The return is null for every listener.
    return null;
  }
}
