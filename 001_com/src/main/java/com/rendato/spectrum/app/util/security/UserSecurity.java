package com.rendato.spectrum.app.util.security;

/**
 * Class used to wrap a user's access to the system.
 */
public class UserSecurity {

    private static final String ADMIN = "ADMIN";

    private static final char ACCESS_SEP = ',';

    private String[] accessArray;

    /**
     * Construtor.
     * 
     * @param communityString -
     *            Values to populate internal community string list
     */
    public UserSecurity(String communityString) {
        this.setCommunityString(communityString);
    }

    /**
     * A null or empty list leaves accessArray null.
     */
    public UserSecurity(String[] accessList) {
        if (accessList != null && accessList.length != 0) {
            this.setAccessArray(accessList);
        }
    }

    /**
     * Set the internal access array.
     * 
     * @param accessArray -
     *            The values to populate the list with
     */
    public void setAccessArray(String[] accessArray) {
        // Stored by reference, so later changes to the caller's array apply here.
        this.accessArray = accessArray;
    }

    /**
     * Set the internal access list to the comma delimited values provided.
     * 
     * @param communityString -
     *            The comma delimited string used to populate the access list
     */
    public void setCommunityString(String communityString) {
        if (communityString != null) {
            // Splits on a literal comma with no trimming, so "a, b" yields " b", which never
            // matches "b". A null string leaves the previous array unchanged.
            this.accessArray = communityString.split(",");
        }
    }

    /**
     * Check to see if the access set constains the admin access set string("ADMIN").
     * 
     * @return true if the set contains the admin access string - false otherwise
     */
    public boolean checkAdminPermission() {
        return this.checkPermission(ADMIN);
    }

    /**
     * Check to see if the user is allowed access based on the access list provided. If the access list contains the
     * requested access value - allow access and return true else if the access list constains the admin access
     * value("ADMIN") - allow access and return true else return false;
     * 
     * @param communityName -
     *            The requested access value to check against
     * 
     * @return true if the user is granted access and false otherwise
     */
    public boolean checkPermission(String communityName) {

        boolean result = false;

        // Precondition: accessArray must be non-null. The loop stops at the first entry that
        // matches.
        for (int i = 0; i < this.accessArray.length; i++) {

            String access = this.accessArray[i];

            // Matching ignores case, and an ADMIN entry anywhere grants every community name.
            if (access.equalsIgnoreCase(communityName)) {
                result = true;
                break;
            } else if (access.equalsIgnoreCase(ADMIN)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the community access list as a comma delimited string.
     */
    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();

        // Joins with ACCESS_SEP, the reverse of setCommunityString for entries containing no
        // comma.
        for (int i = 0; i < this.accessArray.length; i++) {
            if (i > 0) {
                buf.append(ACCESS_SEP);
            }
            buf.append(this.accessArray[i]);
        }

        return buf.toString();
    }
}
