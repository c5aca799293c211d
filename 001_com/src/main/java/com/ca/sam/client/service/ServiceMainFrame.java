/*
 * Builds and runs the service editor window. The constructor takes the domain from the render
 * context or asks the user to pick one with selectDomain, then lays out a split pane of navigation
 * and contents tabbed panes above OK, Save and Cancel buttons. It opens the Topology tab and locks
 * a per-domain pseudo model. Tab panels and the frame share objects through a TabLookup that the
 * frame fills in init. Saves run the topology chart, the alarm escalation panel and the SLA panel
 * in that order, and exit undoes the locks, the lookup and the panels.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.locator.LocatorMainFrame;
import com.ca.sam.client.service.lookup.CITopLevelLookup;
import com.ca.sam.client.service.lookup.ClassRelLookup;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

/**
 * This is the main window for the Service Editor.
 */
public class ServiceMainFrame extends ModelerRegisteredView implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Key under which the frame registers itself in its TabLookup.
     */
    public static final String OBJECT_NAME = ServiceMainFrame.class.getSimpleName();

    /**
     * Name of the request parameter whose value "true" turns on template mode, which is later
     * passed to TopoChart.saveChart.
     */
    public static final String STR_TEMPLATE_MODE = "TEMPLATE_MODE_EDIT";

    /**
     * Prefix for the tabbed pane names built in init, which gives
     * "com.ca.sam.client.service.Selection" and "com.ca.sam.client.service.View".
     */
    private static String packageName = "com.ca.sam.client.service.";

    private ApplicationContext appContext = null;
    protected Component parent = null;
    private WindowPanel navigationWindow = null;
    private TabbedPane navigationPanel = null;
    private WindowPanel contentsWindow = null;
    private TabbedPane contentsPanel = null;
    private JSplitPane hSplitPane;

    private JButton cancelButton;
    private JButton createOKButton;
    private JButton applyButton;
    private JLabel statusLabel;

    /**
     * Shared registry of tab panels and frame objects. It is null before init and after exit;
     * needsSaving returns early on null.
     */
    private TabLookup tabLookup = null;

    /**
     * Domain ID that owns this service.
     */
    public long domainID;

    /**
     * Also published to tab panels as "SERVICE_MODEL_HANDLE", and unlocked in exit.
     */
    private CsModelHandle serviceMH = null; //non-null service in edit mode

    private ModelLockManager lockMgr = null;
    private ModelLocker modelLocker = null;
    /**
     * Random for each frame instance; getUniqueID and toString both return it.
     */
    private UUID uniqueID = UUID.randomUUID();

    /**
     * Fixed at construction; any parameter value other than exactly "true", including a missing
     * one, leaves it false.
     */
    private final boolean templateMode;

    public ServiceMainFrame(Component parent, ApplicationContext appContext, Locale locale, boolean createMenu,
                            RenderContext renderContext, ModelLockManager lockManager, ModelLocker modelLckr,
                            CsModelHandle parentMH) throws Exception {
        // The title is empty here and is set from resources once init has built the window.
        super("", locale, createMenu);
        this.parent = parent;
        this.appContext = appContext;
        lockMgr = lockManager;
        modelLocker = modelLckr;
        // Zero means that no domain is known yet; the branches below fill it from the service
        // handle or from selectDomain.
        domainID = 0;

        templateMode = "true".equals(appContext.getParameter(STR_TEMPLATE_MODE,
                                                "request"));

        // attribute configuration is needed for loading the class relations
        ClientAttributeConfig attrConfig = (ClientAttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                "application", appContext);

        // Both lookups are loaded before init creates any tab panel that might use them.
        CITopLevelLookup.loadTopLevelIds(appContext);
        ClassRelLookup.loadClassRels(attrConfig);

        boolean bEditTopLevelView = false;
        if (null != renderContext) {
            // MODEL_OBJECT holds the service being edited; when it is absent the context points at
            // a landscape, a top-level view or a new service instead.
            serviceMH = (CsModelHandle) renderContext.getAttrValue(AttributeID.MODEL_OBJECT);

            if (null == serviceMH) {
                //we are here because of one of the following: either we selected a landscape/domain or the TopLevel View of some landscape/domain, or new
                Integer classID = (Integer) renderContext.getAttrValue(AttributeID.MODEL_CLASS);
                // A missing class ID or the value 65535 sends the constructor down the
                // top-level-view branch further below.
                if ((null == classID) || (65535 == classID.intValue())) {
                    bEditTopLevelView = true;
                }
            } else {
                domainID = serviceMH.getModelDomainID();
            }
        }

        // Still zero when there is no render context, or when the context carried no service
        // handle.
        if (0 == domainID) {
            //if no domain has been selected... select one
            domainID = selectDomain(this);
        }

        //once domain selected... proceed
        if (domainID <= 0) {
            //user hit cancel on selectDomain
            exit();
            return;
        }

        // Closing the window does nothing by itself, so the listener below can route it through
        // checkAndExit. That lets a cancelled prompt or a failed save keep the editor open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ServiceMainFrame smf = (ServiceMainFrame) event.getSource();
                smf.checkAndExit(); //return result is irrelevant in closing window event
            }
        });

        // init must run before the tab switch and the focus request below, because it creates
        // contentsPanel and navigationWindow.
        init(parentMH);
        setLocationRelativeTo(parent);
        setTitle(ResourceManager.getString(getClass(), "Title"));
        setVisible(true);

        String strTabName = ResourceManager.getString(getClass(), "Topology");

        // The cast requires any non-null render context to be a TabRenderContext. When there is
        // none, the value is null and the branch below replaces it.
        TabRenderContext tabRenderContext = (TabRenderContext) renderContext;

        if (null == renderContext) {
            //we are here because of new...
            ModelTabRenderContext mtrc = new ModelTabRenderContext(appContext);
            List<Model> modelList = new ArrayList<Model>();
            // A new service is shown through the default handle from TemplateManager rather than a
            // stored model.
            modelList.add(new Model(TemplateManager.getDefaultNewServiceMH()));
            mtrc.setContext(modelList);
            mtrc.setStringRep(TopoResources.getStr("new_service_label"));
            tabRenderContext = mtrc;
        } else if (bEditTopLevelView) {
            //we are here because of the TopLevel View of some landscape/domain
            CsModelHandle topLevelMH = null;
            try {
                TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
                // The top-level view needs the handle of the domain's top-level service from the
                // server. A non-OK reply is turned into an exception, and the frame has already
                // been shown at this point.
                topLevelMH = handler.getTopLevelServiceHandle(domainID);
                if (false == handler.isOK()) {
                    throw new Exception("Failed to determine the TopLevelService ID.");
                }
            } catch (Throwable th) {
                // Every failure, including the one thrown just above, leaves the constructor as a
                // single Exception carrying the original's text.
                throw new Exception("Failed to determine the TopLevelService ID. ex:" + th.toString());
            }

            ModelTabRenderContext mtrc = new ModelTabRenderContext(appContext);

            List<Model> modelList = new ArrayList<Model>();
            modelList.add(new Model(topLevelMH));
            mtrc.setContext(modelList);
            mtrc.setStringRep(TopoResources.getStr("new_service_label"));
            tabRenderContext = mtrc;
        }

        //defaulting to the Topology tab...
        try {
            // Errors from opening the Topology tab are ignored, so the frame stays up even if the
            // tab fails to render.
            contentsPanel.tabChanged(strTabName, tabRenderContext);
        } catch (Exception e) {
            //nop
        }

        navigationWindow.requestFocusInWindow();

        // The locator window is opened only when it reports itself available, with this frame as
        // its owner.
        if (LocatorMainFrame.isAvailable()) {
            LocatorMainFrame.getInstance(this, appContext, locale, false, renderContext);
        }

        // Without a lock manager from the caller, the application-wide one is used. If it cannot
        // be fetched, the error is logged and construction ends without taking the pseudo lock.
        if (lockMgr == null)
        {
            // we didn't receive a ModelLockManager, so acquire the "global" one.
            try {
                Object lockobj = ContextFactory.getContextObject(
                                     "com.rendato.web.ModelLockManager",
                                     "global", appContext);
                lockMgr= (ModelLockManager) lockobj;
            }
            catch (Throwable ex) {
                ErrorLog.logException("Error getting lockmgr for modeler lock", ex, true);
                return;
            }
        }
        // register MH for this Modeler instance.
        CsModelHandle pseudoMH = new CsModelHandle(domainID, CsModelHandle.PSEUDO_MODEL_MODELER);
        // The pseudo model marks an open editor on this domain. exit rebuilds the same handle from
        // domainID to unlock it, so domainID must not change after this point.
        lockMgr.lockModel(pseudoMH, modelLocker, this);
    }

    /**
     * Creates the TabLookup and the window layout. The lookup is placed in application scope only
     * while the tabbed panes are constructed, so their tab panels can find it, and it is removed
     * at the end. Afterwards the lookup is reached through getTabLookup.
     */
    private void init(CsModelHandle parentMH)
    {
        // tabLookup is used by tab panels to get object references.
        // It is also used by tab panels to supply object references back to
        // this frame in case this frame needs to use those objects.
        tabLookup = new TabLookup();

        tabLookup.put(ServiceMainFrame.OBJECT_NAME, this);

        tabLookup.put(ConsoleView.OBJECT_NAME, parent);
        // WINDOW_BUS_OWNER = the object that receives window bus events
        tabLookup.put("WINDOW_BUS_OWNER", this);
        // appMenu comes from the superclass and may be null when no menu was requested.
        tabLookup.put(ModelerApplicationMenu.OBJECT_NAME, appMenu);
        appContext.setObject(TabLookup.OBJECT_NAME, "application", tabLookup);

        // The handle may be null for a new service or a top-level view; tab panels must allow for
        // that.
        tabLookup.put("SERVICE_MODEL_HANDLE", serviceMH);
        tabLookup.put("EDIT_CONTEXT_PARENT_OBJ_HANDLE", parentMH);

        String navString = ResourceManager.getString(getClass(), "Navigation");
        String contentsString = ResourceManager.getString(getClass(), "Contents");

        navigationWindow = new WindowPanel(appContext, null, navString, false, false, false);
        contentsWindow = new WindowPanel(appContext, null, contentsString, false, false, false);

        hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigationWindow, contentsWindow);
        navigationWindow.setMinimumSize(new Dimension(50, 50));
        contentsWindow.setMinimumSize(new Dimension(50, 50));

        // The preferred size is 85% of the parent, so a 1000x800 parent gives 850x680; parent must
        // be non-null here.
        hSplitPane.setPreferredSize(new Dimension((int)(.85f*parent.getSize().getWidth()),
                (int)(.85f*parent.getSize().getHeight())));

        hSplitPane.setOneTouchExpandable(true);
        Border empty = BorderFactory.createEmptyBorder();
        navigationWindow.setBorder(empty);
        contentsWindow.setBorder(empty);

        navigationWindow.setSplitPane(hSplitPane, "left");

        navString = packageName + "Selection";
        contentsString = packageName + "View";

        navigationPanel = new TabbedPane(appContext, navigationWindow, navString, false);

        navigationWindow.setContentPanel(navigationPanel);

        contentsPanel = new TabbedPane(appContext, contentsWindow, contentsString, false);

        contentsWindow.setContentPanel(contentsPanel);

        navigationPanel.setBorder(empty);
        contentsPanel.setBorder(empty);

        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(hSplitPane,BorderLayout.CENTER);

        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(mainPanel);
        pack();

        // The divider is placed after pack because the pane only has a real width then; 25% of 850
        // is 212 pixels.
        hSplitPane.setDividerLocation((int) (0.25f * hSplitPane.getWidth()));

        appContext.removeObject(TabLookup.OBJECT_NAME, "application");
    }

    /**
     * Status label on the left; OK, Save and Cancel pushed right by glue, with 5-pixel and
     * 20-pixel gaps between them.
     */
    private JPanel createButtonPanel() {
        JPanel bottomPanel = new JPanel(new BorderLayout());

        applyButton = new JButton(StandardLabels.SAVE);
        applyButton.setMnemonic(StandardLabels.SAVE_HOTKEY);
        applyButton.addActionListener(this);

        createOKButton = new JButton(StandardLabels.OK);
        createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
        createOKButton.addActionListener(this);

        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);

        Box buttonBox = new Box(BoxLayout.X_AXIS);

        statusLabel = new JLabel();

        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(createOKButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(applyButton);
        buttonBox.add(Box.createHorizontalStrut(20));
        buttonBox.add(cancelButton);

        bottomPanel.add(statusLabel, BorderLayout.WEST);
        bottomPanel.add(buttonBox, BorderLayout.EAST);

        // Padding follows the look-and-feel key when it is defined, and otherwise falls back to 3,
        // 5, 5, 10.
        Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");

        if (insets != null) {
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        } else {
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 10));
        }

        return bottomPanel;
    }

    @Override
    public boolean exit() {
    	appContext = null;

    	// when service model closed - unlock it
        if (null != serviceMH && null != lockMgr) {
            // The service model is unlocked with the two-argument call; the pseudo model below
            // uses the three-argument form that matches lockModel in the constructor.
            lockMgr.unlockModel(serviceMH, modelLocker);
        }

        // when service editor closed - unlock it
		CsModelHandle pseudoMH = new CsModelHandle(domainID, CsModelHandle.PSEUDO_MODEL_MODELER);
		if (null != lockMgr) {
			lockMgr.unlockModel(pseudoMH, modelLocker, this);
		}

        if (null != tabLookup) {
            tabLookup.clear();
            tabLookup = null;
        }

        if (null != navigationWindow) {
            ((TabbedPane) navigationWindow.getContentPanel()).dispose();
            // The casts just above assume the content panels are the TabbedPanes installed by
            // init.
            navigationWindow.setContentPanel(null);
            navigationWindow = null;
        }

        if (null != contentsWindow) {
            ((TabbedPane) contentsWindow.getContentPanel()).dispose();
            contentsWindow.setContentPanel(null);
            contentsWindow = null;
        }

        applyButton = null;
        createOKButton = null;
        cancelButton = null;

        // The window is disposed before the view registry is told it has closed.
        dispose();

        // tell spectrum window manager we are done
		ViewRegistry.closeView(this);

		return true;
    }

    /**
     * All three buttons are created together in createButtonPanel and nulled together in exit, so
     * the applyButton check stands for each of them.
     */
    private void buttonsEnabled(boolean bEnable) {

        if (null != applyButton) {
            applyButton.setEnabled(bEnable);
        }

        if (null != applyButton) {
            createOKButton.setEnabled(bEnable);
        }

        if (null != applyButton) {
            cancelButton.setEnabled(bEnable);
        }
    }

    /**
     * Set status message text.
     */
    protected void setStatusText(String text) {
        // statusLabel exists only after createButtonPanel has run from init.
        statusLabel.setText(text);
    }

    public TabLookup getTabLookup() {
        return tabLookup;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // Matches the event by identity against the button fields set in createButtonPanel.
        Object eventSource = e.getSource();
        if (eventSource == createOKButton) {
            performSaveSequence(true);
        } else if (eventSource == applyButton) {
            performSaveSequence(false);
        } else if (eventSource == cancelButton) {
            // Cancel goes through the same unsaved-changes prompt as closing the window.
            checkAndExit();
        }
    }

    protected void checkAndExit()
    {
        // A YES answer saves, and performSaveSequence closes the editor when the save succeeds; a
        // failed save leaves the editor open. CANCEL, or dismissing the dialog, matches neither
        // case, so nothing happens.
        switch (needsSaving()) {
            case JOptionPane.YES_OPTION:
                performSaveSequence(true);
                break;
            case JOptionPane.NO_OPTION:
                // The buttons are disabled before closing so that further clicks cannot start a
                // second action.
                buttonsEnabled(false);
                exit();
                break;
        }
    }

    /**
     * Sequence of events for saving a service.
     *
     * @param bExit If true (this was pressed via OK) then exit the
     * application when the save is complete, otherwise this was pressed via
     * Save and we continue.
     * @return If true then save successful otherwise something failed above
     * and no changes should be made.
     */
    private boolean performSaveSequence(boolean bExit) {
        // The buttons are disabled during the save and re-enabled afterwards even if exit ran;
        // that is harmless because exit has nulled them and buttonsEnabled skips null.
        boolean bSuccess;

        buttonsEnabled(false);

        bSuccess = saveService();
        if (true == bSuccess && bExit) {
            exit();
        }

        buttonsEnabled(true);

        return bSuccess;
    }

    /**
     * Returns NO_OPTION when nothing changed or after exit, which lets checkAndExit close without
     * asking. Otherwise it returns the answer from the YES, NO, CANCEL dialog.
     */
    private int needsSaving() {
        int iChoice = JOptionPane.NO_OPTION;

        boolean bNeedsSaving = false;

        if (null == tabLookup) {
            return iChoice;
        }

        // The chart is checked first; once it reports a change, the escalation panel is not
        // consulted.
        if (false == bNeedsSaving) {
            TopoChart topoChart = (TopoChart) tabLookup.get(TopoChart.OBJECT_NAME);

            if (null != topoChart) {
                bNeedsSaving = topoChart.isChanged();
            }

        }
        
        /* Check the Alarm Escalation Panel */
        if (false == bNeedsSaving) {
        	if (null != tabLookup.get(AlarmEscalationPanel.OBJECT_NAME)){
        		AlarmEscalationPanel escPanel = (AlarmEscalationPanel)tabLookup.get(AlarmEscalationPanel.OBJECT_NAME);
        		bNeedsSaving = escPanel.isChanged();
        	}
        }

        if (true == bNeedsSaving) {
            iChoice = JOptionPane.showConfirmDialog(this,
                    TopoResources.getStr("service.save.notsaved"),
                    TopoResources.getStr("service.save.title"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
        }

        return iChoice;
    }

    /**
     * Saves form a chain: the chart must exist and save successfully before the escalation panel
     * and then the SLA panel are saved. Without a chart, success stays false and nothing else is
     * written.
     */
    private boolean saveService() {
        boolean bSuccess = false;

        // The cursor is reset after the try/catch, so it returns to normal on both the success
        // path and the exception path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            TopoChart topoChart = (TopoChart) tabLookup.get(TopoChart.OBJECT_NAME);

            if (null != topoChart) {
                bSuccess = topoChart.saveChart(templateMode);
            }
            
            // Save the Alarm Escalation Panel Settings
            if (true == bSuccess) {
                if (null != tabLookup.get(AlarmEscalationPanel.OBJECT_NAME)){
                	AlarmEscalationPanel escPanel = (AlarmEscalationPanel)tabLookup.get(AlarmEscalationPanel.OBJECT_NAME);
                	bSuccess = escPanel.save();
                }
           	}
            
            if(true == bSuccess) {
                SLATabPanel slaPanel = (SLATabPanel) tabLookup.get(SLATabPanel.OBJECT_NAME);
                bSuccess = slaPanel.save();
            }
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            bSuccess = false;

            // After this error dialog the method returns false, so OK leaves the editor open.
            JOptionPane.showConfirmDialog(this,
                    TopoResources.getStr("service.save.failed"),
                    TopoResources.getStr("service.save.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        //saved confirmation...
        if (true == bSuccess) {
            // The confirmation goes through AutoOptionPane, keyed by the conf_service_saved
            // preference item and the service-editor role.
            AutoOptionPane.showConfirmDialog(
                    TopoPref.Item.conf_service_saved,
                    TopoChart.Role.EDITOR_SERVICE,
                    this,
                    /* message */ TopoResources.getStr("service.saved"),
                    /* title */ TopoResources.getStr("service.save.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
        }

        return bSuccess;
    }

    /*
     * Returns the ID of the only domain, or of the one the user picks;
     * -1 if there is none or the selection was cancelled.
     */
    public static long selectDomain(Component parent) {
        // A single domain is chosen without asking, and several are offered in a dialog. A
        // returned choice indexes domainIDList directly, so the names from getAllLandscapeNames
        // must be in the same order as the IDs: choice 2 gives domainIDList[2].
        long retVal = -1;

        long domainIDList[] = LandscapeUtils.getAllLandscapeIDs();

        //no domains have been defined... not good
        if ((null == domainIDList) || (domainIDList.length < 1)) {
            WindowUtils.showMessageDialog(parent,
                    ResourceManager.getString(ServiceMainFrame.class.getName() + ".DomainError"),
                    ResourceManager.getString(ServiceMainFrame.class.getName() + ".ListEmpty"),
                    JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        if (1 == domainIDList.length) {
            //only 1 domain... select it
            retVal = domainIDList[0];
        } else {
            //multiple domains... allow user to pick
            Object[] landscapes = LandscapeUtils.getAllLandscapeNames().toArray();
            // The landscape icon is loaded at 0.75 scale for the option dialog.
            ImageIcon lscapeImage = ImageMap.getImage("com/rendato/spectrum/app/topo/images/lscapeup.png", 0.75);
            int choice = WindowUtils.showOptionDialog(parent,
                    ResourceManager.getString(ServiceMainFrame.class.getName() + ".ChooseDomain"),
                    ResourceManager.getString(ServiceMainFrame.class.getName() + ".Domains"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    lscapeImage,
                    landscapes,
                    landscapes[0]);
            // A negative choice means the dialog was dismissed without a pick.
            if (choice < 0) {
                //select was cancelled
                System.err.println("Domain selection interrupted by user.");
                retVal = -1;
            } else {
                retVal = domainIDList[choice];
            }
        }
        return retVal;
    }

    public UUID getUniqueID() {
        return uniqueID;
    }

    /**
     * Each frame's string form is its own random UUID rather than a title or a domain.
     */
    public String toString() {
        return uniqueID.toString();
    }
}
