package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Class to represent a <model-creation-config> element.
 * 
 */
public class ModelCreationConfig extends AbstractBaseConfig implements ReferenceConfig {
    //
    // Data attributes:
    //
    private ArrayList attrList = new ArrayList();
    /**
     * Parallel to attrList: the same index holds that attribute's label, or null when it has none.
     */
    private ArrayList attrLabels = new ArrayList();
    private List defaultValues = new ArrayList();
    private ArrayList mtypeIDList = new ArrayList();
    private ArrayList derivedFromList = new ArrayList();
    private ArrayList requiredAttrList = new ArrayList();
    private boolean isDefault = false;
    private boolean createable = true;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods (docs provided on implemented interface methods):
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public ModelCreationConfig() {
    }

    /**
     * private copy constructor
     */
    private ModelCreationConfig(ModelCreationConfig from) {
        super(from);
        attrList = (ArrayList) from.attrList.clone();
        attrLabels = (ArrayList) from.attrLabels.clone();
        // The copy clones the attribute and label lists but shares these three with the source.
        // defaultValues is not copied, so a clone starts with an empty list.
        mtypeIDList = from.mtypeIDList; // these don't change...
        derivedFromList = from.derivedFromList; // these don't change...
        requiredAttrList = from.requiredAttrList; // these don't change
        isDefault = from.isDefault;
        createable = from.createable;
    }

    /**
     * Add an attribute ID to the list of those associated with this
     * config instance.
     */
    void addAttribute(Integer attrID) {
        // Adds a null label so attrLabels stays index-aligned with attrList.
        attrList.add(attrID);
        attrLabels.add(null);
    }

    /**
     * @return a list of Integers of all attrIDs that are associated with this
     *         instance.
     */
    public List getAttributeList() {
        // Returns the live list, not a copy.
        return attrList;
    }

    /**
     * @return a list of Strings (or <code>null</code>) of all labels for the
     *         attrIDs that are associated with this instance.
     */
    public List getAttributeLabels() {
        return attrLabels;
    }

    /**
     * @return a list of all attrib values.
     */
    public List getDefaultValues() {
        return defaultValues;
    }

    /**
     * @return list of required attributes.
     */
    public List getRequiredAttrList() {
        return requiredAttrList;
    }

    /**
     * Set the default attribute values of the new model.
     *
     * @param defaultValues List of model attributes.
     */
    void setDefaultValues(List defaultValues) {
        this.defaultValues = defaultValues;
    }

    /**
     * @return The types of models that can be created by this instance.
     */
    List getMtypeIDList() {
        return mtypeIDList;
    }

    /**
     * @return The types of models that this model is derived from.
     */
    List getDerivedFromList() {
        return derivedFromList;
    }

    /**
     * @return <code>true</code> iff a <default> element was given for this
     *         item
     */
    boolean isDefault() {
        return isDefault;
    }

    /**
     * @return <code>true</code> if this config is for a type of model that is
     *         createable, <code>false</code> if not.
     */
    public boolean isCreateable() {
        return createable;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Methods (implement BaseConfig interface):
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called by the config factory instance to update this instance from the
     * equivalent XML element.
     */
    public void updateFromXML(Element elem, ParseContext parseContext, RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException {
        name = elem.getAttributeValue("id");
        // Children are read in document order, so attribute order follows the XML. Entries are
        // appended, never cleared, so a second call adds to the first.
        Iterator children = elem.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String childName = child.getName();
            if ("model-type".equals(childName)) {
                try {
                    // Long.decode accepts decimal, 0x or # hex, and leading-zero octal. intValue
                    // keeps the low 32 bits, so 0xFFFFFFFF becomes -1.
                    Long mt = Long.decode(child.getTextNormalize());
                    // Model type IDs are stored as MutableInt, while derived-from IDs below are
                    // stored as Integer.
                    mtypeIDList.add(new MutableInt(mt.intValue()));
                }
                catch (NumberFormatException e) {
                    // A bad entry is logged and skipped. Parsing goes on with the next child.
                    log("Invalid <model-type> value for <model-creation-config>: " + child.getTextNormalize());
                }
            }
            else if ("is-derived-from".equals(childName)) {
                try {
                    Long mt = Long.decode(child.getTextNormalize());
                    derivedFromList.add(new Integer(mt.intValue()));
                }
                catch (NumberFormatException e) {
                    log("Invalid <is-derived-from> value for <model-creation-config>: "
                            + child.getTextNormalize());
                }
            }
            else if ("attribute".equals(childName)) {
                try {
                    int attrID = Attribute.parseAttrID(child.getTextNormalize());

                    Integer attrIDInt = new Integer(attrID);

                    attrList.add(attrIDInt);

                    String label = child.getAttributeValue("label");

                    // The label attribute is a resource key that is looked up. A missing or empty
                    // label is stored as null.
                    if (label != null && label.length() != 0) {
                        label = ResourceManager.getString(label, null);
                    }
                    else {
                        label = null;
                    }
                    attrLabels.add(label);

                    // Any value of the required attribute, even "false", marks the attribute as
                    // required.
                    String req = child.getAttributeValue("required");
                    if (req != null) {
                        requiredAttrList.add(attrIDInt);
                    }
                }
                catch (Throwable e) {
                    // An ID that fails to parse is logged and skipped before either list is
                    // touched.
                    log("Invalid <attribute> value for <model-creation-config>: " + child.getTextNormalize());
                }
            }
            else if ("default".equals(childName)) {
                // Only the presence of the element matters. Its content is ignored.
                isDefault = true;
            }
            else if ("not-createable".equals(childName)) {
                createable = false;
            }
        }
    }

    /**
     * @return a copy of this instance.
     */
    public Object clone() {
        return new ModelCreationConfig(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Prints the attribute IDs in hex.
        return ArrayUtils.toHexString(attrList);
    }
}
