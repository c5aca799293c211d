package com.rendato.spectrum.app.util.config;

/**
 * A configuration that names the help topic shown for it.
 */
public interface HelpLinkConfig {
  public String getHelpLink();
}
