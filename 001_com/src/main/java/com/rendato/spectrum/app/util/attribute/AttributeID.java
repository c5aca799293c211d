/*
 * Defines integer identifiers, one per named attribute, that the rest of the program uses as keys
 * when it reads or writes model data. The ids are grouped under headings such as model fields,
 * escalation and queue settings, service level objectives, connectors, customers, audit records,
 * users, schedules, client-side context, topology and service designer entries. The interface has
 * no methods: every member is an int constant, used by name or inherited by implementing the
 * interface. Because the values are compile-time constants, Java copies them into the class files
 * that use them, so a changed value only reaches a caller once that caller is recompiled.
 */
package com.rendato.spectrum.app.util.attribute;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing. Nothing here stops two names from sharing a value, and a few do.
 */
public interface AttributeID {
	/**
	 * Lower bound of an id range: 0x10000000, or 268435456 in decimal. Every other constant in
	 * this interface is below it, the largest being SD_GEN_REL_SCOPE at 75629637, so none of the
	 * named ids falls inside this range.
	 */
	public static final int USM_ATTR_ID_MIN = 0x10000000;
	/**
	 * Upper bound: 0x1FFFFFFF, or 536870911, which still fits in a positive int. Counted
	 * inclusively from the minimum, the range holds 536870911 - 268435456 + 1 = 268435456 values.
	 */
	public static final int USM_ATTR_ID_MAX = 0x1FFFFFFF;

	/**
	 * MTYPE_NAME (65536) and MTYPE_HANDLE (65537) are the two smallest ids declared here. The
	 * handle is declared first even though its value is the larger one.
	 */
	public static final int MTYPE_HANDLE = 65537;
	public static final int MTYPE_NAME = 65536;

	/**
	 * Ids in this group are neither contiguous nor in numeric order: 73555, 76202, 65646 and so
	 * on. Code must refer to each attribute by its own name rather than by an offset from a
	 * neighbour.
	 */
	public static final int MODEL_OBJECT = 73555;
	public static final int MODEL_ID = 76202;
	public static final int MODEL_NAME = 65646;
	public static final int MODEL_CLASS = 73448;
	public static final int MODEL_FAMILY = 76783;
	public static final int MODEL_STATE = 65660;
	public static final int MODEL_GRANULARITY = 65661;
	public static final int SIGNIFICANT_MH = 76374;
	public static final int CONDITION = 65546;
	public static final int VENDOR_NAME = 71024;

	public static final int IS_MANAGED = 76125;
	public static final int NETWORK_ADDRESS = 77183;
	public static final int SECURITY_STRING = 65545;
	public static final int SECURITY_GROUP_FLAG = 65552;
	public static final int OFFLINE = 76126;
	public static final int DEVICE_ID = 2293774;
	public static final int INSTANCE_ID = 65584;

	public static final int CATEGORY = 65585;
	public static final int CONNECTOR_LIST = 65721;
	public static final int OLT = 76473;
	public static final int LOCATION = 65599;
	public static final int BUSINESS_PRIORITY = 65596;
	public static final int GEL = 65594;
	public static final int MODEL_DESCRIPTION = 71012;
	public static final int CREATED_TIME = 72513;
	public static final int CREATED_BY = 69670;
	public static final int MODIFIED_TIME = 69671;
	public static final int MODIFIED_BY = 69672;
	public static final int QUALITY = 69673;
	public static final int RISK = 69674;
	public static final int CI_SLO_NAMES = 69675;
	public static final int CI_SLA_STATUS = 69677;
	public static final int CI_SLA_ACTIVE = 69678;
	public static final int ENTERPRISE_CI = 69679;
	/**
	 * USER_ATTR_1 to USER_ATTR_5 take 69680 to 69684 in order. The remaining five continue
	 * elsewhere, so the id for attribute n cannot be computed as USER_ATTR_1 + n - 1.
	 */
	public static final int USER_ATTR_1 = 69680;
	public static final int USER_ATTR_2 = 69681;
	public static final int USER_ATTR_3 = 69682;
	public static final int USER_ATTR_4 = 69683;
	public static final int USER_ATTR_5 = 69684;
	/**
	 * The run resumes here at 69696, not 69685. The values 69685 to 69687 in between belong to
	 * USM_NOTEBOOK_ID, USM_SHEET_ID and ROOT_CAUSE_MH_LIST.
	 */
	public static final int USER_ATTR_6 = 69696;
	public static final int USER_ATTR_7 = 69697;
	public static final int USER_ATTR_8 = 69698;
	public static final int USER_ATTR_9 = 69699;
	public static final int USER_ATTR_10 = 69700;
	public static final int USM_NOTEBOOK_ID = 69685;
	public static final int USM_SHEET_ID = 69686;
	public static final int ROOT_CAUSE_MH_LIST = 69687;
	
