package com.rendato.spectrum.app.awt.color;

import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.UIManager;

import org.jdom.Element;

/**
 * The ColorMap class is for the management of standard Color objects.
 * <p>
 * Colors are cached by name so that commonly used named colors are shared
 * rather than created again.
 * <p>
 * A default color configuration file, to describe and load the default color
 * configuration, may also be specified.
 */
public class ColorMap {
    /** Contains a hash map of colors keyed by color name **/
    private static Map colorMap = new Hashtable();
    /** Contains an instance of the color config factory. **/
    private static DefualtColorConfigFactory configFactory;
    /** Contains the name of the common color configuration file. **/
    public static final String COLOR_CONFIG_FILE = "common-color-config.xml";
    /** Predefined colors for graphical object rendering. **/
    public static Color GREEN_CONDITION = getColor("#00bb00");
    public static final String GREEN_CONDITION_NAME = "green_cond_background";

    /**
     * Each condition color is built through getColor, which reads colorMap, so colorMap must stay
     * declared above these fields or static initialization would meet a null map.
     */
    public static Color YELLOW_CONDITION = getColor("#ffff99");
    public static final String YELLOW_CONDITION_NAME = "yellow_cond_background";

    public static Color ORANGE_CONDITION = getColor("#ff9966");
    public static final String ORANGE_CONDITION_NAME = "orange_cond_background";

    public static Color RED_CONDITION = getColor("#ff6666");
    public static final String RED_CONDITION_NAME = "red_cond_background";

    public static Color BROWN_CONDITION = getColor("#996600");
    public static final String BROWN_CONDITION_NAME = "brown_cond_background";

    public static Color GRAY_CONDITION = getColor("#bbbbbb");
    public static final String GRAY_CONDITION_NAME = "gray_cond_background";

    public static Color INITIAL_CONDITION = getColor("#0000ff");
    public static final String INITIAL_CONDITION_NAME = "blue_cond_background";

    /**
     * Loads the common color configuration file and registers the colors it
     * describes, replacing the predefined condition colors where their names
     * match.
     * 
     * @param appContext
     *            the application context used to locate the configuration
     */
    public static void setupDefaultColors(ApplicationContext appContext) {
        // The factory is made once; later calls reuse it with the first appContext, whatever
        // context they pass.
        if (configFactory == null) {
            configFactory = new DefualtColorConfigFactory(appContext);
        }
        // retrieveElement yields null on any failure, and then no color changes.
        Element element = configFactory.retrieveElement(COLOR_CONFIG_FILE);

        if (element != null) {
            Iterator children = element.getChildren().iterator();
            while (children.hasNext()) {
                Element child = (Element) children.next();
                String child_name = child.getName();

                if ("color".equals(child_name)) {
                    Iterator attrs = child.getChildren().iterator();
                    ExtendedColor color = null;
                    Color brighter = null;
                    Color darker = null;
                    // A color without an id is still parsed and cached under its rgb string, but
                    // no name maps to it and no condition color is replaced.
                    String colorName = child.getAttributeValue("id");

                    while (attrs.hasNext()) {
                        Element attribute = (Element) attrs.next();
                        String attr_name = attribute.getName();

                        if ("rgb".equals(attr_name)) {
                            // The cast holds because every value parseColorFromString creates, and
                            // every value put under a name below, is an ExtendedColor; a null from
                            // getColor passes the cast unchanged.
                            color = (ExtendedColor) getColor(attribute
                                    .getTextNormalize());
                        } else if ("brighter".equals(attr_name)) {
                            brighter = getColor(attribute.getTextNormalize());
                        } else if ("darker".equals(attr_name)) {
                            darker = getColor(attribute.getTextNormalize());
                        } else {
                            if (AbstractBaseConfig.debugOn()) {
                                AbstractBaseConfig
                                        .log("ColorMap.setupDefaultColors: Unknown tag: \""
                                                + attr_name + "\"");
                            }
                        }
                    }

                    // brighter and darker are applied after all children are read, so their order
                    // relative to rgb does not matter, but without an rgb child they are dropped.
                    // The ExtendedColor comes from the shared cache, so its brighter and darker
                    // variants change for every holder of the same rgb string.
                    if (color != null) {
                        if (brighter != null) {
                            color.setBrighter(brighter);
                        }
                        if (darker != null) {
                            color.setDarker(darker);
                        }
                    }

                    // A repeated id replaces the earlier entry, both in the condition field and in
                    // the map, so the last one in the file wins.
                    if ((colorName != null) && (color != null)) {
                        if (GREEN_CONDITION_NAME.equals(colorName)) {
                            GREEN_CONDITION = color;
                        } else if (RED_CONDITION_NAME.equals(colorName)) {
                            RED_CONDITION = color;
                        } else if (YELLOW_CONDITION_NAME.equals(colorName)) {
                            YELLOW_CONDITION = color;
                        } else if (ORANGE_CONDITION_NAME.equals(colorName)) {
                            ORANGE_CONDITION = color;
                        } else if (INITIAL_CONDITION_NAME.equals(colorName)) {
                            INITIAL_CONDITION = color;
                        } else if (BROWN_CONDITION_NAME.equals(colorName)) {
                            BROWN_CONDITION = color;
                        } else if (GRAY_CONDITION_NAME.equals(colorName)) {
                            GRAY_CONDITION = color;
                        }

                        // Registering by name lets getColor(name) return this color, and a name
                        // can take over a key that was earlier cached as an rgb string.
                        colorMap.put(colorName, color);
                    }
                } else {
                    if (AbstractBaseConfig.debugOn()) {
                        AbstractBaseConfig
                                .log("ColorMap.setupDefaultColors: Unknown2 tag: \""
                                        + child_name + "\"");
                    }
                }
            }
        }
    }

