/*
 * Cell renderer for the event policy tree that picks icons and tooltips by node type: 1 connector,
 * 2 policy, 3 protocol, 0 folder. getNodeIcon takes the type from the EventTreeNode behind each
 * row and asks getModelIcon for the image, leaving other nodes to the hierarchy renderer.
 * getToolTipText finds the row under currentPath and returns one of three texts: an HTML table of
 * connector settings, the model name, or folder text stored on the node.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.render.HierarchyTreeTableCellRenderer;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventConnectorRecord;

import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class EventTreeTableCellRenderer
    extends HierarchyTreeTableCellRenderer {
  /**
   * Images are loaded once per class and shared by every renderer instance.
   */
  private static final Icon FOLDER_IMAGE = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/cell_oval_green.png");
  private static final Icon CONNECTOR_ENABLED_IMAGE = ImageMap
      .getImage("com/ca/sam/client/images/cell_diamond_green.png");
  private static final Icon CONNECTOR_DISABLED_IMAGE = ImageMap
      .getImage("com/ca/sam/client/images/cell_diamond_red.png");
  private static final Icon CONNECTOR_IMAGE = ImageMap
      .getImage("com/ca/sam/client/images/cell_diamond_gray.png");
  private static final Icon POLICY_IMAGE = ImageMap
      .getImage("com/ca/sam/client/images/blueSquare.png");

  @Override
  protected Icon getNodeIcon(TreeTableNode node, JTreeTable treeTable, boolean expanded, boolean leaf) {
    Icon returnIcon = null;

    AttributeTreeNode dataNode = node.getDataNode();

    // Only EventTreeNode data carries the type; other nodes, or a null image from getModelIcon,
    // fall back to the superclass icon.
    if (dataNode instanceof EventTreeNode) {
      EventTreeNode mtn = (EventTreeNode) dataNode;
      returnIcon = getModelIcon(mtn);

    }

    if (returnIcon == null) {
      returnIcon = super.getNodeIcon(node, treeTable, expanded, leaf);
    }

    return returnIcon;
  }

   private Icon getModelIcon(EventTreeNode mtn) {
    Icon retIcon = null;
    int mtype = mtn.getType();
    switch (mtype) {
      // connector node
      case 1:
        // A connector node whose model object is a record shows green or red by its enabled state;
        // any other object is logged and the node is shown gray.
        Object object = mtn.getValueByAttrID(AttributeID.MODEL_OBJECT);
        if (object instanceof EventConnectorRecord) {

          EventConnectorRecord connRec = (EventConnectorRecord) object;
          if (EventManagementUtil.isConnectorEnabled(connRec))
            retIcon = CONNECTOR_ENABLED_IMAGE;
          else
            retIcon = CONNECTOR_DISABLED_IMAGE;
        } else
          DebugLog.log("invalid connector object = "
              + (object == null ? "null" : object.getClass().getCanonicalName()));

        if (retIcon == null)
          retIcon = CONNECTOR_IMAGE;
        break;
      // policy node
      case 2:
        retIcon = POLICY_IMAGE;
        break;
      // protocol node
      case 3:
        retIcon = POLICY_IMAGE;
        break;
      // Any type outside 1 to 3, including a folder's 0, gets the folder icon.
      default:
        retIcon = FOLDER_IMAGE;
        break;
    }
    return retIcon;
  }

  @Override
  public String getToolTipText(MouseEvent event) {

    int typeID = -1;
    AttributeTreeTableNode node = null;
    Object source = event.getSource();

    // Only events coming from a renderer of this class are handled; otherwise typeID stays -1, so
    // no branch below touches the still-null node.
    if (source instanceof EventTreeTableCellRenderer) {
      TreePath currentPath = ((EventTreeTableCellRenderer) source).currentPath;
      node = (AttributeTreeTableNode) treeTableModel.getTreeTableNodeForPath(currentPath);
      AttributeTreeNode dataNode = node.getDataNode();

      if (dataNode instanceof EventTreeNode) {
        EventTreeNode tn = (EventTreeNode) dataNode;
        typeID = tn.getType();
      } else {
        // check if model type is available in the node.
        Object nodeType = node.getValueByAttrID(AttributeID.MTYPE_HANDLE);
        if ((nodeType != null) && (nodeType instanceof Integer)) {
          typeID = (Integer) nodeType;
        }
      }
    }
    String toolTipText = null;

    if (typeID == 1) {
      // connector type
      Object modelObject = (node.getValueByAttrID(AttributeID.MODEL_OBJECT));
      // A connector row without a record gets no tooltip.
      if ((modelObject == null) || !(modelObject instanceof EventConnectorRecord))
        return toolTipText;
      EventConnectorRecord connRec = (EventConnectorRecord) modelObject;
      StringBuffer sb = new StringBuffer(100);
      sb.append("<html><table border=0>");

      // One table row per connector map entry: the key in bold through its localized label, the
      // value as stored. Row order follows HashMap iteration, which is unspecified.
      HashMap<String, Object> connMap = connRec.getConnMap();
      for (String token : connMap.keySet()) {

        sb.append("<tr><td align=right><b>"
            + EventManagementUtil.getString(getClass(), token) + "</b></td><td align=left>" + connMap.get(token) + "</td></tr>");
      }
      sb.append("</table></html>");
      toolTipText = sb.toString();
    } else if ((typeID == 2) ||(typeID == 3)) {
      // policy or protocol type
      toolTipText = (String) (node.getValueByAttrID(AttributeID.MODEL_NAME));

    } else if (typeID == 0) {
      // folder type
      Object ttText = node.getValueByAttrID(1000);
      // A folder's tooltip is whatever String is stored under attribute id 1000; a missing or
      // non-String value gives no tooltip.
      if ((ttText != null) && (ttText instanceof String))
        toolTipText = (String) ttText;
    }

    // Null means no tooltip is shown, which also covers unknown types.
    return toolTipText;
  }


}
