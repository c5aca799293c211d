package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Configuration for a detail sub-view.
 *
 */
public class RelatedModelDetailViewConfig extends AbstractViewConfig
{
    /**
     * Only one of modelType and modelTypeName is meaningful at a time. Parsing sets one and resets
     * the other, with -1 standing for a type given by name.
     */
    private int modelType;
    private String modelTypeName;
    private String searchCriteria;
    
    // Search criteria collected from the subview-groups of this view config.
    private Set searchCriterias;
    
    // Column names collected from the subview-groups of this view config.
    private List columnList;
    
    public RelatedModelDetailViewConfig()
    {
        modelType = -1;
        modelTypeName = null;
        searchCriteria = null;
        searchCriterias = new HashSet();
        columnList = new ArrayList();
    }
    
    /**
     * Copy constructor behind clone. The criteria set and column list are new collections, so
     * adding to the clone's collections leaves the original unchanged, but their elements are
     * shared.
     */
    private RelatedModelDetailViewConfig(RelatedModelDetailViewConfig from) {
        super(from);

        modelType = from.modelType;
        modelTypeName = from.modelTypeName;
        searchCriteria = from.searchCriteria;
        // The cast holds because both constructors only ever assign a HashSet to this private
        // field.
        searchCriterias = (Set)((HashSet)from.searchCriterias).clone();
        columnList = (List)((ArrayList)from.columnList).clone();
    }

    public Object clone() {
        return new RelatedModelDetailViewConfig(this);
    }

    /**
     * Type of the model(s) that this related model detail
     * view will display information about.
     * @return The model type.
     */
    public int getModelType()
    {
        return modelType;
    }
    
    /**
     * The name of the type of model that this view is associated with.
     * @return The name of the model type as a String. May return null.
     */
    public String getModelTypeName()
    {
        return modelTypeName;
    }
    
    
    /**
     * Search criteria that is used to filter the models displayed
     * in this related model detail view.
     * @return The search criteria as a string.
     */
    public String getSearchCriteria()
    {
        return searchCriteria;
    }
    
    public void setSearchCriteria(String searchCriteria) {
	this.searchCriteria = searchCriteria;
    }
    
    protected boolean parseElemment(String childName, 
            Element child,
            ParseContext parseContext,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException
    {
        boolean                 parsed = false;

        if ("model-type".equals(childName))
        {
            parsed = true;
            String mtype = child.getTextNormalize();
            // Only a lower-case "0x" prefix selects the numeric form. Any other text, including
            // "0X...", is kept as a type name.
            if (mtype.startsWith("0x"))
            {
                // The value is decoded as a long and then narrowed, so values up to 0xFFFFFFFF are
                // accepted; e.g. "0x80000000" becomes Integer.MIN_VALUE. A malformed number throws
                // NumberFormatException.
                modelType = Long.decode(mtype).intValue();
                modelTypeName = null;
            }
            else
            {
                modelTypeName = mtype;
                modelType = -1;
            }
        }
        else if ("criteria".equals(childName))
        {
            parsed = true;
            // If several criteria elements are present, the last one wins.
            searchCriteria = child.getTextNormalize();
        }
        else 
        {
            // Other tags go to the superclass, whose return value decides whether the tag counts
            // as parsed.
            parsed = super.parseElemment(childName, child, parseContext,
                    refConfigFactory, imposedSubAppName);
        }
        
        return parsed;
    }
    
    protected TitledConfig parseSubViewElemment(String childName, 
            Element child,
            ParseContext parseContext,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException
    {
        TitledConfig config = null;
        
        if ("table-subview".equals(childName))
        {
            TableSpecification tableSpec = (TableSpecification) refConfigFactory.getConfigObject(child, parseContext, TableSpecification.class, imposedSubAppName);
            config = new TableConfig(tableSpec, refConfigFactory.getAppContext());
        }
        else if ("field-subview".equals(childName))
        {
            config = (FieldGroupConfig) refConfigFactory.getConfigObject(child, parseContext, FieldGroupConfig.class, imposedSubAppName);
        }
        else if ("subview-group".equals(childName))
        {
            // Merge the group's search criteria, columns and required
            // attributes into this config.
            SubviewGroupConfig cfg = (SubviewGroupConfig)refConfigFactory.getConfigObject(child, parseContext, SubviewGroupConfig.class, imposedSubAppName);
            // The group's collections may be null; only non-null ones are merged.
            List sc = cfg.getSearchCriterias();
            if (sc != null)
                searchCriterias.addAll(sc); 
            List columns = cfg.getColumnList();
            if (columns != null)
                columnList.addAll(columns); 
            List attrs = cfg.getRequiredAttributes();
            if (attrs != null)
                requiredAttributes.addAll(attrs);
            config = cfg;
        }
        
        // if this config represents an extensible view config, we collect its
        // required attributes and set the expanded field using the value in
        // the attribute.
        if (config instanceof ExtensibleViewConfig)
        {
            requiredAttributes.addAll(((ExtensibleViewConfig)config).getRequiredAttributes());
            
            // set the expanded field
            expandedByDefault = Boolean.valueOf(child.getAttributeValue("expanded"));
            ((ExtensibleViewConfig)config).setExpanded(expandedByDefault);
        }
        
        return config;        
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(1000);
        
        sb.append("<view-config>\n");
        
        sb.append("    model type = ");
        if (modelTypeName == null)
        {
            // The mask prints the type as unsigned 32-bit hex, so -1 shows as 0xffffffff rather
            // than sixteen f digits.
            long modelTypeL = (long)modelType & 0x00000000FFFFFFFFL;
            sb.append("0x").append(Long.toHexString(modelTypeL)).append("\n");
        }
        else
        {
            sb.append(modelTypeName).append("\n");
        }
        
        sb.append("    <criteria>").append(searchCriteria).append("</criteria>\n");
        
        sb.append("    <subviews>\n");
        for (int i=0; i<size(); i++)
        {
            sb.append("        ").append(getConfig(i)).append("\n");
        }
        sb.append("</view-config>\n");
        return sb.toString();
    }
    
    /**
     * Does the associated view require a search?
     * @return Does the associated view need to be sent a search request from
     * the server?
     */
    public boolean requiresSearch()
    {
        // A search is required only if search criteria were collected.
        return !searchCriterias.isEmpty();
    }
    
    /**
     * Returns all the search criterias for this view.
     * @return The search criterias for this view as a list.
     */
    public List getSearchCriterias()
    {
        // Each call returns a new list in HashSet iteration order, not insertion order, and
        // without duplicates.
        return new ArrayList(searchCriterias);
    }
    
    /**
     * Returns a list of all the column names for the subviews associated
     * with this view config.
     * @return The list of column names.
     */
    public List getColumnList()
    {
        // This is the live list, so changes made by callers affect this config.
        return columnList;
    }
}
