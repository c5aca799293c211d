/*
 * Caches customer models on the client and handles reading, creating, editing and deleting
 * customers, linking them to services and parent customers, and granting user groups access to
 * them. readAllCustomers fills customerMap and customerMHMap, and the inner model type listener
 * keeps them current through customerCreated, customerDestroyed and customerChanged, which notify
 * registered CustomerListener objects. A four-page wizard hands its settings to finish, which
 * saves on a worker thread. When no listener is registered, a purge task drops the cache, so start
 * must supply the cleanup manager before any getter calls checkCustomerCleanup.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.util.UserGroups;
import com.ca.sam.common.Customer;
import com.ca.sam.common.CustomerRelationship;
import com.ca.sam.common.CustomerServiceItem;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.util.CustomerUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.omg.CORBA.BooleanHolder;

/**
 * Acts as the wizard's result producer through finish and cancel, and as a context object through
 * start, isStarted and stop. Shared instances come from getInstance under ATTRIBUTE_NAME in the
 * global scope.
 */
public class CustomerManager implements WizardPage.WizardResultProducer, ContextObject {
    // Debugging
    public static String DEBUG_MODULE_NAME = "CustomerManager";
    // Customer Configuration
    private static final int[] CUSTOMER_ATTRIDS = {AttributeID.MODEL_NAME, AttributeID.CUSTOMER_DESC, AttributeID.CUSTOMER_ID, AttributeID.CUSTOMER_PRIORITY, AttributeID.CUSTOMER_TIER, AttributeID.CUSTOMER_TOP_LEVEL_PARENT, AttributeID.CUSTOMER_SEVERITY, AttributeID.CUSTOMER_QUALITY,
            AttributeID.CUSTOMER_RISK};
    /**
     * Column map over CUSTOMER_ATTRIDS, in that array's order. It is attached to every customer
     * Model before a Customer is built from it, and the listener's areYouInterested uses it to
     * filter attribute changes.
     */
    private AttributeColumnMap CUSTOMER_ACM = new AttributeColumnMap(ArrayUtils.asList(CUSTOMER_ATTRIDS), null);
    /**
     * Only the model name is read for services, so getService can pull the name straight from a
     * one-column model.
     */
    private static final int[] SERVICE_ATTRIDS = {AttributeID.MODEL_NAME};
    private AttributeColumnMap SERVICE_ACM = new AttributeColumnMap(ArrayUtils.asList(SERVICE_ATTRIDS), null);
    /**
     * Repositories and security managers are fetched once in the constructor from the global
     * context and are not replaced afterwards.
     */
    private ModelRepository modelRep;
    private RelationRepository relationRep;
    private UserSecurityManager userSec;
    private ClientGlobalSecurityManager gSecMan;
    private ContextCleanUpManager cleanupMgr;
    /**
     * Priority lookups and saving are delegated to this helper, and stop passes on to it.
     */
    private CustomerUtil cu;
    /**
     * Group names parsed from the wizard by populateCustomer and read later on the worker thread
     * by createCustomer or saveCustomer, so they carry state from finish to the save.
     */
    private ArrayList<String> customerUserGroups = null;
    /**
     * Groups the wizard left unassigned; saveCustomer revokes their access to the customer, while
     * createCustomer does not read this list.
     */
    private ArrayList<String> customerUserGroupsNotAssigned = null;
    public final static String ADMIN = "ADMIN";
    private Wizard wizard;
    /**
     * Passed to createCustomer, where 0 means one customer model per landscape rather than one in
     * a single domain.
     */
    private long domainID = 0;
    private Component parent;
    /**
     * At most one pending purge; non-null means a purge is scheduled and not yet run or cancelled.
     */
    private CustomerPurgeTask customerPurgeTask;
    /**
     * Non-null means the cache is live and being watched. Several methods test it: getters reload
     * when it is null, and event handlers ignore events when it is null.
     */
    private CustomerModelTypeListener customerMTListener;
    /**
     * Identity set, so two listener objects that are equal but distinct are both kept and are
     * removed only by the same reference.
     */
    private Set<CustomerListener> customerListeners = new IdentitySet<>();
    /**
     * Customers keyed by their customer ID written as a decimal string, for example ID 42 is
     * stored under "42". Guarded together with customerMHMap by locking customerMap.
     */
    private Map<String, Customer> customerMap = new HashMap<>();
    /**
     * Maps each watched model handle to its customerMap key; several handles can point at the same
     * key, which customerDestroyed relies on before dropping a customer.
     */
    private Map<CsModelHandle, String> customerMHMap = new HashMap<>();
    /**
     * Service name to handle and back, rebuilt in full by every readAllServices call; all four
     * service maps are guarded by locking serviceMap.
     */
    private Map<String, CsModelHandle> serviceMap = new HashMap<>();
    private Map<CsModelHandle, String> serviceMHMap = new HashMap<>();
    /**
     * Same pairing as serviceMap but holding only the services returned as top level by the
     * hierarchy model.
     */
    private Map<String, CsModelHandle> topLevelServiceMap = new HashMap<>();
    private Map<CsModelHandle, String> topLevelServiceMHMap = new HashMap<>();
    /**
     * Guards the listener set, the purge task and the start and end of the cache lifecycle; when
     * both locks are taken it is taken before customerMap.
     */
    private Object customerLock = new Object();
    /**
     * Key and scope under which getInstance looks up the shared instance.
     */
    public final static String ATTRIBUTE_NAME = "com.ca.sam.client.customer.CustomerManager";
    public final static String ATTRIBUTE_SCOPE = "global";
    ApplicationContext appContext = null;
    /**
     * Set by editCustomer and cleared by the two creation entry points; finish reads it to choose
     * between saving and creating.
     */
    private Customer customerToEdit;
    /**
     * Parent for a new sub-customer, set only by newSubCustomer; finish passes it to
     * createCustomer so the child association and tree node are made.
     */
    private Customer parentCustomer;
    /**
     * Overwritten by hasPermission only when the user's group model is found; otherwise it keeps
     * the value from the previous call.
     */
    private String accessCustomerXML = "";

    /**
     * Returns null and logs the stack when the context lookup throws, so callers must allow for a
     * null result.
     */
    public static CustomerManager getInstance() {
        CustomerManager customerManager = null;
        try {
            customerManager = (CustomerManager) ContextFactory.getContextObject(ATTRIBUTE_NAME, ATTRIBUTE_SCOPE,
                    new ClientApplicationContext());
        } catch (ContextException ce) {
            ErrorLog.logExceptionWithStack(ce);
        }
        return customerManager;
    }

