/*
 * Holds a four-part version number (major, minor, service, patch) built from a version string,
 * from four strings or from four ints, and orders versions by comparing the parts from left to
 * right. Parts that are not supplied or fail to parse stay 0. toString adds the patch as a
 * two-digit suffix after an underscore only when it is at least 1.
 */
package com.rendato.util;

import java.text.MessageFormat;

public class JREVersion implements Comparable<JREVersion>{
    int[] subVer = { 0, 0, 0, 0 }; // major, minor, service, patch level

    /**
     * Default substring seperator regular expression
     */
    public static final String JRE_VERSION_SPLIT_PATTERN = "[\\.\\_\\-]+";

    public JREVersion(String version) {
        try {
            // JRE version string format: major.minor.service_patch
            String parts[] = version.split(JRE_VERSION_SPLIT_PATTERN);
            // Splits on runs of '.', '_' or '-' and keeps at most four parts, so "1.8.0_151" gives
            // 1, 8, 0, 151; a non-numeric part or a null string stops parsing, leaving earlier
            // parts set and the rest at 0.
            for (int i = 0; ( parts != null ) && ( i < parts.length ) && (i < 4); i++) {
                subVer[i] = Integer.parseInt(parts[i]);
            }
        } catch (Throwable t) {
            System.out.println("Cannot parse JRE version string. value='" + version + "'");
        }
    }
    
    public JREVersion(String sub1, String sub2, String sub3, String sub4) {

        // Stops at the first part that is null or not a non-negative integer, so "-5" counts as a
        // failure and that part and the later ones stay 0.
        int iSub = subFromString(sub1);
        if (iSub >= 0) {
            subVer[0] = iSub;
        } else return; // if the first sub fails, bail out
        iSub = subFromString(sub2);
        if (iSub >= 0) {
            subVer[1] = iSub;
        } else return;
        iSub = subFromString(sub3);
        if (iSub >= 0) {
            subVer[2] = iSub;
        } else return;
        iSub = subFromString(sub4);
        if (iSub >= 0) {
            subVer[3] = iSub;
        }
    }

    public JREVersion(int sub1, int sub2, int sub3, int sub4){
        subVer[0] = sub1;
        subVer[1] = sub2;
        subVer[2] = sub3;
        subVer[3] = sub4;
    }


    /**
     * Parses a sub-version string; returns -1 if it is null or not an integer.
     */
    private int subFromString(String sub) {
        int iSub = -1;
        if (null != sub) {
            try {
                iSub = Integer.parseInt(sub);
            } catch (NumberFormatException e) {
            }
        }
        return iSub;
    }

    public int getSubVersion(int index) {
        try {
            return subVer[index];
        } catch (Exception ex) {
            System.out.println("Invalid JRE substring index. value=" + index);
            return -1;
        }
    }

    public int compareTo(JREVersion o) {
        // The first differing part decides the order; 1.8.0_151 against 1.8.1 compares 0 with 1 at
        // the third part and returns -1.
        for (int i = 0; i < 4; i++) {
            if (subVer[i] != o.subVer[i]) {
                return ((subVer[i] > o.subVer[i]) ? 1 : -1);
            }
        }
        return 0;
    }

    public String toString() {
        // print with format major.minor.subminor_patchlevel
        String strSub3 = MessageFormat.format("_{0,number,00}", subVer[3]);
        return subVer[0] + "." + subVer[1] + "." + subVer[2] + ((subVer[3] < 1) ? "" : strSub3);

    }
}
