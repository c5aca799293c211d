/*
 * Tracks one selected node of the hierarchy tree as a render context and answers attribute queries
 * about it. The selection comes either directly through setContext, or from a saved XML path:
 * fromXml turns that path into user objects and getTreeNode resolves them against the tree model.
 * getAttrValue interprets each attribute ID from the node's type, its parent, and the optional
 * container and device overrides, and passes any other ID to the node itself. Resolution may
 * finish later: either a background model fetch is queued and its results are applied on the Swing
 * event thread, or a tree listener waits for the missing node to be inserted. In both cases
 * notifyValidContext is what finally marks the context valid.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.group.AlarmGroupTreeNode;
import com.rendato.spectrum.app.swing.tab.render.PersistableTabRenderContext;
import com.rendato.spectrum.app.topo.client.ContextTypeDefs;
import com.rendato.spectrum.app.topo.client.collections.ClientCollectionManager;
import com.rendato.spectrum.app.topo.client.render.ModelContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.ArrayUtils;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class ExplorerTabRenderContext extends PersistableTabRenderContext implements ModelContext {

    //model handle override set together with the context
    private CsModelHandle deviceMH;
    //container node override set together with the context
    private AttributeTreeNode containerNode;
    /**
     * Always the last component of currentTreePath when set through setContext or getTreeNode;
     * every attribute query without an explicit node is answered against it.
     */
    private AttributeTreeNode currentTreeNode;
    private TreePath currentTreePath;
    /**
     * Alarm table model taken from the selected node. setContext clears it and fills it only for
     * alarm group nodes; getTreeNode fills it for top-level and domain nodes. It is returned as-is
     * for ALARM_TABLE.
     */
    private Object alarmTable;

    /**
     * Registered only by getTreeNode, and only when a saved path could not be resolved and no
     * model fetch was queued. It retries the resolution each time nodes are inserted.
     */
    private class ContextTreeListener implements TreeModelListener {
        Object[] objPath;
        HierarchyTreeModel treeModel; 
        
        ContextTreeListener(HierarchyTreeModel treeModel, Object[] objPath) {
            this.objPath = objPath;
            this.treeModel=treeModel;
        }
        
        public void treeNodesChanged(TreeModelEvent e) {
        }

        public void treeNodesRemoved(TreeModelEvent e) {
        }

        public void treeStructureChanged(TreeModelEvent e) {
        }

        /**
         * Looks for the node holding the last saved object, first among the inserted children and
         * then along the event's parent path. Only on a hit does it re-run getTreeNode, with
         * listener registration off so no second listener is added. It unregisters itself once
         * that retry returns a node, so an unrelated insertion leaves it listening.
         */
        public void treeNodesInserted(TreeModelEvent e) {
            Object nodeObj=objPath[objPath.length-1];
            TreePath selectPath=null;
            TreeNode parent=(TreeNode)e.getTreePath().getLastPathComponent();
            Object[] comp=e.getChildren();
            AttributeTreeNode foundNode=null;
            for(int i=0; i < comp.length; i++) {
                AttributeTreeNode node=(AttributeTreeNode)comp[i];
                if(nodeObj.equals(node.getUserObject())) {
                    foundNode=node;
                    break;
                }
            }
            if(foundNode==null) {
                comp=e.getPath();
                for(int i=0; i < comp.length; i++) {
                    AttributeTreeNode node=(AttributeTreeNode)comp[i];
                    if(nodeObj.equals(node.getUserObject())) {
                        foundNode=node;
                        break;
                    }
                }
            }
            if(foundNode!=null) {  //found the node we were originally looking for
                AttributeTreeNode n=getTreeNode(treeModel, objPath, false);
                if(n!=null) {  //non-null means getContext was successful the second time
                    treeModel.removeTreeModelListener(this);
                }
            }
        }
    }

    public ExplorerTabRenderContext(ApplicationContext context) {
        super(context);
    }

    /**
     * Copies only the tree path. The one-argument setContext clears the container and device
     * overrides, and the alarm table is rebuilt only for alarm group nodes, so those values are
     * not carried over from the other context.
     */
    public ExplorerTabRenderContext(ExplorerTabRenderContext other) {
        super(other.getApplicationContext());
        setContext(other.currentTreePath);
    }

    public Object getAttrValue(int attrID) {
        return getAttrValue(currentTreeNode, attrID);
    }

    /**
     * A node counts as a model only if it is a ModelTreeNode whose user object is a non-null
     * CsModelHandle with a nonzero domain ID. Folders, domains, collections and handles whose
     * domain is 0 all return false.
     */
    private boolean isAModelNode(TreeNode tn) {
        boolean modelNode=false;
        if(tn instanceof ModelTreeNode) {
            Object userObj=((ModelTreeNode)tn).getUserObject();
            if(userObj instanceof CsModelHandle) {
                CsModelHandle mh=(CsModelHandle)userObj;
                modelNode=(!mh.isNull()) && (mh.getModelDomainID()!=0);
            }
        }
        return modelNode;
    }

    /**
     * When a container override is set it always wins, even over the node's real parent. An
     * override that is neither a model nor a folder gives null, and the actual parent is not
     * checked. Without an override, the node itself must be a model, and its parent must be a
     * model or a folder.
     */
    private AttributeTreeNode getParentNode(AttributeTreeNode atn) {
        AttributeTreeNode parentMHTN=null;
        if(containerNode!=null) {
            if(isAModelNode(containerNode) || containerNode instanceof FolderHierarchyTreeNode) {
                parentMHTN=containerNode;
            }
        } else {
            if(isAModelNode(atn) && 
                (isAModelNode(atn.getParent()) || atn.getParent() instanceof FolderHierarchyTreeNode)) {
                parentMHTN=(AttributeTreeNode)atn.getParent();
            }
        }
        return parentMHTN;
    }

    /**
     * Returns null for a null context. Otherwise the attribute ID chooses the rule, and any ID not
     * handled below goes to the node's own getValueByAttrID.
     */
    protected Object getAttrValue(Object currentContext, int attrID) {
        Object attributeValue=null;
        if(null == currentContext) {
            return attributeValue;
        }
        
        AttributeTreeNode atn=(AttributeTreeNode)currentContext;
        switch(attrID) {
            case AttributeID.MODEL_OBJECT: 
            case AttributeID.SELECTED_MH: {
                // Checked in order: a model hierarchy node's own handle; then a raw handle user
                // object, which must have a nonzero domain; then, for a collection node, the
                // collection's home. If the collection has no home, the first duplicate handle is
                // used.
                if(atn instanceof ModelHierarchyTreeNode) {
                    attributeValue=((ModelHierarchyTreeNode)atn).getMH();
                } else if(atn.getUserObject() instanceof CsModelHandle) {
                    CsModelHandle modelHandle=(CsModelHandle)atn.getUserObject();
                    if((modelHandle!=null) && (!modelHandle.isNull()) && (modelHandle.getModelDomainID()!=0)) {
                        attributeValue=modelHandle;
                    }
                } else if(atn instanceof CollectionTreeNode) {
                    // if a collection folder, then get a home mh
                    try {
                        // A lookup failure is printed and leaves the value null; callers cannot
                        // tell it apart from an empty collection.
                        ClientCollectionManager collMan=(ClientCollectionManager)
                            ContextFactory.getContextObject("com.rendato.topo.CollectionManager", 
                                                            "global", 
                                                            getApplicationContext());
                        CustomCollection c=collMan.getCollection((String)atn.getUserObject());
                        if(c!=null) {
                            CsModelHandle mh = c.getHome();
                            if(mh==null) {
                                CsModelHandle[] dups = c.getDuplicateMHs();
                                if(dups.length>0) { mh = dups[0]; }
                            }

                            //mh can be null if collection is empty
                            attributeValue = mh;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Returns the domain ID as a Long, taken from a model handle, a domain node's user
            // object, or a collection's home. Unlike the selected-handle case, there is no
            // fallback to a duplicate handle here.
            case AttributeID.DOMAIN_ID: {
                if(atn.getUserObject() instanceof CsModelHandle) {
                    CsModelHandle mh=(CsModelHandle)atn.getUserObject();
                    if(!mh.isNull()) {
                        attributeValue=new Long(mh.getModelDomainID());
                    }
                } else if(atn instanceof DomainHierarchyTreeNode) {
                    attributeValue=atn.getUserObject();
                } else if(atn instanceof CollectionTreeNode) {
                    // if a collection folder, then get a home LH
                    try {
                        ClientCollectionManager collMan=(ClientCollectionManager)
                            ContextFactory.getContextObject("com.rendato.topo.CollectionManager", 
                                                            "global", 
                                                            getApplicationContext());
                        CustomCollection c=collMan.getCollection((String)atn.getUserObject());
                        CsModelHandle mh=null;
                        if((c!=null) && ((mh=c.getHome())!=null)) {
                            attributeValue=new Long(mh.getModelDomainID());
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    
                }
                break;
            }
            // A non-null device override is returned before the node is inspected at all.
            case AttributeID.DEVICE_MH: {
                if(deviceMH!=null) {
                    attributeValue=deviceMH;
                    break;
                } else {

                // Otherwise the node is a device only if it is a model, its class is not 5, its
                // parent (or the container override) is neither a top-level nor a domain node, and
                // it has no children. Example: a leaf model under a user folder yields its handle,
                // while the same model directly under a domain node yields null.
                if(isAModelNode(atn)) {
                    Integer modelClass = (Integer)((ModelTreeNode)atn).getValueByAttrID(AttributeID.MODEL_CLASS);
                    AttributeTreeNode parent = (containerNode != null) ? containerNode :
                        (AttributeTreeNode)atn.getParent();
                    if((modelClass!= null) && modelClass.intValue()==5) {
                        break;
                    } else if(parent instanceof TopLevelHierarchyTreeNode ||
                        parent instanceof DomainHierarchyTreeNode ||
                        atn.getChildCount()!=0) {
                        break;
                    } else {
                        attributeValue=atn.getUserObject();
                    }
                }
                }
                break;
            }
        case AttributeID.SELECTED_SEC: {
            // Only model and folder nodes report a security string; for any other node type the
            // value stays null.
            if ( isAModelNode(atn) || atn instanceof FolderHierarchyTreeNode ) {
                attributeValue = atn.getValueByAttrID( AttributeID.SECURITY_STRING );
            }
            break;
            } 
            case AttributeID.CONTAINER_MH:
            case AttributeID.CONTAINER_SEC: {
                // Both attributes use the same parent from getParentNode. The attribute ID only
                // decides whether its security string or its user object is returned.
                AttributeTreeNode parentMHTN=getParentNode(atn);
                if(parentMHTN!=null) {
                    if(AttributeID.CONTAINER_SEC==attrID) {
                        attributeValue=parentMHTN.getValueByAttrID(AttributeID.SECURITY_STRING); //fully qualified class name
                    } else if(AttributeID.CONTAINER_MH==attrID)
                    {
                        attributeValue=parentMHTN.getUserObject();
                    }
                }
                break;
            }
            case AttributeID.ALARM_TABLE: {
                attributeValue = alarmTable;
                break;
            }
            // If the node resolves as a device through the DEVICE_MH rule, the type of its
            // container override (or its parent) is reported instead of its own type.
            case AttributeID.CONTEXT_TYPE: {
                // overall context type
                AttributeTreeNode node = atn;
                if(getAttrValue(atn, AttributeID.DEVICE_MH)!=null) {
                    if(containerNode!=null) {
                    node = containerNode;
                    } else {
                        //else get parent's context type
                        node=(AttributeTreeNode)atn.getParent();
                    }
                }
                
                // The order of these checks matters. Top-level, domain and collection nodes are
                // recognised before the general case, where any remaining non-model node is
                // reported as a folder.
                if(node instanceof TopLevelHierarchyTreeNode) {
                    attributeValue = ContextTypeDefs.MYSPECTRUM;
                } else if(node instanceof DomainHierarchyTreeNode) {
                    attributeValue = ContextTypeDefs.LANDSCAPE;
                } else if(node instanceof CollectionTreeNode) {
                    attributeValue = ContextTypeDefs.GCFOLDER;
                } else if(!isAModelNode(node)) {
                    attributeValue = ContextTypeDefs.FOLDER;
                } else {
                    // it is a model
                    Integer mtype = (Integer)node.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                    // A missing model type reads as 0. Whatever the value, the switch below only
                    // has a default branch, so every model node gets MODEL.
                    int mtypeID = mtype!=null ? mtype.intValue() : 0;
                    switch(mtypeID) {
                        // FIXME:  need real logic to indentify a model type
                        default: {
                            attributeValue=ContextTypeDefs.MODEL;
                        }
                    }
                }
                break;
            }
            case AttributeID.CONTAINER_TREE_PATH: {  
                AttributeTreeNode node = atn;
                
                // use the parent's tree path if the node is the object under drag-and-drop
                if(getAttrValue(currentContext, AttributeID.DEVICE_MH)!=null) {
                    AttributeTreeNode parentMHTN=getParentNode(atn);
                    if(parentMHTN!=null) {
                        node=parentMHTN;
                        attributeValue = node.getTreePath();
                    }
               } else {

                    attributeValue = node.getTreePath();
               }
                break;
            }
        
            case AttributeID.FOLDER_OBJECT: {
                if( atn instanceof FolderHierarchyTreeNode){
                    attributeValue=atn.getUserObject();
                }
                break;
            }
            // Gives the collection name for a collection node itself, or for a model hierarchy
            // node whose direct parent is a collection node. Deeper descendants of a collection
            // node get null.
            case AttributeID.GCFOLDER_NAME: {
                CollectionTreeNode gcNode = null;
                if (atn instanceof CollectionTreeNode) {
                    gcNode = (CollectionTreeNode) atn;
                }
                else if (atn instanceof ModelHierarchyTreeNode) { 
                    // if a model under a collection node then it returns this node
                    AttributeTreeNode parentNode = (AttributeTreeNode) atn.getParent();
                    if (parentNode instanceof CollectionTreeNode) {
                        gcNode = (CollectionTreeNode) parentNode;
                    }
                }
                if (gcNode != null) {
                    attributeValue = gcNode.getName();
                }

                break;
            }
            default:
                attributeValue=atn.getValueByAttrID(attrID);
        }
        return attributeValue;
    }

    /**
     * Every call replaces both overrides and clears the alarm table, so passing nulls drops
     * earlier overrides.
     */
    public void setContext(TreePath newContext, AttributeTreeNode containerNode, CsModelHandle deviceMH) {
        // set override attributes
        this.deviceMH = deviceMH;
        this.containerNode = containerNode;
        this.alarmTable = null;
        
        ArrayList newContextList=new ArrayList();
        currentTreeNode=null;

        currentTreePath=newContext;

        // A null path marks the context invalid, with an empty string form and an empty context
        // list. A non-null path puts its last node in the list as the only entry.
        if(currentTreePath!=null) {
            currentTreeNode=(AttributeTreeNode)currentTreePath.getLastPathComponent();
            newContextList.add(currentTreeNode);
            setValid(true);
            stringRep = currentTreeNode.toString();
            
            // set the alarm table of the context
            if(currentTreeNode instanceof AlarmGroupTreeNode) {
                AlarmGroupTreeNode agtn = (AlarmGroupTreeNode)currentTreeNode;
                alarmTable = agtn.getAlarmTableModel();
            }
        } else {
            setValid(false);
            stringRep="";
        }

        setContextList(newContextList);
    }
    
    /**
     * Shorthand that clears both overrides.
     */
    public void setContext(TreePath newContext) {
        setContext(newContext, null, (CsModelHandle) null);
    }

    public AttributeTreeNode getContext(){
        return currentTreeNode;
    }

    public TreePath getCurrentTreePath() {
        return currentTreePath;
    }
    

    /**
     * Compares the first objPath.length components of the path with the saved objects, using
     * equals on each node's user object. A longer path is cut to that length. Example: saved
     * objects [top, lh, mh] against a four-node path whose first three nodes match gives a
     * three-node path; a shorter path or any mismatch gives null.
     */
    private TreePath getMatchingPath(Object[] objPath, TreePath path) {
        Object[] nodeObjs=null;
        if(path.getPathCount()>=objPath.length) {
            nodeObjs=new Object[objPath.length];
            for(int i=0; i < objPath.length; i++) {
                AttributeTreeNode node=(AttributeTreeNode)path.getPathComponent(i);   
                if(objPath[i].equals(node.getUserObject())) {
                    nodeObjs[i]=node;
                } else {
                    nodeObjs=null;
                    break;
                }                
            }
        }
        return (nodeObjs!=null) ? new TreePath(nodeObjs) : null;
    }

    /**
     * Uses the first candidate path, among those the tree model lists for the last saved object,
     * whose prefix matches the saved objects; the break after a match stops the search there. If
     * no path matches, currentTreeNode keeps its earlier value and that value is returned.
     */
    private AttributeTreeNode getTreeNode(HierarchyTreeModel treeModel, Object[] objPath, boolean addListener) {
        Object nodeObj=objPath[objPath.length-1];
        boolean valid=false;
        boolean pending=false;
        TreePath[] paths=treeModel.getTreePaths(nodeObj);
        TreePath path;
        for(int i=0; (paths!=null) && (i < paths.length); i++) {
            path=getMatchingPath(objPath, paths[i]);
            if(path==null) {
                continue;
            }
           
            currentTreeNode=(AttributeTreeNode)path.getLastPathComponent();
            currentTreePath=path;                
            // Top-level and domain nodes need no model data, so they supply their alarm table and
            // are valid right away.
            if(currentTreeNode instanceof TopLevelHierarchyTreeNode) {
                stringRep=currentTreeNode.toString();
                alarmTable=((TopLevelHierarchyTreeNode)currentTreeNode).getAlarmTableModel();
                valid=true;
            } else if(currentTreeNode instanceof DomainHierarchyTreeNode) {
                stringRep=currentTreeNode.toString();
                alarmTable=((DomainHierarchyTreeNode)currentTreeNode).getAlarmTableModel();
                valid=true;
            } else {
                AttributeTreeNode atn=currentTreeNode; 
                // collect the nodes with model handle along the tree path
                ArrayList mhList = new ArrayList(currentTreePath.getPathCount());
                ArrayList nodeList = new ArrayList(currentTreePath.getPathCount());
                AttributeColumnMap attrColumnMap=atn.getAttrColumnMap();
                TreeNode tn;
                // Collects the model nodes along the path, root first, keeping handles and nodes
                // in parallel lists. The results applied on the event thread are paired with these
                // nodes by index, so getModels must return them in the same order as mhList.
                for(int j=0; j < currentTreePath.getPathCount(); j++) {
                    tn=(TreeNode)currentTreePath.getPathComponent(j);
                    if(isAModelNode(tn)) {
                        mhList.add(((ModelTreeNode)tn).getMH());
                        nodeList.add(tn);
                    }                 
                }
                if(mhList.size()>0) {
                    List attrList=attrColumnMap.getAttributeList();
                    // The attribute IDs come from the selected node's column map, and every model
                    // node on the path is refreshed with that same set.
                    final int[] attrIDs=ArrayUtils.asIntArray(attrList);
                    try {
                        final ModelRepository mr=(ModelRepository)ContextFactory.getContextObject(
                            "com.rendato.topo.ModelRepository", "global", getApplicationContext());
                        ThreadPool.addToGlobalQueue(new ThreadTask() {
                            public void performTask() {
                                final Model[] m=mr.getModels(mhList, attrIDs);
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        for(int i=0; i < m.length; i++) {
                                            ModelTreeNode n=(ModelTreeNode)nodeList.get(i);
                                            n.updateModelData(m[i], attrIDs);                            
                                        }
                                        stringRep = ExplorerTabRenderContext.this.currentTreeNode.toString();
                                        notifyValidContext();
                                    }
                                });
                            }
                            public String getName() {
                                return "ExplorerTabRenderContext.getTreeNode";
                            }
                        });
                        // Marking the fetch as pending stops the tree listener from being added
                        // below. Validity is signalled later by the event-thread callback.
                        pending=true;
                    } catch(Throwable e) {
                        e.printStackTrace();
                        
                    }
                } else {
                    stringRep = currentTreeNode.toString();
                    valid = true;                        
                }
            }
            break;
        }
        // In the asynchronous branch valid is still false here, but once the fetch is queued no
        // tree listener is registered.
        if(valid) {
            notifyValidContext();
        } else if(addListener && !pending) {
            treeModel.addTreeModelListener(new ContextTreeListener(treeModel, objPath));
        }
        
        return currentTreeNode;
    }

    /**
     * Sets valid and fires first, then clears the pane listeners, so each registered listener
     * hears about this resolution once.
     */
    private void notifyValidContext()
    {    
        setValid(true);
        fireValidContext();
        clearContextPaneListeners();
    }

    /**
     * Maps one saved element back to a tree user object. The top, gc and fav elements ignore their
     * text and take the object from the live tree model. An unknown element name gives null.
     */
    private Object fromXmlNodeObj(Element elem, HierarchyTreeModel treeModel) {   
        Object obj=null;
        String name=elem.getName();
        String s=elem.getTextNormalize();        
        // Long.decode throws on text that is not a number. That exception reaches the catch in
        // fromXml, and no path is resolved.
        if("mh".equals(name)) {
            // Long.decode also accepts a 0x prefix.
            obj=new CsModelHandle(Long.decode(s).longValue());
        } else if("lh".equals(name)) {
            obj=Long.decode(s);
        } else if("top".equals(name)) {
            obj=((AttributeTreeNode)treeModel.getRoot()).getUserObject();
        } else if("gc".equals(name)) {
            obj=treeModel.getGlobalCollectionFolder().getUserObject();
        } else if("fav".equals(name)) {
            obj=treeModel.getFavoritesFolder().getUserObject();
        } else if("c".equals(name)) {
            obj=s;
        } else if("uf".equals(name)) {
            obj=FolderHierarchyTreeNode.generateUserObject(s);
        }
        return obj;
    }
    
    /**
     * Clears the string form first, so it stays empty if nothing resolves.
     */
    public void fromXml(Element element) {
        stringRep="";
        try {
            HierarchyTreeModel treeModel=(HierarchyTreeModel)ContextFactory.constructContextObject(
                "com.rendato.topo.HierarchyTreeModel", "global", getApplicationContext());
            List children=element.getChildren();
            ArrayList childObjList=new ArrayList(children.size());
            Object o;
            for(Iterator iter=children.iterator(); iter.hasNext(); ) {
                Element childElem=(Element)iter.next();
                o=fromXmlNodeObj(childElem, treeModel);
                // One unrecognised element empties the whole list. A partial path could match the
                // wrong node, so nothing is resolved instead.
                if(o==null) {
                    childObjList.clear();
                    break;
                }
                childObjList.add(o);
            }
            if(childObjList.size()>0) {
                Object[] oa=new Object[childObjList.size()];
                // Listener registration is on here, so a path whose nodes are not loaded yet is
                // retried when they are inserted.
                getTreeNode(treeModel, childObjList.toArray(oa), true);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of fromXmlNodeObj. Model and domain nodes save their user object's text, top-level
     * nodes save no text, and the two special folders are recognised by identity. Any node
     * matching none of these gives null and is left out by toXml.
     */
    private Element toXmlTreeNode(AttributeTreeNode node, HierarchyTreeModel treeModel) {
        Element elem=null;
        if(isAModelNode(node)) {
            elem=new Element("mh");
            elem.setText(node.getUserObject().toString());
        }
        else if(node instanceof DomainHierarchyTreeNode) {
            elem=new Element("lh");
            elem.setText(node.getUserObject().toString());
        }
        else if(node instanceof TopLevelHierarchyTreeNode) {
            elem=new Element("top");
        }
        else if(node instanceof FolderHierarchyTreeNode) {
            if(node==treeModel.getGlobalCollectionFolder()) {
                elem=new Element("gc");
            }
            else if(node==treeModel.getFavoritesFolder()) {
                elem=new Element("fav");                
            }
            else {
                Object o=node.getUserObject();
                // A folder whose user object is an instance of the folder user object class is
                // saved as uf, to be rebuilt by generateUserObject. Any other folder is saved as
                // c, and its text is read back as a plain string.
                elem=new Element(
                    FolderHierarchyTreeNode.getUserObjectClass().isAssignableFrom(o.getClass())? "uf" : "c");
                elem.setText(o.toString());
            }
        }
        return elem;
    }
    
    /**
     * Writes each node from the root to the current node as a child of the etrc element. When
     * there is no current node, the exception is printed and the empty root element is returned.
     */
    public Element toXml() {
        Element root=new Element("etrc");
        try {
            HierarchyTreeModel treeModel=(HierarchyTreeModel)ContextFactory.constructContextObject(
                "com.rendato.topo.HierarchyTreeModel", "global", getApplicationContext());
            AttributeTreeNode node;
            Element e;
            // The path is taken again from the node itself rather than from currentTreePath, so
            // the saved path is the node's position in the tree at the moment of saving.
            TreePath path=currentTreeNode.getTreePath();
            for(int i=0; (path!=null) && (i<path.getPathCount()); i++) {
                node=(AttributeTreeNode)path.getPathComponent(i);
                e=toXmlTreeNode(node, treeModel);
                if(e!=null) {
                    root.addContent(e);
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        return root;
    }
}
