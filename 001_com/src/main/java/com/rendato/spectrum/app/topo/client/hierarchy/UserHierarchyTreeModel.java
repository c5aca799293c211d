/*
 * Builds a Swing tree of the topology hierarchy as seen by the user or group named in a preference
 * manager. The constructor takes the column map and needed attributes from the global
 * HierarchyTreeModel, sets a top-level root and looks up the model repository; start then fills
 * the tree. When the preference resolves to the logged-in user, start copies domain and folder
 * nodes from the global model straight away. Otherwise a pool thread obtains a per-user or
 * per-group security manager and fetches the hierarchy over HTTP, then applies it on the Swing
 * event thread. The started flag, read on both threads, lets a stop that happens during the fetch
 * still release that security manager.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.security.ClientUserSecurityManager;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.hierarchy.ClientHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyDomain;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.preferences.PreferenceLevel;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.net.URLEncoder;
import java.util.HashSet;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A hierarchy tree model that shows the hierarchy as seen by a given user or group.
 */
public class UserHierarchyTreeModel extends AbstractHierarchyTreeModel implements ContextObject
{
    private static final long serialVersionUID = 1L;
 
    // request parameter holding the preference manager to use when constructed from the context.
    public static final String PREF_MGR_PARAMETER_NAME = UserHierarchyTreeModel.class.getName()
            + ".prefMgr";
    
    /**
     * Key under which the static block registers this class with ContextFactory.
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.topo.UserHierarchyTreeModel";
    
    public static final String ATTRIBUTE_SCOPE = "session";
    
    /**
     * Starts true and is cleared only by start; it picks between copying the global model and the
     * remote fetch, and decides whether stop releases the security manager.
     */
    private boolean isLocalUser = true;
    
    /**
     * Set by start and cleared by stop; the event-thread tasks queued after the background fetch
     * read it to choose between populating the tree and releasing resources.
     */
    private boolean started = false;    
    
    /**
     * Set on the pool thread in initializeContainerHier; stop passes the same name to
     * stopContextObject so the matching security manager object is stopped.
     */
    private String secContextName; //the context name for the user security manager.

    /**
     * Global hierarchy model; it supplies the shared column map and needed attributes, and in the
     * local-user case it is also the source of the nodes copied into this tree.
     */
    private HierarchyTreeModel hierBEModel;
    
    /**
     * Runs when the class is loaded, so ContextFactory can create this model by ATTRIBUTE_NAME
     * through the (context, id) constructor.
     */
    static
    {
        ContextFactory.registerContextObject(ATTRIBUTE_NAME, UserHierarchyTreeModel.class);
    }
    
    /**
     * Constructor used by the context factory.
     */
    public UserHierarchyTreeModel(ApplicationContext context, String id)
            throws ContextException
    {
        // The id is ignored; the preference manager comes from request scope, and a null there
        // makes the next constructor fall back to the global one.
        this(context, (PreferenceManager) context.getObject(PREF_MGR_PARAMETER_NAME,
                "request"));
    }
    
    public UserHierarchyTreeModel(ApplicationContext context, PreferenceManager prefManager)
            throws ContextException
    {
        super(context);
        
        // fall back to the global preference manager when none was given
        if (prefManager == null)
        {
            prefManager = (PreferenceManager) ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager",
                    "global", appContext);
        }
        
        this.prefManager = prefManager;
        // The global model must be obtained before the root is created, because the root and every
        // copied node are built with its attrColumnMap.
        hierBEModel = (HierarchyTreeModel)ContextFactory.constructContextObject("com.rendato.topo.HierarchyTreeModel", 
                "global", appContext);
        
        attrColumnMap = hierBEModel.getAttrColumnMap();
        needTheseAttributes = hierBEModel.needTheseAttributes;
        // The root starts with null values and no children; start adds the domains and folders
        // beneath it.
        TreeNode top = new TopLevelHierarchyTreeNode(null, null, attrColumnMap, this);
        this.setRoot(top);
      
