/*
 * A modal dialog for changing which schedules are assigned to one or more models, wrapping a
 * ModifySchedulesPanel that does the actual work. The six-argument constructors build an OK/Cancel
 * layout in which OK applies the changes and closes. The seven-argument constructor adds an
 * add-to-existing or override-existing choice with Apply/Close buttons; Apply leaves the dialog
 * open and shows success or failure in the status label. schedulePanelChanged, which
 * ScheduleLeftRightList calls after the list changes, and the radio handlers decide whether Apply
 * is enabled.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal Dialog for Adding and/or Removing schedules.
 * Builds an {@link ModifySchedulesPanel} and contains OK/Cancel or
 * Apply/Close buttons depending on the constructor used.
*/
public class ModifySchedulesDialog extends DDialog implements ActionListener, StatusPresenter {

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the pixel margin in the TableLayout rows and columns and as the horizontal gap
     * between buttons in the FlowLayout.
     */
    private static final int BORDER = 10;

    // -1.0 fills the remaining space, -2.0 takes the preferred size
    private static final double[][] SIZES = 
        {{ BORDER, -1.0, BORDER },
         { BORDER, -1.0, 15, -2.0, BORDER }};
    
    /**
     * Rows for the seven-argument layout: the mode choice in row 1, the panel filling row 3 and
     * the status box in row 5, with 5 and 15 pixel gaps between them.
     */
    private static final double[][] DIALOG_SIZES = 
        {{ BORDER, -1.0, BORDER },
         { BORDER, -2.0, 5, -1.0, 15, -2.0, BORDER }};

    /**
     * Rows 1, 3 and 5 hold the label and the two radio buttons; row 7 takes the remaining height
     * and stays empty.
     */
    private static final double[][] SCHEDULE_SIZES = 
        {{ BORDER, -1.0, BORDER },
         { BORDER, -2.0, 5, -2.0, 5, -2.0, 5, -1.0, BORDER }};

    /**
     * okBtn and cancelBtn exist only in the OK/Cancel layout, applyBtn and closeBtn only in the
     * Apply/Close layout; the others stay null.
     */
    private JButton okBtn;
    private JButton applyBtn;
    private JButton cancelBtn;
    private JButton closeBtn;
    
    private ModifySchedulesPanel modifyPanel;

    /**
     * Created only by the seven-argument constructor; null in the OK/Cancel layout.
     */
    private JLabel selectionLabel;
    private JRadioButton addToExisting;
    private JRadioButton overrideExisting;
    private JPanel actionTypePanel;

    /**
     * Shared by both layouts; written by showStatusLabel and by the Apply handler.
     */
    private final JLabel statusLabel = new JLabel();
    /**
     * Outcome of the last Apply: true on success, false on failure.
     */
    private boolean statusMessage;
    
    /**
     * Set only by the seven-argument constructor and passed to overrideSchedulesAssoc when
     * override mode is chosen.
     */
    public List<CsModelHandle> mhList = null;
    
   /**
    * Creates an ModifySchedulesDialog for Single Selected model.
    * @param parent owner of the Dialog, uses parent to find the top frame.
    * @param context application Context which gives access to other services.
    * @param mh CsModelHandle -  anchor model for creating dialog
    * @param relationID associated relation ID
    */
	public ModifySchedulesDialog(Component parent,
			ApplicationContext context, CsModelHandle mh,
			int relationID, String privAppScope, String privName)
	{
		// Wraps the handle in an immutable one-element list and delegates, so the title still uses
		// the multiselect key.
		this(parent, context, Collections.singletonList(mh),
				relationID, privAppScope, privName);
	}

