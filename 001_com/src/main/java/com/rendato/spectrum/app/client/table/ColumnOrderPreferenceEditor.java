package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.swing.JCommonTable;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Edits a table's "-order" preference as a header-only table whose columns the user drags into
 * order; the saved value is read back from the column model's display order.
 */
public class ColumnOrderPreferenceEditor implements PreferenceEditor
   {
   private List columnConfigList = null;

   private List columnOrderList = null;
   private String imposedSubApp;

   private TableConfig tableConfig = null;

   private JTable table;

   private DefaultTableModel tableModel;

   private static final int COLUMN_BORDER_SIZE = 8;

   private static final int TABLE_HEIGHT = 60;

   public void setImposedSubApp(String value)
      {
      imposedSubApp = value;
      }

   public String getImposedSubApp()
      {
      return imposedSubApp;
      }

   class ColumnNameRenderer extends DefaultTableCellRenderer
      {
      private static final long serialVersionUID = 1L;

      private final Border headerBorder = BorderFactory.createRaisedBevelBorder();

      public Component getTableCellRendererComponent(
         JTable inTable,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column)
         {
         // Both branches set the same panel colours, so a selected header cell looks the same as
         // an unselected one.
         if (isSelected)
            {
            super.setForeground(getTableForeground());
            super.setBackground(getTableBackground());
            }
         else
            {
            super.setForeground(getTableForeground());
            super.setBackground(getTableBackground());
            }

         setFont(inTable.getFont());

         setBorder(headerBorder);

         String columnName = (String) value;
         Icon icon = null;
         String localName = ResourceManager.getString(columnName, null);

         // If no substitution is made (that is, the column name is not expanded), then see if we
         // should substitute an icon
         //
         if (localName == columnName && (icon = ImageMap.getImage(columnName)) != null)
            {
            setText(null);
            setIcon(icon);
            setToolTipText(ImageMap.getToolTipText(icon));
            }
         else
            {
            setText(localName);
            setToolTipText(getToolTip(columnName));
            setIcon(null);
            }

         setHorizontalAlignment(SwingConstants.CENTER);

         return this;
         }
      }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //  Preference Manager Methods
   //////////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Creates a preference editor for the arguments.
    *
    * @param appName The name of the application. This may be null.
    * @param prefName The name of the preference.
    * @param label The label to use when displaying the editor.
    * @param prefValue The current preference.
    * @param context The application context.
    * @param prefManager The manager used to look up the column preference; may be null.
    *
    * @return A <CODE>Component</CODE>for the editor or <CODE>null</CODE>if the preference is not
    *         editable.
    */
   //  Subclasses expect the object parameter to have a
   //  certain persistent type, so it is possible
   //  for this method to throw a cast exception.
   public Component getEditorComponent(
      String appName,
      String prefName,
      String label,
      Object prefValue,
      ApplicationContext context,
      PreferenceManager prefManager)
      {
      Component comp = null;

      if (prefValue instanceof TableColumnPreference && prefName.endsWith("-order"))
         {
         TableColumnPreference orderPref = (TableColumnPreference) prefValue;
         // endsWith has already matched, so this finds that trailing suffix, e.g. "alarms-order"
         // gives index 6 and table name "alarms".
         int lastIdx = prefName.lastIndexOf("-order", prefName.length() - 1);

         // get the actual preference name
         String tableConfigName = prefName.substring(0, lastIdx);

         // get the table config data
         tableConfig = getTableConfig(context, appName, tableConfigName);

         // get the column preferences
         String columnPrefName = tableConfigName + "-columns";
         // With no manager the selection is null, and the default column preference below is used
         // instead.
         TableColumnPreference columnPref =
            (prefManager != null)
               ? (TableColumnPreference) prefManager.getValue(appName, columnPrefName, null)
               : null;

         // A config that failed to load gives a null component, so no editor is shown.
         if (tableConfig != null)
            {
            // create the panel that will hold the list of columns
            JPanel wirePanel = new JPanel();

            // use default column prefs if none specified
            if (columnPref == null || columnPref.getColumnCount() == 0)
               columnPref = tableConfig.getDefaultColumnPreference();

            // get the column list
            columnConfigList = tableConfig.getColumnList();

            // Build list of column names
            Set<String> columnConfigSet = new HashSet<String>();
            for (Object element : columnConfigList)
               {
               ColumnConfig cc = (ColumnConfig) element;
               columnConfigSet.add(cc.getName());
               }

            // build list of ordered columns (just keep selected columns)
            //
            columnOrderList = new ArrayList(orderPref.getColumnCount());
            // Keeps the order preference's sequence but drops names that are not selected or not
            // in the config.
            for (int i = 0; i < orderPref.getColumnCount(); i++)
               {
               String columnName = orderPref.getColumnName(i);
               if (columnPref.findColumn(columnName) >= 0 && columnConfigSet.contains(columnName))
                  columnOrderList.add(columnName);
               }

            //  If any columns were removed from the list of selected columns, put them into
            // columnOrderList.
            //
            for (int i = 0; i < columnPref.getColumnCount(); i++)
               {
               String columnName = columnPref.getColumnName(i);
               if (orderPref.findColumn(columnName) < 0 && columnConfigSet.contains(columnName))
                  columnOrderList.add(columnName);
               }

            // create custom subclass of JTable
            tableModel = new DefaultTableModel();
            // setEnabled never calls super, so the table stays enabled and disabling it only stops
            // header dragging.
            table = new JCommonTable(tableModel) {
               private static final long serialVersionUID = 1L;

                  // override the setEnabled method to toggle column reordering instead
                  public void setEnabled(boolean b)
                     {
                     getTableHeader().setReorderingAllowed(b);
                     }
               };

            // add a column to the table model for each selected column
            for (int i = 0; i < columnOrderList.size(); i++)
               {
               String columnName = (String) columnOrderList.get(i);
               tableModel.addColumn(columnName);
               }

            // set the column headers
            ColumnNameRenderer headerRenderer = new ColumnNameRenderer();
            // One renderer instance is shared by every header cell.
            for (int i = 0; i < tableModel.getColumnCount(); i++)
               {
               table.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
               }

            // configure table display parameters
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setCellSelectionEnabled(false);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);

            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            setTableColumnWidth();

            JScrollPane scrollPane = new JScrollPane(table);
            Dimension prefSize = scrollPane.getPreferredSize();
            // Only the height is forced, to a 60-pixel strip; the width stays at what the scroll
            // pane prefers.
            prefSize.height = TABLE_HEIGHT;
            scrollPane.setPreferredSize(prefSize);

            // finally add the table to the panel
            wirePanel.add(scrollPane);

            comp = wirePanel;
            }
         }

      return comp;
      }

   /**
    * Gets the value of the editor component returned by the <I>getEditorComponent</I>method.
    *
    * @param comp The component containing the visual representation. This should be the component
    *        returned by <I>getEditorComponent</I>.
    *
    * @return an <CODE>Object</CODE>representing the value, or <CODE>null</CODE>if no value.
    */
   public Object getPreferenceValue(Component comp)
      {
      TableColumnPreference newPref = null;

      // The table exists only after getEditorComponent built one; before that the value is null.
      if (table != null)
         {
         newPref = new TableColumnPreference();

         // add a column to the preference for each column in the table
         int i = 0;
         // The column model follows the user's drags while the table model keeps the original
         // order, so the order is read from the column model.
         Enumeration colEnum = table.getColumnModel().getColumns();
         while (colEnum.hasMoreElements())
            {
            TableColumn tableColumn = (TableColumn) colEnum.nextElement();
            // The header value is the name passed to addColumn, not the localized text the
            // renderer shows.
            String columnName = (String) tableColumn.getHeaderValue();
            newPref.addColumn(columnName, i);
            i++;
            }
         }

      return newPref;
      }

   /**
    * Any failure, including a missing factory, is printed and gives null.
    */
   private TableConfig getTableConfig(
      ApplicationContext context,
      String appName,
      String tableName)
      {
      TableConfig config = null;

      try
         {
         ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
         ParseContext pc = mrc.getEvaluationContext().getParseContext();
         // The lookup uses the sub-application context for appName, not the context passed in.
         context = context.getSubAppContext(appName);
         TableConfigFactory tableConfigFactory = (TableConfigFactory)
             ContextFactory.getContextObject(
               "com.rendato.util.table.config.tableConfigFactory",
               "sub-application",
               context);
         config = tableConfigFactory.newInstance(tableName, pc, context, imposedSubApp);
         }
      catch (Throwable e)
         {
         e.printStackTrace();
         }

      return config;
      }

   /**
    * Sets a fixed width for each column, based on its icon or its localized name.
    */
   private void setTableColumnWidth()
      {
      TableColumnModel tableColumnModel = table.getColumnModel();
      FontMetrics fm = table.getFontMetrics(table.getFont());

      // Each width is the icon or text width plus 8. For example, text 42 pixels wide gives 50.
      // Min, max and preferred are all set to that value, so the user cannot resize columns.
      for (int i = 0; i < columnOrderList.size(); i++)
         {
         String columnName = (String) columnOrderList.get(i);
         Icon icon = null;
         String localName = ResourceManager.getString(columnName, null);

         // Initial width, replaced below by the icon or text width
         int columnWidth = 50;

         // Uses the same reference test as the header renderer, so width and content agree.
         if (localName == columnName && (icon = ImageMap.getImage(columnName)) != null)
            columnWidth = icon.getIconWidth();
         else
            columnWidth = fm.stringWidth(localName);

         columnWidth += COLUMN_BORDER_SIZE;

         tableColumnModel.getColumn(i).setWidth(columnWidth);
         tableColumnModel.getColumn(i).setPreferredWidth(columnWidth);
         tableColumnModel.getColumn(i).setMaxWidth(columnWidth);

         // Not sure if we want to let the user change these column widths, we would need to check
         // if the selected icon is too small for the selected column width that would mean going
         // back to the server and getting a larger icon does that mean every icon needs to be
         // created at some large size?
         //
         tableColumnModel.getColumn(i).setMinWidth(columnWidth);
         }
      }

   private Color getTableBackground()
      {
      return UIManager.getColor("Panel.background");
      }

   private Color getTableForeground()
      {
      return UIManager.getColor("Panel.foreground");
      }

   /**
    * Method called to set the tool tip for the column header.
    *
    * @return The tool tip.
    */
   private String getToolTip(String columnName)
      {
      String tooltip = null;
      ColumnConfig columnConfig = null;

      if (columnConfigList != null)
         {
         for (Object element : columnConfigList)
            {
            ColumnConfig cc = (ColumnConfig) element;
            if (cc != null && cc.getName().equals(columnName))
               {
               columnConfig = cc;
               break;
               }
            }
         }

      tooltip = getToolTip(columnConfig);

      return tooltip;
      }

   /**
    * Method called to set the tool tip for the column header.
    *
    * @return The tool tip.
    */
   private String getToolTip(ColumnConfig columnConfig)
      {
      String tooltip = null;

      if (columnConfig == null)
         {
         return tooltip;
         }

      tooltip = columnConfig.getToolTip();
      tooltip = ResourceManager.getString(tooltip);

      String tag = columnConfig.getName();
      String testTag = tag + "_tooltip";

      // test for tool tip resource localization
      // 
      if (tooltip == null)
         tooltip = ResourceManager.getString(testTag);

      // test for default tooltip of parsed attribute names
      // 
      if (columnConfig != null && (tooltip == null || tooltip.equals(testTag)))
         {
         List attrList = null;
         int attrID = 0;

         attrList = columnConfig.getAttributeList();
         if (attrList != null && attrList.size() > 0)
            attrID = ((Number) attrList.get(0)).intValue();

         if (attrID != 0)
            tooltip = Attribute.getDesc(attrID);

         // This also runs when the id is 0, so an unresolved "<name>_tooltip" ends as null rather
         // than showing the key.
         if (tooltip != null && tooltip.equals(testTag))
            tooltip = null;
         }

      return tooltip;
      }
   }
