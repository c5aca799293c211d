/*
 * Builds a wizard page that collects a policy name and an action type (filter with include or
 * exclude, create, enrich, exempt or normalize) and stores the choices as wizard data for later
 * pages. The constructor builds the form and then asks EventManagementUtil for a function list,
 * passing this page as the result processor. processEventResult fills funcs and sets callReturned,
 * and validateContents needs that flag before it accepts any non-filter action. passRequest loads
 * an existing policy map into the fields or resets them, renderingPage restores the choices from
 * wizard data when the page is shown again, and allowNext turns the selected buttons into POLICY_*
 * keys.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonRadioButton;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
* Wizard page to gather the policy name and action type.
 */
public class StartPolicy extends WizardPage implements EventResultProcessor {

    private static final long serialVersionUID = 1;
    
    /**
     * Gap sizes used in the layout arrays below: BORDER pads the main and name panels, and
     * INNER_BORDER pads the small include/exclude panel.
     */
    private static final int BORDER = 10;
    private static final int INNER_BORDER = 1;

    /**
     * Shared by every instance; initComponents derives it once from the first label's font.
     */
    private static Font boldFont = null;

    // Function to create pop-up description for entry in wizard navigation bar.
    public static final String getDescription() {
        // Resolves the "Desc" key against this class's resource bundle through getString.
        return getString("Desc");
    }
    
    // Validates the policy name and the function list before allowing the user to proceed.
    protected String validateContents(Component component, Object event) {
        // Returns null when the page is valid, or the message to show as the problem. Checks run
        // in order and the first failure wins, so "1 a" reports the bad first character rather
        // than the space. The component and event arguments are never read, which lets
        // processEventResult call this with nulls.
        String pName = nameTF.getText();
        if ((pName != null) && (!pName.trim().isEmpty())) { // Must have a name.

            // Check for filtered or ascii characters that are not allowed.
            char firstChar = pName.charAt(0);
            // The first character is taken from the untrimmed text, so a leading space passes this
            // loop but is caught by the filter scan below.
            for (int j = 0; j < notFirst.length; j++) {
                if (firstChar == notFirst[j]) {
                    return getString("PolicyNameInvalidFirstChar");
                }
            }
            // The prefix test ignores case, so "XmlRules" is rejected as well.
            if (pName.toLowerCase().startsWith("xml")) {
                return getString("PolicyNameNoXML");
            }
            // A filter character anywhere in the name fails, so "my policy" is rejected for its
            // space.
            for (int i = 0; i < filter.length; i++) {
                if (pName.indexOf(filter[i]) > -1) {
                    return getString("PolicyNameInvalidChar");
                }
            }
            
            // Check name length.
            if (pName.length() > 128) {
                // The length counts the untrimmed text: 129 characters fail and exactly 128 pass.
                return getString("PolicyNameTooLong");
            }
            
            // Actions other than filter need the function list.
            if (filterRB.isSelected()) {
                // Filter action, allow.
            } else {
                // callReturned is set only in processEventResult, even when that reply reports an
                // error. Until the reply arrives, create, enrich, exempt and normalize are
                // blocked.
                if (!callReturned) { // Function list call has not returned yet.
                    return getString("PolicyFunctionsMissing");
                }
            }
        } else { // Name was not provided.
            // Reached for a null name or one that is only whitespace.
            return getString("PolicyNameRequired");
        }

        return null;
    }

    // Panel field size parameters (-2.0 preferred size, -1.0 fill).
    private static final double SIZES[][] = {
        {BORDER, -1.0, BORDER}, 
        {BORDER, -2.0, BORDER, -1.0, BORDER}
    };

    /**
     * Columns hold the label at index 1 and the field at index 3. Rows 1, 3, 5, 7, 9, 11, 13, 15
     * and 17 hold name, connection type, action label, filter, include/exclude panel, event,
     * enrich, exempt and normalize. The 20-pixel gaps space the action buttons apart.
     */
    private static final double NAME_SIZES[][] = {
        {BORDER, -2.0, BORDER, -2.0, BORDER}, 
        {
        BORDER, -2.0, BORDER,
        -2.0, BORDER, -2.0,
        20, -2.0, BORDER, -2.0,
        20, -2.0, 20, -2.0,
        20, -2.0, 20, -2.0,
        BORDER
        }
    };

    /**
     * Two preferred-size columns, at indexes 1 and 3, for include and exclude, separated by a
     * 5-pixel gap.
     */
    private static final double BUTTON_SIZES[][] = {
        {INNER_BORDER, -2.0, 5, -2.0, INNER_BORDER}, 
        {INNER_BORDER, -2.0, INNER_BORDER}
    };

