package com.rendato.spectrum.app.topo.client.topology;

/**
 * Topology model data event listener.
 * Interface used by the topology model objects for event notifications.
 *
 * @see TopologyDataModelEvent
 * @see TopologyDataModel
 */
public interface TopologyDataModelListener {
  /**
   * The structure of the topology has changed, invoked on a structural change event.
   * @param event The TopologyDataModelEvent.
   */
  public void topologyStructureChanged(TopologyDataModelEvent event);

  /**
   * The model topology attributes has changed, invoked on a model attribute change event.
   * @param event The TopologyDataModelEvent.
   */
  public void modelAttributesChanged(TopologyDataModelEvent event);

  /**
   * The pipe topology attributes has changed, invoked on a pipe attribute change event.
   * @param event The TopologyDataModelEvent.
   */
  public void pipeAttributesChanged(TopologyDataModelEvent event);

  /**
   * A data error was encountered.
   * @param error A String description of the error.
   */
  public void dataError(String error);
}
