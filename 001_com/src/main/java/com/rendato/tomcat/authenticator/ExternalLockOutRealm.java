package com.rendato.tomcat.authenticator;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.LockOutRealm;

// Runs LockOutRealm's start-up from the constructor so that
// our individual realms can extend this class.
public class ExternalLockOutRealm extends LockOutRealm {

    /**
     * Package-private, so only classes in this package can create or subclass this realm.
     */
    ExternalLockOutRealm() {
        try {
            // Calls "LockOutRealm.startInternal()."
            super.startInternal();

        } catch (LifecycleException eInit) {
            // A constructor cannot report this; the realm carries on without it.
        }
    }

}
