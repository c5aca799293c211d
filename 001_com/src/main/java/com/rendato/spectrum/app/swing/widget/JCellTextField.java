package com.rendato.spectrum.app.swing.widget;

import javax.swing.JTextField;

/**
 * The text field the field cell editors put into a table cell; the editor and the dialogs that
 * check its input before closing know it by this type.
 */
public class JCellTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public JCellTextField() {
        super();
    }
}
