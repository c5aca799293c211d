/*
 * Maps a numeric impact value to one of six shared RiskInfo entries, each holding a resource key
 * for its tooltip text. getImpactIndex picks the slot, getImpactStyleInfo returns the entry, and
 * getImpactPhraseTTip resolves the key through TopoResources.
 */
package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.util.TopoResources;

/**
 * RiskDefs define the meaning of impact and risk information on the visuals
 */
public class RiskInfo
{
    private static final String TT_KEY_ROOT = "node.risk.ttip.text.";
    private static final RiskInfo[] s_riskDefs =
            {
                    new RiskInfo(TT_KEY_ROOT + 0, null),
                    new RiskInfo(TT_KEY_ROOT + "01-10", null),
                    new RiskInfo(TT_KEY_ROOT + "11-20", null),
                    new RiskInfo(TT_KEY_ROOT + "21-30", null),
                    new RiskInfo(TT_KEY_ROOT + "31-40", null),
                    new RiskInfo(TT_KEY_ROOT + "-1", null)   // unknown impact - no hilight
            };
    /**
     * Equals 5, which is the index of the last (unknown) entry after the five banded entries.
     */
    public static final int ACTIVE_STYLE_COUNT = RiskInfo.s_riskDefs.length-1;
    public static final int MAX_IMPACT = 40;
    private String ttip_key;
    private String text_overr;

    public static String getImpactPhraseTTip(RiskInfo info)
    {
        return TopoResources.getStr(info.ttip_key);
    }

    public static int getImpactIndex(int iImpactValue)
    {
        // Rounds up to the next ten and then clamps. For example, 0 gives 0, 25 gives 34/10 = 3,
        // and 40 gives 4, while 41 or more and any negative value give 5.
        return iImpactValue < 0 ? ACTIVE_STYLE_COUNT :
                Math.min((iImpactValue + 9) / 10, ACTIVE_STYLE_COUNT);
    }

    public static RiskInfo getImpactStyleInfo(int iImpactIndex)
    {
        return s_riskDefs[iImpactIndex];
    }

    public RiskInfo(String tk, String to)
    {
        ttip_key = tk;
        text_overr = to;
    }

    public String getTtipKey()
    {
        return ttip_key;
    }

    public String getTextOverr()
    {
        return text_overr;
    }
}
