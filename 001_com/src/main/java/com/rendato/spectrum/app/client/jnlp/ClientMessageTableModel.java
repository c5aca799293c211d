package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;

import java.util.ArrayList;

/**
 * Holds client messages, one per row, and is shared through the application context under
 * ATTRIBUTE_NAME in ATTRIBUTE_SCOPE.
 */
public class ClientMessageTableModel extends AbstractAttributeTableModel implements ContextObject {
    private static final long serialVersionUID = 1L;

    public static final String ATTRIBUTE_NAME = "ClientMessageTableModel";

    public static final String ATTRIBUTE_SCOPE = "application";

    private boolean started = false;

    /**
     * ClientMessageTableModel constructor.
     * @param appContext The ApplicationContext
     * @param id The id
     */
    public ClientMessageTableModel(ApplicationContext appContext, String id) {
        super(null);

        // define attribute id list (date, sender, message)
        attrIDList = new ArrayList<Integer>();
        // List order gives the columns as date, sender, message. getValueByAttrID must test these
        // same three IDs.
        attrIDList.add(new Integer(AttributeID.FAUX_LOG_DATETIME));
        attrIDList.add(new Integer(AttributeID.FAUX_SERVICE_NAME));
        attrIDList.add(new Integer(AttributeID.FAUX_LOG_MESSAGE));
    }

    /**
     * Starts this context object.
     * @param appContext the application context object.
     */
    public void start(ApplicationContext appContext) {
        // mark started
        started = true;
    }

    /**
     * Stops this context object.
     */
    public void stop() {
        // mark as stopped
        started = false;
    }

    /**
     * Checks whether or not this context object is started.
     * @return true if object is started.
     */
    public boolean isStarted() {
        // The flag only records start and stop; nothing else in this class depends on it.
        return started;
    }

    /**
     * gets the value by the given attribute ID at the given row.
     * @param rowIndex The row's index we want the value for.
     * @param attrID The column's identifier we want the value for.
     * @return The value at the given cell.
     */
    public Object getValueByAttrID(int rowIndex, int attrID) {
        ClientMessage message = (ClientMessage) getRowAt(rowIndex);
        Object cellValue = null;
        // Returns null for a missing row or for an attribute ID other than the three listed in the
        // constructor.
        if (message != null) {
            if (attrID == AttributeID.FAUX_LOG_DATETIME) {
                cellValue = message.getDate();

            } else if (attrID == AttributeID.FAUX_SERVICE_NAME) {
                cellValue = message.getSender();

            } else if (attrID == AttributeID.FAUX_LOG_MESSAGE) {
                cellValue = message.getMessage();
            }
        }
        return cellValue;
    }
}
