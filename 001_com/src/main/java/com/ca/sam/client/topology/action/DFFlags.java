/*
 * Per-feature record holding one int flag for each display control set, indexed by set ordinal;
 * constructor values fill the first slots in order and the rest are zero.
 */
package com.ca.sam.client.topology.action;

class DFFlags
{
    public DFFlags(DisplayFeatureIDs.DFID featureID, Integer ... setFlags)
    {
        iFeatureID = featureID.ordinal();

        final int nSets = DisplayControlSet.SetIDs.values().length;

        arrFlags = new int[nSets];

        int i=0;
        // With three sets, DFFlags(id, 1, 2) gives [1, 2, 0]; more values than sets throw
        // ArrayIndexOutOfBoundsException.
        for( int iFlag : setFlags )
            arrFlags[i++] = iFlag;

        while( i < nSets )
            arrFlags[i++] = 0;
    }

    public int getFeatureID()
    {
        return iFeatureID;
    }

    public int getFeatureFlag(int iSet)
    {
        return arrFlags[iSet];
    }

    protected void setFeatureFlag(int iIndex, int iSet)
    {
        arrFlags[iIndex] = iSet;
    }

    private int iFeatureID;
    private int arrFlags[];
}