   /**
    * Creates an ModifySchedulesDialog for Multiple Selected models.
    * @param parent owner of the Dialog, uses parent to find the top frame.
    * @param context application Context which gives access to other 
    *                    services.
    * @param mhList list of models (CsModelHandle) selected for which the 
    *               list of assigned schedules has to be modified  
    * @param relationID associated relation ID
    */
	public ModifySchedulesDialog(Component parent,
			ApplicationContext context, List<CsModelHandle> mhList,
			int relationID, String privAppScope, String privName)
	{
		// The parent's top frame becomes the owner, and true makes the dialog modal.
		super(JOptionPane.getFrameForComponent(parent),
                ResourceManager.getString(ModifySchedulesDialog.class, "title_multiselect"), true);

        // SIZES puts the panel in cell 1,1 and the status box in 1,3, with a 15 pixel gap in row
        // 2.
        getContentPane().setLayout(new TableLayout(SIZES));

		this.modifyPanel = new ModifySchedulesPanel(context, relationID,
				mhList, false, privAppScope, privName, 0);
		// Lets the panel report progress through this dialog's showStatusLabel.
		this.modifyPanel.setStatusPresenter(this);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
        this.okBtn = new JButton(StandardLabels.OK);
        okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
        okBtn.addActionListener(this);

        this.cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelBtn.addActionListener(this);

        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);

		// The label sits at the left and the glue pushes the buttons to the right edge.
		Box status_box = Box.createHorizontalBox();
		status_box.add(statusLabel);
		status_box.add(Box.createHorizontalGlue());
		status_box.add(btnPanel);

		getContentPane().add(modifyPanel, "1,1");
        getContentPane().add(status_box, "1,3");

