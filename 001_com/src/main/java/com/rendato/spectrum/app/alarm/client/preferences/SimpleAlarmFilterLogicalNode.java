/*
 * Holds an alarm filter built from simple criteria (acknowledged state, maintenance mode, domains,
 * severities, impacts, model classes, model families and one free attribute filter) as an AND node
 * whose children are those criteria's filter nodes. Each typed setter stores the raw selection and
 * its show or hide flag in fields, builds the matching node, removes the node it stored before
 * from filterNodeList and appends the new one. A node is either an OR of equals nodes, a list node
 * or a single equals node, with hide wrapping it in NOT. fromXML instead appends parsed nodes
 * straight to filterNodeList. clone, equals and toString work only from the typed fields, and
 * toString renders them as localized text joined by AND, looking up display names through
 * application context objects.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.ComplexAttrFilterPanel;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterListNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimpleAlarmFilterLogicalNode extends AttributeFilterLogicalNode implements AlarmFilterDefs {
    private static final long serialVersionUID = 1L;

    // reusable list that hides all model types
    private static final Object INVALID_MTYPE = new Integer(0);
    /**
     * Package-private single-element list holding INVALID_MTYPE; Collections.singletonList is
     * immutable, so code sharing it cannot add or remove entries. new Integer(0) gives an instance
     * distinct from an autoboxed zero, so an identity test against INVALID_MTYPE tells it apart
     * from any other zero.
     */
    static final List HIDE_ALL_MTYPES = Collections.singletonList(INVALID_MTYPE);

    // reusable list for invalid alarm types
    public static final Object INVALID_ALARM_TYPE = new Integer(0);
    /**
     * Public counterpart for alarm types in the same immutable singleton form; INVALID_ALARM_TYPE
     * is its own Integer instance, equal in value to INVALID_MTYPE but a different reference.
     */
    public static final List HIDE_ALL_ALARM_TYPES = Collections.singletonList(INVALID_ALARM_TYPE);

    // flag for whether or not we have been modified
    private boolean updatedSinceSave;

    // ==========================
    // Member variables which add their nodes to filterNodeList.
    // All privates are @associated with the list, and updated via the set method.
    // ==========================
    // the acknowledged state for each entry; default to 0 (unspecified)
    private int acknowledgedState = 0; // The filter node on the acknowledged attribute
    /**
     * Null while acknowledgedState is 0, or any value other than 1 and 2 given to the one-argument
     * setter; otherwise it is the node this criterion currently has in filterNodeList.
     */
    private AttributeFilterNode acknowledgedStateFN = null;
    // the maintenance state for each entry; default to true
    private boolean maintenanceState = true; // The node requiring the alarm is NOT in Maintenance Mode
    /**
     * The constructor adds this same instance to filterNodeList, so the first setMaintenanceState
     * call finds it there and removes it.
     */
    private AttributeFilterNode maintenanceStateFN = new AttributeFilterAttrNode(AlarmAttrID.MAINTENANCE_FLAG, "false", "equals");
    // service-only / all-CI flag
    private boolean serviceOnlyOrAllCIFilter;
    // OR logical node
    private List domains;
    /**
     * Either the OR of per-domain equals nodes (show) or a NOT wrapping that OR (hide); null when
     * the last domain list was null or empty.
     */
    private AttributeFilterLogicalNode domainsFN;
    // true for show, false for hide
    private boolean showDomains;
    // OR logical node
    private List severities;
    /**
     * Same OR or NOT(OR) shape as domainsFN, built from SEVERITY equals nodes.
     */
    private AttributeFilterLogicalNode severitiesFN;
    /**
     * Kept even when no severities are set, so equals and clone carry the flag through an empty
     * selection.
     */
    private boolean showSeverities;
    // well-defined list attr node
    private List impacts;
    /**
     * A PRIORITY list node when showing, or a NOT wrapping it when hiding; null when no impacts
     * are set.
     */
    private AttributeFilterNode impactsFN;
    // true for show, false for hide
    private boolean showImpacts;
    // list attr node
    private List modelClassList;
    /**
     * The MODEL_CLASS list node itself when showing, or a NOT wrapping it when hiding.
     */
    private AttributeFilterNode modelClassFN;
    // true for show, false for hide
    private boolean showModelClasses;
    // list attr node
    private List modelFamilyList;
    /**
     * The MODEL_FAMILY list node itself when showing, or a NOT wrapping it when hiding.
     */
    private AttributeFilterNode modelFamilyFN;
    // true for show, false for hide
    private boolean showModelFamilies;
    // Attribute Filter. Added to the list without a logical wrapper.
    private AttributeFilterNode attributeFN;

    /**
     * Starts as an AND node whose only child is the default maintenance node, matching
     * maintenanceState true; every other criterion starts off.
     */
    public SimpleAlarmFilterLogicalNode() {
        super("and");
        filterNodeList.add(maintenanceStateFN);
    }

    /**
     * Appends one node per child element, in document order, after whatever filterNodeList already
     * holds, including the constructor's maintenance node. The typed fields and their node
     * references are not touched, so getters, equals, clone and toString do not see these nodes,
     * and a later setter removes only a node equal to the one it stored itself.
     */
    public void fromXML(Element element, AttributeFilterParserContext parserContext) throws ConfigException {
        // elements that aren't comparison nodes fall back to a plain equals node

        Iterator children = element.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String childName = child.getName();
            // and, or and not children are nested logical groups and go to the parser context
            // whole.
            if ("and".equals(childName) || "or".equals(childName) || "not".equals(childName)) {
                filterNodeList.add(parserContext.parseLogicalNode(child));
            } else {
                AttributeFilterNode attrFilterNode = parseComparisonNode(child, parserContext);
                // When the inherited comparison parser returns null the element is parsed again
                // with equals as the operator; a null from that too drops the element without
                // error.
                if (attrFilterNode == null) {
                    attrFilterNode = parserContext.parseNode(child, "equals");
                }
                if (attrFilterNode != null) {
                    filterNodeList.add(attrFilterNode);
                }
            }
        }
    } // of fromXML

    /**
     * Parses one element with the same logical or comparison split as fromXML, but with no equals
     * fallback and without adding anything to filterNodeList, so a null from the comparison parser
     * reaches the caller.
     */
    AttributeFilterNode parseAttrFilterNode(Element element, AttributeFilterParserContext parserContext) throws ConfigException {
        String childName = element.getName();
        if ("and".equals(childName) || "or".equals(childName) || "not".equals(childName)) {
            return parserContext.parseLogicalNode(element);
        } else {
            return super.parseComparisonNode(element, parserContext);
        }
    }

    // ************************************************************
    // Acknowledge State operations.
    // ************************************************************

    public int getAcknowledgedState() {
        return acknowledgedState;
    }

    public AttributeFilterNode getAcknowledgedStateFN() {
        return acknowledgedStateFN;
    }

    /**
     * Maps the number to a node: 1 requires ACKNOWLEDGED equal to true, 2 requires it equal to
     * false, and 0 or any other value gives no node, so acknowledgement does not restrict alarms.
     * The raw number is still stored, so toString treats a value such as 3 as non-zero.
     */
    public void setAcknowledgedState(int newAckState) {
        AttributeFilterNode filterNode = null;
        if (newAckState == 1) {
            filterNode = new AttributeFilterAttrNode(AlarmAttrID.ACKNOWLEDGED, "true", "equals");
        } else if (newAckState == 2) {
            filterNode = new AttributeFilterAttrNode(AlarmAttrID.ACKNOWLEDGED, "false", "equals");
        }
        setAcknowledgedState(newAckState, filterNode);
    }

    /**
     * Swaps this criterion's node: the old one is removed before the fields change, and the new
     * one, if non-null, is appended at the end of filterNodeList. The number and the node are
     * stored independently, so a caller may pass a node that does not match the number.
     */
    public void setAcknowledgedState(int newAckState, AttributeFilterNode filterNode) {
        updatedSinceSave = true;
        // List.remove(Object) drops only the first element equal to the stored node.
        if (acknowledgedStateFN != null) {
            filterNodeList.remove(acknowledgedStateFN);
        }

        acknowledgedState = newAckState;
        acknowledgedStateFN = filterNode;

        if (acknowledgedStateFN != null) {
            filterNodeList.add(acknowledgedStateFN);
        }

    }

    // ****************************
    // maintenanceState operations.
    // ****************************

    public boolean getMaintenanceState() {
        return maintenanceState;
    }

    public AttributeFilterNode getMaintenanceStateFN() {
        return maintenanceStateFN;
    }

    /**
     * True builds the node requiring MAINTENANCE_FLAG to equal false; false builds none, so alarms
     * in maintenance are not filtered out.
     */
    public void setMaintenanceState(boolean filter) {
        AttributeFilterNode filterNode = null;
        if (filter) {
            filterNode = new AttributeFilterAttrNode(AlarmAttrID.MAINTENANCE_FLAG, "false", "equals");
        }
        setMaintenanceState(filter, filterNode);
    }

    /**
     * Same remove-then-append swap as the acknowledged setter; maintenanceState and the node are
     * stored independently.
     */
    public void setMaintenanceState(boolean filter, AttributeFilterNode filterNode) {
        updatedSinceSave = true;
        if (maintenanceStateFN != null) {
            filterNodeList.remove(maintenanceStateFN);
        }

        maintenanceState = filter;
        maintenanceStateFN = filterNode;

        if (maintenanceStateFN != null) {
            filterNodeList.add(maintenanceStateFN);
        }

    }

    // **********************
    // Service only operations.
    // **********************
    public boolean getServiceOnlyOrAllCIFilter() {
        return serviceOnlyOrAllCIFilter;
    }

    /**
     * Only records the flag: no filter node is built, so it affects equals, clone and toString but
     * not the AND node's children.
     */
    public void setServiceOnlyOrAllCIFilter(boolean filter) {
        updatedSinceSave = true;
        serviceOnlyOrAllCIFilter = filter;
    }

    // **************************
    // Domain selection operations.
    // **************************
    public boolean showDomains() {
        return showDomains;
    }

    public List getDomains() {
        return domains;
    }

    /**
     * Builds one equals node per entry inside an OR, so an alarm matches if it is in any listed
     * domain; hide wraps that OR in NOT. Long entries match DOMAIN_ID and all others match
     * DOMAIN_NAME by their toString, so [5L, "lab"] with show gives or(DOMAIN_ID=5,
     * DOMAIN_NAME=lab). A null or empty list gives no node, but the list itself is still stored.
     */
    public void setDomains(List domList, boolean showOrHide) {
        AttributeFilterLogicalNode logNode = null;
        if ((domList != null) && (domList.size() > 0)) {
            AttributeFilterLogicalNode orNode = new AttributeFilterLogicalNode("or");
            List filterNodes = orNode.getFilterNodeList();

            if (showOrHide) { // Show
                logNode = orNode;
            } else { // Hide
                logNode = new AttributeFilterLogicalNode("not");
                // The OR goes into the NOT before it is filled; the loop below still fills it,
                // because filterNodes is the OR's own child list.
                logNode.getFilterNodeList().add(orNode);
            }
            for (int i = 0; i < domList.size(); i++) {
                // Entries are read with get(i) and toString, so any element type works; only Long
                // selects the id attribute.
                Object domain = domList.get(i);
                AttributeFilterAttrNode newNode;
                if (domain instanceof Long) {
                    newNode = new AttributeFilterAttrNode(AttributeID.DOMAIN_ID, domain.toString(), "equals");
                } else {
                    newNode = new AttributeFilterAttrNode(AttributeID.DOMAIN_NAME, domain.toString(), "equals");
                }
                filterNodes.add(newNode);
            }
        }
        setDomains(domList, showOrHide, logNode);
    }

    /**
     * Stores domList by reference, empty or not, so later changes to the caller's list show in
     * getDomains, equals and toString but not in the node already built.
     */
    public void setDomains(List domList, boolean showOrHide, AttributeFilterLogicalNode logNode) {
        updatedSinceSave = true;
        if (domainsFN != null) {
            filterNodeList.remove(domainsFN);
        }
        domains = domList;
        domainsFN = logNode;
        showDomains = showOrHide;

        if (domainsFN != null) {
            filterNodeList.add(domainsFN);
        }

    }

    // ************************
    // Model Class free form attribute operations
    // ************************
    public boolean showModelClasses() {
        return showModelClasses;
    }

    public List getModelClasses() {
        return modelClassList;
    }

    /**
     * Turns each entry into its toString and wraps them in a MODEL_CLASS list node typed as
     * Integer; null or empty gives no node. Each value must read back through Integer.decode in
     * the overload below.
     */
    public void setModelClasses(List mcList, boolean showOrHide) {
        AttributeFilterListNode listNode = null;
        if ((mcList != null) && (mcList.size() > 0)) {
            String[] values = new String[mcList.size()];
            for (int i = 0; i < mcList.size(); i++) {
                values[i] = mcList.get(i).toString();
            }
            listNode = new AttributeFilterListNode(AttributeID.MODEL_CLASS, Integer.class, values);
        }
        setModelClasses(listNode, showOrHide);
    }

    /**
     * Rebuilds modelClassList from the node's own values rather than from a caller's list, so
     * entries come back as Integers: "0x10" and 16 both become 16. A value Integer.decode rejects
     * throws NumberFormatException with the old node already removed, modelClassFN null and
     * modelClassList holding only the values decoded so far.
     */
    public void setModelClasses(AttributeFilterListNode listNode, boolean showOrHide) {
        if (modelClassFN != null) {
            filterNodeList.remove(modelClassFN);
        }
        // reset before rebuilding from the list node
        modelClassFN = null;
        modelClassList = null;
        if (listNode != null) {
            String values[] = listNode.getValueList();
            modelClassList = new ArrayList(values.length);
            for (int i = 0; i < values.length; i++) {
                modelClassList.add(Integer.decode(values[i]));
            }

            // Set the filter node
            if (showOrHide) { // Show
                modelClassFN = listNode;
            } else { // Hide
                AttributeFilterLogicalNode logNode = new AttributeFilterLogicalNode("not");
                logNode.getFilterNodeList().add(listNode);
                modelClassFN = logNode;
            }
        }
        // Unlike domains and severities, a null node leaves the list null here, so getModelClasses
        // returns null after an empty selection.
        updatedSinceSave = true;
        showModelClasses = showOrHide;
        if (modelClassFN != null) {
            filterNodeList.add(modelClassFN);
        }
    } // of setModelClasses

    // ************************
    // Model Family free form attribute operations
    // ************************
    public boolean showModelFamilies() {
        return showModelFamilies;
    }

    public List getModelFamilies() {
        return modelFamilyList;
    }

    /**
     * Same conversion as setModelClasses, on the MODEL_FAMILY attribute; entries must survive
     * toString then Integer.decode.
     */
    public void setModelFamilies(List mfList, boolean showOrHide) {
        AttributeFilterListNode listNode = null;
        if ((mfList != null) && (mfList.size() > 0)) {
            String[] values = new String[mfList.size()];
            for (int i = 0; i < mfList.size(); i++) {
                values[i] = mfList.get(i).toString();
            }
            listNode = new AttributeFilterListNode(AttributeID.MODEL_FAMILY, Integer.class, values);
        }
        setModelFamilies(listNode, showOrHide);
    }

    /**
     * Same rebuild as the model-class overload: the list is decoded back from the node's values,
     * and a null node clears both the node and the list.
     */
    public void setModelFamilies(AttributeFilterListNode listNode, boolean showOrHide) {
        if (modelFamilyFN != null) {
            filterNodeList.remove(modelFamilyFN);
        }
        // reset before rebuilding from the list node
        modelFamilyFN = null;
        modelFamilyList = null;
        if (listNode != null) {
            String values[] = listNode.getValueList();
            modelFamilyList = new ArrayList(values.length);
            for (int i = 0; i < values.length; i++) {
                modelFamilyList.add(Integer.decode(values[i]));
            }

            // Set the filter node
            if (showOrHide) { // Show
                modelFamilyFN = listNode;
            } else { // Hide
                AttributeFilterLogicalNode logNode = new AttributeFilterLogicalNode("not");
                logNode.getFilterNodeList().add(listNode);
                modelFamilyFN = logNode;
            }
        }
        updatedSinceSave = true;
        showModelFamilies = showOrHide;
        if (modelFamilyFN != null) {
            filterNodeList.add(modelFamilyFN);
        }
    } // of setModelFamilies

    // **************************
    // Severity operations.
    // **************************
    public boolean showSeverities() {
        return showSeverities;
    }

    public List getSeverities() {
        return severities;
    }

    /**
     * Same OR-of-equals shape as setDomains, but every entry matches SEVERITY by its toString; two
     * entries a and b give or(SEVERITY=a, SEVERITY=b), and hide gives not(or(...)).
     */
    public void setSeverities(List sevList, boolean showOrHide) {
        AttributeFilterLogicalNode logNode = null;
        if ((sevList != null) && (sevList.size() > 0)) {
            AttributeFilterLogicalNode orNode = new AttributeFilterLogicalNode("or");
            List filterNodes = orNode.getFilterNodeList();
            if (showOrHide) { // Show
                logNode = orNode;
            } else { // Hide
                logNode = new AttributeFilterLogicalNode("not");
                logNode.getFilterNodeList().add(orNode);
            }
            for (int i = 0; i < sevList.size(); i++) {
                String severity = sevList.get(i).toString();
                filterNodes.add(new AttributeFilterAttrNode(AlarmAttrID.SEVERITY, severity, "equals"));
            }
        }
        setSeverities(sevList, showOrHide, logNode);
    }

    /**
     * Stores sevList by reference; toString later matches its entries by identity against the
     * severity constants.
     */
    public void setSeverities(List sevList, boolean showOrHide, AttributeFilterLogicalNode logNode) {
        updatedSinceSave = true;
        if (severitiesFN != null) {
            filterNodeList.remove(severitiesFN);
        }
        severities = sevList;
        severitiesFN = logNode;
        showSeverities = showOrHide;

        if (severitiesFN != null) {
            filterNodeList.add(severitiesFN);
        }
    }

    // **************************
    // Impact operations.
    // **************************

    /**
     * Returns true if impacts are being shown; otherwise false.
     *
     * @return true if impacts are being shown; otherwise false.
     */
    public boolean showImpacts() {
        return showImpacts;
    }

    /**
     * Return the list of impacts.
     *
     * @return The list of impacts.
     */
    public List getImpacts() {
        return impacts;
    }

    /**
     * Sets the list of impacts and shows/hides impacts. The filter node corresponding to
     * the impacts is created in this method as well as being set in the instance it is called on.
     *
     * @param impactList The list of impacts.
     * @param showOrHide Whether to show/hide impacts. True indicates to show.
     */
    public void setImpacts(List impactList, boolean showOrHide) {
        updatedSinceSave = true;
        if (impactsFN != null) {
            filterNodeList.remove(impactsFN);
        }

        impacts = impactList;
        impactsFN = null;
        showImpacts = showOrHide;

        // A null or empty list still stores the list and flag but leaves impactsFN null; otherwise
        // the entries' toString values become a PRIORITY list node typed as Integer.
        if ((impactList != null) && (impactList.size() > 0)) {
            String values[] = new String[impactList.size()];
            for (int i = 0; i < impactList.size(); i++) {
                values[i] = impactList.get(i).toString();
            }
            AttributeFilterListNode listNode = new AttributeFilterListNode(AlarmAttrID.PRIORITY, Integer.class, values);

            if (showOrHide) {
                // showing
                impactsFN = listNode;
            } else {
                // hiding
                AttributeFilterLogicalNode logNode = new AttributeFilterLogicalNode("not");
                logNode.getFilterNodeList().add(listNode);
                impactsFN = logNode;
            }

            // Reached only with a freshly built non-null node, so no null check is needed before
            // adding.
            filterNodeList.add(impactsFN);
        }
    }

    /**
     * Holds one caller-built node that joins the AND as is; replacing it removes the previous one
     * first. It leaves updatedSinceSave unchanged.
     */
    public void setAttributeFilter(AttributeFilterNode node) {
        if (attributeFN != null) {
            filterNodeList.remove(attributeFN);
        }
        attributeFN = node;
        if (attributeFN != null) {
            filterNodeList.add(attributeFN);
        }
    }

    public AttributeFilterNode getAttributeFilter() {
        return attributeFN;
    }

    /**
     * Order-insensitive: same reference, or both non-null with equal size and l1 containing every
     * element of l2. Duplicates are not counted, so [1, 1, 2] and [1, 2, 2] compare equal, while
     * null and an empty list do not.
     */
    private boolean listsEqual(List l1, List l2) {
        return (l1 == l2) || (l1 != null && l2 != null && l1.size() == l2.size() && l1.containsAll(l2));
    }

    @Override
    public Object clone() {
        // Rebuilds the copy through the public setters from the typed fields, so each criterion
        // node is built fresh, list fields become new ArrayLists holding the same elements, and
        // only the attribute filter node is cloned. Nodes that reached filterNodeList through
        // fromXML are not carried over, and an acknowledged node set through the two-argument
        // setter is replaced by the standard node for 1 or 2, or by none.
        SimpleAlarmFilterLogicalNode node = new SimpleAlarmFilterLogicalNode();

        node.setAcknowledgedState(acknowledgedState);
        // The constructor's default maintenance node is removed here and a new one added only when
        // maintenanceState is true.
        node.setMaintenanceState(maintenanceState);
        node.setServiceOnlyOrAllCIFilter(serviceOnlyOrAllCIFilter);
        node.setDomains((domains != null) ? new ArrayList(domains) : null, showDomains);
        // modelClassList holds Integers, whose toString decodes back to the same values in
        // setModelClasses.
        node.setModelClasses((modelClassList != null) ? new ArrayList(modelClassList) : null, showModelClasses);
        node.setModelFamilies((modelFamilyList != null) ? new ArrayList(modelFamilyList) : null, showModelFamilies);
        node.setSeverities((severities != null) ? new ArrayList(severities) : null, showSeverities);
        node.setImpacts((impacts != null) ? new ArrayList(impacts) : null, showImpacts);
        if (attributeFN != null) {
            node.setAttributeFilter((AttributeFilterNode)attributeFN.clone());
        }

        return node;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the typed criteria and show flags in turn, stopping at the first difference;
        // filterNodeList itself is not compared, so two instances with different fromXML children
        // can be equal. Lists go through listsEqual, which ignores order.
        boolean result = o instanceof SimpleAlarmFilterLogicalNode;
        if (result) {
            SimpleAlarmFilterLogicalNode other = (SimpleAlarmFilterLogicalNode) o;
            result = true;

            if (acknowledgedState != other.acknowledgedState) {
                result = false;
            } else if (maintenanceState != other.maintenanceState) {
                result = false;
            } else if (serviceOnlyOrAllCIFilter != other.serviceOnlyOrAllCIFilter) {
                result = false;
            } else if ((showDomains != other.showDomains) || !listsEqual(domains, other.domains)) {
                result = false;
            } else if ((showSeverities != other.showSeverities) || !listsEqual(severities, other.severities)) {
                result = false;
            } else if ((showImpacts != other.showImpacts) || !listsEqual(impacts, other.impacts)) {
                result = false;
            } else if ((showModelClasses != other.showModelClasses)
                    || !listsEqual(modelClassList, other.modelClassList)) {
                result = false;
            } else if ((showModelFamilies != other.showModelFamilies)
                    || !listsEqual(modelFamilyList, other.modelFamilyList)) {
                result = false;
            } else if ((attributeFN != other.attributeFN) && ((attributeFN == null) || (other.attributeFN == null) || !attributeFN
                    .equals(other.attributeFN))) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Renders each active criterion as a localized label, then in parentheses a show or hide
        // word and its entries, in a fixed order: severity, impact, acknowledged state,
        // maintenance, service-only, model class, model family, domains, attribute filter. Each
        // written section after the first is preceded by AND, decided by whether the buffer
        // already has text.
        StringBuffer sb = new StringBuffer(500);

        // severity
        if ((severities != null) && (severities.size() > 0)) {
            sb.append(ResourceManager.getString(SeverityFilterPanel.class, "SeverityFilterPanelName", null));
            sb.append(' ');
            sb.append('(');

            if (showSeverities) {
                sb.append(StandardLabels.SHOW);
            } else {
                sb.append(StandardLabels.HIDE);
            }
            sb.append(' ');
            for (int i = 0; i < severities.size(); i++) {
                Object id = severities.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                String sev = null;
                // Entries are matched by reference (==) against the AlarmFilterDefs constants, so
                // only those exact objects get a display label.
                if (id == CRITICAL) {
                    sev = SeverityFilterPanel.CRITICAL_DISP;
                } else if (id == SIGNALED) {
                    sev = SeverityFilterPanel.SIGNALED_DISP;
                } else if (id == MAJOR) {
                    sev = SeverityFilterPanel.MAJOR_DISP;
                } else if (id == DOWN) {
                    sev = SeverityFilterPanel.DOWN_DISP;
                } else if (id == UNKNOWN) {
                    sev = SeverityFilterPanel.UNKNOWN_DISP;
                }
                sb.append(sev);
            }
            sb.append(')');
        }
        // impact
        if ((impacts != null) && (impacts.size() > 0)) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.Priority"));
            sb.append(' ');
            sb.append('(');

            if (showImpacts) {
                sb.append(StandardLabels.SHOW);
            } else {
                sb.append(StandardLabels.HIDE);
            }
            sb.append(' ');
            for (int i = 0; i < impacts.size(); i++) {
                Object id = impacts.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                // Each impact's label is a resource looked up under a fixed prefix plus the
                // entry's toString.
                sb.append(ResourceManager.getString("com.ca.sam.impact." + id));
            }
            sb.append(')');
        }
        // acknowledged state
        if (acknowledgedState != 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(ResourceManager.getString(StateFilterPanel.class, "StateFilterPanelName", null));
            sb.append(' ');
            sb.append('(');

            boolean comma = false;

            // Only states 1 and 2 put text inside the parentheses; any other non-zero state prints
            // the label with empty parentheses.
            if (acknowledgedState == 1) {
                if (comma) {
                    sb.append(", ");
                }
                sb.append(StandardLabels.SHOW);
                sb.append(' ');
                sb.append(ResourceManager.getString(StateFilterPanel.class, "ackonly", null));
                comma = true;
            } else if (acknowledgedState == 2) {
                if (comma) {
                    sb.append(", ");
                }
                sb.append(StandardLabels.SHOW);
                sb.append(' ');
                sb.append(ResourceManager.getString(StateFilterPanel.class, "notacked", null));
                comma = true;
            }
            sb.append(')');
        }

        // alarm maintenance mode
        if (maintenanceState) {
            // The maintenance section appears whenever maintenanceState is true, which includes a
            // fresh instance, so a new filter's text is just the state label with the maintenance
            // entry.
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(ResourceManager.getString(StateFilterPanel.class, "StateFilterPanelName", null));
            sb.append(' ');
            sb.append('(');

            sb.append(ResourceManager.getString(StateFilterPanel.class, "maintenance", null));
            sb.append(')');
        }

        // service only
        if (serviceOnlyOrAllCIFilter) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(ResourceManager.getString(StateFilterPanel.class, "StateFilterPanelName", null));
            sb.append(' ');
            sb.append('(');

            sb.append(ResourceManager.getString(StateFilterPanel.class, "serviceOrCI", null));
            sb.append(')');
        }

        // model-class
        if ((modelClassList != null) && (modelClassList.size() > 0)) {

            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            // If the context lookup throws, the stack trace is printed and the map stays null; a
            // null map, from here or from getEnumsByAttrID, becomes an empty map, so the raw
            // Integer ids print instead.
            Map mClassEnumMap = null;
            try {
                ClientApplicationContext context = new ClientApplicationContext();
                AttributeConfig attrConfig = (AttributeConfig) ContextFactory.getContextObject(
                        "com.rendato.util.attribute.attrConfig", "application", context);
                mClassEnumMap = attrConfig.getEnumsByAttrID(AttributeID.MODEL_CLASS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mClassEnumMap == null) {
                mClassEnumMap = new HashMap();
            }

            sb.append(ResourceManager.getString(ModelClassFilterPanel.class, "panelName", null));
            sb.append(' ');
            sb.append('(');

            if (showModelClasses) {
                sb.append(StandardLabels.SHOW);
            } else {
                sb.append(StandardLabels.HIDE);
            }

            sb.append(' ');
            for (int i = 0; i < modelClassList.size(); i++) {
                Object id = modelClassList.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                // The comma is appended before this check, so five entries a to e print as a, b,
                // c, ... and no more.
                if (i > 2) {
                    sb.append("..."); // after three entries, just summarize
                    break;
                }
                Object value = mClassEnumMap.get(id);
                if (value == null) {
                    value = id;
                }

                sb.append(value);
            }
            sb.append(')');
        }

        // model-family
        if ((modelFamilyList != null) && (modelFamilyList.size() > 0)) {

            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            Map familyEnumMap = null;
            try {
                ClientApplicationContext context = new ClientApplicationContext();
                AttributeConfig attrConfig = (AttributeConfig) ContextFactory.getContextObject(
                        "com.rendato.util.attribute.attrConfig", "application", context);
                familyEnumMap = attrConfig.getEnumsByAttrID(AttributeID.MODEL_FAMILY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (familyEnumMap == null) {
                familyEnumMap = new HashMap();
            }

            sb.append(ResourceManager.getString(ModelFamilyFilterPanel.class, "panelName", null));
            sb.append(' ');
            sb.append('(');

            if (showModelFamilies) {
                sb.append(StandardLabels.SHOW);
            } else {
                sb.append(StandardLabels.HIDE);
            }

            sb.append(' ');
            for (int i = 0; i < modelFamilyList.size(); i++) {
                Object id = modelFamilyList.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                if (i > 2) {
                    sb.append("..."); // after three entries, just summarize
                    break;
                }
                // Names come from the MODEL_FAMILY enum map, falling back to the raw id when the
                // map has no entry for it.
                Object value = familyEnumMap.get(id);
                if (value == null) {
                    value = id;
                }

                sb.append(value);
            }
            sb.append(')');
        }

        // domains
        if (domains != null) {
            // The section is tested for null only, so an empty domain list stored by setDomains
            // still prints the landscape label with the show or hide word and no entries.
            ServiceStateTableModel servStateModel = null;
            try {
                ClientApplicationContext context = new ClientApplicationContext();
                // The service-state model comes from the global scope, while the attribute config
                // above comes from the application scope.
                servStateModel = (ServiceStateTableModel) ContextFactory.getContextObject(
                        "ServiceStateTableModel", "global", context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            sb.append(ResourceManager.getString(LandscapesFilterPanel.class, "LandscapeFilterPanelName", null));
            sb.append(' ');
            sb.append('(');

            if (showDomains) {
                sb.append(StandardLabels.SHOW);
            } else {
                sb.append(StandardLabels.HIDE);
            }

            sb.append(' ');
            for (int i = 0; i < domains.size(); i++) {
                Object id = domains.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                if (i > 2) {
                    sb.append("..."); // after three entries, just summarize
                    break;
                }
                // Only Long ids are looked up as landscape services, and only when the
                // service-state model was found; a found service prints its machine name.
                ServiceStatusItem s = ((servStateModel != null) && (id instanceof Long))
                        ? servStateModel.getServiceByID((Long) id, ServiceStatusItem.LANDSCAPE_SERVICE) : null;
                // Long ids fall back to the low 32 bits in hex. -1L prints as 0xffffffff and
                // 0x12345678L as 0x12345678. Other entries print as they are.
                sb.append((s != null) ? s.getMachineName() : ((id instanceof Long)
                        ? ("0x" + Long.toHexString(((Long) id).longValue() & 0xffffffffL)) : String.valueOf(id)));
            }
            sb.append(')');
        }

        // attribute filter
        if (attributeFN != null) {
            // attrConfig stays null if the lookup throws, and is passed on to the panel's
            // formatter either way.
            AttributeConfig attrConfig = null;
            try {
                final ClientApplicationContext context = new ClientApplicationContext();
                attrConfig = (AttributeConfig) ContextFactory.getContextObject(
                        "com.rendato.util.attribute.attrConfig", "application", context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sb.length() > 0) {
                sb.append(" AND ");
            }

            sb.append(ResourceManager.getString(AttributeFilterPanel.class, "name", null));
            sb.append(' ');
            sb.append('(');
            String s = ComplexAttrFilterPanel.toStringFilterNode(attrConfig, attributeFN);
            // A logical attribute filter gets an ellipsis after its formatted text; a single
            // attribute node does not.
            if (attributeFN instanceof AttributeFilterLogicalNode) {
                s += "...";
            }
            sb.append(s);
            sb.append(')');
        }

        return sb.toString();
    }
}
