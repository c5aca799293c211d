/*
 * Edits a password cell in one of two ways. In a table, getTableCellEditorComponent opens a modal
 * dialog whose save handler checks the entries and stores the result in dialogPassword, which both
 * classes share; cancel leaves that field null. In a panel, setupPanel places paired password
 * fields that stopCellEditing checks in the same way. getCellEditorValue returns the dialog result
 * first, then falls back to the panel fields. The encryption setting decides whether the value is
 * read through getEncryptedPassword or getNewPassword.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JPasswordFields;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A cell editor for entering and encrypting a password.
 */
public class PasswordCellEditor extends AbstractPanelCellEditor {
    private static final long serialVersionUID = 1L;
    /** Border around the password fields. */
    private static final int BORDER = 10;

    // encryption types

    /** Do not encrypt the value */
    private static final int NO_ENCRYPT  = 0;
    /** Encrypt the value using MD5 */
    private static final int MD5_ENCRYPT = 1;

    /** Fields to enter the password in when editing in the panel. */
    private JPasswordFields passwordFields;


    /**
     * Specialized dialog to enter the password in.
     */
    private class PasswordEditorDialog extends DDialog implements ActionListener {
        private static final long serialVersionUID = 1L;

        /** Button to save (commit) the value. */
        private JButton saveBtn;

        /** Button to cancel editing the value and revert the cell back to blank. */

        private JButton cancelBtn;

        /** Fields to enter the password in. */

        private JPasswordFields passwdFields;

        /** The standard vertical gap */
        private final int VERTICAL_GAP = 10;

        /** Layout sizes */
        private final double[][] SIZES = {
                {VERTICAL_GAP, TableLayout.FILL, VERTICAL_GAP},
                {VERTICAL_GAP, TableLayout.PREFERRED, VERTICAL_GAP, TableLayout.PREFERRED, VERTICAL_GAP} // rows
        };


        PasswordEditorDialog(Component parent) {
            // The final true makes the dialog modal, so setVisible(true) in
            // getTableCellEditorComponent does not return until this dialog is disposed.
            super(JOptionPane.getFrameForComponent(parent), ResourceManager.getString(PasswordCellEditor.class, "editPassword"), true);

            // SIZES puts gaps around one fill column, with the password fields in row 1 and the
            // buttons in row 3, matching the "1, 1" and "1,3" constraints below.
            getContentPane().setLayout(new TableLayout(SIZES));

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, VERTICAL_GAP, VERTICAL_GAP));
            saveBtn = new JButton(StandardLabels.SAVE);
            saveBtn.addActionListener(this);
            btnPanel.add(saveBtn);
            cancelBtn = new JButton(StandardLabels.CANCEL);
            cancelBtn.addActionListener(this);
            btnPanel.add(cancelBtn);

            passwdFields = new JPasswordFields(null, false);

