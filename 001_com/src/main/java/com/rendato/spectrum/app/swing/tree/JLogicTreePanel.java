package com.rendato.spectrum.app.swing.tree;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
* A panel which allows a LogicTree model to be graphically manipulated.  LogicTree's can be viewed
* in a human readable form.
*
* Node types: 0 = evaluation, 1 = NOT, 2 = AND, 3 = OR, 4 = NOT AND, 5 = NOT OR.
*/

public class JLogicTreePanel extends JPanel implements ActionListener, 
													   ItemListener, 
													   TreeSelectionListener,
													   TreeWillExpandListener,
													   TreeModelListener {
	private static final long serialVersionUID = 1L;

	private DefaultTreeModel 		  treeModel;				// the TreeModel used by the JTree
	protected LogicTreeNode			  nodeToPaste;				// the node to paste into the tree
	private JDragNDropTree			  logicTree;				// the tree containing the logic			
	private LogicTreeCellRenderer	  treeCellRenderer;			// the cell rederer used for the tree
	protected JButton				  cutButton, 				// a button for "Cut"
									  toggleLogicButton,		// a button for changing ANDs to ORs
									  insertANDButton,			// a button for inserting an AND node in the tree
									  insertORButton, 			// a button for inserting an OR node in the tree
									  negateButton,				// a button for negating a node in the tree
									  pasteButton;				// a button for pasting into the tree
	private JCheckBox				  verboseCheckBox;			// a checkbox for turning verbose logic on/off
	private JPanel				   	  buttonPanel,				// a panel on which to place the buttons
									  buttonFlowPanel,			// helps buttonPanel fit as max/min
									  treePanel;				// a panel around the tree
	private Insets					  buttonInsets;	    		// the insets between the buttons
	/**
	 * Read once when the class loads. The static label strings here and in the renderer are
	 * resolved with this locale, so a later application locale change does not affect them.
	 */
	protected static Locale		 	  locale 					// locale for resource retrieval
									  = LocaleManager.getApplicationLocale();

	// The following are used with flipping from AND to OR
	private static String andToOrString =
			ResourceManager.getString(JLogicTreePanel.class, "ANDToOR", locale),
						  andToOrTip =
			ResourceManager.getString(JLogicTreePanel.class, "ANDToORTip", locale),
						  orToAndString = 
			ResourceManager.getString(JLogicTreePanel.class, "ORToAND", locale),
						  orToAndTip = 
			ResourceManager.getString(JLogicTreePanel.class, "ORToANDTip", locale);

	/**
	* Default constructor.
	*/
	public JLogicTreePanel() {
		super();

		this.buttonInsets = new Insets(0, 2, 0, 2);		

		this.setLayout(new BorderLayout());

		// create tree
		this.treeModel = new DefaultTreeModel(null, true);	// nodes are asked whether they allow children
		this.logicTree = new JDragNDropTree(this.treeModel);
		this.treeCellRenderer = new LogicTreeCellRenderer(this.logicTree.getFont());
		this.logicTree.setCellRenderer(this.treeCellRenderer);
		// A row height of zero lets each row take the renderer's preferred height. Logical rows
		// use a larger font than evaluation rows.
		this.logicTree.setRowHeight(0);
		this.logicTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.logicTree.addTreeSelectionListener(this);
		this.logicTree.addTreeWillExpandListener(this);
		this.treeModel.addTreeModelListener(this);

		// get rid of JTree's icons
		BasicTreeUI basic_tree_ui = (BasicTreeUI) this.logicTree.getUI();
		// Collapsing is always vetoed, so the expand and collapse handles are removed.
		basic_tree_ui.setExpandedIcon(null);
		basic_tree_ui.setCollapsedIcon(null);

		// register the tree with the tooltip manager
		ToolTipManager.sharedInstance().registerComponent(this.logicTree);

		// Allow the tree to be scrolled
		JScrollPane scroll_pane = new JScrollPane(this.logicTree);
		// Taken before any child is added to this panel, so it reflects only the empty panel. The
		// scroll pane is pinned to that size.
		Dimension preferred_size = this.getPreferredSize();
		scroll_pane.setPreferredSize(preferred_size);
        scroll_pane.setMinimumSize(preferred_size);
        scroll_pane.setMaximumSize(preferred_size);
        scroll_pane.setSize(preferred_size);		

		// create tree panel to maintain right-justification
		this.treePanel = new JPanel(new BorderLayout());		
		this.treePanel.add(scroll_pane, BorderLayout.CENTER);

		// create the button panel
		this.add(this.createButtonPanel(), BorderLayout.WEST);

		// add the tree
		this.add(this.treePanel, BorderLayout.CENTER);

		// This must run after createButtonPanel. setEnabled touches verboseCheckBox and, through
		// determineActionState, every button. With an empty tree and the panel disabled, both
		// insert buttons end up disabled.
		this.setEnabled(false);
		// Starts with an empty tree and an empty cut buffer.
		this.setTreeRoot(null);		
	}

	/**
	* Clears the contents of the tree and resets the panel.
	*/
	public void clear() {
		this.setTreeRoot(null);	
	}


	/**
	 * Places the specified component below the tree, indented by the width of the button panel.
	 * @param edit_leaf_panel The component to place below the tree. 
	 */
	public void setEditLeafPanel(Component edit_leaf_panel) {
		JPanel north_panel = new JPanel();
		north_panel.setLayout(new BoxLayout(north_panel, BoxLayout.X_AXIS)); 
		// Indents by the button column width plus the left and right button insets. Example: 100 +
		// 2 + 2 = 104.
		north_panel.add(Box.createHorizontalStrut(this.buttonPanel.getPreferredSize().width +
				this.buttonInsets.left + this.buttonInsets.right));
		north_panel.add(edit_leaf_panel);     
		add(north_panel, BorderLayout.SOUTH);
	}

	/**
	* Adds a button to the button panel.  Pass <code>null</code> to do nothing.  The button is
	* placed above the verbose checkbox and its separator.
	*/
	public void addButton(AbstractButton button_to_add, boolean add_leading_separator) {			
		if (button_to_add != null) {

			if (this.buttonPanel == null) {
				this.createButtonPanel();
			}

			// center it and give it insets
			button_to_add.setAlignmentX((float) 0.5);
			button_to_add.setAlignmentY((float) 0.5);
			button_to_add.setMargin(this.buttonInsets);

			// insert the button before the separator struts and the verbose checkbox, which are always the last four components
			int button_count = this.buttonPanel.getComponentCount();
			// The last four components of buttonPanel are always the strut, separator, strut and
			// verbose checkbox added at the end of createButtonPanel, so count minus four is the
			// slot just above them. Adding or removing anything after that group would put new
			// buttons in the wrong place.
			int insertion_index = button_count - 4;
			this.buttonPanel.add(button_to_add, insertion_index);

			// add a separator in front of the new button
			if (add_leading_separator) {
				JSeparator button_separator = new JSeparator(JSeparator.HORIZONTAL);
				// All three inserts use the same index, and each one pushes the earlier ones down.
				// The result is strut, separator, strut, then the new button, so the separator
				// ends up in front of the button.
				this.buttonPanel.add(Box.createVerticalStrut(2), insertion_index);
				this.buttonPanel.add(button_separator, insertion_index);
				this.buttonPanel.add(Box.createVerticalStrut(2), insertion_index);
			}			

			// make the buttons all the same size
			this.resizeButtonWidths();
		}
	}

	/**
	* Shows or hides the Cut and Paste buttons.
	*/
	public void showCutPasteButtons(boolean show_button) {
		// All button visibility changes re-run the width sizing so the column keeps a single
		// width.
		this.cutButton.setVisible(show_button);
		this.pasteButton.setVisible(show_button);

		// make the buttons all the same size
		this.resizeButtonWidths();
	}

	/**
	* Shows or hides the add AND button.
	*/
	public void showANDButton(boolean show_button) {
		this.insertANDButton.setVisible(show_button);
		// The toggle converts between AND and OR, so it is hidden whenever either insert button is
		// hidden. Showing the insert button again does not bring the toggle back.
		if (!show_button) {
			this.toggleLogicButton.setVisible(false);
		}

		// make the buttons all the same size
		this.resizeButtonWidths();
	}

	/**
	* Shows or hides add OR button.
	*/
	public void showORButton(boolean show_button) {
		this.insertORButton.setVisible(show_button);
		if (!show_button) {
			this.toggleLogicButton.setVisible(false);
		}

		// make the buttons all the same size
		this.resizeButtonWidths();
	}

	/**
	* Shows or hides the Negate button.
	*/
	public void showNegateButton(boolean show_button) {
		this.negateButton.setVisible(show_button);

		// make the buttons all the same size
		this.resizeButtonWidths();
	}

	/**
	* Shows or hides all of the buttons.  This does not toggle the enable state of the buttons!
	*/
	public void showButtons(boolean show_buttons) {
		// Visibility only. Enable states are still driven by determineActionState.
		this.buttonFlowPanel.setVisible(show_buttons);
	}

	/**
	* Enables or disables the panel.
	*/
	@Override
	public void setEnabled(boolean is_enabled) {			
		super.setEnabled(is_enabled);
		this.logicTree.setEnabled(is_enabled);
		this.verboseCheckBox.setEnabled(is_enabled);
		this.determineActionState();
	}

	/**
	* Sets whether the tree can initiate drag action.
	*/
	public void setDragEnabled(boolean is_drag_enabled) {
		this.logicTree.setDragEnabled(is_drag_enabled);
	}

	/**
	* Returns <code>true</code> if the logic tree is in verbose mode.
	*/
	public boolean isVerbose() {
		// Reads the renderer's state, not the checkbox.
		return this.treeCellRenderer.isVerbose();
	}	

	/**
	* Specifies whether the logic tree should be in verbose mode.
	*/
	public void setVerbose(boolean is_verbose) {
		//set state of checkbox
		this.verboseCheckBox.setSelected(is_verbose);

		// set state of renderer
		this.treeCellRenderer.setVerbose(is_verbose);
	}

	/**
	* Returns the checkbox which controls verbose mode.
	*/
	public JCheckBox getVerboseCheckBox() {
		return this.verboseCheckBox;
	}	

	/**
	* Returns the tree component.
	*/
	public JTree getTree() {
		return this.logicTree;
	}

	/**
	* Specifies the root node of the logic tree.  If the tree is to be rooted with a leaf
	* node, the actual tree root will become an AND node with the leaf node as the lone
	* child.  In this way, the root of the tree can always contain more leaf nodes.  To set
	* a null tree, pass <code>null</code> in for <code>tree_node</code>.
	*/
	public void setTreeRoot(LogicTreeNode tree_node) {
		// Any root change empties the cut buffer, so a node cut from an earlier tree can never be
		// pasted into the new one.
		this.nodeToPaste = null;
		
		if (tree_node != null) {
			LogicTreeNode root_node = null;

			// Only logical types can be the root. Evaluation, NOT and any unknown type are wrapped
			// in a new AND, so the root can always take more children.
			switch (tree_node.getType()) {				
				case 2 :	// AND
				case 3 :	// OR
				case 4 :	// NOT AND
				case 5 :	// NOT OR
					root_node = tree_node;
				break;

				default :
					root_node = new LogicTreeNode(2);
					root_node.add(tree_node);
				break;
			}

			this.treeModel.setRoot(root_node);
			// Collapsing is vetoed, so the whole new tree is expanded at once.
			this.expandTree(root_node);

		} else {
			this.treeModel.setRoot(null);
		}
	}

	/**
	* Returns the root of the tree, or null if the tree is empty.
	*/
	public LogicTreeNode getTreeRoot() {
		return (LogicTreeNode) this.treeModel.getRoot();
	}

	/**
	* Adds the specified node to the selected logical node of the tree.  If a leaf node is
	* selected, the new node will be added to the parent of the selected node.  If no node is
	* selected and there is a tree root, the node will be added to the tree root.  If no node is
	* selected and the tree is empty (null root node), a leaf node is inserted into a newly created
	* AND root, while a logical node becomes the root itself.
	*/
	public void addNode(LogicTreeNode node_to_add) {
		if (node_to_add != null) {

			// get the selected node
			LogicTreeNode selected_logical_node = this.getSelectedLogicNode();

			// determine where to insert the new node
			if (selected_logical_node == null) { // no node is selected

				// get the root
				selected_logical_node = this.getTreeRoot();

				if (selected_logical_node == null) { // if there is no root node

					// On an empty tree, a leaf needs a new AND root to live in, while a logical
					// node becomes the root itself. Unknown types add nothing.
					switch (node_to_add.getType()) {
						case 0 :	// evaluation
						case 1 :	// NOT
							selected_logical_node = new LogicTreeNode(2);
							this.treeModel.setRoot(selected_logical_node);
							this.insertTreeNode(selected_logical_node, node_to_add);
						break;

						case 2 :	// AND
						case 3 :	// OR
						case 4 :	// NOT AND
						case 5 :	// NOT OR
							this.treeModel.setRoot(node_to_add);
						break;

						default :
						break;
					}
				} else {
					this.insertTreeNode(selected_logical_node, node_to_add);
				}

			} else {
				this.insertTreeNode(selected_logical_node, node_to_add);
			}

			// scroll tree node into view and select it
			this.scrollTreeNodeToVisible(node_to_add, true);
		}
	}

	/**
	* Returns the selected node or null if no node is selected or the tree is empty.
	*/
	public LogicTreeNode getSelectedNode() {
		LogicTreeNode selected_node = null;

		TreePath tree_path = this.logicTree.getSelectionPath();
		if (tree_path != null) {
			selected_node = (LogicTreeNode) tree_path.getLastPathComponent();
		}

		return selected_node;
	}

	/**
	* Selects the specified node.
	*/
	public void setSelectedNode(LogicTreeNode node_to_select) {
		if (node_to_select != null) {
			this.logicTree.setSelectionPath(new TreePath(node_to_select.getPath()));
		}
	}

	/**
	* Deletes selected nodes.
	*/
	public void deleteSelectedNodes() {
		TreePath[] tree_path_array = this.logicTree.getSelectionPaths();
		if (tree_path_array != null) {
			for (int path_index = 0; path_index < tree_path_array.length; path_index++) {
				LogicTreeNode tree_node = (LogicTreeNode) tree_path_array[path_index].getLastPathComponent();
				this.removeTreeNode(tree_node);
			}
		}
	}

	/**
	* Edits the selected node. The user object of the selected node is set to the new data,
	* though no error checking on the validity of the data is performed.  If no node is selected,
	* there is no effect.
	*/
	public void editSelectedNode(Object new_data) {
		LogicTreeNode selected_node = this.getSelectedNode();
		if (selected_node != null) {
			selected_node.setUserObject(new_data);
			this.refreshTree(selected_node);
		}
	}

	/**
	* Creates a button panel for the logic tree.
	*/
	private JPanel createButtonPanel() {
		// create the panel used to contain the buttons
		this.buttonFlowPanel = new JPanel(new FlowLayout());
		this.buttonFlowPanel.setAlignmentX((float) 0.5);
		this.buttonFlowPanel.setAlignmentY((float) 0.5);
		this.buttonPanel = new JPanel();
		this.buttonPanel.setAlignmentX((float) 0.5);
		this.buttonPanel.setAlignmentY((float) 0.5);	
		this.buttonPanel.setLayout(new BoxLayout(this.buttonPanel, BoxLayout.Y_AXIS));

		// create all of the basic buttons
		this.insertANDButton = new JButton(ResourceManager.getString(JLogicTreePanel.class, "insertAND", locale));
		this.insertANDButton.setAlignmentX((float) 0.5);
		this.insertANDButton.setAlignmentY((float) 0.5);
		this.insertANDButton.setMargin(this.buttonInsets);
		this.insertANDButton.setEnabled(false);
		this.insertANDButton.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "insertANDTip", locale));
		this.insertANDButton.addActionListener(this);

		this.insertORButton = new JButton(ResourceManager.getString(JLogicTreePanel.class, "insertOR", locale));
		this.insertORButton.setAlignmentX((float) 0.5);
		this.insertORButton.setAlignmentY((float) 0.5);
		this.insertORButton.setMargin(this.buttonInsets);
		this.insertORButton.setEnabled(false);
		this.insertORButton.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "insertORTip", locale));
		this.insertORButton.addActionListener(this);

		this.negateButton = new JButton(ResourceManager.getString(JLogicTreePanel.class, "negate", locale));
		this.negateButton.setAlignmentX((float) 0.5);
		this.negateButton.setAlignmentY((float) 0.5);
		this.negateButton.setMargin(this.buttonInsets);
		this.negateButton.setEnabled(false);
		this.negateButton.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "negateTip", locale));
		this.negateButton.addActionListener(this);

		this.toggleLogicButton = new JButton(JLogicTreePanel.andToOrString);
		this.toggleLogicButton.setAlignmentX((float) 0.5);
		this.toggleLogicButton.setAlignmentY((float) 0.5);
		this.toggleLogicButton.setMargin(this.buttonInsets);
		this.toggleLogicButton.setEnabled(false);
		this.toggleLogicButton.setToolTipText(JLogicTreePanel.andToOrTip);
		this.toggleLogicButton.addActionListener(this);

		this.cutButton = new JButton(StandardLabels.CUT);
		this.cutButton.setAlignmentX((float) 0.5);	
		this.cutButton.setAlignmentY((float) 0.5);
		this.cutButton.setMargin(this.buttonInsets);
		this.cutButton.setEnabled(false);
		this.cutButton.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "cutTip", locale));
		this.cutButton.addActionListener(this);

		this.pasteButton = new JButton(StandardLabels.PASTE);
		this.pasteButton.setAlignmentX((float) 0.5);
		this.pasteButton.setAlignmentY((float) 0.5);
		this.pasteButton.setMargin(this.buttonInsets);
		this.pasteButton.setEnabled(false);
		this.pasteButton.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "pasteTip", locale));
		this.pasteButton.addActionListener(this);

		// create the verbose check box
		this.verboseCheckBox = new JCheckBox(ResourceManager.getString(JLogicTreePanel.class, "verbose", locale));
		this.verboseCheckBox.setAlignmentX((float) 0.5);
		this.verboseCheckBox.setAlignmentY((float) 0.5);
		this.verboseCheckBox.setMargin(this.buttonInsets);
		this.verboseCheckBox.setToolTipText(ResourceManager.getString(JLogicTreePanel.class, "verboseTip", locale));
		// Checked by default to match the renderer's initial verbose state. The listener is added
		// afterwards, so this initial selection fires no item event.
		this.verboseCheckBox.setSelected(true);
		this.verboseCheckBox.addItemListener(this);
		
		// add the buttons
		this.buttonPanel.add(this.cutButton);
		this.buttonPanel.add(this.pasteButton);
		this.buttonPanel.add(this.negateButton);
		this.buttonPanel.add(this.toggleLogicButton);
		this.buttonPanel.add(this.insertANDButton);
		this.buttonPanel.add(this.insertORButton);

		// add some space between the verbose checkbox and the rest of the buttons
		this.buttonPanel.add(Box.createVerticalStrut(2));
		this.buttonPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		this.buttonPanel.add(Box.createVerticalStrut(2));
		this.buttonPanel.add(this.verboseCheckBox);

		// make the buttons all the same size
		this.resizeButtonWidths();

		this.buttonFlowPanel.add(this.buttonPanel);

		return this.buttonFlowPanel;
	}

	/**
	* Resizes all buttons in the button panel to equals widths.  This is done to give the button
	* panel a fixed width (box layout forces this) that is as wide as necessary to contain the
	* buttons while not being too wide.
	*/
	private void resizeButtonWidths() {
		Component a_component;
		AbstractButton button_component;		
		int component_index, greatest_component_width = 0, component_width, button_panel_component_count;
		Dimension component_dimension;		

		// determine the largest component
		button_panel_component_count = this.buttonPanel.getComponentCount();
		for (component_index = 0; component_index < button_panel_component_count; 
				component_index++) {
			// get the next component
			a_component = this.buttonPanel.getComponent(component_index);
			// get it's width
			component_width = a_component.getPreferredSize().width;
			// Struts and the separator take part in finding the widest preferred width but are
			// never resized.
			if (greatest_component_width < component_width) {
				greatest_component_width = component_width;
			}
		}

		// set all components to the largest width
		for (component_index = 0; component_index < button_panel_component_count;
				component_index++) {
			// get the next component
			a_component = this.buttonPanel.getComponent(component_index);
			// if it is a subclass of AbstractButton, resize it
			if (a_component instanceof AbstractButton) {
				button_component = (AbstractButton) a_component;
				component_dimension = button_component.getPreferredSize();
				// adjust its width to equal that of the largest width
				component_dimension.width = greatest_component_width;

				// set it to the new dimension
				button_component.setSize(component_dimension);
				button_component.setMinimumSize(component_dimension);
				// BoxLayout along Y stretches a component up to its maximum width. Fixing minimum,
				// maximum and preferred sizes at the widest width keeps every button the same
				// width. The verbose checkbox is an AbstractButton, so it is widened too.
				button_component.setMaximumSize(component_dimension);
				button_component.setPreferredSize(component_dimension);					
			}
		}
	}	

	/**
	* Returns the selected logical node, or the parent of the selected node when a leaf node
	* is selected.  If no node is selected, then null is returned.
	*/
	private LogicTreeNode getSelectedLogicNode() {
		LogicTreeNode selected_node = this.getSelectedNode();

		if (selected_node != null) {
			switch (selected_node.getType()) {				
				case 0 :	// evaluation
				case 1 :	// NOT
					// use the parent as the selected node
					selected_node = (LogicTreeNode) selected_node.getParent();
				break;

				default :
					// use the selected node
				break;				
			}
		}

		return selected_node;
	}

	/**
	* Expands the specified tree node and it's children.  A node which does not allow children is 
	* never expanded.
	*/
	private void expandTree(TreeNode tree_node) {
		// Leaves are skipped because a node that cannot have children has nothing to expand.
		// Children are expanded before the node itself.
		if ((tree_node != null) && (tree_node.getAllowsChildren())) {

			// expand child nodes
			int child_count = tree_node.getChildCount();
			for (int child_index = 0; child_index < child_count; child_index++) {
				this.expandTree(tree_node.getChildAt(child_index));
			}

			// expand ourselves
			this.logicTree.expandPath(new TreePath(this.treeModel.getPathToRoot(tree_node)));
		}
	}

	/**
	* Invokes isTreeValid(boolean) with the boolean argument equal to false.
	*/
	public boolean isTreeValid() {
		return this.isTreeValid(false);
	}

	/**
	* Returns true if the tree is valid.  A tree is valid if it contains no logical nodes
	* which do not contain children.  If the tree is invalid and <code>show_message_when_not</code>
	* is true, an error dialog box is shown for assistance to the user.
	*/
	public boolean isTreeValid(boolean show_message_when_not) {
		boolean is_tree_valid = this.isTreeValid(this.getTreeRoot());

		if (show_message_when_not && (!is_tree_valid)) {
			WindowUtils.showMessageDialog(this,
			ResourceManager.getString(JLogicTreePanel.class, "logicStructureErrorMessage", locale),
			ResourceManager.getString(JLogicTreePanel.class, "logicStructureErrorTitle", locale),
										  JOptionPane.ERROR_MESSAGE);
		}

		return is_tree_valid;
	}	

	/**
	* Returns true if the subtree is valid.  A subtree is valid if all nodes which allow
	* children contain children.
	*/
	private boolean isTreeValid(LogicTreeNode tree_node) {

		boolean valid_tree = true;

		// A null tree, and any node that does not allow children, counts as valid. Example: AND[x,
		// OR[]] is invalid because OR has no children.
		if ((tree_node != null) && (tree_node.getAllowsChildren())) {

			// if no children, then it is considered to be invalid
			int child_count = tree_node.getChildCount();
			if (child_count > 0) {
				// check tree validity with child nodes
				for (int child_index = 0; (child_index < child_count) && valid_tree;
						valid_tree = this.isTreeValid((LogicTreeNode) tree_node.getChildAt(child_index)),
						child_index++);
			} else {
				// no children
				valid_tree = false;
			}
		}

		return valid_tree;
	}

	/**
	* Invalidates the tree.  This is done when the logical structure of the tree changes or 
	* a user object within the tree is changed.
	*/
	public void refreshTree() {
		this.refreshTree(this.getTreeRoot());
	}

	/**
	* Invalidates a specified node in the tree.  This is done when the logical structure of the tree changes or 
	* a user object within the tree is changed.
	*/
	private void refreshTree(LogicTreeNode node_to_refresh) {
		// nodeStructureChanged can drop the selection and the expansion under the node. The
		// selection is captured before the event and restored after it, and the subtree is
		// expanded again, so the user keeps the same view.
		if (node_to_refresh != null) {

			LogicTreeNode selected_node = this.getSelectedNode();
			this.treeModel.nodeStructureChanged(node_to_refresh);

			// restore the selected node
			this.setSelectedNode(selected_node);

			// expand the tree
			this.expandTree(node_to_refresh);
		}
	}

	/**
	* Inserts the node into the tree at parent_node as the last child.
	*/
	private void insertTreeNode(LogicTreeNode parent_node, LogicTreeNode node_to_insert) {
		// insert the node at the end of <code>parent_node</code>'s children
		this.insertTreeNode(parent_node, node_to_insert, parent_node.getChildCount());
	}

	/**
	* Inserts the node into the tree at parent_node at the <code>child_index</code> position.  If
	* <code>parent_node</code> and <code>node_to_insert</code> are non-null, the insertion will be made,
	* otherwise no action is taken.  If <code>child_index</code> is not less than <code>parent_node</code>'s
	* child count, the node will be added as the last child.
	*/
	private void insertTreeNode(LogicTreeNode parent_node, LogicTreeNode node_to_insert, int child_index) {

		if ((parent_node != null) &&
				(node_to_insert != null)) {

			// add the node
			int index_to_insert_into = (child_index < parent_node.getChildCount()) ? child_index : parent_node.getChildCount();			
			this.treeModel.insertNodeInto(node_to_insert, parent_node, index_to_insert_into);

			// invalidate the tree
			LogicTreeNode selected_node = this.getSelectedNode();
			// Every row's text depends on its position among its siblings ("(", ",", ")"). The
			// whole parent is therefore re-rendered, not only the inserted row.
			this.treeModel.nodeStructureChanged(parent_node);

			// expand the tree
			this.expandTree(parent_node);

			// restore the selected node
			this.setSelectedNode(selected_node);
		}
	}

	/**
	* Negates a node: evaluation and NOT nodes are swapped, as are AND and NOT AND,
	* and OR and NOT OR.
	*/
	protected void negateTreeNode(LogicTreeNode node_to_negate) {
		// Each type maps to its negated partner, so negating twice restores the original. An
		// unknown type keeps its value but is still refreshed.
		if (node_to_negate != null) {
			switch (node_to_negate.getType()) {
				case 0 :	// evaluation
					node_to_negate.setType(1);
				break;
				
				case 1 :	// NOT
					node_to_negate.setType(0);
				break;

				case 2 :	// AND
					node_to_negate.setType(4);
				break;

				case 3 :	// OR
					node_to_negate.setType(5);
				break;

				case 4 :	// NOT AND
					node_to_negate.setType(2);
				break;

				case 5 :	// NOT OR
					node_to_negate.setType(3);
				break;

				default :
				break;
			}

			this.refreshTree(node_to_negate);
		}
	}

	/**
	* Removes the specified node from the tree.  Removing the root empties the tree.
	*/
	private void removeTreeNode(LogicTreeNode node_to_remove) {
		if (node_to_remove != null) {
			// The root has no parent, so DefaultTreeModel.removeNodeFromParent would throw for it.
			// Removing the root empties the model instead.
			if (node_to_remove != this.getTreeRoot()) {
				// Remove the node from the tree
				this.treeModel.removeNodeFromParent(node_to_remove);
			} else {
				this.treeModel.setRoot(null);
			}
		}
	}

	/**
	* Selects the tree node and scrolls it to visible in the scroll pane.  If <code>tree_node</code>
	* is null, then no action is taken.
	*/
	private void scrollTreeNodeToVisible(LogicTreeNode tree_node, boolean select_tree_node) {
		if (tree_node != null) {
			// select the node
			TreePath tree_path = new TreePath(tree_node.getPath());
			if (tree_path.getLastPathComponent() != null) {
				this.logicTree.setSelectionPath(tree_path);
				// scroll to visible
				this.logicTree.scrollPathToVisible(tree_path);
			}
		}
	}

	/**
	* Handles button pushes from the panel's buttons.
	*/
	@Override
	public void actionPerformed(ActionEvent action_event) {	
		Object source_object = action_event.getSource();
		LogicTreeNode tree_node;

		if ((source_object == this.insertANDButton) ||
			(source_object == this.insertORButton)) {
			// A button to add a logical node has been pushed.  If the tree is null, the new
			// node becomes the root.  Otherwise it is added to the selected logical node.

			// Only add a node if there is an empty tree or if there is a selection
			TreePath tree_path;
			tree_path = this.logicTree.getSelectionPath();

			// A new logical node is added only to an empty tree or next to a selection. With a
			// tree but no selection, nothing is added.
			if ((tree_path != null) || (this.getTreeRoot() == null)) {

				// create the logical node to correspond to the button
				int logical_type = 0;
				if (source_object == this.insertANDButton) {
					logical_type = 2;
				} else if (source_object == this.insertORButton) {
					logical_type = 3;
				}

				this.addNode(new LogicTreeNode(logical_type));
			}
		} else if (source_object == this.toggleLogicButton) {			
			// AND and OR swap while any NOT is kept (2 and 3, 4 and 5). The button label then
			// offers the reverse conversion.
			tree_node = this.getSelectedNode();
			if (tree_node != null) {
				switch (tree_node.getType()) {
					case 2 :	// AND
						tree_node.setType(3);
						this.toggleLogicButton.setText(JLogicTreePanel.orToAndString);
						this.toggleLogicButton.setToolTipText(JLogicTreePanel.orToAndTip);
					break;

					case 3 :	// OR
						tree_node.setType(2);
						this.toggleLogicButton.setText(JLogicTreePanel.andToOrString);
						this.toggleLogicButton.setToolTipText(JLogicTreePanel.andToOrTip);
					break;

					case 4 :	// NOT AND
						tree_node.setType(5);
						this.toggleLogicButton.setText(JLogicTreePanel.orToAndString);
						this.toggleLogicButton.setToolTipText(JLogicTreePanel.orToAndTip);
					break;

					case 5 :	// NOT OR
						tree_node.setType(4);
						this.toggleLogicButton.setText(JLogicTreePanel.andToOrString);
						this.toggleLogicButton.setToolTipText(JLogicTreePanel.andToOrTip);
					break;

					default :
					break;
				}

				// invalidate the tree
				this.refreshTree(tree_node);
			}			
		} else if (source_object == this.negateButton) {
			// A button to negate the selected node has been pushed.

			tree_node = this.getSelectedNode();
			this.negateTreeNode(tree_node);

		} else if (source_object == this.cutButton) {
			// A button to cut the selected node has been pushed.

			// store the node to paste
			tree_node = this.getSelectedNode();
			// The cut node stays referenced here after it leaves the tree. It still holds its own
			// subtree, so pasting restores the whole branch.
			this.nodeToPaste = tree_node;

			// remove the node from the tree
			this.removeTreeNode(tree_node);

		} else if ((source_object == this.pasteButton) && (this.nodeToPaste != null)) {
			// A button to paste the node which has been cut has been pushed.
			// The node in memory is pasted at the position of the current selection.

			LogicTreeNode selected_logic_tree_node = this.getSelectedLogicNode();
			if (selected_logic_tree_node != null) {
				int selected_tree_node_index;
				LogicTreeNode selected_tree_node = this.getSelectedNode();

				// point the to parent of the selected node
				if (selected_tree_node != selected_logic_tree_node) {
					// The selected node is a direct child of the logical node, so its index is
					// valid. The pasted node goes in front of it: with children [a, b, c] and b
					// selected, the result is [a, pasted, b, c].
					selected_tree_node_index = selected_logic_tree_node.getIndex(selected_tree_node);
					this.insertTreeNode(selected_logic_tree_node, nodeToPaste, selected_tree_node_index);
				} else {
					// With a logical node selected, the pasted node becomes its last child.
					this.insertTreeNode(selected_logic_tree_node, nodeToPaste);
				}

				// expand proper node
				this.expandTree(selected_logic_tree_node);

				// set nodeToPaste to null
				this.nodeToPaste = null;
			}
		}
	}

	/**
	* Handles checkbox actions.
	*/
	@Override
	public void itemStateChanged(ItemEvent item_event) {
		Object the_source = item_event.getItemSelectable();

		if (the_source == this.verboseCheckBox) {
			// Any state other than DESELECTED turns verbose on.
			switch (item_event.getStateChange()) {
				case ItemEvent.DESELECTED:
					// checkbox is deselected
					this.treeCellRenderer.setVerbose(false);
				break;

				default:
					// check box is selected			
					this.treeCellRenderer.setVerbose(true);
				break;
			}

			// redraw the tree
			this.refreshTree();
		}
	}	

	/**
	* Enables or disables all of the buttons!
	*/
	protected void determineActionState() {
		int selected_count = this.logicTree.getSelectionCount();

		switch (selected_count) {
			// With no selection, only an empty tree on an enabled panel allows inserting, and then
			// only a root node.
			case 0 :
				// This will happen when the tree is null or there exists a tree which
				// has no selected nodes.
				// Disable buttons if there is a tree.  Enable the insert buttons
				// if there is a null tree.

				if ((this.getTreeRoot() == null) && this.isEnabled()) {
					// if null tree
					this.insertANDButton.setEnabled(true);
					this.insertORButton.setEnabled(true);
				} else {
					// if tree
					this.insertANDButton.setEnabled(false);
					this.insertORButton.setEnabled(false);
				}

				// disable all other buttons
				this.toggleLogicButton.setEnabled(false);
				this.negateButton.setEnabled(false);
				this.cutButton.setEnabled(false);
				this.pasteButton.setEnabled(false);				
				break;				

			// The toggle label is reset from the selected node's type, so it always offers the
			// opposite operator.
			case 1 :
				// A single node is selected, so all buttons can be used.				
				this.insertANDButton.setEnabled(true);
				this.insertORButton.setEnabled(true);
				this.negateButton.setEnabled(true);
				this.cutButton.setEnabled(true);

				// if any node is in the cut buffer, allow for paste				
				this.pasteButton.setEnabled(this.nodeToPaste != null);

				// determine if flipping is OK
				LogicTreeNode tree_node = this.getSelectedNode();
				if (tree_node != null) {
					switch (tree_node.getType()) {						
						case 2 :	// AND
						case 4 :	// NOT AND
							this.toggleLogicButton.setEnabled(true);
							this.toggleLogicButton.setText(JLogicTreePanel.andToOrString);
							this.toggleLogicButton.setToolTipText(JLogicTreePanel.andToOrTip);
						break;

						case 3 :	// OR
						case 5 :	// NOT OR
							this.toggleLogicButton.setEnabled(true);
							this.toggleLogicButton.setText(JLogicTreePanel.orToAndString);
							this.toggleLogicButton.setToolTipText(JLogicTreePanel.orToAndTip);
						break;

						default :
							this.toggleLogicButton.setEnabled(false);
					}
				} else {
					this.toggleLogicButton.setEnabled(false);
				}
				break;

			default :
				// A multiple selection exists, so no buttons can be used.
				this.insertANDButton.setEnabled(false);
				this.insertORButton.setEnabled(false);
				this.toggleLogicButton.setEnabled(false);
				this.negateButton.setEnabled(false);
				this.cutButton.setEnabled(false);				
				this.pasteButton.setEnabled(false);				
				break;
		}
	}	

	/**
	* Responds to a selection event within the tree.
	*/
	@Override
	public void valueChanged(TreeSelectionEvent tree_selection_event) {	
		// Every selection change recomputes which buttons apply.
		this.determineActionState();
	}

	/**
	* Prevents tree nodes from being collapsed.
	*/
	@Override
	public void treeWillCollapse(TreeExpansionEvent tree_expansion_event) throws
			ExpandVetoException {
		// collapsing is not supported
		throw new ExpandVetoException(tree_expansion_event);
	}

	/**
	* Allows all expansions.
	*/
	@Override
	public void treeWillExpand(TreeExpansionEvent tree_expansion_event) {		
	}	


	/**
	* Refreshes the tree when nodes change.
	*/
	@Override
	public void treeNodesChanged(TreeModelEvent tree_model_event) {		
		// refreshTree fires treeStructureChanged, not treeNodesChanged, and treeStructureChanged
		// is empty here, so this call does not re-enter itself.
		this.refreshTree();
	}	

	/**
	* Not supported.	
	*/
	@Override
	public void treeNodesInserted(TreeModelEvent tree_model_event) {		
	}

	/**
	* Not supported.	
	*/
	@Override
	public void treeNodesRemoved(TreeModelEvent tree_model_event) {		
	}

	/**
	* Not supported.	
	*/
	@Override
	public void treeStructureChanged(TreeModelEvent tree_model_event) {		
	}	

	/**
	* The renderer which handles the display of each node.
	*/
	private static class LogicTreeCellRenderer extends JPanel implements TreeCellRenderer {
		private static final long serialVersionUID = 1L;

		// foreground and background colors
		private static Color	foregroundColor = ColorMap.getColor("black"),
								backgroundColor = ColorMap.getColor("white"),
								selectedForegroundColor = ColorMap.getColor("selected_foreground"),
								selectedBackgroundColor = ColorMap.getColor("selected_background");

		// component fonts
		private static Font		logicFont,
								evaluationFont;
		private	static String	andString = ResourceManager.getString(JLogicTreePanel.class, "AND", locale),
								orString = ResourceManager.getString(JLogicTreePanel.class, "OR", locale),
								notString = ResourceManager.getString(JLogicTreePanel.class, "NOT", locale);

		// used to give a bit of space between the icon and the text
		private	static final int ICON_TEXT_GAP = 4;

		// true when verbose string should be used
		private static boolean	isVerbose = true;

		private JPanel						iconPanel = null;
		private JLabel						iconLabel = null,
											preLabel = null,
											postLabel = null;
		private JPanel						dataPanel = null;
		private JLabel						notLabel = null,
											dataLabel = null;

		/**
		* Default constructor.
		*/
		public LogicTreeCellRenderer(Font tree_font) {
			super();

			// lay out is a box
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			// set the fonts according to the tree font			
			this.logicFont = tree_font.deriveFont(Font.BOLD, tree_font.getSize() + 3);
			this.evaluationFont = tree_font.deriveFont(Font.PLAIN);

			// create the icon panel and components within
			this.iconPanel = new JPanel();
			this.iconPanel.setLayout(new BoxLayout(this.iconPanel, BoxLayout.X_AXIS));
			this.iconPanel.setForeground(this.foregroundColor);
			this.iconPanel.setBackground(this.backgroundColor);						
			this.iconPanel.setAlignmentY((float) 0.5);
			this.iconLabel = new JLabel();
			this.iconLabel.setOpaque(false);			
			// The leaf icon marks evaluation and NOT rows. Logical rows hide the icon panel.
			this.iconLabel.setIcon(UIManager.getIcon("Tree.leafIcon"));
			this.preLabel = new JLabel();
			this.preLabel.setFont(this.logicFont);

			// create the data panel and components within
			this.dataPanel = new JPanel();
			this.dataPanel.setLayout(new BoxLayout(this.dataPanel, BoxLayout.X_AXIS));
			this.dataPanel.setAlignmentY((float) 0.5);
			this.notLabel = new JLabel();
			// Only the NOT and data labels are opaque, so the selection background is painted
			// behind the text and not behind the icon.
			this.notLabel.setOpaque(true);
			this.notLabel.setFont(this.logicFont);
			this.dataLabel = new JLabel();
			this.dataLabel.setOpaque(true);
			this.postLabel = new JLabel();
			this.postLabel.setFont(this.logicFont);

			// add the panels and leaves			
			this.iconPanel.add(this.iconLabel);
			this.iconPanel.add(Box.createHorizontalStrut(this.ICON_TEXT_GAP));
			this.dataPanel.add(this.notLabel);
			this.dataPanel.add(this.dataLabel);
			this.add(this.iconPanel);
			this.add(this.preLabel);
			this.add(this.dataPanel);
			this.add(this.postLabel);
		}

		/**
		* Returns true if the renderer is in verbose mode.
		*/
		public boolean isVerbose() {
			return this.isVerbose;
		}

		/**
		* If <code>is_verbose</code> is true then the renderer will be placed in verbose mode.
		*/
		public void setVerbose(boolean is_verbose) {
			// isVerbose is static, so this switches the mode for every renderer instance, and
			// therefore for every JLogicTreePanel at once.
			this.isVerbose = is_verbose;
		}

		/**
		* Draws logic nodes.  All leaves have their user objects drawn, while logic nodes are
		* drawn by their operator, in a longer form when in verbose mode.
		*/
		@Override
		public Component getTreeCellRendererComponent(JTree the_tree, 
													  Object the_value, 
													  boolean is_selected, 
													  boolean is_expanded, 
													  boolean is_leaf, 
													  int row_index, 
													  boolean has_focus) {
			LogicTreeNode parent_node, tree_node;

			// A disabled tree draws its rows disabled.
			this.setEnabled(the_tree.isEnabled());
			this.setSelected(is_selected);

			// initialize strings
			String pre_string = "",
				   not_string = "",
				   data_string = "",
				   post_string = "";

			// get the value, which contains a node to be maintained
			if (the_value instanceof LogicTreeNode) {
				tree_node = (LogicTreeNode) the_value;
				parent_node = (LogicTreeNode) tree_node.getParent();

				// set the labels to be that of the components of the node
				switch(tree_node.getType()) {
					case 1 :	// NOT
						// show the icon panel
						this.iconPanel.setVisible(true);
						// Used user object as short notation, but add "NOT" to front
						not_string = (this.isVerbose ? notString.toLowerCase(Locale.ENGLISH) : notString) + " ";
						this.dataLabel.setFont(evaluationFont);
						this.setToolTipText(null);
					break;

					case 2 :	// AND
					case 3 :	// OR
					case 4 :	// NOT AND
					case 5 :	// NOT OR
						// hide the icon since the data label is used 
						this.iconPanel.setVisible(false);
						this.dataLabel.setFont(this.logicFont);
						// The tooltip shows the opposite form: the short text when verbose, the
						// long text otherwise.
						this.setToolTipText(getNodeString(tree_node, !this.isVerbose));
					break;				

					default :
						// show the icon panel
						this.iconPanel.setVisible(true);
						// Used user object as short notation
						this.dataLabel.setFont(evaluationFont);
						this.setToolTipText(null);
					break;
				}				

				// For NOT rows this is the node's own text, and the NOT prefix is carried
				// separately by notLabel.
				data_string = getNodeString(tree_node, this.isVerbose);

				// there are several variable which are used with logic nodes that are used
				// to format the display
				int child_count, child_index;	

				// determine the "pre" and "post" string
				if (parent_node != null) {
					// Example with a verbose parent AND and children a, b, c: a renders as "(" a
					// ",", b as " and " b ",", and c as " and " c plus its closing parentheses.
					// Without verbose, the separators are a single space and there are no commas.
					// An only child gets no "(". A root row has no parent and gets no pre or post
					// text.
					child_count = parent_node.getChildCount();
					child_index = parent_node.getIndex(tree_node);

					// only first nodes get embedded nodes for verbose mode
					if (((child_index == 0) && (child_count > 1))) {
						pre_string = "(";

					// show the logical operator
					} else if (child_index != 0) {						

						pre_string = " ";

						if (this.isVerbose) {
							switch (parent_node.getType()) {
								case 2 :	// AND
								case 4 :	// NOT AND
									pre_string += andString.toLowerCase(Locale.ENGLISH) + " ";
								break;

								case 3 :	// OR
								case 5 :	// NOT OR
									pre_string += orString.toLowerCase(Locale.ENGLISH) + " ";
								break;

								default :
								break;
							}
						}
					}

					// see if a separator is needed
					if (child_index != (child_count - 1)) {
						if (this.isVerbose) {
							post_string = ",";
						}
					} else if ((tree_node.getType() == 0) || (tree_node.getType() == 1)) {
						// A last leaf ends the embedded nodes around it with a ")", and
						// with multiple parentheses when they are embedded within each other.
						post_string = buildEndParenthesis(tree_node);
					}
				}
			} else {
				// let the tree create the string describing the value
				data_string = the_tree.convertValueToText(the_value, is_selected,
														  is_expanded, is_leaf, row_index, has_focus);
			}	

			// apply strings
			this.preLabel.setText(pre_string);
			this.notLabel.setText(not_string);
			this.dataLabel.setText(data_string);
			this.postLabel.setText(post_string);

			return this;
		}

		/**
		* Invoked to fake the transparency of the component
		*/
		@Override
		public void setBackground(Color background_color) {
			// Look-and-feel colors arrive as ColorUIResource. Replacing them with null makes the
			// renderer inherit its parent's background instead of storing the look-and-feel
			// default.
			if (background_color instanceof ColorUIResource) {
				background_color = null;
			}
			super.setBackground(background_color);
		}	
	
		/**
		* Used to display a border around the component
		*/
		void setFocus(boolean has_focus) {
			if (has_focus) {
				setBorder(BorderFactory.createLineBorder(this.selectedForegroundColor));
			} else {
				setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
		}

		/**
		* Returns the preferred size (max height of all components, sum widths of all
		* components).
		*/
		@Override
		public Dimension getPreferredSize() {
			Dimension  icon_panel_dimension = this.iconPanel.getPreferredSize(),
					   pre_label_dimension = this.preLabel.getPreferredSize(),
					   data_panel_dimension = this.dataPanel.getPreferredSize(),
					   post_label_dimension = this.postLabel.getPreferredSize();

			// Compute total node height and width
			int node_height = (icon_panel_dimension.height);
				node_height = (node_height < pre_label_dimension.height) ? pre_label_dimension.height : node_height;
				node_height = (node_height < data_panel_dimension.height) ? data_panel_dimension.height : node_height;
				node_height = (node_height < post_label_dimension.height) ? post_label_dimension.height : node_height;

			// Width is the sum of the four parts placed side by side. Height is the tallest of
			// them.
			int node_width = (icon_panel_dimension.width + pre_label_dimension.width +
							  data_panel_dimension.width + post_label_dimension.width);

			return new Dimension(node_width, node_height);
		}	

	   /**
		* Sets the specified component to be set to the selected color if required.
		*/
		private void setSelected(boolean is_selected) {		
			if(is_selected) {
				// use selected colors
				this.dataPanel.setForeground(this.selectedForegroundColor);
				this.dataPanel.setBackground(this.selectedBackgroundColor);
				this.notLabel.setForeground(this.selectedForegroundColor);
				this.notLabel.setBackground(this.selectedBackgroundColor);
				this.dataLabel.setForeground(this.selectedForegroundColor);
				this.dataLabel.setBackground(this.selectedBackgroundColor);
			} else {
				// use non-selected colors
				this.dataPanel.setForeground(this.foregroundColor);
				this.dataPanel.setBackground(this.backgroundColor);
				this.notLabel.setForeground(this.foregroundColor);
				this.notLabel.setBackground(this.backgroundColor);
				this.dataLabel.setForeground(this.foregroundColor);
				this.dataLabel.setBackground(this.backgroundColor);
			}
		}

		/**
		* This method is used to determine if a close parentheses is needed for the next node
		* being processed.  This method eliminates unneeded parentheses.
		*/
		private String buildEndParenthesis(LogicTreeNode tree_node) {
			String return_string = "";
			LogicTreeNode parent_tree_node;
			int child_count, child_index;

			// Walks up from a last leaf and adds one ")" for every level where the node is the
			// last of more than one child. It keeps climbing past levels that add nothing.
			// Example: in AND[x, OR[y, z]], z gets "))"; in AND[OR[a, b], c], b gets ")" because
			// OR is not the last child of the root. The root has no parent, so the walk always
			// stops there.
			parent_tree_node = (LogicTreeNode) tree_node.getParent();
			if (parent_tree_node != null) {
				child_count = parent_tree_node.getChildCount();
				child_index = parent_tree_node.getIndex(tree_node);

				// see if a it is the last child
				if (((child_index == child_count - 1) && (child_count > 1)) ) {
					return_string = ")";
				}

				// call recursively to determine if previous tree cell need end parentheses.
				return_string += buildEndParenthesis(parent_tree_node);
			}

			return return_string;
		}	

		/**
		* Computes the short or long string for each node type.
		*/
		private String getNodeString(LogicTreeNode logic_tree_node, boolean verbose_version) {
			String node_string = "";

			switch(logic_tree_node.getType()) {					
					case 2 :	// AND
						if(verbose_version) {
							Object[] tag_strings = {" ", andString};
							node_string = ResourceManager.formatString(JLogicTreePanel.class, "whenAll", tag_strings, locale);
						} else {
							node_string = andString;
						}
					break;
					
					case 3 :	// OR
						if(verbose_version) {
							Object[] tag_strings = {" ", orString};
							node_string = ResourceManager.formatString(JLogicTreePanel.class, "whenAny", tag_strings, locale);
						} else {
							node_string = orString;
						}						
					break;

					case 4 :	// NOT AND
						if(verbose_version) {
							// The first tag is the lowercase negation wrapped in spaces. The
							// second is the operator text shown with NOT in front.
							Object[] tag_strings = {" " + notString.toLowerCase(Locale.ENGLISH) + " ", notString + " " + andString };
							node_string = ResourceManager.formatString(JLogicTreePanel.class, "whenAll", tag_strings, locale);
						} else {
							node_string = notString + " " + andString;
						}
					break;
					
					case 5 :	// NOT OR
						if(verbose_version) {
							Object[] tag_strings = {" " + notString.toLowerCase(Locale.ENGLISH) + " ", notString + " " + orString };
							node_string = ResourceManager.formatString(JLogicTreePanel.class, "whenAny", tag_strings, locale);
						} else {
							node_string = notString + " " + orString;
						}						
					break;

					default :
						// Evaluation, NOT and unknown types are shown through the node's toString.
						node_string = logic_tree_node.toString();
					break;
					}

				return node_string;
			}

	}
}
