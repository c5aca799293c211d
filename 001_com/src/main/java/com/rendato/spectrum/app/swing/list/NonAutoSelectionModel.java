/*
 * Stops the current selection indices from shifting or growing when rows are inserted, because
 * insertIndexInterval does nothing.
 */
package com.rendato.spectrum.app.swing.list;

import javax.swing.DefaultListSelectionModel;

public class NonAutoSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = 1L;

    public void insertIndexInterval(int index, int length, boolean before) { }
}
