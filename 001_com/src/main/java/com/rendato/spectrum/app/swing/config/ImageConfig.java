package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.util.List;

import org.jdom.Element;

/**
 * This implementation of the ParamConfig parser will handle additional
 * parsing to allow an image to 'invert-on-selection'.
 */
public class ImageConfig extends ParamConfig
{
  /**
   * Set by the presence of an "invert-on-selection" child; its content is ignored. It only ever
   * goes from false to true.
   */
  private boolean allowInvert = false;
  
  /**
   * Create new configuration.
   */
  public ImageConfig()
  {
  }
  
 

  /**
   * Clone constructor.
   *
   * @param  from  Image configuration to clone.
   */
  private ImageConfig(ImageConfig from)
  {
    super(from);
    allowInvert = from.allowInvert;
  }
  
  /**
   * @see Object#clone
   */
  public Object clone()
  {
    return new ImageConfig(this);
  }
  
  /**
   * Parse the supplied XML element to extract the configuration.
   *
   * @param  element             Element to parse.
   * @param  parse_context       Parse context.
   * @param  refConfigFactory    Manager of shared configuration data.
   * @param  imposedSubAppName   Subapplication that all data is imposed on
   * @throws ConfigException     For configuration errors.
   */
  public void updateFromXML (Element element, ParseContext parse_context,
		    					RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException
  {
      List l = element.getChildren();
      for(int i=0; l != null && i < l.size(); i++)
      {
      	Element child =(Element) l.get(i);
      	if(child.getName().equals("invert-on-selection"))
      	{
      		allowInvert = true;
      	}
      }
      // The superclass receives the whole element, including any "invert-on-selection" child.
      super.updateFromXML(element, parse_context, refConfigFactory, imposedSubAppName);
  }

  public boolean isInvertable()
  {
    return allowInvert;  	
  }
}
