/*
 * Callback that ClientUserSecurityManager calls after each data update replaces the user's
 * licenses.
 */
package com.rendato.spectrum.app.client.security;

public interface UserLicenseListener  {
    public void licensesChanged();
}
