package com.rendato.spectrum.app.topo.client.topology;

/**
 * Topology model data event.
 * Represents an event that occurs on a TopologyDataModel.
 *
 * @see TopologyDataModel
 */
public interface TopologyDataModelEvent {
  /**
   * Returns the source of this event.
   *
   * @return A TopologyDataModel object that is the modified instance.
   */
  public TopologyDataModel getSource();

  /**
   * Returns the indices of the objects involved in the event.
   *
   * @return An array of int indices corresponding to the changed objects.
   */
  public int[] getIndices();
}
