package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;

/**
 * An action to display a text description of a rule, using the SHOW
 * editor action type.
 */
public class RuleShowAction extends RuleDetailAction {
	private static final long serialVersionUID = 320L;

	public RuleShowAction(RuleNode node, RulesTreeModel model, WindowBus bus) {
		super(node, model, bus, EditorAction.TYPE.SHOW);
	}

	/**
	 * Reuses the node, model and bus of any detail action, but the type is always SHOW.
	 */
	public RuleShowAction(RuleDetailAction detailAction) {
		super(detailAction.ruleNode, detailAction.rulesModel, detailAction.windowBus, EditorAction.TYPE.SHOW);
	}

	/**
	 * Rejects null and any object that is not a RuleShowAction before the inherited comparison
	 * runs.
	 */
	@Override
	public boolean equals(Object other) {
		if (false == other instanceof RuleShowAction) {
			return false;
		}
		return super.equals(other);
	}
}
