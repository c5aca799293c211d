package com.rendato.spectrum.app.swing.widget;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;

/**
 * Accepts text that matches a named pattern: the IP address forms the filter widgets use
 * (whole address, beginning, end or any part of an IPv4 address; an IPv6 address) and the
 * xml-schema types whose values are checked by pattern (decimal, duration, anyURI and the signed
 * integer types). With no pattern, or a name it does not know, it accepts any text.
 */
public class RegexInputVerifier extends NumberInputVerifier {

    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    private static final String HEX = "[0-9a-fA-F]{1,4}";

    private static final Map<String, Pattern> PATTERNS = new HashMap<String, Pattern>();

    static {
        add("IPV4Address", OCTET + "(\\." + OCTET + "){3}");
        // "10", "10.", "10.1.2", "10.1.2.3"
        add("IPV4AddressBeg", OCTET + "(\\." + OCTET + "){0,3}|" + OCTET + "(\\." + OCTET + "){0,2}\\.");
        // "3", ".3", "2.3", "1.2.3.4"
        add("IPV4AddressEnd", "\\.?" + OCTET + "(\\." + OCTET + "){0,3}");
        // any run of octets with an optional dot on either side: ".1.2."
        add("IPV4AddressCont", "\\.?" + OCTET + "(\\." + OCTET + "){0,3}\\.?");
        add("IPV6Address", "(" + HEX + ":){7}" + HEX
            + "|((" + HEX + ":){0,6}" + HEX + ")?::((" + HEX + ":){0,6}" + HEX + ")?");
        add("decimal", "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
        add("duration", "-?P(?=\\d|T\\d)(\\d+Y)?(\\d+M)?(\\d+D)?(T(?=\\d)(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?)?");
        add("anyURI", "\\S+");
        add("nonPositiveInteger", "-\\d+|[+-]?0+");
        add("negativeInteger", "-0*[1-9]\\d*");
        add("nonNegativeInteger", "\\+?\\d+|-0+");
        add("positiveInteger", "\\+?0*[1-9]\\d*");
    }

    private static void add(String name, String regex) {
        PATTERNS.put(name, Pattern.compile(regex));
    }

    private Pattern pattern;

    public RegexInputVerifier() {
        super(null, false);
    }

    /**
     * Builds the verifier for an xml-schema type name, such as "positiveInteger".
     */
    public static InputVerifier createVerifier(String typeName) {
        RegexInputVerifier verifier = new RegexInputVerifier();
        verifier.setPatternByName(typeName);
        return verifier;
    }

    /**
     * Selects the pattern by its name; an unknown name leaves no pattern.
     */
    public void setPatternByName(String name) {
        pattern = (name == null) ? null : PATTERNS.get(name);
    }

    protected String verifyText(String text) throws Throwable {
        // Throwing makes verify show the generic "invalid" message.
        if (pattern != null && !pattern.matcher(text).matches()) {
            throw new Exception();
        }
        return null;
    }
}
