/*
 * Defines the string keys that identify topology actions. In TopoAction each key serves as the
 * action command and as the resource tag from which the name, hot key and tooltips are looked up.
 * Keys are built by appending to group prefixes that end in a dot, so all keys of a group share
 * that prefix. Classes that implement the interface, such as WorkModeActions, can use the names
 * unqualified. Most values are compile-time constants; the condition keys built from NodeSeverity
 * ordinals are not.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;

/**
 * Topology action name constants.
 */
public interface TopoActionNames
{
    // SYNC
    public static final String TAN_SYNC = "action.sync";
    // howto
    public static final String TAN_HOW_TO = "action.howto";
    // tools
    public static final String TAN_TOOL = "action.tool.";
    /**
     * Each tool key appends to TAN_TOOL, so TAN_TOOL_EDGE is "action.tool.edge". Given to the
     * single-tag TopoAction constructor, that one string becomes both the command and the name
     * tag. The tooltip tags then become "action.tool.edge_long" and "action.tool.edge_short".
     */
    public static final String TAN_TOOL_EDGE = TAN_TOOL + "edge";
    public static final String TAN_TOOL_IZOOM = TAN_TOOL + "izoom";
    public static final String TAN_TOOL_LINK_NAV = TAN_TOOL + "lnknav";
    public static final String TAN_TOOL_PAN = TAN_TOOL + "pan";
    public static final String TAN_TOOL_SELECT = TAN_TOOL + "select";
    public static final String TAN_TOOL_REGION = TAN_TOOL + "region";
    public static final String TAN_TOOL_ZOOM = TAN_TOOL + "zoom";
    // zoom
    public static final String TAN_ZOOM = "action.zoom.";
    /**
     * Zoom keys extend TAN_ZOOM directly, giving for example "action.zoom.ctrl" and
     * "action.zoom.fit".
     */
    public static final String TAN_ZOOM_CTRL = TAN_ZOOM + "ctrl";
    public static final String TAN_ZOOM_FIT = TAN_ZOOM + "fit";
    public static final String TAN_ZOOM_AUTOFIT = TAN_ZOOM + "autofit";
    /**
     * "autofit" and "autoctr" are siblings of "fit" under TAN_ZOOM, not children of
     * TAN_ZOOM_PERCENT.
     */
    public static final String TAN_ZOOM_AUTOCTR = TAN_ZOOM + "autoctr";
    public static final String TAN_ZOOM_PERCENT = TAN_ZOOM + "percent.";
    /**
     * Fixed percentages go one level deeper through TAN_ZOOM_PERCENT, so this is
     * "action.zoom.percent.25". Changing any of these strings changes both the command and the
     * resource tags looked up for it.
     */
    public static final String TAN_ZOOM_25 = TAN_ZOOM_PERCENT + "25";
    public static final String TAN_ZOOM_33 = TAN_ZOOM_PERCENT + "33";
    public static final String TAN_ZOOM_50 = TAN_ZOOM_PERCENT + "50";
    public static final String TAN_ZOOM_66 = TAN_ZOOM_PERCENT + "66";
    public static final String TAN_ZOOM_75 = TAN_ZOOM_PERCENT + "75";
    public static final String TAN_ZOOM_100 = TAN_ZOOM_PERCENT + "100";
    public static final String TAN_ZOOM_150 = TAN_ZOOM_PERCENT + "150";
    public static final String TAN_ZOOM_200 = TAN_ZOOM_PERCENT + "200";
    // Spotlight
    public static final String TAN_SPOT_TOGGLE = "action.spot";
    // Lists
    public static final String TAN_LIST_TOGGLE = "action.lists";
    // perform
    public static final String TAN_PERFORM = "action.perform.";
    // TOOLS / Overview
    public static final String TAN_OVIEW_TOGGLE = "action.overwin";
    // TOOLS / Inspector
    public static final String TAN_INSP_TOGGLE = "action.inspwin";
    // layout
    public static final String TAN_LAYOUT = "action.layout.";
    /**
     * Layout keys extend TAN_LAYOUT, giving "action.layout.circ", "action.layout.hier" and so on.
     */
    public static final String TAN_LAYOUT_CTRL = TAN_LAYOUT + "ctrl";
    public static final String TAN_LAYOUT_CIRC = TAN_LAYOUT + "circ";
    public static final String TAN_LAYOUT_HIER = TAN_LAYOUT + "hier";
    public static final String TAN_LAYOUT_ORTH = TAN_LAYOUT + "orth";
    public static final String TAN_LAYOUT_SYMM = TAN_LAYOUT + "symm";
    public static final String TAN_LAYOUT_GRID = TAN_LAYOUT + "grid";
    public static final String TAN_LAYOUT_ROUT = TAN_LAYOUT + "rout";
    /**
     * Ends with a dot, so the mode keys that follow resolve to "action.layout.mode.auto",
     * "action.layout.mode.incr" and "action.layout.mode.manu".
     */
    public static final String TAN_LAYOUT_MODE = TAN_LAYOUT + "mode.";
    // LAYOUT / Modes
    public static final String TAN_LAYOUT_AUTO = TAN_LAYOUT_MODE + "auto";
    public static final String TAN_LAYOUT_INCR = TAN_LAYOUT_MODE + "incr";
    public static final String TAN_LAYOUT_MANU = TAN_LAYOUT_MODE + "manu";
    // Aux Config
    public static final String TAN_LAYOUT_BENDS = TAN_LAYOUT + "use_bends";
    // Verify
    public static final String TAN_VERIFY = "action.verify.";
    // Validate
    public static final String TAN_VERIFY_TEST = TAN_VERIFY + "test";
    // Refresh
    public static final String TAN_VERIFY_REFRESH = TAN_VERIFY + "refr";
    // Force
    public static final String TAN_VERIFY_FORCE = TAN_VERIFY + "force";
    // Validate
    public static final String TAN_VALIDATE = "action.validate";
    // modes
    public static final String TAN_MODE = "action.mode.";
    // modes / view
    public static final String TAN_MODE_VIEW = TAN_MODE + "view";
    // modes / adjust
    public static final String TAN_MODE_AJST = TAN_MODE + "ajst";
    // modes / edit
    public static final String TAN_MODE_EDIT = TAN_MODE + "edit";
    // modes / test
    public static final String TAN_MODE_TEST = TAN_MODE + "test";
    // grid
    public static final String TAN_GRID = "action.grid.";
    // grid / type
    public static final String TAN_GRID_TYPE = TAN_GRID + "type.";
    // grid / none
    public static final String TAN_GRID_NONE = TAN_GRID_TYPE + "none";
    // grid / lines
    public static final String TAN_GRID_LINE = TAN_GRID_TYPE + "line";
    // grid / points
    public static final String TAN_GRID_POINT = TAN_GRID_TYPE + "point";
    // grid / invisible
    public static final String TAN_GRID_INV = TAN_GRID_TYPE + "inv";
    // grid / size
    public static final String TAN_GRID_SIZE = TAN_GRID + "size.";
    // grid / size / 5 px
    public static final String TAN_GRID_05 = TAN_GRID_SIZE + "5";
    // grid / size / 10 px
    public static final String TAN_GRID_10 = TAN_GRID_SIZE + "10";
    // grid / size / 15 px
    public static final String TAN_GRID_15 = TAN_GRID_SIZE + "15";
    // grid / size / 20 px
    public static final String TAN_GRID_20 = TAN_GRID_SIZE + "20";
    // grid / show
    public static final String TAN_GRID_SHOW = TAN_GRID + "show";
    // grid / snap
    public static final String TAN_GRID_SNAP = TAN_GRID + "snap";
    // grid / both (show & snap)
    public static final String TAN_GRID_BOTH = TAN_GRID + "both";
    // complexity
    public static final String TAN_COMPLEX = "action.cplx.";
    // complexity / Low
    public static final String TAN_COMPLEX_LOW = TAN_COMPLEX + "lo";
    // complexity / High
    public static final String TAN_COMPLEX_HIGH = TAN_COMPLEX + "hi";
    // complexity / Labels
    public static final String TAN_COMPLEX_LBLS = TAN_COMPLEX + "lb";
    // complexity / Test
    public static final String TAN_COMPLEX_TEST = TAN_COMPLEX + "ts";
    // action.edit.
    public static final String TAN_EDIT = "action.edit.";
    // action.edit.cancel
    public static final String TAN_EDIT_CANCEL = TAN_EDIT + "cancel";
    // action.edit.save_serv
    public static final String TAN_EDIT_SAVESERV = TAN_EDIT + "save_serv";
    // action.edit.save_topo
    public static final String TAN_EDIT_SAVETOPO = TAN_EDIT + "save_topo";
    // action.edit.save_tmpl
    public static final String TAN_EDIT_SAVETEMPLATE = TAN_EDIT + "save_tmpl";
    // action.edit.redo
    public static final String TAN_EDIT_REDO = TAN_EDIT + "redo";
    // action.edit.undo
    public static final String TAN_EDIT_UNDO = TAN_EDIT + "undo";
    // new service
    public static final String TAN_EDIT_NEW_SERVICE = TAN_EDIT + "new_serv";
    // delete selected items
    public static final String TAN_EDIT_DEL_SEL = TAN_EDIT + "del_sel";
    // delete selected nodes
    public static final String TAN_EDIT_DEL_NODES = TAN_EDIT + "del_nodes";
    // delete selected edges
    public static final String TAN_EDIT_DEL_EDGES = TAN_EDIT + "del_edges";
    // delete bends on selected edges
    public static final String TAN_EDIT_DEL_BENDS = TAN_EDIT + "del_bends";
    // delete bends on selected edges without user query
    public static final String TAN_EDIT_DEL_BENDS_NOQ = TAN_EDIT + "del_bends-noq";
    // nudge
    public static final String TAN_EDIT_NUDGE = TAN_EDIT + "nudge";
    // fold
    public static final String TAN_FOLD = "action.fold.";
    // fold / how-to
    public static final String TAN_FOLD_HOW_TO = TAN_FOLD + "howto";
    // hide selected/collapse
    public static final String TAN_FOLD_HIDE = TAN_FOLD + "hide";
    // unhide selected/expand
    public static final String TAN_FOLD_UNHIDE = TAN_FOLD + "unhide";
    // unhide 'incident' nodes & edges to selected
    public static final String TAN_FOLD_UNHINC = TAN_FOLD + "unhinc";
    // Unhide all nodes
    public static final String TAN_FOLD_UNHALL = TAN_FOLD + "unhall";
    // group
    public static final String TAN_GROUP = "action.group.";
    // group / how-to
    public static final String TAN_GROUP_HOW_TO = TAN_GROUP + "howto";
    // group / create w/name
    public static final String TAN_GROUP_CREATE = TAN_GROUP + "cre";
    // group / delete
    public static final String TAN_GROUP_DELETE = TAN_GROUP + "del";
    // group / add member
    public static final String TAN_GROUP_ADD = TAN_GROUP + "add";
    // group / move item
    public static final String TAN_GROUP_MOVE = TAN_GROUP + "mov";
    // policy sub-menu
    public static final String TAN_POLICY_SUB = "action.policy.sub.";
    // policy
    public static final String TAN_POLICY = "action.policy.";
    // policy-how-to
    public static final String TAN_POLICY_HOW_TO = TAN_POLICY + "howto";
    // policy-edit
    public static final String TAN_POLICY_EDIT = TAN_POLICY + "edit";
    // policy-delete
    public static final String TAN_POLICY_DELETE = TAN_POLICY + "delete";
    // policyOp
    public static final String TAN_POLICYOP = "action.policyop.";
    // policyOp-how-to
    public static final String TAN_POLICYOP_HOW_TO = TAN_POLICYOP + "howto";
    // policyOp-edit
    public static final String TAN_POLICYOP_EDIT = TAN_POLICYOP + "edit";
    // policyOp-delete
    public static final String TAN_POLICYOP_DELETE = TAN_POLICYOP + "delete";
    // signif-value
    public static final String TAN_SIGNIF = "action.signif.";
    /**
     * Shared prefix for the significance keys, whose suffixes are signed numbers. For example
     * TAN_SIGNIF_HOW_TO is "action.signif.value.-100" and TAN_SIGNIF_SET_10 is
     * "action.signif.value.10".
     */
    public static final String TAN_SIGNIF_VALUE = TAN_SIGNIF + "value.";
    /**
     * The negative suffixes -100 and -1 give the how-to and adjust entries strings distinct from
     * the 0 to 10 set values.
     */
    public static final String TAN_SIGNIF_HOW_TO = TAN_SIGNIF_VALUE + "-100";
    public static final String TAN_SIGNIF_ADJUST = TAN_SIGNIF_VALUE + "-1";
    /**
     * TAN_SIGNIF_SET ends in "0", so it is itself one of the eleven numbered set keys, 0 through
     * 10.
     */
    public static final String TAN_SIGNIF_SET = TAN_SIGNIF_VALUE + "0";
    public static final String TAN_SIGNIF_SET_1 = TAN_SIGNIF_VALUE + "1";
    public static final String TAN_SIGNIF_SET_2 = TAN_SIGNIF_VALUE + "2";
    public static final String TAN_SIGNIF_SET_3 = TAN_SIGNIF_VALUE + "3";
    public static final String TAN_SIGNIF_SET_4 = TAN_SIGNIF_VALUE + "4";
    public static final String TAN_SIGNIF_SET_5 = TAN_SIGNIF_VALUE + "5";
    public static final String TAN_SIGNIF_SET_6 = TAN_SIGNIF_VALUE + "6";
    public static final String TAN_SIGNIF_SET_7 = TAN_SIGNIF_VALUE + "7";
    public static final String TAN_SIGNIF_SET_8 = TAN_SIGNIF_VALUE + "8";
    public static final String TAN_SIGNIF_SET_9 = TAN_SIGNIF_VALUE + "9";
    /**
     * The "1" key is a string prefix of the "10" key, so a startsWith test on
     * "action.signif.value.1" would also accept "action.signif.value.10"; only whole-string
     * comparison tells them apart.
     */
    public static final String TAN_SIGNIF_SET_10 = TAN_SIGNIF_VALUE + "10";
    // rel-est
    public static final String TAN_REL = "action.rel.";
    // rel-est
    public static final String TAN_REL_EST = TAN_REL + "est.";
    // rel-est
    public static final String TAN_REL_ESTABLISH = TAN_REL_EST + "-1";
    // rel-change
    public static final String TAN_REL_CHANGE = TAN_REL_EST + "-2";
    // rel-est
    public static final String TAN_REL_EST_HOW_TO = TAN_REL_EST + "-100";
    // graph-*
    public static final String TAN_GRAPH = "action.graph.";
    /**
     * Background-map keys nest under TAN_GRAPH through "bgmap.", giving
     * "action.graph.bgmap.select" and "action.graph.bgmap.remove".
     */
    public static final String TAN_GRAPH_BGMAP = TAN_GRAPH + "bgmap.";
    public static final String TAN_GRAPH_BGMAP_SELECT = TAN_GRAPH_BGMAP + "select";
    public static final String TAN_GRAPH_BGMAP_REMOVE = TAN_GRAPH_BGMAP + "remove";
    /**
     * TAN_DRAW_REL is only a prefix with a trailing dot; no key in this interface is built from
     * it.
     */
    public static final String TAN_DRAW_REL = "action.draw.rel.";
    /**
     * Show-relationship keys mix word suffixes with numeric ones: TAN_SHOW_REL_REQU is
     * "action.show.rel.1", up to TAN_SHOW_REL_AGGR at "action.show.rel.6".
     */
    public static final String TAN_SHOW_REL = "action.show.rel.";
    /**
     * TAN_SHOW_REL_CTRL, TAN_ZOOM_CTRL, TAN_LAYOUT_CTRL and TAN_COND_SHOW_CTRL all use the "ctrl"
     * suffix, so these four keys differ only by their group prefix.
     */
    public static final String TAN_SHOW_REL_CTRL = TAN_SHOW_REL + "ctrl";
    public static final String TAN_SHOW_REL_GROUP = TAN_SHOW_REL + "group";
    public static final String TAN_SHOW_REL_FUNC = TAN_SHOW_REL + "function";
    public static final String TAN_SHOW_REL_GNRL = TAN_SHOW_REL + "general";
    public static final String TAN_SHOW_REL_REQU = TAN_SHOW_REL + "1";
    public static final String TAN_SHOW_REL_PRED = TAN_SHOW_REL + "2";
    public static final String TAN_SHOW_REL_BOUN = TAN_SHOW_REL + "3";
    public static final String TAN_SHOW_REL_DEPE = TAN_SHOW_REL + "4";
    public static final String TAN_SHOW_REL_CONT = TAN_SHOW_REL + "5";
    public static final String TAN_SHOW_REL_AGGR = TAN_SHOW_REL + "6";
    /**
     * The "allp", "alln", "allr" and "none" variants use word suffixes, so none of them equals a
     * numbered relationship key.
     */
    public static final String TAN_SHOW_REL_ALLP = TAN_SHOW_REL + "allp";
    public static final String TAN_SHOW_REL_ALLN = TAN_SHOW_REL + "alln";
    public static final String TAN_SHOW_REL_ALLR = TAN_SHOW_REL + "allr";
    public static final String TAN_SHOW_REL_NONE = TAN_SHOW_REL + "none";
    /**
     * Condition keys form two groups, TAN_COND_SHOW and TAN_COND_SET, each with one entry per
     * listed NodeSeverity value plus a "ctrl" or reset entry.
     */
    public static final String TAN_COND = "action.cond.";
    public static final String TAN_COND_SHOW = TAN_COND + "show.";
    public static final String TAN_COND_SHOW_CTRL = TAN_COND_SHOW + "ctrl";
    /**
     * The suffix is the severity's enum ordinal, so each key follows the declaration order of
     * DefaultTopoNodeUI.NodeSeverity; reordering or inserting constants there changes these
     * strings and the resource tags they select. Because ordinal() is a method call, these fields
     * are not compile-time constants, cannot be switch case labels, and are assigned when the
     * interface is initialized.
     */
    public static final String TAN_COND_SHOW_NORM = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.NORMAL.ordinal();
    public static final String TAN_COND_SHOW_SIGN = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.SIGNALED.ordinal();
    public static final String TAN_COND_SHOW_MAJR = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.MAJOR.ordinal();
    public static final String TAN_COND_SHOW_CRIT = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.CRITICAL.ordinal();
    public static final String TAN_COND_SHOW_DOWN = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.DOWN.ordinal();
    public static final String TAN_COND_SHOW_UNKN = TAN_COND_SHOW + DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal();
    public static final String TAN_COND_SET = TAN_COND + "set.";
    /**
     * "-1" can never be produced by an ordinal, since ordinals start at 0, so the reset key never
     * equals a severity key.
     */
    public static final String TAN_COND_SET_RESET = TAN_COND_SET + "-1";
    /**
     * Uses the same ordinal scheme as the show keys, so the show key and the set key for one
     * severity end in the same number.
     */
    public static final String TAN_COND_SET_NORM = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.NORMAL.ordinal();
    public static final String TAN_COND_SET_SIGN = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.SIGNALED.ordinal();
    public static final String TAN_COND_SET_MAJR = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.MAJOR.ordinal();
    public static final String TAN_COND_SET_CRIT = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.CRITICAL.ordinal();
    public static final String TAN_COND_SET_DOWN = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.DOWN.ordinal();
    public static final String TAN_COND_SET_UNKN = TAN_COND_SET + DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal();
    // debug-*
    public static final String TAN_DEBUG = "action.debug.";
    // debug-dump
    public static final String TAN_DEBUG_DUMP = TAN_DEBUG + "dump";
    // debug-test
    public static final String TAN_DEBUG_TEST = TAN_DEBUG + "test";
    // debug-ping
    public static final String TAN_DEBUG_PING = TAN_DEBUG + "ping";
    // csg-granularity
    public static final String TAN_GRANULARITY = "action.granul.";
    // csg-granularity-set
    public static final String TAN_GRANULARITY_SET = TAN_GRANULARITY + "set.";
    // csg-granularity-set-0
    public static final String TAN_GRANULARITY_SET_0 = TAN_GRANULARITY_SET + "0";
    // csg-granularity-set-1
    public static final String TAN_GRANULARITY_SET_1 = TAN_GRANULARITY_SET + "1";
    // csg-granularity-how-to
    public static final String TAN_GRANULARITY_HOW_TO = TAN_GRANULARITY_SET + "howto";
    // edit toolbar
    public static final String TAN_EDIT_TOOLBAR = "edit_toolbar";
    // edit-mode-related toolbar
    public static final String TAN_EMODE_TOOLBAR = "edit_mode_toolbar";
    // view & edit-mode-related toolbar
    public static final String TAN_VMODE_TOOLBAR = "view_edit_toolbar";
}
