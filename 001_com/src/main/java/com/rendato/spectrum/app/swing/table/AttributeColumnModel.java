package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.config.SwingHeaderRowTemplateConfig;
import com.rendato.spectrum.app.swing.table.config.SwingRowTemplateConfig;
import com.rendato.spectrum.app.swing.table.config.SwingTableTemplateConfig;
import com.rendato.spectrum.app.swing.table.render.AttributeTableCellRenderer;
import com.rendato.spectrum.app.swing.table.render.AttributeTableEditCellRenderer;
import com.rendato.spectrum.app.swing.table.render.DefaultHeaderCellRenderer;
import com.rendato.spectrum.app.swing.table.render.TextAreaCellEditor;
import com.rendato.spectrum.app.swing.table.render.TextAreaCellRenderer;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.swing.widget.DefaultFieldCellEditor;
import com.rendato.spectrum.app.swing.widget.FieldCellEditRenderer;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class that creates columns for an AttributeTableModel. The Columns are
 * created from a TableConfig object that describes the columns and the Table.
 * @see AttributeTableModel
 */
public class AttributeColumnModel extends DefaultTableColumnModel implements PreferenceListener {
    private static final long serialVersionUID = 1L;

    /** the pref name for the global table font preference */
    public static final String GLOBAL_TABLE_FONT_PREF = "table-font";

    static Map rendererMap = new Hashtable();

    // Instance Variables ====================================================
    
    protected TableConfig tableConfig;
    protected SwingHeaderRowTemplateConfig headerTempConfig = null;
    protected SwingRowTemplateConfig rowTempConfig = null;
    protected Map columnNameMap = null;
    protected ApplicationContext context = null;
    
    /** the table the column mode is for */
    private JTable table;
    
    /** the pref name for the table's font name preference */
    private String fontPrefName;
    
    private boolean needsHyperLinkHandler = false;
    
    private String modifyColumnPrivName;
    private String modifyColumnPrivScope;
    
    /**
     * Constructor
     * @param tableConfig the table config to crate columns for.
     */
    public AttributeColumnModel(TableConfig tableConfig, ApplicationContext context) {
        super();
        setTableConfig(tableConfig, context);
    }

    
    /**
     * Set the table configuration
     * @param tableConfig
     */
    public void setTableConfig(TableConfig tableConfig, ApplicationContext context) {
        // tableConfig must be assigned before getColumnNameMap, which reads the field.
        this.tableConfig = tableConfig;
        this.context = context;
        // Must be rebuilt whenever the config changes, because addColumn looks columns up only by
        // this map.
        columnNameMap = getColumnNameMap();
        headerTempConfig = (SwingHeaderRowTemplateConfig) tableConfig
                .getHeaderRowTemplate();
        rowTempConfig = (SwingRowTemplateConfig) tableConfig
                .getRowTemplate();
    }

    private Map getColumnNameMap() {
        Map returnMap = new Hashtable();

        Iterator colIter = this.tableConfig.getColumnList().iterator();
        while (colIter.hasNext()) {
            ColumnConfig columnConfig = (ColumnConfig) colIter.next();
            // A later column with the same name overwrites the earlier one. Hashtable rejects a
            // null name or config.
            returnMap.put(columnConfig.getName(), columnConfig);
        }
        return returnMap;
    }
    
    
    public void setModifyColumnPriv(String scope, String privName)
    {
         this.modifyColumnPrivName = privName;
         this.modifyColumnPrivScope = scope;
    }
    
    
    public String getModifyColumnPrivName()
    {
        return this.modifyColumnPrivName;
    }
    
    
    public String getModifyColumnPrivScope()
    {
        return this.modifyColumnPrivScope;
    }

    /**
     * Returns true of the table needs a support hyper link support
     * @return
     */
    public boolean needsHyperLinkHandler() {
        return needsHyperLinkHandler;
    }

