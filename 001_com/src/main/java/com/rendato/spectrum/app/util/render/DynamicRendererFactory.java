package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Supports choosing of a renderer for an attribute at runtime based on conditions
 * that are applied to other attributes.
 */
public class DynamicRendererFactory implements ContextObject {
    public static final String ATTRIBUTE_NAME = "com.rendato.util.config.DynamicRendererFactory";
    public static final String ATTRIBUTE_SCOPE = "global";

    // Optional sub-application object used to resolve attribute IDs. Value
    // of this variable is a ParseContext object; a default one is used
    // when it is absent.
    public static final String PARSE_CONTEXT_PARAM_NAME =
            "DynamicRendererFactory.parseContext";

    // empty expression node, representing ELSE conditions
    private static ExpressionNode EMPTY_EXP_NODE = new EmptyExpressionNode();

    /**
     * Stores information needed to evaluate a filter and choose the correct
     * renderer for an attribute.
     */
    private static class DynamicMapping {
        /**
         * Never null once registered. ELSE mappings share the EMPTY_EXP_NODE instance, and fromXML
         * tests for it by identity.
         */
        ExpressionNode filterNode;
        Renderer renderer;

        DynamicMapping(Renderer renderer, ExpressionNode filterNode) {
            this.filterNode = filterNode;
            this.renderer = renderer;
        }

        public String toString() {
            return "filter: " + filterNode + "\nrenderer: " + renderer;
        }
    }

    /**
     * A "dummy" node to represent ELSE conditions; always evaluates to "true".
     */
    private static class EmptyExpressionNode extends ExpressionNode {
        /**
         * The node declares a Boolean result type so it can stand in wherever a filter expression
         * is expected.
         */
        public EmptyExpressionNode() {
            resultType = BooleanType.TYPE;
        }

        public Object evaluate(EvaluationContext context) {
            return Boolean.TRUE;
        }

        public boolean traverseDepthFirst(ExpressionVisitor visitor)
                throws ExpressionException {
            // The node has no children, so a depth-first walk visits only this node.
            return visitor.visitNode(this);
        }
    }

    /**
     * A special-case evaluation context object used with attribute expression
     * filters. It reads values from the render context and throws if an
     * attribute has no value.
     */
    private static class FilterEvaluationContext
            extends AttributeFilterEvaluationContext {
        RenderContext context;

        FilterEvaluationContext(RenderContext context) {
            this.context = context;
        }

        /**
         * A filter that reads an absent attribute throws here instead of seeing null. getRenderer
         * catches the throw and tries the next mapping, so such a filter never matches.
         */
        public Object getAttrValue(int attrID) {
            Object value = context.getAttrValue(attrID);
            if (value == null) {
                throw new IllegalArgumentException("No such attr");
            }
            return value;
        }
    }

    // cache of all known attribute filters and their corresponding renderers,
    // keyed by attribute ID
    private Map attrMappings = new HashMap();

    // map of sets of attribute IDs, keyed by attribute IDs whose values we need to
    // handle polling value changes; each set contains the attributes referenced
    // in the attribute filters and renderers registered for that attribute
    private Map refAttrMap = new HashMap();

