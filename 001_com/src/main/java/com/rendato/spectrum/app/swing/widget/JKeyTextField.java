/*
 * Reformats its own text as the user types: after each qualifying key release it strips all
 * whitespace, uppercases the rest and inserts a space after every four characters. An inner
 * KeyAdapter holds a reference to the field and does this in keyReleased, so the grouping applies
 * to every typed character. dispose detaches that listener and then hands the field to Disposer.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JTextField;

public class JKeyTextField extends JTextField implements Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * The one key listener that performs the grouping; dispose removes it and sets it to null.
     */
    private InternalKeyListener intKeyListener = new InternalKeyListener(this);

    public JKeyTextField() {
        addKeyListener(intKeyListener);
    }

    /**
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose() {
        removeKeyListener(intKeyListener);
        intKeyListener = null;
        Disposer.defaultDispose(this);
    }

    class InternalKeyListener extends KeyAdapter {
        JKeyTextField field;

        public InternalKeyListener(JKeyTextField f) {
            field = f;
        }

        /**
         * Only letters, digits, backspace, the delete character (\177), '=', '-', '+', space or
         * key code 155 trigger reformatting; other keys leave the text untouched.
         */
        public void keyReleased(KeyEvent e) {
            char charPressed = e.getKeyChar();
            int keyCode = e.getKeyCode();

            if (Character.isLetterOrDigit(charPressed)
                    || charPressed == '\b' || (charPressed == '\177')
                    || (charPressed == '=') || (charPressed == '-')
                    || (charPressed == '+') || (charPressed == ' ')
                    || (keyCode == 155)) {
                spaceKey(charPressed); // charPressed is used because
                // setCaretPosition
                // will change the key code to 0;
            }
        }

        /**
         * Groups the text in fours. For example, "abcde" becomes "ABCD E" because 5/4 gives one
         * space at index 4.
         */
        public void spaceKey(char charPressed) {
            String key = field.getText();

            int caret = field.getCaretPosition();
            int old_len = key.length();
            boolean reposition = false;
            // The caret is restored afterwards only when it was not at the end, so typing in the
            // middle does not jump to the end.
            if (caret != old_len)
                reposition = true;
            key = key.replaceAll("\\s", "");
            key = key.toUpperCase(Locale.ENGLISH);
            StringBuffer spaced_key = new StringBuffer(key);
            int len = key.length();
            if (len > 4) {
                int space_locs = len / 4;
                int space_pos = 0;
                for (int i = 0; i < space_locs; i++) {
                    space_pos += 4;
                    // After backspace, no space is inserted at the old text length, so a trailing
                    // separator can be deleted. For example, backspace on "ABCD EFGH " gives
                    // old_len 9 and key "ABCDEFGH": a space goes in at 4 but not at 9, leaving
                    // "ABCD EFGH".
                    if ((space_pos != old_len) || (charPressed != '\b'))
                        spaced_key.insert(space_pos, " ");
                    space_pos++;
                }
            }
            setText(spaced_key.toString());
            if (reposition)
                field.setCaretPosition(caret);
        }
    }
}
