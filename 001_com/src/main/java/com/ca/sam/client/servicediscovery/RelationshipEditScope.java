package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonRadioButton;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.DefaultRenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.locator.LocatorDialog;
import com.ca.sam.client.locator.LocatorSelectionRequestMessage;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.ScopeOption;
import com.ca.ssa.servicediscovery.client.StaticScope;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page that picks SOURCE or STATIC scope. For STATIC, the user picks Service models through
 * the Locator. Their names are cached in serviceNameMap, keyed by model handle, and become the
 * StaticScope's service list.
 */
public class RelationshipEditScope extends WizardPage implements
		RelationshipWizardNames {
	private static final long serialVersionUID = 320;

	/**
	 * @see com.rendato.spectrum.app.swing.layout.TableLayout
	 */
	private static final int BORDER = 10;
	// -2.0 sizes a row/column to its preferred size, -1.0 fills the remaining space
	private static final double SIZES[][] = { { BORDER,
			-2.0, BORDER, -1.0, BORDER,
			-2.0, BORDER }, { BORDER, -2.0,
			BORDER, -2.0, BORDER, -1.0, BORDER } };

	/** Locator row columns */
	private static final int INX_INSTANCE_ID = 0;
	/**
	 * These indexes follow the attribute order given to the Locator in startLocator. Index 1 is
	 * the same attribute the selection filter compares with 5.
	 */
	private static final int INX_MODEL_CLASS = 1;

	/** the Wizard panel descriptive string */
	public static String getDescription() {
		return getString("descr");
	}

	static protected String getString(String tag) {
		return ResourceManager.getString(RelationshipEditScope.class, tag);
	}

	/**
	 * True until the first renderingPage. While it is set, enableStaticOptionControls does
	 * nothing, so radio events fired during setInitialData do not load the table.
	 */
	private boolean bNeedInit;
	private long domainID;

	private ClientApplicationContext appContext;
	private ClientAttributeConfig attrConfig;

	private ButtonGroup bgScope;
	private JModelTablePanel serviceList;
	private JPanel btnPanel;
	private JCommonButton btnLocate;
	private JCommonButton btnRemove;
	private JCommonButton btnClear;
	private Map<CsModelHandle, String> serviceNameMap;

	public RelationshipEditScope() {
		bNeedInit = true;

		try {
			appContext = new ClientApplicationContext("sam");

			// dependencies for EvaluationContext
			attrConfig = (ClientAttributeConfig) ContextFactory
					.getContextObject(
							"com.rendato.util.attribute.attrConfig",
							"application", appContext);

			initUI();

			installActions();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initialize the panel and its contents
	 */
	protected void initUI() {
		setLayout(new TableLayout(SIZES));
		bgScope = new ButtonGroup();
		// Layout constraints are "column,row" into SIZES. Each button adds itself to bgScope and
		// uses the option's enum name as both action command and name.
		add(new ScopeRadioButton(bgScope, ScopeOption.SOURCE), "1,1");
		add(new ScopeRadioButton(bgScope, ScopeOption.STATIC), "1,3");

		btnPanel = new JCommonPanel(new FlowLayout());
		btnLocate = new JCommonButton(StandardLabels.ADD);
		btnLocate.setMnemonic(ResourceManager.getHotKey(getClass(), "add"));
		btnLocate.setToolTipText(getString("add.tooltip"));
		btnRemove = new JCommonButton(StandardLabels.REMOVE);
		btnRemove.setMnemonic(ResourceManager.getHotKey(getClass(), "remove"));
		btnRemove.setToolTipText(getString("remove.tooltip"));
		btnClear = new JCommonButton(StandardLabels.CLEAR);
		btnClear.setMnemonic(ResourceManager.getHotKey(getClass(), "clear"));
		btnClear.setToolTipText(getString("clear.tooltip"));
		btnPanel.add(btnLocate);
		btnPanel.add(btnRemove);
		btnPanel.add(btnClear);

		// Column 5 is the preferred-size column to the right of the filling column 3.
		add(btnPanel, "5,3");

		try {
			ParseContext pc = new ClientManagedTableModelRenderContext()
					.getEvaluationContext().getParseContext();
			TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
					.getContextObject("com.rendato.util.table.config.tableConfigFactory",
							"sub-application", appContext);
			TableConfig tableConfig = tableConfigFactory.newInstance(
					"table-sd-service-scope-config", pc, appContext);
			serviceList = new JModelTablePanel(
					tableConfig, appContext, attrConfig);
			serviceList.setVisible(true);

			// The table stays disabled until loadMHList enables it.
			serviceList.setEnabled(false);
			serviceList.getTable().setEnabled(false);

			add(serviceList, "1,5,5,5");
		} catch (Exception ex) {
			ErrorLog.logExceptionWithStack(ex);
		}
	}

	/**
	 * Arrange action listeners.
	 */
	protected void installActions() {
		Enumeration<AbstractButton> eBtns = bgScope.getElements();
		while (eBtns.hasMoreElements()) {
			AbstractButton btn = eBtns.nextElement();
			// Only the STATIC button, matched by its name, gets the listener that also switches
			// the static controls.
			btn.addItemListener(ScopeOption.STATIC.name().equals(btn.getName()) ? (ScopeListener) new StaticScopeListener()
					: new ScopeListener());
		}

		btnLocate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startLocator();
			}
		});

		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeHandles(serviceList.getSelectedModelHandles());
			}
		});
		// Remove depends on the selection and Clear on the row count, so both listeners resync the
		// buttons.
		serviceList.getTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						syncButtonState();
					}
				});

		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeHandles(serviceList.getModelList());
			}
		});
		TableModelListener tml = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				syncButtonState();
			}
		};
		serviceList.getTable().getModel().addTableModelListener(tml);
	}

	/**
	 * Setup a Locator dialog with a service Selection Filter and open it.
	 */
	protected void startLocator() {
		// only allow selection of Services (model class 5)
		AttributeFilterNode node = new AttributeFilterAttrNode(
				AttributeID.MODEL_CLASS, String.valueOf(5),
				"equals");

		AttributeFilterEvaluationContext evalCtx = new AttributeFilterEvaluationContext();
		DefaultRenderContext rndrCtx = new DefaultRenderContext(evalCtx,
				appContext);
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.add(AttributeID.DOMAIN_ID);
		evalCtx.setAttrColumnMap(acm);
		ObjectList objList = new ObjectList();
		objList.append(domainID);
		evalCtx.setObjList(objList);

		List<AttributeFilterNode> afnList = new ArrayList<AttributeFilterNode>();
		afnList.add(node);
		evalCtx.setValue(afnList);

		Window ownerWindow = WindowUtils.windowForComponent(this);
		// component class information
		List<Integer> attrIDs = new ArrayList<Integer>(3);
		// This order fixes the column order of each selection row, read back with INX_INSTANCE_ID
		// and INX_MODEL_CLASS.
		attrIDs.add(0, AttributeID.INSTANCE_ID);
		attrIDs.add(1, AttributeID.MODEL_CLASS);

		LocatorDialog locator = new LocatorDialog(ownerWindow, appContext,
				LocaleManager.getApplicationLocale(), true, rndrCtx,
				LocatorSelectionRequestMessage.INCLUSION.CI, attrIDs);
		locator.setVisible(true);

		List<ObjRowList<CsModelHandle>> selList = locator
				.getLocatorSelections();

		// A null selection list adds nothing.
		if (null != selList) {
			addLocatorSelectionsToScope(selList);
		}
	}

	/**
	 * Using Service Instance IDs we need to query up the UnitedServiceModel to
	 * get the complete info for each Service because the Locator's selection
	 * data is not rich enough.
	 * 
	 * @param selRowList
	 *            of ObjRowList<CsModelHandle> from a Locator
	 */
	private void addLocatorSelectionsToScope(
			List<ObjRowList<CsModelHandle>> selRowList) {
		List<String> svcInstanceIDs = new ArrayList<String>();
		List<CsModelHandle> svcMHs = new ArrayList<CsModelHandle>();
		for (ObjRowList<CsModelHandle> selRow : selRowList) {
			// Second check after the Locator filter: rows of any other model class are logged and
			// skipped.
			Integer modelClass = (Integer) selRow.getAt(INX_MODEL_CLASS);
			if (5 != modelClass.intValue()) {
				ErrorLog.log("Cannot use a non-Service object in STATIC scope specification.  ModelClass="
						+ modelClass);
				continue;
			}
			svcInstanceIDs.add((String) selRow.getAt(INX_INSTANCE_ID));
			svcMHs.add(selRow.getRowIdentifier());
		}

		List<SheetInfo_Service> sheetInfos = USMServiceNameLookup
				.getServiceInfos(domainID, svcInstanceIDs, this);

		// A null lookup result adds nothing and shows no message.
		if (null != sheetInfos) {
			List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
			List<SheetInfo_Service> idList = new ArrayList<SheetInfo_Service>();
			int iRejectCount = 0;
			for (int index = 0; index < sheetInfos.size(); index++) {
				SheetInfo_Service idInfo = sheetInfos.get(index);
				// A null entry means no info was found for that instance. It is counted and kept
				// out of the table.
				if (null == idInfo) {
					ErrorLog.log("Could not determine reconciled info for Service. InstanceID="
							+ svcInstanceIDs.get(index));
					iRejectCount++;
				} else {
					CsModelHandle serviceMH = svcMHs.get(index);
					mhList.add(serviceMH);
					idList.add(idInfo);
				}
			}

			loadMHList(mhList, idList, 0);
			if (iRejectCount > 0) {
				String strWhat;
				// With fewer than two chosen rows the single-item text is used. Otherwise the
				// count form is used, e.g. 1 rejected of 3 services gives arguments {1, 3}.
				if (selRowList.size() < 2)
					strWhat = ResourceManager.getString(
							RelationshipEditScope.class, "not_added_one");
				else
					strWhat = ResourceManager.formatString(
							RelationshipEditScope.class, "not_added_many",
							new Object[] { iRejectCount,
									svcInstanceIDs.size() });

				WindowUtils.showMessageDialog(this, ResourceManager
						.formatString(RelationshipEditScope.class, "not_added",
								new Object[] { strWhat }), ResourceManager
						.getString(EditorMainFrame.class, "Title"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Remove model handles from the table model data. Also remove the entries
	 * in the serviceMap cache
	 * 
	 * @param mhList
	 *            of model handles
	 */
	protected void removeHandles(List<CsModelHandle> mhList) {
		// Removing from both the table and the name cache keeps createStaticScope's list in step
		// with the table. userInputReceived makes the page revalidate.
		serviceList.removeModels(mhList);
		for (CsModelHandle selMH : mhList) {
			serviceNameMap.remove(selMH);
		}
		userInputReceived(this, null);
	}

	@Override
	/**
	 * Initialize the data of this wizard panel.
	 * 
	 */
	protected void renderingPage() {
		// Runs each time the page is shown, but the wizard data is read only on the first visit,
		// so later visits keep the user's edits. The flag must be cleared before
		// enableStaticOptionControls, which returns early while it is set.
		if (bNeedInit) {
			setInitialData();
			bNeedInit = false;
			enableStaticOptionControls(ScopeOption.STATIC == getScopeOptionFromButtons());
		}
	}

	/**
	 * Read the current scope from the wizard data and select the matching
	 * radio button.
	 */
	protected void setInitialData() {
		Map dataMap = getWizardDataMap();
		domainID = ((RuleEditAction) dataMap.get("edit_action"))
				.getRuleNode().getDomain();

		Scope scope = null;
		Object modObj = dataMap.get("auto_rel");
		if (modObj instanceof Relationship) {
			Relationship rel = (Relationship) modObj;
			scope = rel.getScope();
		} else if (modObj instanceof UnscopedRelationship) {
			UnscopedRelationship unrel = (UnscopedRelationship) modObj;
			scope = unrel.getScope();
		}

		Scope newScope;
		// Only SOURCE and STATIC have buttons, so a missing scope or any other option falls back
		// to SOURCE.
		if (null == scope) {
			newScope = new Scope();
			newScope.setOption(ScopeOption.SOURCE);
		} else if (ScopeOption.SOURCE != scope.getOption()
				&& ScopeOption.STATIC != scope.getOption()) {
			// reassign to supported option
			newScope = new Scope();
			newScope.setOption(ScopeOption.SOURCE);
		} else {
			newScope = (Scope) scope.clone();
		}

		ScopeOption option = newScope.getOption();

		Enumeration<AbstractButton> eBtns = bgScope.getElements();
		while (eBtns.hasMoreElements()) {
			AbstractButton btn = eBtns.nextElement();
			if (btn.getActionCommand().equals(option.name())) {
				bgScope.setSelected(btn.getModel(), true);
				break;
			}
		}
	}

	/**
	 * Save this page's data for future use.
	 */
	@SuppressWarnings("unchecked")
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {
		// The scope is stored only when validation passes. STATIC gets a StaticScope built from
		// the name cache; SOURCE gets a plain Scope.
		String strValMsg = validateContents(null, null);
		if (null == strValMsg) {
			ScopeOption selOption = getScopeOptionFromButtons();

			// get the other required info for a StaticScope
			if (ScopeOption.STATIC.equals(selOption)) {
				putWizardData("scope", createStaticScope());
			} else {
				Scope s = new Scope();
				s.setOption(selOption);
				putWizardData("scope", s);
			}
		}

		return null == strValMsg ? WizardPanelNavResult.PROCEED
				: WizardPanelNavResult.REMAIN_ON_PAGE;
	}

	/**
	 * Determine which radio button is pushed as a ScopeOption
	 * 
	 * @return the scope option as previously from the radio buttn action
	 *         command
	 */
	protected ScopeOption getScopeOptionFromButtons() {
		ButtonModel bm = bgScope.getSelection();
		String action = bm.getActionCommand();

		// An action command that matches no enum name falls back to SOURCE.
		for (ScopeOption opt : ScopeOption.values()) {
			if (opt.name().equals(action))
				return opt;
		}

		return ScopeOption.SOURCE;
	}

	/**
	 * Check that a STATIC scope has at least one service selected.
	 * 
	 * @return an error message, or null if the contents are valid
	 */
	protected String validateContents(Component component, Object o) {
		String strValMsg = null;

		ButtonModel bm = bgScope.getSelection();
		if (null != bm) {
			// check selection table panel for at least one row of data
			ScopeOption option = getScopeOptionFromButtons();
			// STATIC needs at least one row in the table. With no button selected there is no
			// error.
			if (ScopeOption.STATIC == option
					&& serviceList.getTable().getRowCount() < 1) {
				strValMsg = getString("svc_sel_req");
			}
		}

		return strValMsg;
	}

	/**
	 * Determine whether controls for building a Scope are enabled in the GUI
	 * 
	 * @param bEnable
	 *            true if Edit controls are enabled
	 */
	private void enableStaticOptionControls(boolean bEnable) {
		// start off as disabled from the constructor, then wait for first
		// activation of the Scope Page to read in any current scope
		if (bNeedInit)
			return;

		// disable content panel until we re-read in the scope list
		serviceList.setEnabled(false);
		serviceList.getTable().setEnabled(false);
		btnPanel.setEnabled(bEnable);
		btnLocate.setEnabled(bEnable);
		btnRemove.setEnabled(bEnable);
		btnClear.setEnabled(bEnable);
		// Turning STATIC off empties the table but keeps serviceNameMap, so selecting STATIC again
		// reloads the cached handles.
		if (false == bEnable) {
			serviceList.removeModels(serviceList.getModelList());
		} else {
			// Now populate the serviceList table and enabled.
			// Either we have the service names that we cached or
			// we have a Service list that currently exists in the
			// output rule and that we convert for display.
			if (null != serviceNameMap) {
				List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
				mhList.addAll(serviceNameMap.keySet());
				loadMHList(mhList, null, 0);
			} else {
				StaticScope statScope = createStaticScope();
				List<String> tkList = statScope.getServices();
				if (null != tkList && tkList.size() >= 1) {
					List<CsModelHandle> handles = USMServiceNameLookup
							.getServiceModelHandles(tkList, this);
					List<SheetInfo_Service> infos = USMServiceNameLookup
							.getServiceInfos(handles, this);
					loadMHList(handles, infos, 0);
				} else {
					// Even with no services this call creates the cache and enables the table.
					loadMHList(null, null, 0);
				}
			}

		}

	}

	/**
	 * Builds a StaticScope based on the locally cached service names or on a
	 * static scope already held in the wizard data map.
	 * 
	 * @return a StaticScope object constructed based on our local caching and
	 *         possible static scope in the wizard data map
	 */
	private StaticScope createStaticScope() {
		// an empty StaticScope has no service Names, an empty list, which is
		// invalid.
		// it is setup like when the user selects the STATIC option and then
		// adds services w/o deleting them later
		StaticScope staticScope = new StaticScope();

		// Once the cache exists it takes precedence over the rule's scope. An empty cache gives a
		// StaticScope with no services set.
		if (null != serviceNameMap) {
			if (!serviceNameMap.isEmpty()) {
				List<String> servicenames = new ArrayList<String>();
				// HashMap iteration order is unspecified, so the service names are not kept in
				// selection order.
				for (String srvname : serviceNameMap.values()) {
					servicenames.add(srvname);
				}
				staticScope.setServices(servicenames);
			}
			// otherwise we use a default static which is empty.
		} else {
			// we use the predefine static scope if it matches
			Scope scope = null;
			Map dataMap = getWizardDataMap();
			Object modObj = dataMap.get("auto_rel");
			if (modObj instanceof Relationship) {
				Relationship rel = (Relationship) modObj;
				scope = rel.getScope();
			} else if (modObj instanceof UnscopedRelationship) {
				UnscopedRelationship unrel = (UnscopedRelationship) modObj;
				scope = unrel.getScope();
			}
			// Cloned so that edits on this page do not change the rule's own scope object.
			if (null !=scope && (Object) scope instanceof StaticScope) {
				staticScope = (StaticScope) ((StaticScope) (Object) scope).clone();
			}else{
			   staticScope = new StaticScope();
			}
		}
		return staticScope;
	}

	/**
	 * Load the panel with model handles and cache their reconciled service
	 * names.
	 * 
	 * @param mhList
	 *            a list of Model Handle Objects
	 * @param serviceInfos
	 *            the reconciled Service infos, parallel to mhList; may be null
	 * @param cbRef
	 *            callback reference, not used
	 */
	public void loadMHList(List<CsModelHandle> mhList,
			List<SheetInfo_Service> serviceInfos, Object cbRef) {
		// After the first call, the cache rather than the rule supplies the static service list.
		if (null == serviceNameMap)
			serviceNameMap = new HashMap<CsModelHandle, String>();

		// Without infos, handles go into the table but no names are cached. They count toward the
		// scope only if they are already keys in the cache.
		if (null == serviceInfos) {
			if (null != mhList) {
				serviceList.addModels(mhList);
			}
		} else {
			if (null != mhList) {
				List<CsModelHandle> goodMHList = new ArrayList<CsModelHandle>();
				for (int i = 0; i < mhList.size(); i++) {
					CsModelHandle mh = mhList.get(i);
					// serviceInfos is read at the same index as mhList. Null handles are skipped,
					// and a handle with no info is shown but left out of the cache.
					if (null != mh) {
						goodMHList.add(mh);
						SheetInfo_Service info = serviceInfos.get(i);
						if (null != info) {
							serviceNameMap.put(mh, info.name);
						}
					}
				}
				serviceList.addModels(goodMHList);
				serviceList.getTable().getSelectionModel().clearSelection();
			}
		}

		// Tells the wizard the input changed so validation runs again.
		userInputReceived(this, null);

		serviceList.setEnabled(true);
		serviceList.getTable().setEnabled(true);
		syncButtonState();
	}

	/**
	 * Rationalize the Button states to the Validation Model state.
	 */
	protected void syncButtonState() {
		btnRemove.setEnabled(serviceList.isEnabled()
				&& false == serviceList.getTable().getSelectionModel()
						.isSelectionEmpty());
		btnClear.setEnabled(serviceList.isEnabled()
				&& serviceList.getTable().getModel().getRowCount() > 0);
	}

	class ScopeListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			userInputReceived((Component) e.getSource(), e);
		}
	}

	class StaticScopeListener extends ScopeListener {
		public void itemStateChanged(ItemEvent e) {
			super.itemStateChanged(e);
			// Deselecting STATIC also fires here and disables the static controls.
			boolean bSel = ((ScopeRadioButton) e.getItem()).isSelected(); // on/off
			enableStaticOptionControls(bSel);
		}
	}

	class ScopeRadioButton extends JCommonRadioButton {
		public ScopeRadioButton(ButtonGroup grp, ScopeOption opt) {
			// Label, tooltip and hotkey resources are keyed by the enum name, e.g. "STATIC" and
			// "STATIC.tooltip".
			super(getString(opt.name()));
			setActionCommand(opt.name());
			setName(opt.name());
			setSelected(false);
			setToolTipText(getString(opt.name() + ".tooltip"));
			setMnemonic(ResourceManager
					.getHotKey(RelationshipEditScope.class, opt.name()));
			grp.add(this);
		}
	}
}
