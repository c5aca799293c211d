/*
 * Builds a wrapping row of topology toolbars and keeps their buttons and drop-down menus in step
 * with the actions of a TopoChart. init creates the toolbars and binds every button or menu item
 * to an action fetched from the chart by its command string. setChart rebinds each control to the
 * current chart's actions, applies each toolbar's work-mode visibility and registers this object
 * as an action listener. After that, topoActionPerformed refreshes states after each action
 * without rebinding. getRelEdgeTools builds sorted relationship submenus from the type repository.
 * Calls run constructor, init, then setChart; after dispose nulls the chart, topoActionPerformed
 * returns at once.
 */
package com.ca.sam.client.topology;

import com.rendato.spectrum.app.swing.JCommonCheckBoxMenuItem;
import com.rendato.spectrum.app.swing.JCommonRadioButton;
import com.rendato.spectrum.app.swing.JCommonToggleButton;
import com.rendato.spectrum.app.swing.JMenuDropShadow;
import com.rendato.spectrum.app.swing.widget.JDropDownToolBarButton;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.action.TopoAction;
import com.ca.sam.client.topology.action.TopoActionListener;
import com.ca.sam.client.topology.action.TopoActionNames;
import com.ca.sam.client.topology.chart.PointedDropDownToolBarButton;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.util.IconSet;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;

/**
 * Topology toolbars.
 */
public class TopologyToolbar extends Container implements TopoActionNames, TopoActionListener {

    /**
     * Only stores the chart; no components exist until init is called.
     */
    public TopologyToolbar(TopoChart chart)
    { m_chart = chart; }

    /**
     * The button is added before its icons are set, and its text is hidden so only icons show. The
     * rollover icon doubles as the selected icon, so the active tool looks like a hovered one. The
     * button is returned so the caller can preselect it.
     */
    private JToggleButton addToggleButton(TopoToolBar ttbar, TopoAction topoAction, IconSet iconSet) {
        final JToggleButton btn = new JCommonToggleButton(topoAction);
        ttbar.add(btn);
        btn.setHideActionText(true);
        btn.setRolloverIcon(iconSet.getIcon(IconSet.VAR.ROLLOVER));
        btn.setSelectedIcon(iconSet.getIcon(IconSet.VAR.ROLLOVER));
        btn.setDisabledIcon(iconSet.getIcon(IconSet.VAR.DISABLED));
        return btn;
    }

