/*
 * Wraps a single JTextField in a BorderLayout panel so it can serve as the JTextFieldPanel input
 * of lists such as JInputList. Text, selection, enabling, caret, focus and key/focus listener
 * calls are forwarded to the inner field rather than handled by the panel. As a result, listeners
 * and focus requests reach the component the user actually types into. The field has 15 columns
 * unless a size is given.
 */
package com.rendato.spectrum.app.swing.widget;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A JPanel containing the text filed and other gui components to be incorporated into other JComponents such as JInputList(s).
 */
public class JInputTextField extends JTextFieldPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Created by createPanel; protected so subclasses can reach the real text component.
     */
    protected JTextField inputField;

    public JInputTextField() {
        this(15);
    }

    public JInputTextField(int size) {
        createPanel(size);
    }

    /**
     * Called by the constructor; calling it again adds a further text field to the panel.
     */
    public void createPanel(int size) {
        setLayout(new BorderLayout());

        inputField = new JTextField(size);
        add(inputField, BorderLayout.CENTER);
    }

    @Override
    public String getText() {
        // Returns null until createPanel has created the field, instead of throwing.
        return null == inputField ? null : inputField.getText();
    }

    @Override
    public void setText(String s) {
        inputField.setText(s);
    }

    @Override
    public void selectAll() {
        inputField.selectAll();
    }

    @Override
    public void setEnabled(boolean enabled) {
        inputField.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return inputField.isEnabled();
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        inputField.addKeyListener(listener);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        inputField.addFocusListener(listener);
    }

    @Override
    public void removeFocusListener(FocusListener listener) {
        inputField.removeFocusListener(listener);
    }

    @Override
    public void setCaretPosition(int pos) {
        inputField.setCaretPosition(pos);
    }

    @Override
    public void requestFocus() {
        inputField.requestFocus();
    }

    @Override
    public boolean hasFocus() {
        return inputField.hasFocus();
    }

    /**
     * Exposes the inner field to code that needs a JTextComponent, since the panel itself is not
     * one.
     */
    public JTextComponent getTextInputComponent() {
        return inputField;
    }
}
