/*
 * A Swing panel for building a list of text entries. The user types into an input field and can
 * add, modify or remove entries, reorder them with optional arrow buttons, pick values through an
 * optional browse dialog, or import them from a text file. Subclasses supply the input field and
 * the validation rule. Add, modify and import all run text through passesTest first. List
 * selection changes drive which buttons are enabled and copy a single selected entry into the
 * field. Adds, removals and modifications report the resulting item count to registered
 * InputListListener objects.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel registers itself as the JList's selection listener, so valueChanged below keeps the
 * button states and the input field in step with the selection.
 */
public abstract class JAbstractInputList extends JPanel implements
        ListSelectionListener, Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * Displays sortedListModel; every add, remove, modify and move edits that model directly, and
     * the JList only reflects it.
     */
    private JList itemsJList = null;

    private JScrollPane listPane = null;

    private JButton removeButton = null;

    private JButton modifyButton = null;

    private JButton addButton = null;

    private JButton browseButton = null;

    private JButton upButton = null;

    private JButton downButton = null;

    private JButton imprtButton = null;

    /**
     * Owned by this panel: it is disposed when a different dialog replaces it or when dispose()
     * runs.
     */
    private AbstractBrowseDialog browseDialog = null;

    private static final int BORDER = 10;

    private static final int GAP = 5;

    /**
     * Created by the subclass through createInputField() while this constructor is still running.
     */
    protected JTextFieldPanel inputField = null;
    
    /**
     * Always refers to this panel; it is the parent component for the error dialogs shown from the
     * inner listener classes.
     */
    private JAbstractInputList inputList = null;
    
    /**
     * One instance serves both the Add button and the input field's action listener, so pressing
     * Enter in the field and clicking Add run the same validation.
     */
    protected AddActionListener addAction = null;
    
    private InputKeyEventListener keyListener = null;
    
    private InputFocusEventListener focusListener = null;
    
    /**
     * Records whether the key, focus and add listeners are attached to inputField, so enabling
     * twice does not attach them a second time.
     */
    private boolean fieldListenersEnabled = false;    
    
    /**
     * Sorting is switched off in the constructor, so entries keep insertion order until
     * setSorted(true) is called.
     */
    protected SortedListModel sortedListModel = null;

    // Layout sizes: -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] CENTER_SIZES = {
            { -1.0, -2.0 }, { -1.0 } };

    /**
     * One filling column plus a trailing gap. Rows are: border, label/field row (1), gap, list row
     * (3) that takes the spare height, gap, arrow-button row (5), border. Without arrows the list
     * spans rows 3 to 5.
     */
    private static final double[][] INPUT_SIZES = {
            { -1.0, GAP }, { BORDER, -2.0, GAP,
                    -1.0, GAP, -2.0, BORDER } };

    /**
     * Buttons sit in column 1 at rows 1, 3, 5 and 7 (add, modify, remove, browse). Row 8 absorbs
     * spare height, which pushes the import button in row 9 down against the bottom border.
     */
    private static final double[][] BUTTON_SIZES = {
            { GAP, -2.0 },
            { BORDER, -2.0, GAP, -2.0, GAP,
                    -2.0, GAP, -2.0,
                    -1.0, -2.0, BORDER } };

    /**
     * Label at its preferred width, a gap, then the input field stretched across the remaining
     * width.
     */
    protected static final double[][] TOP_SIZES = {
            { -2.0, GAP, -1.0 },
            { -2.0 } };
    
    /**
     * Up and down arrow buttons side by side at their preferred sizes.
     */
    protected static final double[][] UP_DOWN_SIZES = {
        { -2.0, GAP, -2.0 },
        { -2.0 } };    
    
    /**
     * Holds InputListListener objects; entries are cast back to that type when notified.
     */
    private ArrayList listenerList = new ArrayList();
    
    /**
     * Starts empty, with no tooltips, no arrow buttons and no import button.
     */
    public JAbstractInputList(JLabel inputLabel) {
        this(inputLabel, new Vector(), null, null, null);
    }

    public JAbstractInputList(JLabel inputLabel, Vector items, String addTT,
            String removeTT, String modifyTT) {
        this(inputLabel, items, addTT, removeTT, modifyTT, false, null);
    }

    public JAbstractInputList(JLabel inputLabel, Vector items, String addTT,
            String removeTT, String modifyTT, boolean upDownEnabled) {
        this(inputLabel, items, addTT, removeTT, modifyTT, upDownEnabled, null);
    }

    /**
     * Tooltips for add, remove and modify are applied only when non-empty. Any non-null imprtTT,
     * even an empty one, creates the import button. The arrow buttons exist only when
     * upDownEnabled is true, and the rest of the class checks upButton for null before touching
     * them.
     */
    public JAbstractInputList(JLabel inputLabel, Vector items, String addTT,
            String removeTT, String modifyTT, boolean upDownEnabled,
            String imprtTT) {
        // Save reference to this list in order to pass it to dialog boxes for
        // warnings or errors
        inputList = this;
        
        // Lay out the input list
        setLayout(new TableLayout(CENTER_SIZES));

        // If initial dataset is null, prep an empty vector
        if (items == null) {
            // A null initial dataset is replaced so addAll always receives a collection.
            items = new Vector();
        }

        // Create input container
        JPanel inputPanel = new JPanel(new TableLayout(INPUT_SIZES));

        // Add list of items
        sortedListModel = new SortedListModel();
        // Disable sorting by default
        sortedListModel.disableSort(true);
        // The initial items go into the model before the JList is built on top of it.
        sortedListModel.addAll(items);
        itemsJList = new JList(sortedListModel);
        itemsJList.addListSelectionListener(this);
        // listPane must exist before setRowCount runs, because that method sets the scroll pane's
        // preferred size.
        listPane = new JScrollPane(itemsJList);

        // General display rule for multi-value entry fields
        setRowCount(5);

        if (upDownEnabled) {
            // With arrows enabled, the list occupies row 3 of column 0 only, leaving row 5 free
            // for the arrow panel.
            inputPanel.add(listPane, "0,3");
            
            JPanel upDownPanel = new JPanel(new TableLayout(UP_DOWN_SIZES));
            // A single listener serves both arrows; it tells them apart by comparing the event
            // source with upButton and downButton.
            MoveActionListener moveListener = new MoveActionListener();
            
            upButton = new JButton(ImageMap
                    .getImage("com/rendato/spectrum/app/images/upVCRArrow.png"));
            // Both arrows start disabled. valueChanged enables them once a movable selection
            // exists.
            upButton.setEnabled(false);
            upButton.addActionListener(moveListener);
            
            downButton = new JButton(
                    ImageMap
                            .getImage("com/rendato/spectrum/app/images/downVCRArrow.png"));
            downButton.setEnabled(false);
            downButton.addActionListener(moveListener);
            
            upDownPanel.add(upButton, "0,0");
            upDownPanel.add(downButton, "2,0");
            inputPanel.add(upDownPanel, "0,5");
        } else {
            // Without arrows, the list spans both columns and rows 3 through 5.
            inputPanel.add(listPane, "0, 3, 1, 5");
        }

        // The listeners must exist before setFieldListenersEnabled(true) attaches them to the
        // field further down.
        addAction = new AddActionListener();

        keyListener = new InputKeyEventListener();
        focusListener = new InputFocusEventListener();

        JPanel buttonPanel = new JPanel(new TableLayout(BUTTON_SIZES));
        addButton = new JButton(StandardLabels.ADD);
        addButton.addActionListener(addAction);
        if (addTT != null && addTT.length() > 0) {
            addButton.setToolTipText(addTT);
        }
        buttonPanel.add(addButton, "1, 1");

        modifyButton = new JButton(StandardLabels.MODIFY);
        // Modify and Remove stay disabled until valueChanged sees a selection.
        modifyButton.setEnabled(false);
        modifyButton.addActionListener(new ModifyEventListener());
        if (modifyTT != null && modifyTT.length() > 0) {
            modifyButton.setToolTipText(modifyTT);
        }
        buttonPanel.add(modifyButton, "1, 3");

        removeButton = new JButton(StandardLabels.REMOVE);
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // JList returns selected indices in ascending order, which removeItems relies on
                // when it walks them from last to first.
                removeItems(itemsJList.getSelectedIndices());
            }
        });
        if (removeTT != null && removeTT.length() > 0) {
            removeButton.setToolTipText(removeTT);
        }
        buttonPanel.add(removeButton, "1, 5");
        
        browseButton = new JButton(StandardLabels.BROWSE + "...");
        buttonPanel.add(browseButton, "1, 7");
        // The browse button stays hidden until setBrowseDialog supplies a dialog.
        browseButton.setVisible(false);

        if (imprtTT != null) {
            // createJButton wires the new button to the file-import flow.
            imprtButton = createJButton(StandardLabels.IMPORT);
            buttonPanel.add(imprtButton, "1, 9");
            imprtButton.setToolTipText(imprtTT);
        }
        
        JPanel labelAndInput = new JPanel(new TableLayout(TOP_SIZES));
        // This call happens during construction, so fields declared in the subclass have not been
        // initialized yet when createInputField runs.
        inputField = createInputField();

        // special handling for setting addButton
        if (inputField instanceof JIPRangeTextField) {
            ((JIPRangeTextField) inputField).setAssociatedAddButton(addButton);
        }

        // With a label, the field fills column 2. Without one, the field spans the label, gap and
        // field columns.
        if (inputLabel != null) {
            labelAndInput.add(inputLabel, "0, 0");
            labelAndInput.add(inputField, "2, 0");
        } else {
            labelAndInput.add(inputField, "0, 0, 2, 0");
        }

        // Attaches the Enter-key, select-on-focus and add listeners. This works because the flag
        // is still false and inputField now exists.
        setFieldListenersEnabled(true);
        
        if (upDownEnabled) {
            // With arrows, the top row stays in column 0 above the list. Otherwise it stretches
            // across both columns like the list.
            inputPanel.add(labelAndInput, "0, 1");
        } else {
            inputPanel.add(labelAndInput, "0, 1, 1, 1");
        }

        add(inputPanel, "0,0");
        add(buttonPanel, "1,0");
    }

    /**
     * A different earlier dialog is disposed before being replaced; passing the same dialog again
     * keeps it. The click handler is attached only while the browse button has no listeners. It
     * reads browseDialog when clicked, so a dialog set later is used without adding another
     * handler.
     */
    public void setBrowseDialog(final AbstractBrowseDialog dialog) {
        if (browseDialog != null && browseDialog != dialog) {
            Disposer.dispose(browseDialog);
        }
        browseDialog = dialog;
        browseButton.setVisible(true);
        if (browseButton.getActionListeners().length == 0) {
            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (browseDialog != null) {
                        browseDialog.setVisible(JAbstractInputList.this);
                    }
                }
            });
        }
    }

    /**
     * The field shares the panel's name. The null check covers calls made before createInputField
     * has run.
     */
    public void setName(String name) {
        super.setName(name);
        if (inputField != null) {
            inputField.setName(name);
        }
    }

    /**
     * Called once from the constructor; the returned field becomes inputField.
     */
    protected abstract JTextFieldPanel createInputField();

    /**
     * Returns null when the text is acceptable; otherwise returns the message shown in an error
     * dialog. The add, modify and import paths all use it.
     */
    protected abstract String passesTest(String stringToTest);

    protected void emptyInputField() {
        inputField.setText("");
    }

    protected void setRemoveButtonEnabled(boolean enable) {
        // Called again by valueChanged and the other handlers, so this state lasts only until the
        // next selection or edit event.
        removeButton.setEnabled(enable);
    }

    protected void addItemsListSelectionListener() {
        // This is the same registration the constructor and setEnabled(true) make.
        itemsJList.addListSelectionListener(this);
    }

    protected JButton createJButton(String txt) {
        // Every button made here starts the file-import flow when clicked, whatever its label.
        JButton button = new JButton(txt);
        button.addActionListener(new ImportEventListener());

        return button;
    }

    /**
     * set the visible row Count of the list
     * 
     * @param visibleRowCount
     */
    public void setRowCount(int visibleRowCount) {
        // The height comes from the font line height times the row count, and the width from the
        // list's preferred width. For example, a 16-pixel font and 5 rows give an 80-pixel-tall
        // viewport.
        itemsJList.setVisibleRowCount(visibleRowCount);
        
        Dimension current = itemsJList.getPreferredSize();
        FontMetrics fm = itemsJList.getFontMetrics(itemsJList.getFont());
        Dimension d = new Dimension(current.width, fm.getHeight()
                * visibleRowCount);
        listPane.setPreferredSize(d);

    }

    /**
     * Runs for Add button clicks and for action events from the input field.
     */
    private class AddActionListener implements ActionListener {

        /**
         * When the Add button is clicked, this handler tests the contents to
         * ensure of the right type before adding it. If invalid data, instead
         * pops up an error dialog with info about what makes the data invalid.
         * 
         */
        public void actionPerformed(ActionEvent e) {
            // Text that passes the test but is empty is dropped by addItems, so nothing is added,
            // but the field is still cleared.
            String err = passesTest(inputField.getText());
            if (err == null) {
                // Added items go at the end while sorting is off, which is why the last index is
                // scrolled into view.
                addItem(inputField.getText());

                // make sure added items are visible
                itemsJList
                        .ensureIndexIsVisible(sortedListModel.getSize() - 1);

                inputField.setText("");
                inputField.setCaretPosition(0);
            } else {
                // On failure the text stays in the field so the user can correct it.
                WindowUtils.showMessageDialog(inputList, err,
                        StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            }
            // Focus returns to the field whether or not the add succeeded.
            inputField.requestFocus();
        }
    } // end class AddActionListener

    public void requestFocus() {
        inputField.requestFocus();
    }
    
    public Object[] getListItems() {
        Object[] items = sortedListModel.toArray();
        // Callers never receive null; a null result from the model becomes an empty array.
        return (items == null) ? new Object[0] : items;
    } // end getListItems

    public Vector getListData() {
        // Builds a fresh Vector on each call, holding the same elements.
        return new Vector(Arrays.asList(getListItems()));
    }

    /**
     * Null is ignored. Registering a listener twice makes it receive each notification twice.
     */
    public void addInputListDataListener(InputListListener l) {
        if (l != null) {
            listenerList.add(l);
        }
    } // end addInputListDataListener
    
    public void removeInputListDataListener(InputListListener l) {
        if (l != null) {
            // Removes one registration, the first equal entry in the list.
            listenerList.remove(l);
        }
    } // end removeInputListDataListener

    /**
     * Called after adds, removals and modifications. Modify passes the unchanged size. Reordering
     * and setListData do not call it.
     */
    private void notifyListenersOfSizeChange(int newSize) {
        int size = listenerList.size();
        for (int i = 0; i < size; i++) {
            ((InputListListener) listenerList.get(i)).listSizeChanged(newSize);
        }
    } // end notifyListenersOfSizeChange

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped, so the buttons are updated once the
        // selection settles.
        if (!e.getValueIsAdjusting()) {
            removeButton.setEnabled(itemsJList.getSelectedIndex() != -1);

            int[] items = itemsJList.getSelectedIndices();
            // Exactly one row selected: its text is copied into the field for editing. Add is
            // disabled while Modify and Remove are enabled.
            if (items.length == 1) {
                int index = itemsJList.getSelectedIndex();
                String data = sortedListModel.get(index).toString();
                inputField.setText(data);
                addButton.setEnabled(false);
                addButton.setFocusPainted(false);
                removeButton.setEnabled(true);
                removeButton.setFocusPainted(true);
                modifyButton.setEnabled(true);
                modifyButton.setFocusPainted(true);

                if (upButton != null) {
                    // Up is allowed except for the first row, and Down except for the last. For
                    // example, with 4 items and index 3 selected, Down is disabled.
                    if (index > 0) {
                        upButton.setEnabled(true);
                        upButton.setFocusPainted(true);
                    } else {
                        upButton.setEnabled(false);
                        upButton.setFocusPainted(false);
                    } // end if/else index > 0

                    if (index + 1 < sortedListModel.getSize()) {
                        downButton.setEnabled(true);
                        downButton.setFocusPainted(true);
                    } else {
                        downButton.setEnabled(false);
                        downButton.setFocusPainted(false);
                    } // end if/else index + 1 < sortedListModel.getSize()     
                } // end if upButton
            } else {
                // No selection: the arrows and Remove are turned off. The shared code after this
                // branch then clears the field and disables Add and Modify; typing in the field
                // re-enables Add through keyReleased.
                if (items.length == 0) {
                    if (upButton != null) {
                        upButton.setEnabled(false);
                        upButton.setFocusPainted(false);
                        downButton.setEnabled(false);
                        downButton.setFocusPainted(false);
                    } // end if upButton
                    
                    removeButton.setEnabled(false);
                    removeButton.setFocusPainted(false);
                } else {
                    if (upButton != null) {
                        // A contiguous block can move unless it touches an end. For example, with
                        // 5 items and rows 2–4 selected, Up is enabled and Down is not.
                        if (isArrayContiguous(items)) {
                            if (isTopBottom(items, true)) {
                                upButton.setEnabled(false);
                                upButton.setFocusPainted(false);
                            } else {
                                upButton.setEnabled(true);
                                upButton.setFocusPainted(true);
                            } // end if top selected
                            
                            if (isTopBottom(items, false)) {
                                downButton.setEnabled(false);
                                downButton.setFocusPainted(false);
                            } else {
                                downButton.setEnabled(true);
                                downButton.setFocusPainted(true);                            
                            } // end if bottom selected
                        } else {
                            // A gapped selection cannot be moved, because MoveActionListener
                            // shifts one neighbour across the whole range from min to max.
                            upButton.setEnabled(false);
                            upButton.setFocusPainted(false);
                            downButton.setEnabled(false);
                            downButton.setFocusPainted(false);
                        } // end if/else isArrayContiguous(items)
                    } // end if upButton

                    removeButton.setEnabled(true);
                    removeButton.setFocusPainted(true);
                } // end if/else items.length == 0

                // Any selection other than exactly one row clears the field and disables Add and
                // Modify.
                inputField.setText("");
                addButton.setEnabled(false);
                addButton.setFocusPainted(false);
                modifyButton.setEnabled(false);
                modifyButton.setFocusPainted(false);
            } // end if/else
        } // end if ! value is adjusting
    } // end valueChanged

    private boolean isArrayContiguous(int[] array) {
        // Returns true only for a non-empty ascending run with step 1. For example, {3,4,5} is
        // true, while {3,5}, {5,4}, empty and null are all false.
        boolean retVal = (array != null && array.length > 0);
        if (retVal == true) {
            int prevValue = array[0];            
            for (int i = 1; i < array.length; i++) {
                if (array[i] != prevValue + 1) {
                    retVal = false;
                    break;
                } // end if two values aren't contiguous
                prevValue = array[i];
            } // end for i
        } // end if retVal == true
        return retVal; 
    } // end isArrayContiguous
    
    private boolean isTopBottom(int[] array, boolean top) {
        // With top true, reports whether any index is 0 or less. Otherwise, it reports whether any
        // index is the last row or beyond. For example, with size 5 and selection {3,4}, the
        // bottom check is true because 4+1 >= 5.
        boolean retVal = false;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (top) {
                    if (array[i] <= 0) {
                        retVal = true;
                        break;
                    } // end if top
                } else if (array[i] + 1 >= sortedListModel.getSize()) {
                    retVal = true;
                    break;
                } // end if/else top
            } // end for i
        } // end array != null
        return retVal;
    } // end isTopBottom

    public void setSorted(boolean shouldSort) {
        // Turning sorting on re-sorts the existing entries at once. Turning it off leaves the
        // current order as it is.
        if (shouldSort) {
            sortedListModel.enableSort();
            sortedListModel.sort();
        } else {
            sortedListModel.disableSort();
        } // end if/else shouldSort
    } // end setSorted

    public boolean addItem(Object item) {
        // Goes through the array overload, so the same filtering and notification apply to a
        // single item.
        return addItems(new Object[] { item });
    } // end addItem

    public boolean addItems(Object[] items) {
        boolean wasAdded = false;
        // Null items and items whose toString is null or empty are skipped. For example, {"a",
        // null, ""} adds only "a". Returns false when nothing survives the filter or the model did
        // not grow.
        if (items != null && items.length > 0) {
            ArrayList itemsToAdd = new ArrayList();
            for (int i = 0; i < items.length; i++) {
                // Only add item if the object is non-null and 
                // the objects toString does not return null and is not blank
                if (items[i] != null && items[i].toString() != null 
                        && items[i].toString().length() > 0) {
                    itemsToAdd.add(items[i]);
                }
            } // end for i
            // itemsToAdd is declared as ArrayList, so this call resolves to the protected
            // ArrayList overload, not back to this method.
            wasAdded = addItems(itemsToAdd);
        } // end if items != null && items.length > 0
        return wasAdded;    
    } // end addItems
    
    // Retrieves the elements in the JList as a list, either as strings or objects
    public List getElements(boolean asStrings)
    {
        // Reads from whatever model the JList currently holds. With asStrings true, each element
        // is converted with toString.
        List returnList = new ArrayList();
        ListModel lm = itemsJList.getModel(); 

        if (lm != null) {
            int size = lm.getSize();
            for (int i = 0; i < size; ++i) {
                Object elem = lm.getElementAt(i);
                elem = (asStrings ? elem.toString() : elem);
                returnList.add(elem);
            }
        }

        return returnList;        
    }


    /**
     * Add the given items to the list and notify listeners if the list grew
     * @param items - the items to add
     * @return true if the list size increased
     */
    protected boolean addItems(ArrayList items) {
        // Sizes are compared before and after so listeners hear only about real growth. Overriding
        // this method changes the path used by every add route.
        int currentSize = sortedListModel.getSize();
        sortedListModel.addAll(items);
        int newSize = sortedListModel.getSize();
        boolean wasAdded = newSize > currentSize;
        if (wasAdded) {
            notifyListenersOfSizeChange(newSize);
        } // end if something was actually added
        return wasAdded;
    } // end addItems
    
     /** 
     * Find an element in the list
     * 
     * @param value the value to find
     * @return the internal index of the value in the list, or -1 if not found
     */

    protected int findElement(String value)   {
        // Compares each entry's toString with value and returns the first matching index. The
        // result is -1 when the list is empty, nothing matches, or value is null.
        int returnindex = -1;
        for (int i = 0; i < sortedListModel.getSize(); i++) {
            String item = sortedListModel.get(i).toString();
            if (item.equals(value)) {
                returnindex = i;
                break;
            } // end if item.equals(value)
        } // end for i           
        return returnindex;         
    } // end findElement
    
    public void setListData(Vector items) {
        // Replaces the contents without calling notifyListenersOfSizeChange and without changing
        // the button states.
        sortedListModel.removeAllElements();
        sortedListModel.addAll(items);
    } // end setListData(Vector items)
    
    public void setListData(Object[] items) {
        // A null array is treated as empty, which clears the list.
        items = (items == null) ? new Object[0] : items;
        sortedListModel.removeAllElements();
        sortedListModel.addAll(Arrays.asList(items));
    } // end setListData    
    
    /**
     * Indices must be ascending, as JList supplies them. For example, removing {1,3} from
     * [a,b,c,d] takes d first, then b, leaving [a,c]. With a null or empty array nothing is
     * removed, but listeners are still told the unchanged size.
     */
    protected boolean removeItems(int[] items) {
        boolean wasRemoved = true;
        if (items != null && items.length > 0) {
            for (int i = items.length - 1; i >= 0; i--) {
                Object o = sortedListModel.remove(items[i]);
                // A null return from the model counts as a failed removal and suppresses the
                // notification.
                if (o == null) {
                    wasRemoved = false;
                }
            } // end for i ... reverse so smaller indexes aren't invalidated.
        } // end if items != null && items.length > 0
        if (wasRemoved) {
            notifyListenersOfSizeChange(sortedListModel.getSize());
        } // end if wasRemoved
        // After any removal the panel returns to typing mode: only Add is enabled, and focus goes
        // back to the field.
        addButton.setEnabled(true);
        addButton.setFocusPainted(true);
        removeButton.setEnabled(false);
        removeButton.setFocusPainted(false);
        modifyButton.setEnabled(false);
        modifyButton.setFocusPainted(false);
        inputField.requestFocus();
        return wasRemoved;
    }    
    
    /**
     * Each trimmed, non-blank line is validated and then added. The first invalid line stops
     * reading, and lines already added stay in the list. For example, with lines "a", "", "bad",
     * "c", only "a" is added. Any Throwable, such as a missing file, is reported through its
     * toString. The method returns false whenever an error dialog is shown.
     */
    public boolean parseImportFile(File file) {
        boolean retval = true;
        String err = null;
        BufferedReader in = null;
        try {
            String line = null;

            in = new BufferedReader(new FileReader(file));
            line = in.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    err = passesTest(line);
                    if (err != null) {
                        // stop the add of invalid entries in the import file
                        break;
                    }
                    addItem(line);
                }
                line = in.readLine();
            } // end while line != null
            // make sure imported items are visible
            itemsJList.ensureIndexIsVisible(sortedListModel.getSize() - 1);
        } catch (Throwable e) {
            err = e.toString();
        } finally {
            // The reader is closed on every path, and any failure while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        } // end try/catch/finally

        if (err != null) {
            retval = false;
            WindowUtils.showMessageDialog(inputList, err, StandardLabels.ERROR,
                    JOptionPane.ERROR_MESSAGE);
        }
        return retval;
    } // end parseImportFile

    /**
     * Replaces the selected entry with the field text after validation. An empty field leaves the
     * entry unchanged but still clears the selection and resets the buttons.
     */
    class ModifyEventListener implements ActionListener {
        public void actionPerformed(
                ActionEvent ae) {
            String value = inputField.getText();
            if (null != value && 0 != value.length()) {
                String err = passesTest(value);
                if (err != null) {
                    WindowUtils
                            .showMessageDialog(inputList, err,
                                    StandardLabels.ERROR,
                                    JOptionPane.ERROR_MESSAGE);
                    inputField.requestFocus();
                    return;
                } // end if err != null

                // Modify is enabled only when exactly one row is selected, so this index refers to
                // that row.
                int index = itemsJList.getSelectedIndex();
                sortedListModel.setElementAt(value, index);
                inputField.setText("");

                notifyListenersOfSizeChange(sortedListModel.getSize());

            } // end if value valid

            // Clearing the selection fires valueChanged, which disables Add. The button settings
            // below must come after this call so they override that state and leave Add enabled.
            itemsJList.clearSelection();
            inputField.requestFocus();
            addButton.setEnabled(true);
            addButton.setFocusPainted(true);
            removeButton.setEnabled(false);
            removeButton.setFocusPainted(false);
            modifyButton.setEnabled(false);
            modifyButton.setFocusPainted(false);
        } // end actionPerformed
    } // end class ModifyEventListener

    /**
     * Moves a contiguous selected block one row by removing the neighbouring element on one side
     * and reinserting it on the other. The arrow enablement in valueChanged keeps non-contiguous
     * selections from reaching this code.
     */
    class MoveActionListener implements ActionListener {
        
        public void actionPerformed(ActionEvent ae) {
            Object btn = ae.getSource();

            int[] indices = itemsJList.getSelectedIndices();
            if (indices.length > 0) {

                int min = indices[0];
                int max = indices[indices.length - 1];
                // The previous adjusting flag is saved so it can be restored exactly once the move
                // is done.
                boolean prevIsAdjusting = itemsJList.getValueIsAdjusting();

                // We are going to manually manipulate the list model
                // Don't notify list that its indexes are changing.
                // Once manipulation is complete, resume notifications.
                itemsJList.setValueIsAdjusting(true);

                if (btn == upButton && min != 0) {
                    Object elem = sortedListModel.remove(min - 1);
                    // After the removal the block occupies min-1 through max-1, so index max is
                    // the slot just after it. For example, with block 2–4, the element at 1 is
                    // removed and then reinserted at 4.
                    sortedListModel.insertElementAt(elem, max); // max rather
                                                                // than max - 1
                    itemsJList.setSelectionInterval(min - 1, max - 1);
                    itemsJList.ensureIndexIsVisible(min - 1);
                } else if (btn == downButton
                        && max != sortedListModel.getSize() - 1) {
                    Object elem = sortedListModel.remove(max + 1);
                    // Removing below the block leaves its indices unchanged. Inserting at min then
                    // pushes the whole block down one row.
                    sortedListModel.insertElementAt(elem, min);
                    itemsJList.setSelectionInterval(min + 1, max + 1);
                    itemsJList.ensureIndexIsVisible(max + 1);
                } // end if/else

                itemsJList.setValueIsAdjusting(prevIsAdjusting);
            } // end if indices.length > 0
        } // end actionPerformed
    } // end class MoveActionListener

    /**
     * Enabling recomputes the buttons from the current selection. With a non-contiguous selection
     * the arrows keep their previous state. Disabling detaches the field listeners and the
     * selection listener, so selection events cannot re-enable the buttons. The browse button is
     * not changed either way.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        addButton.setEnabled(enabled);
        inputField.setEnabled(enabled);

        if (imprtButton != null)
            imprtButton.setEnabled(enabled);

        if (enabled == true) {
            int[] arr = itemsJList.getSelectedIndices();
            if (upButton != null) {
                if (isArrayContiguous(arr)) {
                    upButton.setEnabled(!isTopBottom(arr, true));
                    downButton.setEnabled(!isTopBottom(arr, false));
                } // end if array indexes are contiguous
            } // end if upButton != null            
            if (arr.length > 0) {
                modifyButton.setEnabled(arr.length == 1);
                removeButton.setEnabled(true);
            } else {
                modifyButton.setEnabled(false);
                removeButton.setEnabled(false);
            }

            // restore previous listeners
            setFieldListenersEnabled(true);
            // Removing before adding keeps repeated setEnabled(true) calls from stacking
            // registrations of this panel.
            itemsJList.removeListSelectionListener(this);
            itemsJList.addListSelectionListener(this);
        } else {
            if (upButton != null) {
                upButton.setEnabled(false);                
                downButton.setEnabled(false);
            } // end if   
            modifyButton.setEnabled(false);
            removeButton.setEnabled(false);

            // hold old listeners, disable text entry for now
            setFieldListenersEnabled(false);
            itemsJList.removeListSelectionListener(this);
        } // end if/else enabled
    } // end setEnabled

    private void setFieldListenersEnabled(boolean enabled) {
        // Listeners are attached only on the transition from detached to attached. Disabling
        // always removes them.
        if (enabled == true && fieldListenersEnabled == false) {
            inputField.addKeyListener(keyListener);
            inputField.addFocusListener(focusListener);
            inputField.addActionListener(addAction);
        } else if (enabled == false) {
            inputField.removeKeyListener(keyListener);
            inputField.removeFocusListener(focusListener);
            inputField.removeActionListener(addAction);
        } // end if enabling, and already enabled / disabling
        fieldListenersEnabled = enabled;
    }

    /**
     * Select the whole input field text when it gains focus
     */
    class InputFocusEventListener extends FocusAdapter {
        public void focusGained(FocusEvent e) {
            // Selecting all text on focus means new typing replaces the previous value.
            inputField.selectAll();
        }
    } // end class InputFocusEventListener

    /**
     * When <return> pressed, mimic add button
     */
    class InputKeyEventListener extends KeyAdapter {

        public void keyPressed(KeyEvent ke) {
            if (KeyEvent.VK_ENTER == ke.getKeyCode()) {
                // Enter with non-empty text acts like clicking Add. The event is consumed so no
                // other handler processes it.
                if (inputField.hasFocus() && inputField.getText().length() > 0) {
	                addButton.doClick();
	                inputField.requestFocus();
	                ke.consume();
	            }
            } // end if enter key  
        } // end keyPressed
        
        public void keyTyped(KeyEvent ke) {
        } // end keyTyped
        
        public void keyReleased(KeyEvent e) {

            // Only ordinary editing keys count. Control, Shift and the arrow keys leave the button
            // states unchanged.
            if (!e.isControlDown() && !(KeyEvent.VK_CONTROL == e.getKeyCode())
                    && !(e.isShiftDown())
                    && !(KeyEvent.VK_SHIFT == e.getKeyCode())
                    && !(KeyEvent.VK_UP == e.getKeyCode())
                    && !(KeyEvent.VK_DOWN == e.getKeyCode())
                    && !(KeyEvent.VK_LEFT == e.getKeyCode())
                    && !(KeyEvent.VK_RIGHT == e.getKeyCode())) {
                
                // While editing a selected entry, Modify stays available and Add is re-enabled, so
                // the edited text can be stored either way. Remove is disabled in both cases.
                if (modifyButton.isEnabled()) {
                    addButton.setEnabled(true);
                    addButton.setFocusPainted(true);
                    removeButton.setEnabled(false);
                    removeButton.setFocusPainted(false);
                    modifyButton.setEnabled(true);
                    modifyButton.setFocusPainted(true);
                } else {
                    addButton.setEnabled(true);
                    addButton.setFocusPainted(true);
                    removeButton.setEnabled(false);
                    removeButton.setFocusPainted(false);
                    modifyButton.setEnabled(false);
                    modifyButton.setFocusPainted(false);
                }
            } // end if ctrl, shift and arrow keys NOT pressed.
        }
    } // end class InputKeyEventListener

    class ImportEventListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            try {
                JFileChooser fc = new JFileChooser();
                // The chooser is modal and parented on this panel; only an approved selection is
                // imported.
                int returnVal = fc.showOpenDialog(JAbstractInputList.this);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    if (parseImportFile(file)) {
                        itemsJList
                                .ensureIndexIsVisible(sortedListModel.getSize() - 1);
                    } // end if successfully parsed the import file
                } // end if open dialog returned success/ok
            } catch (Throwable e) {
                // Failures here are printed to standard error rather than shown to the user.
                e.printStackTrace();
            } // end try/catch
        } // end actionPerformed

    } // end class ImportEventListener

    /**
     * clean up any allocated resources
     */
    public void dispose() {
        // Releases the owned browse dialog first and clears the reference, so a second dispose
        // call skips it.
        if (browseDialog != null) {
            Disposer.dispose(browseDialog);
            browseDialog = null;
        }

        Disposer.defaultDispose(this);
    }
    
    public int getListSize() {
        // Reports 0 when the model has not been created.
        return sortedListModel == null ? 0 : sortedListModel.size();
    } // end getListSize
    
    /**
     * Receives the item count after adds, removals and modifications; for a modification the count
     * is unchanged.
     */
    public static interface InputListListener {
        public void listSizeChanged(int newSize);
    } // end interface InputListListener
    
} // end class JAbstractInputList
