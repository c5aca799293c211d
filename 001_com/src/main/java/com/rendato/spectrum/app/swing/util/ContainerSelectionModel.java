package com.rendato.spectrum.app.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * This class is used to manage mouse selections for containers.  To use it,
 * create an instance, passing your container into its constructor.
 * That's all.
 *
 */
public class ContainerSelectionModel extends DefaultListSelectionModel implements MouseInputListener {

    private static final long serialVersionUID = 1L;
    private static final int CHANGE_SELECTION = 1;
    private static final int EXTEND_SELECTION = 2;

    ////////////////////////////////////////////////////////////////////
    //                             INSTANCE DATA MEMBERS
    //

    // Private members
    private boolean selectedOnPress;

    // The managed container, held weakly
    private WeakReference containerRef;

    // Child components of the container, in container order
    private ArrayList compList;

    ////////////////////////////////////////////////////////////////////
    //                               INNER CLASSES
    //
    private class IncrementLeadSelectionAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        protected int amount;
        protected int selectionType;

        protected IncrementLeadSelectionAction(String name, int type, int amount) {
            super(name);
            this.amount = amount;
            this.selectionType = type;
        }

        /**
         * Returns the next index to select, used by the subclasses.
         */
        protected int getNextIndex(JComponent c) {
            if (c == null) {
                return -1;
            }

            // With no lead, the first or last child is chosen by the sign of amount. Otherwise the
            // result may fall outside the children and is filtered by the caller.
            int index = ContainerSelectionModel.this.getLeadSelectionIndex();
            int size = c.getComponentCount();
            if (index == -1) {
                if (size > 0) {
                    if (this.amount > 0) {
                        index = 0;
                    } else {
                        index = size - 1;
                    }
                }
            } else {
                index += this.amount;
            }
            return index;
        }

        /**
         * Scrolls the child component at the given index into view. Does not change the selection.
         */
        protected void ensureIndexIsVisible(JComponent c, int index) {
            // Child bounds are in the container's coordinates, which scrollRectToVisible expects.
            c.scrollRectToVisible(c.getComponent(index).getBounds());
        }

