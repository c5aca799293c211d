/*
 * Builds a modal dialog in which the user composes an attribute filter, runs it at once through
 * the tab panel, or saves it as a new search node in the search tree. The constructor takes the
 * search expression class from the tab panel and calls two of its static methods by reflection, to
 * get the top-level filter tag and the searchable attribute IDs. A selected leaf seeds the filter
 * and its parent becomes the save folder, while a selected folder becomes the save folder
 * directly. Both the run and save paths depend on makeSearchXML. Save-as only records the save
 * details; the node is added when OK calls saveSearch.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.common.search.SearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Displays a dialog for defining a new search criteria.
 */
public class DefineNewSearchDialog extends DDialog implements ActionListener {
  private static final long serialVersionUID = 1L;

  private static final int BORDER = 10;
  private static final int VERTICAL_GAP = 10;
  // -1 fills the remaining space, -2 uses the preferred size
  private static final double[][] SIZES = { { BORDER, -1.0, BORDER },
          { BORDER, -1.0, BORDER, -2.0, BORDER } };

  protected JButton okBtn, cancelBtn;
  protected JButton saveBtn;
  protected JButton applyBtn;

  protected AttributeFilterInputWidget attrFilterPanel;
  protected AbstractSearchTreeTabPanel tabPanel;
  protected ApplicationContext appContext;

