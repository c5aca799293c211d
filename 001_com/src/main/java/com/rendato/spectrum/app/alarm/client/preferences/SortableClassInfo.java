package com.rendato.spectrum.app.alarm.client.preferences;

import com.ca.sam.client.topology.util.CIClassLookup;

/**
 *
 * Sort CI class by name.
 *
 */
class SortableClassInfo implements Comparable<SortableClassInfo> {

   // Member data
   String m_strTag;
   String m_strName;


   /**
    * Constructor
    *
    * @param iClassID the class id
    * @param strTag the tag used to save the class name
    */
   public SortableClassInfo(int iClassID, String strTag) {
      m_strTag = strTag;
      // The name is looked up once here; both sorting and display use this stored value.
      m_strName = CIClassLookup.getClassName(0L, iClassID, true);
   }


   /**
    * Compare two object
    *
    * @param o the object to compare
    * @return 0 if equals
    */
   public int compareTo(SortableClassInfo o) {
      // Plain String ordering, so it is case-sensitive and upper-case names sort before lower-case
      // ones.
      return m_strName.compareTo(o.m_strName);
   }


   /**
    * Override toString
    *
    * @return the class name
    */
   public String toString() {
      return m_strName;
   }

}
