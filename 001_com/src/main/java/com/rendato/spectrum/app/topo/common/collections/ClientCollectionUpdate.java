/*
 * Gathers pending collection changes for the client: new and removed collections, per-attribute
 * changes, member additions and removals kept in separate static and dynamic maps keyed by
 * collection name, and folder hierarchy edits passed on to a CollectionHierarchyUpdate. Matching
 * add and remove calls on the same member cancel each other, so only the net change is kept.
 * Custom writeObject and readObject send the lists as objects but the member maps as raw model
 * handle longs, and the two must keep the same order. clear() empties everything and sets status
 * 2, and empty() reports whether anything is left to send.
 */
package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientCollectionUpdate extends ClientDataUpdate
{
   private static final long serialVersionUID = 2L;
   /**
    * Passed to the superclass as the data model name of every update built by the public
    * constructor.
    */
   public static final String COLL_DATA_MODEL_NAME = "com.rendato.topo.FrontEndCollectionDataModel";

   /**
    * One attribute change: the collection name, the attribute id and the new value chosen by
    * addCollectionChange.
    */
   public static class CollectionChange implements Serializable
   {
      private static final long serialVersionUID = 1L;
      public String name;
      public Object value;
      public int attrID;

      public String toString()
      {
         return name + ", " + attrID + ", " + value;
      }
   }
   
   private ArrayList<CustomCollection> newCollections = new ArrayList<CustomCollection>();
   private ArrayList<CustomCollection> remCollections = new ArrayList<CustomCollection>();

   /**
    * Kept in call order; the same collection and attribute may appear more than once.
    */
   private ArrayList<CollectionChange> collectionChanges = new ArrayList<CollectionChange>();

   /**
    * Maps collection name to the handles to add or remove; a name only stays as a key while its
    * set is non-empty, because the helpers below drop emptied sets.
    */
   private HashMap<String, HashSet<CsModelHandle>> newStaticMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
   private HashMap<String, HashSet<CsModelHandle>> remStaticMembersMap = new HashMap<String, HashSet<CsModelHandle>>();

   private HashMap<String, HashSet<CsModelHandle>> newDynamicMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
   private HashMap<String, HashSet<CsModelHandle>> remDynamicMembersMap = new HashMap<String, HashSet<CsModelHandle>>();

   private CollectionHierarchyUpdate hierarchyUpdate = new CollectionHierarchyUpdate();

   public ClientCollectionUpdate()
   {
      super(COLL_DATA_MODEL_NAME);
   }

   /**
    * Used by clone(): the lists and maps are new containers, but the HashSets inside the maps are
    * the same objects as in other, so member changes made through either object show in both.
    */
   private ClientCollectionUpdate(ClientCollectionUpdate other)
   {
      super(other);
      newCollections = new ArrayList<CustomCollection>(other.newCollections);
      remCollections = new ArrayList<CustomCollection>(other.remCollections);
      collectionChanges = new ArrayList<CollectionChange>(other.collectionChanges);
      newStaticMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
      newStaticMembersMap.putAll(other.newStaticMembersMap);
      remStaticMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
      remStaticMembersMap.putAll(other.remStaticMembersMap);
      newDynamicMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
      newDynamicMembersMap.putAll(other.newDynamicMembersMap);
      remDynamicMembersMap = new HashMap<String, HashSet<CsModelHandle>>();
      remDynamicMembersMap.putAll(other.remDynamicMembersMap);
      hierarchyUpdate = (CollectionHierarchyUpdate)other.hierarchyUpdate.clone();
   }

   /**
    * Wire format: entry count, then for each entry the name as UTF, the set size and one long per
    * handle. Only the numeric handle is written, so readMemberMap rebuilds each CsModelHandle from
    * that long.
    */
   private void writeMemberMap(ObjectOutputStream out, Map<String, HashSet<CsModelHandle>> map) throws IOException
   {
      out.writeInt(map.size());
      Iterator<Map.Entry<String, HashSet<CsModelHandle>>> iter = map.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry<String, HashSet<CsModelHandle>> e = iter.next();
         String name = e.getKey();
         HashSet<CsModelHandle> mhSet = e.getValue();
         out.writeUTF(name);
         out.writeInt(mhSet.size());
         Iterator<CsModelHandle> si = mhSet.iterator();
         while (si.hasNext())
         {
            CsModelHandle mh = si.next();
            out.writeLong(mh.getModelHandle());
         }
      }
   }
   
   /**
    * Each list is written as its size followed by its elements, and the four maps in the fixed
    * order new static, removed static, new dynamic, removed dynamic; readObject reads back in
    * exactly this order, so the two methods must change together.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeInt(newCollections.size());
      for (int i = 0; i < newCollections.size(); i++)
      {
         out.writeObject(newCollections.get(i));
      }

      out.writeInt(remCollections.size());
      for (int i = 0; i < remCollections.size(); i++)
      {
         out.writeObject(remCollections.get(i));
      }

      out.writeInt(collectionChanges.size());
      for (int i = 0; i < collectionChanges.size(); i++)
      {
         out.writeObject(collectionChanges.get(i));
      }

      writeMemberMap(out, newStaticMembersMap);
      writeMemberMap(out, remStaticMembersMap);
      writeMemberMap(out, newDynamicMembersMap);
      writeMemberMap(out, remDynamicMembersMap);
      out.writeObject(hierarchyUpdate);
   }

   private HashMap<String, HashSet<CsModelHandle>> readMemberMap(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      int size = in.readInt();
      // The count read from the stream sizes the map up front.
      HashMap<String, HashSet<CsModelHandle>> map = new HashMap<String, HashSet<CsModelHandle>>(size);
      for (int i = 0; i < size; i++)
      {
         String name = in.readUTF();
         int n = in.readInt();
         HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>(n);
         for (int j = 0; j < n; j++)
         {
            mhSet.add(new CsModelHandle(in.readLong()));
         }
         map.put(name, mhSet);
      }
      return map;
   }

   /**
    * Rebuilds every field from the stream rather than keeping the initialised defaults, in the
    * same order writeObject used.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      int size = in.readInt();
      newCollections = new ArrayList<CustomCollection>(size);
      for (int i = 0; i < size; i++)
      {
         newCollections.add((CustomCollection)in.readObject());
      }

      size = in.readInt();
      remCollections = new ArrayList<CustomCollection>(size);
      for (int i = 0; i < size; i++)
      {
         remCollections.add((CustomCollection)in.readObject());
      }

      size = in.readInt();
      collectionChanges = new ArrayList<CollectionChange>(size);
      for (int i = 0; i < size; i++)
      {
         collectionChanges.add((CollectionChange)in.readObject());
      }

      newStaticMembersMap = readMemberMap(in);
      remStaticMembersMap = readMemberMap(in);
      newDynamicMembersMap = readMemberMap(in);
      remDynamicMembersMap = readMemberMap(in);
      hierarchyUpdate = (CollectionHierarchyUpdate)in.readObject();
   }

   public Object clone()
   {
      return new ClientCollectionUpdate(this);
   }

   public void addNewCollection(CustomCollection c)
   {
      newCollections.add(c);
   }

   /**
    * Besides being listed as removed, a collection added earlier in the same update is dropped
    * from the new list (first equal entry only), so the client is not told to create it. For
    * example, adding A then removing A leaves new = [] and removed = [A].
    */
   public void addRemovedCollection(CustomCollection c)
   {
      remCollections.add(c);
      newCollections.remove(c);
   }

   /**
    * The value is read from the collection when the change is recorded, so later edits to c are
    * not reflected; an attribute id matched by no branch still adds a change, with a null value.
    */
   public void addCollectionChange(CustomCollection c, int attrID)
   {
      CollectionChange ch = new CollectionChange();
      ch.name = c.getName();
      ch.attrID = attrID;

      // attribute ids of the collection model, each mapped to the changed value
      if (attrID == CustomCollection.DESCRIPTION)
       ch.value = c.getDescription();
      else if (attrID == AttributeID.SECURITY_STRING)
         ch.value = c.getSecurityString();
      else if (attrID == CustomCollection.SEARCH_XML)
         ch.value = c.getSearchCriteriaXML();
      else if (attrID == CustomCollection.DUP_MODEL_HANDLES)
         ch.value = c.getDuplicateMHs();
      else if (attrID == CustomCollection.UPDATE_PERIOD)
         ch.value = new Integer(c.getUpdatePeriod());
      else if (attrID == CustomCollection.HOME_MODEL)
         ch.value = c.getHome();
      
      collectionChanges.add(ch);
   }

   /**
    * Net-change rule: if mh is pending removal from this collection it is taken out of that set,
    * and the set's key is dropped once empty; mh is then added to the add set, creating it on
    * first use. For example, remove then add mh to A leaves remMap without A and addMap A = {mh}.
    */
   private void addNewMember(
      CustomCollection c, 
      CsModelHandle mh, 
      Map<String, HashSet<CsModelHandle>> remMap, 
      Map<String, HashSet<CsModelHandle>> addMap)
   {
      // if adding member to collection that was previously removed (and not
      // yet pushed to client) then remove previous entry in removedMembersMap
      HashSet<CsModelHandle> s = remMap.get(c.getName());
      if (s != null)
      {
         s.remove(mh);
         if (s.size() == 0) remMap.remove(c.getName());
      }

      s = addMap.get(c.getName());
      if (s == null)
      {
         // No HashSet for this collection, so create one and add to Map.
         s = new HashSet<CsModelHandle>();
         addMap.put(c.getName(), s);
      }

      s.add(mh);
   }
   
   /**
    * Static or dynamic is decided by asking the collection about mh at the time of the call.
    */
   public void addNewMember(CustomCollection c, CsModelHandle mh)
   {
      if (c.isStaticMember(mh))
      {
         addNewMember(c, mh, remStaticMembersMap, newStaticMembersMap);
      }
      else
      {
         addNewMember(c, mh, remDynamicMembersMap, newDynamicMembersMap);
      }
   }

   /**
    * Mirror of the private addNewMember: a pending addition of mh is cancelled first, then mh is
    * recorded as removed.
    */
   private void addRemovedMember(
      CustomCollection c, 
      CsModelHandle mh, 
      Map<String, HashSet<CsModelHandle>> remMap, 
      Map<String, HashSet<CsModelHandle>> addMap)
   {
      // if removing member from collection that was previously added (and not
      // yet pushed to client) then remove previous entry in addedMembersMap
      HashSet<CsModelHandle> s = addMap.get(c.getName());
      if (s != null)
      {
         s.remove(mh);
         if (s.size() == 0) addMap.remove(c.getName());
      }

      s = remMap.get(c.getName());
      if (s == null)
      {
         // No HashSet for this collection, so create one and add to Map.
         s = new HashSet<CsModelHandle>();
         remMap.put(c.getName(), s);
      }

      s.add(mh);
   }

   /**
    * The caller supplies wasStatic instead of the collection being queried, so the right pair of
    * maps is used.
    */
   public void addRemovedMember(CustomCollection c, CsModelHandle mh, boolean wasStatic)
   {
      if (wasStatic)
      {
         addRemovedMember(c, mh, remStaticMembersMap, newStaticMembersMap);
      }
      else
      {
         addRemovedMember(c, mh, remDynamicMembersMap, newDynamicMembersMap);
      }
   }

   /**
    * This and the following hierarchy methods only forward to hierarchyUpdate, which holds the
    * folder and collection tree changes.
    */
   public void addHierarchyCollection(String name, String folderID)
   {
      hierarchyUpdate.addHierarchyCollection(name, folderID);
   }

   public void removeHierarchyCollection(String name, String folderID)
   {
      hierarchyUpdate.removeHierarchyCollection(name, folderID);
   }

   public void addFolder(String parent, String folder, String name)
   {
      hierarchyUpdate.addFolder(parent, folder, name);
   }
   
   public void removeFolder(String parent, String folder)
   {
      hierarchyUpdate.removeFolder(parent, folder);
   }
   
   public void renameFolder(String folder, String newName)
   {
      hierarchyUpdate.renameFolder(folder, newName);
   }
   
   public void setHierarchyRoot(String hierarchyRoot)
   {
      hierarchyUpdate.setHierarchyRoot(hierarchyRoot);
   }

   public void setError(String error)
   {
      hierarchyUpdate.setError(error);
   }
   
   public String getError()
   {
      return hierarchyUpdate.getError();
   }
   
   /**
    * These getters return the live lists and maps, not copies, so changes made through them alter
    * this update.
    */
   public List<CustomCollection> getNewCollectionList()
   {
      return newCollections;
   }

   public List<CustomCollection> getRemovedCollectionList()
   {
      return remCollections;
   }

   public List<CollectionChange> getChangedCollectionList()
   {
      return collectionChanges;
   }

   public Map<String, HashSet<CsModelHandle>> getNewStaticMembersMap()
   {
      return newStaticMembersMap;
   }

   public Map<String, HashSet<CsModelHandle>> getRemovedStaticMembersMap()
   {
      return remStaticMembersMap;
   }

   public Map<String, HashSet<CsModelHandle>> getNewDynamicMembersMap()
   {
      return newDynamicMembersMap;
   }

   public Map<String, HashSet<CsModelHandle>> getRemovedDynamicMembersMap()
   {
      return remDynamicMembersMap;
   }

   public CollectionHierarchyUpdate getHierarchyUpdate()
   {
      return hierarchyUpdate;
   }
   
   /**
    * Status 2 is the value toString labels UPDATE, so a cleared object is reported as an update,
    * not initial data.
    */
   public void clear()
   {
      setStatus(2);
      newCollections.clear();
      remCollections.clear();
      collectionChanges.clear();
      newStaticMembersMap.clear();
      remStaticMembersMap.clear();
      newDynamicMembersMap.clear();
      remDynamicMembersMap.clear();
      hierarchyUpdate.clear();
   }

   // Test if the update contains no displayable changes for the client
   public boolean empty()
   {
      // Size checks on the maps are enough because the member helpers never leave a key with an
      // empty set, so any key means at least one pending member change.
      return (
         newCollections.size() == 0 &&
         remCollections.size() == 0 &&
         collectionChanges.size() == 0 &&
         newStaticMembersMap.size() == 0 &&
         remStaticMembersMap.size() == 0 &&
         newDynamicMembersMap.size() == 0 &&
         remDynamicMembersMap.size() == 0 &&
         hierarchyUpdate.empty());
   }

   public void setInitHierarchy(boolean init)
   {
      hierarchyUpdate.setInitHierarchy(init);
   }
   
   /**
    * Reports the init flag held by hierarchyUpdate, set through setInitHierarchy.
    */
   public boolean initHierarcy()
   {
      return hierarchyUpdate.initHierarchy();
   }
   
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      // Status 1 is labelled INITIAL_DATA, 2 UPDATE, and any other value is printed as its number.
      buf.append("Client Collection Update: " +
         ((status == 1) ? "INITIAL_DATA" : (status == 2) ? "UPDATE" : Integer.toString(status)) +
         "\nNew collections\n");
      Iterator iter = newCollections.iterator();
      while (iter.hasNext())
      {
         buf.append(iter.next() + "\n");
      }

      buf.append("Removed collections:\n");
      iter = remCollections.iterator();
      while (iter.hasNext())
      {
         buf.append(iter.next() + "\n");
      }

      buf.append("Collection changes:\n");
      iter = collectionChanges.iterator();
      while (iter.hasNext())
      {
         buf.append(iter.next() + "\n");
      }

      buf.append("New Static Members:\n");
      // Each map line shows the collection name followed by its handle set, using the set's own
      // toString.
      iter = newStaticMembersMap.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry e = (Map.Entry)iter.next();
         buf.append(e.getKey() + ": " + e.getValue() + "\n");
      }

      buf.append("Removed Static Members:\n");
      iter = remStaticMembersMap.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry e = (Map.Entry)iter.next();
         buf.append(e.getKey() + ": " + e.getValue() + "\n");
      }

      buf.append("New Dynamic Members:\n");
      iter = newDynamicMembersMap.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry e = (Map.Entry)iter.next();
         buf.append(e.getKey() + ": " + e.getValue() + "\n");
      }

      buf.append("Removed Dynamic Members:\n");
      iter = remDynamicMembersMap.entrySet().iterator();
      while (iter.hasNext())
      {
         Map.Entry e = (Map.Entry)iter.next();
         buf.append(e.getKey() + ": " + e.getValue() + "\n");
      }

      // The hierarchy part comes last, formatted by CollectionHierarchyUpdate itself.
      buf.append(hierarchyUpdate.toString());
      
      return buf.toString();
   }
}
