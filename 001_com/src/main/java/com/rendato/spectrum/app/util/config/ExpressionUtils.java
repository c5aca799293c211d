package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.render.AttributeLister;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.log.ErrorLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for parsed expressions.
 */
public class ExpressionUtils {

  private ExpressionUtils() {
  }

  /**
   * The ids of the attributes the expression reads; empty for a null expression or when the
   * expression cannot be walked (logged).
   */
  public static Set<Integer> getAttributeSet(ExpressionNode node) {
    Set<Integer> set = new HashSet<Integer>();
    if (node != null) {
      try {
        set.addAll(new AttributeLister(node).getAttrList());
      }
      catch (Exception e) {
        ErrorLog.logException("Error listing the attributes of " + node + ": ", e, true);
      }
    }
    return set;
  }
}