		// pack sets the final size first, so setLocationRelativeTo centres the dialog correctly.
		pack();
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
	}
	
	
	public ModifySchedulesDialog(Component parent, ApplicationContext context,
			List<CsModelHandle> mhList, int relationID, String privAppScope, String privName,
			boolean hasChild)
	{
		// hasChild only selects the title key; it is not used anywhere else.
		super(JOptionPane.getFrameForComponent(parent),
                ResourceManager.getString(ModifySchedulesDialog.class,
                        hasChild? "title_child" : "title_multiselect"), true);
        
        this.mhList = mhList;
        
        getContentPane().setLayout(new TableLayout(DIALOG_SIZES));

        this.actionTypePanel = new JPanel(new TableLayout(SCHEDULE_SIZES));
        this.selectionLabel = new JLabel(
                ResourceManager.getString(ModifySchedulesDialog.class, "selectionLabel"));
        // Same font name and size as the label, only bold.
        Font boldFont = new Font(selectionLabel.getFont().getFontName(), Font.BOLD, selectionLabel.getFont().getSize());
        this.selectionLabel.setFont(boldFont);
        
        this.addToExisting = new JRadioButton(
                ResourceManager.getString(ModifySchedulesDialog.class, "addToExisting"),
                true);
        addToExisting.addActionListener(this);
        
        this.overrideExisting = new JRadioButton(
                ResourceManager.getString(ModifySchedulesDialog.class, "overrideExisting"),
                false);
        overrideExisting.addActionListener(this);
        
        JHTMLLabel expHelpLabel = new JHTMLLabel(
                ResourceManager.getString(ModifySchedulesDialog.class, "hints"));
        JPanel hintsTextPanel = new JPanel();
        hintsTextPanel.add(expHelpLabel);

        // The group keeps the two radios mutually exclusive; both also send action events to this
        // dialog, which recomputes whether Apply is enabled.
        ButtonGroup bActionType = new ButtonGroup();
        bActionType.add(addToExisting);
        bActionType.add(overrideExisting);
        addToExisting.setSelected(true);
        
        actionTypePanel.add(selectionLabel, "1,1");
        actionTypePanel.add(addToExisting, "1,3");
        actionTypePanel.add(overrideExisting, "1,5");

        Box actionType_Box = Box.createHorizontalBox();
        actionType_Box.add(actionTypePanel);
        actionType_Box.add(Box.createHorizontalGlue());
        actionType_Box.add(hintsTextPanel);
        
        //Add modifyPanel to the dialog
		this.modifyPanel = new ModifySchedulesPanel(context, relationID,
				mhList, false, privAppScope, privName, 0, false, false, this, true);

		//Create applyBtn and closeBtn and add them to btnPanel
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
        this.applyBtn = new JButton(StandardLabels.APPLY);
        applyBtn.setMnemonic(StandardLabels.APPLY_HOTKEY);
        // Apply starts disabled until the schedule list changes or a mode is chosen.
        applyBtn.setEnabled(false);
        applyBtn.addActionListener(this);
        
        this.closeBtn = new JButton(StandardLabels.CLOSE);
        closeBtn.setMnemonic(StandardLabels.CLOSE_HOTKEY);
        closeBtn.addActionListener(this);
           
        btnPanel.add(applyBtn);
        btnPanel.add(closeBtn);
        
		Box status_box = Box.createHorizontalBox();
		status_box.add(statusLabel);
		status_box.add(Box.createHorizontalGlue());
		status_box.add(btnPanel);

		// Rows 1, 3 and 5 of DIALOG_SIZES, so the panel gets all spare height.
		getContentPane().add(actionType_Box, "1,1");
		getContentPane().add(modifyPanel, "1,3");
        getContentPane().add(status_box, "1,5");

		pack();		
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
	}
	
	
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{	
		// OK applies the changes and then disposes the dialog; Cancel and Close dispose it without
		// applying anything.
		if (e.getSource() == okBtn) {
			this.modifyPanel.addRemoveSchedulesAssocs();
			Disposer.dispose(this);
		} else if (e.getSource() == cancelBtn) {
			Disposer.dispose(this);
		} else if (e.getSource() == applyBtn) {
			// Close stays disabled while the panel call runs and is re-enabled once the result is
			// shown; the old status text is cleared first.
			closeBtn.setEnabled(false);
			this.showStatusLabel("");
			// Add mode calls addRemoveSchedulesAssocs(true), and override mode calls
			// overrideSchedulesAssoc with the stored list; each returns the boolean shown below.
			if (addToExisting.isSelected())
				statusMessage = this.modifyPanel.addRemoveSchedulesAssocs(true);
			else if (overrideExisting.isSelected())
				statusMessage = this.modifyPanel.overrideSchedulesAssoc(mhList);

			Font boldFont = new Font(statusLabel.getFont().getFontName(), Font.BOLD, statusLabel.getFont().getSize());
			statusLabel.setFont(boldFont);
			// Success shows the successMessage text in blue, failure the failureMessage text in
			// red, both in bold.
			if (statusMessage) { 
				//success  
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(ResourceManager.getString(ModifySchedulesDialog.class, "successMessage"));				
			}
			else { 
				//failure 
				statusLabel.setForeground(Color.red);
				statusLabel.setText(ResourceManager.getString(ModifySchedulesDialog.class, "failureMessage"));
			}				
			closeBtn.setEnabled(true);
		} else if (e.getSource() == closeBtn) {
			Disposer.dispose(this);
		} else if (addToExisting.isSelected()) {
			this.showStatusLabel("");
			if (this.modifyPanel.getCurrentSchedules().length > 0)
				applyBtn.setEnabled(true);
			else
				applyBtn.setEnabled(false);
		} else if (overrideExisting.isSelected()) { 
			this.showStatusLabel("");
			applyBtn.setEnabled(true);
		}
	}
	


	@Override
	public void showStatusLabel(String status) {
		this.statusLabel.setText(status);
	}
	
	/**
	 * Same rule as the radio handler: Apply is enabled for add mode with at least one schedule or
	 * for override mode, and disabled otherwise.
	 */
	public void schedulePanelChanged()
	{
		this.showStatusLabel("");
		if ( (this.modifyPanel.getCurrentSchedules().length > 0) && addToExisting.isSelected()) {
			applyBtn.setEnabled(true);
		} else if (overrideExisting.isSelected() ){
			applyBtn.setEnabled(true);
		}
		else {
			applyBtn.setEnabled(false);
		}	
	}
	
	/**
	 * Enables Apply whatever the mode or schedule count.
	 */
	public void setApplyBtn()
	{
		applyBtn.setEnabled(true);
	}
}
