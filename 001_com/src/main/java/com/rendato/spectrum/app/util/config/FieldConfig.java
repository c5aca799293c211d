package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * One field (a table column, a field of a field group): its name, the content rendered for it and
 * the templates of its header and cell. Read from the children of its element:
 * <ul>
 * <li>&lt;name&gt;: resource tag of the field name (the element id is the name until then);</li>
 * <li>&lt;content&gt;: what is shown, parsed like a &lt;param&gt;;</li>
 * <li>&lt;...header-template&gt;, &lt;...cell-template&gt;: templates of the class registered
 * with ContextFactory under the element name;</li>
 * <li>&lt;hidden-by-default&gt;true&lt;/hidden-by-default&gt;;</li>
 * <li>&lt;auth-constraint&gt;: the roles allowed to see the field;</li>
 * <li>&lt;privilege scope="..."&gt;: the privilege needed to see the field, in the given scope
 * (default: the sub-application the field is configured for);</li>
 * <li>&lt;display-if&gt;: a condition (parsed like a &lt;param&gt;) that shows the field for a
 * model only when it renders true.</li>
 * </ul>
 */
public abstract class FieldConfig extends AbstractBaseConfig {

  private ParamConfig content;
  private TemplateConfig headerTemplate;
  private TemplateConfig cellTemplate;
  private boolean hiddenByDefault = false;
  private AuthConstraint authConstraint;
  private String privilegeName;
  private String privilegeScope;
  private ParamConfig displayCondition;
  private ApplicationContext appContext;

  private List<FieldPrivilegeListener> privilegeListeners;
  private UserPrivilegeListener userPrivilegeListener;
  private UserSecurityManager listenedSecurityManager;

  protected FieldConfig() {
  }

  protected FieldConfig(FieldConfig from) {
    super(from);
    content = from.content;
    headerTemplate = from.headerTemplate;
    cellTemplate = from.cellTemplate;
    hiddenByDefault = from.hiddenByDefault;
    authConstraint = from.authConstraint;
    privilegeName = from.privilegeName;
    privilegeScope = from.privilegeScope;
    displayCondition = from.displayCondition;
    appContext = from.appContext;
  }

