package com.rendato.spectrum.app.util.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for configuration classes.
 */
public class ConfigUtils {

  private ConfigUtils() {
  }

  /**
   * Adds the second set to the first and returns the first, or a new set when the first is null.
   * Either set may be null; null is returned only when both are.
   */
  public static Set<Integer> mergeSets(Set to, Set from) {
    if (from == null) {
      return to;
    }
    if (to == null) {
      return new HashSet<Integer>(from);
    }
    to.addAll(from);
    return to;
  }
}
