/*
 * Shows one model's icon in a panel by putting the model into a one-entry topology data model and
 * drawing it with the topology renderer. setModel puts the model into the single entry, refreshes
 * the display object from the icon config factory, fixes the panel size to the icon bounds times
 * the zoom plus a margin, and repaints. paintChildren scales the graphics by the zoom and paints
 * the renderer's component into it. setBounds keeps the data model size and the display object's
 * location in step with the panel. The nested data model answers most queries with fixed empty
 * values: one model, no pipes, no annotations, no listeners.
 */
package com.rendato.spectrum.app.topo.client.topology;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.topology.render.TopologyModelRenderer;
import com.rendato.spectrum.app.topo.common.topology.ModelHandlePair;
import com.rendato.spectrum.app.topo.common.topology.TopologyAnnotation;
import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.topo.common.topology.TopologyPipe;
import com.rendato.spectrum.app.topo.common.topology.TopologyType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

public class JIconPanel extends JPanel implements Disposable {

  private static final long serialVersionUID = 1L;
  private ModelDisplayObject modelDispObj;
  private SingleModelTopologyDataModel topoDataModel =
    new SingleModelTopologyDataModel();
  private IconConfigFactory iconConfigFactory;
  private TopologyModelRenderer renderer;

  public JIconPanel(ApplicationContext appContext) {

    // If the lookup fails the stack trace is printed and the factory stays null, so refresh then
    // skips its update step.
    try {
      iconConfigFactory = (IconConfigFactory)ContextFactory.getContextObject
        ("com.rendato.topo.client.config.iconConfigFactory", "global",
        appContext);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // The display object is built once and kept for the panel's lifetime; setModel swaps the model
    // it shows instead of building a new one.
    modelDispObj = new ModelDisplayObject(topoDataModel, 0,
      iconConfigFactory, 1.0, getGraphics());

    modelDispObj.applyCenterOfGravity(false);

    renderer = new TopologyModelRenderer(appContext);
  }

  /**
   * The renderer's component is never added to the panel; it is painted straight into this
   * graphics after it has been scaled, so at zoom 2.0 the icon is drawn twice as large.
   */
  protected void paintChildren(Graphics g) {
    Graphics2D g2d = (Graphics2D)g;

    // Zoom.
    g2d.scale(topoDataModel.getZoomScale(), topoDataModel.getZoomScale());

    Component renderedComp = renderer.getTopologyRendererComponent
      (topoDataModel, modelDispObj, topoDataModel.getZoomScale(), false, false);

    renderedComp.paint(g);
  }

  /**
   * The data model's zoom is set first because setIconPanelSize and paintChildren both read it
   * from there.
   */
  public void setZoomScale(double zoomScale) {
    topoDataModel.setZoomScale(zoomScale);
    modelDispObj.setViewZoomScale(zoomScale);
    setIconPanelSize();
    repaint();
  }

  public void setModel(Model newModel) {
    // topoDataModel is null only after dispose, in which case the call does nothing.
    if (null != topoDataModel) {

      topoDataModel.setModel(newModel);
      // getModel(0) always returns the same wrapper, so the display object is handed the same
      // instance, now holding the new model.
      modelDispObj.setTopologyModel(topoDataModel.getModel(0));
      modelDispObj.update(iconConfigFactory);
      setIconPanelSize();
      repaint();
    }
  }

  public void clear() {
    setModel(null);
  }

  /**
   * setSize also moves the wrapper's position to the panel centre.
   */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    topoDataModel.setSize(width, height);
    Rectangle2D origBounds = modelDispObj.getOriginalBounds();
    if (origBounds != null) {
      // With original bounds the icon is centred on half those bounds plus 10, matching half the
      // 20-pixel margin of setIconPanelSize; bounds of 60x40 give (40, 30).
      modelDispObj.setLocation((int)(origBounds.getWidth() / 2.0) + 10,
        (int)(origBounds.getHeight() / 2.0) + 10);
    }
    else {
      // Without original bounds the panel centre is used: 200x100 gives (100, 50).
      modelDispObj.setLocation(width / 2, height / 2);
    }
  }

  /**
   * Drops all references; setModel and refresh check for null and skip their work afterwards.
   */
  public void dispose() {
    modelDispObj = null;
    topoDataModel = null;
    iconConfigFactory = null;
    renderer = null;
  }

  public void refresh() {

    if (modelDispObj != null && iconConfigFactory != null) {
      modelDispObj.update(iconConfigFactory);
    }

    setIconPanelSize();
    revalidate();
    repaint();
  }

  /**
   * Size is the icon bounds times the zoom plus 20; bounds of 64x48 at zoom 1.5 give 116x92.
   * Preferred, minimum and maximum are all set so layouts that honour them keep the panel at
   * exactly that size.
   */
  private void setIconPanelSize() {

    if (modelDispObj != null) {

      Rectangle2D bounds = modelDispObj.getBounds();
      Dimension size = new Dimension(
        (int)(bounds.getWidth() * topoDataModel.getZoomScale()) + 20,
        (int)(bounds.getHeight() * topoDataModel.getZoomScale()) + 20);

      setPreferredSize(size);
      setMinimumSize(size);
      setMaximumSize(size);
    }
  }

  /**
   * Wraps one Model: reads of values and the handle go to it, while writes other than position are
   * ignored and zoom and diameter are fixed.
   */
  public static class MutableTopologyModel implements TopologyModel {

