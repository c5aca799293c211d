/*
 * Callback interface receiving a ClientGlobalSecurityUpdate through userChanged.
 */
package com.rendato.spectrum.app.client.security;

import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;

public interface UserListener {
    public void userChanged(ClientGlobalSecurityUpdate update);
}
