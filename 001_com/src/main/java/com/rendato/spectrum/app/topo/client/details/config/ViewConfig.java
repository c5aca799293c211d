/*
 * Builds a view from XML: an optional header plus an ordered list of titled subviews, each created
 * by the RefConfigFactory from its child element. While subviews are parsed, search criteria
 * strings gather in a set, column names in a list and required attributes in the inherited list.
 * These are pulled up from the header, field subviews, application and related-model subviews and
 * nested subview groups. requiresSearch becomes true as soon as any criterion is collected.
 * calculateAttributeSet merges the attribute sets of the header and of every subview except
 * RelatedModelDetailViewConfig ones. The copy constructor clones the criteria set and the column
 * list so a copy can diverge, but it shares the header.
 */
package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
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
 * Represents a view with an optional header and a list of subviews.
 *
 */
public class ViewConfig extends AbstractViewConfig
    implements ReferenceConfig, TitledConfig
{
    /**
     * Fixed criterion given to every application-subview, replacing whatever criteria that element
     * set; because searchCriterias is a set, several application subviews add it only once.
     */
    private static final String APPLICATION_SEARCH_CRITERIA = 
        "search-appmodels-criteria";

    /**
     * A HashSet, so the same criterion from several subviews is stored once, and
     * getSearchCriterias returns the entries in no set order; it is protected so
     * SubviewGroupConfig fills its own through the inherited parsing.
     */
    protected Set searchCriterias;
    /**
     * Null until a view-header child is parsed; a second view-header replaces the first, while its
     * columns are still added to columnList.
     */
    private ViewHeaderConfig header;
    /**
     * Keeps document order and duplicates; columns are appended as the header, field subviews and
     * subview groups are parsed.
     */
    protected List columnList;

    public ViewConfig()
    {
        header = null;
        searchCriterias = new HashSet();
        columnList = new ArrayList();
    }
    
    /**
     * The casts rely on both constructors creating a HashSet and an ArrayList; the header
     * reference is shared with the source.
     */
    public ViewConfig(ViewConfig from)
    {
        super(from);
        header = from.header;
        searchCriterias = (Set)((HashSet)from.searchCriterias).clone();
        columnList = (List)((ArrayList)from.columnList).clone();
    }
    
    public Object clone() {
        return new ViewConfig(this);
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
     * Returns all the search criterias for this config.
     * @return The search criterias for this config as a list.
     */
    public List getSearchCriterias()
    {
        // Returns a new list on each call, so callers may change it without touching this config.
        return new ArrayList(searchCriterias);
    }

    
    public ViewHeaderConfig getHeader() {
        return header;
    }

    /**
     * Returns a list of all the column names for the subviews associated
     * with this view config.
     * @return The list of column names.
     */
    public List getColumnList()
    {
        // Returns the live list, unlike getSearchCriterias, so changes made by a caller show up in
        // this config.
        return columnList;
    }

    
    protected boolean parseElemment(String childName, 
            Element child,
            ParseContext parseContext,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException
    {
        boolean                 parsed = false;

        if ("view-header".equals(childName))
        {
            parsed = true;
            // The header's columns are appended at once, so where view-header sits among the
            // subview children decides where its columns land in columnList.
            header = (ViewHeaderConfig)refConfigFactory.getConfigObject(child, parseContext, ViewHeaderConfig.class, imposedSubAppName);
            columnList.addAll(header.getAllColumnsList());
        }
        else 
        {
            // Any child not handled here goes to AbstractViewConfig, which also passes subview
            // children to parseSubViewElemment.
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
        // Stays null for an unrecognised child name, in which case the extensible-view step below
        // is skipped and null is returned.
        Object config = null;
        
        if ("table-subview".equals(childName))
        {
            // Table subviews add no columns, criteria or required attributes at this level.
            TableSpecification tableSpec = (TableSpecification) refConfigFactory.getConfigObject(child, parseContext, TableSpecification.class, imposedSubAppName);
            config = new TableConfig(tableSpec, refConfigFactory.getAppContext());
        }
        else if ("field-subview".equals(childName))
        {
            FieldGroupConfig fgc = (FieldGroupConfig) refConfigFactory.getConfigObject(child, parseContext, FieldGroupConfig.class, imposedSubAppName);
            columnList.addAll(fgc.getAllColumnsList());
            config = fgc;
        }
        else if ("application-subview".equals(childName))
        {
            RelatedModelDetailViewConfig rmdvc = (RelatedModelDetailViewConfig) refConfigFactory.getConfigObject(child, parseContext, RelatedModelDetailViewConfig.class, imposedSubAppName);            
	    // The criterion is set on the subview itself as well as collected, so getSearchCriteria on
	    // that subview also returns the fixed value.
	    rmdvc.setSearchCriteria(APPLICATION_SEARCH_CRITERIA);
	    searchCriterias.add(rmdvc.getSearchCriteria());                
            config = rmdvc;
        }
        else if ("related-model-subview".equals(childName))
        {
            RelatedModelDetailViewConfig rmdvc = (RelatedModelDetailViewConfig) refConfigFactory.getConfigObject(child, parseContext, RelatedModelDetailViewConfig.class, imposedSubAppName);
            // A related-model subview without criteria is kept but adds nothing to
            // searchCriterias, so by itself it does not make requiresSearch true.
            if (rmdvc.getSearchCriteria() != null)
            {
                searchCriterias.add(rmdvc.getSearchCriteria()); 
            }
            else if (debugOn())
            {
                log("ViewConfig.parseSubViewElemment no criteria: " + child);
            }
            config = rmdvc;
        }
        else if ("related-models-table-subview".equals(childName))
        {
            RelatedModelsTableViewConfig rmtvc = (RelatedModelsTableViewConfig) refConfigFactory.getConfigObject(child, parseContext, RelatedModelsTableViewConfig.class, imposedSubAppName);
            // When criteria are missing the table check is skipped; in every case the subview is
            // kept and nothing is added to searchCriterias.
            if (rmtvc.getSearchCriteria() == null)
            {
                log("ViewConfig.parseSubViewElemment no criteria: " + child);
            }
            else if (rmtvc.getTableConfig() == null)
            {
                log("ViewConfig.parseSubViewElemment no table config: " + child);                
            }
            config = rmtvc;
        }
        else if ("dynamic-subview".equals(childName))
        {
        	// Dynamic and custom table subviews contribute nothing here beyond the extensible-view
        	// step below.
        	DynamicViewConfig dvc = (DynamicViewConfig)refConfigFactory.getConfigObject(child, parseContext, DynamicViewConfig.class, imposedSubAppName);
        	config = dvc;
        }
        else if ("custom-model-table-subview".equals(childName))
        {
        	CustomViewConfig cvc = (CustomViewConfig)refConfigFactory.getConfigObject(child, parseContext, CustomViewConfig.class, imposedSubAppName);
        	config = cvc;
        }
        else if ("subview-group".equals(childName))
        {
            SubviewGroupConfig cfg = (SubviewGroupConfig)refConfigFactory.getConfigObject(child, parseContext, SubviewGroupConfig.class, imposedSubAppName);
            // Each nested group's values have already been collected from its own children, so a
            // group inside a group passes them up level by level.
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
            // expandedByDefault is overwritten by each extensible subview, so after parsing it
            // holds the last one's value; a missing expanded attribute gives
            // Boolean.valueOf(null), which is false.
            requiredAttributes.addAll(((ExtensibleViewConfig)config).getRequiredAttributes());
            
            // set the expanded field
            expandedByDefault = Boolean.valueOf(child.getAttributeValue("expanded"));
            ((ExtensibleViewConfig)config).setExpanded(expandedByDefault);
        }
        
        return (TitledConfig)config;
    }
    
    /**
     * Merges the attribute sets of the header and of all contained configs
     * except related model detail views.
     */
    protected void calculateAttributeSet()
    {
        if (header != null)
        {
            Set attrSet = header.getAttributeSet();
            // The header's set is merged in first, before any subview's set.
            attributeSet = ConfigUtils.mergeSets(attributeSet, attrSet);
        }
        
        // Iterate over list of contained configs, and merge config types.
        for (int i = 0; i < size(); i++)
        {
            TitledConfig config = getConfig(i);
            if (!(config instanceof RelatedModelDetailViewConfig))
            {
                Set attrSet = config.getAttributeSet();
                attributeSet = ConfigUtils.mergeSets(attributeSet, attrSet);
            }
        }
    }

    /**
     * requiresSearch reflects the criteria collected when toString is called; the header prints
     * through its own toString.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(1000);
        
        sb.append("<view-config>\n");
        sb.append("    header = ").append(header).append("\n");
        sb.append("    requiresSearch = ").append(requiresSearch()).append("\n");
        sb.append("    <subviews>\n");
        
        for (int i=0; i<size(); i++)
        {
            sb.append("        ").append(getConfig(i)).append("\n");
        }
        sb.append("</view-config>\n");
        return sb.toString();
    }
}
