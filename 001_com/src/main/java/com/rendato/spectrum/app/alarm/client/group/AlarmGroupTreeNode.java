package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;

/**
 * This is a tree node in the AlarmGroupTree.
 */
public interface AlarmGroupTreeNode extends AttributeTreeNode
{
	/**
	 * Will return an attribute table model containing the status of the alarms associated with this tree node.
	 */
	public AttributeTableModel getAlarmTableModel();

	/**
	 * Will return the web status of this tree node, or null if it's not applicable.
	 */
	public Integer getWebStatus();

	/**
	 * Will return the domain status of this tree node, or null if it's not applicable.
	 */
	public Integer getDomainStatus();

}
