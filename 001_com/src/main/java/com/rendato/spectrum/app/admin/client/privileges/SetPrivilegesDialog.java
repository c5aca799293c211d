/*
 * Shows a caller-supplied PrivilegesTable in a dialog with an empty label above it and a
 * right-aligned OK/Cancel row below it, and records which button closed it. Both buttons send
 * their events to actionPerformed, which sets the cancelled flag before closing. The selection is
 * read straight from the same table through getUserPrivileges(), so callers should check
 * cancelled() first.
 */
package com.rendato.spectrum.app.admin.client.privileges;

import com.rendato.spectrum.app.admin.client.util.PrivilegesTable;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog showing a privileges table with OK and Cancel buttons.
 */
public class SetPrivilegesDialog extends DDialog
       implements ActionListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Prefix for this class's resource keys; the "select" key under it supplies the title when
	 * none is given.
	 */
	private static String packageName = SetPrivilegesDialog.class.getName() + ".";
	private static final int BORDER= 10;
	private static final int VERTICAL_GAP= 10;
	

	/**
	 * Starts as true, so any close that does not go through the OK button reports the dialog as
	 * cancelled.
	 */
	private boolean cancelled = true;
    /**
     * Grid for TableLayout: one content column between two BORDER margins, and content rows at
     * indexes 1, 3 and 5 separated by BORDER and VERTICAL_GAP spacing rows; the "1,1", "1,3" and
     * "1, 5" constraints below place the label, table and buttons in those rows.
     */
    private static final double[][] SIZES = {
            {BORDER, -1.0, BORDER},    // Container
            {BORDER, -2.0, VERTICAL_GAP, -1.0, VERTICAL_GAP, -2.0, BORDER}}; 

    private PrivilegesTable privTable;
    private JButton okBtn;
    private JButton cancelBtn;


    public SetPrivilegesDialog(Component parentComponent, ApplicationContext appContext, String title,
    		PrivilegesTable privTable) {
        // A null parent gives the dialog no owner frame, and a null title falls back to the
        // resource string for packageName + "select".
        super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null,
                (title != null) ? title : ResourceManager.getString(packageName + "select", null), true);
        this.privTable = privTable;

        getContentPane().setLayout(new TableLayout(SIZES));
        
        JPanel tableAndFilterPanel = new JPanel(new BorderLayout(5, 5));
        JHTMLLabel label = new JHTMLLabel("");
        label.setAlignmentX(JHTMLLabel.LEFT_ALIGNMENT);
        label.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, 0, BORDER));
        
        this.privTable.getManagedTableModel();
        
        tableAndFilterPanel.setBorder(BorderFactory.createEmptyBorder(0, BORDER, BORDER, BORDER));

        tableAndFilterPanel.add(this.privTable, BorderLayout.CENTER);
        
        // add label and table
        getContentPane().add(label, "1,1");
        getContentPane().add(tableAndFilterPanel, "1,3");

        // button panel
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));

        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        okBtn.setMnemonic(StandardLabels.OK_HOTKEY);

        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);

        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);

        getContentPane().add(btnPanel, "1, 5");
        
        /*
         * set dialog size to half the screen and position it
         */
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, a 1920x1080 screen gives a 960x540 dialog, which the user may then resize.
        setSize(dim.width / 2, dim.height / 2);
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
    	setResizable(true);	

    }

    /**
     * Only OK clears the flag; events from any other source are ignored and leave the dialog open.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            cancelled = false;
            closeDialog();
        } else if (e.getSource() == cancelBtn) {
            cancelled = true;
            closeDialog();
        }
    }
    
    /**
     * Reads the current check-box state of the table regardless of whether OK or Cancel was
     * pressed.
     */
    public String getUserPrivileges(){
    	return privTable.getUserSelectedPrivileges();
    }
    
    public boolean cancelled()
    {
        return cancelled;
    }
}
