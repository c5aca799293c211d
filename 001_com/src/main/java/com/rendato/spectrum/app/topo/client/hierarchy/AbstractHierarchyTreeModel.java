/*
 * Builds and maintains a Swing tree model for a topology explorer. The tree mixes model hierarchy
 * nodes, a global collections folder, a collection hierarchy folder and a favorites folder.
 * Hierarchy nodes arrive in batches and are linked to their parents by path hash: addModels looks
 * parents up in pathHashToNodeMap, and the nodesWereInserted and nodesWereRemoved overrides keep
 * that map in step with the tree. Collection and folder nodes are found by user object through
 * getTreePaths, and one member can sit under several parents as clones, so CollectionManager
 * callbacks apply each change to every path. Methods that add model nodes gather their handles
 * into a set and hand it to processAddedModels, and setVisibilityOfNodes loads attributes for
 * nodes as they become visible. initializeRoot has to run before initializeGlobalCollFolder,
 * because the second one fills the folders that the first one creates.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionHierarchyListener;
import com.rendato.spectrum.app.topo.common.collections.CollectionListener;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.collections.CollectionMembershipListener;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyDomain;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyNode;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.PathHashNode;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The three listener interfaces route CollectionManager events into the callbacks below. Each
 * callback edits every copy of the affected collection or folder, and stop unregisters them.
 */
