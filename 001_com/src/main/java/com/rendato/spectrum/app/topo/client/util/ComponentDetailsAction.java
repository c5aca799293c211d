package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action class for the Component Details toolbar button - launches a component
 * details window for the component
 */
public class ComponentDetailsAction extends AbstractAction {

    /**
     * Serial version UID - only useful to keep IDEs happy
     */
    private static final long serialVersionUID = 1;

    //
    // The application context
    //
    private ApplicationContext appContext;

    //
    // If not null, the render context for the panel
    //
    private TabRenderContext renderContext;

    //
    // The component that the component details tab will display
    //
    private Object compID;

    //
    // The tab context name - used to retrieve the tab for this tab context
    //
    private String tabContextName;

    //
    // List of attributes that this tab requires - used to retrieve the values
    // to pass into the TabRenderContext to make the tab context more
    // "Standard"
    //
    private List tabContextAttrIDs;

    /**
     * Constructor - creates the component details action instance using
     * properties retrieved from the application resources, using the specified
     * context
     *
     * @param app_context
     *            The application context
     * @param tab_context_attr_ids
     *            List of top-level attributes to retrieve and store in the tab
     *            render context to provide to the component details tab when it
     *            is initialized
     * @param tab_context_name
     *            The tab context name
     */
    public ComponentDetailsAction(ApplicationContext app_context,
                                  List tab_context_attr_ids,
                                  String tab_context_name) {

        this.appContext = app_context;
        this.tabContextName = tab_context_name;
        this.tabContextAttrIDs = tab_context_attr_ids;

        // The tooltip and name keys are the toolbar button's class name plus a suffix, so the
        // button and this action read the same resource entries. For example, the tooltip key is
        // "com.rendato.spectrum.app.topo.client.util.ComponentDetailsToolBarButton.details_tooltip".
        String tooltip = ResourceManager.getString(ComponentDetailsToolBarButton.packageName +
                                                       "details_tooltip", null);

        this.setEnabled(false); // the action is enabled only when a component
                                // is set

        // Set the Action.ACTION_COMMAND_KEY value of the action so that it can
        // be used as the locale-independent command string
        this.putValue(Action.ACTION_COMMAND_KEY,
                      ComponentDetailsToolBarButton.ACTION_COMMAND);

        // Set the "small_icon" property
        this.putValue(Action.SMALL_ICON, StandardLabels.INFO_ICON);
        // These are plain string keys, not Action constants, so only a button that looks up these
        // keys will pick up the rollover and disabled icons.
        this.putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
        this.putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);
        this.putValue(Action.LONG_DESCRIPTION, tooltip);

        String name = ResourceManager.getString(ComponentDetailsToolBarButton.packageName + "details",
                                                null);

        this.putValue(Action.NAME, name);
    } // END constructor

    /**
     * Constructor - creates the component details action instance using
     * properties retrieved from the application resources.
     *
     * @param render_context
     *            The render context for the panel
     * @param tab_context_name
     *            The tab context name
     */
    public ComponentDetailsAction(TabRenderContext render_context,
                                  String tab_context_name) {

        // The attribute ID list is null on this path. The window uses the render context it is
        // given and builds no context of its own, so it does not need the list. renderContext can
        // only be set after this() returns, so it is null while the other constructor runs.
        this(render_context.getApplicationContext(), null, tab_context_name);
        this.renderContext = render_context;
    } // END constructor

    /**
     * Handler for action events
     *
     * @param e
     *            The action event
     */
    public void actionPerformed(ActionEvent e) {

        // The action is disabled while no component is set, so this check only matters when
        // actionPerformed is called directly.
        if (this.compID != null) {
            ViewContext view_context = new ViewContext(ComponentDetailsWindow.ATTRIBUTE_NAME,
                                                       this.appContext);

            // The event source must be an AWT Component, such as the toolbar button; any other
            // source throws ClassCastException.
            Window window = WindowUtils.windowForComponent((Component) e.getSource());

            // These keys must match the init parameter names that ComponentDetailsWindow reads.
            // The Window.class entry becomes the window's weak launcher reference.
            view_context.setInitParameter(Window.class, window);
            view_context.setInitParameter("selectedMH", this.compID);
            view_context.setInitParameter("tabContextName", this.tabContextName);
            view_context.setInitParameter("TabRenderContext", this.renderContext);
            view_context.setInitParameter("TabRenderContextAttrIDs", this.tabContextAttrIDs);

            ViewRegistry.openView(view_context, false);
        }
    } // END method actionPerformed(ActionEvent)

    /**
     * Set the ID of the component
     *
     * @param component_id
     *            The ID of the component to use as the basis for the component
     *            details data
     */
    public void setCompID(Object component_id) {

        this.compID = component_id;

        // A null ID always disables the action, whatever the security state.
        if (this.compID != null) {

            // IDs that are not CsModelHandle, and actions without a render context, skip the check
            // and stay enabled.
            boolean enabled = true; // set to true so that menu item is visible

            // if there is a render context, perform security checks to enable menu
            if (this.renderContext != null && compID instanceof CsModelHandle) {
                try {
                    // The check reads the security string and restricted flag from the render context,
                    // not from the component ID. A null restricted flag counts as unrestricted,
                    // and the "topo"/"model" privilege must also be held.
                    UserSecurityManager user_security = (UserSecurityManager)
                        ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                                                        "global",
                                                        this.renderContext.getApplicationContext());

                    // get the security string
                    String security_string = (String) renderContext.getAttrValue(AttributeID.SECURITY_STRING);

                    // determine if the instance is restricted
                    Boolean is_restricted = (Boolean) renderContext.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);

                    // check the model privilege on this resource
                    enabled =
                    (is_restricted == null || !is_restricted.booleanValue()) &&
                        user_security.hasPrivilege("topo",
                                                   "model",
                                                   security_string);
                } catch (Throwable e) {
                    // on failure the action stays enabled
                }
            }

            this.setEnabled(enabled);
        } else {
            this.setEnabled(false);
        }
    } // END method setCompID(Object)
} // END class ComponentDetailsAction
