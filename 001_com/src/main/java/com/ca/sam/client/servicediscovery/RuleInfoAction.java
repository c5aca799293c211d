package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;

/**
 * Action for displaying information about a rule node.
 */
public class RuleInfoAction extends EditorAction {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /** The info to display about the object. */
    private Object info;

    /**
     * Constructor.
     * @param bus the bus over which to broadcast messages.
     * @param info object with which to display the info.
     */
    public RuleInfoAction(WindowBus bus, Object info) {
        // TYPE.INFO marks this as a display action rather than an edit. The info object is kept as
        // given and returned unchanged.
        super(TYPE.INFO, bus);
        this.info = info;
    }

    /**
     * Get the object with which to display the info.
     * @return information to display.
     */
    public Object getInfo() {
        return info;
    }
}
