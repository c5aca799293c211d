/*
 * Wizard page where the user moves services between an available list and the customer's current
 * list. Each render rebuilds the layout, and a pool thread then fetches service names from
 * CustomerManager: all of them, or only top-level ones when the checkbox is ticked. The results
 * are applied on the Swing event thread, which moves already-chosen services from available to
 * current and marks as non-removable any child whose parent is also current. Toggling the checkbox
 * reloads the lists in the same way but keeps the current choices. Leaving the page in either
 * direction stores the current items as SERVICE_ASSIGNMENT wizard data and empties the page, so
 * the next render rebuilds it from that data.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.FilterListModel;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.CustomerServiceItem;
import com.ca.sam.common.TraceTimer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Class which is displayed to the User as one of the Wizard Pages which display the UI
 * for Assigning Services to Customers.
 */
public class AssignServices extends WizardPage implements ActionListener {

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;

    private JLeftRightList serviceList;
    /**
     * Both models hold CustomerServiceItem entries. The JFilterList views wrap them, so code that
     * needs every entry reads the source model behind the filter.
     */
    private SortedListModel currentServicesLM;
    private SortedListModel availServicesLM;
    private CustomerManager customerManager;

    private JFilterList currentList;
    private JFilterList availList;
    /**
     * Read on pool threads during loading, and by addToAvailServices and
     * chkAndRemoveFromAvailServices, to limit the available list to top-level services.
     */
    public JCheckBox topLevelFilterCB;
    /**
     * Marker prefix that is passed to the left-right list and tested by the right-hand renderer.
     */
    private String selectionCriteriaPrefix = "*";

