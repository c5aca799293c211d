package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <P>
 * Panel that provides undocking functionality out of the box
 * 
 */

public class UndockablePanel extends DefaultRegisteredView implements ActionListener, ItemListener
{

    private static final long     serialVersionUID = 1L;

    private static String         packageName      = UndockablePanel.class.getName() + ".";

    // required inputs
    public static String          ATTRIBUTE_NAME   = "com.rendato.spectrum.app.UndockablePanel";

    public static String          COMPONENT        = "JComponent";

    public static String          WINDOW_NAME      = "WindowName";

    public static String          WINDOW_TITLE     = "WindowTitle";

    // received input
    private JComponent            comp             = null;

    // panel that will contain shared component
    private JPanel                panel            = null;

    private JScrollPane           scrollPane       = null;

    private String                title            = null;

    private String                name             = null;

    // docking button and tool tip
    private static ImageIcon      dockImg          = ImageMap
                                                           .getImage("com/rendato/spectrum/app/images/paneldock.png");

    private static ImageIcon      dockImgRoll      = ImageMap
                                                           .getImage("com/rendato/spectrum/app/images/paneldockRollover.png");

    public static final String    DOCK_ACTION      = "dock";

    private String                dockTip          = ResourceManager
                                                           .getString(packageName + "Dock", locale);

    // button panel that will contain reg and dock buttons
    private JMenuBar              menuBar          = null;

    private JButton               dockButton       = null;

    private JCheckBoxMenuItem statusBarMenu;

    protected boolean disposeComponent = false;

    // constructor
    public UndockablePanel()
    {
        this(true);
    }

    /**
     * Subclasses pass false to add their own buttons first and call addDockButton afterwards,
     * which controls button order.
     */
    public UndockablePanel(boolean addDockButton)
    {
        // super creates menu bar
        super("", LocaleManager.getApplicationLocale());

        // get menu bar
        menuBar = getJMenuBar();

        // add buttons to button panel
        if (addDockButton)
            addDockButton();
    }

    // determine handling of component when panel is closed
    protected void setDisposeComp(boolean disp)
    {
        disposeComponent = disp;
    }

    protected boolean getDisposeComp()
    {
        return disposeComponent;
    }

    protected void addButton(JButton button)
    {
        menuBar.add(button);
    }

    protected void removeButton(JButton button)
    {
        menuBar.remove(button);
    }

    protected void addDockButton()
    {
        // create docking button
        dockButton = createButton(null, dockTip, DOCK_ACTION, dockImg, dockImgRoll, this);
        addButton(dockButton);
    }

    public void setViewContext(ViewContext vc)
    {
        super.setViewContext(vc);

        // COMPONENT must be set: comp is used without a null check further down.
        comp = (JComponent) vc.getInitParameter(COMPONENT);
        name = (String) vc.getInitParameter(WINDOW_NAME);
        title = (String) vc.getInitParameter(WINDOW_TITLE);

        // Construct the status bar
        ApplicationContext context = getApplicationContext();

        statusBar = new JStatusBarPanel(context);
        // notify the main window    	
        StatusBarMessage message = new StatusBarMessage(statusBar, true);
        WindowBus.broadcast(null, message);

        // show status bar?
        boolean showStatusBar = true;
        try {
            PreferenceManager prefManager = (PreferenceManager) ContextFactory
                    .getContextObject("com.rendato.PreferenceManager", "global", context);
            String scope = context.getParameter("com.rendato.spectrum.config.custom.subappname",
                    "application");
            showStatusBar = prefManager.getBoolean(scope, "show-status-bar", true);
        } catch (Throwable t) {
        }

        // Show status bar menu
        StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu) getJMenuBar();
        JMenu viewMenu = menuBar.getViewMenu();
        if (viewMenu != null) {

            // add status bar
            statusBarMenu = new JCheckBoxMenuItem(ResourceManager
                    .getString("com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow.StatusBar"), showStatusBar);
            statusBarMenu.addItemListener(this);
            statusBarMenu.setMnemonic(ResourceManager.getHotKey("com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow.StatusBar"));
            statusBarMenu.getAccessibleContext().setAccessibleDescription(ResourceManager
                            .getString("com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow.StatusBarTT"));
            viewMenu.add(statusBarMenu);
        }

