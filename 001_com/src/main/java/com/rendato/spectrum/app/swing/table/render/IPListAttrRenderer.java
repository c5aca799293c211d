package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.JIPTextField;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.resource.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * <P>
 * This class is a cell renderer/editor for displaying/managing a list of IP
 * addresses or CIDR IP ranges.
 * </P>
 *
 * <P>
 * IP addresses and ranges entered using the "Add" button can be verified before they
 * are added to the list. A range has one of two formats, either a combination of IP addresses ("begin IP" - "end IP")
 * or a network address/CIDR range ("network address" / "bit count"), where the latter must use a "/" character to separate the network address and bit count.
 * </P>
 */

public class IPListAttrRenderer extends ListAttributeRenderer implements FieldCellRenderer, HyperlinkListener
{
  /** Keep eclipse happy. */
  private static final long                     serialVersionUID = 1L;
  
  public static final String HYPHEN = "-";
  public static final String SLASH = "/";
  public static final int ONE_BYTE = 8;
  public static final int TWO_BYTE = 16;
  public static final int THREE_BYTE = 24;
  public static final int GOOD_SUBNET = 0;
  public static final int ZERO_NW_BITS = 1;
  public static final int NON_ZERO_ENDING = 2;
  public static final int INCONSISTENT_SUBNET = 3;
  /**
   * This value is returned by modifyGivenSubnet when the user declines the proposed subnet.
   */
  public static final String REENTER_SUBNET = "";
  public static final int MAX_NW_BITS = 32;
  public static final String VALID_IP_CHARS = "0123456789.";
  public static final int IP_NUM_PERIODS = 3;
  public static final int MAX_OCTET = 255;
  /** String that is inserted for entry addresses that appear more than once */
  public static final String REPEAT_IP_ENTRY = " ";
  public static final String PERIOD = ".";
  public static final String TWO_PERIOD = "..";
  public static final int OCTET1 = 0;
  public static final int OCTET2 = 1;
  public static final int OCTET3 = 2;
  public static final int OCTET4 = 3;
  public static final String ZERO_STR = "0";
  /**
   * This is ".0". Each following constant appends one more ".0", giving the zeroed trailing octets
   * of a rebuilt network address.
   */
  public static final String ONE_ZERO = PERIOD + ZERO_STR;
  public static final String TWO_ZERO = ONE_ZERO + ONE_ZERO;
  public static final String THREE_ZERO = TWO_ZERO + ONE_ZERO;
  public static final String FOUR_ZERO = THREE_ZERO + ONE_ZERO;
  public static final String SPACE = " ";
  public static final String COMMA = ",";
  public static final String PERIOD_REGEX = "[.]";
  
  /**
   * Adds an Import hyperlink to the button text.
   * 
   * @param strOtherImportLabel
   *            is not used.
   */
  public void setImport(String strOtherImportLabel)
  {
    // IMPORT_HREF must equal the "import" description that hyperlinkUpdate dispatches on.
    String strImportLabel = "<a href='" + IMPORT_HREF + "'>" +
    StandardLabels.IMPORT + "</a>";

    // The link is appended after any existing button links, separated by two non-breaking spaces.
    if (htmlBtnText == null)
      htmlBtnText = strImportLabel;
    else htmlBtnText = htmlBtnText+"&nbsp;&nbsp;"+strImportLabel;

  }
  
  public String getImport()
  {
    return "";
  }

  /**
   * Verifies the subnet (<IP Address> followed by "/" then <number of
   * network bits>) entered by the user. If the subnet is not in a valid CIDR
   * format, a modified subnet is proposed and the user is asked to confirm
   * it. Each time this method is called, it checks only one subnet.
   * 
   * @param String
   *            subnet is the input subnet being tested.
   * @param int
   *            slashIndex is where in the string of <given subnet>,
   *            optionally there is the "/" that signals that perhaps
   *            subnets are present.
   * @param boolean
   *            isImport is true when the subnet was entered by importing it
   *            from a file instead of with the menu fields.
   * @param int
   *            entryNum is the entry number of the subnet.
   * @return A String that is the input subnet formatted to CIDR notion, or
   *         "" if the user decides not to use a potentially modified
   *         subnet.
   */

