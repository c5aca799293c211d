/*
 * Builds and maintains a vertical Swing details panel for the model selected in an
 * InfoViewDataModel. The panel holds an optional header on top, then subview panels that are
 * either added directly or collected as titled, expandable entries in a JSummaryDetailsPanel.
 * setModel clears the panel, subscribes to the model and, when the model state is 3 or 2, runs
 * handleInsert for each subview; later model events are routed by change type to insert, update,
 * remove or rebuild handlers. buildView picks a panel kind from the config's class and creates it
 * reflectively through createPanel; a panel is kept only if the user passes a privilege check
 * across several scopes. A privilege change rebuilds the whole view, and created panels that
 * listen on the shared ViewBus are registered on it.
 */
package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.panel.JFieldPanel;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.topo.client.details.config.CustomViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.DynamicViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.RelatedModelDetailViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.RelatedModelsTableViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.SubviewGroupConfig;
import com.rendato.spectrum.app.topo.client.details.config.ViewHeaderConfig;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.client.table.EditableOIDValueListTableModel;
import com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.HelpLinkConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.AttributeObjectListRenderContext;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.OIDValueListTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.omg.CORBA.StringHolder;

/**
 * Listens both to its data model and to user privilege changes, supplies a printable form of
 * itself, and releases its children on dispose. Child order matters: when the header is attached
 * it sits at index 0, so subview index arithmetic adds one for it.
 */
public class JDetailsView extends JPanel implements InfoViewDataModelListener, PrintableComponent, UserPrivilegeListener, Disposable {

	private static final long serialVersionUID = 1L;
    
	/**
	 * Context key under which the selected Model is stored in request scope, so security checks
	 * made while subviews are built can read it; it is set before any subview is inserted.
	 */
	public static final String SELECTED_MODEL_CONTEXT_OBJ = "SelectedModel";
	    