	public static final int ESC_POLICY_LINK = 131072;
	public static final int DNS_NAME = 65586;
	public static final int HOST_NAME = 65587;
	public static final int CI_KB_URL = 65588;
	public static final int HELPDESK_LOGIN_USER = 65589;
	public static final int MOBILE_UI_URL = 65590;
	public static final int LOGIN_USER = 65591;
	public static final int LOGIN_HOST = 65592;
	public static final int CONSOLE_UI_URL = 65593;
	
	/**
	 * ESC_ACTION_PROPERTYNAME through ESC_CALENDAR_ID take 131073 to 131081 with no gaps, directly
	 * after ESC_POLICY_LINK at 131072.
	 */
	public static final int ESC_ACTION_PROPERTYNAME = 131073;
	public static final int ESC_ACTION_PROPERTYVALUE = 131074;
	public static final int ESC_ACTION_PROPERTYCREATE = 131075;
	public static final int ESC_ACTION_PROPERTYREQUIRED = 131076;
	public static final int ESC_ACTION_VALUETOKEN = 131077;
	public static final int ESC_ACTION_LINKS = 131078;
	public static final int ESC_ACTION_EMAILFROM = 131079;
	public static final int ESC_IS_GLOBAL = 131080;
	public static final int ESC_CALENDAR_ID = 131081;	
	/**
	 * Numbering jumps from 131081 to 131088 here, and nothing in this interface uses 131082 to
	 * 131087.
	 */
	public static final int ESC_ACTION_TYPE = 131088;
	public static final int ESC_ACTION_DATA = 131089;
	public static final int ESC_ACTION_MSG = 131090;
	public static final int ESC_ACTION_TARGET = 131091;
	public static final int ESC_UNIQUEID = 131092;
	public static final int ESC_CLASS_ID = 131093;
	public static final int ESC_ACTION_SUBJECT = 131094;
	public static final int ESC_DRL_RULE_STRING = 131095;
	public static final int ESC_XML_RULE_STRING = 131096;
	public static final int ESC_POLICY_ENABLED = 131097;
	
	public static final int ESC_ROOT_CAUSE_ALARM = 131104;
	public static final int ESC_SYMPTOM_ALARM = 131105;
	public static final int ESC_SERVICE_ALARM = 131106;
	public static final int ESC_INFRASTUCT_ALARM = 131107;
	public static final int ESC_MAINTENANCE_MODE = 131108;
	public static final int ESC_COMPILED_TIME = 131109;
	public static final int ESC_ADVANCED_TYPE = 131110;	
	public static final int ESC_ACK_AGE = 131111;
	public static final int ESC_ASSIGN_AGE = 131112;	
	public static final int ESC_TICKET_AGE = 131113;
	public static final int ESC_ALARM_AGE = 135168;
	
	/**
	 * Because these two names resolve to one int, a switch cannot list both as case labels. A map
	 * keyed by id also stores a single entry for either name.
	 */
	public static final int ESC_QUEUE_AGE = 135190; // Same ID as QUEUE_COUNT_MINOR
	public static final int ESC_DELAY_TIME = 135195;
	
	/**
	 * ESC_SCHEDULE_TYPE through ESC_ACTION_DEFAULT take 135169 to 135177 in declaration order,
	 * directly after ESC_ALARM_AGE at 135168. ESC_SCHEDULE_TYPE is a different id from
	 * SCHEDULE_TYPE (73730).
	 */
	public static final int ESC_SCHEDULE_TYPE = 135169;
	public static final int ESC_SERVICE_M_MODE = 135170;
	public static final int ESC_ACTION_ENABLED = 135171;
	public static final int ESC_ACTION_PROPERTYSET_XML = 135172;
	public static final int ESC_ACTION_CRITERIA_XML = 135173;
	public static final int ESC_ACTION_CRITERIA_DRL_STRING = 135174;
	public static final int ESC_ACTION_PROPERTY_SETS = 135175;	
	public static final int ESC_ACTION_COMPILED_TIME = 135176;
	public static final int ESC_ACTION_DEFAULT = 135177;	

