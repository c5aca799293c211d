package com.ca.sam.client.topology.action;

/**
 * Listener notified after a topology action is performed.
 */
public interface TopoActionListener
{
    /**
     * Called after action is performed.
     * @param action the action was performed
     * @param hint hint about what is needed/should be done next
     */
    public void topoActionPerformed(
        TopoAction      action,
        TopoAction.AdjustHint     hint);
}
