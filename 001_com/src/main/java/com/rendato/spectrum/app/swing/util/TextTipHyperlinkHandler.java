/*
 * Opens a TextTipWindow at the point where a hyperlink is activated. The window shows text
 * resolved through ResourceManager and uses a width that may be set as a percentage of the screen
 * width.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.swing.window.TextTipWindow;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

public class TextTipHyperlinkHandler implements HyperlinkHandler {

    private String text;
    /**
     * The value -1 stays in place until setWidth succeeds, and it is passed on to TextTipWindow
     * unchanged.
     */
    private int preferredWidth = -1;

    @Override
    public void hyperlinkActivated(Component source, RenderContext context, Point point) {
        new TextTipWindow(source, text, point.x, point.y, preferredWidth);
    }

    public void setText(String text) {
        // The resolved string is stored, so getText returns that string rather than the key that
        // was passed in.
        this.text = ResourceManager.getString(text, null);
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the preferred width as a percentage of the screen width.
     */
    public void setWidth(String s) {
        try {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            preferredWidth = Integer.parseInt(s);
            // For example, "50" on a screen 1920 pixels wide gives 960. If parsing or reading the
            // screen size fails, the old width is kept and the stack trace is printed.
            preferredWidth = (int) (screen.width * ((float) preferredWidth / 100.0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getWidth() {
        return "";
    }
}
