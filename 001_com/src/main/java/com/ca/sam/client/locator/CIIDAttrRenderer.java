/*
 * Renders a numeric attribute value as a model ID: any Number is widened to a Long and passed
 * through CsModelHandle.getModelID, while null or non-numeric input renders as null. Edits pass
 * through unchanged, and the renderer names the model ID attribute as the one it reads.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;

import java.util.Collections;
import java.util.List;

public class CIIDAttrRenderer extends DefaultRenderer
{
	public Object render(Object value, RenderContext ctx) throws RenderException
	{
		Long newVal = null;
		if(value instanceof Long)
			newVal = (Long)value;
		else if(value instanceof  Number)
			newVal = new Long(((Number)value).longValue());
		// Non-numeric input leaves newVal null, so render returns null instead of throwing.
		if(newVal != null)
			newVal = CsModelHandle.getModelID(newVal.longValue());
		return newVal;
	}
	
	public Class<Long> getRenderedClass(RenderContext ctx)
	{
		return Long.class;
	}
	
	public Object setValue(Object value, RenderContext ctx) throws RenderException
	{
		return value;
	}
	
	public List<Integer> getRefAttrList() throws RenderException
	{
		return Collections.singletonList(new Integer(AttributeID.MODEL_ID));
	}
	
	public boolean isEditable(RenderContext rc)
	{
		return true;
	}
	
	public Object getEditableValue(Object value, RenderContext ctx) throws RenderException
	{
		return value;
	}
}
