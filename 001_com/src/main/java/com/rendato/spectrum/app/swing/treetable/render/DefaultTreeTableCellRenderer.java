package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JDragNDropTreeTable;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Renders the tree column of a JTreeTable as one component. From left to right it draws dotted
 * tree lines for each ancestor level, an optional quick expander, the node icon, the text and a
 * child count annotation. The lines, expander and icon each take a slot maxSubCompWidth pixels
 * wide.
 */
public class DefaultTreeTableCellRenderer extends DefaultTableCellRenderer implements TreeTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and filled in place by getInsets, so it must only be used on the
     * event dispatch thread.
     */
    private static Insets paintViewInsets = new Insets(0,0,0,0);

    /**
     * Gap in pixels before the node text. getPreferredSize and paintTextForCurrentNode also add it
     * after the text.
     */
    private static final int TEXT_GAP = 5;
    /**
     * Gap in pixels between the text and the child count annotation.
     */
    private static final int COUNT_ANN_GAP = 2;

    /** Draw a line that shows the relationship between parents and children */
    private boolean drawTreeLines = true;

    /** Default stroke to use for drawing tree lines */
    protected static Stroke DEFAULT_LINE_STROKE =
        new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                        10.0f, new float[] {1.0f, 1.0f}, 0.0f);

    /** Max width of the icons and quick tree column expander */
    protected int maxSubCompWidth     = 0;

    /** Renderer for the text compent */
    protected JLabel textLabel        = new JLabel();

    /** Renderer for the child count annotation component */
    protected JLabel countAnnLabel = new JLabel();

    /** Stroke to use for drawing tree lines */
    protected Stroke lineStroke   = DEFAULT_LINE_STROKE;

    /**
     * Per-cell state set by getTreeTableCellRendererComponent and read later by getPreferredSize,
     * paintComponent and getToolTipText. currentPath and treeTableModel start out null, so those
     * methods need a configure call first.
     */
    protected TreePath                 currentPath;
    protected AttributeTreeTableModel  treeTableModel;
    protected int                      visibleRow;
    protected boolean                  rootVisible;
    protected boolean                  showRootQuickIcon = false;
    protected boolean                  isExpanded;
    protected boolean                  isLeaf;

    /** If the node being renderered is being dropped on it's location is different
     * and it's rendering has to made accordingly */
    protected boolean isDropCell;

    // common rendering resources
    protected transient Icon closedIcon;
    protected transient Icon leafIcon;
    protected transient Icon openIcon;
    protected transient Icon expandedIcon;
    protected transient Icon collapsedIcon;

    private Color unselectedForeground;
    private Color unselectedBackground;
    private Color hashColor;
    private Color fontColor;

    /**
     * Bounds of the last configured cell; getToolTipText compares its width with the estimated
     * text width.
     */
    protected Rectangle cellRect;

    /**
     * Creates a default tree table cell renderer
     */
    public DefaultTreeTableCellRenderer() {
    }

     /**
      * Used by clone. Colors, icons, slot width, stroke and the line flag are shared by reference.
      * Per-cell state is not carried over, and the new instance gets its own fresh labels from the
      * field initializers.
      */
     protected DefaultTreeTableCellRenderer(DefaultTreeTableCellRenderer from) {
        // super setForeground and setBackground are used before our
        // constructor has been called from the defaultcellrender's
        // updateUI, so we may need to set the unselCol members of the clone.
        unselectedForeground = from.unselectedForeground;
        unselectedBackground = from.unselectedBackground;
        hashColor = from.hashColor;
        fontColor = from.fontColor;

        closedIcon = from.closedIcon;
        leafIcon = from.leafIcon;
        openIcon = from.openIcon;
        expandedIcon = from.expandedIcon;
        collapsedIcon = from.collapsedIcon;

        maxSubCompWidth = from.maxSubCompWidth;

        lineStroke = from.lineStroke;
        drawTreeLines = from.drawTreeLines;
    }

    /**
     * Clones this renderer.
     */
    public Object clone() {
        // Goes through the copy constructor rather than Object.clone, so the copy does not share
        // textLabel and countAnnLabel with this renderer.
        return new DefaultTreeTableCellRenderer(this);
    }

    /**
     * Resets the table cell renderer's UI to its unique UI delegate.
     */
    @Override
    public void updateUI() {
        // The superclass constructor also calls this, before this class's field initializers run.
        // The icon and hash color fields have no initializers, so the values set here survive
        // construction.
        super.updateUI();
        setLeafIcon(UIManager.getIcon("Tree.leafIcon"));
        setClosedIcon(UIManager.getIcon("Tree.closedIcon"));
        setOpenIcon(UIManager.getIcon("Tree.openIcon"));
        setExpandedIcon(UIManager.getIcon("Tree.expandedIcon"));
        setCollapsedIcon(UIManager.getIcon("Tree.collapsedIcon"));
        setHashColor(UIManager.getColor("Tree.hash"));
    }

    /**
     * Sets the tree table cell renderer component's foreground color.
     * @param c the foreground <code>Color</code> to set
     */
    public void setForeground(Color c) {
        super.setForeground(c);
        unselectedForeground = c;
    }

    /**
     * Sets the tree table cell renderer component's background color.
     * @param c the background <code>Color</code> to set
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        unselectedBackground = c;
    }


    /**
     * Only the height is used; it becomes the max width of the icons
     * and quick expander.
     * @param width ignored
     * @param height the new max sub component width
     */
    public void setSize(int width, int height) {
        // The component itself is not resized by this call; only the slot width changes.
        maxSubCompWidth = height;
    }

    public int getMaxSubCompWidth() {
        return maxSubCompWidth;
    }
    public boolean getShowRootQuickIcon() {
        return showRootQuickIcon;
    }

    /**
     * Returns the default open icon.
     * @return UIManager.getIcon("Tree.openIcon");  default open icon
     */
    public Icon getDefaultOpenIcon() {
        return UIManager.getIcon("Tree.openIcon");
    }

    /**
     * Returns the default closed icon.
     * @return UIManager.getIcon("Tree.closedIcon");  default closed icon
     */
    public Icon getDefaultClosedIcon() {
        return UIManager.getIcon("Tree.closedIcon");
    }

    /**
     * Returns the default leaf icon.
     * @return UIManager.getIcon("Tree.leafIcon");  default leaf icon
     */
    public Icon getDefaultLeafIcon() {
        return UIManager.getIcon("Tree.leafIcon");
    }

    /**
     * Sets whether or not to draw lines connecting the nodes
     * @param showTreeLines a flag for drawing lines
     */
    public void setShowTreeLines(boolean showTreeLines) {
        drawTreeLines = showTreeLines;
    }

    /**
     * Sets the icon used to represent non-leaf nodes that are expanded.
     * @param  newIcon node expanded icon
     */
    public void setOpenIcon(Icon newIcon) {
        openIcon = newIcon;
    }

    /** Gets the icon used to represent non-leaf nodes that are expanded. */
    public Icon getOpenIcon() {
        return openIcon;
    }

    /**
     * Sets the icon used to represent non-leaf nodes that are not expanded.
     * @param  newIcon node closed icon
     */
    public void setClosedIcon(Icon newIcon) {
        closedIcon = newIcon;
    }

    /** Gets the icon used to represent non-leaf nodes that are not expanded.*/
    public Icon getClosedIcon() {
        return closedIcon;
    }

    /** Sets the icon used to represent leaf nodes. */
    public void setLeafIcon(Icon newIcon) {
        leafIcon = newIcon;
    }

    /** Gets the icon used to represent leaf nodes. */
    public Icon getLeafIcon() {
        return leafIcon;
    }

    /** Gets the hash mark color */
    protected Color getHashColor(TreeTableNode node) {
        return hashColor;
    }

    /** Set the hash mark color */
    protected void setHashColor(Color color) {
        hashColor = color;
    }

    /** Gets the text color */
    protected Color getFontColor(TreeTableNode node) {
        return fontColor;
    }

    /** Sets the text color */
    protected void setFontColor(Color color) {
        fontColor = color;
    }

    /** Gets the icon for the node at this row as an instance of Icon */
    protected Icon getNodeIcon(TreeTableNode node, JTreeTable treeTable, boolean expanded, boolean leaf) {
        Icon returnIcon = null;

        if (leaf) {
            returnIcon = getLeafIcon();
        }
        else if (expanded) {
            returnIcon = getOpenIcon();
        }
        else {
            returnIcon = getClosedIcon();
        }
        return returnIcon;
    }

    /** Sets the icon used to represent node that is expanded. */
    public void setExpandedIcon(Icon newG) {
        expandedIcon = newG;
    }

    /** Gets the icon used to represent node that is expanded. */
    public Icon getExpandedIcon() {
        return expandedIcon;
    }

    /** Sets the icon used to represent node that is not expanded */
    public void setCollapsedIcon(Icon newG) {
        collapsedIcon = newG;
    }

    /** Gets the icon used to represent node that is not expanded */
    public Icon getCollapsedIcon() {
        return collapsedIcon;
    }

    /**
     * Configures the renderer based on the passed in components.
     * The value is set from messaging the tree table with
     * <code>convertValueToText</code>, which ultimately invokes
     * <code>toString</code> on <code>value</code>.
     * The foreground color is set based on the selection and the icon
     * is set based on the <code>isLeaf</code> and <code>expanded</code>
     * parameters.
     */

    public Component getTreeTableCellRendererComponent(JTreeTable treeTable, Object value,
                                                  boolean isSelected, boolean expanded,
                                                  boolean leaf, boolean hasFocus, int row, int column) {
        /** Get the max width of the icons */
        maxSubCompWidth = treeTable.getRowHeight();
        visibleRow      = row;
        rootVisible = treeTable.isRootVisible();
        isExpanded = expanded;
        isLeaf     = leaf;
        currentPath     = treeTable.getPathForRow(row);
        treeTableModel = (AttributeTreeTableModel)treeTable.getModel();
        TreeTableNode node = treeTableModel.getTreeTableNodeForPath(currentPath);

        // Reset on every call because one renderer serves all rows; otherwise a drop highlight
        // would stay on later rows.
        isDropCell = false;

        // detect if this is the drop location row or not
        if (treeTable instanceof JDragNDropTreeTable &&
            ((JDragNDropTreeTable)treeTable).getCurrentDropRow() == row) {

            isDropCell = true;
        }

        if (!isSelected && !isDropCell) {
            Color fgColor = (unselectedForeground != null) ? (unselectedForeground)
                : (treeTable.getForeground());
            super.setForeground(fgColor);
            // getFontColor takes the node, so an override can vary the color per node. The base
            // version returns the color stored just above.
            setFontColor(fgColor);
            textLabel.setForeground(getFontColor(node));

            Color bgColor = (unselectedBackground != null) ? (unselectedBackground)
                : (treeTable.getBackground());
            super.setBackground(bgColor);
            textLabel.setBackground(bgColor);

            countAnnLabel.setForeground(getFontColor(node));
            countAnnLabel.setBackground(bgColor);
        }
        else {

            Color fg = treeTable.getSelectionForeground();
            Color bg = null;

            if (isDropCell) {
                // The drop target row uses a brighter selection background so it differs from an
                // ordinary selected row.
                bg = treeTable.getSelectionBackground(true).brighter();
            }
            else {
                bg = treeTable.getSelectionBackground();
            }
            super.setForeground(fg);
            textLabel.setForeground(fg);

            super.setBackground(bg);
            textLabel.setBackground(bg);

            countAnnLabel.setForeground(fg);
            countAnnLabel.setBackground(bg);

        }

        setFont(treeTable.getFont());

        // Non-leaf text is bold; the count annotation always uses the plain table font.
        if (isLeaf) {
            textLabel.setFont(treeTable.getFont());
        }
        else {
            textLabel.setFont(treeTable.getFont().deriveFont(Font.BOLD));
        }

        countAnnLabel.setFont(treeTable.getFont());

        // A cell whose value is a TreeTableNode never gets the focus border.
        if (hasFocus && !(value instanceof TreeTableNode)) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

        String text = convertValueToText(value, isSelected, expanded, leaf, hasFocus, row, column);
        textLabel.setText(text);

        countAnnLabel.setText(getChildCountAnnText(node, leaf));

        textLabel.setEnabled(treeTable.isEnabled());
        countAnnLabel.setEnabled(treeTable.isEnabled());

        // paintIconsForCurrentNode reads getDisabledIcon when disabled and getIcon otherwise, so
        // this branch and that one must stay matched.
        if (!treeTable.isEnabled()) {
            setEnabled(false);
            setDisabledIcon(getNodeIcon(node, treeTable, expanded,leaf));
        }
        else {
            setEnabled(true);
            setIcon(getNodeIcon(node, treeTable, expanded, leaf));
        }
        setComponentOrientation(treeTable.getComponentOrientation());

        cellRect = treeTable.getCellRect(row, column, false);

        return this;
    }

    /**
     * Computes the width needed for the tree lines, icons, text and
     * child count annotation of the current node.
     */

    public Dimension getPreferredSize() {
        // Adds up the same steps paintComponent draws, measured with a null graphics; keep the two
        // in step. Example with a slot of 16, no insets, root hidden, no root expander, path
        // [root, A, B]: parent lines 16, expander and icon slots 48, text 40 plus gap 53,
        // annotation 20 plus gap 22, giving 115. The height is the current height.
        Dimension retDimension = null;
        Insets myInsets = getInsets();
        int currentX = 0;
        int minY = 0;
        int maxY = getHeight();
        int maxX = getWidth();

        if (myInsets != null) {
            currentX += myInsets.left;
            maxX -= myInsets.right;
        }
        /**
         * The paint helpers are called with a null graphics, so they only
         * measure the space taken by the tree lines and icons.
         */
        currentX = paintLinesForParentNodes(null, currentPath, currentX, minY, maxY);

        TreeTableNode currentNode = treeTableModel.getTreeTableNodeForPath(currentPath);
        currentX = paintIconsForCurrentNode(null, currentNode, currentX, minY, maxY);
        // Measured with the label's own font, which is bold for non-leaves.
        FontMetrics fm = textLabel.getFontMetrics(textLabel.getFont());
        String labelText = textLabel.getText();
        currentX += (labelText != null ? fm.stringWidth(labelText) : 0) + TEXT_GAP;

        AttributeTreeNode dataNode = currentNode.getDataNode();

        // Same condition as getChildCountAnnText and paintCountAnnForCurrentNode.
        if (!isLeaf && dataNode != null && dataNode.countAnnotationEnabled()) {
            fm = countAnnLabel.getFontMetrics(countAnnLabel.getFont());
            currentX += fm.stringWidth(countAnnLabel.getText()) + COUNT_ANN_GAP;
        }

        retDimension = new Dimension(currentX, getHeight());
        return retDimension;
    }

    protected void paintComponent(Graphics g) {

        // The background is filled by hand because the lines, icons and labels are drawn directly
        // rather than through the superclass paint.
        if (super.getBackground() != null) {
            g.setColor(super.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        Insets myInsets = getInsets();
        int currentX = 0;
        int minY = 0;
        int maxY = getHeight();
        int maxX = getWidth();

        if (myInsets != null) {
            currentX += myInsets.left;
            maxX -= myInsets.right;
        }

        // The dotted stroke applies only to the tree lines; it is restored before icons and text
        // are painted.
        Stroke saveStoke = ((Graphics2D)g).getStroke();

        if (lineStroke != null) {
            ((Graphics2D)g).setStroke(lineStroke);
        }

        /**
         * We paint the tree lines for the current path.
         * Note that while this component is of size XX x MAX_SUB_COMP_WIDTH (or maxSubCompWidth)
         * the lines are actually drawn form the middle of the fisrt
         * maxSubCompWidth/2 up to the middle of the last maxSubCompWidth.
         * Therefore, for the component used for the last child in each path it is possible
         * to have drawn lines to it from the previous iteration.
         */
        currentX = paintLinesForParentNodes(g, currentPath, currentX, minY, maxY);
        TreeTableNode currentNode = treeTableModel.getTreeTableNodeForPath(currentPath);
        paintLinesForCurrentNode(g, currentNode, currentX, minY, maxY);
        ((Graphics2D)g).setStroke(saveStoke);

        // Each later step runs only while room is left in the cell.
        if (currentX < maxX) {
            currentX = paintIconsForCurrentNode(g, currentNode, currentX, minY, maxY);
        }

        if (currentX < maxX) {
            currentX = paintTextForCurrentNode(g, currentNode, currentX, maxX, minY, maxY);
        }

        if (currentX < maxX) {
            paintCountAnnForCurrentNode(g, currentNode, currentX,maxX, minY, maxY);
        }
    }

    /**
     * Walks the path from the root, or from the first level below it when the root is hidden. Each
     * component is cast to AttributeTreeNode and mapped back to its TreeTableNode. With a null
     * graphics nothing is drawn and only the width is computed. Returns the x where the node's own
     * slots begin.
     */
    protected int paintLinesForParentNodes(Graphics g, TreePath currentPath, int currentX, int minY, int maxY) {
        int offset = 0;

        if (!rootVisible) {
            offset = 1;
        }

        int pathCount = currentPath.getPathCount();

        for (int i = offset; i < pathCount; i ++) {
            boolean directParent = false; // flag if the current path component is the direct parent

            if (i == pathCount -1) {
                directParent = true;
            }
            AttributeTreeNode nextTN = (AttributeTreeNode)currentPath.getPathComponent(i);
            TreeTableNode nextTTN = treeTableModel.getTreeTableNodeForPath(nextTN.getTreePath());
            paintLinesForParentNode(g, nextTTN, currentX, minY,maxY, directParent);

            // The last component, which is the node itself, takes no slot here. Index 0 takes none
            // unless the root expander is shown. Example: root visible, path [root, A, B] advances
            // one slot, for A only.
            if ((i < pathCount-1) && ((i != 0) || (showRootQuickIcon == true))) {
                currentX += maxSubCompWidth;
            }
        }
        return currentX;
    }

    /**
     * Draws the vertical line for one level in the middle of its slot. It runs the full row height
     * when previous has later siblings. For the last child it is drawn only at the direct parent
     * level, down to mid-row, forming the corner.
     */
    protected void paintLinesForParentNode(Graphics g,
                                           TreeTableNode previous,
                                           int currentX,
                                           int minY,
                                           int maxY,
                                           boolean directParent)
    {
        TreeTableNode parent = previous. getParent();

        if ((parent != null) && (g != null)) {
            g.setColor(getHashColor(parent));
        }

        // compute [midX, midY] - the midle point of the line
        int midY = (maxY + minY) / 2;
        int midX = currentX + maxSubCompWidth / 2;
        boolean paintLine = false; // to draw or not a line to the current parent node
        /**
         * If the parent is null we don't have anything to draw.
         * If the current parent is hiden (i.e. the root) but is the root and the path
         * is shown at once we don't have anything to draw too.
         */
        if ((parent == null) || ((!rootVisible) && (parent.getParent() == null))) {
            return;
        }

        int childCount = treeTableModel.getChildCount(parent);

        for (int i = 0; i < childCount; i++) {

            // Matched by identity, so the model must return the same instance the path refers to.
            if (treeTableModel.getChild(parent, i) == previous) {

                if (i < (childCount - 1)) {
                    paintLine = true;
                }
                else {

                    if (directParent) {
                        paintLine = true;
                        maxY = midY;
                    }
                }
                break;
            }
        }

        if (paintLine && drawTreeLines && (g != null)) {
            g.drawLine(midX, minY, midX, maxY);
        }
    }

    protected void paintLinesForCurrentNode(Graphics g,
                                            TreeTableNode currentNode,
                                            int currentX,
                                            int minY,
                                            int maxY)
    {
        // Unlike the other helpers, this one needs a non-null graphics; only paintComponent calls
        // it.
        g.setColor(getHashColor(currentNode));

        // compute [midX, midY] - the midle point of the line
        int midY = (maxY + minY) / 2;
        int startX, endX;

        // For a root without an expander, a short stub runs from the slot edge to its middle.
        // Otherwise the line runs from this slot's middle to the next slot's middle. Example: slot
        // 16 at x 32 runs from 40 to 56.
        if ((showRootQuickIcon == false) && (currentNode.getParent() == null)) {
            startX = currentX;
            endX   = currentX + maxSubCompWidth/2;
        }
        else {
            startX = currentX + maxSubCompWidth / 2;
            endX   = startX + maxSubCompWidth;
        }

        //draw horizontal line
        if (drawTreeLines) {
            g.drawLine(startX, midY, endX, midY);
        }

        // draw vertical line
        if (!isLeaf && isExpanded && drawTreeLines) {
            // The line drops from under the node icon to the bottom of the row, joining the first
            // child on the next row.
            g.drawLine(endX, midY, endX, maxY);
        }
    }

    /**
     * The expander slot is reserved whenever the node has a parent or the root expander is shown,
     * even with no icon in it. The icon slot is always reserved. The expander appears only for
     * non-leaves that have children.
     */
    protected int paintIconsForCurrentNode(Graphics g, TreeTableNode currentNode,
                                           int currentX, int minY, int maxY) {
        // First we paint the quick expander for the current component (if any)
        if ((showRootQuickIcon == true) || (currentNode.getParent() != null)) {
            Icon quickIcon = null;

            if ((isLeaf == false) && (currentNode.getChildCount() > 0)) {

                if (isExpanded) {
                    quickIcon = getExpandedIcon();
                }
                else {
                    quickIcon = getCollapsedIcon();
                }
            }

            if ((quickIcon != null) && (g != null)) {
                // Centered in the slot: a slot of 16 at x 32 with an icon 9 wide gives x 35.
                int iconX = (maxSubCompWidth - quickIcon.getIconWidth()) / 2 + currentX;
                int iconY = ((maxY - minY) - quickIcon.getIconHeight()) / 2 + minY;
                quickIcon.paintIcon(this, g, iconX, iconY);
            }
            currentX += maxSubCompWidth;
        }

        // Then we paint the icon of the current component (if any)
        Icon  nodeIcon = null;

        if (isEnabled()) {
            nodeIcon= getIcon();
        }
        else {
            nodeIcon = getDisabledIcon();
        }

        if ((nodeIcon != null) && (g != null)) {
            int iconX = (maxSubCompWidth - nodeIcon.getIconWidth()) / 2 + currentX;
            int iconY = ((maxY - minY) - nodeIcon.getIconHeight()) / 2 + minY;
            nodeIcon.paintIcon(this, g, iconX, iconY);
        }
        currentX += maxSubCompWidth;
        return currentX;
    }

    protected int paintTextForCurrentNode(Graphics g, TreeTableNode currentNode,
                                          int currentX, int maxX, int minY, int maxY) {
        // Now we paint the text for the component
        Graphics textG = g.create(currentX + TEXT_GAP, minY,
                                  maxX - currentX, maxY);
        // Sized to the room left after the gap, so JLabel shortens text that does not fit.
        textLabel.setSize(maxX - (currentX + TEXT_GAP),maxY);
        String textString = textLabel.getText();
        int textLength = 0;

        // The finally block disposes the child graphics even if painting throws.
        try {
            // We paint the text using the JLabel painting/coloring mechanism
            textLabel.paint(textG);
            FontMetrics fm = textG.getFontMetrics();

            if (textString != null)
                    textLength = fm.stringWidth(textString);
        }
        finally {
                textG.dispose();
        }

        return currentX + textLength + TEXT_GAP;
    }

    protected void paintCountAnnForCurrentNode(Graphics g, TreeTableNode currentNode,
                                               int currentX, int maxX, int minY, int maxY) {

        if (!isLeaf) {
            AttributeTreeNode dataNode = currentNode.getDataNode();

            if (dataNode != null && dataNode.countAnnotationEnabled()) {
                Graphics countAnnG = g.create(currentX + COUNT_ANN_GAP, minY,
                          maxX - currentX, maxY);
                countAnnLabel.setSize(maxX - (currentX + COUNT_ANN_GAP),maxY);

                try {
                   countAnnLabel.paint(countAnnG);
                }
                finally {
                    countAnnG.dispose();
                }
            }
        }
    }

    /**
     * A null value yields null text; getPreferredSize then counts the text width as zero.
     */
    public String convertValueToText(Object value,
                                     boolean isSelected, boolean expanded,
                                     boolean leaf, boolean hasFocus, int row, int column) {

        String retString = null;

        if (value != null) {
            retString = value.toString();
        }
        return retString;
    }

    // Returns the full text when it does not fit in the cell, otherwise the icon's tooltip
    public String getToolTipText(MouseEvent event) {
        String toolTipText = null;
        String labelText = textLabel.getText();
        String countText = countAnnLabel.getText();

        // Shows text plus count only when an estimate of the painted width exceeds the cell width.
        // With no text, the icon's tooltip from ImageMap is used instead.
        if ((labelText != null) && (labelText.length() > 0) && (currentPath != null)) {
            Insets insets = getInsets(paintViewInsets);
            int offset = 0;
            // This will be the start position of the item
            int pathCount = currentPath.getPathCount() -1;

            // Example: a path of 3 with the root hidden leaves 1, so two slots plus the expander
            // slot are counted before the text.
            if ((rootVisible == false) || (getShowRootQuickIcon() == false)) {
                pathCount--;
            }
            Icon  nextIcon = isExpanded ? getExpandedIcon() : getCollapsedIcon();
            int iconWidth = (nextIcon != null) ? getMaxSubCompWidth() : 0;

            offset = insets.left + insets.right + (pathCount + 1) *
                getMaxSubCompWidth() + iconWidth + TEXT_GAP +
                ((countText.length() > 0) ? COUNT_ANN_GAP : 0);

            FontMetrics fm = getFontMetrics(textLabel.getFont());
            int textLength = fm.stringWidth(labelText);

            fm = getFontMetrics(countAnnLabel.getFont());
            int countLabelLength = fm.stringWidth(countText);
            int actualLabelLength = offset + textLength + countLabelLength;

            if (actualLabelLength > cellRect.getWidth()) {
                toolTipText = labelText + countText;
            }
        }
        else if (getIcon() != null) {
            toolTipText = ImageMap.getToolTipText(getIcon());
        }
        toolTipText = JHTMLPane.escapeHTML(toolTipText);
        return toolTipText;
    }

    /**
     * Builds the child count annotation text for a non-leaf node.
     */
    private String getChildCountAnnText(TreeTableNode currentNode, boolean leaf) {
        // Returns an empty string, never null, for leaves or when annotation is off;
        // getToolTipText calls length on it. A non-leaf with 3 children gives " (3)".
        String childCountAnn = "";

        if (!leaf) {
            AttributeTreeNode dataNode = currentNode.getDataNode();

            if (dataNode != null && dataNode.countAnnotationEnabled()) {
                childCountAnn = " (" + currentNode.getChildCount() + ")";
            }
        }
        return childCountAnn;
    }
}