        /**
         * Moves the lead selection index. If there is no lead, the first or last child is used,
         * depending on the direction; otherwise the lead is moved by the configured amount.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            // The source is expected to be the JComponent the key binding is registered on.
            JComponent c = (JComponent) e.getSource();
            int index = getNextIndex(c);

            // only change something if there's valid row index
            if (index >= 0 && index < c.getComponentCount()) {

                // Update the selection
                if (this.selectionType == EXTEND_SELECTION) {
                    // Extending moves only the lead. Unknown selection types behave the same way.
                    setLeadSelectionIndex(index);
                } else if (this.selectionType == CHANGE_SELECTION) {
                    setSelectionInterval(index, index);
                } else {
                    setLeadSelectionIndex(index);
                }

                // make sure the row is visible
                ensureIndexIsVisible(c, index);
            }
        }
    }

    // Selects the first child component
    private class HomeAction extends IncrementLeadSelectionAction {

        private static final long serialVersionUID = 1L;

        protected HomeAction(String name, int type) {
            // The amount is unused because getNextIndex is overridden.
            super(name, type, -1);
        }

        @Override
        protected int getNextIndex(JComponent c) {
            return 0;
        }
    }

    // Selects the last child component
    private class EndAction extends IncrementLeadSelectionAction {

        private static final long serialVersionUID = 1L;

        protected EndAction(String name, int type) {
            super(name, type, -1);
        }

        @Override
        protected int getNextIndex(JComponent c) {
            return c.getComponentCount() - 1;
        }
    }

    private class SelectAllAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        SelectAllAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            JComponent c = (JComponent) e.getSource();

            // get size of model, select all
            int size = c.getComponentCount();
            if (size > 0) {
                // In single selection mode an existing selection is left unchanged.
                if (ContainerSelectionModel.this.getSelectionMode() == SINGLE_SELECTION) {
                    // if single selection, set selection to the first row if there is not a row currently selected
                    if (ContainerSelectionModel.this.getMinSelectionIndex() == -1) {
                        ContainerSelectionModel.this.setSelectionInterval(0, 0);
                    }
                } else {
                    // select all rows
                    ContainerSelectionModel.this.setSelectionInterval(0, size - 1);
                }
            }
        }
    }

    /**
     * Constructs the selection model for the specified container. The child
     * components of the container are treated as the rows of the selection.
     *
     * @param container          - The container whose children shall be selectable
     * @param selectionCompIndex - Index of a sub-component within each child that also
     *                           receives the mouse listeners, or negative for none
     */
    public ContainerSelectionModel(JComponent container, int selectionCompIndex) {

        compList = new ArrayList();

        containerRef = new WeakReference(container);
        container.addContainerListener(new ContainerListener() {

            @Override
            public void componentAdded(ContainerEvent e) {

                Component c = e.getChild();

                // add the listener as a mouse and mouse motion listener
                c.addMouseListener(ContainerSelectionModel.this);
                c.addMouseMotionListener(ContainerSelectionModel.this);

                // keep track of component position for easy removal
                int row = ComponentUtils.getComponentIndex(e.getContainer(), c);
                // The child is inserted at its container index so compList stays in the
                // container's order.
                compList.add(row, c);

                // add to the selection component too.
                if (selectionCompIndex >= 0 && c instanceof Container) {
                    Container contr = (Container) c;
                    if (contr.getComponentCount() > selectionCompIndex) {
                        contr.getComponent(selectionCompIndex).addMouseListener(ContainerSelectionModel.this);
                        contr.getComponent(selectionCompIndex).addMouseMotionListener(ContainerSelectionModel.this);
                    }
                }
            }

            @Override
            public void componentRemoved(ContainerEvent e) {

                Component c = e.getChild();

                // remove listener
                c.removeMouseListener(ContainerSelectionModel.this);
                c.removeMouseMotionListener(ContainerSelectionModel.this);

                // remove from the selection component too.
                if (selectionCompIndex >= 0 && c instanceof Container) {
                    Container contr = (Container) c;
                    if (contr.getComponentCount() > selectionCompIndex) {
                        contr.getComponent(selectionCompIndex).removeMouseListener(ContainerSelectionModel.this);
                        contr.getComponent(selectionCompIndex).removeMouseMotionListener(ContainerSelectionModel.this);
                    }
                }

                // remove from selection
                int row = getCompIndex(c);
                if (row >= 0) {
                    compList.remove(row);
                    // Later selected indices shift down by one to stay aligned with the remaining
                    // children.
                    removeIndexInterval(row, row);
                }
            }
        });

        /*
         * Key actions for lists - same as default impl in BasicListUi, but handled the operations I need.
         */
        Action[] actions =
                {new IncrementLeadSelectionAction("selectPreviousRow", CHANGE_SELECTION,  -1),
                        new IncrementLeadSelectionAction("selectPreviousRowExtendSelection", EXTEND_SELECTION, -1),
                        new IncrementLeadSelectionAction("selectNextRow", CHANGE_SELECTION, 1),
                        new IncrementLeadSelectionAction("selectNextRowExtendSelection", EXTEND_SELECTION, 1),
                        new HomeAction("selectFirstRow", CHANGE_SELECTION),
                        new HomeAction("selectFirstRowExtendSelection", EXTEND_SELECTION),
                        new EndAction("selectLastRow", CHANGE_SELECTION),
                        new EndAction("selectLastRowExtendSelection", EXTEND_SELECTION),
                        new SelectAllAction("selectAll")};

        /*
         * Key mappings used for the container
         */
        KeyStroke[] keyStrokes =
                {KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                        KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
                        KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
                        KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_MASK),
                        KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK)};

        // The keys are bound for when focus is anywhere inside the container.
        ComponentUtils.addActionMappings(container, keyStrokes, actions);
    }

    private int getCompIndex(Object c) {
        int index = -1;
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i) == c) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the JComponent associated with this ContainerSelectionModel instance.
     */
    protected JComponent getContainer() {
        return (JComponent) containerRef.get();
    }

    /**
     * Accepts a direct child or a component one level below one. Anything deeper gives -1.
     */
    private int getComponentIndex(JComponent container, Component c) {
        if (c.getParent() == container) {
            return ComponentUtils.getComponentIndex(container, c);
        } else if (c.getParent() != null) {
            return ComponentUtils.getComponentIndex(container, c.getParent());
        }
        return -1;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // A consumed press defers selection to the release, which then selects instead.
        if (e.isConsumed()) {
            selectedOnPress = false;
        } else {
            selectedOnPress = true;
            adjustFocusAndSelection(e);
        }
    }

    private void adjustFocusAndSelection(MouseEvent e) {

        JComponent container = getContainer();
        if (container == null) {
            return;
        }

        // Needs a left click
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        Component c = (Component) e.getSource();

        // Force focus
        if (!c.hasFocus()) {
            // Focusing the clicked child keeps the container's key bindings active.
            c.requestFocus();
        }

        // Figure out what row this is
        int row = getComponentIndex(container, c);
        if (row == -1) {
            return;
        }
        // The selection stays adjusting from press until release, so listeners can wait for the
        // final value.
        boolean adjusting = (e.getID() == MouseEvent.MOUSE_PRESSED);
        setValueIsAdjusting(adjusting);

        // The anchor index to use
        int anchorIndex = getAnchorSelectionIndex();

        // Adjust selection
        if (e.isControlDown()) {
            if (isSelectedIndex(row)) {
                removeSelectionInterval(row, row);
            } else {
                addSelectionInterval(row, row);
            }
        } else if (e.isShiftDown() && anchorIndex != -1) {
            setSelectionInterval(anchorIndex, row);
        } else {
            setSelectionInterval(row, row);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        JComponent container = getContainer();
        if (container == null) {
            return;
        }

        // Ignore consumed events
        if (e.isConsumed()) {
            return;
        }

        // Needs a left click and no modifiers
        if ((!SwingUtilities.isLeftMouseButton(e)) || (e.isShiftDown()) || (e.isControlDown())) {
            return;
        }

        // Figure out what row this is
        int row = -1;
        // The point is converted into container coordinates, and the deepest component under it is
        // mapped back to its row.
        Component c = container.findComponentAt(SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), container));
        if (c != null) {
            row = getComponentIndex(container, c);
        }
        if (row == -1) {
            return;
        }
        container.scrollRectToVisible(container.getComponent(row).getBounds());

        // The anchor index to use when doing mouse dragging.
        int anchorIndex = getAnchorSelectionIndex();
        if (anchorIndex != -1) {
            // Dragging always extends from the anchor and replaces any previous selection.
            setSelectionInterval(anchorIndex, row);
        } else {
            setSelectionInterval(row, row);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // Only a left release ends the adjusting state that a left press began.
        if (selectedOnPress) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            setValueIsAdjusting(false);
        } else {
            adjustFocusAndSelection(e);
        }
    }
}
