/*
 * Deletes the selected explorer items after checking type and privilege. setContext filters the
 * selection into nodeList and enables the action only if something qualifies, so it must run
 * before actionPerformed. actionPerformed reads missing model attributes, asks for confirmation
 * and empties the global paste buffer. It then sends each item to its own path: collections to the
 * collection manager, folders to collection-hierarchy or favorites removal, and model nodes to a
 * custom explorer action or to the model repository. The slow steps run as thread-pool tasks under
 * progress dialogs, and their errors are gathered into one list that is shown at the end.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * ExplorerDeleteAction class.
 */
public class ExplorerDeleteAction extends AbstractExplorerAction {

	private static final long serialVersionUID = 1L;

	private List nodeList = new ArrayList();

	/**
	 * Set in the constructor; if constructing it throws, the empty catch leaves it null.
	 */
	private ModelRepository modelRep;

	/**
	 * ExplorerDeleteAction constructor.
	 * 
	 * @param appContext
	 *            application context
	 */
	public ExplorerDeleteAction(ApplicationContext appContext) {
		super(appContext);

		putValue(NAME, StandardLabels.DELETE);
		putValue(SMALL_ICON, StandardLabels.DELETE_ICON);
		putValue("RolloverIcon", StandardLabels.DELETE_ROLLOVER_ICON); //$NON-NLS-1$
		putValue("DisabledIcon", StandardLabels.DELETE_DISABLED_ICON); //$NON-NLS-1$
		// Plain Delete with no modifier; the cut action uses Shift+Delete.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		putValue(LONG_DESCRIPTION, StandardLabels.DELETE_TOOLTIP);

		try {
			modelRep = (ModelRepository) ContextFactory.constructContextObject("com.rendato.topo.ModelRepository", //$NON-NLS-1$
					"global", appContext); //$NON-NLS-1$
		} catch (Throwable t) {
		}
	}

