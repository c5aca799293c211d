package com.rendato.spectrum.app.topo.client.details;

/**
 * Implementation of the {@link SubViewDataModel} interface not tied
 * to any specific kind of management handle.  This data model is
 * sufficient to represent the <code>groups</code> sub-view.
 */
public class SubViewGroupDataModel extends AbstractSubViewDataModel {
}
