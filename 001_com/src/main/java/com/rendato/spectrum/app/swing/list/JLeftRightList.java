/*
 * Provides a two-pane chooser: a left and a right JList sit side by side with four arrow buttons
 * between them. Elements move between their models when a button fires, when either list sends an
 * action event, or when a caller invokes the public move methods. The panel listens to both
 * models' data changes and both lists' selections, and keeps the buttons' enabled state in step
 * with list sizes, selections, the choice mode and its enabled flag. Sorted target models may have
 * sorting paused during a large move. An optional prefix rule keeps matching elements from moving
 * and can disable the left-moving buttons.
 */
package com.rendato.spectrum.app.swing.list;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * -----------------------------------------------------------------------------
 * A list pair separated by buttons organized horizontally and labeled at the top
 * Allows the addition and removal of elements
 * The lists can be JFilterLists
 * -----------------------------------------------------------------------------
 * 
 */

public class JLeftRightList extends JPanel implements ActionListener, ListSelectionListener, ListDataListener {

    private static final long serialVersionUID = 1L;

    // Choice modes
    public final static int SINGLE_CHOICE=0;
    /**
     * Any value other than SINGLE_CHOICE is handled by the default branches of setChoiceMode,
     * actionPerformed and determineButtonState, so it behaves like MULTIPLE_CHOICES.
     */
    public final static int MULTIPLE_CHOICES=1;

    /**
     * Threshold for batch moves into a sorted target model: above this many elements, sorting is
     * disabled during the adds and one sort runs afterwards. At 100 or fewer, the adds go to the
     * model with its sort setting unchanged. moveAll ignores this threshold and always disables
     * sorting.
     */
    public static final int MAX_SORTED_ELEMENTS_TO_MOVE = 100;
   
    /**
     * Both lists' models must be DefaultListModel instances or subclasses, because every move
     * method casts them; any other ListModel gives a ClassCastException on the first move.
     */
    protected JList leftList;
    protected JList rightList;
    /**
     * The default is multiple choices, but the right list's selection mode is only changed when
     * setChoiceMode is called.
     */
    protected int choiceMode=MULTIPLE_CHOICES;
    
    /**
     * The single-item buttons start disabled and are enabled by selection events. The move-all
     * buttons start enabled unless their source list is empty.
     */
    protected JButton moveSelectedRight;
    protected JButton moveAllRight;
    protected JButton moveSelectedLeft;
    protected JButton moveAllLeft;
    /**
     * Besides hiding buttons, these flags gate the moves triggered by the lists' own action
     * events. The button-driven moves do not check them, though a hidden button cannot be clicked.
     */
    protected boolean leftButtonsVisible=true;
    protected boolean rightButtonsVisible=true;
    
    private JScrollPane leftScroller;
    private JScrollPane rightScroller;

    private JPanel leftControlPanel;
    private JPanel rightControlPanel;
    /**
     * Kept by setEnabled below and read by every button-enable decision. moveSelected returns
     * without moving when it is false, while moveAll and moveObjects do not check it.
     */
    private boolean enabled = true;
    
    // Flag identifying precriteria is to be used.
    private boolean useSelectionCriteria = false;
    // Special prefix character that defines the criteria
    private String selectionCriteriaPrefix = "*";
    // if set , instead of use to view selection, we use the criteria to enable/disable buttons.
    private boolean checkSelectionCriteria = false;

    /**
     * 
     * 
     * Build a left right list
     * @param leftName name of left list
     * @param leftModel left model
     * @param rightName name right list
     * @param rightModel right model
     */
    public JLeftRightList(String leftName, DefaultListModel leftModel, String rightName, DefaultListModel rightModel) {
        // Wraps each name in a new JLabel and passes both to the JComponent-title constructor,
        // which in turn wraps the models in JFilterList.
        this(new JLabel(leftName), leftModel, new JLabel(rightName), rightModel);
    }

    public JLeftRightList(JComponent leftListTitleLabel, DefaultListModel leftModel, JComponent rightListTitleLabel, DefaultListModel rightModel) {

        // Each model is wrapped in a new JFilterList, so both sides get a filter component under
        // the list and this panel becomes an action listener of each. The scroller borders are
        // kept.
        this(leftListTitleLabel, new JFilterList(leftModel), rightListTitleLabel, new JFilterList(rightModel), false);

    }

