/*
 * Sets preferences on a DefaultPreferenceManager, exports them with convertToXml and loads the
 * result into a fresh manager through readBack, checking that strings, integers, arrays, XML value
 * objects and locks come back. Listener events and the boolean results of setters and lock calls
 * are checked along the way.
 */
package com.rendato.spectrum.app.util.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.xml.FieldSetList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * Preferences set on a manager, written as XML by AbstractPreferenceManager and read back into a
 * new manager.
 */
public class PreferenceXmlTest {

  /**
   * Reads the preferences document the way a manager loads its store: one child per application.
   */
  private static DefaultPreferenceManager readBack(AbstractPreferenceManager from) {
    // The root is named "preferences"; each child holds one application's preferences and is
    // passed to addPreferences of the new manager.
    Element xml = from.convertToXml("preferences");
    DefaultPreferenceManager to = new DefaultPreferenceManager(null, "test");
    for (Object app : xml.getChildren()) {
      to.addPreferences((Element) app);
    }
    return to;
  }

  @Test
  void preferenceIsWrittenReadBackAndHeard() {
    DefaultPreferenceManager manager = new DefaultPreferenceManager(null, "test");
    // The setter returns true here because the value changed.
    assertTrue(manager.setString("console", "color", "red"));

    final List<PreferenceEvent> events = new ArrayList<PreferenceEvent>();
    assertTrue(manager.addPreferenceListener("console", "color", new PreferenceListener() {
      public void valueChanged(PreferenceEvent e) {
        events.add(e);
      }
    }));
    // The listener was attached after "red" was stored; the change to "blue" fires it once, and
    // setting "blue" again returns false and fires nothing, so events holds one entry.
    assertTrue(manager.setString("console", "color", "blue"));
    assertFalse(manager.setString("console", "color", "blue"));
    assertEquals(1, events.size());
    assertSame(manager, events.get(0).getSource());
    assertEquals("console", events.get(0).getAppName());
    assertEquals("color", events.get(0).getPreferenceName());

    manager.setInteger("console", "rows", 40);
    manager.setArrayObject("console", "columns", new String[] {"name", "type"});
    // listening for a preference not stored yet leaves an empty application, which the export skips
    assertFalse(manager.addPreferenceListener("alarm", "sound", e -> events.add(e)));
    DefaultPreferenceManager copy = readBack(manager);
    assertEquals("blue", copy.getString("console", "color", null));
    assertEquals(40, copy.getInteger("console", "rows", 0));
    assertArrayEquals(new Object[] {"name", "type"}, (Object[]) copy.getArrayObject("console", "columns", null));
    // "rows" was stored as an integer, so reading it as a string gives back the default "none".
    assertEquals("none", copy.getString("console", "rows", "none"));
  }

  @Test
  void xmlValueObjectRoundTrip() {
    FieldSetList sets = new FieldSetList();
    // The added set is made current, and the round trip is expected to keep which set is current
    // along with its field names.
    sets.setCurrentFieldSet(sets.addFieldSet("short", Arrays.asList("name", "status")));
    DefaultPreferenceManager manager = new DefaultPreferenceManager(null, "test");
    manager.setXmlValueObject("alarm", "field-sets", sets);

    FieldSetList read = (FieldSetList) readBack(manager).getXmlValueObject("alarm", "field-sets", null);
    assertEquals(Arrays.asList("name", "status"), read.getCurrentFieldSet().fieldNameList);
  }

  @Test
  void lockAtTheManagersLevelSurvivesXml() {
    DefaultPreferenceManager manager = new DefaultPreferenceManager(null, "test");
    manager.setBoolean("console", "tips", true);
    // On this manager a lock at GROUP level is refused, while one at USER level with owner "joe"
    // is taken.
    assertFalse(manager.lockPreference("console", "tips", PreferenceLevel.GROUP, "ops"));
    assertTrue(manager.lockPreference("console", "tips", PreferenceLevel.USER, "joe"));

    DefaultPreferenceManager copy = readBack(manager);
    assertTrue(copy.isLocked("console", "tips"));
    assertEquals("joe", copy.getLockOwner("console", "tips"));
    // Unlocking at SYSTEM level fails on the copy, while unlocking at the level named "User"
    // succeeds; evaluate gives UNDEFINED for a name it does not know.
    assertFalse(copy.unlockPreference("console", "tips", PreferenceLevel.SYSTEM));
    assertTrue(copy.unlockPreference("console", "tips", PreferenceLevel.evaluate("User")));
    assertSame(PreferenceLevel.UNDEFINED, PreferenceLevel.evaluate("nobody"));
  }
}
