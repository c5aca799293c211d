/*
 * Properties tab that shows a ReconciledUSMSheetView; clear() resets it by asking the view to
 * display its empty notebook.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.util.context.ApplicationContext;

public class USMPropertiesTabPanel extends USMAbstractTabPanel {
  private static final long serialVersionUID = 0L + 240 + 20;
  
  public USMPropertiesTabPanel(ApplicationContext context, String id) {
    super(context, id, new ReconciledUSMSheetView(context));
  }
  
  public void clear() {
    m_nbView.displayEmptyNotebook();
  }
}
