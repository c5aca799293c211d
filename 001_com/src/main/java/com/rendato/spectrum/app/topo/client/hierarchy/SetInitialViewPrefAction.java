/*
 * Provides an Action that opens a modal dialog for saving which tree path and which contents tab
 * the explorer shows first. The owner calls setContext with the current tree path. That updates a
 * shared ExplorerTabRenderContext and enables the action only for a non-null path. actionPerformed
 * builds the dialog from that context. The dialog lists the tabs offered for the path and
 * preselects the tab panel's current dependent tab. On OK it stores an InitialViewPreference under
 * "topo"/"initial-view" and requests an asynchronous save.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * Action for setting the preferred initial view.
 * 
 */
public class SetInitialViewPrefAction extends AbstractAction
  {

  private static class SetInitialViewPrefDialog extends DDialog implements ActionListener
    {
    private static final long serialVersionUID = 1L;
    
    /** The border size */
    private static final int BORDER = 10;
    
    /**
     * A single column at preferred width sits between 10-pixel borders. The rows hold the info
     * label (fill), the tab combo box and the buttons, with a 5-pixel gap before the buttons;
     * these match cells "1,1", "1,3" and "1,5".
     */
    private static final double[][] SIZES =
      {
              {BORDER, TableLayout.PREFERRED, BORDER},
              {BORDER, TableLayout.FILL, BORDER, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, BORDER},
      }; 
    
    
    /**
     * Parallel to the combo box entries: tabNames[i] is the name saved when combo index i is
     * chosen.
     */
    private String[] tabNames;
    private JButton okBtn;
    private JButton cancelBtn;
    private JComboBox tabNameCB;
    private PreferenceManager prefManager;
    private TreePath path;
    private AbstractHierarchyTreeModel treeModel;
    
    
    /**
     * Throws when a context lookup fails, and the action catches it. The path is copied from
     * renderContext here, so a later setContext call does not change what this dialog saves.
     */
    SetInitialViewPrefDialog(Component parent, ApplicationContext context,
      String title, TabPanel tabPanel, ExplorerTabRenderContext renderContext)
      throws Throwable
      {
      super(JOptionPane.getFrameForComponent(parent), title, true);
      
      this.path = renderContext.getCurrentTreePath();
      getContentPane().setLayout(new TableLayout(SIZES));
      
      prefManager = (PreferenceManager)ContextFactory.getContextObject(
        "com.rendato.PreferenceManager", "global", context);
      TabPanelFactory tabPanelFactory = (TabPanelFactory) ContextFactory.getContextObject(
          "com.rendato.util.config.TabPanelFactory", "global", context);
      UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
        "com.rendato.UserSecurityManager", "global", context);
      
      // get the treemodel
      treeModel = (AbstractHierarchyTreeModel) ContextFactory.getContextObject(
        "com.rendato.topo.HierarchyTreeModel", "global", context); 
      
      //----------------- Show the TabNames JCombobox that allows user to choose 
      //                   which tab to show initially.
      tabNameCB = new JComboBox();
      JPanel cbPanel = InitialViewPreferenceEditor.createTabNameCBPanel(tabNameCB);
      // init the combobox based on the treePath
      tabNames = InitialViewPreferenceEditor.initTabNameComboBox(
        tabNameCB, tabPanelFactory, userSec, renderContext, null);
      
      // if there is an existing dependent pref, initialize the cb to that
      String tabNameToSelect = tabPanel.getDependentCurrentTabName();
      // With no dependent tab name the combo keeps whatever selection initTabNameComboBox left.
      if(tabNameToSelect != null)
        {
        tabNameCB.setSelectedItem(tabNameToSelect);
        }
      
      //---------------- Standard bottom panel with Ok and Cancel Buttons ---------------
      JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
      okBtn = new JButton(StandardLabels.OK);
      okBtn.addActionListener(this);
      cancelBtn = new JButton(StandardLabels.CANCEL);
      cancelBtn.addActionListener(this);
      btnPanel.add(okBtn);
      btnPanel.add(cancelBtn);
      
      //----------------- Create and add all the components ----------
      
      // info message
      String infoStr = "<html>" + ResourceManager.formatString(SetInitialViewPrefAction.class, 
        "info", new Object [] {renderContext.getAttrValue(AttributeID.MODEL_NAME)}) + "</html>";
      JHTMLLabel infoLabel = new JHTMLLabel(infoStr);
      
      // set this jHtmlLabel preferred width constraints
      int maxWidth = ComponentUtils.getWidth(0.3);
      Dimension d = infoLabel.getPreferredSize();
      if (d.width > maxWidth)
        infoLabel.setPreferredSize(maxWidth);
      
      
      getContentPane().add(infoLabel, "1,1");
      getContentPane().add(cbPanel, "1,3");
      getContentPane().add(btnPanel, "1,5");
      
      pack();
      setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
      }


    @Override
    public void actionPerformed(ActionEvent e)
      {
      // OK passes the path, together with the model's favorites, collection-hierarchy and
      // global-collection folders, to the preference. The tab name is added only when an entry is
      // selected, since the index is -1 otherwise. The preference is then stored under
      // "topo"/"initial-view" before the save is requested under the same key. Both buttons
      // dispose the dialog.
      if(e.getSource() == okBtn)
        {
        // save as preferences, using the PreferenceManager
        InitialViewPreference pref = new InitialViewPreference();
        pref.setPath(path,
                     treeModel.getFavoritesFolder(), 
                     treeModel.getCollectionHierarchyFolder(),
                     treeModel.getGlobalCollectionFolder());
        // only set a tab name if one is selected
        int index = tabNameCB.getSelectedIndex();
        if(index >= 0)
          {
          pref.setContentsTabName(tabNames[index]);
          } 
        prefManager.setXmlValueObject("topo", "initial-view", pref);
        prefManager.saveUserPreferencesAsync("topo", "initial-view");
        
        Disposer.dispose(this);
        }
      else if(e.getSource() == cancelBtn)
        {
        Disposer.dispose(this);
        }
      }
    }

  
  
  
  private static final long serialVersionUID = 1L;
  
  private ApplicationContext context;
  private TabPanel tabPanel;
  /**
   * One instance lives for the action's lifetime; setContext mutates it and every dialog opened
   * later reads from it.
   */
  private ExplorerTabRenderContext renderContext;
  
  
  /**
   * Constructs an action.
   */
  public SetInitialViewPrefAction(ApplicationContext context, 
                                  TabPanel tabPanel)
    {
    this.context = context;
    this.tabPanel = tabPanel;
    putValue(NAME, ResourceManager.getString(SetInitialViewPrefAction.class, "name") + "...");
    putValue(LONG_DESCRIPTION, ResourceManager.getString(SetInitialViewPrefAction.class, "tip"));
    
    // a render context to be used to pass as a parameter 
    this.renderContext = new ExplorerTabRenderContext(context);
    }
  
  
  /**
   * Shows the dialog for setting the initial view preference.
   * @param e used to find the parent window of the dialog.
   */
  public void actionPerformed(ActionEvent e)
    {
    try
      {
      // The event source is cast to Component, so the action must be fired from a component. Any
      // failure while building the dialog is only printed, and no dialog appears.
      Component parent = WindowUtils.windowForComponent((Component) e.getSource());
      String title = ResourceManager.getString(SetInitialViewPrefAction.class, "name");
      SetInitialViewPrefDialog d = new SetInitialViewPrefDialog(parent, context,
        title, tabPanel, renderContext);
      d.setVisible(true);
      }
    catch(Throwable t)
      {
      t.printStackTrace();
      }
    }
  
  
  /**
   * Updates the context of this action.
   * @param path current tree path to set
   */
  public void setContext(TreePath path)
    {
    // Disables the action when there is no current path.
    renderContext.setContext(path);
    setEnabled(path != null);
    }
  }
