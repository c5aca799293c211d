/*
 * Mutable message holding an integer type code and an arbitrary data object, which
 * ViewBus.sendMessage passes to a listener's onBusMessage.
 */
package com.rendato.spectrum.app.topo.client.details;

/**
 * This class defines the static message type constants.
 */
public class ViewBusMessage {
    public static final int NONE = 0;
    public static final int GET_ADD_DIALOG_INSTANCE = 1;
    public static final int ADD_TABLE_ROW = 2;
    public static final int REFRESH = 3;

    private int messageType = NONE;
    private Object data;

    /**
     * The data argument comes before the type code. This constructor always overwrites the field's
     * NONE initializer, so the caller chooses the type, such as one of the constants above.
     */
    public ViewBusMessage(Object data, int messageType) {
        this.data = data;
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Object getMessageData() {
        return data;
    }

    public void setMessageData(Object data) {
        this.data = data;
    }
}
