package com.ca.sam.common.topology;

import com.ca.sam.client.topology.model.GraphAttributes;

import org.xml.sax.Attributes;

/**
 * Receives layout data (graph attributes, nodes, edges and edge bend points) read from XML.
 */
public interface LayoutReader {
    void setLayoutAttrs( GraphAttributes ga);
    
    void addNodeFromXML( Attributes attrs);
    
    /**
     * Returns an untyped edge object. The bend point method also takes an Object, so the interface
     * names no edge class.
     */
    Object addEdgeFromXML( Attributes attrs);
    
    void addEdgeBendPointFromXML( Object edgeObject, Attributes attrs);
}
