package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

/**
 * Utility methods for various components.
 *
 */
public class ComponentUtils {

    // The max number of characters to display at once.
    public static final int MAX_CHARS_TO_DISPLAY = 50;

    /**
     * Sets the foreground and background colors on the component.
     * Also sets the opaque property of the component to true.
     *
     * @param component     - The component whose color will be set
     * @param backgroundStr - The background color name, resolved through ColorMap
     * @param foregroundStr - The foreground color name, resolved through ColorMap
     */
    public static void setComponentsColors(Component component, String backgroundStr, String foregroundStr) {
        // A null name gives a null color, which leaves that attribute untouched on the whole
        // subtree.
        Color backgroundColor = (backgroundStr == null ? null : ColorMap.getColor(backgroundStr));
        Color foregroundColor = (foregroundStr == null ? null : ColorMap.getColor(foregroundStr));

        setComponentsColors(component, backgroundColor, foregroundColor);
    }

    /**
     * Recursively sets the colors and opaque properties on the component and all of its
     * contained components.  Be careful with JLabels, TitledBorder, TabbedPanes, and any
     * components that have a background color associated with a "painted border".
     *
     * @param component       - The component whose color will be set
     * @param backgroundColor - The background color to use as a java.awt.Color
     * @param foregroundColor - The foreground color to use, as a java.awt.Color
     */
    public static void setComponentsColors(Component component, Color backgroundColor, Color foregroundColor) {
        // Public callers always get opaque set to true on every JComponent whose background is
        // changed.
        setComponentsColors(component, backgroundColor, foregroundColor, true);
    }

    /**
     * Recursively sets the colors and opaque properties on the component and all of its
     * contained components.  Be careful with JLabels, TitledBorder, TabbedPanes, and any
     * components that have a background color associated with a "painted border".
     *
     * @param component       - The component whose color will be set
     * @param backgroundColor - The background color to use as a java.awt.Color
     */
    private static void setComponentsColors(Component component, Color backgroundColor, Color foregroundColor,
            boolean opaque) {
        // With both colors null nothing is changed and the children are not visited either.
        if (backgroundColor != null || foregroundColor != null) {

            if (backgroundColor != null) {
                // A button that paints its border and has no icon keeps its own background and
                // opacity. Its foreground is still set and its children are still visited.
                if (!(component instanceof AbstractButton) || !(((AbstractButton) component).isBorderPainted()) || ((AbstractButton) component)
                        .getIcon() != null) {
                    if (component instanceof JComponent) {
                        ((JComponent) component).setOpaque(opaque);
                    }
                    component.setBackground(backgroundColor);
                }
            }

            if (foregroundColor != null) {
                component.setForeground(foregroundColor);
            }
            // Every nested Container is visited, so the colors reach the whole subtree, including
            // children of skipped buttons.
            if (component instanceof Container) {
                Component[] children = ((Container) component).getComponents();
                for (int i = 0; i < children.length; ++i) {
                    setComponentsColors(children[i], backgroundColor, foregroundColor, opaque);
                }
            }
        }
    }

    /**
     * Adds the specified Action's for the associated KeyStrokes to the component.
     * Each Action will be added to the component's ActionMap.
     *
     * @param keyStrokes - An array of KeyStrokes used to trigger the actions
     * @param actions    - The actions
     */
    public static void addActionMappings(JComponent comp, KeyStroke[] keyStrokes, Action[] actions) {
        // The bindings fire while the component or any descendant has focus, not only the
        // component itself.
        InputMap im = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap am = comp.getActionMap();
        // Key strokes and actions are paired by index, so actions must be at least as long as
        // keyStrokes.
        for (int i = 0; i < keyStrokes.length; ++i) {
            // The ActionMap key comes from the action's NAME. Two actions with the same NAME share
            // one entry, and the later action then serves both key strokes.
            String name = "com.rendato." + actions[i].getValue(Action.NAME);
            im.put(keyStrokes[i], name);
            am.put(name, actions[i]);
        }
    }

    /**
     * Returns the first parent of the specified component that is an instance
     * of the specified class or null if none is found.
     */
    public static Component getFirstParentComponentOfClass(Component c, Class<?> searchClass) {
        // The start component is tested first, so it is returned itself when it matches.
        Component component = null;
        while (c != null) {
            if (searchClass.isInstance(c)) {
                component = c;
                break;
            }
            c = c.getParent();
        }
        return component;

    }

    /**
     * Matches by identity among direct children only and returns -1 when c is not one of them.
     */
    public static int getComponentIndex(Container container, Component c) {
        int index = -1;
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (container.getComponent(i) == c) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the width that corresponds to the specified screen percentage.
     */
    public static int getWidth(double pct) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // pct is a fraction, not a percent, and the result is truncated. For example, 1280 * 0.95
        // gives 1216.
        return (int) (screen.width * pct);
    }

