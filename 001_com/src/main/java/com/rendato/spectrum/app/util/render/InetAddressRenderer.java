package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The renderer class which returns IP address based on the attrID information.
 */
public class InetAddressRenderer extends DefaultRenderer
{
    /**
     * Attribute ID for IP address type.
     */
    private int typeAttrID;

    /**
     * Attribute ID for an IP address (In byte array format).
     */
    private int addressAttrID;

    /**
     * type of the IP address
     */
    protected int type;

    /**
     * Constructor
     */
    public InetAddressRenderer() {
        // Zero means "no attribute ID configured" and -1 means "no fixed type"; render and
        // getRefAttrList test against exactly these values.
        typeAttrID = 0;
        addressAttrID = 0;
        type = -1;
    }

    /**
     * Get the IP address type attribute ID
     * 
     * @return always an empty string
     */
    public String getTypeAttrID() {
        return "";
    }

    /**
     * Set the IP address type attribute ID
     * 
     * @param id the IP address type attribute ID
     */
    public void setTypeAttrID(String id) {
        try {
            // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal. On a bad or
            // null id the previous value is kept and only a message is printed.
            typeAttrID = Integer.decode(id).intValue();
        } catch (Throwable e) {
            System.err.println("InetAddressRenderer: invalid type attr ID: " + id);
        }
    }

    /**
     * Get the IP address attribute ID
     * 
     * @return always an empty string
     */
    public String getAddressAttrID() {
        return "";
    }

    /**
     * Set the IP address attribute ID
     * 
     * @param id the IP address attribute ID
     */
    public void setAddressAttrID(String id) {
        try {
            addressAttrID = Integer.decode(id).intValue();
        } catch (Throwable e) {
            System.err.println("InetAddressRenderer: invalid address attr ID: " + id);
        }
    }

    /**
     * get the IP address type
     * 
     * @return always an empty string
     */
    public String getType() {
        return "";
    }

    /**
     * @param s the IP address type
     */
    public void setType(String s) {
        try {
            // A null string resets to -1, so the type is read from the type attribute again. An
            // unparsable string keeps the old type.
            type = s != null ? Integer.decode(s).intValue() : -1;
        } catch (Throwable e) {
            System.err.println("InetAddressRenderer: invalid type: " + s);
        }
    }

