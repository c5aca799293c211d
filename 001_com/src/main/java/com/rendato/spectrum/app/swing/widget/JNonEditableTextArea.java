package com.rendato.spectrum.app.swing.widget;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.text.Document;

/**
 * JTextArea component that is non-editable and special caret handling.
 *
 */
public class JNonEditableTextArea extends JTextArea 
{

    /**
     * Unique serial identifer
     */
    private static final long serialVersionUID = 1L;
    
    /** The SafeCaret used in this panel */
    private SafeCaret caret;
    
    /** Flag indicating whether the caret adjusts visibility when the text is set.
     * Defaults to false.  */
    private boolean adjustVisibility=false;

    /**
     * Creates a non-editable text area.
     */
    public JNonEditableTextArea()
    {
    	// All constructors funnel through the four-argument one, so the caret is set up once.
    	this(null, null, 0, 0);
    }

    /**
     * Creates a "non-editable" text area with the specified text.
     * 
     * @param text of this text area.
     */
    public JNonEditableTextArea(String text)
    {
        this(null, text, 0, 0);
    }
    
    /**
     * Creates a "non-editable" text area with the specified number of rows
     * and columns.
     * 
     * @param rows the number of rows
     * @param columns the number of columns
     */
    public JNonEditableTextArea(int rows, int columns)
    {
        this(null, null, rows, columns);
    }
    
    /**
     * Creates a "non-editable" text area with the specified text, number of rows, 
     * and number of columns. 
     * 
     * @param text of this text area.
     * @param rows the number of rows
     * @param columns the number of columns
     */
    public JNonEditableTextArea(String text, int rows, int columns)
    {
        this(null, text, rows, columns);
    }
    
    /**
     * Creates a "non-editable" text area with the given document model. 
     * 
     * @param doc the document model to use
     */
    public JNonEditableTextArea(Document doc)
    {
        this(doc, null, 0, 0);
    }
    
    /**
     * Creates a "non-editable" text area with the specified text, document
     * storage model, and row and column count. This is the
     * constructor which all other constructors call. 
     * 
     * It sets the JTextArea editable flag to false, and installs
     * a SafeCaret to manage the scrolling when text is set. 
     * 
     * @param text of this text area.
     * @param doc  the document model, or null to create a default document 
     *              model for the text component 
     * @param rows the number of rows
     * @param columns the number of columns
     */
    public JNonEditableTextArea(Document doc, String text, int rows, int columns)
    {
        super(doc, text, rows, columns);
        super.setEditable(false);
    	// Installed after the superclass has set any initial text, so setText sees a null caret
    	// during construction.
    	caret= new SafeCaret();
    	setCaret(caret);
    }
    
    /**
     * Enable or disable the adjustment of the visibility of the text area
     * when the text is set. 
     * 
     * @param adjustVis set to true to adjust or false not to. 
     */
    public void setAdjustVisibility(boolean adjustVis)
    {
        adjustVisibility=adjustVis;
    }
    
    /**
     * Sets the text of this JNonEditableTextArea.
     * 
     * Unless visibility adjustment is enabled, the caret does not adjust
     * the visible area while the text is set.
     * 
     * @param t to set the text to.
     */
    public void setText(String t)
    {
    	// Suppress the caret's scroll while the text is replaced
        if (caret != null && !adjustVisibility)
        {
            // Skipped while caret is still null, as when the superclass constructor sets the
            // initial text.
            caret.setAdjust(false);
        }
        super.setText(t);
        if (caret != null && !adjustVisibility)
        {
            // Restored right after, so only this text replacement runs without adjustment.
            caret.setAdjust(true);
        }

    }
    
    /** {@inheritDoc} */
    @Override
    public void updateUI()
    {
    	// Use the "Label" colors rather than the JTextArea colors to make the text 
    	// area match a JLabel.
        super.updateUI();
        // Applied after super.updateUI so the Label values replace what the UI delegate installed,
        // also after a look-and-feel change.
        LookAndFeel.installColorsAndFont(this,"Label.background", "Label.foreground","Label.font");
    }
    
    /**
     * Method does nothing because setting editable in this class is not allowed. 
     * 
     * @param b unused
     */
    @Override
    public void setEditable(boolean b) {
        // Ignores every call, so editability cannot be changed through this method.
        return;
    }

    /**
     * Method does nothing because this text component is non-editable. 
     * 
     * @param content unused
     */
    @Override
    public void replaceSelection(String content) { 
    	// Text inserted through the selection, as by typing or pasting, is dropped.
    	return;
    }
}
