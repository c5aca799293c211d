package com.rendato.spectrum.app.util.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the templates that describe how a table, row, cell or command is rendered. Holds the
 * &lt;param&gt; configurations a template renders its values from.
 */
public abstract class TemplateConfig extends AbstractBaseConfig {

  private List<ParamConfig> paramList;

  protected TemplateConfig() {
  }

  protected TemplateConfig(String name) {
    this.name = name;
  }

  /**
   * The copy shares the parameter configurations but has its own list.
   */
  protected TemplateConfig(TemplateConfig from) {
    super(from);
    if (from.paramList != null) {
      paramList = new ArrayList<ParamConfig>(from.paramList);
    }
  }

  /**
   * Parameters in the order they were added, or null when none were.
   */
  public List getParamList() {
    return paramList;
  }

  public void addParamConfig(ParamConfig paramConfig) {
    if (paramList == null) {
      paramList = new ArrayList<ParamConfig>();
    }
    paramList.add(paramConfig);
  }

  /**
   * A new set of the attributes the parameters read, or null when there are no parameters.
   */
  public Set<Integer> getAttributeSet() {
    Set<Integer> set = null;
    if (paramList != null) {
      set = new HashSet<Integer>();
      for (ParamConfig p : paramList) {
        if (p != null && p.getAttributeSet() != null) {
          set.addAll(p.getAttributeSet());
        }
      }
    }
    return set;
  }
}
