package com.rendato.spectrum.app.topo.client;

import com.rendato.spectrum.app.util.attribute.AttributeUtils;

/**
 * Definitions of <type>s of context objects.
 * <p/>
 * Each context objects can have an single integer <type>.
 */
public interface ContextTypeDefs {
  /**
   * Type codes 0 to 5 for context objects. Each context object carries exactly one of these
   * Integers as its type.
   */
  public static final Integer MYSPECTRUM = AttributeUtils.getInteger(0, true);
  public static final Integer LANDSCAPE = AttributeUtils.getInteger(1, true);
  public static final Integer MODEL = AttributeUtils.getInteger(2, true);
  public static final Integer FOLDER = AttributeUtils.getInteger(3, true);
  public static final Integer GCFOLDER = AttributeUtils.getInteger(4, true);
  public static final Integer TOPOLOGYLESSMODEL = AttributeUtils.getInteger(5, true);
}
