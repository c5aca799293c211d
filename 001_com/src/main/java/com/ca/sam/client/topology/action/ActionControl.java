package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Action control information class.
 */
public class ActionControl implements TopoActionNames {

	// menu/tool-bar control flags
	private static final int MASK_VISIBLE = 0x4;
	/**
	 * Each mask is a distinct bit, so flags combine with OR. For example, V | E | S = 0x4 + 0x8 +
	 * 0x10 = 0x1C.
	 */
	private static final int MASK_ENABLED = 0x8;
	private static final int MASK_SELECTED = 0x10;

	/**
	 * H and D are zero, so hidden and disabled mean the absence of a bit. An entry such as S alone
	 * is selected but hidden and disabled in that mode.
	 */
	private static final int H = 0;
	private static final int V = MASK_VISIBLE;
	private static final int E = MASK_ENABLED;
	private static final int D = 0;
	private static final int S = MASK_SELECTED;

	// @formatter:off
	// map of all the possible action information entries, keyed by action name
	private static final Map<String, ActionControl> s_actMap = new Hashtable<>();

	// set of all possible action information entries
	private static ActionControl[] s_actionControls = {

		// action name, then the flags for each work mode (VIEW, ADJUST, EDIT, TEMPL, TEST),
		// then an optional radio group name or toggle flag
		new ActionControl("action.tool.pan",      V | E,      V | E,      V | E,      V | E,      V | E,      "action.tool."),
		new ActionControl("action.tool.select",   V | E | S,      V | E | S,      V | E | S,      V | E | S,      V | E | S,      "action.tool."),
		new ActionControl("action.tool.izoom",    V | E,      V | E,      V | E,      V | E,      V | E,      "action.tool."),
		new ActionControl("action.tool.lnknav",   V | E,      V | E,      V | E,      V | E,      V | E,      "action.tool."),
		new ActionControl("action.tool.zoom",     V | E,      V | E,      V | E,      V | E,      V | E,      "action.tool."),
		new ActionControl("action.tool.edge", H, H, V | E, V | E, V),

		new ActionControl("action.mode.view",     V | E | S,      V | E,      H,      H,      H,      "action.mode."),
		new ActionControl("action.mode.ajst",   V | E,      V | E | S,      H,      H,      H,      "action.mode."),
		new ActionControl("action.edit.save_topo",   V,      V | E,      H,      H,      H),
		new ActionControl("action.mode.edit",     H,      H,      V | E | S,      V | E | S,      V | E,      "action.mode."),
		new ActionControl("action.mode.test",    H,      H,      V | E,      V | E,      V | E | S,      "action.mode."),

		new ActionControl("action.grid.", H, H, V | E, V | E, V),
		new ActionControl("action.grid.type.", H, H, V | E, V | E, V),
		new ActionControl("action.grid.type.none", S, S, V | E, V | E, H, "action.grid.type."),
		new ActionControl("action.grid.type.line", H, H, V | E, V | E, H, "action.grid.type."),
		new ActionControl("action.grid.type.point", H, H, V | E, V | E, H, "action.grid.type."),
		new ActionControl("action.grid.type.inv", H, H, V | E, V | E, H, "action.grid.type."),
		new ActionControl("action.grid.size.", H, H, V | E, V | E, V),
		new ActionControl("action.grid.size.5", H, H, V | E, V | E, H, "action.grid.size."),
		new ActionControl("action.grid.size.10", H, H, V | E, V | E, V | E, "action.grid.size."),
		new ActionControl("action.grid.size.15", H, H, V | E, V | E, V | E, "action.grid.size."),
		new ActionControl("action.grid.size.20", H, H, V | E, V | E, V | E, "action.grid.size."),

		new ActionControl("action.inspwin",  V | E,      V | E,      V | E,      V | E,      V,      true),
		new ActionControl("action.validate",	E,      E,      V | E,      V,       V),

		new ActionControl("action.edit.del_sel", H, H, V | E, V | E, V),
		new ActionControl("action.edit.del_nodes", H,      H,      V | E,      V | E,      V),
		new ActionControl("action.edit.del_edges", H,      H,      V | E,      V | E,      V),
		new ActionControl("action.edit.del_bends", V,      V | E,      V | E,      V | E,      V),
		new ActionControl("action.edit.del_bends-noq", H,      H,      H,      H,      H), // never activated
		new ActionControl("action.edit.redo",     V | E,      V | E,      V | E,      V | E,      V | E),
		new ActionControl("action.edit.undo",     V | E,      V | E,      V | E,      V | E,      V | E),

		new ActionControl("action.cplx.", V | E, V | E, V | E, H, H),
		new ActionControl("action.cplx.lo", V | E | S, V | E | S, H, H, H, "action.cplx."),
		new ActionControl("action.cplx.hi", V | E, V | E, V | E | S, S, S, "action.cplx."),
		new ActionControl("action.cplx.lb", V | E, V | E, V | E, S, S, "action.cplx."),
		new ActionControl("action.cplx.ts", H, H, H, H, E, "action.cplx."),
		
		new ActionControl("action.verify.", V | E, V, H, H, H),
		new ActionControl("action.verify.test", V | E, V, H, H, H),
		new ActionControl("action.verify.refr", V | E, V, H, H, H),
		new ActionControl("action.verify.force", V | E, V, H, H, H),
		
		new ActionControl("action.layout.ctrl", V | E, V | E, V | E, V | E, V | E),
		new ActionControl("action.layout.circ", V | E, V | E, V | E, V | E, V | E, "action.layout.ctrl"),
		new ActionControl("action.layout.hier", V | E, V | E, V | E, V | E, V | E, "action.layout.ctrl"),
		new ActionControl("action.layout.orth", V | E, V | E, V | E, V | E, V | E, "action.layout.ctrl"),
		new ActionControl("action.layout.symm", V | E, V | E, V | E, V | E, V | E, "action.layout.ctrl"),
		new ActionControl("action.layout.grid", V | E, V | E, V | E, V | E, V | E, "action.layout.ctrl"),

    	new ActionControl("action.verify.refr", V | E, V | E, H, H, H),
    	new ActionControl("action.lists",     V | E,      V | E,      V | E | S,      V | E | S,      V | E | S,      true),
    	new ActionControl("action.spot",   V | E | S,      V | E,      H,      H,      H,      true),

    	new ActionControl("action.cond.", V | E, V | E, V, V, V | E),
    	new ActionControl("action.cond.show.", V | E, V | E, V, V, V | E),
    	new ActionControl("action.cond.show.ctrl", V | E, V | E, H, V, V | E),
    	new ActionControl(TAN_COND_SHOW_NORM, V | E | S, V | E | S, V | S, V | S, V | E | S, "action.cond.show.ctrl"),
    	new ActionControl(TAN_COND_SHOW_SIGN, V | E, V | E, V, V, V | E, "action.cond.show.ctrl"),
    	new ActionControl(TAN_COND_SHOW_MAJR, V | E, V | E, V, V, V | E, "action.cond.show.ctrl"),
    	new ActionControl(TAN_COND_SHOW_CRIT, V | E, V | E, V, V, V | E, "action.cond.show.ctrl"),
    	new ActionControl(TAN_COND_SHOW_DOWN, V | E, V | E, V, V, V | E, "action.cond.show.ctrl"),
    	new ActionControl(TAN_COND_SHOW_UNKN, V | E, V | E, V, V, V | E, "action.cond.show.ctrl"),

    	new ActionControl("action.show.rel.ctrl", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.show.rel.group", H, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.alln", H, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.allp", H, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.function", H, H, V | E, V | E, V | E),
    	new ActionControl("action.show.rel.6", V | E, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.3", V | E, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.5", H, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.4", V | E, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.2", H, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.1", V | E, H, V | E, V | E, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.general", H, H, V | E, V | E, V | E),
    	new ActionControl("action.show.rel.allr", V | E | S, V | E | S, V | E | S, V | E | S, V | E, "action.show.rel.ctrl"),
    	new ActionControl("action.show.rel.none", V | E, V | E, V | E, V | E, V | E, "action.show.rel.ctrl"),

    	new ActionControl("action.zoom.ctrl", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.fit", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.autofit", V | E, V | E, V | E, V | E, V | E, true),            // Auto zoom-to-content
    	new ActionControl("action.zoom.autoctr", V | E | S, V | E, V | E | S, V | E | S, V | E, true),         // Auto center-over-selection
    	new ActionControl("action.zoom.percent.200", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.150", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.100", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.75", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.66", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.50", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.33", V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.zoom.percent.25", V | E, V | E, V | E, V | E, V | E),

    	new ActionControl("action.overwin",    V | E, V | E, V | E, V | E, V | E, true),
    	new ActionControl("action.layout.mode.", H, H, V | E, V | E, V | E),
    	new ActionControl("action.layout.mode.auto", H, H, V | E, V | E, V | E, "action.layout.mode."),
    	new ActionControl("action.layout.mode.incr", H, H, V | E, V | E, V | E, "action.layout.mode."),
    	new ActionControl("action.layout.mode.manu", H, H, V | E | S, V | E | S, V | E | S, "action.layout.mode."),
    	
    	new ActionControl("action.layout.use_bends", H,      H,      V | E,      V | E,      H,      true),

    	new ActionControl("action.fold.",    V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.fold.howto",  V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.fold.hide",  V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.fold.unhide",  V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.fold.unhinc",  V | E, V | E, V | E, V | E, V | E),
    	new ActionControl("action.fold.unhall",  V | E, V | E, V | E, V | E, V | E),

    	new ActionControl("action.graph.bgmap.",    H, V | E, V | E, H, H),
    	new ActionControl("action.graph.bgmap.select",    H, V | E, V | E, H, H),
    	new ActionControl("action.graph.bgmap.remove", H, V | E, V | E, H, H),
    	
    	new ActionControl("action.policy.sub.", H,    H,      V | E,      H,      H),
    	
    	new ActionControl("action.policy.", H,    H,      V | E,      H,      H),
    	new ActionControl("action.policy.howto",     H,    H,      V | E,      H,      H),
    	new ActionControl("action.policy.edit",      H,    H,      V | E,      H,      H),
    	new ActionControl("action.policy.delete",    H,    H,      V | E,      H,      H),
  
    	new ActionControl("action.policyop.", H,    H,      V | E,      H,      H),
    	new ActionControl("action.policyop.howto",     H,    H,      V | E,      H,      H),
    	new ActionControl("action.policyop.edit",      H,    H,      V | E,      H,      H),
    	new ActionControl("action.policyop.delete",    H,    H,      V | E,      H,      H),

    	new ActionControl("action.group.",           H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.group.howto",      H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.group.cre",        H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.group.del",        H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.group.add",        H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.group.mov",        H,    H,      V | E,      V | E,      H),
    	
    	new ActionControl("action.signif.", H,    H,      V | E,      H,      H),
    	new ActionControl("action.signif.value.-100",     H,    H,      V | E,      H,      H),
    	new ActionControl("action.signif.value.0",     H,    H,      V | E,      H,      H),
    	new ActionControl("action.signif.value.-1",     H,    H,      V | E,      H,      H),
    	new ActionControl("action.signif.value.1",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.2",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.3",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.4",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.5",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.6",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.7",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.8",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.9",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	new ActionControl("action.signif.value.10",     H,    H,      V | E,      H,      H, "action.signif.value.0"),
    	
    	new ActionControl("action.granul.",          H,    H,      V | E,      H,      H),
    	new ActionControl("action.granul.set.",        H,    H,      V | E,      H,      H),
    	new ActionControl("action.granul.set.howto",   H,    H,      V | E,      H,      H),
    	new ActionControl("action.granul.set.0",          H,    H,      V | E,      H,      H, "action.granul.set."),
    	new ActionControl("action.granul.set.1",          H,    H,      V | E,      H,      H, "action.granul.set."),
    	
    	new ActionControl("action.rel.est.-1",          H,    H,      V | E,      H,      H),
    	new ActionControl("action.rel.est.-2",          H,    H,      V | E,      H,      H),
    	new ActionControl("action.rel.est.-100",          H,    H,      V | E,      H,      H),
	
    	new ActionControl("action.tool.region",      V | E,    V | E,      V | E,      V | E,      V | E),

    	new ActionControl("action.edit.cancel",       H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.edit.new_serv",     H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.edit.save_serv",    H,    H,      V | E,      V | E,      H),
    	new ActionControl("action.edit.save_tmpl",    H,    H,      H,      V | E,      H),
    	
    	new ActionControl("action.layout.rout",       H,    H,      V | E,      V | E,      H),
    	
    	new ActionControl("action.cond.set.-1",     V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_NORM, V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_SIGN, V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_MAJR, V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_CRIT, V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_DOWN, V | E,    H,      H,      H,      V | E),
    	new ActionControl(TAN_COND_SET_UNKN, V | E,    H,      H,      H,      V | E),

    	new ActionControl("action.edit.nudge", H,    V | E,      V | E,      V | E,      H),

    	new ActionControl("action.debug.", V | E,      V | E,      V | E,      V | E,      V | E),
    	new ActionControl("action.debug.test", V | E,  V | E,      V | E,      V | E,      V | E),
    	new ActionControl("action.debug.dump", V | E,  V | E,      V | E,      V | E,      V | E),

    	new ActionControl("action.cond.show.", V | E,  V | E,      V,      V,      V | E),
    	new ActionControl("action.cond.set.", V | E,   V | E,      V,      V,      V | E),
    	new ActionControl("action.debug.ping",  V | E,      V | E,      V | E,      V | E,     V | E),
	};

	// set of the restricted access action information entries
	private static final ActionControl[] s_accessControls = {

		// action name, then the flags for each work mode (VIEW, ADJUST, EDIT, TEMPL, TEST)
		new ActionControl("edit_toolbar", H,      H,      V | E,      V | E,      V | E),
		new ActionControl("edit_mode_toolbar", H, H, H, H, H),
		new ActionControl("view_edit_toolbar", V | E, V | E, H, H, H),
    	new ActionControl("action.sync", H,    H,      H,      H,      H)
	};

	// add entries for all the relationship type-based actions

	static {

		// fetch the current relationship types
		TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
		// This runs during class initialization. An exception from the repository makes the class
		// fail with ExceptionInInitializerError.
		List<String> typeIDs = typeRepo.getUsmRelationshipTypeNames();
		List<ActionControl> acList = new ArrayList<>();

		// initialization of the ActionControl constant-variable array
		// must occur in a static block for the initialization to occur before 
		// any method is called that reads type entries from the array

		for (ActionControl ac : s_actionControls) {
			// The fixed entries are already in s_actMap through their constructors. They are
			// copied only so the rebuilt array still holds them.
			acList.add(ac);
		}

		for (String typeID : typeIDs) {
			int iRelatType = typeRepo.getRelationshipTypeID(typeID);
			// Only relationship type ids above 99 get actions. Types with ids of 99 or less
			// produce no entries.
			if (iRelatType <= 99) {
				continue;
			}
			// Drawing actions join the "action.tool." radio group, so they are exclusive with pan,
			// select and the other tools.
			acList.add(new ActionControl("action.draw.rel." + typeID,
				H, H, V | E, V | E, V,
				"action.tool."));
			// Establish actions carry no radio group and are shown only in EDIT mode.
			acList.add(new ActionControl("action.rel.est." + typeID,
				H, H, V | E, H, H));
		}

		// promote collected set to constant array 

		s_actionControls = acList.toArray(new ActionControl[0]);
	}

	// @formatter:on

	/*
	 * Enumeration referring to the main work modes applicable to the
	 * topology-chart. the values to the elements of this enumeration map
	 * directly onto the indexing values for the action vectors.
	 */
	public enum WorkMode {
		/**
		 * Ordinals index the flag columns of every table entry. Reordering these values changes
		 * which column applies to which mode.
		 */
		VIEW,
		ADJUST,
		EDIT,
		TEMPL,
		TEST
	}

	/**
	 * Fetches the action information entry with the specified action name from
	 * the map of all defined action information entries.
	 * 
	 * @param actionName
	 *            name of the action.
	 * @return the action information block for <i>actionName</i>, or
	 *         <i>null</i> if <i>actionName</i> has no block in the map of
	 *         global action information entries.
	 */
	public static ActionControl getInfo(String actionName) {
		// Hashtable rejects null keys, so a null name throws NullPointerException rather than
		// returning null.
		return s_actMap.get(actionName);
	}
	
	public static Set<String> getActionNames() {
		// This is a live view of the map. Names registered later through the public constructor
		// appear in it, and removing a name here removes its master entry.
		return s_actMap.keySet();
	}

	// class member data

	ActionControlInfo m_info;
	/**
	 * Holds one flag word per WorkMode, indexed by ordinal.
	 */
	private int[] m_stateCtrlFlags;
	/**
	 * Set at runtime through setRadioGroup. While it is null, selecting does not affect other
	 * members of the group.
	 */
	private RadioGroup m_radioGroup;

	/**
	 * Private constructor for constant entries. this constructor is used to
	 * create the master list of constant default control information for the
	 * application. the constructor automatically adds each entry into the
	 * global action/control entry map.
	 * 
	 * @param actionName
	 *            action name.
	 * @param actionParams
	 *            list of control attributes.
	 */
	private ActionControl(String actionName, Object ... actionParams) {

		// Each call registers itself in s_actMap under its name, so s_actMap must be declared
		// above the tables. Static fields initialize in textual order, and otherwise the map would
		// still be null here. A later entry with the same name replaces the earlier one in the
		// map, while the array keeps both.
		m_info = new ActionControlInfo(actionName);
		m_stateCtrlFlags = new int[WorkMode.values().length];

		int nParams = actionParams.length;
		int iParam;
		// Leading Integer arguments fill the work-mode columns in order. The first String or
		// Boolean ends them, so ("x", V, "grp") gives VIEW = V, and later columns take the default
		// below.
		for (iParam = 0; iParam < m_stateCtrlFlags.length && // within limits, and
				iParam < nParams && // paramaters exist, and
				false != (actionParams[iParam] instanceof Integer); // is a control-flag int
				iParam++) {
			m_stateCtrlFlags[iParam] = (Integer) actionParams[iParam];
		}

		// default remaining flag values to visible and enabled
		while (iParam < m_stateCtrlFlags.length) {
			// Modes not given default to V | E (0xC). If WorkMode gains a value, every table entry
			// with five flags gets V | E for the new column.
			m_stateCtrlFlags[iParam++] = V | E;
		}

		// process next parameter. could be either a radio-group specification or a toggle flag
		if (iParam < nParams) {
			// Only one argument after the flags is examined. A String names the radio group and a
			// Boolean sets the toggle. A sixth Integer, or anything after this one, is ignored.
			if (actionParams[iParam] instanceof String) {
				m_info.setRadioGroup((String) actionParams[iParam]);
				iParam++;
			} else if (actionParams[iParam] instanceof Boolean) {
				m_info.setToggle((Boolean) actionParams[iParam]);
				iParam++;
			}
		}

		// add this action control info to the master entry map
		s_actMap.put(m_info.getName(), this);
	}

	/**
	 * Default public constructor.
	 * 
	 * makes a copy of the action control image in the global map table of
	 * action controls for the specified action.
	 * 
	 * @param actionName
	 *            action name.
	 */
	public ActionControl(String actionName) {

		// An unknown name creates and registers a new all-visible, all-enabled master. A second
		// lookup then finds it, so the debug message appears only once per name.
		ActionControl ac = getInfo(actionName);
		if (null == ac) {
			ac = new ActionControl(actionName,
				V | E, V | E, V | E, V | E, V | E);
			if (DebugHelper.isChartDebugOn()) {
				DebugLog.log( "ActionControl: missing entry for: " + actionName);
			}
		}

		// The info object is shared with the master, not copied. Its radio group name and toggle
		// flag are common to every copy.
		m_info = ac.m_info;
		// Flags are copied into a fresh array, so changes to this instance never alter the master
		// entry. The runtime radio group is not copied and starts null.
		m_stateCtrlFlags = new int[WorkMode.values().length];
		for (int iFlag = 0; iFlag < m_stateCtrlFlags.length; iFlag++) {
			m_stateCtrlFlags[iFlag] = ac.m_stateCtrlFlags[iFlag];
		}
	}

	/**
	 * Clears the information entries.
	 */
	public void clear() {
		// The flags are left as they were. After this, getActionName, isRadio, isToggle,
		// getRadioGroupName and setEnabled throw NullPointerException, since m_info is null.
		m_info = null;
		m_radioGroup = null;
	}

	/**
	 * Fetches the action name.
	 * 
	 * @return the action name.
	 */
	public String getActionName() {
		return m_info.getName();
	}

	/**
	 * return true if this is a radio action.
	 * 
	 * @return true if this is a radio action.
	 */
	public boolean isRadio() {
		// An action counts as radio only when its group name has at least one character.
		return m_info.getRadioGroup().length() > 0;
	}

	/**
	 * Fetches the action radio-group/bar name.
	 * 
	 * @return the action radio-group/bar name.
	 */
	public String getRadioGroupName() {
		return m_info.getRadioGroup();
	}

	/**
	 * Sets the runtime radio-group/bar.
	 * 
	 * @param rg
	 *            radio-group/bar.
	 */
	public void setRadioGroup(RadioGroup rg) {
		m_radioGroup = rg;
	}

	/**
	 * Fetches the runtime radio-group/bar.
	 * 
	 * @return the runtime radio-group/bar.
	 */
	public RadioGroup getRadioGroup() {
		return m_radioGroup;
	}

	/**
	 * Fetches the toggle mode.
	 * 
	 * @return the toggle flag.
	 */
	public boolean isToggle() {
		return m_info.isToggle();
	}

	/**
	 * Checks the visibility of the control for the workmode of the specified
	 * chart.
	 * 
	 * @param chart
	 *            candidate chart view.
	 * @return visibility flag for <i>chart</i>.
	 */
	public boolean isVisible(TopoChart chart) {
		// Relies on the chart's work mode ordinal matching the table column order.
		return isVisible(chart.getGraph().getWorkMode().ordinal());
	}

	/**
	 * Checks the visibility of the control for a desired workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @return <i>true</i> if the control is visible in the desired workmode.
	 */
	public boolean isVisible(int iState) {
		// iState must be a WorkMode ordinal, 0 to 4; other values throw
		// ArrayIndexOutOfBoundsException.
		return 0 != (m_stateCtrlFlags[iState] & ActionControl.MASK_VISIBLE);
	}

	/**
	 * Sets the control to visible or hidden for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 * @param bVisible
	 *            desired visibility
	 */
	public void setVisible(int iState, boolean bVisible) {
		if (bVisible) {
			setVisible(iState);
		} else {
			setHidden(iState);
		}
	}

	/**
	 * Sets the control to visible for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setVisible(int iState) {
		// Unlike enabling, showing and hiding do not consult the master entry.
		m_stateCtrlFlags[iState] |= ActionControl.MASK_VISIBLE;
	}

	/**
	 * Checks the visibility of the control for a desired workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @return <i>true</i> if the control is hidden in the desired workmode.
	 */
	public boolean isHidden(int iState) {
		return !isVisible(iState);
	}

	/**
	 * Sets the control to hidden for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setHidden(int iState) {
		m_stateCtrlFlags[iState] &= ~ActionControl.MASK_VISIBLE;
	}

	/**
	 * Checks the enability of the control for a desired workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @return <i>true</i> if the control is enabled in the desired workmode.
	 */
	public boolean isEnabled(int iState) {
		return 0 != (m_stateCtrlFlags[iState] & ActionControl.MASK_ENABLED);
	}

	/**
	 * Sets the control to enabled for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setEnabled(int iState) {
		// only enable if the master entry allows it in this workmode
		ActionControl masterInfo = getInfo(getActionName());
		// Enabling is limited by the master entry, which always exists for copies made by the
		// public constructor. Called on a master itself, masterInfo is this. Once a master has
		// been disabled, neither it nor any copy can be enabled again.
		if (masterInfo.isEnabled(iState)) {
			m_stateCtrlFlags[iState] |= ActionControl.MASK_ENABLED;
		}
	}

	/**
	 * Checks the enability of the control for a desired workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @return <i>true</i> if the control is disabled in the desired workmode.
	 */
	public boolean isDisabled(int iState) {
		return !isEnabled(iState);
	}

	/**
	 * Sets the control to disabled for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setDisabled(int iState) {
		m_stateCtrlFlags[iState] &= ~ActionControl.MASK_ENABLED;
	}

	/**
	 * Checks the selection state of the control for a desired workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @return <i>true</i> if the control is selected in the desired workmode.
	 */
	public boolean isSelected(int iState) {
		return 0 != (m_stateCtrlFlags[iState] & ActionControl.MASK_SELECTED);
	}

	/**
	 * Sets the control to selected for the specified workmode
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setIsSelected(int iState) {
		// The bit is set before the runtime group, when one is attached, is told of the selection.
		// Without a group, only this control's bit changes.
		m_stateCtrlFlags[iState] |= ActionControl.MASK_SELECTED;
		if (null != m_radioGroup) {
			m_radioGroup.select(this, iState);
		}
	}

	/**
	 * Sets the control to not selected for the specified workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 */
	public void setNotSelected(int iState) {
		m_stateCtrlFlags[iState] &= ~ActionControl.MASK_SELECTED;
	}

	/**
	 * Sets the selection state of the control for the specified workmode.
	 * 
	 * @param iState
	 *            desired workmode.
	 * @param bSelected
	 *            desired selection state
	 */
	public void setSelected(int iState, boolean bSelected) {
		// Deselecting never notifies the radio group; only selecting does.
		if (bSelected) {
			setIsSelected(iState);
		} else {
			setNotSelected(iState);
		}
	}
}
