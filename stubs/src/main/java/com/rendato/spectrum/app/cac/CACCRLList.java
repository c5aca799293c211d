/*
 * Stand-in for CACCRLList of the host's smart-card (CAC) sign-in support
 * (com.rendato.spectrum.app.cac), which is not in this repository: the certificate revocation lists
 * read from the CRL directory of the settings, by issuer, with the date each must be renewed by.
 * The directory is read again once the poll interval has passed.
 */
package com.rendato.spectrum.app.cac;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

public final class CACCRLList {

    private static CACCRLList instance;
    private static HashMap<X500Principal, X509CRL> crls = new HashMap<X500Principal, X509CRL>();
    private static HashMap<X500Principal, Date> expirations = new HashMap<X500Principal, Date>();

    private final long loadedAt;

    private CACCRLList(CACSystemConfig config) {
        HashMap<X500Principal, X509CRL> newCrls = new HashMap<X500Principal, X509CRL>();
        HashMap<X500Principal, Date> newExpirations = new HashMap<X500Principal, Date>();
        File[] files = new File(config.getCRLDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    InputStream in = new FileInputStream(f);
                    try {
                        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
                        newCrls.put(crl.getIssuerX500Principal(), crl);
                        if (crl.getNextUpdate() != null) {
                            newExpirations.put(crl.getIssuerX500Principal(), crl.getNextUpdate());
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // not a CRL file: skipped
                }
            }
        }
        crls = newCrls;
        expirations = newExpirations;
        loadedAt = System.currentTimeMillis();
    }

    public static synchronized CACCRLList getInstance(CACSystemConfig config) {
        int poll = config.getCRLPollInt();
        if (instance == null || (poll > 0 && System.currentTimeMillis() - instance.loadedAt > poll * 60000L)) {
            instance = new CACCRLList(config);
        }
        return instance;
    }

    public static synchronized HashMap<X500Principal, X509CRL> getCRLList() {
        return crls;
    }

    /** Issuer to the next-update date of its CRL. */
    public static synchronized HashMap<X500Principal, Date> getExpList() {
        return expirations;
    }
}
