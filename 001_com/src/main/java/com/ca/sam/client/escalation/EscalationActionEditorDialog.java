/*
 * Presents a dialog that builds a new escalation action or edits an existing one, then saves it
 * through the escalation policy manager. The constructor creates a panel for each action type,
 * stacks them all in the same layout cell and hides them; picking a label in the type combo runs
 * actionPerformed, which shows one panel and raises one of the boolean type flags. Pressing OK
 * runs create, which calls verifyFields to check the inputs and assemble returnAction from the
 * active panel, then saves it on a pool thread while a progress dialog blocks. Text fields gain an
 * F1 popup, ParameterPopupMenu, that inserts runtime-parameter tokens at the caret, and the
 * process-automation panel fetches its forms from the server on demand. Callers read the outcome
 * through getEscalationAction, which is null after Cancel.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.AttributeEntryPanel;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.escalation.ActionPropertySets;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.ITPAMForm;
import com.ca.sam.common.escalation.ITPAMFormParams;
import com.ca.sam.common.escalation.PropertySet;
import com.ca.sam.common.escalation.PropertySetParser;
import com.ca.sam.common.escalation.RuntimeParams;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.omg.CORBA.BooleanHolder;

/**
 * Editor whose result is returnAction. It listens to its own buttons, radio buttons and type combo
 * through the single actionPerformed, which dispatches on the event source, and it is the
 * RuntimeParamSelectionListener that receives tokens picked in the More... dialog of its parameter
 * popups.
 */
public class EscalationActionEditorDialog extends DDialog implements ActionListener, RuntimeParamSelectionListener {


    private static final long      serialVersionUID               = 1L;

    /**
     * Pixel gap used throughout the layout specs below, between cells and around the dialog's
     * edges.
     */
    private static final int       BORDER                         = 10;
    /**
     * Form parameter name that getAllITPAMProcesses leaves out of each process's parameter map;
     * the comparison ignores case.
     */
    private static final String    REFPROCESS                     = "refProcess";
    /**
     * Marks an action-data string that names an available form; parseITPAMActionString uses its
     * length, five, as the offset of the opening quote of the process name.
     */
    private static final String    FORMPREFIX                     = "form:";
    /**
     * Shared by every instance: derived once from the first action-name label's font, then reused
     * for the required-field labels of later dialogs.
     */
    private static Font            boldFont                       = null;
    /**
     * Handed to each AttributeEntryPanel and process-automation panel and used to look up the
     * policy manager; each dialog builds its own.
     */
    private ApplicationContext     context                        = new ClientApplicationContext("sam");
    /**
     * Domain passed to the property panels, to createAction for new actions and to the server
     * query for process-automation forms.
     */
    private long                   domainID;

    /**
     * Outer grid of the content pane: one fill column between borders, with row 1 for the name,
     * type and description block, row 3 for the action panel, row 5 for the required-field notice
     * and row 7 for OK and Cancel. All eight action panels are added to cell 1,3, so only their
     * visibility decides which one is seen.
     */
    private static final double[][] SIZES                          = { { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.PREFERRED, // name
                BORDER, TableLayout.FILL, // attribute values
                2, TableLayout.PREFERRED, // Required field message
                2, TableLayout.PREFERRED, // buttons
                BORDER } };

    /**
     * Columns of the row beside the name label: name field in 0, type label in 2, type combo in 4,
     * enabled label in 6, the Enabled button in 8 and, after a one-pixel gap in 9, the Disabled
     * button in 10.
     */
    private static final double[][] NAME_SIZES                     = { { TableLayout.PREFERRED, BORDER,
        TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER,
        TableLayout.PREFERRED, 1, TableLayout.PREFERRED, BORDER }, { TableLayout.PREFERRED } };

    /**
     * Custom-process name row: label in column 1, text field in 3, help tip in 5.
     */
    private static final double[][] EXEC_PROCESS_NAME_PANEL_SIZES = { { BORDER, TableLayout.PREFERRED, BORDER,
        TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 0}, { TableLayout.PREFERRED } };

    /**
     * Wraps the summary scroll pane in its single fill cell, 1,1, inside the titled border.
     */
    private static final double[][] EXEC_PROCESS_SUMMARY_PANEL_SIZES = { { 0, TableLayout.FILL, 0 },
            { 0, TableLayout.PREFERRED, 0 } };

    /**
     * Mode row of the process-automation panel: available-form button in column 1, custom-process
     * button in 3 and the tip in 5, with five-pixel margins.
     */
    private static final double[][] EXEC_PROCESS_OPTION_PANEL_SIZES = { { 5, TableLayout.PREFERRED, BORDER,
        TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 5}, { TableLayout.PREFERRED } };

    /**
     * Process-automation panel rows: the mode row in row 1 and, in row 3, whichever of the
     * available-form or custom-process containers is active.
     */
    private static final double[][] EXEC_PROCESS_ACTION_PANEL_SIZES = { { 0, TableLayout.FILL, 0 },
            { 0, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 0 } };
    
    /**
     * Used by both process-automation containers: row 1 holds the process table or the name row,
     * row 3 the parameter table and the fill row 5 the summary, which takes any spare height.
     */
    private static final double[][] EXEC_PROCESS_AUTOMATE_PANEL_SIZES     = { { 0, TableLayout.FILL, 0 },
            { 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 0 } };
    
