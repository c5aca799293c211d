package com.rendato.spectrum.app.swing.tree;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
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

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Allows a JTree to be dragged and dropped within and between JTree components in the
 * same JVM. No inter JVM drag and drop is supported.
 * <p>
 * To use JDragNDropTree, you simply extend and replace JTree. Then call setDragEnabled (true)
 * to turn on the Drag and Drop capabilities, or setDragEnabled (false) to turn it off.
 * <p>
 * If the JDragNDropTree is not the data source or destination of the Drag operation,
 * use setTransferHandler (null) during initialization.
 */
public class JDragNDropTree extends JTree implements Autoscroll, Disposable, DragGestureListener,
    DragSourceListener, DropTargetListener {
    private static final long serialVersionUID = 1L;    
    
    /**
     * Set when a drag starts here, and from the transferable when a drag enters or drops on this
     * tree, so drop() moves the node that is dragged, from this tree or another.
     */
    private DefaultMutableTreeNode dragNode = null;
    private DragGestureRecognizer dragGestureRecognizer = null;
    private DropTarget dropTarget = null;
    private TreePath lastPath = null;
    private Timer hoverTimer = null;
    private ActionListener timerAction = null;
    private BufferedImage ghostImage = null;
    /**
     * Screen area last painted with the ghost image, and the caret while drag images are supported
     * natively. It is repainted to erase them.
     */
    private Rectangle2D ghostRectangle = new Rectangle2D.Float();
    private Rectangle2D caretRectangle = new Rectangle2D.Float();
    /**
     * Offset from the top-left of the grabbed cell to the grab point. It keeps the hand-painted
     * ghost at the same position relative to the cursor.
     */
    private Point pointOffset = new Point();

    // Define the Autoscroll margin (in pixels).
    private static final int AUTOSCROLL_MARGIN = 12;


    /**
     * No argument constructor.
     */
    public JDragNDropTree() {
        super();
        initalize();
    }

    /**
     * Initialize the tree with a DefaultTreeModel.
     * 
     * @param treeModel
     *            Default tree model for the JTree.
     */
    public JDragNDropTree(DefaultTreeModel treeModel) {
        super(treeModel);
        initalize();
    }

    /**
     * initialize the tree.
     */
    private void initalize() {
        // Register this class with the JVM Default Drag and Drop, so we can get
        // mouse gesture events.
        DragSource dragSource = new DragSource();
        // Only move gestures are recognized, and this tree is the listener.
        dragGestureRecognizer =
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
                this);
        // This tree listens for drops on itself. setDragEnabled() switches the target on and off.
        dropTarget = new DropTarget(this, this);

        // Make sure that when the user drags into a cell editor, another
        // cancelEditing event is not generated.
        setInvokesStopCellEditing(false);

        // Set default TransferHandler for the tree so we don't get drop
        // handling done for us.
        setTransferHandler(new TransferHandler() {
            private static final long serialVersionUID = 1L;

            // Reporting no source actions keeps the default Swing drag support from starting a
            // drag of its own, so drags come only from the recognizer above.
            public int getSourceActions(JComponent component_of_data) {
                return NONE;
            }
        });

        // Toggles the expansion of the hovered path after the hover delay.
        timerAction = new ActionListener() {
            public void actionPerformed(ActionEvent action_event) {
                // The root row is never toggled by hovering.
                if (!isRootPath(lastPath)) {
                    if (isExpanded(lastPath)) {
                        collapsePath(lastPath);
                    } else {
                        expandPath(lastPath);
                    }
                }
            }
        };
        // A one-shot timer of 1000 ms. dragOver() restarts it whenever the hovered folder changes,
        // so resting on one folder for a second expands or collapses it.
        hoverTimer = new Timer(1000, timerAction);
        hoverTimer.setRepeats(false);
    }

    /**
     * {@inheritDoc}
     */
    public void setDragEnabled(boolean is_drag_enabled) {
        super.setDragEnabled(is_drag_enabled);

        if (is_drag_enabled) {
            dragGestureRecognizer.setSourceActions(DnDConstants.ACTION_MOVE);
        } else {
            // ACTION_NONE stops gestures being recognized. The drop target is switched off below
            // as well.
            dragGestureRecognizer.setSourceActions(DnDConstants.ACTION_NONE);
        }

        dropTarget.setActive(is_drag_enabled);
    }

    /**
     * Determine if the path is the current tree root path.
     * 
     * @param tree_path
     *            TreePath to be tested.
     * @return true if the root is visible and the path is in the first row, else false.
     */
    private boolean isRootPath(TreePath tree_path) {
        // When the root is hidden, row 0 is its first child, which may be dragged. A path that is
        // not shown has row -1 and is never treated as the root.
        return (isRootVisible() && (getRowForPath(tree_path) == 0));
    }

    /**
     * Called when a recognizable drag gesture is detected.
     * 
     * <p>
     * Checks if the path being dragged is the root. The root cannot be dragged.
     * @param drag_gesture_event
     *      The event that represents the drag gesture. 
     */
    public void dragGestureRecognized(DragGestureEvent drag_gesture_event) {
        if (isEditing()) {
            // Cancels an open cell editor so it does not remain while the node is dragged.
            cancelEditing();
        }

        Point drag_origin_point = drag_gesture_event.getDragOrigin();
        TreePath drag_source_path =
            getPathForLocation(drag_origin_point.x, drag_origin_point.y);

        // Only allow non-root paths to be dragged.
        if ((drag_source_path != null) && !isRootPath(drag_source_path)) {
            // Must run before startDrag, because it also sets pointOffset, which dragOver() uses.
            ghostImage = getGhostImage(drag_origin_point);
            setSelectionPath(drag_source_path);

            // Set up the transferable.
            dragNode =
                (DefaultMutableTreeNode)drag_source_path.getLastPathComponent();

            if (dragNode != null) {
                TransferableTreeNode transfer_node =
                    new TransferableTreeNode(dragNode);
                // The null cursor selects the default drag cursor. (5, 5) is where the image sits
                // relative to the cursor when the platform draws drag images.
                drag_gesture_event.startDrag(null, ghostImage, new Point(5, 5),
                    transfer_node, this);
            }
        }
    }


    /**
     * Gets the image under the current drag event.
     * 
     * <p>
     * Renders the cell that is under the drag gesture event into a translucent image, which is
     * displayed while dragging.
     * 
     * @param drag_origin_point
     *      The point where the drag gesture originated.
     * @return 
     *      the image ghosting the element being dragged.
     */
    private BufferedImage getGhostImage(Point drag_origin_point) {
        BufferedImage ghost_image = null;
        TreePath tree_path =
            getPathForLocation(drag_origin_point.x, drag_origin_point.y);
        // The origin was already resolved to a non-null path by the caller, so path_rectangle is
        // non-null here.
        Rectangle path_rectangle = getPathBounds(tree_path);

        // Grabbing at (40, 103) in a cell whose bounds start at (20, 96) gives an offset of (20,
        // 7).
        pointOffset.setLocation(drag_origin_point.x - path_rectangle.x,
            drag_origin_point.y - path_rectangle.y);

        // The cell is rendered unselected and unfocused, so no selection highlight appears in the
        // ghost.
        Component cell_component =
            getCellRenderer().getTreeCellRendererComponent(this,
                tree_path.getLastPathComponent(), false, isExpanded(tree_path),
                getModel().isLeaf(tree_path.getLastPathComponent()), 0, false);

        cell_component.setSize(path_rectangle.width, path_rectangle.height);
        // Added to the tree only for the duration of the paint, then removed again below.
        add(cell_component);

        ghost_image =
            new BufferedImage(path_rectangle.width, path_rectangle.height,
                BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D g2 = ghost_image.createGraphics();
        // SRC with alpha 0.7 writes every pixel at 70% opacity instead of blending it onto the
        // blank image.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC,
            0.7f));
        cell_component.paint(g2);
        remove(cell_component);
        g2.dispose();

        return ghost_image;
    }

    /**
     * Called when the drag action changed.
     * 
     * {@inheritDoc}
     */
    public void dropActionChanged(DragSourceDragEvent drag_source_drag_event) {
    }

    /**
     * Called when the drag gesture is initially triggered.
     * 
     * {@inheritDoc}
     */
    public void dragEnter(DragSourceDragEvent drag_source_drag_event) {
    }

    /**
     * {@inheritDoc}
     */
    public void dragOver(DragSourceDragEvent drag_source_drag_event) {
    }

    /**
     * {@inheritDoc}
     */
    public void dragDropEnd(DragSourceDropEvent drag_source_drop_event) {
    }

    /**
     * {@inheritDoc}
     */
    public void dragExit(DragSourceEvent drag_source_event) {
    }

    /**
     * Called if the user has changed the exit action.
     * 
     * @param drop_target_drag_event
     *            DropTargetDragEvent that describes the operation.
     */
    public void dropActionChanged(DropTargetDragEvent drop_target_drag_event) {
    }

    /**
     * Drag gesture initially entered the drop target.
     * 
     * @param drop_target_drag_event
     *            DropTargetDragEvent that describes the DropTargetDragEvent.
     */
    public void dragEnter(DropTargetDragEvent drop_target_drag_event) {
        // The node stays the same while the drag passes over this tree, so it is read once here.
        dragNode = getTransferredNode(drop_target_drag_event.getTransferable());
    }

    
    /**
     * Preview the insertion while dragging over the tree.
     * <p>
     * Paints the ghost image when custom drag images are not supported, selects the target
     * path if it accepts children (starting the hover timer), or otherwise paints an insertion
     * caret. Rejects the drag if it would create a cycle.
     * 
     * @param drop_target_drag_event
     *            Defines the drop target drag event according to the Java DnD spec.
     */
    public void dragOver(DropTargetDragEvent drop_target_drag_event) {
        Point current_point = drop_target_drag_event.getLocation();
        // The closest path is used, so pointing below the last row still targets that row. A null
        // path here means the tree has no rows.
        TreePath tree_path =
            getClosestPathForLocation(current_point.x, current_point.y);
        if (tree_path == null) {
            drop_target_drag_event.rejectDrag();
            return;
        }
        DefaultMutableTreeNode drop_target_node =
            (DefaultMutableTreeNode)tree_path.getLastPathComponent();

        // Draws straight onto the screen outside the normal paint cycle. Anything drawn here is
        // removed by repainting that area.
        Graphics2D g2 = (Graphics2D)getGraphics();

        // Retract the old drop position.
        if (!DragSource.isDragImageSupported()) {
            // The previous ghost area is repainted immediately so the old image is erased before
            // the new one is drawn.
            paintImmediately(ghostRectangle.getBounds());

            ghostRectangle.setRect(current_point.x - pointOffset.x,
                current_point.y - pointOffset.y,
                (ghostImage == null) ? 0 : ghostImage.getWidth(),
                (ghostImage == null) ? 0 : ghostImage.getHeight());

            if (ghostImage != null) {
                g2.drawImage(ghostImage, AffineTransform.getTranslateInstance(
                    ghostRectangle.getX(), ghostRectangle.getY()), null);
            }
        } else {
            // When the platform draws the drag image itself, only the caret has to be erased.
            paintImmediately(caretRectangle.getBounds());
        }

        Rectangle path_rectangle = getPathBounds(tree_path);

        if (drop_target_node.getAllowsChildren()) {
            // The hover timer restarts only when the target path changes, so a steady hover over
            // one folder lets it fire.
            if (tree_path != lastPath) {
                lastPath = tree_path;
                hoverTimer.restart();
            }

            // Select the drop target. This shows the user exactly where the drop will be.
            setSelectionPath(tree_path);
        } else {
            hoverTimer.stop();
            lastPath = tree_path;
          
            // If folder will not accept children, use the caret.
            setSelectionPath(null);
            // A 1-pixel line across the full width just below the top of the target row. It marks
            // insertion before that node, which is where drop() puts it.
            caretRectangle.setRect(0, (path_rectangle.y + 1), getWidth(), 1);
            g2.setColor(Color.BLACK);
            g2.fill(caretRectangle);
            // The ghost area is widened to cover the caret, so the next erase of the ghost also
            // clears the caret.
            ghostRectangle = ghostRectangle.createUnion(caretRectangle);
        }
        g2.dispose();

        // Prevent cycles by not allowing drop if one target node is an ancestor of the other.
        if (drop_target_node.isNodeAncestor(dragNode)) {
            drop_target_drag_event.rejectDrag();
        } else {
            drop_target_drag_event.acceptDrag(drop_target_drag_event.getDropAction());
        }
    }


    /**
     * The drag point has left the actual tree. Get rid of the ghost image.
     * 
     * {@inheritDoc}
     */
    public void dragExit(DropTargetEvent drop_target_event) {       
        if (!DragSource.isDragImageSupported()) {
            repaint(ghostRectangle.getBounds());
        } else {
            repaint(caretRectangle.getBounds());
        }
    }

    /**
     * Drop the transferred node and rebuild the tree. First, make sure we can accept the drop. Then
     * get the selected path and set up required objects so we can add the dragged node into this
     * new position. Make sure this does not result in cycle, if so, reject the drop. Accept or
     * reject the drop action. Lastly, update the model structure.
     * 
     * @param drop_target_drop_event
     *            DropTargetDropEvent that describes the event.
     */
    public void drop(DropTargetDropEvent drop_target_drop_event) {
        // Stopped first so a pending expand or collapse cannot fire after the drop.
        hoverTimer.stop();

        if (isEditing()) {
            cancelEditing();
        }

        // The node that is moved is the one the drop carries, which may come from another tree.
        dragNode = getTransferredNode(drop_target_drop_event.getTransferable());
        if (dragNode == null) {
            drop_target_drop_event.rejectDrop();
            return;
        }
        
        DefaultMutableTreeNode drop_target_node = null;
        int drop_target_insertion_index = 0;
        Point drop_target_point = drop_target_drop_event.getLocation();
        TreePath tree_path =
            getClosestPathForLocation(drop_target_point.x, drop_target_point.y);

        if (tree_path != null) {
            drop_target_node = (DefaultMutableTreeNode)
                tree_path.getLastPathComponent();
        } else {
            drop_target_node = (DefaultMutableTreeNode)treeModel.getRoot();
        }

        if (drop_target_node != null) {
            // A node that takes no children receives the drop at its own index in its parent, that
            // is, just before it.
            if (!drop_target_node.getAllowsChildren()) {
                DefaultMutableTreeNode parent_of_drop_target_node =
                    (DefaultMutableTreeNode)drop_target_node.getParent();

                // A childless-only root, or a parent that does not accept children, leaves nowhere
                // to insert.
                if ((parent_of_drop_target_node == null) ||
                    !parent_of_drop_target_node.getAllowsChildren()) {
                    drop_target_drop_event.rejectDrop();
                    return;
                }

                drop_target_insertion_index =
                    parent_of_drop_target_node.getIndex(drop_target_node);
                if (parent_of_drop_target_node.isNodeChild(dragNode)
                    && (parent_of_drop_target_node.getIndex(dragNode) < drop_target_insertion_index)) {
                    drop_target_insertion_index--;
                }
                drop_target_node = parent_of_drop_target_node;
            } else if (dragNode.getParent() != drop_target_node) {
                // Coming from another parent, the node is appended as the last child.
                drop_target_insertion_index = drop_target_node.getChildCount();
            } else {
                // Coming from the same parent, the count shrinks by one when the node is removed
                // first. With 4 children, including dragNode, index 3 is the end after removal.
                drop_target_insertion_index =
                    drop_target_node.getChildCount() - 1;
            }
        }

        Transferable transferred_node = drop_target_drop_event.getTransferable();

        if (transferred_node.isDataFlavorSupported(
            TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {

            // Prevent cycles by not allowing drop if one target node is an 
            // ancestor of the other.
            if (!drop_target_node.isNodeAncestor(dragNode)) {              
                // The drop is accepted before the model is changed.
                drop_target_drop_event.acceptDrop(DnDConstants.ACTION_MOVE);

                DefaultTreeModel tree_model = (DefaultTreeModel)getModel();

                if (dragNode.getParent() != null) {
                    // Removing through the model fires the removal event, so every view of the
                    // model updates.
                    tree_model.removeNodeFromParent(dragNode);
                }

                tree_model.insertNodeInto(dragNode, drop_target_node,
                    drop_target_insertion_index);

                tree_model.nodeChanged(dragNode);

                // Reports success to the drag source.
                drop_target_drop_event.getDropTargetContext().dropComplete(true);
            } else {
                drop_target_drop_event.rejectDrop();
            }
        } else {
            drop_target_drop_event.rejectDrop();
        }
    }

    /**
     * Returns the node a TransferableTreeNode carries, or null for any other transferable. The
     * non-serialized flavor gives the node itself rather than a copy.
     */
    private DefaultMutableTreeNode getTransferredNode(Transferable transferable) {
        try {
            return (DefaultMutableTreeNode)((TreePath)transferable.getTransferData(
                TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR_NON_SERIALIZED)).getLastPathComponent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calculate the amount to scroll when Autoscroll is enabled.
     * 
     * @param current_point
     *            Current point in the tree that auto scroll is requested.
     */
    public void autoscroll(Point current_point) {
        TreePath tree_path =
            getClosestPathForLocation(current_point.x, current_point.y);
        
        int row_index = getRowForPath(tree_path);
        Rectangle outer_rect = getBounds();

        // We are decreasing here because we are scrolling up.
        if ((current_point.y + outer_rect.y) <= AUTOSCROLL_MARGIN) {       
            // Clamped at row 0. A missing row (-1) also becomes 0.
            row_index = (row_index <= 0) ? 0 : (row_index - 1);
        } else { // We are increasing here because we are scrolling down.
            row_index =
                (row_index < (getRowCount() - 1)) ? (row_index + 1)
                    : row_index;
        }

        scrollRowToVisible(row_index);
    }

    /**
     * Returns an insets object that tells the Auto scroll service the boundaries that should
     * trigger autoscroll events.
     * 
     * @return An insets object with the top, left, bottom and right distances that should
     *         trigger autoscroll events.
     * 
     */
    public Insets getAutoscrollInsets() {
        Rectangle outer_rect = getBounds();
        // The parent's bounds are taken as the visible area. With the viewport at (0, 0) sized
        // 300×400 and the tree at (0, -200) sized 300×1000, top = 212 and bottom = 412. These are
        // the tree areas that lie within 12 pixels of the visible edges or beyond them.
        Rectangle inner_rect = getParent().getBounds();
       
        int top = inner_rect.y - outer_rect.y + AUTOSCROLL_MARGIN;
        int left = inner_rect.x - outer_rect.x + AUTOSCROLL_MARGIN;
        int bottom = outer_rect.height - inner_rect.height - inner_rect.y + outer_rect.y
            + AUTOSCROLL_MARGIN;
        int right = outer_rect.width - inner_rect.width - inner_rect.x + outer_rect.x
            + AUTOSCROLL_MARGIN;      
        
        return new Insets(top, left, bottom, right);
    }

    /**
     * Stops the hover timer and detaches the transfer handler, drag gesture recognizer and drop
     * target from this tree.
     */
    public void dispose() {       
        if (hoverTimer != null) {
            // The listener is removed and the timer stopped, so no toggle can fire on a disposed
            // tree.
            hoverTimer.removeActionListener(timerAction);
            hoverTimer.stop();
            hoverTimer = null;
            timerAction = null;
        }
        
        setTransferHandler(null);
      
        if (dragGestureRecognizer != null) {
            // Detaching the component removes the recognizer's mouse listeners from this tree.
            // After dispose(), setDragEnabled() must not be called, because the recognizer is
            // null.
            dragGestureRecognizer.setComponent(null);
            dragGestureRecognizer.removeDragGestureListener(this);
            dragGestureRecognizer = null;
        }
        
        if (dropTarget != null) {
            // Detaching the component drops the target's registration with this tree.
            dropTarget.setComponent(null);
            dropTarget.removeDropTargetListener(this);
            dropTarget = null;
        }
        
        // Runs last, after all drag and drop wiring is released.
        Disposer.defaultDispose(this);
    }
}
