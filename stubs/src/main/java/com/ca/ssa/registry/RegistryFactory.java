/*
 * Stand-in for RegistryFactory of the maker's service registry client (com.ca.ssa.registry), which
 * no reachable registry serves. initHandler makes URLs of the form registry:/path readable and
 * writable: they name files under the directory given by the system property
 * com.ca.ssa.registry.dir (default: ssa-registry in the user's home).
 */
package com.ca.ssa.registry;

public final class RegistryFactory {

    private static final String HANDLER_PACKAGE = "com.ca.ssa.registry";

    private RegistryFactory() {
    }

    /** Registers the handler of registry: URLs, once. */
    public static synchronized void initHandler() {
        String packages = System.getProperty("java.protocol.handler.pkgs");
        if (packages == null || packages.length() == 0) {
            System.setProperty("java.protocol.handler.pkgs", HANDLER_PACKAGE);
        } else if (!("|" + packages + "|").contains("|" + HANDLER_PACKAGE + "|")) {
            System.setProperty("java.protocol.handler.pkgs", packages + "|" + HANDLER_PACKAGE);
        }
    }
}