    /**
     * Adds a table column to this model.
     * @see javax.swing.table.DefaultTableColumnModel#addColumn(javax.swing.table.TableColumn)
     */
    public void addColumn(TableColumn aColumn) {
        Object columnID = aColumn.getIdentifier();
        if (columnID != null && columnID instanceof String) {
    
            ColumnConfig columnConfig = (ColumnConfig) this.columnNameMap
                    .get(columnID);
            // Columns whose identifier is not a String, or has no config, are silently not added
            // to the model.
            if (columnConfig != null) {
                SwingTemplateConfig cellTemplate =
                        (SwingTemplateConfig) columnConfig.getCellTemplate();
                // The renderer is chosen first, because its type decides how the editor is
                // installed below.
                TableCellRenderer cellRenderer = getCellRenderer(cellTemplate,
                        columnConfig);
                if (cellRenderer != null) {
    
                    if (this.rowTempConfig != null) {
                        if (cellRenderer instanceof ColorConfigurableField) {
                            ColorConfigurableField cf = (ColorConfigurableField) cellRenderer;
                            cf.setColorConfig(this.rowTempConfig.getCellColorConfig());
                            if (this.rowTempConfig.getRowFont() != null) {
                                cf.setFont(this.rowTempConfig.getRowFont());
                            }
                        }
                    }
                    aColumn.setCellRenderer(cellRenderer);
                }
                TableCellEditor cellEditor = getCellEditor(cellTemplate,
                        columnConfig);
                // Edit-capable renderers skip this plain editor. When editable they get the
                // wrapped editor below; otherwise they get no editor.
                if (cellEditor != null && !(cellRenderer instanceof FieldCellEditRenderer) ) {
                    aColumn.setCellEditor(cellEditor);
                }
                
                // if this column is editable and it is using a renderer
                // that supports editing, then configure the editor for it.
                if (columnConfig.isEditable() &&
                    cellRenderer instanceof FieldCellEditRenderer) {
                    
                    // if there is no editor already, and the renderer
                    // is a text area renderer, then create a text area editor
                    if (cellEditor == null && cellRenderer instanceof TextAreaCellRenderer)
                        cellEditor = new TextAreaCellEditor();
                    
                    // if there is a editor, finish configuring it for the column
                    // to make sure that editor params get set onto the
                    // editor properly. Also, do this to get input verifier on
                    // the component
                    if (cellEditor != null) {
                        // wrap the cell editor with our default wrapper
                        // to get the other services of our default implementation
                        cellEditor = new DefaultFieldCellEditor(cellEditor,
                            columnConfig.getEditorParamMap());
                    } else {
                        // make sure that the cell editor gets created with
                        // an input verifier if configured for the column
                        cellEditor = new DefaultFieldCellEditor(columnConfig.getInputVerifier());
                    }
                    
                    // Editable columns with an edit-capable renderer always end up with a
                    // DefaultFieldCellEditor. It carries editor params or the input verifier.
                    aColumn.setCellEditor(cellEditor);
                    
                    // Editing renderers also need the table's hyperlink handling.
                    needsHyperLinkHandler = true;
                }
                
                // if the renderer is a hyperlink renderer
                // then we need to make sure we put the support on the table
                // for handling hyperlink support
                if (cellRenderer instanceof TextAreaCellRenderer) {
                    needsHyperLinkHandler = true;
                }
    
                TemplateConfig headerTemplate = columnConfig
                        .getHeaderTemplate();
                ColorConfigurableField headerRenderer = getHeaderRenderer(headerTemplate);
                if (headerRenderer != null) {
    
                    if (this.headerTempConfig != null) {
                        headerRenderer.setColorConfig(this.headerTempConfig
                                .getCellColorConfig());
                        if (this.headerTempConfig.getRowFont() != null) {
                            headerRenderer.setFont(this.headerTempConfig
                                    .getRowFont());
                        }
                    }
                    // getHeaderRenderer overrides must return an object that is also a
                    // TableCellRenderer, or this cast fails.
                    aColumn
                            .setHeaderRenderer(((TableCellRenderer) headerRenderer));
    
                    // set the preferred width based upon the title size
                    if (headerRenderer instanceof Component) {
                        Component comp = (Component) headerRenderer;
                        FontMetrics fontMetrics = comp.getFontMetrics(comp
                                .getFont());
                        String columnTitle = ResourceManager.getString(
                                (String) columnID, LocaleManager
                                        .getApplicationLocale());
    
                        // estimate width needed for column and add some space around it
                        int width = 16 + fontMetrics.stringWidth(columnTitle);
    
                        // set a minimum width
                        if (width < 75) {
                            // Width is title width plus 16, at least 75. For example, a 40-pixel
                            // title gives 56, raised to 75; a 100-pixel title gives 116.
                            width = 75;
                        }
    
                        // If the configuration for default column width is explicitly
                        // set, then use that value overwriting the above.
                        if (columnConfig.getDefaultColumnWidth() != ColumnConfig.UNDEFINED_COLUMN_WIDTH) {
                            // An explicit configured width overrides the estimate, even when it is
                            // below the 75 minimum.
                            width = columnConfig.getDefaultColumnWidth();
                        }
    
                        aColumn.setPreferredWidth(width);
                    }
                }
    
                super.addColumn(aColumn);
                        
            }
        }
    }

    
    /**
     * Returns the default header renderer for the table
     * @param headerConfig - current template
     * @return ColorConfigurableField
     * @see com.rendato.spectrum.app.swing.widget.ColorConfigurableField
     */
    public ColorConfigurableField getHeaderRenderer(TemplateConfig headerConfig) {
        // A new renderer per column, so the colors and font applied to it affect only that
        // column's header.
        return new DefaultHeaderCellRenderer();
    }

