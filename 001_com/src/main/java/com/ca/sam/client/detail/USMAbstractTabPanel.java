/*
 * Base tab panel that puts an AbstractNotebookView in its centre and switches the view's notebook
 * whenever the tab gets a new render context. update reads the selected model's class and instance
 * ID through the ModelRepository. It shows that model's notebook unless the class is 65533, in
 * which case it uses the first alarm ID from an alarm context. On any other outcome it shows an
 * empty notebook. Subclasses supply the view and their own clear().
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;

import java.awt.BorderLayout;
import java.util.ArrayList;

public abstract class USMAbstractTabPanel extends ServiceStatusTabPanel implements Disposable {
  private static final long serialVersionUID = 0L + 240 + 20;

  /**
   * Read columns follow the order of the add calls below, so INX_READ_MODEL_CLASS is 0 and
   * INX_READ_INSTANCE_ID is 1; reordering the adds would make getAt return the wrong attribute.
   */
  static final AttributeColumnMap s_modelContextAttrMap = new AttributeColumnMap();
  static final int INX_READ_MODEL_CLASS = 0, INX_READ_INSTANCE_ID = 1;
  static {
    s_modelContextAttrMap.add(AttributeID.MODEL_CLASS, Integer.class);
    s_modelContextAttrMap.add(AttributeID.INSTANCE_ID, String.class);
  }
  
  public USMAbstractTabPanel(ApplicationContext context, String id, AbstractNotebookView view) {
    super(context, id, ServiceStatusItem.LANDSCAPE_SERVICE);
    setLayout(new BorderLayout());
    m_nbView = view;
    m_prevCtx = null;
    add(m_nbView, BorderLayout.CENTER);
    m_nbView.setVisible(true);
    // The panel registers itself as a message listener on the bus returned for a null key.
    WindowBus bus = WindowBus.getBus(null);
    bus.registerMessageListener(this);
  }

  public abstract void clear();

  /**
   * After dispose the view field is null, so update must not be called again.
   */
  public void dispose() {
    m_nbView.dispose();
    m_nbView = null;
  }
  
  public void update(TabRenderContext newContext) {
    // The same context object is processed only once.
    if (newContext == m_prevCtx)
      return;

    // The context is remembered before the selection check, so a context with no selected model is
    // also skipped on repeat.
    m_prevCtx = newContext;
    CsModelHandle selectedModelHandle = (CsModelHandle)newContext.getAttrValue(AttributeID.SELECTED_MH);
    if (null == selectedModelHandle) return;

    Model ciModel = null;
    Integer modelClass = null;
    try {
      ModelRepository modelRepository = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
            "global", new ClientApplicationContext());
      int[] attrIDs = s_modelContextAttrMap.getAttrIDs();
      ciModel = modelRepository.getModel(selectedModelHandle, attrIDs, null);
      ciModel.setAttrColumnMap(s_modelContextAttrMap);
    } catch (Exception ex) {
      // A failed read is only logged; ciModel stays null and the empty notebook is shown below.
      ErrorLog.logException("While trying to read model attributes.", ex, true);
    }

    // A model is usable only if it was read, reports error 0 and has a non-null model class.
    if ((null != ciModel) && (0 == ciModel.getError()) &&
        (null != (modelClass = (Integer)ciModel.getValueByAttrID(AttributeID.MODEL_CLASS)))) {
      if (65533 != modelClass.intValue()) {
        m_nbView.displayNotebook(ciModel.getDomainID(), modelClass.intValue(), ciModel.getMH().getModelHandle(), (String)ciModel.getAt(INX_READ_INSTANCE_ID));
      } else { // show the notebook for the alarm in the context
        boolean noCanDo = true;
        if (newContext instanceof AlarmTabRenderContext) {
          try {
            // Only an ArrayList whose first element is a Long is used; an empty list throws inside
            // the try, is logged, and leads to the empty notebook.
            Object obj = ((AlarmTabRenderContext)newContext).getContextListAttrValues(AlarmAttrID.ALARM_ID);
            if (obj instanceof ArrayList) {
              Object objID = ((ArrayList)obj).get(0);
              if (objID instanceof Long) {
                long alarmID = ((Long)objID).longValue();
                // The first argument keeps the top 12 bits of the alarm ID and clears the low 52,
                // e.g. 0x0010000000000005 becomes 0x0010000000000000.
                m_nbView.displayAlarmCINotebook(alarmID & ~0xfffffffffffffL, alarmID);
                noCanDo = false;
              }
            }
          } catch (Exception ex) {
            ErrorLog.logException("While trying to extract alarm ID from context.", ex, true);
          }
        }
        // Still true when the context is not an alarm context, the list or its first element has
        // the wrong type, or extraction threw.
        if (noCanDo) {
          m_nbView.displayEmptyNotebook();
        }
      }
    } else
      m_nbView.displayEmptyNotebook();
  }
  
  /**
   * Package-private so subclasses such as USMPropertiesTabPanel can drive the view directly.
   */
  AbstractNotebookView m_nbView;
  TabRenderContext m_prevCtx;
}
