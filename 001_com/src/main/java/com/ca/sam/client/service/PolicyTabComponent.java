package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.HyperlinkHandler;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Tab header with an icon, a name field, an edit link and a close button. The name field's
 * editable flag is the only record of edit mode, and every toggle checks it.
 */
class PolicyTabComponent extends JPanel implements MouseListener {

	 private static final long serialVersionUID = 1L;
	 private JTabbedPane mainPane;
	 private PolicyDialog policyDialog;
	 private JTextField textField;
	 private Color selTextColor;
	 private Color selColor;
	 private Integer relID;

     public static class MessageHyperlinkHandler implements HyperlinkHandler {

         public void hyperlinkActivated(Component target, RenderContext context, Point point) {
             // Listener is attached to editLabel, target is editLabel, so root is wrong. But it can go
        	 // up to the PolicyTabComponent, which is the real source of this event
        	 Component comp = target.getParent();
        	 if (comp instanceof PolicyTabComponent) {
        	       PolicyTabComponent policyTab = (PolicyTabComponent)comp;
  	               if (policyTab.isEditingName())
	                   policyTab.focusLostText(true);
	               else {
	            	   // The pane may not have the focus!!!
	            	   policyTab.ensureSelected();
		               // Selection comes before editing, so the tab being edited is the selected
		               // one.
		               policyTab.focusGainText();
	               }
        	 }
         }
     }

	 /**
	  * The name before editing started, used to revert the name
	  */
     private String strLastName = "";
     private Border dispBorder = new EmptyBorder(2, 3, 2, 5);
     private Border editBorder = new CompoundBorder(new LineBorder(Color.BLACK, 1), new EmptyBorder(1, 2, 1, 4));


	 public PolicyTabComponent(final JTabbedPane tabPane, Integer relID, String tabName, 
			 PolicyDialog parent) {
	        //unset default FlowLayout' gaps
	        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
	        
	        this.relID = relID;
	        if(tabPane == null) {
	            throw new NullPointerException("TabPane is null");
	        }
	        
	        mainPane = tabPane;
	        policyDialog = parent;
	        
	        strLastName = tabName;
	        JLabel tabIcon = new JLabel(ImageMap.getImage("com/rendato/spectrum/app/images/policyRepair.png", .8));
	        add(tabIcon);
	        
	        textField = new JCommonTextField (tabName) {
				private static final long serialVersionUID = 1L;

				// Both borders have 8 px horizontal and 4 px vertical insets, so +10 and +6 leave
				// 2 px spare and the size does not jump between modes. A 50 px name gives a 60 px
				// field.
				public Dimension getPreferredSize() {
                    FontMetrics fm = getFontMetrics(getFont());
                    return new Dimension(fm.stringWidth(getText()) + 10, 
                    		fm.getHeight() + 6);
                }
	        };
	        textField.setOpaque(false);
	        textField.setEditable(false);
	        textField.setBorder(dispBorder);
	        textField.setToolTipText(ResourceManager.getString(getClass(), "policyName"));
		    // These are captured before any change, so focusGainText can reapply them each time
		    // editing starts.
		    selTextColor = textField.getSelectedTextColor();
		    selColor = textField.getSelectionColor();
	        // Select the tab even if clicking on the name itself
	        textField.addMouseListener(this);
	        // Losing focus commits the typed name rather than reverting it. Only Escape reverts.
	        textField.addFocusListener(new FocusListener() {
	        		       public void focusGained(FocusEvent e) {}
	        		       public void focusLost(FocusEvent e) {
	        		           focusLostText(true);
	        		       }
	        });
	        
	        textField.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					// Pass key events on to the dialog only while the name is not being edited
					if (false == textField.isEditable())
					    policyDialog.keyReleasedImpl(e);
				}