    /**
     * Returns TableCellEditor for editing the cell value
     * @param cellConfig - the current template
     * @return TableCellEditor object
     * @see javax.swing.table.TableCellEditor
     */
    //TODO optimize the cellConfig shouldn't be used
    public TableCellEditor getCellEditor(SwingTemplateConfig cellConfig,
                                         ColumnConfig columnConfig) {

        TableCellEditor editor = null;
        Object o = columnConfig.getCellEditorObject();
        if (o instanceof TableCellEditor) {
            editor = (TableCellEditor) o;
        }
        return editor;
    }

    /**
     * Returns the TableCellRenderer for the table cells
     * @param cellConfig the current template
     * @param columnConfig unmarshalled column configuration
     * @return TableCellRenderer object
     * @see javax.swing.table.TableCellRenderer
     */
    public TableCellRenderer getCellRenderer(SwingTemplateConfig cellConfig,
            ColumnConfig columnConfig) {
        TableCellRenderer cellRenderer = null;

        if (cellConfig != null) {
            // The default field class depends on editability, so editable columns get the edit
            // renderer.
            Object r = cellConfig
                    .getFieldInstance(columnConfig.isEditable()
                            ? AttributeTableEditCellRenderer.class
                            : AttributeTableCellRenderer.class);
            if (r instanceof TableCellRenderer) {
                cellRenderer = (TableCellRenderer) r;
            } else if (r != null) {
                ErrorLog
                        .log(r.getClass()
                                + " does not implement TableCellRenderer");
            }
        } else {
            SwingTableTemplateConfig table_temp_config = (SwingTableTemplateConfig) tableConfig
                    .getTableTemplate();

            // Without a cell template, the table template's default renderer is used first.
            if (table_temp_config != null)
                cellRenderer = table_temp_config.getDefaultCellRenderer();

            // The last fallback ensures a renderer always exists in this branch.
            if (cellRenderer == null)
                cellRenderer = columnConfig.isEditable() ?
                    (TableCellRenderer) new AttributeTableEditCellRenderer() :
                    (TableCellRenderer) new AttributeTableCellRenderer();
        }

        // Right now we are only setting the field config onto the
        // template configurable fields. We should probably also look into
        // creating an interface for TemplateConfig objects as well.
        if (cellRenderer instanceof TemplateConfigurableField) {
            ((TemplateConfigurableField) cellRenderer).setFieldConfig(
                    cellConfig, context);
        }

        return cellRenderer;
    }

    public SwingHeaderRowTemplateConfig getHeaderRowConfig() {
        return this.headerTempConfig;
    }
    
    public SwingRowTemplateConfig getRowConfig() {
        return this.rowTempConfig;
    }
    
    public TableConfig getTableConfig() {
        return this.tableConfig;
    }
    
    public ApplicationContext getAppContext() {
        return this.context;
    }

    
    /**
     * Determines and sets the row font used in the table.
     * The font will be set in the table (from the font preference
     * if found, or the configured default font preference for the table),
     * and its row height set to be based upon the font metrics
     * of the table (this makes tables default row heights look good).
     * 
     * The font preferences are checked first for a preference setting
     * who's preference name is set by setting the table preference
     * name in the table config and appending -font to it. If that
     * isn't found, if a font pref is found that matches the "global"
     * table preference set in the Global Table Preference Subapp,
     * that font prefence will be used if found. otherwise, if the
     * configured table default font preference is found, that value
     * will be used. 
     */
    public void setRowFont(JTable table) {
        // Kept so valueChanged can reapply the font later; dispose clears it.
        this.table = table;

        Font rowFont = null;
        PreferenceManager prefManager = null;
        
        // see if there is a global preference for tables, and if it
        // exists get the font specified by it.
        try {
            // Any failure here leaves prefManager null. The table-specific and global font
            // preferences are then skipped and only the configured row font applies.
            prefManager = (PreferenceManager)ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager",
                    "global", context);
         
            // register a listener for the global table preference to re-apply
            // the font setting to the table if it is changed in the preference
            // manager and there is no pref fount specified just for the table
            prefManager.addPreferenceListener(
                "common",
                GLOBAL_TABLE_FONT_PREF,
                this);
            
            
         } catch (Exception e) {
             // just ignore if not available
         }
        
