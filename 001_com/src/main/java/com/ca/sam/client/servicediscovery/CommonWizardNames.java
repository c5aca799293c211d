/*
 * Holds string keys for a relationship-scope wizard and, in DataTypeInfo, two lazily filled
 * tables: the primitive type names the wizard supports and, for each of them, the type names it
 * may be compared with. Every public method of DataTypeInfo first calls initSet, so the tables are
 * filled on first use whatever the entry point, and callers get new outer collections rather than
 * the static fields themselves.
 */
package com.ca.sam.client.servicediscovery;

import com.ca.sam.common.catalyst.USMPrimitives.Type;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface CommonWizardNames {
    /*
     * Relationship Scope
     */
    public final static String EDIT_ACTION = "edit_action";
    public final static String MODIFIED = "modified";
    public final static String SCOPE = "scope";
    public final static String REL_TYPE = "rel_type";
    public final static String TARGET = "target";
    public final static String ENABLED = "enabled";
    public final static String POLICY_NAMES = "policy_names";
    
    public static class DataTypeInfo {
        /**
         * The non-empty check on s_suppPrimSet makes every call after the first return at once.
         * Each type is made comparable with itself by addType, and addPair records a link in both
         * directions. After filling, decimal maps to {decimal, float, double}, string to {string,
         * duration, anyURI} and duration to {duration, string, anyURI}.
         */
        private static void initSet() {
            if(s_suppPrimSet.size() > 0) {
                return;
            }
            
            s_suppPrimSet.add(Type._string.getName());
            s_suppPrimSet.add(Type._boolean.getName());
            s_suppPrimSet.add(Type._decimal.getName());
            s_suppPrimSet.add(Type._float.getName());
            s_suppPrimSet.add(Type._double.getName());
            s_suppPrimSet.add(Type._duration.getName());
            s_suppPrimSet.add(Type._anyURI.getName());
            
            addType(Type._string);
            addPair(Type._string, Type._duration);
            addPair(Type._string, Type._anyURI);
            
            addType(Type._boolean);
            addType(Type._decimal);
            addPair(Type._decimal, Type._float);
            addPair(Type._decimal, Type._double);
            
            addType(Type._float);
            addPair(Type._float, Type._double);
            
            addType(Type._double);
            
            addType(Type._duration);
            addPair(Type._duration, Type._anyURI);
            
            addType(Type._anyURI);
        }
        
        private static void addType(Type type) {
            getTypeCompSet(type).add(type.getName());
        }
        /**
         * Writing both directions keeps the relation symmetric, so a lookup by either type finds
         * the other.
         */
        private static void addPair(Type t1, Type t2) {
            getTypeCompSet(t1).add(t2.getName());
            getTypeCompSet(t2).add(t1.getName());
        }
        /**
         * Creates and stores an empty set on the first lookup of a type name, so addType and
         * addPair never see null.
         */
        private static Set<String> getTypeCompSet(Type type) {
            Set<String> typeSet = s_primCompMap.get(type.getName());
            if(null == typeSet) {
                typeSet = new HashSet<String>();
                s_primCompMap.put(type.getName(), typeSet);
                }
            return typeSet;
            }
        
        public static boolean isSupportedType(Type type) {
            initSet();
            return s_suppPrimSet.contains(type.getName());
        }
        
        /**
         * Takes a raw type name; it must match Type.getName() exactly to be found.
         */
        public static boolean isSupportedType(String type) {
            initSet();
            return s_suppPrimSet.contains(type);
        }
        
        public static Set<String> getSupportedTypeNames() {
            initSet();
            // A new set is returned, so callers that add or remove names leave the static table
            // unchanged.
            return new HashSet<String>(s_suppPrimSet);
            }
        
        /**
         * The HashMap copy constructor copies only the outer map; each value is the same Set
         * object held in s_primCompMap.
         */
        public static Map<String, Set<String>> getComparisonMap() {
            initSet();
            return new HashMap<String, Set<String>>(s_primCompMap);
        }
        
        /**
         * Static final fields are set at class initialisation, before any static method here can
         * run, so initSet never sees them null.
         */
        private static final Set<String> s_suppPrimSet = new HashSet<String>();
        private static final Map<String, Set<String>> s_primCompMap = new HashMap<String, Set<String>>();
    }
    
    
}
