/*
 * Builds a tab with five alternative browse trees of configuration items (top level, by class, by
 * source connector, by service hierarchy, by group), a combo box that shows one tree at a time, a
 * name filter, and a tabbed property area below a split divider. Expanding a node goes through
 * isValidExpand, which records it in g_selNode and marks it expanding. A ThreadPool task then
 * fetches children from the model repository and groups them under class and category nodes in a
 * temporary map, and an invokeLater step attaches them on the Swing thread. That step also places
 * leftovers, reapplies the filter and continues any refresh path queued in g_secNodes. Chart
 * membership flows back through changeContext and onTopoDataEvent into selCIs and each node's
 * selected flag, and popup actions send selected CI nodes to the TopoChart. clear releases
 * everything and must be the last call.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.preferences.TreeNodeExpansionPref;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.TableSearchInputListener;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.AbstractSearchInputListener;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.TopLevelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.detail.NotebookTablePanel;
import com.ca.sam.client.detail.ReconciledUSMSheetView;
import com.ca.sam.client.locator.LaunchLocatorAction;
import com.ca.sam.client.service.lookup.ClassRelLookup;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.AttributeUpdate;
import com.ca.sam.client.topology.model.AttributeUpdateList;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TopoDataEvent;
import com.ca.sam.client.topology.model.TopoDataEventListener;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.util.CIKeyLookup;
import com.ca.sam.client.util.ConnectorUtils;
import com.ca.sam.client.util.RefreshMenuAction;
import com.ca.sam.client.util.RefreshMenuProvider;
import com.ca.sam.common.CIData;
import com.ca.sam.common.ConnectorConfig;
import com.ca.sam.common.ConnectorInfo;
import com.ca.sam.common.util.CommonUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Each interface is served by one entry point: changeContext for the WindowBus, onTopoDataEvent
 * for chart data changes, buildSelectionList for CI selection requests, and processRefreshAction
 * for the refresh menu and toolbar action.
 */
