/*
 * Extends the print contract to components with several named views. A view name may end in
 * ENABLED or DISABLED to set whether the dialog offers that view.
 */
package com.rendato.spectrum.app.swing.print;

import java.awt.print.Printable;
import java.util.Map;

public interface MultiPrintableComponent extends PrintableComponent
{		
	public static final String ALL = MultiPrintableComponent.class.getName() + ".all";
	public static final String SELECTED = MultiPrintableComponent.class.getName() + ".selected";
	public static final String ENABLED = "@true";
	public static final String DISABLED = "@false";
	/**
	 * Offers both views, with ALL listed first so the dialog selects it.
	 */
	public static final String ALL_AND_SELECTED[] = {ALL + ENABLED, SELECTED + ENABLED};
	public static final String ALL_ONLY[] = {ALL + ENABLED, SELECTED + DISABLED};
	
	public String[] getViewNames();
	public Printable getPrintable(String viewName, Map<String, Boolean> options);
}
