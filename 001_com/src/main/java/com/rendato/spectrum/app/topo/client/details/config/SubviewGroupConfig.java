/*
 * Groups fields and subviews under a title inside a larger view. Being a ViewConfig, it parses
 * headers and nested subviews with the inherited logic and collects its own search criteria,
 * columns and required attributes. It adds handling only for the title child and for extended
 * elements. An enclosing ViewConfig or RelatedModelDetailViewConfig then merges these collected
 * values into itself.
 */
package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * A configuration object used within view configs to group
 * fields and subviews under a title.
 *
 */
public class SubviewGroupConfig extends ViewConfig
    implements ReferenceConfig, TitledConfig
{
    private String titleTag;
    
    public SubviewGroupConfig()
    {
        titleTag = null;
        // Each new group's attribute list starts with exactly the one entry added below.
        attributeList = new ArrayList();
        // Attribute id 0x1006e is always requested by a subview group
        attributeList.add(new Integer(AttributeID.MODEL_NAME));
    }
    
    private SubviewGroupConfig(SubviewGroupConfig from) {
        super(from);
        titleTag = from.titleTag;
    }

    public Object clone() {
        return new SubviewGroupConfig(this);
    }

    public String getTitleTag() {
        return titleTag;
    }

    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    protected boolean parseElemment(String childName, 
                                          Element child,
                                          ParseContext parseContext,
                                          RefConfigFactory refConfigFactory,
                                          String imposedSubAppName) throws ConfigException
    {
        // The superclass sees every child first, including title; for any non-title child
        // updateFromExtendedXML is also tried even when the superclass already accepted it, and
        // parsed stays true if either one did.
        boolean parsed = super.parseElemment(childName, child, parseContext,
                                        refConfigFactory, imposedSubAppName);
        if ("title".equals(childName))
        {
            parsed = true;
            titleTag = child.getTextNormalize();
        }
        else if (updateFromExtendedXML(child, parseContext, refConfigFactory, imposedSubAppName))
            parsed = true;
        return parsed;
    }
    
    /**
     * Returns only the title, which is null when no title child was read.
     */
    public String toString()
    {
        return titleTag;
    }
}