	/**
	 * perform a delete operation
	 * 
	 * @param e
	 *            source ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// check input
		if (nodeList.size() == 0) {
			return;
		}

		// initialize data
		Component parentComp = WindowUtils.windowForComponent((Component) e.getSource());
		// Returns false only when the user closed the attribute-read dialog, which cancels the
		// whole delete before confirmation.
		if (!readRequiredAttrs(parentComp)) {
			return;
		}

		// confirm delete
		if (!ActionUtils.confirmDelete(parentComp, nodeList)) {
			return;
		}

		// clear our copy buffer
		PasteBufferSetMessage pasteMessage = new PasteBufferSetMessage();
		// The paste buffer is replaced by an empty list and the change broadcast before anything
		// is deleted, so any window using the buffer sees it emptied.
		appContext.setObject("com.rendato.topo.globalPasteList", "global", //$NON-NLS-1$ //$NON-NLS-2$
					new ArrayList());
		pasteMessage.setData("com.rendato.topo.globalPasteList"); //$NON-NLS-1$
		WindowBus.broadcast(null, pasteMessage);

		// Keyed by action identity, so each action instance gets its own node list even if two
		// actions compare equal.
		Map customActionMap = new IdentityHashMap();
		List mhtnNodeList = new ArrayList();

		// group delete requests by type
		for (int i = 0; i < nodeList.size(); i++) {
			Object node = nodeList.get(i);
			if (node instanceof CollectionTreeNode) {
				String name = ((CollectionTreeNode) node).getName();
				// Collections are destroyed here on the calling thread, one call per collection,
				// before any model deletion starts.
				collMgr.destroyCollection(name, null, parentComp, true);
			} else if (node instanceof FolderHierarchyTreeNode) {
				FolderHierarchyTreeNode fn = (FolderHierarchyTreeNode) node;
				Object parent = fn.getParent();
				// Folders whose parent is not a folder node are skipped without any action.
				if (parent instanceof FolderHierarchyTreeNode) {
					FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
					// A folder under the collection hierarchy folder is removed through the
					// collection manager, named by its parent's id and its own id; any other
					// folder is treated as a favorites entry and removed from its parent favorites
					// folder.
					if ((chf != null) && chf.getTreePath().isDescendant(fn.getTreePath())) {
						FolderHierarchyTreeNode pfn = (FolderHierarchyTreeNode) parent;
						String userObj;
						if (pfn == chf) {
							/*
							 * For the collection hierarchy folder itself the
							 * root node ID ("root") is used instead of the
							 * folder's user object.
							 */
							userObj = "root"; //$NON-NLS-1$
						} else {
							userObj = pfn.getUserObject().toString();
						}
						collMgr.removeFolder(userObj, fn.getUserObject().toString(), parentComp);
					} else {
						// Favorite node's parent is Favorite folder
						treeModel.removeFromFavorites((FolderHierarchyTreeNode) parent, Collections.singletonList(fn.getUserObject()));
					}
				}
			} else if (node instanceof ModelHierarchyTreeNode) {
				ModelHierarchyTreeNode n = (ModelHierarchyTreeNode) node;
				// Model nodes whose class has a custom delete action are grouped under that
				// action; the rest go to the default repository delete.
				if (!addCustomExplorerAction(n, customActionMap)) {
					mhtnNodeList.add(n);
				}
			}
		}

		// One error list is shared by both steps; custom actions run first and the repository
		// delete second, so their messages appear in that order.
		List errorList = new ArrayList();
		// call custom actions
		invokeCustomExplorerActions(parentComp, customActionMap, errorList);

		// delete default tree nodes
		deleteModelHierarchyTreeNodes(parentComp, mhtnNodeList, errorList);

		// show error list if present
		if (errorList.size() > 0) {
			ActionUtils.showMessageListDialog(errorList.toArray(), ActionUtils.DESTROY_ERR_TITLE,
					ResourceManager.getString(ActionUtils.class, "deleteErrPrologue"), JOptionPane.ERROR_MESSAGE, parentComp); //$NON-NLS-1$
		}
	}

	private void invokeCustomExplorerActions(final Component parentComp, final Map map, final List errorList) {
		// check input
		if (map.size() == 0) {
			return;
		}

		final ProgressDialog pd = new ProgressDialog(parentComp, getValue(NAME).toString(), true);
		// The task is queued before the dialog is shown, and the task stops the dialog when every
		// action has run.
		ThreadPool.addToGlobalQueue(new ThreadTask() {
			@Override
			public void performTask() {
				invokeCustomExplorerActions(parentComp, pd, map, errorList);
			}

			@Override
			public String getName() {
				return "ExplorerDeleteAction.destroy"; //$NON-NLS-1$
			}
		});

		pd.show();
	}

	/**
	 * This runs on the pool thread. A Throwable from one action is printed and added to the error
	 * list, and the remaining actions still run.
	 */
	private void invokeCustomExplorerActions(Component parentComp, ProgressDialog pd, Map map, List errorList) {
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			CustomExplorerAction action = (CustomExplorerAction) e.getKey();
			List list = (List) e.getValue();
			try {
				// Each action is called once with all of its nodes, not once per node.
				List errors = action.doDelete(list, parentComp);
				if (errors != null) {
					errorList.addAll(errors);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				errorList.add(t.toString());
			}
		}
		// Stopped only after the loop, so the dialog stays up until the last action finishes.
		pd.stop();
	}

	/**
	 * Returns true when a custom delete action exists for the node's model class. Example: two
	 * nodes of the same class get the same action and end up in one list of two nodes.
	 */
	private boolean addCustomExplorerAction(DefaultMutableAttributeTreeNode node, Map map) {
		boolean result = false;
		Object mtype = node.getValueByAttrID(AttributeID.MODEL_CLASS);
		CustomExplorerAction action = getCustomExplorerAction(mtype, ActionType.DELETE);
		if (action != null) {
			List list = (List) map.get(action);
			if (list == null) {
				list = new ArrayList();
				map.put(action, list);
			}
			list.add(node);
			result = true;
		}
		return result;
	}

	private boolean readRequiredAttrs(Component parentComp) {
		boolean result = true;
		List readNodeList = new ArrayList();
		for (int i = 0; i < nodeList.size(); i++) {
			Object n = nodeList.get(i);
			if (n instanceof ModelHierarchyTreeNode) {
				ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) n;
				// Only model nodes still missing a name are read again; nodes that already have
				// one are left as they are.
				if (node.getValueByAttrID(AttributeID.MODEL_NAME) == null) {
					readNodeList.add(node);
				}
			}
		}
		if (readNodeList.size() > 0) {
			// read missing attributes from repository
			final ProgressDialog pd = new ProgressDialog(parentComp, getValue(NAME).toString(), true);
			pd.setCloseButtonText(StandardLabels.CANCEL);
			pd.setMessage(ResourceManager.getString(ExplorerDeleteAction.class, "reading")); //$NON-NLS-1$
			List mhList = new ArrayList();
			for (int i = 0; i < readNodeList.size(); i++) {
				ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) readNodeList.get(i);
				mhList.add(node.getMH());
			}
			final List readNodeList_f = readNodeList;
			final List mhList_f = mhList;
			ThreadPool.addToGlobalQueue(new ThreadTask() {
				@Override
				public void performTask() {
					// The results line up with readNodeList_f by index, and getAt(0), getAt(1) and
					// getAt(2) follow the order of the requested attribute ids: name, type name,
					// class.
					Model[] m = modelRep.getModels(mhList_f, new int[] { AttributeID.MODEL_NAME, AttributeID.MTYPE_NAME, AttributeID.MODEL_CLASS },
							(ModelListener) null);
					for (int i = 0; i < m.length; i++) {
						ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) readNodeList_f.get(i);
						node.setValueByAttrID(m[i].getAt(0), AttributeID.MODEL_NAME);
						node.setValueByAttrID(m[i].getAt(1), AttributeID.MTYPE_NAME);
						node.setValueByAttrID(m[i].getAt(2), AttributeID.MODEL_CLASS);
					}
					pd.stop();
				}

				@Override
				public String getName() {
					return "ExplorerDeleteAction.read"; //$NON-NLS-1$
				}
			});
			pd.show();
			// Closing the dialog (its button reads Cancel) makes the whole delete stop, even if
			// some nodes were already filled in.
			if (pd.wasClosed()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Delete the models of the tree nodes provided.
	 * 
	 * @param parentComp
	 *            reference component
	 * @param mhtnNodeList
	 *            tree nodes to delete
	 * @param errorList
	 *            list receiving error messages
	 */
	protected void deleteModelHierarchyTreeNodes(Component parentComp, List mhtnNodeList, final List errorList) {
		// remove duplicates
		Set mhSet = new HashSet();
		// Nodes that share a model handle collapse to a single entry; two tree nodes for the same
		// model produce one destroy request. The list follows the set's iteration order, not the
		// selection order.
		for (int i = 0; i < mhtnNodeList.size(); i++) {
			ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) mhtnNodeList.get(i);
			mhSet.add(node.getMH());
		}
		final List mhList = new ArrayList();
		Iterator iter = mhSet.iterator();
		while (iter.hasNext()) {
			mhList.add(iter.next());
		}
		// final element required
		final ProgressDialog pd = new ProgressDialog(parentComp, getValue(NAME).toString(), true);
		ThreadPool.addToGlobalQueue(new ThreadTask() {
			@Override
			public void performTask() {
				// The repository destroys all models in one call under the user's security, and
				// the results are turned into messages in the shared error list.
				ModelActionResults results = modelRep.destroyModels(mhList, userSec);
				ActionUtils.parseModelActionResults(results, errorList);
				pd.stop();
			}

			@Override
			public String getName() {
				return "ExplorerDeleteAction.delete"; //$NON-NLS-1$
			}
		});
		pd.show();
	}

	/**
	 * Sets the delete list for future delete operation.
	 * 
	 * @param selectedObjList
	 *            list of currently selected tree nodes
	 */
	public void setContext(List selectedObjList) {
		// Cleared first, so entries from a previous selection never carry over.
		nodeList.clear();

		if ((selectedObjList == null) || (selectedObjList.size() == 0)) {

			setEnabled(false);
		} else {
			FolderHierarchyTreeNode gctn = treeModel.getGlobalCollectionFolder();
			FolderHierarchyTreeNode favNode = treeModel.getFavoritesFolder();
			FolderHierarchyTreeNode collHierFolder = treeModel.getCollectionHierarchyFolder();
			for (int i = 0; i < selectedObjList.size(); i++) {
				Object o = selectedObjList.get(i);
				// Every selected object is first mapped to its tree node, so a selected model or
				// handle is checked the same way as a selected node.
				Object node = getTreeNode(o);
				if (node instanceof CollectionTreeNode) {
					if (collMgr.hasCollectionManagementPriv()) {
						nodeList.add(node);
					}
				} else if (node instanceof FolderHierarchyTreeNode) {
					// don't allow user to delete collection Hierarchy,
					// Favorites ,or GCH folders
					if ((node != gctn) && (node != favNode) && (node != collHierFolder)) {
						FolderHierarchyTreeNode folderNode = (FolderHierarchyTreeNode) node;
						// Collection-hierarchy folders need the manage-collection-hierarchy
						// privilege, favorites folders need none, and any other folder is not
						// added.
						if (treeModel.isaGCHFolder(folderNode)) {
							if (collMgr.hasManageCollectionHierPriv()) {
								nodeList.add(node);
							}
						} else if (treeModel.isaFavoritesFolder(folderNode)) {
							nodeList.add(node);
						}
					}
				} else if (node instanceof ModelHierarchyTreeNode) {
					ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) node;
					String secString = null;
					Boolean userRestricted = null;
					Number mclass = null;
					// When the selection is a Model, its own security string and class are used
					// instead of the tree node's values.
					if (o instanceof Model) {
						Model model = (Model) o;
						secString = (String) model.getValueByAttrID(AttributeID.SECURITY_STRING);
						mclass = (Number) model.getValueByAttrID(AttributeID.MODEL_CLASS);
					} else {
						secString = (String) mtn.getValueByAttrID(AttributeID.SECURITY_STRING);
						mclass = (Number) mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
					}
					// Without the model privilege nothing is added. With it, a custom action
					// decides through canDelete; without a custom action, only models whose class
					// value is 5 are accepted.
					if (userSec.hasPrivilege("topo", "model", secString)) { //$NON-NLS-1$ //$NON-NLS-2$
						CustomExplorerAction action = getCustomExplorerAction(mclass, ActionType.DELETE);
						if (action != null) {
							if (action.canDelete(mtn)) {
								nodeList.add(node);
							}
						} else if ((mclass != null) && (mclass.intValue() == 5)) {
							// models of class 5 can be deleted without a
							// custom action
							nodeList.add(node);
						}
					}
				}
			}
			// Enabled only when at least one selected item passed the checks.
			if (nodeList.size() == 0) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		}
	}
}
