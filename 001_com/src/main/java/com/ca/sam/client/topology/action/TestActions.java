/*
 * Debug action registered under action.debug.test that dispatches by reflection to a public
 * debugTest_N method chosen by the fixed iTest value, currently 15. debugTest_15 works on the node
 * under a click: it finds the service properties entry for the service of the node's first edge
 * and toggles its low-fidelity impact. It then writes the full properties list back through the
 * model repository.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.common.ServiceProperties;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TestActions extends TopoAction implements TopoActionNames,
		ActionGroup {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept only for this action's lifetime and released in dispose.
	 */
	GraphActionAdapter m_adapter;

	public static void addActions(GraphActionAdapter adapter) {
		adapter.addAction(new TestActions(adapter));
	}

	private TestActions(GraphActionAdapter adapter) {
		super(adapter.getChart(), "action.debug.test", null);
		m_adapter = adapter;
	}

	@Override
	public void dispose() {
		m_adapter = null;
		super.dispose();
	}

	@Override
	public AdjustHint doAction(ActionEvent event) {
		int iTest = 15;
		try {
			// Every case from 0 to 15 falls through to the same lookup. getMethod throws
			// NoSuchMethodException when no public debugTest_N taking an ActionEvent exists, and
			// the catch below logs it.
			switch (iTest) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15: {
				Method testMethod = TestActions.class.getMethod("debugTest_"
						+ iTest, ActionEvent.class);
				testMethod.invoke(this, event);
			}
				break;
			}
		} catch (Throwable disregard) {
			// Any Throwable, including exceptions from the invoked method, is logged with the test
			// ID, and the action still returns HINT_NOOP.
			ErrorLog.log("Test failure. ID=" + iTest + "\n" + disregard
					.toString());
		}
		return AdjustHint.HINT_NOOP;
	}

	public void debugTest_15(ActionEvent event) throws Throwable {
		ModelRepository modelRepo = (ModelRepository) ContextFactory
				.getContextObject("com.rendato.topo.ModelRepository", "global",
						new ClientApplicationContext());
		ActionContext ac = m_chart.getActionContext();
		// The cast to ClickContext below depends on this check.
		if (false == ac.isClickContext()) {
			return;
		}
		ClickContext cc = (ClickContext) ac;
		DefaultTopoNode targetNode = cc.getOverNode();

		long targetCiID = targetNode.getCiID();
		// CI IDs below 1 are skipped, so no model is fetched for them.
		if (targetCiID < 1L) {
			return;
		}

		CsModelHandle mh = new CsModelHandle(targetCiID);
		int[] attrIDs = { AttributeID.SERVICE_PROPERTIES };
		Model model = modelRepo.getModel(mh, attrIDs, null);
		// The first fetched attribute is used as the mutable properties list that is written back.
		ArrayList<ServiceProperties> propList = (ArrayList) model.getAt(0);
		DefaultTopoGraph graph = ac.getGraph();
		List<DefaultTopoEdge> edges = graph.getEdgesForNode(targetCiID, false,
				false);
		if (edges.size() < 1) {
			return;
		}

		// Only the first edge's service is considered.
		long lServiceID = edges.get(0).getEdgeData().getAssociation()
				.getServiceCIID();
		ServiceProperties svcProperties = null;
		for (ServiceProperties props : propList) {
			if (props.getServiceCIID() == lServiceID) {
				svcProperties = props;
				break;
			}
		}
		if (null == svcProperties) {
			// With no entry for that service, a new one is appended so that the toggle below has a
			// target.
			svcProperties = new ServiceProperties(lServiceID);
			propList.add(svcProperties);
		}
		// 1 or more becomes 0; null or below 1 becomes 1.
		Integer loFiImpact = (Integer) svcProperties.getLowFidelityImpact();
		if ((null != loFiImpact) && (loFiImpact.intValue() >= 1)) {
			svcProperties.setLowFidelityImpact(0);
		} else {
			svcProperties.setLowFidelityImpact(1);
		}
		modelRepo.writeModel(mh, AttributeID.SERVICE_PROPERTIES,
				propList, new dummyListenerMR());
	}
}
