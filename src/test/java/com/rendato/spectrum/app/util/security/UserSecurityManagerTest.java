/*
 * Subclasses UserSecurityManager to load privilege maps directly, the way a server update would,
 * then checks privilege queries and change notifications. Each update swaps the scope's map under
 * the manager's lock and then notifies listeners outside it.
 */
package com.rendato.spectrum.app.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Privileges answered by UserSecurityManager from the maps a subclass loads, and listeners told of
 * changes.
 */
public class UserSecurityManagerTest {

  /** loads privilege maps the way ClientUserSecurityManager does on a server update */
  static class TestSecurityManager extends UserSecurityManager {
    TestSecurityManager() {
      super(null);
      // allPrivsByScope lists the privileges that exist per scope; privSetMap holds those the user
      // has, mapping each name to a community value or null.
      allPrivsByScope = new HashMap();
      allPrivsByScope.put("topo", Arrays.asList("model", "view"));
    }

    void update(Map privs) {
      synchronized (lock) {
        privSetMap = new HashMap();
        privSetMap.put("topo", privs);
      }
      notifyListeners();
    }
  }

  /**
   * Takes alternating name and value arguments; an odd count reads past the end of the array.
   */
  private static Map privs(String... nameAndCommunities) {
    Map map = new HashMap();
    for (int i = 0; i < nameAndCommunities.length; i += 2) {
      map.put(nameAndCommunities[i], nameAndCommunities[i + 1]);
    }
    return map;
  }

  @Test
  void privilegesAndModelSecurity() {
    TestSecurityManager security = new TestSecurityManager();
    security.update(privs("view", null, "model", "ops"));

    assertTrue(security.hasPrivilege("topo", "view"));
    assertFalse(security.hasPrivilege("topo", "delete"));
    assertFalse(security.hasPrivilege("admin", "view"));
    // The stored "ops" meets the security string "ops | noc" but not "noc"; a privilege stored
    // with null passes any security string, as "view" does with "noc".
    assertTrue(security.hasPrivilege("topo", "model", "ops | noc"));
    assertFalse(security.hasPrivilege("topo", "model", "noc"));
    assertTrue(security.hasPrivilege("topo", "view", "noc"));

    assertTrue(security.privilegeExists("topo", "model"));
    assertFalse(security.privilegeExists("topo", "delete"));
    // The scope's full list comes back even though the user holds only some of it; an unknown
    // scope gives an empty array rather than null.
    assertArrayEquals(new String[] {"model", "view"}, security.getAllPrivileges("topo"));
    assertEquals(0, security.getAllPrivileges("admin").length);
  }

  @Test
  void listenersAreToldOfGainedAndLostPrivileges() {
    TestSecurityManager security = new TestSecurityManager();
    security.update(privs("view", null));
    final List<String> told = new ArrayList<String>();
    UserPrivilegeListener listener = new UserPrivilegeListener() {
      public void privilegeChanged(String group, String privilege) {
        told.add(group + "/" + privilege);
      }
    };
    security.addPrivilegeListener(listener, "topo", "model");

    // An update that leaves "model" as it was tells the listener nothing; gaining it and then
    // losing it each tell it once, as "scope/name".
    security.update(privs("view", null));
    assertTrue(told.isEmpty());
    security.update(privs("view", null, "model", null));
    assertEquals(Arrays.asList("topo/model"), told);
    security.update(privs("view", null));
    assertEquals(2, told.size());

    security.removePrivilegeListener(listener);
    // After removal, gaining "model" again adds nothing.
    security.update(privs("model", null));
    assertEquals(2, told.size());
  }
}
