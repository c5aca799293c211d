/*
 * Keeps a list of the schedules of one schedule type and changes which of them are associated with
 * a set of selected models, copying a schedule into another domain when a model's domain has no
 * copy of it. Schedule models reported by the model repository are fetched on a thread pool, then
 * filtered and registered on the event dispatch thread through addSchedules and
 * addScheduleMapping. Registration fills scheduleNameMap, scheduleMHMap and the sorted
 * availableSchedules list. addRemoveSchedulesAssocCommon compares checked schedules with current
 * ones and runs copies, removals and creations in one pool task behind a progress dialog.
 * Subclasses react through the empty hook methods, and dispose sets stopped so that queued work is
 * skipped.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.ScheduleDialog;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.RelationListener;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.common.ScheduleResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.MutableLong;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.omg.CORBA.BooleanHolder;

public abstract class AbstractSchedulesPanel extends JPanel implements ActionListener, Disposable, ModelTypeListener, RelationListener

{
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Module name checked by debugOn and used as the tag in log.
   */
  public static String DEBUG_MODULE_NAME = "SchedulesPanel";

  /**
   * Resource key for the title of the dialog that reports failed association creations.
   */
  protected static final String ADD_TITLE_TAG = "com.rendato.spectrum.app.topo.client.associationAddErr";
  /**
   * Resource key for the title of the dialog that reports failed association removals.
   */
  protected static final String REM_TITLE_TAG = "com.rendato.spectrum.app.topo.client.associationRemoveErr";

  // status feilds for subclasses
  protected static final int NO_DURATION = 0;
  /**
   * A RECURRENCE attribute equal to this value marks a schedule as 24x7 in addScheduleMapping.
   */
  protected static final int ALWAYS_RECURRENCE_MULTIPLIER = 1;
  /**
   * Outcome flag shared by the sync and async reporting methods; each of them writes it.
   */
  boolean result = true;
  
  /**
   * Collects the models whose domain has no copy of one schedule, so that a single copy call can
   * create copies in all of those domains and the new copies can then be paired with the waiting
   * models.
   */
  protected static class CopyScheduleData
  {
    ScheduleItem item;
    ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>();

    /**
     * Records each copied handle in the item's domain map, so later lookups in that domain find
     * the copy. It then turns each waiting model into an association. Every error entry in r is
     * prefixed with the schedule name, as in "Night: <error>".
     */
    void addAssocs(ScheduleResults r, List<Association> assocList, int relID, List<String> errorList)
    {
      List<CsModelHandle> schedMHList = r.getScheduleMHList();

      if (schedMHList != null)
      {
        for (int i=0; i < schedMHList.size(); i++)
        {
          CsModelHandle mh = schedMHList.get(i);

          item.mhMap.put(new MutableLong(mh.getModelDomainID()), mh);

          addAssocs(mh, assocList, relID);
        }
      }

      for (int i=0; i < r.size(); i++)
      {
        errorList.add(item.getName() + ": " + r.get(i));
      }
    }

    /**
     * Pairs every waiting model in schedMH's domain with schedMH and drops it from mhList, so each
     * model gets only one association. i-- revisits the slot that the next element shifts into.
     * With [A(d1), B(d2), C(d1)] and a copy in d1, the method adds A and C and leaves [B].
     */
    void addAssocs(CsModelHandle schedMH, List<Association> assocList, int relID)
    {
      for (int i=0; i < mhList.size(); i++)
      {
        CsModelHandle mh = mhList.get(i);

        if (mh.getModelDomainID() == schedMH.getModelDomainID())
        {
          assocList.add(new Association(relID, mh, schedMH));

          mhList.remove(i);
          i--;
        }
      }
    }

    /**
     * Returns each distinct domain of the waiting models once. The reused probe key avoids
     * allocating for domains already seen; [d1, d2, d1] yields two IDs, in the HashSet's iteration
     * order.
     */
    long[] getDomainIDs()
    {
      HashSet<MutableLong> set = new HashSet<MutableLong>();
      MutableLong key = new MutableLong(0);

      for (int j=0; j < mhList.size(); j++)
      {
        CsModelHandle mh = mhList.get(j);
        key.setValue(mh.getModelDomainID());
        if (!set.contains(key))
        {
          set.add(new MutableLong(mh.getModelDomainID()));
        }
      }

      ArrayList<MutableLong> list = new ArrayList<MutableLong>(set);
      return ArrayUtils.asLongArray(list);
    }
  }

  /**
   * One entry per schedule as identified by model ID, possibly present in several domains.
   * Equality, hashing and list order all use the display name only.
   */
  protected static class ScheduleItem
          implements
          Comparable<Object>
  {
    // a single schedule may exist in multiple domains by linked domains.  So we need to maintain
    // a map of domain id to schedule mh
    HashMap<MutableLong, CsModelHandle> mhMap = new HashMap<MutableLong, CsModelHandle>();
    CsModelHandle keyMH;
    /**
     * Set once, when the item is first created. It decides whether the item is hidden from the
     * list while display24x7Schedule is false.
     */
    boolean is24x7;

    MutableInt assocCount = new MutableInt(0);
    private String scheduleName = "";

    ScheduleItem(String schedule_name)
    {
      scheduleName = schedule_name;
    }

    public String getName()
    {
      return scheduleName;
    }

    ScheduleItem(String name, String description)
    {
      scheduleName = name;
    }

    /**
     * Two items with the same name are equal, so removeElement, HashSet membership and list
     * de-duplication treat them as one schedule.
     */
    public boolean equals(Object o)
    {
      boolean is_equal = false;
      if (o != null)
      {
        is_equal = scheduleName.equals(((ScheduleItem) o).scheduleName);
      }
      return is_equal;
    }

    public int hashCode()
    {
      return scheduleName.hashCode();
    }

    /**
     * NONE_SCHEDULE sorts before everything else; all other items sort by name.
     */
    public int compareTo(Object o)
    {
      final ScheduleItem other = (ScheduleItem) o;

      return this == NONE_SCHEDULE? -1
              : other == NONE_SCHEDULE? 1
              : scheduleName.compareTo(other.getName());
    }

    public String toString()
    {
      return scheduleName;
    }
  }

  /**
   * Shared "none" entry that compareTo places at the top of any list.
   */
  protected static ScheduleItem NONE_SCHEDULE = new ScheduleItem(StandardLabels.NONE, "");

  protected ApplicationContext applicationContext;

  /**
   * Relation whose associations this panel creates and removes. Listener callbacks are filtered to
   * this relation.
   */
  protected int relationID;
  /**
   * Only schedule models whose SCHEDULE_TYPE attribute equals this value are listed.
   */
  protected int scheduleType = 0;
  protected boolean allow24x7Schedule;
  /**
   * Defaults to false, which keeps 24x7 schedules mapped but out of availableSchedules.
   */
  protected boolean display24x7Schedule;

  /**
   * Privilege scope passed with every create and destroy request, together with privName.
   */
  protected String privAppScope;
  protected String privName;

  protected JButton createButton;

  /**
   * Created as a SortedListModel, though addToListModel also places items in order itself.
   */
  protected DefaultListModel availableSchedules;

  protected ModelRepository modelRepository;
  protected RelationRepository relationRepository;
  protected UserSecurityManager userSecurityManager;
  protected ClientUpdatePoller poller;

  /**
   * Maps a model ID to its item, so copies of one schedule with the same model ID in different
   * domains share an item.
   */
  protected HashMap<Long, ScheduleItem> scheduleNameMap = new HashMap<Long, ScheduleItem>();
  /**
   * Reverse lookup from each domain-specific schedule handle to its item, used when a schedule is
   * checked, removed or unassociated.
   */
  protected HashMap<CsModelHandle, ScheduleItem> scheduleMHMap = new HashMap<CsModelHandle, ScheduleItem>();
  /**
   * Reusable lookup key. Each method sets its value just before a get or remove on an mhMap, which
   * avoids allocating one per lookup.
   */
  protected MutableLong domainKey = new MutableLong(0);
  /**
   * Domains passed to ScheduleDialog when a schedule is created; not assigned in this class.
   */
  protected long[] domainIDs;

  /**
   * Starts true, becomes false at the end of construction and true again in dispose.
   * enableListeners and the modelsAdded task check it.
   */
  protected boolean stopped = true;

  /**
   * Looks up the poller and both repositories and builds the create button. Listeners are not
   * registered here; enableListeners must be called separately.
   */
  protected AbstractSchedulesPanel(ApplicationContext applicationContext, int relationID, String privAppScope, String privName,
          int scheduleType,
          boolean allow24x7Schedule)
  {
    this.applicationContext = applicationContext;

    this.privAppScope = privAppScope;
    this.privName = privName;
    this.relationID = relationID;
    this.scheduleType = scheduleType;
    this.allow24x7Schedule = allow24x7Schedule;

    try
    {
      // A failed lookup is only printed, which leaves the field null for the rest of the panel's
      // life.
      this.poller = (ClientUpdatePoller) ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller",
              "global",
              applicationContext);
      this.modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
              "global",
              applicationContext);
      this.relationRepository = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository",
              "global",
              applicationContext);
      this.userSecurityManager = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
              "global",
              applicationContext);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    } 

    stopped = false;

    createButton = new JButton(StandardLabels.CREATE + "...");
    createButton.setMnemonic(StandardLabels.CREATE_HOTKEY);
    createButton.addActionListener(this);
    // Starts disabled; nothing in this class enables it.
    createButton.setEnabled(false);
    createButton.setToolTipText(ResourceManager.getString(AbstractSchedulesPanel.class, "createTT"));

    availableSchedules = new SortedListModel();
  }

  /**
   * Maps every non-null model of this panel's type that is not archived and offers it as a choice.
   * A model missing its type or disabled attribute is logged with all of its attribute values and
   * skipped. Null entries are skipped without logging.
   */
  protected void addSchedules(Model[] models)
  {
    // add the schedules to the availability list
    for (int i = 0; i < models.length; i++)
    {
      if (models[i] != null && models[i].getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal()) != null
              && models[i].getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_DISABLED.ordinal()) != null)
      {
        // Both attributes are unboxed from Integer, so they must hold Integer values.
        int modelScheduleType = ((Integer) models[i].getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal())).intValue();
        int modelScheduleStatus = ((Integer) models[i].getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_DISABLED.ordinal())).intValue();

        if (scheduleType == modelScheduleType && !ScheduleDefs.SCHEDULE_STATUS.isArchived(modelScheduleStatus))
        {
          addScheduleMapping(models[i], true);
        }
      }
      else if (models[i] != null)
      {
        ErrorLog.log("AbstractSchedulesPanel: model with missing attributes. ");
        ErrorLog.log("SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal() = " + ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal());
        ErrorLog.log("models[i].getAt=" + models[i].getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal()));
        for (int k = 0; k < models[i].size(); k++)
        {
          ErrorLog.log("models[k].getAt(" + k + ") = " + models[i].getAt(k));
        }
      }
    }
  }

  /**
   * Builds the display name through ScheduleAPI and reads the description and recurrence. A
   * recurrence of 1 marks the schedule as 24x7. Returns null for a null model. RECURRENCE must be
   * present, since it is unboxed.
   */
  protected ScheduleItem addScheduleMapping(Model model, boolean addAsChoice)
  {
    if (model != null)
    {
      String name = ScheduleAPI.generateScheduleName(model);
      String description = (String) model.getAt(ScheduleDefs.SCHEDULE_ATTRS.DESCRIPTION.ordinal());
      Number recurrence = (Number) model.getAt(ScheduleDefs.SCHEDULE_ATTRS.RECURRENCE.ordinal());

      return addScheduleMapping(model.getMH(), name, description, recurrence.intValue() == ALWAYS_RECURRENCE_MULTIPLIER, addAsChoice); 
    }
    return null;
  }

  /**
   * Reuses the item already stored under the handle's model ID. A second domain's copy therefore
   * adds an mhMap entry and a scheduleMHMap entry but no second list entry, and only the first
   * sighting can reach the list. Returns null, and changes nothing, when mh, name or description
   * is null. scheduleAdded fires on every call, repeats included.
   */
  protected ScheduleItem addScheduleMapping(CsModelHandle mh, String name, String description, boolean is24x7, boolean addAsChoice)
  {
    ScheduleItem item = null;

    if (mh != null && name != null && description != null)
    {
      item = scheduleNameMap.get(mh.getModelID());

      if (item == null)
      {
        item = new ScheduleItem(name, description);
        item.is24x7 = is24x7;

        // An item is offered when the caller asks for it and the item is either not 24x7 or 24x7
        // items are being shown.
        if (addAsChoice && (!is24x7 || display24x7Schedule))
        {
          addAvailableSchedule(item);
        }

        scheduleNameMap.put(mh.getModelID(), item);
      }

      item.mhMap.put(new MutableLong(mh.getModelDomainID()), mh);
      scheduleMHMap.put(mh, item);

      scheduleAdded(item);
    }

    return item;
  }

  /*
   * common method for alert and maint add/remove schedule dialog
   * returns false if there were errors during adding or removing schedules
   */
  protected boolean addRemoveSchedulesAssocs(List<CsModelHandle> mhList, List<CsModelHandle> scheduleMHList,
          Collection<ScheduleItem> initialAssociatedSchedules) {
	  
	  // The non-maintenance path, whose results are reported later on the event dispatch thread.
	  return addRemoveSchedulesAssocCommon(mhList, scheduleMHList, initialAssociatedSchedules, false);
  }
  
  /**
   * Diffs the checked schedules against initialAssociatedSchedules. Newly checked ones become
   * additions, or copy requests for models whose domain lacks a copy. Previously associated ones
   * that are no longer checked become removals. Example: initial {S1, S2}, checked [S2, S3] gives
   * adds for S3, removes for S1 and leaves S2 alone. With no work to do, it returns true without
   * contacting the server.
   */
  protected boolean addRemoveSchedulesAssocCommon(List<CsModelHandle> mhList, List<CsModelHandle> scheduleMHList,
          Collection<ScheduleItem> initialAssociatedSchedules, boolean isMaintenance)
  {
    final BooleanHolder success = new BooleanHolder();
    success.value = true;
    final List<Association> assocsToAdd = new ArrayList<Association>();

    final List<Association> assocsToRem = new ArrayList<Association>();
    final List<CopyScheduleData> schedsToCopy = new ArrayList<CopyScheduleData>();
    final Set<ScheduleItem> associatedSchedules = new HashSet<ScheduleItem>();

    if (initialAssociatedSchedules != null)
    {
      associatedSchedules.addAll(initialAssociatedSchedules);
    }

    for (int i = 0; scheduleMHList != null && i < scheduleMHList.size(); i++)
    {
      CsModelHandle smh = scheduleMHList.get(i);
      // Each checked handle must be registered in scheduleMHMap, because its item's mhMap is read
      // below.
      ScheduleItem item = scheduleMHMap.get(smh);

      if (!associatedSchedules.contains(item))
      {
        CopyScheduleData copyData = null;

        for (int j = 0; j < mhList.size(); j++)
        {
          CsModelHandle mh = mhList.get(j);
          domainKey.setValue(mh.getModelDomainID());
          CsModelHandle scheduleMH = item.mhMap.get(domainKey);
          if (scheduleMH != null)
          {
            // The schedule already has a copy in this model's domain, so the two can be associated
            // directly.
            assocsToAdd.add(new Association(relationID, mh, scheduleMH));
          }
          else
          {
            if (copyData == null)
            {
              copyData = new CopyScheduleData();
            }

            copyData.mhList.add(mh);
          }
        }

        // A copy request needs at least one source handle; copyData is non-null only when some
        // model's domain lacked a copy.
        if (copyData != null && item.mhMap.size() > 0)
        {
          copyData.item = item;
          schedsToCopy.add(copyData);
        }
      }
      else
      {
        // this schedule is already associated with the model, so we do not need
        // to submit an add action
        associatedSchedules.remove(item);
      }
    }

    // for each associated schedule in the availability list that is no longer marked, so add it to the
    // list of associations to remove
    Iterator<ScheduleItem> iter = associatedSchedules.iterator();
    while (iter.hasNext())
    {
      ScheduleItem item = iter.next();

      for (int i = 0; i < mhList.size(); i++)
      {
        CsModelHandle mh = mhList.get(i);
        domainKey.setValue(mh.getModelDomainID());
        // A removal is created only for models whose domain holds a copy of the unchecked
        // schedule.
        CsModelHandle scheduleMH = item.mhMap.get(domainKey);
        if (scheduleMH != null)
        {
          assocsToRem.add(new Association(relationID, mh, scheduleMH));
        }
      }
    }

    if (assocsToAdd.size() > 0 || assocsToRem.size() > 0 || schedsToCopy.size() > 0)
    {
      // The dialog is created only when there is server work, so an unchanged selection shows
      // nothing.
      final ProgressDialog progressDialog = new ProgressDialog(this, ResourceManager.getString(AbstractSchedulesPanel.class, "progress"));

      // Copies run first, so that the associations to the new copies join assocsToAdd. Removals
      // run next and additions last.
      ThreadPool.addToGlobalQueue(new ThreadTask()
      {
        public void performTask()
        {
          ArrayList<String> copyErrors = (schedsToCopy.size() > 0)? new ArrayList<String>() : null;

          for (int i = 0; i < schedsToCopy.size(); i++)
          {
            CopyScheduleData d = schedsToCopy.get(i);

            // Any one handle from the item's domain map serves as the copy source, as HashMap
            // iteration yields it.
            CsModelHandle from = d.item.mhMap.values().iterator().next();
            ScheduleResults r = ScheduleAPI.copySchedule(from,
                    d.getDomainIDs());
            d.addAssocs(r, assocsToAdd, relationID, copyErrors);
          }

          AssociationActionResult addResults = null;
          AssociationActionResult remResults = null;

          if (assocsToRem.size() > 0)
          {
            remResults = relationRepository.destroyAssociations(assocsToRem, userSecurityManager, privAppScope, privName);
          }

          if (assocsToAdd.size() > 0)
          {
            // skip associations that already exist on the server
            List<CsModelHandle> mhList = getItemsList(assocsToAdd);
            // Fetches the existing associations of the affected models so that ones already
            // present are not created again.
            List<Association[]> assocPresent = relationRepository.getAssociations(Association.SCHEDULE_REL_ID, mhList, Side.LEFT_SIDE, null);

            // Walks backward so that removing an entry does not shift the entries still to be
            // visited.
            for (int i = assocsToAdd.size() - 1; i > -1; i--)
            {
              Association createAssociation = assocsToAdd.get(i);
              if (assocContains(assocPresent, createAssociation))
              {
                assocsToAdd.remove(i);
              }
            }
            if (assocsToAdd.size() > 0)
            {
              addResults = relationRepository.createAssociations(assocsToAdd, userSecurityManager, privAppScope, privName);
            }
          }

          // we do add/remove op in synchronous way for the Maintenance case
          if (isMaintenance)
          {
            // The maintenance path evaluates the results on the pool thread before stopping the
            // dialog and stores the outcome in success.
            success.value = addRemoveSchedulesAssocSync(addResults, remResults, copyErrors, assocsToAdd, assocsToRem);
            progressDialog.stop();
          }
          else
          {
            // The dialog is stopped first; the results are then reported from a later event
            // dispatch thread task.
            progressDialog.stop();

            // now in a later swing dispatch thread update the UI
        	addRemoveSchedulesAssocAsync(addResults, remResults, copyErrors, assocsToAdd, assocsToRem); 
          }
        }

        public String getName()
        {
          return "AbstractSchedulesPanel.addRemoveSchedulesAssocs";
        }
      });

      // Shown after the task is queued. pollNow then asks the poller to fetch the changes right
      // away.
      progressDialog.show();
      poller.pollNow();
    }
    
    return success.value;
  }
  
  /*
   * Run the add/remove operation synchronously for the Maintenance case
   */
  protected boolean addRemoveSchedulesAssocSync(AssociationActionResult addResults, AssociationActionResult remResults, ArrayList<String> copyErrors, List<Association> assocsToAdd, List<Association> assocsToRem)
  {
    final AssociationActionResult finalAdd = addResults;
    final AssociationActionResult finalRem = remResults;
    final ArrayList<String> finalCopyErrors = copyErrors;
    
    result = true;
    displayCopyErrors(finalCopyErrors);

    if (finalCopyErrors != null && finalCopyErrors.size() > 0)
    {
    	result = false;
    }

    if (result == true && finalAdd != null)
    {
    	// This check shows no dialog for failed additions; it only turns them into false.
    	result = assoociationActionResult(finalAdd, assocsToAdd, 
                           ResourceManager.getString(ADD_TITLE_TAG),
                           ResourceManager.getString(AbstractSchedulesPanel.class, "addErr"),
                           this,
                           Side.RIGHT_SIDE);
    }
    
    if (result == true && finalRem != null)
    {
      result = ActionUtils.parseAssociationActionMultiSelectResult(finalRem,
                                           assocsToRem,
                                           ResourceManager.getString(REM_TITLE_TAG),
                                           ResourceManager.getString(AbstractSchedulesPanel.class, "remErr"),
                                           this,
                                           Side.RIGHT_SIDE);
    }    

    return result;
  }

  /*
   * Run the add/remove operation asynchronously for non-Maintenance case
   */
  protected boolean addRemoveSchedulesAssocAsync(AssociationActionResult addResults, AssociationActionResult remResults, ArrayList<String> copyErrors, List<Association> assocsToAdd, List<Association> assocsToRem)
  {
    final AssociationActionResult finalAdd = addResults;
    final AssociationActionResult finalRem = remResults;
    final ArrayList<String> finalCopyErrors = copyErrors;
    
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        displayCopyErrors(finalCopyErrors);
        
        if (finalCopyErrors != null && finalCopyErrors.size() > 0)
        {
        	result = false;
        }
        
        if (finalAdd != null)
        {
          List<Association> successList = parseAssociationActionResult(finalAdd,
                                               assocsToAdd,
                                               ResourceManager.getString(ADD_TITLE_TAG),
                                               ResourceManager.getString(AbstractSchedulesPanel.class, "addErr"),
                                               AbstractSchedulesPanel.this,
                                               Side.RIGHT_SIDE);
          // For example, 3 requested and 2 succeeded sets result false; the failed one was already
          // reported by the parse call.
          if (successList.size() != assocsToAdd.size()){
        	result = false;
          }
        }
        
        if (finalRem != null)
        {
          List<Association> successList = ActionUtils.parseAssociationActionResult(finalRem,
                                               assocsToRem,
                                               ResourceManager.getString(REM_TITLE_TAG),
                                               ResourceManager.getString(AbstractSchedulesPanel.class, "remErr"),
                                               AbstractSchedulesPanel.this);
          if (successList.size() != assocsToRem.size()){
          	result = false;
          }
        }
      }
    });
    return result;
  }

  /**
   * Quiet counterpart of parseAssociationActionResult. Returns false when the whole request
   * failed, or when a reported failure is not confirmed as present on the server. errTitle,
   * errPrologue and parentComp are not read.
   */
  private boolean assoociationActionResult(AssociationActionResult results,
			                      final List<Association> assocList, 
			                      String errTitle, 
			                      String errPrologue, 
			                      Component parentComp,
			                      Side side)
  {
	  boolean result = true;
	  
	  List<Association> succeededList = null;
	  
      if (!results.wasSuccessful())
      {
    	  result = false;
      }
      else
      {
        List<String> messageList = new ArrayList<String>();
        succeededList = ActionUtils.parseAssociationActionResult(results, assocList, messageList, side);
        if (messageList.size() > 0)
        {
          // Failed entries are those requested but missing from the success list.
          List<Association> failedList = getDifferential(assocList, succeededList);

          // qery assoc repo to determine if previous operation was ok but we just didn't get the success list
          List<CsModelHandle> mhList = getItemsList(failedList);
          // The server may have applied an association whose success was not reported, so the
          // failed entries are checked against what actually exists.
          List<Association[]> assocPresent = relationRepository.getAssociations(Association.SCHEDULE_REL_ID, mhList, Side.LEFT_SIDE, null);

          if (failedList.size() != messageList.size())
          {
            ErrorLog.log("AbstractSchedulesPanel.parseAssociationActionResult : Failed list size " + failedList.size()
                    + " does not match error list size " + messageList.size());
          }

          // messageList.remove(i) assumes that message i belongs to failed entry i, so the server
          // check is used only when both lists have the same length. For example, 2 failures and 3
          // messages means no message is dropped.
          boolean sizesMatch = failedList.size() == messageList.size();

          // for each failed association, check the server to verify
          for (int i = failedList.size() - 1; i > -1; i--)
          {
            Association failedAssociation = failedList.get(i);
            if (sizesMatch && assocContains(assocPresent, failedAssociation))
            {
              messageList.remove(i);
            }
          }

          if (messageList.size() > 0)
          {
        	// errors at this point will be captured in result boolean afterwards
        	result = false;
          }
        }
      }
      return result;
  }
  
  /**
   * Returns the associations that succeeded and reports the rest. A null result counts every
   * association as succeeded. A failed request shows its message and yields an empty list.
   * Otherwise each failure that is not confirmed present on the server is listed in one error
   * dialog. The return value is never null.
   */
  private List<Association> parseAssociationActionResult(AssociationActionResult results,
                                                  final List<Association> assocList,
                                                  String errTitle,
                                                  String errPrologue,
                                                  Component parentComp,
                                                  Side side)
  {
    List<Association> succeededList = null;
    if (results == null)
    {
      succeededList = new ArrayList<Association>(assocList);
    }
    else if (!results.wasSuccessful())
    {
      ActionUtils.showError(parentComp, results.getMessage(null), errTitle);
    }
    else
    {
      List<String> messageList = new ArrayList<String>();
      succeededList = ActionUtils.parseAssociationActionResult(results, assocList, messageList, side);
      if (messageList.size() > 0)
      {
        List<Association> failedList = getDifferential(assocList, succeededList);

        // qery assoc repo to determine if previous operation was ok but we just didn't get the success list
        List<CsModelHandle> mhList = getItemsList(failedList);
        List<Association[]> assocPresent = relationRepository.getAssociations(Association.SCHEDULE_REL_ID, mhList, Side.LEFT_SIDE, null);

        if (failedList.size() != messageList.size())
        {
          ErrorLog.log("AbstractSchedulesPanel.parseAssociationActionResult : Failed list size " + failedList.size()
                  + " does not match error list size " + messageList.size());
        }

        boolean sizesMatch = failedList.size() == messageList.size();

        // for each failed association, check the server to verify
        for (int i = failedList.size() - 1; i > -1; i--)
        {
          Association failedAssociation = failedList.get(i);
          if (sizesMatch && assocContains(assocPresent, failedAssociation))
          {
            messageList.remove(i);
          }
        }

        if (messageList.size() > 0)
        {
          // All messages that remain go into one dialog with the prologue above the list.
          ActionUtils.showMessageListDialog(messageList.toArray(), errTitle, errPrologue, JOptionPane.ERROR_MESSAGE, parentComp);
        }
      }
    }

    return (succeededList == null)? new ArrayList<Association>() : succeededList;
  }

  /**
   * Matches on both the left and right handles. break leaves only the inner loop, but retValue
   * stays true. A null or empty master list gives false.
   */
  private boolean assocContains(List<Association[]> masterList, Association findItem)
  {
    boolean retValue = false;

    if (masterList != null && masterList.size() >= 1)
    {
      for (Association[] assocArray : masterList)
      {
        for (Association assoc : assocArray)
        {
          if (assoc.getLeftMH().equals(findItem.getLeftMH()) && assoc.getRightMH().equals(findItem.getRightMH()))
          {
            retValue = true;
            break;
          }
        }
      }
    }

    return retValue;
  }

  /**
   * Collects the left handle of each association, keeping duplicates. Null or empty input gives an
   * empty list.
   */
  private List<CsModelHandle> getItemsList(List<Association> assocList)
  {
    List<CsModelHandle> retList = new ArrayList<CsModelHandle>(5);

    if (assocList != null && assocList.size() >= 1)
    {
      for (Association association : assocList)
      {
        retList.add(association.getLeftMH());
      }
    }

    return retList;
  }

  /**
   * Returns the entries of origList that are not in diffList, but only when origList is strictly
   * longer. For example, [a, b, c] minus [a] gives [b, c], while equal lengths give an empty list.
   */
  private List<Association> getDifferential(List<Association> origList, List<Association> diffList)
  {
    List<Association> retList = new ArrayList<Association>(5);

    if (origList != null && diffList != null && origList.size() > diffList.size())
    {
      for (Association orig : origList)
      {
        if (!diffList.contains(orig))
        {
          retList.add(orig);
        }
      }
    }
    return retList;
  }

  // The method returns a schedule model which belongs to a domain
  // that is linked to the domain of the passed model
  // If there is no such schedule model but there is a linked domain,
  // the scheduler is called to provide a copy of the linked domain schedule
  // in the domain that corresponds to the passed model.
  public CsModelHandle getScheduleMHForDomain(CsModelHandle mh, long domainID)
  {
    if (mh == null)
    {
      return null;
    }

    CsModelHandle schedMH = null;

    if (mh.getModelDomainID() == domainID)
    {
      schedMH = mh;
    }
    else
    {
      ScheduleItem item = scheduleMHMap.get(mh);

      if (item != null)
      {
        domainKey.setValue(domainID);
        schedMH = item.mhMap.get(domainKey);
      }
    }

    if (schedMH == null)
    {
      ScheduleResults r = ScheduleAPI.copySchedule(mh,
              new long[] { domainID });
      List<CsModelHandle> schedMHList = r.getScheduleMHList();
      if (schedMHList != null && schedMHList.size() > 0)
      {
        schedMH = schedMHList.get(0);
      }
      else if (r.size() > 0)
      {
        final List<String> errorList = new ArrayList<String>();
        ScheduleItem item = scheduleMHMap.get(mh);
        if (item != null)
        {
          // The schedule's display name prefixes the error when the handle is known; otherwise the
          // raw error text is shown.
          errorList.add(item.getName() + ": " + r.get(0));
        }
        else
        {
          errorList.add(r.get(0).toString());
        }
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            displayCopyErrors(errorList);
          }
        });
      }
    }

    return schedMH;
  }

  /**
   * Does nothing for null or empty input. Otherwise it shows one error dialog that lists every
   * copy error.
   */
  protected void displayCopyErrors(List<String> copyErrors)
  {
    if (copyErrors != null && copyErrors.size() > 0)
    {
      ActionUtils.showMessageListDialog(copyErrors.toArray(), ResourceManager.getString(ScheduleDialog.class, "CreateSchedule"),
              ResourceManager.getString(AbstractSchedulesPanel.class, "copyErr"), JOptionPane.ERROR_MESSAGE, this);
    }
  }

  protected void addAvailableSchedule(final ScheduleItem itemToAdd)
  {
    addToListModel(itemToAdd, availableSchedules);
  }
  
  /**
   * Inserts before the first item that sorts after itemToAdd and returns that index. An item that
   * compares equal is not added, and the method returns -1. Example: in [NONE, A, C], B is
   * compared with NONE, then A, then C and goes in at index 2. Adding A again returns -1.
   * determineActionState runs after every non-null call.
   */
  protected int addToListModel(final ScheduleItem itemToAdd, final DefaultListModel listModel)
  {
    int index = -1;
    if (itemToAdd != null)
    {
      boolean alreadyAvailable = false;
      for (int i = 0; i < listModel.getSize(); i++)
      {
        ScheduleItem item = (ScheduleItem) listModel.getElementAt(i);
        int compare = itemToAdd.compareTo(item);

        if (compare == 0)
        {
          alreadyAvailable = true;
          break;
        }
        else if (compare < 0)
        {
          index = i;
          listModel.insertElementAt(itemToAdd, i);
          alreadyAvailable = true;
          break;
        }
      }

      // No later item was found, so the item goes at the end; this also covers an empty list.
      if (!alreadyAvailable)
      {
        index = listModel.getSize();
        listModel.addElement(itemToAdd);
      }

      determineActionState();
    }
    return index;
  }

  /**
   * Removal uses ScheduleItem.equals, so any listed item with the same name is removed.
   */
  protected void removeAvailableSchedule(final ScheduleItem item)
  {
    if (item != null)
    {
      availableSchedules.removeElement(item);

      determineActionState();
    }
  }

  /**
   * Called after each change to the list so that subclasses can update button states.
   */
  protected void determineActionState()
  {
    // hook for subclasses
  }

  /**
   * Registers this panel with both repositories unless it has already been disposed.
   */
  protected void enableListeners()
  {
    if (!stopped)
    {
      modelRepository.enableListener(this);
      relationRepository.enableListener(this);
    }
  }

  public JButton getCreateButton()
  {
    return createButton;
  }

  /**
   * Accepts every attribute change; attributeChanged ignores them all.
   */
  public boolean areYouInterested(final CsModelHandle mh, final Integer attrID)
  {
    return true;
  }

  // ModelTypeListener implementation

  public boolean areYouInterestedInModelType(int mTypeID)
  {
    // schedule model type
    return mTypeID == 268435456;
  }

  public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
  {
  }

  /**
   * Repository callback. The attribute fetch runs on the thread pool, and the list is changed only
   * on the event dispatch thread. A panel disposed before the task runs skips the fetch.
   */
  public void modelsAdded(final int mtypeID, final List<CsModelHandle> mhList)
  {
    ThreadPool.addToGlobalQueue(new ThreadTask()
    {
      public void performTask()
      {
        if (!stopped)
        {
          final Model models[] = modelRepository.getModels(mhList, ScheduleDefs.ALL_ATTRS);

          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              addSchedules(models);
            }
          });
        }
      }

      public String getName()
      {
        return "AbstractSchedulesPanel.modelsAdded";
      }
    });
  }

  protected void scheduleRemoved(ScheduleItem item)
  {
  }

  protected void scheduleAdded(ScheduleItem item)
  {
  }

  /**
   * Removes each handle's domain entry from its item. The item leaves scheduleNameMap and the list
   * only when its last domain copy is gone. Example: a schedule in d1 and d2 loses d1 and stays
   * listed; losing d2 as well removes it and fires scheduleRemoved. Handles not in scheduleMHMap
   * are ignored.
   */
  public void modelsRemoved(final int mtypeID, final List<CsModelHandle> mhList)
  {
    for (int i = 0; i < mhList.size(); i++)
    {
      CsModelHandle mh = mhList.get(i);
      ScheduleItem item = scheduleMHMap.remove(mh);
      if (item != null)
      {
        domainKey.setValue(mh.getModelDomainID());
        item.mhMap.remove(domainKey);

        if (item.mhMap.size() == 0)
        {
          scheduleRemoved(item);
          scheduleNameMap.remove(Long.valueOf(mh.getModelID()));
          availableSchedules.removeElement(item);
        }
      }
    }

    determineActionState();
  }

  /**
   * Only events of this panel's relation are delivered.
   */
  public boolean areYouInterestedInRelation(final int relation_id, final CsModelHandle mh, final Side association_side)
  {
    return relation_id == relationID;
  }

  public void associationAdded(final Association assoc)
  {
  }

  protected void associatedScheduleRemoved(ScheduleItem item, CsModelHandle mh)
  {
  }

  /**
   * Forwards the removal only when the right side is a schedule known to this panel; additions are
   * ignored.
   */
  public void associationRemoved(final Association assoc)
  {
    ScheduleItem item = scheduleMHMap.get(assoc.getRightMH());
    if (item != null)
    {
      associatedScheduleRemoved(item, assoc.getRightMH());
    }
  }

  protected void scheduleCreated(ScheduleItem item)
  {
  }

  /**
   * Opens ScheduleDialog for this panel's type and domains and reads its results once setVisible
   * returns. The first created handle decides whether the schedule is new. A new one is mapped
   * without being offered as a choice and marked non-24x7. All created handles are then added to
   * its domain map, but only the first one to scheduleMHMap.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == createButton)
    {
      ScheduleDialog d = new ScheduleDialog(this,
              scheduleType,
              domainIDs,
              false);
      d.setVisible(true);

      ScheduleResults results = d.getScheduleResults();

      if (results != null)
      {
        List<CsModelHandle> mhList = d.getScheduleMHList();
        CsModelHandle mh = mhList.get(0);
        ScheduleItem item = scheduleMHMap.get(mh);

        if (item == null)
        {
          String name = ScheduleAPI.generateScheduleName(results, mh.getModelDomainID());
          String description = results.getScheduleDescription();
          item = addScheduleMapping(mh, name, description, false, false);

          for (int i = 0; i < mhList.size(); i++)
          {
            mh = mhList.get(i);
            item.mhMap.put(new MutableLong(mh.getModelDomainID()), mh);
          }
        }

        // Fires for both new and already mapped schedules whenever the dialog returned results.
        scheduleCreated(item);
      }
    }
  }

  /**
   * Sets stopped first so that queued modelsAdded tasks skip their work, then detaches the button
   * and both repository listeners. getCreateButton returns null afterward.
   */
  public void dispose()
  {
    stopped = true;
    if (createButton != null)
    {
      createButton.removeActionListener(this);
      createButton = null;
    }
    modelRepository.stopListening(this);
    relationRepository.stopListening(this);
    Disposer.defaultDispose(this);
  }

  /**
   * True only when some debug level is on and this module is enabled in DebugLog.
   */
  public final static boolean debugOn()
  {
    return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
  }

  /**
   * Writes message under this panel's debug module name.
   */
  public final static void log(String message)
  {
    DebugLog.log(DEBUG_MODULE_NAME, message);
  }
}