	/**
	 * Queue ids run from 135184 to 135194, with 135186 and 135192 left unassigned. ESC_DELAY_TIME,
	 * at 135195, sits immediately after QUEUE_COUNT_DOWN.
	 */
	public static final int QUEUE_CRITERIA_XML = 135184;
	public static final int QUEUE_CRITERIA_DRL_STRING = 135185;
	public static final int QUEUE_COMPILED_TIME = 135187;
	public static final int QUEUE_PRIORITY = 135188;
	public static final int QUEUE_ID = 135189;
	public static final int QUEUE_COUNT_MINOR = 135190; // Also used for ESC_QUEUE_AGE
	public static final int QUEUE_COUNT_MAJOR = 135191;
	public static final int QUEUE_COUNT_CRITICAL = 135193;
	public static final int QUEUE_COUNT_DOWN = 135194;

	/**
	 * The help-desk action ids take 139265 to 139270 with no gaps. The two runtime parameter ids
	 * below follow at 143361 and 143362.
	 */
	public static final int HELPDESK_ACTION_PROPERTYLABEL = 139265;
	public static final int HELPDESK_ACTION_PROPERTYNAME = 139266;
	public static final int HELPDESK_ACTION_PROPERTYVALUES = 139267;
	public static final int HELPDESK_ACTION_DATATYPE = 139268;	
	public static final int HELPDESK_ACTION_PROPERTYTYPE = 139269;	
	public static final int HELPDESK_ACTION_PROPERTYREQD = 139270;	
	
	public static final int RUNTIME_PARAM_NAME = 143361;
	public static final int RUNTIME_PARAM_CLASSES = 143362;	
	
	/**
	 * SLO ids take 131120 to 131132 with no gaps. They fall between ESC_TICKET_AGE (131113) and
	 * ESC_ALARM_AGE (135168), so they overlap no escalation id.
	 */
	public static final int SLO_NAME = 131120;
	public static final int SLO_ENABLED = 131121;
	public static final int SLO_OBJECTIVE_TYPE = 131122;
	public static final int SLO_OUTAGE_TYPE = 131123;
	public static final int SLO_PERIOD = 131124;
	public static final int SLO_DESCRIPTION = 131125;
	public static final int SLO_VIOLATION_THRESH = 131126;
	public static final int SLO_VIOLATION_TYPE = 131127;	
	public static final int SLO_ALARM_THRESH = 131128;
	public static final int SLO_ACTIVE = 131129;
	public static final int SLO_MET = 131130;
	public static final int SLO_FAILURE_TIME = 131131;
	public static final int SLO_UPDATE_TIME = 131132;
	
	/**
	 * MDR and connector ids run from 196608 to 196617, then continue at 196624, 196626 and 196627.
	 */
	public static final int MDR_NAME = 196608;
	public static final int MDR_DESC = 196609;
	public static final int AUTO_UPDATE_ENABLED = 196610;
	public static final int AUTO_ADD_ENABLED = 196611;
	public static final int AUTO_DELETE_ENABLED = 196612;
	public static final int LIC_URL_LIST = 196613;
	public static final int CONNECTOR_STATUS = 196614;
	public static final int IMPORT_STATUS = 196615;
	public static final int IS_MDR = 196616;
	public static final int CONNECTOR_STATUS_DESC = 196617;
	/**
	 * Holds 75628546, the same value as FAUX_SERVICE_MACHINE, so the two cannot be told apart by
	 * number. A map keyed by id also keeps only one entry for both.
	 */
	public static final int CONNECTOR_DESC = 75628546;
	public static final int NAMESPACE_MAP_ID = 196624;
	public static final int CORRELATION_ID = 196626;
	public static final int SHEET_ID = 196627;
	
