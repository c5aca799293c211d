package com.rendato.spectrum.app.topo.common.hierarchy;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>ClientHierarchyUpdate</code> encapsulates hierarchy data
 * that is updated by the Hierarchy Client Data Model.
 */
public class ClientHierarchyUpdate extends ClientDataUpdate  
{
    private static final long serialVersionUID = 1L;
    /**
     * Event Key
     */
    public static final String DATA_MODEL_NAME =
	"com.rendato.topo.HierarchyClientDataModel";

    // These cannot be final, readObject reassigns them.
    private List newDomains;
    private List removedDomains;
    /**
     * New models are held either in newModelList (list mode, newModels null) or in newModels (map
     * mode, set by enableMapForAdds); in the shown code only one of the two holds entries at a
     * time.
     */
    private ArrayList newModelList;
    private LinkedHashMap newModels;
    private LinkedHashMap removedModels;
    private ArrayList changedModels;
    
    /**
     * Default constructor
     */
    public ClientHierarchyUpdate()
    {
	super(DATA_MODEL_NAME);
        newModelList = new ArrayList();
	removedModels = new LinkedHashMap();
	changedModels = new ArrayList();
        newDomains = new ArrayList(5);
        removedDomains = new ArrayList(5);
    }
    
    /**
     * Clones this instance.
     *
     * @param cliUpd   Event to clone.
     */
    private ClientHierarchyUpdate(ClientHierarchyUpdate cliUpd)
    {
        super(cliUpd);
        // A clone always comes out in list mode. The map values are copied into a new list in
        // insertion order, and newModels stays null.
        if (cliUpd.newModels != null) {
            // We know sizes for sure should be same
            newModelList = new ArrayList(cliUpd.newModels.size());
            for (Iterator i = cliUpd.newModels.values().iterator(); i.hasNext(); ) {
                newModelList.add(i.next());
            }
        } else
            newModelList = new ArrayList(cliUpd.newModelList);
        // Copies the map so later adds or removes on either update do not affect the other. The
        // nodes themselves are shared.
        removedModels = new LinkedHashMap(cliUpd.removedModels.size());
        removedModels.putAll(cliUpd.removedModels);
        changedModels = new ArrayList(cliUpd.changedModels);
        // Shallow copy the domain objects into new lists
        newDomains= new ArrayList(cliUpd.newDomains.size());
        newDomains.addAll(cliUpd.newDomains);
        removedDomains= new ArrayList(cliUpd.removedDomains.size());
        removedDomains.addAll(cliUpd.removedDomains);
    }

    // Serialization handling for a HierarchyNode object; a missing
    // parent is written as -2147483648L
    private void writeNode(ObjectOutputStream out, Object obj) throws IOException
    {
	// The translated object must be a HierarchyNode, or a ClassCastException is thrown. Field
	// order here must match readNode exactly, since nothing else marks where one field ends.
	HierarchyNode node = (HierarchyNode) objTranslator.translate(0, obj);
        out.writeLong(node.mh.getModelHandle());
	if (null != node.parentMH) {
            out.writeLong(node.parentMH.getModelHandle());
	}
	else {
            // Sentinel for a null parent. readNode turns this value back into null, so a parent
            // whose handle equals it would not survive the round trip.
            out.writeLong(-2147483648L);
        }
        out.writeObject(node.secString);
        out.writeInt(node.mtype);
        out.writeBoolean(node.allowsChildren);
        out.writeObject(node.folderData);
        out.writeLong(node.serviceID);
        out.writeLong(node.parentHash);
        out.writeLong(node.pathHash);
    }

    /**
     * Accepts the LinkedHashMap removedModels. Writing the values in insertion order lets readMap
     * rebuild the same order.
     */
    private void writeMap(ObjectOutputStream out, HashMap map) throws IOException
    {
        out.writeInt(map.size());
        for (Iterator iter = map.values().iterator(); iter.hasNext(); ) {
            writeNode(out, iter.next());
	}
    }

