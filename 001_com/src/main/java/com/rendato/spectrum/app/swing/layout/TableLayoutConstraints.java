package com.rendato.spectrum.app.swing.layout;

/**
 * Where a component sits in a {@link TableLayout}: the cell range it covers and its
 * alignment in that range. The clearthought TableLayoutConstraints this class extends does the
 * work.
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints {

	public TableLayoutConstraints(int col1, int row1, int col2, int row2, int hAlign, int vAlign) {
		super(col1, row1, col2, row2, hAlign, vAlign);
	}
}