  protected String modifyGivenSubnet(Object subnet, int slashIndex, boolean isImport, int entryNum)
  {
    String retVal = "init";
    String subnetStr = subnet + "";
    int numNwBits = -1;

    // Separate network address and network bits from subnet.
    String nwAddress = subnetStr.substring(0, slashIndex);
    // split takes a regular expression, and a bare "." would match every character, hence the
    // bracketed form.
    String[] octets = nwAddress.split(PERIOD_REGEX);
    try {
      // A non-numeric prefix leaves numNwBits at -1.
      numNwBits = Integer.parseInt(subnetStr.substring(slashIndex + 1));
    } catch (NumberFormatException e) {
    }

    int subnetStatus = checkSubnet(nwAddress, numNwBits);

    boolean responseIsYes = true;
    // A good subnet shows no dialog, so responseIsYes stays true and the entry is returned
    // unchanged.
    if (subnetStatus == GOOD_SUBNET) {
      retVal = subnetStr;
    }

    if (subnetStatus == ZERO_NW_BITS) {
      // nwAddress has zero network bits, and so should only be an
      // individual address. So modify entry by retaining the network
      // address and removing the prefix.
      retVal = nwAddress;
      if (isImport)
      {
        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "forEntryNumber") + entryNum + ","
            + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "zeroNwBitsNoCap") + retVal + PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"),
            StandardLabels.ERROR);
      }
      else
      {
        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "zeroNwBits") + retVal +
            PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"), StandardLabels.ERROR);
      }
    }
    else if (subnetStatus == NON_ZERO_ENDING)
    {
      // Network part of CIDR range (nwAddress) should end with zeros,
      // so modify nwAddress prior to confirmation prompt.
      if (numNwBits == ONE_BYTE)
      {
        retVal = octets[OCTET1] + ONE_ZERO + ONE_ZERO + ONE_ZERO + SLASH + ONE_BYTE;
      }
      else if (numNwBits < ONE_BYTE)
      {
        retVal = octets[OCTET1] + ONE_ZERO + ONE_ZERO + ONE_ZERO + SLASH + numNwBits;
      }
      else if (numNwBits == TWO_BYTE)
      {
        retVal = octets[OCTET1] + PERIOD + octets[OCTET2] + ONE_ZERO + ONE_ZERO + SLASH + TWO_BYTE;
      }
      else if (numNwBits < TWO_BYTE)
      {
        retVal = octets[OCTET1] + PERIOD + octets[OCTET2] + ONE_ZERO + ONE_ZERO + SLASH + numNwBits;
      }
      else if (numNwBits == THREE_BYTE)
      {
        retVal = octets[OCTET1] + PERIOD + octets[OCTET2] + PERIOD + octets[OCTET3] + ONE_ZERO + SLASH + THREE_BYTE;
      }
      else if (numNwBits < THREE_BYTE)
      {
        retVal = octets[OCTET1] + PERIOD + octets[OCTET2] + PERIOD + octets[OCTET3] + ONE_ZERO + SLASH + numNwBits;
      }

      if (isImport)
      {

        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "forEntryNumber") + entryNum + ","
            + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "nonZeroEnding1NoCap") +
            subnetStr + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "nonZeroEnding2") +
            retVal + PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"), StandardLabels.ERROR);
      }
      else
      {
        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "nonZeroEnding1") +
            subnetStr + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "nonZeroEnding2") +
            retVal + PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"), StandardLabels.ERROR);
      }
    }
    else if (subnetStatus == INCONSISTENT_SUBNET)
    {
      // Replace the partial octet with the largest x not exceeding it that
      // is a multiple of 2^(8-[numNwBits%8])
      Integer extraBits = numNwBits % ONE_BYTE;

      // Select address to modify and correct concatenation.
      retVal = getAssumedSubnet(octets, numNwBits, extraBits);

      if (isImport)
      {
        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "forEntryNumber") + entryNum + ","
            + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "inconsistentSubnet1NoCap") +
            subnetStr + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "inconsistentSubnet2") +
            retVal + PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"), StandardLabels.ERROR);
      }
      else
      {
        responseIsYes = WindowUtils.showConfirmDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "inconsistentSubnet1") +
            subnetStr + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "inconsistentSubnet2") +
            retVal + PERIOD + SPACE + ResourceManager.getString(IPListAttrRenderer.class, "confirm"), StandardLabels.ERROR);
      }
    }

    // Declining any proposed change returns REENTER_SUBNET, which both callers test for instead of
    // adding.
    if (!responseIsYes)
    {
      retVal = REENTER_SUBNET;
    }

    return retVal;
  }
  /**
   * Assuming that the network bits span the octet determined by numNwBits,
   * retVal returns a modified IP address that has to conform with the
   * number of network bits set.
   * 
   * @param octets is the network address.
   * @param numNwBits is the number of network bits.
   * @param extraBits is the number of extra bits if any.
   * @return String the consistent subnet.
   */
  protected String getAssumedSubnet(String[] octets, int numNwBits, int extraBits)
  {
    String retVal = "";
    String nwAddrTail = "init";
    String badOctetStr = "-1";
    if (numNwBits > THREE_BYTE)
    {
      badOctetStr = octets[OCTET4];
      retVal += octets[OCTET1] + PERIOD + octets[OCTET2] + PERIOD + octets[OCTET3] + PERIOD;
      // Above 24 the partial octet is the last one, so nothing trails it.
      nwAddrTail = "";
    }
    else if (numNwBits > TWO_BYTE)
    {
      badOctetStr = octets[OCTET3];
      retVal += octets[OCTET1] + PERIOD + octets[OCTET2] + PERIOD;
      nwAddrTail = ONE_ZERO;
    }
    else if (numNwBits > ONE_BYTE)
    {
      badOctetStr = octets[OCTET2];
      retVal += octets[OCTET1] + PERIOD;
      nwAddrTail = TWO_ZERO;
    }
    else if (numNwBits > ZERO_NW_BITS - 1)
    {
      badOctetStr = octets[OCTET1];
      nwAddrTail = THREE_ZERO;
    }

    // cast string representation of badOctet to int for bitwise operation
    int badOctet = -1;
    try {
      badOctet = Integer.parseInt(badOctetStr);
    } catch (NumberFormatException e) {
    }
    
    // mask keeping only the top extraBits bits of the octet
    int mask = MAX_OCTET << ONE_BYTE - extraBits;
    // apply mask to get the largest octet value not exceeding badOctet
    // that is divisible by 2^(8-extraBits)
    Integer goodOctet = badOctet & mask;
    String goodOctetStr = goodOctet + "";
    retVal += goodOctetStr + nwAddrTail + SLASH + numNwBits;
    
    return retVal;
  }
  
