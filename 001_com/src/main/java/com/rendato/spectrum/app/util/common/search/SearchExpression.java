package com.rendato.spectrum.app.util.common.search;

import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.web.search.log.SearchLog;
import com.rendato.util.MutableLong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * The generic abstract class for an expression
 * to be used to represent a search criteria.
 * 
 * A search expression may have a nested expression set on it so 
 * that the result of the nested expression is the input of this one.
 * 
 */
public abstract class SearchExpression implements Serializable
{

    private static final long serialVersionUID = 3200L;

    /**
     * When set, this expression runs first, and its output becomes the input of this one. Nesting
     * can chain to any depth.
     */
    private SearchExpression nestedExpression = null;
    
    /**
     * The (max) number of results needed by the user.
     * The default is 500.
     */
    private int maxResults = 500;
    
    /**
     * Creates a search expression without a nested expression.
     */
    public SearchExpression()
    {
        super();
        nestedExpression = null;
    }

    /**
     * Sets the nested expression of a SearchExpression.
     * 
     * @param exp the nested search expression, or null for none.
     */
    public void setNestedExpression(SearchExpression exp)
    {
        // The message string is built only when search logging is on.
        if (SearchLog.debugOn())
        {
            if (exp == null)
                log("setNestedExpression called... with null");  
            else
                log("setNestedExpression called..." + exp.toString());  
        }
        nestedExpression = exp;
    }

    /**
     * Obtains the list of model handles from the domain specified.  If a nested
     * expression has been set, its results are used as the input of this expression.
     * 
     * @param domainID  The domain ID for which to obtain records
     * @param searchMHList the list of models to operate within
     * @return  The list of model handles in the export.
     * @throws SearchException   Thrown if the search failed.
     */
    public List<CsModelHandle> getModelHandleList(long domainID, List<CsModelHandle> searchMHList) throws SearchException
    {
        // a return object stack 
        List<CsModelHandle> resultMHList = new ArrayList<CsModelHandle>();

        if (SearchLog.debugOn())
            log("getModelHandleList starting...");

        // In the nested case, searchMHList reaches only the innermost expression. This level sees
        // only the inner results, split by domain.
        if (nestedExpression != null)
        {
            if (SearchLog.debugOn())
                log("getModelHandleList:  list is nested.");

            // Execute from child out (bottom up)
            // by traversing the tree to the child.
            List<CsModelHandle> inner_result = nestedExpression.getModelHandleList(domainID, searchMHList);

            // combine the inner_result with the set of domains represented in the search criteria
            MutableLong searchID = new MutableLong(0);
            
            // The lookup reuses one mutable key to avoid an allocation per handle. A fresh
            // MutableLong is stored as the key, because storing searchID would let later setValue
            // calls change a key already in the map. The lookup only finds existing groups if
            // MutableLong compares by value.
            HashMap<MutableLong, List<CsModelHandle>> domainToMHListMap = new HashMap<MutableLong, List<CsModelHandle> >();
            
            // An empty inner result creates no groups. doOperation is then never called and an
            // empty list is returned.
            for ( int i=0 ; i < inner_result.size() ; i++ )
            {
                CsModelHandle mh = inner_result.get(i);
                searchID.setValue(mh.getModelDomainID());
                List<CsModelHandle> mhList = domainToMHListMap.get(searchID);
                if ( mhList == null )
                {
                    // Sized to the whole inner result, which is the upper bound for a single
                    // domain's group.
                    mhList = new ArrayList<CsModelHandle>(inner_result.size());
                    domainToMHListMap.put(new MutableLong(mh.getModelDomainID()), mhList);
                }
                mhList.add( mh );
            }

            // HashMap iteration order is unspecified, so the domain groups are appended in no
            // fixed order. Within a group, the inner result's order is kept.
            Iterator<Map.Entry<MutableLong, List<CsModelHandle> >> iter = domainToMHListMap.entrySet().iterator();
            
            
            while( iter.hasNext() )
            {
                Map.Entry<MutableLong, List<CsModelHandle> > next = iter.next();
                MutableLong domainIDML = next.getKey();
                List<CsModelHandle> mhList = next.getValue();

                List <CsModelHandle> retMHList = doOperation( domainIDML.longValue(), mhList );
                // Each handle falls into exactly one domain group. This step adds no duplicates
                // beyond those doOperation itself returns.
                resultMHList.addAll( retMHList );
            }
        }
        else
        {
            if (SearchLog.debugOn())
                log("getModelHandleList:  Search the entire domain.");
            
            // If this is the SearchExpression at the bottom of hierarchy,
            // then it must be operating across the domain specified by
            // domainID and may be filtered based on its internal content.
            if (SearchLog.debugOn())
                log(SearchExpression.class.getName());

            // Bottom of the chain: it operates on the requested domain and the caller's list as
            // given.
            resultMHList = doOperation(domainID, searchMHList );
        }
        return resultMHList;
    }
        
