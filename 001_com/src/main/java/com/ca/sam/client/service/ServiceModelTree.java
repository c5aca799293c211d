/*
 * A JTree of service-model nodes that can start drags of its selected CI nodes and shows an HTML
 * tooltip for CI nodes. The constructor registers a gesture recognizer. Its inner listener checks
 * the selection, wraps it in a SimpleSelection and starts the drag with this tree as the
 * DragSourceListener, so the drag methods below set the cursor. The dragged data is built only
 * when a drop target asks for it, from the tree's selection at that moment. clear() drops the
 * browse tab references held here and in the gesture listener, and after that the tooltip shows no
 * connector rows.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ServiceModelTree extends JTree  implements DragSourceListener {
    private static final long serialVersionUID = 1L;

    /**
     * Domain passed with each connector ID when the tooltip resolves connector names.
     */
    private final long domainID;

    /**
     * Supplies the drag payload and gates the tooltip's connector rows; clear() sets it to null.
     */
    private CISelectionProvider browseTab;

    private TreeDragGestureListener tdgListener;

    public ServiceModelTree(TreeModel model, DataFlavor[] dataFlavors,
                            int iSelMode, long domainID, BrowseTabPanel browseTab) {
        super(model);
        this.domainID = domainID;
        this.browseTab = browseTab;
        // The caller's selection mode decides whether a drag can carry one node or several.
        getSelectionModel().setSelectionMode(iSelMode);
        ((DefaultTreeModel) getModel()).setAsksAllowsChildren(true);

        //enable drag in tree
        DragSource dragSource = DragSource.getDefaultDragSource();
        // The tree itself is passed as the DragSourceListener, so every drag it starts reports
        // back to dragEnter, dragOver and dragExit in this class.
        tdgListener = new TreeDragGestureListener(this, dataFlavors, browseTab);
        // COPY_OR_MOVE lets the drag offer both actions; the listener runs once the platform
        // recognizes the gesture on this tree.
        dragSource.createDefaultDragGestureRecognizer(
                this, DnDConstants.ACTION_COPY_OR_MOVE, tdgListener);
    }

    /**
     * Breaks the links to the browse tab so that neither this tree nor its gesture listener holds
     * it any longer.
     */
    protected void clear() {
        tdgListener.clear();
        browseTab = null;
    }

    /**
     * DataFlavor equality ignores the presentable name, so this flavor and TEMPLATE_FLAVOR, built
     * from the same class, match each other in isDataFlavorSupported.
     */
    public final static DataFlavor CITNODE_FLAVOR =
            new DataFlavor(
                    CITreeNode.class,
                    "CI Tree Node"
            );

    public final static DataFlavor TEMPLATE_FLAVOR =
            new DataFlavor(
                    CITreeNode.class,
                    "Template"
            );

    /**
     * Turns a recognized drag gesture into a drag of the current selection, carrying the flavors
     * given to the tree's constructor.
     */
    private class TreeDragGestureListener implements DragGestureListener {

        DataFlavor[] dataFlavors;
        DragSourceListener dsl;
        BrowseTabPanel browseTab;

        public TreeDragGestureListener(
                DragSourceListener dsl,
                DataFlavor[] flavors, BrowseTabPanel btp) {
            this.dsl = dsl;
            dataFlavors = flavors;
            browseTab = btp;
        }

        protected void clear() {
            dsl = null;
            dataFlavors = null;
            browseTab = null;
        }

        public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
            JTree tree = ((JTree) dragGestureEvent.getComponent());
            TreePath[] paths = tree.getSelectionPaths();
            // A drag starts only from a non-empty selection that LocTreePopupMenu.pathHasCI
            // accepts.
            if (paths == null || !LocTreePopupMenu.pathHasCI(paths))
                return;
            // A second check also needs at least one selected path ending in a CITreeNode whose
            // isSelected() is false; otherwise the gesture is ignored.
            boolean hasCI = false;
            for (int i = 0; i < paths.length; i++) {
                Object lastPathComp = paths[i].getLastPathComponent();
                if ((lastPathComp instanceof CITreeNode)
                        && (!((CITreeNode) lastPathComp).isSelected())) {
                    hasCI = true;
                    break;
                }
            }
            if (hasCI) {

                // dsl is the tree that created this listener, so the transferable reads its
                // selection from that tree.
                SimpleSelection selection =
                        new SimpleSelection(dataFlavors, browseTab, ((JTree) dsl));

                //begin the drag!
                dragGestureEvent.startDrag(
                        DragSource.DefaultMoveNoDrop,
                        selection,
                        dsl);
            }
        }
    }

    /**
     * Transferable whose payload is built lazily: the flavors are fixed when the drag starts, but
     * the browse tab is asked for the selection list only when a drop target calls
     * getTransferData.
     */
    class SimpleSelection implements Transferable {
        protected DataFlavor[] flavors;
        CISelectionProvider browseTab;
        JTree tree;

        public SimpleSelection(DataFlavor[] flavors, BrowseTabPanel btp, JTree tree) {
            this.flavors = flavors;
            browseTab = btp;
            this.tree = tree;
        }


        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor f) {
            // Tests membership with DataFlavor.equals, so a flavor is supported when it matches
            // any entry of the constructor's array.
            return Arrays.asList(flavors).contains(f);
        }

        public Object getTransferData(DataFlavor f)
                throws UnsupportedFlavorException {
            if (isDataFlavorSupported(f)) {
                // The subitems preference is read on every request, defaults to false, and is
                // passed on to decide whether the built list includes subitems.
                boolean bInclSubitems = TopoPref.getBooleanPref(TopoPref.Item.dnd_subitems,
                        5, false);
                return browseTab.buildSelectionList(tree, bInclSubitems);
            }
            throw new UnsupportedFlavorException(f);
        }
    }

    /**
     * MOVE is tested before COPY, so a combined action such as ACTION_COPY_OR_MOVE (3, where MOVE
     * is 2 and COPY is 1) shows the move cursor. ACTION_NONE (0) shows the no-drop cursor.
     */
    public void dragEnter(DragSourceDragEvent dsde) {
        DragSourceContext context = dsde.getDragSourceContext();
        int dropAction = dsde.getDropAction();

        if ((DnDConstants.ACTION_MOVE & dropAction) != 0) {
            context.setCursor(DragSource.DefaultMoveDrop);
        } else if ((DnDConstants.ACTION_COPY & dropAction) != 0) {
            context.setCursor(DragSource.DefaultCopyDrop);
        } else {
            context.setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * Repeats the dragEnter cursor choice on every motion event, so the cursor follows the drop
     * action while the pointer moves.
     */
    public void dragOver(DragSourceDragEvent dsde) {
        DragSourceContext context = dsde.getDragSourceContext();
        int dropAction = dsde.getDropAction();

        if ((DnDConstants.ACTION_MOVE & dropAction) != 0) {
            context.setCursor(DragSource.DefaultMoveDrop);
        } else if ((DnDConstants.ACTION_COPY & dropAction) != 0) {
            context.setCursor(DragSource.DefaultCopyDrop);
        } else {
            context.setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * No cursor change here; the next dragOver call picks up the new drop action.
     */
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Leaving a drop target restores the no-drop cursor that the drag starts with.
     */
    public void dragExit(DragSourceEvent dse) {
        DragSourceContext context = dse.getDragSourceContext();
        context.setCursor(DragSource.DefaultMoveNoDrop);
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }


    /**
     * One HTML table row with a bold, right-aligned property name and then its value;
     * MessageFormat fills {0} and {1}.
     */
    static final String PROP_TTIP_LINE_FMT =
            "<tr><td align=right><b>{0}</b></td><td>{1}</td></tr>";

    @Override
    public String getToolTipText(MouseEvent evt) {
        // A point over no row gets no tooltip, which also keeps a null path out of the code below.
        if (getRowForLocation(evt.getX(), evt.getY()) == -1) {
            return null;
        }

        TreePath curPath = getPathForLocation(evt.getX(), evt.getY());

        DefTreeNode node = (DefTreeNode) curPath.getLastPathComponent();
        // Nodes that are not CITreeNode keep this null and so show no tooltip.
        String ttip = null;
        if (node instanceof CITreeNode) {
            CITreeNode cit = (CITreeNode) node;
            long ciID = 0x3fffffffffffL & cit.getCiData().ciID;
            ttip = "<html><table border=0>";
            // The ID row appears only when DebugLog.DEBUG_MIN is set, and the device row appears
            // only when the CI has a device ID.
            if (DebugLog.DEBUG_MIN)
                ttip +=
                        formatTTipLine(ResourceManager.getString(getClass(), "Ciid"), ciID);
            if (cit.getCiData().deviceID != null)
                ttip +=
                        formatTTipLine(ResourceManager.getString(getClass(), "Device"),
                                cit.getCiData().deviceID);
            // Connector rows need the browse tab. The first row's label carries the connector
            // count, and later rows get a non-breaking space. With three connectors, the formatted
            // Source label appears once beside the first of three name rows.
            if (cit.getCiData().connectorIDs != null && browseTab != null) {
                boolean bIsNextLine = false;
                for (int connectorID : cit.getCiData().connectorIDs) {
                    String strName =
                            bIsNextLine ?
                                    "&nbsp;" :
                                    ResourceManager.formatString(getClass(),
                                            "Source",
                                            new Object[]{Integer.valueOf(cit.getCiData().connectorIDs.length)});
                    ttip =
                            ttip + formatTTipLine(strName,
                                    BrowseTabPanel.getMDRName(connectorID, domainID));
                    bIsNextLine = true;
                }
            }
            ttip += "</table></html>";
        }
        return ttip;
    }

    /**
     * MessageFormat formats number arguments with the locale's grouping, so a CI ID of 1234567
     * shows as 1,234,567 in an English locale.
     */
    private String formatTTipLine(String propName, Object propVal) {
        return MessageFormat.format(PROP_TTIP_LINE_FMT, propName, propVal);
    }

    @Override
    public JToolTip createToolTip() {
        // Use the drop shadow tooltip under the Windows look and feel, otherwise use default.
        return ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName())) ? new JDropShadowTooltip() : super
                .createToolTip();
    }
}
