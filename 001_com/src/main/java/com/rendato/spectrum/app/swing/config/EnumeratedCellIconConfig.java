/*
 * Supplies a table or tree cell icon chosen from two render-context attributes, the model class
 * and the condition, but only once a configured renderer gives a non-null result. updateFromXML
 * stores the renderer taken from a ParamConfig child. getCellIcon runs that renderer, then looks
 * the icon up in ImageMap by class id and severity. The attribute set and list are cached on first
 * use from the attributes the renderer refers to, so updateFromXML should run before either is
 * requested.
 */
package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * An EnumeratedCellIconConfig configures the presentation of cells in a
 * swing table or tree.
 */
public class EnumeratedCellIconConfig extends AbstractBaseConfig
    implements ReferenceConfig, CellIconConfig
{
    /**
     * Set from the renderer child in updateFromXML; while it is null, getCellIcon returns null and
     * the attribute set stays empty.
     */
    private Renderer renderer;
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Object contstruction through Factory
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an EnumeratedCellIconConfig.
     */
    public EnumeratedCellIconConfig()
    {
    }

    /**
     * Clone constructor.
     * @param from  EnumeratedCellIconConfig to clone
     */
    private EnumeratedCellIconConfig(EnumeratedCellIconConfig from)
    {
        super(from);
        // Only the renderer reference is copied; the attribute caches start out null in the copy
        // and are rebuilt from this shared renderer on first request.
        renderer = from.renderer;
    }

    /**
     * @see Object#clone
     */
    public Object clone()
    {
        return new EnumeratedCellIconConfig(this);
    }

    public void updateFromXML(Element element, ParseContext parse_context,
                              RefConfigFactory refConfigFactory, String imposedSubAppName)
            throws ConfigException
    {
        // An absent id attribute leaves the inherited name unchanged rather than clearing it.
        String elem_name = element.getAttributeValue("id");
        if(elem_name != null)
            name = elem_name;

        Iterator children = element.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();

            String child_name = child.getName();
            // If several renderer children appear, the last one processed wins.
            if ("renderer".equals(child_name))
            {
                ParamConfig pc = (ParamConfig)refConfigFactory.getConfigObject
                (child, parse_context, ParamConfig.class,imposedSubAppName);
                renderer = pc.getRenderer();
            }
            else if(debugOn())
                log("EnumeratedCellIconConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
        }
    }

    public Icon getCellIcon(RenderContext renderContext)
    {
        Icon renderedIcon = null;
        if ( renderer != null )
        {
            try
            {
                // The rendered value only acts as a gate: a null result means no icon, while the
                // icon itself comes from the context attributes below.
                Object result = renderer.render(null, renderContext);
                if( result != null )
                {
                    // Without a CONDITION attribute the state stays -1 and goes through the same
                    // isValidOrdinal check as any other value.
                    int iState = -1;
                    if ( renderContext.getAttrValue(AttributeID.CONDITION) != null )
                    {
                        iState = ((Integer)renderContext.getAttrValue(AttributeID.CONDITION)).intValue();
                    }

                    int iNodeClassID = 0;
                    Integer cid = (Integer)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
                    if ( cid != null ) iNodeClassID = cid.intValue();

                    // Any value rejected by isValidOrdinal maps to UNKNOWN, so a context with
                    // neither attribute still looks up class id 0 with that severity rather than
                    // failing.
                    DefaultTopoNodeUI.NodeSeverity state = DefaultTopoNodeUI.NodeSeverity.isValidOrdinal(iState) ? DefaultTopoNodeUI.NodeSeverity.fromOrdinal(iState) : DefaultTopoNodeUI.NodeSeverity.UNKNOWN;
                    renderedIcon = ImageMap.getImage(iNodeClassID,state,true);
                }
            }
            catch (Throwable e)
            {
                // Any failure, including a ClassCastException when CONDITION or MODEL_CLASS is not
                // an Integer, is logged under this config's name and leaves the icon null.
                ErrorLog.logException(EnumeratedCellIconConfig.class,"COLOR_EVALUATION_ERROR",new Object[] {getName()},e,true);
            }
        }
        return renderedIcon;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  ConfigCategory implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    protected Set attributeSet = null;
    /**
     * Lazy caches for the attribute set and its list form; neither is ever cleared, so they
     * reflect the renderer present when first requested.
     */
    protected List attributeList = null;
    
    public List getAttributeList()
    {
      	if( attributeList==null)
       	{
            Set attribute_set = getAttributeSet();
            if(attribute_set != null)
            {
                attributeList = new ArrayList (attribute_set);
            }
            else
            {
            	attributeList = new ArrayList ();
            }
    	}
        return attributeList;
    }
    

    public Set getAttributeSet()
    {
        if(attributeSet == null)
        {
            attributeSet = calculateAttributeSet();
        }
        return attributeSet;
    }

    protected Set calculateAttributeSet()
    {
        Set attrSet = new HashSet();
        if(renderer != null)
        {
            try
            {
                // If getRefAttrList fails or returns null, the error is printed and the set stays
                // empty instead of the failure propagating.
                attrSet.addAll(renderer.getRefAttrList());
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        return attrSet;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<EnumeratedCellIconConfig");
        if(name != null)
        {
            sb.append(" id=" + name + " ");
        }
        sb.append(">\n");
        sb.append("</EnumeratedCellIconConfig>");
        return sb.toString();
    }
}
