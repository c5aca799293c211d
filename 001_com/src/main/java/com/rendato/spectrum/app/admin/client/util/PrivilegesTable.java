/*
 * Builds a tree table of privileges: a PrivilegeTreeModel for the given licenses feeds a
 * ClientPreferenceTreeTableModel configured by a named TableConfig, which is sorted with folders
 * first and shown in a JManagedPreferenceTreeTable inside a scroll pane. The tree model is shared
 * by the table model and the render context, so check-box edits made in the table are read back
 * from it. getSelectedPrivileges and getUserSelectedPrivileges walk that tree recursively, group
 * the checked privilege names by scope, and let the tree model turn the map into a string.
 * setSelectedPrivileges reloads the tree from such a string and re-sorts it.
 */
package com.rendato.spectrum.app.admin.client.util;

import com.rendato.spectrum.app.admin.client.privileges.PrivilegeTreeModel;
import com.rendato.spectrum.app.admin.client.privileges.PrivilegeTreeNode;
import com.rendato.spectrum.app.admin.common.AdminAttrID;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableSortColumn;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableSortComparator;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class PrivilegesTable extends JPanel implements Disposable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * View built over tableModel; only the constructor creates it.
	 */
	private JManagedPreferenceTreeTable privsTree;
	/**
	 * Table model wrapping privsTreeModel; it owns the sorting and is released in dispose().
	 */
	private ClientPreferenceTreeTableModel tableModel;
	/**
	 * Holds the privilege nodes and their check-box states; it is both read and written by the
	 * selection methods.
	 */
	private PrivilegeTreeModel privsTreeModel;

    /**
     * Sort comparator that keeps folders (nodes with children) ahead of leaves when sorting by the
     * first source column.
     */
    private static class PrivilegesTreeTableSortComparator extends TreeTableSortComparator
    {
        PrivilegesTreeTableSortComparator(FilterAndSortTreeTableModel tm)
        {
            super(tm);
        }


        /**
         * Compares the specified objects based on the values in the
         * sort column. In the first column, folders sort before leaves.
         *
         * @param leftValue first object to compare
         * @param rightValue second object to compare
         * @return -1 if the first object is less, 1 if it is greater,
         * and 0 if they are equal.
         */
        protected int compareValues(Object leftValue, Object rightValue, TableSortColumn sortColumn)
        {
            // The -1 start value is overwritten on every path below.
            int comparison = -1;
            if (sortColumn.getSourceColumnIndex() == 0)
            {
	            // leftNode and rightNode are not declared here, so they come from
	            // TreeTableSortComparator; their data nodes are used to tell folders from leaves.
	            AttributeTreeNode leftTreeNode = leftNode.getDataNode();
	            AttributeTreeNode rightTreeNode = rightNode.getDataNode();
	            // A folder against a leaf gives -1 and a leaf against a folder gives 1, whatever
	            // the cell values; two folders or two leaves fall through to the normal value
	            // comparison.
	            if (leftTreeNode.getChildCount() > 0 && rightTreeNode.getChildCount() == 0)
	            {
	            	// left node is a folder and right node is a leaf
	            	comparison = -1;
	            }
	            else if (leftTreeNode.getChildCount() == 0 && rightTreeNode.getChildCount() > 0)
	            {	
	            	// left node is a leaf and right node is a folder
	            	comparison = 1;
	            }
	            else
	            {
	            	comparison = super.compareValues(leftValue, rightValue, sortColumn);
	            }
            }
            else
            {
	            comparison = super.compareValues(leftValue, rightValue, sortColumn);
            }
            return comparison;
        }
    }

    /**
     * The scroll pane that holds privsTree; it is the only child of this panel.
     */
    private JScrollPane scrollPane = null;
    /**
     * Render context whose row list model is set to privsTreeModel, binding the tree data to the
     * table columns.
     */
    private ObjRowListRenderContext sourceRenderContext;
	/**
	 * Column configuration loaded by table name; it is shared by the table model and the tree
	 * table.
	 */
	private TableConfig tableConfig;
    
    /**
     * PrivilegesTable constructor
     *
     * @param appContext
     */
    public PrivilegesTable(ApplicationContext appContext, String tableName, Collection<String> licenses) {
    	// Passes 0 for the width, which the main constructor replaces with 80 columns.
    	this(appContext, 0, tableName, licenses);
    }

    /**
     * PrivilegesTable constructor
     *
     * @param appContext
     * @param preferredWidthInColumns preferred width of the scroll pane in columns, 0 for the default
     */
    public PrivilegesTable(ApplicationContext appContext, int preferredWidthInColumns, String tableName, Collection<String> licenses) {
        // set layout
        setLayout(new BorderLayout());

        // Construct the render context and model
        ClientManagedTableModelRenderContext managedRenderContext= new ClientManagedTableModelRenderContext();

        // The render context is built here, before the try block, so the table model created
        // inside can use it.
        sourceRenderContext = new ObjRowListRenderContext(appContext);
        ParseContext pc= managedRenderContext.getEvaluationContext().getParseContext();
        
       // constructor for node table model
        try {
        	// Any failure from here to setEditable is printed and construction stops with an
        	// unchecked exception wrapping the cause.
        	privsTreeModel = new PrivilegeTreeModel(appContext, licenses);
        	// The tree model is started before the table model is built over it.
        	privsTreeModel.start(appContext);

			TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.constructContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
			// The table configuration is resolved by tableName within the "admin" sub-application
			// context, using the managed render context's parse context.
			tableConfig = tableConfigFactory.newInstance(tableName, pc, appContext.getSubAppContext("admin"));
        
	        tableModel = new ClientPreferenceTreeTableModel(privsTreeModel, tableConfig, sourceRenderContext, appContext);
	        
	   		// sort folders before leaves
	        tableModel.setSortComparator(new PrivilegesTreeTableSortComparator(tableModel));

	        // The comparator must be installed before this first sort for folders to come out
	        // first.
	        tableModel.sortTree();

	        // connect the tree model to the render context and enable editing
	        if (sourceRenderContext != null && privsTreeModel != null) {
	       		// Shares the render context's attribute-to-column map with the tree model, then
	       		// makes the tree model the context's row source, so both see the same columns and
	       		// rows.
	       		privsTreeModel.setAttributeColumnMap(sourceRenderContext.getAttributeColumnMap());
	       		sourceRenderContext.setObjRowListModel(privsTreeModel);
	        	// Enables editing only after the model is wired to the render context.
	        	setEditable(true);
	        } 
        } catch (Exception e) {
        	// Any failure is printed and rethrown as an unchecked exception wrapping the cause, so
        	// no table component is built and the caller gets no partly built panel.
        	e.printStackTrace();
        	throw new IllegalStateException("Unable to construct privileges table model", e);
        }
       
        // Construct the table
        privsTree = new JManagedPreferenceTreeTable(tableModel, tableConfig, appContext);

        // reset enable column width
        FontMetrics fm = privsTree.getFontMetrics(privsTree.getFont());
        // Fixes the enabled column to one width: the larger of its configured preferred width and
        // its header text plus 10 pixels; for a 50-pixel header and a 40-pixel preferred width,
        // the column is pinned at 60.
        TableColumn enableCol = privsTree.getColumn("com.rendato.spectrum.app.admin.client.EnabledColumn");
        if (enableCol != null) {
            int w = fm.stringWidth(ResourceManager.getString("com.rendato.spectrum.app.admin.client.EnabledColumn"));
            w = Math.max(enableCol.getPreferredWidth(), w + 10);
	        enableCol.setMinWidth(w);
	        enableCol.setMaxWidth(w);
	        enableCol.setPreferredWidth(w);
        }
        
        // set desc column min and preferred to widest value
        int maxDescWidth = 0;
        // Measures the description of every node, root included, in post-order, so the description
        // column can show the longest one without truncation; if no node has a description, the
        // width stays 0.
        PrivilegeTreeNode root = (PrivilegeTreeNode)privsTreeModel.getRoot();
        Enumeration e = root.postorderEnumeration();
        while (e.hasMoreElements()) {
        	PrivilegeTreeNode n = (PrivilegeTreeNode) e.nextElement();
        	String desc = (String)n.getValueByAttrID(AdminAttrID.PRIV_DESC_PSEUDOATTR);
        	if (desc != null) {
	            int w = fm.stringWidth(desc);
	            if (w > maxDescWidth) {
	            	maxDescWidth = w;
	            }
        	}
        }
        // Only the minimum and preferred widths are set, so the user can still widen this column;
        // with auto-resize off below, the extra width scrolls horizontally instead of squeezing
        // the other columns.
        TableColumn descCol = privsTree.getColumn("com.rendato.spectrum.app.admin.client.DescriptionColumn");
        if (descCol != null) {
	        descCol.setMinWidth(maxDescWidth);
	        descCol.setPreferredWidth(maxDescWidth);
        }
        
        // turn off auto resize column
        privsTree.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // 0 means "use the default" of 80 columns.
        if (preferredWidthInColumns == 0) {
        	preferredWidthInColumns = 80;
        	
        }
        
        // The root is shown and row selection is turned off, so interaction happens through the
        // check-box cells rather than row highlighting.
        privsTree.setRootVisible(true);
        privsTree.clearSelection();
        privsTree.setRowSelectionAllowed(false);
        privsTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set size
        privsTree.setAlignmentX(JTable.LEFT_ALIGNMENT);

        scrollPane = new JPreferenceScrollPane(privsTree);
        scrollPane.setAlignmentX(JScrollPane.CENTER_ALIGNMENT);
        // The preferred size is derived from privsTree with 30 and the column count passed through
        // to ComponentUtils.
        ComponentUtils.setPreferredSize(scrollPane, privsTree, 30, preferredWidthInColumns);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setAutoResizeMode(int mode) {
    	privsTree.setAutoResizeMode(mode);
    }

    public ManagedTableModel getManagedTableModel()
    {
        return tableModel;
    }
    
    /**
     * Clears every check state first, so a null privs string leaves the tree fully unchecked; a
     * non-null string is applied for the given name, and the tree is re-sorted afterwards.
     */
    public void setSelectedPrivileges(String privs, String name){
    	privsTreeModel.clearTable();
    	if (privs!=null){
    		privsTreeModel.setRolePrivileges(privs, name);
    	}
    	tableModel.sortTree();
    }
    
    /**
     * Forwards the licenses to the tree model without re-sorting the table.
     */
    public void setLicenses(Collection<String> licenses) {
    	privsTreeModel.setLicenses(licenses);
    }
    
    /**
     * Collects only checked privileges that were set on the user directly, leaving out those
     * attributed to a role; see getSelectedChildren.
     */
    public String getUserSelectedPrivileges(){
    	// collect the selected privilege names grouped by scope
    	HashMap<String,HashSet<String>> scopeMap = new HashMap<String,HashSet<String>>(); 
    	getSelectedChildren(privsTreeModel.getRoot(),  scopeMap, true);
    	return privsTreeModel.createPrivString(scopeMap);
    }    
    
    /**
     * Collects every checked privilege, whatever its origin.
     */
    public String getSelectedPrivileges(){
    	// collect the selected privilege names grouped by scope
    	HashMap<String,HashSet<String>> scopeMap = new HashMap<String,HashSet<String>>(); 
    	getSelectedChildren(privsTreeModel.getRoot(), scopeMap, false);
    	return privsTreeModel.createPrivString(scopeMap);
    }
    
    /**
     * Depth-first walk below parent that adds each checked node's name to the set for its scope;
     * because the sets are HashSets, the same name checked twice in one scope is stored once.
     */
    private void getSelectedChildren(Object parent, HashMap<String,HashSet<String>> scopeMap, boolean userPrivs){
        for (int i = 0; i < privsTreeModel.getChildCount(parent); i++){
        	PrivilegeTreeNode item = (PrivilegeTreeNode)privsTreeModel.getChild(parent, i);
        	JTristateCheckBox.State state = (JTristateCheckBox.State) item.getValueByAttrID(AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
        	// Partially selected and disabled-selected nodes count as checked, as well as fully
        	// selected ones.
        	if (state.equals(JTristateCheckBox.SELECTED) || state.equals(JTristateCheckBox.PARTIAL_SELECTED) || state.equals(JTristateCheckBox.DISABLED_SELECTED)){
        		String scope = (String)item.getValueByAttrID(AdminAttrID.PRIV_SCOPE_PSEUDOATTR);
        		String type = (String)item.getValueByAttrID(AdminAttrID.PRIV_TYPE_PSEUDOATTR);
        		String name = (String)item.getValueByAttrID(AdminAttrID.PRIV_NAME_PSEUDOATTR);
        		// A checked node missing a scope or type contributes nothing, but its children are
        		// still visited below.
        		if (scope!=null && type!=null) {
        			// With userPrivs, a name is added only when its origin is null, empty, or
        			// contains "User" (case-sensitive); any other origin is skipped.
        			if (userPrivs) {
                		String from = (String)item.getValueByAttrID(AdminAttrID.PRIV_FROMROLE_PSEUDOATTR);
                		if (from==null) {
                			HashSet<String> scopeSet = scopeMap.get(scope);
                			if (scopeSet==null) {
               					scopeSet = new HashSet<String>();
               					scopeMap.put(scope, scopeSet);
               				} 
               				scopeSet.add(name);
                		} else if (from.length()==0 || from.indexOf("User") != -1) {
                			// origin is empty or mentions "User"
                			HashSet<String> scopeSet = scopeMap.get(scope);
                			if (scopeSet==null) {
               					scopeSet = new HashSet<String>();
               					scopeMap.put(scope, scopeSet);
               				} 
               				scopeSet.add(name);
                		}
        			} else {
     				// save all checked
        				HashSet<String> scopeSet = scopeMap.get(scope);
            			if (scopeSet==null) {
           					scopeSet = new HashSet<String>();
           					scopeMap.put(scope, scopeSet);
           				} 
           				scopeSet.add(name);
        			}
        		}
        	}
        	// Recursion into children happens whether or not this node was checked, so checked
        	// leaves under unchecked folders are still collected.
        	if (privsTreeModel.getChildCount(item) > 0){
        		getSelectedChildren(item, scopeMap, userPrivs);
        	}
        }
    }
    
    /**
     * Editing true restricts editing to the selection-state attribute, which drives the check
     * boxes.
     */
    public void setEditable(boolean editable){
		if (editable){
			// only the checkbox state attribute is editable
			int editAttrs[] = new int[1];
			editAttrs[0] = AdminAttrID.PRIV_SELECTED_PSEUDOATTR;
			privsTreeModel.setEditableAttrIDs(editAttrs);
		} else {
			// An empty array leaves no attribute editable.
			privsTreeModel.setEditableAttrIDs(new int[0]);
		}
    }
        
	/**
	 * The table model is disposed before the panel's components are handed to Disposer.
	 */
	public void dispose() {
        tableModel.dispose();
        Disposer.defaultDispose(this);
    }


}
