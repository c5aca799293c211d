/*
 * Sends one SyncRequest to the sync test endpoint of a server domain over HTTP and returns the
 * reply. sendRequest wraps the request in a SyncTestRequestMessage with a fresh id from
 * getNextMsgId, sends it through the domain's ClientUpdatePoller base URL, and unwraps the first
 * SyncResponse from the returned SyncTestResponseMessage.
 */
package com.ca.sam.common.synctest;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.web.domain.HttpServerDomain;
import com.rendato.spectrum.app.web.domain.ServerDomain;
import com.rendato.spectrum.app.web.domain.ServerDomainList;
import com.rendato.util.MutableInt;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.web.domain.SamServerDomainList;

import java.net.URL;
import java.util.List;

public class SyncTestUtil
  {
  /**
   * Shared counter behind getNextMsgId; the synchronized pre-increment gives each call a distinct
   * id, the first being 1.
   */
  private static int s_msgId = 0;

  public static synchronized int getNextMsgId()
    {
    return ++s_msgId;
    }

  public static SyncResponse sendRequest(long domainID, SyncRequest request, ClientUpdatePoller poller) throws Throwable
    {
    // Without a poller, use the one of the server domain with the given domainID
    if (null == poller)
      {
      // The global-context domain list must be a SamServerDomainList; the first domain whose id
      // matches is used and must be an HttpServerDomain, since that type supplies the poller.
      ServerDomainList srvDomainList = (ServerDomainList)ContextFactory.findContextObject("com.rendato.web.domain.ServerDomainList", "global", new DefaultApplicationContext());
      if ((null == srvDomainList) || (false == (srvDomainList instanceof SamServerDomainList)))
        throw new Exception("Cannot access ServerDomain list.");

      HttpServerDomain httpDomain = null;
      for (ServerDomain sd : srvDomainList.getDomains())
        {
        if ((null != sd) && (domainID == sd.getDomainID()))
          {
          if (false == sd instanceof HttpServerDomain)
            throw new Exception("Unknown ServerDomain type. Type=" + sd.getClass().getSimpleName());
          httpDomain = (HttpServerDomain)sd;
          break;
          }
        }

      if (null == httpDomain)
        throw new Exception("ServerDomain for ID not found. ID=" + domainID);

      poller = httpDomain.getClientUpdatePoller();
      }

    SyncTestRequestMessage reqMsg = new SyncTestRequestMessage(getNextMsgId());
    reqMsg.addRequest(request);

    SyncResponse response = null;

    MutableInt status = new MutableInt(0);
    GenericRequest genReq = new GenericRequest("topo/getSyncTest", domainID, reqMsg);
    SyncTestResponseMessage resMsg = (SyncTestResponseMessage)HttpUtils.getObject(new URL(poller.getURLBase(),genReq.getUrlPath()), genReq, status, null, null, true);
    if (null != resMsg)
      {
      String strError = resMsg.getErrorMessage();
      // A non-empty error text in the reply becomes an exception, so the caller gets no responses
      // from a message that reported an error.
      if (0 < strError.length())
        throw new Exception(strError);

      List<SyncResponse> responses = resMsg.getResponses();
      if (null != responses && 0 < responses.size())
        response = responses.get(0);
      }

    // Null when no message came back or the message held no responses; otherwise only the first
    // response is returned.
    return response;
    }
  }
