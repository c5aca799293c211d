// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;
import java.awt.Color;

/** Graph background: colour and an optional image, tiled or placed by style. */
public class TSEBackgroundGraphUI extends TSEObjectUI {
    private TSEColor backgroundColor = new TSEColor(Color.white);
    private TSEImage backgroundImage;
    private boolean showing, tiled;
    private int style;
    public TSEColor getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(TSEColor c) { backgroundColor = c; }
    public TSEImage getBackgroundImage() { return backgroundImage; }
    public void setBackgroundImage(TSEImage image) { backgroundImage = image; }
    public boolean isBackgroundImageShowing() { return showing; }
    public void setBackgroundImageShowing(boolean b) { showing = b; }
    public boolean isBackgroundImageTiled() { return tiled; }
    public void setBackgroundImageTiled(boolean b) { tiled = b; }
    public int getBackgroundImageStyle() { return style; }
    public void setBackgroundImageStyle(int s) { style = s; }
}
