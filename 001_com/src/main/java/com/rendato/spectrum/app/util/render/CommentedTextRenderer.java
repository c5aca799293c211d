package com.rendato.spectrum.app.util.render;

/**
 * Renders text for plain output: comments ("&lt;!-- ... --&gt;") embedded in a text value are left
 * out. Values other than strings pass through unchanged.
 */
public class CommentedTextRenderer extends DefaultRenderer
{
    private static final String COMMENT_START = "<!--";
    private static final String COMMENT_END = "-->";

    public CommentedTextRenderer()
    {
    }

    public Object render(Object source, RenderContext context)
    {
        if (!(source instanceof String))
            return source;

        String text = (String) source;
        int start = text.indexOf(COMMENT_START);
        if (start < 0)
            return text;

        StringBuffer buf = new StringBuffer(text.length());
        int pos = 0;
        while (start >= 0)
        {
            buf.append(text, pos, start);
            int end = text.indexOf(COMMENT_END, start + COMMENT_START.length());
            // An unterminated comment runs to the end of the text.
            pos = (end < 0) ? text.length() : end + COMMENT_END.length();
            start = text.indexOf(COMMENT_START, pos);
        }
        buf.append(text.substring(pos));
        return buf.toString();
    }

    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }
}
