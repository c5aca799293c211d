/*
 * Callback that is handed a view's XML element by PersistingClonedViewMessage.
 */
package com.rendato.spectrum.app.client.jnlp;

import java.util.EventListener;

import org.jdom.Element;

public interface PersistingClonedViewListener extends EventListener {
  void persistingView(Element viewElement);
}
