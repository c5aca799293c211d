package com.rendato.spectrum.app.swing.widget;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * An arrow button drawn without border or focus mark on the given background, as the month
 * buttons of the calendar.
 */
public class NoBorderArrowButton extends BasicArrowButton {
    private static final long serialVersionUID = 1L;

    /**
     * @param direction SwingConstants.NORTH, SOUTH, EAST or WEST
     * @param background the colour behind the arrow
     */
    public NoBorderArrowButton(int direction, Color background) {
        super(direction, background, UIManager.getColor("controlShadow"),
            UIManager.getColor("controlDkShadow"), background);
        setBorder(BorderFactory.createEmptyBorder());
        setBorderPainted(false);
        setFocusPainted(false);
    }
}
