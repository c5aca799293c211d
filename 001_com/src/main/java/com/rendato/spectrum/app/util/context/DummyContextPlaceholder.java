package com.rendato.spectrum.app.util.context;

/**
 * Registered for an id to say that no class builds objects for it. ContextFactory treats it as
 * "no class registered", without logging an error.
 */
public final class DummyContextPlaceholder implements Registerable {
  private DummyContextPlaceholder() {
  }
}
