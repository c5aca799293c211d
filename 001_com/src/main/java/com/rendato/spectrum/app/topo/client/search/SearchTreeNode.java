package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * SearchTreeNode represents a node in the SearchTab tree. A node created
 * with allowsChildren set to true is a category that may hold other
 * categories and search nodes; a search node holds a search configuration
 * and cannot have children.
 */
public class SearchTreeNode extends DefaultMutableAttributeTreeNode
{
    private static final long serialVersionUID = 1L;

    /**
     * Search configuration associated with this search node (if the node is
     * not a category node).
     */
    private SearchConfig searchConfig = null;

    /** Non-localized description for this search node (if not categoryNode). */
    private String searchDesc;

    /** Application to which this search applies (only for leaf nodes). */
    private String appName;

    /**
     * Sub-application (if any) to which this search applies (only for
     * leaf nodes).
     */
    private String imposedAppName;

    /** Privilege required to see this node as enabled */
    private String privName;

    /** Indicates whether this search config is factory defined */
    private boolean isFactoryPriv = false;

    /**
     * Constructor is used to create base categories into which other
     * categories and search nodes are placed.
     */
    public SearchTreeNode(String searchTitle, String appName,
                          String imposedAppName, AttributeColumnMap attrColMap)
    {
        // Category nodes allow children and have no search config, so getSearchConfig returns null
        // for them.
        super(new CsUniqueID(), attrColMap, true);
        this.appName = appName;
        this.imposedAppName = imposedAppName;
        setValueByAttrID(searchTitle, AttributeID.MODEL_NAME);
    }

    /**
     * Constructor creates the node with the title, search configuration
     * and attribute column map specified.
     *
     * @param searchTitle from resource
     * @param searchConfig SearchConfig object
     * @param attrColMap mapping of attrIDs to columns
     */
    public SearchTreeNode(String searchTitle, SearchConfig searchConfig,
                          AttributeColumnMap attrColMap)
    {
        // searchConfig must not be null, because the application names are read from it.
        super(new CsUniqueID(), attrColMap, false);
        this.searchConfig = searchConfig;
        appName = searchConfig.getAppName();
        imposedAppName = searchConfig.getImposedAppName();
        setValueByAttrID(searchTitle, AttributeID.MODEL_NAME);
    }

    /**
     * Copy constructor creates a new instance of a search node with the
     * data values copied from the original node.
     */
    protected SearchTreeNode(SearchTreeNode node)
    {
        // The user object and the search config are shared with the original node. Children are
        // cloned recursively through clone(), so the copy has its own subtree. Every child must be
        // a SearchTreeNode, or the cast below fails.
        super(node.getUserObject(), node.getAttrColumnMap(), node.getAllowsChildren());

        // Copy the search configuration object
        this.searchConfig = node.searchConfig;

        // Copy the search description string
        this.searchDesc = node.searchDesc;

        // Copy the application name to which this node applies
        this.appName = node.appName;

        // Copy the imposed application name to which this node applies
        this.imposedAppName = node.imposedAppName;

        // Copy the privilege identifier associated with this node
        this.privName = node.privName;

        // Copy the flag specifying whether this is a factory search config
        this.isFactoryPriv = node.isFactoryPriv;

        // Copy the children of the source parent
        SearchTreeNode clone;
        for (int i = 0; i < node.getChildCount(); i++)
        {

            // Copy the child at the current index
            clone = (SearchTreeNode) ((SearchTreeNode) node.getChildAt(i))
                    .clone();

            // Add the new child to this node
            this.insert(clone, i);
        }
    }

    /**
     * Routine to set whether this is a factory search config (true)
     * or not (false).
     */
    void setIsFactoryPriv(boolean b)
    {
        this.isFactoryPriv = b;
    }

    /**
     * Routine to get whether this is a factory search config (true) or
     * not (false).
     */
    public boolean isFactoryPriv()
    {
        return (this.isFactoryPriv);
    }

    /**
     * Method returns a flag indicating whether this node is a custom
     * definition (i.e., associated with the console) or not.
     */
    public boolean isCustom()
    {
       // Only the imposed application name "console" counts as custom; a null name gives false.
       return "console".equals(imposedAppName);
    }

