/*
 * Server stand-in: the searches of the store. Search criteria (the criteria XML the console's
 * search dialogs write: <search-criteria><filtered-models>filter</filtered-models></search-criteria>)
 * are kept by criteria id, from the data file's <search criteria-id="..."> elements and from the
 * searches the console saves; a search runs its filter over the store's models (a model as its
 * boundary: over the models it contains). The search tree
 * entries the console saves (its <search-config> and <search-group> elements) are kept too and
 * served at the end of the console sub-application's config file, where the console reads its
 * custom searches.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.common.SaveSearchRequest;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.common.SearchRequest;
import com.rendato.spectrum.app.util.common.SearchResponse;
import com.rendato.spectrum.app.util.common.search.AttrFilterSearchExpression;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

class Searches
{
    /** The sub-application whose config file carries the saved search tree entries. */
    private static final String CUSTOM_SUB_APP = "@console";
    /** Attribute of a search result holding the model handle. */
    private static final int MODEL_HANDLE = 76202;
    /** MDR id: the console names its MDR from the landscape itself; the store has none. */
    private static final int MDR_ID = 65721;

    private final Map<String, String> criteria = new LinkedHashMap<>();
    private final Map<String, Element> saved = new LinkedHashMap<>();

    /** The data file's &lt;search criteria-id&gt; elements, each holding its &lt;search-criteria&gt;. */
    synchronized void load(Element root)
    {
        for (Object o : root.getChildren("search"))
        {
            Element s = (Element)o;
            criteria.put(s.getAttributeValue("criteria-id"), new XMLOutputter().outputString(s.getChild("search-criteria")));
        }
    }

    /** Saves (or, with delete set, drops) each search's criteria and its tree entry. */
    synchronized void save(SaveSearchRequest[] requests)
    {
        for (SaveSearchRequest r : requests)
        {
            if (r.delete)
            {
                criteria.remove(r.criteriaID);
                saved.remove(r.criteriaID);
                continue;
            }
            if (r.criteriaXML != null)
                criteria.put(r.criteriaID, r.criteriaXML);
            if (r.configElem != null)
                saved.put(r.criteriaID, (Element)r.configElem.clone());
        }
    }

    /** The config files with the saved tree entries added to the console sub-application's config. */
    synchronized Map<String, Object> withSaved(Map<String, Object> files)
    {
        for (Map.Entry<String, Object> e : files.entrySet())
        {
            if (!e.getKey().endsWith(CUSTOM_SUB_APP) || !(e.getValue() instanceof String))
                continue;
            String text = (String)e.getValue();
            int end = text.lastIndexOf("</app-config>");
            if (end < 0)
                continue;
            StringBuilder entries = new StringBuilder();
            for (Element s : saved.values())
                entries.append(new XMLOutputter().outputString(s)).append('\n');
            e.setValue(text.substring(0, end) + entries + text.substring(end));
        }
        return files;
    }

    /**
     * A search's answer: the prompts for the values its criteria ask for, while the request gives
     * none; a prompt for the landscapes to search (an empty prompt list) when the request asks for
     * one and names none; else the models of the landscapes named (none of an empty list, all without a boundary; a model
     * boundary: the models it contains) that
     * pass the criteria's filter.
     */
    Object run(Store store, SearchRequest request) throws Exception
    {
        String xml = request.getSearchCriteriaXML();
        if (xml == null)
        {
            synchronized (this)
            {
                xml = criteria.get(request.getSearchCriteria());
            }
        }
        if (xml == null)
            throw new IllegalArgumentException("No search criteria " + request.getSearchCriteria());
        Element audit = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("filtered-audit");
        if (audit != null)
            return store.audit.search(audit, request);
        Element filtered = new SAXBuilder().build(new StringReader(xml)).getRootElement()
            .getChild(AttrFilterSearchExpression.getTopLevelFilterTag());
        if (filtered == null || filtered.getChildren().isEmpty())
            throw new IllegalArgumentException("The search criteria have no filter");
        SearchResponse prompt = prompt(filtered, request.getDynamicData());
        if (prompt != null)
            return prompt;
        if (request.getRequiresBoundryPrompt() && request.getBoundry() == null)
            return new SearchResponse(new ArrayList<Object>());
        AttributeFilterNode filter = new AttributeFilterParser((Element)filtered.getChildren().get(0), null).getRootNode();
        long[] landscapes = request.getBoundry() instanceof long[] ? (long[])request.getBoundry() : null;
        Set<CsModelHandle> within = request.getBoundry() instanceof CsModelHandle ? contained(store, (CsModelHandle)request.getBoundry()) : null;
        SearchResultList results = new SearchResultList();
        for (CsModelHandle mh : store.getModelHandles())
        {
            if (!inLandscapes(mh, landscapes) || within != null && !within.contains(mh) || !passes(store, mh, filter))
                continue;
            if (results.size() >= request.getMaxResults())
            {
                results.setMaxReached(true);
                break;
            }
            SearchResultData data = new SearchResultData(true);
            for (Integer id : AttrFilterSearchExpression.SEARCHABLE_ATTR_IDS)
            {
                Object value = id == MDR_ID ? null : store.getValue(mh, id);
                if (value != null)
                    data.put(id, value);
            }
            data.put(MODEL_HANDLE, mh.getModelHandle());
            results.add(data);
        }
        return results;
    }

    /**
     * The prompts of the filter's values asked for input (&lt;prompt-value&gt;&lt;label-tag&gt;), numbered in
     * order, while the request carries no input; with input, each prompt's value is put in its place.
     */
    private static SearchResponse prompt(Element filter, List<DynamicSearchData> input) throws Exception
    {
        List<Element> asked = new ArrayList<>();
        for (Iterator<?> i = filter.getDescendants(new ElementFilter("attribute")); i.hasNext();)
        {
            Element a = (Element)i.next();
            if (a.getChild("prompt-value") != null)
                asked.add(a);
        }
        if (asked.isEmpty())
            return null;
        if (input == null || input.isEmpty())
        {
            ArrayList<SearchPromptData> prompts = new ArrayList<>();
            for (int n = 0; n < asked.size(); n++)
                prompts.add(new SearchPromptData(n, Attribute.parseAttrID(asked.get(n).getAttributeValue("id")),
                    asked.get(n).getChild("prompt-value").getChildTextNormalize("label-tag"), null, true, null));
            return new SearchResponse(prompts);
        }
        for (DynamicSearchData d : input)
            if (d.getId() >= 0 && d.getId() < asked.size())
            {
                asked.get(d.getId()).removeChild("prompt-value");
                asked.get(d.getId()).addContent(new Element("value").setText(d.getData()));
            }
        return null;
    }

    /** The models a model contains (right models of its containment associations), and theirs. */
    private static Set<CsModelHandle> contained(Store store, CsModelHandle boundary)
    {
        Set<CsModelHandle> found = new LinkedHashSet<>();
        List<CsModelHandle> next = new ArrayList<>(List.of(boundary));
        while (!next.isEmpty())
        {
            CsModelHandle mh = next.remove(0);
            for (Association a : store.getAssociations(mh, 0))
                if (mh.equals(a.getLeftMH()) && store.getRelation(a.getRelationID()) != null
                    && store.getRelation(a.getRelationID()).containment && found.add(a.getRightMH()))
                    next.add(a.getRightMH());
        }
        return found;
    }

    private static boolean inLandscapes(CsModelHandle mh, long[] landscapes)
    {
        for (long id : landscapes != null ? landscapes : new long[0])
            if (mh.getModelDomainID() == id)
                return true;
        return landscapes == null;
    }

    /** The filter's and/or/not nodes and attribute comparisons, on the model's values. */
    static boolean passes(Store store, CsModelHandle mh, AttributeFilterNode node)
    {
        if (node instanceof AttributeFilterLogicalNode)
        {
            AttributeFilterLogicalNode logical = (AttributeFilterLogicalNode)node;
            List<AttributeFilterNode> children = logical.getFilterNodeList();
            String op = logical.getLogicalOp();
            for (AttributeFilterNode child : children)
            {
                boolean p = passes(store, mh, child);
                if (op.equals("or") && p)
                    return true;
                if (!op.equals("or") && !p)
                    return op.equals("not");
            }
            return op.equals("and") || (op.equals("not") && children.isEmpty());
        }
        if (!(node instanceof AttributeFilterAttrNode))
            throw new IllegalArgumentException("Unsupported search filter " + node);
        AttributeFilterAttrNode attr = (AttributeFilterAttrNode)node;
        return compare(attr.getComparisonOp(), store.getValue(mh, attr.getAttrID()), attr.getValue());
    }

    /**
     * An operator of the filter format: its negated forms start "does-not-", "not-" or "is-not-",
     * and a "-ignore-case" suffix compares texts in lower case. Numbers compare as numbers.
     */
    static boolean compare(String op, Object value, String wanted)
    {
        boolean negated = op.startsWith("does-not-") || op.startsWith("not-") || op.startsWith("is-not-");
        boolean ignoreCase = op.endsWith("-ignore-case");
        String base = op.replaceFirst("^(does-not-|not-|is-not-)", "").replaceFirst("-ignore-case$", "")
            .replaceFirst("^(have|equal)(-|$)", "has$2").replaceFirst("^has$", "equals");
        if (value == null)
            return negated;
        String text = value instanceof CsModelHandle ? "0x" + Long.toHexString(((CsModelHandle)value).getModelHandle()) : value.toString();
        if (ignoreCase)
        {
            text = text.toLowerCase(Locale.ROOT);
            wanted = wanted.toLowerCase(Locale.ROOT);
        }
        int order = order(value, text, wanted);
        boolean result;
        switch (base)
        {
            case "equals": result = order == 0; break;
            case "greater-than": result = order > 0; break;
            case "greater-than-or-equals": result = order >= 0; break;
            case "less-than": result = order < 0; break;
            case "less-than-or-equals": result = order <= 0; break;
            case "has-prefix": result = text.startsWith(wanted); break;
            case "has-substring": result = text.contains(wanted); break;
            case "has-suffix": result = text.endsWith(wanted); break;
            case "regular-expression": case "matches": result = Pattern.compile(wanted).matcher(text).find(); break;
            default: throw new IllegalArgumentException("Unsupported search operator " + op);
        }
        return result != negated;
    }

    private static int order(Object value, String text, String wanted)
    {
        if (value instanceof Number)
        {
            try
            {
                return Double.compare(((Number)value).doubleValue(), Long.decode(wanted.trim()).doubleValue());
            }
            catch (NumberFormatException e)
            {
                try
                {
                    return Double.compare(((Number)value).doubleValue(), Double.parseDouble(wanted.trim()));
                }
                catch (NumberFormatException e2)
                {
                    // compared as text below
                }
            }
        }
        return text.compareTo(wanted);
    }
}
