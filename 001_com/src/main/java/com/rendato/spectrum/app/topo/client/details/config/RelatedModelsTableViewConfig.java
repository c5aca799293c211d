/*
 * Holds the settings for a subview that shows related models in a table, built from an XML element
 * by updateFromXML. The element's id attribute becomes the name, and its title, table, criteria
 * and class children set the title tag, the referenced table, the search criteria and a class
 * name. Any other child is offered to updateFromExtendedXML from ExtensibleViewConfig. The table
 * child's text is resolved by name through the RefConfigFactory into a TableSpecification, which
 * is wrapped in a TableConfig whose title is used when no title has been read yet.
 */
package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Configuration for a table view of related models.
 *
 */
public class RelatedModelsTableViewConfig extends ExtensibleViewConfig
    implements ReferenceConfig, TitledConfig {

    /**
     * Set from the title child, or taken from the table config when no title was set before the
     * table child was read; a title child that comes after the table child overwrites the borrowed
     * one.
     */
    private String titleTag;
    /**
     * Text of the table child, used as a reference name for the factory lookup rather than as an
     * inline definition.
     */
    private String tableConfigName;
    private TableConfig tableConfig;
    /**
     * Null when the element has no criteria child; ViewConfig.parseSubViewElemment then logs the
     * subview but still keeps it.
     */
    private String searchCriteria;
    /**
     * Records the sub-app name passed to updateFromXML; the same value is handed to the factory
     * when the table is resolved.
     */
    private String imposedSubAppName;
    /**
     * Stored only as text from the class child; nothing in this class loads or checks it.
     */
    private String derivedClassName;
    
    public RelatedModelsTableViewConfig()
    {
        tableConfigName = null;
        tableConfig = null;
        searchCriteria = null;
        imposedSubAppName = null;
        derivedClassName = null;
    }
    
    /**
     * Field-by-field copy for clone; tableConfig is a reference, so the copy and the original
     * share one TableConfig instance.
     */
    private RelatedModelsTableViewConfig(RelatedModelsTableViewConfig from) {
        super(from);
        titleTag = from.titleTag;
        tableConfigName = from.tableConfigName;
        tableConfig = from.tableConfig;
        searchCriteria = from.searchCriteria;
        imposedSubAppName = from.imposedSubAppName;
        derivedClassName = from.derivedClassName;
    }

    public Object clone() {
        return new RelatedModelsTableViewConfig(this);
    }

    public String getTitleTag() {
        return titleTag;
    }

    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    public String getTableConfigName()
    {
        return tableConfigName;
    }

    public TableConfig getTableConfig()
    {
        return tableConfig;
    }

    public String getSearchCriteria()
    {
        return searchCriteria;
    }
    
    public void setSearchCriteria(String searchCriteria)
    {
        this.searchCriteria = searchCriteria;
    }

	public String getImposedSubAppName() {
		return imposedSubAppName;
	}

	public void setImposedSubAppName(String imposedSubAppName) {
		this.imposedSubAppName = imposedSubAppName;
	}
	
	public void setClassName(String className) {
		this.derivedClassName = className;
	}
	
	public String getClassName() {
		return derivedClassName;
	}

    /**
     * Children are read in document order, so a repeated title, table, criteria or class child
     * overwrites the value from the earlier one.
     */
    public void updateFromXML(Element element, 
                                    ParseContext parseContext,
                                    RefConfigFactory refConfigFactory, 
                                    String imposedSubAppName) throws ConfigException
    {
        // Name comes from the id attribute; JDOM returns null when the attribute is absent, so
        // name is then null.
        name = element.getAttributeValue("id");
        this.imposedSubAppName = imposedSubAppName;
        
        /*
         * Loop over all the children of this element and create the correct
         * sub config.
         */
        for (Iterator iter = element.getChildren().iterator();
             iter.hasNext();)
        {
            Element child = (Element) iter.next();
            String childName = child.getName();
            
            if ("title".equals(childName))
            {
                titleTag = child.getTextNormalize();
            }
            else if ("table".equals(childName))
            {
                tableConfigName = child.getTextNormalize();
                // Uses getReferencedObject with the name instead of getConfigObject with the
                // element, so the table is defined elsewhere and only referenced here.
                TableSpecification tableSpec = (TableSpecification) refConfigFactory.getReferencedObject(tableConfigName, parseContext, TableSpecification.class, imposedSubAppName);
                tableConfig = new TableConfig(tableSpec, refConfigFactory.getAppContext());
                // For example, with no title child before it and a table whose title tag is set,
                // that tag becomes this view's title.
                if (titleTag == null && tableConfig.getTitleTag() != null)
                    titleTag = tableConfig.getTitleTag();
            }
            else if ("criteria".equals(childName))
            {
                searchCriteria = child.getTextNormalize();
            }
            else if ("class".equals(childName))
            {
            	derivedClassName = child.getTextNormalize();
            }
            else if (!updateFromExtendedXML(child, parseContext, refConfigFactory, imposedSubAppName) && debugOn())
            {
                // Reached only when updateFromExtendedXML did not accept the child and debugging
                // is on; unknown children are otherwise skipped silently.
                log("RelatedModelsTableViewConfig.updateFromXML: Unknown tag: \"" + childName + "\"");
            }
        }
    }

    /**
     * Returns the shared immutable empty list, so callers cannot add attributes to it.
     */
    public List getAttributeList() 
    {
        // The attributes shown by a related models table are not
        // listed in advance.
        return Collections.EMPTY_LIST;
    }
    
    public Set getAttributeSet()
    {
        // See getAttributeList explanation
        return Collections.EMPTY_SET;
    }

    /**
     * The title tag and class name are not included; a null table config or criteria prints as
     * "null".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(1000);
        
        sb.append("<related-models-table-subview>\n");
        sb.append("    <table>").append(tableConfig).append("</table>\n");
        sb.append("    <criteria>").append(searchCriteria).append("</criteria>\n");
        sb.append("    <imposed-sub-app>").append(imposedSubAppName).append("</imposed-sub-app>\n");
        sb.append("</related-models-table-subview>\n");
        return sb.toString();
    }
}
