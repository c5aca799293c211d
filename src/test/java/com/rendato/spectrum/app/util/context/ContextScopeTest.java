/*
 * Registers a counting ContextObject under a plain id and under a "~" prefix entry, then fetches
 * it through ContextFactory in several scopes to see which DefaultApplicationContext instances
 * share one object. Counter's start count shows whether the factory started an object on first
 * fetch and whether removal stopped it. The last test covers sub-application lookup by name and
 * global parameters.
 */
package com.rendato.spectrum.app.util.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Context objects registered with ContextFactory.registerContextObjects and fetched per scope of
 * DefaultApplicationContext.
 */
public class ContextScopeTest {

  /**
   * Keeps the id it was built for, so prefix registrations can be checked; starts counts start
   * calls, stop resets it to zero, and isStarted reads it.
   */
  public static class Counter implements ContextObject {
    final String id;
    int starts;

    public Counter(ApplicationContext context, String id) {
      this.id = id;
    }

    public void start(ApplicationContext context) {
      starts++;
    }

    public boolean isStarted() {
      return starts > 0;
    }

    public void stop() {
      starts = 0;
    }
  }

  static {
    // Two registrations in one string separated by ";": an exact id, and a "prefix.~" entry that
    // lets ids starting with "test.scope.prefix." build a Counter.
    ContextFactory.registerContextObjects(
        "test.scope.counter=" + Counter.class.getName() + " ; test.scope.prefix.~" + Counter.class.getName());
  }

  @Test
  void objectIsSharedWithinItsScopeOnly() throws Exception {
    ApplicationContext a = new DefaultApplicationContext("appA");
    ApplicationContext b = new DefaultApplicationContext("appB");

    Counter global = (Counter) ContextFactory.getContextObject("test.scope.counter", "global", a);
    // Global scope returns the same object to both contexts, and starts is 1, so the object was
    // started once though fetched twice.
    assertSame(global, ContextFactory.getContextObject("test.scope.counter", "global", b));
    assertEquals(1, global.starts);

    // Request scope keys the object by context instance: fetching again through a returns it,
    // while b gets its own.
    Counter request = (Counter) ContextFactory.getContextObject("test.scope.counter", "request", a);
    assertNotSame(global, request);
    assertSame(request, ContextFactory.getContextObject("test.scope.counter", "request", a));
    assertNotSame(request, ContextFactory.getContextObject("test.scope.counter", "request", b));

    Counter subApp = (Counter) ContextFactory.getContextObject("test.scope.counter", "sub-application", a);
    // Sub-application scope is shared by separate contexts with the same sub-application name, but
    // not across names.
    assertSame(subApp, ContextFactory.getContextObject("test.scope.counter", "sub-application",
        new DefaultApplicationContext("appA")));
    assertNotSame(subApp, ContextFactory.getContextObject("test.scope.counter", "sub-application", b));
  }

  @Test
  void prefixRegistrationBuildsEachId() throws Exception {
    ApplicationContext context = new DefaultApplicationContext();
    Counter one = (Counter) ContextFactory.getContextObject("test.scope.prefix.one", "session", context);
    Counter two = (Counter) ContextFactory.getContextObject("test.scope.prefix.two", "session", context);
    // The prefix entry passes the full requested id to the constructor, so each id gets its own
    // Counter.
    assertEquals("test.scope.prefix.one", one.id);
    assertEquals("test.scope.prefix.two", two.id);
    assertTrue(one.isStarted());

    assertThrows(ContextException.class,
        () -> ContextFactory.getContextObject("test.scope.unregistered", "session", context));
  }

  @Test
  void removedObjectIsStoppedAndRebuilt() throws Exception {
    ApplicationContext context = new DefaultApplicationContext();
    Counter first = (Counter) ContextFactory.getContextObject("test.scope.counter", "session", context);
    // Removal stops the object, dropping starts to 0, and clears it from the context, so the next
    // fetch builds a new one.
    ContextFactory.removeContextObject("test.scope.counter", "session", context);
    assertEquals(0, first.starts);
    assertNull(context.getObject("test.scope.counter", "session"));
    assertNotSame(first, ContextFactory.getContextObject("test.scope.counter", "session", context));
  }

  @Test
  void subApplicationIsKnownAsItsOwnOrOnceItHasParameters() {
    DefaultApplicationContext context = new DefaultApplicationContext("test-subapp");
    assertNotNull(context.getSubAppContext("test-subapp"));
    assertNull(context.getSubAppContext("other-subapp"));
    // Setting a parameter on a context of another sub-application makes that name known to this
    // context, and the parameter is readable through it.
    new DefaultApplicationContext("other-subapp").setParameter("app-config-xml", "sub-application", "x.xml");
    ApplicationContext sub = context.getSubAppContext("other-subapp");
    assertEquals("x.xml", sub.getParameter("app-config-xml", "sub-application"));
    assertTrue(java.util.Arrays.asList(context.getSubAppNames()).contains("other-subapp"));

    DefaultApplicationContext.setGlobalParameter("user.name", "joe");
    assertEquals("joe", new DefaultApplicationContext().getParameter("user.name", "request"));
    // The global parameter is static state seen by new contexts, so it is reset to keep it out of
    // other tests.
    DefaultApplicationContext.setGlobalParameter("user.name", null);
  }
}
