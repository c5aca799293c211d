/*
 * Callback that is handed a view's XML element by RestoredClonedViewMessage.
 */
package com.rendato.spectrum.app.client.jnlp;

import java.util.EventListener;

import org.jdom.Element;

public interface RestoredClonedViewListener extends EventListener {
  void restoredView(Element viewElement);
}
