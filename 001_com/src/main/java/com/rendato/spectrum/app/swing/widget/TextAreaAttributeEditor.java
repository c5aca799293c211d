package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeEditor;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Class giving the ability to create and modify a attributes value of type
 * String with multiple lines of text.
 * 
 * Places a JTextArea in a JScrollPane to accomplish this.
 *
 * 
 * @see com.rendato.spectrum.app.util.attribute.AttributeEditor
 */
public class TextAreaAttributeEditor implements AttributeEditor
{
    /**
     * A single text area is reused for every call, so getEditorComponent always returns the same
     * scroll pane, and the value methods ignore their component argument.
     */
    private JTextArea textArea = new JTextArea();

    private JScrollPane scrollPane;

    public TextAreaAttributeEditor()
    {
        // The font is set before the font metrics are read, so the size below matches the
        // displayed text.
        textArea.setFont(UIManager.getFont("Label.font"));
        scrollPane = new JScrollPane(textArea);

        // set preferred size of scrollPane to 5 lines of text and 15 characters wide
        FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
        // The width is 15 'M' glyphs and the height is 5 lines. For example, an 8-pixel M and
        // 16-pixel lines give 120 by 80 pixels.
        scrollPane.setPreferredSize(new Dimension(fm.charWidth('M') * 15, fm.getHeight() * 5));
    }

    /**
     * Returns this TextAreaAttributeEditor's JTextArea inside scrollPane so that
     * the value parameter can be set in the text area.
     * Note that the attrID parameter is not used.
     * 
     * @return JComponent which is the scroll pane holding the JTextArea
     */
    @Override
    public JComponent getEditorComponent(int attrID, Object value)
    {
        // A null value shows as empty text.
        textArea.setText((value != null) ? value.toString() : "");

        // we return a scrollPane instead of textArea, so that the text area can be attached with a scroll bar
        return scrollPane;
    }

    /**
     * Get the text of the JTextArea.
     * Note that the component parameter is not used here, so it can be simply null.
     */
    @Override
    public Object getComponentValue(JComponent component, boolean verifyValue) throws IllegalArgumentException
    {
        return textArea.getText();
    }

    /**
     * Empty this widget's JTextArea.
     */
    @Override
    public void clearComponentValue(JComponent component)
    {
        textArea.setText("");
    }
}
