/*
 * Works a JTristateCheckBox through doClick, setState and setSelected and reads back getState,
 * isSelected and the item events a listener collected. Event counts are compared across a setState
 * call to show that it adds none.
 */
package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Clicking the tri-state box: not selected and partly selected become selected, selected becomes
 * not selected, the locked states stay; only clicks fire item events.
 */
class JTristateCheckBoxTest {

    @Test
    void clicksCycleTheStates() {
        JTristateCheckBox box = new JTristateCheckBox();
        List<Object> events = new ArrayList<Object>();
        box.addItemListener(e -> events.add(e));
        assertEquals(JTristateCheckBox.NOT_SELECTED, box.getState());

        box.doClick();
        assertEquals(JTristateCheckBox.SELECTED, box.getState());
        assertTrue(box.isSelected());
        box.doClick();
        assertEquals(JTristateCheckBox.NOT_SELECTED, box.getState());
        // Two clicks give exactly two item events.
        assertEquals(2, events.size());

        box.setState(JTristateCheckBox.PARTIAL_SELECTED);
        // setState alone fires no item event, and the partial state does not count as selected.
        assertEquals(2, events.size());
        assertFalse(box.isSelected());
        // A click from partial goes to selected, not to not-selected.
        box.doClick();
        assertEquals(JTristateCheckBox.SELECTED, box.getState());
    }

    @Test
    void setSelectedKeepsTheRequestedState() {
        JTristateCheckBox box = new JTristateCheckBox();
        // Each call is made twice, so setting the state the box is already in must keep that state
        // rather than toggle it.
        box.setSelected(true);
        box.setSelected(true);
        assertEquals(JTristateCheckBox.SELECTED, box.getState());
        box.setSelected(false);
        box.setSelected(false);
        assertEquals(JTristateCheckBox.NOT_SELECTED, box.getState());
    }

    @Test
    void lockedStatesIgnoreClicks() {
        JTristateCheckBox box = new JTristateCheckBox();
        // Both locked states ignore a click: the state stays as set, whether selected or not.
        box.setState(JTristateCheckBox.DISABLED_SELECTED);
        box.doClick();
        assertEquals(JTristateCheckBox.DISABLED_SELECTED, box.getState());
        box.setState(JTristateCheckBox.DISABLED_NOT_SELECTED);
        box.doClick();
        assertEquals(JTristateCheckBox.DISABLED_NOT_SELECTED, box.getState());
    }
}
