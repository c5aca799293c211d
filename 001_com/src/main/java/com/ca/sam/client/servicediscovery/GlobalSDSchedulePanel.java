/*
 * Shows a read-only table of the schedules associated at global level, with a toolbar holding
 * edit, print and export buttons. The constructor looks up the global ModelRepository, then builds
 * the toolbar and then the table. Callers pass schedule handles to associateSchedule, which keeps
 * the list and queues a task on the global thread pool. That task only hands populateTable to the
 * event dispatch thread, where each schedule model is read from the repository and turned into a
 * two-column row. The rows are rebuilt from scratch on every call.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class GlobalSDSchedulePanel extends JCommonPanel

{
    /**
     * Set in the constructor; stays null if that lookup throws.
     */
    private ModelRepository modelRep;

    private static final long serialVersionUID = 1L;

    private ApplicationContext context;

    private JToolBarButton tbEditBtn;

    private JTablePanel tablePanel;

    private DefaultAttributeTableModel tableModel;

    private AbstractToolBar toolBar;

    /**
     * Handles of the schedules to display. associateSchedule replaces the whole list, and
     * populateTable reads it on the event dispatch thread.
     */
    private List<CsModelHandle> selectedScheduleList = new ArrayList<CsModelHandle>();

    /**
     * The constructor
     *
     * @param context
     *            The ApplicationContext instance
     * @param domainId
     *            The target domain identifier
     */
    public GlobalSDSchedulePanel(ApplicationContext context, long domainId)
    {

        // A failed repository lookup is logged with its stack trace, and construction continues so
        // the panel is still built.
        try
        {

            modelRep = (ModelRepository)ContextFactory.getContextObject(
                    "com.rendato.topo.ModelRepository",
                    "global", context);

        } catch (Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }

        // Must be assigned before buildUI, because createTable is handed this context.
        this.context = context;

        buildUI();

    }

    /**
     * Builds the top toolbar and calls out the tablePanel to create the table
     */
    private void buildUI()
    {

        this.setLayout(new BorderLayout(5, 5));

        // The toolbar must exist before createTable runs, since createTable adds the edit, print
        // and export buttons to it.
        this.createToolbar();

        this.createTable(context);

    } // end buildUI method

    /**
     * Creates the top toolbar.
     */
    private void createToolbar()
    {

        toolBar = new AbstractToolBar()
        {

            private static final long serialVersionUID = 1L;

            // Toolbar-level actions are ignored; the edit button gets its own listener in
            // createTable.
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }

        };

        toolBar.setBorderPainted(false);
        this.add(toolBar, BorderLayout.NORTH);

    } // end createToolbar method


    /**
     * Creates the table which shows the schedules associated with this service
     * and adds the edit, print and export buttons to the toolbar.
     *
     * @param ctxt
     *            The ApplicationContext instance
     */
    private void createTable(ApplicationContext ctxt)
    {
        try
        {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();

            ParseContext pc = managedRenderContext.getEvaluationContext()
                    .getParseContext();

            // The table layout comes from the "globalSDSchedule-table-config" configuration,
            // resolved through the sub-application context.
            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory
                    .getContextObject("com.rendato.util.table.config.tableConfigFactory",
                            "sub-application", ctxt);

            TableConfig tableConfig = tableConfigFactory.newInstance(
                    "globalSDSchedule-table-config", pc, ctxt);

            List<Integer> attrList = new ArrayList<Integer>();
            attrList.add(Integer.valueOf(AttributeID.SCHEDULE_DESCRIPTION));

            // The model starts with no rows; populateTable fills them later.
            tableModel = new DefaultAttributeTableModel(attrList,
                    new ArrayList<ObjRowList<Integer>>());
            tablePanel = new JTablePanel(tableModel, tableConfig, ctxt);
            JAttributeTable table = (JAttributeTable)tablePanel.getTable();

            // Row selection is off and the table is disabled, so it serves only for display,
            // printing and export.
            table.setRowSelectionAllowed(false);
            table.setEnabled(false);

            tablePanel.setPrintableName(ResourceManager
                    .getString("com.ca.sam.client.servicediscovery.DetailsTabPanel.global_schedule_head"));

            // creates the Edit toolbar button
            tbEditBtn = toolBar
                    .addButton(
                    "com.ca.sam.client.servicediscovery.GlobalSDSchedulePanel.editSchedule",
                    StandardLabels.EDIT_ICON,
                    StandardLabels.EDIT_ROLLOVER_ICON,
                    StandardLabels.EDIT_DISABLED_ICON,
                    "com.ca.sam.client.servicediscovery.GlobalSDSchedulePanel.edit_tooltip",
                    "editSchedules", null, 0);
            final ActionListener toolbarButtonsListener = new ToolbarButtonsListener();

            tbEditBtn.addActionListener(toolbarButtonsListener);
            tbEditBtn.setRolloverEnabled(true);
            tbEditBtn.setEnabled(true);

            // Assumes the JAttributeTable returned by the panel implements PrintableComponent; if
            // the cast fails, the catch below logs the error.
            PrintButton pb = new PrintButton(this, (PrintableComponent)table);
            pb.setBackground(this.getBackground());
            pb.setForeground(this.getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);

            toolBar.addSeparator(new Dimension(5, 20));

            // Applied after all buttons are added so every one of them takes on the panel's
            // colors.
            ComponentUtils.setComponentsColors(toolBar, this.getBackground(),
                    this.getForeground());

            this.add(tablePanel, BorderLayout.CENTER);
        }

        catch (Throwable t)
        {
            // Any failure while building is logged, and whatever was not yet created, including
            // the table panel, is left off this panel.
            ErrorLog.logException("", t, true);
        }

    } // end createTable method


    /**
     * Listener for the toolbar's Edit button
     */
    private class ToolbarButtonsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            launchModifySchedulesDialog();
        }
    }


    public void launchModifySchedulesDialog()
    {
    }

    /**
     * Places data into the table
     */
    private void populateTable()
    {
        // Clearing first keeps repeated calls from appending duplicate rows.
        tableModel.removeAllRows();

        List<ObjRowList<Integer>> rowList = new ArrayList<ObjRowList<Integer>>();

        for (int i = 0; i < selectedScheduleList.size(); i++)
        {
            // Each handle is read with all schedule attributes, and the loop index becomes the row
            // key.
            Model m = modelRep.getModel(selectedScheduleList.get(i),
                    ScheduleDefs.ALL_ATTRS, null);
            // Column 0 shows the schedule's DESCRIPTION attribute. Column 1 shows the text from
            // ScheduleAPI.generateScheduleName, trimmed below.
            String name = (String)m
                    .getAt(ScheduleDefs.SCHEDULE_ATTRS.DESCRIPTION.ordinal());
            String description = ScheduleAPI.generateScheduleName(m);

            ObjRowList<Integer> row = new ObjectRowList<Integer>(
                    Integer.valueOf(i));
            row.setAt(0, name);

            if (description != null)
            {
                // strip the trailing "(name)" from the generated description
                if (description.lastIndexOf("(" + name + ")") > 0)
                {
                    // Cuts one character before the last "(name)", dropping the separating
                    // character as well. Example: "Weekdays 9-5 (Office)" with name "Office" finds
                    // "(" at 13 and keeps "Weekdays 9-5". A match at index 0 is left untrimmed.
                    description = description.substring(0,
                            description.lastIndexOf("(" + name + ")") - 1);

                    row.setAt(1, description);
                } else
                {
                    row.setAt(1, description);
                }

            } else
            {

                // A null generated text shows as an empty cell, so column 1 is always set.
                row.setAt(1, "");
            }

            rowList.add(row);

        }

        // Rows are added in one batch, followed by a full data-changed notification so the view
        // redraws every row.
        tableModel.addRowsAndFire(rowList);
        tableModel.fireTableDataChanged();

    }


    /**
     * Queues a task on the global thread pool that populates the table on the
     * event dispatch thread.
     */
    private void getScheduleInfo()
    {
        // The pooled task does no work itself. It only passes populateTable to the event dispatch
        // thread, so the repository reads and the table updates both run there.
        ThreadPool.addToGlobalQueue(new ThreadTask()
        {

            public void performTask()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        populateTable();
                    }
                });

            }

            public String getName()
            {
                return "GlobalSDSchedulePanel.getScheduleInfo";
            }
        });
    }


    /**
     * Associates schedules with the table and refreshes it.
     *
     * @param schedules
     *            The schedules which are associated at global level
     */
    public void associateSchedule(List<CsModelHandle> schedules)
    {
        // The list is kept by reference, not copied. The table refresh happens asynchronously
        // after this method returns.
        selectedScheduleList = schedules;
        getScheduleInfo();
    }

    /**
     * Return a string.
     *
     * @param tag
     *            The string tag
     * @return Returns the resource string for the tag.
     */
    public String getString(String tag)
    {
        // Resolved against the runtime class, so a subclass would look up its own resources.
        return ResourceManager.getString(this.getClass(), tag);
    }

}
