// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Font;

public class TSEFont implements java.io.Serializable {
    private final Font font;
    public TSEFont(Font font) { this.font = font; }
    /** A name in Font.decode form, e.g. "Tahoma-plain-10". */
    public TSEFont(String name) { this(Font.decode(name)); }
    public Font getFont() { return font; }
}
