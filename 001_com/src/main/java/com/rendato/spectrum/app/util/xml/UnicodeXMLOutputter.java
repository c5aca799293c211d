package com.rendato.spectrum.app.util.xml;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XMLOutputter that writes UTF-8, so every Unicode character is written as itself rather than as
 * a character reference.
 */
public class UnicodeXMLOutputter extends XMLOutputter {

  public UnicodeXMLOutputter() {
    super(Format.getRawFormat().setEncoding("UTF-8"));
  }

  /**
   * @param indent   indent of each nesting level
   * @param newlines true to start each element on its own line
   */
  public UnicodeXMLOutputter(String indent, boolean newlines) {
    super(newlines
        ? Format.getPrettyFormat().setIndent(indent).setEncoding("UTF-8")
        : Format.getRawFormat().setEncoding("UTF-8"));
  }
}
