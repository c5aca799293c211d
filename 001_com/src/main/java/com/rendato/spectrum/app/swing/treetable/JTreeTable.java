/*
 * Shows a tree table model as a Swing table whose tree column is drawn and edited through
 * tree-aware renderers and editors, while expansion state, row and path mapping and root
 * visibility are read from and delegated to the model. Selection is shared: the table uses the
 * wrapper's list selection model, so row selections and tree path selections are the same state.
 * Path selection calls become row selections, with an optional scroll to the selected rows at the
 * sort column. Expand and collapse come from arrow keys, public calls and an optional context
 * menu; they turn scroll-to-selection off, and collapsing moves a hidden selection up to the
 * collapsed node. The table also supplies printing metadata, fires double-click action events, and
 * releases its mouse listener on dispose.
 */
package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.JCommonTable;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.treetable.render.DefaultTreeTableCellEditor;
import com.rendato.spectrum.app.swing.treetable.render.DefaultTreeTableCellRenderer;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellEditor;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellRenderer;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column shows the rows of a TreeTableModel as a tree.
 * <ul>
 * <li>Tree Lines
 * <li>Keyboard support for expand/collapse
 * </ul>
 *
 * The ListToTreeSelectionModelWrapper keeps the tree path selection and the table row selection in sync.
 */
public class JTreeTable extends JCommonTable implements PrintableComponent, Disposable
{
    private static final long serialVersionUID = 1;

    /**
     * Renderer for the tree column; it is also wrapped by the default tree editor and gets
     * updateUI calls with the table.
     */
    protected TreeTableCellRenderer treeRenderer;

    /**
     * Holds the shared selection; its list selection model is the table's own selection model, and
     * tree path queries and tree selection listeners go through it.
     */
    protected ListToTreeSelectionModelWrapper selectionWrapper;

    /**
     * Name used for printing when no print title is set; a non-null value set later also becomes
     * the component name after resource lookup.
     */
    private String printableName = "Tree table";

    /**
     * When non-null, used in place of printableName as the printed title.
     */
    private String printTitle;

    /**
     * Passed to a DefaultTreeTableCellRenderer on every render, so a change shows on the next
     * repaint.
     */
    private boolean showTreeLines = false;

    /**
     * When true, row selection and added paths are scrolled into view. It is set by the
     * scroll-to-visible selection call and the package setters, and cleared by every expand and
     * collapse call.
     */
    private boolean keepSelectionVisible = false;

    /**
     * View column whose cell rectangles are scrolled to; a negative value falls back to column 0.
     */
    private int     lastSortedViewColumn = 0;

    /**
     * Created lazily by the first addActionListener call so that only one mouse listener is
     * installed, and removed in dispose.
     */
    private MouseAdapter            mouseListener;

    /**
     * Scratch flag for the collapsed-descendant search; it is reset at the start of each query and
     * read by the recursion to stop early.
     */
    private boolean collapsedChildrenExist = false;

    /**
     * Scratch flag for the expanded-descendant search, used the same way as
     * collapsedChildrenExist.
     */
    private boolean expandedChildrenExist = false;

    /**
     * Context menu that offers expand-all and collapse-all for one selected branch row; the
     * single-row case goes through the multi-row method with equal bounds.
     */
    public class JTreeTablePopupMenu extends JTablePopupMenu
    {
        public JTreeTablePopupMenu( JTreeTable treeTable )
        {
            super( treeTable );
        }

        @Override
        protected JPopupMenu createSingleSelectionPopup( int row )
        {
            return createMultiSelectionPopup( row, row );
        }

        /**
         * Returns a menu only when exactly one row is selected and the selected path ends in a
         * DefaultMutableTreeNode with children; in every other case it returns null.
         */
        @Override
        protected JPopupMenu createMultiSelectionPopup( int min_row, int max_row )
        {
            JPopupMenu popup_menu = null;

            if( min_row == max_row )
            {
                TreePath tree_path = JTreeTable.this.getSelectionPath();
                Object path_comp = tree_path.getLastPathComponent();
                if( path_comp != null && path_comp instanceof DefaultMutableTreeNode )
                {
                    DefaultMutableTreeNode tree_node = (DefaultMutableTreeNode) path_comp;

                    if( tree_node.getChildCount() > 0 )
                    {
                        popup_menu = new JPopupMenu();

                        ExpandAllAction expand_all_action = new ExpandAllAction( (JTreeTable) getComponent() );
                        // Expand-all is enabled when the node itself is collapsed or any branch
                        // below it is collapsed. Example: an expanded node whose child branches
                        // are all expanded leaves it disabled.
                        if( JTreeTable.this.isCollapsed( tree_path ) || JTreeTable.this.getCollapsedChildrenExist( tree_node ) )
                        {
                            expand_all_action.setEnabled( true );
                        }
                        else
                        {
                            expand_all_action.setEnabled( false );
                        }
                        popup_menu.add( new JMenuItem( expand_all_action ) );

                        CollapseAllAction collapse_all_action = new CollapseAllAction( (JTreeTable) getComponent() );
                        // Collapse-all is disabled only when the node is collapsed and no branch
                        // below it is expanded; an expanded node, or a collapsed node that still
                        // has an expanded descendant branch, enables it.
                        if( JTreeTable.this.isCollapsed( tree_path ) && !JTreeTable.this.getExpandedChildrenExist( tree_node ) )
                        {
                            collapse_all_action.setEnabled( false );
                        }
                        else
                        {
                            collapse_all_action.setEnabled( true );
                        }
                        popup_menu.add( new JMenuItem( collapse_all_action ) );
                    }
                }
            }

            return popup_menu;
        }
    }