    /**
     * Obtains the list of model handles from the domain specified.  If a nested
     * expression has been set, its results are used as the input of this expression.
     * The data from the objects is retrieved into the SearchResultList
     * somewhat avoiding the need to create model handles during
     * the search and in the end perform queries to obtain the data
     * regardless.
     * 
     * @param domainID  The domain ID for which to obtain records
     * @param excludeDuplicates whether duplicate elements from query should be removed (only works on numbers).
     * @param searchMHList the list of models to operate within
     * @return The list of model handles in the export.
     * @throws SearchException   Thrown if the search failed.
     */
    public SearchResultList getSearchResultDataList(long domainID, List<CsModelHandle> searchMHList, boolean excludeDuplicates) throws SearchException
    {
        // a return object stack 
        SearchResultList resultMHList = new SearchResultList();
        
        if (SearchLog.debugOn())
            log("getModelHandleList starting...");

        if (nestedExpression != null)
        {
            if (SearchLog.debugOn())
                log("getModelHandleList:  list is nested.");

            // Execute from child out (bottom up)
            // by traversing the tree to the child.
            List<CsModelHandle> inner_result = nestedExpression.getModelHandleList(domainID, searchMHList);

            // combine the inner_result with the set of domains represented in the search criteria
            MutableLong searchID = new MutableLong(0);
            
            HashMap<MutableLong, List<CsModelHandle>> domainToMHListMap = new HashMap<MutableLong, List<CsModelHandle> >();
            
            for ( int i=0 ; i < inner_result.size() ; i++ )
            {
                CsModelHandle mh = inner_result.get(i);
                
                searchID.setValue(mh.getModelDomainID());
                List<CsModelHandle> mhList = domainToMHListMap.get(searchID);
                if ( mhList == null )
                {
                    mhList = new ArrayList<CsModelHandle>(inner_result.size());
                    domainToMHListMap.put(new MutableLong(mh.getModelDomainID()), mhList);
                }
                mhList.add( mh );
            }

            Iterator<Map.Entry<MutableLong, List<CsModelHandle> >> iter = domainToMHListMap.entrySet().iterator();
            
            while( iter.hasNext() )
            {
                Map.Entry<MutableLong, List<CsModelHandle> > next = iter.next();
                MutableLong domainIDML = next.getKey();
                List<CsModelHandle> mhList = next.getValue();

                List <SearchResultData> retMHList = doDataOperation( domainIDML.longValue(), mhList, excludeDuplicates );
                // excludeDuplicates is applied per domain group. Nothing here removes a value that
                // appears in two different groups.
                resultMHList.addAll( retMHList );
            }
        }
        else
        {
            if (SearchLog.debugOn())
                log("getModelHandleList:  Search the entire domain.");
            
            // If this is the SearchExpression at the bottom of hierarchy,
            // then it must be operating across the domain specified by
            // domainID and may be filtered based on its internal content.
            if (SearchLog.debugOn())
                log(SearchExpression.class.getName());

            // Replaces the empty list created above with the list doDataOperation returns.
            resultMHList = doDataOperation( domainID, searchMHList, excludeDuplicates );
        }

        return resultMHList;
    }
    
    /**
     * This is where the work of the search is implemented
     * in the logical search expression.
     * @param domainID The ID of the domain doing the search.
     * @return The list of values gathered (if any) from the point of this expression.
     * @throws SearchException
     */
    protected abstract List<CsModelHandle> doOperation(long domainID, List<CsModelHandle> searchMHList) throws SearchException;

    /**
     * This is where the work of the data search is actually implemented
     * in the logical search expression.
     * @param domainID The ID of the domain doing the search.
     * @return The list of values gathered (if any) from the point of this expression.
     * @throws SearchException
     */
    protected abstract SearchResultList doDataOperation( long domainID, List<CsModelHandle> searchMHList, boolean excludeDups ) throws SearchException;

    /**
     * Any int is stored as given. There is no range check.
     */
    public void setMaxResults(final int maxResults)
    {
        this.maxResults = maxResults;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    /**
     * Return the filter form field <code>id</code> name used in HTML pages
     */
    public static String getTopLevelFilterTag()
    {
        // Base default. Subclasses hide this with their own tag. Callers that name
        // SearchExpression get null.
        return null;
    };
    
    public static Set<Integer> getSearchableAttributeIDs()
    {
        // A new empty set on every call, so changes made by a caller are not seen by anyone else.
        return new HashSet<Integer>();
    };

    private void log(final String text)
    {
        // The prefix marks these entries in the shared search log.
        SearchLog.log("SearchExpression." + text);
    }


}
