/*
 * Adds drag-and-drop of tree nodes to a tree table, acting as its own drag gesture, drag source,
 * drop target and autoscroll listener. A drag starts in dragGestureRecognized, which wraps the
 * node under the cursor in a TransferableTreeNode and builds a translucent ghost image of its
 * cell. While the drag moves, dragOver draws the ghost or an insertion line, arms a hover timer
 * that expands a parent node, and asks canDrop to accept or reject. On drop, importData inserts a
 * deep clone under the target. For a successful move, dragDropEnd then calls exportDone, which
 * removes the original node. setDragEnabled must run first, because it creates the recognizer,
 * drop target and timer.
 */
package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.swing.treetable.render.AttributeTreeTableCellRenderer;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellRenderer;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class JDragNDropTreeTable extends JTreeTable implements DragGestureListener, DragSourceListener, DropTargetListener, Autoscroll {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Null until initialize runs; it is the flag that makes initialize build the drag machinery
	 * only once.
	 */
	protected DropTarget dropTarget = null;

	private DragGestureRecognizer dragGestureRecognizer = null;
	/**
	 * Path of the expandable node the cursor last rested on; the hover timer expands this path
	 * when it fires.
	 */
	private TreePath lastParentPath = null;
	private Timer hoverTimer = null;
	private ActionListener timerAction = null;

	/**
	 * Ghost image for the current drag, or null when no drag is running or no column has a
	 * suitable renderer.
	 */
	private Image ghostImage = null;
	/**
	 * Screen area covered by the last hand-painted ghost, grown to include the caret line so one
	 * repaint clears both.
	 */
	private Rectangle2D ghostRectangle = new Rectangle2D.Float();
	/**
	 * One-pixel-high insertion line drawn across the top of the row when the drop would place the
	 * node beside it.
	 */
	private Rectangle2D caretRectangle = new Rectangle2D.Float();
	/**
	 * Distance from the cell's top-left corner to the point where the drag began, so the ghost
	 * keeps the same position under the cursor.
	 */
	private Point pointOffset = new Point();
	/**
	 * Integer.MAX_VALUE marks "no previous point", so the first dragOver always counts as a move.
	 */
	private Point lastPoint = new Point(java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE);
	/**
	 * Row highlighted as the drop target; -1 means none.
	 */
	private int currentDropRow = -1;

	private int sourceActions = DnDConstants.ACTION_COPY_OR_MOVE;
	private DataFlavor[] dataFlavors = {TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR};

	/**
	 * Set by the hover timer so the next dragOver repaints even when the cursor has not moved.
	 */
	private boolean repaintGhostImage = false;

	/**
	 * Pixels from a viewport edge inside which autoscroll starts.
	 */
	private static final int AUTOSCROLL_MARGIN = 12;
	private static final int AUTOSCROLL_UNITS = 3;
	/**
	 * Pixels above the cursor probed by isSiblingDrop to tell a drop beside a row from a drop into
	 * it.
	 */
	private static final int DROP_AS_SIBLING_MARGIN = 3;

	public JDragNDropTreeTable(TreeTableModel tree_table_model, 
								TreeTableCellRenderer tree_table_cell_renderer,
								TableColumnModel column_model,
								ListToTreeSelectionModelWrapper list_tree_selection_model_wrapper) {
		super(tree_table_model, tree_table_cell_renderer, column_model, list_tree_selection_model_wrapper);
	}

	/**
	 * Builds the gesture recognizer, drop target, drag-disabling transfer handler and one-shot
	 * hover timer; it runs only while dropTarget is null, so it also rebuilds them after dispose
	 * has cleared that field.
	 */
	private void initialize() {
		if (null == dropTarget) {
			DragSource drag_source = new DragSource();
			dragGestureRecognizer = drag_source.createDefaultDragGestureRecognizer(
					this, sourceActions, this);

			dropTarget = new DropTarget(this, this);

			// Disables the table's built-in drag support
			this.setTransferHandler(new TransferHandler() {
				private static final long serialVersionUID = 1L;

				public int getSourceActions(JComponent c) {
					return NONE;
				}		        
			});

			timerAction = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					// The root is never expanded by hovering; any other path is expanded if it is
					// collapsed, and repaintGhostImage makes the next dragOver redraw the ghost
					// over the rows that expansion moves.
					if (!isRootPath(lastParentPath)) {
						repaintGhostImage = true;

						if (!isExpanded(lastParentPath))
							expandPath(lastParentPath, false);					
					}
				}		        
			};

			// Fires once, 1000 ms after the last restart, so the cursor must rest on one parent
			// for a full second.
			hoverTimer = new Timer(1000, timerAction);
			hoverTimer.setRepeats(false);
		}
	}

	/**
	 * Calls initialize first, so it must run before any drag can start; passing false keeps the
	 * objects but sets the recognizer to ACTION_NONE and turns the drop target off.
	 */
	public void setDragEnabled(boolean is_drag_enabled) {

		initialize();

		if (is_drag_enabled) {			
			dragGestureRecognizer.setSourceActions(sourceActions);					
		} else {
			dragGestureRecognizer.setSourceActions(DnDConstants.ACTION_NONE);					
		}

		dropTarget.setActive(is_drag_enabled);
	}

	/**
	 * Takes effect only at the next initialize or setDragEnabled(true), because the recognizer
	 * keeps its actions until then.
	 */
	public void setSourceDragActions(int actions) {
		sourceActions = actions;
	}
	
	/**
	 * Flavors tried in order by canDrop; the first one that allows the drop wins.
	 */
	public void setDataFlavors(DataFlavor[] flavors) {
		dataFlavors = flavors;
	}

	/**
	 * Hook for subclasses; the default lets every non-root node be dragged.
	 */
	public boolean nodeAllowsDrag(DefaultMutableTreeNode tree_node) {
		return true;
	}

	public boolean nodeAllowsDrop(DefaultMutableTreeNode dropNode, Object dragObj, DataFlavor flavor) {
		return true;
	}

	/**
	 * Hook for canDrop: when a node refuses the drop but acknowledges the flavor, canDrop stops
	 * checking later flavors instead of trying them.
	 */
	public boolean nodeAcknowledgesDataFlavor(DefaultMutableTreeNode dropNode, Object dragObj, DataFlavor flavor) {
		return false;
	}

	/********** START: DragGestureListener interface methods ***********/

	public void dragGestureRecognized(DragGestureEvent drag_gesture_event) {

		// Cancels a cell edit so the editor does not stay open under the drag.
		if (isEditing()) {
			editingCanceled(new ChangeEvent(null));
		}

		// Find out what was clicked
		lastPoint = drag_gesture_event.getDragOrigin();
		// The drag origin is kept in lastPoint so dragOver can tell later whether the cursor has
		// moved.
		int row = rowAtPoint(lastPoint);
		TreePath drag_source_path = getPathForRow(row);

		if (null != drag_source_path) {
			DefaultMutableTreeNode potential_drag_node = (DefaultMutableTreeNode) drag_source_path.getLastPathComponent();

			// Do not allow root to be moved.
			if (isRootPath(drag_source_path) || !nodeAllowsDrag(potential_drag_node))
				return;

			// Create the ghost image
			ghostImage = getGhostImage(lastPoint);

			if (null != potential_drag_node) {			
				// Marks the source row as the current drop row until dragOver picks a target.
				currentDropRow = row;
			
				TransferableTreeNode transfer_node = new TransferableTreeNode(potential_drag_node);

				// Starts the drag with the platform's default cursor, the ghost image offset by
				// (5,5) from the cursor, and this object as the source listener.
				drag_gesture_event.startDrag(null, ghostImage, new Point(5,5), transfer_node, this);
			}
		}
	}

	/**
	 * Builds the ghost from the first column, left to right, whose renderer is an
	 * AttributeTreeTableCellRenderer, and returns null if none is found. It gets the renderer's
	 * label for the row's node, then paints only its icon and text into an image the size of the
	 * cell.
	 */
	private Image getGhostImage(Point drag_origin_point) {
		BufferedImage ghost_image = null;

		int row_index = rowAtPoint(drag_origin_point);
		int column_count = getColumnCount();

		for (int column_index = 0; column_index < column_count; column_index++) {
			TableCellRenderer cell_renderer = getCellRenderer(row_index, column_index);		

			if (cell_renderer instanceof AttributeTreeTableCellRenderer) {
				AttributeTreeTableCellRenderer tree_table_renderer = 
					(AttributeTreeTableCellRenderer) cell_renderer;
				TreePath tree_path = getPathForRow(row_index);
				Object last_path_component = tree_path.getLastPathComponent();
				
				Rectangle path_rectangle = getCellRect(row_index, column_index, true);
				// Example: a drag starting at (130, 47) in a cell whose corner is (100, 40) gives
				// an offset of (30, 7).
				pointOffset.setLocation(drag_origin_point.x - path_rectangle.x,
										drag_origin_point.y - path_rectangle.y);
				
				MappedTreeModel tree_model = ((TreeTableModel) getModel()).getMappedTreeModel();
				JLabel cell_component = (JLabel) tree_table_renderer.getTreeTableCellRendererComponent(
						this, 
						last_path_component, 
						false, 
						isExpanded(tree_path), 
						tree_model.isLeaf(last_path_component), 
						false,
						row_index, 
						column_index);

				// Indent per tree level, estimated from the renderer's widest sub-component.
				int tree_node_indent = tree_table_renderer.getMaxSubCompWidth();
				
				cell_component.setSize(path_rectangle.width, path_rectangle.height);
				// The premultiplied ARGB type keeps a transparent background around the icon and
				// text.
				ghost_image = new BufferedImage(path_rectangle.width, path_rectangle.height, BufferedImage.TYPE_INT_ARGB_PRE);

				Graphics2D g2 = ghost_image.createGraphics();
				g2.setBackground(cell_component.getBackground());
				g2.setColor(cell_component.getForeground());
				g2.setFont(cell_component.getFont());

				// Use transparent alpha to let people see through to screen.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.70f));

				Icon component_icon = cell_component.getIcon();
				int icon_text_gap = cell_component.getIconTextGap();
				Insets component_insets = cell_component.getInsets();
				// Indent grows with depth: a widest sub-component of 16 px and a path of 3 nodes
				// gives 16 × 2 plus the left inset.
				tree_node_indent = tree_node_indent * (tree_path.getPathCount() - 1) + component_insets.left;
				component_icon.paintIcon(null, g2, tree_node_indent, 0);
				// Text starts after the indent, the icon width, the right inset and the icon gap,
				// on a fixed baseline 10 px from the top.
				g2.drawString(cell_component.getText(), tree_node_indent + component_icon.getIconWidth() +
						component_insets.right + icon_text_gap, 10);
				g2.dispose();

				// Only the first matching column is drawn.
				break;
			}			
		}

		return ghost_image;
	}

	/********** END: DragGestureListener interface methods ***********/

	/********** START: DragSourceListener interface methods *************/

	public void dropActionChanged(DragSourceDragEvent drag_source_drag_event) {
	}

	public void dragEnter(DragSourceDragEvent drag_source_drag_event) {
	}

	public void dragOver(DragSourceDragEvent drag_source_drag_event) {
	}

	/**
	 * Runs only after a successful MOVE; it finds the original node by its old user-object path
	 * and removes it. importData has already inserted a clone, which sits under another parent and
	 * so has a different path, so the clone is not matched here.
	 */
	protected void exportDone(Transferable transfer, int dropAction) throws Throwable {
		if (dropAction == DnDConstants.ACTION_MOVE && transfer
		    .isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
			DefaultMutableTreeNode dragNode = findNodeFromTransferable(transfer);

			if (dragNode != null) {
				MappedTreeModel tree_model = ((TreeTableModel) getModel()).getMappedTreeModel();
				// A node with no parent is not in the model, so it is not removed.
				if (dragNode.getParent() != null)
					tree_model.removeNodeFromParent(dragNode);
			}
		}
	}

	/**
	 * Resets drag state on both success and failure: the lastPoint sentinel, the timer, the ghost
	 * and the highlighted row.
	 */
	public void dragDropEnd(DragSourceDropEvent e) {
		lastPoint.x = java.lang.Integer.MAX_VALUE;
		lastPoint.y = java.lang.Integer.MAX_VALUE;

		hoverTimer.stop();
		eraseGhostImage();
		setCurrentDropRow(-1);
		ghostImage = null;

		DragSourceContext drag_source_context = e.getDragSourceContext();

		// See if we can clean up a removed-dragged node:
		if (e.getDropSuccess()) {
			try {
				// Failures while removing the source node are printed and not rethrown, so the
				// drag still ends normally.
				exportDone(drag_source_context.getTransferable(), e.getDropAction());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	public void dragExit(DragSourceEvent drag_source_event) {
	}

	/********** END: DragSourceListener interface methods ***************/

	/********** START: DropTargetListener interface methods *************/

	public void dropActionChanged(DropTargetDragEvent dropEvent) {
	}

	public void dragEnter(DropTargetDragEvent dropEvent) {
	}

	/**
	 * Tries each configured flavor until one allows the drop. For the tree-node flavor the data
	 * must be a TreePath of user objects; if it is not, or if the target is the dragged node, lies
	 * inside the dragged subtree or is already its parent, the loop stops with false. If
	 * nodeAllowsDrop refuses, a flavor the node acknowledges also stops the loop, while any other
	 * refusal moves on to the next flavor.
	 */
	protected boolean canDrop(Transferable transfer, DefaultMutableTreeNode dropNode) {
		boolean result = false;

		for (int i = 0; (result == false) && (i < dataFlavors.length); i++) {
			Object transfer_data = null;

			if (transfer.isDataFlavorSupported(dataFlavors[i]))
				try {
					// A read failure leaves transfer_data null, which the checks below treat as no
					// data.
					transfer_data = transfer.getTransferData(dataFlavors[i]);
				} catch (Exception ex) {
			        ex.printStackTrace();
				}

			if (dataFlavors[i].equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {

				if (!(transfer_data instanceof TreePath))
					break;

				// Check to see if we are dropping a node on itself or on a 
				// descendant of itself.
				TreePath dragPath = (TreePath) transfer_data;				
				// The drop node's user-object path is built so it can be compared with the dragged
				// path, which holds user objects.
				TreePath dropPath = new TreePath(dropNode.getUserObjectPath());
				
				if (dragPath.getLastPathComponent() == dropNode ||
					dragPath.isDescendant(dropPath) ||
					
						// Avoid trivial operations where dropping a node on its parent
					(dragPath.getPathCount() > 1 && 
					 dragPath.getPathComponent(dragPath.getPathCount()-2).equals(dropNode.getUserObject()))
							)
					break;

				if (nodeAllowsDrop(dropNode, transfer_data, dataFlavors[i])) {
					result = true;
				} else {
					if (nodeAcknowledgesDataFlavor(dropNode, transfer_data, dataFlavors[i])) {
						break;
					}
				}
			} else {

				// Other flavors only need readable data and the node's permission.
				if (transfer_data != null && nodeAllowsDrop(dropNode, transfer_data, dataFlavors[i])) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Repaints both the old and new rows so the highlight leaves the old row and appears on the
	 * new one.
	 */
	private void setCurrentDropRow(int row) {
		repaintRow(currentDropRow);
		currentDropRow = row;
		repaintRow(currentDropRow);
	}

	private void repaintRow(int row) {

		if ( row >= 0 ) {
			Rectangle rect = getCellRect(row, 0, true);
			// Widened to the whole component so the highlight covers every column.
			rect.width = getWidth();

			repaint(rect);
		}
	}

	/**
	 * Does nothing while the cursor stays on the same point unless the hover timer asked for a
	 * repaint. Otherwise it repaints the ghost, decides between a child drop (restart hover timer)
	 * and a sibling drop (draw caret line), and accepts or rejects with canDrop.
	 */
	public void dragOver(DropTargetDragEvent dropEvent) {

		Point current_point = dropEvent.getLocation();    

		if ((!current_point.equals(lastPoint)) || repaintGhostImage) {
			repaintGhostImage = false;
			lastPoint = current_point;			
            int row_index = rowAtPoint(current_point);
			TreePath tree_path = getPathForRow(row_index);

			// The cursor is below the last row, so no drop is possible there.
			if (null == tree_path) {
				setCurrentDropRow(-1);
				dropEvent.rejectDrag();
				return;
			}

			DefaultMutableTreeNode drop_target_node = (DefaultMutableTreeNode) tree_path.getLastPathComponent();

			// Erase old image and draw new ghost
			paintGhostImage(lastPoint);

			boolean bAllowsKids = drop_target_node.getAllowsChildren();
			boolean bSiblingDrop = isSiblingDrop(drop_target_node, current_point);
			
			// First we handle the case of a parent drop... 
			// This is a drop on the rear border interior of expandable node...
			// initialize the hover timer if we are hovering over a new parent
			if (bAllowsKids && !bSiblingDrop) {				
				// We are attempting to expand it
				// If in previous location it was different, reset the timer and save this path as the last visited
				if (lastParentPath != tree_path) {
					lastParentPath = tree_path;

					hoverTimer.restart();
				}
			} else {
				// We are not a drop target or
				// we are over the frontal gray-areas portion of a drop target or
				// we are over a drag target that doesn't allow kids				
				hoverTimer.stop();
				lastParentPath = null;

				Rectangle path_rectangle = getCellRect(row_index, 0, true);
				// Draws a one-pixel black line just below the top edge of the hovered row.
				caretRectangle.setRect(0.0, (double) (path_rectangle.y + 1), getWidth(), 1.0);
				Graphics2D g2 = (Graphics2D) getGraphics();
				g2.setColor(Color.BLACK);
				g2.fill(caretRectangle);
				g2.dispose();

				// Adding the caret line to the ghost area lets eraseGhostImage clear both with one
				// repaint.
				ghostRectangle = ghostRectangle.createUnion(caretRectangle);
			}

			boolean bCanDrop = canDrop(dropEvent.getTransferable(), drop_target_node);

			if (!bCanDrop) {
				setCurrentDropRow(-1);
				dropEvent.rejectDrag();
			} else {
				
				// Repaints only when the row changes, so staying on one row does not repaint it
				// again.
				if (currentDropRow != row_index)
					setCurrentDropRow(row_index);

				dropEvent.acceptDrag(dropEvent.getDropAction());
			}
		}
	}

	public int getCurrentDropRow() {
		return currentDropRow;
	}

	/**
	 * Returns false only when the node found DROP_AS_SIBLING_MARGIN pixels above the cursor is the
	 * target itself. Example: a row spanning y 40 to 59 with the cursor at y 41 probes y 38, which
	 * lies in the row above, so it is a sibling drop; at y 50 the probe at 47 finds the same row,
	 * so it is a child drop.
	 */
	protected boolean isSiblingDrop(DefaultMutableTreeNode drop_target_node, Point drop_target_point) {
		
		// First we handle the case of a parent drop... 
		// This is a drop on the rear border interior of expandable node...
		// There is an invisible frontal buffer, smaller than the height of the row.
		boolean is_sibling_drop = true;
		
		Point modified_drop_target_point = new Point(drop_target_point);
		int upper_edge_drop_target_y = modified_drop_target_point.y - DROP_AS_SIBLING_MARGIN;
		
		// Within 3 px of the top of the component there is nothing to probe, so the result stays
		// true.
		if (upper_edge_drop_target_y >= 0) {
			modified_drop_target_point.y = upper_edge_drop_target_y;
			DefaultMutableTreeNode above_drop_target_node = getNodeAtLocation(modified_drop_target_point);
			
			is_sibling_drop = drop_target_node != above_drop_target_node;
		}
		
		return is_sibling_drop;
	}

	private void paintGhostImage(Point ghost_position) {
		Graphics2D g2 = (Graphics2D) getGraphics();

		// When the platform cannot show drag images, the ghost is painted by hand at the cursor
		// minus the grab offset after the old one is erased; otherwise only the caret area is
		// repainted.
		if (!DragSource.isDragImageSupported()) {
			eraseGhostImage();

			if (null != ghostImage) {
				ghostRectangle.setRect(
						ghost_position.x - pointOffset.x, ghost_position.y - pointOffset.y,
						ghostImage.getWidth(null), ghostImage.getHeight(null));
				g2.drawImage(ghostImage, 
						AffineTransform.getTranslateInstance(ghostRectangle.getX(), ghostRectangle.getY()), null);
			}
		} else {
			// Cause the drag image to be updated
			paintImmediately(caretRectangle.getBounds());
		}

		g2.dispose();
	}

	/**
	 * Repaints at once the area that needs clearing: the ghost area when ghosts are painted by
	 * hand, otherwise the caret line.
	 */
	protected void eraseGhostImage() {
		
		if (!DragSource.isDragImageSupported() && null != ghostRectangle) {
			paintImmediately(ghostRectangle.getBounds());
		} else if (null != caretRectangle) {
			paintImmediately(caretRectangle.getBounds());
		}
	}

	/**
	 * Clears the painted ghost or caret, stops the hover timer and the drop highlight, and
	 * reselects the table's selected row.
	 */
	public void dragExit(DropTargetEvent drop_target_event) {

		if (!DragSource.isDragImageSupported()) {
			// Erase old ghost image			
			repaint(ghostRectangle.getBounds());
		} else {		
			// Cause the drag image to be updated			
			repaint(caretRectangle.getBounds());
		}

		hoverTimer.stop();
		setCurrentDropRow(-1);
		setSelectionRow(getSelectedRow());
	}

	/**
	 * A drop on a node that cannot have children, or one near the top of a row, goes to that
	 * node's parent; a node with no parent stays the target.
	 */
	protected DefaultMutableTreeNode getDropTargetNode(Point location_point) {
		
		DefaultMutableTreeNode drop_target_node = getNodeAtLocation(location_point);
		
		if (null != drop_target_node) {
			
			if ( !drop_target_node.getAllowsChildren() ||
					isSiblingDrop(drop_target_node, location_point)) {
				
				DefaultMutableTreeNode parent_of_drop_target_node = (DefaultMutableTreeNode) drop_target_node.getParent();

				if (null != parent_of_drop_target_node)
					drop_target_node = parent_of_drop_target_node;
			}
		}
		
		return drop_target_node;
	}

	/**
	 * Finds the <code>DefaultMutableTreeNode</code> associated to the specified
	 * <code>Transferable</code> object.
	 * @param t the <code>Transferable</code> from which to find an 
	 * associated <code>DefaultMutableTreeNode</code>
	 * @return the associated MutableTreeNode, or <code>null</code>
	 * @see TransferableTreeNode
	 */
	protected DefaultMutableTreeNode findNodeFromTransferable(Transferable t) {
		DefaultMutableTreeNode node = null;

		if (!t.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR))
			return null;

        Object transfer_data = null;
       
        try {
        	transfer_data = t.getTransferData(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR);
        }
        catch (Exception e) {}

        DefaultMutableTreeNode retNode = null;
        
        if (transfer_data instanceof TreePath) {
        	// cast the data as a TreePath
        	TreePath transferPath = (TreePath) transfer_data;
        	// Obtain this object's instances from the model
        	MappedTreeModel tree_model = ((TreeTableModel) getModel()).getMappedTreeModel();
        	TreePath[] paths = tree_model.getTreePaths(transferPath.getLastPathComponent());
        	// now go through this object's tree paths and then return
        	// the one which matches path passed in through transfer.
        	for (int i=0 ; (paths != null && i < paths.length) ; i++) {
        		DefaultMutableTreeNode n = (DefaultMutableTreeNode)
        			paths[i].getLastPathComponent();
        		TreePath objPath = new TreePath(n.getUserObjectPath());
        		if (objPath.equals(transferPath)) {
        			retNode = n;
        			break;
        		}
        	}
        }

		return retNode;
	}

	/**
	 * Imports the transferable data at the specified node.
	 * @param dropNode the <code>DefaultMutableTreeNode</code> on which 
	 * the Transferable is being dropped
	 * @param transfer the <code>Transferable</code> being dropped
	 * @param dropAction the action performed
	 * @throws Throwable on any error
	 */
	protected boolean importData(DefaultMutableTreeNode dropNode, Transferable transfer, int dropAction) throws Throwable {
		boolean result = false;

		if (transfer.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {

			DefaultMutableTreeNode dragNode = findNodeFromTransferable(transfer);

			if (dragNode != null) {
				MappedTreeModel tree_model = ((TreeTableModel) getModel()).getMappedTreeModel();

				DefaultMutableTreeNode source_node = dragNode;
				dragNode = (DefaultMutableTreeNode) dragNode.clone(); 

				if (!paternityTest(dropNode, dragNode)) {
					tree_model.insertNodeInto(dragNode, dropNode, 0);
					insertChildClones(tree_model, source_node, dragNode);
					tree_model.nodeChanged(dropNode);
				}

				tree_model.nodeChanged(dragNode);
				
				result = true;
			}
		}

		return result;
	}

	/**
	 * Clones children depth first, inserting each at its source index so the cloned subtree keeps
	 * the source order.
	 */
	private void insertChildClones(MappedTreeModel tree_model, DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
		for (int i = 0; i < source.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) source.getChildAt(i);
			DefaultMutableTreeNode child_clone = (DefaultMutableTreeNode) child.clone();
			tree_model.insertNodeInto(child_clone, target, i);
			insertChildClones(tree_model, child, child_clone);
		}
	}

	/**
	 * Turns off the highlight, cancels any edit, resolves the real target with getDropTargetNode,
	 * and checks it again with canDrop before importing. Any exception rejects the drop and prints
	 * the stack trace.
	 */
	public void drop(DropTargetDropEvent e) {

		// Always fire a repaint over the previous line on which the ghost was displayed
		setCurrentDropRow(-1);
		
		if (isEditing()) {
			editingCanceled(new ChangeEvent(null));
		}

		DefaultMutableTreeNode dropNode = getDropTargetNode(e.getLocation());

		if (dropNode != null) {
			try {
				Transferable transfer = e.getTransferable();

				if (canDrop(transfer, dropNode)) {
					if (importData(dropNode, transfer, e.getDropAction())) {
						e.acceptDrop(e.getDropAction());
						// dropComplete(true) tells the drag source the drop succeeded, which lets
						// dragDropEnd remove the source on a move.
						e.getDropTargetContext().dropComplete(true);
					} else
						e.rejectDrop();
				} else
					e.rejectDrop();

			} catch (Throwable ex) {
				e.rejectDrop();
				ex.printStackTrace();
			}

		} else {
			e.rejectDrop();
		}
	}

	/**
	 * Returns true if any model path of tree_node's user object has a parent whose user object is
	 * the same instance as parent_node's; either node or its object being null gives false.
	 */
	public boolean paternityTest(DefaultMutableTreeNode parent_node, DefaultMutableTreeNode tree_node) {
		boolean already_a_child = false;

		if (null != parent_node && null != tree_node) {
            MappedTreeModel tree_model = ((TreeTableModel) getModel()).getMappedTreeModel();
			Object tree_node_object = tree_node.getUserObject();
			
			if (null != tree_node_object) {
				TreePath[] tree_path_array = tree_model.getTreePaths(tree_node_object);
				
				if (null != tree_path_array) {
					Object parent_node_object = parent_node.getUserObject();
					
					for (int path_index = 0; path_index < tree_path_array.length; path_index++) {
						TreePath tree_path = tree_path_array[path_index];
						TreePath parent_path = tree_path.getParentPath();
						DefaultMutableTreeNode parent_tree_node = (DefaultMutableTreeNode) parent_path.getLastPathComponent();	
						
						// Test pointer equivalence
						if (parent_node_object == parent_tree_node.getUserObject()) {
							already_a_child = true;
							break;
						}
					}
				}
			}
		}

		return already_a_child;
	}

	/**
	 * Checks edges in a fixed order: top, bottom, left, right. Vertical scrolling brings the row
	 * above or below into view; horizontal scrolling moves the viewport 3 px, kept within 0 and
	 * the component width minus the view width. Example: a view at y 100 with the cursor at y 105
	 * is 5 px from the top, under the 12 px margin, so the row above scrolls into view.
	 */
	public void autoscroll(Point cursor_location) {
		int row_index = rowAtPoint(cursor_location);
		int column_index = columnAtPoint(cursor_location);

		Container parent_container = getParent();

		if (null != parent_container && parent_container instanceof JViewport) {
			JViewport view_port = (JViewport) parent_container;
			Point view_position = view_port.getViewPosition();
	
			int view_height = view_port.getExtentSize().height;
			int view_width = view_port.getExtentSize().width;
			
			// Are we in the Y margin near the top?
			if ((cursor_location.y - view_position.y) < AUTOSCROLL_MARGIN) {
				// Row 0 and the -1 returned outside all rows both stay at row 0.
				row_index = (row_index <= 0) ? 0 : row_index - 1;
				scrollRectToVisible(getCellRect(row_index, column_index, true));
			} else {
	
				// Are we in the Y margin near the bottom?
				if ((view_position.y + view_height - cursor_location.y) < AUTOSCROLL_MARGIN) {
					// The last row is the limit, so scrolling never asks for a row past the end.
					row_index = (row_index < getRowCount() - 1) ? row_index + 1 : row_index;
					scrollRectToVisible(getCellRect(row_index, column_index, true));
				} else {
	
					// Are we in the X margin near the left?
					if ((cursor_location.x - view_position.x) < AUTOSCROLL_MARGIN) {
						view_port.setViewPosition(new Point(Math.max(view_position.x - AUTOSCROLL_UNITS, 0), view_position.y));
					} else {
	
						// Are we in X margin near the right?
						if ((view_position.x + view_width - cursor_location.x) < AUTOSCROLL_MARGIN) {
							view_port.setViewPosition(new Point(Math.min(view_position.x + AUTOSCROLL_UNITS, getWidth() - view_width),
																view_position.y));
						}				
					}
				}
			}
		}
	}

	/**
	 * Top and left insets are the margin; bottom and right are the parent's height and width less
	 * the margin, so a parent 300 px high gives a bottom inset of 288.
	 */
	public Insets getAutoscrollInsets() {
		Rectangle inner_rect = getParent().getBounds();
		return new Insets(AUTOSCROLL_MARGIN, AUTOSCROLL_MARGIN, inner_rect.height - 
				AUTOSCROLL_MARGIN, inner_rect.width - AUTOSCROLL_MARGIN);
	}
	
	/**
	 * Detaches the timer, transfer handler, recognizer and drop target and clears their fields
	 * before the superclass disposes. Clearing dropTarget means a later setDragEnabled would build
	 * everything again.
	 */
	public void dispose() {
		
		if (null != hoverTimer) {
			hoverTimer.removeActionListener(timerAction);
			hoverTimer.stop();
			hoverTimer = null;
			timerAction = null;
		}
		
		setTransferHandler(null);
		
		if (null != dragGestureRecognizer) {
			dragGestureRecognizer.setComponent(null);
			dragGestureRecognizer.removeDragGestureListener(this);
			dragGestureRecognizer = null;
		}
		
		if (null != dropTarget) {
			dropTarget.setComponent(null);
			dropTarget.removeDropTargetListener(this);
			dropTarget = null;
		}
		
		super.dispose();
	}
}
