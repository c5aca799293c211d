/*
 * Collects a batch of association changes for the relation data model in four sets: new, removed,
 * updated, and no-association markers. Callers fill the sets through the add methods. Readers then
 * take list copies or use the has methods. empty() is true only when all four sets are empty.
 * Cloning and serialization both carry all four sets, and writeObject and readObject must handle
 * them in the same order.
 */
package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ClientAssociationUpdate extends ClientDataUpdate
                                     implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These raw HashSets deduplicate by the elements' equals and hashCode, so adding an equal
	 * Association twice keeps one entry.
	 */
	private HashSet newAssociations;
	private HashSet removedAssociations;
	private HashSet noAssociations;
	private HashSet updatedAssociations;

	public ClientAssociationUpdate() {
		// Registers the update under the relation data model name that ClientRelationConfig also
		// uses.
		super(ClientRelationConfig.RELATION_DATA_MODEL_NAME);
		this.newAssociations = new HashSet();
		this.removedAssociations = new HashSet();
		this.noAssociations = new HashSet();
		this.updatedAssociations = new HashSet();
	}
	/**
	 * HashSet.clone copies only the set, so the copy and the source share the same Association and
	 * NoAssociation objects but can add or remove entries independently.
	 */
	protected ClientAssociationUpdate(ClientAssociationUpdate from) {
		super(from);
		this.newAssociations = (HashSet)from.newAssociations.clone();
		this.removedAssociations = (HashSet)from.removedAssociations.clone();
		this.noAssociations = (HashSet)from.noAssociations.clone();
		this.updatedAssociations = (HashSet)from.updatedAssociations.clone();
	}
	public Object clone() {
		return new ClientAssociationUpdate(this);
	}
	public void addNoAssociation(NoAssociation na) {
	    noAssociations.add(na);
	}
	/**
	 * Each list getter returns a fresh ArrayList, so changing the list does not change this
	 * update; the element order follows the HashSet and is not defined.
	 */
	public List getNoAssociationList() {
		return new ArrayList(noAssociations);
	}
	public boolean hasNoAssociations() {
	    return !noAssociations.isEmpty();
	}
	public boolean hasNewAssociation(Association a) {
	    return newAssociations.contains(a);
	}
	public void addNewAssociation(Association a) {
	    newAssociations.add(a);
	}
	public boolean removeNewAssociation(Association a) {
	    return newAssociations.remove(a);
	}
	public boolean removedNewAssociation(Association a) {
	    return removedAssociations.contains(a);
	}
	public void addRemovedAssociation(Association a) {
	    removedAssociations.add(a);
	}
	public boolean removeRemovedAssociation(Association a) {
	    return removedAssociations.remove(a);
	}
	public void addUpdatedAssociation(Association a) {
        // HashSet.add leaves an existing equal element in place, so removing it first makes the
        // passed instance the one kept; an updated copy that equals a stored one replaces the old
        // data instead of being dropped.
        updatedAssociations.remove(a);
        updatedAssociations.add(a);
    }
	public List getNewAssociationList() {
		return new ArrayList(newAssociations);
	}
	public List getRemovedAssociationList() {
		return new ArrayList(removedAssociations);
	}
	public List getUpdatedAssociationList() {
	    return new ArrayList(updatedAssociations);
	}
	public boolean hasNewAssociations() {
	    return !newAssociations.isEmpty();
	}
	public boolean hasRemovedAssociations() {
	    return !removedAssociations.isEmpty();
	}
    public boolean hasUpdatedAssociations() {
        return !updatedAssociations.isEmpty();
    }
	/**
	 * True when at least one of the four sets holds an entry; empty() returns the inverse.
	 */
	public boolean hasAssociationConfigData() {
	    return hasNewAssociations()
	    	|| hasRemovedAssociations()
	    	|| hasUpdatedAssociations()
	        || !noAssociations.isEmpty();
	}
	public void clear() {
	    newAssociations.clear();
	    removedAssociations.clear();
	    updatedAssociations.clear();
	    noAssociations.clear();
	}
	public boolean empty() {
	    return !hasAssociationConfigData();
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
	    sb.append("Client Association Config Update:=================");
	    // Each section is printed only when its set has entries; an update with nothing in any set
	    // prints just the header and one EMPTY line.
	    if (empty()) {
	        sb.append("\n    EMPTY");
	    }
	    else {
	    	Iterator iter;
	    	Association next;
	    	if (!newAssociations.isEmpty()) {
	    		sb.append("\n    New Associations:\n");
	    		for(iter = newAssociations.iterator(); iter.hasNext(); ) {
		    		next = (Association)iter.next();
		    		sb.append(next.toString("        ")).append("\n");
		    	}
	    	}
	    	if (!removedAssociations.isEmpty()) {
	    		sb.append("\n    Removed Associations:\n");
	    		for(iter = removedAssociations.iterator(); iter.hasNext(); ) {
	    			next = (Association)iter.next();
	    			sb.append(next.toString("        ")).append("\n");
	    		}
	    	}
	    	if (!updatedAssociations.isEmpty()) {
	    		sb.append("\n    Updated Associations:\n");
	    		for(iter = updatedAssociations.iterator(); iter.hasNext(); ) {
	    			next = (Association)iter.next();
	    			sb.append(next.toString("        ")).append("\n");
	    		}
	    	}
	    	if (!noAssociations.isEmpty()) {
	    		sb.append("\n    No Associations:\n");
	    		for(iter = noAssociations.iterator(); iter.hasNext(); ) {
		    		// No-association entries are printed with their plain toString, so the indent
		    		// is appended by hand first.
		    		sb.append("        ");
	    			sb.append(iter.next().toString()).append("\n");
	    		}
	    	}
	    }
        return sb.toString();
	}
	
	
	/**
	 * Writes each set as a count followed by its elements, in the order new, removed, updated, no;
	 * no default field data is written here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.newAssociations.size());
		for(Iterator iter = newAssociations.iterator(); iter.hasNext(); ) {
			out.writeObject(iter.next());
		}
		out.writeInt(this.removedAssociations.size());
		for(Iterator iter = removedAssociations.iterator(); iter.hasNext(); ) {
			out.writeObject(iter.next());
		}
		out.writeInt(this.updatedAssociations.size());
		for(Iterator iter = updatedAssociations.iterator(); iter.hasNext(); ) {
			out.writeObject(iter.next());
		}
		out.writeInt(this.noAssociations.size());
		for(Iterator iter = noAssociations.iterator(); iter.hasNext(); ) {
			out.writeObject(iter.next());
		}
	}
	/**
	 * Reads the sets in exactly the order writeObject wrote them. The sets are created here
	 * because this class's constructor does not run during deserialization, so without these
	 * assignments the fields would stay null. Each set is sized from its stored count.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int newSize = in.readInt();
		this.newAssociations = new HashSet(newSize);
		for(int i = 0; i < newSize; ++i) {
			newAssociations.add(in.readObject());
		}
		int remSize = in.readInt();
		this.removedAssociations = new HashSet(remSize);
		for(int i = 0; i < remSize; ++i) {
			removedAssociations.add(in.readObject());
		}
		int updSize = in.readInt();
		this.updatedAssociations = new HashSet(updSize);
		for(int i = 0; i < updSize; ++i) {
			updatedAssociations.add(in.readObject());
		}
		int noSize = in.readInt();
		this.noAssociations = new HashSet(noSize);
		for(int i = 0; i < noSize; ++i) {
			noAssociations.add(in.readObject());
		}
		
	}
}
