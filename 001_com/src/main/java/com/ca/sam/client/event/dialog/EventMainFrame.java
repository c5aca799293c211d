package com.ca.sam.client.event.dialog;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.ModelerRegisteredView;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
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
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The event main frame
 *
 */
public class EventMainFrame extends ModelerRegisteredView implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	public static final String			OBJECT_NAME						= EventMainFrame.class.getSimpleName();
	public static final String			STR_TEMPLATE_MODE				= "TEMPLATE_MODE_EDIT";
	private static String				packageName	= "com.ca.sam.client.event.console.";
	private ApplicationContext			appContext						= null;
	protected Component					parent							= null;
	private WindowPanel					navigationWindow				= null;
	private TabbedPane					navigationPanel					= null;
	private WindowPanel					contentsWindow					= null;
	private TabbedPane					contentsPanel					= null;
	private WindowPanel					detailsWindow					= null;
	private TabbedPane					detailsPanel					= null;
	private JSplitPane 					hSplitPane;
	private JSplitPane					vSplitPane;
	private JButton						closeButton;
	private TabLookup					tabLookup						= null;
	public long                                                                                             domainID;
	private final CsModelHandle         serviceMH                       = null;
	/**
	 * A new value per frame instance; toString returns it, so two frames never print the same.
	 */
	private final UUID                  uniqueID          = UUID.randomUUID();
	private final boolean                                                                                   templateMode;

	/**
	 * Constructs the event main frame.
	 * <p>
	 * 
	 * @param parent
	 *            the parent component
	 * @param appContext
	 *            the application context
	 * @param locale
	 *            the locale
	 * @param createMenu
	 *            true to create the menubar, false otherwise
	 */
	public EventMainFrame(Component parent, ApplicationContext appContext, Locale locale,
			boolean createMenu, RenderContext renderContext, ModelLockManager lockManager, ModelLocker modelLckr,
			final CsModelHandle parentMH) throws Exception {
		super("", locale, false);
		this.parent = parent;
		this.appContext = appContext;
		this.domainID = 0;
		// Template mode is on only when the request-scope parameter is exactly "true"; a missing
		// value or any other text turns it off.
		this.templateMode = "true".equals(appContext.getParameter(STR_TEMPLATE_MODE, "request"));
		// select a domain
		if( 0 == this.domainID ) {
			// domainID was just set to 0, so the domain dialog always runs here.
			this.domainID = selectDomain(this);
		}
		// selectDomain returns -1 on an empty list or a cancel. Leaving here before init relies on
		// exit() tolerating null panels and a null tabLookup.
		if( this.domainID <= 0 ) {
			exit();
			return;
		}
		// Closing must go through checkAndExit, which can keep the frame open, so the default
		// close is turned off.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// Close window requests go to the checkAndExit event handler
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((EventMainFrame)e.getSource()).checkAndExit();
			}
		});

		// init ends with pack(), so the frame already has its size when it is centred below.
		init(parentMH);

		// Redundant with certain window managers, but required for others
		setLocationRelativeTo(parent);
		setTitle(ResourceManager.getString(this.getClass(), "title"));
		setVisible(true);
		// init is heavyweight. transfer the focus.
		navigationWindow.requestFocusInWindow();
	}

	/**
	 * Initialize the window.
	 * 
	 * @param parentMH
	 *            the service model handle of the parent
	 */
	private void init(final CsModelHandle parentMH) {
		tabLookup = new TabLookup();
		// Entries are keyed by name; the console view entry holds the parent component passed in,
		// not this frame.
		tabLookup.put(OBJECT_NAME, this);
		tabLookup.put(ConsoleView.OBJECT_NAME, parent);
		tabLookup.put("WINDOW_BUS_OWNER", this);
		// The lookup is published in the application scope only while the panes are built, and
		// removed again at the end of init.
		appContext.setObject(TabLookup.OBJECT_NAME, "application", tabLookup);
		
		tabLookup.put("SERVICE_MODEL_HANDLE", serviceMH);
		tabLookup.put("EDIT_CONTEXT_PARENT_OBJ_HANDLE", parentMH);

		String navString = ResourceManager.getString(this.getClass(), "Navigation");
		String contentsString = ResourceManager.getString(this.getClass(), "Contents");
		String detailString = ResourceManager.getString(this.getClass(), "Details");

		// create the window panels
		navigationWindow = new WindowPanel(appContext, null, navString, false, false, false);
		contentsWindow = new WindowPanel(appContext, null, contentsString, false, false, false);
		detailsWindow = new WindowPanel(appContext, null, detailString, false, false, false);
		
		// create a split pane to split contents and detail
		vSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentsWindow, detailsWindow);
		contentsWindow.setSplitPane(vSplitPane, "top");
		detailsWindow.setSplitPane(vSplitPane, "bottom");
		vSplitPane.setOneTouchExpandable(true);

		// create a split pane to split navigation from contents and detail
		hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigationWindow, vSplitPane);
		navigationWindow.setMinimumSize(new Dimension(50, 50));
		contentsWindow.setMinimumSize(new Dimension(50, 50));
		detailsWindow.setMinimumSize(new Dimension(50, 50));

		// The frame asks for 85% of the parent's size, e.g. a 1000x800 parent gives 850x680.
		int width = (int) (.85f * parent.getSize().getWidth());
		hSplitPane.setPreferredSize(new Dimension(width, (int) (.85f * parent.getSize().getHeight())));

		hSplitPane.setOneTouchExpandable(true);

		// these mustn't show extra borders
		Border empty = BorderFactory.createEmptyBorder();
		navigationWindow.setBorder(empty);
		contentsWindow.setBorder(empty);
		navigationWindow.setSplitPane(hSplitPane, "left");

		//
		// Create left split pane tabbed component and put in window panel
		//
        
        navString = packageName + "Selection";
		// Pane names are the package prefix plus a suffix, here
		// "com.ca.sam.client.event.console.Selection".
		navigationPanel = new TabbedPane(appContext, navigationWindow, navString, false);		
		navigationWindow.setContentPanel(navigationPanel);

		//
		// Create right split pane tabbed component and put in window panel
		//
		contentsString = packageName + "View";
		contentsPanel = new TabbedPane(appContext, contentsWindow, contentsString, false);

		Dimension d = contentsPanel.getPreferredSize();
		// The contents area is expected to get about 75% of the width, e.g. 850 gives 637.
		width = (int) ( 0.75f * width);

		if ( width < d.width ) {
			// If the contents pane wants more, the total is widened so that 75% of it fits: 900 *
			// 4 / 3 = 1200. Multiplying first keeps the integer division exact.
			width = (d.width) * 4;
			width = width / 3;

			int height = hSplitPane.getPreferredSize().height;
			hSplitPane.setPreferredSize(new Dimension(width, height));
		}
		contentsWindow.setContentPanel(contentsPanel);

		//
		// Create bottom split pane tabbed component and put in window panel
		//
		detailString = packageName + "Details";
		detailsPanel = new TabbedPane(appContext, detailsWindow, detailString, false);
		detailsWindow.setContentPanel(detailsPanel);

		navigationPanel.setBorder(empty);
		contentsPanel.setBorder(empty);

		// Create the panel containing the split panes and the buttons
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(hSplitPane, BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
	
		this.setContentPane(mainPanel);
		pack();
		// Divider positions come from sizes that exist only after pack(); a width of 1200 puts the
		// navigation divider at 300.
		hSplitPane.setDividerLocation((int) (.25f * hSplitPane.getWidth()));
		vSplitPane.setDividerLocation((int) (.75f * vSplitPane.getHeight()));

		appContext.removeObject(TabLookup.OBJECT_NAME, "application");
		
	}

	/**
	 * Creates the button panel containing the close button.
	 */
	private JPanel createButtonPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());

		// Create the Close components...
		closeButton = new JButton(StandardLabels.CLOSE);
		closeButton.setMnemonic(StandardLabels.CLOSE_HOTKEY);
		closeButton.addActionListener(this);

	
		// Build an East-oriented button box and populate it...
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(Box.createHorizontalGlue());
	
		buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(closeButton);
	
		buttonBox.add(Box.createHorizontalStrut(5));

		bottomPanel.add(buttonBox, BorderLayout.EAST);
	
		// Add in a styled inset
		Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
		if (insets != null) {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
		} else {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 10));
		}
		
		return bottomPanel;
	}

	/**
	 * The exit method.
	 * <p>
	 * Called when closing this module.
	 * </p>
	 */
	@Override
	public boolean exit() {
		// Every field is checked for null, so exit() works both before init has run and when
		// called a second time.
		appContext = null;
		if (null != tabLookup) {
			tabLookup.clear();
			tabLookup = null;
		}
		if (navigationWindow != null) {
			((TabbedPane) navigationWindow.getContentPanel()).dispose();
			navigationWindow.setContentPanel(null);
			navigationWindow = null;
		}

		if (detailsWindow != null) {
			((TabbedPane) detailsWindow.getContentPanel()).dispose();
			detailsWindow.setContentPanel(null);
			detailsWindow = null;
		}

		if (contentsWindow != null) {
			((TabbedPane) contentsWindow.getContentPanel()).dispose();
			contentsWindow.setContentPanel(null);
			contentsWindow = null;
		}		
		closeButton = null;
	
		// The window is disposed before it is removed from the view registry.
		dispose();
		ViewRegistry.closeView(this);
		
		return true;
	}

	/**
	 * Set whether the buttons on this frame are enabled.
	 * 
	 * @param bEnable
	 *            true to enable, false to disable.
	 */
	private void buttonsEnabled(boolean bEnable) {
		// closeButton is null after exit(), so calls made after closing do nothing.
		if (closeButton != null) {
			closeButton.setEnabled(bEnable);
		}
	}

	/**
	 * @return the tabLookup
	 */
	public TabLookup getTabLookup() {
		return tabLookup;
	}

	/**
	 * Process the events that happen on the close button.
	 * 
	 * @param e
	 *            the <code>ActionEvent</code> object
	 * @see java.awt.event.ActionEvent
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		Object eventSource = e.getSource();
		
		if (eventSource == closeButton) {
			checkAndExit();
		} 
	}

	/**
	 * Close the frame, saving first if needed.
	 */
	protected void checkAndExit() {
		// needsSaving currently always returns 1, so closing never saves. Case 0 falls through to
		// the close only when the save succeeds.
		switch (needsSaving()) {
			case 0:
				if (false == performSaveSequence(true)) {
					break;
				}
			case 1:
				// The button is disabled first so it cannot start a second close while this one
				// runs.
				buttonsEnabled(false);
				exit();
				break;
			default:
				break; // cancel selected and do nothing
		}
	}

	/**
	 * Save the service and optionally close the frame.
	 */
	private boolean performSaveSequence(boolean bExit) {
		buttonsEnabled(false);
		
		// Do the saves...
		boolean bSuccess = saveService();
				
		// If all was successful, then close things, else allow the
		// user to continue if they want.
		if (bSuccess && bExit) {
			exit();
		}
		// This runs even after a successful exit; the null check in buttonsEnabled makes that a
		// no-op.
		buttonsEnabled(true);
		return bSuccess;
	}

	/**
	 * Determine if the service has changes that need saving.
	 * 
	 * @return 0 to save before closing, 1 to close without saving, any other
	 *         value to cancel.
	 */
	private int needsSaving() {
		int iChoice = 1;
		return iChoice;
	}

	/**
	 * Save the service associated with this editor.
	 * <p>
	 * 
	 * @return true if the save succeeded
	 */
	private boolean saveService() {
		boolean bSuccess = false;
        // Returns false without any dialog when no TopoChart is registered; only a thrown
        // exception shows the error dialog.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		try {
			TopoChart topoChart = (TopoChart) tabLookup.get(TopoChart.OBJECT_NAME);
			if (null != topoChart) {
				bSuccess = topoChart.saveChart(false);
			}
		} catch (Exception e) {
			ErrorLog.logExceptionWithStack(e);
			bSuccess = false;
			JOptionPane.showConfirmDialog(this, TopoResources.getStr("service.save.failed"),
					TopoResources.getStr("service.save.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));     
		if( bSuccess ) {
	        AutoOptionPane.showConfirmDialog(TopoPref.Item.conf_service_saved, TopoChart.Role.EDITOR_SERVICE, this,
	                        TopoResources.getStr("service.saved"), TopoResources.getStr("service.save.title"), JOptionPane.DEFAULT_OPTION,
	                        JOptionPane.INFORMATION_MESSAGE);
	
		}
		return bSuccess;
	}
	
	/*
	 * This function gets us to select the landscape we want to access.
	 */
	public static long selectDomain( Component parent ) {
		// Returns -1 when there is no landscape or the user cancels; a single landscape is chosen
		// without asking.
		long retVal = -1L;

        // Get the names list.
		int choice;
		long [] domainIDList = LandscapeUtils.getAllLandscapeIDs(); 
		if (null == domainIDList || domainIDList.length < 1 ) {
	        WindowUtils.showMessageDialog(parent,
	                ResourceManager.getString(EventMainFrame.class.getName()	+ ".DomainError"),
	                ResourceManager.getString(EventMainFrame.class.getName() + ".ListEmpty"),
	                JOptionPane.ERROR_MESSAGE);
	        		
			return -1L;
		} else if( 1 == domainIDList.length ) {
			retVal = domainIDList[0];
		} else {
			// Pop up the "Available Domains" dialog for retrieving the landscape selection.
			Object[] landscapes = LandscapeUtils.getAllLandscapeNames().toArray();
	        ImageIcon lscapeImage = ImageMap.getImage("com/rendato/spectrum/app/topo/images/lscapeup.png", 0.75);
	        
	        choice = WindowUtils.showOptionDialog(parent,
	                ResourceManager.getString(EventMainFrame.class.getName()	+ ".ChooseDomain"),
	                ResourceManager.getString(EventMainFrame.class.getName()	+ ".Domains"),
	                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
	                lscapeImage,
	                landscapes,	landscapes[0]);
	        
	        // A negative choice means no option was picked and is treated as a cancel.
	        if (choice < 0) {
	            System.err.println("Domain selection interrupted by user.");
	            retVal = -1L;
	        } else {
	            // The index comes from the names list but reads the ID list, so both lists must
	            // have the same order and length.
	            retVal = domainIDList[choice];
	        }
		}
		
		return retVal;
	}
	
	public UUID getUniqueID() {
		return uniqueID;
	}

	public String toString() {
		return uniqueID.toString();
	}
}
