/*
 * Holds String key constants for configuration entries, grouped under the section comments; the
 * class has no state or behaviour beyond these names.
 */
package com.ca.sam.common.configuration;

import java.io.Serializable;

public final class ConfigurationValue implements Serializable {
    private static final long serialVersionUID = 1L;


    //EEM
    public static final String HOSTNAME = "ServerHost";
    /**
     * Only the string values matter to code keyed by them: renaming a constant changes nothing,
     * but changing its value changes which entry is matched.
     */
    public static final String PORT = "Port";
    public static final String DOMAIN = "Domain";
    public static final String PASSWORD = "Password";

    //Emailing
    public static final String EMAILMAILTO   = "SMTPMailTo";
    public static final String EMAILMAILFROM = "SMTPMailFrom";

    //Helpdesk
    public static final String APPLICATION = "Application";
    public static final String USER = "User";
    public static final String CHANGEPASSWORD = "ChangePassword";
    // END HELPDESK

    public static final String SDTYPE = "HelpdeskType";


    // EEM
    public static final String SSLENABLED = "SSLEnabled";

    // BOE
    public static final String REPORTHOST = "ReportServer";
    /**
     * The report keys carry a Report prefix, which keeps them distinct from HOSTNAME, PORT, USER
     * and PASSWORD above.
     */
    public static final String REPORTPORT = "ReportPort";
    public static final String REPORTUSER = "ReportUsername";
    public static final String REPORTPASSWORD = "ReportPassword";
    public static final String REPORTURL = "ReportUrl";
    public static final String REPORTENABLESSL = "ReportEnableSSL";
    public static final String REPORTAUTOADD = "ReportAutoAddUsers";
    public static final String REPORTAUTOREMOVE = "ReportAutoDeleteUsers";
    // END BOE
}
