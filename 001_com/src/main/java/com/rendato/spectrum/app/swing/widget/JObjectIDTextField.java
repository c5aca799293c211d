package com.rendato.spectrum.app.swing.widget;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Text field that accepts only digit groups joined by single dots, reverting to the last accepted
 * text otherwise.
 */
public class JObjectIDTextField extends JTextField implements KeyListener {
    
    /**
     * JObjectIDTextField is a text field that is set up for editing Object
     * Identifiers(OIDs). It checks that the text entered for an OID is valid.
     * Valid oids are sequences of numbers separated by decimal points,
     * optionally ending in a decimal point while being typed.
     */

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 1L;

    // String representation of the OID pattern
    private String oidPatternString = new String(
            "^\\d+|(^\\d+\\.)|(^(?:\\d+\\.)+\\d+$)|(^(?:\\d+\\.)+\\d+\\.$)");

    // Compiled pattern for the OID being entered
    private Pattern objectIDPattern;

    // The String representation of the previously entered OID
    private String lastValue;

    /**
     * Build the object ID text field
     * 
     * @param columns
     *            The number of columns the box should be.
     */
    public JObjectIDTextField(int columns) {
        super(columns);
        // The field is its own key listener, so every key release is checked.
        this.addKeyListener(this);
        // With matches(), accepted are "1", "1.", "1.3.6" and "1.3.6."; rejected are ".1", "1..2"
        // and "1.a".
        objectIDPattern = Pattern.compile(oidPatternString);
        // Empty text counts as valid, so a bad first keystroke reverts to "".
        lastValue = new String("");
        // Drag and drop is disabled for this field.
        this.setDragEnabled(false);
    }

    // Key events that we will react to. nop
    public void keyPressed(KeyEvent e) {}

    // Capture typed keys to ensure the OID is correct
    public void keyReleased(KeyEvent e) {

        // Grab the text entered currently in the box
        String text = getText();
        // Checked on release, after the key has changed the text; the whole text is tested, not
        // just the new character.
        checkValue(text);
    }

    // Nop
    public void keyTyped(KeyEvent e) {}

    /**
     * Checks the input in the field as a whole; if it isn't a valid OID,
     * the field reverts to the last good value.
     * 
     * @param text
     *            The text of this field
     */
    public void checkValue(String text) {
        // If the text isn't empty
        if (!text.equals("")) {
            // Match the text against the OID pattern
            Matcher matcher = objectIDPattern.matcher(text);

            // If it matches
            if (matcher.matches()) {
                // Save the last good value, so we can reference back to it
                lastValue = getText();
            }
            // If it doesn't match
            else {
                // Set it to the last good value
                this.setText(lastValue);
            }
        }

        // If it is empty
        else {
            // Save the last good value
            lastValue = getText();
        }
    }

    /**
     * Method that returns the String representation of the OID that is in the
     * JObjectIDTextField.
     * 
     * @return A string that has the OID
     * @throws BadOIDValueException
     *             If the text isn't a valid OID
     */
    public String getObjectIDString() throws BadOIDValueException {
        // Create a String for the OID value returned
        String objectidstring = this.getText();

        // Match the text against the OID pattern
        Matcher matcher = objectIDPattern.matcher(objectidstring);

        // If it matches the pattern
        if (matcher.matches()) {
            // If there is a "." at the end
            if (objectidstring.endsWith(".")) {
                // The trailing dot allowed while typing is dropped: "1.3." returns "1.3".
                int length = objectidstring.length();
                objectidstring = objectidstring.substring(0, length - 1);
            }

            // Return the correct value
            return objectidstring;
        }
        // If the OID has incorrect info
        else {
            // Revert the field to the last good value
            this.setText(lastValue);

            // Signal the bad value
            throw new BadOIDValueException();
        }
    }

    /**
     * oidText must not be null. Invalid text leaves the last good value shown, with no error.
     */
    public void setText(String oidText) {
        // If the text is empty, accept it
        if (oidText.equals("")) {
            // Set it to the new text
            super.setText(oidText);

            // Save the last good value
            lastValue = oidText;
        }
        // If the text isn't blank
        else {
            // Match the new text against the OID pattern
            Matcher matcher = objectIDPattern.matcher(oidText);

            // If it matches
            if (matcher.matches()) {
                // Set the new text
                super.setText(oidText);

                // Save the new last good value
                lastValue = oidText;
            }
            // If it doesn't match, don't save the value
            else {
                // Revert to the previous good value
                super.setText(lastValue);
            }
        }
    }

    /**
     * An exception that can be thrown if the OID value in the
     * JObjectIDTextField is not a valid OID
     */
    public class BadOIDValueException extends Exception {
        /**
         * Generated serial version UID
         */
        private static final long serialVersionUID = 1L;

        /**
         * Construct a default BadOIDValueException
         */
        BadOIDValueException() {
            super("The OID value returned has improper data.");
        }
    }
}
