/*
 * Loads three toolbar icon variants for one image name and returns them by VAR, whose ordinal
 * indexes both the suffix table and the icon array.
 */
package com.ca.sam.client.topology.util;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;

import javax.swing.Icon;

/**
 * Used for image-based icons
 */

public class IconSet
{
    public static final int SET_SIZE = 3;
    public enum VAR { DEFAULT, ROLLOVER, DISABLED }
    private static final String [] suffixes = { "_def", "_rol", "_dis" };  // enum order

    Icon[] icons = new Icon[SET_SIZE];

    public IconSet(final String path, // starting folder
                   final String suffix, // image file type
                   final String imageSource)  // path + source + suffix
    {
        // Names join path, imageSource, the variant tag, a dot and suffix, so path "img/", source
        // "save" and suffix "png" first give "img/save_def.png".
        for (int i = 0; i < SET_SIZE; ++i)
            icons[i] = MenuConfigFactory.getToolBarIcon(path + imageSource + suffixes[i] + "." + suffix);
    }

    public Icon getIcon(VAR variant) { return icons[variant.ordinal()]; }

    public Icon getIcon() { return getIcon(VAR.DEFAULT); }
}
