package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Modal shuttle of models of one type. The left list holds all of them, and the handles passed in
 * are moved to the right. Models load on a pool thread, and the lists are filled on the event
 * thread.
 */
public class SelectUserShuttleDialog extends DDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final int BORDER = 10;

    private static final int VERTICAL_GAP = 10;

    /**
     * Resource key fragment per model type, used in the labels of both shuttle lists.
     */
    private static final Map<Integer, String> modelTypeStrs = new HashMap<Integer, String>();

    // -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] ACTIONS_SIZES = { { BORDER, -1.0, BORDER }, { BORDER, -1.0,
            BORDER } };

    /**
     * Content grid: the shuttle fills row 1, the button row sits in row 3 at its preferred height,
     * and BORDER margins surround both.
     */
    private static final double[][] SIZES = { { BORDER, -1.0, BORDER }, { BORDER, -1.0, BORDER,
            -2.0, BORDER } };

    private JButton okBtn;

    private JButton cancelBtn;

   

    /**
     * Name to handle. If models share a name, only one handle is kept here, while modelMHMap
     * (handle to name) keeps every handle. The listener callbacks and getAllModels lock modelMap's
     * monitor when touching either map.
     */
    private Map<String, CsModelHandle> modelMap = new HashMap<String, CsModelHandle>();

    private Map<CsModelHandle, String> modelMHMap = new HashMap<CsModelHandle, String>();

    /**
     * Null until the first getAllModels call; the change callbacks below do nothing while it is
     * null.
     */
    ServiceModelTypeListener modelTypeListener;

    /** list of model attributes used by this dialog */
    private static final int[] MODEL_ATTRIDS = { AttributeID.MODEL_NAME };

    private ModelRepository modelRep;

    List<CsModelHandle> mhList = null;

    private boolean bCancel = false;

    /**
     * Model attribute column map for attributes required by this dialog.
     */
    private AttributeColumnMap MODEL_ACM = new AttributeColumnMap(ArrayUtils.asList(MODEL_ATTRIDS), null);

    private SortedListModel currentModelsLM = null;

    private SortedListModel availModelsLM = null;

    /**
     * Makes the first-call load in getAllModels run once; it is always taken before modelMap,
     * never while modelMap is held.
     */
    private Object modelLock = new Object();

    private int modelType = 5;

    static {

        modelTypeStrs.put(5, "services");
        modelTypeStrs.put(872415232, "alertqueues");
        modelTypeStrs.put(0x38000000, "customers");
    }

    public SelectUserShuttleDialog(final Component parent, final ApplicationContext appContext,
            boolean allowMultipleSelections, List<CsModelHandle> mhList, int modelType) {

        super(JOptionPane.getFrameForComponent(parent), ResourceManager.getString(SelectUserShuttleDialog.class,
                "title", null), true);
        // Must be set before createModelAssignmentPanel and the background load, which both read
        // it.
        this.modelType = modelType;

        getContentPane().setLayout(new TableLayout(SIZES));

        try {
            modelRep = (ModelRepository) ContextFactory.getContextObject(
                    "com.rendato.topo.ModelRepository", "global", appContext);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // The list models are created here and must exist before getModelsAssignments, whose task
        // adds to them.
        JScrollPane jcp = createModelAssignmentPanel();

        // Set before the load starts, because setCurrentAssignedModels reads it once the models
        // arrive.
        this.mhList = mhList;
        getModelsAssignments();

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));

        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        btnPanel.add(okBtn);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);

        getContentPane().add(jcp, "1, 1");
        getContentPane().add(btnPanel, "1, 3");

        getRootPane().setDefaultButton(okBtn);
        // setSize replaces the packed size with 60% of the screen each way, e.g. 1152 x 648 on a
        // 1920 x 1080 screen.
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setSize((int) (screen.width * 0.6), (int) (screen.height * 0.6));
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
    }

    /**
     * Builds the shuttle of available and assigned models.
     */
    private JScrollPane createModelAssignmentPanel() {
        JPanel assignmentPanel = new JPanel(new TableLayout(ACTIONS_SIZES));
        currentModelsLM = new SortedListModel();
        availModelsLM = new SortedListModel();
        JFilterList currentList = new JFilterList(currentModelsLM);
        JFilterList availList = new JFilterList(availModelsLM);
        
        String modelTypeStr = modelTypeStrs.containsKey(modelType)?modelTypeStrs.get(modelType):"";
        JLeftRightList modelList = new JLeftRightList(ResourceManager.getString(SelectUserShuttleDialog.class,
                "available", null) + " " + ResourceManager.getString(SelectUserShuttleDialog.class, modelTypeStr, null), 
                availList, 
                ResourceManager.getString(SelectUserShuttleDialog.class,
                modelTypeStr, null) + " " + ResourceManager.getString(SelectUserShuttleDialog.class, "assigned", null),
                currentList);
        assignmentPanel.add(modelList, "1,1");
        JScrollPane scrollPane = new JScrollPane(assignmentPanel);

        return scrollPane;
    }

    /**
     * Read all the models in the repository and register a listener to notify when new models are defined. This method
     * is called when an asynchronous request is made to this dialog to return the entire list of models.
     */
    private void readAllModels() {

        // Starts from empty maps; when names repeat, the last model read keeps the name in
        // modelMap.
        modelMHMap.clear();
        modelMap.clear();

        modelTypeListener = new ServiceModelTypeListener();
        // MODEL_ATTRIDS limits what is fetched to the one attribute read below as the name.
        Model[] models = modelRep.watchModelsOfType(modelType, MODEL_ATTRIDS, modelTypeListener);
        for (Model m : models) {
            m.setAttrColumnMap(MODEL_ACM);

            String name = (String) m.getValueByAttrID(AttributeID.MODEL_NAME);
            modelMap.put(name, m.getMH());
            modelMHMap.put(m.getMH(), name);
        }
        // The listener is enabled only after both maps hold the initial set of models.
        modelRep.enableListener(modelTypeListener);
    }

    /**
     * Loads all models in the background, then fills the available list and moves the assigned models across.
     */
    private void getModelsAssignments() {
        // getAllModels may query the repository, so it runs on a pool thread; the Swing list
        // models are changed only inside invokeLater.
        ThreadPool.addToGlobalQueue(new ThreadTask() {

            public void performTask() {
                final List<String> modelsList = getAllModels();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (String ea : modelsList) {
                            availModelsLM.addElement(ea);
                        }
                        // Must follow the fill, since it removes names from the available list and
                        // they have to be there first.
                        setCurrentAssignedModels();
                    }
                });
            }

            @Override
            public String getName() {
                return "SelectUserShuttleDialog";
            }
        });
    }

    /**
     * Moves currently assigned models to the right in the Shuttle.
     */
    private void setCurrentAssignedModels() {

        // Handles in mhList that are not in the map, or have no name, are skipped.
        synchronized (modelMap) {
            Set<CsModelHandle> csmhKeySet = modelMHMap.keySet();

            if (mhList != null) {
                for (CsModelHandle al : mhList) {
                    if (csmhKeySet.contains(al)) {
                        String ea = modelMHMap.get(al);
                        if (ea != null) {
                            currentModelsLM.addElement(ea);
                            availModelsLM.removeElement(ea);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the names of all known models. On the first call the models are read from the repository and a listener
     * is registered, so that later additions and removals keep the local maps current.
     */
    public ArrayList<String> getAllModels() {
        // Concurrent first callers load only once. The result is a copy, so it can be iterated
        // while the maps change.
        synchronized (modelLock) {
            if (modelTypeListener == null) {
                readAllModels();
            }
            synchronized (modelMap) {
                return new ArrayList<String>(modelMap.keySet());
            }
        }
    }

    /**
     * method from ActionListener, which this class implements in order to enable action buttons
     */
    public void actionPerformed(ActionEvent e) {
        // OK leaves bCancel false; only the Cancel button sets it before the dialog is disposed.
        if (e.getSource() == okBtn || e.getSource() == cancelBtn) {
            if (e.getSource() == cancelBtn) {
                bCancel = true;
            }
            Disposer.dispose(this);
        }
    }

    /**
     * OK, Cancel and the window's close button all end here, so the repository stops calling the
     * model type listener once the dialog is gone.
     */
    @Override
    public void dispose() {
        modelRep.stopListening(modelTypeListener);
        super.dispose();
    }

    public DefaultListModel getCurrentModelsLM() {
        return currentModelsLM;
    }

    public DefaultListModel getAvailModelsLM() {
        return availModelsLM;
    }

    /**
     * Listens for models of the dialog's model type being added, removed or changed and keeps the model maps current.
     */
    private class ServiceModelTypeListener implements ModelTypeListener {
        public void modelsAdded(int mtypeID, List mhList) {
            Iterator iter = mhList.iterator();
            while (iter.hasNext()) {
                modelCreated((CsModelHandle) iter.next());
            }
        }

        public void modelsRemoved(int mtypeID, List mhList) {
            Iterator iter = mhList.iterator();

            while (iter.hasNext()) {
                modelDestroyed((CsModelHandle) iter.next());
            }
        }

        public boolean areYouInterestedInModelType(int mtypeID) {
            return (mtypeID == modelType);
        }

        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
            modelChanged(mh);
        }

        public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
            // Only changes to attributes in MODEL_ACM, i.e. 65646, are reported.
            return (MODEL_ACM.getColumnIndex(attrID) >= 0);
        }
    }

    /**
     * When notified of a model creation the model maps are updated. The purpose of keeping track of the models is to
     * allow for a fast response to a call to getAllModels.
     */
    private void modelCreated(final CsModelHandle mh) {
        // getModel queries the repository, so it runs on a pool thread. The maps are updated on
        // the event thread, and the listener is then enabled again.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final String modelName = getModel(mh, modelTypeListener);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (modelTypeListener != null) {
                            synchronized (modelMap) {
                                // A name already present keeps its handle in modelMap; the reverse
                                // map always records the new handle.
                                if (!modelMap.containsKey(modelName)) {
                                    modelMap.put(modelName, mh);
                                }
                                modelMHMap.put(mh, modelName);

                            }
                            modelRep.enableListener(modelTypeListener);
                        }
                    }
                });
            }

            public String getName() {
                return "modelCreated";
            }
        });

    }

    /**
     * When a model is destroyed, its name is only dropped from the name map if no other model handle still has the same
     * name.
     */
    private void modelDestroyed(CsModelHandle mh) {
        if (modelTypeListener != null) {

            CsModelHandle removed = null;
            String uid;

            synchronized (modelMap) {

                /*
                 * First - find the model name associated with the model handle.
                 */

                uid = modelMHMap.remove(mh);

                /*
                 * Second - remove the name from the name map. We need to determine whether or not there are other
                 * model handles that also use this particular name.
                 */

                if (uid != null) {
                    boolean remove = true;

                    // Example: with handles A and B both named x, destroying A keeps x in
                    // modelMap, and destroying B afterwards removes it.
                    for (String id : modelMHMap.values()) {
                        if (id.equals(uid)) {
                            remove = false;
                            break;
                        }
                    }

                    if (remove) {
                        removed = modelMap.remove(uid);
                    }
                }
            }
            // Listening to the handle stops even if it had no entry in the maps.
            modelRep.stopListening(mh, modelTypeListener);
        }
    }

    /**
     * When an existing model is modified we pull back the new model name and store it in the model maps.
     * 
     * @param mh
     *            the CsModelHandle of the model that triggered this notification
     */
    private void modelChanged(CsModelHandle mh) {
        if (modelTypeListener != null) {
            // Runs on the notifying thread, including the repository call.
            String modelName = getModel(mh, modelTypeListener);

            synchronized (modelMap) {
                String oldName = modelMHMap.put(mh, modelName);
                if (oldName != null && !oldName.equals(modelName) && !modelMHMap.containsValue(oldName)) {
                    modelMap.remove(oldName);
                }
                modelMap.put(modelName, mh);
            }
        }
    }

    /**
     * We use this method to retrieve the model name attribute value associated with a model
     * 
     * @param mh
     *            The CsModelHandle of the model whose name we are attempting to get
     * @return the name of the model in String format
     */
    private String getModel(CsModelHandle mh, ModelListener l) {

        Model m = modelRep.getModel(mh, MODEL_ATTRIDS, l);
        m.setAttrColumnMap(MODEL_ACM);

        return (String) m.getValueByAttrID(AttributeID.MODEL_NAME);
    }

    /**
     * Returns the live map, not a copy; the listener callbacks change it under its own monitor.
     */
    public Map<String, CsModelHandle> getModelMap() {
        return modelMap;
    }

    public boolean isBCancel() {
        return bCancel;
    }
}
