/*
 * Gives a plain panel, marked as a SubApplicationPanel, whose tooltips use the drop-shadow tooltip
 * class.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.JPanel;
import javax.swing.JToolTip;

public class JDefaultSubApplicationPanel extends JPanel implements SubApplicationPanel {
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public JToolTip createToolTip() {
        // Swing calls createToolTip when it shows this panel's tooltip, so a new drop-shadow
        // tooltip is built each time.
        return new JDropShadowTooltip();
    }
}
