package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.ClientDrlRules;

import javax.swing.SwingUtilities;

/**
 * Fetches and loads up to date rules data as a thread task.
 */
class RulesDataFetchTask implements ThreadTask {
	/**
	 * Package-private fields, read later by the runnable posted to the event thread.
	 */
	long domainID;
	String tenant;
	RulesTreeModel treeModel;
	WindowBus windowBus;

	public RulesDataFetchTask(long domainID, String tenant, RulesTreeModel treeModel, WindowBus bus) {
		super();
		this.domainID = domainID;
		this.tenant = tenant;
		this.treeModel = treeModel;
		this.windowBus = bus;
	}

	@Override
	public String getName() {
		return RulesDataFetchTask.class.getSimpleName();
	}

	@Override
	/**
	 * Requests the latest rules data and loads it onto the RulesTreeModel
	 * using the EDT.
	 */
	public void performTask() {
		// Runs on the task thread. The network request is made here, and only the model and bus
		// updates move to the event thread.
		SDDebug.log("Requesting SDRules data.");
		try {
			// Make the Rules Data request
			final MutableInt status = new MutableInt(0);
			GenericRequest genReq = new GenericRequest("topo/getServDiscRules", domainID, new RulesRequest(tenant,
					Boolean.valueOf(false)));
			final RulesResponse rulesResp = (RulesResponse) HttpUtils.getObject(genReq, status, true);
			// A null response, or one without DRL rules, is only logged; the model is not reloaded
			// in that case.
			if (null != rulesResp && null != rulesResp.getRulesDRL()) {
				final ClientDrlRules f_rules = rulesResp.getRulesDRL();
				if (SDDebug.debugOn()) {
					SDDebug.log("SDRules data received:\n" + f_rules.toString() + "\n");
				}
				final Object schedInfo = null;
				// Model loading and bus broadcasts are Swing work, so they are posted to the event
				// dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							RulesVersionInfo version = rulesResp.getVersionInfo();
							treeModel.loadRules(domainID, f_rules, version, schedInfo);
							// Broadcasts follow the load in a fixed order: version, then schedule
							// info, then rules XML.
							windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", new RuleInfoAction(
									windowBus, version)));
							windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", new RuleInfoAction(
									windowBus, schedInfo)));
							windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", new RuleInfoAction(
									windowBus, rulesResp.getRulesXML())));
						} catch (Exception ex) {
							ErrorLog.logExceptionWithStack(ex);
						}
					}
				});
			} else {
				// Log the error and forget this sync request.
				ErrorLog.log("Could not get results SDRules data. error=" + HttpUtils.getErrorText(status));

			}
		} catch (Throwable e) {
			// Any throwable from the request is logged, then the model is loaded with nulls on
			// the event dispatch thread.
			ErrorLog.logException("RulesDataFetchTask failed", e, true);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					treeModel.loadRules(domainID, null, null, null);
				}
			});
		}
	}
}
