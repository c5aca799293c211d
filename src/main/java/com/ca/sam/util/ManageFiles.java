package com.ca.sam.util;

/**
 * Changes a password stored, encrypted, in one kind of configuration file.
 */
public interface ManageFiles {

    /**
     * Replaces the password at the marker of the file so describes, once the stored password has
     * been checked to be oldPassword.
     *
     * @param strPath when not null, replaces the first two characters (the drive) of the file's
     *        location
     * @throws Exception when the stored password is not oldPassword
     */
    public void setPassword(SAMObjs so, String oldPassword, String newPassword, String encryptedNewPassword,
            String strPath) throws Exception;
}
