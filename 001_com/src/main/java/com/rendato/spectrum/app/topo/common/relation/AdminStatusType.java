/*
 * Maps integer ordinals back to administrative status values, returning null for a null or
 * out-of-range ordinal, and treats only OPERATIONAL and MAINTENANCE as managed.
 */
package com.rendato.spectrum.app.topo.common.relation;

public enum AdminStatusType {
  OPERATIONAL, 
  MAINTENANCE, 
  DIAGNOSTIC, 
  TESTING, 
  UNMANAGED;
  
  public static AdminStatusType fromOrdinal(int ord) {
    AdminStatusType result = null;
    
    try {
      // A negative or too-large ordinal throws here; the error is printed and null is returned
      // instead.
      result = AdminStatusType.values()[ord];
    } catch(ArrayIndexOutOfBoundsException aioobe) {
      System.out.println("ERROR in AdminStatusType.fromOrdinal: invalid ordinal: " + ord);
    }

    return result;
  }

  public static AdminStatusType fromOrdinal(java.lang.Integer ord) {
    if ( null == ord ) {
      return null;
    } else {
      return fromOrdinal(ord.intValue());
    }
  }

  public static boolean isValidOrdinal(int iOrdinal) {
    return iOrdinal >= 0 && iOrdinal < AdminStatusType.values().length;
  }
  
  /**
   * A null type yields false.
   */
  public static boolean isManagedStatus( AdminStatusType type ) {
    return AdminStatusType.OPERATIONAL == type 
      || AdminStatusType.MAINTENANCE == type;
  }
}
