package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.IPRange;
import com.rendato.util.net.IPRangeList;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.resource.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A list for input of IP ranges.
 */
public class JIPRangeInputList extends JAbstractInputList {

    private static final long serialVersionUID = 1L;
    private boolean allowSingleIP = false;
    private boolean allowWildcard = false;

    /**
     * Construct a new instance with the supplied labels and edit capability. Neither rendering
     * or editing are supported. The tool tips are used for the add, remove and import buttons.
     *
     * @param addTT        The tool tip for the add button.
     * @param removeTT     The tool tip for the remove button.
     * @param modifyTT     The tool tip for the modify button.
     * @param imprtTT      The tool tip for the import button
     */
    public JIPRangeInputList(String addTT,
                             String removeTT,
                             String modifyTT,
                             String imprtTT,
                             boolean allowSingleIPInput,
                             boolean wildcard)
    {
        // Delegates with a null label and an empty list, then applies both flags to the range
        // field; the field casts assume createInputField always returns a JIPRangeTextField.
        this(null, new Vector(), addTT, removeTT, modifyTT, imprtTT);
        this.allowSingleIP = allowSingleIPInput;
        this.allowWildcard = wildcard;
        ((JIPRangeTextField)inputField).setAllowSingleIP(allowSingleIP);
        ((JIPRangeTextField)inputField).setAllowWildcard(allowWildcard);
    }

    /**
     * Construct a new instance with the supplied labels and edit capability. Neither rendering
     * or editing are supported. The tool tips are used for the add, remove and import buttons.
     *
     * @param inputLabel   The descriptive label associated with the input field.
     * @param items        The items to initially populate the list with. May be null.
     * @param addTT        The tool tip for the add button.
     * @param removeTT     The tool tip for the remove button.
     * @param modifyTT     The tool tip for the modify button.
     * @param imprtTT      The tool tip for the import button
     */
    public JIPRangeInputList(JLabel inputLabel,
                             Vector items,
                             String addTT,
                             String removeTT,
                             String modifyTT,
                             String imprtTT)
    {
        this(inputLabel, items, addTT, removeTT, modifyTT, imprtTT, false);
    }

    /**
     * Construct a new instance with the supplied labels and edit capability. Neither rendering or
     * or editing are supported. The tool tips are used for the add, remove and import buttons.
     *
     * @param inputLabel     The descriptive label associated with the input field.
     * @param items          The items to initially populate the list with. May be null.
     * @param addTT          The tool tip for the add button.
     * @param removeTT       The tool tip for the remove button.
     * @param modifyTT       The tool tip for the modify button.
     * @param imprtTT        The tool tip for the import button
     * @param showUpDownBtns Display the up-down arrow buttons.
     */
    public JIPRangeInputList(JLabel inputLabel,
                             Vector items,
                             String addTT,
                             String removeTT,
                             String modifyTT,
                             String imprtTT,
                             boolean showUpDownBtns)
    {
        super(inputLabel, items, addTT, removeTT, modifyTT, showUpDownBtns, imprtTT);
    }

    protected JTextFieldPanel createInputField()
    {
        return new JIPRangeTextField();
    }
    /**
     * Test the given text to determine if it satisfies our constraints. Returns an error
     * string if not.
     *
     * @param text      The text to check.
     * @return  An error string or null if the text is okay.
     */
    protected String passesTest(String text)
    {
        String errMessage = null;
        if (text.length() <=0) {
            //empty string
            errMessage = ResourceManager.getString(JIPRangeInputList.class, "invalidRange");
        } else if (findElement(text) != -1) {
            errMessage = ResourceManager.getString(JIPInputList.class, "alreadyExists", null);
        } else {
            try {
                String[] nodes = text.split("\\-");
                if (nodes.length == 1 && !text.endsWith("-")) {
                    String ipStr = nodes[0].trim();
                    if (allowWildcard && ipStr.indexOf('*') != -1) {
                        //Valid wildcard usage: 192.168.1.*
                        ipStr = ipStr.replaceFirst("\\*", "255");
                    }
                    new IPAddress(ipStr);
                } else if (nodes.length == 2) {
                    IPAddress ip1 = new IPAddress(nodes[0].trim());
                    IPAddress ip2 = new IPAddress(nodes[1].trim());
                    if (!ip1.lessThanOrEqual(ip2) || ip1.getVersion() == 6) {
                        errMessage = ResourceManager.getString(JIPRangeInputList.class, "invalidRange");
                    }
                } else {
                    errMessage = ResourceManager.getString(JIPRangeInputList.class, "invalidRange");
                }
            } catch (Throwable e) {
                errMessage = ResourceManager.getString(JIPRangeInputList.class, "invalidRange");
            }
        }
        return errMessage;
    }

    public void setIPRange(IPRange range)
    {
        inputField.setText(range.toString());
    }