    /**
     * Construct with a standard DefaultTreeTableCellRenderer.
     */
    public JTreeTable( TreeTableModel treeTableModel )
    {
        // Uses a fresh DefaultTreeTableCellRenderer, then continues through the constructor chain
        // with no column model.
        this( treeTableModel, new DefaultTreeTableCellRenderer() );
    }

    /**
     * Construct with an alternate TreeTableCellRenderer.
     */
    public JTreeTable( TreeTableModel treeTableModel, TreeTableCellRenderer treeRndrr )
    {
        this( treeTableModel, treeRndrr, null );
    }

    /**
     * New JTreeTable.
     * Note: creates a new ListToTreeSelectionModelWrapper.
     */
    public JTreeTable( TreeTableModel treeTableModel, TreeTableCellRenderer treeRndrr, TableColumnModel columnModel )
    {
        this( treeTableModel, treeRndrr, columnModel, new ListToTreeSelectionModelWrapper( treeTableModel ) );
    }

    /**
     * Every other constructor ends here; the wrapper is built from the same model when none is
     * supplied.
     */
    public JTreeTable( TreeTableModel treeTableModel, TreeTableCellRenderer treeRndrr, TableColumnModel columnModel,
                              ListToTreeSelectionModelWrapper listSelModelWrapper )
    {
        // Passing the wrapper's list selection model makes table row selection and tree path
        // selection one shared state.
        super( treeTableModel, columnModel, listSelModelWrapper.getListSelectionModel() );

        treeRenderer = treeRndrr;
        selectionWrapper = listSelModelWrapper;

        // Columns whose class is TreeTableModel get the tree renderer and an editor built around
        // the same renderer instance.
        setDefaultRenderer( TreeTableModel.class, treeRndrr );
        DefaultTreeTableCellEditor editor = new DefaultTreeTableCellEditor( treeRndrr );
        setDefaultEditor( TreeTableModel.class, editor );

        // No grid.
        getColumnModel().setColumnMargin( 0 );
        setRowMargin( 0 );
        setShowHorizontalLines( false );
        setShowVerticalLines( false );

        // Keyboard support
        addKeyListener( new KeyListener()
        {
            public void keyTyped( KeyEvent e )
            {
            }

            public void keyReleased( KeyEvent e )
            {
            }

            // Right arrow expands and left arrow collapses the selected row; other keys pass
            // through unchanged.
            public void keyPressed( KeyEvent e )
            {
                JTreeTable s = (JTreeTable) e.getSource();
                if( e.getKeyCode() == KeyEvent.VK_RIGHT )
                {
                    s.expandRow( s.getSelectedRow() );
                }
                else if( e.getKeyCode() == KeyEvent.VK_LEFT )
                {
                    s.collapseRow( s.getSelectedRow() );
                }
            }
        } );
    }

    /*
     * Activate the tree expand/collapse pop-up context menu
     */
    public void activateExpandCollapsePopupMenu()
    {
        // The menu instance is not stored in a field; only its construction with this table is
        // done here.
        new JTreeTablePopupMenu( JTreeTable.this );
    }

    /**
     * Answers whether any branch node below tree_node, at any depth, is collapsed. The shared flag
     * is cleared first so an earlier result cannot leak in.
     */
    public boolean getCollapsedChildrenExist( DefaultMutableTreeNode tree_node )
    {
        collapsedChildrenExist = false;

        checkForCollapsedChildren( tree_node );        

        return collapsedChildrenExist;  
    }

