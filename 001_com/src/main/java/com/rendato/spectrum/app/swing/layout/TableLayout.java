package com.rendato.spectrum.app.swing.layout;

/**
 * The layout manager the panels of the console use: rows and columns of given sizes
 * ({@code FILL}, {@code PREFERRED}, {@code MINIMUM} or pixels), components placed by
 * "col,row[,col2,row2[,hAlign,vAlign]]" constraints. All the work is done by the clearthought
 * TableLayout this class extends.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

	private static final long serialVersionUID = 1L;

	/**
	 * @param size the column sizes ({@code size[0]}) and row sizes ({@code size[1]})
	 */
	public TableLayout(double[][] size) {
		super(size);
	}
}
