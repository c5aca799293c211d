package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one checkbox per configured column. The saved value lists the checked columns, or is empty
 * when it matches the default.
 */
public class ColumnPreferenceEditor implements PreferenceEditor
   {
   private List checkBoxArrayList;
   private TableColumnPreference defColumnPref;
   private List columnList;
   private String imposedSubApp;
   private PreferenceManager prefManager;
   private String prefApp;
   private String prefName;

   public void setImposedSubApp(String value)
      {
      imposedSubApp = value;
      }
      
   public String getImposedSubApp()
      {
      return imposedSubApp;
      }

   private TableConfig getTableConfig(ApplicationContext context, String appName, String prefName)
   {
      // The table name is everything before the first "-columns", e.g. "alarms-columns" gives
      // "alarms". A name without it gives no editor.
      int index = prefName.indexOf("-columns");
      if (index < 0)
         {
         System.err.println(prefName + " is not a valid column pref name");
         return null;
         }
         
      String tableName = prefName.substring(0, index);

      TableConfig config = null;

      try
         {
         ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
         ParseContext pc = mrc.getEvaluationContext().getParseContext();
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
     * Creates a preference editor for the arguments.
     *
     * @param appName The name of the application.  This may be
     * <CODE>null</CODE>.
     *
     * @param prefName The name of the preference.
     *
     * @param label The label to use when displaying the editor.
     *
     * @param prefValue The current preference.
     *
     * @param context The application context.
     *
     * @param prefManager The manager used to obtain any context-specific
     *                information needed for creating the preference.
     *
     * @return A <CODE>Component</CODE> for the editor or <CODE>null</CODE>
     *         if the preference is not editable.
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
      // Kept for the lock check in getPreferenceValue.
      this.prefManager = prefManager;
      this.prefName = prefName;
      this.prefApp = appName;
      Component comp = null;

      if (prefValue instanceof TableColumnPreference)
         {
         TableColumnPreference pref = (TableColumnPreference)prefValue;
         TableConfig config = getTableConfig(context, appName, prefName);

         if (config != null)
            {
            // get the default column preference
            defColumnPref = config.getDefaultColumnPreference();

            // create the panel that will hold the list of checkboxes
            JPanel wirePanel = new JPanel();
            wirePanel.setLayout(new BoxLayout(wirePanel, BoxLayout.Y_AXIS));

            // get the column list
            columnList = config.getColumnList();
            checkBoxArrayList = new ArrayList(columnList.size());

            // add a check box for every column
            for (int i = 0; i < columnList.size(); i++)
               {
               ColumnConfig column = (ColumnConfig)columnList.get(i);

               String localName =
                  ResourceManager.getString (column.getName(), null);

               // An empty preference means "use the default", so the default columns start
               // checked.
               boolean isSelected =
                  (pref.findColumn(column.getName()) >= 0) ||
                  (pref.getColumnCount() == 0 && defColumnPref.findColumn(column.getName()) >= 0);

               JPanel panel = new JPanel();
               panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
               JCheckBox cb = new JCheckBox("", isSelected);
               panel.add(cb);

               Icon icon = null;
               // Same reference test as in the order editor: an icon is shown only when no
               // resource text replaced the name.
               if (localName == column.getName() &&
                   ((icon = ImageMap.getImage(column.getName())) != null))
                  panel.add(new JLabel(
                     ImageMap.getToolTipText(icon), icon, SwingConstants.LEFT));
               else
                  panel.add(new JLabel(localName));

               cb.setFocusPainted(false);
               cb.setBorderPainted(false);
               // Checkbox i belongs to columnList entry i; getPreferenceValue depends on this
               // pairing.
               checkBoxArrayList.add(cb);
               panel.setAlignmentX(Component.LEFT_ALIGNMENT);
               wirePanel.add(panel);
               }

            comp = wirePanel;
            }
         }

      return comp;
      }

    /**
     * Gets the value of the editor component returned by the
     * <I>getEditorComponent</I> method.
     *
     * @param comp The component containing the visual representation.  This
     *             should be the component returned by <I>getEditorComponent</I>.
     *
     * @return an <CODE>Object</CODE> representing the value, or <CODE>null</CODE>
     *         if no value.
     */
    public Object getPreferenceValue(Component comp)
      {
      TableColumnPreference newPref = null;

      // Only check the various tables if the check box array list is not null.
      // This might be null if the panel as never been created. If it is null
      // we simply return null as well. This will prevent the annoying
      // exceptions.
      if (checkBoxArrayList != null)
         {
         newPref = new TableColumnPreference();

         for (int i = 0; i < checkBoxArrayList.size(); i++)
            {
            JCheckBox cb = (JCheckBox)checkBoxArrayList.get(i);
            String colName = ((ColumnConfig)columnList.get(i)).getName();
            if (cb.isSelected())
               newPref.addColumn(colName, i);
            }

         // Verify that the column preference is actually different from
         // the default preference; if it isn't, then save an empty preference.
         boolean locked = prefManager.isLocked(prefApp, prefName);
         boolean same = (locked == false) &&
            newPref.getColumnCount() == defColumnPref.getColumnCount();

         // Names are compared position by position, so the same columns in a different order count
         // as different.
         for (int i = 0; same && i < newPref.getColumnCount(); i++)
            {
            String n1 = newPref.getColumnName(i);
            String n2 = defColumnPref.getColumnName(i);

            same = n1 == n2 || (n1 != null && n2 != null && n1.equals(n2));
            }
            
         // An empty preference is stored instead of a copy of the default, matching the
         // empty-means-default rule used when building the checkboxes.
         if (same)
            newPref = new TableColumnPreference();
         }

      return newPref;
      }
   }
