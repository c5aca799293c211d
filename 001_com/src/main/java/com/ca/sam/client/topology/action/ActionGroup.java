/*
 * Empty marker interface; it declares no methods or constants.
 */
package com.ca.sam.client.topology.action;

public interface ActionGroup
{
}
