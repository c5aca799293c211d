/*
 * Holds the settings for a search: application names, criteria text and XML, an optional boundary,
 * dynamic data, a one-shot flag, a data-inclusion code and a result cap. The copy constructor lets
 * a subclass start from an existing configuration. toString renders every field except
 * dataInclusion, maxResults and requiresBoundryPrompt as a multi-line report.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for search configuration.
 * 
 */
public class SearchConfigBase
        implements Serializable
{

    private static final long serialVersionUID = 1L;
    protected String appName = null;
    protected String imposedAppName = null;
    protected String searchCriteria = null;
    protected Serializable boundry = null;
    protected boolean requiresBoundryPrompt = false;
    /**
     * Starts as an empty list, so it reads as non-null unless setDynamicData is given null.
     */
    protected List<DynamicSearchData> dynamicData = new ArrayList<DynamicSearchData>();
    protected boolean displayDynamic = false;
    protected boolean oneShot = false;
    private String searchCriteriaXML;
    private int dataInclusion = 0;
    /**
     * Result cap used unless setMaxResults or the copy constructor replaces it.
     */
    private int maxResults = 500; 

    public SearchConfigBase()
    {
        super();
    }

    /**
     * Fields not passed in keep their declared defaults, e.g. maxResults 500 and
     * requiresBoundryPrompt false.
     */
    public SearchConfigBase(String appName, String imposedAppName, String searchCriteria, boolean oneShot)
    {
        this.appName = appName;
        this.imposedAppName = imposedAppName;
        this.searchCriteria = searchCriteria;
        this.oneShot = oneShot;
    }

    public SearchConfigBase(String appName, String imposedAppName, String searchCriteria, boolean oneShot,
            boolean requiresBoundryPrompt)
    {
        this.appName = appName;
        this.imposedAppName = imposedAppName;
        this.searchCriteria = searchCriteria;
        this.oneShot = oneShot;
        this.requiresBoundryPrompt = requiresBoundryPrompt;
    }

    /**
     * Shallow copy: the boundary object and the DynamicSearchData elements are shared with other;
     * only the list itself is new.
     */
    public SearchConfigBase(SearchConfigBase other)
    {
        this.appName = other.appName;
        this.imposedAppName = other.imposedAppName;
        this.searchCriteria = other.searchCriteria;
        this.searchCriteriaXML = other.searchCriteriaXML;
        this.dataInclusion = other.dataInclusion;
        this.maxResults = other.maxResults;
        this.boundry = other.boundry;
        this.requiresBoundryPrompt = other.requiresBoundryPrompt;
        // A null or empty source list leaves the fresh empty list from the field initialiser, so
        // the copy never holds null here.
        if (other.dynamicData != null && other.dynamicData.size() > 0)
            this.dynamicData = new ArrayList<DynamicSearchData>(other.dynamicData);
        // Both flags start false, so setting them only when true has the same effect as a plain
        // copy.
        if (other.displayDynamic)
            this.displayDynamic = true;
        if (other.oneShot)
            this.oneShot = true;
    }

    public void setSearchCriteriaXML(String searchCriteriaXML)
    {
        this.searchCriteriaXML = searchCriteriaXML;
    } // setSearchCriteriaXML

    public String getSearchCriteriaXML()
    {
        return searchCriteriaXML;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getImposedAppName()
    {
        return imposedAppName;
    }

    public String getSearchCriteria()
    {
        return searchCriteria;
    }

    public boolean isOneShot()
    {
        return oneShot;
    }

    /**
     * The search boundary; may be null. A long[] is printed as a list of
     * model handles by toString().
     */
    public Serializable getBoundry()
    {
        return boundry;
    }

    public void setBoundry(Serializable boundry)
    {
        this.boundry = boundry;
    }

    public List<DynamicSearchData> getDynamicData()
    {
        return dynamicData;
    }

    public void setDynamicData(List<DynamicSearchData> dynamicData)
    {
        // Stores the given reference as is, and null is accepted; toString tolerates a null list.
        this.dynamicData = dynamicData;
    }

    public boolean getDisplayDynamic()
    {
        return displayDynamic;
    }

    public void setDisplayDynamic(boolean displayDynamic)
    {
        this.displayDynamic = displayDynamic;
    }

    public void setRequiresBoundryPrompt(boolean b)
    {
        this.requiresBoundryPrompt = b;
    }

    public boolean getRequiresBoundryPrompt()
    {
        return requiresBoundryPrompt;
    }

    public int getDataInclusion()
    {
        return dataInclusion;
    }

    public void setDataInclusion(int dataInclusion)
    {
        this.dataInclusion = dataInclusion;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }

    @SuppressWarnings("boxing")
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("app name        = ");
        buf.append(appName);
        buf.append("\nimposed appname = ");
        buf.append(imposedAppName);
        buf.append("\nsearch criteria = ");
        buf.append(searchCriteria);
        buf.append("\nsearch criteria XML =\n");
        buf.append(searchCriteriaXML);
        buf.append("\ndynamic data    = ");
        // Each element goes on its own line; a null or empty list prints nothing after the label.
        if (dynamicData != null && dynamicData.size() > 0)
        {
            for (int i = 0; i < dynamicData.size(); i++)
            {
                buf.append("\n");
                buf.append(dynamicData.get(i));
            }
        }
        buf.append("\nboundry         = ");
        // A long[] boundary prints each value in decimal with its hex form, e.g. {4096, 255}
        // becomes "[4096(0x1000),255(0xff)]".
        if (boundry instanceof long[])
        {
            buf.append("[");
            boolean bNext = false;
            for (long b : (long[]) boundry)
            {
                if (bNext)
                    buf.append(",");
                buf.append(String.valueOf(b));
                buf.append("(0x");
                buf.append(Long.toHexString(b));
                buf.append(")");
                bNext = true;
            }
            buf.append("]");
        }
        else
            buf.append(boundry);
        buf.append("\none shot        = ");
        buf.append(oneShot);
        buf.append("\ndisplayDynamic  = ");
        buf.append(displayDynamic);
        buf.append("\n");
        return buf.toString();
    }
}