    private int x = 0;
    private int y = 0;
    private Model model;

    MutableTopologyModel() {
    }

    void setModel(Model newModel) {
      this.model = newModel;
    }

    public Model getModel() {
      return model;
    }

    /**
     * A shallow copy, so the clone shares the same wrapped Model and copies the position.
     */
    public Object clone() {
      try {
        return super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new InternalError();
      }
    }

    public double getZoomScale() {
      return 1.0;
    }

    public void setDiameter(int d) {
    }

    public int getDiameter() {
      return -1;
    }

    public boolean allowCreateDestroy() {
      return true;
    }

    public boolean allowEditContent() {
      return true;
    }

    public boolean allowEditLayout() {
      return true;
    }

    public void setZoomScale(double z) {
    }

    public int getPosX() {
      return x;
    }

    public int getPosY() {
      return y;
    }

    public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
    }

    public Object getValueByAttrID(int attrID) {
      // Returns null while no model is set, which is the state after clear.
      return model != null ? model.getValueByAttrID(attrID) : null;
    }

    public void setValueByAttrID(int attrID, Object value) {
    }

    public CsModelHandle getModelHandle() {
      return model != null ? model.getMH() : null;
    }
  }

  /**
   * A fixed data model holding exactly one model; listeners are not stored, so the panel itself
   * calls repaint after each change.
   */
  private static class SingleModelTopologyDataModel
    implements TopologyDataModel {

    private double zoomScale = 1.0;
    private int width = 0;
    private int height = 0;
    /**
     * The empty arrays are static and shared by every instance, in line with the counts of zero
     * below.
     */
    private static TopologyAnnotation[] annotations =
      new TopologyAnnotation[0];
    private static TopologyPipe[] pipes = new TopologyPipe[0];

    private MutableTopologyModel myModel = new MutableTopologyModel();
    /**
     * The array is built once; it stays current because setModel changes myModel rather than
     * replacing it.
     */
    private TopologyModel[] models = new TopologyModel[] { myModel };

    SingleModelTopologyDataModel() {
    }

    void setModel(Model newModel) {
      myModel.setModel(newModel);
    }

    public void addDataListener(TopologyDataModelListener listener) {
    }

    public void removeDataListener(TopologyDataModelListener listener) {
    }

    public TopologyType getType() {
      return TopologyType.UNDEFINED;
    }

    public String getBackgroundColor() {
      return null;
    }

    public void setBackgroundColor(Color bgColor) {
    }

    public String getBackgroundIcon() {
      return null;
    }

    public void setBackgroundIcon(String bgIcon) {
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
      // The wrapper sits at the centre, so 200x100 puts it at (100, 50).
      myModel.setPosition(width / 2, height / 2);
    }

    public double getZoomScale() {
      return zoomScale;
    }

    public void setZoomScale(double zoomScale) {
      this.zoomScale = zoomScale;
    }

    public boolean allowCreate() {
      return true;
    }

    public boolean allowDestroy() {
      return true;
    }

    public boolean allowEditContent() {
      return true;
    }

    public boolean allowEditLayout() {
      return true;
    }

    public boolean livePipesEnabled() {
      return false;
    }

    public int getAnnotationCount() {
      return 0;
    }

    public TopologyAnnotation getAnnotation(int index) {
      return null;
    }

    public TopologyAnnotation[] getAnnotations() {
      return annotations;
    }

    public int getModelCount() {
      return 1;
    }

    public TopologyModel getModel(int index) {
      // Only index 0 is valid; any other index gives null.
      return index == 0 ? myModel : null;
    }

    public TopologyModel getModelByMH(CsModelHandle mh) {
      // mh is dereferenced, so it must be non-null; it matches only the wrapper's current handle,
      // which is null when no model is set.
      return mh.equals(myModel.getModelHandle()) ? myModel : null;
    }

    public TopologyModel[] getModels() {
      return models;
    }

    public int getPipeCount() {
      return 0;
    }

    public TopologyPipe getPipe(int index) {
      return null;
    }

    public TopologyPipe[] getPipes() {
      return pipes;
    }

    public CsModelHandle getModelHandle() {
      return null;
    }

    public String getModelName() {
      return null;
    }

    public Object getUniqueID() {
      return null;
    }

    /**
     * Locking always succeeds, and unlock, write and sync do nothing, since this model holds
     * nothing to store.
     */
    public boolean lockDataModel(ModelLocker locker, Component parent) {
      return true;
    }

    public void unlockDataModel(ModelLocker locker) {
    }

    public void writeTopology() {
    }

    public void syncTopology() {
    }

    public void readModels(List attrIDList) {
    }

    public void removeObjects(CsModelHandle[] models, int[] pipeIndices,
      int[] annotationIndices) {
    }

    public void addObjects(int x, int y, Object[] models, 
      ModelHandlePair[] pipes, TopologyAnnotation[] annotations) {
    }

    public int getRelationID() {
      return 0;
    }

    public int getMTypeID() {
      return 0;
    }

    /**
     * Read through the wrapper, so the result is null when no model is set.
     */
    public String getSecurityString() {

      // Attribute 0x10009 of the model.
      return (String)myModel.getValueByAttrID(AttributeID.SECURITY_STRING);
    }

    public void setSecurityString(String s) {
    }

    /**
     * The object serves as its own topology ID.
     */
    public Object getTopologyID(Object ob) {
      return ob;
    }
  }
}
