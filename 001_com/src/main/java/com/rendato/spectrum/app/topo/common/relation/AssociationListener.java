package com.rendato.spectrum.app.topo.common.relation;

/**
 * Listener interface for association changes.
 */
public interface AssociationListener {
  /**
   * Notifies about the addition of an association.
   */
  public void associationAdded(Association com);
  
  /**
   * Notifies about the removing of an association.
   */
  public void associationRemoved(Association com);
  
  /**
   * Notifies about the updating of an association.
   */
  public void associationUpdated(Association com,Integer updateType);
}
