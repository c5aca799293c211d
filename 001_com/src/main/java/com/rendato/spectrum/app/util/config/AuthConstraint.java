package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The roles allowed to use a configured item, as an &lt;auth-constraint&gt; element lists them
 * in &lt;role-name&gt; children. A user in any listed role is authorized; the role name "*"
 * admits every user, and a constraint naming no role admits none.
 */
public class AuthConstraint extends AbstractBaseConfig implements ReferenceConfig {

  public static final String ANY_ROLE = "*";

  private List<String> roleNames = new ArrayList<String>();

  public AuthConstraint() {
  }

  protected AuthConstraint(AuthConstraint from) {
    super(from);
    roleNames = new ArrayList<String>(from.roleNames);
  }

  public Object clone() {
    return new AuthConstraint(this);
  }

  public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
                            String imposedSubAppName) throws ConfigException {
    String id = element.getAttributeValue("id");
    if (id != null) {
      name = id;
    }
    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      if ("role-name".equals(child.getName())) {
        roleNames.add(child.getTextNormalize());
      }
      else if (debugOn()) {
        log("AuthConstraint.updateFromXML: Unknown tag: \"" + child.getName() + "\"");
      }
    }
  }

  public boolean isUserAuthorizedFor(ApplicationContext context) {
    for (String role : roleNames) {
      if (ANY_ROLE.equals(role) || context.isUserInRole(role)) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "<auth-constraint roles=" + roleNames + "/>";
  }
}
