package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This panel builds up a Create Model panel. It also encapsulates the call to
 * create a model.
 */
@SuppressWarnings("unchecked")
public class CreateModelPanel extends JPanel implements Disposable {

    /**
     * Serial version UID - only useful to keep IDEs happy
     */
    private static final long serialVersionUID = 1;

	// The instance services used in implementing some of the actions in the
    // panel
    protected ModelRepository modelRepository = null;
    /**
     * The user security manager and model repository stay null if the lookup in initialize fails.
     */
    protected UserSecurityManager userSecurityManager = null;

    // The model type ID for the model type to be created
    protected Integer mType = null;

    // The name of the domain in which the model will be created
    protected String domainName = null;

    // The ID of the domain in which the model will be created
    protected long domainID = -1;

    // The privilege application scope name
    protected String privAppScope = null;

    // The privilege name
    protected String privName = null;

    // Label that says fields are required
    protected static JLabel requiredLabel = null;

    // Values entered in the panel
    protected List enteredValues;

    // List of listeners for callback when the model has been created
    private final List<CreateModelListener> createListeners =
    		new ArrayList<CreateModelListener>();

    // constructor with no privilege
    public CreateModelPanel(ApplicationContext application_context,
                            String domain_name,
                            Integer mtype_id) {
        // This constructor has no attributes, no required list and no privilege check.
        this(application_context, domain_name, mtype_id, null, null);
    }

    public CreateModelPanel(ApplicationContext application_context,
                            String domain_name,
                            Integer mtype_id,
                            List attr_list,
                            List req_list) {
        this(application_context, domain_name, mtype_id, attr_list, req_list,
        	 null, null); // null priv app scope & name
    }

    // constructor with priv params
    public CreateModelPanel(ApplicationContext application_context,
                            String domain_name,
                            Integer mtype_id,
                            List attr_list,
                            List req_list,
                            String priv_app_scope,
                            String priv_name) {
        // Constructors keyed by domain name pass domain ID -1 and no labels or defaults.
        initialize(application_context, domain_name, -1, mtype_id,
        		   attr_list, req_list, null, null, priv_app_scope, priv_name);
    }

    // constructor with no privilege
    public CreateModelPanel(ApplicationContext application_context,
                            long domain_id,
                            Integer mtype_id) {
        this(application_context, domain_id, mtype_id, null, null);
    }

    public CreateModelPanel(ApplicationContext application_context,
                            long domain_id,
                            Integer mtype_id,
                            List attr_list,
                            List req_list) {
        // Constructors keyed by domain ID pass a null domain name.
        this(application_context, domain_id, mtype_id, attr_list, req_list,
        	 null, null, null, null); // null labels, defaults & priv stuff
    }

    /**
	 * Constructor with default attribute value list
	 *
	 * @param application_context
	 *            The application context to use for the panel
	 * @param domain_id
	 *            ID of the domain to use when creating the model
	 * @param mtype_id
	 *            The model type ID of the model to create
	 * @param attr_list
	 *            The list of attributes to support
	 * @param req_list
	 *            The list of required attributes (subset of 'attr_list')
	 * @param default_value_List -
	 *            optional - if not null, the default attribute values to display
	 *            as initial values in the attribute edit fields
	 */
	public CreateModelPanel(ApplicationContext application_context,
			long domain_id, Integer mtype_id, List attr_list, List req_list,
			List default_value_List) {
		this(application_context, domain_id, mtype_id, attr_list, req_list,
				null, // attr labels
				default_value_List, null, null); // null priv stuff
	}

    // Main constructor - passes everything on to initialize
    public CreateModelPanel(ApplicationContext appContext,
    						long domainID,
    						Integer mtypeID,
    						List attrIdList,
    						List requiredAttrIdList,
    						List attrLabelList,
    						List defaultValueList,
    						String privAppScope,
    						String privName) {
    	// Every constructor ends in initialize, which sets all panel state.
    	initialize(appContext, null, domainID, mtypeID, attrIdList,
    			   requiredAttrIdList, attrLabelList, defaultValueList,
    			   privAppScope, privName);
    }

