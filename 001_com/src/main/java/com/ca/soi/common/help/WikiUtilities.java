package com.ca.soi.common.help;

import com.rendato.spectrum.global.VersionResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds links into the online documentation wiki (ONLINE_WIKI_URL of the version resources).
 */
public class WikiUtilities {

    private WikiUtilities() {
    }

    /**
     * @param helpID the help topic, such as "HID_SOI_HOME"
     * @return the wiki base URL followed by the topic; just the topic when no base is configured,
     *         which is then no valid URL
     */
    public static String createURL(String helpID) throws UnsupportedEncodingException {
        String base = VersionResource.getOnlineWikiUrl();
        if (base.length() > 0 && !base.endsWith("/") && !base.endsWith("=")) {
            base += "/";
        }
        return base + URLEncoder.encode(helpID, "UTF-8");
    }
}
