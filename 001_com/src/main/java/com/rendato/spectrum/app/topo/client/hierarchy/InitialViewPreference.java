/*
 * A user preference that records where the hierarchy view was left: the path to a node and the
 * name of a contents tab, stored as XML. setPath records a TreePath, without its root, as pairs of
 * node class name and id, and uses fixed strings for the three special folders. fromXml rebuilds
 * ids whose type depends on the stored class name. matchesPath compares a live path against these
 * pairs, and getLastNodeID turns a special-folder string back into that folder's user object.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * A user preference specific for the hierarchy application
 */
public class InitialViewPreference implements XmlValueObject {

	/**
	 * The unique name of this preference value.
	 */
	public static final String NAME = "initial-view";
	
    /**
     * Short tag names keep the stored XML small: path item, class name, id and contents tab name.
     */
    private static final String PATH_ITEM_TAG = "pi";
    private static final String NAME_TAG = "n";
    private static final String ID_TAG = "id";
    private static final String TAB_NAME_TAG = "ctn";
    
    /**
     * One step of the saved path: the node's class name and an id whose type depends on that
     * class.
     */
    private static class PathElem {
    	
    	String className;
    	Object id;
    	
    	PathElem(String className, Object id) {
    		this.className = className;
    		this.id = id;
    	}
    	
    	public String toString() {
    		return className + "@" + id.toString();
    	}
    }
    
    /**
     * Holds every node of the path except the root, in order from the top down.
     */
    private List<PathElem> pathList = new ArrayList<PathElem>();
    private String contentsTabName;
    
