package com.rendato.spectrum.app.swing.widget;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Accepts every input and never blocks focus. It only carries the trim and error-message flags,
 * which both default to true.
 */
public class TrimmableInputVerifier extends InputVerifier {
    
    private boolean trimWhiteSpace = true;

    private boolean showErrorMessage = true;

    /**
     * Constructor.
     */
    public TrimmableInputVerifier() {
    	// left blank intentionally
    }

    /**
     * Constructor.
     * @param trimWhiteSpace whether whitespace should be trimmed.
     */
    public TrimmableInputVerifier(boolean trimWhiteSpace) {
        this.trimWhiteSpace = trimWhiteSpace;
    }

    /**
     * Should whitespace be trimmed before verification?
     * @param b true if whitespace should be trimmed. default = true.
     */
    public void setTrimWhiteSpace(boolean b) {
        trimWhiteSpace = b;
    }

    /**
     * Should whitespace be trimmed before verification?
     * @param s true if whitespace should be trimmed. default = true.
     */
    public void setTrimWhiteSpace(String s) {
    	// Only "true", ignoring case, turns trimming on. Null or any other text turns it off.
    	this.trimWhiteSpace = Boolean.valueOf(s);
    }
    
    /**
     * Should whitespace be trimmed before verification?
     * @return true if whitespace should be trimmed. default = true.
     * @see #trimWhiteSpace()
     */
    public String getTrimWhiteSpace() {
    	// Returns "true" or "false", which the String setter reads back unchanged.
    	return Boolean.toString(trimWhiteSpace);
    }

    /**
     * Should whitespace be trimmed before verification?
     * @return true if whitespace should be trimmed. default = true.
     */
    public boolean trimWhiteSpace() {
        return trimWhiteSpace;
    }
    
    /**
     * @see javax.swing.InputVerifier#shouldYieldFocus(javax.swing.JComponent)
     */
    public boolean shouldYieldFocus(JComponent input) {
    	// Always true, so focus can always leave the component.
    	return true;
    }
    
    /**
     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
     */
    public boolean verify(JComponent input) {
    	return true;
    }
    
    public boolean isShowErrorMessage() {
        return showErrorMessage;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }
}
