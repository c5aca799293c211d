/*
 * Extends a Swing list with a companion panel of up and down buttons that move the selected items
 * one row within the list's model, and turns a left double click into an action event. The list
 * and the panel share the two button fields. The panel creates the buttons and handles their
 * clicks. The list's selection and data listeners enable each button only when every selected item
 * can move that way. Action listeners are kept in the inherited listener list and are called from
 * the mouse handler.
 */
package com.rendato.spectrum.app.swing.list;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.image.ImageMap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/* Displays a list whose items the user can move up and down using the buttons of the
   order component. Double clicking an item notifies the registered action listeners. */

public class JOrderList extends JList implements ListSelectionListener, ListDataListener {

	private static final long serialVersionUID = 1L;

	public JOrderList() { initialize(); }
	
	public JOrderList(DefaultListModel list_model) {
		super(list_model);
		initialize();
	}
	
	private void initialize() {
		
		// Created before the listeners are added, so the button fields are set before any event
		// can reach determineEnabledState.
		orderPanel = new JOrderPanel(this);
		
		addListSelectionListener(this);
		// Data events matter because adding or removing rows changes whether the last selected row
		// can still move down.
		getModel().addListDataListener(this);
		
		setSelectionForeground(ColorMap.getColor("selected_foreground"));
		setSelectionBackground(ColorMap.getColor("selected_background"));
		
		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent mouse_event) {
							
				// Only the second click of a left-button sequence fires; a third click has count 3
				// and is ignored.
				if(SwingUtilities.isLeftMouseButton(mouse_event) && mouse_event.getClickCount() == 2){
					
					Object[] listeners_array = listenerList.getListenerList();
					// The event carries the ACTION_PERFORMED id and always the command "JOrderList".
					ActionEvent new_event =
						new ActionEvent(JOrderList.this, ActionEvent.ACTION_PERFORMED, "JOrderList", mouse_event.getWhen(), mouse_event.getModifiers());
					
					// The listener list stores class and listener pairs, so the loop steps by two
					// from the last pair backwards and calls the most recently added action
					// listener first; with four entries it checks index 2 and then index 0.
					for(int listener_index = listeners_array.length - 2; listener_index >= 0; listener_index -= 2){
						if(listeners_array[listener_index] == ActionListener.class){
							((ActionListener) listeners_array[listener_index + 1]).actionPerformed(new_event);
						}
					}
				}
			}
        });
	}
	
	/* Action listeners are informed on double click of a list item. NOTE: this class doesn't
	   manage its own list of action listeners. For simplicity, it relies on the super classes
	   list of listeners. */

	public void addActionListener(ActionListener action_listener) { listenerList.add(ActionListener.class, action_listener); }
	public void removeActionListener(ActionListener action_listener) { listenerList.remove(ActionListener.class, action_listener); }
	
	// Returns the component that is used to change the order of the list items.
	public JPanel getOrderComponent() { return(orderPanel); }
	
	// The component that manipulates the order of the list items.
	public class JOrderPanel extends JPanel implements ActionListener {

		private static final long serialVersionUID = 1L;
		JOrderList orderList;
		
		/**
		 * Builds a fixed-height row with the two buttons centred between glue and 5 pixels apart.
		 * Both buttons start disabled until the list reports a selection.
		 */
		public JOrderPanel(JOrderList order_list) {
			
			orderList = order_list;
			
			BoxLayout box_layout = new BoxLayout(this, BoxLayout.X_AXIS);
			setLayout(box_layout);
			
			setBorder(BorderFactory.createEmptyBorder());
			setAlignmentX(Component.LEFT_ALIGNMENT);
			
			Box button_box = Box.createHorizontalBox();
			button_box.setBorder(BorderFactory.createEmptyBorder());
			
			int button_box_height = 35;
			Dimension button_box_dimension = new Dimension(150, button_box_height);
			
			button_box.setMinimumSize(button_box_dimension);
			// Only the width may grow, up to 32767, while the height stays at 35.
			button_box.setMaximumSize(new Dimension(32767, button_box_height));
			button_box.setPreferredSize(button_box_dimension);
			
			moveSelectedUpButton = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/upVCRArrow.png"));
			moveSelectedUpButton.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/upVCRArrowDisabled.png"));
			moveSelectedUpButton.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/upVCRArrowRollover.png"));
			moveSelectedUpButton.addActionListener(this);
			moveSelectedUpButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			moveSelectedUpButton.setEnabled(false);

			moveSelectedDownButton = new JButton(ImageMap.getImage("com/rendato/spectrum/app/images/downVCRArrow.png"));
			moveSelectedDownButton.setDisabledIcon(ImageMap.getImage("com/rendato/spectrum/app/images/downVCRArrowDisabled.png"));
			moveSelectedDownButton.setRolloverIcon(ImageMap.getImage("com/rendato/spectrum/app/images/downVCRArrowRollover.png"));
			moveSelectedDownButton.addActionListener(this);
			moveSelectedDownButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			moveSelectedDownButton.setEnabled(false);

			button_box.add(Box.createHorizontalGlue());
			button_box.add(moveSelectedUpButton);
			button_box.add(Box.createHorizontalStrut(5));
			button_box.add(moveSelectedDownButton);
			button_box.add(Box.createHorizontalGlue());
			
			add(button_box);
		}
		
		// Event is passed from the components of this list box
		public void actionPerformed(ActionEvent action_event) {
			Object action_object = action_event.getSource();

			orderList.getSelectionModel();
			// Moving items requires the list's model to be a DefaultListModel, because it relies
			// on that model's remove and add.
			DefaultListModel order_list_model = (DefaultListModel)orderList.getModel();

			if(action_object == moveSelectedUpButton){
				
				int selected_indices[] = orderList.getSelectedIndices();
				int selected_indices_length = selected_indices.length;
				
				if(selected_indices_length > 0){
					
					// Selected indices come back ascending, so moving up in that order never
					// pushes aside a selected item that has yet to move: with [a,b,c,d] and rows 1
					// and 2 selected, b goes to 0 giving [b,a,c,d], then c goes to 1 giving
					// [b,c,a,d] and selection [0,1].
					for(int selected_index = 0; selected_index < selected_indices.length; selected_index++){
					
						int selected_row_index = selected_indices[selected_index];
						int new_selected_row_index = selected_row_index - 1;
						
						order_list_model.add(new_selected_row_index, order_list_model.remove(selected_row_index));
						selected_indices[selected_index] = new_selected_row_index;
					}
					
					// Reselecting the shifted indices keeps the same items selected after the
					// moves.
					orderList.setSelectedIndices(selected_indices);
					ensureIndexIsVisible(selected_indices[0]);
				}
			}else if(action_object == moveSelectedDownButton){
				
			    int selected_indices[] = orderList.getSelectedIndices();
			    int selected_indices_length = selected_indices.length;
			    
			    if(selected_indices_length > 0){

			    	// Walks from the highest index down for the same reason: with [a,b,c,d] and
			    	// rows 1 and 2 selected, c goes to 3 giving [a,b,d,c], then b goes to 2 giving
			    	// [a,d,b,c] and selection [2,3].
			    	for(int selected_index = selected_indices_length - 1; selected_index >= 0; selected_index--){
			    		
			    		int selected_row_index = selected_indices[selected_index];
			    		int new_selected_row_index = selected_row_index + 1;
			    		
			    		order_list_model.add(new_selected_row_index, order_list_model.remove(selected_row_index));
			    		selected_indices[selected_index] = new_selected_row_index;
			    	}
			    	
			    	orderList.setSelectedIndices(selected_indices);
			    	// Scrolls to the last moved item, as the up branch scrolls to the first, so
			    	// the leading edge of the moved block stays in view.
			    	ensureIndexIsVisible(selected_indices[selected_indices_length - 1]);
			    }
			}
		}
	}
	
    /**
     * Events sent while the selection is still adjusting, such as during a drag, are skipped, and
     * the final event updates the buttons.
     */
    public void valueChanged(ListSelectionEvent list_selection_event) { if(!list_selection_event.getValueIsAdjusting()) determineEnabledState(); }
	
    public void intervalAdded(ListDataEvent list_data_event) { determineEnabledState(); }
    public void intervalRemoved(ListDataEvent list_data_event) { determineEnabledState(); }
    public void contentsChanged(ListDataEvent list_data_event) { determineEnabledState(); }
    
	/**
	 * Example: with four items and rows 1 to 3 selected, up is enabled since 1 > 0, and down is
	 * disabled since 3 + 1 is not below 4.
	 */
	private void determineEnabledState() {
		
		ListSelectionModel list_selection_model = getSelectionModel();
		
		if(list_selection_model.isSelectionEmpty()){
			
			moveSelectedUpButton.setEnabled(false);
			moveSelectedDownButton.setEnabled(false);
			
		}else{
			
			int first_selected_row_index = list_selection_model.getMinSelectionIndex();
			int last_selected_row_index = list_selection_model.getMaxSelectionIndex();
			
			if(first_selected_row_index > 0)
				moveSelectedUpButton.setEnabled(true);
			else
				moveSelectedUpButton.setEnabled(false);
			
			if(last_selected_row_index + 1 < getModel().getSize())
				moveSelectedDownButton.setEnabled(true);
			else
				moveSelectedDownButton.setEnabled(false);
		}
	}

    private JOrderPanel orderPanel;

    /**
     * These belong to the outer list but are created in JOrderPanel's constructor. actionPerformed
     * compares event sources against them.
     */
    private JButton moveSelectedUpButton;
    private JButton moveSelectedDownButton;
}
