package com.rendato.spectrum.app.swing.tab.render;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * .resources.tab defines a "<TabPanel/>" tag, that is populated by the
 * ResourceManager. That config is contained in this class which is what shall
 * be used to eventually build the ContainerDecls.
 */
public class TabPanelProperties implements Comparable {

    /**
     * Expression evaluation context used for evaluating the displayIfNode. No
     * expression variables or functions are provided here, allowing only for
     * constant expressions, suitable for evaluation at tab-building time.
     */
    private static EvaluationContext EMPTY_EVAL_CONTEXT = new EvaluationContext() {
    };

    private String tagName; // the tag name defined for this tab.

    /**
     * Note: tip is the "resource value" for the tag, and used as a tip and as a
     * tab name.
     */
    private String name, tip; 

    /**
     * Never empty: the constructor always adds its renderer first, even a null one. getRenderer
     * therefore returns the constructor's value.
     */
    private List rendererList = new ArrayList();

    private int contextDelay; // the delay period before context needs
                                // to be set.

    // List of context names. The same TabPanel can be used for multiple contexts.
    private List contextList = new ArrayList();

    private ExpressionNode filterNode;

    // position should be set based on the spot in the chain in ".tab" file,
    // start at 0 and grow.
    private int position = 0;

    private String privName; // fully qualified priv name

    private String privScope; // the scope within which the priv name occurs.

    private boolean anyAccess = false; // true when selecting a table row

    private List hideOnSelect = null; // List of Objects

    private ExpressionNode displayIfNode;

    /**
     * Create a TabPanelProperties object, this will be created on the first
     * encounter of the "<TabPanel/>" tag.
     * 
     * @param tagName
     *            - the name of the tab panel
     * @param tip
     *            - the tip for the tab.
     * @param renderer
     *            - the renderer used to create the children for this tab.
     * @param filter
     *            - the filter associated with this tab.
     * @param contextList -
     *            list of context names.
     * @param position -
     *            the position within the list of tabs this tab shall appear, 0
     *            based like in all of java world.
     */
    public TabPanelProperties(String tagName, String tip, String renderer,
            List contextList, ExpressionNode filter, int position) {
        super();
        this.tagName = tagName;
        // The display name is resolved once from tagName. Later tip updates do not change it.
        this.name = ResourceManager.getString(tagName, null);
        this.tip = tip;

        // The caller's list replaces the initial one and is shared, so later update and addContext
        // calls add to the caller's list. It must not be null, since update, addContext and
        // hasContext call methods on it.
        this.contextList = contextList;

        // Set the position.
        this.position = position;

        rendererList.add(renderer);
        this.filterNode = filter;

    }

    /**
     * Update the rest of the fields in the TabPanelProperties object, using
     * values based upon other tags. Additionally, it is OK to set some values
     * to NULL to avoid their update.
     * 
     * @param tip
     * @param renderer
     * @param contextList
     * @param filter
     * @param position
     *            - set this to something like -1 if you wanna avoid update.
     */
    public void update(String tip, String renderer, List contextList,
            ExpressionNode filter, int position) {

        // Contexts are appended, not replaced. Duplicates are kept.
        if (contextList != null) {
            this.contextList.addAll(contextList);
        }

        if (tip != null) {
            this.tip = tip;
        }

        // Later renderers are only collected. getRenderer keeps returning the first one.
        if (renderer != null) {
            rendererList.add(renderer);
        }

        if (filter != null) {
            this.filterNode = filter;
        }

        // Zero is a valid new position; only negative values leave the current one.
        if (position >= 0) {
            this.position = position;
        }
    }

    /**
     * Make sure that the given tab is added to the list of renderers associated
     * with this tab
     */
    public void addRenderer(final String renderer) {
        rendererList.add(renderer);
    }

    /**
     * Add another context
     * 
     * @param name
     */
    public void addContext(final String name) {
        contextList.add(name);
    }

    /**
     * get the first renderer from the list.
     * 
     * @return
     */
    public String getRenderer() {
        // Returns the renderer given to the constructor, because later renderers are appended
        // after it.
        return (String) rendererList.get(0);
    }

    /**
     * Null context name matches; an empty context list matches any name; otherwise the name must
     * equal one listed entry.
     */
    public boolean hasContext(String contextName) {

        boolean hasit = false;

        // If no context name supplied, just pass it on.

        if (contextName != null) {
            // An empty context list matches any context.
            if (this.contextList.isEmpty()) {
                hasit = true;
            }
            // WARNING , NEED TO FURTHER EXAMINE THE RELEVANCE OF THESE
            // LOCAL VARIABLES VS INSTANCE VARIABLES.
            String context = null; // instance of String
            for (Iterator iter = this.contextList.iterator(); iter.hasNext();) {
                context = (String) iter.next();
                if (contextName.equals(context)) {
                    hasit = true;
                    break;
                }
            }

        } else {
            hasit = true;
        }

        return hasit;
    }

    /**
     * check if the given context satisfies the filter expression to display the
     * tab with the given context
     * 
     * @param context
     *            TabRenderContext which is to be evaluated.
     * @return
     */
    public boolean showTab(RenderContext context) {

        // Shown by default: a missing filter or a null render context never hides the tab.
        boolean showTab = true;

        try {

            // We show the tab when there is no filter or context to
            // evaluate, or if the outcome of the filter allows for it.

            if (this.filterNode != null && context != null) {

                EvaluationContext evalContext = context
                        .getEvaluationContext();
                // The filter must yield a Boolean. A non-Boolean or null result throws, and the
                // catch below then hides the tab.
                Boolean result = (Boolean) filterNode.evaluate(evalContext);
                showTab = result.booleanValue();

            }

        } catch (Throwable e) {
            // Any evaluation failure hides the tab instead of propagating.
            e.printStackTrace();
            showTab = false;
        }
        return showTab;
    }

