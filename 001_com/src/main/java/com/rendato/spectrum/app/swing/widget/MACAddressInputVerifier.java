/*
 * Verifies a JMACAddressTextField by the field's own validity and emptiness checks rather than by
 * parsing text. It passes valid input, or empty input when empty is allowed; otherwise it shows a
 * titled error dialog and returns false. Any other component type fails without a dialog. Focus is
 * always released, so the error is reported but the user is not held in the field.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class MACAddressInputVerifier extends TrimmableInputVerifier {
    protected String fieldTitle;
    protected boolean allowEmptyString = true;
    protected boolean verifying = false;

    public MACAddressInputVerifier() {
        this(null, true);
    }
    public MACAddressInputVerifier(String field_title, boolean allow_empty_string) {
        if (field_title == null || field_title.equals(""))
            field_title = ResourceManager.getString(MACAddressInputVerifier.class, "input", null);
        fieldTitle = field_title;
        allowEmptyString = allow_empty_string;
    }

    public void setAllowEmptyString(boolean b) {
        allowEmptyString = b;
    }


    protected Class getErrorClass() { return this.getClass(); }

    public boolean shouldYieldFocus(JComponent input) {
        return true;
    }

    public boolean verify(JComponent input) {
        if (verifying)
            return true;

        boolean result = false;

        if (input instanceof JMACAddressTextField) {
            JMACAddressTextField mac_field = (JMACAddressTextField)input;
            boolean valid = mac_field.isInputValid();
            boolean empty = mac_field.isEmpty();
            if (valid || (allowEmptyString && empty)) {
                result = true;
            }

            if (!result) {
                verifying = true;
                // getErrorClass lets a subclass supply its own "invalid" message resource.
                String errMsg = ResourceManager.formatString(getErrorClass(), "invalid", null, null);
                WindowUtils.showMessageDialog(mac_field, errMsg, ResourceManager.formatString(MACAddressInputVerifier.class, "title", new Object[] {fieldTitle}, null), JOptionPane.OK_OPTION);
                verifying = false;
            }
        }

        return result;
    }

}
