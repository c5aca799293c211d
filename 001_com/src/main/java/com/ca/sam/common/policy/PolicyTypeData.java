package com.ca.sam.common.policy;

import com.rendato.util.log.ErrorLog;

import java.io.Serializable;

public interface PolicyTypeData extends Serializable
{
    /**
     * information about the PolicyType is encoded in the PolicyID in order to
     *     support use of lists. 4 bits used for type (16 total), 8 bits for options (256)
     * masks for bits in policy ID
     */
    public static final int MASK_KEY = 0x0FFFFFFF;
    public static final int MASK_RELATION  = 0x0FFFF000;
    public static final int MASK_POLICY    = 0x00000F00;
    public static final int MASK_OPTION    = 0x000000FF;

    public static final int NUM_BITS_OPTION = 8;
    public static final int NUM_BITS_POLICY = 4;

    public static final int SHIFT_BITS_OPTION = 0;
    /**
     * Shifts follow from the bit widths, but the masks are literals. Changing a width means
     * updating the masks by hand.
     */
    public static final int SHIFT_BITS_POLICY = SHIFT_BITS_OPTION + NUM_BITS_OPTION;
    public static final int SHIFT_BITS_RELATION = SHIFT_BITS_POLICY + NUM_BITS_POLICY;

    /**
     * Fills the whole 16-bit relation field: 0xFFFF << 12 equals MASK_RELATION.
     */
    public static final int TEMPLATE_RELATION_ID = 0xFFFF;

    // abstract getter methods
    public int getId();
    public int getRelationType();
    public PolicyTypeData.PROPAGATION_TYPE getPropagationType();
    public PolicyTypeData.DATA_OPTION getDataOption();
    public boolean isTemplate();
    // default is a 'special' template that MUST be applied to all instances
    public void setDefault(boolean bDefault);
    public boolean isDefault();
    public boolean isAutoMaint();
    public int compareTo(PolicyTypeData ptData);

    // get internationalization key
    public String getI18nKey();
    // user field access
    public String getName();
    public void setName(String name);
    public String getDescr();
    public void setDescr(String descr);

    /**
     * fromOrdinal decodes by declaration order, so the constant order must stay fixed.
     */
    public enum PROPAGATION_TYPE
    {
        NONE,
        OPERATIVE,
        PRED_SUCC,
        BOUND,
        CUSTOM,
        CONTAINS,
        AGGREGATE;

        public static PROPAGATION_TYPE fromOrdinal(int ordinal)
        {
            try
            {
                // A negative or out-of-range ordinal is logged and yields NONE.
                return PROPAGATION_TYPE.class.getEnumConstants()[ordinal];
            }
            catch (Exception ex)
            {
                ErrorLog.logException("Invalid PROPAGATION_TYPE ordinal. Value="
                    + String.valueOf(ordinal), ex, true);
            }
            return NONE;
        }
        // is this Unified Service Model (vs Unified Dependency Model)
        public boolean isUSM()
        {
            // False only for PRED_SUCC and CONTAINS.
            return (  this != PRED_SUCC
                   && this != CONTAINS);
        }
        // supply the key for this element in I18N_*.properties
        public String getI18nKey()
        {
            // The key is built from the constant name, so renaming a constant changes its key.
            return ("com.ca.sam.common.policy." + this.name());
        }
    }

    public enum DATA_OPTION
    {
        NONE,
        AVERAGE,
        PERCENTAGE,
        ANY,
        ALL,
        THRESHOLD;

        /**
         * Same ordinal rules as PROPAGATION_TYPE: order must stay fixed, and out-of-range values
         * are logged and yield NONE.
         */
        public static DATA_OPTION fromOrdinal(int ordinal)
        {
            try
            {
                return DATA_OPTION.class.getEnumConstants()[ordinal];
            }
            catch (Exception ex)
            {
                ErrorLog.logException("Invalid DATA_OPTION ordinal. Value="
                    + String.valueOf(ordinal), ex, true);
            }
            return NONE;
        }
        // supply the key for this element in I18N_*.properties
        public String getI18nKey()
        {
            return ("com.ca.sam.common.policy." + this.name());
        }
    }

}