    public JLeftRightList(String leftName, JList leftList, String rightName, JList rightList) {

        this(new JLabel(leftName), leftList, new JLabel(rightName), rightList, false);

    }

    public JLeftRightList(String leftName, JList leftList, String rightName, JList rightList, boolean noBorder) {

        this(new JLabel(leftName), leftList, new JLabel(rightName), rightList, noBorder);

    }

    public JLeftRightList(JComponent leftListTitleLabel, JList leftList, JComponent rightListTitleLabel, JList rightList) {
        this(leftListTitleLabel, leftList, rightListTitleLabel, rightList, false);
    }

    /**
     * All other constructors delegate here. Along the X axis it builds a small gap, the left box
     * (title north, scroller centre, optional filter or order control south), a gap, the vertical
     * box of four buttons, a gap, the right box built the same way, and a small gap. noBorder
     * replaces each scroller's border with an empty one.
     */
    public JLeftRightList(JComponent leftListTitleLabel, JList leftList, JComponent rightListTitleLabel, JList rightList, boolean noBorder) {

        super();

        this.leftList = leftList;
        this.rightList = rightList;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Set a bold font
        Font boldFont = leftListTitleLabel.getFont().deriveFont(Font.BOLD);
        // The bold font is derived from the left title's font only, so the right title takes the
        // left title's family and size.
        leftListTitleLabel.setFont(boldFont);
        rightListTitleLabel.setFont(boldFont);

        Dimension bigSpace = new Dimension(20, 20);
        Dimension littleSpace = new Dimension(5, 5);
        // Both scrollers get 250x80 as preferred and minimum size. setPreferredScrollerSize later
        // changes only the preferred size.
        Dimension scrollerSize = new Dimension(250, 80);
        
        // Left list panel
        JPanel leftBox = new JPanel(new BorderLayout(5,5));   
        leftBox.add(leftListTitleLabel, BorderLayout.NORTH);         
        
        // Listen to the list of models for any change
        leftList.getModel().addListDataListener(this);
        // Registered as a selection listener so that valueChanged can enable the single-item
        // buttons. The data listener added above drives the move-all buttons.
        leftList.addListSelectionListener(this);
        leftScroller = new JScrollPane(leftList);
        if(noBorder)leftScroller.setBorder(BorderFactory.createEmptyBorder());
        leftScroller.setPreferredSize(scrollerSize);
        leftScroller.setMinimumSize(scrollerSize);
        leftScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        leftBox.add(leftScroller, BorderLayout.CENTER);
        // Only JFilterList and JOrderList contribute a control panel and forward action events
        // here. For any other JList, leftControlPanel stays null, which setChoiceMode checks
        // before hiding it.
        if (leftList instanceof JFilterList) {
            leftControlPanel = ((JFilterList)leftList).getFilterComponent();
            leftBox.add(leftControlPanel, BorderLayout.SOUTH);
            ((JFilterList)leftList).addActionListener(this);
        } else if (leftList instanceof JOrderList) {
            leftControlPanel = ((JOrderList)leftList).getOrderComponent();
            leftBox.add(leftControlPanel, BorderLayout.SOUTH);
            ((JOrderList)leftList).addActionListener(this);
        }        

        add(Box.createRigidArea(littleSpace));
        add(leftBox);
        add(Box.createRigidArea(bigSpace));
        
        // Buttons are stacked top to bottom as move-selected-right, move-selected-left,
        // move-all-right and move-all-left. A 20-pixel gap comes first, and 5-pixel rigid areas
        // separate the buttons.
        Box middleBox = Box.createVerticalBox(); 
 
        middleBox.add(Box.createRigidArea(bigSpace));
        moveSelectedRight = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/rightVCRArrow.png"));
        moveSelectedRight.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/rightVCRArrowDisabled.png"));
        moveSelectedRight.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/rightVCRArrowRollover.png"));  
        moveSelectedRight.addActionListener(this);
        moveSelectedRight.setAlignmentX(Component.CENTER_ALIGNMENT);
        moveSelectedRight.setEnabled(false);
        // The mnemonic and tooltip come from ResourceManager, keyed by this class plus "Add" and
        // "AddTT". The other buttons use Rem, AddAll and RemAll the same way.
        moveSelectedRight.setMnemonic(ResourceManager.getHotKey(JLeftRightList.class, "Add"));
        moveSelectedRight.setToolTipText(ResourceManager.getString(JLeftRightList.class, "AddTT"));
        middleBox.add(moveSelectedRight);
        middleBox.add(Box.createRigidArea(littleSpace));
        moveSelectedLeft = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/leftVCRArrow.png"));
        moveSelectedLeft.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/leftVCRArrowDisabled.png"));
        moveSelectedLeft.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/leftVCRArrowRollover.png"));    
        moveSelectedLeft.addActionListener(this);
        moveSelectedLeft.setAlignmentX(Component.CENTER_ALIGNMENT);
        moveSelectedLeft.setEnabled(false);
        moveSelectedLeft.setMnemonic(ResourceManager.getHotKey(JLeftRightList.class, "Rem"));
        moveSelectedLeft.setToolTipText(ResourceManager.getString(JLeftRightList.class, "RemTT"));
        middleBox.add(moveSelectedLeft);
        middleBox.add(Box.createRigidArea(littleSpace));
        moveAllRight = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/doubleRightVCRArrow.png"));
        moveAllRight.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/doubleRightVCRArrowDisabled.png"));
        moveAllRight.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/doubleRightVCRArrowRollover.png"));     
        moveAllRight.addActionListener(this);
        moveAllRight.setAlignmentX(Component.CENTER_ALIGNMENT);
        // When the left model has items, moveAllRight keeps JButton's default enabled state; the
        // enabled flag is still true at this point.
        if(leftList.getModel().getSize()==0)moveAllRight.setEnabled(false);
        moveAllRight.setMnemonic(ResourceManager.getHotKey(JLeftRightList.class, "AddAll"));
        moveAllRight.setToolTipText(ResourceManager.getString(JLeftRightList.class, "AddAllTT"));
        middleBox.add(moveAllRight);
        middleBox.add(Box.createRigidArea(littleSpace));
        moveAllLeft = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/doubleLeftVCRArrow.png"));
        moveAllLeft.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/doubleLeftVCRArrowDisabled.png"));
        moveAllLeft.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/doubleLeftVCRArrowRollover.png"));     
        moveAllLeft.addActionListener(this);
        moveAllLeft.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The prefix check that follows returns at once during construction, because
        // checkSelectionCriteria is still false. It only takes effect after
        // setCheckSelectionCriteria(true), once a later data, selection or enable change reaches
        // it.
        if(rightList.getModel().getSize()==0)moveAllLeft.setEnabled(false);
        
        //If all elements of the right list start with the prefix, disable this button now
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(true);
        
        moveAllLeft.setMnemonic(ResourceManager.getHotKey(JLeftRightList.class, "RemAll"));
        moveAllLeft.setToolTipText(ResourceManager.getString(JLeftRightList.class, "RemAllTT"));
        middleBox.add(moveAllLeft);

        add(middleBox);   
        add(Box.createRigidArea(bigSpace));

        JPanel rightBox = new JPanel(new BorderLayout(5,5));
        rightBox.add(rightListTitleLabel, BorderLayout.NORTH);

        // Listen to the list of models for any change
        rightList.getModel().addListDataListener(this);
        rightList.addListSelectionListener(this);
        rightScroller = new JScrollPane(rightList);
        if(noBorder)rightScroller.setBorder(BorderFactory.createEmptyBorder());
        rightScroller.setPreferredSize(scrollerSize);
        rightScroller.setMinimumSize(scrollerSize);
        rightScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightBox.add(rightScroller, BorderLayout.CENTER);
        if (rightList instanceof JFilterList) {
            rightControlPanel = ((JFilterList)rightList).getFilterComponent();
            rightBox.add(rightControlPanel, BorderLayout.SOUTH);
            ((JFilterList)rightList).addActionListener(this);
        } else if (rightList instanceof JOrderList) {
            rightControlPanel = ((JOrderList)rightList).getOrderComponent();
            rightBox.add(rightControlPanel, BorderLayout.SOUTH);
            ((JOrderList)rightList).addActionListener(this);
        }

        add(rightBox);
        add(Box.createRigidArea(littleSpace));
    }   
    
