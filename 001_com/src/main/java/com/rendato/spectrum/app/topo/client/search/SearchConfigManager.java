package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.SaveSearchRequest;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class SearchConfigManager extends ContextMappedTreeModel implements UserPrivilegeListener
{
    private static final long serialVersionUID = 1L;
    public static final String CUSTOM_APP_NAME = "console";  //Name of the sub-application that holds the custom search configuration
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = "com.rendato.topo.SearchConfigManager";
    
    public static String DEBUG_MODULE_NAME = "SearchConfigManager";
    private static String packageName = "com.rendato.spectrum.app.topo.client.search.";
    private static String PURGE_DELAY_PARAMETER_NAME = "com.rendato.topo.SearchConfigManager.PurgeDelay";
    private static final String defaultTableConfig = "table-searchresults-config";

    //Strings that define the custom search configuration XML tags and tag values
    private static final String SEARCH_CONFIG_TAG = "search-config",
                                SEARCH_GROUP_TAG = "search-group",
                                SEARCH_CRITERIA_ID_TAG = "search-criteria-id",
                                SEARCH_TITLE_TAG = "search-title",
                                TABLE_CONFIG_ID_TAG = "table-config-id",
                                CUSTOM_TOOLBAR_TAG = "custom-toolbar",
                                CUSTOM_SEARCH_DIALOG_TAG = "custom-search-dialog",
                                CUSTOM_SEARCH_ACTION_TAG = "custom-search-action",
                                DESCRIPTION_TAG = "description",
                                GROUP_TAG = "group",
                                PRIVILEGE_TAG = "privilege",
                                SEARCHES_TAG = "searches",
                                TITLE_TAG = "title";
    /**
     * The root node's name. makeSearchConfigElem writes it as the group of top-level nodes.
     */
    private static final String STR_GRP_ROOT_SUB_TAG = packageName + "rootnode.";

    private ApplicationContext appContext;
    private AttributeColumnMap attrColumnMap;
    /**
     * Identity keys, so each node object has its own entry. The value is the name of the group the
     * node waits for.
     */
    private IdentityHashMap<SearchTreeNode, String> lostNodeMap = new IdentityHashMap<SearchTreeNode, String>();  //The map to contain search nodes without a parent
    private Set<String> groupNames = new HashSet<String>();
    private UserSecurityManager userSec;
    private ClientSearchManager searchManager;
    private String dispSubAppName = null;

    public static String generateContextName(String subAppName)
    {
        // Null or empty gives the bare attribute name with no separator.
        if (null == subAppName || subAppName.length() < 1) {
            return SearchConfigManager.ATTRIBUTE_NAME;
        }
        // "topo" is stored under "sam": generateContextName("topo") returns ATTRIBUTE_NAME +
        // "@sam".
        subAppName = SearchConfigManager.getSearchSubAppName(subAppName);
        return SearchConfigManager.ATTRIBUTE_NAME + SEPARATOR + subAppName;
    }
    
    public static String getSearchSubAppName(String subAppName) {
        // Same fallback as generateContextName for null or empty names.
        if (null == subAppName || subAppName.length() < 1) {
            return SearchConfigManager.ATTRIBUTE_NAME;
        }
        if ("topo".equals(subAppName)) {
            subAppName = "sam";
        }
        return subAppName;
    }

    /** Needed for data restoring at the end of createSearchTree(). @see createAndAddSearch() */
    private IdentityHashMap<SearchTreeNode, String> noPrivMap = new IdentityHashMap<SearchTreeNode, String>();
    /** Needed for data restoring at the end of createSearchTree(). @see createAndAddSearch() */
    private Map<String, SearchTreeNode> searchNodeMap = new HashMap<String, SearchTreeNode>();

    private static final String SEPARATOR = "@";

    public SearchConfigManager(ApplicationContext appContext, String id) throws ContextException
    {
        super(appContext, id);
        this.attrColumnMap = new AttributeColumnMap();
        this.attrColumnMap.add(AttributeID.MODEL_NAME); //Add the name attribute once only
        // The text after "@" names the one sub-application to display. For example, an id ending
        // in "@sam" gives "sam". An id without "@" leaves it null, so all sub-applications are
        // shown.
        int sepIndex = id.indexOf(SEPARATOR);
        if (sepIndex != -1)
        {
            dispSubAppName = id.substring(sepIndex + 1);
        }

        setAsksAllowsChildren(true);
        // The root's name counts as a valid group, so nodes whose group tag names the root are
        // placed directly under it.
        groupNames.add(STR_GRP_ROOT_SUB_TAG);
        setRoot(new SearchTreeNode(STR_GRP_ROOT_SUB_TAG, null, null, attrColumnMap));

        try
        {
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", ATTRIBUTE_SCOPE, appContext);
            searchManager = (ClientSearchManager) ContextFactory.getContextObject("com.rendato.ClientSearchManager", ATTRIBUTE_SCOPE, appContext);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public String getContextScope()
    {
        return ATTRIBUTE_SCOPE;
    }

    public String getPurgeDelayParameterName()
    {
        return PURGE_DELAY_PARAMETER_NAME;
    }

    public void start(ApplicationContext context) throws ContextException
    {
        super.start(context);
        // Set before createSearchTree, which reads the sub-application names from it.
        this.appContext = context;
        createSearchTree();
    }

    /**
     * Return the common Attribute column map, used by all sub-applications.
     */
    public AttributeColumnMap getAttrColumnMap()
    {
        return this.attrColumnMap;
    }

    /** Get the default table configuration name. */
    public String getDefaultTableConfig()
    {
        return defaultTableConfig;
    }

    /** Has the Manage Search privilege? */
    public boolean hasManageSearchPriv()
    {
        return userSec.hasPrivilege(TopoPref.SAM_APP_TAG, "manage-find");
    }

    /**
     * Modify and save factory search, for configuration/privilege  
     * @param node
     * @param privName
     */
    public void modifyFactorySearch(SearchTreeNode node, String privName)
    {
        node.setPrivName(privName);
        String criteriaID = null;
        Element configElem = null;
        Element elem = null;

        if (node.getAllowsChildren())
        {
            configElem = new Element(SEARCH_GROUP_TAG);
            elem = new Element(TITLE_TAG);
            elem.setText(node.getName());
            configElem.addContent(elem);
            // For a group, the title serves as the criteria ID of the save request.
            criteriaID = node.getName();
        }
        else
        {
            SearchConfig config = node.getSearchConfig();
            configElem = new Element(SEARCH_CONFIG_TAG);
            elem = new Element(SEARCH_CRITERIA_ID_TAG);
            elem.setText(config.getSearchCriteria());
            configElem.addContent(elem);
            criteriaID = config.getSearchCriteria();
        }
        if (privName != null && privName.length() > 0)
        {
            elem = new Element(PRIVILEGE_TAG);
            Element nameElem = new Element("name");
            nameElem.setText(privName);
            elem.addContent(nameElem);
            configElem.addContent(elem);
        }

        // The element holds only the title or criteria ID plus the privilege, and no criteria XML
        // is sent. A null or empty privName writes no privilege element.
        SaveSearchRequest[] req = { new SaveSearchRequest(configElem, criteriaID, null) };
        searchManager.saveSearches(req);
    }

    /**
     * Modify a search node and save changes to server.
     * 
     * @param node The search node (SearchTreeNode) to modify.
     * @param title Search title
     * @param desc Description
     * @param criteriaXML Search criteria XML
     * @param privName Privilege name
     * @param parent New parent node
     */
    public void modifySearch(SearchTreeNode node, String title, String desc, String criteriaXML, String privName, SearchTreeNode parent)
    {
        SearchConfig config = node.getSearchConfig();
        // A null title, description or criteria XML keeps the old value. privName is always
        // replaced, so null clears it.
        if (title != null)
        {
            config.setLabelTag(title);
            node.setName(title);
        }
        if (criteriaXML != null)
        {
            config.setSearchCriteriaXML(criteriaXML);
        }
        if (desc != null)
        {
            node.setSearchDesc(desc);
        }
        node.setPrivName(privName);
        // parent must not be null when it differs from the current parent. The moved node is
        // appended as the last child.
        if (parent != node.getParent())
        {
            this.removeNodeFromParent(node);
            this.insertNodeInto(node, parent, parent.getChildCount());
        }
        else
        {
            this.nodeChanged(node);
        }
        //Modify server settings as well
        this.saveSearch(node);
    }

    /**
     * Return the search configuration XML element for the specified search node  
     * @param node
     * @return Search configuration element
     */
    public Element makeSearchConfigElem(SearchTreeNode node)
    {
        Element configElem = null;
        Element elem = null;

        if (node.getAllowsChildren())
        {
            configElem = new Element(SEARCH_GROUP_TAG);
            elem = new Element(TITLE_TAG);
            elem.setText(node.getName());
            configElem.addContent(elem);
        }
        else
        {
            SearchConfig config = node.getSearchConfig();
            configElem = new Element(SEARCH_CONFIG_TAG);
            elem = new Element(SEARCH_CRITERIA_ID_TAG);
            elem.setText(config.getSearchCriteria());
            configElem.addContent(elem);
            elem = new Element(SEARCH_TITLE_TAG);
            elem.setText(node.getName());
            configElem.addContent(elem);
            if (node.getActualSearchDesc() != null)
            {
                elem = new Element(DESCRIPTION_TAG);
                elem.setText(node.getActualSearchDesc());
                configElem.addContent(elem);
            }
            // Do not store default value.
            String tableConfig = config.getTableConfig();
            // Parsing defaults a missing table-config-id to defaultTableConfig, so leaving it out
            // still restores the same value.
            if (tableConfig != null && !tableConfig.equals(defaultTableConfig))
            {
                elem = new Element(TABLE_CONFIG_ID_TAG);
                elem.setText(tableConfig);
                configElem.addContent(elem);
            }
        }
        // Top-level nodes get the root's name here, which groupNames accepts when the tree is
        // rebuilt.
        if (node.getParent() != null)
        {
            elem = new Element(GROUP_TAG);
            elem.setText(((SearchTreeNode) node.getParent()).getName());
            configElem.addContent(elem);
        }

        String privName = node.getPrivName();
        if (privName != null && privName.length() > 0)
        {
            elem = new Element(PRIVILEGE_TAG);
            Element nameElem = new Element("name");
            nameElem.setText(privName);
            elem.addContent(nameElem);
            configElem.addContent(elem);
        }

        return configElem;
    }

    /**
     * Save a search configuration to server.   
     * 
     * @param node The search node (SearchTreeNode) to save.
     */
    private void saveSearch(SearchTreeNode node)
    {
        SearchConfig config = node.getSearchConfig();
        SaveSearchRequest[] req = { new SaveSearchRequest(makeSearchConfigElem(node), config.getSearchCriteria(), config.getSearchCriteriaXML()) };
        searchManager.saveSearches(req);
    }

    /**
     * Add a new search configuration and save to server.  The new search node
     * will be inserted into the tree.
     * 
     * @param title String: Search title
     * @param desc String: Description
     * @param tableConfig String:  Table configuration name (optional, if null the default is used)
     * @param criteriaXML String: The XML search criteria String
     * @param privName String: Name of the tree privilege
     * @param parent SearchTreeNode: The parent node to insert the new node
     * @return SearchTreeNode - The new search node that was added. 
     */
    public SearchTreeNode addNewSearch(String title, String desc, String tableConfig, String criteriaXML, String privName, SearchTreeNode parent)
    {
        // Generate new criteria ID
        String subAppName = CUSTOM_APP_NAME;
        // New searches always belong to the custom sub-application, with an ID of "search-"
        // followed by a fresh CsUniqueID.
        String criteriaID = "search-" + new CsUniqueID().toString();

        // Create new search configuration & node
        SearchConfig newConfig = new SearchConfig(subAppName, criteriaID, false);
        newConfig.setLabelTag(title);
        newConfig.setSearchCriteriaXML(criteriaXML);
        newConfig.setTableConfig(null == tableConfig ? this.getDefaultTableConfig() : tableConfig);

        SearchTreeNode searchNode = new SearchTreeNode(title, newConfig,
                                                       this.attrColumnMap);
        searchNode.setSearchDesc(desc);
        searchNode.setPrivName(privName);
        // Inserted before saving, because makeSearchConfigElem reads the parent to write the group
        // tag. parent must not be null.
        this.insertNodeInto(searchNode, parent, parent.getChildCount());

        // Save new search configuration to server
        this.saveSearch(searchNode);

        return searchNode;
    }

    /**
     * Save array of search changes to server 
     * @param req SaveSearchRequest[]
     */
    public void saveSearchChanges(SaveSearchRequest[] req)
    {
        searchManager.saveSearches(req);
    }

    /**
     * Return String representation of the manager, including parent to child hierarchy
     * 
     * @return String Return String representation of the manager
     */
    public String toString()
    {
        return super.toString(this.attrColumnMap);
    }

    /** Check if debug is enabled. */
    protected boolean debugOn()
    {
        // Needs one of the global debug levels and this module to be enabled.
        return ((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    /**
     * Parsing an application config.
     */
    private void parseSubApp(ApplicationContext subAppContext)
    {
        String subAppConfigName = subAppContext.getParameter("app-config-xml", "sub-application");

        // Without an app-config-xml parameter the sub-application contributes no searches.
        if (subAppConfigName == null)
        {
            return;
        }

        ApplicationConfig subAppConf = null;
        try
        {
            subAppConf = (ApplicationConfig) ContextFactory.getContextObject("com.rendato.util.config.applicationConfig", "sub-application", subAppContext);
        }
        catch (Throwable e)
        {
            // no configuration available for this sub-application
        }
        // A failed lookup is treated like a missing configuration.
        if (subAppConf == null)
        {
            return;
        }

        // parse search configurations
        Iterator<Element> groupIter = subAppConf.getElementIterator(SEARCH_GROUP_TAG);
        if (groupIter != null)
        {
            while (groupIter.hasNext())
            {
                Element searchGroup = groupIter.next();
                createAndAddGroup(searchGroup, (SearchTreeNode) this.root, subAppContext);
            }
        }

        // parse top-level search configurations
        Iterator<Element> confIter = subAppConf.getElementIterator(SEARCH_CONFIG_TAG);
        if (confIter != null)
        {
            while (confIter.hasNext())
            {
                Element searchConfig = confIter.next();
                // Top-level searches have no enclosing group, so only those with a group tag reach
                // the tree.
                createAndAddSearch(searchConfig, null, subAppContext);
            }
        }
    }

    /**
     * Iterate over the tree of the sub-applications and create the hierarchy based on the XML elements 
     * provided by those sub-applications.  The custom sub-application will be parsed last after all other
     * sub-applications have been parsed, to retain the designed tree element order.  
     */
    private void createSearchTree()
    {
        ApplicationContext customAppContext = null;
        String[] subApplications = appContext.getSubAppNames();
        for (int i = 0; i < subApplications.length; ++i)
        {
            // A null dispSubAppName parses every sub-application. Otherwise only the named one and
            // the custom one are parsed.
            if (dispSubAppName == null || dispSubAppName.equals(subApplications[i]) || CUSTOM_APP_NAME.equals(subApplications[i]))
            {
                ApplicationContext subAppContext = this.appContext.getSubAppContext(subApplications[i]);
                if (CUSTOM_APP_NAME.equals(subApplications[i]))
                {
                    // Deferring the custom sub-application means every factory node is already in
                    // searchNodeMap, so a custom entry with the same group title or criteria ID
                    // adds its privilege to that node instead of creating a second one.
                    customAppContext = subAppContext;
                }
                else
                {
                    parseSubApp(subAppContext);
                }
            }
        }

        // Parse custom search configuration last. (placed at end in tree structure)
        if (customAppContext != null)
        {
            parseSubApp(customAppContext);
        }

        // After all sub-apps have been parsed, insert the nodes whose parent group is now known.  
        // Processing iterations will continue in this loop as long as nodes were successfully inserted in the previous iteration.
        int nodeMapSize = lostNodeMap.size();
        // Passes repeat until the map is empty or a pass places nothing, because a node's parent
        // group may itself still be waiting here. Example: A is in the tree, B waits for A and C
        // waits for B. If C is visited before B, C is placed on the second pass. Starting
        // nodeMapSizePrev at -1 forces the first pass.
        for (int nodeMapSizePrev = -1; nodeMapSize > 0 && nodeMapSize != nodeMapSizePrev; nodeMapSize = lostNodeMap.size())
        {
            logIfDebug("lostNodeMap size = " + nodeMapSize);

            nodeMapSizePrev = nodeMapSize;
            Iterator<Map.Entry<SearchTreeNode, String>> iter = lostNodeMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<SearchTreeNode, String> entry = iter.next();
                SearchTreeNode treeNode = entry.getKey();
                String parentGroupName = entry.getValue();
                // Only granted group titles and the root name are in groupNames. A node waiting
                // for a hidden or unknown group stays in the map and is never shown.
                if (groupNames.contains(parentGroupName))
                {
                    SearchTreeNode parent = findParent(parentGroupName);
                    if (parent != null)
                    {
                        // Insert the node into the tree with the parent
                        logIfDebug("Inserting: " + treeNode + "  into: " + parent);
                        this.insertNodeInto(treeNode, parent, parent.getChildCount());
                        // Removing through the iterator drops the entry without breaking the
                        // ongoing iteration.
                        iter.remove();
                    }
                }
            }
        }

        if (this.debugOn())
        {
            log("Search nodes not placed in the hierarchy[" + lostNodeMap.size() + "]");
            for (SearchTreeNode node : lostNodeMap.keySet())
            {
                log((node.getAllowsChildren() ? " folder: " : "   node: ") + node + "  (in " + lostNodeMap.get(node) + ")");
            }
        }

        // searchNodeMap only serves the factory-node check while parsing. lostNodeMap and
        // noPrivMap are kept.
        searchNodeMap.clear(); // only needed while the tree is being built
    }

    /**
     * Find the parent SearchTreeNode by the group name. 
     * @param parentGroup Name of the parent group
     * @return SearchTreeNode if found, otherwise null
    */
    private SearchTreeNode findParent(String parentGroup)
    {
        SearchTreeNode parent = null;
        // Returns the first node with a matching name in breadth-first order, so with duplicate
        // names the shallowest wins. Nodes still in lostNodeMap or noPrivMap are not in the tree
        // and are not found. parentGroup must not be null.
        Enumeration<SearchTreeNode> e = (Enumeration) ((SearchTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            SearchTreeNode tn = (e.nextElement());
            if (parentGroup.equals(tn.getName()))
            {
                parent = tn;
                break;
            }
        }
        return parent;
    }

    /**
     * Checks whether user has a privilege with the specified name.
     * If the privName is null or zero-length, simply returns true.
     * If neither found, returns true. (The element will not be dropped)
     */
    private boolean hasPrivilege(String priv, String subAppName)
    {
        boolean result = true;
        String customScope = "custom";
        // Denies only when the privilege is defined in the sub-application scope or the "custom"
        // scope and the user holds it in neither. An unknown privilege name lets the element
        // through.
        if (priv != null && priv.length() > 0 &&
            (userSec.privilegeExists(subAppName, priv) ||
             userSec.privilegeExists(customScope, priv)) &&
            !userSec.hasPrivilege(subAppName, priv) &&
            !userSec.hasPrivilege(customScope, priv))
        {
            result = false;
        }

        return result;
    }

    /**
     * Parse and create the Search group.
     */
    private void createAndAddGroup(Element searchGroup, SearchTreeNode parent, ApplicationContext subAppContext)
    {
        Iterator<Element> children = searchGroup.getChildren().iterator();
        if (children != null)
        {
            String subApp = subAppContext.getSubAppName();
            String groupTitle = null;
            String parentGroup = null;
            String privName = null;
            Element searches = null;
            while (children.hasNext())
            {
                Element child = children.next();
                String childName = child.getName();
                if (TITLE_TAG.equals(childName))
                {
                    groupTitle = child.getTextNormalize();
                    logIfDebug("--- Found group: " + groupTitle);
                }
                else if (SEARCHES_TAG.equals(childName))
                {
                    searches = child;
                }
                else if (GROUP_TAG.equals(childName))
                {
                    // An explicit group tag overrides the enclosing group, so the node is placed
                    // later through lostNodeMap instead of under the caller's parent.
                    parent = null;
                    parentGroup = child.getTextNormalize();
                }
                else if (PRIVILEGE_TAG.equals(childName))
                {
                    privName = child.getChildTextNormalize("name");
                    // An empty privilege name counts as none. If a tag repeats, the last one wins.
                    if (privName == null || privName.length() == 0)
                    {
                        privName = null;
                    }
                }
                else
                {
                    logIfDebug("createAndAddGroup: Unknown tag: \"" + childName + "\"");
                }
            }

            // Explicit factory node check.
            SearchTreeNode factoryNode = groupTitle != null ? searchNodeMap.get(groupTitle) : null;
            // A custom entry matching a factory group that has no privilege only adds a privilege
            // to it. A match that already has a privilege, or a repeated title from any other
            // sub-application, is ignored.
            if (subApp.equals(CUSTOM_APP_NAME) && factoryNode != null && (factoryNode.getPrivName() == null))
            {
                if (privName != null && userSec.privilegeExists("custom", privName))
                {
                    addPrivListener(subApp, privName);
                    factoryNode.setPrivName(privName);
                    // Applied at once so the factory node is hidden now if the user lacks the
                    // privilege.
                    privilegeChanged("custom", privName);
                    if (!hasPrivilege(privName, "custom"))
                    {
                        // Dropping the title stops nodes waiting in lostNodeMap from being
                        // attached under this hidden group.
                        groupNames.remove(groupTitle);
                    }
                }
            }
            else if (factoryNode == null && groupTitle != null)
            {
                // Drop a privilege that no longer exists.
                if (privName != null && !userSec.privilegeExists(subApp.equals(CUSTOM_APP_NAME) ? "custom" : subApp, privName))
                {
                    privName = null;
                }

                // Create new search node
                SearchTreeNode groupNode = new SearchTreeNode(groupTitle, "topo", subApp, attrColumnMap);
                groupNode.setPrivName(privName);
                if (privName != null)
                {
                    // Only privileges from sub-applications other than the custom one are marked
                    // as factory privileges.
                    groupNode.setIsFactoryPriv(!CUSTOM_APP_NAME.equals(subApp));
                }
                if (searches != null)
                {
                    // Nested groups and searches are attached to groupNode before groupNode itself
                    // is placed, so hiding the group hides its whole subtree.
                    parseSearches(searches, groupNode, subAppContext);
                }

                // Groups are keyed by title here, and searches by criteria ID in the same map.
                searchNodeMap.put(groupTitle, groupNode);
                if (this.hasPrivilege(privName, subApp))
                {
                    groupNames.add(groupTitle);
                    if (parent != null)
                    {
                        // Insert the node into the tree with the parent
                        this.insertNodeInto(groupNode, parent, parent.getChildCount());
                    }
                    else if (parentGroup != null)
                    {
                        // Add the node to the lost node map to be inserted when parent is found  
                        lostNodeMap.put(groupNode, parentGroup);
                    }
                }
                else if (parent != null || parentGroup != null)
                {
                    // Add the group to the "no privilege" map to be hidden in the tree
                    if (parentGroup == null)
                    {
                        parentGroup = parent.getName();
                    }
                    // The parent's name is kept so privilegeChanged can reinsert the node once the
                    // privilege is granted. A node lacking the privilege with neither parent nor
                    // group tag is dropped.
                    noPrivMap.put(groupNode, parentGroup);
                }
                // Registered even when the privilege is held, so a later revocation hides the
                // node.
                addPrivListener(subApp, privName);
            }
        }
    }

    /** 
     * Adds a privilege listener to the UserSecurityManager for the specified privilege 
     * @param subApp
     * @param privName
     */
    private void addPrivListener(String subApp, String privName)
    {
        // Listen for privilege change events for this search or group
        if (privName != null)
        {
            // Privileges of the custom sub-application are looked up in the "custom" scope.
            String group = CUSTOM_APP_NAME.equals(subApp) ? "custom" : subApp;
            userSec.addPrivilegeListener(this, group, privName);
        }
    }

    /**
     * Parse and create the Search Config object and create the SearchTreeNode.
     */
    private void createAndAddSearch(Element searchConfig, SearchTreeNode parent, ApplicationContext subAppContext)
    {
        Iterator<Element> children = searchConfig.getChildren().iterator();
        if (children != null)
        {
            String criteria = null;
            String subApp = subAppContext.getSubAppName();
            String tableConfig = defaultTableConfig;
            String customToolbar = null;
            String customSearchDialog = null;
            String customSearchAction = null;
            String title = null;
            String desc = null;
            String parentGroup = null;
            String privName = null;
            while (children.hasNext())
            {
                Element child = children.next();
                String childName = child.getName();
                if (SEARCH_CRITERIA_ID_TAG.equals(childName))
                {
                    criteria = child.getTextNormalize();
                }
                else if (SEARCH_TITLE_TAG.equals(childName))
                {
                    title = child.getTextNormalize();
                }
                else if (TABLE_CONFIG_ID_TAG.equals(childName))
                {
                    tableConfig = child.getTextNormalize();
                }
                else if (DESCRIPTION_TAG.equals(childName))
                {
                    desc = child.getTextNormalize();
                }
                else if (GROUP_TAG.equals(childName))
                {
                    parent = null;
                    parentGroup = child.getTextNormalize();
                }
                else if (PRIVILEGE_TAG.equals(childName))
                {
                    privName = child.getChildTextNormalize("name");
                    if (privName == null || privName.length() == 0)
                    {
                        privName = null;
                    }
                }
                else if (CUSTOM_TOOLBAR_TAG.equals(childName))
                {
                    customToolbar = child.getTextNormalize();
                }
                else if (CUSTOM_SEARCH_DIALOG_TAG.equals(childName))
                {
                    customSearchDialog = child.getTextNormalize();
                }
                else if (CUSTOM_SEARCH_ACTION_TAG.equals(childName))
                {
                    customSearchAction = child.getTextNormalize();
                }
                else if (this.debugOn())
                {
                    log("createAndAddSearch: Unknown tag: \"" + childName + "\"");
                }
            }

            // Explicit factory node check.
            SearchTreeNode factoryNode = criteria != null ? searchNodeMap.get(criteria) : null;
            // Same factory-node rule as for groups, matched by criteria ID instead of title.
            if (subApp.equals(CUSTOM_APP_NAME) && factoryNode != null && (factoryNode.getPrivName() == null))
            {
                if (privName != null && userSec.privilegeExists("custom", privName))
                {
                    addPrivListener(subApp, privName);
                    factoryNode.setPrivName(privName);
                    privilegeChanged("custom", privName);
                }
            }
            else if (factoryNode == null && title != null && criteria != null)
            {
                // Drop a privilege that no longer exists.
                if (privName != null && !userSec.privilegeExists(subApp.equals(CUSTOM_APP_NAME) ? "custom" : subApp, privName))
                {
                    privName = null;
                }

                // Create new search node
                SearchConfig childConfig = new SearchConfig(subApp, criteria, false);
                childConfig.setTableConfig(tableConfig);
                childConfig.setCustomToolbar(customToolbar);
                childConfig.setCustomSearchDialog(customSearchDialog);
                childConfig.setCustomSearchAction(customSearchAction);
                childConfig.setLabelTag(title);
                SearchTreeNode searchNode = new SearchTreeNode(title, childConfig, attrColumnMap);
                searchNode.setSearchDesc(desc);
                searchNode.setPrivName(privName);
                if (privName != null)
                {
                    searchNode.setIsFactoryPriv(!CUSTOM_APP_NAME.equals(subApp));
                }
                searchNodeMap.put(criteria, searchNode);
                // Same placement rules as createAndAddGroup. A search with neither a parent nor a
                // group tag is never placed in the tree.
                if (this.hasPrivilege(privName, subApp))
                {
                    if (parent != null)
                    {
                        // Insert the node into the tree with the parent
                        this.insertNodeInto(searchNode, parent,
                                            parent.getChildCount());
                    }
                    else if (parentGroup != null)
                    {
                        // Add the node to the lost node map to be inserted when parent is found  
                        lostNodeMap.put(searchNode, parentGroup);
                    }
                }
                else if (parent != null || parentGroup != null)
                {
                    // Add the search to the "no privilege" map to be hidden in the tree
                    if (parentGroup == null)
                    {
                        parentGroup = parent.getName();
                    }
                    noPrivMap.put(searchNode, parentGroup);
                }
                addPrivListener(subApp, privName);
            }
        }
    }

    /**
     * Parse and create the Search Groups and Config objects.
     */
    private void parseSearches(Element searches, SearchTreeNode group, ApplicationContext subAppContext)
    {
        Iterator<Element> children = searches.getChildren().iterator();
        if (children != null)
        {
            while (children.hasNext())
            {
                Element child = children.next();
                String childName = child.getName();
                if (SEARCH_GROUP_TAG.equals(childName))
                {
                    createAndAddGroup(child, group, subAppContext);
                }
                else if (SEARCH_CONFIG_TAG.equals(childName))
                {
                    createAndAddSearch(child, group, subAppContext);
                }
                else if (this.debugOn())
                {
                    log("parseSearches: Unknown tag: \"" + childName + "\"");
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rendato.spectrum.app.util.security.UserPrivilegeListener#privilegeChanged
     * (java.lang.String, java.lang.String)
     * This interface implementation is used for dynamically hiding and showing
     * tree elements upon privilege removal and restoration.
     */
    public void privilegeChanged(String group, String privilege)
    {       
        SearchTreeNode node = null;
        /* REMOVE PRIVILEGE */
        Enumeration<SearchTreeNode> e = (Enumeration) ((SearchTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            SearchTreeNode tn = (e.nextElement());
            // Only the first matching node in breadth-first order is handled per event.
            if (privilege.equals(tn.getPrivName()))
            {
                node = tn;
                break;
            }
        }
        if (node != null)
        {
            // A node found in the tree whose privilege is still held is left as it is.
            if (!userSec.hasPrivilege(group, privilege))
            {
                // Add the group to the "no privilege" map
                noPrivMap.put(node, ((SearchTreeNode) node.getParent()).getName());

                // Remove the group from the tree
                this.removeNodeFromParent(node, false);
            }
        }
        
        /* GRANT PRIVILEGE */
        else if (userSec.hasPrivilege(group, privilege))
        {
            String parentGroup = null;
            // Restores only the first hidden node that carries this privilege.
            Iterator<Map.Entry<SearchTreeNode, String>> iter = noPrivMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<SearchTreeNode, String> entry = iter.next();
                SearchTreeNode tn = entry.getKey();
                if(privilege.equals(tn.getPrivName())){
                    parentGroup = entry.getValue();
                    node = tn;
                    break;
                }               
            }
   
            if (node != null)
            {
                // If the parent group is itself hidden, findParent returns null and nothing is
                // reinserted.
                SearchTreeNode parent = findParent(parentGroup);
                if (parent != null)
                {
                    this.insertNodeInto(node, parent, parent.getChildCount());

                    // Re-process descendant nodes also
                    ArrayList<SearchTreeNode> childrenToRemove = new ArrayList<SearchTreeNode>();
                    e = (Enumeration) node.depthFirstEnumeration();
                    while (e.hasMoreElements())
                    {
                        SearchTreeNode tn = e.nextElement();
                        if (tn == node)
                        {
                            continue;
                        }
                        String appName = tn.getImposedAppName();
                        // The imposed application name takes precedence when set.
                        if (appName == null)
                        {
                            appName = tn.getAppName();
                        }
                        
                        if (!this.hasPrivilege(tn.getPrivName(), appName))
                        {
                            // Must remove descendants of the restored node that still do not have appropriate privilege
                            childrenToRemove.add(tn);
                        }
                        else
                        {
                            // Remove newly insertable children from the noPrivMap
                            noPrivMap.remove(tn);
                        }
                    }
                    
                    // Remove any children that still do not meet privilege requirements
                    for (int i = 0; i < childrenToRemove.size(); ++i)
                    {
                        SearchTreeNode tn = childrenToRemove.get(i);
                        noPrivMap.put(tn, ((SearchTreeNode) tn.getParent()).getName());
                        this.removeNodeFromParent(tn, false);
                    }
                }
            }
        }
    }

    /**
     * Output the specified text to the debug log
     * @param text
     */
    private void log(String text)
    {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    /**
     * Debug logging of the text.
     *
     * @param text
     *                The string message to display if debug is enabled.
     */
    private void logIfDebug(String text)
    {
        if (this.debugOn())
        {
            this.log(text);
        }
    }
}
