package com.rendato.spectrum.app.util.common;

/**
 * Constants only, plus two nested enums; any class implementing this interface gets every constant
 * as its own.
 */
public interface ModelClassID {
    // Need to define this first to avoid confusion on order of during
    // static initializations
    // Starting ID value for each ID type
    int CI = 0;

    /**
     * Each type's starting ID sits in the top 6 bits (n << 26), leaving the low 26 bits for IDs
     * within that type. For example, USER = 5 << 26 = 0x14000000, so 0x14000005 is a USER ID.
     */
    int ESC_POLICY = (1 << 26);
    int ESC_ACTION = (2 << 26);
    int SLA = (3 << 26);
    int SCHEDULE = (4 << 26);
    int USER = (5 << 26);
    int USER_GROUP = (6 << 26);
    int ACCESS_GROUP = (7 << 26);
    int PRIV_ROLE = (8 << 26);
    int TOPO_EDIT_HANDLE = (9 << 26);
    int TOPO_TEMPLATE = (10 << 26);
    int CONNECTOR = (11 << 26);
    int FOLDER_NODE = (12 << 26);
    int QUEUE = (13 << 26);
    int CUSTOMER = (14 << 26);

    /**
     * Use this enum when only knowing the ID type but not specific sub ID type is necessary;
     * for example, when getting a list of objects of a certain type.  
     */
    public enum MCID_ENUM {
        /**
         * Order must match the shift values exactly. fromID indexes values() by id >>> 26, so CI
         * has to stay first (index 0) and each later constant at index n for n << 26.
         */
        CI(ModelClassID.CI),
        ESC_POLICY(ModelClassID.ESC_POLICY),
        ESC_ACTION(ModelClassID.ESC_ACTION),
        SLA(ModelClassID.SLA),
        SCHEDULE(ModelClassID.SCHEDULE),
        USER(ModelClassID.USER),
        USER_GROUP(ModelClassID.USER_GROUP),
        ACCESS_GROUP(ModelClassID.ACCESS_GROUP),
        PRIV_ROLE(ModelClassID.PRIV_ROLE),
        TOPO_EDIT_HANDLE(ModelClassID.TOPO_EDIT_HANDLE),
        TOPO_TEMPLATE(ModelClassID.TOPO_TEMPLATE),
        CONNECTOR(ModelClassID.CONNECTOR),
        FOLDER_NODE(ModelClassID.FOLDER_NODE),
        QUEUE(ModelClassID.QUEUE),
        CUSTOMER(ModelClassID.CUSTOMER);
        
        private int mcid;
        MCID_ENUM(int id) { mcid = id; }
        
        /**
         * Get the ID type, which is just the numerical start ID value for that
         * type
         */
        public int getModelClassID() { return mcid; }
        
        /**
         * Use when only the ID type is known but not the specific sub ID type
         * is necessary and/or known.
         */
        public static MCID_ENUM fromID(int id) { 
            try
            {
                // The unsigned shift keeps the index in 0..63 even when the sign bit is set. For
                // example, 0x14000005 >>> 26 = 5, which gives USER.
                return MCID_ENUM.values()[id >>> 26];
            }
            catch(Exception ex)
            {
                // Indexes 15..63 have no constant and throw. They fall back to CI, so callers
                // cannot tell an unknown ID from a CI ID except by this stderr line.
                System.err.println("Unknown value provided for MCID_ENUM conversion. ID=" + id);
                return CI;
            }
        }
    }
    
    // OSI layers
    int OSI_LAYER_PHYSICAL = 1;
    int OSI_LAYER_DATA_LINK = 2;
    int OSI_LAYER_NETWORK = 3;
    int OSI_LAYER_TRANSPORT = 4;
    int OSI_LAYER_SESSION = 5;
    int OSI_LAYER_PRESENTATION = 6;
    int OSI_LAYER_APPLICATION = 7;
    
    ////////////////////////////////////////////////////////////////////////
    // Range 0x0000FFFD..0x0000FFFF Reserved for internal use
    ////////////////////////////////////////////////////////////////////////
    int TOP_LEVEL_SERVICE_NODE = (0x0000FFFF);  // 65535
    int UNMANAGED_ALARM_NODE = (0x0000FFFD);  // 65533
    int TOP_LEVEL_CUSTOMER_NODE = (0x0000FFFE); // 65534
    // Maximum value for class ID to be reserved for internal use
    int MAX_RESERVED_CLASSID = TOP_LEVEL_SERVICE_NODE; // (0x0000FFFF)
    
    ////////////////////////////////////////////////////////////////////////
    // Model class IDs
    ////////////////////////////////////////////////////////////////////////
    int DATABASE = 0x0;
    int APPLICATION_SERVER = 0x1;
    int NETWORK = 0x3;
    int DATABASE_SERVER = 0x4;
    int SERVICE = 0x5;
    int APPLICATION = 0x6;
    int MAILSERVER = 0x7;
    int DAEMON = 0x8;
    int OS = 0x9;
    int APPLICATION_SYSTEM = 0x10;
    int ROUTER = 0x11;
    int SWITCH = 0x12;

    int GROUP = 0x14;
    int SERVER = 0x15;
    int CPU = 0x16;
    int PRINTER = 0x17;
    int MEMORY = 0x18;
    int FILESYSTEM = 0x1a;
    int PORT = 0x1d;
    int NIC = 0x1e;
    int GENERIC_IP_DEVICE = 0x1f;
    int GENERIC_IT_RESOURCE = 0x20;
    int TABLESPACE = 0x22;
    int IT_ACTIVITY = 0x23;
    int IT_ACTIVITY_TEMPLATE = 0x24;
    int IT_ACTIVITY_PROFILE = 0x25;

    int SOFTWARE_COMPONENT = 0x3f;
    int RUNNING_SOFTWARE = 0x3d;
    

    /**
     * System Handles, aka Special nodes
     */
    public enum SYSTEM_HANDLE {
        /**
         * Each handle maps to one of the reserved class IDs in 0xFFFD..0xFFFF.
         */
        TOP_LEVEL_SERVICE(TOP_LEVEL_SERVICE_NODE),
        UNMANAGED_CI(UNMANAGED_ALARM_NODE),
        TOP_LEVEL_CUSTOMER(TOP_LEVEL_CUSTOMER_NODE);
        
        private int classID;
        SYSTEM_HANDLE(int id) { classID = id; }
        public int getClassID() { return classID; }
        /**
         * Linear scan over the three constants. Returns null for any non-reserved class ID, so
         * callers must null-check.
         */
        public static SYSTEM_HANDLE fromClassID(int iClassID) {
            for (SYSTEM_HANDLE h : SYSTEM_HANDLE.values())
                if (iClassID == h.getClassID())
                    return h;
            
            return null;
        }
    }
}