    public int getChoiceMode() {
        return(choiceMode);
    }
    /**
     * The mode is stored and applied to visibility and selection mode only; button enabled states
     * wait for the next selection, data or enable event. Single choice leaves the right control
     * panel and the left list's selection mode unchanged.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode=choiceMode;
        switch (choiceMode) {
            case SINGLE_CHOICE:
                // All Button and any filter have no meaning in that case and should disappear.
                moveAllRight.setVisible(false);
                moveAllLeft.setVisible(false);
                if(leftControlPanel != null)
                    leftControlPanel.setVisible(false);
                rightList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);                
                break;
            // Multiple mode -- by default buttons enabled
            default:
                moveAllRight.setVisible(true);
                moveAllLeft.setVisible(true);
                if(leftControlPanel != null)
                    leftControlPanel.setVisible(true);
                rightList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                break;
        }
    }
    
    /**
     * Renderers are passed straight to the underlying JLists, and the getters return whatever the
     * lists hold.
     */
    public void setLeftCellRenderer(ListCellRenderer cellRenderer) {
        leftList.setCellRenderer(cellRenderer);        
    }
    
    public ListCellRenderer getLeftCellRenderer() {
        return(leftList.getCellRenderer());
    }
    
    public void setRightCellRenderer(ListCellRenderer cellRenderer) {
        rightList.setCellRenderer(cellRenderer);
    }
    
