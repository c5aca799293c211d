package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.ParamConfig;

/**

 This class extends ParamConfig as used by AWT/Swing.  The class
 allows a set of parameters to be accessed.

 */

public class TextConfig extends ParamConfig {

  public TextConfig() {
    super();
  }

  /**
   * Private, so copies are made only through clone, which keeps the TextConfig type.
   */
  private TextConfig(TextConfig from) {
    super(from);
  }

  public Object clone() {
    return new TextConfig(this);
  }
}
