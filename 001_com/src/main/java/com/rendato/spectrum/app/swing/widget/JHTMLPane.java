package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.print.MultiPrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Read-only HTML editor pane with a copy popup menu and link highlighting helpers.
 */
public class JHTMLPane extends JEditorPane   implements MultiPrintableComponent, Disposable
{
    private static final long serialVersionUID = 1L;

    /**
     * Private class to implement a copy popup menu off of the JHTML pane
     */
    private class TextCopyPopupMenu extends AbstractPopupMenu
    {
        /**
         * Constructor, with component reference
         * @param c component reference
         */
        public TextCopyPopupMenu (Component c)
        {
            super(c);
        }

        /**
         * @see com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu#createPopup(java.awt.event.MouseEvent)
         */
        @Override
        protected JPopupMenu createPopup(MouseEvent e)
        {
            JPopupMenu copyPopupMenu = new JPopupMenu();
            Action action =  new AbstractAction(StandardLabels.COPY)
            {
                private static final long serialVersionUID = 1L;

                /**
                 * @see javax.swing.Action#isEnabled()
                 */
                @Override
                public boolean isEnabled()
                {
                    // Swing asks for this each time it needs the state, so Copy is enabled only
                    // while there is a non-empty selection. getSelectedText returns null when
                    // nothing is selected.
                    String selectedText = JHTMLPane.this.getSelectedText();
                    return selectedText != null && selectedText.length() > 0 ;
                }

                /**
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent ae)
                {
                    ((JTextComponent) getComponent()).copy();
                }
            };
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.COPY_HOTKEY, InputEvent.CTRL_MASK));
            copyPopupMenu.add(new JMenuItem(action));
            return copyPopupMenu;
        }
    }

    // Popup menu feature
    private AbstractPopupMenu popup = null;

    // Regular expression patterns
    private static final String HttpRegexPattern = "[hH][tT][tT][pP][sS]{0,1}://[^\\s\",]+\\b[/]{0,1}";
    /**
     * The replacement uses $0, the whole match, for both the href and the visible link text,
     * coloured with JHTMLLabel.COLOR_LINK_NORMAL.
     */
    private static final String HttpRegexReplacement = "<a href='$0'><font color=\"" + JHTMLLabel.COLOR_LINK_NORMAL + "\">$0</font></a>";
    /**
     * The domain part must contain a dot followed by letters. The character right after the @ must
     * be a letter or digit, so a doubled @@ can never be matched as an address.
     */
    private static final String EmailRegexPattern = "\\b[a-zA-Z0-9]*[\\w\\.-]*?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*?[a-zA-Z]\\b";
    private static final String EmailRegexReplacement = "<a href='mailto:$0'><font color=\"" + JHTMLLabel.COLOR_LINK_NORMAL + "\">$0</font></a>";
    /**
     * The non-greedy .*? makes each match end at the nearest closing tag, so one anchor gives one
     * match. Without DOTALL the dot does not match a newline, so an anchor whose text spans a line
     * break is not matched.
     */
    private static final String TagARegexPattern = "<[aA][^>]*>.*?\\s*</[aA]\\s*>";
    private static final String NobrTagReplacement = "<nobr>$0</nobr>";
    /**
     * These are compiled lazily on first use and then shared by all callers.
     */
    private static Pattern httpPattern = null;
    private static Pattern emailPattern = null;
    private static Pattern tagAPattern = null;

    /**
     * The last text passed to setText
     */
    protected String prevText;

    /**
     * The text for the object when printed
     */
    private String printableName;

    /**
     * Constructor, default
     */
    public JHTMLPane()
    {
        SafeCaret caret = new SafeCaret();
        caret.setAdjust(false); // turn off autoscroll
        setCaret(caret);
        setEditable(false);
        // This installs an HTML document. setFontSS casts getDocument() to HTMLDocument and
        // depends on it.
        setContentType("text/html");
        // dispose() removes this popup as a mouse listener and clears the reference.
        popup = new TextCopyPopupMenu(this);
    }

    /**
     * Gets the start position for an anchor tag (&lt;a&gt;) when specified by the index.
     * An index is a number, beginning with zero, specifying the index'th anchor tag in the document.
     * @param index the index'th anchor tag in the document, with the first index being 0
     * @return the start position of the text for the desired anchor tag, or -1 if it does not exist
     */
    static int getAnchorPos(int index, HTMLDocument doc)
    {
        // The counter i advances only for A runs that have an href, matching getAnchorCount. The
        // result is returned when the run at that count has an href; otherwise the result is
        // -1.
        int pos = -1;
        int i = 0;
        HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
        while (iter.isValid())
        {
            AttributeSet attr = iter.getAttributes();
            if (attr.getAttribute(HTML.Attribute.HREF) != null && i == index)
            {
                // This is an offset into the document model, not into the HTML source.
                pos = iter.getStartOffset(); // get current location
                break;
            }
            if (attr.getAttribute(HTML.Attribute.HREF) != null)
            {
                ++i; // go to next anchor
            }
            iter.next();
        }// while (iter.isValid())

        return pos;
    }

    /**
     * Gets the number of anchor tags (&lt;a&gt;) in the document.
     * @param doc the html document to count the anchor tags in
     * @return the number of anchor tags in the document.
     */
    static int getAnchorCount(HTMLDocument doc)
    {
        // Anchors without an href, such as named targets, are not counted.
        int anchorCount = 0;
        HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
        while (iter.isValid())
        {
            AttributeSet attr = iter.getAttributes();
            if (attr.getAttribute(HTML.Attribute.HREF) != null)
            {
                ++anchorCount;
            }
            iter.next();
        }// while (iter.isValid())

        return anchorCount;
    }

    /**
     * Sets the document style sheet font based on the bean font property
     */
    private void setFontSS()
    {
        // This builds a single CSS body rule from the font and foreground colour. Each call adds
        // another rule to the style sheet; it does not replace the earlier one.
        Font font = getFont();
        HTMLDocument doc = ((HTMLDocument) getDocument());

        if (font != null && doc != null)
        {
            StringBuffer rule = new StringBuffer(300);

            rule.append("body { font-family: ").append(font.getFontName()).append(';')
                .append(" font-size: ").append(font.getSize()).append("pt");

            if (font.isBold())
            {
                rule.append("; font-weight: 700");
            }

            if (font.isItalic())
            {
                rule.append("; font-style: italic");
            }

            Color fg = getForeground();
            if (fg != null)
            {
                rule.append("; color: #");
                // Integer.toHexString has no leading zero, so components below 16 are padded to
                // keep six digits. For example, RGB (10, 200, 5) gives #0ac805.
                if (fg.getRed() < 0x10)
                {
                    rule.append('0');
                }
                rule.append(Integer.toHexString(fg.getRed()));
                if (fg.getGreen() < 0x10)
                {
                    rule.append('0');
                }
                rule.append(Integer.toHexString(fg.getGreen()));
                if (fg.getBlue() < 0x10)
                {
                    rule.append('0');
                }
                rule.append(Integer.toHexString(fg.getBlue()));
            }
            rule.append(" }");

            // Any runtime failure from the style sheet is ignored, and the rules already present
            // stay in effect.
            try
            {
                doc.getStyleSheet().addRule(rule.toString());
            }
            catch (RuntimeException e)
            {
                // do nothing
            }
        }
    }

    /**
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(Font font)
    {
        // This is a reference comparison, so passing the same Font instance again does not rewrite
        // the style sheet.
        if (font != getFont())
        {
            super.setFont(font);
            setFontSS();
        }
    }

    /**
     * @see javax.swing.JEditorPane#setText(java.lang.String)
     */
    public void setText(String t)
    {
        // prevText holds the raw text from before conversion. Identical non-null text is not
        // reloaded; null always is.
        if ((t == null) || (prevText == null) || (!t.equals(prevText)))
        {
            prevText = t;
            // Newlines become <br>, but no <html> wrapper is added.
            super.setText(convertToHTML(t, false));

            // For null or empty text the style rule is not reapplied.
            if (t != null && t.length() > 0)
            {
                setFontSS();
            }
        }
    }

    /**
     * Called when the widget with the specified width needs recalculation
     *
     * @param width the width of the parent container or parent widget
     */
    public void setPreferredSize(int width)
    {
        // Lay out the root view at the given width to compute the wrapped height
        TextUI textUI = getUI();
        // Without a root view the preferred size is left unchanged.
        View rootView = textUI.getRootView(this);
        if (rootView == null)
        {
            return;
        }

        Document doc = getDocument();
        Insets i = getInsets();

        // The read lock keeps the document from changing while the view is laid out.
        if (doc instanceof AbstractDocument)
        {
            ((AbstractDocument) doc).readLock();
        }
        try
        {
            // With width 300 and left/right insets of 5, the view is laid out at 290. The stored
            // preferred width is also 290.
            width -= i.left;
            width -= i.right;

            // The height is unbounded, so only the width constrains wrapping.
            rootView.setSize(width, Integer.MAX_VALUE);

            // The sum is done in long and clamped so that a huge span cannot overflow int.
            int height = (int) Math.min((long) rootView.getPreferredSpan(View.Y_AXIS) + i.top + i.bottom, Integer.MAX_VALUE);
            setPreferredSize(new Dimension(width, height)); // set to our size (w, h)
        }
        finally
        {
            if (doc instanceof AbstractDocument)
            {
                ((AbstractDocument) doc).readUnlock();
            }
        }
    }

    /**
     * Replaces all occurrences of any embedded &lt; character to &amp;lt; and all &gt; to &amp;gt;
     * @param s The input string
     * @return The HMTL escaped string
     */
    public static String escapeHTML(String s)
    {
        if (s != null)
        {
            // Only angle brackets are escaped; & and quotes pass through unchanged. Null is
            // returned as null.
            s = s.replaceAll("\\<", "&lt;");
            s = s.replaceAll("\\>", "&gt;");
        }
        return s;
    }

    /**
     * Make anchors '&lt;a&gt;' in the input string not wrap, 'single-line' no break any space.
     * @param str as the input string, may contains 'anchor' HTML tags.
     * @return the input string with its anchors no-wrap, no break spaces
     */
    public static String makeNoWrapAnchors(String str)
    {
        if (tagAPattern == null)
        {
            tagAPattern = Pattern.compile(TagARegexPattern);
        }

        // str must not be null, because Pattern.matcher rejects null.
        Matcher matcher = tagAPattern.matcher(str);
        StringBuffer sb = null;

        // We must handle a replacement for each putative case
        while (matcher.find())
        {
            // The buffer is created only on the first match. With no anchors, the same string
            // instance is returned.
            if (sb == null)
            {
                // Need a new string buffer
                sb = new StringBuffer();
            }
            matcher.appendReplacement(sb, NobrTagReplacement);
        }
        if (sb != null)
        {
            matcher.appendTail(sb);
            str = sb.toString();
        }
        return str;
    }

    /**
     * Make anchors from links
     * @param str the input string
     * @param encloseInHTMLTag put the input string in html tag
     * @param escapeHTML whether the input string any HTML tags should be escaped
     * @return with any HTTP's and E-Mail's in the string highlighted
     */
    public static String makeAnchorsFromLinks(String str, boolean encloseInHTMLTag, boolean escapeHTML)
    {
        return makeAnchorsFromLinks(str, encloseInHTMLTag, escapeHTML, null);
    }

    /**
     * Make anchors from links
     * @param str the input string
     * @param encloseInHTMLTag put the input string in html tag
     * @param escapeHTML whether the input string any HTML tags should be escaped
     * @param fontName surround the input string by the font name
     * @return with any HTTP's and E-Mail's in the string highlighted
     */
    public static String makeAnchorsFromLinks(String str, boolean encloseInHTMLTag, boolean escapeHTML, String fontName)
    {
        // The steps run in this order: escape, link, optional html wrap, then collapse an isolated
        // @@ to @. So output from escapeAtSymbols reads as a single @ again, while runs of three
        // or more @ stay as they are.
        if (str == null)
        {
            return str;
        }

        // The length is taken before escaping, so escaping alone can trigger the wrap below. For
        // example, "a<b" (3) becomes "a&lt;b" (6).
        int initialStrLen = str.length();

        if (escapeHTML)
        {
            str = str.replaceAll("\\<", "&lt;");
            str = str.replaceAll("\\>", "&gt;");
        }

        // Strings of 5 characters or fewer are never linked. Any existing "a href=" disables
        // linking for the whole string.
        if (initialStrLen > 5 && -1 == str.indexOf("a href="))  // no anchors tag
        {
            // replace http's
            if (httpPattern == null)
            {
                httpPattern = Pattern.compile(HttpRegexPattern);
            }
            // URLs are done first. The email pass then skips matches that fall inside the anchors
            // just made, such as an address that is part of a URL.
            str = replaceStringWithPattern(str, httpPattern, HttpRegexReplacement);

            // replace E-Mail's
            if (emailPattern == null)
            {
                emailPattern = Pattern.compile(EmailRegexPattern);
            }
            str = replaceStringWithPattern(str, emailPattern, EmailRegexReplacement);
        }

        // A length change is the only sign that something was replaced. Replacements only ever add
        // characters.
        if (encloseInHTMLTag && str.length() != initialStrLen) // replaced
        {
            if (fontName == null)
            {
                // A null font name gives an empty face attribute.
                fontName = "";
            }
            str = "<html><nobr><font face=\"" + fontName + "\">" + str + "</font></nobr></html>";
        }

        // Pass through the string and replace any @@ to @
        str = str.replaceAll("(?<!@)@@(?!@)","@");

        return str;
    }

    /**
     * Convert a String into HTML form if it has any line feeds contained.
     * @param s the String to convert to HTML
     * @param encloseInHTMLTag surround str with html tags
     * @return if any line feed exists, embedded &lt;br&gt; for any internal line feeds, and if
     * encloseInHTMLTag is set, &lt;html&gt; added to the beginning and &lt;&#047;html&gt; to the end
     */
    public static String convertToHTML(String s, boolean encloseInHTMLTag)
    {
        int index = -1;
        // Conversion happens only when the first newline is not the last character. "abc\n" is
        // returned unchanged, with no html wrap even if requested.
        if ((s != null) && ((index = s.indexOf('\n')) >= 0) && (index < (s.length() - 1)))
        {
            StringBuffer buf = null;

            // split drops trailing empty tokens, so "a\nb\n" becomes "a<br>b". A leading newline
            // gives a leading <br>.
            String[] tok = s.split("\\n");
            int i = 0;

            for (int x = 0; x < tok.length; x++)
            {
                if (buf == null)
                {
                    buf = new StringBuffer(s.length()); //allow same size and extend if necessary
                }

                if (i > 0)
                {
                    buf.append("<br>");
                }

                buf.append(tok[x]);
                i++;
            }

            if (buf != null)
            {
                s = buf.toString();

                if (encloseInHTMLTag)
                {
                    s = "<html>" + s + "</html>";
                }
            }
        }
        return s;
    }

    /**
     * Replaces a single string '@' with two '@@'
     * @param str is the string to escape for any '@' characters, escaping with a second @ character
     * @return the escaped input string, with each '@' replaced by '@@'
     */
    public static String escapeAtSymbols(String str)
    {
        if (str == null)
        {
            return null;
        }

        // The buffer is created only when an @ is found, so a string without @ comes back as the
        // same instance.
        StringBuffer buf = null;
        int index = str.indexOf('@');
        int lastIndex = 0;

        while (index >= 0)
        {
            // Need to escape it
            if (buf == null)
            {
                // Allow for the worst case with string the same length as the input string.  We'll grow if necessary.
                buf = new StringBuffer(str.length());
            }
            // This copies up to and including the @, then adds a second one. "a@b" becomes "a@@b".
            buf.append(str.substring(lastIndex, index + 1)).append('@');
            lastIndex = index + 1;

            // Get next at
            index = str.indexOf('@', index + 1);
        }

        if (buf != null)
        {
            // Append on tail if exists
            if (lastIndex < str.length())
            {
                buf.append(str.substring(lastIndex));
            }
            str = buf.toString();
        }

        return str;
    }

    private static String replaceStringWithPattern(String str, Pattern pattern, String replacement)
    {
        boolean replaced = false;
        String rtnString = str;

        Matcher matcher = pattern.matcher( str );
        List<IndexRange> tagAIndexRanges = null;
        StringBuffer sb = new StringBuffer();

        // We must handle a replacement for each putative case
        while (matcher.find())
        {
            // Except in the case the pattern is contained within an <a> tag.
            if (tagAIndexRanges == null)
            {
                // Anchor ranges are computed once, from the same original string the matcher
                // indexes. They are only computed if there is at least one match.
                tagAIndexRanges = getTagAIndexRanges(str);
            }
            // A match lying wholly inside an existing <a>…</a> is left alone, and
            // appendReplacement/appendTail copy it verbatim. A match that only partly overlaps an
            // anchor is still replaced.
            if (!withinRangeList(matcher.start(), matcher.end(), tagAIndexRanges))
            {
                matcher.appendReplacement(sb, replacement);
                replaced = true;
            }
        }
        // If nothing was replaced, the original string is returned.
        if (replaced)
        {
            matcher.appendTail(sb);
            rtnString = sb.toString();
        }
        return rtnString;
    }

    private static List<IndexRange> getTagAIndexRanges(String str)
    {
        List<IndexRange> tagARanges = new ArrayList<IndexRange>();

        if (tagAPattern == null)
        {
            tagAPattern = Pattern.compile(TagARegexPattern);
        }

        Matcher matcher = tagAPattern.matcher( str );

        while ( matcher.find() )
        {
            tagARanges.add(new IndexRange(matcher.start(), matcher.end()));
        }
        return tagARanges;
    }

    private static boolean withinRangeList(int startIdx, int endIdx, List<IndexRange> rangeList)
    {
        boolean inRange = false;
        // This is a linear scan that stops at the first range containing the match. An empty list
        // yields false.
        for (int i = 0; i < rangeList.size() && !inRange; i++)
    {
            IndexRange range = rangeList.get(i);
            inRange = range.withinRange(startIdx, endIdx);
        }
        return inRange;
    }

    static class IndexRange
    {
        int start;
        int end;

        public IndexRange(int start, int end)
        {
            this.start = start;
            this.end = end;
        }

        @SuppressWarnings("unused")
        public boolean withinRange(IndexRange range)
        {
            return range.start >= start && range.end <= end;
        }

        public boolean withinRange(int startIdx, int endIdx)
        {
            // The bounds are inclusive. A match ending exactly at the anchor's end (Matcher.end is
            // exclusive) counts as inside.
            return startIdx >= start && endIdx <= end;
        }

        public String toString()
        {
            return "(" + start + "," + end + " )";
        }
    }

    /*
     * Release references to onscreen components
     * 
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose()
    {
        // popup is cleared, so a second dispose skips the listener removal.
        if (popup != null)
        {
            removeMouseListener(popup); // remove our listener
            popup = null;
        }
        Disposer.defaultDispose(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrintableName()
    {
        return printableName;
    }

    /**
     * Sets the name for the object when printed
     * @param s the name
     */
    public void setPrintableName(String s)
    {
        printableName = s;
    }

    /**
     * {@inheritDoc}
     */
    public int getPrintOrientation()
    {
        return PageFormat.PORTRAIT;
    }

    /**
     * {@inheritDoc}
     */
    public Map getPrintOptions()
    {
        return Printer.WHITE_BG_OPTION_MAP;
    }

    /**
     * @see com.rendato.spectrum.app.swing.print.PrintableComponent#getPrintable(java.util.Map)
     */
    public Printable getPrintable(Map options)
    {
        return null;
    }



    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Printable getPrintable(String viewName, Map options)
    {
        // viewName must not be null. A SELECTED view prints only the selection.
        return Printer.getJEditorPanePrintable(this, printableName, options, viewName.equals(SELECTED));
    }

    /**
     * {@inheritDoc}
     */
    public String[] getViewNames()
    {
        return ALL_ONLY;
    }

}