        // check the configured pref name font pref for finding
        // a font to set on the table
        
        // first, see if there is a preference set on the table
        Object tableModel = table.getModel();
        if (prefManager != null && tableModel instanceof ManagedTableModel) {           
            ManagedTableModel mtm = (ManagedTableModel)tableModel;
            // For example, a current preference name "alarms" gives "alarms-font". It stays null
            // unless the model is a ManagedTableModel and preferences are available.
            fontPrefName = mtm.getCurrentPreferenceName()
                + "-font";
            
            rowFont = getFontPref(prefManager,
                tableConfig.getSubAppName(),
                fontPrefName);
        }
        
        // if no row font was found, then check to the global table
        // preference to see if it has a value to use
        if (rowFont == null && prefManager != null) {
            // Precedence is table-specific preference, then global table preference, then the
            // configured row font.
            rowFont = getGlobalRowFont(prefManager);
        }
        
        // if no font was obtained yet, then get one from the
        // table config default font preference
        if (rowFont == null && rowTempConfig != null &&
                rowTempConfig.getRowFont() != null) {
            rowFont = rowTempConfig.getRowFont();
         }
        
        // if a font was found, then set it on the table and set
        // the row height to match the recommended size for the row
        if (rowFont != null) {
            table.setFont(rowFont);
            SwingTableTemplateConfig tableTempConfig = (SwingTableTemplateConfig)tableConfig.getTableTemplate();
            // Row height follows the font only when no positive preferred row height is
            // configured.
            if (tableTempConfig == null || tableTempConfig.getPreferredRowHeight() <= 0)
                table.setRowHeight(table.getFontMetrics(rowFont).getHeight());
        }
        

   }
    
    /**
     * Gets a font from the given pref name prompt and returns it.
     * @param prefManager pref manager to query fore font pref.
     * @param subAppName pref sub-app name to get font from.
     * @param fontPrefName name of font pref to get from sub-app.
     * @return Font object that was found and loaded from pref.
     */
    private Font getFontPref(PreferenceManager prefManager, String subAppName, 
        String fontPrefName) {
        
        Font font = null;
        // A stored value under this name must be a FontPreference, or the cast fails.
        FontPreference pref = (FontPreference)prefManager.getXmlValueObject(
            subAppName, 
            fontPrefName,
            null);
        
        // if the font preference was found, then
        // we will use its saved font
        if (pref != null)
        {
            font = pref.getFont();
        }

        return font;
    }
    
    /**
     * Gets a global table view ui row font preference from the preference
     * manager if there is one. Otherwise, returns null if none is found
     * or not set.
     */
    public Font getGlobalRowFont(PreferenceManager prefManager) {
        
        return (prefManager != null) ? getFontPref(prefManager,
                        "common", 
                        GLOBAL_TABLE_FONT_PREF) : null; 
    }
    
    
    /**
     * Called to change values of all tables with this column work based
     * upon a change to the global table font preference.
     */
    public void valueChanged(PreferenceEvent e) {
        if ("common".equals(
                e.getAppName()) &&
            GLOBAL_TABLE_FONT_PREF.equals(e.getPreferenceName())) {
            // If the table is available and there is no specific
            // font pref set on the table then find the new global
            // font preference an reapply it to the table.  Otherwise,
            // the global preference setting is not used by the table
            // and will not need to be reapplied
            
            if (table != null) {
                PreferenceManager prefManager =
                    e.getSource();
                // A table-specific font preference wins, so the global change is applied only when
                // none exists.
                if (fontPrefName == null || 
                        getFontPref(prefManager,
                            tableConfig.getSubAppName(), 
                            fontPrefName) == null) {
                    Font font = getGlobalRowFont(prefManager);
                    if (font != null) {
                        table.setFont(font);
                    } else {
                        // When the global preference is gone, the table returns to the
                        // look-and-feel default table font.
                        table.setFont(UIManager.getFont("Table.font"));
                    }
                    SwingTableTemplateConfig tableTempConfig = (SwingTableTemplateConfig)tableConfig.getTableTemplate();
                    if (tableTempConfig == null || tableTempConfig.getPreferredRowHeight() <= 0)
                        table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight());
                }

            }
        }
    }

    /**
     * Cleans up dependencies
     */
    public void dispose() {
        // Cleared first, so a preference event arriving later leaves the table alone.
        this.table = null;
        
        try {
            PreferenceManager prefManager = (PreferenceManager)ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager",
                "global", context);
            
            prefManager.removePreferenceListener(
                    "common",
                    GLOBAL_TABLE_FONT_PREF,
                    this);
        } catch (Exception e) {
            // ignore.
        }

    }
}
