/*
 * Adds a refresh button to the undockable view's menu bar, ahead of the dock button, and routes
 * its clicks to the shared component's refresh method. setViewContext can drop the button again
 * when the view's init parameters ask for that, and any other button click falls through to the
 * dock handling of the superclass.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * <P>
 * Panel that provides undocking and refresh functionality out of box
 * 
 */
public class UndockableRefreshPanel extends UndockablePanel implements ActionListener
{

    private static final long    serialVersionUID    = 1L;

    // required inputs
    public static String         ATTRIBUTE_NAME      = UndockablePanel.ATTRIBUTE_NAME;

    // tool tip strings
    private String               refBtnTip           = ResourceManager.getString(UndockableRefreshPanel.class.getName() + ".refreshTip", locale);

    // button images    
    private static final Icon    REFRESH_ICON        = MenuConfigFactory
                                                             .getToolBarIcon("com/rendato/spectrum/app/images/refresh.png");

    private static final Icon    REFRESH_ROLLOVER_ICON  = MenuConfigFactory
                                                             .getToolBarIcon("com/rendato/spectrum/app/images/refreshRollover.png");

    // button actions
    private static final String  REFRESH_ACTION      = "refresh";

    // buttons
    private JButton              refreshButton      = null;

    // constructor
    public UndockableRefreshPanel()
    {
        // Passing false stops the superclass from adding its dock button, so the refresh button
        // can be added first and the dock button after it, giving the order refresh then dock.
        super(false);

        // create refresh button
        refreshButton = createButton(null, refBtnTip, REFRESH_ACTION, REFRESH_ICON,
                REFRESH_ROLLOVER_ICON, this);
        addButton(refreshButton);
        addDockButton();
    }

    public void setViewContext(ViewContext vc)
    {
        super.setViewContext(vc);

        // Only an explicit Boolean false removes the button; a missing or true parameter keeps it.
        Boolean createRefBtnObj = (Boolean) vc.getInitParameter("RefreshButton");
        if (createRefBtnObj != null && createRefBtnObj == false)
            removeButton(refreshButton);
    }

    //------------- Event handling code

    // Handles button clicks
    public void actionPerformed(ActionEvent e)
    {
        JComponent comp = getComponent();
        String action = ((JButton) e.getSource()).getActionCommand();
        // The test passes when the command is a leading part of "refresh", such as "refresh"
        // itself. A component of neither listed type is left untouched, and any other command,
        // such as "dock", goes to the superclass.
        if (REFRESH_ACTION.indexOf(action) == 0) {
            if (comp instanceof OnDemandComponent) {
                ((OnDemandComponent) comp).refresh();
            } else if (comp instanceof JSummaryDetailsPanel) {
                ((JSummaryDetailsPanel) comp).refresh();
            }

        } else {
            super.actionPerformed(e);
        }
    }
}
