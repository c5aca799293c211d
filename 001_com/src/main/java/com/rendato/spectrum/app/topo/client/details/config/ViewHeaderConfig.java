/*
 * Serves as the header of a view: a field group with two extra options, show-icon and
 * model-refresher-class, read by parseElemment. Every other child goes to FieldGroupConfig. While
 * the icon is shown, which is the default, calculateAttributeSet adds the model type handle and
 * model class attributes after the field group's own attributes.
 */
package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.util.HashSet;
import java.util.List;

import org.jdom.Element;

/**
 * Configuration for the view header. Subclassed from the standard field
 * group config with the addition of the show icon feature.
 *
 */
public class ViewHeaderConfig extends FieldGroupConfig
{
    /**
     * Boxed once so the same Integer objects are added on each calculation.
     */
    private static final Integer MTYPE_HANDLE = new Integer(AttributeID.MTYPE_HANDLE);
    private static final Integer MODEL_CLASS = new Integer(AttributeID.MODEL_CLASS);
    
    /**
     * Starts true; only a show-icon text of "false" in any letter case turns it off, and no later
     * element turns it back on.
     */
    private boolean showIcon;
    /**
     * Null when no model-refresher-class child is given or when loading the named class failed.
     */
    private Class modelRefresherClass;
    
    public ViewHeaderConfig()
    {
        showIcon = true;
        modelRefresherClass = null;
    }
    
    /**
     * Protected so subclasses can copy; the Class reference is shared with the source.
     */
    protected ViewHeaderConfig(ViewHeaderConfig from)
    {
        super(from);
        showIcon = from.showIcon;
        modelRefresherClass = from.modelRefresherClass;
    }
    
    public Object clone() {
        return new ViewHeaderConfig(this);
    }

    /**
     * Display an icon in the header?
     * @return whether an icon is displayed in the header.
     */
    public boolean getShowIcon()
    {
        return showIcon;
    }
    
    public Class getModelRefresherClass()
    {
        return modelRefresherClass;
    }
    
    protected void calculateAttributeSet()
    {
        // The superclass fills attributeSet first; if it left the set null, a new HashSet is
        // created so the two icon attributes can still be added.
        super.calculateAttributeSet();
        if (showIcon)
        {
            if (attributeSet == null)
            {
                attributeSet = new HashSet();
            }
            attributeSet.add(MTYPE_HANDLE);
            attributeSet.add(MODEL_CLASS);
        }
    }
    
    protected boolean parseElemment(String childName, 
            Element child,
            ParseContext parseContext,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException
    {
        boolean                 parsed = false;

        if ("show-icon".equals(childName))
        {
            parsed = true;
            String test = child.getTextNormalize();
            // For example, "FALSE" sets showIcon to false, while "no" or an empty text leaves it
            // unchanged.
            if ("false".equalsIgnoreCase(test))
                showIcon = false;
        }
        else if ("model-refresher-class".equals(childName))
        {
            parsed = true;
            try {
	    		// If the class cannot be loaded, the error is printed, the field keeps its
	    		// previous value, and the child still counts as parsed.
	    		modelRefresherClass = Class.forName(child.getTextNormalize());
            }
	    	catch (Throwable e) {
	    		System.out.println("Could not load model-refresher-class: " +
			   child.getTextNormalize() + ": " + e);
	    	}
        }
        else 
        {
            parsed = super.parseElemment(childName, child, parseContext,
                    refConfigFactory, imposedSubAppName);
        }
        
        return parsed;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("<view-header>\n");
        sb.append("  <show-labels>").append(getShowLabels()).append("</show-lables>\n");
        sb.append("<show-icon>").append(showIcon).append("</show-icon>\n");
        // Each column is written with its fields, the fields appended one after another with no
        // separator between them.
        for (int i=0; i<getColumnCount(); i++)
        {
            sb.append("  column (").append(i).append("):\n");
            List colList = getColumnList(i);
            for (int k=0; k<colList.size(); k++)
            {
                sb.append("    field (").append(k).append("): ").append(colList.get(k));
            }

        }
        sb.append("</view-header>");
        return sb.toString();
    }

}
