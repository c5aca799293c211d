/*
 * Lists the models of one model type in a browse dialog, filtered by domain and user privilege,
 * and returns the handle or handles the user picks. The base dialog calls getAllBrowseableObjects,
 * which reads the models through the repository, wraps them in ModelItem entries and indexes them
 * in two maps guarded by a lock on modelMHMap. The dialog passes itself to getModelsOfType, so
 * later modelsAdded and modelsRemoved calls update the sorted list, and dispose stops that
 * listening. When the type derives from a fixed base type, models with equal key attribute values
 * are grouped across domains, and picking one with no model in the target domain creates a copy
 * there.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractBrowseDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.AbstractModel;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelType;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.global.CsULongList;
import com.rendato.util.net.OctetString;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

/**
 * Browse dialog for selecting a model.
 * The invoker may initially specify a model to select.
 */
public class SelectModelOfTypeDialog extends AbstractBrowseDialog implements ModelTypeListener {

    private static final long serialVersionUID = 1L;
    // The domain to copy/create new models in.
    private long domainID;
    // The model type.
    private int mtypeID;
    // The model handle of the initially selected item.
    private CsModelHandle mhToSelect;
    
    /**
     * One list entry. In plain mode key is a CsModelHandle; in duplicate mode it is the List of
     * key attribute values, and mhMap maps domain id to handle, so one item can stand for models
     * in several domains. Equality and hashing follow key, ordering follows name, so two items
     * with the same name compare as 0 yet stay unequal.
     */
    protected static class ModelItem implements Comparable{
        public Object key;
        public String name;
        public Map<Long, CsModelHandle> mhMap = new HashMap<Long, CsModelHandle>();
        
        public ModelItem(Object key) {
            this(key, null);
        }
        
        public ModelItem(Object key, Object name) {
            this.key = key;
            // A null name is shown as "???", so compareTo and toString never see null.
            this.name = (name != null) ? name.toString() : "???";
            // Only a handle key seeds mhMap; a list key starts empty and createModelItems fills it
            // per domain.
            if(key instanceof CsModelHandle) {
                CsModelHandle mh = (CsModelHandle)key;
                mhMap.put(mh.getModelDomainID(), mh);
            }
        }
        
        public int compareTo(Object o) {
            ModelItem other = (ModelItem)o;
            return name.compareTo(other.name);
        }
        
        public int hashCode() {
            return key.hashCode();
        }
        
        public boolean equals(Object o) {
            ModelItem other = (ModelItem)o;
            return key.equals(other.key);
        }
        
        public String toString() {
            return name;
        }
        
        String toDebug() {
            return
            "ModelItem: " +
            "key: "   + key + "\n" +
            "name: "  + name + "\n"  +
            "mhMap: " + mhMap;
        }
    }

    /**
     * Set by getAllBrowseableObjects. keyAttrIDs holds the key attribute ids in order; entry j of
     * a duplicate key is the value of keyAttrIDs[j].
     */
    private boolean isDuplicate = false;
    private int[] keyAttrIDs;
    
    /*
     * These are used to check the user's privilege  
     */
    private String privScope;
    private String privName;
    
    /*
     * These are used to locate the model item given a model handle
     * or a model item key.
     */
    // maps each ModelItem key to the ModelItem
    private Map<Object, ModelItem> modelKeyMap = new HashMap<Object, ModelItem>();
    // maps each CsModelHandle to the ModelItem
    private Map<CsModelHandle, ModelItem> modelMHMap = new HashMap<CsModelHandle, ModelItem>();
    
    // Data model objects
    protected ModelRepository modelRepository;
    protected UserSecurityManager userSec;
    protected AttributeConfig attrConfig;
    
