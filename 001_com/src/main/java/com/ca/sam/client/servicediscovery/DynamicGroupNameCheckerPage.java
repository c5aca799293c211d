package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ObjRowList;
import com.ca.sam.common.servicediscovery.SDDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Base page that debounces the group-name lookup. A single timer starts a service CI search once
 * edits have paused for m_ciLookupDelay, and the results come back through searchDataUpdated.
 */
public abstract class DynamicGroupNameCheckerPage extends WizardPage
implements ServiceSearchUtilityListener, DynamicGroupWizardNames
{
    private static final long serialVersionUID = 3200L;
    /* Model names are a special case, the attr-id list includes a single attribute */

    static final int INX_MODEL_NAME = 0;        // common pages

    /* A flag that indicates whether the search mechanism is done
     * with the current search and has delivered its results */
    boolean bSrchDone = true;
    /* The last number of matches delivered during the current service
     * CI search. */
    int nSrchMatches = Integer.MAX_VALUE;
    /* The name used in the latest search. Used to protect against
     * late service CI lookup responses that are no longer of
     * interest */
    String strLastSearchName = "";
    /* Service CI lookup timer along with the time of the latest
     * lookup request */
    Timer m_ciLookupTimer;
    long m_ciLookupReqTime;


    @Override
    public abstract void searchDataUpdated(ServiceSearchUtilityListener.RESULT res, String searchName,
        List<ObjRowList<CsModelHandle>> objRowList, Object cbRef);
    /**
     * The delay between the last change to the text
     * entry field and the start of a search; this delay is
     * restarted on each modification made to input field.
     */
    long m_ciLookupDelay = 500L;       // msec

    /**
     * Service CI search scheduler. If no lookup timer is running a new
     * one is created; it polls periodically and starts the search once
     * the delay has passed since the latest request. Each call to this
     * method records a new request time, postponing the search.
     */
    protected synchronized void updateSearchTimer()
    {
        // Only one timer exists at a time. While it runs, later calls only move m_ciLookupReqTime
        // forward, which postpones the search.
        if (null == m_ciLookupTimer)
        {
            SDDebug.log("Search timer updated... Name = '" + strLastSearchName + "'");
            /* Create a new lookup timer; on expiration of the delay
             * a search is invoked for the service CI name specified
             * in the name field */
            m_ciLookupTimer = new Timer("SDEditor-ServiceCI-LookupTimer");
            // The first poll comes after 500 ms, then one every 200 ms. The search starts at the
            // first poll more than 500 ms after the latest request. Example: with edits at 0 and
            // 400 ms, polls at 500, 700 and 900 are too early (900-400 is not above 500), so the
            // search runs at 1100.
            m_ciLookupTimer.schedule(new TimerTask()
            {
                public void run()
                {
                    synchronized (DynamicGroupNameCheckerPage.this)
                    {
                    try
                    {
                        /* Timer-triggered search for services */
                        if(System.currentTimeMillis() - m_ciLookupReqTime > m_ciLookupDelay)
                        {
                            /* Capture the search name */
                            String searchGroupName = strLastSearchName;
                            // This runs on the timer thread, not on the Swing event thread.
                            Map dataMap = DynamicGroupNameCheckerPage.this.getWizardDataMap();
                            /* Only the model name attribute is requested */
                            List<Integer> attrIDs = new ArrayList<Integer>(1);
                            // Inserting at index 0 of the empty list is valid and gives a
                            // one-element list.
                            attrIDs.add(INX_MODEL_NAME, AttributeID.MODEL_NAME);
                            // An exception here, e.g. a missing "edit_action" entry, lands in the
                            // catch below, which cancels this polling task and discards the timer.
                            long domainID = ((RuleEditAction) dataMap.get("edit_action")).getRuleNode().getDomain();
                            /* Create the search instance; this page receives
                             * the search results */
                            ServiceSearchUtility su = ServiceSearchUtility.createSearch(null, searchGroupName, domainID,
                                attrIDs, DynamicGroupNameCheckerPage.this, null);
                            if(null != su)
                            {
                                SDDebug.log("Starting service name lookup search. Name = '" + searchGroupName + "'");
                                su.runSearch();
                            }
                            /* Discard the lookup timer as its job is done */
                            discardLookupTimer();
                        }
                    }
                    catch(Exception ex)
                    {
                        SDDebug.log("Service name lookup failed: " + ex);
                        this.cancel();
                        discardLookupTimer();
                    }
                    }
                }
            }, m_ciLookupDelay, 200L);
        }
        // This is set on every call, including the one that creates the timer, so each edit
        // restarts the delay.
        m_ciLookupReqTime = System.currentTimeMillis();
    }

    /**
     * Cancels and releases the lookup timer.
     */
    private synchronized void discardLookupTimer()
    {
        // Nulling the field lets the next updateSearchTimer call create a fresh timer. Cancelling
        // from inside the running task is allowed and stops further polls.
        if(null != m_ciLookupTimer)
        {
            m_ciLookupTimer.cancel();
            m_ciLookupTimer.purge();
            m_ciLookupTimer = null;
        }
    }
}