    /**
     * Depth-first walk over descendants. A child with children that is collapsed sets the flag;
     * otherwise the walk descends into that child. Leaves are visited but end immediately because
     * they have no children.
     */
    private void checkForCollapsedChildren( DefaultMutableTreeNode tree_node )
    {
        if( tree_node.getChildCount() > 0 )
        {
            Enumeration children_e = tree_node.children();
            // The loop tests the shared flag so that once a deeper call finds a collapsed branch,
            // every enclosing loop stops as well.
            while( !collapsedChildrenExist && children_e.hasMoreElements() )
            {
                DefaultMutableTreeNode child_node = (DefaultMutableTreeNode) children_e.nextElement();
                TreePath tree_path = new TreePath( child_node.getPath() );

                // Only nodes with children count; a collapsed leaf is not reported.
                if( child_node.getChildCount() > 0 )
                {
                    if( isCollapsed( tree_path ) )
                    {
                        collapsedChildrenExist = true;
                        break;
                    }
                }

                // Runs even for an expanded branch, so a collapsed branch several levels down is
                // still found.
                checkForCollapsedChildren( child_node );
            }
        }
    }

    /**
     * Answers whether any branch node below tree_node is expanded, using the same
     * reset-then-recurse pattern as the collapsed search.
     */
    public boolean getExpandedChildrenExist( DefaultMutableTreeNode tree_node )
    {
        expandedChildrenExist = false;

        checkForExpandedChildren( tree_node );

        return expandedChildrenExist;  
    }

    /**
     * Mirror of the collapsed search: the first child with children that is not collapsed sets the
     * flag and ends the walk at every level.
     */
    private void checkForExpandedChildren( DefaultMutableTreeNode tree_node )
    {
        if( tree_node.getChildCount() > 0 )
        {
            Enumeration children_e = tree_node.children();
            while( !expandedChildrenExist && children_e.hasMoreElements() )
            {
                DefaultMutableTreeNode child_node = (DefaultMutableTreeNode) children_e.nextElement();
                TreePath tree_path = new TreePath( child_node.getPath() );

                if( child_node.getChildCount() > 0 )
                {
                    if( !isCollapsed( tree_path ) )
                    {
                        expandedChildrenExist = true;
                        break;
                    }
                }

                checkForExpandedChildren( child_node );
            }
        }
    }

    /**
     * Same as the column variant, with scrolling aimed at view column 0.
     */
    void setKeepSelectionVisible( boolean value )
    {

        setKeepSelectionVisibleAtColumn(value, 0);
    }

    /**
     * Both values are read when selection scrolls into view; col is the view column whose cell
     * rectangles are used.
     */
    void setKeepSelectionVisibleAtColumn( boolean value, int col )
    {
        keepSelectionVisible = value;
        lastSortedViewColumn = col;
    }

    /**
     * Overridden to set the row margin correctly. 
     */
    @Override
    public void setShowHorizontalLines( boolean showHorizontalLines )
    {
        // A one-pixel row margin leaves room for the horizontal grid line; with no lines the
        // margin is zero so rows touch.
        if( showHorizontalLines )
        {
            setRowMargin( 1 );
        }
        else
        {
            setRowMargin( 0 );
        }

        super.setShowHorizontalLines( showHorizontalLines );
    }

    /**
     * Overridden to set the column margin correctly. 
     */
    @Override
    public void setShowVerticalLines( boolean showVerticalLines )
    {
        // The column margin is tied to the vertical lines in the same way as the row margin is
        // tied to horizontal lines.
        if( showVerticalLines )
        {
            getColumnModel().setColumnMargin( 1 );
        }
        else
        {
            getColumnModel().setColumnMargin( 0 );
        }

        super.setShowVerticalLines( showVerticalLines );
    }

    /**
     * Sets whether the tree renderer draws tree lines.
     */
    public void setShowTreeLines( boolean showTreeLines )
    {
        // No repaint is triggered here; the value is applied in prepareRenderer on the next paint.
        this.showTreeLines = showTreeLines;
    }

    /**
     * Reset the TreeTableCellRenderer's UI.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();

        // The superclass constructor calls updateUI before treeRenderer is assigned, so the field
        // can still be null at that point.
        if( treeRenderer != null )
        {
            treeRenderer.updateUI();
        }

        // Use the tree colors and font for the table.
        LookAndFeel.installColorsAndFont( this, "Tree.background", "Tree.foreground", "Tree.font" );
    }

    /**
     * List selection events from the table are forwarded here.
     */
    public void addListSelectionListener( ListSelectionListener x )
    {
        selectionWrapper.getListSelectionModel().addListSelectionListener( x );
    }

    /**
     * Remove a list selection listener.
     */
    public void removeListSelectionListener( ListSelectionListener x )
    {
        selectionWrapper.getListSelectionModel().removeListSelectionListener( x );
    }

    /**
     * Tree selection events from the table's selectionModel are forwarded here.
     */
    public void addTreeSelectionListener( TreeSelectionListener x )
    {
        selectionWrapper.addTreeSelectionListener( x );
    }

