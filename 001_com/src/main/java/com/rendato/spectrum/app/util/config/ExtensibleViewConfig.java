package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base of the view configurations (tables, field groups, subviews) with the settings every view
 * element may carry. Subclasses hand each child element they do not know to
 * updateFromExtendedXML, which reads:
 * <ul>
 * <li>&lt;privilege scope="..."&gt;name&lt;/privilege&gt;: the privilege needed to see the view,
 * and optionally the privilege scope it is defined in;</li>
 * <li>&lt;display-if&gt;: a condition (parsed like a &lt;param&gt;) that shows the view only when
 * it renders true; the attributes it reads are required;</li>
 * <li>&lt;subview-renderer&gt;class&lt;/subview-renderer&gt;: the class that shows the view,
 * with its &lt;param&gt; children.</li>
 * </ul>
 * Whether the view starts expanded is set by the element containing it.
 */
public abstract class ExtensibleViewConfig extends AbstractBaseConfig {

  protected String privilegeTag;

  protected String scopeTag;

  /** display condition */
  protected ParamConfig content;

  protected String subviewRenderer;

  protected Map rendererParamMap;

  protected boolean expandedByDefault = false;

  /** ids (Integer) of the attributes the view needs; subclasses add their own */
  protected List requiredAttributes = new ArrayList();

  protected ExtensibleViewConfig() {
  }

  protected ExtensibleViewConfig(ExtensibleViewConfig from) {
    super(from);
    privilegeTag = from.privilegeTag;
    scopeTag = from.scopeTag;
    content = from.content;
    subviewRenderer = from.subviewRenderer;
    rendererParamMap = from.rendererParamMap;
    expandedByDefault = from.expandedByDefault;
    requiredAttributes = new ArrayList(from.requiredAttributes);
  }

  /**
   * Reads a child element holding one of the common view settings.
   *
   * @return true when the element was one of them
   */
  protected boolean updateFromExtendedXML(Element child, ParseContext parseContext,
                                          RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException {
    String childName = child.getName();
    if ("privilege".equals(childName)) {
      privilegeTag = child.getTextNormalize();
      String scope = child.getAttributeValue("scope");
      if (scope != null) {
        scopeTag = scope;
      }
    }
    else if ("display-if".equals(childName)) {
      content = (ParamConfig) refConfigFactory.getConfigObject(child, parseContext, ParamConfig.class,
          imposedSubAppName);
      if (content.getAttributeSet() != null) {
        for (Object attr : content.getAttributeSet()) {
          if (!requiredAttributes.contains(attr)) {
            requiredAttributes.add(attr);
          }
        }
      }
    }
    else if ("subview-renderer".equals(childName)) {
      subviewRenderer = child.getTextNormalize();
      rendererParamMap = ParamConfig.getParameterMap(child);
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * The privilege needed to see the view, or null.
   */
  public String getPrivilegeTag() {
    return privilegeTag;
  }

  /**
   * The privilege scope the privilege is defined in, or null.
   */
  public String getScopeTag() {
    return scopeTag;
  }

  /**
   * The display condition, or null when the view is always shown.
   */
  public ParamConfig getContent() {
    return content;
  }

  /**
   * Class name of the component that shows the view, or null for the default.
   */
  public String getSubviewRenderer() {
    return subviewRenderer;
  }

  public Map getSubviewRendererParamMap() {
    return rendererParamMap;
  }

  public boolean getExpanded() {
    return expandedByDefault;
  }

  public void setExpanded(boolean expanded) {
    expandedByDefault = expanded;
  }

  public List getRequiredAttributes() {
    return requiredAttributes;
  }
}
