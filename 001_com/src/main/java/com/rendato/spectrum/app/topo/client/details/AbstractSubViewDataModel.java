package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.TitledConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class that implements the SubViewDataModel interface.  This
 * class implements the basic mechanisms common to the SubViewModels that
 * can be displayed in an InfoView.
 */
public abstract class AbstractSubViewDataModel implements SubViewDataModel
{
    /**
     * null until setMH is called.
     */
    private CsModelHandle mh = null;

    /*
     * The following three lists are kept in parallel so that the n-th item in each list
     * refers to the same sub thing.
     * There may be no way to enforce that, so we'll just have to be careful.
     */
    private List subViewConfigList = new ArrayList();
    private List subViewDataModelList = new ArrayList();
    private List subViewTitleList = new ArrayList();

    /**
     * Constructor for derived classes only.
     */
    protected AbstractSubViewDataModel()
    {

    }

    /**
     * Return the Model Handle that this SubViewDataModel references.  This
     * value should not be changed, or otherwise we will get the "information
     * crisis."
     * @return Model Handle that this SubViewDataModel references.
     */
    public CsModelHandle getMH()
    {
        return mh;
    }

    /**
     * Sets the Model Handle for this object and resets to its initial state.
     * @param mh the Model Handle for this object.
     * @see #getMH()
     */
    protected void setMH(CsModelHandle mh)
    {
        // Changing the model handle drops every sub view, leaving the three lists empty and still
        // aligned.
        this.mh = mh;
        subViewConfigList.clear();
        subViewDataModelList.clear();
        subViewTitleList.clear();
    }

    /**
     * Returns the number of sub views.
     * @return The number of sub views.
     */
    public int getSubViewCount()
    {
        // The count comes from the config list. All three lists stay this size as long as only
        // addSubView, removeSubView and setMH change them.
        return subViewConfigList.size();
    }

    /**
     * Returns the data model of a sub view.
     * @param index the given index of the sub view.
     * @return the data model of a sub view.
     */
    public Object getSubViewDataModel(int index)
    {
        return subViewDataModelList.get(index);
    }

    /**
     * Returns the configuration of a sub view.
     * @param index the given index of the sub view.
     * @return the configuration of a sub view.
     */
    public TitledConfig getSubViewConfig(int index)
    {
        return (TitledConfig) subViewConfigList.get(index);
    }

    /**
     * Return the title of a sub view.
     * @param index the given index of the view.
     * @return the title of a sub view.
     */
    public String getSubViewTitle(int index)
    {
        return (String) subViewTitleList.get(index);
    }

    /**
     * Add a new sub view.
     * @param title The title of the new sub view.
     * @param config The configuration of the new sub view.
     * @param dataModel sub view data model object.
     * @return Index of new sub view configuration.
     */
    protected int addSubView(String title, TitledConfig config, Object dataModel)
    {
        // The returned index is the size before the add. With two sub views, the new one gets
        // index 2.
        int index = subViewConfigList.size();
        subViewTitleList.add(title);
        subViewConfigList.add(config);
        subViewDataModelList.add(dataModel);

        return index;
    }

    /**
     * Removes the sub view specified.
     * @param index specified sub view index.
     */
    protected void removeSubView(int index)
    {
        // An index at or past the end is ignored. A negative index passes this check and makes
        // List.remove throw.
        if (subViewTitleList.size() > index)
        {
            // Every later sub view moves down one index.
            subViewTitleList.remove(index);
            subViewConfigList.remove(index);
            subViewDataModelList.remove(index);
        }
    }

    /**
     * Removes all sub views.
     */
    protected void removeAllSubViews()
    {
        // Always removes the first entry until the lists are empty.
        while (subViewTitleList.size() > 0)
        {
            removeSubView(0);
        }
    }

}
