package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

import org.jdom.Element;

/**
 * ColorFontPreference extends the FontPreference
 * class, and it has two additional attributes:
 * fontForegroundColor and fontBackgroundColor.
 * These two attributes are instances of class
 * java.awt.Color.
 *
 */
public class ColorFontPreference extends FontPreference implements XmlValueObject
{
    /** Tag denoting the font foreground color */
    private static final String FG_COLOR_TAG = "fg-color";

    /** Tag denoting the font background color */
    private static final String BG_COLOR_TAG = "bg-color";

    /** Tag to indicate whether to show the background color */
    private static final String SHOW_BG_COLOR_TAG = "show-bg-color";

    /** The foreground color of the font represented by this object */
    private Color fontForegroundColor = null;
    /** The background color of the font represented by this object */
    private Color fontBackgroundColor = null;
    /** Indicates whether or not to show the background color */
    private boolean showBackgroundColor = false;

    /**
     * Default constructor. Default values: foregroundColor = null,
     * backgroundColor = null, showBackground = false.
     */
    public ColorFontPreference()
    {
        // Empty
    }

    /**
     * Font initialized constructor, using a minimum font size of 6
     * and a maximum font size of 36.
     *
     * @param font Instance of java.awt.Font.
     */
    public ColorFontPreference(Font font)
    {
        // The defaults of 6 and 36 are the minimum and maximum font sizes passed on to
        // FontPreference. The colors stay null and the background stays hidden.
        this(font, 6, 36);
    }


    /**
     * Constructor. Even though minimum font size and maximum
     * font size do not have any relation with Font class, they
     * are part of this object and hence get represented here.
     *
     * @param font Instance of java.awt.Font.
     * @param minFontSize Minimum font size.
     * @param maxFontSize Maximum font size.
     */
    public ColorFontPreference(Font font, int minFontSize, int maxFontSize)
    {
        this(font, minFontSize, maxFontSize, null, null, false);
    }

    /**
     * Constructor. Even though minimum font size and maximum 
     * font size do not have any relation with Font class, they 
     * are part of this object and hence get represented here.
     * 
     * @param font Instance of java.awt.Font.
     * @param minFontSize Minimum font size.
     * @param maxFontSize Maximum font size.
     * @param fgColor The foreground color for this font.
     * @param bgColor The background color for this font.
     * @param showBackgroundColor Indicates whether to show the background color.
     */
    public ColorFontPreference(
        Font font,
        int  minFontSize, 
        int  maxFontSize,
        Color fgColor,
        Color bgColor,
        boolean showBackgroundColor)
    {
        super(font, minFontSize, maxFontSize);
        fontForegroundColor = fgColor;
        fontBackgroundColor = bgColor;
        this.showBackgroundColor = showBackgroundColor;
    }


    /**
     * Initializes this <code>ColorFontPreference</code> object using
     * an XML element.
     *
     * The Color objects are created using the methods of the
     * <code>java.awt.Color</code> class.
     *
     * @param element XML data for this layout.
     */
    public void fromXml(Element element) 
    {
        // Initialize the font.
        super.fromXml(element);

        // Set foreground/background color and whether or not the background color is applicable.
        if(element != null)
        {
            // Runs after super.fromXml has read the font, and only for a non-null element.
            // Children are handled in document order, so if a tag repeats, the last one wins. Tags
            // not listed here are left to the superclass.
            Iterator children = element.getChildren().iterator();

            while(children.hasNext())
            {
                Element child = (Element) children.next();
                String name = child.getName();

                if(FG_COLOR_TAG.equals(name))
                {
                    String text = child.getTextNormalize();
                    // Missing or empty text leaves the current color unchanged.
                    if (text != null && text.length() > 0)
                    {
                        try
                        {
                            // Color.decode reads the signed decimal that toXml writes. Opaque red
                            // is written as "-65536" and read back as (255,0,0). The alpha byte is
                            // dropped, so any transparency is lost on a round trip. Text that
                            // cannot be decoded is ignored and the previous color is kept.
                            fontForegroundColor = Color.decode(text);
                        }
                        catch(Throwable t)
                        {
                        }
                    }
                }
                else if(BG_COLOR_TAG.equals(name))
                {
                    String text = child.getTextNormalize();
                    if (text != null && text.length() > 0)
                    {
                        try
                        {
                            fontBackgroundColor = Color.decode(text);
                        }
                        catch(Throwable t)
                        {
                        }
                    }
                }
                else if(SHOW_BG_COLOR_TAG.equals(name))
                {
                    String text = child.getTextNormalize();
                    // Only a case-insensitive "true" enables the background. Any other text,
                    // including empty text, turns it off, even if an earlier tag had turned it on.
                    if(text != null && text.equalsIgnoreCase("true"))
                    {
                        showBackgroundColor = true;
                    }
                    else
                    {
                        showBackgroundColor = false;
                    }
                }
            }
        }
    }


    /**
     * Converts this font configuration into XML.
     *
     * @return XML element sub-tree representing this font configuration.
     */
    public Element toXml()
    {
        Element fontElement = super.toXml();
        // Colors are added only when the superclass produced an element named "f". Any other
        // result is returned unchanged.
        if(fontElement != null && fontElement.getName().equals("f"))
        {
            if(fontForegroundColor != null)
            {
                Element fgColor = new Element(FG_COLOR_TAG);
                // getRGB includes the alpha byte, so opaque colors are written as negative
                // numbers.
                fgColor.setText(Integer.toString(fontForegroundColor.getRGB()));
                fontElement.addContent(fgColor);
            }

            // show-bg-color is written only together with a background color. Without one, reading
            // the XML back leaves showBackgroundColor at its current value, which is false for a
            // new object.
            if(fontBackgroundColor != null)
            {
                Element bgColor = new Element(BG_COLOR_TAG);
                bgColor.setText(Integer.toString(fontBackgroundColor.getRGB()));
                fontElement.addContent(bgColor);

                Element showBgColor = new Element(SHOW_BG_COLOR_TAG);
                showBgColor.setText(Boolean.toString(showBackgroundColor));
                fontElement.addContent(showBgColor);
            }
        }

        return fontElement;
    }

    /**
     * Returns the foreground color of the font represented by this object.
     *
     * @return The foreground color of the font represented by this object.
     */
    public Color getForegroundColor()
    {
        return fontForegroundColor;
    }

    /**
     * Returns the background color of the font represented by this object.
     *
     * @return The background color of the font represented by this object.
     */
    public Color getBackgroundColor()
    {
        return fontBackgroundColor;
    }

    /**
     * Return whether the background color for this font is visible or not.
     *
     * @return A value indicating whether the background color for this font is visible or not.
     */
    public boolean isBackgroundColorVisible()
    {
        return showBackgroundColor;
    }
}
