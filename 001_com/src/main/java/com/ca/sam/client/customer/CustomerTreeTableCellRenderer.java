package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.render.HierarchyTreeTableCellRenderer;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.ca.sam.common.Customer;

import javax.swing.Icon;

/**
 * This renderer provide the functionality of displaying a icon from the model
 * tree node rendered.
 */
public class CustomerTreeTableCellRenderer extends
    HierarchyTreeTableCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * The image for the root node of the hierarchy.
   */
  private static Icon ROOT_IMAGE = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customergroup_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_green_16x14.png");
                        
  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_BURGUNDY = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_burgandy_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_RED = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_red_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_ORANGE = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_orange_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_YELLOW = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_yellow_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_GREEN = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_green_16x14.png");

  /**
   * The image for the child node of the hierarchy.
   */
  private static Icon CHILD_IMAGE_GRAY = ImageMap
      .getImage("com/rendato/spectrum/app/topo/images/customer_gray_16x14.png");

  /**
   * Severity 4 to 0 maps to burgundy, red, orange, yellow and green. Any other value, or a node
   * without a Customer, is drawn gray. CHILD_IMAGE and CHILD_IMAGE_GREEN load the same file.
   */
  protected Icon getNodeIcon(TreeTableNode node,
      JTreeTable treeTable, boolean expanded, boolean leaf) {

    
    CustomerTreeNode dataNode =
        (CustomerTreeNode) node.getDataNode();
    Customer c = (Customer) dataNode.getUserObject();
    // The root check comes first, so the root always gets the group icon whatever its Customer's
    // severity.
    if (dataNode.getRoot().equals(dataNode)) {
      return ROOT_IMAGE;
     }else if ((c!=null) && (c.getSeverity() == 4)) {
      return CHILD_IMAGE_BURGUNDY;
    }else if ((c!=null) && (c.getSeverity() == 3)) {
      return CHILD_IMAGE_RED;
    } else if ((c!=null) && (c.getSeverity() == 2)) {
      return CHILD_IMAGE_ORANGE;
    } else if ((c!=null) && (c.getSeverity() == 1)) {
      return CHILD_IMAGE_YELLOW;
    } else if ((c!=null) && (c.getSeverity() == 0)) {
      return CHILD_IMAGE_GREEN;
    } else {
      return CHILD_IMAGE_GRAY;
    }
  }
}