    /**
     * Returns the height that corresponds to the specified screen percentage.
     */
    public static int getHeight(double pct) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return (int) (screen.height * pct);
    }

    /**
     * Returns the dimension that corresponds to the specified screen percentages.
     */
    public static Dimension getDimension(double widthPct, double heightPct) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new Dimension((int) (screen.width * widthPct), (int) (screen.height * heightPct));
    }

    /**
     * Sets the component's preferred width to the given percentage of
     * the screen width.
     *
     * @param pct - The percentage of screen width. Eg. pass 0.5 to fill 50%.
     */
    public static void setPreferredWidth(JComponent c, double pct, boolean usePreferredHeight) {
        // Without the flag the height is Integer.MAX_VALUE, so the preferred height is effectively
        // unbounded.
        int height = Integer.MAX_VALUE;
        if (usePreferredHeight) {
            height = c.getPreferredSize().height;
        }
        c.setPreferredSize(new Dimension(getWidth(pct), height));
    }

    /**
     * Sets the component's preferred height to the given percentage of
     * the screen height.
     *
     * @param pct               - The percentage of screen height. Eg. pass 0.5 to fill 50%.
     * @param usePreferredWidth - If true, the component's current preferred width will be used
     */
    public static void setPreferredHeight(JComponent c, double pct, boolean usePreferredWidth) {
        // Without the flag the width is Integer.MAX_VALUE, so the preferred width is effectively
        // unbounded.
        int width = Integer.MAX_VALUE;
        if (usePreferredWidth) {
            width = c.getPreferredSize().width;
        }
        c.setPreferredSize(new Dimension(width, getHeight(pct)));
    }

    /**
     * Returns the font height for the font used by the
     * specified component.
     *
     * @param c - The component.
     */
    public static int getFontHeight(Component c) {
        return c.getFontMetrics(c.getFont()).getHeight();
    }

    /**
     * Computes a standard component width based upon the constant max
     * number of characters we want to display and the average character
     * size for the font used by the specified component.
     *
     * @param c - The component for which a standard component
     *            width will be computed.
     * @param s - Not used.
     */
    public static int computeStandardWidth(Component c, String s) {

        // The string argument plays no part. Example: an average of 7 px gives 7 * 50 = 350 px,
        // capped at 95% of a 1920 px screen, which is 1824.
        int aveWidth = computeAveCharWidth(c);
        int maxWidth = aveWidth * ComponentUtils.MAX_CHARS_TO_DISPLAY;

        // Set a max width if just in case that would be smaller than our
        // desired max width.
        int max = ComponentUtils.getWidth(0.95);
        if (maxWidth > max) {
            maxWidth = max;
        }

        return maxWidth;
    }

    /**
     * Computes the average character width for the font used by the specified component.
     */
    public static int computeAveCharWidth(Component c) {
        Font f = c.getFont();
        FontMetrics fm = c.getFontMetrics(f);
        return computeAveCharWidth(fm);
    }

    /**
     * Computes the average character width for the given FontMetrics object.
     */
    public static int computeAveCharWidth(FontMetrics fm) {
        // getWidths covers the first 256 characters, so the average includes characters that are
        // rarely shown. The array is never empty, so the division is defined. Example: a total of
        // 1792 gives 7.
        int[] widths = fm.getWidths();
        int aveWidth = 0;
        for (int i = 0; i < widths.length; i++) {
            aveWidth += widths[i];
        }
        return Math.round(((float) aveWidth / (float) widths.length));
    }

    /**
     * Makes sure the "\n" characters have actual breaks.
     */
    private static String convertToHTML(String s) {
        // Only "\n" is replaced, so a "\r" from "\r\n" stays in the text.
        s = s.replaceAll("\n", "<br>");
        // The check is case-sensitive. Text already starting with "<html>" is not wrapped again,
        // but its newlines are still converted.
        if (!s.startsWith("<html>")) {
            s = "<html>" + s + "</html>";
        }
        return s;
    }

    /**
     * Creates a JHTMLLabel whose preferred width is set to the
     * standard component width
     *
     * @param text - The text to be displayed. Can be null but if non-null, the
     *               toString() method will be used to get the String to display.
     */
    public static JHTMLLabel createFixedWidthLabel(Object text) {
        return createFixedWidthLabel(text, true);
    }

    /**
     * Creates a JHTMLLabel whose preferred width is set to the
     * standard component width
     *
     * @param text - The text to be displayed. Can be null but if non-null, the
     *               toString() method will be used to get the String to display.
     */
    public static JHTMLLabel createFixedWidthLabel(Object text, boolean makeAnchorsFromLinks) {
        String s = (text == null ? "" : text.toString());
        JHTMLLabel l = new JHTMLLabel(true, false);

        // The width comes from the label's font before any text is set.
        int maxWidth = computeStandardWidth(l, s);

        s = convertToHTML(s);
        l.setText(s, makeAnchorsFromLinks);

        //
        // If the preferred size is > than our desired max,
        // then set the preferred width.
        Dimension d = l.getPreferredSize();
        // Only labels wider than the standard width are narrowed. Shorter labels keep their
        // natural width.
        if (d.width > maxWidth) {
            l.setPreferredSize(maxWidth);
        }

        return l;
    }

    /**
     * Creates a JHTMLLabel whose preferred width is set to the
     * given width.
     *
     * @param text  - The text to be displayed. Can be null but if non-null, the
     *                toString() method will be used to get the String to display.
     * @param width - The width to set.
     */
    public static JHTMLLabel createFixedWidthLabel(Object text, int width) {
        return createFixedWidthLabel(text, width, true);
    }

    /**
     * Creates a JHTMLLabel whose preferred width is set to the
     * given width.
     *
     * @param text  - The text to be displayed. Can be null but if non-null, the
     *                toString() method will be used to get the String to display.
     * @param width - The width to set.
     */
    public static JHTMLLabel createFixedWidthLabel(Object text, int width, boolean makeAnchorsFromLinks) {
        String s = (text == null ? "" : text.toString());
        JHTMLLabel l = new JHTMLLabel(true, false);

        int maxWidth = computeStandardWidth(l, s);

        s = convertToHTML(s);
        l.setText(s, makeAnchorsFromLinks);

        //
        // Our desired width should be at least as large as our computed
        // standard width
        if (width < maxWidth) {
            width = maxWidth;
        }

        //
        // Now, if the user desired width is > than the preferred label width,
        // then we only want to use the preferred label width cuz that's how
        // we handle wrapping resp. scrolling.
        int w = l.getPreferredSize().width;
        if (w < width) {
            width = w;
        }
        l.setPreferredSize(width);

        return l;
    }

    /**
     * Returns the font width of 'm' for given component.
     */
    public static int getFontWidth(Component c) {
        // The width of 'm' serves as the column width for the row and column based sizing below.
        return c.getFontMetrics(c.getFont()).charWidth('m');
    }

    /**
     * Sets the preferred size of the container based upon the specified
     * number of rows and columns.  This method is typically used for text
     * components. The preferred size of the container will adjusted such
     * that it is not larger than the total screen size.
     *
     * @param jc      - The container for which to set the preferred size.
     * @param c       - The component to use for computing the width and height.  Typically
     *                these are a text components like a text area.
     * @param numRows - The number of rows the preferred size should support.
     * @param numCols - The number of columns the preferred size should support.
     */
    public static void setPreferredSize(JComponent jc, Component c, int numRows, int numCols) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        // Example: a 16 px line height over 10 rows gives 160. A 9 px 'm' over 40 columns gives
        // 360. Insets are added before the result is clamped to the screen.
        int height = fm.getHeight() * numRows;
        int width = ComponentUtils.getFontWidth(c) * numCols;

        Insets i = jc.getInsets();
        height += (i.top + i.bottom);
        width += (i.left + i.right);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (width > screen.width) {
            width = screen.width;
        }
        if (height > screen.height) {
            height = screen.height;
        }

        jc.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Sets the preferred height of the scroll pane based upon the specified
     * list rows.  The preferred width will be set to 15 times the width of 'm'
     * in the list component font.  The preferred size of the scroll pane
     * will adjusted such that it is not larger than the total screen size.
     *
     * @param jcp     - The scroll pane for which to set the preferred height.
     * @param list    - The list to use for computing the height.
     * @param numRows - The number of rows to support in the preferred height.
     */
    public static void setPreferredHeight(JScrollPane jcp, JList list, int numRows) {
        // The column count is fixed at 15 'm' widths.
        setPreferredSize(jcp, list, numRows, 15);
    }

    /**
     * Sets the preferred size of the scroll pane based upon the specified
     * list rows.  The preferred width of the scroll pane is either computed
     * in conjunction with specified number of columns or the JList's preferred width.
     * The preferred size of the scroll pane will adjusted such that it is not larger
     * than the total screen size.
     *
     * @param jcp     - The scroll pane for which to set the preferred height.
     * @param list    - The list to use for computing the height.
     * @param numRows - The number of rows to support in the preferred height.
     * @param numCols - The number of columns the preferred size should support.
     *                Pass 0 and the width will be the list's pref width
     */
    public static void setPreferredSize(JScrollPane jcp, JList list, int numRows, int numCols) {

        int cellHeight = 0;
        int listWidth = 0;

        ListModel lm = list.getModel();
        // With items present, the row height is taken from the first cell alone, so rows of
        // differing height are not accounted for.
        if (lm != null && lm.getSize() > 0) {
            Rectangle r = list.getCellBounds(0, 0);
            cellHeight = r.height;
            // A column count of zero or less switches to the list's own preferred width.
            if (numCols <= 0) {
                Dimension ps = list.getPreferredSize();
                listWidth = ps.width;
            } else {
                listWidth = ComponentUtils.getFontWidth(list) * numCols;
            }
        } else {
            // With no model or an empty model, the font height stands in for the row height and
            // numCols is used as given, so 0 leaves a width of only the insets.
            FontMetrics fm = list.getFontMetrics(list.getFont());
            cellHeight = fm.getHeight();
            listWidth = ComponentUtils.getFontWidth(list) * numCols;
        }

        Insets i = jcp.getInsets();
        int height = (cellHeight * numRows) + i.top + i.bottom;
        int width = listWidth + i.left + i.right;

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (width > screen.width) {
            width = screen.width;
        }
        if (height > screen.height) {
            height = screen.height;
        }
        jcp.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Resizes the dialog so that the tabs fit on 1 row.  This method will be able to resize
     * the dialog such that the tabs can fit one a single row only if the Tab Layout policy
     * has not been set otherwise by the client.  The default Tab Layout policy is to wrap.
     *
     * @param dialog     - The dialog to resize.
     * @param tabbedPane - The tabbed pane whose dialog will be resized.
     * @return True if the tabs fit onto one row, false otherwise.
     */
    public static boolean sizeDialogToFitTabs(JDialog dialog, JTabbedPane tabbedPane) {
        return sizeDialogToFitTabs(dialog, tabbedPane, 1); // 1 row
    }

    /**
     * Resizes the dialog so that the tabs fit on the given number of rows.  This method will be able
     * to resize the dialog only if the Tab Layout policy has not been set otherwise by the client.
     * The default Tab Layout policy is to wrap.
     *
     * @param dialog         - The dialog to resize.
     * @param tabbedPane     - The tabbed pane whose dialog will be resized.
     * @param targetRunCount - The number of rows to which the tabs must fit to.
     * @return True if the tabs fit onto the target number of rows, false otherwise.
     */
    public static boolean sizeDialogToFitTabs(JDialog dialog, JTabbedPane tabbedPane, int targetRunCount) {

        boolean foundIdealSize = false;

        // A null dialog or tabbed pane changes nothing and returns false.
        if (dialog != null && tabbedPane != null) {

            // We make sure to only do this for the default wrap policy.
            dialog.pack(); // to compute all sizes up front

            // pack runs first so that the run count reflects the packed layout.
            int runCount = tabbedPane.getTabRunCount();
            int tabPolicy = tabbedPane.getTabLayoutPolicy();
            // Tabs that already fit after packing return true without any widening. Only the wrap
            // policy is widened, so any other policy that does not fit returns false.
            foundIdealSize = (runCount <= targetRunCount);
            if (!foundIdealSize && JTabbedPane.WRAP_TAB_LAYOUT == tabPolicy) {

                //
                // Remember the preferred (packed) size. That way we know
                // if we were unsuccessful we can go back to something reasonable.
                Dimension prevSize = dialog.getPreferredSize();
                Dimension currSize = prevSize;

                //
                // Get the screen width. If we hit that, we'll stop.
                int maxWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

                //
                // Now just put a guess in place (incrementing by 25 px) and
                // then have it compute the size until we succeed.
                while (!foundIdealSize) {

                    //
                    // Compute a new width increasing by 25 px.
                    int newWidth = currSize.width + 25;
                    // Example: packed at 400 px on a 1920 px screen, at most 60 steps are tried
                    // (400 + 60 * 25 = 1900). The next step, 1925, ends the search and returns
                    // false.
                    if (newWidth > maxWidth) {
                        dialog.setSize(prevSize);
                        dialog.validate();
                        return foundIdealSize;
                    }

                    //
                    // Set the new size
                    currSize = new Dimension(newWidth, currSize.height);

                    //
                    // Perform a layout so it computes the size for us (num rows)
                    dialog.setSize(currSize);
                    // validate recomputes the tab runs at the new width before they are counted.
                    dialog.validate();

                    //
                    // Success??
                    foundIdealSize = (tabbedPane.getTabRunCount() <= targetRunCount);
                }
            }
        }
        return foundIdealSize;
    }
}
