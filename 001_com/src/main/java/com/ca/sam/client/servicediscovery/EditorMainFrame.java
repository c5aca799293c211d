package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.ModelerRegisteredView;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.omg.CORBA.StringHolder;

/**
 * EditorMainFrame is the main frame for a particular discovery rule editor window.
 */
public class EditorMainFrame extends ModelerRegisteredView implements ActionListener, ModelLocker, SavedStateListener, EditStateListener {

	private static final long serialVersionUID = 320L;

	// user controlpanel cancel and saveExit buttons
	private JButton btnCancel;
	private JButton btnSaveExit;
	private JButton btnApply;
	boolean m_bButtonsEnabled = true;
	boolean m_bSaveExitBtnIsAvailable = false;
	boolean m_bApplyBtnIsAvailable = false;
	private JLabel statusLabel;
	
	public static final String OBJECT_NAME = EditorMainFrame.class.getSimpleName();
	private static final String packageName = EditorMainFrame.class.getPackage().getName();
	
	private ApplicationContext appContext = null;
	private Component parent = null;
	private WindowPanel navigationWindow = null;
	private TabbedPane navigationPanel = null;
	private WindowPanel contentsWindow = null;
	private TabbedPane contentsPanel = null;
	private JSplitPane hSplitPane;
	private TabLookup tabLookup = null;
	public long domainID;
	public String tenantName = "tenant0";
	private CsModelHandle serviceMH = null;
	
	// used for locking the editor window
	private ModelLockManager lockMgr = null;
	private CsModelHandle lockedMH = null;
	/**
	 * Fixed for the life of the window; toString returns it.
	 */
	private UUID uniqueID = UUID.randomUUID();

