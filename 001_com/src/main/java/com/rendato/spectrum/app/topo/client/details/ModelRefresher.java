package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class is used to update a model by re-reading its attributes.
 */
public class ModelRefresher implements RefreshableModelReader
{

    public static final String DEBUG_MODULE_NAME = "ModelRefresher";
    /**
     * One pool of ten worker threads is shared by every ModelRefresher, so refresh tasks from all
     * instances compete for the same workers.
     */
    private static ThreadPool threadPool = new ThreadPool("ModelRefresherPool", 10);

    protected ModelRepository modelRepository;
    private Model model = null;
    protected ArrayList mhList = new ArrayList();
    protected ModelRefreshListener updateListener = null;
    private ClientAttributeConfig clientAttrConfig;
    private boolean throttleReads = false;
    /**
     * Once set, a read already in the repository returns before copying values into the model, and
     * ThrottledReader loops end before their next pass.
     */
    private boolean STOP_READS = false;
    /**
     * Counts refresh tasks waiting or running for this instance. While it is nonzero, refresh()
     * queues nothing, so repeated calls collapse into one read.
     */
    private volatile int numRefreshTasksQueued = 0;
    
    static {
       // The pool is started once, when the class loads. Tasks queued by refresh() run only on its
       // workers.
       threadPool.start();
       DebugLog.addModule(DEBUG_MODULE_NAME, "MODELREFRESHER",
                    "Model Refresher", false);    
    }

