/*
 * Declares a public class with no fields and no methods.
 */
package com.ca.sam.client.topology.model;

public class DataModelFactory
{
}
