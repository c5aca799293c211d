package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This class represents the configuration necessary to create
 * a dynamic sub-view from a renderer class.
 */
public class DynamicViewConfig extends ExtensibleViewConfig
        implements ReferenceConfig, TitledConfig {
    /**
     * Tag used to extract an displayable group title from the configuration
     * file.
     */
    private String titleTag = null;

    /**
     * The name of the renderer class, which must implement
     * <code>DynamicViewExtension</code>.
     */
    private String rendererClassName = null;


    /**
     * The object instance
     */
    private DynamicViewExtension instance = null;

    /**
     * The set of attribute names.
     */
    private Set attributeSet = null;

    /**
     * Create a DynamicViewConfig.
     */
    public DynamicViewConfig() {
    }

    /**
     * Duplicate information about the given DynamicViewConfig in this
     * DynamicViewConfig.
     *
     * @param from The DynamicViewConfig from which information
     *             is copied to form this DynamicViewConfig.
     */
    private DynamicViewConfig(DynamicViewConfig from) {
        // The cached instance and attribute set are not copied, so the clone creates its own
        // renderer when first asked.
        super(from);

        titleTag = from.titleTag;
        rendererClassName = from.rendererClassName;
    }

    /**
     * Duplicate information about this DynamicViewConfig object.
     *
     * @return The duplicated information in a new DynamicViewConfig object.
     */
    public Object clone() {
        return new DynamicViewConfig(this);
    }

    /**
     * Returns the tag that identifies the title for this
     * <code>ViewConfig</code> object.
     *
     * @return The tag used to find a localized title string.
     */
    public String getTitleTag() {
        return titleTag;
    }

    /**
     * Sets the tag that identifies the title for this
     * <code>ViewConfig</code> object.
     *
     * @param titleTag The tag used to find a localized title
     *                 string.
     */
    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    /**
     * Get the information from an XML element.
     *
     * @param element          DOM element of the configuration
     * @param parseContext     The parseContext that handles expressions.
     * @param refConfigFactory config factory
     * @throws ConfigException because it implements ReferenceConfig
     */
    public void updateFromXML(Element element,
                              ParseContext parseContext,
                              RefConfigFactory refConfigFactory,
                              String imposedSubAppName) throws ConfigException {

        // Get the (hopefully unique) name
        name = element.getAttributeValue("id");

        // now walk over each element.
        for (Iterator children = element.getChildren().iterator(); children.hasNext(); ) {
            Element child = (Element) children.next();
            String childName = child.getName();

            // A later title element overwrites an earlier one.
            if ("title".equals(childName)) {
                titleTag = child.getTextNormalize();
            } else if ("renderer".equals(childName)) {
                rendererClassName = child.getTextNormalize();
                // These parameters are applied to every instance as it is created, not only to the
                // first.
                rendererParamMap = ParamConfig.getParameterMap(child);
            } else if (!updateFromExtendedXML(child, parseContext,
                    refConfigFactory, imposedSubAppName)) {
                if (debugOn()) {
                    log("DynamicViewConfig.updateFromXML: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }
    }

    /**
     * Return a reference to the list of attributeTags in this action.
     * This list may be unused for DynamicViewConfigs.
     *
     * @return The attribute tags of the renderer instance, or an empty
     *         list if no instance can be created.
     */
    public List getAttributeList() {
        // trigger the creation of an instance
        if (instance == null) instance = internalCreateInstance();

        // The instance is cached here so getInstance can hand it out instead of creating another.
        // If creation fails, each call tries again and returns an empty list.
        return instance != null
               ? instance.getAttributeList()
               : Collections.EMPTY_LIST;
    }

    /**
     * Return a reference to the set of attributeTags in this action.
     * The set is derived from the attribute list.
     *
     * @return The Set for all the attributeTags
     */
    public Set getAttributeSet() {
        // Built once from the renderer's list. If that list is null, the set is the shared
        // immutable empty set.
        if (attributeSet == null) {
            List attrList = getAttributeList();
            if (attrList != null) {
                attributeSet = new HashSet(attrList);
            } else {
                attributeSet = Collections.EMPTY_SET;
            }
        }
        return attributeSet;
    }

    /**
     * Return the <code>DynamicViewExtension</code> represented by this
     * <code>DynamicViewConfig</code> if possible.  If the
     * <code>DynamicViewExtension</code> can not be instantiated then the value
     * <code>null</code> will be returned.  An instance already created by
     * {@link #getAttributeList} is handed out once; otherwise a new
     * instance is created.
     *
     * @return A <code>DynamicViewExtension</code> if the class for the
     *         <code>DynamicViewExtension</code> can be found.  Otherwise,
     *         <code>null</code> is returned.
     */
    public DynamicViewExtension getInstance() {
        // trigger the creation of an instance
        DynamicViewExtension retInstance = instance;
        // Clearing the field hands the cached instance to exactly one caller. Later calls get
        // fresh instances, so no two callers share one. A later getAttributeList call creates and
        // caches a new instance.
        instance = null;
        if (retInstance == null) retInstance = internalCreateInstance();

        return retInstance;
    }


    /**
     * Reports failure by returning null rather than throwing. Each error is printed to standard
     * error and also logged when debugging.
     */
    private DynamicViewExtension internalCreateInstance() {
        // See if the xxxExtension instance can be created.
        DynamicViewExtension newInstance = null;
        if (rendererClassName != null) {
            try {
                // The class must be reachable from this class's loader and have an accessible
                // no-argument constructor.
                Class clazz = Class.forName(rendererClassName);
                newInstance = (DynamicViewExtension) clazz.newInstance();
                ParamConfig.setParameters(newInstance, rendererParamMap);
            }
            catch (ClassNotFoundException e) {
                if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: unable to find class for: \""
                                   + rendererClassName + "\"");
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: unable to instantiate class: \""
                                   + rendererClassName + "\"");

                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: unable to instantiate class due to illeagal accessfor class: \""
                                   + rendererClassName + "\"");
                e.printStackTrace();
            }
            catch (ClassCastException e) {
                // Raised by the cast above when the class does not implement DynamicViewExtension.
                if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: class: \""
                                   + rendererClassName
                                   + "\" does not implement the interface: DynamicViewExtension");
                e.printStackTrace();
            }
            catch (Throwable e) {
                // Also covers errors thrown by static initialisation, the constructor or
                // setParameters.
                if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: unable to create instance of: \""
                                   + rendererClassName + "\"");
                e.printStackTrace();
            }
        } else {
            if (debugOn()) log("DynamicViewConfig.internalCreateInstance ERROR: no renderer class specified");
        }

        return newInstance;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("<dynamic-subview>\n");
        sb.append("    <title>").append(titleTag).append("</title>\n");
        sb.append("    <renderer>").append(rendererClassName).append("</renderer>\n");
        sb.append("    <privilege>").append(privilegeTag).append("</privilege>\n");

        // display-if is written only when a condition was configured.
        if (content != null) {
            sb.append("   <display-if>").append(content).append("</display-if>\n");
        }
        sb.append("</dynamic-subview>");

        return sb.toString();
    }
}
