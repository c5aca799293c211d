package com.rendato.spectrum.app.swing.layout;

/**
 * The {@code TableLayoutConstants} interface defines various constants used by the
 * {@link TableLayout} class as arguments and return values.
 */
public interface TableLayoutConstants {

	/**
	 * Defines a size for a table row or column that occupies all the available space within
	 * the containing element.
	 * <p/>
	 * Note: The element containing the table must have its preferred size set if the table's
	 * overall preferred size is to be reported correctly.
	 */
	double FILL = -1.0;

	/**
	 * Defines a size for a table row or column that is calculated from the preferred size of
	 * the components in the row or column.
	 */
	double PREFERRED = -2.0;

	/**
	 * Defines a size for a table row or column that is calculated from the minimum size of the
	 * components in the row or column.
	 */
	double MINIMUM = -3.0;

	/**
	 * Defines the lower boundary of the range of allowed alignments.
	 */
	int MIN_ALIGN = 0;

	/**
	 * Defines the upper boundary of the range of allowed alignments.
	 */
	int MAX_ALIGN = 3;

	/**
	 * Defines alignment at the left of the cell area.
	 */
	int LEFT = 0;

	/**
	 * Defines alignment at the top of the cell area.
	 */
	int TOP = 0;

	/**
	 * Defines alignment in the center of the cell area.
	 */
	int CENTER = 1;

	/**
	 * Defines alignment to fill the whole cell area.
	 */
	int FULL = 2;

	/**
	 * Defines alignment at the right of the cell area.
	 */
	int RIGHT = 3;

	/**
	 * Defines alignment at the bottom of the cell area.
	 */
	int BOTTOM = 3;
}