    /**
     * Remove tree selection listener
     */
    public void removeTreeSelectionListener( TreeSelectionListener x )
    {
        selectionWrapper.removeTreeSelectionListener( x );
    }

    /**
     * Overridden to return -1 when editing a tree column. 
     */
    @Override
    public int getEditingRow()
    {
        // While a tree-column cell is in editing, the table reports no editing row; other columns
        // report the real row.
        return (getColumnClass( editingColumn ) == TreeTableModel.class) ? -1 : editingRow;
    }

    /**
     * For TreeTableCellRenderer or TableCellRenderer, prepare the component for display
     */
    public Component prepareRenderer( TableCellRenderer renderer, int row, int column, Object value, boolean isSelected, boolean hasFocus )
    {
        // For the tree column the renderer needs the row's expanded and leaf state, which are read
        // from the model through the row's path.
        Component retComp = null;

        /** If the column contains TreeTableModels, use its renderer. */
        if( renderer instanceof TreeTableCellRenderer )
        {
            // Determine the path for the row
            TreePath path = getPathForRow( row );

            // Define whether the node has been expanded
            boolean expanded = isExpanded( path );

            // Define whether the node is a leaf
            TreeTableModel treeTableModel = (TreeTableModel) getModel();
            boolean leaf = treeTableModel.isLeaf( path.getLastPathComponent() );

            // If it is the root, make sure the root is expanded and not a leaf
            TreeTableNode root = treeTableModel.getRootTreeTableNode();
            TreeTableNode thisNode = treeTableModel.getNodeForRowIndex( row );
            // The root row is always drawn as a branch, and as expanded whenever other rows exist.
            // Example: a root with three visible child rows gives four rows, so it is drawn
            // expanded; a lone root row is drawn as a non-leaf but not expanded.
            if( root == thisNode )
            {
                leaf = false;
                if( getRowCount() > 1 )
                {
                    expanded = true;
                }
            }

            /**
             * Convert to a TreeTableCellRenderer and set up values. 
             */
            TreeTableCellRenderer ttcRenderer = (TreeTableCellRenderer) renderer;
            // Only the default renderer accepts the tree-lines flag; other tree renderers draw
            // with their own settings.
            if( ttcRenderer instanceof DefaultTreeTableCellRenderer )
            {
                ((DefaultTreeTableCellRenderer) ttcRenderer).setShowTreeLines( showTreeLines );
            }

            retComp = ttcRenderer.getTreeTableCellRendererComponent( this, value, isSelected, expanded, leaf, hasFocus, row, column );
        }
        else
        {
            retComp = renderer.getTableCellRendererComponent( this, value, isSelected, hasFocus, row, column );
        }

        return retComp;
    }

    /**
     * Table portion of the JTreeTable;
     */
    @Override
    public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
    {
        /**
         * Default parameters for the general case.
         */
        Component retComp = null;
        Object value = getValueAt( row, column );
        boolean isSelected = isCellSelected( row, column );
        boolean rowIsAnchor = (selectionModel.getAnchorSelectionIndex() == row);
        boolean colIsAnchor = (columnModel.getSelectionModel().getAnchorSelectionIndex() == column);
        // The cell has focus only when its row and column are both the anchor of their selection
        // models and the table owns keyboard focus.
        boolean hasFocus = (rowIsAnchor && colIsAnchor) && isFocusOwner();

        return prepareRenderer( renderer, row, column, value, isSelected, hasFocus );
    }

    /**
     * For TreeTableCellEditor or TableCellEditor, prepare the editor component.
     */
    @Override
    public Component prepareEditor( TableCellEditor editor, int row, int column )
    {
        /**
         * Default parameters for the general case.
         */
        Component retComp = null;
        Object value = getValueAt( row, column );
        boolean isSelected = isCellSelected( row, column );
        boolean rowIsAnchor = (selectionModel.getAnchorSelectionIndex() == row);
        boolean colIsAnchor = (columnModel.getSelectionModel().getAnchorSelectionIndex() == column);
        // Same value, selection and focus inputs as the renderer path, so an editor starts out
        // looking like the rendered cell.
        boolean hasFocus = (rowIsAnchor && colIsAnchor) && isFocusOwner();

        /**
         * If the column contains TreeTableModels, use its editor.
         */
        if( editor instanceof TreeTableCellEditor )
        {
            /**
             * Determine the path for the row
             */
            TreePath path = getPathForRow( row );

            /**
             * Define whether the node has been expanded
             */
            boolean expanded = isExpanded( path );

            /** Define whether the node is a leaf */
            boolean leaf = ((TreeTableModel) getModel()).isLeaf( path.getLastPathComponent() );

            /** If it is the root, make sure it is expanded and not a leaf */
            TreeTableModel treeTableModel = (TreeTableModel) getModel();
            // Root detection compares the model's root node with the node at this row by identity.
            if( treeTableModel.getRootTreeTableNode() == treeTableModel.getNodeForRowIndex( row ) )
            {
                // The root row is treated as a branch, and as expanded when other rows exist.
                leaf = false;
                if( getRowCount() > 1 )
                {
                    expanded = true;
                }
            }

            /**
             * Convert to a TreeTableCellEditor and set up values. 
             */
            TreeTableCellEditor ttcEditor = (TreeTableCellEditor) editor;
            retComp = ttcEditor.getTreeTableCellEditorComponent( this, value, isSelected, expanded, leaf, row, column );
        }
        else
        {
            retComp = editor.getTableCellEditorComponent( this, value, isSelected, row, column );
        }

        return retComp;
    }