  /**
   * Reads the element's id and hands each child to parseElemment.
   */
  public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
                            String imposedSubAppName) throws ConfigException {
    String id = element.getAttributeValue("id");
    if (id != null) {
      name = id;
    }
    appContext = refConfigFactory.getAppContext();
    Iterator i = element.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      if (!parseElemment(child.getName(), child, parseContext, refConfigFactory, imposedSubAppName) && debugOn()) {
        log(getClass().getName() + ".updateFromXML: Unknown tag: \"" + child.getName() + "\"");
      }
    }
  }

  /**
   * Reads one child element.
   *
   * @return true when the element was known
   */
  protected boolean parseElemment(String childName, Element child, ParseContext parseContext,
                                  RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException {
    if ("name".equals(childName)) {
      name = child.getTextNormalize();
    }
    else if ("content".equals(childName)) {
      content = (ParamConfig) refConfigFactory.getConfigObject(child, parseContext, ParamConfig.class,
          imposedSubAppName);
    }
    else if (childName.endsWith("header-template")) {
      headerTemplate = parseTemplate(child, parseContext, refConfigFactory, imposedSubAppName);
    }
    else if (childName.endsWith("cell-template")) {
      cellTemplate = parseTemplate(child, parseContext, refConfigFactory, imposedSubAppName);
    }
    else if ("hidden-by-default".equals(childName)) {
      hiddenByDefault = "true".equals(child.getTextNormalize());
    }
    else if ("auth-constraint".equals(childName)) {
      authConstraint = (AuthConstraint) refConfigFactory.getConfigObject(child, parseContext, AuthConstraint.class,
          imposedSubAppName);
    }
    else if ("privilege".equals(childName)) {
      privilegeName = child.getTextNormalize();
      privilegeScope = child.getAttributeValue("scope");
      if (privilegeScope == null) {
        privilegeScope = (imposedSubAppName != null) ? imposedSubAppName
                         : (appContext != null) ? appContext.getSubAppName() : null;
      }
    }
    else if ("display-if".equals(childName)) {
      displayCondition = (ParamConfig) refConfigFactory.getConfigObject(child, parseContext, ParamConfig.class,
          imposedSubAppName);
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * A template of the class registered under the element name; null when none is.
   */
  private static TemplateConfig parseTemplate(Element child, ParseContext parseContext,
                                              RefConfigFactory refConfigFactory, String imposedSubAppName)
      throws ConfigException {
    Class templateClass = ContextFactory.getFactoryClass(child.getName());
    if (templateClass == null) {
      if (debugOn()) {
        log("FieldConfig: no template class registered for " + child.getName());
      }
      return null;
    }
    return (TemplateConfig) refConfigFactory.getConfigObject(child, parseContext, templateClass, imposedSubAppName);
  }

  public ParamConfig getContent() {
    return content;
  }

  public void setContent(ParamConfig content) {
    this.content = content;
  }

  public TemplateConfig getHeaderTemplate() {
    return headerTemplate;
  }

  public TemplateConfig getCellTemplate() {
    return cellTemplate;
  }

  public boolean isHiddenByDefault() {
    return hiddenByDefault;
  }

  public void setHiddenByDefault(boolean hiddenByDefault) {
    this.hiddenByDefault = hiddenByDefault;
  }

  public AuthConstraint getAuthConstraint() {
    return authConstraint;
  }

  /**
   * A field without an auth constraint is open to every user.
   */
  public boolean isUserAuthorizedFor(ApplicationContext context) {
    return authConstraint == null || authConstraint.isUserAuthorizedFor(context);
  }

  /**
   * The attributes the content, templates and display condition read; null when there are none.
   */
  public Set<Integer> getAttributeSet() {
    Set<Integer> set = null;
    if (content != null) {
      set = ConfigUtils.mergeSets(set, content.getAttributeSet());
    }
    if (headerTemplate != null) {
      set = ConfigUtils.mergeSets(set, headerTemplate.getAttributeSet());
    }
    if (cellTemplate != null) {
      set = ConfigUtils.mergeSets(set, cellTemplate.getAttributeSet());
    }
    if (displayCondition != null) {
      set = ConfigUtils.mergeSets(set, displayCondition.getAttributeSet());
    }
    return set;
  }

  public List<Integer> getAttributeList() {
    Set<Integer> set = getAttributeSet();
    return (set != null) ? new ArrayList<Integer>(set) : new ArrayList<Integer>();
  }

  //---------------------------------------------------------------------------
  // privilege

  /**
   * True when the field needs no privilege or the user holds it. A needed privilege is denied when
   * no user security manager can be had.
   */
  public boolean isUserPrivilegedFor() {
    if (privilegeName == null) {
      return true;
    }
    UserSecurityManager userSec = getUserSecurityManager();
    return userSec != null && userSec.hasPrivilege(privilegeScope, privilegeName);
  }

  /**
   * As isUserPrivilegedFor(), for a model with the given security string.
   */
  public boolean isUserPrivilegedFor(String securityString) {
    if (privilegeName == null) {
      return true;
    }
    UserSecurityManager userSec = getUserSecurityManager();
    return userSec != null && userSec.hasPrivilege(privilegeScope, privilegeName, securityString);
  }

  /**
   * The listener is told when the user gains or loses the field's privilege.
   */
  public synchronized void addPrivilegeListener(FieldPrivilegeListener l) {
    if (privilegeListeners == null) {
      privilegeListeners = new ArrayList<FieldPrivilegeListener>();
    }
    if (!privilegeListeners.contains(l)) {
      privilegeListeners.add(l);
    }
    if (privilegeName != null && listenedSecurityManager == null) {
      listenedSecurityManager = getUserSecurityManager();
      if (listenedSecurityManager != null) {
        userPrivilegeListener = new UserPrivilegeListener() {
          public void privilegeChanged(String group, String privilege) {
            firePrivilegeChanged();
          }
        };
        listenedSecurityManager.addPrivilegeListener(userPrivilegeListener, privilegeScope, privilegeName);
      }
    }
  }

  public synchronized void removePrivilegeListener(FieldPrivilegeListener l) {
    if (privilegeListeners != null) {
      privilegeListeners.remove(l);
      if (privilegeListeners.isEmpty() && listenedSecurityManager != null) {
        listenedSecurityManager.removePrivilegeListener(userPrivilegeListener);
        listenedSecurityManager = null;
        userPrivilegeListener = null;
      }
    }
  }

  private void firePrivilegeChanged() {
    FieldPrivilegeListener[] listeners;
    synchronized (this) {
      if (privilegeListeners == null) {
        return;
      }
      listeners = privilegeListeners.toArray(new FieldPrivilegeListener[privilegeListeners.size()]);
    }
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].privilegeChanged(this);
    }
  }

  private UserSecurityManager getUserSecurityManager() {
    if (appContext == null) {
      return null;
    }
    try {
      return (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global",
          appContext);
    }
    catch (Exception e) {
      ErrorLog.logException("No user security manager for field " + name + ": ", e, true);
      return null;
    }
  }

  //---------------------------------------------------------------------------

  /**
   * True when the field has no display condition, or its condition renders true for the model of
   * the context. A condition that renders no Boolean, or fails, shows the field.
   */
  public boolean evaluateDisplayCondition(ModelRenderContext context) {
    Renderer renderer = (displayCondition != null) ? displayCondition.getRenderer() : null;
    if (renderer == null) {
      return true;
    }
    try {
      Object value = renderer.render(null, context);
      return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
    }
    catch (RenderException e) {
      if (debugOn()) {
        log("FieldConfig.evaluateDisplayCondition " + name + ": " + e);
      }
      return true;
    }
  }
}