    /**
     * Items are appended without clearing pathList first, so calling this on a filled instance
     * extends the path.
     */
    public void fromXml(Element element) {
        contentsTabName = element.getChildTextNormalize(TAB_NAME_TAG);
        
        List<Element> list = element.getChildren(PATH_ITEM_TAG);
    	for(int i = 0; list != null && i < list.size(); i++) {
    		Element node = list.get(i);
    		String className = node.getChildTextNormalize(NAME_TAG);
    		String idStr = node.getChildTextNormalize(ID_TAG);
    	    	
    		Object id = null;
	    	try {
				// Long.decode accepts decimal or 0x-prefixed hex, so "0x1A" and "26" both give 26;
				// model nodes wrap that value in a handle and domain nodes keep it as a Long.
				if(ModelHierarchyTreeNode.class.getName().equals(className)) {
	    			id = new CsModelHandle(Long.decode(idStr).longValue());
	    		} else if(DomainHierarchyTreeNode.class.getName().equals(className)) {
	    			id = Long.decode(idStr);
	    		} else if(FolderHierarchyTreeNode.class.getName().equals(className)) {
	    	    	// The three special folders are stored by fixed name strings rather than ids;
	    	    	// other folder ids go through generateUserObject.
	    	    	if(idStr.equals("com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName")||
						idStr.equals("com.rendato.spectrum.app.topo.client.hierarchy.FavoritesFolderName") ||
						idStr.equals("com.rendato.spectrum.app.topo.client.hierarchy.CollectionHierarchyFolderName")) {
						id = idStr;
					} else { 
						id = FolderHierarchyTreeNode.generateUserObject(idStr);
					}
	    		} else if(CollectionTreeNode.class.getName().equals(className)) {
	    			id = idStr;
	    		} else {
	    			// Items of an unknown class get no id and are skipped, which shortens the
	    			// restored path.
	    			System.out.println("InitialViewPreference: unknown node class name: " + className);
	    		}
	    		// A null id, such as one rejected by generateUserObject, drops that item.
	    		if(id != null) {
	    			pathList.add(new PathElem(className,id));
	    		}
	        } catch(Throwable e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public Element toXml() {
        
    	Element root = new Element("p");
    	
    	// The tab element is written only when a tab name is set.
    	if(contentsTabName != null) {
	    	Element e = new Element(TAB_NAME_TAG);
	    	e.addContent(contentsTabName);
	    	root.addContent(e);
    	}
    	
    	for(int i = 0; i < pathList.size(); i++) {
    		PathElem pe = pathList.get(i);
    		
    		Element e = new Element(PATH_ITEM_TAG);
    		
    		Element n = new Element(NAME_TAG);
    		n.addContent(pe.className);
    		e.addContent(n);
    		
    		n = new Element(ID_TAG);
    		// The id is written with toString, so fromXml must be able to read that text back for
    		// the item's class.
    		n.addContent(pe.id.toString());
    		e.addContent(n);
    		
    		root.addContent(e);
    	}
    	
    	return root;
    }
    
    public String getContentsTabName() {
    	return contentsTabName;
    }
    
    public void setContentsTabName(String name) {
    	this.contentsTabName = name;
    }
    
	/**
	 * False until setPath records a path deeper than the root or fromXml reads at least one item.
	 */
	public boolean hasInitialView() {
		return pathList.size() > 0;
	}
    
    /**
     * @return a unique id of the last node in the tree
     * path.  For static nodes (Global Collections,
     * Collections, or Favorites), the user object of the
     * given folder is returned.  For other nodes, the
     * stored id of the node is returned.
     */
    public Object getLastNodeID(FolderHierarchyTreeNode favoritesFolder,
				FolderHierarchyTreeNode collHierFolder,
				FolderHierarchyTreeNode globalCollFolder) {
    	
    	Object id = null;
    	if(pathList.size() > 0) {
    		PathElem pe = pathList.get(pathList.size() - 1);
    		// A special-folder string is replaced by that folder's current user object; if the
    		// folder is null, a fresh Object is returned, which is equal to no other object.
    		if("com.rendato.spectrum.app.topo.client.hierarchy.FavoritesFolderName".equals(pe.id)) {
    			id = favoritesFolder != null ?
    					favoritesFolder.getUserObject() :
    					new Object();
			} else if("com.rendato.spectrum.app.topo.client.hierarchy.CollectionHierarchyFolderName".equals(pe.id)) {
				id = collHierFolder != null ?
						collHierFolder.getUserObject() : 
						new Object();
			} else if("com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName".equals(pe.id)) {
				id = globalCollFolder != null ?
						globalCollFolder.getUserObject() :
						new Object();
			} else {
				id = pe.id;
			}
    	}
    	return id;
    }
    
    public void setPath(TreePath path,
			FolderHierarchyTreeNode favoritesFolder,
    		FolderHierarchyTreeNode collHierFolder, 
    		FolderHierarchyTreeNode globalCollFolder) {
    	
    	// Cleared first, so a null path or a root-only path leaves the preference empty.
    	pathList.clear();
    	
    	if(path != null && path.getPathCount() > 1) {
    		// Starts at 1 to skip the root; a path root, A, B gives two entries.
    		for(int i = 1; i < path.getPathCount(); i++) {
    			DefaultMutableTreeNode n =
    					(DefaultMutableTreeNode)path.getPathComponent(i);
    			
    			Object id = null;
    			// Special folders are matched by identity, not by equality.
    			if(n == favoritesFolder) {
    				id = "com.rendato.spectrum.app.topo.client.hierarchy.FavoritesFolderName";
    			} else if(n == collHierFolder) {
    				id = "com.rendato.spectrum.app.topo.client.hierarchy.CollectionHierarchyFolderName";
    			} else if(n == globalCollFolder) {
    				id = "com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName";
    			} else {
    				id = n.getUserObject();
    			}
    			pathList.add(new PathElem(n.getClass().getName(), id));
    		}
    	}
    }
    
    /**
     * @return true if the tree path matches the list of nodes stored in this preferences
     */
    public boolean matchesPath(TreePath path,
			FolderHierarchyTreeNode favoritesFolder,
    		FolderHierarchyTreeNode collHierFolder, 
    		FolderHierarchyTreeNode globalCollFolder) {
    	
    	// The path minus its root must have exactly as many nodes as are stored; for root, A, B,
    	// pathList must hold 2 entries.
    	boolean result = path != null && pathList.size() == path.getPathCount() - 1;
    	
    	if(result) {
	    	for(int i = 1; result && i < path.getPathCount(); i++) {
	    		DefaultMutableTreeNode n =
	    				(DefaultMutableTreeNode)path.getPathComponent(i);
	    		
	    		PathElem pe = pathList.get(i-1);
	    		
	    		// Class names must match exactly, so a subclass node at the same place does not
	    		// match.
	    		result = n.getClass().getName().equals(pe.className);
	    		
	    		if(result) {
		    		if(n == favoritesFolder) {
		    			result = "com.rendato.spectrum.app.topo.client.hierarchy.FavoritesFolderName".equals(pe.id);
		    		} else if(n == collHierFolder) {
		    			result = "com.rendato.spectrum.app.topo.client.hierarchy.CollectionHierarchyFolderName".equals(pe.id);
		    		} else if(n == globalCollFolder) {
		    			result = "com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName".equals(pe.id);
		    		} else {
		    			// Ordinary nodes match when the stored id equals the node's user object.
		    			result = pe.id.equals(n.getUserObject());
		    		}
	    		}
	    	}
    	}
    	
    	return result;
    }
    
    public String toString() {
    	// Builds a readable dump with one line per stored path item, then the tab name.
    	StringBuffer buf = new StringBuffer(100);
    	buf.append("Path List:\n");
	for(int i = 0; i < pathList.size(); i++) {
        	buf.append("  ");
        	buf.append(pathList.get(i));
		buf.append('\n');
    	}
        buf.append('\n');
    	buf.append("contentsTabName: ");
    	buf.append(contentsTabName);
        return buf.toString();
    }    
}
