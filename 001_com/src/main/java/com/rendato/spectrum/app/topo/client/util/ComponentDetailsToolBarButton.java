package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;

import java.util.List;

import javax.swing.Action;

/**
 * Detail Display tool bar button
 *
 */
public class ComponentDetailsToolBarButton extends JToolBarButton {
	
    /**
     * Serial version UID - only useful to keep IDEs happy
     */
    private static final long serialVersionUID = 1;

    /**
     * The action command for tool bar buttons - external classes can use this
     * to refer to the detail display action
     */
    public static String ACTION_COMMAND = "componentDetails";

    // Package name to find the resource bundle
    static String packageName = ComponentDetailsToolBarButton.class.getName() +
                                  ".";

    // The action
    private ComponentDetailsAction action;

    /**
     * Hook for getting the window registered with the application
     */
    static {
        // This runs once when the class is initialized and registers the window under
        // ATTRIBUTE_NAME, so ViewRegistry.openView can find it from the action's ViewContext.
        ViewRegistry.registerViewClass(ComponentDetailsWindow.class,
                                       ComponentDetailsWindow.ATTRIBUTE_NAME,
                                       true,
                                       null);
    } // END static block

    /**
     * Constructor - creates the component details toolbar button using the
     * specified application context
     *
     * @param app_context
     *            The application context
     * @param render_context -
     *            optional - TabRenderContext
     * @param tab_context_attr_ids
     *            List of top-level attributes to pass into the tab render
     *            context that are used by the component details tab
     * @param tab_context_name
     *            The tab context name
     */
    private ComponentDetailsToolBarButton(ApplicationContext app_context,
                                          TabRenderContext render_context,
                                          List tab_context_attr_ids,
                                          String tab_context_name) {

    	// use default image...
        super(packageName + "details", StandardLabels.INFO_ICON, StandardLabels.INFO_ROLLOVER_ICON, 
        		StandardLabels.INFO_DISABLED_ICON, packageName + "details_tooltip",
            LocaleManager.getApplicationLocale());

        // When a render context is given it wins, and the attribute ID list is not used.
        if (render_context != null) {
            action = new ComponentDetailsAction(render_context, tab_context_name);
        } else {
            action = new ComponentDetailsAction(app_context,
                                            tab_context_attr_ids,
                                            tab_context_name);
        }

        // NAME is cleared and SHORT_DESCRIPTION copied from the button before setAction, because
        // setAction reloads the button's text and tooltip from these action values.
        action.putValue(Action.NAME, null);
        action.putValue(Action.SHORT_DESCRIPTION, getToolTipText());
        this.setAction(action);
        // This must come after setAction, or the action's properties would overwrite the menu
        // text.
        this.setText(this.getMenuText());
    } // END constructor

    /**
     * Constructor - creates the component details toolbar button using the
     * specified application context
     *
     * @param app_context
     *            The application context
     * @param tab_context_attr_ids
     *            List of top-level attributes to pass into the tab render
     *            context that are used by the component details tab
     * @param tab_context_name
     *            The tab context name
     */
    public ComponentDetailsToolBarButton(ApplicationContext app_context,
                                         List tab_context_attr_ids,
                                         String tab_context_name) {

        // This path has no render context, so the action is built from the application context and
        // attribute list.
        this(app_context, null, tab_context_attr_ids, tab_context_name);
    } // END constructor

    /**
     * Constructor - creates the component details toolbar button using the
     * specified render context, not tab context
     *
     * @param render_context
     *            The Tab render context
     * @param tab_context_name
     *            The tab context name
     */
    public ComponentDetailsToolBarButton(TabRenderContext render_context,
                                         String tab_context_name) {

        // This path has no application context; the action takes it from the render context.
        this(null, render_context, null, tab_context_name);
    } // END constructor

    /**
     * Set the ID of the component
     *
     * @param component_id
     *            The ID of the component to use as the basis for the component
     *            details data
     */
    public void setCompID(Object component_id) {

        // The action alone decides enabling, including the privilege check.
        action.setCompID(component_id);
    } // END method setCompID(Object)
} // END class ComponentDetailsToolBarButton
