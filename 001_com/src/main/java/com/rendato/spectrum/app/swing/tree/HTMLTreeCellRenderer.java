package com.rendato.spectrum.app.swing.tree;

import com.rendato.spectrum.app.swing.widget.JHTMLLabel;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that draws each node's text in an HTML capable label, so nodes can show
 * markup and hyperlinks, with the text, icon and colours a DefaultTreeCellRenderer would give.
 */
public class HTMLTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private final JHTMLLabel label = new JHTMLLabel(true, false);

    public HTMLTreeCellRenderer() {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        label.setFont(getFont());
        label.setText(getText());
        label.setIcon(getIcon());
        label.setDisabledIcon(getDisabledIcon());
        label.setEnabled(isEnabled());
        label.setForeground(getForeground());
        label.setBackground(sel ? getBackgroundSelectionColor() : getBackgroundNonSelectionColor());
        label.setOpaque(sel);
        label.setComponentOrientation(getComponentOrientation());
        return label;
    }
}
