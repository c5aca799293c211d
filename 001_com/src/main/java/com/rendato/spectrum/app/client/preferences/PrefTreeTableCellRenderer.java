/*
 * Renders preference tree-table rows, showing a padlock icon on leaf nodes whose lock attribute is
 * in a selected state and leaving every other node to the base renderer's icon. The padlock image
 * is loaded once, when the class is initialised.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.treetable.render.AttributeTreeTableCellRenderer;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;

import javax.swing.Icon;

public class PrefTreeTableCellRenderer extends AttributeTreeTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static Icon LOCKED_IMAGE = ImageMap.getImage("com/rendato/spectrum/app/images/padlock.png");

	@Override
	protected Icon getNodeIcon(TreeTableNode node, JTreeTable treeTable, boolean expanded, boolean leaf) {
		Icon returnIcon = null;
		if (leaf) {
			AttributeTreeNode dataNode = node.getDataNode();
			// 75628660 is the lock status attribute
			JTristateCheckBox.State lockState = (JTristateCheckBox.State) dataNode.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID);
			// Both SELECTED and DISABLED_SELECTED show the padlock; any other state, or no value
			// at all, falls through.
			if (lockState != null
					&& (lockState == JTristateCheckBox.SELECTED || lockState == JTristateCheckBox.DISABLED_SELECTED)) {
				returnIcon = LOCKED_IMAGE;
			}
		}
		// Non-leaf nodes and unlocked leaves get the inherited icon.
		if (returnIcon == null) {
			returnIcon = super.getNodeIcon(node, treeTable, expanded, leaf);
		}
		return returnIcon;
	}
}
