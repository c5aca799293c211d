package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

/**
 * A right-click popup menu for JTextComponents and JTextFieldPanels.
 */
public class JTextComponentPopupMenu extends AbstractPopupMenu {

  private boolean includeSelectAll;
  /**
   * These defaults enable every entry for components that are not JTextComponents, because
   * checkText never runs for them.
   */
  private boolean editable = true;
  private boolean textSelected = true;
  private boolean textBlank = false;
  private JButton associatedAddButton = null;
  
  /**
   * Creates a JTextComponent popup menu for the specified component.
   * A select all entry on the menu will be created.
   *
   * @param component the component associated with the menu.
   */
  public JTextComponentPopupMenu(Component component) {
    this(component, true);
  }

  /**
   * Creates a JTextComponent popup menu for the specified component.
   * A select all entry on the menu will be created if the include select all 
   * argument is set to {@code true}.
   *
   * @param component the component associated with the menu.
   * @param includeSelectAll true if the select all entry on the menu was desired.
   */
  public JTextComponentPopupMenu(Component component, boolean includeSelectAll) {
    super(component);
    this.includeSelectAll = includeSelectAll;
	    
    //Non-editable text components get no Cut, Paste or Clear entries;
    //other components are treated as editable.
    if(component instanceof JTextComponent)
      this.editable = ((JTextComponent)component).isEditable();
  }
  
  /**
   * Set the associated Add Button so it can be enabled on a Paste action.
   * 
   * @param addButton
   */
  public void setAssociatedAddButton(JButton addButton) {
    this.associatedAddButton = addButton;
  }

  /**
   * A new popup is built on every request, and the text state is refreshed first so each isEnabled
   * reflects the current text.
   */
  protected JPopupMenu createPopup(MouseEvent event) {
    JPopupMenu popup = new JPopupMenu();
    
    // refresh menu's state 
    if (event.getComponent() instanceof JTextComponent) {
      checkText((JTextComponent)event.getComponent());
    }

    // Cut, Paste and Clear exist only for editable components. editable is re-read from a
    // text component on every request, so later changes to its editable state are seen.
    if (getComponent() instanceof JTextComponent)
      editable = ((JTextComponent)getComponent()).isEditable();
    if (editable) {
      popup.add( new JMenuItem(
        new AbstractAction( StandardLabels.CUT ) {
          private static final long serialVersionUID = 1L;

          // Cut and Copy need non-blank text with a selection.
          public boolean isEnabled() {		  
		      if ( textBlank || !textSelected )
		        return false;
		      else 
		        return true;
    		}		    
		    public void actionPerformed( ActionEvent event ) {
			    Component component = getComponent();
          // JTextFieldPanels use their formatted operations; any other component is cast to
          // JTextComponent.
          if(component instanceof JTextFieldPanel)
            ((JTextFieldPanel)component).formattedCut();
          else
			      ((JTextComponent)component).cut();
		    } 
        } 
      ));
    }

	  popup.add( new JMenuItem(
	    new AbstractAction( StandardLabels.COPY ) {
        private static final long serialVersionUID = 1L;

        public boolean isEnabled() {
    		  if ( textBlank || !textSelected ) 
    			  return false;
    		  else 
    			  return true;
		    }    		  
    		public void actionPerformed( ActionEvent event ) {
          Component component = getComponent();
          if (component instanceof JTextFieldPanel)
            ((JTextFieldPanel)component).formattedCopy();
          else
            ((JTextComponent)component).copy();
        }
      } 
    ));

    if (editable) {
      popup.add(
        new JMenuItem(
          new AbstractAction( StandardLabels.PASTE ) {
            private static final long serialVersionUID = 1L;

            // Paste has no isEnabled override, so it stays enabled even when the text is blank or
            // the clipboard is empty.
            public void actionPerformed( ActionEvent event ) {
              Component component = getComponent();
              if (component instanceof JTextFieldPanel)
                ((JTextFieldPanel)component).formattedPaste();
              else
                ((JTextComponent)component).paste();
              //pasted text makes the associated add button usable.
              if(associatedAddButton != null)
                associatedAddButton.setEnabled(true);
            } 
          } 
      ));
  
	    popup.add( new JMenuItem( new AbstractAction( StandardLabels.CLEAR ) {
        private static final long serialVersionUID = 1L;

        // Clear only needs non-blank text; no selection is required.
        public boolean isEnabled() {
    		  if ( textBlank ) 
    			  return false;
    		  else 
    			  return true;
		    }    		  
        public void actionPerformed( ActionEvent event ) {
          Component component = getComponent();
          if (component instanceof JTextFieldPanel)
            ((JTextFieldPanel)component).formattedClear();
          else
            ((JTextComponent)component).setText( "" );
        } 
      } ));
    }

	  // The separator is added only together with Select All.
	  if( includeSelectAll ) {
	    popup.addSeparator();

      popup.add( new JMenuItem(
          new AbstractAction( StandardLabels.SELECTALL ) {
          private static final long serialVersionUID = 1L;

          public boolean isEnabled() {
            if ( textBlank ) 
    			  return false;
    		  else 
    			  return true;
          }    		  
          public void actionPerformed( ActionEvent event ) {
            Component component = getComponent();
            if (component instanceof JTextFieldPanel)
              ((JTextFieldPanel)component).selectAll();
            else
              ((JTextComponent)component).selectAll();
          } 
        }));
	  }
	  
	  return popup;
  }
	  
	/**
   * Method is called when Popup menu is shown, and is responsible for 
   * enabling/disabling the Cut, Copy, Clear and Select All options contained 
   * within the Popup Menu based on document attributes.
   */
  private void checkText (JTextComponent component) {
  	try {
    	String text = component.getText();
	    if (text.length() > 0) {
	      this.textBlank = false;
	      // Only a JTextPane's selection is inspected. Other text components with text always
	      // count as selected, so Cut and Copy stay enabled for them.
	      if (component instanceof JTextPane) {
	        if (component.getSelectedText() == null)
	      	  this.textSelected = false;
	        else
	          this.textSelected = true;
	      }
	      else {
	        this.textSelected = true;
	      }
	    }
	    else {
	      // textSelected is left as it was here; a blank text disables the dependent entries
	      // anyway.
	      this.textBlank = true;
	    }
    }
    catch (NullPointerException e) {
      // A null text makes length() throw, and that case is treated as blank.
      this.textBlank = true;
    }
  }
}
