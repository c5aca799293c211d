package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;

import java.util.List;

/**
 * <p>
 * The default implementation of a SearchDataEvent. This can be extended by
 * classes deriving from the AbstractClientSearchManager.
 * 
 * @see SearchListener
 * @see SearchListener#searchDataUpdated
 * @see SearchDataEvent
 */

public class DefaultSearchDataEvent implements SearchDataEvent {

   /**
    * Indicates whether the event is a 'result' or an 'abort'.
    * 
    * @see #isResult
    * @see SearchDataEvent#isResult
    */
   private boolean isResult = true;

   /**
    * Indicates this refers to a table of data as opposed to a list of method
    * references (tables are finished display data whereas a list of methods
    * require further action).
    * 
    * @see #isTable
    * @see SearchDataEvent#isTable
    */
   private boolean isTable = false;

   /**
    * Set only by the table constructors, which also set isTable.
    */
   private ClientSearchTableModel table = null;

   /**
    * Set only by the list constructor. It stays null for table and abort events.
    */
   private List list = null;

   /**
    * Every constructor overwrites this, so the 1 is never seen.
    */
   private double id = 1;

   private String resultTitle = null;

   /**
    * Constructs a SearchDataEvent Sets isResult to false.
    */
   public DefaultSearchDataEvent(double id) {
      // An abort event carries neither table nor list, so both getters return null.
      this.id = id;
      isResult = false;
   }

   /**
    * A list result: isResult stays true and isTable stays false.
    */
   public DefaultSearchDataEvent(List list, double id) {
      this.list = list;
      this.id = id;
   }

   /**
    * resultTitle stays null with this constructor, so getResultTitle returns null.
    */
   public DefaultSearchDataEvent(ClientSearchTableModel table, double id) {
      this.table = table;
      this.id = id;
      isTable = true;
   }

   public DefaultSearchDataEvent(ClientSearchTableModel table, double id,
      String resultTitle) {
      this.table = table;
      this.id = id;
      isTable = true;
      this.resultTitle = resultTitle;
   }

   /**
    * Returns the result flag of this event.
    * 
    * @return Set to 'true' if result flag is on.
    * @see #isResult
    * @see SearchDataEvent#isResult()
    */
   public boolean isResult() {
      return isResult;
   }

   /**
    * Returns the table flag of this event.
    * 
    * @return Set to 'true' if this event carries a table model.
    * @see #isTable
    * @see SearchDataEvent#isTable()
    */
   public boolean isTable() {
      return isTable;
   }

   /**
    * Returns the table model associated with this event.
    * 
    * @return The <code>ClientSearchTableModel</code> that represents the search
    *         result. When this is the case <code>isTable()</code> will return
    *         true. If <code>isTable()</code> returns false, this method will
    *         return null.
    * @see #table
    * @see SearchDataEvent#getTable()
    */
   public ClientSearchTableModel getTable() {
      return table;
   }

   /**
    * Returns the list of method references associated with this event. If
    * <code>isTable()</code> returns true, this method will return null.
    * 
    * @return The <code>List</code> that represents all of the methods
    *         available for post processing of raw model data.
    * @see #list
    * @see SearchDataEvent#getModelList()
    */
   public List getModelList() {
      return list;
   }

   /**
    * Returns the ID of the search this event belongs to.
    * 
    * @return The ID for this event.
    * @see #id
    * @see SearchDataEvent#getID()
    */
   public double getID() {
      return id;
   }

   /**
    * Returns the resultTitle, the text shown for this result in the results
    * panel, or null if none was set.
    * 
    * @return resultTitle.
    * @see #resultTitle
    * @see SearchDataEvent#getResultTitle()
    */
   public String getResultTitle() {
      return resultTitle;
   }
}
