package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttrIDInputVerifier;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class JAttributeSelectionPanel extends JPanel implements ActionListener, Disposable {
    private static final long serialVersionUID = 1L;

    public static final String ATTR_SELECTED_ACTION = "attrSelected";

    /**
     * The application context instance in which this object exists.
     */
    protected ApplicationContext context;

    /**
     * The attribute configuration information.
     */
    protected AttributeConfig attrConfig;

    /**
     * The attribute ID input verifier.
     */
    protected AttrIDInputVerifier attrIDVerifier;

    /**
     * The class used to describe each entry in the attribute name combo/list.
     */
    private static class AttrItem implements java.lang.Comparable {

        /**
         * The attribute ID.
         */
        int attrID;

        /**
         * This attribute name.
         */
        String name;

        /**
         * String used for combo/list display.
         */
        String display;

        /**
         * Create the attribute item.
         *
         * @param attrID The attribute ID.
         * @param name   The attirbute name.
         */
        AttrItem(int attrID, String name) {
            this.attrID = attrID;
            this.name = name;
            // A negative ID is the blank entry; its padded name only takes part in sorting.
            if (attrID < 0)
                display = "";
            else {
                // Shows "name (id)", or just "(id)" when the name is null.
                display = (name != null ? name + " " : "") + "(" + Attribute.toString(attrID) + ")";
            }
        }

        /**
         * Compare attribute names for sort
         *
         * @param o The other object instance to compare.
         * @return Negative, zero or postive.
         */
        @Override
        public int compareTo(Object o) {
            AttrItem other = (AttrItem) o;
            // Sorting and duplicate checks compare names only, or the display string when the name
            // is null. Two IDs with the same name count as one entry.
            String n = name != null ? name : display;
            String otherName = other.name != null ? other.name : other.display;
            return n.compareTo(otherName);
        }

        /**
         * Return the display string.  The DefaultComboBoxModel will use the return
         * value of this method in the combo display button and list entry.
         *
         * @return The string to display for this instance.
         */
        @Override
        public String toString() {
            return display;
        }

    } // end of AttrItem


    /**
     * The panel preference name.
     */
    private String attrIDPrefName;

    /**
     * The combo attribute list default IDs.
     */
    private Integer[] defaultAttrIDs;

    /**
     * The preference manager used to store/restore the attribute list.
     */
    protected PreferenceManager prefManager;

    /**
     * The attribute selection combo box.
     */
    protected JComboBox attributeCB;

    /**
     * The attribute combo box data model.
     */
    protected DefaultComboBoxModel attrCBModel;

    /**
     * The attribute dialog button.
     */
    protected JButton attrIDBtn;

    /**
     * The clear button.
     */
    protected JButton clearBtn;

    /**
     * The selected attribute ID.
     */
    protected int currentAttrID = -1;

    /**
     * The flag used to ignore an attribute selection - used internally when adding
     * a new attribute entry as the selected attribute.
     */
    private boolean ignoreAttrSelection = false;

    /**
     * The flag used internally to prevent recursive processing.
     */
    protected boolean selecting = false;

    /**
     * The attribute selection listener.
     */
    private AttributeSelectionListener listener;

    /**
     * Whether the type filter is shown.
     */
    private boolean isShownTypeFilter;

    /**
     * The default mtypeId array
     */
    private int[] mtypeIDs;

    public JAttributeSelectionPanel(ApplicationContext context) {
        this(context, null, null, null);
    }

    public JAttributeSelectionPanel(ApplicationContext context, Integer[] defaultAttrIDs, String prefName, AttributeSelectionListener listener) {
        this(context, defaultAttrIDs, prefName, listener, null, false);
    }

    /**
     * Only called with attrID > 0, so 0 or any negative ID counts as "no attribute" and is stored
     * as -1; the combo is then reset to the blank entry at index 0.
     */
    public JAttributeSelectionPanel(ApplicationContext context, Integer[] defaultAttrIDs, String prefName, AttributeSelectionListener listener, int[] mtypeIDs, boolean isShownTypeFilter) {
        this.context = context;
        attrIDPrefName = prefName;
        this.defaultAttrIDs = defaultAttrIDs;
        this.listener = listener;
        this.isShownTypeFilter = isShownTypeFilter;
        this.mtypeIDs = mtypeIDs;
        try {
            attrConfig = (AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        attrIDVerifier = new AttrIDInputVerifier(attrConfig, true);
        attrIDBtn = new JButton(ResourceManager.getString(AttributeValueInputWidget.class, "attrBtn") + "...");
        attrIDBtn.addActionListener(this);
        Integer[] attrIDs = defaultAttrIDs;
        if (attrIDPrefName != null) {
            try {
                prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", context);
                // If the lookup fails, the combo falls back to defaultAttrIDs.
                attrIDs = (Integer[]) prefManager.getArrayObject("common", attrIDPrefName, defaultAttrIDs);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        attributeCB = new JComboBox();
        setAttributeList(attrIDs);
        attributeCB.setActionCommand(ATTR_SELECTED_ACTION);
        // Selected before the panel registers as a listener, so this first selection fires no
        // event.
        attributeCB.setSelectedIndex(0);
        attributeCB.addActionListener(this);
        clearBtn = new JButton(StandardLabels.CLEAR);
        clearBtn.setToolTipText(ResourceManager.getString(AttributeValueInputWidget.class, "clearTip"));
        clearBtn.addActionListener(this);
        add(attrIDBtn);
        add(attributeCB);
        add(clearBtn);
    }

    /**
     * Return the attribute ID for this widget.
     *
     * @return The attribute ID for this widget, -1 if undefined.
     */
    public int getAttrID() {
        return currentAttrID;
    }

    /**
     * Set the value of the attribute ID field.
     *
     * @param attrID The attribute ID.
     */
    public void setAttrID(int attrID) {
        currentAttrID = attrID;
        setWidgets(attrID);
    }

    public void setAttributeList(Integer[] attrIDs) {
        if (attrIDs != null) {
            Object[] items = new Object[attrIDs.length];
            for (int i = 0; i < attrIDs.length; i++) {
                int attrID = attrIDs[i];
                items[i] = new AttrItem(attrID, attrConfig.getAttributeName(attrID));
            }
            Arrays.sort(items);
            attrCBModel = new DefaultComboBoxModel<>(items);
        } else attrCBModel = new DefaultComboBoxModel<>();
        // The blank "no attribute" entry goes in after sorting, so it always stays at index 0. The
        // clear button and setWidgets select it by index.
        attrCBModel.insertElementAt(new AttrItem(-1, "            "), 0);
        if (attributeCB != null) {
            attributeCB.setModel(attrCBModel);
            attributeCB.setSelectedIndex(0);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Enables only the three child controls. The panel's own enabled flag is left as it is.
        attrIDBtn.setEnabled(enabled);
        attributeCB.setEnabled(enabled);
        clearBtn.setEnabled(enabled);
    }


    /**
     * Handle the attribute change events and update the attribute cb.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object eventSource = e.getSource();
        if (eventSource == attributeCB) {
            if (!ignoreAttrSelection && ATTR_SELECTED_ACTION.equals(e.getActionCommand())) {
                selecting = true;
                AttrItem item = (AttrItem) attrCBModel.getSelectedItem();
                // Choosing the attribute that is already current sends no notification.
                if (item != null && item.attrID != currentAttrID) {
                    setWidgets(item.attrID);
                    this.revalidate();
                    this.repaint();
                    selecting = false;
                    // Called after selecting is reset, so a listener that calls setAttrID goes
                    // through the full combo update.
                    if (listener != null) listener.selectedAttrChanged(currentAttrID);
                }
                selecting = false;
            }
        } else if (eventSource == clearBtn) {
            // Selecting index 0 fires actionPerformed, which sets the ID to -1 and tells the
            // listener.
            attributeCB.setSelectedIndex(0);
        }
    }

    /**
     * Insert the AttrItem instance into the attribute combo box into
     * a sorted list position.
     *
     * @param item        The attribute item instance to add.
     * @param select      The boolean flag indicating if we are to make this the
     *                    selected attribute or not.
     * @param ignoreEvent A flag used to ignore actions while this method is
     *                    processing.  Set to true when the widget is being changed while not
     *                    the method is processing the selection.  Set to false when the
     *                    object is selected by the user.
     */
    private void addToAttrCB(AttrItem item, boolean select, boolean ignoreEvent) {
        int index = -1;
        // Starts at 1 to skip the blank entry. Relies on the entries being sorted by name, so the
        // first larger name marks the insertion point.
        for (int i = 1; i < attributeCB.getItemCount(); i++) {
            AttrItem ai = (AttrItem) attributeCB.getItemAt(i);
            // Entries are matched by name, not by ID.
            int c = item.compareTo(ai);
            if (c == 0) {
                if (select) {
                    // setSelectedItem fires actionPerformed before it returns. The flag makes that
                    // handler ignore a programmatic selection, so the listener isn't told about
                    // it. It is cleared right after.
                    ignoreAttrSelection = ignoreEvent;
                    attributeCB.setSelectedItem(ai);
                    ignoreAttrSelection = false;
                }
                // -2 means an item with the same name is already listed. Nothing is inserted and
                // the preference is not saved again.
                index = -2;
                break;
            }
            if (c < 0) {
                index = i;
                break;
            }
        }

        // -1 means no listed name sorts after the new one, so it goes at the end.
        if (index == -1) {
            attributeCB.addItem(item);
            if (select) {
                ignoreAttrSelection = ignoreEvent;
                attributeCB.setSelectedItem(item);
                ignoreAttrSelection = false;
            }
        } else if (index > 0) {
            attributeCB.insertItemAt(item, index);
            if (select) {
                ignoreAttrSelection = ignoreEvent;
                attributeCB.setSelectedItem(item);
                ignoreAttrSelection = false;
            }
        }
        if (index >= -1 && select)
            // new item, either new location or selected
            saveAttrIDPref(item.attrID);
    }

    /**
     * Remove the attribute from the attribute list held by the attribute selection
     * combo box.
     */
    public void removeAttrChoice(int removeAttrID) {
        int choiceIndex;
        int attrChoiceCount = attributeCB.getItemCount();
        if (attrChoiceCount > 0) {
            AttrItem itemToRemove = new AttrItem(removeAttrID, attrConfig.getAttributeName(removeAttrID));
            // Matching is by name, not ID, and only the first match is removed. Index 0, the blank
            // entry, is never removed.
            for (choiceIndex = 1; choiceIndex < attrChoiceCount; choiceIndex++) {
                AttrItem attrItem = (AttrItem) attributeCB.getItemAt(choiceIndex);
                if (attrItem.compareTo(itemToRemove) == 0) {
                    // found match, remove from list and return
                    attributeCB.removeItem(attrItem);
                    return;
                }
            }
        }
    }

    /**
     * Save the preference for the attribute list.
     *
     * @param newAttrID The new attribute ID to add to the preference list.
     */
    private void saveAttrIDPref(int newAttrID) {
        // prefManager is only set when a preference name was given, so otherwise nothing is saved.
        if (prefManager != null) {
            int newPrefSize = 1;
            Integer[] attrIDs = (Integer[]) prefManager.getArrayObject("common", attrIDPrefName, defaultAttrIDs);
            if (attrIDs != null) {
                // The new ID is appended after the stored list, e.g. [10, 20] plus 30 gives [10,
                // 20, 30]. The in-memory preference is updated at once.
                newPrefSize = attrIDs.length + 1;
            }
            Integer[] newAttrIDs = new Integer[newPrefSize];
            if (attrIDs != null) {
                System.arraycopy(attrIDs, 0, newAttrIDs, 0, attrIDs.length);
            }
            newAttrIDs[newPrefSize - 1] = new Integer(newAttrID);
            prefManager.setArrayObject("common", attrIDPrefName, newAttrIDs);
            // Writing to disk runs on the global thread pool, off the calling thread.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                @Override
                public void performTask() {
                    prefManager.saveUserPreferences("common", attrIDPrefName);
                }

                @Override
                public String getName() {
                    return "JAttributeSelectionPanel.saveAttrIDPref";
                }
            });
        }
    }


    /**
     * Select the entry for the specified attribute ID.
     *
     * @param attrID The attribute ID.
     */
    protected void setWidgets(int attrID) {
        if (attrID > 0) {
            currentAttrID = attrID;
        } else currentAttrID = -1;
        // While actionPerformed handles a user pick, the combo already shows the item, so it must
        // not be re-added or re-selected here.
        if (!selecting) {
            if (attrID > 0) {
                AttrItem item = new AttrItem(attrID, attrConfig.getAttributeName(attrID));
                addToAttrCB(item, true, true);
            } else {
                attributeCB.setSelectedIndex(0);
            }
        }
    }

    /**
     * Remove the attribute dialog button
     */
    public JButton removeAttributeButton() {
        // The button keeps this panel as its action listener, so the caller can place it
        // elsewhere.
        remove(attrIDBtn);
        return attrIDBtn;
    }

    public void dispose() {
        if (attrIDBtn != null) {
            attrIDBtn.removeActionListener(this);
            // A button still in a container is left alone. One detached by removeAttributeButton
            // and never re-added is disposed here.
            if (attrIDBtn.getParent() == null) {
                Disposer.dispose(attrIDBtn);
            }
            attrIDBtn = null;
        }
        if (attributeCB != null) {
            attributeCB.removeActionListener(this);
            attributeCB = null;
        }
        if (clearBtn != null) {
            clearBtn.removeActionListener(this);
            clearBtn = null;
        }
        listener = null;
        Disposer.defaultDispose(this);
    }
}
