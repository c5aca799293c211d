/*
 * Wizard page on which the user either saves a policy or saves and deploys it to connectors chosen
 * in a ConnectorListPanel, which is enabled only while the deploy button is selected. Each time
 * the page is shown, renderingPage reads wizard data: a non-blank "sourcetype" restricts the
 * connector list by prefix, and a saved policy's "connectors" string preselects connectors.
 * Leaving by Next or Finish writes POLICY_ACTION, POLICY_CONNECTORS, POLICY_REMOVE,
 * POLICY_DISABLED and POLICY_OVERWRITE. buildPolicy then flattens data gathered by earlier pages
 * into a string map stored as POLICY_RECORD, which DeployPolicy reads in the next step.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventRequest;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class CreatePolicy extends WizardPage {

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    /**
     * Static and derived once from the first save button's font, so every later instance reuses
     * the same bold font.
     */
    private static Font boldFont = null;
    /**
     * The even indices of both layout specs are BORDER gaps, so content goes only in odd cells
     * such as "1,1", "1,3" and "3,5".
     */
    private static final double[][] SIZES = { { BORDER, -1.0, BORDER }, { BORDER, -2.0, BORDER, -1.0, BORDER } };
    private static final double[][] BUTTON_SIZES = { { BORDER, -2, BORDER, -2, BORDER }, { BORDER, -2, BORDER, -2, BORDER,-2, BORDER} };
    private JRadioButton saveRB;
    private JRadioButton deployRB;
    private JCommonLabel typeLabel;
    private JTextField connType;
    private ConnectorListPanel clp;
    private ApplicationContext context = new ClientApplicationContext();
    /**
     * True only when the wizard data carries a non-blank "sourcetype". It is recomputed on every
     * rendering.
     */
    private boolean limitType = false;

    public CreatePolicy() {
        try {
            // Any failure while building the UI is printed and logged rather than thrown, so
            // construction still succeeds with a partly built page.
            initComponents();
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);

        }
    }

    public static final String getDescription() {
        return getString("Desc"); //$NON-NLS-1$
    }

    public void panelDone() {
        // validateContents returns null, meaning no problem text, so this call never blocks the
        // wizard.
        validateContents(null, null);
    }

    protected String validateContents(Component component, Object o) {
        return null;
    }

    private void initComponents() {
        setLayout(new TableLayout(SIZES));

        JPanel buttonPanel = new JPanel(new TableLayout(BUTTON_SIZES));
        saveRB = new JRadioButton(getString("Save"));
        saveRB.setName("save");
        if (boldFont == null) {
            boldFont = saveRB.getFont().deriveFont(Font.BOLD);
        }
        saveRB.setFont(boldFont);
        deployRB = new JRadioButton(getString("Deploy"));
        deployRB.setName("deploy");
        deployRB.setFont(boldFont);

        ButtonGroup g = new ButtonGroup();
        g.add(saveRB);
        g.add(deployRB);
        // Save is the default, so the connector panel is disabled further down to match.
        saveRB.setSelected(true);
        buttonPanel.add(saveRB, "1,1");
        buttonPanel.add(deployRB, "1,3");


        // The change listener fires on any button model change, not just selection. Reading
        // isSelected each time keeps the connector panel enabled exactly while deploy is chosen.
        deployRB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (deployRB.isSelected()) {
                    clp.setEnabled(true);
                } else {
                    clp.setEnabled(false);
                }
            }
        });

        // Read-only display of the source type label. It and its caption stay hidden until
        // renderingPage finds a source type.
        this.connType = new JTextField(40);
        connType.setEnabled(false);
        connType.setEditable(false);
        connType.setVisible(false);
        typeLabel = new JCommonLabel(getString("ConnType"));
        typeLabel.setFont(boldFont);
        typeLabel.setVisible(false);
        typeLabel.setHorizontalAlignment(SwingConstants.CENTER);

        buttonPanel.add(typeLabel, "1,5");
        buttonPanel.add(connType, "3,5");

        add(buttonPanel, "1,1");

        clp = new ConnectorListPanel(getString("AvailableConns"), getString("SelectedConns"), getString("WaitForConns"),
                getString("DisabledConns"), this);

        clp.initialize(context);
        // Starts disabled because save is preselected. Only the deploy listener turns it on.
        clp.setEnabled(false);

        JScrollPane jcp = new JScrollPane(clp);
        jcp.setBorder(BorderFactory.createEmptyBorder());

        add(jcp, "1,3");
    }

    @Override
    protected void renderingPage() {
        super.renderingPage();
        // Reset on every rendering so that returning to the page after the source type was cleared
        // drops the old restriction.
        limitType = false;
        String conntype = (String) getWizardData("sourcetype");
        if (conntype != null && conntype.trim().length() > 0) {
            // For a non-blank source type, the mapped label is shown in the field and becomes the
            // list prefix, and setUsePrefix(true) below applies it.
            String label = EventManagementUtil.getUSMLabel(conntype);
            limitType = true;
            connType.setText(label);
            clp.setListPrefix(label);

        }

        connType.setVisible(limitType);
        typeLabel.setVisible(limitType);
        clp.setUsePrefix(limitType);
        
        // Saved connectors are loaded only when the request's policyMap exists, has a non-empty
        // "PolicyName" and has a non-blank "connectors" value.
        EventRequest eventRequest = (EventRequest) getWizardData("POLICY_FILTER");
        if (eventRequest.policyMap != null ) {
            String name = eventRequest.policyMap.get("PolicyName");
            if (name != null && name.length() > 0) {
                String to = eventRequest.policyMap.get("connectors");
                if (to != null && to.trim().length() > 0) {                    
                    if (limitType) {
                    
                    }
                    
                    // If at least one saved connector is loaded, deploy is forced and save is
                    // disabled so the user cannot fall back to save-only. Otherwise save is
                    // re-enabled and selected.
                    if (clp.loadSavedConnectors(to) > 0) {
                        deployRB.setSelected(true);
                        saveRB.setEnabled(false);
                    } else {
                        saveRB.setEnabled(true);
                        saveRB.setSelected(true);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    @SuppressWarnings("unchecked")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Next and Finish share this logic, so the settings are written whichever button ends the
        // page.
        return allowFinish(stepName, settings, wizard);
    }

    @SuppressWarnings("unchecked")
    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        String ow = "false";     
        ArrayList<String> connectors = new ArrayList<String>();
        ArrayList<String> removeList = new ArrayList<String>();
        // The disabled list is taken whether the user chose save or deploy.
        ArrayList<String> dList = clp.getDisabledList();
        
        String action = "save";
        
        // Only deploy collects the selected connectors. With save, POLICY_CONNECTORS stays an
        // empty list.
        if (deployRB.isSelected()) {
            action = "deploy";                        
            ArrayList<String> list = clp.getRawSelected();
            String connector;
            for (int i = 0; i < list.size(); i++) {
                connector = list.get(i);
                connectors.add(connector);
            }     
        }
        ArrayList<String> rList = clp.getUndeployed();
        // Any undeployed connector forces the action to "deploy" even when save is selected. For
        // example, save plus one undeployed connector gives action "deploy", no connectors and a
        // one-entry remove list.
        if (rList.size() > 0) {
            action = "deploy";           
            for (int j = 0; j < rList.size(); j++) {
                String conn = rList.get(j);
                removeList.add(conn);
            }
            
        }
        
        putWizardData("POLICY_ACTION", action);
        putWizardData("POLICY_CONNECTORS", connectors);
        putWizardData("POLICY_REMOVE", removeList);
        putWizardData("POLICY_DISABLED", dList);
        putWizardData("POLICY_OVERWRITE", ow);
        
        buildPolicy();
        return WizardPanelNavResult.PROCEED;
    }
    
    @SuppressWarnings("unchecked")
    private void buildPolicy() {        
        // Keys ending in "_1" describe the policy's first action.
        HashMap<String, String> policyFields = new HashMap<String, String>();
        EventRequest eventRequest = (EventRequest) getWizardData("POLICY_FILTER");
        String name = (String) getWizardData("POLICY_NAME");
        String type = (String) getWizardData("POLICY_TYPE");
        String inc = (String) getWizardData("POLICY_INCLUDE");
        ArrayList<String> attributes = (ArrayList<String>) getWizardData("POLICY_ATTRIBUTES");
        ArrayList<String> values = (ArrayList<String>) getWizardData("POLICY_VALUES");
        policyFields.put("name", name);        
        policyFields.put("actionname_1", type);
        policyFields.put("actiontype_1", inc);
        if ("createEvent".equals(type)) {
            String eval = (String) getWizardData("evaluate");    
            String filter = (String) getWizardData("filter");    
            String clear =  (String) getWizardData("clear");  
            policyFields.put("evaluate", eval);  
            policyFields.put("filter", filter);    
            policyFields.put("clear", clear);
        }
        // Assumes patternStrs holds at least three entries.
        policyFields.put("pattern1", eventRequest.patternStrs[0]);
        policyFields.put("pattern2", eventRequest.patternStrs[1]);
        policyFields.put("pattern3", eventRequest.patternStrs[2]);
        policyFields.put("freq", "" + eventRequest.frequency);
        policyFields.put("timespan", "" + eventRequest.timeInterval);
        policyFields.put("operator", "" + eventRequest.operator);

        ArrayList<String> mapNames = new ArrayList<String>();

        // For example, one map named U with unique attributes a and b and rows (a,m1,r1),
        // (b,m2,r2), (a,m3,r3) gives propertymap_1_1="a=U", propertymap_1_1_1="m1=r1",
        // propertymap_1_1_2="m3=r3", propertymap_1_2="b=U" and propertymap_1_2_1="m2=r2". cnt
        // keeps counting across maps.
        if ("normalizeEvent".equals(type)) {
            ArrayList<EventRawMap> maps = (ArrayList<EventRawMap>) getWizardData("POLICY_MAPS");
            if (maps.size() > 0) {
                String usmAttr;
                String attr;
                String test, mapping, result;
                EventRawMap erm;
                int cnt = 0;
                for (int k = 0; k < maps.size(); k++) {
                    erm = maps.get(k);
                    usmAttr = erm.getName();
                    // Mapped attribute names are collected so the actionproperty loop below skips
                    // them.
                    mapNames.add(usmAttr);               
                    // The getters signal the end of their lists by returning null, which is what
                    // ends these index loops.
                    for (int m = 0; (attr = erm.getUniqueAttr(m)) != null; m++) {
                        cnt++;
                        String root = "propertymap_1_" + cnt;
                        policyFields.put(root,  attr + "=" + usmAttr);
                        int n = 1;
                        for (int l = 0; (test = erm.getAttr(l)) != null; l++) {
                            if (attr.equals(test)) {
                                mapping = erm.getMapping(l);
                                result = erm.getResult(l);
                                policyFields.put(root + "_" + n, mapping + "=" + result);
                                n++;
                            }
                        }
                    }
                }
            }
            String rawValue = (String) getWizardData("sourcetype");    
            policyFields.put("sourcetype", rawValue);
            rawValue = (String) getWizardData("inferredcisupport");    
            policyFields.put("inferredcisupport", rawValue);
        }

        if (("createEvent".equals(type) || "normalizeEvent".equals(type))) {
            // Attributes and values are paired by index, so values needs at least as many entries
            // as attributes. j counts only kept pairs, so [A, U, B] with U mapped gives
            // actionproperty_1_1 for A and actionproperty_1_2 for B.
            if (attributes.size() > 0 && values.size() > 0) {
                int attrs = attributes.size();
                String attr;
                String val; 
                int j = 1;
                for (int i = 0; i < attrs; i++) {
                    attr = attributes.get(i);
                    val = values.get(i);           
                    if (!mapNames.contains(attr)) {
                        policyFields.put("actionproperty_1_" + j, attr + "=" + val);                       
                        j++;
                    }
                }
            }
        }

        // Fixed enrichEvent keys are copied as they stand. The numbered attribute_i and result_i
        // entries are copied from 1 upward until the first missing or empty one, so a gap ends
        // each sequence.
        if ("enrichEvent".equals(type)) {
            String buff;
            buff = (String) getWizardData("evaluate");    
            policyFields.put("evaluate", buff);
            buff = (String) getWizardData("type");
            policyFields.put("type", buff);
            buff = (String) getWizardData("path");
            policyFields.put("path", buff);
            buff = (String) getWizardData("class");
            policyFields.put("class", buff);
            buff = (String) getWizardData("user");
            policyFields.put("user", buff);
            buff = (String) getWizardData("password");
            policyFields.put("password", buff);
            buff = (String) getWizardData("connection");
            policyFields.put("connection", buff);
            buff = (String) getWizardData("invoke");
            policyFields.put("invoke", buff);
            int i = 1;
            buff =  (String) getWizardData("attribute_" + i);
            while (buff != null && buff.length() > 0) {
                policyFields.put("attribute_" + i, buff);
                i++;
                buff =  (String) getWizardData("attribute_" + i);
            }
            int j = 1;
            buff =  (String) getWizardData("result_" + j);
            while (buff != null && buff.length() > 0) {
                policyFields.put("result_" + j, buff);
                j++;
                buff =  (String) getWizardData("result_" + j);
            }          
        }
        putWizardData("POLICY_RECORD", policyFields);
    }

    private static String getString(String tag) {
        return ResourceManager.getString(CreatePolicy.class, tag);
    }
}