	/**
	 * Customer ids take 262144 to 262154 with no gaps. The audit ids below take 262400 to 262409.
	 */
	public static final int CUSTOMER_PRIORITY = 262144;
	public static final int CUSTOMER_TIER = 262145;
	public static final int CUSTOMER_DESC = 262146;
	public static final int CUSTOMER_TOP_LEVEL_PARENT = 262147;
	public static final int CUSTOMER_NAME = 262148;
	public static final int CUSTOMER_ID = 262149;
	public static final int CUSTOMER_IMPACT = 262150;
	public static final int CUSTOMER_SEVERITY = 262151;
	public static final int CUSTOMER_RISK = 262152;
	public static final int CUSTOMER_QUALITY = 262153;
	public static final int CUSTOMER_CONNECTORID = 262154;

	public static final int AUDIT_ID = 262400;
	public static final int AUDIT_TYPE = 262401;
	public static final int AUDIT_TYPE_DETAIL = 262402;
	public static final int AUDIT_INTERNAL_ID = 262403;
	public static final int AUDIT_TENANT_ID = 262404;
	public static final int AUDIT_ACTION = 262405;
	public static final int AUDIT_ACTION_DETAIL = 262406;
	public static final int AUDIT_COMPONENT = 262407;
	public static final int AUDIT_USER_NAME = 262408;
	public static final int AUDIT_TIME_STAMP = 262409;

	/**
	 * TENANT_ID (327680) and AUDIT_TENANT_ID (262404) are separate ids, so a lookup must use the
	 * one that matches the record type.
	 */
	public static final int TENANT_ID = 327680;
	
	// Users
	public static final int IS_SUPER_USER = 76457;
	public static final int PREFERENCES_XML = 76271;
	public static final int EMAIL_ADDRESS = 76050;
	public static final int USER_PASSWORD = 73626;
	public static final int PRIVILEGE_XML = 76405;
	public static final int ACCESS_XML = 76404;
	public static final int ACCESS_ALERTQUEUES_XML = 76409;
	public static final int ACCESS_CUSTOMERS_XML = 76401;
	public static final int READ_MODE = 76407;
	public static final int LICENSE_ROLE = 76408;
	public static final int IS_DEF_ROLE = 76406;
	public static final int NUM_OF_OC_CLIENTS = 76414; // num. of open client connections
	public static final int IS_LS_ADMIN_USER = 75628689;
	/**
	 * Holds 75628661, the same value as FAUX_VERSION further down.
	 */
	public static final int USER_DUP_MHS_PSEUDOATTR = 75628661;
	public static final int USERGROUP_NAME_PSEUDOATTR = 75628663;
	public static final int USERGROUP_MH_PSEUDOATTR = 75628664;
	public static final int USER_RESTRICTED_ACCESS = 75628705;
	/**
	 * At 75628757, this id lies in the same numeric area as the selection and context ids below
	 * but clashes with none of them.
	 */
	public static final int PREVIOUS_MONITOR_MH=75628757;
	
	// Topo pane map layout
	public static final int SERVICE_TOPO_LAYOUT = 76480;
	
	// Domain
	public static final int DOMAIN_ID = 76204;
	public static final int DOMAIN_NAME = 73026;
	
	// Schedule Policy
	public static final int SCHEDULE_DESCRIPTION = 73729;
	/**
	 * SCHEDULE_DESCRIPTION through SCHEDULE_EXP_TIME occupy 73729 to 73748 with no gaps, one id
	 * per schedule field.
	 */
	public static final int SCHEDULE_TYPE = 73730;
	public static final int SCHEDULE_DISABLED = 73731;
	public static final int SCHEDULE_SERVICE_ID = 73732;
	public static final int SCHEDULE_START_YEAR = 73733;
	public static final int SCHEDULE_START_MONTH = 73734;
	public static final int SCHEDULE_START_DAY = 73735;
	public static final int SCHEDULE_START_HOUR = 73736;
	public static final int SCHEDULE_START_MINUTE = 73737;
	public static final int SCHEDULE_START_DoM = 73738;
	public static final int SCHEDULE_START_DoW = 73739;
	public static final int SCHEDULE_START_MoY = 73740;
	public static final int SCHEDULE_RECURRENCE = 73741;
	public static final int SCHEDULE_DURATION = 73742;
	public static final int SCHEDULE_DAILY_REPEAT_LIMIT = 73743;
	public static final int SCHEDULE_DAY_BIT_MASK = 73744;
	public static final int SCHEDULE_RECURRENCE_MULTIPLIER = 73745;
	public static final int SCHEDULE_EFF_TIME = 73746;
	public static final int SCHEDULE_EFF_TIME_TZ = 73747;
	public static final int SCHEDULE_EXP_TIME = 73748;
	

