package com.ca.sam.client.event.console;

/**
 * Event policy.
 */
public class EventPolicy extends ContinuePolicy {
    private static final long serialVersionUID = 1L;

    /**
     * constructor of class EventPolicy
     */
    public EventPolicy() {
        // The policy is named "Event", and its description is read from the "EventDesc" resource.
        super("Event");
    }

    /**
     * EventPolicy description for Policy Manager Dialog.
     *
     * @return description text.
     */
    public static final String getDescription() {
        return getString("EventDesc");
    }

}
