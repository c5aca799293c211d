package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.panel.JDiffPanel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.diff.Difference;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that shows the differences between two texts side by side.
 *
 */
public class JDiffDialog extends DDialog implements ActionListener {

	/** The serial version. */
    private static final long serialVersionUID = 1L;

	/** The close button. */
    private JButton     closeButton;
    
	/** The Constant BORDER. */
	private static final int BORDER = 10; 
    
	/**
	 * Constructor.
	 * 
	 * @param parent the parent component
	 * @param context the application context
	 * @param leftLabel the label for the left panel
	 * @param leftText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param rightLabel the label for the right panel
	 * @param rightText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param diffs the difference information (in Spectrum diff format)
	 */
    public JDiffDialog(Component parent, ApplicationContext context, 
    					String leftLabel, String leftText, 
    					String rightLabel, String rightText, 
    					Difference[] diffs) {
        // The title comes from the "Differences" resource key, and no mask list is applied.
        this (parent, context, ResourceManager.getString (JDiffDialog.class, "Differences"),
        				leftLabel, leftText, rightLabel, rightText, diffs, null);
    }

	/**
	 * Constructor.
	 * 
	 * @param parent the parent component
	 * @param title the dialog title
	 * @param context the application context
	 * @param leftLabel the label for the left panel
	 * @param leftText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param rightLabel the label for the right panel
	 * @param rightText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param diffs the difference information (in Spectrum diff format)
	 */
    public JDiffDialog(Component parent, ApplicationContext context, String title,
    					String leftLabel, String leftText, 
    					String rightLabel, String rightText, 
    					Difference[] diffs) {
        this (parent, context, title, leftLabel, leftText, 
        				rightLabel, rightText, diffs, null);
    }

	/**
	 * Constructor.
	 * 
	 * @param parent the parent component
	 * @param title the dialog title
	 * @param leftLabel the label for the left panel
	 * @param leftText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param rightLabel the label for the right panel
	 * @param rightText this needs to be scanned for common special characters such
	 * 		as tabs, etc, expanded, and returned with the associated line numbers
	 * 		before the panel can be shown.
	 * @param diffs the difference information (in Spectrum diff format)
	 * @param maskList the mask list
	 */
    public JDiffDialog(Component parent, ApplicationContext context, String title,
    					String leftLabel, String leftText, 
    					String rightLabel, String rightText, 
    					Difference[] diffs, List<String> maskList) {
        // Owned by the parent's frame and modal, so later setVisible(true) blocks until the dialog
        // is closed.
        super(JOptionPane.getFrameForComponent(parent), title, true/*modal*/);


        // Set up the main body-------------------------------------------------------------------         

        JPanel contentPanel = new JPanel ();   
        contentPanel.setLayout (new BoxLayout (contentPanel, BoxLayout.Y_AXIS));

		// SIZES is declared at the end of the class, but static fields are initialised before any
		// constructor runs.
		JPanel panel = new JPanel(new TableLayout(SIZES));

		JDiffPanel diff = new JDiffPanel (context, leftLabel, leftText, 
											rightLabel, rightText, diffs, maskList);

		// When the texts do not differ, only a message is shown. The constructor returns before
		// anything is added, so the dialog is never displayed.
		if (!diff.isDifferent()) {
			String message = ResourceManager.getString(JDiffDialog.class, "noDiffs");
			WindowUtils.showMessageDialog(parent, message, title);
			return;
		}
        // The fixed 700x500 preferred size stops pack() from sizing the window to the full text.
        contentPanel.setPreferredSize(new java.awt.Dimension(700, 500));

		// "1, 1" is the centre cell of SIZES, between the border rows and columns.
		panel.add(diff, "1, 1");
		contentPanel.add (panel);

		// Right-aligned buttons, with a horizontal gap of BORDER (10) pixels and a vertical gap of
		// 5.
		JPanel buttonPanel = new JPanel(new FlowLayout (FlowLayout.RIGHT, BORDER, 5));
        closeButton = new JButton(StandardLabels.CLOSE);
        closeButton.addActionListener (this);
        buttonPanel.add (closeButton);
        contentPanel.add (buttonPanel);

        // Leaves BORDER pixels below the button row.
        contentPanel.add (Box.createRigidArea (new java.awt.Dimension (0, BORDER)));
        getContentPane().add(contentPanel);
        pack ();

        // Show the dialog
        setLocationRelativeTo(parent);
        // Modal, so this blocks; the constructor returns only after the dialog is closed.
        setVisible(true);
    }
	
    // ActionListener method.
    public void actionPerformed (ActionEvent e) {
        if (e.getSource () == closeButton) {
            // Only the close button disposes here. The window's close box goes through DDialog,
            // which also disposes by default.
            Disposer.dispose(this);
        }
    }   
    
	//Simple stand alone dialog for testing.
    public static void main(String[] fileNames) {
        // These bundles are registered so the title and "noDiffs" lookups resolve when run outside
        // the application.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.panel.package");
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.swing.window.package");
		String file1 = null;
		String file2 = null;
		
		if(fileNames.length != 2) {
			System.out.println("usage: JDiffDialog file1 file2");
			return;
		} else {
			file1 = fileNames[0];
			file2 = fileNames[1];
		}

        ApplicationContext context = new DefaultApplicationContext ();

		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		// -n gives RCS-format output and -b ignores changes in whitespace amount. file2 comes
		// before file1, so the edits turn file2 into file1.
		String[] args = {"diff", "-nb", file2, file1};
		StringBuffer output = new StringBuffer();

		try {
		  // If diff cannot be run, the exception is printed and the program ends without showing
		  // the dialog.
		  process = runtime.exec(args);
		  InputStream is = process.getInputStream();
		  BufferedReader in = new BufferedReader(new InputStreamReader(is));
	
		  String in_line = null;
	
		  while ((in_line = in.readLine()) != null) {
			  // readLine strips line terminators, and each line is rejoined with "\n", so CRLF
			  // files come back with LF endings.
			  output.append(in_line + "\n");
		  }
		  in.close();
	
		} catch (Exception e) {
		  e.printStackTrace();
		  return;
		}


		Difference[] diffs = Difference.getDiffs(output.toString());

		StringBuffer file2Text = new StringBuffer();

		try {
		   // Read with the platform default charset. A missing file is printed and leaves the text
		   // empty.
		   FileInputStream fis = new FileInputStream(file2);
		   BufferedReader data = new BufferedReader(new InputStreamReader(fis));
	
		   String line = null;
	
		   while ((line = data.readLine()) != null) {
			   file2Text.append(line + "\n");
		   }
		   data.close();
		   fis.close();

		} catch (Exception e) {
		  e.printStackTrace();
		}


		StringBuffer file1Text = new StringBuffer();

		try {
		   FileInputStream fis = new FileInputStream(file1);
		   BufferedReader data = new BufferedReader(new InputStreamReader(fis));
	
		   String line = null;
	
		   while ((line = data.readLine()) != null) {
			   file1Text.append(line + "\n");
		   }
		   data.close();
		   fis.close();

		} catch (Exception e) {
		  e.printStackTrace();
		}

        new JDiffDialog(null, context, 
						file1, file1Text.toString(), 
						file2, file2Text.toString(), diffs);

		// Reached only after the modal dialog closes, or at once when there are no differences;
		// then the JVM exits.
		System.exit(0);
    }


	// Table layout sizes: a border on each side and a filling center cell (-1.0).
	private static final double[][] SIZES = {
		{BORDER, -1.0, BORDER},
		{BORDER, -1.0, BORDER}
	};
}
