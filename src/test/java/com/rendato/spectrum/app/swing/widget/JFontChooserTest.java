/*
 * Builds two JFontChooser dialogs with the same initial font and colours. It changes the choice
 * through each dialog's JFontChooserPanel and clicks Cancel on one and OK on the other, finding
 * each button by its label text. The dialog getters then show which values each button leaves
 * behind.
 */
package com.rendato.spectrum.app.swing.widget;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.swing.util.StandardLabels;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The font dialog reports the changed font after OK and the initial one after Cancel. */
class JFontChooserTest {

    /**
     * Differs from CHANGED in both style and size, so an equality check cannot pass by chance.
     */
    private static final Font INITIAL = new Font("Dialog", Font.PLAIN, 12);
    private static final Font CHANGED = new Font("Dialog", Font.BOLD, 20);

    @Test
    void cancelKeepsTheInitialChoiceAndOkTakesTheNewOne() {
        JFontChooser cancelled = new JFontChooser(null, INITIAL, Color.BLACK, Color.WHITE, false);
        // Changes the font, the foreground colour and the flag read by getShowBackground, which
        // the constructor set to false.
        all(cancelled, JFontChooserPanel.class).get(0).setSelectedFont(CHANGED, Color.RED, Color.BLUE, true);
        button(cancelled, StandardLabels.CANCEL).doClick();
        assertEquals(INITIAL, cancelled.getFont());
        assertEquals(Color.BLACK, cancelled.getFgColor());
        assertEquals(false, cancelled.getShowBackground());

        JFontChooser accepted = new JFontChooser(null, INITIAL, Color.BLACK, Color.WHITE, false);
        all(accepted, JFontChooserPanel.class).get(0).setSelectedFont(CHANGED, Color.RED, Color.BLUE, true);
        button(accepted, StandardLabels.OK).doClick();
        assertEquals(CHANGED, accepted.getFont());
        assertEquals(Color.RED, accepted.getFgColor());
    }

    /** The dialog's button of the text. */
    private static JButton button(JFontChooser dialog, String text) {
        // Finds the first button whose text equals the label; get() throws if there is none, which
        // fails the test.
        return all(dialog, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }
}