    /**
     * Overridden to not store the value of a tree editor. 
     */
    @Override
    public void editingStopped( ChangeEvent e )
    {
        // Take in the new value
        TableCellEditor editor = getCellEditor();
        // With no active editor there is nothing to store or remove, so the call does nothing.
        if( editor != null )
        {
            // Values from a tree editor are never written to the model; only ordinary column
            // editors store their value.
            if( !(editor instanceof TreeTableCellEditor) )
            {
                Object value = editor.getCellEditorValue();
                setValueAt( value, editingRow, editingColumn );
            }
            removeEditor();
        }
    }

    /**
     * @see #setSelectionPath(TreePath)
     * @param path the path to be selected
     */
    public void setSelectionPathAndScrollToVisible( TreePath path )
    {
        // The flag stays on after this call, so later row selections also scroll until an expand
        // or collapse clears it.
        keepSelectionVisible = true;
        setSelectionPath( path );
    }

    /**
     * @see #setSelectionPathAndScrollToVisible(TreePath)
     */
    public void setSelectionAndScrollToVisible( Object rowID )
    {
        MappedTreeModel treeModel = ((TreeTableModel) getModel()).getMappedTreeModel();
        TreePath[] paths = null;
        // Nothing happens when the model has no mapped tree model or no paths for rowID; when
        // several paths exist, only the first is used.
        if( treeModel != null && (paths = treeModel.getTreePaths( rowID )) != null && paths.length > 0 )
        {
            makeVisible( paths[0] );
            // The path is selected only if the model now gives it a row; -1 means it is still not
            // displayed.
            if( getRowForPath( paths[0] ) != -1 )
            {
                setSelectionPathAndScrollToVisible( paths[0] );
            }
        }
    }

    /** 
     * @see DefaultTreeSelectionModel#setSelectionPath(TreePath)
     */
    public void setSelectionPath( TreePath path )
    {
        /**
         * Get the row of the path.
         */
        int row = getRowForPath( path );
        // A path without a row yields -1, which setSelectionRows skips, so the selection is just
        // cleared.
        setSelectionRow( row );
    }

    public void setSelectionPaths( TreePath[] paths )
    {
        if( paths != null )
        {
            // Paths are converted one by one; any that map to -1 are dropped later by
            // setSelectionRows.
            int[] rows = new int[paths.length];
            for( int i = 0; i < paths.length; i++ )
            {

                rows[i] = getRowForPath( paths[i] );
            }
            setSelectionRows( rows );
        }
    }

    /**
     * Row index based selection into the table.
     */
    public void setSelectionRow( int row )
    {
        setSelectionRows( new int[] { row } );
    }

    /**
     * Sets the selection rows.
     *
     * @param rows an array of indexes of the rows to be selected
     */
    public void setSelectionRows( int[] rows )
    {
        if( rows == null )
        {
            return;
        }

        // Determine if setting selection rows.
        Rectangle r = null;
        // Marking the model as adjusting groups the clear and the adds, so listeners can treat
        // them as one change.
        selectionWrapper.getListSelectionModel().setValueIsAdjusting( true );
        selectionWrapper.getListSelectionModel().clearSelection();
        for( int i = 0; i < rows.length; i++ )
        {
            // Negative rows are skipped, so they neither join the selection nor affect the scroll
            // rectangle.
            if( rows[i] >= 0 )
            {
                selectionWrapper.getListSelectionModel().addSelectionInterval( rows[i], rows[i] );

                //Get column index based on "sort by" column, if any
                int col = (lastSortedViewColumn >= 0) ? lastSortedViewColumn : 0;
                // The scroll target is the union of the selected rows' cells in the sort column.
                // Example: rows 3 and 7 give a rectangle from row 3 to row 7, including the rows
                // between.
                if( r == null )
                {
                    r = getCellRect( rows[i], col, true );
                }
                else
                {
                    r = r.union( getCellRect( rows[i], col, true ) );
                }
            }
        }
        selectionWrapper.getListSelectionModel().setValueIsAdjusting( false );
        // Scrolling happens only when at least one valid row was selected and keepSelectionVisible
        // is on.
        if( r != null && keepSelectionVisible )
        {
            // adjust the vertical scroll bar to show the selection
            scrollRectToVisible( r );
        }

        // Any active non-tree editor is removed so it does not remain over a cell of the old
        // selection.
        removeAndRepaint();
    }

