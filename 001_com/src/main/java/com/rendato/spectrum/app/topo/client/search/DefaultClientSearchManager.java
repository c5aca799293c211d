/*
 * Sends one search request over HTTP and passes the reply to the record's listener on the Swing
 * event thread. doSearch posts the record's request to the given URL and then branches on the
 * reply. A null reply reports the status text that HttpUtils left in the holder. A SearchResponse
 * that is not a result becomes a prompt event. A SearchResultList is first offered to the subclass
 * hook handleSearchResultList, and is wrapped in a DefaultSearchDataEvent only if the hook returns
 * false. Exceptions become localized error messages, and afterwards one-shot or prompted searches
 * are removed from recordMap.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.common.SearchResponse;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

public abstract class DefaultClientSearchManager extends
                                                 AbstractClientSearchManager {
   public static final String ATTRIBUTE_SCOPE = "global";

   public DefaultClientSearchManager(ApplicationContext context, String id)
      throws ContextException {
      super(context, id);
   }

   /**
    * Runs on the calling thread, but every listener callback made here is posted with invokeLater,
    * so listeners run on the event dispatch thread. A reply that matches none of the branches,
    * such as a SearchResponse whose isResult is true, produces no callback at all.
    */
   protected void doSearch(final SearchRecord record, String SEARCH_URL) {

      if (maxDebugOn())
         log("doSearch:\n" + record);

      // Set only in the prompt branch. It makes the record leave recordMap at the end even for a
      // search that is not one-shot.
      boolean prompted = false;
      try {
         // Out-parameter for HttpUtils.getObject, which can write a status string into stat.value.
         // It is final so the Runnable below can read it later on the event thread.
         final StringHolder stat = new StringHolder();
         final Object resp = HttpUtils.getObject(SEARCH_URL, record
            .getRequest(), stat);
         if (resp == null) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  record.getListener().dataError(stat.value);
               }
            });
         } else if (resp instanceof SearchResponse &&
                    !((SearchResponse)resp).isResult()) {
            // prompt response
            prompted = true;
            // The prompt event carries the request id so the listener can tie the prompt back to
            // this search. The selection-table flag is copied from the response just after.
            final PromptSearchDataEvent event = new PromptSearchDataEvent(
               ((SearchResponse)resp).getSearchPromptDataList(), record
                  .getRequest().getId());
            event.setSelTable(((SearchResponse)resp).isSelTable());
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  record.getListener().promptForInput(event);
               }
            });
         } else if (resp instanceof SearchResultList) {
            final SearchResultList resultList = (SearchResultList)resp;

            if (maxDebugOn()) {
               // Debug dump numbers the results from 1; for example, two results give lines
               // starting "    1.)" and "    2.)".
               ListIterator<SearchResultData> iter = resultList.listIterator();
               StringBuffer buf = new StringBuffer();
               int i = 1;
               while (iter.hasNext()) {
                  buf.append("    " + i + ".)  " + iter.next() + "\n");
                  ++i;
               }
               log("updateSearch results:\n" + buf.toString());
            }

            // A true return means the subclass has scheduled its own asynchronous event, so the
            // default list event is not sent.
            if (false == handleSearchResultList(record, resultList)) {
               if (maxDebugOn())
                  log("doSearch: is a list result");

               final DefaultSearchDataEvent event = new DefaultSearchDataEvent(
                  resultList, record.getRequest().getId());
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     record.getListener().searchDataUpdated(event);
                  }
               });
            }
         }
      } catch (Throwable e) {
         String msg = null;
         // ConnectException is a subclass of IOException, so it must be tested first. With the
         // order reversed, connection failures would get the ioError text.
         if (e instanceof ConnectException) {
            msg = ResourceManager.getString(AbstractClientSearchManager.class,
               "connectErr", null);
         } else if (e instanceof IOException) {
            msg = ResourceManager.formatString(
               AbstractClientSearchManager.class, "ioError",
               new Object[]{ e.getMessage() }, null);
         } else {
            msg = ResourceManager.formatString(
               AbstractClientSearchManager.class, "unkErr",
               new Object[]{ e.getMessage() }, null);
         }
         // Copied into a final local so the anonymous Runnable can capture it.
         final String message = msg;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               record.getListener().dataError(message);
            }
         });
      }
      // Runs after both the success path and the catch path. The map is keyed by the boxed double
      // request id, so the lookup matches by Double.equals.
      if (record.getRequest().isOneShot() || prompted) {
         recordMap.remove(new Double(record.getRequest().getId()));
      }
   }

   /**
    * Allows subclasses to process a SearchResultList that is handled
    * asynchronously.
    * 
    * @return true if async event was scheduled, false otherwise
    */
   protected abstract boolean handleSearchResultList(final SearchRecord record,
      final SearchResultList resultList) throws ContextException;

}
