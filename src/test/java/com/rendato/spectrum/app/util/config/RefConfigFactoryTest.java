/*
 * Registers a config file parser, ApplicationConfig and RefConfigFactory with ContextFactory, then
 * builds them for DefaultApplicationContext objects whose sub-application points the parser at
 * this test's resource folder. ApplicationConfig is checked for iterating top-level elements by
 * tag. RefConfigFactory is checked for resolving an idref to a configured object, handing out a
 * new object per call, letting child elements extend only that copy, and treating unknown ids
 * differently for single and batch lookups.
 */
package com.rendato.spectrum.app.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.swing.config.JarConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * ApplicationConfig and RefConfigFactory reading the configuration files under
 * src/test/resources/com/rendato/spectrum/app/util/config through JarConfigFileParser.
 */
public class RefConfigFactoryTest {

  static {
    // The static block runs once when the class loads, before any test, so each context created
    // here finds these three names registered.
    ContextFactory.registerContextObject(AbstractConfigFactory.CONFIG_FILE_PARSER_NAME, JarConfigFileParser.class);
    ContextFactory.registerContextObject(ApplicationConfig.ATTRIBUTE_NAME, ApplicationConfig.class);
    ContextFactory.registerContextObject(RefConfigFactory.ATTRIBUTE_NAME, RefConfigFactory.class);
  }

  private final ParseContext parseContext = new DefaultParseContext();

  /**
   * A context of the sub-application whose user has the given roles and whose files are found in
   * this test's resource folder.
   */
  private static DefaultApplicationContext context(String subApp, final String... roles) {
    // The anonymous subclass answers role checks from the given roles alone; the authorization
    // checks below are made against these contexts.
    DefaultApplicationContext c = new DefaultApplicationContext(subApp) {
      public boolean isUserInRole(String role) {
        return Arrays.asList(roles).contains(role);
      }
    };
    // Points the parser's lookup at this folder, so file names such as the one set below are
    // looked for there.
    c.setObject(JarConfigFileParser.PACKAGE_SEARCH_LIST, "sub-application",
        new String[] {"/com/rendato/spectrum/app/util/config/"});
    return c;
  }

  @Test
  void applicationConfigListsTopLevelElementsByTag() throws Exception {
    DefaultApplicationContext c = context("cfg-app");
    // The parameter names the file to read; the "cfg-none" context below sets none, and its config
    // then gives a null iterator instead of an empty one.
    c.setParameter("app-config-xml", "sub-application", "test-app-config.xml");
    ApplicationConfig config = (ApplicationConfig) ContextFactory.getContextObject(ApplicationConfig.ATTRIBUTE_NAME,
        "sub-application", c);

    List<String> names = new ArrayList<String>();
    for (Iterator<Element> i = config.getElementIterator("tab-panel"); i.hasNext(); ) {
      // Each tab-panel's first child's normalized text is collected, so the expected list also
      // fixes the order of the two panels.
      names.add(((Element) i.next().getChildren().get(0)).getTextNormalize());
    }
    assertEquals(Arrays.asList("first", "second"), names);
    // A tag with no top-level elements in the file gives an empty iterator, not null.
    assertFalse(config.getElementIterator("resources").hasNext());

    ApplicationConfig none = (ApplicationConfig) ContextFactory.getContextObject(ApplicationConfig.ATTRIBUTE_NAME,
        "sub-application", context("cfg-none"));
    assertNull(none.getElementIterator("tab-panel"));
  }

  @Test
  void referenceIsResolvedByIdAndCopied() throws Exception {
    RefConfigFactory factory = (RefConfigFactory) ContextFactory.constructContextObject(RefConfigFactory.ATTRIBUTE_NAME,
        "sub-application", context("cfg-ref"));
    // An element carrying only an idref: the factory looks up the configuration with id
    // "admins-only" and builds an AuthConstraint from it.
    Element ref = new Element("auth-constraint").setAttribute("idref", "admins-only");

    AuthConstraint first = (AuthConstraint) factory.getConfigObject(ref, parseContext, AuthConstraint.class, null);
    assertEquals("admins-only", first.getName());
    // The roles come from context(), so "admin" passes this constraint and "operator" does not.
    assertTrue(first.isUserAuthorizedFor(context("x", "admin")));
    assertFalse(first.isUserAuthorizedFor(context("x", "operator")));
    // A second call with the same reference returns a different object.
    assertNotSame(first, factory.getConfigObject(ref, parseContext, AuthConstraint.class, null));
  }

  @Test
  void referencingChildrenChangeOnlyTheirCopy() throws Exception {
    RefConfigFactory factory = new RefConfigFactory(context("cfg-ref"), RefConfigFactory.ATTRIBUTE_NAME);
    // The added role-name child widens the object built for this element to the "operator" role.
    Element extended = new Element("auth-constraint").setAttribute("idref", "admins-only")
        .addContent(new Element("role-name").setText("operator"));

    AuthConstraint wider = (AuthConstraint) factory.getConfigObject(extended, parseContext, AuthConstraint.class, null);
    assertTrue(wider.isUserAuthorizedFor(context("x", "operator")));

    // Looking the id up directly afterwards shows that the referenced definition itself did not
    // gain the operator role.
    AuthConstraint plain = (AuthConstraint) factory.getReferencedObject("admins-only", parseContext,
        AuthConstraint.class, null);
    assertFalse(plain.isUserAuthorizedFor(context("x", "operator")));
  }

  @Test
  void missingReferences() {
    RefConfigFactory factory = new RefConfigFactory(context("cfg-ref"), RefConfigFactory.ATTRIBUTE_NAME);
    // A single unknown id makes getReferencedObject throw ConfigException.
    assertThrows(ConfigException.class,
        () -> factory.getReferencedObject("no-such-config", parseContext, AuthConstraint.class, null));

    // The three arrays are parallel, one entry per id; an unknown id leaves null in its slot
    // instead of throwing, and the known one is still built.
    ReferenceConfig[] configs = factory.getReferencedObjects(new String[] {"admins-only", "no-such-config"},
        parseContext, new Class[] {AuthConstraint.class, AuthConstraint.class}, new String[] {null, null});
    assertEquals("admins-only", ((AuthConstraint) configs[0]).getName());
    assertNull(configs[1]);
  }
}