	// Faux elements
	public static final int FAUX_SERVICE_STATE = 75628544;
	/**
	 * The faux ids from FAUX_SERVICE_STATE to FAUX_LOG_LIST take 75628544 to 75628549 in order.
	 */
	public static final int FAUX_SERVICE_NAME = 75628545;

	/**
	 * Same value as CONNECTOR_DESC, so code that maps numbers back to names gets one answer for
	 * both.
	 */
	public static final int FAUX_SERVICE_MACHINE = 75628546;
	public static final int FAUX_LOG_DATETIME = 75628547;
	public static final int FAUX_LOG_MESSAGE = 75628548;
	public static final int FAUX_LOG_LIST = 75628549;
	
	/**
	 * Same value as USER_DUP_MHS_PSEUDOATTR. Any switch or map over these ids can hold only one of
	 * the two.
	 */
	public static final int FAUX_VERSION = 75628661;

	
	// Selection and container context
	public static final int SELECTED_MH                      = 75628556;
	/**
	 * Context ids come in three runs: 75628556 to 75628563, 75628651 to 75628655, and 75628800 to
	 * 75628804. The license pseudo-attributes take 75628656 to 75628658, directly after
	 * GCFOLDER_NAME.
	 */
	public static final int DEVICE_MH                        = 75628557;
	public static final int SELECTED_SEC                     = 75628558;
	public static final int CONTAINER_MH                     = 75628559;
	public static final int CONTAINER_SEC                    = 75628560;
	public static final int ALARM_TABLE                      = 75628561;
	public static final int CONTEXT_TYPE                     = 75628562;
	public static final int ALERTED_CI_CLASS                 = 75628563;
	public static final int PARENT_SERVICE_MH                = 75628651;
	public static final int CONTAINER_TREE_PATH              = 75628652;
	public static final int CONTAINER_SERVICE                = 75628653;
	public static final int FOLDER_OBJECT                    = 75628654;
	public static final int GCFOLDER_NAME                    = 75628655;
	public static final int SCHEDULE_STATE                   = 75628800;
	public static final int SCHEDULE_NEXT_TRIGGER            = 75628801;
	public static final int SCHEDULE_CI_ACTIVE               = 75628802;
	public static final int OFFLINE_MODE_SET                 = 75628803;
	public static final int TABLE_ROW_SUMMARY                = 75628804;

	// Topology
	public static final int TOPO_ATTRIBUTE_FIRST             = 75629056;
	/**
	 * Together with TOPO_ATTRIBUTE_FIRST, this bounds a span of 75629312 - 75629056 = 256 steps.
	 * No named constant in this interface lies strictly inside it.
	 */
	public static final int TOPO_ATTRIBUTE_LAST              = 75629312;
	/**
	 * Edge and value ids start at TOPO_ATTRIBUTE_LAST + 1 (75629313) and run with no gaps to
	 * 75629329. A check that an id lies between FIRST and LAST therefore excludes every one of
	 * them.
	 */
	public static final int TOPO_EDGE_SOURCE_NAME            = 75629313;
	public static final int TOPO_EDGE_TARGET_NAME            = 75629314;
	public static final int TOPO_EDGE_ASSOC_NAME             = 75629315;
	public static final int TOPO_EDGE_IMPACT                 = 75629316;
	public static final int TOPO_EDGE_RELEVANCE              = 75629317;
	public static final int TOPO_EDGE_POLICY                 = 75629318;
	public static final int TOPO_EDGE_STATUS                 = 75629319;
	public static final int TOPO_EDGE_SIGNIFICANCE           = 75629320;
	public static final int TOPO_NODE_POLICY                 = 75629321;
	public static final int TOPO_VAL_RANK					 = 75629322;
	public static final int TOPO_VAL_ROOT					 = 75629323;
	public static final int TOPO_VAL_TYPE					 = 75629324;
	public static final int TOPO_VAL_ANCHOR					 = 75629325;
	public static final int TOPO_VAL_COMMENT				 = 75629326;
	public static final int TOPO_EDGE_RELAT_NAME			 = 75629327;
	public static final int TOPO_EDGE_PROP_THRESH			 = 75629328;
	public static final int TOPO_EDGE_NEW_POLICY			 = 75629329;

