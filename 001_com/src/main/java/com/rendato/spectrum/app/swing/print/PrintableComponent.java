/*
 * Contract for anything the print dialog can list: a resource-key name, a PageFormat orientation,
 * default boolean options keyed by strings such as these constants, and a Printable built from the
 * chosen options.
 */
package com.rendato.spectrum.app.swing.print;

import java.awt.print.Printable;
import java.util.Map;

public interface PrintableComponent
{
	public static final String FIT_TO_PAGE = PrintableComponent.class.getName() + ".fit";
	public static final String FORCE_BG_TO_WHITE = PrintableComponent.class.getName() + ".forceBack";
	public static final String SCALE_WIDTH_TO_FIT = PrintableComponent.class.getName() + ".scaleWidth";
	public String getPrintableName();	
	public int getPrintOrientation();
	public Map<String, Boolean> getPrintOptions();
	public Printable getPrintable(Map<String, Boolean> options);
}
