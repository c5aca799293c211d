package com.rendato.spectrum.app.util.attribute;

/**
 * Defines attribute values used by the system.
 * 
 */
public interface AttrValDefs
{
	/** Values for the model state attribute */
	public static final int MODEL_STATE_INITIAL = 0;

	/** The constant for an active. */
	public static final int MODEL_STATE_ACTIVE = 1;

	/** The constant for an destroyed. */
	public static final int MODEL_STATE_DESTROYED = 4;

	/** Length for a model name attribute. */
	public static final int MODEL_NAME_LEN_MAX = 256;

	/** Length for a device ID attribute. */
	public static final int DEVICE_ID_LEN_MAX = 256;

	/** Length for an instance ID attribute. */
	public static final int INSTANCE_ID_LEN_MAX = 256;

	/** Define attribute prefixes used for a service model device ID. */
	public static final String STR_DEVICE_ID_PREFIX_SERVICE = "servicename";

	/** Define attribute prefixes used for a group model device ID. */
	public static final String STR_DEVICE_ID_PREFIX_GROUP = "groupname";

	/** Pattern for a device ID. */
	public static final String STR_PATTERN_DEVICE_ID = "{0},{1}";

	/** Pattern for a service instance ID. */
	public static final String STR_PATTERN_INSTANCE_ID_SERVICE = "{0}:{1}";

	/** Pattern for an instance ID. */
	public static final String STR_PATTERN_INSTANCE_ID = "{0}:{1}:{2}";

	/** Defined num of attributes for customized information */
	public static final int CI_USER_ATTR_COUNT = 10;

	/** Ordinal of the normal granularity. */
	public static final int MODEL_GRANULARITY_NORMAL = MODEL_GRANULARITY.NORMAL.ordinal();

	/** Ordinal of the low granularity. */
	public static final int MODEL_GRANULARITY_LOW = MODEL_GRANULARITY.LOW.ordinal();

	/** Ordinal of the local enterprise CI. */
	public static final int MODEL_ENTERPRISE_LOCAL = ENTERPRISE_CI.LOCAL.ordinal();

	/** Ordinal of the imported enterprise CI. */
	public static final int MODEL_ENTERPRISE_IMPORTED = ENTERPRISE_CI.IMPORT.ordinal();

	/** Ordinal of the normal condition. */
	public static final int MODEL_CONDITION_NORMAL = CONDITION.NORMAL.ordinal();

	/** Ordinal of the signaled condition. */
	public static final int MODEL_CONDITION_SIGNALED = CONDITION.SIGNALED.ordinal();

	/** Ordinal of the major condition. */
	public static final int MODEL_CONDITION_MAJOR = CONDITION.MAJOR.ordinal();

	/** Ordinal of the critical condition. */
	public static final int MODEL_CONDITION_CRITICAL = CONDITION.CRITICAL.ordinal();

	/** Ordinal of the down condition. */
	public static final int MODEL_CONDITION_DOWN = CONDITION.DOWN.ordinal();

	/** Ordinal of the unknown condition. */
	public static final int MODEL_CONDITION_UNKNOWN = CONDITION.UNKNOWN.ordinal();

	/** Granularity values for model attribute **/
	public static enum MODEL_GRANULARITY
	{
		/** The normal granularity. */
		NORMAL,
		/** The low granularity. */
		LOW
	};

	/** Enterprise values for model attribute **/
	public static enum ENTERPRISE_CI
	{
		/** The local enterprise CI. */
		LOCAL,
		/** The imported enterprise CI. */
		IMPORT
	}

	/** Condition values **/
	public static enum CONDITION
	{
		/** The normal constant. */
		NORMAL,
		/** The signaled constant. */
		SIGNALED,
		/** The major constant. */
		MAJOR,
		/** The critical constant. */
		CRITICAL,
		/** The down constant. */
		DOWN,
		/** The unknown constant. */
		UNKNOWN;

		/**
		 * Gets the condition from the ordinal.
		 * @param iOrdinal the ordinal
		 * @return the condition
		 */
		public static CONDITION fromOrdinal(int iOrdinal)
		{
			// Ordinals come from declaration order, so reordering these constants changes the
			// stored values, e.g. DOWN is 4.
			try
			{
				// Any index outside 0..5, including negatives, maps to UNKNOWN instead of
				// throwing.
				return values()[iOrdinal];
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				return UNKNOWN;
			}
		}

		/**
		 * Gets the condition from the ordinal.
		 * @param objOrdinal the ordinal
		 * @return the condition
		 */
		public static CONDITION fromOrdinal(Integer objOrdinal)
		{
			// A null Integer yields null, not UNKNOWN.
			if (objOrdinal == null)
				return null;
			return fromOrdinal(objOrdinal.intValue());
		}

		/**
		 * Is this a valid ordinal.
		 * @param iOrdinal the ordinal
		 * @return the valid flag
		 */
		public static boolean isValidOrdinal(int iOrdinal)
		{
			// Valid ordinals are 0 to 5 for the six conditions declared above.
			return (iOrdinal >= 0) && (iOrdinal < values().length);
		}
	}
}
