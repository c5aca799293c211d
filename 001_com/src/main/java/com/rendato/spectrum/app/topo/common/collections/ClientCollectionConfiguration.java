/*
 * Wraps one topo client request under a data model name: the first constructor builds a hierarchy
 * update request (100) carrying the update, the second a collection fetch (200) naming the
 * collection, and the field the chosen constructor does not set stays null.
 */
package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.common.ClientConfiguration;

public class ClientCollectionConfiguration extends ClientConfiguration
{
   private static final long serialVersionUID = 1L;

   // requests sent by topo client
   public static final int UPDATE_HIER_REQ = 100;
   public static final int GET_COLLECTION_REQ = 200;
   
   private CollectionHierarchyUpdate update;
   private String collectionName;
   
   public ClientCollectionConfiguration(String dataModelName, CollectionHierarchyUpdate update)
   {   
      super(dataModelName);
      // request is inherited; the receiver reads it to pick which getter holds the payload.
      request = UPDATE_HIER_REQ;
      this.update = update;
   }
  
   public ClientCollectionConfiguration(String dataModelName, String collectionName)
   {   
      super(dataModelName);
      request = GET_COLLECTION_REQ;
      this.collectionName = collectionName;
   }  
 
    public String getCollectionName()
   {
      return collectionName;
   }
     
    public CollectionHierarchyUpdate getUpdate()
   {
      return update;
   }
}