        // Add listeners for new components

        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item instanceof JMenu) {
                    JMenu childMenu = (JMenu) item;
                    for (int k = 0; k < childMenu.getItemCount(); k++) {
                        JMenuItem gcItem = childMenu.getItem(k);
                        if (gcItem != null)
                            gcItem.addChangeListener(this);
                    }
                } else if (item != null) {
                    item.addChangeListener(this);
                }
            }
        }

        // create component panel
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // For example, a 1920x1080 screen gives 1152x540.
        setPreferredWindowSize(getPreferredWindowSize());

        comp.setVisible(true);

        // place component in scroll pane in case we need it    
        scrollPane = new JScrollPane(comp);

        // place in center at start
        panel.add(scrollPane);
        // add status bar
        if (showStatusBar) {
            // Kept as a field even when hidden, so the View menu toggle can add it later.
            panel.add(statusBar, BorderLayout.SOUTH);
        }
        setContentPane(panel);

        // set title
        setTitle(title);

        pack();

        toFront();
    }

    // 60% of available width
    // 50% of available height
    public Dimension getPreferredWindowSize()
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new Dimension((int) (screen.getWidth() * .6), (int) (screen.getHeight() * .5));
    }

    /**
     * Requires comp and panel to be set, so it is only usable after setViewContext.
     */
    public void setPreferredWindowSize(Dimension dimension)
    {
        comp.setSize(dimension);
        panel.setPreferredSize(dimension);
        setSize(dimension);
    }
    
    /**
     * Subclasses could use this to get the internal component being shared by this view.
     */
    public JComponent getComponent()
    {
    	return comp;
    }

    public String getName()
    {
        return name;
    }

    /**
     * With null text the button shows only its icon; border, fill and focus painting are off so
     * only the icon shows.
     */
    protected static JButton createButton(String buttonText, String toolTip, String actionName,
            Icon regIcon, Icon rollOverIcon, ActionListener listener)
    {
        JButton button = new JButton(buttonText, regIcon);
        button.setToolTipText(toolTip);
        button.setRolloverEnabled(true);
        button.setRolloverIcon(rollOverIcon);
        button.addActionListener(listener);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setActionCommand(actionName);

        return button;
    }

    //------------- Event handling code

    // Handles button clicks
    public void actionPerformed(ActionEvent e)
    {
        String action = ((JButton) e.getSource()).getActionCommand();

        // Matches when the command is a prefix of DOCK_ACTION; the dock button sends exactly
        // "dock".
        if (DOCK_ACTION.indexOf(action) == 0) {

            // docking closes this view
            ViewRegistry.closeView(this);
        }
    }
    
    public void itemStateChanged(ItemEvent e)
	{
		// Only the status bar menu item is handled. validate() re-lays out the panel after the
		// status bar is added or removed.
		if (e.getItemSelectable() == statusBarMenu)
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                panel.remove(statusBar);
                validate();
            }
            else {
                panel.add(statusBar, BorderLayout.SOUTH);
                validate();
            }

	}

    // when window is closed, remove component from scroll pane
    public boolean close()
    {
        JComponent comp = getComponent();
        if (!disposeComponent && comp != null && scrollPane != null) {
            scrollPane.getViewport().setView(null);
        }
        // notify the main window    	
        StatusBarMessage message = new StatusBarMessage(statusBar, false);
        WindowBus.broadcast(null, message);
        // drop the view status bar menu item
        statusBarMenu = null;
        return super.close();
    }

    /**
     * Returns true if this view provides support for show/hide toolbars operation.
     * 
     * @return True if this view provides support for show/hide toolbars operation.
     */
    public boolean supportsShowHideToolbars()
    {
        return false;
    }

    /**
     * Returns true if this view provides support for view menu operation.
     * 
     * @return True if this view provides support for view menu operation.
     */
    public boolean supportsViewMenu()
    {
        return true;
    }

}
