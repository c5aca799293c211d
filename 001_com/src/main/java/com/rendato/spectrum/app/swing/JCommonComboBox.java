package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common combo box class.  Use this instead of JComboBox to customize the tooltips for your combo box.  For more 
 * information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JComboBox}.
 */
public class JCommonComboBox extends JComboBox
{

    /**
     * Creates a JCommonComboBox with a set Data Model and the items generated from that model.
     * 
     * @param aModel
     */
    public JCommonComboBox(ComboBoxModel aModel)
    {
        // addItem and removeItem work only when aModel is a MutableComboBoxModel.
        super(aModel);
    }

    /**
     * Creates a JCommonComboBox containing the specified array of objects.
     * 
     * @param aItems
     */
    public JCommonComboBox(Object[] aItems)
    {
        super(aItems);
    }

    /**
     * Creates a JCommonComboBox by containing the specified Vector of objects.
     * 
     * @param aItems
     */
    public JCommonComboBox(Vector<?> aItems)
    {
        super(aItems);
    }

    /**
     * Creates a JCommonComboBox with no set Data Model or items.
     */
    public JCommonComboBox()
    {
        // Starts with an empty default model, which accepts addItem.
        super();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // Checked on every call, ignoring case. Other look and feels keep the standard tooltip.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }

}
