package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**

 This class extends TemplateConfig as needed by AWT/Swing.

 It contains a single TemplateConfig object that represents one
 element in a display, which may contain any of the following:
 image, text, and action.

 */

public class SwingTemplateConfig extends TemplateConfig implements ReferenceConfig {

  /**
   * When null, getFieldInstance falls back to the class its caller passes in.
   */
  protected Class                     rendererClass = null;  // Field class to instantiate to render this template element
  /**
   * Set together with rendererClass from the same renderer-class element. It may stay null when
   * none is given.
   */
  protected Map                       rendererParamMap;      // Optional renderer-class parameters.

  protected ImageConfig               imageConfig = null;
  protected TextConfig                textConfig = null;
  protected ActionConfig              actionConfig = null;
  protected AuthConstraint            authConstraint;

    /*
     ?? Push all these image configs, text configs, action configs into
     one AttributeConfig[] ?  That make the attribute set method easier
     to write.  However, it would make the XML layout a bit less strict
     because you could specify multiple images for a single template
     -- is this legit?
     Well, it *could* be, if the code where they get imbedded supported
     multiple images in a single template.
     */

  private Set                         attributeSet = null;

  public SwingTemplateConfig () {}

  /**
   * Fields are copied by reference, so a clone shares its sub-configs, renderer map, auth
   * constraint and any cached attribute set with its source.
   */
  protected SwingTemplateConfig (SwingTemplateConfig from) {
    super(from);
    attributeSet = from.attributeSet;
    imageConfig = from.imageConfig;
    textConfig = from.textConfig;
    actionConfig = from.actionConfig;
    authConstraint = from.authConstraint;
    rendererClass = from.rendererClass;
    rendererParamMap = from.rendererParamMap;
  }

  /**
   * Built lazily and cached. The live set is returned, so changes by a caller affect this config.
   */
  public Set getAttributeSet() {
    if (attributeSet == null) {
      calculateAttributeSet();
    }
    return attributeSet;
  }

  public Object clone() {
    return new SwingTemplateConfig(this);
  }

  /**
   * Only fields whose child element is present are replaced; all others keep their earlier values,
   * so this can layer XML onto a clone. The name changes only when an id attribute is present.
   */
  public void updateFromXML (Element element,
                             ParseContext parse_context,
                             RefConfigFactory refConfigFactory,
                             String imposedSubAppName) throws ConfigException {
    String elem_name = element.getAttributeValue("id");
    if (elem_name != null) {
      name = elem_name;
    }
    List children=element.getChildren();
    Iterator childIter=children.iterator();
    while (childIter.hasNext()) {
      Element child = (Element)childIter.next();
      String child_name=child.getName();
      if ("image".equals(child_name)) {
        // The attribute set is derived from the image, text and action configs, so it is dropped
        // here and rebuilt on the next getAttributeSet call.
        attributeSet = null; // reset/recalculate atribute set
        imageConfig=(ImageConfig)
            refConfigFactory.getConfigObject(child,
                                             parse_context,
                                             ImageConfig.class,
                                             imposedSubAppName);
      }
      else if ("text".equals(child_name)) {
        attributeSet = null; // reset/recalculate atribute set
        textConfig=(TextConfig)refConfigFactory.getConfigObject(child,
                                                                parse_context,
                                                                TextConfig.class,
                                                                imposedSubAppName);    }

      else if ("action".equals(child_name)) {
        attributeSet = null; // reset/recalculate atribute set
        actionConfig=(ActionConfig)refConfigFactory.getConfigObject(child,
                                                                    parse_context,
                                                                    ActionConfig.class,
                                                                    imposedSubAppName);
      }
      else if ("auth-constraint".equals(child_name)) {
        // The auth constraint does not feed the attribute set, so the cached set is kept.
        authConstraint=(AuthConstraint)refConfigFactory.getConfigObject(child,
                                                                        parse_context,
                                                                        AuthConstraint.class,
                                                                        imposedSubAppName);
      }
      else if ("renderer-class".equals(child_name)) {
        // If the class cannot be loaded, the error is logged and the previous renderer class and
        // map stay in place. If loading succeeds but the parameter map fails, the class is updated
        // while the old map remains.
        try {
          rendererClass       = Class.forName(child.getTextNormalize());
          rendererParamMap    = ParamConfig.getParameterMap(child);
        } catch(Exception e) {
          ErrorLog.logException(SwingTemplateConfig.class,"FIND_CLASS_EX",new Object[]{child.getTextNormalize()},e,true);
        }
      }
      else{
        if (TemplateConfig.debugOn()) {
          TemplateConfig.log("SwintTemplateConfig.fromXML: Unknown tag: \""+child_name+"\"");
        }
      }
    }
  }

