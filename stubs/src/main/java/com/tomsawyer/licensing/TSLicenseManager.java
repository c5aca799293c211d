// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.licensing;

/**
 * Licence checks of the graph library. No licence key exists for this stand-in and none is
 * made: initialisation always refuses and every feature check fails.
 */
public final class TSLicenseManager {
    private static String userName;
    private TSLicenseManager() { }
    public static boolean isDeploymentDistribution() { return false; }
    public static void setUserName(String name) { userName = name; }
    /** Licence initialisation: refuses, as no licence is installed. */
    public static void axSuzszgQomlyiri() {
        throw new SecurityException("No graph library licence is installed" + ((null == userName) ? "." : " for user " + userName + "."));
    }
    /** Fails for every feature, as no licence is installed. */
    public static void checkLicenseException(Object feature, boolean bShowMessage) {
        throw new TSLicenseRuntimeException("The graph library feature " + feature + " is not licensed.");
    }
}
