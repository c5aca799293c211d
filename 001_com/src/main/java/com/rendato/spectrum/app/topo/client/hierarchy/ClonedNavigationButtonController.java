package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.context.ContextPaneListener;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathListener;
import com.rendato.spectrum.app.topo.client.util.ExpandTreePathListener;
import com.rendato.spectrum.app.topo.client.util.GetNavigationControllerListener;
import com.rendato.spectrum.app.topo.client.util.GetTopologyPathListener;
import com.rendato.spectrum.app.topo.client.util.GetTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.GetTreePathsListener;
import com.rendato.spectrum.app.topo.client.util.GetTreePathsMessage;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.ArrayUtils;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Handles the context features for the Explorer when cloned.
 * 
 * This is different from the NavigationButtonController since we have additional code
 * for working with Model objects, TopologyMessages, and utilize the ExplorerTabRenderContext.
 * 
 * We also dont register ContextPaneListener here since the window without context panel does
 * not live in the same window (although code structure is similar).
 * 
 * We register to the static message bus since we're separate anyway.
 */
public class ClonedNavigationButtonController implements
        GetTreePathsListener,
        ExpandTreePathListener,
        ExpandTopologyPathListener,
        GetTopologyPathListener,
        GetNavigationControllerListener,
        ContextPaneListener
{
    private NavigationButtonController  m_navBtnController;
    private ExplorerTabRenderContext    m_renderContext;
    private ModelRepository             m_modelRep;
    private ContextPaneListener         m_contextListener;
    private WindowPanel                 m_windowPanel;
    private JFrame                      m_frame;
    private WindowBus                   m_bus;
    /**
     * Reused by getTreePaths: target and flag are overwritten on each call.
     */
    private GetTreePathsMessage         m_reusableGTPMsg = new GetTreePathsMessage(null);
    /**
     * Reused by getTopologyPath: the handle is overwritten on each call.
     */
    private GetTopologyPathMessage      m_reusableGTopoPMsg = new GetTopologyPathMessage();
    
    /**
     * Constructor.
     * @param appContext The application frame's application context.
     */
    public ClonedNavigationButtonController(ApplicationContext appContext, ContextPaneListener contextListener, WindowPanel windowPanel, Window w)
    {
        super();
        m_contextListener = contextListener;
        m_windowPanel = windowPanel;
        // Only a JFrame gets title updates.
        if(w instanceof JFrame) {
            m_frame = (JFrame)w;
        }
        
        try {
            m_modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
            
            // Init the window bus as needed (here we rely on the explorer render context being ready)
            // Note that we should be both a ContextPaneListener and a message listener
            TabRenderContext trc = contextListener.getCurrentContext();
            // For any other context type, m_navBtnController and m_renderContext stay null and
            // nothing is registered on the bus.
            if(trc instanceof ExplorerTabRenderContext) {
                m_navBtnController = new NavigationButtonController();
                m_navBtnController.init(w);
                
                // Init renderContext and currentTreePath
                ExplorerTabRenderContext etrc = (ExplorerTabRenderContext)trc;
                // This controller's own context, built from etrc; setContext later changes only
                // this one.
                m_renderContext = new ExplorerTabRenderContext(etrc);
                // If the source is not yet valid, the current path is set later by the
                // setValidContext callback.
                if(etrc.isValid()) {
                    m_navBtnController.setCurrentTreePath(etrc.getCurrentTreePath());
                } else {
                    etrc.addContextPaneListener(this);
                }
                
                // Init window bus
                WindowBus bus = WindowBus.getBus(w);
                bus.registerStaticMessageListener(this);
                m_bus = bus;
            }
        } catch(Throwable t){
            t.printStackTrace();
        }
    }
    
    /** 
     * Clean up after use (i.e., unregister listeners)
     */
    public void dispose() {
        // Unregister from the bus this controller registered with.
        if(m_bus != null) {
            WindowBus bus = m_bus;
            bus.unregisterMessageListener(this);
            m_bus = null;
        }
        if(m_navBtnController != null) {
            m_navBtnController.dispose();
        }
        m_windowPanel = null;
        m_frame = null;
    }
    
    /**
     * Return a CsModelHandle suitable for setting on render context
     * @param comp A component.
     * @return The Object handle, typically a CsModelHandle, null if none.
     */
    private CsModelHandle getFocusMH(Object comp) {
        CsModelHandle mh = null;
        if(comp instanceof ModelTreeNode) {
            Object userObj = ((ModelTreeNode)comp).getUserObject();
            if(userObj instanceof CsModelHandle) {
                mh = (CsModelHandle)userObj;
            } 
        }
        return mh;
    }
    
    /** 
     * In cases where viewing objects from a cache, the common service may have no SNMP data for an object.
     * In this case, this code returns true.  Note that it is perfectly reasonable that all attributes could
     * have null values if the object is a Custom Collection with no entries (typicall for the global collection).
     *  
     */
    private boolean allValuesNull(ModelTreeNode mtn) {
        boolean result = true;
        for(int i = 0; i < mtn.size(); i++) {
            if(mtn.getAt(i) != null) {
                result = false;
                break;
            }
        }
        return result;
    }
    
    /**
     * equivalent to changeContextNoDelay with the addition of updating the title
     */
    private void setContext(TreePath nodePath, AttributeTreeNode containerNode, CsModelHandle focusMH) {
        // The render context is updated before the listener is told, and the listener receives
        // this same object.
        m_renderContext.setContext(nodePath,containerNode, focusMH);
        m_contextListener.changeContextNoDelay(m_renderContext);
        
        // Update the status bar
        m_navBtnController.setCurrentTreePath(nodePath);
        
        // Update title
        if(m_frame != null) {
            // The title is built only after the context change.
            m_frame.setTitle(m_windowPanel.getWindowLabel() + " - " + m_windowPanel.getDetailLabel());
        }
    }
    
    /**
     * Change the context to the provided tree path.
     * Note that the context update is async, although the TreePath update is sync.
     * @param nodePath The TreePath to change.
     */
    public boolean expandTreePath(final TreePath nodePath) {
        return expandTreePathWithFocusNode(nodePath, null);
    }
    
    /**
     * Change the context to the provided tree path and optional focus node path.
     * Note that the context update is async, although the TreePath update is sync.
     * @param nodePath The TreePath to change.
     * @param focusNode The optional focus node path
     */
    public boolean expandTreePathWithFocusNode(final TreePath nodePath, Object focusNode) {
        // A null or empty path returns false; any other path returns true, even when the update
        // finishes later.
        if(nodePath == null || nodePath.getPathCount() == 0) {
            return false;
        }
        
        // Determine which ModelTreeNodes reference unique model handles.
        // For each unique model handle, fetch a fresh Model.
        
        final boolean result = true;
        // If focusNode is not null, its the selected node in a JTree / JTreetable.
        // Otherwise we have a ModelHierarchyTreeNode Object (like in the OnStartTool)
        AttributeTreeNode containerNode=null; 
        CsModelHandle focusMH=null;
        // Only with a focus node is the last path component used as container; otherwise both stay
        // null.
        if(focusNode != null) {
            focusMH = getFocusMH(focusNode);
            containerNode = (AttributeTreeNode)nodePath.getLastPathComponent();
        } 
        final AttributeTreeNode finalContainerNode = containerNode;
        final CsModelHandle finalFocusMH = focusMH;
        
        // Create two parallel arrays for model handles and their ModelTreeNode
        final ArrayList mhList = new ArrayList(nodePath.getPathCount());
        final ArrayList nodeList = new ArrayList(nodePath.getPathCount());
        final AttributeColumnMap[] attrColumnMap = new AttributeColumnMap[1];
        attrColumnMap[0] = null;
        for(int i = 0; i < nodePath.getPathCount(); i++) {
            final Object c = nodePath.getPathComponent(i);
            // Only ModelHierarchyTreeNodes with a model handle are considered.
            if(c instanceof ModelHierarchyTreeNode) {
                ModelTreeNode mtn = (ModelTreeNode)c;
                // After the loop, this holds the map of the last ModelHierarchyTreeNode in the
                // path, and its attribute list is used for every refreshed node.
                attrColumnMap[0] = mtn.getAttrColumnMap();
                if(mtn.getMH() != null) {
                    // A node is refreshed when its value count differs from its column count, or
                    // when all its values are null.
                    if(mtn.size() != attrColumnMap[0].size() || allValuesNull(mtn)) { 
                        // Empty nodes (like ones returned by OnStartTool)
                        mhList.add(mtn.getMH());
                        nodeList.add(mtn);
                    }
                }
            }
        }
        
        // If an invalid state exists, query the server for an update before setting the
        // render context. 
        final List attrList;
        final int [] attrIDs;
        if(mhList.size() > 0) {
            attrList = attrColumnMap[0].getAttributeList();
            
            // Convert list of Integers to array of ints
            attrIDs = ArrayUtils.asIntArray(attrList);
            
            // Do update in background thread
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    // Runs off the Swing thread. m[i] is paired with nodeList.get(i), so models
                    // must come back in mhList order.
                    final Model [] m = m_modelRep.getModels(mhList, attrIDs);
                    
                    // Setting the model handle onto the nodes requires Swing Event Dispatch Thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            for(int i = 0; i < m.length; i++) {
                                ModelTreeNode mtn = (ModelTreeNode)nodeList.get(i);
                                mtn.updateModelData(m[i], attrIDs);
                            }
                            
                            // The context is set only after the node data has been updated.
                            setContext(nodePath, finalContainerNode, finalFocusMH);
                        }
                    });
                }
                
                public String getName(){
                    return "ClonedNavigationButtonController.expandTreePathWithFocusNode";
                }
            });
        } else {
            // Nothing to refresh, so the context is set synchronously.
            setContext(nodePath, finalContainerNode, finalFocusMH);
        }
        return result;
    }

    /**
     * Get the tree paths for the target.
     * @param targetMH The target model handle.
     * @param onlySelectedPath TRUE if just the selected node's path is required.
     * @return The tree paths.
     */
    public TreePath [] getTreePaths(CsModelHandle targetMH, boolean onlySelectedPath) {
        // The selected tree path check depends on the render context and 
        // thus requires that the render context be initialized first before this method can be called.
        TreePath [] treePaths = null;
        
        // First look for tree path in the managed node tree
        m_reusableGTPMsg.setTargetMH(targetMH);
        // Always asks for all paths; the selection filter is applied locally below.
        m_reusableGTPMsg.setOnlySelectedPath(false);
        List rsp = WindowBus.broadcast(null, m_reusableGTPMsg); 
        if(rsp != null && rsp.size() > 0) {
            // The first response should take.
            treePaths = (TreePath [])rsp.get(0);
            if(onlySelectedPath && treePaths != null && treePaths.length > 0) {
                // Only send paths of current selection
                TreePath currentTreePath = m_renderContext.getCurrentTreePath();
                if(currentTreePath != null) {
                    TreePath newSelectedPath = null;
                    for(int i = 0; i < treePaths.length; i++) {
                        TreePath next = treePaths[i];
                        TreePath parent = next.getParentPath();
                        // Keeps the first path whose parent is the current path or one of its
                        // ancestors. For example, with current /A/B/C, candidate /A/B/X matches
                        // because /A/B is an ancestor.
                        if(parent != null && parent.isDescendant(currentTreePath)) {
                            newSelectedPath = next;
                            break;
                        }
                    }
                    if(newSelectedPath != null) {
                        treePaths = new TreePath [] { newSelectedPath };
                    } else {
                        // No match, or no current path, gives null rather than the full list.
                        treePaths = null;
                    }
                } else {
                    treePaths = null;
                }
            }
        }
        
        return treePaths;
    }
    
    /**
     * Get the tree path for the topology object.
     * @param handle The topology object handle.
     * @return The tree path, or null if none.
     */
    public TreePath getTopologyPath(Object handle) {
        TreePath path = null;
        
        // First look for tree path in the managed node tree
        m_reusableGTopoPMsg.setHandle(handle);
        List rsp = WindowBus.broadcast(null, m_reusableGTopoPMsg); 
        if(rsp != null && rsp.size() > 0) {
            // The first response should take.
            path = (TreePath)rsp.get(0);
        }
        return path;
    }
    
    /**
     * Change the context to the provided Topology Object.
     * Note we could use the Common Service, however since the cloned versions will
     * always be used online, we leverage TopologyMessages, where the Objects are normally resolved from
     * a local topologyCache.
     * 
     * @return true if handled
     */
    public boolean expandTopologyPath(Object handle) {
        boolean result = false;
        
        // First look for tree path via the TopologyMessage
        TreePath path = getTopologyPath(handle);
        if(path != null) {
            // If successful path not null, path contains the the path to the object.
            result = expandTreePath(path);
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.topo.client.util.GetNavigationControllerListener#getNavigationController()
     */
    public NavigationButtonController getNavigationController() {
        return m_navBtnController;
    }
    
    /*
     * @see com.rendato.spectrum.app.swing.context.ContextPaneListener#changeContextNoDelay(com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
     * I.e., change context without scheduling ViewMgr update.
     */
    public void changeContextNoDelay(TabRenderContext renderContext) {
    }

    /**
     * This routine is part of ContextPaneListener so we can listen for the first set of valid data.
     * I.e., we implement ContextPaneListener so that we can attach ourselves onto the contextListener.
     * @see com.rendato.spectrum.app.swing.context.ContextPaneListener#setValidContext(com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
     */
    public void setValidContext(TabRenderContext renderContext) {
        // Reached once the source context becomes valid; the context is assumed to be an
        // ExplorerTabRenderContext.
        ExplorerTabRenderContext etrc = (ExplorerTabRenderContext)renderContext;
        m_navBtnController.setCurrentTreePath(etrc.getCurrentTreePath());
    }

    /** Unused ...
     * see com.rendato.spectrum.app.swing.context.ContextPaneListener#contextChanged(com.rendato.spectrum.app.swing.tab.render.TabRenderContext, java.lang.String)
     */
    public void contextChanged(TabRenderContext renderContext, String tabToSelect) {                        
    }

    /** Unused ...
     * @see com.rendato.spectrum.app.swing.context.ContextPaneListener#getCurrentContext()
     */
    public TabRenderContext getCurrentContext() {
        return null;
    }
    
    /** Unused ...
     * @see com.rendato.spectrum.app.swing.context.ContextPaneListener#updateCurrentContext()                         
     */
    public void updateCurrentContext() {    
    }

    /** Unused ...
     * @see com.rendato.spectrum.app.swing.context.ContextPaneListener#tabChanged(java.lang.String, com.rendato.spectrum.app.swing.tab.render.TabRenderContext)
     */
    public void tabChanged(String tabName, TabRenderContext renderContext) {
    }

}