    /**
     * nameTF holds the editable policy name; connType shows the source connection label and
     * appears only for normalize and raw filter policies.
     */
    private JTextField nameTF, connType;
    private JCommonRadioButton normRB, filterRB, includeRB, excludeRB, eventRB, enrichRB, exemptRB; // All normalize and action screen attributes.
    private JCommonLabel actionLabel, connLabel;
    
    private EventRequest holdRequest;       // Held policy/event creation request record.
    private EventResult  holdResult;        // Held event results.
    public SortedMap<String, List<String>> funcs;    // Held event source functions. 
    private boolean callReturned;           // Flag so we don't complain, if we made the call.
    private String prevName;                // Name loaded from the edited policy.
    /**
     * Stays null until loadValues reads a normalizeEvent policy; allowNext copies it into the
     * "sourcetype" key.
     */
    private String conntype;                // Source connection type.

    /**
     * Constructor.
     * @param str Name to be used in the navigation tree for this page.
     */
    public StartPolicy(String str) {
        super(str);
        // Runs before initialize, because initialize registers this page as the result processor
        // and processEventResult reads nameTF and filterRB through validateContents.
        initComponents();
        initialize();
    }

    // Requests the function list; the result arrives in processEventResult.
    private void initialize() {
        try {
            // State is reset before the call so processEventResult can clear funcs and set the
            // flag.
            prevName = "";
            callReturned = false;
            funcs = new TreeMap<String, List<String>>();
            EventManagementUtil.getFunctionList(this, this);
        } catch (Throwable t) {
            // Any failure is printed and swallowed, which leaves callReturned false, so every
            // action except filter stays blocked.
            t.printStackTrace();
        }
    }

