/*
 * Stand-in for EEMSSOContext of the host's single sign-on client (com.rendato.spectrum.app.sso.eem),
 * which is not in this repository: the sign-in kept in a user's session (attribute "eemcontext").
 */
package com.rendato.spectrum.app.sso.eem;

import java.io.Serializable;

public class EEMSSOContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String identity;

    public EEMSSOContext(String identity) {
        this.identity = identity;
    }

    /** The signed-in user's name. */
    public String getIdentity() {
        return identity;
    }
}