    /**
     * Remove any active editor and repaint
     */
    private void removeAndRepaint()
    {
        // Hide any editor
        if( isEditing() )
        {
            // Only called when isEditing is true, which excludes the tree editor.
            removeEditor();

            // Repaint
            repaint();
        }
    }

    /**
     * Adds the path to the selection and, if requested, scrolls it into view.
     * @param path - the new selection
     */
    public void addSelectionPath( TreePath path )
    {
        // Selection is added through the wrapper, so the table's list selection changes with it.
        selectionWrapper.addSelectionPath( path );

        // Scrolls to the path's cell in the sort column; a path with no row (-1) is not scrolled
        // to.
        if( keepSelectionVisible )
        {
            //Get column index based on "sort by" column, if any
            int col = (lastSortedViewColumn >= 0) ? lastSortedViewColumn : 0;
            int row = getRowForPath( path );
            if( row != -1 )
            {
                scrollRectToVisible( getCellRect( row, col, true ) );
            }
        }
    }

    /**
     * Adds the paths to the selection and, if requested, scrolls them into view.
     * @param paths the paths to add
     */
    public void addSelectionPaths( TreePath[] paths )
    {
        selectionWrapper.addSelectionPaths( paths );

        // A null array is passed on to the wrapper, but no scrolling is attempted for it.
        if( keepSelectionVisible && paths != null )
        {
            // adjust the vertical scroll bar to show the selection
            Rectangle r = null;
            for( int i = 0; i < paths.length; i++ )
            {
                //Get column index based on "sort by" column, if any
                int col = (lastSortedViewColumn >= 0) ? lastSortedViewColumn : 0;
                // Paths without a row are left out of the union, so the scroll target covers only
                // displayed rows.
                int row = getRowForPath( paths[i] );
                if( row != -1 )
                {
                    if( r == null )
                    {
                        r = getCellRect( row, col, true );
                    }
                    else
                    {
                        r = r.union( getCellRect( row, col, true ) );
                    }
                }
            }

            if( r != null )
            {
                scrollRectToVisible( r );
            }
        }
    }

    /**
     * @return the shared selection state
     */
    public TreePath getSelectionPath()
    {
        // Both path queries and the path membership test read the wrapper, the same state that
        // backs the table's row selection.
        return selectionWrapper.getSelectionPath();
    }

    public TreePath[] getSelectionPaths()
    {
        return selectionWrapper.getSelectionPaths();
    }

    public boolean isPathSelected( TreePath path )
    {
        return selectionWrapper.isPathSelected( path );
    }

    public void setExpandsSelectedPaths( boolean newValue )
    {
    }

    public boolean getExpandsSelectedPaths()
    {
        return false;
    }


    /**
     * Return true if the root is visible and the row index for the path is 0.
     * @param treePath
     * @return true if the root is visible and the row index for the path is 0.
     */
    public boolean isRootPath( TreePath treePath )
    {
        // Row 0 is the root only when the root is shown; with a hidden root, row 0 is its first
        // visible child, so this returns false.
        return isRootVisible() && (getRowForPath( treePath ) == 0);
    }

    public boolean isRootVisible()
    {
        return ((TreeTableModel) getModel()).isRootVisible();
    }

    public void setRootVisible( boolean rootVisible )
    {
        ((TreeTableModel) getModel()).setRootVisible( rootVisible );
    }


    public java.util.Enumeration getExpandedDescendants( TreePath parent )
    {
        return ((TreeTableModel) getModel()).getExpandedDescendants( parent );
    }

    public boolean hasBeenExpanded( TreePath path )
    {
        return ((TreeTableModel) getModel()).hasBeenExpanded( path );
    }

    public boolean isExpanded( TreePath path )
    {
        return ((TreeTableModel) getModel()).isExpanded( path );
    }

    public boolean isExpanded( int row )
    {
        return ((TreeTableModel) getModel()).isExpanded( row );
    }

    public boolean isCollapsed( TreePath path )
    {
        return ((TreeTableModel) getModel()).isCollapsed( path );
    }

    public boolean isCollapsed( int row )
    {
        return ((TreeTableModel) getModel()).isCollapsed( row );
    }


