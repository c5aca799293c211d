/*
 * Server stand-in: the server's one-shot searches by criteria XML (common/searchManager/initSearch,
 * updateSearch), as the discovery rules editor runs them to find a service by class and name:
 * &lt;search-criteria&gt;&lt;filtered-models&gt; with an attribute filter (and/or of attribute
 * comparisons equals, has-prefix, has-substring, each also "-ignore-case"), matched against the
 * store's models in the request's landscapes. Each result holds the model's values of the defined
 * attributes and its handle (attribute 76202).
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.SearchRequest;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class FilteredModelSearch
{
    /** The results of the request, or null when it has no filtered-models criteria. */
    static SearchResultList run(Store store, SearchRequest request) throws Exception
    {
        if (request.getSearchCriteriaXML() == null)
            return null;
        Element filtered = new SAXBuilder().build(new StringReader(request.getSearchCriteriaXML())).getRootElement()
            .getChild("filtered-models");
        if (filtered == null || filtered.getChildren().isEmpty())
            return null;
        AttributeFilterLogicalNode filter = new AttributeFilterParserContext().parseLogicalNode((Element)filtered.getChildren().get(0));
        long[] domains = request.getBoundry() instanceof long[] ? (long[])request.getBoundry() : null;
        SearchResultList results = new SearchResultList();
        for (CsModelHandle mh : store.getModelHandles())
        {
            if (!inDomains(mh, domains))
                continue;
            if (!matches(filter, store, mh))
                continue;
            if (results.size() == request.getMaxResults())
            {
                results.setMaxReached(true);
                break;
            }
            SearchResultData data = new SearchResultData(true);
            for (AttributeProperties a : store.getAttributes())
                if (store.getValue(mh, a.attributeID) != null)
                    data.put(a.attributeID, store.getValue(mh, a.attributeID));
            data.put(76202, mh.getModelHandle());
            results.add(data);
        }
        return results;
    }

    private static boolean inDomains(CsModelHandle mh, long[] domains)
    {
        if (domains == null)
            return true;
        for (long d : domains)
            if (d == mh.getModelDomainID())
                return true;
        return false;
    }

    private static boolean matches(AttributeFilterNode node, Store store, CsModelHandle mh)
    {
        if (node instanceof AttributeFilterLogicalNode)
        {
            AttributeFilterLogicalNode logical = (AttributeFilterLogicalNode)node;
            boolean and = !"or".equals(logical.getLogicalOp());
            for (AttributeFilterNode child : logical.getFilterNodeList())
                if (matches(child, store, mh) != and)
                    return !and;
            return and;
        }
        if (!(node instanceof AttributeFilterAttrNode))
            return false;
        AttributeFilterAttrNode comparison = (AttributeFilterAttrNode)node;
        Object value = store.getValue(mh, comparison.getAttrID());
        if (value == null || comparison.getValue() == null)
            return false;
        String op = comparison.getComparisonOp();
        String actual = String.valueOf(value);
        String wanted = comparison.getValue();
        if (op.endsWith("-ignore-case"))
        {
            op = op.substring(0, op.length() - "-ignore-case".length());
            actual = actual.toLowerCase();
            wanted = wanted.toLowerCase();
        }
        return op.equals("equals") ? actual.equals(wanted)
            : op.equals("has-prefix") ? actual.startsWith(wanted)
            : op.equals("has-substring") && actual.contains(wanted);
    }
}