  /**
   * Passed to AttributeFilterNode.toXML each time the filter is serialised.
   */
  protected AttributeFilterParserContext parseContext = new AttributeFilterParserContext();
  /**
   * Serialises the criteria with a two-space indent per nesting level.
   */
  protected XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent("  "));
  /**
   * Folder that receives a new search; null when nothing was selected, and replaced by whatever
   * the save dialog returns.
   */
  protected SearchTreeNode saveInTreeNode;
  /**
   * Empty name, description and privilege mean no save details have been chosen yet, and
   * saveSearch then asks the user before saving.
   */
  protected String searchName = "";
  protected String searchDesc = "";
  protected String searchPriv = "";
  protected SearchConfigManager configMgr;
  /**
   * Must expose static no-argument methods getTopLevelFilterTag and getSearchableAttributeIDs,
   * which are invoked reflectively with a null target.
   */
  protected Class<? extends SearchExpression> searchExpressionClass;

  public DefineNewSearchDialog(Component parentComponent, AbstractSearchTreeTabPanel tabPanel, ApplicationContext appContext) {
    // Uses a selected leaf's filter as the starting filter.
    this(parentComponent, tabPanel, appContext, true);
  }

  public DefineNewSearchDialog(Component parentComponent, AbstractSearchTreeTabPanel tabPanel,
                               ApplicationContext appContext, boolean useSelectedNodeAsTemplate) {
    // Modal, so setVisible blocks the caller until the dialog is disposed; a null parent gives a
    // dialog with no owner frame.
    super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null,
          ResourceManager.getString(DefineNewSearchDialog.class, "title", null), true);
    this.tabPanel = tabPanel;
    this.appContext = appContext;
    // tabPanel must be non-null, since it is dereferenced here before anything else.
    searchExpressionClass = tabPanel.getAssociatedSearchExpressionClass();

    Element initialFilterElem = null;
    SearchTreeNode selectedNode = tabPanel.getSelectedNode();
    if (selectedNode != null) {
      // A node that allows no children is a saved search rather than a folder.
      if (!selectedNode.getAllowsChildren()) {
        if (useSelectedNodeAsTemplate) {
          try {
            // Any reflection or lookup failure is logged and leaves initialFilterElem null.
            Method m = searchExpressionClass.getMethod("getTopLevelFilterTag", (Class[])null);
            String filterTag = (String)m.invoke(null, (Object[])null);
            initialFilterElem = selectedNode.getAttrFilterElem(appContext, filterTag);
          } catch (Throwable th) {
            ErrorLog.logExceptionWithStack(th);
          }
          // Null covers both a failure above and a node with no filter under that tag; the user is
          // told, and the dialog opens with an empty filter.
          if (initialFilterElem == null) {
            WindowUtils.showMessageDialog(parentComponent,
                                          ResourceManager.formatString(DefineNewSearchDialog.class, "cantImport",
                                                                       new Object [] {selectedNode}),
                                          ResourceManager.getString(DefineNewSearchDialog.class, "title"),
                                          JOptionPane.INFORMATION_MESSAGE);
          }
        }
        // A search started from a leaf is saved beside it, in the leaf's parent folder, even when
        // the leaf is not used as a template.
        saveInTreeNode = (SearchTreeNode) selectedNode.getParent();
      } else {
        saveInTreeNode = selectedNode;
      }
    }
    getContentPane().setLayout(new TableLayout(SIZES));
    try {
      // A failure is only printed, leaving configMgr null.
      configMgr = (SearchConfigManager) ContextFactory.getContextObject(SearchConfigManager.generateContextName
                          (appContext.getSubAppName()), "global", appContext);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    attrFilterPanel = new AttributeFilterInputWidget(appContext, true, false, true, true, false);
    try {
      Method m = searchExpressionClass.getMethod("getSearchableAttributeIDs", (Class[])null);
      // Copies the set into an int array in iteration order; a set holding 3 and 7 gives an array
      // of length 2.
      Set<Integer> attrIDSet = (Set<Integer>)m.invoke(null, (Object[])null);
      int[] attrIDs = new int[attrIDSet.size()];
      int i = 0;
      for (Integer id : attrIDSet) {
        attrIDs[i++] = id;
      }
      attrFilterPanel.addAttrIDs(attrIDs);
    } catch (Throwable th) {
      ErrorLog.logExceptionWithStack(th);
    }
    if (initialFilterElem != null) {
      attrFilterPanel.setFilterNodeFromElem(initialFilterElem);
    }
    // Cell 1,1 is the fill column and the fill row, so the filter widget takes all extra space,
    // and the buttons in row 3 keep their preferred height.
    getContentPane().add(attrFilterPanel, "1, 1");

    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
    okBtn = new JButton(StandardLabels.OK);
    okBtn.addActionListener(this);
    okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
    cancelBtn = new JButton(StandardLabels.CANCEL);
    cancelBtn.addActionListener(this);
    cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    // Runs the current filter without saving it.
    applyBtn = new JButton(ResourceManager.getMenuString(DefineNewSearchDialog.class, "launchBtn"));
    applyBtn.setToolTipText(ResourceManager.getString("com.rendato.spectrum.app.topo.client.search.runsearch_tooltip", null));
    applyBtn.addActionListener(this);
    applyBtn.setMnemonic(ResourceManager.getHotKey(DefineNewSearchDialog.class, "launchBtn"));
    // Only gathers save details; nothing is stored until OK.
    saveBtn = new JButton(StandardLabels.SAVEAS + "...");
    saveBtn.setToolTipText(ResourceManager.getString(DefineNewSearchDialog.class, "saveTT", null));
    saveBtn.addActionListener(this);
    saveBtn.setMnemonic(StandardLabels.SAVEAS_HOTKEY);

    btnPanel.add(applyBtn);
    btnPanel.add(saveBtn);
    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);

    getContentPane().add(btnPanel, "1, 3");
    setResizable(true);
    pack();
    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
  }

  /**
   * Any Throwable from the widget is swallowed and turned into null, which callers treat the same
   * as having no filter.
   */
  protected AttributeFilterNode getFilterNode() {
    try {
      return attrFilterPanel.getFilterNode();
    } catch (Throwable e) {
    }
    return null;
  }

  /**
   * Produces a search-criteria root holding one element named by the filter tag, which wraps the
   * filter XML; returns null when there is no filter node or any step throws.
   */
  protected String makeSearchXML() {
    String xmlString = null;
    AttributeFilterNode node = getFilterNode();
    if (node != null) {
      try {
        Method m = searchExpressionClass.getMethod("getTopLevelFilterTag", (Class[])null);
        String filterTag = (String)m.invoke(null, (Object[])null);
        Element filterElem = node.toXML(parseContext);
        Element root = new Element("search-criteria");
        Element fm = new Element(filterTag);
        root.addContent(fm);
        fm.addContent(filterElem);
        xmlString = outputter.outputString(root);
      } catch (Throwable th) {
        ErrorLog.logExceptionWithStack(th);
      }
    }
    return xmlString;
  }

  /**
   * The save dialog is modal, so its values are read only after it closes; all four fields are
   * overwritten with whatever it returns.
   */
  private void showSaveDialog() {
    SaveSearchDialog d = new SaveSearchDialog(this, searchName, searchDesc, searchPriv, saveInTreeNode, appContext);
    d.setVisible(true);
    saveInTreeNode = d.getSelectedTreeNode();
    searchName = d.getName();
    searchDesc = d.getDescription();
    searchPriv = d.getPrivName();
  }

  private void addNewSearch(String srchName, String srchDesc, String tableConfig, String xmlString,
                            String srchPriv, SearchTreeNode parent) {
    // The new node is selected in the tab panel only when the manager returns one.
    SearchTreeNode node = configMgr.addNewSearch(srchName, srchDesc, tableConfig, xmlString, srchPriv, parent);
    if (node != null) {
      tabPanel.setSelectedNode(node);
    }
  }

  /**
   * Returns false to keep this dialog open, which happens only when there is no filter or the user
   * cancels the prompt.
   */
  private boolean saveSearch() {
    boolean result = true;
    String xmlString = makeSearchXML();
    if (xmlString != null) {
      String tableConfig = tabPanel.getAssociatedTableConfig();
      // A direct save needs both a target folder and a non-empty name; otherwise the user is asked
      // first.
      if (saveInTreeNode != null && searchName.length() > 0) {
        addNewSearch(searchName, searchDesc, tableConfig, xmlString, searchPriv, saveInTreeNode);
      } else {
        int r = WindowUtils.showConfirmDialog(this,
                ResourceManager.getString(DefineNewSearchDialog.class, "verify", null),
                ResourceManager.getString(DefineNewSearchDialog.class, "title", null),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Cancel keeps the dialog open; No returns true without saving, so OK closes the dialog
        // with nothing stored.
        if (r == JOptionPane.CANCEL_OPTION) {
          result = false;
        } else if (r == JOptionPane.YES_OPTION) {
          showSaveDialog();
          // If the save dialog still yields no folder or an empty name, nothing is added, yet true
          // is returned.
          if (saveInTreeNode != null && searchName.length() > 0) {
            addNewSearch(searchName, searchDesc, tableConfig, xmlString, searchPriv, saveInTreeNode);
          }
        }
      }
    } else {
      WindowUtils.showMessageDialog(this, ResourceManager.getString(DefineNewSearchDialog.class, "noSearch"),
              ResourceManager.getString(DefineNewSearchDialog.class, "title"), JOptionPane.ERROR_MESSAGE);
      result = false;
    }
    return result;
  }

  /**
   * OK closes only when saveSearch succeeds, Cancel always closes, Run leaves the dialog open, and
   * Save-as only updates the pending save details.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okBtn) {
      if (saveSearch()) {
        Disposer.dispose(this);
      }
    } else if (e.getSource() == cancelBtn) {
      Disposer.dispose(this);
    } else if (e.getSource() == applyBtn) {
      String xmlString = makeSearchXML();
      if (xmlString != null) {
        tabPanel.runSearch(xmlString);
      } else {
        WindowUtils.showMessageDialog(this, ResourceManager.getString(DefineNewSearchDialog.class, "noSearch"),
                ResourceManager.getString(DefineNewSearchDialog.class, "title"), JOptionPane.ERROR_MESSAGE);
      }
    } else if (e.getSource() == saveBtn) {
      showSaveDialog();
    }
  }
}