    /**
     * Retrieves a color by name or string value, parsing and caching it if it
     * is not yet known. If no color can be made, null is returned.
     * 
     * @param colorStr
     *            a color name or a string representation of a color value
     * @return Color the matching color, or null
     */
    public static Color getColor(String colorStr) {
        // Get color out of color map.
        Color retColor = (Color) colorMap.get(colorStr);

        if (retColor == null) {
            retColor = parseColorFromString(colorStr);
            // Failed lookups are not cached, so an unknown string is parsed again on every call.
            if (retColor != null) {
                colorMap.put(colorStr, retColor);
            }
        }

        return retColor;
    }

    /**
     * Looks for a color integer such as "#FF00FF", or otherwise a UIManager
     * color name such as "controlHighlight".
     * 
     * @param colorStr
     *            a String representing either a UIManager color name or an
     *            integer value of a color.
     * @return Color null if no color was found with the given string.
     */
    private static Color parseColorFromString(String colorStr) {
        Color retColor = null;
        if (colorStr != null) {
            try {
                // An empty string yields null and is never looked up in UIManager.
                if (colorStr.length() > 0) {
                    // Integer.decode accepts "#" or "0x" hex, a leading 0 as octal, or decimal;
                    // "#00bb00" gives 47872. Color(int) ignores the top byte, so the result is
                    // always opaque, and a value above 0x7fffffff such as "#80ff0000" fails to
                    // decode and falls through to the UIManager lookup.
                    Integer color_int = Integer.decode(colorStr);
                    retColor = new ExtendedColor(color_int.intValue());
                }
            } catch (Exception e) {
                // Any string that is not a number is tried as a UIManager key. The result reflects
                // the look and feel current at the first lookup and is then kept in the cache.
                Color sysColor = UIManager.getColor(colorStr);

                if (sysColor != null) {
                    // The system color is rewrapped so the cache holds only ExtendedColor values.
                    retColor = new ExtendedColor(sysColor.getRGB());
                }
            }
        }

        return retColor;
    }

    /**
     * This sub-class extends Color by locally caching the computed brighter
     * and darker colors. This is done so the brighter and darker colors do
     * not get recalculated multiple times.
     */
    static class ExtendedColor extends Color {
        private static final long serialVersionUID = 1L;
        private Color brighter = null;
        private Color darker = null;

        public ExtendedColor(int rgb) {
            super(rgb);
        }

        @Override
        public Color brighter() {
            // Computed once on first use unless set from the configuration; since Color is
            // immutable the cached value stays valid.
            if (brighter == null) {
                brighter = super.brighter();
            }
            return brighter;
        }

        /**
         * Passing null makes the next brighter() call compute the default again.
         */
        void setBrighter(Color brighter) {
            this.brighter = brighter;
        }

        @Override
        public Color darker() {
            if (darker == null) {
                darker = super.darker();
            }
            return darker;
        }

        void setDarker(Color darker) {
            this.darker = darker;
        }
    }

    /**
     * This subclass extends the XML config factory to retrieve the root
     * element of the color configuration.
     */
    static class DefualtColorConfigFactory extends AbstractConfigFactory {
        private ApplicationContext appContext;

        /** The Constructor sets up the helper class **/
        DefualtColorConfigFactory(ApplicationContext appContext) {
            super(appContext, DefualtColorConfigFactory.class.getName());
            this.appContext = appContext;
        }

        /**
         * Returns the root element of the color config file.
         * 
         * @param fileName
         *            The String name of the config file
         * @return Element returns the root xml element of the color config
         *         file, or null on error
         */
        Element retrieveElement(String fileName) {
            Element foundElement = null;
            try {
                // Any parse or lookup error is printed and turned into a null result instead of
                // being thrown.
                foundElement = parseRootElement(fileName, null, appContext,
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return foundElement;
        }
    }
}
