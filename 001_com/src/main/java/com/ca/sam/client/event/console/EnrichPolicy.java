package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 *  Wizard page used to configure the enrichment conditions and results of a policy,
 *  with a table of test events.
 *
 */
@SuppressWarnings("serial")
public class EnrichPolicy extends WizardPage implements EventResultProcessor {
    private static final long serialVersionUID = 1L;
    // table sizes
    private static final int BORDER = 5;
    // -1.0 fills, -2.0 uses the preferred size
    final double[][] SIZES = {{BORDER, -1.0, BORDER}, {BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER}};
    // table panel
    EventWizardPatternTablePanel patternPanel;
    EnrichInputTablePanel inputTablePanel;
    EnrichOutputTablePanel outputTablePanel;
    // context for sharing information
    private ApplicationContext context = new ClientApplicationContext();
    // false while waiting for the enrichment list from the server
    private boolean callReturned = true;

    /** 
     *  Constructor needed for init calls.
     */
    public EnrichPolicy() {
        // Without a type the page is built for the "Event" connector type.
        initComponents("Event");
    }

    /** 
     * constructor needed for proper creation.
     * @param type connector type
     */
    public EnrichPolicy(String type) {
        initComponents(type);
    }

    /**
     * method needed to put description into wizard dialog.
     * @return description used in dialog
     */
    public static final String getDescription() {
        return getString("Desc");
    }

    /**
     * method needed to check contents.  returns a waiting message while the server call is pending.
     * @param comp component to check for dialog
     * @param result result object if available
     * @return null is return value is ok, String showing problem on return non-null
     */
    protected String validateContents(Component comp, Object result) {
        // wait for response from server
        if (!callReturned) {
            // Holds the page with this message until processEventResult clears the flag that was
            // set when the jdbc enrichment request was sent.
            return getString("Waiting");
        }

        return null;
    }

    @Override
    protected void renderingPage() {
        super.renderingPage();
        // process filter request 
        // load up event request object 
        
        EventRequest evReq = (EventRequest)getWizardData("POLICY_FILTER");
                
        // A non-null attribute_1 marks values this page saved before through allowNext, so those
        // take precedence over the policy map from the filter step.
        String testMode =(String)getWizardData("attribute_1");
        // saved data
        if(testMode != null){
            Map<String,String> dataMap =getWizardDataMap();
            inputTablePanel.loadSavedValues(dataMap);
            outputTablePanel.loadSavedValues(dataMap);
            
        } else if(evReq.policyMap != null){
            // Only a policy with a non-empty name preloads the tables from the request's policy
            // map.
            String pName = evReq.policyMap.get("PolicyName");
            if(pName != null && pName.length() > 0){
                inputTablePanel.loadSavedValues(evReq.policyMap);
                outputTablePanel.loadSavedValues(evReq.policyMap);
            }
        }

        EventResult evRes = (EventResult)getWizardData("POLICY_RESULT");
        
        // display events used for test 
        patternPanel.updateWithResult(evRes);
           
        // displays static list  
        SortedMap<String, List<String>>functions = (SortedMap<String, List<String>>)getWizardData("functions");
        // The static function list is loaded first; for jdbc the server list arrives later through
        // processEventResult.
        String type = (String)getWizardData("type");
        inputTablePanel.initialize(functions,type);
        outputTablePanel.initialize(functions,type);
        // update list from server 
        if("jdbc".equals(type)) {
            String path = (String)getWizardData("path");
            String connClass = (String)getWizardData("class");
            String user = (String)getWizardData("user");
            String password = (String)getWizardData("password");
            String connStr = (String)getWizardData("connection");
            String invoke = (String)getWizardData("invoke");

            // The request carries the connection settings from earlier wizard steps so the server
            // can fetch the enrichment list.
            EventRequest request = new EventRequest();
            request.policyMap = new HashMap<String, String>();
            request.policyMap.put("type",type);
            request.policyMap.put("path",path);
            request.policyMap.put("class",connClass);
            request.policyMap.put("user",user);
            request.policyMap.put("password",password);
            request.policyMap.put("connection",connStr);
            request.policyMap.put("invoke",invoke);
            // Cleared before the call; processEventResult sets it back, so validateContents holds
            // the page until then.
            callReturned = false;
            EventManagementUtil.getEnrichmentList(this, request,this);
        }else{
            // set default values 
           if(!"map".equals(type)){ inputTablePanel.loadEnrichmentValues(null);}
           // With no server list, a null list loads the default values; the condition table gets
           // them only when the type is not "map".
           outputTablePanel.loadEnrichmentValues(null);
        }
    }    

    private void initComponents(String type) {
           
        // SIZES gives one filled column between borders and three preferred-size rows, used at
        // cells 1,1, 1,3 and 1,5.
        setLayout(new TableLayout(SIZES));
        
        callReturned = true;
        
        // table of events for testing
        patternPanel = new EventWizardPatternTablePanel(context);
        // add to panel 
        patternPanel.setBorder(BorderFactory.createTitledBorder(getString("Events")));
        patternPanel.setToolTipText(getString("EventsTT"));
        add(patternPanel, "1,1");
        
        // The pattern panel must exist first because both the condition and result panels take it
        // in their constructors.
        inputTablePanel = new EnrichInputTablePanel(context,type,patternPanel);
        // add to panel 
        inputTablePanel.setBorder(BorderFactory.createTitledBorder(getString("Conditions")));
        inputTablePanel.setToolTipText(getString("ConditionsTT"));
        add(inputTablePanel, "1,3");
        
        outputTablePanel = new EnrichOutputTablePanel(context,type,patternPanel);
        // add to panel 
        outputTablePanel.setBorder(BorderFactory.createTitledBorder(getString("Results")));
        outputTablePanel.setToolTipText(getString("ResultsTT"));
        add(outputTablePanel, "1,5");
    }
    
    
    /**
     * this function processes the enrichment list returned by the server  
     * @param evRes event result for error checking
     */    
    @Override
    public void processEventResult(EventResult evRes) {
        // The flag is reset before loading, so the page stops waiting even on an error result.
        callReturned = true;
        // no problem
        setProblem(null);
        // Any error code leaves the list null, so both panels fall back to their default values,
        // as for types other than jdbc.
        ArrayList<EventRecordProvider> rList = null;
        
        if(evRes.errorCode == EventUtil.ERROR_CODES.SUCCESS){
            rList = evRes.getEventRecords();
        }         
        inputTablePanel.loadEnrichmentValues(rList);
        outputTablePanel.loadEnrichmentValues(rList);
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Table contents are written into the wizard settings only when moving forward; allowBack
        // saves nothing.
        inputTablePanel.saveAttributes(settings);
        outputTablePanel.saveAttributes(settings);        
        // always proceed 
        return WizardPanelNavResult.PROCEED;
    }
    
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        // always proceed 
        return WizardPanelNavResult.PROCEED;
    }
    
    protected static String getString(String key) {
        return ResourceManager.getString(EnrichPolicy.class, key);
    }
}