    /**
     * Returns TRUE if the tab represented by this object needs to displayed.
     * This is based upon the value of the ExpressionNode displayIfNode.
     * 
     * @return
     */
    public boolean shouldDisplayTab() {

        boolean display = true;

        try {
            if (this.displayIfNode != null) {

                // The empty context resolves nothing, so only constant expressions succeed.
                // Anything else throws and hides the tab.
                Boolean result = (Boolean) displayIfNode.evaluate(EMPTY_EVAL_CONTEXT);
                display = result.booleanValue();

            }
        } catch (Throwable e) {
            e.printStackTrace();
            display = false;
        }

        return display;
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTip() {
        return tip;
    }

    public int getContextDelay() {
        return contextDelay;
    }

    public void setContextDelay(int delay) {
        // Zero or negative delays are ignored, keeping the previous value (initially 0).
        if (delay > 0) {
            contextDelay = delay;
        }
    }

    public String getPrivName() {
        return privName;
    }

    public void setPrivName(String privName) {
        this.privName = privName;
    }

    public String getPrivScope() {
        return privScope;
    }

    public void setPrivScope(String scope) {
        this.privScope = scope;
    }

    public boolean getAnyAccess() {
        return this.anyAccess;
    }

    public void setAnyAccess(boolean anyAccess) {
        this.anyAccess = anyAccess;
    }

    /**
     * checks if the current user has priviledge to select any one of the rows
     * to display the tab page.
     * 
     * @param userSec
     * @return
     */
    public boolean hasPriviledgeAtAll(UserSecurityManager userSec) {

        boolean result = true;
        String privName = getPrivName();
        String privScope = getPrivScope();
        // The check runs only when both name and scope are set; otherwise access is granted.
        if (privName != null && privScope != null) {
            if (userSec != null) {
                // A null security manager grants access here, unlike in hasPriviledge.
                result = userSec.hasPrivilege(privScope, privName);
            }
        }

        return result;
    }

    /**
     * checks if the current user has priviledge to use the tab page.
     * 
     * @param userSec
     * @param renderContext
     * @return
     */
    public boolean hasPriviledge(UserSecurityManager userSec,
            RenderContext renderContext) {

        boolean result = false;
        // user privilege restricted attribute
        Boolean b = (Boolean) renderContext
                .getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
        // When the restricted attribute is true, the result stays false and the tab is denied
        // without any privilege lookup.
        if (b == null || !b.booleanValue()) {
            result = true;

            String privName = getPrivName();
            String privScope = getPrivScope();

            if (privName != null && privScope != null) {
                // Once a privilege is configured, access is denied unless the lookup below grants
                // it.
                result = false;
                //If we are selecting ANY row, hence ANY managed object we call
                //the USM call without the mangaged objectID.
                if (this.getAnyAccess()) {

                    // userSec must be non-null on this path.
                    result = userSec.hasPrivilege(privScope, privName);

                } else {
                    // If, however, we are selecting a specific managed object,
                    // we use the associated serialized string, to tell the USM
                    // layer as to the real MO we are enquiring about.

                    String secString = (String) renderContext
                            .getAttrValue(AttributeID.SECURITY_STRING);
                    // No security string means no specific object to check, so access stays
                    // denied.
                    if (secString != null) {

                        result = userSec.hasPrivilege(privScope, privName,
                                secString);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Defined into Comparable interface implementation.
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        TabPanelProperties other = (TabPanelProperties) o;
        // Ascending by position. For example, 2 against 5 gives -3, so the tab at 2 sorts first.
        return (this.position - other.position);
    }

    /**
     * Tabs are equal when their tag names are equal.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // Equality is by tagName only, so two entries for the same tag compare equal. Null or any
        // other type is not equal.
        if (!(o instanceof TabPanelProperties)) {
            return false;
        }
        TabPanelProperties other = (TabPanelProperties) o;
        return (this.tagName.equals(other.tagName));
    }

    public int hashCode() {
        return (tagName == null) ? 0 : tagName.hashCode();
    }

    public void setHideOnSelect(List l) {
        this.hideOnSelect = l;
    }

    public List getHideOnSelect() {
        return this.hideOnSelect;
    }

    public void setDisplayIfNode(ExpressionNode node) {
        // Null is ignored, so a display condition, once set, cannot be cleared.
        if (node != null) {
            displayIfNode = node;
        }
    }

    public String toString() {
        StringBuffer output = new StringBuffer("TabPanelProperties: ");

        output.append("name: ").append(this.name);
        output.append(" tip: ").append(this.tip);
        output.append(" Context delay: ").append(this.contextDelay);
        output.append(" \n    renderers: ");

        Object renderer = null;
        for (Iterator iter = this.rendererList.iterator(); iter.hasNext();) {
            renderer = iter.next();
            output.append(renderer).append(", ");
        }
        output.append(" \n    context: ");
        Object context = null;
        for (Iterator iter = this.contextList.iterator(); iter.hasNext();) {
            context = iter.next();
            output.append(context).append(", ");
        }

        output.append(" \n    Priviledge scope: ");
        output.append(this.privScope);
        output.append(" \n    Priviledge name: ");
        output.append(this.privName);
        output.append(" \n    Priviledge access: ");
        output.append(this.anyAccess);

        return output.toString();
    }

}
