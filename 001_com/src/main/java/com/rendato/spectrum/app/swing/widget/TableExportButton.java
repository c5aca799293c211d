package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is a button that, when clicked, performs a Save As on a JTable's
 * data. It includes the following export formats: <OL>
 * <LI><I>Comma Separated Values (CSV)</I>
 * <LI><I>Tab Separated Values (TXT)</I>
 * <LI><I>HTML Table (HTM[L])</I>
 * </OL> <BR>
 */
public class TableExportButton extends ExportButton implements ActionListener,
        Disposable, TableModelListener, UserPrivilegeListener
{
    private static final long serialVersionUID = 1L;

    private static String toolTip = ResourceManager.getString(
            TableExportButton.class, "toolTip");

    private static String dialogTitle = ResourceManager.getString(
            TableExportButton.class, "saveDialogTitle");

    private static String thisTXTDescr = ResourceManager.getString(
            TableExportButton.class, "TXT");

    protected JTable table = null;

    // the one static chooser
    // (needs to use a single chooser even if this class is extended)
    private static JSaveAsFileChooser staticChooser = null;

    private TableModel tableModel = null;

    /**
     * Shared by all instances and created only once, the first time a chooser is set up.
     */
    protected static ExportButton.DefaultExportFilter defaultExportFilter = null;

    /**
     * Constructor.
     * 
     * @param table
     *            <b>JTable</b> associated with this button
     */
    public TableExportButton(JTable table)
    {
        this(table, true);
    }

    /**
     * Constructor.
     * 
     * @param table
     *            <b>JTable</b> associated with this button.
     * @param useExportIcon
     *            whether to display the export button icon
     */
    public TableExportButton(JTable table, boolean useExportIcon)
    {
        super(useExportIcon);

        setToolTipText(toolTip);
        setTable(table);

        TableModelRenderContext tmrc = null;
        if ( table instanceof JManagedPreferenceTable )
        {
            tmrc = ((JManagedPreferenceTable) table)
                    .createTableModelRenderContext();
        }
        else if ( table instanceof JManagedPreferenceTreeTable )
        {
            tmrc = ((JManagedPreferenceTreeTable) table)
                    .createTableModelRenderContext();
        }

        // Update our enable/disable status
        tableChanged(null);
    }

    /**
     * Returns the associated table that this button uses for its data.
     * 
     * @return JTable
     */
    public JTable getTable()
    {
        return table;
    }

    /**
     * Set the associated table that this button uses for its data.
     * 
     * @param table
     *            <b>JTable</b>
     */
    public void setTable(JTable table)
    {
        // Detaches from the old model first, so a replaced model no longer notifies this button.
        if ( tableModel != null )
        {
            tableModel.removeTableModelListener(this);
        }
        this.table = table;

        if ( table != null )
        {
            tableModel = table.getModel();
            tableModel.addTableModelListener(this);
        }
    }

    /**
     * Get the default filename to use.
     * 
     * @return String
     */
    @Override
    protected String getFileName()
    {
        // Falls back to defaultFileName when the table has no printable name or its lookup gives
        // null. Whitespace is stripped, so "Alarm List" becomes "AlarmList".
        String ret = defaultFileName;
        String printableName = null;
        if ( table instanceof JManagedPreferenceTable )
            printableName = ((JManagedPreferenceTable) table).getPrintableName();
        else if ( table instanceof JManagedPreferenceTreeTable )
            printableName = ((JManagedPreferenceTreeTable) table).getPrintableName();

        if ( printableName != null )
        {
            String name = ResourceManager.getString(printableName);
            if ( name != null )
            {
                ret = name.replaceAll("\\s", "");
            }
        }
        return ret;
    }
    
    // get column name, check for tooltips
    private String getColumnName(int col) 
    {
        // A lookup that returns the tag itself is treated as having no translation. For example, a
        // column "Name" with no entry is then looked up as "Name_tooltip".
        String columnTag = table.getColumnName(col);
        String columnName = ResourceManager.getString(columnTag);
        // if there's no match, see if there is a tooltip string instead
        if (columnTag.equals(columnName)) {
            String toolTipTag = columnTag + "_tooltip";
            columnName = ResourceManager.getString(toolTipTag); 
            if (columnName == null || columnName.equals(toolTipTag)) {
                columnName = columnTag;
            }
        }
        return (columnName);
    }

    /**
     * Setup the single chooser used for this button.
     */
    @Override
    protected void setupChooser()
    {
        // The chooser is built and initialised only for the first button; every later instance,
        // including subclasses, reuses it.
        if ( staticChooser == null )
        {
            staticChooser = JSaveAsFileChooser.createChooser();
            initChooser(staticChooser);
            if ( defaultExportFilter == null )
            {
                defaultExportFilter = new ExportButton.DefaultExportFilter();
            }
            staticChooser.addChoosableFileFilter(defaultExportFilter);
        }
        chooser = staticChooser;
    }

    /**
     * Initialize the single chooser used for this button.
     */
    protected void initChooser(JSaveAsFileChooser chooser)
    {
        if ( chooser != null )
        {
            chooser.setDialogTitle(dialogTitle);
            chooser.setAcceptAllFileFilterUsed(true);
            chooser.addSaveAsType(CSVDescr, fileExtensionMap[0],
                    0);
            chooser.addSaveAsType(thisTXTDescr, fileExtensionMap[2],
                    2);
            chooser.addSaveAsType(HTMLDescr, fileExtensionMap[4],
                    4);

            chooser.addChoosableFileFilter(new ExportButton.CSVExportFilter());
            chooser.addChoosableFileFilter(new ExportButton.ExportFilter(
                    new String[] { fileExtensionMap[2] },
                    thisTXTDescr));
            chooser.addChoosableFileFilter(new ExportButton.HTMLExportFilter());
        }
    }

    /**
     * Format the table model data to the given output stream.
     * 
     * @param out
     *            <b>PrintStream</b>
     * @param type
     *            int
     */
    @Override
    protected void formatToStream(PrintStream out, int type,
            boolean includeColumnHeaders, boolean removeXMLComments)
    {
        // Type 2 selects tab-separated output, type 4 HTML, and any other value comma-separated.
        String delim = ","; // CSV is default
        if ( type == 2 )
            delim = "\t";
        int rows = table.getRowCount();
        int cols = table.getColumnCount();
        // A table with no rows or no columns writes nothing at all, not even headers or the HTML
        // skeleton; okToSave rejects that case as well.
        if ( rows > 0 && cols > 0 )
        {
            if ( type == 4 )
                out.print("<html>\n<body>\n<table>\n");
            int col;
            int row;
            if ( type == 4 )
                out.print("<tr>\n");
            if ( includeColumnHeaders )
            {
                String columnName = null;
                for (col = 0; col < cols; col++)
                {
                    // for a column, get any tooltip associated to it, if there is one
                    columnName = getColumnName(col); // may return a tooltip
                    if ( removeXMLComments )
                        columnName = removeXMLComments(columnName);
                    columnName = normalizeForCSV(columnName, type);
                    if ( type == 4 )
                    {
                        out.print("<th>" + columnName + "</th>");
                    }
                    else
                    {
                        out.print(columnName);
                        // Delimiters go between columns only; the last header cell ends the line
                        // instead.
                        if ( col < (cols - 1) )
                            out.print(delim);
                        else
                            out.print("\n");
                    }
                }
            }
            if ( type == 4 )
                out.print("</tr>\n");
            Object obj = null;
            String val = null;
            for (row = 0; row < rows; row++)
            {
                if ( type == 4 )
                    out.print("<tr>\n");
                for (col = 0; col < cols; col++)
                {
                    obj = table.getValueAt(row, col);
                    val = (obj == null) ? "" : obj.toString();
                    if ( removeXMLComments )
                        val = removeXMLComments(val);
                    val = normalizeForCSV(val, type);
                    if ( type == 4 )
                    {
                        out.print("  <td>" + val + "</td>\n");
                    }
                    else
                    {
                        out.print(val);
                        // No newline follows the last data row. A 2x2 CSV comes out as "a,b\nc,d".
                        if ( col < (cols - 1) )
                            out.print(delim);
                        else if ( row < (rows - 1) )
                            out.print("\n");
                    }
                }
                if ( type == 4 )
                    out.print("</tr>\n");
                // Flushes at rows 500, 1000, and so on, so large tables are not held entirely in
                // the stream buffer.
                if ( row > 0 && row % 500 == 0 )
                    out.flush();
            }
            if ( type == 4 )
                out.print("</table>\n</body>\n</html>");
        }
    }

    // Table model listener implementation.

    @Override
    public void tableChanged(TableModelEvent e)
    {
        // The button is enabled only while the model has rows. With no model attached, the state
        // is left unchanged.
        if ( tableModel != null )
        {
            if ( tableModel.getRowCount() > 0 )
            {
                setEnabled(true);
            }
            else
            {
                setEnabled(false);
            }
        }
    }

    @Override
    protected boolean okToSave()
    {
        // Same row and column test as the guard in formatToStream.
        return table.getRowCount() > 0 && table.getColumnCount() > 0;
    }

    @Override
    public void dispose()
    {
        // Removing the listener stops the model from keeping a reference to this disposed button.
        super.dispose();
        if ( tableModel != null )
        {
            tableModel.removeTableModelListener(this);
        }
        Disposer.defaultDispose(this);
    }
}
