package com.rendato.spectrum.app.client.debug;

import java.util.Locale;

public class UnicodeUtils
{
    /**
     * Converts a string into its Java escaped form, using unicode escape
     * sequences for characters outside printable ASCII.
     * 
     * @param strJava Input string.
     * @return Output string notated using Java escaping + unicode escaping. 
     */
    public static String javaToUnicode(String strJava) {
        if (strJava == null) return null;
        
        StringBuffer buf = new StringBuffer();
        
        int javaLen = strJava.length();
        for (int i=0; i<javaLen; i++) {
            char ch = strJava.charAt(i);
           
            if (ch > 0xfff) { // always escape in unicode
               buf.append("\\u").
                   append(toHexStr(ch));
            } else if (ch > 0xff) { // always escape in unicode
                buf.append("\\u0").
                    append(toHexStr(ch));
            } else if (ch > 0x7F) {  // output all > 127 in unicode
                buf.append("\\u00").
                    append(toHexStr(ch));
            } else if (ch < 32) { //below space
                switch (ch) {
                    case '\b':
                        buf.append('\\').append('b');
                        break;
                    case '\n':
                        buf.append('\\').append('n');
                        break;
                    case '\t':
                        buf.append('\\').append('t');
                        break;
                    case '\f':
                        buf.append('\\').append('f');
                        break;
                    case '\r':
                        buf.append('\\').append('r');
                        break;
                    default :
                        if (ch > 0xf) {
                            buf.append("\\u00").
                                append(toHexStr(ch));
                        } else {
                            buf.append("\\u000").
                                append(toHexStr(ch));
                        }
                        break;
                }
            } else { // characters with a Java (non-unicode) escape sequence
                switch (ch) {
                    case '"':
                        buf.append('\\').append('"');
                        break;
                    case '\'':
                        buf.append('\\').append('\'');
                        break;
                    case '\\':
                        buf.append('\\').append('\\');
                        break;
                    default: // Plain character
                        buf.append(ch);
                        break;
                }
            } 
        }
        return buf.toString();        
    }

    
    /**
     * Converts a string containing Java or unicode escape sequences into
     * the corresponding unescaped string. 
     * 
     * @param inputString String loaded from properties often containing escape chars.
     * @return String with all escape chars expanded out.
     */
    public static String unicodeToJava(String inputString) {
        if (inputString == null) return null;
        
        StringBuffer buf = new StringBuffer();
        
        int inputLen = inputString.length();
        StringBuffer unicode = new StringBuffer(4);
        boolean hadSlash = false;
        boolean inUnicode = false;
        for (int i=0; i<inputLen; i++) {
            char ch = inputString.charAt(i);
            
            if (inUnicode) {
                unicode.append(ch); // accumulate unicode characters
                if (isHexDigit(ch)) {
                    if (unicode.length() < 4) continue; //get all 4 digits
                    
                    try { // parse hex digits to a number & off we go
                        int value = Integer.parseInt(
                                unicode.toString(), 16);
                        buf.append((char) value);
                        unicode.setLength(0);
                        inUnicode = false;
                        hadSlash = false;
                        continue;
                    } catch (NumberFormatException nfe) {
                        // most likely we are not facing a unicode char
                        System.out.println(
                            "Unable to parse unicode value: " +
                            unicode);
                    }
                }
                
                // just pass through chars that aren't unicode
                buf.append(unicode.toString());
                unicode.setLength(0);
                inUnicode = false;
                hadSlash = false;
            } else {
                if (hadSlash) {
                    hadSlash = false;
                    switch (ch) {
                        case '\\':
                            buf.append('\\');
                            break;
                        case '\'':
                            buf.append('\'');
                            break;
                        case '\"':
                            buf.append('"');
                            break;
                        case 'r':
                            buf.append('\r');
                            break;
                        case 'f':
                            buf.append('\f');
                            break;
                        case 't':
                            buf.append('\t');
                            break;
                        case 'n':
                            buf.append('\n');
                            break;
                        case 'b':
                            buf.append('\b');
                            break;
                        case 'u':
                        {
                            inUnicode = true;
                            break;
                        }
                        default :
                            buf.append(ch);
                            break;
                    }
                } else if (ch == '\\') {
                    hadSlash = true;
                } else {
                    buf.append(ch);
                }
            }
        }
        
        if (hadSlash) { // catch \ that's at the end of the line
            buf.append('\\');
        }
        
        if (inUnicode) { // pass through incomplete unicode at the end
            buf.append(unicode.toString());
        }
        
        return  buf.toString();
    }
    
    /**
     * Is char in the ranges [0-9], [A-F], [a-f]?
     * 
     * @param c Some random character.
     * @return Is it a simple hex digit?  True/false.
     */
    public static boolean isHexDigit(char c) {
        return ('0' <= c && c <= '9') ||
               ('A' <= c && c <= 'F') ||
               ('a' <= c && c <= 'f');
    }
        
    // upper-case hex digits of the char
    private static String toHexStr(char ch) {
        return Integer.toHexString(ch).
            toUpperCase(Locale.ENGLISH);
    }
}
