package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.table.ManagedTableModel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Panel that can be used with JTable's to provide search capabilities.
 * 
 */
public class JTableSearchPanel extends JPanel implements Disposable
{
  private static final long serialVersionUID = 1L;
  private JTextField searchTextField;
  private JLabel displayingLabel;
  private TableSearchInputListener searchInputListener = null;

  /**
   * Create a new search panel for the specified table model.
   * 
   * @param managedTableModel
   *          table model to use
   */
  public JTableSearchPanel(ManagedTableModel managedTableModel)
  {
    this(managedTableModel, true);
  }

  /**
   * Create a new search panel for the specified table model.
   * 
   * @param managedTableModel
   *          table model to use
   * @param showDisplayingLabel
   *          indicates whether the "Displaying X rows" label should be shown
   */
  public JTableSearchPanel(ManagedTableModel managedTableModel, boolean showDisplayingLabel)
  {
    // The widgets are built first, because setManagedTableModel needs searchTextField.
    this(showDisplayingLabel);
    setManagedTableModel(managedTableModel);
  }

  /**
   * Create a new empty search panel
   */
  public JTableSearchPanel()
  {
    this(true);
  }

  /**
   * Create a new search panel for the specified table models.
   * 
   * <p>
   * No label showing the number of rows filtered from the total number of rows
   * (e.g. ("Displaying 50 out of 100 rows") will be shown when using this
   * method.
   * 
   * @param managedTableModels
   *          table models to use
   */
  public JTableSearchPanel(ManagedTableModel[] managedTableModels)
  {
    // This constructor never shows the displaying label, so the listener receives a null label.
    this(false);
    setManagedTableModels(managedTableModels);

  }

  /**
   * Create a new empty search panel
   * 
   * @param showDisplayingLabel
   *          indicates whether the "Displaying X rows" label should be shown
   */
  public JTableSearchPanel(boolean showDisplayingLabel)
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    setOpaque(false);

    // Heights are fixed at 35 for the panel and 25 for the field. Short.MAX_VALUE widths let
    // BoxLayout stretch both across all available width.
    final int headerHeight = 35;
    setMinimumSize(new Dimension(100, headerHeight));
    setMaximumSize(new Dimension(Short.MAX_VALUE, headerHeight));
    setPreferredSize(new Dimension(Short.MAX_VALUE, headerHeight));

    // search row
    final JLabel label = new JLabel(StandardLabels.FILTER + ": ");
    add(label);

    searchTextField = new JTextField("");
    final int inputHeight = 25;
    searchTextField.setMinimumSize(new Dimension(30, inputHeight));
    searchTextField.setMaximumSize(new Dimension(Short.MAX_VALUE, inputHeight));
    searchTextField.setPreferredSize(new Dimension(Short.MAX_VALUE, inputHeight));
    add(searchTextField);
    add(Box.createRigidArea(new Dimension(5, 0)));

    if (showDisplayingLabel)
    {
      // label & displaying row
      displayingLabel = new JLabel("");
      add(displayingLabel);
      add(Box.createRigidArea(new Dimension(5, 0)));
    }

    setAlignmentX(Component.LEFT_ALIGNMENT);
  }

  /**
   * Sets the table model being used.
   * 
   * @param managedTableModel
   *          The table model to set
   */
  public void setManagedTableModel(ManagedTableModel managedTableModel)
  {
    ManagedTableModel[] mtms = null;

    // A null model becomes a null array, which disables searching.
    if (managedTableModel != null)
    {
      mtms = new ManagedTableModel[] { managedTableModel };
    }

    setManagedTableModels(mtms);
  }

  /**
   * Sets the table models being used.
   * 
   * @param managedTableModels
   *          The table models to set
   */
  public void setManagedTableModels(ManagedTableModel[] managedTableModels)
  {
    if (managedTableModels != null)
    {
      // The listener is created and registered once, on the first non-null models. Later calls
      // reuse it, so no duplicate listeners are added. The label it got at creation is kept.
      if (searchInputListener == null)
      {
        // construct a new text change listener
        searchInputListener = new TableSearchInputListener(managedTableModels, displayingLabel);
        // register the listener
        Document doc = searchTextField.getDocument();
        doc.addDocumentListener(searchInputListener);
      }
      else
      {
        // use the existing listener and update the table models
        searchInputListener.setManagedTableModels(managedTableModels);
      }
    }
    else
    {
      // disable searching
      if (searchInputListener != null)
      {
        // The listener stays on the document with no models. If no listener exists yet, nothing
        // happens.
        searchInputListener.setManagedTableModels(null);
      }
    }
  }

  /**
   * Clears the search text.
   */
  public void clearText()
  {
    // setText fires document events, so the search listener reacts to clearing and setting text.
    searchTextField.setText("");
  }

  /**
   * Set the search text.
   * 
   * @param text
   *          The search text
   */
  public void setText(String text)
  {
    searchTextField.setText(text);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    searchTextField.setEnabled(enabled);
  }

  /**
   * Retrieves the search text.
   * 
   * @return The search text
   */
  public String getText()
  {
    return searchTextField.getText();
  }

  /**
   * Retrieves the search document for the text field. This can be used for
   * adding your own change listener.
   * 
   * @return The search document
   */
  public Document getSearchDocument()
  {
    // Listeners added to this document are not removed by dispose.
    return searchTextField.getDocument();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose()
  {
    // The listener is detached before it is disposed. searchInputListener is not cleared, so a
    // second call repeats both steps.
    if (searchInputListener != null)
    {
      Document doc = searchTextField.getDocument();
      doc.removeDocumentListener(searchInputListener);
      searchInputListener.dispose();
    }
    Disposer.defaultDispose(this);
  }

}
