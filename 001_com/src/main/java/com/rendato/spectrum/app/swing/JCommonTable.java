package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Common table class. Use this instead of JTable to customize the tooltips for your tables. For more
 * information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JTable}
 */
public class JCommonTable extends JTable
{

    public JCommonTable()
    {
        super();
    }

    /**
     * Backed by a default table model with the given counts, and every cell starts out null.
     */
    public JCommonTable(int aNumRows, int aNumColumns)
    {
        super(aNumRows, aNumColumns);
    }

    public JCommonTable(TableModel aDm)
    {
        super(aDm);
    }

    public JCommonTable(TableModel aDm, TableColumnModel aCm)
    {
        super(aDm, aCm);
    }

    public JCommonTable(TableModel aDm, TableColumnModel aCm, ListSelectionModel aSm)
    {
        super(aDm, aCm, aSm);
    }

    public JCommonTable(Vector<?> aRowData, Vector<?> aColumnNames)
    {
        super((Vector) aRowData, aColumnNames);
    }

    public JCommonTable(Object[][] aRowData, Object[] aColumnNames)
    {
        super(aRowData, aColumnNames);
    }

    /**
     * JTable calls this from its own constructor, after columnModel is set. Anything it uses must
     * not depend on fields of this subclass.
     */
    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        // Gives the header the same look-and-feel-dependent tooltip as the table body.
        return new JCommonTableHeader(columnModel);
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is read on every call, ignoring case. Cell tooltips from renderers
        // come through here too.
        if("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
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
