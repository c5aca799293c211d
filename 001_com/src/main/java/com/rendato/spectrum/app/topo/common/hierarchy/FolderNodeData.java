/*
 * Holds the display and placement attributes of a folder in the hierarchy, set once by the
 * constructor and read through public fields. ClientHierarchyUpdate writes a node's folderData
 * with standard object serialization, so every field that is not transient travels with the node.
 */
package com.rendato.spectrum.app.topo.common.hierarchy;

import java.io.Serializable;

public class FolderNodeData implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;
    
    public String  folderNodeClassName;
    public String  folderIconName;
    public String  folderName;
    public boolean isUnique;
    public boolean allowsChildren;
    public boolean expandByDefault;
    public int     position;
    public int     modelClass;

    // should not be serialized
    public transient long domainID;
    /**
     * Unlike the transient domainID above, domainName is serialized, so a copy read back from a
     * stream keeps its name but has domainID 0.
     */
    public String domainName;

    /**
     * domainID and domainName are not set here and stay 0 and null until assigned directly.
     */
    public FolderNodeData(String folderName,
			  String folderNodeClassName,
			  String folderIconName,
			  boolean isUnique,
			  int modelClass,
			  boolean allowsChildren,
			  int position,
                          boolean expandByDefault) {
	this.folderNodeClassName = folderNodeClassName;
	this.folderIconName = folderIconName;
	this.folderName = folderName;
	this.isUnique = isUnique;
	this.allowsChildren = allowsChildren;
	this.position = position;
        this.modelClass = modelClass;
        this.expandByDefault = expandByDefault;
    }

    public Object clone() {
	try {
	    // super.clone copies the fields shallowly, so the clone shares its String references with
	    // this object.
	    return (FolderNodeData)super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }

    public String toString() {
	return "folderName: " + folderName +
	    ", folderNodeClassName: " + folderNodeClassName +
	    ", folderIconName: " + folderIconName +
            ", domainName: " + domainName;
    }
}
