package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * A choice among renderings, from a &lt;select&gt; element:
 * <pre>
 * &lt;select&gt;
 *   &lt;case test="expression"&gt; ...content like a &lt;param&gt;... &lt;/case&gt;
 *   &lt;default&gt; ...content like a &lt;param&gt;... &lt;/default&gt;
 * &lt;/select&gt;
 * </pre>
 * The first case whose test evaluates true is rendered, otherwise the default (if any).
 */
public class SelectConfig extends AbstractBaseConfig implements ReferenceConfig {

  /** test of each case, in order; null for the default */
  private List<ExpressionNode> tests = new ArrayList<ExpressionNode>();

  /** content of each case, at the index of its test */
  private List<ParamConfig> contents = new ArrayList<ParamConfig>();

  public SelectConfig() {
  }

  protected SelectConfig(SelectConfig from) {
    super(from);
    tests = new ArrayList<ExpressionNode>(from.tests);
    contents = new ArrayList<ParamConfig>(from.contents);
  }

  public Object clone() {
    return new SelectConfig(this);
  }

  public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
                            String imposedSubAppName) throws ConfigException {
    String id = element.getAttributeValue("id");
    if (id != null) {
      name = id;
    }
    ParamConfig defaultContent = null;
    if (!tests.isEmpty() && tests.get(tests.size() - 1) == null) {
      tests.remove(tests.size() - 1);
      defaultContent = contents.remove(contents.size() - 1);
    }
    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      if ("case".equals(child.getName())) {
        String test = child.getAttributeValue("test");
        if (test == null) {
          throw new ConfigException("<select> <case> without test");
        }
        tests.add(new Expression(test, parseContext).getExpression());
        contents.add(parseContent(child, parseContext, refConfigFactory, imposedSubAppName));
      }
      else if ("default".equals(child.getName())) {
        defaultContent = parseContent(child, parseContext, refConfigFactory, imposedSubAppName);
      }
      else if (debugOn()) {
        log("SelectConfig.updateFromXML: Unknown tag: \"" + child.getName() + "\"");
      }
    }
    if (defaultContent != null) {
      tests.add(null);
      contents.add(defaultContent);
    }
  }

  private static ParamConfig parseContent(Element element, ParseContext parseContext,
                                          RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException {
    ParamConfig content = new ParamConfig();
    content.updateFromXML(element, parseContext, refConfigFactory, imposedSubAppName);
    return content;
  }

  public int getCaseCount() {
    return tests.size();
  }

  /**
   * The test of a case; null for the default, which is always last.
   */
  public ExpressionNode getTest(int index) {
    return tests.get(index);
  }

  public ParamConfig getContent(int index) {
    return contents.get(index);
  }

  /**
   * The attributes the tests and contents read.
   */
  public Set<Integer> getAttributeSet() {
    Set<Integer> set = null;
    for (int i = 0; i < tests.size(); i++) {
      set = ConfigUtils.mergeSets(set, ExpressionUtils.getAttributeSet(tests.get(i)));
      set = ConfigUtils.mergeSets(set, contents.get(i).getAttributeSet());
    }
    return set;
  }

  public String toString() {
    return "<select cases=" + tests.size() + "/>";
  }
}
