package com.ca.sam.common.topology;

import com.rendato.util.log.DebugLog;

/**
 * Helper class for handling debugging messages for this log4j module.
 */
public class DebugHelper {

	/**
	 * This is the qualified java class name for this class showing up in log4j
	 * log messages.
	 */
	public static final String LOG4J_MODULE_NAME = DebugHelper.class.getName();
        /**
         * The key is "log4j:" plus this class name. Both registration and debugOn() use it, so it
         * must stay identical in both places.
         */
        private static final String DEBUG_MODULE_NAME = "log4j:" + LOG4J_MODULE_NAME;
        
        // The Ps debug module abbrev for this client
        private static final String TOPO_DEBUG_ABBR = "TSTOPO"; 

        /** Triggers class loading, which registers the debug module. */
        public static void init() {
        }
        
        private DebugHelper() {
        }
    
        static {
            // automatically register this debug module with PS 
            if (false == DebugLog.isRegisteredModule( DEBUG_MODULE_NAME)) {   
                // The guard registers the module only when no module of this name exists yet.
                // Repeated class loads or other registrations under the same key do not add a
                // duplicate.
                DebugLog.addModule( DEBUG_MODULE_NAME, TOPO_DEBUG_ABBR , "Topology/Modeler", false);
            }
        }
        
        public static String getModuleName() {
            return DEBUG_MODULE_NAME;
        }

        public static String getModuleAbbr() {
            return TOPO_DEBUG_ABBR;
        }
        
        public static boolean isChartDebugOn() {
            return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
        }
        
        public static boolean isDebugLevel( int iLevel) {
            // A level test passes only when chart debug is also on. For example, debug on at level
            // 3 gives true for iLevel 1 to 3.
            return  isChartDebugOn() && DebugLog.getDebugLevel() >= iLevel;
        }
        
    }
