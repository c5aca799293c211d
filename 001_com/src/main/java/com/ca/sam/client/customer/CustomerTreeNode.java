/*
 * Tree node for one customer that records its current model handle and the handle it replaced, and
 * asks the owning tree model to refresh it whenever its alarm table changes. The handle
 * constructor is the one CustomerTreeModel uses, and each setMH call shifts the old handle into
 * previousModelHandle.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.util.ArrayUtils;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class CustomerTreeNode extends AbstractAlarmGroupTreeNode
    implements TableModelListener {

  private static final long serialVersionUID = 1L;
  private CsModelHandle modelHandle = null;
  /**
   * Null after construction, because the constructors call setMH only once.
   */
  private CsModelHandle previousModelHandle = null;

  /**
   * Create a new simple node
   */
  CustomerTreeNode(CustomerTreeModel mappedTreeModel, Model model,
      Object nameAtModelTypeID, AttributeColumnMap attrColumnMap) {
    super(nameAtModelTypeID, null, attrColumnMap, mappedTreeModel);
    // The model data is loaded before the handle is taken from the model.
    updateModelData(model);
    setMH(model.getMH());
  }

  CustomerTreeNode(CustomerTreeModel mappedTreeModel, Object id,
      AttributeColumnMap attrColumnMap) {
    super(id, null, attrColumnMap, mappedTreeModel);
    // id must be a CsModelHandle, otherwise the cast throws ClassCastException.
    setMH((CsModelHandle) id);
  }

  /**
   * Copy constructor
   */
  CustomerTreeNode(CustomerTreeNode node) {
    // The handle and user object are copied but the previous handle is not, so a clone's
    // getPreviousMH() returns null.
    super(node);
    this.userObject = node.userObject;
    this.modelHandle = node.modelHandle;
  }

  public void setAlarmTableModel(AttributeTableModel alarmTM) {
    super.setAlarmTableModel(alarmTM);
  }

  public CsModelHandle getPreviousMH() {
    return previousModelHandle;
  }

  public CsModelHandle getMH() {
    return modelHandle;
  }

  public void setMH(CsModelHandle mh) {
    previousModelHandle = this.modelHandle;
    this.modelHandle = mh;
  }

  public Object clone() {
    return new CustomerTreeNode(this);
  }

  /**
   * Shows the model name column, or an empty string when it is unset.
   */
  public String toString() {
   Object value = getValueByAttrID(AttributeID.MODEL_NAME);
    return (value != null) ? value.toString() : "";
  }

  /**
   * Method indent
   *
   * @param indentCount int @param sb StringBuffer
   */
  private void indent(int indentCount, StringBuffer sb) {
    for (int i = 0; i < indentCount; i++) {
      sb.append("    ");
    }
  }

  /**
   * Method dumpAttr
   *
   * @param indentCount int @param sb StringBuffer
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
   * Method generateDebugLine
   *
   * @param indentCount int @return String
   */
  public String generateDebugLine(int indentCount) {
    // Returns only indentation of four spaces per level; for example, level 2 gives eight spaces.
    StringBuffer sb = new StringBuffer(500);
    indent(indentCount, sb);
    boolean topLevel = false;
    boolean isGroup = false;
    String name = null;

    return sb.toString();
  }

  /**
   * dispose method to make some internals available for garbage collection.
   */
  public void dispose() {
    super.dispose();
  }

  /**
   * Event listener for Table Model events.
   *
   * @param e The table model event that has occured.
   */
  public void tableChanged(TableModelEvent e) {
    // Any table event, whatever rows it covers, refreshes this node; nothing is fired when no tree
    // model is set.
    TableModel tm = (TableModel) e.getSource();

    if (mappedTreeModel != null) {
      mappedTreeModel.fireTreeNodeUpdate(this);
    }
  }
}