public abstract class AbstractHierarchyTreeModel extends MappedTreeModel implements CollectionMembershipListener,
	CollectionListener, CollectionHierarchyListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Private and never reassigned, so while it is false processAccumulatedChildNodes drops any
	 * batch whose parent hash is not mapped, without ever calling isEligibleLostChild.
	 */
	private static boolean s_bAllowEmbeddedAccess = false;

	/**
	 * These resource keys are looked up in initializeRoot to fill the three mutable folder-name
	 * fields declared below.
	 */
	public static final String GLOBAL_COLL_FOLDER_TAG = "com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName";
	public static final String FAVORITES_FOLDER_TAG = "com.rendato.spectrum.app.topo.client.hierarchy.FavoritesFolderName";
	public static final String GLOBAL_FAVORITES_FOLDER_TAG = "com.rendato.spectrum.app.topo.client.hierarchy.CollectionHierarchyFolderName";

	/**
	 * Written into the global collection folder's MTYPE_HANDLE attribute, together with
	 * GC_MTYPE_NAME, so that the folder carries a model type value the way model nodes do.
	 */
	private static final int GC_FOLDER_PSEUDO_MTYPE_HANDLE = 75628545;
	private static final String GC_MTYPE_NAME = "GlobalCollection";

	/**
	 * This application parameter is read in initializeRoot. The favorites folder is attached to
	 * the root only when its value is exactly "true".
	 */
	private static final String SHOW_FAVORITES_PARAM = "com.ca.oneclick.topo.Explorer.showFavorites";
	public static final String SHOW_ROOT_PARAM = "com.ca.oneclick.topo.Explorer.showRoot";

	protected static final String FAVORITES_PREF = "favorites";
	/**
	 * Static and non-final, so each initializeRoot call overwrites these names for every instance
	 * of the model.
	 */
	public static String GLOBAL_COLL_FOLDER_NAME;
	public static String FAVORITES_FOLDER_NAME;
	public static String GLOBAL_FAVORITES_FOLDER_NAME;

	public static final Icon FAVORITES_ICON = ImageMap.getImage("com/rendato/spectrum/app/topo/images/favorites.png");
	public static final Icon GLOBAL_COLL_ICON = ImageMap.getImage("com/rendato/spectrum/app/topo/images/globalCollections.png");
	public static final Icon COLLECTION_ICON = ImageMap.getImage("com/rendato/spectrum/app/topo/images/globalCollectionsFolder.png");
	public static final Icon FOLDER_ICON = ImageMap.getImage("com/rendato/spectrum/app/topo/images/favoritesFolder.png");

	//------------------------------------------------------
	public static class UserFavoritesPrefBase implements XmlValueObject
	{
		/**
		 * The element that addFavorites reads. It is set by fromXml, or cached by toXml, so one of
		 * those calls must come before addFavorites.
		 */
		protected Element fromElement;
		/**
		 * Subtree that toXml serializes. Either the package-private constructor or addFavorites
		 * must set it first.
		 */
		protected FolderHierarchyTreeNode favNode;

		public UserFavoritesPrefBase()
		{
			super();
		}

		UserFavoritesPrefBase(FolderHierarchyTreeNode p_favNode)
		{
			favNode = p_favNode;
		}

		public void fromXml(Element element)
		{
			fromElement = element;
		}

		/**
		 * Writes each child of folderNode as an element under folderElem and recurses into plain
		 * folders. visitedFolderSet makes sure a folder user object is descended into only once: a
		 * second folder with the same user object is written, but without children, so a cycle of
		 * folders cannot recurse forever. Children that match none of the three node kinds are
		 * skipped.
		 */
		private void addChildren(Element folderElem, FolderHierarchyTreeNode folderNode, Set<Object> visitedFolderSet)
		{
			for (int i = 0; i < folderNode.getChildCount(); i++) {
				DefaultMutableAttributeTreeNode child = (DefaultMutableAttributeTreeNode) folderNode.getChildAt(i);
				Element childElem = null;
				// Collection nodes are excluded here and handled by the next branch, so they are
				// saved as flat "c" entries and their members are not written.
				if (child instanceof FolderHierarchyTreeNode && !(child instanceof CollectionTreeNode)) {
					childElem = new Element("f");
					FolderHierarchyTreeNode fn = (FolderHierarchyTreeNode) child;
					childElem.setAttribute("n", fn.getName());
					childElem.setAttribute("o", child.getUserObject().toString());
					if (!visitedFolderSet.contains(fn.getUserObject())) {
						visitedFolderSet.add(fn.getUserObject());
						addChildren(childElem, fn, visitedFolderSet);
					}
				} else if (child instanceof CollectionTreeNode) {
					childElem = new Element("c");
					childElem.setAttribute("o", child.getUserObject().toString());
				} else if (child instanceof ModelHierarchyTreeNode) {
					// The handle is saved as its toString form. createChildNodes reads it back
					// with Long.decode, so that form must be one Long.decode can parse.
					childElem = new Element("m");
					childElem.setAttribute("o", child.getUserObject().toString());
				}

				if (childElem != null)
					folderElem.addContent(childElem);
			}
		}

		/**
		 * Builds a new tree on every call starting from favNode, and caches it as fromElement, so
		 * that a later addFavorites would replay exactly what was saved.
		 */
		public Element toXml()
		{
			Element root = new Element("root");
			Set<Object> visitedFolderSet = new HashSet<Object>();
			addChildren(root, favNode, visitedFolderSet);
			fromElement = root;
			return root;
		}

		/**
		 * Rebuilds one saved folder level. Folders are added at once through addFolder and filled
		 * recursively. Collection names ("c") and model handles ("m") are collected and then added
		 * in one addToFolder call, which places them under every path of folderNode. The paths are
		 * taken before any folder is added. A folder whose "o" string gives no user object is
		 * skipped together with everything saved inside it.
		 */
		private void createChildNodes(Element folderElem, AbstractHierarchyTreeModel treeModel,
			FolderHierarchyTreeNode folderNode,
			Set<CsModelHandle> mhSet)
		{
			TreePath[] paths = treeModel.getTreePaths(folderNode.getUserObject());
			List<?> children = folderElem.getChildren();
			ArrayList<Object> childObjList = new ArrayList<Object>(children.size());
			Iterator<?> iter = children.iterator();
			while (iter.hasNext()) {
				Element childElem = (Element) iter.next();
				String type = childElem.getName();
				String objStr = childElem.getAttributeValue("o");
				if ("f".equals(type)) {
					String name = childElem.getAttributeValue("n");
					Object userObj = FolderHierarchyTreeNode.generateUserObject(objStr);
					if (userObj != null) {
						FolderHierarchyTreeNode newNode = treeModel.addFolder(folderNode, name, userObj, mhSet);
						// Saved contents are applied only to a folder that comes back empty. If
						// addFolder returned a node that already has children, that node's
						// children are left as they are.
						if (newNode.getChildCount() == 0) {
							createChildNodes(childElem, treeModel, newNode, mhSet);
						}
					}
				} else if ("c".equals(type)) {
					childObjList.add(objStr);
				} else if ("m".equals(type)) {
					// Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal.
					childObjList.add(new CsModelHandle(Long.decode(objStr).longValue()));
				}
			}
			// An empty level makes no addToFolder call, so no insert event is fired for it.
			if (childObjList.size() > 0) {
				treeModel.addToFolder(paths, childObjList, mhSet);
			}
		}

		/**
		 * Every handle that createChildNodes collects, at any depth, ends up in one set, so
		 * processAddedModels runs once for the whole favorites tree.
		 */
		void addFavorites(AbstractHierarchyTreeModel treeModel, FolderHierarchyTreeNode p_favNode)
		{
			favNode = p_favNode;
			Set<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
			createChildNodes(fromElement, treeModel, p_favNode, mhSet);
			treeModel.processAddedModels(mhSet);
		}
	}

	//------------------------------------------------------

	private static Map<Long, CsModelHandle> idToMHMap = new HashMap<Long, CsModelHandle>(); // The value of these elements never change

	/**
	 * Column layout passed to every node this model creates. It must be set before initializeRoot,
	 * which reads it.
	 */
	protected AttributeColumnMap attrColumnMap;
	protected FolderHierarchyTreeNode favoritesFolder;
	protected FolderHierarchyTreeNode collectionHierarchyFolder;
	protected FolderHierarchyTreeNode globalCollectionFolder;
	/**
	 * Null disables collection handling: initializeGlobalCollFolder, initializeCollectionHierarchy
	 * and stop all check it before use.
	 */
	protected CollectionManager collectionMgr;
	protected PreferenceManager prefManager;
	protected UserSecurityManager userSec;
	protected ModelRepository modelRepository;
	protected CsModelHandle unmanagedMH = null;
	protected CsModelHandle topLevelServiceMH = null;

	/**
	 * Cleared at the start of each addModels. retainLostNodesForCollections copies the entries
	 * whose key no longer has a tree path into lostNodesForCollectionMap.
	 */
	protected Map<Object, List<DefaultMutableAttributeTreeNode>> lostNodeRegMap = new HashMap<Object, List<DefaultMutableAttributeTreeNode>>();
	protected Map<Object, DefaultMutableAttributeTreeNode> lostBranchRegMap = new HashMap<Object, DefaultMutableAttributeTreeNode>();
	/**
	 * Consulted by getFolderMemberNode. When a handle has no usable node in the tree, the first
	 * retained node for that handle is cloned instead of building a fresh ModelHierarchyTreeNode.
	 */
	protected Map<Object, List<DefaultMutableAttributeTreeNode>> lostNodesForCollectionMap = new HashMap<Object, List<DefaultMutableAttributeTreeNode>>();
	/**
	 * Maps a path hash to the node at that logical position. initializeRoot, addModels and
	 * nodesWereInserted put entries, and nodesWereRemoved takes them out. addModels uses it both
	 * to detect nodes already present and to find parents.
	 */
	protected Map<Long, DefaultMutableAttributeTreeNode> pathHashToNodeMap = new HashMap<Long, DefaultMutableAttributeTreeNode>();

	/**
	 * When null, SetNodesVisibleTaskBase returns without requesting any models or enabling any
	 * listeners.
	 */
	protected int[] needTheseAttributes;
	/**
	 * Created on the first visible batch and then reused, with update replacing its inputs each
	 * time.
	 */
	protected SetNodesVisibleTaskBase task;
	/**
	 * Parallel lists filled by setNodeVisibility: a handle and its node are appended together.
	 * setVisibilityOfNodes clears both and then either reads the models or stops listening to
	 * them.
	 */
	protected List<CsModelHandle> readModelList = new ArrayList<CsModelHandle>();
	protected List<AttributeTreeNode> modelListenerList = new ArrayList<AttributeTreeNode>();
	protected ApplicationContext appContext = null;

	protected AbstractHierarchyTreeModel(ApplicationContext appContext)
	{
		this();
		// appContext is required by initializeRoot, so this is the constructor to use whenever
		// initializeRoot will be called.
		this.appContext = appContext;
	}

	protected AbstractHierarchyTreeModel()
	{
		// The model starts without a root. initializeRoot installs one through setRoot.
		super(null);
	}

	/**
	 * Anything that is not an AttributeTreeNode is never a hierarchy folder, and yields false.
	 */
	public boolean isaGCHFolder(Object n)
	{
		if (n instanceof AttributeTreeNode) {
			return isaGCHFolder(((AttributeTreeNode) n).getTreePath());
		} else {
			return false;
		}
	}

	/**
	 * TreePath.isDescendant also returns true for the path itself, so the first check is what
	 * excludes the collection hierarchy folder. Collection nodes are excluded as well, which
	 * leaves only the user folders strictly below that folder. For example, root/hierarchy/A/B
	 * gives true for B, and root/hierarchy gives false.
	 */
	public boolean isaGCHFolder(TreePath path)
	{
		Object o = path.getLastPathComponent();
		if (o instanceof AttributeTreeNode) {
			AttributeTreeNode n = (AttributeTreeNode) o;
			return n != collectionHierarchyFolder &&
				n instanceof FolderHierarchyTreeNode &&
				!(n instanceof CollectionTreeNode) &&
				collectionHierarchyFolder != null &&
				collectionHierarchyFolder.getTreePath().isDescendant(path);
		} else {
			return false;
		}
	}

	public boolean isaFavoritesFolder(Object n)
	{
		if (n instanceof AttributeTreeNode) {
			return isaFavoritesFolder(((AttributeTreeNode) n).getTreePath());
		} else {
			return false;
		}
	}

	/**
	 * Same test as isaGCHFolder, made against the favorites folder: true only for plain folders
	 * strictly inside favorites.
	 */
	public boolean isaFavoritesFolder(TreePath path)
	{
		Object o = path.getLastPathComponent();
		if (o instanceof AttributeTreeNode) {
			AttributeTreeNode n = (AttributeTreeNode) o;
			return n != favoritesFolder &&
				n instanceof FolderHierarchyTreeNode &&
				!(n instanceof CollectionTreeNode) &&
				favoritesFolder != null &&
				favoritesFolder.getTreePath().isDescendant(path);
		} else {
			return false;
		}
	}

	public FolderHierarchyTreeNode getGlobalCollectionFolder()
	{
		return globalCollectionFolder;
	}

	public FolderHierarchyTreeNode getFavoritesFolder()
	{
		return favoritesFolder;
	}

	public FolderHierarchyTreeNode getCollectionHierarchyFolder()
	{
		return collectionHierarchyFolder;
	}

	/**
	 * Unregisters from the CollectionManager, stops listening on every model node and disposes
	 * every node, then drops the root. The traversal is depth-first, so children are disposed
	 * before their parents. Once this returns, the model has no root and must not be used.
	 */
	public void stop()
	{
		if (collectionMgr != null) {
			collectionMgr.removeCollectionMembershipListener(this);
			collectionMgr.removeCollectionHierarchyListener(this);
			collectionMgr.removeCollectionListener(this);
		}
		Enumeration<?> e = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			AttributeTreeNode n = (AttributeTreeNode) e.nextElement();
			if (n instanceof ModelHierarchyTreeNode) {
				ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) n;
				modelRepository.stopListening(node.getMH(), node);
			}
			n.dispose();
		}
		root = null;
	}

	/**
	 * Creates the three top-level folders and installs p_root. Only the favorites folder, and only
	 * when the parameter allows it, is attached here. The global collection and collection
	 * hierarchy folders are created detached. A root that is a ModelTreeNode gets its path hash
	 * registered, so addModels can find it as the parent of top-level entries.
	 */
	protected void initializeRoot(DefaultMutableTreeNode p_root, UserSecurityManager p_userSec)
	{
		userSec = p_userSec;

		// True when p_root is already the model's root. In that case attaching must go through
		// insertNodeInto so that listeners are notified. Otherwise the node is added directly and
		// the later setRoot publishes it.
		boolean hasRoot = getRoot() == p_root;

		GLOBAL_COLL_FOLDER_NAME = ResourceManager.getString(GLOBAL_COLL_FOLDER_TAG, null);

		globalCollectionFolder = new FolderHierarchyTreeNode(
			GLOBAL_COLL_FOLDER_NAME, null, attrColumnMap, this);
		globalCollectionFolder.setIcon(GLOBAL_COLL_ICON);
		globalCollectionFolder.setValueByAttrID(AttributeUtils.getInteger(GC_FOLDER_PSEUDO_MTYPE_HANDLE, true), AttributeID.MTYPE_HANDLE);
		globalCollectionFolder.setValueByAttrID(AttributeUtils.getString(GC_MTYPE_NAME, true), AttributeID.MTYPE_NAME);

		FAVORITES_FOLDER_NAME = ResourceManager.getString(FAVORITES_FOLDER_TAG, null);

		favoritesFolder = new FolderHierarchyTreeNode(
			FAVORITES_FOLDER_NAME, null, attrColumnMap, this);
		favoritesFolder.setIcon(FAVORITES_ICON);
		// An empty security string is stored on the favorites folder in the SECURITY_STRING
		// column.
		favoritesFolder.setAt(attrColumnMap.getColumnIndex(AttributeID.SECURITY_STRING), "");

		// appContext must not be null here, which holds when the constructor taking an
		// ApplicationContext was used.
		String favParam = appContext.getParameter(SHOW_FAVORITES_PARAM, "application");
		if ("true".equals(favParam)) {
			if (!hasRoot) {
				p_root.add(favoritesFolder);
				// Marks the folder visible before the root is set. setNodeVisibility records only
				// model nodes, so nothing is queued for reading.
				setNodeVisibility(favoritesFolder, true);
			} else {
				insertNodeInto(favoritesFolder, p_root, p_root.getChildCount());
			}
		}

		GLOBAL_FAVORITES_FOLDER_NAME = ResourceManager.getString(GLOBAL_FAVORITES_FOLDER_TAG, null);
		collectionHierarchyFolder = new FolderHierarchyTreeNode(
			GLOBAL_FAVORITES_FOLDER_NAME, null, attrColumnMap, this);
		collectionHierarchyFolder.setIcon(FAVORITES_ICON);
		collectionHierarchyFolder.setAt(attrColumnMap.getColumnIndex(AttributeID.SECURITY_STRING), "");

		if (!hasRoot) {
			setRoot(p_root);
			if (p_root instanceof ModelTreeNode) {
				ModelTreeNode mtnRoot = (ModelTreeNode) p_root;
				long pathHash = PathHashNode.Calculate.pathHash(mtnRoot);
				mtnRoot.setPathHash(pathHash);
				pathHashToNodeMap.put(pathHash, mtnRoot);
			}
		}
	}

	/**
	 * Order matters here. Global collections are built first. Favorites are replayed next: their
	 * "c" entries resolve by collection name through getFolderMemberNode, which clones the
	 * collection nodes that now exist. The collection hierarchy comes last. Handles collected from
	 * the global collections go to processAddedModels in one batch.
	 */
	protected void initializeGlobalCollFolder()
	{
		if (globalCollectionFolder != null && collectionMgr != null) {
			Set<CsModelHandle> addedMHSet = new HashSet<CsModelHandle>();
			CustomCollection[] collections = collectionMgr.getCollections(this);
			for (int i = 0; i < collections.length; i++) {
				createCollectionTreeNode(collections[i], addedMHSet, globalCollectionFolder);
			}
			processAddedModels(addedMHSet);
		}

		if (prefManager != null) {
			UserFavoritesPrefBase ufp =
				(UserFavoritesPrefBase) prefManager.getXmlValueObject("topo", FAVORITES_PREF, null);
			if (ufp != null) {
				ufp.addFavorites(this, favoritesFolder);
			}
		}

		initializeCollectionHierarchy();
	}

	protected void initializeCollectionHierarchy()
	{
		if (collectionHierarchyFolder != null && collectionMgr != null) {
			// A null hierarchy from the manager leaves the collection hierarchy folder empty.
			CollectionFolder rootFolder = collectionMgr.getCollectionHierarchy(this);
			if (rootFolder != null) {
				HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
				addToCollectionHierarchy(rootFolder, collectionHierarchyFolder, mhSet);
			}
		}
	}

	/**
	 * Mirrors one CollectionFolder level under parent. Child folders are added and filled
	 * depth-first. This level's collections are then added under every path of parent. When parent
	 * is not yet registered with getTreePaths (for instance while it is still detached), its own
	 * path to the root is used as the single path.
	 */
	protected void addToCollectionHierarchy(CollectionFolder cFolder, FolderHierarchyTreeNode parent,
		Set<CsModelHandle> mhSet)
	{
		TreePath[] paths = getTreePaths(parent.getUserObject());
		if (paths == null)
		{
			paths = new TreePath[] { new TreePath(getPathToRoot(parent)) };
		}

		// Collect the collection children; they are added after the folders
		String[] childCollNames = cFolder.getChildCollectionNames();
		List<String> childObjList = null;
		childObjList = new ArrayList<String>(childCollNames.length);
		for (int j = 0; j < childCollNames.length; j++) {
			childObjList.add(childCollNames[j]);
		}

		// Add the folders
		CollectionFolder[] childCFolders = cFolder.getChildFolders();

		for (int i = 0; i < childCFolders.length; i++) {
			String objStr = childCFolders[i].getFolderID();
			Object userObj = FolderHierarchyTreeNode.generateUserObject(objStr);
			FolderHierarchyTreeNode childFolder = addFolder(parent, childCFolders[i].getName(), userObj, mhSet);

			addToCollectionHierarchy(childCFolders[i], childFolder, mhSet);
		}
		if (childObjList.size() > 0) {
			addToFolder(paths, childObjList, mhSet);
		}
	}

	/**
	 * Hook that runs after nodes are added, with the handles of models under a visible parent. It
	 * does nothing here.
	 */
	protected void processAddedModels(Set<CsModelHandle> addedMHSet)
	{
	}

	/**
	 * Hook that runs after each removal, with each removed handle mapped to the parent path it was
	 * removed from. It does nothing here.
	 */
	protected void processRemovedModels(Map<CsModelHandle, TreePath> parentPathMap)
	{
	}

	/**
	 * Walks the parent links up to the current root. A null node, or a subtree not yet attached,
	 * gives false. Callers use this to choose between an event-firing insert and a plain add.
	 */
	protected boolean isInTree(TreeNode node)
	{
		boolean result = false;
		while (node != null) {
			if (node == getRoot()) {
				result = true;
				break;
			} else {
				node = node.getParent();
			}
		}
		return result;
	}

	/**
	 * True as soon as any hierarchy or folder node on any of the given paths is visible. A null or
	 * empty array gives false. The result decides whether handles are queued for attribute
	 * loading.
	 */
	protected boolean anyParentsVisible(TreePath[] parentPaths)
	{
		boolean anyVisible = false;
		for (int i = 0; !anyVisible && parentPaths != null && i < parentPaths.length; i++) {
			TreePath path = parentPaths[i];
			for (int j = 0; j < path.getPathCount(); j++) {
				AttributeTreeNode node = (AttributeTreeNode) path.getPathComponent(j);
				if ((node instanceof ModelHierarchyTreeNode || node instanceof FolderHierarchyTreeNode) &&
					node.getVisible()) {
					anyVisible = true;
					break;
				}
			}
		}
		return anyVisible;
	}

	/**
	 * For model nodes, paths are matched by path hash rather than by TreePath equality, so a
	 * rebuilt node on the same logical path still matches. Entries in the array whose last node is
	 * not a ModelTreeNode are still compared with equals, and so is a node without a path hash (0:
	 * folders, collections and their members, so a collection's copy in a folder gets its own path).
	 */
	@Override
	protected int findPathIndex(TreePath[] array, TreePath path)
	{
		if (false == path.getLastPathComponent() instanceof ModelTreeNode
			|| 0 == ((ModelTreeNode) path.getLastPathComponent()).getPathHash())
			return super.findPathIndex(array, path);

		// Example: two TreePath objects built over rebuilt nodes that share hash 1234 match here
		// even though their node objects differ. The first such entry in the array wins.
		long lHashToMatch = ((ModelTreeNode) path.getLastPathComponent()).getPathHash();

		for (int i = 0; i < array.length; i++) {
			TreePath tp = array[i];
			if (tp.getLastPathComponent() instanceof ModelTreeNode) {
				if (lHashToMatch == ((ModelTreeNode) tp.getLastPathComponent()).getPathHash())
					return i;
			} else if (tp.equals(path))
				return i;
		}
		return -1;
	}

	/**
	 * The breadth-first walk includes child itself, so a lone model node also contributes its
	 * handle. Nothing is collected when no parent path is visible.
	 */
	protected void addChildrenToSet(DefaultMutableAttributeTreeNode child,
		Set<CsModelHandle> mhSet, TreePath[] parentPaths)
	{
		if (anyParentsVisible(parentPaths)) {
			Enumeration<?> e = child.breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object nextElem = e.nextElement();
				if (nextElem instanceof ModelHierarchyTreeNode) {
					ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) nextElem;
					mhSet.add(node.getMH());
				}
			}
		}
	}

	/**
	 * Reuses a copy of an existing folder when a node with the same user object is already in the
	 * tree, and creates a new folder otherwise. A null userObj always gives a new folder. The node
	 * goes last under parent, with an insert event only when parent is attached.
	 */
	protected FolderHierarchyTreeNode addFolder(FolderHierarchyTreeNode parent, String name, Object userObj,
		Set<CsModelHandle> mhSet)
	{
		FolderHierarchyTreeNode node = null;
		if (userObj != null) {
			node = (FolderHierarchyTreeNode) getFolderMemberNode(userObj, mhSet, getTreePaths(parent.getUserObject()));
		}
		if (node == null) {
			node = new FolderHierarchyTreeNode(name, userObj, attrColumnMap, this);
		}
		if (isInTree(parent)) {
			insertNodeInto(node, parent, parent.getChildCount());
		} else {
			parent.add(node);
		}
		return node;
	}

	/**
	 * The search starts with parent itself and returns the first node whose user object equals
	 * userObj, in breadth-first order. Every node it visits must have a non-null user object.
	 */
	protected DefaultMutableTreeNode findNodeUnderParent(DefaultMutableTreeNode parent, Object userObj)
	{
		DefaultMutableTreeNode foundNode = null;
		Enumeration<?> e = parent.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject().equals(userObj)) {
				foundNode = n;
				break;
			}
		}
		return foundNode;
	}

	/**
	 * Finds or builds the node that represents userObj under a folder. Case one: the object
	 * already has paths, and one of its nodes allows children; that node is cloned and its model
	 * descendants are queued. Case two: otherwise, a handle becomes a clone of a retained lost
	 * node or a new model node. Case three: a non-handle with no paths at all is looked up inside
	 * the two collection folders. In any other case the result is null, and callers skip the
	 * object.
	 */
	protected AttributeTreeNode getFolderMemberNode(Object userObj, Set<CsModelHandle> mhSet, TreePath[] parentPaths)
	{
		AttributeTreeNode newNode = null;
		TreePath[] existingPaths = getTreePaths(userObj);
		if (existingPaths != null && existingPaths.length > 0) {
			DefaultMutableAttributeTreeNode existingNode = (DefaultMutableAttributeTreeNode) existingPaths[0].getLastPathComponent();
			// When the first match is a leaf, later matches are scanned for a container. Example:
			// a handle that is only a leaf in the tree finds no container here and falls through
			// to case two, which builds a separate node for it.
			if (existingPaths.length > 1 && !existingNode.getAllowsChildren()) {
				for (int i = 1; i < existingPaths.length; i++) {
					DefaultMutableAttributeTreeNode tmpNode = (DefaultMutableAttributeTreeNode) existingPaths[i].getLastPathComponent();
					if (tmpNode.getAllowsChildren()) {
						existingNode = tmpNode;
						break;
					}
				}
			}
			if (existingNode.getAllowsChildren()) {
				newNode = (AttributeTreeNode) existingNode.clone();
				newNode.setUserObject(userObj);
				addChildrenToSet(existingNode, mhSet, parentPaths);
			}
		}
		if (newNode == null) {
			if (userObj instanceof CsModelHandle) {
				CsModelHandle mh = (CsModelHandle) userObj;
				List<DefaultMutableAttributeTreeNode> lostList = lostNodesForCollectionMap.get(mh);
				if (lostList != null && lostList.size() > 0) {
					AttributeTreeNode n = lostList.get(0);
					newNode = (AttributeTreeNode) n.clone();
				} else {
					newNode = new ModelHierarchyTreeNode(mh, attrColumnMap, this);
				}
				if (anyParentsVisible(parentPaths)) {
					mhSet.add(mh);
				}
			} else if (existingPaths == null) {
				DefaultMutableAttributeTreeNode existingNode = null;
				// The global collection folder is searched first. The collection hierarchy folder
				// is searched only when nothing is found there.
				if ((existingNode = (DefaultMutableAttributeTreeNode) findNodeUnderParent(globalCollectionFolder, userObj)) != null ||
					(existingNode = (DefaultMutableAttributeTreeNode) findNodeUnderParent(collectionHierarchyFolder,
						userObj)) != null) {
					newNode = (AttributeTreeNode) existingNode.clone();
					addChildrenToSet(existingNode, mhSet, parentPaths);
				}
			}
		}
		return newNode;
	}

	/**
	 * Convenience overload that runs processAddedModels on the handles collected during this one
	 * add.
	 */
	protected void addToFolder(TreePath[] paths, List<?> childObjList)
	{
		HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
		addToFolder(paths, childObjList, mhSet);
		processAddedModels(mhSet);
	}

	/**
	 * Adds the objects to every parent path. Per parent, objects already present as child user
	 * objects are skipped, and so are repeats within the list. New children go at the end, and one
	 * insert event is fired per attached parent. Example: the list [A, B, A] with A already a
	 * child adds only B, and the index array is trimmed from length 3 to 1.
	 */
	protected void addToFolder(TreePath[] paths, List<?> childObjList, Set<CsModelHandle> mhSet)
	{
		HashSet<Object> existingChildObjSet = new HashSet<Object>();
		for (int i = 0; paths != null && i < paths.length; i++) {
			int count = 0;
			int[] childIndices = new int[childObjList.size()];
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			existingChildObjSet.clear();
			for (int j = 0; j < parent.getChildCount(); j++) {
				DefaultMutableAttributeTreeNode child = (DefaultMutableAttributeTreeNode) parent.getChildAt(j);
				existingChildObjSet.add(child.getUserObject());
			}
			for (int j = 0; j < childObjList.size(); j++) {
				Object o = childObjList.get(j);
				if (!existingChildObjSet.contains(o)) {
					AttributeTreeNode newNode = null;
					// Prebuilt folder nodes are inserted as they are, without going through
					// getFolderMemberNode.
					if (o instanceof FolderHierarchyTreeNode) {
						newNode = (FolderHierarchyTreeNode) o;
					} else {
						newNode = getFolderMemberNode(o, mhSet, paths);
					}
					if (newNode != null) {
						parent.add(newNode);
						childIndices[count++] = parent.getChildCount() - 1;
						existingChildObjSet.add(o);
					}
				}
			}
			if (count > 0 && isInTree(parent)) {
				if (count != childIndices.length) {
					int[] ni = new int[count];
					System.arraycopy(childIndices, 0, ni, 0, count);
					childIndices = ni;
				}
				nodesWereInserted(parent, childIndices);
			}
		}
	}

	/**
	 * Collection nodes use the collection name as their user object, so this reaches every copy of
	 * the collection.
	 */
	public void membersAdded(CustomCollection c, CsModelHandle[] added)
	{
		addToFolder(getTreePaths(c.getName()), Arrays.asList(added));
	}

	protected void removeFromFolder(TreePath[] paths, List<?> childObjList)
	{
		removeFromFolder(paths, childObjList, null);
	}

	/**
	 * Removes the matching children from every parent path and fires one removal event per parent,
	 * with the indices the children had before removal. Example: from [A, B, C], removing A and C
	 * yields indices 0 and 2. With retNodeList null the removed nodes are disposed. Otherwise they
	 * are kept, and the list receives each removed folder node, each permitted and unrestricted
	 * model handle, and any other user object, with duplicates collapsed.
	 */
	protected void removeFromFolder(TreePath[] paths, List<?> childObjList, List retNodeList)
	{
		Set<Object> retNodeSet = retNodeList != null ? new HashSet<Object>() : null;
		Map<CsModelHandle, TreePath> parentPathMap = new HashMap<CsModelHandle, TreePath>();
		for (int i = 0; paths != null && i < paths.length; i++) {
			// Rebuilt for each parent, so the same objects can be removed again under the next
			// path. Within one parent each object is removed at most once.
			HashSet<Object> objSet = new HashSet<Object>(childObjList);
			parentPathMap.clear();
			int[] childIndices = new int[objSet.size()];
			Object[] removedChildren = new Object[objSet.size()];
			int index = 0;
			DefaultMutableAttributeTreeNode parent = (DefaultMutableAttributeTreeNode) paths[i].getLastPathComponent();
			for (int j = 0; j < parent.getChildCount(); j++) {
				DefaultMutableAttributeTreeNode child = (DefaultMutableAttributeTreeNode) parent.getChildAt(j);
				if (objSet.contains(child.getUserObject())) {
					objSet.remove(child.getUserObject());
					Enumeration<?> e = child.breadthFirstEnumeration();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
						// the models removed (a folder's user object is not a model handle)
						if (n.getUserObject() instanceof CsModelHandle)
							parentPathMap.put((CsModelHandle) n.getUserObject(), paths[i]);
					}
					parent.remove(j);
					// Every earlier removal shifted the children left, so j + index is this
					// child's original position. Decrementing j rechecks the child that moved into
					// slot j.
					childIndices[index] = j + index;
					removedChildren[index] = child;
					index++;
					j--;
					if (retNodeSet != null) {
						if (child instanceof FolderHierarchyTreeNode && !(child instanceof CollectionTreeNode)) {
							retNodeSet.add(child);
						} else if (child instanceof ModelHierarchyTreeNode) {
							ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) child;
							String secString = (String) mtn.getValueByAttrID(AttributeID.SECURITY_STRING);
							Boolean userRestricted = (Boolean) mtn.getValueByAttrID(AttributeID.USER_RESTRICTED_ACCESS);
							// Model nodes go into the returned list only when access is not
							// user-restricted and userSec grants the "topo"/"model" privilege.
							// userSec is consulted only on this path.
							if ((userRestricted == null || !userRestricted.booleanValue()) &&
								userSec.hasPrivilege("topo", "model", secString)) {
								retNodeSet.add(child.getUserObject());
							}
						} else {
							retNodeSet.add(child.getUserObject());
						}
					}
				}
			}
			if (index != childIndices.length) {
				int[] ni = new int[index];
				Object[] nc = new Object[index];
				System.arraycopy(childIndices, 0, ni, 0, index);
				System.arraycopy(removedChildren, 0, nc, 0, index);
				childIndices = ni;
				removedChildren = nc;
			}
			if (childIndices.length > 0) {
				nodesWereRemoved(parent, childIndices, removedChildren);
				processRemovedModels(parentPathMap);
				if (retNodeSet == null) {
					for (int j = 0; j < removedChildren.length; j++) {
						DefaultMutableAttributeTreeNode child = (DefaultMutableAttributeTreeNode) removedChildren[j];
						child.dispose();
					}
				}
			}
		}
		if (retNodeSet != null)
			retNodeList.addAll(retNodeSet);
	}

	public void membersRemoved(CustomCollection c, CsModelHandle[] removed, boolean[] wasStatic)
	{
		removeFromFolder(getTreePaths(c.getName()), Arrays.asList(removed));
	}

	/**
	 * Builds the collection node with its members before inserting it, so an attached parent sees
	 * a single insert event. It then registers for membership changes by collection name, so
	 * membersAdded and membersRemoved can update this copy.
	 */
	protected CollectionTreeNode createCollectionTreeNode(CustomCollection c, Set<CsModelHandle> addedMHSet,
		DefaultMutableTreeNode parent)
	{
		TreePath[] parentPaths = getTreePaths(parent.getUserObject());
		CollectionTreeNode node = new CollectionTreeNode(c, attrColumnMap, this);
		CsModelHandle[] members = c.getMembers();
		for (int i = 0; i < members.length; i++) {
			AttributeTreeNode atn = getFolderMemberNode(members[i], addedMHSet, parentPaths);
			if (atn != null) {
				node.add(atn);
			}
		}
		if (isInTree(parent)) {
			insertNodeInto(node, parent, parent.getChildCount());
		} else {
			parent.add(node);
		}
		collectionMgr.addCollectionMembershipListener(c.getName(), this);
		return node;
	}

	/**
	 * New collections always appear under the global collection folder.
	 */
	public void collectionCreated(CustomCollection c)
	{
		Set<CsModelHandle> addedMHSet = new HashSet<CsModelHandle>();
		createCollectionTreeNode(c, addedMHSet, globalCollectionFolder);
		processAddedModels(addedMHSet);
	}

	/**
	 * Removes the members from every copy first, which disposes their nodes and reports the
	 * removed handles. The collection nodes themselves are removed afterwards.
	 */
	public void collectionDestroyed(CustomCollection c)
	{
		membersRemoved(c, c.getMembers(), null);
		TreePath[] paths = getTreePaths(c.getName());
		for (int i = 0; paths != null && i < paths.length; i++) {
			removeNodeFromParent((MutableTreeNode) paths[i].getLastPathComponent());
		}
	}

	/**
	 * Only security string changes are applied. The new value is written onto every copy of the
	 * collection node.
	 */
	public void collectionChanged(CustomCollection c, int attrID)
	{
		if (attrID == AttributeID.SECURITY_STRING) {
			TreePath[] paths = getTreePaths(c.getName());
			for (int i = 0; paths != null && i < paths.length; i++) {
				CollectionTreeNode ctn = (CollectionTreeNode) paths[i].getLastPathComponent();
				ctn.setValueByAttrID(c.getSecurityString(), AttributeID.SECURITY_STRING);
			}
		}
	}

	/**
	 * The hierarchy folder is emptied and rebuilt from rootFolder rather than updated in place.
	 */
	public void collectionHierarchyChanged(CollectionFolder rootFolder, String rootStr)
	{
		removeChildrenFromNode(collectionHierarchyFolder);
		HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
		addToCollectionHierarchy(rootFolder, collectionHierarchyFolder, mhSet);
	}

	/**
	 * The folder ID "root" means the collection hierarchy folder itself. Any other ID is turned
	 * into a folder user object, and the collection is added under every copy of that folder.
	 * Names the manager does not know are ignored.
	 */
	public void hierarchyCollectionAdded(String name, String folderID)
	{
		if (debugOn())
			log("adding hierarchy collection " + name + " to folder id " + folderID);
		CustomCollection c = collectionMgr.getCollection(name);
		if (c == null)
			return;
		FolderHierarchyTreeNode node = null;
		if ("root".equals(folderID)) {
			node = collectionHierarchyFolder;
			addHierarchyCollection(node, c);
		} else {
			Object userObj = FolderHierarchyTreeNode.generateUserObject(folderID);
			TreePath[] paths = getTreePaths(userObj);
			for (int i = 0; paths != null && i < paths.length; i++) {
				node = (FolderHierarchyTreeNode) paths[i].getLastPathComponent();
				addHierarchyCollection(node, c);
			}
		}

	}

	protected void addHierarchyCollection(FolderHierarchyTreeNode node, CustomCollection c)
	{
		if (node != null) {
			HashSet<CsModelHandle> addedMHSet = new HashSet<CsModelHandle>();
			createCollectionTreeNode(c, addedMHSet, node);
			processAddedModels(addedMHSet);
		} else {
			if (debugOn())
				log("hierarchyCollectionAdded:  unable to find parent folder");
		}
	}

	/**
	 * Removes the collection by name from every copy of the folder. Because the name is the
	 * collection node's user object, that is what removeFromFolder matches.
	 */
	public void hierarchyCollectionRemoved(String name, String folderID)
	{
		if (debugOn())
			log("removing hierarchy collection " + name + " from folder id " + folderID);
		Object folderUserObj = null;
		if ("root".equals(folderID)) {
			folderUserObj = collectionHierarchyFolder.getUserObject();
		} else {
			folderUserObj = FolderHierarchyTreeNode.generateUserObject(folderID);
		}
		if (folderUserObj != null) {
			TreePath[] folderPaths = getTreePaths(folderUserObj);
			ArrayList<String> child = new ArrayList<String>(1);
			child.add(name);
			removeFromFolder(folderPaths, child);
		} else {
			if (debugOn())
				log("hierarchyCollectionRemoved:  unable to find folder = " + folderID);
		}
	}

	/**
	 * The new folder is added under every copy of the parent folder, and the same user object is
	 * generated for each copy.
	 */
	public void folderAdded(String parentID, String folderID, String name)
	{
		if (debugOn())
			log("adding hierarchy collection folder " + name + "@" + folderID + " to parent folder id " + parentID);

		Set<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
		FolderHierarchyTreeNode node = null;
		if ("root".equals(parentID)) {
			node = collectionHierarchyFolder;
			Object userObj = FolderHierarchyTreeNode.generateUserObject(folderID);
			addFolder(node, name, userObj, mhSet);
		} else {
			Object parentUserObj = FolderHierarchyTreeNode.generateUserObject(parentID);
			TreePath[] paths = getTreePaths(parentUserObj);
			for (int i = 0; paths != null && i < paths.length; i++) {
				node = (FolderHierarchyTreeNode) paths[i].getLastPathComponent();
				Object userObj = FolderHierarchyTreeNode.generateUserObject(folderID);
				addFolder(node, name, userObj, mhSet);
			}
		}

	}

	/**
	 * The removed folder is matched by the user object generated from folderID, under every copy
	 * of the parent.
	 */
	public void folderRemoved(String parentID, String folderID)
	{
		if (debugOn())
			log("removing hierarchy collection folder " + folderID + " from parent folder " + parentID);
		Object parentUserObj = null;
		if ("root".equals(parentID)) {
			parentUserObj = collectionHierarchyFolder.getUserObject();
		} else {
			parentUserObj = FolderHierarchyTreeNode.generateUserObject(parentID);
		}
		if (parentUserObj != null) {
			TreePath[] parentPaths = getTreePaths(parentUserObj);
			Object userObj = FolderHierarchyTreeNode.generateUserObject(folderID);
			ArrayList<Object> child = new ArrayList<Object>(1);
			child.add(userObj);
			removeFromFolder(parentPaths, child);
		} else {
			if (debugOn())
				log("folderRemoved:  unable to find parent folder = " + parentID);
		}
	}

	/**
	 * Renames go through setNodeName, which does nothing in this class.
	 */
	public void folderRenamed(String folderID, String newName)
	{
		FolderHierarchyTreeNode node = null;
		if ("root".equals(folderID)) {
			node = collectionHierarchyFolder;
			setNodeName(node, newName);
		} else {
			Object parentUserObj = FolderHierarchyTreeNode.generateUserObject(folderID);
			TreePath[] paths = getTreePaths(parentUserObj);
			for (int i = 0; paths != null && i < paths.length; i++) {
				node = (FolderHierarchyTreeNode) paths[i].getLastPathComponent();
				setNodeName(node, newName);
			}
		}
	}

	/**
	 * Hook for renaming a node. It is empty here.
	 */
	public void setNodeName(AttributeTreeNode node, String name)
	{
	}

	protected MutableTreeNode createDomainTreeNode(HierarchyDomain domain)
	{
		DomainHierarchyTreeNode newDom = new DomainHierarchyTreeNode(domain, attrColumnMap, this);
		// A new domain node starts with both its web status and its server status set to up.
		newDom.updateWebAndServerStatus(ServiceStatusItem.UP_STATUS, ServiceStatusItem.UP_STATUS);
		return newDom;
	}

	/**
	 * Domain nodes are keyed by a Long domain ID. Domains that already exist only have their paths
	 * taken out of existingTPSet, so those paths are kept. Missing domains get a new node that is
	 * appended to the root.
	 */
	protected void addDomains(List<HierarchyDomain> newDomains, Set<TreePath> existingTPSet, boolean debugOn)
	{
		if ((newDomains != null) && (newDomains.size() > 0)) {
			Iterator<HierarchyDomain> hdIter = newDomains.iterator();
			while (hdIter.hasNext()) {
				HierarchyDomain next = hdIter.next();
				if (debugOn) {
					log("adding HierarchyDomain: " + next);
				}

				Long domSearch = new Long(next.domainID);
				TreePath[] foundPaths = getTreePaths(domSearch);
				if ((foundPaths != null) && (foundPaths.length > 0)) {
					if (debugOn) {
						log("    => Found: " + foundPaths.length + " paths for domain: " + next.domainName + "(0x" +
							Long.toHexString(next.domainID) + ")");
					}

					if (existingTPSet != null) {
						// found paths are kept; whatever remains in the set is to be removed
						for (int i = 0; i < foundPaths.length; i++) {
							existingTPSet.remove(foundPaths[i]);
						}
					}
				} else {
					if (debugOn) {
						log("    => Created new domain node");
					}

					MutableTreeNode newDom = createDomainTreeNode(next);
					// registered under the path hash of the landscape's handle (its domain ID), which
					// the top-level entries of the domain name as their parent's
					((ModelTreeNode) newDom).setPathHash(PathHashNode.Calculate.pathHash(
						new ModelTreeNode(this, new CsModelHandle(next.domainID), attrColumnMap)));
					insertNodeInto(newDom, (AttributeTreeNode) root, root.getChildCount());
				}
			}
		}
	}

	/**
	 * Keeps the nodes registered under keys that no longer have any tree path, so
	 * getFolderMemberNode can clone them later. An entry already present for the same key is
	 * overwritten.
	 */
	private void retainLostNodesForCollections()
	{
		Iterator<Map.Entry<Object, List<DefaultMutableAttributeTreeNode>>> entryIter = lostNodeRegMap.entrySet().iterator();
		while (entryIter.hasNext()) {
			Map.Entry<Object, List<DefaultMutableAttributeTreeNode>> entry = entryIter.next();
			TreePath[] paths = getTreePaths(entry.getKey());
			if (paths == null || paths.length == 0) {
				lostNodesForCollectionMap.put(entry.getKey(), entry.getValue());
			}
		}
	}

	// ===========================================================================
	// ------------------- PATH HASH SECTION
	// ===========================================================================
	void dumpPathHashMap(String label, Map<Long, DefaultMutableAttributeTreeNode> phMap)
	{
		StringBuffer sb = new StringBuffer(10000);
		List<String> entries = new ArrayList<String>(phMap.size());

		sb.append("\n" + label + "\npathHashMap[" + phMap.size() + "]:\n");

		for (Map.Entry<Long, DefaultMutableAttributeTreeNode> entry : phMap.entrySet()) {
			TreePath path = new TreePath(getPathToRoot((TreeNode) entry.getValue()));
			entries.add(entry.getKey() + ": " + treePathToString(path) + "\n");
		}

		Collections.sort(entries);
		for (String s : entries) {
			sb.append(s);
		}

		log(sb.toString());
	}

	/**
	 * Debug dump of a set of tree paths, one sorted line per path.
	 */
	void dumpTreePathSet(String label, Set<TreePath> tpSet)
	{
		StringBuffer sb = new StringBuffer(10000);
		List<String> entries = new ArrayList<String>(tpSet.size());

		sb.append("\n" + label + "\ntreePathSet[" + tpSet.size() + "]:\n");

		for (TreePath treePath : tpSet) {
			entries.add(treePathToString(treePath) + "\n");
		}

		Collections.sort(entries);
		for (String s : entries) {
			sb.append(s);
		}

		log(sb.toString());
	}

	String treePathToString(TreeNode treeNode)
	{
		// A null node is written as "null" instead of building a path.
		return null == treeNode ? "null" : treePathToString(new TreePath(getPathToRoot(treeNode)));
	}

	/**
	 * Example: a model node C under root R and folder F gives "Root => R => F => C  | pathHash=
	 * <hash>". Nodes that are not model nodes get no hash suffix.
	 */
	String treePathToString(TreePath treePath)
	{
		StringBuffer sb = new StringBuffer(10000);

		sb.append("Root");

		AttributeTreeNode node = null;
		for (int k = 0; k < treePath.getPathCount(); k++) {
			node = (AttributeTreeNode) treePath.getPathComponent(k);

			sb.append(" => " + node.getName());
		}

		if (node instanceof ModelTreeNode)
			sb.append("  | pathHash= " + (((ModelTreeNode) node).getPathHash()));

		return sb.toString();
	}

	/**
	 * Drops the hash mapping of each removed child before the superclass handles the event. Only
	 * the removed children themselves are unmapped, not their descendants.
	 */
	@Override
	public void nodesWereRemoved(TreeNode node, int[] childIndices, Object[] removedChildren)
	{
		if (null != removedChildren) {
			for (Object childNode : removedChildren) {
				if (childNode instanceof ModelTreeNode) {
					if (null != pathHashToNodeMap.remove(((ModelTreeNode) childNode).getPathHash()) && debugOn())
						log(">>>>>>>>>>>>>>>>>> Removed PathHash mapping for path: " +
							treePathToString((ModelTreeNode) childNode));
				}
			}
		}

		super.nodesWereRemoved(node, childIndices, removedChildren);
	}

	/**
	 * Registers each inserted model child by its path hash before the superclass handles the
	 * event. put replaces any node already mapped to that hash, and a log line is written only
	 * when the hash was new. Descendants of the inserted children are not registered here.
	 */
	@Override
	public void nodesWereInserted(TreeNode node, int[] childIndices)
	{
		if (null != node && null != childIndices) {
			for (int i = 0; i < childIndices.length; i++) {
				TreeNode childNode = node.getChildAt(childIndices[i]);

				if (childNode instanceof ModelTreeNode) {
					if (null ==
						pathHashToNodeMap.put(((ModelTreeNode) childNode).getPathHash(), (ModelTreeNode) childNode))
						if (debugOn())
							log(">>>>>>>>>>>>>>>>>> Added PathHash mapping for path: " + treePathToString(childNode));
				}
			}
		}

		super.nodesWereInserted(node, childIndices);
	}

	// ===========================================================================
	// ------------------- PATH HASH SECTION END
	// ===========================================================================

	protected boolean bTraceInDevMode = false;

	/**
	 * While tracing, holds the first hierarchy node seen for each path hash, so a later duplicate
	 * can be logged next to it.
	 */
	Map<Long, HierarchyNode> hashDupSet = new HashMap<Long, HierarchyNode>();

	/**
	 * Merges one batch of hierarchy nodes into the tree. Nodes whose path hash is already mapped
	 * have their paths taken out of existingTPSet; new nodes are built, mapped, and grouped with
	 * neighbours of the same parent for a single insert. Parents must come before their children
	 * in the list or already be in the tree. Example: [A(parent P), B(parent P), C(parent A)]
	 * gathers A and B; when C arrives both go under P, and C goes under A at the end.
	 */
	protected void addModels(List<HierarchyNode> newModels, Set<TreePath> existingTPSet, Set<CsModelHandle> addedMHSet,
		boolean debugOn)
	{
		lostNodeRegMap.clear();
		lostBranchRegMap.clear();

		// Start value that the first new entry's parentHash is compared with, so that entry begins
		// its own batch.
		long prevParentPathHash = Long.MAX_VALUE;
		Object prevParentID = null;
		List<AbstractAlarmGroupTreeNode> childList = new ArrayList<AbstractAlarmGroupTreeNode>();

		boolean bPathExists;
		for (HierarchyNode newHierNode : newModels) {
			// Falls back to the domain ID when there is no parent handle. The value is only used
			// in log messages here.
			Object parentID = null != newHierNode.parentMH
				? newHierNode.parentMH
				: new Long(newHierNode.mh.getModelDomainID());

			if (bTraceInDevMode) {
				if (hashDupSet.containsKey(newHierNode.pathHash)) {
					log("!!! Node hier set contains a dup hash. Node=" + newHierNode);
					log("!!!                                    Node=" +
						hashDupSet.get(newHierNode.pathHash));
				} else
					hashDupSet.put(newHierNode.pathHash, newHierNode);
			}

			// Presence is decided by path hash alone, so a node already at this logical position
			// is never rebuilt.
			bPathExists = pathHashToNodeMap.containsKey(newHierNode.pathHash);

			if (bPathExists) {
				if (null != existingTPSet) {
					DefaultMutableTreeNode node = pathHashToNodeMap.get(newHierNode.pathHash);
					if (null != node) {
						TreePath path = new TreePath(getPathToRoot(node));

						// Removing the path marks it as still reported. Whatever remains in the
						// set afterwards was not part of this batch.
						boolean bRem = existingTPSet.remove(path);

						if (debugOn && false == bRem && !getRoot().equals(node.getParent())) {
							log("-------------------------------------------------");
							log("Existing node found, but no path...  Node=" + node);
							log("Associated treePath = " + treePathToString(path));

							dumpTreePathSet("existingTPSet NOW:", existingTPSet);
							log("-------------------------------------------------");
						}
					}
				}
			} else {
				// not already in the tree =====================

				if (bTraceInDevMode)
					logNewHierNode(false, newHierNode, parentID);

				// Get the node
				AbstractAlarmGroupTreeNode childNode = getNewChildNode(newHierNode, debugOn);
				if (null == childNode) {
					log("Could not find/create child node.  ServiceID= 0x" +
						Long.toHexString(newHierNode.serviceID) + ", parentID=" +
						parentID + ", childID=" + newHierNode.mh);
					continue;
				}

				childNode.setPathHash(newHierNode.pathHash);
				// Mapped at once, so entries later in this batch can find this node as their
				// parent.
				pathHashToNodeMap.put(newHierNode.pathHash, childNode); // save the node HASH for easy access

				// Consecutive entries with the same parent hash are collected into one list and
				// inserted together.
				if (prevParentPathHash == newHierNode.parentHash) {
					childList.add(childNode);
				} else {
					if (childList.size() > 0) {
						// the children gathered for the previous parent are complete; insert them
						processAccumulatedChildNodes(prevParentPathHash, prevParentID, childList, addedMHSet, debugOn);
					}

					// new node has a different parent - which might or might not be in the tree yet
					childList = new ArrayList<AbstractAlarmGroupTreeNode>(1);
					childList.add(childNode);

					prevParentPathHash = newHierNode.parentHash;
					prevParentID = parentID;
				}
			}
		}

		if (childList.size() > 0) {
			processAccumulatedChildNodes(prevParentPathHash, prevParentID, childList, addedMHSet, debugOn);
		}

		// Debug only: counts every path in the inherited path map after the merge.
		if (debugOn) {
			int nPaths = 0;

			for (Map.Entry<Object, TreePath[]> mapEntry : treePathIDMap.entrySet()) {
				TreePath[] arrPaths = (mapEntry.getValue());

				if (bTraceInDevMode)
					log("Entry= " + mapEntry.getKey() + " [" + arrPaths.length + "] ");

				for (TreePath treePath : arrPaths) {
					if (bTraceInDevMode)
						log("    => " + treePath);
					nPaths++;
				}
			}

			log("PATH COUNT - AFTER ADD: " + nPaths);
		}
	}

	private void logNewHierNode(boolean bExisting, HierarchyNode node, Object parentID)
	{
		log(bExisting
				? "Child already exists."
				: "Child doesn't exist.   ServiceID= 0x" +
					Long.toHexString(node.serviceID) + ", parentID=" +
					parentID + ", childID=" + node.mh + ", parentHash=" + node.parentHash +
					", pathHash=" + node.pathHash);
	}

	/**
	 * Inserts one gathered batch under the node mapped to parentHash. When no node is mapped,
	 * every child is dropped while embedded access is off. When it is on, the children
	 * isEligibleLostChild accepts are all placed under the first node it returned.
	 */
	private void processAccumulatedChildNodes(long parentHash,
		Object parentID,
		List<AbstractAlarmGroupTreeNode> childList,
		Set<CsModelHandle> addedMHSet,
		boolean debugOn)
	{
		DefaultMutableTreeNode parent = pathHashToNodeMap.get(parentHash);

		if (null == parent) {
			ErrorLog.log("------------------ No parent for given PathHash = " + parentHash);
			ListIterator<AbstractAlarmGroupTreeNode> childIter = childList.listIterator();

			while (childIter.hasNext()) {
				AbstractAlarmGroupTreeNode childNode = childIter.next();
				DefaultMutableTreeNode parentNode = s_bAllowEmbeddedAccess
					? isEligibleLostChild(childNode)
					: null;

				if (null == parentNode) {
					childIter.remove();
				} else if (null == parent)
					parent = parentNode;
			}

			if (childList.size() < 1 || null == parent)
				return;
		}

		if (bTraceInDevMode) {
			TreeNode[] pathToRoot = getPathToRoot(parent);
			if (pathToRoot.length < 2)
				log("Short Path: " + Arrays.toString(pathToRoot));
		}

		insertChildrenIntoParent((DefaultMutableAttributeTreeNode) parent, childList, addedMHSet, debugOn);
	}

	/**
	 * Hook that can supply a substitute parent for an orphaned child. It returns null here and is
	 * only consulted when embedded access is enabled.
	 */
	protected DefaultMutableTreeNode isEligibleLostChild(AbstractAlarmGroupTreeNode node)
	{
		return null;
	}

	/**
	 * Appends the children after the parent's existing children and fires one insert event when
	 * the parent is attached. Example: a parent with 3 children that receives 2 gets indices [3,
	 * 4]. Each child's user object must be a CsModelHandle. Children skipped here are removed from
	 * childList, so only inserted children have their handles queued.
	 */
	protected void insertChildrenIntoParent(DefaultMutableAttributeTreeNode parent,
		List<AbstractAlarmGroupTreeNode> childList, Set<CsModelHandle> addedMHSet, boolean debugOn)
	{
		int childCount = 0;
		int childCountIni = parent.getChildCount();
		int childIndex = childCountIni;
		int[] childIndices = new int[childList.size()];

		ListIterator<AbstractAlarmGroupTreeNode> iter = childList.listIterator();
		while (iter.hasNext()) {
			DefaultMutableAttributeTreeNode child = iter.next();

			if (debugOn) {
				CsModelHandle childParentServiceMH = (CsModelHandle) child.getValueByAttrID(AttributeID.PARENT_SERVICE_MH);
				log("    => Inserting child " + child.getUserObject() + " into parent " +
					parent.getUserObject() + " (service: " + childParentServiceMH + ")");
			}

			CsModelHandle childMH = (CsModelHandle) child.getUserObject();
			if (isHandleInParentPath(parent, childMH)) {
				// The child's handle already appears above the parent; skip it so no cycle is created
				ErrorLog.log(">>> insertChildrenIntoParent: Handle already in path. MH=" +
					child.getUserObject() + " = " + child.toString());
				ErrorLog.log("    " + dumpTreePathHandles(parent.getTreePath(), childMH));
				ErrorLog.log("");

				iter.remove();

				continue;
			}

			parent.insert(child, childIndex);

			childIndices[childCount] = childIndex;
			childIndex++;
			childCount++;
		}

		if (childCount > 0) {
			if (isInTree(parent)) {
				nodesWereInserted(parent, Arrays.copyOf(childIndices, childCount));
			}
			// The parent's single path decides whether the inserted subtrees' handles are queued
			// for loading.
			TreePath parentPaths[] = new TreePath[] { parent.getTreePath() };

			for (AbstractAlarmGroupTreeNode child : childList) {
				addChildrenToSet(child, addedMHSet, parentPaths);
			}
		}
	}

	/**
	 * Builds one line per path from dumpTreePathHandles, each prefixed with strTab.
	 */
	private String dumpTreePaths(ArrayList<TreePath> treePaths, CsModelHandle soughtMH, String strTab)
	{
		StringBuilder buf = new StringBuilder();
		for (TreePath treePath : treePaths) {
			buf.append(strTab + dumpTreePathHandles(treePath, soughtMH) + "\n");
		}

		return buf.toString();
	}

	/**
	 * True when any model node on the path carries mh. A null mh gives false.
	 */
	protected boolean isHandleInPath(TreePath treePath, CsModelHandle mh)
	{
		if (null != mh)
			for (int i = 0; i < treePath.getPathCount(); i++) {
				Object pathComp = treePath.getPathComponent(i);
				if (pathComp instanceof ModelTreeNode) {
					if (mh.equals(((ModelTreeNode) pathComp).getMH()))
						return true;
				}
			}

		return false;
	}

	/**
	 * The check starts at node itself, so a handle equal to the parent's own handle also counts as
	 * being in the path.
	 */
	protected boolean isHandleInParentPath(TreeNode node, CsModelHandle mh)
	{
		if (null != mh)
			while (node != null) {
				if (node instanceof ModelTreeNode &&
					mh.equals(((ModelTreeNode) node).getMH())) {
					return true;
				}
				node = node.getParent();
			}

		return false;
	}

	/**
	 * Builds the tree node for one hierarchy entry and stamps four attributes on it. The parent
	 * service handle comes from the serviceID cache. The container service is the node's own
	 * handle when mtype is 5, and the parent service otherwise. Entries with folderData become
	 * folder nodes; all others become model nodes. Both branches assign child, so the result is
	 * never null.
	 */
	private AbstractAlarmGroupTreeNode getNewChildNode(HierarchyNode hierarchyNode, boolean debugOn)
	{
		AbstractAlarmGroupTreeNode child = null;
		CsModelHandle parentServiceMH = idToMHMap.get(hierarchyNode.serviceID);
		if (parentServiceMH == null) {
			parentServiceMH = new CsModelHandle(hierarchyNode.serviceID);
			idToMHMap.put(hierarchyNode.serviceID, parentServiceMH);
		}

		CsModelHandle contServiceMH = null;
		// Entries with this mtype act as their own container service, and their handle is cached
		// under its own value.
		if (hierarchyNode.mtype == 5) {
			contServiceMH = hierarchyNode.mh;
			idToMHMap.put(contServiceMH.getModelHandle(), contServiceMH);
		} else {
			contServiceMH = parentServiceMH;
		}

		if (debugOn) {
			log("    => Created new child: " + hierarchyNode.mh);
		}

		if (hierarchyNode.folderData == null) {
			child = new ModelHierarchyTreeNode(hierarchyNode.mh, attrColumnMap, this);
			// Whether a model node can have children is taken from the hierarchy data.
			child.setAllowsChildren(hierarchyNode.allowsChildren);
		} else {
			FolderHierarchyTreeNode folder = null;
			String className = hierarchyNode.folderData.folderNodeClassName;
			if (className != null) {
				// The named class must be a FolderHierarchyTreeNode that has a public (String,
				// Object, AttributeColumnMap, MappedTreeModel) constructor. Any Throwable is
				// caught, including a missing class, a missing constructor or a failing
				// constructor, and the plain folder below is used instead.
				try {
					Class<?> clazz = Class.forName(className);
					if (!FolderHierarchyTreeNode.class.isAssignableFrom(clazz)) {
						System.out.println("Folder class " +
							className +
							" is not derived from " +
							FolderHierarchyTreeNode.class.getName());
					} else {
						Class<?>[] clsArgs = new Class[] { String.class,
								Object.class, AttributeColumnMap.class, MappedTreeModel.class };
						Constructor<?> ctor = clazz.getConstructor(clsArgs);
						Object[] args = new Object[] { ResourceManager.getString(hierarchyNode.folderData.folderName),
								hierarchyNode.mh, attrColumnMap, this };
						folder = (FolderHierarchyTreeNode) ctor.newInstance(args);
					}
				} catch (Throwable e) {
					System.out.println("Could not instantiate folder class " + className);
				}
			}
			if (folder == null) {
				// Fallback name: the folderName resource formatted with the domain name as its
				// single argument.
				String domainText = ResourceManager.formatString(hierarchyNode.folderData.folderName,
					new Object[] { hierarchyNode.folderData.domainName });
				folder = new FolderHierarchyTreeNode(domainText, hierarchyNode.mh, attrColumnMap, this);
			}
			// An icon that cannot be loaded leaves the folder's default icon in place.
			if (hierarchyNode.folderData.folderIconName != null) {
				Icon icon = ImageMap.getImage(hierarchyNode.folderData.folderIconName);
				if (icon != null) {
					folder.setIcon(icon);
				}
			}
			folder.setTreePosition(hierarchyNode.folderData.position);
			folder.setExpandByDefault(hierarchyNode.folderData.expandByDefault);
			child = folder;
		}
		child.setValueByAttrID(hierarchyNode.secString, AttributeID.SECURITY_STRING);
		child.setValueByAttrID(AttributeUtils.getInteger(hierarchyNode.mtype, true), AttributeID.MODEL_CLASS);
		child.setValueByAttrID(contServiceMH, AttributeID.CONTAINER_SERVICE);
		child.setValueByAttrID(parentServiceMH, AttributeID.PARENT_SERVICE_MH);
		return child;
	}

	//----------------------------------------------------------

	@Override
	public void setVisibilityOfNodes(TreePath parentPath, List nodeList, boolean visible)
	{
		readModelList.clear();
		modelListenerList.clear();
		super.setVisibilityOfNodes(parentPath, nodeList, visible);
		if (visible && modelRepository != null) {
			ViewRegistry.setAllCursorsToBusy();
			if (task == null) {
				task = new SetNodesVisibleTaskBase();
			}
			task.update(modelRepository, readModelList, modelListenerList,
				needTheseAttributes, this, parentPath, nodeList);
			task.run();
			ViewRegistry.setAllCursorsToNormal();
		} else if (modelRepository != null) {
			modelRepository.stopListening(readModelList, modelListenerList);
		}
	}

	/**
	 * Model nodes are recorded whether they are being shown or hidden. The caller then uses the
	 * lists either to read the models or to stop listening.
	 */
	@Override
	protected void setNodeVisibility(AttributeTreeNode node, boolean visible)
	{
		super.setNodeVisibility(node, visible);
		if (visible) {
			if (node instanceof ModelHierarchyTreeNode) {
				readModelList.add(((ModelHierarchyTreeNode) node).getMH());
				modelListenerList.add(node);
			}
		} else {
			if (node instanceof ModelHierarchyTreeNode) {
				readModelList.add(((ModelHierarchyTreeNode) node).getMH());
				modelListenerList.add(node);
			}
		}
	}

	// =================================================
	// UTILITIES AND DEBUG
	// =================================================
	public boolean debugOn()
	{
		return false;
	}

	/**
	 * Writes to standard output with an extra trailing newline.
	 */
	public void log(String message)
	{
		System.out.println(message + "\n");
	}

	// ------------------------------------------------------------------------
	protected class SetNodesVisibleTaskBase implements Runnable
	{
		protected ModelRepository modelRepository;

		protected List readModelList;
		protected List modelListenerList;
		protected int[] needTheseAttributes;
		protected MappedTreeModel mappedTreeModel;
		protected TreePath parentPath;

		protected List nodeList;

		SetNodesVisibleTaskBase()
		{
		}

		SetNodesVisibleTaskBase(ModelRepository modelRepository,
			List readModelList,
			List modelListenerList,
			int[] needTheseAttributes,
			MappedTreeModel mappedTreeModel,
			TreePath parentPath,
			List nodeList)
		{
			this.modelRepository = modelRepository;
			this.readModelList = readModelList;
			this.modelListenerList = modelListenerList;
			this.needTheseAttributes = needTheseAttributes;
			this.mappedTreeModel = mappedTreeModel;
			this.parentPath = parentPath;
			this.nodeList = nodeList;
		}

		void update(ModelRepository modelRepository, List readModelList,
			List modelListenerList, int[] needTheseAttributes,
			MappedTreeModel mappedTreeModel, TreePath parentPath,
			List nodeList)
		{
			this.modelRepository = modelRepository;
			this.readModelList = readModelList;
			this.modelListenerList = modelListenerList;
			this.needTheseAttributes = needTheseAttributes;
			this.mappedTreeModel = mappedTreeModel;
			this.parentPath = parentPath;
			this.nodeList = nodeList;
		}

		public void run()
		{
			requestModelAttributes();
		}

		/**
		 * Requests the recorded models, then applies the results to the model nodes of nodeList.
		 * The index advances only on model nodes, so the code relies on those nodes lining up, in
		 * order, with the returned array. Updates for a MODEL_STATE of 4, or for a security string
		 * the user lacks the privilege for, are fired later on the event thread. Listeners are
		 * enabled only after all data is applied.
		 */
		private void requestModelAttributes()
		{
			if (needTheseAttributes == null)
				return;

			Model[] readModels =
				modelRepository.getModelsAsync(readModelList, needTheseAttributes,
					modelListenerList, false);
			int index = 0;
			Iterator<?> nodeIter = nodeList.iterator();
			while (nodeIter.hasNext()) {
				AttributeTreeNode atn = (AttributeTreeNode) nodeIter.next();
				if (atn instanceof ModelHierarchyTreeNode) {
					final ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) atn;
					node.updateModelData(readModels[index]);
					index++;
					Number modelState = (Number) node.getValueByAttrID(AttributeID.MODEL_STATE);
					if (modelState != null && modelState.intValue() == 4) {
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									fireTreeNodeUpdate(node, AttributeID.MODEL_STATE);
								}
							});
					}
					String secString = (String) node.getValueByAttrID(AttributeID.SECURITY_STRING);
					if (secString != null &&
						!userSec.hasPrivilege("topo", "model", secString)) {
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									fireTreeNodeUpdate(node, AttributeID.SECURITY_STRING);
								}
							});
					}
				}
			}
			modelRepository.enableListeners(modelListenerList);
		}
	}
}
