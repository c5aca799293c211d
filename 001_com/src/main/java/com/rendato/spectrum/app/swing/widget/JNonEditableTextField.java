package com.rendato.spectrum.app.swing.widget;

import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.text.Document;

/**
 * Text field that ignores setEditable and replaceSelection, uses a SafeCaret, and takes Panel
 * colors with no border.
 */
public class JNonEditableTextField extends JTextField 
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
     * Creates a non-editable text field.
     */
    public JNonEditableTextField()
    {
    	// All constructors funnel through the three-argument one.
    	this(null, null, 0);
    }

    /**
     * Creates a "non-editable" text field with the specified text.
     * 
     * @param text of this text field.
     */
    public JNonEditableTextField(String text)
    {
        this(null, text, 0);
    }
    
    /**
     * Creates a "non-editable" text field with the specified number of columns.
     * 
     * @param columns the number of columns
     */
    public JNonEditableTextField(int columns)
    {
        this(null, null, columns);
    }
    
    /**
     * Creates a "non-editable" text field with the specified text and number of 
     * columns. 
     * 
     * @param text of this text field.
     * @param columns the number of columns
     */
    public JNonEditableTextField(String text, int columns)
    {
        this(null, text, columns);
    }
    
    /**
     * Creates a "non-editable" text field with the specified text, document
     * storage model, and column count. This is the
     * constructor which all other constructors call. 
     * 
     * It sets the JTextField editable flag to false, and installs
     * a SafeCaret to manage the scrolling when text is set. 
     * 
     * @param text of this text field.
     * @param doc  the document model, or null to create a default document 
     *              model for the text component 
     * @param columns the number of columns
     */
    public JNonEditableTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
        super.setEditable(false);
    	// Installed after the superclass has set any initial text, so setText must cope with a
    	// null caret.
    	caret= new SafeCaret();
    	setCaret(caret);
    }
    
    /**
     * Enable or disable the adjustment of the visibility of the text field
     * when the text is set. 
     * 
     * @param adjustVis set to true to adjust or false not to. 
     */
    public void setAdjustVisibility(boolean adjustVis)
    {
        adjustVisibility=adjustVis;
    }
    
    /**
     * Sets the text of this JTextField.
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
            // Skipped while caret is still null during construction.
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
    	// Use the "Panel" colors rather than the JTextField colors and drop
    	// the border so the field blends into its panel.
        super.updateUI();
        // The font comes from the text field defaults but the colors from Panel; applied after
        // super.updateUI so they replace the UI delegate's.
        LookAndFeel.installColorsAndFont(this,"Panel.background", "Panel.foreground","TextField.font");
        // Cleared on every updateUI, so a look-and-feel change does not bring the border back.
        setBorder(null);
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
    	// Typed or pasted text is dropped.
    	return;
    }
}
