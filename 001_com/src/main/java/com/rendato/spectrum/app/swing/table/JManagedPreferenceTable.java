package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.print.MultiPrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.table.render.PivotTableRenderer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Single or multi-selection read-only table view for {@link ManagedTableModel}
 * row (record) information.
 * 
 * 
 */
public class JManagedPreferenceTable extends JColumnPreferenceTable implements MultiPrintableComponent
{
  private static final long serialVersionUID = 1L;
  private String printableName;
  private String printTitle;

  public JManagedPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      ApplicationContext context)
  {
    this(tableModel, tableConfig, new SortPreferenceColumnModel(tableConfig, context), context);
    // force sort preference col model to auto create columns if referencing
    // instantiation
    setAutoCreateColumnsFromModel(true);
  }

  public JManagedPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel, ApplicationContext context)
  {
    this(tableModel, tableConfig, columnModel, new TableListSelectionModel(), context);
  }

  public JManagedPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel, ListSelectionModel sm, ApplicationContext context)
  {
    super(tableModel, tableConfig, columnModel, sm, context);
    // This is set on the model passed in, after the superclass constructors have installed it.
    tableModel.setPageSize(-1);
    // The component name also comes from this key. For example, a config named "events" gives the
    // key "events.print".
    setPrintableName(tableConfig.getName() + ".print");

    PreferenceManager prefManager = null;
    final String subAppName = tableModel.getTableConfig().getSubAppName();
    // preference name used to lock the column ordering
    final String columnOrderPrefName = tableModel.getCurrentPreferenceName() + "-order";
    boolean columnOrderLocked;

    // Any lookup failure leaves prefManager null, and the ordering is then treated as unlocked.
    try
    {
      prefManager = (PreferenceManager) ContextFactory.getContextObject(
          "com.rendato.PreferenceManager", "global", context);
    }
    catch (Exception e)
    {
      // do nothing, preference manager is null
    }

    // The lock is read only once, at construction. Later lock changes or preference switches are
    // not picked up.
    columnOrderLocked = (prefManager != null) ? prefManager.isLocked(subAppName,
        columnOrderPrefName) : false;
    if (columnOrderLocked)
    {
      // This only ever disables reordering and never re-enables it.
      getTableHeader().setReorderingAllowed(false);
    }
  }

  // ------------------------
  // standard methods
  // ------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPrintableName()
  {
    return printableName;
  }

  /**
   * Set printable name, used as the key into Resources.
   * The resolved resource is also set as the name of this table.
   * 
   * @param name
   */
  public void setPrintableName(String name)
  {
    printableName = name;
    if (name != null)
    {
      // A null name clears printableName but leaves the component name as it was.
      setName(ResourceManager.getString(name));
    }
  }

  /**
   * Set the title for use in print header
   * 
   * @param printTitle
   */
  public void setPrintTitle(String printTitle)
  {
    this.printTitle = printTitle;
  }

  /** {@inheritDoc} */
  @Override
  public int getPrintOrientation()
  {
    // Left-to-right orientation prints landscape; right-to-left prints portrait.
    return getComponentOrientation().isLeftToRight() ? PageFormat.LANDSCAPE
        : PageFormat.PORTRAIT;
  }

  // ------------------------
  // MultiPrintableComponent methods
  // ------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public Printable getPrintable(Map<String, Boolean> options)
  {
    // no view of this type of component supports generic printing
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getViewNames()
  {
    // getSelectedRow is -1 with no selection, so the selected-only view is offered only when at
    // least one row is selected.
    return getSelectedRow() >= 0 ? MultiPrintableComponent.ALL_AND_SELECTED
        : MultiPrintableComponent.ALL_ONLY;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Boolean> getPrintOptions()
  {
    return Printer.WHITE_BG_OPTION_MAP;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Printable getPrintable(String viewName, Map<String, Boolean> options)
  {
    // Without a title, the fallback is the resource key itself, not its resolved text. A null
    // viewName throws NullPointerException.
    return Printer.getJTablePrintable(JManagedPreferenceTable.this, (printTitle != null) ? printTitle
        : printableName, options, viewName.equals(MultiPrintableComponent.SELECTED));
  }

  /**
   * Override the tooltip text to append data from the current renderer
   * component.
   * 
   * @param event
   * 
   */
  @Override
  public String getToolTipText(MouseEvent event)
  {
    String tip = null;
    final Point p = event.getPoint();

    // Locate the column/row under the mouse event.
    final int hitColumnIndex = columnAtPoint(p);
    final int hitRowIndex = rowAtPoint(p);

    // Either index is -1 when the point lies outside the rows or columns; the code then falls
    // through to the table's own tip.
    if ((hitColumnIndex != -1) && (hitRowIndex != -1))
    {
      final TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
      // The shared renderer is configured for this cell, so its tip reflects this cell's value.
      final Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);

      if (component instanceof JComponent)
      {
        // Convert the event to the renderer's coordinate system.
        final Rectangle cellRect = getCellRect(hitRowIndex, hitColumnIndex, false);
        // This gives cell-local coordinates. For example, point (130,45) in a cell at (100,40)
        // becomes (30,5).
        p.translate(-cellRect.x, -cellRect.y);

        final MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(), event
            .getModifiers(), p.x, p.y, event.getXOnScreen(), event.getYOnScreen(), event
            .getClickCount(), event.isPopupTrigger(), MouseEvent.NOBUTTON);

        // This is checked before the plain JComponent path, since the pivot renderer needs the row
        // and column in renderContext.
        if (component instanceof PivotTableRenderer)
        {
          // PivotTableRenderer requires a different calling syntax,
          // otherwise send it on as per native behavior
          renderContext.setRowIndex(hitRowIndex);
          renderContext.setColumnIndex(hitColumnIndex);
          tip = ((PivotTableRenderer) component).getTooltipText(newEvent, renderContext);
        }
        else
        {
          tip = ((JComponent) component).getToolTipText(newEvent);
        }
      }
    }

    // No tip from the renderer get our own tip.
    if (tip == null)
    {
      // Used when the renderer gives no tip or the mouse is not over a cell.
      tip = getToolTipText();
    }

    return tip;
  }
}