@Override
  protected void addItem() 
  {
      String theOIDPrompt = null;
      String theValuePrompt = null;
      
      if (valuePrompt == null && oidPrompt == null)
      {
        theOIDPrompt = ResourceManager.getString(ListAttributeRenderer.class, "oidPrompt");
        theValuePrompt = ResourceManager.getString(ListAttributeRenderer.class, "valuePrompt");
      }
      else
      {
        if (oidPrompt != null)
        {
          theOIDPrompt = ResourceManager.getString(oidPrompt);
        }

        if (valuePrompt != null)
        {
          theValuePrompt = ResourceManager.getString(valuePrompt);
        }
      }

      AddDialog d = new AddDialog(this, lastValue.getValueType(),theOIDPrompt,theValuePrompt);
	d.setVisible(true);

	  // Cancelling leaves both fields null, which ends the recursion without adding anything.
	  if ((d.oid != null) || (d.value != null))
	  {
          	// Whichever field was left empty gets a default, so the entry can still be added.
          	if (d.oid == null)
            	  d.oid = new CsObjectID("");

          	if (d.value == null)
              	  d.value = "";
          
	  	d.value = formatAddr((String) d.value);

	      boolean valid = inputIsValid(d.oid, d.value);

	      if (valid && lastValue.get_by_value(d.value) == null)
	      {

	        String subnetStr = d.value + ""; 
	        
	        int slashIndex = subnetStr.indexOf(SLASH);

	        if (slashIndex != -1)
	        {
	          d.value = modifyGivenSubnet(d.value, slashIndex, false, 0);
	          // The duplicate check is repeated because the adjusted subnet can match an entry
	          // that the typed text did not.
	          if (!d.value.equals(REENTER_SUBNET) && lastValue.get_by_value(d.value) == null)
	          {
	            lastValue.add(d.oid,d.value);
	            try {
	              // The attribute is written back right after each single addition.
	              cellRenderContext.setAttrValue(lastValue,attrID);
	            } catch (Throwable e) {
	              e.printStackTrace();
	              WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
	            }
	          }
	          else
	          {
	            if (lastValue.get_by_value(d.value) != null)
	            {
	              WindowUtils.showMessageDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "alreadyExists"), StandardLabels.ERROR,
	                  JOptionPane.ERROR_MESSAGE);
	            }

	            // Re-opens the add dialog after a declined change or a duplicate, recursing until
	            // the user enters something acceptable or cancels.
	            addItem();
	          }
	        }
	        else
	        {
	          // User has entered an IP address or interval.
	          lastValue.add(d.oid,d.value);
	          try {
	            cellRenderContext.setAttrValue(lastValue,attrID);
	          } catch (Throwable e) {
	            e.printStackTrace();
	            WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
	          }
	        }
	      }
	      else 
	      {
	        if (!valid)
	        {
	          WindowUtils.showMessageDialog(this,
	              ResourceManager.getString(IPListAttrRenderer.class, "invalid"), StandardLabels.ERROR,
	              JOptionPane.ERROR_MESSAGE);
	        }
	        else
	        {
	          WindowUtils.showMessageDialog(this,
	              ResourceManager.getString(IPListAttrRenderer.class, "alreadyExists"), StandardLabels.ERROR,
	              JOptionPane.ERROR_MESSAGE);
	        }
	        addItem();
	      }
	  }
  }

  /**
   * Checks whether user entry is an individual address, a range of IP
   * address or a CIDR IP subnet. If it is a single address (or a range) it
   * must be in standard IP format. If it is a CIDR subnet, then the IP
   * network address must be valid with its corresponding number of network
   * bits following a forward slash.
   * 
   * @param CsObjectID
   *            oid
   * @param Object
   *            value is the entry being checked
   * @return boolean that is true if the entry is valid and false if not.
   */
  protected boolean inputIsValid(CsObjectID oid, Object value)
  {
    boolean isValid = true;
    int numNetworkBits = -1;

    String input = value + "";
    int hyphenIndex = input.indexOf(HYPHEN);
    int slashIndex = input.indexOf(SLASH);

    // checks if input is single address
    if (hyphenIndex == -1 && slashIndex == -1)
    {

      isValid = singleIPAddrIsValid(input);

    }

    // Check if given input is a range of IP addresses.
    else if (hyphenIndex != -1)
    { // input is a range
      String firstAddr = input.substring(0, hyphenIndex);

      isValid = singleIPAddrIsValid(firstAddr);

      if (isValid)
      {
        String secondAddr = input.substring(hyphenIndex + 1);

        isValid = singleIPAddrIsValid(secondAddr);

        if (isValid)
        {
          long firstAddrInt = 0;
          long secondAddrInt = -1;
          String[] firstOctets = firstAddr.split(PERIOD_REGEX);
          String[] secondOctets = secondAddr.split(PERIOD_REGEX);

          // The dotted-quad addresses are compared as unsigned 32-bit values.
          try {
            firstAddrInt = Integer.parseInt(firstOctets[OCTET4]) + (Integer.parseInt(firstOctets[OCTET3]) << ONE_BYTE) + (Integer.parseInt(firstOctets[OCTET2]) << TWO_BYTE)
                + ((long) Integer.parseInt(firstOctets[OCTET1]) << THREE_BYTE);

            secondAddrInt = Integer.parseInt(secondOctets[OCTET4]) + (Integer.parseInt(secondOctets[OCTET3]) << ONE_BYTE) + (Integer.parseInt(secondOctets[OCTET2]) << TWO_BYTE)
                + ((long) Integer.parseInt(secondOctets[OCTET1]) << THREE_BYTE);
          } catch (NumberFormatException e) {
          }


          // Equal endpoints are accepted as a one-address range. If either parse fails, the
          // defaults 0 and -1 make this false.
          isValid = firstAddrInt <= secondAddrInt;

        }

      }

    }
    // Check if given input is a CIDR IP Range
    else if (slashIndex != -1)
    { // input is a network address and num network bits
      String networkAddress = input.substring(0, slashIndex);

      isValid = singleIPAddrIsValid(networkAddress);

      if (isValid)
      { // checks if number of network bits is valid
        try {
          numNetworkBits = Integer.parseInt(input.substring(slashIndex + 1));
        } catch (NumberFormatException e) {
          isValid = false;
        }
        if (isValid)
        {
          // Prefixes from 0 to 32 are accepted.
          isValid = numNetworkBits >= 0 && numNetworkBits <= MAX_NW_BITS;
        }

      }
    }
    return isValid;
  }
  
  /** Returns whether or not an IP given singleInput is valid */
  protected boolean singleIPAddrIsValid(String input)
  {
    return JIPTextField.isIPValid(input);  
  }

  /** Returns the constant for whether the nwAddress/numNwBits is well-formed */
  protected int checkSubnet(String nwAddress, int numNwBits)
  {
    // Every branch indexes the four octets directly, so nwAddress must have four dotted parts.
    int retVal = GOOD_SUBNET;
    String[] octets = nwAddress.split(PERIOD_REGEX);

    // A zero-length prefix makes the address a single host, so the octets are not examined.
    if (numNwBits == 0)
    {
      // Don't waste code checking the octets, numNwBits alone can
      // determine whether it is valid.
      retVal = ZERO_NW_BITS;
    }
    else if (numNwBits % (ONE_BYTE) == 0)
    {
      // byte aligned network bit counts only require the octets after
      // the network part to be zero.
      if (numNwBits == ONE_BYTE && (!octets[OCTET2].equals(ZERO_STR) || !octets[OCTET3].equals(ZERO_STR) || !octets[OCTET4].equals(ZERO_STR)))
      {
        retVal = NON_ZERO_ENDING;
      }
      else if (numNwBits == TWO_BYTE && (!octets[OCTET3].equals(ZERO_STR) || !octets[OCTET4].equals(ZERO_STR)))
      {
        retVal = NON_ZERO_ENDING;
      }
      else if (numNwBits == THREE_BYTE && !octets[OCTET4].equals(ZERO_STR))
      {
        retVal = NON_ZERO_ENDING;
      }
    }
    else if (numNwBits % (ONE_BYTE) != 0)
    {
      int numExtraBits = -1;
      String octet = "";
      if (numNwBits > THREE_BYTE)
      {
        numExtraBits = numNwBits - THREE_BYTE;
        octet = octets[OCTET4];
      }
      else if (numNwBits > TWO_BYTE)
      {
        numExtraBits = numNwBits - TWO_BYTE;
        octet = octets[OCTET3];

        // octet4 determines if non-zero ending, if any
        if (!octets[OCTET4].equals(ZERO_STR))
        {
          retVal = NON_ZERO_ENDING;
        }
      }
      else if (numNwBits > ONE_BYTE)
      {
        numExtraBits = numNwBits - ONE_BYTE;
        octet = octets[OCTET2];

        if (!octets[OCTET3].equals(ZERO_STR) || !octets[OCTET4].equals(ZERO_STR))
        {
          retVal = NON_ZERO_ENDING;
        }
      }
      else if (numNwBits > ZERO_NW_BITS - 1)
      {
        numExtraBits = numNwBits;
        octet = octets[OCTET1];

        if (!octets[OCTET2].equals(ZERO_STR) || !octets[OCTET3].equals(ZERO_STR) || !octets[OCTET4].equals(ZERO_STR))
        {
          retVal = NON_ZERO_ENDING;
        }
      }

      // The partial octet must be a multiple of this step. For /19 there are 3 extra bits, the
      // step is 32, and the third octet may only be 0, 32, 64 and so on.
      final int interval = 1 << (ONE_BYTE - numExtraBits);

      int octetInt = -1;
      // switch back to int type for operation
      try {
        octetInt = Integer.parseInt(octet);
      } catch (NumberFormatException e) {
      }

      // This runs after any NON_ZERO_ENDING result, so an inconsistent partial octet always wins.
      // getAssumedSubnet then zeros the trailing octets as well. An unparsable octet stays -1 and
      // lands here.
      if (octetInt < 0 || octetInt > MAX_OCTET || octetInt % interval != 0)
      {
        retVal = INCONSISTENT_SUBNET;
      }
    }
    return retVal;
  }

  /**
   * Lets the user choose a file and imports the addresses listed in it.
   */
  protected void importFile()
  {
    try
    {
      JFileChooser fc = new JFileChooser();
      int returnVal = fc.showOpenDialog(null);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        File file = fc.getSelectedFile();

        parseImportFile(file);
      }

    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Takes the file imported by user and parses each line of text into an
   * individual IP address or range/subnet. Surrounding spaces and repeated
   * IP addresses found in the file are handled appropriately.
   * 
   * @param file
   *            is the file is being imported
   */
  protected void parseImportFile(File file)
  {
    boolean valid = true;
    BufferedReader in = null;
    String line;
    LinkedList<String> ipAddrList = new LinkedList<String>();

    int lineNum = 0;
    try
    {
      in = new BufferedReader(new FileReader(file));
      while ((line = in.readLine()) != null)
      {
        lineNum++;
        line = formatAddr(line);
              
        // The first invalid non-blank line aborts the import, and nothing from the file is added.
        // lineNum counts every line, blank ones included, so the message points at the real file
        // line.
        if (line.length() > 0 && !inputIsValid(null, line))
        {
          valid = false;
          break;
        }
        else if (line.length() > 0)
        {
          if (!ipAddrList.contains(line) && lastValue.get_by_value(line) == null)
          {
            ipAddrList.add(line);
          }
          else
          {
            // Duplicates keep a placeholder so that i + 1 stays the entry's position among the
            // non-blank lines in the confirm dialogs. A trimmed, non-empty line can never equal
            // the single-space marker.
            ipAddrList.add(REPEAT_IP_ENTRY);
          }
        }
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      valid = false;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Throwable e2) { }
      }
    }

    if (valid)
    {
      for (int i = 0; i < ipAddrList.size(); i++)
      {
        
        String ipStr = ipAddrList.get(i);
        
        if (!ipStr.equals(REPEAT_IP_ENTRY))
        {

          int slashIndex = ipStr.indexOf(SLASH);

          if (slashIndex != -1)
          { // The imported line is a subnet which needs verification by
            // the user
            ipStr = modifyGivenSubnet(ipStr, slashIndex, true, i + 1);
            if (!ipStr.equals(REENTER_SUBNET) && lastValue.get_by_value(ipStr) == null)
            {
              lastValue.add(new CsObjectID(0),ipStr);
            }
            else
            {
              if (lastValue.get_by_value(ipStr) != null)
              {
                WindowUtils.showMessageDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "alreadyExists"), StandardLabels.ERROR,
                    JOptionPane.ERROR_MESSAGE);
              }

              // A declined or duplicate subnet from the file opens the manual add dialog before
              // the import continues with the next entry.
              addItem();
            }
          }
          else
          { // Imported line must be IP address or IP range.
            lastValue.add(new CsObjectID(0),ipStr);
          }
        }
      }

      try {
        // All imported entries are written back in one call after the loop.
        cellRenderContext.setAttrValue(lastValue,attrID);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    else
    {
      WindowUtils.showMessageDialog(this, ResourceManager.getString(IPListAttrRenderer.class, "invalidImportFile") + lineNum, StandardLabels.ERROR,
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Takes address, interval or CIDR range and removes the whitespace
   * around its parts.
   * 
   * @param String
   *            addr is the address to be formatted.
   * @return String with no whitespace around the address characters.
   */
  protected String formatAddr(String addr)
  {
    int hyphenIndex = addr.indexOf(HYPHEN);
    int slashIndex = addr.indexOf(SLASH);

    if (hyphenIndex != -1)
    {
      addr = addr.substring(0, hyphenIndex).trim() 
            + HYPHEN 
            + addr.substring(hyphenIndex + 1).trim();
    }
    else if (slashIndex != -1)
    {
      addr = addr.substring(0, slashIndex).trim() 
            + SLASH 
            + addr.substring(slashIndex + 1).trim();
    }
    else
    {
      addr = addr.trim();
    }

    return addr;

  }
  
  @Override
  public void hyperlinkUpdate(HyperlinkEvent e)
  {
    // Only clicks are handled; hover enter and exit events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      if ("order".equals(e.getDescription())) editOrder();
      else if ("add".equals(e.getDescription())) addItem();
      else if ("remove".equals(e.getDescription())) removeItems();
      else if ("edit".equals(e.getDescription())) editItem();
      else if ("import".equals(e.getDescription())) importFile();
    }
  }

  /** An HTML hyperlink to import the list */
  protected static final String IMPORT_HREF = "import";
  
}
