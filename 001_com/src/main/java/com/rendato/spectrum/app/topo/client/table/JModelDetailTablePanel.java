/*
 * Extends the model table panel with navigation on top of its table of models. The constructor
 * hooks the panel into the table as selection and mouse listener and then builds a right-click
 * popup that offers the standard window items, a jump-to-location menu and a component details
 * action for the selected handles. A double click on a single selected row broadcasts an
 * expand-topology-path message on the window bus. The spotlight button or menu item broadcasts a
 * spotlight message for the selected handles, or for every visible row when nothing is selected.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsToolBarButton;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.topo.client.util.SpotlightMessage;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides a standard SRM view for browsing Managed Objects, with a popup menu for related views.
 * Double-clicking a single model expands the topology path to it.
 */

public class JModelDetailTablePanel extends JModelTablePanel implements ActionListener, UserPrivilegeListener,
                                                                        ListSelectionListener, ModelListener, MouseListener {
    private static final long serialVersionUID = 1L;

    private JToolBar toolBar = null;

    private ComponentDetailsToolBarButton detailsButton = null;

    private ApplicationContext applicationContext = null;

    private ModelTabRenderContext renderContext = null;

    /**
     * Held so the anonymous popup class can hand this panel to JumpToLocationMenu, since inside
     * that class plain this is the popup menu object.
     */
    private JModelDetailTablePanel thisRef = null;

    private JButton spotlightButton = null;

    private JMenuItem spotlightMenuItem = null;

    /**
     * One message object is shared by all double clicks; each click overwrites its handle before
     * broadcasting it.
     */
    private ExpandTopologyPathMessage reusableETPMsg = new ExpandTopologyPathMessage();

    static {
        // Registers the bundle that holds the "com.rendato.spectrum.app.topo.client." keys which
        // makeButton looks up.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.topo.client.package");
    }

    // Attribute IDs used for the popup menu's render context.
    private static final int[] defaultAttrs = {
        AttributeID.MODEL_CLASS,
        AttributeID.MODEL_NAME,
        AttributeID.MTYPE_NAME
    };

    /**
     * List form of defaultAttrs, passed to the render context each time the popup is built.
     */
    private static final List defaultAttrIDList = ArrayUtils.asList(defaultAttrs);

    /**
     * Constructor.
     *
     * @param model_list_tm The model list table model.
     * @param table_config The table config to use to view the list presented
     * with.
     * @param app_context The ApplicationContext for this tab.
     * @exception ContextException If the superclass constructor fails.
     */
    public JModelDetailTablePanel(ClientModelListTableModel model_list_tm, TableConfig table_config,
            ApplicationContext app_context) throws ContextException {
        super(model_list_tm, table_config, app_context);

        thisRef = this;
        applicationContext = app_context;
        // Starts from the table model's source render context; setupPopUp's menu replaces this
        // field with a fresh context on every popup.
        renderContext = new ModelTabRenderContext(applicationContext, model_list_tm.getRenderContext()
                .getSourceRenderContext());

        // Registering here is what makes valueChanged run on selection changes and mouseClicked
        // run on clicks in the table.
        getTable().getSelectionModel().addListSelectionListener(this);
        getTable().addMouseListener(this);

        // Runs last because the popup is attached to the table that the superclass constructor
        // created.
        setupPopUp();
    }

    /**
     * Construct a button.
     *
     * @param button_label The button label.
     * @param button_tip The button tip.
     * @return the JButton.
     */
    private JButton makeButton(String button_label, String button_tip, boolean enabled) {
        // The label is looked up as the package prefix plus button_label in the bundle registered
        // by the static block, and a trailing space is appended to the text.
        JButton button = new JButton(ResourceManager.getString("com.rendato.spectrum.app.topo.client." + button_label,
            null) + " ");

        button.addActionListener(this);
        button.setBackground(getBackground());
        button.setForeground(getForeground());
        button.setBorderPainted(false);
        button.setEnabled(enabled);

        // With a null tip the button gets no tooltip text at all.
        if (button_tip != null) {
            button.setToolTipText(ResourceManager.getString("com.rendato.spectrum.app.topo.client." + button_tip, null));
        }

        return button;
    }

    /**
     * Collects the handles of all models shown in the table, in view order.
     *
     * @return the list of model handles.
     */
    private ArrayList getAllModelHandles() {
        ArrayList all_model_handles = new ArrayList();

        // Both casts assume the panel was built with a ClientModelListTableModel and a
        // ClientPreferenceTableManager as managed model.
        ClientModelListTableModel table_model = (ClientModelListTableModel) getDataTableModel();        
        ClientPreferenceTableManager managed_table_model = (ClientPreferenceTableManager) getManagedTableModel();

        // Get the total number of rows.
        int all_row_count = getTable().getRowCount();

        for (int i = 0; i < all_row_count; i++) {
            // getSourceRowIndex maps a view row to its data row, so if sorting puts data row 3
            // first, i=0 reads row 3 and the handles come out in on-screen order.
            Model a_model =
                (Model) table_model.getRowAt(managed_table_model.getSourceRowIndex(i));

            all_model_handles.add(a_model.getMH());
        }

        return all_model_handles;
    }

    /**
     * <p>Respond to the button presses.</p>
     *
     * @param action_event The ActionEvent.
     */
    public void actionPerformed(ActionEvent action_event) {
        Object source_object = action_event.getSource();

        List mh_list = getSelectedModelHandles();

        // The button and the menu item share this path and broadcast the same message.
        if ((source_object == spotlightButton) || (source_object == spotlightMenuItem)) {
            WindowBus wb = WindowBus.getBus(null);

            // An empty selection falls back to every row the table shows, so spotlight acts on the
            // whole visible list.
            if (mh_list.size() == 0) {
                mh_list = getAllModelHandles();
            }

            wb.broadcast(new SpotlightMessage(mh_list));
        }
    }

    /**
     * <p>Handle selection changes to change button state.</p>
     *
     * @param e The ListSelectionEvent.
     */
    public void valueChanged(ListSelectionEvent e) {
        JTable internal_table = getTable();

        // Get the selected rows.
        int[] selected_rows = internal_table.getSelectedRows();
        int selected_row_count = selected_rows.length;

        // Button state is updated only when both buttons exist; otherwise the selection change is
        // ignored here.
        if ((detailsButton != null) && (spotlightButton != null)) {
            // Zero rows disables both buttons, one row enables details and points it at that
            // model, and several rows disable details because it shows a single component.
            if (selected_row_count == 0) {
                detailsButton.setEnabled(false);
                spotlightButton.setEnabled(false);
            }
            else if (selected_row_count == 1) {
                detailsButton.setEnabled(true);

                List mh_list = getSelectedModelHandles();

                // The handle list is checked again because a selected row is not assumed to yield
                // exactly one handle.
                if (mh_list.size() == 1) {
                    CsModelHandle mh = (CsModelHandle) mh_list.get(0);
                    detailsButton.setCompID(mh);
                }
            }
            else {
                detailsButton.setEnabled(false);
            }

            // Reached for one or more selected rows, so spotlight is enabled whenever anything is
            // selected.
            spotlightButton.setEnabled(true);
        }
    }

    public void privilegeChanged(String group, String privilege) {
    }

    public boolean hasPrivilege(String priv) {
        return false;
    }

    public void attributeChanged(CsModelHandle mh, int attr_id, Object prev_value, Object new_value) {
    }

    /**
     * Only model name changes are of interest, and attributeChanged ignores them as well.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attr_id) {
        return (attr_id.intValue() == AttributeID.MODEL_NAME);
    }

    /**
     * On a double click with a single model selected, broadcasts a message to expand the topology path to it.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            CsModelHandle selectedMH = null;
            List mh_list = getSelectedModelHandles();

            // Double clicks with zero or several rows selected do nothing.
            if (mh_list.size() == 1) {
                selectedMH = (CsModelHandle) mh_list.get(0);
                reusableETPMsg.setHandle(selectedMH);
                WindowBus.broadcast(this, reusableETPMsg);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * How to populate the popup menu.
     */
    protected void setupPopUp() {
        if (getTable() != null) {
            new JTablePopupMenu(getTable()) {
                // A single selection is handled as a one-row range by the multi-selection builder.
                protected JPopupMenu createSingleSelectionPopup(int row) {
                    return createMultiSelectionPopup(row, row);
                }

                protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
                    JPopupMenu popup = new JPopupMenu();
                	List selectedMHList = getSelectedModelHandles();
                    // Takes the first selected handle as the jump target; the popup is built for a
                    // row that was right-clicked, so a selection is expected.
                    CsModelHandle sel_mod = (CsModelHandle)selectedMHList.get(0);
                    
                    // A new context is made for each popup so the standard items act on the
                    // current selection and the three default attributes.
                    renderContext = new ModelTabRenderContext(applicationContext);
                    renderContext.setContext(selectedMHList, defaultAttrIDList);
                    
                    WindowUtils.addStandardPopupItems(popup, getParent(), renderContext);
                    popup.addSeparator();

                    popup.add(new JumpToLocationMenu(thisRef, sel_mod));
                    popup.addSeparator();

                    ComponentDetailsAction action =
                        new ComponentDetailsAction(renderContext, "com.rendato.spectrum.app.topo.client.TopologyListTab");
                
                    // The details action gets a component ID only for a single selection; with
                    // several handles it is given null.
                    if (selectedMHList.size() == 1) {
                        action.setCompID(sel_mod);
                    }
                    else {
                        action.setCompID(null);
                    }
                    
                    popup.add(new JMenuItem(action));

                    return popup;
                }
            };
        }
    }
}
