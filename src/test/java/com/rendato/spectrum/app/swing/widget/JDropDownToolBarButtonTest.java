/*
 * Adds an item, a separator and another item to a JDropDownToolBarButton, removes index 1 and
 * checks which entries remain at which index.
 */
package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Removing a drop-down entry by its index, separators included. */
class JDropDownToolBarButtonTest {

    @Test
    void separatorIsRemovedByIndex() {
        JDropDownToolBarButton button = new JDropDownToolBarButton("history", null, null, null, "History", false);
        button.addMenuItem("First");
        button.addSeparatorItem();
        button.addMenuItem("Second");

        // Index 1 is the separator: separators count as entries, so after it is removed "Second"
        // moves from index 2 to index 1.
        button.removeMenuItemAtIndex(1);

        assertEquals("First", button.getMenuItemAtIndex(0).getText());
        assertEquals("Second", button.getMenuItemAtIndex(1).getText());
    }
}