    /**
     * Each list entry becomes one or more ranges; an entry that fails to parse is printed and
     * skipped, and the others are still added.
     */
    public IPRangeList getIPRanges()
    {
        IPRangeList ranges = new IPRangeList();
        if (sortedListModel != null) {
            for (int i = 0; i < sortedListModel.getSize(); i++) {
                String range = (String) sortedListModel.get(i);
                try {
                    String[] nodes = range.split("\\-");
                    nodes[0] = nodes[0].trim();
                    // Only the low node is checked for '*'; a wildcard entry never has a high
                    // node.
                    if(nodes[0].indexOf('*') != -1) {
                        //expand wildcardIP
                        expandWildCardIP(nodes[0], ranges);
                                               
                    } else {
                        IPAddress ip1 = new InternetAddress(nodes[0]);
                        if (nodes.length == 1) {
                            // A lone address is stored as a one-address range, low equal to high.
                            ranges.addRange(ip1, ip1);
                        } else if (nodes.length == 2) {
                            ranges.addRange(ip1, new InternetAddress(nodes[1].trim()));
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ranges;
    }

	private void expandWildCardIP(String wildcardIP, IPRangeList ranges) 
	{
		try {
			//special handling for cases like: 255.255.255.* = 255.255.255.0 - 255.255.255.255
			if (wildcardIP.indexOf('*') == (wildcardIP.length() - 1)) { 
				String loIP = wildcardIP.replaceFirst("\\*", "0");
				String hiIP = wildcardIP.replaceFirst("\\*", "255");
				ranges.addRange(loIP, hiIP);
			} else {
				//wildcard character in middle: 10.10.*.20 --> 256 single addresses
				for (int i=0; i<256; i++) {
					String numStr = Integer.toString(i);
					String ip = wildcardIP.replaceFirst("\\*", numStr);
					ranges.addRange(ip, ip);
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
    
    public void setMyToolTipText(String lowIPTip, String highIPTip)
    {
        ((JIPRangeTextField)inputField).setMyToolTipText(lowIPTip, highIPTip);
    }

    /**
     * Clears the model first, so the result holds only the given ranges.
     */
    public void setListData(IPRangeList ranges)
    {
        sortedListModel.removeAllElements();
        List items = new ArrayList();
        for(int i=0; i<ranges.size(); i++)
        {
            IPRange rng = ranges.getRange(i);
            // With single-IP input on, a one-address range is listed as the bare address, matching
            // what the range field returns for it.
            if(allowSingleIP && rng.size() == 1L)
            {
                items.add(rng.getLowAddress().toString());
            }
            else
            {
                items.add(rng.toString());
            }
        }
        setListData((String[])items.toArray(new String[0]));
    }

    /**
     * Import the data from the file
     *
     * @return  true if the items were successfully added.
     */
    public boolean parseImportFile(File file)
    {
        boolean retval = true;
        String err = null;
        BufferedReader in = null;
        // Duplicates are found by comparing message strings against this text, so passesTest must
        // return exactly this string for an existing entry.
        String alreadyExist = ResourceManager.getString(JIPInputList.class, "alreadyExists", null);
        try {
            in = new BufferedReader(new FileReader(file));
            String line = in.readLine();
            // Line numbers are 1-based and count blank lines, so the error message points at the
            // real file line.
            int lineNumber = 1;
            ArrayList itemsToAdd = new ArrayList();
            ArrayList existList = new ArrayList();
            while (line != null) {
                //get rid of extra space here
                line = normalizeImportString(line);
                // Blank lines are skipped and never reach passesTest, which would reject an empty
                // string.
                if (line.length() > 0) {
                    err = passesTest(line);
                    if (err == null) {
                        // Catches a line repeated within the file, which passesTest cannot see
                        // because nothing is added until the loop ends.
                        if(itemsToAdd.contains(line)) {
                            err = alreadyExist;
                        } else {
                            itemsToAdd.add(line);
                        }
                    }
                    // Duplicates are collected and reported, not treated as failures; the first
                    // invalid line stops the import and nothing is added.
                    if (err != null) {
                        if (err.equals(alreadyExist)) {
                            if(!existList.contains(line)) {
                                existList.add(line);
                            }
                            err = null;
                        } else {
                            Object[] objArr = new Object[]{ new Integer(lineNumber), file.getName() };
                            err = ResourceManager.formatString(JIPRangeInputList.class, "invalidRangeAtLine", objArr);
                            break;
                        }
                    }
                }
                line = in.readLine();
                lineNumber++;
            }

            // Items are added only after the whole file parses, so a bad line leaves the list
            // unchanged.
            if (err == null) {
                retval = addItems(itemsToAdd);
                if (existList.size() > 0) {
                    String msg = alreadyExist + "\n";
                    Iterator iter = existList.iterator();
                    while (iter.hasNext()) {
                        msg += "    " + iter.next() + "\n";
                    }
                    WindowUtils.showMessageDialog(this, msg, StandardLabels.INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        catch(Throwable e)
        {
            // Read errors are shown to the user through the error dialog below and the method
            // returns false.
            err = e.toString();
        }
        finally
        {
            //close the stream
            if ( in != null ) {
                // A failure to close is ignored so it cannot replace the result or the message
                // already chosen.
                try { in.close(); } catch ( Throwable t ) {
                }
            }
        }

        if (err != null) {
            retval =false;
            WindowUtils.showMessageDialog(this, err, StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
        }
        return retval;
    }

    /**
     * Rewrites "a-b" or "a - b" as "a  -  b", so the same range with different spacing compares
     * equal during duplicate checks; text with more than one '-' is only trimmed.
     */
    private String normalizeImportString(String text) {
        String result = text.trim();
        String[] nodes = result.split("\\-");
        if (nodes.length == 2) {
            result = nodes[0].trim() + "  " + "-" +"  " +nodes[1].trim();
        }

        return result;
    }
}
