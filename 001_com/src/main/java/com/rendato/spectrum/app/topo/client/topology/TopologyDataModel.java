package com.rendato.spectrum.app.topo.client.topology;

import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.common.topology.ModelHandlePair;
import com.rendato.spectrum.app.topo.common.topology.TopologyAnnotation;
import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.topo.common.topology.TopologyPipe;
import com.rendato.spectrum.app.topo.common.topology.TopologyType;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

/**
 * Topology data model.
 * The topology data model represents the Container component of the
 * model/view/controller or Container/Contents pattern.
 */
public interface TopologyDataModel {

    /**
     * Add a listener to this topology to get notified
     * when anything associated with the topology changes.
     *
     * @param x The listener to be added
     * @see TopologyDataModelListener
     */
    public void addDataListener(TopologyDataModelListener x);

    /**
     * Remove a listener associated with this topology
     *
     * @param x The listener to be removed
     * @see TopologyDataModelListener
     */
    public void removeDataListener(TopologyDataModelListener x);

    /**
     * Locks the topology model and all of its models.
     * Acquires locks on the selected models of the topology.
     *
     * @return true if lock was successful, false otherwise
     */
    public boolean lockDataModel(ModelLocker givenModelLocker, Component host);

    /**
     * Unlocks the topology model and all of its models.
     * Releases locks on the selected models of the topology.
     */
    public void unlockDataModel(ModelLocker givenModelLocker);

    /**
     * Update the topology data/content hierarchy.
     * Changes to the topology layout need to be committed.
     */
    public void writeTopology();

    /**
     * Synchronizes the topology layout and contents with
     * the topology model.
     */
    public void syncTopology();

    /**
     * Returns the type of the topology data model.
     *
     * @return the topology type
     */
    public TopologyType getType();

    /**
     * Returns the unique-ID of this topology data model
     */
    public Object getUniqueID();

    /**
     * Returns the background color of this topology data model.
     *
     * @return the background color
     */
    public String getBackgroundColor();

    /**
     * Sets the background color of this topology data model.

     * @param value The background color
     */
    public void setBackgroundColor(Color value);

    /**
     * Returns the path of the background icon of this topology data model.
     *
     * @return the background icon
     */
    public String getBackgroundIcon();

    /**
     * Sets the background icon of this topology data model.

     * @param value The background icon's path
     */
    public void setBackgroundIcon(String value);

    /**
     * Returns the width of this topology data model.
     *
     * @return the width.
     */
    public int getWidth();

    /**
     * Returns the height of this topology data model.
     *
     * @return the height.
     */
    public int getHeight();

    /**
     * Sets the size of the topology data model.
     * @param width The new width (in pixels).
     * @param height The new height (in pixels).
     */
    public void setSize(int width, int height);

    /**
     * Gets the zoom scale of the topology data model.
     * @return the zoom scale.
     */
    public double getZoomScale();

    /**
     * Sets the zoom scale of the topology data model.
     * @param zscale The new zoom scale.
     */
    public void setZoomScale(double zscale);

    /**
     * Is user allowed to add objects to this topology data model .
     *
     * @return boolean true if user can create the object and users container
     *                 access enables creating any objects at all, else false.
     */
    public boolean allowCreate();

    /**
     * Is user allowed to destroy this object.
     * @return boolean true if user can destroy the object and users container
     *                 access enables deleting any objects at all, else false.
     */
    public boolean allowDestroy();

    /**
     * Is user allowed to edit this object.
     *
     * @return boolean true if user can edit the object and users container
     *                 access enables editing any objects at all, else false.
     */
    public boolean allowEditContent();

    /**
     * Is user allowed to modify the autolayout content of an
     * object.
     *
     * @return boolean true if user can edit the layout of the object and users container
     *                 access enables editing any objects at all, else false.
     */
    public boolean allowEditLayout();

    /**
     * Do live pipes apply to the data model.
     *
     * @return boolean whether live pipes apply to this data model.
     */
    public boolean livePipesEnabled();

    /**
     * Returns the number of annotations present in this topology data model.
     *
     * @return the number of annotations
     */
    public int getAnnotationCount();

    /**
     * Returns the topology annotation at the specified index.
     *
     * @param index the index of the annotation to return
     * @return the annotation at the specified index
     */
    public TopologyAnnotation getAnnotation(int index);

    /**
     * Returns all the topology annotations in this topology data model.
     *
     * @return all the topology annotations in this topology data model
     */
    public TopologyAnnotation[] getAnnotations();

    /**
     * Returns the number of models present in this topology data model.
     *
     * @return the number of models
     */
    public int getModelCount();

    /**
     * Returns the topology model at the specified index.
     *
     * @param index the index of the model to return
     * @return the model at the specified index
     */
    public TopologyModel getModel(int index);

    /**
     * Returns the topology model with the specified model handle.
     *
     * @param mh the model handle of the model to return
     * @return the model with the specified model handle
     */
    public TopologyModel getModelByMH(CsModelHandle mh);

    /**
     * Returns all the topology models in this topology data model.
     *
     * @return all the topology models in this topology data model
     */
    public TopologyModel[] getModels();

    /**
     * Returns the number of pipes present in this topology data model.
     *
     * @return the number of pipes
     */
    public int getPipeCount();

    /**
     * Returns the topology pipe at the specified index.
     *
     * @param index the index of the pipe to return
     * @return the pipe at the specified index
     */
    public TopologyPipe getPipe(int index);

    /**
     * Returns all the topology pipes in this topology data model.
     *
     * @return all the topology pipes in this topology data model
     */
    public TopologyPipe[] getPipes();

    /**
     * Returns the model handle if this topology model represents a common
     * topology, else null.
     *
     * @return the model handle of this topology model
     */
    public CsModelHandle getModelHandle();

    /**
     * Returns the model name if this topology model represents a common
     * topology, else null.
     *
     * @return the model name of this topology model
     */
    public String getModelName();

    /**
     * Returns the model type ID of this topology model.
     *
     * @return the model type for the containing topo model.
     */
    public int getMTypeID();

    /**
     * Reads the models from a specified list of model IDs and adds them to
     * the topologies models.
     *
     * @param modelIDs The specific model IDs of the models to be read.
     */
    public void readModels(List<Integer> modelIDs);

    /**
     * Remove the specified objects from this topology data model.
     *
     * @param modelhandles the model handles of the models to be removed
     * @param annotations indices into the topologies annotations to be removed
     * @param pipes indices into the topologies pipes to be removed
     */
    public void removeObjects(CsModelHandle[] modelhandles, int[] annotations, int[] pipes);

    /**
     * Add the specified objects to this topology data model.
     *
     * @param x x pixel coord to place top left corner of pasted object
     * @param y y pixel coord to place top left corner of pasted object
     * @param objects the objects
     * @param remappings array of model handle pairs from copied model handle to new model handle
     * @param annotations the annotations to be added
     */
    public void addObjects(int x,
                           int y,
                           Object[] objects,
                           ModelHandlePair[] remappings,
                           TopologyAnnotation[] annotations);

    /**
     * Works out the relationID of the referenced topology model and returns it.
     *
     * @return int ID of whatever relation this topo model represents.
     */
    public int getRelationID();

    /**
     * Returns the security string for the referenced topology model.
     *
     * @return String representation of the security string for the handled model
     */

    public String getSecurityString();
    /**
     * Sets the security string for the referenced topology model.
     *
     * @param securityString representation of the security string for the handled model
     */
    public void setSecurityString(String securityString);

    /**
     * Returns the topology ID for the given key.
     */
    public Object getTopologyID(Object key);
}