            passwdFields.grabFocus();
            passwdFields.setCaretPosition(0);
            // Takes the font of the table that opened the dialog, so typed text matches the cell
            // text.
            passwdFields.setFont(parent.getFont());
            passwdFields.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));
            passwdFields.addActionListener(this);

            Container content = getContentPane();
            content.add(passwdFields, "1, 1");
            content.add(btnPanel, "1,3");

            pack();
            setLocationRelativeTo(parent);
        }

        /**
         * Save closes the dialog only when the input passes both checks. Cancel closes it without
         * setting dialogPassword, so the deferred task in getTableCellEditorComponent fires a
         * cancel.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == saveBtn) {
                String value = passwdFields.getText();
                // Only an empty string raises the no-password error. A null text skips to the
                // match check. On either error the dialog stays open.
                if (null != value &&  0 == value.length()) {
                    passwdFields.showNoPasswordErrorDialog(this.passwdFields.getParent());
                } else if (!passwdFields.getPasswordsMatch()) {
                    passwdFields.showPasswordErrorDialog(this.passwdFields.getParent());
                } else {
                    // Writes the outer editor's field, which is read after the modal setVisible
                    // call returns.
                    dialogPassword = (encryption == MD5_ENCRYPT ? passwdFields.getEncryptedPassword()
                            : passwdFields.getNewPassword());
                    // Removes this listener from the fields before the dialog is disposed, on both
                    // the save and the cancel path.
                    passwdFields.removeActionListener(this);
                    Disposer.dispose(this);
                }
            } else if (e.getSource() == cancelBtn) {
                passwdFields.removeActionListener(this);
                Disposer.dispose(this);
            }
        }
    }


    /**
     * The encryption algorithm.
     * Currently only supports MD5 or none.
     */
    private int encryption = NO_ENCRYPT;

    /**
     * The password entered in the PasswordEditorDialog. Will be null if no password is entered or if the edit operation
     * has been canceled.
     */
    private Object dialogPassword = null;

    /**
     * Sets the encryption type.
     *
     * @param s the encryption type, or none if not recognized.
     */
    public void setEncryption(String s) {
        // Matching ignores case and surrounding spaces, so " MD5 " selects MD5. Any other value
        // leaves the current setting unchanged.
        if (null != s && "md5".equals(s.toLowerCase(Locale.ENGLISH).trim())) {
            this.encryption = MD5_ENCRYPT;
        }
    }

    /**
     * Returns the encryption type.
     *
     * @return The encryption type.
     */
    public String getEncryption() {
        // Returns "MD5" or an empty string, not the text that was passed to setEncryption.
        return encryption == MD5_ENCRYPT ? "MD5" : "";
    }

    /** @see com.rendato.spectrum.app.swing.table.render.AbstractPanelCellEditor#setupPanel */
    protected void setupPanel(Object value, RenderContext context, JPanel panel, Font font, Color backGround, boolean inTable) {
        // Each call replaces the fields. getCellEditorValue, stopCellEditing and cancelCellEditing
        // all read this latest instance.
        passwordFields = new JPasswordFields(null, false);
        passwordFields.setForeground(Color.black);
        passwordFields.setBackground(backGround);

        passwordFields.grabFocus();
        passwordFields.setCaretPosition(0);
        passwordFields.setFont(font);

        // Only outside a table do the fields get padding and report their actions to this editor.
        if (!inTable) {
            passwordFields.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));
            passwordFields.addActionListener(this);
        }

        panel.add(passwordFields);
    }

    /** @see javax.swing.AbstractCellEditor#cancelCellEditing */
    public void cancelCellEditing() {
        super.cancelCellEditing();
        // Needs setupPanel to have run first, since passwordFields is used here without a null
        // check.
        passwordFields.removeActionListener(this);
    }

    /**
     * @see javax.swing.AbstractCellEditor#getCellEditorValue
     * @return Determines the cell editor new value.
     */
    public Object getCellEditorValue() {
        // Gives a dialog result precedence. Otherwise it reads the panel fields. It returns null
        // when neither exists.
        Object pw = null;
        if (null != dialogPassword) {
           pw = dialogPassword ;            
        } else if (null != passwordFields) {           
            passwordFields.removeActionListener(this);
            // With MD5 selected the value comes from getEncryptedPassword, otherwise the new
            // password is returned as entered.
            pw = (encryption == MD5_ENCRYPT ? passwordFields.getEncryptedPassword()
                    : passwordFields.getNewPassword());
        }

        return pw;
    }

    /** @see javax.swing.AbstractCellEditor#stopCellEditing */
    public boolean stopCellEditing() {
        // Uses the same checks as the dialog's save button. Returning false keeps the editor
        // active after showing the error.
        boolean returnvalue = false;
        String value = passwordFields.getText();
        if (null != value &&  0 == value.length()) {
            passwordFields.showNoPasswordErrorDialog(this.passwordFields.getParent());
        } else if (!passwordFields.getPasswordsMatch()) {
            passwordFields.showPasswordErrorDialog(this.passwordFields.getParent());
        } else {
            fireEditingStopped();
            returnvalue = true;
        }
        return returnvalue;
    }


    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // Clears any result from an earlier dialog, so a cancel now cannot commit an old password.
        dialogPassword = null;
        PasswordEditorDialog dialog = new PasswordEditorDialog(table);
        dialog.setVisible(true);
        // An empty placeholder is returned to the table, because the entry has already happened in
        // the dialog.
        JTextField text = new JTextField();

        // Deferred so the stop or cancel fires after the table has finished starting the edit and
        // has registered as this editor's listener. Firing it here would reach no table.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (null != dialogPassword) {
                    // The table then calls getCellEditorValue, which returns dialogPassword.
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            }
        });

        return text;
    }
}