    /**
     * Method returns the application name with which this search node is
     * associated.
     */
    public String getAppName()
    {
        return (this.appName);
    }

    /**
     * Method returns the imposed application name with which this search
     * node is associated.
     */
    public String getImposedAppName()
    {
        return (this.imposedAppName);
    }

    /**
     * Method returns the privilege name associated with this search
     * node.
     */
    public String getPrivName()
    {
        return (this.privName);
    }

    /**
     * Routine sets the privilege name required to enable this node
     * from the tree table.
     */
    public void setPrivName(String privName)
    {
        this.privName = privName;
    }

    /**
     * Method returns the search configuration object associated with this
     * tree node (if node is not a category node).
     */
    public SearchConfig getSearchConfig()
    {
        return (this.searchConfig);
    }

    /**
     * Method returns the actual search description associated with this node
     * (if a category, then returns null).
     */
    public String getActualSearchDesc()
    {
        return (this.searchDesc);
    }

    /**
     * Method returns the search description associated with this node (if a
     * category, then returns a description of the category).
     */
    public String getSearchDesc()
    {
        String descTag = this.searchDesc;
        // The name attribute must be set, or toString() fails here.
        String name = this.getValueByAttrID(AttributeID.MODEL_NAME).toString();

        // With no stored description, the key name + ".Desc" is built. Example: name "Circuits"
        // gives the key "Circuits.Desc". If the lookup returns text starting with that key, the
        // name "Circuits" is returned instead. Otherwise the key itself is returned, not the
        // looked-up text.
        if (descTag == null)
        {
            // Indicates that this is a category node or that a tooltip
            // was not supplied - check for a tooltip
            descTag = name + ".Desc";

            // Check to see if a description exists for this category
            // name
            descTag = ResourceManager.getString(descTag, null).startsWith(
                    descTag) ? name : descTag;
        }

        return (descTag);
    }

    /**
     * Method sets the description associated with this search node. The
     * description is set for regular search configuration object and not for
     * category tree nodes (e.g., "Circuits"). Category tree nodes obtain their
     * description based on a transform name at the time the description is
     * requested.
     */
    public void setSearchDesc(String desc)
    {
        this.searchDesc = desc;
    }

    /**
     * Method returns the name associated with this node. This is the value
     * assigned to the name attribute.
     */
    public String getName()
    {
        return ((String) this.getValueByAttrID(AttributeID.MODEL_NAME));
    }

    /**
     * Method sets the name for this search node. This is the value assigned to
     * the name attribute.
     */
    public void setName(String name)
    {
        this.setValueByAttrID(name, AttributeID.MODEL_NAME);
    }

    /**
     * Overrides default object clone method to return a SearchTreeNode object, and
     * simplify the downcast operation needed in the calling method
     */
    @Override
    public Object clone()
    {
        return new SearchTreeNode(this);
    }

    /**
     * Releases the resources held by this node.
     */
    public void dispose()
    {
        super.dispose();
    }

    public Object getValueByAttrID(int attrID)
    {
        Object retObject = null;

        // Attribute 75628561 is answered from the search config field, not from the column map.
        if (attrID == AttributeID.ALARM_TABLE)
        {
            // Requesting search configuration - return it as the
            // value
            retObject = this.searchConfig;
        }
        else if (this.attrColumnMap != null)
        {
            // Look up the attribute id in the map to determine the
            // column
            int colIndex = this.attrColumnMap.getColumnIndex(attrID);

            // An attribute id missing from the column map yields -1 here, and the result is then
            // null.
            if (colIndex != -1)
            {
                // Get the value at the column stored in the user
                // object
                retObject = this.getAt(colIndex);
            }
        }

        return retObject;
    }

