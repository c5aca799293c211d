/*
 * A two-list chooser whose move step transfers items from the first list's model to the second's,
 * taking only items whose text begins with the selection-criteria prefix. Every constructor
 * funnels into the five-argument form, wrapping string titles in labels and plain models in filter
 * lists, with titles shown unless asked otherwise. The move override collects matching indices,
 * appends their items to the target model, and cuts them out of the source model in contiguous
 * runs from the bottom up.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

public class EventDoubleList extends JLeftRightList {

	static final long serialVersionUID = 1L;

	public EventDoubleList(String leftListTitle, DefaultListModel leftListModel, String rightListTitle,
            DefaultListModel rightListModel) {

        this(new JLabel(leftListTitle), leftListModel, new JLabel(rightListTitle), rightListModel);
    }

    public EventDoubleList(JComponent leftListTitleLabel, DefaultListModel leftListModel,
            JComponent rightListTitleLabel, DefaultListModel rightListModel) {

        this(leftListTitleLabel, new JFilterList(leftListModel), rightListTitleLabel, new JFilterList(rightListModel),
                false);
    }

    public EventDoubleList(String leftListTitle, JList leftList, String rightListTitle, JList rightList) {

        this(new JLabel(leftListTitle), leftList, new JLabel(rightListTitle), rightList, false);
    }

    public EventDoubleList(String leftListTitle, JList leftList, String rightListTitle, JList rightList, boolean hideTitles) {

        this(new JLabel(leftListTitle), leftList, new JLabel(rightListTitle), rightList, hideTitles);
    }

    public EventDoubleList(JComponent leftListTitleLabel, JList leftList, JComponent rightListTitleLabel, JList rightList) {

        this(leftListTitleLabel, leftList, rightListTitleLabel, rightList, false);
    }

    public EventDoubleList(JComponent leftListTitleLabel, JList leftList, JComponent rightListTitleLabel, JList rightList,
            boolean hideTitles) {

        super(leftListTitleLabel, leftList, rightListTitleLabel, rightList, hideTitles);
    }

    @Override
    protected void moveOnlySelectedWithoutPrefixStr(JList leftList, JList rightList, boolean isAllValue) {
        DefaultListModel m_leftModel = (DefaultListModel) leftList.getModel();
        int minIndex = 0, maxIndex = 0;
        // isAllValue handles the move all (>> or <<) buttons: the whole
        // list is taken instead of only the selected range.
        if (isAllValue) {
            minIndex = 0;
            maxIndex = leftList.getModel().getSize() - 1;
        } else {
            minIndex = leftList.getMinSelectionIndex();
            maxIndex = leftList.getMaxSelectionIndex();

        }
        // The arrays are sized for the whole scanned span, but only the first nCount slots are
        // filled, because unselected or non-matching rows are skipped.
        int[] indicies = new int[maxIndex - minIndex + 1];
        Object[] objs = new Object[maxIndex - minIndex + 1];
        int nCount = 0;

        for (int i = minIndex; i <= maxIndex; i++) {
            if (leftList.isSelectedIndex(i) || isAllValue) {
                // The prefix must appear at position 0 of the item's text, so items that merely
                // contain it elsewhere stay in the source list.
                if (m_leftModel.get(i).toString().indexOf(getSelectionCriteriaPrefix()) == 0) {
                    indicies[nCount] = i;
                    objs[nCount++] = m_leftModel.get(i);
                }
            }
        }

        DefaultListModel tmpRightModel = (DefaultListModel) rightList.getModel();
        SortedListModel sortedRightListModel = checkForSortedList(tmpRightModel);

        // Suspending the sort for large moves reduces the number of times the sort is called.
        if (nCount > 100 && sortedRightListModel != null) {
            sortedRightListModel.disableSort();
        }

        // iterate through selected elements from bottom to top,
        // i.e., descending indexes
        int lastIndex = -1;
        int firstIndex = -1;
        // Walking downward means removing a lower run never shifts the indices of runs still to be
        // removed. For selected rows 2, 3 and 5: row 5 is added first; at row 3 the gap to 5 is 2,
        // so range 5..5 is removed; row 2 joins the run, and the final call removes 2..3. Items
        // reach the target in descending order.
        for (int i = nCount - 1; i >= 0; i--) {
            int index = indicies[i];
            if (firstIndex < 0) {
                firstIndex = index;
            }
            if (lastIndex >= 0 && (lastIndex - index) > 1) {
                m_leftModel.removeRange(lastIndex, firstIndex); // inclusive
                firstIndex = index;
            }
            lastIndex = index;
            tmpRightModel.addElement(objs[i]);
        }

        if (nCount > 100 && sortedRightListModel != null) {
            sortedRightListModel.enableSort();
            sortedRightListModel.sort();
        }

        // lastIndex stays -1 when nothing matched, so no removal is attempted.
        if (lastIndex >= 0) {
            m_leftModel.removeRange(lastIndex, firstIndex); // inclusive
        }
    }
}
