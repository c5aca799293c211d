package com.rendato.spectrum.app.swing.widget;

/**
 * The IP address field JIPTextFieldCellEditor puts into a table cell. ENTER in the field is
 * passed on to the action listeners, which stop the edit.
 */
public class JCellIPTextField extends JIPTextField {
    private static final long serialVersionUID = 1L;

    public JCellIPTextField() {
        super();
    }
}