    /**
	 * Method to set up all of the model data and create the entry panel
	 * contents.
	 *
	 * @param appContext
	 *            The application context.
	 * @param domainName
	 *            domain name to use when creating the model
	 * @param domainID
	 *            ID of domain to use when creating the model
	 * @param mtypeIDInt
	 *            ID of the model type to create
	 * @param attrIdList
	 *            List of IDs of attributes that will be displayed and are valid
	 *            for entry
	 * @param requiredAttrIdList
	 *            - optional - List of IDs of attributes that are required for
	 *            entry
	 * @param attrLabelList
	 *            - optional - List of labels corresponding to attribute ids in
	 *            attrIDList
	 * @param defaultValueList -
	 *            optional - if not null, the default attribute values to display
	 *            as initial values in the attribute edit fields
	 * @param privAppScope -
	 *            if not null, the application scope of the privilege which
	 *            is required to create the model
	 * @param privName -
	 *            if not null, the name of the privilege that's required to
	 *            create the model
	 */
	private void initialize(ApplicationContext appContext,
			String domainName, long domainID, Integer mtypeIDInt,
			List attrIdList, List requiredAttrIdList, List attrLabelList,
			List defaultValueList, String privAppScope, String privName) {
		// stash priv
		this.privAppScope = privAppScope;
		this.privName = privName;

		// Initialize the panel
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
		// A null type leaves mType null, and it must then be set through setModelTypeID before
		// getModelCreateRequest, which calls mType.intValue().
		if (mtypeIDInt != null) {
			mType = mtypeIDInt;
		}
		// Both values are stored. Name-based construction gives ID -1 and ID-based construction
		// gives a null name.
		this.domainName = domainName; // set/stash domain name
		this.domainID = domainID; // stash name and/or id

		// Get the user security manager and model repository components
		try {
			// Lookup failures are only printed, and construction goes on with null services.
			userSecurityManager =
					(UserSecurityManager) ContextFactory.
							getContextObject("com.rendato.UserSecurityManager",
											 "global", appContext);
			modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
																				"global",
																				appContext);
		} catch (Exception e) {
			e.printStackTrace();
		} // END try/catch block to get user security manager and model
			// repository components