    /**
     * The privScope and privName parameters specifies what privilege
     * the user must have over the objects to be in the list.
     */
    public SelectModelOfTypeDialog(Component parent, String title,
        int mtypeID, String mtypeName,
        long domainID, CsModelHandle mhToSelect,
        String privScope, String privName)
    {
        super(parent, title);

        // Save creation parameters
        this.domainID = domainID;
        this.mtypeID = mtypeID;
        this.mhToSelect = mhToSelect;
        this.privScope = privScope;
        this.privName = privName;
        // If any lookup fails the stack trace is printed and the remaining fields stay null.
        try {
            ClientApplicationContext context = new ClientApplicationContext();
            modelRepository = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            attrConfig = (AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Single selection matches getSelectedMH, which reads only the first selected item.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Accepts an OctetString or a raw byte array, decodes it as a CsULongList and narrows each
     * entry to int. Any throwable, including a cast of some other type, returns false, which
     * getAllBrowseableObjects treats as an error.
     */
    private boolean unpackKeyAttrIDs(Object value) {
        try {
            byte[] b = null;
            if(value instanceof OctetString)
                b = ((OctetString)value).getAddress();
            else
                b = (byte[])value;
            CsULongList ul = new CsULongList(b);
            keyAttrIDs = new int[ul.size()];
            for(int i=0; i<ul.size(); i++)
                keyAttrIDs[i] = ul.get(i).intValue();
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private void showError() {
        // Posted with invokeLater so the message box is shown on the Swing event thread whichever
        // thread reports the error.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WindowUtils.showMessageDialog(
                    SelectModelOfTypeDialog.this,
                    ResourceManager.getString(SelectModelOfTypeDialog.class, "error"),
                    StandardLabels.ERROR,
                    JOptionPane.ERROR_MESSAGE);
        }});
    }
    
    /**
     * Decides duplicate mode first, because createModelItems needs isDuplicate and keyAttrIDs. On
     * an error it shows a message and returns an empty list before getModelsOfType is called, so
     * no listener is registered on that path.
     */
    protected List getAllBrowseableObjects() {
        boolean error = false;
        isDuplicate = attrConfig.isDerivedFrom(66568,
            mtypeID);
        if(isDuplicate) {
            int[] attrID = { 72918 };
            ModelType mt = modelRepository.readModelType(mtypeID, attrID, true, false);
            // AbstractModel.ERROR in the slot means the type attribute could not be read.
            if(mt.getAt(0) == AbstractModel.ERROR) {
                error = true;
            } else {
                error = !unpackKeyAttrIDs(mt.getAt(0));
            }
        }
        if(error) {
            showError();
            return new ArrayList();
        }
        // Passing this registers the dialog for later add and remove notifications of this type.
        List mhList = modelRepository.getModelsOfType(mtypeID, this, false);
        
        List<ModelItem> modelList = createModelItems(mhList);
        
        // itemFor returns null when the handle was dropped by the domain or privilege filter,
        // leaving no default selection.
        if(mhToSelect != null) {
            // Get my ModelItem obj
            setDefaultItemToSelect(itemFor(mhToSelect));
        }
        return modelList;
    }
    
    /**
     * Builds items for the given handles and returns only the newly created ones. With keyAttrIDs
     * {a, b} the read list is [MODEL_NAME, SECURITY_STRING, a, b], so slot 0 is the name, slot 1
     * the security string and makeDupKey takes slots 2 onward.
     */
    private List<ModelItem> createModelItems(List mhList) {
        List modelList = new ArrayList();
        
        int[] attrIDsToRead =  null;
        // Duplicate mode does not filter by domain, since a grouped item may need handles from
        // other domains and getSelectedMH copies when the target domain is missing.
        if(isDuplicate) {
            attrIDsToRead = new int[keyAttrIDs.length + 2];
            attrIDsToRead[0] = AttributeID.MODEL_NAME;
            attrIDsToRead[1] = AttributeID.SECURITY_STRING;
            System.arraycopy(keyAttrIDs, 0, attrIDsToRead, 2, keyAttrIDs.length);
        } else {
            attrIDsToRead = new int[] {
                AttributeID.MODEL_NAME,
                AttributeID.SECURITY_STRING
                };
            // The list is copied before removing entries so the caller's list is left unchanged; a
            // domainID of 0 keeps every handle.
            mhList = new ArrayList(mhList);
            Iterator iter = mhList.iterator();
            while(iter.hasNext()) {
                CsModelHandle mh = (CsModelHandle)iter.next();
                if((domainID != 0) && (mh.getModelDomainID() != domainID)) {
                    iter.remove();
                }
            }
        }
        Model[] m = modelRepository.getModels(mhList, attrIDsToRead);
        // Locked because this runs both from getAllBrowseableObjects and from pool tasks in
        // addModels; modelsRemoved and itemFor take the same lock.
        synchronized(modelMHMap) {
            for(int i=0; i<m.length; i++) {
                Object name = m[i].getAt(0);
                // A model is skipped when it has no name, or when both privilege strings are set
                // and the user lacks that privilege over the model's security string.
                if((name == null) || 
                  ((privScope != null) && (privName != null) &&
                   !userSec.hasPrivilege(privScope, privName, (String)m[i].getAt(1)))) {
                    continue;
                }
                CsModelHandle mh = m[i].getMH();
                ModelItem item = null;
                // Models with element-wise equal key lists share one item. For example, models in
                // domains 1 and 2 with key [x, y] give one item with mhMap {1 -> mh1, 2 -> mh2};
                // only the first adds it to the returned list.
                if(isDuplicate) {
                    List key = makeDupKey(m[i]);
                    item = modelKeyMap.get(key);
                    if(item == null) {
                        item = new ModelItem(key, name);
                        modelKeyMap.put(item.key, item);
                        modelList.add(item);
                    }
                    item.mhMap.put(mh.getModelDomainID(), mh);
                }
                else if(modelMHMap.get(mh) == null) {
                    item = new ModelItem(mh, name);
                    modelKeyMap.put(item.key, item);
                    modelList.add(item);
                }
                if(item != null) {
                    modelMHMap.put(mh, item);
                }
            }
        }
        return modelList;
    }

    /**
     * ArrayList equality and hashing are element-wise, so this list works as a key in modelKeyMap.
     */
    private List makeDupKey(Model m) {
        List list = new ArrayList();
        for(int i=2; i<m.size(); i++)
            list.add(m.getAt(i));
        return list;
    }
    
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // Should never be called
    }
    
