/*
 * Stand-in for FIPSCryptoUtilFactory of the maker's crypto library (com.ca.crypto), which no
 * reachable registry serves: hands out the FIPSCryptoUtil.
 */
package com.ca.crypto;

public class FIPSCryptoUtilFactory {

    public FIPSCryptoUtilFactory() {
    }

    public FIPSCryptoUtil getUtil() {
        return new FIPSCryptoUtil();
    }
}
