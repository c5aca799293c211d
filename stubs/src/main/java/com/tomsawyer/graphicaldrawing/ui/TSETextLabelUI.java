// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import java.awt.Color;

/** Label look: text colour and font, fill unless transparent, optional border. */
public class TSETextLabelUI extends TSEObjectUI {
    private boolean borderDrawn, transparent = true, antiAliasing = true;
    private int justification;
    private TSEColor borderColor = new TSEColor(Color.black), fillColor = new TSEColor(Color.white), textColor = new TSEColor(Color.black);
    private TSEFont font = new TSEFont("Dialog-plain-10");
    public boolean isBorderDrawn() { return borderDrawn; }
    public void setBorderDrawn(boolean b) { borderDrawn = b; }
    public TSEColor getBorderColor() { return borderColor; }
    public void setBorderColor(TSEColor c) { borderColor = c; }
    public TSEColor getFillColor() { return fillColor; }
    public void setFillColor(TSEColor c) { fillColor = c; }
    public TSEColor getTextColor() { return textColor; }
    public void setTextColor(TSEColor c) { textColor = c; }
    public TSEFont getFont() { return font; }
    public void setFont(TSEFont f) { if (null != f) font = f; }
    public boolean isTransparent() { return transparent; }
    public void setTransparent(boolean b) { transparent = b; }
    public void setTextAntiAliasingEnabled(boolean b) { antiAliasing = b; }
    public boolean isTextAntiAliasingEnabled() { return antiAliasing; }
    public int getJustification() { return justification; }
    public void setJustification(int j) { justification = j; }
    public boolean isAnnotationEditable() { return true; }
}
