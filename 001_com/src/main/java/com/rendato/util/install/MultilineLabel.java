/*
 * Splits a text into lines and shows each line as its own label, stacked in one column of a
 * grid-bag panel. The constructor or setText stores the trimmed text, clears any old labels and
 * calls performLayout, which tokenizes the text and adds one label per line. A line ends at a real
 * newline or at a backslash followed by n.
 */
package com.rendato.util.install;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JLabel;

/**
 * A multiline label object - allows dynamic changing of the label
 *
 */
public class MultilineLabel extends Panel
{
    private static final long       serialVersionUID            = 1L;
    /**
     * Backslash, n and newline are each a separate delimiter, so every letter n in the text
     * arrives as its own token and is glued back onto the line unless a backslash comes before it.
     */
    private	static final String		DELIMITER					= "\\n\n";
	private String					labelsAsString				= "";

    /**
     * Creates a multiline label with the passed in labels, delimited by <code>MultilineLabel.DELIMITER</code>.
     * 
     * @param labels String
     */
    public MultilineLabel(String labels)
	{
        setLayout(new GridBagLayout());
        setText(labels);
    }

    /**
     * No labels are shown until setText is called.
     */
    public MultilineLabel()
	{
		setLayout(new GridBagLayout());
	}

    /**
     * Set the text of the multiline label.
     * 
     * @param labels String
     */
    public void setText(String labels)
    {
        // Trimming drops leading and trailing newlines, so there is no empty first or last label;
        // removeAll lets repeated calls replace the old labels, and the container must be packed
        // again to resize, as main does.
        labelsAsString = labels.trim();
        removeAll();
        performLayout();
    }

    private void performLayout()
    {
        // Trace: Hello, backslash, n, World. gives the tokens Hello, backslash, n and World.; the
        // escaped n flushes label Hello, and the last token flushes label World.
        StringTokenizer      st              = new StringTokenizer(labelsAsString, DELIMITER, true);
        String               token           = null;

				String								lasttoken	= "";
				// Empty text gives no tokens and so no labels.
				boolean								go				= st.hasMoreTokens();
				boolean								runningOnWindows	= System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") > -1;
				// Vertical offset (negative) to use for second and subsequent label.
				// Only used on Windows.
				int									insetstop				 = 0;	
				boolean									esc				 = false;
				boolean									flush			= false;
				int										prependn	 = 0;

				while(go)
				{
					if(st.hasMoreTokens()){
						token = st.nextToken();
						// The final token is appended here and flushed below, since no delimiter
						// follows to end its line.
						if(!st.hasMoreTokens()){
							//end of line.. never reached delimiter
							flush = true;
							go = false;
							lasttoken += token;
						}
					}

					if(token.equals("\\")){
						esc = true;
						continue;
					}
					// go is false for a final n, which was already appended, so it is not added
					// twice.
					if(token.equals("n") && !esc && go){
						lasttoken += "n";
						continue;
					}
					if(token.equals("n") && esc){
						esc = false;
						flush = true;
					}
					if(token.equals("\n")){
						esc = false;
						flush = true;
					}

					if(flush)
					{
						flush = false;
						// Windows gets an AWT Label and other systems a Swing JLabel.
						if (runningOnWindows) {
							add(new Label(lasttoken), 
								gbc(0, GridBagConstraints.RELATIVE, 0, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.0, 0.0, 0, 0, insetstop, 0, 0, 0));
						} else {
							add(new JLabel(lasttoken), 
								gbc(0, GridBagConstraints.RELATIVE, 0, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.0, 0.0, 0, 0, insetstop, 0, 0, 0));
						} 
						// Only the first label keeps a top inset of 0; on Windows each later label
						// sits 6 pixels higher.
						if (runningOnWindows && insetstop == 0) {
							// If second line, then set inset to a -ve value
							// to compress the gap between the lines.
							insetstop = -6;
						}
						lasttoken = "";
					}
					else{
						lasttoken += token;
					}
				}
    }

    /**
     * A gridy of RELATIVE puts each added label in the row below the previous one.
     */
    private GridBagConstraints gbc(int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty, int ipadx, int ipady, int insetstop, int insetsleft, int insetsright, int insetsbottom) {
        GridBagConstraints gbc;
        gbc                 = new GridBagConstraints();
        gbc.gridx           = gridx;
        gbc.gridy           = gridy;
        gbc.gridwidth       = gridwidth;
        gbc.gridheight      = gridheight;
        gbc.fill            = fill;
        gbc.anchor          = anchor;
        gbc.weightx         = weightx;
        gbc.weighty         = weighty;
        gbc.ipadx           = ipadx;
        gbc.ipady           = ipady;
        gbc.insets.top      = insetstop;
        gbc.insets.left     = insetsleft;
        gbc.insets.right    = insetsright;
        gbc.insets.bottom   = insetsbottom;

        return gbc;
    }

	/**
	 * For testing.
	 * 
	 * @param args String[]
	 */
	public static void main(String[] args) {
		Frame	f	= new Frame("Test Frame");
		f.setLayout(new BorderLayout());
		// Shows Hello and World. on two lines, then a one-space label from the space between the
		// two newlines.
		MultilineLabel	mll	= new MultilineLabel("Hello\\nWorld.\n \nThis is line 2! And it's cool, cause it's working the way I want!");
		f.add(BorderLayout.CENTER, mll);
		f.pack();
		f.setVisible(true);
		try	{ Thread.sleep(5000); } catch (Exception e) {}
		mll.setText("Ok!\n \nSo, this is the new one.\n \nAnd it's very interesting, because it's doing what it should be doing, so way cool!");
		f.pack();
	}
}