    /**
     * Top block: labels in column 1 and inputs in the fill column 3, with the name row in row 1
     * and the description in row 3.
     */
    private static final double[][] NAME_DESC_SIZES                = { { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL },
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED } };

    /**
     * Action name; verifyFields requires non-blank text of at most 80 characters that no other
     * action already uses.
     */
    private JTextField           nameTF;
    /**
     * Description; verifyFields rejects more than 256 characters.
     */
    private JEditorPane          descPane;
    /**
     * Holds the sorted, localized type labels; its action events drive panel switching, and it is
     * disabled while editing or when a caller passes limitType.
     */
    private JComboBox            selectActionTypeCB;
    /**
     * Paired with disabledRB in one ButtonGroup; its selection becomes the ESC_ACTION_ENABLED
     * attribute when the action is assembled.
     */
    private JRadioButton         enabledRB;
    private JRadioButton         disabledRB;

    private JButton              okButton;
    private JButton              cancelButton;

    // Email Action variable objects.
    private AttributeEntryPanel  emailActionPanel;
    /**
     * Recipients, stored as ESC_ACTION_DATA and flagged as the email panel's required field; its
     * F1 popup offers only the user-attribute runtime parameters.
     */
    private JTextField           emailRecipientsTF;
    private JTextField           emailSubjectTF;
    private JTextField           emailFromTF;
    private JEditorPane          emailMessageTP;

    // Execute Action variable objects. 
    private AttributeEntryPanel  executeActionPanel;
    /**
     * Command text, stored as ESC_ACTION_DATA and flagged as required in the command panel.
     */
    private JTextField           execCommandTF;
    
    // Execute ITPAM Process Action variable objects.
    private AttributeEntryPanel  executeITPAMProcActionPanel;
    /**
     * View-only preview of the process call; the name field's key listener rewrites it and the
     * parameter table panel is handed this pane when built.
     */
    private JEditorPane          summaryEditorPane;
    /**
     * Lists the fetched forms; it is given ITPAMprocessMap when built and is updated again after
     * each fetch.
     */
    private ProcessAutomationProcessTablePanel itpamProcessTablePanel;
    /**
     * Parameter table used by both process-automation modes; actionPerformed moves it between the
     * two containers.
     */
    private ProcessAutomationPropertyTablePanel itpamAttributeTablePanel;
    /**
     * Starts a fetch with the refresh flag set.
     */
    private JButton              itpamRefreshCriteriaButton;
    /**
     * Selects available-form mode; the two mode buttons share one ButtonGroup and both route to
     * actionPerformed.
     */
    private JRadioButton         itpamUseAvailableRB;
    private JRadioButton         itpamUseCustomRB;
    /**
     * Custom process name; verifyFields requires non-blank text here when custom mode is chosen.
     */
    private JTextField           processNameTF;
    /**
     * Row with the custom name label, field and tip; it sits at the top of
     * executeAnotherProcessPanel.
     */
    private JPanel               nameProcessPanel;  
    /**
     * Container shown in row 3 in custom mode.
     */
    private JPanel               executeAnotherProcessPanel;
    /**
     * Container shown in row 3 in available-form mode; it holds the process table.
     */
    private JPanel               availFormProcessPanel;
    /**
     * Titled frame around the summary pane; moved together with the parameter table on each mode
     * switch.
     */
    private JPanel               summaryPanel;
       
    /**
     * createClearAlertActionPanel adds no attribute rows to it, yet verifyFields still checks its
     * required fields and copies its values.
     */
    private AttributeEntryPanel  clearAlertActionPanel;
    
    // Update Alert variable objects
    private EscalationActionUpdateAlertPanel updateAlertActionPanel;
    /**
     * Property-set editors, each reading its properties from a different server path given at
     * construction; verifyFields reads them through verifyExceptionNames and
     * populateTicketPropertySets.
     */
    private EscalationActionPropertiesEditPanel ticketActionPanel;
    private EscalationActionPropertiesEditPanel updateTicketActionPanel;
    private EscalationActionPropertiesEditPanel announcementActionPanel;
    
    // Action to return
    private EscalationAction     returnAction;
    
    // Action to edit (if any)
    private EscalationAction     actionToEdit;
    
    /**
     * Binds F1 to a ParameterPopupMenu: each ParameterPopupMenu constructor registers one of these
     * on its component, and invoking it shows the menu at the caret.
     */
    public static class ParameterPopupAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        ParameterPopupMenu popup = null;
        
        ParameterPopupAction(ParameterPopupMenu popup) {
            this.popup = popup;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            popup.doPopup();
            
        }
    }
    /**
     * Popup of runtime-parameter tokens for one text component. Picking an entry inserts its text
     * at the caret, while More... opens RuntimeParamSelectionDialog, which returns its choices
     * through the parent listener.
     */
    public static class ParameterPopupMenu extends AbstractPopupMenu implements ActionListener  {

        /**
         * When non-null, its sorted keys replace the frequently-used list and the More... entry in
         * createPopup.
         */
        Map<String, Integer> popupParamMap;
        /**
         * Candidates offered by the popup and passed on to the More... dialog.
         */
        List<RuntimeParams> popupParamList;
        /**
         * Receives the choices made in the More... dialog.
         */
        RuntimeParamSelectionListener parent;
        
        public ParameterPopupMenu(RuntimeParamSelectionListener parent, JComponent c) {
            super(c);
            this.parent = parent;
            // Without an explicit list, every runtime parameter is a candidate.
            popupParamList = EscalationAction.getAllRuntimeParams();
            // The code in this file discards each new menu, so this F1 binding, whose action holds
            // the menu, is what keeps it reachable from the component.
            ComponentUtils.addActionMappings(
                    c,
                    new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0) },
                    new Action[]    { new ParameterPopupAction(this) });

        }
        
        /**
         * Same as the other constructor but limits the candidates to the given list, for example
         * the user-attribute parameters offered for email recipients and sender.
         */
        public ParameterPopupMenu(RuntimeParamSelectionListener parent, JComponent c, List<RuntimeParams> popupParamList) {
            super(c);
            this.parent = parent;
            this.popupParamList = popupParamList;
            ComponentUtils.addActionMappings(
                    c,
                    new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0) },
                    new Action[]    { new ParameterPopupAction(this) });

        }
        
        /**
         * Places the menu at the caret's rectangle inside the component. If the caret can't be
         * mapped, through a null rectangle or a bad location, it falls back to the component's
         * top-left corner, 0,0; a component that isn't a text component gets no menu.
         */
        void doPopup(){
            Component c = getComponent();
            if (c instanceof JTextComponent) {
                int  x = 0;
                int  y = 0;
                JTextComponent  tc = (JTextComponent)c;
                try {
                     // Determine where the menu goes based on the caret location
                     Rectangle r = tc.modelToView(tc.getCaretPosition());
                       if (r != null) {
                           x = r.x;
                           y = r.y;
                       }
                } 
                catch (BadLocationException ex) 
                {
                }
                // createPopup is passed null because no mouse event starts this path.
                showPopup(createPopup(null), c, x, y);
            }
            
        }

        /**
         * Builds a fresh menu on each call. Without popupParamMap it lists only the parameters
         * flagged as frequently used, sorted by text, and appends More... after sorting so it is
         * always last; frequent parameters B and A give A, B, More.... With popupParamMap set,
         * only its sorted keys appear and there is no More... entry.
         */
        @Override
        protected JPopupMenu createPopup(MouseEvent e) {
            JPopupMenu  popup = new JPopupMenu();
            popup.setBorderPainted(true);
            popup.setBorder(BorderFactory.createLineBorder(Color.black));
            popup.setOpaque(false);
            popup.setBackground(Color.white);
            
            List<String> list = new ArrayList<>();
            
            if (popupParamMap == null)
            {
                for (int i = 0; i < popupParamList.size(); i++)
                {
                    RuntimeParams rp = popupParamList.get(i);
                    if (rp.getFrequentlyUsed())
                    {
                        list.add(rp.toString());
                    }
                }
                Collections.sort(list);
                list.add(StandardLabels.MORE + "...");
            }
            else
            {
                // Copies the keys so sorting leaves the map itself untouched.
                list = new ArrayList<String>(popupParamMap.keySet());
                Collections.sort(list);
            }

            for (String param : list)
            {
                JMenuItem   mi = new JMenuItem(param);
                mi.setBackground(Color.white);
                mi.addActionListener(this);
                popup.add(mi);
            }
            
            return(popup);

            
        }

        /**
         * Menu item text doubles as the token: the More... label opens a selection dialog over the
         * same text component, and any other item's text is inserted at the caret.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JMenuItem   mi = (JMenuItem)e.getSource();
            Component c = getComponent();

            if (c instanceof JTextComponent) {
                JTextComponent  tc = (JTextComponent)c;
                try {
                    if (mi.getText().equals(StandardLabels.MORE + "..."))
                    {
                        RuntimeParamSelectionDialog d = new RuntimeParamSelectionDialog(getComponent(), 
                                this.parent,
                                this.popupParamList,
                                tc);
                        // Document modality blocks input to the editor's window while the
                        // selection dialog is open.
                        d.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                        d.setVisible(true);
                    }
                    else
                    {
                        // A stale caret position raises BadLocationException, which is only
                        // logged.
                        tc.getDocument().insertString(tc.getCaretPosition(), mi.getText(), null);
                    }
                }
                catch (BadLocationException ex)
                {
                    ErrorLog.logExceptionWithStack(ex);
                }
            }
            
        }

        @Override
        public void stateChanged(ChangeEvent e) {
        }
    }
    
    /**
     * After each type selection event exactly one of these eight flags is true; actionPerformed
     * clears them all before setting the one that matches the chosen label, and verifyFields tests
     * them in this order. Email starts true so a flag is set before the first selection.
     */
    private boolean emailAction = true;
    private boolean ticketAction = false;
    private boolean updateTicketAction = false;
    private boolean commandAction = false;
    private boolean announcementAction = false;
    private boolean ITPAMAction = false;
    private boolean clearAlertAction = false;
    private boolean updateAlertAction = false;

    /**
     * Looked up at the end of the constructor; duplicateAction lists actions through it and create
     * saves through it.
     */
    private EscalationPolicyManager policyMgr;

    // Represents Process Automate data: Map -> ProcessName : Parameters-List
    private Map<String, Map<String, String>> ITPAMprocessMap = null; 
    
    /**
     * For creating a new EscalationAction.
     * @param parentComponent
     */
    
    public EscalationActionEditorDialog(long domainID, Component parentComponent)
    {
        // Delegates with a null action, which selects create mode and the create title.
        this(domainID, parentComponent, (EscalationAction)null);
    }

    /**
     * Create-mode dialog with an optional preselected type. The delegated constructor has already
     * built every panel and run its own selection of index 0, so the later selection here can fire
     * a second combo event that switches the visible panel.
     */
    public EscalationActionEditorDialog(long domainID, Component parentComponent, EscalationAction.ActionType defaultType, boolean limitType)
    {
        this(domainID, parentComponent, (EscalationAction)null);
        
        if (defaultType != null) {
            // Selects by label text in the sorted combo list. Disabling it below fixes the type for
            // this dialog.
            this.selectActionTypeCB.setSelectedItem(getString(defaultType.toString()));
        }
        if (limitType) {
            this.selectActionTypeCB.setEnabled(false);
        }
    }
    /**
     * For editing an EscalationAction.
     * @param parentComponent
     */
    public EscalationActionEditorDialog(long domainID, Component parentComponent, EscalationAction actionToEdit)
    {
        // A non-null actionToEdit selects the edit title and, further down, fills the fields and
        // locks the type combo.
        super(parentComponent, (actionToEdit == null) ? getString("CreateTitle") : getString("EditTitle"), true);
        
        this.domainID = domainID;
        
        getContentPane().setLayout(new TableLayout(SIZES));
        this.actionToEdit = actionToEdit;
        // Must exist before createExecuteITPAMProcActionPanel passes it to the process table
        // panel; getAllITPAMProcesses later clears and refills this same object rather than
        // replacing it.
        this.ITPAMprocessMap = new HashMap<>();
        // here we create all the panels, then hide them until an action type is selected.
        createActionMainPanel();
        
        // Every panel must exist before any combo selection fires, because actionPerformed toggles
        // visibility on all of them; the main panel is built first because it creates the combo
        // and the enable buttons.
        createEmailActionPanel();
        createTicketActionPanel();
        createUpdateTicketActionPanel();
        createAnnouncementActionPanel();
        createExecuteActionPanel();
        createExecuteITPAMProcActionPanel();
        createClearAlertActionPanel();
        createUpdateAlertActionPanel();
        
        // Hidden until the type combo's first action event shows exactly one of them.
        emailActionPanel.setVisible(false);
        ticketActionPanel.setVisible(false);
        updateTicketActionPanel.setVisible(false);
        executeActionPanel.setVisible(false);
        announcementActionPanel.setVisible(false);
        executeITPAMProcActionPanel.setVisible(false);
        clearAlertActionPanel.setVisible(false);
        updateAlertActionPanel.setVisible(false);

        // Required-field notice in row 5, its text taken from CreateModelPanel's resources.
        getContentPane().add(new JLabel(ResourceManager.getString(CreateModelPanel.class, "requiredLabel")),
                "1,5");

        
        // Define the OK/Cancel buttons
        JPanel  btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        // OK and Cancel both route to actionPerformed; OK closes only when create succeeds.
        okButton = new JButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OK_HOTKEY);
        okButton.addActionListener(this);
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);
        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        getContentPane().add(btnPanel, "1,7");

        // Set the fields
        if (actionToEdit != null) {
            // setFields ends by selecting the action's type label, and, like setSelectedIndex(0)
            // in the other branch, that fires the combo's action event, so actionPerformed shows
            // the matching panel and sets its flag. Because the labels are sorted, index 0 is
            // whichever localized label sorts first.
            setFields(actionToEdit);
            this.selectActionTypeCB.setEnabled(false);  // don't allow the action type to be changed while editing
        } else {
            // Select the first action type.
            selectActionTypeCB.setSelectedIndex(0);
        }

        // Sized after the fields are set so the visible panel drives the preferred size, then
        // centred on the frame that holds the parent component.
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
        
        try {
            // Looked up by class name in the global scope; any failure is logged, leaves policyMgr
            // null and the dialog still opens.
            policyMgr = (EscalationPolicyManager) ContextFactory.getContextObject("com.ca.sam.client.escalation.EscalationPolicyManager",
                          "global", context);
           
          } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
    }
    
    /**
     * Builds the name, type, enabled state and description block in row 1 of the content pane. The
     * combo's listener is added before enabledRB.doClick(), but that click's event matches no
     * branch of actionPerformed, so it only sets the default state to Enabled.
     */
    private void createActionMainPanel()
    {
        JPanel  descPanel = new JPanel(new TableLayout(NAME_DESC_SIZES));
        JLabel nameLbl = new JLabel(getString("ActionName") + " *");

        if (boldFont == null) 
        {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        descPanel.add(nameLbl, "1,1");


        JPanel  namePanel = new JPanel(new TableLayout(NAME_SIZES));
        nameTF = new JTextField(30);
        namePanel.add(nameTF, "0,0");

        // Define the Action Type panel.
        JLabel actionTypeLbl = new JLabel(getString("ActionType") + " *");
        actionTypeLbl.setFont(boldFont);
        namePanel.add(actionTypeLbl, "2,0");
        // Fills eight slots, one per action type, with localized labels; the array length comes
        // from numberOfTypes().
        Object[] items = new Object[EscalationAction.ActionType.numberOfTypes()];
        items[0] = getString(EscalationAction.ActionType.NOTIFY.toString());
        items[1] = getString(EscalationAction.ActionType.CREATE_TICKET.toString());
        items[2] = getString(EscalationAction.ActionType.EXECUTE_COMMAND.toString());
        items[3] = getString(EscalationAction.ActionType.CREATE_ANNOUNCEMENT.toString());
        items[4] = getString(EscalationAction.ActionType.EXECUTE_ITPAM_PROCESS.toString());
        items[5] = getString(EscalationAction.ActionType.CLEAR_ALERT.toString());
        items[6] = getString(EscalationAction.ActionType.UPDATE_TICKET.toString());
        items[7] = getString(EscalationAction.ActionType.UPDATE_ALERT.toString());
        // Sorting makes the combo order alphabetical in the current locale, so a type's index is
        // not fixed; all later code finds types by comparing label text instead.
        Arrays.sort(items);
        selectActionTypeCB = new JComboBox(new DefaultComboBoxModel(items));
        selectActionTypeCB.addActionListener(this);
        namePanel.add(selectActionTypeCB, "4,0");
    
        // Define the Enabled/Disabled panel.
        namePanel.add(new JLabel(getString("EnabledLabel")), "6,0");
        enabledRB = new JRadioButton(getString("Enabled"));
        enabledRB.addActionListener(this);
        namePanel.add(enabledRB, "8,0");
        disabledRB = new JRadioButton(getString("Disabled"));
        disabledRB.addActionListener(this);
        namePanel.add(disabledRB, "10,0");
        ButtonGroup     enabledgroup = new ButtonGroup();
        enabledgroup.add(enabledRB);
        enabledgroup.add(disabledRB);
        // New actions start enabled; setFields overrides this when editing.
        enabledRB.doClick();
        
        descPanel.add(namePanel, "3,1");
        
        descPane = new JEditorPane();

        JScrollPane descJSP = new JScrollPane(descPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(descJSP, descPane, 3, 50);
        descPanel.add(new JLabel(ResourceManager.getString("com.ca.sam.client.Description")), "1,3");
        descPanel.add(descJSP, "3,3");
        add(descPanel, "1,1");
    }
    
    /**
     * Email panel: recipients, sender, subject and a scrollable message, each registered under the
     * attribute ID that verifyFields later maps onto the action. Recipients and sender offer only
     * user-attribute parameters on F1; subject and message offer every runtime parameter.
     */
    private void createEmailActionPanel() 
    
    {
        // Let's start with a 2 column, 4 row panel.
        this.emailActionPanel = new AttributeEntryPanel (this.context, 2, 4);
        
        this.emailRecipientsTF = new JTextField(50);
        this.emailRecipientsTF.setToolTipText(getString("RuntimeTokenInsertTooltip"));
        new ParameterPopupMenu(this, emailRecipientsTF, EscalationAction.getAllUserAttrRuntimeParams());
        this.emailActionPanel.addAttribute(new Integer(AttributeID.ESC_ACTION_DATA), 
                getString("recipients"), true, (Object)null, this.emailRecipientsTF,0,0);
        this.emailFromTF = new JTextField(50);
        this.emailFromTF.setToolTipText(getString("RuntimeTokenInsertTooltip"));
        new ParameterPopupMenu(this, emailFromTF, EscalationAction.getAllUserAttrRuntimeParams());        
        this.emailActionPanel.addAttribute(new Integer(AttributeID.ESC_ACTION_EMAILFROM), 
                getString("emailFrom"), false, (Object)null, this.emailFromTF,0,1);
        this.emailSubjectTF = new JTextField(50);
        this.emailSubjectTF.setToolTipText(getString("RuntimeTokenInsertTooltip"));
        new ParameterPopupMenu(this, emailSubjectTF);
        this.emailActionPanel.addAttribute(new Integer(AttributeID.ESC_ACTION_SUBJECT), 
                getString("emailSubject"), false, (Object)null, this.emailSubjectTF,0,2);
        this.emailMessageTP = new JEditorPane();
        this.emailMessageTP.setToolTipText(getString("RuntimeTokenInsertTooltip"));
        new ParameterPopupMenu(this, emailMessageTP);
        JScrollPane jcp = new JScrollPane(this.emailMessageTP,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(jcp, this.emailMessageTP,20, 50);
        this.emailActionPanel.addAttribute(new Integer(AttributeID.ESC_ACTION_MSG), 
                getString("message"), false, (Object)null, jcp,0,3);
        // Column 2 and row 7 of the entry panel's TableLayout are switched to FILL so they absorb
        // spare width and height.
        TableLayout layout = (TableLayout) emailActionPanel.getLayout();
        layout.setColumn(2, TableLayout.FILL);
        layout.setRow(7, TableLayout.FILL);
        add(this.emailActionPanel, "1,3");
    }

    /**
     * Single command field, flagged required and stored as ESC_ACTION_DATA, with column 2 of the
     * entry panel set to fill the width.
     */
    private void createExecuteActionPanel()
    {
        // Let's start with a 1 column, 1 row panel.
        this.executeActionPanel = new AttributeEntryPanel (this.context);
        this.execCommandTF = new JTextField(50);
        this.execCommandTF.setToolTipText(getString("RuntimeTokenInsertTooltip"));
        new ParameterPopupMenu(this, execCommandTF);        
        this.executeActionPanel.addAttribute(new Integer(AttributeID.ESC_ACTION_DATA), 
                getString("command"), true, (Object)null, this.execCommandTF);
        TableLayout layout = (TableLayout) executeActionPanel.getLayout();
        layout.setColumn(2, TableLayout.FILL);
        add(this.executeActionPanel, "1,3");
    }
    
    /**
     * Builds the process-automation panel: a mode row with two radio buttons, then either the
     * available-form container, with process table, parameter table and summary, or the custom
     * container, with name row, parameter table and summary. The parameter table and summary are
     * single components that actionPerformed moves between the two containers. The trailing
     * doClick on the available-form button runs that switch once, so the panel starts in
     * available-form mode.
     */
    private void createExecuteITPAMProcActionPanel()
    {
        executeITPAMProcActionPanel = new AttributeEntryPanel (this.context);
        // Replaces the entry panel's default layout with the process-action grid.
        executeITPAMProcActionPanel.setLayout(new TableLayout(EXEC_PROCESS_ACTION_PANEL_SIZES));
        JPanel optionPanel = new JPanel(new TableLayout(EXEC_PROCESS_OPTION_PANEL_SIZES));
        
        // creating Two Options Buttons for ProcessAutomate Action
        itpamUseAvailableRB = new JRadioButton(getString("formavailable"));
        itpamUseAvailableRB.addActionListener(this);
        optionPanel.add(itpamUseAvailableRB, "1,0");
        itpamUseCustomRB = new JRadioButton(getString("formcustomized"));
        itpamUseCustomRB.addActionListener(this);
        optionPanel.add(itpamUseCustomRB, "3,0");
        ButtonGroup     enabledgroup = new ButtonGroup();
        enabledgroup.add(itpamUseAvailableRB);
        enabledgroup.add(itpamUseCustomRB);
        // creating Tips for ProcessAutomate Action
        JHTMLLabel expHelpLabel = new JHTMLLabel(this.getString("ProcessAutomateTip"));
        JPanel hintsTextPanel = new JPanel();
        hintsTextPanel.add(expHelpLabel);
        optionPanel.add(hintsTextPanel, "5,0");
        executeITPAMProcActionPanel.add(optionPanel, "1,1");

        availFormProcessPanel = new JPanel(new TableLayout(EXEC_PROCESS_AUTOMATE_PANEL_SIZES));
        executeAnotherProcessPanel =  new JPanel(new TableLayout(EXEC_PROCESS_AUTOMATE_PANEL_SIZES));
        nameProcessPanel =  new JPanel(new TableLayout(EXEC_PROCESS_NAME_PANEL_SIZES));
        JLabel processNameLabel = new JLabel(this.getString("processname"));
        
        processNameTF = new JTextField(50);
        processNameTF.addActionListener(this);

        // On every key release the typed name becomes the parameter table's process path and the
        // summary is rebuilt from it, so the preview follows each keystroke.
        KeyListener keyListener = new KeyListener() {
            public void keyPressed(KeyEvent keyEvent) {}
          
            public void keyReleased(KeyEvent keyEvent) {
                    itpamAttributeTablePanel.setProcPath(processNameTF.getText());
                    summaryEditorPane.setText(itpamAttributeTablePanel.getPopulatedProcessString(false, processNameTF.getText(), true));
                }
          
            public void keyTyped(KeyEvent keyEvent) {}
          
           };
        processNameTF.addKeyListener(keyListener);

        nameProcessPanel.add(processNameLabel, "1,0");
        nameProcessPanel.add(processNameTF, "3,0");
        JHTMLLabel processNameExpHelpLabel = new JHTMLLabel(this.getString("ProcessNameTip"));
        JPanel processNameHintsTextPanel = new JPanel();
        processNameHintsTextPanel.add(processNameExpHelpLabel);
        nameProcessPanel.add(processNameHintsTextPanel, "5,0");
        executeAnotherProcessPanel.add(nameProcessPanel, "1,1");

        JPanel buttonPanel=new JPanel();             
       buttonPanel.setLayout(new BorderLayout());        
       // The refresh button sits on the east edge of buttonPanel, which is handed to the process
       // table panel.
       itpamRefreshCriteriaButton=new JButton(this.getString("refreshcriteria"));
       itpamRefreshCriteriaButton.addActionListener(this);
       buttonPanel.add(itpamRefreshCriteriaButton, BorderLayout.EAST);
      
      //  creating a summary field.
       summaryEditorPane = new JEditorPane();
       summaryEditorPane.setLayout(new BorderLayout());
       summaryEditorPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
       
      // creating a Parameters Attribute Table.
      itpamAttributeTablePanel = new ProcessAutomationPropertyTablePanel(this.context, summaryEditorPane);

      // creating a Process Table    
      itpamProcessTablePanel = new   ProcessAutomationProcessTablePanel(this.context, ITPAMprocessMap, itpamAttributeTablePanel, buttonPanel);
      // Placed in the available-form container, matching the default mode chosen by the doClick
      // below.
      availFormProcessPanel.add(itpamProcessTablePanel, "1,1");
      availFormProcessPanel.add(itpamAttributeTablePanel, "1,3");

      JPanel updateSummaryPanel = new JPanel();
      updateSummaryPanel.setLayout(new BorderLayout());
      updateSummaryPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
      JScrollPane jcp = new JScrollPane(summaryEditorPane,
              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      ComponentUtils.setPreferredSize(jcp, summaryEditorPane,8, 5);
      // Disabled so the summary can't be edited.
      summaryEditorPane.setEnabled(false);      
      summaryPanel =  new JPanel(new TableLayout(EXEC_PROCESS_SUMMARY_PANEL_SIZES));
      summaryPanel.setBorder( BorderFactory.createTitledBorder(this.getString("summary")));
       summaryPanel.add(jcp, "1,1");
       availFormProcessPanel.add(summaryPanel, "1,5");
      executeITPAMProcActionPanel.add(this.availFormProcessPanel, "1,3");
      // Runs actionPerformed for the available-form button: it moves the tables into place, calls
      // updateProcAutoTable, builds parameters for the selected process and packs the dialog.
      itpamUseAvailableRB.doClick();
      
      this.add(executeITPAMProcActionPanel, "1,3");
    }

    /**
     * Empty entry panel with a fill column, giving the clear-alert type a panel to show.
     */
    private void createClearAlertActionPanel() 
    
    {
        this.clearAlertActionPanel = new AttributeEntryPanel (this.context);
        TableLayout layout = (TableLayout) this.clearAlertActionPanel.getLayout();
        layout.setColumn(2, TableLayout.FILL);
        add(clearAlertActionPanel, "1,3");
    }
    
    /**
     * The ticket, update-ticket and announcement panels differ only in the server path their
     * properties come from. The constructor assigns actionToEdit before calling these builders, so
     * in edit mode each panel receives the real action, and null when creating.
     */
    private void createTicketActionPanel() 
    
    {
        this.ticketActionPanel = new EscalationActionPropertiesEditPanel(this.domainID, this.actionToEdit, "common/getTicketProperties");
        add(ticketActionPanel, "1,3");
    }
    
    /**
     * Same pattern as the ticket panel, reading update-ticket properties.
     */
    private void createUpdateTicketActionPanel() 
    
    {
        this.updateTicketActionPanel = new EscalationActionPropertiesEditPanel(this.domainID, this.actionToEdit, "common/getUpdateTicketProperties");
        add(updateTicketActionPanel, "1,3");
    }
    
    /**
     * Same pattern as the ticket panel, reading announcement properties.
     */
    private void createAnnouncementActionPanel() 
    
    {
        this.announcementActionPanel = new EscalationActionPropertiesEditPanel(this.domainID, this.actionToEdit, "common/getAnnouncementProperties");
        add(announcementActionPanel, "1,3");
    }

    /**
     * Same pattern, using the update-alert panel class and its properties path.
     */
    private void createUpdateAlertActionPanel() 
    
    {
        this.updateAlertActionPanel = new EscalationActionUpdateAlertPanel(this.domainID, this.actionToEdit, "common/getUpdateAlertProperties");
        add(updateAlertActionPanel, "1,3");
    }

    /**
     * Copies name, description and enabled state, then type-specific fields, and selects the
     * type's label last; that selection fires the combo event which shows the panel and sets the
     * type flag. Ticket, update-ticket, announcement and alert types fill nothing here because
     * their panels were given the action at construction.
     */
    private void setFields(EscalationAction action)
    {
        this.nameTF.setText(action.getName());
        this.descPane.setText(action.getDescription());
        this.enabledRB.setSelected(action.getEnabled());
        this.disabledRB.setSelected(!action.getEnabled());
        EscalationAction.ActionType type = action.getActionType();

        if(type == EscalationAction.ActionType.NOTIFY) {
            // Stored text is passed through parseTextAreaForResKeyReplacement on load, while
            // verifyFields applies parseTextAreaForResLabelReplacement when saving.
            this.emailRecipientsTF.setText(EscalationAction.parseTextAreaForResKeyReplacement(action.getActionData()));
            this.emailFromTF.setText(EscalationAction.parseTextAreaForResKeyReplacement(action.getActionFrom()));
            this.emailSubjectTF.setText(EscalationAction.parseTextAreaForResKeyReplacement(action.getActionSubject()));
            this.emailMessageTP.setText(EscalationAction.parseTextAreaForResKeyReplacement(action.getActionMessage()));
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.NOTIFY.toString()));
        }
        
        else if(type == EscalationAction.ActionType.CREATE_TICKET) {
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.CREATE_TICKET.toString()));
        }

        else if(type == EscalationAction.ActionType.UPDATE_TICKET) {
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.UPDATE_TICKET.toString()));
        }
        
        else if(type == EscalationAction.ActionType.CREATE_ANNOUNCEMENT) {
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.CREATE_ANNOUNCEMENT.toString()));
        }
        
        else if(type == EscalationAction.ActionType.EXECUTE_COMMAND) {
            this.execCommandTF.setText(EscalationAction.parseTextAreaForResKeyReplacement(action.getActionData()));
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.EXECUTE_COMMAND.toString()));
        }
        else if (type == EscalationAction.ActionType.EXECUTE_ITPAM_PROCESS) {
            // Forms are loaded before parseITPAMActionString hands the saved process to the table
            // panel; if the map is still empty afterwards, the combo event fired at the end of
            // this branch fetches again.
            if (this.ITPAMprocessMap != null && this.ITPAMprocessMap.isEmpty())
            {
                getAllITPAMProcesses(false); // try to connect to ITPAM and get the forms in case it's not already initialized.
            }
            // An empty data string skips parsing and leaves the panel in available-form mode.
            if (!(action.getActionData().isEmpty()))
            {
                this.parseITPAMActionString(action.getActionData());
            }
            
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.EXECUTE_ITPAM_PROCESS.toString()));
        } else if(type == EscalationAction.ActionType.CLEAR_ALERT) {
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.CLEAR_ALERT.toString()));
        } else if(type == EscalationAction.ActionType.UPDATE_ALERT) {
            this.selectActionTypeCB.setSelectedItem(getString(EscalationAction.ActionType.UPDATE_ALERT.toString()));
        }
    }

    /**
     * True when any action from the policy manager has exactly this name; the match is
     * case-sensitive and untrimmed, so Alert and alert count as different.
     */
    private boolean duplicateAction(String name) {
        List<EscalationAction> actionList = policyMgr.getAllActions();
        for (EscalationAction action : actionList){
            if(action.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Validates in two stages and, on success, leaves the assembled action in returnAction. Stage
     * one collects every message about name, description and custom process name and shows them
     * together, returning false. Stage two checks required fields on the email, command or
     * clear-alert panel, then builds an attribute list and property sets for the active type. Any
     * exception while assembling is logged and yields false.
     */
    private boolean verifyFields()
    {
        boolean result = false;
        List<String> errorList = new ArrayList<String>();

        // The name checks form one else-if chain, so a blank name reports only the blank error and
        // a too-long name skips the duplicate lookup.
        if (this.nameTF.getText() == null || this.nameTF.getText().trim().isEmpty())
        {
            errorList.add(getString("ActionNameRequired"));
        }
        else if (this.nameTF.getText().length() > 80)
        {
            errorList.add(getString("ActionNameTooLong"));
        } else if (duplicateAction(this.nameTF.getText()) && (actionToEdit == null || !this.nameTF.getText().equals(actionToEdit.getName()))) {
            // The duplicate error applies only when creating or when the name changed; editing
            // action X and leaving X in the field passes even though X is in the list.
            errorList.add(getString("ActionNameAlreadyExist"));
            }

        if (this.descPane.getText() != null && this.descPane.getText().length() > 256)
        {
            errorList.add(getString("DescriptionTooLong"));
        }
        
        // Only custom mode needs a typed name; available-form mode takes the name from the
        // selected table row.
        if (ITPAMAction && !itpamUseAvailableRB.isSelected()) {
            if (processNameTF.getText() == null || processNameTF.getText().trim().isEmpty()) {
                errorList.add(getString("ProcessNameRequired"));
            }
        }
        if (errorList.size() > 0)
        {
            ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.ERROR, getString("err"),
                    JOptionPane.ERROR_MESSAGE, this);
            return(false);
        }
        // Required fields are checked only for the active one of the email, command and
        // clear-alert panels; an unfilled one makes the method return false without a message from
        // this code.
        if ((!emailAction || this.emailActionPanel.isRequiredFilled(true)) &&
            (!commandAction || this.executeActionPanel.isRequiredFilled(true)) &&
            (!clearAlertAction||this.clearAlertActionPanel.isRequiredFilled(true)))
        {
            try
            {
                List attrList = new ArrayList();
                // Common attributes come first; type-specific ones are appended, and all are
                // copied onto returnAction by attribute ID after the branch below.
                attrList.add(new Attribute(AttributeID.MODEL_NAME, this.nameTF.getText()));
                attrList.add(new Attribute(AttributeID.MODEL_DESCRIPTION, this.descPane.getText()));
                attrList.add(new Attribute(AttributeID.ESC_ACTION_ENABLED, Boolean.valueOf(this.enabledRB.isSelected())));

                // Assumed valid from here; each failing branch below resets it so no action is
                // built.
                result = true;
                EscalationAction.ActionType type = null;
                // Highest existing property-set ID, used to number new property sets.
                long lastPropId = 0;
                if (emailAction)
                {
                    this.emailActionPanel.gatherAllAttributeValues(true);
                    attrList.addAll(this.emailActionPanel.getAttributeValueList());
                    type = EscalationAction.ActionType.NOTIFY;
                }
                else if (ticketAction)
                {
                    // A failed exception-name check shows its message and still records the type,
                    // but result stays false, so the action isn't built.
                    if (ticketActionPanel.verifyExceptionNames() == false)
                    {
                        WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                                  getString("ExceptionNameRequired"),
                                                  this.getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                        result = false;
                    }            
                    type = EscalationAction.ActionType.CREATE_TICKET;
                }
                else if (updateTicketAction)
                {
                    if (updateTicketActionPanel.verifyExceptionNames() == false)
                    {
                        WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                                  getString("ExceptionNameRequired"),
                                                  this.getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                        result = false;
                    }            
                    type = EscalationAction.ActionType.UPDATE_TICKET;
                }
                else if (announcementAction)
                {
                    if (announcementActionPanel.verifyExceptionNames() == false)
                    {
                        WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                                  getString("ExceptionNameRequired"),
                                                  this.getTitle(),
                                                  JOptionPane.ERROR_MESSAGE);
                        result = false;
                    }            
                    type = EscalationAction.ActionType.CREATE_ANNOUNCEMENT;
                }
                else if (commandAction)
                {
                    attrList.addAll(this.executeActionPanel.getAttributeValueList());
                    type = EscalationAction.ActionType.EXECUTE_COMMAND;
                }
                else if (ITPAMAction)
                {
                    if (itpamUseAvailableRB.isSelected()) {
                        // Both modes store the populated call string as data and the process name
                        // as subject; available-form mode reads the name from the selected table
                        // row and custom mode from the field, and the first argument to
                        // getPopulatedProcessString matches the mode.
                        attrList.add(new Attribute(AttributeID.ESC_ACTION_DATA, itpamAttributeTablePanel.getPopulatedProcessString(true,itpamProcessTablePanel.getSelectedValue().toString())));
                        attrList.add(new Attribute(AttributeID.ESC_ACTION_SUBJECT, itpamProcessTablePanel.getSelectedValue().toString()));
                    }
                    else if (processNameTF.getText() != null && !processNameTF.getText().trim().isEmpty()) {
                        attrList.add(new Attribute(AttributeID.ESC_ACTION_DATA, itpamAttributeTablePanel.getPopulatedProcessString(false, processNameTF.getText().toString())));                        
                        attrList.add(new Attribute(AttributeID.ESC_ACTION_SUBJECT, processNameTF.getText().toString()));
                    }
                    else {
                            WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                    getString("ProcessNameRequired"),
                                    this.getTitle(),
                                    JOptionPane.ERROR_MESSAGE);
                            result = false;
                    }
                    
                    type = EscalationAction.ActionType.EXECUTE_ITPAM_PROCESS;
                }
                else if (clearAlertAction)
                {
                    attrList.addAll(this.clearAlertActionPanel.getAttributeValueList());
                    type = EscalationAction.ActionType.CLEAR_ALERT;
                }
                else if (updateAlertAction)
                {
                    // Update-alert adds no attributes; its content travels in the property sets
                    // built below.
                    type = EscalationAction.ActionType.UPDATE_ALERT;
                }
                else
                {
                    // Reached only if no type flag is set.
                    WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this),
                                                      getString("noAction"),
                                                      this.getTitle(),
                                                      JOptionPane.ERROR_MESSAGE);
                 result = false;
                }
                if (result)
                {                        
                    ActionPropertySets aps;
                    // A fresh action is built on each run; in edit mode it takes the old action's
                    // ID, unique ID and default flag so it is identified with the action being
                    // edited.
                    this.returnAction = new EscalationAction();
                    this.returnAction.setActionType(type);
                    if (actionToEdit != null)
                    {
                        returnAction.setActionID(actionToEdit.getActionID());  // preserve the actionID
                        returnAction.setUniqueID(actionToEdit.getUniqueID());
                        returnAction.setIsDefaultAction(actionToEdit.getIsDefaultAction());
                    }
                    
                    // Property sets are numbered in two passes. The first keeps each set whose ID
                    // is above zero and remembers the largest; the second numbers each new set, ID
                    // zero, upward from that maximum. Existing IDs 3 and 7 plus two new sets give
                    // 3, 7, 8 and 9; with no existing sets the new ones get 1 and 2. Sets with a
                    // negative ID are not copied, and every entry is marked as needing an update.
                    if (ticketAction)
                    {
                        List<PropertySet> propSets = this.ticketActionPanel.populateTicketPropertySets();
                        Set<ActionPropertySets> actionPropertySets = new HashSet<ActionPropertySets>();
                        // first add all the existing property sets
                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId > 0)
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                aps.setPropertySetID(ps.propSetId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                                
                                if (ps.propSetId > lastPropId)
                                {
                                    lastPropId = ps.propSetId;    // keep track of the highest propset id so we can create new ones if there are any after the update to the 
                                                                // ones in the list.
                                }
                            }
                        }

                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId == 0)  // then we have a new propertyset and need to assign a new id
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                lastPropId++;
                                aps.setPropertySetID(lastPropId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                            }
                        }
                        returnAction.setActionPropertySets(actionPropertySets);    // pass all the new property sets as well as the existing ones.
                    }

                    // Same two-pass numbering as the ticket branch, over the update-ticket panel's
                    // sets.
                    if (updateTicketAction)
                    {
                        List<PropertySet> propSets = this.updateTicketActionPanel.populateTicketPropertySets();
                        Set<ActionPropertySets> actionPropertySets = new HashSet<ActionPropertySets>();
                        // first add all the existing property sets
                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId > 0)
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                aps.setPropertySetID(ps.propSetId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                                
                                if (ps.propSetId > lastPropId)
                                {
                                    lastPropId = ps.propSetId;    // keep track of the highest propset id so we can create new ones if there are any after the update to the 
                                                                // ones in the list.
                                }
                            }
                        }

                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId == 0)  // then we have a new propertyset and need to assign a new id
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                lastPropId++;
                                aps.setPropertySetID(lastPropId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                            }
                        }
                        returnAction.setActionPropertySets(actionPropertySets);    // pass all the new property sets as well as the existing ones.
                    }

                    // Same two-pass numbering, over the announcement panel's sets.
                    if (this.announcementAction)
                    {
                        List<PropertySet> propSets = this.announcementActionPanel.populateTicketPropertySets();
                        Set<ActionPropertySets> actionPropertySets = new HashSet<ActionPropertySets>();
                        // first add all the existing property sets
                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId > 0)
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                aps.setPropertySetID(ps.propSetId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                                
                                if (ps.propSetId > lastPropId)
                                {
                                    lastPropId = ps.propSetId;    // keep track of the highest propset id so we can create new ones if there are any after the update to the 
                                                                // ones in the list.
                                }
                            }
                        }

                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId == 0)  // then we have a new propertyset and need to assign a new id
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                lastPropId++;
                                aps.setPropertySetID(lastPropId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                            }
                        }
                        returnAction.setActionPropertySets(actionPropertySets);    // pass all the new property sets as well as the existing ones.
                    }
                    
                    // Same two-pass numbering, over the update-alert panel's sets; the resulting
                    // set is stored both as the action's property sets and as its alert property
                    // sets.
                    if (this.updateAlertAction)
                    {
                        List<PropertySet> propSets = this.updateAlertActionPanel.populatePropertySets();
                        Set<ActionPropertySets> actionPropertySets = new HashSet<ActionPropertySets>();
                        // first add all the existing property sets
                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId > 0)
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                aps.setPropertySetID(ps.propSetId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                                
                                if (ps.propSetId > lastPropId)
                                {
                                    lastPropId = ps.propSetId;    // keep track of the highest propset id so we can create new ones if there are any after the update to the 
                                                                // ones in the list.
                                }
                            }
                        }

                        for (PropertySet ps : propSets)
                        {
                            if (ps.propSetId == 0)  // then we have a new propertyset and need to assign a new id
                            {
                                String propSetXML = PropertySetParser.CreatePropertySetXML(ps);
                                aps = new ActionPropertySets();                            
                                aps.setActionPropertyID(ps.actionPropId);
                                aps.setUpdateReq(true);
                                aps.setPropertySetXml(propSetXML);
                                lastPropId++;
                                aps.setPropertySetID(lastPropId);
                                aps.setCriteriaXml(ps.getCriteriaXml());
                                actionPropertySets.add(aps);
                            }
                        }
                        returnAction.setActionPropertySets(actionPropertySets);    // pass all the new property sets as well as the existing ones.
                        returnAction.setAlertPropertySets(actionPropertySets);    // pass all the new property sets as well as the existing ones.
                    }              
                    // copy the attribute values into the escalation action
                    Attribute attr;
                    Object value;

                    // Copies each attribute by ID and ignores IDs not listed here. Text values
                    // other than name and description pass through
                    // parseTextAreaForResLabelReplacement; a null value throws on toString, which
                    // the catch below turns into a false result.
                    for (int i = 0; i < attrList.size(); i++)
                    {
                        attr = (Attribute) attrList.get(i);
                        value = attr.getValue();
                        
                        switch (attr.getAttrID())
                        {
                            case AttributeID.MODEL_NAME:
                                this.returnAction.setName(value.toString());
                                break;
                            case AttributeID.MODEL_DESCRIPTION:
                                this.returnAction.setDescription(value.toString());
                                break;
                            case AttributeID.ESC_ACTION_ENABLED:
                                // This attribute always carries the Boolean added from enabledRB
                                // above.
                                this.returnAction.setEnabled(((Boolean) value).booleanValue());
                                break;
                            case AttributeID.ESC_ACTION_MSG:
                                this.returnAction.setActionMessage(EscalationAction.parseTextAreaForResLabelReplacement(value.toString()));
                                break;
                            case AttributeID.ESC_ACTION_EMAILFROM:
                                this.returnAction.setActionFrom(EscalationAction.parseTextAreaForResLabelReplacement(value.toString()));
                                break;
                            case AttributeID.ESC_ACTION_DATA:
                                this.returnAction.setActionData(EscalationAction.parseTextAreaForResLabelReplacement(value.toString()));
                                break;
                            case AttributeID.ESC_ACTION_SUBJECT:
                                this.returnAction.setActionSubject(EscalationAction.parseTextAreaForResLabelReplacement(value.toString()));
                                break;
                        }
                    }
                }
            } 
            catch(Exception e)
            {
                ErrorLog.logExceptionWithStack(e);
                result = false;
            }
        }              
        return(result);
    }

    /**
     * Validates, then saves returnAction on a global pool thread while a ProgressDialog runs,
     * returning true only when the save reported no error. Edit mode calls saveAction and create
     * mode calls createAction with the domain; the returned string is an error message, or null on
     * success.
     */
    private boolean create()
    {
        boolean result = verifyFields();

        if (result)
        {
            // A final mutable box lets the anonymous task hand its outcome back to this method
            // after pd.show() returns.
            final BooleanHolder created = new BooleanHolder();
            created.value = false;
            final ProgressDialog pd = new ProgressDialog(this, getTitle());

            ThreadPool.addToGlobalQueue(new ThreadTask()
            {
                public void performTask()
                {
                    String error = null;
                    
                    if (actionToEdit != null)
                    {
                        error = policyMgr.saveAction(returnAction);
                        // Creation time and creator are copied onto returnAction after the save
                        // call returns, so the caller's object carries the edited action's values.
                        returnAction.setCreatedTime(actionToEdit.getCreatedTime());
                        returnAction.setCreatedBy(actionToEdit.getCreatedBy());
                    }
                    else
                    {
                        error = policyMgr.createAction(returnAction, domainID);
                    }
                    
                    final String errorMsg = error;
                    // Each path stops the progress dialog, which lets create continue; the error
                    // path then shows the returned message and the method returns false, leaving
                    // the editor open.
                    if (errorMsg == null)
                    {
                        created.value = true;
                        pd.stop();
                    }
                    else
                    {
                        pd.stop();
                        ActionUtils.showError(JOptionPane.getFrameForComponent(EscalationActionEditorDialog.this), errorMsg, EscalationActionEditorDialog.this.getTitle());
                    }
                }
                        
                public String getName()
                {
                    return("EscalationActionEditorDialog");
                }
            });

            pd.show();  // will return when task is complete and dialog.stop() is called.
            // Reads the flag the task set before it stopped the progress dialog.
            result = created.value;
        }

        return(result);
    }
    
    /**
     * Single handler for every control registered with this dialog, chosen by event source:
     * refresh button, the two mode buttons, OK, Cancel and the type combo. Events from other
     * sources, such as the enable buttons and the process name field, match no branch and do
     * nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.itpamRefreshCriteriaButton) {
            getAllITPAMProcesses(true); // ask the server to refresh its cache of ITPAM forms and their parameters.
        }
        else if (e.getSource() == itpamUseAvailableRB || e.getSource() == itpamUseCustomRB) {
            // A Swing component has only one parent, so adding the shared parameter table and
            // summary to the chosen container takes them out of the other one; the other container
            // is then removed from row 3.
            boolean useAvail =  false;
            itpamAttributeTablePanel.setUseAvailForms(e.getSource() == itpamUseAvailableRB);
            if (e.getSource() == itpamUseAvailableRB) {
                useAvail =  true;
                availFormProcessPanel.add(itpamAttributeTablePanel, "1,3");
                availFormProcessPanel.add(summaryPanel, "1,5");
                itpamProcessTablePanel.updateProcAutoTable();             
                executeITPAMProcActionPanel.add(availFormProcessPanel, "1,3");
                executeITPAMProcActionPanel.remove(executeAnotherProcessPanel);               
            }
            else  {
                executeAnotherProcessPanel.add(itpamAttributeTablePanel, "1,3");
                executeAnotherProcessPanel.add(summaryPanel, "1,5");
                executeITPAMProcActionPanel.add(executeAnotherProcessPanel, "1,3");
                executeITPAMProcActionPanel.remove(availFormProcessPanel);
            }
            // Rebuilds the parameter list for the process named in the new mode: the selected
            // table row or the typed name.
            itpamAttributeTablePanel.createParms( (useAvail ? itpamProcessTablePanel.getSelectedValue().toString() : processNameTF.getText()));
            // Resizes the dialog for the swapped container.
            this.pack();

        }  // end if (e.getSource() == itpamUseAvailableRB || e.getSource() == itpamUseCustomRB)
        else if (e.getSource() == okButton)
        {
            // remain on the dialog if there was a problem creating.
            if (create())
            {
                // Closed only on success; otherwise the editor stays open with its input.
                closeDialog();
            }
        }
        else if (e.getSource() == cancelButton)
        {
            // Clearing returnAction tells the caller, through getEscalationAction, that nothing
            // was saved.
            this.returnAction = null;
            closeDialog();
        }
        else if (e.getSource() == selectActionTypeCB)
        {
            // Every flag is cleared first; then each branch compares the selected localized label,
            // shows its one panel and sets its flag. A label that matches none of the named types
            // falls to the last branch, which treats it as the command type.
            this.emailAction = false;
            this.ticketAction = false;
            this.updateTicketAction = false;            
            this.commandAction = false;
            this.announcementAction = false;
            this.ITPAMAction = false;
            this.clearAlertAction = false;
            this.updateAlertAction = false;
            
            // email
            if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.NOTIFY.toString()))) {
                emailActionPanel.setVisible(true);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                this.emailAction = true;
            }
            // ticket
            else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.CREATE_TICKET.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(true);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                this.ticketAction = true;
            }
              // update ticket
            else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.UPDATE_TICKET.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(true);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                this.updateTicketAction = true;
            }
              // announcement
            else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.CREATE_ANNOUNCEMENT.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(true);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                this.announcementAction = true;
            }
               // ProcessAutomate
            else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.EXECUTE_ITPAM_PROCESS.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(true);
                this.ITPAMAction = true;
                // Fetches only while the map is empty, so returning to this type later reuses the
                // loaded forms; the refresh button forces a new fetch.
                if (this.ITPAMprocessMap != null && this.ITPAMprocessMap.isEmpty())
                {
                    getAllITPAMProcesses(false); // try to connect to ITPAM and get the forms.
                }
            }

            else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.CLEAR_ALERT.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(true);
                this.updateAlertActionPanel.setVisible(false);
                this.clearAlertAction = true;
            } else if (selectActionTypeCB.getSelectedItem().equals(getString(EscalationAction.ActionType.UPDATE_ALERT.toString()))) {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(false);
                announcementActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(true);
                this.updateAlertAction = true;

            // finally command
            } else {
                emailActionPanel.setVisible(false);
                ticketActionPanel.setVisible(false);
                updateTicketActionPanel.setVisible(false);
                executeActionPanel.setVisible(true);
                announcementActionPanel.setVisible(false);
                clearAlertActionPanel.setVisible(false);
                executeITPAMProcActionPanel.setVisible(false);
                this.updateAlertActionPanel.setVisible(false);
                this.commandAction = true;
            }
        }
    }

    /**
     * Null before any successful OK and after Cancel; otherwise the action assembled by the last
     * verifyFields run.
     */
    public EscalationAction getEscalationAction()
    {
        return returnAction;
    }
    
    /**
     * Resource lookup keyed by this class; action-type labels come from passing the enum
     * constant's toString() as the key.
     */
    private static String getString(String tag)
    {
        return ResourceManager.getString(EscalationActionEditorDialog.class, tag);
    }

    // RuntimeParamSelectionListener overrides
    @Override
    public void setSelectedRuntimeParams(List<RuntimeParams> selectedParams, JTextComponent tc) {
        // Inserts each chosen parameter's text followed by a space at the caret of the target
        // component; a bad caret position is logged and stops the remaining inserts.
        try
        {
            for (int i = 0; i < selectedParams.size(); i++)
            {
                tc.getDocument().insertString(tc.getCaretPosition(), (selectedParams.get(i).toString()) + " ", null);
            }
        }
        catch (BadLocationException ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

    }

    /**
     * Rebuilds ITPAMprocessMap from the server and pushes it to the process table. The map is
     * cleared on the calling thread, the query runs on a pool thread, and pd.show() blocks the
     * caller until the task stops the progress dialog. A failed or empty reply is logged and
     * leaves the map empty, and the table still receives it.
     */
    private void getAllITPAMProcesses(boolean refresh) {

        final boolean doRefresh = refresh;
        this.ITPAMprocessMap.clear();
        final ProgressDialog pd = new ProgressDialog(this, this.getTitle());
        ThreadPool.addToGlobalQueue(new ThreadTask()
        {
            @SuppressWarnings("unchecked")
            public void performTask()
            {
                
                MutableInt status = new MutableInt(0);

                List<ITPAMForm> allITPAMProcessList = null;
                String fullFormName = "";
                
                try 
                {
                    // The domain goes in the query string and doRefresh as the second argument;
                    // any Throwable is printed and treated as no data.
                    allITPAMProcessList = (List<ITPAMForm>) HttpUtils.getObject("common/getAllITPAMProcesses?domainID=" + String.valueOf(domainID), Boolean.valueOf(doRefresh), status, true);
                } 
                catch (Throwable e) 
                {
                    e.printStackTrace();
                }

                if ( allITPAMProcessList != null && !allITPAMProcessList.isEmpty())
                {
                    for (ITPAMForm itpamform : allITPAMProcessList)
                    {
                        fullFormName = itpamform.getFullFormName();
                        List<ITPAMFormParams> formParms = itpamform.getFormParamsList();
                        // One inner map per form, parameter name to data type, with refProcess
                        // left out in any letter case; a form with refProcess, Host and Count
                        // keeps only Host and Count. A later form with the same full name replaces
                        // the earlier entry.
                        Map<String, String> ITPAMProcessParamsMap = new HashMap<>();
                        for (ITPAMFormParams itfp : formParms)
                        {
                            if (!itfp.getName().equalsIgnoreCase(REFPROCESS))
                            {
                                ITPAMProcessParamsMap.put(itfp.getName(), itfp.getDataType());
                            }
                        }
                        ITPAMprocessMap.put(fullFormName, ITPAMProcessParamsMap);
                    }
                } else {
                    ErrorLog.log("Error -- no data from ITPAM returned.");
                }
                // Runs on the pool thread after the map is rebuilt, even when nothing arrived, so
                // the table is always handed the current map.
                itpamProcessTablePanel.updateProcAutoProcTablePanel(ITPAMprocessMap); 
                
                // Releases the pd.show() call below.
                pd.stop();
            }
                
            public String getName()
            {
                return "EscalationActionEditorDialog";
            }
        });
        
        pd.show();
    }
    
    /**
     * Splits a saved process-automation data string into process name and parameter text, switches
     * the panel to the matching mode and hands both to the process table. The name is the text
     * between the opening quote and the next quote; with form: present the opening quote is taken
     * at offset five, the prefix's length, otherwise at offset zero. For form:"Net/Ping" host=a
     * the name is Net/Ping and the parameter text host=a. Returns the string from the opening
     * quote on with a password masked, or empty when no closing quote is found.
     */
    private String parseITPAMActionString(String actionString) {
        String processAutomateActionString = "";
        int firstquote = 0;
        int secondquote = 0;
        boolean useForm =false;
        if (actionString.contains(FORMPREFIX)) {
           firstquote = FORMPREFIX.length();
           useForm = true;
       }
                
        // The search starts one past the opening quote so that quote isn't found again.
        secondquote = actionString.indexOf("\"", firstquote + 1);

        // No closing quote: nothing is parsed, the panel keeps its mode and an empty string is
        // returned.
        if (secondquote != -1) {
            String processName = actionString.substring(firstquote + 1, secondquote);    
            if (useForm) {
                // doClick runs the same mode switch as a user click, through actionPerformed; in
                // custom mode the name field is filled after the switch.
                itpamUseAvailableRB.doClick();
            }
            else {
                itpamUseCustomRB.doClick();
                processNameTF.setText(processName);
            }
            itpamProcessTablePanel.editProcessAutomateAction(useForm, processName, actionString.substring(secondquote+1).trim());
            // The returned text starts at the opening quote, dropping the form: prefix when
            // present.
            processAutomateActionString = actionString.substring(firstquote);
            // mask the password value
            if (processAutomateActionString.contains("\"pass:")) {
                // The masked span runs from a value's leading "pass:" up to, but not including,
                // the first quote after it. replace() swaps every occurrence of that exact text.
                int passMarker = processAutomateActionString.indexOf("\"pass:") + 1;
                // For the text "pass:abc" host=a, the marker points at the p, the end at the quote
                // after c, and every pass:abc in the string becomes ********.
                int endofpass = processAutomateActionString.indexOf("\"", passMarker+1);
                String passFind = processAutomateActionString.substring(passMarker, endofpass);
                processAutomateActionString = processAutomateActionString.replace(passFind,"********");
            }
        }

        return processAutomateActionString;
    }
}
