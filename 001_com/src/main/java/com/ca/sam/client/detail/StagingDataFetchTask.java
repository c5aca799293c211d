/*
 * Fetches a model's attributes for a SOIPropertiesTabPanel and hands the result back to that panel
 * on the Swing event thread. performTask looks up the ModelRepository from the application context
 * and reads the attributes listed in SOIPropertiesTabPanel.s_attrIDs for the stored handle. It
 * then queues dataFetched on the event thread, passing null as the model if any Throwable was
 * thrown. The caller panel reference is dropped once the result has been delivered.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;

import javax.swing.SwingUtilities;

class StagingDataFetchTask implements ThreadTask {

  public StagingDataFetchTask(ApplicationContext context, CsModelHandle modelHandle, SOIPropertiesTabPanel panel) {
    m_context = context;
    m_modelHandle = modelHandle;
    m_callerPanel = panel;
  }
  
  /**
   * Both outcomes report through dataFetched with the same handle, so the panel always gets
   * exactly one callback and can tell success from failure by whether the model is null.
   */
  public void performTask() {
    try {
      ModelRepository modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", m_context);
      final Model model = modelRep.getModel(m_modelHandle, SOIPropertiesTabPanel.s_attrIDs, null);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          m_callerPanel.dataFetched(m_modelHandle, model);
          // Cleared after delivery so the task no longer holds on to the panel.
          m_callerPanel = null;
        }
      });
    } catch (Throwable th) {
      ErrorLog.logException("CIDataExt fetch failed.", th, true);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          m_callerPanel.dataFetched(m_modelHandle, null);
          m_callerPanel = null;
        }
      });
    }
  }
  
  /**
   * Example: a task for some handle is named "StagingDataFetchTask: " followed by that handle's
   * string form.
   */
  public String getName() {
    return getClass().getSimpleName() + ": " + m_modelHandle;
  }
  
  ApplicationContext m_context;
  CsModelHandle m_modelHandle;
  SOIPropertiesTabPanel m_callerPanel;
}
