/*
 * Notebook tab whose view is a NotebookTablePanel built with true; clear() does nothing, so the
 * table keeps whatever it shows.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.util.context.ApplicationContext;

public class USMNotebookTabPanel extends USMAbstractTabPanel {
  private static final long serialVersionUID = 0L + 240 + 20;

  public USMNotebookTabPanel(ApplicationContext context, String id) {
    super(context, id, new NotebookTablePanel(context, true));
  }

  @Override
  public void clear() { }
}