	/** 
	 * Discovery Rules Editor constructor
	 * 
	 * @param parent The parent Swing component, sometimes naively called a 'parent' window but that is not always the case.
	 * @param appContext The session war AC 
	 * @param locale The client locale
	 * @param createMenu True = create the editor menu
	 * @param renderContext The client action-related hierarchical context information
	 * @param parentMH The parent object model handle (needed on IDs), given by user choice 
	 * 
	 * @throws Exception Upon creation errors
	 */
	public EditorMainFrame(Component parent, ApplicationContext appContext, Locale locale, boolean createMenu,
			RenderContext renderContext, CsModelHandle parentMH) throws Exception {
		// The title is left empty here and set only after init.
		super("", locale, createMenu);
		this.parent = parent;
		this.appContext = appContext.getSubAppContext("sam");
		
		// select landscape (domain ID)
		domainID = (null == parentMH) ? selectDomain(this) : parentMH.getModelDomainID();
		// A value of zero or less means no landscape was found or the user cancelled. exit()
		// disposes the frame before any panels exist.
		if (domainID <= 0) {
			exit();
			return;
		}

		// get the editor lock
		if (false == getEditorLock()) {
			// exit() unlocks only when lockedMH is set, and a refused lock never sets it.
			exit();
			return;
		}
		
		// We've now got the lock. Create the service name lookup cache.
		USMServiceNameLookup.createCache(appContext);
		
		// Closing is routed through checkAndExit so the user can save, discard or cancel, and
		// cancelling keeps the window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					((EditorMainFrame) event.getSource()).checkAndExit(true);
				}
        });
		
		// Runs only after the lock is held and the name cache exists.
		init(parentMH);
		
		// locate where we should make visible.
		setLocationRelativeTo(parent);
		setTitle(ResourceManager.getString(getClass(), "Title"));
		setVisible(true);
		
		// Select the "Topology" tab of the contents panel
		String strTabName = ResourceManager.getString(getClass(),  "Topology");
		TabRenderContext tabRenderContext = (TabRenderContext) renderContext;
		try {
			// A failure to preselect the tab is ignored, and the editor stays open.
			contentsPanel.tabChanged(strTabName, tabRenderContext);
		} catch (Exception e) {
		}

		navigationWindow.requestFocusInWindow();
		
	}

	/**
	 * Get the unique ID for this window.
	 */
	public UUID getUniqueID() {
		return uniqueID ;
	}
	
	/**
	 * Get the editor lock.
	 */
	private boolean getEditorLock() {
		
		// the 'pseudoMH' is a fake object that serves as a lock.  
		CsModelHandle pseudoMH = new CsModelHandle(domainID, CsModelHandle.PSEUDO_MODEL_SD_EDITOR);
		
		try {	
			// The lock model is per domain, so it allows one editor per landscape.
			lockMgr = (ModelLockManager) ContextFactory.getContextObject("com.rendato.web.ModelLockManager", "global", appContext);
			
			StringHolder errorText = new StringHolder();
			String msg = null;
			
			// See if anyone else holds this lock (ie is editing)
			Map<String, String> lockMap = lockMgr.getLocks(pseudoMH, parent);
			
			if (false == lockMgr.lockModel(pseudoMH, this, parent, errorText, false)) {
				msg = errorText.value.length() > 0 ? errorText.value : "";
			} else if (lockMap.size() > 0) {
				lockMgr.unlockModel(pseudoMH, this);
				msg = "";
				for (String key : lockMap.keySet()) {
					msg += ResourceManager.formatString(getClass(), "lock_user", new Object[] {key, lockMap.get(key)});
				}
				msg = ResourceManager.formatString(getClass(), "open_edits", new Object[] {msg});
			}
			
			// A non-null msg means refusal: either lockModel failed (the text may be empty), or
			// the lock map already had entries, each listed as key and value.
			if (null != msg) {
				WindowUtils.showMessageDialog(parent, ResourceManager.formatString(getClass(), "cant_lock", new Object[] {msg}), ResourceManager.getString(getClass(),  "Title"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			// Set only on this path; exit() relies on it to know whether to unlock.
			lockedMH = pseudoMH;
			return true;
			
		} catch (Throwable ex) {
			// Any Throwable, including one from the lock manager lookup, makes the lock attempt
			// fail.
			ErrorLog.logExceptionWithStack(ex);
		}
		return false;
		
	}
	
	/**
	 * The initializer for the editor
	 */
	private void init(CsModelHandle parentMH) {
		
		tabLookup = new TabLookup();
		
		tabLookup.put(OBJECT_NAME, this);
		tabLookup.put(ConsoleView.OBJECT_NAME, parent);

		// This is an indication that each window has its own, private bus
		tabLookup.put("WINDOW_BUS_OWNER", this);
		
		// Each window has its own bus, so edit-state and saved-state messages stay within this
		// editor.
		WindowBus.getBus(this).registerMessageListener(this);
		
		SavedStateTracker ssTracker = new SavedStateTracker();
		tabLookup.put(SavedStateTracker.OBJECT_NAME, ssTracker);
		ssTracker.addListener(this);
		// Must be published before the TabbedPanes below are created.
		appContext.setObject(TabLookup.OBJECT_NAME, "application", tabLookup);
		
		// store the service model handle
		tabLookup.put("SERVICE_MODEL_HANDLE", serviceMH);
		
		// store the parent object model handle
		tabLookup.put("EDIT_CONTEXT_PARENT_OBJ_HANDLE", parentMH);

		String strRules = ResourceManager.getString(getClass(), "Navigation");
		String strCont  = ResourceManager.getString(getClass(), "Contents");

		navigationWindow = new WindowPanel(this.appContext, null, strRules, false, false, false);
		contentsWindow = new WindowPanel(this.appContext, null, strCont, false, false, false);
		
		hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigationWindow, contentsWindow);
		navigationWindow.setMinimumSize(new Dimension(50, 50));
		contentsWindow.setMinimumSize(new Dimension(50, 50));
		// Sized from the parent, e.g. a 1000x800 parent gives a 900x640 split pane.
		hSplitPane.setPreferredSize(new Dimension((int) (0.9f * parent.getSize().getWidth()), (int) (0.8f * parent.getSize().getHeight())));
		hSplitPane.setOneTouchExpandable(true);
		
		Border empty = BorderFactory.createEmptyBorder();
		navigationWindow.setBorder(empty);
		contentsWindow.setBorder(empty);
		
		navigationWindow.setSplitPane(hSplitPane, "left");
		
		strRules = packageName + ".Selection";
		strCont  = packageName + ".View";
		
		navigationPanel = new TabbedPane(this.appContext, navigationWindow, strRules, false);
		navigationWindow.setContentPanel(navigationPanel);
		contentsPanel = new TabbedPane(this.appContext, contentsWindow, strCont, false);
		contentsWindow.setContentPanel(contentsPanel);
		
		navigationPanel.setBorder(empty);
		contentsPanel.setBorder(empty);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(hSplitPane, BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		
		setContentPane(mainPanel);
		
		this.pack();
		
		// Placed after pack() because the width is only known then, e.g. 900 wide gives a divider
		// at 180.
		hSplitPane.setDividerLocation((int) (0.2f * hSplitPane.getWidth()));

		// Remove the tab lookup that was only needed while creating the tab panes inside the window panels 
		appContext.removeObject(TabLookup.OBJECT_NAME, "application");
		
	}

	/*******************************************************************************************
	 * Create and return the cancel, apply, and save-and-exit panel
	 *******************************************************************************************/
	private JPanel createButtonPanel(){
		JPanel bottomPanel = new JPanel(new BorderLayout());
		
		btnSaveExit = new JButton(StandardLabels.OK);
		btnSaveExit.setMnemonic(StandardLabels.OK_HOTKEY);
		btnSaveExit.addActionListener(this);
		
		btnApply = new JButton(StandardLabels.SAVE);
		btnApply.setMnemonic(StandardLabels.SAVE_HOTKEY);
		btnApply.addActionListener(this);
		
		btnCancel = new JButton(StandardLabels.CANCEL);
		btnCancel.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		btnCancel.addActionListener(this);
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		statusLabel = new JLabel();
		
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(btnSaveExit);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(btnApply);
		buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(btnCancel);
		bottomPanel.add(statusLabel, BorderLayout.WEST);
		bottomPanel.add(buttonBox, BorderLayout.EAST);
		
		Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
		if (insets != null) {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
		} else {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 10));
		}
		// Apply and OK start disabled because both flags are false until the rules are modified;
		// Cancel starts enabled.
		adjustButtons();
		return bottomPanel;
	}

	/**
	 * Releases the editor lock and the window resources, then closes the window.
	 */
	@Override
	public boolean exit() {
		
		// Cleared first; everything below uses only fields, so exit() can run more than once.
		appContext = null;
		
		// Unlocks only when this window took the lock.
		if (lockMgr != null && null != lockedMH) {
			lockMgr.unlockModel(lockedMH, this);
			lockedMH = null;
		}

		if (null != tabLookup) {
			SavedStateTracker ssTracker = (SavedStateTracker) tabLookup.get(SavedStateTracker.OBJECT_NAME);
			if (null != ssTracker) {
				ssTracker.removeListener(this);
			}
			tabLookup.clear();
			tabLookup = null;
		}
		if (navigationWindow != null) {
			((TabbedPane) navigationWindow.getContentPanel()).dispose();
			navigationWindow.setContentPanel(null);
			navigationWindow = null;
		}
		if (contentsWindow != null) {
			((TabbedPane) contentsWindow.getContentPanel()).dispose();
			contentsWindow.setContentPanel(null);
			contentsWindow = null;
		}
		
		// Nulled buttons are skipped by adjustButtons, which performSaveSequence still calls after
		// exiting.
		btnApply = null;
		btnSaveExit = null;
		btnCancel = null;
		
		// get rid of the lookup maps in memory
		USMServiceNameLookup.destroyCache();
		
		dispose();
		return true;
	}
	
	/**
	 * statusLabel is null until createButtonPanel has run.
	 */
	protected void setStatusText(String text) {
		statusLabel.setText(text);
	}
	
	/**
	 * Convenience method for use by embedded windows.
	 * @return The tab lookup or null if session is complete
	 */
	public TabLookup getTabLookup() {
		return tabLookup;
	}

	
	/**
	 * Handle user button clicks
	 * 
	 * @see ActionListener#actionPerformed
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object eventSource = e.getSource();
		
		if (eventSource == btnSaveExit) {
			performSaveSequence(true);
		} else if (eventSource == btnApply) {
			performSaveSequence(false);
		} else if (eventSource == btnCancel) {
			checkAndExit(true);
		}
		
	}
	
	/**
	 * Asks the user what to do about unsaved data and exits accordingly.
	 * 
	 * @param bExit
	 *            unused
	 */
	private void checkAndExit(boolean bExit) {
		// See if we need to save anything, and have user decide if we should save or nuke the edits.
		switch (needsSaving()) {
			// yes
			case JOptionPane.YES_OPTION:
				// There is no break on success. Control falls into the NO case, so exit() runs
				// again after performSaveSequence has already exited.
				if (false == performSaveSequence(true)) {
					break;
				}
				
			// no
			case JOptionPane.NO_OPTION:
				buttonsEnabled(false);
				exit();
				break;
				
			// cancel
			case JOptionPane.CANCEL_OPTION:
			default:
				break;
		}
	}

	/**
	 * Perform the actual save sequence, optionally exiting upon success
	 * 
	 * @param bExit
	 *            optionally close this window upon successful save.
	 * @return true = success
	 */
	private boolean performSaveSequence(boolean bExit) {
		buttonsEnabled(false);
		boolean bSuccess = saveDiscoveryRules();
		if (bSuccess && bExit) {
			exit();
		}
		
		// Runs even after a successful exit; adjustButtons ignores the nulled buttons.
		buttonsEnabled(true);
		return bSuccess;
	}
	
	/**
	 * Check to see if we need to save the edits before exiting.
	 * 
	 * @return the user response:  cancel, yes (save), or no
	 */
	private int needsSaving() {
		int iChoice = JOptionPane.NO_OPTION;
		
		// After exit() there is nothing to save, so the answer is NO with no dialog.
		if (tabLookup == null) {
			return iChoice;
		}
		
		boolean bNeedsSaving = false;

		// With no rules tab, the user is never prompted.
		RulesTabPanel rulesTab = (RulesTabPanel) tabLookup.get(RulesTabPanel.OBJECT_NAME);
		if (null != rulesTab) {
			bNeedsSaving = rulesTab.needsSaving();
		}
		// Ask user what they want to do.
		if (bNeedsSaving) {
			iChoice = WindowUtils.showConfirmDialog(this,  ResourceManager.getString(getClass(), "save_notsaved"),
												   ResourceManager.getString(getClass(), "save_title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		}
		return iChoice;
	}

	/**
	 * Tell rules panel to save the rules
	 * 
	 * @return true = succeeded
	 */
	private boolean saveDiscoveryRules() {
		boolean bSuccess = false;
		String strErrMsg = "";
		
		try {
			RulesTabPanel rulesPanel = (RulesTabPanel)tabLookup.get(RulesTabPanel.OBJECT_NAME);
			if (null != rulesPanel) {
				
				// Unchanged rules count as a successful save and show no dialog.
				if (false == rulesPanel.needsSaving()) {
					// no need to save
					return true;
				}
				
				// If any of the rules have a warning, ask user if they are sure they want to commit them
				if (rulesPanel.rulesHaveWarnings()) {
					int iOption = AutoOptionPane.showConfirmDialog(TopoPref.Item.query_disc_rule_warn_save, null, this, 
							ResourceManager.getString(getClass(), "save_topowarn"), 
							ResourceManager.getString(getClass(), "save_title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					
					// Any answer other than YES aborts before the wait cursor is set.
					if (JOptionPane.YES_OPTION != iOption) {
						return false;
					}
				}
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
				// If there is no rules panel, bSuccess stays false and the failure dialog shows an
				// empty message.
				bSuccess = rulesPanel.saveRules();
				if (false == bSuccess) {
					strErrMsg = rulesPanel.getErrorMessage();
				}
			}
		} catch (Exception e) {
			ErrorLog.logExceptionWithStack(e);
			strErrMsg = e.toString();
		}
		// Reached after a save, an exception or a missing panel, so the cursor is always reset on
		// those paths.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		if (bSuccess) {
			AutoOptionPane.showConfirmDialog(TopoPref.Item.conf_disc_rules_saved, null, this,
					 ResourceManager.getString(getClass(), "save_saved"), 
					 ResourceManager.getString(getClass(), "save_title"),
					 JOptionPane.DEFAULT_OPTION,
					 JOptionPane.INFORMATION_MESSAGE);
		} else {
			WindowUtils.showConfirmDialog(this,
					ResourceManager.formatString(getClass(), "save_failed", new Object[] { strErrMsg }),
					ResourceManager.getString(getClass(), "save_title"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}

		return bSuccess;
	}
	
    /**
     * Called upon initialization to allow the user to select the landscape.
     * 
     * @param parent The parent component for the selection dialog
     * @return The domain ID corresponding to the user selection, -1 if none
     */
    public static long selectDomain(Component parent) {
        long retVal = -1;
        
        long[] domainIDList = LandscapeUtils.getAllLandscapeIDs();
        // if the array is null or empty, we have a serious issue.
        if ((null == domainIDList) || (domainIDList.length < 1)) {
            WindowUtils.showMessageDialog(parent,  ResourceManager.getString(EditorMainFrame.class, "DomainError"), ResourceManager.getString(EditorMainFrame.class, "ListEmpty"), JOptionPane.ERROR_MESSAGE);
            // -1 makes the constructor exit.
            return retVal;
        }
        
        // If there is only one domain in the array, just return it.
        if (domainIDList.length == 1) {
            // With a single landscape, its ID is used without asking the user.
            retVal = domainIDList[0];
        } else {
            // we've got to get the user to pick one.
            Object[] landscapes = LandscapeUtils.getAllLandscapeNames().toArray();
            
            ImageIcon lscapeImage = ImageMap.getImage("com/rendato/spectrum/app/topo/images/lscapeup.png", 0.75);
            // The chosen index is used directly on domainIDList, so the names must be in the same
            // order as the IDs and the lists must be the same length.
            int choice = WindowUtils.showOptionDialog(parent, ResourceManager.getString(EditorMainFrame.class, "ChooseDomain"), ResourceManager.getString(EditorMainFrame.class, "Domains"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, lscapeImage, landscapes, landscapes[0]);
            
            // if the result is canceled, set our choice to -1.
            if (choice < 0) {
                System.err.println("Domain selection interrupted by user.");
                retVal = -1;
            } else {
                retVal = domainIDList[choice];
            }
        }
        
        return retVal;
    }
    /**
     * Called when a modeler notifies the middle-ware that we have lost the lock
     * for the service
     * 
     *  (see ModelLocker interface)
     */
	@Override
	public void modelLockLost(CsModelHandle mh, String reason) {
		// Only informs the user; the editor stays open and keeps its fields.
		WindowUtils.showMessageDialog(parent, ResourceManager.formatString(getClass(),  "lock_lost", new String[] {reason}), ResourceManager.getString(getClass(), "commfailed"), JOptionPane.ERROR_MESSAGE);
	}

	
    /**
     * @see SavedStateListener
     */
	@Override
	public void savedStateChanged(SAVED_STATE newState) { 
		// Apply follows the MODIFIED state, but OK stays enabled once set. For example, MODIFIED
		// enables both, and a later non-modified state disables only Apply.
		m_bApplyBtnIsAvailable = (SAVED_STATE.MODIFIED == newState ? true : false);
		if (true == m_bApplyBtnIsAvailable) {
			m_bSaveExitBtnIsAvailable = true;
		}
		adjustButtons();
	}
	
	/*
	 * Enable or disable the buttons according to the current state.
	 */
	private void adjustButtons() {
		// Each button is checked because exit() nulls them and the panel may not exist yet.
		if (null != btnApply) {
			btnApply.setEnabled(m_bButtonsEnabled && m_bApplyBtnIsAvailable);
		}
		if (null != btnSaveExit) {
			btnSaveExit.setEnabled(m_bButtonsEnabled && m_bSaveExitBtnIsAvailable);
		}
		if (null != btnCancel) {
			btnCancel.setEnabled(m_bButtonsEnabled);
		}
	}
	
    /**
     * Enable or disable all the buttons.
     */
	private void buttonsEnabled(boolean bEnable) {
		
		m_bButtonsEnabled = bEnable;
		adjustButtons();
	}
	/**
	 * (see EditStateListener), used to enable/disable all the buttons while a rule is being edited.
	 */
	@Override
	public Boolean editStateChanged(String name, Object editContext) {
		if ("ServiceDiscoveryMainFrame".equals(name)) {
			// Buttons are disabled while the context is a RuleEditAction, and any other context
			// from the same sender enables them again.
			buttonsEnabled(false == editContext instanceof RuleEditAction);
		}
		// Always reports the event as not handled.
		return Boolean.FALSE;
	}
	
	@Override
	public String toString() {
		return uniqueID.toString();
	}

}
