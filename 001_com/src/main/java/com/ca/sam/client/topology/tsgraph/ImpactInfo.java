/*
 * Maps an impact value to a display style made of text and background colours, a tooltip resource
 * key and optional override text. There are six fixed styles: index 0 for impact 0, indexes 1 to 4
 * for the bands 1-10, 11-20, 21-30 and 31-40, and index 5 for the "na" style. Callers turn a value
 * into an index with getImpactIndex and then fetch the style with getImpactStyleInfo.
 */
package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public class ImpactInfo {
    //----
    // impact consts
    //----
    private static final TSEColor ORANGE = new TSEColor(255, 153, 51);
    private static final TSEColor BLACK = new TSEColor(0, 0, 0);
    private static final TSEColor GRAY = new TSEColor(153, 153, 153);
    private static final TSEColor GRAYVL = new TSEColor(224, 224, 224);
    private static final TSEColor GREEN = new TSEColor(51, 204, 51);
    private static final TSEColor YELLOW = new TSEColor(255, 224, 53);
    private static final TSEColor WHITE = new TSEColor(255, 255, 255);
    private static final TSEColor RED = new TSEColor(255, 0, 0);
    private static final TSEColor BURGNDY = new TSEColor(77, 13, 13);

    private static final String TT_KEY_ROOT = "node.impact.ttip.text.";
    
    private static final ImpactInfo[] s_impactDefs = {
        new ImpactInfo(WHITE, GREEN,   TT_KEY_ROOT + 0, null),
        new ImpactInfo(BLACK, YELLOW,  TT_KEY_ROOT + "01-10", null),
        new ImpactInfo(WHITE, ORANGE,  TT_KEY_ROOT + "11-20", null),
        new ImpactInfo(WHITE, RED,     TT_KEY_ROOT + "21-30", null),
        new ImpactInfo(WHITE, BURGNDY, TT_KEY_ROOT + "31-40", null),
        new ImpactInfo(GRAY,  GRAYVL,  TT_KEY_ROOT + "-1", TopoResources.getStr(TT_KEY_ROOT + "na"))
    };

    // visible impact styles (excluding "na", which is last)
    public static final int ACTIVE_STYLE_COUNT = s_impactDefs.length-1;
    
    // max impact value
    public static final int MAX_IMPACT = 40;

    // fg/bg color
    private TSEColor text_color;
    private TSEColor back_color;

    // impact description (tooltip) res key
    private String ttip_key;       // fully formed key
    private String text_overr;     // text override (if ttip not meaningful, e.g. "na")
    

    public static String getImpactPhraseTTip(ImpactInfo info) {
        return TopoResources.getStr(info.ttip_key);
    }

    public static int getImpactIndex(int iImpactValue) {
        // Negative values pick index 5; other values round up to the next ten and are capped at 5.
        // E.g. 0 gives 0, 7 gives (7+9)/10 = 1, 20 gives 29/10 = 2, 35 gives 4, and 45 gives 54/10
        // = 5, the same style as a negative value.
        return (iImpactValue < 0) ? ACTIVE_STYLE_COUNT : Math.min((iImpactValue + 9) / 10, ACTIVE_STYLE_COUNT);
    }

    public static ImpactInfo getImpactStyleInfo(int iImpactIndex) {
        // The index must be from 0 to ACTIVE_STYLE_COUNT, the range getImpactIndex returns; any
        // other value makes the array access throw.
        return s_impactDefs[iImpactIndex];
    }

    
    // ctor
    public ImpactInfo(TSEColor tc, TSEColor bc, String tk, String to) {
        text_color = tc;
        back_color = bc;
        ttip_key = tk;
        text_overr = to;
    }


    // getters/setters
    public TSEColor getTextColor() {
        return text_color;
    }


    public TSEColor getBackColor() {
        return back_color;
    }


    public String getTtipKey() {
        return ttip_key;
    }


    public String getTextOverr() {
        return text_overr;
    }

};
