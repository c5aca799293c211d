package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.treetable.JAttributeTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldCellEditRenderer;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.lang.SystemUtils;

/**
 * A table or table tree cell renderer for rendering the content of an attribute with a wrap-around
 * text field.
 */
public class TextAreaCellRenderer extends JHTMLPane implements FieldCellRenderer,
    TemplateConfigurableField, FieldCellEditRenderer {

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    /**
     * For serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * The border to use for cells that don't have the focus.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Built once, by the first constructor, and shared by every instance. Its href 'startEditing'
     * is the value isPointInEditComponent looks for.
     */
    protected static String SET_HYPERLINK;

    /**
     * Shared by every instance and overwritten on each isPointInEditComponent call.
     */
    private static Point reusablePoint = new Point(0, 0);

    /*
     * Configuration information for an attribute in each cell.
     */
    protected SwingTemplateConfig cellConfig;

    /*
     * Whether the attribute value in each cell is authorized for display to
     * the current user.
     */
    protected boolean authorized = false;

    /*
     * The color configuration to use.
     */
    protected CellColorConfig colorConfig = null;

    /**
     * The full text of the text area. This is only needed when it has been truncated.
     */
    private String fullText;

    /**
     * Whether the text in this cell was truncated during rendering.
     */
    protected boolean truncated = false;

    protected boolean isEditable = false;
    private boolean isHtml = false;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public TextAreaCellRenderer() {

        // All configuration will be set by setFieldConfig().
        cellConfig = null;

        // Add a hyperlink to begin edits
        if (SET_HYPERLINK == null) {
            SET_HYPERLINK = "&nbsp;&nbsp;<a href='startEditing'><font color=\"" +
                JHTMLLabel.COLOR_LINK_NORMAL + "\">" +
                ResourceManager.getString(
                    "com.rendato.spectrum.app.swing.table.render.set", null) + "</font></a>";
        }
    }

    /*
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Only the width is capped at 600; the height is the pane's own.
        if (d.width > 600) {
            d.width = 600;
        }

        return d;
    }

    // ------------------------------------------------------------------------
    // Implementation Methods
    // ------------------------------------------------------------------------

    /*
     * @see FieldCellRenderer#getFieldCellRendererComponent
     */
    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context,
        Object value, boolean isSelected, boolean hasFocus) {

        // Set the font
        setFont(fc.getFont());

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

        // Obtain coloring for the cell. Selected cells have the table's
        // selection color. Unselected cells have their specified color,
        // or the table's alternating row colors.
        TableRendererUtilities.renderColors(this, context, fc, isSelected);

        // This must be set before the text is rendered, because setText reads it to decide whether
        // to append the edit link. A null value never gets the link.
        isEditable = (value != null && fc.isCellEditable(context));

        // Set value and icon for the cell.
        if (authorized) {
            boolean viewable = fc.isCellViewable(context);
            if (viewable) {
                TableRendererUtilities.renderTextAndIcon(this, context, value);
            } else {
                // A viewable check that fails shows the no-access label instead of the value.
                setText(StandardLabels.NO_ACCESS);
            }
        } else {
            // Unauthorized. Don't set any text or icon.
            setText("");
        }

        return this;
    }

    /*
     * @see TableCellRender#getTableCellRendererComponent
     */
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
        boolean hasFocus, int row, int column) {

        // Set the font
        setFont(table.getFont());

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

        // The table model must be an AttributeTableModel, or this cast throws.
        AttributeTableModel tableModel = (AttributeTableModel) table.getModel();
        TableModelRenderContext renderContext = tableModel.getRenderContext();
        // This render context belongs to the model. getMaxTAHeight later points it at other
        // columns, so its indices do not stay on this cell.
        renderContext.setColumnIndex(column);
        renderContext.setRowIndex(row);

        // Obtain coloring for the cell. Selected cells have the table's
        // selection color. Unselected cells have their specified color,
        // or the table's alternating row colors.
        TableRendererUtilities.renderColors(this, renderContext, table, isSelected);

        // This must be set before renderTextAndIcon for the same reason: setText appends
        // SET_HYPERLINK only when it is true.
        isEditable = (obj != null && table.isCellEditable(row, column));

        // Set value and icon for the cell.
        if (authorized) {
            boolean viewable = true;
            if (table instanceof JAttributeTreeTable) {
                viewable = ((JAttributeTreeTable) table).isCellViewable(renderContext);

            } else if (table instanceof JAttributeTable) {
                viewable = ((JAttributeTable) table).isCellViewable(renderContext);

            }
            if (viewable) {
                TableRendererUtilities.renderTextAndIcon(this, renderContext, obj);
            } else {
                setText(StandardLabels.NO_ACCESS);
            }
        } else {
            // Unauthorized. Don't set any text or icon.
            setText("");
        }

        int w = table.getColumnModel().getColumn(column).getWidth();
        // Size the pane to the column width so the text rewraps, then grow the
        // row height if the wrapped text needs more room.
        setSize(w - 1, 2000); // 2000 is just a buffer.
        int heightWanted = (int) getPreferredSize().getHeight();

        // Only if not currently that height
        if (heightWanted != table.getRowHeight(row)) {
            // Only if it wants extra space
            if (heightWanted > table.getRowHeight()) {
                // Only if other columns don't want even bigger
                if (heightWanted > getMaxTAHeight(table, row, column, renderContext)) {
                    table.setRowHeight(row, heightWanted);
                }
            }
        }

        // If the text was truncated (indicated by a "..." in the rendering)
        // set the full text as the tooltip.
        fullText = null;
        if (truncated) {
            // This is the raw value's text, not the wrapped markup. When not truncated it stays
            // null, so no tooltip is shown.
            fullText = obj != null ? obj.toString() : null;
        }

        return this;
    }

    /**
     * A null str returns null, a null newLineStr uses the platform line separator, and a
     * wrapLength below 1 becomes 1. For example, wrap("aaa bbb ccc", 5, "|", true) gives "aaa |bbb
     * |ccc"; the space stays before each break.
     */
    public static String wrap(String str, int wrapLength, String newLineStr, boolean wrapLongWords) {
        if (str == null) {
            return null;
        }

        if (newLineStr == null) {
            newLineStr = SystemUtils.LINE_SEPARATOR;
        }

        if (wrapLength < 1) {
            wrapLength = 1;
        }

        int inputLineLength = str.length();
        int offset = 0;

        StringBuffer wrappedLine = new StringBuffer(inputLineLength + 32);

        while (inputLineLength - offset > wrapLength) {
            // Only one leading space is skipped at a break point.
            if (str.charAt(offset) == ' ') {
                offset++;
            }

            // The break falls after the last space at or before offset + wrapLength. No such space
            // after offset means a single word is longer than the limit.
            int spaceToWrapAt = str.lastIndexOf(' ', wrapLength + offset);

            if (++spaceToWrapAt > offset) {
                // normal case
                wrappedLine.append(str.substring(offset, spaceToWrapAt));
                wrappedLine.append(newLineStr);
                offset = spaceToWrapAt;
            } else {
                // really long word or URL
                if (wrapLongWords) {
                    // wrap really long word one chunk at a time
                    wrappedLine.append(str.substring(offset, wrapLength + offset));
                    wrappedLine.append(newLineStr);
                    offset += wrapLength;
                } else {
                    // do not wrap really long word, just extend beyond limit
                    spaceToWrapAt = str.indexOf(' ', wrapLength + offset);
                    // If no space follows the long word, the rest of the string is appended
                    // unbroken and the loop ends.
                    if (++spaceToWrapAt > 0) {
                        wrappedLine.append(str.substring(offset, spaceToWrapAt));
                        wrappedLine.append(newLineStr);
                        offset = spaceToWrapAt;
                    } else {
                        wrappedLine.append(str.substring(offset));
                        offset = inputLineLength;
                    }
                }
            }
        }

        // Whatever is left in line is short enough to just pass through
        wrappedLine.append(str.substring(offset));

        return wrappedLine.toString();
    }

    /**
     * Given a particular row and column, figure out the maximum TA height that is needed to
     * display this row given all the individual TextAreas in all other columns. Note that this
     * renderer just wants the max height of all the other cells, so calling this while keeping
     * this column's cell at a non-max won't change the result. Therefore, we don't have to turn
     * off one TextArea and on another. Just try them all at whatever width and take the max.
     * 
     * @param table The table in which these cells are displayed on screen.
     * @param row The current row, as it is displayed on screen, which is what getCellRenderer()
     *            expects.
     * @param thisColumn The column - for this table, not row context - that we want to know the
     *            max height of the other TextArea's.
     * @param renderContext The RenderContext to use to render the other text area cells.
     * @return The height that the tallest other TextArea needs at its current width.
     */
    private int getMaxTAHeight(JTable table, int row, int thisColumn,
        TableModelRenderContext renderContext) {
        // If no other column uses a TextAreaCellRenderer, -1 is returned, so any wanted height
        // beats it.
        int max = -1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i != thisColumn) {
                TableCellRenderer renderer = table.getCellRenderer(row, i);
                if (renderer instanceof TextAreaCellRenderer) {
                    TextAreaCellRenderer ta = (TextAreaCellRenderer) renderer;

                    renderContext.setRowIndex(row);
                    renderContext.setColumnIndex(i);

                    int w = table.getColumnModel().getColumn(i).getWidth();
                    // Other cells are measured at their full column width, while this cell is
                    // sized at w - 1.
                    ta.setSize(w, 2000);

                    // Rendering with the real editable flag lets the appended edit link count
                    // toward the measured height.
                    ta.isEditable = table.isCellEditable(row, i);

                    TableRendererUtilities.renderTextAndIcon(ta, renderContext,
                        table.getValueAt(row, i));

                    // Now what's the height of this TA?
                    int height = (int) ta.getPreferredSize().getHeight();

                    if (height > max) {
                        max = height;
                    }
                }
            }
        }

        return max;
    }

    /*
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    public void setBackground(Color c) {
        // Colors are compared by reference, so an equal but distinct Color still clears the cached
        // prevText.
        if (c != getBackground()) { // invalidate the cached prevText
            prevText = null;
        }

        super.setBackground(c);
    }

    /*
     * @see java.awt.Component#setForeground(java.awt.Color)
     */
    public void setForeground(Color c) {
        if (c != getForeground()) { // invalidate the cached prevText
            prevText = null;
        }

        super.setForeground(c);
    }

    /*
     * @see TemplateConfigurableField#setFieldConfig
     */
    public void setFieldConfig(SwingTemplateConfig fieldConfig, ApplicationContext context) {
        this.cellConfig = fieldConfig;

        // Whether the user is authorized to view this attribute.
        this.authorized = true;
        if (fieldConfig != null) {
            AuthConstraint constraint = fieldConfig.getAuthConstraint();
            if (constraint != null) {
                this.authorized = constraint.isUserAuthorizedFor(context);
            }
        }
    }

    /*
     * @see TemplateConfigurableField#getFieldConfig
     */
    public SwingTemplateConfig getFieldConfig() {
        return this.cellConfig;
    }

    public void setColorConfig(CellColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    public CellColorConfig getColorConfig() {
        return colorConfig;
    }

    public void setIcon(Icon i) {
        // Ignore - text area doesn't show icon
    }

    /*
     * (non-JavaDoc)
     * @see javax.swing.JLabel#getIcon()
     * @return null
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Wraps each line of the text, converts links to anchor tags and appends
     * the edit hyperlink when the cell is editable.
     * 
     * @param t The text to add.
     */
    public void setText(String t) {

        // First, make sure we have wrapped the lines

        StringBuffer wrappedText = new StringBuffer();

        if (t != null) {
            // Split on line feeds and on <br/> or <br> tags.
            String[] slines = t.split("\n|<br/>|<br>");

            for (int i = 0; i < slines.length; i++) {

                String aLine = null;

                if (isHtml) {
                    // Lines longer than 100 characters are broken. In HTML mode the break is
                    // "<br>"; otherwise it is the platform line separator.
                    aLine = wrap(slines[i], 100, "<br>", true);
                } else {
                    aLine = wrap(slines[i], 100, null, true);
                }

                // Anchors are made after wrapping, so wrap breaks can land inside an href.
                // removeBreaksOnAnchor must run next to strip them.
                aLine = makeAnchorsFromLinks(aLine, false, !isHtml);
                aLine = removeBreaksOnAnchor(aLine);

                wrappedText.append(aLine);
                wrappedText.append("<br>");
            }
        }

        t = wrappedText.toString();

        if (isEditable) {
            t = t + SET_HYPERLINK;
        }

        super.setText(t);

        // If the text was truncated, it will contain the "..." string.
        truncated = (t != null && t.indexOf("...") >= 0);
    }

    /*
     * Removes line breaks inserted by wrapping from inside anchor tags.
     */
    private String removeBreaksOnAnchor(String str) {
        StringBuffer sb = new StringBuffer();

        // For href equal to some two quotes
        if (str.indexOf("<br>") >= 0) {
            Pattern p = Pattern.compile("href\\s*=\\s*\"(.*?)\"");
            Matcher m = p.matcher(str);

            String url = null;
            boolean replaced = false;
            while (m.find()) {
                url = m.group(1);
                url = url.replaceAll("<br>", "");
                // The double-quoted href is written back without its quotes.
                m.appendReplacement(sb, "href=" + url);
                replaced = true;
            }

            if (replaced) {
                m.appendTail(sb);
                str = sb.toString();
            }
        }

        // For href equal to some single quotes
        if (str.indexOf("<br>") >= 0) {
            sb = new StringBuffer();
            Pattern p = Pattern.compile("href\\s*=\\s*'(.*?)'");
            Matcher m = p.matcher(str);

            String url = null;
            boolean replaced = false;
            while (m.find()) {
                url = m.group(1);
                url = url.replaceAll("<br>", "");
                m.appendReplacement(sb, "href='" + url + "'");
                replaced = true;
            }

            if (replaced) {
                m.appendTail(sb);
                str = sb.toString();
            }
        }

        // For href equal to anything
        if (str.indexOf("<br>") >= 0) {
            // The greedy match spans from the first "<a" to the last "href=" in the line. Breaks
            // inside that span become spaces.
            Pattern p = Pattern.compile("<a(.*)href=");
            Matcher m = p.matcher(str);

            String atag = null;
            boolean replaced = false;
            sb = new StringBuffer();
            while (m.find()) {
                atag = m.group(0);
                atag = atag.replaceAll("<br>", " ");
                m.appendReplacement(sb, atag);
                replaced = true;
            }

            if (replaced) {
                m.appendTail(sb);
                str = sb.toString();
            }
        }

        return str;
    }

    /**
     * Returns the full text for the component as its tooltip.
     */
    public String getToolTipText(MouseEvent event) {
        return fullText;
    }

    /**
     * Returns whether this renderer truncated the text it has rendered.
     * 
     * @return true if the text is truncated, false otherwise.
     */
    public boolean isTruncated() {
        return truncated;
    }

    /**
     * Sets the full text for the component, so it can be displayed when a
     * tooltip is needed.
     * 
     * @param t The full text represented by this renderer.
     */
    public void setFullText(String t) {
        this.fullText = t;
    }

    public boolean isPointInEditComponent(Point p) {
        boolean result = false;

        // Map the point to a document position and check whether it lies
        // inside the injected "startEditing" anchor.

        reusablePoint.x = p.x;
        reusablePoint.y = p.y;

        // A negative position means the point maps to no place in the document.
        int pos = viewToModel(reusablePoint);
        if (pos >= 0) {
            // The document is expected to be an HTMLDocument, since anchors are read from its
            // character attributes.
            HTMLDocument doc = (HTMLDocument) getDocument();

            Element e = doc.getCharacterElement(pos);
            AttributeSet a = e.getAttributes();
            AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);

            // Find our anchor? Is it our <a href='startEditing'>?
            if (anchor != null) {
                String href = (String) anchor.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    // Only the link injected through SET_HYPERLINK counts as the edit component.
                    if (href.equals("startEditing")) { // NON-NLS
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public Component getStartEditComponent() {
        return this;
    }

    public void setHtml(String s) {
        // Only "true" in any letter case enables HTML mode. A null or any other string turns it
        // off.
        isHtml = Boolean.valueOf(s).booleanValue();
    }

    public String getHtml() {
        return Boolean.toString(isHtml);
    }

}
