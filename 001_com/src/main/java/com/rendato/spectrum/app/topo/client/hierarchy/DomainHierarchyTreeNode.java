package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyDomain;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.FilterTableManager;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.expression.EqualsNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParsePosition;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

/**
 * Represents domains in the hierarchy tree.
 */
public class DomainHierarchyTreeNode extends AbstractAlarmGroupTreeNode {

	private static final long serialVersionUID = 1L;

	// filter selecting the alarms of this domain
	private ExpressionNode filter;

	/**
	 * Construct this node using HierarchyDomain.
	 * 
	 * @param domain
	 *            the domain object this alarm group is created for
	 * @param parentAlarmTableModel
	 *            Parent table model
	 * @param attrColMap
	 *            attribute column map to be used
	 * @param parseContext
	 *            parse context
	 * @param position
	 *            parse position
	 * @param mappedTreeModel
	 *            tree model
	 */
	public DomainHierarchyTreeNode(HierarchyDomain domain, AttributeTableModel parentAlarmTableModel,
			AttributeColumnMap attrColMap, TableModelParseContext parseContext, ParsePosition position,
			MappedTreeModel mappedTreeModel) {
		// The parent alarm model is wrapped in a FilterTableManager so that setFilter below can
		// narrow it to this domain. setFilter casts the table model to that type.
		super(new Long(domain.domainID), new FilterTableManager(parentAlarmTableModel, new ClientTableModelRenderContext()), attrColMap,
				mappedTreeModel);

		// figure out the name
		if (domain.domainName == null) {
			// A null name is replaced in the caller's HierarchyDomain object itself, so the
			// fallback text stays on the domain after this node is built.
			domain.domainName = ResourceManager.getString(DomainHierarchyTreeNode.class.getName() + ".UNKNOWN", //$NON-NLS-1$
					LocaleManager.getApplicationLocale());
		}

		// set the name, label and domain id
		setAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME), domain.domainName + " (0x" //$NON-NLS-1$
				+ Long.toHexString(domain.domainID) + ")"); //$NON-NLS-1$
		// The column set just above holds the name plus the id in hex. For example, name "Core"
		// and id 255 give "Core (0xff)", and a negative id prints as sixteen hex digits.
		setAt(attrColumnMap.getColumnIndex(AttributeID.DOMAIN_NAME), domain.domainName);
		// Column 76204 holds the id as a Long, and the filter below compares attribute 76204.
		setAt(attrColumnMap.getColumnIndex(AttributeID.DOMAIN_ID), new Long(domain.domainID));

		try {
			// The filter is attribute 76204 equal to this node's user object, which is the domain
			// id given to super. Any Throwable from building it is logged, and the node is kept
			// with no filter.
			ExpressionNode myDomainNode = parseContext.generatePrimitiveNode(getUserObject());
			ExpressionNode getDomainMN = parseContext.generateAttrLongNode(AttributeID.DOMAIN_ID, position);

			ExpressionNode tempFilter = new EqualsNode(getDomainMN, myDomainNode);
			setFilter(tempFilter);
		} catch (Throwable e) {
			ErrorLog.logException(getClass(), getClass().getName() + "DOMAIN_EXPRESSION_CREATE", e, true); //$NON-NLS-1$
		}
	}

	/**
	 * Construct this node using HierarchyDomain.
	 *
	 * @param domain
	 *            the domain object this alarm group is created for
	 * @param attrColMap
	 *            attribute column map to be used
	 * @param mappedTreeModel
	 *            tree model
	 */
	public DomainHierarchyTreeNode(HierarchyDomain domain, AttributeColumnMap attrColMap,
			MappedTreeModel mappedTreeModel) {
		// No table model is passed here, so setFilter on a node built this way only stores the
		// expression.
		super(new Long(domain.domainID), null, attrColMap, mappedTreeModel);

		// figure out the name
		if (domain.domainName == null) {
			// This is the same fallback as in the other constructor, and it also writes into the
			// caller's domain object.
			domain.domainName = ResourceManager.getString(DomainHierarchyTreeNode.class.getName() + ".UNKNOWN", //$NON-NLS-1$
					LocaleManager.getApplicationLocale());
		}

		// set the name, label and domain id
		setAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME), domain.domainName + " (0x" //$NON-NLS-1$
				+ Long.toHexString(domain.domainID) + ")"); //$NON-NLS-1$
		setAt(attrColumnMap.getColumnIndex(AttributeID.DOMAIN_NAME), domain.domainName);
		setAt(attrColumnMap.getColumnIndex(AttributeID.DOMAIN_ID), new Long(domain.domainID));
	}

	/**
	 * Clone constructor.
	 * @param node node to copy
	 */
	protected DomainHierarchyTreeNode(DomainHierarchyTreeNode node) {
		super(node);

		// The filter expression is shared with the source node by reference, not rebuilt.
		filter = node.filter;
		webStatus = node.webStatus;
		domainStatus = node.domainStatus;
	}

	/**
	 * Create a clone of the alarm group.
	 * 
	 * @return a copy of this node
	 */
	@Override
	public Object clone() {
		return new DomainHierarchyTreeNode(this);
	}

	/**
	 * Generates a debug string for this node and its children. Each level is
	 * indented by four spaces.
	 * 
	 * @param indentCount
	 *            the number of levels to indent.
	 * @return the debug string
	 */
	@Override
	public String generateDebugLine(int indentCount) {
		// The indent is four spaces per level, so indentCount 2 gives eight leading spaces.
		// Children are printed one level deeper.
		StringBuffer sb = new StringBuffer(100);
		//
		// indent based on level in the tree
		//
		for (int i = 0; i < indentCount; i++) {
			sb.append("    "); //$NON-NLS-1$
		}

		String className = this.getClass().getName();

		//
		// use just the class name (no package)
		//
		int dot = className.lastIndexOf('.');
		if (dot >= 0) {
			className = className.substring(dot + 1);
		}

		// get group's name
		Object name = getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME));

		sb.append(className + ": " + name + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

		//
		// walk children tree nodes
		//
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be an AttributeTreeNode, or this cast fails.
			sb.append(((AttributeTreeNode) getChildAt(i)).generateDebugLine(indentCount + 1));
		}

		return sb.toString();
	}

	/**
	 * Get the filter when one exists.
	 * 
	 * @return the filter expression, or null
	 */
	public ExpressionNode getFilter() {
		return filter;
	}

	/**
	 * Sets the filter for this object and applies it to the alarm table
	 * model, if there is one.
	 * 
	 * @param newFilter
	 *            the filter expression
	 */
	public void setFilter(ExpressionNode newFilter) {
		// The field is set even when there is no table model. When there is one, it must be a
		// FilterTableManager.
		filter = newFilter;
		// if filter changed, apply it to the domain group node
		if (alarmTableModel != null) {
			((FilterTableManager) alarmTableModel).setFilter(newFilter);
		}
	}

	/**
	 * Return a debug string
	 * 
	 * @return a string
	 */
	@Override
	public String toString() {
		Object name = getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME));
		// A missing name yields the text "null", never a null reference.
		return name != null ? name.toString() : "null"; } //$NON-NLS-1$

	/**
	 * Get the name of the domain model.
	 *
	 * @return name of the domain model.
	 */
	public String getModelName() {
		Object objName = getValueByAttrID(AttributeID.MODEL_NAME);
		String returnValue = objName != null ? objName.toString() : null;
		if (returnValue != null) {
			// The trailing hex id is removed. "Core (0xff)" gives "Core", and a name that itself
			// contains a space is kept whole.
			int index = returnValue.lastIndexOf(" (0x"); //$NON-NLS-1$
			if (index != -1) {
				returnValue = returnValue.substring(0, index);
			}
		}

		return returnValue;
	}
}