				public void keyTyped(KeyEvent e) {
					// While editing, Enter commits and Escape reverts. Other keys go to the field.
					if (textField.isEditable()) {
					    switch (e.getKeyChar()) {
					    case KeyEvent.VK_ENTER:
						    focusLostText(true);
						    break;
					    case KeyEvent.VK_ESCAPE:
						    // Reset the old name
						    focusLostText(false);
						    break;
					    }
					}
				}
	        	
	        });
	        add(textField);
	        
            JHTMLLabel editLabel = new JHTMLLabel(false, false);
            // The href is the handler's class name, so renaming or moving MessageHyperlinkHandler
            // changes the link target.
            editLabel.setText("<html>&nbsp;<a href='" + MessageHyperlinkHandler.class.getName() + "'><font color=\"" +
        			 JHTMLLabel.COLOR_LINK_NORMAL + "\">" + ResourceManager.getString(
        	     		 "com.rendato.spectrum.app.swing.table.render.set") + "</font></a></html>");
	        add(editLabel);

	        //tab button
	        JButton button = new TabButton();
	        button.setToolTipText(ResourceManager.getString(getClass(), "delPolicy"));
	        add(button);
	        // Commit the edited name if we lose focus
	        addFocusListener(new FocusListener() {
	        	public void focusGained(FocusEvent e) {}
                public void focusLost(FocusEvent e) {
                    focusLostText(true);
                }
	        });
	 }

	 protected boolean isEditingName() {
		 return textField.isEditable();
	 }
	 
     public void mouseExited(MouseEvent e) {
     }

     public void mouseClicked(java.awt.event.MouseEvent e) {
     	if (false == textField.isEditable()) {
     		// Not editing the name: just select the tab
     		 ensureSelected();
     		 textField.setEditable(false);
     	}
     	else {
     		// Editing the name and clicked elsewhere: commit the name
     		if (textField != e.getComponent())
     			focusLostText(true);
     	}
     	
      }

      public void mouseEntered(java.awt.event.MouseEvent e) {
      }
      
      public void mousePressed(java.awt.event.MouseEvent e) {
      }
      
      public void mouseReleased(java.awt.event.MouseEvent e) {
      }

     /**
      * Put this component into "editName" mode, with the selection colors
      * restored, the background made opaque and the border set to a line.
      * 
      * Do nothing if we are already there
      */
     protected void focusGainText() {
    	 // Already in edit mode
    	 if (textField.isEditable())
    		 return;
    	 // Store the old name so we can revert to it
    	 else strLastName = textField.getText();
    	 // The revert name is captured only on entry to edit mode, so repeated calls keep the name
    	 // from before editing began.
    	 textField.setEditable(true);
    	 textField.setSelectedTextColor(selTextColor);
    	 textField.setSelectionColor(selColor);
    	 textField.setOpaque(true);
    	 textField.setBorder(editBorder);
    	 
    	 // Position the editing text correctly 
    	 textField.setCaretPosition(0);
    	 // Placing the caret at 0 and then moving it to the end selects the whole name, so typing
    	 // replaces it.
    	 textField.moveCaretPosition(textField.getDocument().getLength());
    	 textField.getCaret().setVisible(true);

    	 repaint();

    	 // Focus is requested last, after the field is editable and styled. Its later loss commits
    	 // the name.
    	 textField.requestFocusInWindow();
     }

     /**
      * The no-argument form leaves edit mode by reverting to the name held before editing.
      */
     protected void focusLostText() { 
         focusLostText(false);
     }
     
     /**
      * Convert the name display back to normal.
      * Do nothing if it is already in correct mode
      * 
      * If we update the name, send the event to the "mother" dialog,
      * otherwise revert to the old name.
      * 
      * The background is made transparent, so panel color shows through,
      * and the border is set back to empty.
      */
     protected void focusLostText(boolean bUpdate) {
    	 // Already turned off
    	 if (false == textField.isEditable())
    		 return;
    	 textField.setOpaque(false);
    	 textField.setBorder(dispBorder);
    	 // Edit mode is cleared before the dialog is told. A focus loss fired while the dialog
    	 // handles the name then finds edit mode off and returns, so Enter followed by focus loss
    	 // commits only once.
    	 textField.setEditable(false);
    	 
    	 // Note that we could have just lost the focus.
    	 // Let the dialog handle the new name
    	 if (bUpdate)
    		 policyDialog.updatePolicyGroupName(this, textField.getText(), relID);
    	 // Revert to the old name
    	 else
             textField.setText(strLastName);
    	 // Reset back to zero so that the text shows up as start of display box
    	 textField.setCaretPosition(0);
    	 textField.getCaret().setVisible(false);
    	 
    	 repaint();
     }
     
     protected String getTabText () {
         return textField.getText ();
     }
     
    void ensureSelected () {
    	int selIndex = mainPane.indexOfTabComponent(this);
        if (selIndex != mainPane.getSelectedIndex()) {
            mainPane.setSelectedIndex(selIndex);
        }
    }
      
    private class TabButton extends JButton implements ActionListener {
		private static final long serialVersionUID = 1L;

		public TabButton() {
	        final int size = 17;
	        setPreferredSize(new Dimension(size, size));
	        // The empty updateUI below keeps this BasicButtonUI, so look-and-feel changes do not
	        // restyle the button.
	        setUI(new BasicButtonUI());
	        //Make the button looks the same for all Laf's
	        setContentAreaFilled(false);
	        //No need to be focusable
	        setFocusable(false);
	        setBorder(BorderFactory.createEtchedBorder());
	        setBorderPainted(false);
	        //Making nice rollover effect
	        //we use the same listener for all buttons
	        //Close the proper tab by clicking the button
	        addMouseListener(closeBtnListener);
	        setRolloverEnabled(true);
	        addActionListener(this);
	    }
	
	    public void actionPerformed(ActionEvent e) {
	    	// A value of -1 means this header is no longer in the pane, and the click does
	    	// nothing. The tab content at that index must be a PolicyTab.
	    	int i = mainPane.indexOfTabComponent(PolicyTabComponent.this);
	        if (i != -1) {
	        	ensureSelected();
	        	policyDialog.removeTab((PolicyTab)mainPane.getComponentAt(i), true);
	        }
	    }
	
	    //we don't want to update UI for this button
	    public void updateUI() {
	    }
	
	    //paint the cross
	    protected void paintComponent(Graphics g) {
	        super.paintComponent(g);
	        Graphics2D g2 = (Graphics2D)g.create();
	        g2.setStroke(new BasicStroke(2));
	        int gap = 6;
	        // With size 17 and gap 6, each stroke runs from 6 to 10 px, giving a cross centred in
	        // the button.
	        g2.drawLine(gap, gap, getWidth() - gap - 1, getHeight() - gap - 1);
	        g2.drawLine(getWidth() - gap - 1, gap, gap, getHeight() - gap - 1);
	        g2.dispose();
	    }
    }
    
    /**
     * This is set before the constructor body runs, so the TabButton created there gets a non-null
     * listener. It casts the event source, so attach it only to buttons.
     */
    final MouseListener closeBtnListener = new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
            Component component = e.getComponent();
            AbstractButton button = (AbstractButton)component;
            button.setBorderPainted(true);
        }
        public void mouseExited(MouseEvent e) {
            Component component = e.getComponent();
            AbstractButton button = (AbstractButton)component;
            button.setBorderPainted(false);
        }
    };
}
