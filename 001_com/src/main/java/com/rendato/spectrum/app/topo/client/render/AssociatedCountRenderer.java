/*
 * Renders a count: the size of a List or the length of an object array, and 0 for any other
 * source, including null. The count is returned boxed as an Integer, matching the class that
 * getRenderedClass reports.
 */
package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;

import java.util.List;

public class AssociatedCountRenderer extends DefaultRenderer
{
	public Class getRenderedClass(RenderContext render_context)
	{
		return Integer.class;
	}

	public Object render(Object render_source, RenderContext render_context) throws RenderException
	{
		int data_count = 0;
		if (render_source instanceof List)
		{
			List data_list = (List) render_source;
			data_count = data_list.size();
		}
		else
		if (render_source instanceof Object[])
		{
			Object[] object_array = (Object[]) render_source;
			data_count = object_array.length;
		}

		return data_count;
	}
}
