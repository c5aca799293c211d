/*
 * Holds the text given at construction and returns it from every render call; its attribute list
 * is empty, so nothing it shows depends on the data, and it offers null for editing.
 */
package com.rendato.spectrum.app.util.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a fixed message text, whatever the source value; it refers to no attributes.
 */
public class MessageRenderer extends DefaultRenderer
{
    private String message;

    public MessageRenderer(String message)
    {
        this.message = message;
    }

    public Object render(Object source, RenderContext context)
    {
        return message;
    }

    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }

    public List<Integer> getRefAttrList()
    {
        // A new list on each call, so callers may change it.
        return new ArrayList<Integer>();
    }

    public Object getEditableValue(Object source, RenderContext context)
    {
        return null;
    }

    public String toString()
    {
        return "MessageRenderer(" + message + ")";
    }
}
