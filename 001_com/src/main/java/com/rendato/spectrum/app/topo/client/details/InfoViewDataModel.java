package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.ViewHeaderConfig;
import com.rendato.spectrum.app.util.common.Model;

/**
 * This interface is the extension to the basic SubViewDataModel interface.  The main
 * purpose of this interface is to provide for the ability for the object to listen
 * to an object that it is displaying data for and update itself.
 *
 */
public interface InfoViewDataModel extends SubViewDataModel
{
    /**
     * Values returned by getState(). ClientModelInfoViewDataModel accepts refresh() only in
     * FULLY_CREATED, and refresh() then sets REFRESHING.
     */
    public static final int NOT_STARTED = 0;
    public static final int SEARCHING_FOR_MODELS = 1;
    public static final int READING_ATTRIBUTES = 2;
    public static final int FULLY_CREATED = 3;
    public static final int REFRESHING = 4;


    /**
     * Returns the State of the object.
     * @return The State of the object.
     */
    public int getState();

    /**
     * Returns the header data model.
     * @return the header data model.
     */
    public Model getHeaderDataModel();

    /**
     * Returns the header configuration.
     * @return the header configuration.
     */
    public ViewHeaderConfig getHeaderConfig();

    /**
     * Returns the view configuration.
     * @return the view configuration.
     */
    public ViewConfig getViewConfig();

    /**
     * Adds a listener to this InfoViewDataModel's list of listeners
     * for event notification.
     * @param listener to be added.
     */
    public void addInfoViewDataModelListener(InfoViewDataModelListener listener);

    /**
     * Removes a listener from this object.
     * @param listener to be removed.
     */
    public void removeInfoViewDataModelListener(InfoViewDataModelListener listener);

    /**
     * Returns the sub application name for the given data model.
     * @return the sub application name.
     */
    public String getImposedSubAppName();

    /**
     * Used to return the Model that is currently associated with the object.
     * @return the Model for currently selected row.
     */
    public Model getSelectedModel();
}
