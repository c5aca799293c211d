package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.swing.util.StandardLabels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The font dialog reports the changed font after OK and the initial one after Cancel. */
class JFontChooserTest {

    private static final Font INITIAL = new Font("Dialog", Font.PLAIN, 12);
    private static final Font CHANGED = new Font("Dialog", Font.BOLD, 20);

    @Test
    void cancelKeepsTheInitialChoiceAndOkTakesTheNewOne() {
        JFontChooser cancelled = new JFontChooser(null, INITIAL, Color.BLACK, Color.WHITE, false);
        find(cancelled, JFontChooserPanel.class, null).setSelectedFont(CHANGED, Color.RED, Color.BLUE, true);
        find(cancelled, JButton.class, StandardLabels.CANCEL).doClick();
        assertEquals(INITIAL, cancelled.getFont());
        assertEquals(Color.BLACK, cancelled.getFgColor());
        assertEquals(false, cancelled.getShowBackground());

        JFontChooser accepted = new JFontChooser(null, INITIAL, Color.BLACK, Color.WHITE, false);
        find(accepted, JFontChooserPanel.class, null).setSelectedFont(CHANGED, Color.RED, Color.BLUE, true);
        find(accepted, JButton.class, StandardLabels.OK).doClick();
        assertEquals(CHANGED, accepted.getFont());
        assertEquals(Color.RED, accepted.getFgColor());
    }

    private static <T extends Component> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
