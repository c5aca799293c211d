/*
 * Maintains a Swing tree of customers under a fixed synthetic root, building it from the customer
 * manager and then keeping it current through listener callbacks. The constructor builds the
 * shared attribute column map and the root node, and start() links to the customer manager. On the
 * event dispatch thread, start() then attaches the root's alarm table and inserts each top-level
 * customer recursively through insertNode and createNewNode. createNewNode registers each node and
 * its customer in two maps keyed by the customer's first model handle, which getTreePaths and
 * getCustomer read. The create, change and destroy callbacks locate nodes by a breadth-first
 * search on model handle; removing a node moves its children up to its parent.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.alarm.client.group.AlarmMulticaster;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.Customer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class CustomerTreeModel extends ContextMappedTreeModel implements
    CustomerListener {

  private static final long serialVersionUID = 1L;

  /**
   * Returned by getContextScope, and the same "global" scope is used when the repository and
   * customer manager are fetched.
   */
  public static final String ATTRIBUTE_SCOPE = "global";

  /**
   * Built once in the constructor and passed to every node this model creates, so all nodes share
   * the same column layout.
   */
  private AttributeColumnMap attrColumnMap = null;

  public static final String ATTRIBUTE_NAME =
      "com.rendato.admin.CustomerTreeModel";

  /**
   * Registered as a debug module by the static block below; log() and maxDebugOn() both key on
   * this name.
   */
  public static String DEBUG_MODULE_NAME = "UsersTreeModel";

  static {
    DebugLog.addModule(CustomerTreeModel.DEBUG_MODULE_NAME, "USERS", "Users",
        false);
  }

  /**
   * The class name followed by a dot; the constructor appends "NODE_NAME" to it to form the
   * resource key for the root label.
   */
  private static String packageName =
      CustomerTreeModel.class.getName() + ".";

  private static String PURGE_DELAY_PARAMETER_NAME =
      "com.rendato.admin.CustomerTreeModel.PurgeDelay";
  private CustomerManager customerManager = null;

  /**
   * Maps model handles to tree nodes: the root under rootMH, and every other node under the first
   * handle from getCustomerMHList. getTreePaths falls back to it, and customerDestroyed drops
   * entries from it.
   */
  private Map insertedTreeNodesMap = new HashMap();
  /**
   * Maps the same handles to Customer objects; getCustomer reads it, customerChanged replaces
   * entries and customerDestroyed removes them.
   */
  private Map insertedCustomerMap = new HashMap();

  /**
   * Becomes true only after the deferred build queued by start() has run, so isInitialized()
   * reports false until then.
   */
  private boolean initialized = false;
  private CustomerTreeNode rootNode;
  protected UserSecurityManager userSecurityManager = null;
  /**
   * Holds each attribute ID from the static and removable lists once, plus model state and
   * security string.
   */
  protected int[] needTheseAttributes;

  private List staticAttrs;
  /**
   * Static, so every instance shares it; it is false only while createCustomerTree is running.
   */
  private static boolean treeConstructed = false;
  private ModelRepository modelRep;

  ApplicationContext appContext;
  
  String rootName;
  private CsModelHandle rootMH;
  /**
   * Creates a new CustomerTreeModel.
   *
   * @param appContext the application context
   * @param id ID to assign to this model
   *
   * @throws ContextException thrown if an error occurs
   */
  public CustomerTreeModel(ApplicationContext appContext, String id)
      throws ContextException {
    super(appContext, id);
    this.appContext = appContext;
    setAsksAllowsChildren(true);

    // collect the attribute IDs, static and removable, plus the required ones
    attrColumnMap = new AttributeColumnMap();

    // Either list may be absent from request scope; a null list is simply skipped.
    staticAttrs = (List) appContext.getObject(
        "ClientBackEndTableModel.staticAttrIDList", "request");

    List remAttrs = (List) appContext.getObject(
        "ClientBackEndTableModel.removableAttrIDList", "request");

    // A set drops IDs that appear in both lists. For example, static [A, B] and removable [B, C]
    // give {A, B, C}, and adding model state and security string gives five IDs.
    HashSet attrSet = new HashSet();
    if(staticAttrs != null) {
      attrSet.addAll(staticAttrs);
    }

    if(remAttrs != null) {
      attrSet.addAll(remAttrs);
    }

    // Model state and security string are always requested, even when neither list names them.
    Integer modelState = AttributeID.MODEL_STATE;
    if(!attrSet.contains(modelState)) {
      attrSet.add(modelState);
    }

    Integer secString = AttributeID.SECURITY_STRING;
    if(!attrSet.contains(secString)) {
      attrSet.add(secString);
    }

    needTheseAttributes = new int[attrSet.size()];
    int index = 0;
    for(Iterator iter = attrSet.iterator(); iter.hasNext();) {
      // Elements are unboxed through Number, so the lists must hold numeric IDs; the array follows
      // the set's iteration order, not list order.
      int attr = ((Number) iter.next()).intValue();
      needTheseAttributes[index++] = attr;
      attrColumnMap.add(attr);
    }

    // These columns go into the map whatever the request lists contain, so every node can hold the
    // customer fields set in createNewNode.
    attrColumnMap.add(AttributeID.SECURITY_STRING);
    attrColumnMap.add(AttributeID.CONTAINER_SERVICE);
    attrColumnMap.add(AttributeID.PARENT_SERVICE_MH);
    attrColumnMap.add(AttributeID.MODEL_NAME);
    attrColumnMap.add(AttributeID.MTYPE_HANDLE);
    attrColumnMap.add(AttributeID.MODEL_CLASS);
    attrColumnMap.add(AttributeID.CUSTOMER_ID);
    attrColumnMap.add(AttributeID.CUSTOMER_DESC);
    attrColumnMap.add(AttributeID.CUSTOMER_TIER);
    attrColumnMap.add(AttributeID.CUSTOMER_PRIORITY);
    attrColumnMap.add(AttributeID.CUSTOMER_SEVERITY);
    attrColumnMap.add(AttributeID.CUSTOMER_QUALITY);
    attrColumnMap.add(AttributeID.CUSTOMER_RISK);


    modelRep = (ModelRepository) ContextFactory.getContextObject(
        "com.rendato.topo.ModelRepository", "global",
        appContext);

     // The root label comes from resources under the key built from packageName, with a null
     // default.
     rootName = ResourceManager.getString(packageName + "NODE_NAME", null);
     // The root uses a fixed handle rather than one from the customer manager. The same handle
     // keys it in the node map and is the ID of its synthetic Customer.
     rootMH = new CsModelHandle(65534L);
    rootNode = new CustomerTreeNode(this, rootMH, attrColumnMap);

    insertedTreeNodesMap.put(rootMH, rootNode);
    rootNode.setValueByAttrID(rootName, AttributeID.MODEL_NAME);
    rootNode.setValueByAttrID("", AttributeID.CUSTOMER_DESC);
     rootNode.setValueByAttrID("", AttributeID.CUSTOMER_ID);
    rootNode.setValueByAttrID(65534, AttributeID.MODEL_ID);
    // Gives the root a Customer user object like every other node, so code that casts
    // getUserObject() to Customer also works on the root.
    Customer root = new Customer();
    root.setCustomerID(rootMH.getModelHandle());
    root.setName(rootName);
    root.setDescription("test");
    rootNode.setUserObject(root);
    // Keyed by a handle rebuilt from the customer ID, which equals the rootMH value.
    insertedCustomerMap.put(new CsModelHandle(root.getCustomerID()), root);
    setRoot(rootNode);
  }

  public String getContextScope() {
    return ATTRIBUTE_SCOPE;
  }

  public String getPurgeDelayParameterName() {
    return PURGE_DELAY_PARAMETER_NAME;
  }

  /**
   * Must run after construction. The manager is fetched from global scope and told about this
   * model first, because the deferred build calls the manager.
   */
  public void start(ApplicationContext context) throws ContextException {
    super.start(context);

    // setup the link into the customer manager
    customerManager =
        (CustomerManager) ContextFactory.getContextObject(
            "com.ca.sam.client.customer.CustomerManager",
            "global", context);
    customerManager.setTreeModel(this);

    // Build the tree
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createRoot();

        createCustomerTree();
        initialized = true;

      }
    });
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * True only when some debug level is compiled on and this module's debugging is enabled.
   */
  protected boolean debugOn() {
    return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
        DebugLog.debugOn(DEBUG_MODULE_NAME);
  }

  /**
   * Inserts each top-level customer with its whole subtree under the root. A null list from the
   * manager would throw at iterator().
   */
  private void createCustomerTree() {
    treeConstructed = false;

    // First, create the tree root
    createRoot();

    List<Customer> customers = customerManager.getTopLevelCustomers(this);

    Iterator iter = customers.iterator();
    while (iter.hasNext()) {
      Customer customer = (Customer) iter.next();
      insertNode(customer, (ModelTreeNode) getRoot());
    }

    treeConstructed = true;
  }

  private void createRoot() {

    // Attaches a cloned alarm table model for the root handle; it is called again on every
    // rebuild.
    AttributeTableModel tableModel =
        AlarmMulticaster.getClonedAlarmTableModel(rootMH,
            appContext);
    rootNode.setAlarmTableModel(tableModel);
  }

  /*
   * Insertion of nodes
   */

  /**
   * Put the node for the customer into the tree, together with its child customers.
   *
   * @param customer the customer to insert
   * @param parent the parent tree node
   */
  public void insertNode(Customer customer, ModelTreeNode parent) {
    // Works depth first: the customer's node is appended, then each child is inserted under it.
    // For A with children B and C, where B has child D, nodes are created in the order A, B, D, C.
    String name = customer.getName();

    CustomerTreeNode newNode = null;

    if (maxDebugOn()) {
      log("****Working on Customer:" + name);
    }

    newNode = createNewNode(customer, parent);
    // When no handle is found, the customer's whole subtree is left out, not just its own node.
    if (newNode == null) {
      return;
    }
    // Children are looked up by a handle built from the customer ID, not by the handle chosen for
    // the node; a null list means a leaf.
    List<Customer> customers = customerManager.getChildCustomers(new CsModelHandle(customer.getCustomerID()));

    if (customers != null) {
      Iterator iter = customers.iterator();
      while (iter.hasNext()) {
        Customer child = (Customer) iter.next();
        insertNode(child, newNode);
      }
    }
  }

  /**
   * Returns null and logs an error when the manager has no handle for the customer. Only the first
   * handle in the list is used for the node and both map keys.
   */
  private CustomerTreeNode createNewNode(final Customer customer,
      ModelTreeNode parentNode) {

    String name = customer.getName();

    CsModelHandle mh = null;
    List<CsModelHandle> mhlist = customerManager.getCustomerMHList(customer);

    if ((mhlist != null) && (mhlist.size() > 0))
      mh = mhlist.get(0);
    else {
      ErrorLog.log(
          "CustomerTreeModel: createNewNode : could not find model handle");
      return null;
    }

    // cmh is a final copy of mh so that the deferred Runnable below can read it.
    final CustomerTreeNode newNode = new CustomerTreeNode(this, mh, attrColumnMap);
    final CsModelHandle cmh = mh;
    newNode.setValueByAttrID(name, AttributeID.MODEL_NAME);
    // Every customer node gets the same fixed model class value; the remaining columns are copied
    // from the Customer.
    newNode.setValueByAttrID(939524096, AttributeID.MODEL_CLASS);
    newNode.setValueByAttrID(customer.getCustomerIdentifier(), AttributeID.CUSTOMER_ID);
    newNode.setValueByAttrID(customer.getDescription(), AttributeID.CUSTOMER_DESC);
    newNode.setValueByAttrID(customer.getPriority(), AttributeID.CUSTOMER_PRIORITY);
    newNode.setValueByAttrID(customer.getTier(), AttributeID.CUSTOMER_TIER);
    newNode.setValueByAttrID(customer.getSeverity(), AttributeID.CUSTOMER_SEVERITY);
    newNode.setValueByAttrID(customer.getQuality(), AttributeID.CUSTOMER_QUALITY);
    newNode.setValueByAttrID(customer.getRisk(), AttributeID.CUSTOMER_RISK);
    newNode.setUserObject(customer);
    insertedTreeNodesMap.put(mh, newNode);
    insertedCustomerMap.put(mh, customer);
    // Appended after the existing children, so siblings keep the order in which they were
    // inserted; insertNodeInto also fires the insertion event.
    insertNodeInto(newNode, parentNode, parentNode.getChildCount());
   
    // The model data is built from the customer ID handle, which can differ from the handle mh
    // used to key the node.
    newNode.updateModelData(new Model(new CsModelHandle(customer.getCustomerID())));
    // The alarm table is attached later on the event thread, so the node is already in the tree
    // before its alarm data arrives.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        AttributeTableModel tableModel =
                AlarmMulticaster.getClonedAlarmTableModel(cmh,
                    appContext);
        newNode.setAlarmTableModel(tableModel);
      }
    });    
    return newNode;
  }

  /**
   * Find a tree node with the matching model handle.
   *
   * @param mh model handle to match
   *
   * @return the matching tree node, <code>null</code> if none found
   */
  public ModelTreeNode findNode(CsModelHandle mh) {
    // Searches breadth first from the root, root included, and returns the first match. A handle
    // present under several parents therefore resolves to the shallowest copy. mh must not be null
    // because equals is called on it.
    CustomerTreeNode node = null;

    for (Enumeration e = ((CustomerTreeNode) root).breadthFirstEnumeration();
        e.hasMoreElements();) {
      CustomerTreeNode tn = (CustomerTreeNode) e.nextElement();
      CsModelHandle mod = tn.getMH();

      if (mh.equals(mod)) {
        node = tn;
        break;
      }
    }

    return node;
  }

  /**
   * Find a tree node with the matching name and type.
   *
   * @param name name to match
   * @param mtype type to match
   *
   * @return the matching tree node, <code>null</code> if none found
   */
  public CustomerTreeNode findNode(String name, Integer mtype) {
    // Both arguments must be non-null, but only the name is passed to getTreePaths; the first path
    // found wins.
    CustomerTreeNode node = null;

    if ((name != null) && (mtype != null)) {
      TreePath[] paths = this.getTreePaths(name);

      if ((paths != null) && (paths.length > 0)) {
        node = (CustomerTreeNode) paths[0].getLastPathComponent();
      }
    }

    return node;
  }
  /**
   * Find a tree node for the given model.
   *
   * @param model the model for which to find a tree node
   *
   * @return the matching tree node, <code>null</code> if none found
   */
  private ModelTreeNode findNode(Model model) {
    // Tries the name and type lookup first, and falls back to the handle search only when that
    // finds nothing.
    String name = (String) model.getValueByAttrID(AttributeID.MODEL_NAME);
    Integer mtype =
        (Integer) model.getValueByAttrID(AttributeID.MTYPE_HANDLE);

    ModelTreeNode rn = findNode(name, mtype);

    if (rn == null) {
      rn = findNode(model.getMH());
    }

    return rn;
  }

  /*
   * Removal of nodes
   */

  /**
   * Remove the node corresponding to the given model.
   *
   * @param model model for which to remove corresponding tree node
   */
  private void removeNode(Model model) {
    // A model with no matching node yields null, which removeNode(ModelTreeNode) only logs.
    ModelTreeNode rn = findNode(model);
    removeNode(rn);
  }

  public void removeNode(CsModelHandle mh) {
    ModelTreeNode rn = findNode(mh);
    removeNode(rn);
  }

  /**
   * Remove a node; its children are moved to the node's parent.
   *
   * @param removeNode tree node to remove
   */
  private void removeNode(ModelTreeNode removeNode) {
    // A null node is only logged. The node must have a parent, because its children are reinserted
    // there.
    if (removeNode != null) {
      ModelTreeNode newParent = (ModelTreeNode) removeNode.getParent();

      int children = removeNode.getChildCount();

      if (maxDebugOn()) {
        log("Children count " + children);
      }

      // Children are copied out first because insertNodeInto detaches each child from the removed
      // node, which shifts the remaining indexes. Reading getChildAt during reinsertion would skip
      // every other child.
      ArrayList lostChildren = new ArrayList(children);

      for (int i = 0;; i++) {
        if (i >= children) {
          break;
        }

        ModelTreeNode child = (ModelTreeNode) removeNode.getChildAt(i);
        lostChildren.add(child);
      }

      if (maxDebugOn()) {
        log("Removing node " + removeNode);
      }

      removeNodeFromParent(removeNode);

      for (int j = 0;; j++) {
        if (j >= lostChildren.size()) {
          break;
        }

        ModelTreeNode child = (ModelTreeNode) lostChildren.get(j);

        if (maxDebugOn()) {
          log("Inserting node " + child + " into " + newParent);
        }

        // Children go to the end of the old parent. For example, parent P with children [X, R, Y],
        // where R has [a, b], ends as [X, Y, a, b] after R is removed.
        insertNodeInto(child, newParent, newParent.getChildCount());
      }
    } else if (maxDebugOn()) {
      log("Node doesn't need to be removed:\n" + removeNode);
    }
  }

  /**
   * Narrower than debugOn(): it requires the maximum debug level, not just any level.
   */
  private boolean maxDebugOn() {
    return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
  }

  /**
   * Method log write the text to debug log of this module
   *
   * @param text String
   */
  private void log(String text) {
    DebugLog.log(DEBUG_MODULE_NAME, "(UsersTreeModel) - " + text);
  }

  /**
   * If the superclass has no paths for id, id is treated as a model handle in
   * insertedTreeNodesMap. That node's Customer user object is then used as the key into
   * treePathIDMap. Returns null when neither lookup succeeds.
   */
  public TreePath[] getTreePaths(Object id) {
    TreePath[] treePaths = super.getTreePaths(id);

    if (treePaths == null) {
      ModelTreeNode node = (ModelTreeNode) insertedTreeNodesMap.get(id);

      if (node != null) {
        id = node.getUserObject();
        treePaths = treePathIDMap.get(id);
      }
    }

    return treePaths;
  }

  /**
   * A null id returns null without touching the map; otherwise the id is looked up as a model
   * handle.
   */
  public Object getCustomer(Object id) {
    if (id != null) {
      return insertedCustomerMap.get(id);
    }
  	return null;
  }

  /**
   * toString method: create a String representation of this class
   */
  public String toString() {
    return toString(attrColumnMap);
  }

  /**
   * Synchronized on this model, like customerCreated and customerChanged. It adds a node only when
   * the child is not yet in the tree and the parent is, and it adds that single node without the
   * child's descendants.
   */
  public void createChildCustomer(Customer c, Customer p) {
    synchronized (this) {
      if ((c == null) || (p == null)) {
        return;
      }

      ModelTreeNode cnode = findNode(new CsModelHandle(c.getCustomerID()));
      ModelTreeNode pnode = findNode(new CsModelHandle(p.getCustomerID()));

      if ((cnode == null) && (pnode != null))
        createNewNode(c, pnode);
    }
  }

  /*
   * Interface Customer listener - inserts a node for the new customer under
   * the root or under each of its parent nodes.
   */
  public void customerCreated(Customer c) {
    synchronized (this) {
      ModelTreeNode cnode = findNode(new CsModelHandle(c.getCustomerID()));

      if (cnode != null)
        return;

      if (c.isTopLevelParent()) {
        createNewNode(c, (ModelTreeNode) getRoot());
      } else { // will have to find the parent...

        List<Customer> customers = customerManager.getParentCustomers(c);

        if (customers != null) {

          Iterator iter = customers.iterator();
          while (iter.hasNext()) {
            Customer parent = (Customer) iter.next();
            ModelTreeNode pnode = findNode(new CsModelHandle(parent.getCustomerID()));
            if (pnode != null) {
              // A customer with two parents in the tree gets two nodes under the same handle, and
              // the second call overwrites the first in both maps.
              this.createNewNode(c, pnode);
            } else {
              ErrorLog.log(
                  "CustomerTreeModel:customerCreated:cannot find parent node");
            }
          }
        }
      }
    }
  }

  /**
   * Removes only the first node found by the breadth-first search, moves its children up, and then
   * drops both map entries for the handle.
   */
  public void customerDestroyed(Customer c) {
    CsModelHandle mh = new CsModelHandle(c.getCustomerID());
    removeNode(mh);
    insertedTreeNodesMap.remove(mh);
    insertedCustomerMap.remove(mh);
  }

  /**
   * Only the name column, the user object and the customer map entry are refreshed; other columns
   * keep the values set in createNewNode. nodeChanged then fires the update.
   */
  public void customerChanged(Customer c) {
    synchronized (this) {
      ModelTreeNode node = findNode(new CsModelHandle(c.getCustomerID()));

      if (node == null) {
        ErrorLog.log(
            "CustomerTreeModel:customerChanged:cannot find node");
        return;
      }

      Customer OldObj = (Customer) node.getUserObject();

      if (!node.getValueByAttrID(AttributeID.MODEL_NAME).equals(c.getName())) {
        node.setValueByAttrID(c.getName(), AttributeID.MODEL_NAME);
      }

      node.setUserObject(c);
      insertedCustomerMap.put(new CsModelHandle(c.getCustomerID()), c);
      nodeChanged(node);
    }
  }
}
