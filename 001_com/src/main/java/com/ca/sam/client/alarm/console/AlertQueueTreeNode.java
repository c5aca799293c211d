package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.LightWeightAlarmTableModel;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.ArrayUtils;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Tree node for one alert queue, identified by a CsModelHandle. When a table it listens to
 * changes, it asks its tree model to redraw the node.
 */
public class AlertQueueTreeNode extends AbstractAlarmGroupTreeNode implements TableModelListener{


	private static final long serialVersionUID = 1L;

	private CsModelHandle modelHandle = null;
	/**
	 * setMH keeps the handle it replaces here.
	 */
	private CsModelHandle previousModelHandle = null;
	
	
	
	AlertQueueTreeNode(MappedTreeModel mappedTreeModel, CsModelHandle mh,
			AttributeColumnMap attrColumnMap) {
		super(mh, null, attrColumnMap, mappedTreeModel);
		setMH(mh);

	}
	public void setAlarmTableModel(AttributeTableModel alarmTM){
		super.setAlarmTableModel(alarmTM);
	}
	
	/**
	 * Sets the AlarmTableModel for this node. On first request a LightWeightAlarmTableModel
	 * backed by the parent's alarm table model is created; otherwise the existing
	 * table model is cleared.
	 */
	public void setATM(){
		
		// Any table model already set must be a LightWeightAlarmTableModel, or this cast throws
		// ClassCastException.
		LightWeightAlarmTableModel myTable=(LightWeightAlarmTableModel)getAlarmTableModel();
		// A new table is made only when there is none yet and the parent is an AlarmGroupTreeNode.
		// The parent is made visible first.
		if(myTable==null&&getParent() instanceof AlarmGroupTreeNode){
			if(!((AlarmGroupTreeNode)parent).getVisible()){
				((AlarmGroupTreeNode)parent).setVisible(true);
			}
			AttributeTableModel parentATM=((AlarmGroupTreeNode)parent).getAlarmTableModel();
			ClientAlarmTableModel clientATM=null;
			if(parentATM instanceof ClientAlarmTableModel){
				clientATM=(ClientAlarmTableModel)parentATM;
			}else if(parentATM instanceof SourceTableModel){
				// The wrapped source model must be a ClientAlarmTableModel, or this cast throws.
				clientATM=(ClientAlarmTableModel)((SourceTableModel)parentATM).getSourceTableModel();
			}
			// If the parent's model is neither type, the node stays without a table.
			if(clientATM!=null){
				myTable=new LightWeightAlarmTableModel(clientATM);
				this.setAlarmTableModel(myTable);
			}
		}else if(myTable!=null){
			myTable.clear();
		}
	}
	
	/**
	 * The copy shares the user object and model handle with the source node; previousModelHandle
	 * is not carried over.
	 */
	AlertQueueTreeNode(AlertQueueTreeNode node) {
		super(node);
		
		userObject = node.userObject;
		modelHandle = node.modelHandle;
		
	}

	public CsModelHandle getPreviousMH() {
		return this.previousModelHandle;
	}	

	public CsModelHandle getMH() {
		return this.modelHandle;
	}
	
	public void setMH(CsModelHandle mh) {
		previousModelHandle = modelHandle;
		modelHandle = mh;
	}
	
	public Object clone() {
		return new AlertQueueTreeNode(this);
	}
	/**
	 * Get name.
	 * 
	 * @return String.
	 */
	public String toString() {
		// AlertQueueTreeModel stores the queue name under this attribute; the root uses the
		// decimal form 65646, which is the same ID. Returns an empty string when no name is set.
		Object value = getValueByAttrID(AttributeID.MODEL_NAME);
		return (value != null) ? value.toString() : "";
	}

	/**
	 * Does primitive indent for tree level.
	 * 
	 * @param indentCount
	 *            the indent count.
	 * @param sb
	 *            the string buffer being indented.
	 */
	private void indent(int indentCount, StringBuffer sb) {
		for (int i = 0; i < indentCount; i++) {
			sb.append("    ");
		}
	}

	/**
	 * Output an array as an attribute.
	 * 
	 * @param n
	 *            the attribute name.
	 * @param v
	 *            the value which may be an array.
	 * @param indentCount
	 *            indent count to use.
	 * @param sb
	 *            the string buffer to add to.
	 */
	private void dumpAttr(String n, Object v, int indentCount, StringBuffer sb) {
		indent(indentCount + 1, sb);
		sb.append(n);
		sb.append(':');
		sb.append(' ');
		sb.append(ArrayUtils.toString(v));
		sb.append('\n');
	}

	/**
	 * Generate a line of debug output.
	 * 
	 * @param indentCount
	 *            the indent count.
	 * @return String.
	 */
	public String generateDebugLine(int indentCount) {

		// Returns only the indentation; for example, indentCount 2 gives 8 spaces.
		StringBuffer sb = new StringBuffer(500);

		indent(indentCount, sb);
		boolean topLevel = false;
		boolean isGroup = false;
		String name = null;

		return sb.toString();

	}

	public void dispose() {

		super.dispose();
	
	}
	public void tableChanged(final TableModelEvent e) {
		TableModel tm = (TableModel)e.getSource();
	

		// Any change in a watched table updates this node's row, if the node belongs to a tree
		// model.
		if (mappedTreeModel != null) {
			mappedTreeModel.fireTreeNodeUpdate(this);
		}
	}

	
}
