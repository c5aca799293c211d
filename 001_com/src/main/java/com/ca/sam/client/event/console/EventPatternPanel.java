/*
 * Builds a Swing search form for querying events and turns its state into an EventRequest. Three
 * chained pattern fields, a raw/normal choice and an ANY/ALL/OCCURS operator choice are read by
 * fillRequest and getEventRequest. The request is then either fetched through
 * EventManagementUtil.getEventData or passed to EventPolicyWizard by editPolicy. editPolicy first
 * takes a model lock, which it releases in every path. Several flags and fields are shared across
 * handlers: policyRecord, lastEventResult, doWizard and the lock handle. Each right-click or
 * context-menu key press on a pattern field builds a new popup menu of insertable attribute names,
 * values, operators, functions and logical words. In normal mode the menu's names come from the
 * last result's columns. The constructor must build its parts in its written order, because
 * listeners and resets touch fields that are created in earlier steps.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonRadioButton;
import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.IntegerContainedInRangeInputVerifier;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.NonEmptyStringInputVerifier;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.event.EventAlertPropertyInfo;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.client.event.EventScopeProvider;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.omg.CORBA.StringHolder;

/**
 * UI component to query the EventMGR for USM event information. Response is sent
 * to the EventTablePanel. Note that queries can be made for RAW, 'pre-connector' MDR
 * etc event information and can also be sent to the EventPolicyWizard to create enablement.
 * GUI includes the capability to create event search patterns, query the event server, view the
 * result status, access attributes of the status information etc.
 * 
 */
public class EventPatternPanel extends JPanel implements ActionListener, ModelLocker, EventResultProcessor {
    /**
     * Page size for paged submenus. The counter rises before the check, so page 1 gets items 1 to
     * 25. At the 26th item (26 % 26 == 0) a page numbered 26/26+1 = 2 starts and takes items 26 to
     * 51, and page 3 starts at item 52.
     */
    private static final int MENU_PER_PAGE = 26;
    /**
     * Wildcard that fillRequest sends in place of a blank first pattern when that field is
     * enabled.
     */
    private static final String DEF_PATTERN_VAL = "*"; //$NON-NLS-1$
    /**
     * Column count given to each pattern text field.
     */
    private final int PATTERN_LENGTH = 60;
    /**
     * Gap size placed between the TableLayout columns and rows of the pattern and operation
     * panels.
     */
    private final double PADDING_SPACE = 4.0;
    /**
     * Help button's normal icon; the rollover icon below replaces it while the pointer is over the
     * button.
     */
    private final Icon HELP_DEF_IMAGE = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/help_def.png",0.85); //$NON-NLS-1$
    private final Icon HELP_ROL_IMAGE = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/help_rol.png",0.85); //$NON-NLS-1$

    /**
     * Status icons that setStatusOK, setStatusWarn and setStatusError swap onto statusButton after
     * each result.
     */
    private final Icon okIcon = MenuConfigFactory.getToolBarIcon("com/ca/sam/client/images/cell_circle_green.png"); //$NON-NLS-1$
    private final Icon warnIcon = MenuConfigFactory.getToolBarIcon("com/ca/sam/client/images/cell_circle_yellow.png"); //$NON-NLS-1$
    private final Icon errorIcon = MenuConfigFactory.getToolBarIcon("com/ca/sam/client/images/cell_circle_red.png"); //$NON-NLS-1$
    
    /**
     * Prefix for the status resource keys, which are looked up with the application locale rather
     * than through getString.
     */
    private static String packageName = "com.ca.sam.client.event.console.EventPatternPanel."; //$NON-NLS-1$

    /* Pattern Panel */
    private final JCommonLabel[] patternLabels = new JCommonLabel[3];
    /**
     * Index i holds the field for pattern i+1. Field i can only be enabled when field i-1 is
     * enabled and not empty (see enablePatternFields).
     */
    private final JCommonTextField[] patternFields = new JCommonTextField[3];
    private JCommonButton clearALLButton;
    private JCommonButton fetchButton; // fetch events matching patterns
    private JCommonButton createPolicyButton; //only for normal event policies
    private JCommonButton mapEventsButton; //only for raw events
    private JCommonButton hideButton;
    private JCommonButton showButton;
    /**
     * Its tooltip is switched between helpTT and rawHelpTT by enableNormalOperators.
     */
    private final JCommonButton helpButton;
    /**
     * HTML tooltip for normal mode, built once by initHelp; rawHelpTT is the raw-mode version.
     */
    private String helpTT;
    private String rawHelpTT;

    /* Operations Panel */
    private final EventPolicyTabPanel parent;
    private final ApplicationContext context;

    /**
     * ALL and OCCURS each have their own interval field, so switching operators keeps each value.
     */
    private JCommonTextField allTimeIntervalField;
    private JCommonTextField occurTimeIntervalField;
    private final JCommonLabel labelWithinALL = new JCommonLabel(getString("within"));
    private final JCommonLabel labelSecondsALL = new JCommonLabel(getString("seconds"));
    private final JCommonLabel labelTimes = new JCommonLabel(getString("times"));
    private final JCommonLabel labelWithinOCCUR = new JCommonLabel(labelWithinALL.getText());
    private final JCommonLabel labelSecondsOCCUR = new JCommonLabel(labelSecondsALL.getText());
    private JCommonTextField frequencyField;
    /**
     * Default seconds for both interval fields; IntegerVerifier also starts from it as the last
     * accepted value.
     */
    private final String DEFAULT_TIME_INTERVAL = "30"; //$NON-NLS-1$
    private final String DEFAULT_FREQUENCY = "2"; //$NON-NLS-1$

    /* Bottom Status Panel */
    private final JCommonLabel statusLabel = new JCommonLabel(); // display message at the bottom of the screen
    /**
     * Bold version of the panel font, used for the titled borders of the pattern and operation
     * panels.
     */
    private final Font boldFont;

    /* keep track of operation type */
    private JCommonRadioButton rawRB;
    /**
     * Raw and normal are grouped in eventTypeGroup, apart from the operator radios.
     */
    private JCommonRadioButton nrmRB;

    private JCommonRadioButton allRB;
    private JCommonRadioButton anyRB;
    private JCommonRadioButton occurRB;
    /**
     * Only enabled with ALL. When checked, fillRequest sends FOLLOWEDBY instead of AND.
     */
    private JCommonCheckBox seqCB;
    private JCommonPanel operationPanel;

    private final JCommonPanel patternPanel;

    /**
     * Property info loaded once in the constructor, looked up by property name when the
     * normal-mode menu is built.
     */
    private final SortedMap<String, EventAlertPropertyInfo> USMPropertyMap;
    /**
     * Rebuilt on every normal-mode context menu, keyed by display name so the menu is sorted by
     * what the user sees.
     */
    private SortedMap<String, EventAlertPropertyInfo> displayMap;
    
    /**
     * Policy being edited. It is set by updatePatterns, or created on demand by
     * enableNormalOperators and editPolicy.
     */
    private PolicyRecord policyRecord;
    /**
     * Lock state set by getEditorLock. releaseEditorLock nulls pseudoMH after unlocking so a
     * second release does nothing.
     */
    private ModelLockManager lockMgr = null;
    private CsModelHandle pseudoMH = null;
    /**
     * Last result shown. It feeds the normal-mode column names, the map-events warning and the
     * status button details.
     */
    private EventResult lastEventResult = null;
    
    /**
     * Set to true at the start of each editPolicy run and cleared when the raw source type is
     * missing or raw validation fails.
     */
    private boolean doWizard = true;
    JToolBarButton statusButton; // server status button
    
