/*
 * Keeps a client-side copy of custom collections, their members and their folder hierarchy in step
 * with the server, and sends the user's changes back to it. Server state arrives as
 * ClientCollectionUpdate objects, either from the update poller or from a one-off HTTP fetch for a
 * named user or group. dataUpdated applies these to the inherited collection map and fires events.
 * Create, duplicate, destroy, add and remove run repository calls on pool threads and hand their
 * results to the Swing event thread, where the collection is looked up again by name. Hierarchy
 * edits are packed into CollectionHierarchyUpdate objects, queued on one static job queue, and
 * come back into the local state through dataUpdated.
 */
package com.rendato.spectrum.app.topo.client.collections;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionConfiguration;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.collections.DefaultCollectionManager;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.JobQueue;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Runs in one of two modes chosen by the context ID. With no user name it tracks the current
 * client's collections through the poller. With a name it loads a given user's or group's
 * collections once over HTTP.
 */
public class ClientCollectionManager extends DefaultCollectionManager 
   implements ClientUpdateListener
{
   
   
   /**
    * Joins and splits the context ID into prefix, user flag and name. split treats it as a regular
    * expression, in which '@' is literal.
    */
   private static final String SEPARATOR = "@";
   
   /**
    * Set only in start when no user name was parsed, and stop unregisters from it only in that
    * case.
    */
   private ClientUpdatePoller clientUpdatePoller;

   private UserSecurityManager userSec;

   private RelationRepository relationRep;
   private ModelRepository modelRep;
   
   /**
    * Creates the duplicate models of a new collection on a pool thread. Its results meet the
    * caller in createCollection through a handshake on this object's monitor.
    */
   private class CreateThread implements ThreadTask 
   {
      /**
       * Filled by the worker only when createCollection has not yet claimed the results; read by
       * createCollection under the same lock.
       */
      ModelActionResults results;
      List modelCreateRequestList;
      CustomCollection newCollection;
      String searchXML;
      Component parent;
      ProgressDialog pd;
      /**
       * Set by createCollection when it reaches the lock first, which tells the worker to post
       * handleCreateResults to the event thread itself.
       */
      boolean handleResults = false;
      
      CreateThread(List modelCreateRequestList, 
                   String searchXML,
                   Component parent,
                   CustomCollection newCollection, 
                   ProgressDialog pd)
      {
         this.searchXML = searchXML;
         this.modelCreateRequestList = modelCreateRequestList;
         this.parent = parent;
         this.newCollection = newCollection;
         this.pd = pd;
      }
      
      private void showExistsMessage(final CustomCollection c)
      {
         // the message depends on whether the user may see the existing
         // collection's model
         SwingUtilities.invokeLater(new Runnable() 
         {
            public void run()
            {
               String tag = userSec.hasPrivilege("topo",
                                                 "model", 
                                                 c.getSecurityString()) ?
                  "alreadyExists" : "alreadyExistsNoPriv";
               WindowUtils.showMessageDialog(parent,
                                             ResourceManager.formatString(
                                                ClientCollectionManager.class,
                                                tag,
                                                new Object [] 
                                             {c.getName()}), ActionUtils.CREATE_ERR_TITLE, JOptionPane.ERROR_MESSAGE);
            }
         });   
      }
      
      /**
       * Asks the server rather than the local map for a collection with the new name, and tells
       * the user if one is found. A true result means creation must stop.
       */
      private boolean collectionExists()
      {
         boolean result = false;
         CustomCollection c =
            getCollectionRemote(newCollection.getName());
         if (c != null) {
            result = true;
            showExistsMessage(c);
         }
         return result;
      }
      
      
      public void performTask()
      {
         // the collection may already exist on the server
         if (collectionExists()) {
            // Stops the dialog without setting results, so the handshake in createCollection finds
            // nothing to handle and no later handling is posted.
            pd.stop();
            return;
         }
          
         ModelActionResults r = 
            modelRep.createModels(modelCreateRequestList,
                                  userSec,
                                  "topo",
                                  "manage-collections");           
         // Whichever side takes this lock second handles the results. If createCollection already
         // set handleResults, the worker posts the handling to the event thread; otherwise it
         // leaves r in results for the caller. pd.stop runs on both paths so the dialog always
         // closes.
         synchronized (this) {
            if (handleResults) {
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     handleCreateResults(newCollection,
                                         r,
                                         searchXML,
                                         parent);
                  }
               });
               pd.stop();
            } else {
               results = r;
               pd.stop();
            }
         }
      }      
      
      public String getName()
      {
         return "ClientCollectionManager.CreateThread";
      }
   }

   /**
    * Defaults to a user; only an ID with at least three '@'-separated parts changes it.
    */
   private boolean isUser = true;
   /**
    * Null selects the poller mode in start; otherwise it names the user or group whose collections
    * are fetched.
    */
   private String userName;
   
   /**
    * Shared by every instance and guarded by the class monitor. It is created on the first
    * sendUpdate and discarded by any instance's stop.
    */
   private static JobQueue configUpdateQueue;

   static 
   {
      DebugLog.addModule("CollectionManager",
                         "CollMan",
                         "Collection Manager",
                         false);

   }  

   /**
    * Builds the ID the constructor parses back. For example, ("bob", true) gives
    * "com.rendato.topo.CollectionManager@true@bob".
    */
   public static String generateContextName(String userName, boolean isUser)
   {
      return "com.rendato.topo.CollectionManager" + SEPARATOR +
         isUser + SEPARATOR + userName;
   }
   
   /**
    * Example: "com.rendato.topo.CollectionManager@false@ops" splits into three parts, giving
    * isUser false and userName "ops". An ID with fewer than three parts leaves userName null,
    * which selects the poller mode.
    */
   public ClientCollectionManager(ApplicationContext context, String id)
      throws ContextException
   {
      super(context, id);
      String [] parts = id.split(SEPARATOR, -1); // -1 keeps trailing empty strings
      int partCount = parts.length;
      if (partCount > 2) {
         isUser = parts[1].equals("true");
         userName = parts[2];
      }
   }

   
   
   /**
    * Looks up the security manager and both repositories before loading collections, because
    * dataUpdated and every later action use them.
    */
   public void start(final ApplicationContext context)
      throws ContextException
   {
      super.start(context);
      userSec = (UserSecurityManager)ContextFactory.getContextObject(
         "com.rendato.UserSecurityManager", "global", context);

      relationRep =
         (RelationRepository)ContextFactory.getContextObject(
            "com.rendato.topo.RelationRepository",
            "global",
            context);
      modelRep =
         (ModelRepository)ContextFactory.getContextObject(
            "com.rendato.topo.ModelRepository",
            "global",
            context);
      if (userName == null) { // this could be inside user management
         clientUpdatePoller = (ClientUpdatePoller)ContextFactory.getContextObject(
                                      "com.rendato.client.ClientUpdatePoller",
                                      "global",
                                      context);

         ClientConfiguration config = 
            new ClientConfiguration("com.rendato.topo.FrontEndCollectionDataModel");
         // addDataListenerAndWait registers this listener and returns the first update, which is
         // applied at once. An IOException only prints a stack trace and leaves the collections
         // unloaded.
         try {
            ClientCollectionUpdate update = (ClientCollectionUpdate)
               clientUpdatePoller.addDataListenerAndWait(this,
                                                         config,
                                                         true);
            if (update != null) {
               dataUpdated(update);
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else { // collections of a given user or group
         try {
            String url = "topo/getCollections?";
            if (isUser) {
               url += "user.name=";
            } else {
               url += "group.name=";
            }
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of each quote is not doubled again. Example: O"Neil becomes O\"Neil, which
            // URL-encodes to O%5C%22Neil.
            String name = userName.replaceAll("\\\\", "\\\\\\\\");
            name = name.replaceAll("\"", "\\\\\"");
            try {
               // If encoding fails, the escaped but unencoded name is used.
               name = URLEncoder.encode(name, "UTF-8");
            } catch (Throwable e) {
            }
            url += name;
            ClientCollectionUpdate update = (ClientCollectionUpdate)
               HttpUtils.getObject(url, 
                                   null, 
                                   true);
            if (update != null) {
               dataUpdated(update);
            }  
         } catch (Throwable e) {
            if (minDebugOn()) {
               log("Error getting collections: " + e);
            }
         }
      }
   }

   /**
    * Stopping the static queue affects every instance; the next sendUpdate from any instance
    * creates a fresh one.
    */
   public void stop()
   {
      super.stop();
      synchronized (ClientCollectionManager.class) {
         if (configUpdateQueue != null) {
            configUpdateQueue.stop();
            configUpdateQueue = null;
         }
      }
      // Only the poller mode registered a listener, so only it removes one.
      if ((clientUpdatePoller != null) && (userName == null)) { 
         clientUpdatePoller.removeDataListener(this,
                                               "com.rendato.topo.FrontEndCollectionDataModel");
      }
   }

   /**
    * Sends a configuration naming one collection and waits for the reply. The first entry of the
    * reply's new-collection list is the answer. A null reply, an empty list or an IOException each
    * give null.
    */
   private CustomCollection getCollectionRemote(String name)
   {
      CustomCollection c = null;
      ClientCollectionConfiguration config =
         new ClientCollectionConfiguration(
            "com.rendato.topo.FrontEndCollectionDataModel",
            name);
      try {
         ClientCollectionUpdate rsp = (ClientCollectionUpdate)
            clientUpdatePoller.updateConfigurationAndWait(config, true);
         List list = (rsp != null) ? rsp.getNewCollectionList() : Collections.emptyList();
         if (list.size() > 0) {
            c = (CustomCollection)list.get(0);
         }
      } catch (IOException e) { 
      }
      return c;
   }
   
   /**
    * Takes a map from collection name to a set of member handles, and skips names that have no
    * local collection. Handles the collection rejects are removed from the caller's set itself. As
    * a result the event lists only the handles actually added, and no event fires when none were.
    */
   private void addMembers(Map map, boolean isStatic)
   {
      Iterator iter = map.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry e = (Map.Entry)iter.next();
         String name = (String)e.getKey();
         CustomCollection c = getCollection(name);
         if (c != null) {
            Set mhSet = (Set)e.getValue();
            Iterator si = mhSet.iterator();
            while (si.hasNext()) {
               CsModelHandle mh = (CsModelHandle)si.next();
               if (!c.addMember(mh, isStatic)) {
                  si.remove(); 
               }
            }
            if (mhSet.size() > 0) {
               CsModelHandle [] ma = new CsModelHandle[mhSet.size()];
               fireMembersAdded(c, (CsModelHandle [])mhSet.toArray(ma));
            }
         }
      }
   }
   
   
   /**
    * Fires one removal event for the whole batch, with a parallel wasStatic array holding the same
    * flag for every handle. An empty batch fires nothing.
    */
   private void notifyMembersRemoved(CustomCollection c, Collection mhs, 
                                     boolean isStatic) 
   {
      if (mhs.size() > 0) {
         CsModelHandle [] ma = new CsModelHandle[mhs.size()];
         boolean [] wasStatic = new boolean[mhs.size()];
         Arrays.fill(wasStatic, isStatic);
         fireMembersRemoved(c, (CsModelHandle [])mhs.toArray(ma),
                            wasStatic);
      }
   }     
   
   /**
    * Mirrors addMembers. Handles that removeMember rejects are dropped from the caller's set
    * before notifyMembersRemoved, which fires nothing if the set ends up empty.
    */
   private void removeMembers(Map map, boolean isStatic)
   {
      Iterator iter = map.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry e = (Map.Entry)iter.next();
         String name = (String)e.getKey();
         CustomCollection c = getCollection(name);
         if (c != null) {
            Set mhSet = (Set)e.getValue();
            Iterator si = mhSet.iterator();
            while (si.hasNext()) {
               CsModelHandle mh = (CsModelHandle)si.next();
               if (!c.removeMember(mh, isStatic)) {
                  si.remove();
               }
            }
            notifyMembersRemoved(c, mhSet, isStatic);
         }
      }
   }

   /**
    * Applies one server update in a fixed order: reconcile on an initial update, drop removed
    * collections, add new collections or merge their members, apply attribute changes, add and
    * then remove static and dynamic members, and finally update the hierarchy. It is called from
    * start, as the poller's listener and from ConfigUpdateTask.
    */
   public void dataUpdated(ClientDataUpdate clientUpdate) 
   {
      ClientCollectionUpdate update = (ClientCollectionUpdate)clientUpdate;
      if (minDebugOn()) {
         log("IN ClientCollectionManager.dataUpdated: " + update);
      }
      List newList = update.getNewCollectionList();
      // Status 1 carries the full state. Any local collection or member absent from it is deleted
      // before the lists below are applied.
      if (update.getStatus() == 1) { // initial update
         //
         // make sure all other collections are removed
         //
         if (minDebugOn()) {
            log("Verifying collections on INITIAL update");
         }
         // Keyed by the collections themselves, so matching a local collection to its incoming
         // copy depends on CustomCollection's equals and hashCode.
         Map<CustomCollection, CustomCollection> newMap = new HashMap<CustomCollection, CustomCollection>(newList.size());
         for (int i=0; i < newList.size(); i++) {
            CustomCollection c = 
               (CustomCollection)newList.get(i);
            newMap.put(c, c);
         }
         CustomCollection [] ca = null;
         // Snapshot of the local collections taken under the shared lock, so removeCollection
         // inside the loop does not change what is being iterated.
         synchronized (lock) {
            ca = new CustomCollection[collectionMap.size()];
            ca = (CustomCollection [])collectionMap.values().toArray(ca);
         }
         // Reused for each collection and cleared before use, so each removal event carries only
         // that collection's members.
         List<CsModelHandle> remDynamList = new ArrayList<CsModelHandle>();
         List<CsModelHandle> remStaticList = new ArrayList<CsModelHandle>();
         for (int i=0; i < ca.length; i++) {
            CustomCollection newColl = newMap.get(ca[i]);
            if (newColl == null) {
               if (minDebugOn()) {
                  log("Collection " + ca[i].getName() + " not in new " +
                      "collection list - removing.");
               }
               removeCollection(ca[i]);
            } else {
               // verify members
               CsModelHandle [] ma = newColl.getMembers();
               Set<CsModelHandle> newMembers = new HashSet<CsModelHandle>(ma.length);
               for (int j=0; j < ma.length; j++) {
                  newMembers.add(ma[j]);
               }
               remDynamList.clear();
               remStaticList.clear();
               ma = ca[i].getMembers();
               for (int j=0; j < ma.length; j++) {
                  if (!newMembers.contains(ma[j])) {
                     // The static flag is read before removal so the event reports the kind of
                     // membership that was dropped.
                     boolean isStatic = ca[i].isStaticMember(ma[j]);
                     ca[i].removeMember(ma[j], isStatic);
                     if (minDebugOn()) {
                        log((isStatic ? "Static" : "Dynamic") + " member " +
                            ma[j] + " not in new member list for collection " +
                            ca[i].getName() + " - removing.");
                     }
                     if (isStatic) {
                        remStaticList.add(ma[j]);
                     } else {
                        remDynamList.add(ma[j]);
                     }
                  }
               }
               // Two events per collection, one for each membership kind, because
               // notifyMembersRemoved applies a single flag to its whole batch.
               notifyMembersRemoved(ca[i], remDynamList, false);
               notifyMembersRemoved(ca[i], remStaticList, true);
            }
         }
      } 
      List removedList = update.getRemovedCollectionList();
      for (int i=0; i < removedList.size(); i++) {
         removeCollection((CustomCollection)removedList.get(i));
      }
      for (int i=0; i < newList.size(); i++) {
         CustomCollection c = (CustomCollection)newList.get(i);         
         // An unknown name is added whole; a known one only gains members.
         CustomCollection existing = getCollection(c.getName());
         if (existing == null) {
            addCollection(c);
         } else {
            // add the dynamic and the static members of an existing
            // collection separately
            HashMap map = new HashMap(1);
            // Example: members {A, B, C} with static {B} give dynamic {A, C}, added with false,
            // and {B}, added with true. addMembers then filters out any handle the collection
            // rejects.
            HashSet allSet = new HashSet(Arrays.asList(c.getMembers()));
            HashSet staticSet = new HashSet(Arrays.asList(c.getStaticMembers()));
            allSet.removeAll(staticSet);
            map.put(c.getName(), allSet);
            addMembers(map, false);
            map.clear();
            map.put(c.getName(), staticSet);
            addMembers(map, true);
         }
      }

      List changedList = update.getChangedCollectionList();
      for (int i=0; i < changedList.size(); i++) {
         ClientCollectionUpdate.CollectionChange change = (ClientCollectionUpdate.CollectionChange)changedList.get(i);
         collectionAttributeChanged(change.name,
                                    change.attrID, 
                                    change.value);
      }
      // Additions run before removals, so a handle named in both an added and a removed map of one
      // update ends with the removal applied last.
      addMembers(update.getNewStaticMembersMap(), true);
      addMembers(update.getNewDynamicMembersMap(), false);
      removeMembers(update.getRemovedStaticMembersMap(), true);
      removeMembers(update.getRemovedDynamicMembersMap(), false);
      
      // Hierarchy changes come last, after every collection they may refer to has been added.
      updateHierarchy(update.getHierarchyUpdate());
      
      if (minDebugOn()) {
         log("AFTER update: \n" + this);
      }
      
   }

/**
 * Stores the root string sent by the server, then either rebuilds the folder tree from it or
 * replays the incremental folder and collection changes. Folder removals precede additions and
 * renames, and hierarchy collections are removed before they are added. The return value is null
 * in every case.
 */
public String updateHierarchy(CollectionHierarchyUpdate update)
{
   hierarchyStr = update.getHierarchyRoot();
   if (update.initHierarchy()) {
      initializeHierarchy();
   } else {
      foldersRemoved(update.getRemFolders());
      foldersAdded(update.getNewFolders());
      foldersRenamed(update.getRenamedFolders());
      hierarchyCollectionsRemoved(update.getRemHierarchyCollections());
      hierarchyCollectionsAdded(update.getNewHierarchyCollections());
   }

   return null;
}
   
   /**
    * Error reports from the poller are ignored, and the collection state is left as it was.
    */
   public void dataError(String errorStatus) 
   {
   }
   
   /**
    * Runs on the event thread after createAssociations. The collection is looked up again by name
    * because it may have been removed since the request was queued; if it has, the results are
    * dropped. The right-hand handle of each succeeded association is the member. It is added as
    * static, and only handles the collection accepts go into the added event.
    */
   private void handleAddResults(AssociationActionResult results,
                                 List assocList,
                                 String name,
                                 Component parent)
   {
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      // Given the create error title and message for failures, and returns the associations
      // treated as succeeded.
      List succeededList = ActionUtils.parseAssociationActionResult(
         results, 
         assocList, 
         ResourceManager.getString(ClientCollectionManager.class, 
                                   "createErrTitle", null), 
         ResourceManager.formatString(ClientCollectionManager.class, 
                                      "createErr", 
                                      new Object [] {c.getName()}, null),
         parent);
      if (succeededList.size() > 0) {
         ArrayList addedList = new ArrayList(succeededList.size());
         for (int i=0; i < succeededList.size(); i++) {
            Association a = (Association)succeededList.get(i);
            if (c.addMember(a.getRightMH(), true)) {
               addedList.add(a.getRightMH()); 
            }
         }
         if (addedList.size() > 0) {
            CsModelHandle [] ma = new CsModelHandle[addedList.size()];
            fireMembersAdded(c, (CsModelHandle [])addedList.toArray(ma));
         }
      }       
   }

   /**
    * Handles members whose model domain has no duplicate of the collection yet. It reads each
    * model's name, lists it with its landscape and asks the user whether to create the collection
    * in those domains. On yes it duplicates the collection into each distinct domain, then adds an
    * association for every handle that now has a duplicate. assocList is extended in place for
    * addToCollection.
    */
   private void handleNoDups(CustomCollection c,
                             List noDupList,
                             List assocList,
                             Component parent)
   {
         Model [] m = modelRep.getModels(noDupList,
                                         new int [] {AttributeID.MODEL_NAME},
                                         (ModelListener)null);
         Object [] messageList = new Object[m.length];
         for (int i=0; i < m.length; i++) {
            // Index 0 is MODEL_NAME, the only attribute requested. A missing name is shown as
            // Unknown.
            String mn = (String)m[i].getAt(0);
            if (mn == null) {
               mn = "Unknown";
            }
            messageList[i] = mn + " in " +
               ActionUtils.getLandscapeName(m[i].getMH());
         }
         JScrollPane jcp = ActionUtils.createMessageScrollPane(messageList);
         Object [] msgObjs = new Object [] {
            ResourceManager.formatString(ClientCollectionManager.class,
                                         "noDomainForAdd",
                                         new Object [] {c.getName()}, null),
            jcp,
            ResourceManager.getString(ClientCollectionManager.class, "prompt", null)
            
         };
         int n = WindowUtils.showOptionDialog(
            parent,
            msgObjs,
            ResourceManager.getString(ClientCollectionManager.class, 
                                      "createErrTitle", null),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            null,
            null);
         if (n == JOptionPane.YES_OPTION) {
            // The set removes repeated domains. For example, handles in domains 5, 5 and 7 give
            // two create requests, for 5 and 7.
            Set domainSet = new HashSet();
            for (int i=0; i < noDupList.size(); i++) {
               CsModelHandle mh = (CsModelHandle)noDupList.get(i);
               Long d = new Long(mh.getModelDomainID());
               domainSet.add(d);
            }
            ArrayList list = new ArrayList(domainSet);
            
            // Runs the creation on this thread and records the new duplicates on the registered
            // collection of this name before the lookup below.
            duplicateCollection(c.getName(),
                                ArrayUtils.asLongArray(list),
                                parent);   
            // Parallel to noDupList, with null where a handle still has no duplicate, for example
            // when creation in its domain failed. Such handles get no association.
            List dupList = c.getDupMHListForHandles(noDupList);
            for (int i=0; i < noDupList.size(); i++) {
               CsModelHandle mh = (CsModelHandle)noDupList.get(i);
               CsModelHandle dup = (CsModelHandle)dupList.get(i);
               if (dup != null) {
                  assocList.add(new Association(CustomCollection.STATIC_COLLECTS,
                                                       dup, mh));
               }
            }
         }
   }
   
   /**
    * Copies the caller's list so it is not changed, drops handles already in the collection, and
    * returns with no server call when none remain. Each remaining handle is paired with the
    * collection's duplicate in its domain as a STATIC_COLLECTS association from duplicate to
    * member. Handles without a duplicate go through handleNoDups. The associations are created on
    * a pool thread and the results are handled on the event thread.
    */
   public void addToCollection(final CustomCollection c, 
                               List mhList,
                               Component parent)
   {
      List newList = new ArrayList(mhList);
      mhList = newList;
      Iterator iter = mhList.iterator();
      while (iter.hasNext()) {
         CsModelHandle mh = (CsModelHandle)iter.next();
         if (c.containsMember(mh)) {
            iter.remove();
         }
      }
      if (mhList.size() == 0) {
         return;
      }
      List noDupList = new ArrayList();
      // Parallel to mhList: entry i is the duplicate for handle i, or null.
      List dupList = c.getDupMHListForHandles(mhList);
      final List assocList = new ArrayList(mhList.size());
      for (int i=0; i < mhList.size(); i++) {
         CsModelHandle mh = (CsModelHandle)mhList.get(i);
         CsModelHandle dup = (CsModelHandle)dupList.get(i);
         if (dup != null) {
            assocList.add(new Association(CustomCollection.STATIC_COLLECTS,
                                                 dup, mh));
         } else {
            noDupList.add(mh);
         }
      }
      if (noDupList.size() > 0) {
         handleNoDups(c, noDupList, assocList, parent);
      }
      // Only the name is captured, so handleAddResults works on whatever collection is registered
      // under it when the results arrive.
      final String collName = c.getName();
      ThreadPool.addToGlobalQueue(new ThreadTask() 
      {
         public void performTask()
         {
            final AssociationActionResult results = 
               relationRep.createAssociations(assocList,
                                              userSec,
                                              "topo",
                                              "manage-collections");
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  handleAddResults(results, assocList, collName, parent);
               }
            });
         }

         public String getName()
         {
            return "ClientCollectionManager.addToCollection"; 
         }

      });
   }
   
   
   /**
    * Counterpart of handleAddResults for destroyAssociations. It finds the collection again by
    * name and removes each succeeded right-hand handle as a static member. It then fires one event
    * with every wasStatic flag true, since only static members reach this path.
    */
   private void handleRemoveResults(AssociationActionResult results,
                                    List assocList,
                                    String name,
                                    Component parent)
   {
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      List succeededList = ActionUtils.parseAssociationActionResult(
         results, 
         assocList, 
         ResourceManager.getString(ClientCollectionManager.class, 
                                   "removeErrTitle", null), 
         ResourceManager.formatString(ClientCollectionManager.class, 
                                      "removeErr", 
                                      new Object [] {c.getName()}, null),
         parent);
      if (succeededList.size() > 0) {
         ArrayList removedList = new ArrayList(succeededList.size());
         for (int i=0; i < succeededList.size(); i++) {
            Association a = (Association)succeededList.get(i);
            if (c.removeMember(a.getRightMH(), true)) {
               removedList.add(a.getRightMH()); 
            }
         }      
         if (removedList.size() > 0) {
            CsModelHandle [] ma = new CsModelHandle[removedList.size()];
            boolean [] wasStatic = new boolean[removedList.size()];
            Arrays.fill(wasStatic, true);
            fireMembersRemoved(c, (CsModelHandle [])removedList.toArray(ma), wasStatic);
         }
      }
   }
   
   
   /**
    * Replaces the whole folder tree with one built from hierarchyStr, and passes both the tree and
    * the string to listeners.
    */
   private void initializeHierarchy()
   {
      if (minDebugOn()) {
         log("IN ClientCollectionManager.initializeHierarchy");
      }

      hierarchy = new CollectionFolder(hierarchyStr); 
      fireCollectionHierarchyChanged(hierarchy, hierarchyStr);
   }
   
   /**
    * Fires one added event for each collection and folder pair in the set, in the set's iteration
    * order.
    */
   private void hierarchyCollectionsAdded(Set collections)
   {
      Iterator it = collections.iterator();
      while (it.hasNext()) {
         CollectionHierarchyUpdate.HierarchyCollectionChange hcc = (CollectionHierarchyUpdate.HierarchyCollectionChange)it.next();
         if (minDebugOn()) {
            log("ClientCollectionManager adding hierarchy collection " +
                hcc.collection + " to folder " + hcc.folder);
         }
         fireHierarchyCollectionAdded(hcc.collection, hcc.folder);
      }
   }

   private void hierarchyCollectionsRemoved(Set collections)
   {
      Iterator it = collections.iterator();
      while (it.hasNext()) {
         CollectionHierarchyUpdate.HierarchyCollectionChange hcc = (CollectionHierarchyUpdate.HierarchyCollectionChange)it.next();
         if (minDebugOn()) {
            log("ClientCollectiomManager removing collection " +
                hcc.collection + " from folder " + hcc.folder);
         }
         fireHierarchyCollectionRemoved(hcc.collection, hcc.folder);
      }
   }
    
   /**
    * Each folder change carries the parent ID, the folder ID and the name. Listeners are told
    * about one folder at a time.
    */
   private void foldersAdded(Set folders)
   {
      Iterator it = folders.iterator();
      CollectionHierarchyUpdate.FolderChange fc;
      while (it.hasNext()) {
         fc = (CollectionHierarchyUpdate.FolderChange)it.next();
         if (minDebugOn()) {
            log("ClientCollectionManager adding folder " + fc.name + "@" +
                fc.folder + "  to parent folder = " + fc.parent);
         }
         fireFolderAdded(fc.parent, fc.folder, fc.name);
      }
   }
   
   private void foldersRemoved(Set folders)
   {
      Iterator it = folders.iterator();
      CollectionHierarchyUpdate.FolderChange fc;
      while (it.hasNext()) {
         fc = (CollectionHierarchyUpdate.FolderChange)it.next();
         if (minDebugOn()) {
            log("ClientCollectionManager removing folder " +
                fc.folder + " from parent folder = " + fc.parent);
         }
         fireFolderRemoved(fc.parent, fc.folder);
      }
   }
   
   /**
    * Uses only the folder ID and the new name of each change.
    */
   private void foldersRenamed(Set folders)
   {
      Iterator it = folders.iterator();
      CollectionHierarchyUpdate.FolderChange fc;
      while (it.hasNext()) {
         fc = (CollectionHierarchyUpdate.FolderChange)it.next();
         if (minDebugOn()) {
            log("ClientCollectionManager renaming folder " +
                fc.folder + " to " + fc.name);
         }
         fireFolderRenamed(fc.folder, fc.name);
      }
   }
   
   /**
    * Only static members can be removed here, because removal destroys the STATIC_COLLECTS
    * association between a member and its domain's duplicate. Dynamic members are taken out of a
    * copy of the list and named in an error dialog. Static members with no duplicate in their
    * domain get no association and stay as they are. The destroy runs on a pool thread, and the
    * results are handled on the event thread.
    */
   public void removeFromCollection(final CustomCollection c, 
                                    List mhList,
                                    Component parent)
   {
      List dynamicList = new ArrayList();
      List newList = new ArrayList(mhList);
      mhList = newList;
      Iterator iter = mhList.iterator();
      while (iter.hasNext()) {
         CsModelHandle mh = (CsModelHandle)iter.next();
         if (!c.isStaticMember(mh)) {
            // dynamic members can't be removed
            iter.remove();
            dynamicList.add(mh);
         }
      }
      if (dynamicList.size() > 0) {
         Model [] m = modelRep.getModels(dynamicList,
                                         new int [] {AttributeID.MODEL_NAME},
                                         (ModelListener)null);
         Object [] messageList = new Object[m.length];
         for (int i=0; i < m.length; i++) {
            String mn = (String)m[i].getAt(0);
            if (mn == null) {
               mn = "Unknown";
            }
            messageList[i] = mn; 
         }
         ActionUtils.showMessageListDialog(messageList,
                                  ResourceManager.getString(ClientCollectionManager.class,
                                  "removeErrTitle", null),
                                  ResourceManager.formatString(ClientCollectionManager.class,
                                  "dynamicErr", 
                                  new Object[] {c.getName()}, null),
                                  JOptionPane.ERROR_MESSAGE,
                                  parent);
      }
      List dupList = c.getDupMHListForHandles(mhList);
      final List assocList = new ArrayList(mhList.size());
      for (int i=0; i < mhList.size(); i++) {
         CsModelHandle mh = (CsModelHandle)mhList.get(i);
         CsModelHandle dup = (CsModelHandle)dupList.get(i);
         if (dup != null) {
            assocList.add(new Association(CustomCollection.STATIC_COLLECTS,
                                                 dup, mh));
         }
      }
      final String collName = c.getName();
      ThreadPool.addToGlobalQueue(new ThreadTask() 
      {
         public void performTask()
         {
            final AssociationActionResult results = 
               relationRep.destroyAssociations(assocList,
                                               userSec,
                                               "topo",
                                               "manage-collections");
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  handleRemoveResults(results, assocList, collName, parent);
               }
            });
         }

         public String getName()
         {
            return "ClientCollectionManager.removeFromCollection"; 
         }

      });
      
   }
   
   
   /**
    * Drops each destroyed duplicate handle from the collection. If no duplicate remains, the
    * collection is removed locally. Otherwise the new DUP_MODEL_HANDLES list is published as an
    * attribute change.
    */
   private void handleDestroyResults(ModelActionResults results,
                                     String name,
                                     Component parent)
   {
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      List succeededMHList = ActionUtils.parseDupDestroyResults(results,
                                                                name, 
                                                                parent);
      
      if (succeededMHList.size() > 0) {
         for (int i=0; i < succeededMHList.size(); i++) {
            CsModelHandle mh = (CsModelHandle)succeededMHList.get(i);
            c.removeDuplicateMH(mh);
         }
         // Read back after the removals, so the zero-length check sees only the duplicates that
         // remain.
         CsModelHandle [] mhs = c.getDuplicateMHs();
         if (mhs.length == 0) {
            removeCollection(c);
         } else {
            collectionAttributeChanged(c.getName(),
                           CustomCollection.DUP_MODEL_HANDLES,
                           mhs);
         }
      }  
   }

   
   /**
    * Destroys the collection's duplicate models: in every domain when domainIDs is null, or only
    * in the listed ones. The collection is taken out of the hierarchy first, whichever domains are
    * chosen. With doAsync the destroy runs on a pool thread and the results come back on the event
    * thread; otherwise both happen on the calling thread.
    */
   public void destroyCollection(final String name, 
                                 final long [] domainIDs, 
                                 final Component parent,
                                 boolean doAsync)
   {
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      removeHierarchyCollection(null, name);
      final List delMHList = new ArrayList(Arrays.asList(c.getDuplicateMHs()));
      if (domainIDs != null) {
         // Removing at i and then stepping i back stops the next element from being skipped.
         // Example: duplicates in domains [1, 2] with domainIDs {2} remove index 0, reset i to 0
         // and keep domain 2.
         for (int i=0; i < delMHList.size(); i++) {
            CsModelHandle mh = (CsModelHandle)delMHList.get(i);
            if (ArrayUtils.indexOf(domainIDs, mh.getModelDomainID()) < 0) {
               delMHList.remove(i);
               i--;
            }
         }
      }
      // Nothing is destroyed or reported when no duplicate lies in the chosen domains.
      if (delMHList.size() > 0) {
         if (doAsync) {
            ThreadPool.addToGlobalQueue(new ThreadTask() 
            { 
               public void performTask()
               {
                  final ModelActionResults results = 
                     modelRep.destroyModels(delMHList,
                                            userSec,
                                            "topo",
                                            "manage-collections");           
                  SwingUtilities.invokeLater(new Runnable()
                  {  
                     public void run()
                     {  
                        handleDestroyResults(results, name, parent);
                     }  
                  });    
               }
                     
               public String getName()
               {
                  return "ClientCollectionManager.DestroyCollection";
               }
            });
         } else {
            ModelActionResults results = 
               modelRep.destroyModels(delMHList,
                                      userSec,
                                      "topo",
                                      "manage-collections");           
            handleDestroyResults(results, name, parent);
         }
      }
   }

   
   /**
    * Turns the handles reported as created into the collection's duplicates. A collection not yet
    * registered under its name gets them as its whole list and is added. A registered one gains
    * them one by one, and the merged list is published as DUP_MODEL_HANDLES. When nothing was
    * created, nothing changes.
    */
   private void handleCreateResults(CustomCollection c,
                                    ModelActionResults results,
                                    String searchXML,
                                    Component parent)
                                    
   {
      List succeededMHList = ActionUtils.parseCreateResults(results, 
                                                            c.getName(), 
                                                            parent);
      if (succeededMHList.size() > 0) {
         if (getCollection(c.getName()) == null) {
            CsModelHandle [] ma = 
               new CsModelHandle[succeededMHList.size()];
            c.setDuplicateMHs((CsModelHandle [])succeededMHList.toArray(ma));
            addCollection(c);
         } else {
            // the collection already exists, add the new duplicates to it
            for (int i=0; i < succeededMHList.size(); i++) {
               CsModelHandle mh = (CsModelHandle)succeededMHList.get(i);
               c.addDuplicateMH(mh);
            }
            collectionAttributeChanged(c.getName(), 
                                       CustomCollection.DUP_MODEL_HANDLES,
                                       c.getDuplicateMHs());
         }
         
         // Search XML was kept out of the create request by createCollection. It is written here
         // afterwards through writeCollection, which acts only on a registered collection.
         if (searchXML != null && searchXML.length() > 0) {
            List attributeValueList =
               Collections.singletonList(
                  new Attribute(CustomCollection.SEARCH_XML,
                                searchXML));
            writeCollection(c.getName(), attributeValueList, parent);
         }
      }      
   }
   
   /**
    * Creates a model for an existing collection in each listed domain, with one request per domain
    * carrying only the name, and handles the results on the calling thread without any search XML.
    * A null name, a null or empty domain list, or an unknown collection does nothing.
    */
   public void duplicateCollection(String name,
                                   long [] domainIDs, 
                                   Component parent)
   {
      if (name == null || domainIDs == null || domainIDs.length == 0) {
         return;
      }
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      List attrList = new ArrayList(1);
      attrList.add(
         new Attribute(AttributeID.MODEL_NAME, name));
      List modelCreateRequestList =
         new ArrayList(domainIDs.length); 
      for (int i=0; i < domainIDs.length; i++) {
         ModelCreateRequest req = 
            new ModelCreateRequest(CustomCollection.GLOBAL_COLLECTION_MTYPE,
                                   domainIDs[i],
                                   attrList);
          modelCreateRequestList.add(req);
      }
      ModelActionResults results = 
         modelRep.createModels(modelCreateRequestList,
                               userSec,
                               "topo",
                               "manage-collections"); 
      handleCreateResults(c,
                          results,
                          null,
                          parent);
   }


   
   
   /**
    * Prepares the attribute list, builds one create request per domain and runs CreateThread
    * behind a progress dialog. It returns the registered collection, which is null when creation
    * failed or had not finished by the time of the handshake.
    */
   public CustomCollection createCollection(String name,
                            List attributeValueList,
                            long [] domainIDs,
                            Component parent,
                            boolean doAsync)

   {
      if (name == null || domainIDs == null || domainIDs.length == 0) {
         return null;
      }
      CustomCollection c = getCollection(name);
      // Only the local map is checked here; CreateThread checks the server again before creating.
      if (c != null) {
          WindowUtils.showMessageDialog(
             parent,
             ResourceManager.formatString(ClientCollectionManager.class,
                                          "alreadyExists",
                                          new Object [] {name}, null), 
              ActionUtils.CREATE_ERR_TITLE, 
             JOptionPane.ERROR_MESSAGE);
         return null;
      }
      
      String searchXML = null;
      // Defaults used when the list lacks these attributes: an empty description and security
      // string, and an update period of 0.
      String description = "";
      String secString = "";
      int updatePeriod = 0;
      boolean noName = true;
      // Runs backwards so that remove(i) only shifts entries already visited. The caller's list is
      // changed: SEARCH_XML and DUP_MODEL_HANDLES are taken out, and UPDATE_PERIOD becomes an
      // Integer, so a Long of 300 turns into Integer 300. If an attribute appears twice, the entry
      // nearest the front sets the local value.
      for (int i = attributeValueList.size()-1; i >= 0; i--) {
         Attribute attributeValue = (Attribute)attributeValueList.get(i);
         int attrID = attributeValue.getAttrID();
         if (attrID == CustomCollection.SEARCH_XML) {
            searchXML = (String)attributeValue.getValue();
            attributeValueList.remove(i);
         } else if (attrID == CustomCollection.DUP_MODEL_HANDLES) {
            attributeValueList.remove(i);
         } else if (attrID == AttributeID.MODEL_NAME) {
            noName = false;
         } else if (attrID == CustomCollection.DESCRIPTION) {
            description = (String)attributeValue.getValue();
         } else if (attrID == AttributeID.SECURITY_STRING) {
            secString =  (String)attributeValue.getValue();
         } else if (attrID == CustomCollection.UPDATE_PERIOD) {
            Number n = (Number)attributeValue.getValue();
            updatePeriod = n.intValue();
            if (!(n instanceof Integer)) {
               attributeValue.setValue(new Integer(updatePeriod)); 
            }
         }
      }
      // Adds MODEL_NAME so the created models carry the collection name when the caller left it
      // out.
      if (noName) {
         attributeValueList.add(
            new Attribute(AttributeID.MODEL_NAME, name));
      }
      
      List modelCreateRequestList =
         new ArrayList(domainIDs.length);
      
      // Every request shares the same attribute list object.
      for (int i=0; i < domainIDs.length; i++) {
         ModelCreateRequest req = 
            new ModelCreateRequest(CustomCollection.GLOBAL_COLLECTION_MTYPE,
                                   domainIDs[i],
                                   attributeValueList);
         modelCreateRequestList.add(req);
      }
      // Local object built from the scanned values. It is registered only by handleCreateResults,
      // once models exist.
      CustomCollection newCollection = 
         new CustomCollection(name, 
                              secString, 
                              description,
                              updatePeriod);
      if (searchXML != null) {
         newCollection.setSearchCriteriaXML(searchXML);
      }

      // Created before the task is queued, so CreateThread can stop it on every path.
      ProgressDialog pd = new ProgressDialog(
          parent,
          ResourceManager.getString(ClientCollectionManager.class,
                                    "creating"),
         doAsync);
      CreateThread t = new CreateThread(modelCreateRequestList,
                                        searchXML,
                                        parent,
                                        newCollection,
                                        pd);
      ThreadPool.addToGlobalQueue(t);
      // The handshake below runs after show returns. If the worker has finished by then, its
      // results are handled here on the calling thread.
      pd.show();
      
      // check to see if results are done
      // if so, handle them
      // if not, then set t.handleResults to true so we will handle them
      // once the operation returns
      synchronized (t) {
         if (t.results != null) {
            handleCreateResults(newCollection,
                                t.results,
                                searchXML,
                                parent);
         } else {
            t.handleResults = true;
         }
      }
      // Null when results are still pending, creation failed, or the name already existed on the
      // server.
      return getCollection(name);
   }

   /**
    * Applies each attribute locally first, then writes the list to the server through the
    * collection's first duplicate model. DUP_MODEL_HANDLES entries are removed from the caller's
    * list and are neither applied nor written. Unknown names do nothing.
    */
   public void writeCollection(String name, 
                               List attributeValueList,
                               Component parent)
   {
      CustomCollection c = getCollection(name);
      if (c == null) {
         return;
      }
      // Runs backwards so that removing an entry does not skip the next one.
      for (int i = attributeValueList.size()-1; i >= 0; i--) {
         Attribute attributeValue = (Attribute)attributeValueList.get(i);
         int attrID = attributeValue.getAttrID();
         if (attrID != CustomCollection.DUP_MODEL_HANDLES) {
            collectionAttributeChanged(c.getName(), 
                              attrID, 
                              attributeValue.getValue());
         } else {
            attributeValueList.remove(i);
         }
      }

      CsModelHandle [] mhs = c.getDuplicateMHs();
      //
      // apply the values the server reports back for the written attributes
      //
      ModelListener l =
         new ModelListener() 
         {
            public void attributeChanged(CsModelHandle mh, 
                                         int attrID, 
                                         Object prevValue, 
                                         Object newValue)
            {
               collectionAttributeChanged(c.getName(),
                                          attrID,
                                          newValue);
            }

            public boolean areYouInterested(CsModelHandle mh,
                                            Integer attrID)
            {
               return false;
            }

         };
      
      modelRep.writeModel(mhs[0],
                          attributeValueList,
                          l,
                          "topo",
                          "manage-collections");   
   }
                 
   /**
    * Checks the same topo privilege that every create, destroy, membership and write call here
    * passes to the repositories.
    */
   public boolean hasCollectionManagementPriv()
   {
      return 
         userSec.hasPrivilege("topo",
                              "manage-collections");
   }

   public boolean hasAccessCollectionHierPriv() 
   {
      return userSec.hasPrivilege("topo",
                                  "view-collection-hierarchy");
   }
   
   public boolean hasManageCollectionHierPriv() 
   {
      return userSec.hasPrivilege("topo",
                                  "manage-collection-hierarchy"); 
   }

   /**
    * @see CollectionManager#addFolder(String,String,String)
    */
   public void addFolder(String parentID, 
                         String folderID, 
                         String name)
   {
      addFolder(parentID, folderID, name, null);
   }
   
   /**
    * @see CollectionManager#addFolder(String,String,String)
    */
   public void addFolder(String parentID, 
                         String folderID, 
                         String name,
                         Component parent)
   {
      // Each hierarchy edit is one CollectionHierarchyUpdate sent through sendUpdate. The local
      // tree changes only when ConfigUpdateTask applies the server's successful reply.
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      update.addFolder(parentID, folderID, name);
      sendUpdate(update, parent);
   }
   
   /**
    * @see CollectionManager#removeFolder(String,String)
    */
   public void removeFolder(String parentID, 
                            String folderID)
   {
      removeFolder(parentID, folderID, null);
   }
   
   /**
    * @see CollectionManager#removeFolder(String,String)
    */
   public void removeFolder(String parentID, 
                            String folderID,
                            Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      update.removeFolder(parentID, folderID);
      sendUpdate(update, parent);
   }
   
   /**
    * @see CollectionManager#addHierarchyCollections(String,List)
    */
   public void addHierarchyCollections(String folderID,
                                       List collections)
   {
      addHierarchyCollections(folderID, collections, null);
   }
   
   /**
    * @see CollectionManager#addHierarchyCollections(String,List)
    */
   public void addHierarchyCollections(String folderID,
                                       List collections,
                                       Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      Iterator it = collections.iterator();
      while (it.hasNext()) {
         // Every name in the list is placed in the same folder within one update.
         update.addHierarchyCollection((String)it.next(), folderID); 
      }
      sendUpdate(update, parent);
   }
   
   /**
    * @see CollectionManager#removeHierarchyCollection(String,String)
    */
   public void removeHierarchyCollection(String folderID,
                                         String collection)
   {
      removeHierarchyCollection(folderID, collection, null);
   }
   
   /**
    * @see CollectionManager#removeHierarchyCollection(String,String)
    */
   public void removeHierarchyCollection(String folderID,
                                         String collection,
                                         Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      update.removeHierarchyCollection(collection, folderID);
      sendUpdate(update, parent); 
   }
   
   /**
    * Children are either collection names (String) or folder IDs (CsUniqueID); any other object is
    * ignored. All removals go into one update.
    */
   public void removeHierarchyChildren(String folderID,
                                       List children,
                                       Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      Iterator it = children.iterator();
      Object obj;
      while (it.hasNext()) {
         obj = it.next();
         if (obj instanceof String) {
            update.removeHierarchyCollection((String)obj, folderID);
         } else if (obj instanceof CsUniqueID) {
            // hierarchyID is unique ID for folder
            update.removeFolder(folderID, obj.toString());
         }
      }
      sendUpdate(update, parent);
   }
   
   /**
    * A folder child is re-sent as an addition under parentID together with everything below it,
    * with names taken from the tree model. A folder with no tree node is skipped. Collection names
    * are added directly.
    */
   public void addHierarchyChildren(String parentID,
                                    List children,
                                    HierarchyTreeModel treeModel,
                                    Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      Iterator it = children.iterator();
      Object obj;
      DefaultMutableTreeNode child;
      TreePath [] childPaths;
      while (it.hasNext()) {
         obj = it.next();
         if (obj instanceof String) {
            update.addHierarchyCollection((String)obj, parentID);
         } else if (obj instanceof CsUniqueID) {
            // hierarchyID is unique ID for folder
            child = null;
            // Only the first path is used when the object appears at several places in the tree.
            childPaths = treeModel.getTreePaths(obj);
            if (childPaths != null && childPaths.length > 0) {
               child = (DefaultMutableTreeNode)
                  childPaths[0].getLastPathComponent();
            }
            if (child == null) {
               continue;
            }
            update.addFolder(parentID, obj.toString(),
               ((FolderHierarchyTreeNode)child).getName());
            addFolderContents(update, (CsUniqueID)obj, treeModel);
         }
      }
      sendUpdate(update, parent);
   }
   
   /**
    * Walks the tree depth first, adding each folder before its own children so the update lists
    * parents ahead of their contents. Example: folder F holding collection c and folder G, where G
    * holds d, yields: add c to F, add G under F, add d to G.
    */
   private void addFolderContents(CollectionHierarchyUpdate update,
                                  CsUniqueID parentObj,
                                  HierarchyTreeModel treeModel)
   {
      DefaultMutableTreeNode parentNode = null;
      TreePath [] parentPaths = treeModel.getTreePaths(parentObj);
      if (parentPaths != null && parentPaths.length > 0) {
         parentNode = (DefaultMutableTreeNode)
            parentPaths[0].getLastPathComponent();
      }
      if (parentNode == null) {
         return;
      }
      DefaultMutableAttributeTreeNode child;
      Object obj;
      // The cast requires every child to be a DefaultMutableAttributeTreeNode, and each folder
      // child to be a FolderHierarchyTreeNode.
      for (int i = 0; i < parentNode.getChildCount(); i++) {
         child = (DefaultMutableAttributeTreeNode)parentNode.getChildAt(i);
         obj = child.getUserObject();
         if (obj instanceof String) {
            update.addHierarchyCollection((String)obj, parentObj.toString());
         } else if (obj instanceof CsUniqueID) {
            // folders
            // hierarchyID is unique ID for folder
            update.addFolder(parentObj.toString(),
                             obj.toString(),
                             ((FolderHierarchyTreeNode)child).getName());
            addFolderContents(update, (CsUniqueID)obj, treeModel);
         }                                          
      }
   }
   
   /**
    * @see CollectionManager#renameFolder(String,String)
    */
   public void renameFolder(String folderID,
                            String newName)
   {
      renameFolder(folderID, newName, null);
   }
   
   /**
    * @see CollectionManager#renameFolder(String,String)
    */
   public void renameFolder(String folderID,
                            String newName,
                            Component parent)
   {
      CollectionHierarchyUpdate update = new CollectionHierarchyUpdate();
      update.renameFolder(folderID, newName);
      sendUpdate(update, parent);
   }
   
   /**
    * Creates the shared queue on first use under the class lock and copies it to a local variable,
    * so the enqueue below does not read the field after the lock is released.
    */
   private void sendUpdate(CollectionHierarchyUpdate update,
                           Component parent)
   {
      JobQueue queue;
      synchronized (ClientCollectionManager.class) {
         if (configUpdateQueue == null) {
            configUpdateQueue = new JobQueue("CollManUpdate");
            configUpdateQueue.start();
         }
         queue = configUpdateQueue;
      }

      ClientCollectionConfiguration configUpdate =
         new ClientCollectionConfiguration(
            "com.rendato.topo.FrontEndCollectionDataModel",
            update);
      queue.enqueue(new ConfigUpdateTask(
         configUpdate, parent));
   }

   /**
    * Sends one hierarchy change to the server from the job queue and waits for the reply. Any
    * error string other than success is shown on the event thread. A success reply is applied
    * through dataUpdated, which is how the local hierarchy learns of the change.
    */
   private class ConfigUpdateTask implements Runnable
   {
      private ClientCollectionConfiguration updateConfig;
      private Component parentWindow;

      ConfigUpdateTask(ClientCollectionConfiguration updateConfig,
                       Component parentWindow)
      {
         this.updateConfig = updateConfig;
         this.parentWindow = parentWindow;
      }

      public void run()
      {
         try {
            ClientCollectionUpdate update = (ClientCollectionUpdate)
               clientUpdatePoller.updateConfigurationAndWait(updateConfig, true);
            if (update != null) {
               String errMsg = update.getError();
               // Written this way round so that a null error string counts as a failure instead of
               // throwing.
               if (!"success".equals(errMsg)) {
                  final String [] messageList = { errMsg };
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        ActionUtils.showMessageListDialog(messageList,
                           ResourceManager.getString(ClientCollectionManager.class,
                              "collectionHierarchyErrorTitle", null),
                           ResourceManager.getString(ClientCollectionManager.class,
                              "collectionHierarchyErrorMsg", null),
                           JOptionPane.ERROR_MESSAGE,
                           parentWindow);
                     }
                  });
               } else {
                  dataUpdated(update);
               }
            }
         } catch (Throwable e) {
            ErrorLog.logException(
               "CollectionConfigUpdateTask failed\n", e, true);
         }
      }
   }
}