    public void expandPath( TreePath path )
    {
        // Expanding cancels scroll-to-selection so that later selection changes do not pull the
        // view away from the expanded rows.
        keepSelectionVisible = false;
        // The model returns the rows the expansion affects; when it returns null no scrolling is
        // done.
        int[] rows = ((TreeTableModel) getModel()).expandPath( path );
        if( rows != null )
        {
            // adjust the vertical scroll bar to show the expanded rows
            Rectangle r = null;
            for( int i = 0; i < rows.length; i++ )
            {
                //Get column index based on "sort by" column if any
                int col = (lastSortedViewColumn >= 0) ? lastSortedViewColumn : 0;
                if( r == null )
                {
                    r = getCellRect( rows[i], col, true );
                }
                else
                {
                    r = r.union( getCellRect( rows[i], col, true ) );
                }
            }

            if( r != null )
            {
                scrollRectToVisible( r );
            }
        }
    }

    public void expandPath( TreePath path, boolean bAllowInquireAndExpand )
    {
        // The boolean argument is ignored; this behaves like the single-argument form.
        expandPath( path );
    }

    public void expandRow( int row )
    {
        // Unlike expandPath, row expansion asks the model for no rows and does not scroll.
        keepSelectionVisible = false;
        ((TreeTableModel) getModel()).expandRow( row );
    }

    private void collapseSelectionBackToParent( TreePath path )
    {
        // Must run before the model collapses, because a selected descendant row no longer exists
        // afterwards and its selection could not be moved.
        if( path != null )
        {
            // If the selection lies under the collapsed path, select the collapsed path instead.
            TreePath p = getSelectionPath();
            // TreePath.isDescendant also returns true for the same path and false for a null
            // selection, so only a selection at or below the collapsed node is replaced by the
            // collapsed node.
            if( path.isDescendant( p ) )
            {
                setSelectionPath( path );
            }
        }
    }

    public void collapsePath( TreePath path )
    {
        keepSelectionVisible = false;
        // Selection is moved first and the model collapses second, for the reason given in
        // collapseSelectionBackToParent.
        collapseSelectionBackToParent( path );

        ((TreeTableModel) getModel()).collapsePath( path );
    }

    public void collapseRow( int row )
    {
        keepSelectionVisible = false;
        // The row's path is looked up before collapsing, while the row index still points at the
        // intended node.
        collapseSelectionBackToParent( getPathForRow( row ) );
        ((TreeTableModel) getModel()).collapseRow( row );
    }

    public TreePath getPathForRow( int row )
    {
        return ((TreeTableModel) getModel()).getPathForRow( row );
    }

    public int getRowForPath( TreePath path )
    {
        return ((TreeTableModel) getModel()).getRowForPath( path );
    }

    protected DefaultMutableTreeNode getNodeAtLocation( Point locationPoint )
    {
        DefaultMutableTreeNode nodeAtLocation = null;
        // rowAtPoint gives -1 for a point outside all rows; when no path comes back for it, the
        // root node is used instead.
        TreePath treePath = getPathForRow( rowAtPoint( locationPoint ) );
        if( treePath != null )
        {
            nodeAtLocation = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        }
        else
        {
            // No row at the location: fall back to the root.
            TreeTableModel treeModel = (TreeTableModel) getModel();
            // The root is cast to DefaultMutableTreeNode, so this fallback expects a model built
            // from such nodes.
            nodeAtLocation = (DefaultMutableTreeNode) treeModel.getRoot();
        }

        return nodeAtLocation;
    }

    protected DefaultMutableTreeNode getSelectedNode()
    {
        DefaultMutableTreeNode currentNode = null;
        // With no selection the row is -1; the result is null when the model returns no path for
        // that row.
        int index = getSelectedRow();
        TreePath treePath = getPathForRow( index );
        if( treePath != null )
        {
            currentNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        }
        return currentNode;
    }


    public void makeVisible( TreePath path )
    {
        ((TreeTableModel) getModel()).makeVisible( path );
    }

    public boolean isVisible( TreePath path )
    {
        return ((TreeTableModel) getModel()).isVisible( path );
    }


    @Override
    public void addNotify()
    {
        super.addNotify();
        // to give the table panel the same color as the table
        Container par = getParent();
        // The viewport behind the table gets the table's background, so space below the last row
        // matches the rows.
        if( par instanceof JViewport )
        {
            ((JViewport) par).setBackground( getBackground() );
        }
    }


    @Override
    public String getPrintableName()
    {
        return printableName;
    }

    public void setPrintableName( String name )
    {
        printableName = name;
        if( name != null )
        {
            // The stored name stays the raw key; only the component name uses the resource lookup,
            // and a null name leaves the component name as it was.
            setName( ResourceManager.getString( name ) );
        }
    }


