/*
 * Shows saved searches as a single-selection tree table under a toolbar, and turns a chosen leaf
 * into a search by firing a tab panel change that carries a SearchTreeNode in the shared
 * searchRenderContext. The constructor runs createUI, which gets the config manager, table config
 * and toolbar from subclass hooks, builds the model and wires key, mouse, focus and selection
 * listeners. Enter or a double-click calls runSearch, which fires only for one selected leaf,
 * while selection changes enable or disable the run, copy and edit toolbar actions.
 * runSearch(String) does the same for XML criteria under an untitled node. Each search sets the
 * context, fires, then clears it to null.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.search.SearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public abstract class AbstractSearchTreeTabPanel extends TabPanel implements ListSelectionListener, MouseListener {
  
  private static final long serialVersionUID = 1L;

  /**
   * Resource key for the title of ad hoc searches; it is built from SearchTreeTabPanel's class
   * name, not from this class.
   */
  private static final String UNTITLED_TAG = SearchTreeTabPanel.class.getName() + ".untitled";
  
  protected ClientPreferenceTreeTableModel tableModel;

  protected SearchTreeToolBar toolBar = null;

  protected SearchTabRenderContext searchRenderContext;

  protected JManagedPreferenceTreeTable searchTree;

  /**
   * Single and multi selection show the same menu: the standard window items followed by the
   * toolbar's items, read from the outer panel when the menu is built.
   */
  private class SearchTreePopupMenu extends JTablePopupMenu {
    public SearchTreePopupMenu(JTable table, AbstractSearchTreeTabPanel tabPanel) {
      super(table);
    }

    protected JPopupMenu createSingleSelectionPopup(int row) {
      return createMultiSelectionPopup(row, row);
    }

    protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
      JPopupMenu popup = new JPopupMenu();

      WindowUtils.addStandardPopupItems(popup, getComponent(), searchRenderContext);
      toolBar.addToPopupMenu(popup);

      return popup;
    }

  }

  protected SearchConfigManager searchConfigMgr;

  /**
   * createUI runs inside this constructor, so subclass hooks such as getTableConfig and
   * createToolBar run before the subclass's own field initializers.
   */
  public AbstractSearchTreeTabPanel(ApplicationContext context, String id) {
    super(context, id);
    createUI();
    searchTree.setRootVisible(false);
  }

  protected abstract TableConfig getTableConfig(ParseContext pc) throws ContextException;

  protected abstract String getPrintTitleTag();

  public abstract String getSubAppName();

  public abstract Class<? extends SearchExpression> getAssociatedSearchExpressionClass();

  public abstract String getAssociatedTableConfig();

  protected void createUI() {
    ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
    ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(context);
    ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

    TableConfig tableConfig = null;
    try {
      // The manager must be set before the model is built and before createToolBar reads
      // hasManageSearchPriv below.
      searchConfigMgr = getSearchConfigManager(context);
      tableConfig = getTableConfig(pc);
      tableModel = new ClientPreferenceTreeTableModel(searchConfigMgr, tableConfig, sourceRenderContext, context);
    } catch (Exception e) {
      // Any failure while building the model aborts construction of the panel.
      throw new IllegalStateException(e);
    }

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    searchTree = new JManagedPreferenceTreeTable(tableModel, tableConfig, context) {

      private static final long serialVersionUID = 1L;

      /**
       * Handles Shift+Tab and Enter before the default key bindings.
       */

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Only a bare Shift+Tab, with no other modifier, moves focus back to the toolbar;
        // returning true stops the default focus traversal.
        if (e.getKeyCode() == KeyEvent.VK_TAB && e.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK) {
          toolBar.focusFirstAvailableButton();
          return true;
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER && !ks.isOnKeyRelease()) {
          runSearch();
          return true;
        } else {
          return super.processKeyBinding(ks, e, condition, pressed);
        }
      }
    };
    searchTree.setPrintableName(getPrintTitleTag());
    searchTree.setRootVisible(false);
    searchRenderContext = new SearchTabRenderContext(context);
    // The inherited renderContext points at the same object, so whatever the base panel renders
    // sees the search node set by runSearch.
    renderContext = searchRenderContext;
    searchTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    searchTree.addListSelectionListener(this);
    searchTree.addMouseListener(this);
    searchTree.setAlignmentX(Component.LEFT_ALIGNMENT);
    searchTree.setWindowContextFocusable(true);

    searchTree.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // Gaining focus rebroadcasts changedMessage with the tree as its context component.
        changedMessage.setContextComponent(searchTree);
        WindowBus.broadcast(AbstractSearchTreeTabPanel.this, changedMessage);
      }

      public void focusLost(FocusEvent e) {
      }

    });

    JScrollPane groupTreePane = new JPreferenceScrollPane(searchTree);
    groupTreePane.setAlignmentX(JScrollPane.CENTER_ALIGNMENT);
    createPopupMenu(searchTree, this);
    toolBar = createToolBar(this, searchConfigMgr.hasManageSearchPriv());
    add(toolBar);
    add(groupTreePane);
    // With the root hidden, row 0 is the first top-level node; the path down to its first leaf is
    // expanded so that branch shows open. An empty tree has no row 0 and nothing is expanded.
    TreePath tp = searchTree.getPathForRow(0);
    if (null != tp) {
      SearchTreeNode node = (SearchTreeNode) tp.getLastPathComponent();
      searchTree.expandPath(new TreePath(node.getFirstLeaf().getPath()));
    }
  }
  
  protected abstract SearchConfigManager getSearchConfigManager(ApplicationContext appContext) throws ContextException ;
  
  public JTablePopupMenu createPopupMenu(JTreeTable searchTreeTable, AbstractSearchTreeTabPanel tabPanel) {
    return new SearchTreePopupMenu(searchTreeTable, tabPanel);
  }

  protected abstract SearchTreeToolBar createToolBar(AbstractSearchTreeTabPanel tabPanel, boolean hasManagePriv);

  public boolean requestFocusInWindow() {
    return searchTree.requestFocusInWindow();
  }

  public void clear() {

  }

  /**
   * newContext is ignored; the panel refires its own search context, whose node is null outside a
   * running search.
   */
  public void update(TabRenderContext newContext) {
    fireTabPanelChange(searchRenderContext);
  }

  /**
   * Runs only when exactly one row is selected and its node does not allow children, i.e. a saved
   * search rather than a folder; selecting a folder and pressing Enter does nothing.
   */
  protected void runSearch() {
    ListSelectionModel lsm = searchTree.getSelectionModel();
    if (lsm.getMinSelectionIndex() >= 0) {
      if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
        TreeTableNode currentTreeNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
        if (!currentTreeNode.getAllowsChildren()) {
          searchRenderContext.setContext((SearchTreeNode) currentTreeNode.getDataNode());
          // The node is cleared right after firing, so listeners must read it during the fire
          // call.
          fireTabPanelChange(searchRenderContext);
          searchRenderContext.setContext(null);
        }
      }
    }
  }

  /**
   * Builds a config from the XML under the localized untitled title, fires it like a saved search
   * and returns a freshly generated unique id.
   */
  String runSearch(String searchCriteriaXML) {
    String criteriaID;
    String title = ResourceManager.getString(UNTITLED_TAG);

    criteriaID = new CsUniqueID().toString();
    SearchConfig config = makeSearchConfig(searchCriteriaXML, title);
    SearchTreeNode treeNode = new SearchTreeNode(title, config, searchConfigMgr.getAttrColumnMap());
    searchRenderContext.setContext(treeNode);

    fireTabPanelChange(searchRenderContext);
    searchRenderContext.setContext(null);

    return criteriaID;
  }

  protected abstract SearchConfig makeSearchConfig(String searchCriteriaXML, String title);

  /**
   * Adjusting events are skipped. One selected leaf enables run, copy and edit; one selected
   * folder enables only edit; no selection disables all three.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      if (lsm.getMinSelectionIndex() >= 0 && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
        TreeTableNode currentTreeNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
        if (!currentTreeNode.getAllowsChildren()) {
          toolBar.setEnabled(RunSearchAction.ACTION_COMMAND, true);
          toolBar.setEnabled(CopySearchAction.ACTION_COMMAND, true);
        } else {
          toolBar.setEnabled(RunSearchAction.ACTION_COMMAND, false);
          toolBar.setEnabled(CopySearchAction.ACTION_COMMAND, false);
        }
        toolBar.setEnabled(EditSearchAction.ACTION_COMMAND, true);
      } else {
        toolBar.setEnabled(RunSearchAction.ACTION_COMMAND, false);
        toolBar.setEnabled(EditSearchAction.ACTION_COMMAND, false);
        toolBar.setEnabled(CopySearchAction.ACTION_COMMAND, false);
      }
    }
  }

  /**
   * get the currently selected node in the tree
   */
  public SearchTreeNode getSelectedNode() {
    // Stays null when getSelectedRow returns -1 for no selection.
    SearchTreeNode selectedNode = null;
    int index = searchTree.getSelectedRow();
    if (index >= 0) {
      TreeTableNode tableNode = tableModel.getNodeForRowIndex(index);
      selectedNode = (SearchTreeNode) tableNode.getDataNode();
    }

    return selectedNode;
  }

  /**
   * set selected node
   */
  public void setSelectedNode(SearchTreeNode node) {
    if (node != null) {
      // makeVisible expands the ancestors first so that the row exists before it is selected and
      // scrolled to; a null node leaves the selection as it is.
      TreePath path = new TreePath(searchConfigMgr.getPathToRoot(node));
      searchTree.makeVisible(path);
      searchTree.setSelectionPathAndScrollToVisible(path);
    }
  }

  public void mouseClicked(MouseEvent e) {
    // Only a click count of exactly 2 runs the search, so a triple click does not run it again.
    if (e.getClickCount() == 2) {
      runSearch();
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

}
