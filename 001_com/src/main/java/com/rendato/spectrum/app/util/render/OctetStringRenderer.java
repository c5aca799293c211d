package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.OctetString;

/**
 * This class is a very flexible renderer for OCTET_STRING data types.
 */
public class OctetStringRenderer
    extends DefaultRenderer
{

    /**
     * The radix used to render the terms.
     */
    protected int radix;


    /**
     * Any character may be used for the term delimiter. However, any value of \0 will cause the delimiter to be dropped.
     */
    protected char deliminator;


    /**
     * when rendering numeric datatypes, a min terminal length can be specified.
     */
    protected int minTermLen;


    /**
     * Constructor
     */
    public OctetStringRenderer()
    {
        // The defaults render dotted decimal terms with no padding.
        radix = 10;
        deliminator = '.';
        minTermLen = 0;
    }


    /**
     * Returns the value object.
     * 
     * @param source The source object for potential rendering.
     * @param context The render context used.
     * @exception RenderException The exception is thrown when problems occur.
     * @see com.rendato.spectrum.app.util.render.Renderer#render(java.lang.Object,
     *      com.rendato.spectrum.app.util.render.RenderContext)
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        OctetString hos = null;

        if (source instanceof OctetString) {
            hos = (OctetString) source;
        } else if (source instanceof CsObjectID) {
            // An object ID is rendered from its terms the same way as an octet string. Any other
            // source is returned unchanged.
            hos = new OctetString(((CsObjectID) source).get_terms());
        }

        return (hos != null) ? hos.toString(radix, minTermLen, deliminator) : source;
    }


    /**
     * Returns the class type of unrendered datatype.
     * 
     * @param context The render context used.
     * @return the java class.
     * @see com.rendato.spectrum.app.util.render.Renderer#getRenderedClass(RenderContext)
     */
    public Class getRenderedClass(RenderContext context)
    {
        return CsObjectID.class;
    }


    /**
     * Returns the radix this renderer uses.
     * 
     * @return always an empty string.
     */
    public String getRadix()
    {
        return "";
    }


    /**
     * Sets the radix this renderer uses.
     * 
     * @param s The radix value.
     */
    public void setRadix(String s)
    {
        try {
            // Null keeps the current radix. Integer.decode also accepts hex such as "0x10"; on a
            // parse error the old radix stays.
            radix = (s != null) ? Integer.decode(s).intValue() : radix;
        } catch (Throwable e) {
            System.err.println("OctetStringRenderer: invalid radix: " + s);
        }
    }


    /**
     * Returns the delimiter this renderer uses.
     * 
     * @return always an empty string.
     */
    public String getDeliminator()
    {
        return "";
    }


    /**
     * Sets the delimiter this renderer uses.
     * 
     * @param s The delimiter value.
     */
    public void setDeliminator(String s)
    {
        // Null keeps the current delimiter. A longer string is accepted only as the two-character
        // text "\0", which sets the "no delimiter" marker; anything else is rejected with a
        // message. An empty string reaches charAt(0) and throws StringIndexOutOfBoundsException,
        // which is not caught.
        String tdelim = (s != null) ? s : Character.toString(deliminator);
        if (tdelim.length() > 1) {
            if (tdelim.equalsIgnoreCase("\\0")) {
                deliminator = '\0';
            } else {
                System.err.println("OctetStringRenderer: 2invalid deliminator: " + s);
            }
        } else {
            deliminator = tdelim.charAt(0);
        }
    }


    /**
     * Returns the minimum delimiter terminal length this renderer uses.
     * 
     * @return always an empty string.
     */
    public String getMinTermLength()
    {
        return "";
    }


    /**
     * Sets the minimum delimiter terminal length this renderer uses.
     * 
     * @param s The minimum delimiter terminal length.
     */
    public void setMinTermLength(String s)
    {
        try {
            // Null or an unparsable string keeps the current minimum term length.
            minTermLen = (s != null) ? Integer.decode(s).intValue() : minTermLen;
        } catch (Throwable e) {
            System.err.println("OctetStringRenderer: invalid minTermLen: " + s);
        }
    }
}
