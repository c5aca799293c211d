/*
 * Contract for running a sync test on a domain id, looking up that domain's SyncChecker, and
 * answering a SyncRequest with a SyncResponse.
 */
package com.ca.sam.common.synctest;

public interface SyncTestHandler
  {
  public SyncResponse performSyncTest(final long domainID, final SyncRequest.ACTION action, final SyncRequest.CLOSURE closure, final SyncRequest.RES_DETAIL resOption) throws Throwable;
  public boolean hasSyncChecker(long domainID);
  public SyncChecker getSyncChecker(long domainID);
  public SyncResponse handleSyncRequest(final SyncRequest request) throws Exception;
  }
