/*
 * Abstract table model whose columns come from two attribute-ID lists placed in the request scope
 * of the context. The constructor reads and removes both lists, requires at least one of them, and
 * merges them without duplicates into the column list. The static IDs are kept so that
 * removeAttributes strips them before passing the rest to the subclass hook
 * removeAttributesInternal. start and stop only set the started flag.
 */
package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class ClientBackEndTableModel extends AbstractAttributeTableModel implements ContextObject
{
    private static final long serialVersionUID = 1L;
    public static final String ATTRIBUTE_SCOPE = "global";

    public static final String STATIC_ATTR_ID_LIST_PARAMETER_NAME = "ClientBackEndTableModel.staticAttrIDList";
    public static final String REMOVABLE_ATTR_ID_LIST_PARAMETER_NAME = "ClientBackEndTableModel.removableAttrIDList";
    public static final String XML_FILTER_PARAMETER_NAME = "ClientBackEndTableModel.xmlFilter";

    private boolean started = false;

    protected String xmlFilter;
    protected List staticAttrIDList;

    protected ClientBackEndTableModel(ApplicationContext context, String id) throws ContextException
    {
	super(null);

	// Each list is removed from request scope right after it is read, so a later model built from
	// the same request does not pick it up.
	staticAttrIDList = (List)context.getObject(STATIC_ATTR_ID_LIST_PARAMETER_NAME,
            "request");
	context.removeObject(STATIC_ATTR_ID_LIST_PARAMETER_NAME, "request");

	List removableAttrIDList = (List)context.getObject(REMOVABLE_ATTR_ID_LIST_PARAMETER_NAME,
            "request");
	context.removeObject(REMOVABLE_ATTR_ID_LIST_PARAMETER_NAME, "request");

	// With neither list present there are no columns, so construction fails with this message key.
	if ((staticAttrIDList == null) && (removableAttrIDList == null))
	    throw new IllegalArgumentException(ClientBackEndTableModel.class.getName() + ".NO_ATTR_LIST");

	if (staticAttrIDList == null)
	    staticAttrIDList = new ArrayList();
	if (removableAttrIDList == null)
	    removableAttrIDList = new ArrayList();

	// Merging through a HashSet drops duplicates but not order: static [a, b] with removable [b,
	// c] gives three columns a, b and c in hash order.
	HashSet uniqueSet = new HashSet(staticAttrIDList);
	uniqueSet.addAll(removableAttrIDList);

	attrIDList = new ArrayList(uniqueSet);
	
	attrColumnMap.addAll(attrIDList);
	// The filter is read but left in request scope, and it is null when absent.
	xmlFilter = (String)context.getObject(XML_FILTER_PARAMETER_NAME, "request");
    }

    public void start(ApplicationContext context) throws ContextException
    {
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    public void setFilter(String filter) throws Exception
    {
	// nothing to do yet
    }
	
    protected void removeAttributesInternal(List attrIDList)
    {
	// nothing to do
    }

    public void removeAttributes(List attrIDList)
    {
	// work on a copy so the caller's list is left unchanged
	List attrIDListCopy = new ArrayList(attrIDList);

	for (Iterator iter = attrIDListCopy.iterator(); iter.hasNext(); )
	{
	    Object attr = iter.next();

	    // Static attributes can never be removed: static [a] with a request for [a, c] passes only
	    // [c] to the hook.
	    if (staticAttrIDList.contains(attr))
		iter.remove();
	}

	removeAttributesInternal(attrIDListCopy);
    }
}
