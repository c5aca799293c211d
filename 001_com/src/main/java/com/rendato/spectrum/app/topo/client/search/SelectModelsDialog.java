/*
 * Shows a dialog with a search tree on the left and a results table on the right, from which the
 * user picks one or more models. When a search completes, the dialog registers as a selection
 * listener on the results table. It then enables the use button whenever rows are selected. The
 * close button, window closing and the use button (only when closeOnUseModels is true) hide the
 * dialog and clear the results. getSelectedModelHandles reads the live selection unless the table
 * was cleared, in which case it returns the list captured before clearing. The split-pane divider
 * position is read from and written to per-sub-app preferences.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for searching from which 1 or more models can be chosen.
 * The chosen models are stored in a list that is accessible via getSelectedModelHandles().
 * 
 */
public class SelectModelsDialog extends DDialog implements ActionListener, ListSelectionListener, SearchStatusListener
{
   private static final long serialVersionUID = 1L;
   /**
    * Set to true whenever the results are cleared, so getSelectedModelHandles returns the stored
    * list instead of reading the now-empty table. searchCompleted resets it to false.
    */
   private boolean tableCleared = false;
   private SearchResultsTablePanel resultsPanel;
   private SelectSearchTreePanel searchPanel;
   /**
    * Filter message and list are kept on the dialog, and the setters forward them only while
    * searchPanel is non-null, for example not after dispose.
    */
   private String filterMessage = null;
   private List filterList = null;
   private ApplicationContext applicationContext = null;
   private JButton closeBtn;
   private JButton useModelsBtn;
   private JPanel locaterPanel;
   private JSplitPane horizontalSplitPane;
   private PreferenceManager prefManager;
   private static final String SEARCH_HORIZ_DIV_PREF = "search-horiz-div"; //$NON-NLS-1$
   boolean closeOnUseModels; // If true, will close search dialog when the use models button is pressed.
   /**
    * Raw list of CsModelHandle. It is cleared and refilled in place, so the list a caller received
    * changes on the next refill.
    */
   ArrayList selectedModelHandles = new ArrayList();
   
   public SelectModelsDialog(ApplicationContext context, Component parentComponent, String dialogTitle, String buttonLabel)
   {
      // Uses closeOnUseModels false and modal true. With false, pressing the use button only saves
      // the divider preference.
      this(context, parentComponent, dialogTitle, buttonLabel, false, true);
   }
   
   public SelectModelsDialog(ApplicationContext context, Component parentComponent, String dialogTitle, String buttonLabel, boolean closeOnUseModels)
   {
      this(context, parentComponent, dialogTitle, buttonLabel, closeOnUseModels, true);
   }

   public SelectModelsDialog(ApplicationContext context, Component parentComponent, String dialogTitle, String buttonLabel, boolean closeOnUseModels, boolean modal)
   {
      super(JOptionPane.getFrameForComponent(parentComponent), dialogTitle, modal);
      applicationContext = context;
      this.closeOnUseModels = closeOnUseModels;
      // createLocaterPanel must run first: it creates locaterPanel and resultsPanel, and
      // createDialogButtons adds its button panel into locaterPanel.
      createLocaterPanel(context);
      createDialogButtons(buttonLabel);
      setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
   }
   
   public void setFilter(List allowOnlyLandscapes)
   {
      // Dereferences searchPanel without a check, so calling this after dispose throws
      // NullPointerException.
      searchPanel.getSearchListener().setFilter(allowOnlyLandscapes);
   }
   
   public void setFilterByLandscapeIDs(List landscape_ids)
   {
      searchPanel.getSearchListener().setFilterByLandscapeIDs(landscape_ids);
   }

   public void setFilterMessage(String newFilterMessage)
   {
      filterMessage = newFilterMessage;
      if (searchPanel != null)
         searchPanel.setFilterMessage(filterMessage);
   }
      
   public void setFilterList(List newFilterList)
   {
      filterList = newFilterList;
      if (searchPanel != null)
         searchPanel.setFilterList(filterList);
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      Object eventSource = e.getSource();
      if (eventSource == useModelsBtn)
      {
         // Close the dialog if specified and store the selected model handles.
         if (closeOnUseModels)
         {
            // The selection is captured before the table is cleared, because clearing empties the
            // rows that storeSelectedModelHandles reads.
            storeSelectedModelHandles();
            setVisible(false);
            resultsPanel.clear();
            tableCleared = true;
            // The table is now empty; searchCompleted re-enables the button after the next search.
            useModelsBtn.setEnabled(false);
         }
      }
      else if (eventSource == closeBtn)
      {
         setVisible(false);
         resultsPanel.clear();
         tableCleared = true;
         useModelsBtn.setEnabled(false);
      }
      // Runs after every action event. It saves the current divider location even when the use
      // button changed nothing else.
      setPreferences();
   }

