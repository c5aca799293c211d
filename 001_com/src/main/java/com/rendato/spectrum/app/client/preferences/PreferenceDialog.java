/*
 * A modal Swing dialog for viewing and editing preferences in one of four modes: the current
 * user's own, another named user's, a user group's, or system-wide. The constructor calls
 * createTreeTable, which picks a preference manager and builds a tree table of preference groups
 * and leaves. Selecting a single row makes valueChanged build editor components in the right-hand
 * pane, tracked in editorList and editingNode, and stopEditing copies editor values back into the
 * tree nodes. apply pushes every leaf's value and lock state to the manager and may save them.
 * Reset and import overwrite tree nodes from the preferences the user confirms, while export
 * passes the selection to the importer.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.Preference;
import com.rendato.spectrum.app.util.preferences.PreferenceImportExport;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public class PreferenceDialog
  extends DDialog
  implements ActionListener, ListSelectionListener, Disposable
{
  /**
   * A Preference that also carries its tree node and a display name. Instances made from dependent
   * preferences have no tree node, so reset and import send their values through editorPrefManager
   * instead.
   */
  private static class PreferenceNode
    extends Preference
  {
    /**
     * Used for dependent preferences. It copies app name, preference name and value, and leaves
     * treeNode and name null.
     */
    PreferenceNode(Preference name)
    {
      super(name.getAppName(), name.getPreferenceName(), name.getValue());
    }
    
    /**
     * The value is copied when the object is built, so later edits to the node are not reflected
     * in it.
     */
    PreferenceNode(PreferenceTreeNode n)
    {
      super(n.getSubAppName(), n.getPrefTag(), n.getValue());
      this.treeNode = n;
    }
    
    /**
     * The label text shown for each row in prompt's checklist; addPrefs fills name before the
     * object is displayed.
     */
    @Override
    public String toString()
    {
      return this.name;
    }
    
    /**
     * Null for dependent preferences; actionPerformed tests this to choose between the tree node
     * and editorPrefManager.
     */
    PreferenceTreeNode treeNode;
    String name;
  }
  
  /**
   * Ties one open editor to its component, the node it writes back to, and its description pane.
   * stopEditing reads values through editor and editComp, and setEditPanelDescWidths resizes
   * descPane.
   */
  private static class NodeEditor
  {
    Component editComp;
    PreferenceEditor editor;
    PreferenceTreeNode editingNode;
    JHTMLPane descPane;
    
    NodeEditor(PreferenceTreeNode ptn, PreferenceEditor edit, Component comp, JHTMLPane pane)
    {
      this.editingNode = ptn;
      this.editor = edit;
      this.editComp = comp;
      this.descPane = pane;
    }
  }
  
  /**
   * A reused scratch object that getInsets fills. Its contents are valid only until the next fill,
   * and both width helpers read it right away.
   */
  private Insets insets = new Insets(0, 0, 0, 0);
  /**
   * Placeholder shown in the edit pane when nothing is being edited. It has no children, so
   * stopEditing(true) finds nothing to remove when it is the current view.
   */
  private JPanel emptyPanel = new JPanel();
  private static final long serialVersionUID = 1L;
  private static final int BORDER = 10;
  private static final int VERTICAL_GAP = 10;
  /**
   * Column and row specs for the content pane. The 10-unit entries are the border and vertical
   * gaps, and the constraints "1,1" (split pane) and "1,3" (bottom bar) address the cells between
   * them.
   */
  private static final double[][] SIZES = { { 10.0D, -1.0D, 10.0D }, { 10.0D, -1.0D, 10.0D, -2.0D, 10.0D } };
  /**
   * Layout for one preference's edit panel: the description spans "1,1,2,1" across both inner
   * columns, and the editor component sits in "1,3".
   */
  private static final double[][] EDIT_PANEL_SIZES = { { 10.0D, -2.0D, -1.0D, 10.0D }, { 10.0D, -2.0D, 10.0D, -2.0D, 10.0D } };
  private JSplitPane splitPane;
  private JManagedPreferenceTreeTable prefsTree;
  private ClientPreferenceTreeTableModel tableModel;
  private PreferenceTreeModel prefsTreeModel;
  private ClientPreferenceManager prefManager;
  private JButton okBtn;
  private JButton cancelBtn;
  private JButton applyBtn;
  private ApplicationContext appContext;
  private JButton importBtn;
  private JButton exportBtn;
  private JButton resetBtn;
  private JCheckBox makePermanent;
  private JLabel userLabel;
  private PreferenceImportExport importer;
  /**
   * Node whose editors are on screen. valueChanged skips rebuilding when that same node is
   * selected again, and stopEditing(true) resets it to null so the next selection always rebuilds.
   */
  private PreferenceTreeNode editingNode;
  private JScrollPane editScrollPane;
  /**
   * One entry per editor on screen; it is empty when the pane shows emptyPanel or a leaf without
   * an editor.
   */
  private ArrayList<NodeEditor> editorList = new ArrayList();
  /**
   * Passed to every editor, and used for dependent preferences that have no tree row. apply hands
   * it the saved set through commitCachedPrefs.
   */
  private EditorPreferenceManager editorPrefManager;
  
  /**
   * The current user's own preferences: a null user name selects that branch in createTreeTable.
   */
  public PreferenceDialog(Component parentComponent, ApplicationContext appContext)
  {
    this(parentComponent, appContext, null, null, false);
  }
  
  /**
   * A name equal to the current user's name falls back to the own-preferences mode.
   */
  public PreferenceDialog(Component parentComponent, ApplicationContext appContext, String userName)
  {
    this(parentComponent, appContext, userName, null, false);
  }
  
  /**
   * Group mode is chosen by a non-null handle. groupName travels as userName, where it builds the
   * group context name and the label.
   */
  public PreferenceDialog(Component parentComponent, ApplicationContext appContext, String groupName, CsModelHandle groupMH)
  {
    this(parentComponent, appContext, groupName, groupMH, false);
  }
  
  /**
   * When system is true, the system branch wins over any user or group.
   */
  public PreferenceDialog(Component parentComponent, ApplicationContext appContext, boolean system)
  {
    this(parentComponent, appContext, null, null, system);
  }
  
  private PreferenceDialog(Component parentComponent, ApplicationContext context, String userName, CsModelHandle groupMH, boolean system)
  {
    // With a null parent the dialog has no owner; otherwise it is owned by the parent's frame. The
    // last argument makes it modal.
    super(parentComponent != null ? JOptionPane.getFrameForComponent(parentComponent) : null, ResourceManager.getString(PreferenceDialog.class, "title", null), true);
    // The dialog works against its own client context; dispose later removes this context's
    // session objects.
    this.appContext = new ClientApplicationContext();
    getContentPane().setLayout(new TableLayout(SIZES));
    
    // This must run before the button panel is built, because it sets importer, makePermanent and
    // userLabel, which decide below which buttons and which bottom-left widget appear.
    boolean editable = createTreeTable(this.appContext, userName, groupMH, system);
    
    JScrollPane scrollPane = new JPreferenceScrollPane(this.prefsTree);
    // The size hint differs by mode: 50 for user, group and system modes, 30 for the
    // own-preferences mode.
    ComponentUtils.setPreferredSize(scrollPane, this.prefsTree, 50, editable ? 50 : 30);
    

    // One border instance is shared by both scroll panes.
    Border etched = BorderFactory.createLoweredBevelBorder();
    scrollPane.setBorder(etched);
    
    this.editScrollPane = new JPreferenceScrollPane(this.emptyPanel);
    this.editScrollPane.setMinimumSize(new Dimension(100, 100));
    this.editScrollPane.setBorder(etched);
    // A resize or a divider drag changes the viewport and fires this listener. The description
    // widths are then recomputed so the HTML text rewraps to the visible width.
    this.editScrollPane.getViewport().addChangeListener(new ChangeListener()
    {

      @Override
      public void stateChanged(ChangeEvent e)
      {
        PreferenceDialog.this.setEditPanelDescWidths();
      }
    });
    // HORIZONTAL_SPLIT puts the tree on the left and the editors on the right. Resize weight 1.0
    // gives all extra width to the tree side.
    this.splitPane = new JSplitPane(1, scrollPane, this.editScrollPane);
    this.splitPane.setDividerSize(4);
    this.splitPane.setResizeWeight(1.0D);
    this.splitPane.setBorder(BorderFactory.createEmptyBorder());
    
    // FlowLayout.RIGHT with 5-pixel gaps keeps the buttons right-aligned.
    JPanel btnPanel = new JPanel(new FlowLayout(2, 5, 5));
    this.okBtn = new JButton(StandardLabels.OK);
    this.okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
    this.okBtn.addActionListener(this);
    
    this.cancelBtn = new JButton(StandardLabels.CANCEL);
    this.cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    this.cancelBtn.addActionListener(this);
    
    this.applyBtn = new JButton(StandardLabels.APPLY);
    this.applyBtn.setMnemonic(StandardLabels.APPLY_HOTKEY);
    this.applyBtn.setToolTipText(ResourceManager.getString(PreferenceDialog.class, "applyTT", null));
    this.applyBtn.addActionListener(this);
    
    this.importBtn = new JButton(StandardLabels.IMPORT + "...");
    this.importBtn.setMnemonic(StandardLabels.IMPORT_HOTKEY);
    this.importBtn.setToolTipText(ResourceManager.getString(PreferenceDialog.class, "importTT", null));
    this.importBtn.addActionListener(this);
    
    this.exportBtn = new JButton(StandardLabels.EXPORT + "...");
    this.exportBtn.setMnemonic(StandardLabels.EXPORT_HOTKEY);
    this.exportBtn.setToolTipText(ResourceManager.getString(PreferenceDialog.class, "exportTT", null));
    this.exportBtn.addActionListener(this);
    
    this.resetBtn = new JButton(StandardLabels.RESET + "...");
    this.resetBtn.setMnemonic(StandardLabels.RESET_HOTKEY);
    this.resetBtn.setToolTipText(ResourceManager.getString(PreferenceDialog.class, "resetTT", null));
    this.resetBtn.addActionListener(this);
    
    btnPanel.add(this.okBtn);
    btnPanel.add(this.cancelBtn);
    btnPanel.add(this.applyBtn);
    btnPanel.add(this.resetBtn);
    // The import and export buttons are created in every mode but added only when an importer
    // exists and supports that direction. So the import and export branches of actionPerformed can
    // only run with a non-null importer.
    if ((this.importer != null) && (this.importer.canImportPreferences())) {
      btnPanel.add(this.importBtn);
    }
    if ((this.importer != null) && (this.importer.canExportPreferences())) {
      btnPanel.add(this.exportBtn);
    }
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, 0));
    // createTreeTable sets exactly one of these two: the checkbox in own-preferences mode, and the
    // label in the other three modes.
    if (this.makePermanent != null) {
      bottomPanel.add(this.makePermanent);
    } else {
      bottomPanel.add(this.userLabel);
    }
    bottomPanel.add(Box.createGlue());
    bottomPanel.add(btnPanel);
    
    getContentPane().add(this.splitPane, "1,1");
    getContentPane().add(bottomPanel, "1,3");
    
    // pack first so the preferred sizes used below are computed. The window is then set to three
    // quarters of the screen, e.g. 1920x1080 gives 1440x810.
    pack();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setSize((int)(screen.width * 0.75D), (int)(screen.height * 0.75D));
    

    // A null argument centres the dialog on the screen.
    setLocationRelativeTo(null);
    // This is set after sizing, so the tree gets its preferred width and the editor pane gets the
    // rest.
    this.splitPane.setDividerLocation(scrollPane.getPreferredSize().width);
  }
  
  @Override
  public void setVisible(boolean vis)
  {
    // Selecting the first row fires valueChanged, so that row's editor is already open when the
    // dialog appears.
    if (vis) {
      this.prefsTree.setRowSelectionInterval(0, 0);
    }
    super.setVisible(vis);
  }
  
  /**
   * Picks the context and table configuration for the mode and builds the tree table. Returns
   * false only for the current user's own preferences. That mode shares the existing manager,
   * while the other modes start a fresh manager for their context. Any failure is thrown on, so
   * the constructor fails with its cause instead of building a dialog on fields left unset.
   */
  private boolean createTreeTable(ApplicationContext appContext, String userName, CsModelHandle groupMH, boolean system)
  {
    // Default values cover the own-preferences mode; each other branch replaces the context name.
    boolean editable = true;
    try
    {
      String tableName = "table-lockprefs-config";
      String contextName = "com.rendato.PreferenceManager";
      // The modes are tested in order: system first, then group, then the current user (null name
      // or matching user.name), and otherwise another named user.
      if(system){
    	  contextName = ClientPreferenceManager.getSystemContextName();
          this.userLabel = new JLabel(ResourceManager.getString(PreferenceDialog.class, "allUsers", null));
      }else if (groupMH != null)
      {
        contextName = ClientPreferenceManager.getUserGroupContextName(groupMH, userName);
        
        this.userLabel = new JLabel(ResourceManager.formatString(PreferenceDialog.class, "group", new Object[] { userName }, null));
      }
      else if ((userName == null) || (userName.equals(appContext.getParameter("user.name", "global"))))
      {
        // the current user's own preferences
        editable = false;
        tableName = "table-prefs-config";
        this.makePermanent = new JCheckBox(StandardLabels.MAKE_CHANGES_PERM);
        this.makePermanent.setSelected(true);
      }
      else
      {
        contextName = ClientPreferenceManager.getUserContextName(userName);
        this.userLabel = new JLabel(ResourceManager.formatString(PreferenceDialog.class, "user", new Object[] { userName }, null));
      }
      // Own-preferences mode reuses the existing manager registered under the "global" scope. The
      // other modes construct a new manager on their context and must start it before its tree is
      // read.
      if (!editable)
      {
        this.prefManager = ((ClientPreferenceManager)ContextFactory.getContextObject(contextName, "global", appContext));
      }
      else
      {
        this.prefManager = new ClientPreferenceManager(appContext, contextName);
        this.prefManager.start(appContext);
      }
      ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
      ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(appContext);
      ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
      // The table configuration is looked up under the "sub-application" scope and built for the
      // mode's table name, with the managed render context's parse context.
      TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
      
      TableConfig tableConfig = tableConfigFactory.newInstance(tableName, pc, appContext);
      // The model is built from the manager's root tree node with the editable flag, the manager's
      // preference level and the current user name.
      this.prefsTreeModel = new PreferenceTreeModel(this.prefManager.getRootTreeNode(), editable, this.prefManager.getPreferenceLevel(), appContext.getParameter("user.name", "global"));
      
      // The row-list render context must hold the tree model before the table model is built
      // around it.
      sourceRenderContext.setObjRowListModel(this.prefsTreeModel);
      this.tableModel = new ClientPreferenceTreeTableModel(this.prefsTreeModel, tableConfig, sourceRenderContext, appContext);
      this.tableModel.sortTree();
      this.prefsTree = new JManagedPreferenceTreeTable(this.tableModel, tableConfig, appContext);
      // Mode 2 is MULTIPLE_INTERVAL_SELECTION, so reset, import and export can act on several
      // rows; valueChanged opens editors only for a single-row selection.
      this.prefsTree.getSelectionModel().setSelectionMode(2);
      this.prefsTree.setAutoResizeMode(4);
      this.prefsTree.addListSelectionListener(this);
      // This can be null, which is checked before the import and export buttons are added.
      this.importer = ((PreferenceImportExport)ContextFactory.getContextObject("com.rendato.PreferenceImportExport", "global", appContext));
      this.editorPrefManager = new EditorPreferenceManager(this.prefManager, this.prefsTreeModel);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      throw new IllegalStateException(e);
    }
    return editable;
  }
  
  /**
   * stopEditing(false) first copies the open editors' values into their nodes and keeps the
   * editors open. If an editor rejects its value, apply returns false, and OK then leaves the
   * dialog open. Every leaf found breadth-first is then pushed to the manager, not only changed
   * ones.
   */
  private boolean apply()
  {
    if (!stopEditing(false)) {
      return false;
    }
    Set<Preference> prefSet = new HashSet();
    PreferenceTreeNode root = (PreferenceTreeNode)this.prefsTreeModel.getRoot();
    Enumeration<?> en = root.breadthFirstEnumeration();
    while (en.hasMoreElements())
    {
      PreferenceTreeNode tn = (PreferenceTreeNode)en.nextElement();
      if (!tn.getAllowsChildren())
      {
        this.prefManager.setValue(tn.getSubAppName(), tn.getPrefTag(), tn.getValue());
        
        // Only SELECTED locks and NOT_SELECTED unlocks, both at the manager's own level; any other
        // state leaves the lock as it is. Dependent preferences follow their leaf and are added to
        // the saved set.
        JTristateCheckBox.State lockState = (JTristateCheckBox.State)tn.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID);
        if (lockState == JTristateCheckBox.SELECTED)
        {
          // The locked-by value stored on the node is passed as the lock owner, and the dependent
          // preferences below reuse the same owner.
          this.prefManager.lockPreference(tn.getSubAppName(), tn.getPrefTag(), this.prefManager.getPreferenceLevel(), (String)tn.getValueByAttrID(PreferenceTreeNode.LOCKED_BY_ATTR_ID));
          
          List<Preference> dependentPrefs = this.prefManager.getDependentPrefs(tn.getSubAppName(), tn.getPrefTag());
          if (dependentPrefs != null) {
            for (int j = 0; j < dependentPrefs.size(); j++)
            {
              Preference p = dependentPrefs.get(j);
              this.prefManager.lockPreference(p.getAppName(), p.getPreferenceName(), this.prefManager.getPreferenceLevel(), (String)tn.getValueByAttrID(PreferenceTreeNode.LOCKED_BY_ATTR_ID));
              
              prefSet.add(p);
            }
          }
        }
        else if (lockState == JTristateCheckBox.NOT_SELECTED)
        {
          this.prefManager.unlockPreference(tn.getSubAppName(), tn.getPrefTag(), this.prefManager.getPreferenceLevel());
          
          List<Preference> dependentPrefs = this.prefManager.getDependentPrefs(tn.getSubAppName(), tn.getPrefTag());
          if (dependentPrefs != null) {
            for (int j = 0; j < dependentPrefs.size(); j++)
            {
              Preference p = dependentPrefs.get(j);
              this.prefManager.unlockPreference(p.getAppName(), p.getPreferenceName(), this.prefManager.getPreferenceLevel());
              
              prefSet.add(p);
            }
          }
        }
        // Every leaf joins the saved set as a name-only Preference, whatever its lock state.
        prefSet.add(new Preference(tn.getSubAppName(), tn.getPrefTag()));
      }
    }
    this.editorPrefManager.commitCachedPrefs(prefSet);
    // In user, group and system modes makePermanent is null, so the set is always saved. In
    // own-preferences mode it is saved only when the box is ticked and the set is non-empty. With
    // the box unticked, values still reach the manager through setValue but are not saved.
    if ((this.makePermanent == null) || ((this.makePermanent.isSelected()) && (prefSet.size() > 0)))
    {
      // Every view shows a busy cursor while the save runs.
      ViewRegistry.setAllCursorsToBusy();
      Preference[] prefs = new Preference[prefSet.size()];
      prefs = prefSet.toArray(prefs);
      
      this.prefManager.saveUserPreferences(this, prefs);
      ViewRegistry.setAllCursorsToNormal();
    }
    return true;
  }
  
  /**
   * Depth-first recursion that expands a group node into all its leaf descendants, so selecting a
   * group picks every preference under it. With allowLocked false, leaves marked DISABLED_SELECTED
   * are skipped; reset and import pass false, export passes true. buf is a scratch buffer shared
   * by the calls.
   */
  private void addPrefs(PreferenceTreeNode ptn, LinkedHashMap<PreferenceNode, PreferenceNode> map, StringBuffer buf, boolean allowLocked)
  {
    if (ptn.getAllowsChildren())
    {
      for (int i = 0; i < ptn.getChildCount(); i++) {
        addPrefs((PreferenceTreeNode)ptn.getChildAt(i), map, buf, allowLocked);
      }
    }
    else
    {
      if (!allowLocked)
      {
        if (ptn.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID) == JTristateCheckBox.DISABLED_SELECTED) {
          return;
        }
      }
      PreferenceNode pn = new PreferenceNode(ptn);
      // Only NOT_SELECTED maps to unlocked; every other tristate, including DISABLED_SELECTED,
      // maps to locked.
      pn.setLockState(ptn.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID) == JTristateCheckBox.NOT_SELECTED ? Boolean.FALSE : Boolean.TRUE, (String)ptn.getValueByAttrID(PreferenceTreeNode.LOCKED_BY_ATTR_ID));
      if (buf.length() > 0) {
        buf.delete(0, buf.length());
      }
      // display name is the path of group names down to the preference
      TreePath parentPath = ptn.getTreePath().getParentPath();
      // Starting at index 1 skips the root, e.g. root, Display, Colors, Background gives
      // "Display->Colors->Background".
      for (int i = 1; i < parentPath.getPathCount(); i++)
      {
        PreferenceTreeNode p = (PreferenceTreeNode)parentPath.getPathComponent(i);
        buf.append(p.getValueByAttrID(AttributeID.MODEL_NAME));
        buf.append("->");
      }
      buf.append(ptn.getValueByAttrID(AttributeID.MODEL_NAME));
      pn.name = buf.toString();
      // Key and value are the same object. If a preference is reached twice and Preference
      // equality treats the two as equal, LinkedHashMap keeps the first insertion's position.
      map.put(pn, pn);
    }
  }
  
  /**
   * Returns null rather than an empty array when no row is selected or every leaf was filtered
   * out; prompt tests for null.
   */
  private Preference[] getSelectedPrefs(boolean allowLocked)
  {
    Preference[] prefs = null;
    int[] rows = this.prefsTree.getSelectedRows();
    if ((rows != null) && (rows.length > 0))
    {
      StringBuffer buf = new StringBuffer(50);
      LinkedHashMap<PreferenceNode, PreferenceNode> map = new LinkedHashMap(rows.length);
      for (int i = 0; i < rows.length; i++)
      {
        // Each view row index is mapped to its tree table node and then to the underlying
        // PreferenceTreeNode.
        TreeTableNode ttn = this.tableModel.getNodeForRowIndex(rows[i]);
        PreferenceTreeNode ptn = (PreferenceTreeNode)ttn.getDataNode();
        addPrefs(ptn, map, buf, allowLocked);
      }
      if (map.size() > 0)
      {
        prefs = new Preference[map.values().size()];
        prefs = map.values().toArray(prefs);
      }
    }
    return prefs;
  }
  
  /**
   * title, msg and noSel are resource keys. The user sees a checklist of the selected preferences,
   * all ticked. The result holds the ticked ones plus their dependent preferences wrapped as
   * PreferenceNode, which is what lets actionPerformed cast every element. It returns null on an
   * empty selection, on any option other than 0, or when everything is unticked.
   */
  private Preference[] prompt(String title, String msg, String noSel, boolean allowLocked)
  {
    ArrayList<Preference> list;
    
    Preference[] selPrefs = null;
    Preference[] prefs = getSelectedPrefs(allowLocked);
    if (prefs == null)
    {
      WindowUtils.showMessageDialog(this, ResourceManager.getString(PreferenceDialog.class, noSel, null), ResourceManager.getString(PreferenceDialog.class, title, null), 1);
      return null;
    }
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, 1));
    JCheckBox[] checkBoxes = new JCheckBox[prefs.length];
    for (int i = 0; i < prefs.length; i++)
    {
      checkBoxes[i] = new JCheckBox("", true);
      Box box = Box.createHorizontalBox();
      box.add(checkBoxes[i]);
      box.add(new JLabel(prefs[i].toString()));
      box.setAlignmentX(0.0F);
      panel.add(box);
    }
    JScrollPane jcp = new JPreferenceScrollPane(panel);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension ps = jcp.getPreferredSize();
    // The list height is capped at half the screen, e.g. 540 pixels on a 1080-pixel-high screen,
    // so the scroll pane scrolls instead of the dialog growing.
    if (ps.height > (int)(screen.height * 0.5D)) {
      jcp.setPreferredSize(new Dimension(ps.width, (int)(screen.height * 0.5D)));
    }
    int o = WindowUtils.showOptionDialog(this, new Object[] { ResourceManager.getString(PreferenceDialog.class, msg, null), Box.createRigidArea(new Dimension(0, 5)), jcp }, ResourceManager.getString(PreferenceDialog.class, title, null), 2, 3, null, null, null);
    if (o == 0)
    {
      list = new ArrayList();
      for (int i = 0; i < prefs.length; i++) {
        if (checkBoxes[i].isSelected())
        {
          list.add(prefs[i]);
          
          // Dependent preferences are added without their own checkbox and without removing
          // duplicates.
          List<Preference> dependentPrefs = this.prefManager.getDependentPrefs(prefs[i].getAppName(), prefs[i].getPreferenceName());
          if (dependentPrefs != null) {
            for (int j = 0; j < dependentPrefs.size(); j++)
            {
              Preference p = dependentPrefs.get(j);
              
              list.add(new PreferenceNode(p));
            }
          }
        }
      }
      if (list.size() > 0)
      {
        selPrefs = new Preference[list.size()];
        selPrefs = list.toArray(selPrefs);
      }
      else
      {
        WindowUtils.showMessageDialog(this, ResourceManager.getString(PreferenceDialog.class, noSel, null), ResourceManager.getString(PreferenceDialog.class, title, null), 1);
      }
    }
    return selPrefs;
  }
  
  /**
   * The window is released first, then every session-scope object of this dialog's context is
   * removed. A null name array skips the loop.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    String[] names = this.appContext.getContextObjectNames("session");
    for (int i = 0; (names != null) && (i < names.length); i++) {
      ContextFactory.removeContextObject(names[i], "session", this.appContext);
    }
    Disposer.defaultDispose(this);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // OK closes only when apply succeeded. Apply keeps the dialog open. Cancel closes without
    // pushing anything that apply has not already pushed.
    if (e.getSource() == this.okBtn)
    {
      if (apply()) {
        Disposer.dispose(this);
      }
    }
    else if (e.getSource() == this.applyBtn)
    {
      apply();
    }
    else if (e.getSource() == this.cancelBtn)
    {
      Disposer.dispose(this);
    }
    else if (e.getSource() == this.resetBtn)
    {
      Preference[] prefsToReset = prompt("reset", "resetPrompt", "noReset", false);
      // After getDefaults returns true, each entry's value is read back; a null value leaves that
      // preference untouched.
      if ((prefsToReset != null) && (this.prefManager.getDefaults(this, prefsToReset)))
      {
        // Editors are closed before the nodes are overwritten, so their old values cannot be
        // written back over the new ones later. This also clears editingNode so the panel can be
        // rebuilt.
        stopEditing(true);
        for (int i = 0; i < prefsToReset.length; i++)
        {
          PreferenceNode pn = (PreferenceNode)prefsToReset[i];
          if (pn.getValue() != null) {
            // Dependent preferences have no row, so their value goes through editorPrefManager.
            if (pn.treeNode == null)
            {
              this.editorPrefManager.setValue(prefsToReset[i].getAppName(), prefsToReset[i].getPreferenceName(), prefsToReset[i].getValue());
            }
            else
            {
              pn.treeNode.setValue(pn.getValue());
              // A lock state on the preference is mirrored into the row's tristate as SELECTED or
              // NOT_SELECTED; a null lock state leaves the row's lock as it is.
              if (pn.getLockState() != null) {
                this.prefsTreeModel.setAttrValue(pn.getLockState().booleanValue() ? JTristateCheckBox.SELECTED : JTristateCheckBox.NOT_SELECTED, pn.treeNode, PreferenceTreeNode.LOCKED_ATTR_ID);
              }
            }
          }
        }
        ListSelectionModel lsm = this.prefsTree.getSelectionModel();
        // A synthetic selection event. Because editingNode is now null, a single-row selection
        // reopens its editor with the new values, and a multi-row selection just closes editors
        // again.
        valueChanged(new ListSelectionEvent(lsm, lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex(), false));
      }
    }
    else if (e.getSource() == this.importBtn)
    {
      // Same flow as reset, except that values come from the importer and the refresh follows a
      // true result from importPreferences.
      Preference[] prefsToImport = prompt("import", "importPrompt", "noImport", false);
      if ((prefsToImport != null) && (this.importer.importPreferences(this, prefsToImport)))
      {
        stopEditing(true);
        for (int i = 0; i < prefsToImport.length; i++)
        {
          PreferenceNode pn = (PreferenceNode)prefsToImport[i];
          if (pn.getValue() != null) {
            if (pn.treeNode == null)
            {
              this.editorPrefManager.setValue(prefsToImport[i].getAppName(), prefsToImport[i].getPreferenceName(), prefsToImport[i].getValue());
            }
            else
            {
              pn.treeNode.setValue(pn.getValue());
              if (pn.getLockState() != null) {
                this.prefsTreeModel.setAttrValue(pn.getLockState().booleanValue() ? JTristateCheckBox.SELECTED : JTristateCheckBox.NOT_SELECTED, pn.treeNode, PreferenceTreeNode.LOCKED_ATTR_ID);
              }
            }
          }
        }
        ListSelectionModel lsm = this.prefsTree.getSelectionModel();
        valueChanged(new ListSelectionEvent(lsm, lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex(), false));
      }
    }
    else if (e.getSource() == this.exportBtn)
    {
      // Values typed into open editors are copied into their nodes first, so the export includes
      // them. Locked leaves are allowed here.
      stopEditing(false);
      Preference[] prefsToExport = prompt("export", "exportPrompt", "noExport", true);
      if (prefsToExport != null) {
        this.importer.exportPreferences(this, prefsToExport);
      }
    }
  }
  
  /**
   * Copies each open editor's value into its node; a null value leaves the node unchanged. If any
   * editor throws IllegalArgumentException, it returns false at once. Editors before it have
   * already been written, and with remove true nothing is taken down. With remove true, the empty
   * panel is swapped in first, and then every child of the old view is removed and disposed.
   */
  private boolean stopEditing(boolean remove)
  {
    for (int i = 0; i < this.editorList.size(); i++)
    {
      NodeEditor n = this.editorList.get(i);
      try
      {
        Object newValue = n.editor.getPreferenceValue(n.editComp);
        if (newValue != null) {
          n.editingNode.setValue(newValue);
        }
      }
      catch (IllegalArgumentException e)
      {
        return false;
      }
    }
    if (remove)
    {
      Container editPanel = (Container)this.editScrollPane.getViewport().getView();
      this.editScrollPane.setViewportView(this.emptyPanel);
      while (editPanel.getComponentCount() > 0)
      {
        Component c = editPanel.getComponent(0);
        editPanel.remove(0);
        Disposer.dispose(c);
      }
      this.editorList.clear();
      this.editingNode = null;
    }
    return true;
  }
  
  /**
   * Sum of the left and right insets of the component's parent, or 0 when it has no parent yet.
   */
  private int getParentInsetWidth(Component c)
  {
    int width = 0;
    JComponent p = (JComponent)c.getParent();
    if (p != null)
    {
      p.getInsets(this.insets);
      width = this.insets.right + this.insets.left;
    }
    return width;
  }
  
  /**
   * Visible viewport width minus the scroll pane's side insets and 20 more, e.g. an extent of 400
   * with insets 2 and 2 gives 376.
   */
  private int getEditPanelDescWidth()
  {
    this.editScrollPane.getInsets(this.insets);
    Dimension vs = this.editScrollPane.getViewport().getExtentSize();
    return vs.width - this.insets.right - this.insets.left - 20;
  }
  
  /**
   * Runs on every viewport change and does nothing while no editor is open.
   */
  private void setEditPanelDescWidths()
  {
    if (this.editorList.size() > 0)
    {
      int width = getEditPanelDescWidth();
      for (int i = 0; i < this.editorList.size(); i++)
      {
        NodeEditor n = this.editorList.get(i);
        n.descPane.setPreferredSize(width - getParentInsetWidth(n.descPane));
      }
    }
  }
  
  /**
   * Replaces the panel's layout and puts a read-only HTML pane styled like a label across the top
   * row. A null font uses the label font.
   */
  private JHTMLPane setEditPanelDesc(JPanel panel, String s, Font font)
  {
    panel.setLayout(new TableLayout(EDIT_PANEL_SIZES));
    
    JHTMLPane desc = new JHTMLPane();
    desc.setText(s);
    desc.setEditable(false);
    desc.setBackground((Color)UIManager.get("Label.background"));
    desc.setForeground((Color)UIManager.get("Label.foreground"));
    if (font != null) {
      desc.setFont(font);
    } else {
      desc.setFont((Font)UIManager.get("Label.font"));
    }
    // desc is not in the panel yet, so the parent inset here is 0. The next viewport change
    // corrects it through setEditPanelDescWidths.
    desc.setPreferredSize(getEditPanelDescWidth() - getParentInsetWidth(desc));
    panel.add(desc, "1,1,2,1");
    



    return desc;
  }
  
  /**
   * Enables or disables the component and the children the traverser visits; the flag is final so
   * the anonymous traverser can capture it.
   */
  private void setEnabled(final boolean enabled, Component comp)
  {
    WindowUtils.traverseChildren(comp, new WindowUtils.Traverser()
    {
      @Override
      public void processComponent(Component c)
      {
        c.setEnabled(enabled);
      }
    }, false);
  }
  
  /**
   * If the manager has no editor for the preference, or the editor returns no component, nothing
   * is added or recorded. stopEditing then never writes to that node. An editor for a
   * DISABLED_SELECTED leaf is shown disabled.
   */
  private void startEditing(PreferenceTreeNode tn, JPanel panel)
  {
    Component editComp = null;
    PreferenceEditor editor = this.prefManager.getEditorInstance(tn.getSubAppName(), tn.getPrefTag());
    if ((editor != null) && ((editComp = editor.getEditorComponent(tn.getSubAppName(), tn.getPrefTag(), tn.toString(), tn.getValue(), this.appContext, this.editorPrefManager)) != null))
    {
      JHTMLPane descPane = setEditPanelDesc(panel, tn.getDescription(), null);
      
      if (tn.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID) == JTristateCheckBox.DISABLED_SELECTED) {
        setEnabled(false, editComp);
      }
      panel.add(editComp, "1,3");
      
      this.editorList.add(new NodeEditor(tn, editor, editComp, descPane));
    }
  }
  
  /**
   * Builds one titled sub-panel per leaf under the group. The walk is breadth-first, so leaves
   * nearer the group come before deeper ones. A leaf without an editor still gets its bordered
   * panel, empty inside. All sub-panels are stacked vertically in one panel that becomes the
   * viewport view.
   */
  private void startEditingGroup(PreferenceTreeNode groupNode)
  {
    JPanel editPanel = new JPanel();
    editPanel.setLayout(new BoxLayout(editPanel, 1));
    
    Border border = BorderFactory.createRaisedBevelBorder();
    Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    // Style 1 is Font.BOLD.
    Font titleFont = ((Font)UIManager.get("Label.font")).deriveFont(1);
    
    StringBuffer buf = new StringBuffer(50);
    Enumeration<?> en = groupNode.breadthFirstEnumeration();
    while (en.hasMoreElements())
    {
      PreferenceTreeNode tn = (PreferenceTreeNode)en.nextElement();
      if (!tn.getAllowsChildren())
      {
        JPanel panel = new JPanel();
        if (buf.length() > 0) {
          buf.delete(0, buf.length());
        }
        TreePath parentPath = tn.getTreePath().getParentPath();
        for (int i = 1; i < parentPath.getPathCount(); i++)
        {
          PreferenceTreeNode p = (PreferenceTreeNode)parentPath.getPathComponent(i);
          buf.append(p.getValueByAttrID(AttributeID.MODEL_NAME));
          buf.append("->");
        }
        buf.append(tn.getValueByAttrID(AttributeID.MODEL_NAME));
        String title = buf.toString();
        // The title is centred (2) at the top (2) of the raised bevel border, inside a 3-pixel
        // empty margin.
        panel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, BorderFactory.createTitledBorder(border, title, 2, 2, titleFont)));
        



        startEditing(tn, panel);
        editPanel.add(panel);
      }
    }
    this.editScrollPane.setViewportView(editPanel);
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Adjusting events are ignored, so only the final selection is handled.
    if (!e.getValueIsAdjusting())
    {
      TreeTableNode tableNode = null;
      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
      PreferenceTreeNode tn;
      // Editors are opened only for a single-row selection of a node that is not already open.
      // stopEditing(true) comes last in the condition, so editors are closed only once everything
      // else holds. If an open editor rejects its value, the old editors stay and the new row is
      // not opened. With an empty selection (min -1), the open editors stay.
      if ((lsm.getMinSelectionIndex() >= 0) && (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) && ((tableNode = this.tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex())) != null) && (tableNode.getDataNode() != this.editingNode) && (stopEditing(true)))
      {
        tn = (PreferenceTreeNode)tableNode.getDataNode();
        if (!tableNode.getAllowsChildren())
        {
          JPanel editPanel = new JPanel();
          startEditing(tn, editPanel);
          this.editScrollPane.setViewportView(editPanel);
        }
        else
        {
          startEditingGroup(tn);
        }
        this.editingNode = tn;
        
        // The viewport view was replaced, so the split pane is laid out again.
        this.splitPane.revalidate();
        repaint();
      }
      else if ((lsm.getMinSelectionIndex() >= 0) && (lsm.getMinSelectionIndex() != lsm.getMaxSelectionIndex()))
      {
        // A multi-row selection only closes the editors.
        stopEditing(true);
        this.splitPane.revalidate();
        repaint();
      }
    }
  }
}
