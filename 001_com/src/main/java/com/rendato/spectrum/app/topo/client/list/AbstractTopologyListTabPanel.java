/*
 * Shows the models under a topology container as rows of an attribute table, and keeps the rest of
 * the window in step with that table. The constructor collects the attribute IDs to fetch by
 * broadcasting a GetAttributeListMessage on the WindowBus and adding the IDs this code reads
 * itself. It then looks up shared services, creates the back-end list model and wraps it in a
 * JModelTablePanel. Selection, focus and row updates rebuild the ModelTabRenderContext from the
 * selected rows and broadcast it. Tree-model inserts and removals under the current container path
 * add or drop rows. A container change may pick a new table configuration, fetching the
 * container's class and type off the Swing thread, and then hands control to the subclass through
 * handleVerificationOfTC.
 */
package com.rendato.spectrum.app.topo.client.list;

import com.rendato.spectrum.app.awt.font.FontMap;
import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.topo.common.topology.ErrorCode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.config.TableConfigFinder;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.omg.CORBA.StringHolder;

/**
 * Registers itself as the listener for the table's selection model, mouse events and table model,
 * and for the tree model. Subclasses supply the tree model, the toolbar, update() and the step
 * that follows a table-configuration check.
 */
public abstract class AbstractTopologyListTabPanel extends ServiceStatusTabPanel implements ListSelectionListener,
	MouseListener, TreeModelListener, TableModelListener, Disposable
{

    private static final long			serialVersionUID			= 1L;
    protected JModelTablePanel			tablePanel					= null;
    protected TopologyListToolBar		toolBar						= null;
    /**
     * Used by setupRenderContext when no row is selected. previousContMH wins when it is non-null.
     * previousContObj is used only when it is a CsModelHandle whose model domain ID is non-zero.
     */
    protected Object					previousContObj				= null;
    protected CsModelHandle				previousContMH;
    // these are the context keys of attributes and their
    // values for a previous container context
    protected HashMap<Integer, Object>	prevContextAttrs;
    /**
     * Tree events are acted on only when their parent path equals this path. While it is null,
     * inserted and removed nodes never reach the table.
     */
    protected TreePath					currentContTreePath			= null;
    /**
     * While this is non-null, paint draws its text in place of the toolbar and table. The
     * constructor sets it to INITIALIZING.
     */
    protected ErrorCode					errorCode					= null;
    protected UserSecurityManager		userSec;
    protected MappedTreeModel 			treeModel					= null;
    protected ClientModelListTableModel	backEndModel				= null;
    protected TableConfig				tableConfig					= null;
    /**
     * The attribute IDs the back-end model is built with. It starts as the shared empty list and
     * is replaced in the constructor.
     */
    private List						staticAttrIDList			= Collections.EMPTY_LIST;
    private ClientAttributeConfig		clientAttrConfig			= null;
    /**
     * Taken from a fresh render context's evaluation context. Every table configuration created in
     * this class is parsed with it.
     */
    protected TableModelParseContext	parseContext				= (TableModelParseContext) new ClientTableModelRenderContext()
    																	.getEvaluationContext().getParseContext();
    /**
     * A single message instance is reused for every double click, with its handle overwritten each
     * time before the broadcast.
     */
    protected ExpandTopologyPathMessage	reusableETPMsg				= new ExpandTopologyPathMessage();
    protected TableConfigFactory		tableConfigFactory			= null;
    protected IconConfigFactory			iconConfigFactory			= null;
    /**
     * Names the configuration currently applied to the table. verifyTableConfig resets the table
     * only when a newly chosen ID differs from it. It starts as defaultConfigFile to match the
     * configuration built in the constructor.
     */
    private String						prevTableConfigFileID		= null;
    /**
     * Filled in only on a copy made by clone(). Null means there is no search text or selection to
     * carry over.
     */
    protected String					initialSearchInput;
    protected List						initialSelectedRowIDs;
    /**
     * Used for the initial table configuration, as the fallback passed to getTableConfigID, and as
     * the result of the default getTableConfigFileID.
     */
    protected static final String		defaultConfigFile			= "table-list-config";
    /**
     * Passed into the icon-config lookups in verifyTableConfig. Its value field is then forwarded
     * to the table-config creation calls, so whatever those lookups leave in it reaches the
     * configuration.
     */
    private StringHolder				isanRetriever;

    /**
     * The render context must exist before the GetAttributeListMessage is built from it. Any
     * failure in the context lookups is only printed, and the fields after the failing call stay
     * null.
     */
    public AbstractTopologyListTabPanel(ApplicationContext appContext, String id)
    {
	super(appContext, id, ServiceStatusItem.LANDSCAPE_SERVICE);
	errorCode = ErrorCode.INITIALIZING;
	renderContext = new ModelTabRenderContext(context);
	((ModelTabRenderContext) renderContext).setContext(null);
	prevContextAttrs = new HashMap<Integer, Object>();
	GetAttributeListMessage message = new GetAttributeListMessage(renderContext);
	Set staticAttrSet = new HashSet();
	// The broadcast has no sender. Each reply is a collection of attribute IDs and is merged into
	// the set, so duplicate IDs collapse. A null result simply adds nothing.
	List attrLists = WindowBus.broadcast(null, message);
	for (int i = 0; attrLists != null && i < attrLists.size(); i++)
	{
	    staticAttrSet.addAll((Collection) attrLists.get(i));
	}
	// These six IDs are added whatever the replies hold, because this class later reads
	// SIGNIFICANT_MH, MODEL_CLASS and MTYPE_HANDLE from rows or from the render context.
	Integer secString = new Integer(AttributeID.SECURITY_STRING);
	if (!staticAttrSet.contains(secString))
	    staticAttrSet.add(secString); // include security string
	Integer userRest = new Integer(AttributeID.USER_RESTRICTED_ACCESS);
	if (!staticAttrSet.contains(userRest))
	    staticAttrSet.add(userRest);
	Integer mtypeName = new Integer(AttributeID.MTYPE_NAME);
	if (!staticAttrSet.contains(mtypeName))
	    staticAttrSet.add(mtypeName);
	Integer mtype = new Integer(AttributeID.MTYPE_HANDLE);
	if (!staticAttrSet.contains(mtype))
	    staticAttrSet.add(mtype);
	Integer sigMH = new Integer(AttributeID.SIGNIFICANT_MH);
	if (!staticAttrSet.contains(sigMH))
	    staticAttrSet.add(sigMH);
	Integer mc = new Integer(AttributeID.MODEL_CLASS);
	if (!staticAttrSet.contains(mc))
	    staticAttrSet.add(mc);
	// The list follows the HashSet's iteration order, not the order the IDs were added.
	staticAttrIDList = new ArrayList(staticAttrSet);
	isanRetriever = new StringHolder();
	prevTableConfigFileID = defaultConfigFile;
	try
	{
	    // All lookups share one try block, so the first failure skips every step after it. For
	    // example, if the table config factory lookup throws, tableConfig and backEndModel stay
	    // null and createTopologyListTabPanel builds no table.
	    userSec = (UserSecurityManager) ContextFactory.getContextObject(
		"com.rendato.UserSecurityManager", "global", context);
	    treeModel = initTreeModel(context);
	    // This listener is removed again in dispose().
	    treeModel.addTreeModelListener(this);
	    iconConfigFactory = (IconConfigFactory) ContextFactory.getContextObject(
		"com.rendato.topo.client.config.iconConfigFactory", "global", context);
	    tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
		"com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
	    tableConfig = tableConfigFactory.newInstance(
		defaultConfigFile, parseContext, context.getSubAppContext("topo"));
	    clientAttrConfig = (ClientAttributeConfig) ContextFactory.getContextObject(
		"com.rendato.util.attribute.attrConfig", "application", context);
	    backEndModel = new ClientModelListTableModel(
		staticAttrIDList, clientAttrConfig, 10, true);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	// The toolbar must exist before the table panel is built, because setupPopUp calls
	// toolBar.addFocusableComponent.
	setupToolBar();
	createTopologyListTabPanel();
    }

    /**
     * Called from this constructor, so an implementation runs before the subclass's own field
     * initializers and cannot rely on them. setupToolBar runs under the same constraint. A
     * ContextException here is caught by the constructor's try block.
     */
    protected abstract MappedTreeModel initTreeModel(ApplicationContext context) throws ContextException;

    @Override
	public Object clone()
    {
	// The copy takes the current search text and selected handles so it can restore them. An empty
	// string or an empty list becomes null.
	AbstractTopologyListTabPanel newPanel = (AbstractTopologyListTabPanel) super.clone();
	newPanel.initialSearchInput = toolBar.getSearchInput();
	if (newPanel.initialSearchInput == null || newPanel.initialSearchInput.length() == 0)
	    newPanel.initialSearchInput = null;
	newPanel.initialSelectedRowIDs = getSelectedModelHandles();
	if (newPanel.initialSelectedRowIDs == null || newPanel.initialSelectedRowIDs.size() == 0)
	    newPanel.initialSelectedRowIDs = null;
	return newPanel;
    }

    @Override
	public boolean requestFocusInWindow()
    {
	// Focus goes to the table when one exists, and to the panel itself otherwise.
	return (getTable() != null ? getTable().requestFocusInWindow() : super.requestFocusInWindow());
    }

    /**
     * Returns false and builds nothing when the back-end model or table configuration is missing.
     * Auto-select is turned off on the table's selection model. Listeners are attached before the
     * panel is added, and the popup is wired last, once getTable() returns the new table.
     */
    protected boolean createTopologyListTabPanel()
    {
	boolean setup = false;
	if ((backEndModel != null) && (tableConfig != null))
	{
	    tablePanel = new JModelTablePanel(backEndModel, tableConfig, context,
		"com.rendato.spectrum.app.topo.client.TopologyListTab");
	    tablePanel.setVisible(true);
	    ListSelectionModel lsm = getTable().getSelectionModel();
	    if (lsm instanceof TableListSelectionModel)
		((TableListSelectionModel) lsm).setAutoSelect(false);
	    setupListeners();
	    add(tablePanel);
	    setupPopUp();
	    setup = true;
	}
	return setup;
    }

    /**
     * Expects tablePanel to be non-null. dispose() checks this before calling it.
     */
    protected void removeTopologyListTabPanel()
    {
	removeListeners();
	remove(tablePanel);
	tablePanel.dispose();
    }

    protected JTable getTable()
    {
	return (tablePanel != null ? tablePanel.getTable() : null);
    }

    /**
     * Uses only the lead row from getSelectedRow and returns null when no row is selected. The
     * view row is translated with getSourceRowIndex before indexing the data model, because the
     * two indexes can differ.
     */
    protected CsModelHandle getSelectedModelHandle()
    {
	CsModelHandle selectMH = null;
	JTable table = getTable();
	if (table != null)
	{
	    AttributeTableModel atm = (AttributeTableModel) table.getModel();
	    ClientModelListTableModel cmltm = (ClientModelListTableModel) tablePanel.getDataTableModel();
	    int selectedRow = table.getSelectedRow();
	    if (atm != null && cmltm != null && selectedRow >= 0)
	    {
		int source_row_index = ((ClientPreferenceTableManager) atm).getSourceRowIndex(selectedRow);
		selectMH = cmltm.getModelHandleAt(source_row_index);

	    }
	}
	return selectMH;
    }

    /**
     * Works like getSelectedModelHandle, but returns the row's SIGNIFICANT_MH attribute value
     * instead of its handle.
     */
    protected CsModelHandle getSelectedSignificantMH()
    {
	CsModelHandle sigMH = null;
	JTable table = getTable();
	if (table != null)
	{
	    AttributeTableModel atm = (AttributeTableModel) table.getModel();
	    ClientModelListTableModel cmltm = (ClientModelListTableModel) tablePanel.getDataTableModel();
	    int selectedRow = table.getSelectedRow();
	    if (atm != null && cmltm != null && selectedRow >= 0)
	    {
		int source_row_index = ((ClientPreferenceTableManager) atm).getSourceRowIndex(selectedRow);
		sigMH = (CsModelHandle) cmltm.getValueByAttrID(source_row_index, AttributeID.SIGNIFICANT_MH);
	    }
	}
	return sigMH;
    }
    /**
     * Returns one handle per selected row, in the order getSelectedRows gives. Each view row is
     * mapped to its source row first. The list is empty, never null, when there is no table or no
     * selection.
     */
    protected List getSelectedModelHandles()
    {
	ArrayList selected_model_handles = new ArrayList();
	JTable topology_table = getTable();
	if (null != topology_table)
	{
	    int[] selected_rows = topology_table.getSelectedRows();
	    int selected_row_count = selected_rows.length;
	    if (0 < selected_row_count)
	    {
		ClientPreferenceTableManager preference_table_manager = (ClientPreferenceTableManager) topology_table.getModel();
		ClientModelListTableModel model_list_table_model = (ClientModelListTableModel) tablePanel.getDataTableModel();
		for (int selected_row_index = 0; selected_row_index < selected_row_count; ++selected_row_index)
		{
		    int source_row_index = preference_table_manager.getSourceRowIndex(selected_rows[selected_row_index]);
		    selected_model_handles.add(model_list_table_model.getModelHandleAt(source_row_index));
		}
	    }
	}
	return selected_model_handles;
    }
    
    /**
     * Covers every row the table currently shows (getRowCount), each mapped to its source row in
     * the data model.
     */
    protected List getAllModelHandles()
    {
      List allMH = new ArrayList();
      JTable table = getTable();
      if (table != null)
      {
        ClientPreferenceTableManager prefTable = (ClientPreferenceTableManager)table.getModel();
        ClientModelListTableModel modelList = (ClientModelListTableModel)tablePanel.getDataTableModel();
        for (int r = 0; r < table.getRowCount(); r++)
        {
          int sourceRow = prefTable.getSourceRowIndex(r);
          allMH.add(modelList.getModelHandleAt(sourceRow));
        }
      }
      return allMH;
    }
    
    /**
     * Same mapping as getSelectedModelHandles, but collects Model objects. setupRenderContext
     * builds the context from this list.
     */
    protected List getSelectedModels()
    {
	ArrayList selected_models = new ArrayList();
	JTable topology_table = getTable();
	if (null != topology_table)
	{
	    int[] selected_rows = topology_table.getSelectedRows();
	    int selected_row_count = selected_rows.length;
	    if (0 < selected_row_count)
	    {
		ClientPreferenceTableManager preference_table_manager = (ClientPreferenceTableManager) topology_table.getModel();
		ClientModelListTableModel model_list_table_model = (ClientModelListTableModel) tablePanel.getDataTableModel();
		for (int selected_row_index = 0; selected_row_index < selected_row_count; ++selected_row_index)
		{
		    int source_row_index = preference_table_manager.getSourceRowIndex(selected_rows[selected_row_index]);
		    selected_models.add(model_list_table_model.getModelAt(source_row_index));
		}
	    }
	}
	return selected_models;
    }

    /**
     * Reads MODEL_NAME from the table's own model using the view row as it stands, with no
     * source-row translation.
     */
    protected String getSelectedModelName()
    {
	String mName = null;
	JTable table = getTable();
	if (table != null)
	{
	    AttributeTableModel atm = (AttributeTableModel) table.getModel();
	    int selectedRow = table.getSelectedRow();
	    if (atm != null && selectedRow >= 0)
	    {
		mName = (String) atm.getValueByAttrID(selectedRow, AttributeID.MODEL_NAME);

	    }
	}
	return mName;
    }

    /**
     * A single selection gets the same menu as a range. Items are assembled on each popup in this
     * order: the standard items, the toolbar's items, a separator, then addToPopup.
     */
    protected void setupPopUp()
    {
	if (getTable() != null)
	{
	    toolBar.addFocusableComponent(getTable());
	    new JTablePopupMenu(getTable())
		{
		    protected JPopupMenu createSingleSelectionPopup(int row)
		    {
			return (createMultiSelectionPopup(row, row));
		    }

		    protected JPopupMenu createMultiSelectionPopup(
			int minRow, int maxRow)
		    {
			JPopupMenu popup = new JPopupMenu();
			WindowUtils.addStandardPopupItems(popup, AbstractTopologyListTabPanel.this.getTable(),
			    AbstractTopologyListTabPanel.this.renderContext);
			toolBar.addToPopupMenu(popup);
			popup.addSeparator();
			addToPopup(popup);
			return popup;
		    }
		};
	}
    }

    protected abstract void setupToolBar();

    /**
     * Allows multiple-interval selection. The focus listener rebroadcasts the context when rows
     * are already selected, so other windows follow this table again after it regains focus; with
     * nothing selected it does nothing.
     */
    protected void setupListeners()
    {
	final JTable table = tablePanel.getTable();
	if (table != null)
	{
	    ((JAttributeTable) table).setWindowContextFocusable(true);
	    ListSelectionModel lsm = table.getSelectionModel();
	    if (lsm != null)
	    {
		lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lsm.addListSelectionListener(this);
	    }
	    table.addMouseListener(this);
	    table.getModel().addTableModelListener(this);
	    table.addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
		    {
			int selectedRowCount = table.getSelectedRowCount();
			if (selectedRowCount > 0)
			{
			    setupRenderContext();
			    changedMessage.setContext(renderContext);
			    changedMessage.setContextComponent((WindowContextComponent) table);
			    WindowBus.broadcast(AbstractTopologyListTabPanel.this,changedMessage);
			}
		    }

		    public void focusLost(FocusEvent e)
		    {
		    }
		});
	}
    }

    /**
     * Detaches the selection, mouse and table-model listeners added in setupListeners.
     */
    protected void removeListeners()
    {
	JTable table = tablePanel.getTable();
	if (table != null)
	{
	    ListSelectionModel lsm = table.getSelectionModel();
	    if (lsm != null)
	    {
		lsm.removeListSelectionListener(this);
	    }
	    table.removeMouseListener(this);
	    TableModel tm = table.getModel();
	    if (tm != null)
	    {
		tm.removeTableModelListener(this);
	    }
	}
    }

    /**
     * Picks the class and type used to choose a table configuration. When the container is a model
     * handle and is not the same object as the selection, they come from the model repository.
     * Otherwise they are read from the render context, and verifyTableConfig runs at once on the
     * calling thread.
     */
    protected void checkForTableConfigChange(final TabRenderContext renderContext,
	final Object containerObj,final Object selectedObj,final AttributeTreeNode nodeOfInterest)
    {
	final CsModelHandle containerMH = 
	    (containerObj instanceof CsModelHandle)?
		(CsModelHandle)containerObj:null;
	if((selectedObj != containerObj)&&(containerMH!= null))
	{
	    // this will be a call to the backend to get the class and type
	    if(containerMH!= null)
	    {
	    	// The repository call runs on the global thread pool, off the Swing thread.
	    	// verifyTableConfig is posted back with invokeLater because it resets the table. If
	    	// the lookup throws, verifyTableConfig still runs with class and type 0.
	    	ThreadPool.addToGlobalQueue(new ThreadTask()
		{
		    public void performTask()
		    {
			try
			{
			    ModelRepository modelRepository = (ModelRepository)ContextFactory.getContextObject(
    				"com.rendato.topo.ModelRepository", "global", renderContext.getApplicationContext());
			    // The order of this array fixes the result positions: getAt(0) is the model class
			    // and getAt(1) is the model type.
			    int[] mcAndMtAttrs = new int[]{AttributeID.MODEL_CLASS, AttributeID.MTYPE_HANDLE};
			    Model cont = modelRepository.getModel(containerMH, mcAndMtAttrs, null);
			    final Integer mClass = (Integer) cont.getAt(0);
			    final Integer mType = (Integer) cont.getAt(1);
			    SwingUtilities.invokeLater(new Runnable()
				{
				    public void run()
				    {
					// A missing class or type is passed on as 0.
					verifyTableConfig(
			    		    renderContext, containerObj,(mClass != null ? mClass.intValue() : 0),
			    		    (mType != null ? mType.intValue() : 0), selectedObj, nodeOfInterest);
				    }
				});
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			    SwingUtilities.invokeLater(new Runnable()
				{
				    public void run()
				    {
					verifyTableConfig(renderContext, containerObj, 0, 0, selectedObj, nodeOfInterest);
				    }
				});
			}
		    }
		    public String getName()
		    {
			return "AbstractTopologyListTabPanel.checkForTableConfigChange";
		    }
		});
	    }
    	}
	else
	{
	    // Reached when the container is not a model handle, or is the selected object itself.
	    Integer mType = (Integer)renderContext.getAttrValue(AttributeID.MTYPE_HANDLE);
	    Integer mClass = (Integer)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
	    verifyTableConfig(
		renderContext, containerObj,(mClass != null ? mClass.intValue() : 0),
		(mType != null ? mType.intValue() : 0), selectedObj, nodeOfInterest);
	}
    }
    
    /**
     * Chooses the configuration ID, then resets the table only when that ID changed. With a
     * non-zero class or type and no finder, getTableConfigID supplies the ID. With a finder and a
     * handle container, the finder builds the configuration and its name becomes the ID. Otherwise
     * the ID comes from getTableConfigFileID. For example, class 0 and type 0 go straight to the
     * fallback, which by default yields defaultConfigFile; if that equals prevTableConfigFileID,
     * nothing is reset.
     */
    protected void verifyTableConfig(TabRenderContext renderContext, 
	Object containerObj,int contModelClass,int contModelType, Object selectedObj, AttributeTreeNode nodeOfInterest)
    {
        CsModelHandle containerMH = 
	    (containerObj instanceof CsModelHandle)?
		(CsModelHandle)containerObj:null;
        try
	{
	    String tableConfigFileID = null;
	    if((contModelClass != 0)||(contModelType != 0))
	    {
		TableConfigFinder tcFinder =
		    iconConfigFactory.getTableConfigFinder(contModelClass, contModelType, isanRetriever);
		if(tcFinder == null) // no table config finder for that icon
		{
		    tableConfigFileID = iconConfigFactory.getTableConfigID(
			contModelClass, contModelType, isanRetriever, AbstractTopologyListTabPanel.defaultConfigFile);
		    // When the ID matches the one already applied, tableConfig is left as is and not
		    // rebuilt.
		    if(!tableConfigFileID.equals(prevTableConfigFileID))
			// check that we need to do something
		    {
			tableConfig = tableConfigFactory.newInstance(
				tableConfigFileID, parseContext, context.getSubAppContext("topo"),
			    isanRetriever.value);
		    }
		}
		else if(containerMH!= null)
		{
		    tableConfig = tcFinder.getTableConfig(containerMH, context.getSubAppContext("topo"), 
			isanRetriever.value,parseContext);
		    if(tableConfig != null)
		    {
			tableConfigFileID = tableConfig.getName();
		    }
		}
	    }
	    // Also covers a finder with a non-handle container, or a finder that returns no
	    // configuration, since both leave the ID null.
	    if(tableConfigFileID == null) // one of the criteria in NO TC FINDER Case did not apply
	    {
		tableConfigFileID = getTableConfigFileID(renderContext, containerObj, isanRetriever);
		tableConfig = tableConfigFactory.newInstance(
		    tableConfigFileID, parseContext, context.getSubAppContext("topo"), isanRetriever.value);
	    }
	    // Clearing the selection first fires valueChanged, which rebuilds the context with no rows
	    // selected. The rows and attributes are then dropped before the panel is reset with the
	    // new configuration.
	    if(!(tableConfigFileID.equals(prevTableConfigFileID)) && (tableConfig != null))
	    {
		getTable().getSelectionModel().clearSelection();
		backEndModel.removeAllRows();
		backEndModel.removeAttributes(backEndModel.getAttributeList());
		tablePanel.resetTable(tableConfig, backEndModel);
	    }
    	    // Skipped when an exception is thrown, so the next call compares against the last ID
    	    // that was applied. handleVerificationOfTC runs in every case, even after a failure.
    	    prevTableConfigFileID = tableConfigFileID;
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
	handleVerificationOfTC(renderContext, containerObj, selectedObj, nodeOfInterest);
    }
    
    protected abstract void handleVerificationOfTC(TabRenderContext renderContext, Object containerObj,
	    Object selectedObj, AttributeTreeNode nodeOfInterest);

    /**
     * Hook for the fallback configuration ID. The default ignores its arguments.
     */
    protected String getTableConfigFileID(TabRenderContext renderContext, Object containerObj,
	StringHolder isanRetriever)
     {
	return(defaultConfigFile);
    }

    public abstract void update(TabRenderContext renderContext);

    public void clear()
    {
    }

    /**
     * Stops tree events first, then detaches and disposes the table panel, then runs the shared
     * disposer.
     */
    public void dispose()
    {
    	if (treeModel != null)
    	    treeModel.removeTreeModelListener(this);
	if (tablePanel != null)
	    removeTopologyListTabPanel();
	Disposer.defaultDispose(this);
    }
    
    /**
     * Sets the render context from the number of selected rows. Zero restores the previous
     * container context. One uses the selected model unless all its values are null. Two or more
     * use the full list of selected models.
     */
    private void setupRenderContext()
    {
	JTable topology_table = getTable();
	int selected_row_count = topology_table.getSelectedRowCount();
	switch(selected_row_count)
	{
	case 0:
	    // nothing selected: fall back to the previous container context
	    if (previousContMH != null){
		setPrevContainerContext(previousContMH);
	    } else {         	       
		if ((previousContObj instanceof CsModelHandle) &&
		    (((CsModelHandle)previousContObj).getModelDomainID() != 0)){
		    setPrevContainerContext((CsModelHandle)previousContObj);
		} else {
		    ((ModelTabRenderContext)renderContext).setContext(null);
		}
	    }
	    break;
	case 1:
	    List selList = getSelectedModels();
	    Model m = (Model)selList.get(0);
	    if(!m.allNull()) 
		//if the single selected model is not empty
	    {
		((ModelTabRenderContext)renderContext).setContext(
		    selList);
	    }
	    else
	    {
		((ModelTabRenderContext)renderContext).setContext(null);
	    }
	    break;
	default:
	    ((ModelTabRenderContext)renderContext).setContext(
		getSelectedModels());
	    break;
	}
    }
    
    /**
     * Re-applies the cached container attributes onto the context after switching it to the
     * handle. When the cache is empty, the context gets the handle with a null attribute list.
     */
    protected void setPrevContainerContext(CsModelHandle mh)
    {
	ModelTabRenderContext ctxt = (ModelTabRenderContext)renderContext;
	if(prevContextAttrs.size() > 0)
	{
	    List attrList = new ArrayList(prevContextAttrs.keySet());
	    ctxt.setContext(mh, attrList);
	    for(int i=0;i<attrList.size();i++)
	    {
	        Integer attrID = (Integer)attrList.get(i);
	        Object val = prevContextAttrs.get(attrID);    
	    	ctxt.setAttrValue(attrID.intValue(), val);
	    }
	}
	else
	{
	    ctxt.setContext(mh, null);	
	}
    }
        
    /**
     * Acts only on an UPDATE event that covers a single selected row. For example, with only row 4
     * selected, an update of rows 0 to 9 refreshes the context; an update of rows 5 to 9 does not.
     * The tab-panel change fires only if the context was empty before the refresh.
     */
    public void tableChanged(TableModelEvent e)
    {
	JTable table = getTable();
	if(table == null)
	{
	    return;
	}
	ListSelectionModel lsm = table.getSelectionModel();
	int minSel = lsm.getMinSelectionIndex();
	if((e.getType() == TableModelEvent.UPDATE) &&
	    (minSel >= 0) && (minSel == lsm.getMaxSelectionIndex()) &&
	    (minSel >= e.getFirstRow()) && (minSel <= e.getLastRow()))
	{
	    boolean fireTabChange = (renderContext.getContextCount() == 0);
	    setupRenderContext();
	    selectedContextChanged();
	    if(fireTabChange)
	    {
		fireTabPanelChange(renderContext);
	    }
	}
    }
    
    /**
     * Broadcasts through the inherited window-context mechanism, with the table as the source
     * component.
     */
    protected void selectedContextChanged()
    {
 	super.changeWindowContext((WindowContextComponent)getTable(), renderContext);
    }
    
    //----------------------------------------
    // Implementation of required ListSelectionListener method
    //----------------------------------------
    public void valueChanged(ListSelectionEvent list_selection_event)
    {
	// Intermediate events during a drag are skipped. The context is rebuilt before the tab and the
	// window are notified, so both see the new selection.
	if (!list_selection_event.getValueIsAdjusting())
	{
	    setupRenderContext();
	    fireTabPanelChange(renderContext);
	    selectedContextChanged();
	}
    }
    
    public void mouseClicked(MouseEvent e)
    {
	// A double click asks the window to expand the topology to the lead row's significant model.
	// Nothing is sent when that attribute is absent.
	if (e.getClickCount() == 2)
	{
	    CsModelHandle selectedMH = getSelectedSignificantMH();
	    if (selectedMH != null)
	    {
		reusableETPMsg.setHandle(selectedMH);
		WindowBus.broadcast(this, reusableETPMsg);
	    }
	}
    }
    
    public void mouseEntered(MouseEvent e){
    }
    public void mouseExited(MouseEvent e){
    }
    
    public void mousePressed(MouseEvent e){
    }
    
    public void mouseReleased(MouseEvent e){
    }
    
    public void treeNodesChanged(TreeModelEvent tme)
    {
    }
    
    /**
     * Only children inserted directly under the current container path are added. Nodes whose
     * treeNodeAdded result is null are skipped. readAttributes runs once after the whole batch has
     * been added.
     */
    public void treeNodesInserted(TreeModelEvent tme)
    {
	TreePath newMdlsTreePath = tme.getTreePath();
	if((currentContTreePath != null) &&
	    (currentContTreePath.equals(newMdlsTreePath)))
	{
	    DefaultMutableTreeNode treeNode = null;
	    ArrayList newMdlsList = new ArrayList();
	    treeNode = (DefaultMutableTreeNode)newMdlsTreePath.
		getLastPathComponent();
	    Object [] addNodeList = tme.getChildren();
	    for(int i=0;i<addNodeList.length;i++)
	    {
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)addNodeList[i];
		CsModelHandle mh = treeNodeAdded(childNode);
		if(mh != null)
		{
		    newMdlsList.add(mh);
		}
	    }
	    if(newMdlsList.size() > 0)
	    {
		ClientModelListTableModel dataModel = (ClientModelListTableModel)tablePanel.getDataTableModel();
		if(dataModel != null)
		{
		    dataModel.addModels(newMdlsList);
		    dataModel.readAttributes();
		}
	    }
	}
    }

    /**
     * Mirrors treeNodesInserted: only children directly under the current container path are
     * dropped, through treeNodeRemoved and a single removeModels call.
     */
    public void treeNodesRemoved(TreeModelEvent tme)
    {
	TreePath remMdlsTreePath = tme.getTreePath();
	if((currentContTreePath!= null) &&
	    currentContTreePath.equals(remMdlsTreePath))
	{
	    ArrayList remMdlsList = new ArrayList();
	    Object [] remNodeList = tme.getChildren();
	    for(int i=0;i<remNodeList.length;i++)
	    {
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)remNodeList[i];
		CsModelHandle mh = treeNodeRemoved(childNode);
		if(mh != null)
		{
		    remMdlsList.add(mh);
		}
	    }
	    if(remMdlsList.size() > 0)
	    {
		ClientModelListTableModel dataModel = (ClientModelListTableModel)tablePanel.getDataTableModel();
		if(dataModel != null)
		{
		    dataModel.removeModels(remMdlsList);
		}
	    }
	}
    }
    public void treeStructureChanged(TreeModelEvent tme)
    {
    } 
    
    /**
     * While errorCode is set, the panel is filled with the panel background, the code's text is
     * drawn at (10, 30), the toolbar and table are hidden, and super.paint is not called. Once
     * errorCode is null, they are shown again and painted normally.
     */
    public void paint(Graphics g)
    {
	Graphics2D g2d = (Graphics2D) g;
	if(errorCode != null)
	{
	    Font font = FontMap.getFont("Serif", Font.BOLD, 16);
	    g2d.setColor(UIManager.getColor("Panel.background"));
	    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
	    g2d.setColor(Color.black);
	    g2d.setFont(font);
	    String displayString = null;
	    if(errorCode != null)
	    {
		displayString = errorCode.toString();
	    }
	    else if(tablePanel.getDataTableModel() != null)
	    {
		displayString= ErrorCode.INITIALIZING.toString();
	    }
	    if(displayString != null)
	    {
		if(toolBar != null)
		{
		    toolBar.setVisible(false);
		}
		if(tablePanel != null)	    
		{
		    tablePanel.setVisible(false);
		}
		g2d.drawString(displayString, 10, 30);
	    }
	}
	else
	{
	    if(toolBar != null)
	    {
		toolBar.setVisible(true);
	    }
	    if(tablePanel != null)	    
	    {
		tablePanel.setVisible(true);
	    }
	    super.paint(g);
	}
	
    }

    /**
     * Hook that maps a removed tree node to the handle to drop. The default returns the user
     * object when it is a CsModelHandle, and null otherwise, which means the node is skipped.
     */
    protected CsModelHandle treeNodeRemoved(DefaultMutableTreeNode node)
    {
	if(node.getUserObject() instanceof CsModelHandle)
	{
	    return((CsModelHandle)node.getUserObject());
	}
	else
	{
	    return(null);
	}
    }

    /**
     * Same rule as treeNodeRemoved, applied to inserted nodes.
     */
    protected CsModelHandle treeNodeAdded(DefaultMutableTreeNode node)
    {
	if(node.getUserObject() instanceof CsModelHandle)
	{
	    return((CsModelHandle)node.getUserObject());
	}
	else
	{
	    return(null);
	}
    }
    
    /**
     * Both items read SIGNIFICANT_MH and SELECTED_MH from the render context, which reflects the
     * selection as last set by setupRenderContext.
     */
    protected void addToPopup(JPopupMenu popup)
    {
        popup.add(new JumpToLocationMenu(
            tablePanel, (CsModelHandle)renderContext.getAttrValue(AttributeID.SIGNIFICANT_MH)));
        ComponentDetailsAction action = new ComponentDetailsAction(renderContext, 
            "com.rendato.spectrum.app.topo.client.TopologyListTab");
        action.setCompID(renderContext.getAttrValue(AttributeID.SELECTED_MH));
    	popup.add(new JMenuItem(action));
    }    
}
