/*
 * Window message that holds one XML view element and hands it to persistingView, but only for
 * listeners that implement PersistingClonedViewListener; any other listener is skipped.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

import org.jdom.Element;

public class PersistingClonedViewMessage implements WindowMessage {

  private Element viewElement = null;

  public PersistingClonedViewMessage(Element viewNode) {
    viewElement = viewNode;
  }

  public Object fireMessage(EventListener el) {

    if (el instanceof PersistingClonedViewListener) {
      PersistingClonedViewListener cvl = (PersistingClonedViewListener)el;
      cvl.persistingView(viewElement);
    }

    // The return is null in every case, so callers get no result back.
    return null;
  }
}