    /**
     * Get the IP address string: <IPAddress>%<ZoneIndex>
     * 
     * @param source the rendering source object
     * @param context the rendering context
     * @return Attribute value.
     * @exception RenderException The exception is thrown when problems occur.
     * @see com.rendato.spectrum.app.util.render.Renderer#render(java.lang.Object, com.rendato.spectrum.app.util.render.RenderContext)
     */
    public Object render(Object source, RenderContext context) throws RenderException {
        Number inetAddrType = null;
        OctetString inetAddr = null;
        String addressStr = "";

        // For a fixed type 5, every byte pair becomes a four-digit hex group joined by ':' with no
        // zero compression. For example, bytes {0x0a,0x01,0x00,0x02} give "0a01:0002". The second
        // block below has no branch for 5, so this string is what gets returned.
        if (type != -1) { // use the configured type if it exists
            inetAddrType = type;
            if (inetAddrType.intValue() == 5 && addressAttrID != 0) {
                Object test = context.getAttrValue(addressAttrID);
                if (test instanceof OctetString) {
                    inetAddr = (OctetString) context.getAttrValue(addressAttrID);
                }

                if (inetAddr != null) {
                    int[] intArray = inetAddr.getAddressIntArray();

                    int size = intArray.length;
                    int tempInt = 0;
                    String tempStr = "";
                    for (int i = 0; i < size; i++) {
                        if (i % 2 == 0) {  // Two bytes for a term.
                            tempInt = (intArray[i]) << 8;
                        } else {
                            tempInt += intArray[i];
                            if (i == 1) {
                                tempStr = Integer.toHexString(tempInt);
                                while (tempStr.length() < 4) {
                                    tempStr = "0" + tempStr;
                                }
                                addressStr = tempStr;
                            } else {
                                tempStr = Integer.toHexString(tempInt);
                                while (tempStr.length() < 4) {
                                    tempStr = "0" + tempStr;
                                }
                                addressStr += ":" + tempStr;
                            }
                            tempInt = 0;
                            tempStr = "";
                        }
                    }
                }
            }
        }
        
        // if neither a type nor a type attrID is set, or neither an address attrID nor a source is given, we return "".
        if (typeAttrID != 0 || type != -1) {
            if (addressAttrID != 0 || source != null) {
                
                if (type != -1) {  // use the configured type if it exists
                    inetAddrType = type;
                } else {
                    // A type attribute value that is not a Number leaves the type null, and the
                    // result stays "".
                    Object test = context.getAttrValue(typeAttrID);
                    if (test instanceof Number) {
                        inetAddrType = (Number) context.getAttrValue(typeAttrID);
                    }
                }

                // The address attribute takes precedence over the source object. A source that is
                // not a CsObjectID yields no address.
                if (addressAttrID != 0) { // use attrID to get the address
                    Object test = context.getAttrValue(addressAttrID);
                    if (test instanceof OctetString) {
                        inetAddr = (OctetString) context.getAttrValue(addressAttrID);
                    }
                } else if (source instanceof CsObjectID) { // no address attrID, use the source as the address
                    CsObjectID oid = (CsObjectID) source;
                    inetAddr = new OctetString(oid.get_terms());
                }


                if (inetAddrType != null && inetAddr != null) {
                    if (inetAddrType.intValue() == 1 || inetAddrType.intValue() == 3) {  // IPv4
                        // each array element is the decimal value of one address byte.
                        int[] intArray = inetAddr.getAddressIntArray();
                        int size = intArray.length;

                        addressStr = Integer.toString(intArray[0]);

                        for (int i = 1; i < 4; i++) {
                            addressStr = addressStr + "." + intArray[i];
                        }
                        if (inetAddrType.intValue() == 3) {
                            int tempInt = 0;
                            byte[] zoneIndexByteArray = new byte[4];
                            // For type 3 the last four elements are narrowed to bytes and read
                            // back as one unsigned int, which becomes the "%zone" suffix. If the
                            // read fails, the address is returned without a suffix.
                            for (int i = size - 4; i < size; i++) {
                                Integer tempInteger = new Integer(intArray[i]);
                                zoneIndexByteArray[i - (size - 4)] = tempInteger.byteValue();
                            }

                            ByteArrayInputStream bis = new ByteArrayInputStream(zoneIndexByteArray);
                            CsPackedInputStream is = new CsPackedInputStream(bis);

                            try {
                                long zoneIndex = is.readUnsignedInt();
                                addressStr = addressStr + "%" + Long.toString(zoneIndex);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (inetAddrType.intValue() == 2 || inetAddrType.intValue() == 4) { // IPv6
                        int[] intArray = inetAddr.getAddressIntArray();
                        int size = intArray.length;  // could be 16 or 20

                        int tempInt = 0;
                        String tempStr = "";

                        // longest run of zero terms, compressed to "::"
                        int maxZeroStartingLocation = 0;
                        int maxZeroCount = 0;
                        int tempZeroCount = 0;
                        int tempZeroStart = 0;

                        // Only the first 16 bytes form the eight terms. With 20 bytes, the last
                        // four hold the zone index read below.
                        for (int i = 0; i < 16; i++) {
                            if (i % 2 == 0) {  // Two bytes for a term.
                                tempInt = (intArray[i]) << 8;
                            } else {
                                tempInt += intArray[i];
                                if (tempInt == 0) { // zero found
                                    if (tempZeroCount == 0) {
                                        // Term index of the current zero run. The strict '<'
                                        // comparisons keep the earliest of equally long runs.
                                        tempZeroStart = i / 2;
                                    }
                                    tempZeroCount++;
                                } else {
                                    if (tempZeroCount != 0) {
                                        if (maxZeroCount < tempZeroCount) {
                                            maxZeroCount = tempZeroCount;
                                            maxZeroStartingLocation = tempZeroStart;
                                        }
                                        tempZeroCount = 0;
                                    }
                                }

                                if (i == 1) {
                                    tempStr = Integer.toHexString(tempInt);
                                    while (tempStr.length() < 4) {
                                        tempStr = "0" + tempStr;
                                    }
                                    addressStr = tempStr;
                                } else {
                                    tempStr = Integer.toHexString(tempInt);
                                    while (tempStr.length() < 4) {
                                        tempStr = "0" + tempStr;
                                    }
                                    addressStr += ":" + tempStr;
                                }
                                tempInt = 0;
                                tempStr = "";
                            }
                        }

                        // A zero run that reaches the last term is never closed inside the loop,
                        // so it is settled here.
                        if (tempZeroCount != 0) {
                            if (maxZeroCount < tempZeroCount) {
                                maxZeroCount = tempZeroCount;
                                maxZeroStartingLocation = tempZeroStart;
                            }
                        }

                        // Even a single zero term is compressed. Every term occupies five
                        // characters ("xxxx:"), so term k starts at k*5. For example,
                        // 2001:0db8:0000:0000:0000:0000:0000:0001 has a run at 2 of length 5 and
                        // becomes "2001:0db8:" + ":" + substring(35) = "2001:0db8::0001".
                        if (maxZeroCount != 0) {
                            if (maxZeroCount == 8) {
                                addressStr = "::";
                            } else {
                                String tempString = addressStr.substring(0, maxZeroStartingLocation * 5);
                                tempString += maxZeroStartingLocation == 0 ? "::" : ":";
                                if ((maxZeroStartingLocation + maxZeroCount) * 5 < addressStr.length()) {
                                    tempString += addressStr.substring((maxZeroStartingLocation + maxZeroCount) * 5, addressStr.length());
                                }
                                addressStr = tempString;
                            }
                        }


                        if (inetAddrType.intValue() == 4) {
                            byte[] zoneIndexByteArray = new byte[4];
                            for (int i = size - 4; i < size; i++) {
                                Integer tempInteger = new Integer(intArray[i]);
                                zoneIndexByteArray[i - (size - 4)] = tempInteger.byteValue();
                            }

                            ByteArrayInputStream bis = new ByteArrayInputStream(zoneIndexByteArray);
                            CsPackedInputStream is = new CsPackedInputStream(bis);

                            try {
                                long zoneIndex = is.readUnsignedInt();
                                addressStr = addressStr + "%" + Long.toString(zoneIndex);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (inetAddrType.intValue() == 16 || inetAddrType.intValue() == 0) {  // DNS, unknown, use the default toString function.
                        addressStr = inetAddr.toString();
                    }
                }
            }
            return addressStr;
        } else { // if the type attrIDs are null, don't need to worry about other attrs, just no address.
            return addressStr;
        }
    }

    /**
     * Returns the class of the object returned by the <code>render</code> method.
     * 
     * @param render_context the rendering context
     * 
     * @return the java class.
     * 
     * @see com.rendato.spectrum.app.util.render.Renderer#getRenderedClass(RenderContext)
     */
    public Class getRenderedClass(RenderContext render_context) {
        return String.class;
    }

    /**
     * Returns the list of attribute ids required by the <code> Renderer </code> object to render the attribute value
     * 
     * @return the attribute ID list
     * 
     * @exception RenderException The exception is thrown when problems occur.
     * @see com.rendato.spectrum.app.util.render.Renderer#getRefAttrList()
     */
    public List getRefAttrList() throws RenderException {
        List list = new ArrayList();
        // Only configured IDs are reported, so unset attributes are never requested from the
        // context.
        if (typeAttrID != 0) {
            list.add(new Integer(typeAttrID));
        }
        if (addressAttrID != 0) {
            list.add(new Integer(addressAttrID));
        }
        return list;
    }
}