    /**
     * Rejected anywhere in the name, both while typing and in validateContents.
     */
    private static char[] filter =
        new char[]{' ', '*', ':', '?', '\\', '/', '"', '<', '>', '|', '#', '&', '\''};
    /**
     * Rejected only as the first character, and this set includes the digits.
     */
    private static char[] notFirst =
        new char[]{'.', '-', '_', '!', '@', '$', '%', '^', '(', ')', '+', '=', '[', ']', '{', '}', ';', ',',
                   '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private void initComponents() {

        // One fill column; the name panel sits in row 1 at its preferred size, and row 3 takes the
        // remaining height.
        setLayout(new TableLayout(SIZES));

        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));

        JCommonLabel nlabel = new JCommonLabel(getString("PolicyName"));
        // Derived once and then reused by every label and every later instance.
        if (boldFont == null) { // First Time Through
            boldFont = nlabel.getFont().deriveFont(Font.BOLD);
        }

        nlabel.setFont(boldFont);
        nlabel.setToolTipText(getString("PolicyNameTT"));

        namePanel.add(nlabel, "1,1");

        nameTF = new JTextField(30);
        nameTF.setText("");
        // Stops a blocked character before it is inserted. Text that arrives without key-typed
        // events, such as a paste, is still caught by validateContents.
        nameTF.addKeyListener(new KeyAdapter() {

                public void keyTyped(KeyEvent evt) {
                        char nchar = evt.getKeyChar();

                        // Check for filtered or ascii characters that are not allowed.
                        for (int i = 0; i < filter.length; i++) {
                            if (nchar == filter[i]) {
                                // The beep signals the rejection, and consume keeps the character
                                // out of the field.
                                StartPolicy.this.getToolkit().beep();
                                evt.consume();
                                return;
                            }
                        }
                        
                        // Since keyevent occurs prior to change of textfield content, check
                        // for zero cursor value to see if we need to check first char rule.
                        int cpos = nameTF.getCaretPosition();
                        // The caret is at 0, so the typed character would become the first one,
                        // and the notFirst rule applies.
                        if (cpos == 0) { 
                            // Check for filtered or ascii characters that are not allowed.
                            for (int i = 0; i < notFirst.length; i++) {
                                if (nchar == notFirst[i]) {
                                    StartPolicy.this.getToolkit().beep();
                                    evt.consume();
                                    return;
                                }
                            }
                        }
                }
        });

        namePanel.add(nameTF, "3,1");

        actionLabel = new JCommonLabel(getString("ActionName"));
        actionLabel.setFont(boldFont);
        actionLabel.setToolTipText(getString("ActionNameTT"));

        filterRB = new JCommonRadioButton(getString("Filter"));
        filterRB.setName("filter");
        filterRB.setToolTipText(getString("FilterTT"));

        JPanel buttons = new JPanel(new TableLayout(BUTTON_SIZES));

        includeRB = new JCommonRadioButton(getString("Include"));
        includeRB.setName("include");
        includeRB.setToolTipText(getString("IncludeTT"));
        // Include and exclude start disabled; the change listener enables them only while filter
        // is selected.
        includeRB.setEnabled(false);

        excludeRB = new JCommonRadioButton(getString("Exclude"));
        excludeRB.setName("exclude");
        excludeRB.setToolTipText(getString("ExcludeTT"));
        excludeRB.setEnabled(false);

        // This is a separate group, so the include/exclude choice is kept apart from the action
        // choice.
        ButtonGroup subGroup = new ButtonGroup();
        subGroup.add(includeRB);
        subGroup.add(excludeRB);

        includeRB.setSelected(true); // Default.
        buttons.add(includeRB, "1,1");
        buttons.add(excludeRB, "3,1");

        filterRB.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                        if (filterRB.isSelected()) {
                                includeRB.setEnabled(true);
                                excludeRB.setEnabled(true);
                        } else {
                                includeRB.setEnabled(false);
                                excludeRB.setEnabled(false);
                        }
                }
        });

        normRB = new JCommonRadioButton(getString("Normalize"));
        normRB.setName("normalize");
        normRB.setToolTipText(getString("NormalizeTT"));
        // Normalize stays disabled until setNormalize enables it for normalize or raw filter
        // policies.
        normRB.setEnabled(false);  // off by default.
        normRB.setVisible(false);  // off by default.

        eventRB = new JCommonRadioButton(getString("Event"));
        eventRB.setName("event");
        eventRB.setToolTipText(getString("EventTT"));

        enrichRB = new JCommonRadioButton(getString("Enrich"));
        enrichRB.setName("enrich");
        enrichRB.setToolTipText(getString("EnrichTT"));
        enrichRB.setVisible(true);  // on by default.

        exemptRB = new JCommonRadioButton(getString("Exempt"));
        exemptRB.setName("exempt");
        exemptRB.setToolTipText(getString("ExemptTT"));
        exemptRB.setVisible(true);  // on by default.

        // One group, so exactly one action can be selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(normRB);
        group.add(filterRB);
        group.add(eventRB);
        group.add(enrichRB);
        group.add(exemptRB);

        connLabel = new JCommonLabel(getString("ConnType")); 
        connLabel.setFont(boldFont);

        connType = new JTextField(30);

        namePanel.add(connLabel, "1,3");
        namePanel.add(connType, "3,3");
        
        namePanel.add(actionLabel, "1,5");

        namePanel.add(filterRB, "1,7");
        // The include/exclude panel goes in column 3, indented under the filter button.
        namePanel.add(buttons, "3,9");

        namePanel.add(eventRB, "1,11");
        namePanel.add(enrichRB, "1,13");
        namePanel.add(exemptRB, "1,15");
        namePanel.add(normRB, "1,17");

        // Selecting filter fires the change listener, which enables include and exclude.
        filterRB.setSelected(true);

        add(namePanel, "1,1");
    }

    protected void renderingPage() {
        super.renderingPage();

        // Refresh the page values.  Do not allow policy/connector reassociation.
        String pName = (String) getWizardData("POLICY_NAME");
        // allowNext sets POLICY_NAME, so a non-blank value means the user has already passed this
        // page. The stored type then decides which buttons are shown and selected. For example,
        // normalizeEvent shows the connection fields, selects normalize and hides the other
        // actions.
        if ((pName != null) && (pName.trim().length() > 0)) {
            nameTF.setText(pName);

            String atype = (String) getWizardData("POLICY_TYPE");
            if ("createEvent".equals(atype)) {
                setActions(true);
                eventRB.setSelected(true);
                setNormalize(false);
            } else if ("enrichEvent".equals(atype)) {
                setActions(true);
                enrichRB.setSelected(true);
                setNormalize(false);
            } else if ("exemptEvent".equals(atype)) {
                setActions(true);
                exemptRB.setSelected(true);
                setNormalize(false);
            } else if ("normalizeEvent".equals(atype)) {
                setNormalize(true);
                normRB.setSelected(true);
                setActions(false);
            } else {
                // A raw filter keeps filter visible next to the normalize fields. Any other type,
                // including filterEvent, restores the full action set.
                if ("filterRawEvent".equals(atype)) {
                    setNormalize(true);
                    setActions(false);
                    filterRB.setEnabled(true);
                    filterRB.setVisible(true);
                } else {
                    setActions(true);
                    setNormalize(false);
                }
                filterRB.setSelected(true);
                // Anything other than "exclude" selects include.
                String inc = (String) getWizardData("POLICY_INCLUDE");
                if ("exclude".equals(inc)) {
                    excludeRB.setSelected(true);
                } else {
                    includeRB.setSelected(true);
                }
            }
        } else { // If this was an update to policy name, don't wipe out the previous title change, as we re-enter window.
            // With no stored name, the name loaded from the edited policy is shown, or an empty
            // field if none was loaded.
            nameTF.setText(prevName);
        }
    }

    /**
     * Maps the selected buttons to a type and an include value. Filter with exclude gives
     * filterEvent/exclude, or filterRawEvent/exclude when normRB is enabled. Every other action
     * stores "event" as the include value.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        String ptype = "filterEvent";
        String inc = "include";

        if (normRB.isSelected()) {
            ptype = "normalizeEvent";
            inc = "event";
            // Only the normalize path passes the connection type on, under the "sourcetype" key.
            putWizardData("sourcetype", conntype); // Set for our Mapper.
        } else if (eventRB.isSelected()) {
            ptype = "createEvent";
            inc = "event";
        } else if (enrichRB.isSelected()) {
            ptype = "enrichEvent";
            inc = "event";
        } else if (exemptRB.isSelected()) {
            ptype = "exemptEvent";
            inc = "event";
        } else {
            // normRB is enabled only for normalize or raw filter policies, so a filter choice
            // there becomes a raw filter.
            if (normRB.isEnabled()) {
                ptype = "filterRawEvent";
            }
            if (excludeRB.isSelected()){
                inc = "exclude";
            }
        }

        String editname = "false";
        String nm = nameTF.getText();
        // holdRequest must already be set by passRequest. editname is "true" only when the name
        // still equals the loaded PolicyName: loading "Alpha" and keeping "Alpha" gives "true",
        // and renaming it gives "false".
        if (holdRequest.policyMap != null) {
            String geditname = holdRequest.policyMap.get("PolicyName");
            if (nm.equals(geditname)) {
                editname = "true";
            }
        }
        putWizardData("POLICY_NAME", nm);
        putWizardData("POLICY_TYPE", ptype);
        putWizardData("POLICY_INCLUDE", inc);
        putWizardData("POLICY_EDIT", editname);
        putWizardData("POLICY_FILTER", holdRequest);
        putWizardData("POLICY_RESULT", holdResult);
        putWizardData("functions", funcs);
        
        // Always proceeds; invalid input is blocked earlier through validateContents.
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Stores the request for allowNext. A given record's map is put into the request, and a null
     * record clears the request's map so values from an earlier policy are not mixed in. The
     * fields are then loaded from the map or reset.
     */
    public void passRequest(EventRequest ereq, PolicyRecord prec) {
        holdRequest = ereq;
        if (prec != null) {
            HashMap<String, String> pmap = prec.getPolicyMap();
            if (pmap != null) {
                // When the record has no map, putMap is skipped, and whatever map the request
                // already holds decides between loading and clearing below.
                holdRequest.putMap(pmap);
            }
        } else { // Previous entries may contain data but we're now taking this new map. Don't combine the two.
            holdRequest.putMap(null);
        }
        putWizardData("POLICY_FILTER", holdRequest); // Keep updating, because we need consistent copy.
        if (holdRequest.policyMap != null) {
            loadValues(holdRequest.policyMap);
        } else {
            clearValues();
        }
    }

    public void setHoldResult(EventResult res) {
        // Stored at once as well, so POLICY_RESULT stays current even if allowNext does not run.
        holdResult = res;
        putWizardData("POLICY_RESULT", holdResult);
    }

    // Function to process the return data from the sample event call we make to get functions for current source type.
    // Function names are the map keys and possible parameter names are the entries in the array under each key.
    public void processEventResult(EventResult eventResult) {
        // Cleared first, so functions from an earlier reply are dropped even if this reply fails.
        funcs.clear();
        // The flag is set before the success check, so a failed reply still unblocks non-filter
        // actions. setProblem then recomputes the page message right away.
        callReturned = true; // Assume return worked OK.
        setProblem(validateContents(null, null));   

        // Validate error free.
        if (false == EventManagementUtil.resultSuccess(eventResult, this)) {
            // On failure funcs stays empty; resultSuccess receives this page for its own error
            // handling.
            return;
        }

        // Process result.
        ArrayList<EventRecordProvider> recs = eventResult.getEventRecords();
        if (recs == null) {
            return;
        }
        // Only EventRecord entries are read. Each key whose value is a List becomes a function
        // name, with the list as its parameter names. The TreeMap keeps names sorted, and a later
        // record overwrites an earlier entry with the same key.
        for (EventRecordProvider rec : recs) {
            if (rec instanceof EventRecord) {
                HashMap<String, Object> map = ((EventRecord) rec).getNormalMap();
                Iterator<String> fields = map.keySet().iterator();
                while (fields.hasNext()) {
                   String key = fields.next();
                   Object val = map.get(key);
                   if (val instanceof List) { // Only list values are taken as function entries.
                       @SuppressWarnings("unchecked")
                       List<String> arry = (List<String>) val;
                       funcs.put(key, arry);
                   }
                }
            }
        }
    }

    // Helper functions for policy loading.
    private void clearValues() { // Reset to defaults.
        // Restores the defaults: blank name, full action set, normalize fields hidden, and filter
        // with include.
        nameTF.setText("");
        prevName = "";
        setActions(true);
        setNormalize(false);
        filterRB.setSelected(true);
        includeRB.setSelected(true);
    }

    /**
     * Shows or hides every action except normalize. Include and exclude only change visibility
     * here; their enabled state follows the filter listener.
     */
    private void setActions(boolean flag) { // Sub-value button state.
        actionLabel.setVisible(flag);
        filterRB.setEnabled(flag);
        filterRB.setVisible(flag);
        eventRB.setEnabled(flag);
        eventRB.setVisible(flag);
        enrichRB.setEnabled(flag);
        enrichRB.setVisible(flag);
        exemptRB.setEnabled(flag);
        exemptRB.setVisible(flag);

        includeRB.setVisible(flag);
        excludeRB.setVisible(flag);
    }

    /**
     * Enables normRB and shows the connection type label and field. allowNext reads normRB's
     * enabled state to choose filterRawEvent.
     */
    private void setNormalize(boolean flag) {
        normRB.setEnabled(flag);
        connLabel.setVisible(flag);
        connType.setVisible(flag);
    }
    
    private void loadValues(HashMap<String, String> pmap) {
        String pref = pmap.get("PolicyName");
        // A blank PolicyName becomes "", so the checks below can compare with "".
        if ((pref != null) && (pref.trim().length() > 0)) {
            prevName = pref;
        } else {
            prevName = "";
        }

        nameTF.setText(prevName);
        // actionname_1 picks the layout. create, enrich and exempt are honoured only with a
        // non-blank name; otherwise the filter branch is used, taking include or exclude from
        // actiontype_1.
        String atype = pmap.get("actionname_1");
        if ("normalizeEvent".equals(atype)) {
            setNormalize(true);
            normRB.setSelected(true);
            // The source type is kept for allowNext, and its label is shown read-only so the
            // connector cannot be changed.
            conntype = pmap.get("sourcetype");
            connType.setText(EventManagementUtil.getUSMLabel(conntype));
            connType.setEditable(false);
            setActions(false);
        } else if ("createEvent".equals(atype) && (!prevName.equals(""))) {
            setActions(true);
            eventRB.setSelected(true);
            setNormalize(false);
        } else if ("enrichEvent".equals(atype) && (!prevName.equals(""))) {
            setActions(true);
            enrichRB.setSelected(true);
            setNormalize(false);
        } else if ("exemptEvent".equals(atype) && (!prevName.equals(""))) {
            setActions(true);
            exemptRB.setSelected(true);
            setNormalize(false);
        } else {
            // Raw filter shows normalize and filter together and hides the other actions.
            if ("filterRawEvent".equals(atype)) {
                setNormalize(true);
                setActions(false);
                filterRB.setEnabled(true);
                filterRB.setVisible(true);
           } else {
                setActions(true);
                setNormalize(false);
            }
            filterRB.setSelected(true);
            String inc = pmap.get("actiontype_1");
            if ("exclude".equals(inc)) {
                excludeRB.setSelected(true);
            } else {
                includeRB.setSelected(true);
            }
       } 
    }

    // Function that maps our I18N key to the value in our properties file.
    private static String getString(String key) {
        // Looks up the key in the resource bundle tied to this class.
        return ResourceManager.getString(StartPolicy.class, key);
    }
}