    /**
     * Constructor for ModelRefresher, basic initialization
     *
     * @param context client context
     */
    public ModelRefresher(ApplicationContext context)
    {
        // If either lookup fails, the error is printed and the constructor still returns. Any
        // field not yet assigned stays null.
        try
        {
            modelRepository = (ModelRepository)
                                    ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                                                                    "global",
                                                                    context);

            clientAttrConfig = (ClientAttributeConfig)
                                 ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                                                                 "application",
                                                                 context);
         }
         catch (ContextException ce)
         {
            System.err.println("ModelRefresher: Error constructing ModelRefresher");
            ce.printStackTrace();
        }
    }

    /**
     * Constructor for ModelRefresher with refresh listener
     *
     * @param context  client context
     * @param comp     refresh listener
     */
    public ModelRefresher(ApplicationContext context, ModelRefreshListener comp)
    {
        this(context);
        this.updateListener = comp;
    }

    /**
     * Constructor for ModelRefresher with model only
     *
     * @param context  client context
     * @param model    model
     */
    public ModelRefresher(ApplicationContext context, Model model)
    {
        // The cast selects the listener constructor; a bare null would match both the listener and
        // the Model overloads.
        this(context,(ModelRefreshListener)null);
      	this.model = model;
    }

    /**
     * Constructor for ModelRefresher
     *
     * @param context      client context
     * @param model        model to refresh
     * @param comp         refresh listener
     */
    public ModelRefresher(ApplicationContext context, Model model, ModelRefreshListener comp)
    {
	    this(context,comp);
		this.model = model;
    }
    
    /**
     * Sets whether reads done by performThrottledRead may be
     * broken up into several reads.
     * 
     * @param throttle If the caller wants the read to be throttled. 
     */    
    public void throttleReads(boolean throttle)
    {
        this.throttleReads = throttle;
    }
    
    /**
     * Interface implementation Model refresh will read/update all
     * attributes in the provided model.
     *
     * @param model          model with which to update.
     *
     * Spawns a new thread with which to do the refresh
     */
    public void refresh(final Model model)
    {
        // The model is stored even when the call is then dropped, so a task already queued or a
        // later refresh() reads this newest model.
        this.model = model;

        /**
         * We only want one refresh task queued at a time.
         */        
        if( model == null || numRefreshTasksQueued !=0)
            return;

        // Incremented before queueing and decremented by the task only after readDetailsData
        // returns. The guard above therefore blocks new tasks until the read has finished.
        numRefreshTasksQueued++;
        // The handle is captured so the task name does not change if this.model is replaced before
        // the task runs.
        final CsModelHandle mh = this.model.getMH();
        threadPool.addToQueue(new ThreadTask() {
            public void performTask()
            {
                readDetailsData();
                numRefreshTasksQueued--;
            }
            public String getName()
            {
                return "ModelRefresher for " + mh;
            }
       });
    }

    /**
     * Interface implementation of refresh with specific attributes to be 
     * refreshed.
     *
     * @param mh  ModelHandle to refresh
     * @param attributes the list of Attribute ids to refresh.
     *
     * Spawns a new thread with which to do the refresh
     */
    public void refresh(CsModelHandle mh, List attributes)
    {
        // Each element must be an Integer attribute id, or the cast fails. An empty list gives an
        // empty column map, and readDetailsData then reads nothing.
        AttributeColumnMap acm = new AttributeColumnMap();
        for ( int i = 0; i < attributes.size(); i++ )
        {
            acm.add(((Integer)attributes.get(i)).intValue());
        }
        Model model = new Model(mh, acm);
        refresh(model);
    }

    /**
     * Same as above call, but uses an array instead of list.
     *
     * @param mh  ModelHandle to refresh
     * @param attributes the list of Attribute ids to refresh.
     *
     * Spawns a new thread with which to do the refresh
     */
    public void refresh(CsModelHandle mh, int[] attributes)
    {
        // An empty array gives an empty column map, so the later read skips the repository and
        // leaves the model unchanged.
        AttributeColumnMap acm = new AttributeColumnMap();
        for ( int i = 0; i < attributes.length; i++ )
        {
            acm.add(attributes[i]);
        }
        Model model = new Model(mh, acm);
        refresh(model);
    }

    /**
     * Forces refresh of the model, this relies on a non-null model
     * to be set from a previous call to the refresh (Model m) method.
     */
    public void refresh()
    {
        // Same one-at-a-time rule as refresh(Model). A call made while a task is queued or running
        // is dropped, not deferred.
        if( model == null || numRefreshTasksQueued != 0)
            return;

        numRefreshTasksQueued++;  
        final CsModelHandle mh = model.getMH();
        threadPool.addToQueue(new ThreadTask() {
                public void performTask()
                {
                    readDetailsData();
                      numRefreshTasksQueued--;
                }
                public String getName()
                {
                    return "ModelRefresherTask for " + mh;
                } 
        });
    }

    /**
     * Clean up stuff.
     */
    public void dispose()
    {
        
        // Stop any loops from occurring, and 
        // any new refreshes from occurring.
        stopReads(true);
        
        // Reads are stopped first, so a read already in the repository returns before touching the
        // model. The listener is then unregistered and set to null, so the pending completion
        // callback finds it null and is skipped.
        if (updateListener != null)
        {
            modelRepository.stopListening(updateListener);
            updateListener = null;
        }
    }

    /**
     * Called after a details view attribute read is complete
     */
    protected void modelReadComplete(Model model)
    {
    }

    /**
     * Update the model attributes that are specified as columns set in the
     * attribute columnMap.
     * Does a read from model repository and changes the values in the 
     * model if the update was succesful. Then tells the refresh listener
     * that the refresh has completed.
     */
    public void readDetailsData()
    {
        final Model model = this.model;
        // With no model set, nothing is read, but the completion callback below is still posted.
        if ( model != null )
        {
              // Stop listening for attribute changes while attributes are being read.
              if (updateListener != null)
                  modelRepository.stopListening(updateListener);
              
              // get the columnMap for the attributes that need to be read.
              AttributeColumnMap acm = model.getAttrColumnMap();
              // A model without a column map is treated as having no attributes.
              if (acm == null)
                  acm = new AttributeColumnMap();
              int[] attrs = ArrayUtils.asIntArray(acm.getAttributeList());
              // mhList is reused across reads and always holds just this model's handle, so the
              // first result belongs to this model.
              mhList.clear();
              mhList.add(model.getMH());
              // this does the read operation
              Model[] models = null;
              // A missing or null handle is not sent to the repository. If attributes were
              // requested, the model's values are cleared instead.
              if ((attrs.length > 0) &&
                  (model.getMH() != null) &&
                  (!model.getMH().equals(CsModelHandle.NULL_MODEL_HANDLE)))
              {
                models = modelRepository.refreshModels(mhList, attrs, updateListener, false, true);

                // If this flag is true, we don't want to do any more reading.
                if ( STOP_READS )
                  return;
                
                Model newModel = models[0];
                newModel.setAttrColumnMap(acm);
                for (int i = 0; i < attrs.length; i++)
                {
                    Object obj = newModel.getValueByAttrID(attrs[i]);
                    // A null value leaves the existing column untouched, so attributes absent from
                    // the reply keep their previous value.
                    if ( obj != null )
                    { 
                        // set the updated value in my model
                        model.setAt(acm.getColumnIndex(attrs[i]), obj);
                    }
                }

                // The hook runs while the listener is still stopped.
                modelReadComplete(model);

                // resume listening for attribute changes
                if (updateListener != null)
                   modelRepository.enableListener(updateListener);
            }
            else
            {
                if (attrs.length > 0)
                {
                    model.clear();
                    modelReadComplete(model);
                }
                if (updateListener != null)
                   modelRepository.enableListener(updateListener);
            }
        }

        // Finish things off. Allow further calls to refresh.
        SwingUtilities.invokeLater( new Runnable() {
           // Runs on the event dispatch thread. updateListener is checked only at that point, so a
           // dispose in between suppresses the callback.
           public void run()
           {

              if(updateListener != null)     
                 updateListener.refreshCompleted(model);  
           }
        }); 

    }

    /**
     * Return the number of reads necessary to get them all.
     * 
     * @param rowsDesired What the caller wants
     * @param rowsAllowed The most we can get per read
     * 
     * @return the number of reads necesary (1 if no throttling)
     */
    private int calculateNumberOfReads(int rowsDesired, int rowsAllowed)
    {
        // Ceiling division. For example, 250 rows at 100 per read gives 2 full reads plus 1 for
        // the 50 left over, so 3. Non-positive inputs, or rowsDesired not above rowsAllowed, give
        // 1.
        int reads = 1;
        
        if (rowsDesired > 0 && rowsAllowed > 0 &&  
        	    rowsDesired > rowsAllowed) 
        {
            reads = rowsDesired / rowsAllowed; 
            if (rowsDesired % rowsAllowed > 0) 
                reads++;
        }
        
        return reads;
    }

    /**
     * A basic implementation of performThrottledRead(). 
     * See below for more information.
     *
     * @param attrs List of attributes which are being read for.
     * @param startOID OID of row to begin reading from.
     * @param endOID The OID of the last row to read, null if open ended.
     * @param rowsToRead How many rows to read.
     * @param interval How much time in ms left between reads.
     */
    public void performThrottledRead(final Model model, final int[] attrs, 
                                     final CsObjectID startOID, final CsObjectID endOID, 
									                   final int rowsToRead, final int interval)
    {
        // Passes maxRowsAllowed 0 and no community name, so a throttled read pages by rowsToRead
        // with no fixed count.
        performThrottledRead(model, attrs, startOID, endOID, rowsToRead, interval, 0, null);
    }


    /**
     * Reads table attributes of a model, throttled if requested.
     *
     * When reads are throttled, the read is broken apart into several reads
     * with sleep intervals in between (using the 'interval' argument of this
     * method). When rowsToRead is greater than maxRowsAllowed, the number of
     * reads will be 'rowsToRead/maxRowsAllowed' (plus one for any remainder).
     * Throttled reads are only done when all attributes are list attributes.
     *
     * With unthrottled reads, 'interval' is not an issue. maxRowsAllowed is
     * ignored as well.
     *
     * @param model Get the mh to read for from this.
     * @param attrs List of attributes which are being read for.
     * @param startOID OID of row to begin reading from.
     * @param endOID The OID of the last row to read, null if open ended.
     * @param rowsToRead How many rows to read. If set to 0, read them all.
     * @param interval How much time in ms left to sleep between reads.
     * @param maxRowsAllowed The max number of rows allowed to read
     *                       at a time.
     * @param communityName the SNMP community string of the agent
     */
    public void performThrottledRead(final Model model, final int[] attrs,
                                     final CsObjectID startOID, final CsObjectID endOID,
                                     final int rowsToRead, final int interval,
                                     int maxRowsAllowed, String communityName)
    {
        final CsModelHandle mh = model.getMH();
        // The one-shot path is taken when throttling is off, or when interval and maxRowsAllowed
        // are both 0 with a positive row count. Otherwise the read goes to ThrottledReader, but
        // only if all attributes are list attributes.
        if (!throttleReads || 
            (interval == 0 && rowsToRead > 0 && maxRowsAllowed == 0 )) 
		{
            // Runs on the shared global pool, not this class's pool, and is not counted by
            // numRefreshTasksQueued.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
	            public void performTask()
	            {
				    final CsOIDValueList[] ovl = 
					    modelRepository.readAttrTable(mh, attrs, startOID, endOID, rowsToRead, null);
				      
				    // Listener calls are made on the event dispatch thread.
				    SwingUtilities.invokeLater( new Runnable() {
					           public void run()
					           {
					               if (maxDebugOn())
					                   log("Get next " + rowsToRead + " rows");
                                   
					               if (ovl != null && updateListener != null) {
                                      updateListener.attributesChanged(mh, attrs, null, ovl);
                                      // Only the first attribute's list is used to find where the
                                      // read stopped.
                                      CsOIDValueList last = ovl[0];
                                      CsOIDValue oidVal = null;
                                      // An empty first list means no rows follow startOID, so the
                                      // listener is told the end was reached.
                                      if ( last == null || (oidVal = last.get_last()) == null)
                                      {
                                          if (maxDebugOn())
                                              log("    Last oid null, end reached");
                                           updateListener.endReached();
                                      }
                                      else
                                      {
                                          oidVal = (CsOIDValue)oidVal.clone();
                               
                                          if (maxDebugOn())
                                              log("    # responses returned: "+ovl[0].get_node_count());
                               
                                          // A full page of exactly rowsToRead rows means more rows
                                          // may follow, so the listener gets the last OID to
                                          // continue from. A short page, or rowsToRead 0 (read
                                          // all), means the table end.
                                          if (rowsToRead > 0 && 
                                              last.get_node_count() == rowsToRead )
                                          {
                                              if (oidVal != null)
                                              {
                                                  updateListener.throttledReadFinished(oidVal.get_oid());                                                  
                                                  if (maxDebugOn())
                                                      log("    Throttled read finished");
                                              }                       
                                          }
                                          else
                                          {
                                               updateListener.endReached();
                                               if (maxDebugOn())
                                                   log("    Number of responses  returned are less than requested, end reached."); 
                                          }
                                      }
                                   }
					           }                                 
                    }); // to SwingUtilities
			    
       		    } // to performTask

                    public String getName()
                    {
                        return "ModelRefresher.performThrottledRead";
                    }
            }); // to ThreadTask    
            
        } // if
        else
        {
           // If any attribute is not a list attribute, nothing is queued and no listener callback
           // happens.
           if ( allListAttributes(attrs) )
           {
              // reads indicates whether or not the read is really being
              // broken into parts
              int reads = calculateNumberOfReads(rowsToRead, maxRowsAllowed);
  
              // For example, rowsToRead 250 and maxRowsAllowed 100 give 3 reads of 100 rows each,
              // with remainder 50 used for the last read.
              int remainder = 0;
              int numberOfRowsToRead = rowsToRead;
  
              if (reads == 1)
              {
                  // A count of 0 tells ThrottledReader not to count iterations. It then reads
                  // rowsToRead rows at a time until a reply comes back short.
                  reads = 0;
              }
              else
              {
                  numberOfRowsToRead = maxRowsAllowed;
                  remainder = rowsToRead%maxRowsAllowed;
              }
              
              ThreadPool.addToGlobalQueue(new ThrottledReader(mh,attrs, numberOfRowsToRead, interval, startOID,
                                          modelRepository, updateListener, this, reads, remainder, communityName));
           }
       }
   } // performThrottledRead


   /**
    * Attributes with no configured properties count as list attributes, as does attribute 65545.
    * An empty array returns true.
    */
   public boolean allListAttributes(int[] attrs)
   {
      boolean ret = true;
      for ( int i = 0; i < attrs.length; i++ ) 
      {
          AttributeProperties attrProps = clientAttrConfig.getAttrProperties(attrs[i]);
          if ( attrProps != null && !attrProps.list && attrs[i] != AttributeID.SECURITY_STRING )
          {
             ret = false;
             break;
          }
      }
      
      return ret;
   }

   /**
    * Reads the table page by page on a worker thread. Each page goes to the listener on the event
    * dispatch thread, with a sleep of interval ms between pages.
    */
   private class ThrottledReader implements ThreadTask
   {
        private CsModelHandle mh;
        private int[] attrs;
        private ModelRepository modelRepository;
        private int rowsToRead;
        private int interval;
        private ModelListener updateListener;
        private ModelRefresher refresher;
        private int numOfTimes = 0;
        private int numberOfRowsToReadPerIteration = 0;
        private int remainder = 0;
        private CsObjectID startOID = null;        
        private boolean enforceThrottling = false;
        private boolean throttledReadFinished = false;
        
        ThrottledReader(CsModelHandle mh,
                        int[] attrIDs,
                        int rowsToRead, 
                        int interval,
                        CsObjectID startOID,
                        ModelRepository modelRepo,
                        ModelListener listener,
                        ModelRefresher refresher,
                        int numberOfReads, 
                        int remainderRows,
                        String communityName)
        {
            this.mh = mh;
            this.attrs = attrIDs;
            this.rowsToRead = rowsToRead;
            this.interval = interval;
            this.refresher = refresher;
            this.startOID = startOID;
            this.modelRepository = modelRepo;
            this.updateListener = listener;
            // Here rowsToRead is the per-read page size, not the total.
            this.numberOfRowsToReadPerIteration = rowsToRead;
            this.remainder = remainderRows;
            this.numOfTimes = numberOfReads;
            // numberOfReads 0 means unlimited pages. A positive value is a fixed count, with the
            // remainder used on the last read.
            if (numberOfReads > 0)
            {
                enforceThrottling = true;
            }                
        }
        
        public void performTask()
        {
            CsOIDValue lastOIDVal = null;
            boolean firstTime = true;
            boolean dontStop = true;
            int timesAround = 1;
            if ( maxDebugOn() && enforceThrottling )
            {
                 log("User has requested too large a read, reading "+ numOfTimes + " times");
                 log("Rows to read: " + rowsToRead +  
                     "\nSleep interval: " + interval + 
                     "\nStarting OID: " + startOID + 
                     "\nIterations = " + numOfTimes + 
                     "\nRemainder rows = " + remainder + "\n");    
            }
            
            // Runs at least once. It ends when reads are stopped, a page comes back short or
            // empty, or the counted last page has been read.
            while (refresher.readsAllowed() && (firstTime || dontStop) && !throttledReadFinished)
            {
                 firstTime = false;
                 
                 if (enforceThrottling)
                 {
                     numOfTimes --;
                     if ( maxDebugOn() )
                         log("Throttling enforced, times around = " + timesAround++);
                     // For example, with 3 reads the count goes 2, 1, 0. The third pass reads the
                     // remainder rows if there are any, otherwise a full page.
                     if (numOfTimes <=0) // if we're at the last iteration
                     {
                         throttledReadFinished = true;
                         if ( maxDebugOn() )
                             log("    Last time around, remainder = " + remainder);
                         
                         if ( remainder > 0 )
                             numberOfRowsToReadPerIteration = remainder;
                     }
                 }

                 final CsOIDValueList[] retOVLs = modelRepository.readAttrTable(mh, attrs, 
                                                             startOID, null, 
                                                             numberOfRowsToReadPerIteration, null);
                 
                 if (retOVLs == null)
                     dontStop = false;
                 else
                 {
                     // Only the first attribute's list decides whether another page is needed.
                     dontStop = retOVLs[0] != null && retOVLs[0].get_node_count() >= numberOfRowsToReadPerIteration;
                     if (maxDebugOn())
                         log("    # responses returned: " + (retOVLs[0] == null ? 0 : retOVLs[0].get_node_count()) +", stop: " +!dontStop );
                     
                     SwingUtilities.invokeLater(new Runnable() {
                              public void run()
                              {
                                  try{
                                     if (maxDebugOn())
                                         log("    Notifying attributesChanged");
                                     
                                     ((ModelRefreshListener)updateListener).attributesChanged(mh, attrs, 
                                                                                              null, retOVLs); 
                                  }
                                  catch(Exception e){}
                              }
                     });
                       
                     // Reset on each pass, so only a full final page leaves an OID to resume from.
                     // A short page leads to endReached instead.
                     lastOIDVal = null;
                     
                     if (dontStop)
                     {
                         CsOIDValue oidVal = retOVLs[0].get_last();
                         if (oidVal != null)
                         {
                             lastOIDVal = (CsOIDValue)oidVal.clone();
                             
                             startOID = new CsObjectID(oidVal.get_oid());
                             if ( startOID == null )
                                 break;
                                     
                             // continue reading after the last row returned
                             int lastTermIndex = startOID.get_term_count() - 1;
                             // The next page starts just after the last row by raising the last
                             // OID term by one, e.g. x.y.5 becomes x.y.6.
                             startOID.set_term(lastTermIndex, (int)startOID.get_term(lastTermIndex) + 1);
                         }                                                   
                         else
                         {
                             break;
                         }
                    
                     }                       
                 }

                 try
                 {
                     // Also sleeps after the final page, delaying the completion callback by one
                     // interval. An interrupt only cuts this sleep short; the loop goes on.
                     Thread.sleep(interval);
                 }
                 catch(InterruptedException ie) {}                
            }

            if (maxDebugOn())
                log("    Loop complete");

            // When reads have been stopped and no resume point exists, the listener gets no final
            // callback.
            if (lastOIDVal == null && refresher.readsAllowed() )            
            {
               if (refresher.readsAllowed())
               {
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            if (maxDebugOn())
                                log("    Invoking endReached");
                            
                            ((ModelRefreshListener)updateListener).endReached();
                        }
                  });
               }                                    
            }
            else if ( lastOIDVal != null )
            {
                // A full last page hands its last OID to the listener so it can ask for more.
                final CsOIDValue lastVal = (CsOIDValue)lastOIDVal.clone();
                SwingUtilities.invokeLater(new Runnable() {
                         public void run()
                         {
                             if (maxDebugOn())
                                 log("    Invoking throttledReadFinished");
                    
                             ((ModelRefreshListener)updateListener).throttledReadFinished(lastVal.get_oid());
                         }
                });
            }
        } // performTask

        public String getName()
        {
             return "ModelRefresher.ThrottledReader";
        }
    } // ThrottledReader

    /**
     * Set whether reads are being stopped or not.
	 *
     * @param stop true if the issuer wants to disallow 
     *             further updates from occurring, false
     *             otherwise.
     */
    public void stopReads(boolean stop)
    {
    	if ( maxDebugOn() )
        {
	        if ( stop )
	            log("stopping further refresh iterations");
	        else
	            log("enabling refresh iterations");
	    }
        
        // This only sets a flag. It takes effect at the checks in readDetailsData and
        // ThrottledReader; refresh() does not check it.
        STOP_READS = stop;
    }
    
    /**
     * Tells whether or not you can perform a read at the current time.
     * Reads will not be allowed if stopReads is enabled.
     * 
     * @return whether you can read now.
     */
    public boolean readsAllowed()
    {
        return !STOP_READS;    
    }
    
    
    /**
     * This prints out debugging info on the client side. 
     * Only if debugging is specified.
     */    
    public void log(String str)
    {
        DebugLog.log(DEBUG_MODULE_NAME, " ModelRefresher."+ str);
    }
        
    /**
     * Tells whether or not debugging is turned on on the
     * client side.
     *
     * @return whether debugging turned on at the max level for this module.
     */
    private boolean maxDebugOn()
    {
        // Both the global maximum-level switch and this module's flag must be on.
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    
} // ModelRefresher