    /**
     * Constructs a new dynamic renderer factory. This factory automatically registers
     * all dynamic renderers defined anywhere in the currently loaded application
     * hierarchy.
     *
     * @param context the current application context
     * @param id the ID assigned to this object in the renderer config file
     */
    public DynamicRendererFactory(ApplicationContext context, String id)
            throws ContextException {

        // get the attribute configuration object
        AttributeConfig attrConfig = (AttributeConfig) ContextFactory
                .getContextObject("com.rendato.util.attribute.attrConfig",
                        "application", context);
        RefConfigFactory refConfigFactory =
                (RefConfigFactory) ContextFactory.constructContextObject(
                        "com.rendato.util.config.refConfigFactory",
                        "sub-application", context);

        // get or create a parse context object
        ParseContext parseContext = (ParseContext) context.getObject(
                PARSE_CONTEXT_PARAM_NAME,
                "sub-application");
        if (parseContext == null) {
            parseContext = new DefaultParseContext();
        }

        // get all subapp context objects
        String[] subAppNames = context.getSubAppNames();
        // Every sub-application adds to the same per-attribute lists. Non-default filters are
        // inserted at the front, so a later sub-application's filters are checked first.
        for (int i = 0; i < subAppNames.length; i++) {
            ApplicationContext appContext =
                    context.getSubAppContext(subAppNames[i]);
            if (appContext != null) {
                // initialize from dynamic renderer elements of application configs
                ApplicationConfig appConfig = (ApplicationConfig)
                        ContextFactory.getContextObject(
                                "com.rendato.util.config.applicationConfig",
                                "sub-application",
                                appContext);
                Iterator iter = appConfig.getElementIterator("dynamic-renderer");
                // A null iterator is treated as having no dynamic-renderer elements.
                while (iter != null && iter.hasNext()) {
                    Element elem = (Element)iter.next();
                    // fromXML logs and swallows its own errors, so one bad element does not stop
                    // the remaining elements from loading.
                    fromXML(attrConfig, refConfigFactory, elem,
                            subAppNames[i], context, parseContext);
                }

            }
        }
    }

    /**
     * Called by the context factory when the object is being started. No
     * implementation required.
     *
     * @param context the application context in which the object is being started
     */
    public void start(ApplicationContext context)
            throws ContextException {
    }

    /**
     * Called by the context factory to see if an object has been started. No
     * implementation required.
     *
     * @return true if the object has been started, false otherwise.
     */
    public boolean isStarted() {
        return true;
    }

    /**
     * Called by the context factory when the object is being stopped. No
     * implementation required.
     */
    public void stop() {
    }

    /**
     * Returns a list of references attribute IDs. This is a list of attribute IDs
     * whose values must be polled when an attribute value in the referenced
     * attrID parameter changes.
     *
     * @return list of referenced attribute IDs
     */
    public List getRefAttrList(Integer attrID) {
        // Always a new list, so callers may change it without touching the cached set. It is empty
        // when attrID has no dynamic mappings.
        List refAttrList = new ArrayList();
        Set attrSet = (Set) refAttrMap.get(attrID);
        if (attrSet != null) {
            refAttrList.addAll(attrSet);
        }
        return refAttrList;
    }

    /**
     * Returns a dynamic renderer object for rendering a particular attribute,
     * or null if no matching dynamic renderer could be found for that attribute.
     *
     * @param attrID the attribute for which dynamic render is desired
     * @param context the current render context
     * @return an appropriate renderer
     */
    public Renderer getRenderer(Integer attrID, RenderContext context) {
        Renderer renderer = null;
        List mappingsList = (List) attrMappings.get(attrID);

        // derive an appropriate renderer
        if (mappingsList != null) {

            FilterEvaluationContext evalContext =
                    new FilterEvaluationContext(context);

            // check each filter in order to find one that evaluates to "true"
            for (int i = 0; i < mappingsList.size(); i++) {
                // List order is priority and the first match wins. Non-default filters come before
                // defaults, and the most recently registered filter comes first.
                DynamicMapping m = (DynamicMapping) mappingsList.get(i);

                try {
                    Boolean result = (Boolean)m.filterNode.evaluate(evalContext);
                    // A null or false result, or an exception, skips this mapping. If none match,
                    // the method returns null.
                    if (result != null && result.booleanValue() == true) {
                        renderer = m.renderer;
                        break;
                    }
                } catch (Throwable e) {
                    // evaluation failed; report it and try the next mapping
                    e.printStackTrace();
                }
            }
        }
        return renderer;
    }