  public ImageConfig getImageConfig() {
    return(imageConfig);
  }

  public TextConfig getTextConfig() {
    return(textConfig);
  }

  public ActionConfig getActionConfig() {
    return(actionConfig);
  }

  public AuthConstraint getAuthConstraint() {
    return(authConstraint);
  }
  public Class getRendererClass() {
    return(rendererClass);
  }


  /**
   * Adds into an existing set instead of replacing it. getAttributeSet calls this only after the
   * cache has been cleared to null, so the set is built fresh.
   */
  protected void calculateAttributeSet() {
    if (attributeSet == null) {
      attributeSet = new HashSet();
    }
    if (imageConfig != null) {
      addAttributes(imageConfig, attributeSet);
    }
    if (textConfig != null) {
      addAttributes(textConfig, attributeSet);
    }
    if (actionConfig != null) {
      addAttributes(actionConfig, attributeSet);
    }
  }

  /**
   * A sub-config with no attribute set adds nothing. A failure while adding is logged, not thrown,
   * and may leave attrSet partly filled.
   */
  private void addAttributes(ParamConfig paramConfig, Set attrSet) {
    Set attr_set = paramConfig.getAttributeSet();
    if (attr_set != null) {
      try {
        attrSet.addAll(attr_set);
      } catch (Exception e) {
        ErrorLog.logException(SwingTemplateConfig.class, "ATTIBUTE_SET_EX", new Object[]{paramConfig.getClass().getName(), paramConfig.getName()}, e, true);
      }
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<SwingTemplateConfig>");
    sb.append(ls+"name = "+getName());
    if(imageConfig!=null){
      sb.append(ls + "  " + imageConfig.toString());
    }
    if(textConfig!=null){
      sb.append(ls + "  " + textConfig.toString());
    }
    if(actionConfig!=null){
      sb.append(ls + "  " + actionConfig.toString());
    }
    if(authConstraint!=null){
      sb.append (ls + "  " + authConstraint.toString());
    }
    if( rendererClass!=null ){
      sb.append(ls + "  <renderer-class>"+rendererClass + "</renderer-class>");
    }
    sb.append(ls+"</SwingTemplateConfig>");
    return sb.toString();
  }

  /**

   Return an instance of a template field element.

   @param  defaultClass  Class to be instantiated.
   Used if renderer class not specified
   as part of the field template.

   @return  An instance of a template field
   renderering element

   */
  public Object getFieldInstance (Class defaultClass) {
    // The template's own renderer class overrides defaultClass. The chosen class needs an
    // accessible no-argument constructor. If both classes are null, or construction fails, null is
    // returned. If only setParameters fails, the new instance is still returned without its
    // parameters.
    Object tcf = null;
    Class rc = (rendererClass != null) ? rendererClass : defaultClass;
    if( rc != null) {
      try {
        tcf = rc.newInstance();
        ParamConfig.setParameters(tcf, rendererParamMap);
      } catch(Exception e) {
        ErrorLog.logException(SwingTemplateConfig.class,"CONTSTRUCTOR_ERROR", new Object[]{rc}, e, true);
      }
    }
    return tcf;
  }

}
