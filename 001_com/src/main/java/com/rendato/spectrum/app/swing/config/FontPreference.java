package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.awt.Font;
import java.util.Iterator;

import javax.swing.UIManager;

import org.jdom.Element;

/**
 * This class is used to store a user's name/size/style preference for a font.
 */
public class FontPreference implements XmlValueObject
{
  protected static final int DEFAULT_MIN_FONT_SIZE = 6; 
    /** Default for maximum font size.  */
  protected static final int DEFAULT_MAX_FONT_SIZE = 36; 
  //
  // Preference file XML tags used for specifying font preferences.
  private static final String NAME_TAG = "name";
  private static final String STYLE_TAG = "style";
  private static final String SIZE_TAG = "size";
  private static final String MAX_SIZE_TAG = "max-size";
  private static final String MIN_SIZE_TAG = "min-size";
  
  private Font font;
  /**
   * Set only when the stored name resolved as a UIManager key. When set, toXml writes only the
   * name.
   */
  private String uiFontName;
  
  /** Maximum font size. */
  int maxFontSize = DEFAULT_MAX_FONT_SIZE;
  
    /** Minimum font size. */
  int minFontSize = DEFAULT_MIN_FONT_SIZE;
  
  public FontPreference()
  {
  }
  
  public FontPreference(Font font)
  {
    this.font = font;
  }
  
  /**
   * Takes minimum before maximum. The two are not checked against each other or against the
   * defaults.
   */
  public FontPreference(Font font , int minFontSize , int maxFontSize)
  {
    this.font = font;
    this.maxFontSize = maxFontSize;
    this.minFontSize = minFontSize;
  }
  
  
  /**
   * Create configuration from the supplied XML structure.
   *
   * @param  element  XML structure.
   */
  public void fromXml(Element element)
  {
    String fontName = null;
    // Used when the size or style element is missing, empty or unparsable: 11 point, plain.
    int fontSize = 11;
    int fontStyle = Font.PLAIN;
    
    if(element != null)
    {
      Iterator children = element.getChildren().iterator();
      while(children.hasNext())
      {
        Element child = (Element)children.next();
        String name = child.getName();
        if(NAME_TAG.equals(name))
        {
          fontName = child.getTextNormalize();
        }
        else if(SIZE_TAG.equals(name))
        {
          String text = child.getTextNormalize();
          if(text != null && text.length() > 0)
          {
            try
            {
              // Unparsable text is ignored silently and the previous value is kept. The same holds
              // for style, max-size and min-size.
              fontSize = Integer.parseInt(text);
            }
            catch(Throwable e)
            {
            }
          }
        }
        else if(STYLE_TAG.equals(name))
        {
          String text = child.getTextNormalize();
          if(text != null && text.length() > 0)
          {
            try
            {
              fontStyle = Integer.parseInt(text);
            }
            catch(Throwable e)
            {
            }
          }
        }
        else if(MAX_SIZE_TAG.equals(name))
        {
          String text = child.getTextNormalize();
          if(text != null && text.length() > 0)
          {
            try
            {
              // The limits are written straight into the fields, so they change even when no name
              // element is present and the font stays as it was.
              maxFontSize = Integer.parseInt(text);
            }
            catch(Throwable e)
            {
            }
          }
        }
        else if(MIN_SIZE_TAG.equals(name))
        {
          String text = child.getTextNormalize();
          if(text != null && text.length() > 0)
          {
            try
            {
              minFontSize = Integer.parseInt(text);
            }
            catch(Throwable e)
            {
            }
          }
        }
      }
    }
    
    // The font is replaced only when a non-empty name is given. Otherwise the previous font is
    // kept.
    if(fontName != null && fontName.length() > 0)
    {
    	
        /* In the preferences file, we either specify the size and style, or
         * specify the UI font name. Only one or the other is used.
         * If we use the UI font name, we don't have or need the size and style.
         */
      font = UIManager.getFont(fontName);
      if(font == null)
      {
        font = new Font(fontName, fontStyle, fontSize);
        uiFontName = null;
      }
      else
      {
        uiFontName = fontName;
      }
    }
  }
  
  /**
   * Generate an XML structure representing this configuration.
   *
   * @return  the XMl structure.
   */
  public Element toXml()
  {
    // With no font this is an empty "f" element, and reading it back leaves the font unset.
    Element elem = new Element("f");
    if(font != null)
    {
        /* In the preferences file, we either specify the size and style, or
         * specify the UI font name. Only one or the other is used.
         */
      Element name = new Element(NAME_TAG);
      name.setText(uiFontName != null ? uiFontName : font.getName());
      elem.addContent(name);	
      
      // The size limits are written only for explicit fonts. A UI font preference reloads with
      // whatever limits the object already had.
      if(uiFontName == null)
      {
        Element size = new Element(SIZE_TAG);
        size.setText(Integer.toString(font.getSize()));
        elem.addContent(size);
        
        Element maxSizeElem = new Element(MAX_SIZE_TAG);
        maxSizeElem.setText(Integer.toString(maxFontSize));
        elem.addContent(maxSizeElem);

        Element minSizeElem = new Element(MIN_SIZE_TAG);
        minSizeElem.setText(Integer.toString(minFontSize));
        elem.addContent(minSizeElem);
            
        Element style = new Element(STYLE_TAG);
        style.setText(Integer.toString(font.getStyle()));
        elem.addContent(style);
      }
    }

    return elem;
  }
  
  public Font getFont()
  {
  	return font;
  }
  
    /**
     * @return the maximum font size. 
     */
  public int getMaxFontSize()
  {
  	return maxFontSize;
  }

    /**
     * @return the minimum font size. 
     */
  public int getMinFontSize()
  {
  	return minFontSize;
  }

}
