package com.rendato.spectrum.app.awt.font;

import java.awt.GraphicsEnvironment;

/**
 * A utility class to find all of the fonts that are available in the local Java
 * VM.
 * 
 */
public class AvailableFonts {
    /**
     * Filled once by the constructor, so fonts installed after construction are not listed.
     */
    private String[] fontList = null;

    /**
     * Constructor. Uses GraphicsEnvironment to get a list of the fonts that are
     * available to Java graphics (java.awt.Graphics*).
     */
    public AvailableFonts() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Family names such as "Serif" or "Dialog", not face names such as "Serif Bold". The names
        // are localized to the default locale.
        fontList = env.getAvailableFontFamilyNames();
    }

    /**
     * Returns the font list from GraphicsEnvironment.getAvailableFontFamilyNames
     * 
     * @return The font list.
     */
    public String[] getFontList() {
        // Returns the same array this instance holds, so changes a caller makes to it show up in
        // later calls and in printFontNames.
        return fontList;
    }

    /**
     * Just a quick utility to print the font names out to standard out. Useful for
     * testing and debugging.
     */
    public void printFontNames() {
        System.out.println("Available Fonts:");

        for (int i = 0; i < fontList.length; i++) {
            System.out.println("  " + fontList[i]);
        }
    }
}
