package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Copies the selected explorer items to the global paste buffer.
 */
public class ExplorerCopyAction extends AbstractExplorerAction {

	private static final long serialVersionUID = 1L;

	// list of elements in the copy buffer
	private List copyList = new ArrayList();

	/**
	 * One message instance is reused for every broadcast.
	 */
	private PasteBufferSetMessage message = new PasteBufferSetMessage();

	private TreePath parentTreePath;

	/**
	 * Creates a new <CODE>ExplorerCopyAction</CODE> object.
	 * 
	 * @param appContext
	 *            application context
	 * 
	 */
	public ExplorerCopyAction(ApplicationContext appContext) {
		super(appContext);

		putValue(NAME, ResourceManager.getString(getClass(), "label")); //$NON-NLS-1$
		String copyMnemonicStr = ResourceManager.getString(getClass(), "copyMnemonic"); //$NON-NLS-1$
		// The mnemonic is the first byte of the resource text in the platform default charset. An
		// empty string gives 0.
		Byte copyMnemonicByte = copyMnemonicStr.length() < 1 ? 0 : copyMnemonicStr.getBytes()[0];
		putValue(MNEMONIC_KEY, (int) copyMnemonicByte);
		putValue(SMALL_ICON, StandardLabels.COPY_ICON);
		putValue("RolloverIcon", StandardLabels.COPY_ROLLOVER_ICON); //$NON-NLS-1$
		putValue("DisabledIcon", StandardLabels.COPY_DISABLED_ICON); //$NON-NLS-1$
		// The accelerator is Ctrl+Insert.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
		putValue(LONG_DESCRIPTION, StandardLabels.COPY_TOOLTIP);
	}

	/**
	 * Return copy elements.
	 * 
	 * @return copy elements
	 */
	public List getCopyList() {
		// This returns the live list, which setContext clears and refills.
		return copyList;
	}

	// interface ActionListener

	/**
	 * Stores the copy list in the global paste buffer and broadcasts the
	 * change.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// With nothing selected for copying, the paste buffer keeps its previous contents and no
		// message is sent.
		if (copyList.size() == 0) {
			return;
		}

		// Set global paste list first, then send message
		appContext.setObject("com.rendato.topo.globalPasteList", "global", //$NON-NLS-1$ //$NON-NLS-2$
					new ArrayList(copyList));
		// A snapshot is stored, so later setContext calls cannot alter the paste buffer. It is
		// stored before the broadcast so listeners reading the key see the new list.
		message.setData("com.rendato.topo.globalPasteList"); //$NON-NLS-1$
		WindowBus.broadcast(null, message);
	}

	/**
	 * Set parent tree path.
	 * 
	 * @param path
	 *            tree path
	 */
	public void setParentTreePath(TreePath path) {
		parentTreePath = path;
	}

	/**
	 * Sets the copy list for future paste operation.
	 * 
	 * @param selectedObjList
	 *            list of currently selected tree nodes
	 */
	public void setContext(List selectedObjList) {
		// The list is cleared first so that a disabled action never keeps an earlier selection.
		copyList.clear();
		if ((selectedObjList == null) || (selectedObjList.size() == 0)) {
			setEnabled(false);
		} else {
			FolderHierarchyTreeNode gctn = treeModel.getGlobalCollectionFolder();
			FolderHierarchyTreeNode favNode = treeModel.getFavoritesFolder();

			for (int i = 0; i < selectedObjList.size(); i++) {
				Object o = selectedObjList.get(i);
				if ((o instanceof CsModelHandle) || (o instanceof Model)) {
					// Models and handles become tree paths when found under parentTreePath.
					// Otherwise they stay as they are, match neither branch below, and are
					// dropped.
					TreePath path = getTreePath(o, parentTreePath);
					if (path != null) {
						o = path;
					}
				}
				if (o instanceof TreePath) {
					TreePath path = (TreePath) o;
					AttributeTreeNode node = (AttributeTreeNode) path.getLastPathComponent();
					if (node instanceof ModelHierarchyTreeNode) {
						ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) node;
						String secString = (String) mtn.getValueByAttrID(AttributeID.SECURITY_STRING);
						Number mClass = (Number) mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
						// A model is copied only with the model privilege for its security string
						// and a custom COPY action that accepts it. Without such an action it is
						// skipped.
						if (userSec.hasPrivilege("topo", "model", secString)) { //$NON-NLS-1$ //$NON-NLS-2$
							CustomExplorerAction action = getCustomExplorerAction(mClass, ActionType.COPY);
							if ((action != null) && action.canCopy(mtn)) {
								// This stores the node's tree path when a parent path is set, and
								// otherwise its model handle.
								copyList.add(parentTreePath != null ? mtn.getTreePath() : mtn.getMH());
							}
						}
					} else if (treeModel.isaFavoritesFolder(node) || treeModel.isaGCHFolder(node)) {
						// For these folders the user object, not the node, goes into the buffer.
						copyList.add(((DefaultMutableTreeNode) node).getUserObject());
					}
				} else if (o instanceof String) {
					// String entries are compared by name with the two top folders, and those two
					// are left out.
					String name = (String) o;
					// don't copy the global collection hierarchy folder or
					// Favorites folder
					if (!gctn.getName().equals(name) && !favNode.getName().equals(name)) {
						copyList.add(o);
					}
				}
			}
			// The action is enabled only when at least one item survived the checks.
			if (copyList.size() == 0) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		}
	}
}
