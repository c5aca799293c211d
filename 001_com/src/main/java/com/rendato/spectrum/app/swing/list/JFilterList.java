package com.rendato.spectrum.app.swing.list;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The JFilterList supports filtering of the elements in the list. Its JFilterPanel
 * provides the user with a small GUI to let them enter the search filter.
 */
public class JFilterList extends JList {
	private static final long serialVersionUID = 1L;

	/**
	 * Resource key formatted with the displayed row count and then the total row count.
	 */
	public static final String DISPLAYING_TAG = "com.rendato.spectrum.app.swing.table.TableSearchInputListener.Displaying";

	private JFilterPanel filterPanel = null;

	// keep track of the currently selected objects
	private ArrayList selectedObjects = new ArrayList();

	/**
	 * Constructor for JFilterList.
	 */
	public JFilterList(DefaultListModel model) {
		this(model, true);
	}

	/**
	 * Constructor for JFilterList.
	 *
	 * @param	model	 the model of the list
	 * @param	setSelectionColors	 set the selection colors using ColorMap entries?
	 */
	public JFilterList(DefaultListModel model, boolean setSelectionColors) {
		// The JList sees only the filtered view, so all its selection indices are filtered
		// positions.
		super(new FilterListModel(model));

		addListSelectionListener(new FilterListSelectionListener());

		if (setSelectionColors) {
			setSelectionForeground(ColorMap.getColor("selected_foreground"));
			setSelectionBackground(ColorMap.getColor("selected_background"));
		}
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
					// EventListenerList stores class and listener pairs, so the loop steps by 2
					// from the end. The listener added last is notified first.
					Object[] listeners = listenerList.getListenerList();
					ActionEvent newEvent = new ActionEvent(
						JFilterList.this, ActionEvent.ACTION_PERFORMED, "JFilterList", e.getWhen(), e.getModifiers());

					for (int i = listeners.length - 2; i >= 0; i -= 2) {
						if (listeners[i] == ActionListener.class) {
							((ActionListener)listeners[i + 1]).actionPerformed(newEvent);
						}
					}
				}
			}
		});

	}

	/**
	 * Returns the model used with the list.
	 */
	public FilterListModel getFilterListModel() {
		return (FilterListModel)getModel();
	}

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

	/**
	 * Sets the DefaultListModel to be filtered.  The JFilterList will filter the supplied
	 * list by the contained filter text in the JFilterPanel.
	 *
	 * @param	model	the ListModel to be filtered
	 */
	public void setModel(ListModel model) {
		// Any other model type is ignored. A DefaultListModel becomes the new source of the
		// existing FilterListModel, so the current filter string carries over. Re-setting the
		// model on JList clears the selection.
		if (model instanceof DefaultListModel) {
			FilterListModel flm = getFilterListModel();
			flm.setSourceListModel((DefaultListModel)model);
			super.setModel(flm);
		}
	}

	/**
	 * Gets the JComponent used to provide filter input.
	 *
	 * @return JComponent the filter component
	 */
	public JPanel getFilterComponent() {
		// Created once, so every call returns the same panel that is bound to this list's model.
		if (filterPanel == null) {
			filterPanel = new JFilterPanel(getFilterListModel());
		}
		return filterPanel;
	}

	/**
	 * Enable the list and filter as a whole or not
	 *
	 * @param  is_enabled	 enabled?
	 */
	public void setEnabled(boolean is_enabled) {
		super.setEnabled(is_enabled);
		if (filterPanel != null) {
			filterPanel.setEnabled(is_enabled);
		}
	}

	private class FilterListSelectionListener implements ListSelectionListener {
		/**
		 * When the selection changes, we need to make an entry in the selectedObjects
		 * list so that when the filter changes, we can filter this out and make it
		 * absolutely clear what the user wanted selected.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				JFilterList filterList = (JFilterList)e.getSource();
				// The selection is stored as objects, not indices, because a filter change moves
				// rows to new positions. Null values are skipped.
				selectedObjects.clear();
				Object[] selectedValues = filterList.getSelectedValues();
				int selectedValuesCount = selectedValues.length;
				for (int selectedValuesIndex = 0; selectedValuesIndex < selectedValuesCount; ++selectedValuesIndex) {
					Object selectedValue = selectedValues[selectedValuesIndex];
					if (selectedValue != null) {
						selectedObjects.add(selectedValue);
					}
				}

				// scroll it into view
				int minimumSelectionIndex = filterList.getMinSelectionIndex();

				// and verify that we are only scrolling when a single row is selected
				if ((minimumSelectionIndex == filterList.getMaxSelectionIndex()) &&
					(minimumSelectionIndex >= 0) &&
					(minimumSelectionIndex < filterList.getModel().getSize())) {
					// now scroll it
					filterList.scrollRectToVisible(filterList.getCellBounds(minimumSelectionIndex, minimumSelectionIndex));
				}
			}
		}
	}

	public class JFilterPanel extends JPanel implements DocumentListener, InputMethodListener, ListDataListener {
		private static final long serialVersionUID = 1L;
		/**
		 * The limit applies to the rows currently shown, not the source size. Above it, filtering
		 * waits for DELAY milliseconds without typing.
		 */
		private static final int MAX_ITEMS_BEFORE_DELAY = 500;
		private static final int DELAY = 500;
		private JTextField filterTextField;
		private JLabel displayingLabel;
		private MutableInt totalRows = new MutableInt(0);
		private MutableInt displayedRows = new MutableInt(0);
		/**
		 * The array holds the MutableInt objects themselves, so setValue changes what the next
		 * formatString shows without rebuilding the array.
		 */
		private Object[] displayObjs = {
			displayedRows,
			totalRows
		};

		private boolean showDisplayingLabel = true;

		private FilterListModel filterListModel = null;

		private Timer timer;

		/**
		 * Create a panel to add to the UI to enter the filter text.
		 */
		public JFilterPanel(FilterListModel flm) {
			super();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

			// create the bar that will have the word filter in it
			int headerHeight = 35;
			Dimension d = new Dimension(150, headerHeight);
			setMinimumSize(d);
			// Height is fixed at 35 while width is unbounded, so BoxLayout stretches the panel
			// only horizontally.
			setMaximumSize(new Dimension(Short.MAX_VALUE, headerHeight));

			JLabel label = new JLabel(StandardLabels.FILTER + ": ");
			add(label);

			// create main text entry box
			filterTextField = new JTextField("");
			int inputHeight = 25;
			d = new Dimension(30, inputHeight);
			filterTextField.setMinimumSize(d);
			filterTextField.setMaximumSize(new Dimension(Short.MAX_VALUE, inputHeight));
			filterTextField.setPreferredSize(d);
			add(filterTextField);

			add(Box.createRigidArea(new Dimension(5, 0)));

			// Read only here, when it is still true, so calling showDisplayingLabel later does not
			// add or remove the label.
			if (showDisplayingLabel) {
				displayingLabel = new JLabel("");
				displayingLabel.setText(ResourceManager.formatString(
                    JFilterList.DISPLAYING_TAG, displayObjs));
				add(displayingLabel);
				add(Box.createRigidArea(new Dimension(5, 0)));
			}

            setAlignmentX(0.0f);

			setFilterListModel(flm);
		}

		public void setFilterListModel(FilterListModel flm) {
			if (flm != null) {
				filterListModel = flm;
				Document doc = filterTextField.getDocument();
				doc.addDocumentListener(this);
				filterListModel.addListDataListener(this);
				setLabelText();
			}
		}

		/**
		 * Returns the current filter text.
		 *
		 * @return String filter text
		 */
		public String getFilterText() {
			return filterTextField.getText();
		}

        public void setFilterText(String text) {
            filterTextField.setText(text);
        }

		public void showDisplayingLabel(boolean showDisplayingLabel) {
			this.showDisplayingLabel = showDisplayingLabel;
		}

		private void setLabelText() {
			if (displayingLabel != null) {
				// Counts are reset first, so the label shows zeros when there is no model.
				totalRows.setValue(0);
				displayedRows.setValue(0);

				if (filterListModel != null) {
					totalRows.setValue(filterListModel.getSourceListModel().getSize());
					displayedRows.setValue(filterListModel.size());
				}
				displayingLabel.setText(ResourceManager.formatString(
                    JFilterList.DISPLAYING_TAG, displayObjs));
			}
		}

		private void updateFilter(DocumentEvent e) {
			// update the filter
			final Document doc = e.getDocument();

	        if (filterListModel.getSize() > MAX_ITEMS_BEFORE_DELAY) {
	            if (timer == null) {
	                ActionListener l = new ActionListener() {
	                    public void actionPerformed(ActionEvent evt) {
                            updateFilter(doc);
	                        timer.stop();
	                        timer = null;
	                    }
	                };
	                // The timer does not repeat. Each further keystroke restarts it, and the
	                // callback clears it so the next burst of typing creates a new one.
	                timer = new Timer(DELAY, l);
                    timer.setRepeats(false);
	                timer.start();
	            }
	            else {
	                timer.restart();
	            }
	        }
	        else {
                updateFilter(doc);
            }
            // On the delayed path this still shows the counts from before filtering, until the
            // timer runs updateFilter.
            setLabelText();
		}

		private void updateFilter(Document doc) {
			try {
				String filter = doc.getText(0, doc.getLength());
				filterListModel.setFilter(filter);

				// update the selected items
				ArrayList selectedObjectsIndices = new ArrayList();
				int selectedIndex;
				int selectedCount = selectedObjects.size();
				for (selectedIndex = 0; selectedIndex < selectedCount; ++selectedIndex) {
					Object selectedObject = selectedObjects.get(selectedIndex);
					// indexOf returns the first equal element, so equal duplicates reselect only
					// the first one.
					int selectedObjectIndex = filterListModel.indexOf(selectedObject);
					if (selectedObjectIndex != -1) {
						selectedObjectsIndices.add(AttributeUtils.getInteger(selectedObjectIndex, true));
					}
				}
				int[] selectedIndices = null;
				selectedCount = selectedObjectsIndices.size();
				if (selectedCount > 0) {
					selectedIndices = new int[selectedCount];
					for (selectedIndex = 0; selectedIndex < selectedCount; ++selectedIndex) {
						Integer selectedObjectIndex = (Integer)selectedObjectsIndices.get(selectedIndex);
						selectedIndices[selectedIndex] = selectedObjectIndex.intValue();
					}
				}
				else {
					// When none of the remembered objects are visible, a single -1 is passed so
					// that no row stays selected.
					selectedIndices = new int[1];
					selectedIndices[0] = -1;
				}
				// This fires the selection listener, which replaces selectedObjects with the now
				// visible selection. Objects that were hidden by the filter are therefore
				// forgotten.
				setSelectedIndices(selectedIndices);
			}
			catch (Exception e) {
				// Errors from reading the document are only printed, and the label is still
				// refreshed afterwards.
				e.printStackTrace();
			}
			setLabelText();
		}

		public void setEnabled(boolean is_enabled) {
			filterTextField.setEnabled(is_enabled);
			displayingLabel.setEnabled(is_enabled);
		}

		// Implementation of InputMethodListener.

		public void caretPositionChanged(InputMethodEvent e) {
		}

		public void inputMethodTextChanged(InputMethodEvent e) {
			Object textComp = e.getSource();
			if (textComp instanceof JTextComponent)
			{
				((JTextComponent)textComp).getText();
			}
		}

		// Implementation of DocumentListener.

        /**
         * Gives notification that an attribute or set of attributes changed.
         */
        public void changedUpdate(DocumentEvent e) {
			updateFilter(e);
        }

        /**
         * Gives notification that there was an insert into the document. The
         * range given by the DocumentEvent bounds the freshly inserted region.
         */
        public void insertUpdate(DocumentEvent e) {
			updateFilter(e);
        }

        /**
         * Gives notification that a portion of the document has been removed.
         */
        public void removeUpdate(DocumentEvent e) {
			updateFilter(e);
        }

        // ListDataListener implementation.

        public void contentsChanged(ListDataEvent e) {
        	// The row counts follow every change of the filtered model, including changes made
        	// directly to the source.
        	setLabelText();
        }

        public void intervalAdded(ListDataEvent e) {
        	setLabelText();
        }

        public void intervalRemoved(ListDataEvent e) {
        	setLabelText();
        }

	}
}