    private void writeList(ObjectOutputStream out, List list) throws IOException
    {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++)
            out.writeObject(list.get(i));        
    }

    private void writeNodeList(ObjectOutputStream out, List list) throws IOException
    {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeNode(out, list.get(i));
	}
    }

    /**
     * There is no defaultWriteObject. The stream holds only these five counted sections, in this
     * order, and readObject reads them in the same order. In map mode the values of newModels are
     * written in the place of newModelList.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        writeNodeList(out, (newModels != null) ? new ArrayList(newModels.values()) : newModelList);
	writeMap(out, removedModels);
	writeNodeList(out, changedModels);
        writeList(out, newDomains);
        writeList(out, removedDomains);        
    }

    private Object readNode(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
        CsModelHandle mh = new CsModelHandle(in.readLong());
        CsModelHandle parent = null;
        long parentMH = in.readLong();
	if (parentMH != -2147483648L) {
            parent = new CsModelHandle(parentMH);
	}
        HierarchyNode node = new HierarchyNode(mh, parent);
        node.secString = (String) in.readObject();
        node.mtype = in.readInt();
        node.allowsChildren = in.readBoolean();
        node.folderData = (FolderNodeData) in.readObject();
        node.serviceID = in.readLong();
        node.parentHash = in.readLong();
        node.pathHash = in.readLong();
	return node;
    }

    private LinkedHashMap readMap(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	int count = in.readInt();
	// Each node is both key and value, as in addRemovedModel, so lookups use HierarchyNode
	// equality.
	LinkedHashMap map = new LinkedHashMap(count);

	for (int i = 0; i < count; i++) {
	    Object node = readNode(in);
	    map.put(node, node);
	}

	return map;
    }

    private ArrayList readNodeList(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	int count = in.readInt();
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        ArrayList list = new ArrayList(count);

	for (int i = 0; i < count; i++) {
	    list.add(readNode(in));
	}

	return list;
    }

    private List readList(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
	int count = in.readInt();
        List list = new ArrayList(count);

	for (int i = 0; i < count; i++) {
	    list.add(in.readObject());
	}
        
	return list;
    }
    
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException
    {
	// newModels stays null after deserialization, so the result is in list mode.
	newModelList = readNodeList(in);
        removedModels = readMap(in);
	changedModels = readNodeList(in);
        newDomains = readList(in);
        removedDomains = readList(in);
    }
    
    /**
     * Clone this object.
     * 
     * @return  This same data update object, cloned.
     */
    public Object clone()
    {
        return new ClientHierarchyUpdate(this);
    }

    public void ensureCapacityForAdds(int capacity) {
        if (newModels != null)
            newModelList.ensureCapacity(capacity);
    }

    /**
     * Switches to map mode so that repeated adds of an equal node collapse into one entry. Entries
     * already in the list move into the map, and duplicates merge. A second call does nothing.
     */
    public void enableMapForAdds() {
        if (newModels == null) {
            newModels = new LinkedHashMap();
            for (int i = 0; i < newModelList.size(); i++) {
		Object o = newModelList.get(i);
                newModels.put(o, o);
            }
            newModelList.clear(); // to avoid dangling references
        }
    }
    
    public void addNewDomain(HierarchyDomain node) { 
        newDomains.add(node); 
    }
    
    public void addRemovedDomain(HierarchyDomain node) { 
        removedDomains.add(node); 
    }
    
    public List<HierarchyDomain> getNewDomainList() { 
        return newDomains; 
    }
    
    public List<HierarchyDomain> getRemovedDomainList() { 
        return removedDomains; 
    }
    
    /**
     * Add an object to signify that a new node in the hierarchy has
     * been activated (ie. exists).  
     * 
     * @param node New node in hierarchy.
     */
    public void addNewModel(Object node)
    {
        // In map mode an equal node replaces the stored value. In list mode duplicates are kept.
        if (newModels != null)
            newModels.put(node, node);
        else 
            newModelList.add(node);
    }

    public boolean removeNewModel(Object node)
    {
        // True only if the node was present and removed. An empty collection returns false without
        // searching.
        if (newModels != null)      
          return (newModels.size() > 0 && newModels.remove(node) != null);
        else 
          return (newModelList.size() > 0 && newModelList.remove(node));
    }    
    
    /**
     * Return the number of new models
     */
    public int getNewModelSize()
    {
        return (newModels != null) ? newModels.size() : newModelList.size();
    }
    
    /**
     * Return the list of new models.
     *
     * @return  List of new models.
     */
    public List getNewModelList() 
    { 
        return newModelList; 
    }

    /**
     * Return the map of new models.
     *
     * @return  Map of new models.
     */
    public Map getNewModels() 
    { 
        return newModels; 
    }

    /**
     * Add an object to signify an existing node in the hierarchy has
     * been deleted.
     * 
     * @param node Node that has been deleted from the hierarchy.
     */
    public void addRemovedModel(Object node)
    {
	// Re-adding an equal node (same mh, parent and service ID) replaces the stored node but keeps
	// its original position.
	removedModels.put(node, node);	
    }

    public boolean removeRemovedModel(Object node)
    {
	return (removedModels.size() > 0 && removedModels.remove(node) != null);
    }

    public boolean isRemovedModel(Object node)
    {
	// Relies on each stored value being the node itself, so a present non-null node never maps to
	// null.
	return removedModels.get(node) != null;
    }

    /**
     * Return the list of removed (deleted) models.
     *
     * @return  List of deleted models.
     */
    public List getRemovedModelList()
    {
	// Returns a copy, so changes to it do not affect this update. getChangedModelList and the
	// domain getters return the live lists instead.
	return(new ArrayList(removedModels.values()));
    }

    /**
     * Add an object to signify a node in the hierarchy has some attribute
     * that has changed on it (ie. label) but still exists in the hierarchy.
     *
     * @param node Node that has been changed.
     */
    public void addChangedModel(Object node)
    {
	changedModels.add(node);
    }

    /**
     * Return the list of changed models.
     *
     * @return List of changed models.
     */
    public List getChangedModelList()
    {
	return(changedModels);
    }

    // Determine if a data element is in the event.
    private boolean hasData()
    {
	// In map mode only the map is counted; in list mode only the list is counted.
	return (((newModels != null && newModels.size() != 0) ||
		 (newModels == null && newModelList.size() != 0)) ||
		removedModels.size() != 0 || 
		changedModels.size() != 0 ||
                newDomains.size() != 0 ||
                removedDomains.size() != 0);
    }

    public void clear()
    {
	// If we are clearing an initial data event (status 1) that has
	// data, set the status to 2.
	if (getStatus() == 1 && hasData()) {
	    setStatus(2);
	}

	// MAGIC NUMBER: If size is greater than 50, just
	// drop and reinitialize.  This in order not to hold
	// on to a big list that may have just had a large change
	// on it.
        
        if (removedModels.size() > 50)
            removedModels = new LinkedHashMap();
        if (changedModels.size() > 50)
            changedModels = new ArrayList();
        if (newModelList.size() > 50)
            newModelList = new ArrayList();
        // Dropping the map returns the update to list mode.
        newModels = null;
        newModelList.clear();
	removedModels.clear();
	changedModels.clear();
        // The domain lists have no size limit and are always cleared in place.
        newDomains.clear();
        removedDomains.clear();
        
        // wake up any threads waiting on this event.
        synchronized(this) {
            notifyAll();
        }
    }
    
    public boolean empty()
    {
	return(!hasData());
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        Iterator     iter = null;
        
        // Any status other than 1 is labelled UPDATE.
        buf.append("Client Hierarchy Update " +
                   ((getStatus() == 1) ? "INITIAL_DATA" : "UPDATE") + 
                   ":\nNew Models:\n");
        if (newModels != null) {
            for (iter = newModels.values().iterator(); iter.hasNext(); ) {
                buf.append(iter.next());
                buf.append('\n');
            }
        } else {
            for (iter = newModelList.iterator(); iter.hasNext(); ) {
                buf.append(iter.next());
                buf.append('\n');
            }
        }
        buf.append("Removed Models:\n");
        for (iter = removedModels.values().iterator(); iter.hasNext(); ) {
            buf.append(iter.next());
            buf.append('\n');
        }
        buf.append("Changed Models:\n");
        for (iter = changedModels.iterator(); iter.hasNext(); ) {
            buf.append(iter.next());
            buf.append('\n');
        }
        buf.append("New Domains:\n");
        for (iter = newDomains.iterator(); iter.hasNext(); ) {
            buf.append(iter.next());
            buf.append('\n');
        }
        buf.append("Removed Domains:\n");
        for (iter = removedDomains.iterator(); iter.hasNext(); ) {
            buf.append(iter.next());
            buf.append('\n');
        }        
        return buf.toString();
    }

}
