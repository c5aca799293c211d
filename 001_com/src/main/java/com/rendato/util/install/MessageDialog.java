package com.rendato.util.install;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * Used for passing strings to be displayed to the user.
 *
 */
public class MessageDialog extends Dialog implements ActionListener {
	/**
	 * Separates button labels in the buttons string, e.g. "Yes,No".
	 */
	private static final String		DELIMITER	= ",";
	private String					labelsAsString;
	private String					buttonsAsString;
	private String					result;

    private static final long       serialVersionUID            = 1L;

    /**
     * Blank constructor.
     *
     */
    public MessageDialog() {
		// Modal and owned by a new hidden Frame, so setVisible(true) blocks until actionPerformed
		// hides the dialog.
		super(new Frame(), true);
		setBackground(SystemColor.control);
	}

    /**
     * Actual method used to instantiate this class and get a response from.
     * 
     * @param newTitle String
     * @param labels String
     * @param buttons String
     */
    public MessageDialog(String newTitle, String labels, String buttons) {
		this();
		setTitle(newTitle);

		labelsAsString = labels;
		buttonsAsString = buttons;

		layoutDialog();
	}

    /**
     * Use this method to show a modal dialog with text and buttons.
     * @param newTitle String
     * @param labels String
     * @param buttons String
     * @return String
     */
    public static String showAndWait(String newTitle, String labels, String buttons) {
    	MessageDialog	d			= new MessageDialog(newTitle, labels, buttons);

    	String			newResult	= null;

    	// Blocks here until the dialog is hidden. The result is read before dispose.
    	d.showDialog();

    	newResult							= d.getResult();
    	d.dispose();
    	d.getOwner().dispose();
    	d									= null;

    	return newResult;
	}

    /**
     * 
     * @param labels String
     */
    public void setLabels(String labels) {
		labelsAsString	= labels;
	}

    /**
     * Set the text of the buttons available, delimited by <code>MessageDialog.DELIMITER</code>.
     *
     * @param buttons String
     */
    public void setButtons(String buttons) {
		buttonsAsString = buttons;
	}

    /**
     * Returns the string of the action. Primarily used to get the string
     * from the button that was pressed.
     * 
     * @return String
     */
    public String getResult() {
		return result;
	}

	private void layoutDialog() {
		setLayout(new GridBagLayout());

		MultilineLabel	ml	= new MultilineLabel(labelsAsString);
		ml.setBackground(SystemColor.control);

		add(ml, gbc(0, GridBagConstraints.RELATIVE, 0, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.0, 0.0, 0, 0, 10, 10, 10, 10));

		Panel				p			= new Panel();
		p.setBackground(SystemColor.control);
		// buttonsAsString must not be null, since both the tokenizer and indexOf below use it.
		StringTokenizer		st			= new StringTokenizer(buttonsAsString, DELIMITER);
		String				token		= null;

		// Without a comma the whole string is one button. Its label is padded with five spaces on
		// each side, and a Button's action command defaults to its label, so getResult returns the
		// padded text, e.g. "     OK     ".
		if (buttonsAsString.indexOf(",") == -1) // doesn't have delimiter, treat as 1 button
		{
			FlowLayout	fl	= new FlowLayout(FlowLayout.CENTER, 1, 1);
			p.setLayout(fl);

			Button	b	= new Button("     " + buttonsAsString + "     ");
			p.add(b);
			b.addActionListener(this);
		}
		else {
			// rows is 1, so GridLayout ignores the 4 columns and puts every button in one row,
			// whatever the count.
			GridLayout	gl	= new GridLayout(1, 4, 8, 0);
			p.setLayout(gl);

			while (st.hasMoreTokens()) {
				token				= st.nextToken();

				Button	b	= new Button(token);
				p.add(b);
				b.addActionListener(this);
			}
		}

		add(p, gbc(0, GridBagConstraints.RELATIVE, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 0.0, 0.0, 0, 0, 10, 10, 10, 10));
	}

	/**
	 * 
	 * @param e ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Stores the pressed button's action command. It stays null if the dialog is hidden any
		// other way.
		result							= e.getActionCommand();
		setVisible(false);
	}

	private void showDialog() {
		pack();
		// pack runs first so that getSize() returns the real size used for centring.
		center();
		setVisible(true);
	}

	private void center() {
		Dimension	d;
		d					= Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((d.width  - getSize().width ) / 2, (d.height - getSize().height) / 2);
	}

	private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty, int ipadx, int ipady, int insetstop, int insetsleft, int insetsright, int insetsbottom) {
		GridBagConstraints gbc;
		gbc					= new GridBagConstraints();
		// Callers pass gridwidth 0, which is GridBagConstraints.REMAINDER, so each component ends
		// its row and the components stack vertically.
		gbc.gridx			= gridx;
		gbc.gridy			= gridy;
		gbc.gridwidth		= gridwidth;
		gbc.gridheight		= gridheight;
		gbc.fill			= fill;
		gbc.anchor			= anchor;
		gbc.weightx			= weightx;
		gbc.weighty			= weighty;
		gbc.ipadx			= ipadx;
		gbc.ipady			= ipady;
		gbc.insets.top		= insetstop;
		gbc.insets.left		= insetsleft;
		gbc.insets.right	= insetsright;
		gbc.insets.bottom	= insetsbottom;

		return gbc;
	}
}