        modelRepository = (ModelRepository) ContextFactory.getContextObject(
                "com.rendato.topo.ModelRepository", "global",
                appContext);
    }

    /**
     * May take either of two paths; the remote path returns at once and finishes the tree later on
     * the event thread.
     */
    @Override
    public void start(final ApplicationContext context) throws ContextException
    {
        this.appContext = context;
        started = true;
        
    	// A null preference name means the logged-in user. For example, a USER level naming "ops"
    	// while "admin" is logged in, or any GROUP level, selects the remote path; USER with a
    	// null name stays local.
    	String localUserName = context.getParameter("user.name", "request");
    	PreferenceLevel prefLevel = prefManager.getPreferenceLevel();
        String prefUserName = prefManager.getUserOrGroupName();
        if (prefUserName == null)
        {
            prefUserName = localUserName;
        }
    	
        if ((prefLevel == PreferenceLevel.USER && !localUserName.equals(prefUserName))
                        || prefLevel == PreferenceLevel.GROUP)
        {
            isLocalUser = false;
        }
        
        if (isLocalUser)
        {
            // The local path uses the global security manager, which stop leaves alone because
            // isLocalUser is still true.
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", 
                    "global", context);
                   
            initializeRoot((DefaultMutableTreeNode)getRoot(), userSec);            
           
            TreeNode hierRoot = (TreeNode)hierBEModel.getRoot();
            // Only domain nodes and ordinary folders are copied; the favorites, global collection
            // and collection hierarchy folders of the global model are skipped. Each copy is
            // appended at the end, keeping the global order.
            for (int i = 0; i < hierRoot.getChildCount(); i++)
            {
                TreeNode n = hierRoot.getChildAt(i);
                if (n instanceof DomainHierarchyTreeNode)
                {
                    DomainHierarchyTreeNode dn = (DomainHierarchyTreeNode)n;
                    // A domain node's user object is its numeric id; together with DOMAIN_NAME it
                    // rebuilds the domain through createDomainTreeNode, so this tree owns new
                    // nodes instead of sharing the global ones.
                    Number id = (Number)dn.getUserObject(); 
                    String name = (String)dn.getValueByAttrID(AttributeID.DOMAIN_NAME);
                    MutableTreeNode newDom = createDomainTreeNode(new HierarchyDomain(id.longValue(), name));
                    // The children are cloned before insertNodeInto attaches the new subtree, so
                    // the whole subtree is added to the tree at once.
                    cloneChildren(dn, newDom);
                    insertNodeInto(newDom, (AttributeTreeNode)root, root.getChildCount());
                }
                else if (n instanceof FolderHierarchyTreeNode &&
                    n != hierBEModel.getFavoritesFolder() && 
                    n != hierBEModel.getGlobalCollectionFolder() && 
                    n != hierBEModel.getCollectionHierarchyFolder())
                {
                    FolderHierarchyTreeNode fn = (FolderHierarchyTreeNode)n;
                    FolderHierarchyTreeNode newFN = 
                        new FolderHierarchyTreeNode((String)fn.getValueByAttrID(AttributeID.MODEL_NAME), 
                                fn.getUserObject(), attrColumnMap, this);
                    newFN.setIcon(fn.getIcon());
                    cloneChildren(fn, newFN);
                    insertNodeInto(newFN, (AttributeTreeNode)root, root.getChildCount());
                }
            }                
            
            initializeGlobalCollFolder();
        }
        else
        {
            // The remote path does HTTP work, so it runs on the global thread pool rather than the
            // calling thread; getName only labels the task.
            ThreadPool.addToGlobalQueue(new ThreadTask()
            {
                public void performTask()
                {
                    initializeContainerHier(context);
                }

                public String getName()
                {
                    return "UserHierarchyTreeModel.start";
                }

            });
        }
    }

    /**
     * Clones the children of from and inserts them under to
     * Only MHs are cloned
     */
    private void cloneChildren(MutableTreeNode from, MutableTreeNode to)
    {
        // Recurses depth-first, keeping only ModelHierarchyTreeNode children. It uses the raw
        // insert because the target subtree is not yet attached to the tree.
        for (int i = 0; i < from.getChildCount(); i++)
        {
            Object n = from.getChildAt(i);
            if (n instanceof ModelHierarchyTreeNode)
            {
                ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)n;
                Number modelClass = (Number)mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
                // A child whose MODEL_CLASS is absent or 5 is copied, wrapping the same getMH()
                // value; any other value, for example 3, drops that child and its whole subtree.
                if (modelClass == null || modelClass.intValue() == 5)
                {
                    //its an MH so clone it
                    ModelHierarchyTreeNode newNode = new ModelHierarchyTreeNode(mtn.getMH(), attrColumnMap, this);
                    cloneChildren(mtn, newNode);                    
                    to.insert(newNode, to.getChildCount());
                }
            }
        }
        
    }
    
    public boolean isStarted()
    {
        return started;
    }

    /**
     * Clears started first so pending event-thread tasks see it. Only the remote case releases the
     * security manager: the interest count taken in initializeContainerHier is decremented, its
     * context object is stopped, and the reference is dropped.
     */
    @Override
    public void stop()
    {
        started = false;
        if (!isLocalUser && userSec != null)
        {            
            ((ClientUserSecurityManager) userSec).decInterestCount();
            ContextFactory.stopContextObject(secContextName,
                        "global", appContext);
            userSec = null;
        }
        
        super.stop();
           
        appContext = null;        
    }

    public UserSecurityManager getUserSecManager()
    {
        return userSec;
    }

    /**
     * Runs on a pool thread. It re-reads the preference name and level, and passes true to
     * generateContextName unless the level is GROUP.
     */
    private void initializeContainerHier(ApplicationContext context)
    {
        try
        {
            String prefUserName = prefManager.getUserOrGroupName();
            PreferenceLevel prefLevel = prefManager.getPreferenceLevel();
            
            if (prefUserName == null)
            {
                prefUserName = context.getParameter("user.name", "request");
            }
            
            secContextName = ClientUserSecurityManager.generateContextName(prefUserName, prefLevel != PreferenceLevel.GROUP);
        
            ClientUserSecurityManager cUserSec = (ClientUserSecurityManager) 
                           ContextFactory.getContextObject(secContextName, "global", context);
               // This increment is paired with the decInterestCount call in stop.
               cUserSec.incInterestCount();
               userSec = cUserSec;
            
            // For example, the group name net\ops becomes net\\ops once backslashes are doubled (a
            // quote would become \"), then net%5C%5Cops after UTF-8 URL encoding, giving
            // topo/getContHier?group.name=net%5C%5Cops.
            String url = "topo/getContHier?";
            
            if (prefLevel == PreferenceLevel.GROUP)
            {
                url += "group.name=";
            }
            else
            {
                url += "user.name=";
            }
            String name = prefUserName.replaceAll("\\\\", "\\\\\\\\");
            name = name.replaceAll("\"", "\\\\\"");
            try
            {
                // If encoding throws, the escaped but unencoded name is appended.
                name = URLEncoder.encode(name, "UTF-8");
            }
            catch (Throwable t)
            {
                // do nothing, its ok
            }
            
            url += name;
            
            final ClientHierarchyUpdate update = (ClientHierarchyUpdate) HttpUtils.getObject(url, null, true);
            if (update != null)
            {
                // Tree changes are made on the event thread. If stop ran before userSec was
                // assigned on the pool thread, it released nothing, so stop is called again here
                // to release it.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (!started)
                        {
                            stop();
                        }
                        else
                        {
                            initializeRoot((DefaultMutableTreeNode)getRoot(), userSec);
                            addDomains(update.getNewDomainList(), null, false);
                            addModels(update.getNewModelList(), null, new HashSet<>(), false);
                            initializeGlobalCollFolder();
                        }
                    }
                });
            }
            else
            {
                // A null update or any failure, including a failed lookup, leaves the tree
                // unfilled but still releases the security manager if the model was stopped
                // meanwhile.
                releaseIfStopped();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            releaseIfStopped();
        }
    }

    /**
     * Queued on the event thread so the check of started and the call to stop run on the same
     * thread as the other tree updates.
     */
    private void releaseIfStopped()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (!started)
                {
                    stop();
                }
            }
        });
    }
      
}
