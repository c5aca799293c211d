/*
 * Builds and drives a wizard page where the user picks one of four enrichment kinds (indices 0 to
 * 3 of typeList: JDBC, Java, Script, Map). The user fills in path, class, connection, user,
 * password and source fields, and may prefill them from predefined templates. The constructor lays
 * out the widgets, selects kind 0 and asks EventManagementUtil for the predefined enrichments,
 * with this page as the result processor. processEventResult later sorts the reply into per-kind
 * lists and sets callReturned, and validateContents reports a problem until that has happened.
 * renderingPage reloads earlier answers from wizard data, or a named template from the
 * POLICY_FILTER request; allowNext writes the fields back under the keys evaluate, type, path,
 * class, user, password, connection and invoke.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;
import com.ca.sam.util.Encryptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Acts as its own listener for the test button and as the receiver of both asynchronous replies:
 * the predefined enrichment list and the connection test result.
 */
public class EnrichConfig extends WizardPage implements ActionListener, EventResultProcessor
{
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10; // default size for spaces
    /**
     * Bold form of the label font, derived once from the first type label built and then shared by
     * every instance, since it is static.
     */
    private static Font boldFont = null;

    // -2.0 is the preferred size marker of the table layout
    final double[][] SIZES = { { BORDER, -2.0, BORDER, -2.0, BORDER,
                                    -2.0, BORDER },
            { BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER,
                    -2.0, BORDER, -2.0, BORDER, -2.0, BORDER,
                    -2.0, BORDER, -2.0, BORDER, -2.0, BORDER } };

    /**
     * Index into typeList of the kind whose labels are shown, and -1 until construction runs.
     * getPreferredLabelSize leaves it at 3, and the following selection of kind 0 sets it through
     * setLabels, which compares against it to skip reselecting the same kind.
     */
    private int currentType;

    private JCommonCheckBox redoBox;
    private JComboBox typeCB;     // type of connection to build
    private JComboBox preFill;    // pre-defined fill
    private JCommonLabel pathLbl, nameLbl, connLbl, userLbl, passLbl, srcLbl;
    private JTextField classPath; // text of path to class containing resource
    private JTextField className; // text of class name to load
    private JTextField conn;      // text of driver connection string
    private JTextField userName;      // name of user account if connection requires it
    private JTextField userPass;      // password, if required
    private JTextField srcName;   // named source for connection
    private JCommonButton testButton;

    JHTMLLabel pathHelp,classHelp,connHelp,srcHelp;

    /**
     * Internal kind names, also used as prefixes of resource keys such as "JDBCPath" or
     * "ScriptInvokeHelp"; their order fixes the meaning of the indices 0 to 3 used throughout.
     */
    private ArrayList<String> typeList; // list of types
    private ArrayList<String> typeLocale; // list of locale adjusted type names
    /**
     * Display names of predefined templates per kind; index 0 of each list is a single space, the
     * blank choice that setFills treats as no template.
     */
    private ArrayList<String> jdbcList;
    private ArrayList<String> javaList;
    private ArrayList<String> scriptList;
    private ArrayList<String> mapList;
    /**
     * Every PolicyRecord accepted from the predefined list, of the jdbc, jmethod or script kinds;
     * setFills looks up the chosen name here.
     */
    private ArrayList<PolicyRecord> preSets;
    // our end of the interthread communication
    private boolean callReturned = false;
    /**
     * Raised while fields are filled by code, so validateContents returns null during setLabels'
     * clearing; renderingPage lowers it and validates once at the end.
     */
    private boolean loadValues = false;

    // when values are loaded from a template, we hold on to the original data
    // so attributes that are not configurable here can be carried
    // over to the next steps
    private HashMap<String, String> templateMap = null;

    public EnrichConfig()
    {
        // initComponents also sends the predefined enrichment request, so its reply may arrive at
        // any time after construction.
        initComponents();
    }

    /**
     * Title of this step, taken from the resources under the key "Config".
     */
    public final static String getDescription()
    {
        return getString("Config");
    }

