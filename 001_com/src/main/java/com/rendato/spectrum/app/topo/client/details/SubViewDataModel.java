package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.TitledConfig;

/**
 * Interface representing the data structure upon which a number of
 * {@link CustomSubView sub-views} can operate.  Since several {@link
 * CsModelHandle CsModelHandles} can be returned by a
 * <code>chromeServer</code> element, and since those handles can be
 * searched using a number of search parameters, this interface should be used
 * as a pseudo-data model for those handles and search parameters.
 */
public interface SubViewDataModel {

    /**
     * Returns the number of sub-views represented by this sub-view data model.
     *
     * @return The number of sub-views represented by this sub-view data model.
     */
    public int getSubViewCount();

    /**
     * Returns a single object that represents the data used by all {@link
     * CustomSubView sub-views} at the given index.
     *
     * @param  index  The index for which to return the data object.
     * @return        The single object that represents the data model
     *                for sub-view at the given index.
     */
    public Object getSubViewDataModel(int index);

    /**
     * Returns the configuration object referred to by <code>index</code>.
     * It might return <code>null</code> if an appropriate
     * configuration can't be found.  This might happen, for example, if a
     * class can not be found that is referenced by the configuration object.
     *
     * @param  index  The index for which to return the configuration object.
     * @return        A configuration object corresponding to the
     *                given index, or <code>null</code> if no
     *                configuration can be found.
     */
    public TitledConfig getSubViewConfig(int index);

    /**
     * Returns the title for the sub-view at the given index.
     *
     * @param  index  The index for which to return a title string.
     * @return        The title for the sub-view at the given index.
     */
    public String getSubViewTitle(int index);

    /**
     * Returns the management handle on which this object will apply
     * searches.
     *
     * @return The model handle on which this object will apply
     *         searches.
     */
    public CsModelHandle getMH();
}