public class BrowseTabPanel extends TabPanel implements TopoDataEventListener, ChangeContextListener, 
														CISelectionProvider, RefreshMenuProvider {

	private static final long serialVersionUID = 1L;
	/**
	 * Class ID given to ClassTreeNodes built from category path segments rather than real CI
	 * classes; isCategoryNode tests for it so such nodes are never sent to the repository.
	 */
	protected static final int CATEGORY_CLASS_ID = -1;

	public static final String OBJECT_NAME = BrowseTabPanel.class.getSimpleName();

	/**
	 * Read from ServiceMainFrame in the constructor and passed to every repository and lookup
	 * call; it stays 0 when no TabLookup is found.
	 */
	protected long domainID;
	private ModelRepository modelRep;
	private HierarchyTreeModel hierModel;
	/**
	 * Set around programmatic expansions (filter refresh, popup adds, expandFocus) so the
	 * expansion listener re-opens paths without starting new fetches.
	 */
	private boolean bExpandOnly = false;	//when set, tree expansion does not fetch children
	/**
	 * These are resource keys for tree and combo labels; their order must match TRID because the
	 * same index selects the tree, its scroll pane and its combo entry.
	 */
	private final String[] srvcLabel =
		{ "TOPLEVEL", "ObjectClass", "Source", "Service", "Group" };

	/**
	 * The ordinal of each constant is the index into srvcTree and srvcPane, so the order must
	 * match srvcLabel.
	 */
	private enum TRID {
		TOP, CLS, SRC, SRV, GRP
	};
	private ServiceModelTree[] srvcTree = new ServiceModelTree[srvcLabel.length];
	private JScrollPane[] srvcPane = new JScrollPane[srvcLabel.length];
	/**
	 * Node whose expansion was last accepted by isValidExpand; background tasks read it when they
	 * start, and the UI step compares it again to tell whether a newer expansion began meanwhile.
	 */
	private DefTreeNode g_selNode = null;
	/**
	 * Path queued by processRefreshAction, root excluded; each finished expansion takes the head,
	 * finds it among the new children and expands it, which walks the old selection back open one
	 * level at a time. It is synchronized because pool threads read it.
	 */
	private List<DefTreeNode> g_secNodes = Collections
		.synchronizedList(new ArrayList<DefTreeNode>());

	private TabLookup tabLookup;
	private TopoDataModel topoDataModel;
	private JPanel browsePanel;
	/**
	 * Only CIs whose class ID is in this set are added to any tree, and the class tree's first
	 * level is built from it.
	 */
	private Set<Integer> m_modeledClassIDs = new HashSet<Integer>();
	/**
	 * Keys from makeNodeKey for every instance now in the topology chart; add does not check for
	 * an existing entry, so a key can appear more than once.
	 */
	private ArrayList<String> selCIs = new ArrayList<String>(10);

	/**
	 * Return codes of addByClass: INVALID_CHILD sends the CI to the leftover list for another try
	 * deeper in the subtree, DUPLICATE_CHILD drops it.
	 */
	private static final short INSERT_SUCCESS = 0;
	private static final short DUPLICATE_CHILD = 1;
	private static final short INVALID_CHILD = 2;

	/**
	 * Combo index of the tree on show; processRefreshAction refreshes only this tree's root.
	 */
	private int currentTreeIndex;
	/**
	 * Folder of the hierarchy whose handle matches domainID, found by getRootNodeLabel; the
	 * service and group trees build their top level from it and stop with an error log while it is
	 * null.
	 */
	private FolderHierarchyTreeNode hierRootNode;
	/**
	 * confirmExpand asks before expanding a node with more children than this;
	 * setTreeExpansionOption may replace the default.
	 */
	private int childCountLimit = 500;
	
	public static String DEBUG_MODULE_NAME = "ServiceBrowseTabPanel";
	static {
		// Registers a debug module under DEBUG_MODULE_NAME; the trailing false is passed through
		// to DebugLog as given.
		DebugLog.addModule(DEBUG_MODULE_NAME, "SERVICEMODELERTREE",
			"Service Modeler Tree", false);
	}

    private JComboBox cbCategory;
	private JLabel lCategory;

	/**
	 * The order matters: readPopulateNodes reads model values by position, so getAt(0) is the
	 * instance ID and getAt(6) the description.
	 */
	private static final int[] attrIDs = {
		AttributeID.INSTANCE_ID,
		AttributeID.DEVICE_ID,
		AttributeID.CONNECTOR_LIST,
		AttributeID.NETWORK_ADDRESS,
		AttributeID.CATEGORY,
		AttributeID.MODEL_NAME,
		AttributeID.MODEL_DESCRIPTION };

    private DefaultAttributeTableModel descTableModel;
	private JTablePanel descTablePanel;
	private ReconciledUSMSheetView usmPropList;
	private NotebookTablePanel usmNotebook;
	private JSplitPane splitPane;

	/**
	 * Same numbers as the literal 1 and 2 passed to getColumnIndex for the name and value columns
	 * of the description table.
	 */
	public static final int PROPERTY_NAME = 1;
	public static final int PROPERTY_VALUE = 2;

	/**
	 * Order matters: hierModel must exist before init, because createTrees calls getRootNodeLabel,
	 * which reads the hierarchy root for the service tree.
	 */
	public BrowseTabPanel(ApplicationContext context, String id) {
		super(context, id);

		tabLookup = (TabLookup) context.getObject(TabLookup.OBJECT_NAME,
			"application");
		if (null != tabLookup) {
			tabLookup.put(OBJECT_NAME, this);
			// The main frame must already be registered in the TabLookup, since its domainID field
			// is read directly.
			domainID = ((ServiceMainFrame) tabLookup
				.get(ServiceMainFrame.OBJECT_NAME)).domainID;

			ModelerApplicationMenu appMenu = (ModelerApplicationMenu) tabLookup
				.get(ModelerApplicationMenu.OBJECT_NAME);
			// The refresh action is bound to this panel, so its menu item and toolbar button both
			// end in processRefreshAction; each button reuses its menu item's Action, so both
			// share enabled state.
			if (appMenu != null) {
				JMenu viewMenu = appMenu.getViewMenu();
				JMenuItem refItem = new JMenuItem();
				RefreshMenuAction refAction = new RefreshMenuAction(this);
				refItem.setAction(refAction);
				refItem.setMnemonic(refAction.getAccChar());
				JMenuItem locItem = new JMenuItem();
				LaunchLocatorAction locAction = new LaunchLocatorAction();
				locItem.setAction(locAction);
				locItem.setMnemonic(locAction.getAccChar());
				viewMenu.add(refItem);
				viewMenu.add(locItem);
				JToolBar toolBar = appMenu.getToolBar();
				Component b = new JToolBarButton(refItem.getAction());
				Component c = new JToolBarButton(locItem.getAction());
				toolBar.add(b);
				toolBar.add(c);
			}
		}

		try {
			modelRep = (ModelRepository) ContextFactory.getContextObject(
				"com.rendato.topo.ModelRepository", "global", context);

			hierModel = (HierarchyTreeModel) ContextFactory
				.constructContextObject(
					"com.rendato.topo.HierarchyTreeModel", "global", context);

			// Runs only when both context lookups succeed; if either throws, childCountLimit keeps
			// its default.
			setTreeExpansionOption();
		} catch (ContextException e1) {
			ErrorLog.logException("ContextError", e1, true);
		}
		init();
	}

	/**
	 * Builds the browse column (category combo, filter field, then the active tree pane at index
	 * 4), the property tabs, and the split pane holding both. createTrees must run before the
	 * combo selection below, because that selection inserts a tree pane.
	 */
	private void init() {
		JPanel categoryPanel = createComboBox();

		ModelerSearchPanel filterSP = new ModelerSearchPanel();
		// Each edit of the filter text reaches filterTree through TreeSearchInputListener.
		filterSP.getSearchDocument().addDocumentListener(
			new TreeSearchInputListener());
		filterSP.setMinimumSize(new Dimension(5, 26));
		filterSP.setToolTipText(ResourceManager.getString(getClass(),
			"FilterTT"));

		// Obtain the class ID's to be shown.
		m_modeledClassIDs = CIClassLookup.getModelerClassIDs(domainID);

		// create the trees
		createTrees();

		// Service modeler is a gui component that's presented on panel.
		browsePanel = new JPanel();
		// Children go in as strut, category row, strut, filter row, so the tree pane inserted at
		// index 4 by setLocatorCategory lands below the filter.
		browsePanel.setLayout(new BoxLayout(browsePanel, BoxLayout.Y_AXIS));

		// Set the preferred Size
		browsePanel.setPreferredSize(new Dimension(320, 320));

		browsePanel.add(Box.createVerticalStrut(2));
		browsePanel.add(categoryPanel);
		browsePanel.add(Box.createVerticalStrut(2));
		browsePanel.add(filterSP);
		// JComboBox fires its action listeners on setSelectedIndex even without a change, so this
		// runs setLocatorCategory(0), showing the top-level tree and asking it to expand its root.
		cbCategory.setSelectedIndex(0);
		// browsePanel is later put into the split pane, and a Swing component has only one parent,
		// so it moves there.
		add(browsePanel);

		TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
		ParseContext pc = managedRenderContext.getEvaluationContext()
			.getParseContext();
        // The table configuration and property views use the "sam" sub-application context, not
        // the context passed to the constructor.
        ApplicationContext clientAppContext = new ClientApplicationContext().getSubAppContext("sam");
        TableConfigFactory tableConfigFactory;
        try {
            tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", clientAppContext);
        } catch (ContextException e) {
            ErrorLog.logExceptionWithStack(e);
            // Returning here skips the description table, property tabs, split pane and WindowBus
            // registration, so descTableModel stays null.
            return;
        }

        // Columns and attributes for the description table come from the
        // "table-modeler-browse-desc" configuration; rows are filled only by updateDescPanel.
        TableConfig tableConfig = tableConfigFactory.newInstance("table-modeler-browse-desc", pc, clientAppContext);
		descTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList());
		descTablePanel = new JTablePanel(descTableModel, tableConfig, clientAppContext);
		descTablePanel.getTable().setPreferredScrollableViewportSize(
			new Dimension(32, 10));
		JScrollPane descPanel = new JScrollPane(descTablePanel);

		usmPropList = new ReconciledUSMSheetView(clientAppContext);
		usmNotebook = new NotebookTablePanel(clientAppContext, true);
		// Tab titles and tooltips come from DetailsTabPanel's resource keys, so both panels share
		// the same labels.
		String rsrcPrefix = DetailsTabPanel.class.getName() + ".";
		JTabbedPane propsPane = new JCommonTabbedPane();
		propsPane.addTab(ResourceManager.getString(rsrcPrefix
			+ "ssa_prop_tab_title"), descPanel);
		propsPane.addTab(ResourceManager.getString(rsrcPrefix
			+ "usm_prop_tab_title"), usmPropList);
		propsPane.addTab(ResourceManager.getString(rsrcPrefix
			+ "usm_nbok_tab_title"), usmNotebook);
		// Tooltip indexes 0 to 2 follow the order in which the three tabs were added above.
		propsPane.setToolTipTextAt(0, ResourceManager.getString(rsrcPrefix
			+ "ssa_prop_tab_ttip"));
		propsPane.setToolTipTextAt(1, ResourceManager.getString(rsrcPrefix
			+ "usm_prop_tab_ttip"));
		propsPane.setToolTipTextAt(2, ResourceManager.getString(rsrcPrefix
			+ "usm_nbok_tab_ttip"));

		DummyContentPanel dummyPanel = new DummyContentPanel();
		dummyPanel.add(propsPane);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, browsePanel,
			dummyPanel);
		add(splitPane);
		// A negative divider location makes JSplitPane fall back to the components' preferred
		// sizes; a resize weight of 0.5 then splits extra space evenly.
		splitPane.setDividerLocation(-1);
		splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(0.5);

		// The bus owner is looked up by the fixed key "WINDOW_BUS_OWNER"; registering lets
		// changeContext receive the chart, and clear unregisters with the same key.
		Component cBusOwner = (Component) tabLookup
			.get("WINDOW_BUS_OWNER");
		if (null != cBusOwner) {
			// Register with the WindowBus for changeContext() messages
			WindowBus bus = WindowBus.getBus(cBusOwner);
			bus.registerMessageListener(this);
		}
	}

	/**
	 * Only a CI node at the new lead path fills both property views, using its class, CI and
	 * instance IDs; an empty selection or any other node type blanks both.
	 */
	private void updateNotebook(TreeSelectionEvent e) {
		boolean bDisplayEmptyNotebook = true;
		ServiceModelTree tree = (ServiceModelTree) e.getSource();
		if (tree.getSelectionCount() > 0) {
			Object node = e.getNewLeadSelectionPath().getLastPathComponent();
			// Is it a Device node
			if (node != null && node instanceof CITreeNode) {
				CITreeNode cit = (CITreeNode) node;
				CIData ciData = cit.getCiData();
				usmPropList.displayNotebook(domainID, ciData.classID,
					ciData.ciID, ciData.instanceID);
				usmNotebook.displayNotebook(domainID, ciData.classID,
					ciData.ciID, ciData.instanceID);
				bDisplayEmptyNotebook = false;
			}
		}
		if (bDisplayEmptyNotebook) {
			usmPropList.displayEmptyNotebook();
			usmNotebook.displayEmptyNotebook();
		}
	}

	/**
	 * Depth-first search below parent: each child is tested with equalNodes before its own subtree
	 * is searched, and the first match wins. A null argument gives null.
	 */
	private static DefTreeNode getNLevelNode(DefTreeNode parent,
		DefTreeNode findNode) {
		if (parent == null || findNode == null)
			return null;

		// traverse children
		DefTreeNode retVal = null;
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount && retVal == null; i++) {
			DefTreeNode t = (DefTreeNode) parent.getChildAt(i);
			if (t.equalNodes(findNode))
				retVal = t;
			else
				retVal = getNLevelNode(t, findNode);
		}
		return retVal;

	}

	/**
	 * Looks only at parent's direct children and matches them against the head of findNodes; the
	 * list is not changed here, so callers remove the head. An empty or null list gives null.
	 */
	private static DefTreeNode getFirstLevelNode(DefTreeNode parent,
		List<DefTreeNode> findNodes) {
		DefTreeNode findNode = null;
		if (null != findNodes && findNodes.size() > 0)
			findNode = findNodes.get(0);
		if (parent == null || findNode == null)
			return null;

		// traverse children
		DefTreeNode firstLevelNode = null;
		Enumeration<DefTreeNode> enu = (Enumeration) parent.children();
		while (enu.hasMoreElements() && firstLevelNode == null) {
			DefTreeNode child = enu.nextElement();
			if (child.equalNodes(findNode))
				firstLevelNode = child;
		}
		return firstLevelNode;
	}

	/**
	 * Rebuilds the description table for a connector: column 1 holds the localized label and
	 * column 2 the value, with nulls turned into empty text. A null connector still gives the four
	 * rows with blank values, and the connector ID row appears only with minimum debug on.
	 */
	private void updateDescPanel(ConnectorTreeNode conn, TreeSelectionEvent e) {

		descTableModel.removeAllRows();
		AttributeColumnMap acm = descTableModel.getAttrColumnMap();

		List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
		ObjRowList orl;

		orl = new ObjectRowList<Object>("ConnName");
		orl.setAt(acm.getColumnIndex(1), ResourceManager
			.getString("com.ca.sam.client.detail.ConnectorName"));
		orl.setAt(acm.getColumnIndex(2), conn == null ? ""
			: ImportServiceDialog.replaceNull(conn.getConnName()));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("ConnDesc");
		orl.setAt(acm.getColumnIndex(1), ResourceManager
			.getString("com.ca.sam.client.detail.ConnectorDesc"));
		orl.setAt(acm.getColumnIndex(2), conn == null ? ""
			: ImportServiceDialog.replaceNull(conn.getConnDesc()));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("MDRName");
		orl.setAt(acm.getColumnIndex(1), ResourceManager
			.getString("com.ca.sam.client.detail.MDRName"));
		orl.setAt(acm.getColumnIndex(2), conn == null ? ""
			: ImportServiceDialog.replaceNull(conn.getMDRName()));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("MDRDesc");
		orl.setAt(acm.getColumnIndex(1), ResourceManager
			.getString("com.ca.sam.client.detail.MDRDesc"));
		orl.setAt(acm.getColumnIndex(2), conn == null ? ""
			: ImportServiceDialog.replaceNull(conn.getMDRDesc()));
		addRowList.add(orl);

		if (DebugLog.DEBUG_MIN) {
			orl = new ObjectRowList<Object>("Connector ID");
			orl.setAt(acm.getColumnIndex(1), "Connector ID");
			orl.setAt(acm.getColumnIndex(2), conn == null ? ""
				: "" + conn.getConnID());
			addRowList.add(orl);
		}

		descTableModel.addRowsAndFire(addRowList);
		descTablePanel.repaint();
	}

	/**
	 * Rebuilds the description table for a CI node; rows keep a fixed order, and key rows and the
	 * debug CI ID row are appended after the description.
	 */
	private void updateDescPanel(CITreeNode cit, TreeSelectionEvent e) {
		descTableModel.removeAllRows();
		AttributeColumnMap acm = descTableModel.getAttrColumnMap();

		List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
		ObjRowList orl;

		orl = new ObjectRowList<Object>("InstanceID");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".InstanceID"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().instanceID));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("DeviceID");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".DeviceID"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().deviceID));
		addRowList.add(orl);

		// Sources are shown by their MDR names
		orl = new ObjectRowList<Object>("Source");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".Source"));
		String sourceText = "";
		// Each connector ID becomes its MDR name joined by " | ": IDs {3, 7} whose configs name
		// "A" and "B" give "A | B"; an unknown ID contributes an empty name.
		if (null != cit && cit.getCiData().connectorIDs != null) {
			boolean insertDeli = false;
			for (int connectorID : cit.getCiData().connectorIDs) {
				if (insertDeli) {
					sourceText += " | ";
				}
				sourceText += getMDRName(connectorID, domainID);
				insertDeli = true;
			}
		}
		orl.setAt(acm.getColumnIndex(2), sourceText);
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("IPAddress");
		// Kept so the key loop below can append key values named "ip address" to this row.
		ObjRowList ipRow = orl;
		orl.setAt(acm.getColumnIndex(1), ResourceManager
			.getString(DetailsTabPanel.class.getName() + ".IPAddress"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().ipAddress));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("Category");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".Category"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().category));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("TreePath");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(getClass(),
			"TreePath"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? "" : e
			.getNewLeadSelectionPath().toString().replaceAll("[\\[\\]]", ""));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("Label");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".Label"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().name));
		addRowList.add(orl);

		orl = new ObjectRowList<Object>("Description");
		orl.setAt(acm.getColumnIndex(1), ResourceManager.getString(
			DetailsTabPanel.class.getName() + ".Description"));
		orl.setAt(acm.getColumnIndex(2), cit == null ? ""
			: ImportServiceDialog.replaceNull(cit.getCiData().description));
		addRowList.add(orl);

		// Key slots 1 to 16 map to keyVals[0] to keyVals[15]; the name of each slot comes from
		// CIKeyLookup for the CI's class.
		for (int i = 1; i <= 16 && cit != null; i++) {
			orl = descTableModel.getRowObjectByID("KeyVal" + i);
			String keyName = ImportServiceDialog.replaceNull(CIKeyLookup.getKeyName(domainID,
				cit.getCiData().classID, i));
			String keyVal = ImportServiceDialog.replaceNull(cit.getCiData().keyVals[i - 1]);
			// A slot is shown only when its name or value is non-empty; a slot named "ip address"
			// in any case is merged into the IP row with CommonUtil.appendKeyValues instead of
			// getting its own row.
			if (keyName.length() >= 1 || keyVal.length() >= 1) {
				if (keyName.equalsIgnoreCase("ip address")) {
					ObjRowList ipOrl = ipRow;
					String combinedIPAddr = CommonUtil.appendKeyValues((String) ipOrl
						.getAt(acm.getColumnIndex(2)), keyVal);
					ipOrl
						.setAt(
							acm.getColumnIndex(2),
							cit == null ? ("") : ImportServiceDialog.replaceNull(combinedIPAddr));
				} else {
					if (orl == null) {
						orl = new ObjectRowList<Object>("KeyVal" + i);
					}
					orl.setAt(acm.getColumnIndex(1), keyName);
					orl.setAt(acm.getColumnIndex(2), keyVal);
					addRowList.add(orl);
				}

			}
		}

		if (DebugLog.DEBUG_MIN) {
			long ciID = 0;
			if (cit != null) {
				ciID = cit.getCiData().ciID;
				if (ciID > 0) {
					// Only positive IDs are XORed with domainID before display; 0 or negative
					// stays as it is, and 0 shows an empty value.
					ciID = ciID ^ domainID;
				}
			}
			orl = new ObjectRowList<Object>("CIId");
			orl.setAt(acm.getColumnIndex(1), "CI Id");
			orl.setAt(acm.getColumnIndex(2), cit == null || ciID == 0 ? ("")
				: (ciID + ""));
			addRowList.add(orl);
		}

		descTableModel.addRowsAndFire(addRowList);
		descTablePanel.repaint();
	}

	/**
	 * Creates one tree per srvcLabel entry, each with its own DefTreeModel and root but one shared
	 * renderer. Only the class tree gets first-level nodes now; the others start empty and fill on
	 * expansion. Every tree gets the fetch-on-expand listener and two selection listeners.
	 */
	private void createTrees() {

		// Create the Renderer
		NavTreeRenderer treeRend = new NavTreeRenderer();

		for (int i = 0; i < srvcLabel.length; i++) {

			// For the service tree this label lookup also sets hierRootNode as a side effect.
			DefTreeNode root = new DefTreeNode(getRootNodeLabel(i));
			root.setRootTreeNode(true);

			DefTreeModel dtm = new DefTreeModel(root);

			srvcTree[i] = new ServiceModelTree(dtm,
				new DataFlavor[] { ServiceModelTree.CITNODE_FLAVOR },
				4, domainID, this);

			// register tooltips
			srvcTree[i].setToolTipText("");
			srvcTree[i].setExpandsSelectedPaths(true);

			setupTreePopup(srvcTree[i]);

			// Render the Tree
			srvcTree[i].setCellRenderer(treeRend);

			// Add class nodes to the root node
			if (i == TRID.CLS.ordinal()) {
				// Class nodes come sorted by name from getSortedClassNodes.
				for (Iterator<ClassTreeNode> iter = getSortedClassNodes()
					.iterator(); iter.hasNext();) {
					root.add(iter.next());
				}
			}

			// Ask before expanding service nodes with many children
			if (i == TRID.SRV.ordinal()) {
				// Only the service tree gets this guard; throwing ExpandVetoException cancels the
				// expansion, so no treeExpanded event fires and no fetch starts.
				srvcTree[i].addTreeWillExpandListener(new TreeWillExpandListener() {

					public void treeWillCollapse(TreeExpansionEvent event)
						throws ExpandVetoException {
						// always allow the collapse

					}

					public void treeWillExpand(TreeExpansionEvent event)
						throws ExpandVetoException {
						DefTreeNode node = (DefTreeNode) event.getPath()
							.getLastPathComponent();
						if (!confirmExpand(node)) {
							throw new ExpandVetoException(event);
						}
					}
				});
			}

			// Additional processing for the tree
			// Add a listener to the tree
			srvcTree[i].addTreeExpansionListener(new TreeExpansionListener() {
				// Every expansion here leads to a fetch unless bExpandOnly is set; the tree that
				// fired the event decides which expand method runs.
				public void treeExpanded(TreeExpansionEvent e) {
					if (bExpandOnly)
						return;
					DefTreeNode node = (DefTreeNode) e.getPath()
						.getLastPathComponent();
					expandComponent(node, (JTree) e.getSource());
				}

				public void treeCollapsed(TreeExpansionEvent e) {
				}
			});

			// Add Tree Selection Listener. Keep the selection display in sync.
			srvcTree[i].addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {

					ServiceModelTree tree = (ServiceModelTree) e.getSource();
					// An empty selection or a node that is neither CI nor connector leaves the
					// description table with its previous rows.
					if (tree.getSelectionCount() < 1) {
						return;
					}

					Object node = e.getNewLeadSelectionPath()
						.getLastPathComponent();
					if (node == null) {
						return;
					}

					// Is it a Device node
					if (node instanceof CITreeNode) {
						CITreeNode cit = (CITreeNode) node;
						updateDescPanel(cit, e);
					} else if (node instanceof ConnectorTreeNode) {
						updateDescPanel((ConnectorTreeNode) node, e);
					}
				}
			});

			//Add listener to the notebook
			srvcTree[i].addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {
					// Kept apart from the description listener because the notebook views are also
					// blanked on an empty selection.
					updateNotebook(e);
				}
			});

			// Set the Background
			srvcTree[i].setBackground(ColorMap
				.getColor("light_background_color"));

			// One scroll pane per tree; setLocatorCategory keeps exactly one of them in
			// browsePanel.
			srvcPane[i] = new JScrollPane();
			srvcPane[i].getViewport().add(srvcTree[i]);

		}
	}

	/**
	 * Trees other than the service tree use their resource label. For the service tree it searches
	 * the hierarchy top level for a folder whose user object is a handle in this domain, stores it
	 * in hierRootNode and returns its name. Any other outcome returns "" and leaves hierRootNode
	 * null.
	 */
	private String getRootNodeLabel(int treeIndex) {
		if (treeIndex != TRID.SRV.ordinal()) {
			return ResourceManager.getString(getClass(), srvcLabel[treeIndex]);
		}

		Object obj = null;

		obj = hierModel.getRoot();
		if (obj == null) {
			ErrorLog.log("ERROR:BrowseTabPanel.getRootNodeLabel() ");
			ErrorLog.log("ERROR:hierModel is null");
			return "";
		}

		if (!(obj instanceof TopLevelHierarchyTreeNode)) {
			ErrorLog.log("ERROR:BrowseTabPanel.getRootNodeLabel() ");
			ErrorLog.log("ERROR:TopLevelNode expected." + obj);
			return "";
		}

		Enumeration<?> e = ((TopLevelHierarchyTreeNode) obj).children();
		if (e == null) {
			ErrorLog.log("ERROR:BrowseTabPanel.getRootNodeLabel() ");
			ErrorLog.log("ERROR:TopLevelNode is empty." + obj);
			return "";
		}

		String retString = "";
		while (e.hasMoreElements()) {
			obj = e.nextElement();
			// a landscape's folder holds its handle; other folders (Favorites) a CsUniqueID
			if (!(obj instanceof FolderHierarchyTreeNode) || !(((FolderHierarchyTreeNode) obj).getUserObject() instanceof CsModelHandle)) {
				continue;
			}

			CsModelHandle mh = (CsModelHandle) ((FolderHierarchyTreeNode) obj)
				.getUserObject();
			// The first folder whose handle is in this domain wins; folders of other domains are
			// skipped.
			if (domainID == mh.getModelDomainID()) {
				hierRootNode = (FolderHierarchyTreeNode) obj;
				retString = hierRootNode.getName();
				break;
			}
		}

		return retString;
	}

	/**
	 * With the default limit of 500, a node with 501 children brings up a yes/no warning showing
	 * that count, and only Yes allows the expansion; 500 or fewer children never asks.
	 */
	private boolean confirmExpand(DefTreeNode node) {
		if (node.getChildCount() > childCountLimit) {
			Object[] args = { new Integer(node.getChildCount()) };
			String msg = ResourceManager.formatString(
				JManagedPreferenceTreeTable.class, "expansion.warningMsg",
				args);
			String title = StandardLabels.WARNING;
			// Show warning confirm dialog
			int rtn = WindowUtils.showOptionDialog(this, msg, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
				null, null);
			if (rtn != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The source tree is compared by identity to choose the expand method; the service and group
	 * variants are called without waiting, so their work runs only in the pool.
	 */
	private void expandComponent(DefTreeNode node, JTree tree) {
		if (tree == srvcTree[TRID.TOP.ordinal()]) {
			expandTopLevelComponent(node);
		} else if (tree == srvcTree[TRID.CLS.ordinal()]) {
			expandClassComponent(node);
		} else if (tree == srvcTree[TRID.SRC.ordinal()]) {
			expandSourceComponent(node);
		} else if (tree == srvcTree[TRID.SRV.ordinal()]) {
			expandServiceComponent(node, false);
		} else if (tree == srvcTree[TRID.GRP.ordinal()]) {
			expandGroupComponent(node, false);
		}
	}

	/**
	 * Builds new ClassTreeNode objects on each call, named through CIClassLookup and sorted by
	 * name without regard to case; being fresh, they can be added to a parent without detaching
	 * nodes already in a tree.
	 */
	private List<ClassTreeNode> getSortedClassNodes() {
		Set<Integer> modelerIDs = m_modeledClassIDs;
		int iClassIndex = 0;
		List<ClassTreeNode> classNodes = new ArrayList<ClassTreeNode>(modelerIDs
			.size());
		for (Integer classID : modelerIDs) {
			classNodes.add(iClassIndex++, new ClassTreeNode(classID.intValue(),
				CIClassLookup.getClassName(domainID, classID.intValue())));
		}
		Collections.sort(classNodes, new Comparator<ClassTreeNode>() {
			public int compare(ClassTreeNode n1, ClassTreeNode n2) {
				return n1.getName().compareToIgnoreCase(n2.getName());
			}
		});
		return classNodes;
	}

	/**
	 * TableLayout sizes: four columns with 0, 30 percent, 0 and 70 percent of the width and one
	 * row that fills the height; the label goes in column 1 and the combo in column 3.
	 */
	private final double[][] topLeftSize = { { 0.0, 0.3, 0.0, 0.7 }, // Columns
		{ -1.0 } }; // Rows
	private final short MAXHEIGHT = 26;

	/**
	 * The combo index matches the tree index; each item has a leading space before its localized
	 * label.
	 */
	private JPanel createComboBox() {
		cbCategory = new JComboBox();
		String[] l_saCategory = new String[srvcLabel.length];
		for (int i = 0; i < srvcLabel.length; i++) {
			l_saCategory[i] = " "
				+ ResourceManager.getString(getClass(), srvcLabel[i]);
		}
		for (String l_sCategory : l_saCategory) {
			cbCategory.addItem(l_sCategory);
		}

		cbCategory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setLocatorCategory(((JComboBox) evt.getSource())
					.getSelectedIndex());
			}
		});
		lCategory = new JCommonLabel(ResourceManager.getString(getClass(),
			"category"), JLabel.RIGHT);
		lCategory.setToolTipText(ResourceManager.getString(getClass(),
			"category"));

		JPanel retPanel = new JPanel();
		retPanel.setLayout(new TableLayout(topLeftSize));
		retPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
		retPanel.setMinimumSize(new Dimension(5, 26));
		retPanel.setPreferredSize(new Dimension(Short.MAX_VALUE, 26));
		retPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 26));

		retPanel.add(lCategory, "1,0");
		retPanel.add(cbCategory, "3,0");

		return retPanel;
	}

	/**
	 * Makes the chosen tree the visible one and expands its root, which starts a fetch through the
	 * expansion listener unless the root is already expanded.
	 */
	private void setLocatorCategory(int p_iLocatorCategory) {
		// Position after the strut, category row, strut and filter row in browsePanel.
		short l_treeCompIndex = 4;

		currentTreeIndex = p_iLocatorCategory;

		//does tree exist?
		if (srvcPane[0].getViewport() != null) {
			//Show tree
			for (int i = 0; i < srvcLabel.length; i++) {
				if (i == p_iLocatorCategory) {
					// Add directly to browse panel.
					browsePanel.add(srvcPane[i], l_treeCompIndex);
					// Expanding the model root creates the first level of the tree on show.
					srvcTree[i].expandPath(new TreePath(srvcTree[i].getModel()
						.getRoot()));
					//set the tooltip
					lCategory.setToolTipText(ResourceManager.getString(
						getClass(), srvcLabel[i] + "TT"));
				} else {
					//remove pane
					browsePanel.remove(srvcPane[i]);
				}
			}
		}

		// validate lays out again after the child change, and repaint redraws the newly shown
		// pane.
		browsePanel.validate();
		browsePanel.repaint();
	}

	private class TreeSearchInputListener extends AbstractSearchInputListener {
		protected int getRowCount() {
			return 1000;
		}

		/**
		 * Reads the whole filter text on each change; any Throwable is swallowed so typing cannot
		 * raise an error from the document listener.
		 */
		protected void updateFilter(Document doc) {
			try {
				String filter = doc.getText(0, doc.getLength());

				filterTree(filter);
			} catch (Throwable e) {
				//ignore errors
			}
		}
	};

	/**
	 * Marks nodes in all five trees, then switches each model's filter on or off; an empty or null
	 * text deactivates it. Trees are rebuilt with bExpandOnly set so their expanded paths come
	 * back without new fetches.
	 */
	private void filterTree(String filter) {
		boolean filterActive = filter != null && filter.length() > 0;
		for (ServiceModelTree smt : srvcTree) {
			DefTreeModel tm = (DefTreeModel) smt.getModel();
			Object root = tm.getRoot();
			filterNode((DefTreeNode) root, filter);
			tm.activateFilter(filterActive);
			tm.setFilterString(filter);
		}
		// Expand children nodes to the same levels as the previous tree
		// No wait for results like when user expands a node
		bExpandOnly = true;
		refreshTrees();
		bExpandOnly = false;
	}

	private void refreshTrees() {
		for (ServiceModelTree smt : srvcTree) {
			refreshTree(smt);
		}
	}

	/**
	 * Expanded paths are collected before reload because a structure change makes JTree forget the
	 * expansion state below the root; they are then opened again. With nothing expanded under the
	 * root, no reload happens.
	 */
	protected static void refreshTree(JTree tree) {
		Object root = tree.getModel().getRoot();
		Enumeration<TreePath> en = tree
			.getExpandedDescendants(new TreePath(root));
		if (en != null) {
			((DefaultTreeModel) tree.getModel()).reload();
			while (en.hasMoreElements()) {
				tree.expandPath(en.nextElement());
			}
		}
	}

	/**
	 * Only CI nodes can be hidden: a CI node is filtered when its name does not contain the filter
	 * text. Other nodes are always left visible and their children visited, so a class node stays
	 * even when all its CIs are hidden; a CI node's own children are not visited.
	 */
	private boolean filterNode(DefTreeNode node, String filter) {
		// leaf?
		if (node instanceof CITreeNode) {
			node.setFiltered(!RendererEvaluationContext.containsString(node
				.getName(), filter));
		} else {
			Enumeration<DefTreeNode> e = (Enumeration) node.children();
			while (e.hasMoreElements()) {
				DefTreeNode child = e.nextElement();
				filterNode(child, filter);
			}
			node.setFiltered(false);
		}
		return node.isFiltered();
	}

	/**
	 * Used inside the anonymous popup class, where getClass() would return the anonymous subclass,
	 * so resource keys keep resolving against this panel's class.
	 */
	private Class<?> getBrowseTabClass() {
		return this.getClass();
	}

	private void setupTreePopup(JTree p_tree) {
		// The anonymous LocTreePopupMenu is registered on the tree as a key listener;
		// handleNodeAdd and the class action use its getComponent() as the tree to act on.
		LocTreePopupMenu pMenu = new LocTreePopupMenu(p_tree) {

			// A single selection uses the same menu as a multiple one.
			protected JPopupMenu createSingleSelectionPopup(TreePath selPath) {
				return createMultiSelectionPopup(new TreePath[] { selPath });
			}

			// Gives two items: add the selected CIs alone, or with their components; the second is
			// disabled unless the paths contain a CI and no service.
			protected JPopupMenu createMultiSelectionPopup(TreePath[] selPaths) {

				JPopupMenu popup = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem(ResourceManager.getString(
					getBrowseTabClass(), "addmonresource"));
				int addMnemonic = ResourceManager
					.getHotKey(getBrowseTabClass(), "addmonresource");
				menuItem.setMnemonic(addMnemonic);
				JMenuItem menuItem1 = new JMenuItem(ResourceManager
					.getString(getBrowseTabClass(), "addciwithcomponents"));
				addMnemonic = ResourceManager.getHotKey(getBrowseTabClass(),
					"addciwithcomponents");
				menuItem1.setMnemonic(addMnemonic);

				// handle addition of single node
				menuItem.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						handleNodeAdd((JTree) getComponent(), false);
					}
				});

				// Handle addition of single node with all subitems
				menuItem1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						handleNodeAdd((JTree) getComponent(), true);
					}
				});

				popup.add(menuItem);
				popup.add(menuItem1);

				// disable menus if any selected service is selected
				if (!LocTreePopupMenu.pathHasCI(selPaths)
					|| LocTreePopupMenu.pathHasService(selPaths)) {
					menuItem1.setEnabled(false);
				}
				return popup;
			}

			// Adds one item that sends every direct CI child of each selected node that is not
			// already selected to the chart; children are not fetched first, and CIs nested under
			// category nodes are not reached. A separator is added when a popup already exists.
			protected JPopupMenu addClassSelectionPopup(JPopupMenu popup,
				TreePath[] selPaths) {

				// Handle addition of class node with all subitems
				JMenuItem addChildrenMenu = new JMenuItem(ResourceManager
					.getMenuString(getBrowseTabClass(), "addclassnodechildren"));
				addChildrenMenu.setMnemonic(ResourceManager.getHotKey(
					getBrowseTabClass(), "addclassnodechildren"));
				addChildrenMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Set so refreshing the tree after the chart add re-opens paths without
						// fetching.
						bExpandOnly = true;
						JTree tree = (JTree) getComponent();

						Vector<CITreeNode> ciNodes = new Vector<CITreeNode>();

						TreePath[] selectionPaths = tree.getSelectionPaths();
						for (TreePath treePath : selectionPaths) {
							DefTreeNode node = (DefTreeNode) treePath
								.getLastPathComponent();
							int totChildren = node.getChildCount();

							for (int i = 0; i < totChildren; i++) {
								DefTreeNode child = (DefTreeNode) node
									.getChildAt(i);
								if (child instanceof CITreeNode
									&& !((CITreeNode) child).isSelected()) {
									ciNodes.add((CITreeNode) child);
								}
							}
						}
						TopoChart topoChart = (TopoChart) tabLookup
							.get(TopoChart.OBJECT_NAME);
						topoChart.addCINodes(ciNodes, false, false);
						refreshTree(tree);
						bExpandOnly = false;
					}
				});

				// if menu handler does not exist, create it
				if (popup == null) {
					popup = new JPopupMenu();
				} else {
					popup.addSeparator();
				}

				popup.add(addChildrenMenu);

				// Disable if no children
				if (!isClassChildrenAvailable(selPaths)) {
					addChildrenMenu.setEnabled(false);
				}

				return popup;
			}

			// Uses the same rule as the add-children action, so the item is enabled only when that
			// action would add at least one node.
			private boolean isClassChildrenAvailable(TreePath[] selPaths) {
				for (TreePath treePath : selPaths) {
					DefTreeNode node = (DefTreeNode) treePath
						.getLastPathComponent();
					int totChildren = node.getChildCount();
					for (int i = 0; i < totChildren; i++) {
						DefTreeNode child = (DefTreeNode) node.getChildAt(i);
						if (child instanceof CITreeNode
							&& !((CITreeNode) child).isSelected()) {
							return true;
						}
					}
				}
				return false;
			}

			// Builds the node list through buildSelectionList, hands it to the chart, and re-opens
			// the tree's paths with fetching suppressed.
			void handleNodeAdd(JTree tree, boolean bWithSubitems) {
				bExpandOnly = true;

				// get the current selection list
				Vector<CITreeNode> ciNodes = buildSelectionList(tree,
					bWithSubitems);

				TopoChart topoChart = (TopoChart) tabLookup
					.get(TopoChart.OBJECT_NAME);
				topoChart.addCINodes(ciNodes, false, false);
				refreshTree(tree);
				bExpandOnly = false;
			}

		};
		p_tree.addKeyListener(pMenu);
	}

	/**
	 * CISelectionProvider Methods
	 */
	public Vector<CITreeNode> buildSelectionList(JTree tree,
		boolean bInclSubitems) {
		// For each selected CI a clone is added; with bInclSubitems its children follow as new
		// nodes whose parent is that clone. Service and group trees first fill the real node's
		// children at once and copy them; other trees ask the repository for component CIs
		// directly and keep only children that ClassRelLookup allows.
		Vector<CITreeNode> ciNodes = new Vector<CITreeNode>();

		TreePath[] selectionPaths = tree.getSelectionPaths();
		for (TreePath treePath : selectionPaths) {

			if (treePath.getLastPathComponent() instanceof CITreeNode) {

				CITreeNode ciTreeNode = (CITreeNode) treePath
					.getLastPathComponent();
				CITreeNode clonedNode = (CITreeNode) ciTreeNode.clone();
				ciNodes.add(clonedNode);

				// handle the children
				if (bInclSubitems) {
					CIData[] compCIList = null;
					if (tree == srvcTree[TRID.SRV.ordinal()]) {
						if (confirmExpand(ciTreeNode)) { // confirm before
							// expansion of 
							// nodes to avoid 
							// OOM errrors
							// Attempt to populate children if not already done
							if (expandServiceComponent(ciTreeNode, true)) {
								compCIList = getCINodesData(ciTreeNode);
							}
						}
					}
					// For the difference in behavior between adding service
					// and group cases.
					else if (tree == srvcTree[TRID.GRP.ordinal()]) {
						if (confirmExpand(ciTreeNode)) { // confirm before
							// expansion of 
							// nodes to avoid 
							// OOM errrors
							// Attempt to populate children if not already done
							if (expandGroupComponent(ciTreeNode, true)) {
								compCIList = getCINodesData(ciTreeNode);
							}
						}
					} else {
						// Attempt to get children - Excluding services?
						if (5 == ciTreeNode
							.getCiData().classID)
							continue;
						String lDeviceId = ciTreeNode
							.getDeviceName();
						String lInstId = ciTreeNode
							.getInstanceName();
						compCIList = modelRep.getComponentCIs(domainID,
							lDeviceId, lInstId, "");
					}
					// Add valid children
					if (null != compCIList) {
						for (CIData ciData : compCIList) {
							// create "grandchildren" on the fly for
							// Service trees
							if (tree == srvcTree[TRID.SRV.ordinal()]
								|| tree == srvcTree[TRID.GRP.ordinal()]
								|| ClassRelLookup.isValidChild(ciTreeNode
									.getClassId(), ciData.classID)) {
								CITreeNode tempTreeNode = new CITreeNode(ciData);
								tempTreeNode.setParent(clonedNode);
								ciNodes.add(tempTreeNode);
							}
						}
					}
				}
			}
		}
		return ciNodes;
	}

	/**
	 * Returns the CIData of direct CI children only; a node without such children gives an empty
	 * array, and only a null node gives null.
	 */
	private CIData[] getCINodesData(CITreeNode cit) {
		if (cit == null)
			return null;
		ArrayList<CIData> retList = new ArrayList<CIData>();
		Enumeration<DefTreeNode> enu = (Enumeration) cit.children();
		while (enu.hasMoreElements()) {
			DefTreeNode child = enu.nextElement();
			if (child instanceof CITreeNode) {
				retList.add(((CITreeNode) child).getCiData());
			}
		}

		CIData[] retArr = new CIData[retList.size()];
		return retList.toArray(retArr);
	}

	/**
	 * Validates the node, clears the root before refetching so repeated expansions do not add
	 * duplicates, and queues a pool task; the task fetches and groups children, and its
	 * invokeLater step attaches them.
	 */
	private void expandTopLevelComponent(final DefTreeNode node) {

		if (!isValidExpand(node, srvcTree[0])) {
			return;
		}

		// Remove the subtree
		if (node.isRoot()) {
			removeChildren(srvcTree[0].getModel(), node);
		}

		ThreadPool.addToGlobalQueue(new ThreadTask() {
			public void performTask() {

				// Read at task start, so if another expansion is accepted before the task runs,
				// the task works on that newer node.
				final DefTreeNode lSelNode = g_selNode;
				CIData[] comps = null;
				boolean isCompFetched = false;

				// A CI node other than class 5 gets its component CIs and counts as fetched; the
				// root gets the top-level CIs; any other node keeps comps null, yet the Swing step
				// still runs and clears its expanding flag.
				if (lSelNode instanceof CITreeNode &&
				    ((CITreeNode)lSelNode).getClassId() != 5) {
					// exclude services from top level list as they can only be added from child lists
					String lDeviceId = ((CITreeNode) lSelNode).getDeviceName();
					String lInstId = ((CITreeNode) lSelNode).getInstanceName();
					// Retrieve the children
					comps = modelRep.getComponentCIs(domainID, lDeviceId, lInstId, "");
					isCompFetched = true;
				} else if (lSelNode.isRoot()) {
					// Expanding the top level: retrieve from the database.
					comps = modelRep.getTopLevelCIs(domainID, null, true, null);
				}

				// Now update the tree.
				final HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap = new HashMap<ClassTreeNode, TreeMap<String, CITreeNode>>();
				final List<CIData> leftOvers = new ArrayList<CIData>();
				if (null != comps && comps.length > 0) {
					try {
						for (CIData ci : comps) {
							// Check for the classID
							if (m_modeledClassIDs.contains(Integer
								.valueOf(ci.classID))) {
								// bAddDirect is false, so each CI is placed under a class node
								// found or created among lSelNode's children.
								short ret = addByClass(lSelNode, srvcTree[0],
									false, ci, selCIs, domainID, tempTreeMap, isCompFetched);
								if (ret == INVALID_CHILD) {
									leftOvers.add(ci);
								}
							}
						}
					} catch (Exception e) {
						ErrorLog
							.logException(
								"expandTopLevelComponent was closed before it could finish.",
								e, true);
						// Returns before the Swing step is scheduled, so nothing fetched in this
						// run is attached.
						return;
					}
				} else if (DebugLog.DEBUG_MIN) {
					if (null == comps) {
						ErrorLog.log("DEBUG:expandTopLevelComponent:comps is null");
					} else if (comps.length == 0) {
						ErrorLog
							.log("DEBUG:expandTopLevelComponent:comps length = 0");
					}
				}

				final boolean fIsCompFetched = isCompFetched;

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ServiceModelTree topTree = srvcTree[TRID.TOP.ordinal()];
						if (null == topTree) { //unexpected close of tree.
							ErrorLog
								.log("DEBUG:expandTopLevelComponent:Tree object is already cleared");
							return;
						}

						// Children must be attached before processLeftOvers, because leftovers
						// look for parents among the CI nodes just added.
						populateTree(lSelNode, tempTreeMap, srvcTree[0]);
						processLeftOvers(lSelNode, tempTreeMap, leftOvers,
							fIsCompFetched);
						DefTreeModel treeModel = (DefTreeModel) srvcTree[0].getModel();

						// Handle for filtering
						if (treeModel.isActivatedFilter()) {
							treeModel.setFilterIsActive(lSelNode);
							filterNode(lSelNode, treeModel.getFilterString());
						}

						// While a refresh path is pending, the head is matched among the new
						// children and removed even when not found; a match is expanded without
						// bExpandOnly, which starts the next fetch and carries the path one level
						// deeper.
						if (g_secNodes.size() > 0) {
							DefTreeNode newSelNode = getFirstLevelNode(
								lSelNode, g_secNodes);
							g_secNodes.remove(0);
							if (newSelNode != null) {
								triggerExpandSelect(topTree, newSelNode);
							}

						} else if (lSelNode == g_selNode) {
							// focus
							expandFocusSelect(topTree, lSelNode);
							// Set focus to the tree
							topTree.requestFocusInWindow();
						}
						treeModel.nodeStructureChanged(lSelNode);
					}
				});
			}

			@Override
			public String getName() {
				return "BrowseTabPanel.expandTopLevelComponent";
			}
		});
	}

    /**
     * Scrolls the node into view and expands it; the expansion listener fetches children unless
     * bExpandOnly is set. Returns the path, or null for a null tree or node.
     */
    private TreePath triggerExpand(ServiceModelTree tree, DefTreeNode node) {
		if (tree == null || node == null)
			return null;
		TreePath nodePath = new TreePath(node.getPath());
		tree.scrollPathToVisible(nodePath);
		tree.expandPath(nodePath);
		return nodePath;
	}

	/**
	 * Expands without triggering a fetch; the flag is cleared again right after.
	 */
	private TreePath expandFocus(ServiceModelTree tree, DefTreeNode node) {
		bExpandOnly = true;
		TreePath retVal = triggerExpand(tree, node);
		bExpandOnly = false;
		return retVal;

	}

	private void expandFocusSelect(ServiceModelTree tree, DefTreeNode node) {
		TreePath retVal = expandFocus(tree, node);

		// Focus on the node.
		tree.setSelectionPath(retVal);
	}

	private void triggerExpandSelect(ServiceModelTree tree, DefTreeNode node) {
		TreePath retVal = triggerExpand(tree, node);

		// Focus on the node.
		tree.setSelectionPath(retVal);
	}

	/**
	 * Accepts a node for fetching and makes it g_selNode. It rejects null, category nodes, nodes
	 * already expanding and CI nodes already fetched. Class nodes are fetched only in the class
	 * and source trees and only while empty; a rejected class node may instead continue a pending
	 * refresh path from a pool task.
	 */
	private boolean isValidExpand(DefTreeNode node, ServiceModelTree sTree) {
		if (node != null && !isCategoryNode(node) && !node.isExpanding()) {
			if (sTree.equals(srvcTree[TRID.CLS.ordinal()])
				|| sTree.equals(srvcTree[TRID.SRC.ordinal()])) {
				if (node instanceof ClassTreeNode) {
					if (node.getChildCount() > 0) {
						if (g_secNodes.size() > 0) {
							final DefTreeNode l_node = node;
							final ServiceModelTree l_sTree = sTree;
							ThreadPool.addToGlobalQueue(new ThreadTask() {
								public void performTask() {
									// Searches the whole class subtree for the last element of the
									// refresh path and, once found, clears the path and selects it
									// with fetching suppressed, since a filled class node needs no
									// fetch.
									final DefTreeNode focusNode = getNLevelNode(
										l_node, g_secNodes
											.get(g_secNodes.size() - 1));
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											if (focusNode != null) {
												g_secNodes.clear();
												expandFocusSelect(l_sTree,
													focusNode);
											}
										}
									});

								}

								@Override
								public String getName() {
									return "BrowseTabPanel.isValidExpand().1";
								}
							});
						}
						return false;
					}
				}
				// class tree is majorly populated - so exit
			} else if (node instanceof ClassTreeNode) {
				if (g_secNodes.size() > 0
					&& sTree.equals(srvcTree[TRID.TOP.ordinal()])) {
					final DefTreeNode l_node = node;
					final ServiceModelTree l_sTree = sTree;
					ThreadPool.addToGlobalQueue(new ThreadTask() {
						public void performTask() {
							// In the top tree only the head of the path is looked for and removed;
							// expanding it without suppression lets the chain go on.
							final DefTreeNode focusNode = getNLevelNode(l_node,
								g_secNodes.get(0));
							g_secNodes.remove(0);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (focusNode != null) {
										triggerExpandSelect(l_sTree, focusNode);
									}
								}
							});

						}

						@Override
						public String getName() {
							return "BrowseTabPanel.isValidExpand().1";
						}
					});
				}
				return false;
			}
			if (node instanceof CITreeNode && ((CITreeNode) node).isFetched()) {
				return false;
			}
			this.g_selNode = node;
			this.g_selNode.setExpanding(true);
			((DefaultTreeModel) sTree.getModel()).nodeChanged(g_selNode);
			return true;
		}
		return false;
	}

	//Generic function.
	private void populateTree(DefTreeNode lSelNode,
		HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap,
		ServiceModelTree svcTree) {
		// Moves each class node's sorted CI map into that class node; the class and category nodes
		// were already put into the tree by addByClass. Then it clears the expanding flag, reports
		// the structure change and empties the map so the next call starts clean.
		Iterator<ClassTreeNode> iterCls = tempTreeMap.keySet().iterator();
		while (iterCls.hasNext()) {
			ClassTreeNode cls = iterCls.next();
			Iterator<CITreeNode> iterCI = tempTreeMap.get(cls).values()
				.iterator();
			while (iterCI.hasNext()) {
				CITreeNode cit = iterCI.next();
				// add appends after any existing children, so CIs land in case-insensitive key
				// order after what the class node already holds.
				cls.add(cit);
			}
			((DefaultTreeModel) svcTree.getModel()).nodeChanged(cls);
		}

		lSelNode.setExpanding(false);
		((DefaultTreeModel) svcTree.getModel()).nodeStructureChanged(lSelNode);

		clearTempTreeMap(tempTreeMap);
	}

	private void processLeftOvers(DefTreeNode lSelNode,
		HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap,
		List<CIData> leftOvers, boolean fIsCompFetched) {
		// Retries leftovers against every CI node in lSelNode's subtree; any CI that fits is
		// attached there and dropped from the list. When a pass places at least one, another full
		// pass runs, because a newly added node may accept others. Example: X fits only under Y,
		// which was itself a leftover; the first pass places Y, the second places X. A pass
		// placing none ends the loop.
		while (leftOvers.size() > 0) {
			boolean bChildAdded = false;
			Enumeration<DefTreeNode> enu = (Enumeration) lSelNode.depthFirstEnumeration();
			while (enu.hasMoreElements()) {
				DefTreeNode tmpSelNode = enu.nextElement();
				if (!(tmpSelNode instanceof CITreeNode)) {
					continue;
				}
				List<CIData> removeCIs = new ArrayList<CIData>();
				for (CIData ci : leftOvers) {
					short ret = addByClass(tmpSelNode, srvcTree[0], false, ci,
						selCIs, domainID, tempTreeMap, fIsCompFetched);
					if (ret == INSERT_SUCCESS) {
						removeCIs.add(ci);
						bChildAdded = true;
					}
				}
				// Attaches what was placed under this node right away, so the next nodes in the
				// pass can already hold children.
				populateTree(tmpSelNode, tempTreeMap, srvcTree[0]);
				for (CIData remCI : removeCIs) {
					leftOvers.remove(remCI);
				}
			}
			if (bChildAdded) {
				//restart the loop for possible hierarchy
				continue;
			}

			if (leftOvers.size() > 0 && DebugLog.DEBUG_MIN) {
				HashSet<Integer> leftOverCls = new HashSet<Integer>(2);
				for (CIData ci : leftOvers) {
					leftOverCls.add(Integer.valueOf(ci.classID));
				}
				String leftOverClasses = "";
				for (int cls : leftOverCls) {
					leftOverClasses += CIClassLookup.getClassName(domainID, cls)
						+ ",";
				}
				DebugLog.log("leftOversCount=" + leftOvers.size());
				DebugLog.log("leftOvers=" + leftOverClasses);
			}
			break;
		} //while leftOvers is not empty
		// A CI node is marked fetched only when its components were retrieved, which isValidExpand
		// then uses to skip refetching it.
		if (lSelNode instanceof CITreeNode) {
			((CITreeNode) lSelNode).setFetched(fIsCompFetched);
		}
	}

	/**
	 * True only for class nodes built from category segments, identified by CATEGORY_CLASS_ID.
	 */
	private static boolean isCategoryNode(DefTreeNode node) {
		boolean retValue = false;
		if (node instanceof ClassTreeNode
			&& ((ClassTreeNode) node).getClassId() == CATEGORY_CLASS_ID) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Unlike the other trees, any accepted node loses its existing children before the fetch. At
	 * the root, each class node is emptied and then removed, and the task adds a fresh sorted set
	 * of class nodes. A class node gets its class's top-level CIs placed directly under it; a CI
	 * node gets its components.
	 */
	private void expandClassComponent(final DefTreeNode node) {

		// Check if the node is expanding
		if (!isValidExpand(node, srvcTree[TRID.CLS.ordinal()])) {
			return;
		}

		// Remove the subtree
		if (node.isRoot()) {
			Enumeration<DefTreeNode> enu = (Enumeration) node.children();
			while (enu.hasMoreElements()) {
				// clean up the tree
				DefTreeNode child = enu.nextElement();
				// remove all
				removeChildren(srvcTree[TRID.CLS.ordinal()].getModel(), child);
			}
		}
		// remove all
		removeChildren(srvcTree[TRID.CLS.ordinal()].getModel(), node);

		ThreadPool.addToGlobalQueue(new ThreadTask() {

			public void performTask() {

				final DefTreeNode lSelNode = g_selNode;
				CIData[] comps = null;
				boolean isCompFetched = false;

				if (lSelNode instanceof CITreeNode
					&& ((CITreeNode) lSelNode).getClassId() != 5) {
					// Do not get children for services
					String lDeviceId = ((CITreeNode) lSelNode).getDeviceName();
					String lInstId = ((CITreeNode) lSelNode).getInstanceName();
					// Retrieve the children
					comps = modelRep.getComponentCIs(domainID, lDeviceId,
						lInstId, "");
					isCompFetched = true;
				} else if (lSelNode instanceof ClassTreeNode) {

					String classID = Integer
						.toString(((ClassTreeNode) lSelNode).getClassId());
					// Retrieve from the database.
					comps = modelRep.getTopLevelCIs(domainID, classID, true,
						null);
				} else { //only the root node here
					// Only the root can reach here, since class and CI nodes took the branches
					// above; comps stays null so just the new class nodes appear.
					comps = null;
					for (ClassTreeNode ctn : getSortedClassNodes()) {
						lSelNode.add(ctn);
					}
				}

				// Now update the tree.
				final HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap = new HashMap<ClassTreeNode, TreeMap<String, CITreeNode>>();
				final List<CIData> leftOvers = new ArrayList<CIData>();
				if (null != comps && comps.length > 0) {
					try {
						for (CIData ci : comps) {
							// Check for the classID
							if (m_modeledClassIDs.contains(Integer
								.valueOf(ci.classID))) {
								// For a class node the CIs go straight under it (bAddDirect true);
								// under a CI node they are grouped under class nodes first.
								short ret = addByClass(lSelNode,
									srvcTree[TRID.CLS.ordinal()],
									!(lSelNode instanceof CITreeNode), ci,
									selCIs, domainID, tempTreeMap, isCompFetched);
								if (ret == INVALID_CHILD) {
									leftOvers.add(ci);
								}
							}
						}
					} catch (Exception e) {
						ErrorLog
							.logException(
								"expandClassComponent is closed before it can finish.",
								e, true);
						return;
					}
				} else if (DebugLog.DEBUG_MIN) {
					if (null == comps) {
						ErrorLog.log("DEBUG:expandClassComponent:comps is null");
					} else if (comps.length == 0) {
						ErrorLog
							.log("DEBUG:expandClassComponent:comps length = 0");
					}
				}
				final boolean fIsCompFetched = isCompFetched;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ServiceModelTree clsTree = srvcTree[TRID.CLS
							.ordinal()];
						populateTree(lSelNode, tempTreeMap, clsTree);
						processLeftOvers(lSelNode, tempTreeMap, leftOvers,
							fIsCompFetched);
						DefTreeModel treeModel = (DefTreeModel) clsTree
							.getModel();
						// Handle for filtering
						if (treeModel.isActivatedFilter()) {
							treeModel.setFilterIsActive(lSelNode);
							filterNode(lSelNode, treeModel.getFilterString());
						}

						if (g_secNodes.size() > 0) {
							DefTreeNode newSelNode = getFirstLevelNode(
								lSelNode, g_secNodes);
							g_secNodes.remove(0);
							if (newSelNode != null) {
								triggerExpandSelect(clsTree, newSelNode);
							}

						} else if (lSelNode == g_selNode
							&& lSelNode.getChildCount() > 0) {
							// focus only for parent nodes
							expandFocus(clsTree, lSelNode);
						}
						treeModel.nodeStructureChanged(lSelNode);
					}
				});
			}

			@Override
			public String getName() {
				return "BrowseTabPanel.expandClassComponent";
			}

		});
	}

	/**
	 * The root gets one connector node per configured MDR connector; a connector node gets the
	 * class nodes available for it; a class node gets the top-level CIs of its class limited to
	 * its enclosing connector; a CI node gets its components.
	 */
	private void expandSourceComponent(final DefTreeNode node) {

		if (!isValidExpand(node, srvcTree[TRID.SRC.ordinal()])) {
			return;
		}

		// Remove the subtree
		if (node.isRoot()) {
			removeChildren(srvcTree[TRID.SRC.ordinal()].getModel(), node);
		}

		ThreadPool.addToGlobalQueue(new ThreadTask() {
			public void performTask() {
				final DefTreeNode lSelNode = g_selNode;

				// connector ID of the enclosing connector node
				int lConnId = -1;
				CIData comps[] = null;
				boolean isCompFetched = false;

				if (null != lSelNode
					&& lSelNode instanceof CITreeNode
					&& ((CITreeNode) lSelNode).getClassId() != 5) {
					// Do not add children for services here.
					String lDeviceId = ((CITreeNode) lSelNode).getDeviceName();
					String lInstId = ((CITreeNode) lSelNode).getInstanceName();
					// Retrieve the children
					comps = modelRep.getComponentCIs(domainID, lDeviceId,
						lInstId, "");
					isCompFetched = true;
				}

				else if (lSelNode.isRoot()) { //create Connector node

					// Created fresh on each call, so it only prevents duplicate connector nodes
					// within this one expansion.
					ArrayList<Integer> connList = new ArrayList<Integer>(10);
					ConnectorConfig[] cc = ConnectorUtils
						.getConfiguredConnectors();
					ArrayList<Integer> connIDs = new ArrayList<Integer>(
						cc.length);
					for (int i = 0; i < cc.length; i++) {
						if (cc[i].isMDR) {
							// Only the bits kept by this mask become the connector ID, the same
							// mask getConnectorConfig compares with.
							connIDs.add(Integer
								.valueOf((int) (cc[i].connectorID & 0x3fffffffffffL)));
						}
					}
					createConnNode(connList, connIDs,
						srvcTree[TRID.SRC.ordinal()], lSelNode, domainID);
				} // node is root
				else if (lSelNode instanceof ClassTreeNode) {
					// A connector node also passes the ClassTreeNode test above, so it is told
					// apart here.
					if (!(lSelNode instanceof ConnectorTreeNode)) {
						String classID = null;
						classID = Integer
							.toString(((ClassTreeNode) lSelNode).getClassId());

						String strConnID = null;
						// Walks up from the class node to the nearest connector ancestor; without
						// one, strConnID stays null and the query is not limited to a connector.
						for (TreeNode tmpNode = lSelNode; tmpNode != null; tmpNode = tmpNode
							.getParent()) {

							if (tmpNode instanceof ConnectorTreeNode) {
								lConnId = ((ConnectorTreeNode) tmpNode)
									.getConnID();
								strConnID = Integer.toString(lConnId, 10);
								break;
							}
						}
						comps = modelRep.getTopLevelCIs(domainID, classID,
							true, strConnID);
					} else { //Connector node was expanded
						String connID = ((ConnectorTreeNode) lSelNode)
							.getConnID()
							+ "";
						// Get the classIDs for 'connID'
						HashSet<Integer> availCls = modelRep.getAvailCls(
							domainID, connID);
						for (ClassTreeNode ctn : getSortedClassNodes()) {
							if (availCls.contains(ctn.getClassId()))
								lSelNode.add(ctn);
						}
					}
				}

				/* Now update the tree. */
				final HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap = new HashMap<ClassTreeNode, TreeMap<String, CITreeNode>>();
				final List<CIData> leftOvers = new ArrayList<CIData>();

				if (null != comps && comps.length > 0) {
					for (CIData ci : comps) {
						// Check for the classID
						if (m_modeledClassIDs.contains(Integer
							.valueOf(ci.classID))) {
							short ret = addByClass(
								lSelNode,
								srvcTree[TRID.SRC.ordinal()],
								!(lSelNode instanceof CITreeNode) ? true : false,
								ci, selCIs, domainID, tempTreeMap, isCompFetched);
							// 2 is the value of INVALID_CHILD.
							if (ret == 2) {
								leftOvers.add(ci);
							}
						}
					}
				} else if (DebugLog.DEBUG_MIN) {
					if (null == comps) {
						ErrorLog
							.log("DEBUG:expandSourceComponent:comps is null");
					} else if (comps.length == 0) {
						ErrorLog
							.log("DEBUG:expandSourceComponent:comps length = 0");
					}
				}
				final boolean fIsCompFetched = isCompFetched;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ServiceModelTree srcTree = srvcTree[TRID.SRC
							.ordinal()];
						if (null == srcTree) { //unexpected close
							ErrorLog.log("Source tree can not be expanded. "
								+ "Closing this thread.");
							return;
						}

						populateTree(lSelNode, tempTreeMap, srcTree);
						processLeftOvers(lSelNode, tempTreeMap, leftOvers,
							fIsCompFetched);
						DefTreeModel treeModel = (DefTreeModel) srcTree
							.getModel();

						// Handle for filtering
						if (treeModel.isActivatedFilter()) {
							treeModel.setFilterIsActive(lSelNode);
							filterNode(lSelNode, treeModel.getFilterString());
						}

						if (g_secNodes.size() > 0) {
							DefTreeNode newSelNode = getFirstLevelNode(
								lSelNode, g_secNodes);
							g_secNodes.remove(0);
							if (newSelNode != null) {
								triggerExpandSelect(srcTree, newSelNode);
							}
						} else if (lSelNode == g_selNode
							&& lSelNode.getChildCount() > 0) {
							// focus only for parent node.
							expandFocus(srcTree, lSelNode);
						}
						treeModel.nodeStructureChanged(lSelNode);
					}
				});
			}

			@Override
			public String getName() {
				return "BrowseTabPanel.expandSourceComponent";
			}
		});
	}

	/**
	 * For the root, copies hierRootNode's whole model hierarchy into the tree and reads attributes
	 * for the top-level nodes; for other nodes, reads attributes for the node and its direct
	 * children that lack an instance name. Returns true once accepted, even though the pool task
	 * is still pending.
	 */
	private boolean expandServiceComponent(final DefTreeNode node,
		boolean waitForResult) {

		if (!isValidExpand(node, srvcTree[TRID.SRV.ordinal()])) {
			return false;
		}

		// Remove the subtree
		if (node.isRoot()) {
			removeChildren(srvcTree[TRID.SRV.ordinal()].getModel(), node);
		}

		// For the difference in behavior between adding service in service
		// and group trees.
		if (waitForResult && !g_selNode.isRoot()) {
			expandPopulateChildren(g_selNode, srvcTree[TRID.SRV.ordinal()]);
		}

		ThreadPool.addToGlobalQueue(new ThreadTask() {
			public void performTask() {
				final DefTreeNode lSelNode = g_selNode;
				if (lSelNode.isRoot()) { // Return top level nodes
					if (null == hierRootNode) {
						ErrorLog
							.log("ERROR:BrowseTabPanel.expandServiceComponent()");
						ErrorLog.log("ERROR:hierRootNode is null ");
						return;
					}

					Enumeration<?> enu = hierRootNode.children();
					Object obj = null;
					ArrayList<CITreeNode> readList = new ArrayList<CITreeNode>();
					while (enu.hasMoreElements()) {
						obj = enu.nextElement();
						if (!(obj instanceof ModelHierarchyTreeNode)) {
							continue;
						}

						ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) obj;
						CITreeNode cit = insertServiceInOrder(
							srvcTree[TRID.SRV.ordinal()], lSelNode, mtn);
						if (null != cit) {
							readList.add(cit);
						}
					}
					readPopulateNodes(readList, srvcTree[TRID.SRV.ordinal()]);
				} else { // Retrieve the children by instanceID
					expandPopulateChildren(lSelNode, srvcTree[TRID.SRV
						.ordinal()]);
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DefTreeModel treeModel = (DefTreeModel) srvcTree[TRID.SRV.ordinal()]
							.getModel();
						// A root expansion rebuilt the whole tree, so the model is reloaded before
						// the flags are updated.
						if (lSelNode.isRoot()) { // If Root
							treeModel.reload();
						}
						lSelNode.setExpanding(false);

						// Handle for filtering
						if (treeModel.isActivatedFilter()) {
							treeModel.setFilterIsActive(lSelNode);
							filterNode(lSelNode, treeModel.getFilterString());
						}
						// Nodes whose instance is already in the chart are shown as selected.
						setCINodesSelected(lSelNode);

						if (g_secNodes.size() > 0) {
							DefTreeNode newSelNode = getFirstLevelNode(
								lSelNode, g_secNodes);
							g_secNodes.remove(0);
							if (newSelNode != null) {
								triggerExpandSelect(
									srvcTree[TRID.SRV.ordinal()], newSelNode);
							}
						} else if (lSelNode == g_selNode
							&& lSelNode.getChildCount() > 0) {
							expandFocus(srvcTree[TRID.SRV.ordinal()],
								lSelNode);
						}
						treeModel.nodeStructureChanged(lSelNode);
					}
				});
			}

			@Override
			public String getName() {
				return "BrowseTabPanel.expandServiceComponent";
			}
		});
		return true;
	}

	/**
	 * At the root, walks the whole hierarchy depth-first and takes every model whose MODEL_CLASS
	 * equals 20, skipping one whose handle matches a CI ID among the root's direct children, and
	 * inserts it with its subtree. Other nodes behave as in expandServiceComponent.
	 */
	private boolean expandGroupComponent(final DefTreeNode node,
		boolean waitForResult) {

		if (!isValidExpand(node, srvcTree[TRID.GRP.ordinal()])) {
			return false;
		}

		// Remove the subtree
		if (node.isRoot()) {
			removeChildren(srvcTree[TRID.GRP.ordinal()].getModel(), node);
		}

		// For the difference in behavior between adding service in service
		// and group trees.
		if (waitForResult && !g_selNode.isRoot()) {
			expandPopulateChildren(g_selNode, srvcTree[TRID.GRP.ordinal()]);
		}

		ThreadPool.addToGlobalQueue(new ThreadTask() {
			public void performTask() {
				final DefTreeNode lSelNode = g_selNode;
				if (lSelNode.isRoot()) { // Return top level nodes
					if (null == hierRootNode) {
						ErrorLog
							.log("ERROR:BrowseTabPanel.expandServiceComponent()");
						ErrorLog.log("ERROR:hierRootNode is null ");
						return;
					}

					Enumeration<?> enu = hierRootNode.depthFirstEnumeration();
					Object obj = null;
					// A set, so a node is never queued twice for reading.
					HashSet<CITreeNode> readList = new HashSet<CITreeNode>();
					while (enu.hasMoreElements()) {

						obj = enu.nextElement();
						if (!(obj instanceof ModelHierarchyTreeNode)) {
							continue;
						}

						ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) obj;
						if (mtn.getValueByAttrID(AttributeID.MODEL_CLASS)
							.equals(Integer
								.valueOf(20))) {

							boolean alreadyExist = false;
							Enumeration<?> children = lSelNode.children();
							while (children.hasMoreElements()) {
								obj = children.nextElement();
								if (!(obj instanceof CITreeNode)) {
									continue;
								}
								CITreeNode cit = (CITreeNode) obj;
								// A model is compared with the root's direct children by its
								// handle against each child's ciID.
								if (cit.getCiData().ciID == mtn.getMH()
									.getModelHandle()) {
									alreadyExist = true;
									break;
								}
							}

							if (!alreadyExist) {
								CITreeNode cit = insertServiceInOrder(
									srvcTree[TRID.GRP.ordinal()], lSelNode, mtn);
								if (null != cit) {
									readList.add(cit);
								}
							}
						}
					}
					readPopulateNodes(new ArrayList<CITreeNode>(readList),
						srvcTree[TRID.GRP.ordinal()]);
				} else { // Retrieve the children by instanceID
					expandPopulateChildren(lSelNode, srvcTree[TRID.GRP.ordinal()]);
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DefTreeModel treeModel = (DefTreeModel) srvcTree[TRID.GRP.ordinal()]
							.getModel();
						if (lSelNode.isRoot()) { // If Root
							treeModel.reload();
						}
						lSelNode.setExpanding(false);

						// Handle for filtering
						if (treeModel.isActivatedFilter()) {
							treeModel.setFilterIsActive(lSelNode);
							filterNode(lSelNode, treeModel.getFilterString());
						}
						setCINodesSelected(lSelNode);

						if (g_secNodes.size() > 0) {
							DefTreeNode newSelNode = getFirstLevelNode(
								lSelNode, g_secNodes);
							g_secNodes.remove(0);
							if (newSelNode != null) {
								triggerExpandSelect(
									srvcTree[TRID.GRP.ordinal()], newSelNode);
							}
						} else if (lSelNode == g_selNode
							&& lSelNode.getChildCount() > 0) {
							expandFocus(srvcTree[TRID.GRP.ordinal()],
								lSelNode);
						}
						treeModel.nodeStructureChanged(lSelNode);
					}
				});
			}

			@Override
			public String getName() {
				return "BrowseTabPanel.expandGroupComponent";
			}
		});
		return true;
	}

	/**
	 * Reads attributes only for nodes still lacking an instance name, as chosen by
	 * nodesRequireRead.
	 */
	private void expandPopulateChildren(DefTreeNode lSelNode, ServiceModelTree tree) {
	    ArrayList<CITreeNode> readList = nodesRequireRead(lSelNode);
	    readPopulateNodes(readList, tree);
	}

	/**
	 * All nodes in readList are taken to share the first node's parent: that parent loses every
	 * child, and each node whose model comes back is filled from the attribute values and inserted
	 * again in sorted place. An empty list does nothing.
	 */
	private void readPopulateNodes(ArrayList<CITreeNode> readList, ServiceModelTree tree) {
		int count = readList.size();

		if (count > 0) {
			ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>(count);
			HashMap<CsModelHandle, CITreeNode> ciMap = new HashMap<CsModelHandle, CITreeNode>(count);

			DefTreeNode prntNode = (DefTreeNode) readList.get(0).getParent();
			prntNode.removeAllChildren ();
			
			for (CITreeNode cit : readList) {
				CsModelHandle mh = new CsModelHandle(cit.getCiData().ciID);
				mhList.add(mh);

				ciMap.put(mh, cit);
			} //for each

			// Values come back by position in attrIDs, so indexes 0 to 6 below must follow that
			// array's order.
			Model[] models = modelRep.getModels(mhList, attrIDs);
			for (Model m : models) {
				CITreeNode cit = ciMap.get(m.getMH());
				String tmpStr = (String) m.getAt(0);
				cit.getCiData().instanceID = tmpStr == null ? "" : tmpStr;
				tmpStr = (String) m.getAt(1);
				cit.getCiData().deviceID = tmpStr == null ? "" : tmpStr;
				ArrayList<ConnectorInfo> connIDs = (ArrayList<ConnectorInfo>) m
					.getAt(2);
				if (null != connIDs) {
					cit.getCiData().connectorIDs = new int[connIDs.size()];
					for (int i = 0; i < connIDs.size(); i++) {
						cit.getCiData().connectorIDs[i] = connIDs.get(i).connectorID;
					}
				}

				tmpStr = (String) m.getAt(3);
				cit.getCiData().ipAddress = tmpStr == null ? "" : tmpStr;
				tmpStr = (String) m.getAt(4);
				cit.getCiData().category = tmpStr == null ? "" : tmpStr;
				tmpStr = (String) m.getAt(5);
				cit.getCiData().name = tmpStr == null ? "" : tmpStr;

				tmpStr = (String) m.getAt(6);
				cit.getCiData().description = tmpStr == null ? "" : tmpStr;
				cit.getCiData().vendorName = "";
				// init runs after the data is filled, so the name used for sorting below is
				// current.
				cit.init();

				int childCt = prntNode.getChildCount();
				int index = childCt;
				// Nodes with children go before leaves, each group sorted by name without case.
				// Example: with [Alpha*, Delta*, beta, zed] where * has children, the leaf "gamma"
				// scans back past zed, stops at beta and goes in at index 3.
				if (cit.getChildCount() > 0) {
					for (index = 0; index < childCt; index++) {
						DefTreeNode child = (DefTreeNode) prntNode.getChildAt(index);
						// Compare if cit is less dominant
						if (child.getChildCount() < 1 || cit.getName().compareToIgnoreCase(child.getName()) < 0) {
							break;
						}
					}
				} else {
					for (index = childCt - 1; index >= 0; index--) {
						DefTreeNode child = (DefTreeNode) prntNode.getChildAt(index);
						// Compare if cit is more dominant
						if (child.getChildCount() > 0 || cit.getName().compareToIgnoreCase(child.getName()) > 0) {
							break;
						}
					}
					index++;
				}
				((DefaultTreeModel) tree.getModel()).insertNodeInto(cit, prntNode, index);
			} //models
		} //count > 0
	}

	/**
	 * Returns the node and its direct CI children whose instance name is empty, which
	 * insertServiceInOrder sets until attributes are read; a non-CI node such as the root gives an
	 * empty list.
	 */
	private ArrayList<CITreeNode> nodesRequireRead(DefTreeNode node) {
	    ArrayList<CITreeNode> retList = new ArrayList<CITreeNode>();
	    if (!(node instanceof CITreeNode)) {
	        return retList;
	    }
	    CITreeNode parent = (CITreeNode) node;
	    if (parent.getInstanceName().length() < 1) {
	        retList.add(parent);
	    }

	    Object obj = null;
	    Enumeration<?> enu = node.children();
	    while (enu.hasMoreElements()) {
	        obj = enu.nextElement();
	        if (!(obj instanceof CITreeNode)) {
	            continue;
	        }
	        CITreeNode child = (CITreeNode) obj;
	        if (child.getInstanceName().length() < 1) {
	            retList.add(child);
	        }
	    }
	    return retList;
	}

	/**
	 * Adds a connector node for each ID not yet in connList and with a config in this domain; null
	 * names and descriptions become empty text, and nodes are inserted in name order.
	 */
	private boolean createConnNode(
		ArrayList<Integer> connList, ArrayList<Integer> connIDs,
			JTree connTree, DefTreeNode lSelNode, long lDomainID) {

		// create the ConnectorTreeNode
		for (int connID : connIDs) {
			// create only if it's not in list
			if (connList.contains(new Integer(connID))) {
				continue;
			}

			// create node and insert
			connList.add(new Integer(connID));
			ConnectorConfig cc = getConnectorConfig(connID, lDomainID);
			if (null == cc) {
				continue;
			}
			String mdrName = null != cc.mdrName ? cc.mdrName : "";
			String mdrDesc = null != cc.mdrDesc ? cc.mdrDesc : "";
			String connName = null != cc.connectorName ? cc.connectorName : "";
			String connDesc = null != cc.connectorDesc ? cc.connectorDesc : "";

			ConnectorTreeNode connNode = new ConnectorTreeNode(connID, mdrName,
				mdrDesc, connName, connDesc);
			insertInOrder(connTree, connNode, lSelNode);

		}
		return false;
	}

	/**
	 * Reads the "explorer-expansion-limit" preference under "topo"; its limit is used only when
	 * its warning is enabled, otherwise childCountLimit keeps 500.
	 */
	private void setTreeExpansionOption() {
		PreferenceManager prefManager;
		try {
			prefManager = (PreferenceManager) ContextFactory
				.getContextObject(
					"com.rendato.PreferenceManager", "global", context);
		} catch (ContextException e) {
			ErrorLog.log("BrowseTabPanel:setTreeExpansionOption");
			ErrorLog.logException("prefManager cannot be obtained.", e, true);
			return;
		}

		String TREE_NODE_EXPANSION_PREF = "explorer-expansion-limit";
		TreeNodeExpansionPref treeNodeExpansionPref = (TreeNodeExpansionPref) prefManager
			.getXmlValueObject("topo", TREE_NODE_EXPANSION_PREF, null);
		if (treeNodeExpansionPref != null
			&& treeNodeExpansionPref.doWarningInExpansion()) {
			childCountLimit = treeNodeExpansionPref.getChildCountLimit();
		}
	}

	/**
	 * Builds a CI node for a hierarchy model, using the model handle as CI ID, MODEL_CLASS as
	 * class and an empty instance ID that marks it for a later attribute read. It inserts the node
	 * in sorted place and then recurses into the model's hierarchy children. A model without a
	 * handle is logged, and it and its subtree are skipped.
	 */
	private CITreeNode insertServiceInOrder(JTree tree, DefTreeNode prntNode,
		ModelHierarchyTreeNode mtn) {
		int count = prntNode.getChildCount();
		int index = count;
		// The parent must accept children before insertNodeInto adds one.
		prntNode.setAllowsChildren(true);

		CsModelHandle mh = mtn.getMH();
		if (null == mh) {
			ErrorLog.log("ERROR:BrowseTabPanel:insertServiceInOrder");
			ErrorLog.log("mh is null for " + mtn.toString());
			return null;
		}

		CIData data = new CIData();
		data.ciID = mh.getModelHandle();
		data.classID = ((Integer) mtn
			.getValueByAttrID(AttributeID.MODEL_CLASS)).intValue();
		data.instanceID = "";

		CITreeNode cit = new CITreeNode(data);
		// Starts closed to children; the recursive call for its first hierarchy child turns this
		// back on.
		cit.setAllowsChildren(false);

		// if node has children move up.
		if (mtn.getChildCount() > 0) {
			for (index = 0; index < count; index++) {
				DefTreeNode child = (DefTreeNode) prntNode.getChildAt(index);
				// Compare if cit is less dominant
				if (child.getChildCount() < 1 || cit.getName().compareToIgnoreCase(child.getName()) < 0) {
					break;
				}
			}
		} else {
			for (index = count - 1; index >= 0; index--) {
				DefTreeNode child = (DefTreeNode) prntNode.getChildAt(index);
				// Compare if cit is more dominant
				if (child.getChildCount() > 0 || cit.getName().compareToIgnoreCase(child.getName()) > 0) {
					break;
				}
			}
			index++;
		}

		((DefaultTreeModel) tree.getModel()).insertNodeInto(cit, prntNode, index);

		Object obj = null;
		Enumeration<?> enu = mtn.children();
		while (enu.hasMoreElements()) {
			obj = enu.nextElement();
			if (!(obj instanceof ModelHierarchyTreeNode)) {
				continue;
			}
			ModelHierarchyTreeNode child = (ModelHierarchyTreeNode) obj;
			insertServiceInOrder(tree, cit, child);
		}

		return cit;
	}

	/**
	 * Inserts before the first child whose name sorts after the new one, ignoring case, so equal
	 * names go after existing ones. Example: children [a, c] and new "B" give index 1.
	 */
	private static void insertInOrder(JTree tree, DefTreeNode chldNode,
		DefTreeNode prntNode) {
		int count = prntNode.getChildCount();
		int index = 0;
		for (index = 0; index < count; index++) {
			// Compare if chldNode is less dominant
			if (chldNode.getName().compareToIgnoreCase(
				((DefTreeNode) prntNode.getChildAt(index)).getName()) < 0) {
				break;
			}
		}
		prntNode.setAllowsChildren(true);
		((DefaultTreeModel) tree.getModel()).insertNodeInto(chldNode, prntNode,
			index);
	}

	/**
	 * Removes the subtree bottom-up: each first child is emptied recursively, then detached
	 * through the model so the tree gets removal events. The loop uses the Orig count and child
	 * accessors rather than getChildCount and getChildAt.
	 */
	private static void removeChildren(TreeModel treeModel, DefTreeNode dmtn) {
		if (dmtn == null || treeModel == null)
			return;
		while (dmtn.getOrigChildCount() > 0) {
			DefTreeNode t = (DefTreeNode) dmtn.getOrigChildAt(0);
			removeChildren(treeModel, t);
			((DefaultTreeModel) treeModel).removeNodeFromParent(t);
		} // while
		//since all children will be gone, so
		dmtn.resetFilteredChildCount();
	}

	/**
	 * Unregisters from the bus and the chart model, drops references and empties the trees; many
	 * fields are null afterwards, so this must be the last call made on the panel.
	 */
	public void clear() {
		// Unregister from the WindowBus.
		Component cBusOwner = (Component) tabLookup
			.get("WINDOW_BUS_OWNER");
		if (null != cBusOwner) {
			WindowBus bus = WindowBus.getBus(cBusOwner);
			bus.unregisterMessageListener(this);
		}

		// Remove the modeler tree
		g_selNode = null;
		tabLookup = null;
		modelRep = null;

		for (ServiceModelTree smt : srvcTree) {
			smt.removeAll();
			DefaultTreeModel model = (DefaultTreeModel) (smt.getModel());
			// A null root leaves each tree with nothing to draw.
			model.setRoot(null);
			smt.clear();
		}
		srvcTree = null;
		srvcPane = null;

		if (null != topoDataModel) {
			topoDataModel.removeTopoDataListener(this);
			topoDataModel = null;
		}

		usmPropList.dispose();
		usmPropList = null;

		usmNotebook.dispose();
		usmNotebook = null;

		browsePanel.removeAll();
		browsePanel = null;
		selCIs = null;
		cbCategory = null;

		descTableModel.dispose();
		descTableModel = null;
		descTablePanel.dispose();
		descTablePanel = null;
		this.removeAll();
	}

	/**
	 * Empties each inner map and then the outer one; a null map is ignored.
	 */
	private void clearTempTreeMap(
		HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap) {

		if (null == tempTreeMap) {
			return;
		}

		if (tempTreeMap.keySet().size() > 0) {
			Iterator<ClassTreeNode> iterCls = tempTreeMap.keySet().iterator();
			while (iterCls.hasNext()) {

				ClassTreeNode cls = iterCls.next();
				TreeMap<String, CITreeNode> tm = tempTreeMap.get(cls);
				tm.clear();
			}
		}
		tempTreeMap.clear();
	}

	public void update(TabRenderContext tabRenderContext) {

	}

	/**
	 * ChangeContextListener interface
	 */
	public Boolean changeContext(String name, Object changeContext) {

		// change the TopoDataModel
		if ("sam.topo.editor".equals(name)
			&& changeContext instanceof TopoChart) {
			// remove listener from old model
			if (null != topoDataModel) {
				// Only a "sam.topo.editor" context carrying a TopoChart reaches this; the old
				// model's listener is dropped first so a replaced chart's events stop arriving.
				topoDataModel.removeTopoDataListener(this);
			}

			// add listener to new topoDataModel
			TopoChart topoChart = (TopoChart) changeContext;
			topoDataModel = topoChart.getGraph().getDataModel();
			topoDataModel.addTopoDataListener(this);

			// check for all nodes in changeContext
			for (NodeData data : topoDataModel.nodeData()) {
				String instId = (String) data
					.getValueByAttrID(AttributeID.INSTANCE_ID);
				selCIs
					.add(makeNodeKey(instId));

				for (ServiceModelTree smt : srvcTree) {
					// Update the node state in the Tree Model
					DefTreeNode root = (DefTreeNode) smt.getModel().getRoot();
					updateNodeSelect(smt, new TreePath(root), makeNodeKey(instId),
						true);
				}
			}
		}

		// Returns TRUE for every context name.
		return Boolean.TRUE;
	}

	/**
	 * TopoDataEventListener method
	 */
	public void onTopoDataEvent(TopoDataEvent event) {
		// For added or deleted nodes the event carries a list of handles; each handle's instance
		// ID updates selCIs and the selected flag in every tree. For persisted nodes, each
		// update's new value is a handle, and CI nodes with that instance get it as their CI ID.
		final Object source = event.getSource();
		if (source instanceof TopoDataModel) {
			switch (event.getEventID()) {
				case NODES_ADDED: // fall through
				case NODES_ADDED_EDGES_TO_FOLLOW: // fall through
				case NODES_DELETED:
					TopoDataModel topoModel = (TopoDataModel) source;
					List<CsModelHandle> mhList = (List<CsModelHandle>) event
						.getObjectID();
					for (CsModelHandle mh : mhList) {
						NodeData data = topoModel.getNodeDataByID(mh
							.getModelHandle());
						String instId = (String) data
							.getValueByAttrID(AttributeID.INSTANCE_ID);
						// update the selection.
						if (TopoDataEvent.DataEventID.NODES_DELETED == event
							.getEventID()) {
							// ArrayList.remove drops only the first matching key.
							selCIs
								.remove(makeNodeKey(instId));
						} else {
							selCIs.add(makeNodeKey(
								instId));
						}
						for (ServiceModelTree smt : srvcTree) {
							// Update the node state in the Tree Model
							DefTreeNode root = (DefTreeNode) smt.getModel()
								.getRoot();
							updateNodeSelect(smt, new TreePath(root), makeNodeKey(instId),
								TopoDataEvent.DataEventID.NODES_DELETED != event.getEventID());
						}
					}
					break;

				case NODES_PERSISTED:
					//Updating the CIdata with the new CsModelHandle.
					Object objUpdate = event.getValue();
					AttributeUpdateList auList = (AttributeUpdateList) objUpdate;
					topoModel = (TopoDataModel) source;
					for (AttributeUpdate update : auList) {
						long lHandle = ((Long) update.getNewValue())
							.longValue();
						NodeData data = topoModel.getNodeDataByID(lHandle);

						String instId = (String) data
							.getValueByAttrID(AttributeID.INSTANCE_ID);

						for (ServiceModelTree smt : srvcTree) {
							// Update the node state in the Tree Model
							DefTreeNode root = (DefTreeNode) smt.getModel()
								.getRoot();
							updateNodeMH(smt, new TreePath(root), makeNodeKey(instId), lHandle);
						}
					}
					break;
				default:
			}
		}
	}

	// Generic key method.
	private static String makeNodeKey(String strInstID) {
		// Every instance ID comparison goes through this, so the key format can be changed in one
		// place.
		return strInstID;
	}

	//Generic method to updateNode and children of node.
	private void updateNodeMH(final JTree tree, TreePath nodePath, final String sKey,
		final long mh) {

		// Handles below 1 are ignored; otherwise every CI node in the subtree with a matching
		// instance name gets the handle, children first.
		if (mh < 1)
			return;

		final DefTreeNode node = (DefTreeNode) nodePath.getLastPathComponent();
		if (node.getChildCount() >= 0) {

			for (Enumeration<DefTreeNode> e = (Enumeration) node.children(); e
				.hasMoreElements();) {
				DefTreeNode n = e.nextElement();
				TreePath path = nodePath.pathByAddingChild(n);
				updateNodeMH(tree, path, sKey, mh);
			}
		}

		if (node instanceof CITreeNode) {
			CITreeNode ctn = (CITreeNode) node;
			if (makeNodeKey(ctn.getInstanceName()).equals(sKey)) {
				ctn.getCiData().ciID = mh;
			}
		}
	}

	//Generic method to updateNode and children of node.
	private void updateNodeSelect(final JTree tree, TreePath nodePath, final String sKey,
		final boolean isSelected) {
		// Visits the whole subtree and sets the flag on every CI node whose instance name matches;
		// nodeChanged makes the renderer redraw each changed node.
		final DefTreeNode node = (DefTreeNode) nodePath.getLastPathComponent();

		//Visit the children - Also check the instance name
		if (node.getChildCount() >= 0) {

			for (Enumeration<DefTreeNode> e = (Enumeration) node.children(); e
				.hasMoreElements();) {
				DefTreeNode n = e.nextElement();
				TreePath path = nodePath.pathByAddingChild(n);
				updateNodeSelect(tree, path, sKey, isSelected);
			}
		}

		if (node instanceof CITreeNode) {
			CITreeNode ctn = (CITreeNode) node;
			if (makeNodeKey(ctn.getInstanceName()).equals(sKey)) {
				ctn.setSelected(isSelected);
				((DefaultTreeModel) tree.getModel()).nodeChanged(ctn);
			}
		}
	}

	/**
	 * Walks the ancestors of lSelNode, not lSelNode itself, and is true when any CI ancestor has
	 * the given instance name. Example: Root > Host(h1) > class > lSelNode with instance "h1"
	 * returns true, so addByClass reports DUPLICATE_CHILD.
	 */
	private static boolean isLooping(DefTreeNode lSelNode, String instID,
		String devcID) {
		String lInstID = null;
		DefTreeNode ancestor = lSelNode;

		// Move through the ancestors and look for the matching nodeID;
		while (ancestor.getParent() != null
			&& ancestor.getParent() instanceof DefTreeNode) {
			// Obtain the lInstID for the node
			ancestor = (DefTreeNode) ancestor.getParent();
			if (ancestor instanceof CITreeNode) {
				lInstID = ((CITreeNode) ancestor).getInstanceName();

				// Is it the same node
				if (lInstID.equals(instID)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds a CI node for ci and files it under lSelNode's class and category nodes; class and
	 * category nodes go into the tree at once, while the CI node waits in tempTreeMap for
	 * populateTree. It returns INVALID_CHILD when a CI parent does not accept the class and
	 * DUPLICATE_CHILD when an ancestor has the same instance.
	 */
	private short addByClass(DefTreeNode lSelNode, JTree addTree,
		boolean bAddDirect, CIData ci, ArrayList<String> selCIsList, long p_domainID,
		HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap,
		boolean isCompFetched) {

		// Check the validity of the addition.
		if (null != lSelNode && lSelNode instanceof CITreeNode) {
			if (!ClassRelLookup.isValidChild(
				((CITreeNode) lSelNode).getClassId(), ci.classID)) {
				return INVALID_CHILD;
			}
		}

		// Check if adding ci here results in a loop.
		if (isLooping(lSelNode, ci.instanceID, ci.deviceID)) {
			return DUPLICATE_CHILD;
		}

		// obtain the child
		ClassTreeNode clsNode = null;
		if (!bAddDirect) {
			//if class is found - insert there
			Enumeration<DefTreeNode> e = (Enumeration) lSelNode.children();
			while (e.hasMoreElements()) {

				ClassTreeNode existClsNode = (ClassTreeNode) e.nextElement();
				if (existClsNode.getClassId() == ci.classID) {
					clsNode = existClsNode;
					break;
				}
			}
			if (clsNode == null) {
				clsNode = new ClassTreeNode(ci.classID, CIClassLookup
					.getClassName(p_domainID, ci.classID));
				insertInOrder(addTree, clsNode, lSelNode);
			}
		} else
			clsNode = (ClassTreeNode) lSelNode;

		CITreeNode cmpNode = new CITreeNode(ci);
		// A fetched node gets no expand handle; an unfetched one may show one until expansion
		// fetches its components.
		cmpNode.setFetched(isCompFetched);
		cmpNode.setAllowsChildren(!isCompFetched);
		//Services don't have a containment relationship. 
		//So don't artificially add a plus sign for retrieving services
		if (cmpNode.getClassId() == 5) {
			cmpNode.setAllowsChildren(false);
		}

		// Index 1 is the class tree, where a non-empty CI name becomes the node's label.
		if (null != srvcTree[1] && addTree == srvcTree[1]) {
			// in the class tree, label the node with the CI name
			if (ci.name != null && ci.name.length() > 0)
				cmpNode.setUserObject(ci.name);
		}

		//check if it is selected
		if (selCIsList.contains(makeNodeKey(ci.instanceID))) {
			cmpNode.setSelected(true);
		}

		//insert into a list
		String category = ImportServiceDialog.replaceNull(cmpNode.getCiData().category);

		createCategoryClassNodes(addTree, clsNode, cmpNode, tempTreeMap, category);
		return INSERT_SUCCESS;
	}

	/**
	 * Recursively sets the selected flag on CI nodes whose instance key is in selCIs; it never
	 * clears a flag.
	 */
	private void setCINodesSelected(DefTreeNode parent) {
		if (null == parent)
			return;

		if (parent instanceof CITreeNode &&
		    selCIs.contains(makeNodeKey(((CITreeNode)parent).getInstanceName()))) {
			((CITreeNode)parent).setSelected(true);
		}

		DefTreeNode retVal = null;
		// traverse children
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount && retVal == null; i++) {
			DefTreeNode t = (DefTreeNode) parent.getChildAt(i);
			setCINodesSelected(t);
		}
	}

	/**
	 * Splits category at the first colon and reuses or creates a category node for each segment,
	 * matched without case, nesting one level per segment. Example: "Hardware:Disk" under Host
	 * gives Host > Hardware > Disk, with the CI filed under Disk. An empty category files it under
	 * cls; "A:" leaves an empty rest, so the CI goes under A.
	 */
	private void createCategoryClassNodes(JTree addTree, ClassTreeNode cls,
		CITreeNode cmp, HashMap<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap,
		String category) {
		int index;
		String token = null;

		if (category.length() >= 1) {
			index = category.indexOf(":");
			if (index > -1) {
				token = category.substring(0, index);
			} else {
				token = category;
			}

			ClassTreeNode clsNode = null;
			Enumeration<DefTreeNode> e = (Enumeration) cls.children();
			while (e.hasMoreElements()) {
				ClassTreeNode existClsNode = (ClassTreeNode) e.nextElement();
				if (((String) existClsNode.getUserObject())
					.equalsIgnoreCase(token)) {
					clsNode = existClsNode;
					break;
				}
			}
			if (clsNode == null) {
				clsNode = new ClassTreeNode(CATEGORY_CLASS_ID, token);
				insertInOrder(addTree, clsNode, cls);
			}

			String newToken = "";
			if (index >= 0 && category.length() > (index + 1)) {
				newToken = category.substring(index + 1);
			}

			createCategoryClassNodes(addTree, clsNode, cmp, tempTreeMap,
				newToken);
		} else {
			insertIntoMap(cls, cmp, tempTreeMap);
		}
	}

	/**
	 * Case-insensitive key order for the per-class maps, so CIs are attached alphabetically.
	 */
	private class IgnorecaseComparator implements Comparator<String> {
		public int compare(String o1, String o2) {
			return o1.compareToIgnoreCase(o2);
		}
	}

	private void insertIntoMap(ClassTreeNode cls, CITreeNode cmp,
		Map<ClassTreeNode, TreeMap<String, CITreeNode>> tempTreeMap) {

		TreeMap<String, CITreeNode> tm;
		if (tempTreeMap.containsKey(cls)) {
			tm = tempTreeMap.get(cls);
		} else {
			tm = new TreeMap<String, CITreeNode>(new IgnorecaseComparator());
			tempTreeMap.put(cls, tm);
		}
		// Appending hashCode lets two CIs with the same name, such as two "eth0", both stay while
		// still sorting by name.
		tm.put(cmp.getName() + cmp.hashCode(), cmp);
	}

	/**
	 * Saves the selected path, or g_selNode if nothing is selected and it is a CI node, root
	 * excluded, into g_secNodes. Then it collapses and empties all five trees and expands the
	 * current tree's root, after which each finished expansion takes the next path element and
	 * reopens the old selection.
	 */
	public void processRefreshAction() {

		if (null != srvcTree[currentTreeIndex]) {

			DefTreeNode treeSelNode = null;
			DefTreeNode topRoot = (DefTreeNode) srvcTree[currentTreeIndex]
				.getModel().getRoot();
			TreePath selPath = srvcTree[currentTreeIndex].getSelectionPath();

			if (null != selPath) {
				treeSelNode = (DefTreeNode) selPath.getLastPathComponent();
			}

			if (null == treeSelNode && g_selNode instanceof CITreeNode) {
				treeSelNode = g_selNode;
			}

			// Remove existing nodes in the list.
			g_secNodes.clear();

			// Get the selected node
			if (null != treeSelNode) {
				// leave out the first node.				
				TreeNode[] nodePath = treeSelNode.getPath();
				if (nodePath.length > 1) {
					for (int i = 1; i < nodePath.length; i++) {
						if (nodePath[i] instanceof DefTreeNode) {
							g_secNodes.add((DefTreeNode) nodePath[i]);
						}
					}
				}
			}

			// cleanup the client
			for (ServiceModelTree smt : srvcTree) {
				//Collapse the expanded path
				smt.collapsePath(new TreePath(smt.getModel().getRoot()));
				// Every tree is emptied, but only the current one is re-expanded here; the others
				// refill when next shown and expanded.
				removeChildren(smt.getModel(), (DefTreeNode) smt.getModel()
					.getRoot());
			}
			// Re-expand the current tree from its root, restoring the selected path.
			expandComponent(topRoot, srvcTree[currentTreeIndex]);

			srvcTree[currentTreeIndex].requestFocusInWindow();
		}
	}

	/**
	 * Scans the configured connectors for one whose bits above the first mask equal domainID and
	 * whose bits kept by the second mask equal connID; null when none matches.
	 */
	private static ConnectorConfig getConnectorConfig(int connID,
		long domainID) {
		ConnectorConfig[] ccs = ConnectorUtils.getConfiguredConnectors();
		ConnectorConfig retVal = null;
		for (ConnectorConfig cc : ccs) {
			if ((cc.connectorID & ~0xfffffffffffffL) == domainID
				&& (cc.connectorID & 0x3fffffffffffL) == connID) {
				retVal = cc;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Missing connector or missing MDR name both give "".
	 */
	public static String getMDRName(int connectorID, long domainID) {
		String retVal = null;
		ConnectorConfig cc = getConnectorConfig(connectorID, domainID);
		if (null != cc) {
			retVal = cc.mdrName;
		}
		return (null == retVal ? "" : retVal);
	}

	/**
	 * ModelerSearchPanel
	 * 
	 */
	private class ModelerSearchPanel extends JCommonPanel implements Disposable {
		private static final long serialVersionUID = 1L;

		private final JTextField searchTextField;
		private final TableSearchInputListener searchInputListener = null;

		/**
		 * TableLayout sizes: the label sits in column 2 at 20 percent of the width and the text
		 * field in column 4 at 70 percent, in one row that fills the height.
		 */
		private final double[][] leftSize = {
			{ 0.0, 0.1, 0.2, 0.0, 0.7 }, // Columns
			{ -1.0 } }; // Rows

		public ModelerSearchPanel() {
			setLayout(new TableLayout(leftSize));
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			JLabel label = new JCommonLabel(StandardLabels.FILTER + ": ",
				JLabel.RIGHT);
			searchTextField = new JTextField("");

			setMinimumSize(new Dimension(5, 1));
			setPreferredSize(new Dimension(Short.MAX_VALUE, 26));
			setMaximumSize(new Dimension(Short.MAX_VALUE, 26));

			add(label, "2,0");
			add(searchTextField, "4,0");
		}

		public Document getSearchDocument() {
			return searchTextField.getDocument();
		}

		/**
		 * Removes and disposes the search listener when one is set, then hands the panel to
		 * Disposer.defaultDispose.
		 */
		public void dispose() {
			if (searchInputListener != null) {
				Document doc = searchTextField.getDocument();
				doc.removeDocumentListener(searchInputListener);
				searchInputListener.dispose();
			}
			Disposer.defaultDispose(this);
		}
	}
}