    public void setPrintTitle( String title )
    {
        printTitle = title;
    }


    @Override
    public Map getPrintOptions()
    {
        return Printer.WHITE_BG_OPTION_MAP;
    }


    @Override
    public int getPrintOrientation()
    {
        return 1;
    }



    @Override
    public Printable getPrintable( Map options )
    {
        // The print title wins when set; otherwise the printable name is used as the heading.
        return Printer.getJTablePrintable( this, (printTitle != null) ? printTitle : printableName, options, false );
    }



    @Override
    public void tableChanged( TableModelEvent e )
    {
        super.tableChanged( e );

        // After the normal table handling, an update that covers all columns and every row from 0
        // to the last repaints the whole table. Example: with 10 rows, an UPDATE event for
        // ALL_COLUMNS with rows 0 to 9 qualifies.
        TreeTableModel tm = (TreeTableModel) getModel();

        // If all rows were updated, repaint the whole table
        if( e.getType() == TableModelEvent.UPDATE && e.getColumn() == TableModelEvent.ALL_COLUMNS && e.getFirstRow() == 0
            && e.getLastRow() == tm.getRowCount() - 1 )
        {
            // Repaint the whole table
            repaint();
        }
    }


    @Override
    public boolean editCellAt( int row, int column, EventObject e )
    {
        // When a tree editor starts, its component is taken back out of the table, so the tree
        // cell keeps being drawn by the renderer.
        boolean result = super.editCellAt( row, column, e );
        if( result && getCellEditor() instanceof TreeTableCellEditor )
        {
            // The tree editor component is not kept inside the table.
            remove( getEditorComponent() );
        }

        return result;
    }

    @Override
    public boolean isEditing()
    {
        // A tree editor counts as not editing, so code that removes editors or checks editing
        // state leaves the tree column alone.
        return getCellEditor() != null && !(getCellEditor() instanceof TreeTableCellEditor);
    }

    
    public void addActionListener( final ActionListener l )
    {
        // Only the first registration installs the mouse listener; later calls just add to the
        // listener list.
        if (mouseListener == null) {
            mouseListener = new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 )
                    {
                        // The listener list stores class and listener in pairs, which is why the
                        // loop steps by two and reads the listener at i + 1.
                        Object[] listeners = listenerList.getListenerList();
                        ActionEvent newEvent = new ActionEvent( JTreeTable.this, e.getID(), "JTreeTable", e.getWhen(), e.getModifiers() );
                        // Process the listeners last to first
                        for( int i = listeners.length - 2; i >= 0; i -= 2 )
                        {
                            if( listeners[i] == ActionListener.class )
                            {
                                ((ActionListener) listeners[i + 1]).actionPerformed( newEvent );
                            }
                        }
                    }
                }
            };
            addMouseListener( mouseListener );
        }
        
        // The same listener added twice is called twice per double click.
        listenerList.add( ActionListener.class, l );
    }

    public void removeActionListener( ActionListener l )
    {
        // The mouse listener stays installed after the last action listener is removed; it then
        // finds no listeners to call.
        listenerList.remove( ActionListener.class, l );
    }
    
    
    /**
     * Removes the enter key binding from this table's UI input map.
     */
    public void disableEnterKeyAction()
    {
        // Works on the UI input map for the ancestor-of-focused-component condition; if there is
        // none, nothing changes.
        InputMap im = SwingUtilities.getUIInputMap( this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        if( im != null )
        {
            KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
            InputMap newMap = new InputMapUIResource();
            KeyStroke[] k = im.keys();
            for( int i = 0; i < k.length; i++ )
            {
                // Only the plain Enter keystroke with no modifiers is left out; Enter with
                // modifiers keeps its binding.
                if( !k[i].equals( enter ) )
                {
                    newMap.put( k[i], im.get( k[i] ) );
                }
            }
            // A new UI-resource map replaces the old one instead of editing it in place.
            SwingUtilities.replaceUIInputMap( this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, newMap );
        }
    }
    
    @Override
    public void clearSelection()
    {
        super.clearSelection();
        // The superclass constructor can reach clearSelection before selectionWrapper is assigned,
        // so a null wrapper is skipped.
        if( selectionWrapper != null )
        {
            selectionWrapper.clearSelection();
        }
    }
    
    public Color getSelectionBackground( boolean alwaysReturnFocused )
    {
        // The argument has no effect; the normal selection background is returned.
        return getSelectionBackground();
    }

    @Override
    public void dispose()
    {
    	// The mouse listener exists only if addActionListener was called at least once.
    	if (mouseListener != null) 
    	{
    		removeMouseListener( mouseListener );
    	}
    	
    	Disposer.defaultDispose( this );
    }
}
