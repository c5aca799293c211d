package com.rendato.spectrum.app.util.config;

/**
 * Fixed text of a &lt;message&gt; element.
 */
public class Message {
  private String text;

  public Message(String text) {
    this.text = text;
  }

  public String toString() {
    return text;
  }
}
