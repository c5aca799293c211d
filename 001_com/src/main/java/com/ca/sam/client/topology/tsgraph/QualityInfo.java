/*
 * Maps a quality value to a tooltip resource key, using the same banding as ImpactInfo but without
 * colours. There are six entries: index 0 for 0, indexes 1 to 4 for bands of ten up to 40, and
 * index 5 for negative values. No entry has override text.
 */
package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.util.TopoResources;

public class QualityInfo {
    //----
    // impact consts
    //----

    private static final String TT_KEY_ROOT = "node.quality.ttip.text.";
    
    private static final QualityInfo[] s_qualityDefs = {
        new QualityInfo(          TT_KEY_ROOT + 0, null),
        new QualityInfo(          TT_KEY_ROOT + "01-10", null),
        new QualityInfo(          TT_KEY_ROOT + "11-20", null),
        new QualityInfo(          TT_KEY_ROOT + "21-30", null),
        new QualityInfo(          TT_KEY_ROOT + "31-40", null),
        new QualityInfo(          TT_KEY_ROOT + "-1", null)
    };

    // visible impact styles (excluding "-1", which is last)
    public static final int ACTIVE_STYLE_COUNT = s_qualityDefs.length-1;
    
    // max impact value
    public static final int MAX_IMPACT = 40;

    // impact description (tooltip) res key
    private String ttip_key;       // fully formed key
    private String text_overr;     // text override (if ttip not meaningful)
    

    public static String getImpactPhraseTTip(QualityInfo info) {
        return TopoResources.getStr(info.ttip_key);
    }

    public static int getImpactIndex(int iImpactValue) {
        // Negative values give 5; others round up to the next ten, capped at 5. E.g. 10 gives
        // 19/10 = 1, 11 gives 2, and 41 gives 50/10 = 5, the same entry as a negative value.
        return (iImpactValue < 0) ? ACTIVE_STYLE_COUNT : Math.min((iImpactValue + 9) / 10, ACTIVE_STYLE_COUNT);
    }

    public static QualityInfo getImpactStyleInfo(int iImpactIndex) {
        // The index must be from 0 to 5, as returned by getImpactIndex; any other value makes the
        // array access throw.
        return s_qualityDefs[iImpactIndex];
    }


    // ctor
    public QualityInfo(String tk, String to) {
        ttip_key = tk;
        text_overr = to;
    }

    public String getTtipKey() {
        return ttip_key;
    }


    public String getTextOverr() {
        return text_overr;
    }

};
