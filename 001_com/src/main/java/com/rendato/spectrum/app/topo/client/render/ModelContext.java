package com.rendato.spectrum.app.topo.client.render;

/**
 * This interface defines a marker interface for model render context.
 */

public interface ModelContext 
{
}
