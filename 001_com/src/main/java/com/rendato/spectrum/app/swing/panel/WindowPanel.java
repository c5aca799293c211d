/*
 * Hosts one side of a JSplitPane with a header bar and a swappable content panel, and moves the
 * panel between docked, undocked and closed states. setSplitPane must be called first: close and
 * open take the panel out of the split pane or put it back, saving and restoring the divider. The
 * header's undock and clone buttons open registered views through ViewRegistry, with this panel
 * stored in the view context. The undocked view reference decides how setWindowLabel titles things
 * and whether the busy indicator shows, and autoOpenClose lets window-bus messages close and
 * reopen the panel by its menu name.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * <code>WindowPanel</code> handles opening and closing, undocking and cloning
 * of <code>WindowPanel</code> panels.
 * 
 */
public class WindowPanel extends JDefaultSubApplicationPanel implements ActionListener,
        AutoHideListener
{
    private static final long serialVersionUID = 1L;

    public static final int   DOCKED           = 1;

    public static final int   UNDOCKED         = 2;

    public static final int   CLOSED           = 3;

    // the menu item associated with this window panel
    private JMenuItem         menuItem;

    private String            panelTitle;

    private String            subLabel;

    /**
     * Optional prefix for the undocked window title; when it and the sub label are both empty, the
     * header falls back to the panel title.
     */
    private String            contextLabel     = "";

    private boolean           detailView;

    private JSplitPane        splitPane        = null;

    public static String      DEFAULT_CLONE_VIEW_NAME = "com.rendato.spectrum.app.CloneView";

    private static String     undockViewName           = "com.rendato.spectrum.app.UndockView";

    private ContentPanel      viewPort         = null;

    private HeaderPanel       header           = null;

    private ViewContext       undockViewContext = null;

    private ViewContext       cloneViewContext  = null;
    
    private RegisteredView    undockedView      = null;

    private int               state             = DOCKED;
    
    /**
     * One of the JSplitPane side constants given to setSplitPane; open compares it by identity to
     * pick which side to fill.
     */
    private Object            splitLocation;
    
    /**
     * Divider width read in setSplitPane, kept so open can restore it after close shrank the
     * divider to zero.
     */
    private int               defaultDividerSize;
    
    /**
     * Divider position saved by close and reused by open; it starts at zero, which open treats as
     * out of range and replaces with half the split pane size.
     */
    private int               defaultDividerLoc;
    
    /**
     * Resolved window name under which autoOpenClose closed this panel, or null when the panel was
     * not closed that way.
     */
    private String            autoClosed        = null;
    
    private boolean           busyIndicator = false; 
    
    private boolean           hasProgressBar = false;
    
    static {
        // Registers the undocked and cloned view classes by name once per class load, so the view
        // contexts made in the constructors can be opened by name; a missing class is only
        // printed.
        try {
            ViewRegistry.registerViewClass(
                    Class.forName("com.rendato.spectrum.app.client.jnlp.UndockedView"),
                    undockViewName, false, null);
            ViewRegistry.registerViewClass(
                    Class.forName("com.rendato.spectrum.app.client.jnlp.ClonedView"),
                    DEFAULT_CLONE_VIEW_NAME, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only stores the given values: no header is built and no window bus listener is registered,
     * unlike the other constructors.
     */
    public WindowPanel(
            JMenuItem menu,
            String windowLabel,
            String detailLabel,
            int panelState,
            ContentPanel contentPanel)
    {
        this.menuItem = menu;
        this.panelTitle = windowLabel;
        this.subLabel = detailLabel;
        this.state = panelState;
        this.viewPort = contentPanel;
    }

    /**
     * Construct a window with an undock button.
     * 
     * @param context the application context
     * @param menu the menu item for navigation, or null
     * @param panelTitle the window label
     */   
    public WindowPanel(ApplicationContext context, JMenuItem menu, String panelTitle)
    {
        this(context, menu, panelTitle, false, true, false);
    }

    /**
     * Construct a window without clone and undockable features (for headers).
     * 
     * @param context the application context
     * @param panelTitle the panel title
     */   
    public WindowPanel(ApplicationContext context, String panelTitle)
    {
        // Neither cloneable nor undockable, which makes the constructor build a plain header
        // without buttons.
        this(context, null, panelTitle, false, false, true);
    }

    /**
     * Construct a window.
     * 
     * @param context the application context
     * @param menu the menu item for navigation, or null
     * @param panelTitle the panel title
     * @param cloneable if clone button is enabled
     * @param undockable if undock button is enabled
     * @param detailViewTitleLabel if panel detail view is for the title label
     */   
    public WindowPanel(
        ApplicationContext context,
        JMenuItem menu,
        String panelTitle,
        boolean cloneable,
        boolean undockable,
        boolean detailViewTitleLabel)
    {
        this(context, menu, panelTitle, cloneable, undockable, detailViewTitleLabel, false);
    }

    public WindowPanel(
            ApplicationContext context,
            JMenuItem menu,
            String panelTitle,
            boolean cloneable,
            boolean undockable,
            boolean detailViewTitleLabel,
            boolean displayBusyIndicator)
        {
            this.menuItem = menu;
            this.panelTitle = panelTitle;
            this.detailView = detailViewTitleLabel;
            this.hasProgressBar = displayBusyIndicator;

            // Each view context carries this panel under the WindowPanel.class key, so the view
            // opened from it can reach the panel it shows.
            if (undockable) {
                this.undockViewContext = new ViewContext(undockViewName, context);
                this.undockViewContext.setInitParameter(WindowPanel.class, this);
            }
            if (cloneable) {
                this.cloneViewContext = new ViewContext(DEFAULT_CLONE_VIEW_NAME, context);
                this.cloneViewContext.setInitParameter(WindowPanel.class, this);
            }

            setBorder(BorderFactory.createEtchedBorder());

            if(!undockable && !cloneable)//Just a header panel
            	header = new HeaderPanel(panelTitle);
            else if (displayBusyIndicator) 
            	header = new HeaderPanel(panelTitle, false, true, cloneable, displayBusyIndicator);
            else
            	header = new HeaderPanel(panelTitle, true, cloneable);
            
            header.addActionListener(this);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(header);

            // register with the window bus
            try 
            {
                // Failures while registering with the window bus are swallowed, so the panel still
                // works without bus messages.
                WindowBus bus = WindowBus.getBus(null);
                bus.registerMessageListener(this);
            } 
            catch (Throwable t) { }
        }

    public void showHeader(boolean bShowHide) {
    	header.setVisible(bShowHide);
    }

    public JMenuItem getMenuItem()
    {
        return menuItem;
    }

    public void setCloneViewContext(ViewContext context)
    {
        cloneViewContext = context;
        cloneViewContext.setInitParameter(WindowPanel.class, this);
    }

    public void setUndockedViewContext(ViewContext context)
    {
        undockViewContext = context;
        undockViewContext.setInitParameter(WindowPanel.class, this);
    }

    public ViewContext getCloneViewContext()
    {
        return cloneViewContext;
    }

    public ViewContext getUndockedViewContext()
    {
        return undockViewContext;
    }

    /**
     * Replaces any previous content panel and hands the new one this header, which setWindowLabel
     * and setProgressIndicator later reach through the content panel; null just removes the
     * current one.
     */
    public void setContentPanel(ContentPanel view)
    {
        if (viewPort != null)
            remove(viewPort);

        if (view == null)
            viewPort = null;
        else {
            viewPort = view;
            viewPort.setHeader(header);
            add(viewPort);
        }
    }

    public ContentPanel getContentPanel()
    {
        return viewPort;
    }

    public void setContextLabel(String context_label)
    {
        contextLabel = context_label;
    }

    /**
     * With no sub or context label the header shows the panel title, unless the panel is undocked
     * and hidden; when undocked or in detail view the header shows the sub label alone; otherwise,
     * while docked and showing, it shows the title followed by the sub label. Nothing happens
     * without a content panel and header.
     */
    public void setWindowLabel(String subLabel)
    {
        this.subLabel = subLabel;

        if (viewPort != null && viewPort.getHeader() != null) {

            if ((subLabel == null || subLabel.length() == 0)
                    && (contextLabel == null || contextLabel.length() == 0))
            {
                // we want to display the title as the default label if not in focus
                if (undockedView == null || this.isShowing()) {
                    viewPort.getHeader().setLabel(panelTitle, null);
                }
            } else {

                if (undockedView != null || detailView) {

                    // set values in window headers, title                      
                    viewPort.getHeader().setLabel(subLabel, null);

                    if (undockedView != null) {

                        // build up window title
                        Frame f = (Frame) undockedView;

                        // For example context "East", title "Alarms" and sub label "Critical" give
                        // the window title "East Alarms - Critical"; an empty sub label drops the
                        // " - " part.
                        String extendedTitle = "";
                        if (subLabel != null && subLabel.length() > 0) {
                            extendedTitle = " - " + subLabel;
                        }
                        String window_label = "";
                        if (contextLabel != null && contextLabel.length() > 0) {
                            window_label = contextLabel + " ";
                        }
                        window_label = window_label + panelTitle + extendedTitle;
                        f.setTitle(window_label);
                    }
                } else if (this.isShowing()){
                    // show context: title 
                    // we are docked and have no detail view
                    viewPort.getHeader().setLabel(panelTitle + ": ", subLabel);
                }
            }
        }
    }

    public String getWindowLabel()
    {
        return panelTitle;
    }

    public int getPanelState()
    {
        return state;
    }

    /**
     * Never returns null: a null or empty sub label yields the empty string.
     */
    public String getDetailLabel()
    {
        String label;
        if (subLabel != null && subLabel.length() != 0) {
            label = subLabel;
        } else {
            label = "";
        }
        return label;
    }

    public boolean hasProgressBar()
    {
        return hasProgressBar;
    }

    public void setDefaultDividerLocation(int loc)
    {
        defaultDividerLoc = loc;
    }

    /**
     * Acts only while the panel is showing: stores the divider position for the next open, removes
     * the panel from the split pane and hides the divider by setting its size to zero.
     */
    public void close()
    {
    	if (isShowing()) {
            defaultDividerLoc = splitPane.getDividerLocation();
            splitPane.remove(this);
            splitPane.setDividerSize(0);
            if (menuItem != null && menuItem.isSelected())
                menuItem.setSelected(false);
            state = CLOSED;
    	}
    }

    public void open()
    {
    	if (!isShowing()) {
            Dimension window = splitPane.getSize();
            int divider_location = defaultDividerLoc;
            Component other_component = null;
            
            if(splitLocation == JSplitPane.TOP) {
                splitPane.setTopComponent(this);
                // A saved divider position within 100 pixels of either edge is replaced by the
                // middle; for a height of 600, a saved 550 exceeds 500 and becomes 300, while a
                // saved 200 is kept.
                if(defaultDividerLoc > window.height - 100 || defaultDividerLoc < 100)
                    divider_location = window.height / 2;
                other_component = splitPane.getBottomComponent();
            }
            else if(splitLocation == JSplitPane.BOTTOM) {
                splitPane.setBottomComponent(this);
                if(defaultDividerLoc > window.height - 100 || defaultDividerLoc < 100)
                    divider_location = window.height / 2;
                other_component = splitPane.getTopComponent();
            }
            else if(splitLocation == JSplitPane.LEFT) {
                splitPane.setLeftComponent(this);
                if(defaultDividerLoc > window.width - 100 || defaultDividerLoc < 100)
                    divider_location = window.width / 2;
                other_component = splitPane.getRightComponent();
            }
            else if(splitLocation == JSplitPane.RIGHT) {
                splitPane.setRightComponent(this);
                if(defaultDividerLoc > window.width - 100 || defaultDividerLoc < 100)
                    divider_location = window.width / 2;
                other_component = splitPane.getLeftComponent();
            }
            
            viewPort.setVisible(true);

            // The divider width is restored only when the other side holds a visible component, so
            // a lone panel stays without a divider.
            if(other_component != null && other_component.isVisible())
                splitPane.setDividerSize(defaultDividerSize);

            splitPane.setDividerLocation(divider_location);
            
            if (menuItem != null && !menuItem.isSelected()) {
                menuItem.setSelected(true);
            }
           
            // use detail label if one is set
            if (subLabel != null && subLabel.length() != 0) {
                header.setLabel(panelTitle + ": ", subLabel);
            }

            // Listeners anywhere among this panel's children are told the panel is opening, after
            // it has been placed and the divider set.
            WindowUtils.traverseChildren(this, new WindowUtils.Traverser()
            {
                public void processComponent(java.awt.Component c)
                {
                    if(c instanceof WindowPanelListener) 
                        ((WindowPanelListener)c).panelOpening(WindowPanel.this);
                }
            }, false);

            state = DOCKED;
    	}
    }
    
    /**
     * Must precede open and close, which both use the stored split pane and side.
     */
    public void setSplitPane(JSplitPane pane, Object location)
    {
        this.splitPane = pane; 
        this.splitLocation = location;
        defaultDividerSize = splitPane.getDividerSize();
    }

    /**
     * Buttons are matched by identity against the header's undock and clone buttons; clone needs a
     * clone view context and passes the current top-level window to the new view.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (header.undock == (JButton)e.getSource()) {
            undock();
        } else if (header.clone == (JButton)e.getSource() && cloneViewContext != null) {
            cloneViewContext.setInitParameter(Window.class, SwingUtilities.getWindowAncestor(this));
            ViewRegistry.openView(cloneViewContext, true);
        }

    }

    /**
     * The owning window is stored before close removes the panel from the split pane, and
     * listeners hear about undocking while the panel is still in place.
     */
    public void undock()
    {
        undockViewContext.setInitParameter(Window.class, SwingUtilities.getWindowAncestor(this));
        WindowUtils.traverseChildren(this, new WindowUtils.Traverser()
        {
            public void processComponent(java.awt.Component c)
            {
                if(c instanceof WindowPanelListener)
                    ((WindowPanelListener) c).panelUndocking(WindowPanel.this);    
            }
        }, false);
        close();
        if (undockViewContext != null) {
            // Keeping the opened view makes setWindowLabel title that frame, so the label is
            // reapplied right after.
            undockedView = ViewRegistry.openView(undockViewContext, true);
            setWindowLabel(getDetailLabel());
        }
        // The state must be UNDOCKED before setProgressIndicator, which only acts on undocked
        // panels.
        state = UNDOCKED;
        setProgressIndicator();
    }

    /**
     * Only closes the undocked frame while it is showing; clearing the reference returns
     * setWindowLabel to its docked behavior.
     */
    public void closeUndockedView() {
    	// close undocked window if open
    	if (undockedView != null && ((Frame)undockedView).isShowing()) {
    		ViewRegistry.closeView(undockedView);
    		undockedView = null;
    	}
    }

    // forget the undocked view without closing it
    public void clearUndockedView() {
    	undockedView = null;
    }
    
    /**
     * Action 2 reopens a panel this method closed earlier, whatever the window name; 1 closes the
     * panel and disables its menu item when the resolved window name equals the menu item text; 0
     * reopens the panel if it was closed under that name and re-enables the menu item. Returns the
     * name only when action 1 hid a visible panel, otherwise null.
     */
    public String autoOpenClose(String windowName, java.awt.Component messagingComponent, int action)
    {
        if (2 == action && autoClosed != null) {
            open();
            menuItem.setEnabled(true);
            autoClosed = null;
        } 
        
        String closed = null;
        String menuName = null;
        java.awt.Component comp = messagingComponent;
        
        // Matching only happens when the messaging component sits inside this panel's split pane;
        // otherwise menuName stays null and no named action runs.
        while (comp != null)  { 
            if (comp == splitPane) {
            	// this is the one
                menuName = (menuItem != null) ? menuItem.getText() : null;
                break;
            }
        	comp = comp.getParent();
        }
        
        // The incoming name is treated as a resource key and compared in its resolved form against
        // the menu item text.
        windowName = ResourceManager.getString(windowName, null);
        if (menuName == null || menuName.length() == 0 || windowName == null
                || windowName.length() == 0) {
            // no matching window, nothing to do
        } else if (1 == action && menuName.equals(windowName)) {
            if (isShowing()) {
                closed = windowName;
                autoClosed = windowName;
            }
            close();
            menuItem.setEnabled(false);
        } else if(0 == action) {
            if (autoClosed != null && autoClosed.equals(windowName)) {
                open();
                autoClosed = null;
            }
            menuItem.setEnabled(true);
        }
        return closed;
    }
    
    /**
     * The flag is kept even while docked, so a later undock shows the stored busy state through
     * setProgressIndicator.
     */
    public void setProgressIndicatorFlag(boolean indicator_on)
    {
    	busyIndicator = indicator_on;
    	setProgressIndicator();
    }
    
    public void setProgressIndicator()
    {
    	// Only an undocked panel with a content panel and header shows the busy indicator; docked
    	// panels leave it as it is.
    	if (state == UNDOCKED && viewPort != null && viewPort.getHeader() != null)
    	{
    		viewPort.getHeader().setProgressIndicator(busyIndicator);
    	}
    }
}
