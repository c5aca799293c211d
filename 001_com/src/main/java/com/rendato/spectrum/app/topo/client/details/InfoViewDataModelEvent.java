package com.rendato.spectrum.app.topo.client.details;

import java.util.EventObject;

/**
 * Event delivered to InfoViewDataModelListener. changeType is one of the constants below.
 * subDataModelIndex is either a sub view index or one of the two negative markers.
 */
public class InfoViewDataModelEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Update of an existing view.
     */
    public static final int UPDATE = 0;

    /**
     * Insertion of a new view
     */
    public static final int INSERT = 1;

    /**
     * Removal of an existing view
     */
    public static final int DELETE = 2;

    /**
     * State of InfoViewModel is changed (check InfoViewDataModel.getState())
     */
    public static final int STATE_CHANGED = 3;

    /**
     * Initialize/Create everything
     * This is used to make sure that the ItemTable items are initialized.
     */
    public static final int INITIALIZE = 4;
    /**
     * Used when the event is for the Header Sub Model
     */
    public static final int HEADER_SUB_DATA_MODEL = -1;

    /**
     * As soon as the InfoView is created and without any processing, the subDataModel index
     * should be set to INVALID_INDEX.
     */
    public static final int INVALID_INDEX = -2;

    private int changeType;
    /**
     * Zero and above is a sub view index. HEADER_SUB_DATA_MODEL (-1) means the header, and
     * INVALID_INDEX (-2) means no index yet.
     */
    private int subDataModelIndex;

    /**
     * Constructor.
     * @param source The InfoViewDataModel that originates the event.
     */
    public InfoViewDataModelEvent(InfoViewDataModel source, int changeType, int subDataModelIndex)
    {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
        this.changeType = changeType;
        this.subDataModelIndex = subDataModelIndex;
    }

    /**
     * Returns the type of change.
     * @return The type of change.
     */
    public int getChangeType()
    {
        return changeType;
    }

    /**
     * Returns the sub data model index.
     * @return the sub data model index.
     */
    public int getSubDataModelIndex()
    {
        return subDataModelIndex;
    }
}
