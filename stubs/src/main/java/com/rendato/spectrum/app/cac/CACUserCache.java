/*
 * Stand-in for CACUserCache of the host's smart-card (CAC) sign-in support
 * (com.rendato.spectrum.app.cac), which is not in this repository: the user certificates already
 * validated, each with the issuers of its certificate path.
 */
package com.rendato.spectrum.app.cac;

import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public final class CACUserCache {

    private static final CACUserCache instance = new CACUserCache();
    private static final HashMap<X509Certificate, ArrayList<X500Principal>> certCache = new HashMap<X509Certificate, ArrayList<X500Principal>>();

    private CACUserCache() {
    }

    public static CACUserCache getInstance() {
        return instance;
    }

    public static HashMap<X509Certificate, ArrayList<X500Principal>> getCertCache() {
        return certCache;
    }

    public void addCert(X509Certificate cert, CertPath path) {
        ArrayList<X500Principal> issuers = new ArrayList<X500Principal>();
        for (Certificate c : path.getCertificates()) {
            issuers.add(((X509Certificate) c).getIssuerX500Principal());
        }
        synchronized (certCache) {
            certCache.put(cert, issuers);
        }
    }
}