    /**
     * Registers the debug module when the class loads, so debugOn, maxDebugOn and log can refer to
     * it.
     */
    public static String DEBUG_MODULE_NAME = "CustomerManager";
    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "CUSTOMER", "Customer", false);
    }

    // -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] SIZES = {{BORDER, -1.0, BORDER},
                                      {BORDER, -1.0, -2.0,
                                       BORDER, -2.0, BORDER}};
    private static final double[][] ASSIGN_SERVICES_SIZES = {{BORDER, -1.0, BORDER},
                                                      {BORDER, -1.0, BORDER}};
    /**
     * A single preferred-size cell at column 1, row 0, used for both the checkbox row and the
     * help-text row.
     */
    private static final double[][] TOPLEVELFILTER_SIZES = {{BORDER, -2.0, BORDER},
                                                            {-2.0}};
    private ApplicationContext context =  new ClientApplicationContext();

    /**
     * A failed lookup is only logged and leaves customerManager null, while every load and parent
     * check below calls it.
     */
    public AssignServices() {
        super();
        try {
            customerManager = (CustomerManager) ContextFactory.getContextObject(
                    "com.ca.sam.client.customer.CustomerManager", "global", context);
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
    }

    public static final String getDescription() {
        return getString("Desc");
    }

    /**
     * There is nothing to validate or warn about, so it is ok.
     * <p/>
     * Return null for warning.
     */
    protected String validateContents(Component component, Object o) {
        return null;
    }

    /**
     * Runs on every render, so after allowNext or allowBack has emptied the page, the whole layout
     * is rebuilt. The main layout places the list area at row 1, the checkbox at row 2 and the
     * help text at row 4. Assignments are loaded last because the load fills the two list models
     * created here.
     */
    private void initComponents() {
        setLayout(new TableLayout(SIZES));
        JPanel assignmentPanel = new JPanel(new TableLayout(ASSIGN_SERVICES_SIZES));
        currentServicesLM = (new SortedListModel());
        availServicesLM   = (new SortedListModel());
        currentList = new JFilterList(currentServicesLM);
        availList = new JFilterList(availServicesLM);
        serviceList = new CustomerServiceLeftRightList(getString("availServices"), availList,
                getString("currentServices"), currentList, customerManager, this);
        // entries starting with the selection criteria prefix are never drawn as selected
        serviceList.setRightCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                if (value.toString().startsWith(selectionCriteriaPrefix)) {
                    super.getListCellRendererComponent(list, value, index, false, false);
                } else {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
                return this;
            }

        });
        serviceList.setSelectionCriteriaPrefix(selectionCriteriaPrefix);
        serviceList.setCheckSelectionCriteria(true);
        assignmentPanel.add(serviceList, "1,1");
        JScrollPane scrollPane = new JScrollPane(assignmentPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, "1,1");
        JPanel topLevelFilterPanel = new JPanel(new TableLayout(TOPLEVELFILTER_SIZES));
        topLevelFilterCB = new JCheckBox(getString("ShowTopLevelServicesOnly"), false);
        topLevelFilterCB.addActionListener(this);
        topLevelFilterPanel.add(topLevelFilterCB, "1,0");
        add(topLevelFilterPanel, "1,2");
        JPanel helpTextPanel = new JPanel(new TableLayout(TOPLEVELFILTER_SIZES));
        JHTMLLabel helpLabel = new JHTMLLabel(getString("helpLabel"));
        helpTextPanel.add(helpLabel, "1,0");
        add(helpTextPanel, "1,4");
        getServicesAssignments();
    }

    /**
     * Initial load. The CustomerManager calls run in performTask on a global pool thread, and
     * every list model change is posted with invokeLater so Swing models change only on the event
     * thread. Stored SERVICE_ASSIGNMENT items are moved by name from available to current. Marking
     * runs last so that it sees the complete current list.
     */
    private void getServicesAssignments() {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final List<String> servicesList;
                if (topLevelFilterCB.isSelected()) {
                    servicesList = customerManager.getTopLevelServices();
                } else {
                    servicesList = customerManager.getAllServices();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        availServicesLM.clear();
                        for (String ea : servicesList) {
                            CustomerServiceItem csi = new CustomerServiceItem();
                            csi.serviceName = ea;
                            availServicesLM.addElement(csi);
                        }
                        List<CustomerServiceItem> selectedList =
                                (List<CustomerServiceItem>) getWizardData("SERVICE_ASSIGNMENT");
                        // The null check covers the case where nothing has been stored under this
                        // key yet.
                        if (selectedList != null) {
                            for (CustomerServiceItem ea : selectedList) {
                                // remove from available services list
                                removeFromAvailServices(ea.serviceName);
                                // A fresh item is created with its flag false, so any stored flag
                                // is dropped; markChildServices below sets it again for each child
                                // whose parent is also current.
                                addToCurrentServices(ea.serviceName, false);
                            }
                        }
                        markChildServices(currentList);
                    }
                });
            }
            public String getName() {
                return "AssignServices";
            }
        });
    }

    /**
     * Checkbox reload, following the same flow as getServicesAssignments, except that the names to
     * move come from the current list itself, so choices made on this page survive the filter
     * change. Current items are not recreated, because addToCurrentServices skips names already
     * present, so they keep their flags while markChildServices adds new marks.
     */
    private void rePopulateServicesAssignments() {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final List<String> servicesList;
                if (topLevelFilterCB.isSelected()) {
                    servicesList = customerManager.getTopLevelServices();
                } else {
                    servicesList = customerManager.getAllServices();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        availServicesLM.clear();
                        for (String ea : servicesList) {
                            CustomerServiceItem csi = new CustomerServiceItem();
                            csi.serviceName = ea;
                            availServicesLM.addElement(csi);
                        }
                        List<String> selectedList = getSelectedServices();
                        if (selectedList != null) {
                            for (String ea : selectedList) {
                                // remove from available services list
                                removeFromAvailServices(ea);
                                addToCurrentServices(ea, false);
                            }
                        }
                        markChildServices(currentList);
                    }
                });
            }
            public String getName() {
                return "AssignServices";
            }
        });
    }

    private List<String> getSelectedServices() {
        List<String> services = new ArrayList<String>();
        for (int i = 0; i < currentServicesLM.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) currentServicesLM.get(i);
            services.add(csi.serviceName);
        }
        return services;
    }

    /**
     * Returns the model's own item objects with their flags, which allowNext and allowBack store
     * as wizard data.
     */
    private List<CustomerServiceItem> getSelectedCustomerServiceItems() {
        List<CustomerServiceItem> services = new ArrayList<CustomerServiceItem>();
        for (int i = 0; i < currentServicesLM.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) currentServicesLM.get(i);
            services.add(csi);
        }
        return services;
    }

    /**
     * Adds the name only when no current item already has it: adding "B" to a list holding "A" and
     * "B" leaves the list unchanged. markNonRemovable applies only to a newly added item, never to
     * an existing match.
     */
    public void addToCurrentServices(String service, boolean markNonRemovable) {
        CustomerServiceItem csi = new CustomerServiceItem();
        csi.serviceName = service;
        csi.nonRemovable = markNonRemovable;
        boolean found = false;
        for (int i = 0; i < currentServicesLM.size(); i++) {
            if (((CustomerServiceItem) currentServicesLM.elementAt(i)).serviceName.equals(service)) {
                found = true;
                break;
            }
        }
        if (!found) {
            currentServicesLM.addElement(csi);
        }
    }

    /**
     * Names that are already available are ignored. Otherwise, while the top-level filter is
     * ticked, the name is added only if CustomerManager reports it as a top-level parent, so a
     * child moved back from the current list does not appear.
     */
    public void addToAvailServices(String service) {
        CustomerServiceItem csi = new CustomerServiceItem();
        csi.serviceName = service;
        boolean found = false;
        for (int i = 0; i < availServicesLM.size(); i++) {
            if (((CustomerServiceItem) availServicesLM.elementAt(i)).serviceName.equals(service)) {
                found = true;
                break;
            }
        }
        if (!found) {
            if (!topLevelFilterCB.isSelected() ||
                    (topLevelFilterCB.isSelected() &&  customerManager.isTopLevelParentService(service))) {
                availServicesLM.addElement(csi);
            }
        }
    }

    /**
     * Removes the first available item with that name and returns the name, or returns null when
     * none matches; items with a null name are skipped.
     */
    public String removeFromAvailServices(String service) {
        String retService = null;
        for (int i = 0; i < availServicesLM.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) availServicesLM.get(i);
            if (csi.serviceName != null) {
                if (csi.serviceName.equals(service)) {
                    retService = csi.serviceName;
                    availServicesLM.removeElementAt(i);
                    break;
                }
            }
        }
        return retService;
    }

    /**
     * Like removeFromAvailServices, except that the matching item is removed only when the filter
     * is ticked and the service is not top-level, which is the case where the filter would not
     * list it. The search stops at the first name match either way, and a null return means
     * nothing was removed.
     */
    public String chkAndRemoveFromAvailServices(String service) {
        String retService = null;
        for (int i = 0; i < availServicesLM.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) availServicesLM.get(i);
            if (csi.serviceName != null) {
                if (csi.serviceName.equals(service)) {
                    if (topLevelFilterCB.isSelected() && !customerManager.isTopLevelParentService(service)) {
                        retService = csi.serviceName;
                        availServicesLM.removeElementAt(i);
                    }
                    break;
                }
            }
        }
        return retService;
    }

    /**
     * Counterpart of removeFromAvailServices for the current list: returns the removed name, or
     * null when none matches.
     */
    public String removeFromCurrentServices(String service) {
        String retService = null;
        for (int i = 0; i < currentServicesLM.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) currentServicesLM.get(i);
            if (csi.serviceName != null) {
                if (csi.serviceName.equals(service)) {
                    retService = csi.serviceName;
                    currentServicesLM.removeElementAt(i);
                    break;
                }
            }
        }
        return retService;
    }

    /**
     * Sets nonRemovable on each item in the list's unfiltered source model whose name has a parent
     * in that same model, so a filtered view does not hide children from marking. This method only
     * sets flags and never clears them; clearAllMarkedServices resets them. Each item costs one
     * parent lookup plus scans of the list, and TraceTimer reports the elapsed time when module
     * debugging is on.
     */
    public void markChildServices(JList list) {
        TraceTimer ttMark = new TraceTimer("markChildServices: ", debugOn());
        // The list must be backed by a FilterListModel, as the JFilterList views built in
        // initComponents are.
        DefaultListModel listModel = ((FilterListModel) list.getModel()).getSourceListModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) listModel.elementAt(i);
            if (!csi.nonRemovable && isParentInList(csi.serviceName, list)) {
                csi.nonRemovable = true;
            }
        }
        ttMark.printDurationAndDiscard("");
    }

    /**
     * Resets every flag in the source model so that a following markChildServices can rebuild the
     * marks from scratch.
     */
    public void clearAllMarkedServices(JList list) {
        DefaultListModel listModel = ((FilterListModel) list.getModel()).getSourceListModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            CustomerServiceItem csi = (CustomerServiceItem) listModel.elementAt(i);
            csi.nonRemovable = false;
        }
    }

    /**
     * Returns true when at least one parent of serviceName appears in the list's source model; a
     * top-level service is never counted as a child. For example, with parents [A, B] and a list
     * holding only B, the result is true. The loop keeps going after a match, which does not
     * change the result.
     */
    public boolean isParentInList(String serviceName, JList fromList) {
        if (maxDebugOn()) {
            log("Checking isParentInList: " + serviceName);
        }
        List<String> parents = customerManager.getAllParentServices(serviceName);
        DefaultListModel listModel = ((FilterListModel) fromList.getModel()).getSourceListModel();
        if (customerManager.isTopLevelParentService(serviceName)) {
            return false;
        }
        boolean isParentInList = false;
        for (String aParent : parents) {
            boolean found = false;
            for (int i = 0; i < listModel.getSize(); i++) {
                if (((CustomerServiceItem) listModel.elementAt(i)).serviceName.equals(aParent)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                isParentInList = true;
            }
        }
        return isParentInList;
    }

    /**
     * Checks that every parent present in the list's source model is also among selectedValues;
     * parents that are absent from the list do not matter, and top-level services pass at once.
     * For example, take C with parents [A, B], a list holding A and B, and a selection of C and A:
     * B is listed but not selected, so the result is false.
     */
    public boolean areAllParentsInSelectedList(String serviceName, JList fromList, Object[] selectedValues) {
        if (maxDebugOn()) {
            log("Checking areAllParentsInSelectedList: " + serviceName);
        }
        if (customerManager.isTopLevelParentService(serviceName)) {
            return true;
        }
        List<String> parents = customerManager.getAllParentServices(serviceName);
        DefaultListModel listModel = ((FilterListModel) fromList.getModel()).getSourceListModel();
        for (String aParent : parents) {
            boolean found1 = false;
            for (int i = 0; i < selectedValues.length; i++) {
                if (((CustomerServiceItem) selectedValues[i]).serviceName.equals(aParent)) {
                    found1 = true;
                    break;
                }
            }
            boolean found2 = false;
            for (int i = 0; i < listModel.getSize(); i++) {
                if (((CustomerServiceItem) listModel.elementAt(i)).serviceName.equals(aParent)) {
                    found2 = true;
                    break;
                }
            }
            if (found2 && !found1) {
                return false;
            }
        }
        return true;
    }

    /**
     * WizardPage hook that runs when the page is displayed; it builds everything anew.
     */
    protected void renderingPage() {
        initComponents();
    }

    // called when checkbox value changes
    public void actionPerformed(ActionEvent e) {
        // Only the checkbox registers this listener, and the source test keeps any other event
        // from triggering a reload.
        if (e.getSource() == topLevelFilterCB) {
            rePopulateServicesAssignments();
        }
    }

    /**
     * Stores the current items and removes all components, so renderingPage starts from an empty
     * page next time; navigation forward is never blocked.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        putWizardData("SERVICE_ASSIGNMENT",
                getSelectedCustomerServiceItems());
        removeAll();
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Does the same as allowNext, so going back also keeps the selection.
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        putWizardData("SERVICE_ASSIGNMENT",
                getSelectedCustomerServiceItems());
        removeAll();
        return WizardPanelNavResult.PROCEED;
    }

    private static String getString(String tag) {
        return ResourceManager.getString(AssignServices.class, tag);
    }

    /**
     * True when any debug level is active and this module is enabled; the result also controls
     * TraceTimer output.
     */
    protected boolean debugOn() {
        return ((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
                 && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    /**
     * Only the maximum debug level enables the per-call logs in the parent checks, which run once
     * for each item checked.
     */
    private boolean maxDebugOn() {
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "(CUSTOMER) - " + text);
    }
}