	/**
	 * Border used by TitledBox: an outer 15 pixel margin, two raised bevels coloured from
	 * ColorMap, then 10 pixels of inner padding. It is built once when the class loads, so
	 * ColorMap must resolve these keys by then.
	 */
	private static final Border DEFAULT_BORDER = BorderFactory.createCompoundBorder(
	        BorderFactory.createCompoundBorder(
	                BorderFactory.createEmptyBorder(15, 15, 15, 15),
	                BorderFactory.createBevelBorder(
	                        BevelBorder.RAISED,
	                        ColorMap.getColor("navigation_row_color"),
	                        ColorMap.getColor("navigation_row_color"),
	                        ColorMap.getColor("selected_background"),
	                        ColorMap.getColor("selected_background"))),
	        BorderFactory.createCompoundBorder(
	                BorderFactory.createBevelBorder(
	                        BevelBorder.RAISED,
	                        ColorMap.getColor("navigation_row_color"),
	                        ColorMap.getColor("navigation_row_color"),
	                        ColorMap.getColor("selected_background"),
	                        ColorMap.getColor("selected_background")),
	                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
	
    /**
     * Fully qualified class names used as defaults for reflective panel creation; a config's
     * subview renderer can replace them in createPanel.
     */
    public static String JRELATED_MODEL_TABLE_PANEL = "com.rendato.spectrum.app.topo.client.table.JRelatedModelTablePanel";
    public static String JREFRESHABLE_FIELD_PANEL = "com.rendato.spectrum.app.topo.client.table.JRefreshableFieldPanel";
    public static String JREFRESHABLE_TABLE_PANEL = "com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel";
    
    /**
     * Third scope consulted by getEditPriv and hasPrivilege, after the current sub-app scope and
     * the imposed sub-app scope.
     */
    private static String customScope = "custom"; // scope that is always checked for privileges
    
    /**
     * Model currently shown; null until setModel receives a non-null model.
     */
    private InfoViewDataModel dataModel;
    /**
     * Created once in the constructor and reused across models; whether it is a child, tested with
     * getParent, decides the index offset used for subviews.
     */
    private JRefreshableDetailsHeaderPanel headerPanel;
    private ApplicationContext context;
    /**
     * Shared render context; handleUpdate swaps in a subview's AttributeObjectList before each
     * field panel update, so it holds only the last list set.
     */
    private AttributeObjectListRenderContext renderContext;
    private String printableName;
    /**
     * Set when a titled subview is inserted and cleared when an untitled one is added directly;
     * while set, header updates also reattach the summary panel.
     */
    private boolean updateSummaryPanel = false;
    /**
     * Container for titled subview entries; clear resets it to null and initializeFromDataModel or
     * updateSummaryDetailsPanel recreates it.
     */
    private JSummaryDetailsPanel summaryDetailsPanel = null;
    /**
     * Looked up from the global context scope in the constructor; every privilege query and
     * listener registration goes through it.
     */
    private UserSecurityManager userSec;
    /**
     * Sub-app name of the context, checked first in every privilege lookup.
     */
    private String currentScope = null;
    /**
     * Shared bus handed to created panels; createPanel registers those that implement
     * ViewBusListener, and clear and dispose drop them all.
     */
    private ViewBus viewBus = new ViewBus();
    /**
     * Optional set of subview titles; when present, a titled entry starts expanded only if its
     * title is in the set, overriding the config's expanded flag.
     */
    private Set<String> expandViewSet;

    
    /**
     * Lays children out top to bottom and creates the header before any model exists, so clear and
     * dispose can always use it. A failed security manager lookup is only printed, not rethrown.
     */
    public JDetailsView(ApplicationContext context) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.context = context;
        this.renderContext = new AttributeObjectListRenderContext(context);
        printableName = null;
        
        setBackground(ColorMap.getColor("light_background_color"));
        setForeground(ColorMap.getColor("default_foreground_color"));
        
        headerPanel = new JRefreshableDetailsHeaderPanel(context);
        
        try {
			this.userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
		} catch (ContextException ce) {
			ce.printStackTrace();
		}
		
		this.currentScope = context.getSubAppName();
    }
    
    public JRefreshableDetailsHeaderPanel getHeaderPanel() {
    	return headerPanel;
    }
   
    /**
     * Returns null when there is no data model or no selected model, so callers must handle null.
     */
    public CsModelHandle getModelHandle() {
        CsModelHandle mh = null;
        if (dataModel != null && dataModel.getSelectedModel() != null) {
            mh = dataModel.getSelectedModel().getMH();
        }

        return mh;
    }
    
    public Model getSelectedModel() {
    	Model m = null;
    	if (dataModel != null) {
    		m = dataModel.getSelectedModel();
    	}
    	
    	return m;
    }
    
    /**
     * Ignores a null model. Otherwise it empties the view, subscribes to the new model, and either
     * configures the header or detaches it when the model has no header config, then builds
     * subviews. privilegeChanged calls it with the current model, which unsubscribes and
     * resubscribes the same model and rebuilds everything.
     */
    public void setModel(InfoViewDataModel newModel) {
        
        if (newModel != null) {
            
            clear();

            dataModel = newModel;
            dataModel.addInfoViewDataModelListener(this);
            
            ViewHeaderConfig headerConfig = dataModel.getHeaderConfig();
            if (headerConfig != null) {
                headerPanel.setViewHeaderConfig(headerConfig);
            } else {
                remove(headerPanel);
            }

            initializeFromDataModel(dataModel, true);
        }
    }
    
    /**
     * Attaches the header at index 0 if it is not yet a child and feeds it the header data model;
     * does nothing when the model has no header data model.
     */
    private void updateHeaderPanel(InfoViewDataModel dataModel) {
        if (headerPanel != null && dataModel.getHeaderDataModel() != null) {
            
            // getParent is null after clear, setModel or handleRemove has detached the header.
            if (headerPanel.getParent() == null) {
                add(headerPanel, 0);
                headerPanel.setAlignmentX(LEFT_ALIGNMENT);
            }
            
            headerPanel.setModel(dataModel.getHeaderDataModel());
        }
    }
    
    /**
     * Places the summary panel right after the header, or at index 0 without one, and gives it
     * this view's colours. Swing moves an already attached component instead of adding it twice,
     * so repeated calls only reposition it.
     */
    private void updateSummaryDetailsPanel() {
        if (updateSummaryPanel) {
            
            if (summaryDetailsPanel == null) {
                summaryDetailsPanel = new JSummaryDetailsPanel(context);
            }

            // With the header attached the summary panel goes to index 1; without it, to index 0.
            int index = 0;
            if (headerPanel.getParent() != null) {
                index++;
            }
            
            add(summaryDetailsPanel, index);
            summaryDetailsPanel.setAlignmentX(LEFT_ALIGNMENT);
            ComponentUtils.setComponentsColors(summaryDetailsPanel, getBackground(), getForeground());
        }  
    }
       
    public void setServiceStatusTabPanel(ServiceStatusTabPanel p) {
    	headerPanel.setServiceStatusTabPanel(p);
    }
    
    /**
     * View bus listeners and the model subscription are dropped first, so panels being removed get
     * no further events. The header is detached before the loop so it escapes disposal and can be
     * reused for the next model.
     */
    public void clear() {
    	
    	// remove view bus listeners
    	viewBus.clear();
    	
        if (dataModel != null){
            dataModel.removeInfoViewDataModelListener(this);
        }
        
        // clear the header panel
        headerPanel.updateDataModel(null);
        remove(headerPanel);
        
        // Always takes index 0, so shrinking the child list cannot cause a child to be skipped.
        while (getComponentCount() > 0) {
        	Component c = getComponent(0);
        	remove(0);
        	Disposer.dispose(c);
        }

        // Forces the next build to create a fresh summary panel; any attached old one was disposed
        // in the loop above.
        summaryDetailsPanel = null;
    }
    
    /**
     * Final teardown: unlike clear, the header is disposed too, and the view unregisters from
     * privilege changes and from the service status panel.
     */
    public void dispose() {
    	
    	// remove view bus listeners
    	viewBus.clear();
    	
    	if (dataModel != null) {            
            dataModel.removeInfoViewDataModelListener(this);
        }
    	
    	headerPanel.dispose();
        remove(headerPanel);
    	
        Disposer.defaultDispose(this);
        
        userSec.removePrivilegeListener(this);
        
        setServiceStatusTabPanel(null);
    }

    /**
     * Routes model events by change type: 0 update, 1 insert, 2 remove, 3 state change, 4 rebuild
     * without refreshing the header; other values are ignored. A sub-model index of -1 refers to
     * the header.
     */
    public void stateChanged(InfoViewDataModelEvent e) {
        if (e.getChangeType() == 0) {
            handleUpdate((InfoViewDataModel)e.getSource(), e.getSubDataModelIndex());
        } else if (e.getChangeType() == 1) {
        	// Set the current selected model on the application context for security checks
         	InfoViewDataModel ivm = (InfoViewDataModel)e.getSource(); 
         	context.setObject(SELECTED_MODEL_CONTEXT_OBJ, "request", ivm.getSelectedModel());
            handleInsert(ivm, e.getSubDataModelIndex());
        } else if (e.getChangeType() == 2) {
            handleRemove((InfoViewDataModel)e.getSource(), e.getSubDataModelIndex());
        } else if (e.getChangeType() == 3) {
            handleStateChange((InfoViewDataModel)e.getSource());
        } else if (e.getChangeType() == 4) {
        	// Passing false leaves the header panel as it is while the subviews are inserted
        	// again.
        	initializeFromDataModel((InfoViewDataModel)e.getSource(), false);
        }
    }
    
    /*
     * Update a subview
     */
    private void handleUpdate(InfoViewDataModel dataModel, int subDataModelIndex) {
        // Index -1 refreshes the header and the summary placement. Any other index maps to a child
        // component, shifted by one when the header is attached: sub-model 2 with the header
        // present reads child 3.
        if (subDataModelIndex == -1) {
            updateHeaderPanel(dataModel);
            updateSummaryDetailsPanel();
        } else {
            int subDataModCompIndex = subDataModelIndex;
            if (headerPanel.getParent() != null) {
                subDataModCompIndex++;
            }
            
            try {
                Component c = getComponent(subDataModCompIndex);
                // Three layouts are handled: a bare JFieldPanel, a TitledBox wrapping one, or the
                // summary panel, where every field panel entry is updated with this same
                // sub-model's data.
                if (c instanceof JFieldPanel) {
                	AttributeObjectList aol = (AttributeObjectList) dataModel.getSubViewDataModel(subDataModelIndex);
                	renderContext.setAttributeObjectList(aol);
                    ((JFieldPanel)c).update(renderContext);
                    
                } else if ((c instanceof TitledBox) && (((TitledBox)c).contents instanceof JFieldPanel)) {
                	AttributeObjectList aol = (AttributeObjectList) dataModel.getSubViewDataModel(subDataModelIndex);
                	renderContext.setAttributeObjectList(aol);
                    ((JFieldPanel)((TitledBox)c).contents).update(renderContext);

                } else if (c instanceof JSummaryDetailsPanel) {
                    JSummaryDetailsPanel sd = ((JSummaryDetailsPanel)c);
                    for (int i=0; i<sd.getComponentEntryCount(); i++) {
                        JComponent comp = sd.getDetailsComponent(i);
                        if (comp instanceof JFieldPanel) {
                        	AttributeObjectList aol = (AttributeObjectList) dataModel.getSubViewDataModel(subDataModelIndex);
                        	renderContext.setAttributeObjectList(aol);
                        	((JFieldPanel)comp).update(renderContext);
                        }
                    }
                }
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                // Reached when the computed child index is past the last component; only logged
                // with debug on, the update is otherwise dropped.
                if (debugOn()) {
                    log("handleUpdate: ArrayIndexOutOfBoundsException for index " + subDataModCompIndex);
                }
            }

        }
    }
    
    /**
     * Forms the edit privilege name by appending -edit to the view privilege tag, so a tag named
     * view gives view-edit. editPrivScope receives the first scope that defines it, checked in
     * order: current sub-app, imposed sub-app, custom. Returns null with a null scope when there
     * is no tag or no scope defines the edit privilege.
     */
    private String getEditPriv(String viewPrivName, String imposedSubAppName, StringHolder editPrivScope) {
    	
    	// Reset first so a caller never sees a scope left over from an earlier call when null is
    	// returned.
    	editPrivScope.value = null;
    	String editPrevName = null;
    	if (viewPrivName != null) {
     	   String test = viewPrivName + "-edit";
     	   if (userSec.privilegeExists(currentScope, test)) {
     			editPrivScope.value = currentScope;			
     			editPrevName = test;
     	   } else if (userSec.privilegeExists(imposedSubAppName, test)) {
     		   editPrivScope.value = imposedSubAppName;
     		   editPrevName = test;
     	   } else if (userSec.privilegeExists(customScope, test)) {
        		 editPrivScope.value = customScope;
     			 editPrevName = test;
     		}
     	}
    	
    	return editPrevName;
    }
    
    /**
     * Creates the panel for one subview from the config's class, tested in order: table, field
     * group, related models table, dynamic, custom, then group. The dataModel argument is cast to
     * the type each branch expects. Returns null when no branch matches or creation fails. Group
     * configs recurse per nested subview and gather those passing the security check into a new
     * JSummaryDetailsPanel, so a group with no visible entry yields null.
     */
    private Object buildView(Object dataModel, TitledConfig config, String name, String title, String imposedSubAppName, Model selectedModel) {
    	Object newPanel = null;
    	boolean refreshButton = true;
		// Get security attribute value for the passed in model
		String modelSecurityString = null;
		// The model's security string reaches both the privilege checks and the table panel, so
		// access can depend on the particular model, not only on the view.
		if (selectedModel != null) {
			modelSecurityString = (String)selectedModel.getValueByAttrID(AttributeID.SECURITY_STRING);
		}
		
		String viewPrivName = null;
		if (config instanceof ExtensibleViewConfig) {
			ExtensibleViewConfig evc = (ExtensibleViewConfig)config;
			viewPrivName = evc.getPrivilegeTag();
		}
		StringHolder editPrivScope = new StringHolder();
		// The edit privilege and its scope are used only by the table branch, which passes them on
		// to the panel.
		String editPriv = getEditPriv(viewPrivName, imposedSubAppName, editPrivScope);

        if (config instanceof TableConfig) {

            Model mod = (Model)dataModel;
            OIDValueListTableModel oidTM = new EditableOIDValueListTableModel(mod.getMH(), context);
            
            // Types must match the init method or constructor signature exactly, since createPanel
            // looks it up with getMethod or getConstructor; args must follow the same order.
            Class<?>[] classArgs = {AttributeTableModel.class, TableConfig.class, ApplicationContext.class, Model.class, String.class, String.class, String.class, String.class, ViewBus.class};
            Object[] args =  {oidTM, (TableConfig)config, this.context, mod, title, editPriv, editPrivScope.value, modelSecurityString, this.viewBus};
            newPanel = createPanel(config, JREFRESHABLE_TABLE_PANEL, classArgs, args, this.viewBus);

        } else if (config instanceof FieldGroupConfig) {

        	Model aol = (Model)dataModel;
            Class<?>[] classArgs = {ApplicationContext.class, FieldGroupConfig.class, Locale.class, Model.class};
            Object[] args = {this.context, (FieldGroupConfig)config, LocaleManager.getApplicationLocale(), aol};
            newPanel = createPanel(config, JREFRESHABLE_FIELD_PANEL, classArgs, args, this.viewBus);
            // Runs only after a successful creation; the cast requires the created class to be a
            // JFieldPanel.
            if (newPanel != null) {
                ((JFieldPanel)newPanel).setViewName(name);
            }

        } else if (config instanceof RelatedModelsTableViewConfig) {

        	ClientSearchTableModel cstm = (ClientSearchTableModel)dataModel;
        	RelatedModelsTableViewConfig rmtvc = (RelatedModelsTableViewConfig)config;
            String className = rmtvc.getClassName();
            // A missing or empty class name falls back to the default related model table panel.
            if (className == null || className.length() == 0) {
                className = JRELATED_MODEL_TABLE_PANEL;
            }
            
            TableConfig tc=rmtvc.getTableConfig();
            Class<?>[] classArgs = {ClientModelListTableModel.class, TableConfig.class, ApplicationContext.class, Model.class};
            Object[] args = {cstm, tc, context, selectedModel};
            newPanel = createPanel(config, className, classArgs, args, this.viewBus);

        } else if (config instanceof DynamicViewConfig) {

        	Model model = (Model)dataModel;
            DynamicViewExtension dve = ((DynamicViewConfig)config).getInstance();
            // The extension instance itself becomes the panel, and only when setupView reports
            // success; otherwise this branch returns null.
            if (dve.setupView(context, model)) {
                newPanel = dve;
            }
            
        } else if (config instanceof CustomViewConfig) {
        	
        	// Custom model table panel created from its configured class name
        	TableConfig tc = ((CustomViewConfig)config).getTableConfig();
            String modelTablePanelClassName = ((CustomViewConfig)config).getCustomModelTablePanelClassName();
            Class<?>[] classArgs = {TableConfig.class, ApplicationContext.class, Model.class};
            Object[] args = {tc, context, selectedModel};
            newPanel = createPanel(config, modelTablePanelClassName, classArgs, args, this.viewBus);

        } else if (config instanceof SubviewGroupConfig||config instanceof RelatedModelDetailViewConfig) {
        	
        	// Contains a sub-list of views in JSummaryDetailsPanel
            SubViewDataModel svGroupDataModel = (SubViewDataModel)dataModel;
            int size = svGroupDataModel.getSubViewCount();
            String titleTag = null;
            for (int i=0; i<size; i++) {
            	// Reset per entry so one nested panel's refresh choice does not carry over to the
            	// next.
            	refreshButton = true;
                TitledConfig cfg = svGroupDataModel.getSubViewConfig(i);
                titleTag = cfg.getTitleTag();
                String nestedTitle = ResourceManager.getString(titleTag);
                Object dm = svGroupDataModel.getSubViewDataModel(i);
                // The nested title comes from the config's title tag through ResourceManager; when
                // it resolves to null the parent title is passed down instead, while the entry is
                // still labelled with the null nested title.
                Object nestedPanel = buildView(dm, cfg, name, (nestedTitle!=null)?nestedTitle:title, imposedSubAppName, selectedModel);
                
                if (nestedPanel != null) {
                	ComponentUtils.setComponentsColors((Component)nestedPanel, getBackground(), getForeground());
                    
                    // Add the component entries manually so we can specify entries to not add a Refresh button to
                    if (nestedPanel instanceof DynamicViewExtension) {
                    	// Dynamic extensions decide for themselves; a nested summary panel gets a
                    	// refresh button only if one of its own entries requested it.
                    	refreshButton = ((DynamicViewExtension)nestedPanel).displayRefreshButton();
                    }else if (nestedPanel instanceof JSummaryDetailsPanel){
                    	if(!((JSummaryDetailsPanel)nestedPanel).getAddRefreshButtonforSubViewTable()){
                    		refreshButton = false;
                    	}else{
                    		refreshButton = true;
                    	}
                    }
                    
                    boolean expandedByDefault = false;
                    String secString = null;
                    if (cfg instanceof ExtensibleViewConfig) {
                    	secString = ((ExtensibleViewConfig)cfg).getPrivilegeTag();
                    	// Registers for privilege changes before the check, so a privilege granted
                    	// later triggers a rebuild; addPrivListener skips a null tag.
                    	addPrivListener(currentScope, secString);
                    	expandedByDefault = ((ExtensibleViewConfig)cfg).getExpanded();
                    }
                    
                    // A config without a privilege tag always passes.
                    if (securityPassed(secString, imposedSubAppName, modelSecurityString, cfg)) {
                        // only create the summary panel if there are visible subviews
                        if (newPanel == null) {
                            newPanel = new JSummaryDetailsPanel(context);
                        }
                        // An untitled on-demand nested panel marks this group, so the group's own
                        // entry in its parent gets a refresh button.
                        if((nestedPanel instanceof OnDemandComponent)&&nestedTitle==null){
                        	((JSummaryDetailsPanel)newPanel).setAddRefreshButtonforSubViewTable();
                        }
                        
                        // When an expand set is given, it decides expansion for every titled
                        // entry, replacing the config flag even when that flag was true.
                        if (expandViewSet != null && nestedTitle != null) {
                        	expandedByDefault = (expandViewSet.contains(nestedTitle))?true:false;
                        }
                        
                        ((JSummaryDetailsPanel)newPanel).addComponentEntry(nestedTitle, nestedTitle + "-disabled", new JLabel(), (JComponent)nestedPanel, true, refreshButton,null,expandedByDefault);   
                    } else {
                    	// Panels that fail the check are disposed at once so their listeners and
                    	// resources do not linger.
                    	Disposer.dispose((JComponent)nestedPanel);
                        nestedPanel = null;
                    }
                }
            }
        }
        
        return newPanel;
    }
    
    /*
     * Insert a subview
     */
    private void handleInsert(InfoViewDataModel dataModel, int subDataModelIndex) {
		// Index -1 only refreshes the header. Other indexes build the panel, run the security
		// check, then place it either as a titled summary entry or directly at the end of this
		// view. The privilege tag is registered for change notification before the check, so
		// gaining the privilege later rebuilds the view.
		String imposedSubAppName = dataModel.getImposedSubAppName();
    	
        if (subDataModelIndex == -1) {

            updateHeaderPanel(dataModel);

        } else {
        	boolean refreshButton = true;
            TitledConfig config = dataModel.getSubViewConfig(subDataModelIndex);
            
            // Create a subview panel
            String helpLink = null;
            // The help link is used only when the subview ends up as a titled summary entry.
            if (config instanceof HelpLinkConfig) {
            	helpLink = ((HelpLinkConfig)config).getHelpLink();
            }
            Object dm = dataModel.getSubViewDataModel(subDataModelIndex);
            String title = dataModel.getSubViewTitle(subDataModelIndex);
           
            String name = dataModel.getViewConfig().getName();
            Model selectedModel = dataModel.getSelectedModel();
            String modelSecurityString = null;
            if (selectedModel != null) {
            	modelSecurityString = (String)selectedModel.getValueByAttrID(AttributeID.SECURITY_STRING);
            }
            Object newPanel = buildView(dm, config, name, title, imposedSubAppName, selectedModel);
            boolean expandedByDefault = false;
        
            if (newPanel != null) {
                
                // A group shows a refresh button only when one of its untitled on-demand panels
                // requested it; a group result that is not a summary panel gets none.
                if (config instanceof SubviewGroupConfig) {
                	if (newPanel instanceof JSummaryDetailsPanel) {
                		JSummaryDetailsPanel summary = (JSummaryDetailsPanel)newPanel;
                		refreshButton = summary.getAddRefreshButtonforSubViewTable();
                	}
                	else {
                		refreshButton = false;
                	}
                }
                else if (newPanel instanceof DynamicViewExtension) {
                	refreshButton = ((DynamicViewExtension)newPanel).displayRefreshButton();
                }
                
                ComponentUtils.setComponentsColors((Component)newPanel, getBackground(), getForeground());
                
                String secString = null;
                if (config instanceof ExtensibleViewConfig) {
                	secString = ((ExtensibleViewConfig)config).getPrivilegeTag();
                	if (secString != null) {
                        addPrivListener(currentScope, secString);
                	}
                	expandedByDefault = ((ExtensibleViewConfig)config).getExpanded();
                }
                
                if (debugOn()) {
                    log("Checking security for " + secString + ", " + imposedSubAppName + "...");
                }
                
                if (securityPassed(secString, imposedSubAppName, modelSecurityString, config)) {
                    // Titled subviews go into the JSummaryDetailsPanel
                    if (debugOn()) {
                        log("PASSED");
                    }

                    // Titled subviews first make sure the summary panel is attached, then add an
                    // entry whose disabled label key is the title followed by -disabled.
                    if (title != null) {
                        updateSummaryPanel = true;
                        updateSummaryDetailsPanel();
                        
                        if (expandViewSet != null && title != null) {
                        	expandedByDefault = (expandViewSet.contains(title))?true:false;
                        }
                        
                        summaryDetailsPanel.addComponentEntry(title, title + "-disabled", new JLabel(), (JComponent)newPanel, true, refreshButton,helpLink,expandedByDefault);
                        // Expanded entries have their content made visible straight away.
                        if(expandedByDefault){
                        	((Component)newPanel).setVisible(true);
                        }
                    } else {
                        // No title, so add directly to the main JDetailsView panel
                        addPanel(title, (JComponent)newPanel, getComponentCount());
                        // Clearing the flag stops later header updates from reattaching the
                        // summary panel until another titled subview is inserted.
                        updateSummaryPanel = false;
                        
                        // Untitled on-demand panels are refreshed immediately after being added.
                        if (newPanel instanceof OnDemandComponent) {
                            ((OnDemandComponent)newPanel).refresh();
                        }             
                    }

                } else {
                	// Dispose of the panel if the security check failed
                	Disposer.dispose((JComponent)newPanel);
                    newPanel = null;
                    if (debugOn()) {
                        log("FAILED");
                    }
                }
            }
            
        }
        
        // Lays out the changed children again for both branches.
        revalidate();
    }

    /*
     * This routine will create an instance of a class
     * using the subview renderer of the specified config
     * if it is defined, otherwise the defaultClass is used.
     */
    public static Object createPanel(Object config, String defaultClass, Class<?>[] classArgs, Object[] ctorArgs, ViewBus viewBus){
    	// Uses the config's subview renderer class when the config is an ExtensibleViewConfig
    	// naming one, and falls back to defaultClass if that renderer cannot be created; the
    	// renderer parameter map is applied either way. Example: a renderer naming an absent class
    	// logs the class not found error, then defaultClass is tried with the same arguments.
    	Object newPanel = null;
    	
    	 String defaultOverride = null;
    	 Map rendererParamMap = null;
    	 
    	 if (config instanceof ExtensibleViewConfig) {
    		 ExtensibleViewConfig evc = (ExtensibleViewConfig)config;
    		 defaultOverride = evc.getSubviewRenderer();
    		 rendererParamMap = evc.getSubviewRendererParamMap();
    	}
        
        if ( defaultOverride == null) {
            newPanel = createPanel(defaultClass, rendererParamMap, classArgs, ctorArgs, viewBus);
        } else {

        	newPanel = createPanel(defaultOverride, rendererParamMap, classArgs, ctorArgs, viewBus);

	        // if using the class name override and the 
	        // component creation failed, use the default name
	        if (newPanel == null) {
	            newPanel = createPanel(defaultClass, rendererParamMap, classArgs, ctorArgs, viewBus); 
	            if (debugOn()) {
	            	log("Failure to load class " +
	            			defaultOverride +
	            			" using default " +
	            			defaultClass +
	            			" instead.\n    see above for stack traces and details.");	
	            }
	        }
        }
    	
    	return newPanel;
    }
       	
    /**
     * Subclasses of JRefreshableTablePanel are made with their no-argument constructor, given the
     * renderer parameters, then set up by an init method whose parameter types equal classArgs.
     * Any other class needs a public constructor with exactly classArgs, and gets its parameters
     * after construction. Every failure is logged and yields null.
     */
    public static Object createPanel(String className, Map rendererParamMap, Class<?>[] classArgs, Object[] ctorArgs, ViewBus viewBus) {
    	Object newPanel = null;
    	
    	 try {
    		 Class<?> subviewPanelClass = Class.forName(className);
    		 
    		 if (JRefreshableTablePanel.class.isAssignableFrom(subviewPanelClass)) {
    			 newPanel = subviewPanelClass.newInstance();
   				 // Parameters are applied before init runs, so init can already see them; the
   				 // constructor path can only set them afterwards.
   				 ParamConfig.setParameters(newPanel, rendererParamMap);
   				 Method initMethod = subviewPanelClass.getMethod("init", classArgs);
   				 initMethod.invoke(newPanel, ctorArgs);
    		 } else {

	    	    Constructor<?> subviewPanelConstructor = subviewPanelClass.getConstructor(classArgs);
    	    	newPanel = subviewPanelConstructor.newInstance(ctorArgs);
    	    	ParamConfig.setParameters(newPanel, rendererParamMap);
    		 }

    	 }
         catch (ClassNotFoundException cnfe) {
   	         ErrorLog.log("JDetailsView: can't find class: " + className);
         }
         catch (NoSuchMethodException nsme) {
 		     ErrorLog.logException("JDetailsView: no such constructor or method for class "  + className + ": ", nsme, false);
         }
         catch (Throwable e) {
		     ErrorLog.logException("JDetailsView: error instantiating object of class "  + className + ": ", e, false);
         }
    	 
    	// Bus registration happens only for a created panel, since instanceof is false for null.
    	if (viewBus != null && newPanel instanceof ViewBusListener) {
    		viewBus.addViewBusListener((ViewBusListener)newPanel);
    	}
    	
    	return newPanel;
    }
    
    /**
     * No privilege tag means the view is shown; otherwise hasPrivilege decides.
     */
    private boolean securityPassed(String secString, String imposedSubAppName, String modelSecurityString, TitledConfig config) {
    	boolean passed = true;
    	
    	if (secString != null) {
    		passed = hasPrivilege(secString, imposedSubAppName, modelSecurityString, config);
    	}
    	
    	return passed;
    }
    
    /*
     * Checks 4 scopes for the privilege:
     * - the current sub-app scope
     * - the scope tag set in the extensible view config
     * - the imposed sub-app scope
     * - custom
     */
    private boolean hasPrivilege(String priv, String imposedSubAppName, String modelSecurityString, TitledConfig config) {
		// Starts permissive: a privilege defined in none of the four scopes grants access. Once it
		// is defined anywhere, the user must hold it in at least one scope, and holding is tested
		// in every scope regardless of where it is defined. Example: defined only in custom and
		// held only in the current scope still passes.
		boolean retBool = true;
		String extendedPrivScope = "";
	
		if (config instanceof ExtensibleViewConfig) {	
			extendedPrivScope = ((ExtensibleViewConfig)config).getScopeTag();
		}
		
		boolean extendExists = userSec.privilegeExists(extendedPrivScope, priv);
				
		if (userSec.privilegeExists(currentScope, priv) || userSec.privilegeExists(imposedSubAppName, priv) || userSec.privilegeExists(customScope, priv) || extendExists) {
			boolean hasExtendedPriv = false;
			// The extended scope is tested for holding only when the privilege is defined there.
			if (extendExists) {
				hasExtendedPriv = (userSec.hasPrivilege(extendedPrivScope, priv, modelSecurityString));
			}
			if (!userSec.hasPrivilege(currentScope, priv, modelSecurityString) && !userSec.hasPrivilege(customScope, priv, modelSecurityString) && !userSec.hasPrivilege(imposedSubAppName, priv, modelSecurityString) && !hasExtendedPriv) {
				retBool = false;
			}
		}
		return retBool;
	}
    
    /**
     * Ignores a null scope or privilege, so untagged subviews register nothing.
     */
    private void addPrivListener(String scope, String priv) {
    	if (scope != null && priv != null) {
    		userSec.addPrivilegeListener(this, scope, priv);
    	}
    }

	/**
	 * Any change to a watched privilege rebuilds the whole view from the current data model; both
	 * arguments are ignored.
	 */
	public void privilegeChanged(String group, String privilege) {
		setModel(dataModel);
	}

	/*
     * If a title is specified, a sub-panel is created
     * with the title followed by a separator and then 
     * the content panel.  Otherwise, the panel is inserted
     * as it was created. 
     */
    private void addPanel(String title, JComponent panel, int index) {
        
        // A summary panel keeps its own layout, and any other titled panel is wrapped in a
        // TitledBox. handleInsert calls this only with a null title, so there the panel is added
        // unwrapped.
        if (title != null && !(panel instanceof JSummaryDetailsPanel)) {
            panel = new TitledBox(title, panel);
        }
        
        add(panel, index); 
        // Alignment is set on whatever component was actually added, which may be the wrapper.
        panel.setAlignmentX(LEFT_ALIGNMENT);
    }

    /*
     * Remove a subview
     */
    private void handleRemove(InfoViewDataModel dataModel, int subDataModelIndex) {
        // Index -1 detaches the header. Other indexes are taken as summary entry positions; an
        // index at or beyond the entry count is only logged.
        if (subDataModelIndex == -1) {
            remove(headerPanel);       
        } else {
            if (subDataModelIndex < summaryDetailsPanel.getComponentEntryCount()) {
                summaryDetailsPanel.removeComponentEntry(subDataModelIndex);
            } else {
                if (debugOn()) {
                    log("handleRemove: subDataModelIndex is greater than ComponentEntryCount");
                }
            }
        }
        
        revalidate();
    }
    
    /*
     * Update the details view state
     */
    private void handleStateChange(InfoViewDataModel dataModel) {
        // Only logs, naming states 0 to 4; a state event never changes the view itself.
        if (debugOn()) {
            String state = "UNKNOWN";
            if (dataModel.getState() == 0) {
                state = "not started";
            } else if (dataModel.getState() == 1) {
                state = "searching for related models"; 
            }  else if (dataModel.getState() == 2) {
                state = "reading attributes";    
            } else if (dataModel.getState() == 3) {
                state = "fully created";
            } else if (dataModel.getState() == 4) {
                state = "refreshing";
            }
            log("UI notified on state changed to: " + state);
        }
    }   

    /*
     * Build the subviews from the data model
     */
    private void initializeFromDataModel(InfoViewDataModel dataModel, boolean updateHeader) {
        // Subviews are built only in state 3 or 2, labelled fully created and reading attributes
        // in handleStateChange; in any other state the view stays empty.
        int state = dataModel.getState();
        
        // only when fully created or reading attributes
        if ((state == 3) || state == 2) {
        	// Set the current selected model on the application context for security checks
        	context.setObject(SELECTED_MODEL_CONTEXT_OBJ, "request", dataModel.getSelectedModel());
        	
            if (updateHeader) {
            	updateHeaderPanel(dataModel);
            }

            int index = 0;
            if (headerPanel.getParent() != null) {
                index++;
            }
            
            
            // Created here so handleInsert can add titled entries; it becomes visible only when
            // updateSummaryDetailsPanel attaches it.
            if (summaryDetailsPanel == null) {
                summaryDetailsPanel = new JSummaryDetailsPanel(context);
            }
         
            // Each subview goes through the same build, security and placement steps as a single
            // insert event, in model order.
            for (int i=0; i<dataModel.getSubViewCount(); i++) {
               handleInsert(dataModel, i);
               
            }
        }
    }
    
    public JSummaryDetailsPanel getSummaryDetailsPanel(){
    	return summaryDetailsPanel;
    }
    /**
     * Only entries built after this call see the new set; entries already added keep their
     * expansion state.
     */
    public void setExandedViewSet (Set<String> expandViewSet){
    	this.expandViewSet = expandViewSet;
    }
    
    ////// Printing Methods
    
    public void setPrintableName(String name) {
        printableName = name;
    }
    
    public String getPrintableName() {
        return printableName;
    }

    /**
     * Printing uses the white background option set and scales this whole component to the page,
     * always in portrait orientation.
     */
    public Map getPrintOptions() {
        return Printer.WHITE_BG_OPTION_MAP;
    }
    
    public Printable getPrintable(Map options) {
        return Printer.getScaledComponentPrintable(this, null, options);
    }
    
    public int getPrintOrientation() {
        return PageFormat.PORTRAIT;
    }
    
    /**
     * Vertical box showing a bold centred title, a separator line, a 10 pixel spacer and then the
     * content, framed by DEFAULT_BORDER. handleUpdate reads the contents field directly to reach a
     * wrapped field panel.
     */
    static class TitledBox extends Box {

    	private static final long serialVersionUID = 1L;
        private String title;
        private JLabel label;
        private Separator separator;
        private JComponent contents;

        public TitledBox(String title, JComponent contents) {
            super(BoxLayout.Y_AXIS);
            
            this.title = title;
            this.label = new JLabel(title);
            
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            add(label);
            label.setAlignmentX(0.5f);
            
            this.separator = new Separator();
            separator.setAlignmentX(0.5f);
            add(separator);

            Dimension size = new Dimension(10, 10);
            add(new Box.Filler(size, size, size));
            
            this.contents = contents;
            add(contents); 
            setBorder(DEFAULT_BORDER);
        }
        
        public String getTitle() {
            return title;
        }

        /**
         * Keeps the stored title and the visible label in step.
         */
        public void setTitle(String title) {
            this.title = title;
            label.setText(title);
        }
    }
    
    /**
     * Toolbar separator that paints its own double line in the look and feel's toolbar shadow and
     * highlight colours; horizontal, with a 400 by 6 size unless another size is given.
     */
    public static class Separator extends JToolBar.Separator {
		
    	private static final long serialVersionUID = 1L;
		private static Dimension DEFAULT_DIMENSION = new Dimension(400, 6); 

        public Separator() {
            this(DEFAULT_DIMENSION);
        }

        public Separator(Dimension d) {
            super(d);
            setOrientation(JToolBar.HORIZONTAL);
        }

        /**
         * Draws a shadow line one pixel above the middle and a highlight line right below it,
         * inset 2 pixels at each end, then restores the caller's colour. Example: a height of 6
         * gives lines at y 2 and 3.
         */
        public void paint(Graphics g) {
            Color temp = g.getColor();
            UIDefaults table = UIManager.getLookAndFeelDefaults();
            Color shadow = table.getColor("ToolBar.shadow");
            Color highlight = table.getColor("ToolBar.highlight");
            
            Dimension size = getSize();

            if (getOrientation() == JToolBar.HORIZONTAL) {
                int y = size.height / 2 - 1;
                g.setColor(shadow);
                g.drawLine(2, y, size.width - 2, y);
                g.setColor(highlight);
                g.drawLine(2, y + 1, size.width - 2, y+1);
            } else {
                int x = size.width / 2 - 1;
                g.setColor(shadow);
                g.drawLine(x, 2, x, size.height - 2);
                g.setColor(highlight);
                g.drawLine(x + 1, 2, x + 1, size.height - 2);
            }
            g.setColor(temp);
        }
    }
    
    /////// Debugging Methods
    
    public static boolean debugOn() {
        // Debug switch and log output are shared with AbstractInfoViewDataModel; log prefixes each
        // message with this class name.
        return AbstractInfoViewDataModel.debugOn();
    }
    
    public static void log(String str) {
        AbstractInfoViewDataModel.log("JDetailsView - " + str);
    }
}
