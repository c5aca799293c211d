package com.rendato.spectrum.app.util.preferences;

import java.util.EventListener;

/**
 * Told when the value of a preference it was added for changes.
 */
public interface PreferenceListener extends EventListener {
  public void valueChanged(PreferenceEvent e);
}
