/*
 * Holds one launch URL template for a connector and expands its brace placeholders into a concrete
 * URL. A static block maps every known placeholder, lowercased, to an attribute ID (0 when the
 * value does not come from an attribute) and compiles one case-insensitive regex that matches any
 * of them. formatLaunchString walks the matches and takes values from this object's host, port and
 * protocol, from a ConnectorInfo, from an Alarm or from the model repository; any placeholder it
 * cannot fill is dropped. Custom serialization writes the four string fields as UTF, with nulls
 * turned into empty strings.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bean class holding a connector launch URL template.
 * 
 *
 */
public class ConnectorLaunchURL implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * Shared zero-length array; being empty, one instance can be reused everywhere.
     */
    final static public ConnectorLaunchURL[] EMPTY_CLU_ARRAY = new ConnectorLaunchURL[0];
    
    // This should correlate to the SpectroSERVER IP address of the agent manager
    public static final String URL_HOST = "{host}";
    // This should correlate to the port of the agent manager
    public static final String URL_PORT = "{port}";
    // This should correlate to the protocol of the agent manager
    public static final String URL_PROTOCOL = "{protocol}";
    // This should correlate to the Name Space of the connector
    public static final String URL_MDR_ID = "{MdrElementID}".toLowerCase(Locale.ENGLISH);
    /**
     * Lowercased like the other keys, because formatLaunchString lowercases each match before
     * comparing.
     */
    public static final String URL_SSO_USER = "{ssoUser}".toLowerCase(Locale.ENGLISH);
    public static final String URL_SSO_TOKEN = "{ssoToken}".toLowerCase(Locale.ENGLISH);
    public static final String URL_EXTRA_PARAM = "{UrlParams}".toLowerCase(Locale.ENGLISH);
    public static final String URL_EXTRA_PARAM2 = "{CIReverseURL}".toLowerCase(Locale.ENGLISH);
    public static final String URL_EXTRA_PARAM3 = "{CILicURL}".toLowerCase(Locale.ENGLISH);
    
    // attribute ids corresponding to the variable used in the url
    // a value of 0 means the variable is not read from an attribute
    public static Map<String,Integer> URL_FORMAT_PARAMS = new HashMap<String,Integer>();
	    
    static {
        // build look up map for all possible keys
        Integer ZERO = new Integer(0);
        // Keys mapped to 0 are filled by dedicated branches in formatLaunchString or, if none
        // applies, replaced with nothing.
        URL_FORMAT_PARAMS.put(URL_HOST,ZERO);
        URL_FORMAT_PARAMS.put(URL_PORT,ZERO);
        URL_FORMAT_PARAMS.put(URL_PROTOCOL,ZERO);
        URL_FORMAT_PARAMS.put(URL_MDR_ID,ZERO);
        // {cireversemap} has no dedicated branch and maps to 0, so formatLaunchString always
        // removes it.
        URL_FORMAT_PARAMS.put("{CIReverseMap}".toLowerCase(Locale.ENGLISH),ZERO);
        URL_FORMAT_PARAMS.put(URL_SSO_TOKEN, ZERO);
        URL_FORMAT_PARAMS.put(URL_SSO_USER, ZERO);
        // Without an alarm, {urlparams} takes ci.extraURLParam; with one, this ID makes it read
        // LIC_URL from the alarm or the model.
        URL_FORMAT_PARAMS.put(URL_EXTRA_PARAM,
        					  new Integer(AlarmAttrID.LIC_URL));
        URL_FORMAT_PARAMS.put(URL_EXTRA_PARAM3,ZERO);
        // From here on each key names the attribute whose value replaces it, read from the alarm
        // first and from the model second.
        URL_FORMAT_PARAMS.put("{CIDescription}".toLowerCase(Locale.ENGLISH),
        					  new Integer(AttributeID.MODEL_DESCRIPTION));
        URL_FORMAT_PARAMS.put("{ip_address}",
        					  new Integer(AttributeID.NETWORK_ADDRESS));
        URL_FORMAT_PARAMS.put("{CILabel}".toLowerCase(Locale.ENGLISH),
        					  new Integer(AttributeID.MODEL_NAME));
        URL_FORMAT_PARAMS.put("{siloAlarmID}".toLowerCase(Locale.ENGLISH),
        					  new Integer(AlarmAttrID.EVENT_SOURCE_ID));
        URL_FORMAT_PARAMS.put("{severity}",
        					  new Integer(AlarmAttrID.SEVERITY));
        URL_FORMAT_PARAMS.put(URL_EXTRA_PARAM2,
        					  new Integer(AlarmAttrID.LIC_URL));
        // Lowercases to the same key as URL_EXTRA_PARAM2, so the map keeps a single entry for it.
        URL_FORMAT_PARAMS.put("{CIReverseURL}".toLowerCase(Locale.ENGLISH),
        					  new Integer(AlarmAttrID.LIC_URL));
        URL_FORMAT_PARAMS.put("{UserAttribute1}".toLowerCase(Locale.ENGLISH),
				  			  new Integer(AlarmAttrID.USERATTRIBUTE1));
        URL_FORMAT_PARAMS.put("{UserAttribute2}".toLowerCase(Locale.ENGLISH),
				  			  new Integer(AlarmAttrID.USERATTRIBUTE2));
        URL_FORMAT_PARAMS.put("{UserAttribute3}".toLowerCase(Locale.ENGLISH),
				  			  new Integer(AlarmAttrID.USERATTRIBUTE3));
        URL_FORMAT_PARAMS.put("{UserAttribute4}".toLowerCase(Locale.ENGLISH),
				  			  new Integer(AlarmAttrID.USERATTRIBUTE4));
        URL_FORMAT_PARAMS.put("{UserAttribute5}".toLowerCase(Locale.ENGLISH),
				  			  new Integer(AlarmAttrID.USERATTRIBUTE5));
        URL_FORMAT_PARAMS.put("{UserAttribute6}".toLowerCase(Locale.ENGLISH),
    			  			  new Integer(AlarmAttrID.USERATTRIBUTE6));
        URL_FORMAT_PARAMS.put("{UserAttribute7}".toLowerCase(Locale.ENGLISH),
    			  			  new Integer(AlarmAttrID.USERATTRIBUTE7));
        URL_FORMAT_PARAMS.put("{UserAttribute8}".toLowerCase(Locale.ENGLISH),
    			  			  new Integer(AlarmAttrID.USERATTRIBUTE8));
        URL_FORMAT_PARAMS.put("{UserAttribute9}".toLowerCase(Locale.ENGLISH),
    			  			  new Integer(AlarmAttrID.USERATTRIBUTE9));
        URL_FORMAT_PARAMS.put("{UserAttribute10}".toLowerCase(Locale.ENGLISH),
    			  			  new Integer(AlarmAttrID.USERATTRIBUTE10));

		// Build regex pattern
		StringBuffer buf = new StringBuffer(100);
		// Joins one alternative per key with '|'; count only decides whether a separator is
		// needed.
		int count = 0;
		for (String param : URL_FORMAT_PARAMS.keySet()) {
			if (count > 0) {
				buf.append('|');
			}
			// Escapes both braces, so "{host}" becomes the regex text \{host\}. Each alternative
			// includes its closing brace, so {userattribute1} cannot match the start of
			// {userattribute10}, and HashMap iteration order does not change what matches.
			buf.append("\\" + param.substring(0, param.length() - 1) + "\\}");
			count++;
		}
		// CASE_INSENSITIVE lets "{Host}" or "{MDRELEMENTID}" in a template match the lowercase
		// keys.
		URL_REGEX_PATTERN = Pattern.compile(buf.toString(),
											Pattern.CASE_INSENSITIVE);
	}

    /**
     * Template fields; host, protocol and port feed the {host}, {protocol} and {port}
     * placeholders.
     */
    public String label;
    public String url;
    public String host;
    public String protocol;
    public int port;

    /**
     * Assigned in the static block above; it has no initializer here, so that assignment is kept.
     */
    public static Pattern URL_REGEX_PATTERN;

    /**
     * Called to format a launch URL.
     * 
     * @param mh   the AlarmHandle or ModelHandle for the model hosting the URL
     * @param ci   the connector info
     * @return the formatted URL
     */
    public String formatLaunchURL(CsModelHandle mh, ConnectorInfo ci) {
        // Formats without an alarm, so attribute-based values are looked up only in the model
        // repository.
        return formatLaunchURL(mh, ci, null);
    }

    public String formatLaunchURL(CsModelHandle mh, ConnectorInfo ci, Alarm alarm) {
        return formatLaunchString(url, mh, ci, alarm);
    }

    public String formatLaunchString(String value, CsModelHandle mh, ConnectorInfo ci, Alarm alarm) {
        if (value == null) {
            return "";
        }

        AbstractModelRepository modelRep = null;
        // appendReplacement and appendTail copy the text between matches unchanged into buf.
        Matcher m = URL_REGEX_PATTERN.matcher(value);
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            // Lowercased so it can be compared with the lowercase constants and map keys.
            String match = m.group().toLowerCase(Locale.ENGLISH);
            Object replacement = null;
            // A null host falls through to the map lookup, where {host} maps to 0, so the
            // placeholder becomes empty.
            if (URL_HOST.equals(match) && host != null) {
                replacement = host;
            } else if (URL_PORT.equals(match)) {
                // Port is always filled; an unset port prints as "0".
                replacement = Integer.toString(port);
            } else if (URL_PROTOCOL.equals(match) && protocol != null) {
                replacement = protocol;
            } else if (URL_MDR_ID.equals(match)) {
                // The namespace ID comes from ci when present and otherwise from the alarm's model
                // element ID, so one of the two must be non-null.
                if (ci != null) {
                    replacement = ci.namespaceMapID;
                } else {
                    replacement = (String) alarm.getValueByAttrID(AlarmAttrID.MODEL_ELEMENTID);
                }
            } else if (URL_EXTRA_PARAM.equals(match) && alarm==null ||
            		   URL_EXTRA_PARAM3.equals(match) ||
            		   URL_EXTRA_PARAM2.equals(match) && alarm==null){
            	// {cilicurl} always, and {urlparams} and {cireverseurl} only without an alarm,
            	// take ci.extraURLParam; with no ci they become empty.
            	if (ci != null) {
            		replacement = ci.extraURLParam;
                }
            } else if (URL_SSO_TOKEN.equals(match)) {
                // SSO placeholders are replaced by their own lowercased text, so "{ssoToken}"
                // comes out as "{ssotoken}".
                replacement = URL_SSO_TOKEN;
            } else if (URL_SSO_USER.equals(match)) {
                replacement = URL_SSO_USER;
            } else {
                // Any other match: an attribute ID of 0 or a missing key yields no replacement.
                Integer attrID = URL_FORMAT_PARAMS.get(match);
                if (attrID != null && attrID.intValue() != 0) {
                	// The alarm's own attribute is preferred; the model repository is consulted
                	// only if there is no alarm or it has no value.
                	if (alarm != null) {
                		replacement = alarm.getValueByAttrID(attrID.intValue());
                	}
                	if (replacement == null) {
	                    try {
	                        // The model repository is looked up again for each such placeholder;
	                        // if the context lookup fails, the placeholder becomes empty.
	                        modelRep = (AbstractModelRepository) ContextFactory
	                                .getContextObject("com.rendato.topo.ModelRepository",
	                                                  "global",
	                                                  new DefaultApplicationContext());
	                        // Requests only the one attribute, so getAt(0) is its value.
	                        Model model = modelRep.getModel(mh, new int[] { attrID.intValue() },
	                                                        (ModelListener) null);
	                        replacement = model.getAt(0);
	                    } catch (ContextException e) {
	                        // leave replacement as null
	                    }
                	}
                }
            }
            // quoteReplacement keeps '$' and '\' in values literal; unresolved placeholders are
            // removed.
            m.appendReplacement(buf, replacement != null ? Matcher.quoteReplacement(replacement.toString()) : "");
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Writes the default fields first, then each string as UTF; writeUTF cannot take null, hence
     * the empty-string substitutes.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();

        out.writeUTF(label != null ? label : "");
        out.writeUTF(url != null ? url : "");
        out.writeUTF(host != null ? host : "");
        out.writeUTF(protocol != null ? protocol : "");
    }

    /**
     * Reads back in the same order as writeObject wrote; a field that was null comes back as "".
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        label = in.readUTF();
        url = in.readUTF();
        host = in.readUTF();
        protocol = in.readUTF();
    }

    /**
     * Omits protocol.
     */
    public String toString() {
        return "Label: " + label + ", URL: " + url + ", host: " + host + ", port: " + port;
    }
}