   @Override
   protected void processWindowEvent(WindowEvent e)
   {
      // Closing hides the dialog instead of disposing it, so it can be shown again with the same
      // search tree. This path does not save the divider preference.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         setVisible(false);
         resultsPanel.clear();
         tableCleared = true;
         useModelsBtn.setEnabled(false);
      }
   }
   
   /**
    * Returns array list of selected model handles (CsModelHandles).
    * 
    * @return The array list of selected model handles (CsModelHandles).
    */
   public ArrayList getSelectedModelHandles()
   {
      // If a search was performed and the results list not cleared, the selected models could be stale.  We rebuild the list.
      if (!tableCleared)
         storeSelectedModelHandles();
      // Example: rows 1 and 3 are selected after a search. Use is pressed with closeOnUseModels
      // true, so two handles are stored and the table is cleared. A later call still returns those
      // two handles.
      return selectedModelHandles;
   }
   
   /**
    * Helper, take selection from results table and add them to the list.
    * 
    */
   private void storeSelectedModelHandles()
   {
      // The displayed table's model is a ClientPreferenceTableManager over the
      // ClientModelListTableModel. Selected view rows must be mapped to source rows before
      // fetching handles.
      JManagedPreferenceTable displayTable = (JManagedPreferenceTable) resultsPanel.getTable();
      ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) displayTable.getModel();
      ClientModelListTableModel cmltm = (ClientModelListTableModel) resultsPanel.getModelTablePanel().getDataTableModel();

      // An empty selection yields an empty array, which leaves the list empty after the clear
      // below.
      int[] rows = displayTable.getSelectedRows();
      if (!selectedModelHandles.isEmpty())
         selectedModelHandles.clear();
      for (int i = 0; i < rows.length; i++)
      {
         // Example: if the table is reordered so that view row 0 shows source row 5, the handle at
         // index 5 is added.
         int index = mtm.getSourceRowIndex(rows[i]);
         CsModelHandle mh = cmltm.getModelHandleAt(index);
         selectedModelHandles.add(mh);
      }
   }

   /**
    * Returns the Use Models Button.
    * 
    * @return The Use Models Button.
    */
   public JButton getUseModelsButton()
   {
      return useModelsBtn;
   }

   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      // When any non-adjusting change occurs, enable the use models button if something is selected.
      if (!e.getValueIsAdjusting())
         useModelsBtn.setEnabled(resultsPanel.getTable().getSelectedRowCount() != 0);
   }

   @Override
   public void searchCancelled(SearchStatusEvent event)
   {
      // Intentionally blank
   }

   @Override
   public void searchCompleted(SearchStatusEvent event, String resultTitle)
   {
      JTable displayTable = resultsPanel.getTable();
      // The listener is attached here rather than in the constructor. dispose removes it.
      displayTable.getSelectionModel().addListSelectionListener(this);
      useModelsBtn.setEnabled(displayTable.getSelectedRowCount() != 0);
      tableCleared = false;
   }

   @Override
   public void searchDataEntered(SearchStatusEvent event)
   {
      // Intentionally blank
   }
   
   private float getPreference( String preferenceName, float defaultValue )
   {
      // Returns the default whenever no preference manager could be obtained.
      float preferenceValue = defaultValue;
      PreferenceManager preferenceManager = getPreferenceManager();
      if (preferenceManager != null)
      {
         // Preferences are keyed by the sub-app name of the context passed at construction.
         preferenceValue = preferenceManager.getFloat(applicationContext.getSubAppName(),  preferenceName, defaultValue );
      }
      return preferenceValue;
   }

   public void setPreferences()
   {
      PreferenceManager preferenceManager = getPreferenceManager();
      if (preferenceManager != null)
      {
         // The int divider location is widened to a float for storage.
         preferenceManager.setFloat(applicationContext.getSubAppName(), SelectModelsDialog.SEARCH_HORIZ_DIV_PREF, horizontalSplitPane.getDividerLocation());
      }
   }

   private PreferenceManager getPreferenceManager()
   {
      // The lookup is cached once it succeeds. Any Throwable is swallowed and the field stays
      // null, so the lookup is retried on the next call. Until then, reads return defaults and
      // writes are skipped.
      if (prefManager == null)
      {
         try
         {
            prefManager = (PreferenceManager) ContextFactory.getContextObject(
               "com.rendato.PreferenceManager" /* $NON-NLS-1$ */, "global", applicationContext );
         }
         catch(Throwable e)
         {
         }
      }
      return prefManager;
   }
   
   /**
    * Helper to generate the panel.
    * 
    * @param context The application context.
    */
   private void createLocaterPanel(ApplicationContext context)
   {
      locaterPanel = new JPanel();
      // One column and three rows: row 0 holds the split pane, row 2 the button panel added by
      // createDialogButtons, and row 1 a fixed 10.0 size between them.
      locaterPanel.setLayout(new TableLayout(new double[][]{{-1.0d},{-1.0d,10.0d,-3.0d}}));
      try
      {
         Border panelBorder = BorderFactory.createRaisedBevelBorder();
         resultsPanel = new SearchResultsTablePanel(context);
         searchPanel = new SelectSearchTreePanel(context, resultsPanel);
         searchPanel.setBorder(panelBorder);
         // Registering here is what makes searchCompleted fire, which hooks up the table
         // selection.
         searchPanel.getSearchListener().addSearchStatusListener(this);

         SearchResultsToolBar toolBar = new SearchResultsToolBar(searchPanel.getSearchListener());
         searchPanel.setSearchResultsToolBar(toolBar);
         JPanel resultPanel = new JPanel();
         resultPanel.setBorder(panelBorder);
         resultPanel.setLayout(new BorderLayout());
         resultPanel.add(toolBar, BorderLayout.NORTH);
         resultPanel.add(resultsPanel, BorderLayout.CENTER);
         horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, searchPanel, resultPanel );
         horizontalSplitPane.setDividerSize(4);
         // Without a stored preference the divider is placed at 150. A stored value such as 150.7
         // is truncated to 150 by the cast.
         horizontalSplitPane.setDividerLocation((int)getPreference(SEARCH_HORIZ_DIV_PREF, 150.0f));

      }
      catch (ContextException e)
      {
         // Panel construction failures become unchecked, so the constructor throws
         // IllegalStateException.
         throw new IllegalStateException("ResourceLocatePanel", e);
      }

      // Add the split pane to the dialog
      locaterPanel.add(horizontalSplitPane, "0, 0"); //$NON-NLS-1$
      locaterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      setContentPane(locaterPanel);
      pack();
   }
   
   private void createDialogButtons(String buttonLabel)
   {
      JPanel buttonPanel = new JPanel(new FlowLayout());
      
      useModelsBtn = new JButton(buttonLabel);
      useModelsBtn.addActionListener(this);
      buttonPanel.add(useModelsBtn);
      // Stays disabled until a completed search leaves at least one row selected.
      useModelsBtn.setEnabled(false);
  
      // If the use models button closes the dialog, the close button acts as cancel; otherwise it is labeled close.
      closeBtn = new JButton();
      if (closeOnUseModels)
         closeBtn.setText(StandardLabels.CANCEL);
      else
         closeBtn.setText(StandardLabels.CLOSE);
      closeBtn.addActionListener(this);
      buttonPanel.add(closeBtn);
      locaterPanel.add(buttonPanel, "0, 2"); // $NON-NLS-1$
      getRootPane().setDefaultButton(useModelsBtn);
   }

   @Override
   public void dispose()
   {
      // Removes every listener this dialog added and drops the panels. After this, methods that
      // dereference resultsPanel or searchPanel without a check throw NullPointerException.
      setVisible(false);
      if (resultsPanel != null)
      {
         JTable displayTable = resultsPanel.getTable();
         displayTable.getSelectionModel().removeListSelectionListener(this);
         resultsPanel = null;
      }
      
      if (searchPanel != null)
      {
         searchPanel.getSearchListener().removeSearchStatusListener(this);
         searchPanel = null;
      }
     
      if (useModelsBtn != null)  // This button should always be available.
         useModelsBtn.removeActionListener(this);
      if (closeBtn != null)  // This button should always be available.
         closeBtn.removeActionListener(this);

      Disposer.defaultDispose(getRootPane());
      super.dispose();
   }
}
