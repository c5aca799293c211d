package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.List;

/**
 * Interface to support dynamic view details. In order to display a
 * dynamic view its corresponding dynamic view extension class must
 * implement this interface.
 */
public interface DynamicViewExtension extends Disposable, OnDemandComponent
{
    /**
     * Setup the details pane based on the model passed.
     *
     * @param context the application context.
     * @param model the model for the currently selected object.
     * @return true if the view should be redrawn.
     */
    public boolean setupView(ApplicationContext context, Model model);

    /**
     * List of attribute IDs whose values are displayed in the details view.
     *
     * @return the list of attribute IDs.
     */
    public List<Integer> getAttributeList();

    /**
     * Returns if this view should cause the refresh button to be displayed.
     * The refresh button will cause the view setup call to be executed.
     * This button should display if the view needs the dynamic data refreshed
     * on a reload request.

     * @return true if the refresh button should display for this view.
     */
    public boolean displayRefreshButton();
}