    /**
     * Returning false declines all per-attribute notices, so names shown are not refreshed after
     * changes.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        return false;
    }
    
    /**
     * The repository reads run on a pool thread, then the results are appended to sortedModel on
     * the event thread.
     */
    private void addModels(final List mhList, final boolean select) {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final List<ModelItem> modelList = createModelItems(mhList);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for(int i=0; i<modelList.size(); i++)
                            sortedModel.addElement(modelList.get(i));
                        // Selection happens only for a single added handle. If it produced no new
                        // item, the existing entry is found through the handle map.
                        if(select && (mhList.size() == 1)) {
                            ModelItem mi = (modelList.size() > 0) ?
                                modelList.get(0) :
                                itemFor((CsModelHandle)mhList.get(0));
                            // indexOf matches by key through ModelItem.equals.
                            int index = sortedModel.indexOf(mi);
                            browseList.setSelectionInterval(index, index);
                        }
                    }
                });
            }
            public String getName() { return "SelectModelOfTypeDialog.addModels"; }
        });
    }
    
    /**
     * The mtypeID argument is not checked here; areYouInterestedInModelType reports which type
     * this dialog follows.
     */
    public void modelsAdded(int mtypeID, List mhList) {
        addModels(mhList, false);
    }
    
    /**
     * Drops the handle from both indexes. A grouped item leaves the list only when its last domain
     * handle is gone, so removing one domain's copy keeps the entry while others remain.
     */
    public void modelsRemoved(int mtypeID, List mhList) {
        synchronized(modelMHMap) {
            for(int i=0; i<mhList.size(); i++) {
                CsModelHandle mh = (CsModelHandle)mhList.get(i);
                ModelItem item = modelMHMap.remove(mh);
                if(item != null) {
                    // Long.valueOf matches the boxed Long keys that were stored from
                    // getModelDomainID.
                    item.mhMap.remove(Long.valueOf(mh.getModelDomainID()));
                    if(item.mhMap.size() == 0) {
                        sortedModel.removeElement(item);
                        modelKeyMap.remove(item.key);
                    }
                }
            }
        }
    }

    private ModelItem itemFor(CsModelHandle mh) {
        synchronized(modelMHMap) {
            return modelMHMap.get(mh);
        }
    }

    public boolean areYouInterestedInModelType(int mtypeID) {
        return (mtypeID == this.mtypeID);
    }
    
    /**
     * Add the new mh to the list and select it.
     * @param mh model handle of the new model
     */
    public void addModel(CsModelHandle mh) {
        // addModels works asynchronously, so the lookup just after it finds the item only if the
        // handle was already known; for a new handle the selection is made inside the queued task
        // instead.
        addModels(Collections.singletonList(mh), true);
        ModelItem item = itemFor(mh);
        if(item != null) {
            int index = sortedModel.indexOf(item);
            browseList.setSelectionInterval(index, index);
        }
    }
    
    /**
     * Returns null when the create produced no handle.
     */
    private CsModelHandle copyDupModel(ModelItem item) {
        List<CsModelHandle> mhs = copyDupModels(Collections.singletonList(item));
        return (mhs.size() > 0) ? mhs.get(0) : null;
    }
    
    /**
     * Builds one create request per item in the target domain, carrying the item's name and key
     * attribute values. The request runs on a pool thread; pd.stop() sits in finally so the
     * progress dialog is stopped even if createModels throws. The list is returned after pd.show()
     * returns.
     */
    private List<CsModelHandle> copyDupModels(List<ModelItem> items) {
        List<String> names = new ArrayList<String>();
        // Create the model create requests
        List reqList = new ArrayList();
        for(int i=0; i<items.size(); i++) {
            ModelItem item = items.get(i);
            List attrList = new ArrayList();
            attrList.add(new Attribute(AttributeID.MODEL_NAME, item.name));
            List keyAttrs = (List)item.key;
            // Index j lines up with keyAttrIDs[j] because the key values were read in that order.
            for(int j=0; j<keyAttrs.size(); j++) {
                // Copy the selected item's key attributes to the new model
                attrList.add(new Attribute(keyAttrIDs[j], keyAttrs.get(j)));
            }
            // names runs parallel to reqList so each result can be reported under its model's
            // name.
            names.add(item.name);
            
            ModelCreateRequest req = new ModelCreateRequest(mtypeID, domainID, attrList);
            reqList.add(req);
        }

        final List<CsModelHandle> newMHList = new ArrayList<CsModelHandle>();
        final ProgressDialog pd = new ProgressDialog(this,
            ResourceManager.getString(SelectModelOfTypeDialog.class, "progress"));
        ThreadPool.addToGlobalQueue(new ThreadTask()
        {
            public void performTask() {
                try {
                    ModelActionResults r = modelRepository.createModels(reqList, userSec, privScope, privName);
                    // Process the results
                    List success = ActionUtils.parseMultiCreateResults(r, names, SelectModelOfTypeDialog.this);
                    // Add the new models to the success list
                    newMHList.addAll(success);
                } finally {
                    pd.stop();
                }
            }
            public String getName() { return "SelectModelOfTypeDialog.copyDupModels"; }
        });
        pd.show();
        
        return newMHList;
    }
    
    /**
     * With domainID 0 any handle of the item is returned, in HashMap iteration order. Otherwise
     * the target domain's handle is used, and in duplicate mode a missing one is created by
     * copying. modelName, when given, receives the item's display name.
     */
    public CsModelHandle getSelectedMH(StringHolder modelName) {
        CsModelHandle mh = null;
        List sel = getSelectedItems();
        if(sel != null) {
            ModelItem item = (ModelItem)sel.get(0);
            if(domainID == 0) mh = item.mhMap.values().iterator().next();
            else {
                mh = item.mhMap.get(domainID);
                if((mh == null) && isDuplicate) {
                    mh = copyDupModel(item);
                }
            }
            if(modelName != null) modelName.value = item.name;
        }
        return mh;
    }
    
    public CsModelHandle getSelectedMH() {
        return getSelectedMH(null);
    }
    
    /**
     * Copies for all selected items missing the target domain are gathered and created in one
     * copyDupModels call after the loop. An empty result is returned as null, not as an empty
     * list.
     */
    public List<CsModelHandle> getSelectedMHs() {
        List<CsModelHandle> mhList = null;
        List sel = getSelectedItems();
        if((sel != null) && (sel.size() > 0)) {
            mhList = new ArrayList<CsModelHandle>();
            List<ModelItem> copyList = new ArrayList<ModelItem>();
            for(int i=0; i<sel.size(); i++) {
                ModelItem item = (ModelItem)sel.get(i);
                if(domainID == 0) {
                    mhList.add(item.mhMap.values().iterator().next());
                } else {
                    CsModelHandle mh = item.mhMap.get(domainID);
                    if(mh != null) {
                        mhList.add(mh);
                    } else if(isDuplicate) {
                        copyList.add(item);
                    }
                }
            }
            if(copyList.size() > 0) {
                mhList.addAll(copyDupModels(copyList));
            }
        }
        return (mhList != null) && (mhList.size() != 0) ? mhList : null;
    }
    
    public void dispose() {
        // Listening stops before the base disposal so no add or remove notices reach a disposed
        // dialog.
        modelRepository.stopListening(this);
        super.dispose();
    }
}