    /**
     * create all UI componentes
     *
     * @param context for context calls
     * @param parent parent tab panel for communication
     */
    public EventPatternPanel(ApplicationContext context, EventPolicyTabPanel parent) {
        this.parent = parent;
        this.context = context;
        // Property map used by the normal-mode context menu and as the fallback name list.
        USMPropertyMap = EventManagementUtil.getUSMAlertProperties(true);
        displayMap = null; // used to get values that new'ed by menu action
        // Derived from the panel's current font, so both titled borders match it in bold.
        boldFont = getFont().deriveFont(Font.BOLD);

        // layout rows: each pattern field followed by padding
        final double[] layoutRows = new double[9];
        for (int i = 0; i < 3; i++) {
            layoutRows[i * 2] = -2.0;
            layoutRows[i * 2 + 1] = PADDING_SPACE;
        }

        // Labels go in column 1, fields in the -1.0 column 3, and the help button in column 5 of
        // the first row.
        final double[][] PATTERN_SIZES = new double[][] { {
            // cols
            15.0, -2.0, PADDING_SPACE, -1.0, PADDING_SPACE, -2.0, PADDING_SPACE}, layoutRows };
        patternPanel = new JCommonPanel();
        patternPanel.setLayout(new TableLayout(PATTERN_SIZES));

        final String patternTT = getString("PatternLabelTT");

        for (int i = 0; i < 3; i++) {
            patternFields[i] = new JCommonTextField(PATTERN_LENGTH);
            patternFields[i].setInputVerifier(new PatternNameInputVerifier());
            patternLabels[i] = new JCommonLabel(getLocalizedPatternLabel(i));
            patternLabels[i].setToolTipText(patternTT);

            // Mnemonic digits '1', '2' and '3' for i = 0, 1 and 2. Each label passes focus to its
            // field through setLabelFor.
            final char patternHotkey = Character.forDigit(i + 1, 10);

            patternLabels[i].setDisplayedMnemonic(patternHotkey);
            patternLabels[i].setLabelFor(patternFields[i]);

            // Each pattern takes an even layout row (0, 2 or 4), leaving the odd rows as padding.
            final int rowNum = i * 2;
            patternPanel.add(patternLabels[i], "1," + rowNum); //$NON-NLS-1$
            patternPanel.add(patternFields[i], "3," + rowNum); //$NON-NLS-1$

            patternFields[i].addKeyListener(new KeyAdapter() {
                /**
                 * Key listener on Pattern field
                 */
                public void keyReleased(KeyEvent e) {
                    // The keyboard context-menu key opens the popup at the field's top-left
                    // corner. Any other released key re-runs enablePatternFields, so typing into
                    // field 1 enables field 2 at once.
                    if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                        Component comp = e.getComponent();
                        Point pt = new Point(0, 0);
                        showPatternContextMenu(comp, pt);
                    } else {
                        enablePatternFields();
                    }
                }
            });

            // Only insertions re-run enablePatternFields. This covers text put into a field by
            // setText or by the menu actions, where no key is released.
            class PatternDocumentListener implements DocumentListener {
                /**
                 * Document listener on Pattern field
                 */
                public void insertUpdate(DocumentEvent e) {
                    enablePatternFields();
                }

                public void removeUpdate(DocumentEvent e) {
                    // nothing to do
                }

                public void changedUpdate(DocumentEvent e) {
                    // nothing to do
                }
            }
            patternFields[i].getDocument().addDocumentListener(new PatternDocumentListener());

            patternFields[i].addMouseListener(new MouseListener() {
                public void mouseReleased(MouseEvent e) {
                    // The popup trigger can arrive on press or on release depending on the
                    // platform, so both are checked. Consuming the event keeps a second handler
                    // from opening the menu again.
                    if (e.isPopupTrigger() && !e.isConsumed()) {
                        showPopup(e);
                    }
                }

                public void mouseClicked(MouseEvent e) {
                    // ignore this
                }

                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger() && !e.isConsumed()) {
                        showPopup(e);
                    }
                }

                public void mouseEntered(MouseEvent e) {
                    // ignore this
                }

                public void mouseExited(MouseEvent e) {
                    // ignore this
                }

                private void showPopup(MouseEvent e) {
                    e.consume();
                    final Component comp = e.getComponent();
                    final Point pt = e.getPoint();
                    showPatternContextMenu(comp, pt);
                }
            });
        }// for

        // A flat, borderless button that shows only its icons, used as the holder for the help
        // tooltip.
        helpButton = new JCommonButton();
        helpButton.setIcon(this.HELP_DEF_IMAGE);
        helpButton.setRolloverIcon(this.HELP_ROL_IMAGE);
        helpButton.setBorderPainted(false);
        helpButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        helpButton.setContentAreaFilled(false);
        patternPanel.add(helpButton, "5,0");
        // Must run before the tooltip is set, because it fills helpTT and rawHelpTT.
        initHelp();
        helpButton.setToolTipText(this.helpTT);
        patternPanel.setBorder(BorderFactory.createTitledBorder(null, getString("searchCriteria"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, boldFont));

        // Assigns operationPanel, which is used on the next line. Inside it, resetOperationalPanel
        // runs before createButtonPanel has made statusButton. That works only because
        // setEventResult(null) returns early while lastEventResult is still null.
        createOperationPanel();
        operationPanel.setBorder(BorderFactory.createTitledBorder(null, getString("additionalCriterion"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, boldFont));

        final JPanel buttonPanel = createButtonPanel();
        setLayout(new BorderLayout());
        add(patternPanel, BorderLayout.NORTH);
        add(operationPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // A blank form starts with "*" in the first pattern field.
        handleAllEmptyPatterns();
    }

    /**
     * Display current policy either for raw or normal
     *
     * @param deployed list of deployed machines
     */
    public final void displayCurrentPolicy(ArrayList<String> deployed) {
        // With no policy loaded, nothing is shown.
        if (policyRecord == null) {
            return;
        }
        String policyName = null;
        final HashMap<String, String> hMap = policyRecord.getPolicyMap();
        if (hMap != null) {
            policyName = hMap.get("PolicyName"); //$NON-NLS-1$
        }

        // hMap may be null here when the record has no policy map; EventSummaryPanel receives it
        // as is.
        final JPanel summaryPanel = new EventSummaryPanel(hMap, deployed);

        final Component parentComponent = (Component) this;
        final String title = ResourceManager.formatString(getClass(), "DisplayTitle", new Object[] {policyName}); //$NON-NLS-1$

        // The dialog offers yes, no and cancel. OK_OPTION has the same value as YES_OPTION, so
        // only "yes" leads to the print dialog.
        final int ret = JOptionPane.showConfirmDialog(parentComponent, summaryPanel, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (ret == JOptionPane.OK_OPTION) {
            final ArrayList<PrintableComponent> aList = new ArrayList<PrintableComponent>();
            // The summary panel is cast to PrintableComponent; if it did not implement that type
            // the cast would throw ClassCastException.
            aList.add((PrintableComponent)summaryPanel);
            PrintDialog.showDialog(this.parent, aList);
        }
    }

    /**
     * returns the localized pattern label text
     *
     * @param i index to display. Negative index for occurs and raw
     * @return formatted string or blank number for occurs and raw
     */
    private String getLocalizedPatternLabel(int i) {
        // A negative index gives the label with two spaces in place of the number; index i gives
        // number i+1 (i = 1 gives "2").
        String retVal;
        if (i < 0) {
            retVal = ResourceManager.formatString(EventPatternPanel.class, "PatternLabel", new Object[] {"  "}); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            retVal = ResourceManager.formatString(EventPatternPanel.class, "PatternLabel", new Object[] {new Integer(i + 1)}); //$NON-NLS-1$
        }
        return retVal;
    }

    /**
     * Show the context menu that displays the various attribute, connector and other related information
     *
     * @param comp pattern field component
     * @param pt point to display
     */
    private void showPatternContextMenu(Component comp, Point pt) {
        // A new popup is built on every request, so it always reflects the current mode, the last
        // result and the raw property list.
        JPopupMenu menu = new JPopupMenu();
        JMenu attribMenu = new JMenu(getString("attribMenu")); //$NON-NLS-1$
        JMenu functionMenu = new JMenu(getString("functionMenu")); //$NON-NLS-1$
        JMenu logicalMenu = new JMenu(getString("logicalMenu")); //$NON-NLS-1$
        JMenu valuesMenu = new JMenu(getString("valuesMenu")); //$NON-NLS-1$
        JMenu operatorMenu = new JMenu(getString("operatorMenu")); //$NON-NLS-1$
        boolean useRawProperties = false;
        int nameCount = 0;
        // The name pages always start with one page, so addItemsUnderPage below never gets an
        // empty list.
        final ArrayList<JMenu> nameMenuPages = new ArrayList<JMenu>(1);
        JMenu nameCurrentPage = new JMenu(ResourceManager.formatString(this.getClass(), "pageN", new Object[] {"1"})); //$NON-NLS-1$ //$NON-NLS-2$
        nameMenuPages.add(nameCurrentPage);

        // In normal mode the names come from the columns of the last result, or from all
        // properties in USMPropertyMap when there is no result or it has no columns.
        if (nrmRB.isSelected()) {
            Set<String> names = null;
            SortedMap<String, String> sorted = null;
            if (lastEventResult != null) {
                names = EventManagementUtil.getColNames(lastEventResult, parent, false);
            }
            if (names == null || names.size() == 0) {
                names = USMPropertyMap.keySet();
            } else {
                // The TreeMap sorts the column names and drops the three columns that are not
                // offered as attributes.
                sorted = new TreeMap<String, String>();
                for (String col : names) {
                    if (col.equals("MatchPattern") == false //$NON-NLS-1$
                            && col.equals("ClassName") == false //$NON-NLS-1$
                            && col.equals("GroupId") == false) { //$NON-NLS-1$
                        sorted.put(col, col);
                    }
                }
                names = sorted.keySet();
            }

            EventAlertPropertyInfo prop;
            // Columns unknown to USMPropertyMap get a placeholder whose name doubles as its
            // display name and which has no values. Such columns appear under names but get no
            // values submenu. Two properties with the same display name keep only the later one.
            displayMap = new TreeMap<String, EventAlertPropertyInfo>();
            for (String aName : names) {
                prop = USMPropertyMap.get(aName);
                if (prop == null) {
                    prop = new EventAlertPropertyInfo();
                    prop.name = new String(aName);
                    prop.displayName = prop.name;
                    prop.values = null;
                }
                displayMap.put(prop.displayName, prop);
            }

            names = displayMap.keySet();
            for (String name : names) {
                final EventAlertPropertyInfo usmProperty = displayMap.get(name);
                // Inserts the raw property name at the caret, replacing any selection. Extension
                // properties get the "usm-core2:" prefix in front of the name.
                Action action = new AbstractAction() {
                    String value = usmProperty.name;
                    String prefix = usmProperty.isExtension ? "usm-core2:" : ""; //$NON-NLS-1$ //$NON-NLS-2$
                    JCommonTextField patField = (JCommonTextField)comp;

                    public void actionPerformed(ActionEvent ev) {
                        patField.replaceSelection(prefix + value);
                    }
                };
                final String displayName = usmProperty.displayName;
                action.putValue(AbstractAction.NAME, displayName);
                action.putValue(AbstractAction.LONG_DESCRIPTION, displayName);
                action.putValue(AbstractAction.SHORT_DESCRIPTION, displayName);
                // Pages are counted the same way as explained at MENU_PER_PAGE; the counter runs
                // across all names in this menu.
                nameCount++;
                if ((nameCount % MENU_PER_PAGE) == 0) {
                    nameCurrentPage = new JMenu(ResourceManager.formatString(
                            this.getClass(), "pageN", new Object[] {new Integer(nameCount / MENU_PER_PAGE + 1)})); //$NON-NLS-1$ //$NON-NLS-2$
                    nameMenuPages.add(nameCurrentPage);
                }
                nameCurrentPage.add(action);

                // Only properties with a value list get their own values submenu, titled by the
                // display name.
                if (usmProperty.values != null) {
                	// Connector properties show their values through getUSMLabel, others through
                	// the property's getString. In both cases the inserted text is the
                	// untranslated value in single quotes.
                	final boolean isConnector = (usmProperty.name.equals("MdrProduct") || usmProperty.name.equals("AlertedMdrProduct")); //$NON-NLS-1$ //$NON-NLS-2$
                	int valueCount = 0;
                	final ArrayList<JMenu> valMenuPages = new ArrayList<JMenu>(1);
                	JMenu valCurrentPage = new JMenu(ResourceManager.formatString(
                        this.getClass(), "pageN", new Object[] {"1"})); //$NON-NLS-1$ //$NON-NLS-2$
                	valMenuPages.add(valCurrentPage);
                    for (String value : usmProperty.values) {
                        // The value is copied before the loop variable is overwritten with its
                        // display label, so the action still inserts the raw value.
                        final String finalValue = value;
                        action = new AbstractAction() {
                            JCommonTextField patField = (JCommonTextField)comp;

                            public void actionPerformed(ActionEvent ev) {
                                patField.replaceSelection("'" + finalValue + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        };
                        if (isConnector) {
                            value = EventManagementUtil.getUSMLabel(value);
                        } else {
                            value = usmProperty.getString(value);
                        }
                        action.putValue(AbstractAction.NAME, value);
                        action.putValue(AbstractAction.LONG_DESCRIPTION, value);
                        action.putValue(AbstractAction.SHORT_DESCRIPTION, value);
                        valueCount++;
                        if ((valueCount % MENU_PER_PAGE) == 0) {
                        	valCurrentPage = new JMenu(ResourceManager.formatString(
                                    this.getClass(), "pageN", new Object[] {new Integer(valueCount / MENU_PER_PAGE + 1)})); //$NON-NLS-1$ //$NON-NLS-2$
                        	valMenuPages.add(valCurrentPage);
                        }
                        valCurrentPage.add(action);
                    }
                    addItemsUnderPage(valuesMenu, name, valMenuPages);
                }
            }
        } else {
            // In raw mode the names come from the parent's raw property list. Names starting with
            // "AssociatedCI_" are skipped, and no prefix and no values are offered.
            final ArrayList<String> columns = parent.getRawProperties();
            if (columns != null && columns.size() > 0) {
                // Marks that raw names were found; the block near the end uses this to decide
                // whether to empty the name menu.
                useRawProperties = true;
                for (String col : columns) {
                	if (col.startsWith("AssociatedCI_") == false) {  //$NON-NLS-1$
	                    final String name = col;
	                    Action action = new AbstractAction() {
	                        String value = name;
	                        JCommonTextField patField = (JCommonTextField)comp;
	
	                        public void actionPerformed(ActionEvent ev) {
	                            patField.replaceSelection(value);
	                        }
	                    };
	                    action.putValue(AbstractAction.NAME, name);
	                    action.putValue(AbstractAction.LONG_DESCRIPTION, name);
	                    action.putValue(AbstractAction.SHORT_DESCRIPTION, name);
	                    nameCount++;
	                    if ((nameCount % MENU_PER_PAGE) == 0) {
	                        nameCurrentPage = new JMenu(ResourceManager.formatString(
	                                this.getClass(), "pageN", new Object[] {new Integer(nameCount / MENU_PER_PAGE + 1)})); //$NON-NLS-1$ //$NON-NLS-2$
	                        nameMenuPages.add(nameCurrentPage);
	                    }
	                    nameCurrentPage.add(action);
                	}
                }
            }
        }

        for (String value : new String[] {"matches", "not", "parse"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Action action = new AbstractAction() {
                JCommonTextField patField = (JCommonTextField)comp;

                public void actionPerformed(ActionEvent ev) {
                	String addedText = ""; //$NON-NLS-1$
                	int selStart = -1;
                	int selEnd = -1;
                	// Inserts a template and selects the "<attribute>" placeholder so typing
                	// replaces it. In an empty field the text becomes "matches ( <attribute>,
                	// <value> )", lastIndexOf returns 10 and the selection covers 10 to 21.
                	if (value.equals("matches")) { //$NON-NLS-1$
                		addedText = " ( <attribute>, <value> )"; //$NON-NLS-1$
                		patField.replaceSelection(value + addedText);
                		selStart = patField.getText().lastIndexOf("<attribute>"); //$NON-NLS-1$
                		selEnd = selStart + "<attribute>".length(); //$NON-NLS-1$
                	} else if (value.equals("not")) { //$NON-NLS-1$
                		// Puts the caret just inside the parentheses. In an empty field "not ( )"
                		// leaves the caret at 7, and 7 - 2 = 5 is right after "(".
                		addedText = " ( )"; //$NON-NLS-1$
                		patField.replaceSelection(value + addedText);
                		selStart = selEnd = patField.getCaretPosition() - 2;
                	} else if (value.equals("parse")) { //$NON-NLS-1$
                		// The inserted text is 19 characters long, and stepping back 10 from the
                		// caret lands just after "fn:Parse(". The first argument can then be typed
                		// there.
                		addedText = "(  ,'(.*)')"; //$NON-NLS-1$
                		patField.replaceSelection("fn:Parse" + addedText); //$NON-NLS-1$
                		selStart = selEnd = patField.getCaretPosition() - 10;
                	}
                	// A selection is only applied when a position above zero was computed; a start
                	// of 0 or -1 leaves the caret where replaceSelection put it.
                	if (selStart > 0) {
                		patField.setSelectionStart(selStart);
                		patField.setSelectionEnd(selEnd);
                	}
                }
            };
            String name = getString(value);
            action.putValue(AbstractAction.NAME, name);
            action.putValue(AbstractAction.LONG_DESCRIPTION, name);
            action.putValue(AbstractAction.SHORT_DESCRIPTION, name);
            functionMenu.add(action);
        }

        for (String value : new String[] {"and", "or"}) { //$NON-NLS-1$ //$NON-NLS-2$
            Action action = new AbstractAction() {
                JCommonTextField patField = (JCommonTextField)comp;

                public void actionPerformed(ActionEvent ev) {
                    // Logical words are inserted with a space on each side so they separate the
                    // surrounding terms.
                    patField.replaceSelection(" " + value + " "); //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            String name = getString(value);
            action.putValue(AbstractAction.NAME, name);
            action.putValue(AbstractAction.LONG_DESCRIPTION, name);
            action.putValue(AbstractAction.SHORT_DESCRIPTION, name);
            logicalMenu.add(action);
        }

        // The two arrays are parallel: the symbol is the menu text and the entry at the same index
        // is the key for its localized tooltip.
        final String[] ops = new String[] {"=", "<", ">", "<=", ">=", "!="}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        final String[] opsTT = new String[] {"equals", "lessthan", "greaterthan", "lessorequal", "greaterorequal", "notequals"};  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        for (int i = 0; i < ops.length; i++) {
            final String value = ops[i];
            final Action action = new AbstractAction() {
                JCommonTextField patField = (JCommonTextField)comp;

                public void actionPerformed(ActionEvent ev) {
                    patField.replaceSelection(value);
                }
            };
            final String name = value;
            action.putValue(AbstractAction.NAME, name);
            final String tooltip = getString(opsTT[i]);
            action.putValue(AbstractAction.LONG_DESCRIPTION, tooltip);
            action.putValue(AbstractAction.SHORT_DESCRIPTION, tooltip);
            operatorMenu.add(action);
        }

        /* Now attach nameMenu and others as submenu under attrigMenu */
        JMenu nameMenu = addItemsUnderPage(attribMenu, getString("nameMenu"), nameMenuPages); //$NON-NLS-1$
        // The values and operator menus sit next to the name menu under the attribute menu.
        attribMenu.add(valuesMenu);
        attribMenu.add(operatorMenu);

        /* Finally add to menu group */
        menu.add(attribMenu);
        menu.add(functionMenu);
        menu.add(logicalMenu);

        // In raw mode the values menu is always disabled and emptied. The name menu is too when no
        // raw properties were found. nameMenu cannot be null here because at least one page always
        // exists.
        if(nrmRB.isSelected() == false) {
            if (useRawProperties == false) {
                nameMenu.setEnabled(false);
                nameMenu.removeAll();
            }
            valuesMenu.setEnabled(false);
            valuesMenu.removeAll();
        }
        // pt is relative to comp: the mouse point for clicks, or (0,0) for the menu key.
        menu.show(comp, pt.x, pt.y);
    }

    /**
     * general non-recursive way to group menu items into various sub pages
     * @param parentMenu menu to hold the submenus
     * @param parentName name to display (for grouping)
     * @param menuPages array of actual pages
     * @return the submenu to display
     */
    private JMenu addItemsUnderPage(JMenu parentMenu, String parentName, ArrayList<JMenu> menuPages) {
        // With one page, the page itself is renamed to parentName and attached, avoiding a lone
        // "page 1" level. With several pages, a new menu named parentName holds them all. An empty
        // list attaches nothing and returns null.
        JMenu nameMenu = null;
        if (menuPages.size() == 1) {
            nameMenu = menuPages.get(0);
            nameMenu.setText(parentName);
            parentMenu.add(nameMenu);
        } else if (menuPages.size() > 1) {
            nameMenu = new JMenu(parentName);
            for (JMenu menuPage : menuPages) {
                nameMenu.add(menuPage);
            }
            parentMenu.add(nameMenu);
        }
        return nameMenu;
    }
    
    /**
     * enable or disable based on entered values
     */
    private void enablePatternFields() {
        // Each later field is enabled only if the field before it has text and is enabled. For
        // example, field 1 holding "a" with field 2 empty enables field 2 and disables field 3.
        // Length is tested untrimmed, so a single space also counts.
        for (int i = 1; i < 3; i++) {
            if (patternFields[i - 1].getText().length() > 0 && patternFields[i - 1].isEnabled()) {
                patternFields[i].setEnabled(true);
            } else {
                patternFields[i].setEnabled(false);
            }
        }
        
        // OCCURS and raw mode use only the first pattern, so fields 2 and 3 are disabled whatever
        // they contain.
        if (occurRB.isSelected() || rawRB.isSelected()) {
            for (int i = 1; i < 3; i++) {
                patternFields[i].setEnabled(false);
            }
        }
        // The interval, frequency and sequence controls follow the selected operator.
        seqCB.setEnabled(allRB.isSelected());
        allTimeIntervalField.setEnabled(allRB.isSelected());
        occurTimeIntervalField.setEnabled(occurRB.isSelected());
        frequencyField.setEnabled(occurRB.isSelected());

        // Disabled fields get the label with no number; ANY numbers every field as 1; ALL numbers
        // them 1, 2 and 3.
        if (occurRB.isSelected() || rawRB.isSelected()) {
            for (int i = 1; i < 3; i++) {
                patternLabels[i].setText(getLocalizedPatternLabel(-1));
            }
        } else if (anyRB.isSelected()) {
            displayPatternLabelsAs1();
        } else { // ALL selected
            for (int i = 1; i < 3; i++) {
                patternLabels[i].setText(getLocalizedPatternLabel(i));
            }
        }
    }

    /**
     * enable or deabled raw/normal option (used not select normal after raw has been pressed)
     * @param bEnable enable/disable
     */
    private void enablePolicyTypeRB(boolean bEnable) {
        // Used by updatePatterns, which enables both radios around a click and can leave them
        // disabled to hold a loaded raw policy in raw mode.
        rawRB.setEnabled(bEnable);
        nrmRB.setEnabled(bEnable);
    }

    /**
     * Labels fields 2 and 3 with the same number as field 1.
     */
    private void displayPatternLabelsAs1() {
        for (int i = 1; i < 3; i++) {
            patternLabels[i].setText(getLocalizedPatternLabel(0));
        }
    }

    /**
     * create a series of panels that allow user input
     */
    private void createOperationPanel() {
        // Groups ALL, ANY and OCCURS; the raw/normal radios use a separate group further down.
        final ButtonGroup radioGroup = new ButtonGroup();

        rawRB = new JCommonRadioButton(getString("rawEvents"));
        rawRB.setMnemonic(getHotKey("rawEvents"));
        rawRB.setToolTipText(getString("rawEventsTT"));
        rawRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The ANY click comes first because it runs enablePatternFields, which re-enables
                // some controls. enableNormalOperators(false) then disables them again. After that
                // the map button replaces the policy button, the current result is cleared, and
                // the parent is told about raw mode.
                anyRB.doClick();
                enableNormalOperators(false);
                mapEventsButton.setVisible(true);
                createPolicyButton.setVisible(false);
                setEventResult(null);
                parent.setSourceType(true);
                parent.selectSource();
            }
        });

        nrmRB = new JCommonRadioButton(getString("normalEvents"));
        nrmRB.setMnemonic(getHotKey("normalEvents"));
        nrmRB.setToolTipText(getString("normalEventsTT"));
        // Normal mode is selected when the panel is created.
        nrmRB.setSelected(true);
        nrmRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Operators are turned back on and the field states recomputed, then the buttons
                // and result are swapped back to normal mode.
                enableNormalOperators(true);
                enablePatternFields();
                mapEventsButton.setVisible(false);
                createPolicyButton.setVisible(true);
                setEventResult(null);
                parent.setSourceType(false);
            }
        });
        final ButtonGroup eventTypeGroup = new ButtonGroup();
        eventTypeGroup.add(rawRB);
        eventTypeGroup.add(nrmRB);
     
        allRB = new JCommonRadioButton(getString("ALL"));
        allRB.setMnemonic(getHotKey("ALL"));
        radioGroup.add(allRB);
        allRB.setToolTipText(getString("ALLTT"));

        seqCB = new JCommonCheckBox(getString("sequence")); //$NON-NLS-1$
        seqCB.setMnemonic(getHotKey("sequence")); //$NON-NLS-1$
        seqCB.setToolTipText(getString("sequenceTT")); //$NON-NLS-1$

        anyRB = new JCommonRadioButton(getString("ANY")); //$NON-NLS-1$
        anyRB.setMnemonic(getHotKey("ANY")); //$NON-NLS-1$
        radioGroup.add(anyRB);
        anyRB.setToolTipText(getString("ANYTT")); //$NON-NLS-1$

        occurRB = new JCommonRadioButton(getString("OCCURS")); //$NON-NLS-1$
        occurRB.setMnemonic(getHotKey("OCCURS")); //$NON-NLS-1$
        radioGroup.add(occurRB);
        occurRB.setToolTipText(getString("OCCURSTT")); //$NON-NLS-1$

        String resString = getString("timeInterval");
        // Each numeric field is made twice its preferred width, all at the same height.
        allTimeIntervalField = new JCommonTextField(DEFAULT_TIME_INTERVAL, 0);
        // Intervals must be whole seconds from 1 to 32000000; frequency, set below, must be from 2
        // to 1000.
        allTimeIntervalField.setInputVerifier(new IntegerVerifier(DEFAULT_TIME_INTERVAL, 1, 32000000, resString));
        Dimension d = allTimeIntervalField.getPreferredSize();
        int width = 2 * d.width;
        final int height = d.height;
        allTimeIntervalField.setPreferredSize(new Dimension(width, height));

        occurTimeIntervalField = new JCommonTextField(DEFAULT_TIME_INTERVAL, 0);
        occurTimeIntervalField.setInputVerifier(new IntegerVerifier(DEFAULT_TIME_INTERVAL, 1, 32000000, resString));
        d = occurTimeIntervalField.getPreferredSize();
        width = 2 * d.width;
        occurTimeIntervalField.setPreferredSize(new Dimension(width, height));

        resString = getString("frequency");
        frequencyField = new JCommonTextField(DEFAULT_FREQUENCY, 0);
        frequencyField.setInputVerifier(new IntegerVerifier(DEFAULT_FREQUENCY, 2, 1000, resString));
        d = frequencyField.getPreferredSize();
        width = 2 * d.width;
        frequencyField.setPreferredSize(new Dimension(width, height));

        final Box rawBox = Box.createHorizontalBox();
        rawBox.add(rawRB);
       
        final Box nrmBox = Box.createHorizontalBox();
        nrmBox.add(nrmRB);

        final Box allBox = Box.createHorizontalBox();
        allBox.add(Box.createHorizontalStrut(10));
        allBox.add(allRB);
        allBox.add(labelWithinALL);
        allBox.add(Box.createHorizontalStrut(2));
        allBox.add(allTimeIntervalField);
        allBox.add(Box.createHorizontalStrut(2));
        allBox.add(labelSecondsALL);

        final Box seqBox = Box.createHorizontalBox();
        seqBox.add(Box.createHorizontalStrut(40));
        seqBox.add(seqCB);

        final Box anyBox = Box.createHorizontalBox();
        anyBox.add(anyRB);

        final Box occBox = Box.createHorizontalBox();
        occBox.add(occurRB);
        occBox.add(Box.createHorizontalStrut(2));
        occBox.add(frequencyField);
        occBox.add(Box.createHorizontalStrut(2));
        occBox.add(labelTimes);
        occBox.add(Box.createHorizontalStrut(2));
        occBox.add(labelWithinOCCUR);
        occBox.add(Box.createHorizontalStrut(2));
        occBox.add(occurTimeIntervalField);
        occBox.add(Box.createHorizontalStrut(2));
        occBox.add(labelSecondsOCCUR);

        // The three operator radios share one listener, since any change has to recompute field
        // states and labels.
        final ActionListener radioButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enablePatternFields();
            }
        };
        allRB.addActionListener(radioButtonListener);
        anyRB.addActionListener(radioButtonListener);
        occurRB.addActionListener(radioButtonListener);

        // Runs before operationPanel is built; it only touches the controls made above, plus
        // helpButton and policyRecord.
        resetOperationalPanel();

        // Column 1 holds raw/normal, column 3 a vertical separator spanning rows 0 to 2, column 5
        // ANY and OCCURS, and column 7 ALL and sequence.
        final double[][] OPERATION_SIZES = new double[][] { {
                // cols
                15.0, -2.0, PADDING_SPACE, -2.0, PADDING_SPACE, -2.0, PADDING_SPACE,
                -2.0, -1.0 }, // rows
                { -2.0, 2.0, -2.0} };
        operationPanel = new JCommonPanel(new TableLayout(OPERATION_SIZES));
        operationPanel.add(rawBox, ("1,0")); //$NON-NLS-1$
        operationPanel.add(nrmBox, ("1,2")); //$NON-NLS-1$
        operationPanel.add(new JSeparator(SwingConstants.VERTICAL), ("3,0,3,2")); //$NON-NLS-1$ 
        operationPanel.add(anyBox, ("5,0")); //$NON-NLS-1$

        operationPanel.add(occBox, ("5,2")); //$NON-NLS-1$
        operationPanel.add(allBox, ("7,0")); //$NON-NLS-1$
        operationPanel.add(seqBox, ("7,2")); //$NON-NLS-1$
    }

    /**
     * setup the pattern help tool tip
     */
    private void initHelp() {
        // Builds two HTML tooltips, one per mode. Each has a title header, then an examples table
        // and a footnotes table filled from numbered resource keys.
        StringBuffer sb = new StringBuffer(100);
        sb.append("<html><table border=0>");
        sb.append("<th colspan=2 align=center>" + getString("helpButtonTitle") + "</th>");
        sb = helpExamples(sb, "helpPattern", "helpMeaning");
        sb = helpFootnotes(sb, "footnote", "footnoteMean");
        this.helpTT = sb.toString();

        sb = new StringBuffer(100);
        sb.append("<html><table border=0>");
        sb.append("<th colspan=2 align=center>" + getString("rawHelpButtonTitle") + "</th>");
        sb = helpExamples(sb, "rawHelpPattern", "rawHelpMeaning");
        sb = helpFootnotes(sb, "rawFootnote", "rawFootnoteMean");
        this.rawHelpTT = sb.toString();
    }

    /**
     * Reads key1+1, key1+2 and so on and stops at the first index whose lookup returns the key
     * itself. With helpPattern1 to helpPattern3 defined, three rows are added. Each row pairs
     * key1+n with key2+n.
     */
    private StringBuffer helpExamples(StringBuffer sb, String key1, String key2) {
        int index = 1;
        String testKey = key1 + index;
        while (false == EventManagementUtil.getString(this.getClass(), testKey).equals(testKey)) {
            sb.append("<tr><td align=right width=200><b>" + getString(testKey) + "</b></td><td align=left  width=200>" + getString(key2 + index)
                    + "</td></tr>");
            index++;
            testKey = key1 + index;
        }
        sb.append("</table>");
        return sb;
    }

    /**
     * Same numbered-key loop as helpExamples, but in a separate table without fixed column widths.
     */
    private StringBuffer helpFootnotes(StringBuffer sb, String key1, String key2) {
        int index;
        String testKey;
        sb.append("<table border=0>");
        sb.append("<th colspan=2 align=left></th>");
        index = 1;
        testKey = key1 + index;
        while (false == EventManagementUtil.getString(this.getClass(), testKey).equals(testKey)) {
            sb.append("<tr><td align=right><b>" + getString(testKey) + "</b></td><td align=left>" + getString(key2 + index) + "</td></tr>");
            index++;
            testKey = key1 + index;
        }
        sb.append("</table>");
        return sb;
    }

    /**
     * enable or disable all the operator while in RAW event mode
     * @param enabled true to enable and false to disable
     */
    private void enableNormalOperators(boolean enabled) {
        // Switches every operator control and its labels together. Raw mode disables them all,
        // leaving ANY as the operator chosen before the call.
        anyRB.setEnabled(enabled);
        allRB.setEnabled(enabled);
        occurRB.setEnabled(enabled);

        allTimeIntervalField.setEnabled(enabled);
        occurTimeIntervalField.setEnabled(enabled);
        frequencyField.setEnabled(enabled);
        seqCB.setEnabled(enabled);

        labelSecondsALL.setEnabled(enabled);
        labelSecondsOCCUR.setEnabled(enabled);
        labelTimes.setEnabled(enabled);
        labelWithinALL.setEnabled(enabled);
        labelWithinOCCUR.setEnabled(enabled);

        // Created on demand so the actionname_1 update below has a record to write to.
        if (policyRecord == null) {
            policyRecord = new PolicyRecord();
        }
        final HashMap<String, String> hMap = policyRecord.getPolicyMap();
        String useHelp;
        // Going back to normal only clears actionname_1 for a policy without a name, so a loaded
        // named policy keeps its action.
        if (enabled) {
            // switch back to normal. Clear wizard value from action names
            String name = null;
           
            name = hMap.get("PolicyName");
            if (name == null) name = "";
            if (name.trim().length() < 1) {
                policyRecord.putValue("actionname_1", "");
            }
            useHelp = helpTT;
        } else {
            // Raw mode sets actionname_1 to normalizeEvent unless it already holds one of the two
            // raw actions, so a loaded filterRawEvent policy keeps it.
            final String tmpStr = emptyForNull(hMap.get("actionname_1"));
            if (tmpStr.equalsIgnoreCase("normalizeEvent") == false && tmpStr.equalsIgnoreCase("filterRawEvent") == false) {
                policyRecord.putValue("actionname_1", "normalizeEvent");
            }
            useHelp = rawHelpTT;
        }
        helpButton.setToolTipText(useHelp);
    }

    /**
     * reset all values in the operators
     */
    private void resetOperationalPanel() {
        // Operators are enabled first, so the ANY click can take effect and run
        // enablePatternFields. Then the defaults are restored and any shown result is cleared.
        enableNormalOperators(true);
        enablePatternFields();
        anyRB.doClick();

        allTimeIntervalField.setText(DEFAULT_TIME_INTERVAL);
        occurTimeIntervalField.setText(DEFAULT_TIME_INTERVAL);
        frequencyField.setText("2"); //$NON-NLS-1$
        seqCB.setSelected(false);
        setEventResult(null);
    }

    /**
     * All buttons send their events to this panel's actionPerformed, which tells them apart by
     * source.
     */
    private JPanel createButtonPanel() {
        String label = getString("FetchEvents");
        int hotkey = getHotKey("FetchEvents");
        String tooltip = getString("FetchEventsTT");
        fetchButton = new JCommonButton(label);
        fetchButton.setMnemonic(hotkey);
        fetchButton.setToolTipText(tooltip);
        fetchButton.addActionListener(this);

        label = StandardLabels.CLEAR_ALL;
        hotkey = StandardLabels.CLEAR_ALL_HOTKEY;
        tooltip = getString("clearAllTT");
        clearALLButton = new JCommonButton(label);
        clearALLButton.setMnemonic(hotkey);
        clearALLButton.setToolTipText(tooltip);
        clearALLButton.addActionListener(this);
        clearALLButton.setEnabled(true);
        //Use maximum size label for both edit and map to prevent sizes from changing
        Dimension mapDim = null;
        Dimension policyDim = null;
        
        label = getString("EditPolicy");
        hotkey = getHotKey("CreatePolicy");
        tooltip = getString("CreatePolicyTT");
        createPolicyButton = new JCommonButton(label);
        createPolicyButton.setMnemonic(hotkey);
        createPolicyButton.setToolTipText(tooltip);
        createPolicyButton.addActionListener(this);
        createPolicyButton.setEnabled(true);
        Dimension policyDim2 = createPolicyButton.getPreferredSize();
        createPolicyButton.setText(getString("CreatePolicy"));
        Dimension policyDim1 = createPolicyButton.getPreferredSize();
        policyDim = policyDim1.width > policyDim2.width ? policyDim1 : policyDim2;

        label = getString("MapEditEvents");
        tooltip = getString("MapEventsTT");
        mapEventsButton = new JCommonButton(label);
        mapEventsButton.setMnemonic(hotkey);
        mapEventsButton.setToolTipText(tooltip);
        mapEventsButton.addActionListener(this);
        mapEventsButton.setEnabled(true);
        // Hidden at start because normal mode is selected; the raw radio swaps it with
        // createPolicyButton.
        mapEventsButton.setVisible(false);
        Dimension mapDim2 = mapEventsButton.getPreferredSize();
        mapEventsButton.setText(getString("MapEvents"));
        Dimension mapDim1 = mapEventsButton.getPreferredSize();
        mapDim = mapDim1.width > mapDim2.width ? mapDim1 : mapDim2;
        if (mapDim.width > policyDim.width) {
        	createPolicyButton.setPreferredSize(mapDim);
        	mapEventsButton.setPreferredSize(mapDim);
        } else {
        	createPolicyButton.setPreferredSize(policyDim);
        	mapEventsButton.setPreferredSize(policyDim);
        }

        label = getString("hide");
        hotkey = getHotKey("hide");
        tooltip = getString("hideTT");
        hideButton = new JCommonButton(label);
        hideButton.setMnemonic(hotkey);
        hideButton.setToolTipText(tooltip);
        hideButton.addActionListener(this);
        hideButton.setEnabled(true);

        label = getString("show");
        hotkey = getHotKey("show");
        tooltip = getString("showTT");
        showButton = new JCommonButton(label);
        showButton.setMnemonic(hotkey);
        showButton.setToolTipText(tooltip);
        showButton.addActionListener(this);
        // Only one of hide/show is visible at a time; actionPerformed swaps them.
        showButton.setVisible(false);
        
        // The status button sits in a non-floating toolbar, padded by 6x5 fillers on both sides.
        JPanel serverStatusPanel = new JPanel();
        JToolBar serverStatusToolBar = new JToolBar();
        serverStatusPanel.setLayout(new BoxLayout(serverStatusPanel,BoxLayout.Y_AXIS));
        serverStatusToolBar.setFloatable(false);
        Dimension f = new Dimension(6, 5);
        serverStatusToolBar.add(new Box.Filler(f, f, f));
        statusButton = new JToolBarButton(
                ResourceManager.getString(EventPatternPanel.packageName + "StatusOK", LocaleManager.getApplicationLocale()), okIcon); //$NON-NLS-1$
        statusButton.setToolTipText(ResourceManager.getString(EventPatternPanel.packageName + "StatusOK", LocaleManager.getApplicationLocale())); //$NON-NLS-1$
        serverStatusToolBar.add(statusButton);
        statusButton.addActionListener(this);
        serverStatusToolBar.add(new Box.Filler(f, f, f));
        serverStatusPanel.add(serverStatusToolBar);
        serverStatusPanel.setAlignmentY((float)0.5);

        final Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(serverStatusPanel);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(fetchButton);
        buttonBox.add(Box.createHorizontalStrut(3));
        buttonBox.add(createPolicyButton);
        buttonBox.add(mapEventsButton);
        buttonBox.add(Box.createHorizontalStrut(15));
        buttonBox.add(clearALLButton);
        buttonBox.add(Box.createHorizontalStrut(15));
        final Box hideBox = Box.createHorizontalBox();
        hideBox.add(Box.createHorizontalGlue());
        hideBox.add(hideButton);
        hideBox.add(showButton);

        // Status label on the left, action buttons in the centre, hide/show on the right, with a
        // 5-pixel empty border.
        final JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        bottomPanel.add(statusLabel, BorderLayout.WEST);
        bottomPanel.add(buttonBox, BorderLayout.CENTER);
        bottomPanel.add(hideBox, BorderLayout.EAST);

        return bottomPanel;
    }

    /**
     * verify the pattern that is entered in the pattern field
     */
    private static class PatternNameInputVerifier extends NonEmptyStringInputVerifier {
        PatternNameInputVerifier() {
            super(ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn")); //$NON-NLS-1$
        }

        /** Always accepts the pattern */
        protected String verifyText(String text) throws Throwable {
            if (super.verifyText(text) == null) {
            }
            return null;
        }

        /**
         * Class given to the superclass for its error lookups.
         */
        protected Class<EventPatternPanel> getErrorClass() {
            return EventPatternPanel.class;
        }
    }

    /**
     * verify the value of a numeric field
     */
    private static class IntegerVerifier extends IntegerContainedInRangeInputVerifier {
        /**
         * Last accepted value; it starts at the default and is written back into the field when an
         * entry fails.
         */
        Integer currentValue;

        IntegerVerifier(String defVal, Integer startVal, Integer endVal, String fieldTitle) {
            super(startVal.intValue(), endVal.intValue());
            this.currentValue = new Integer(defVal);
            setFieldTitle(fieldTitle);
        }

        /**
         * Returns null for a valid entry. Text that does not parse as an integer, or lies outside
         * lowerBound..upperBound, returns the error message. For frequency (2..1000), "0" and
         * "abc" both fail.
         */
        protected String verifyText(String text) {
            String errMsg = null;
            int intVal = lowerBound; // pass test as default
            boolean decodeProblem = false;

            try {
                final Integer value = Integer.valueOf(text);
                intVal = value.intValue();
            } catch (Exception e) {
                decodeProblem = true;
            }
            if (decodeProblem || intVal > upperBound || intVal < lowerBound) {
                errMsg = getErrorMsg();
            }
            return errMsg;
        }

        /*
         * Override the shouldYieldFocus() method to reset text with correct value
         * (non-Javadoc)
         * @see javax.swing.InputVerifier#shouldYieldFocus(javax.swing.JComponent)
         */
        public boolean shouldYieldFocus(JComponent input) {
            // On success the parsed value becomes the new fallback. On failure the last good value
            // is written back and false keeps focus in the field. For example, "30" then typing
            // "0" leaves the caret in the field showing "30".
            final boolean retVal = verify(input);
            if (retVal) {
                currentValue = Integer.valueOf(((JCommonTextField)input).getText());
            } else {
                ((JCommonTextField)input).setText(Integer.toString(currentValue.intValue()));
            }
            return retVal;
        }
    }

    /**
     * Returns true if all pre-required fields have been populated
     * @return true if all pre-required fields have been populated
     */
    private boolean isRequiredFilled() {
        // A query needs either a non-blank first pattern or a scope (at least one connector or a
        // filled time range). ALL also needs a second pattern. Since the first field normally
        // starts as "*", the first check fails mainly when the user blanks it.
        final boolean patternFilled = patternFields[0].getText().trim().length() > 0;
        boolean scopeFilled = false;
        String required_message = null;
        String required_title = null;

        if (parent instanceof EventScopeProvider) {
            List<EventConnectorRecord> connList = parent.getConnectorRecordList();
            TimeRangeHolder trh = parent.getTimeRangeHolder();
            // Either a connector or a time range counts as a scope; connectors alone are enough.
            if (connList.size() > 0 || trh.isFilled()) {
                scopeFilled = true;
            }
        }

        if (scopeFilled == false && patternFilled == false) {
            required_message = getString("requiredMessage");
            required_title = getString("requiredTitle");
        } else if (allRB.isSelected()) {
            if (patternFields[1].getText().trim().length() < 1) {
                required_message = getString("ALLneedTwoPattern");
                required_title = getString("requiredTitle");
            }
        }

        if (required_message != null) {
            WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this), required_message, required_title, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Display Event Status and results. Needed by Normal polices and not raw
     * @param eventResult result to display, or null to clear
     */
    protected final void setEventResult(final EventResult eventResult) {
        // Clearing only acts when a result is held, so repeated clears do not clear the table or
        // reset the status again.
        if (eventResult == null) {
            if (lastEventResult != null) {
                lastEventResult = null;
                parent.clearTableRows();
                setStatusOK();
            }

            return;
        }

        lastEventResult = eventResult;
        // The error dialog is shown before the status icon is updated from the result's error
        // code.
        EventManagementUtil.showErrorDialog(eventResult, null, false, null, 0);

        switch (eventResult.errorCode) {
        case SUCCESS:
            setStatusOK();
            break;
        case PARTIAL_SUCCESS:
        case WARNING:
        case INFORMATION:
            // Warning-like and error codes pass one less than the length of
            // EventManagementUtil.lastErrMsgs into the status tooltip.
            setStatusWarn(EventManagementUtil.lastErrMsgs.length-1);
            break;
        default:
            setStatusError(EventManagementUtil.lastErrMsgs.length-1);
            break;
        }
    }

    /**
     * handle button actions
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == fetchButton) {
            // The request is sent only after the required-field check passes. The table is cleared
            // and progress shown first, and the returned id is stored in EventTablePanel.reqID.
            if (isRequiredFilled()) {
                final EventRequest eventRequest = getEventRequest();
                if (null != eventRequest) {
                    parent.clearTableRows();
                    parent.showProgressBar(true);
                    /* get the events */
                    EventTablePanel.reqID = EventManagementUtil.getEventData(eventRequest, "event/getEvents", parent);
                }
            }
        } else if (e.getSource() == mapEventsButton) {
            boolean test = false;
            // With no loaded events the user must confirm. Confirming sets test, so editPolicy
            // asks the server to check the raw pattern before the wizard opens.
            if (lastEventResult == null || lastEventResult.getEventRecords().size() == 0) {
                String title = getString("WarningTitle");
                String message = getString("WarningMessage");
                int ret = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (ret != JOptionPane.OK_OPTION) {
                    return;
                }
                test = true;
            }
            editPolicy(true, test);
        } else if (e.getSource() == createPolicyButton) {
            editPolicy(false, false);
        } else if (e.getSource() == clearALLButton) {
            parent.clearPolicyTab();
        } else if (e.getSource() == hideButton) {
            // Hiding drops the operation panel at once and the pattern panel after the delay;
            // showing brings the pattern panel at once and the operation panel after the delay.
            // Focus moves to whichever of hide/show is now visible.
            hideButton.setVisible(false);
            operationPanel.setVisible(false);
            delayHide(patternPanel, false);
            showButton.setVisible(true);
            showButton.requestFocusInWindow();
        } else if (e.getSource() == showButton) {
            showButton.setVisible(false);
            patternPanel.setVisible(true);
            delayHide(operationPanel, true);
            hideButton.setVisible(true);
            hideButton.requestFocusInWindow();
        } else if (e.getSource() == statusButton) {
            // Shows details of the last result, owned by the parent when it is a Component.
            EventManagementUtil.resultSuccess(lastEventResult, (parent instanceof Component) ? (Component)parent : this);
        }
    }

    /* Edit the current policy and send it to the Wizard.... */
    private void editPolicy(boolean raw, boolean test) {
        // Nothing happens without the lock. Once taken, the finally block releases it whether the
        // wizard opens, is skipped or throws.
        if (getEditorLock()) {
            try {
                // A record made here for a raw mapping starts with the normalizeEvent action.
                if (policyRecord == null) {
                    policyRecord = new PolicyRecord();
                    if (raw) {
                        policyRecord.putValue("actionname_1", "normalizeEvent");
                    }
                }
                final EventRequest eventRequest = getEventRequest();
                if (null != eventRequest) {
                    if (EventUtil.modDebugOn()) {
                        EventUtil.log("Send to wizard : ");
                        EventUtil.log(policyRecord.toString());
                    }
                    
                    // Reset before the raw checks, which may clear it.
                    doWizard = true;

                    if (raw) {
                        if (test) { // no result returned so check raw events
                            // This panel is the result processor, so processEventResult may clear
                            // doWizard; the flag is read below.
                            EventManagementUtil.testRawQuery(this, eventRequest, this);
                        }
                        // Raw policies need a source type from the parent. Without one an error is
                        // shown and the wizard is skipped; otherwise it is stored as "sourcetype"
                        // in the record.
                        final String conntype = parent.getSourceType();
                        if (conntype == null || conntype.trim().length() == 0) {
                            String msg = getString("MissingConnType");
                            String title = getString("MissingConnTypeTitle");
                            WindowUtils.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                            doWizard = false;
                        } else {
                            policyRecord.putValue("sourcetype", conntype);
                        }
                    }
                    if (doWizard) {
                        // The wizard receives the request, the shared policy record and the last
                        // result, which is null if none is held.
                        EventPolicyWizard epw = new EventPolicyWizard(context, this, eventRequest, policyRecord, lastEventResult);
                        epw.createEventPolicy();
                    }
                }
            } catch (final ContextException e) {
                // ignore
            } finally {
                releaseEditorLock();
            }
        }
    }

    /**
     * Handles the result of a raw pattern validation request
     */
    public void processEventResult(EventResult eventResult) {
        // Only raw pattern validation results are handled. SUCCESS and WARNING pass. Any other
        // code shows the message with "<" replaced by "&lt" and stops the wizard.
        if ("event/validateRawPattern".equals(eventResult.resultFor)) { //$NON-NLS-1$
            if (eventResult.errorCode != EventUtil.ERROR_CODES.SUCCESS && eventResult.errorCode != EventUtil.ERROR_CODES.WARNING) {
                String title = getString("ValidateFailed");
                String msg = eventResult.errorMessage;
                if (msg != null) {
                    msg = msg.replaceAll("<", "&lt");
                }
                WindowUtils.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
                doWizard = false;
            }
        }
    }
    
    /**
     * Get lock before editing event mangement
     *
     * @return true if lock is obtained; otherwise, return false
     */
    private boolean getEditorLock() {
        // The lock target is a pseudo model handle for the current domain. It is assigned before
        // the try, so releaseEditorLock can find it.
        pseudoMH = new CsModelHandle(getDomainID(), CsModelHandle.PSEUDO_MODEL_EVENT_MANAGEMENT);
        try {
            // The lock manager is fetched from the context on every call and kept for
            // releaseEditorLock.
            lockMgr = (ModelLockManager)ContextFactory.getContextObject("com.rendato.web.ModelLockManager", "global", context); //$NON-NLS-1$ //$NON-NLS-2$
            final StringHolder errorText = new StringHolder();

            String msg = null;
            /* Get current locks before calling lockModel */
            Map<String, String> lockMap = lockMgr.getLocks(pseudoMH, this);
            // If locking fails, the manager's error text becomes the message. If locking succeeds
            // but the earlier map held entries, this panel's lock is released again and each entry
            // is formatted with lock_user inside open_edits. A null message means the lock is
            // held.
            if (false == lockMgr.lockModel(pseudoMH, this, this, errorText, false)) {
                /* No model may be open and something is wrong */
                msg = errorText.value.length() > 0 ? errorText.value : ""; //$NON-NLS-1$
            } else if (lockMap.size() > 0) {
                /* Someone else has a lock on other models */
                releaseEditorLock();
                msg = ""; //$NON-NLS-1$
                for (String key : lockMap.keySet()) {
                    msg += ResourceManager.formatString(this.getClass(), "lock_user", new Object[] {key, lockMap.get(key)});
                }
                msg = ResourceManager.formatString(this.getClass(), "open_edits", new Object[] {msg});
            }

            if (null == msg) {
                return true;
            }
            /* Show the dialog with current locking information */
            WindowUtils.showMessageDialog(this, ResourceManager.formatString(this.getClass(), "cant_lock", new Object[] {msg}), ResourceManager
                    .getString(this.getClass(), "title"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        } catch (final Throwable ex) {
            ErrorLog.logExceptionWithStack(ex);
            return false;
        }
    }
    
    /**
     * Called through ModelLocker with the lock manager's reason, which is formatted into the
     * lock_lost message.
     */
    public final void modelLockLost(CsModelHandle mh, String reason) {
        WindowUtils.showMessageDialog(this, ResourceManager.formatString(this.getClass(), "lock_lost", new String[] {reason}), ResourceManager
                .getString(this.getClass(), "commfailed"), JOptionPane.ERROR_MESSAGE);

    }
    
    /**
     * Does nothing unless a handle is held. lockMgr stays set, but pseudoMH is cleared so the
     * unlock cannot repeat.
     */
    protected final void releaseEditorLock() {
        if (lockMgr != null && pseudoMH != null) {
            lockMgr.unlockModel(pseudoMH, this);
            pseudoMH = null;
        }
    }
    
    /**
     * enable or disable the search button field
     * @param enable true to enable
     */
    protected final void enableSearchButton(boolean enable) {
        // Toggles only the fetch button; the other buttons keep their state.
        fetchButton.setEnabled(enable);
    }

    /** This method delays the visible state of the component */
    private void delayHide(final JCommonPanel delayPanel, final boolean showHide) {
        // Runs the wait on a pooled thread so the event thread is not blocked for the 100 ms
        // delay.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore
                }
                // performTask runs on a worker thread, so the Swing change is posted to the event thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Skipped when hide or show was clicked again during the delay.
                        if (hideButton.isVisible() == showHide) {
                            delayPanel.setVisible(showHide);
                        }
                    }
                });
            }

            // Name under which the task is queued in the thread pool.
            public String getName() {
                return "EventPatternPanel.hideButton"; //$NON-NLS-1$
            }
        });
    }

    /**
     * Fill the EventRequest with values for the query
     *
     * @return EventRequest or null on error
     */
    private EventRequest getEventRequest() {
        // Builds a new request each call. Scope and time come from the parent, and patterns and
        // operators are added by fillRequest.
        final EventRequest eventRequest = new EventRequest();

        if (parent instanceof EventPolicyTabPanel) {
            eventRequest.domainID = getDomainID();
            if (parent instanceof EventScopeProvider) {
                List<EventConnectorRecord> connList = parent.getConnectorRecordList();
                // Connector labels are joined with ", " (for example "A, B"), and an empty list
                // sends "*".
                StringBuffer sb = new StringBuffer(10);
                for (EventConnectorRecord connRec : connList) {
                    if (sb.length() > 0) {
                    	sb.append(", ");
                    }
                    sb.append(EventManagementUtil.getConnectorLabel(connRec));
                }
                eventRequest.scopeConnectors = sb.length() > 0 ? sb.toString() : "*";
            }
            // Time fields default to empty strings and are only filled from a set time range.
            eventRequest.timeStart = ""; //$NON-NLS-1$
            eventRequest.timeDuration = ""; //$NON-NLS-1$
            eventRequest.timeLast = ""; //$NON-NLS-1$

            if (parent instanceof EventScopeProvider) {
                TimeRangeHolder trh = parent.getTimeRangeHolder();
                if (trh.timeStart != null) {
                    // The shared formatter object is locked while it formats the start date, which
                    // is then converted with formatDateToXsd.
                    synchronized (EventManagementUtil.emDateFormat) {
                        eventRequest.timeStart = EventManagementUtil.formatDateToXsd(EventManagementUtil.emDateFormat.format(trh.timeStart));
                    }
                }
                if (trh.timeEnd != null) {
                    /* Number of seconds since the start time....*/
                    final Calendar startCal = Calendar.getInstance();
                    startCal.setTime(trh.timeStart);
                    final Calendar endCal = Calendar.getInstance();
                    endCal.setTime(trh.timeEnd);
                    // Duration is the whole seconds between start and end, truncated: 90,500 ms
                    // gives "90".
                    final long diffSeconds = (long)((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000.0);
                    eventRequest.timeDuration = Long.toString(diffSeconds);
                }
                if (trh.timeLast > 0) {
                    // A positive timeLast is sent as its decimal text; zero or less leaves it
                    // empty.
                    eventRequest.timeLast = Integer.toString(trh.timeLast);
                }
            }

            fillRequest(eventRequest);
            return eventRequest;
        }
        ErrorLog.log("EventPatternPanel.getEventRequest. parent should be EventPolicyTabPanel = " + parent.getClass().getCanonicalName()); //$NON-NLS-1$
        return null;
    }

    /**
     * Translate the current state for the EventRequest to be sent to the server.
     * @param eventRequest to update
     */
    private void fillRequest(EventRequest eventRequest) {
        String enteredVal;
        // Disabled fields send "". A blank but enabled first field sends "*". For example, ANY
        // with "a", "" and "" sends ["a", "", ""], because field 3 is disabled while field 2 is
        // empty.
        for (int i = 0; i < 3; i++) {
            if (patternFields[i].isEnabled()) {
                enteredVal = patternFields[i].getText().trim();
                if (enteredVal.length() == 0 && i == 0) {
                    enteredVal = DEF_PATTERN_VAL;
                }
                eventRequest.patternStrs[i] = enteredVal;
            } else {
                eventRequest.patternStrs[i] = ""; //$NON-NLS-1$
            }
        }

        // ALL becomes FOLLOWEDBY when sequence is checked and AND otherwise; ANY becomes OR;
        // OCCURS becomes OCCURRENCE.
        if (allRB.isSelected()) {
            if (seqCB.isSelected()) {
                eventRequest.operator = EventUtil.OPERATOR_ENUM.FOLLOWEDBY;
            } else {
                eventRequest.operator = EventUtil.OPERATOR_ENUM.AND;
            }
        } else if (anyRB.isSelected()) {
            eventRequest.operator = EventUtil.OPERATOR_ENUM.OR;
        } else if (occurRB.isSelected()) {
            eventRequest.operator = EventUtil.OPERATOR_ENUM.OCCURRENCE;
        }

        if (allRB.isSelected()) {
            // The numeric fields hold the last value accepted by IntegerVerifier, so these parses
            // read a validated integer.
            eventRequest.timeInterval = Integer.valueOf(allTimeIntervalField.getText().trim());
        } else if (occurRB.isSelected()) {
            eventRequest.timeInterval = Integer.valueOf(occurTimeIntervalField.getText().trim());
        } else { // OR is selected.
            eventRequest.timeInterval = Integer.valueOf(0);
        }
        
        if (occurRB.isSelected()) {
            eventRequest.frequency = Integer.valueOf(frequencyField.getText().trim());
        } else {
            eventRequest.frequency = Integer.valueOf(0);
        }
        
        // Raw mode is marked by "raw"; normal queries send an empty string.
        if (rawRB.isSelected()) {
            eventRequest.rawnormalQuery = "raw";
        } else {
            eventRequest.rawnormalQuery = "";
        }
    }

    /**
     * Takes a policy record and updates the display
     *
     * @param newPolicyRecord with the current policy values or null
     */
    protected final void updatePatterns(PolicyRecord newPolicyRecord) {
        // Loads a policy, or clears the form for null. The three patterns are filled, the
        // operators reset, the saved operator applied, then raw or normal mode selected, in that
        // order. Later steps click radios whose listeners depend on the earlier state.
        String tmpStr = ""; //$NON-NLS-1$
        boolean rawPolicy = false;

        policyRecord = newPolicyRecord;
        HashMap<String, String> valMap = null;
        if (newPolicyRecord != null) {
            valMap = newPolicyRecord.getPolicyMap();
            if (valMap != null) {
                tmpStr = emptyForNull(valMap.get("actionname_1"));
                // A policy is raw when actionname_1 is normalizeEvent or filterRawEvent (ignoring
                // case).
                if (tmpStr.equalsIgnoreCase("normalizeEvent") || tmpStr.equalsIgnoreCase("filterRawEvent")) {
                    rawPolicy = true;
                    mapEventsButton.setText(getString("MapEditEvents"));
                }
            }
            createPolicyButton.setText(getString("EditPolicy"));
            // Reset so the action name read above cannot end up in a pattern field.
            tmpStr = ""; //$NON-NLS-1$
        } else {
            createPolicyButton.setText(getString("CreatePolicy"));
            mapEventsButton.setText(getString("MapEvents"));
        }

        if (valMap != null) {
            // Missing pattern keys give empty fields; a null policy leaves all three empty.
            tmpStr = emptyForNull(valMap.get("pattern1")); //$NON-NLS-1$
        }
        patternFields[0].setText(tmpStr);

        if (valMap != null) {
            tmpStr = emptyForNull(valMap.get("pattern2")); //$NON-NLS-1$
        }
        patternFields[1].setText(tmpStr);

        if (valMap != null) {
            tmpStr = emptyForNull(valMap.get("pattern3")); //$NON-NLS-1$
        }
        patternFields[2].setText(tmpStr);

        // Resetting selects ANY and clears the held result before the saved operator is applied.
        resetOperationalPanel();
        if (valMap != null) {
            tmpStr = emptyForNull(valMap.get("operator")); //$NON-NLS-1$
        }
        // The saved operator is matched against the enum's toString text; a missing or unknown
        // value falls back to ANY.
        if (EventUtil.OPERATOR_ENUM.OR.toString().equals(tmpStr)) {
            anyRB.doClick();
        } else if (EventUtil.OPERATOR_ENUM.AND.toString().equals(tmpStr)) {
            updateANDValues(valMap);
        } else if (EventUtil.OPERATOR_ENUM.FOLLOWEDBY.toString().equals(tmpStr)) {
            updateANDValues(valMap);
            seqCB.setSelected(true);
        } else if (EventUtil.OPERATOR_ENUM.OCCURRENCE.toString().equals(tmpStr)) {
            // OCCURS restores both its interval ("timespan") and its count ("freq") from the map.
            occurRB.doClick();
            tmpStr = valMap.get("timespan");
            occurTimeIntervalField.setText(tmpStr);
            tmpStr = valMap.get("freq");
            frequencyField.setText(tmpStr);
        } else {
            anyRB.doClick(); // set to default value
        }

        // The raw radio is enabled just long enough for doClick to take effect, since a disabled
        // button ignores it. It is then disabled so the user cannot leave raw mode for this
        // policy. Normal policies leave both radios enabled.
        if (rawPolicy) {
            enablePolicyTypeRB(true);
            rawRB.doClick();
            enablePolicyTypeRB(false);
        } else {
            enablePolicyTypeRB(true);
            nrmRB.doClick();
        }
        // A policy with no first pattern still shows "*".
        handleAllEmptyPatterns();
    }

    /**
     * Selects ALL and restores its interval from "timespan"; FOLLOWEDBY calls this too and then
     * checks sequence.
     */
    private void updateANDValues(HashMap<String, String> valMap) {
        allRB.doClick();
        String tmpStr = valMap.get("timespan");
        allTimeIntervalField.setText(tmpStr);
    }

    /**
     * if the first pattern field is empty, then set it to *
     */
    private void handleAllEmptyPatterns() {
        // Whitespace-only text counts as empty and is replaced.
        if (patternFields[0].getText().trim().length() < 1) {
            patternFields[0].setText("*"); //$NON-NLS-1$
        }
    }

    /**
     * Get rid of nulls
     * @param param string to check
     * @return string or empty for nulls
     */
    private String emptyForNull(String param) {
        // Any non-null string is returned unchanged, including blank ones; only null becomes "".
        if (param != null && param.trim().length() >= 0) {
            return param;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Little grammar macro
     * @param keyStr resource name
     * @return localized resource
     */
    private String getString(String keyStr) {
        return ResourceManager.getString(EventPatternPanel.class, keyStr);
    }

    /**
     * Little KeyEvent macro
     * @param keyStr Resource name
     * @return KeyEvent
     */
    private int getHotKey(String keyStr) {
        return ResourceManager.getHotKey(EventPatternPanel.class, keyStr);
    }

    /**
     * Returns 0 unless the parent is an EventPolicyTabPanel; the value is used for the lock handle
     * and the request.
     */
    private long getDomainID() {
        if (parent instanceof EventPolicyTabPanel) {
            return parent.domainID;
        }
        return 0;
    }
    /**
     * Green icon and OK tooltip; also used when a result is cleared.
     */
    private void setStatusOK() {
        statusButton.setIcon(okIcon);
        statusButton.setToolTipText(ResourceManager.getString(EventPatternPanel.packageName + "StatusOK", LocaleManager.getApplicationLocale())); //$NON-NLS-1$
    }

    /**
     * Yellow icon, with the count formatted into the StatusWarn tooltip.
     */
    private void setStatusWarn(int count) {
        statusButton.setIcon(warnIcon);
        statusButton.setToolTipText(ResourceManager.formatString(
                EventPatternPanel.packageName + "StatusWarn", new Object[] {new Integer(count)}, LocaleManager.getApplicationLocale())); //$NON-NLS-1$
    }

    /**
     * Red icon, with the count formatted into the StatusError tooltip.
     */
    private void setStatusError(int count) {
        statusButton.setIcon(errorIcon);
        statusButton.setToolTipText(ResourceManager.formatString(
                EventPatternPanel.packageName + "StatusError", new Object[] {new Integer(count)}, LocaleManager.getApplicationLocale())); //$NON-NLS-1$
    }

}
