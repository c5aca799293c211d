/*
 * Search toolbar for a topology list whose constructor and action handler do nothing. Its only
 * child is a table search panel, created by the first updateToolBar call. Until then,
 * setSearchInput does nothing and getSearchInput returns null.
 */
package com.rendato.spectrum.app.topo.client.list;

import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.util.table.ManagedTableModel;

import java.awt.event.ActionEvent;

public class TopologyListToolBar extends AbstractToolBar {

  /** Serialization version number */
  private static final long serialVersionUID = 1L;
  private JTableSearchPanel tableSearch = null;

  public TopologyListToolBar(final AbstractTopologyListTabPanel parentPanel) {

  }

  public void actionPerformed(ActionEvent event) {

  }

  /**
   * The first call builds the panel and adds it at layout constraint "0, 0, F, C". Later calls
   * reuse it, clearing the old search text before binding the new model.
   */
  public void updateToolBar(ManagedTableModel managedTableModel) {
    if (tableSearch == null) {
      tableSearch = new JTableSearchPanel(managedTableModel);
      tableSearch.setOpaque(false);
      add(tableSearch, "0, 0, F, C");
    } else {
      tableSearch.clearText();
      tableSearch.setManagedTableModel(managedTableModel);
    }
  }

  public void setSearchInput(String text) {
    if (tableSearch != null) {
      tableSearch.setText(text);
    }
  }

  public String getSearchInput() {
    return (tableSearch != null) ? tableSearch.getText() : null;
  }

}