    /*
     * (non-Javadoc)
     * @see org.netbeans.spi.wizard.WizardPage#validateContents(java.awt.Component,
     * java.lang.Object)
     */
    protected String validateContents(Component component, Object settings)
    {
        // no validation while values are being loaded
        if (loadValues) {
            // renderingPage and setLabels trigger validation while fields are only partly set;
            // loadValues suppresses it then.
            return null;
        }
        // currentType picks both the required fields and the key prefix; for kind 1 a missing
        // class gives the key "JavaClassRequired".
        String type = typeList.get(currentType);
        // path and class tests here if required
        if (currentType < 3) {
            // Kinds 0 to 2 (JDBC, Java, Script) need a non-blank path of at most 256 characters
            // and a non-blank class; Map needs neither.
            if (classPath.getText() == null || classPath.getText().trim().isEmpty()) {
                return getString("PathRequired");
            }
            if (classPath.getText().length() > 256) {
                return getString("PathTooLong");
            }
            if (className.getText() == null || className.getText().trim().isEmpty()) {
                return getString(type + "ClassRequired");
            }
        }
        // additional checks for JDBC
        if (currentType == 0) {
            // Only JDBC also needs connection, user and password; text that is only whitespace
            // counts as missing.
            if (conn.getText() == null || conn.getText().trim().isEmpty()) {
                if(currentType == 4){
                    return getString("URLRequired");
                }
                return getString("ConnectionRequired");
            }
            if (userName.getText() == null || userName.getText().trim().isEmpty()) {
                return getString("UserRequired");
            }
            if (userPass.getText() ==null || userPass.getText().trim().isEmpty()){
                return getString("PasswordRequired");
            }
        }
        // Source name is required for JDBC and Java only; since it is checked last, the first
        // missing field in screen order is the one reported.
        if (currentType < 2 && (srcName.getText() == null || srcName.getText().trim().isEmpty())) {
            return getString(type + "SourceRequired");
        }

        // test if all is done
        if (!callReturned) {

            // Even fully filled fields are not accepted until processEventResult has handled the
            // predefined enrichment reply, whether that reply succeeded or not.
            return getString("PredefinedMissing");
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.netbeans.spi.wizard.WizardPage#renderingPage()
     */
    @Override
    protected void renderingPage()
    {
        super.renderingPage();
        // check if we have entry values
        String temp = (String) getWizardData("evaluate");
        // allowNext writes evaluate, so its presence means this page was passed before, and its
        // answers are restored from wizard data.
        if (temp != null) {
            // Raised before the kind changes: setLabels clears every field and validates, so the
            // kind is selected first and the texts are set afterwards.
            loadValues = true;
            String type = (String) getWizardData("type");
            // getType maps "jdbc" to 0, "jmethod" to 1, "script" to 2 and anything else, "map" or
            // null included, to 3.
            int idx = getType(type);
            typeCB.setSelectedIndex(idx);
            boolean flag = false;
            if (temp.equals("true")) {
                flag = true;
            }
            redoBox.setSelected(flag);
            String path = (String) getWizardData("path");
            classPath.setText(path);

            String name = (String) getWizardData("class");
            className.setText(name);
            String user = (String) getWizardData("user");
            userName.setText(user);
            String pass = (String) getWizardData("password");
            userPass.setText(pass);

            String connStr = (String) getWizardData("connection");
            conn.setText(connStr);

            String misc = (String) getWizardData("invoke");
            srcName.setText(misc);
            // Restored answers carry no template, so allowNext copies no attribute_ or result_
            // entries on this path.
            templateMap = null;
        } else {
            // check if we were passed a template we need to move to the next step
            EventRequest eventRequest = (EventRequest) getWizardData("POLICY_FILTER");
            // With no earlier answers, a POLICY_FILTER request whose policyMap has a non-empty
            // PolicyName serves as the template; an absent map or one without a name leaves the
            // fields as they are.
            if (eventRequest.policyMap != null) {
                // check if it's named
                String name = eventRequest.policyMap.get("PolicyName");
                if (name != null && name.length() > 0) {
                    // okay to proceed with template data
                    loadValues = true;
                    String type = eventRequest.policyMap.get("type");
                    int idx = getType(type);
                    typeCB.setSelectedIndex(idx);
                    String redo = eventRequest.policyMap.get("evaluate");
                    boolean flag = false;
                    if ("true".equals(redo)) {
                        flag = true;
                    }
                    redoBox.setSelected(flag);
                    String path = eventRequest.policyMap.get("path");
                    classPath.setText(path);
                    String cName = eventRequest.policyMap.get("class");
                    className.setText(cName);
                    String uName = eventRequest.policyMap.get("user");
                    userName.setText(uName);
                    String pass = eventRequest.policyMap.get("password");
                    // Stored passwords are decrypted; any Throwable during decryption leaves the
                    // field empty instead of showing the stored text.
                    if (pass != null && pass.length() > 0) {
                        try {
                            pass = Encryptor.getInstance().decrypt(pass);
                        } catch (Throwable th) {
                            pass = "";
                        }
                    }
                    userPass.setText(pass);
                    String co = eventRequest.policyMap.get("connection");
                    conn.setText(co);
                    String sname = eventRequest.policyMap.get("invoke");
                    srcName.setText(sname);
                    // Keeping the whole map lets allowNext pass its attribute_N and result_N
                    // entries on to later steps.
                    templateMap = eventRequest.policyMap;
                }
            }
        }

        // After loading by code, validation runs once on the final field values, and its message,
        // or null, becomes the page problem.
        if (loadValues) {
            loadValues = false;
            String msg = validateContents(null, null);
            setProblem(msg);
        }

    }

    private void initComponents()
    {

        // SIZES has 7 column and 19 row entries; odd indices hold content at preferred size and
        // even ones are BORDER gaps, so "3,5" is the middle content column of the third content
        // row.
        setLayout(new TableLayout(SIZES));

        JCommonLabel typeLbl = new JCommonLabel(getString("Type"));
        if (boldFont == null) {
            boldFont = typeLbl.getFont().deriveFont(Font.BOLD);
        }

        // The check box sits alone in the top row; allowNext stores its state as "evaluate".
        redoBox = new JCommonCheckBox(getString("ReDo"));
        redoBox.setToolTipText(getString("ReDoTT"));
        redoBox.setSelected(false);
        redoBox.setEnabled(true);
        add(redoBox, "1,1");

        currentType = -1;
        typeLbl.setFont(boldFont);
        typeLbl.setToolTipText(getString("TypeTT"));
        add(typeLbl, "1,3");

        typeList = new ArrayList<String>();
        typeList.add("JDBC");
        typeList.add("Java");
        typeList.add("Script");
        typeList.add("Map");

        // Localized names are looked up with the internal names as keys and shown in the same
        // order, so a combo index equals the typeList index.
        typeLocale = new ArrayList<String>();
        typeLocale.add(getString(typeList.get(0)));
        typeLocale.add(getString(typeList.get(1)));
        typeLocale.add(getString(typeList.get(2)));
        typeLocale.add(getString(typeList.get(3)));

        typeCB = new JComboBox<Object>(new Object[0]);
        typeCB.setEnabled(true);
        typeCB.setEditable(false);
        typeCB.setModel(new DefaultComboBoxModel<Object>(typeLocale.toArray()));

        // Selection changes go to setLabels, which ignores an index equal to currentType.
        ActionListener cbAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setLabels(typeCB.getSelectedIndex());
            }
        };
        typeCB.addActionListener(cbAction);

        preFill = new JComboBox<Object>(new Object[0]);
        preFill.setEnabled(false); // will only enable if we have selections
        preFill.setEditable(false);

        // Picking a template copies its values into the fields; picking the blank first entry
        // drops any stashed template.
        ActionListener preFillAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setFills(preFill.getSelectedIndex());
            }
        };
        preFill.addActionListener(preFillAction);

        // Each per-kind list starts with a single space, so its combo has a blank first choice;
        // templates are appended when the predefined reply arrives.
        jdbcList = new ArrayList<String>();
        jdbcList.add(" ");
        javaList = new ArrayList<String>();
        javaList.add(" ");
        scriptList = new ArrayList<String>();
        scriptList.add(" ");
        mapList = new ArrayList<String>();
        mapList.add(" ");
        preSets = new ArrayList<PolicyRecord>();

        Box listBox = Box.createHorizontalBox();
        listBox.add(typeCB);
        listBox.add(Box.createHorizontalGlue());
        JCommonLabel templates = new JCommonLabel(getString("Templates"));
        templates.setFont(boldFont);
        templates.setToolTipText(getString("TemplatesTT"));
        listBox.add(templates);
        listBox.add(Box.createHorizontalStrut(4));
        listBox.add(preFill);
        listBox.add(Box.createHorizontalGlue());

        add(listBox, "3,3");

        // Labels and help start with the JDBC texts; setLabels replaces them with the texts of the
        // selected kind.
        pathLbl = new JCommonLabel(getString("JDBCPath"));
        pathLbl.setFont(boldFont);
        pathLbl.setToolTipText(getString("JDBCPathTT"));
        add(pathLbl, "1,5");

        classPath = new JTextField(50);
        classPath.setText("");
        add(classPath, "3,5");
        pathHelp = new JHTMLLabel(getString("JDBCPathHelp"));
        add(pathHelp, "5,5");

        nameLbl = new JCommonLabel(getString("JDBCClass"));
        nameLbl.setFont(boldFont);
        nameLbl.setToolTipText(getString("JDBCClassTT"));
        add(nameLbl, "1,7");

        className = new JTextField(50);
        className.setText("");
        add(className, "3,7");
        classHelp = new JHTMLLabel(getString("JDBCClassHelp"));
        add(classHelp, "5,7");

        connLbl = new JCommonLabel(getString("JDBCConnection"));
        connLbl.setFont(boldFont);
        connLbl.setToolTipText(getString("JDBCConnectionTT"));
        add(connLbl, "1,9");

        conn = new JTextField(50);
        conn.setText("");
        add(conn, "3,9");
        connHelp = new JHTMLLabel(getString("JDBCConnectionHelp"));
        add(connHelp, "5,9");

        userLbl = new JCommonLabel(getString("JDBCUser"));
        userLbl.setFont(boldFont);
        userLbl.setToolTipText(getString("JDBCUserTT"));
        add(userLbl, "1,11");

        userName = new JTextField(30);
        userName.setText("");
        add(userName,"3,11");
        
        passLbl = new JCommonLabel(getString("JDBCPassword"));
        passLbl.setFont(boldFont);
        passLbl.setToolTipText(getString("JDBCPasswordTT"));
        add(passLbl, "1,13");

        // Declared as a JTextField, so it is read and written with getText and setText like the
        // other fields.
        userPass = new JPasswordField(30);
        userPass.setText("");
        add(userPass,"3,13");

        srcLbl = new JCommonLabel(getString("JDBCInvoke"));
        srcLbl.setFont(boldFont);
        srcLbl.setToolTipText(getString("JDBCInvokeTT"));
        add(srcLbl, "1,15");

        srcName = new JTextField(30);
        srcName.setText("");
        add(srcName, "3,15");
        srcHelp = new JHTMLLabel(getString("JDBCInvokeHelp"));
        add(srcHelp, "5,15");

        // The page itself handles this button in actionPerformed; setLabels disables it for Map.
        testButton = new JCommonButton(getString("TestConfig"));
        testButton.setToolTipText(getString("TestConfigTT"));
        testButton.addActionListener(this);
        testButton.setEnabled(true);
        add(testButton, "5,17");

        // loop through all types to check for max label size
        Dimension d = getPreferredLabelSize(typeLbl.getPreferredSize());
        typeLbl.setPreferredSize(d);

        // currentType is 3 here, so selecting 0 is not skipped by setLabels and brings in the JDBC
        // texts, field states and presets.
        typeCB.setSelectedIndex(0);
        // The reply to the next call sets callReturned through processEventResult; until then
        // validateContents reports PredefinedMissing.
        callReturned = false;
        EventManagementUtil.getPredefinedEnrichments(this, this);

        return;
    }

    /**
     * Walks each kind, puts its texts on the six field labels and widens d in place to the largest
     * preferred width, keeping the height of d; the labels end up showing the Map texts.
     */
    private Dimension getPreferredLabelSize(Dimension d)
    {
        Dimension max = d;
        int size = typeList.size();
        for (int idx = 0; idx < size; idx++) {
            String type = typeList.get(idx);
            getLabels(type);
            checkSize(pathLbl, max);
            checkSize(nameLbl, max);
            checkSize(connLbl, max);
            checkSize(userLbl,max);
            checkSize(passLbl, max);
            checkSize(srcLbl, max);
        }
        // Matches the Map texts now on the labels, and keeps the following setLabels(0) from
        // returning early.
        currentType = size - 1; // the map value
        return max;
    }

    /**
     * Sets only the six label texts, from keys such as type + "Path"; setLabels sets tooltips and
     * help.
     */
    private void getLabels(String type)
    {
        pathLbl.setText(getString(type + "Path"));
        nameLbl.setText(getString(type + "Class"));
        connLbl.setText(getString(type + "Connection"));
        userLbl.setText(getString(type + "User"));
        passLbl.setText(getString(type + "Password"));
        srcLbl.setText(getString(type + "Invoke"));
    }

    /**
     * Widens d in place; only width is compared, so a taller label does not change the height.
     */
    private void checkSize(JCommonLabel label, Dimension d)
    {
        Dimension t = label.getPreferredSize();
        if (t.width > d.width) {
            d.width = t.width;
        }
    }

    /**
     * Maps a connection type name to its index in the type list
     * @param type - the connection type name
     ***********************************************************/
    private int getType(String type)
    {
        // Defaults to 3, the Map kind, for "map", null or any unknown string; the strings are the
        // ones allowNext writes under "type".
        int idx = 3;
        if ("jdbc".equals(type)) {
            idx = 0;
        } else if ("jmethod".equals(type)) {
            idx = 1;
        } else if ("script".equals(type)) {
            idx = 2;
        }
        return idx;
    }

    /**
     * Called when the type of connection is selected
     * @param idx - the index into the list of connection type currently selected
     ************************************************/
    public void setLabels(int idx)
    {
        // Reselecting the shown kind keeps whatever the user typed; only a real change clears the
        // fields below.
        if (idx == currentType) {
            return;
        }

        String type = typeList.get(idx);
        getLabels(type);
        pathLbl.setToolTipText(getString(type + "PathTT"));
        pathHelp.setText(getString(type + "PathHelp"));
        nameLbl.setToolTipText(getString(type + "ClassTT"));
        classHelp.setText(getString(type + "ClassHelp"));
        connLbl.setToolTipText(getString(type + "ConnectionTT"));
        connHelp.setText(getString(type + "ConnectionHelp"));
        userLbl.setToolTipText(getString(type + "UserTT"));
        passLbl.setToolTipText(getString(type + "PasswordTT"));;
        srcLbl.setToolTipText(getString(type + "InvokeTT"));
        srcHelp.setText(getString(type + "InvokeHelp"));


        currentType = idx;


        // All six fields are cleared on every change of kind, so callers restoring values must set
        // them after selecting the kind.
        classPath.setText("");
        className.setText("");
        conn.setText("");
        srcName.setText("");
        userName.setText("");
        userPass.setText("");

        // Map uses none of these fields and cannot be tested; JDBC uses all of them, Java has no
        // connection, and Script has neither connection nor source.
        if (currentType == 3) { // mapping enricher
            conn.setEnabled(false);
            srcName.setEnabled(false);
            classPath.setEnabled(false);
            className.setEnabled(false);
            userName.setEnabled(false);
            userPass.setEnabled(false);
            testButton.setEnabled(false);
        } else {
            testButton.setEnabled(true);
            classPath.setEnabled(true);
            className.setEnabled(true);
            userName.setEnabled(true);
            userPass.setEnabled(true);
            if (currentType == 0) {
                conn.setEnabled(true);
                srcName.setEnabled(true);
            } else if (currentType == 1) {
                conn.setEnabled(false);
                srcName.setEnabled(true);
            } else if (currentType == 2) {
                conn.setEnabled(false);
                srcName.setEnabled(false);
            }
        }
        // Reloads the template combo for the new kind, then reports what the now-empty fields
        // lack.
        setPreSets(idx);
        String msg = validateContents(null, null);
        setProblem(msg);
    }

    // selects the filtered array
    public void setPreSets(int idx)
    {
        ArrayList<String> useList; // array of presets for the display
        // Index 3, or any other value, uses the Map list, which only ever holds the blank entry
        // because processEventResult never adds map records.
        if (idx == 0) {
            useList = jdbcList;
        } else if (idx == 1) {
            useList = javaList;
        } else if (idx == 2) {
            useList = scriptList;
        } else {
            useList = mapList;
        }
        // A fresh model each time: with only the blank entry the combo is disabled; otherwise the
        // blank entry is selected, which goes through setFills(0) and clears any stashed template.
        preFill.setModel(new DefaultComboBoxModel<Object>(useList.toArray()));
        if (useList.size() > 1) {
            preFill.setEnabled(true);
            preFill.setSelectedIndex(0);
        } else {
            preFill.setEnabled(false);
        }

    }

    public void setFills(int idx)
    {
        HashMap<String, String> map = null;
        // Index 0 is the blank entry and -1 means no selection; both discard the stashed template
        // and leave the fields alone.
        if (idx < 1) {
            templateMap = null; // blank, we don't want it
            return;
        }
        // Names are matched across all stored records, so if two records share the shown name, the
        // first one wins.
        String selected = (String) preFill.getItemAt(idx);
        // now we have a value, find the equivalent policyRecord
        int size = preSets.size();
        for (int i = 0; i < size; i++) {
            PolicyRecord rec = preSets.get(i);
            String pre = rec.getPolicyMap().get("name");
            if (selected.equals(pre)) {
                map = rec.getPolicyMap();
                break;
            }
        }
        if (map != null) {
            // path, class and connection fall back to empty, which clears old text; user, password
            // and invoke keep their current text when the template lacks them.
            String path = map.get("path");
            if(path == null){
                path = "";
            }
            classPath.setText(path);
            String name = map.get("class");
            if(name == null){
                name = "";
            }
            className.setText(name);
            String connStr = map.get("connection");
            if(connStr == null){
                connStr = "";
            }
            conn.setText(connStr);
            String user = map.get("user");
            if(user != null){
                userName.setText(user);
            }
            String pass = map.get("password");
            if(pass != null){
                userPass.setText(pass);
            }

            String misc = map.get("invoke");
            if(misc != null){
                srcName.setText(misc);
            }
        }
        // stash the template if selected
        templateMap = map;
        repaint();
        // we're going to display a dialog box to tell them of required connection attributes
        // if they exist
        String conntype = map.get("sourcetype");
        if(conntype != null){
            String label = EventManagementUtil.getUSMLabel(conntype);
            String msg = ResourceManager.formatString(EnrichPolicy.class,"RequiredConnType", new Object[]{label});
            String title = getString("RequiredConnTypeTitle");
            WindowUtils.showMessageDialog(this, msg,title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * listen for button
     * 
     ********************************/
    public void actionPerformed(ActionEvent e)
    {
        // Only the test button is handled here; the combos have their own listeners.
        if (e.getSource() == testButton) {

            int idx = typeCB.getSelectedIndex();
            // Map has nothing to test, and setLabels also disables the button for it.
            if (idx == 3) {
                return;
            }
            // Runs the same checks as the page, so an unfinished page, or one still waiting for
            // the predefined reply, shows its problem in a dialog instead of testing.
            String msg = validateContents(null, null);
            if (msg == null) {

                boolean confirm = WindowUtils.showConfirmDialog(this, getString("TestNow"),getString("TestTitle"));

                if (confirm) {
                    EventRequest eventRequest = new EventRequest();
                    eventRequest.policyMap = new HashMap<String, String>();
                    String temp;
                    // These type strings match the ones allowNext writes and getType reads; idx 3
                    // never reaches here.
                    if (idx == 0) {
                        temp = "jdbc";
                    } else if (idx == 1) {
                        temp = "jmethod";
                    } else {
                        temp = "script";
                    }
                    eventRequest.policyMap.put("type", temp);
                    eventRequest.policyMap.put("path", classPath.getText());
                    eventRequest.policyMap.put("class", className.getText());
                    eventRequest.policyMap.put("user",userName.getText());
                    eventRequest.policyMap.put("password",userPass.getText());
                    eventRequest.policyMap.put("connection", conn.getText());
                    eventRequest.policyMap.put("invoke", srcName.getText());

                    // The reply comes back through processEventResult with resultFor
                    // "event/testEnrichConnection".
                    EventManagementUtil.testEnrichConnection(this, eventRequest, this);
                }
            } else {
                WindowUtils.showMessageDialog(this, msg, getString("TestTitle"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ca.sam.client.event.EventResultProcessor#processEventResult(com
     * .ca.sam.common.event.EventResult)
     */
    public void processEventResult(EventResult eventResult)
    {
        String msg = null;
        if (eventResult != null) {
            // A test reply is only shown to the user and then returns early, so it never changes
            // callReturned or the preset lists.
            if ("event/testEnrichConnection".equals(eventResult.resultFor)) {
                String title = getString("TestTitleDone");
                int type;
                if (eventResult.errorCode == EventUtil.ERROR_CODES.SUCCESS) {
                    type = JOptionPane.INFORMATION_MESSAGE;
                    msg = getString("TestOk");
                } else {
                    type = JOptionPane.WARNING_MESSAGE;
                    msg = getString("TestFailed") + "\n" + eventResult.errorMessage;
                }
                WindowUtils.showMessageDialog(this, msg, title, type);
                return;
            }
            // Any other reply is taken as the predefined enrichment list; its kind is judged by
            // the first record only, and every record is then cast to PolicyRecord.
            if (eventResult.errorCode == EventUtil.ERROR_CODES.SUCCESS) {
                ArrayList<EventRecordProvider> recList = eventResult.getEventRecords();
                if (recList != null && recList.size() > 0) {
                    EventRecordProvider rec = recList.get(0);
                    if (rec instanceof PolicyRecord) {
                        int size = recList.size();
                        for (int i = 0; i < size; i++) {
                            PolicyRecord policyRec = (PolicyRecord) recList.get(i);
                            HashMap<String, String> policyMap = policyRec.getPolicyMap();
                            String type = policyMap.get("type");
                            String name = policyMap.get("name");
                            // Only jdbc, jmethod and script records are kept; each name goes to
                            // its kind's combo list and the record goes to preSets for lookup by
                            // name.
                            if ("jdbc".equals(type)) {
                                jdbcList.add(name);
                                preSets.add(policyRec);
                            } else if ("jmethod".equals(type)) {
                                javaList.add(name);
                                preSets.add(policyRec);
                            } else if ("script".equals(type)) {
                                scriptList.add(name);
                                preSets.add(policyRec);
                            }
                        }
                        // Rebuilds the template combo for the kind shown now, so templates appear
                        // without the user reselecting the kind.
                        setPreSets(typeCB.getSelectedIndex());
                    }
                }
            }
        }
        // Set on every reply that is not a test reply, including null or failed ones, so the page
        // can proceed even when no templates arrived.
        callReturned = true;
        msg = validateContents(null, null);
        setProblem(msg);
        repaint();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.netbeans.spi.wizard.WizardPage#allowNext(java.lang.String, java.util.Map,
     * org.netbeans.spi.wizard.Wizard)
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        String temp;
        if (redoBox.isSelected()) {
            temp = "true";
        } else {
            temp = "false";
        }
        // renderingPage reads these values back, and evaluate doubles as the marker that this page
        // was completed.
        putWizardData("evaluate", temp);
        // Combo index 3, or any other index, is stored as "map".
        if (typeCB.getSelectedIndex() == 0) {
            temp = "jdbc";
        } else if (typeCB.getSelectedIndex() == 1) {
            temp = "jmethod";
        } else if (typeCB.getSelectedIndex() == 2) {
            temp = "script";
        } else {
            temp = "map";
        }
        putWizardData("type", temp);

        putWizardData("path", classPath.getText());
        putWizardData("class", className.getText());
        putWizardData("user", userName.getText());
        putWizardData("password", userPass.getText());
        putWizardData("connection", conn.getText());
        putWizardData("invoke", srcName.getText());
        
        // Only a template selected or loaded on this page adds extra keys; restored answers and
        // blank choices leave templateMap null.
        if (templateMap != null) {
            // should present attributes to the next step -except- those we collect at this step
            // we'll run through attributes from the template map and store them in wizardData for the next step.

            int i = 1;
            // Copies attribute_1, attribute_2 and so on until the first missing or empty entry;
            // with attribute_1 and attribute_3 but no attribute_2, only attribute_1 is copied.
            String key = "attribute_" + i; // going to loop through all attributes
            String buff = templateMap.get(key);
            while (buff != null && buff.length() > 0) {
                putWizardData(key, new String(buff));
                i++;
                key = "attribute_" + i;
                buff = templateMap.get(key);
            }

            i = 1;
            // result_N entries follow the same numbering and the same stopping rule.
            key = "result_" + i; // now we loop through the drop structures
            buff = templateMap.get(key);
            while (buff != null && buff.length() > 0) {
                putWizardData(key, new String(buff));
                i++;
                key = "result_" + i;
                buff = templateMap.get(key);
            }

        }

        // Next is never refused here; blocking relies on the problem text passed to setProblem.
        return WizardPanelNavResult.PROCEED;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.netbeans.spi.wizard.WizardPage#allowBack(java.lang.String, java.util.Map,
     * org.netbeans.spi.wizard.Wizard)
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard)
    {
        // Going back is always allowed and writes nothing to wizard data.
        return WizardPanelNavResult.PROCEED;
    }

    protected static String getString(String key)
    {
        // Every key is looked up with EnrichPolicy.class as the owner rather than this class; many
        // keys are built by joining a kind name and a suffix, such as "Java" + "ClassRequired".
        return ResourceManager.getString(EnrichPolicy.class, key);
    }

}