		// Add the attribute list if there are any attributes
		if (attrIdList != null || requiredAttrIdList != null) {
			// Add the attribute entry panel
			add(new AttributeEntryPanel(appContext, attrIdList, attrLabelList,
										defaultValueList, requiredAttrIdList));

			// Add the required attribute label now that we know that there are
			// required attributes
			if (requiredAttrIdList != null && requiredAttrIdList.size() > 0) {
				// The label is added only when at least one attribute is required.
				add(getRequiredLabel());
			} // END if there are required attributes
		} // END if there are any attributes
	} // END method initialize

    /**
     * requiredLabel is static, so it is created once, and each call returns a new JLabel with its
     * text. Its text is resolved with a null locale on first use.
     */
    public JLabel getRequiredLabel() {
        if (requiredLabel == null) {
            String required_message = ResourceManager.getString(CreateModelPanel.class,
                                                                "requiredLabel",
                                                                null);
            requiredLabel = new JLabel(required_message);
        } // END if the required label has not been created

        return new JLabel(requiredLabel.getText());
    } // END method getRequiredLabel()

    public Integer getModelTypeID() {
        return mType;
    }

    public void setModelTypeID(Integer mtype) {
        mType = mtype;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domName) {
        domainName = domName;
    }

    /**
	 * Return the domain ID that will be used to create the model
	 *
	 * @return The domain ID that will be used to create the model
	 */
	public long getDomainID() {
		return domainID;
	}

	/**
	 * Set the domain ID that will be used to create the model (for dialogs that
	 * actually have some UI for selecting the domain)
	 *
	 * @param domainID
	 *            The domain ID to set
	 */
	public void setDomainID(long domainID) {
		this.domainID = domainID;
	}

    /**
     * This returns true when no AttributeEntryProvider anywhere in the tree reports unfilled
     * required fields.
     */
    public boolean isRequiredFilled(boolean bShowDialogOnError) {
        return (getUnfilledAttributeEntry(this, bShowDialogOnError) == null);
    }

    // same as above, without showing a dialog
    public Object getUnfilledAttributeEntry() {
        return getUnfilledAttributeEntry(this, false);
    }

    /**
     * The search is depth-first in component order and stops at the first unfilled provider, which
     * it returns; it does not look inside providers. It returns null when everything is filled or
     * the container is empty.
     */
    public Object getUnfilledAttributeEntry(java.awt.Container container,
                                            boolean bShowDialogOnError) {
        Object return_obj = null;
        int component_count = container.getComponentCount();
        if (component_count > 0) {
            Component[] component_list = container.getComponents();
            for (int component_index = 0; component_index < component_count;
                     component_index++) {
                Component component_item = component_list[component_index];
                if (component_item instanceof AttributeEntryProvider) {
                    if (!((AttributeEntryProvider) component_item).
                             isRequiredFilled(bShowDialogOnError)) {
                        return_obj = component_item;
                    }
                } else if (component_item instanceof java.awt.Container) {
                    return_obj = getUnfilledAttributeEntry((java.awt.Container) component_item,
                                                           bShowDialogOnError);
                }

                // If an unfilled component was found, stop looking for more
                if (return_obj != null) {
                    break;
                }
            } // END loop over components to find an unfilled component
        } // END if there are components in the container

        return return_obj;
    } // END method getUnfilledAttributeEntry(Container, boolean)

    /**
     * Return a list of all AttributeEntryProviders in a component tree
     *
     * @param ret_list
     *            The list to use to return the components found in the
     *            container
     * @param container
     *            The AWT container to find components within
     */
    public void getAttributeEntryProviderList(List<Component> ret_list,
                                              java.awt.Container container) {
        // Providers are appended in component order, and their own children are not searched. The
        // list passed in is added to, never cleared.
        int component_count = container.getComponentCount();
        if (component_count > 0) {
            Component[] component_list = container.getComponents();
            for (int component_index = 0; component_index < component_count;
                     component_index++) {
                Component component_item = component_list[component_index];
                if (component_item instanceof AttributeEntryProvider) {
                    ret_list.add(component_item);
                } else if (component_item instanceof java.awt.Container) {
                    getAttributeEntryProviderList(ret_list,
                                                  (java.awt.Container) component_item);
                }
            } // END loop over components to find an AttributeEntryProviders
        } // END if there are components in the container
    } // END method getAttributeEntryProviderList(List, Container)

    /**
     * Return the entered values, if there are any (if no successful create is
     * done, there will not be any values)
     *
     * @return The list of attribute values used in the last create done from
     *         the panel. The list will be null if no create has been done.
     */
    public List getEnteredValueList() {
        return this.enteredValues;
    } // END method getEnteredValueList()

    /**
     * The result joins each provider's attribute values in tree order, giving an empty list when
     * there are no providers.
     */
    public List<Attribute> getAttributeValueList() {

        List<Attribute> ret_list = new ArrayList<Attribute>();
        List<Component> attr_provider_list = new ArrayList<Component>();
        getAttributeEntryProviderList(attr_provider_list, this);
        int provider_count = attr_provider_list.size();
        AttributeEntryProvider attribute_entry_provider;
        for (int provider_index = 0; provider_index < provider_count; provider_index++) {
            attribute_entry_provider = (AttributeEntryProvider)
                                           attr_provider_list.get(provider_index);
            ret_list.addAll(attribute_entry_provider.getAttributeValueList());
        } // END loop over attribute entry providers to retrieve the attribute data

        attr_provider_list.clear();

        return ret_list;
    } // END method getAttributeValueList()

    /**
     * Required fields are checked first, with an error dialog. Only then does the subclass check
     * run, and any exception from gathering values or from isEntryValid yields false.
     */
    public boolean validateFields() {
        boolean returnValue = false;
        if (this.isRequiredFilled(true)) {
            try {
            	List attrList = getAttributeValueList();
            	returnValue = isEntryValid(attrList); // does client-specific check
            } catch (Exception ee) {
                returnValue = false;
            }
        }

        return returnValue;
    } // END method validateFields()

    /**
	 * This is the method that should be overriden to do client-defined entry checking - return
	 * false if the entry is not valid - the recommended implementation is to call
	 * showInvalidEntryDialog within the method
	 *
	 * @return true
	 */
	protected boolean isEntryValid(List attrList) {
		// By default every entry is accepted.
		return true;
	}

	/**
	 * This requires mType to be non-null. Attribute values are read fresh from the fields on each
	 * call.
	 */
	public ModelCreateRequest getModelCreateRequest() {
        // A panel made with a domain name creates in the landscape of that name; an unknown name
        // keeps domain ID -1.
        long domain_id = domainID;
        if (domain_id == -1) {
            long landscape_id = LandscapeUtils.getLandscapeID(domainName);
            if (landscape_id != 0)
                domain_id = landscape_id;
        }
        ModelCreateRequest model_create_request = new ModelCreateRequest(mType.intValue(),
                                                                         domain_id,
                                                                         getAttributeValueList());
        return model_create_request;
    }

    public boolean doCreate() {
        return doCreate(null);
    } // END method doCreate()

    /**
     * A true result means the request was queued, not that the model was created. Results reach
     * listeners later on the event thread.
     */
    public boolean doCreate(final ProgressDialog progressDialog) {
        boolean return_value = false;
        if (validateFields()) {

            // Make sure to stash off the new values !!
            enteredValues = getAttributeValueList();

            final ModelCreateRequest model_create_request = getModelCreateRequest();
            // createModel runs on a pool thread, and listeners are called back through invokeLater
            // so they run on the event thread.
            ThreadPool.addToGlobalQueue(new ThreadTask() {

                    public void performTask() {
                        final ModelActionResults model_action_results = modelRepository.createModel(model_create_request,
                                                                                                    userSecurityManager,
                                                                                                    privAppScope,
                                                                                                    privName);
                        SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    callListeners(model_action_results);
                                }
                            });
                    }

                    public String getName() {
                        return "CreateModelPanel.doCreate";
                    }
                });
            if (progressDialog != null) {
                progressDialog.show();
            }

            return_value = true;
        } // END if the fields are valid

        return return_value;
    } // END method doCreate(ProgressDialog)

    /**
	 * Do a create synchronously (current thread). Under normal circumstances
	 * the other variant of doCreate is preferred as it executes the create
	 * asynchronously in the thread pool. However, some callers do a doCreate
	 * and then immediately stuff the results into other dialogs etc., which
	 * means that there is a requirement for doCreate to be a serial operation.
	 * For situations where the extra overhead of asynchronous operation is not
	 * worth it, doCreateSync allows the caller to get the model results
	 * immediately after doCreateSync completes.
	 *
	 * @return The results of the create operation - null if doCreate not done
	 *         because validateFields returned false
	 */
	public ModelActionResults doCreateSync() {
		// createModel runs on the calling thread, and listeners are not notified; the caller
		// receives the results directly.
		ModelActionResults modelActionResults = null;

		if (validateFields()) {
			// Make sure to stash off the new values !!
            enteredValues = getAttributeValueList();

            final ModelCreateRequest model_create_request = getModelCreateRequest();
            modelActionResults =
            		modelRepository.createModel(model_create_request,
                                               userSecurityManager,
                                               privAppScope,
                                               privName);
		} // END if validateFields returned true

		return modelActionResults;
	} // END method doCreateSync()

	public void showInvalidEntryDialog(String msg) {
		String title = StandardLabels.ERROR;
		 WindowUtils.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
	} // END method showInvalidEntryDialog(String)

    /**
     * Callbacks iterate over a copy, so a listener may add or remove listeners during
     * handleCreateResults.
     */
    protected void callListeners(ModelActionResults model_action_results) {
        List<CreateModelListener> listener_list_copy = getCopyOfListeners();
        Iterator<CreateModelListener> it = listener_list_copy.iterator();

        while (it.hasNext()) {
            CreateModelListener create_listener = it.next();
            create_listener.handleCreateResults(model_action_results);
        }
    } // END method callListeners(ModelActionResults)

    /**
     * Get a copy of the create listeners
     *
     * @return An up-to-date copy of the create listeners
     */
    private synchronized List<CreateModelListener> 
    getCopyOfListeners() {        
        return new ArrayList<CreateModelListener>(this.createListeners);
    } // END method getCopyOfListeners()

    /**
     * Null is rejected. Duplicates are detected by identity, so adding the same instance twice
     * registers it once.
     */
    public void addListener(CreateModelListener create_listener) {
        if (create_listener == null) {
            throw new NullPointerException();
        }

        boolean addListener = true;
        for (int i = 0; i < createListeners.size(); i++) {
            if (createListeners.get(i) == create_listener) {
                addListener = false;
                break;
            }
        }
        if (addListener) {
            createListeners.add(create_listener);
        }
    } // END method addListener(CreateModelListener)

    public void removeListener(CreateModelListener attr_listener) {
        if (attr_listener == null) {
            throw new NullPointerException();
        }

        // Removal uses equals and drops only the first match.
        createListeners.remove(attr_listener);
    } // END method removeListener(CreateModelListener)

    public void removeAllListeners() {
        createListeners.clear();
    }

    @Override
	public void dispose() {
		// Listeners are cleared first so no create result reaches them after disposal.
		this.createListeners.clear();
		Disposer.defaultDispose(this);
	}
}
