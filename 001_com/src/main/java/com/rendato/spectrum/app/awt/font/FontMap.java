package com.rendato.spectrum.app.awt.font;

import com.rendato.util.log.ErrorLog;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

/**
 * A utility to cache the Fonts in order to reuse (and save the
 * significant overhead of creating new fonts).
 * 
 */
public class FontMap {
    /**
     * The Hashtable of Fonts, which may be accessed by multiple threads when
     * getFont is called.
     */
    static private Map fontMap = new Hashtable();

    /**
     * Parses supplied font file string and returns a Font based on the string.
     * 
     * @param fontName A String representing a font in X11 format. For example
     *     -adobe-courier-bold-o-normal--10-100-75-75-m-60-iso8859-1
     * @return The corresponding Font to the String that is passed in. If the
     *     String is empty or invalid, null is returned instead.
     */
    static public Font parseX11FontFromString(String fontName) {
        // A null fontName throws NullPointerException here, because Hashtable rejects null keys
        // and this call is outside the try. This method only reads the cache and never stores what
        // it parses, so every miss builds a new Font.
        Font retFont = (Font) fontMap.get(fontName);

        if (retFont == null) {
            try {
                // An empty string skips parsing and leaves retFont null, so null is returned.
                if (fontName.length() > 0) { // skips parsing if length is 0

                    // Example: "-adobe-courier-bold-o-normal--10-100-75-75-m-60-iso8859-1" gives
                    // parts[3] = "bold", parts[4] = "o" and parts[7] = "10". That yields a BOLD
                    // (not italic) Dialog font of size 10. split drops trailing empty fields, so a
                    // short name can give fewer than 8 parts.
                    String parts[] = fontName.split("-");
                    // Defaults used when the name has fewer than 8 fields: a 12 point PLAIN font.
                    int fontSize = 12;
                    int fontStyle = Font.PLAIN;

                    // x11 style fonts have the following delmited string
                    // parts[0] = "" : First character is always a delmeter so
                    // Split uses the first field as "empty" anyway
                    // parts[1] = foundry, which is not used by Java
                    // parts[2] = family, which is not used by Java
                    // parts[3] = weight (bold)
                    // parts[4] = slant (o - oblique) or (i - italics)
                    // parts[5] = normal, ignored
                    // parts[6] = "" i.e., nothing
                    // parts[7] = pixel size. Best match for java font size
                    // parts[8] = size in decipoints
                    // parts[9] = resolution x in dpi
                    // parts[10] = resolution y in dpi
                    // parts[11] = spacing (p)roportional or (m)onospaced
                    // parts[12] = average width
                    // parts[13] = charset
                    // parts[14] = encoding

                    if (parts.length >= 8) {

                        // split never returns null elements, so the real edge case is a
                        // non-numeric or empty size such as "*" or "". parseInt then throws, the
                        // catch below logs it, and null is returned.
                        if (parts[7] != null) {
                            fontSize = Integer.parseInt(parts[7]);
                        }

                        // x11 style fonts either have "bold" or "medium"
                        // meaning bold or not bold, respectively. We look for
                        // bold when we create the style
                        if ((parts[3] != null) && (parts[4] != null)) {
                            // The comparison is case sensitive: "Bold" or "BOLD" counts as not
                            // bold.
                            boolean isBold = parts[3].equals("bold");
                            // x11 style fonts either have "i" or "o" for
                            // italics or oblique, respectively. Returnitalics
                            // if "i" is found.
                            boolean isItalic = parts[4].equals("i");

                            // A weight other than "bold" and a slant other than "i" fall through
                            // every branch and keep Font.PLAIN. "medium" with "r" is one example.
                            if (isBold && isItalic) {
                                fontStyle = Font.BOLD | Font.ITALIC;
                            } else {
                                if (isBold && !isItalic) {
                                    fontStyle = Font.BOLD;
                                } else {
                                    if (isItalic && !isBold) {
                                        fontStyle = Font.ITALIC;
                                    }
                                }
                            }
                        }
                    }
                    // JDK text family names are case sensitive, thus there is
                    // no translation of x11 family name to JDK text family
                    // name. All X11 fonts are translated to Dialog.
                    retFont = new Font("Dialog", fontStyle, fontSize);
                }
            } catch (Exception e) {
                Object[] objs = new Object[] {fontName};
                // After logging, retFont is still null, so any parse failure returns null instead
                // of a default font.
                ErrorLog.logException(FontMap.class, "PARSE_X11_FONT_EX", objs, e, true);
            }
        }
        return retFont;
    }

    /**
     * Returns the Java Font from the cache. If the Font doesn't exist in the map,
     * it is created from the fontName, fontStyle and fontSize.
     * 
     * @param fontName The Font family.
     * @param fontStyle The Font style (Font.BOLD, Font.ITALIC, etc.) used to create
     *     the font in the first place.
     * @param fontSize The font size used to create the font.
     * 
     * @return The Font associated with the fontName, fontStyle, and fontSize or a
     *     new font created with those parameters and then cached.
     */
    static public Font getFont(String fontName, int fontStyle, int fontSize) {
        // A null fontName throws NullPointerException here.
        StringBuffer str_buf = new StringBuffer(fontName);
        Font retFont = null;

        str_buf.append("-").append(fontStyle);
        str_buf.append("-").append(fontSize);

        // Key example: ("Serif", Font.BOLD, 12) gives "Serif-1-12". Name, style and size must all
        // match to reuse an entry.
        String hash_name = str_buf.toString();
        retFont = (Font) fontMap.get(hash_name);

        // The lookup and the put are separate Hashtable calls. Two threads that miss at the same
        // time can each build a Font, and the later put replaces the earlier one. Both Fonts have
        // the same name, style and size.
        if (retFont == null) {
            retFont = new Font(fontName, fontStyle, fontSize);
            fontMap.put(hash_name, retFont);
        }
        return retFont;
    }
}
