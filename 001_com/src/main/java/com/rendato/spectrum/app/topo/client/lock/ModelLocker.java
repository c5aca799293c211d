/*
 * Callback through which a lock holder learns, with a message, that its model lock is gone.
 */
package com.rendato.spectrum.app.topo.client.lock;

import com.rendato.spectrum.app.util.common.CsModelHandle;

public interface ModelLocker {

  public void modelLockLost(CsModelHandle mh, String message);
}