    /**
     * Resolves the four global collaborators and the customer util from the given context; a
     * failed lookup propagates as ContextException. The cleanup manager is not fetched here but in
     * start.
     */
    public CustomerManager(ApplicationContext context, String id) throws ContextException {
        if (maxDebugOn())
            log("Constructing CustomerManager");
        modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                "global", context);
        relationRep = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository",
                "global", context);
        userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                "global", context);
        gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager",
                "global", context);
        appContext = context;
        cu = ClientCustomerUtil.getInstance(context);
    }

    /**
     * When set, createCustomer inserts a newly created sub-customer into this tree directly
     * instead of waiting for the listener callback.
     */
    private CustomerTreeModel treeModel;

    public void setTreeModel(CustomerTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public void setParentComponent(Component parentComponent) {
        this.parent = parentComponent;
    }

    /*
     * Customer Model Type Listener
     */
    private class CustomerModelTypeListener implements ModelTypeListener {
        /**
         * Only models the current user may access enter the cache; each is fetched and added
         * asynchronously by customerCreated.
         */
        public void modelsAdded(int mtypeID, List<CsModelHandle> mhList) {
            for (CsModelHandle mh : mhList) {
                if (hasPermission(mh))
                    customerCreated(mh);
            }
        }

        /**
         * Removals are not filtered by permission; customerDestroyed simply does nothing for
         * handles it never cached.
         */
        public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList) {
            for (CsModelHandle mh : mhList) {
                customerDestroyed(mh);
            }
        }

        /**
         * Accepts only the model type that createCustomer uses for new customers and
         * readAllCustomers watches.
         */
        public boolean areYouInterestedInModelType(int mtypeID) {
            return (mtypeID == 939524096);
        }

        /**
         * A change to an attribute that areYouInterested accepted triggers a full re-read of the
         * customer and a CHANGED notification, provided the user still has access.
         */
        @Override
        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
            if (hasPermission(mh))
                customerChanged(mh);
        }

        /**
         * getColumnIndex is negative for attributes outside CUSTOMER_ATTRIDS, so changes to those
         * attributes are ignored.
         */
        @Override
        public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
            return (CUSTOMER_ACM.getColumnIndex(attrID) >= 0);
        }
    }

    /**
     * Exposes the same map instance used internally, so callers share the customer column layout.
     */
    public AttributeColumnMap getAttrColumnMap() {
        return CUSTOMER_ACM;
    }

    /*
     * Ability to perform actions on the Customer Object
     */
    public void createNewCustomer() {
        // Clearing both fields makes finish take the plain create branch with no parent.
        customerToEdit = null;
        parentCustomer = null;
        // Page order is the wizard order: details, service assignment, security, then summary.
        Class[] pages = {CustomerDetails.class, AssignServices.class, CustomerSecurity.class, ShowSummary.class};
        wizard = WizardPage.createWizard(getString("NewCustomerTitle"), pages, this);
        // No initial settings are passed, so the pages start blank.
        WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 1000, 600));
    }

    /**
     * Prepares a wizard for a child of parentCustomer; only the parent chain is preloaded, since
     * there is no customer to edit yet.
     */
    public void newSubCustomer(Customer parentCustomer) {
        customerToEdit = null;
        this.parentCustomer = parentCustomer;
        // Passing true puts the parent's own ID first, so the list is the full ancestry of the new
        // child.
        createCustomerParentsList(parentCustomer, true);
        Map<String, Object> settings = initWizardData(true);
        Class[] pages = {CustomerDetails.class, AssignServices.class, CustomerSecurity.class, ShowSummary.class};
        wizard = WizardPage.createWizard(getString("NewSubCustomerTitle"), pages, this);
        WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 1000, 600), null, settings);
    }

    /**
     * Opens the same wizard preloaded with the existing customer's fields; finish then saves
     * instead of creating, because customerToEdit is set.
     */
    public void editCustomer(Customer customerToEdit) {
        this.customerToEdit = customerToEdit;
        parentCustomer = null;
        // Passing false lists only the customer's ancestors, not the customer itself.
        createCustomerParentsList(customerToEdit, false);
        Map<String, Object> settings = initWizardData(false);
        Class[] pages = {CustomerDetails.class, AssignServices.class, CustomerSecurity.class, ShowSummary.class};
        wizard = WizardPage.createWizard(getString("EditCustomerTitle"), pages, this);
        WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 1000, 600), null, settings);
    }

    /**
     * Builds the wizard's initial settings. CUSTOMER_PARENTLIST is added only when a parent chain
     * exists. With parentOnly false, customerToEdit must be set, because its name, identifier,
     * description, priority, hex ID and services are copied in.
     */
    protected Map<String, Object> initWizardData(boolean parentOnly) {
        Map<String, Object> settings = new HashMap<>();
        if (parentCustomerTree != null)
            settings.put("CUSTOMER_PARENTLIST", parentCustomerTree);
        if (!parentOnly) {
            settings.put("CUSTOMER_NAME", customerToEdit.getName());
            settings.put("CUSTOMER_IDENTIFIER", customerToEdit.getCustomerIdentifier());
            settings.put("CUSTOMER_DESC", customerToEdit.getDescription());
            // The ID is stored as lowercase hex, matching the form used in parent lists and access
            // lists; ID 255 becomes "ff".
            settings.put("CUSTOMER_ID", Long.toHexString(customerToEdit.getCustomerID()));
            settings.put("CUSTOMER_PRIORITY", customerToEdit.getPriority());
            // Refreshes the customer's service list from the relation repository before handing it
            // to the wizard, which also updates the object passed to editCustomer.
            customerToEdit.setAssocServices(getAssocServiceNameList(customerToEdit.getCustomerID()));
            settings.put("SERVICE_ASSIGNMENT", customerToEdit.getAssocServices());
        }
        return settings;
    }

    /**
     * Hex IDs of the ancestry built by createCustomerParentsList, or null when there are none.
     */
    private ArrayList<String> parentCustomerTree = null;

    /**
     * Follows only the first parent at each level until a customer has none. For customer 0x2a
     * whose parent is 0x10 and which has no parent itself, true gives ["2a","10"] and false gives
     * ["10"]; a root with false gives null. Parents are resolved through the cache, so the walk
     * stops at a parent that is not cached.
     */
    private void createCustomerParentsList(Customer customer, boolean addIncomingCustomer) {
        ArrayList<String> parents = new ArrayList<>();
        boolean walkTree = true;
        Customer subCustomer = customer;
        if (addIncomingCustomer)
            parents.add(Long.toHexString(subCustomer.getCustomerID()));
        while (walkTree) {
            List<Customer> customers = getParentCustomers(subCustomer);
            if (customers.isEmpty()) {
                walkTree = false;
            } else {
                parents.add(Long.toHexString(customers.get(0).getCustomerID()));
                subCustomer = customers.get(0);
            }
        }
        if (parents.isEmpty())
            parentCustomerTree = null;
        else
            parentCustomerTree = parents;
    }

    // Build a customer from the wizard settings
    private Customer populateCustomer(Map<?, ?> settings) {
        // The customer is built without an ID; finish copies the ID in when editing, and
        // createCustomer takes it from the new model handle.
        Customer customer = new Customer();
        customer.setName((String) settings.get("CUSTOMER_NAME"));
        customer.setCustomerIdentifier((String) settings.get("CUSTOMER_IDENTIFIER"));
        customer.setDescription((String) settings.get("CUSTOMER_DESC"));
        // The casts assume the wizard stored priority as an Integer and services as a List of
        // CustomerServiceItem; anything else throws ClassCastException here.
        customer.setPriority((Integer) settings.get("CUSTOMER_PRIORITY"));
        List<CustomerServiceItem> assocServices = (List<CustomerServiceItem>) settings.get("SERVICE_ASSIGNMENT");
        customer.setAssocServices(assocServices);
        // Updates instance fields as a side effect, which the save methods read afterwards on the
        // worker thread.
        customerUserGroups = createUserGroupList((String) settings.get("CUSTOMER_USER_GROUPS"));
        customerUserGroupsNotAssigned = createUserGroupList((String) settings.get("CUSTOMER_USER_GROUPS_NOTASSIGNED"));
        return customer;
    }

    /**
     * Writes the customer's attributes to every model handle carrying its ID, then syncs service
     * associations and group access. It returns null on full success, otherwise the text of an
     * error list or the joined repository errors; finish treats null as success.
     */
    private String saveCustomer(Customer customer, long theDomainID) {
        List<CsModelHandle> mhList = getCustomerMHList(customer);
        ModelActionResults mar = modelRep.writeModelsSync(mhList, customer.toAttributeList(), "sam",
                "manage-customers");
        List<String> errors = null;
        // The loop body ends in break, so only the first result is examined: an error there
        // returns at once; otherwise its handle supplies the ID and drives service association
        // updates.
        for (int i = 0; i < mar.size(); i++) {
            ModelActionResults r = (ModelActionResults) mar.get(i);
            if (r.errorMsg != null) {
                errors = new ArrayList<>();
                errors.add(r.errorMsg);
            }
            if (errors != null && errors.size() > 0)
                return errors.toString();
            if (r.getMH() != null) {
                customer.setCustomerID(r.getMH().getModelHandle());
                errors = createOrUpdateServiceAssociations(customer.getAssocServices(), r.getMH());
            }
            break;
        }
        if (errors != null && errors.size() > 0)
            return errors.toString();
        // Assigned groups gain access and unassigned groups lose it, both over the same handle
        // list; their errors are combined before the repository errors are checked.
        List<String> accessErrors = new ArrayList<>();
        if (customerUserGroups != null && !customerUserGroups.isEmpty())
            accessErrors.addAll(updateCustomerFromUserGroups(mhList, customerUserGroups, false));
        if (customerUserGroupsNotAssigned != null && !customerUserGroupsNotAssigned.isEmpty())
            accessErrors.addAll(updateCustomerFromUserGroups(mhList, customerUserGroupsNotAssigned, true));
        if (!accessErrors.isEmpty())
            return accessErrors.toString();
        // Reached only after associations and access succeeded, so any remaining text comes from
        // the write results.
        return makeErrorMsg(mar);
    }

    // Create new model
    private String createCustomer(Customer customer, long theDomainID, Customer parentCustomer) {
        // Creates the customer model or models, links services and an optional parent, grants
        // assigned groups access, and pushes the new handles into the cache. Returns null on
        // success or error text otherwise.
        if (maxDebugOn())
            log("Craeting Customer:" + customer.getName());
        long[] domainIDs = null;
        // A non-zero domain yields one request; 0 yields one request per landscape returned by
        // LandscapeUtils, all with the same attributes.
        if (theDomainID != 0)
            domainIDs = new long[]{theDomainID};
        else
            domainIDs = LandscapeUtils.getAllLandscapes();
        List<ModelCreateRequest> createReqList = new ArrayList<>(domainIDs.length);
        for (long domainID : domainIDs) {
            createReqList.add(new ModelCreateRequest(939524096, domainID, customer.toAttributeList()));
        }
        ModelActionResults mar = modelRep.createModels(createReqList, userSec, "sam", "manage-customers");
        List<String> errors = null;
        List<CsModelHandle> mhUpdateAccessForList = new ArrayList<>();
        // As in saveCustomer, the trailing break means only the first creation result is
        // processed, even when several landscapes were requested.
        for (int i = 0; i < mar.size(); i++) {
            ModelActionResults r = (ModelActionResults) mar.get(i);
            if (r.getMH() != null) {
                // For a sub-customer shown in a tree, the cache and tree are updated right away;
                // containsKey keeps an entry that the listener may already have added.
                if (treeModel != null && parentCustomer != null) {
                    customer.setCustomerID(r.getMH().getModelHandle());
                    customer.setTopLevelParent(false);
                    synchronized (customerMap) {
                        if (!customerMap.containsKey(String.valueOf(customer.getCustomerID()))) {
                            customerMap.put(String.valueOf(customer.getCustomerID()), customer);
                            customerMHMap.put(r.getMH(), customer.getCustomerID() + "");
                        }
                    }
                    treeModel.createChildCustomer(customer, parentCustomer);
                }
                mhUpdateAccessForList.add(r.getMH());
                // This assignment replaces the error list; parent association errors are then
                // appended to it.
                errors = createOrUpdateServiceAssociations(customer.getAssocServices(), r.getMH());
                if (parentCustomer != null) {
                    errors.addAll(createCustomerAssociations(parentCustomer, r.getMH()));
                }
            }
            // only the first result is handled
            break;
        }
        if (errors != null && errors.size() > 0)
            return errors.toString();
        List<String> accessErrors = new ArrayList<>();
        // Only the assigned groups are granted access here; unassigned groups are not revoked for
        // a new customer.
        if (customerUserGroups.size() > 0)
            accessErrors = updateCustomerFromUserGroups(mhUpdateAccessForList, customerUserGroups, false);
        // Each handle is checked at most twice: retry starts at 1, a success sets it to 3 and a
        // failure moves it to 2, then 3. customerCreated runs only after a successful check.
        for (CsModelHandle mh : mhUpdateAccessForList) {
            int retry = 1;
            do {
                if (hasPermission(mh)) {
                    customerCreated(mh);
                    retry = 3;
                } else {
                    retry++;
                }
            } while (retry < 3);
        }
        if (!accessErrors.isEmpty())
            return accessErrors.toString();
        // Association and access errors take priority; the creation results are consulted last.
        return makeErrorMsg(mar);
    }

    /*
     * Create or remove the associations between a customer and its services
     */
    public List<String> createOrUpdateServiceAssociations(List<CustomerServiceItem> newServices, CsModelHandle customerMh) {
        // Compares the customer's current service associations with the requested list by service
        // name. A currently linked service that is missing from the list is unlinked, and a listed
        // service that is not linked is linked. Listed names not found among known services are
        // ignored. Returns an empty list for a null handle or when no services are known.
        List<String> errorList = new ArrayList<>();
        if (null == customerMh)
            return errorList;
        List<CsModelHandle> currentServices = getAssocServiceMHList(customerMh.getModelHandle(), 0);
        // Service maps are rebuilt on every call, so the comparison sees the current hierarchy at
        // the cost of a full read.
        readAllServices();
        if (serviceMHMap.size() == 0)
            return errorList;
        synchronized (serviceMap) {
            for (CsModelHandle serviceId : serviceMHMap.keySet()) {
                String aService = serviceMHMap.get(serviceId);
                CustomerServiceItem newServiceItem = null;
                for (CustomerServiceItem csi : newServices) {
                    if (csi.serviceName.equals(aService)) {
                        newServiceItem = csi;
                        break;
                    }
                }
                // Need to remove a service
                if (currentServices.contains(serviceId) && newServiceItem == null) {
                    // The service handle is the left side and the customer the right side,
                    // matching getServiceAssociations, which queries the customer on the right
                    // side.
                    CustomerRelationship a = new CustomerRelationship(Association.CUSTOMER_REL_ID, serviceId, customerMh);
                    AssociationActionResult aar = relationRep.destroyAssociation(a, userSec, "sam",
                            "manage-customers");
                    if (aar.errorList != null)
                        errorList.addAll(aar.errorList);
                } // Add a service
                else if (!currentServices.contains(serviceId) && newServiceItem != null) {
                    CustomerRelationship a = new CustomerRelationship(Association.CUSTOMER_REL_ID, serviceId, customerMh);
                    // The item's nonRemovable flag is stored as the association's inherited flag;
                    // getAssocServiceNameList reads it back the same way.
                    a.setInherited(newServiceItem.nonRemovable);
                    AssociationActionResult aar = relationRep.createAssociation(a, userSec, "sam",
                            "manage-customers");
                    if (aar.errorList != null)
                        errorList.addAll(aar.errorList);
                }
            }
        }
        return errorList;
    }

    /*
     * Update Relation(Association) with two Customer for parent-child relation
     */
    public List<String> createCustomerAssociations(Customer parent, CsModelHandle customerMh) {
        // Uses the same relation ID as service links, with the child customer on the left and the
        // parent on the right, which is the orientation getParentCustomers and getChildCustomers
        // read.
        List<String> errorList = new ArrayList<>();
        // Create Customer(Parent)-Customer(Child) Association - must create
        // from one that is just created i.e. Child
        CustomerRelationship a = new CustomerRelationship(Association.CUSTOMER_REL_ID, customerMh, new CsModelHandle(
                parent.getCustomerID()));
        AssociationActionResult aar = relationRep.createAssociation(a, userSec, "sam", "manage-customers");
        if (aar.errorList != null)
            errorList.addAll(aar.errorList);
        return errorList;
    }

    /**
     * Returns the top-level error if present; otherwise joins child errors with newlines, or
     * returns null when there are none. Children with errors "a" and "b" and no top-level error
     * give "a\nb".
     */
    public static String makeErrorMsg(ModelActionResults mar) {
        String error = mar.errorMsg;
        if (error == null) {
            for (int i = 0; i < mar.size(); i++) {
                ModelActionResults r = (ModelActionResults) mar.get(i);
                if (r != null && r.errorMsg != null) {
                    if (error == null) {
                        error = r.errorMsg;
                    } else {
                        error = error + "\n" + r.errorMsg;
                    }
                }
            }
        }
        return error;
    }

    /*
     * Peform functions when a customer is created, removed or changed
     */
    public Object finish(Map settings) throws WizardException {
        // Builds the customer on the calling thread and runs the save on the global thread pool;
        // settings are returned at once, so the wizard result does not reflect whether the save
        // succeeded.
        final Customer customer = populateCustomer(settings);
        final BooleanHolder created = new BooleanHolder();
        created.value = false;
        // The dialog is stopped on both outcomes before any error is shown, so it does not stay
        // open behind the error message.
        final ProgressDialog pd = new ProgressDialog(parent, getString("NewCustomerTitle"));
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                String error = null;
                // For an edit, the freshly built customer takes the stored ID and top-level flag,
                // since populateCustomer sets neither.
                if (customer != null && customerToEdit != null) {
                    customer.setCustomerID(customerToEdit.getCustomerID());
                    customer.setTopLevelParent(customerToEdit.isTopLevelParent());
                    error = saveCustomer(customer, domainID);
                } else if (parentCustomer != null) {
                    error = createCustomer(customer, domainID, parentCustomer);
                } else
                    error = createCustomer(customer, domainID, null);
                final String errorMsg = error;
                if (errorMsg == null) {
                    created.value = true;
                    pd.stop();
                } else {
                    pd.stop();
                    ActionUtils.showError(JOptionPane.getFrameForComponent(parent), errorMsg, getString("NewCustomerTitle"));
                }
            }

            public String getName() {
                return "CustomerManager";
            }
        });
        return settings;
    }

    /**
     * Copies the listeners under customerLock and calls them outside it, so a listener that adds
     * or removes listeners does not change the array being walked. A Throwable from one listener
     * is logged and the others are still called.
     */
    private void notifyCustomerListeners(Customer c, int type) {
        CustomerListener[] l = null;
        synchronized (customerLock) {
            l = new CustomerListener[customerListeners.size()];
            l = customerListeners.toArray(l);
        }
        for (int i = 0; i < l.length; i++) {
            try {
                // Any type other than CREATED or DESTROYED is delivered as a change.
                if (type == CREATED)
                    l[i].customerCreated(c);
                else if (type == DESTROYED)
                    l[i].customerDestroyed(c);
                else
                    l[i].customerChanged(c);
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * Reads the customer on a worker thread, then updates the cache and notifies on the Swing
     * event thread. If the cache was purged in between, customerMTListener is null and the result
     * is dropped.
     */
    private void customerCreated(final CsModelHandle mh) {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final Customer c = getCustomer(mh, customerMTListener, false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (customerMTListener != null) {
                            boolean notify = false;
                            synchronized (customerMap) {
                                // Listeners are told only when the customer ID is new, so a second
                                // handle for a known customer adds a mapping without a second
                                // CREATED event.
                                if (!customerMap.containsKey(String.valueOf(c.getCustomerID()))) {
                                    customerMap.put(String.valueOf(c.getCustomerID()), c);
                                    notify = true;
                                }
                                customerMHMap.put(mh, c.getCustomerID() + "");
                            }
                            if (notify)
                                notifyCustomerListeners(c, CustomerManager.CREATED);
                            // Re-enables the listener after the update, in the same way
                            // readAllCustomers does after its initial fill.
                            modelRep.enableListener(customerMTListener);
                        }
                    }
                });
            }

            public String getName() {
                return "customerAdded";
            }
        });
    }

    /**
     * Drops the handle's mapping and removes the customer only when no other handle still maps to
     * its key. With handles A and B both mapping to "42", removing A keeps the customer, and
     * removing B then removes it and sends DESTROYED.
     */
    private void customerDestroyed(CsModelHandle mh) {
        if (customerMTListener != null) {
            Customer removed = null;
            synchronized (customerMap) {
                String uid = customerMHMap.remove(mh);
                if (uid != null) {
                    boolean remove = true;
                    for (String id : customerMHMap.values()) {
                        if (id.equals(uid)) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove)
                        removed = customerMap.remove(uid);
                }
            }
            if (removed != null)
                notifyCustomerListeners(removed, CustomerManager.DESTROYED);
            // Stops watching this handle even when it was never in the cache.
            modelRep.stopListening(mh, customerMTListener);
        }
    }

    /**
     * Re-reads the customer with the public getter, which checks permission, and replaces the
     * cached entry under its ID key before sending CHANGED.
     */
    private void customerChanged(CsModelHandle mh) {
        if (customerMTListener != null) {
            Customer q = getCustomer(mh.getModelHandle());
            synchronized (customerMap) {
                customerMap.put(q.getCustomerID() + "", q);
            }
            notifyCustomerListeners(q, CustomerManager.CHANGED);
        }
    }

    /*
     * Get various Customer objects sorted via different filter
     */
    public List<Customer> getTopLevelCustomers() {
        // Domain 0 means no domain filter; a listener of null registers nothing.
        return getTopLevelCustomers(0, null);
    }

    public List<Customer> getTopLevelCustomers(CustomerListener l) {
        return getTopLevelCustomers(0, l);
    }

    public List<Customer> getTopLevelCustomers(long domainID) {
        return getTopLevelCustomers(domainID, null);
    }

    public List<Customer> getAllCustomers() {
        return getAllCustomers(0, null);
    }

    public List<CsModelHandle> getAllCustomerMhList(CustomerListener l) {
        return getAllCustomerMhList(0, l);
    }

    public List<CsModelHandle> getAllCustomerMhList() {
        return getAllCustomerMhList(0, null);
    }

    public List<Customer> getAllCustomers(CustomerListener l) {
        return getAllCustomers(0, l);
    }

    public List<Customer> getAllCustomers(long domainID) {
        return getAllCustomers(domainID, null);
    }

    /**
     * Registers the listener, loads the cache if it is not live, then schedules or cancels the
     * purge. Returns clones of customers that are top level or that have no accessible ancestor,
     * so an accessible child of an inaccessible parent is shown as a root. One clone is added per
     * cached handle.
     */
    private List<Customer> getTopLevelCustomers(long domainID, CustomerListener l) {
        synchronized (customerLock) {
            if (l != null) {
                customerListeners.add(l);
            }
            if (customerMTListener == null) {
                readAllCustomers();
            }
            // Runs after the listener is added, so a caller that registers a listener cancels a
            // pending purge instead of scheduling one.
            checkCustomerCleanup();
            synchronized (customerMap) {
                if (domainID != 0) {
                    List<Customer> list = new ArrayList<>(customerMap.size());
                    for (Map.Entry<CsModelHandle, String> e : customerMHMap.entrySet()) {
                        if (e.getKey().getModelDomainID() == domainID) {
                            Customer c = (Customer) customerMap.get(e.getValue()).clone();
                            if (c.isTopLevelParent() || !hasPermitAtParentHierarchy(c))
                                list.add(c);
                        }
                    }
                    return list;
                } else {
                    List<Customer> list = new ArrayList<>(customerMap.size());
                    for (Map.Entry<CsModelHandle, String> e : customerMHMap.entrySet()) {
                        Customer c = (Customer) customerMap.get(e.getValue()).clone();
                        if (c.isTopLevelParent() || !hasPermitAtParentHierarchy(c))
                            list.add(c);
                    }
                    return list;
                }
            }
        }
    }

    /**
     * Depth-first over cached parents: true as soon as any ancestor passes hasPermission. For C
     * with parent P and grandparent G, where only G is accessible, P fails, recursion reaches G
     * and returns true.
     */
    private boolean hasPermitAtParentHierarchy(Customer c) {
        boolean result = false;
        List<Customer> pList = getParentCustomers(c);
        if (pList == null)
            return false;
        for (Customer p : pList) {
            result = hasPermission(new CsModelHandle(p.getCustomerID()));
            if (result)
                break;
            result = hasPermitAtParentHierarchy(p);
            if (result)
                break;
        }
        return result;
    }

    public void addCustomerListener(CustomerListener l) {
        synchronized (customerLock) {
            customerListeners.add(l);
        }
    }

    public void removeCustomerListener(CustomerListener l) {
        synchronized (customerLock) {
            customerListeners.remove(l);
        }
    }

    /**
     * With a domain, returns clones whose ID is set from each matching handle. Without one,
     * returns the cached Customer objects themselves, one per ID, so changes made by the caller
     * affect the cache.
     */
    private List<Customer> getAllCustomers(long domainID, CustomerListener l) {
        synchronized (customerLock) {
            if (l != null) {
                customerListeners.add(l);
            }
            if (customerMTListener == null) {
                readAllCustomers();
            }
            checkCustomerCleanup();
            synchronized (customerMap) {
                if (domainID != 0) {
                    List<Customer> list = new ArrayList<>(customerMap.size());
                    for (Map.Entry<CsModelHandle, String> e : customerMHMap.entrySet()) {
                        if (e.getKey().getModelDomainID() == domainID) {
                            Customer q = (Customer) customerMap.get(e.getValue()).clone();
                            q.setCustomerID(e.getKey().getModelHandle());
                            list.add(q);
                        }
                    }
                    return list;
                } else {
                    return new ArrayList<>(customerMap.values());
                }
            }
        }
    }

    /**
     * Returns handles, not customers; without a domain filter every cached handle is returned,
     * including several for one customer ID.
     */
    private List<CsModelHandle> getAllCustomerMhList(long domainID, CustomerListener l) {
        synchronized (customerLock) {
            if (l != null) {
                customerListeners.add(l);
            }
            if (customerMTListener == null) {
                readAllCustomers();
            }
            checkCustomerCleanup();
            synchronized (customerMap) {
                if (domainID != 0) {
                    List<CsModelHandle> list = new ArrayList<>(customerMap.size());
                    for (Map.Entry<CsModelHandle, String> e : customerMHMap.entrySet()) {
                        if (e.getKey().getModelDomainID() == domainID) {
                            list.add(e.getKey());
                        }
                    }
                    return list;
                } else {
                    return new ArrayList<>(customerMHMap.keySet());
                }
            }
        }
    }

    /**
     * Sets the handle's model type in place before the query, so the caller's handle is changed.
     * Children are the left side of relations where mh is on the right; only children present in
     * the cache are returned.
     */
    public List<Customer> getChildCustomers(CsModelHandle mh) {
        mh.setMTypeID(939524096);
        Association[] assoc = relationRep.getAssociations(Association.CUSTOMER_REL_ID, mh, Side.RIGHT_SIDE, null);
        List<Customer> list = new ArrayList<>(assoc.length);
        synchronized (customerMap) {
            for (Association a : assoc) {
                CustomerRelationship b = (CustomerRelationship) a;
                CsModelHandle childMH = b.getLeftMH();
                String id = customerMHMap.get(childMH);
                if (id != null) {
                    Customer c = customerMap.get(id);
                    if (c != null) {
                        list.add(c);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The name must be a key in serviceMap, filled by readAllServices, or the lookup yields null
     * and the next line throws. The shared handle's type is set to 5 in place, and parents are
     * read as the left side of relation 67108863.
     */
    public List<String> getParentServices(String serviceName) {
        CsModelHandle mh = serviceMap.get(serviceName);
        mh.setMTypeID(5);
        Association[] assoc = relationRep.getAssociations(67108863, mh, Side.RIGHT_SIDE, null);
        List<String> list = new ArrayList<>(assoc.length);
        for (Association a : assoc) {
            CsModelHandle parentMH = a.getLeftMH();
            String aServiceName = serviceMHMap.get(parentMH);
            if (aServiceName != null) {
                list.add(aServiceName);
            }
        }
        return list;
    }

    /**
     * The child is queried on the left side and parents are read from the right side; parents
     * missing from the cache are skipped.
     */
    public List<Customer> getParentCustomers(Customer child) {
        CsModelHandle mh = new CsModelHandle(child.getCustomerID());
        Association[] assoc = relationRep.getAssociations(Association.CUSTOMER_REL_ID, mh, Side.LEFT_SIDE, null);
        List<Customer> list = new ArrayList<>(assoc.length);
        synchronized (customerMap) {
            for (Association a : assoc) {
                CustomerRelationship b = (CustomerRelationship) a;
                CsModelHandle parentMH = b.getRightMH();
                String id = customerMHMap.get(parentMH);
                if (id != null) {
                    Customer c = customerMap.get(id);
                    if (c != null) {
                        list.add(c);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Walks the relation repository directly rather than the cache, appending each parent followed
     * by all of that parent's ancestors. An ancestor reachable through two parents appears twice.
     */
    public List<CsModelHandle> getAllParentCustomers(CsModelHandle childMh) {
        Association[] assoc = relationRep.getAssociations(Association.CUSTOMER_REL_ID, childMh, Side.LEFT_SIDE, null);
        List<CsModelHandle> list = new ArrayList<>(assoc.length);
        for (Association a : assoc) {
            CustomerRelationship b = (CustomerRelationship) a;
            CsModelHandle parentMH = b.getRightMH();
            if (parentMH != null) {
                list.add(parentMH);
                List<CsModelHandle> parentList = getAllParentCustomers(parentMH);
                list.addAll(parentList);
            }
        }
        return list;
    }

    /**
     * Rebuilds the cache from scratch and installs a new listener. Building finishes under the
     * customerMap lock before the listener is enabled, so events are not applied to a half-filled
     * cache.
     */
    private void readAllCustomers() {
        synchronized (customerMap) {
            customerMHMap.clear();
            customerMap.clear();
            customerMTListener = new CustomerModelTypeListener();
            Model[] models = modelRep.watchModelsOfType(939524096, CUSTOMER_ATTRIDS, customerMTListener);
            for (Model m : models) {
                m.setAttrColumnMap(CUSTOMER_ACM);
                String uniqueID = "";
                // Only models the current user may access become cached customers.
                if (uniqueID != null && hasPermission(m.getMH())) {
                    Customer cachedCustomer = customerMap.get(uniqueID);
                    if (cachedCustomer == null) {
                        cachedCustomer = new Customer(m);
                        // Each cached customer gets its service list from the relation repository
                        // while the lock is held, one query per customer.
                        cachedCustomer.setAssocServices(getAssocServiceNameList(cachedCustomer.getCustomerID()));
                        customerMap.put(cachedCustomer.getCustomerID() + "", cachedCustomer);
                    }
                    customerMHMap.put(m.getMH(), cachedCustomer.getCustomerID() + "");
                }
            }
        }
        modelRep.enableListener(customerMTListener);
    }

    /**
     * Resolves the current user's group via the user.name global parameter. An empty access list
     * denies, the literal ADMIN grants everything, and any other list is checked by hasAccess
     * without a security string.
     */
    private boolean hasPermission(CsModelHandle mh) {
        Model userGroup = gSecMan.getUsers().get(DefaultApplicationContext.getGlobalParameter("user.name"));
        String grpName = (String) userGroup.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
        Model userGroupModel = gSecMan.getGroups().get(grpName);
        if (userGroupModel != null)
            accessCustomerXML = (String) userGroupModel.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
        if (accessCustomerXML.isEmpty())
            return false;
        if (ADMIN.equals(accessCustomerXML))
            return true;
        return hasAccess(accessCustomerXML, mh, null);
    }

    /**
     * Reads the cache only; returns null when the cache is purged or the ID is not cached.
     */
    public Customer lookUpCustomer(long customerID) {
        synchronized (customerMap) {
            return customerMap.get(customerID + "");
        }
    }

    public Customer getCustomer(long customerID) {
        return getCustomer(new CsModelHandle(customerID), null, false);
    }

    public Customer getCustomer(long customerID, boolean overrideSecurity) {
        return getCustomer(new CsModelHandle(customerID), null, overrideSecurity);
    }

    /**
     * Returns null when the read reports an error or the user lacks access. overrideSecurity skips
     * the permission check, which lets hasAccess load a customer without calling back into
     * hasPermission.
     */
    private Customer getCustomer(CsModelHandle mh, ModelListener l, boolean overrideSecurity) {
        Model m = modelRep.getModel(mh, CUSTOMER_ATTRIDS, l);
        if (0 == m.getError() && (overrideSecurity || hasPermission(m.getMH()))) {
            m.setAttrColumnMap(CUSTOMER_ACM);
            return new Customer(m);
        }
        return null;
    }

    /**
     * Destroys the customer's models and those of all cached descendants in one call. Only when
     * that fully succeeds are those handles removed from user group access lists; the error text
     * from makeErrorMsg is returned.
     */
    public String deleteCustomer(Customer customer) {
        List<CsModelHandle> mhList = getCustomerMHList(customer);
        getAllChildrenMHList(customer, mhList);
        ModelActionResults mar = modelRep.destroyModels(mhList, userSec, "sam", "manage-customers");
        String errMsg = makeErrorMsg(mar);
        if (errMsg == null) {
            removeCustomerFromUserGroups(mhList);
        }
        return errMsg;
    }

    /*
     * Get services related through the service hierarchy
     */
    public List<String> getChildServices(CsModelHandle mh) {
        // Mirror of getParentServices: the handle's type is set to 5 in place, it is queried on
        // the left side, and children are read from the right; names come from the last
        // readAllServices.
        mh.setMTypeID(5);
        Association[] assoc = relationRep.getAssociations(67108863, mh, Side.LEFT_SIDE, null);
        List<String> list = new ArrayList<>(assoc.length);
        for (Association a : assoc) {
            CsModelHandle childMH = a.getRightMH();
            String serviceName = serviceMHMap.get(childMH);
            if (serviceName != null) {
                list.add(serviceName);
            }
        }
        return list;
    }

    /**
     * A name unknown to serviceMap passes a null handle on to the hierarchy query.
     */
    public List<String> getAllParentServices(String serviceName) {
        return getAllHierarchyServices(serviceMap.get(serviceName), false);
    }

    /**
     * Asks the hierarchy model for the full child or parent list and then reads each service's
     * name. Models that report an error are skipped. If the hierarchy model cannot be obtained,
     * the error is logged and an empty list is returned. The elapsed time is traced when debugging
     * is on.
     */
    public List<String> getAllHierarchyServices(CsModelHandle serviceMH, boolean bChildren) {
        TraceTimer ttGetAll = new TraceTimer("getAllHierarchyServices: " + String.valueOf(serviceMH) + " - "
                + ((bChildren) ? "children" : "parents"), debugOn());
        List<String> svcList = new ArrayList<>();
        try {
            HierarchyTreeModel hierModel = (HierarchyTreeModel) ContextFactory.getContextObject("com.rendato.topo.HierarchyTreeModel",
                    "global", appContext);
            List<CsModelHandle> svcMHList = (bChildren) ? hierModel.getChildServicesList(serviceMH, false) : hierModel
                    .getParentServicesList(serviceMH, false);
            Model[] svcModels = modelRep.getModels(svcMHList, new int[]{AttributeID.MODEL_NAME});
            for (Model serviceModel : svcModels) {
                if (0 == serviceModel.getError()) {
                    // we have service name - add to array
                    svcList.add((String) serviceModel.getAt(0));
                }
            }
        } catch (ContextException ex) {
            ErrorLog.logExceptionWithStack(ex);
        }
        ttGetAll.printDurationAndDiscard("");
        return svcList;
    }

    /**
     * Same lookup as getAllParentServices, in the child direction.
     */
    public List<String> getAllChildrenForService(String serviceName) {
        return getAllHierarchyServices(serviceMap.get(serviceName), true);
    }

    /**
     * Appends every cached descendant depth-first in pre-order to mhList and returns that same
     * list. For parent R with children A (child A1) and B, the order is A, A1, B; the customer's
     * own handle is not added.
     */
    public List<CsModelHandle> getAllChildrenMHList(Customer customer, List<CsModelHandle> mhList) {
        List<Customer> customers = getChildCustomers(new CsModelHandle(customer.getCustomerID()));
        if (customers != null) {
            Iterator<Customer> iter = customers.iterator();
            while (iter.hasNext()) {
                Customer child = iter.next();
                mhList.add(new CsModelHandle(child.getCustomerID()));
                getAllChildrenMHList(child, mhList);
            }
        }
        return mhList;
    }

    /**
     * Starts from a raw handle; the first level comes from getChildCustomers(mh) and deeper levels
     * from the Customer overload, so the order matches it.
     */
    public List<CsModelHandle> getAllChildrenMHList(CsModelHandle mh, List<CsModelHandle> mhList) {
        List<Customer> customers = getChildCustomers(mh);
        if (customers != null) {
            Iterator<Customer> iter = customers.iterator();
            while (iter.hasNext()) {
                Customer child = iter.next();
                mhList.add(new CsModelHandle(child.getCustomerID()));
                getAllChildrenMHList(child, mhList);
            }
        }
        return mhList;
    }

    /**
     * Uses the cache while customer models are watched. Otherwise it reads every customer model
     * and compares the customer ID built from each model.
     */
    public List<CsModelHandle> getCustomerMHList(Customer customer) {
        // Lists every handle of the given customer ID; a customer created in several landscapes
        // yields one handle per landscape.
        List<CsModelHandle> mhList = new ArrayList<>();
        synchronized (customerLock) {
            if (customerMTListener != null) {
                synchronized (customerMap) {
                    for (Map.Entry<CsModelHandle, String> e : customerMHMap.entrySet()) {
                        Customer q = customerMap.get(e.getValue());
                        if (q != null && q.getCustomerID() == customer.getCustomerID()) {
                            mhList.add(e.getKey());
                        }
                    }
                }
            } else {
                mhList = readCustomerMHList(customer);
            }
        }
        return mhList;
    }

    /**
     * Reads all customer models directly, because the cache is not live, and keeps those the user
     * may access whose built Customer has the same ID.
     */
    private List<CsModelHandle> readCustomerMHList(Customer customer) {
        List<CsModelHandle> mhList = new ArrayList<>();
        Model[] models = modelRep.readModelsOfType(0, 939524096, CUSTOMER_ATTRIDS);
        for (Model m : models) {
            if (hasPermission(m.getMH())) {
                m.setAttrColumnMap(CUSTOMER_ACM);
                if (customer.getCustomerID() == new Customer(m).getCustomerID()) {
                    mhList.add(m.getMH());
                }
            }
        }
        return mhList;
    }

    /*
     * Cancel Button Action on the Customer Wizard
     */
    public boolean cancel(Map settings) {
        // Returning true lets the wizard close on cancel without any cleanup.
        return true;
    }

    /**
     * Looks up strings in the resources associated with CustomerTabPanel.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(CustomerTabPanel.class, tag);
    }

    /*
     * Get associations between Customers and Services
     */
    public List<CsModelHandle> getAssocServiceMHList(List<CsModelHandle> customerMhList) {
        // Returns null for a null or empty list; otherwise gives the distinct service handles
        // across all customers, in first-seen order.
        if (customerMhList == null || customerMhList.size() < 1)
            return null;
        List<CustomerRelationship> assocs = getServiceAssociations(customerMhList);
        List<CsModelHandle> mhList = new ArrayList<>();
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            if (!mhList.contains(serviceAssoc.getLeftMH()))
                mhList.add(serviceAssoc.getLeftMH());
        }
        return mhList;
    }

    /**
     * Returns null for ID 0. Unlike the list form, duplicates are not removed.
     */
    public List<CsModelHandle> getAssocServiceMHList(long customerId, int assocType) {
        if (customerId == 0)
            return null;
        CsModelHandle customerMh = new CsModelHandle(customerId);
        // for a customer, get the list of associated Services (relations with
        // side == right)
        List<CustomerRelationship> assocs = getServiceAssociations(customerMh);
        List<CsModelHandle> mhList = new ArrayList<>(assocs.size());
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            mhList.add(serviceAssoc.getLeftMH());
        }
        return mhList;
    }

    /**
     * For a service, returns the accessible customers linked to it, each followed by all of that
     * customer's ancestors. The ancestors are added whether or not the user may access them.
     */
    public List<CsModelHandle> getAssocCustomerMHList(CsModelHandle serviceMh) {
        if (serviceMh == null)
            return null;
        // for a service, get the list of associated customers (relations with
        // side == left)
        List<CustomerRelationship> assocs = getCustomerAssociations(serviceMh);
        List<CsModelHandle> mhList = new ArrayList<>(assocs.size());
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            CsModelHandle rMH = serviceAssoc.getRightMH();
            if (hasPermission(rMH))
                mhList.add(rMH);
            mhList.addAll(getAllParentCustomers(rMH));
        }
        return mhList;
    }

    /**
     * Returns null for ID 0. Each service name is read from the repository, one read per
     * association, and the inherited flag becomes nonRemovable.
     */
    public List<CustomerServiceItem> getAssocServiceNameList(long customerId) {
        if (customerId == 0)
            return null;
        CsModelHandle customerMh = new CsModelHandle(customerId);
        // for a customer, get the list of associated Services (relations with
        // side == right)
        List<CustomerRelationship> assocs = getServiceAssociations(customerMh);
        List<CustomerServiceItem> services = new ArrayList<>(assocs.size());
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            CustomerServiceItem aCSI = new CustomerServiceItem();
            aCSI.serviceName = getService(serviceAssoc.getLeftMH());
            aCSI.nonRemovable = serviceAssoc.isInherited();
            services.add(aCSI);
        }
        return services;
    }

    /**
     * The customer is the right side; only associations with child type 0 are kept.
     */
    public List<CustomerRelationship> getServiceAssociations(CsModelHandle mh) {
        Association[] assocs = relationRep.getAssociations(Association.CUSTOMER_REL_ID, mh, Side.RIGHT_SIDE, null);
        List<CustomerRelationship> assocList = new ArrayList<>();
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            if (serviceAssoc.getChildType() == 0) {
                assocList.add((CustomerRelationship) a);
            }
        }
        return assocList;
    }

    /**
     * The service is the left side; an association is kept only when its child type is 0 and the
     * user may access the customer on the right.
     */
    public List<CustomerRelationship> getCustomerAssociations(CsModelHandle mh) {
        Association[] assocs = relationRep.getAssociations(Association.CUSTOMER_REL_ID, mh, Side.LEFT_SIDE, null);
        List<CustomerRelationship> assocList = new ArrayList<>();
        for (Association a : assocs) {
            CustomerRelationship serviceAssoc = (CustomerRelationship) a;
            if (serviceAssoc.getChildType() == 0 && hasPermission(a.getRightMH()))
                assocList.add((CustomerRelationship) a);
        }
        return assocList;
    }

    /**
     * Batch form of the single-handle query: one repository call for all handles, with results
     * flattened into one list.
     */
    public List<CustomerRelationship> getServiceAssociations(List<CsModelHandle> mhList) {
        List<Association[]> assocsList = relationRep.getAssociations(Association.CUSTOMER_REL_ID, mhList, Side.RIGHT_SIDE, null);
        List<CustomerRelationship> assocList = new ArrayList<>();
        for (Association[] assoc : assocsList) {
            for (Association a : assoc) {
                CustomerRelationship serviceAssoc = (CustomerRelationship) a;
                if (serviceAssoc.getChildType() == 0) {
                    assocList.add((CustomerRelationship) a);
                }
            }
        }
        return assocList;
    }

    /*
     * Get Services
     */
    public List<String> getAllServices() {
        // Re-reads the whole service hierarchy on every call before copying the names.
        readAllServices();
        synchronized (serviceMap) {
            return new ArrayList<>(serviceMap.keySet());
        }
    }

    /**
     * Also triggers a full re-read, even though only the top-level pair of maps is returned.
     */
    public List<String> getTopLevelServices() {
        readAllServices();
        synchronized (topLevelServiceMap) {
            return new ArrayList<>(topLevelServiceMap.keySet());
        }
    }

    /*
     * Read all services from the service hierarchy
     */
    private void readAllServices() {
        // Clears all four maps, then fills the top-level pair from getChildServicesList(null,
        // true) and the full pair from getChildServicesList(null, false). Models that report an
        // error are skipped; if the hierarchy model cannot be obtained, the maps stay empty.
        TraceTimer ttRead = new TraceTimer("readAllServices", debugOn());
        synchronized (serviceMap) {
            serviceMHMap.clear();
            serviceMap.clear();
            topLevelServiceMHMap.clear();
            topLevelServiceMap.clear();
            try {
                HierarchyTreeModel hierModel = (HierarchyTreeModel) ContextFactory.getContextObject("com.rendato.topo.HierarchyTreeModel",
                        "global", appContext);
                List<CsModelHandle> svcMHList = hierModel.getChildServicesList(null, true);
                Model[] svcModels = modelRep.getModels(svcMHList, new int[]{AttributeID.MODEL_NAME});
                for (Model serviceModel : svcModels) {
                    if (0 == serviceModel.getError()) {
                        // we have service name - add to array
                        topLevelServiceMHMap.put((CsModelHandle) serviceModel.getRowIdentifier(), (String) serviceModel.getAt(0));
                        topLevelServiceMap.put((String) serviceModel.getAt(0), (CsModelHandle) serviceModel.getRowIdentifier());
                    }
                }
                svcMHList = hierModel.getChildServicesList(null, false);
                svcModels = modelRep.getModels(svcMHList, new int[]{AttributeID.MODEL_NAME});
                for (Model serviceModel : svcModels) {
                    if (0 == serviceModel.getError()) {
                        // we have service name - add to array
                        serviceMHMap.put((CsModelHandle) serviceModel.getRowIdentifier(), (String) serviceModel.getAt(0));
                        serviceMap.put((String) serviceModel.getAt(0), (CsModelHandle) serviceModel.getRowIdentifier());
                    }
                }
            } catch (ContextException ex) {
                ErrorLog.logExceptionWithStack(ex);
            }
        }
        ttRead.printDurationAndDiscard("");
    }

    /**
     * Uses the maps from the last readAllServices; an unknown name gives a null handle, which is
     * not a key, so the result is false.
     */
    public boolean isTopLevelParentService(String serviceName) {
        CsModelHandle mh = serviceMap.get(serviceName);
        return isTopLevelParentService(mh);
    }

    public boolean isTopLevelParentService(CsModelHandle mh) {
        return topLevelServiceMHMap.containsKey(mh);
    }

    /**
     * Assumes the model read succeeds; the name is pulled by attribute ID through the
     * single-column service map.
     */
    private String getService(CsModelHandle mh, ModelListener l) {
        Model m = modelRep.getModel(mh, SERVICE_ATTRIDS, l);
        m.setAttrColumnMap(SERVICE_ACM);
        return (String) m.getValueByAttrID(AttributeID.MODEL_NAME);
    }

    public String getService(CsModelHandle mh) {
        return getService(mh, null);
    }

    /*
     * Priority Tool
     */
    public ArrayList<String> getPriorities() {
        // All priority operations go straight to the customer util.
        return cu.getPriorities();
    }

    public String getDisplayPriority(int priority) {
        return cu.getDisplayPriority(priority);
    }

    public int getPriority(String priority) {
        return cu.getPriority(priority);
    }

    public boolean savePriorities(ArrayList<String> list) {
        return cu.savePriorities(list);
    }

    public Map<Number, String> getPriorityMap() {
        return cu.getPriorityMap();
    }

    /*
     * Trigger Functions
     */
    private static long PURGE_DELAY = 5 * 60 * 1000;// 5 minutes

    /**
     * Supplies the cleanup manager that checkCustomerCleanup uses to schedule the purge, so it
     * must run before any cache getter.
     */
    public void start(ApplicationContext context) throws ContextException {
        cleanupMgr = (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
                ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
    }

    /**
     * Always reports started, whether or not start has run.
     */
    public boolean isStarted() {
        return true;
    }

    public void stop() {
        cu.stop();
    }

    /**
     * With no listeners, schedules a single purge after PURGE_DELAY, which is 5 * 60 * 1000 =
     * 300000 ms. With listeners, cancels any pending purge. An already pending purge is not
     * rescheduled, so repeated calls do not push it back.
     */
    private void checkCustomerCleanup() {
        synchronized (customerLock) {
            if (customerListeners.size() == 0) {
                if (customerPurgeTask == null) {
                    customerPurgeTask = new CustomerPurgeTask();
                    cleanupMgr.scheduleCleanUp(customerPurgeTask, PURGE_DELAY, false);
                }
            } else {
                if (customerPurgeTask != null) {
                    customerPurgeTask.cancel();
                    customerPurgeTask = null;
                }
            }
        }
    }

    /**
     * Runs through the cleanup manager once the delay has passed.
     */
    private class CustomerPurgeTask extends TimerTaskEx {
        public void run() {
            purgeCustomers();
        }
    }

    /**
     * Event type codes passed to notifyCustomerListeners.
     */
    private static final int CREATED = 1;
    private static final int DESTROYED = 2;
    private static final int CHANGED = 3;

    /**
     * Re-checks the listener count at run time, since a listener may have registered after
     * scheduling. It then stops watching and clears the cache, so the next getter reloads it
     * through readAllCustomers.
     */
    private void purgeCustomers() {
        synchronized (customerLock) {
            customerPurgeTask = null;
            if (customerListeners.size() == 0) {
                if (customerMTListener != null) {
                    modelRep.stopListening(customerMTListener);
                }
                customerMTListener = null;
                synchronized (customerMap) {
                    customerMap.clear();
                    customerMHMap.clear();
                }
            }
        }
    }

    /*
     * UserGroup Tab
     */
    private ArrayList<String> createUserGroupList(String cUserGrpsStr) {
        // Parses a bracketed, comma-separated string: "[Ops, Admins]" becomes ["Ops","Admins"].
        // Null gives an empty list, but an empty string gives one empty entry because splitting ""
        // yields [""].
        ArrayList<String> customerUserGroupsList = new ArrayList<>();
        if (cUserGrpsStr != null) {
            cUserGrpsStr = cUserGrpsStr.replace("[", "");
            cUserGrpsStr = cUserGrpsStr.replace("]", "");
            String[] customerUserGroupsAll = cUserGrpsStr.split(",");
            for (int i = 0; i < customerUserGroupsAll.length; i++) {
                customerUserGroupsList.add(customerUserGroupsAll[i].trim());
            }
        }
        return customerUserGroupsList;
    }

    /**
     * For each handle, collects the groups that have the customer selected in their
     * access-customers attribute and revokes that access for this handle.
     */
    private void removeCustomerFromUserGroups(List<CsModelHandle> mhListToRemove) {
        ArrayList<String> selectedUserGroupsList = new ArrayList<>();
        UserGroups customerUserGroups = new UserGroups();
        for (CsModelHandle mh : mhListToRemove) {
            customerUserGroups.initialize(appContext, Long.toHexString(mh.getModelHandle()), AttributeID.ACCESS_CUSTOMERS_XML);
            if (!customerUserGroups.getSelectedUserGroupsList().isEmpty()) {
                for (int i = 0; i < customerUserGroups.getSelectedUserGroupsList().size(); i++) {
                    selectedUserGroupsList.add(customerUserGroups.getSelectedUserGroupsList().get(i).toString());
                }
            }
            List<CsModelHandle> mhList = new ArrayList<>();
            mhList.add(mh);
            if (!selectedUserGroupsList.isEmpty())
                updateCustomerFromUserGroups(mhList, selectedUserGroupsList, true);
        }
    }

    /**
     * Grants or revokes each named group's access to each handle by editing the group's
     * comma-separated list of hex IDs and calling updateUserOrGroupAccess with the handle and its
     * cached descendants. It returns the error strings from those calls. When granting, handles
     * whose security group flag is false get it set to true.
     */
    private List<String> updateCustomerFromUserGroups(List<CsModelHandle> mhListToUpdate,
                                                      ArrayList<String> availableUserGroupsList, boolean removeAccess) {
        int[] attrIDs = new int[]{AttributeID.SECURITY_GROUP_FLAG, AttributeID.SECURITY_STRING};
        // Reads the security flag and string per handle and indexes them by handle, so each group
        // can look up the model's values without another read.
        Model[] models = modelRep.getModels(mhListToUpdate, attrIDs, (ModelListener) null);
        Map<CsModelHandle, Model> modelMap = new HashMap<>();
        for (int i = 0; i < models.length; i++)
            modelMap.put(models[i].getMH(), models[i]);
        List<CsModelHandle> mhListToWrite = new ArrayList<>();
        List<String> errorList = new ArrayList<>();
        for (String name : availableUserGroupsList) {
            // Names beginning with "*" are skipped, as are groups whose list is ADMIN, since those
            // already see every customer.
            if (name.indexOf("*") == 0)
                continue;
            Model userGroup = gSecMan.getGroups().get(name);
            String accessCustomerXML = (String) userGroup.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
            if (ADMIN.equals(accessCustomerXML))
                continue;
            boolean changed = false;
            for (int j = 0; j < mhListToUpdate.size(); j++) {
                CsModelHandle mh = mhListToUpdate.get(j);
                Model m = modelMap.get(mh);
                List<CsModelHandle> mhDBListToAdd = new ArrayList<>();
                List<CsModelHandle> mhDBListToRemove = new ArrayList<>();
                if (removeAccess) {
                    // Column 1 is SECURITY_STRING because of the attrIDs order; column 0 below is
                    // SECURITY_GROUP_FLAG.
                    if (hasAccess(accessCustomerXML, mh, (String) m.getAt(1))) {
                        changed = true;
                        accessCustomerXML = removeAccess(Long.toHexString(mh.getModelHandle()), accessCustomerXML);
                        mhDBListToRemove.add(mh);
                        List<CsModelHandle> mhList = getAllChildrenMHList(mh, new ArrayList<CsModelHandle>());
                        if (!mhList.isEmpty())
                            mhDBListToRemove.addAll(mhList);
                    }
                } else if (!hasAccess(accessCustomerXML, mh, (String) m.getAt(1))) {
                    changed = true;
                    // A comma is added only after existing entries: "" becomes "1a2b", while "ff"
                    // becomes "ff,1a2b".
                    if (accessCustomerXML.length() > 0)
                        accessCustomerXML += ",";
                    accessCustomerXML += Long.toHexString(mh.getModelHandle());
                    mhDBListToAdd.add(mh);
                    List<CsModelHandle> mhList = getAllChildrenMHList(mh, new ArrayList<CsModelHandle>());
                    if (!mhList.isEmpty())
                        mhDBListToAdd.addAll(mhList);
                }
                if (changed) {
                    Boolean secFlag = (Boolean) m.getAt(0);
                    if (secFlag != null && !secFlag)
                        mhListToWrite.add(mh);
                }
                if (changed) {
                    String error = gSecMan.updateUserOrGroupAccess(mhDBListToAdd, mhDBListToRemove, name,
                            accessCustomerXML, false, AttributeID.ACCESS_CUSTOMERS_XML);
                    if (error != null)
                        errorList.add(error);
                }
            }
        }
        // The security flag is written only when granting; revoking leaves it as it was.
        if (!mhListToWrite.isEmpty() && !removeAccess) {
            List<?> attrValList = Collections.singletonList(new Attribute<>(AttributeID.SECURITY_GROUP_FLAG, Boolean.TRUE));
            modelRep.writeModels(mhListToWrite, attrValList, null, null, null);
        }
        return errorList;
    }

    /**
     * Grants access when the hex model handle is an entry of the comma-separated access list.
     * If not, access is granted when any non-empty '|'-separated
     * entry of the security string occurs in the list. If neither matches, the check climbs to
     * each parent customer. For example, handle 0x1a2b is searched for as "1a2b".
     */
    private boolean hasAccess(String accessCustomerXML, CsModelHandle mh, String securityStr) {
        // Both the list and the searched ID are wrapped in commas so that only a whole entry
        // matches. Searching "1a" in "1a2b,ff" looks for ",1a," in ",1a2b,ff," and fails.
        String commStr = Long.toHexString(mh.getModelHandle());
        boolean result = ("," + accessCustomerXML + ",").indexOf("," + commStr + ",") >= 0;
        if (!result && securityStr != null) {
            String[] secGrps = securityStr.split("\\|");
            for (int i = 0; !result && i < secGrps.length; i++) {
                // Security entries are matched as plain substrings of the list, not as whole
                // entries.
                if (secGrps[i].length() > 0 && accessCustomerXML.indexOf(secGrps[i]) >= 0)
                    result = true;
            }
        }
        if (!result) {
            // Loads the customer with security overridden, so this check does not call
            // hasPermission and recurse. A customer that cannot be read denies access.
            Customer c = getCustomer(mh.getModelHandle(), true);
            if (c == null)
                return false;
            List<Customer> pList = getParentCustomers(c);
            for (Customer p : pList) {
                result = hasAccess(accessCustomerXML, new CsModelHandle(p.getCustomerID()), null);
                if (result)
                    break;
            }
        }
        return result;
    }

    /**
     * Keeps every entry that is not exactly commStr, joined by commas. Removing "1a2b" from
     * "ff,1a2b,3c" gives "ff,3c"; removing the only entry gives "".
     */
    private String removeAccess(String commStr, String accXML) {
        String[] entries = accXML.split(",");
        StringBuffer buf = new StringBuffer();
        int keptCount = 0;
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].equals(commStr)) {
                if (keptCount != 0)
                    buf.append(",");
                buf.append(entries[i]);
                keptCount++;
            }
        }
        return buf.length() > 0 ? buf.toString().trim() : "";
    }

    /*
     * Check whether the current user's group has access to the node
     */
    public boolean isNodeAccessiable(CsModelHandle mh) {
        // Same rule as hasPermission, but it uses a local list, so a missing group model yields ""
        // and denies access without touching the accessCustomerXML field.
        Model userGroup = gSecMan.getUsers().get(DefaultApplicationContext.getGlobalParameter("user.name"));
        String grpName = (String) userGroup.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
        Model userGroupModel = gSecMan.getGroups().get(grpName);
        String accessCustomerXML = "";
        if (userGroupModel != null)
            accessCustomerXML = (String) userGroupModel.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
        if (accessCustomerXML.isEmpty())
            return false;
        if (ADMIN.equals(accessCustomerXML))
            return true;
        return hasAccess(accessCustomerXML, mh, null);
    }

    /*
     * Debugging functions
     */
    protected boolean debugOn() {
        // True at any debug level when this module is enabled; used to switch TraceTimer output
        // on.
        return ((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    /**
     * Only the maximum debug level enables the construction and creation log lines.
     */
    private boolean maxDebugOn() {
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    /**
     * Prefixes messages so they can be told apart in the shared debug log.
     */
    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "(CUSTOMER) - " + text);
    }

    static {
        // Registers the debug module once when the class loads, so the debug checks can find it
        // under DEBUG_MODULE_NAME.
        DebugLog.addModule(DEBUG_MODULE_NAME, "CUSTOMER", "Customer", false);
    }
}