    /**
     * Removes namespaces
     *
     * @param el Element representing the root of the xml to remove the
     * namespace from. Will be invoked recursively to remove the namespace from
     * all children as well as the root.
     */
    private void removeNamespace(Element el)
    {
        // Get the namespace for the XML element
        Namespace nameSpace = el.getNamespace();

        // If a namespace is defined, remove it
        if (nameSpace != null)
        {
            // Every element visited here ends up with no namespace. The recursion below goes as
            // deep as the XML tree.
            el.setNamespace(Namespace.NO_NAMESPACE);
        }

        // Get any children for the current element
        List children = el.getChildren();

        // Remove the namespace for the children elements of the
        // current element
        for (int i = 0; children != null && i < children.size(); i++)
        {
            // Get the current element
            final Element item = (Element) children.get(i);

            // Remove the namespace from the current element
            removeNamespace(item);
        }
    }

    /**
     * Returns a text representation of the XML attribute filter applied
     * for the current search config item.
     *
     * @param appContext Application context for obtaining using the
     * getAttrFilterElem
     * @param filterTag The filter tag to retrieve from the profile.
     * @return String representation of the application filter in xml format.
     */
    public String getAttrFilterElemStr(ApplicationContext appContext,
                                       String filterTag)
    {
        String s = null;
        // Returns null when no filter element is found.
        Element e = getAttrFilterElem(appContext, filterTag);
        if (e != null)
        {
            XMLOutputter outputter = new XMLOutputter();
            Format f = outputter.getFormat();
            // With no indent and trimmed text, the element is written as a single line.
            f.setIndent("");
            f.setTextMode(Format.TextMode.TRIM);
            outputter.setFormat(f);
            s = outputter.outputString(e);
        }
        return s;
    }

    /**
     * Returns an xml representation of the application filter for the
     * current search config item.
     *
     * @param appContext application context for obtaining config factory
     * @param filterTag associated XML tag to retrieve from the profile
     * for the current search config. tag must contain only one element
     * underneath the root (e.g., DeviceFilters or CIFilters)
     * @return Element xml root of the application filter
     */
    public Element getAttrFilterElem(ApplicationContext appContext,
                                     String filterTag)
    {
        Element filterElem = null;
        try
        {

            // Get an interface to the parsing factory
            final ConfigFileParser parser = (ConfigFileParser) ContextFactory
                    .getContextObject(
                            "com.rendato.spectrum.app.util.config.configFileParser",
                            "global", appContext);

            // Get SearchConfig and ApplicationContext
            final SearchConfig config = this.getSearchConfig();
            // On a category node the search config is null and this throws. The catch below turns
            // that into a null result.
            final ApplicationContext subAppContext = appContext
                    .getSubAppContext(config.getAppName());

            // Parse the profile's xml description
            Element root = parser.parseRootElement(
                    config.getSearchCriteria() + ".xml", config
                            .getImposedAppName(), subAppContext, false);

            // remove the namespace, if it exists
            // (otherwise filterElem and children below will be in this
            // namespace but the code next that requires it to not be in a
            // namespace will not detect the filter and always return null)
            if (root != null)
            {
                removeNamespace(root);
            }

            // Retrieve the 'filterTag' information from the parsed
            // xml
            Element filteredElem = null;
            List children = null;
            // Only the first child under filterTag is returned; any further children are ignored.
            if ((root != null)
                    && ((filteredElem = root.getChild(filterTag)) != null)
                    && ((children = filteredElem.getChildren()) != null)
                    && (children.size() > 0))
            {
                // Make a copy of the element as the contents
                // of root are held (as-is) by the child
                // component
                filterElem = (Element) ((Element) children.get(0)).clone();
            }
        }
        catch (Throwable e)
        {
            // Any failure while parsing or reading the profile gives a null result rather than an
            // exception.
            e.printStackTrace();
        }
        return filterElem;
    }

    /*
     * This method simply translates the node name into a localized string
     */
    public String toString()
    {
        //TODO: There are two getAt methods, one defined in
        // DefaultAttributeTreeNode, the other in DefaultMutableTreeNode
        // obtain this info cleaner maybe use getNodePath? Knowledge of AttributeColumnMap
        // in this class should be determined ONLY through getAt() calls.
        if (!allowsChildren && this.parent != null)
            return this.parent + "->" + ResourceManager.getString(
                    getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME)).toString(),
                    LocaleManager.getApplicationLocale());
        else
            return ResourceManager.getString(
                    getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME)).toString(),
                    LocaleManager.getApplicationLocale());
    }
}
