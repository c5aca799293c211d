package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Verifies the data in a JTextField (or descendent).
 * The text is trimmed (unless trimWhiteSpace is set to false).
 * If the text's length is 0, verification passes only if allowEmptyString is true.
 * Otherwise verifyText decides; on failure an error message appears.
 */
public abstract class NumberInputVerifier extends TrimmableInputVerifier {
    protected String fieldTitle;
    protected boolean allowEmptyString = false;
    protected boolean verifying = false;

    public NumberInputVerifier() {
        this(null, false);
    }
    /**
     * Only a null title gets the resource default; an empty title is kept.
     */
    public NumberInputVerifier(String fieldTitle, boolean allowEmptyString) {
        if (fieldTitle == null)
            fieldTitle = ResourceManager.getString(NumberInputVerifier.class, "input", null);
        this.fieldTitle = fieldTitle;
        this.allowEmptyString = allowEmptyString;
    }

    /**
     * Returns an error message, or null if the text is valid.
     * May throw an exception if the text is not valid.
     */
    protected abstract String verifyText(String text) throws Throwable;

    /**
     * Subclasses may override this to look up the "invalid" message under another class.
     */
    protected Class getErrorClass() { return this.getClass(); }

    public void setFieldTitle(String s) {
        fieldTitle = s;
    }
    public String getFieldTitle() {
        return fieldTitle;
    }

    /**
     * Any value other than "true", ignoring case, sets this to false.
     */
    public void setAllowEmptyString(String s) {
        allowEmptyString = Boolean.valueOf(s).booleanValue();
    }
    public String getAllowEmptyString() {
        return Boolean.toString(allowEmptyString);
    }

    public boolean shouldYieldFocus(JComponent input) {
        // errors are reported by verify(); focus is always released
        return true;
    }

    /**
     * Empty text is decided by allowEmptyString alone. Other text is valid only when verifyText
     * returns null without throwing.
     */
    public boolean verify(JComponent input) {
    	// Avoid re-entrant verification while the error dialog is showing.
        if (verifying)
            return true;

        boolean result = false;

        if (input instanceof JTextField) {
            JTextField tf = (JTextField)input;
            String text = trimWhiteSpace() ? tf.getText().trim() : tf.getText();
            String errMsg = null;
            if (text.length() == 0) {
                result = allowEmptyString;
            }
            else {
                try {
                    errMsg = verifyText(text);
                    if (errMsg == null)
                        // No error means success
                        result = true;
                }
                catch (Throwable e) {
                    // Error occurred - result is still false
                }
            }

            if (!result) {
                // Set before the modal dialog, so that verify calls triggered by its focus changes
                // pass at once.
                verifying = true;
                // An exception or a null message falls back to the generic "invalid" message with
                // the offending text.
                if (errMsg == null)
                    errMsg = ResourceManager.formatString(getErrorClass(), "invalid", new Object[] {text}, null);
                // the error dialog is shown only if error messages are enabled
                if (isShowErrorMessage()) {
                	WindowUtils.showMessageDialog(tf, errMsg, ResourceManager.formatString(NumberInputVerifier.class, "title", new Object[] {fieldTitle}, null), JOptionPane.OK_OPTION);
                }
                verifying = false;
            }
        }

        return result;
    }

}
