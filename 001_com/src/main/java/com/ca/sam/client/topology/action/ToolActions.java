/*
 * Actions that switch the graph canvas's active interaction tool. addActions creates one action
 * for each ToolActionInit in s_tools. The constructor resolves the named static factory on
 * TSViewingToolHelper once by reflection, and doAction only invokes it with the canvas's tool
 * manager and activates the returned tool. s_toolActions is a separate name list that a static
 * initializer extends with one draw command per relationship type whose ID is above 99;
 * getActionNames exposes it.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.interactive.swing.viewing.tool.TSViewingToolHelper;
import com.tomsawyer.interactive.tool.TSTool;
import com.tomsawyer.interactive.tool.TSToolManager;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ToolActions extends TopoAction implements TopoActionNames,
		ActionGroup {
	private static final long serialVersionUID = 1L;

	public enum ToolType {
		EDG, IZM, LNV, MZM, RGN, SEL, PAN;
	}

	/**
	 * Its order differs from s_tools, and the static block replaces it at class initialization.
	 */
	private static String[] s_toolActions = { "action.tool.edge",
			"action.tool.izoom", "action.tool.lnknav", "action.tool.zoom",
			"action.tool.pan", "action.tool.region", "action.tool.select" };

	/**
	 * The edge tool has no factory name, so its m_getToolMethod stays null and doAction does
	 * nothing for it.
	 */
	static final ToolActionInit[] s_tools = {
			new ToolActionInit(ToolType.EDG, "action.tool.edge", null,
					TopoResources.IS_EDGE_TOOL.getIcon()),
			new ToolActionInit(ToolType.IZM, "action.tool.izoom",
					"getInteractiveZoomTool",
					TopoResources.IS_IZOOM.getIcon()),
			new ToolActionInit(ToolType.LNV, "action.tool.lnknav", "getLinkNavigationTool",
					TopoResources.IS_LINK_NAV.getIcon()),
			new ToolActionInit(ToolType.MZM, "action.tool.zoom", "getZoomTool",
					TopoResources.IS_MARQ_ZOOM.getIcon()),
			new ToolActionInit(ToolType.PAN, "action.tool.pan", "getPanTool",
					TopoResources.IS_PAN_VIEW.getIcon()),
			new ToolActionInit(ToolType.RGN, "action.tool.region", "getSelectRegionTool",
					TopoResources.ICON_TOOL_REGION),
			new ToolActionInit(ToolType.SEL, "action.tool.select", "getSelectTool",
					TopoResources.IS_SELECT.getIcon()) };

	ToolType m_type;
	Method m_getToolMethod;

	// append a draw action for every relationship type above 99
	static {
		// Runs once when the class initializes and queries the default type repository.
		TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
		List<String> typeIDs = typeRepo.getUsmRelationshipTypeNames();
		List<String> toolActionList = new ArrayList<String>();
		for (String ta : s_toolActions) {
			toolActionList.add(ta);
		}
		for (String typeID : typeIDs) {
			int iRelatType = typeRepo.getRelationshipTypeID(typeID);
			// A type whose ID is 100 or more adds action.draw.rel. followed by its type name;
			// lower IDs are skipped.
			if (iRelatType <= 99) {
				continue;
			}
			toolActionList.add("action.draw.rel." + typeID);
		}
		// getActionNames returns this array itself, so every caller shares the same instance.
		s_toolActions = toolActionList.toArray(new String[0]);
	}

	public static void addActions(GraphActionAdapter adapter) {
		TopoChart chart = adapter.getChart();
		for (ToolActionInit ini : s_tools) {
			adapter.addAction(new ToolActions(chart, ini));
		}
	}

	public static String[] getActionNames() {
		return s_toolActions;
	}

	private ToolActions(TopoChart chart, ToolActionInit init) {
		super(chart, init.m_action, init.m_icon);
		m_type = init.m_type;
		try {
			// The lookup needs a public method taking a TSToolManager; a failure is only logged,
			// and doAction then does nothing.
			if (null != init.m_getMethodName) {
				m_getToolMethod = TSViewingToolHelper.class.getMethod(
						init.m_getMethodName,
						new Class[] { TSToolManager.class });
			}
		} catch (Exception ex) {
			ErrorLog.log(ex.toString());
		}
	}

	@Override
	public boolean canTry() {
		boolean bCanTry = true;
		ActionContext context = m_chart.getActionContext();
		String cmd = getCommand();
		DefaultTopoGraph graph;
		// Without an action context, the chart's own graph is checked.
		if (null == context) {
			graph = m_chart.getGraph();
		} else {
			graph = context.getGraph();
		}
		// Only link navigation is gated; every other tool is always enabled.
		if ("action.tool.lnknav".equals(cmd)) {
			bCanTry = canNavigateLinks(graph);
		}
		return bCanTry;
	}

	private static boolean canNavigateLinks(DefaultTopoGraph graph) {
		// Needs at least one visible edge, so a graph with no edges disables link navigation.
		List<DefaultTopoEdge> edges = graph.edges();
		for (DefaultTopoEdge edge : edges) {
			if (edge.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AdjustHint doAction(ActionEvent event) {
		try {
			if (null != m_getToolMethod) {
				TSToolManager toolManager = m_chart.getCanvas()
						.getToolManager();
				// The null receiver requires the resolved method to be static; a null tool leaves
				// the active tool unchanged.
				TSTool tsTool = (TSTool) m_getToolMethod.invoke(null,
						new Object[] { toolManager });
				if (null != tsTool) {
					toolManager.setActiveTool(tsTool);
				}
			}
		} catch (Throwable th) {
			// Any failure is logged, and the action still returns HINT_NONE.
			ErrorLog.log(th.toString());
		}
		return AdjustHint.HINT_NONE;
	}
}
