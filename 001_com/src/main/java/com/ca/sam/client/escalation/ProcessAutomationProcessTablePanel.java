/*
 * Shows the available automation processes in a sortable single-selection table and feeds the
 * chosen process's stored form data to a companion ProcessAutomationPropertyTablePanel. A map
 * keyed by process path holds the form data for every process. updateProcAutoProcTablePanel
 * replaces that map and rebuilds one row per key, splitting each key into a path column and a name
 * column. When the user selects a row, the listener joins those two columns back into a path,
 * remembers it, and pushes the matching map entry to the property panel. editProcessAutomateAction
 * parses a parameter string, then either selects the matching row or records the original path,
 * before handing the parsed values to the property panel.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProcessAutomationProcessTablePanel extends JPanel
{
    private static final int DEF_TABLE_ROWS = 10;

    private static final int DEF_TABLE_COLS = 20;

    private static final int BORDER = 0;

    /**
     * Single-column grid: the button panel goes in row 1 and the scroll pane in row 3, with row 2
     * a DEF_TABLE_ROWS-sized gap between them and BORDER-sized edge rows and columns.
     */
    private static final double[][] PROCESS_TABLE_SIZES = { { BORDER, -1.0, BORDER },// Columns
            { BORDER, -2.0, DEF_TABLE_ROWS, -2.0, BORDER } };// Rows

    private ApplicationContext context;

    private JScrollPane jcp;

    private JPanel buttonPanel;

    private JTablePanel procAutoTablePanel;

    private DefaultAttributeTableModel procAutoTableModel;

    private ProcessAutomationPropertyTablePanel itpamAttributeTablePanel;

    /**
     * Form data per process, keyed by the full process path; replaced wholesale by
     * updateProcAutoProcTablePanel and read by the selection listener and updateProcAutoTable.
     */
    private Map<String, Map<String, String>> allProcData = new HashMap<String, Map<String, String>>();

    /**
     * Path of the last selected row, rebuilt by the selection listener; stays empty until a row is
     * first selected and is not reset when the selection is cleared.
     */
    private String procPath = "";

    /**
     * Both panels are stored before init runs, because init adds the button panel and installs a
     * listener that calls the property panel. A null or empty procForms leaves the table empty
     * until updateProcAutoProcTablePanel is called.
     */
    public ProcessAutomationProcessTablePanel(ApplicationContext context, Map<String, Map<String, String>> procForms,
            ProcessAutomationPropertyTablePanel itpamAttributeTablePanel2, JPanel buttonPanel2)
    {
        super();
        this.context = context;
        setLayout(new TableLayout(PROCESS_TABLE_SIZES));
        this.itpamAttributeTablePanel = itpamAttributeTablePanel2;
        this.buttonPanel = buttonPanel2;
        try
        {
            init(procForms);
        }
        catch (ContextException e)
        {
            // A ContextException is logged rather than thrown, so construction still completes,
            // but fields and child components created after the failing step are never set.
            ErrorLog.logException("Exception while initializing table", e, true);
        }

    }

    /**
     * Builds the table from the named table configuration, wraps it in a scroll pane, loads any
     * initial data and installs the selection listener that drives the property panel.
     */
    private void init(Map<String, Map<String, String>> procForms) throws ContextException
    {
        TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);

        TableConfig procAutoTableConfig = tableConfigFactory.newInstance("table-process-automate-config", pc, context);

        procAutoTableModel = new DefaultAttributeTableModel(procAutoTableConfig.getAttributeList(),
                new ArrayList<ObjRowList>());
        procAutoTablePanel = new JTablePanel(procAutoTableModel, procAutoTableConfig, context);
        procAutoTablePanel.autoSetColors(false);
        procAutoTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // With a row sorter the view order can differ from the model order, which is why the
        // listener and selectRow convert row indexes between view and model.
        procAutoTablePanel.getTable().setAutoCreateRowSorter(true);
        procAutoTablePanel.setPrintableName(getString("availprocesses"));
        procAutoTablePanel.autoSetColors(false);

        setBorder(BorderFactory.createTitledBorder(getString("availprocesses")));
        
        jcp = new JScrollPane(procAutoTablePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jcp.setBorder(BorderFactory.createEmptyBorder());

        ComponentUtils.setPreferredSize(jcp, procAutoTablePanel.getTable(), DEF_TABLE_ROWS, DEF_TABLE_COLS);

        if (procForms != null && !(procForms.isEmpty()))
        {
            updateProcAutoProcTablePanel(procForms);
        }

        add(buttonPanel, "1,1");
        add(jcp, "1,3");
        ListSelectionModel listSelModel = procAutoTablePanel.getTable().getSelectionModel();
        // Only one row can be selected, so getSelectedRow identifies the single process whose
        // properties are shown.
        listSelModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listSelModel.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int current = procAutoTablePanel.getTable().getSelectedRow();
                String path = "";
                String process = "";
                // getSelectedRow returns -1 when the selection is cleared, as selectRow does
                // before re-selecting; the listener then leaves procPath and the property panel
                // unchanged.
                if (current >= 0)
                {

                    ManagedTableModel mtm = procAutoTablePanel.getManagedTableModel();
                    current = procAutoTablePanel.getTable().convertRowIndexToModel(current);
                    // 131073 is the path attribute, 131074 the process name attribute
                    path = (String) mtm.getValueByAttrID(current, AttributeID.ESC_ACTION_PROPERTYNAME);
                    process = (String) mtm.getValueByAttrID(current, AttributeID.ESC_ACTION_PROPERTYVALUE);
                    // Rebuilds the key the row was made from: path "/dir" and name "proc" give
                    // "/dir/proc", while the root path "/" gives "/proc" without a doubled slash.
                    if(path != null && !path.equals("/"))
                    {
                        path += "/";
                    }
                    procPath = path + process;
                    Map<String, String> oneProcData = ProcessAutomationProcessTablePanel.this.allProcData
                            .get(procPath);

                    // oneProcData is null when allProcData has no entry under the rebuilt path,
                    // and it is passed on as is.
                    ProcessAutomationProcessTablePanel.this.itpamAttributeTablePanel.updateProcAutoPropertyTable(procPath,
                            oneProcData);
                }
            }
        });
    }

    /**
     * parseToParmPairs holds pairs such as name="value" separated by whitespace. With useAvailForm
     * the matching row is selected, and through the listener that loads the process's stored data
     * into the property panel; otherwise the path is recorded as the property panel's original
     * path.
     */
    public void editProcessAutomateAction(boolean useAvailForm, String pathProc, String parseToParmPairs)
    {
        Map<String, String> procData = new HashMap<String, String>();
        int firstQuote = 0;
        int secondQuote = 0;
        int equalSign = 0;

        String name = "";
        String value = "";
        boolean loop = true;
        // Each pass takes the text before the first '=' as the name and the text between the first
        // quote and the next quote as the value, then drops everything through that closing quote.
        // For a="1" b="2" the first pass yields a -> 1 and leaves b="2", the second yields b -> 2,
        // and the loop stops once no quote remains. A repeated name keeps its last value.
        while (loop)
        {
            firstQuote = parseToParmPairs.indexOf("\"");
            if (firstQuote != -1)
            {
                equalSign = parseToParmPairs.indexOf("=");
                name = parseToParmPairs.substring(0, equalSign);
                secondQuote = parseToParmPairs.indexOf("\"", firstQuote + 1);
                value = parseToParmPairs.substring(firstQuote + 1, secondQuote);
                parseToParmPairs = parseToParmPairs.substring(secondQuote + 1).trim();
                procData.put(name, value);
            }
            else
            {
                loop = false;
            }
        }
        if (useAvailForm)
        {
            selectRow(pathProc);
        }
        else
        {
            itpamAttributeTablePanel.setOrigProcPath(pathProc);
        }

        itpamAttributeTablePanel.setProcPath(pathProc);

        // Runs after selectRow, and Swing fires the selection listener synchronously, so the
        // property panel already holds the row's stored data when the parsed values arrive.
        itpamAttributeTablePanel.editProcessAutomateAction(useAvailForm, procData);
    }

    /**
     * Selects the row whose identifier equals pathProc, or the first row when pathProc is null;
     * nothing changes when the path matches no row or the table is empty.
     */
    private void selectRow(String pathProc)
    {
        if (procAutoTablePanel.getTable() != null)
        {
            ManagedTableModel mtm = procAutoTablePanel.getManagedTableModel();
            if (mtm != null)
            {
                int current = procAutoTablePanel.getTable().getSelectedRow();
                int rowToSelect = -1;
                if (pathProc != null)
                {
                    // Row identifiers are the path strings built in updateProcAutoProcTablePanel,
                    // so pathProc must use the same form, e.g. "/dir/proc".
                    rowToSelect = mtm.getRowById(pathProc);
                    if (rowToSelect != -1)
                    {
                        rowToSelect = procAutoTablePanel.getTable().convertRowIndexToView(rowToSelect);
                    }
                }
                else if (mtm.getRowCount() > 0)
                {
                    // With no path given, the first row in view order is chosen.
                    rowToSelect = 0;
                }

                // Re-selecting the row that is already selected fires no change event. Clearing
                // first makes the listener reload the properties for that row.
                if (rowToSelect != -1 && current == rowToSelect)
                {
                    procAutoTablePanel.getTable().getSelectionModel().clearSelection();
                }

                if (rowToSelect != -1)
                {
                    procAutoTablePanel.getTable().changeSelection(rowToSelect, 0, false, false);
                }
            }
        }
    }

    public ListSelectionModel getSelectionModel()
    {
        return procAutoTablePanel.getTable().getSelectionModel();
    }

    /**
     * Returns the path remembered by the selection listener, or an empty string if no row has been
     * selected yet.
     */
    public String getSelectedValue()
    {
        return procPath;
    }

    /**
     * Re-sends the current process's stored data to the property panel without changing the
     * selection.
     */
    public void updateProcAutoTable()
    {
        itpamAttributeTablePanel.updateProcAutoPropertyTable(getSelectedValue(), allProcData.get(getSelectedValue()));
    }

    /**
     * procForms must not be null: its entries replace allProcData and its keys become the table
     * rows.
     */
    public void updateProcAutoProcTablePanel(Map<String, Map<String, String>> procForms)
    {

        allProcData.clear();
        allProcData.putAll(procForms);
        procAutoTableModel.removeAllRows();

        Set<String> processes = procForms.keySet();

        if (!processes.isEmpty())
        {
            AttributeColumnMap acm = procAutoTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();

            int i = 0;
            for (String proc : processes)
            {

                // Splits the key at its last slash: "/dir/proc" gives path "/dir" and name "proc",
                // while "/proc" and a key with no slash both give path "/" and identifier "/proc".
                int nameIdx = proc.lastIndexOf("/");
                String rowIdentifier = "";
                String name = new String(proc.substring(nameIdx + 1));
                String path = null;
                if(nameIdx > 0)
                {
                    path = new String(proc.substring(0, nameIdx));
                    rowIdentifier = path +"/"+name;
                }
                else
                {
                    path = new String("/");
                    rowIdentifier = path + name;
                }
                ObjRowList orl = new ObjectRowList(rowIdentifier);
                
                orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), path);

                orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), name);
                addRowList.add(orl);

                i++;
            }

            procAutoTableModel.addRowsAndFire(addRowList);

        }

        // Both events are fired on every call, including for an empty map, so the view catches up
        // with the removed rows.
        procAutoTableModel.fireTableStructureChanged();
        procAutoTableModel.fireTableDataChanged();
    }

    /**
     * Tags are looked up against EscalationActionEditorDialog, so they must exist in that class's
     * resources.
     */
    public static String getString(String tag)
    {
        return ResourceManager.getString(EscalationActionEditorDialog.class, tag);
    }
}