    /**
     * Adds the toolbars in a fixed order: tools, mode, model, edit, control. Each toolbar is
     * filled with controls whose actions come from m_chart.getAction, so m_chart must be set
     * before this runs.
     */
    public void init(Locale locale) {

        setLayout(new WrapFlowLayout());

        m_toolTB = new TopoToolBar(locale, "");
        m_toolTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        add(m_toolTB);
        addToggleButton(m_toolTB, m_chart.getAction("action.tool.pan"), TopoResources.IS_PAN_VIEW);
        addToggleButton(m_toolTB, m_chart.getAction("action.tool.select"), TopoResources.IS_SELECT).setSelected(true); // selection is a main tool by default.
        addToggleButton(m_toolTB, m_chart.getAction("action.tool.izoom"), TopoResources.IS_IZOOM);
        addToggleButton(m_toolTB, m_chart.getAction("action.tool.lnknav"), TopoResources.IS_LINK_NAV);
        addToggleButton(m_toolTB, m_chart.getAction("action.tool.zoom"), TopoResources.IS_MARQ_ZOOM);
        // get the list of tools to use.
        PointedDropDownToolBarButton edgeToolButton = new PointedDropDownToolBarButton(m_chart.getAction("action.tool.edge"), TopoResources.IS_EDGE_TOOL);
        // The action command is what setChartRecursive later passes to m_chart.getAction to rebind
        // this drop-down. Every PointedDropDownToolBarButton below sets it for the same reason.
        edgeToolButton.setActionCommand("action.tool.edge");
        // Yields one submenu per usable relationship type, each holding that type's drawing
        // actions.
        List<JMenu> subMenus = getRelEdgeTools(m_chart, "action.draw.rel.", locale);
        for (final JMenu subMenu : subMenus)
            edgeToolButton.addMenu(subMenu);
        m_toolTB.add(edgeToolButton);
        // Starts hidden; setChartRecursive later sets visibility from the action's isVisible.
        edgeToolButton.setVisible(false);
        m_toolTB.addDivider();

        // m_modeTB only holds the view and edit mode bars. Both start hidden, and
        // setChartRecursive shows or hides them through their ActionControl for the current work
        // mode.
        m_modeTB = new TopoToolBar(locale, "");
        add(m_modeTB);
        m_viewModeTB = new TopoToolBar(locale, "view_edit_toolbar");
        m_viewModeTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        m_viewModeTB.setVisible(false);
        m_editModeTB = new TopoToolBar(locale, "edit_mode_toolbar");
        m_editModeTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        m_editModeTB.setVisible(false);
        m_modeTB.add(m_viewModeTB);
        m_modeTB.add(m_editModeTB);

        // The ButtonGroup keeps the view and adjust radio buttons mutually exclusive, with view
        // preselected.
        final ButtonGroup viewModeGrp = new ButtonGroup();
        JRadioButton radioBtn = new JCommonRadioButton(m_chart.getAction("action.mode.view"));
        m_viewModeTB.add(radioBtn);
        viewModeGrp.add(radioBtn);
        radioBtn.setSelected(true);
        radioBtn = new JCommonRadioButton(m_chart.getAction("action.mode.ajst"));
        m_viewModeTB.add(radioBtn);
        viewModeGrp.add(radioBtn);

        JButton btn = m_viewModeTB.addButton(m_chart.getAction("action.edit.save_topo"), TopoResources.IS_SAVE_TOPO);

        m_viewModeTB.addDivider();

        // Same pattern for the edit and test radio buttons, with edit preselected.
        final ButtonGroup editModeGrp = new ButtonGroup();
        radioBtn = new JCommonRadioButton(m_chart.getAction("action.mode.edit"));
        m_editModeTB.add(radioBtn);
        editModeGrp.add(radioBtn);
        radioBtn.setSelected(true);
        radioBtn = new JCommonRadioButton(m_chart.getAction("action.mode.test"));
        m_editModeTB.add(radioBtn);
        editModeGrp.add(radioBtn);

        m_editModeTB.addDivider();

        m_modlTB = new TopoToolBar(locale, "edit_toolbar");
        m_modlTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        add(m_modlTB);
        btn = m_modlTB.addButton(m_chart.getAction("action.validate"), TopoResources.IS_VALIDATE);
        // Starts hidden until setChartRecursive applies the action's visible, enabled and
        // checkCanTry state.
        btn.setVisible(false);

        m_modlTB.addDivider();
        // get layouts to choose from
        m_editTB = new TopoToolBar(locale, "");
        m_editTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        add(m_editTB);
        PointedDropDownToolBarButton layoutChoiceButton = new PointedDropDownToolBarButton(m_chart.getAction("action.layout.ctrl"), TopoResources.IS_LAYOUT);
        layoutChoiceButton.setActionCommand("action.layout.ctrl");
        // One group per drop-down keeps at most one layout item checked. The boolean passed to
        // addCheckboxMenuItem is the bResetIcon flag; it is false here and true for the complexity
        // items.
        final ButtonGroup layoutGrp = new ButtonGroup();
        layoutGrp.add(layoutChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.layout.circ"), false));
        layoutGrp.add(layoutChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.layout.grid"), false));
        layoutGrp.add(layoutChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.layout.hier"), false));
        layoutGrp.add(layoutChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.layout.orth"), false));
        layoutGrp.add(layoutChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.layout.symm"), false));
        m_editTB.add(layoutChoiceButton);
        btn = m_editTB.addButton(m_chart.getAction("action.verify.refr"), TopoResources.IS_REFRESH);

        btn = m_editTB.addButton(m_chart.getAction("action.edit.del_sel"), TopoResources.IS_DELETE);
        btn.setVisible(false);
        btn = m_editTB.addButton(m_chart.getAction("action.edit.del_bends"), TopoResources.IS_DEL_BENDS);
        btn.setVisible(false);
        btn = m_editTB.addButton(m_chart.getAction("action.edit.undo"), TopoResources.IS_UNDO);
        btn = m_editTB.addButton(m_chart.getAction("action.edit.redo"), TopoResources.IS_REDO);

        m_editTB.addDivider();

        m_ctrlTB = new TopoToolBar(locale, "");
        m_ctrlTB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        add(m_ctrlTB);
        // The drop-down's own command "action.cplx." is both its action key and the shared prefix
        // of its items.
        PointedDropDownToolBarButton complexityChoiceButton = new PointedDropDownToolBarButton(m_chart.getAction("action.cplx."), TopoResources.IS_COMPLEXITY);
        complexityChoiceButton.setActionCommand("action.cplx.");
        final ButtonGroup complexityGrp = new ButtonGroup();
        complexityGrp.add(complexityChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.cplx.lo"), true));
        complexityGrp.add(complexityChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.cplx.hi"), true));
        complexityGrp.add(complexityChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.cplx.lb"), true));
        complexityGrp.add(complexityChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.cplx.ts"), true));
        m_ctrlTB.add(complexityChoiceButton);

        // get conditions' filters
        final PointedDropDownToolBarButton nodeChoiceButton = new PointedDropDownToolBarButton(m_chart.getAction("action.cond.show.ctrl"), TopoResources.IS_CI_FILTER);
        nodeChoiceButton.setActionCommand("action.cond.show.ctrl");
        final ButtonGroup condGrp = new ButtonGroup();
        // The TAN_ constants come from the TopoActionNames interface this class implements.
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_NORM), false));
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_SIGN), false));
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_MAJR), false));
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_CRIT), false));
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_DOWN), false));
        condGrp.add(nodeChoiceButton.addCheckboxMenuItem(m_chart.getAction(TAN_COND_SHOW_UNKN), false));
        m_ctrlTB.add(nodeChoiceButton);

        // get relationship filters
        final PointedDropDownToolBarButton edgeChoiceButton = new PointedDropDownToolBarButton(m_chart.getAction("action.show.rel.ctrl"), TopoResources.IS_REL_FILTER);
        edgeChoiceButton.setActionCommand("action.show.rel.ctrl");
        final ButtonGroup relGrp = new ButtonGroup();
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.6"), false));
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.3"), false));
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.4"), false));
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.1"), false));
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.allr"), false));
        relGrp.add(edgeChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.show.rel.none"), false));
        m_ctrlTB.add(edgeChoiceButton);

        m_ctrlTB.addToggleButton(m_chart.getAction("action.spot"), TopoResources.IS_ITEM_SPOT);
        JToggleButton infoToggle = m_ctrlTB.addToggleButton(m_chart.getAction("action.lists"), TopoResources.IS_INFO);
        // Initial selection comes from the chart's stored toggle state, defaulting to off.
        infoToggle.setSelected(m_chart.isToggleOn("action.lists", false));

        // The anonymous subclass gives each zoom entry the hot key of its TopoAction as mnemonic;
        // any other Action keeps the default mnemonic.
        JDropDownToolBarButton zoomChoiceButton = new PointedDropDownToolBarButton(m_chart.getAction("action.zoom.ctrl"), TopoResources.IS_ZOOM_LEVEL) {

            @Override
            public JMenuItem addMenuItem(Action act, boolean bResetIcon) {
                JMenuItem item = super.addMenuItem(act, bResetIcon);
                if (act instanceof TopoAction)
                    item.setMnemonic(((TopoAction) act).getHotKey());
                return item;
            }

            @Override
            public JCheckBoxMenuItem addCheckboxMenuItem(Action act, boolean bResetIcon) {
                JCheckBoxMenuItem item = super.addCheckboxMenuItem(act, bResetIcon);
                if (act instanceof TopoAction)
                    item.setMnemonic(((TopoAction) act).getHotKey());
                return item;
            }

        };
        zoomChoiceButton.setActionCommand("action.zoom.ctrl");
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.fit"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.200"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.150"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.100"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.75"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.66"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.50"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.33"), false);
        zoomChoiceButton.addMenuItem(m_chart.getAction("action.zoom.percent.25"), false);
        // The separator parts the fixed zoom levels from the auto-fit and auto-center checkbox
        // toggles.
        zoomChoiceButton.addSeparatorItem();
        zoomChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.zoom.autofit"), false);
        zoomChoiceButton.addCheckboxMenuItem(m_chart.getAction("action.zoom.autoctr"), false);
        m_ctrlTB.add(zoomChoiceButton);
        m_ctrlTB.addToggleButton(m_chart.getAction("action.overwin"), TopoResources.IS_OVER_WIN);
        m_ctrlTB.addDivider();
    }

    /**
     * Nulling the chart first makes topoActionPerformed return early for any event that still
     * arrives. Each direct child container is emptied, then the children themselves are removed.
     */
    public void dispose() {
        m_chart = null;
        for (Component comp : getComponents()) {
            if (comp instanceof Container)
                ((Container) comp).removeAll();
        }
        removeAll();
    }

    /**
     * Returns one submenu for each relationship type whose numeric ID is not 0, 2 or 5 and not
     * above 99, sorted by label. Types above 99 become checkbox items inside the menu of the type
     * their policy mapping names. A menu that no such type maps onto stays empty.
     */
    public static List<JMenu> getRelEdgeTools(TopoChart chart, String strRelCoreAction, final Locale locale) {
        final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
        final List<String> typeIDs = typeRepo.getUsmRelationshipTypeNames();
        final List<JMenu> subMenus = new ArrayList<JMenu>();
        final Map<Integer, JMenu> menuTypeMap = new HashMap<Integer, JMenu>();
        final Map<JMenu, List<TopoAction>> menuActionMap = new HashMap<JMenu, List<TopoAction>>();
        // create menu items.
        for (final String typeID : typeIDs) {
            // Relationship names are turned into numeric IDs; the skip rules and menu keys work on
            // these IDs.
            final int iAssocType = typeRepo.getRelationshipTypeID(typeID);
            // IDs 0, 2 and 5 are skipped, and so is every ID above 99 in the default branch.
            // Negative IDs pass both checks and get a menu.
            switch (iAssocType) {
                case 0:
                case 2:
                case 5:
                    continue;
                default:
                    // types above 99 get no menu of their own.
                    if (iAssocType > 99)
                        continue;
            }
            // The key uses the numeric ID. With prefix "action.draw.rel." and ID 3 it is
            // "action.draw.rel.3", and the tooltip is looked up under that key plus "_short".
            String strActionKey = strRelCoreAction + iAssocType;
            JMenu subMenu = new JMenuDropShadow(TopoResources.getMenuString(strActionKey));
            subMenu.setIcon(TopoResources.getAssociationTypeIcon(iAssocType));
            subMenu.setToolTipText(TopoResources.getStr(strActionKey + "_short"));
            subMenu.setMnemonic(TopoResources.getHotKey(strActionKey));
            subMenus.add(subMenu);
            // menuTypeMap lets the second pass find a menu by numeric ID. If two names share an
            // ID, both menus are listed but the map keeps only the later one.
            menuTypeMap.put(iAssocType, subMenu);
        }
        // sort relationship menus by the menu's label.
        Collections.sort(subMenus, new Comparator<JMenu>() {
            @Override
            public int compare(JMenu o1, JMenu o2) {
                return o1.getText().compareToIgnoreCase(o2.getText());
            }
        });
        // types above 99 go into the menu of the type they are mapped onto.
        for (String typeID : typeIDs) {
            int iRelatType = typeRepo.getRelationshipTypeID(typeID);
            if (iRelatType <= 99)
                continue;
            // The mapped type picks the parent menu. If it names a skipped type (0, 2, 5, above
            // 99) or an unknown type, there is no menu and the type is dropped.
            final int iPropagType = typeRepo.getUsmPolicyMapping(iRelatType);
            final JMenu subMenu = menuTypeMap.get(iPropagType);
            if (null == subMenu)
                continue;
            List<TopoAction> actionList = menuActionMap.get(subMenu);
            // Each menu's action list is created the first time a type maps onto it.
            if (null == actionList)
                menuActionMap.put(subMenu, actionList = new ArrayList<TopoAction>());
            // Unlike the menu keys, the item's action key uses the type name string, not the
            // numeric ID. A type with ID 105 mapped onto 3 lands in the menu built for
            // "action.draw.rel.3".
            actionList.add(chart.getAction(strRelCoreAction + typeID));
        }
        // sort the actions within each menu, too.
        for (List<TopoAction> actionList : menuActionMap.values())
            Collections.sort(actionList, new Comparator<TopoAction>() {
                @Override
                public int compare(TopoAction o1, TopoAction o2) {
                    return ((String) o1.getValue("Name")).compareToIgnoreCase((String) o2.getValue("Name"));
                }
            });
        // HashMap order does not matter here, since each menu receives only its own list and menu
        // order was fixed by the sorted list.
        for (final Map.Entry<JMenu, List<TopoAction>> entry : menuActionMap.entrySet()) {
            final JMenu subMenu = entry.getKey();
            for (final TopoAction action : entry.getValue()) {
                final JCheckBoxMenuItem item = new JCommonCheckBoxMenuItem(action);
                // The mnemonic is the first character of the action name, so an empty name would
                // throw StringIndexOutOfBoundsException.
                item.setMnemonic(((String) action.getValue("Name")).charAt(0));
                subMenu.add(item);
                // Enabled state is taken once here. It is refreshed later when setChartRecursive
                // descends into these submenus' popups.
                item.setEnabled(action.checkCanTry());
            }
        }
        return subMenus;
    }

    /**
     * show/hide toolbar buttons based on the current work mode.
     */
    public void setChart(TopoChart chart) {
        // Calling with bUpdate false rebinds every control to this chart's actions. validate then
        // relays out after the visibility changes, and only then is the listener registered.
        m_chart = chart;
        // The work mode's ordinal is the value ActionControl uses to decide toolbar visibility and
        // enabling.
        final int iWorkMode = m_chart.getGraph().getWorkMode().ordinal();
        setChartRecursive(this, iWorkMode, false);
        validate();
        m_chart.getActionAdapter().addListener(this);
    }

    @Override
    public void topoActionPerformed(TopoAction action, TopoAction.AdjustHint hint) {

        // Only null after dispose.
        if (null == m_chart)
            return;
        final DefaultTopoGraph graph = m_chart.getGraph();
        if (null != graph) {
            final int iWorkMode = m_chart.getGraph().getWorkMode().ordinal();
            final TopoAction linkNav = m_chart.getAction("action.tool.lnknav");
            // The link-navigation selection is read before the refresh. If that tool was active
            // and can no longer be tried, the edit tool is cancelled.
            final boolean bLinkWasSelected = linkNav.isSelected();
            // bUpdate true keeps the existing actions and only refreshes visible, enabled,
            // selected and mnemonic state.
            setChartRecursive(this, iWorkMode, true);
            if (bLinkWasSelected && false == linkNav.checkCanTry()) {
                m_chart.cancelEditTool();
            }
        }
    }

    /**
     * Walks the component tree, so branch order decides each component's handling. A component
     * that is an AbstractButton never reaches the drop-down branch, and buttons are never
     * descended into as containers.
     */
    private void setChartRecursive(Container container, final int iWorkMode, final boolean bUpdate) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof AbstractButton) {
                final AbstractButton btn = (AbstractButton) comp;
                if (setTopoAction(btn, bUpdate)) {
                    // Already updated. App-specific changes can be added here.
                }
            } else if (comp instanceof PointedDropDownToolBarButton) {
                final PointedDropDownToolBarButton btn = (PointedDropDownToolBarButton) comp;
                // just reset the action from m_chart.getAction() again.
                final TopoAction newAction = m_chart.getAction(btn.getActionCommand());
                btn.setButtonAction(newAction);
                // firstly, the button description.
                btn.setVisible(newAction.isVisible());
                btn.setEnabled(newAction.isEnabled());
                // unselect all old menu items.
                for (MenuElement menuElement : btn.getMenuSubElements()) {
                    if (menuElement instanceof JMenu)
                        continue;
                    if (menuElement instanceof AbstractButton) {
                        final ButtonModel btnModel = ((AbstractButton) menuElement).getModel();
                        if (btnModel instanceof DefaultButtonModel) {
                            final ButtonGroup btnGroup = ((DefaultButtonModel) btnModel).getGroup();
                            if (null != btnGroup)
                                btnGroup.clearSelection();
                        }
                    }
                }
                // secondly, we can update the menu items of dropdown button, too.
                for (MenuElement menuElement : btn.getMenuSubElements()) {
                    if (menuElement instanceof JMenu) {
                        // A submenu is handled through its popup menu, which is a Container, so
                        // its items go through the AbstractButton branch of the recursion.
                        setChartRecursive(((JMenu) menuElement).getPopupMenu(), iWorkMode, bUpdate);
                    } else if (menuElement instanceof JMenuItem) {
                        final JMenuItem menuItem = (JMenuItem) menuElement;
                        if (setTopoAction(menuItem, bUpdate)) {
                            // Already updated. App-specific changes can be added here.
                        }
                    }
                }
            } else if (comp instanceof Container) {
                // A toolbar with an ActionControl gets its enabled and visible state for the work
                // mode before its children are visited. Toolbars without one keep their current
                // state.
                if (comp instanceof TopoToolBar) {
                    final TopoToolBar ttb = (TopoToolBar) comp;
                    final ActionControl ac = ttb.getActionControl();
                    if (null != ac) {
                        ttb.setEnabled(ac.isEnabled(iWorkMode));
                        ttb.setVisible(ac.isVisible(iWorkMode));
                    }
                }
                setChartRecursive((Container) comp, iWorkMode, bUpdate);
            }
        }
    }

    /**
     * Returns true only when the button carries a TopoAction; buttons with any other action, or
     * none, are left untouched.
     */
    private boolean setTopoAction(AbstractButton absButton, final boolean bUpdate) {
        boolean bSet = false;
        final Action action = absButton.getAction();
        if (action instanceof TopoAction) {
            TopoAction newAction;
            final TopoAction currAction = (TopoAction) action;
            if (bUpdate) {
                newAction = currAction;
            } else {
                // get (and refresh content of) the current action.
                newAction = m_chart.getAction(currAction.getCommand());
                // The icon is saved so that a button without an icon stays iconless after
                // setAction.
                final Icon icon = absButton.getIcon();
                // hint: setAction() may set an icon the button did not have before.
                absButton.setAction(newAction);
                if (null == icon)
                    absButton.setIcon(null);
            }
            absButton.setVisible(newAction.isVisible());
            // The button is enabled only when the action is enabled and checkCanTry also passes.
            absButton.setEnabled(newAction.isEnabled() && newAction.checkCanTry());
            absButton.setSelected(newAction.isSelected());
            absButton.setMnemonic(newAction.getHotKey());
            bSet = true;
        }
        return bSet;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Set by the constructor and setChart, and null after dispose; every lookup in this class goes
     * through it.
     */
    private TopoChart m_chart;

    /**
     * These fields are assigned in init. Later state changes reach the toolbars through the
     * recursive walk over the components, not through these fields.
     */
    private TopoToolBar m_toolTB;
    private TopoToolBar m_modeTB;
    private TopoToolBar m_ctrlTB;
    private TopoToolBar m_editTB;
    private TopoToolBar m_modlTB;
    private TopoToolBar m_viewModeTB;
    private TopoToolBar m_editModeTB;

}