    /**
     * Initializes a dynamic renderer object from an element in the renderer.xml
     * application configuration file.
     *
     * @param attrConfig the attribute configuration object
     * @param refConfigFactory the factory for converting reference tags to
     *   actual configuration objects
     * @param element the element to initialize from
     * @param appName the name of the subapp context in which this node is contained
     * @param context the application context from which the request to parse
     *   this tree originated
     * @param parseContext the value mapping context to use when resolving tokens
     *   like attribute IDs.
     */
    private void fromXML(AttributeConfig attrConfig,
                RefConfigFactory refConfigFactory, Element element,
                String appName, ApplicationContext context,
                ParseContext parseContext) {
        try {
            Integer attrID = null;
            ExpressionNode filterNode = null;
            List attrList = null;
            Renderer renderer = null;
            boolean isDefault = false;

            // Iterate through each child in this filter. Expected to see
            // <attribute>, <render>, and a filter or <default> tag
            Iterator children = element.getChildren().iterator();
            while (children.hasNext()) {
                Element child = (Element)children.next();
                String childName = child.getName();
                if ("attribute".equals(childName)) {
                    // attribute tag
                    String s = child.getTextNormalize();
                    // If several <attribute> tags are present, the last one wins. The same holds
                    // for <render>.
                    attrID = new Integer(Attribute.parseAttrID(s, parseContext));

                } else if ("render".equals(childName)) {
                    // render tag
                    ParamConfig config = (ParamConfig)refConfigFactory.
                            getConfigObject(child, parseContext,
                                    ParamConfig.class, appName);
                    renderer = config.getRenderer();
                } else if ("default".equals(childName)) {
                    // default (ELSE) tag
                    isDefault = true;
                } else {
                    // filter tag
                    AttributeFilterParser parser =
                            new AttributeFilterParser(child, null);
                    // Read before extraction. These IDs go into refAttrMap so that a change to any
                    // of them causes the target attribute to be polled again.
                    attrList = parser.getRefAttrList();

                    // extract an expression from the tag
                    ExpressionNodeAttrFilterExtractor ext =
                            new ExpressionNodeAttrFilterExtractor(parser, context);
                    // Any child that is not <attribute>, <render> or <default> is taken as the
                    // filter. If there are several, the last one wins.
                    filterNode = ext.extract();
                }
            }
            // An explicit filter wins over <default>. The element then keeps its real filter but
            // is still appended to the end of the list.
            if (filterNode == null && isDefault) {
                filterNode = EMPTY_EXP_NODE;
            }

            // Checks run in this order: target attribute, filter, renderer. Only the first missing
            // part is logged, and nothing is registered.
            if (attrID == null) {
                ErrorLog.log("DynamicRendererFactory: missing <dynamic-attribute> "
                        + "tag for element " + element);

            } else if (filterNode == null && !isDefault) {
                ErrorLog.log("DynamicRendererFactory: missing attribute filter for "
                        + "element " + element);

            } else if (renderer == null) {
                ErrorLog.log("DynamicRendererFactory: missing <render> tag for "
                        + "element " + element);
            } else {
                // translation successful, now register the filters...

                // add the filter to the mapping associated with the target attr ID
                List mappingsList = (List) attrMappings.get(attrID);
                if (mappingsList == null) {
                    mappingsList = new ArrayList();
                    attrMappings.put(attrID, mappingsList);
                }
                // non-default filters go to the front of the list, defaults to the end
                DynamicMapping m = new DynamicMapping(renderer, filterNode);
                // Example: elements A (filter), B (default), C (filter), read in that order, give
                // the list [C, A, B].
                if (isDefault) {
                    mappingsList.add(m);
                } else {
                    mappingsList.add(0, m);
                }

                // update the set of cached attribute IDs in the map above
                Set attrSet = (Set) refAttrMap.get(attrID);
                if (attrSet == null) {
                    attrSet = new HashSet();
                    refAttrMap.put(attrID, attrSet);
                }
                // The ELSE node references no attributes, and attrList is still null for it.
                if (filterNode != EMPTY_EXP_NODE) {
                    attrSet.addAll(attrList);
                }
                // Attributes the renderer reads also trigger polling of the target attribute. The
                // set collapses duplicates.
                attrSet.addAll(renderer.getRefAttrList());
            }
        } catch (Throwable e) {
            // Any failure while reading or registering is logged and skips only this element.
            ErrorLog.logException("DynamicRendererFactory: error parsing element "
                    + element, e, true);
        }
    }
}
