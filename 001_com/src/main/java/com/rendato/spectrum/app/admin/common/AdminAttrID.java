package com.rendato.spectrum.app.admin.common;

import com.rendato.spectrum.app.util.attribute.AttributeID;

/**
 * Constant values for pseudo-attributes used by the admin console.
 */
public abstract class AdminAttrID implements AttributeID
{
    /** A custom description of the privilege type. */
    public static final int PRIV_DESC_PSEUDOATTR = 75628659;

    /** A pseudo attr that indicates if a privilege is selected or not. */
    public static final int PRIV_SELECTED_PSEUDOATTR = 75628660;

    /** A pseudo attr that indicates if a privilege is selected or not. */
    public static final int PRIV_SELECTEDINT_PSEUDOATTR = 75628676;

    /** A pseudo attr that indicates if the privilege comes from this role.
        or a different role. */
    public static final int PRIV_FROMROLE_PSEUDOATTR = 75628672;

    /** A pseudo attr that gives the privilege name. */
    public static final int PRIV_NAME_PSEUDOATTR = 75628673;

    /** A pseudo attr that gives the privilege scope. */
    public static final int PRIV_SCOPE_PSEUDOATTR = 75628674;

    /** A pseudo attr that gives the privilege type. This is the type of 
        representation this privilege has isChecked true means it is checked isSect 
		false means it belongs to multiple names. isDisabled true means it is disabled.
		Values are 0,1,2 and 3*/
    public static final int PRIV_TYPE_PSEUDOATTR = 75628675;
    
    /** A pseudo attr that gives the privileges implied by this priv */
    public static final int PRIV_IMPLIES_PSEUDOATTR = 75628677;
}
