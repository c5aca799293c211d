package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.security.UserSecurityManager;

/**
 * This class encapsulates Alarm Server related privileges. Those classes
 * that need to perform security checks must also be able to translate 
 * attribute ids into meaningful privileges.
 */
public abstract class Privileges
{
    public static final String ALARM_PRIV_SCOPE = "alarm-manager";
    public static final String VIEW_ALARM_PRIV  = "alarm";
    public static final String ACK_ALARM_PRIV = "alarm-ack";
    public static final String CLEAR_ALARM_PRIV = "alarm-clear";
    public static final String ALARM_TICKET_PRIV = "alarm-ticket";
    public static final String MAIL_ALARM_PRIV = "alarm-mail";
    public static final String ANNOTATE_ALARM_PRIV = "alarm-annotate";
    public static final String ALARM_WRITE_PRIV = "alarm-write";

    // Fixed attribute ids map to named privileges; any other attribute
    // maps to a per-attribute write privilege.
    public static String getPrivByAttrID(int attrID)
    {
        return (attrID == AlarmAttrID.ACKNOWLEDGED ||
                attrID == AlarmAttrID.IS_EXEMPT ? ACK_ALARM_PRIV :
                (attrID == AlarmAttrID.TICKET_ID ? ALARM_TICKET_PRIV :
                 (attrID == AlarmAttrID.ANNOTATION ? ANNOTATE_ALARM_PRIV :
                  (ALARM_WRITE_PRIV + "-" + 
                   Long.toHexString((long)attrID & 0xFFFFFFFFL)))));
    }

    public static String getPrivScope(String priv, UserSecurityManager userSec)
    {
        return (userSec.privilegeExists(ALARM_PRIV_SCOPE, priv) ?
                ALARM_PRIV_SCOPE :
                (userSec.privilegeExists("custom", priv) ? "custom" : null));
    }
	
    public static boolean hasPrivilege(int attrID, String securityString,
                                       UserSecurityManager userSec)
    {
        boolean result = true;

        String priv = Privileges.getPrivByAttrID(attrID);
        String privScope = Privileges.getPrivScope(priv, userSec);

        if (priv != null && privScope != null)
        {
            result = (securityString != null ? 
                      userSec.hasPrivilege(privScope, priv, securityString) :
                      userSec.hasPrivilege(privScope, priv));
        }

        return result;
    }
}
