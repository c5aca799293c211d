package com.rendato.spectrum.app.topo.client;

/**
 * Definitions of context objects
 */
public interface ContextDefs {

    /**
     * The context for MODEL modellist tab
     */
    public static final String MODEL_CONTEXT = "com.rendato.spectrum.app.topo.client.TopologyListTab";

    /**
     * The unique id of the app
     */
    public static final String TOPO_APP = "topo";

    /**
     * The unique id of the app that is TOPO_EDITOR
     */
    public static final String TOPO_EDITOR = "sam.topo.editor";

    /**
     * The context of topology
     */
    public static final String TOPOLOGY = "topology";

    /**
     * The context of explorer
     */
    public static final String EXPLORER = "explorer";

    /**
     * The agent attrID specifying which search config to use.
     */
    public static final int SEARCH_CONFIG_ATTRID = 0x04820011;

    /**
     * The agent attrID specifying which topomaps to display in the current
     * topopanel
     */
    public static final int TOPO_PANEL_ATTRID = 0x04820081;

    /**
     * The attrs used to store pasted handles in a global context.
     */
    public static final String GLOBAL_PASTE_LIST = "com.rendato.topo.globalPasteList";

    /**
     * Registry key used to identify the manage domain service discovery rules.
     */
    public static final String DISCOVERY_RULES_EDITOR = "ServiceDiscoveryMainFrame";

}
