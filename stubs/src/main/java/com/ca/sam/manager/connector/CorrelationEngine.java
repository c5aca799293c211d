/*
 * Stand-in for CorrelationEngine of the host manager's connector layer (com.ca.sam.manager.connector),
 * which is not in this repository: names and values of the correlation keys (1 to 16) of a CI, from
 * its class's key names (Clazz, comma-separated) and its staging record's key values (CIStaging, one
 * a line).
 */
package com.ca.sam.manager.connector;

import com.ca.sam.manager.hibernate.CIStaging;
import com.ca.sam.manager.hibernate.Clazz;
import com.ca.sam.manager.hibernate.HibernateUtil;

public final class CorrelationEngine {

    private CorrelationEngine() {
    }

    /** The name of key index of the class, or null when the class has no such key. */
    public static String getKeyName(Integer classID, int index) {
        Clazz clazz = classID == null ? null : HibernateUtil.lookupCIClazz(classID);
        return clazz == null ? null : item(clazz.getKeyNames(), ",", index);
    }

    public static String getKeyValue(CIStaging ci, int index) {
        return ci == null ? null : item(ci.getKeyValues(), "\n", index);
    }

    /** Item index (1-based) of the list, or null when missing or empty. */
    private static String item(String list, String separator, int index) {
        if (list == null || index < 1) {
            return null;
        }
        String[] items = list.split(separator, -1);
        return index <= items.length && items[index - 1].trim().length() > 0 ? items[index - 1].trim() : null;
    }
}
