/*
 * Builds, once, a three-panel client window and keeps its layout across sessions. On the first
 * setViewContext call it checks licenses, creates the navigation, contents and details
 * WindowPanels, and lets the subclass fill them through addChildren. It then places navigation on
 * the left of hSplitPane, with contents above details in vSplitPane. display() restores each
 * panel's saved state, and exit() saves panel states, divider positions and window size as
 * fractions of the screen or pane. The View menu check boxes open and close panels through
 * itemStateChanged. display() and exit() use fields created in setViewContext, so setViewContext
 * must run first.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.swing.panel.AutoHideMessage;
import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.net.http.HttpConnectionListener;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Base window for generic client applications with a navigation panel, a
 * contents panel and a details panel arranged in split panes.  The contents
 * panel can be cloned into a TwoPanelClonedView together with the details panel.
 */

public abstract class ThreePanelConsoleView extends RegisteredSpectrumApplicationWindow
                                     implements RegisteredView, ItemListener,
                                                HttpConnectionListener, Disposable{

    private static final long serialVersionUID = 1L;

    /**
     * Each suffix is joined to the constructor's prefix to form a preference key; prefix "app"
     * gives "app-details-state", and an empty prefix gives just "details-state".
     */
    private static final String DETAILS_STATE_PREF_SUFFIX = "details-state";
    private static final String CONTENTS_STATE_PREF_SUFFIX = "contents-state";
    private static final String NAV_STATE_PREF_SUFFIX = "nav-state";
    private static final String WIDTH_PREF_SUFFIX = "width";
    private static final String HEIGHT_PREF_SUFFIX = "height";
    private static final String HORZ_DIV_PREF_SUFFIX = "horz-div";
    private static final String VERT_DIV_PREF_SUFFIX = "vert-div";
    private static final String NAV_SIZE_PREF_SUFFIX = "nav-size";
    private static final String DETAILS_SIZE_PREF_SUFFIX = "details-size";
    private static final String CONTENTS_SIZE_PREF_SUFFIX = "contents-size";

    /**
     * Prefix for resource lookups, so packageName + "Navigation" names the navigation label key.
     */
    private static String packageName = "com.rendato.spectrum.app.client.jnlp.";

    /**
     * Complete preference keys, fixed in the constructor and shared by the restore code in
     * display() and the save code in exit().
     */
    private final String detailsStatePref;
    private final String contentsStatePref;
    private final String navStatePref;

    private final String widthPref;
    private final String heightPref;
    private final String horzDivPref;
    private final String vertDivPref;
    private final String detailsSizePref;
    private final String navSizePref;
    private final String contentsSizePref;

    /**
     * View menu check boxes; itemStateChanged finds the panel to toggle by comparing the event
     * source to these by identity.
     */
    private JCheckBoxMenuItem navigationMenu;
    private JCheckBoxMenuItem contentsMenu;
    private JCheckBoxMenuItem detailsMenu;

    /* The window panel used for the Details. */
    protected WindowPanel detailsWindow;
    /* The window panel used for the Navigation panel*/
    protected WindowPanel navigationWindow;
    /* The window panel used for displaying lists, graphs, etc.*/
    protected WindowPanel contentsWindow;
    /**
     * Set once in the static initializer and used for every localized label and tooltip built in
     * setViewContext.
     */
    protected static Locale locale;
    /* The top level split pane containing the navigation panel and vSplitPane */
    protected JSplitPane hSplitPane;
    /* The split pane holding the contents (top) and details (bottom) panels. */
    protected JSplitPane vSplitPane;

    /**
     * Register the cloned view class with the View Registry.
     */
    static {
        // A failed registration is only printed, so the class still loads; the registered name
        // matches getTwoPanelClonedViewName.
        try {
        	ViewRegistry.registerViewClass(TwoPanelClonedView.class, 
              "com.rendato.spectrum.app.TwoPanelClonedView", false, null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        locale = LocaleManager.getApplicationLocale();
    }

    /**
     * By default cloning is turned off.
     */
    protected boolean navigationCloneable = false;
    /**
     * Read only when setViewContext builds the WindowPanels, so a subclass must set these in its
     * constructor for them to take effect.
     */
    protected boolean contentsCloneable = false;
    protected boolean detailsCloneable = false;
    /**
     * Can stay null if lookup fails; getPreference then returns defaults, and
     * checkPreferredInitialState and exit skip all preference work.
     */
    protected PreferenceManager prefManager;
    protected String subAppName;

    /**
     * A null or empty array skips the license check during setup.
     */
    private String[] licenseRoles = null;

    /**
     * Guards setViewContext so the window is built only once; it stays true if setup throws.
     */
    private boolean firstTime = true;
    private boolean authorized = false;

    /**
     * Set in setViewContext; stays null when the poller lookup fails.
     */
    private ClientUpdatePoller updatePoller = null;

    /**
     * Creates a new view.
     *
     * @param appName string name of the application..
     * @param preferencePrefix string with which to prefix preference names.
     *        An empty string means no prefixing is done.
     * @param licenseRoles the license roles the user must be licensed for.
     */
    public ThreePanelConsoleView(String appName, String preferencePrefix, String[] licenseRoles) {
        // The locale is passed to the superclass here and also kept in the static field.
        super(appName, LocaleManager.getApplicationLocale());

        // Adds a dash only to a non-empty prefix, so keys read "app-width" rather than "appwidth",
        // and an empty prefix gives "width".
        if(!"".equals(preferencePrefix)) {
            preferencePrefix = preferencePrefix + "-";
        }

        this.licenseRoles = licenseRoles;

        detailsStatePref = preferencePrefix + DETAILS_STATE_PREF_SUFFIX;
        contentsStatePref = preferencePrefix + CONTENTS_STATE_PREF_SUFFIX;
        navStatePref = preferencePrefix + NAV_STATE_PREF_SUFFIX;

        widthPref = preferencePrefix + WIDTH_PREF_SUFFIX;
        heightPref = preferencePrefix + HEIGHT_PREF_SUFFIX;
        horzDivPref = preferencePrefix + HORZ_DIV_PREF_SUFFIX;
        vertDivPref = preferencePrefix + VERT_DIV_PREF_SUFFIX;
        detailsSizePref = preferencePrefix + DETAILS_SIZE_PREF_SUFFIX;
        navSizePref = preferencePrefix + NAV_SIZE_PREF_SUFFIX;
        contentsSizePref = preferencePrefix + CONTENTS_SIZE_PREF_SUFFIX;
    }


    /**
     * Re-checks the user's licenses when the connection is established
     * and shuts down or closes this view if the user is not licensed.
     */
    public void connectionStatusChange(String host, int port, String statusText,
		String serverName, boolean connected) {

		// Runs on every reconnect. A non-null result from isUserLicensedFor is the error message;
		// a null result means the user is licensed and nothing happens.
		if (connected == true) {

			String userName = DefaultApplicationContext.getGlobalParameter("user.name");

			String result = updatePoller.isUserLicensedFor(this.licenseRoles, userName);
			if (result != null) {
			    // The main window ends the application. Any other view shows the message and
			    // closes itself, unless a fatal error has already been reported.
			    if (ViewRegistry.getMainWindow() == this) {
			    	ContextFactory.stopGlobalContextObjects();
			    	ClientAppBase.fatalError(result);
		    	} else if (!ClientAppBase.hasFatalError()) {
			        WindowUtils.showMessageDialog(this, result,
			            StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
			        ViewRegistry.closeView(this, false);
			    }
    		}
    	}
	}

	/**
	 * Detaches from the poller first so it stops calling connectionStatusChange, then drops the
	 * preference manager before the default disposal.
	 */
	public void dispose() {
		if (this.updatePoller != null) {
			this.updatePoller.removeConnectionListener(this);
			this.updatePoller = null;
		}
		this.prefManager = null;
		Disposer.defaultDispose(this);
	}

    /**
     * Name of the view created when the contents panel is cloned; it matches the class registered
     * in the static block.
     */
    protected String getTwoPanelClonedViewName() {
        return "com.rendato.spectrum.app.TwoPanelClonedView";
    }

    /**
     * Returns null, so contents gets no undocked view context; a subclass returns a view name to
     * enable one.
     */
    protected String getTwoPanelUndockedViewName() {
        return null;
    }

    public void setViewContext(ViewContext viewContext){
        super.setViewContext(viewContext);

        // Everything below runs only on the first call.
        if(this.firstTime) {

        	// A ContextException means no poller is available and is ignored. License checks then
        	// do not run here or in connectionStatusChange, which is never registered.
        	try {
        		//Get the Update Poller and add this as connection listener
        		updatePoller = (ClientUpdatePoller) ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller", "global", this.getApplicationContext());
        		this.updatePoller.addConnectionListener(ThreePanelConsoleView.this);
        	} catch (ContextException ce) {
        		//do nothing
        	} catch(Exception e) {
        		e.printStackTrace();
        	}

            //To remove the border around the JSplitPane
            UIManager.put("SplitPaneDivider.border",new EmptyBorder (0,0,0,0));
            // The UIManager entry above changes the divider border for split panes created after
            // it, including the two built below.
            ApplicationContext appContext = getApplicationContext();

            // Check if valid licenses
			if (this.licenseRoles != null && this.licenseRoles.length > 0 && this.updatePoller != null) {

				String userName = DefaultApplicationContext.getGlobalParameter("user.name");

				String result = this.updatePoller.isUserLicensedFor(this.licenseRoles, userName);
				// A null result means licensed; otherwise result holds the text shown to the user.
				authorized = result == null;

				if (!authorized) {
					if (!ClientAppBase.hasFatalError()) {
						// Reports only when no fatal error is pending, so the user sees one error.
						ClientAppBase.fatalError(result, false, false);
					}

					// Aborts the rest of setup, so no panels or menus are built and firstTime
					// stays true.
					throw new IllegalArgumentException();
				}        		
        	}

            // The sub-application name is the namespace for every preference read and write in
            // this class.
            subAppName = appContext.getSubAppName();

            // The preference manager may be unavailable; the preferences
            // then fall back to their defaults.
            try {
                // Any failure is printed and leaves prefManager null, so the window still builds
                // with default sizes.
                prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", 
                    "global", appContext);
            } catch (Throwable thrown) {
                thrown.printStackTrace();
            }

            // Construct the Menu items for the window panels. 
            StandardSpectrumApplicationMenu menuBar = 
                (StandardSpectrumApplicationMenu)this.getJMenuBar();

			// Localized labels for the three View menu check boxes.
			String navString = ResourceManager.getMenuString(packageName + "Navigation", locale);
			String contentsString = ResourceManager.getMenuString(packageName + "Contents", locale);
			String detailsString = ResourceManager.getMenuString(packageName + "Details", locale);

			// Separate the new items from any existing view menu items.
            JMenu viewMenu = menuBar.getViewMenu();
            // Adds a separator only when the menu already has items, so an empty menu never starts
            // with one.
            if(viewMenu.getItemCount() > 0) {
                viewMenu.addSeparator();
            }

			// Each check box starts selected because every panel starts open; registering this as
			// listener routes toggles to itemStateChanged.
			this.navigationMenu = new JCheckBoxMenuItem(navString,true);
            this.navigationMenu.addItemListener(this);
            this.navigationMenu.setMnemonic(ResourceManager.getHotKey(packageName + "Navigation"));
            this.navigationMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(packageName + "NavigationTT", locale));
            viewMenu.add(this.navigationMenu);

            this.contentsMenu = new JCheckBoxMenuItem(contentsString,true);
            this.contentsMenu.addItemListener(this);
            this.contentsMenu.setMnemonic(ResourceManager.getHotKey(packageName + "Contents"));
            this.contentsMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(packageName + "ContentsTT", locale));
            viewMenu.add(this.contentsMenu);

            this.detailsMenu = new JCheckBoxMenuItem(detailsString,true);
            this.detailsMenu.addItemListener(this);
            this.detailsMenu.setMnemonic(ResourceManager.getHotKey(packageName + "Details"));
            this.detailsMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(packageName + "DetailsTT", locale));
            viewMenu.add(this.detailsMenu);

            // Construct the window panels. 
            this.detailsWindow = new WindowPanel(appContext, this.detailsMenu, 
                ResourceManager.getString(packageName + "Details", locale), this.detailsCloneable, true, false);
            // The contents panel is built after details because its clone context below needs the
            // details panel.
            this.contentsWindow = new WindowPanel(appContext, this.contentsMenu, 
                ResourceManager.getString(packageName + "Contents", locale), this.contentsCloneable, true, false);

            // Clone the contents panel into a TwoPanelClonedView that also
            // shows the details panel
            if (this.contentsCloneable) {
                // Passes the details panel as an init parameter, so the cloned view shows contents
                // and details together.
                ViewContext cloneViewContext = new ViewContext(
                    this.getTwoPanelClonedViewName(), appContext);
                cloneViewContext.setInitParameter(
                    "com.rendato.TwoPanelClonedView.SECOND_WINDOW_PANEL", this.detailsWindow);
                this.contentsWindow.setCloneViewContext(cloneViewContext);
            }

            // An undocked view context is set only when the subclass supplies a view name.
            String undockedViewName = this.getTwoPanelUndockedViewName();
            if (undockedViewName != null) {            
                ViewContext undockedViewContext = new ViewContext(
                    undockedViewName, appContext);
                this.contentsWindow.setUndockedViewContext(undockedViewContext);
            }

            // Navigation is built after contents and details; addChildren below needs all three
            // panels.
            this.navigationWindow = new WindowPanel(appContext, this.navigationMenu, 
                ResourceManager.getString(packageName + "Navigation", locale), this.navigationCloneable, true, false);

            // add the content panels
            addChildren(appContext);

            // get the screen size
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

            // create the split panes
            this.vSplitPane = 
                new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.contentsWindow, this.detailsWindow);
            // Each panel is told which split pane and side it sits on.
            this.contentsWindow.setSplitPane(this.vSplitPane, JSplitPane.TOP);
            this.detailsWindow.setSplitPane(this.vSplitPane, JSplitPane.BOTTOM);

            this.hSplitPane = 
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.navigationWindow, this.vSplitPane);

            // Preferred size is a fraction of the screen, by default 0.75 by 0.8; on a 1920x1080
            // screen that gives 1440x864.
            this.hSplitPane.setPreferredSize(
                new Dimension((int)(getPreference(this.widthPref, 0.75f) * screen.getWidth()),
                    (int)(getPreference(this.heightPref, 0.8f) * screen.getHeight())));

            //Create a matte border on the JSplitPane
            Color color = (Color)UIManager.get("ApplicationPaneDivider.background"); 
            // Falls back to black when the look and feel has no divider color; the matte border is
            // added only when insets are defined.
            if (color == null) color = Color.black;
            Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
            if (insets != null) {
                this.hSplitPane.setBorder(BorderFactory.createMatteBorder(insets.top,insets.left,insets.bottom,insets.right,color));    
            }

            // The three panels get raised bevels, while vSplitPane gets an empty border, so its
            // panels are not framed twice.
            Border emptyBorder = BorderFactory.createEmptyBorder ();
            Border windowBorder = BorderFactory.createRaisedBevelBorder();

            this.navigationWindow.setBorder(windowBorder);
            this.vSplitPane.setBorder(emptyBorder);
            this.detailsWindow.setBorder(windowBorder);
            this.contentsWindow.setBorder(windowBorder);
            // The navigation panel sits on the left side of hSplitPane.
            this.navigationWindow.setSplitPane(this.hSplitPane, JSplitPane.LEFT);

            this.setContentPane(this.hSplitPane);
            // pack() lays out the window first, so the getWidth and getHeight calls below return
            // real sizes for the divider fractions.
            this.pack();

            // Dividers are stored as fractions: 0.25 of a 1440 wide pane puts the horizontal
            // divider at 360, and 0.6 of an 864 high pane gives 518 after truncation.
            this.hSplitPane.setDividerLocation(
                (int)(getPreference(this.horzDivPref, 0.25f) * this.hSplitPane.getWidth()));
            this.vSplitPane.setDividerLocation(
                (int)(getPreference(this.vertDivPref, 0.6f) * this.vSplitPane.getHeight()));

            // Cleared only here, after the whole layout is built.
            this.firstTime = false;
            this.navigationWindow.setMinimumSize(new Dimension(50, 50));
            this.contentsWindow.setMinimumSize(new Dimension(50, 50));
            this.detailsWindow.setMinimumSize(new Dimension(50, 50));
            // A weight of 0.5 shares extra height equally between the contents and details panels
            // on resize.
            this.vSplitPane.setResizeWeight(0.5);
        }
    }

    /**
     * Add the content panels.
     */
    protected abstract void addChildren(ApplicationContext appContext);

    /**
     * Always stores the panel state. Only state 2, a windowed panel, also stores the size as
     * screen fractions; a 480 pixel wide panel on a 1920 screen is stored as 0.25.
     */
    private void savePanelState(WindowPanel windowPanel, String panelStatePrefString, 
        String panelSizePrefString, Dimension screen) {

        int panelState = windowPanel.getPanelState();
        prefManager.setInteger(subAppName, panelStatePrefString, panelState);

        // windowed panel: save its size relative to the screen
        if (panelState == 2){ 
            ContentPanel panel = windowPanel.getContentPanel();
            prefManager.setArrayObject(subAppName, panelSizePrefString, 
                new Float[] {new Float(panel.getWidth()/screen.getWidth()), 
                    new Float(panel.getHeight()/screen.getHeight())});
        }
    } 

    /**
     * Returns the stored float for prefName under subAppName, or defval when there is no
     * preference manager.
     */
    private float getPreference(String prefName, float defval) {
        float value;

        // Use the stored preference if there is a preference manager.
        if(this.prefManager != null) {
            value = prefManager.getFloat(subAppName,prefName,defval);
        } else {
            value = defval;
        }
        return value;
    }

    /**
     * A missing state reads as 1 and leaves the panel docked. State 2 applies the saved size, or
     * the current size if none was saved, then undocks. State 3 closes the panel.
     */
    private void checkPreferredInitialState(WindowPanel windowPanel, String panelStatePrefString, 
        String panelSizePrefString) {

        if (this.prefManager != null) {
            int state = prefManager.getInteger(subAppName, panelStatePrefString, 1); 

            // the panel was windowed when the panel was exited.
            if (state == 2) {
                Float [] size = (Float [])prefManager.getArrayObject(subAppName, panelSizePrefString, 
                    null);

                if (size != null) {
                    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                    windowPanel.getContentPanel().setSize(
                        new Dimension((int)(size[0].floatValue() * screen.getWidth()), 
                            (int)(size[1].floatValue() * screen.getHeight())));
                }

                windowPanel.undock();
            } else if (state == 3) {
                // the panel was closed
                windowPanel.close();
            } 
        }
    }

    /**
     * Saves layout only when a preference manager exists. The auto-hide broadcast is wrapped so a
     * failure cannot stop the saves that follow.
     */
    public boolean exit() {
        if (prefManager != null) {

            // close the current AutoHideWindow
            try {
                WindowBus.broadcast(null, new AutoHideMessage (null, null, 2));
            } catch(Throwable t){
                // ignore broadcast failures
            }
            // get the screen size
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

            // save the panel state.
            savePanelState(this.detailsWindow,this.detailsStatePref,this.detailsSizePref,screen);
            savePanelState(this.contentsWindow, this.contentsStatePref, this.contentsSizePref, screen);
            savePanelState(this.navigationWindow, this.navStatePref, this.navSizePref, screen);

            // save the divider location
            prefManager.setFloat(subAppName, 
                this.vertDivPref, (float)vSplitPane.getDividerLocation()/vSplitPane.getHeight());
            // Divider positions are stored as fractions of the pane, so a divider at 518 in an 864
            // high pane saves about 0.6.
            prefManager.setFloat(subAppName, 
                this.horzDivPref,(float)hSplitPane.getDividerLocation()/hSplitPane.getWidth());

            // Save the size of the window relative to the screen
            prefManager.setFloat(subAppName, this.widthPref, (float)this.hSplitPane.getWidth()/(float)screen.getWidth());
            prefManager.setFloat(subAppName, this.heightPref, (float)this.hSplitPane.getHeight()/(float)screen.getHeight());
        }

        return super.exit();
    }

    /**
     * Adds no behavior beyond the superclass close.
     */
    public boolean close() {
        return super.close();
    }

    /**
     * Panel states are restored only after super.display(), so undocked panels open from a shown
     * window.
     */
    public void display() {
        super.display();
        // check the preferred state of each panels here.
        checkPreferredInitialState(this.detailsWindow, this.detailsStatePref, this.detailsSizePref);
        checkPreferredInitialState(this.contentsWindow, this.contentsStatePref, this.contentsSizePref);
        checkPreferredInitialState(this.navigationWindow, this.navStatePref, this.navSizePref);
        

        // Set the default divider location to be 25% of the split pane width.
        this.navigationWindow.setDefaultDividerLocation((int)(0.25*this.hSplitPane.getWidth()));
        // Gives keyboard focus to the navigation content when there is any.
        ContentPanel cp = this.navigationWindow.getContentPanel();
        if (cp != null) cp.requestFocusInWindow();

    }

    /**
     * Handle the ItemEvents resulting from closing or reopening each windowPanel.
     */
    public void itemStateChanged(ItemEvent e) {
        // Deselecting a check box closes its panel. Selecting closes any undocked copy before
        // reopening it docked. Events from other items go to the superclass.
        JMenuItem source = (JMenuItem)(e.getItemSelectable());

        if (this.navigationMenu == source) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                this.navigationWindow.close();
            } else {
                this.navigationWindow.closeUndockedView();
                this.navigationWindow.open();
            }
        } else if (this.detailsMenu == source) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                this.detailsWindow.close();
            } else {
                this.detailsWindow.closeUndockedView();
                this.detailsWindow.open();
            }
        } else if (this.contentsMenu == source) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                this.contentsWindow.close();
            } else {
                this.contentsWindow.closeUndockedView();
                this.contentsWindow.open();
            }
        } else {
            super.itemStateChanged(e);
        }
    }
}