	// Service Designer
	public static final int SD_NODE_TOPOLOGY_WARNING         = 75629568;
	/**
	 * The service designer blocks start 16 apart: 75629568, 75629584, 75629600, 75629616 and
	 * 75629632. Each block stays within its 16 slots.
	 */
	public static final int SD_NODE_POLICY_ENABLED           = 75629569;
	
	/**
	 * The dynamic group block starts at 75629568 + 16, and its four ids take 75629584 to 75629587.
	 */
	public static final int SD_DYN_GRP_NAME                  = 75629584;
	public static final int SD_DYN_GRP_RELSHIP               = 75629585;
	public static final int SD_DYN_GRP_TARGET                = 75629586;
	public static final int SD_DYN_GRP_TARGET_MATCH          = 75629587;

	public static final int SD_AUTO_REL_RELSHIP              = 75629600;
	public static final int SD_AUTO_REL_SOURCE               = 75629601;
	public static final int SD_AUTO_REL_SOURCE_MATCH         = 75629602;
	public static final int SD_AUTO_REL_TARGET               = 75629603;
	public static final int SD_AUTO_REL_TARGET_MATCH         = 75629604;
	public static final int SD_AUTO_REL_SCOPE                = 75629605;
	
	public static final int SD_UN_REL_NAME                   = 75629616;
	public static final int SD_UN_REL_RELSHIP                = 75629617;
	public static final int SD_UN_REL_SOURCE                 = 75629618;
	public static final int SD_UN_REL_SOURCE_MATCH           = 75629619;
	public static final int SD_UN_REL_TARGET                 = 75629620;
	public static final int SD_UN_REL_TARGET_MATCH           = 75629621;
	public static final int SD_UN_REL_SCOPE                  = 75629622;
	/**
	 * The unrelated-relationship block has eight ids filling 75629616 to 75629623. That is two
	 * more than the auto and general relationship blocks, which have no name or reverse entry.
	 */
	public static final int SD_UN_REL_REVERSE                = 75629623;

	public static final int SD_GEN_REL_RELSHIP               = 75629632;
	public static final int SD_GEN_REL_SOURCE                = 75629633;
	public static final int SD_GEN_REL_SOURCE_MATCH          = 75629634;
	public static final int SD_GEN_REL_TARGET                = 75629635;
	public static final int SD_GEN_REL_TARGET_MATCH          = 75629636;
	public static final int SD_GEN_REL_SCOPE                 = 75629637;

	/**
	 * OLT_STATUS (65549) sits just below SERVICE_PROPERTIES (65550). It is a different id from OLT
	 * (76473) in the model group.
	 */
	public static final int OLT_STATUS = 65549;
	/**
	 * Service Configuration Properties
	 */
	public static final int SERVICE_PROPERTIES = 65550;
	
	/**
	* Business Hours of a Business Service
	*/
	public static final int MODEL_BUSINESS_HOURS = 4730881;
	
	
	/**
	 * Pseudo-attributes for licenses
	 */	
	public static final int LICENSE_DESC_PSEUDOATTR  = 75628656;
	/**
	 * The three license pseudo-attributes take consecutive values from 75628656 to 75628658.
	 */
	public static final int LICENSE_SELECTED_PSEUDOATTR = 75628657;
	public static final int LICENSE_MHS_PSEUDOATTR = 75628658;
	
	/**
	 * At 75628672, this id lies after the license group, and nothing in this interface uses
	 * 75628659 to 75628671.
	 */
	public static final int PROMPT_LANDSCAPES_PSEUDOATTR  = 75628672;
	
	// Pseudo attributes for duplicate models
	public static final int PSEUDO_DUPMODEL_CHILD_LIST = 75628820;
	/**
	 * The duplicate-model pseudo-attributes take 75628820 and 75628821, after TABLE_ROW_SUMMARY at
	 * 75628804.
	 */
	public static final int PSEUDO_DUPLICATE_LIST = 75628821;
	
	/**
	 * 66672 is shared with no other constant here. Unlike the large pseudo-attribute ids above it,
	 * it lies in the low range near MTYPE_NAME.
	 */
	public static final int GLOBAL_CONFIG_MTYPE = 66672;
}