    public ListCellRenderer getRightCellRenderer() {
        return(rightList.getCellRenderer());
    }
    
    /**
     * 
     * Move all items from the right list to the left list
     */
    public void moveAllLeft() {
        // Takes the same path as the move-all-left button, so with useSelectionCriteria on,
        // prefixed elements stay in the right list.
        moveAll(rightList, leftList);
    }
    
    
    /**
     * 
     * Move all items from the left list to the right list
     */    
    public void moveAllRight() {
        moveAll(leftList, rightList);
    } 
    
    /**
     * 
     * Objects moved from right to left list
     * 
     * @param rightListObjectsToMove
     */
    public void moveLeft (List rightListObjectsToMove) {
        // Unlike the button path, this moves the given objects rather than the current selection,
        // and it ignores the enabled flag and the prefix rule.
        moveObjects(rightListObjectsToMove, rightList, leftList, false);
    }
    
    /**
     * 
     * Objects moved from left to right list
     * 
     * @param leftListObjectsToMove
     */    
    public void moveRight (List leftListObjectsToMove) {
        moveObjects(leftListObjectsToMove, leftList, rightList, true);
    }
    /**
     * Direction is decided only by toRight: source and target models are read from the leftList
     * and rightList fields, and the fromList and toList arguments are not used. Each object is
     * located with DefaultListModel.indexOf, so matching uses equals, and each listed entry moves
     * only the first matching occurrence. Objects not found in the source are skipped. Moved
     * objects are appended to the target in the order given.
     */
    private void moveObjects(List fromListObjectsToMove, JList fromList, JList toList, boolean toRight) {       
        
        DefaultListModel fromModel = (DefaultListModel)rightList.getModel();
        DefaultListModel toModel = (DefaultListModel)leftList.getModel();
        if (toRight) {
            fromModel = (DefaultListModel)leftList.getModel();
            toModel = (DefaultListModel)rightList.getModel();
        }
        
        // turn off sorting if from size is greater than tolerable value
        SortedListModel sortedListModel = checkForSortedList(toModel);
         
        int fromListObjectsSize = fromListObjectsToMove.size();
       // Example: moving 150 objects into a sorted target disables sorting, appends all 150, then
       // re-enables sorting and sorts once. Moving 100 leaves the target's sort setting untouched
       // for each add.
       if ((fromListObjectsSize > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            sortedListModel.disableSort();
        }
        
        Object fromListElement;
        int fromModelObjectIndex;
        for (int fromListObjectsIndex=0; fromListObjectsIndex < fromListObjectsSize; fromListObjectsIndex++) {
            fromListElement = fromListObjectsToMove.get(fromListObjectsIndex);
            fromModelObjectIndex = fromModel.indexOf(fromListElement);
            if (fromModelObjectIndex!=-1) {
                Object currentObjectToRight = fromModel.remove(fromModelObjectIndex);
                toModel.addElement(currentObjectToRight);
            }
        }
        
        // if we disabled sorting, re-enable it now that we're done adding.
        if ((fromListObjectsSize  > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            sortedListModel.enableSort();
            sortedListModel.sort();
        }
    }
    
    /**
     * Dispatches by event source, and button sources always move. Action events from the lists
     * themselves come from JFilterList or JOrderList, registered in the constructor. They move
     * that list's selection to the other side only if the buttons for that direction are visible.
     * In single-choice mode, an event from the right list moves left only while the left list is
     * empty, matching determineButtonState.
     */
    public void actionPerformed(ActionEvent e) {                
        if (e.getSource()==moveSelectedRight) moveSelected(leftList, rightList);
            else if (e.getSource()==moveSelectedLeft) moveSelected(rightList, leftList);
            else if (e.getSource()==moveAllRight) moveAll(leftList, rightList);
            else if (e.getSource()==moveAllLeft) moveAll(rightList, leftList);
            else if (e.getSource()==leftList) {
                if (rightButtonsVisible) moveSelected(leftList, rightList);
            } else if (e.getSource()==rightList) {
                if (leftButtonsVisible) {
                    switch(choiceMode) {
                        case SINGLE_CHOICE:
                            // Only move to the left if the left list is still empty
                            if (leftList.getModel().getSize()==0) moveSelected(rightList, leftList);
                            break;
                        default:
                            moveSelected(rightList, leftList);
                            break;
                    }
                }
            }
    }
    
    /**
     * Moves the current selection of fromList to the end of toList's model, deleting from the
     * highest index downward so the remaining indices stay valid. Returns without action when the
     * panel is disabled. With useSelectionCriteria on, it delegates so that prefixed elements stay
     * behind.
     */
    protected void moveSelected(JList fromList, JList toList) {
       
        if (!enabled)return;
        if (useSelectionCriteria) {
            moveOnlySelectedWithoutPrefixStr(fromList, toList, false);
            return;
        }
        DefaultListModel fromModel = (DefaultListModel)fromList.getModel();
        int min = fromList.getMinSelectionIndex();
        // With no selection both indices are -1 and the arrays get length 1. isSelectedIndex(-1)
        // is false, so count stays 0 and nothing moves.
        int max = fromList.getMaxSelectionIndex();
        // The arrays span min..max, enough for the case where every index in that span is
        // selected; only the first count slots are filled.
        int selected[] = new int[(max - min + 1)];
        Object elements[] = new Object[(max - min + 1)];
        int count = 0;
        for (int i = min; i <= max; i++) {
            if (fromList.isSelectedIndex(i)) {
                selected[count] = i;
                elements[count++] = fromModel.get(i);
            }
        }
        
        DefaultListModel toModel = (DefaultListModel)toList.getModel();
       // turn off sorting if from size is greater than tolerable value
        SortedListModel sortedListModel = checkForSortedList(toModel);
        if ((count > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            sortedListModel.disableSort();
        }
        
        int last = -1;
        int blockEnd = -1;
        // Walks the selected indices from last to first, appending each element to the target, so
        // elements land in reverse selection order. Adjacent indices form one block, and each
        // finished block is removed at the next gap. Example for selected 1, 2, 5: index 5 opens
        // block 5..5; index 2 sees a gap of 3, removes 5..5 and opens a block at 2; index 1 is
        // adjacent. The final removeRange(1, 2) below clears the rest, and the target receives
        // elements 5, 2, 1.
        for (int i = count - 1; i >= 0; i--) {
            int index = selected[i];
            if (blockEnd < 0) {
                blockEnd = index;
            }
            // The then-branch is empty on purpose: the first index, or one adjacent to the
            // previous, just extends the current block.
            if (last < 0 || last - index <= 1) {
            } else {
                fromModel.removeRange(last, blockEnd);
                blockEnd = index;
            }
            last = index;
            toModel.addElement(elements[i]);
           
        }
        
        // if we disabled sorting, re-enable it now that we're done adding.
        if ((count > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            // Sorting is restored and run before the last block is removed from the source.
            sortedListModel.enableSort();
            sortedListModel.sort();
        }
        
        // last stays -1 only when nothing was selected, and then the final removeRange is skipped.
        if (last >= 0) {
            fromModel.removeRange(last, blockEnd);
        }
        
    }
    
    /**
     * Like moveSelected but skips elements that start with the selection criteria prefix
     * Can be called with the following option
     * 1- Move selected that have no selection criteria prefix
     * 2- Move all that have no selection criteria prefix
     * @param fromList
     * @param toList
     * @param moveAll defines which option is required
     */
    protected void moveOnlySelectedWithoutPrefixStr(JList fromList, JList toList, boolean moveAll) {
        // Shares moveSelected's block-removal loop but builds its index list differently. With
        // moveAll it scans the whole model; otherwise it scans only the min..max selection span.
        // In both cases it keeps only elements whose toString does not begin with
        // selectionCriteriaPrefix, and it does not check the enabled flag. Example with prefix "*"
        // and selected "a", "*b", "c" at 0, 1, 2: count is 2, "c" then "a" are appended, and
        // removeRange(2, 2) then removeRange(0, 0) leave "*b" in place.
        DefaultListModel fromModel = (DefaultListModel)fromList.getModel();
        int min = 0;
        int max = 0;
        if (moveAll) {
            min = 0;
            // On an empty model max is -1, the arrays have length 0 and the loop does not run, so
            // nothing moves.
            max = fromList.getModel().getSize() - 1;
            }
        else {
            min = fromList.getMinSelectionIndex();
            max = fromList.getMaxSelectionIndex();
        }
        int selected[] = new int[(max - min + 1)];
        Object elements[] = new Object[(max - min + 1)];
        int count = 0;
        for (int i = min; i <= max; i++) {
            // Uses short-circuit || and &&, so the prefix test is evaluated only for indices that
            // are selected or moved all. indexOf(prefix) != 0 means the text does not begin with
            // the prefix.
            if ((fromList.isSelectedIndex(i) || moveAll) && (fromModel.get(i).toString().indexOf(selectionCriteriaPrefix)!=0)) {
                selected[count] = i;
                elements[count++] = fromModel.get(i);
            }
        }
        DefaultListModel toModel = (DefaultListModel)toList.getModel();
       // turn off sorting if from size is greater than tolerable value
        SortedListModel sortedListModel = checkForSortedList(toModel);
        if ((count > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            sortedListModel.disableSort();
        }
        int last = -1;
        int blockEnd = -1;
        for (int i = count - 1; i >= 0; i--) {
            int index = selected[i];
            if (blockEnd < 0) {
                blockEnd = index;
            }
            if (last < 0 || last - index <= 1) {
            } else {
                fromModel.removeRange(last, blockEnd);
                blockEnd = index;
            }
            last = index;
            toModel.addElement(elements[i]);
           
        }
        
        // if we disabled sorting, re-enable it now that we're done adding.
        if ((count > MAX_SORTED_ELEMENTS_TO_MOVE) && (sortedListModel != null)) {
            sortedListModel.enableSort();
            sortedListModel.sort();
        }
        
        if (last >= 0) {
            fromModel.removeRange(last, blockEnd);
        }        
    }
    /**
     * Appends every source element to the target in source order, then empties the source with
     * removeAllElements. On a sorted target, sorting is switched off for the whole batch
     * regardless of size, then re-enabled and run once before the source is cleared. With
     * useSelectionCriteria on, it delegates so that prefixed elements stay in the source. The
     * enabled flag is not checked here.
     */
    protected void moveAll(JList fromList, JList toList) {
        
        if (useSelectionCriteria) {
            moveOnlySelectedWithoutPrefixStr(fromList, toList, true);
            return;
        }
        DefaultListModel fromModel = (DefaultListModel)fromList.getModel();
        DefaultListModel toModel = (DefaultListModel)toList.getModel();
        // turn off sorting while adding
        SortedListModel sortedListModel = checkForSortedList(toModel);
        if (sortedListModel != null) {
           sortedListModel.disableSort();
        }
        
        // getSize is reread on each pass, but the source does not change inside the loop because
        // elements are removed only after it.
        for (int i = 0; i < fromModel.getSize(); i++) {
            Object o = fromModel.get(i);
            toModel.addElement(o);
        }
        
        // if we disabled sorting, re-enable it now that we're done adding.
        if (sortedListModel != null) {
            sortedListModel.enableSort();
            sortedListModel.sort();
        }
        
        fromModel.removeAllElements();
    }
    
    /**
     * Adjusting events during a drag are ignored, so only the settled selection updates the
     * buttons. getSelectedIndex yields the lowest selected index, or -1 when none is selected,
     * which is all determineButtonState needs.
     */
    public void valueChanged(ListSelectionEvent e) {
        if ( !e.getValueIsAdjusting() ) {
            JList list = (JList) e.getSource();
            int selectedRow = list.getSelectedIndex();
            determineButtonState(list, selectedRow);
        }
            
    }

    /**
     * list names the list whose selection changed, or null to refresh both sides, as setEnabled
     * does; selectedRow is that list's lowest selected index or -1. A single-item button is
     * enabled only when the relevant list has a selection and the panel's enabled flag is true.
     * Afterwards the prefix check may disable moveSelectedLeft again.
     */
    private void determineButtonState(JList list, int selectedRow) {
        switch(choiceMode) {
            case SINGLE_CHOICE:
                // Moving to the left is only allowed while the left list is empty
                if (list == null || list == leftList) {
					moveSelectedRight.setEnabled((selectedRow != -1) ? enabled : false);
					// In single-choice mode, moving left also requires the left list to be empty.
					// When list is null, the right-list branch below also runs and, with
					// selectedRow -1, leaves moveSelectedLeft disabled.
					moveSelectedLeft.setEnabled (((rightList.getSelectedIndex() != -1) && (leftList.getModel().getSize()==0)) ? enabled : false);
                    }
                if ((list == null) || (list == rightList)) {
					moveSelectedLeft.setEnabled((selectedRow != -1) && (leftList.getModel().getSize()==0) ? enabled : false);
                    }
                break;
            default:
                if (list == null || list == leftList) {
                    moveSelectedRight.setEnabled((selectedRow != -1) ? enabled : false);
                }
                if ((list == null) || (list == rightList)) {
                    moveSelectedLeft.setEnabled((selectedRow != -1) ? enabled : false);
                }
                break;
        }
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(false);
    }

    /**
     * The model that fired is compared with the left list's model, and any other source is treated
     * as the right model. Adding can only enable a move-all button, never disable one.
     */
    public void intervalAdded(ListDataEvent e) {

        ListModel lm = (ListModel)e.getSource();

        if (lm == leftList.getModel()) {
            if (lm.getSize() > 0) moveAllRight.setEnabled(enabled);
	} else {
            if (lm.getSize() > 0) moveAllLeft.setEnabled(enabled);
	}
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(true);
    }
    
    /**
     * Removal can only disable a move-all button, and only when its source model has become empty.
     */
    public void intervalRemoved(ListDataEvent e) {

        ListModel lm = (ListModel)e.getSource();

        if (lm == leftList.getModel()) {
            if (lm.getSize()==0) moveAllRight.setEnabled(false);
	} else {
            if (lm.getSize()==0) moveAllLeft.setEnabled(false);
	}
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(true);
    }
    
    /**
     * Stores the flag, passes it to both JLists, then recomputes all four buttons.
     * determineButtonState with no list and no selection disables both single-item buttons until
     * the next selection event. Each move-all button is enabled only when its source list is
     * non-empty and the panel is enabled.
     */
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
        leftList.setEnabled(enabled);
        rightList.setEnabled(enabled);
        determineButtonState(null,-1);
        moveAllLeft.setEnabled((rightList.getModel().getSize() > 0) ? enabled : false);
        moveAllRight.setEnabled((leftList.getModel().getSize() > 0) ? enabled : false);
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(true);
    }

    /**
     * Unlike the add and remove handlers, this sets the move-all button either way, from the
     * source model's size and the enabled flag.
     */
    public void contentsChanged(ListDataEvent e) {

        ListModel lm = (ListModel)e.getSource();

        if (lm == leftList.getModel()) {
			if (lm.getSize()==0) moveAllRight.setEnabled(false);
			else moveAllRight.setEnabled(enabled);
		} else {
			if (lm.getSize()==0) moveAllLeft.setEnabled(false);
			else moveAllLeft.setEnabled(enabled);
		}
        doAllRightListSelectionsStartWithSelectionCriteriaPrefix(true);
    }

    /** Sets whether the buttons moving elements to the left list should be visible. */
    public void setLeftButtonsVisible(boolean visible) {
        // Hiding also stops the right list's own action events from moving elements left, because
        // actionPerformed checks this flag.
        leftButtonsVisible = visible;
        moveSelectedLeft.setVisible(visible);
        moveAllLeft.setVisible(visible);
    }

    /** Sets whether the buttons moving elements to the right list should be visible. */
    public void setRightButtonsVisible(boolean visible) {
        // Hiding also stops the left list's own action events from moving elements right.
        rightButtonsVisible = visible;
        moveSelectedRight.setVisible(visible);
        moveAllRight.setVisible(visible);
    }
	
    public boolean getLeftButtonsVisible() {
	return leftButtonsVisible;
    }

    public boolean getRightButtonsVisible() {
	return rightButtonsVisible;
    }

	
    public JList getLeftJList() {
        return leftList;
    }
    public JList getRightJList() {
        return rightList;
    }

    /**
     * Reports the left scroller only. setPreferredScrollerSize keeps both scrollers equal, but
     * their minimum size stays at the constructor's 250x80.
     */
    public Dimension getPreferredScrollerSize() {
        return leftScroller.getPreferredSize();
    }
    
    public void setPreferredScrollerSize(Dimension d) {
        leftScroller.setPreferredSize(d);
        rightScroller.setPreferredSize(d);
    }
    
    /**
     * Changes visibility only. The leftButtonsVisible and rightButtonsVisible flags are not
     * touched, and a later setChoiceMode or set...ButtonsVisible call can change the visibility
     * again.
     */
    public void setMoveAllVisible(boolean b) {
        moveAllRight.setVisible(b);
        moveAllLeft.setVisible(b);
        }

    /**
     * Check to see if this ListModel is a sorted one.
     * If so return sortedListModel to caller.
     * @param listMdl
     * @return sortedListModel
     */
    protected SortedListModel checkForSortedList(DefaultListModel listMdl) {

        // Looks through at most one FilterListModel layer. A sorted model nested deeper, or any
        // other wrapper, yields null, and the caller then moves without touching sorting.
        SortedListModel sortedListMdl = null;
        
        // see which kind of model it is
        if (listMdl instanceof SortedListModel) {
            sortedListMdl = (SortedListModel)listMdl;
        } else if (listMdl instanceof FilterListModel) {
            // might be a filtered one under
            DefaultListModel sourceList = ((FilterListModel)listMdl).getSourceListModel();
            if (sourceList instanceof SortedListModel) {
                sortedListMdl = (SortedListModel)sourceList;
            }
        }
        return sortedListMdl;
    }

    // selection Criteria accessors
    
    public boolean isUseSelectionCriteria() {
        return(useSelectionCriteria);
    }
    
    /**
     * Read by moveSelected and moveAll on each call, so turning it on affects later moves only; it
     * does not change button states by itself.
     */
    public void setUseSelectionCriteria(boolean useSelectionCriteria) {
        this.useSelectionCriteria=useSelectionCriteria;
    }
    
    public String getSelectionCriteriaPrefix() {
        return(selectionCriteriaPrefix);
    }
    
    /**
     * The move path tests the prefix with indexOf(...) == 0 and the button check uses startsWith;
     * both ask whether the element's text begins with the prefix.
     */
    public void setSelectionCriteriaPrefix(String selectionCriteriaPrefix) {
        this.selectionCriteriaPrefix=selectionCriteriaPrefix;
    }

    public boolean isCheckSelectionCriteria() {
        return(checkSelectionCriteria);
    }
    
    /**
     * Set flag to true to use selection criteria to also enable/disable the buttons.
     */
    public void setCheckSelectionCriteria(boolean checkSelectionCriteria) {
        // Affects only the prefix check, which runs on data, selection and enable events. Setting
        // the flag does not run the check itself.
        this.checkSelectionCriteria=checkSelectionCriteria;
    }
    
    
    /** 
     *  Only if checkSelectionCriteria is set to true
     *  This method disables the moveAllLeft button if every element in the right list
     *  starts with the selection criteria prefix, or the moveSelectedLeft button if
     *  every selected element of the right list does.
     * @param bMoveAllLeft true if button is the moveAllLeft button , else false
     */
    private void  doAllRightListSelectionsStartWithSelectionCriteriaPrefix(boolean bMoveAllLeft) {
        // Scans the whole right model. Any element without the prefix that counts ends the method
        // with no change: every element counts when bMoveAllLeft is true, otherwise only selected
        // ones. If none does, the named button is disabled, including for an empty right list or,
        // when bMoveAllLeft is false, no selection. The method only ever disables; enabling is
        // left to the other handlers.
        if (!checkSelectionCriteria) return;
        
        for(int i = 0; i < rightList.getModel().getSize(); i++) {
            if ( !(rightList.getModel().getElementAt(i).toString().startsWith(selectionCriteriaPrefix)) )
                if (bMoveAllLeft || rightList.isSelectedIndex(i))     // in marked for deletion
                    return;
        }
        if (bMoveAllLeft)
            moveAllLeft.setEnabled(false);
          else
            moveSelectedLeft.setEnabled(false);
    }
}
